package com.ibm.rhapsody.samples.obfuscator;

/**
 * What to do with one kind of unit that needs a decision (unloaded, read only, referenced, not copied): the user
 * is asked until "Do not show again" is ticked, and the last answer then stands.
 */
public class DealWithUnit {

	// true while the user is to be asked
	public boolean askAgain;

	// the last answer: true to include the unit in the obfuscated model
	public boolean result;

	/**
	 * @param answer
	 *            an answer that stands without asking, or null to ask
	 */
	public DealWithUnit(Boolean answer) {
		// A null answer means ask; until then result stays false, and null is never unboxed.
		askAgain = (answer == null);
		result = (answer != null) && answer;
	}
}
