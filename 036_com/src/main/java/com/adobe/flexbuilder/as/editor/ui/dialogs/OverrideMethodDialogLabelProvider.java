/*
 * Supplies images and text for the override dialog tree. Type nodes are
 * OverrideMethodsProcessorNode elements, and method entries are ASDefinition elements. Definition
 * links are resolved inside the CMFactory lock. Any other element gets a null image and null text.
 * The listener methods do nothing, and isLabelProperty returns false, so no property change
 * triggers a relabel.
 */
package com.adobe.flexbuilder.as.editor.ui.dialogs;

import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import com.adobe.flexbuilder.as.editor.core.OverrideMethodsProcessor.OverrideMethodsProcessorNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.lookup.ASDefinition;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

class OverrideMethodDialogLabelProvider implements ILabelProvider 
{
	public Image getImage(Object element) 
	{
		if (element instanceof OverrideMethodsProcessorNode) 
		{
			synchronized (CMFactory.getLockObject()) 
			{
				return ASDefinitionLabelProvider.getImageForDefinition(((OverrideMethodsProcessorNode) element).getType().getDefinitionLink().resolveLink());
			}
		} 
		else if (element instanceof ASDefinition) 
		{
			synchronized (CMFactory.getLockObject()) 
			{
				return ASDefinitionLabelProvider.getImageForDefinition(((ASDefinition) element).getDefinitionLink().resolveLink());
			}
		}
		
		return null;
	}
	
	public String getText(Object element) 
	{
		// Type nodes are labelled by their short name only, without resolving the link.
		if (element instanceof OverrideMethodsProcessorNode) 
		{
			return ((OverrideMethodsProcessorNode) element).getType().getDefinitionShortName();
		}
		else if (element instanceof ASDefinition) 
		{
			synchronized (CMFactory.getLockObject()) 
			{
				IDefinition def = ((ASDefinition) element).getDefinitionLink().resolveLink();
				
				// A definition that is not a function gets no text.
				if (! (def instanceof IFunctionDefinition))
				{
					return null;
				}
				
				IFunctionDefinition func = (IFunctionDefinition) def;
				StringBuilder builder = new StringBuilder();
				// Produces labels such as "get name(...):Type". An accessor gets a "get " or "set
				// " prefix, followed by the base name, the argument signature, a colon and the
				// return type.
				if ((func instanceof IGetterDefinition))
				{
					builder.append("get ");
				}
				if ((func instanceof ISetterDefinition))
				{
					builder.append("set ");
				}
				
				String shortName = func.getBaseName();
				
				String returnType = func.getReturnTypeAsDisplayString();
				// Example: a getter named parentApplication is always shown with
				// ITypeConstants.Object as its return type, whatever its declared display type is.
				if ((func instanceof IGetterDefinition) && shortName.equals("parentApplication"))
				{
					returnType = ITypeConstants.Object;
				}
				
				builder.append(shortName + ASDefinitionLabelProvider.getArgumentSignature(func) + ":" + 
								returnType);
				return builder.toString();
			}
		}
		
		return null;
	}
	
	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {

	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}
	
}
