package com.renretix.adapters;

/**
 * Indica el cambio de posicion de un item
 * 
 */
public interface IndexListener {
		
	/**
	 * Callback que indica el momento que el item cambio de posicion
	 * 
	 */
	interface PositionCallback {
		/**
		 * Receives the position the item now occupies after it moved.
		 */
		void onPositionChanged(int newPosition);
	}
}
