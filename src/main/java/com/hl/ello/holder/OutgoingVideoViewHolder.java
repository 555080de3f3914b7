/*
 * Renders an outgoing video message row in a RecyclerView. bind turns the cursor row into a
 * ChatMessage, then sets the thumbnail, caption, time and a control area whose visibility depends
 * on the message status. The control button writes PENDING back to the messages table through the
 * content resolver and starts MessageSenderService. Tapping the thumbnail opens the video player
 * on the attachment. Listeners are replaced on every bind so they capture that bind's message. Any
 * exception inside bind is logged, and views not yet reached keep their earlier state.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.belteza.common.util.HLApplication;
import com.belteza.mediaplayer.model.MediaItem;
import com.belteza.mediaplayer.util.VideoPlayerLauncher;
import com.hl.ello.R;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.services.MessageSenderService;
import com.hl.ello.util.DateUtils;

import java.util.ArrayList;

/**
 * Fills one video row from the cursor. Views are looked up once here and reused on every bind, so
 * each bind must set every view's state again.
 */
public class OutgoingVideoViewHolder extends RecyclerView.ViewHolder implements CursorBinder {
    /**
     * Host activity, used as the Glide context and to launch the video player.
     */
    private Activity activity;
    private ImageView thumbnail;
    private TextView caption, date;
    /**
     * The arc is shown while the status is INPROGRESS below 100 percent, or while it is PENDING.
     */
    private ArcProgress progress;
    private ImageView playButton,cancelButton;
    /**
     * Retry control, visible only for the CANCELLED status; its click listener resets the row to
     * PENDING.
     */
    private View controlButton;
    private FrameLayout controlFrame;

    public OutgoingVideoViewHolder(View itemView, Activity activity) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumb);
        caption = (TextView) itemView.findViewById(R.id.caption);
        date = (TextView) itemView.findViewById(R.id.date);
        progress=(ArcProgress)itemView.findViewById(R.id.arc_progress);
        playButton=(ImageView) itemView.findViewById(R.id.playButton);
        cancelButton=(ImageView)itemView.findViewById(R.id.cancel_download);
        controlButton=itemView.findViewById(R.id.control_btn);
        controlFrame=(FrameLayout)itemView.findViewById(R.id.control_frame);

        this.activity = activity;
    }

    @Override
    public void bind(Cursor cursor) {
        final ChatMessage message = ChatMessage.fromCursor(cursor);
        try {
            // Holds at most one item, the attachment path, and stays empty when the path is null;
            // the thumbnail click listener reads this list.
            final ArrayList<MediaItem> mediaItems = new ArrayList<>();
            String videoPath=message.getAttachmentPath();
            if (videoPath!=null) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setSource(videoPath);
                mediaItems.add(mediaItem);
                // Glide loads the path into the reused ImageView, so a new bind replaces whatever
                // an earlier row had requested for it.
                Glide.with(activity).load(videoPath).into(thumbnail);
                thumbnail.setVisibility(View.VISIBLE);
            } else {
                // Clears the image so a recycled view does not keep the previous row's thumbnail
                // while it is hidden.
                thumbnail.setImageBitmap(null);
                thumbnail.setVisibility(View.GONE);
            }
            final String msg=message.getMessage();

            // TextUtils.isEmpty treats null and empty text alike, so both hide the caption.
            if(TextUtils.isEmpty(msg)){
                caption.setText("");
                caption.setVisibility(View.GONE);
            }else {
                caption.setText(msg);
                caption.setVisibility(View.VISIBLE);
            }

            // formatMessageTime shows only the time for today's messages and only the date
            // otherwise, and returns the raw text if it cannot parse it.
            date.setText(DateUtils.formatMessageTime(message.getTimestamp()));
            // Status matching ignores case; a null status throws here and the catch below logs it,
            // leaving the control views as the previous bind set them.
            if(message.getStatus().equalsIgnoreCase("INPROGRESS")){
                controlFrame.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                // The arc value is set before the 100 check: 40 shows the arc at 40 with play
                // hidden, while 100 hides the arc and shows the play button instead.
                progress.setProgress(message.getProgressPercent());
                if(message.getProgressPercent()!=100){
                    progress.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    controlFrame.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    controlButton.setVisibility(View.GONE);
                }else {
                    playButton.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    controlButton.setVisibility(View.GONE);
                }

            }else if(message.getStatus().equalsIgnoreCase("CANCELLED")){
                // CANCELLED shows the play icon plus the retry control, the only branch where
                // controlButton is visible.
                playButton.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                controlButton.setVisibility(View.VISIBLE);
                controlFrame.setVisibility(View.VISIBLE);
                Toast.makeText(HLApplication.getAppContext(),"we entered cancelled",Toast.LENGTH_LONG).show();

            }else if(message.getStatus().equalsIgnoreCase("PENDING")) {
                // PENDING always shows the arc at the stored percent with no buttons.
                playButton.setVisibility(View.GONE);
                controlFrame.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                controlButton.setVisibility(View.GONE);
                progress.setProgress(message.getProgressPercent());
            } else {
                // Any other status shows only the play icon inside the control frame.
                playButton.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                controlButton.setVisibility(View.GONE);
                controlFrame.setVisibility(View.VISIBLE);

            }
            // Set on every bind because the view is recycled; the anonymous listener captures this
            // bind's message so it updates the right row.
            controlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentValues values = new ContentValues(1);
                    values.put("MESSAGE_STATUS", "PENDING");
                    // Matches on _id with the row id read from the cursor, so only this message's
                    // MESSAGE_STATUS becomes PENDING.
                    HLApplication.getAppContext().getContentResolver().update(DataProvider.messagesUri,values,"_id=?",new String[]{String.valueOf(message.getRowId())});
                    MessageSenderService.start(HLApplication.getAppContext());
                    Toast.makeText(HLApplication.getAppContext(),""+message.getAttachmentPath(),Toast.LENGTH_LONG).show();
                }
            });

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the player at index 0, the single attachment; the thumbnail is hidden
                    // when there is no path, so this is only reachable with a one-item list.
                    VideoPlayerLauncher.forActivity(activity).setMediaItems(mediaItems).setIndex(0).launch();
                }
            });
        } catch (Exception e) {
            Log.e("myerror","error: "+e.getMessage(),e);
        }
    }
}
