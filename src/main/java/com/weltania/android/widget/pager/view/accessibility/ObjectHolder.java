/*
 * Keeps one object reference, fixed at construction and returned by getValue.
 */
package com.weltania.android.widget.pager.view.accessibility;

public class ObjectHolder {
	private final Object mValue;

	public ObjectHolder(Object value) {
		mValue = value;
	}

	public Object getValue() {
		return mValue;
	}
}
