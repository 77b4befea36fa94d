/*
 * Enables a view's FlexUnit run action for a selection and, when triggered, builds a FlexUnit
 * application from the selected tests and launches it. selectionChanged stores the selection,
 * caches the first selected project and enables the action through validateSelections(false),
 * which checks only the project and not the tests. run checks the pro features, then runTests
 * feeds the stored selection through FlexUnitContextMenuSelectionProcessor. It may regenerate a
 * compiler application and read the selection again, warns or asks for confirmation, and
 * createApplicationFile writes the application, shows the result view and launches. The selection
 * and firstSelectedProject fields are shared state, and every code model read happens while
 * holding the CMFactory lock.
 */
package com.adobe.flexbuilder.flexunit.debug.contextMenu;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerASOutlineContent;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSourceRoot;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitApplicationForCompilation;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Class invoked when the user clicks on the run action
 *
 */
public class FlexUnitContextMenuRunActionDelegate implements IViewActionDelegate 
{   
	
	/**
	 * Set by setSelection and by selectionChanged, which sets it only for a non-empty structured
	 * selection; runTests and validateSelections read it, and validateSelections casts it to
	 * IStructuredSelection.
	 */
	private ISelection selection;
	
	/**
	 * Store the current selection
	 */
	public void setSelection(ISelection selection) 
	{
		this.selection = selection;
	}

	/**
	 * invoke run method
	 */
	public void run(IAction action) 
	{
		// The action framework call and a direct call both go through the no-argument run.
		run();
	}


	public void run() 
	{
		// If the pro feature check fails, nothing happens.
		if (!ASNUIBridge.areFlexBuilderProFeaturesEnabled(true))
			return;
		runTests();
	}

