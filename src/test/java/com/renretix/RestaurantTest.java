/*
 * Drives the app from the city list to a restaurant's detail screen and checks what its tabs,
 * search and report form show against data served by ApiServer. montevideoHome starts the server
 * and reaches the home list, open picks a restaurant by its place in that list, and menu and text
 * read widgets back. The second test replaces ApiServer's static clock and restores it in finally.
 * The third test finds its report in the server's message store.
 */
package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renretix.adapters.ListAdapterHost;
import com.renretix.adapters.MenuAdapter;
import com.renretix.adapters.MenuProductItem;
import com.renretix.adapters.Validatable;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.api.ApiServer;

/**
 * A restaurant against the API stand-in, opened from the home list as a new user would: its menu,
 * information and reviews tabs, the menu's name search, a closed restaurant, and the report of a
 * missing restaurant from below the home list.
 */
@RunWith(RenreTixTestRunner.class)
public class RestaurantTest {

    /** From the start to the home list of a Montevideo address. */
    static Phone montevideoHome() throws Exception {
        // The server is started before launch, so the app's URL settings point at it from the
        // first screen.
        StandIns.start();
        Phone phone = new Phone().launch();
        phone.pick(2, "cityList");
        phone.tap("tutorialConfirmButton");
        phone.type("addressInput", "Avenida Brasil 2500");
        phone.tap("searchButton");
        phone.tap("message_ok_layout");
        return phone;
    }

    /** Opens a restaurant of the home list, past the menu tutorial that the first one shows. */
    static void open(Phone phone, String name) throws Exception {
        // A name missing from the home list gives index -1, which is passed to pick as it is.
        phone.pick(StartTest.restaurants(phone).indexOf(name), "home_restaurant_list");
        assertEquals(RestaurantDetailActivity.class, phone.top().getClass());
        // Only the first restaurant opened shows the tutorial, so the close button is tapped only
        // when find returns it.
        if (phone.find("btn_close_tutorial") != null) {
            phone.tap("btn_close_tutorial");
        }
    }

