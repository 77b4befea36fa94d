/*
 * Callback for tag information in a project, for three cases: one named tag changed, all tag
 * information was reset, or the index closed.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

public interface ITagInformationIndexListener {
	public void tagInformationChanged(XMLName tagName, IProject project);
	public void tagInformationReset(IProject project);
	public void tagInformationClosed(IProject project);
}
