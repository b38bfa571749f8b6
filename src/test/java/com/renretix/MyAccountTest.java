package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.renretix.utils.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * My account against the API stand-in, from the app's start as a signed-in user would reach it
 * (Punta del Este, Península, log in, the drawer's last entry): the name editor, the photo from the
 * gallery (cropped and uploaded), changing the password and the e-mail from the settings, and the
 * logout. Each test makes its own user through the stand-in's API.
 */
@RunWith(RenreTixTestRunner.class)
public class MyAccountTest {


    /** A new Uruguayan user (password clave123) as the stand-in keeps it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> newUser() throws Exception {
        // Creating a user needs a token, so the anonymous one comes from the appInit answer's
        // LoginSystemResult.
        String anonymous = StandIns.api("POST", "functions/appInit", null, "{\"app\":\"test\"}")
                .getJSONObject("LoginSystemResult").getString("APIToken");
        // The nanoTime suffix gives each created user a different e-mail address.
        JSONObject made = StandIns.api("POST", "users", anonymous, "{\"email\":\"cuenta" + System.nanoTime()
                + "@example.com\",\"password\":\"clave123\",\"name\":\"Inés\",\"lastName\":\"Rey\",\"country\":1}");
        return ((Map<Long, Map<String, Object>>) StandIns.start().store().get("users")).get(made.getLong("id"));
    }

    /**
     * The path is city row 4 (Punta del Este), area row 1 (Península), closing the tutorial,
     * logging in from drawer row 3 with the e-mail and clave123, then opening the drawer again.
     */
    private static Phone myAccount(Map<String, Object> user) throws Exception {
        Phone phone = new Phone().launch();
        phone.pick(4, "cityList");
        phone.pick(1, "listView1");
        phone.tap("message_ok_layout");
        phone.menu("home");
        phone.pick(3, "home_menu_list");
        phone.tap("login_register_email_button");
        phone.type("login_email", (String) user.get("email"));
        phone.type("login_password", "clave123");
        phone.tap("login_button");
        phone.menu("home");
        // After login the account is the drawer's last row, so its index comes from the list's
        // count rather than a fixed number.
        phone.pick(((ListView) phone.find("home_menu_list")).getCount() - 1, "home_menu_list");
        assertEquals(MyAccountActivity.class, phone.top().getClass());
        return phone;
    }

    @Test
    public void changesTheNamesAndKeepsThemWhenOneIsBlank() throws Exception {
        Map<String, Object> user = newUser();
        Phone phone = myAccount(user);
        // The full name shows the first and last names joined by one space.
        assertEquals("Inés Rey", phone.text("full_name_text"));
        phone.tap("full_name_text");
        phone.type("first_name_edit", "Inesita");
        phone.type("nickname_edit", "Ine");
        phone.tap("change_name_button");
        assertEquals("Inesita Rey", phone.text("full_name_text"));
        assertEquals("Ine", phone.text("nickname_text"));
        assertEquals("Inesita", user.get("name"));
        assertEquals("Ine", user.get("nickname"));

        // A blank first name closes the editor without saving.
        phone.tap("full_name_text");
        // Two spaces count as blank, so the stored name keeps its earlier value.
        phone.type("first_name_edit", "  ");
        phone.tap("change_name_button");
        assertEquals("Inesita Rey", phone.text("full_name_text"));
        assertEquals("Inesita", user.get("name"));
    }

    @Test
    public void photoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        Map<String, Object> user = newUser();
        File picture = File.createTempFile("picture", ".png");
        picture.deleteOnExit();
        // The picture is 40 by 30 and not square, so the 30 by 30 upload below shows the crop went
        // down to the shorter side.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        Phone phone = myAccount(user);
        phone.tap("avatar_image");
        phone.tap("pick_photo_button");
        // The temp file's path is given as the gallery's answer, which starts the crop and upload.
        phone.image(picture.getPath());

        String avatar = (String) user.get("avatar");
        assertTrue(avatar, avatar.startsWith("avatars/" + user.get("id") + "-"));
        @SuppressWarnings("unchecked")
        byte[] uploaded = ((Map<String, byte[]>) StandIns.start().store().get("photos")).get(avatar);
        BufferedImage cropped = ImageIO.read(new ByteArrayInputStream(uploaded));
        assertEquals(30, cropped.getWidth());
        assertEquals(30, cropped.getHeight());
    }

    @Test
    public void changesThePasswordAndTheEmailWithTheStandIn() throws Exception {
        Map<String, Object> user = newUser();
        Phone phone = myAccount(user);
        phone.tap("Configuración");
        phone.tap("passwordLabel");
        assertEquals(ChangePasswordActivity.class, phone.top().getClass());
        phone.type("current_password", "clave123");
        phone.type("new_password", "nueva123");
        phone.type("confirm_password", "nueva124");
        phone.tap("submit_button");
        assertEquals("Las contraseñas no coinciden.", phone.text("error_text"));
        // Only the retyped fields change, and new_password keeps nueva123 from the try before.
        phone.type("current_password", "errada123");
        phone.type("confirm_password", "nueva123");
        phone.tap("submit_button");
        assertEquals("La contraseña es incorrecta.", phone.text("error_text"));
        phone.type("current_password", "clave123");
        phone.tap("submit_button");
        assertEquals(SettingsActivity.class, phone.top().getClass());
        assertEquals("nueva123", user.get("password"));

        String email = "nuevo" + System.nanoTime() + "@example.com";
        phone.tap("emailTitle");
        assertEquals(ChangeUserEmailActivity.class, phone.top().getClass());
        // The password is now nueva123, so clave123 must fail here.
        phone.type("changeEmail_password_editText", "clave123");
        phone.type("changeEmail_newEmail_editText", email);
        phone.tap("changePassword_save_button");
        assertEquals("La contraseña es incorrecta.", phone.text("changePassword_status_textView"));
        phone.type("changeEmail_password_editText", "nueva123");
        phone.tap("changePassword_save_button");
        assertEquals(SettingsActivity.class, phone.top().getClass());
        assertEquals(email, user.get("email"));
    }

    @Test
    public void logoutOnHomeForgetsTheUser() throws Exception {
        Phone phone = myAccount(newUser());
        // The button is found by its visible text, and its dialog must be accepted before the
        // logout happens.
        phone.tap("Cerrar sesión");
        phone.tap("dialog_accept_button");
        assertEquals(HomeActivity.class, phone.top().getClass());
        // Logout clears the token and the favourites from the preferences, and the drawer's row 3
        // offers the login again.
        assertEquals(null, AppPreferences.getApiToken(phone.app()));
        assertEquals(null, AppPreferences.getFavorites(phone.app()));
        phone.menu("home");
        assertTrue(phone.screen().contains("3: Iniciar sesión"));
    }
}
