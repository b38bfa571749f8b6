/*
 * Two optional tracking strings, sent inside an order under the key data.
 */
package com.renretix.model.request;

import java.io.Serializable;

public class TrackingData implements Serializable {

    public String gclid;
    public String tracking;

}
