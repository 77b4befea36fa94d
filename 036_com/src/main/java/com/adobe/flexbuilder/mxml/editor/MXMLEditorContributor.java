package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignActionBarContributor;
import com.adobe.flexbuilder.mxml.editor.code.MXMLActionContributer;
import com.adobe.flexbuilder.mxml.editor.design.DesignViewActionContributor;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Action bar contributor for the <code>MXMLEditor</code>
 */
public class MXMLEditorContributor extends CodeAndDesignActionBarContributor
{
	/**
	 * Creates an instance of the action contributor registered
	 * with the code portion of the <code>MXMLEditor</code>.
	 * 
	 * @return an instance of the <code>MXMLActionContributer</code>
	 */
	protected EditorActionBarContributor createCodeContributor()
    {
        // A new instance on each call; this contributor serves the code (source) half of the
        // editor.
        return new MXMLActionContributer();
    }
	
	/**
     * Creates an instance of the action contributor registered
     * with the design mode portion of the <code>MXMLEditor</code>.
     * 
     * @return an instance of the <code>DesignViewActionContributor</code>
     */
    protected EditorActionBarContributor createDesignContributor()
    {
        // A new instance on each call; this contributor serves the design-mode half of the editor.
        return new DesignViewActionContributor();
    }
}
