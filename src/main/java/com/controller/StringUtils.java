package com.controller;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return null == text || text.length() == 0;
    }

    /**
     * True when any of the texts is null or empty.
     */
    public static boolean isAnyEmpty(String[] texts) {
        for (String text : texts) {
            if (isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a is non-empty and equal to b.
     */
    public static boolean equalsNotEmpty(String a, String b) {
        return !isEmpty(a) && a.equals(b);
    }

    public static String nullToEmpty(String text) {
        return null == text ? "" : text;
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
