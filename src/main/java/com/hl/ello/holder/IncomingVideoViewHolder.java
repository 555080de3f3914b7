/*
 * Each bind chooses one of four control states for a video row from isInProgress, the progress
 * percentage and the status. These are: downloading with the arc, finished with the play button,
 * cancelled with the control button, and ready with the play button. The player's MediaItem list
 * is built during bind and captured by the thumbnail listener, so a tap plays this row's
 * attachment. All of bind runs inside a try, so a failure is logged and the row may be left partly
 * bound.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.belteza.common.util.HLApplication;
import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.util.VideoPlayerLauncher;
import com.hl.ello.AppResources;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.DateUtils;

import java.util.ArrayList;

/**
 * Binds a video message: a Glide thumbnail of the attachment, the caption, the sender name, the
 * progress, and a play button. Tapping the thumbnail launches VideoPlayerLauncher.
 */
public class IncomingVideoViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private ImageView thumbView;
    private TextView captionView;
    private TextView dateView;
    private FrameLayout controlFrame;
    private Button controlButton;
    private TextView nameView;
    private ArcProgress progressView;
    private ImageView cancelView;
    private ImageView playButton;
    private Activity activity;
    private LinearLayout nameInGroup;

    /**
     * The views are cached once here. The activity is kept for Glide requests and for launching
     * the video player.
     */
    public IncomingVideoViewHolder(View convertView, Activity activity) {
        super(convertView);

        thumbView = (ImageView) convertView.findViewById(AppResources.id.thumb);
        captionView = (TextView) convertView.findViewById(AppResources.id.caption);
        dateView = (TextView) convertView.findViewById(AppResources.id.date);
        controlFrame = (FrameLayout) convertView.findViewById(AppResources.id.control_frame);
        progressView = (ArcProgress) convertView.findViewById(AppResources.id.arc_progress);
        playButton = (ImageView) convertView.findViewById(AppResources.id.playButton);
        cancelView = (ImageView) convertView.findViewById(AppResources.id.cancel_download);
        controlButton = (Button) convertView.findViewById(AppResources.id.control_btn);
        nameView = (TextView) convertView.findViewById(AppResources.id.name_in_group_tv);
        nameInGroup = (LinearLayout) convertView.findViewById(AppResources.id.name_in_group);
        this.activity = activity;

    }

    @Override
    public void bind(Cursor cursor) {

        final ChatMessage chatMessage = ChatMessage.fromCursor(cursor);

        try {
            // This list holds at most one item, the attachment. It stays empty when the path is
            // null.
            ArrayList<MediaItem> resultItems = new ArrayList<MediaItem>();
            String videoPath = chatMessage.getAttachmentPath();
            if (videoPath != null) {
                MediaItem item = new MediaItem();
                item.setSource(videoPath);
                resultItems.add(item);

                // Glide is given the video path itself to produce the thumbnail image.
                Glide.with(activity)
                        .load(videoPath)
                        .into(thumbView);
                thumbView.setVisibility(View.VISIBLE);
            } else {
                // The bitmap is cleared so a recycled holder does not keep the previous row's
                // thumbnail.
                thumbView.setImageBitmap(null);
                thumbView.setVisibility(View.GONE);
            }

            String msg = chatMessage.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                captionView.setText(msg);
                captionView.setVisibility(View.VISIBLE);
            } else {
                captionView.setText("");
                captionView.setVisibility(View.GONE);
            }

            String dtimestamp = chatMessage.getTimestamp();
            dateView.setText(DateUtils.formatMessageTime(dtimestamp));
            // The sender name is set before the state branches. Every branch except the cancelled
            // one makes it visible.
            nameView.setText(chatMessage.resolveContactName());

            // The arc value is set before the 100 check, so at 100 it holds 100 while hidden. For
            // example, 60 shows the arc at 60 with play hidden, and 100 hides the arc and shows
            // play.
            if (chatMessage.isInProgress()) {
                controlFrame.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                nameView.setVisibility(View.VISIBLE);
                nameInGroup.setVisibility(View.VISIBLE);
                progressView.setProgress(chatMessage.getProgressPercent());
                if (chatMessage.getProgressPercent() != 100) {
                    progressView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    controlFrame.setVisibility(View.VISIBLE);
                    nameView.setVisibility(View.VISIBLE);
                    nameInGroup.setVisibility(View.VISIBLE);
                } else {
                    controlFrame.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    nameView.setVisibility(View.VISIBLE);
                    nameInGroup.setVisibility(View.VISIBLE);
                }


            } else {
                // Status is compared case-insensitively, so "cancelled" also matches. A null
                // status throws here and lands in the catch below. The cancelled branch sets only
                // the arc, the cancel icon and the control button, so the control frame, play
                // button and name rows keep the visibility they already had.
                if (chatMessage.getStatus().equalsIgnoreCase("CANCELLED")) {
                    progressView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    controlButton.setVisibility(View.VISIBLE);
                } else {
                    // Any other finished status is treated as ready to play and hides the control
                    // button.
                    controlFrame.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    nameView.setVisibility(View.VISIBLE);
                    nameInGroup.setVisibility(View.VISIBLE);
                    controlButton.setVisibility(View.GONE);
                }
            }

            // Tapping the control button shows the attachment path in a long toast. The "" +
            // prefix turns a null path into the text "null" instead of throwing.
            controlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.withAppendedPath(DataProvider.messagesUri, String.valueOf(chatMessage.getRowId()));
                    Toast.makeText(HLApplication.getAppContext(), "" + chatMessage.getAttachmentPath(), Toast.LENGTH_LONG).show();
                }
            });


            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This launches the player on the list captured at bind time, starting at its
                    // first entry.
                    VideoPlayerLauncher.forActivity(activity).setMediaItems(resultItems).setIndex(0).launch();
                }
            });
        } catch (Exception e) {
            Log.e("myerror", "error: " + e.getMessage(), e);
        }
    }
}
