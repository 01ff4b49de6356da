/*
 * Runs Log under Robolectric and reads what it wrote from ShadowLog. The tests cover setConfig's
 * return value, filtering by level and by the enabled flag, how tag types pick the tag from the
 * caller's stack frame, the message format, and findLastContaining's indexes.
 */
package com.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /**
     * The newest ShadowLog entry, i.e. what the last Log call wrote.
     */
    private static ShadowLog.LogItem last() {
        return ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
    }

    /** On the JVM the stack holds one runtime frame fewer than on Android: the tag names the frame above the caller. */
    static class Inner {
        static void log() {
            logged();
        }

        static int logged() {
            // Returns Log's result code, so the lambda tests can use this as a Supplier.
            return Log.debug("a", 1, new int[]{2}, new Object[]{3, 4});
        }
    }

    @Test
    public void filtersByLevelEnabledAndEmptyMessage() {
        // setConfig returns the platform priority of the level it sets.
        assertEquals(android.util.Log.WARN, Log.setConfig(true, Log.Level.WARN));
        // Calls below the set level return ERROR_RESULT; WARN and above are written.
        assertEquals(Log.ERROR_RESULT, Log.info("tag", "hidden"));
        assertNotEquals(Log.ERROR_RESULT, Log.warn("tag", "shown"));
        assertEquals("shown", last().msg);
        // An empty message is refused even at ERROR, while a Throwable counts as a message.
        assertEquals(Log.ERROR_RESULT, Log.error("tag", ""));
        assertNotEquals(Log.ERROR_RESULT, Log.error("tag", new IllegalStateException("x")));
        // Disabled logging refuses even ASSERT, the highest level.
        assertEquals(android.util.Log.ASSERT, Log.setConfig(false, Log.Level.ASSERT));
        assertEquals(Log.ERROR_RESULT, Log.wtf("tag", "off"));
    }

    @Test
    public void tagTypesNameTheCaller() {
        Log.setConfig(true, Log.TagType.ALL, Log.TagType.ALL, Log.Level.VERBOSE);
        Inner.log();
        assertEquals(Inner.class.getName(), last().tag);
        // Method name and line come before " # "; arguments are joined with " -> ", an int[]
        // prints in its identity form and an Object[] expands to [3, 4].
        assertTrue(last().msg, last().msg.matches("log\\(\\d+\\) # a -> 1 -> \\[I@\\w+ -> \\[3, 4]"));
        Log.setConfig(true, Log.TagType.INNER, Log.Level.VERBOSE);
        Inner.log();
        assertEquals("Inner", last().tag);
        // With null tag types the tag is the outer class's simple name.
        Log.setConfig(true, null, null, Log.Level.VERBOSE);
        Inner.log();
        assertEquals("LogTest", last().tag);

        final Supplier<Integer> inLambda = () -> Inner.logged();
        Log.setConfig(true, Log.Level.VERBOSE);
        inLambda.get();
        // Inside a lambda the default config shortens the synthetic method name to "lambda", while
        // OUTER with ALL below keeps the full name with "$".
        assertTrue(last().msg, last().msg.startsWith("lambda("));
        Log.setConfig(true, Log.TagType.OUTER, Log.TagType.ALL, Log.Level.VERBOSE);
        inLambda.get();
        assertTrue(last().msg, last().msg.startsWith("lambda$"));
    }

    @Test
    public void findLastContainingTakesTheFirstNonBlankElement() {
        // No match and a null array both give -1.
        assertEquals(2, Log.findLastContaining("ab", "x", "zab"));
        assertEquals(2, Log.findLastContaining(" ", "b", "ab"));
        assertEquals(3, Log.findLastContaining("q", "b", "x", "abc"));
        assertEquals(1, Log.findLastContaining(null, "a null"));
        assertEquals(-1, Log.findLastContaining("a", "b"));
        assertEquals(-1, Log.findLastContaining((String[]) null));
    }
}
