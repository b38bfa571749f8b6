/*
 * Holds the parsed cities; the list starts empty, but the parser replaces it, with null when
 * "data" is not an array.
 */
package com.renretix.services.countries;

import com.renretix.model.City;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class GetCitiesResult extends ServiceResponse {
    ArrayList<City> cities = new ArrayList<City>();

    public ArrayList<City> getCities() {
        return cities;
    }

    @Override
    public String toString() {
        return "GetCitiesResult [cities=" + cities + "]";
    }

}