	/**
	 * The run with the Premium features, after the edition check of run(): the tests of the
	 * selection are found, the test application is written and launched.
	 */
	private void runTests()
	{
		// readSelections must run before filter; after both, the getters return the test
		// functions, test case classes, test suite classes and the first Flex project of the
		// selection.
		FlexUnitContextMenuSelectionProcessor selectionProcessor = 
			new FlexUnitContextMenuSelectionProcessor(selection);
		selectionProcessor.readSelections();
		selectionProcessor.filter();
	
		// Because of the short circuit, no project means no build path update, and the run goes
		// straight to the empty-selection check; a false result from updateBuildPath also skips
		// this block.
		if (selectionProcessor.getFirstFlexProject() != null
				&& FlexUnitLibraryUtil.updateBuildPath(selectionProcessor.getFirstFlexProject().getProject()))
		{
			// Library projects skip compiler-application generation but still have their selection
			// re-read below.
			if (!(selectionProcessor.getFirstFlexProject()
					instanceof IFlexLibraryProject))
			{
				ArrayList<String> classQualifiedNames = new ArrayList<String>();
				// The map keys are ignored; every set of class definitions in the values is
				// flattened into one list of qualified names.
				HashMap<String, HashSet<IClassDefinition>> testClasses = FlexUnitLibraryUtil.getAllCodeModelTestCaseAndTestSuiteClasses(selectionProcessor.getFirstFlexProject().getProject());
				Iterator<HashSet<IClassDefinition>> iterator = testClasses.values().iterator();
				while (iterator.hasNext())
				{
					Iterator<IClassDefinition> innerIterator = iterator.next().iterator();
					while (innerIterator.hasNext())
					{
						IClassDefinition testClass = innerIterator.next();
						String classQualifiedName  = null;
						
						// getQualifiedName reads the code model, so it runs inside the shared
						// lock.
						synchronized (CMFactory.getLockObject()) 
						{
							classQualifiedName = testClass.getQualifiedName();
						}
						classQualifiedNames.add(classQualifiedName);
					}
				}
				
				// The compiler application receives every test case and suite class found in the
				// project, not only the selected ones.
				FlexUnitApplicationForCompilation.createNewCompilerApplication(classQualifiedNames.toArray(new String[0]), selectionProcessor.getFirstFlexProject());
			}
			// A fresh processor reads the selection again after the build path update and
			// regeneration.
			selectionProcessor = new FlexUnitContextMenuSelectionProcessor(selection);
			selectionProcessor.readSelections();
			selectionProcessor.filter();
		}
		
		// With zero functions, suite classes and case classes, a warning is shown and the run
		// stops; a non-blank processor message is shown ahead of description 2, and a missing or
		// blank one gives description 1.
		if(selectionProcessor.getTestCaseFunctions().size() 
				+ selectionProcessor.getTestSuiteClasses().size() 
				+ selectionProcessor.getTestCaseClasses().size() == 0)
		{
			if(selectionProcessor.messageString != null 
					&& ! selectionProcessor.messageString.trim().equals(""))
				MessageDialog.openWarning(FlexUnitPlugin.getShell(),
						Messages.getString("FlexUnitContextMenu.EmptySelectionTitle"),
						selectionProcessor.messageString + FlexUnitConstants.newLine + Messages.getString("FlexUnitContextMenu.EmptySelectionDescription2")); //$NON-NLS-1$
			else
				MessageDialog.openWarning(FlexUnitPlugin.getShell(),
						Messages.getString("FlexUnitContextMenu.EmptySelectionTitle"),
						Messages.getString("FlexUnitContextMenu.EmptySelectionDescription1")); //$NON-NLS-1$
			return;
		}
		boolean createApplication = true;
		boolean saveCurrentRunDetails = true;
		// Unlike the trimmed check above, any message with length above zero asks for
		// confirmation; cancelling leaves createApplication false, so nothing is written or
		// launched.
		if(selectionProcessor.messageString != null
				&& selectionProcessor.messageString.length() > 0)
		{
			createApplication = MessageDialog.openConfirm(FlexUnitPlugin.getShell(), 
					Messages.getString("FlexUnitContextMenu.InvalidSelectionTitle"),   //$NON-NLS-1$
					selectionProcessor.messageString + FlexUnitConstants.newLine + Messages.getString("FlexUnitContextMenu.InvalidSelectionContinueMessage"));  //$NON-NLS-1$
		}
		if(createApplication)
		{
			IActionScriptProject project = selectionProcessor.getFirstFlexProject();
			// Without a first Flex project the run ends silently.
			if(project == null) {return;}

			createApplicationFile(selectionProcessor, saveCurrentRunDetails);
		}
	}
	
	/**
	 * 
	 * @param selectionProcessor						the selection processor
	 */
	private void createApplicationFile(FlexUnitContextMenuSelectionProcessor selectionProcessor, boolean saveCurrentRunDetails)
	{
		// The launch mode comes from the preferences and is read before the application is
		// written.
		String modeOfRun = FlexUnitUtil.getPreferenceConfiguredFlexUnitLaunchMode();
		
		IActionScriptProject project = selectionProcessor.getFirstFlexProject();
		// The null-project and empty checks are repeated here, so the method does not depend on
		// the checks in runTests.
		if(project == null) {return;}
		//If selection is empty. Show message and return
		if(selectionProcessor.getTestCaseFunctions().size() + selectionProcessor.getTestSuiteClasses().size()
				+ selectionProcessor.getTestCaseClasses().size() == 0)
		{
			MessageDialog.openWarning(FlexUnitPlugin.getShell(),
					Messages.getString("FlexUnitContextMenu.EmptySelectionTitle"),  //$NON-NLS-1$
					Messages.getString("FlexUnitContextMenu.EmptySelectionDescription1")); //$NON-NLS-1$
			return;
		}
		
		// Create the application file
		ApplicationCreationUtil.createFlexUnitApplication(
				project, 
				new ArrayList<String>(selectionProcessor.getTestCaseFunctions()), 
				new ArrayList<String>(selectionProcessor.getTestCaseClasses()), 
				new ArrayList<String>(selectionProcessor.getTestSuiteClasses()), 
				true,
				true);

		// Show the FlexUnit Result View
		FlexUnitUtil.showFlexUnitResultView();
		
		// Launch the application
		FlexUnitUtil.launchApplication(modeOfRun, project);
	}

