/*
 * Runs one nested geocoder JSON answer through GeocodeResultParser, then checks the parsed result
 * items and the Street list that toAppLocations builds from them. The input mixes the fields that
 * are read with nulls, a second result that has no route, and deep extra objects, so the test
 * covers both what gets mapped and what must be passed over.
 */
package com.renretix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renretix.model.Street;
import com.renretix.services.g.GeocodeResult;
import com.renretix.services.g.GeocodeResultItem;
import com.renretix.services.g.GeocodeResultParser;

import java.util.ArrayList;

import org.junit.Test;

/** A geocoder answer read through the app's own parser and the one-letter Jackson parser. */
public class JsonParsersTest {

    @Test
    public void readsNestedGeocodeAnswerIntoStreets() throws Exception {
        // The answer also carries fields that no assertion checks: location_type, a viewport whose
        // southwest is null, and a plus_code with nested arrays and objects. The parse has to get
        // past them for the later assertions to run.
        String json = "{\"results\": ["
                + " {\"address_components\": ["
                + "    {\"long_name\": \"1234\", \"short_name\": \"1234\", \"types\": [\"street_number\"]},"
                + "    {\"long_name\": \"Avenida Central\", \"short_name\": \"Av. Central\", \"types\": [\"route\"]},"
                + "    {\"long_name\": \"11300\", \"short_name\": \"11300\", \"types\": [\"postal_code\", null]}],"
                + "  \"formatted_address\": \"Avenida Central 1234, Centro\","
                + "  \"geometry\": {\"location\": {\"lat\": -34.9011, \"lng\": -56.1645},"
                + "                \"location_type\": \"ROOFTOP\","
                + "                \"viewport\": {\"northeast\": {\"lat\": -34.9, \"lng\": -56.16}, \"southwest\": null}},"
                + "  \"plus_code\": {\"compound_code\": \"X\", \"nested\": {\"a\": [1, {\"b\": 2}]}},"
                + "  \"types\": [\"street_address\"]},"
                + " {\"address_components\": [{\"long_name\": \"Centro\", \"types\": [\"neighborhood\"]}],"
                + "  \"formatted_address\": null,"
                + "  \"geometry\": {\"location\": {\"lat\": -34.905, \"lng\": -56.19}}}"
                + "], \"status\": \"OK\"}";

        GeocodeResult result = GeocodeResultParser.parseFromString(json);

        assertEquals("OK", result.getStatus());
        ArrayList<GeocodeResultItem> items = result.getResults();
        assertEquals(2, items.size());
        GeocodeResultItem first = items.get(0);
        assertEquals("Avenida Central 1234, Centro", first.getFormattedAddress());
        assertEquals(3, first.getAddressComponents().size());
        assertEquals("Av. Central", first.getAddressComponents().get(1).getShortName());
        // The postal code component lists postal_code and a null type, and a size of 1 means the
        // null entry is not kept.
        assertEquals(1, first.getAddressComponents().get(2).getTypes().size());
        assertEquals(-34.9011, first.getGeometry().getLocation().getLat(), 1e-9);
        assertEquals(-56.1645, first.getGeometry().getLocation().getLng(), 1e-9);
        // The second result has a null formatted_address and a single neighborhood component with
        // no short_name, so its address and its route both come back null.
        assertNull(items.get(1).getFormattedAddress());
        assertNull(items.get(1).getRoute());

        // Only the result with a route becomes a street.
        ArrayList<Street> streets = result.toAppLocations();
        assertEquals(1, streets.size());
        Street street = streets.get(0);
        // The name is the route's long name, Avenida Central, not its short name Av. Central. The
        // number and region come from the street_number (1234) and postal_code (11300) components
        // of the same result.
        assertEquals("Avenida Central", street.getName());
        assertEquals("1234", street.getNumber());
        assertEquals("11300", street.getRegion());
        // Street holds the coordinates as strings, and the parsed -34.9011 comes out as exactly
        // that text.
        assertEquals("-34.9011", street.getLatitude());
        assertEquals("-56.1645", street.getLongitude());
    }
}
