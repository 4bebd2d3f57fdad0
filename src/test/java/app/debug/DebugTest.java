/*
 * Checks the Debug logging front end under Robolectric. Debug.log must reach the set printer at
 * the DEBUG level, and only while that printer reports itself enabled; with no printer the message
 * is dropped. AndroidLogPrinter must turn each LogLevel into the matching android.util.Log
 * priority, in call order.
 */
package app.debug;

import android.app.Application;
import android.util.Log;

import app.debug.android.AndroidLogPrinter;
import app.debug.android.LogPrinter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

/** A plain Application: App would build the one-per-JVM StatsReporter before AppTest sets up its server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugTest {

    @Test
    public void logGoesToAnEnabledPrinterOnly() {
        final List<String> records = new ArrayList<>();
        // A one-element array lets the anonymous printer read a flag the test flips later; a plain
        // local would have to be effectively final.
        final boolean[] enabled = {true};
        Debug.setPrinter(new LogPrinter() {
            @Override
            public void print(int logLevel, String tag, String text) {
                records.add(logLevel + " " + tag + text);
            }

            @Override
            public boolean isEnabled() {
                return enabled[0];
            }
        });
        Debug.log("shown");
        // Once the printer reports disabled, the message must not reach print at all.
        enabled[0] = false;
        Debug.log("hidden");
        // With no printer set, logging must be dropped, and dropped without throwing.
        Debug.setPrinter(null);
        Debug.log("lost");
        // Only the first call is recorded: 3 is DEBUG, and the joined tag and text begin with the
        // calling file's name.
        assertEquals(List.of(LogLevel.DEBUG + " DebugTest.java : shown"), records);
    }

    @Test
    public void androidLogPrinterWritesEachLevel() {
        final int[] levels = {LogLevel.VERBOSE, LogLevel.DEBUG, LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR, LogLevel.ASSERT};
        final int[] priorities = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT};
        final AndroidLogPrinter printer = new AndroidLogPrinter();
        for (int level : levels) {
            printer.print(level, "printer", "text");
        }
        // ShadowLog keeps what Log wrote under each tag in call order, so entry i must carry
        // priority i.
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("printer");
        assertEquals(priorities.length, logs.size());
        for (int i = 0; i < priorities.length; i++) {
            assertEquals(priorities[i], logs.get(i).type);
        }
    }
}
