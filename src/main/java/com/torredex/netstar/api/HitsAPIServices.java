package com.torredex.netstar.api;

import android.content.Context;

import com.torredex.netstar.extentions.helpers.Helper;

/**
 * Builds Retrofit clients for the Netstar hits server (Helper.getHitsUrl()), the same way
 * ClientAPIServices does for the services server.
 */
public class HitsAPIServices {

    public static <S> S createService(Class<S> serviceClass, String customHeader, String userKey, String userKeyR, Context context) {
        return ClientAPIServices.build(serviceClass, Helper.getHitsUrl(), "hits", customHeader, userKey, userKeyR, context);
    }
}
