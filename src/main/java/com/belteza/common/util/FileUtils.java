package com.belteza.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local file paths for the Uris that pickers return.
 */
public class FileUtils {

    /**
     * A file Uri gives its path. A content Uri gives the file its provider names in "_data", or
     * else a copy of its content in the cache directory. Null when the content can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "picked";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataColumn = cursor.getColumnIndex("_data");
                    if (dataColumn >= 0 && cursor.getString(dataColumn) != null && new File(cursor.getString(dataColumn)).isFile()) {
                        return cursor.getString(dataColumn);
                    }
                    int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameColumn >= 0 && cursor.getString(nameColumn) != null) {
                        name = cursor.getString(nameColumn);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        File copy = new File(new File(context.getCacheDir(), "picked"), System.currentTimeMillis() + "_" + HLApplication.sanitizeFileName(name));
        copy.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return copy.getAbsolutePath();
    }
}
