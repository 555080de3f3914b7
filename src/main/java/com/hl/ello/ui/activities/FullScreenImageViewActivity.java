/*
 * Loads the local image path from the launch intent into a full-screen ImageView with Glide.
 */
package com.hl.ello.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hl.ello.R;

/**
 * Shows the image file given as "path" across the whole screen (the placeholder when none).
 */
public class FullScreenImageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ello_activity_full_image);
        String path = getIntent().getStringExtra("path");
        // With no path Glide is never called and the view keeps what the layout gives it.
        if (path != null) {
            Glide.with(this).load(path).into((ImageView) findViewById(R.id.full_image));
        }
    }
}
