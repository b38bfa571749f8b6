package com.renretix.services.brazil;

import com.renretix.services.ServiceResponse;

/**
 * Address returned for a zip code lookup; its fields are filled by BrAddressParser.
 */
public class BrAddress extends ServiceResponse {
    /**
     * El barrio
     */
	String area;
    /**
     * El nombre de la calle
     */
	String street;
    /**
     * El prefijo de la calle (ej: Avenida, Calle, Rua, etc)
     */
	String prefix;
	/**
	 * fullStreet, and area, have no getter here and are only set by the parser.
	 */
	String fullStreet;
	String state;
	String city;

    /**
     * Obtiene el prefijo (tipo de calle)
     */
	public String getPrefix() {
		return prefix;
	}

    /**
     * Obtiene el nombre de la calle
     */
	public String getStreet() {
		return street;
	}

    /**
     * Obtiene el nombre del estado
     */
	public String getState() {
		return state;
	}

    /**
     * Obtiene el nombre de la ciudad
     */
	public String getCity() {
		return city;
	}

	public String getStreetType() {
		return prefix;
	}
}
