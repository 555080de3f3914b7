package com.belteza.common.cursor;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * Adapts a Cursor to RecyclerView. The adapter listens to the cursor for changes, but closing a
 * cursor returned by swapCursor is left to the caller.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    //current cursor
    private Cursor cursor;
    //to locate the _id column
    private int idColumn;
    //context reference
    private Context context;
    //cursor valid state
    private boolean dataValid;
    //data set observer for cursor changes
    private DataSetObserver observer;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = this.cursor != null;
        // A missing _id column gives -1 here without failing. swapCursor instead uses
        // getColumnIndexOrThrow, so the same cursor would throw there.
        this.idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorObserver();
        if(this.cursor != null) {
            this.cursor.registerDataSetObserver(this.observer);
        }
    }

    /**
     * Reports 0 items while the cursor is null or has been invalidated, so RecyclerView never
     * binds against a dead cursor.
     */
    @Override
    public int getItemCount() {
        if(dataValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    /**
     * return the int type for view to be inflated based on the cursor data
     */
    protected abstract int getCursorViewType(Cursor cursor);

    /**
     * Positions the cursor can't reach report id 0.
     */
    @Override
    public long getItemId(int position) {
        if(dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(idColumn);
        }
        return 0;
    }

    /**
     * Moves the shared cursor to the row before handing it over, so bindCursor must read only the
     * current row and not move the cursor.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindCursor(holder, cursor);
    }

    /**
     * this function is analogous to the {@link #onBindViewHolder(VH, int)} method of the super class
     * it provides the cursor to the ViewHolder to bind to data for every index of recyclerView show on screen
     */
    public abstract void bindCursor(VH viewHolder, Cursor cursor);


    /**
     * Moves the shared cursor to the position, so getCursorViewType sees that row. Unreachable
     * positions fall back to view type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if(dataValid && cursor != null && cursor.moveToPosition(position)) {
            return getCursorViewType(cursor);
        }
        return 0;
    }

    /**
     * Change the cursor in the adapter
     */
    public void changeCursor(Cursor data) {
        // Swapping in the same cursor returns null, so the cursor still in use is never closed
        // here.
        Cursor oldCursor = swapCursor(data);
        if(oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * swap in a new cursor, returning the old cursor.
     * @return old cursor, unregistered
     */
    public Cursor swapCursor(Cursor cursor) {
        // Same instance: nothing changes and no refresh is sent.
        if(cursor == this.cursor) {
            return null;
        }
        Cursor oldCursor = this.cursor;
        // Unregister before replacing, so later changes in the old cursor no longer refresh this
        // adapter.
        if(oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        this.cursor = cursor;
        if(this.cursor != null) {
            if(observer != null) {
                this.cursor.registerDataSetObserver(observer);
            }
            idColumn = cursor.getColumnIndexOrThrow("_id");
            dataValid = true;
        } else {
            idColumn = -1;
            dataValid = false;
        }
        notifyDataSetChanged();
        // The returned cursor is still open and now belongs to the caller.
        return oldCursor;
    }


    //implementation of custom DataSetObserver
    private class CursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // A requery makes the cursor usable again.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            // After invalidation getItemCount drops to 0 until onChanged or a new cursor.
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
