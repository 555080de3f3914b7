/*
 * Checks rules of the PDF viewer module under Robolectric with native graphics. It covers viewer
 * options surviving a Parcel round trip, default text colour in the contents list, padding and
 * slot handling in the page-curl bitmap cache, and page rectangles from the curl renderer. The
 * renderer tests share sized(), which gives the renderer a 1080x1920 surface through a do-nothing
 * GL10 before they read any rectangle.
 */
package com.belteza.pdfviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belteza.pdfviewer.options.PDFViewerOptions;
import com.belteza.pdfviewer.ui.activities.PDFContentsActivity;
import com.belteza.pdfviewer.ui.views.pagecurl.CurlView;
import com.belteza.pdfviewer.ui.views.pagecurl.PageBitmapCache;
import com.belteza.pdfviewer.ui.views.pagecurl.PageCurlRenderer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerRulesTest {
    /**
     * Gives each test a fresh directory, removed afterwards, for the PDF and its sidecar JSON.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void optionsReadBackFromParcel() {
        // Every setter returns the options object, so one chain fills each field that is later
        // read back. Reading mode is left unset on purpose.
        PDFViewerOptions options = PDFViewerOptions.from(null).setTitle("T").setFileName("/a.pdf").setPage(5)
                .setTotalPages(9).setPosition(PDFViewerOptions.Position.POSITION_TOP_END).setSpacing(3)
                .enablePageFlip().setOpenViewer(false);
        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        // Writing leaves the parcel's cursor at the end, so it must be rewound before CREATOR
        // reads from it.
        parcel.setDataPosition(0);
        PDFViewerOptions read = PDFViewerOptions.CREATOR.createFromParcel(parcel);
        assertEquals("T", read.getTitle());
        assertEquals("/a.pdf", read.getFileName());
        assertEquals(5, read.getPage());
        assertEquals(9, read.getTotalPages());
        assertEquals(PDFViewerOptions.Position.POSITION_TOP_END, read.getPosition());
        assertEquals(3, read.getSpacing());
        assertTrue(read.isPageFlip() && read.isPositionSet());
        assertFalse(read.shouldOpenViewer());
        // the unset reading mode travels as "" and reads back as null
        assertNull(read.getReadingMode());
        // The reading mode is looked up by its string value, so the test pins which value maps to
        // page-turn mode.
        assertEquals(PDFViewerOptions.ReadingMode.READING_MODE_PAGE_TURN, PDFViewerOptions.ReadingMode.fromValue("14"));
    }

    @Test
    public void rowsWithoutColorsHaveBlackText() throws Exception {
        File pdf = folder.newFile("book.pdf");
        // The contents JSON sits next to book.pdf with the same base name. Its one section has a
        // heading, a title and page 4, but no colour keys, which is the case under test.
        Files.write(new File(folder.getRoot(), "book.json").toPath(), ("{\"contents\":{\"heading\":\"H\","
                + "\"sections\":[{\"title\":\"S\",\"page_number\":4,\"items\":[]}]}}").getBytes("UTF-8"));
        Activity caller = Robolectric.setupActivity(Activity.class);
        PDFContentsActivity contents = Robolectric.buildActivity(PDFContentsActivity.class,
                PdfViewerExample.contentsIntent(caller, pdf.getPath())).setup().get();
        RecyclerView list = (RecyclerView) contents.findViewById(R.id.contents_sections_items);
        // The first adapter row is the single section, so its page-number view should show 4 in
        // the default black.
        TextView page = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.page_number);
        assertEquals("4", page.getText().toString());
        assertEquals(Color.BLACK, page.getCurrentTextColor());
    }

    @Test
    public void bitmapCacheSlotsAndPadding() {
        PageBitmapCache cache = new PageBitmapCache();
        assertFalse(cache.isReady());
        // The cache is not ready until both slots 1 and 2 have a colour and a bitmap. Slot 1 gets
        // only a colour, with a null bitmap.
        cache.setColor(Color.RED, 1);
        cache.setColor(Color.BLUE, 2);
        cache.setBitmap(null, 1);
        cache.setBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 2);
        assertTrue(cache.isReady() && cache.hasDifferentBitmaps());
        RectF rect = new RectF();
        // With no bitmap in slot 1, the slot's red colour is filled in instead.
        Bitmap back = cache.getBitmap(rect, 1);
        assertEquals(Color.RED, back.getPixel(0, 0));
        // The test expects slot 3 to give back the slot-2 bitmap, padded up to powers of two: 300
        // becomes 512 and 200 becomes 256. The rect is set to the used fraction, 300/512 ≈ 0.586
        // wide and 200/256 = 0.78125 high.
        Bitmap front = cache.getBitmap(rect, 3);
        assertEquals(512, front.getWidth());
        assertEquals(256, front.getHeight());
        assertEquals(300f / 512, rect.right, 1e-6);
        assertEquals(200f / 256, rect.bottom, 1e-6);
        // Clearing slot 3's bitmap leaves no differing bitmaps, while slot 3 still reports the
        // slot-2 colour, blue.
        cache.setBitmap(null, 3);
        assertFalse(cache.hasDifferentBitmaps());
        assertEquals(Color.BLUE, cache.getColor(3));
    }

    /**
     * Sizes a view's renderer without a real GL context. The proxy returns null from every GL10
     * call. The surface is set before the margins, so the margins apply to a 1080x1920 view.
     */
    private static PageCurlRenderer sized(CurlView view, float margin) {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (p, m, a) -> null);
        PageCurlRenderer renderer = view.getRenderer();
        renderer.onSurfaceChanged(gl, 1080, 1920);
        renderer.setMargins(margin, margin, margin, margin);
        return renderer;
    }

    @Test
    public void pageRectsAndPointMapping() {
        PageCurlRenderer renderer = sized(new CurlView(RuntimeEnvironment.getApplication(), null), 0.1f);
        PointF point = new PointF(540, 960);
        // The screen centre (540, 960) maps to the origin of the renderer's coordinates.
        renderer.mapPoint(point);
        assertEquals(0f, point.x, 1e-6);
        assertEquals(0f, point.y, 1e-6);
        // The 1080/1920 aspect makes the view run from -0.5625 to 0.5625 across and, judging by
        // top 0.8, from -1 to 1 up. A 0.1 margin trims 0.1125 from each side and 0.2 from the top,
        // which leaves a page 0.9 wide.
        RectF page = renderer.getPageRect(2);
        float width = 1.125f * 0.8f;
        assertEquals(-0.5625f + 0.1125f, page.left, 1e-6);
        assertEquals(0.8f, page.top, 1e-6);
        // the neighbour page waits one page width to the left
        assertEquals(page.left - width, renderer.getPageRect(1).left, 1e-6);
        // In curl mode 2 the test expects pages 1 and 2 side by side, touching edges, and no rect
        // for page 3.
        renderer.setCurlMode(2);
        assertEquals(renderer.getPageRect(1).right, renderer.getPageRect(2).left, 1e-6);
        assertNull(renderer.getPageRect(3));
    }

    @Test
    public void rightToLeftNeighbourPageOnTheRight() {
        // An Arabic locale makes the layout right-to-left. With no margins, page 1 is expected to
        // end at the view's right edge, 0.5625, where page 2 begins.
        RuntimeEnvironment.setQualifiers("ar");
        PageCurlRenderer renderer = sized(new CurlView(RuntimeEnvironment.getApplication(), null), 0);
        assertEquals(renderer.getPageRect(1).right, renderer.getPageRect(2).left, 1e-6);
        assertEquals(0.5625f, renderer.getPageRect(1).right, 1e-6);
    }
}
