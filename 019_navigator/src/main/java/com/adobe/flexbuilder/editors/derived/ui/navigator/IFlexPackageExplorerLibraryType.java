package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.ui.IEditorPart;

/**
 * A class or interface inside a library.
 */
public interface IFlexPackageExplorerLibraryType extends IFlexPackageExplorerLibraryChild
{
	/**
	 * @return the editor already showing this type, or null
	 */
	public IEditorPart getOpenEditor();

	/**
	 * Opens the type's source in an editor.
	 * 
	 * @return whether an editor was opened
	 */
	public boolean openSourceInEditor();

	/**
	 * The link to the type's definition; its outline nodes offer the same kind of link.
	 */
	public Object getDefinitionLink();
}
