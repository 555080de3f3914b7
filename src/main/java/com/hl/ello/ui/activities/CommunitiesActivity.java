/*
 * Runs the communities screen, with two pages for the user's own and public communities. On
 * creation it starts a background download of public communities and replaces the stored type-3
 * profiles through the content provider with the server list. It then sets up the toolbar, drawer
 * and header, optionally registers the profile, and shows the pager only once five runtime
 * permissions are granted. Back navigation and the drawer's chat item return to ChatMainActivity.
 * QR scanning on this screen only shows the decoded text in a dialog. scannerView is shared by
 * QrScanner, the lifecycle callbacks and handleResult, and stays null until a scan is opened.
 */
package com.hl.ello.ui.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belteza.common.ui.base.BaseActivity;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.AppResources;
import com.hl.ello.adapter.TabPagerAdapter;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.ContactPickerBuilder;
import com.hl.ello.network.ChatApi;
import com.hl.ello.ui.dialogs.ProfilesContextMenu;
import com.hl.ello.ui.fragments.MyCommunitiesFragment;
import com.hl.ello.ui.fragments.PublicCommunitiesFragment;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CommunitiesActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ProfilesContextMenu.ChatCallbacks, me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler, EasyPermissions.PermissionCallbacks {
    private TabLayout tabLayout;
    private TextView headerNameView;
    private TextView headerNumberView;
    private ViewPager viewPager;
    private int[] tabIcons = {
            AppResources.drawable.mycom,
            AppResources.drawable.pubcom,
            AppResources.drawable.pubcom
    };
    /**
     * Null until QrScanner runs, which is why onPause and onResume check it before touching the
     * camera.
     */
    private me.dm7.barcodescanner.zxing.ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.ello_activity_communities);
        //launch the AsyncTask for fetching public community List
        PublicCommunitiesLoader loader = new PublicCommunitiesLoader();
        // Started before any view is set up. Its Boolean result is not observed here, so the
        // download only takes effect through the rows it writes to the content provider.
        loader.execute();
        final Toolbar toolbar = (Toolbar) findViewById(AppResources.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(AppResources.id.viewpager);
        tabLayout = (TabLayout) findViewById(AppResources.id.tabs);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(AppResources.id.main_drawer);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                AppResources.string.navigation_drawer_open, AppResources.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(AppResources.id.nav_view);
        // Add this class as a listener for the navigation view
        navigationView.setNavigationItemSelectedListener(this);

        // Retrieve views
        View header = navigationView.getHeaderView(0);
        headerNameView = (TextView) header.findViewById(AppResources.id.nav_header_textView_name);
        headerNumberView = (TextView) header.findViewById(AppResources.id.nav_header_textView_number);

        // Set user profile info
        headerNameView.setText(ElloCommon.getDisplayName());
        headerNumberView.setText(ElloCommon.getMobileNumber());
        // Post registration task if required.
        if (getIntent().getBooleanExtra("REGISTRATION_REQUIRED", false)) {
            final String profileName = getIntent().getStringExtra("PROFILE_NAME");
            final String phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
            final String fcmToken = FirebaseInstanceId.getInstance().getToken();
            new AsyncTask<String, Void, Void>() {
                @Override
                protected Void doInBackground(String... strings) {
                    String profileName = strings[0];
                    String phoneNumber = strings[1];
                    String fcmToken = strings[2];
                    BaseResponse<JSONObject> response = ChatApi.register(profileName, phoneNumber, fcmToken);
                    if (response.isSuccess()) {
                        try {
                            SharedPreferences sharedPreferences = DateUtils.getFcmPreferences(ElloCommon.getAppContext());
                            int versionCode = ElloCommon.getVersionCode(ElloCommon.getAppContext());
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("REGISTRATION_ID", fcmToken);
                            // If "profileId" is missing, the exception skips apply, so none of the
                            // three values are saved.
                            editor.putInt("PROFILE_ID", response.getData().getInt("profileId"));
                            editor.putInt("APP_VERSION", versionCode);
                            editor.apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }.execute(profileName, phoneNumber, fcmToken);
        }
        checkPermissionsAndSetupView();
    }

    /**
     * A non-static inner class, so it can call the activity's getContentResolver from the
     * background thread.
     */
    public class PublicCommunitiesLoader extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            BaseResponse<JSONObject> response = ChatApi.getPublicCommunity(ElloCommon.getMobileNumber());

            if (response.isSuccess()) {
                // The response data is serialized and parsed again; the expected shape is an
                // object with "result" holding a "PUBLIC_COMMUNITY" array of objects with
                // "communityName" and "communityId".
                String content = response.getData().toString();
                // One ContentValues object is reused; each pass overwrites the same three keys, so
                // no value carries over between communities.
                ContentValues contentValues = new ContentValues(3);
                boolean stored = false;
                try {
                    JSONObject obj = new JSONObject(content);
                    JSONObject jsonObj = obj.getJSONObject("result");
                    JSONArray publicArr = jsonObj.getJSONArray("PUBLIC_COMMUNITY");
                    DataProvider.ChatDatabaseHelper helper = new DataProvider.ChatDatabaseHelper(ElloCommon.getAppContext());
                    // All existing type-3 profiles are cleared before inserting. If parsing fails
                    // at, say, the third of five entries, the old rows are gone and only the first
                    // two new ones remain.
                    helper.deleteProfilesOfType3();
                    for (int i = 0; i < publicArr.length(); i++) {
                        JSONObject communityJson = publicArr.getJSONObject(i);
                        Log.e("TAG", String.valueOf(communityJson));
                        String name = communityJson.getString("communityName");
                        Log.e("TAG", name);
                        String chatID = communityJson.getString("communityId");

                        contentValues.put("NAME", name);
                        contentValues.put("CHAT_ID", chatID);
                        contentValues.put("PROFILE_TYPE", 3);
                        // Deleting by chat id before each insert means a community id listed twice
                        // ends up stored once, with the later entry's name.
                        helper.deleteProfile(chatID);

                        getContentResolver().insert(DataProvider.profileUri, contentValues);
                    }
                    stored = true;
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // true once every entry has been inserted, false after a JSON error; a failed
                // request falls through to return null instead.
                return stored;

            }
            return null;
        }
    }

    /**
     * Page 0 is the user's communities and page 1 the public ones; the tab icons,
     * setCurrentItem(1) and the new-chat menu action depend on this order.
     */
    private void setupViewPager(ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyCommunitiesFragment(), getString(AppResources.string.tab_my_communities));
        adapter.addFragment(new PublicCommunitiesFragment(), getString(AppResources.string.tab_public_communities));
        pager.setAdapter(adapter);
    }

    /**
     * EasyPermissions calls this method again once every permission of request code 1 is granted;
     * the 1 must match the requestPermissions call below.
     */
    @AfterPermissionGranted(1)
    private void checkPermissionsAndSetupView() {
        String[] permissions = new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (EasyPermissions.hasPermissions(this, permissions)) {
            setupViewPager(viewPager);
            // Index 1 opens the screen on the public communities tab.
            viewPager.setCurrentItem(1);
            // setupWithViewPager rebuilds the tabs from the adapter, so the icons are applied only
            // after it.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
        } else {
            //Show rationale and request permission.
            EasyPermissions.requestPermissions(this, getString(AppResources.string.permission_rationale),
                    1, permissions);
        }
    }

    private void setupTabIcons() {
        // Only two tabs exist, so only tabIcons entries 0 and 1 are applied.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    /**
     * Replaces the whole content view with a new scanner, so the pager and drawer disappear until
     * the activity is recreated; the view argument is not used.
     */
    public void QrScanner(View view) {

        scannerView = new me.dm7.barcodescanner.zxing.ZXingScannerView(this);
        setContentView(scannerView);
        // The handler is attached before the camera starts so that the first decode reaches
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    // The scanner's camera is held only while this screen is in front.
    @Override
    protected void onPause() {
        super.onPause();
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scannerView != null) {
            // Restarts the camera only if a scanner was created earlier by QrScanner.
            scannerView.startCamera();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Pass
    }

    @Override
    public void deleteProfile(long profileId) {
        getContentResolver().delete(Uri.withAppendedPath(DataProvider.profileUri, String.valueOf(profileId)), null, null);
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e("handler", rawResult.getText()); // Prints scan results
        Log.e("handler", rawResult.getBarcodeFormat().toString());
        // Unlike ChatMainActivity, the scanned text is only shown in a dialog and is not sent
        // anywhere.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Scan Result");
        builder.setMessage(rawResult.getText());
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The preview resumes while the dialog is still showing, so further codes can be scanned
        // and each opens another dialog.
        scannerView.resumeCameraPreview(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the chat item finishes this screen. Profile opens over it, and the communities item
        // starts another CommunitiesActivity on top of this one.
        if (id == AppResources.id.nav_chat_activity) {
            Intent i = new Intent(this, ChatMainActivity.class);
            ElloCommon.startActivityWithFade(CommunitiesActivity.this, i, false);
            super.finish();
        } else if (id == AppResources.id.nav_images) {
            Toast.makeText(this, "Images coming soon !!", Toast.LENGTH_SHORT).show();
        } else if (id == AppResources.id.nav_videos) {
            Toast.makeText(this, "Videos gallery coming soon !!", Toast.LENGTH_SHORT).show();
        } else if (id == AppResources.id.account_profile_activity) {
            Intent i = new Intent(this, ProfileAccountActivity.class);
            ElloCommon.startActivityWithFade(CommunitiesActivity.this, i, false);
        } else if (id == AppResources.id.nav_communities) {
            Intent i = new Intent(this, CommunitiesActivity.class);
            ElloCommon.startActivityWithFade(CommunitiesActivity.this, i, false);
        } else if (id == AppResources.id.nav_poll_activity) {
            Toast.makeText(this, "Polls coming soon", Toast.LENGTH_LONG).show();
        } else if (id == AppResources.id.nav_channel_activity) {
            Toast.makeText(this, "Channels coming soon", Toast.LENGTH_LONG).show();
        } else {
            // Any item id not matched above only closes the start drawer.
            DrawerLayout drawer = (DrawerLayout) findViewById(AppResources.id.main_drawer);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // A permanent denial opens the settings dialog with request code 10, which
        // onActivityResult handles; otherwise the screen closes 3000 ms later.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, permissions)) {
            new AppSettingsDialog.Builder(this).setRationale(getString(AppResources.string.rationale_ask_again))
                    .setTitle(getString(AppResources.string.title_settings_dialog))
                    .setPositiveButton(getString(AppResources.string.setting))
                    .setNegativeButton(getString(AppResources.string.cancel))
                    .setRequestCode(10)
                    .build()
                    .show();
        } else {
            // User refused to grant permission. Let's exit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000L);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 must stay equal to the 10 given to the settings dialog builder in onPermissionsDenied. Relaunching
        // reruns the permission check in onCreate.
        if (requestCode == 10) {
            ElloCommon.startActivityWithFade(CommunitiesActivity.this, new Intent(this, CommunitiesActivity.class), false);
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to ChatMainActivity and finishes this screen, whatever screen opened
        // it and whether a drawer is open.
        Intent i = new Intent(this, ChatMainActivity.class);
        ElloCommon.startActivityWithFade(CommunitiesActivity.this, i, false);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == AppResources.id.action_search || id == AppResources.id.action_new_group) {
            ContactPickerBuilder.create(this)
                    .setMultiSelect(true)
                    .setForwardActivity(NewCommunityActivity.class)
                    .launch();
            return true;
        }
        if (id == AppResources.id.action_new_chat) {
            // Page 0 is the user's own communities tab.
            viewPager.setCurrentItem(0);
            return true;
        }
        if (id == AppResources.id.action_status) {
            // Status has no action here
        }
        // Status and any unmatched item fall through to the base class handler.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied and rerun
        // checkPermissionsAndSetupView once code 1 is fully granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
