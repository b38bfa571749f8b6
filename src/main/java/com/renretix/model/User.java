/*
 * Holds one user account as read from JSON by UserParser, which writes the package-private fields
 * directly, including an address list built with AddressParser. Code outside the package goes
 * through the accessors, several of which are read-only. toString prints the identity, contact and
 * notification fields together with the address list.
 */
package com.renretix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {

    /**
     * Boxed; stays null unless the JSON has an id, which UserParser reads with getLongValue.
     */
    Long        id;

    /**
     * Has no accessor here; only toString reads it.
     */
    Long        migrationId;

    String      hash;

    String      email;

    String      name;

    String      lastName;

    boolean     receivesSMS;

    /**
     * Read by isNew() and written only by UserParser; there is no setter.
     */
    boolean     isNew;

    String      mobile;

    String      identityCard;

    String      nickname;

    String      avatar;

    boolean     facebookAutoShare;

    boolean     receivesReviewReminder;

    boolean     receivesNewsletter;

    /**
     * Null when the JSON has no Addresses key or its value is not an array, and an empty list for
     * an empty array. No getter here exposes it; toString prints it.
     */
    ArrayList<Address> addresses;

    /**
     * Not sent by the service; held for the screens that copy or edit them.
     */
    City        city;
    /**
     * Like city, country and excludedCountries have getters but no setters here.
     */
    Country     country;
    String[]    excludedCountries;
    String      birthDate;
    String      gender;
    /**
     * externalId and externalAccount have setters but no getters here.
     */
    String      externalId;
    boolean     externalAccount;

    public User() {

    }

    @Override
    public String toString() {
        // Prints addresses through the list's toString, which calls Address.toString for each
        // entry; nickname, isNew, facebookAutoShare and the fields after addresses are left out.
        return "User [id=" + id + ", migration=" + migrationId + ", hash=" + hash + " , email=" + email + ", name=" + name + ", lastName="
                + lastName + ", addresses=" + addresses + ", userMobile=" + mobile + ", userReceiveSMS=" + receivesSMS + " userIdentityCard=" + identityCard
                + " userAvatar="
                + avatar
                + " userReceivesReviewReminder=" + receivesReviewReminder + " userReceivesNewsletter=" + receivesNewsletter + "]";
    }

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isReceivesSMS() {
        return receivesSMS;
    }

    public void setReceivesSMS(boolean receivesSMS) {
        this.receivesSMS = receivesSMS;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isReceivesReviewReminder() {
        return receivesReviewReminder;
    }

    public void setReceivesReviewReminder(boolean receivesReviewReminder) {
        this.receivesReviewReminder = receivesReviewReminder;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isFacebookAutoShare() {
        return facebookAutoShare;
    }

    public void setFacebookAutoShare(boolean facebookAutoShare) {
        this.facebookAutoShare = facebookAutoShare;
    }

    public String getHash() {
        return hash;
    }

    public boolean isReceivesNewsletter() {
        return receivesNewsletter;
    }

    public void setReceivesNewsletter(boolean receivesNewsletter) {
        this.receivesNewsletter = receivesNewsletter;
    }

    // Accessors for the fields the service does not send.
    public City getCity() { return city; }
    public Country getCountry() { return country; }
    public String[] getExcludedCountries() { return excludedCountries; }
    public String getBirthDate() { return birthDate; }
    /**
     * Birth date and gender are kept as given, with no format check.
     */
    public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public void setExternalId(String externalId) { this.externalId = externalId; }
    public void setExternalAccount(boolean externalAccount) { this.externalAccount = externalAccount; }
}
