/*
 * Declares a public model class that has no fields or methods.
 */
package com.calmetia.horoscope.modal;

public class HoroscopeData {
}
