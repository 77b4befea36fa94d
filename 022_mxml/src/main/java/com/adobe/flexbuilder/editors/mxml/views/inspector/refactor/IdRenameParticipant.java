package com.adobe.flexbuilder.editors.mxml.views.inspector.refactor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.editorcore.ui.pi.IValueCommitParticipant;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.inspector.IDialogProvider;
import com.adobe.flexbuilder.editors.mxml.views.inspector.PropertiesManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * IdRenameParticipant provides a mechanism for Properties Inspector attribute editors to refactor
 * script references to MXML tag id's when a user changes the tag id in the Properties Inspector
 * user interface.
 * 
 *
 */
public class IdRenameParticipant implements IValueCommitParticipant
{
	/**
	 * Guards against re-entry: while one id commit is being refactored, a nested commit for the
	 * same participant is refused rather than run twice.
	 */
	private boolean fParticipating = false;
	
	/**
	 * Determine whether the IdRenameParticipant should participate in the event of a
	 * change to the following property:
	 * 
	 * @param property -- A String containing the ID of the property
	 */
	public boolean doesParticipate(String property) 
	{
		// IdRenameParticipant will only participate in an "id" property change
		boolean result = property.equals("id");
		return result;
	}

	/**
	 * Participate in a property "id" commit into the MXML file
	 * 
	 * @param anotherFile -- The IFile that is associated with the current editor and hopefully
	 * 						 the provoking commit
	 * @param property -- The ID of the property changed -- this should always be "id"
	 * @param oldValue -- The old ID value of the tag in the MXML file
	 * @param newValue --The new ID value that will be committed to the MXML file
	 */
	public boolean participate(IFile anotherFile, 
			String property, 
			String oldValue,
			String newValue) 
	{
		// if we have a trivial refactoring
		if ((oldValue == null) || (oldValue.length() == 0) || newValue == null || newValue.length() == 0)
		{
			// don't refactor anything
			return true;
		}
		
		// if we are already comitting an id change then we should cut out
		if (fParticipating)
		{
			// Returning false here tells the caller that this commit is not accepted, because
			// another id change is still in progress.
			return false;
		}

		// The finally block below clears the flag on every exit path, including the early returns,
		// so a failed refactor cannot leave the participant blocked.
		try
		{
			// we are starting the participation
			fParticipating = true;
			
			// if this is an id change 
			if (property.equals("id"))
			{	
				// first we have to see if the user would like us to refactor based on their previous
				// defaults selections, or if we should show a dialog and prompt the user
				// get the current plugin preference store
				IPreferenceStore pluginStore = MXMLPlugin.getDefault().getPreferenceStore();
				
				// determine if refactoring default has been set
				boolean isIdChangeDefaultSet = pluginStore.getBoolean(REMEMBER_DECISION_REFACTOR_ID);
				
				// determine what the default refactoring value should be 
				boolean shouldRefactorId = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("refactorPIIds"); //$NON-NLS-1$

				// if the remembered decision is not to refactor script references
				if (isIdChangeDefaultSet && !shouldRefactorId)
				{
					// then be done without refactoring
					return true;
				}
				// otherwise if we don't have a default refactoring mode set then we should
				// present a dialog to the user
				else if (!isIdChangeDefaultSet)
				{
					// otherwise we have to show the user a dialog and ask them what they want to do
					PreferenceDialog cmd = new PreferenceDialog();
					
					// open the dialog
					PropertiesManager.showDialog(cmd, false);

					// determine what the user wants to do
					shouldRefactorId = (cmd.getResultStatus() == IDialogConstants.YES_ID);

					// if the user wants to refactor and would like it to be the new default setting
					if (shouldRefactorId && cmd.isToggled())
					{
						// if we have refactored and we want this setting to be a default value
						// then we can set the preference default now
						MXMLPlugin.getDefault().getPluginPreferences().setValue("refactorPIIds", shouldRefactorId); //$NON-NLS-1$
					}

					// set the default toggle value
					pluginStore.setValue(REMEMBER_DECISION_REFACTOR_ID, cmd.isToggled());
				}

				// if we have to refactor
				if (shouldRefactorId)
				{
					// we have to serialize CodeModel operations
					synchronized(CMFactory.getLockObject())
					{																		
						// we have to find the class 
						IProject project = CMFactory.getManager().getProjectForFile(anotherFile.getLocation());
						
						// get the file node
						IFileNode node = project.findFileNodeInProject(anotherFile.getLocation());
						
						// if we have a valid node
						if (node != null)
						{
							// first we need to find all of the top definitions
							IDefinition[] definitions = node.getAllTopLevelDefinitions(false, false);
							
							// if we have any definitions
							if (definitions.length > 0)
							{
								// then the first one will be the class definition
								IDefinition classDefinition = definitions[0];							
	
								// if we have a class
								if (classDefinition instanceof IClass)
								{
									// The old id is looked up only among the immediate variable
									// members of the class, so inherited or non-variable members
									// with the same name are never renamed.
									IDefinition definition = null;
									
									// if we have an old value
									if (oldValue != null)
									{
										// we need to find a member in the class with the old value
										IClass currentClass = (IClass)classDefinition;
										// If no variable has the old name, the method falls
										// through and returns true, and the id is committed
										// without any script references being renamed.
										definition = currentClass.getMemberByName(oldValue, ASDefinitionFilter.createImmediateMemberFilter(currentClass, ASDefinitionFilter.ClassificationValue.VARIABLES, false));									
										
										// if we found a definition
										if (definition != null)
										{
											// create the modal context for this progress monitor
											WorkerDialogProvider progressRunnable = new WorkerDialogProvider(node, anotherFile, definition.getNameStart(), newValue);
											
											// open the dialog
											PropertiesManager.showDialog(progressRunnable, false);
											
											// return the status of the refactoring
											return (progressRunnable.getStatus() != Status.OK_STATUS);												
										}
									} 
								}
							}
							
							// A file node with no class definition, or no member named by the old
							// id, leaves nothing to refactor, so the commit goes ahead.
							return true;
						}
					}
				}
			}
		}
		finally
		{
			// we are done participating
			fParticipating = false;
		}

		// the id rename participant doesn't find anything it can refactor
		return true;
	}