	/**
	 * No setup is needed for the view.
	 */
	public void init(IViewPart view) 
	{
	}

	
	public void selectionChanged(IAction action, ISelection selection) 
    {
		// Invoked when selection changes. Selection is stored. And action is enabled or disabled
		if(selection == null || !(selection instanceof IStructuredSelection) || selection.isEmpty())
		{
			//If selection is of invalid type, or selection is empty, we can disable action and return
			action.setEnabled(false);
		}
		else
		{
			// On the disabling branch above, the earlier selection is kept; it is replaced only
			// here.
			this.selection = selection;
			if(selection instanceof IStructuredSelection)
			{
				IStructuredSelection structuredSelection = (IStructuredSelection)selection;
				if(structuredSelection.size() == 0)
				{
					action.setEnabled(false);
					return;
				}
				else
				{
					IResource firstSelectedResource = FlexUnitContextMenuSelectionProcessor.getResource(structuredSelection.getFirstElement());
					if(firstSelectedResource == null)
					{
						action.setEnabled(false);
						return;
					}
					//Cache the first selected project and store
					firstSelectedProject = firstSelectedResource.getProject();
					// Only the quick check (false) runs on each selection change; the code model
					// is not touched.
					action.setEnabled(validateSelections(false));
				}
			}
		}
    }
	
