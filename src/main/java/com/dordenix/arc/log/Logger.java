/*
 * Base for tagged error loggers. A static check at class load decides whether `forTag` hands out
 * `AndroidLogger` or `SystemErrLogger`. A single process-wide flag, off until `enable()` is
 * called, is passed into every `log` call made by the public `error` methods. Subclasses only
 * implement the two `log` forms and must honour that flag.
 */
package com.dordenix.arc.log;

public abstract class Logger {

    /**
     * Volatile, so an `enable()` call on one thread is seen by `error` calls on others.
     */
    private static volatile boolean enabled = false;

    private static boolean hasAndroidLog;

    static {
        try {
            Class.forName("android.util.Log");
            hasAndroidLog = true;
        } catch (ClassNotFoundException e) {
            hasAndroidLog = false;
        }
    }

    private String tag;

    Logger(final String tag) {
        // A null tag is stored as "", so `getTag()` never returns null.
        this.tag = (tag == null) ? "" : tag;
    }

    public static Logger forObject(Object o) {
        // A null object gives the tag "". `getCanonicalName()` returns null for anonymous and
        // local classes, and that also becomes "" in the constructor.
        return (o == null) ? Logger.forTag(null) : Logger.forTag(o.getClass().getCanonicalName());
    }

    public static Logger forTag(String tag) {
        return (hasAndroidLog) ? new AndroidLogger(tag)
                : new SystemErrLogger(tag);
    }

    abstract void log(boolean enabled, CharSequence msg);

    abstract void log(boolean enabled, CharSequence msg, Throwable tr);

    /**
     * 打开错误提示
     */
    public static void enable() {
        Logger.enabled = true;
    }

    /**
     * 错误
     *
     * @param msg 消息
     */
    public final void error(final CharSequence msg) {
        this.log(Logger.enabled, msg);
    }

    /**
     * 错误
     *
     * @param msg 消息
     * @param tr  异常
     */
    public final void error(final CharSequence msg, final Throwable tr) {
        this.log(Logger.enabled, msg, tr);
    }

    public final String getTag() {
        return this.tag;
    }
}
