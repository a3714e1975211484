package com.tallaren.utils;

public class MyFunc {

    /**
     * Parses a decimal int, giving 0 for null, empty or anything that is not a number.
     */
    public static int ParseIntDefault(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
