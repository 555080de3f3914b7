/*
 * Lists the group profiles, the rows of DataProvider.profileUri with PROFILE_TYPE 1, and filters
 * them by name from the search toolbar. onActivityCreated starts the loader named GROUP_LOADER on
 * the activity's LoaderManager with no arguments. Each text change restarts it there with a
 * SearchQuery bundle, and onCreateLoader adds a NAME LIKE clause when that bundle is present. Each
 * finished load sets a new GroupListAdapter on the RecyclerView.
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

import com.belteza.common.util.IdGenerator;
import com.belteza.search.SearchToolbar;
import com.belteza.search.SearchToolbar.OnCollapseListener;
import com.belteza.search.SearchToolbar.OnExpandListener;
import com.belteza.search.SearchToolbar.OnQueryTextChangeListener;
import com.belteza.search.SearchToolbar.OnQueryTextSubmitListener;
import com.hl.ello.AppResources;
import com.hl.ello.adapter.GroupListAdapter;
import com.hl.ello.dao.DataProvider;

/**
 * Fragment for listing all the user's group conversations
 */
public class GroupsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    //region Fields
    GroupListAdapter adapter;
    /**
     * Both fields are package-private; recyclerView is set in onCreateView, and adapter only once
     * a load has finished.
     */
    RecyclerView recyclerView;
    //endregion

    //region Constructor
    public GroupsFragment() {
        // Required empty public constructor
    }
    //endregion

    //region Life Cycle
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A query of "fam" gives PROFILE_TYPE=? AND NAME like ? with {"1", "%fam%"}; without
        // arguments only the type filter applies.
        String selection = "PROFILE_TYPE=?";
        String selectionArgs[] = {"1"};
        if (args != null) {
            selection += " AND " +
                    "NAME" + " like ?";
            String query = args.getString("SearchQuery");
            selectionArgs = new String[]{"1", "%" + query + "%"};
        }

        // Besides _ID, NAME and COUNT, this query also projects CHAT_ID, and it orders by highest
        // COUNT, then newest _id.
        return new CursorLoader(getActivity(), DataProvider.profileUri,
                new String[]{BaseColumns._ID, "NAME", "COUNT", "CHAT_ID"},
                selection,
                selectionArgs,
                "COUNT DESC, _id DESC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Gives the current adapter null in place of the loader's cursor once that cursor is no
        // longer valid.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A new adapter wraps each result, so a search restart replaces the whole adapter.
        adapter = new GroupListAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.layout.ello_fragment_groups, container, false);

        recyclerView = (RecyclerView) v.findViewById(AppResources.id.group_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // No query is started here. The first load is started in onActivityCreated.
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the framework call onCreateOptionsMenu, where the search toolbar is built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(AppResources.menu.group_fragment_menu, menu);
        // The group menu is inflated first, and the search toolbar is then built over it and the
        // activity's toolbar view; setUpSearch runs last, after the four listeners are chained.
        SearchToolbar toolbar = SearchToolbar.create(getActivity(), menu, (Toolbar) getActivity().findViewById(AppResources.id.toolbar));
        toolbar.setChangeListener(new OnQueryTextChangeListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                Bundle bundle = new Bundle();
                bundle.putString("SearchQuery", s);
                // Uses the activity's support LoaderManager and the GROUP_LOADER name, the same
                // pair onActivityCreated starts the loader with, so the restart replaces that
                // running query.
                getActivity().getSupportLoaderManager().restartLoader(IdGenerator.getIdForName("GROUP_LOADER"), bundle, GroupsFragment.this);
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
        LoaderManager manager = getActivity().getSupportLoaderManager();
        // Null arguments make the first query unfiltered. On a later call with the loader already
        // present, initLoader keeps the existing loader and its last result.
        manager.initLoader(IdGenerator.getIdForName("GROUP_LOADER"), null, GroupsFragment.this);
    }
    //endregion
}
