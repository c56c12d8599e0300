/*
 * Stateless int-array helpers in a class whose private constructor blocks instances. They collapse
 * runs of repeats, number the runs and format the array as text.
 */
package com.joanzapata.pdfview.d;

import java.util.ArrayList;
import java.util.List;

public class a {

    private a() {
    }

    // Drops consecutive duplicate values.
    public static int[] a(int[] arr) {
        List<Integer> l = new ArrayList<Integer>();
        // Only adjacent repeats collapse: [3,3,5,3] gives [3,5,3].
        int last = -1;
        for (int i : arr) {
            if (last != i)
                l.add(i);
            last = i;
        }
        int[] r = new int[l.size()];
        for (int i = 0; i < l.size(); i++)
            r[i] = l.get(i);
        return r;
    }

    // Replaces each value by a counter that grows whenever the value changes.
    public static int[] b(int[] arr) {
        int[] correctedArray = new int[arr.length];

        // An empty input returns an empty array.
        if (arr.length == 0)
            return correctedArray;

        correctedArray[0] = 0;
        int groupCount = 0;
        // Example: [4,4,9,9,4] gives [0,0,1,1,2]; a value that comes back after a change starts a
        // new group number.
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] != arr[i - 1])
                groupCount++;
            correctedArray[i] = groupCount;
        }
        return correctedArray;
    }

    // Formats the array as "[1,2,3]".
    public static String c(int[] arr) {
        // An empty array gives "[]".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < arr.length; i++) {
            sb.append(arr[i]);
            if (i != arr.length - 1)
                sb.append(",");
        }
        sb.append("]");
        return sb.toString();
    }

}
