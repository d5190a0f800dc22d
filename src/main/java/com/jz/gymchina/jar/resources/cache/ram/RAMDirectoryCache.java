/*
 * Keeps an in-memory copy of the online directory tree. It is loaded from DirectoryService once
 * after construction, and again each time refreshCacheInfo or its pooled variant runs. A refresh
 * turns the flat directory list into the root ids, a parent-to-children map, a child-to-parent map
 * and an id-to-name map, all held in static fields. The query methods walk those maps recursively
 * to answer child, descendant, ancestor and root lookups, and return new lists rather than the
 * cached ones. The refresh and every public reader are synchronized on the instance, so a reader
 * on the same bean never sees a refresh halfway through.
 */
package com.jz.gymchina.jar.resources.cache.ram;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jz.common.utils.collection.ArrayMapTools;
import com.jz.common.utils.text.StringTools;
import com.jz.gymchina.jar.resources.common.GymchinaThreadPool;
import com.jz.gymchina.jar.resources.service.DirectoryService;
import com.jz.jooq.gymchina.resources.tables.pojos.GymDirectory;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 内存目录缓存
 *
 * @apiNote 用于对目录的内存级缓存操作，把一些(可能)需要用到的数据缓存
 */
@Lazy
@Component
public class RAMDirectoryCache {

    @Autowired
    private DirectoryService directoryService;

    /** 根目录ID */
    private static final List<String> roots = Lists.newArrayList();

    /** 目录树(父，子) */
    private static final Map<String/*ParentId*/, List<String>/*ChildrenIds*/> parentDirId2ChildrenId = Maps.newHashMap();

    /** 父目录ID */
    private static final Map<String, String> dirId2ParentId = Maps.newHashMap();

    /** 目录名称 */
    private static final Map<String, String> dirId2Name = Maps.newHashMap();


    /**
     * 清除缓存
     */
    private void clearCache() {
        roots.clear();
        parentDirId2ChildrenId.clear();
        dirId2ParentId.clear();
    }

    /**
     * clear, add
     *
     * @param cache : will clear = clear + put(temp)
     * @param temp : will be put into cache after clear cache.
     */
    private <T> void clearPut(List<T> cache, List<T> temp) {
        // Empties and refills the same final list instead of replacing it; a null or empty temp
        // leaves the cache empty.
        cache.clear();
        if (ArrayMapTools.isNotEmpty(temp)) {
            cache.addAll(temp);
        }
    }

    private <K, V> void clearPut(Map<K, V> cache, Map<K, V> temp) {
        cache.clear();
        if (ArrayMapTools.isNotEmpty(temp)) {
            cache.putAll(temp);
        }
    }

