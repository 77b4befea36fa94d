/*
 * Writes one source file as a UTF-8 XHTML page in which each syntax-highlighted range becomes a
 * span whose class is the range's attribute name. Subclasses supply a document provider and the
 * scanner map; the scanner map, together with the "__flex_partitioner" partitioning, lets
 * DocumentScanner split the document into styled ranges. publishSource connects the file's
 * document, installs a temporary partitioner if the document has none, and emits the ranges in
 * order through generateHTML. It then removes the temporary partitioner and disconnects.
 */
package com.adobe.flexbuilder.editorcore.sourcepub;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editors.derived.utils.AttributeRange;
import com.adobe.flexbuilder.editors.derived.utils.DocumentScanner;
import com.adobe.flexbuilder.editors.derived.utils.NamedTextAttribute;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * A base class for publishing marked up styled source to a folder
 * hierarchy.
 *
 */
public abstract class AbstractSourcePublisher implements ISourcePublisher
{
	protected AbstractSourcePublisher()
	{
	}
	
	/**
	 * Instantiate a document provider for this source publisher.
	 * @return the newly instantiated document provider
	 */
	protected abstract IDocumentProvider createDocumentProvider();
	
	
	/**
	 * Get the map of scanners used to retrieve document syntax information.
	 * @return a hash containing a key/value association of content types 
	 * and ITokenScanners
	 */
	protected abstract HashMap getScannerMap();
	
	 /* (non-Javadoc)
	  * @see com.adobe.flexbuilder.editorcore.sourcepub.ISourcePublisher#getOutputPath(org.eclipse.core.runtime.IPath)
	  */
	 public IPath getOutputPath(IPath sourcePath)
	 {
	 	// Appends rather than replaces the extension, so src/Main.mxml becomes src/Main.mxml.html.
	 	return sourcePath.addFileExtension("html");
	 }


	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editorcore.sourcepub.ISourcePublisher#publishSource(org.eclipse.core.resources.IFile, 
	 * org.eclipse.core.runtime.IPath, int)
	 */
	public boolean publishSource(IFile sourceFile, IPath outFolder,
		int depth) throws IOException, CoreException
	{
		boolean result = true;
		// Nothing is published while the product action indicator is above 1.
		
		ASNBridge bridge = ASNBridge.getDefault();
		
		// Returns before any output file is created.
		if (bridge.getProductActionIndicator() > 1)
			return false;
		
		IPath outPath = getOutputPath(outFolder.append(sourceFile.getName())); 
		// Opening the stream replaces any existing file of that name. An IOException at this point
		// propagates before the try, so nothing is closed or logged here.
		PrintWriter out = new PrintWriter(
		        new BufferedWriter(
		                new OutputStreamWriter(
		                        new FileOutputStream(
		                                outPath.toFile()),
		                                "UTF-8")));
		// The finally block closes the writer on every path; a CoreException from the provider
		// propagates after the close.
		try
		{
			out.println("<!-- saved from url=(0014)about:internet -->");
			out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
			out.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
			out.println("<head>");
			out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
			out.println("<title>" + XMLUtil.escapeCharacterData(sourceFile.getName()) + "</title>");
			
			// Relative path from the html file up to FILENAME_STYLESHEET,
			// one "../" per level of depth.
			String relPath = "";
			// For a depth of 2, relPath becomes "../../", giving href="../../SourceStyles.css"; a
			// depth of 0 or less leaves the stylesheet beside the page.
			for (int i=0; i<depth; i++)
				relPath += "../";
						
			out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + relPath + FILENAME_STYLESHEET + "\"/>");
			out.println("</head>");
			out.println();
			out.print("<body><pre>"); // Note - explicitly no line break
			
			FileEditorInput fileInput = new FileEditorInput(sourceFile);
			IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(fileInput);
			// The provider must be connected before getDocument returns this file's document.
			provider.connect(fileInput);
			IDocument document = provider.getDocument(fileInput);
			// A non-null value marks that this method installed the partitioner and so must remove
			// it afterwards.
			IDocumentPartitioner tempPartitioner = null;
		
			//	Make sure the document has a partitioner.
			if (document.getDocumentPartitioner() == null)
			{
				if (provider instanceof AbstractFlexDocumentProvider)
				{
					AbstractFlexDocumentProvider flexDocumentProvider = (AbstractFlexDocumentProvider)provider;
					tempPartitioner = flexDocumentProvider.getPartitioner();
					// The partitioner is connected to the document before being installed, so it
					// can partition the text before scanning begins.
					tempPartitioner.connect(document);
					document.setDocumentPartitioner(tempPartitioner);
				}
				else
				{
					assert(false);
				}
			}
			
			HashMap scannerMap = getScannerMap();
			AttributeRange[] ranges = DocumentScanner.scanDocument(document,
				sourceFile.getName(), scannerMap, "__flex_partitioner");
			for (int i=0; i<ranges.length; i++)
				generateHTML(out, document, ranges[i].offset, ranges[i].length, 
					 ranges[i].attribute);
					
			// Clean up the temporary partitioner, if one was installed above.
			if (tempPartitioner != null)
			{
				tempPartitioner.disconnect();
				document.setDocumentPartitioner(null);
			}
			
			provider.disconnect(fileInput);
			
			out.println("</pre></body>");
			out.println("</html>");
		}
		catch(BadLocationException e)
		{
			// The partial HTML written so far stays on disk, and false is returned.
			FlexBuilderEditorCore.log("Source publish: " + 
				"Couldn't convert document " + sourceFile.getName(), e);
			result = false;
		}
		finally
		{
			out.close();
		}
	
		return result;
	}

	private void generateHTML(PrintWriter out, IDocument document, int offset, int length,
		NamedTextAttribute attribute)
		throws IOException, BadLocationException
	{
		// A null attribute or attribute name writes the text with no span. The class name is
		// inserted as is, while the text is escaped for XML before tabs are expanded, so "\tx"
		// becomes "    x".
		String style = (attribute == null ? null : attribute.getName());

		if (style != null)	
			out.print("<span class=\"" + style +"\">");

		String value = document.get(offset, length);
		value = XMLUtil.escapeCharacterData(value);
		value = value.replaceAll("\t", "    ");
		out.print(value);

		if (style != null)	
			out.print("</span>");
	}
	
}
