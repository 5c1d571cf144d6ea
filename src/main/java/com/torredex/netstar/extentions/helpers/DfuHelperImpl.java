package com.torredex.netstar.extentions.helpers;

import android.content.Context;

import com.torredex.netstar.R;

/**
 * Turns an error of the firmware (DFU) transfer into the text the OTA screen shows.
 */
public class DfuHelperImpl {

    public static String parseError(Context context, int errorType, int errorCode) {
        return context.getString(R.string.dfu_error, errorType, errorCode);
    }
}
