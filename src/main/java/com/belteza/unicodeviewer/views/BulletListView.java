/*
 * Builds a vertical list in which each row is a bullet plus one piece of text, inflated from the
 * bulletlistview_row layout. Every constructor calls readAttributes, which loads the XML
 * attributes and bullet label arrays and then calls buildRows, so rows from the listContent
 * attribute exist as soon as the view is created. setBulletListContent later supplies a
 * ViewElement whose data takes the place of listContent and runs buildRows again. When that
 * element is zoomable, bullet and text sizes are multiplied by a scale factor read from the
 * default shared preferences.
 */
package com.belteza.unicodeviewer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belteza.localemanager.locale.LocaleHelper;
import com.belteza.unicodeviewer.R;
import com.belteza.unicodeviewer.c.ViewElement;
import com.belteza.unicodeviewer.d.TextBinder;

import java.util.StringTokenizer;

public class BulletListView extends LinearLayout {

    /**
     * Kept so that buildRows can inflate rows, localize numbers and read preferences after
     * construction.
     */
    private Context context;

    /**
     * Picks the bullet style: 2 is an image, 3 and 4 are upper and lower roman numerals, 5 is a
     * localized number, 6 and 7 are upper and lower letters, and any other value shows bulletText
     * as given.
     */
    private int bulletType;
    /**
     * For types 3 to 7 buildRows overwrites this with each row's label, so afterwards it holds the
     * label of the last row built.
     */
    private String bulletText;
    private Drawable bulletImage;
    private int bulletColor;
    /**
     * Held in pixels, because getDimension converts to pixels and buildRows applies it with
     * COMPLEX_UNIT_PX.
     */
    private float bulletSize;

    private String listContent;
    private String textSplitter;
    private int textColor;
    private float textSize;

    /**
     * The alphabets and romanNumbers arrays are looked up by zero-based row index, so row 0 takes
     * the first entry of each.
     */
    private String[] alphabets;
    private String[] romanNumbers;

    private ViewElement content;


    /**
     * With no attributes every field takes the default that readAttributes gives it (bulletType 1,
     * the default sizes, textSplitter null).
     */
    public BulletListView(Context context) {
        super(context);
        this.context = context;
        readAttributes(context,null);
    }

