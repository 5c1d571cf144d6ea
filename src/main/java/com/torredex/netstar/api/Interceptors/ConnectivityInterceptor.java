/*
 * OkHttp interceptor that checks server reachability before a request goes out. The servicesType
 * string fixed at construction picks the check: "services" and "hits" each call their own
 * NetworkHelper method, and any other value passes the request through unchecked. When the check
 * fails, the request never reaches the network. Instead a toast is posted and a locally built 500
 * response is returned, which callers see as an unsuccessful response rather than an IOException.
 */
package com.torredex.netstar.api.Interceptors;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.torredex.netstar.extentions.helpers.NetworkHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ConnectivityInterceptor implements Interceptor
{
    private NetworkHelper networkHelper;
    private Context mContext;
    private String servicesType;

    public ConnectivityInterceptor(Context context, String servicesType)
    {
        mContext = context;
        this.servicesType = servicesType;
        networkHelper = new NetworkHelper();
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        // Calling equals on the constant means a null servicesType falls to the final branch
        // instead of throwing.
        if ("services".equals(servicesType)) {
            if (networkHelper.NetstarServicesServerIsAvailable(mContext)) {
                return chain.proceed(chain.request());
            } else {
                ShowToast("Device has no data or internet connection available to the app services");
                // Built reply: code 500, an empty body with a null media type, and the toast text
                // as the status message. The original request is attached because Response.Builder
                // refuses to build without a request and protocol.
                return new Response.Builder()
                        .code(500)
                        .body(ResponseBody.create(null, ""))
                        .protocol(Protocol.HTTP_2)
                        .message("Device has no data or internet connection available to the app services")
                        .request(chain.request())
                        .build();
            }
        } else if ("hits".equals(servicesType)) {
            if (networkHelper.NetstarHitsServerIsAvailable(mContext)) {
                return chain.proceed(chain.request());
            } else {
                ShowToast("Device has no data or internet connection available to the hits services");
                return new Response.Builder()
                        .code(500)
                        .body(ResponseBody.create(null, ""))
                        .protocol(Protocol.HTTP_2)
                        .message("Device has no data or internet connection available to the hits services")
                        .request(chain.request())
                        .build();
            }
        } else {
            return chain.proceed(chain.request());
        }
    }

    private void ShowToast(final String message){
        // intercept runs on an OkHttp thread, but a Toast needs a thread with a Looper, so the
        // message is posted to the main looper of the stored Context.
        Handler handler = new Handler(this.mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ConnectivityInterceptor.this.mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
