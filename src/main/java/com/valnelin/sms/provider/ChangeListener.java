package com.valnelin.sms.provider;

/**
 * Told of a change of the data it shows.
 */
public interface ChangeListener {
	default void onChange(Object result) {
	}
}
