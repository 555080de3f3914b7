package com.belteza.unicodeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.belteza.unicodeviewer.dao.UnicodeDataProvider;
import com.belteza.unicodeviewer.ui.activities.UnicodeViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The viewer's jobs, run through the screens as a caller opens them. */
@RunWith(RobolectricTestRunner.class)
public class UnicodeViewerTest {

    @Before
    public void registerProvider() {
        Robolectric.buildContentProvider(UnicodeDataProvider.class).create();
    }

    static UnicodeViewerActivity open(int startPage, String tag) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UnicodeViewerConfig.create(host).setFileCode("SAMPLE").setTitle("Sample")
                .setToolbarPosition(UnicodeViewerConfig.ToolbarPosition.POSITION_TOOLBAR)
                .setStartPage(startPage).setTag(tag).open();
        Intent intent = shadowOf(host).getNextStartedActivity();
        UnicodeViewerActivity viewer = Robolectric.buildActivity(UnicodeViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    static String pageNum(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.toolbar_page_num)).getText().toString();
    }

    static View shown(UnicodeViewerActivity viewer, int recordId) {
        ViewPager pager = viewer.findViewById(R.id.uunicode_viewer_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View row = pager.getChildAt(i).findViewById(recordId);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void opensTheBookAtItsStartPage() {
        UnicodeViewerActivity viewer = open(2, null);
        ViewPager pager = viewer.findViewById(R.id.uunicode_viewer_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Sample", ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("2|3", pageNum(viewer));
        assertNotNull(shown(viewer, 8));
    }
}
