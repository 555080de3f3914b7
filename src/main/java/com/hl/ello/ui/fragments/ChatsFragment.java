/*
 * Lists the profile rows with PROFILE_TYPE 0 from DataProvider.profileUri and filters them by name
 * as the user types in the search toolbar. onActivityCreated starts loader 0 without arguments.
 * Each text change restarts it with a SearchQuery bundle, which onCreateLoader turns into a NAME
 * LIKE clause. Every finished load wraps its cursor in a new ChatListAdapter on the RecyclerView
 * made in onCreateView.
 */
package com.hl.ello.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belteza.search.SearchToolbar;
import com.belteza.search.SearchToolbar.OnCollapseListener;
import com.belteza.search.SearchToolbar.OnExpandListener;
import com.belteza.search.SearchToolbar.OnQueryTextChangeListener;
import com.belteza.search.SearchToolbar.OnQueryTextSubmitListener;
import com.hl.ello.AppResources;
import com.hl.ello.adapter.ChatListAdapter;
import com.hl.ello.dao.DataProvider;

/**
 * Fragment listing the conversations of the user
 */
public class ChatsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    //region Fields
    private RecyclerView recyclerView;
    private ChatListAdapter adapter;

    //endregion

    //region Life Cycle

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no arguments only the type filter applies. With a query of "an", the selection
        // becomes PROFILE_TYPE=? AND NAME like ? with arguments {"0", "%an%"}, which matches names
        // that contain the text anywhere.
        String selection = "PROFILE_TYPE=?";
        String selectionArgs[] = {"0"};
        if (args != null) {
            selection += " AND " +
                    "NAME" + " like ?";
            String query = args.getString("SearchQuery");
            selectionArgs = new String[]{"0", "%" + query + "%"};
        }

        // The highest COUNT comes first, and ties go to the newest _id; the three projected
        // columns are the ones GroupSummary.fromCursor reads.
        return new CursorLoader(getActivity(), DataProvider.profileUri,
                new String[]{BaseColumns._ID, "NAME", "COUNT"},
                selection,
                selectionArgs,
                "COUNT DESC, _id DESC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Hands null to the current adapter's swapCursor once the loader's cursor is no longer
        // valid.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Every result, including each one from a search restart, replaces the adapter with a new
        // one around the new cursor, rather than swapping the cursor into the old adapter.
        adapter = new ChatListAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.layout.ello_fragment_groups, container, false);

        recyclerView = (RecyclerView) v.findViewById(AppResources.id.group_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        return v;
    }
    //endregion

    //region Life Cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, where the search toolbar is built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(AppResources.menu.chat_fragment_menu, menu);
        // The search toolbar is built from the menu just inflated and the activity's view with id
        // toolbar; the four listeners are chained on before setUpSearch is called at the end.
        SearchToolbar toolbar = SearchToolbar.create(getActivity(), menu, (Toolbar) getActivity().findViewById(AppResources.id.toolbar));
        toolbar.setChangeListener(new OnQueryTextChangeListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                Bundle bundle = new Bundle();
                bundle.putString("SearchQuery", s);
                // This list uses the fixed id 0 rather than an IdGenerator name. The restart only
                // replaces the running query while onActivityCreated also uses 0.
                LoaderManager.getInstance(getActivity()).restartLoader(0, bundle, ChatsFragment.this);
                return true;
            }
        })
                .setSubmitListener(new OnQueryTextSubmitListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }
                })
                .setExpandListener(new OnExpandListener() {
                    @Override
                    public boolean onMenuItemExpand(MenuItem menuItem) {
                        return true;
                    }
                })
                .setCollapseListener(new OnCollapseListener() {
                    @Override
                    public boolean onMenuItemCollapse(MenuItem menuItem) {
                        return true;
                    }
                }).setUpSearch();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null arguments make onCreateLoader build the unfiltered query; if loader 0 already
        // exists, initLoader keeps it and its last result instead of querying again.
        LoaderManager.getInstance(getActivity()).initLoader(0, null, this);
    }

    //endregion
}
