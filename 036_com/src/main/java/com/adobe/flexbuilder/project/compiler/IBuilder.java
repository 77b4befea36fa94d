package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.compiler.internal.CompileResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One instance per application file. BuilderManager caches it and calls loadState after creation,
 * then saveState and dispose when it is evicted or closed.
 */
public interface IBuilder extends ICompilerArgumentValidator
{
	/**
	 * Build the target file.
	 * 
	 * @param targetFile
	 *            The application, module or library being built
	 * @param problemManager
	 *            The object responsible for logging compiler errors, etc.
	 * @param ignoreCodeOnly
	 *            If <code>true</code> and only code changes are made then the
	 *            compilation step should be skipped.
	 * @param monitor
	 *            Progress monitor for build progress
	 * @param application
	 *            The target file
	 * @param configFile
	 *            The main mxml file
	 * @param dependencies
	 *            map of dependencies from loaded ActionScriptClassTable
	 * 
	 * @return An <code>CompileResult</code> object corresponding the result of
	 *         the build.
	 * @throws CoreException
	 * @throws IOException
	 */
	public CompileResult build(IFile targetFile, IProblemManager problemManager, boolean ignoreCodeOnly, IProgressMonitor monitor,
							   IFile application, IFile configFile,
							   Map<IFile, String[]> dependencies) throws CoreException, IOException;

	/**
	 * Setup called by the client to verify Flex SDK compatibility.
	 * @param setupData : Setup bean for the builder
	 * @throws FileNotFoundException if the builder cannot be setup.
	 */
	public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException;
	
	/**
	 * Method called to dispose an IBuilder and release any resources allocated
	 * to it.
	 */
	public void dispose();
	
	/**
	 * Method called to save the "state" of an IBuilder (i.e. its resources,
	 * information about the previous compilation, etc.) so it can more quickly
	 * rebuild its AST information next time it needs to perform a build (i.e.
	 * after a restart of the plugin).
	 * @throws IOException
	 */
	public void saveState() throws IOException;

	/**
	 * Method called to load the "state saved via {@link #saveState()}" for an
	 * IBuilder.
	 */
	public void loadState();
	
	/**
	 * 
	 * @return IReport
	 */
	public IReport getReport();

	/**
	 * Method to determine if the builder produces output that is compatible
	 * with the "Use Applications Domain" feature. If a builder, such as the
	 * ASBuilder, produces an SWC (or SWF based generic library) then it
	 * returns false as "Use Applications Domain" should not be used for those
	 * types of applications. {@link IBuilder} subclasses like FlexBuilder that
	 * use an MXML file as the top level file should return true.
	 * 
	 * @return type true if the IBuilder requires a .html wrapper; false
	 *         otherwise.
	 */
	public boolean needsHtml();

	/**
	 * Method to get the version of the compiler used by the builder (which may
	 * be different the the version specified in the IFlexSDK).
	 * 
	 * @return A <code>String</code> representing the version of the compiler
	 *         used by the builder.
	 */
	public String getCompilerVersion();
}
