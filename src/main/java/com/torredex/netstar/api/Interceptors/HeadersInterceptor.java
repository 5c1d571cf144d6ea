package com.torredex.netstar.api.Interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor
{
    private String setCustomHeader;
    private String setUserKey;
    private String setUserKeyR;

    /**
     * Values are fixed per instance, so changed keys need a new interceptor.
     */
    public HeadersInterceptor(String customHeader, String userKey, String userKeyR)
    {
        setCustomHeader = customHeader;
        setUserKey = userKey;
        setUserKeyR = userKeyR;
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request original = chain.request();

        Request.Builder requestBuilder;
        // Custom is always set. The two key headers are added only when both keys are non-null,
        // and header() replaces any existing value of the same name.
        if (setUserKey == null || setUserKeyR == null) {
            requestBuilder = original.newBuilder()
                    .header("Custom", setCustomHeader);
        } else {
            requestBuilder = original.newBuilder()
                    .header("Custom", setCustomHeader)
                    .header("at_cp", setUserKey)
                    .header("at_cp_r", setUserKeyR);
        }
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }
}
