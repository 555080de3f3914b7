/*
 * Lists the profile rows with PROFILE_TYPE 3 from DataProvider.profileUri and filters them by name
 * from the search toolbar. onActivityCreated starts the loader named COMMUNITY_PUBLIC on the
 * activity's support LoaderManager without arguments. Each text change restarts it there with a
 * SearchQuery bundle, which onCreateLoader turns into a NAME LIKE clause. Every finished load sets
 * a new PublicCommunitiesAdapter on the RecyclerView from onCreateView.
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
import com.hl.ello.adapter.PublicCommunitiesAdapter;
import com.hl.ello.dao.DataProvider;

import java.util.ArrayList;

public class PublicCommunitiesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    //region Fields
    RecyclerView recyclerView;
    /**
     * Null until the first load finishes, then replaced by each later result.
     */
    private PublicCommunitiesAdapter adapter;
    ArrayList<String> pendingNames=new ArrayList<String>();
    ArrayList<String> pendingIds=new ArrayList<String>();
    ArrayList<String> pendingLabels=new ArrayList<String>();
    //endregion

    //region Life Cycle
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A query of "art" yields PROFILE_TYPE=? AND NAME like ? with {"3", "%art%"}, a substring
        // match; without arguments only PROFILE_TYPE=3 is applied.
        String selection = "PROFILE_TYPE=?";
        String selectionArgs[] = {"3"};
        if (args != null) {
            selection += " AND " +
                    "NAME" + " like ?";
            String query = args.getString("SearchQuery");
            selectionArgs = new String[]{"3", "%" + query + "%"};
        }

        // Projects _ID, NAME, COUNT and CHAT_ID; rows with the highest COUNT come first, and equal
        // counts are ordered by newest _id.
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
        // Every result builds a new adapter around the new cursor rather than swapping it into the
        // old adapter.
        adapter = new PublicCommunitiesAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares the groups layout and its group_recycler_view id; the LinearLayoutManager gives a
        // vertical list.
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
        // Needed for the framework to call onCreateOptionsMenu, which builds the search toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Unlike the other list fragments, this one inflates no menu resource. The search toolbar
        // is built over the menu as passed in and the activity's toolbar view, and setUpSearch is
        // called after the four listeners are chained.
        SearchToolbar toolbar = SearchToolbar.create(getActivity(), menu, (Toolbar) getActivity().findViewById(AppResources.id.toolbar));
        toolbar.setChangeListener(new OnQueryTextChangeListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                Bundle bundle = new Bundle();
                bundle.putString("SearchQuery", s);
                // Restarts COMMUNITY_PUBLIC with the typed text on every change, on the activity's
                // loader manager that onActivityCreated started it on.
                getActivity().getSupportLoaderManager().restartLoader(IdGenerator.getIdForName("COMMUNITY_PUBLIC"), bundle, PublicCommunitiesFragment.this);
                return true;
            }
        })
                .setSubmitListener(new OnQueryTextSubmitListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Submitting adds nothing, because every text change already re-queries.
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
        // Null arguments give the unfiltered first query. If the loader already exists, initLoader
        // reuses it and its last result instead of running onCreateLoader again.
        manager.initLoader(IdGenerator.getIdForName("COMMUNITY_PUBLIC"), null, PublicCommunitiesFragment.this);
    }
    //endregion
}
