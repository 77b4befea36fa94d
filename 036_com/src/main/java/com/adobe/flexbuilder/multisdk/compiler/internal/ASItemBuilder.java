/*
 * Chooses a concrete builder for one target file during setup and forwards every later builder
 * call to it. A target whose extension is css, in any letter case, gets a CSS module builder. A
 * target listed among the project's module files gets a module builder, and any other target gets
 * an application builder. setup must run before any other method, because all of them use the
 * delegate that setup assigns.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Class ASItemBuilder. This represents one item (module, app, etc).
 */
public class ASItemBuilder implements IBuilder
{
    /**
     * Set up this instance.
     */
    public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException
    {
        // The delegate is picked before its own setup runs, so the setup config reaches the
        // builder type that matches the target.
        delegate = createDelegate(setupData.getActionScriptProject(), setupData.getTargetFile());
        delegate.setup(setupData);
    }

    /**
     * Create delegate based on the target type
     */
    private IBuilder createDelegate(IActionScriptProject asProject, IFile targetFile)
    {
        // The extension test runs first, so a css file that is also listed as a module still gets
        // the CSS builder; a null extension compares unequal and falls through.
        if (CSS_EXTENSION.equalsIgnoreCase(targetFile.getFileExtension()))
        {
            return new CSSModuleBuilder();
        }

        // Each listed module file is compared with the target by equals, and the first match
        // returns.
        IFile[] modules = asProject.getModuleFiles();
        for (int i = 0; i < modules.length; i++)
        {
            if (modules[i].equals(targetFile))
            {
                return new ModuleBuilder();
            }
        }

        return new ASApplicationBuilder();
    }

    public CompileResult build(
            IProblemManager problemManager,
            boolean forceRecompile,
            IProgressMonitor monitor,
            IFile outputDebugSWF,
            IFile outputReleaseSWF,
            Map<IFile, String[]> definitions)
                    throws CoreException, IOException
    {
        // Before setup the delegate is null, so this and every forwarding call below throws a
        // NullPointerException.
        return delegate.build(problemManager, forceRecompile, monitor, outputDebugSWF, outputReleaseSWF, definitions);
    }

    public void dispose()
    {
        delegate.dispose();
    }

    public String getCompilerVersion()
    {
        return delegate.getCompilerVersion();
    }

    public void loadState()
    {
        delegate.loadState();
    }

    public boolean needsHtml()
    {
        return delegate.needsHtml();
    }

    public void saveState() throws IOException
    {
        delegate.saveState();
    }

    public IReport getReport()
    {
        return delegate.getReport();
    }

    public String validateCompilerArguments(String text, boolean isLibrary)
    {
        return delegate.validateCompilerArguments(text, isLibrary);
    }

    private static final String CSS_EXTENSION = "css"; //$NON-NLS-1$

    /** Delegate builder performs the actual build. */
    private IBuilder delegate;
}
