// Stand-in for the host modeling tool's API, not the tool itself: only the members that the obfuscator calls.
package com.telelogic.rhapsody.core;

public interface IRPModelElement {
	String getName();

	void setName(String name);

	String getDisplayName();

	void setDisplayName(String displayName);

	String getGUID();

	String getMetaClass();

	String getUserDefinedMetaClass();

	IRPModelElement getOwner();

	void setOwner(IRPModelElement owner);

	IRPProject getProject();

	IRPUnit getSaveUnit();

	String getFullPathName();

	String getFullPathNameIn();

	IRPCollection getNestedElements();

	IRPModelElement findNestedElement(String name, String metaClass);

	String getDescription();

	String getDescriptionHTML();

	void setDescription(String description);

	IRPCollection getOverriddenProperties(int recursive);

	void setPropertyValue(String name, String value);
}
