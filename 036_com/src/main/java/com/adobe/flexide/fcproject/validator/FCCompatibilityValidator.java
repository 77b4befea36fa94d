/*
 * Runs a grammar-based compatibility check on an Eclipse project and returns the problems found: a
 * full check, a configuration-only check, or a designer-list test for one data component. Each
 * public entry point wraps its work in an IValidatorRunnable and hands it to
 * runValidationInSafeContext. That method runs the work while holding the workspace build rule and
 * the code model lock. A new ValidationPass collects the problems on each run. A
 * FatalValidationException stops matching early but keeps the problems already collected.
 */
package com.adobe.flexide.fcproject.validator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexide.fcproject.validator.internal.FatalValidationException;
import com.adobe.flexide.fcproject.validator.internal.Grammar;
import com.adobe.flexide.fcproject.validator.internal.ValidationPass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Static analysis for loading FC files into FB
 */
public class FCCompatibilityValidator
{
    /**
     * The project that every validation run matches against; it is set once in the constructor.
     */
    private final IProject project;

    /**
     * Enum that indicates whether a project requested by the validation has
     * been compiled
     */
    public enum CompilationStatus
    {
        PASS, FAIL
    }

    public FCCompatibilityValidator(IProject project) {
        assert project != null;
        assert DesignModel.checkThread();

        this.project = project;
    }

    /**
     * Returns the compilation status of the project requested by the validator
     */
    public static class CompilationResult
    {
        public final CompilationStatus status;
        /**
         * Starts as an empty list, so a caller that never calls setUncompiledFiles gets an empty
         * collection rather than null.
         */
        private Collection<IFile> uncompiledFiles = new ArrayList<IFile>();

        public CompilationResult(CompilationStatus status) {
            this.status = status;
        }

        /**
         * Keeps the given collection itself in place of the default; null is rejected only when
         * assertions are enabled.
         */
        public void setUncompiledFiles(Collection<IFile> value) {
            assert value != null;
            uncompiledFiles = value;
        }

        public Collection<IFile> getUncompiledFiles() {
            return uncompiledFiles;
        }
    }

    /**
     * Validates the project associated with this instance
     * 
     * @param compilationResult
     *            - the compliation status of the project
     * @return a list of compatibility problems
     */
    public List<FCCompatibilityProblem> validate(final CompilationResult compilationResult,
                                                 IProgressMonitor monitor) throws InternalException {
        assert DesignModel.checkThread();

        // The anonymous runnable does no work until runValidationInSafeContext holds the build
        // rule and the code model lock.
        return runValidationInSafeContext(new IValidatorRunnable() {
            public List<FCCompatibilityProblem> run(IProgressMonitor monitor) throws InternalException {
                final ValidationPass pass = new ValidationPass(FCCompatibilityValidator.this.project, 
                                                               compilationResult);
                try {
                    new Grammar().projectMatcher.match(FCCompatibilityValidator.this.project, pass, monitor);
                    // Disposal runs only on normal completion; after a fatal exception the pass is
                    // not disposed and only its problems are read.
                    pass.disposeAfterNormalCompletion();
                } catch (FatalValidationException e) {
                    // do nothing
                }
                // Returns the problems gathered before any fatal stop, so an aborted run still
                // reports partial results.
                return pass.getProblems();
            }
        }, monitor);
    }

    /**
     * Validates just the configuration of the project associated with this instance
     * 
     * @return a list of compatibility problems
     */
    public List<FCCompatibilityProblem> validateConfigurationOnly(IProgressMonitor monitor) throws InternalException {
        assert DesignModel.checkThread();

        return runValidationInSafeContext(new IValidatorRunnable() {
            public List<FCCompatibilityProblem> run(IProgressMonitor monitor) throws InternalException {
                final ValidationPass pass = new ValidationPass(FCCompatibilityValidator.this.project,
                                                               new CompilationResult(CompilationStatus.PASS));
                try {
                    // The extra true argument is the only difference from the match call in
                    // validate.
                    new Grammar().projectMatcher.match(FCCompatibilityValidator.this.project, pass, true, monitor);
                    pass.disposeAfterNormalCompletion();                
                } catch (FatalValidationException e) {
                    // do nothing
                }
                return pass.getProblems();
            }
        }, monitor);
    }    
    
