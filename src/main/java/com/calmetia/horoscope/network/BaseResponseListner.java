/*
 * Receives a request's body on success, or an error message and codes.
 */
package com.calmetia.horoscope.network;

import org.json.JSONException;

public interface BaseResponseListner {
    void onSuccess(int code ,String response) throws JSONException;
    void onError(String error,int responseCode,int reqCode);
}
