package com.callenia.chhota;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.debug.Debug;
import app.debug.android.AndroidLogPrinter;
import com.callenia.chhota.stats.StatsReporter;
import com.nemo.thirdparty.ThirdPartyApplication;

public class App extends ThirdPartyApplication {

    @Override
    public void onCreate() {
        Debug.setPrinter(new AndroidLogPrinter());
        super.onCreate();
        StatsReporter.getInstance(this);
        StatsReporter.disableDebugMode();
        StatsReporter.getInstance(this).reportBinding();
    }

    /**
     * Saves mid and oneSignalId into SharedPreferences and the report parameters, and reports
     * the binding if one of them was missing before.
     *
     * @param mid         mid
     * @param oneSignalId delegated oneSignalId
     */
    @Override
    protected final void onIdentityReceived(String mid, String oneSignalId) {
        StatsReporter reporter = StatsReporter.getInstance(this);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(reporter.appContext).edit();
        editor.putString("_____MID____", mid);
        editor.putString("_____ONESIGNALID____", oneSignalId);
        editor.apply();
        boolean wasIdentityMissing = reporter.isIdentityMissing();
        reporter.params.put("osglid", oneSignalId);
        reporter.params.put("mid", mid);
        if (wasIdentityMissing) {
            reporter.reportBinding();
        }
    }
}
