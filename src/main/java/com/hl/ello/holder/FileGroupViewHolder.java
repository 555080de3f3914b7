/*
 * Binds a file message in a group chat to a row. It shows the message text or the file name as the
 * title, the sender and the time, and a progress arc while the transfer runs. bind decides the
 * layout from isInProgress and the progress percent. Only a finished file sets url and a click
 * listener that calls openFile, which offers the file to any app able to view it.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.util.ElloCommon;
import com.hl.ello.util.DateUtils;

public class FileGroupViewHolder extends RecyclerView.ViewHolder implements CursorBinder {

    private ArcProgress progressArc;
    private ImageButton controlButton;
    private TextView date;
    private TextView title;
    /**
     * Written only when a finished file is bound, and read by openFile.
     */
    String url;


    private TextView nameInGroupText;
    private LinearLayout nameInGroupLayout;

    public FileGroupViewHolder(View itemView, Activity activity) {
        super(itemView);


        date = (TextView) itemView
                .findViewById(AppResources.id.date);

        title = (TextView) itemView
                .findViewById(AppResources.id.title);

        controlButton = (ImageButton) itemView
                .findViewById(AppResources.id.control_btn);
        progressArc = (ArcProgress) itemView
                .findViewById(AppResources.id.arc_progress);

        nameInGroupText=(TextView) itemView
                .findViewById(AppResources.id.name_in_group_tv);
        nameInGroupLayout=(LinearLayout) itemView
                .findViewById(AppResources.id.name_in_group);



    }


    /**
     * Builds a view intent from url with a wildcard type and starts it from the application
     * context, which is why FLAG_ACTIVITY_NEW_TASK is added.
     */
    public  void openFile(){
        // Get URI of file
        Uri uri = Uri.parse(url);

// Open file with user selected app
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri, "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing is started, and nothing is reported, when no installed app resolves the intent.
        if(intent.resolveActivityInfo(ElloCommon.getAppContext().getPackageManager(), 0) != null) {
            ElloCommon.getAppContext().startActivity(intent);
        }

    }



    @Override
    public void bind(Cursor cursor) {

        ChatMessage cm = ChatMessage.fromCursor(cursor);

        // The message text is the title at first. A finished file overwrites it below with the
        // file name. An empty message clears the text but leaves the title's visibility as it was.
        String msg = cm.getMessage();
        if (!TextUtils.isEmpty(msg)) {
            title.setText(msg);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setText("");
        }

        // Unlike the contact rows, the sender shown here is the raw value of getFrom.
        nameInGroupText.setText(cm.getFrom());
        date.setText(DateUtils.formatMessageTime(cm.getTimestamp()));
        // Progress is decided by isInProgress, not by percent. A transfer that is neither in
        // progress nor at 100 shows the control button without the arc. Only a finished file
        // opens on a tap.
        itemView.setOnClickListener(null);
        if (cm.isInProgress()) {
            progressArc.setVisibility(View.VISIBLE);
            controlButton.setVisibility(View.VISIBLE);
            progressArc.setProgress(cm.getProgressPercent());

        } else {
            progressArc.setVisibility(View.GONE);
            // The sender's name is made visible only in this branch. An in-progress bind leaves
            // the name's visibility as the recycled row had it.
            nameInGroupText.setVisibility(View.VISIBLE);
            nameInGroupLayout.setVisibility(View.VISIBLE);
            if (cm.getProgressPercent() != 100) {
                controlButton.setVisibility(View.VISIBLE);
            } else {
                controlButton.setVisibility(View.GONE);
                // For a path ending in "/docs/report.pdf" the last segment is "report.pdf", which
                // ElloCommon.getFileName turns into the title.
                url = cm.getAttachmentPath();
                Uri uri = Uri.parse(url);
                String fileName = uri.getLastPathSegment();
                title.setText(ElloCommon.getFileName(fileName));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openFile();

                    }
                });




            }


            nameInGroupText.setVisibility(View.VISIBLE);
            nameInGroupLayout.setVisibility(View.VISIBLE);


        }
    }
}
