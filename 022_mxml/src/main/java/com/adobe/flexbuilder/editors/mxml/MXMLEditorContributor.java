/*
 * Supplies the MXML editor's two action-bar contributors: an MXMLActionContributer for the code
 * view and a DesignViewActionContributor for the design view, each returned as a new instance from
 * the CodeAndDesignActionBarContributor factory hooks.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.common.editor.CodeAndDesignActionBarContributor;
import com.adobe.flexbuilder.editors.mxml.code.MXMLActionContributer;
import com.adobe.flexbuilder.editors.mxml.design.DesignViewActionContributor;

import org.eclipse.ui.part.EditorActionBarContributor;

public class MXMLEditorContributor extends CodeAndDesignActionBarContributor
{

	protected EditorActionBarContributor createCodeContributor()
	{		
		return new MXMLActionContributer();
	} 

	protected EditorActionBarContributor createDesignContributor()
	{		
		return new DesignViewActionContributor();
	}

}
