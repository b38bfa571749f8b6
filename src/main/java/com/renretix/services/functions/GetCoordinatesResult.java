/*
 * Holds geocoded addresses and converts them into Street objects for a given country code.
 */
package com.renretix.services.functions;

import com.renretix.model.Address;
import com.renretix.model.Street;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetCoordinatesResult extends ServiceResponse {
    ArrayList<Address> addresses = new ArrayList<Address>();

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    @Override
    public String toString() {
        return "GetCoordinatesResult [addresses=" + addresses + "]";
    }

    public ArrayList<Street> toStreetAddresses(String countryCode) {
        ArrayList<Street> ret = new ArrayList<Street>();
        for (Address a : addresses) {
        	
        	// The codes "uy" and "co" (exact and lower case) copy the street name and door number
        	// unchanged; any other code re-parses the street text. countryCode must be non-null
        	// whenever the list is non-empty.
        	if (countryCode.equals("uy") || countryCode.equals("co")) {
        		
        		Street s = new Street();
        		s.setId(String.valueOf(a.getId()));
        		s.setLatitude(a.getLatitude());
        		s.setLongitude(a.getLongitude());
        		s.setName(a.getStreet());
        		s.setNumber(a.getDoorNumber());
        		ret.add(s);
        		
        	} else {
	            try {
	                Street s = new Street();
	                s.setId(String.valueOf(a.getId()));
	                s.setLatitude(a.getLatitude());
	                s.setLongitude(a.getLongitude());
	
	                // Expects "<street> <number>, <postcode> <city>": "Main St 123, 4000
	                // Springfield" gives name "Main St", number "123" and city "Springfield".
	                // replace removes every occurrence of the digits, not only the first.
	                String street_city[] = a.getStreet().split(",");
	                Pattern pattern5 = Pattern.compile("\\d+");
	                Matcher matcher5 = pattern5.matcher(street_city[0]);
	                matcher5.find();
	
	                String number = matcher5.group();
	                s.setName(street_city[0].replace(number, "").trim());
	                s.setNumber(number);
	
	                pattern5 = Pattern.compile("\\d+");
	                matcher5 = pattern5.matcher(street_city[1]);
	                matcher5.find();
	
	                number = matcher5.group();
	                s.setCity(street_city[1].replace(number, "").trim());
	                ret.add(s);
	            } catch (Exception e) {
	                System.out.println("getAsStreet Exception" + e);
	            }
        	}
        }
        return ret;
    }

}
