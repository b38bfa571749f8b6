/*
 * Serializable holder for a street result: an id, name, number and coordinates kept as text, plus
 * country, district, city and region names. Each member is a plain accessor over its field, with
 * no checks or conversion, and toString prints only the first five fields.
 */
package com.renretix.model;

import java.io.Serializable;

public class Street implements Serializable {

    /**
     * Has a setter but no getter here; toString is the only member that reads it.
     */
    private String id         = null;
    private String name       = null;
    private String number     = null;
    private String latitude   = null;
    private String longitude  = null;

    /**
     * Unlike the fields above, these four are not printed by toString.
     */
    private String country;
    private String district;
    private String city;
    private String region;

    public Street() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returned as stored, so unlike Address.getLatitude an empty string comes back unchanged.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "Street [id=" + id + ", name=" + name + ", number=" + number + ", latitude=" + latitude + ", longitude=" + longitude + "]";
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

}
