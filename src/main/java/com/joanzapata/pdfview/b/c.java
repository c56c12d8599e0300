/*
 * Declares one callback, a, taking an int parameter named page.
 */
package com.joanzapata.pdfview.b;

public interface c {

    void a(int page);

}
