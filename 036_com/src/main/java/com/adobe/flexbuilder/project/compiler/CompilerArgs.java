package com.adobe.flexbuilder.project.compiler;

import java.io.File;

/**
 * Optional extra inputs for ICompilerUtils.compileSwf. Any field left null is simply not supplied.
 */
public class CompilerArgs
{
	/**
	 * Filenames can be path expressions. 
	 */
    public File[] includeLibraries;
    
    /**
	 * Filenames can be path expressions. 
	 */
    public File[] libraryPath;
    
    /**
	 * Filenames can be path expressions. 
	 */
    public File[] externalLibraryPath;
    
    /**
	 * file path to default CSS for this builder 
	 */
    public File defaultsCSSFile;
    
    /**
	 * argument value(s) for -compiler.theme
	 */
    public File[] themeFiles;
}
