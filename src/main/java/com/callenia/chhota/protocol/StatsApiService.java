/*
 * Declares the Retrofit endpoints StatsReporter uses to POST form-encoded parameter maps for
 * device binding, user info and session reports. Each method returns an Observable of the raw
 * Response, so an HTTP error status still arrives in onNext with its code, and the
 * Content-Encoding header marks the body for StatsReporter's gzip interceptor.
 */
package com.callenia.chhota.protocol;

import com.callenia.chhota.entity.CommonApiJson;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface StatsApiService {
    /**
     * The endpoint constants are absolute URLs, which Retrofit uses in place of the base URL;
     * API_URL itself is also passed as that base.
     */
    String API_URL = "https://stats.api.example/";
    String API_REPORT_BINDING = API_URL + "v1/device/update/";
    String API_REPORT_USER_INFO = API_URL + "v1/user/info/update/";
    String API_REPORT_SESSION = API_URL + "v1/device/session/";

    /**
     * Report binding for device, user information.
     */
    @POST(API_REPORT_BINDING)
    @FormUrlEncoded
    @Headers("Content-Encoding: gzip")
    Observable<Response<CommonApiJson>> reportBinding(@FieldMap Map<String, String> params);

    /**
     * Upload user info.
     */
    @POST(API_REPORT_USER_INFO)
    @FormUrlEncoded
    @Headers("Content-Encoding: gzip")
    Observable<Response<CommonApiJson>> reportUserInfo(@FieldMap Map<String, String> params);

    /**
     * Report session status
     */
    @POST(API_REPORT_SESSION)
    @FormUrlEncoded
    @Headers("Content-Encoding: gzip")
    Observable<Response<CommonApiJson>> reportSession(@FieldMap Map<String, String> params);
}
