package lib.collection;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Read-only list by position: the storage of the list adapters (cursor lists, array lists, query results).
 */
public interface ItemList<E> extends Iterable<E> {
	int size();

	E get(int position);

	@Override
	default Iterator<E> iterator() {
		return asList().iterator();
	}

	/** A List view over this one (no copy). */
	default List<E> asList() {
		return new AbstractList<E>() {
			@Override public E get(int index) { return ItemList.this.get(index); }
			@Override public int size() { return ItemList.this.size(); }
		};
	}
}
