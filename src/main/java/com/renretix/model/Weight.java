/*
 * Pairs a float value, starting at 0, with a unit string and an active flag; weights compare by
 * value, lowest first, with equal values giving 0.
 */
package com.renretix.model;

import java.io.Serializable;

public class Weight implements Serializable, Comparable<Object> {
	
	@Override
	public int compareTo(Object another) {
		return compareValues((Weight) another);
	}

	private float value;
	
	private String unit;
	
	private boolean active = false;
	
	public Weight() { 
		value = 0.f;
	} 
	
	public Weight(String unit) {
		// Runs the no-argument constructor first so value is set to 0 before the unit.
		this();
		setUnit(unit);
	}

	public float getValue() {
		return value;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
    public int compareValues(Weight another) {
        return (this.getValue() > another.getValue()) ? 1 : ((this.getValue() < another.getValue()) ? -1 : 0);
    }

}
