/*
 * Describes the active connection from ConnectivityManager, as a type name or a numeric type,
 * querying the system service afresh on every call.
 */
package app.sdk.lib.core.util.net.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return the active network's type name, "" with none
     */
    public static String getNetworkName(Context context) {
        final NetworkInfo info = getActiveNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    /**
     * @return the active network's type, -1 with none
     */
    public static int getNetworkType(Context context) {
        final NetworkInfo info = getActiveNetwork(context);
        return info == null ? -1 : info.getType();
    }

    /**
     * Null when no network is active; each public getter maps that to its own fallback.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
