package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * This interface is only valid if a IClassPathEntry is a ANE entry (kind == KIND_FLEX_ANE_FILE).
 * ANE path entries have additional properties that allow the matching path entries to be returned.
 */
public interface IANEClassPathEntry extends IClassPathEntry 
{
	/**
	 * @param project The project in whose context this operation will be done
	 * @return the list of class paths contained in this ANE entry
	 */
	public IClassPathEntry[] getFolderContainedANEEntries(IActionScriptProject project);
}
