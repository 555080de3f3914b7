/*
 * Tests the viewer and contents activities with Robolectric, using the sample PDF copied into a
 * new temporary folder for each test. Robolectric records started activities rather than launching
 * them, so each test takes the recorded intent and builds the next activity itself. After clicks
 * that queue work, such as pager moves and fragment swaps, the tests drain the main looper with
 * `idle`. The tests cover paging, both contents styles, contents built from different JSON, the
 * forward to the viewer when there are no contents, and page-curl drawing through a GL proxy that
 * records calls.
 */
package com.belteza.pdfviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.pdfviewer.adapter.PageFragmentAdapter;
import com.belteza.pdfviewer.options.PDFViewerOptions;
import com.belteza.pdfviewer.ui.activities.PDFContentsActivity;
import com.belteza.pdfviewer.ui.activities.PDFViewerActivity;
import com.belteza.pdfviewer.ui.contents.ContentsPagerFragment;
import com.belteza.pdfviewer.ui.contents.ContentsSectionFragment;
import com.belteza.pdfviewer.ui.views.pagecurl.CurlView;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewerJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity caller;
    private String pdf;

    @Before
    public void setUp() throws Exception {
        caller = Robolectric.setupActivity(Activity.class);
        pdf = PdfViewerExample.copySample(folder.getRoot());
    }

    /**
     * Runs the tasks waiting on the main looper, so queued fragment transactions and page changes
     * finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * `setup` takes the activity through create, start and resume, so its views exist when it is
     * returned.
     */
    private PDFViewerActivity viewer(Intent intent) {
        return Robolectric.buildActivity(PDFViewerActivity.class, intent).setup().get();
    }

    @Test
    public void openAtPageThenPageThroughAndPickFromContents() {
        // Starts at page 2 of the sample's four pages. `open` starts the viewer from `caller`, so
        // the intent is recorded there.
        PDFViewerOptions.from(caller).setFileName(pdf).setPage(2).open();
        Intent started = shadowOf(caller).getNextStartedActivity();
        PDFViewerActivity viewer = viewer(started);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pdf_pages_viewpager);
        PageFragmentAdapter adapter = (PageFragmentAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(adapter.getFragment(2).getView().findViewById(R.id.pdfview));
        // After moving to page 3, page 0 is far enough away that the adapter no longer holds its
        // fragment, while page 3's fragment exists.
        pager.setCurrentItem(3);
        idle();
        assertNotNull(adapter.getFragment(3));
        assertNull(adapter.getFragment(0));

        ShadowActivity shadow = shadowOf(viewer);
        // The contents menu item starts the contents screen for a result, not as a plain start.
        shadow.clickMenuItem(R.id.action_contents);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(PDFContentsActivity.class.getName(), request.intent.getComponent().getClassName());
        PDFContentsActivity contents = Robolectric.buildActivity(PDFContentsActivity.class, request.intent).setup().get();
        RecyclerView list = (RecyclerView) contents.findViewById(R.id.contents_sections_items);
        // Row 1 in the flat list leads to page 1. In the for-result case a click finishes the
        // contents screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(contents.isFinishing());
        // Results are not delivered by themselves here, so the contents screen's result intent is
        // handed back to the viewer by hand. That moves the pager to page 1.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void contentsListTabsAndOpenViewer() {
        PDFContentsActivity contents = Robolectric.buildActivity(PDFContentsActivity.class,
                PdfViewerExample.contentsIntent(caller, pdf)).setup().get();
        RecyclerView list = (RecyclerView) contents.findViewById(R.id.contents_sections_items);
        // 3 sections and 3 items, flat
        assertEquals(6, list.getAdapter().getItemCount());

        // Switches from the flat list to a pager with one page per section. The same item switches
        // back further down.
        shadowOf(contents).clickMenuItem(R.id.action_change_contents_style);
        idle();
        assertTrue(contents.getSupportFragmentManager().findFragmentById(R.id.pdf_contents) instanceof ContentsPagerFragment);
        ViewPager sections = (ViewPager) contents.findViewById(R.id.content_sections_viewpager);
        RecyclerTabLayout tabs = (RecyclerTabLayout) contents.findViewById(R.id.content_sections_recycler_tab_layout);
        assertEquals(3, tabs.getAdapter().getItemCount());
        // The tabs have no size in the test window, and RecyclerView only creates view holders
        // during layout, so it is measured and laid out by hand before a holder can be found.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 720, 96);
        tabs.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(2, sections.getCurrentItem());
        assertEquals(2, ((RecyclerTabLayout.Adapter) tabs.getAdapter()).getCurrentIndicatorPosition());
        // the Appendix page lists its section and its one item
        List<Integer> counts = new ArrayList<>();
        // Several ContentsSectionFragment instances can exist at once, so only those whose view
        // sits directly in the sections pager are counted. For Appendix the count is 2: its
        // section row plus its single item.
        for (android.support.v4.app.Fragment f : contents.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContentsSectionFragment && f.getView().getParent() == sections)
                counts.add(((RecyclerView) f.getView()).getAdapter().getItemCount());
        }
        assertTrue(counts.toString(), counts.contains(2));
        assertEquals("Appendix", sections.getAdapter().getPageTitle(2));

        shadowOf(contents).clickMenuItem(R.id.action_change_contents_style);
        idle();
        assertTrue(contents.getSupportFragmentManager().findFragmentById(R.id.pdf_contents) instanceof ContentsSectionFragment);

        list = (RecyclerView) contents.findViewById(R.id.contents_sections_items);
        // After switching back, the list is laid out 1200 pixels tall so that all six rows have
        // holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        // Row 5 is the last item and leads to page 3. When the click comes from the flat list
        // opened without a request for a result, it starts the viewer and the contents screen
        // stays open.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent started = shadowOf(contents).getNextStartedActivity();
        assertEquals(3, viewer(started).<ViewPager>findViewById(R.id.pdf_pages_viewpager).getCurrentItem());
        assertFalse(contents.isFinishing());
    }

    @Test
    public void contentsListOnlyWhatTheJsonHolds() throws Exception {
        // The cases are one section without items, an empty contents object, an empty object and
        // an array. Only the first yields a row, and the tab style must show the same count.
        String[] jsons = {"{\"contents\":{\"sections\":[{\"title\":\"Only\"}]}}", "{\"contents\":{}}", "{}", "[]"};
        for (int i = 0; i < jsons.length; i++) {
            // Overwrites the JSON beside the PDF before each build, so each case reads its own
            // text.
            java.nio.file.Files.write(new java.io.File(folder.getRoot(), "sample.json").toPath(), jsons[i].getBytes("UTF-8"));
            PDFContentsActivity contents = Robolectric.buildActivity(PDFContentsActivity.class,
                    PdfViewerExample.contentsIntent(caller, pdf)).setup().get();
            // a section without items is one row; no sections, no contents object or no JSON object: none
            int rows = i == 0 ? 1 : 0;
            assertEquals(rows, ((RecyclerView) contents.findViewById(R.id.contents_sections_items)).getAdapter().getItemCount());
            shadowOf(contents).clickMenuItem(R.id.action_change_contents_style);
            idle();
            assertEquals(rows, ((RecyclerTabLayout) contents.findViewById(R.id.content_sections_recycler_tab_layout)).getAdapter().getItemCount());
        }
    }

    @Test
    public void noContentsGoesStraightToViewer() {
        // Nothing exists in the folder for none.pdf, so the contents screen forwards straight to
        // the viewer and finishes.
        Intent intent = PDFViewerOptions.from(caller).setFileName(folder.getRoot() + "/none.pdf").buildIntent()
                .setClass(caller, PDFContentsActivity.class);
        PDFContentsActivity contents = Robolectric.buildActivity(PDFContentsActivity.class, intent).setup().get();
        assertEquals(PDFViewerActivity.class.getName(), shadowOf(contents).getNextStartedActivity().getComponent().getClassName());
        assertTrue(contents.isFinishing());
    }

    @Test
    public void pageCurlDrawsCurrentOverNextPage() {
        // Page-turn mode with four pages, starting at page 2, so one page lies under the current
        // one.
        Intent intent = PDFViewerOptions.from(caller).setFileName(pdf).setTotalPages(4).setPage(2)
                .setReadingMode(PDFViewerOptions.ReadingMode.READING_MODE_PAGE_TURN).buildIntent();
        PDFViewerActivity viewer = viewer(intent);
        ViewGroup frame = (ViewGroup) viewer.findViewById(R.id.pdf_pages);
        // The CurlView is the second child of the pages frame.
        CurlView curl = (CurlView) frame.getChildAt(1);
        final List<String> calls = new ArrayList<>();
        // A GL10 proxy records every method name and returns null. For glGenTextures it writes the
        // running call count into the id array, so each texture gets a distinct id that is not
        // zero.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("glGenTextures")) ((int[]) args[1])[0] = calls.size();
                    return null;
                });
        // There is no GL surface in the test, so the renderer's callbacks are driven directly.
        curl.getRenderer().onSurfaceCreated(gl, null);
        curl.getRenderer().onSurfaceChanged(gl, 360, 640);
        curl.getRenderer().onDrawFrame(gl);
        // Two draws and two textures: the current page plus the next page beneath it.
        assertEquals(2, calls.stream().filter("glDrawArrays"::equals).count());
        assertEquals(2, calls.stream().filter("glGenTextures"::equals).count());

        // a tap on the right half turns to the last page, which has no next page under it
        long t = 0;
        // x = 300 lies in the right half of the 360-wide surface, so the tap turns from page 2 to
        // page 3.
        curl.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals(3, curl.getCurrentIndex());
        calls.clear();
        curl.getRenderer().onDrawFrame(gl);
        // On the last page nothing lies beneath, so only one page is drawn.
        assertEquals(1, calls.stream().filter("glDrawArrays"::equals).count());
        // A second right tap on the last page leaves the index at 3.
        curl.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals(3, curl.getCurrentIndex());
    }
}
