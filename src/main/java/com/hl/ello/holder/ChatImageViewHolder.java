/*
 * Renders one chat row that carries an image attachment, reading from the cursor's current
 * position. The constructor looks up the child views once and caches them. bind turns the row into
 * a ChatMessage and uses it to set the image, caption, sender name, time and transfer-progress
 * widgets. RecyclerView reuses holders, so each branch in bind sets a widget's content and its
 * visibility together; otherwise a previous row's state would show through. Glide loads the image
 * asynchronously into the cached ImageView, and tapping it opens FullScreenImageViewActivity with
 * the attachment path.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.ui.activities.FullScreenImageViewActivity;
import com.hl.ello.util.DateUtils;

import java.util.ArrayList;

public class ChatImageViewHolder extends RecyclerView.ViewHolder implements CursorBinder {


    public ImageView imageView;
    private TextView dateView;
    private TextView captionView;
    private TextView nameInGroupView;
    private FrameLayout controlFrame;
    private Button controlButton;
    private ArcProgress progressView;
    private ImageView cancelDownloadView;
    private Activity activity;
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private LinearLayout nameInGroup;

    /**
     * The activity is kept for two uses: it scopes Glide requests, and it starts the full-screen
     * viewer from the click listener. Resolving the views here means bind does no lookups while
     * the list scrolls.
     */
    public ChatImageViewHolder(View convertView, final Activity activity) {
        super(convertView);

        this.activity = activity;
        // cache views
        imageView = (ImageView) convertView.findViewById(AppResources.id.image);
        nameInGroupView = (TextView) convertView.findViewById(AppResources.id.name_in_group_tv);
        captionView = (TextView) convertView.findViewById(AppResources.id.caption);
        dateView = (TextView) convertView.findViewById(AppResources.id.date);

        controlFrame = (FrameLayout) convertView.findViewById(AppResources.id.control_frame);
        progressView = (ArcProgress) convertView.findViewById(AppResources.id.arc_progress);
        cancelDownloadView = (ImageView) convertView.findViewById(AppResources.id.cancel_download);
        controlButton = (Button) convertView.findViewById(AppResources.id.control_btn);
        nameInGroup = (LinearLayout) convertView.findViewById(AppResources.id.name_in_group);

    }

    /**
     * The caller must position the cursor on the wanted row before calling; ChatMessage.fromCursor
     * reads whatever row the cursor points at.
     */
    @Override
    public void bind(Cursor cursor) {

        final ChatMessage chatMessage = ChatMessage.fromCursor(cursor);

        // Any exception while filling the row is logged and swallowed, so one malformed row cannot
        // crash the list. The row may be left partly updated, but the click listener below is
        // still attached.
        try {
            String imagePath = chatMessage.getAttachmentPath();
            if (imagePath != null) {
                // If the load fails, Glide shows the no_image drawable instead of a blank image or
                // a picture left from a recycled row.
                RequestOptions options = new RequestOptions().error(AppResources.drawable.no_image);
                Glide.with(activity)
                        .load(imagePath)
                        .apply(options)
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            } else {
                // A recycled holder would otherwise keep the last image, so the bitmap is cleared
                // as well as hidden.
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.GONE);
            }

            // The caption's text and visibility depend on whether the message is empty. The sender
            // name is set the same way in both branches.
            String msg = chatMessage.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                captionView.setText(msg);
                captionView.setVisibility(View.VISIBLE);
                nameInGroupView.setText(chatMessage.resolveContactName());
            } else {
                captionView.setText("");
                captionView.setVisibility(View.GONE);
                nameInGroupView.setText(chatMessage.resolveContactName());
            }

            String dtimestamp = chatMessage.getTimestamp();
            dateView.setText(DateUtils.formatMessageTime(dtimestamp));

            // While a message is in progress, the arc shows its percentage until it reaches
            // exactly 100; at 100 the control frame and the arc are hidden. For example, 42 shows
            // the arc at 42, and 100 hides it. When the message is not in progress, both are
            // hidden. The sender-name row is visible in every case.
            if (chatMessage.isInProgress()) {
                controlFrame.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(chatMessage.getProgressPercent());
                nameInGroupView.setVisibility(View.VISIBLE);
                nameInGroup.setVisibility(View.VISIBLE);
                if (chatMessage.getProgressPercent() != 100) {
                    progressView.setVisibility(View.VISIBLE);
                    controlFrame.setVisibility(View.VISIBLE);
                    nameInGroupView.setVisibility(View.VISIBLE);
                } else {
                    controlFrame.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    nameInGroupView.setVisibility(View.VISIBLE);
                    nameInGroup.setVisibility(View.VISIBLE);
                }
            } else {
                progressView.setVisibility(View.GONE);
                controlFrame.setVisibility(View.GONE);
                nameInGroupView.setVisibility(View.VISIBLE);
                nameInGroup.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("myerror", "error: " + e.getMessage(), e);
        }

        // The listener is set outside the try, so it is installed even when binding threw.
        // chatMessage is final so the anonymous class can capture it, and the path is read from
        // that captured message when the user taps.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FullScreenImageViewActivity.class);
                intent.putExtra("path", chatMessage.getAttachmentPath());
                activity.startActivity(intent);
            }
        });


    }
}
