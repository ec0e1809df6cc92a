package lib.common.collect;

import lib.collection.ItemList;

/**
 * A read-only list over an array.
 */
public final class ArrayView<E> implements ItemList<E>
{
    private final E[] items;

    ArrayView(E[] items)
    {
        this.items = items;
    }

    @Override public int size() { return items.length; }

    @Override public E get(int position) { return items[position]; }

    /** The first item, or null when empty. */
    public E first()
    {
        return items.length == 0 ? null : items[0];
    }

    /** A view over a copy of the items, which no longer follows the array. */
    public ArrayView<E> toArrayView()
    {
        return new ArrayView<>(items.clone());
    }
}
