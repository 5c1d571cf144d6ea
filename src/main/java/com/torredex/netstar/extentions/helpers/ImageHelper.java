package com.torredex.netstar.extentions.helpers;

/**
 * Held by AccountActivity and MainActivity; no member is used yet.
 */
public class ImageHelper {
}
