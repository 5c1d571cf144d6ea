/*
 * Reports whether a network is up and whether given servers can be reached, first from the
 * device's connectivity state and then by live connection attempts. The two Netstar checks chain
 * these with && so each slower probe runs only when the earlier checks pass; the probe methods
 * block on network I/O and turn every IOException into false.
 */
package com.torredex.netstar.extentions.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class NetworkHelper {

    public boolean HasConnectivityAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no default network; a network that is still
        // connecting already counts as available.
        return ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting()));
    }

    public boolean NetstarHitsServerIsAvailable(Context context) {
        return (HasConnectivityAvailable(context) &&
                IsServerAvailable(Helper.getHitsUrl()));
    }

    public boolean NetstarServicesServerIsAvailable(Context context) {
        // The cheap local check runs first, then a raw TCP connect, then the HTTP connect, so an
        // offline device makes no network attempt at all.
        return (HasConnectivityAvailable(context) &&
                HasInternetAvailable(Helper.getServicesUrl()) &&
                IsServerAvailable(Helper.getServicesUrl()));
    }

    public boolean HasInternetAvailable(String serverUrl) {
        /**
         # Internet Connectivity Check
         */

        try {
            URL url = new URL(serverUrl);
            // An unresolvable host throws UnknownHostException and a bad URL throws
            // MalformedURLException; both are IOExceptions, so both end as false.
            InetAddress address = InetAddress.getByName(url.getHost());

            // waits up to 3 secs for the host to accept a connection on the server's own port
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, url.getPort() != -1 ? url.getPort() : url.getDefaultPort()), 3000);
                return true;
            }
        } catch (IOException e) {}
        return false;
    }

    public boolean IsServerAvailable(String serverUrl) {
        /**
         # Server Availability Check
         */

        try {
            HttpURLConnection urlCon = (HttpURLConnection) (new URL(serverUrl).openConnection());
            // connect only opens the connection and reads no response code, so a server that
            // answers with an error status still counts as available.
            urlCon.connect();
            urlCon.disconnect();
            return true;
        } catch (IOException e) {}
        return false;
    }
}
