package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.FunctionElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

/**
 * Function stub generator that wraps the body for insertion into an MXML script block.
 */
public class MXMLFunctionElement extends FunctionElement 
{	
	
	/**
	 * Constructor
	 */
    public MXMLFunctionElement()
    {
        super();
    }
    
	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.internal.FunctionElement#generate(com.adobe.flexide.editorcore.document.IFlexDocument, com.adobe.flexide.as.core.document.InsertLocation)
	 */
	public String generate(IFlexDocument document, InsertLocation location)
	{
		// Non-MXML documents produce no text at all, not the ActionScript form.
		if (!(document instanceof MXMLDocument))
			return ""; //$NON-NLS-1$
			
		// if we aren't working with an MXMLInsertScriptContentLocation then just
		// pass the responsibility up to FunctionElement.
		if (!(location instanceof MXMLInsertScriptContentLocation))
			return super.generate(document, location);
		
		MXMLDocument mxmlDocument = (MXMLDocument)document;
				
		MXMLInsertScriptContentLocation mxmlLocation = (MXMLInsertScriptContentLocation)location;
		
		// Build the Body of the Method with the proper indent and then 
		// pass the work up to the InsertScriptContentLocation.generate() method.
		String newline = EditorUtility.getDelimiter(document, location.getOffset());
		int insertOffset = location.getOffset();
		
		String body = this.generateMethodStub(document, mxmlLocation.getBodyColumn(),  newline, insertOffset);
		// The location adds any script tag, CDATA wrapper and newlines around the body.
		return mxmlLocation.generate(mxmlDocument, body);
	}
}
