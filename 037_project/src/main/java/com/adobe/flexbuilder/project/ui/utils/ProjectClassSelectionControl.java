package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Labeled tree between description area and classes to be included
 */
public class ProjectClassSelectionControl extends AbstractSelectionControl
{

	/**
	 * Label provider showing package icons for folders below source folders
	 * and file names without extensions
	 */
	private class CustomizedWorkbenchLabelProvider implements ILabelProvider
	{

		/**
		 * Delegate for every label except package icons and file-name text.
		 */
		private WorkbenchLabelProvider fLabelProvider;

		/**
		 * Constructor
		 */
		public CustomizedWorkbenchLabelProvider()
		{
			fLabelProvider = new WorkbenchLabelProvider();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object element)
		{
			if (element instanceof IFolder)
			{
				IFolder folder = (IFolder)element;
				// Only folders below a source folder get the package icon. Other folders keep the
				// workbench icon.
				if (isDescendantOfSourceFolder(folder))
				{
					// folder represents a package inside a source folder
					return FlexImageDatabase.get("/icons/project/obj/package_obj.gif"); //$NON-NLS-1$
				}
			}

			// This will handle getting elements normally
			return fLabelProvider.getImage(element);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element)
		{
			// Get the default label
			String text = fLabelProvider.getText(element);

			// Get rid of file extensions if they exist
			if (element instanceof IFile)
			{
				// strip the text after the last period
				int lastIndexOf = text.lastIndexOf("."); //$NON-NLS-1$
				// Only files are trimmed, so "Foo.as" shows as "Foo". Names without a period, and
				// folders such as "a.b", keep their full text.
				if (lastIndexOf != -1)
				{
					text = text.substring(0, lastIndexOf);
				}
			}

			return text;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener)
		{
			fLabelProvider.addListener(listener);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose()
		{
			fLabelProvider.dispose();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
		 *      java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property)
		{
			return fLabelProvider.isLabelProperty(element, property);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener)
		{
			fLabelProvider.removeListener(listener);
		}
	}

	// path to the project container
	private IContainer projectContainer;

	// button for specifying including all classes
	private Button includeAllClasses;

	// button for specifying including selected classes
	private Button selectClassesButton;

	/**
	 * Constructor
	 * 
	 * @param project
	 */
	public ProjectClassSelectionControl(IActionScriptProject project)
	{
		super(project, project.getSourceContainers(), null, FlexProjectUI.getString("ProjectClassSelectionControl.refresh")); //$NON-NLS-1$
		// getMainContainer returns null until this assignment runs, including during the base
		// constructor.
		projectContainer = project.getProject();
	}

	/**
	 * Get a customized label provider for the tree.
	 * 
	 * @return - customized workbench label provider
	 */
	protected IBaseLabelProvider getLabelProvider()
	{
		return new CustomizedWorkbenchLabelProvider();
	}

	/**
	 * Determines whether the extension specified is a valid extension
	 * 
	 * @param extension - the extension being checked
	 * @return boolean Returns true if the extension is valid, false otherwise
	 */
	protected boolean isExtensionMatch(String extension)
	{
		// The match is case-sensitive, so "AS" or "MXML" are not accepted.
		if (extension.equals("mxml") || extension.equals("as") || extension.equals("fxg")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			return true;
		}

		return false;
	}

	/**
	 * Get the main source container for this project
	 * 
	 * @return Main container of the project
	 */
	protected IContainer getMainContainer()
	{
		return projectContainer;
	}

