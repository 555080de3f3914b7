/*
 * Holds final references to the ten named views of the expandable video item. They are set once by
 * the protected constructor from a subclass, which supplies them already cast from its mapped
 * bindings array. Compared with VideoItemBinding, it adds expandCollapseToggleIcon and types the
 * text views as plain TextView.
 */
package com.belteza.mediaplayer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class ExpandableVideoItemBinding extends ViewDataBinding {
  
  /**
   * Present here but not in VideoItemBinding.
   */
  public final AppCompatImageView expandCollapseToggleIcon;
  
  public final TextView readBookLink;
  
  public final RelativeLayout row;
  
  public final AppCompatImageView verticalDots;
  
  public final TextView videoDescription;
  
  public final RelativeLayout videoDetails;
  
  public final TextView videoDurationText;
  
  public final ImageView videoThumbnail;
  
  public final RelativeLayout videoThumbnailDetails;
  
  public final TextView videoTitle;
  
  /**
   * localFieldCount goes straight to ViewDataBinding; the view arguments are stored unchecked, so
   * a subclass must pass them in this parameter order.
   */
  protected ExpandableVideoItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
    , AppCompatImageView expandCollapseToggleIcon
    , TextView readBookLink
    , RelativeLayout row
    , AppCompatImageView verticalDots
    , TextView videoDescription
    , RelativeLayout videoDetails
    , TextView videoDurationText
    , ImageView videoThumbnail
    , RelativeLayout videoThumbnailDetails
    , TextView videoTitle
  ) {
    super(bindingComponent, root, localFieldCount);
    this.expandCollapseToggleIcon = expandCollapseToggleIcon;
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
