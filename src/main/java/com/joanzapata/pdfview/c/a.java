/*
 * Holds eight values fixed at construction and exposed through single-letter getters. The getter
 * letters do not match the field letters: c() returns field a and b() returns field b. Rotation is
 * the only value that can change afterwards, through a(int).
 */
package com.joanzapata.pdfview.c;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class a {
    // bitmap
    private Bitmap c;

    // scale
    private float d;

    // offset
    private float e;

    // bounds
    private RectF f;

    // page
    private int a;

    // page index
    private int b;

    // rotation
    private int h;

    // visible
    private boolean g;

    /**
     * Stores the page, index, bitmap, scale, offset, bounds, visibility and rotation.
     */
    public a(int page, int index, Bitmap bitmap, float scale,
             float offset, RectF bounds, boolean visible, int rotation) {
        this.a = page;
        this.b = index;
        this.c = bitmap;
        this.d = scale;
        this.e = offset;
        this.f = bounds;
        this.g = visible;
        this.h = rotation;
    }

    // rotation
    public int a() {
        return h;
    }

    // page index
    public int b() {
        return b;
    }

    // page
    public int c() {
        return a;
    }

    // bitmap
    public Bitmap d() {
        return c;
    }

    // bounds
    public RectF e() {
        return f;
    }

    // scale
    public float f() {
        return d;
    }

    // offset
    public float g() {
        return e;
    }

    // visible
    public boolean h() {
        return g;
    }

    // sets the rotation
    public void a(int rotation) {
        this.h = rotation;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares index, page, scale, offset and the four bounds edges, with floats compared by
        // ==. Bitmap, visibility and rotation are ignored, so two parts that differ only in
        // rotation are equal.
        if ((obj instanceof a)) {
            a otherPagePart = (a) obj;
            return otherPagePart.b() == b
                    && otherPagePart.c() == a
                    && otherPagePart.f() == d
                    && otherPagePart.g() == e
                    && otherPagePart.e().left == f.left
                    && otherPagePart.e().right == f.right
                    && otherPagePart.e().top == f.top
                    && otherPagePart.e().bottom == f.bottom;

        }
        return false;
    }
}
