/*
 * Drives PluginHost.main, which initialises the plug-in on a copied sample project and then either
 * selects an element and runs its menu entry, or runs the whole-model entry. The tests reopen the
 * saved project through StandInApplication and compare element names by GUID.
 */
package com.ibm.rhapsody.samples.obfuscator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.IRPUnit;
import com.telelogic.rhapsody.core.PluginHost;
import com.telelogic.rhapsody.core.StandInApplication;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in's menu entries, run by the host example.
 */
class PluginTest {

	@TempDir
	Path folder;

	@Test
	void selectedElementEntryObfuscatesWhatIsBelowIt() throws Exception {
		Run run = new Run(folder);
		// With Drive::Motor selected, only what lies below Motor is renamed: Motor keeps its name
		// and its first member changes, while elements under other GUIDs keep theirs.
		run.answering(() -> PluginHost.main(new String[] { run.project.toString(), "Drive::Motor" }), "Yes", "OK");
		assertTrue(run.output.contains("Finished Obfuscating"));
		IRPProject model = new StandInApplication(run.project.toString()).activeProject();
		assertEquals("Motor", model.findElementByGUID("GUID-12").getName());
		assertNotEquals("rpm", Run.nested(model.findElementByGUID("GUID-12")).get(0).getName());
		assertEquals("regulate", Run.nested(model.findElementByGUID("GUID-11")).get(0).getName());
		assertEquals("Speed", Run.nested(model.findElementByGUID("GUID-2")).get(1).getName());
	}

	@Test
	void messagesWithoutSelectionOrProject() throws Exception {
		Run run = new Run(folder);
		// A path name that matches no element leaves the selection null, and no arguments leave no
		// project; each case only prints its message and shows no dialog.
		run.answering(() -> PluginHost.main(new String[] { run.project.toString(), "Drive::Nothing" }));
		assertTrue(run.output.contains("You have not selected any elements to obfuscate."));
		run.answering(() -> PluginHost.main(new String[0]));
		assertTrue(run.output.contains("There is currently no active Rhapsody project."));
	}

	@Test
	void wholeModelEntrySavesTheProjectUnderItsName() throws Exception {
		Run run = new Run(folder);
		run.answering(() -> PluginHost.main(new String[] { run.project.toString() }), "No", "OK", "Yes", "Yes", "Yes",
				"Yes");
		assertTrue(run.output.contains("Finished obfuscating"));
		String saved = folder.resolve("Project/ObfuscatedModel/Sample.xml").toString();
		IRPProject model = new StandInApplication(saved).activeProject();
		// The unit file keeps the name Drive.xml even though the unit itself is renamed.
		assertEquals("Drive.xml", ((IRPUnit) model.findElementByGUID("GUID-2")).getFilename());
		assertNotEquals("Drive", model.findElementByGUID("GUID-2").getName());
		// a second run in the session, on the saved model, deletes only its own copies under old file names
		run.answering(() -> PluginHost.main(new String[] { saved }), "Yes", "OK", "Yes", "Yes");
		// The first run's copy of Library.xml must still be there after the second run.
		assertTrue(Files.exists(folder.resolve("Project/ObfuscatedModel/ReferencedUnits/Library.xml")));
	}
}
