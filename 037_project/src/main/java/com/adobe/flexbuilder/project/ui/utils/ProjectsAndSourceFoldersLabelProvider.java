package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.refactoring.core.PackageFolder;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Gives PackageFolder elements package icons and their own text, and defers everything else to the
 * decorating workbench provider.
 */
public class ProjectsAndSourceFoldersLabelProvider implements ILabelProvider
{
	protected ILabelProvider fDecoratingWorkbenchLabelProvider;

	public ProjectsAndSourceFoldersLabelProvider()
	{
		fDecoratingWorkbenchLabelProvider = WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider();
	}

	public Image getImage(Object element)
	{
		Image result = null;

		// This is a PackageFolder (either source package or package from
		// external library)
		if (element instanceof PackageFolder)
		{
			PackageFolder packageFolder = (PackageFolder)element;

			// A folder with code files or other files gets the package icon. Only one without file
			// children gets the empty-package icon.
			if (packageFolder.hasCodeFileChildren())
			{
				// This is a source package.
				result = FlexImageDatabase.get("/icons/project/obj/package_obj.gif"); //$NON-NLS-1$
			}
			else if (packageFolder.hasFileChildren())
			{
				// This is a package inside an external library zip file
				result = FlexImageDatabase.get("/icons/project/obj/package_obj.gif"); //$NON-NLS-1$
			}
			else
			{
				// This is an empty package inside a folder
				result = FlexImageDatabase.get("empty_pack_obj"); //$NON-NLS-1$
			}
		}
		else
		{
			result = fDecoratingWorkbenchLabelProvider.getImage(element);
		}

		return result;
	}

	public String getText(Object element)
	{
		String result;

		if (element instanceof PackageFolder)
		{
			result = ((PackageFolder)element).toString();
		}
		else
		{
			result = fDecoratingWorkbenchLabelProvider.getText(element);
		}

		return result;
	}

	/**
	 * Listeners are not kept, and isLabelProperty always returns false, so viewers are never told
	 * to relabel.
	 */
	public void addListener(ILabelProviderListener listener)
	{
	}

	public void dispose()
	{
		// Disposes the delegate this provider obtained.
		fDecoratingWorkbenchLabelProvider.dispose();
	}

	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	public void removeListener(ILabelProviderListener listener)
	{
	}
}