    /** The menu's rows: section titles and product names. */
    static List<String> menu(Phone phone) {
        // The ListView wraps its MenuAdapter in a HeaderViewListAdapter, so the menu's own item
        // list is reached through getWrappedAdapter.
        MenuAdapter adapter = (MenuAdapter) ((HeaderViewListAdapter) ((ListView) phone.find("list")).getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<String>();
        for (Validatable row : adapter.getItemList()) {
            // Any row that is not a product is cast to ListAdapterHost for its title, so another
            // Validatable type would throw ClassCastException.
            rows.add(row instanceof MenuProductItem ? ((MenuProductItem) row).getName() : ((ListAdapterHost) row).getTitle());
        }
        return rows;
    }

    static String text(Phone phone, String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void restaurantFromHomeShowsItsMenuInformationAndReviews() throws Exception {
        Phone phone = montevideoHome();
        open(phone, "Pizzería Don Vito");
        // Section titles and product names come in screen order, with each section's title before
        // its products.
        assertEquals(List.of("Pizzas", "Pizza muzzarella", "Fainá", "Empanadas", "Empanada de carne", "Empanada de queso", "final"),
                menu(phone));
        assertTrue(phone.screen().contains("2: Pizza muzzarella | Salsa de tomate y muzzarella. | $320"));

        phone.tap("INFORMACIÓN");
        assertEquals("Pizzas a la piedra y fainá.", text(phone, "description"));
        assertEquals("00:00 a 23:59", text(phone, "textViewTimeDomingo"));

        phone.tap("COMENTARIOS");
        String reviews = phone.screen();
        // The screen text is the assertion message, so a failure shows what the reviews tab held.
        assertTrue(reviews, reviews.contains("Hay 1 comentario") && reviews.contains("Muy rica la muzzarella."));
    }

    @Test
    public void menuSearchNarrowsByNameAndAClosedRestaurantShowsItsClosedDaysAndTakesNoOrder() throws Exception {
        // A Sunday, noon in Montevideo: Sushi Kai opens from Monday to Friday only.
        ApiServer.clock = Clock.fixed(Instant.parse("2026-12-13T15:00:00Z"), ZoneOffset.UTC);
        // The clock is static and shared, so finally restores it even when an assertion fails.
        try {
            Phone phone = montevideoHome();
            open(phone, "Pizzería Don Vito");
            phone.tap("menuSearch");
            // Matching ignores case: "EMPA" keeps the section and its two products, and the
            // section's title stays.
            phone.type("searchField", "EMPA");
            assertEquals(List.of("Empanadas", "Empanada de carne", "Empanada de queso"), menu(phone));
            phone.type("searchField", "");
            phone.type("searchField", "faina"); // without the accent or capitals
            // Fainá matches without its accent, and its section title "Pizzas" is kept while Pizza
            // muzzarella is dropped.
            assertEquals(List.of("Pizzas", "Fainá"), menu(phone));
            phone.type("searchField", "");
            phone.type("searchField", "zzz");
            // When nothing matches, the list is gone and emptyText shows the query.
            assertNull(phone.find("list"));
            assertEquals("No encontramos \"zzz\" en el menú.", text(phone, "emptyText"));
            phone.type("searchField", "");
            // An empty query gives back all seven rows of the full menu.
            assertEquals(7, menu(phone).size());
            // Going back returns to the home list so open can pick the next restaurant.
            phone.back();

            open(phone, "Sushi Kai");
            phone.tap("INFORMACIÓN");
            // Under the fixed Sunday clock, Sunday's row reads Cerrado while Monday shows its
            // hours.
            assertEquals("Domingo", text(phone, "textViewDomingo1"));
            assertEquals("Cerrado", text(phone, "textView1_1"));
            assertEquals("12:00 a 15:00", text(phone, "textViewTimeLunes"));
            assertNull(phone.find("textView2_2"));
            assertEquals("Cerrado", text(phone, "textView7_7"));

            phone.tap("MENÚ");
            phone.pick(2, "list"); // Roll salmón, under the closed header and its section
            // Tapping a product of a closed restaurant keeps the detail screen and shows the
            // closed dialog.
            assertEquals(RestaurantDetailActivity.class, phone.top().getClass());
            assertEquals(phone.app().getString(R.string.closed_dialog_message), text(phone, "dialogText"));
        } finally {
            ApiServer.clock = Clock.systemUTC();
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void reportedRestaurantIsRefusedWithABadEmailAndKeptByTheStandIn() throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        phone.pick(4, "cityList"); // Punta del Este
        phone.pick(1, "listView1"); // Península
        phone.tap("message_ok_layout");
        phone.tap("home_report_restaurant");
        assertEquals(ReportRestaurantActivity.class, phone.top().getClass());

        // nanoTime makes the email unique, so the search below matches only this test's report.
        String email = "report" + System.nanoTime() + "@example.com";
        phone.type("report_resto_name_field", "La Pasiva");
        phone.type("report_resto_address_field", "Gorlero 800");
        phone.type("report_resto_email_field", "report@");
        phone.tap("report_resto_button");
        // "report@" is refused with the invalid-email error.
        assertEquals(phone.app().getString(R.string.error_invalid_email), text(phone, "report_resto_error_text"));

        phone.type("report_resto_email_field", email);
        // A service error keeps the form for another try.
        StandIns.tapWithServiceError(phone, "report_resto_button");
        // After the failed send no success title shows, so the form is still there for the retry
        // below.
        assertNull(phone.find("report_resto_success_title"));
        phone.tap("report_resto_button");
        assertEquals(phone.app().getString(R.string.label_report_resto_success), text(phone, "report_resto_success_title"));
        Map<String, Object> sent = null;
        // start returns the running server, and the loop keeps the last message sent from this
        // email.
        for (Map<String, Object> message : (List<Map<String, Object>>) StandIns.start().store().get("messages")) {
            if (email.equals(message.get("fromUserEmail"))) {
                sent = message;
            }
        }
        assertEquals("Existen 1 restaurantes  para la ciudad: Punta del Este, area Península", sent.get("text"));
    }
}
