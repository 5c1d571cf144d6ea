package com.torredex.netstar.extentions.helpers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.torredex.netstar.ui.main.MainActivity;

/**
 * Server addresses and app state checks. The three base URLs come from the JVM system properties
 * netstar.services.url, netstar.hits.url and netstar.content.url (e.g.
 * -Dnetstar.services.url=http://127.0.0.1:8080/), and always end with "/".
 */
public class Helper {

    public static String getServicesUrl() {
        return getUrl("netstar.services.url", "https://services.monitor-host.example/");
    }

    public static String getHitsUrl() {
        return getUrl("netstar.hits.url", "https://hits.monitor-host.example/");
    }

    /**
     * Base URL that the stored avatar paths are appended to; the services URL unless set.
     */
    public static String getContentWebsiteUrl() {
        return getUrl("netstar.content.url", getServicesUrl());
    }

    private static String getUrl(String property, String defaultUrl) {
        String url = System.getProperty(property, defaultUrl);
        return url.endsWith("/") ? url : url + "/";
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainActivityRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ComponentName top = task.getTaskInfo().topActivity;
            if (top != null && MainActivity.class.getName().equals(top.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
