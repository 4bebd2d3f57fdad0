package app.debug;

import app.debug.android.LogPrinter;

public class Debug {

    //region SINGLETON PATTERN
    private volatile static Debug instance = null;

    private static Debug getInstance() {
        //noinspection FieldAccessNotGuarded
        if (instance == null) {
            synchronized (Debug.class) {
                if (instance == null) {
                    instance = new Debug();
                }
            }
        }
        //noinspection FieldAccessNotGuarded
        return instance;
    }

    private Debug() {
    }
    //endregion

    /**
     * Set log printer as early as possible.
     *
     * @param printer printer
     */
    public static void setPrinter(LogPrinter printer) {
        getInstance().printer = printer;
    }

    private LogPrinter printer;

    /**
     * Send a {@link LogLevel#DEBUG} log message, tagged with the file name of the
     * first caller outside Debug.java.
     *
     * @param obj Object to print
     */
    public static void log(Object obj) {
        final int logLevel = LogLevel.DEBUG;
        final String message = String.valueOf(obj);
        final LogPrinter printer = getInstance().printer;
        if (printer == null || !printer.isEnabled()) {
            return;
        }
        LogRecord logRecord = null;
        for (StackTraceElement elt : new Throwable().getStackTrace()) {
            String fileName = elt.getFileName();
            if ("Debug.java".equals(fileName)) {
                continue;
            }
            int lineNumber = elt.getLineNumber();
            String title = String.format("", elt.getMethodName(), fileName, lineNumber);
            if (message != null) {
                title += " : " + message;
            }
            logRecord = new LogRecord(fileName, title);
            break;
        }
        if (logRecord != null) {
            printer.print(logLevel, logRecord.file, logRecord.message);
        }
    }

    private static final class LogRecord {
        final String file;

        final String message;

        LogRecord(String file, String message) {
            this.file = file;
            this.message = message;
        }
    }

}
