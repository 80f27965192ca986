package com.ibm.rhapsody.samples.obfuscator;

import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.RhapsodyRuntimeException;

/**
 * Names an element whose new name the tool refused: the name with the first number after it that is accepted.
 */
public class ModelElementDuplicateNameProcessor {

	private static final int maxNumber = 100;

	private static ModelElementDuplicateNameProcessor instance = null;

	public static ModelElementDuplicateNameProcessor getInstance() {
		if (instance == null) {
			instance = new ModelElementDuplicateNameProcessor();
		}
		return instance;
	}

	// throws the tool's last refusal when no numbered name is accepted
	public void setModelElementName(IRPModelElement modelElement, String name) {
		RhapsodyRuntimeException refusal = null;
		// Tries name1 to name100, e.g. Motor1, then Motor2; the first name the tool accepts stays.
		for (int i = 1; i <= maxNumber; i++) {
			try {
				modelElement.setName(name + i);
				return;
			} catch (RhapsodyRuntimeException e) {
				refusal = e;
			}
		}
		// Only reached after 100 refusals, so refusal holds the last one and is not null.
		throw refusal;
	}
}
