/*
 * Routes Debug's log records to android.util.Log, one Log method per LogLevel constant, each
 * called with a null throwable. isEnabled returns the final enabled field, and Debug.log returns
 * before calling print whenever isEnabled is false.
 */
package app.debug.android;

import android.util.Log;

import app.debug.LogLevel;

public final class AndroidLogPrinter implements LogPrinter {
    private final boolean enabled = false;

    @Override
    public final void print(int logLevel, String tag, String text) {
        // A level that matches none of the six cases falls through the switch and prints nothing.
        switch (logLevel) {
            case LogLevel.VERBOSE:
                Log.v(tag, text, null);
                break;
            case LogLevel.DEBUG:
                Log.d(tag, text, null);
                break;
            case LogLevel.INFO:
                Log.i(tag, text, null);
                break;
            case LogLevel.WARN:
                Log.w(tag, text, null);
                break;
            case LogLevel.ERROR:
                Log.e(tag, text, null);
                break;
            case LogLevel.ASSERT:
                Log.wtf(tag, text, null);
                break;
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }
}
