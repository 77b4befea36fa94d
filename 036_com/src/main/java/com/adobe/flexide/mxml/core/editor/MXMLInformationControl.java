package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexInformationControl;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;

/**
 * This extends {@link FlexInformationControl} to make it AS/MXML 
 * aware. It parses the input content and creates an appropriate
 * partitioner over it. 
 * 
 * This is used for showing AS or MXML hovers</br>
 * 
 */
public class MXMLInformationControl extends FlexInformationControl
{
	// Set by getConfiguration() while the superclass constructor creates the viewer.
	private GraphicsManager fGraphicsManager;

	/**
	 * A throwaway document for hover text that borrows the namespace prefixes of the active
	 * editor, so prefixed tag names in a hover fragment resolve the same way.
	 */
	private class HoverMXMLDocument extends MXMLDocument 
	{

		public HoverMXMLDocument(String content)
		{
			super(content);
		}
		
		/**
		 * The prefix map that needs to be set for mxml hovers
		 * to resolve.
		 * 
		 * @param prefixMap
		 */
		public void setPrefixMap(PrefixMap prefixMap)
		{
			fPrefixToXmlNamespaceMap = prefixMap;
		}
		
	}
	
	public MXMLInformationControl(Shell parent, int shellStyle, int style,
			String symbolicFontName, String statusFieldText)
	{
		super(parent, shellStyle, style, symbolicFontName, statusFieldText);
	}

	public MXMLInformationControl(Shell parent, String symbolicFontName)
	{
		super(parent, symbolicFontName);
	}
	
	public SourceViewerConfiguration getConfiguration() {
		fGraphicsManager = new GraphicsManager();
		return new MXMLCoreSourceViewerConfig(fGraphicsManager);
	}
	
	public void dispose() {
		super.dispose();
		fGraphicsManager.dispose();
	}
	
	/**
	 * MXML documents get the MXML partitioner and everything else the ActionScript one; connect
	 * must run before the partitioner is installed on the document.
	 */
	public void connectPartitioner(IDocument document) {
		IDocumentPartitioner part = null;
		if (document instanceof MXMLDocument) {
			part = new MXMLFastPartitioner();
		} else {
			part = new ActionScriptFastPartitioner();
		}
		part.connect(document);
		document.setDocumentPartitioner(part);
	}
	
	/**
	 * Content whose trimmed text starts with "<" is treated as MXML and anything else as
	 * ActionScript. Either way the file of the active document is attached, so an active document
	 * must exist.
	 */
	protected IFlexDocument getDocument(String content) {
		IFlexDocument doc = null;
		String trimmedContent = content.trim();
		if (trimmedContent.startsWith("<")) {
			// MXML
			doc = new HoverMXMLDocument(content);
			IFlexDocument currentDocument = EditorUtility.getActiveDocument();
			((HoverMXMLDocument)doc).setIFile(currentDocument.getIFile());
			// The prefix map is copied only when the active editor is MXML; otherwise the hover
			// document keeps its own.
			if (currentDocument instanceof MXMLDocument)
			{
				((HoverMXMLDocument)doc).setPrefixMap(((MXMLDocument)currentDocument).getPrefixToXmlNamespaceMap());
			}
			
		} else {
			// AS
			doc = new ASDocument(content);
			doc.setIFile(EditorUtility.getActiveDocument().getIFile());			
		}
		
		return doc;
	}

}
