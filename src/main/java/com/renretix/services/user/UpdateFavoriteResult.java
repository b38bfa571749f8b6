/*
 * Holds the result flag of a favorite change; it is null when the response has no result field.
 */
package com.renretix.services.user;

import com.renretix.services.ServiceResponse;

public class UpdateFavoriteResult extends ServiceResponse  {

    Boolean result;

    public Boolean getResult() {
        return result;
    }

}
