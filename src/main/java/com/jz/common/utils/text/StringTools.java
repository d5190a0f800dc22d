package com.jz.common.utils.text;

/**
 * 字符串工具
 */
public class StringTools {

    /**
     * 是否为空: null 或 ""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 是否为空或空白: null, "" 或 只含空白字符
     */
    public static boolean isEmptyAndBlank(String str) {
        // trim() strips only characters up to U+0020, so other Unicode spaces do not count as
        // blank.
        return str == null || str.trim().isEmpty();
    }

}
