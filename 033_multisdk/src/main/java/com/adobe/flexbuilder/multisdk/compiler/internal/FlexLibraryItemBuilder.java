package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
import com.adobe.flexbuilder.project.compiler.internal.BuilderUtils;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class selects a FlexLibraryBuilder based on whether the legacy
 * compiler is disabled.
 */
public class FlexLibraryItemBuilder implements IBuilder
{
	/**
	 * Every call forwards to the delegate, so setup must run first or a NullPointerException
	 * follows.
	 */
	public String validateCompilerArguments(String text, boolean isLibrary)
	{
		return delegate.validateCompilerArguments(text, isLibrary);
	}
	
	public CompileResult build(IFile targetFile, IProblemManager problemManager,
			boolean forceRecompile, IProgressMonitor monitor,
			IFile outputDebugSWF, IFile outputReleaseSWF, Map<IFile, String[]> definitions)
			throws CoreException, IOException
	{
		return delegate.build(targetFile, problemManager, forceRecompile, monitor, 
                outputDebugSWF, outputReleaseSWF, definitions);
	}

	public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException
	{
		// The delegate is chosen anew on each setup.
		delegate = createDelegate(setupData.getActionScriptProject(), setupData.getTargetFile(),
				setupData.isBuildSwfForFlexUnit());
		delegate.setup(setupData);
	}

	/**
	 * Return the appropriate delegate for Flex library projects.
	 * 
	 * @param asProject
	 * @param targetFile
	 * @return the appropriate delegate
	 */
	private IBuilder createDelegate(IActionScriptProject asProject, IFile targetFile, boolean buildSwfForFlexUnit)
	{
		// When the legacy compiler is disabled, FlexUnit builds produce a test SWC and other
		// builds produce a library SWC; otherwise the legacy wrapper handles both.
		if (BuilderUtils.isLegacyCompilerDisabled(asProject))
		{
			// build used for FlexUnit test building
			if (buildSwfForFlexUnit)
				return new FlexUnitASApplicationBuilderNext();
			
			// build used for building SWCs
			return new FlexLibraryBuilderNext();
		}
		// otherwise use the legacy compiler wrapper
		else
			return new FlexLibraryBuilder();
	}
	
	/**
     * @see IBuilder#dispose
     */
	public void dispose()
	{
		delegate.dispose();
	}

	public void saveState() throws IOException
	{
		delegate.saveState();
	}

	public void loadState()
	{
		delegate.loadState();
	}

	/**
     * @see IBuilder#getReport
     */
	public IReport getReport()
	{
		return delegate.getReport();
	}
	
	public boolean needsHtml()
	{
		return delegate.needsHtml();
	}

	/**
	 * @see IBuilder#getCompilerVersion()
	 */
	public String getCompilerVersion()
	{
		return delegate.getCompilerVersion();
	}
	
	// --- Data Members ---

	private IBuilder delegate;
}
