/*
 * Opens the prepackaged database that SQLiteAssetHelper copies from assets, taking its file name
 * and version from resources; setForcedUpgrade makes a raised version replace the old copy with
 * the asset one.
 */
package com.belteza.unicodeviewer.dao;

import android.content.Context;

import com.belteza.unicodeviewer.ResourceIds;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class UnicodeDbHelper extends SQLiteAssetHelper {
    public UnicodeDbHelper(Context context) {
        super(context, context.getString(ResourceIds.strings.unicodeviewer_db_name), null,
                context.getResources().getInteger(ResourceIds.integers.unicodeviewer_db_version));
        setForcedUpgrade();
    }
}
