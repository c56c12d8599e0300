package com.joanzapata.pdfview.b;

import android.graphics.Canvas;

/**
 * Stand-in for android-pdfview's OnDrawListener (obfuscated as b.a, next to the bundled b.b, b.c, b.d): called to
 * draw over a page.
 */
public interface a {

    void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);

}
