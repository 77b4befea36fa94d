/*
 * Shared helpers for style modification strategies. One saves every dirty open editor, in the
 * active window's pages, whose name equals a file's name. The other returns the block an
 * aggregation reports at index 0 of its last style blocks.
 */
package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.designmodel.IStyleBlock;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractStyleModificationStrategy
{
	protected void saveEditorForFile( IFile file )
	{
		IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
		for ( IWorkbenchPage page : pages )
		{
			IEditorReference[] editorRefs = page.getEditorReferences();
			for ( IEditorReference ref : editorRefs )
			{
				String name = ref.getName();
				// Editors are matched by displayed name against the file's simple name, not its
				// path; saveEditor runs with confirm false, so the user is not prompted.
				if ( ref.isDirty() && name.equals( file.getName() ) )
					ref.getPage().saveEditor( ref.getEditor( false ), false );
			}
		}
	}
	
	protected IStyleBlock getStyleBlock( IStyleRuleAggregation aggregation )
	{
		return aggregation.getLastStyleBlock( 0 );
	}
}
