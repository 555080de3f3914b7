/*
 * Lists search hits for one book. onCreate reads the query and file code from the intent, sets up
 * a bottom-anchored RecyclerView, then starts a loader. onCreateLoader turns those two fields into
 * a provider query on the page URI. Results arrive in onLoadFinished and go to the adapter, and
 * onLoaderReset detaches them again.
 */
package com.belteza.unicodeviewer.ui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.belteza.common.util.IdGenerator;
import com.belteza.localemanager.ui.base.LocaleActivity;
import com.belteza.unicodeviewer.ResourceIds;
import com.belteza.unicodeviewer.adapters.SearchResultAdapter;
import com.belteza.unicodeviewer.dao.UnicodeDataProvider;

public class SearchResultActivity extends LocaleActivity implements LoaderManager.LoaderCallbacks<Cursor>  {
	private RecyclerView resultsView;
	private LinearLayoutManager layoutManager;
	private SearchResultAdapter resultsAdapter;
	private Toolbar toolbar;
	private String searchQuery;
	private String fileCode;
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The query text is bound as an argument rather than spliced into SQL, and % and _ inside
		// it are escaped, so they match themselves. A missing query gives the pattern "%null%".
		return new CursorLoader(
						this, UnicodeDataProvider.pageUri,
						null,
						"FILE_CODE = ? AND SEARCHABLE =  ? AND DATA LIKE ? ESCAPE '\\'",
						new String[]{fileCode, "Y", "%"+String.valueOf(searchQuery).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")+"%"},
						"PAGE_NUMBER"
		);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so the loader can close the old one while the list no longer
		// reads it.
		resultsAdapter.changeCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each new result set, ordered by page number, replaces the adapter's cursor.
		resultsAdapter.changeCursor(data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.BlockType.activity_serach_result);
		toolbar = (Toolbar) findViewById(ResourceIds.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Both extras must be read before initLoader below, because onCreateLoader builds its
		// selection from these fields.
		searchQuery = getIntent().getStringExtra("SEARCH_QUERY");
		fileCode = getIntent().getStringExtra("FILE_CODE");
		resultsView = (RecyclerView) findViewById(ResourceIds.id.search_result_recycler_view);
		resultsView.setItemViewCacheSize(20);
		layoutManager = new LinearLayoutManager(this);
		// Lays the list out from its bottom edge.
		layoutManager.setStackFromEnd(true);
		resultsView.setLayoutManager(layoutManager);
		// Starts with no cursor; rows appear once the loader delivers.
		resultsAdapter = new SearchResultAdapter(this, fileCode, null);
		resultsView.setAdapter(resultsAdapter);
		getSupportLoaderManager().initLoader(IdGenerator.getIdForName("UNICODE_SEARCH"), null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		// Every item is reported as handled, whether it is home or not.
		return true;
	}
}
