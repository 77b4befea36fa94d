package com.adobe.flexbuilder.dcrad.refactoring;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

/**
 * Rename participant for any DCD files that are renamed.
 * <p>
 * This is here merely to notify the user that renaming an actual .dcd file does not complete the
 * rename by itself.
 * <p>
 * 
 */
@SuppressWarnings("restriction")
public class DCDRenameParticipant extends RenameParticipant
{
	private IFile fFile;

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.RefactoringParticipant#checkConditions(org.eclipse.core.runtime.IProgressMonitor,
	 * org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext)
	 */
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException
	{
		RefactoringStatus status = new RefactoringStatus();
		// Warning only; the rename is not blocked.
		status.addWarning(Messages.getString("DCDRefactoring.fileRename", fFile.getProjectRelativePath()));
		return status;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.RenameParticipant#createChange(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.RenameParticipant#getName()
	 */
	public String getName()
	{
		return "dcdRenameParticipant";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.RenameParticipant#initialize(java.lang.Object)
	 */
	protected boolean initialize(Object element)
	{
		IDefinitionLink link = null;

		// Renames arrive as code-model definition links rather than files, so the file must be
		// found through the definition.
		if (element instanceof IDefinitionLink)
			link = (IDefinitionLink) element;
		else
			return false;

		IResource resource = null;

		// Resolving the link and reading its source file read the shared code model, so both
		// run under the CMFactory lock.
		synchronized (CMFactory.getLockObject())
		{
			IDefinition def = link.resolveLink();
			if (def != null)
			{
				// the source file that declares the definition
				String path = def.getSourcePath();
				if (path != null)
				{

					// this may be null
					resource = CMFactory.getResourceFromAbsolutePath(path);
				}
			}
		}

		// A null or non-DCD resource leaves fFile unset and declines the rename, so
		// checkConditions never sees a null fFile.
		if (resource != null && resource instanceof IFile && DCRADUtility.isDCDFile((IFile) resource))
		{
			this.fFile = (IFile) resource;
			return true;
		}

		return false;
	}
}
