/*
 * Label provider contract for the open-type dialog, adding the text used to filter a type or
 * qualified name and the project specification that labels are computed against.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import org.eclipse.jface.viewers.ILabelProvider;

public interface IOpenTypeLabelProvider extends ILabelProvider {

	public String getFilterString(ITypeDefinition type);

	public String getFilterString(String fullyQualifiedName);

	public void setProjectSpecification(IProjectSpecification spec);
}
