package app.debug.android;

public interface LogPrinter {

    /**
     * Print log
     *
     * @param logLevel level of log, one of value of {@link app.debug.LogLevel}
     * @param tag      tag
     * @param text     text
     */
    void print(int logLevel, String tag, String text);

    /**
     * Returns true if print log
     *
     * @return true if print log
     */
    boolean isEnabled();
}
