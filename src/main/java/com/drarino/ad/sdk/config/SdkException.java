/*
 * Checked exception that carries only a message string.
 */
package com.drarino.ad.sdk.config;

public class SdkException extends Exception {
    public SdkException(String msg) {
        super(msg);
    }
}
