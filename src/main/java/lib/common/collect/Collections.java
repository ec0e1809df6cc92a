package lib.common.collect;

/**
 * Factories of the read-only lists.
 */
public final class Collections
{
    /** A view over the array (no copy). */
    public static <E> ArrayView<E> of(E[] items)
    {
        return new ArrayView<>(items);
    }
}
