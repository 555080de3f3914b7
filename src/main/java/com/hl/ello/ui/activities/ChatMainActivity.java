/*
 * Runs the app's main screen: it sets up the toolbar and drawer, reacts to shared images, and can
 * register the profile in the background. It also applies a stored auth token and shows the
 * contacts/chats/groups pager only once five runtime permissions are granted. The drawer and
 * options menu open other screens, and several of those paths finish this activity. The QR action
 * replaces the whole screen with a camera scanner. Each scan result is sent to the server with the
 * user's mobile number, and an accepted code relaunches this activity. scannerView is shared by
 * QrScanner, the lifecycle callbacks and handleResult, and stays null until the first scan is
 * opened.
 */
package com.hl.ello.ui.activities;

import android.Manifest;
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
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belteza.common.ui.base.BaseActivity;
import com.belteza.networks.ApiClient;
import com.belteza.networks.api.BaseResponse;
import com.hl.ello.AppResources;
import com.hl.ello.adapter.TabPagerAdapter;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.ContactPickerBuilder;
import com.hl.ello.network.ChatApi;
import com.hl.ello.services.ContactsChangeDetectionService;
import com.hl.ello.settings.SettingsActivity;
import com.hl.ello.ui.dialogs.ProfilesContextMenu;
import com.hl.ello.ui.fragments.ChatsFragment;
import com.hl.ello.ui.fragments.ContactsFragment;
import com.hl.ello.ui.fragments.GroupsFragment;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ChatMainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, ProfilesContextMenu.ChatCallbacks, me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler, EasyPermissions.PermissionCallbacks {

    /**
     * Package-private and kept as a field so onNavigationItemSelected can close the drawer;
     * toggleDrawer looks the drawer up again by id instead.
     */
    DrawerLayout drawerLayout;
    private ImageView headerLogoView;
    private TextView headerNameView;
    private TextView headerNumberView;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Indexes match the page order built in setupViewPager: 0 contacts, 1 chats, 2 groups.
     */
    private int[] tabIcons = {
            AppResources.drawable.mycom,
            AppResources.drawable.chattablogo,
            AppResources.drawable.ic_group_white_24dp
    };
    /**
     * Null until QrScanner first runs, which is why onPause and onResume check it before touching
     * the camera.
     */
    private me.dm7.barcodescanner.zxing.ZXingScannerView scannerView;
    private String mobileNumber;
    /**
     * Set by handleResult just before loginToWeb, whose background task reads it.
     */
    private String scannedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.ello_activity_main);
        toolbar = (Toolbar) findViewById(AppResources.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(AppResources.id.main_drawer);
        // The toggle links the toolbar's navigation button to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                AppResources.string.navigation_drawer_open, AppResources.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        viewPager = (ViewPager) findViewById(AppResources.id.viewpager);
        tabLayout = (TabLayout) findViewById(AppResources.id.tabs);
        //Get the intent
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only image MIME types are acted on; for example, ACTION_SEND with "text/plain", or any
        // intent with a null type, does nothing here.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSharedImage(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSharedImages(intent); // Handle multiple images being sent
            }
        }
        NavigationView navigationView = (NavigationView) findViewById(AppResources.id.nav_view);
        // Add this class as a listener for the navigation view
        navigationView.setNavigationItemSelectedListener(this);
        // Retrieve views
        View header = navigationView.getHeaderView(0);
        // These views live inside the navigation header, so they are found through
        // getHeaderView(0) and not through the activity layout.
        headerNameView = (TextView) header.findViewById(AppResources.id.nav_header_textView_name);
        headerNumberView = (TextView) header.findViewById(AppResources.id.nav_header_textView_number);
        headerLogoView = (ImageView) header.findViewById(AppResources.id.imageViewLogo);
        // Set user profile info
        headerNameView.setText(ElloCommon.getDisplayName());
        headerNumberView.setText(ElloCommon.getMobileNumber());
        // Post registration task if required.
        if (getIntent().getBooleanExtra("REGISTRATION_REQUIRED", false)) {
            // The three values are passed to execute in the order name, phone, token, which must
            // match strings[0], strings[1] and strings[2] below.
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
                    // Nothing is stored when the request fails. If "profileId" is missing, getInt
                    // throws before apply, so none of the three values are saved, not even the
                    // token already put.
                    if (response.isSuccess()) {
                        try {
                            SharedPreferences sharedPreferences = DateUtils.getFcmPreferences(ElloCommon.getAppContext());
                            int versionCode = ElloCommon.getVersionCode(ElloCommon.getAppContext());
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("REGISTRATION_ID", fcmToken);
                            editor.putInt("PROFILE_ID", response.getData().getInt("profileId"));
                            editor.putInt("APP_VERSION", versionCode);
                            editor.apply();
                        } catch (JSONException e) {
                            // Ignore a malformed response
                        }
                    }
                    return null;
                }
            }.execute(profileName, phoneNumber, fcmToken);
        }
        // The empty default means a missing "uniquekey" leaves ApiClient's auth token as it was.
        final String authToken = DateUtils.getFcmPreferences(this)
                .getString("uniquekey", "");
        if (!TextUtils.isEmpty(authToken)) {
            ApiClient.setAuthToken(authToken);
        }
        // Must come after viewPager and tabLayout are assigned, because the granted path uses both
        // at once.
        checkPermissionsAndSetupView();

    }

    /**
     * Page order fixes the tab positions that setupTabIcons, setCurrentItem(1) and the new-chat
     * menu action (page 0) rely on.
     */
    private void setupViewPager(ViewPager pager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ContactsFragment(), getString(AppResources.string.tab_contacts));
        adapter.addFragment(new ChatsFragment(), getString(AppResources.string.tab_chats));
        adapter.addFragment(new GroupsFragment(), getString(AppResources.string.tab_groups));
        pager.setAdapter(adapter);
    }

    /**
     * EasyPermissions calls this method again once every permission of request code 1 is granted,
     * so the pager is built at that point; the 1 here must match the code passed to
     * requestPermissions.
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
            // Index 1 opens the screen on the Chats tab.
            viewPager.setCurrentItem(1);
            // setupWithViewPager rebuilds the tabs from the adapter titles, so the icons must be
            // set afterwards or they would be lost.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();
        } else {
            //Show rationale and request permission.
            EasyPermissions.requestPermissions(this, getString(AppResources.string.permission_rationale),
                    1, permissions);
        }
    }

    private void setupTabIcons() {
        // Depends on the adapter having three pages; with fewer, getTabAt returns null for the
        // missing index.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }

    /**
     * Runs verifyQr off the main thread; the result is handled in onPostExecute on the main
     * thread, where finishing the activity is allowed.
     */
    private void loginToWeb() {
        android.os.AsyncTask<String, Void, Boolean> loginTask = new android.os.AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                // The mobile number is sent along with the scanned code for verification
                mobileNumber = ElloCommon.getMobileNumber();
                // The request uses the scannedText and mobileNumber fields rather than the task
                // arguments.
                return ChatApi.verifyQr(scannedText, mobileNumber).isSuccess();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Only a code the server accepted logs in; otherwise the scanner stays open for
                // another scan.
                if (success) {
                    Toast.makeText(ChatMainActivity.this, "logged into web", Toast.LENGTH_LONG).show();
                    Intent restartIntent = new Intent(ChatMainActivity.this, ChatMainActivity.class);
                    ElloCommon.startActivityWithFade(ChatMainActivity.this, restartIntent, false);
                    finish();
                }
            }
        };
        // doInBackground never reads these arguments; its inputs come from the fields.
        loginTask.execute(new String[]{null, null, null});
    }

    /**
     * Replaces the entire content view with a fresh scanner, so the toolbar, drawer and tabs stay
     * off screen until the activity is recreated; the view argument is not used.
     */
    public void QrScanner(View view) {

        scannerView = new me.dm7.barcodescanner.zxing.ZXingScannerView(this);
        setContentView(scannerView);
        // The handler is attached before the camera starts so that the first decoded code reaches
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
        // Restarts the camera only if a scanner was created, so screens that never opened QR
        // scanning do not use the camera.
        if (scannerView != null) {
            scannerView.startCamera();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        // Pass
    }

    @Override
    public void deleteProfile(long profileId) {
        // The profile id is appended as a path segment; for example, id 42 deletes the row at
        // profileUri/42.
        getContentResolver().delete(Uri.withAppendedPath(DataProvider.profileUri, String.valueOf(profileId)), null, null);
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e("handler", rawResult.getText()); // Prints scan results
        Log.e("handler", rawResult.getBarcodeFormat().toString());
        scannedText = rawResult.getText();
        // loginToWeb only starts the request, so the preview resumes right away and scanning
        // continues while the server check runs.
        loginToWeb();
        scannerView.resumeCameraPreview(this);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The current screen only closes the drawer. Profile, settings and communities start their
        // screen and then finish this one, while videos opens without finishing.
        if (id == AppResources.id.nav_chat_activity) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == AppResources.id.nav_images) {
            Toast.makeText(this, "Images coming soon !!", Toast.LENGTH_SHORT).show();

        } else if (id == AppResources.id.nav_videos) {
            // Opens over this screen, so back returns here.
            ElloCommon.startActivityWithFade(ChatMainActivity.this, new Intent(this, VideoStoredInSDCard.class), false);

        } else if (id == AppResources.id.account_profile_activity) {
            Intent i = new Intent(this, ProfileAccountActivity.class);
            ElloCommon.startActivityWithFade(ChatMainActivity.this, i, false);
            // Finishing here means back from the profile screen does not return to this instance.
            super.finish();
        } else if (id == AppResources.id.nav_channel_activity) {
            Toast.makeText(this, "Channels coming soon", Toast.LENGTH_LONG).show();

        } else if (id == AppResources.id.nav_poll_activity) {
            Toast.makeText(this, "Polls coming soon", Toast.LENGTH_LONG).show();

        } else if (id == AppResources.id.go_setting_activity) { //this handles entry from nav bar
            Intent j = new Intent(this, SettingsActivity.class);
            ElloCommon.startActivityWithFade(ChatMainActivity.this, j, false);
            super.finish();

        } else if (id == AppResources.id.nav_communities) {
            Intent k = new Intent(this, CommunitiesActivity.class);
            ElloCommon.startActivityWithFade(ChatMainActivity.this, k, false);
            super.finish();

        }
        // Returning true shows the tapped item as selected in the drawer.
        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // A permanent denial opens the system-settings dialog, whose request code 10 is handled in
        // onActivityResult; any other denial closes this screen 3000 ms later.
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

    void handleSharedImage(Intent intent) {
        // A toast appears only when the intent carries a stream URI.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            Toast.makeText(ChatMainActivity.this, "this one works"
                    , Toast.LENGTH_LONG).show();
        }
    }

    void handleSharedImages(Intent intent) {
        intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Returns true only when it actually closed a drawer, and false when both drawers were already
     * closed.
     */
    @Override
    public boolean toggleDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(AppResources.id.main_drawer);
        if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
            // When both drawers are open, START is chosen.
            int gravity = drawer.isDrawerOpen(GravityCompat.START)
                    ? GravityCompat.START
                    : GravityCompat.END;

            drawer.closeDrawer(gravity);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 must stay equal to the 10 given to the settings dialog builder in onPermissionsDenied. Returning from
        // that screen restarts this activity so the permission check runs again in onCreate.
        if (requestCode == 10) {
            ElloCommon.startActivityWithFade(ChatMainActivity.this, new Intent(this, ChatMainActivity.class), false);
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == AppResources.id.action_search || id == AppResources.id.action_new_group) {
            ContactPickerBuilder.create(this)
                    .setMultiSelect(true)
                    .setForwardActivity(NewGroupActivity.class)
                    .launch();
            return true;
        }
        if (id == AppResources.id.action_new_chat) {
            viewPager.setCurrentItem(0);
            return true;
        }
        if (id == AppResources.id.action_qr) {
            // On the first use scannerView is still null here, which is harmless because QrScanner
            // ignores its argument.
            QrScanner(scannerView);
            return true;
        }
        if (id == AppResources.id.action_status) {
            Toast.makeText(ChatMainActivity.this, "Coming soon", Toast.LENGTH_SHORT).show();
            return true;
        }
        // This branch does not return true, so it falls through to super.onOptionsItemSelected.
        if (id == AppResources.id.action_sync_contacts) {
            ContactsChangeDetectionService.start(this);
            ElloCommon.requestContactSync();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // and reruns the method annotated with @AfterPermissionGranted(1).
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
