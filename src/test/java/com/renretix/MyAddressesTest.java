package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renretix.adapters.RestaurantListAdapter;
import com.renretix.model.Order2;
import com.renretix.utils.AppPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * My addresses against the API stand-in, reached from the app's start as a signed-in user would: the list,
 * the address form of each country (Uruguay, Brazil with its CEP look-up, Venezuela), changing and deleting,
 * and an address outside the restaurant's zone when the list is opened from the cart. Each test makes its
 * own user through the stand-in's API.
 */
@RunWith(RenreTixTestRunner.class)
public class MyAddressesTest {

    private static final AtomicInteger users = new AtomicInteger();


    /** A new user of the country given, with no address; answers its e-mail, id and token. */
    private static String[] newUser(int country) throws Exception {
        // An anonymous token from appInit is needed to create the user. The new user's own token
        // is returned with "Bearer " in front, ready to be the token argument of later api calls.
        String anonymous = StandIns.api("POST", "functions/appInit", null, "{\"app\":\"test\"}")
                .getJSONObject("LoginSystemResult").getString("APIToken");
        String email = "addresses" + users.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
        // The JSON is built by concatenation, so the e-mail must hold no quote; the generated one
        // never does.
        JSONObject made = StandIns.api("POST", "users", anonymous, "{\"email\":\"" + email
                + "\",\"password\":\"clave123\",\"name\":\"Inés\",\"lastName\":\"Rey\",\"country\":" + country + "}");
        // Index 0 is the e-mail, 1 the id as a string (stored turns it back into a Long), and 2
        // the bearer token.
        return new String[] {email, String.valueOf(made.getLong("id")), "Bearer " + made.getString("access_token")};
    }

    /** The user's addresses as the stand-in keeps them. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> stored(String[] user) {
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        // The order of this map's values decides which address the tests' get(0) and get(1)
        // return.
        for (Map<String, Object> a : ((Map<Long, Map<String, Object>>) StandIns.start().store().get("addresses")).values()) {
            // userId is compared as a Long; comparing it with the id string would never match.
            if (a.get("userId").equals(Long.valueOf(user[1]))) mine.add(a);
        }
        return mine;
    }

    /** Logs in through the drawer's login entry of the screen on top, whose drawer list is named. */
    private static void logIn(Phone phone, String menuList, String email) throws Exception {
        // The home button opens the drawer; row 3 of the named list is the login entry for a
        // signed-out user, so a change to the drawer's rows moves it.
        phone.menu("home");
        phone.pick(3, menuList);
        phone.tap("login_register_email_button");
        phone.type("login_email", email);
        phone.type("login_password", "clave123");
        phone.tap("login_button");
    }

    /** Punta del Este, Península, signed in. */
    private static Phone puntaDelEste(String email) throws Exception {
        // launch lands on the city choice. Row 4 of cityList and row 1 of the area list listView1
        // are the choice named above, and message_ok_layout closes the message shown after it.
        Phone phone = new Phone().launch();
        phone.pick(4, "cityList");
        phone.pick(1, "listView1");
        phone.tap("message_ok_layout");
        logIn(phone, "home_menu_list", email);
        assertEquals(HomeActivity.class, phone.top().getClass());
        return phone;
    }

    /**
     * Row 2 of the drawer; the assertion makes a changed drawer fail here rather than at a later
     * tap.
     */
    private static void openMyAddresses(Phone phone, String menuList) throws Exception {
        phone.menu("home");
        phone.pick(2, menuList);
        assertEquals(MyAddressesActivity.class, phone.top().getClass());
    }

    /** Fills the main form (Uruguay, Brazil) with the neighborhood at row n of its list. */
    private static void fill(Phone phone, String street, String number, String corner, String phoneNumber, int neighborhood) throws Exception {
        phone.type("street_input", street);
        phone.type("number_input", number);
        phone.type("corner_input", corner);
        phone.type("phone_input", phoneNumber);
        // The neighborhood is not typed: its layout opens a list, and the row given is picked from
        // it.
        phone.tap("neighborhood_layout");
        phone.pick(neighborhood, "neighborhood_list");
    }

