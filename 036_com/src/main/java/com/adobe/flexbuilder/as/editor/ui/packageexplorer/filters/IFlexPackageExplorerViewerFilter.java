/*
 * Filter contract with an enabled flag and a type string; the TYPE_ constants also prefix
 * preference ids.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

public interface IFlexPackageExplorerViewerFilter {

	String TYPE_PATTERN_FILTER = "PATTERN_FILTER"; //$NON-NLS-1$
	
	String TYPE_TYPE_FILTER = "TYPED_FILTER"; //$NON-NLS-1$
	
	String TYPE_SPECIAL_FILTER = "SPECIAL_FILTER"; //$NON-NLS-1$
	
	boolean isEnabled();
	
	void setEnabled(boolean enabled);
	
	String getType();
}
