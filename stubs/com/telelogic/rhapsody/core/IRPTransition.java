// Stand-in for the host modeling tool's API, not the tool itself: only the members that the obfuscator calls.
package com.telelogic.rhapsody.core;

public interface IRPTransition extends IRPModelElement {
	IRPAction getItsAction();

	void setItsAction(String action);

	IRPGuard getItsGuard();

	void setItsGuard(String guard);
}
