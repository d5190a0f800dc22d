/*
 * Reads the directory table through the injected jOOQ DSLContext and returns only the rows whose
 * status is 1, as GymDirectory objects.
 */
package com.jz.gymchina.jar.resources.service;

import static com.jz.jooq.gymchina.resources.Tables.GYM_DIRECTORY;

import com.jz.jooq.gymchina.resources.tables.pojos.GymDirectory;

import java.util.List;

import org.jooq.DSLContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 目录服务
 */
@Service
public class DirectoryService {

    /** 目录状态: 上线 */
    private static final int STATUS_ONLINE = 1;

    @Autowired
    private DSLContext dslContext;

    /**
     * 获取所有有效(上线)目录信息
     */
    public List<GymDirectory> getOnlineDirectories() {
        // fetchInto maps each matching row onto a GymDirectory; when no row is online the result
        // is an empty list.
        return dslContext.selectFrom(GYM_DIRECTORY)
                .where(GYM_DIRECTORY.STATUS.eq(STATUS_ONLINE))
                .fetchInto(GymDirectory.class);
    }

}
