/*
 * Drives the app from its start to the login-or-register screen to test e-mail login, Facebook
 * login, registration and password recovery. loginOrRegister starts StandIns and walks there.
 * loginScreen and registerScreen each go one tap further and check the screen they reach. Each
 * test checks two things: what the screen shows, and what StandIns' store holds afterwards.
 * users() and user() read the store's users by e-mail, and tokenOwner maps the token the app saved
 * back to a user id.
 */
package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.renretix.utils.AppPreferences;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Account access against the API stand-in, from the app's start (Punta del Este, Península, the
 * drawer's "Iniciar sesión", which opens the login-or-register screen): e-mail login, Facebook login
 * through its stand-in, registration and password recovery, with the checks each screen makes before
 * it asks the service, and the screens' hand-overs to each other.
 */
@RunWith(RenreTixTestRunner.class)
public class AccountAccessTest {

    /**
     * The picks depend on list order: position 4 of cityList and 1 of listView1 choose the place
     * in the class comment. The message must be dismissed before the menu opens, and entry 3 must
     * be the sign-in item, or the final class check fails.
     */
    private static Phone loginOrRegister() throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        phone.pick(4, "cityList");
        phone.pick(1, "listView1");
        phone.tap("message_ok_layout");
        phone.menu("home");
        phone.pick(3, "home_menu_list");
        assertEquals(LoginRegisterUserInterface.class, phone.top().getClass());
        return phone;
    }

    private static Phone loginScreen() throws Exception {
        Phone phone = loginOrRegister();
        phone.tap("login_register_email_button");
        assertEquals(LoginActivity.class, phone.top().getClass());
        return phone;
    }

    private static Phone registerScreen() throws Exception {
        Phone phone = loginOrRegister();
        phone.tap("login_register_new_user_button");
        assertEquals(RegisterActivity.class, phone.top().getClass());
        return phone;
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Map<String, Object>> users() {
        // The store's users entry is a map keyed by user id; the unchecked cast assumes that
        // shape.
        return (Map<Long, Map<String, Object>>) StandIns.start().store().get("users");
    }

    private static Map<String, Object> user(String email) {
        // A linear scan that answers the first user whose email equals the argument, or null when
        // none does; a null argument throws.
        for (Map<String, Object> u : users().values()) {
            if (email.equals(u.get("email"))) return u;
        }
        return null;
    }

    /** The stand-in's user that the token the app keeps belongs to. */
    @SuppressWarnings("unchecked")
    private static Object tokenOwner(Phone phone) {
        // Any Bearer word and the surrounding blanks are removed, so the rest matches a key of the
        // tokens map. That key's value is the owning user's id, or null for an unknown token.
        String token = AppPreferences.getApiToken(phone.app()).replace("Bearer", "").trim();
        return ((Map<String, Long>) StandIns.start().store().get("tokens")).get(token);
    }

    private static String unique(String name) {
        // nanoTime gives a new address on each call, so registering does not meet an account made
        // by an earlier test in the same store.
        return name + System.nanoTime() + "@example.com";
    }

    @Test
    public void logsInWithEmailAndRefusesAWrongPassword() throws Exception {
        Phone phone = loginScreen();
        phone.type("login_email", "ana@example.com");
        phone.type("login_password", "wrongpass");
        phone.tap("login_button");
        // A wrong password keeps the login screen and shows the dialog. Tapping its container
        // closes it before the next try.
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals("E-mail o contraseña incorrectos.", phone.text("dialog_message_text"));
        phone.tap("dialog_message_container");

        phone.type("login_password", "ana12345");
        phone.tap("login_button");
        assertEquals(HomeActivity.class, phone.top().getClass());
        // The saved token must belong to the user just logged in, not merely exist.
        assertEquals(user("ana@example.com").get("id"), tokenOwner(phone));
        phone.menu("home");
        // Once signed in, menu entry 6 opens the account screen, which shows the logged-in e-mail.
        phone.pick(6, "home_menu_list");
        assertEquals(MyAccountActivity.class, phone.top().getClass());
        assertEquals("ana@example.com", phone.text("email_text"));
    }

    @Test
    public void loginChecksTheFieldsBeforeAsking() throws Exception {
        Phone phone = loginScreen();
        phone.tap("login_button");
        assertEquals("Completá todos los campos.", phone.text("dialog_message_text"));
        phone.tap("dialog_message_container");

        phone.type("login_email", "ana@example");
        phone.type("login_password", "abcd");
        phone.tap("login_button");
        // Both field errors appear and no dialog opens, so neither a malformed e-mail nor a
        // four-character password reaches the service.
        assertNotNull(phone.find("email_error_text"));
        assertNotNull(phone.find("password_error_text"));
        assertNull(phone.dialog());

        // Blanks around the e-mail are allowed and five characters are enough: the service is asked.
        phone.type("login_email", " ana@example.com ");
        phone.type("login_password", "abcde");
        phone.tap("login_button");
        assertNull(phone.find("email_error_text"));
        assertNull(phone.find("password_error_text"));
        // The service refuses these credentials, so the answer is the same dialog a wrong password
        // gives.
        assertEquals("E-mail o contraseña incorrectos.", phone.text("dialog_message_text"));
    }

    @Test
    public void facebookWithoutAnIdentityIsACancelAndANewIdentityRegisters() throws Exception {
        String email = unique("bruno");
        try {
            // With no Facebook identity set, the tap leaves the login-or-register screen without a
            // dialog: the sign-in counts as cancelled.
            StandIns.facebookUser(null, null, null);
            Phone phone = loginOrRegister();
            phone.tap("login_register_facebook_button");
            assertEquals(LoginRegisterUserInterface.class, phone.top().getClass());
            assertNull(phone.dialog());

            StandIns.facebookUser("fb" + email, "Bruno", email);
            phone.tap("login_register_facebook_button");
            // The service knows no account for this Facebook user: the app registers it.
            assertEquals(RegisterActivity.class, phone.top().getClass());
            phone.type("ed_register_fname", "Bruno");
            phone.type("ed_register_lname", "Sosa");
            phone.type("ed_register_email", email);
            phone.type("ed_register_password", "bruno123");
            phone.tap("btn_register_submit");
            assertEquals(HomeActivity.class, phone.top().getClass());
            // The new user keeps a Facebook token of "token-" plus the id given to facebookUser:
            // "fb" plus the e-mail gives "token-fb" plus the e-mail.
            assertEquals("token-fb" + email, user(email).get("fbtoken"));
            assertEquals(user(email).get("id"), tokenOwner(phone));
        } finally {
            // Resetting in finally means later tests start without a Facebook identity even when
            // an assertion here fails.
            StandIns.facebookUser(null, null, null);
        }
    }

    /**
     * Login's "new user" (24) opens the registration, its "already a user" (29) the login again, and a
     * Facebook account's login (25) signs in with Facebook.
     */
    @Test
    public void loginRegistrationAndFacebookHandOverToEachOther() throws Exception {
        String email = unique("rita");
        // The account is made straight through StandIns.api. appInit answers an app token, which
        // authorises a POST to users that carries an fbtoken and no password.
        String app = StandIns.api("POST", "functions/appInit", "", "{\"app\":\"test\"}").getJSONObject("LoginSystemResult").getString("APIToken");
        StandIns.api("POST", "users", app, "{\"email\":\"" + email + "\",\"name\":\"Rita\",\"lastName\":\"Paz\","
                + "\"country\":1,\"fbtoken\":\"token-fb" + email + "\"}");
        Phone phone = loginScreen();
        phone.tap("keyboard_hidden_button");
        assertEquals(RegisterActivity.class, phone.top().getClass());
        phone.tap("register_already_user");
        assertEquals(LoginActivity.class, phone.top().getClass());
        phone.type("login_email", email);
        phone.type("login_password", "rita1234");
        phone.tap("login_button");
        // Logging in to this account with an e-mail and password does not sign in; instead the
        // login screen offers facebook_login_button.
        assertNotNull(phone.find("facebook_login_button"));
        StandIns.facebookUser("fb" + email, "Rita Paz", email);
        try {
            phone.tap("facebook_login_button");
        } finally {
            StandIns.facebookUser(null, null, null);
        }
        // Signing in through that button leaves a token owned by the account created at the start
        // of the test.
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertEquals(user(email).get("id"), tokenOwner(phone));
    }

    @Test
    public void registersANewUserWithTheStandIn() throws Exception {
        String email = unique("lucia");
        Phone phone = registerScreen();
        phone.type("ed_register_fname", "Lucía");
        phone.type("ed_register_lname", "Gómez");
        phone.type("ed_register_email", email);
        phone.type("ed_register_password", "lucia123");
        phone.tap("btn_register_submit");

        assertEquals(HomeActivity.class, phone.top().getClass());
        Map<String, Object> made = user(email);
        assertEquals("Lucía", made.get("name"));
        assertEquals("Gómez", made.get("lastName"));
        assertEquals("lucia123", made.get("password"));
        // The password is stored as typed, and country is 1 although the form has no field for it.
        assertEquals(1L, made.get("country"));
        assertEquals(made.get("id"), tokenOwner(phone));
    }

    @Test
    public void registerChecksEveryFieldBeforeSending() throws Exception {
        // Comparing the user count before and after shows that none of the three refused
        // submissions created an account.
        int before = users().size();
        Phone phone = registerScreen();
        phone.type("ed_register_fname", "Lucía");
        phone.type("ed_register_lname", "  ");
        phone.type("ed_register_email", "lucia@example.com");
        phone.type("ed_register_password", "lucia123");
        phone.tap("btn_register_submit");
        // A last name of only blanks counts as empty and is reported in a toast, read here through
        // its toast_text view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Completá todos los campos.", toast.getText().toString());

        phone.type("ed_register_lname", "Gómez");
        phone.type("ed_register_email", "lucia@example");
        phone.type("ed_register_password", "abcde");
        phone.tap("btn_register_submit");
        assertNotNull(phone.find("email_error"));
        assertNotNull(phone.find("password_error"));

        phone.type("ed_register_email", "lucia@example.com");
        phone.tap("btn_register_submit");
        assertNull(phone.find("email_error"));
        // Once the e-mail is valid only the password error remains. So five characters (abcde) are
        // too short here, though the login check takes them.
        assertNotNull(phone.find("password_error"));
        assertEquals(RegisterActivity.class, phone.top().getClass());
        assertEquals(before, users().size());
    }

    @Test
    public void recoveryAsksForAKnownEmailAndConfirms() throws Exception {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> recoveries = (List<Map<String, Object>>) StandIns.start().store().get("recoveries");
        Phone phone = loginScreen();
        // The recovery link is found by its text, not by an id.
        phone.tap("¿Olvidaste tu contraseña?");
        assertEquals(PasswordRecoveryActivity.class, phone.top().getClass());
        phone.type("recovery_email_input", "joao@example");
        phone.tap("recovery_button");
        // A malformed e-mail is refused on the screen; an unknown but well-formed one gets the
        // error dialog after the service is asked.
        assertNotNull(phone.find("recovery_error_text"));

        phone.type("recovery_email_input", "nadie@example.com");
        phone.tap("recovery_button");
        assertEquals("No pudimos recuperar la contraseña. Revisá el e-mail.", phone.text("error_dialog_text"));
        phone.tap("error_dialog_ok");

        // Counting from the size before the request keeps the check apart from recoveries left by
        // other tests.
        int asked = recoveries.size();
        phone.type("recovery_email_input", "joao@example.com");
        phone.tap("recovery_button");
        assertEquals(PasswordRecoverySuccessActivity.class, phone.top().getClass());
        assertEquals(asked + 1, recoveries.size());
        assertEquals("joao@example.com", recoveries.get(asked).get("email"));
        // Back from the success screen lands on login, so the recovery screen no longer sits
        // between them.
        phone.back();
        assertEquals(LoginActivity.class, phone.top().getClass());
    }
}
