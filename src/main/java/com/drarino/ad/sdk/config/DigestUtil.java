/*
 * Hashes strings to lowercase hex. md5 encodes the text as UTF-8 and hands the bytes to digest,
 * which runs the named MessageDigest algorithm; any failure returns null.
 */
package com.drarino.ad.sdk.config;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

class DigestUtil {

    private static String hashString(String str, String type) {
        // Null or empty input returns null.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            byte[] bs = str.getBytes("UTF-8");
            return digest(bs, type);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    static String md5(String str) {
        return hashString(str, "MD5");
    }

    static String digest(byte[] bs, String type) {
        try {
            MessageDigest instance = MessageDigest.getInstance(type);
            instance.reset();
            instance.update(bs);
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first: byte -1 masks to 0xff and
                // gives "ff", and 0x0a gives "0a", keeping the leading zero.
                int i = b & 0xff;
                sb.append(Integer.toHexString(i >> 4));
                sb.append(Integer.toHexString(i & 15));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
