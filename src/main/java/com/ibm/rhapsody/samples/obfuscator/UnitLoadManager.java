package com.ibm.rhapsody.samples.obfuscator;

import com.telelogic.rhapsody.core.IRPApplication;
import com.telelogic.rhapsody.core.IRPUnit;
import com.telelogic.rhapsody.core.RhapsodyRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and changes how units are added to the model: their load mode, their files and their paths.
 */
public class UnitLoadManager {

	/**
	 * How a unit is added to the model. -1 stands for no mode (the project).
	 */
	public static class LoadMode {
		/**
		 * These values are indexes into loadModeNames, so the two must keep the same order.
		 */
		public static final int AS_UNIT_WITH_COPY = 0;
		public static final int AS_UNIT_WITHOUT_COPY = 1;
		public static final int AS_REFERENCE = 2;
	}

	// the tool's names of the load modes, in the order of the LoadMode values
	private static final List<String> loadModeNames = Arrays.asList("copy", "nocopy", "reference");

	private static UnitLoadManager instance = null;

	public static UnitLoadManager getInstance() {
		if (instance == null) {
			instance = new UnitLoadManager();
		}
		return instance;
	}

	public int getUnitLoadMode(IRPUnit unit) {
		// indexOf gives -1 for a mode not in the list, such as the project's.
		return loadModeNames.indexOf(unit.getLoadMode());
	}

	public boolean isReferenceUnit(IRPUnit unit) {
		return getUnitLoadMode(unit) == LoadMode.AS_REFERENCE;
	}

	// true for a unit added by reference or without copy, whose file lies outside the model's folder
	public boolean isNOTAsUnitWithCopy(IRPUnit unit) {
		int loadMode = getUnitLoadMode(unit);
		// -1 and AS_UNIT_WITH_COPY both give false.
		return (loadMode == LoadMode.AS_UNIT_WITHOUT_COPY) || (loadMode == LoadMode.AS_REFERENCE);
	}

	// copies the file of the unit with the given GUID; overwrite replaces a file already there
	public void fileCopy(String unitGUID, File from, File to, boolean overwrite) {
		try {
			if (overwrite) {
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				// Without overwrite, an existing target makes Files.copy throw, and the error is
				// rethrown below.
				Files.copy(from.toPath(), to.toPath());
			}
		} catch (IOException e) {
			// Callers catch only the tool's exception type; the GUID names the unit in the
			// message.
			throw new RhapsodyRuntimeException("Unable to copy the file of unit " + unitGUID + ": " + e);
		}
	}

	/**
	 * Adds the unit file at path to the model in place of the unloaded unit, in the given load mode. readWrite
	 * is true when the unit is loaded to be obfuscated: it is then made read-write whatever its file says.
	 */
	public void loadUnitByLoadType(IRPApplication application, IRPUnit unit, String path, int loadMode,
			boolean readWrite) {
		// loadMode must be 0 to 2; -1 or more makes get throw IndexOutOfBoundsException.
		application.activeProject().addToModel(path, loadModeNames.get(loadMode));
		// After addToModel, the unit is looked up again by GUID in the active project; 0 clears
		// read only.
		if (readWrite) {
			((IRPUnit) application.activeProject().findElementByGUID(unit.getGUID())).setReadOnly(0);
		}
	}

	public void setUnitPath(IRPUnit unit, String path) {
		unit.setUnitPath(path);
	}
}
