package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.FunctionTemplateElement;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

/**
 * Generate the text required to insert a single function stub in an MXML <script>
 */
public class MXMLFunctionTemplateElement extends FunctionTemplateElement 
{	
	/**
	 * Set by each generate call; stays 0 until generate has run.
	 */
	private int replacementLength = 0;

    
    /**
     * Constructor
     * 
     * @param templateId - template Id
     */
    public MXMLFunctionTemplateElement(String templateId) 
    {
        super(templateId);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.as.core.document.internal.FunctionTemplateElement#generate(com.adobe.flexide.editorcore.document.IFlexDocument, com.adobe.flexide.as.core.document.InsertLocation)
     */
	public String generate(IFlexDocument document, InsertLocation location)
	{
		if (!(document instanceof MXMLDocument))
			return ""; //$NON-NLS-1$
			
		// if we aren't working with an MXMLInsertScriptContentLocation then just
		// pass the responsibility up to FunctionTemplateElement.
		if (!(location instanceof MXMLInsertScriptContentLocation))
			return super.generate(document, location);
		
		
		MXMLDocument mxmlDocument = (MXMLDocument)document;
		
		MXMLInsertScriptContentLocation mxmlLocation = (MXMLInsertScriptContentLocation)location;
		
		// Build the Body of the Method with the proper indent and then 
		// pass the work up to the InsertScriptContentLocation.generate() method.
		String newline = EditorUtility.getDelimiter(document, location.getOffset());
		int insertOffset = location.getOffset();
		
		// A trailing newline is added here, unlike the plain function element, to separate the
		// stub from what follows.
		String body = this.generateMethodStub(document, mxmlLocation.getBodyColumn(),  newline, insertOffset) + newline;
		String result = mxmlLocation.generate(mxmlDocument, body);
		
		// Length of the wrapper text before the body, for example 20 if 20 characters of tag and
		// CDATA precede it; -1 if the body is not found in the result.
		replacementLength = result.indexOf(body);
		
		return result;
		
		
	}
	
	/**
	 * Returns the position in the generated text where the method body starts.
	 */
	public int getReplacementLength()
	{
		return this.replacementLength;
	}
	
}
