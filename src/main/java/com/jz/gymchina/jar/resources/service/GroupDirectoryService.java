/*
 * Loads every group-to-directory link row from GROUP_DIR through the injected jOOQ DSLContext,
 * with no filter, and returns them as GroupDir objects.
 */
package com.jz.gymchina.jar.resources.service;

import static com.jz.jooq.gymchina.resources.Tables.GROUP_DIR;

import com.jz.jooq.gymchina.resources.tables.pojos.GroupDir;

import java.util.List;

import org.jooq.DSLContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 组关联目录服务
 */
@Service
public class GroupDirectoryService {

    @Autowired
    private DSLContext dslContext;

    /**
     * 获取所有组关联目录信息
     */
    public List<GroupDir> getGroupDirectories() {
        return dslContext.selectFrom(GROUP_DIR).fetchInto(GroupDir.class);
    }

}
