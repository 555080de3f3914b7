/*
 * Tests the rules for building pages of the SAMPLE book from provider records. Each row's record
 * id becomes its view id, and the tests find rows by those ids. Row sizes are given in dp and
 * checked at xxhdpi, where one dp is three pixels. The file also checks the mapping from element
 * keys to layouts, TextBinder's parse modes and languages, BulletListView's bullet kinds, and the
 * queries the provider accepts. setUp registers the provider before any page is inflated.
 */
package com.belteza.unicodeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belteza.localemanager.locale.CustomTypefaceSpan;
import com.belteza.localemanager.locale.LocaleHelper;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.d.TextBinder;
import com.belteza.unicodeviewer.d.UnicodeViewerConfig;
import com.belteza.unicodeviewer.dao.UnicodeDataProvider;
import com.belteza.unicodeviewer.views.BulletListView;
import com.belteza.unicodeviewer.views.ElementType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules a page is drawn by: keys, row sizes and placement, text parsing, bullets, queries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class UnicodeRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Registered before the activity so that inflatePage can query the records.
        Robolectric.buildContentProvider(UnicodeDataProvider.class).create();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ViewGroup page(int page) {
        // Builds the whole page view for a page number of the SAMPLE book.
        return (ViewGroup) UnicodeViewerConfig.create(activity).setFileCode("SAMPLE").inflatePage(page, activity);
    }

    private static String text(View row) {
        return ((TextView) row).getText().toString();
    }

    @Test
    public void everyKeyInflatesTheLayoutOfItsName() {
        for (ElementType type : ElementType.values()) {
            String key = type.name();
            // Derives the expected layout name from the key. It lowercases the key and drops the
            // underscore after a leading heading or text, so a key such as HEADING_1 becomes
            // heading1. A bullet_ prefix is replaced with bullet_list_view, and page_number maps
            // to empty_row.
            String expected = key.toLowerCase()
                    .replaceFirst("^(heading|text)_", "$1").replaceFirst("^bullet_", "bullet_list_view")
                    .replace("page_number", "empty_row");
            int layout = ElementType.rendererFor(key).getLayoutId();
            assertEquals(key, expected, activity.getResources().getResourceEntryName(layout));
        }
        // Lookup uses the exact key, so a lowercase key or an unknown name gives null.
        assertNull(ElementType.rendererFor("text_1"));
        assertNull(ElementType.rendererFor("HORIZONTAL_LINE_1"));
    }

    @Test
    public void rowsTakeTheirSizesOrderAndPlacementFromTheRecord() {
        ViewGroup page1 = page(1);
        // At xxhdpi, 48dp is 144 px and 16dp padding is 48 px.
        assertEquals(48 * 3, page1.findViewById(5).getLayoutParams().width);
        assertEquals(0xFFFFF3E0, ((ColorDrawable) page1.findViewById(5).getBackground()).getColor());
        assertEquals(16 * 3, page1.findViewById(2).getPaddingLeft());
        assertEquals(View.GONE, page1.findViewById(7).getVisibility());

        ViewGroup page2 = page(2);
        // Children keep the record order: record 8 comes first, then linear container 12.
        assertEquals(8, page2.getChildAt(0).getId());
        LinearLayout linear = page2.findViewById(12);
        assertEquals(linear, page2.getChildAt(1));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, linear.getLayoutParams().width);
        assertEquals(9, linear.getChildAt(0).getId());
        assertEquals(11, linear.getChildAt(1).getId());
        // Child weights come from the records: 1 for the first child and 2 for the third.
        assertEquals(1f, ((LinearLayout.LayoutParams) linear.getChildAt(0).getLayoutParams()).weight, 0f);
        assertEquals(2f, ((LinearLayout.LayoutParams) linear.getChildAt(2).getLayoutParams()).weight, 0f);

        // start and end rules, resolved left to right
        RelativeLayout relative = page2.findViewById(13);
        assertTrue(relative.getBackground() != null);
        // In a left-to-right layout, a start rule becomes ALIGN_PARENT_LEFT and an after-sibling
        // rule becomes RIGHT_OF that sibling's record id.
        int[] start = ((RelativeLayout.LayoutParams) relative.findViewById(14).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, start[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, relative.findViewById(14).getLayoutParams().width);
        assertEquals(14, ((RelativeLayout.LayoutParams) relative.findViewById(15).getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF]);
        ViewGroup nested = relative.findViewById(16);
        assertEquals(relative, nested.getParent());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) nested.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals("nested", text(nested.getChildAt(0)));
    }

    /**
     * Fills a ViewElement with text, parse mode and language, and lets TextBinder put the result
     * into a fresh TextView.
     */
    private static TextView bind(Activity activity, String data, String parse, String language) {
        ViewElement element = new ViewElement();
        element.setData(data);
        element.setAdditionalParse(parse);
        element.setLanguage(language);
        TextView view = new TextView(activity);
        TextBinder.bind(view, element);
        return view;
    }

    @Test
    public void textIsParsedByItsModeAndSetInItsLanguage() {
        // HTML mode strips the tags and leaves a bold span over the first four characters.
        Spanned html = (Spanned) bind(activity, "<b>Bold</b> text", "html", null).getText();
        assertEquals("Bold text", html.toString());
        assertEquals(Typeface.BOLD, html.getSpans(0, 4, StyleSpan.class)[0].getStyle());

        TextView arabic = bind(activity, "say \u2019\u2019abc\u2018\u2018 now", "AR", "AR");
        Spanned quoted = (Spanned) arabic.getText();
        // The test expects the custom typeface span to start at offset 4, right after "say ", and
        // the whole view to use the Quran Majeed typeface for language AR.
        assertEquals(4, quoted.getSpanStart(quoted.getSpans(0, quoted.length(), CustomTypefaceSpan.class)[0]));
        assertEquals(LocaleHelper.getQuranMajeedTypeface(), arabic.getTypeface());

        String honorific = "\u0635\u0644\u06cc \u0627\u0644\u0644\u06c1 \u0639\u0644\u06cc\u06c1 \u0648\u0633\u0644\u0645";
        Spanned styled = (Spanned) bind(activity, "Name " + honorific, "HONORIFICS", "UR").getText();
        // In honorifics mode the span starts at offset 5, just after "Name ".
        assertEquals(5, styled.getSpanStart(styled.getSpans(0, styled.length(), CustomTypefaceSpan.class)[0]));

        assertEquals("plain", bind(activity, "plain", "OTHER", null).getText().toString());
        // An unknown parse mode leaves the text as it is, and an unknown language keeps the
        // default typeface.
        assertEquals(Typeface.DEFAULT, bind(activity, "x", null, "XX").getTypeface());
    }

    /**
     * Describes one row as its bullet label, or img when the label view is hidden, followed by a
     * space and the row text.
     */
    private static String bulletRow(ViewGroup list, int row) {
        ViewGroup r = (ViewGroup) list.getChildAt(row);
        View bullet = r.findViewById(R.id.bullet_text);
        return (bullet.getVisibility() == View.VISIBLE ? text(bullet) : "img") + " " + text(r.findViewById(R.id.bullet_row_text));
    }

    @Test
    public void bulletListsShowOneRowPerItemWithTheirKindOfBullet() {
        ViewGroup page1 = page(1);
        ViewGroup numbered = page1.findViewById(4);
        // Record 4 is a numbered list with one row per item, so the third row shows 3.
        assertEquals(3, numbered.getChildCount());
        assertEquals("3 Three", bulletRow(numbered, 2));
        ViewGroup page3 = page(3);
        // On page 3, records 21, 22 and 23 use roman, image and letter bullets.
        assertEquals("II second", bulletRow((ViewGroup) page3.findViewById(21), 1));
        assertEquals("img another", bulletRow((ViewGroup) page3.findViewById(22), 1));
        assertEquals("b beta", bulletRow((ViewGroup) page3.findViewById(23), 1));

        // a list given in its attributes, and one made in code without a splitter
        BulletListView fromAttributes = new BulletListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.listContent, "one|two").addAttribute(R.attr.textSplitter, "|").build());
        // Content from attributes is split on the given splitter. The label is empty, so the row
        // reads " two".
        assertEquals(" two", bulletRow(fromAttributes, 1));
        BulletListView inCode = new BulletListView(activity);
        ViewElement content = new ViewElement();
        content.setData("one|two");
        inCode.setBulletListContent(content);
        // With no splitter set, the whole string stays one item.
        assertEquals(" one|two", bulletRow(inCode, 0));
    }

    @Test
    public void providerCountsPagesPerBookAndSortsAsAsked() {
        // The projection counts distinct page numbers. Book OTHER has one page.
        Cursor count = activity.getContentResolver().query(UnicodeDataProvider.pageCountUri,
                new String[]{"COUNT (DISTINCT PAGE_NUMBER) AS PAGE_COUNT"}, "FILE_CODE = ? ", new String[]{"OTHER"}, null);
        count.moveToNext();
        assertEquals(1, count.getInt(0));
        count.close();
        // Returns searchable SAMPLE rows whose data contains zebra, ordered by page. The first is
        // record 27.
        Cursor hits = activity.getContentResolver().query(UnicodeDataProvider.pageUri, null,
                "FILE_CODE = ? AND SEARCHABLE =  ? AND DATA LIKE ?", new String[]{"SAMPLE", "Y", "%zebra%"}, "PAGE_NUMBER");
        assertEquals(3, hits.getCount());
        hits.moveToFirst();
        assertEquals(27, hits.getInt(hits.getColumnIndex("_id")));
        hits.close();
        try {
            activity.getContentResolver().query(Uri.parse("content://" + UnicodeDataProvider.authority + "/other"), null, null, null, null);
            // Thrown inside the try, but it is not an IllegalArgumentException, so it still fails
            // the test.
            throw new AssertionError("unsupported path answered");
        } catch (IllegalArgumentException expected) {
        }
    }
}
