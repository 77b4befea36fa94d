/*
 * Runs the ActionScript variable rename under the progress dialog and reports the outcome by
 * writing a status into the shared WorkerDialogProvider. The processor gets an
 * OffsetDefinitionProvider to find the target, plus the provider's file, the new name and
 * reference updating. All conditions are checked before any change is built or performed.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.refactor;

import com.adobe.flexbuilder.editors.actionscript.refactoring.ASRenameRefactoring;
import com.adobe.flexbuilder.editors.actionscript.refactoring.VariableRenameProcessor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.PropertiesManager;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

final class RenameWorker implements
								IRunnableWithProgress
{
    RenameWorker( final IdRenameParticipant.WorkerDialogProvider provider )
    {
    	this.provider = provider;
    }
    
    public void run(IProgressMonitor monitor)
    		throws InvocationTargetException,
    			InterruptedException
	{
		final VariableRenameProcessor processor = new VariableRenameProcessor();
		
		final OffsetDefinitionProvider definitionProvider = new OffsetDefinitionProvider(this);
		
		processor.setParameters(definitionProvider, provider.file);

		processor.setUpdateReferences(true);

		processor.setNewName(provider.newValue);
		
		// create the refactoring to perform
		ASRenameRefactoring refactoring = new ASRenameRefactoring(processor);
		
		// perform safety checking
		try
		{
			RefactoringStatus status = refactoring.checkAllConditions(monitor);
			
			// if there is at most one element
			if (processor.getElements().length <= 1)
			{
				// everything was canceled
				provider.fStatus = Status.CANCEL_STATUS;
			}
			else 
			{
				if (status.hasError())
				{
					PropertiesManager.showErrorDialog(Messages.getString("IdRenameParticipant.title"), //$NON-NLS-1$
							MessageFormat.format(Messages.getString("IdRenameParticipant.error"), ///$NON-NLS-1$
							status.getEntryWithHighestSeverity().getMessage())); //$NON-NLS-1$
					
					provider.fStatus = Status.CANCEL_STATUS;
					// Returning here skips createChange, so the file is not modified when the
					// checks report an error.
					return;
				}

				// otherwise create the change
				Change aChange = refactoring.createChange(monitor);						
				
				aChange.perform(monitor);
				// OK_STATUS is set only after perform returns normally; every other path through
				// run leaves CANCEL_STATUS, including any exception caught below.
				provider.fStatus = Status.OK_STATUS;
			}
		}
		catch (Exception e)
		{
			provider.fStatus = Status.CANCEL_STATUS;
		}
    }
    
    /**
     * OffsetDefinitionProvider reads offset and fileNode from this provider, and run writes its
     * result into the provider's fStatus field.
     */
    final IdRenameParticipant.WorkerDialogProvider provider;
}
