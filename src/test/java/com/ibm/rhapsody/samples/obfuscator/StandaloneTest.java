package com.ibm.rhapsody.samples.obfuscator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telelogic.rhapsody.core.IRPDiagram;
import com.telelogic.rhapsody.core.IRPGraphElement;
import com.telelogic.rhapsody.core.IRPModelElement;
import com.telelogic.rhapsody.core.IRPOperation;
import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.IRPState;
import com.telelogic.rhapsody.core.IRPTransition;
import com.telelogic.rhapsody.core.IRPType;
import com.telelogic.rhapsody.core.IRPUnit;
import com.telelogic.rhapsody.core.IRPVariable;
import com.telelogic.rhapsody.core.StandInApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The standalone program on the sample model, every question answered Yes.
 */
class StandaloneTest {

	@TempDir
	static Path folder;

	static Run run;

	static IRPProject saved;

	@BeforeAll
	static void obfuscate() throws Exception {
		run = new Run(folder);
		System.setProperty("standin.project", run.project.toString());
		// a predefined-types package shows unticked; ticked, it is still skipped
		run.answering(() -> RhpObfuscator.main(new String[0]), "Yes", "+PredefinedTypes", "OK", "Yes", "Yes", "Yes",
				"Yes");
		File[] projects = folder.resolve("Project/ObfuscatedModel").toFile().listFiles((dir, name) -> name.endsWith(".xml"));
		assertEquals(1, projects.length);
		saved = new StandInApplication(projects[0].getPath()).activeProject();
	}

	/**
	 * Elements are looked up by GUID because their names change.
	 */
	static IRPModelElement element(String guid) {
		return saved.findElementByGUID(guid);
	}

	// Motor: rpm, load, Motor(), ~Motor(), start, setSpeed, setSpeed, evStop, itsController, MotorStates
	static List<IRPModelElement> motor() {
		return Run.nested(element("GUID-12"));
	}

	@Test
	void namesBecomeCapitalsAndSomeAreKept() {
		IRPModelElement motor = element("GUID-12");
		// New names are five capitals, and both words of the display name are replaced by
		// capitals, eight and five long.
		assertTrue(motor.getName().matches("[A-Z]{5}"));
		assertTrue(motor.getDisplayName().matches("[A-Z]{8} [A-Z]{5}"));
		List<IRPModelElement> drive = Run.nested(element("GUID-2"));
		// TopLevel, unnamed and predefined types, the event reception, the class of an instance, the activity
		// diagram, the constructor, the destructor and ROOT keep their names
		assertEquals(List.of("TopLevel", "", "bool"), List.of(drive.get(0).getName(), drive.get(2).getName(),
				drive.get(3).getName()));
		assertEquals("MotorPart", Run.nested(drive.get(7)).get(0).getName());
		assertEquals("StartUp", drive.get(8).getName());
		List<IRPModelElement> members = motor();
		assertEquals(List.of("Motor", "~Motor", "evStop", "ROOT"), List.of(members.get(2).getName(),
				members.get(3).getName(), members.get(7).getName(), Run.nested(members.get(9)).get(0).getName()));
		// the same old name gives the same new name: the unattached text names the class
		IRPGraphElement text = (IRPGraphElement) ((IRPDiagram) drive.get(9)).getGraphicalElements().getItem(3);
		assertEquals(motor.getName(), text.getGraphicalProperty("Text").getValue());
		// and a message's free text names the message
		IRPGraphElement message = (IRPGraphElement) ((IRPDiagram) drive.get(10)).getGraphicalElements().getItem(1);
		assertEquals(Run.nested(drive.get(10)).get(0).getName(), message.getGraphicalProperty("FreeText").getValue());
		// the second operation of the same name is given a free name, not reported
		assertEquals(members.get(5).getName() + "1", members.get(6).getName());
		// The check is on the whole captured output, so the old name must appear in no message at
		// all.
		assertFalse(run.output.contains("setSpeed"));
		// property values listed in the settings are renamed item by item, others are kept
		assertTrue(motor.getOverriddenProperties(0).getItem(1).equals("CG.Class.Includes:" + drive.get(1).getName()
				+ ", " + element("GUID-11").getName() + ", " + drive.get(4).getName()));
		assertEquals("CG.Class.Notes:kept", motor.getOverriddenProperties(0).getItem(2));
		assertEquals("PredefinedTypes", element("GUID-3").getName());
		assertEquals("int", Run.nested(element("GUID-3")).get(0).getName());
	}

