/*
 * Base for block types that turn a ViewElement into a view. Each subclass supplies a layout id and
 * binds content, while inflateRow runs the shared steps in a fixed order. It finds the parent
 * group, inflates without attaching, adds the row, applies size, weight, padding, relative rules,
 * background and audio handlers from the element, and then calls bindRow. The row must be added
 * before its attributes are applied, because updateViewLayout works on a child of rowContainer.
 */
package com.belteza.unicodeviewer.blocks;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belteza.common.util.HLApplication;
import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.d.AudioPlayer;
import com.belteza.unicodeviewer.c.ViewElement;

public abstract class RowBuilder {

  public abstract int getLayoutId();

  public View inflateRow(final Activity activity, final ViewElement element, ViewGroup rowContainer) {
    // A parent id of 0, or one with no matching view, falls back to unicode_rows. A parent row
    // must therefore be built before its children can be nested in it.
    ViewGroup parentView = (ViewGroup) rowContainer.findViewById(element.getParentId());
    if(parentView == null) {
      parentView = (ViewGroup) rowContainer.findViewById(ResourceIds.id.unicode_rows);
    }
    // Inflating against parentView without attaching gives the row layout params of the parent's
    // type, and the LinearLayout and RelativeLayout checks below rely on that.
    View row = LayoutInflater.from(activity).inflate(getLayoutId(), parentView, false);

    addRowToGroup(activity, element, parentView, row);

    applyAttributes(activity, element, parentView, row);

    bindRow(activity, element, parentView, row);
    return row;
  }

  /**
   * This is a public hook, so a subclass can override it to place the row somewhere other than the
   * end of the group.
   */
  public void addRowToGroup(Activity activity, ViewElement element, ViewGroup rowContainer, View row) {
    rowContainer.addView(row);
  }

