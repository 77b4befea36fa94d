/*
 * Provides a hover control that shows ActionScript using the same source viewer configuration and
 * partitioner type as the editor. getConfiguration creates a GraphicsManager for this control, and
 * dispose releases it after the superclass has torn down. connectPartitioner attaches a new
 * ActionScriptFastPartitioner to the document it is given.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.editors.actionscript.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexbuilder.editors.common.editor.FlexInformationControl;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;

/**
 * ActionScriptInformationControl provides a custom information control.
 *  
 */
public class ActionScriptInformationControl extends FlexInformationControl
{
	// Set by getConfiguration() while the superclass constructor creates the viewer.
	private GraphicsManager fGraphicsManager;

	public ActionScriptInformationControl(Shell parentShell, int shellStyle, int style, String symbolicFontName, String statusFieldText)
	{
		super(parentShell, shellStyle, style, symbolicFontName, statusFieldText);
	}

	public ActionScriptInformationControl(Shell parentShell, String fontName)
	{
		super(parentShell, fontName);
	}

	public SourceViewerConfiguration getConfiguration()
	{
		// Each control creates its own graphics manager, disposed with the control.
		fGraphicsManager = new GraphicsManager();
		return new ActionScriptSourceViewerConfig(fGraphicsManager);
	}

	public void dispose()
	{
		super.dispose();
		// The manager is released after super.dispose, once the viewer built with it is gone.
		fGraphicsManager.dispose();
	}

	public void connectPartitioner(IDocument document)
	{
		IDocumentPartitioner partitioner = new ActionScriptFastPartitioner();
		partitioner.connect(document);
		// The partitioner is connected before being set on the document.
		document.setDocumentPartitioner(partitioner);
	}
}
