/*
 * Provides an ICompilerUtils implementation whose compileSwf reads none of its arguments, writes
 * nothing to the output path and reports nothing to the problem manager.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.CompilerArgs;
import com.adobe.flexbuilder.project.compiler.ICompilerUtils;
import com.adobe.flexbuilder.project.compiler.IProblemManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

public class CompilerUtils implements ICompilerUtils
{

	@Override
	public boolean compileSwf(File mainAppSourceFile,
							  EnableDebugging enableDebugging,
							  UseAdditionalCompilerArgs useAdvancedCompilerArgs,
							  IPath swfOutputPath,
							  IProblemManager problemManager,
							  IActionScriptProject asProject,
							  File sourceFolder,
							  CompilerArgs args)
			throws FileNotFoundException, IOException
	{	
		// The result is false for every call, whatever source file, debugging and argument
		// options, output path or project are passed.
		return false;
	}

}