	/**
	 * Creates the description area containing the include/exclude radio buttons
	 * 
	 * @param parent - container the description area resides in
	 */
	protected void createDescriptionArea(Composite parent)
	{

		String selectClassesText = FlexProjectUI.getString("BuildPathsPropertyPage.classesTabDesc"); //$NON-NLS-1$
		String allClassesText = FlexProjectUI.getString("BuildPathsPropertyPage.includeAllClasses"); //$NON-NLS-1$

		GridData gridData;
		
		// Create a button for all classes
		includeAllClasses = new Button(parent, SWT.RADIO);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		includeAllClasses.setLayoutData(gridData);
		includeAllClasses.setText(allClassesText);
		includeAllClasses.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				//enable the selection tree if include all is not selected
				if (fTree != null && !fTree.getTree().isDisposed())
					fTree.getTree().setEnabled(!includeAllClasses.getSelection());					
				// SWT also sends this event when the sibling radio deselects this one. The tree
				// enablement and observers therefore follow both choices.
				setChanged();
				notifyObservers();
			}
		});
		
		// Create a button for select classes
		selectClassesButton = new Button(parent, SWT.RADIO);
		// Shares the same GridData instance, so this button also spans two columns.
		selectClassesButton.setLayoutData(gridData);
		selectClassesButton.setText(selectClassesText);		
	}

	/**
	 * Get whether or not all classes will be included
	 * 
	 * @return True if all classes will be included, false otherwise
	 */
	public boolean getIncludeAllClasses()
	{
		return includeAllClasses.getSelection();
	}

	/**
	 * Set whether or not all classes will be included
	 * 
	 * @param - true to include all classes, false if not
	 */
	public void setIncludeAllClasses(boolean includeAll)
	{
		includeAllClasses.setSelection(includeAll);
		selectClassesButton.setSelection(!includeAll);
		// fTree must already exist. The tree is enabled only in select-classes mode.
		fTree.getTree().setEnabled(!includeAllClasses.getSelection());
	}

	/**
	 * Get the classes selected in the tree
	 * 
	 * @return String[] - array containing classes selected in the tree
	 */
	public String[] getSelectedClasses()
	{
		Object[] checkedItems = fTree.getCheckedElements();
		List<String> selectedClasses = new ArrayList<String>(checkedItems.length);

		for (int i = 0; i < checkedItems.length; i++)
		{
			if (checkedItems[i] instanceof IFile)
			{
				// A fully-qualified class name, such as com.a.b.Foo,
				// consists of a package "com.a.b" and a class name "Foo"
				// "package" in this case really do correspond to folders, and
				// are thus IContainers, and are the absolute segments of the
				// path to the IFile
				// <project>/src/com/a/b/Foo.as . However the package might be
				// located in any arbitrary source folder, such as
				// <project>/flexlibs/classes and the like, so strip off
				// segments until we find a source folder.

				IFile file = (IFile)checkedItems[i];
				IPath path = null;
				// A match in the project root is kept only until a more specific source folder
				// matches. For example, with "proj/src" as a source folder,
				// "proj/src/com/a/b/Foo.as" becomes "com/a/b/Foo.as".
				for (int index = 0; index < fSourceContainers.length; index++)
				{
					if (PathUtils.isDescendantOf(fSourceContainers[index], file, false))
					{
						path = PathUtils.absoluteToRelative(file.getFullPath(), fSourceContainers[index].getFullPath());
						// a match other than the project root is final, so
						// break
						if (!fSourceContainers[index].equals(projectContainer))
							break;
					}
				}

				// The path should not be null if the above algorithm works
				// correctly.
				assert path != null; 
				
				// As a fall back use the source relative path if the path is null.
				if (path == null)
					path = fProject.makeSourceRelativePath(file);
				
				// "com/a/b/Foo.as" becomes "com/a/b/Foo", and the loop below joins that to
				// "com.a.b.Foo".
				path = path.removeFileExtension();

				// build the final string joining the segments with periods
				String className = ""; //$NON-NLS-1$

				for (int j = 0; j < path.segmentCount(); j++)
				{
					className += path.segment(j);
					if (j < path.segmentCount() - 1)
					{
						className += "."; //$NON-NLS-1$
					}
				}

				// A path with no segments yields no class name and is skipped.
				if (className.length() > 0)
				{
					selectedClasses.add(className);
				}
			}
		}

		// Order follows the tree's checked elements.
		String[] classesStrings = new String[selectedClasses.size()];
		for (int i = 0; i < selectedClasses.size(); i++)
		{
			classesStrings[i] = selectedClasses.get(i);
		}

		return classesStrings;
	}

	/**
	 * Set the classes selected in the tree
	 * 
	 * @param classes - listing of classes to be selected in the tree
	 */
	public void setSelectedClasses(String[] classes)
	{
		IContainer[] sourceContainers = fSourceContainers;

		// "com.a.b.Foo" is looked up as com/a/b/Foo with .as, .mxml and .fxg in every source
		// container. A class present in several containers is checked in each of them.
		for (int i = 0; i < classes.length; i++)
		{
			// go through the whole list of classes to be included
			String className = classes[i];

			if (className.length() > 0)
			{
				// Replacing dots with slashes.
				IPath path = new Path(className.replaceAll("\\.", "/")); //$NON-NLS-1$ //$NON-NLS-2$

				for (int j = 0; j < sourceContainers.length; j++)
				{
					// get the .as, .mxml and .fxg files for this class in
					// the source container
					IFile asFile = sourceContainers[j].getFile(new Path((path.toString() + ".as"))); //$NON-NLS-1$
					IFile mxmlFile = sourceContainers[j].getFile(new Path((path.toString() + ".mxml"))); //$NON-NLS-1$
					IFile fxgFile = sourceContainers[j].getFile(new Path((path.toString() + ".fxg"))); //$NON-NLS-1$

					if (asFile.exists() || mxmlFile.exists() || fxgFile.exists())
					{
						// The three candidates share one folder path, so the mxml path tells which
						// folders to expand whichever file exists. For example,
						// "src/com/a/b/Foo.mxml" expands src, src/com, src/com/a and src/com/a/b.
						IPath filePath = mxmlFile.getProjectRelativePath();
						IContainer parent = fProject.getProject();
						for (int k = 0; k < filePath.segmentCount() - 1; k++)
						{
							IFolder item = parent.getFolder(new Path(filePath.segment(k)));
							fTree.setExpandedState(item, true);
							parent = item;
						}

						// set the as, mxml and fxg files checked
						fTree.setChecked(asFile, true);
						fTree.setChecked(mxmlFile, true);
						fTree.setChecked(fxgFile, true);
					}
				}
			}
		}
	}

	/**
	 * Set which folder is selected in the table
	 * 
	 * @param newProject - new project container
	 * @param srcContainer - new source container
	 * @param classPath - the new class path
	 */
	public void setInputContainer(IContainer newProject, IContainer srcContainer, IClassPathEntry[] classPath)
	{
		ArrayList<IContainer> containers = getContainerList(newProject, srcContainer, classPath);

		// Class names are read before the containers and input change, then reapplied to the new
		// tree. Checked classes therefore carry over when they exist in the new source folders.
		String[] selections = getSelectedClasses();

		fSourceContainers = containers.toArray(new IContainer[0]);
		projectContainer = newProject;

		// set the input of the tree
		fTree.setInput(newProject);

		// set what is currently selected
		setSelectedClasses(selections);
	}
}
