package com.draveto.module.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Reversed {

    /**
     * Iterates a snapshot of the list from last to first, so the list may change meanwhile.
     */
    public static <T> Iterable<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }
}
