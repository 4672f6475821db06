/*
 * Holds the base feed URL string as a shared public constant.
 */
package com.calmetia.horoscope.network;

public class APIUtils {

    public static final String URL ="http://www.astrology.com/us/offsite/rss/";
}
