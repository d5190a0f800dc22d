/*
 * Null-safe emptiness checks for collections and maps. A null reference counts as empty, and each
 * isNotEmpty is the negation of the matching isEmpty.
 */
package com.jz.common.utils.collection;

import java.util.Collection;
import java.util.Map;

/**
 * 集合/Map 工具
 */
public class ArrayMapTools {

    /**
     * 集合是否为空(null 也视为空)
     */
    public static boolean isEmpty(Collection<?> collection) {
        // The null test comes first, so isEmpty is never called on a null reference.
        return collection == null || collection.isEmpty();
    }

    /**
     * 集合是否非空
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Map是否为空(null 也视为空)
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Map是否非空
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

}
