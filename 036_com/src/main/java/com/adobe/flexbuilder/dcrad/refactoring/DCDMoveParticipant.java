package com.adobe.flexbuilder.dcrad.refactoring;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;

/**
 * Move participant for any DCD files that are moved.
 * <p>
 * This is here merely to notify the user that moving an actual .dcd file does not complete the move
 * by itself.
 * <p>
 * 
 */
@SuppressWarnings("restriction")
public class DCDMoveParticipant extends MoveParticipant
{
	private IFile fFile;

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.RefactoringParticipant#checkConditions(org.eclipse.core.runtime.IProgressMonitor,
	 * org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext)
	 */
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException
	{
		// Only a warning is raised, so the user can still proceed with the move after seeing that
		// the .dcd file alone does not complete it.
		RefactoringStatus status = new RefactoringStatus();
		// fFile is set only when initialize returned true, which is the only case in which the
		// framework calls this participant further.
		status.addWarning(Messages.getString("DCDRefactoring.fileMove", fFile.getProjectRelativePath()));
		return status;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.MoveParticipant#createChange(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
	{
		// Contributes no change of its own; the participant exists only to add the warning in
		// checkConditions.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.MoveParticipant#getName()
	 */
	public String getName()
	{
		return "dcdMoveParticipant";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.MoveParticipant#initialize(java.lang.Object)
	 */
	protected boolean initialize(Object element)
	{
		// Only DCD files are accepted; returning false keeps this participant out of moves of any
		// other element.
		if (element instanceof IFile)
		{
			IFile file = (IFile) element;
			if (DCRADUtility.isDCDFile(file))
			{
				this.fFile = file;
				return true;
			}
		}
		return false;
	}
}
