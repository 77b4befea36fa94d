package com.adobe.flexbuilder.editors.common.sourcepub;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexDocumentProvider;
import com.adobe.flexbuilder.editors.derived.utils.AttributeRange;
import com.adobe.flexbuilder.editors.derived.utils.DocumentScanner;
import com.adobe.flexbuilder.editors.derived.utils.NamedTextAttribute;
import com.adobe.flexbuilder.editors.derived.utils.XMLWriter;
import com.adobe.flexbuilder.project.asn.ASNBridge;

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

public abstract class AbstractSourcePublisher implements ISourcePublisher
{
	/**
	 * Constructor
	 */
	protected AbstractSourcePublisher()
	{
		super();
	}

	/**
	 * Create the document provider to be used to convert source files
	 * 
	 * @return create a document provider
	 */
   protected abstract IDocumentProvider createDocumentProvider();

   /**
    * Get the scanner map for the conversion
    * 
    * @return mapping of style strings to style ranges
    */
   protected abstract HashMap getScannerMap(); 
   
	public IPath getOutputPath(IPath sourcePath)
	{
		return sourcePath.addFileExtension("html"); //$NON-NLS-1$
	}

	/**
	 * Writes sourceFile as an HTML page into targetFolder; depth is how many folders below the
	 * publish root it sits, used to reach the shared stylesheet. Returns false when the product
	 * has expired or the document can't be converted.
	 */
	public boolean publishSource(IFile sourceFile, IPath targetFolder, int depth)
	throws IOException, CoreException
    {
		boolean result = true;

		///Check expired version
        if (ASNBridge.getDefault().isFlexBuilderExpired())
            return false;
        
		// generate the HTML page code for this file
		IPath targetFile = getOutputPath( targetFolder.append( sourceFile.getName()));		
		// The output is UTF-8, matching the charset declared in the meta tag below.
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile.toFile()), "UTF-8"))); //$NON-NLS-1$
		
		try
		{
			// This mark-of-the-web comment lets the page open from the local disk with
			// internet-zone settings.
			writer.println("<!-- saved from url=(0014)about:internet -->"); //$NON-NLS-1$
			writer.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"); //$NON-NLS-1$
	        writer.println("<html xmlns=\"http://www.w3.org/1999/xhtml\">"); //$NON-NLS-1$
	        writer.println("<head>"); //$NON-NLS-1$
	        writer.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"); //$NON-NLS-1$
	        writer.println("<title>" + XMLWriter.getEscaped(sourceFile.getName()) + "</title>"); //$NON-NLS-1$ //$NON-NLS-2$
	        String dotDotPath = ""; //$NON-NLS-1$
	        // Each level of depth adds one "../"; for example depth 2 gives
	        // "../../SourceStyles.css".
	        for (int i = 0; i < depth; i++)
	        	dotDotPath += "../"; //$NON-NLS-1$
	        writer.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + dotDotPath + "SourceStyles.css" + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	        writer.println("</head>"); //$NON-NLS-1$

	        writer.println();
	        writer.print("<body><pre>"); //$NON-NLS-1$
			
			// convert the document contents as code to HTML
	        FileEditorInput input = new FileEditorInput(sourceFile);
	        IDocumentProvider provider = DocumentProviderRegistry.getDefault().getDocumentProvider(input);
            provider.connect(input);
	        IDocument document = provider.getDocument(input);
	        IDocumentPartitioner tempPartitioner = null;
	        // tell the document how to partition itself (the name used
	        // here is arbitrary, since getPartitioner just needs to
	        // return the actual partitioner to use)
	        if (document.getDocumentPartitioner() == null) {
	        	if (provider instanceof AbstractFlexDocumentProvider) {
	        		// connect the partitioner directly.  This is a bit of a hack because 
	        		// the entire system expects that document providers will hook up partitioners,
	        		// but the derived data system doesn't rely on this, and we don't
	        		// want the document synchronized to save it.  
	        		AbstractFlexDocumentProvider flexProvider = (AbstractFlexDocumentProvider)provider;
	        		tempPartitioner = flexProvider.getPartitioner();
	        		tempPartitioner.connect(document);
	        		// force it back into the document
	        		document.setDocumentPartitioner(tempPartitioner);
	        	} else {
	        		assert false;
	        	}
	        }
            HashMap scannerMap = getScannerMap();
            // Scanning yields style ranges in document order, and each is emitted in turn so the
            // HTML reproduces the full text.
            AttributeRange[] ranges = DocumentScanner.scanDocument(document,
					sourceFile.getName(), scannerMap,
                    "__flex_partitioner"); //$NON-NLS-1$
            for (int i = 0; i < ranges.length; i++)
            {
	               generateHTML(writer, document, ranges[i].offset, ranges[i].length,
                            ranges[i].attribute);
            }
            if (tempPartitioner != null) {
            	// remove the temporary partitioner again
            	tempPartitioner.disconnect();	
            	document.setDocumentPartitioner(null);
            }
            provider.disconnect(input);

	        writer.println("</pre></body>"); //$NON-NLS-1$
	        writer.println("</html>"); //$NON-NLS-1$
		}
        catch (BadLocationException e)
		{
			CommonPlugin.log("Source publish: Couldn't convert document " + sourceFile.getName(), e); //$NON-NLS-1$
			result = false;
		}
		finally
		{
			writer.close();
		}
		
		return result;
	}
	
	private void generateHTML(PrintWriter writer, IDocument document,
			int offset, int length, NamedTextAttribute attribute)
			throws IOException, BadLocationException
	{
	    // Ranges without an attribute are written as plain escaped text with no span.
	    String styleName = attribute == null ? null : attribute.getName();

		if (styleName != null)
		    writer.print("<span class=\"" + styleName + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
	            
		String escapedStr = XMLWriter.getEscaped(document.get(offset, length));
		// Tabs become four spaces after escaping, so the pre block keeps a fixed indent width.
		escapedStr = escapedStr.replaceAll("\t", "    "); //$NON-NLS-1$ //$NON-NLS-2$
		writer.print(escapedStr);

		if (styleName != null)
	        writer.print("</span>"); //$NON-NLS-1$
	}
}
