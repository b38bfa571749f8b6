package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renretix.model.Street;
import com.renretix.services.g.GeocodeResult;
import com.renretix.services.g.GeocodeResultParser;
import com.renretix.services.restaurants.ValidateCoordinatesClient;
import com.renretix.services.restaurants.ValidateCoordinatesResult2;
import com.renretix.utils.AddressFormatter;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.GeoDistance;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Search by address: from a city without areas through the address search (geocoder and street look-up of
 * the API stand-in) to the home list for that address, and the rules it rests on.
 */
@RunWith(RenreTixTestRunner.class)
public class SearchByAddressTest {

    @Test
    public void montevideoAddressIsPickedAmongStreetsAndHomeListsItsRestaurants() throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        phone.pick(2, "cityList");
        // Montevideo has no areas, so picking it goes straight to the address search.
        assertEquals(SearchByAddressActivityAux.class, phone.top().getClass());
        phone.tap("tutorialConfirmButton");

        // A street without its number is refused before any look-up.
        phone.type("addressInput", "Bulevar Artigas");
        phone.tap("searchButton");
        assertEquals(phone.app().getString(R.string.enter_valid_address), phone.text("messageText"));
        phone.tap("messageAcceptButton");

        // Two streets hold "Avenida": the picker lists both, and the pick goes on to the home list.
        phone.type("addressInput", "Avenida 2600");
        phone.tap("searchButton");
        String picker = phone.screen();
        assertTrue(picker, picker.contains("0: Avenida Arocena 2600") && picker.contains("1: Avenida Brasil 2600"));
        // The picker is not a named list, so pick gets a null id; row 1 is Avenida Brasil 2600.
        phone.pick(1, null);

