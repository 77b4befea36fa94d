/*
 * Contract for the open-type dialog's data source. Setters configure which types are left out or
 * kept, and getDefinitions returns the definitions for a project specification using those
 * settings.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.as.core.IASContentProvider;

public interface IOpenTypeDataProvider extends IASContentProvider {
	public IDefinition[] getDefinitions(IProjectSpecification projectSpec);
	public void setIncludeExcludedTypes(boolean include);
	public void setShowFinalClasses(boolean showFinal);
	public void setExcludedTypes(ITypeDefinition[] types);
	public void setExcludedTypes(String[] types);
	public void setOnlyShowRecommended(boolean showRecommended);
}
