package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renretix.adapters.RestaurantListAdapter;
import com.renretix.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The app's start: the manifest's launcher with its splash, the init against the API stand-in, a first
 * run through the city and area choice to the home list, a later run straight to home, and the version
 * check's update and blocked-app dialogs.
 */
@RunWith(RenreTixTestRunner.class)
public class StartTest {

    /** The names the home list shows, in order. */
    static List<String> restaurants(Phone phone) {
        RestaurantListAdapter adapter = (RestaurantListAdapter) ((ListView) phone.find("home_restaurant_list")).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItemAt(i).getOrder().getName());
        }
        return names;
    }

    @Test
    public void launcherStartsFromTheManifestWithItsSplash() throws Exception {
        Phone phone = new Phone(); // holds the init's background work, so the splash is what shows
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.renretix");
        // The launcher is resolved through the package manager, so the test fails if the
        // manifest's MAIN/LAUNCHER filter moves to another activity.
        ResolveInfo info = Robolectric.buildActivity(Activity.class).get().getPackageManager().resolveActivity(main, 0);
        assertEquals(RenreTixActivity.class.getName(), info.activityInfo.name);
        // The component is set the way a launcher sets it, so the activity receives the same
        // intent a launcher would send.
        main.setComponent(new ComponentName("com.renretix", info.activityInfo.name));
        Activity start = Robolectric.buildActivity(RenreTixActivity.class, main).setup().get();
        ViewGroup splash = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(start.getString(R.string.app_name), ((TextView) splash.getChildAt(0)).getText().toString());
        assertTrue(splash.getChildAt(1) instanceof ProgressBar);
        phone.settle(); // the held work finishes
    }

    @Test
    public void firstRunChoosesCityAndAreaAndLaterRunGoesStraightHome() throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        // The init stored the stand-in's token and the GCM registration, and led on to the city choice.
        assertTrue(AppPreferences.getApiToken(phone.app()).length() > 0);
        assertFalse(AppPreferences.getGcmRegId(phone.app()).isEmpty());
        assertEquals(SelectCityActivity.class, phone.top().getClass());
        assertTrue(phone.screen().contains("4: Punta del Este"));

        phone.pick(4, "cityList");
        assertEquals(SelectAreaActivity.class, phone.top().getClass());
        phone.pick(1, "listView1"); // Península
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertEquals(List.of("Chiringuito La Mansa"), restaurants(phone));
        assertEquals("Punta del Este", AppPreferences.getCity(phone.app()).getDisplayName());
        // 111 is the area id of Península, picked above.
        assertEquals(111L, AppPreferences.getArea(phone.app()));

        // A later run: the start opens home, which asks for the area of the stored city.
        phone.launch();
        assertEquals(SelectAreaActivity.class, phone.top().getClass());
        // The home screen stays just under the area choice in the stack.
        assertEquals(HomeActivity.class, phone.stack.get(phone.stack.size() - 2).activity().getClass());
        phone.pick(2, "listView1"); // Playa Mansa
        assertEquals(HomeActivity.class, phone.top().getClass());
        assertEquals(List.of("Chiringuito La Mansa"), restaurants(phone));
    }

    @Test
    public void newerVersionAsksToUpdateAndVersionsBelowTheMinimumForceIt() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> app = (Map<String, Object>) StandIns.start().store().get("app");
        // The earlier values are kept so the finally block can put them back, because later tests
        // share the store.
        Object version = app.get("version");
        Object minimum = app.get("minimumVersion");
        try {
            // This build is 1.0: 1.2 is offered, and its OK goes on with the start.
            app.put("version", "1.2");
            Phone phone = new Phone().launch();
            assertEquals(RenreTixActivity.class, phone.top().getClass());
            // The update dialog comes before the city choice, while the start activity is still on
            // top.
            assertEquals(phone.app().getString(R.string.new_version_title), ((TextView) phone.find("titleTextView")).getText().toString());
            phone.tap("btnOk");
            assertEquals(SelectCityActivity.class, phone.top().getClass());

            // A minimum of 2.0 leaves only the store listing.
            app.put("minimumVersion", "2.0");
            // A new launch runs the version check again with the raised minimum; the version is
            // still 1.2.
            phone.launch();
            assertEquals(phone.app().getString(R.string.force_update_message), ((TextView) phone.find("messageTextView")).getText().toString());
            // Events recorded so far are dropped, so the check below sees only what the OK button
            // sends.
            phone.events.clear();
            phone.tap("btnOk");
            assertTrue(phone.events.toString(), phone.events.toString().contains("market://details?id=com.renretix"));
            // A forced update doesn't go on to the city choice; the start activity stays on top.
            assertEquals(RenreTixActivity.class, phone.top().getClass());
        } finally {
            app.put("version", version);
            app.put("minimumVersion", minimum);
        }
    }

    @Test
    public void blockedAppShowsTheServiceMessageAndItsOkCloses() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, Object> app = (Map<String, Object>) StandIns.start().store().get("app");
        Object blocked = app.get("blockApplication");
        try {
            // Dialog 70: the alert title over the service's own message, not the update text of 72.
            app.put("blockApplication", true);
            Phone phone = new Phone().launch();
            assertEquals(RenreTixActivity.class, phone.top().getClass());
            assertEquals(phone.app().getString(R.string.alert_title), phone.text("titleTextView"));
            assertEquals("Hay una nueva versión disponible.", phone.text("messageTextView"));
            phone.tap("btnOk");
            // OK on the blocked dialog finishes the start and leaves no activity on top.
            assertNull(phone.top());
        } finally {
            app.put("blockApplication", blocked);
        }
    }
}
