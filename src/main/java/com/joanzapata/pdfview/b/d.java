/*
 * Declares one callback, a, taking int page and int duration.
 */
package com.joanzapata.pdfview.b;

public interface d {

    void a(int page, int duration);

}
