/*
 * Tests the main screen and the data behind it. Setup starts the server, creates the app's
 * provider, and installs DeviceContactsProvider under the contacts authority. It also sets the
 * network country to India and seeds the registration preferences. Permissions are granted per
 * test, since the first test checks the request and denial path. main launches and follows to
 * ChatMainActivity, and idle lets background loaders deliver. deviceContact writes to the device
 * contacts, sync runs the contact sync the way the sync manager would, and rows, list and names
 * read back what ended up in providers and on screen.
 */
package com.hl.ello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.hl.ello.adapter.ChatListAdapter;
import com.hl.ello.adapter.ContactSyncAdapter;
import com.hl.ello.adapter.MyCommunitiesAdapter;
import com.hl.ello.adapter.PublicCommunitiesAdapter;
import com.hl.ello.adapter.GroupListAdapter;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.network.ChatApi;
import com.hl.ello.services.ContactSyncService;
import com.hl.ello.services.ContactsChangeDetectionService;
import com.hl.ello.ui.activities.ChatMainActivity;
import com.hl.ello.ui.fragments.ChatsFragment;
import com.hl.ello.ui.fragments.ContactsFragment;
import com.hl.ello.ui.fragments.GroupsFragment;
import com.hl.ello.util.ElloCommon;

import chatserver.ChatServer;
import devicecontacts.DeviceContactsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Jobs 3-6 and 15: main screen, contacts and their sync, chats and groups lists, web login by QR. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    private static final String ME = "+91 98765 43210";
    /**
     * The order matters: the first test checks that the fifth entry, index 4, is the storage
     * permission.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These are instance fields, so each test takes the application of its own run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void registeredDevice() throws Exception {
        AppRun.startServer();
        // Some tests write to the app's provider without ever launching, so the provider is
        // created here first.
        resolver.acquireContentProviderClient(app.getPackageName() + ".provider").release(); // as at process start
        // The contacts provider answers ContactsContract URIs, so both deviceContact and the sync
        // adapter work against it.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
        // With the network country set to "in", local numbers normalize with +91, as the last test
        // shows.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("in");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREF_DEVICE_REGISTERED", true).putBoolean("INITIAL_SYNC_COMPLETED", true)
                .putString("display_name", "Asha").putString("MOBILE_NUMBER", ME).commit();
    }

    @After
    public void stopServer() {
        ChatServer.stop();
    }

    private ChatMainActivity main() throws Exception {
        ChatMainActivity main = (ChatMainActivity) AppRun.follow(AppRun.launch());
        // Lets the main screen's lists load before a test inspects them.
        idle();
        return main;
    }

    /** Lets loaders and tasks on background threads finish and deliver. */
    private static void idle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep, each followed by 100 ms of looper time, give background
        // threads real time to post their results.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private void deviceContact(String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The raw contact has a null account type. The two data rows that follow point back at its
        // id through the operation at index 0.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** Runs the contact sync as the sync manager does once the sync service is bound. */
    private void sync() {
        // The service is created as it would be when the system binds it. Then the adapter is
        // built and its onPerformSync called directly with the app's sync account.
        Robolectric.buildService(ContactSyncService.class).create();
        new ContactSyncAdapter(app, true).onPerformSync(new Account(ElloCommon.getSyncAccountName(), ElloCommon.getAccountType()),
                new Bundle(), ContactsContract.AUTHORITY, resolver.acquireContentProviderClient(ContactsContract.AUTHORITY), new SyncResult());
    }

    private String rows(Uri uri, String column, String selection, String... args) {
        StringBuilder out = new StringBuilder();
        // The rows are sorted by the same column and joined with "|"; a null selection lists them
        // all. For example, two names give "Meena|Ravi", and no rows give "".
        try (Cursor c = resolver.query(uri, new String[]{column}, selection, args, column)) {
            while (c.moveToNext()) out.append(out.length() > 0 ? "|" : "").append(c.getString(0));
        }
        return out.toString();
    }

    private static RecyclerView list(ChatMainActivity main, Class<?> tab) throws Exception {
        // Runs pending layout so the fragment's list has its children.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The contacts tab has its own list id, while the chats and groups tabs both use
            // group_recycler_view.
            if (tab.isInstance(f)) return f.getView().findViewById(tab == ContactsFragment.class ? R.id.contact_recycler_view : R.id.group_recycler_view);
        }
        // Fails with the tab's class as the message when no such fragment is attached.
        throw new AssertionError(tab);
    }

    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only laid-out children, so rows scrolled off screen are not included.
            out.append(i > 0 ? "|" : "").append(((TextView) list.getChildAt(i).findViewById(R.id.firstname)).getText());
        }
        return out.toString();
    }

    private static void search(Activity main, String text) throws Exception {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.hl_action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        idle();
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The short class name is relative to the package. For example,
        // ".ui.activities.ChatActivity 12" means profile 12.
        return next.getComponent().getShortClassName() + " " + next.getStringExtra("PROFILE_ID");
    }

    @Test
    public void mainScreenDrawerTabsPermissionsMenuAndShares() throws Exception {
        ChatMainActivity main = main();
        // no permissions yet: asked for, and a permanent denial offers the app settings
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[4]);
        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Answering request code 1 with every permission denied makes the screen offer a dialog
        // that leads to the app settings.
        main.onRequestPermissionsResult(1, PERMISSIONS, denied);
        android.app.Dialog settings = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(settings);
        settings.dismiss();
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, PERMISSIONS, granted);
        idle();
        AppRun.png(main, "main-screen.png");

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Chats", String.valueOf(tabs.getTabAt(tabs.getSelectedTabPosition()).getText()));
        assertNotNull(tabs.getTabAt(0).getIcon());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Asha", ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_textView_name)).getText().toString());
        assertEquals(ME, ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_header_textView_number)).getText().toString());
        nav.getMenu().performIdentifierAction(R.id.nav_images, 0);
        assertEquals("Images coming soon !!", ShadowToast.getTextOfLatestToast());

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_new_group));
        assertEquals("com.hl.ello.ui.activities.ContactsPickerActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_new_chat));
        idle();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        shadowOf(main).clickMenuItem(R.id.action_sync_contacts);
        // The sync menu item starts the change-detection service and asks for exactly one sync on
        // the app's account.
        assertEquals(ContactsChangeDetectionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Account account = new Account(ElloCommon.getSyncAccountName(), ElloCommon.getAccountType());
        assertEquals(1, ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY, true).syncRequests);

        nav.getMenu().performIdentifierAction(R.id.nav_communities, 0);
        assertEquals("com.hl.ello.ui.activities.CommunitiesActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening communities replaces the main screen, which finishes itself.
        assertTrue(main.isFinishing());

        // An image shared into the app with ACTION_SEND starts the main screen with the stream
        // URI, which answers with this toast.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setClass(app, ChatMainActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
        Robolectric.buildActivity(ChatMainActivity.class, share).setup();
        assertEquals("this one works", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactSyncMirrorsDeviceContacts() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        main();
        deviceContact("Ravi", "+91 98450 12345");
        // One number is already international and the other is a local form with a dash; both are
        // stored normalized.
        deviceContact("Meena", "99000-11122");
        sync();
        assertEquals("Meena|Ravi", rows(DataProvider.contactsUri, "CONTACT_NAME", null));
        // numbers stored as the app normalizes them everywhere
        assertEquals("+91 98450 12345|+91 99000 11122", rows(DataProvider.contactsUri, "CONTACT_NUMBER", null));
        // This local variable hides the app field inside the test; it is the selection on the data
        // row's MIME type.
        String app = Data.MIMETYPE + "=?";
        // Each synced contact gets one data row of the app's own item type, whose DATA3 reads
        // "Chat NAME (NUMBER)".
        assertEquals("Chat Meena (+91 99000 11122)|Chat Ravi (+91 98450 12345)", rows(Data.CONTENT_URI, Data.DATA3, app, ElloCommon.getContentItemType()));
        // Two raw contacts carry the app's account type, one for each synced contact.
        assertEquals(ElloCommon.getAccountType() + "|" + ElloCommon.getAccountType(),
                rows(RawContacts.CONTENT_URI, RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_TYPE + "=?", ElloCommon.getAccountType()));

        // a change in device contacts is seen by the service, which asks for a sync
        Robolectric.buildService(ContactsChangeDetectionService.class).create().startCommand(0, 1);
        Account account = new Account(ElloCommon.getSyncAccountName(), ElloCommon.getAccountType());
        int before = ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY, true).syncRequests;
        ContentValues name = new ContentValues();
        name.put(StructuredName.DISPLAY_NAME, "Ravi Kumar");
        // One contact is renamed and the other loses its phone row, so the next sync has an update
        // and a removal to carry.
        resolver.update(Data.CONTENT_URI, name, StructuredName.DISPLAY_NAME + "=?", new String[]{"Ravi"});
        resolver.delete(Data.CONTENT_URI, Phone.NUMBER + "=?", new String[]{"99000-11122"});
        // Runs the change notifications queued on the main looper, so the service sees them and
        // requests a sync.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY, true).syncRequests > before);
        sync();
        // After the sync, only the renamed contact remains, under its new name, and the one
        // without a phone is gone.
        assertEquals("Ravi Kumar", rows(DataProvider.contactsUri, "CONTACT_NAME", null));
        assertEquals("Chat Ravi Kumar (+91 98450 12345)", rows(Data.CONTENT_URI, Data.DATA3, app + " AND " + Data.DATA1 + "=?",
                ElloCommon.getContentItemType(), "+91 98450 12345"));
        // the device's own phone row keeps its type
        assertEquals(String.valueOf(Phone.TYPE_MOBILE), rows(Phone.CONTENT_URI, Phone.TYPE, null));
    }

    @Test
    public void contactsTabListsSearchesAndOpensChat() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The contacts are inserted out of order to show that the tab sorts them by name.
        for (String[] c : new String[][]{{"Zoya", "+91 90000 00003"}, {"Anil", "+91 90000 00001"}, {"Bela", "+91 90000 00002"}}) {
            ContentValues v = new ContentValues();
            v.put("CONTACT_NAME", c[0]);
            v.put("CONTACT_NUMBER", c[1]);
            resolver.insert(DataProvider.contactsUri, v);
        }
        ChatMainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_new_chat);
        idle();
        RecyclerView list = list(main, ContactsFragment.class);
        assertEquals("Anil|Bela|Zoya", names(list));
        AppRun.png(main, "main-contacts.png");

        // The search matches digits in the number, and only one number contains "0002".
        search(main, "0002");
        assertEquals("Bela", names(list(main, ContactsFragment.class)));
        // a later change of the table keeps the search
        ContentValues v = new ContentValues();
        v.put("CONTACT_NAME", "Bina");
        v.put("CONTACT_NUMBER", "+91 90000 00004");
        // The new row matches neither the name nor the number filter, so the list should stay
        // filtered to one row after the provider changes.
        resolver.insert(DataProvider.contactsUri, v);
        idle();
        list = list(main, ContactsFragment.class);
        assertEquals("Bela", names(list));

        list.getChildAt(0).performClick();
        // Opening a contact gives it a profile row of type 0 keyed by the number, and the chat
        // screen receives that row's id.
        String id = rows(DataProvider.profileUri, "_id", "CHAT_ID=? AND PROFILE_TYPE=0", "+91 90000 00002");
        assertEquals(".ui.activities.ChatActivity " + id, nextStarted(main));
        assertEquals("Bela", rows(DataProvider.profileUri, "NAME", "_id=?", id));
    }

    /**
     * Inserts a profile row and returns its new _id as text.
     */
    private String profile(String name, String chatId, int type, int count) {
        ContentValues v = new ContentValues();
        v.put("NAME", name);
        v.put("CHAT_ID", chatId);
        v.put("PROFILE_TYPE", type);
        v.put("COUNT", count);
        return resolver.insert(DataProvider.profileUri, v).getLastPathSegment();
    }

    @Test
    public void chatsAndGroupsListsOpenAndDelete() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Type -1 is the device owner's own row; the chats list does not show it.
        profile("Myself", ME, -1, 0);
        String ravi = profile("Ravi", "+91 98450 12345", 0, 2);
        profile("Meena", "+91 99000 11122", 0, 0);
        // Type 1 with chat id "7" is a group, so it appears in the groups tab and not among the
        // chats.
        String group = profile("Trip", "7", 1, 1);
        ContentValues m = new ContentValues();
        m.put("MSG", "hello");
        m.put("FROM_CID", "+91 98450 12345");
        m.put("TO_CID", ME);
        // A message from the first contact to the device owner; the deletion below must remove it
        // along with the chat.
        resolver.insert(DataProvider.messagesUri, m);
        ChatMainActivity main = main();
        RecyclerView chats = list(main, ChatsFragment.class);
        assertEquals("Ravi|Meena", names(chats));
        // The stored count of 2 shows as "2 new messages" on the row.
        assertEquals("2 new messages", ((TextView) chats.getChildAt(0).findViewById(R.id.phone_no)).getText().toString());
        AppRun.png(main, "main-chats.png");

        search(main, "een");
        assertEquals("Meena", names(list(main, ChatsFragment.class)));
        // An empty query brings back the full list.
        search(main, "");
        chats = list(main, ChatsFragment.class);
        chats.getChildAt(0).performClick();
        assertEquals(".ui.activities.ChatActivity " + ravi, nextStarted(main));

        // A long click opens a dialog, and its first item deletes the chat's profile row and its
        // messages.
        chats.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("", rows(DataProvider.profileUri, "NAME", "_id=?", ravi));
        assertEquals("", rows(DataProvider.messagesUri, "MSG", null));
        assertEquals("Meena", names(list(main, ChatsFragment.class)));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        RecyclerView groups = list(main, GroupsFragment.class);
        assertEquals("Trip", names(groups));
        search(main, "Tr");
        // The new group does not match "Tr", so the active search keeps it out after the list
        // reloads.
        profile("Tea", "8", 1, 0);
        idle();
        groups = list(main, GroupsFragment.class);
        assertEquals("Trip", names(groups));
        groups.getChildAt(0).performClick();
        // Group rows open chatActivityGroup rather than ChatActivity, passing the group's profile
        // id.
        assertEquals(".ui.activities.chatActivityGroup " + group, nextStarted(main));
    }

    @Test
    public void qrScanLogsIntoWeb() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The device owner's number is registered on the server so a web login can be tied to it.
        AppRun.register(ME, "Asha", "token");
        // the web client shows a code
        HttpURLConnection web = (HttpURLConnection) new URL(ChatApi.getServerUrl() + "/web_qr").openConnection();
        web.setRequestMethod("POST");
        try (InputStream in = web.getInputStream()) {
            assertEquals(200, web.getResponseCode());
        }
        // The greedy lead-in with (?s) reaches across lines, so the code of the last issued line
        // is kept.
        String code = AppRun.serverLogText().replaceAll("(?s).*QR code issued: (\\w+).*", "$1");

        ChatMainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.action_qr);
        AppRun.assertScannerCameraFollowsPauseAndResume(main);
        // a code the server does not know logs nothing in, and the scanner stays
        main.handleResult(new Result("unknown", null, null, BarcodeFormat.QR_CODE));
        // Polls until the server has logged that it refused the code, giving up after 100 idle
        // rounds.
        for (int i = 0; i < 100 && !AppRun.serverLogText().contains("Unknown or used QR code"); i++) idle();
        idle();
        // An unknown code shows no toast at all and leaves the scanner open.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the camera decodes the code and the scanner hands it over
        main.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        for (int i = 0; i < 100 && !AppRun.serverLogText().contains("web login of"); i++) idle();
        idle();
        // The log is the failure message, so a failed check shows what the server actually
        // recorded.
        assertTrue(AppRun.serverLogText(), AppRun.serverLogText().contains("web login of " + ME + " with QR code " + code));
        assertEquals("logged into web", ShadowToast.getTextOfLatestToast());
        assertEquals("com.hl.ello.ui.activities.ChatMainActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void recycledCardsShowTheirOwnUnreadCount() {
        // A plain activity is enough here; it serves only as the context and parent for the
        // adapters' views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
        String[] columns = {"_id", "NAME", "COUNT", "CHAT_ID"};
        // All four adapters get the same two rows, with counts "2" and "0". Binding row 1 into the
        // holder that showed row 0 must clear the unread text rather than keep "2 new messages".
        for (int list = 0; list < 4; list++) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            rows.addRow(new Object[]{1, "Ravi", "2", "11"});
            rows.addRow(new Object[]{2, "Meena", "0", "12"});
            RecyclerView.Adapter adapter = list == 0 ? new ChatListAdapter(activity, rows) : list == 1 ? new GroupListAdapter(activity, rows)
                    : list == 2 ? new MyCommunitiesAdapter(activity, rows) : new PublicCommunitiesAdapter(activity, rows);
            RecyclerView.ViewHolder card = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
            adapter.onBindViewHolder(card, 0);
            assertEquals("2 new messages", ((TextView) card.itemView.findViewById(R.id.phone_no)).getText().toString());
            adapter.onBindViewHolder(card, 1);
            // The adapter's class name is the failure message, so a failing adapter is named.
            assertEquals(adapter.getClass().getSimpleName(), "", ((TextView) card.itemView.findViewById(R.id.phone_no)).getText().toString());
        }
    }

    @Test
    public void incomingMessageRaisesUnreadCountOfItsSenderOnly() {
        profile("Myself", ME, -1, 0);
        String ravi = profile("Ravi", "+91 98450 12345", 0, 0);
        String meena = profile("Meena", "+91 99000 11122", 0, 0);
        // The map is reused, so the second insert carries both FROM_CID and TO_CID.
        ContentValues in = new ContentValues();
        in.put("MSG", "hi");
        in.put("FROM_CID", "+91 98450 12345");
        resolver.insert(DataProvider.messagesUri, in);
        in.put("TO_CID", "+91 99000 11122");
        resolver.insert(DataProvider.messagesUri, in);
        // Only the first message, which has no other recipient, raised the sender's count to 1.
        // The second, addressed to another contact, changed nothing for either of them.
        assertEquals("1", rows(DataProvider.profileUri, "COUNT", "_id=?", ravi));
        assertEquals("0", rows(DataProvider.profileUri, "COUNT", "_id=?", meena));
    }

    @Test
    public void phoneNumbersNormalizedWithNetworkCountryElseKept() {
        // The trunk 0 is dropped and, with the network country "in", the number is written as +91
        // and grouped.
        assertEquals("+91 98450 12345", ElloCommon.normalizePhoneNumber("098450-12345"));
        // A number that already has its country code keeps it and is regrouped in that country's
        // format.
        assertEquals("+44 20 7946 0018", ElloCommon.normalizePhoneNumber("+44 (20) 79460018"));
        // Text that does not parse as a number is returned unchanged.
        assertEquals("not a number", ElloCommon.normalizePhoneNumber("not a number"));
    }
}