    /** Ticks the row that shows this address. */
    private static void select(Phone phone, String address) throws Exception {
        // Only the row views currently laid out as children are searched, and each row's text is
        // trimmed before matching, for example "Gorlero 900".
        ViewGroup list = (ViewGroup) phone.find("address_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.address_text)).getText().toString().trim().equals(address)) {
                row.findViewById(R.id.select_checkbox).performClick();
                // settle lets the list react to the tick before the next tap reads it.
                phone.settle();
                return;
            }
        }
        // The failure message carries the whole screen dump to show what was listed.
        throw new AssertionError(address + " is not listed:\n" + phone.screen());
    }

    private static String dialogText(Phone phone, String id) {
        Dialog dialog = phone.dialog();
        assertNotNull("no dialog shown", dialog);
        // The view id is looked up by name at run time through getIdentifier.
        return ((TextView) dialog.findViewById(phone.app().getResources().getIdentifier(id, "id", phone.app().getPackageName())))
                .getText().toString();
    }

    private static String string(Phone phone, int id) {
        return phone.app().getString(id);
    }

    @Test
    public void addChangeAndDeleteAddresses() throws Exception {
        String[] user = newUser(1);
        Phone phone = puntaDelEste(user[0]);
        // My account reads the user's addresses with its extra info; the list opens with them afterwards.
        phone.menu("home");
        phone.pick(6, "home_menu_list");
        assertEquals(MyAccountActivity.class, phone.top().getClass());
        phone.back();
        openMyAddresses(phone, "home_menu_list");
        // screen() prints each text between quotes, hence checks such as "\"Gorlero 900\"" below.
        assertTrue(phone.screen().contains(string(phone, R.string.label_no_addresses)));

        phone.tap("add_address_button");
        fill(phone, "Gorlero", "900", "Calle 22", "099123456", 0);
        phone.tap("confirm_button");
        phone.tap("add_address_button");
        fill(phone, "Avenida Roosevelt", "500", "Parada 5", "099654321", 1);
        phone.tap("confirm_button");
        String list = phone.screen();
        assertTrue(list, list.contains("\"Gorlero 900\"") && list.contains("\"Avenida Roosevelt 500\""));
        assertFalse(list, list.contains(string(phone, R.string.label_no_addresses)));
        List<Map<String, Object>> kept = stored(user);
        assertEquals(2, kept.size());
        // The area holds the id of the neighborhood picked at row 0, as a Long.
        assertEquals(List.of("Gorlero", "900", "Calle 22", 111L), List.of(kept.get(0).get("street"),
                kept.get(0).get("doorNumber"), kept.get(0).get("corner"), kept.get(0).get("area")));
        // The id is kept to show that editing and deleting act on this record rather than making a
        // new one.
        Object gorlero = kept.get(0).get("id");

        select(phone, "Gorlero 900");
        phone.tap("edit_button");
        assertEquals("Gorlero", ((TextView) phone.find("street_input")).getText().toString());
        phone.type("number_input", "950");
        phone.tap("confirm_button");
        assertTrue(phone.screen().contains("\"Gorlero 950\""));
        // After the edit there is still one record for this address: same id, new door number.
        assertEquals("950", stored(user).get(0).get("doorNumber"));
        assertEquals(gorlero, stored(user).get(0).get("id"));

        // Two rows edited at once: each edit screen saves its own address, and the list keeps both.
        select(phone, "Gorlero 950");
        select(phone, "Avenida Roosevelt 500");
        phone.tap("edit_button");
        phone.type("number_input", "510");
        phone.tap("confirm_button");
        // The first confirm saved Roosevelt's screen, and Gorlero's edit screen now comes up, so
        // the edits go Roosevelt first, then Gorlero.
        assertEquals("Gorlero", ((TextView) phone.find("street_input")).getText().toString());
        phone.type("number_input", "960");
        phone.tap("confirm_button");
        list = phone.screen();
        assertTrue(list, list.contains("\"Gorlero 960\"") && list.contains("\"Avenida Roosevelt 510\""));

        select(phone, "Avenida Roosevelt 510");
        phone.tap("delete_button");
        // Deleting asks first; only the dialog's ok button removes the address.
        phone.tap("dialog_ok_button");
        assertFalse(phone.screen().contains("Avenida Roosevelt"));
        assertEquals(1, stored(user).size());
        // The record left is the original Gorlero one.
        assertEquals(gorlero, stored(user).get(0).get("id"));
    }

    @Test
    public void theFormAsksForEveryRequiredField() throws Exception {
        String[] user = newUser(1);
        Phone phone = puntaDelEste(user[0]);
        openMyAddresses(phone, "home_menu_list");
        phone.tap("add_address_button");

        // With an empty form, the message appears and focus moves to street_input, the first
        // required field.
        phone.tap("confirm_button");
        assertEquals(string(phone, R.string.incomplete_form), dialogText(phone, "dialog_message_text"));
        assertTrue(phone.find("street_input").hasFocus());
        // The dialog is closed before typing, since find and type look in a shown dialog before
        // the screen behind it.
        phone.tap("dialog_ok_layout");

        // No neighborhood: closing the message opens the neighborhood list again.
        phone.type("street_input", "Gorlero");
        phone.type("number_input", "700");
        phone.type("corner_input", "Calle 20");
        phone.type("phone_input", "099123456");
        phone.tap("confirm_button");
        assertEquals(string(phone, R.string.incomplete_form), dialogText(phone, "dialog_message_text"));
        phone.tap("dialog_ok_layout");
        assertNotNull(phone.find("neighborhood_list"));
        phone.pick(0, "neighborhood_list");

        // The corner is required too (corner_optional is false).
        phone.type("corner_input", "");
        phone.tap("confirm_button");
        assertEquals(string(phone, R.string.incomplete_form), dialogText(phone, "dialog_message_text"));
        assertTrue(phone.find("corner_input").hasFocus());
        assertEquals(CreateModifyAddressActivity.class, phone.top().getClass());
        assertTrue(stored(user).isEmpty());
    }

    @Test
    public void brazilsFormLooksTheCepUp() throws Exception {
        String[] user = newUser(2);
        // Going back from the city choice shows the country list (options_list).
        Phone phone = new Phone().launch();
        phone.back();
        phone.pick(0, "options_list"); // Brasil
        phone.pick(4, "cityList");         // São Paulo: the address search comes up
        phone.tap("tutorialConfirmButton");
        logIn(phone, "menuList", user[0]);
        openMyAddresses(phone, "menuList");
        phone.tap("add_address_button");

        // A CEP without its eight digits doesn't exist.
        phone.type("zip_input", "1234");
        fill(phone, "Paulista", "1000", "Rua Augusta", "1133334444", 1);
        phone.tap("confirm_button");
        assertEquals(string(phone, R.string.zip_not_found), dialogText(phone, "dialog_message_text"));
        assertTrue(stored(user).isEmpty());
        phone.tap("dialog_ok_layout");

        // A known CEP: its street and city go to the geocoder, and the address is saved at the point found.
        phone.type("zip_input", "01310100");
        phone.tap("confirm_button");
        assertEquals(MyAddressesActivity.class, phone.top().getClass());
        Map<String, Object> paulista = stored(user).get(0);
        // zipCode is kept as typed; area comes from neighborhood row 1.
        assertEquals(List.of("Paulista", "01310100", 202L), List.of(paulista.get("street"), paulista.get("zipCode"), paulista.get("area")));

        // A CEP the service doesn't know: the street and number are geocoded instead.
        phone.tap("add_address_button");
        phone.type("zip_input", "01999999");
        fill(phone, "Augusta", "700", "Rua Caio Prado", "1133335555", 0);
        phone.tap("confirm_button");
        assertEquals(MyAddressesActivity.class, phone.top().getClass());
        Map<String, Object> augusta = stored(user).get(1);
        assertEquals(List.of("Augusta", "01999999", 201L), List.of(augusta.get("street"), augusta.get("zipCode"), augusta.get("area")));
        // A latitude different from Paulista's shows that this address was placed by geocoding its
        // street and number, not at the CEP's point.
        assertFalse(augusta.get("latitude").equals(paulista.get("latitude")));
        String list = phone.screen();
        assertTrue(list, list.contains("\"Paulista 1000\"") && list.contains("\"Augusta 700\""));
    }

    @Test
    public void venezuelasFormTakesTheWholeAddressInOneField() throws Exception {
        String[] user = newUser(3);
        Phone phone = new Phone().launch();
        phone.back();
        phone.pick(2, "options_list"); // Venezuela
        phone.pick(2, "cityList");         // Caracas
        phone.pick(1, "listView1");
        phone.tap("message_ok_layout");
        logIn(phone, "home_menu_list", user[0]);
        openMyAddresses(phone, "home_menu_list");
        phone.tap("add_address_button");
        // Venezuela has its own form activity, with street_field, details_field and submit_button
        // instead of the main form's fields.
        assertEquals(CreateModifyAddressVenezuelaActivity.class, phone.top().getClass());

        phone.tap("submit_button");
        assertEquals(string(phone, R.string.incomplete_address_message), dialogText(phone, "dialog_message_text"));
        phone.tap("dialog_ok_layout");

        phone.type("street_field", "Calle Los Mangos, Quinta Rosa");
        phone.type("details_field", "2129990000");
        phone.tap("neighborhood_layout");
        phone.pick(2, "neighborhood_list"); // Las Mercedes
        phone.tap("submit_button");
        assertEquals(MyAddressesActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("Calle Los Mangos, Quinta Rosa"));
        Map<String, Object> kept = stored(user).get(0);
        // The whole address goes into street and doorNumber stays empty; details_field's text is
        // stored as the phone.
        assertEquals(List.of("Calle Los Mangos, Quinta Rosa", "", "2129990000", 303L),
                List.of(kept.get("street"), kept.get("doorNumber"), kept.get("phone"), kept.get("area")));
    }

    @Test
    public void anAddressOutsideTheRestaurantsZoneOffersANewSearch() throws Exception {
        String[] user = newUser(1);
        // The address is created through the API before the app starts, so the list shows it
        // without going through the form.
        StandIns.api("POST", "users/myAddresses", user[2],
                "{\"street\":\"Colonia\",\"doorNumber\":\"1200\",\"area\":101,\"corner\":\"Ejido\",\"phone\":\"29001111\"}");
        Phone phone = puntaDelEste(user[0]);

        // The cart opens the list with its restaurant (here Chiringuito La Mansa, in Punta del Este).
        HomeActivity home = (HomeActivity) phone.top();
        // HomeActivity's private session field is read by reflection to pass the same Order2 that
        // the cart would pass.
        Field session = HomeActivity.class.getDeclaredField("session");
        session.setAccessible(true);
        Intent intent = new Intent(home, MyAddressesActivity.class);
        intent.putExtra("extra_session", (Order2) session.get(home));
        // The order of the restaurant list's first row goes in as extra_restaurant; request code 2
        // and cameFromCart make this start look like the cart's.
        intent.putExtra("extra_restaurant",
                ((RestaurantListAdapter) ((ListView) phone.find("home_restaurant_list")).getAdapter()).getItemAt(0).getOrder());
        intent.putExtra("cameFromCart", true);
        home.startActivityForResult(intent, 2);
        // settle lets Phone pick up the started activity and put it on its stack.
        phone.settle();

        // The address row is tapped by its text; for this restaurant it is out of zone, so the
        // new-search button appears.
        phone.tap("Colonia 1200");
        assertNotNull(phone.find("out_of_zone_new_search_button"));
        phone.tap("out_of_zone_new_search_button");
        assertEquals(HomeActivity.class, phone.top().getClass());
        // The new_search extra and the preference show that home came back for a new search at
        // this address, whose text becomes the action bar's subtitle.
        assertTrue(phone.top().getIntent().getBooleanExtra("new_search", false));
        assertTrue(AppPreferences.isSearchRestosForMyAddresses(phone.app()));
        assertEquals("Colonia 1200", ((TextView) phone.find("home_action_bar_subtitle")).getText().toString());
        assertTrue(phone.screen().contains("Pizzería Don Vito"));
    }
}
