/*
 * Fallback logger for when `android.util.Log` cannot be loaded; it prints each error line to
 * `System.err`. `logTagged` wraps its level tag in brackets, and callers pass "[error]". So a
 * logger tagged "Net" prints `[[error]]--Net-- timeout` for the message "timeout".
 */
package com.dordenix.arc.log;

public final class SystemErrLogger extends Logger {

    SystemErrLogger(final String tag) {
        super(tag);
    }

    private void logTagged(boolean enabled, final String tag, final CharSequence msg) {
        if (enabled) {
            final CharSequence filteredMsg = msg == null ? "" : msg;
            final StringBuilder sb = new StringBuilder();
            sb.append("[").append(tag).append("]").append("--").append(this.getTag()).append("-- ").append(filteredMsg);
            System.err.println(sb);
        }
    }

    @Override
    final void log(final boolean enabled, final CharSequence msg) {
        this.logTagged(enabled, "[error]", msg);
    }

    @Override
    final void log(final boolean enabled, final CharSequence msg, final Throwable tr) {
        if (enabled) {
            if (tr == null) {
                this.logTagged(enabled, "[error]", msg);
            } else {
                // `PrintStream` methods lock the stream itself. Holding that lock here keeps other
                // `System.err` writes from landing between the message line and the stack trace
                // that `printStackTrace()` writes to the same stream.
                synchronized (System.err) {
                    this.logTagged(enabled, "[error]", msg == null ? "" : msg);
                    tr.printStackTrace();
                }
            }
        }
    }

}
