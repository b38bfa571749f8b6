package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.renretix.model.Restaurant;

import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The home list against the API stand-in: another country's city, the food-type and name filters,
 * favourites, and the drawer and options menu that lead to the other screens.
 */
@RunWith(RenreTixTestRunner.class)
public class HomeTest {

    private static List<String> listed(Phone phone) {
        return StartTest.restaurants(phone);
    }

    /** Back until home shows again (a screen may first close a dialog of its own). */
    private static void backHome(Phone phone) throws Exception {
        for (int i = 0; i < 3 && phone.top().getClass() != HomeActivity.class; i++) {
            phone.back();
        }
        assertEquals(HomeActivity.class, phone.top().getClass());
    }

    @Test
    public void anotherCountrysAreaIsFilteredByFoodTypeAndName() throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        // Leaving the build's country offers every country the stand-in serves.
        phone.back();
        String countries = phone.screen();
        assertTrue(countries, countries.contains("0: Brasil") && countries.contains("2: Venezuela"));
        phone.pick(2, "options_list");
        phone.pick(2, "cityList"); // Caracas
        phone.pick(3, "listView1"); // Chacao, after the A and C headers and Altamira
        phone.tap("message_ok_layout"); // the first list's tutorial
        assertEquals(List.of("Arepera La Esquina", "Pollos Las Mercedes"), listed(phone));

        // Food types in the service's order (here "Todas", all, comes first).
        phone.tap("home_category_button");
        assertTrue(phone.screen().contains("2: Pollo"));
        phone.pick(2, "options_list");
        assertEquals(List.of("Pollos Las Mercedes"), listed(phone));
        assertEquals("Pollo", ((Button) phone.find("home_category_button")).getText().toString());
        phone.tap("home_category_button");
        phone.pick(0, "options_list");
        assertEquals(2, listed(phone).size());
        assertEquals("Tipo de comida", ((Button) phone.find("home_category_button")).getText().toString());

        // The name filter ignores case; nothing found shows the empty text.
        phone.type("home_search_input", "AREP");
        assertEquals(List.of("Arepera La Esquina"), listed(phone));
        phone.type("home_search_input", "zzz");
        assertEquals(List.of(), listed(phone));
        assertEquals(View.VISIBLE, phone.find("home_empty_text").getVisibility());
    }

    @Test
    public void signedInUserMarksFavouritesAndTheMenusOpenTheirScreens() throws Exception {
        @SuppressWarnings("unchecked")
        Set<String> favorites = (Set<String>) StandIns.start().store().get("favorites");
        Phone phone = new Phone().launch();
        phone.pick(4, "cityList"); // Punta del Este
        phone.pick(1, "listView1"); // Península
        phone.tap("message_ok_layout");
        assertTrue(phone.find("favorite_container") == null); // signed out: no favourites

        phone.menu("home");
        String drawer = phone.screen();
        assertTrue(drawer, drawer.contains("0: Inicio") && drawer.contains("3: Iniciar sesión"));
        phone.pick(3, "home_menu_list");
        phone.tap("login_register_email_button");
        phone.type("login_email", "ana@example.com");
        phone.type("login_password", "ana12345");
        phone.tap("login_button");
        assertEquals(HomeActivity.class, phone.top().getClass());

        // The mark is sent at once and taken back as well.
        phone.tap("favorite_container");
        assertTrue(favorites.toString(), favorites.contains("1:1101"));
        phone.tap("favorite_container");
        assertFalse(favorites.toString(), favorites.contains("1:1101"));

        // A later run keeps the user: the init brings the user back and the saved addresses are loaded.
        phone.launch();
        phone.pick(1, "listView1");
        phone.menu("home");
        assertTrue(phone.screen().contains("6: Ana Pereira"));
        phone.menu("home");

        // Drawer rows: home, search, my addresses, my orders, favourites, separator, the user's account.
        int[] rows = {1, 2, 3, 4, 6};
        Class<?>[] screens = {SearchByAddressActivity.class, MyAddressesActivity.class, MyOrdersActivity.class,
                FavoritesActivity.class, MyAccountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            phone.menu("home");
            phone.pick(rows[i], "home_menu_list");
            assertEquals(screens[i], phone.top().getClass());
            backHome(phone);
        }
        phone.menu("home_action_information");
        assertEquals(InformationActivity.class, phone.top().getClass());
        backHome(phone);
        phone.menu("home_action_map");
        assertEquals(MapActivity.class, phone.top().getClass());
        backHome(phone);
        phone.tap("home_report_restaurant");
        assertEquals(ReportRestaurantActivity.class, phone.top().getClass());
        backHome(phone);
        // Opening a restaurant starts its screen with it (the screen's content is the restaurant's job).
        ListView list = (ListView) phone.find("home_restaurant_list");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(phone.top()).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Chiringuito La Mansa", ((Restaurant) opened.getSerializableExtra("extra_restaurant")).getName());
    }
}
