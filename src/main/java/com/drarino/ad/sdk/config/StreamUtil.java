/*
 * Closes a stream on cleanup paths: null is skipped, and an IOException from close is swallowed.
 */
package com.drarino.ad.sdk.config;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtil {

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
