/*
 * Feeds a ViewPager one UnicodePageFragment per page of the activity's current viewer config. When
 * the config has a non-empty page index array, that array gives both the page count and each
 * position's page number. Otherwise pages are numbered position + 1 and counted by a query for
 * distinct PAGE_NUMBER values of the file code. fragmentsByPosition is kept in step by getItem,
 * instantiateItem and destroyItem, so applyFontScale can reach every live page.
 */
package com.belteza.unicodeviewer.adapters;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belteza.unicodeviewer.dao.UnicodeDataProvider;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.belteza.unicodeviewer.ui.activities.UnicodeViewerActivity;
import com.belteza.unicodeviewer.ui.fragments.UnicodePageFragment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnicodePagerAdapter extends FragmentStatePagerAdapter {

  private UnicodeViewerActivity activity;
  /**
   * Live fragments are tracked by position so a font scale change reaches every page created so
   * far, and every page the pager restored after the activity was recreated. Entries are dropped in
   * destroyItem.
   */
  Map<Integer, UnicodePageFragment> fragmentsByPosition = new ConcurrentHashMap<>();

  public UnicodePagerAdapter(UnicodeViewerActivity activity) {
    super(activity.getSupportFragmentManager());
    this.activity = activity;
  }

  @Override
  public Fragment getItem(int position) {
    UnicodeViewerConfig viewerData = activity.getViewerData();
    UnicodePageFragment pageFragment = UnicodePageFragment.newInstance(
        viewerData.getPageIndices().length > 0 ? viewerData.getPageIndices()[position] : position + 1);
    fragmentsByPosition.put(position, pageFragment);
    return pageFragment;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Fragments that the FragmentManager restores after recreation come back through here without
    // getItem being called, so they are recorded here too.
    UnicodePageFragment pageFragment = (UnicodePageFragment) super.instantiateItem(container, position);
    fragmentsByPosition.put(position, pageFragment);
    return pageFragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The entry is removed before the fragment is torn down, so applyFontScale only reaches live
    // pages.
    fragmentsByPosition.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public int getCount() {
    int pageCount = 0;
    if(activity.getViewerData().getPageIndices().length > 0) {
      pageCount = activity.getViewerData().getPageIndices().length;
    } else {
      // The query counts distinct page numbers for the file code. If it returns no row, the count
      // is 0.
      Cursor cursor = activity.getContentResolver().query(UnicodeDataProvider.pageCountUri,
          new String[]{"COUNT (DISTINCT PAGE_NUMBER) AS PAGE_COUNT"}, "FILE_CODE = ? ",
          new String[]{activity.getViewerData().getFileCode()}, null);
      pageCount = cursor.moveToNext() ? cursor.getInt(cursor.getColumnIndex("PAGE_COUNT"))
          : 0;
      cursor.close();
    }
    return pageCount;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // The title is the zero-based position, not the page number shown in the fragment.
    return String.valueOf(position);
  }

  public void applyFontScale(float fontScale) {
    // Iterating a ConcurrentHashMap never throws ConcurrentModificationException, even if pages
    // are added or destroyed during the loop.
    for(UnicodePageFragment fragment : fragmentsByPosition.values()) {
      fragment.applyFontScale(fontScale);
    }
  }
}
