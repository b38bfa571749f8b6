package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renretix.utils.AppPreferences;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The city choice's branches against the API stand-in: the report of a missing city, and a city without
 * areas (the first run's city and area choice is in StartTest, another country's in HomeTest).
 */
@RunWith(RenreTixTestRunner.class)
public class CityAreaTest {

    @Test
    public void missingCityIsReportedAndACityWithoutAreasGoesToTheAddressSearch() throws Exception {
        Phone phone = new Phone();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> messages = (List<Map<String, Object>>) StandIns.start().store().get("messages");
        int before = messages.size();
        phone.launch().tap("No encuentro mi ciudad");
        assertEquals(ReportCityActivity.class, phone.top().getClass());

        phone.tap("report_city_button");
        assertEquals(phone.app().getString(R.string.error_required_field), ((TextView) phone.find("report_city_error_text")).getText().toString());
        phone.type("report_city_city_field", "Colonia");
        phone.type("report_city_email_field", "leo@");
        phone.tap("report_city_button");
        assertEquals(phone.app().getString(R.string.error_invalid_email), ((TextView) phone.find("report_city_error_text")).getText().toString());
        assertEquals(before, messages.size());

        phone.type("report_city_email_field", "leo@example.com");
        phone.type("report_city_comment_field", "Cerca de Carmelo");
        // A service error keeps the form for another try.
        StandIns.tapWithServiceError(phone, "report_city_button");
        assertNull(phone.find("report_city_success_title"));
        phone.tap("report_city_button");
        assertTrue(phone.find("report_city_success_title") != null);
        Map<String, Object> sent = messages.get(messages.size() - 1);
        assertEquals("leo@example.com", sent.get("fromUserEmail"));
        assertTrue(String.valueOf(sent.get("text")), String.valueOf(sent.get("text")).contains("Colonia. Cerca de Carmelo"));
        assertEquals(1L, ((Number) sent.get("countryId")).longValue());

        phone.back();
        assertEquals(SelectCityActivity.class, phone.top().getClass());

        // Montevideo has no areas: it is kept and searched by address.
        phone.pick(2, "cityList");
        assertEquals("Montevideo", AppPreferences.getCity(phone.app()).getDisplayName());
        assertNull(AppPreferences.getAddress(phone.app()));
        assertEquals(SearchByAddressActivityAux.class, phone.top().getClass());
    }
}