    public BulletListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context,attrs);
    }

    public BulletListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        readAttributes(context,attrs);
    }

    @TargetApi(21)
    public BulletListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readAttributes(context,attrs);
    }

    private void buildRows(){
        if(content!=null){
            // Data from a ViewElement replaces whatever came from the listContent attribute.
            listContent = content.getData();
        }

        // Null or empty content adds no rows.
        if(!TextUtils.isEmpty(listContent)){
            // Each character of textSplitter is a separate delimiter and empty tokens are skipped,
            // so "a;;b" split on ";" gives two rows, not three. Without a splitter the content is
            // one row.
            StringTokenizer stringTokenizer = new StringTokenizer(listContent,textSplitter == null ? "" : textSplitter);
            // Zero-based row index; the number shown is counter + 1, so the third row (counter 2)
            // asks localizeNumber for 3.
            int counter = 0;
            // one row per token
            while (stringTokenizer.hasMoreTokens()){
                String token = stringTokenizer.nextToken();

                //inflate
                View row = LayoutInflater.from(context)
                        .inflate(R.layout.bulletlistview_row,this,false);

                //first set the bullet info
                if(bulletType == 2){ // image bullet
                    ImageView bulletImageView = (ImageView) row.findViewById(R.id.bullet_image);
                    bulletImageView.setVisibility(View.VISIBLE);
                    bulletImageView.setImageDrawable(this.bulletImage);
                }
                else {
                    TextView bulletTextView = (TextView) row.findViewById(R.id.bullet_text);
                    //set the color and size properties
                    bulletTextView.setTextColor(bulletColor);
                    bulletTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,bulletSize);
                    bulletTextView.setVisibility(View.VISIBLE);
                    if(bulletType == 5){ //if it's a number, we need to localize the number
                        bulletText = LocaleHelper.localizeNumber(context,counter+1);
                        LocaleHelper.applyDefaultTypeface(bulletTextView);
                    }
                    else if(bulletType == 6 || bulletType == 7){ // letters, lower case for 7
                        // Type 7 lower-cases the letter from the array and type 6 uses it as
                        // stored.
                        bulletText = bulletType == 7? alphabets[counter].toLowerCase():alphabets[counter];
                    }
                    else if(bulletType == 3 || bulletType == 4){ // roman numbers, lower case for 4
                        bulletText = bulletType == 4? romanNumbers[counter].toLowerCase() :romanNumbers[counter];
                    }

                    //check if zoomable
                    if(content!=null && content.isZoomable()){
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        float scaleFactor = sharedPreferences.getFloat("PREF_FONT_SCALE_FACTOR", 1);
                        float originalTextSize = bulletTextView.getTextSize();
                        float newTextSize = originalTextSize*scaleFactor;
                        bulletTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,newTextSize);
                        bulletTextView.setTag(R.id.tag_original_view_font_size,originalTextSize);
                        bulletTextView.setTag("ZOOMABLE");
                    }
                    // For types 1, 2-excluded and others, this is the bulletText attribute as
                    // read.
                    bulletTextView.setText(bulletText);
                }

                //bind the text content
                TextView textView = (TextView) row.findViewById(R.id.bullet_row_text);
                textView.setTextColor(textColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

                // Each row gets its own ViewElement holding only its token, and it copies the
                // parent's additional-parse setting and language when there is a parent.
                ViewElement rowContent = new ViewElement();
                rowContent.setData(token);
                if(content!=null){
                    rowContent.setAdditionalParse(content.getAdditionalParse());
                    rowContent.setLanguage(content.getLanguage());
                }
                TextBinder.bind(textView,rowContent);
                // Text sizes are scaled the same way as the bullet, using the size read after
                // binding.
                if(content!=null && content.isZoomable()){
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    float scaleFactor = sharedPreferences.getFloat("PREF_FONT_SCALE_FACTOR", 1);
                    float originalTextSize = textView.getTextSize();
                    float newTextSize = originalTextSize*scaleFactor;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,newTextSize);
                    textView.setTag(R.id.tag_original_view_font_size,originalTextSize);
                    textView.setTag("ZOOMABLE");
                }
                //add to layout
                addView(row);
                counter++;
            }
        }
    }

    private void readAttributes(Context context, AttributeSet attributeSet){
        Theme theme = context.getTheme();
        // Both default-style arguments are 0, so the defStyleAttr and defStyleRes passed to the
        // constructors play no part here; values come from the AttributeSet and the theme.
        TypedArray typedArray = theme.obtainStyledAttributes(attributeSet,R.styleable.BulletListView,0,0);
        try {
            bulletType = typedArray.getInt(R.styleable.BulletListView_bulletType,1);
            bulletText = typedArray.getString(R.styleable.BulletListView_bulletText);
            bulletImage= typedArray.getDrawable(R.styleable.BulletListView_bulletImage);
            // Colors default to black and sizes default to the unicode_default_text_size
            // dimension.
            bulletColor = typedArray.getColor(R.styleable.BulletListView_bulletColor, ContextCompat.getColor(getContext(),android.R.color.black));
            bulletSize = typedArray.getDimension(R.styleable.BulletListView_bulletSize,getResources().getDimension(R.dimen.unicode_default_text_size));

            listContent = typedArray.getString(R.styleable.BulletListView_listContent);
            textSplitter = typedArray.getString(R.styleable.BulletListView_textSplitter);
            textColor = typedArray.getColor(R.styleable.BulletListView_textColor,ContextCompat.getColor(getContext(),android.R.color.black) );
            textSize = typedArray.getDimension(R.styleable.BulletListView_textSize,getResources().getDimension(R.dimen.unicode_default_text_size));
            alphabets = context.getResources().getStringArray(R.array.bullets_alphabets);
            romanNumbers = context.getResources().getStringArray(R.array.bullets_roman_numbers);

            // content is still null during construction, so these rows come only from the
            // listContent attribute.
            buildRows();

        }
        finally {
            invalidate();
            requestLayout();
            typedArray.recycle();
        }
    }

    @Override
    public Drawable getDividerDrawable() {
        return super.getDividerDrawable();
    }

    /**
     * Stores the element and rebuilds the rows from its data, with its zoom, parse and language
     * settings.
     */
    public void setBulletListContent(ViewElement content){
        this.content = content;
        buildRows();
        this.invalidate();
        this.requestLayout();
    }
}
