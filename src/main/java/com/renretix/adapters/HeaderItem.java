/*
 * A section title entry for the grouped list adapters. isValid always returns true, which those
 * adapters use to tell a header from other entries.
 */
package com.renretix.adapters;

public class HeaderItem implements Validatable{
	
	private String title;
	private String subtitle;
	
	public HeaderItem(String title, String subtitle) {
		super();
		this.title = title;
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isValid() {		
		return true;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality compares the title only; the subtitle plays no part.
		return o instanceof HeaderItem && ((HeaderItem)o).getTitle().equals(title);
	}
	
	@Override
	public String toString() {
		return title;
	}	
}
