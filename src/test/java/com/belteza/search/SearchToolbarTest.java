/*
 * Drives SearchToolbar inside a small AppCompat host activity. The host builds its toolbar in code
 * and, while building the menu, creates the search toolbar, optionally attaches a submit listener
 * that records queries, and then calls setUpSearch. One test checks that submitted text reaches
 * the listener and that other menu items hide while search is open. The other checks that without
 * a listener a submit collapses the search.
 */
package com.belteza.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchToolbarTest {

    public static class HostActivity extends AppCompatActivity {
        final List<String> queries = new ArrayList<>();
        /**
         * Static, so a test can change it before the activity's menu is built. Any test that
         * changes it must restore it, or later tests lose the listener.
         */
        static boolean listen = true;
        LinearLayout root;
        Toolbar toolbar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so AppCompat sees it when the activity is
            // created.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            root = new LinearLayout(this);
            toolbar = new Toolbar(this);
            root.addView(toolbar);
            setContentView(root);
            setSupportActionBar(toolbar);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Added before the search item, so it is item 0 in the menu.
            menu.add("other");
            SearchToolbar searchToolbar = SearchToolbar.create(this, menu, toolbar);
            if (listen) {
                // The listener must be attached before setUpSearch, which is the last step.
                searchToolbar.setSubmitListener(query -> queries.add(query));
            }
            searchToolbar.setUpSearch();
            return true;
        }
    }

    private MenuItem search(HostActivity activity) {
        return activity.toolbar.getMenu().findItem(R.id.hl_action_search);
    }

    @Test
    public void queryReachesListenerAndOtherItemsHideWhileOpen() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        MenuItem item = search(activity);
        MenuItem other = activity.toolbar.getMenu().getItem(0);
        // Root holds the toolbar and, the test expects, one more view once search is set up.
        assertEquals(2, activity.root.getChildCount());

        item.expandActionView();
        assertFalse(other.isVisible());
        ((SearchView) item.getActionView()).setQuery("ali", true);
        assertEquals("[ali]", activity.queries.toString());

        item.collapseActionView();
        assertTrue(other.isVisible());
    }

    @Test
    public void withoutListenerSubmitCollapses() {
        // The try/finally restores the static flag even when an assertion fails.
        HostActivity.listen = false;
        try {
            HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
            MenuItem item = search(activity);
            item.expandActionView();
            ((SearchView) item.getActionView()).setQuery("ali", true);
            assertFalse(item.isActionViewExpanded());
            assertTrue(activity.queries.isEmpty());
        } finally {
            HostActivity.listen = true;
        }
    }
}
