/*
 * Runs GetCoordinatesClient with the task parameters, then splits a trailing house number off each
 * returned street and stores it as the door number.
 */
package com.renretix.services.functions;

import android.app.Activity;

import com.renretix.model.Address;
import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetCoordinatesTask extends ServiceTask {

    public GetCoordinatesTask(Activity parent, boolean throwException) {
        super(parent, throwException);
    }

    @Override
    protected ServiceResponse invokeService(Object[] params) throws Exception {
        return fetchCoordinates(params);
    }

    protected GetCoordinatesResult fetchCoordinates(Object... params) throws Exception {
        GetCoordinatesResult res = new GetCoordinatesClient(this.activity).execute(params);

        // matches() needs the whole street to fit, and the greedy (.*) takes everything up to the
        // last whitespace before a final run of digits. "Av 18 de Julio 1234" gives "Av 18 de
        // Julio" and "1234", while "Main St 12B" stays unchanged.
        Pattern pattern5 = Pattern.compile("(.*)\\s(\\d+)");
        for (Address a : res.getAddresses()) {
            Matcher matcher = pattern5.matcher(a.getStreet());

            if (matcher.matches()) {
                String street = matcher.group(1);
                String number = matcher.group(2);
                a.setStreet(street);
                a.setDoorNumber(number);
            }
        }
        return res;
    }
}
