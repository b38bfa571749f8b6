package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.renretix.model.MenuProduct;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A product of a restaurant's menu against the API stand-in: its option groups, quantity and note, the
 * price as they change, the choices it asks for before adding, the discount it shows, and the session's
 * cart that it lands in.
 */
@RunWith(RenreTixTestRunner.class)
public class ProductTest {

    /**
     * The cast only holds while RestaurantDetailActivity is on top, so call this only after the
     * product screen has closed back to the restaurant.
     */
    private static List<MenuProduct> cart(Phone phone) {
        return ((RestaurantDetailActivity) phone.top()).getSession().getCart().getProducts();
    }

    /** Opens Pizza muzzarella (one size to choose, three extras) of Pizzería Don Vito. */
    private static Phone pizza() throws Exception {
        Phone phone = RestaurantTest.montevideoHome();
        RestaurantTest.open(phone, "Pizzería Don Vito");
        // Row 2 of the menu must be Pizza muzzarella; the class check only proves that some
        // product opened.
        phone.pick(2, "list");
        assertEquals(ProductDetailActivity.class, phone.top().getClass());
        return phone;
    }

    @Test
    public void optionsQuantityAndNoteSetThePriceAndTheProductLandsInTheCart() throws Exception {
        Phone phone = pizza();
        // $320 is the base price before a size is chosen; Familiar replaces it with $480 rather
        // than adding to it.
        assertEquals("Agregar al pedido ($320)", phone.text("addToCart"));
        phone.tap("Tamaño Tocá para cambiar");
        phone.pick(1, "checks_product_option"); // Familiar sets the price
        assertEquals("Agregar al pedido ($480)", phone.text("addToCart"));

        phone.tap("Agregados Tocá para cambiar");
        phone.tap("Opción 1 Elegir");
        phone.pick(0, "options_list"); // Aceitunas +40
        phone.tap("Opción 2 Elegir");
        phone.pick(1, "options_list"); // Jamón +60
        phone.tap("Opción 3 Elegir");
        phone.pick(2, "options_list"); // Huevo +30
        phone.tap("accept_button");
        // Extras add to the size price: 480 + 40 + 60 + 30 = 610.
        assertEquals("Agregar al pedido ($610)", phone.text("addToCart"));

        phone.tap("ly_product_open_menu");
        phone.tap("plus");
        phone.tap("dialog_done");
        // Quantity multiplies the whole line, extras included: 2 × 610 = 1220.
        assertEquals("Agregar al pedido ($1220)", phone.text("addToCart"));
        phone.tap("Notas");
        phone.type("comments_input", "Sin orégano");
        phone.tap("action_save");
        phone.tap("addToCart");

        assertEquals(RestaurantDetailActivity.class, phone.top().getClass());
        assertEquals("Ver mi pedido ($1220)", phone.text("btn_see_my_order"));
        MenuProduct added = cart(phone).get(0);
        assertEquals(1, cart(phone).size());
        assertEquals(Integer.valueOf(2), added.getQuantity());
        assertEquals("Sin orégano", added.getNote());
        // Option 1 is the extras group (option 0 is the size), and all three picks are kept.
        assertEquals(3, added.getOptions().get(1).getSelectedDetails().size());

        phone.tap("btn_see_my_order");
        assertEquals(CartActivity.class, phone.top().getClass());
        String shown = phone.screen();
        assertTrue(shown, shown.contains("[itemName] \"Pizza muzzarella\"") && shown.contains("[itemPrice] \"$1220\""));
    }

    @Test
    public void missingRequiredChoicesAreAskedForAndNothingIsAdded() throws Exception {
        Phone phone = pizza();
        // The size is a one-of choice: adding without it opens its list.
        phone.tap("addToCart");
        assertEquals("Tamaño", phone.text("dialog_title_checks"));
        phone.pick(0, "checks_product_option");
        // The three extras are asked for next, and accepting with a slot empty opens that slot's list.
        phone.tap("addToCart");
        assertEquals(ProductDetailSecondaryActivity.class, phone.top().getClass());
        phone.tap("accept_button");
        assertEquals("Agregados", phone.text("dialog_title"));
        phone.tap("cancel_button");
        phone.back();
        assertEquals(ProductDetailActivity.class, phone.top().getClass());
        // Leaving the extras unaccepted adds nothing to the $320.
        assertEquals("Agregar al pedido ($320)", phone.text("addToCart"));
        phone.back();
        assertEquals(RestaurantDetailActivity.class, phone.top().getClass());
        assertTrue(cart(phone).isEmpty());
    }


    @Test
    public void aFirstOrderDiscountShowsTheOldPriceAndDiscountsTheChosenSize() throws Exception {
        // The anonymous token from appInit is what authorises the registration call before any
        // user exists.
        String anonymous = StandIns.api("POST", "functions/appInit", null, "{\"app\":\"test\"}").getJSONObject("LoginSystemResult").getString("APIToken");
        // The nanoTime suffix gives each run a fresh email, so the user always starts with no
        // orders and gets the first-order discount.
        String email = "product" + System.nanoTime() + "@example.com";
        StandIns.api("POST", "users", anonymous, "{\"email\":\"" + email + "\",\"password\":\"clave123\",\"name\":\"Eva\",\"lastName\":\"Ruiz\",\"country\":1}");
        Phone phone = RestaurantTest.montevideoHome();
        phone.menu("home");
        phone.pick(3, "home_menu_list");
        phone.tap("login_register_email_button");
        phone.type("login_email", email);
        phone.type("login_password", "clave123");
        phone.tap("login_button");
        RestaurantTest.open(phone, "Pizzería Don Vito");

        // A user without orders gets the first-order 15%: prices keep at most one decimal.
        assertTrue(phone.screen().contains("5: Empanada de carne | Carne cortada a cuchillo. | $75 | $63,8"));
        phone.pick(5, "list");
        assertEquals("$75", phone.text("item_oldPrice"));
        // 75 less 15% is 63.75, shown with a comma and one decimal as 63,8.
        assertEquals("$63,8", phone.text("item_price"));
        phone.tap("ly_product_open_menu");
        phone.tap("plus");
        phone.tap("dialog_done");
        // The total uses the unrounded unit price, 2 × 63.75 = 127.5, not 2 × 63,8 = 127,6.
        assertEquals("Agregar al pedido ($127,5)", phone.text("addToCart"));
        phone.tap("addToCart");
        assertEquals("Ver mi pedido ($127,5)", phone.text("btn_see_my_order"));

        // The size replaces the base price, and the discount applies to it: 480 less 15%.
        phone.pick(2, "list");
        // 320 less 15% is 272, so the listed base price is discounted too.
        assertEquals("$272", phone.text("item_price"));
        phone.tap("Tamaño Tocá para cambiar");
        phone.pick(1, "checks_product_option");
        assertEquals("Agregar al pedido ($408)", phone.text("addToCart"));
    }
}
