/*
 * Wall-clock time in milliseconds since the Unix epoch, via System.currentTimeMillis.
 */
package app.sdk.lib.core.util.device;

public final class DeviceClock {

    private DeviceClock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
