package com.torredex.netstar.extentions.utils;

public class ImageU {

    /** Where a firmware package is unzipped for the update (beside the copies in /storage/emulated/0/netstar); ends in "/". */
    public static String UPDATEPATH = "/storage/emulated/0/netstar/update/";
}
