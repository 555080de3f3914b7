package com.belteza.pdfviewer.ui.views.pagecurl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something the page curl renderer draws each frame, in its page coordinates.
 */
public interface CurlDrawable {
    void draw(GL10 gl);
}
