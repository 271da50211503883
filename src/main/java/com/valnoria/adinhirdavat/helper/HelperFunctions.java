package com.valnoria.adinhirdavat.helper;

public class HelperFunctions {

    public static boolean isStringEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

}
