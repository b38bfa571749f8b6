/*
 * Plain contact details that ContactInfoWriter turns into a JSON object.
 */
package com.renretix.model.request;

public class ContactInfo {

    public String identityCard;
    public String mobile;
    public boolean receivesSms;

}
