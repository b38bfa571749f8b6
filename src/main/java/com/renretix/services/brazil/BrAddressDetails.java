package com.renretix.services.brazil;

import com.renretix.services.ServiceResponse;

/**
 * Same fields as BrAddress but with no getters, so it is read only inside this package.
 */
public class BrAddressDetails extends ServiceResponse {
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
	String state;
	String city;
	String fullStreet;
	
}
