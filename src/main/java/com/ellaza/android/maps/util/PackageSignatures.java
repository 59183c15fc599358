/*
 * Fingerprints an installed package. System apps yield the marker SYSTEM, and others yield the
 * lowercase hex MD5 of their first signature. Null comes back when the package is not found, has
 * no signatures or MD5 is unavailable.
 */
package com.ellaza.android.maps.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PackageSignatures {

	public static String getSignatureMd5(PackageManager pm, String pkgName) {
		String md5 = null;
		try {
			ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);

			if (null != ai) {
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					md5 = "SYSTEM";

				} else {

					PackageInfo pi = pm.getPackageInfo(pkgName,
							PackageManager.GET_SIGNATURES);

					if (null != pi && null != pi.signatures
							&& pi.signatures.length != 0
							&& null != pi.signatures[0]) {
						byte[] signatureBytes = pi.signatures[0].toByteArray();
						MessageDigest messageDigest = MessageDigest
								.getInstance("MD5");
						if (null != messageDigest) {
							byte[] digestBytes = messageDigest
									.digest(signatureBytes);
							if (null != digestBytes) {
								// Capacity allows two hex characters per digest byte, so the
								// 16-byte MD5 digest yields 32 characters.
								StringBuffer hexString = new StringBuffer(
										digestBytes.length << 1);
								for (byte b : digestBytes) {
									// %02x prints a negative byte as its unsigned value, so -1
									// becomes ff and 10 becomes 0a.
									hexString.append(String.format("%02x", b));
								}

								md5 = hexString.toString();
							}
						}
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}

		return md5;
	}
}
