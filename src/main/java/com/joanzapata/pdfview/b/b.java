/*
 * Declares one callback, c_, that takes no arguments.
 */
package com.joanzapata.pdfview.b;

public interface b {

    void c_();

}