  private void applyAttributes(final Activity activity, final ViewElement element, ViewGroup rowContainer, View row) {
    // The record id becomes the view id, so later elements can find this row as their parent or
    // name it in START_OF and END_OF rules.
    row.setId(element.getRecordId());

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    float fontScale = prefs.getFloat("PREF_FONT_SCALE_FACTOR", 1f);

    // -1 means wrap content, 9999 means match parent, anything else is in dp
    if(!TextUtils.isEmpty(element.getWidth())) {
      // Integer.valueOf throws NumberFormatException for a non-numeric width. For example, "120"
      // becomes dpToPx(120) pixels; if the element is zoomable and the scale is 1.5, that size is
      // multiplied by 1.5 and truncated, and the unscaled pixels are kept in a tag so a later
      // rescale can start from them.
      int modifiedWidth;
      int rawWidth = Integer.valueOf(element.getWidth());
      if(rawWidth == -1) {
        modifiedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        row.getLayoutParams().width = modifiedWidth;
      } else if(rawWidth == 9999) {
        modifiedWidth = ViewGroup.LayoutParams.FILL_PARENT;
        row.getLayoutParams().width = modifiedWidth;
      } else {
        modifiedWidth = HLApplication.dpToPx(rawWidth);
        if(element.isZoomable()) {
          row.setTag(ResourceIds.id.tag_original_view_width, modifiedWidth);
          row.getLayoutParams().width = (int)(modifiedWidth * fontScale);
        } else {
          row.getLayoutParams().width = modifiedWidth;
        }
      }
    }

    if(!TextUtils.isEmpty(element.getHeight())) {
      int modifiedHeight;
      int rawHeight = Integer.valueOf(element.getHeight());
      if(rawHeight == -1) {
        modifiedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        row.getLayoutParams().height = modifiedHeight;
      } else if(rawHeight == 9999) {
        modifiedHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        row.getLayoutParams().height = modifiedHeight;
      } else {
        modifiedHeight = HLApplication.dpToPx(rawHeight);
        // A zoomable row keeps the scaled height and stores the unscaled pixels in a tag, while
        // any other row ends with plain dpToPx pixels.
        row.getLayoutParams().height = (int)(modifiedHeight * fontScale);
        if(element.isZoomable()) {
          row.setTag(ResourceIds.id.tag_original_view_height, modifiedHeight);
          row.getLayoutParams().height = (int)(modifiedHeight * fontScale);
        } else {
          row.getLayoutParams().height = modifiedHeight;
        }
      }
    }

    // Weight is only set for rows nested under a parent element inside a LinearLayout. An element
    // at the top level, with parent id 0, gets no weight.
    if(!TextUtils.isEmpty(element.getWeight()) && element.getParentId() != 0
        && row.getLayoutParams() instanceof LinearLayout.LayoutParams) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
      int rawWeight = Integer.valueOf(element.getWeight());
      params.weight = rawWeight;
      rowContainer.updateViewLayout(row, params);
    }
    // An element padding of 0 keeps the layout's own padding, so it cannot clear that padding.
    // Start and end map to left and right here whatever the layout direction; for example, a
    // paddingStart of 8 becomes dpToPx(8) on the left.
    int paddingLeft = row.getPaddingLeft();
    int paddingTop = row.getPaddingTop();
    int paddingRight = row.getPaddingRight();
    int paddingBottom = row.getPaddingBottom();
    if(element.getPaddingStart() != 0) {
      paddingLeft = HLApplication.dpToPx(element.getPaddingStart());
    }
    if(element.getPaddingEnd() != 0) {
      paddingRight = HLApplication.dpToPx(element.getPaddingEnd());
    }
    if(element.getPaddingTop() != 0) {
      paddingTop = HLApplication.dpToPx(element.getPaddingTop());
    }
    if(element.getPaddingBottom() != 0) {
      paddingBottom = HLApplication.dpToPx(element.getPaddingBottom());
    }
    row.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    // Alignment values are matched ignoring case, and any value other than START, CENTER or END
    // adds no rule. START_OF and END_OF take another row's record id, because those ids become
    // view ids.
    if(element.getParentId() != 0 && row.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) row.getLayoutParams();
      if(!TextUtils.isEmpty(element.getAlignParent())) {
        if(element.getAlignParent().equalsIgnoreCase("START")) {
          params.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else if(element.getAlignParent().equalsIgnoreCase("CENTER")) {
          params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if(element.getAlignParent().equalsIgnoreCase("END")) {
          params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
      }

      if(element.getToStartOf() != 0) {
        params.addRule(RelativeLayout.START_OF, element.getToStartOf());
      }
      if(element.getToEndOf() != 0) {
        params.addRule(RelativeLayout.END_OF, element.getToEndOf());
      }
      rowContainer.updateViewLayout(row, params);
    }

    // For COLOR, Color.parseColor throws IllegalArgumentException on a string it cannot parse. For
    // RESOURCE, the drawable is looked up by name, and getIdentifier gives 0 when no drawable has
    // that name.
    if(!TextUtils.isEmpty(element.getBackgroundType()) && !TextUtils.isEmpty(element.getBackground())) {
      if(element.getBackgroundType().equals("COLOR")) {
        row.setBackgroundColor(Color.parseColor(element.getBackground()));
      } else if(element.getBackgroundType().equals("RESOURCE")) {
        row.setBackgroundResource(
            activity.getResources().getIdentifier(element.getBackground(), "drawable", activity.getPackageName()));
      }
    }

    // Both handlers play the file-code MP3 from unicode_audios under the app files dir, clipped to
    // a millisecond range. A tap plays the short range and a long press plays the long range.
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AudioPlayer.create(activity)
            .setUri(Uri.parse(HLApplication.getAppFilesDir() + "/unicode_audios/" + element.getFileCode() + ".mp3"))
            .setRange(element.getAudioStartMillis(), element.getAudioEndMillis())
            .play();
      }
    };

    if(element.isSupportsAudio()) {
      row.setOnClickListener(clickListener);
    }

    if(element.isSupportsAudioLong()) {
      View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          AudioPlayer.create(activity)
              .setUri(Uri.parse(HLApplication.getAppFilesDir() + "/unicode_audios/" + element.getFileCode() + ".mp3"))
              .setRange(element.getAudioLongStartMillis(), element.getAudioLongEndMillis())
            .play();
          // Returning true consumes the long press, so the tap handler does not also play.
          return true;
        }
      };

      row.setOnLongClickListener(longClickListener);
    }

    if(element.isZoomable()) {
      // This plain tag marks the row as zoomable. It is separate from the keyed tags that hold the
      // original width and height.
      row.setTag("ZOOMABLE");
    }
  }

  /**
   * This runs last, after the row is attached and styled, so subclasses can read or rescale its
   * final state.
   */
  public abstract void bindRow(Activity activity, ViewElement element, ViewGroup rowContainer, View row);
}
