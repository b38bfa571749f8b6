/*
 * Serializable wrapper for one string value whose hash code follows that value.
 */
package com.renretix.model;

import java.io.Serializable;

public class Token implements Serializable {

    private String value;

    @Override
    public int hashCode() {
        // Returns 0 while value is null.
        return value == null ? 0 : value.hashCode();
    }

}
