/*
 * Declares an empty interface with no methods or constants.
 */
package com.ellaza.android.mapbarmap1;

public interface AD {
}
