/*
 * Offers a quick-assist proposal that generates a function for an MXML property whose value names
 * a function that does not exist yet. The provider must call setDescriptor and setPropertyName
 * before apply(). apply() asks the descriptor for a template carrying the property's parameters
 * and return type, names it, makes it protected, marks where the name sits, and inserts it into
 * the document.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist.proposals;

import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.mxml.editor.code.quickassist.providers.IClassDescriptor;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;

public class MXMLSpecialFunctionProposal extends QuickAssistProposal
{
	private IClassDescriptor fDescriptor;
	
	/**
	 * Name typed in the attribute value; it becomes the name of the generated function.
	 */
	private String fFunctionName;
	
	/**
	 * Attribute name, used as the key when asking the descriptor for the function's signature.
	 */
	private String fPropertyName;
	
	public MXMLSpecialFunctionProposal(ITextViewer sourceViewer, int offset, String functionName)
	{
		super(sourceViewer, offset);
		fFunctionName = functionName;
        setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateFunction", new Object[]{functionName}));
        setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CreateFunctionInfo"));
	}

    /**
     * @see ICompletionProposal#getImage()
     */
    public Image getImage()
    {
        return FlexImageDatabase.get("protected");
    }

	@Override
	public void apply(ITextViewer viewer, int offset) 
	{
		MXMLDocument document = (MXMLDocument) viewer.getDocument();
		// fDescriptor and fPropertyName must already be set here; the provider only sets a
		// descriptor that reports this property as valid.
		IFunctionTemplateElement element = fDescriptor.getFunctionElement(document, fPropertyName);
		element.setName(fFunctionName);
		element.setNamespace(INamespaceConstants.protected_);

		// Mark the method name position in the function element.
		int adjustedOffset = EventHandlerUtility.adjustOffset(document, offset);
		Position methodNamePosition = new Position(adjustedOffset, fFunctionName.length());
		// The "method_name" key lets the template insertion find where the name lies within the
		// inserted function.
		element.addPosition("method_name", methodNamePosition);
		document.insertFunctionTemplate(element, offset, viewer, false, false, offset);
	}
	
	public void setDescriptor(IClassDescriptor descriptor)
	{
		fDescriptor = descriptor;
	}
	
	public void setPropertyName(String propertyName)
	{
		fPropertyName = propertyName;
	}
}
