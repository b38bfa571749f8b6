/*
 * Response of the contact message call; carries only the inherited status and message.
 */
package com.renretix.services.messages;

import com.renretix.services.ServiceResponse;

public class ContactMessageResult extends ServiceResponse {

}
