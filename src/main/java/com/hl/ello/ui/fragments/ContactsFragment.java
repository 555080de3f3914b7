/*
 * Lists the rows of DataProvider.contactsUri sorted by name, with a search toolbar that filters on
 * name or number. onCreateView starts the loader named CONTACTS_LOADER on this fragment's own
 * LoaderManager. Each text change restarts it on the same manager with a SearchQuery bundle, which
 * onCreateLoader reads. Each finished load puts a new UserContactsAdapter on the RecyclerView.
 */
package com.hl.ello.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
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
import com.hl.ello.adapter.UserContactsAdapter;
import com.hl.ello.dao.DataProvider;

/**
 * Fragment listing the user's contacts
 */
public class ContactsFragment extends Fragment  implements LoaderManager.LoaderCallbacks<Cursor>{

    //region Fields
    private UserContactsAdapter adapter;
    private RecyclerView recyclerView;

    //endregion

    //region Constructor
    public ContactsFragment() {
        // Required empty public constructor
    }
    //endregion

    //region Life Cycle
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With null arguments both stay null, so the query has no WHERE clause and returns every
        // contact.
        String selection = null;
        String selectionArgs[] = null;

        if (args != null) {
            String query = args.getString("SearchQuery");

            // The same pattern fills both placeholders: a query of "55" gives {"%55%", "%55%"},
            // which matches rows whose name or number contains 55.
            selectionArgs = new String[]{
                    "%" + query + "%",
                    "%" + query + "%"};
            selection = "CONTACT_NAME like ? OR CONTACT_NUMBER like ?";
        }

        // Only the two contact columns are projected, in ascending CONTACT_NAME order; these are
        // the two that ContactItem.fromCursor reads.
        return new CursorLoader(getActivity(), DataProvider.contactsUri,
                new String[]{"CONTACT_NAME", "CONTACT_NUMBER"},
                selection,
                selectionArgs,
                "CONTACT_NAME ASC");
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Gives the current adapter null in place of the loader's cursor once that cursor is no
        // longer valid.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        // Each result, including each search restart, gets a fresh adapter rather than a cursor
        // swap on the old one.
        adapter = new UserContactsAdapter(getActivity(), data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragView = inflater.inflate(AppResources.layout.ello_fragment_contacts, container, false);

        recyclerView = (RecyclerView) fragView.findViewById(AppResources.id.contact_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The loader starts here, after the RecyclerView and its layout manager exist, because
        // onLoadFinished sets the adapter on that view. Its scope is the fragment, the same scope
        // the search restart uses.
        LoaderManager.getInstance(this).initLoader(IdGenerator.getIdForName("CONTACTS_LOADER"), null, ContactsFragment.this);

        return fragView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the framework call onCreateOptionsMenu, which builds the search toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(AppResources.menu.contact_fragment_menu, menu);
        SearchToolbar toolbar = SearchToolbar.create(getActivity(), menu, (Toolbar) getActivity().findViewById(AppResources.id.toolbar));
        toolbar.setChangeListener(new OnQueryTextChangeListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                Bundle bundle = new Bundle();
                bundle.putString("SearchQuery", s);
                // restartLoader drops the running query and calls onCreateLoader again with this
                // bundle, so every change of the text re-queries the contacts.
                LoaderManager.getInstance(ContactsFragment.this).restartLoader(IdGenerator.getIdForName("CONTACTS_LOADER"), bundle, ContactsFragment.this);
                return true;
            }
        })
                .setSubmitListener(new OnQueryTextSubmitListener() {
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        // Submitting adds nothing, because the list already follows each text
                        // change.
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

    //endregion
}
