/*
 * Checks that Layer1DecryptWithChar undoes Layer1EncryptWithChar on empty, symbol, control and
 * non-ASCII text, including a surrogate pair, and that the encrypted form has no backslash or line
 * break.
 */
package com.torredex.netstar.extentions.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Layer 1 round trip, which the later sync and the server's decryption rest on. */
public class EncryptionUtilsTest {

    @Test
    public void roundTripsEveryCharacterWithoutBackslashOrLineBreak() {
        // A null context is passed, so both layer 1 calls must work without one.
        EncryptionUtils encryptionUtils = new EncryptionUtils(null);
        assertEquals("", encryptionUtils.Layer1EncryptWithChar(""));
        String text = "{\"capturedOn\":\"2026/12/17 10:00:00\"}\\ ~`!@#$%^&*()_+-=[]{}|;':,./<>?\n\r\t é€😀";
        String encrypted = encryptionUtils.Layer1EncryptWithChar(text);
        assertFalse(encrypted.contains("\\") || encrypted.contains("\n") || encrypted.contains("\r"));
        assertEquals(text, encryptionUtils.Layer1DecryptWithChar(encrypted));
    }
}
