/*
 * Builds the text that adds import statements to an MXML script block. Each name in fNames becomes
 * one line, indented to the location's body column and ended with the document's line delimiter.
 * The lines are then passed to the location's generate method. Non-MXML documents and other
 * location types yield an empty string.
 */
package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.ImportElement;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

public class MXMLImportElement extends ImportElement 
{	
    /**
     * Constructor
     */
    public MXMLImportElement()
    {
        super();
    }

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.internal.ImportElement#generate(com.adobe.flexide.editorcore.document.IFlexDocument, com.adobe.flexide.as.core.document.InsertLocation)
	 */
	public String generate(IFlexDocument document, InsertLocation location) 
	{
		if (!(document instanceof MXMLDocument))
			return ""; //$NON-NLS-1$
			
		// if we aren't working with an MXMLInsertScriptContentLocation then just
		// ignore.
		if (!(location instanceof MXMLInsertScriptContentLocation))
			return ""; //$NON-NLS-1$
				
		MXMLDocument mxmlDocument = (MXMLDocument)document;
		MXMLInsertScriptContentLocation mxmlLocation = (MXMLInsertScriptContentLocation)location;
		String newline = null;
		
        try 
        {
            // The delimiter comes from the line that holds the insert offset. The last line of a
            // document has none, which leaves newline null.
            int lineNumber = mxmlDocument.getLineOfOffset(location.getOffset());
            newline = mxmlDocument.getLineDelimiter(lineNumber);
        } 
        catch (BadLocationException e) 
        {
        	// newline will be null
        }
        
        if (newline == null)
            newline = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

  		String bodyText = WhitespaceUtility.convertColumnToWhitespace(mxmlLocation.getBodyColumn());
  		StringBuilder body = new StringBuilder();
  		
  		// For example, names a.B and c.D with body column 4 give two lines, each with the
  		// whitespace for column 4 followed by the statement that buildStatement makes for that
  		// name.
  		for (String name : this.fNames)
  		{
  			body.append(bodyText + this.buildStatement(name) + newline);
		}
  		
		return mxmlLocation.generate(mxmlDocument, body.toString());
	}

}
