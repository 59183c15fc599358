/*
 * Lists two genders and maps them to one-letter codes: "m" for MALE and "f" otherwise.
 */
package com.ellaza.android.share.sina;

public enum Gender {
    MALE,FEMALE;

    public static String valueOf(Gender gender) {
        return (gender.ordinal()==0)?"m":"f";
    }
}
