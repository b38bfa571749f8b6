/*
 * Keeps the app's settings and session state as static accessors over the default
 * SharedPreferences of the given Context, with most setters writing one key through its own editor
 * and a synchronous commit(), and each preference getter returning a fixed default when its key is
 * absent. Larger values such as the city, country, address, favourites and currencies go instead
 * through ObjectStore under "renretix_" names, and the getters cast what comes back. Several key
 * groups are coupled: the search-mode flags are kept mutually exclusive by their setters and
 * mirrored in the in-memory searchMode field, and the per-country address keys are chosen from a
 * two-letter prefix. The flow-tracking keys are reset together by resetFlowState and
 * resetSearchSettings, and the stored gclid expires thirty days after a stored first-storage time.
 */
package com.renretix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.renretix.model.Area;
import com.renretix.model.City;
import com.renretix.model.Country;

import java.util.ArrayList;
import java.util.Locale;

/**
 * All members are static, so callers pass a Context on every call instead of holding an instance.
 * The lint suppression covers the toLowerCase() calls without a Locale argument, which lower-case
 * using the process default locale.
 */
@SuppressLint("DefaultLocale")
public class AppPreferences {
	
	// APP AND GLOBAL

	// Search modes
	public static String searchMode = "no_search_mode";

	/**
	 * commit() writes synchronously and returns only once the write is done, so a getApiToken call
	 * made right after this sees the new token.
	 */
	public static void setApiToken(Context context, String token) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_api_token", token).commit();
	}

	/**
	 * Returns null, not an empty string, when no token was ever stored, so the result must be
	 * null-checked before use.
	 */
	public static String getApiToken(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("pref_api_token", null);
	}

	public static void setTokenType(Context context, String tokenType) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_token_type", tokenType).commit();
	}

	public static void setUserHash(Context context, String userHash) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_user_hash", userHash).commit();
	}

	/**
	 * Like getApiToken, an unset hash reads as null rather than "".
	 */
	public static String getUserHash(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("pref_user_hash", null);
	}
	
	/**
	 * Stores the code exactly as given; setAppLocale lower-cases it before calling this, but
	 * direct callers do not get that step.
	 */
	public static void setLanguage(Context context, String language) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_language", language).commit();
	}

	public static String getLanguage(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("pref_language", null);
	}
	
	/**
	 * Kept under its own key, apart from pref_language, so setAppLocale, which writes only
	 * pref_language, never changes the user's own choice.
	 */
	public static void setUserSelectedLanguage(Context context, String language) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_user_selected_language", language).commit();
	}

	public static String getUserSelectedLanguage(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("pref_user_selected_language", null);
	}
	
	// Language to use on the app; falls back to Spanish on error
			@SuppressLint("DefaultLocale")
			public static void setAppLocale(Context context, Context systemContext, String lang) {

				// The lower-cased code is saved in the preferences of systemContext, while the
				// locale is applied to the resources of context, so the two arguments may be
				// different objects. For example "EN" is saved as "en" and becomes new
				// Locale("en").
				try {
					// The language is saved before the locale is applied, so if a later step
					// throws, the catch block overwrites the saved value with "es". A null lang
					// already throws here, at toLowerCase().
					setLanguage(systemContext, lang.toLowerCase());
					
			        Locale locale = new Locale(lang.toLowerCase()); 
			        // Locale.setDefault changes the default for the whole process, which also
			        // affects later formatting and argument-less toLowerCase() calls elsewhere,
			        // not just this context.
			        Locale.setDefault(locale);
			        // A fresh Configuration holding only the locale is passed to
			        // updateConfiguration of context's resources, together with the current
			        // display metrics, so later resource lookups through them use the new
			        // language.
			        Configuration config = new Configuration();
			        config.locale = locale;
			        context.getResources().updateConfiguration(config,
			        		context.getResources().getDisplayMetrics());   
			           
				} catch (Exception e) {
					// Any exception from the try block lands here. It is printed to standard
					// output and the same steps run again with the fixed code "es"; these steps
					// have no handler of their own, so an exception here reaches the caller.
					System.out.println(e);
					
					setLanguage(systemContext, "es");
					
					Locale locale = new Locale("es"); 
			        Locale.setDefault(locale);
			        Configuration config = new Configuration();
			        config.locale = locale;
			        context.getResources().updateConfiguration(config,
			        		context.getResources().getDisplayMetrics());
				}
			}
	
	public static void setCityCode(Context context, String cityCode) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_city_code", cityCode).commit();
	}

	/**
	 * An unset code reads as the string "No" rather than null, so a stored value of "No" cannot be
	 * told apart from no value at all.
	 */
	public static String getCityCode(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("pref_city_code", "No");
	}
	
	/**
	 * putLong takes a primitive long, so passing a null Long throws NullPointerException when it
	 * is unboxed.
	 */
	public static void setRepeatOrderId(Context context, Long repeatOrderId) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putLong("pref_repeat_order_id", repeatOrderId).commit();
	}

	/**
	 * getLong returns a primitive that is boxed into the Long result, so this never returns null;
	 * an unset id reads as 0.
	 */
	public static Long getRepeatOrderId(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getLong("pref_repeat_order_id", 0);
	}
	
	public static void setActionWhenNoCountryOrCity(Context context, String action) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_action_requested_when_no_country_or_city", action).commit();
	}

	public static String getActionWhenNoCountryOrCity(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// An unset action reads as the string "None".
		return prefs.getString("pref_action_requested_when_no_country_or_city", "None");
	}
	
	public static void setIsUpdate(Context context, boolean isUpdate) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_is_update", isUpdate).commit();
	}

	public static Boolean getIsUpdate(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The primitive result is boxed, so the Boolean is never null; an unset key reads as
		// false.
		return prefs.getBoolean("pref_is_update", false);
	}
	
	public static void setSelectedRestoFromFavorites(Context context, boolean selectedRestoFromFavorites) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_selected_resto_from_favorites", selectedRestoFromFavorites).commit();
	}

	public static Boolean getSelectedRestoFromFavorites(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_selected_resto_from_favorites", false);
	}
	
	public static void setUserIsNew(Context context, boolean userIsNew) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_user_isnew", userIsNew).commit();
	}

	public static Boolean getUserIsNew(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset key reads as false, so a fresh install counts as not new until
		// setUserIsNew(true) is called.
		return prefs.getBoolean("pref_user_isnew", false);
	}
	
		public static boolean getDontShowAgain(Context context) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// This key and "launch_count" lack the "pref_" prefix used by most keys here; renaming
			// them would leave values already stored under the old names unread.
			return prefs.getBoolean("dont_show_again", false);
		}
		
		public static void setDontShowAgain(Context context, boolean dontShowAgain) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putBoolean("dont_show_again", dontShowAgain).commit();
		}
		
		public static long getLaunchCount(Context context){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The count is stored as a long and this class has no increment method, so counting up
			// means reading it here and writing the new value back through setLaunchCount.
			return prefs.getLong("launch_count", 0);
		}
		
		public static void setLaunchCount(Context context, long launchCount){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putLong("launch_count", launchCount).commit();
		}
		
	// APP AND GLOBAL END


	// SEARCH RESTOS
	public static Pair<String, String> getCoordinates(Context context){
		// Coordinates are stored as one string, "latitude#longitude". An absent key reads as "",
		// and the equals check then returns null before values is indexed. For example
		// "-34.90#-56.16" yields values[0] "-34.90" and values[1] "-56.16".
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String stringPair = prefs.getString("pref_coordinates", "");
		String[] values = stringPair.split("#");
		
		return stringPair.equals("") ? null : new Pair<String, String>(values[0], values[1]);
	}

	public static void setCoordinates(Context context, String latitude, String longitude){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The two strings are joined as given, with no parsing or rounding: "-34.9" and "-56.1"
		// become "-34.9#-56.1".
		String newCoordinates = latitude + "#" + longitude;
		prefs.edit().putString("pref_coordinates", newCoordinates).commit();
		
		// pref_coordinates_aux guarda las últimas coordenadas cuya latitud no es 0
		if (!latitude.equals("0")) {
			// The test compares the latitude text with exactly "0", so "0.0" still replaces the
			// aux copy. A null latitude is written as the text "null" into pref_coordinates, then
			// throws at equals after that commit has already happened.
			prefs.edit().putString("pref_coordinates_aux", newCoordinates).commit();
		}
	}
	
	public static Pair<String, String> getCoordinatesAux(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the same format and null rule as getCoordinates, but reads the copy that
		// setCoordinates skips updating when the latitude is "0", so it can hold an older position
		// than pref_coordinates.
		String stringPair = prefs.getString("pref_coordinates_aux", "");
		String[] values = stringPair.split("#");
		
		return stringPair.equals("") ? null : new Pair<String, String>(values[0], values[1]);
	}

	public static long getArea(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// -1 is both the value for an absent key and the value resetSearchSettings writes, so
		// "never set" and "reset" read the same.
		return prefs.getLong("pref_area", -1);
	}
	
	public static void setArea(Context context, long value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putLong("pref_area", value).commit();
	}
	
	public static void setLastOrderConfirmed(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_last_order_confirmed", value).commit();
	}
	
	// Returns the stored address for the country, or the given prefix itself if it is not a known country
	public static String getEnteredAddress(Context context, String countryPrefix) {
		// A known prefix with nothing stored, or with a cleared entry, returns "". A null prefix
		// throws at the first equals call; the catch block prints it and ret, still null, is
		// returned.
		String ret = countryPrefix;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Key names do not follow the prefix consistently: "uy" uses pref_uru_, "br" pref_bra_,
		// "cl" pref_chile_, "pe" pref_peru_ and "co" pref_col_, while the others reuse the prefix.
		// Any new country needs the same key here, in setEnteredAddress and in
		// clearEnteredAddresses.
		try {
			if (countryPrefix.equals("uy")) {
				ret = prefs.getString("pref_uru_entered_address", "");
			} else if (countryPrefix.equals("ar")) {
				ret = prefs.getString("pref_ar_entered_address", "");
			} else if (countryPrefix.equals("br")) {
				ret = prefs.getString("pref_bra_entered_address", "");
			} else if (countryPrefix.equals("cl")) {
				ret = prefs.getString("pref_chile_entered_address", "");
			} else if (countryPrefix.equals("pe")) {
				ret = prefs.getString("pref_peru_entered_address", "");
			} else if (countryPrefix.equals("co")) {
				ret = prefs.getString("pref_col_entered_address", "");
			} else if (countryPrefix.equals("ve")) {
				ret = prefs.getString("pref_ve_entered_address", "");
			} else if (countryPrefix.equals("pr")) {
				ret = prefs.getString("pref_pr_entered_address", "");
			} else if (countryPrefix.equals("py")) {
				ret = prefs.getString("pref_py_entered_address", "");
			}
		} catch (Exception e) {
			// Reached in practice by a null prefix, whose equals call throws; nothing is rethrown.
			System.out.println(e);
		}

		return ret;
	}

	public static void setEnteredAddress(Context context, String enteredAddress, String countryPrefix) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The prefix-to-key mapping must match getEnteredAddress exactly, or stored addresses are
		// not read back. An unknown prefix matches no branch and stores nothing, and a null prefix
		// throws at equals and is only printed.
		try {
			if (countryPrefix.equals("uy")) {
				prefs.edit().putString("pref_uru_entered_address", enteredAddress).commit();
			} else if (countryPrefix.equals("ar")) {
				prefs.edit().putString("pref_ar_entered_address", enteredAddress).commit();
			} else if (countryPrefix.equals("br")) {
				prefs.edit().putString("pref_bra_entered_address", enteredAddress).commit();
			} else if (countryPrefix.equals("cl")) {
				prefs.edit().putString("pref_chile_entered_address", enteredAddress).commit();
			} else if (countryPrefix.equals("pe")) {
				prefs.edit().putString("pref_peru_entered_address", enteredAddress).commit();
			} else if (countryPrefix.equals("co")) {
				prefs.edit().putString("pref_col_entered_address", enteredAddress).commit();
			} else if (countryPrefix.equals("ve")) {
				prefs.edit().putString("pref_ve_entered_address", enteredAddress).commit();
			} else if (countryPrefix.equals("pr")) {
				prefs.edit().putString("pref_pr_entered_address", enteredAddress).commit();
			} else if (countryPrefix.equals("py")) {
				prefs.edit().putString("pref_py_entered_address", enteredAddress).commit();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public static void clearEnteredAddresses(Context context) {
		// The nine keys are blanked by writing "" rather than removed. For a known prefix
		// getEnteredAddress reads "" either way, so a cleared entry looks the same as one never
		// set. Each key gets its own commit, in this fixed order.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_uru_entered_address", "").commit();
		prefs.edit().putString("pref_ar_entered_address", "").commit();
		prefs.edit().putString("pref_bra_entered_address", "").commit();
		prefs.edit().putString("pref_chile_entered_address", "").commit();
		prefs.edit().putString("pref_peru_entered_address", "").commit();
		prefs.edit().putString("pref_col_entered_address", "").commit();
		prefs.edit().putString("pref_ve_entered_address", "").commit();
		prefs.edit().putString("pref_pr_entered_address", "").commit();
		prefs.edit().putString("pref_py_entered_address", "").commit();
	}
	
	public static City getCity(Context context) {
		// The value comes through ObjectStore under "renretix_city", not from SharedPreferences.
		// The cast throws ClassCastException if something other than a City was stored under that
		// name.
		City retCity = (City) ObjectStore.readObject(context, "renretix_city");
		return retCity == null ? null : retCity;
	}
	
	public static void setCity(Context context, City city) {
		// Must use the same name that getCity reads, "renretix_city"; renaming one without the
		// other breaks the pair.
		ObjectStore.writeObject(context, city, "renretix_city");
	}
	
	public static boolean getHomeTutorialSeen(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// All three tutorial flags read false when absent, as on a fresh install.
		return prefs.getBoolean("pref_home_tutorial_seen", false);
	}

	public static void setHomeTutorialSeen(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_home_tutorial_seen", value).commit();
	}
	
	public static boolean getSearchByAddressTutorialSeen(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_search_by_address_tutorial_seen", false);
	}

	public static void setSearchByAddressTutorialSeen(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_search_by_address_tutorial_seen", value).commit();
	}
	
	public static boolean getMenuTutorialSeen(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_menu_tutorial_seen", false);
	}

	public static void setMenuTutorialSeen(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_menu_tutorial_seen", value).commit();
	}
	
	public static void resetTutorials(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Sets all three tutorial flags back to false, one commit each, so each ...TutorialSeen
		// getter reads as it did on a fresh install.
		prefs.edit().putBoolean("pref_home_tutorial_seen", false).commit();
		prefs.edit().putBoolean("pref_search_by_address_tutorial_seen", false).commit();
		prefs.edit().putBoolean("pref_menu_tutorial_seen", false).commit();
	}
	
	// DEBUG

	public static boolean isDebug(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Reads false when the key was never written; this class never writes a value to it, and
		// the same holds for pref_show_requests and pref_test.
		return prefs.getBoolean("pref_debug", false);
	}
	
	public static boolean isShowRequests(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_show_requests", false);
	}

	public static boolean isTest(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_test", false);
	}

	// DEBUG END
	
	// RESTAURANT CART
	public static void setRefreshedShippingAndWentBack(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_refreshedShippingAndWentBack", value).commit();
	}

	public static boolean getRefreshedShippingAndWentBack(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Absent reads as false.
		return prefs.getBoolean("pref_refreshedShippingAndWentBack", false);
	}
	public static void setOutsideDeliveryArea(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_outside_delivery_area", value).commit();
	}

	public static void setFavoritesChanged(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_favorites_changed", value).commit();
	}
	// RESTAURANT CART END
	
	// PROFILE
	public static void setFavorite(Context context, boolean isFavorite) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A single flag under "pref_favorite", separate from the list kept by setFavorites under
		// "renretix_favorites".
		prefs.edit().putBoolean("pref_favorite", isFavorite).commit();
	}

	public static boolean isFavorite(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_favorite", false);
	}

	public static void setFavorites(Context context, ArrayList<Pair<Long, Boolean>> favorites) {
		// The list is handed to ObjectStore under "renretix_favorites", the same name getFavorites
		// reads.
		ObjectStore.writeObject(context, favorites, "renretix_favorites");
	}

	public static ArrayList<Pair<Long, Boolean>> getFavorites(Context context) {
		// The cast is unchecked: because of generic type erasure only the ArrayList type is
		// checked here, and a wrong element type shows up only when an element is used as a Pair
		// of Long and Boolean.
		return (ArrayList<Pair<Long, Boolean>>) ObjectStore.readObject(context, "renretix_favorites");
	}
	
	public static void setCurrencies(Context context, ArrayList<Pair<String, String>> currencies) {
		ObjectStore.writeObject(context, currencies, "renretix_currencies");
	}
	
	public static ArrayList<Pair<String, String>> getCurrencies(Context context) {
		// As with getFavorites, only the ArrayList type is checked by this cast, not the Pair
		// element types.
		return (ArrayList<Pair<String, String>>) ObjectStore.readObject(context, "renretix_currencies");
	}
	
	// PROFILE END
	
	// TWITTER
	public static boolean isTwitterLoggedIn(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Absent reads as false.
		return prefs.getBoolean("pref_twitter_logged_in", false);
	}
	
	public static void setTwitterLoggedIn(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_twitter_logged_in", value).commit();
	}

	public static String getTwitterOauthToken(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Token and secret read as "" when absent, unlike getApiToken, which returns null.
		return prefs.getString("pref_twitter_oauth_token", "");
	}
	
	public static void setTwitterOauthToken(Context context, String token) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_twitter_oauth_token", token).commit();
	}
	
	public static String getTwitterOauthTokenSecret(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("pref_twitter_oauth_token_secret", "");
	}
	
	public static void setTwitterOauthTokenSecret(Context context, String secret) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_twitter_oauth_token_secret", secret).commit();
	}
	
	// Search By Current Location
	public static void setSearchRestosForCurrentLocation(Context context, boolean value) {
		// Writing true sets searchMode and clears the other four mode flags, one commit at a time.
		// Writing false clears only this flag and leaves searchMode and the other flags as they
		// were, so searchMode can still say "Current Location" after this mode is switched off.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_search_restos_for_current_location", value).commit();
		
		// Si se activa se desactivan los otros
		if (value) {
			// searchMode lives only in memory. After the process restarts it is back to
			// "no_search_mode" even though the flags persist, so the flags are the lasting record.
			searchMode = "Current Location";
			prefs.edit().putBoolean("pref_search_restos_for_my_addresses", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_street", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_area", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_favorites", false).commit();
		}
	}

	public static boolean isSearchRestosForCurrentLocation(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_search_restos_for_current_location", false);
	}
	// Search By Current Location End
	
//  Search By My Addresses
	public static void setSearchRestosForMyAddresses(Context context, boolean value) {
		// Same pattern as the current-location setter: true makes this the only active mode, while
		// false clears only this flag.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_search_restos_for_my_addresses", value).commit();
		
		// Si se activa se desactivan los otros
		if (value) {
			// This mode's label is "Search By Address", while the street mode uses "Search By
			// Street"; any code comparing searchMode must use these exact strings.
			searchMode = "Search By Address";
			prefs.edit().putBoolean("pref_search_restos_for_current_location", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_street", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_area", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_favorites", false).commit();
		}
	}

	public static boolean isSearchRestosForMyAddresses(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_search_restos_for_my_addresses", false);
	}
//	Search By My Addresses End
	
	// Search By Street
	public static void setSearchRestosForStreet(Context context, boolean value) {
		// True makes street search the only active mode of the five; false clears only this flag.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_search_restos_for_street", value).commit();

		// Si se activa se desactivan los otros
		if (value) {
			searchMode = "Search By Street";
			prefs.edit().putBoolean("pref_search_restos_for_current_location", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_my_addresses", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_area", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_favorites", false).commit();
		}
	}
	
	public static boolean isSearchRestosForStreet(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_search_restos_for_street", false);
	}
	// Search By Street End
	
	// Search By Area
	public static void setSearchRestosForArea(Context context, boolean value) {
		// True makes area search the only active mode; the area value itself stays in pref_area
		// and is not touched here.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_search_restos_for_area", value).commit();
		
		// Si se activa se desactivan los otros
		if (value) {
			searchMode = "Search By Area";
			prefs.edit().putBoolean("pref_search_restos_for_current_location", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_my_addresses", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_street", false).commit();
			prefs.edit().putBoolean("pref_search_restos_for_favorites", false).commit();
		} 
	}

	public static boolean isSearchRestosForArea(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_search_restos_for_area", false);
	}
	// Search By Area End
	
	// Search By Favorites
	public static boolean isSearchRestosForFavorites(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// This class never writes true to this key: the other mode setters and resetSearchSettings
		// only ever write false to it.
		return prefs.getBoolean("pref_search_restos_for_favorites", false);
	}
	// Search By Favorites End
	
	// Search Settings Reset
	public static void resetSearchSettings(Context context) {
		// Clears the five mode flags, resets pref_area and searchMode, then makes the same
		// flow-key writes as resetFlowState. Those writes are repeated line for line, so a key
		// added to one method must also be added to the other.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_search_restos_for_street", false).commit();
		prefs.edit().putBoolean("pref_search_restos_for_current_location", false).commit();
		prefs.edit().putBoolean("pref_search_restos_for_my_addresses", false).commit();
		prefs.edit().putBoolean("pref_search_restos_for_area", false).commit();
		// -1 matches getArea's default, so after a reset getArea reads as if no area was ever
		// chosen.
		prefs.edit().putLong("pref_area", -1).commit();
		prefs.edit().putBoolean("pref_search_restos_for_favorites", false).commit();
		// Resetting searchMode together with the flags keeps the in-memory mode in step with the
		// stored ones.
		searchMode = "no_search_mode";
		
		// "Direct" matches the defaults of getSearchFlow and getArrival, and the zero counters and
		// timestamps match their getters' defaults, so every flow getter then reads as on a fresh
		// install.
		prefs.edit().putString("pref_search_flow", "Direct").commit();
		prefs.edit().putBoolean("pref_filtered_food", false).commit();
		prefs.edit().putBoolean("pref_map_viewed", false).commit();
		prefs.edit().putBoolean("pref_search_bar", false).commit();
		prefs.edit().putInt("pref_profiles_viewed", 0).commit();
		prefs.edit().putInt("pref_products_viewed", 0).commit();
		prefs.edit().putBoolean("pref_info_viewed", false).commit();
		prefs.edit().putBoolean("pref_reviews_viewed", false).commit();
		prefs.edit().putLong("pref_miliseconds_cart_started", 0).commit();
		prefs.edit().putLong("pref_miliseconds_checkout_started", 0).commit();
		prefs.edit().putString("pref_arrival", "Direct").commit();
	}
	// Search Settings Reset End
	
	public static void resetFlowState(Context context) {
		// Resets only the flow-tracking keys, leaving the search-mode flags, pref_area and
		// searchMode unchanged, unlike resetSearchSettings.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		prefs.edit().putString("pref_search_flow", "Direct").commit();
		prefs.edit().putBoolean("pref_filtered_food", false).commit();
		prefs.edit().putBoolean("pref_map_viewed", false).commit();
		prefs.edit().putBoolean("pref_search_bar", false).commit();
		prefs.edit().putInt("pref_profiles_viewed", 0).commit();
		prefs.edit().putInt("pref_products_viewed", 0).commit();
		prefs.edit().putBoolean("pref_info_viewed", false).commit();
		prefs.edit().putBoolean("pref_reviews_viewed", false).commit();
		prefs.edit().putLong("pref_miliseconds_cart_started", 0).commit();
		prefs.edit().putLong("pref_miliseconds_checkout_started", 0).commit();
		prefs.edit().putString("pref_arrival", "Direct").commit();
	}
	
	// SEARCH RESTOS END
	
	// ADDRESS
	public static void setAddress(Context context, Object address) {
		// Stored as a plain Object under "renretix_address"; nothing checks its type here, so
		// whoever reads it back through getAddress must cast it.
		ObjectStore.writeObject(context, address, "renretix_address");
	}

	public static Object getAddress(Context context) {
		Object retAddress = ObjectStore.readObject(context, "renretix_address");
		return retAddress == null ? null : retAddress;
	}	
	
	public static void setVenezuelaArea(Context context, Area area) {
		ObjectStore.writeObject(context, area, "renretix_venezuela_area");
	}

	public static Area getVenezuelaArea(Context context) {
		// The cast throws ClassCastException if the stored object is not an Area.
		Area retArea = (Area) ObjectStore.readObject(context, "renretix_venezuela_area");
		return retArea == null ? null : retArea;
	}
	// ADDRESS END
	
	// USER / PROFILE
	public static String getUserPhoto(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Absent reads as "", as do pref_url, pref_request and pref_response below.
		return prefs.getString("pref_user_photo", "");
	}

	public static void setUserPhoto(Context context, String userPhoto) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_user_photo", userPhoto).commit();
	}	
	// USER / PROFILE END
	
	// ACTIVITIES
	public static String getUrl(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("pref_url", "");
	}
	
	public static void setUrl(Context context, String url) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_url", url).commit();
	}	
	
	public static String getRequest(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("pref_request", "");
	}
	
	public static void setRequest(Context context, String request) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_request", request).commit();
	}	
	
	public static String getResponse(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString("pref_response", "");
	}
	
	public static void setResponse(Context context, String response) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_response", response).commit();
	}	
    public static Country getCountry(Context context) {
		// The cast throws ClassCastException if the stored object is not a Country.
		Country retCountry = (Country) ObjectStore.readObject(context, "renretix_country");
		return retCountry == null ? null : retCountry;
	}
	
	public static void setCountry(Context context, Country country) {
		ObjectStore.writeObject(context, country, "renretix_country");
	}
	
	public static boolean isWaitingNewIntent(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// These activity-state flags all read false when absent.
		return prefs.getBoolean("pref_waiting_new_intent", false);
	}

	public static void setWaitingNewIntent(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_waiting_new_intent", value).commit();
	}
	
	public static boolean isOnActivityCreatedHome(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_on_activity_created_home", false);
	}

	public static void setOnActivityCreatedHome(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_on_activity_created_home", value).commit();
	}
	
	public static boolean isGpsErrorSelectCity(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_gps_error_select_city", false);
	}

	public static void setGpsErrorSelectCity(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_gps_error_select_city", value).commit();
	}
	
	public static boolean isCameFromSearchAux(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_came_from_search_aux", false);
	}

	public static void setCameFromSearchAux(Context context, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_came_from_search_aux", value).commit();
	}
	// ACTIVITIES END
	
	public static void setAmplitude(Context context, Object amplitude) {
		// Stored as a plain Object; getAmplitude hands it back without a cast.
		ObjectStore.writeObject(context, amplitude, "renretix_amplitude");
	}

	public static Object getAmplitude(Context context) {
		Object retAmplitude = ObjectStore.readObject(context, "renretix_amplitude");
		return retAmplitude == null ? null : retAmplitude;
	}	
	
	public static void setSearchFlow(Context context, String searchFlow) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_search_flow", searchFlow).commit();
	}

	public static String getSearchFlow(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// "Direct" is also the value both reset methods write, so "unset" and "reset" read the
		// same.
		return prefs.getString("pref_search_flow", "Direct");
	} 
	
	public static boolean isFilteredFood(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_filtered_food", false);
	}
	
	public static void setFilteredFood(Context context, boolean filteredFood) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_filtered_food", filteredFood).commit();
	}
	
	public static boolean isSearchBar(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_search_bar", false);
	}
	
	public static void setSearchBar(Context context, boolean searchedBar) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_search_bar", searchedBar).commit();
	}
	
	public static boolean isMapViewed(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_map_viewed", false);
	}
	
	public static void setMapViewed(Context context, boolean mapViewed) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_map_viewed", mapViewed).commit();
	}
	
	public static int getProfilesViewed(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("pref_profiles_viewed", 0);
	}
	
	public static void incrementProfilesViewed(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The count is read through getProfilesViewed, which reads 0 when unset, then one is added
		// and written back. The first call therefore stores 1, and a stored 3 becomes 4.
		int newProfilesViewed = getProfilesViewed(context) + 1;		
		prefs.edit().putInt("pref_profiles_viewed", newProfilesViewed).commit();
	}
	
	public static void setMilisecondsInitApp(Context context, long milisecondsInitApp) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The caller supplies the millisecond value; this class reads no clock for these
		// timestamps, and 0 is what the getters return when nothing was stored.
		prefs.edit().putLong("pref_miliseconds_init_app", milisecondsInitApp).commit();
	}
	
	public static long getMilisecondsInitApp(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong("pref_miliseconds_init_app", 0);
	}
	
	public static void setMilisecondsCartStarted(Context context, long milisecondsCartStarted) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both reset methods write 0 here, the same as this key's default.
		prefs.edit().putLong("pref_miliseconds_cart_started", milisecondsCartStarted).commit();
	}
	
	public static long getMilisecondsCartStarted(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong("pref_miliseconds_cart_started", 0);
	}
	
	public static void setMilisecondsCheckoutStarted(Context context, long milisecondsCheckoutStarted) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putLong("pref_miliseconds_checkout_started", milisecondsCheckoutStarted).commit();
	}
	
	public static long getMilisecondsCheckoutStarted(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong("pref_miliseconds_checkout_started", 0);
	}
	
	public static boolean isInfoViewed(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_info_viewed", false);
	}
	
	public static void setInfoViewed(Context context, boolean infoViewed) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_info_viewed", infoViewed).commit();
	}
	
	public static boolean isReviewsViewed(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("pref_reviews_viewed", false);
	}
	
	public static void setReviewsViewed(Context context, boolean reviewsViewed) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_reviews_viewed", reviewsViewed).commit();
	}
	
	public static int getProductsViewed(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("pref_products_viewed", 0);
	}
	
	public static void incrementProductsViewed(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Works the same way as incrementProfilesViewed: a stored 0, or no value at all, becomes
		// 1.
		int newProductsViewed = getProductsViewed(context) + 1;		
		prefs.edit().putInt("pref_products_viewed", newProductsViewed).commit();
	}
	
	public static void setArrival(Context context, String arrival) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_arrival", arrival).commit();
	}

	public static String getArrival(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// "Direct" is both the default and the value the reset methods write.
		return prefs.getString("pref_arrival", "Direct");
	} 
	
	public static void setAddressStep(Context context, String addressStep) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_address_step", addressStep).commit();
	}

	public static String getAddressStep(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset step reads as "Selected".
		return prefs.getString("pref_address_step", "Selected");
	} 
	
	public static String getReferrer(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("pref_referrer", "");
	}

	public static void setReferrer(Context context, String referrer) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_referrer", referrer).commit();
	}
	
	public static boolean isAmplitudeEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike the other flags here, an absent key reads as true, so the feature counts as
		// enabled until setAmplitudeEnabled(false) is stored.
		return prefs.getBoolean("pref_amplitude_enabled", true);
	}

	public static void setAmplitudeEnabled(Context context, boolean amplitudeEnabled) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("pref_amplitude_enabled", amplitudeEnabled).commit();
	}
	
	public static void setAmplitudeKey(Context context, String amplitudeKey) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_amplitude_key", amplitudeKey).commit();
	}

	public static String getAmplitudeKey(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default is a fixed non-empty string, so an unset key cannot be detected by checking
		// for an empty result.
		return prefs.getString("pref_amplitude_key", "YOUR_AMPLITUDE_API_KEY");
	}
	
	public static void setOrderUuid(Context context, String orderUuid) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_order_uuid", orderUuid).commit();
	}

	public static String getOrderUuid(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset order id reads as null.
		return prefs.getString("pref_order_uuid", null);
	}
	
