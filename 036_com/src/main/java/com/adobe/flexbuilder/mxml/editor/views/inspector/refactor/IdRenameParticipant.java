package com.adobe.flexbuilder.mxml.editor.views.inspector.refactor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.editorcore.ui.pi.IValueCommitParticipant;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.views.inspector.IDialogProvider;
import com.adobe.flexbuilder.mxml.editor.views.inspector.PropertiesManager;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;
import com.adobe.flexide.refactoring.core.VariableRenameProcessor;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * Takes part in committing a new value for the "id" property by offering to rename the matching
 * variable throughout the project. A return of true lets the caller go on with its normal commit,
 * and false means the rename already applied the change.
 */
public class IdRenameParticipant implements IValueCommitParticipant
{
    public static final String REMEMBER_DECISION_REFACTOR_ID = "rsID";
    
    /**
     * Guards against re-entry, because the rename this class starts can cause the same commit path
     * to run again while it is still in progress.
     */
    private boolean fParticipating = false;
    private WorkerDialogProvider fProvider;
    
    public boolean doesParticipate(String propID)
    {
        return propID.equals("id");
    }
    
    /**
     * Returns true if the caller should apply the value itself, and false when this method has
     * taken over, either by a successful rename or by declining a nested call.
     */
    public boolean participate(IFile file, String propID, final String value, final String newValue)
    {
        // If there's no old value, then we're just adding a new tag, effectively.
        // If there's no new value, then we're not setting a value, effectively.
        if (value == null || value.length() == 0 ||
            newValue == null || newValue.length() == 0)
        {
            // returning "true" in this case, just as a way of telling the
            // the caller that they can continue on to the next step rather than
            // that we participated and it's OK to continue on to the next step.
            return true;
        }
        
		// A nested call made during a rename returns false, so the caller does not apply the value
		// a second time.
		if (fParticipating)
		    return false;
		    
        boolean doRefactor = false;
        
		try
		{
		    fParticipating = true;
		    
		    if (propID.equals("id"))
		    {
                IPreferenceStore store = MXMLPlugin.getDefault().getPreferenceStore();
                boolean rememberDecision = store.getBoolean(REMEMBER_DECISION_REFACTOR_ID);
                // The remembered choice lives in the plugin preferences under "refactorPIIds",
                // while the "remember" flag lives in the preference store, so both must be read.
                doRefactor = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("refactorPIIds");
                
                // The user chose to remember a decision not to refactor.
                if (rememberDecision && !doRefactor)
                    return true;
                    
                if (!rememberDecision)
                {
                    PreferenceDialog prefDialog = new PreferenceDialog();
		    	    PropertiesManager.showDialog(prefDialog, false);
		    	    
		    	    // A return code of 2 counts as the "yes" answer, and any other code, including
		    	    // a dismissed dialog (which leaves -1), counts as no.
		    	    doRefactor = prefDialog.getResultStatus() == 2;
		    	    // Only a remembered "yes" is written, so a remembered "no" depends on
		    	    // "refactorPIIds" still holding false.
		    	    if (doRefactor && prefDialog.isToggled())
		    	    {
		    	        MXMLPlugin.getDefault().getPluginPreferences().setValue("refactorPIIds", doRefactor);
		    	    }
		    	    
		    	    store.setValue(REMEMBER_DECISION_REFACTOR_ID, prefDialog.isToggled());
		    	}
				
				// user decided not to refactor
				if (!doRefactor)
				    return true;
		    	    
		    	// The field is reset so a provider left from an earlier rename cannot be mistaken
		    	// for this one when the check below runs.
		    	fProvider = null;
		    	
    	    	IWorkspaceRunnable wruntime = new IWorkspaceRunnable()
	    	    {
	    	        public void run(IProgressMonitor monitor) throws CoreException
	    	        {
                        // Get the field at the location given...
                        synchronized(CMFactory.getLockObject())
                        {
                            // The code model is read under its shared lock, so the project, file
                            // node and definitions stay consistent while the rename runs.
                            IProject proj = CMFactory.getManager().getProjectForFile(file.getLocation());
                            IFileNode fn = proj.findFileNodeInProject(file.getLocation());
                            if (fn != null)
                            {
                                IDefinition ides[] = fn.getTopLevelDefinitions(false, false);
                                if (ides.length > 0)
                                {
                                    // Only the first top-level definition is looked at, and only
                                    // when it is a class. For other files the method falls through
                                    // with fProvider left null.
                                    if (ides[0] instanceof IClassDefinition)
                                    {
                                        // Looks up an immediate variable member whose name is the
                                        // old id.
                                        IDefinition def = MemberedDefinitionUtils.getMemberByName((IClassDefinition)ides[0], proj.getCompilerProject(), value, ASDefinitionFilter.createImmediateMemberFilter(ides[0], ASDefinitionFilter.ClassificationValue.VARIABLES, false));
                                        if (def != null)
                                        {
                                            fProvider = new WorkerDialogProvider(fn, file, def.getNameStart(), newValue);
                                            PropertiesManager.showDialog(fProvider, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                };
                
                // Run the lookup and the rename as one workspace operation.
                ResourcesPlugin.getWorkspace().run(wruntime, new NullProgressMonitor());
		        
		        // With no matching variable, no rename took place, so the caller applies the value
		        // itself.
		        if (fProvider == null)
		            return true;
		        
		        // The status is read after the workspace run returns, and the dialog was shown
		        // synchronously inside that run.
		        IStatus fStatus = fProvider.getStatus();
                if (!fStatus.isOK())
                {
                    // the rename failed...throw the error so we don't accidentally
                    // try to do something else.
                    throw new CoreException(fStatus);
                }
			}
		}
		catch (CoreException e)
		{
		    // Failures are logged and the method returns true, so the plain value change still
		    // happens even though the rename did not.
		    GlobalLog.log(null, e);
		    return true;
		}
		finally
		{
		    // Always cleared, even on an early return, so that later commits are not blocked.
		    fParticipating = false;
		}
		return false;
	}

    /**
     * Runs the variable rename without its wizard UI, and records OK or CANCEL in fStatus.
     */
    private class WorkerDialogProvider implements IDialogProvider
    {
        private IStatus fStatus;
        private final IFileNode fileNode;
        private final IFile file;
        private final int offset;
        private final String newValue;
        public WorkerDialogProvider(IFileNode fileNode, IFile file, int offset, String newName)
        {
            this.fileNode = fileNode;
            this.file = file;
            this.offset = offset;
            this.newValue = newName;
        }

        public void openDialog(Shell shell)
        {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
            
            try
            {
                // Runs in the UI thread (fork is false) and cannot be cancelled, so the rename
                // finishes before openDialog returns.
                dialog.run(false, false, new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException,
                            InterruptedException
                    {
                        VariableRenameProcessor variableRenameProcessor = new VariableRenameProcessor();
                        
                        // Run the rename refactoring without showing its UI.
                        
                        // 1) (the processor) find the definition at offset + 1, then fill out the
                        //    parameters for the processor.
                        ASOffsetInformation offsetInfo = new ASOffsetInformation(offset + 1, fileNode);
                        variableRenameProcessor.setParameters(offsetInfo.getDefinition(), file);
                        variableRenameProcessor.setUpdateReferences(true);
                        // 2) (the processor) set the new name to the value submitted.
                        variableRenameProcessor.setNewName(newValue);
                        
                        // 3) (the refactoring) create the refactoring on the processor.
                        ASRenameRefactoring rr = new ASRenameRefactoring(variableRenameProcessor);
                        
                        try
                        {
                            RefactoringStatus rs = rr.checkAllConditions(monitor);
                            if (rs.hasError())
                            {
                                // 3A) (us) let the user know about the most severe problem
                                PropertiesManager.showErrorDialog(Messages.getString("IdRenameParticipant.title"), MessageFormat.format(Messages.getString("IdRenameParticipant.error"), rs.getEntryWithHighestSeverity().getMessage()));
                                
                                // a "CANCEL" status means "something's wrong!"
                                fStatus = Status.CANCEL_STATUS;
                                
                                // 3B) (us) ...then leave without changing anything.
                                return;
                            }
                            // createChange() builds the change that performs the rename.
                            Change undo = rr.createChange(monitor);
                            
                            // 3C) (the change) ...do the change.
                            undo.perform(monitor);
                            
                            // ...and finally make sure that we're set with some status for ourselves ;)
                            fStatus = Status.OK_STATUS;
                        }
                        catch (Exception e)
                        {
                            // Any failure during checking or performing the change is reduced to a
                            // cancel status, which the caller turns into a CoreException.
                            fStatus = Status.CANCEL_STATUS;
                        }
                    }
                });
            }
            catch (Exception e)
            {
                // The exception is not logged; the cancel status reports the failure.
                fStatus = Status.CANCEL_STATUS;
            }
        }
        
        public IStatus getStatus()
        {
            // Stays null if openDialog was never reached, and the caller reads it without a null
            // check.
            return fStatus;
        }
    }
    
    /**
     * Asks yes or no on whether to refactor, and records the dialog's return code and toggle
     * state. fStatus stays -1 if the dialog never opens.
     */
    private class PreferenceDialog implements IDialogProvider
    {
        private int fStatus = -1;
        private boolean fToggle = false;

        public void openDialog(Shell shell)
        {
        	// The toggle starts from the stored "remember" flag, and it is bound to the same key
        	// in the plugin store.
        	MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(shell, 
        	        Messages.getString("IdRenameParticipant.prefTitle"), 
        	        Messages.getString("IdRenameParticipant.prefMessage"),
        	        null, MXMLPlugin.getDefault().getPreferenceStore().getBoolean(REMEMBER_DECISION_REFACTOR_ID), 
        	        MXMLPlugin.getDefault().getPreferenceStore(),
        	        REMEMBER_DECISION_REFACTOR_ID);
        	
        	fStatus = dlg.getReturnCode();
            fToggle = dlg.getToggleState();
        }
        
        public int getResultStatus()
        {
            return fStatus;
        }
        
        public boolean isToggled()
        {
            return fToggle;
        }
    }
}
