package com.hl.ello.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hl.ello.AppResources;
import com.hl.ello.adapter.ConversationAdapter;
import com.hl.ello.dao.DataProvider;
import com.hl.ello.util.ElloCommon;

/**
 * Fragment listing the conversation messages to display in the chat window
 */
public class MessagesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    //region Fields
    private RecyclerView recyclerView;
    private ConversationAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ChatIdProvider listener;
    //endregion

    //region Data Observer
    private class ChatDataObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Registered on the adapter in the view-creation method below. Each onChanged callback from the
         * adapter re-runs smoothScrollToPosition(getItemCount()), so the list is repositioned every time the
         * adapter fires it.
         */
        @Override
        public void onChanged() {
            super.onChanged();
            recyclerView.smoothScrollToPosition(adapter.getItemCount());
        }
    }
    //endregion

    //region Life-Cycle
    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The args are the bundle built in onActivityCreated, which always puts CHAT_ID from the host's
        // ChatIdProvider.
        String cid = args.getString("CHAT_ID");
        // Each column is aliased to its bare name (for example, M.MSG becomes MSG), so the cursor
        // can be read by plain column names without the M. or P. prefixes.
        String[] projection = {
                "M._id _id",
                "M.TO_CID TO_CID",
                "M.MSG MSG",
                "M.MESSAGE_TYPE MESSAGE_TYPE",
                "M.ATTACHMENT_FILE_PATH ATTACHMENT_FILE_PATH",
                "P.PROFILE_TYPE PROFILE_TYPE",
                "M.FROM_CID FROM_CID",
                "M.COL_MESS_ID COL_MESS_ID",
                "M.IN_PROGRESS IN_PROGRESS",
                "M.PROGRESS_PERCENT PROGRESS_PERCENT",
                "M.MESSAGE_STATUS MESSAGE_STATUS",
                "M.AT AT"
        };
        // messages sent to this chat, or sent from it to the current user
        String selection = "TO_CID = ? or (FROM_CID = ? and TO_CID = ?)";
        // The values are bound in placeholder order: TO_CID = cid, FROM_CID = cid, and TO_CID =
        // the current user's mobile number.
        String[] selectionNumbers = {cid, cid, ElloCommon.getMobileNumber()};

        return new CursorLoader(getActivity(), DataProvider.messagesUri,
                projection,
                selection, selectionNumbers,
                "AT");
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //region RecyclerView
        recyclerView = (RecyclerView) inflater.inflate(AppResources.layout.ello_messages_recycler_view, container, false);

        layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onItemsAdded(RecyclerView recyclerView, int position, int totalItemCount) {
                super.onItemsAdded(recyclerView, position, totalItemCount);
                recyclerView.smoothScrollToPosition(position);
            }
        };

        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no cursor. Rows appear only once a result reaches
        // onLoadFinished.
        adapter = new ConversationAdapter(getActivity(), null);
        adapter.registerAdapterDataObserver(new ChatDataObserver());
        recyclerView.setAdapter(adapter);
        // Keeps up to 20 off-screen item views for reuse before they are recycled.
        recyclerView.setItemViewCacheSize(20);
        //endregion
        return recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The host must implement ChatIdProvider. The chat id is read from it once, here, to
            // start the query.
            listener = (ChatIdProvider) getActivity();
        } catch (ClassCastException cce) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement ChatIdProvider");
        }

        Bundle b = new Bundle();
        b.putString("CHAT_ID", listener.getChatId());

        // Query id 0, with the bundle that onCreateLoader reads CHAT_ID from.
        getLoaderManager().initLoader(0, b, this);
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter recycles every row, so the audio rows release their players.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no reference to the host is held after onDetach.
        listener = null;
    }
    //endregion

    //region Inner used interfaces
    public interface ChatIdProvider {
        String getChatId();
    }
    //endregion
}
