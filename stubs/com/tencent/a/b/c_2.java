// Stand-in for the analytics SDK's device id: a random id, made once and kept on the device.
package com.tencent.a.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class c_2 {

    public static String a(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("c_2", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
