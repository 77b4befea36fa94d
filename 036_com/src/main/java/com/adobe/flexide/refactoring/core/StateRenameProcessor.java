/*
 * Renames MXML state definitions. determineScope searches the whole workspace for state
 * definitions and only the current file for any other definition. checkFinalConditions adds to the
 * superclass checks. Under the code-model lock it asks an MXML4ClassBridge built on the current
 * file's location whether a state with the new name already exists. If one does, it adds a fatal
 * error. fFile and fName come from ASRenameProcessor.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public class StateRenameProcessor
	extends ASRenameProcessor
{
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	
	public StateRenameProcessor()
	{
		// Conscious nothing
	}
	
	public String getProcessorName()
	{
		return Messages.getString("StateRenameProcessor.RenameState"); //$NON-NLS-1$
	}
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	
	protected SearchScope determineScope(IDefinition definition) 
	{
		if (definition instanceof IStateDefinitionBase) 
			return SearchScope.createWorkspaceScope(getFilePath());
		
		return SearchScope.createFileScope(getFilePath());
	}
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws CoreException,
			OperationCanceledException {
		RefactoringStatus status = super.checkFinalConditions(pm, context);
		synchronized(CMFactory.getLockObject())
		{ 
			IDefinition def = this.getDefinition();
			if ((def instanceof IStateDefinitionBase))
			{
				// The bridge is built from the file-system location of the file being refactored,
				// so only that file's states are checked for a clash.
				MXML4ClassBridge bridge = new MXML4ClassBridge(this.fFile.getLocation());
				IStateDefinitionBase name = bridge.getStateByName(this.fName);
				if (name!= null)
					status.addFatalError(Messages.getString("StateRenameProcessor.StateExists"));
			}
		}
		return status;
	}
}
