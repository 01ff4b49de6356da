/*
 * Wraps android.util.Log with a global switch, a minimum level and tags taken from the caller.
 * Each varargs method, from verbose to wtf, calls getCallerInfo to turn the calling class into the
 * tag and the calling method plus its line into a message prefix. It then joins the arguments with
 * formatArgs and hands the result to the tag-and-message overloads, all of which end in printLog.
 * printLog asks isLoggable and then routes to the matching platform call. setConfig rewrites the
 * shared static settings that every later call reads.
 */
package com.controller;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

public final class Log {
    private Log() {}

    /**
     * Returned by printLog when nothing is written, either because the message was filtered or the
     * level is unknown; its negation signals that the platform call threw.
     */
    public static final int ERROR_RESULT = Integer.MAX_VALUE;

    /**
     * Minimum level, kept on android.util.Log's integer scale from VERBOSE (2) to ASSERT (7); it
     * starts at VERBOSE, so every message passes until setConfig raises it.
     */
    private static int minLevel = android.util.Log.VERBOSE;

    // Config
    private static TagType outerTagType = TagType.OUTER;

    /**
     * Controls how getCallerInfo trims the method name; ALL keeps the name whole.
     */
    private static TagType innerTagType = TagType.ALL;

    /**
     * Global switch checked first by isLoggable; false silences every level.
     */
    private static boolean enabled = true;

    public static int warn(Object... args) {
        String[] arr = getCallerInfo();
        return warn(arr[0], String.format(Locale.getDefault(), "%s # %s", arr[1], formatArgs(args)));
    }

    public static int wtf(Object... args) {
        String[] arr = getCallerInfo();
        return wtf(arr[0], String.format(Locale.getDefault(), "%s # %s", arr[1], formatArgs(args)));
    }

    /**
     * Renders an object array as "[a, b]". The first optional split value replaces the ", "
     * separator, and the trailing separator is cut off. A null or empty array gives "[]".
     */
    private static final String joinArray(Object[] args, Object... split) {
        StringBuilder builder = new StringBuilder();
        if (null != args && args.length > 0) {
            String sign = null != split && split.length > 0 ? String.valueOf(split[0]) : ", ";
            for (Object arg : args) {
                builder.append(arg);
                builder.append(sign);
            }
            if (builder.length() > 0) {
                builder.setLength(builder.length() - sign.length());
            }
        }
        return String.format("[%s]", builder);
    }

