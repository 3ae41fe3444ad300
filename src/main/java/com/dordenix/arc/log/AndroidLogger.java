/*
 * Sends error messages to Android's `android.util.Log` through reflection, so the class loads and
 * links even where that class is absent. The static block looks up the two-argument and
 * three-argument forms of `v`, `d`, `i`, `w` and `e` into a table with one row per level. Both
 * `log` overrides use only the error row. `Logger.forTag` creates this class only after the same
 * `android.util.Log` lookup has succeeded.
 */
package com.dordenix.arc.log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AndroidLogger extends Logger {

    /**
     * Row index is the level, from 0 for `v` to 4 for `e`. Column 0 holds `(tag, msg)` and column
     * 1 holds `(tag, msg, Throwable)`. If a lookup throws, the exception is only printed and the
     * later entries stay null.
     */
    private static Method[][] logMethods;
    private static Class logClass;

    static {
        try {
            // `Class.forName` throws `ClassNotFoundException` when the class cannot be loaded; the
            // first catch handles that.
            logClass = Class.forName("android.util.Log");

            logMethods = new Method[5][2];
            //VERBOSE
            logMethods[0][0] = AndroidLogger.logClass.getDeclaredMethod("v", String.class, String.class);
            //v(String tag, String msg, Throwable tr)
            logMethods[0][1] = AndroidLogger.logClass.getDeclaredMethod("v", String.class, String.class, Throwable.class);
            //DEBUG
            logMethods[1][0] = AndroidLogger.logClass.getDeclaredMethod("d", String.class, String.class);
            //d(String tag, String msg, Throwable tr)
            logMethods[1][1] = AndroidLogger.logClass.getDeclaredMethod("d", String.class, String.class, Throwable.class);
            //INFO
            logMethods[2][0] = AndroidLogger.logClass.getDeclaredMethod("i", String.class, String.class);
            //i(String tag, String msg, Throwable tr)
            logMethods[2][1] = AndroidLogger.logClass.getDeclaredMethod("i", String.class, String.class, Throwable.class);
            //WARN
            logMethods[3][0] = AndroidLogger.logClass.getDeclaredMethod("w", String.class, String.class);
            //w(String tag, String msg, Throwable tr)
            logMethods[3][1] = AndroidLogger.logClass.getDeclaredMethod("w", String.class, String.class, Throwable.class);
            //ERROR
            logMethods[4][0] = AndroidLogger.logClass.getDeclaredMethod("e", String.class, String.class);
            //e(String tag, String msg, Throwable tr)
            logMethods[4][1] = AndroidLogger.logClass.getDeclaredMethod("e", String.class, String.class, Throwable.class);
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private, so instances are made through `Logger.forTag`, which supplies the tag.
     */
    AndroidLogger(final String tag) {
        super(tag);
    }

    /**
     * Selects row 4, the `e` methods, in `logMethods`.
     */
    private static final int ERROR_INDEX = 4;

    @Override
    final void log(final boolean enabled, final CharSequence msg) {

        if (enabled) {
            try {
                // A null message is sent as an empty string, so `toString()` is never called on
                // null.
                final CharSequence filteredMsg = msg == null ? "" : msg;
                // The receiver is null because `Log.e` is static; the tag was already turned from
                // null into "" by the `Logger` constructor.
                logMethods[ERROR_INDEX][0].invoke(null, getTag(), filteredMsg.toString());
            } catch (final IllegalArgumentException e) {
                // Each reflection failure is rethrown unchecked. `InvocationTargetException`
                // carries whatever `Log.e` itself threw.
                throw new RuntimeException(e);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (final InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    final void log(final boolean enabled, final CharSequence msg, final Throwable tr) {
        if (enabled) {
            if (tr == null) {
                // With no throwable, this goes through `error(msg)`, which reads `Logger.enabled`
                // again instead of the passed flag. It then reaches column 0 of the error row.
                this.error(msg);
            } else {
                try {
                    final CharSequence filteredMsg = msg == null ? "" : msg;
                    logMethods[ERROR_INDEX][1].invoke(null, getTag(), filteredMsg.toString(), tr);
                } catch (final IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (final IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (final InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
