/*
 * Holds a nested callback with a single no-argument onChanged notification.
 */
package com.renretix.adapters;

public interface SelectionListener {
	
	public interface  SelectionCallback{
		public void onChanged();
	}

}
