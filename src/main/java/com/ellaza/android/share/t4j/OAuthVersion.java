package com.ellaza.android.share.t4j;

/**
 * OAuth versions.
 */
public enum OAuthVersion {
	/**
	 * Declaration order fixes ordinal(): V1 is 0 and V2 is 1.
	 */
	V1,
	V2;
}