	/**
	 * Validates the selections to check if the project contains at least one TestCase or TestSuite class
	 * 
	 * @param recomputeProject						whether to recompute the project 
	 */
	public boolean validateSelections(boolean recomputeProject)
	{
		boolean hasValidSelection = false;
		List<Object> selectionList = new ArrayList<Object>();
		
		IStructuredSelection structuredSelection  = (IStructuredSelection) selection;

		Iterator selected = structuredSelection.iterator();

		// A null iterator means nothing can be validated.
		if (selected == null) 
		{
			return false;
		}
		
		// Quick path: it returns true when the first element maps to a resource whose project is
		// not mobile; the test content is not inspected, so a selected project with no tests still
		// enables the action.
		if(!recomputeProject)
		{
			IResource firstSelectedResource = FlexUnitContextMenuSelectionProcessor.getResource(structuredSelection.getFirstElement());
			if(firstSelectedResource == null)
			{
				return false;
			}
			//Cache the first selected project and store
			firstSelectedProject = firstSelectedResource.getProject();
			if(firstSelectedProject == null) 
				return false;
			
			if (isMobileProject(firstSelectedProject))
				return false;

			return true;
		}
		else
		{
			// Recompute path: the same checks are made again and firstSelectedProject is
			// refreshed, with an empty selection giving false.
			IResource firstSelectedResource = null;
			if(recomputeProject)
			{
				if (structuredSelection.size()==0)
					return false;
				firstSelectedResource = FlexUnitContextMenuSelectionProcessor.getResource(structuredSelection.getFirstElement());
				if(firstSelectedResource == null)
				{
					return false;
				}
				firstSelectedProject = firstSelectedResource.getProject();
				if(firstSelectedProject == null)
				{
					return false;
				}
				
				if (isMobileProject(firstSelectedProject))
					return false;
			}
			
		}
		
		// The project must resolve as an ActionScript or Flex project; otherwise the result is
		// false.
		IActionScriptProject firstSelectedFlexProject = FlexProjectManager.getActionScriptOrFlexProject(firstSelectedProject);
		
		if(firstSelectedFlexProject == null)  {return false;}
		
		// The elements are copied into a list because they may be scanned below.
		while (selected.hasNext())
		{
			Object firstElement = selected.next();
			selectionList.add(firstElement);
		}

		com.adobe.flexbuilder.codemodel.project.IProject project = null;
		synchronized (CMFactory.getLockObject()) 
		{
			// With recompute, the project is registered with the code model first, so that
			// getProjectFor can find it.
			if(recomputeProject)
			{
				if(!CMFactory.getRegistrar().isProjectRegistered(firstSelectedProject))
				{
					CMFactory.getRegistrar().registerProject(firstSelectedProject, null);
				}
			}
			project = CMFactory.getManager().getProjectFor(firstSelectedProject);
		}
		
		// Without a code model project, the first element from the same project decides: the
		// project itself counts if it is not mobile, and a file or container counts if it, or the
		// file's parent, lies inside a source container.
		if(project == null)
		{
			Iterator iterator = selectionList.iterator();
			while(iterator.hasNext())
			{
				Object firstElement = iterator.next();
				IResource firstSelectedResource = FlexUnitContextMenuSelectionProcessor.getResource(firstElement);
				if(firstSelectedResource != null 
						&& firstSelectedResource.getProject() == firstSelectedProject)
				{
					if(firstSelectedResource instanceof IProject)
					{
						return !isMobileProject((IProject) firstSelectedResource);
					}
					
					IContainer tempContainer = null;
					
					if(firstSelectedResource instanceof IFile)
					{
						tempContainer = ((IFile)firstSelectedResource).getParent();
					}
					else 
					{
						tempContainer = (IContainer)firstSelectedResource;
					}
					if(firstSelectedFlexProject.isDescendentOfSourceContainer(tempContainer))
					{
						return true;
					}
				}
			}
			return false;
		}

		// With a code model project, the result is true as soon as any element from the first
		// project passes its type-specific test check; elements of other types or projects are
		// skipped, and if none passes, the false initial value is returned.
		Iterator iterator = selectionList.iterator();
		while(iterator.hasNext())
		{
			Object firstElement = iterator.next();
			IResource firstSelectedResource = FlexUnitContextMenuSelectionProcessor.getResource(firstElement);
			if(firstSelectedResource != null 
					&& firstSelectedResource.getProject() == firstSelectedProject)
			{
				// A whole project is valid when any class in its class name index is a test case
				// or suite.
				if(firstElement instanceof IProject)
				{
					if (isValidSelection(project))
					{
						return true;
					}
				}
				else if(firstElement instanceof FlexPackageExplorerSourceRoot)
				{
					if(isValidSelection((FlexPackageExplorerSourceRoot)firstElement)){return true;} 
				}
				else if(firstElement instanceof FlexPackageExplorerPackage)
				{
					if(isValidSelection((FlexPackageExplorerPackage)firstElement)){return true;} 
				}
				else if(firstElement instanceof IFile)
				{
					if(isValidSelection((IFile)firstElement)){return true;} 
				}
				else if(firstElement instanceof FlexPackageExplorerASOutlineContent)
				{
					if(isValidSelection((FlexPackageExplorerASOutlineContent)firstElement)){return true;} 
				}
				else if(firstElement instanceof IFolder)
				{
					if(isValidSelection((IFolder)firstElement)){return true;} 
				} 
			}
		}
		return hasValidSelection;
	}
	
	/**
	 * Method returns true if project is a mobile (non-desktop AIR) project
	 * @param project
	 */
	private boolean isMobileProject (IProject project)
	{
		// A null project or one that does not resolve to an ActionScript or Flex project counts as
		// not mobile.
		if (project != null) {
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
			
			return isMobileProject(asProject);
		}
		return false;
	}
	
