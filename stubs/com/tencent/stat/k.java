// Stand-in for the analytics SDK's error report: writes the error to android.util.Log at ERROR.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public class k {

    public static void b(Context context, Throwable err) {
        Log.e("StatService", "Reported error", err);
    }
}
