/*
 * Takes part in renames of code model definitions whose source file is an application of an
 * ActionScript or Flex project. initialize resolves the link and finds the file and its project.
 * It then collects every launch configuration that launches that file and computes the renamed
 * file in the same folder with the old extension. createChange turns each collected configuration
 * into a FlexLaunchConfigChange that points at that renamed file. The two fields carry this state
 * from initialize to createChange, so initialize must run first.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.FlexLaunchConfiguration;
import com.adobe.flexide.launching.FlexLaunchUtils;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

public class FlexLaunchRenameParticipant extends RenameParticipant
{
	
	/**
	 * Filled by initialize with the configurations that launch the application being renamed; null
	 * until an application is found.
	 */
	private List<ILaunchConfiguration> launchConfigList;
	
	/**
	 * After initialize returns true this holds the file the application will have after the
	 * rename, not the current one.
	 */
	private IFile appFile;

	public FlexLaunchRenameParticipant()
	{
		super();
	}

	@Override
	protected boolean initialize(Object element)
	{
		// Only definition links qualify; any other element makes the participant decline by
		// returning false.
		if (element instanceof IDefinitionLink)
		{
			// The code model lock is held across link resolution and the lookup of its source file.
			synchronized (CMFactory.getLockObject())
			{
				final IDefinition definition = ((IDefinitionLink)element).resolveLink();
				
				if (definition != null)
				{
					// the source file that declares the definition
					final String path = definition.getSourcePath();
					if (path != null)
					{
						IPath src = new Path(path);
						
						final IProject project = CMFactory.getManager()
								.getProjectForFile(src);
						if (project != null)
						{
							IActionScriptProject flexProject = FlexProjectManager
									.getActionScriptOrFlexProject(project.getSpecification().getProjectName());
							
							// Cleared before the lookup so that a failing getFile leaves null and
							// the application check below rejects it.
							appFile = null;
							try
							{
								appFile = flexProject.getFile(src);
							} catch (CoreException e)
							{
								FlexLaunchingUIPlugin
										.getDefault()
										.getLog()
										.log(new Status(IStatus.ERROR, "com.adobe.flexbuilder.launching.ui", e.toString())); //$NON-NLS-1$
							}
							// Definitions declared in files that are not applications are ignored,
							// and the participant declines.
							if (appFile != null && flexProject.isApplication(appFile))
							{
								launchConfigList = FlexLaunchUtils.findAllLaunchConfigurations(flexProject,
										appFile);
								
								RenameArguments argument = this.getArguments();
								String newName = argument.getNewName();
								// Read before appFile is replaced, because the new file keeps the
								// old extension.
								String oldExtension = appFile.getFileExtension();
								
								// The old file name is dropped and the new name plus the old
								// extension appended; for example, src/Main.mxml renamed to Start
								// becomes src/Start.mxml.
								src = src.removeLastSegments(1);
								src = src.append(newName + "." + oldExtension); //$NON-NLS-1$
								
								try {
									// If this lookup throws, appFile keeps the original file and
									// the participant still returns true.
									appFile = flexProject.getFile(src);
								} catch (CoreException e)
								{
									FlexLaunchingUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.adobe.flexbuilder.launching.ui", e.toString())); //$NON-NLS-1$
								}
								return true;
							}
						}
					}
				}
				return false;
			}
		}
		return false;
	}

	public String getName()
	{
		return "FlexLaunchRenameParticipant"; //$NON-NLS-1$
	}

	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
			throws OperationCanceledException
	{
		return null;
	}

	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
	{
		// A null or empty list means no configuration launches the file, so null is returned and
		// the rename adds no change.
		if (launchConfigList != null && launchConfigList.size() > 0)
		{
			int len = launchConfigList.size();
			// One configuration is returned as a bare change; two or more are wrapped together in
			// one named CompositeChange.
			if ( len == 1){
				return new FlexLaunchConfigChange(new FlexLaunchConfiguration(launchConfigList.get(0)), appFile);
			}
	
			Change [] changes = new Change[len];
			for (int i =0; i < len; i++)
			{
				changes[i] = new FlexLaunchConfigChange(new FlexLaunchConfiguration(launchConfigList.get(i)), appFile);
			}
			
			return new CompositeChange(Messages.getString("FlexLaunchRenameParticipant.name"), changes); //$NON-NLS-1$
			
		}
		else
		{
			return null;
		}
	}
}
