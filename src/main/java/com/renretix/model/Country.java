/*
 * A country record that CountryParser fills mostly through package-private fields. It holds an id,
 * a two-letter short name, a currency symbol and rate, a display name and a url, plus a list of
 * cities assigned after parsing. getCountryCode maps the lowercase short name onto a constant from
 * R2.CountryIds. Equality compares ids. identityCardRequirement starts at NO, and
 * identityCardBehaviour is stored as parsed text.
 */
package com.renretix.model;

import com.renretix.R2;

import java.io.Serializable;
import java.util.ArrayList;

public class Country implements Serializable {
	Long id;
	String shortName;
	String url;
	String currencySymbol;
	Double currencyRate;
	String name;
	String identityCardBehaviour;
	private boolean enabled;
	private String placeholder = "";

	/**
	 * Starts empty. setCities stores the given list reference in its place.
	 */
	private ArrayList<City> cities;
	
	public static enum IdentityCardRequirement {NO, OPTIONAL, MANDATORY};
	public IdentityCardRequirement identityCardRequirement = IdentityCardRequirement.NO;
	
	public Country() {
		cities = new ArrayList<City>();
	}

	public Long getId() {
		return id;
	}

	public String getShortName() {
		return shortName;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public String getName() {
		return name;
	}

	public Double getCurrencyRate() {
		return currencyRate;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ArrayList<City> getCities() {
		return cities;
	}

	public void setCities(ArrayList<City> cities) {
		this.cities = cities;
	}
	
	/**
	 * Matching is case-sensitive, so "UY" or a null short name falls through to 0. Any code
	 * outside the twelve listed also returns 0.
	 */
	public int getCountryCode(){
		if("uy".equals(this.shortName)){
			return R2.CountryIds.UY;
		}else if("ar".equals(this.shortName)){
			return R2.CountryIds.AR;
		}else if("br".equals(this.shortName)){
			return R2.CountryIds.BR;
		}else if("cl".equals(this.shortName)){
			return R2.CountryIds.CL;
		}else if("pr".equals(this.shortName)){
			return R2.CountryIds.PR;
		}else if("co".equals(this.shortName)){
			return R2.CountryIds.CO;
		}else if("pe".equals(this.shortName)){
			return R2.CountryIds.PE;
		}else if("ve".equals(this.shortName)){
			return R2.CountryIds.VE;
		}else if("mx".equals(this.shortName)){
			return R2.CountryIds.MX;
		}else if("ec".equals(this.shortName)){
			return R2.CountryIds.EC;
		}else if("pa".equals(this.shortName)){
			return R2.CountryIds.PA;
		}else if("py".equals(this.shortName)){
			return R2.CountryIds.PY;
		}
		return 0;
	}

	public String toString()
	{
		return "Country [id=" + this.id + ", shortName=" + shortName + ", currencySymbol=" + currencySymbol + ", name=" + name + " ,url=" + url + "]";
	}

	
	/**
	 * Casts the argument to Country and calls equals on this object's id, so this id must be
	 * non-null.
	 */
	@Override
	public boolean equals(Object o) {
		Country other = (Country) o;

		return id.equals(other.getId());
	}

	/**
	 * The two-letter short name, e.g. "uy".
	 */
	public String getCode() {
		return shortName;
	}
}
