/*
 * Builds Retrofit clients for the app's REST API and for the image-text service used by
 * getGoogleVisionApi. Every client runs on OkHttp with the same logging, Stetho and connectivity
 * interceptors, plus one that adds the app version and device-id headers. The default and
 * extended-timeout Retrofit instances are cached in static fields until clearRetrofitInstance
 * resets them. The test and variant builders, which add a request interceptor or a Gson
 * deserializer, make a new client on every call. The get*Api methods read the endpoint from
 * Session and turn a Retrofit into a proxy. getErrorMessage and getSuccessMessage pull "msg" out
 * of a response and translate it through Language when a translation exists.
 */
package com.velmenia.mobile.network;

import android.content.pm.ApplicationInfo;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.network.interceptors.ApiWorkorderInterceptor;
import com.velmenia.mobile.network.interceptors.NoConnectivityInterceptor;
import com.velmenia.mobile.network.interceptors.WizardNewFormInterceptor;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {

    /**
     * When true, getApisCheckingIsTest and getRetrofitWizardNewFormInterceptor aim at
     * TEST_ENDPOINT instead of the session endpoint.
     */
    public static boolean isTest = false;

    /**
     * Seconds used for the write, read and connect timeouts. Being non-final and read only at
     * build time, a change reaches only clients built afterwards, so the cached retrofit keeps the
     * old value until clearRetrofitInstance.
     */
    public static int NETWORK_SECONDS_TIMEOUT = 60;
    /**
     * Used by getExtendedRetrofit: 300 seconds, five times the default 60.
     */
    public static int EXTENDED_NETWORK_SECONDS_TIMEOUT = 300;

    // ENDPOINT
    private static String TEST_ENDPOINT = "http://192.168.2.61:8888/testPHP/velmenia/api/";

    /**
     * Shared default client, built lazily by getRetrofit and also assigned by getApis and
     * getGoogleVisionApi; clearRetrofitInstance sets it back to null.
     */
    private static Retrofit retrofit;
    /**
     * Client with extended timeouts, built lazily by getExtendedRetrofit and kept until
     * clearRetrofitInstance.
     */
    private static Retrofit retrofitExtendedTimeout;

    /**
     * Holds the last proxy handed out by getApis, getWorkordersApi or getWaresApi. Each of them
     * overwrites it, and only clearRetrofitInstance clears it.
     */
    private static ApiFactory apiFactory;
    /**
     * Once set, getExtentedTimeoutApis returns this same proxy without reading the session
     * endpoint again.
     */
    private static ApiFactory extendedTimeoutApiFactory;

    /**
     * BODY level logs the headers and full body of every call, Device-Id included, so it is used
     * only in debuggable builds.
     */
    private static HttpLoggingInterceptor.Level getLogLevel() {
        // Reads the app context through ApplicationController, so that instance must exist before
        // any client is built.
        boolean debuggable = (ApplicationController.getInstance().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
    }

    /**
     * The endpoint only counts on the call that builds the client. Once retrofit is set, later
     * calls return the cached instance whatever endpoint they pass, until clearRetrofitInstance
     * nulls it.
     */
    public static Retrofit getRetrofit (String endpoint) {
        if(retrofit == null){

            HttpLoggingInterceptor httpLogginInterceptor = new HttpLoggingInterceptor();
            httpLogginInterceptor.setLevel(getLogLevel());

            // Application interceptors run in the order added and before the network ones.
            // NoConnectivityInterceptor runs first, then the header interceptor. The logging and
            // Stetho network interceptors then see the final request, headers included.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .writeTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                    .addNetworkInterceptor(httpLogginInterceptor)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .addInterceptor(new NoConnectivityInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();

                            // addHeader appends rather than replaces, so a call that already sets
                            // either header sends it twice. The device id is looked up again on
                            // every request.
                            Request newRequest = request.newBuilder()
                                    .addHeader("android-app-version", Session.getVelmeniaVersion())
                                    .addHeader("Device-Id", DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                                    .build();
                            return chain.proceed(newRequest);
                        }
                    })
                    .build();

            // serializeNulls makes Gson write null fields as JSON null instead of dropping them,
            // so request bodies keep every key.
            Gson gson = new GsonBuilder().serializeNulls().create();

            // Retrofit requires a base URL ending in "/", hence the appended slash: an endpoint
            // ending in /api becomes /api/. The RxJava adapter lets ApiFactory methods return
            // Observables.
            retrofit = new Retrofit.Builder()
                    .baseUrl(endpoint + "/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Same stack as getRetrofit, but aimed at TEST_ENDPOINT and never cached, so each call builds
     * a new OkHttp client and Retrofit.
     */
    public static Retrofit getTestRetrofit () {

        HttpLoggingInterceptor httpLogginInterceptor = new HttpLoggingInterceptor();
        httpLogginInterceptor.setLevel(getLogLevel());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLogginInterceptor)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(new NoConnectivityInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        Request newRequest = request.newBuilder()
                                .addHeader("android-app-version", Session.getVelmeniaVersion())
                                .addHeader("Device-Id", DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();

        Gson gson = new GsonBuilder().serializeNulls().create();

        Retrofit testRetrofit = new Retrofit.Builder()
                .baseUrl(TEST_ENDPOINT + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return testRetrofit;
    }

    /**
     * Builds a new client on each call, with ApiWorkorderInterceptor added after the header
     * interceptor. That interceptor therefore receives requests already carrying the version and
     * device-id headers.
     */
    public static Retrofit getRetrofitWorkorderInterceptor (String endpoint) {

        HttpLoggingInterceptor httpLogginInterceptor = new HttpLoggingInterceptor();
        httpLogginInterceptor.setLevel(getLogLevel());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLogginInterceptor)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(new NoConnectivityInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        Request newRequest = request.newBuilder()
                                .addHeader("android-app-version", Session.getVelmeniaVersion())
                                .addHeader("Device-Id", DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .addInterceptor(new ApiWorkorderInterceptor())
                .build();

        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        Retrofit apiWoRetrofit = new Retrofit.Builder()
                .baseUrl(endpoint + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return apiWoRetrofit;
    }

    /**
     * Like getRetrofitWorkorderInterceptor but with WizardNewFormInterceptor. The base URL follows
     * isTest, so the endpoint argument is ignored while isTest is true.
     */
    public static Retrofit getRetrofitWizardNewFormInterceptor (String endpoint) {

        HttpLoggingInterceptor httpLogginInterceptor = new HttpLoggingInterceptor();
        httpLogginInterceptor.setLevel(getLogLevel());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLogginInterceptor)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(new NoConnectivityInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        Request newRequest = request.newBuilder()
                                .addHeader("android-app-version", Session.getVelmeniaVersion())
                                .addHeader("Device-Id", DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .addInterceptor(new WizardNewFormInterceptor())
                .build();

        Gson gson = new GsonBuilder()
                .serializeNulls()
                .create();

        Retrofit apiWizardNewFormRetrofit;

        if ( ! isTest ) {
            // Standard endpoint
            apiWizardNewFormRetrofit = new Retrofit.Builder()
                    .baseUrl(endpoint + "/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        } else {
            // Test endpoint
            apiWizardNewFormRetrofit = new Retrofit.Builder()
                    .baseUrl(TEST_ENDPOINT + "/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }



        return apiWizardNewFormRetrofit;
    }

    /**
     * Builds a new client on each call whose Gson sends every Workorder in a converted body,
     * nested ones included, through WorkorderDeserializer. Other types keep Gson's default
     * mapping.
     */
    private static Retrofit getRetrofitWorkorderDeserializer(String endpoint) {
        HttpLoggingInterceptor httpLogginInterceptor = new HttpLoggingInterceptor();
        httpLogginInterceptor.setLevel(getLogLevel());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLogginInterceptor)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(new NoConnectivityInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        Request newRequest = request.newBuilder()
                                .addHeader("android-app-version", Session.getVelmeniaVersion())
                                .addHeader("Device-Id", DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();

        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Workorder.class, new WorkorderDeserializer())
                .create();

        Retrofit workorderRetrofit = new Retrofit.Builder()
                .baseUrl(endpoint + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return workorderRetrofit;
    }

    /**
     * Same as the workorder variant but registers WareDeserializer for Ware. The header
     * interceptor is written as a lambda but adds the same two headers.
     */
    private static Retrofit getRetrofitWareDeserializer(String endpoint) {
        HttpLoggingInterceptor httpLogginInterceptor = new HttpLoggingInterceptor();
        httpLogginInterceptor.setLevel(getLogLevel());

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .writeTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(httpLogginInterceptor)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(new NoConnectivityInterceptor())
                .addInterceptor((Interceptor.Chain chain) -> {
                    Request request = chain.request();

                    Request newRequest = request.newBuilder()
                            .addHeader("android-app-version", Session.getVelmeniaVersion())
                            .addHeader("Device-Id", DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                            .build();
                    return chain.proceed(newRequest);
                })
                .build();

        Gson gson = new GsonBuilder()
                .serializeNulls()
                .registerTypeAdapter(Ware.class, new WareDeserializer())
                .create();

        Retrofit wareRetrofit = new Retrofit.Builder()
                .baseUrl(endpoint + "/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        return wareRetrofit;
    }

    /**
     * Lazily builds the cached 300-second client. As with getRetrofit, the endpoint only matters
     * on the call that builds it.
     */
    public static Retrofit getExtendedRetrofit(String endpoint) {
        if (retrofitExtendedTimeout == null) {

            HttpLoggingInterceptor httpLogginInterceptor = new HttpLoggingInterceptor();
            httpLogginInterceptor.setLevel(getLogLevel());

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .writeTimeout(EXTENDED_NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(EXTENDED_NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                    .connectTimeout(EXTENDED_NETWORK_SECONDS_TIMEOUT, TimeUnit.SECONDS)
                    .addNetworkInterceptor(httpLogginInterceptor)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .addInterceptor(new NoConnectivityInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();

                            Request newRequest = request.newBuilder()
                                    .addHeader("android-app-version", Session.getVelmeniaVersion())
                                    .addHeader("Device-Id", DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                                    .build();
                            return chain.proceed(newRequest);
                        }
                    })
                    .build();

            Gson gson = new GsonBuilder().serializeNulls().create();

            retrofitExtendedTimeout = new Retrofit.Builder()
                    .baseUrl(endpoint + "/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofitExtendedTimeout;
    }

    /**
     * Creates a new proxy on each call but from the cached retrofit. A changed session endpoint
     * therefore takes effect only after clearRetrofitInstance.
     */
    public static ApiFactory getApis() {
        retrofit = getRetrofit(Session.getApiEndpoint());
        apiFactory = retrofit.create(ApiFactory.class);
        return apiFactory;
    }

    /**
     * Returns a new proxy without touching apiFactory. In test mode it builds a throwaway test
     * client on each call; otherwise it reuses the cached default client.
     */
    public static ApiFactory getApisCheckingIsTest() {

        ApiFactory localApiFactory;

        if ( isTest ) {
            localApiFactory = getTestRetrofit().create(ApiFactory.class);
        } else {
            localApiFactory = getRetrofit(Session.getApiEndpoint()).create(ApiFactory.class);
        }

        return localApiFactory;
    }
    /**
     * Each call builds a new client and proxy and reads the session endpoint again.
     */
    public static ApiFactory getWorkordersInterceptorApi() {
        return getRetrofitWorkorderInterceptor(Session.getApiEndpoint()).create(ApiFactory.class);
    }

    public static ApiFactory getWizardNewFormInterceptorApi() {
        return getRetrofitWizardNewFormInterceptor(Session.getApiEndpoint()).create(ApiFactory.class);
    }

    /**
     * Reads the session endpoint on each call and stores the new proxy in apiFactory, replacing
     * whatever getApis last set there.
     */
    public static ApiFactory getWorkordersApi() {
        Retrofit workorderRetrofit = getRetrofitWorkorderDeserializer(Session.getApiEndpoint());
        apiFactory = workorderRetrofit.create(ApiFactory.class);
        return apiFactory;
    }
    public static ApiFactory getWaresApi() {
        Retrofit wareRetrofit = getRetrofitWareDeserializer(Session.getApiEndpoint());
        apiFactory = wareRetrofit.create(ApiFactory.class);
        return apiFactory;
    }

    /**
     * Goes through getRetrofit, so it shares the cached default client, with its headers and
     * timeouts, with getApis.
     */
    public static VisionApi getGoogleVisionApi() {
        retrofit = getRetrofit("https://vision.googleapis.com/v1");
        VisionApi visionApi = retrofit.create(VisionApi.class);
        return visionApi;
    }

    /**
     * Builds the extended proxy once and returns that same instance until clearRetrofitInstance
     * resets it.
     */
    public static ApiFactory getExtentedTimeoutApis() {
        if (extendedTimeoutApiFactory == null) {
            retrofitExtendedTimeout = getExtendedRetrofit(Session.getApiEndpoint());
            extendedTimeoutApiFactory = retrofitExtendedTimeout.create(ApiFactory.class);
        }
        return extendedTimeoutApiFactory;
    }

    /**
     * Takes the "msg" string from the error body as a key into the default language table. Returns
     * the translation when the key exists and the raw key otherwise. Example: {"msg":"E_X"} gives
     * the entry for E_X, or "E_X" when the table lacks it. Any failure, such as an invalid body, a
     * missing "msg" or a null errorResponse, returns the exception's message instead, which can be
     * null.
     */
    public static String getErrorMessage(ResponseBody errorResponse, int msg) {

        String errorString = "";

        try {
            // string() consumes the body, so the same ResponseBody cannot be read again after this
            // call.
            JSONObject object = new JSONObject(errorResponse.string());
            // getString throws when "msg" is absent, which sends control to the catch.
            String errorCode = object.getString("msg");

            // Recover Error Texts
            if ( Language.getInstance().getDefaultLanguage().has(errorCode)) {
                errorString = Language.getInstance().getDefaultLanguage().getString(errorCode);
            } else {
                errorString = errorCode;
            }

        }catch(Exception ex) {
            errorString = ex.getMessage();
        }
        return errorString;
    }

    /**
     * Expects the body Gson makes for an untyped JSON object, a LinkedTreeMap, reads "msg" with
     * String.valueOf and translates it when the language table has it. Example: {"msg":"SAVED"}
     * gives the entry for SAVED or "SAVED", and {"msg":null} gives "null". Without a "msg" key the
     * empty string is looked up. Any exception, such as a body that is not a map, is printed, and
     * the text found so far is returned.
     */
    public static String getSuccessMessage(retrofit2.Response successResponse, int msg) {

        String messageString = "";

        try {
            if ((((LinkedTreeMap < String, Object >) successResponse.body()).containsKey("msg"))) {
                messageString = String.valueOf(((LinkedTreeMap < String, Object >) successResponse.body()).get("msg"));
            }

            // Recover Message Texts
            if ( Language.getInstance().getDefaultLanguage().has(messageString)) {
                messageString = Language.getInstance().getDefaultLanguage().getString(messageString);
            }

        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return messageString;
    }

    /**
     * Drops every cached client and proxy. The next getApis, getExtendedRetrofit or
     * getExtentedTimeoutApis call then rebuilds them with the current session endpoint and timeout
     * values.
     */
    public static void clearRetrofitInstance() {
        retrofit = null;
        apiFactory = null;
        extendedTimeoutApiFactory = null;
        retrofitExtendedTimeout = null;
    }
}
