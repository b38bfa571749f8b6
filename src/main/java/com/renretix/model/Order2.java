/*
 * Holds the mutable state of one ordering session: the user's identity and contact data, the
 * chosen city, zones, streets and addresses, the cart, the payment choice and a set of status
 * flags. Most members are plain getters and setters over private fields. findAddress and
 * replaceAddress both match entries of the addresses list by id, while getCurrencySymbol and
 * isSmsEnabled both read the country of the city set through setCity.
 */
package com.renretix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Order2 implements Serializable {

    /**
     * Static, so one value is shared by every Order2 in the process, and it is not written when an
     * order is serialized.
     */
    public static double baseAmount = 0.0;

    private String                    userHash;

    private String                    mobile;

    private boolean                   mobileValidated;

    /**
     * Starts as an empty list; setCountries replaces it with the caller's list after sorting that
     * list in place.
     */
    private ArrayList<Country>        countries       = new ArrayList<Country>();

    /**
     * Null until setCity runs; getCurrencySymbol and isSmsEnabled both read its country.
     */
    private City                      city            = null;

    private ArrayList<Area>           zones           = new ArrayList<Area>();

    private Street                    deliveryStreet;

    private Address                   deliveryAddress;

    /**
     * Null from the declaration but set to an empty list by the constructor; findAddress and
     * replaceAddress loop over it, so it must not be set to null.
     */
    private ArrayList<Address>        addresses;

    /**
     * Each entry must be non-null, since isSmsEnabled calls equals on it.
     */
    private String[]                  smsCountries;

    private Cart                      cart;

    private ArrayList<Area>           coverageAreas;

    private String                    identityCard;

    /**
     * Kept as text and starts empty rather than null, as do notes and subtitle.
     */
    private String                    total           = "";

    private String                    notes           = "";

    private String                    avatar;

    private String                    firstName;

    private String                    lastName;

    private boolean                   cancelled;

    private boolean                   receivesOffers;

    private Address                   searchAddress;

    private PaymentMethod             paymentMethod;

    private String                    email;

    private String                    nickname;

    private String[]                  pollCountries;

    private boolean                   confirmed;

    private boolean                   registered;

    private boolean                   subscribed;

    private boolean                   firstOrderDiscountApplied;

    /**
     * Starts at 0, both by default and again in the constructor.
     */
    private int                       firstOrderDiscount;
    
    /**
     * Boxed and starts at 0 rather than null, though setOrderNumber may still store null.
     */
    private Long orderNumber = 0L;
    

    private String                    contactPhone;

    private Country                   userCountry;

    /**
     * verified, editable and expired start false explicitly; the other boolean fields get false by
     * default.
     */
    private boolean                   verified        = false;

    private String                    subtitle        = "";

    private boolean                   editable        = false;

    private boolean                   expired         = false;

    /**
     * Stored as a Long, but getUserId hands it out as text.
     */
    private Long                      userId;

    private String                    birthDate;

    private String                    gender;

    private String                    externalId;

    /**
     * Separate from city: setUserCity writes this field, while getCurrencySymbol and isSmsEnabled
     * read city.
     */
    private City                      userCity;

    /**
     * Coverage areas, addresses and the cart start non-null and the contact phone starts
     * empty, so callers can read them before any setter runs.
     */
    public Order2() {
        this.setCoverageAreas(new ArrayList<Area>());
        this.addresses = new ArrayList<Address>();
        // A Cart exists from construction and no setter replaces it, so getCart returns the same
        // object for the life of the order.
        this.cart = new Cart();
        this.firstOrderDiscount = 0;
        this.contactPhone = "";
    }

    public ArrayList<Country> getCountries() {
        return countries;
    }

    // returns the stored address with the same id whose street or door number differ
    public Address findAddress(Address address) {
        // If several entries share the id and differ, the loop runs on and the last one wins; null
        // when none qualifies. Example: a stored entry with id 7, street "Main", door "10" and an
        // argument with id 7, street "Main", door "12" differ in door number, so the stored entry
        // is returned; with door "10" on both the result would be null.
        Address result = null;
        for (int i = 0; i < addresses.size(); i++) {
            // The argument's id is dereferenced, so it must be non-null; stored entries with a
            // null id never match.
            if (address.getId().equals(addresses.get(i).getId())) {
                Address candidate = addresses.get(i);
                // The argument's street must also be non-null here; door numbers are never null
                // because getDoorNumber returns "" in place of null.
                if (!(address.getStreet().equals(candidate.getStreet()) && address.getDoorNumber().equals(candidate.getDoorNumber()))) {
                    result = candidate;
                }
            }
        }
        return result;
    }

    public void replaceAddress(Address address) {
        // Every entry with a matching id is overwritten with the same argument object; the list
        // never grows, and nothing changes when no id matches.
        for (int i = 0; i < addresses.size(); i++) {
            if (address.getId().equals(addresses.get(i).getId())) {
                addresses.set(i, address);
            }
        }
    }

    public void setCountries(ArrayList<Country> countries) {
        // Sorts the caller's list in place before keeping it, so the caller sees the new order
        // too; the list and every country name must be non-null.
        Collections.sort(countries, new Comparator() {

            public int compare(Object o1, Object o2) {

                return compareCountries((Country) o1, (Country) o2);
            }

            public int compareCountries(Country l1, Country l2) {
                // String.compareTo orders by character code, so capitalised names sort before
                // lowercase ones, for example "Zambia" before "angola".
                return l1.getName().compareTo(l2.getName());
            }
        });
        this.countries = countries;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getUserHash() {
        return userHash;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isMobileValidated() {
        return mobileValidated;
    }

    public void setMobileValidated(boolean mobileValidated) {
        this.mobileValidated = mobileValidated;
    }

    public ArrayList<Area> getZones() {
        return zones;
    }

    public void setZones(ArrayList<Area> zones) {
        this.zones = zones;
    }

    /**
     * Returns the city's country's currency symbol, or null when no city is set.
     */
    public String getCurrencySymbol() {
        return (city != null) ? city.getCountry().getCurrencySymbol() : null;
    }

    public Street getDeliveryStreet() {
        return deliveryStreet;
    }

    public void setDeliveryStreet(Street deliveryStreet) {
        this.deliveryStreet = deliveryStreet;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(Address deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setSmsCountries(String[] smsCountries) {
        this.smsCountries = smsCountries;
    }

    /**
     * False when no SMS countries are set or none equals the city country's short name.
     * Throws if a city is needed but none is set.
     */
    public boolean isSmsEnabled() {
        if (smsCountries != null) {
            for (int i = 0; i < smsCountries.length; i++) {
                // The first entry equal to the city country's short name ends the search with
                // true.
                if (smsCountries[i].equals(city.getCountry().getShortName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Cart getCart() {
        return cart;
    }

    public ArrayList<Area> getCoverageAreas() {
        return coverageAreas;
    }

    /**
     * Stores the list as given; the constructor passes a fresh empty list through here.
     */
    public void setCoverageAreas(ArrayList<Area> coverageAreas) {
        this.coverageAreas = coverageAreas;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Address getSearchAddress() {
        return searchAddress;
    }

    public void setSearchAddress(Address searchAddress) {
        this.searchAddress = searchAddress;
    }

    public boolean isReceivesOffers() {
        return receivesOffers;
    }

    public void setReceivesOffers(boolean receivesOffers) {
        this.receivesOffers = receivesOffers;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String[] getPollCountries() {
        return pollCountries;
    }

    public void setPollCountries(String[] pollCountries) {
        this.pollCountries = pollCountries;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isFirstOrderDiscountApplied() {
        return firstOrderDiscountApplied;
    }

    public void setFirstOrderDiscountApplied(boolean firstOrderDiscountApplied) {
        this.firstOrderDiscountApplied = firstOrderDiscountApplied;
    }

    public int getFirstOrderDiscount() {
        return firstOrderDiscount;
    }

    public void setFirstOrderDiscount(int firstOrderDiscount) {
        this.firstOrderDiscount = firstOrderDiscount;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public Country getUserCountry() {
        return userCountry;
    }

    public void setUserCountry(Country userCountry) {
        this.userCountry = userCountry;
    }

    public Long getOrderNumber() {
        return orderNumber;
    }
    
    public void setOrderNumber(Long orderNumber) {
        this.orderNumber = orderNumber;
    }

    // The logged-in user's data.
    public void setAnonymous(boolean anonymous) { this.registered = !anonymous; }
    /**
     * Writes userCity, not city, so getCurrencySymbol and isSmsEnabled are unaffected.
     */
    public void setUserCity(City city) { this.userCity = city; }
    /**
     * Converts on each call: null stays null, and an id of 42 becomes "42".
     */
    public String getUserId() { return (userId == null) ? null : userId.toString(); }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getBirthDate() { return birthDate; }
    /**
     * The setters for birth date and gender carry a User prefix that their getters, getBirthDate
     * and getGender, do not.
     */
    public void setUserBirthDate(String birthDate) { this.birthDate = birthDate; }
    public String getGender() { return gender; }
    public void setUserGender(String gender) { this.gender = gender; }
    public String getExternalId() { return externalId; }
    public void setExternalId(String externalId) { this.externalId = externalId; }

}
