/*
 * Shows a one-item dialog for a profile row whose only action asks the host activity, through
 * ChatCallbacks, to delete that profile. The row id travels in the fragment arguments, so it is
 * still there when the fragment is recreated.
 */
package com.hl.ello.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.hl.ello.R;

/**
 * Long-press menu of a chat, group or community row: deletes that profile (and with it its
 * messages) through the hosting screen.
 */
public class ProfilesContextMenu extends DialogFragment {

    /**
     * The hosting activity must implement this; the dialog casts getActivity() to it when the item
     * is clicked.
     */
    public interface ChatCallbacks {
        void deleteProfile(long profileId);

        boolean toggleDrawer();
    }

    /**
     * The int id is widened to long when it is handed to deleteProfile.
     */
    public static ProfilesContextMenu newInstance(int profileRowId) {
        ProfilesContextMenu menu = new ProfilesContextMenu();
        Bundle args = new Bundle();
        args.putInt("PROFILE_ID", profileRowId);
        menu.setArguments(args);
        return menu;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int profileId = getArguments().getInt("PROFILE_ID");
        return new AlertDialog.Builder(getActivity())
                .setItems(new CharSequence[]{getString(R.string.delete_chat)}, new DialogInterface.OnClickListener() {
                    // There is a single item, so which is always 0 and is not checked.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ChatCallbacks) getActivity()).deleteProfile(profileId);
                    }
                })
                .create();
    }
}
