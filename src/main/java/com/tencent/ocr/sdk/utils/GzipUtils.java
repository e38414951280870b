/*
 * Gzips a string in memory and returns the compressed bytes.
 */
package com.tencent.ocr.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /** The UTF-8 text, gzipped. */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream at the end of the try block writes the gzip trailer; reading the
        // bytes before the close would give an incomplete archive.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
