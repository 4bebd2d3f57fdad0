/*
 * Collects device, app and identity fields into one shared parameter map and sends them to the
 * stats endpoints through Retrofit and RxJava. The single instance's constructor fills params and
 * wires an OkHttp client that gzips any request marked with Content-Encoding gzip. reportBinding
 * signs a copy of params and hands a Callable to execute, which subscribes on the io scheduler and
 * passes failures to k.b and FlurryAgent. App.onIdentityReceived writes mid and osglid into params
 * and into the same preference keys.
 */
package com.callenia.chhota.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.sdk.lib.core.util.device.DeviceClock;
import app.sdk.lib.core.util.device.DeviceUtils;
import app.sdk.lib.core.util.net.state.NetworkUtils;

import app.debug.Debug;
import com.callenia.chhota.entity.CommonApiJson;
import com.callenia.chhota.protocol.StatsApiService;
import com.callenia.chhota.utils.AppUtils;
import com.callenia.chhota.utils.AuthUtils;
import com.flurry.android.FlurryAgent;
import com.tencent.stat.k;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public final class StatsReporter {

    /**
     * Callback for report responses.
     */
    public interface Tag<dataType> {
    }

    private final String appKey = "APP_KEY_PLACEHOLDER";
    private final String defaultTag = "";
    /**
     * Same SharedPreferences key that App.onIdentityReceived writes, so a mid saved there is read
     * back on the next construction.
     */
    private final String keyMid = "_____MID____";
    private final String keyOneSignalId = "_____ONESIGNALID____";
    private static final byte[] lock = new byte[0];
    private volatile static StatsReporter instance = null;
    public final Map<String, String> params;
    public final Context appContext;
    private static boolean debugMode = false;
    final StatsApiService apiService;

    //region SINGLETON PATTERN
    private StatsReporter(Context appContext) {
        // Only the application context is kept; the passed context is not referenced after
        // construction.
        this.appContext = appContext.getApplicationContext();
        this.params = new HashMap<>();
        this.params.put("appkey", appKey);
        this.params.put("mac", DeviceUtils.getMacAddress(this.appContext));
        this.params.put("imei", DeviceUtils.getImei(this.appContext));
        this.params.put("imsi", DeviceUtils.getImsi(this.appContext));
        this.params.put("", AppUtils.getVersionName(this.appContext));
        this.params.put("", String.valueOf(AppUtils.getVersionCode(this.appContext)));
        this.params.put("", String.valueOf(DeviceClock.now()));
        this.params.put("", DeviceUtils.getModel());
        this.params.put("", NetworkUtils.getNetworkName(this.appContext));
        this.params.put("", String.valueOf(NetworkUtils.getNetworkType(this.appContext)));
        this.params.put("dd", DeviceUtils.getDeviceName());
        this.params.put("", DeviceUtils.getOsVersion());

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        this.params.put("mid", preferences.getString(keyMid, com.tencent.a.b.c_2.a(this.appContext)));
        this.params.put("osglid", preferences.getString(keyOneSignalId, defaultTag));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public final okhttp3.Response intercept(Chain chain) throws IOException {
                final Request request = chain.request();
                // Only requests whose Content-Encoding header is gzip, as every StatsApiService
                // method sets, are compressed; all others pass through untouched.
                if (!"gzip".equals(request.header("Content-Encoding"))) {
                    return chain.proceed(request);
                }
                // The body is written through a GzipSink into an in-memory buffer; closing the
                // sink flushes it and writes the gzip trailer, so the bytes are read only after
                // close.
                final Buffer gzipped = new Buffer();
                final BufferedSink sink = Okio.buffer(new GzipSink(gzipped));
                request.body().writeTo(sink);
                sink.close();
                // The rebuilt request keeps its method, headers and content type and only swaps in
                // the compressed bytes as its body.
                return chain.proceed(request.newBuilder().method(request.method(),
                        RequestBody.create(request.body().contentType(), gzipped.readByteString())).build());
            }
        });
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(StatsApiService.API_URL);
        apiService = retrofitBuilder.client(clientBuilder.build()).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build().create(StatsApiService.class);
    }

    /**
     * Double-checked locking on the volatile instance; after the first call the context argument
     * is ignored, so any context works for later lookups.
     */
    public static StatsReporter getInstance(Context appContext) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StatsReporter(appContext);
                }
            }
        }
        return instance;
    }

    public static void disableDebugMode() {
        debugMode = false;
    }

    //endregion

    public final void execute(final Context appContext, Callable<Observable<Response<CommonApiJson>>> apiCall) {
        // When debugMode is true no request is made and only a Debug log line is written;
        // disableDebugMode sets it to false.
        if (debugMode) {
            Debug.log("AbortMakingRequest:sDebugMode=true");
            return;
        }
        try {
            final Tag<Response<CommonApiJson>> callback = null;
            // call() builds the Observable on the calling thread, while subscribeOn moves the
            // network work to the io scheduler, so execute returns before any response.
            apiCall.call().subscribeOn(Schedulers.io()).subscribe(new Subscriber<Response<CommonApiJson>>() {
                @Override
                public final void onNext(Response<CommonApiJson> response) {
                    if (callback != null) {
                        response.code();
                        response.body();
                    }
                }

                @Override
                public final void onCompleted() {
                }

                @Override
                public final void onError(Throwable err) {
                    // Network or conversion failures land here; HTTP error codes do not, since the
                    // stream carries Response objects.
                    k.b(StatsReporter.this.appContext, err);
                    FlurryAgent.onError(null, null, err);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown by call() itself, before any subscription, are reported the same
            // way but with the passed context.
            k.b(appContext, e);
            FlurryAgent.onError(null, null, e);
        }
    }

    /**
     * True when mid or osglid is null or empty in params; reportBinding then sends nothing, and
     * App calls it again once both ids are put.
     */
    public final boolean isIdentityMissing() {
        return TextUtils.isEmpty(params.get("mid")) || TextUtils.isEmpty(params.get("osglid"));
    }

    public final void reportBinding() {
        if (!isIdentityMissing()) {
            // The copy fixes the values for this request and keeps auth out of the shared params;
            // the signature is computed over the copy before auth is added to it.
            final Map authParams = new HashMap<>(params);
            authParams.put("auth", AuthUtils.sign("", authParams));
            execute(appContext, new Callable<Observable<Response<CommonApiJson>>>() {
                @Override
                public final Observable<Response<CommonApiJson>> call() throws Exception {
                    // Runs inside execute's try block, so an exception while building the request
                    // is caught there.
                    return apiService.reportBinding(authParams);
                }
            });
        }
    }

}
