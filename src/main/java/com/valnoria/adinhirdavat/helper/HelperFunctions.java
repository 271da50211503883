/*
 * Whitespace counts as content; only null or zero length is empty.
 */
package com.valnoria.adinhirdavat.helper;

public class HelperFunctions {

    public static boolean isStringEmpty(String value) {
        return value == null || value.length() == 0;
    }

}
