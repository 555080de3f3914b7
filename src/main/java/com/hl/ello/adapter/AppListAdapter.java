/*
 * Shows installed applications in a list, one row per ApplicationInfo with its label, package name
 * and icon. The list given to the constructor is handed to ArrayAdapter and also kept in apps.
 * getCount, getItem and getView all read apps, and the PackageManager taken from the context loads
 * each label and icon while a row is bound.
 */
package com.hl.ello.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hl.ello.R;

import java.util.List;

public class AppListAdapter extends ArrayAdapter {
    private PackageManager packageManager;
    private List<ApplicationInfo> apps = null;
    private Context context;


    public AppListAdapter(Context context, int textViewResourceId, List applicationList) {

        super(context, textViewResourceId, applicationList);

        this.context = context;
        apps = applicationList;
        packageManager = context.getPackageManager();

    }

    /**
     * Returns null instead of throwing when no list was given; an index outside the list still
     * throws from List.get.
     */
    public ApplicationInfo getApp(int i) {
        if (apps != null) {
            return apps.get(i);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return (null != apps ? apps.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as its id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row already holds the layout, so only a fresh row is inflated, and it is
        // inflated without a parent.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.ello_app_list_item, null);

        }

        // Reads apps directly rather than through getApp, so it relies on the list being non-null
        // whenever getCount is above zero.
        ApplicationInfo data = apps.get(position);
        if (data != null) {
            TextView appNameText = (TextView) view
                    .findViewById(R.id.app_name);

            TextView packageNameText = (TextView) view
                    .findViewById(R.id.app_paackage);

            ImageView appIconImage = (ImageView) view
                    .findViewById(R.id.app_icon);

            appNameText.setText(data.loadLabel(packageManager));
            packageNameText.setText(data.packageName);
            appIconImage.setImageDrawable(data.loadIcon(packageManager));


        }
        return view;
    }
}
