// Stand-in for the host modeling tool's API, not the tool itself: only the members that the obfuscator calls.
package com.telelogic.rhapsody.core;

// The host tool creates the plug-in and calls these.
public abstract class RPUserPlugin {
	public abstract void RhpPluginInit(IRPApplication application);

	public abstract void RhpPluginInvokeItem();

	public abstract void OnMenuItemSelect(String menuItem);

	public abstract void OnTrigger(String trigger);

	public abstract boolean RhpPluginCleanup();

	public abstract void RhpPluginFinalCleanup();
}