// GCLID
	
	public static void setGclid(Context context, String gclid) {
		// An absent gclid reads as "". The first-storage time is re-stamped only when the new
		// value differs from the stored one, so setting the same gclid again keeps its original
		// window: with "abc" stored, setting "abc" stamps nothing, while setting "xyz" stamps the
		// current time.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!prefs.getString("pref_gclid", "").equals(gclid)) {
			prefs.edit().putLong("pref_gclid_first_storage", System.currentTimeMillis()).commit();
		}
		// The value is written after the timestamp, so the window is already stamped by the time
		// the new gclid can be read.
		prefs.edit().putString("pref_gclid", gclid).commit();
	}

	public static String getGclid(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// getGclidFirstStorage returns a primitive that is boxed into this Long; the comparison
		// with 0 unboxes it again.
		Long firstStorage = getGclidFirstStorage(context);
		if (firstStorage == 0) {
			firstStorage = System.currentTimeMillis();
			setGclidFirstStorage(context, firstStorage);
		}
		// The stored first-storage time, not the time the gclid was set, starts the 30-day window:
		// 30 × 24 × 3600 × 1000 = 2592000000 ms. A first-storage value of 0 is read as unset, so
		// the first call stamps the current time and the window begins then, not when setGclid
		// ran. Setting a different gclid stamps the current time, so its window starts when it is set.
		Long gclidExpirationTime = firstStorage + 2592000000L; // 30 days adding to millis
		
		// An empty gclid never expires. Once the current time reaches the expiry time,
		// setGclid(context, "") blanks the value, and because "" differs from the old value this
		// also stamps the current time as the new first storage. For example, a first storage of
		// 1000000000000 gives an expiry of 1002592000000, and a call at that instant or later
		// blanks the value.
		if (!prefs.getString("pref_gclid", "").equals("") && System.currentTimeMillis() >= gclidExpirationTime) {
			setGclid(context, "");
		} else {
			// Printed on every call that does not expire the value, including when no gclid is
			// stored.
			System.out.println("GCLID DATE VALID");
		}
		
		// The value is read again after a possible expiry, so the call that expires it already
		// returns "".
		return prefs.getString("pref_gclid", "");
	}
	
	public static long getGclidFirstStorage(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// 0 means unset here, and getGclid replaces it with the current time on its next call.
		return prefs.getLong("pref_gclid_first_storage", 0);
	}
	
	public static void setGclidFirstStorage(Context context, long firstStorage) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putLong("pref_gclid_first_storage", firstStorage).commit();
	}
	
// GCLID END
	  
	/**
	 * Stores the app versionCode in the application's
	 * {@code SharedPreferences}.
	 */
	public static void setAppVersion(Context context, int appVersion) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("pref_app_version", appVersion).commit();
	}
	
	/**
	 * Gets the stored app version.
	 *
	 * @param context Application's context.
	 * @return The stored app version, or 0 if there is none.
	 */
	public static int getAppVersion(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // A stored version of 0 reads the same as no version at all.
	    return prefs.getInt("pref_app_version", 0);
	}
	
	/**
	 * Stores the registration ID in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context Application's context.
	 * @param gcmRegId The registration ID
	 */
	public static void setGcmRegId(Context context, String gcmRegId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("pref_gcm_reg_id", gcmRegId).commit();
	}

	/**
	 * Gets the current GCM registration ID.
	 *
	 * @param context Application's context.
	 * @return The registration ID, or an empty string if there is no existing
	 *         registration ID.
	 */
	public static String getGcmRegId(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // A stored empty ID reads the same as no ID at all.
	    return prefs.getString("pref_gcm_reg_id", "");
	}
}
