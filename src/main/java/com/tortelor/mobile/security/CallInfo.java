package com.tortelor.mobile.security;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Contact name, details and photo of a phone number, looked up through
 * ContactsContract.PhoneLookup; each is null when the number belongs to no contact.
 */
public final class CallInfo {

    private String name = null;
    private String details = null;
    private Bitmap photo = null;

    public CallInfo(Context context, String number) {
        if (number == null || number.isEmpty()) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        final String[] projection = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.TYPE,
                ContactsContract.PhoneLookup.LABEL,
                ContactsContract.PhoneLookup.PHOTO_URI};
        // Without the contacts permission or a contacts provider the number stays unknown.
        try (Cursor c = resolver.query(uri, projection, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                return;
            }
            name = c.getString(0);
            if (name == null) {
                return;
            }
            // The details line is the number's type label followed by the number itself.
            final CharSequence type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                    context.getResources(), c.getInt(1), c.getString(2));
            details = type + ": " + number;
            final String photoUri = c.getString(3);
            if (photoUri != null) {
                try (InputStream in = resolver.openInputStream(Uri.parse(photoUri))) {
                    photo = BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public Bitmap getPhoto() {
        return photo;
    }
}
