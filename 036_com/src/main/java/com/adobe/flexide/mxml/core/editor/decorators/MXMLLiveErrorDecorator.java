/*
 * Gives the live-error decorator a node validator that accepts an identifier only when it lies
 * inside an MXML script tag that is not nested two levels below a component tag, and when its name
 * occurs as a whole, case-sensitive word from that tag's start onward. The constructor installs
 * the validator into the inherited fNodeValidator field, so the base decorator's position checks
 * go through it.
 */
package com.adobe.flexide.mxml.core.editor.decorators;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexide.as.core.decorators.INodeValidator;
import com.adobe.flexide.as.core.decorators.LiveErrorDecorator;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IRegion;

public class MXMLLiveErrorDecorator
    extends LiveErrorDecorator
{
	public MXMLLiveErrorDecorator()
	{
		fNodeValidator = new NodeValidator();
	}
	
	private class NodeValidator implements INodeValidator
	{
		/**
		 * Validates any ASNodes found in an <code>&lt;mx:Script></code> tag of an MXML file
         */
        public boolean validateNodePosition(IIdentifierNode node, IFlexDocument document)
        {
    		// The document is cast to both IMXMLDataProvider and MXMLDocument, so it must be both;
    		// any other document type throws ClassCastException here.
    		IMXMLDataProvider dataProvider = (IMXMLDataProvider)document;
    		MXMLData data = dataProvider.getMXMLData();
    		// The tag found is the innermost tag whose range contains the identifier's start
    		// offset, or null when no tag surrounds it.
    		IMXMLTagData outerTag = data.findTagOrSurroundingTagContainingOffset(node.getStart());
    		XMLName scriptTag = dataProvider.getCoreMXMLLanguage().resolveScript();
    		MXMLDocument doc = (MXMLDocument)document;
    		// The expected script tag name is built by the document and compared to the found
    		// tag's name as plain text, so a differently written tag name does not match.
    		String script = doc.buildTagName(scriptTag);
	        if (outerTag != null && outerTag.getName().equals(script))
	        {
	        	XMLName compTag = dataProvider.getCoreMXMLLanguage().resolveComponent();
	        	String component = doc.buildTagName(compTag);
	        	// A script tag whose grandparent is the component tag is rejected.
	        	IMXMLTagData parentComp = outerTag.getParentTag();
	        	if (parentComp != null)
	        	{
	        		IMXMLTagData parent = parentComp.getParentTag();
	        		if (parent != null && parent.getName().equals(component))
	        		{
	        			return false;
	        		}
	        	}
	        	FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(document);
	        	try
	        	{
		        	// The search runs forward, case-sensitive, whole-word and without regular
		        	// expressions, starting at the script tag's start and not bounded by the tag's
		        	// end.
		        	IRegion find = finder.find(outerTag.getStart(), node.getName(), true, true, true, false);
		        	if (find == null)
		        	{
		        		return false;
		        	}
	        	}
	        	catch (BadLocationException badLocation)
	        	{
	        		return false;
	        	}
	        	catch (IndexOutOfBoundsException badLocation)
	        	{
	        		return false;
	        	}
	        	return true;
	        }
	        return false;
        }
	}
}
