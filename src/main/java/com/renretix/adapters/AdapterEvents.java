package com.renretix.adapters;

/**
 * Tells an adapter that the data behind its rows changed, e.g. a section image finished loading.
 */
public interface AdapterEvents {

	interface DataChangeListener {
		void onDataChanged();
	}
}
