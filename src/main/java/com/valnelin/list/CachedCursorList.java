/*
 * A CursorList that keeps up to pageSize recently read rows, 50 by default, in an LRU cache keyed
 * by position. A miss reads the row through CursorList.loadItem and stores it.
 */
package com.valnelin.list;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

/**
 * Cursor list with item cache
 * @param <E> List item type
 */
public abstract class CachedCursorList<E> extends CursorList<E>
{
    public CachedCursorList(Cursor cursor) { this(cursor, 50); }
    public CachedCursorList(Cursor cursor, int pageSize)
    {
        super(cursor);
        pageCache = new LruCache<Integer, E>(pageSize)
        {
            @Override
            protected E create(Integer key)
            {
                // A null result for a missing row is not stored, so that position is read again
                // the next time it is requested.
                return CachedCursorList.super.loadItem(key);
            }
        };
    }
    
    private final LruCache<Integer, E> pageCache;
    @Nullable @Override protected final E loadItem(int position)
    {
        return pageCache.get(position);
    }
}
