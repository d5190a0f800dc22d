/*
 * Caches which directories each group is linked to, and the reverse, loading them from
 * GroupDirectoryService once after construction and again on each refresh. A refresh groups the
 * flat group-directory rows into two static maps of lists. It builds them in locals and then
 * replaces the cached contents under the instance lock. getDirectoriesForGroups reads the forward
 * map and merges the directories of several groups into one set.
 */
package com.jz.gymchina.jar.resources.cache.ram;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jz.common.utils.collection.ArrayMapTools;
import com.jz.gymchina.jar.resources.common.GymchinaThreadPool;
import com.jz.gymchina.jar.resources.service.GroupDirectoryService;
import com.jz.jooq.gymchina.resources.tables.pojos.GroupDir;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 组关联目录信息的内存缓存
 */
@Lazy
@Component
public class RAMGroupDirectoryCache {

    @Autowired
    private GroupDirectoryService groupDirectoryService;

    /** 组关联目录的缓存信息 */
    private static final Map<String/*gid*/, List<String>/*directoryId list*/> group2Directories = Maps.newHashMap();

    /** 组关联目录的缓存信息-反向 */
    private static final Map<String/*directoryId*/, List<String>/*gid list*/> directory2Groups = Maps.newHashMap();

    /**
     * refresh cache infos by thread pool
     */
    public void syncRefreshCacheInfo() {
        // Returns at once; the refresh runs later on the shared pool under the same instance lock.
        GymchinaThreadPool.defaultThreadPool
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshCacheInfo();
                    }
                });
    }

    /**
     * 初始|刷新 cache
     */
    @PostConstruct
    public synchronized void refreshCacheInfo() {
        List<GroupDir> groupDirectories = groupDirectoryService.getGroupDirectories();
        // With no rows, both maps are emptied and the method stops.
        if (ArrayMapTools.isEmpty(groupDirectories)) {
            group2Directories.clear();
            directory2Groups.clear();
            return;
        }

        // init
        Map<String, List<String>> tmpGroup2Directories = Maps.newHashMap();
        Map<String, List<String>> tmpDirectory2Groups = Maps.newHashMap();

        // calc
        for (GroupDir gd : groupDirectories) {
            // 正向
            if (!tmpGroup2Directories.containsKey(gd.getGid())) {
                tmpGroup2Directories.put(gd.getGid(), Lists.newArrayList());
            }
            // A repeated row adds the same directory id twice to a group's list; the set built in
            // getDirectoriesForGroups drops the duplicate.
            tmpGroup2Directories.get(gd.getGid()).add(gd.getDirId());

            // 反向
            if (!tmpDirectory2Groups.containsKey(gd.getDirId())) {
                tmpDirectory2Groups.put(gd.getDirId(), Lists.newArrayList());
            }
            // Rows (g1,d1), (g1,d2), (g2,d2) give {g1:[d1,d2], g2:[d2]} forward and {d1:[g1],
            // d2:[g1,g2]} in reverse.
            tmpDirectory2Groups.get(gd.getDirId()).add(gd.getGid());
        }

        // refresh
        group2Directories.clear();
        group2Directories.putAll(tmpGroup2Directories);

        directory2Groups.clear();
        directory2Groups.putAll(tmpDirectory2Groups);
    }

    /**
     * 获取组内可见的目录信息
     * @param groups 组信息集合
     *
     * @return 返回可见目录信息集合
     */
    public synchronized Set<String> getDirectoriesForGroups(Collection<String> groups) {
        Set<String> directories = Sets.newHashSet();
        // A null collection throws NullPointerException here; groups with no linked directories
        // are skipped.
        groups.forEach(it -> {
            if (!group2Directories.containsKey(it)) {
                return;
            }
            // Union over the groups: asking for g1 and g2 from the example above returns {d1, d2}.
            directories.addAll(group2Directories.get(it));
        });
        return directories;
    }



}
