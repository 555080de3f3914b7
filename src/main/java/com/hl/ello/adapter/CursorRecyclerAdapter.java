/*
 * Base RecyclerView adapter that serves rows from a Cursor. The item count, item ids and view
 * types all read the cursor, and onBindViewHolder moves it to the asked position before calling
 * the subclass's bindView. A DataSetObserver on the current cursor keeps cursorValid up to date,
 * and an invalid cursor reports zero items. swapCursor replaces the cursor and moves the observer
 * to the new one, and changeCursor also closes the old cursor.
 */
package com.hl.ello.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * Custom adapter for recycler view with cursor.
 *
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    private Context context;
    /**
     * Index of the _id column, read by getItemId; it is -1 when there is no cursor.
     */
    private int rowIdColumn;
    private DataSetObserver changeObserver;
    /**
     * False when there is no cursor or after onInvalidated; every read of the cursor is gated on
     * it.
     */
    private boolean cursorValid;

    /**
     * Constructor for the adapter.
     *
     * @param context context
     * @param c       cursor object.
     */
    public CursorRecyclerAdapter(Context context, Cursor c) {
        this.context = context;
        this.cursor = c;
        this.cursorValid = c != null;
        // getColumnIndex returns -1 here if _id is absent, whereas swapCursor uses
        // getColumnIndexOrThrow.
        this.rowIdColumn = cursorValid ? cursor.getColumnIndex("_id") : -1;

        this.changeObserver = new CursorObserver();
        if (this.cursor != null) this.cursor.registerDataSetObserver(changeObserver);
    }

    @Override
    public int getItemCount() {
        if (cursorValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    protected abstract int viewTypeFor(Cursor cursor);

    @Override
    public long getItemId(int position) {
        // The cursor is shared, so this call, getItemViewType and binding each leave it on
        // whichever position was asked for last.
        if (cursorValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (cursorValid) {
            if (cursor.moveToPosition(position)) {
                bindView(viewHolder, cursor);
            } else {
                // Throws rather than bind a row from the wrong position.
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        } else {
            // Reached only if RecyclerView binds while the cursor is invalid, which it normally
            // avoids because getItemCount then returns 0.
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
    }

    /**
     * @param viewHolder ViewHolder
     * @param c          Cursor object.
     */
    public abstract void bindView(VH viewHolder, Cursor c);

    @Override
    public int getItemViewType(int position) {
        if (cursorValid && cursor != null && cursor.moveToPosition(position)) {
            return viewTypeFor(cursor);
        } else {
            return 0;
        }
    }

    public Context getContext() {
        return context;
    }

    public void changeCursor(Cursor c) {
        Cursor old = swapCursor(c);
        // Because swapCursor returns null when given the current cursor, repeating a call does not
        // close the live cursor.
        if (old != null) old.close();
    }

    public Cursor swapCursor(Cursor c) {
        // Passing the current cursor changes nothing and triggers no refresh.
        if (c == cursor) {
            return null;
        }

        Cursor cNew = c;
        Cursor cOld = this.cursor;

        // Unregistered first so that later changes to the old cursor no longer refresh this
        // adapter.
        if (cOld != null && changeObserver != null) {
            cOld.unregisterDataSetObserver(changeObserver);
        }

        this.cursor = cNew;

        if (this.cursor != null) {
            if (changeObserver != null) cNew.registerDataSetObserver(changeObserver);
            // Throws IllegalArgumentException if the new cursor has no _id column.
            rowIdColumn = cNew.getColumnIndexOrThrow("_id");
            cursorValid = true;
        } else {
            rowIdColumn = -1;
            cursorValid = false;
        }
        notifyDataSetChanged();
        // The old cursor is returned open; the caller owns it and must close it.
        return cOld;

    }


    private class CursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // A change notice, such as after a requery, makes the cursor readable again.
            cursorValid = true;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            cursorValid = false;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }
    }

}
