/*
 * Fills a list from one query on the external MediaStore video table and plays the tapped entry.
 * loadVideos runs a managed query whose cursor and row count back both the adapter and the click
 * listener. For each row, the adapter reads the display name and size from that cursor, looks the
 * row's id up again, and loads a micro thumbnail. A tap reads the file path from the same cursor
 * and passes it as the Intent data to BasePlayerActivity.
 */
package com.hl.ello.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belteza.mediaplayer.ui.BasePlayerActivity;
import com.hl.ello.AppResources;
import com.hl.ello.util.ElloCommon;

/**
 * Lists the external-storage videos from MediaStore and opens the chosen one in BasePlayerActivity.
 */
public class VideoStoredInSDCard extends Activity{
    ListView videoList;
    /**
     * Row count taken when the query runs. getCount returns it, so the list length stays fixed
     * even if MediaStore changes later.
     */
    int videoCount;
    private Cursor cursor;
    /**
     * Shared scratch index. The click listener and getView each set it just before reading, so its
     * value between calls carries no meaning.
     */
    private int columnIndex;
    String[] projects;
    private AdapterView.OnItemClickListener itemClickListener;

    public VideoStoredInSDCard() {
        this.projects = new String[] { "_data", "video_id" };
        // Created in the constructor, before onCreate; it touches cursor only on a click, after
        // loadVideos has set it.
        this.itemClickListener = new AdapterView.OnItemClickListener() {
            @SuppressWarnings("deprecation")
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                System.gc();
                VideoStoredInSDCard.this.columnIndex = VideoStoredInSDCard.this.cursor
                        .getColumnIndexOrThrow("_data");
                // Adapter positions match cursor rows one to one, so the clicked position selects
                // the same row that getView displayed.
                VideoStoredInSDCard.this.cursor.moveToPosition(position);
                String filename = VideoStoredInSDCard.this.cursor
                        .getString(VideoStoredInSDCard.this.columnIndex);

                Intent intent = new Intent(VideoStoredInSDCard.this, BasePlayerActivity.class);
                intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                // The _data value is a file path; Uri.parse turns a plain path into a Uri without
                // a scheme.
                intent.setData(Uri.parse(filename));

                ElloCommon.startActivityWithFade(VideoStoredInSDCard.this, intent, false);
            }
        };
    }


    private void loadVideos() {
        System.gc();
        String[] proj = { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE };
        // managedQuery ties the cursor to the activity lifecycle, so the activity closes it. With
        // no selection and no sort order, it returns every row in the provider's default order.
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
                null, null, null);
        videoCount = cursor.getCount();
        videoList = (ListView) findViewById(AppResources.id.PhoneVideoList);
        videoList
                .setAdapter(new VideoStoredInSDCard.VideoListAdapter(
                        getApplicationContext()));
        videoList.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.ello_activity_video_main);

        loadVideos();
    }

    /**
     * Holds one row's three views. getView creates a new holder on each call and does not store it
     * on the row view.
     */
    static class ViewHolder {
        TextView titleView;
        TextView sizeView;
        ImageView thumbnailView;
    }

    public class VideoListAdapter extends BaseAdapter {
        private Context context;

        public VideoListAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return videoCount;
        }

        /**
         * Returns the position itself as a boxed Integer, not the row's data.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call, ignoring convertView, and runs one extra MediaStore
         * query and one thumbnail load for each row shown.
         */
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            System.gc();
            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(AppResources.layout.ello_videolistitem, parent, false);
            VideoStoredInSDCard.ViewHolder holder = new VideoStoredInSDCard.ViewHolder();
            holder.titleView = ((TextView) view.findViewById(AppResources.id.txtTitle));
            holder.sizeView = ((TextView) view.findViewById(AppResources.id.txtSize));
            holder.thumbnailView = ((ImageView) view.findViewById(AppResources.id.imgIcon));
            columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            cursor.moveToPosition(position);
            String videoName = cursor.getString(columnIndex);
            columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            cursor.moveToPosition(position);
            holder.titleView.setText(videoName);
            // Bytes are divided by 1024 with integer division: 1,500,000 bytes shows as 1464.
            holder.sizeView.setText(" Size(KB):"
                    + cursor.getLong(columnIndex) / 1024);
            String[] thumbColumns = { MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA };

            // Finds the thumbnail id by the row's own id, so videos that share a name keep their
            // own thumbnails. The cursor is closed once the id is read.
            Cursor thumbCursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, thumbColumns,
                    MediaStore.Video.Media._ID + "=?",
                    new String[] { cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)) }, null);

            // The query matches this row's _ID, so thumbId is that same id. On an empty result,
            // getLong on the unpositioned cursor throws.
            thumbCursor.moveToFirst();
            long thumbId = thumbCursor.getLong(thumbCursor
                    .getColumnIndex(MediaStore.Video.Media._ID));
            thumbCursor.close();

            ContentResolver crThumb = getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the thumbnail at full size, with no downsampling.
            options.inSampleSize = 1;
            // MICRO_KIND requests MediaStore's smallest thumbnail size. The call returns null when
            // no thumbnail can be produced, and the ImageView is then left empty.
            Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb,
                    thumbId, MediaStore.Video.Thumbnails.MICRO_KIND, options);

            holder.thumbnailView.setImageBitmap(curThumb);
            return view;

        }
    }

}
