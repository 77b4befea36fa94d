/*
 * Runs the Flash Catalyst compatibility check on Flex projects and opens the FXP import and export
 * wizards. A check goes through runBuildAndCompatChecker, which returns before validation
 * finishes, or through runBuildAndCompatCheckerInSync, which returns the result. Each one turns on
 * file collection in NotCompiledFilesRepository, does a full build, reads the files that were not
 * compiled, turns collection off again and passes them to validateFlashCatalystCompatibility. That
 * method clears old markers, stops early if files are unsaved, works out the compile status from
 * error markers and then calls FlashCatalystValidator. A static flag, shared by all calls in the
 * process, decides whether the success dialog appears.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.exportimport.exportwizard.ExportFXPWizard;
import com.adobe.flexbuilder.exportimport.importwizard.ImportFXPWizard;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.FlashCatalystProblem;
import com.adobe.flexbuilder.project.compiler.NotCompiledFilesRepository;
import com.adobe.flexbuilder.project.compiler.internal.ProblemManager;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogWithToggle;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexide.editorcore.EditorUtility;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.progress.UIJob;

public class FCWorkflowUtility {
	
	
	/**
	 * Minimum wizard shell size in pixels; the dialog is enlarged to at least this size but never
	 * made smaller.
	 */
	private static final int SIZING_WIZARD_WIDTH = 470;
    private static final int SIZING_WIZARD_HEIGHT = 550;

    /**
     * Held only in memory for the life of the process; the success dialog's toggle turns it off
     * through the setter.
     */
    private static boolean showSucessfulValidationMessage= true;
    public static final String FC_PROJECTS_DIR = "FCProjects";
	
    public static boolean getShowSucessfulValidationMessage(){
    	return FCWorkflowUtility.showSucessfulValidationMessage;
    }
    
    public static void setShowSucessfulValidationMessage(boolean value){
    	FCWorkflowUtility.showSucessfulValidationMessage=value;
    }
    
	/**
	 * 
	 * @param project- IActionScriptProject
	 * @param unUsedFiles
	 * @param monitor
	 * @return: true- if any warning exists
	 * 			false:if no warning exists
	 */
    public static boolean validateFlashCatalystCompatibility(IActionScriptProject project, ArrayList<String> unUsedFiles,
                    IProgressMonitor monitor) {
    	
    	// No problem transform is given, so this manager only clears old markers and logs the
    	// unsaved-files warning.
    	ProblemManager mgr = new ProblemManager(project.getProject(),project.getMainApplication(), null);
    	// Markers are cleared before the early return, so markers from an earlier check never
    	// survive into a run that stops on unsaved files.
    	mgr.clearCatalystMarkers(project.getProject());
    	
    	//Check whether there are any unsaved files in workspace. if yes bail out.
    	if(FCWorkflowUtility.findUnsavedFilesForProject(project.getProject())){
    		mgr.logProblem(FlashCatalystProblem
					.getFilesNotSavedWarningProblem(project));
    		return true;
    	}
    	
       
		// Any marker of error severity counts as a failed compile; the validator receives this as
		// its PASS or FAIL status.
		boolean doesProjectCompile = !FCWorkflowUtility
				.projecthasProblems(project);
    	
    	FlashCatalystValidator validator = new FlashCatalystValidator();
    	return validator.validateFlashCatalystCompatibility(project, doesProjectCompile, unUsedFiles, monitor);
    }
    
    public static boolean projecthasProblems(IActionScriptProject project){
    	try {
			// Depth 2 is IResource.DEPTH_INFINITE and the true flag includes marker subtypes, so
			// problem markers anywhere in the project are examined.
			IMarker[] markers=project.getProject().findMarkers("org.eclipse.core.resources.problemmarker", true, 2);
			if(markers.length>0){
				for(int i=0;i<markers.length;i++){
					if(FCWorkflowUtility.isLaunchProblem(markers[i])){
						return true;
					}
				}
				return false;
			}
			else{
				return false;
			}
		} catch (CoreException e) {
			return false;
		}
    }
    
    /**
     * Only markers with severity SEVERITY_ERROR or higher count; warnings, info markers and
     * markers with no severity attribute do not.
     */
    private static boolean isLaunchProblem(IMarker problemMarker) throws CoreException {
        
		Integer severity = (Integer) problemMarker.getAttribute(IMarker.SEVERITY);
		//severity may not be available on the marker
		if (severity != null) {
			if (severity.intValue() >= IMarker.SEVERITY_ERROR) {
		    	return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
    }
    
    public static void importFlashCatalystProject(IWorkbench iWorkbench, Shell shell,
                    ISelection workbenchSelection) {
        
        // A selection that is not structured is replaced by the empty one, so the wizard's init
        // always receives an IStructuredSelection.
        IStructuredSelection selection = workbenchSelection instanceof IStructuredSelection ? (IStructuredSelection) workbenchSelection
                        : StructuredSelection.EMPTY;

        ImportFXPWizard wizard = new ImportFXPWizard(ImportFXPWizard.ImportMode.CATALYST_IMPORT);
        wizard.init(iWorkbench, selection);
        wizard.setForcePreviousAndNextButtons(true);

        Shell parent = shell;
        WizardDialog dialog = new WizardDialog(parent, wizard);
        dialog.create();
        // Each dimension keeps the larger value; for example, a computed size of 400x600 becomes
        // 470x600.
        dialog.getShell().setSize(
                        Math.max(SIZING_WIZARD_WIDTH, dialog.getShell().getSize().x),
                        Math.max(SIZING_WIZARD_HEIGHT, dialog.getShell().getSize().y));

        dialog.open();
    }

    public static void exportFlashCatalystProject(IWorkbench iWorkbench, Shell shell,
                    ISelection workbenchSelection) {
       
        IStructuredSelection selection = workbenchSelection instanceof IStructuredSelection ? (IStructuredSelection) workbenchSelection
                        : StructuredSelection.EMPTY;

        // Same steps as the import method, except that the export wizard runs in ALLFILES mode.
        ExportFXPWizard wizard = new ExportFXPWizard(ExportFXPWizard.ExportMode.ALLFILES);
        wizard.init(iWorkbench, selection);
        wizard.setForcePreviousAndNextButtons(true);

        Shell parent = shell;
        WizardDialog dialog = new WizardDialog(parent, wizard);
        dialog.create();
        dialog.getShell().setSize(
                        Math.max(SIZING_WIZARD_WIDTH, dialog.getShell().getSize().x),
                        Math.max(SIZING_WIZARD_HEIGHT, dialog.getShell().getSize().y));

        dialog.open();
    }

    /**
     * Checks the explorer selection first and then the active editor's project. Flex projects are
     * accepted unless their settings use the AIR configuration, other projects are accepted only
     * if they are library projects, and in every other case the result is null.
     */
    public static IActionScriptProject getProjectFromSelection(ISelection selection) {
        IActionScriptProject asproject = FCWorkflowUtility.getProjectFromSelectionBasedOnExplorer(selection);
        
        if (asproject == null) {
            // check in case the selection is an editor
        	asproject = EditorUtility.getActiveActionScriptOrFlexProject();
        }
        
        if (asproject != null) {
			if (asproject instanceof IFlexProject) {
						
				if (asproject.getProjectSettings().useAIRConfig()) {
					asproject = null;
				}
			} else if (!(asproject instanceof IFlexLibraryProject)) {
				// Only Flex and library projects are accepted.
				asproject = null;
			}
		}
        
        return asproject;
    }

	/**
	 * Returns the project of the first selected element that maps to one, in iteration order.
	 * Elements that are neither an IResource nor an IFlexPackageExplorerResource are skipped. Only
	 * StructuredSelection instances are inspected; any other selection gives null.
	 */
	public static IActionScriptProject getProjectFromSelectionBasedOnExplorer(
			ISelection selection) {
		IResource resource = null;
		IActionScriptProject asproject = null;
		if(selection instanceof StructuredSelection) {
		    StructuredSelection structuredSelection = (StructuredSelection)selection;
		
	        for (Iterator i = structuredSelection.iterator(); i.hasNext(); ) {
	            Object element = i.next();
	            resource = element instanceof IResource ? (IResource)element : null;
	            if (resource == null && (element instanceof IFlexPackageExplorerResource)) {
	            	resource = ((IFlexPackageExplorerResource)element).getResource();
	            }
	            
	            if (resource != null) {
	                asproject = FlexProjectManager.getActionScriptOrFlexProject(resource);
					if(asproject !=null){
						return asproject;
					}
	            }
	        }

	        
	        // Reached only when no element mapped to a project, so the value here is null.
	        return asproject;
	        
	    }
		  else
		    	return asproject;
	}

	/**
	 * The build runs in a forked, non-cancelable workspace operation, and validation is then
	 * scheduled as a UIJob. The method returns before validation finishes, so the user sees the
	 * result only as markers and the optional success dialog.
	 */
	public static void runBuildAndCompatChecker(final IWorkbenchWindow window, final IActionScriptProject project) {
		
		
		 // Rebuild
        Runnable r = new Runnable()
		{
	        public void run()
	        {
	            WorkspaceModifyOperation op = new WorkspaceModifyOperation()
	            {
	                protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
	                                InterruptedException
	                {
	                    // Collection is turned on and the used-files map is cleared before the
	                    // full build, so the repository records files from this build alone;
	                    // collection is turned off once the list has been read.
	                    NotCompiledFilesRepository.getInstance().setCollectCompilableFiles(project, true);
	                    NotCompiledFilesRepository.getInstance().clearUsedFilesMap(project);
	                    // A failed build is ignored and validation still runs on whatever files
	                    // were collected; compile errors reach the validator through the error
	                    // markers instead.
	                    try{
	                    	project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
	                    }
	                    catch(CoreException e)
	                    {
	                    }
	                    
	                    final ArrayList<String> files = NotCompiledFilesRepository.getInstance().getNotcompiledFiles(project);
	                    NotCompiledFilesRepository.getInstance().setCollectCompilableFiles(project, false);
	                    
	                    monitor.done();
	                    
	                    // Validation and the dialog run in a UIJob because the dialog uses
	                    // Display.getCurrent(). setSystem(false) makes the job visible to the
	                    // user.
	                    UIJob job= new UIJob(Messages.getString("validateCompatibilityAction.success.progress"))
	                    {
	                        public IStatus runInUIThread(IProgressMonitor monitor)
	                        {
	                            monitor.worked(20);
	                            // A false result means no warnings and no unsaved files, and only
	                            // then can the success dialog appear.
	                            if(!FCWorkflowUtility.validateFlashCatalystCompatibility(project, files, monitor))
	                            {
	                                monitor.done();
	                                // open dialog
	                                if(FCWorkflowUtility.getShowSucessfulValidationMessage()){
		                                String title = Messages.getString("validateCompatibilityAction.success.title");
		        						String message = Messages.getString("validateCompatibilityAction.success.message");
		        						String toggleMessage = Messages.getString("validateCompatibilityAction.success.togglemessage");
		        						// The dialog has one OK button and its toggle starts
		        						// unchecked; if the user checks it, the static flag is
		        						// cleared and later successful runs stay silent.
		        						MessageDialogWithToggle dialog = new MessageDialogWithToggle
		        							(Display.getCurrent().getActiveShell(), title, null, message,
		        							 null,null,MessageDialog.INFORMATION,new String[]{ IDialogConstants.OK_LABEL }, 1, toggleMessage,false);
		        						dialog.open();
		        						if (dialog.getToggleState()) {
		        							setShowSucessfulValidationMessage(false);
		        						}
	                                }
	                            }
	                            return Status.OK_STATUS;
	                        }
	                    };
	                    job.setSystem(false);
	                    job.schedule();
	                    
	                }
	            };
	                try {
	                    // fork=true runs the operation off the UI thread, and false disables
	                    // cancel.
	                    window.run(true, false, op);
	                } 
	                catch (InvocationTargetException e) {
	                	// Just continue if exception 
	                } catch (InterruptedException e) {
	                	// Just continue if exception 
	                }
	            }
	    };
	    // Display.getCurrent() is null off the UI thread, so the work is then passed to syncExec
	    // and the caller waits until window.run has been called on the display thread.
	    Display display = Display.getCurrent();
        if (display == null)
            PlatformUI.getWorkbench().getDisplay().syncExec(r);
        else 
            r.run();
        
	}

	/**
	 * Builds and validates inside one non-forked operation and returns the validator's answer:
	 * true for warnings or unsaved files. The one-element array lets the anonymous operation hand
	 * back its result. If window.run throws, false is returned.
	 */
	public static boolean runBuildAndCompatCheckerInSync(final IWorkbenchWindow window, final IActionScriptProject project) {
		 // Rebuild
        final boolean[] result= { false };
	    WorkspaceModifyOperation op = new WorkspaceModifyOperation()
	    {
	        protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
	                        InterruptedException
	        {
	            NotCompiledFilesRepository.getInstance().setCollectCompilableFiles(project, true);
	            NotCompiledFilesRepository.getInstance().clearUsedFilesMap(project);
	            try{
	                project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
	            }
	            catch(CoreException e)
	            {
	            	// Unlike the asynchronous variant, a build failure is printed to standard
	            	// error; validation still goes ahead.
	            	e.printStackTrace();
	            }
	            
	            ArrayList<String> files = NotCompiledFilesRepository.getInstance().getNotcompiledFiles(project);
	            NotCompiledFilesRepository.getInstance().setCollectCompilableFiles(project, false);
	            
	            monitor.done();
	            // Validation runs inside the workspace operation here, not in a separate UI job,
	            // so its markers exist by the time the method returns.
	            result[0] = FCWorkflowUtility.validateFlashCatalystCompatibility(project, files, monitor);
	        }
	    };
	        try {
	        	window.run(false, false, op);
	        } 
	        catch (InvocationTargetException e) {
	        	// Just continue if exception 
	        } catch (InterruptedException e) {
	        	// Just continue if exception 
	        }
		
		return result[0];
	}

	/**
	 * Delegates to ProjectUtil; a true result makes validateFlashCatalystCompatibility log the
	 * files-not-saved warning and skip validation.
	 */
	public static boolean findUnsavedFilesForProject(IProject project) {
		return ProjectUtil.findUnsavedFilesForProject(project);
	}
	
}
