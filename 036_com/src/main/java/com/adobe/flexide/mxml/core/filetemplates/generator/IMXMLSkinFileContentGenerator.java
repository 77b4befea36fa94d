/*
 * Declares the settings of a skin file generator: the host component, a skin class to copy, and
 * whether ActionScript style code is stripped. It also exposes lookups for the host component's
 * default skin class, all of its skin classes and its states, and for the path of the skin source
 * file.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import org.apache.flex.compiler.definitions.IClassDefinition;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IMXMLSkinFileContentGenerator extends
		IMXMLComponentContentGenerator {

	public String getHostComponent();

	public void setHostComponent(String hostComponent);

	public String getSkinClassToCopy();

	public void setSkinClassToCopy(String skinClassToCopy);

	public boolean getStripActionScriptStyleCode();

	public void setStripActionScriptStyleCode(boolean stripActionScriptStyleCode);

	public String getDefaultSkinClassForHostComponent();

	public List<IClassDefinition> getAllSkinClassesForHostComponent();

	public List<String> getStatesForHostComponent();

	public IPath getSkinSourceFilePath();
}
