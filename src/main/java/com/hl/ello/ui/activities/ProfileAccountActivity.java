/*
 * Shows the user's profile picture, number and display name, and lets the picture be replaced from
 * the gallery or the camera. Both sources return through onActivityResult, which resolves a local
 * file path and passes it to uploadImage. uploadImage sends the file on a background thread behind
 * a modal dialog and, on success, shows the local file as the new picture. The camera route
 * depends on imagePath being set by the camera click before the capture result arrives. The name
 * is refreshed in onResume, and both back and up go to ChatMainActivity.
 */
package com.hl.ello.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belteza.common.ui.base.BaseActivity;
import com.belteza.common.util.FileUtils;
import com.belteza.common.util.IdGenerator;
import com.belteza.networks.ApiClient;
import com.belteza.networks.api.BaseResponse;
import com.belteza.networks.api.DownloadInfo;
import com.hl.ello.R;
import com.hl.ello.network.ChatApi;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MultipartBody;

public class ProfileAccountActivity extends BaseActivity {
    private ImageView galleryImage;
    private ImageView cameraImage;
    private ImageView profileImage;
    private TextView nameText;
    private TextView numberText;
    private ImageButton editButton;
    /**
     * Absolute path of the file the camera app was told to write, set just before the capture is
     * launched.
     */
    private String imagePath;
    /**
     * Copy of imagePath taken when a successful camera result arrives.
     */
    private String pendingImagePath;


    public void uploadImage(final String filePath) {
        // Filled on the UI thread and read in doInBackground; as a ConcurrentHashMap it throws
        // NullPointerException if the mobile number is null.
        final Map<String, String> params = new ConcurrentHashMap<>();
        params.put("phoneNumber", ElloCommon.getMobileNumber());
        new AsyncTask<Void, Void, BaseResponse>() {
            private MaterialDialog progressDialog;

            @Override
            protected BaseResponse doInBackground(Void... params1) {
                // The upload name is "<mobile number>.jpg", whatever the local file is called.
                String imageName = ElloCommon.getMobileNumber() + ".jpg";

                DownloadInfo downloadInfo = new DownloadInfo(imageName, filePath, "file", MultipartBody.FORM);
                List<DownloadInfo> imageList = new ArrayList<>();
                imageList.add(downloadInfo);
                return ChatApi.uploadProfileImage(params, imageList);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is indeterminate and cannot be dismissed by the user until
                // onPostExecute runs.
                progressDialog = new MaterialDialog.Builder(ProfileAccountActivity.this)
                        .title("saving image").content("Saving your image..").progress(true, 0)
                        .cancelable(false)
                        .show();
            }

            @Override
            protected void onPostExecute(BaseResponse response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.isSuccess()) {
                    Toast.makeText(ProfileAccountActivity.this, "Image saved successfully", Toast.LENGTH_SHORT).show();
                    // The picture is loaded from the local file rather than the server. Both disk
                    // and memory caches are skipped so an earlier image at the same path is not
                    // reused, and it is cropped to a circle with a 1000 ms crossfade.
                    Glide.with(ProfileAccountActivity.this).load(filePath)
                            .apply(RequestOptions.placeholderOf(R.drawable.progress_animation)
                                    .error(R.drawable.no_dp_image)
                                    .fallback(R.drawable.no_dp_image)
                                    .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true))
                            .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000))
                            .into(profileImage);
                } else {
                    // On failure, the server's error message is shown and the current picture is
                    // left unchanged.
                    Toast.makeText(getApplicationContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = null;
        // The gallery request code comes from IdGenerator; resultCode is not checked, and a
        // cancelled pick is caught by the null-data test instead.
        if (requestCode == IdGenerator.getIdForName("IMAGE_PICKER")) {
            if (data == null || data.getData() == null) return;
            // Turns the returned content Uri into a file path for the upload.
            filePath = FileUtils.getPath(this, data.getData());
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            pendingImagePath = imagePath;
            // imagePath lives only in this instance, so a result that reaches a recreated activity
            // finds it empty and returns without uploading.
            if (TextUtils.isEmpty(pendingImagePath)) return;
            filePath = pendingImagePath;
        } else return;

        uploadImage(filePath);

    }

    @Override
    public void onBackPressed() {
        ElloCommon.startActivityWithFade(this, new Intent(this, ChatMainActivity.class), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_account_activity);

        galleryImage = (ImageView) findViewById(R.id.gallery_imageview);
        cameraImage = (ImageView) findViewById(R.id.cameraImageview);
        profileImage = (ImageView) findViewById(R.id.mainimageview);
        nameText = (TextView) findViewById(R.id.textViewname);
        numberText = (TextView) findViewById(R.id.textViewnumber);
        editButton = (ImageButton) findViewById(R.id.editImageButton);

        numberText.setText(ElloCommon.getMobileNumber());

        setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loads "<server>/uploads/profile/<mobile number>.jpg" with caching disabled, so a newly
        // uploaded picture shows on the next visit.
        Glide.with(ProfileAccountActivity.this).load(new CommunityImageUrl(ApiClient.getServerUrl() + "/uploads/profile/"+ElloCommon.getMobileNumber()+".jpg",0))
                .apply(RequestOptions.placeholderOf(R.drawable.progress_animation)
                        .error(R.drawable.no_dp_image)
                        .fallback(R.drawable.no_dp_image)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000))
                .into(profileImage);


        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rename screen saves the name, and onResume shows it on return.
                Intent i = new Intent(getApplicationContext(), ActivityRenameDisplayName.class);
                ElloCommon.startActivityWithFade(ProfileAccountActivity.this, i, false);
            }
        });


        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any openable content type can be picked, through a chooser titled "Select
                // File...".
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "Select File..."),
                        IdGenerator.getIdForName("IMAGE_PICKER"));
            }
        });
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fileName = DateUtils.currentTimestamp();
                // mkdirs creates the cache subfolder if needed, and the file is exposed through
                // the app's FileProvider authority so the camera app can write to it with the
                // granted write permission.
                File cacheDirectory = new File(getCacheDir(), "sharedfiles");
                cacheDirectory.mkdirs();
                File newFile = new File(cacheDirectory, fileName + ".jpg");
                Uri outputFileUri = FileProvider.getUriForFile(ProfileAccountActivity.this, ElloCommon.getFileProviderAuthority(), newFile);
                imagePath = newFile.getAbsolutePath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Capture starts only if a camera app resolves; otherwise nothing launches,
                // although imagePath has already been updated.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, 200);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here, so a name saved by the rename screen shows on return.
        nameText.setText(ElloCommon.getDisplayName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves the same as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
