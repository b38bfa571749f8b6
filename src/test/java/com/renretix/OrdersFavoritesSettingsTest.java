package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renretix.model.MenuProduct;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.CodeValidator;
import com.renretix.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The follow-up screens against the API stand-in, each reached from the app's start as a signed-in user
 * would: my orders (list, comment, see the comment, repeat), favourites, information and settings. Each
 * test makes its own user, with orders and favourites placed through the stand-in's API as the app's
 * RegisterOrderClient and UpdateFavoriteClient send them.
 */
@RunWith(RenreTixTestRunner.class)
public class OrdersFavoritesSettingsTest {

    /**
     * The counter and System.nanoTime together keep each e-mail different across the tests of a
     * run and across runs, since every test signs up a user of its own.
     */
    private static final AtomicInteger users = new AtomicInteger();


    /** A new Uruguayan user; answers its e-mail, its id and its token. */
    private static String[] newUser() throws Exception {
        // The user is created with the token that appInit hands out before anyone signs in; the
        // answer's access_token then serves that user's own calls.
        String anonymous = StandIns.api("POST", "functions/appInit", null, "{\"app\":\"test\"}")
                .getJSONObject("LoginSystemResult").getString("APIToken");
        String email = "follow" + users.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
        JSONObject made = StandIns.api("POST", "users", anonymous,
                "{\"email\":\"" + email + "\",\"password\":\"clave123\",\"name\":\"Lucía\",\"lastName\":\"Sosa\",\"country\":1}");
        // Index 0 is the e-mail for the login screen, 1 the id that favourite keys start with, and
        // 2 the Authorization value that StandIns.api takes.
        return new String[] {email, String.valueOf(made.getLong("id")), "Bearer " + made.getString("access_token")};
    }

    /** A pick-up order of one restaurant's products, given as product id and quantity pairs. */
    private static long order(String[] user, long restaurant, long... productsAndQuantities) throws Exception {
        StringBuilder details = new StringBuilder();
        // The values are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last id. For example, (401, 1, 402, 2) gives two details.
        for (int i = 0; i < productsAndQuantities.length; i += 2) {
            // The comma goes before every entry but the first, so the details array never has a
            // leading or trailing comma.
            details.append(i == 0 ? "" : ",").append("{\"product\":").append(productsAndQuantities[i])
                    .append(",\"quantity\":").append(productsAndQuantities[i + 1]).append('}');
        }
        // Payment, pick-up and identity card are fixed; only restaurant and details vary. The
        // answer's "order" field is the new order's id.
        return StandIns.api("POST", "users/myOrders", user[2], "{\"order\":{\"restaurant\":" + restaurant
                + ",\"paymentMethod\":1,\"pickup\":true,\"details\":[" + details + "]},\"user\":{\"identityCard\":\"11111111\"}}")
                .getLong("order");
    }

    /** From the start to Punta del Este's Península, signed in through the drawer's login. */
    private static Phone signedIn(String email) throws Exception {
        Phone phone = new Phone().launch();
        phone.pick(4, "cityList");
        phone.pick(1, "listView1");
        phone.tap("message_ok_layout");
        phone.menu("home");
        // While signed out, row 3 leads to the login. Once signed in, the tests use the same row
        // for my orders, so the drawer's rows follow the session.
        phone.pick(3, "home_menu_list");
        phone.tap("login_register_email_button");
        phone.type("login_email", email);
        phone.type("login_password", "clave123");
        phone.tap("login_button");
        // The login counts as done only once HomeActivity is on top again.
        assertEquals(HomeActivity.class, phone.top().getClass());
        return phone;
    }

