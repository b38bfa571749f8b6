/*
 * Holds one delivery address as a serializable value object whose package-private fields
 * AddressParser writes straight from JSON, while code outside the package goes through the
 * accessors. Equality and hashing both key on the same four values: id, street, door number and
 * area. Two getters change what they return: getDoorNumber never returns null, and the coordinate
 * getters turn an empty string into null, so callers see one form of an absent value.
 */
package com.renretix.model;

import java.io.Serializable;

public class Address implements Serializable {

    // The value the class had before hashCode was added, so stored addresses still read.
    private static final long serialVersionUID = -1828453986296980399L;

    /**
     * Boxed, so it may be null; equals then matches it only with another null id, and hashCode
     * counts it as 0.
     */
    Long     id;

    String   corner;

    String   complement;

    String   street;

    /**
     * The raw field can hold null; only getDoorNumber substitutes "", so toString still prints
     * null for it.
     */
    String   doorNumber;

    String   notes;

    String   zipCode;

    /**
     * Stored as text; an empty string is kept here but reported as null by getLatitude, and
     * longitude below works the same way.
     */
    String   latitude;

    String   longitude;

    String   phone;

    Area     area;

    String   alias;

    /**
     * Has accessors but is left out of toString and of equality.
     */
    String   cityName;

    public Address() {

    }

    /**
     * Compares id, street, door number and area, in that order. Returns false if obj is not an
     * Address; a null id, street or area equals only a null one. A null door number
     * counts as "" through getDoorNumber. hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before any cast.
        if (!(obj instanceof Address))
            return false;
        else {
            if (!same(getId(), ((Address) obj).getId())) {
                return false;
            } else {
                if (!same(getStreet(), ((Address) obj).getStreet()))
                    return false;
                else {
                    // Example: an address with door number null and one with "" pass this step,
                    // since both read as "" here.
                    if (!getDoorNumber().equals(((Address) obj).getDoorNumber()))
                        return false;
                    else if (!same(getArea(), ((Address) obj).getArea()))
                        return false;

                }
            }

        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each null id, street or area adds 0 before the next multiply by 31; the door number is
        // read through getDoorNumber, as in equals.
        int result = id == null ? 0 : id.hashCode();
        result = 31 * result + (street == null ? 0 : street.hashCode());
        result = 31 * result + getDoorNumber().hashCode();
        result = 31 * result + (area == null ? 0 : area.hashCode());
        return result;
    }

    private static boolean same(Object a, Object b) {
        // Null-aware comparison: two nulls match, a null and a non-null do not, and otherwise a's
        // own equals decides.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null door number shows as null; alias and cityName are not
        // printed.
        return "Address [id=" + id + ", corner=" + corner + ", complement=" + complement + ", street=" + street + ", doorNumber=" + doorNumber + ", notes="
                + notes + ", zipCode=" + zipCode + ", latitude=" + latitude + ", longitude=" + longitude + ", phone=" + phone + ", area=" + area + "]";
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCorner() {
        return corner;
    }

    public void setCorner(String corner) {
        this.corner = corner;
    }

    public String getLatitude() {
        // Example: a stored latitude of "" reads as null, while "-34.9" is returned unchanged.
        return "".equals(latitude) ? null : latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return "".equals(longitude) ? null : longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getDoorNumber() {
        // Never returns null; equals and hashCode depend on that to call methods on the result
        // directly.
        return doorNumber == null ? "" : doorNumber;
    }

    public void setDoorNumber(String door) {
        this.doorNumber = door;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

}
