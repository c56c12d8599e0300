/*
 * Throws an IllegalArgumentException with the given message, for argument checks in one call.
 */
package com.fentelin.qxkj.base.util;

public class Exceptions {

    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
