package com.renretix.services.options;

import com.renretix.model.MenuProductOption;
import com.renretix.services.ServiceResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries the option list parsed from a product-options response; ProductOptionsResultParser
 * writes the package-private field directly.
 */
public class ProductOptionsResult extends ServiceResponse implements Serializable{
	
	/**
	 * Starts empty, but the parser replaces it with null when "data" is not an array.
	 */
	ArrayList<MenuProductOption> productOptions = new ArrayList<MenuProductOption>();
	
	public ProductOptionsResult() {
		super();
	}

	public ArrayList<MenuProductOption> getProductOptions() {
		return productOptions;
	}

	@Override
	public String toString() {
		return "GetProductOptionsByProductIDResult [productOptions="
				+ productOptions + "]";
	}	
	
}