    @Test
    public void myOrdersListsTheUsersOrdersAndRepeatPutsOneInTheCart() throws Exception {
        String[] user = newUser();
        order(user, 1101, 401, 1, 402, 2); // Chiringuito La Mansa: 1 Rabas, 2 Milanesa al pan
        order(user, 1001, 101, 2, 102, 1); // Pizzería Don Vito: 2 Pizza muzzarella, 1 Fainá
        Phone phone = signedIn(user[0]);
        phone.menu("home");
        phone.pick(3, "home_menu_list");

        // Newest first, each with its products.
        String list = phone.screen();
        // There is one row per order placed above, and the order placed last is at row 0.
        assertTrue(list, list.contains("[orderList] list, 2 rows"));
        assertTrue(list, list.contains("0: Pizzería Don Vito") && list.contains("2 Pizza muzzarella | 1 Fainá"));
        assertTrue(list, list.contains("1: Chiringuito La Mansa") && list.contains("1 Rabas | 2 Milanesa al pan"));

        // Repeat: the order is read back and its products go into the cart that the restaurant's screen
        // opens with (that screen is the restaurant's job: its start is checked, not followed).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Uses performClick rather than tap, because tap would settle and Phone would open the
        // started activity and take it from the list. This way getNextStartedActivity still holds
        // it.
        phone.find("order_reject_button").performClick();
        // With the inline executor set just above, the order is read during the click. Idling runs
        // what that read posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(phone.top()).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("reorder", false));
        List<String> cart = new ArrayList<String>();
        for (MenuProduct p : ((Order2) opened.getSerializableExtra("extra_session")).getCart().getProducts()) {
            cart.add(p.getQuantity() + " " + p.getName());
        }
        // Row 0's button was the one clicked, so the cart is Pizzería Don Vito's, in the order's
        // own sequence.
        assertEquals(List.of("2 Pizza muzzarella", "1 Fainá"), cart);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void commentSentFromCommentActivityIsStoredAndThenShown() throws Exception {
        // The test reads this list after each send, so it counts on StandIns adding every stored
        // review to it.
        List<Map<String, Object>> reviews = (List<Map<String, Object>>) StandIns.start().store().get("reviews");
        String[] user = newUser();
        long id = order(user, 1101, 402, 3);
        Phone phone = signedIn(user[0]);
        phone.menu("home");
        phone.pick(3, "home_menu_list");

        phone.tap("order_accept_button");
        assertEquals(CommentActivity.class, phone.top().getClass());
        assertEquals("Chiringuito La Mansa", phone.text("comment_restaurant_name"));
        // No stars chosen: nothing is sent.
        int before = reviews.size();
        phone.tap("comment_send_button");
        assertTrue(phone.screen().contains("Elegí de 1 a 5 estrellas"));
        assertEquals(before, reviews.size());
        // The warning's dialog has to go before the stars underneath can be tapped.
        phone.tap("message_ok_layout");

        phone.tap("comment_star4");
        phone.type("comment_text", "Muy rica, llegó caliente");
        phone.tap("comment_send_button");
        // The last entry is the review just sent.
        Map<String, Object> stored = reviews.get(reviews.size() - 1);
        assertEquals(id, ((Number) stored.get("orderId")).longValue());
        assertEquals(4L, ((Number) stored.get("rating")).longValue());
        assertEquals("Muy rica, llegó caliente", stored.get("description"));

        // Back on the list the order now has its rating: the same button shows the comment.
        assertEquals(MyOrdersActivity.class, phone.top().getClass());
        phone.tap("order_accept_button");
        assertEquals(SeeCommentActivity.class, phone.top().getClass());
        assertEquals("Muy rica, llegó caliente", phone.text("commentText"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouritesAreListedRemovedAndOpened() throws Exception {
        // Entries read "userId:restaurantId", as the assertions below build them.
        Set<String> favorites = (Set<String>) StandIns.start().store().get("favorites");
        String[] user = newUser();
        StandIns.api("POST", "users/myFavorites", user[2], "{\"restaurantId\":1101}");
        StandIns.api("POST", "users/myFavorites", user[2], "{\"restaurantId\":1001}");
        Phone phone = signedIn(user[0]);
        phone.menu("home");
        phone.pick(4, "home_menu_list");

        // Without a located position none is known to deliver here: one section for both.
        String shown = phone.screen();
        // Three rows means a section header followed by the two restaurants. The header's "2"
        // counts them.
        assertTrue(shown, shown.contains("[list] list, 3 rows") && shown.contains("0: 2 | restaurantes no llegan"));
        assertTrue(shown, shown.contains("1: Chiringuito La Mansa") && shown.contains("2: Pizzería Don Vito"));

        // This is found by id, and the first one found is row 1's, which is Chiringuito La Mansa.
        phone.tap("favorite_container"); // the first restaurant's mark
        assertFalse(favorites.toString(), favorites.contains(user[1] + ":1101"));
        assertTrue(favorites.toString(), favorites.contains(user[1] + ":1001"));

        // Opening one starts the restaurant's screen with it (checked, not followed, as above).
        ListView list = (ListView) phone.find("list");
        // Position 2, not 1, because row 0 is the header.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent opened = shadowOf(phone.top()).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Pizzería Don Vito", ((Restaurant) opened.getSerializableExtra("extra_restaurant")).getName());
    }

    @Test
    public void informationIsShownAndSettingsSwitchToPortugueseAndKeepOnlyAValidPhone() throws Exception {
        StandIns.start();
        Phone phone = signedIn(newUser()[0]);
        phone.menu("home_action_information");
        assertEquals(InformationActivity.class, phone.top().getClass());
        assertEquals(phone.app().getString(R.string.informationMessage), phone.text("messageInformation"));
        phone.back();

        phone.menu("home");
        phone.pick(6, "home_menu_list");
        // Tapped by its text, as tap falls back to text when no view has that id name.
        phone.tap("Configuración");
        assertEquals("Configuración", phone.text("title_texview"));

        phone.tap("languageValue");
        phone.tap("btn_portuguese");
        assertEquals("pt", AppPreferences.getLanguage(phone.app()));
        assertEquals("Configurações", phone.text("title_texview"));
        assertEquals("Português", phone.text("languageValue"));

        // A wrong number keeps the dialog open with Uruguay's example; a right one is kept.
        phone.tap("phoneTitle");
        phone.type("phone_input", "12345");
        phone.tap("save_btn");
        // The message and Uruguay's example are joined with no space between them.
        assertEquals("Informe um telefone válido.099 123 456", phone.text("checkout_invalid_phone_label"));
        // A rejected number leaves the shown value empty.
        assertEquals("", phone.text("phoneValue"));
        phone.type("phone_input", "098 765 432");
        phone.tap("save_btn");
        assertEquals("098 765 432", phone.text("phoneValue"));
        // Ticks the offers box that is checked again after coming back.
        phone.tap("offers_LinearLayout");

        // Back on my account and in again: the settings came back in the session, the language stays.
        phone.back();
        assertEquals(MyAccountActivity.class, phone.top().getClass());
        phone.tap("Configuración");
        assertEquals("098 765 432", phone.text("phoneValue"));
        assertTrue(((CheckBox) phone.find("offersCheckBox")).isChecked());
        assertEquals("Configurações", phone.text("title_texview"));
    }

    @Test
    public void ordersListDatesNameTheMonthInTheAppsLanguage() {
        Locale before = Locale.getDefault();
        try {
            // DateFormatter names months in the default locale, which is why the test sets it.
            Locale.setDefault(new Locale("es")); // as AppPreferences.setAppLocale sets it
            assertEquals("marzo", DateFormatter.getMonthName("03"));
            assertEquals("diciembre", DateFormatter.getMonthName(12));
            Locale.setDefault(new Locale("pt"));
            assertEquals("março", DateFormatter.getMonthName("03"));
            // Out of range: no name.
            assertEquals("", DateFormatter.getMonthName("00"));
            assertEquals("", DateFormatter.getMonthName(13));
        } finally {
            // Puts the default back so that later tests in the same JVM see the usual locale.
            Locale.setDefault(before);
        }
    }

    @Test
    public void settingsPhoneIsCheckedByTheStoresCountry() {
        // Blanks, dashes and brackets between the digits are ignored.
        assertEquals("OK", CodeValidator.validate("099 123 456", "uy"));
        assertEquals("OK", CodeValidator.validate("98765432", "uy"));
        // Eight digits alone are not enough for "uy": 98765432 passes, but 29001234 does not.
        assertEquals("INVALID", CodeValidator.validate("29001234", "uy")); // a landline
        assertEquals("OK", CodeValidator.validate("(11) 91234-5678", "br"));
        assertEquals("INVALID", CodeValidator.validate("1234 5678", "br"));
        assertEquals("OK", CodeValidator.validate("0412 123 4567", "ve"));
        // Other countries take any number of 7 to 15 digits.
        assertEquals("OK", CodeValidator.validate("1234567", "xx"));
        // These are the boundaries for other countries: 7 digits pass and 6 fail.
        assertEquals("INVALID", CodeValidator.validate("123456", "xx"));
    }
}
