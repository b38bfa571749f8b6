/*
 * Holds the settings returned at login: block flags, messages in two languages, an API token and
 * its type, version strings, country lists for SMS and exit polls, and analytics settings.
 * SystemLoginParser fills the package-private fields, and the class has no setters. The getters at
 * the end return the same fields under other names, so several getters can report one value.
 */
package com.renretix.model;

import java.io.Serializable;

public class SystemLogin implements Serializable {

    /**
     * Read by isBlockByVersion, isForceUpdate, isUpdateRequired and isSuggestUpdate alike.
     */
    boolean blockByVersion;
    /**
     * Read by isBlockApplication, isAppBlocked and isBlocked alike.
     */
    boolean blockApplication;
    String  portugueseMessage;
    String  spanishMessage;
    String  apiToken;
    String  apiTokenType;
    /**
     * Backs getVersion, getLastVersion and getSuggestedVersion.
     */
    String  version;
    String  minimumVersion;
    /**
     * One comma-separated string; getEnabledCountries splits it.
     */
    String  countryEnabledSms;
    String  countryEnableExitPoll;
    boolean lastOrderConfirmed;
    boolean amplitude;
    String  amplitudeKey;

    @Override
    public String toString() {
        // Leaves out apiTokenType, countryEnabledSms and lastOrderConfirmed.
        return "SystemLogin [blockByVersion=" + blockByVersion + ", blockApplication=" + blockApplication + ", protugueseMessage=" + portugueseMessage
                + ", spanishMessage=" + spanishMessage + ", APIToken=" + apiToken + ", version=" + version + ", minimumVersion=" + getMinimumVersion()
                + "] countryEnableExitPoll="
                + countryEnableExitPoll
                + ", amplitude="
                + isAmplitude() + ", amplitudeKey=" + getAmplitudeKey() + "]";
    }

    public boolean isBlockByVersion() {
        return blockByVersion;
    }

    public boolean isBlockApplication() {
        return blockApplication;
    }

    public String getPortugueseMessage() {
        return portugueseMessage;
    }

    public String getSpanishMessage() {
        return spanishMessage;
    }

    public String getVersion() {
        return version;
    }

    public String[] getEnabledCountries() {
        // Splits on each comma with no trimming: "A,B" gives ["A", "B"], "A, B" gives ["A", " B"],
        // and String.split drops trailing empty parts. The field must be non-null.
        return countryEnabledSms.split(",");
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getApiTokenType() {
        return apiTokenType;
    }

    public String getCountryEnableExitPoll() {
        return countryEnableExitPoll;
    }

    public boolean isLastOrderConfirmed() {
        return lastOrderConfirmed;
    }

    public boolean isAmplitude() {
        return amplitude;
    }

    public String getAmplitudeKey() {
        return amplitudeKey;
    }

    // The screens and AuthenticatedApiRequest read the same values under these names.
    public String getAccessToken() { return apiToken; }
    public String getTokenType() { return apiTokenType; }
    public boolean isAmplitudeEnabled() { return amplitude; }
    public String getLastVersion() { return version; }
    public String getSuggestedVersion() { return version; }
    public String getMinVersion() { return minimumVersion; }
    public boolean isAppBlocked() { return blockApplication; }
    public boolean isBlocked() { return blockApplication; }
    public boolean isForceUpdate() { return blockByVersion; }
    public boolean isUpdateRequired() { return blockByVersion; }
    public boolean isSuggestUpdate() { return blockByVersion; }
    /**
     * getMessage and getDefaultMessage both return the Spanish text.
     */
    public String getMessage() { return spanishMessage; }
    public String getDefaultMessage() { return spanishMessage; }
    public String getMessageEs() { return spanishMessage; }
    public String getMessagePortuguese() { return portugueseMessage; }
    public String getBrazilMessage() { return portugueseMessage; }
    public String getMessagePt() { return portugueseMessage; }
}
