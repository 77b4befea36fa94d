package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * Implemented by objects that are capable of performing compiler-related utility functions.
 *
 */
public interface ICompilerUtils
{
	/**
	 * Two-value enums are used instead of booleans so that the adjacent arguments in compileSwf
	 * cannot be swapped without a compile error.
	 */
	public enum UseAdditionalCompilerArgs { yes, no }
	/**
	 * yes turns debugging on for the compiled SWF, and no turns it off.
	 */
	public enum EnableDebugging { yes, no }

	/**
	 * Method called to compile an .as file (e.g. a class), an MXML file (one with an
	 * Application as its top level) or an MXML component (i.e. an MXML file without Application
	 * as its top level) to an SWF file.
	 * @param sourceFile The source file to compile.
	 * @param enableDebugging Whether debugging is enabled when compiling.
	 * @param useAdditionalCompilerArguments Whether additional arguments should be used when compiling.
	 * @param compiledOutputSWFFile The output file to generate.
	 * @param manager An IProblemManager implementation used to log any problems produced during compilation.
	 * @param asProject (optional) The AS project associated with the file.
	 * @param workingDir (optional) The folder that should be used as the working directory when compiling.
	 * @param compilerArgs CompilerArgs specified for this compilation. Can be null.
	 * @return <code>true</code> if the operation was successful and the output file was
	 * successfully created; <code>false</code> otherwise.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public boolean compileSwf(File sourceFile, EnableDebugging enableDebugging, UseAdditionalCompilerArgs useAdditionalCompilerArguments,
		IPath compiledOutputSWFFile, IProblemManager manager, IActionScriptProject asProject, File workingDir,
			CompilerArgs compilerArgs) throws FileNotFoundException, IOException;
}
