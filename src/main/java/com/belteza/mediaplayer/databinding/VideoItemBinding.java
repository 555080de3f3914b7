/*
 * Holds final references to the nine named views of the video item, set once by the protected
 * constructor. ItemVideoBinding supplies them from its mapped bindings array. The title,
 * description and duration fields are typed as LocaleTextView, so they carry that view's font
 * handling.
 */
package com.belteza.mediaplayer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belteza.localemanager.ui.views.LocaleTextView;

public abstract class VideoItemBinding extends ViewDataBinding {
  
  public final TextView readBookLink;
  
  public final RelativeLayout row;
  
  public final AppCompatImageView verticalDots;
  
  /**
   * Typed LocaleTextView, unlike the TextView in the expandable item binding.
   */
  public final LocaleTextView videoDescription;
  
  public final RelativeLayout videoDetails;
  
  public final LocaleTextView videoDurationText;
  
  public final ImageView videoThumbnail;
  
  public final RelativeLayout videoThumbnailDetails;
  
  public final LocaleTextView videoTitle;
  
  /**
   * Arguments are stored as given, so a subclass must supply them in this exact order.
   */
  protected VideoItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
    , TextView readBookLink
    , RelativeLayout row
    , AppCompatImageView verticalDots
    , LocaleTextView videoDescription
    , RelativeLayout videoDetails
    , LocaleTextView videoDurationText
    , ImageView videoThumbnail
    , RelativeLayout videoThumbnailDetails
    , LocaleTextView videoTitle
  ) {
    super(bindingComponent, root, localFieldCount);
    this.readBookLink = readBookLink;
    this.row = row;
    this.verticalDots = verticalDots;
    this.videoDescription = videoDescription;
    this.videoDetails = videoDetails;
    this.videoDurationText = videoDurationText;
    this.videoThumbnail = videoThumbnail;
    this.videoThumbnailDetails = videoThumbnailDetails;
    this.videoTitle = videoTitle;
  }
}