    /**
     * Helper method that runs the validator from a hosting runnable in a 
     * safe context, i.e. no locks get acquired in an unsafe manner
     *
     */
    private List<FCCompatibilityProblem> runValidationInSafeContext(final IValidatorRunnable runnable, IProgressMonitor monitor) 
        throws InternalException
    {
        assert DesignModel.checkThread();
        assert runnable != null;
        
        // IWorkspaceRunnable.run returns void and can throw only CoreException, so the result and
        // any InternalException are passed out through these final holders.
        final List<List<FCCompatibilityProblem>> resultHolder = new ArrayList<List<FCCompatibilityProblem>>();
        final InternalException[] internalException = new InternalException[1];
        final IWorkspaceRunnable wrapperRunnable = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                assert DesignModel.checkThread();
                // The code model lock is taken inside the workspace runnable, so on every call it
                // is acquired after the build rule.
                synchronized (CMFactory.getLockObject()) {
                    try {
                        resultHolder.add(runnable.run(monitor));
                    } catch (InternalException e) {
                        internalException[0] = e;
                    }
                }
            }
        };
        // Holding the workspace build rule for the whole run stops other jobs that need that rule,
        // such as builds, from running at the same time.
        final ISchedulingRule lockWholeWorkspaceForBuild = ResourcesPlugin.getWorkspace().getRuleFactory().buildRule();
        try {
            // AVOID_UPDATE delays resource change notifications until the runnable finishes.
            FlexWorkspaceRunner.run(wrapperRunnable, lockWholeWorkspaceForBuild, IWorkspace.AVOID_UPDATE, monitor);
            // The captured exception is thrown again, wrapped, only after the runner has returned.
            if (internalException[0] != null) {
                throw new InternalException(internalException[0]);
            }
        } catch (CoreException e) {
            throw new InternalException(e);
        }
        // Holds one entry once the runnable completes without an InternalException; that entry may
        // be null, as in validateDesignerListInstance.
        return resultHolder.get(0);
    }

    /**
     * A private callback type, so that validation bodies can throw InternalException, which
     * IWorkspaceRunnable cannot.
     */
    private interface IValidatorRunnable {
        List<FCCompatibilityProblem> run(IProgressMonitor monitor)
                throws InternalException;
    }

    /**
     * Returns whether data component represents a designer list as defined by
     * model-updating interaction grammar.
     *
     * @param dataComponent - a data component
     * @return whether it is valid designer list
     */
    public boolean validateDesignerListInstance(final IComponentInstance dataComponent)
        throws InternalException
    {
        assert DesignModel.checkThread();

        // A one-element array lets the anonymous runnable write the answer; it stays false if a
        // FatalValidationException aborts the check.
        final boolean[] result = new boolean[1];
        // Passes a null monitor, so this check reports no progress.
        runValidationInSafeContext(new IValidatorRunnable() {
            public List<FCCompatibilityProblem> run(IProgressMonitor monitor)
                    throws InternalException
            {
                final ValidationPass pass = new ValidationPass(FCCompatibilityValidator.this.project,
                                                               new CompilationResult(CompilationStatus.PASS));
                try {
                    // Checks the base item of the component rather than the component passed in.
                    final IComponentInstance baseItem = (IComponentInstance)StatefulMXMLModelFactory.getBaseItem(dataComponent);
                    result[0] = new Grammar().isDesignerListInstance(baseItem, pass);
                    pass.disposeAfterNormalCompletion();
                } catch (FatalValidationException e) {
                    // do nothing
                }
                // The problem list is not needed here; the answer is returned through result
                // instead.
                return null;
            }
        }, null);
        return result[0];
    }

}
