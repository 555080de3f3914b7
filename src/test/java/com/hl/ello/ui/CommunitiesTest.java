/*
 * Drives the Communities screens end to end under Robolectric, from app launch through the
 * navigation drawer, against a chat server that each test starts in setUp and stops in tearDown.
 * setUp also installs an empty device contacts provider and registers this device under ME. The
 * tests then register users on the server, open CommunitiesActivity through openCommunities, and
 * walk on into the picker, create, chat and info screens. Work finishes asynchronously, so every
 * check on a list waits in waitFor, which drains the main looper between polls. The list, names
 * and memberNames helpers read the rows that are currently laid out.
 */
package com.hl.ello.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import chatserver.ChatServer;
import devicecontacts.DeviceContactsProvider;
import com.belteza.networks.ApiClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.hl.ello.AppRun;
import com.hl.ello.R;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.model.Contact;
import com.hl.ello.network.ChatApi;
import com.hl.ello.ui.activities.ChatMainActivity;
import com.hl.ello.ui.activities.CommunitiesActivity;
import com.hl.ello.ui.fragments.MyCommunitiesFragment;
import com.hl.ello.ui.fragments.PublicCommunitiesFragment;
import com.hl.ello.util.ElloCommon;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Communities (job 11), run from the app's start against the chat server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunitiesTest {
    /**
     * ME is the number this device registers with in setUp and is restored by communityOf; the
     * other two numbers are other users. MY and PUBLIC pick a tab's fragment in list().
     */
    private static final String ME = "+91 98765 43210", BALA = "+91 91234 56789", CHITRA = "+91 99887 76655";
    private static final Class<?> MY = MyCommunitiesFragment.class, PUBLIC = PublicCommunitiesFragment.class;

    @Before
    public void setUp() throws Exception {
        // Started first so the app's calls during setUp reach a running server; tearDown stops it
        // after every test.
        AppRun.startServer();
        // the device has no contacts
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        AppRun.registeredDevice("Asha", ME);
    }

    @After
    public void tearDown() {
        ChatServer.stop();
    }

    /** A community made by another user, as their app would make it. */
    private void communityOf(String number, String name) {
        // Switches the app's own number so the API call below runs as the other user. A failed
        // assertion throws before the reset to ME, which leaves the number switched for the rest
        // of that test.
        ElloCommon.setMobileNumber(number);
        // An empty member list, so the community is created with no members chosen.
        assertTrue(ChatApi.createCommunity(name, new ArrayList<Contact>()).isSuccess());
        ElloCommon.setMobileNumber(ME);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 1000 times and stops early once done is true; each round drains the main
        // looper and sleeps 10 ms, so a wait lasts about 10 s plus the work done.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition still false after the last round fails
        // the test here.
        assertTrue(done.call());
    }

    /** The list of the tab whose fragment is of the class given. */
    private static RecyclerView list(Activity activity, Class<?> tab) {
        // Searches only fragments attached to the support fragment manager; a tab whose fragment
        // is not attached fails with an AssertionError naming the class.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.group_recycler_view);
        }
        throw new AssertionError(tab);
    }

    private static String names(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        // Counts laid-out child views, not adapter items, so rows off screen are left out; each
        // name ends in ';', so one row gives "Runners;" and an empty list gives "".
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.firstname)).getText()).append(';');
        }
        return s.toString();
    }

    private static String memberNames(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        // Same walk as names, reading the member row's cv_text1 view.
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(R.id.cv_text1)).getText()).append(';');
        }
        return s.toString();
    }

    private CommunitiesActivity openCommunities() throws Exception {
        Activity main = AppRun.follow(AppRun.launch());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Triggers the drawer item through its menu, as a tap would; the screen that follows must
        // be CommunitiesActivity, or the cast throws ClassCastException.
        nav.getMenu().performIdentifierAction(R.id.nav_communities, 0);
        return (CommunitiesActivity) AppRun.follow(main);
    }

    @Test
    public void publicListJoinDrawerBackAndScanResult() throws Exception {
        AppRun.register(ME, "Asha", "token-Asha");
        AppRun.register(BALA, "Bala", "token-Bala");
        // The community belongs to the other user, so for ME it is listed under public and not
        // under my communities.
        communityOf(BALA, "Runners");
        final CommunitiesActivity communities = openCommunities();
        waitFor(() -> list(communities, PUBLIC).getChildCount() == 1);
        AppRun.png(communities, "communities-public.png");
        assertEquals("Runners;", names(list(communities, PUBLIC)));
        assertEquals(0, list(communities, MY).getChildCount());

        // button4 in a public row joins the community; the wait needs both lists to change, as the
        // row moves from the public tab to the my tab.
        list(communities, PUBLIC).getChildAt(0).findViewById(R.id.button4).performClick();
        waitFor(() -> list(communities, MY).getChildCount() == 1 && list(communities, PUBLIC).getChildCount() == 0);
        assertEquals("you have been added to the community please go to my community", ShadowToast.getTextOfLatestToast());
        ((ViewPager) communities.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Taken after the pager switched to item 0, the my communities tab.
        AppRun.png(communities, "communities-my.png");
        assertEquals("Runners;", names(list(communities, MY)));

        // drawer: items without an action of their own close it
        NavigationView nav = communities.findViewById(R.id.nav_view);
        // The settings item has no action of its own here, so the activity must stay open.
        nav.getMenu().performIdentifierAction(R.id.go_setting_activity, 0);
        assertFalse(communities.isFinishing());

        communities.findViewById(R.id.qr_scanner).performClick();
        AppRun.assertScannerCameraFollowsPauseAndResume(communities);
        // Feeds a decoded result straight in instead of a camera frame; the dialog must show the
        // raw scanned text as its message.
        communities.handleResult(new Result("ello-web-7", null, null, BarcodeFormat.QR_CODE));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ello-web-7", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Back finishes the screen and explicitly starts ChatMainActivity.
        communities.onBackPressed();
        assertTrue(communities.isFinishing());
        assertEquals(ChatMainActivity.class.getName(), shadowOf(communities).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createCommunityThenChatAndMembers() throws Exception {
        AppRun.register(ME, "Asha", "token-Asha");
        AppRun.register(BALA, "Bala", "token-Bala");
        Activity app = AppRun.launch();
        // Two contacts go into the app's own DataProvider, as the device contacts provider is
        // empty; that gives the picker its two rows.
        for (String[] c : new String[][]{{"Bala", BALA}, {"Chitra", CHITRA}}) {
            ContentValues v = new ContentValues();
            v.put("CONTACT_NAME", c[0]);
            v.put("CONTACT_NUMBER", c[1]);
            app.getContentResolver().insert(DataProvider.contactsUri, v);
        }
        final CommunitiesActivity communities = openCommunities();
        shadowOf(communities).clickMenuItem(R.id.action_search);
        Activity picker = AppRun.follow(communities);
        RecyclerView contacts = picker.findViewById(R.id.picker_recycler_view);
        waitFor(() -> contacts.getChildCount() == 2);
        // Selects the first picker row; the member list later reads "You;Bala;", so this row is
        // the second registered user.
        contacts.getChildAt(0).performClick();
        picker.findViewById(R.id.picker_done).performClick();
        Activity create = AppRun.follow(picker);
        ((EditText) create.findViewById(R.id.group_name_edit_text)).setText("Cyclists");
        // with the server stopped the creation fails: told, nothing stored, the name screen stays
        ChatServer.stop();
        // Tapped while the server is stopped, so the create request fails.
        create.findViewById(R.id.fabGroupCreate).performClick();
        // String.valueOf turns a missing toast text into "null", so endsWith never throws while
        // waiting; endsWith allows text before the message.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Community creation failed. Please retry again later."));
        // The progress dialog must be dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(create.isFinishing());
        // PROFILE_TYPE 2 marks community rows, as the third test's joined row shows; a count of 0
        // means the failed creation stored nothing locally.
        Cursor stored = app.getContentResolver().query(DataProvider.profileUri, null, "PROFILE_TYPE = 2", null, null);
        assertEquals(0, stored.getCount());
        stored.close();
        // the server back, with its state new
        AppRun.startServer();
        // The restarted server has new state, so both users are registered again before the same
        // create screen, with its name still entered, retries.
        AppRun.register(ME, "Asha", "token-Asha");
        AppRun.register(BALA, "Bala", "token-Bala");
        create.findViewById(R.id.fabGroupCreate).performClick();
        // A successful creation finishes the create screen.
        waitFor(create::isFinishing);
        assertEquals("Community Created Cyclists", ShadowToast.getTextOfLatestToast());
        // The CommunitiesActivity that is still open must show the new community without being
        // reopened.
        waitFor(() -> list(communities, MY).getChildCount() == 1);
        assertEquals("Cyclists;", names(list(communities, MY)));

        // Tapping the row opens the chat, whose title is the community's name; chat_info opens the
        // info screen.
        list(communities, MY).getChildAt(0).performClick();
        Activity chat = AppRun.follow(communities);
        assertEquals("Cyclists", chat.getTitle().toString());
        shadowOf(chat).clickMenuItem(R.id.chat_info);
        final Activity info = AppRun.follow(chat);
        final RecyclerView members = info.findViewById(R.id.info_members);
        waitFor(() -> members.getChildCount() == 2);
        // The current user's own row reads "You" and comes first.
        assertEquals("You;Bala;", memberNames(members));

        // Opens the options of the second member and picks menu1 through the popup's listener;
        // that removes the member, leaving one row.
        members.getChildAt(1).findViewById(R.id.textViewOptions).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu1));
        waitFor(() -> members.getChildCount() == 1);

        info.findViewById(R.id.info_add_members).performClick();
        // The picker is not run; its result, holding one chosen contact under SELECTED_CONTACTS,
        // is delivered straight back to the info screen.
        Intent pick = shadowOf(info).getNextStartedActivity();
        ArrayList<Contact> chosen = new ArrayList<>();
        chosen.add(new Contact("Chitra", CHITRA));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_CONTACTS", chosen));
        waitFor(() -> members.getChildCount() == 2);
        // The added member's row shows the number, not the contact name.
        assertEquals("You;+91 99887 76655;", memberNames(members));

        info.findViewById(R.id.info_image).performClick();
        // A 60×60 PNG is written under a .jpg name in the cache dir and returned as the picked
        // image's file Uri.
        File picture = new File(info.getCacheDir(), "cyclists.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Polls the server, with a new connection each time, until the community picture can be
        // fetched with status 200.
        waitFor(() -> ((HttpURLConnection) new URL(ApiClient.getServerUrl() + "/uploads/community/3.jpg").openConnection()).getResponseCode() == 200);
        AppRun.png(info, "community-info.png");

        // the new picture shows in My communities, keyed by the community's server id
        final CommunitiesActivity again = openCommunities();
        // A newly opened Communities screen must show the community, and its row image must hold a
        // TransitionDrawable before the wait ends.
        waitFor(() -> list(again, MY).getChildCount() == 1
                && ((ImageView) list(again, MY).getChildAt(0).findViewById(R.id.dp_image)).getDrawable() instanceof TransitionDrawable);
    }

    /** A community the user is no longer in comes back from the server as public. */
    @Test
    public void leftCommunityReturnsToPublicList() throws Exception {
        AppRun.register(ME, "Asha", "token-Asha");
        AppRun.register(BALA, "Bala", "token-Bala");
        communityOf(BALA, "Runners");
        // A local row claims the user joined Runners (type 2, chat id "3"), but the server never
        // added this user, so the server's answer decides the lists.
        ContentValues joined = new ContentValues();
        joined.put("NAME", "Runners");
        joined.put("CHAT_ID", "3");
        joined.put("PROFILE_TYPE", 2);
        // The launched activity is used only for its content resolver.
        AppRun.launch().getContentResolver().insert(DataProvider.profileUri, joined);
        final CommunitiesActivity communities = openCommunities();
        waitFor(() -> list(communities, PUBLIC).getChildCount() == 1);
        // The local row does not put the community in the my list.
        assertEquals(0, list(communities, MY).getChildCount());
    }
}
