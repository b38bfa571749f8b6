package com.renretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.renretix.services.tracking.TrackingResult;
import com.renretix.utils.AppPreferences;
import com.tracking.lifecycle.ActivityTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Push messages, the app-update mark and the analytics of a start, each driven as the phone delivers it:
 * a broadcast to the manifest's receivers, then the app's own start against the API stand-in.
 */
@RunWith(RenreTixTestRunner.class)
public class PushUpdateAnalyticsTest {

    /**
     * The manifest's receivers match these exact action strings; a broadcast with any other action
     * reaches none of them.
     */
    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    /**
     * These records are static and outlive a single test, so they are emptied first; otherwise
     * entries from an earlier test could satisfy a contains check.
     */
    @Before
    public void clearRecords() {
        com.b.a.d.REPORTS.clear();
        com.mobileapptracker.MobileAppTracker.EVENTS.clear();
        ActivityTracker.EVENTS.clear();
    }

    /**
     * Flat arguments are read as key, value pairs. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and no arguments give an empty list.
     */
    private static List<String[]> extras(String... keysAndValues) {
        List<String[]> extras = new ArrayList<String[]>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.add(new String[] {keysAndValues[i], keysAndValues[i + 1]});
        }
        return extras;
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into "null" instead of throwing, so the assertion
        // reports a mismatch.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void pushIsNotifiedAndItsTapOpensTheStart() throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        phone.pick(2, null);
        phone.tap("tutorialConfirmButton");
        phone.type("addressInput", "Avenida Brasil 2500");
        phone.tap("searchButton");
        assertTrue(phone.screen().startsWith("== HomeActivity"));

        phone.broadcast(GCM_RECEIVE, extras("message", "2x1 en pizzas"));
        List<Notification> shown = phone.notifications();
        assertEquals(1, shown.size());
        assertEquals("RenreTix", text(shown.get(0), Notification.EXTRA_TITLE));
        assertEquals("2x1 en pizzas", text(shown.get(0), Notification.EXTRA_TEXT));

        // Deleted-message notices and send errors show nothing; a new message replaces the last one.
        phone.broadcast(GCM_RECEIVE, extras("message_type", "deleted_messages", "message", "borrado"));
        phone.broadcast(GCM_RECEIVE, extras("message_type", "send_error", "message", "error"));
        assertEquals("2x1 en pizzas", text(phone.notifications().get(0), Notification.EXTRA_TEXT));
        phone.broadcast(GCM_RECEIVE, extras("message", "Envío gratis"));
        // The count stays at one because the new message replaces the shown notification instead
        // of stacking a second one.
        assertEquals(1, phone.notifications().size());
        assertEquals("Envío gratis", text(phone.notifications().get(0), Notification.EXTRA_TEXT));

        // The tap opens the start again (its search reset leaves no street mode behind for its event
        // log), which runs its init and leads on to the address search.
        com.b.a.d.REPORTS.clear();
        // The records were cleared just before this line, so the entry checked next can only come
        // from the start this tap opens.
        phone.notification(0);
        assertTrue(com.b.a.d.REPORTS.toString(), com.b.a.d.REPORTS.toString().contains("1 RenreTixActivity"));
        assertTrue(phone.screen().startsWith("== SearchByAddressActivityAux"));
    }

    @Test
    public void packageReplacedMarksTheUpdateThatTheNextStartReads() throws Exception {
        StandIns.start();
        Phone phone = new Phone().launch();
        phone.pick(4, null);
        phone.pick(1, null);
        // An address must be stored before the broadcast, so that the null afterwards shows the
        // update cleared it.
        assertNotNull(AppPreferences.getAddress(phone.app()));
        // The first start must not report existingUser yet, or the final check would prove nothing
        // about the update mark.
        assertFalse(com.mobileapptracker.MobileAppTracker.EVENTS.contains("existingUser true"));

        // The receiver's filter carries the action alone under Robolectric, so the broadcast has no data.
        phone.broadcast("android.intent.action.PACKAGE_REPLACED", extras());
        assertTrue(AppPreferences.getIsUpdate(phone.app()));
        assertNull(AppPreferences.getAddress(phone.app()));

        phone.launch();
        assertTrue(com.mobileapptracker.MobileAppTracker.EVENTS.toString(), com.mobileapptracker.MobileAppTracker.EVENTS.contains("existingUser true"));
    }

    @Test
    public void startSendsTheReferrerForTrackingAndRecordsItsScreens() throws Exception {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> tracking = (List<Map<String, Object>>) StandIns.start().store().get("tracking");
        Phone phone = new Phone();
        phone.broadcast(INSTALL_REFERRER, extras("referrer", "utm_source=newsletter&utm_campaign=verano&gclid=abc123"));
        assertEquals("utm_source=newsletter&utm_campaign=verano&gclid=abc123", AppPreferences.getReferrer(phone.app()));
        // The gclid is taken out of the referrer's query pieces when it is stored.
        assertEquals("abc123", AppPreferences.getGclid(phone.app()));
        // Counting after the broadcast but before the launch puts the launch's request at index
        // sent.
        int sent = tracking.size();

        phone.launch();
        assertEquals(sent + 1, tracking.size());
        Map<String, Object> request = tracking.get(sent);
        assertEquals("newsletter", request.get("utm_source"));
        assertEquals("abc123", request.get("gclid"));
        TrackingResult read = (TrackingResult) AppPreferences.getAmplitude(phone.app());
        assertEquals("verano", read.getCampaignName());
        assertEquals("newsletter", read.getCampaignSource());

        // Trackers: the analytics screen views with the referrer's campaign, the session tracker, the
        // crash reporter's event log and the app tracker's open.
        List<String> screens = new ArrayList<String>();
        for (Map<String, String> hit : GoogleAnalytics.getInstance(phone.app()).getHits()) {
            screens.add(hit.get("&cd"));
            // Every hit must carry the referrer's source, not just the first one.
            assertEquals("newsletter", hit.get("&cs"));
        }
        assertTrue(screens.toString(), screens.containsAll(Arrays.asList("Renre Tix", "Select City")));
        assertTrue(ActivityTracker.EVENTS.toString(), ActivityTracker.EVENTS.contains("resumed com.renretix.SelectCityActivity"));
        assertTrue(com.b.a.d.REPORTS.toString(), com.b.a.d.REPORTS.toString().contains("1 RenreTixActivity"));
        assertTrue(com.mobileapptracker.MobileAppTracker.EVENTS.toString(), com.mobileapptracker.MobileAppTracker.EVENTS.contains("referrer utm_source=newsletter&utm_campaign=verano&gclid=abc123"));

        // A referrer without a gclid stores "(not set)"; a piece lacking "=" is left out of the
        // tracking request, and the start goes on.
        phone.broadcast(INSTALL_REFERRER, extras("referrer", "sinigual"));
        assertEquals("(not set)", AppPreferences.getGclid(phone.app()));
        phone.launch();
        assertEquals(sent + 2, tracking.size());
        assertEquals("sinigual", AppPreferences.getReferrer(phone.app()));
        // "sinigual" has no "=", so no key is made from it.
        assertFalse(tracking.get(sent + 1).containsKey("sinigual"));
        assertEquals(SelectCityActivity.class, phone.top().getClass());
    }
}
