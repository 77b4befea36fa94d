/*
 * Wraps a rename processor in LTK's processor-based refactoring and forwards the rename options to
 * it by casting to ASRenameProcessor. It also runs the processor's initial checks with its own
 * progress reporting. Any forwarding method throws ClassCastException if the processor is not an
 * ASRenameProcessor.
 */
package com.adobe.flexide.refactoring.core;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.editors.derived.refactoring.FlexRefactoringStatus;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;

public class ASRenameRefactoring extends ProcessorBasedRefactoring
{
    private RefactoringProcessor fProcessor;

    public ASRenameRefactoring(RefactoringProcessor processor)
    {
        super(processor);
        // Keeps its own reference so the getters and setters below can reach the processor
        // directly.
        fProcessor = processor;
    }

    public RefactoringProcessor getProcessor()
    {
        return fProcessor;
    }

    public void setNewName(String name)
    {
        ((ASRenameProcessor)fProcessor).setNewName(name);
    }

    public IDefinition getDefinition()
    {
        return ((ASRenameProcessor)fProcessor).getDefinition();
    }

    public void setFindTexualMatches(boolean find)
    {
        (((ASRenameProcessor)getProcessor())).setFindTextualMatches(find);
    }

    public void setUpdateReferences(boolean update)
    {
        ((ASRenameProcessor)getProcessor()).setUpdateReferences(update);
    }

    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
            throws CoreException
    {
        // A null monitor is replaced so the progress calls below need no null checks.
        if (pm == null)
            pm = new NullProgressMonitor();

        FlexRefactoringStatus result = new FlexRefactoringStatus();
        // Of the 10 units of work, 8 are handed to the processor's initial check through a
        // sub-monitor.
        pm.beginTask("", 10);
        pm.setTaskName(Messages
                .getString("ASRenameRefactoring.CheckingPreconditions"));
        // Merging into a FlexRefactoringStatus copies the processor's entries and keeps the most
        // severe level.
        result.merge(getProcessor().checkInitialConditions(
                new SubProgressMonitor(pm, 8)));

        // Whether or not a fatal error is present, the monitor is closed and the merged status is
        // returned.
        if (result.hasFatalError())
        {
            pm.done();
            return result;
        }

        pm.done();
        return result;
    }
}
