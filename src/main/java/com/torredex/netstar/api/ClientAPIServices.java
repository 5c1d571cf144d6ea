package com.torredex.netstar.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torredex.netstar.api.Interceptors.ConnectivityInterceptor;
import com.torredex.netstar.api.Interceptors.HeadersInterceptor;
import com.torredex.netstar.extentions.helpers.Helper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit clients for the Netstar services server (Helper.getServicesUrl()). customHeader
 * goes out as the "Custom" header, the user keys as "at_cp" and "at_cp_r".
 */
public class ClientAPIServices {

    public static <S> S createService(Class<S> serviceClass, String customHeader, Context context) {
        return createService(serviceClass, customHeader, null, null, context);
    }

    public static <S> S createService(Class<S> serviceClass, String customHeader, String userKey, String userKeyR, Context context) {
        return build(serviceClass, Helper.getServicesUrl(), "services", customHeader, userKey, userKeyR, context);
    }

    /**
     * servicesType is "services" or "hits": ConnectivityInterceptor checks that server's
     * availability first.
     */
    static <S> S build(Class<S> serviceClass, String baseUrl, String servicesType, String customHeader, String userKey, String userKeyR, Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor(context, servicesType))
                .addInterceptor(new HeadersInterceptor(customHeader, userKey, userKeyR))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                // Callbacks run on the main thread, as Retrofit's Android platform delivers them.
                .callbackExecutor(new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build();

        return retrofit.create(serviceClass);
    }
}
