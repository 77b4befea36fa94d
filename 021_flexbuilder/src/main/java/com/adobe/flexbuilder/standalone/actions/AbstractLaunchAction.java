package com.adobe.flexbuilder.standalone.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IEclipseProjectManager;
import com.adobe.flexide.launching.AbstractFlexLaunchShortcut;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.ui.actions.OpenLaunchDialogAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * This is a base class for Launch Actions.  An action should 
 * override the various abstract methods to provide functionality
 * for a given launch mode.
 */
public abstract class AbstractLaunchAction implements IWorkbenchWindowPulldownDelegate2 
{

	/**
	 * This action id is special: it runs only the selected file without guessing, and it is
	 * enabled only when that file is launchable.
	 */
	private static final String RUN_APPLICATION_ACTION_ID = "com.adobe.flexbuilder.standalone.actions.RunApplication"; 

	private IWorkbenchWindow window;

	/**
	 * resource and actionScriptProject are replaced together in readSelection and only with a
	 * launchable project. Once set, they keep the last usable selection even after the selection
	 * moves elsewhere.
	 */
	private IResource resource;
	private IActionScriptProject actionScriptProject;

	private Menu menu;

	//--------------------------------------------------------------------------
	//
	// Methods
	//
	//--------------------------------------------------------------------------

	/**
	 * Disposes the action.
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
		window = null;
		resource = null;
		actionScriptProject = null;
		if (menu != null) { menu.dispose(); menu = null; }
	}

	/**
	 * Initializes this action with the given workbench window.
	 *
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}

	/**
	 * Performs this action.
	 *
	 * @see org.eclipse.ui.actions.ActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// Every action but Run Application may fall back to the project's main application.
		boolean isRunApplicationAction = action.getId().equals(RUN_APPLICATION_ACTION_ID);
		IFile launchFile = getLaunchFile(!isRunApplicationAction);

		// A file that is launchable but not yet listed as an application is registered first. This
		// can return null, which ends in the error dialog below.
		if ((launchFile != null) && (!actionScriptProject.isApplication(launchFile)))
		{    		
			launchFile = AbstractFlexLaunchShortcut.addApplicationToProject(actionScriptProject, launchFile);    		
		}    	

		if (launchFile == null)
		{
			ErrorDialog.openError(
					window == null ? null : window.getShell(),
							Messages.getString("AbstractLaunchAction.launchErrorTitle"),
							null, 
							new Status(IStatus.ERROR, "com.adobe.flexbuilder.standalone",
									IStatus.OK, Messages.getString("AbstractLaunchAction.launchErrorMessage"),
									null));
			return;
		}

		new LaunchApplicationAction(
				actionScriptProject,
				launchFile, 
				getLaunchMode()
		).run();
	}

	/**
	 * Selection in the workbench has been changed. We can change the state of the
	 * 'real' action here if we want, but this can only happen after the delegate
	 * has been created.
	 *
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		readSelection(selection);
		boolean enabled = (actionScriptProject != null);
		if (enabled && action.getId().equals(RUN_APPLICATION_ACTION_ID))
		{
			// Run Application also requires the remembered resource itself to be a launchable
			// file; a project or folder selection disables it.
			enabled = (resource instanceof IFile) ?
					actionScriptProject.isLaunchableFile((IFile)resource) : false;
		}
		
		action.setEnabled(enabled);

		if (enabled)
		{
			if (isRunCurrentAction())
			{
				action.setText(getLaunchText());
			}
			action.setToolTipText(getLaunchToolTipText());
		}
	}

	/**
	 * Called to determine if this is an action to run the current file.
	 * 
	 * @return 'true' if the action to run the current file; otherwise, 'false'. The default is 'false'.
	 */
	protected boolean isRunCurrentAction()
	{
		return false;
	}

	/**
	 * Returns the launch label (such as "Run" or "Debug").
	 * 
	 * @return "Run" or "Debug" or ...
	 */
	protected abstract String getLaunchText();
	
	/**
	 * Returns the launch tool tip text (such as "Run MXMLFile.mxml" or ...).
	 * 
	 * @return "Run MXMLFile.mxml"
	 */
	protected abstract String getLaunchToolTipText();
	
	//--------------------------------------------------------------------------
	//
	// Menu Methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Reads the current selection.
	 *
	 * @param selection
	 *            The selection that we should read.
	 */
	private void readSelection(ISelection selection)
	{
		IResource selectedResource = null;
		// The first structured element wins. An empty or non-structured selection falls back to
		// the active editor's file.
		if (!selection.isEmpty() && selection instanceof IStructuredSelection)
		{
			IStructuredSelection ss = (IStructuredSelection)selection;
			selectedResource = getResource(ss.getFirstElement());
		}
		
		if (selectedResource == null)
		{
			IWorkbenchPage activePage = window != null ? window.getActivePage() : null;
			if (activePage !=null)
			{
				IEditorPart activeEditor = activePage.getActiveEditor();
				if (activeEditor != null)
				{
					IEditorInput editorInput = activeEditor.getEditorInput();
					if (editorInput instanceof IFileEditorInput)
					{
						IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
						selectedResource = fileEditorInput.getFile();
					}
				}
			}
		}
		
		if (selectedResource != null) 
		{
			IActionScriptProject newActionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(selectedResource);

			// don't update if the new one is null or not a runnable project
			if ((newActionScriptProject != null) && newActionScriptProject.isLaunchable())
			{
				actionScriptProject = newActionScriptProject;
				resource = selectedResource;
			} 
		}
	}

