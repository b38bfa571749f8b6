package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.facebook.Request;
import com.renretix.utils.CodeValidator;
import com.renretix.utils.PriceParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The cart, the check-out and what follows the order, against the API stand-in: quantities, removal and
 * the minimum order in the cart; login, address, payment, notes and mobile at check-out, with the order
 * priced and stored by the stand-in; then the exit poll, the Facebook and Twitter shares and the way home.
 */
@RunWith(RenreTixTestRunner.class)
public class CartCheckOutTest {

    /**
     * Newlines are flattened so text that wraps across lines compares as one line.
     */
    private static String text(Phone phone, String id) {
        return phone.text(id).replace('\n', ' ');
    }


    /** A new Uruguayan user with an address at Colonia 1200 (Centro); answers the user's API token. */
    private static String newUser(String email) throws Exception {
        String app = StandIns.api("POST", "functions/appInit", "", "{\"app\":\"test\"}").getJSONObject("LoginSystemResult").getString("APIToken");
        // The password matches the one logIn types.
        String token = StandIns.api("POST", "users", app, "{\"email\":\"" + email + "\",\"password\":\"clave123\",\"name\":\"Eva\","
                + "\"lastName\":\"Ruiz\",\"country\":1}").getString("access_token");
        // This address is what the check-out later offers as "Colonia 1200".
        StandIns.api("POST", "users/myAddresses", token, "{\"alias\":\"Casa\",\"street\":\"Colonia\",\"doorNumber\":\"1200\",\"area\":101}");
        return token;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> user(String email) {
        for (Map<String, Object> u : ((Map<Long, Map<String, Object>>) StandIns.start().store().get("users")).values()) {
            if (email.equals(u.get("email"))) {
                return u;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> ordersOf(String email) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : ((Map<Long, Map<String, Object>>) StandIns.start().store().get("orders")).values()) {
            if (o.get("userId").equals(user(email).get("id"))) {
                found.add(o);
            }
        }
        return found;
    }

    /** From the start to Pizzería Don Vito's menu for Colonia 1200, adding this many empanadas and one fainá. */
    private static Phone donVitoWith(int empanadas) throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        phone.pick(2, "cityList"); // Montevideo
        phone.tap("tutorialConfirmButton");
        phone.type("addressInput", "Colonia 1200");
        phone.tap("searchButton");
        phone.tap("message_ok_layout");
        RestaurantTest.open(phone, "Pizzería Don Vito");
        phone.pick(5, "list"); // Empanada de carne, $75
        phone.tap("ly_product_open_menu");
        // The quantity dialog starts at 1, so n empanadas take n - 1 taps: donVitoWith(3) taps
        // twice.
        for (int i = 1; i < empanadas; i++) {
            phone.tap("plus");
        }
        phone.tap("dialog_done");
        phone.tap("addToCart");
        phone.pick(3, "list"); // Fainá, $90
        phone.tap("addToCart");
        phone.tap("btn_see_my_order");
        assertEquals(CartActivity.class, phone.top().getClass());
        return phone;
    }

    /** Goes on from the cart, which asks for the login or registration first. */
    private static void logIn(Phone phone, String email) throws Exception {
        phone.tap("checkoutButton");
        assertEquals(LoginRegisterUserInterface.class, phone.top().getClass());
        phone.tap("login_register_email_button");
        phone.type("login_email", email);
        phone.type("login_password", "clave123");
        // Where this lands depends on the user: the addresses, the check-out, or the cart again.
        phone.tap("login_button");
    }

    @Test
    public void cartChangesQuantitiesRemovesProductsAndHoldsTheMinimumOrder() throws Exception {
        Phone phone = donVitoWith(2);
        String cart = phone.screen();
        // Two empanadas at 75 make 150, and one fainá is 90.
        assertTrue(cart, cart.contains("[itemQuantity] \"2\"") && cart.contains("[itemPrice] \"$150\"") && cart.contains("[itemPrice] \"$90\""));
        assertEquals("$50", text(phone, "deliveryFee"));
        // 150 + 90 + 50 shipping = 290.
        assertEquals("$290", text(phone, "totalPrice"));
        // 240 of the 300 minimum (shipping not counted): the button asks for the rest and leads back to the menu.
        assertEquals("Pedido mínimo: $300 (sin contar el envío)", text(phone, "minimumOrder"));
        assertEquals("Agregá $60 más para pedir", text(phone, "checkoutButton"));

        // A row opens its product to change it: two fainás. Fainá was checked first; it comes back
        // unchecked, and the removal below leaves it in the cart.
        phone.top().getWindow().getDecorView().findViewWithTag("Fainá").performClick();
        // settle lets the product screen open before the next tap.
        phone.settle();
        phone.tap("Fainá");
        // Editing shows "Guardar cambios" with the row's current price.
        assertEquals("Guardar cambios ($90)", text(phone, "addToCart"));
        phone.tap("ly_product_open_menu");
        phone.tap("plus");
        phone.tap("dialog_done");
        phone.tap("addToCart");
        assertEquals(CartActivity.class, phone.top().getClass());
        // 150 + 2 × 90 + 50 = 380.
        assertEquals("$380", text(phone, "totalPrice"));
        // 330 reaches the 300 minimum, so the minimum line is gone.
        assertEquals("Continuar", text(phone, "checkoutButton"));
        assertEquals(null, phone.find("minimumOrder"));

        // The empanadas are checked and removed: below the minimum again.
        phone.tap("itemCheckbox");
        assertEquals("1 producto seleccionado", text(phone, "pageTitle"));
        phone.tap("deleteButton");
        cart = phone.screen();
        // Only the two fainás remain: 2 × 90 = 180.
        assertTrue(cart, !cart.contains("Empanada") && cart.contains("[itemPrice] \"$180\""));
        // 180 + 50 = 230, and 300 - 180 = 120 still missing.
        assertEquals("$230", text(phone, "totalPrice"));
        assertEquals("Agregá $120 más para pedir", text(phone, "checkoutButton"));
        phone.tap("checkoutButton");
        // Below the minimum, the button leads back to the menu. The menu's button shows the cart's
        // 180 without shipping.
        assertEquals(RestaurantDetailActivity.class, phone.top().getClass());
        assertEquals("Ver mi pedido ($180)", text(phone, "btn_see_my_order"));
    }

    @Test
    public void checkOutPlacesTheOrderThatTheStandInPricesAndStores() throws Exception {
        String email = "cart" + System.nanoTime() + "@example.com";
        String token = newUser(email);
        Phone phone = donVitoWith(3);
        // 3 × 75 + 90 + 50 = 365, before any discount.
        assertEquals("$365", text(phone, "totalPrice"));
        logIn(phone, email);
        assertEquals(MyAddressesActivity.class, phone.top().getClass());
        // The suggestion does not always appear, so it is dismissed only when present.
        if (phone.find("dialog_cancel_button") != null) {
            phone.tap("dialog_cancel_button"); // the nearest-address suggestion
        }
        phone.tap("Colonia 1200");
        // After the login the cart takes the first-order 15% off the empanadas: 191.25 + 90 + 50 shipping.
        assertEquals("$331,2", text(phone, "total_text"));
        assertTrue(text(phone, "address_button").endsWith("Colonia 1200"));

        // Cash below the total is refused; 500 is kept as the amount paid with.
        phone.tap("payment_button");
        phone.pick(0, "payment_list");
        // 300 is below 331.25, so it is refused.
        phone.type("payment_value_edit", "300");
        phone.tap("payment_accept");
        assertEquals("El monto es menor que el total del pedido.", text(phone, "error_text"));
        phone.tap("error_text");
        phone.type("payment_value_edit", "500");
        phone.tap("payment_accept");
        assertEquals("Forma de pago Efectivo", text(phone, "payment_button"));
        phone.tap("comment_button");
        phone.type("comment_input", "Tocar timbre");
        phone.tap("comment_accept");
        // A mobile that isn't Uruguay's is refused with the country's example.
        phone.tap("sms_button");
        // Five digits are not a Uruguayan mobile.
        phone.type("sms_input", "12345");
        phone.tap("sms_accept");
        assertEquals("Número no válido. Por ejemplo: 099 123 456", text(phone, "sms_hint"));
        phone.type("sms_input", "099 765 432");
        phone.tap("sms_accept");
        assertEquals("Celular 099 765 432", text(phone, "sms_button"));

        // Uruguay needs an identity card: the stand-in refuses the order and the screen asks for it.
        phone.tap("Enviar pedido");
        // The refused order leaves the user on the check-out, now asking for the card.
        assertEquals(CheckOutActivity.class, phone.top().getClass());
        assertNotNull(phone.find("identity_input"));
        // Nothing is stored for a refused order.
        assertTrue(ordersOf(email).isEmpty());
        phone.tap("identity_cancel");
        StandIns.api("PUT", "users", token, "{\"identityCard\":\"11111111\"}"); // given in the account meanwhile
        phone.tap("Enviar pedido");

        assertEquals(CheckOutSuccessfulActivity.class, phone.top().getClass());
        assertEquals("¡Listo! Pizzería Don Vito recibió tu pedido.", text(phone, "title"));
        List<Map<String, Object>> orders = ordersOf(email);
        assertEquals(1, orders.size());
        Map<String, Object> order = orders.get(0);
        // The stored total leaves shipping out: 191.25 + 90 = 281.25, and 281.25 + 50 is the
        // 331.25 shown.
        assertEquals(281.25, (Double) order.get("totalAmount"), 0.001);
        // 225 + 90 = 315 before the 15% off the empanadas.
        assertEquals(315.0, (Double) order.get("amountNoDiscount"), 0.001);
        assertEquals(50.0, (Double) order.get("shippingAmount"), 0.001);
        assertEquals(500.0, (Double) order.get("paymentAmount"), 0.001);
        assertEquals(15L, order.get("discount"));
        assertEquals("Tocar timbre", order.get("notes"));
        // The mobile is kept on the user, not on the order.
        assertEquals("099 765 432", user(email).get("mobile"));
    }

    @Test
    public void aNewUserRegistersFromTheCartAndGoesOnToCheckOut() throws Exception {
        String email = "new" + System.nanoTime() + "@example.com";
        // Four empanadas make 300, plus 90, so the minimum is met without a second product.
        Phone phone = donVitoWith(4);
        phone.tap("checkoutButton");
        phone.tap("login_register_new_user_button");
        phone.type("ed_register_fname", "Nora");
        phone.type("ed_register_lname", "Silva");
        phone.type("ed_register_email", email);
        phone.type("ed_register_password", "nora123");
        phone.tap("btn_register_submit");
        assertEquals("Nora", user(email).get("name"));
        // Signed in, the cart goes on: the new user has no address yet, so the form for Colonia 1200 comes first.
        assertEquals(CreateModifyAddressActivity.class, phone.top().getClass());
        // The street comes prefilled from the address searched at launch.
        assertEquals("Colonia", phone.text("street_input"));
        phone.tap("neighborhood_value");
        phone.pick(1, "neighborhood_list"); // Centro
        phone.type("phone_input", "099123456");
        phone.type("corner_input", "Ejido");
        phone.tap("confirm_button");
        assertEquals(CheckOutActivity.class, phone.top().getClass());
        assertTrue(text(phone, "address_button").endsWith("Colonia 1200"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void afterAPickUpOrderThePollAndBothSharesAreSentAndHomeFollows() throws Exception {
        String email = "poll" + System.nanoTime() + "@example.com";
        // The identity card is given up front so Uruguay's check does not stop the order.
        StandIns.api("PUT", "users", newUser(email), "{\"identityCard\":\"11111111\"}");
        Phone phone = donVitoWith(4);
        phone.tap("deliveryMode");
        phone.pick(1, "dialogList"); // pick-up: no shipping
        // 4 × 75 + 90 = 390, with no shipping.
        assertEquals("$390", text(phone, "totalPrice"));
        logIn(phone, email);
        // This user already has an address, so after the login the app goes straight to the
        // check-out.
        assertEquals(CheckOutActivity.class, phone.top().getClass());
        phone.tap("Enviar pedido"); // a pick-up order needs a contact phone first
        phone.type("contact_phone_input", "29001111");
        phone.tap("contact_phone_accept");
        phone.tap("payment_button");
        phone.pick(1, "payment_list");
        phone.tap("payment_accept");
        phone.tap("Enviar pedido");
        assertEquals(CheckOutSuccessfulActivity.class, phone.top().getClass());
        assertEquals("Pasá a retirarlo por el local.", text(phone, "hint"));
        // pickup is stored as a Boolean.
        assertEquals(Boolean.TRUE, ordersOf(email).get(0).get("pickup"));

        // A first order in Uruguay asks how the user came: the answer is stored.
        phone.tap("Por publicidad");
        phone.tap("ok_button");
        Object userId = user(email).get("id");
        boolean answered = false;
        for (Map<String, Object> a : (List<Map<String, Object>>) StandIns.start().store().get("pollAnswers")) {
            // Numbers from the store are Longs, so they are compared with Long.valueOf; an int 2
            // would never be equal.
            answered |= userId.equals(a.get("userId")) && Long.valueOf(2).equals(a.get("selectedOption"));
        }
        assertTrue(answered);

        // Facebook: without an identity the sign-in is cancelled and nothing is posted; with one it posts.
        int posted = Request.POSTED.size();
        // Request.POSTED is shared, so only posts after the count taken before are counted.
        phone.tap("facebook_icon");
        assertEquals(posted, Request.POSTED.size());
        StandIns.facebookUser("7001", "Eva Ruiz", email);
        try {
            phone.tap("facebook_icon");
        } finally {
            StandIns.facebookUser(null, null, null);
        }
        assertEquals(posted + 1, Request.POSTED.size());
        assertEquals("Estoy pidiendo en Pizzería Don Vito", Request.POSTED.get(posted).params.getString("name"));

        // Twitter: its authorisation page, then the tweet as the user edits it.
        phone.tap("twitter_icon");
        assertEquals(TwitterWebActivity.class, phone.top().getClass());
        // Following the authorisation link returns to the success screen with the Twitter sign-in
        // done.
        phone.followLink("Authorize app");
        assertEquals(CheckOutSuccessfulActivity.class, phone.top().getClass());
        phone.type("text", "Pizza para el almuerzo");
        phone.tap("share_button");
        List<Map<String, Object>> tweets = (List<Map<String, Object>>) StandIns.start().store().get("tweets");
        // The last tweet stored is this one.
        assertEquals("Pizza para el almuerzo", tweets.get(tweets.size() - 1).get("text"));

        phone.tap("backHomeButton");
        assertEquals(HomeActivity.class, phone.top().getClass());
        // Cart and check-out must be gone from the stack, so going back from home cannot reach a
        // placed order.
        for (Phone.Screen below : phone.stack) {
            assertTrue(below.activity().getClass().getSimpleName(), !(below.activity() instanceof CartActivity || below.activity() instanceof CheckOutActivity));
        }
    }

    @Test
    public void afterTheLoginTheCartTakesTheUsersDiscountAndNamesWhatItLeavesOut() throws Exception {
        String email = "again" + System.nanoTime() + "@example.com";
        String token = newUser(email);
        StandIns.api("PUT", "users", token, "{\"identityCard\":\"11111111\"}");
        // An earlier order: the first-order 15% is gone, the restaurant's 10% stays.
        StandIns.api("POST", "users/myOrders", token, "{\"order\":{\"restaurant\":1001,\"paymentMethod\":2,\"pickup\":true,"
                + "\"details\":[{\"product\":102,\"quantity\":1}]},\"user\":{}}");
        Phone phone = donVitoWith(3);
        // Before the login no discount is known, so no struck price shows.
        assertEquals(null, phone.find("itemOldPrice"));
        logIn(phone, email);

        assertEquals(CartActivity.class, phone.top().getClass());
        String cart = phone.screen();
        // The restaurant's 10% takes 225 to 202.5. The fainá keeps 90 with no struck price.
        assertTrue(cart, cart.contains("[itemQuantity] \"3\"") && cart.contains("[itemOldPrice] \"$225\"")
                && cart.contains("[itemPrice] \"$202,5\"") && cart.contains("[itemPrice] \"$90\""));
        // 202.5 + 90 + 50 = 342.5.
        assertEquals("$342,5", text(phone, "totalPrice"));
        assertEquals("El descuento de 15% es solo para el primer pedido.", text(phone, "serviceFee"));
        assertEquals("Los productos sin precio tachado no tienen descuento.", text(phone, "discountNotice"));
        // The minimum counts the prices before the discount: 315 of 300, though 292.5 is paid.
        assertEquals("Continuar", text(phone, "checkoutButton"));
    }

    @Test
    public void pricesReadAndPhonesCheckAsTheCheckOutAppliesThem() {
        // Prices are read with a comma as the decimal point, the first number only.
        assertEquals(12.5, PriceParser.parsePrice("$ 12,50"), 0.0);
        assertEquals(2.1, PriceParser.parsePrice("2.1.3"), 0.0);
        assertEquals(0.0, PriceParser.parsePrice("gratis"), 0.0);
        assertEquals(0.0, PriceParser.parsePrice(null), 0.0);
        // Mobiles by the store's country, blanks and dashes aside; other countries take 7 to 15 digits.
        assertEquals("OK", CodeValidator.validatePhone("099 765 432", "uy"));
        assertEquals("OK", CodeValidator.validatePhone("98765432", "uy"));
        // 29001111 is refused as a mobile, though it served as the pick-up contact phone.
        assertEquals("INVALID", CodeValidator.validatePhone("29001111", "uy"));
        assertEquals("OK", CodeValidator.validatePhone("(11) 98765-4321", "br"));
        assertEquals("INVALID", CodeValidator.validatePhone("1198765432", "co"));
        // A country code with no rule of its own takes 7 to 15 digits, and 7 is the lowest that
        // passes.
        assertEquals("OK", CodeValidator.validatePhone("1234567", "xx"));
        assertEquals("INVALID", CodeValidator.validatePhone(null, "uy"));
    }
}
