/*
 * An ItemList over a backing java.util.List. from wraps a List, or an ItemList's asList view,
 * without copying; any other iterable is copied. filter, sorted and transform each build a fresh
 * ArrayList, so their results never change or follow the source. A Fluent made by from sees later
 * changes to what it wraps, until copy or toList detaches the data.
 */
package lib.util.collect;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import lib.collection.ItemList;

/**
 * A list with chained filter, sort and transform steps; each step gives a new list.
 */
public final class Fluent<E> implements ItemList<E>
{
    private final List<E> items;

    private Fluent(List<E> items) { this.items = items; }

    /** A view over a list, or a copy of any other iterable. */
    @SuppressWarnings("unchecked")
    public static <E> Fluent<E> from(Iterable<E> items)
    {
        if (items instanceof List) return new Fluent<>((List<E>) items);
        // An ItemList that is not a List, such as an ArrayView, is read through asList, whose
        // default view calls back into it by position.
        if (items instanceof ItemList) return new Fluent<>(((ItemList<E>) items).asList());
        final ArrayList<E> list = new ArrayList<>();
        for (E item : items) list.add(item);
        return new Fluent<>(list);
    }

    /**
     * Arrays.asList writes through to the array, so the array and this Fluent share their
     * elements.
     */
    public static <E> Fluent<E> from(E[] items) { return new Fluent<>(Arrays.asList(items)); }

    @Override public int size() { return items.size(); }

    @Override public E get(int position) { return items.get(position); }

    @Override public Iterator<E> iterator() { return items.iterator(); }

    /**
     * The view is read-only, so callers of asList cannot change the backing list.
     */
    @Override public List<E> asList() { return Collections.unmodifiableList(items); }

    public boolean isEmpty() { return items.isEmpty(); }

    public Fluent<E> filter(Predicate<? super E> predicate)
    {
        final ArrayList<E> list = new ArrayList<>();
        for (E item : items) if (predicate.test(item)) list.add(item);
        return new Fluent<>(list);
    }

    public Fluent<E> sorted(Comparator<? super E> comparator)
    {
        final ArrayList<E> list = new ArrayList<>(items);
        Collections.sort(list, comparator);
        return new Fluent<>(list);
    }

    public <R> Fluent<R> transform(Function<? super E, ? extends R> function)
    {
        final ArrayList<R> list = new ArrayList<>(items.size());
        for (E item : items) list.add(function.apply(item));
        return new Fluent<>(list);
    }

    /** The sum of numeric items. */
    public Long sum()
    {
        long sum = 0L;
        // Every item must be a Number; a null or any other type throws, and an empty list sums to
        // 0.
        for (E item : items) sum += ((Number) item).longValue();
        return sum;
    }

    /** A copy that no longer follows the source. */
    public Fluent<E> copy() { return new Fluent<>(new ArrayList<>(items)); }

    public ArrayList<E> toList() { return new ArrayList<>(items); }

    @SuppressWarnings("unchecked")
    public E[] toArray(Class<E> type) { return items.toArray((E[]) Array.newInstance(type, items.size())); }
}
