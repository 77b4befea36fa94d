/*
 * Declares the properties-model contract for MXML editing, giving access to the MXML editor and a
 * constraints model.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;

public interface IMXMLPropertiesModel extends IPropertiesModel {
	
	MXMLEditor getMXMLEditor();
	
	ConstraintsModel getConstraintsModel();
}
