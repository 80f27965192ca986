// Stand-in for the host modeling tool, not the tool itself: the running tool with the project file given open.
package com.telelogic.rhapsody.core;

import java.io.File;

public class StandInApplication implements IRPApplication {

	private final IRPProject project;

	private IRPModelElement selectedElement;

	// projectFile: the project to open, or null for none
	public StandInApplication(String projectFile) {
		project = (projectFile == null) ? null : StandInElement.open(new File(projectFile));
	}

	// selects the element with this full path name, or nothing when there is none
	public void select(String fullPathName) {
		StandInElement found = StandInElement.of(project).find(element -> element.getFullPathName().equals(fullPathName));
		selectedElement = (found == null) ? null : (IRPModelElement) found.proxy;
	}

	public IRPProject activeProject() {
		return project;
	}

	public IRPModelElement getSelectedElement() {
		return selectedElement;
	}

	public void writeToOutputWindow(String tab, String text) {
		// The tab is ignored here; Rhapsody writes text to that output window tab.
		System.out.println(text);
	}

	public String errorMessage() {
		return StandInElement.lastError;
	}

	public String expandStringKeywords(String text) {
		return text;
	}
}
