/*
 * Holds the poll options as translations; the list has no initial value, so it stays null unless a
 * "data" array is parsed.
 */
package com.renretix.services.pollOptions;

import com.renretix.model.Translation;
import com.renretix.services.ServiceResponse;

import java.util.ArrayList;

public class PollOptionsResult extends ServiceResponse {
	ArrayList<Translation> pollOptions;

	public ArrayList<Translation> getPollOptions() {
		return pollOptions;
	}
}