    /**
     * A Throwable becomes a newline followed by its full stack trace, decoded as UTF-8. Anything
     * else, null included, goes through String.valueOf. If rendering fails, a note is printed to
     * System.err and the String.valueOf fallback is used.
     */
    private static final <T> String throwableToString(T arg) {
        try {
            if (arg instanceof Throwable) {
                ByteArrayOutputStream stream = null;
                try {
                    stream = new ByteArrayOutputStream();
                    ((Throwable) arg).printStackTrace(new PrintStream(stream));
                    return String.format("\n%s", stream.toString("utf-8"));
                } finally {
                    try {
                        if (null != stream) {
                            stream.close();
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable readE) {
            try {
                System.err.println("Read throwable error.");
            } catch (Throwable buildE) {
                System.err.println("Build throwable error.");
            }
        }
        return String.valueOf(arg);
    }

    /**
     * Joins the rendered arguments with " -> ", then drops the last four characters, which are the
     * final separator. No arguments gives an empty string. Example: ("id", new Object[]{1, 2})
     * gives "id -> [1, 2]".
     */
    private static final String formatArgs(Object... args) {
        StringBuilder builder = new StringBuilder();
        for (Object arg : args) {
            try {
                // Primitive arrays pass isArray but fail the Object[] cast, so the catch appends
                // them with their default toString.
                builder.append(isArray(arg) ? joinArray((Object[]) arg) : throwableToString(arg));
            } catch (Throwable e) {
                builder.append(arg);
            }
            builder.append(" -> ");
        }
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 4);
        }
        return String.valueOf(builder);
    }

    /**
     * Returns {tag, "method(line)"}. If the stack lookup fails, the tag stays "Log" and the prefix
     * stays empty.
     */
    private static String[] getCallerInfo() {
        String[] arr = new String[]{Log.class.getSimpleName(), ""};
        try {
            // Index 4 is taken to be the frame that called one of the public varargs methods;
            // calling getCallerInfo from any other depth would pick up the wrong frame.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            if (null != caller) {
                String clz = caller.getClassName();
                String mtd = caller.getMethodName();

                try {
                    // Unless outerTagType is ALL, the package is stripped. For a nested class
                    // name, OUTER keeps the text before the first $ and INNER keeps the text after
                    // the last $. Example: com.a.Foo$Bar$1 gives Foo or 1.
                    if (TagType.ALL != outerTagType) {
                        clz = clz.substring(clz.lastIndexOf(".") + 1);
                        if (clz.contains("$")) {
                            switch (null == outerTagType ? TagType.OUTER : outerTagType) {
                                case OUTER:
                                    clz = clz.substring(0, clz.indexOf("$"));
                                    break;
                                case INNER:
                                    clz = clz.substring(clz.lastIndexOf("$") + 1);
                                    break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                arr[0] = clz;

                try {
                    // OUTER and INNER both cut a method name at its first $. For example,
                    // lambda$onCreate$0 becomes lambda, so the prefix reads lambda(42).
                    if (TagType.ALL != innerTagType && mtd.contains("$")) {
                        switch (null == innerTagType ? TagType.ALL : innerTagType) {
                            case INNER:
                            case OUTER:
                                mtd = mtd.substring(0, mtd.indexOf("$"));
                                break;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                arr[1] = mtd + "(" + caller.getLineNumber() + ")";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return arr;
    }

    public static int debug(Object... args) {
        String[] arr = getCallerInfo();
        return debug(arr[0], String.format(Locale.getDefault(), "%s # %s", arr[1], formatArgs(args)));
    }

    public static int error(Object... args) {
        String[] arr = getCallerInfo();
        return error(arr[0], String.format(Locale.getDefault(), "%s # %s", arr[1], formatArgs(args)));
    }

    /**
     * Picks the first element, in order, that is non-empty after trimming. It returns the highest
     * later index whose trimmed text contains that element, and moves on to the next element when
     * no later one does. Returns -1 if no pair is found. Example: ("ab", "x", "cab") returns 2.
     * Null elements are compared as the text "null".
     */
    public static int findLastContaining(String... args) {
        try {
            if (null != args && args.length > 0) {
                for (int pos = 0; pos < args.length; pos++) {
                    String el = trimToString(args[pos]);
                    if (null != el && el.length() > 0) {
                        for (int i = args.length - 1; i > pos; i--) {
                            if (-1 != trimToString(args[i]).indexOf(el)) {
                                return i;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int info(Object... args) {
        String[] arr = getCallerInfo();
        return info(arr[0], String.format(Locale.getDefault(), "%s # %s", arr[1], formatArgs(args)));
    }

    /**
     * Returns the platform call's result. It returns ERROR_RESULT when isLoggable refuses or the
     * level matches no case, and -ERROR_RESULT when the platform call throws.
     */
    private static final int printLog(int level, String tag, String msg, Throwable tr) {
        try {
            if (isLoggable(level, msg, tr)) {
                switch (level) {
                    case android.util.Log.VERBOSE:
                        return android.util.Log.v(tag, msg, tr);
                    case android.util.Log.DEBUG:
                        return android.util.Log.d(tag, msg, tr);
                    case android.util.Log.INFO:
                        return android.util.Log.i(tag, msg, tr);
                    case android.util.Log.WARN:
                        return android.util.Log.w(tag, msg, tr);
                    case android.util.Log.ERROR:
                        return android.util.Log.e(tag, msg, tr);
                    case android.util.Log.ASSERT:
                        return android.util.Log.wtf(tag, msg, tr);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return -ERROR_RESULT;
        }
        return ERROR_RESULT;
    }

    /**
     * A null class tag type falls back to OUTER and a null method tag type to ALL. Returns the new
     * minimum in platform numbers: Level.WARN gives 5, and ASSERT reaches the default branch and
     * gives 7.
     */
    public static int setConfig(boolean loggable, TagType outerTagType, TagType innerTagType, Level level) {
        Log.outerTagType = null == outerTagType ? TagType.OUTER : outerTagType;
        Log.innerTagType = null == innerTagType ? TagType.ALL : innerTagType;

        Log.enabled = loggable;
        switch (level) {
            case VERBOSE:
                minLevel = android.util.Log.VERBOSE;
                break;
            case DEBUG:
                minLevel = android.util.Log.DEBUG;
                break;
            case INFO:
                minLevel = android.util.Log.INFO;
                break;
            case WARN:
                minLevel = android.util.Log.WARN;
                break;
            case ERROR:
                minLevel = android.util.Log.ERROR;
                break;
            default:
                minLevel = android.util.Log.ASSERT;
                break;
        }

        return minLevel;
    }

    public static int verbose(Object... args) {
        String[] arr = getCallerInfo();
        return verbose(arr[0], String.format(Locale.getDefault(), "%s # %s", arr[1], formatArgs(args)));
    }

    public static int warn(String tag, Throwable tr) {
        return warn(tag, null, tr);
    }

    public static int wtf(String tag, String msg) {
        return wtf(tag, msg, null);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return printLog(android.util.Log.ASSERT, tag, msg, tr);
    }

    public static int wtf(String tag, Throwable tr) {
        return wtf(tag, null, tr);
    }

    public static int debug(String tag, String msg) {
        return debug(tag, msg, null);
    }

    public static int debug(String tag, String msg, Throwable tr) {
        return printLog(android.util.Log.DEBUG, tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        return error(tag, msg, null);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return printLog(android.util.Log.ERROR, tag, msg, tr);
    }

    public static int info(String tag, String msg) {
        return info(tag, msg, null);
    }

    public static int info(String tag, String msg, Throwable tr) {
        return printLog(android.util.Log.INFO, tag, msg, tr);
    }

    private static boolean isArray(Object arg) {
        return null != arg && arg.getClass().isArray();
    }

    /**
     * A message needs either a throwable or non-empty text, so warn(tag, null, null) prints
     * nothing even when the level passes.
     */
    private static boolean isLoggable(int level, String msg, Throwable tr) {
        return enabled && level >= minLevel && (null != tr || !TextUtils.isEmpty(msg));
    }

    /**
     * Uses OUTER for class tags and, through the overload below, INNER for method names.
     */
    public static int setConfig(boolean loggable, Level level) {
        return setConfig(loggable, TagType.OUTER, level);
    }

    /**
     * Passes INNER for method names, which cuts them at the first $, whereas a null method tag
     * type given to the full overload keeps names whole.
     */
    public static int setConfig(boolean loggable, TagType outerTagType, Level level) {
        return setConfig(loggable, outerTagType, TagType.INNER, level);
    }

    /**
     * Null becomes "null" before trimming, so the result is never null.
     */
    public static <T> String trimToString(T str) {
        return String.valueOf(str).trim();
    }

    public static int verbose(String tag, String msg) {
        return verbose(tag, msg, null);
    }

    public static int verbose(String tag, String msg, Throwable tr) {
        return printLog(android.util.Log.VERBOSE, tag, msg, tr);
    }

    public static int warn(String tag, String msg) {
        return warn(tag, msg, null);
    }

    public static int warn(String tag, String msg, Throwable tr) {
        return printLog(android.util.Log.WARN, tag, msg, tr);
    }

    public enum TagType {
        ALL,
        OUTER,
        INNER
    }

    public enum Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        ASSERT
    }
}
