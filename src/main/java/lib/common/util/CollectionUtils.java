/*
 * Adds each item of an iterable to a collection; a null iterable adds nothing.
 */
package lib.common.util;

import java.util.Collection;

public final class CollectionUtils
{
    public static <T> void addAll(Collection<? super T> target, Iterable<? extends T> items)
    {
        if (items != null) for (T item : items) target.add(item);
    }
}
