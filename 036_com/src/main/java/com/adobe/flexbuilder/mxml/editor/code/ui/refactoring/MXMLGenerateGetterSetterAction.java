package com.adobe.flexbuilder.mxml.editor.code.ui.refactoring;

import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.GenerateGetterSetterAction;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.viewers.ISelection;

/**
 * This class is an MXML version of the GenerateGetterSetter action for the AS Editor.
 * Since actionscript code is written usually in <fx:script> tag, the variables need to be
 * available only in the <fx:script> tag only. 
 *
 */
@SuppressWarnings("restriction")
public class MXMLGenerateGetterSetterAction extends GenerateGetterSetterAction
{
	/**
	 * When the selection changes, we only want to enable the action if the currently selected 
	 * variable declaration is inside the right tags. First, if the insert point offset is inside
	 * a tag then we don't want to add to that tag and we set the action enable flag to false 
	 * Then we get the tag data for the corresponding offset value. If there is no tag then we
	 * can't be in the fx:script tag and therefore set the enable flag to false.
	 * If there is a tag, then we check if the tag name doesn't end with "Script" then we can't be
	 * inside the fx:script tag and disable this action. If it ends with Script then we check
	 * if it is the fx:script tag, if yes then check for variable otherwise disable the action.
	 */
	@Override
	public void handleSelectionChanged(ISelection selection)
	{
		// The cast below assumes the active document is an IMXMLDataProvider; a document that
		// isn't one throws ClassCastException before the BaseASModel check runs.
		IFlexDocument curDoc = fEditor.getCurrentActiveDocument();
		IMXMLDataProvider provider = (IMXMLDataProvider)curDoc;
		boolean enable = false;
		if(curDoc instanceof BaseASModel)
		{
			int offset = fEditor.getInsertionPointOffset();
			MXMLOffsetInformation info = new MXMLOffsetInformation(offset, provider);
			// An insertion point inside a tag's own markup never enables the action.
			if(!info.isInsideTag())
			{
				MXMLTagData tagData = info.getContainingTag();
				if(tagData != null)
				{
					String tagName = tagData.getName();
					// The suffix test is a cheap filter; the exact script tag name is confirmed
					// next against the language's resolved name, prefix included.
					if(tagName.endsWith("Script"))
					{
						XMLName xmlName = provider.getCoreMXMLLanguage().resolveScript();
						PrefixedXMLName prefixXMLname = new PrefixedXMLName(tagName, provider.getPrefixToXmlNamespaceMap());
						if(xmlName.equals(prefixXMLname))
						{
							// Only a member variable declaration around the offset enables
							// generation; local variables return null here.
							Object variable = ((BaseASModel)curDoc).getMemberVariableDeclarationAroundOffset(offset);
							if(variable != null)
								enable = true;
						}

					}
				}
			}
		}
		// Always called, so every path that finds no match leaves the action disabled.
		setEnabled(enable);
	}
}