	@Test
	void textsGetTheConfiguredContent() {
		IRPModelElement motor = element("GUID-12");
		List<IRPModelElement> members = motor();
		assertEquals("/* hidden */", ((IRPOperation) members.get(2)).getInitializer());
		assertEquals("/* hidden */", ((IRPOperation) members.get(4)).getBody());
		assertEquals("Obfuscated VariableDefaultValue", ((IRPVariable) members.get(0)).getDefaultValue());
		assertEquals("", ((IRPVariable) members.get(1)).getDefaultValue());
		// Idle is the first element nested in the first element below MotorStates, and the
		// transition go is the third one there.
		IRPState idle = (IRPState) Run.nested(Run.nested(members.get(9)).get(0)).get(0);
		assertEquals("Obfuscated StateEntryAction", idle.getEntryAction());
		// The exit action keeps its text; the assertion message names the setting that leaves it
		// alone.
		assertEquals("log(leave);", idle.getExitAction(), "RemoveStateExitActionContent=False");
		IRPTransition go = (IRPTransition) Run.nested(Run.nested(members.get(9)).get(0)).get(2);
		assertEquals("Obfuscated TransitionAction", go.getItsAction().getBody());
		assertEquals("Obfuscated TransitionGuard", go.getItsGuard().getBody());
		List<IRPModelElement> drive = Run.nested(element("GUID-2"));
		assertEquals("Obfuscated TypeDeclaration", ((IRPType) drive.get(1)).getDeclaration());
		// The description is replaced, but the link list after it is kept.
		assertEquals("Obfuscated ElementDescription\n\nLinks:\n<a href=\"http://example.com/motor\">",
				motor.getDescription());
		IRPGraphElement note = (IRPGraphElement) ((IRPDiagram) drive.get(9)).getGraphicalElements().getItem(1);
		// A note's Text graphical property gets the configured content, whereas the unattached
		// text checked earlier is renamed like the class.
		assertEquals("Obfuscated GraphicNotesText", note.getGraphicalProperty("Text").getValue());
		// Legacy is in UnitsToExclude
		assertEquals("OldDriver notes", Run.nested(element("GUID-4")).get(0).getDescription());
	}

	@Test
	void unitsAreLoadedMadeWritableRelocatedAndSaved() throws Exception {
		IRPUnit drive = (IRPUnit) element("GUID-2");
		// The unit file is renamed to follow the new unit name.
		assertEquals(drive.getName() + ".xml", drive.getFilename());
		assertNotEquals("Valve", Run.nested(element("GUID-5")).get(0).getName());
		assertNotEquals("Pump", Run.nested(element("GUID-6")).get(0).getName());
		Path model = folder.resolve("Project/ObfuscatedModel");
		for (String[] relocated : new String[][] { { "GUID-9", "reference", "ReferencedUnits", "Library" },
				{ "GUID-10", "nocopy", "UnitsNotCopiedIntoModel", "Common" } }) {
			IRPUnit unit = (IRPUnit) element(relocated[0]);
			assertEquals(relocated[1], unit.getLoadMode());
			assertEquals(0, unit.getIsStub());
			assertEquals(model.resolve(relocated[2]).toString(), unit.getCurrentDirectory());
			assertNotEquals("Filter notes", Run.nested(unit).get(0).getDescription());
			assertFalse(Files.exists(model.resolve(relocated[2] + "/" + relocated[3] + ".xml")));
			Path original = Paths.get("stubs/sample/Shared/" + relocated[3] + ".xml");
			assertArrayEquals(Files.readAllBytes(original), Files.readAllBytes(folder.resolve("Shared/" + relocated[3] + ".xml")));
		}
	}

	@Test
	void reportListsTheSkippedUnits() {
		String report = run.output.substring(run.output.indexOf("Finished obfuscating"));
		assertTrue(report.contains("Package Lost"));
		assertTrue(report.contains("Package Borrowed"));
		// Asserting that there is no "3) " in the report limits it to the entries above, and the
		// report is printed if this fails.
		assertFalse(report.contains("3) "), report);
	}
}
