/*
 * Declares a public class with no fields or methods of its own.
 */
package com.ellaza.android.overlay;

public class MPolyline{

}
