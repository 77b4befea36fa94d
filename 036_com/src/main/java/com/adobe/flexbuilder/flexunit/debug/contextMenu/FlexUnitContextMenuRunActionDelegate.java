/*
 * Decides whether a Run As FlexUnit context menu action is enabled and, when it is run, builds and
 * launches a FlexUnit test application from the current selection. selectionChanged caches the
 * selection, records the project of its first element and enables the action through
 * validateSelections(false), which only checks that this element resolves to a resource inside a
 * project. run hands the cached selection to FlexUnitContextMenuSelectionProcessor, may update the
 * build path and regenerate the compiler application, reprocesses the selection, warns or asks for
 * confirmation, and then calls createApplicationFile to generate the test application and launch
 * it. validateSelections(true) instead walks the isValidSelection overloads from projects, source
 * roots, packages, folders, files and outline entries down to class or function definitions. Every
 * code model access is wrapped in the CMFactory lock object.
 */
package com.adobe.flexbuilder.flexunit.debug.contextMenu;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flashbuilder.launching.multiplatform.contributor.CreateXMLUtility;
import com.adobe.flashbuilder.launching.multiplatform.contributor.MultiPlatformPackagingContributorPlugin;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerASOutlineContent;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSourceRoot;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitApplicationForCompilation;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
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
 * Run action delegate meant for context menu Run As > FlexUnit execution.
 * 
 *
 */
