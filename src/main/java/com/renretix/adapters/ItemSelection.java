package com.renretix.adapters;

/**
 * Gestiona la seleccion de un item de un adaptador
 * 
 */
public interface ItemSelection {

	/**
	 * Callback que indica el momento que se realizo una seleccion
	 * 
	 */
	interface SelectionCallback {
		/**
		 * Receives the selected name, an optional extra value that may be null, and whether it was
		 * a long press.
		 */
		void onSelected(String name, Long extra, boolean longClick);
	}
}
