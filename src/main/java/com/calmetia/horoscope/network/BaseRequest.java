/*
 * Describes one asynchronous call: its request code, target URL and result listener.
 */
package com.calmetia.horoscope.network;

public interface BaseRequest {
    int getCode();
    BaseResponseListner getResponceListner();
    String getURL();
}
