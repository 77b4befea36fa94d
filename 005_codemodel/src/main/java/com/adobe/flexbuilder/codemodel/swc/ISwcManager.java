package com.adobe.flexbuilder.codemodel.swc;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;

import org.eclipse.core.runtime.IPath;

/**
 * Classes implementing ISwcManager provide access to resources that live in 
 * a project's SWC deployment directory.
 */
public interface ISwcManager
{
    /**
     * Returns the paths of the SWF files for the SWCs on the given library path.
     */
    IPath[] getSwfPathsForSwcsOnLibraryPath(IPath library);

    /**
     * Calculates a path that should exist if there is a custom icon for the
     * given class.
     * 
     * @param containingSWC
     *            The path to the SWC containing the class we are retrieving
     *            the icon for.
     * @param definition
     *            The class we are retrieving the icon for.
     * @param project
     *            The compiler project the class belongs to.
     */
    IPath getIconPath(IPath containingSWC, IClassDefinition definition,
            ICompilerProject project);

    /** 
     * Returns the place where we expect to find a CSS file with the given
     * name inside the given SWC.
     */
    IPath getCSSPath(IPath swc, String cssFile);
    
    /**
     * Takes no SWC, library or locale, so unlike the other lookups here the result cannot vary per
     * SWC; callers get a single cache location from this manager.
     */
    IPath getSWCCacheLocation();
    
    /** 
     * Returns the place where we expect to find an XML file inside the
     * given SWC.
     */
    IPath getXMLPath(IPath swc, String locale);
    
    /**
     * Returns the place where we expect to find a properties file inside the
     * given SWC.
     */
    IPath getPropertiesPath(IPath swc, String locale);
}
