package com.adobe.flexbuilder.ajaxbridge.generate;

import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Writes the bridge (the scripts and wrappers that let JavaScript call the selected ActionScript
 * members) for the selected nodes.
 */
public interface IGenerator {

	/**
	 * @param selectedNodes the classes and members the bridge exposes
	 * @param wrapperHome the folder the bridge files are written to
	 */
	public void generate(List<SAbstractNode> selectedNodes, IPath wrapperHome) throws CoreException;
}
