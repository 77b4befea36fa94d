/*
 * Extends the properties inspector model with access to the MXML editor and its constraints model.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;

public interface IMXMLPropertiesModel extends IPropertiesModel
{
	MXMLEditor getMXMLEditor();

	ConstraintsModel getConstraintsModel();
}
