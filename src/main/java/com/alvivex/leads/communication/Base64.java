package com.alvivex.leads.communication;

/**
 * Standard Base64 text of the request bytes, in one line, as the service's "Request" field takes
 * it.
 */
public class Base64 {
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
