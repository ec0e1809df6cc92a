package lib.common.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lib.collection.ItemList;
import lib.util.collect.Fluent;

/**
 * Growable array list that the list adapters can show (an ItemList).
 */
public class ArrayItemList<E> extends ArrayList<E> implements ItemList<E> {
	public ArrayItemList() {
		super();
	}

	public ArrayItemList(E[] items) {
		super(Arrays.asList(items));
	}

	public ArrayItemList(Iterable<? extends E> items) {
		super();
		for (E item : items) add(item);
	}

	public int count() {
		return size();
	}

	public boolean isEmptyList() {
		return isEmpty();
	}

	public boolean hasMoreThan(int count) {
		return size() > count;
	}

	/** A copy to iterate over while this list changes. */
	public List<E> snapshot() {
		return Collections.unmodifiableList(new ArrayList<>(this));
	}

	@Override
	public List<E> asList() {
		return this;
	}

	public Fluent<E> toFluent() {
		return Fluent.from(this);
	}
}
