/*
 * Carries no data of its own; its parser reads no fields.
 */
package com.renretix.services.pollAnswers;

import com.renretix.services.ServiceResponse;

public class InsertPollResult extends ServiceResponse {
}
