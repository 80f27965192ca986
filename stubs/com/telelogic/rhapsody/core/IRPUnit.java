// Stand-in for the host modeling tool's API, not the tool itself: only the members that the obfuscator calls.
package com.telelogic.rhapsody.core;

public interface IRPUnit extends IRPModelElement {
	int isReadOnly();

	void setReadOnly(int readOnly);

	int getIsExternal();

	int isSeparateSaveUnit();

	String getCurrentDirectory();

	String getFilename();

	void setFilename(String filename);

	int getIsStub();

	void load(int withSubUnits);

	void unload();

	void save(int withSubUnits);

	IRPCollection getNestedSaveUnits();

	String getLoadMode();

	void setUnitPath(String path);
}
