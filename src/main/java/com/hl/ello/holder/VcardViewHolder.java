/*
 * Binds a shared-contact (vCard) chat message to a row with a picture, a contact name and the
 * time. bind reads the attachment file into the picture, then parses the JSON message body for
 * CONTACT_NAME. It calls findContactPhone to match that name against the device contacts, and uses
 * the number to name a server profile photo that Glide loads over the same picture. There is no
 * add-contact action and no sender name here.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belteza.networks.ApiClient;
import com.hl.ello.AppResources;
import com.hl.ello.model.ChatMessage;
import com.hl.ello.network.image.CommunityImageUrl;
import com.hl.ello.util.DateUtils;
import com.hl.ello.util.ElloCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class VcardViewHolder extends RecyclerView.ViewHolder implements CursorBinder {


    /**
     * Set in two steps by bind, first from the attachment file and then by Glide.
     */
    public ImageView picture;
    private TextView vcardText;
    private TextView date;
    /**
     * Glide loads are bound to this Activity's lifecycle.
     */
    private Activity activity;


    public VcardViewHolder(View itemView,Activity activity) {
        super(itemView);

        this.activity=activity;
        picture = (ImageView) itemView
                .findViewById(AppResources.id.picture);
        vcardText = (TextView) itemView
                .findViewById(AppResources.id.vcard_text);
        date = (TextView) itemView
                .findViewById(AppResources.id.date);


    }


    /**
     * Walks every phone row of the device contacts and returns the first number whose display name
     * equals nameStr exactly, case-sensitive, with hyphens stripped. It returns "" when nothing
     * matches.
     */
    public String findContactPhone(String nameStr, Context context)
    {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, projection, null, null, null);
        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        // No selection is passed, so the whole phone table is scanned in the provider's order. A
        // contact with several numbers yields whichever row comes first.
        if (cursor.moveToFirst()) {
            do{
                String name = cursor.getString(nameIndex);
                String number = cursor.getString(numberIndex);
                if (name.equals(nameStr)) {
                    cursor.close();
                    // For example "555-123-4567" is returned as "5551234567". The cursor is closed
                    // here too, before returning.
                    return number.replace("-", "");
                }
            }while(cursor.moveToNext());
        }
        cursor.close();

        return "";
    }


    @Override
    public void bind(Cursor cursor) {

        ChatMessage cm = ChatMessage.fromCursor(cursor);



        // A non-empty path is read as a local image. A missing or unreadable file is caught and
        // printed, and the picture keeps its previous image.
        String urlString=cm.getAttachmentPath();
        try {
            if (!TextUtils.isEmpty(urlString))
            {
                InputStream stream = new FileInputStream(new File(urlString));
                // decodeStream gives null for data it cannot decode, and setting null clears the
                // picture.
                Bitmap originalBitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                picture.setImageBitmap(originalBitmap);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A body that is not JSON, or has no CONTACT_NAME, throws into the catch below. The
            // name and photo then stay as the recycled row left them.
            String msg=cm.getMessage();
            JSONObject json = new JSONObject(msg);
            String name = json.getString("CONTACT_NAME");
            if (!TextUtils.isEmpty(name))
            {
                vcardText.setText(name);
                vcardText.setVisibility(View.VISIBLE);

                // When no device contact matches, "" is what reaches normalizePhoneNumber.
                String contactPhone=findContactPhone(name, ElloCommon.getAppContext());
                String numberToPass= ElloCommon.normalizePhoneNumber(contactPhone);
                // A normalized "5551234567" gives the server URL followed by
                // "/uploads/profile/5551234567.jpg".
                String url= ApiClient.getServerUrl()+"/uploads/profile/"+numberToPass+".jpg";

                // The second CommunityImageUrl argument here is 0. The placeholder, then the photo
                // or no_dp_image, replaces the attachment bitmap. Disk and memory caching are both
                // off, so each bind fetches the photo again.
                Glide.with(this.activity).load(new CommunityImageUrl(url, 0))
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(AppResources.drawable.progress_animation)
                                .error(AppResources.drawable.no_dp_image).
                                        fallback(AppResources.drawable.no_dp_image).
                                        transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000)).into(picture);


            }
            else {
                // An empty name hides the label entirely instead of showing a blank line.
                vcardText.setText("");
                vcardText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // Set last, outside both try blocks, so the time appears even when the file or the JSON
        // fails.
        date.setText(DateUtils.formatMessageTime(cm.getTimestamp()));

    }

}
