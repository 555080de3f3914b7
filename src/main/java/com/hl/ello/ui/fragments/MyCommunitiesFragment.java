/*
 * Lists the profile rows with PROFILE_TYPE 2 from DataProvider.profileUri and filters them by name
 * from the search toolbar. onActivityCreated starts the loader named COMMUNITY_MY on the
 * activity's LoaderManager without arguments. Each text change restarts it with a SearchQuery
 * bundle, which onCreateLoader turns into a NAME LIKE clause. Each finished load sets a new
 * MyCommunitiesAdapter on the RecyclerView built in onCreateView.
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
import com.hl.ello.adapter.MyCommunitiesAdapter;
import com.hl.ello.dao.DataProvider;

/**
 * Fragment listing the user's own communities
 */
public class MyCommunitiesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    //region Fields
    private RecyclerView recyclerView;
    /**
     * Null until the first load finishes; each later result replaces it.
     */
    private MyCommunitiesAdapter adapter;
    //endregion

    //region Life-Cycle
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A query of "run" gives PROFILE_TYPE=? AND NAME like ? with {"2", "%run%"}; with no
        // arguments only PROFILE_TYPE=2 applies.
        String selection = "PROFILE_TYPE=?";
        String selectionArgs[] = {"2"};
        if (args != null) {
            selection += " AND " +
                    "NAME" + " like ?";
            String query = args.getString("SearchQuery");
            selectionArgs = new String[]{"2", "%" + query + "%"};
        }

        // Projects _ID, NAME, COUNT and CHAT_ID, and sorts by highest COUNT, then by newest _id
        // among equal counts.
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
        // Each result, search restarts included, gets a new adapter instead of a cursor swap on
        // the old one.
        adapter = new MyCommunitiesAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout and group_recycler_view id as the groups fragment, with a vertical
        // LinearLayoutManager.
        View v = inflater.inflate(AppResources.layout.ello_fragment_groups, container, false);

        recyclerView = (RecyclerView) v.findViewById(AppResources.id.group_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        return v;
    }
    //endregion

    //region Compat
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, where the search toolbar is built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates group_fragment_menu, the same resource GroupsFragment uses, before the search
        // toolbar is built over it and the activity's toolbar view.
        inflater.inflate(AppResources.menu.group_fragment_menu, menu);
        SearchToolbar toolbar = SearchToolbar.create(getActivity(), menu, (Toolbar) getActivity().findViewById(AppResources.id.toolbar));
        toolbar.setChangeListener(new OnQueryTextChangeListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                Bundle bundle = new Bundle();
                bundle.putString("SearchQuery", s);
                // Restarts COMMUNITY_MY with the typed text. The name must match the one used in
                // onActivityCreated.
                LoaderManager.getInstance(getActivity()).restartLoader(IdGenerator.getIdForName("COMMUNITY_MY"), bundle, MyCommunitiesFragment.this);
                return true;
            }
        })
                .setSubmitListener(new OnQueryTextSubmitListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Submitting does nothing more, because filtering already follows every
                        // text change.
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
        // Null arguments give the unfiltered first query. Calling initLoader again while the
        // loader exists keeps it and its last result instead of re-querying.
        LoaderManager.getInstance(getActivity()).initLoader(IdGenerator.getIdForName("COMMUNITY_MY"), null, MyCommunitiesFragment.this);
    }
    //endregion
}
