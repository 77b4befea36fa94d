package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * Build paths pane with no extra tabs: every additional-tab hook is a no-op and the path
 * contributions pass their input through unchanged.
 */
public class FlexBuildPathsPropertiesPane extends AbstractBuildPathsPropertiesPane {
	
	// Constructors
	
	public FlexBuildPathsPropertiesPane(Shell parentShell, IActionScriptProject flexProject) {
		 super(parentShell, flexProject);
	}

	// Overridden
	
	@Override
	protected void addAdditionalTabs(TabFolder pathTreeTabFolder)
	{
		// no additional tabs added
	}
	
	@Override
	public boolean hasLibraryPathChangedInAdditionalTabs() 
	{
		// With no additional tabs, nothing in them can change the library path.
		return false;
	}
	
	@Override
	protected void setLibPathInAdditionalTabs(IClassPathEntry[] classPathEntries,
			IClassPathEntry[] sourceAttachmentPath, ArrayList<IClassPathEntry> unusedLibs, ArrayList<IClassPathEntry> usedLibs)
	{
		// no libs set by additional tabs
	}

	@Override
	public IClassPathEntry[] contributeToSourcePath(IClassPathEntry[] sourcePathSet)
	{
		// no additions to the source path
		return sourcePathSet;
	}
	
	@Override
	public IClassPathEntry[] contributeToLibraryPath(IClassPathEntry[] libPathSet)
	{
		// no additions to library path
		return libPathSet;
	}
	
	@Override
	protected void resetAdditionalTabStatus()
	{
		// no additional tabs to reset
	}
}
