// Stand-in for the host modeling tool's API, not the tool itself: only the members that the obfuscator calls.
package com.telelogic.rhapsody.core;

public interface IRPGuard extends IRPModelElement {
	String getBody();
}
