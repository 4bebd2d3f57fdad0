/*
 * Defers a session report: StatsReporter.execute invokes call(), which builds the request from the
 * given map through the reporter's package-private apiService. The map is held, not copied, so
 * edits made before call() runs reach the request.
 */
package com.callenia.chhota.stats;

import com.callenia.chhota.entity.CommonApiJson;

import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Response;

import rx.Observable;

public final class SessionReportCall implements Callable<Observable<Response<CommonApiJson>>> {

    final StatsReporter reporter;

    final Map values;

    public SessionReportCall(StatsReporter reporter, Map values) {
        this.reporter = reporter;
        this.values = values;
    }

    @Override
    public final Observable<Response<CommonApiJson>> call() throws Exception {
        //noinspection ConstantConditions
        return reporter.apiService.reportSession(values);
    }
}
