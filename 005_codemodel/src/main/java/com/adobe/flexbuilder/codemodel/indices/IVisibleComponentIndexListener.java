/*
 * Callback told, per project, when the visible component index changes or closes.
 */
package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.project.IProject;

public interface IVisibleComponentIndexListener {
	public void visibleComponentIndexChanged(IProject proj);
	public void visibleComponentIndexClosed(IProject proj);
}
