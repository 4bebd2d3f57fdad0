/*
 * Plain int constants, usable wherever an android.util.Log priority is expected.
 */
package app.debug;

/**
 * Log levels, with the values of {@link android.util.Log}'s priorities.
 */
public interface LogLevel {
    int VERBOSE = 2;
    int DEBUG = 3;
    int INFO = 4;
    int WARN = 5;
    int ERROR = 6;
    int ASSERT = 7;
}
