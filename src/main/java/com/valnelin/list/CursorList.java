/*
 * Presents a nullable Cursor as an item list. size is the cursor's row count, or 0 when there is
 * no cursor. Each item is produced by moving the cursor to its position and letting the subclass's
 * readRow convert that row. materialize copies every row out and then closes the cursor.
 */
package com.valnelin.list;

import android.database.Cursor;
import android.support.annotation.Nullable;

import lib.collection.ItemList;
import lib.util.collect.Fluent;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class CursorList<E> implements ItemList<E>, Iterable<E>
{
    @Nullable protected final Cursor cursor;
    
    public CursorList(@Nullable Cursor cursor) { this.cursor = cursor; }
    
    @Override public Iterator<E> iterator() { return new CursorIterator(); }
    
    @Override public final int size() { return (cursor == null) ? 0 : cursor.getCount(); }
    
    final class CursorIterator implements Iterator<E>
    {
        private int position = 0;
        /**
         * The count is taken when the iterator is created, and items come through loadItem, so any
         * caching in a subclass applies.
         */
        private int count = size();
        
        @Override public final boolean hasNext() { return position < count; }
        @Override public final E next()
        {
            if (!hasNext()) throw new NoSuchElementException();
            return loadItem(position++);
        }
        @Override public final void remove() { throw new UnsupportedOperationException(); }
    }
    
    public void closeCursor()
    {
        if (cursor != null) cursor.close();
    }
    
    @Override public E get(int position)
    {
        return (cursor != null) ? loadItem(position) : null;
    }
    
    @Nullable protected E loadItem(int position)
    {
        // A position the cursor cannot move to, such as one past the last row, yields null instead
        // of an exception.
        return cursor.moveToPosition(position) ? readRow(cursor) : null;
    }
    
    public abstract E readRow(Cursor cursor);
    
    /**
     * Copies all rows into a list and closes the cursor
     */
    public final Fluent<E> materialize()
    {
        Fluent<E> result = Fluent.from(this).copy();
        closeCursor();
        return result;
    }
}
