package com.adobe.flexide.as.core.ui.outliner;

/**
 * The sort action used for the file outliner. The action keeps the import
 * declarations collapsed after sorting.
 */
public class ActionScriptSorterAction extends AlphaSorterAction
{

	public ActionScriptSorterAction(ActionScriptOutliner outliner)
	{
		super(outliner);
	}

	/**
	 * The import declarations should be kept in collapsed state.
	 *
	 */
	protected void collapseImports()
	{
		
		// The cast assumes every expanded element is an ActionScriptTreeElement.
		Object[] element = fOutliner.getTreeViewer().getExpandedElements();
		for(int i =0;i<element.length;i++)
		{
			if (((ActionScriptTreeElement)element[i]).id.equals("0importTreeElem"))
			{
				fOutliner.getTreeViewer().setExpandedState(element[i],false);
				break;
			}			
		}
	}
	
	
	/**
	 * This overriden method invokes the method to collapse import declarations.
	 */
	public void run()
	{
		// The sort runs first, because re-sorting can re-expand the import container.
		super.run();
		
		collapseImports();
	}
}
