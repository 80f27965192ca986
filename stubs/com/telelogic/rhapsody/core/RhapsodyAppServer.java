// Stand-in for the host modeling tool's API, not the tool itself: only the members that the obfuscator calls.
package com.telelogic.rhapsody.core;

// The running tool: it opens the project file that the system property standin.project names, if any.
public class RhapsodyAppServer {
	public static IRPApplication getActiveRhapsodyApplication() {
		return new StandInApplication(System.getProperty("standin.project"));
	}

	public static void writeToLog(String text) {
		System.err.println(text);
	}
}
