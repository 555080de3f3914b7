/*
 * Exercises group features through the app's screens, while raw HTTP posts play the part of other
 * members' devices. Before each test, three numbers are registered on the server and the device is
 * marked as registered to the first of them, with its server profile id stored in the FCM
 * preferences. After each test, the push sink is cleared and the server stopped. Background work
 * is awaited with waitFor, which alternates short sleeps with running the main looper. text
 * flattens a view tree so assertions can look for shown strings.
 */
package com.hl.ello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belteza.networks.ApiClient;
import com.google.firebase.messaging.RemoteMessage;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.fcm.ChatFirebaseMessagingService;
import com.hl.ello.model.Contact;
import com.hl.ello.services.MessageSenderService;
import com.hl.ello.ui.activities.ContactsPickerActivity;
import com.hl.ello.ui.activities.GroupInfoActivity;
import com.hl.ello.ui.activities.NewGroupActivity;
import com.hl.ello.ui.fragments.GroupsFragment;
import com.hl.ello.util.DateUtils;

import chatserver.ChatServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 10: groups, run from the app's start against the chat server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {
    /**
     * Each number is written identically everywhere, since the server and the OTP lookup match the
     * exact text, spaces included.
     */
    private static final String ME = "+91 98765 43210", RAVI = "+91 90000 00001", MEENA = "+91 90000 00002";

    @Before
    public void start() throws Exception {
        AppRun.startServer();
        // Only the device owner's profile id is kept. The other two are registered just so the
        // server knows them as members.
        int myId = AppRun.register(ME, "Asha", "Asha");
        AppRun.register(RAVI, "Ravi", "Ravi");
        AppRun.register(MEENA, "Meena", "Meena");
        AppRun.registeredDevice("Asha", ME);
        // The app reads PROFILE_ID from these preferences, the same way a completed registration
        // would have left it.
        DateUtils.getFcmPreferences(RuntimeEnvironment.getApplication()).edit().putInt("PROFILE_ID", myId).commit();
    }

    @After
    public void stop() {
        // The sink is static on ChatServer, so leaving it set would let one test's sink collect
        // the next test's pushes.
        ChatServer.setPushSink(null);
        ChatServer.stop();
    }

    @Test
    public void newGroupFromTheMenuShowsInGroupsTab() throws Exception {
        // The launcher activity finishes on a registered device, so the main screen comes from
        // following its started intent.
        Activity main = AppRun.follow(AppRun.launch());
        // Contacts go straight into the app's provider after the main screen is up; the picker
        // reads them when it opens.
        addContact("Ravi", RAVI);
        addContact("Meena", MEENA);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // Tab 2 is the groups tab, the same index MainScreenTest uses to reach GroupsFragment.
        tabs.getTabAt(2).select();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_new_group));

        final Activity picker = AppRun.follow(main);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.picker_recycler_view);
        // Lets the picker's list load before its rows are counted and clicked.
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // Clicking both rows picks both contacts, whichever order the adapter lists them in.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        picker.findViewById(R.id.picker_done).performClick();
        final Activity newGroup = AppRun.follow(picker);
        // Pressing done both starts the new-group screen and finishes the picker.
        assertTrue(picker.isFinishing());
        AppRun.png(newGroup, "group-new.png");
        assertEquals(2, ((RecyclerView) newGroup.findViewById(R.id.new_group_recycler_view)).getAdapter().getItemCount());

        newGroup.findViewById(R.id.fabGroupCreate).performClick();
        // With the name still empty, creation is refused with this toast and the screen stays
        // open.
        assertEquals("Group name is required", ShadowToast.getTextOfLatestToast());
        ((EditText) newGroup.findViewById(R.id.group_name_edit_text)).setText("Trip");
        newGroup.findViewById(R.id.fabGroupCreate).performClick();
        // Creation completes asynchronously, and the screen finishes only after the server has
        // answered.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return newGroup.isFinishing();
            }
        });
        assertEquals("Group created Trip", ShadowToast.getTextOfLatestToast());
        // The server logs the new group's id; it is captured here to build the picture path below.
        Matcher created = Pattern.compile("created group (\\d+) Trip").matcher(AppRun.serverLogText());
        assertTrue(created.find());

        // The list is reached through the fragment manager, since the groups page lives inside the
        // view pager.
        final RecyclerView groups = (RecyclerView) groupsTab(main).findViewById(R.id.group_recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0;
            }
        });
        AppRun.png(main, "group-list.png");
        assertTrue(text(groups).contains("Trip"));
        // the row's picture is the server's picture of that group
        final String picture = "/uploads/group/" + created.group(1) + ".jpg";
        // Waits until the server has logged that path, which the groups list row requests for its
        // picture.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.serverLogText().contains(picture);
            }
        });
    }

    @Test
    public void groupChatShowsSendersAndSends() throws Exception {
        // The sink is called on the server's thread while the test reads the list, so a
        // copy-on-write list avoids concurrent modification.
        final List<String> pushed = new CopyOnWriteArrayList<>();
        ChatServer.setPushSink(new ChatServer.PushSink() {
            // Only the token is recorded. Here the tokens are the strings passed to
            // AppRun.register, so each one names a member.
            public void push(String token, Map<String, String> data) {
                pushed.add(token);
            }
        });
        Activity main = AppRun.follow(AppRun.launch());
        addContact("Ravi", RAVI);
        // The group is created over plain HTTP, as another member's device would, so the app
        // learns of it only from the push handled below.
        String group = post("/Controller_group/createGroup", "GROUP_NAME", "Trip", "MOBILE_NUMBER", new JSONArray().put(RAVI).put(ME).put(MEENA))
                .getJSONObject("result").getString("groupId");
        post("/Controller_messaging/sendMessage", "MESSAGE", "Hello all", "FROM", RAVI, "TO", group);
        // The server pushed to the device owner's registered token because the owner is in the
        // group.
        assertTrue(pushed.contains("Asha"));
        Bundle push = new Bundle();
        push.putString("ACTION", "ACTION_GET_MESSAGES");
        // The push carries only an ACTION entry. Handing it to the app's FCM service as a real
        // delivery would makes the app fetch its messages.
        Robolectric.setupService(ChatFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        final RecyclerView groups = (RecyclerView) groupsTab(main).findViewById(R.id.group_recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one row is expected: the group the fetched message belongs to.
                return groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1;
            }
        });
        // The single fetched message shows on the row as its unread count.
        assertTrue(text(groups).contains("1 new message"));
        groups.getChildAt(0).performClick();
        final Activity chat = AppRun.follow(main);
        // The group chat screen takes the group's name as its title.
        assertEquals("Trip", chat.getTitle().toString());
        final View messages = chat.findViewById(R.id.chat_messages);
        // The messages load asynchronously, so the test polls for them.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(messages).contains("Hello all");
            }
        });
        // Group messages show the sender's name beside the text.
        assertTrue(text(messages).contains("Ravi"));

        ((EditText) chat.findViewById(R.id.chat_compose)).setText("Hi Ravi");
        chat.findViewById(R.id.chat_send).performClick();
        // Pressing send starts MessageSenderService. Robolectric only records the start, so the
        // test builds the service from that intent and runs its command itself.
        Intent sender = shadowOf(chat.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(MessageSenderService.class, sender).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done once the sent text shows and the server has pushed it to both other
                // members.
                return text(messages).contains("Hi Ravi") && pushed.contains("Ravi") && pushed.contains("Meena");
            }
        });
        AppRun.png(chat, "group-chat.png");

        assertTrue(shadowOf(chat).clickMenuItem(R.id.chat_info));
        // The info menu item opens GroupInfoActivity.
        assertEquals(GroupInfoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupInfoRemovesAndAddsMembersAndTakesAPicture() throws Exception {
        // Only the app start is needed: launch creates the providers, and the main screen is never
        // followed.
        AppRun.launch();
        addContact("Meena", MEENA);
        // The group is created with the device owner first and the second member next, so the info
        // screen lists the owner in row 0.
        String group = post("/Controller_group/createGroup", "GROUP_NAME", "Trip", "MOBILE_NUMBER", new JSONArray().put(ME).put(RAVI))
                .getJSONObject("result").getString("groupId");
        ContentValues row = new ContentValues();
        row.put("NAME", "Trip");
        row.put("CHAT_ID", group);
        // PROFILE_TYPE 1 marks a group row, as it does for the groups list in MainScreenTest.
        row.put("PROFILE_TYPE", 1);
        Uri profile = RuntimeEnvironment.getApplication().getContentResolver().insert(DataProvider.profileUri, row);
        // The info screen is given the local row id, taken from the last segment of the inserted
        // URI.
        final Activity info = Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("PROFILE_ID", profile.getLastPathSegment())).setup().get();
        final RecyclerView members = (RecyclerView) info.findViewById(R.id.info_members);
        // Waits until both members are in the adapter and laid out as child views.
        waitFor(members, 2);
        AppRun.png(info, "group-info.png");
        View me = members.getChildAt(0), ravi = members.getChildAt(1);
        assertEquals("You", ((TextView) me.findViewById(R.id.cv_text1)).getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.textadmin).getVisibility());
        assertEquals(View.GONE, ravi.findViewById(R.id.textadmin).getVisibility());

        ravi.findViewById(R.id.textViewOptions).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with menu1; the wait below shows that this item
        // removes the member.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(R.id.menu1));
        waitFor(members, 1);
        // The server confirms that the group is down to one member.
        assertEquals(1, post("/Controller_group/groupInfo", "GROUP_ID", group).getJSONObject("result").getJSONArray("GROUP_MEMBERS").length());

        info.findViewById(R.id.info_add_members).performClick();
        // Adding members opens the picker for a result. The test runs the picker itself and hands
        // its result back.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(ContactsPickerActivity.class, pick).setup().get();
        idle();
        ((RecyclerView) picker.findViewById(R.id.picker_recycler_view)).getChildAt(0).performClick();
        picker.findViewById(R.id.picker_done).performClick();
        shadowOf(info).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(members, 2);
        assertTrue(text(members).contains(MEENA));

        // Tapping the picture asks for an image for a result. The test writes a small JPEG into
        // the cache and returns its file URI as the chosen image.
        info.findViewById(R.id.info_image).performClick();
        File picture = new File(info.getCacheDir(), "trip.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload is stored under the group's id, the same path the groups list row requests.
        final URL url = new URL(ApiClient.getServerUrl() + "/uploads/group/" + group + ".jpg");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls until the server answers 200 for the uploaded file.
                return ((HttpURLConnection) url.openConnection()).getResponseCode() == 200;
            }
        });
        final ImageView image = (ImageView) info.findViewById(R.id.info_image);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The picture counts as loaded once the ImageView holds a bitmap drawable.
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        AppRun.png(info, "group-info-picture.png");
    }

    @Test
    public void failedCreationIsToldAndTheScreenStays() throws Exception {
        // the server knows no user of this number
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("MOBILE_NUMBER", "+91 91111 11111").commit();
        ArrayList<Contact> picked = new ArrayList<>(Collections.singletonList(new Contact("Ravi", RAVI)));
        // Opens the new-group screen directly with one contact already picked, as the picker
        // passes it.
        final Activity newGroup = Robolectric.buildActivity(NewGroupActivity.class, new Intent().putParcelableArrayListExtra("SELECTED_CONTACTS", picked)).setup().get();
        ((EditText) newGroup.findViewById(R.id.group_name_edit_text)).setText("Trip");
        newGroup.findViewById(R.id.fabGroupCreate).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // String.valueOf turns a missing toast into "null", which does not match, so
                // polling simply continues.
                return String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Group creation failed. Please retry again later.");
            }
        });
        // The error toast names the unregistered number's problem before asking to retry.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is not registered"));
        assertFalse(newGroup.isFinishing());
    }

    /**
     * Returns null when no GroupsFragment has been added yet.
     */
    private static View groupsTab(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupsFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static void addContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("CONTACT_NAME", name);
        values.put("CONTACT_NUMBER", number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataProvider.contactsUri, values);
    }

    /**
     * Returns each TextView's text followed by a newline, recursing into view groups; any other
     * view gives "". For example, a row showing "Trip" and "1 new message" gives "Trip\n1 new
     * message\n".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void idle() {
        // Runs the main-looper tasks that fall due within the next 100 ms of looper time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Child count is checked too, so the rows are laid out and not just present in the
                // adapter.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before any sleep, so one that already holds costs nothing.
        // Otherwise there are at most 400 rounds of a 50 ms sleep plus idling, about 20 s.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The last check fails the test with an assertion if the condition never held.
        assertTrue(done.call());
    }

    /** A request of another member's device. */
    private static JSONObject post(String path, Object... params) throws Exception {
        JSONObject body = new JSONObject();
        // Parameters alternate between key and value; an odd count throws
        // ArrayIndexOutOfBoundsException. A JSONArray value is sent as a nested array.
        for (int i = 0; i < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiClient.getServerUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // getInputStream throws IOException for an error status, so a refused request fails the
        // test right here.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With "\\A" as the delimiter, next returns the whole body. An empty body throws
            // NoSuchElementException.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
