/*
 * Checked failure from the blocking request, holding the HTTP status or -560 and any IOException
 * cause.
 */
package com.calmetia.horoscope.network;

public class RequestFailedException extends Exception {
    public int resCode;
    public Exception e;
    RequestFailedException(Exception e, int resCode) {
        this.resCode = resCode;
        this.e = e;
    }
}
