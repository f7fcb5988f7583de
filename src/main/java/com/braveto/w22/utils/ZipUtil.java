/*
 * Converts strings to and from GZIP-compressed form held inside a String. ISO-8859-1 maps each
 * compressed byte to exactly one char and back, so the bytes survive the round trip.
 */
package com.braveto.w22.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

//This is for compression and Decompression
public class ZipUtil {

    // Compress functionality
    public static String compress(String str) throws IOException {
        // Null or empty input comes back unchanged, so empty text never gets a GZIP header.
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream obj = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(obj);
        // The text is encoded with the platform default charset. Closing the stream writes the
        // GZIP trailer, and that must happen before the buffer is read.
        gzip.write(str.getBytes());
        gzip.close();
        return obj.toString("ISO-8859-1");
    }

    // Decompress functionality
    public static String uncompress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream outStr = new ByteArrayOutputStream();
        // Input must be a string produced by compress; the GZIPInputStream constructor rejects
        // data without a GZIP header by throwing an IOException.
        ByteArrayInputStream obj = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        GZIPInputStream gunzip = new GZIPInputStream(obj);
        try {
            byte[] buffer = new byte[256];
            int indexLen;
            while ((indexLen = gunzip.read(buffer)) >= 0) {
                outStr.write(buffer, 0, indexLen);
            }
        } finally {
            gunzip.close();
        }
        // Decodes with the platform default charset, the same charset compress used to encode on
        // that device.
        return outStr.toString();
    }
}