    /**
     * refresh cache infos by thread pool
     */
    public void syncRefreshCacheInfo() {
        // Returns at once; the refresh runs later on the shared pool and takes the instance lock
        // like any other caller.
        GymchinaThreadPool.defaultThreadPool
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshCacheInfo();
                    }
                });
    }

    /**
     * 初始化/刷新缓存信息
     */
    @PostConstruct
    public synchronized void refreshCacheInfo() {
        // 获取所有有效目录信息
        List<GymDirectory> directories = directoryService.getOnlineDirectories();
        // With no online directories the tree maps are emptied and nothing is built.
        if (ArrayMapTools.isEmpty(directories)) {
            clearCache();
            return;
        }

        // init
        List<String> tmpRoot = Lists.newArrayList();
        Map<String, List<String>> tmpParent2Children = Maps.newHashMap();
        Map<String, String> tmpId2ParentId = Maps.newHashMap();

        // calc
        for (GymDirectory directory : directories) {
            // Name
            dirId2Name.put(directory.getId(), directory.getName());
            // 无父目录，则为根目录
            if (StringTools.isEmptyAndBlank(directory.getParentId())) {
                tmpRoot.add(directory.getId());
            } else {
                // 关联父目录
                if (!tmpParent2Children.containsKey(directory.getParentId())) {
                    tmpParent2Children.put(directory.getParentId(), Lists.newArrayList());
                }
                tmpParent2Children.get(directory.getParentId()).add(directory.getId());
            }

            // For rows A (no parent), B (parent A) and C (parent B), the loop yields roots [A],
            // children {A:[B], B:[C]} and parents {A:empty, B:A, C:B}.
            tmpId2ParentId.put(directory.getId(), directory.getParentId());
        }

        // clear -> add
        this.clearPut(roots, tmpRoot);
        this.clearPut(parentDirId2ChildrenId, tmpParent2Children);
        this.clearPut(dirId2ParentId, tmpId2ParentId);
    }

    /**
     * 获取指定目录的所有后代目录ID(包含子目录-的子目录)
     *
     * @param directoryId 父/祖先 目录ID
     * @return 返回指定 directoryId 的所有后代的目录ID
     */
    public synchronized List<String> getPosterities(String directoryId) {
        List<String> posterities = Lists.newArrayList();
        this.getPosterities(directoryId, posterities);
        return posterities;
    }

    /**
     * 获取指定目录的所有后代目录ID(包含子目录-的子目录)
     *
     * @param directoryId 父/祖先 ID
     * @param posterities 目录收集器
     */
    private void getPosterities(String directoryId, List<String> posterities) {
        // children
        if (!parentDirId2ChildrenId.containsKey(directoryId)) {
            // A leaf or unknown id adds nothing, so the public overload returns an empty list for
            // it.
            return;
        }

        // return
        List<String> children = parentDirId2ChildrenId.get(directoryId);
        // All of a level's children are added before descending, so with A→[B, D] and B→[C] the
        // result for A is [B, D, C].
        posterities.addAll(children);

        // next level
        children.forEach(child -> this.getPosterities(child, posterities));
    }

    /**
     * 获取 directoryId 的所有子目录ID(如果有)
     *
     * @param directoryId 父目录ID
     * @return 返回指定父目录ID的所有子目录ID
     */
    public synchronized List<String> getChildren(String directoryId) {
        // 如果无子目录(如叶子目录)
        if (!parentDirId2ChildrenId.containsKey(directoryId)) {
            // Unlike getPosterities, a leaf or unknown id gives null here, not an empty list.
            return null;
        }

        // A copy, so callers can change the result without touching the cache.
        return Lists.newArrayList(parentDirId2ChildrenId.get(directoryId));
    }

    /**
     * 获取本目录的所有祖先目录ID链.<br>
     * 注:结果可能包含根目录(根目录的parentId为null/''.<br>
     *
     * @param directoryId 子/后代 directoryId
     * @return 返回指定 directoryId 的所有祖先的目录ID链
     */
    public synchronized List<String> getAncestors(String directoryId, boolean isJoinSelf) {
        List<String> ancestors = Lists.newArrayList();
        if (isJoinSelf) {
            // With isJoinSelf the id comes first, so for C under B under A the result is [C, B,
            // A]; without it, the result is [B, A].
            ancestors.add(directoryId);
        }
        this.getAncestors(directoryId, ancestors);
        return ancestors;
    }

    /**
     * 递归收集指定目录的祖先目录ID
     */
    private void getAncestors(String directoryId, List<String> ancestors) {
        if (!dirId2ParentId.containsKey(directoryId)) {
            return;
        }

        // 已经到达根目录了？
        String parentDirectoryId = dirId2ParentId.get(directoryId);
        // A root's stored parent is empty or blank, which ends the walk without adding anything
        // more.
        if (StringTools.isEmptyAndBlank(parentDirectoryId)) {
            return;
        }
        ancestors.add(parentDirectoryId);
        this.getAncestors(parentDirectoryId, ancestors);
    }

    /**
     * 获取所有根目录ID
     *
     * @return 返回所有根目录ID
     */
    public synchronized List<String> getRoots() {
        return Lists.newArrayList(roots);
    }

    /**
     * 获取某 directoryId 的所属根目录ID
     *
     * @param directoryId 子/后代 directoryId
     * @return 返回指定 directoryId 的根目录ID
     */
    public synchronized String getRoot(String directoryId) {
        // 根目录?
        if (!dirId2ParentId.containsKey(directoryId)) {
            // An id missing from the parent map is returned unchanged, whether or not such a
            // directory exists.
            return directoryId;
        }

        // 找上一级父目录
        String parentId = dirId2ParentId.get(directoryId);
        if (StringTools.isEmpty(parentId)) {
            return directoryId;
        }

        // Climbs one level per call: C goes to B, then to A, and A's empty parent makes A the
        // answer.
        return this.getRoot(parentId);
    }

    /**
     * 获取指定目录ID的目录名称
     *
     * @param directoryId directoryID
     * @return 返回指定directoryID的目录名称
     */
    public synchronized String getDirectoryName(String directoryId) {
        // Null for any id that was not among the loaded directories.
        return dirId2Name.get(directoryId);
    }

    /**
     * 是否含有子目录
     *
     * @return true - 有子目录; false - 无子目录(如:该 directoryId 为叶子节点).
     */
    public synchronized boolean isHaveChildren(String directoryId) {
        return parentDirId2ChildrenId.containsKey(directoryId);
    }

}