        assertEquals(HomeActivity.class, phone.top().getClass());
        assertEquals("Avenida Brasil 2600", phone.text("home_action_bar_subtitle"));
        // The stored address is a Street, and the flag below records that home searches by street.
        Street street = (Street) AppPreferences.getAddress(phone.app());
        assertEquals("Avenida Brasil", street.getName());
        assertTrue(AppPreferences.isSearchRestosForStreet(phone.app()));
        assertTrue(phone.screen().contains("Parrilla El Fogón"));
    }

    @Test
    public void unknownCepOpensTheAddressFormAndABadOneIsRefused() throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        phone.pick(0, "cityList");
        phone.pick(0, "options_list");
        // After the option pick the city list has other rows: 4 is now São Paulo, not Punta del
        // Este as in StartTest.
        phone.pick(4, "cityList");
        assertEquals("São Paulo", AppPreferences.getCity(phone.app()).getDisplayName());
        phone.tap("tutorialConfirmButton");

        // Seven digits is one short of a CEP, so it is refused with the CEP message.
        phone.type("cepInput", "0130500");
        phone.type("complementInput", "1200");
        phone.tap("searchButton");
        assertEquals(phone.app().getString(R.string.enter_valid_cep), phone.text("messageText"));
        phone.tap("messageAcceptButton");

        // A CEP that the service doesn't know leads to the form, with the city and state preselected.
        phone.type("cepInput", "99999-999");
        phone.tap("searchButton");
        assertEquals(SearchByAddressActivityAux.class, phone.top().getClass());
        assertNotNull(phone.find("addressConfirmButton"));
        assertEquals("São Paulo", phone.text("cityValue"));
        // The state shows in neighborhoodValue and the street type in regionValue.
        assertEquals("SP", phone.text("neighborhoodValue"));
        assertEquals("Rua", phone.text("regionValue"));
    }

    @Test
    public void geocoderResultsAreLabelledTheWayTheCountryWritesAddresses() throws Exception {
        GeocodeResult result = GeocodeResultParser.parseFromString("{\"status\": \"OK\", \"results\": ["
                + " {\"address_components\": ["
                + "   {\"long_name\": \"1500\", \"types\": [\"street_number\"]},"
                + "   {\"long_name\": \"Rua Augusta\", \"types\": [\"route\"]},"
                + "   {\"long_name\": \"Consolação\", \"types\": [\"neighborhood\", \"political\"]},"
                + "   {\"long_name\": \"São Paulo\", \"types\": [\"locality\", \"political\"]}],"
                + "  \"geometry\": {\"location\": {\"lat\": -23.55, \"lng\": -46.65}}},"
                + " {\"address_components\": [{\"long_name\": \"Centro\", \"types\": [\"neighborhood\"]}],"
                + "  \"geometry\": {\"location\": {\"lat\": -23.54, \"lng\": -46.64}}},"
                + " {\"address_components\": ["
                + "   {\"long_name\": \"Calle 10\", \"types\": [\"route\"]},"
                + "   {\"long_name\": \"Bogotá\", \"types\": [\"locality\"]}],"
                + "  \"geometry\": {\"location\": {\"lat\": 4.6, \"lng\": -74.08}}}]}");

        // A result without a street gets no label, so labels and streets stay in step.
        assertEquals(2, result.toAppLocations().size());
        // Brazil puts the number after a comma and the neighbourhood after a dash; Colombia uses
        // "#"; a missing part drops its separator too.
        assertEquals(Arrays.asList("Rua Augusta, 1500 - Consolação, São Paulo", "Calle 10, Bogotá"),
                AddressFormatter.formatAddresses(result.getResults(), "br"));
        assertEquals(Arrays.asList("Rua Augusta # 1500, Consolação, São Paulo", "Calle 10, Bogotá"),
                AddressFormatter.formatAddresses(result.getResults(), "co"));
        // Uruguay writes the number right after the street, with no separator.
        assertEquals("Rua Augusta 1500, Consolação, São Paulo", AddressFormatter.formatAddresses(result.getResults(), "uy").get(0));
    }

    @Test
    public void distancesAreGreatCircleMeters() {
        // The same point twice gives zero.
        assertEquals(0, GeoDistance.distanceInMeters(-34.9, -56.16, -34.9, -56.16), 1e-6);
        // One degree of latitude, and a degree of longitude shrunk by the latitude's cosine.
        assertEquals(111195, GeoDistance.distanceInMeters(-34, -56, -35, -56), 1);
        // Both values fit a sphere of radius 6371 km: 2π·6371000/360 ≈ 111195 m per degree, and
        // cos 60° = 0.5 makes it ≈ 55598 m.
        assertEquals(111195 * Math.cos(Math.toRadians(60)), GeoDistance.distanceInMeters(60, 10, 60, 11), 5);
        double near = GeoDistance.distanceInMeters(-34.90825, -56.16075, -34.913, -56.154);
        double far = GeoDistance.distanceInMeters(-34.90825, -56.16075, -34.888, -56.058);
        assertTrue(near < far);
        // Swapping the two points gives the same distance.
        assertEquals(near, GeoDistance.distanceInMeters(-34.913, -56.154, -34.90825, -56.16075), 1e-6);
    }

    @Test
    public void pointsAreValidatedAgainstTheRestaurantsDeliveryZones() throws Exception {
        StandIns.start();
        // A bare Activity is enough to build the client; no app screen is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Pizzería Don Vito: the smaller of its two circles holds a point near its centre.
        ValidateCoordinatesResult2 inside = new ValidateCoordinatesClient(activity).execute(1001L, "-34.905", "-56.188").getZone();
        assertTrue(inside.isCovered());
        // The amounts are compared as lists, so both are checked in one exact assertion: 50
        // charged and a 300 minimum.
        assertEquals(Arrays.asList(50.0, 300.0), Arrays.asList(inside.getAmount(), inside.getMinimumAmount()));
        assertFalse(inside.isPercentage());

        // Parrilla El Fogón charges a percentage inside its polygon.
        assertTrue(new ValidateCoordinatesClient(activity).execute(1002L, "-34.91", "-56.16").getZone().isPercentage());

        // Carrasco is outside Don Vito's zones.
        ValidateCoordinatesResult2 outside = new ValidateCoordinatesClient(activity).execute(1001L, "-34.887", "-56.056").getZone();
        assertFalse(outside.isCovered());
        // Outside every zone the charge is 0.
        assertEquals(0.0, outside.getAmount(), 0);
    }
}
