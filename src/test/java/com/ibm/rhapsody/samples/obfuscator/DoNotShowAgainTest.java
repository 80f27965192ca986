package com.ibm.rhapsody.samples.obfuscator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Do not show again" keeps the last answer for that kind of unit (its own JVM: the answer lasts the session).
 */
class DoNotShowAgainTest {

	@TempDir
	Path folder;

	@Test
	void lastAnswerStandsForThatKindOfUnit() throws Exception {
		Run run = new Run(folder);
		Path controller = folder.resolve("Project/Sample_units/Controller.xml");
		// Adds the ReadOnly attribute after Controller's GUID, so two units are read only.
		Files.writeString(controller, Files.readString(controller).replace("GUID-11\"", "GUID-11\" ReadOnly=\"1\""));
		System.setProperty("standin.project", run.project.toString());
		// Controller and Locked are read only: only the first is asked about; Later is unloaded, a kind of its own
		run.answering(() -> RhpObfuscator.main(new String[0]), "Yes", "OK", "+Do not show again", "No", "Yes", "Yes",
				"Yes");
		// Both are reported as skipped, though the question was shown only for Controller.
		assertTrue(run.output.contains("Read-Only Unit Controller Was Skipped."));
		assertTrue(run.output.contains("Read-Only Unit Locked Was Skipped."));
	}
}
