/*
 * Serializable named area with a package-private id and name, plus a code and an enabled flag that
 * only the accessors change. Two areas count as equal when both their ids and their names are
 * equal.
 */
package com.renretix.model;

import com.renretix.adapters.Validatable;
import java.io.Serializable;

public class Area implements Validatable, Serializable {

    Long    id;

    String  name;

    private String code;

    /**
     * Starts false, so an area reports disabled until setEnabled(true) is called.
     */
    private boolean enabled = false;

    public Area() {

    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String toString() {
        return "Area [id=" + id + ", name=" + name + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Any non-null argument is cast to Area, and the ids and names are compared with equals
        // called on this instance's values, so both must be set here.
        if (obj == null)
            return false;
        else {
            if (!getId().equals(((Area) obj).getId()))
                return false;
            else if (!getName().equals(((Area) obj).getName()))
                return false;

        }

        return true;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
