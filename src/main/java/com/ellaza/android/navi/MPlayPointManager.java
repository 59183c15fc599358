/*
 * Declares an empty class with no fields or methods.
 */
package com.ellaza.android.navi;

public class MPlayPointManager {
}
