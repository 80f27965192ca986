package com.ibm.rhapsody.samples.obfuscator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telelogic.rhapsody.core.IRPProject;
import com.telelogic.rhapsody.core.StandInApplication;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The standalone program where the user declines.
 */
class DeclinedTest {

	@TempDir
	Path folder;

	@Test
	void cancelOrNoProjectChangesNothing() throws Exception {
		Run run = new Run(folder);
		// With standin.project cleared there is no active project, so main must end without any
		// dialog, which answering checks by being given no answers.
		System.clearProperty("standin.project");
		run.answering(() -> RhpObfuscator.main(new String[0]));
		System.setProperty("standin.project", run.project.toString());
		run.answering(() -> RhpObfuscator.main(new String[0]), "Cancel");
		assertFalse(Files.exists(folder.resolve("Project/ObfuscatedModel")));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sample/Project/Sample_units/Drive.xml")),
				Files.readAllBytes(folder.resolve("Project/Sample_units/Drive.xml")));
	}

	@Test
	void declinedAndUntickedUnitsStayAsTheyWere() throws Exception {
		Run run = new Run(folder);
		System.setProperty("standin.project", run.project.toString());
		// Unticking Drive keeps Motor's name, and the four No answers mean nothing is copied into
		// ReferencedUnits or UnitsNotCopiedIntoModel.
		run.answering(() -> RhpObfuscator.main(new String[0]), "Yes", "-Drive", "OK", "No", "No", "No", "No");
		Path model = folder.resolve("Project/ObfuscatedModel");
		// The saved project's file name is not assumed, so the first .xml file in the output
		// folder is opened.
		String name = Files.list(model).filter(file -> file.toString().endsWith(".xml")).findFirst().get().toString();
		IRPProject saved = new StandInApplication(name).activeProject();
		assertEquals("Motor", saved.findElementByGUID("GUID-12").getName());
		assertEquals("Valve", Run.nested(saved.findElementByGUID("GUID-5")).get(0).getName());
		assertFalse(Files.exists(model.resolve("ReferencedUnits")));
		assertFalse(Files.exists(model.resolve("UnitsNotCopiedIntoModel")));
		String report = run.output.substring(run.output.indexOf("Finished obfuscating"));
		for (String skipped : new String[] { "Package Locked", "Class Locked::Valve", "Package Later" }) {
			assertTrue(report.contains(skipped), skipped);
		}
		assertFalse(report.contains("Library") || report.contains("Common"));
	}
}