	/**
	 * Preference key that records whether the user asked to remember the choice made in the
	 * refactor prompt.
	 */
	public static final String REMEMBER_DECISION_REFACTOR_ID = "rsID";
	
	/**
	 * Carries the file node, file, name offset and new name to the rename worker, and receives the
	 * outcome in fStatus.
	 */
	class WorkerDialogProvider implements IDialogProvider
	{
		public WorkerDialogProvider( IFileNode fileNode, IFile file, int offset, String newValue )
		{
			this.fileNode = fileNode;
			this.file = file;
			this.offset = offset;
			this.newValue = newValue;
		}
		
		/**
		 * The runnable is run with fork set to false, so it executes on the UI thread and cannot
		 * be cancelled. Any exception thrown while running it marks the rename as cancelled.
		 */
		public void openDialog(Shell currentShell) 
		{
			// create the dialog
			ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(currentShell);
							
			// try to perform the refactoring
			try
			{
				// wait for the refactoring to complete
				monitorDialog.run(false, false, new RenameWorker(this));
			}
			catch (Exception e)
			{
				// something happened with the refactoring, set the refactoring status
				// to be cancelled
				fStatus = Status.CANCEL_STATUS;
			}			
		}
		
		public IStatus getStatus()
		{
			return fStatus;
		}		
		
    	/**
    	 * This stays null until the worker or openDialog sets it.
    	 */
    	IStatus fStatus;
    	
    	final IFileNode fileNode;
    	final IFile file;
    	final int offset;
    	final String newValue;
	}	

	
	/**
	 * Asks whether to refactor script references. The toggle state is written to the preference
	 * store under REMEMBER_DECISION_REFACTOR_ID.
	 */
	private class PreferenceDialog implements IDialogProvider
	{
		public void openDialog(Shell shell)
		{
			// create our message dialog with toggle
			MessageDialogWithToggle dial1 = MessageDialogWithToggle.openYesNoQuestion(shell, 
					Messages.getString("IdRenameParticipant.prefTitle"), //$NON-NLS-1$
					Messages.getString("IdRenameParticipant.prefMessage"), //$NON-NLS-1$
					null, MXMLPlugin.getDefault().getPreferenceStore().getBoolean(REMEMBER_DECISION_REFACTOR_ID), 
					MXMLPlugin.getDefault().getPreferenceStore(), REMEMBER_DECISION_REFACTOR_ID);					

			// get the result of the return code
			fStatus = dial1.getReturnCode();
			
			// get the toggle state -- for remember this answer
			fToggle = dial1.getToggleState();			
		}
		
		public int getResultStatus()
		{
			return fStatus;
		}
		
		public boolean isToggled()
		{
			return fToggle;
		}
		
		private boolean fToggle = false;		
		
		/**
		 * A value of -1 means the dialog never returned a code, so it never matches YES_ID.
		 */
		private int fStatus = -1;
	}		
		
	
}
