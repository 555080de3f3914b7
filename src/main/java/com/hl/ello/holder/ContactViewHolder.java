/*
 * Binds a shared-contact chat message to a row: the attachment file as the picture, the contact
 * name and a profile photo taken from the JSON message body, the time, and the sender's name. bind
 * does all of it, calling findContactPhone to turn the contact name into a phone number from the
 * device contacts, which then names the server photo that Glide loads into the same picture view.
 * The add-contact button opens the system contact editor prefilled from the message JSON, using
 * the Activity passed to the constructor.
 */
package com.hl.ello.holder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactViewHolder extends RecyclerView.ViewHolder implements CursorBinder {


    private ImageView picture;
    private TextView vcardText;
    private TextView date;
    private TextView addContactButton;
    private TextView messageContactButton;
    /**
     * Glide loads are tied to this Activity, and it starts the contact editor.
     */
    private Activity activity;

    private TextView nameInGroupText;
    private LinearLayout nameInGroupLayout;


    public ContactViewHolder(View itemView, final Activity activity) {
        super(itemView);
        this.activity=activity;

        picture = (ImageView) itemView
                .findViewById(AppResources.id.picture);
        vcardText = (TextView) itemView
                .findViewById(AppResources.id.vcard_text);
        date = (TextView) itemView
                .findViewById(AppResources.id.date);
        addContactButton = (TextView) itemView
                .findViewById(AppResources.id.add_contact_btn);
        messageContactButton = (TextView) itemView
                .findViewById(AppResources.id.msg_contact_btn);

        nameInGroupText=(TextView) itemView
                .findViewById(AppResources.id.name_in_group_tv);
        nameInGroupLayout=(LinearLayout) itemView
                .findViewById(AppResources.id.name_in_group);



    }


    /**
     * Scans every phone row in the device contacts and returns the first number whose display name
     * equals nameStr exactly, case included, with hyphens removed. It returns "" when no row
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

        // The scan is linear, with no selection passed to the query. For a contact with several
        // numbers, whichever row the provider returns first wins.
        if (cursor.moveToFirst()) {
            do{
                String name = cursor.getString(nameIndex);
                String number = cursor.getString(numberIndex);
                if (name.equals(nameStr)) {
                    cursor.close();
                    // For example "555-123-4567" becomes "5551234567". The cursor is closed on
                    // this path as well as after the loop.
                    return number.replace("-", "");
                }
            }while(cursor.moveToNext());
        }
        cursor.close();

        return "";
    }


    @Override
    public void bind(Cursor cursor) {

        // The fields are read once here and reused by the add-contact listener below.
        final ChatMessage cm = ChatMessage.fromCursor(cursor);



        // A non-empty attachment path is read as a local image file. Any read or decode failure is
        // printed and leaves the picture unchanged.
        String urlString=cm.getAttachmentPath();
        try {
            if (!TextUtils.isEmpty(urlString))
            {
                InputStream stream = new FileInputStream(new File(urlString));
                Bitmap originalBitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                picture.setImageBitmap(originalBitmap);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The message body must be JSON with a CONTACT_NAME key. If it is not, the outer catch
            // skips the name, the photo and the add-contact listener, but the date and sender
            // below are still set.
            final String msg=cm.getMessage();
            final JSONObject json = new JSONObject(msg);
            final String name = json.getString("CONTACT_NAME");
            if (!TextUtils.isEmpty(name))
            {
                vcardText.setText(name);
                vcardText.setVisibility(View.VISIBLE);

                // Without a matching device contact the number is "", and that is what gets passed
                // on to normalizePhoneNumber.
                String contactPhone=findContactPhone(name, ElloCommon.getAppContext());
                String numberToPass= ElloCommon.normalizePhoneNumber(contactPhone);
                // With a normalized number of "5551234567", the photo path is the server URL
                // followed by "/uploads/profile/5551234567.jpg".
                String url= ApiClient.getServerUrl()+"/uploads/profile/"+numberToPass+".jpg";

                // Glide shows the placeholder first and then the photo, or no_dp_image on error or
                // a null source. Either one replaces the bitmap decoded from the attachment above.
                // Both caches are skipped, so the photo is fetched again on every bind.
                Glide.with(activity).load(new CommunityImageUrl(url, 300))
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(AppResources.drawable.progress_animation)
                                .error(AppResources.drawable.no_dp_image).
                                        fallback(AppResources.drawable.no_dp_image).
                                        transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(1000)).into(picture);


            }
            else {
                vcardText.setText("");
                vcardText.setVisibility(View.GONE);
            }



            addContactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

                    try {
                        // CONTACT_PHONE holds a string that is itself a JSON array. Its first
                        // element is a JSON string of an object carrying PHONE_NUMBER, so only the
                        // first number is prefilled.
                        JSONArray array=new JSONArray(json.getString("CONTACT_PHONE"));

                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, new JSONObject(array.getString(0)).getString("PHONE_NUMBER"))
                                .putExtra(ContactsContract.Intents.Insert.NAME, json.getString("CONTACT_NAME"));

                        // This extra asks the contacts editor to close once the contact is saved.
                        intent.putExtra("finishActivityOnSaveCompleted", true);
                        activity.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }



        // These run after both try blocks, so they are set even when the attachment or the JSON
        // fails.
        date.setText(DateUtils.formatMessageTime(cm.getTimestamp()));

        nameInGroupText.setText(cm.resolveContactName());
        nameInGroupLayout.setVisibility(View.VISIBLE);
        nameInGroupText.setVisibility(View.VISIBLE);




    }

}
