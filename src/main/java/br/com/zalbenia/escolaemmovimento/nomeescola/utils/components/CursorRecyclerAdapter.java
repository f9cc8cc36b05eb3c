/*
 * RecyclerView adapter over a database Cursor with an optional header row first and footer row
 * last. When a header exists, positions are shifted by one before being used as cursor rows, and
 * view types 0, 1 and 2 mark header, item and footer. Subclasses supply the bind methods, and
 * swapCursor and changeCursor replace the data and refresh the list.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private boolean hasFooter = false;
    private boolean hasHeader = false;
    protected boolean dataValid;
    protected int idColumn;
    protected Cursor cursor;
    /**
     * Cursor row of the item currently being bound, set just before bindItem.
     */
    protected int currentPosition;

    public CursorRecyclerAdapter(Cursor cursor) {
        setCursor(cursor);
    }

    /**
     * withFooter enables the footer and withHeader the header.
     */
    public CursorRecyclerAdapter(Cursor cursor, boolean withFooter, boolean withHeader) {
        hasFooter = withFooter;
        hasHeader = withHeader;
        setCursor(cursor);
    }

    @Override
    public int getItemCount() {
        int extraRows = 0;

        if (hasHeader)
            extraRows++;
        if (hasFooter)
            extraRows++;

        return getDataCount() + extraRows;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example: a header, a footer and three rows give five items; position 0 is the header,
        // position 4 the footer and positions 1 to 3 are items.
        if (position == 0 && hasHeader)
            return 0;
        if (position == getItemCount()-1 && hasFooter)
            return 2;

        return 1;
    }

    /**
     * Closes the replaced cursor; swapCursor returns it still open instead.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (position == 0 && hasHeader) {
            bindHeader(holder);
        }
        else if ((position == getItemCount()-1) && hasFooter) {
            bindFooter(holder, cursor);
        }
        else
        {
            // Turns the adapter position into a cursor row, so with a header position 1 becomes
            // row 0.
            if (hasHeader && position >= 1) position --;

            if (!dataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (!cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }

            currentPosition = position;
            bindItem(holder, cursor);
        }
    }

    @Override
    public long getItemId(int position) {
        if (position == 0 && hasHeader)
            return -2;

        // With a header, position 4 of the three-row example maps to row 3, which moveToPosition
        // rejects, so the footer gets -3; the header gets -2, and a missing or closed cursor gets
        // -1.
        if (hasStableIds() && dataValid && cursor != null && !cursor.isClosed()) {
            int i = hasHeader ? position-1 : position;

            if (cursor.moveToPosition(i)) {
                return cursor.getLong(idColumn);
            }
            else {
                return -3;
            }
        }
        else {
            return -1;
        }
    }

    /**
     * Unlike swapCursor it does not notify observers, which suits the constructor call.
     */
    void setCursor(Cursor cursor) {
        boolean cursorPresent = cursor != null;
        this.cursor = cursor;
        this.dataValid = cursorPresent;
        // The cursor must have an _id column, or getColumnIndexOrThrow throws.
        this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
        setHasStableIds(true);
    }

    /**
     * Extend this and impose this method to bind the header content
     * @param holder
     */
    public abstract void bindHeader(VH holder);

    /**
     * Extend this and impose this method to bind the item content
     * @param holder
     * @param cursor
     */
    public abstract void bindItem(VH holder, Cursor cursor);

    /**
     * Extend this and impose this method to bind the footer content
     * @param footer
     * @param cursor
     */
    public abstract void bindFooter(VH footer, Cursor cursor);

    /**
     * Returns 0 for a missing, invalid or closed cursor, so getItemCount never touches a dead cursor.
     */
    public int getDataCount() {
        return this.dataValid && this.cursor != null && !this.cursor.isClosed() ? this.cursor.getCount() : 0;
    }

    public Cursor swapCursor(Cursor cursor) {
        // Passing the current cursor does nothing and returns null, so changeCursor does not close
        // a cursor that is still in use.
        if (cursor == this.cursor) {
            return null;
        }
        Cursor old = this.cursor;
        this.cursor = cursor;
        if (cursor != null) {
            this.idColumn = cursor.getColumnIndexOrThrow("_id");
            this.dataValid = true;
            notifyDataSetChanged();
        }
        else {
            this.idColumn = -1;
            this.dataValid = false;
            notifyDataSetChanged();
        }
        return old;
    }
}
