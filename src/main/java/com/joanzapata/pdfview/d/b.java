/*
 * Interface fields are implicitly public static final, so these act as constants reached by name.
 */
package com.joanzapata.pdfview.d;

/**
 * Shared constants.
 */
public interface b {

    float e = 256;

    int f = 20;

    int g = 10;

    int c = 3;

    float b = 200;

    float d = 0.2f;


    interface b_2 {
        float a = 10;

        int d = 50;

        int c = 250;

        float b = 1;

    }

    interface a {
        /**
         * Math.pow returns a double, so the cast gives 100.
         */
        int a = (int) Math.pow(10, 2);

        int b = 4;
    }

    boolean a = false;
}