	/**
	 * Returns the resource for the object. Can be null.
	 * 
	 * @param object The object.
	 * 
	 * @return The resource for the object.
	 */
	private IResource getResource(Object object)
	{
		if ( object instanceof IResource )
		{
			return (IResource)object;
		}
		else if ( object instanceof IAdaptable )
		{
			IAdaptable adaptable = (IAdaptable) object; 
			return adaptable.getAdapter(IResource.class);
		}
		else 
		{
			return null;
		}
	}

	/**
	 * Returns the menu that is used in conjunction with this action.
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent)
	{
		// Each call replaces and disposes the previous menu; only one menu is owned at a time.
		setMenu(new Menu(parent));
		fillMenu();
		return menu;
	}
	
	/**
	 * Returns the menu that is used in conjunction with this action.
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate2#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent)
	{
		setMenu(new Menu(parent));
		fillMenu();
		return menu;
	}

	/**
	 * Sets the menu that is used in conjunction with this action.
	 * 
	 * @param menu The menu.
	 */
	private void setMenu(Menu menu)
	{
		if (this.menu != null)
		{
			this.menu.dispose();
		}
		
		this.menu = menu;
		
		addMenuShownListener( menu );
	}

	/**
	 * Adds an "Menu Shown" listener to the menu.
	 */
	private void addMenuShownListener(final Menu menu)
	{
		// The items are rebuilt on every show so the application list reflects the current project
		// and files.
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) 
			{
				// dispose of existing menu items
				MenuItem[] items = menu.getItems();
				for (int i = 0; i < items.length; i++)
				{
					items[i].dispose();
				}
	
				fillMenu();
			}
		});
	}

	/**
	 * populates the contents of the menu.
	 */
	private void fillMenu()
	{
		// add launch applications
		if (actionScriptProject != null && !addApplicationsFromCodeModel())
		{
			addApplicationsFromApplicationList();
		}
		
		// add separator (if needed)
		if (menu.getItemCount()>0)
		{
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		OpenLaunchDialogAction dialogAction = new OpenLaunchDialogAction(getLaunchGroup());
		String label = Messages.getString("Launch.Other"); //$NON-NLS-1$
		dialogAction.setText(label);
		dialogAction.setToolTipText(label);
		addItem(dialogAction);
	}
	
	protected abstract String getLaunchGroup();
	
	/**
	 * Adds the applications.
	 * 
	 * @param applicationFiles The application files.
	 */
	private void addApplications(IFile[] applicationFiles)
	{
		// Sorted by file name only, so two applications with the same name in different folders
		// compare equal and only the first is kept.
		SortedSet launchConfigurations = new TreeSet(new Comparator() {
		
			/**
			 * Compares two objects for order. Returns a negative integer,
			 * zero, or a positive integer as the first object is less than, equal to,
			 * or greater than the second object.
			 * 
			 * @param o1 The first object to compare.
			 * @param o2 The second object to compare.
			 * 
			 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
			 */
			public int compare(Object o1, Object o2)
			{
				// Check for identical elements
				if (o1 == o2)           return 0;
				// Nulls sort first; the array never holds one here, but the guards keep compare
				// total.
				if (o2 == null)         return 1;
				if (o1 == null)         return -1;
				
				IFile file1 = (IFile) o1;
				IFile file2 = (IFile) o2;
				// order by file name
				return file1.getName().compareTo(file2.getName());
			}
		});

		for (int i = 0; i < applicationFiles.length; i++)
		{
			launchConfigurations.add(applicationFiles[i]);
		}

		if ( !launchConfigurations.isEmpty() )
		{
			Iterator i = launchConfigurations.iterator();
			while ( i.hasNext() )
			{
				IFile application = (IFile)i.next();
				LaunchApplicationAction action = new LaunchApplicationAction(
						actionScriptProject,
						application,
						getLaunchMode()
				);
				addItem(action);
			}
		}
	}
	
	/**
	 * Adds launch applications from application list.
	 */
	private void addApplicationsFromApplicationList()
	{
		IFile[] applicationFiles = actionScriptProject.getApplicationFiles();
		addApplications(applicationFiles);
	}
	
	/**
	 * Adds launch applications from the code model.
	 */
	private boolean addApplicationsFromCodeModel()
	{
		// false means "no code model answer", which triggers the application-list fallback. true
		// means the model was consulted, even when it found no applications.
		if (!CMFactory.getRegistrar().isProjectRegistered(actionScriptProject.getProject())) return false;
		
		final IContainer sourceRoot = actionScriptProject.getSourceContainer();
		final List mxmlFiles = new ArrayList();
		final List asFiles = new ArrayList();

		if (sourceRoot == null || !sourceRoot.exists()) return false;

		IResourceVisitor resourceVisitor = new IResourceVisitor() {
	
			public boolean visit(IResource resource) throws CoreException
			{
				// The visitor descends only from the source root itself, so only files directly
				// under it are collected, not files in subfolders.
				if (resource.equals(sourceRoot)) return true; // look at all files within the source root.
	
				if (resource instanceof IFile)
				{
					IFile file = (IFile)resource;

					if (isMXMLFile(file))
					{
						mxmlFiles.add(file);
					}
					else if (isASFile(file))
					{
						asFiles.add(file);
					}
				}
				
				return false;
			}
	
		};
		
		try 
		{
			sourceRoot.accept(resourceVisitor);

		}
		catch (CoreException e)
		{
			return false;
		}

		if (!mxmlFiles.isEmpty() || !asFiles.isEmpty())
		{
			// Code model reads are made under its shared lock object.
			synchronized (CMFactory.getLockObject())
			{
				IEclipseProjectManager manager = CMFactory.getManager();
				IProject project = manager.getProjectFor(actionScriptProject.getProject());
	
				if (project != null)
				{
					IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$
	
					if (classIndex != null)
					{
						List appFiles = new ArrayList();
						
						Iterator i = mxmlFiles.iterator();
						while (i.hasNext()) 
						{
							IFile mxmlFile = (IFile)i.next();
							String mxmlName = getApplicationName(mxmlFile);
							// An MXML file counts if it is declared as an application or its root
							// class is launchable. An AS file counts only if it is declared.
							if (actionScriptProject.isApplication(mxmlFile) ||
								AbstractFlexLaunchShortcut.isInstanceOfLaunchableRootClass(mxmlFile.getProject(), classIndex, mxmlName, true))
							{
								appFiles.add(mxmlFile);
							}
						}
						
						i = asFiles.iterator();
						while (i.hasNext())
						{
							IFile asFile = (IFile)i.next();
							if (actionScriptProject.isApplication(asFile))
							{
								appFiles.add(asFile);
							}
						}
						
						
						if (!appFiles.isEmpty())
						{
							addApplications((IFile[])appFiles.toArray(new IFile[appFiles.size()]));
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Adds an item to the menu.
	 * 
	 * @param action The action.
	 */
	private void addItem(Action action)
	{
		ActionContributionItem item = new ActionContributionItem(action);
		// -1 appends the item at the end of the menu.
		item.fill(menu, -1);
	}

	/**
	 * Returns the launch mode (run or debug).
	 * 
	 * @return The launch mode (run or debug).
	 */
	protected abstract String getLaunchMode();
	
	/**
	 * Returns the file to launch.
	 *  
	 * @return The file to launch; otherwise, null, if it cannot be determine.
	 */
	protected IFile getLaunchFile()
	{
		return getLaunchFile(true);
	}
	
	/**
	 * Returns the file to launch.
	 * 
	 * @param guess Try to guess the file if a specific one isn't specified.
	 *
	 * @return The file to launch; otherwise, null, if it cannot be determine.
	 */
	protected IFile getLaunchFile(boolean guess)
	{
		// No launchable project has been seen yet, so there is nothing to launch even with
		// guessing.
		if (actionScriptProject == null) return null;

		if (resource != null && resource instanceof IFile)
		{
			IFile file = (IFile)resource;

			// run this file directly if it an application file
			if (actionScriptProject.isApplication(file))
			{
				return file;
			}
			
			// run this file if it is launchable
			if (actionScriptProject.isLaunchableFile(file) &&
				AbstractFlexLaunchShortcut.isInstanceOfLaunchableRootClass(file, guess))
			{
				return file;
			}
		} 

		// otherwise, guess and use the main application if 'guess' is 'true'
		return guess ? actionScriptProject.getMainApplication() : null;
	}
	
	/**
	 * Returns 'true' if the specified file is a ActionScript file.
	 * 
	 * @param res The file.
	 * 
	 * @return 'true' if the specified file is a ActionScript file; otherwise, 'false'.
	 */
	private boolean isASFile(IResource res)
	{
		return "as".equalsIgnoreCase(res.getFileExtension()); //$NON-NLS-1$
	}

	/**
	 * Returns 'true' if the specified file is a MXML file.
	 * 
	 * @param res The file.
	 * 
	 * @return 'true' if the specified file is a MXML file; otherwise, 'false'.
	 */
	private boolean isMXMLFile(IResource res)
	{
		return "mxml".equalsIgnoreCase(res.getFileExtension()); //$NON-NLS-1$
	}

	/**
	 * Returns the name of the application for the specified file.
	 * 
	 * @param file The file that represents the application.
	 * 
	 * @return The name of the application.
	 */
	protected static String getApplicationName(IFile file)
	{
		// Example: /proj/src/Main.mxml gives "Main".
		return file.getFullPath().removeFileExtension().lastSegment();
	}

}
