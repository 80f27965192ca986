// Stand-in for the host modeling tool, not the tool itself: its part in running the obfuscator plug-in and no more.
// Arguments: [project file [full path name of the element to select]]. With an element, its menu entry obfuscates
// that element and the project is saved in place; without one, the entry for the whole model runs.
package com.telelogic.rhapsody.core;

import com.ibm.rhapsody.samples.obfuscator.RhpObfuscator;

public class PluginHost {

	public static void main(String[] args) {
		StandInApplication application = new StandInApplication(args.length > 0 ? args[0] : null);
		RPUserPlugin plugin = new RhpObfuscator();
		plugin.RhpPluginInit(application);
		if (args.length > 1) {
			application.select(args[1]);
			plugin.OnMenuItemSelect("Obfuscate Selected Element");
			application.activeProject().save(0);
		} else {
			plugin.RhpPluginInvokeItem();
		}
		plugin.RhpPluginCleanup();
		plugin.RhpPluginFinalCleanup();
	}
}
