/*
 * Holder of a name, a count and an enabled flag, with package-private fields and getters only.
 */
package com.renretix.model;

import java.io.Serializable;

public class NamedValue implements Serializable {

	String name;
	Integer count;
	boolean enabled;
	
	public String getName() {
		return name;
	}
	
	public Integer getCount() {
		return count;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
}
