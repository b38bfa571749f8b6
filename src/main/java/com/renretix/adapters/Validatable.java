package com.renretix.adapters;

/**
 * Indica si el item es valido
 *
 */
public interface Validatable {
	/**
	 * Returns whether the item's current contents are valid.
	 */
	boolean isValid();
}
