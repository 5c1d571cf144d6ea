package com.torredex.netstar.extentions.security;

import android.content.Context;

/**
 * Layer 1: a character-keyed cipher shared with the Netstar server.
 * Alphabet: printable ASCII (32..126) without '\' and '~', 93 characters. The i-th character of the
 * text, when in the alphabet, moves forward by the alphabet position of KEY[i % KEY.length()];
 * any other character becomes '~' and its four lower-case hex digits (UTF-16). The output never
 * holds a backslash or a line break.
 */
public class EncryptionUtils {

    private static final String KEY = "N3tst4r#L1";
    private static final String ALPHABET;

    static {
        StringBuilder alphabet = new StringBuilder();
        for (char c = 32; c <= 126; c++) {
            if (c != '\\' && c != '~') {
                alphabet.append(c);
            }
        }
        ALPHABET = alphabet.toString();
    }

    public EncryptionUtils(Context context) {
    }

    private static int shift(int index) {
        return ALPHABET.indexOf(KEY.charAt(index % KEY.length()));
    }

    public String Layer1EncryptWithChar(String text) {
        if (text == null) {
            return "";
        }
        int size = ALPHABET.length();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int position = ALPHABET.indexOf(c);
            if (position < 0) {
                out.append('~').append(String.format("%04x", (int) c));
            } else {
                out.append(ALPHABET.charAt((position + shift(i)) % size));
            }
        }
        return out.toString();
    }

    public String Layer1DecryptWithChar(String text) {
        if (text == null) {
            return "";
        }
        int size = ALPHABET.length();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = out.length();
            if (c == '~') {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(ALPHABET.charAt((ALPHABET.indexOf(c) - shift(index) + size) % size));
            }
        }
        return out.toString();
    }
}
