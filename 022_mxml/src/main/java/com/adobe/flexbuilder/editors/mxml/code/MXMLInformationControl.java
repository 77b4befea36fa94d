package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.FlexInformationControl;
import com.adobe.flexbuilder.editors.mxml.code.partitioner.fast.MXMLFastPartitioner;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;

/**
 * Information (hover help) control for MXML content. It supplies the MXML source viewer
 * configuration, connects an MXML partitioner to the shown document and creates the
 * MXML document bound to the active file.
 */
public class MXMLInformationControl extends FlexInformationControl {
    
	// Set by getConfiguration() while the superclass constructor creates the viewer.
	private GraphicsManager fGraphicsManager;
	
	/**
	 * @param parent the parent shell
	 * @param shellStyle the SWT style of the shell
	 * @param style the style of the information control
	 * @param symbolicFontName the symbolic font name
	 * @param statusFieldText the text of the status field
	 */
	public MXMLInformationControl(Shell parent, int shellStyle, int style,
			String symbolicFontName, String statusFieldText) {
		super(parent, shellStyle, style, symbolicFontName, statusFieldText);
	}
	
	/**
	 * @param parent the parent shell
	 * @param symbolicFontName the symbolic font name
	 */
	public MXMLInformationControl(Shell parent, String symbolicFontName) {
		super(parent, symbolicFontName);
	}
	
	/**
	 * @return a new MXML source viewer configuration with its own graphics manager
	 */
	public SourceViewerConfiguration getConfiguration() {
		// Each call builds a fresh configuration and graphics manager, so nothing is shared
		// between controls; the graphics manager is disposed with the control.
		fGraphicsManager = new GraphicsManager();
		return new MXMLSourceViewerConfig(fGraphicsManager);
	}
	
	public void dispose() {
		super.dispose();
		fGraphicsManager.dispose();
	}
	/**
	 * Connects an MXML partitioner to the given document.
	 */
	public void connectPartitioner(IDocument document)
    {
        // The partitioner is connected before being set on the document so it has already seen the
        // content when partitions are first queried.
        IDocumentPartitioner partitioner = new MXMLFastPartitioner();
        partitioner.connect(document);
        document.setDocumentPartitioner(partitioner);
    }
		
	/**
	 * Creates an MXML document for the given content, bound to the file of the active document.
	 * 
	 * @param content the document content
	 * @return the MXML document
	 */
	protected IFlexDocument getDocument(String content) {
		MXMLDocument doc = new MXMLDocument(content);
		// Binds the document to the file of the active editor, not one derived from the content;
		// this fails if there is no active document.
		doc.setIFile(EditorUtility.getActiveDocument().getIFile());
		return doc;
 	}
	
}