public class FlexUnitContextMenuRunActionDelegate implements
        IViewActionDelegate
{
    /**
     * Key under which the results socket port is added as a data node through CreateXMLUtility,
     * but only for mobile projects.
     */
    private static final String FLEXUNIT_PORT = "flexunit_port"; 
    /**
     * Cached by setSelection or selectionChanged and read by run and validateSelections;
     * validateSelections casts it to IStructuredSelection without checking, so it must already
     * hold a structured selection when that method runs.
     */
    private ISelection selection;
    /** The project to which selected resources belong to */
    private IProject firstSelectedProject;
    
    /**
     * Plain setter with no type or emptiness check, unlike selectionChanged.
     */
    public void setSelection(ISelection selection)
    {
        this.selection = selection;
    }
    
    /**
     * The action argument is ignored; all the work happens in the no-argument run.
     */
    public void run(IAction action)
    {
        run();
    }
    
    public void run()
    {
        // When the pro features are reported as disabled, run returns before the selection is even
        // processed, so no dialog or launch happens.
        if( ! ASNUIBridge.areFlexBuilderProFeaturesEnabled(true) )
        {
        	//if pro features (FlexBuilder and FlexUnit integration) are disabled, return
            return;
        }
        
        // readSelections must be called before filter, and both must run before any of the getters
        // below are read.
        FlexUnitContextMenuSelectionProcessor selectionProcessor = new FlexUnitContextMenuSelectionProcessor(selection);
        selectionProcessor.readSelections();
        
        selectionProcessor.filter();
        
        // The && short-circuits, so updateBuildPath is only called when the selection yielded a
        // project; the block below runs only when that call returns true.
        if (selectionProcessor.getFirstFlexProject() != null
                && FlexUnitLibraryUtil.updateBuildPath(selectionProcessor.getFirstFlexProject().getProject()) )
        {
        	// Library projects skip regeneration of the compiler application, but the selection is
        	// still reprocessed afterwards.
        	if (!(selectionProcessor.getFirstFlexProject() instanceof IFlexLibraryProject))
        	{
        		ArrayList<String> mainClassQualifiedNameArray = new ArrayList<String>();
        	
        		// The map's values are sets of test case and test suite class definitions; every
        		// one of them is flattened into a single list of qualified names, whatever its
        		// key.
        		HashMap<String, HashSet<IClassDefinition>> classMap = FlexUnitLibraryUtil.getAllCodeModelTestCaseAndTestSuiteClasses(selectionProcessor.getFirstFlexProject().getProject());
        		for (HashSet<IClassDefinition> tempArray : classMap.values())
        		{
        			for (IClassDefinition iClassDefinition : tempArray) 
        			{
        				String qualifiedName = null;
        				// Qualified names are read under the same code model lock used elsewhere
        				// in this class.
        				synchronized(CMFactory.getLockObject())
        				{
        					qualifiedName = iClassDefinition.getQualifiedName();
        				}
        				mainClassQualifiedNameArray.add(qualifiedName);
        			}
        		}
        		
        		// The collected names and the project are passed together; an empty list still
        		// results in a call here.
        		FlexUnitApplicationForCompilation.createNewCompilerApplication(mainClassQualifiedNameArray.toArray(new String[0]), selectionProcessor.getFirstFlexProject());
        	}
        	
        	// A fresh processor is built so that the checks below see the selection as it resolves
        	// after updateBuildPath and the compiler application step, not the state before them.
        	selectionProcessor = new FlexUnitContextMenuSelectionProcessor(selection);
        	selectionProcessor.readSelections();
            selectionProcessor.filter();
        }
        
        // Nothing runnable is left when the test functions, suite classes and case classes add up
        // to zero; for example 0 + 0 + 0 leads to a warning and a return.
        if (selectionProcessor.getTestCaseFunctions().size() + selectionProcessor.getTestSuiteClasses().size() + selectionProcessor.getTestCaseClasses().size() == 0)
        {
            // Empty selection, show warning.
            if (selectionProcessor.messageString != null && !selectionProcessor.messageString.trim().equals("")) //$NON-NLS-1$
            {
                // The processor's own message, when it is not blank, is shown together with the
                // second description text.
                MessageDialog.openWarning(FlexUnitPlugin.getShell(),
                        Messages.getString("FlexUnitContextMenu.EmptySelectionTitle"), //$NON-NLS-1$
                        selectionProcessor.messageString
                                + FlexUnitConstants.newLine
                                + Messages.getString("FlexUnitContextMenu.EmptySelectionDescription2")); //$NON-NLS-1$
            }
            else
            {
                MessageDialog.openWarning(FlexUnitPlugin.getShell(),
                        Messages.getString("FlexUnitContextMenu.EmptySelectionTitle"), //$NON-NLS-1$
                        Messages.getString("FlexUnitContextMenu.EmptySelectionDescription1")); //$NON-NLS-1$
            }

            return; // Empty selections, nothing do to.
        }
        
        // Launching is the default; only declining the confirmation dialog below cancels it.
        boolean doLaunch = true;
        // Notify user that some selections could not be run
        if (selectionProcessor.messageString != null && selectionProcessor.messageString.length() > 0)
        {
            // openConfirm returns false when the user declines, which stops the launch while
            // keeping the valid part of the selection unrun.
            doLaunch = MessageDialog.openConfirm(FlexUnitPlugin.getShell(),
                    Messages.getString("FlexUnitContextMenu.InvalidSelectionTitle"), //$NON-NLS-1$
                    selectionProcessor.messageString + FlexUnitConstants.newLine
                            + Messages.getString("FlexUnitContextMenu.InvalidSelectionContinueMessage")); //$NON-NLS-1$
        }

        if (doLaunch)
        {
            IActionScriptProject activeASProject = selectionProcessor.getFirstFlexProject();
            // A null project still ends the run silently here, even though some test items were
            // found.
            if(activeASProject==null)
                return;
            //in case of mobile application lets send this port number to generate app xml
            if(isMobileProject(activeASProject))
            {
                // The debug utility is enabled with this plugin id and the project's name before
                // any port is recorded.
                MultiPlatformPackagingContributorPlugin.getDefault().enableDebugUtility("com.adobe.flexbuilder.flexunit", activeASProject.getProject().getName());
                ClientSocketsManager clientSocketManager = ClientSocketsManager.getInstance();
                // The port is only written when the socket manager is active; a port of 8765, for
                // example, is stored as the string "8765".
                if (clientSocketManager.isActive()) 
                { 
                    int portNumberFlexUnit = clientSocketManager.getPort();
                    CreateXMLUtility xmlUtil = CreateXMLUtility.getInstance();
                    xmlUtil.addDataNode(FLEXUNIT_PORT, portNumberFlexUnit + "");
                }
            }
            // Generation and launch happen only after the mobile port step, so the port data node
            // already exists by then.
            createApplicationFile(selectionProcessor,true);
        	
        }
        
    }
    
    /**
     * Method to find whether project is a mobile project or not
     * @param activeASProject current active project
     * @return true if its a mobile project
     */
    private boolean isMobileProject(IActionScriptProject activeASProject)
    {
        // Mobile means AIR based and not a desktop project; any other project type counts as not
        // mobile.
        boolean    isMobileProject = false;
        
        if ((activeASProject instanceof IAIRBasedProject) && !((IAIRBasedProject)activeASProject).isDesktopProject()) 
        {
            isMobileProject = true;
        }
        
        return isMobileProject;
    }
    /**
     * Creates a mxml file based on selection and and user preferences..
     * @param selectionProcessor - {@link FlexUnitContextMenuSelectionProcessor} containing the user selections.
     */
    private void createApplicationFile(FlexUnitContextMenuSelectionProcessor selectionProcessor,boolean saveCurrentRunDetails)
    {
        // Launch mode configured in the preferences
        String launchMode = FlexUnitUtil.getPreferenceConfiguredFlexUnitLaunchMode();
        
        // These guards repeat the checks in run, so the method stands on its own if it is called
        // in any other way.
        IActionScriptProject activeASProject = selectionProcessor.getFirstFlexProject();
        if(activeASProject==null)
            return;
        
        if (selectionProcessor.getTestCaseFunctions().size() + selectionProcessor.getTestSuiteClasses().size() + selectionProcessor.getTestCaseClasses().size() == 0)
        {
            // Empty selection, show warning.
            MessageDialog.openWarning(FlexUnitPlugin.getShell(),
                    Messages.getString("FlexUnitContextMenu.EmptySelectionTitle"), //$NON-NLS-1$
                    Messages.getString("FlexUnitContextMenu.EmptySelectionDescription1")); //$NON-NLS-1$

            return; // Empty selections, nothing do to.
        }
        ClientSocketsManager socketManager = ClientSocketsManager.getInstance();
        // A port below 1 ends the method silently with no dialog, so nothing is generated and
        // nothing is launched.
        int portNumberFlexUnit = socketManager.getPort();
        if(portNumberFlexUnit<1)
        {
            return ;
        }
        // The processor's collections are copied into new ArrayLists before being handed over, so
        // the generator works on lists separate from the processor's own.
        ApplicationCreationUtil.createFlexUnitApplication(activeASProject,
                new ArrayList<IFunctionDefinition>(selectionProcessor.getTestCaseFunctions()),
                new ArrayList<IClassDefinition>(selectionProcessor.getTestSuiteClasses()),
                new ArrayList<IClassDefinition>(selectionProcessor.getTestCaseClasses()),
                portNumberFlexUnit,
                true,true);
        
        // The result view is shown before the launch starts.
        FlexUnitUtil.showFlexUnitResultView();
            // The launch mode comes from the preference read at the start of this method.
            FlexUnitUtil.launchApplication(launchMode, activeASProject);
        
    }

    
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Enable action only if valid selections exist
        if (selection == null || !(selection instanceof IStructuredSelection) || selection.isEmpty())
        {
            action.setEnabled(false);
            return;
        }
        
        // Cache the selection
        this.selection = selection;
        
        // Determine the project from the selection
        if (selection instanceof IStructuredSelection)
        {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            
            if (structuredSelection.size() == 0)
            {
                action.setEnabled(false);
                return;
            }
            
            // Only the first element decides the project; the other elements are not looked at
            // here.
            IResource r = FlexUnitContextMenuSelectionProcessor.getResource(structuredSelection.getFirstElement());
            if(r == null) {
                action.setEnabled(false);
                return;
            }
            
            firstSelectedProject = r.getProject();
            // Passing false keeps enablement cheap: only the first element's project is checked,
            // not whether any test classes exist.
            action.setEnabled(validateSelections(false));
        }
    }
    
    // Without reverify only the project of the first selection is checked;
    // with reverify the selections are checked for runnable test content.
    public boolean validateSelections(boolean reverify)
    {
        // Holds a copy of every selected element so the iterator's contents can be scanned by one
        // of the two loops further down.
        List<Object> selectionList = new ArrayList<Object>();
        
        // Flag that indicates if we need to run context menu items.
        boolean enable = false;
        boolean atleastOneValid = false;
        
        // An unchecked cast; a selection that is not structured raises ClassCastException here.
        IStructuredSelection selections = (IStructuredSelection) this.selection;
        
        Iterator<?> iterator = selections.iterator();
        
        if (iterator == null)
        {
            return false;
        }
        
        IResource r;
        // The non-reverify path returns before any code model work, so a selection with no test
        // content still counts as valid.
        if (!reverify)
        {
            r = FlexUnitContextMenuSelectionProcessor.getResource(selections.getFirstElement());
            if(r == null) {
                return false;
            }
            // This also overwrites the field cached by selectionChanged.
            firstSelectedProject = r.getProject();
            
            if (firstSelectedProject == null)
            {
                return false;
            }

            return true;
        }
        else if (reverify) // Recompute the project?
        {
            // Handle the case where the user may remove all items from the selection
            if (selections.size() == 0)
            {
                // Covers the case where every item has been removed from the selection since it
                // was cached.
                return false;
            }
            r = FlexUnitContextMenuSelectionProcessor.getResource(selections.getFirstElement());
            if(r == null) {
                return false;
            }
            firstSelectedProject = r.getProject();
            if (firstSelectedProject == null)
            {
                return false;
            }
        }

        // A project that is neither an ActionScript nor a Flex project rejects the whole
        // selection.
        IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(firstSelectedProject);
        if (project == null)
        {
            return false;
        }
        
        // The iterator is drained once into selectionList; neither loop below reads the iterator
        // again.
        while (iterator.hasNext())
        {
            Object selectedRegion = iterator.next();
            selectionList.add(selectedRegion);
        }

        com.adobe.flexbuilder.codemodel.project.IProject codeModelProject = null;
        // Registration only happens on reverify, so the cheap enablement path never registers
        // projects with the code model.
        synchronized (CMFactory.getLockObject())
        {
            // Register the project if not already registered
            if(reverify && ! CMFactory.getRegistrar().isProjectRegistered(firstSelectedProject))
            {
                CMFactory.getRegistrar().registerProject(firstSelectedProject, null);
            }
            
            // Obtain a pointer to the code model project
            codeModelProject = CMFactory.getManager().getProjectFor(firstSelectedProject);
        }
        
        // Without a code model project, definitions can't be checked, so any selected resource
        // whose folder lies under a source container is accepted.
        if(codeModelProject == null)
        {
            // Our last shot is to look at folder resource to determine if they are descendents of source roots
            for (Object object : selectionList)
            {
                r = FlexUnitContextMenuSelectionProcessor.getResource(object);
                // Resources from projects other than the first selected one are skipped, both here
                // and in the main loop.
                if(r == null || r.getProject() != firstSelectedProject)
                {
                    continue;
                }
                IContainer tempContainer = null;
                // A file is judged by its parent folder; any other resource is cast to IContainer,
                // which holds for folders and projects.
                if (r instanceof IFile)
                {
                    tempContainer = ((IFile) r).getParent();
                }
                else
                {
                    tempContainer = (IContainer) r;
                }
                
                if (project.isDescendentOfSourceContainer(tempContainer))
                 {
                    atleastOneValid = true;
                    break;
                }
            }
            
            return atleastOneValid;
        }
        
        // Stops at the first element that holds at least one test case, test suite or test
        // function.
        for (Object object : selectionList)
        {
            // Only selections belonging to the first selected project are considered
            {
                r = FlexUnitContextMenuSelectionProcessor.getResource(object);
                if(r == null || r.getProject() != firstSelectedProject)
                {
                    continue;
                }
            }
            // enable is reset for each element, so a type not matched below leaves it false and
            // that element counts as invalid.
            enable = false;

            if(object instanceof IProject)
            {
               // A selected project is checked through every class in its code model, not through
               // its files.
               enable = isValidSelection(codeModelProject);
            }
            else if (object instanceof FlexPackageExplorerSourceRoot)
            {
                enable = isValidSelection((FlexPackageExplorerSourceRoot)object);
            }
            else if (object instanceof FlexPackageExplorerPackage)
            {
                enable = isValidSelection((FlexPackageExplorerPackage)object);
            }
            else if (object instanceof IFile) 
            {
                enable = isValidSelection((IFile)object);
            }
            else if (object instanceof FlexPackageExplorerASOutlineContent)
            {
                enable = isValidSelection((FlexPackageExplorerASOutlineContent)object);
            }
            else if (object instanceof IFolder)
            {
                enable = isValidSelection((IFolder)object);
            }

            if (enable)
            {
                atleastOneValid = true;
                break;
            }
        }
        
        return atleastOneValid;
    }
    
     /**
      * The outline entry's definition link is resolved under the code model lock; a link that
      * resolves to null is rejected.
      */
     private boolean isValidSelection(FlexPackageExplorerASOutlineContent flexPackageExplorerASFileOutlineContent)
    {
    	IDefinition def = null;
    	synchronized(CMFactory.getLockObject())
    	{
    		def = flexPackageExplorerASFileOutlineContent.getDefinitionLink().resolveLink();
    	}
  
        if (def == null) 
        {
            return false;
        }

        if (def instanceof IClassDefinition)
        {
            return isValidSelection((IClassDefinition)def);
        }

        if (def instanceof IFunctionDefinition)
        {
            // Functions are valid only when the library reports them as test case test functions;
            // other definition kinds fall through to false.
            return FlexUnitLibraryUtil.isTestCaseTestFunction((IFunctionDefinition)def);
        }
        
        return false;
    }
    
    /**
     * Looks up the "className" index and returns on the first class that is a test case or test
     * suite, while still holding the lock.
     */
    private boolean isValidSelection(com.adobe.flexbuilder.codemodel.project.IProject codeModelProject)
    {
        IClassDefinition[] allClassDefinitions = new IClassDefinition[0];
    	synchronized(CMFactory.getLockObject())
        {
    		IClassNameIndex index = (IClassNameIndex) codeModelProject.getIndex("className");
    		allClassDefinitions = index.getAllClasses(true);
         	for (IClassDefinition definition : allClassDefinitions)
            {
             	// The compiler project comes from the code model project, so no per definition
             	// lookup is needed.
             	if(isValidSelection(definition, codeModelProject.getCompilerProject()))
             	{
             		return true;
             	}
            }
        }
    	
    	return false;
    	
    }

    private boolean isValidSelection(IClassDefinition t)
    {
        // A definition for which the manager finds no compiler project is rejected before any test
        // check.
        ICompilerProject compilerProject = CMFactory.getManager().getCompilerProjectForDefinition(t);
        
        if(compilerProject == null)
        {
            return false;
        }
        
        // A new definition cache is built on every call and used only for these two checks.
        ASDefinitionCache cache = new ASDefinitionCache(compilerProject);
        if (FlexUnitLibraryUtil.isTestCaseClass(t, cache) ||
            FlexUnitLibraryUtil.isTestSuiteClass(t, cache))
        {
            return true;
        }
        
        return false;
    }
    
    private boolean isValidSelection(IClassDefinition t, ICompilerProject compilerProject)
    {
        // Same test as the single-argument overload, but with the compiler project supplied by the
        // caller instead of looked up.
        ASDefinitionCache cache = new ASDefinitionCache(compilerProject);
        if (FlexUnitLibraryUtil.isTestCaseClass(t, cache) ||
            FlexUnitLibraryUtil.isTestSuiteClass(t, cache))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean isValidSelection(FlexPackageExplorerSourceRoot fpessr)
    {
        // The source root's resource is cast to IFolder, so a root backed by any other container
        // type fails here.
        IFolder folder = (IFolder)fpessr.getResource();

        HashSet<IFile> files = new HashSet<IFile>();
        // FlexUnitUtil.getIFile fills the set with files from the folder; because it is a HashSet,
        // a file reached twice is checked only once.
        FlexUnitUtil.getIFile(folder, files);

        Iterator<IFile> iterator = files.iterator();
        while(iterator.hasNext())
        {
            IFile file = (IFile)iterator.next();
            if (isValidSelection(file))
            {
                return true;
            }
        }

        return false;
    }
    
    private boolean isValidSelection(IFolder folder)
    {
        // Same file scan as for source roots, starting from a plain workspace folder.
        HashSet<IFile> files = new HashSet<IFile>();
        FlexUnitUtil.getIFile(folder, files);

        Iterator<IFile> iterator = files.iterator();
        while(iterator.hasNext())
        {
            IFile file = (IFile)iterator.next();
            if (isValidSelection(file))
            {
                return true;
            }
        }

        return false;
    }

    private boolean isValidSelection(FlexPackageExplorerPackage fpecp)
    {
        // Only direct IFile children are checked; any other kind of child is skipped.
        Object[] children = fpecp.getChildren();
        for (Object object : children)
        {
            if (object instanceof IFile)
            {
                if (isValidSelection((IFile)object))
                {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isValidSelection(IFile file)
    {
        String ext = file.getFileExtension();

        // Only ActionScript files qualify and the extension test ignores case: "AS" passes, while
        // "mxml" or a missing extension fails.
        boolean enable = "as".equalsIgnoreCase(ext);
        if(!enable) return false;

         
        IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(file);
        // The file's parent must lie under a source container of its project before the class
        // definition is looked up.
        if ((project != null) && project.isDescendentOfSourceContainer(file.getParent()))
        {
            // A file from which no class definition can be read is rejected.
            IClassDefinition classDefinition = FlexUnitLibraryUtil.getIClass(file);
            if (classDefinition != null)
            {
                return isValidSelection(classDefinition);
            }
        }
        
        return false;
    }

    /**
     * Nothing is kept from the view; the delegate relies only on the selection callbacks.
     */
    public void init(IViewPart view)
    {
        
    }

}
