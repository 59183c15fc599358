/*
 * Sorts lists of DataPackage in place in ascending order, either by auto-download serial or by the
 * integer parsed from each package code, using two private comparators passed to Collections.sort.
 */
package com.ellaza.android.mapbarmap1.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorHelper
{
    public static void sortDataPackagesByAutoSerial(List<DataPackage> items)
    {
        // Null, empty and one-element lists return at once, so no comparator runs and, for the
        // code sort, no code is parsed.
        if (items == null || items.size() == 0 || items.size() == 1)
        {
            return;
        }
        Collections.sort(items, new ComparatorValuesByAutoserial());
    }

    public static void sortDataPackagesByCode(List<DataPackage> items)
    {
        if (items == null || items.size() == 0 || items.size() == 1)
        {
            return;
        }
        Collections.sort(items, new ComparatorValuesByCode());
    }

    private final static class ComparatorValuesByAutoserial implements Comparator<DataPackage>
    {
        public int compare(DataPackage object1, DataPackage object2)
        {
            int temp1 = object1.getAutoSerial();
            int temp2 = object2.getAutoSerial();
            // Explicit comparison is used instead of subtraction, so the sign is right even for
            // extreme values; for example, serials 3 and 7 give -1.
            return temp1 == temp2 ? 0 : temp1 > temp2 ? 1 : -1;
        }
    }

    private final static class ComparatorValuesByCode implements Comparator<DataPackage>
    {
        public int compare(DataPackage object1, DataPackage object2)
        {
            // getCodeSerial parses the code as an integer on first use, so a null or non-numeric
            // code makes this comparison throw NumberFormatException.
            int temp1 = object1.getCodeSerial();
            int temp2 = object2.getCodeSerial();
            return temp1 == temp2 ? 0 : temp1 > temp2 ? 1 : -1;
        }
    }
}
