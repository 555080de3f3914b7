/*
 * Binds a file-download chat message to a row. The row shows a progress arc while the transfer is
 * below 100 percent, and the file name once it is finished. bind stores the attachment path in url
 * and sets a click listener; the listener calls openFile, which hands that path to any app that
 * can view it.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.ElloCommon;
import com.hl.ello.util.DateUtils;

public class DownloadViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private ArcProgress progressArc;
    private FrameLayout controlButtonHolder;
    private ImageView controlButton;
    private TextView title;
    private TextView date;
    /**
     * Set only when a finished message is bound, and read later by openFile.
     */
    String url;


    public DownloadViewHolder(View itemView,final Activity activity) {
        super(itemView);


        date = (TextView) itemView
                .findViewById(AppResources.id.date);

        progressArc = (ArcProgress) itemView
                .findViewById(AppResources.id.arc_progress);


        controlButton = (ImageView) itemView
                .findViewById(AppResources.id.control_btn);
        controlButtonHolder = (FrameLayout) itemView
                .findViewById(AppResources.id.control_btn_holder);

        title = (TextView) itemView
                .findViewById(AppResources.id.title);





    }

    public  void openFile(){
        // Get URI of file
        Uri uri = Uri.parse(url);

// Open file with user selected app
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri, "*/*");
        // The start goes through the application context, which has no task of its own, so a new
        // task is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app can handle the intent, nothing happens and no error is shown.
        if(intent.resolveActivityInfo(ElloCommon.getAppContext().getPackageManager(), 0) != null) {
            ElloCommon.getAppContext().startActivity(intent);
        }

    }

    @Override
    public void bind(Cursor cursor) {

        ChatMessage cm = ChatMessage.fromCursor(cursor);
        date.setText(DateUtils.formatMessageTime(cm.getTimestamp()));


        // Any value other than exactly 100 is treated as still downloading: no title yet, and
        // a tap opens nothing.
        if (cm.getProgressPercent() != 100) {
            controlButtonHolder.setVisibility(View.VISIBLE);
            progressArc.setVisibility(View.VISIBLE);
            progressArc.setProgress(cm.getProgressPercent());
            title.setText("");
            // A recycled row may carry the listener of a finished file, so it is cleared here.
            itemView.setOnClickListener(null);



        } else {
            controlButtonHolder.setVisibility(View.GONE);
            progressArc.setVisibility(View.GONE);

            controlButton.setVisibility(View.GONE);
            url = cm.getAttachmentPath();
            Uri uri = Uri.parse(url);
            // For example, a path ending in "/docs/report.pdf" gives the segment "report.pdf", and
            // ElloCommon.getFileName turns that into the shown title.
            String fileName = uri.getLastPathSegment();
            title.setText(ElloCommon.getFileName(fileName));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openFile();

                }
            });

        }

    }
}
