package com.belteza.pdfviewer.ui.views.pagecurl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page on the curl view: the front bitmap of its cache, drawn as a textured quad over a page
 * rectangle of the renderer.
 */
public class CurlPage implements CurlDrawable {
    private final PageBitmapCache cache = new PageBitmapCache();
    private final RectF rect = new RectF();
    private final FloatBuffer vertices = floats(8);
    private final FloatBuffer texCoords = floats(8);
    private final int[] textureId = new int[1];
    private boolean textureChanged;

    private static FloatBuffer floats(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public PageBitmapCache getCache() {
        return cache;
    }

    public void setPage(Bitmap bitmap, RectF pageRect) {
        cache.setBitmap(bitmap, 3);
        rect.set(pageRect);
        textureChanged = true;
    }

    @Override
    public void draw(GL10 gl) {
        if (!cache.isReady()) {
            return;
        }
        if (textureChanged) {
            RectF texRect = new RectF();
            Bitmap texture = cache.getBitmap(texRect, 2);
            if (textureId[0] == 0) {
                gl.glGenTextures(1, textureId, 0);
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
            texture.recycle();
            // Page rects have top > bottom (GL y points up), bitmap rows go down.
            texCoords.position(0);
            texCoords.put(new float[]{0, 0, 0, texRect.bottom, texRect.right, 0, texRect.right, texRect.bottom}).position(0);
            textureChanged = false;
        }
        vertices.position(0);
        vertices.put(new float[]{rect.left, rect.top, rect.left, rect.bottom, rect.right, rect.top, rect.right, rect.bottom}).position(0);
        int color = cache.getColor(2);
        gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }
}
