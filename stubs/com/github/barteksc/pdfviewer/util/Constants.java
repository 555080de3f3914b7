/*
 * Stand-in for AndroidPdfViewer's util.Constants (com.github.barteksc, not served here): the
 * shared pinch-zoom limit that the page fragments copy into.
 */
package com.github.barteksc.pdfviewer.util;

public class Constants {
    public static class Pinch {
        public static float MINIMUM_ZOOM = 1;
    }
}
