/*
 * Returns a new random UUID as its 36-character hyphenated string.
 */
package com.dorvitix.idphoto.utils;

import java.util.UUID;

public class UUIDUtils {

    public static String gen() {
        return UUID.randomUUID().toString();
    }
}
