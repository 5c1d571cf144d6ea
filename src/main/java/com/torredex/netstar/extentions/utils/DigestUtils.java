/*
 * Computes the MD5 digest of a byte array with the JDK's MessageDigest, rethrowing the checked
 * missing-algorithm exception as an unchecked IllegalStateException.
 */
package com.torredex.netstar.extentions.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /** The 16-byte MD5 digest of data. */
    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
