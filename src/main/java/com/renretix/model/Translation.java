/*
 * Holds one text's Portuguese and Spanish versions and an id, filled by TranslationParser and read
 * through getters.
 */
package com.renretix.model;

import java.io.Serializable;

public class Translation implements Serializable {
	
	Long id;
	String portugueseText;
	String spanishText;
	
	public Long getId() {
		return id;
	}
	public String getSpanishText() {
		return spanishText;
	}
	public String getPortugueseText() {
		return portugueseText;
	}

}
