package com.mt.mtstar.common.util;

import java.util.ArrayList;
import java.util.List;

/** List helpers. */
public final class ListUtils {
    private ListUtils() {}

    /** Splits a list into consecutive lists of at most size elements. */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            // Each part is copied, so it stays valid if the source list changes later. Five
            // elements with size 2 give parts of 2, 2 and 1.
            parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }
}
