// Stand-in for the host modeling tool's API, not the tool itself: only the members that the obfuscator calls.
package com.telelogic.rhapsody.core;

public interface IRPOperation extends IRPModelElement {
	int getIsCtor();

	int getIsDtor();

	String getBody();

	void setBody(String body);

	String getInitializer();

	void setInitializer(String initializer);
}
