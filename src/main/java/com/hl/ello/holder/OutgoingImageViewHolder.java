/*
 * Binds one outgoing image message in a list that supports multi-selection. The holder extends
 * SwappingHolder and passes it the MultiSelector, so the row can swap its background in selection
 * mode. bind loads the image, caption and time, then sets the upload controls from the status.
 * INPROGRESS shows the arc until 100, CANCELLED offers the upload button, PENDING shows the arc,
 * and any other status hides the control frame. The upload button sets the row's MESSAGE_STATUS
 * back to PENDING through the content resolver and then starts MessageSenderService.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hl.ello.AppResources;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.services.MessageSenderService;
import com.hl.ello.ui.activities.FullScreenImageViewActivity;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

import java.util.ArrayList;

public class OutgoingImageViewHolder extends com.bignerdranch.android.multiselector.SwappingHolder implements CursorBinder {

    private ImageView imageView;
    private TextView dateView;
    private TextView captionView;
    private View uploadButtonView;
    private ArcProgress progressView;
    private ImageView cancelView;
    private Activity activity;

    private ArrayList<String> paths = new ArrayList<String>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private com.bignerdranch.android.multiselector.MultiSelector multiSelector;
    private FrameLayout controlFrame;

    /**
     * multiSelector goes to the superclass and is also kept in this holder.
     */
    public OutgoingImageViewHolder(View convertView, final Activity activity, com.bignerdranch.android.multiselector.MultiSelector multiSelector) {
        // The selector must be passed to the superclass; it is also kept in a field of this
        // holder.
        super(convertView, multiSelector);

        this.multiSelector = multiSelector;
        this.activity = activity;
        // cache views
        imageView = (ImageView) convertView.findViewById(AppResources.id.image);
        captionView = (TextView) convertView.findViewById(AppResources.id.caption);
        dateView = (TextView) convertView.findViewById(AppResources.id.date);
        progressView = (ArcProgress) convertView.findViewById(AppResources.id.arc_progress);
        cancelView = (ImageView) convertView.findViewById(AppResources.id.btn_cancel);
        uploadButtonView = convertView.findViewById(AppResources.id.btn_upload);
        controlFrame = (FrameLayout) convertView.findViewById(AppResources.id.control_frame);
        // The selection-mode background is set to the default-mode drawable, so a selected row
        // keeps its normal background.
        setSelectionModeBackgroundDrawable(getDefaultModeBackgroundDrawable());
    }

    @Override
    public void bind(Cursor cursor) {

        final ChatMessage chatMessage = ChatMessage.fromCursor(cursor);

        try {
            // If the load fails, Glide shows the no_image drawable. A null path clears and hides
            // the image so a recycled holder shows nothing stale.
            String imagePath = chatMessage.getAttachmentPath();
            if (imagePath != null) {
                RequestOptions options = new RequestOptions().error(AppResources.drawable.no_image);
                Glide.with(activity)
                        .load(imagePath)
                        .apply(options)
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageBitmap(null);
                imageView.setVisibility(View.GONE);
            }

            // A null or empty caption is cleared and collapsed.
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

            // The status is compared case-insensitively. A null status throws and is caught below,
            // leaving the controls as they were.
            if (chatMessage.getStatus().equalsIgnoreCase("INPROGRESS")) {
                controlFrame.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(chatMessage.getProgressPercent());

                // At exactly 100 only the arc is hidden; the control frame stays visible from the
                // lines above. For example, 37 shows the arc at 37, and 100 hides it.
                if (chatMessage.getProgressPercent() != 100) {
                    progressView.setVisibility(View.VISIBLE);
                    controlFrame.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    uploadButtonView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    uploadButtonView.setVisibility(View.GONE);
                }

            } else if (chatMessage.getStatus().equalsIgnoreCase("CANCELLED")) {

                // A cancelled upload shows only the upload button, so the user can queue the
                // message again.
                controlFrame.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                cancelView.setVisibility(View.GONE);
                uploadButtonView.setVisibility(View.VISIBLE);

            } else {
                if (chatMessage.getStatus().equalsIgnoreCase("PENDING")) {

                    // A pending message shows the arc at its current percentage, with no cancel or
                    // upload button.
                    controlFrame.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    uploadButtonView.setVisibility(View.GONE);
                    progressView.setProgress(chatMessage.getProgressPercent());

                } else {

                    // Any other status, such as a finished send, collapses the whole control
                    // frame.
                    progressView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    uploadButtonView.setVisibility(View.GONE);
                    controlFrame.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("myerror", "error: " + e.getMessage(), e);
        }


        // The listeners are set outside the try, so they are attached even when binding threw.
        uploadButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The update is limited to "_id=?" with this message's row id, so only this
                // message is reset to PENDING before the sender service starts. The "" + prefix in
                // the toast turns a null path into "null".
                ContentValues values = new ContentValues(1);
                values.put("MESSAGE_STATUS", "PENDING");
                ElloCommon.getAppContext().getContentResolver().update(DataProvider.messagesUri, values, "_id=?",
                    new String[]{String.valueOf(chatMessage.getRowId())});
                MessageSenderService.start(ElloCommon.getAppContext());
                Toast.makeText(ElloCommon.getAppContext(), "" + chatMessage.getAttachmentPath(), Toast.LENGTH_LONG).show();
            }
        });

        // Every status branch above sets the cancel icon to GONE; when tapped, it only shows a
        // toast.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ElloCommon.getAppContext(), "cancel", Toast.LENGTH_LONG).show();
            }
        });

        // The full-screen viewer gets the path of the message captured at bind time.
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