	/**
	 * Method returns true if project is a mobile (non-desktop AIR) project
	 * @param asProject
	 */
	private boolean isMobileProject(IActionScriptProject asProject) {
		// Only AIR-based projects that are not desktop projects return true; non-AIR projects
		// return false.
		if (asProject != null) {
			if (asProject instanceof IAIRBasedProject) {
				if (!((IAIRBasedProject)asProject).isDesktopProject()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * The outline entry's link is resolved under the lock; a class must be a test case or suite, a
	 * function must be a test function, and any other definition is invalid.
	 */
	private boolean isValidSelection(FlexPackageExplorerASOutlineContent
			flexPackageExplorerASFileOutlineContent) 
	{
		IDefinition def = null;
		synchronized (CMFactory.getLockObject()) {
			def = flexPackageExplorerASFileOutlineContent.getDefinitionLink().resolveLink();
		}
		
		if(def == null) return false;
		
		if(def instanceof IClassDefinition)
		{
			return isValidSelection((IClassDefinition)def);
		}
		
		if(def instanceof IFunctionDefinition)
		{
			return FlexUnitLibraryUtil.isTestCaseTestFunction((IFunctionDefinition)def);
		}
		return false;
	}

	/**
	 * @param project
	 */
	private boolean isValidSelection(com.adobe.flexbuilder.codemodel.project.IProject project)
	{
		// The index is looked up by the "className" key; the first test class found ends the scan,
		// and an empty class array gives false.
		IClassNameIndex classNameIndex;
		IClassDefinition[] allClasses = null; 
		synchronized (CMFactory.getLockObject()) 
		{
			classNameIndex = (IClassNameIndex) project.getIndex("className"); //$NON-NLS-1$
			allClasses = classNameIndex.getAllClasses(true);
		}
		for (IClassDefinition cls : allClasses) 
		{
			if(isValidSelection(cls))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param firstClass
	 */
	private boolean isValidSelection(IClassDefinition firstClass)
	{
		// Each check gets its own ASDefinitionCache; the class is valid if it is a test case class
		// or a test suite class.
		if (!FlexUnitLibraryUtil.isTestCaseClass(firstClass, new ASDefinitionCache(firstClass)) && !FlexUnitLibraryUtil.isTestSuiteClass(firstClass, new ASDefinitionCache(firstClass)))
		{
			return false;
		}
		return true;
	}
	/**
	 * The source root's resource is cast to IFolder, its files are gathered by
	 * FlexUnitUtil.getIFile into a set, and any valid file makes the root valid.
	 */
	private boolean isValidSelection(FlexPackageExplorerSourceRoot folder)
	{
		HashSet<IFile> fileSet = new HashSet<IFile>();
		FlexUnitUtil.getIFile((IFolder)folder.getResource(), fileSet);
		Iterator<IFile> iterator = fileSet.iterator();
		while (iterator.hasNext()) {
			IFile file = iterator.next();
			if(isValidSelection(file))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param folder
	 */
	private boolean isValidSelection(IFolder folder)
	{
		// Same file scan as for a source root, starting from the folder itself.
		HashSet<IFile> fileSet = new HashSet<IFile>();
		FlexUnitUtil.getIFile(folder, fileSet);
		Iterator<IFile> iterator = fileSet.iterator();
		while (iterator.hasNext()) {
			IFile file = iterator.next();
			if(isValidSelection(file))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @param flexPackageExplorerPackage
	 */
	private boolean isValidSelection(
			FlexPackageExplorerPackage flexPackageExplorerPackage) 
	{
		// Only children that are IFile instances are checked; any other child is skipped.
		Object[] children = flexPackageExplorerPackage.getChildren();
		for (Object object : children)
		{
			if(object instanceof IFile)
			{
				
				if(isValidSelection((IFile)object)){return true;} 
			}
		}
		return false;
	}

	/**
	 * @param file
	 */
	private boolean isValidSelection(IFile file) {
		// The extension match ignores case, and a file with no extension gives null here, which
		// equalsIgnoreCase rejects.
		boolean isASFile = "as".equalsIgnoreCase(file.getFileExtension());//$NON-NLS-1$
		if(! isASFile ){return false;} 
		IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(file);
		// The file's parent must lie inside a source container of its project; then the class that
		// FlexUnitLibraryUtil.getIClass finds in the file must be a test case or suite.
		if(flexProject != null && flexProject.isDescendentOfSourceContainer(file.getParent()) )
		{
			IClassDefinition firstClass = FlexUnitLibraryUtil.getIClass(file);
			if(firstClass != null)
			{
				return isValidSelection(firstClass);
			}
		}
		return false;
	}
	
	
	// Store the current project that is selected

	private IProject firstSelectedProject;

}
