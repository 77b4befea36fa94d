/*
 * Gives the detail line of a type dialog. A definition gets the path of its containing source
 * file, looked up in the compiler project that holds it, and the definition's icon, both read
 * under the CMFactory lock. Other objects get the plain LabelProvider text and image.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ExtraDetailLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IDefinition) {
			synchronized (CMFactory.getLockObject()) {
				return ((IDefinition)element).getContainingSourceFilePath(CodeModelSupport.findCompilerProjectForDefinition(((IDefinition)element)));
			}
		}

		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IDefinition) {
			synchronized (CMFactory.getLockObject()) {
				return ASDefinitionLabelProvider.getImageForDefinition((IDefinition)element);
			}
		}

		return super.getImage(element);
	}

}
