/*
 * Shows a table of contents read from the inherited contents JSON string and turns a chosen page
 * into navigation. onCreate styles the toolbar heading from that JSON, then puts the all-sections
 * list into the pdf_contents container; an empty string skips straight to the viewer activity
 * instead. A menu action swaps the container between that flat list and a tabbed per-section
 * pager, and showingPager records which one is showing. openPage either launches the viewer at the
 * page or hands the page back to the calling activity as a result.
 */
package com.belteza.pdfviewer.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.belteza.common.util.HLApplication;
import com.belteza.pdfviewer.R;
import com.belteza.pdfviewer.ui.contents.ContentsPagerFragment;
import com.belteza.pdfviewer.ui.contents.ContentsSectionFragment;

import org.json.JSONObject;

public class PDFContentsActivity extends BasePDFActivity {


    /**
     * 0 while the flat all-sections list fills the container, 1 while the pager does; onCreate
     * always starts with the list, so the field starts at 0.
     */
    private int showingPager = 0;

    /**
     * Reads heading, background_color and title_color from the contents object and applies them to
     * the toolbar title and the container. Any failure is caught and logged, such as a missing
     * key, an absent contents object (a null jcontents) or a colour string Color.parseColor
     * rejects. Styling applied before the failing step is kept.
     */
    private void applyHeading(String contents) {

        try {
            JSONObject jRoot = new JSONObject(contents);
            JSONObject jcontents = jRoot.optJSONObject("contents");
            String heading = jcontents.getString("heading");
            String backgroundColor = jcontents.getString("background_color");
            String headingColor = jcontents.getString("title_color");
            TextView tvHeading = (TextView) findViewById(R.id.toolbar_title);
            tvHeading.setText(heading);
            tvHeading.setTextColor(Color.parseColor(headingColor));
            findViewById(R.id.pdf_contents).setBackgroundColor(Color.parseColor(backgroundColor));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With shouldOpenViewer true, stores the page in viewerOptions and starts the viewer with it.
     * Otherwise it returns the page to the caller as PAGE_NUM with RESULT_OK and closes this
     * screen, so the caller reads the page from the result intent.
     */
    public void openPage(int pageNum) {
        if (viewerOptions.shouldOpenViewer()) {
            viewerOptions.setPage(pageNum);

            Intent intent = new Intent(PDFContentsActivity.this, PDFViewerActivity.class);
            intent.putExtra("PDFViewer", viewerOptions);
            HLApplication.startActivityWithFade(PDFContentsActivity.this, intent, false);

        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("PAGE_NUM", pageNum);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfcontents);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // With no contents to list, the viewer opens directly with viewerOptions unchanged.
        if (TextUtils.isEmpty(contents)) {

            Intent intent = new Intent(PDFContentsActivity.this, PDFViewerActivity.class);
            intent.putExtra("PDFViewer", viewerOptions);
            HLApplication.startActivityWithFade(PDFContentsActivity.this, intent, true);

        } else {

            applyHeading(contents);
            // -1 selects the all-sections list, which matches showingPager being 0.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.pdf_contents, ContentsSectionFragment.newInstance(-1))
                .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.pdf_contents_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_change_contents_style) {

            // Toggles between the single list of all sections and the tabbed per-section pager
            if (showingPager == 0) {

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.pdf_contents, ContentsPagerFragment.newInstance())
                        .commit();

            } else {

                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.pdf_contents, ContentsSectionFragment.newInstance(-1))
                        .commit();
            }

            // XOR with 1 flips 0 to 1 and 1 to 0. A first tap shows the pager and sets 1, and the
            // next tap restores the list and sets 0.
            showingPager = showingPager ^ 1;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
