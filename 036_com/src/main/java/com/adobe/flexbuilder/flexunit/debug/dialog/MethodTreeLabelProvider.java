/*
 * Gives icons and labels to the four kinds of node in the FlexUnit test tree: package names as
 * strings, Level groups, test classes and test methods. Names read from code-model definitions are
 * fetched while holding the shared code-model lock. The listener and disposal methods do nothing,
 * since no listeners or resources are kept.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

class MethodTreeLabelProvider implements ILabelProvider {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener)
	{

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#dispose()
	 */
	public void dispose()
	{

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property)
	{
		// Return false as we do not need property change updates
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener)
	{
		
	}

	public Image getImage(Object element)
	{
		// The type checks follow the tree from its top level down. Any other element gets no
		// image.
		if(element instanceof String){
			return FlexImageDatabase.get("icons/debugdialog/package.png");
		}
		else if(element instanceof Level){
		return FlexImageDatabase.get("icons/debugdialog/folder_18_18.png");
		}
		else if(element instanceof IClassDefinition)
		{
			return FlexImageDatabase.get("icons/debugdialog/fb_as_16x16.png");
		}
		else if(element instanceof IFunctionDefinition)
		{
			return FlexImageDatabase.get("icons/debugdialog/only_public.gif");
		}
				
		return null;
	}

	public String getText(Object element)
	{
		if(element instanceof String)
		{
			// The default package has an empty name, so it gets a readable label instead of a
			// blank row.
			if(element.equals(""))
			{	
				return "default package";
			}
			
			return (String)element;
		}
		else if(element instanceof Level)
		{
			return ((Level)element).getLevelName();
		}
		else if(element instanceof IClassDefinition)
		{
			IClassDefinition classToMap = (IClassDefinition)element;
			String name;
			// Reading the name under the code-model lock serializes this read with the other code
			// that holds that lock, including the content provider.
			synchronized (CMFactory.getLockObject()) 
			{
				name = classToMap.getBaseName();
			}
			return name;
		}
		else if(element instanceof IFunctionDefinition)
		{
			IFunctionDefinition funcToMap = (IFunctionDefinition)element;
			String label;
			synchronized (CMFactory.getLockObject()) 
			{
				// Methods get parentheses appended, so a method named testAdd is shown as
				// testAdd().
				label = funcToMap.getBaseName()+"()";
			}
			return label;
		}
		
		return null;	
	}

}
