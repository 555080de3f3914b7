/*
 * Shows a paged document in a ViewPager, with the page number in the toolbar, a go-to-page dialog,
 * pinch-to-zoom text and an audio download or delete menu. The UnicodeViewerConfig from the
 * launching intent drives all of these. Its page offset and optional page-index table convert
 * between pager positions and the numbers the user sees: showPageNumber goes one way and
 * selectCurrentPage the other. Pinch gestures change a shared fontScale, which is pushed to the
 * pager adapter and saved to default preferences when the gesture ends; onResume reads it back.
 * The audio file path is built the same way in three places, and the menu shows download or delete
 * depending on whether that file exists.
 */
package com.belteza.unicodeviewer.ui.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.belteza.common.util.HLApplication;
import com.belteza.localemanager.locale.LocaleHelper;
import com.belteza.localemanager.ui.base.LocaleActivity;
import com.belteza.search.SearchToolbar;
import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.adapters.UnicodePagerAdapter;
import com.belteza.unicodeviewer.d.AudioPlayer;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UnicodeViewerActivity extends LocaleActivity {

        /**
         * Two integer digits and two fraction digits, so 1.5 MB prints as 01.50. Being static, it
         * is shared by every instance.
         */
        private static DecimalFormat decimalFormat = new DecimalFormat("00.00");

        private Toolbar toolbar;
        private TextView pageNumView;
        private ViewPager pager;
        /**
         * The page number as the user names it, before the config's page offset is added. It is
         * set from the config's start page and from the go-to-page dialog.
         */
        private int currentPage;
        private UnicodeViewerConfig viewerData;
        private UnicodePagerAdapter pagerAdapter;
        private ScaleGestureDetector scaleDetector;
        /**
         * Multiplier for zoomable text, kept between 0.6 and 5.0 by the pinch listener. onResume
         * loads it from preferences, with 1.0 as the default.
         */
        private float fontScale;

        /**
         * Builds the toolbar label for a page number. When a position is set and the number lies
         * past the config's page offset, it shows the offset-relative page over the
         * offset-relative total, with digits localized: offset 3, page 5 and 20 adapter pages give
         * 2|17. Otherwise it shows the go-to-page title, and visibility is left as it was.
         */
        private void showPageNumber(int pageNumber) {
                if (viewerData.isPositionSet() && (pageNumber - viewerData.getPage() > 0)) {
                        pageNumView.setVisibility(View.VISIBLE);
                        int pageCount = pagerAdapter.getCount();
                        pageNumView.setText(LocaleHelper.localizeDigits(this, (pageNumber - viewerData.getPage()) + "|" + (pageCount - viewerData.getPage())));
                } else {
                        pageNumView.setText(ResourceIds.strings.title_go_to_page);
                }
        }

        /**
         * Builds the adapter, installs the page-number listener and then jumps to currentPage.
         * Because the listener is added before the jump, a page change caused by the jump also
         * updates the label.
         */
        private void setupPager() {
                pager = findViewById(ResourceIds.id.uunicode_viewer_view_pager);
                // Keeps one page built on each side of the current one, so at most three pages
                // hold views at a time.
                pager.setOffscreenPageLimit(1);
                pagerAdapter = new UnicodePagerAdapter(this);
                pager.setAdapter(pagerAdapter);

                ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                                // With an index table, the position is looked up in it. Without
                                // one, pages are numbered from 1, so position 0 is page 1.
                                if (viewerData.getPageIndices().length > 0) {
                                        showPageNumber(viewerData.getPageIndices()[position]);
                                } else
                                        showPageNumber(position + 1);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                };

                pager.addOnPageChangeListener(pageChangeListener);
                selectCurrentPage();
        }

        /**
         * The inverse of the numbering in onPageSelected: it turns currentPage plus the page
         * offset into a pager position.
         */
        private void selectCurrentPage() {
                int index = 0;
                if (viewerData.getPageIndices().length > 0) {
                        List<Integer> pageIndices = new ArrayList<>();
                        for (int pageIndice : viewerData.getPageIndices()) {
                                pageIndices.add(pageIndice);
                        }
                        // The int sum is boxed, so indexOf searches by value. With indices
                        // {4,5,6}, offset 3 and currentPage 2, it looks up 5 and lands on position
                        // 1. A number that is not in the table falls back to position 0.
                        if (pageIndices.indexOf(currentPage + viewerData.getPage()) != -1) {
                                index = pageIndices.indexOf(currentPage + viewerData.getPage());
                        }
                        pager.setCurrentItem(index);
                } else {
                        // Without a table, the position is currentPage minus 1 plus the offset:
                        // page 1 with offset 3 gives position 3.
                        pager.setCurrentItem((currentPage - 1) + viewerData.getPage());
                }
        }

        //scaling
        private void applyFontScale() {
                pagerAdapter.applyFontScale(fontScale);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
                // Every touch goes to the scale detector first and is then dispatched as usual.
                // Pinches therefore work over any child view, and the detector never consumes
                // events.
                scaleDetector.onTouchEvent(event);
                return super.dispatchTouchEvent(event);
        }

        /**
         * Turns pinch gestures into fontScale changes and saves the result when the gesture ends.
         */
        private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

                float minScale = 0.6f;
                float maxScale = 5.0f;
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                        // Scale factors multiply, so a pinch compounds: 4.5 times 1.2 is 5.4,
                        // which the clamp brings down to 5.0.
                        fontScale = fontScale * detector.getScaleFactor();
                        fontScale = Math.max(minScale, Math.min(fontScale, maxScale));
                        // Pushes the new scale to the pages while the gesture is still going, not
                        // only at its end.
                        applyFontScale();
                        return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {

                        return super.onScaleBegin(detector);
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                        super.onScaleEnd(detector);
                        // commit writes synchronously; onResume reads this key back with 1.0 as
                        // the default.
                        PreferenceManager.getDefaultSharedPreferences(UnicodeViewerActivity.this).edit().
                                        putFloat("PREF_FONT_SCALE_FACTOR", fontScale).commit();

                }
        }

        /**
         * Used by the search submit listener to fill the extras for SearchResultActivity.
         */
        public UnicodeViewerConfig getViewerData() {
                return viewerData;
        }

        /**
         * The order matters: layout and toolbar first, then the config, the page label's click
         * handler, currentPage, the pager, and the scale detector last.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(ResourceIds.BlockType.activity_unicode_viewer);
                toolbar = (Toolbar) findViewById(ResourceIds.id.toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                HLApplication.setStatusBarColor(this, ContextCompat.getColor(this, ResourceIds.color.colorPrimaryDark));
                // The parcelable config drives the title, page numbering, start page, search and
                // audio menus, so it must be read before any of them.
                viewerData = getIntent().getParcelableExtra("UNICODE_VIEWER");
                ((TextView) (toolbar.findViewById(ResourceIds.id.toolbar_title))).setText(viewerData.getTitle());
                pageNumView = (TextView) findViewById(ResourceIds.id.toolbar_page_num);
                // Tapping the page number opens a go-to-page dialog whose input sets currentPage.
                pageNumView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                final View gotopage_dialog_view = LayoutInflater.
                                                from(UnicodeViewerActivity.this).
                                                inflate(ResourceIds.BlockType.gotopage_dialog_view, null);
                                final EditText pageInput = (EditText)
                                                gotopage_dialog_view.findViewById(ResourceIds.id.pageno);
                                new MaterialDialog.Builder(UnicodeViewerActivity.this).
                                                customView(gotopage_dialog_view, false).
                                                positiveText("Go").
                                                onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                // Empty input, or a number too long for an int, only
                                                                // shows a toast and keeps the dialog open. Any other
                                                                // entry becomes currentPage and is mapped as in
                                                                // selectCurrentPage.
                                                                String pageNoS = pageInput.getText().toString();
                                                                if (!TextUtils.isEmpty(pageNoS) && pageNoS.length() <= 9) {
                                                                        currentPage = Integer.parseInt(pageNoS);
                                                                        selectCurrentPage();
                                                                        dialog.dismiss();
                                                                } else {
                                                                        Toast.makeText(UnicodeViewerActivity.this, "Please Enter Page Number", Toast.LENGTH_SHORT).show();
                                                                }

                                                        }
                                                }).
                                                negativeText("Back").
                                                onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                dialog.dismiss();
                                                        }
                                                }).
                                                showListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(DialogInterface dialogInterface) {
                                                                pageInput.requestFocus();
                                                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                                imm.showSoftInput(pageInput, InputMethodManager.SHOW_IMPLICIT);
                                                        }
                                                }).
                                                autoDismiss(false).
                                                show();

                        }
                });

                // currentPage must be set before setupPager, which jumps to it.
                currentPage = viewerData.getStartPage();
                setupPager();
                // Created last; dispatchTouchEvent relies on it once touches start.
                scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener());
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                super.onCreateOptionsMenu(menu);
                getMenuInflater().inflate(ResourceIds.menu.menu, menu);
                // Search is added only when the config enables navigation. Its submit listener
                // opens SearchResultActivity for this book.
                if (viewerData.isShowNavigation()) {
                        SearchToolbar.create(this, menu, toolbar)
                                        .setChangeListener(new SearchToolbar.OnQueryTextChangeListener() {
                                                @Override
                                                public boolean onQueryTextChange(String newText) {
                                                        return false;
                                                }
                                        })
                                        .setSubmitListener(new SearchToolbar.OnQueryTextSubmitListener() {
                                                @Override
                                                public boolean onQueryTextSubmit(String query) {
                                                        // Passes the two extras SearchResultActivity reads
                                                        // before starting its loader, and the book's title
                                                        // and tag that a hit opens with.
                                                        Intent i = new Intent(UnicodeViewerActivity.this, SearchResultActivity.class);
                                                        i.putExtra("SEARCH_QUERY", query);
                                                        i.putExtra("FILE_CODE", getViewerData().getFileCode());
                                                        i.putExtra("TITLE", getViewerData().getTitle());
                                                        i.putExtra("TAG", getViewerData().getTag());
                                                        HLApplication.startActivityWithFade(UnicodeViewerActivity.this, i, false);
                                                        return true;
                                                }
                                        })
                                        .setExpandListener(new SearchToolbar.OnExpandListener() {
                                                @Override
                                                public boolean onMenuItemExpand(MenuItem item) {
                                                        return true;
                                                }
                                        })
                                        .setCollapseListener(new SearchToolbar.OnCollapseListener() {
                                                @Override
                                                public boolean onMenuItemCollapse(MenuItem item) {
                                                        return true;
                                                }
                                        })
                                        .setUpSearch();

                }
                // Returning true lets the menu be shown.
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();
                // Downloads the book's audio from the URL held in the config's tag, which create
                // takes as the download URL. The file goes to unicode_audios/<fileCode>.mp3 under
                // the app files dir, the same path that onPrepareOptionsMenu and the delete action
                // check.
                if (id == ResourceIds.id.action_audio_download) {
                        final String audioFileName = viewerData.getFileCode() + ".mp3";
                        final File audioFile = new File(HLApplication.getAppFilesDir(), "unicode_audios/" + audioFileName);
                        // The progress views are inflated once per menu tap and captured by the
                        // listener below, which updates them across its callbacks.
                        final View content_download_arc_progress_layout = LayoutInflater.
                                        from(this).
                                        inflate(ResourceIds.BlockType.download_arc_progress_layout, null);
                        final ArcProgress arcProgress =
                                        (ArcProgress) content_download_arc_progress_layout.findViewById(ResourceIds.id.arc_progress);
                        final TextView description =
                                        (TextView) content_download_arc_progress_layout.findViewById(ResourceIds.id.arc_progress_description);

                        // FileDownloader must be set up with a context before getImpl is used.
                        FileDownloader.setup(this);
                        FileDownloader.getImpl().create(viewerData.getTag()).setPath(audioFile.getPath()).setListener(new FileDownloadListener() {
                                // Set in started and dismissed in completed or error. The null
                                // checks cover reaching those callbacks without started having
                                // run.
                                MaterialDialog dialog;
                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                }

                                @Override
                                protected void started(BaseDownloadTask task) {
                                        final FileDownloadListener downloadListener = this;
                                        // The dialog cannot be closed by back or by an outside
                                        // tap. Its Cancel button pauses every task bound to this
                                        // listener, so no task reference is needed.
                                        dialog = new MaterialDialog.Builder(UnicodeViewerActivity.this).
                                                        customView(content_download_arc_progress_layout, false).
                                                        negativeText("Cancel").
                                                        onNegative(new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                        FileDownloader.getImpl().pause(downloadListener);
                                                                }
                                                        }).
                                                        cancelable(false).
                                                        show();
                                }

                                @Override
                                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                                }

                                @SuppressLint("SetTextI18n")
                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                        // Bytes are shown as MB through decimalFormat: 1572864 of
                                        // 10485760 bytes reads Downloaded 01.50 of 10.00 MB.
                                        description.setText("Downloaded\n" + decimalFormat.format(
                                                        new Double(soFarBytes)/(1024*1024)) + " of " +
                                                        decimalFormat.format(new Double(totalBytes)/(1024*1024)) + " MB");
                                        // Doubles keep the ratio exact before truncation, so
                                        // 1572864 of 10485760 gives 15. A totalBytes of 0 gives
                                        // NaN or Infinity, which the int cast turns into 0 or
                                        // Integer.MAX_VALUE.
                                        int percent = (int) (new Double(soFarBytes) * 100 / new Double(totalBytes));
                                        arcProgress.setProgress(percent);
                                }

                                @Override
                                protected void blockComplete(BaseDownloadTask task) {

                                }

                                @Override
                                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                        if(dialog!=null && dialog.isShowing()){
                                                dialog.dismiss();
                                        }

                                        Toast.makeText(UnicodeViewerActivity.this, "Book audio downloaded successfully", Toast.LENGTH_SHORT).show();
                                        // Re-runs onPrepareOptionsMenu; the file now exists, so
                                        // download is hidden and delete is shown.
                                        invalidateOptionsMenu();
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                        Toast.makeText(UnicodeViewerActivity.this, "Error occured while downloading your audio, please try again later.", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                        if (dialog!=null && dialog.isShowing()){
                                                dialog.dismiss();
                                        }
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {

                                }
                        }).start();
                        return true;
                } else if (id == ResourceIds.id.action_audio_delete) {
                        // Asks before deleting the same audio file. On yes, the file is removed
                        // and the menu is refreshed, which re-runs the file-existence check.
                        View delete_book_audio_layout = LayoutInflater.from(this).inflate(ResourceIds.BlockType.delete_book_audio_layout, null);
                        new MaterialDialog.Builder(this).
                                        customView(delete_book_audio_layout, false).positiveText("Yes").
                                        onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                        String audioFileName = viewerData.getFileCode() + ".mp3";
                                                        File audioFile = new File(HLApplication.getAppFilesDir(), "unicode_audios/" + audioFileName);
                                                        audioFile.delete();
                                                        Toast.makeText(UnicodeViewerActivity.this, "Book audio deleted successfully", Toast.LENGTH_SHORT).show();
                                                        invalidateOptionsMenu();
                                                }
                                        }).negativeText("No").cancelable(false).show();
                        return true;
                }
                return super.onOptionsItemSelected(item);
        }

        @Override
        protected void onPause() {
                // Calls release on the player that AudioPlayer.create returns for this activity,
                // each time the activity leaves the foreground.
                AudioPlayer.create(this).release();
                super.onPause();
        }

        /**
         * With a non-empty tag, shows exactly one of download or delete, chosen by whether the
         * audio file exists. With an empty tag, both items keep their inflated visibility.
         */
        @Override
        public boolean onPrepareOptionsMenu(Menu menu) {
                if (!TextUtils.isEmpty(viewerData.getTag())) {
                        String audioFileName = viewerData.getFileCode() + ".mp3";
                        File audioFile = new File(HLApplication.getAppFilesDir(), "unicode_audios/" + audioFileName);
                        if (audioFile.exists()) {
                                menu.findItem(ResourceIds.id.action_audio_download).setVisible(false);
                                menu.findItem(ResourceIds.id.action_audio_delete).setVisible(true);
                        } else {
                                menu.findItem(ResourceIds.id.action_audio_download).setVisible(true);
                                menu.findItem(ResourceIds.id.action_audio_delete).setVisible(false);
                        }
                }
                return super.onPrepareOptionsMenu(menu);
        }

        @Override
        protected void onResume() {
                super.onResume();
                // The page shown, as onPageSelected numbers it.
                int position = pager.getCurrentItem();
                showPageNumber(viewerData.getPageIndices().length > 0 ? viewerData.getPageIndices()[position] : position + 1);
                // Loaded on every resume, before any touch can reach the pinch listener, so
                // zooming continues from the saved scale.
                fontScale = PreferenceManager.getDefaultSharedPreferences(this).getFloat("PREF_FONT_SCALE_FACTOR", 1.0f);
        }

}
