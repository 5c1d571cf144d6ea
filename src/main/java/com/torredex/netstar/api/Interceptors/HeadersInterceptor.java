package com.torredex.netstar.api.Interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor
{
    private String customHeader;
    private String userKey;
    private String userKeyR;

    /**
     * Values are fixed per instance, so changed keys need a new interceptor.
     */
    public HeadersInterceptor(String customHeader, String userKey, String userKeyR)
    {
        this.customHeader = customHeader;
        this.userKey = userKey;
        this.userKeyR = userKeyR;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request original = chain.request();

        Request.Builder requestBuilder;
        // Custom is always set. The two key headers are added only when both keys are non-null,
        // and header() replaces any existing value of the same name.
        if (userKey == null || userKeyR == null) {
            requestBuilder = original.newBuilder()
                    .header("Custom", customHeader);
        } else {
            requestBuilder = original.newBuilder()
                    .header("Custom", customHeader)
                    .header("at_cp", userKey)
                    .header("at_cp_r", userKeyR);
        }
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }
}
