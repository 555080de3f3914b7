/*
 * Binds a file message to a row. While the transfer is not at 100 percent it shows a progress arc
 * and control button. Once finished it shows the file name and the sender, and sets a click
 * listener that calls openFile. openFile reads the url stored by that bind and offers the file to
 * any app that can view it.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.ElloCommon;
import com.hl.ello.util.DateUtils;

public class FileViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private ArcProgress progressArc;
    private FrameLayout controlButtonHolder;
    private ImageButton controlButton;
    private TextView title;
    private TextView date;
    /**
     * Set only by a finished bind, and read when the row is tapped.
     */
    String url;

    private TextView nameInGroupText;
    private LinearLayout nameInGroupLayout;


    public FileViewHolder(View itemView,final Activity activity) {
        super(itemView);


        date = (TextView) itemView
                .findViewById(AppResources.id.date);
        controlButton = (ImageButton) itemView
                .findViewById(AppResources.id.control_btn);
        progressArc = (ArcProgress) itemView
                .findViewById(AppResources.id.arc_progress);
        controlButtonHolder = (FrameLayout) itemView
                .findViewById(AppResources.id.control_btn_holder);

        title = (TextView) itemView
                .findViewById(AppResources.id.title);

        nameInGroupText=(TextView) itemView
                .findViewById(AppResources.id.name_in_group_tv);
        nameInGroupLayout=(LinearLayout) itemView
                .findViewById(AppResources.id.name_in_group);





    }

    /**
     * Starts a view intent for url from the application context. That context has no task, so
     * FLAG_ACTIVITY_NEW_TASK is needed.
     */
    public  void openFile(){
        // Get URI of file
        Uri uri = Uri.parse(url);

// Open file with user selected app
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // With the wildcard type, any viewer that handles the URI may be picked.
        intent.setDataAndType(uri, "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app resolves the intent, the tap silently does nothing.
        if(intent.resolveActivityInfo(ElloCommon.getAppContext().getPackageManager(), 0) != null) {
            ElloCommon.getAppContext().startActivity(intent);
        }

    }

    @Override
    public void bind(Cursor cursor) {

        ChatMessage cm = ChatMessage.fromCursor(cursor);
        date.setText(DateUtils.formatMessageTime(cm.getTimestamp()));


        // The text is set on every bind, but it is made visible only in the finished branch. An
        // unfinished bind keeps whatever visibility the recycled row had.
        nameInGroupText.setText(cm.getFrom());

        // Only exactly 100 counts as finished. Every other value keeps the progress arc and
        // control holder visible, with no title yet and nothing to open on a tap.
        if (cm.getProgressPercent() != 100) {
            controlButtonHolder.setVisibility(View.VISIBLE);
            progressArc.setVisibility(View.VISIBLE);
            progressArc.setProgress(cm.getProgressPercent());
            title.setText("");
            // The listener from a recycled finished row must be dropped, or a tap would open that
            // row's file.
            itemView.setOnClickListener(null);

        } else {
            controlButtonHolder.setVisibility(View.GONE);
            progressArc.setVisibility(View.GONE);

            controlButton.setVisibility(View.GONE);
            url = cm.getAttachmentPath();
            Uri uri = Uri.parse(url);
            // For a path ending in "/docs/report.pdf" the segment is "report.pdf", and
            // ElloCommon.getFileName produces the title from it.
            String fileName = uri.getLastPathSegment();
            title.setText(ElloCommon.getFileName(fileName));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openFile();

                }
            });

            nameInGroupText.setVisibility(View.VISIBLE);
            nameInGroupLayout.setVisibility(View.VISIBLE);


        }

    }
}
