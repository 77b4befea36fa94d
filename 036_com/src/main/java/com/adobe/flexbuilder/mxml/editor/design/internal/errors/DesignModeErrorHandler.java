/*
 * Keeps a record of design-mode problems for each project, keyed by project name, and shows them
 * to the design-mode problems view as its root node. The problems are SWC loading failures,
 * circular dependencies, version mismatches, excluded SWCs and asset compilation errors. One
 * instance is shared by all callers and holds two maps: projects with recorded problems, and
 * problem-free projects that only hold the SWFs they last loaded. That load information is copied
 * into a project's error entry when the project gets its first problem. Most add and remove calls
 * send a change list to every registered handler. Workspace events clear state when a project is
 * deleted or closed or an MXML file is removed, and a settings change can clear some issue types.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.view.DesignModeProblemsView;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.designitems.types.DesignModeExcludedSWCInfo;
import com.adobe.flexide.designitems.types.VersionMismatchPerFileInfo;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

public class DesignModeErrorHandler implements
		IDesignModeErrorHandler,
		IDesignModeProblemsViewContributor,
		IActionScriptProjectListener
{
	/**
	 * Compared case-insensitively in isMxml, so "MXML" and "Mxml" extensions also match.
	 */
	private static final String MXMLEXTN = "mxml";
	private IResourceChangeListener resourceChangeListener;

	/**
	 * Created eagerly during class initialization. Its constructor registers the workspace and
	 * project listeners, so they are registered once for the lifetime of the class.
	 */
	private static IDesignModeErrorHandler handlerObj = new DesignModeErrorHandler();
	
	/**
	 * Returns the single instance built at class initialization; every caller gets the same
	 * object.
	 */
	public static IDesignModeErrorHandler getDesignModeErrorHandler(){
		synchronized (handlerObj) {
			return handlerObj;
		}
	}
	
	/**
	 * Returns an empty string when the editor has no project, and callers then use that empty
	 * string as a map key.
	 */
	public String getProjectName(MXMLDesignEditor designEditor){
		IActionScriptProject project = designEditor.getProject();
		
		if( project != null ){
			return project.getProject().getName();
		}
		
		return "";
	}

	/**
	 * Private Constructor
	 */
	private DesignModeErrorHandler(){
		// Listeners are attached during construction, so the shared instance starts receiving
		// workspace and settings events as soon as the class loads.
		this.registerListeners();
	}

	/**
	 * register this object for listener.
	 */
	private void registerListeners() {
		
		//register for project delete/close and file removal events.
		this.registerResourceChangeListener();
		
		//register for project setting changes.
		FlexProjectCore.getDefault().addProjectListener( this );
		
	}

	/**
	 * Register resource change listener
	 */
	private void registerResourceChangeListener() {
		// The null guard means repeated calls never add a second workspace listener.
		if( resourceChangeListener == null ){
			resourceChangeListener = new ResourceChangeListener();
			ResourcesPlugin.getWorkspace().addResourceChangeListener( resourceChangeListener );
		}
	}
	
	/**
	 * Clear the details for the project.
	 * @param projectName
	 */
	public void clearProjectDetails( String projectName )
	{
		// Each entry empties its own contents before it is dropped from its map. The last loading
		// status is removed too, so the project starts over with no stored state.
		if( this.desingViewErrorDetails.containsKey(projectName) ){
			this.getProjectErrorDetails(projectName).clearProjectErroDetails();
			this.desingViewErrorDetails.remove(projectName);
		}
		
		if( this.desingViewNonErrorProjectDetails.containsKey( projectName ) ){
			this.getNonErrorProjectDetails(projectName, false).clearProjectErroDetails();
			this.desingViewNonErrorProjectDetails.remove( projectName );
		}
		
		if( this.lastLoadingStatus.containsKey(projectName) ){
			this.lastLoadingStatus.remove(projectName);
		}
		
		// PROJECT_REMOVED is sent even when nothing was stored for the name, so handlers must
		// tolerate removals of projects they never saw.
		this.sendChangeNotification(
				projectName , 
				null, 
				this.getChangeArrayList(DesignModeProblemChangeType.PROJECT_REMOVED, null, projectName, null));
	}
	
	/**
	 * Projects that have had a problem recorded. hasAnyProblemInThisProject treats the mere
	 * presence of a key as a problem, while getProblemDetails also checks hasAnyProblem on each
	 * entry.
	 */
	private Map<String, ProjectErrorDetails> desingViewErrorDetails = new HashMap<String, ProjectErrorDetails>();

	//to store the last SWF loading status of project.
	private Map<String , Boolean > lastLoadingStatus  = new HashMap<String , Boolean>();
	
	/**
	 * The status is stored as a Boolean object, so getLastLoadingStatus returns null for a project
	 * with no recorded status.
	 */
	public void setLastLoadingStatus(String projectName, Boolean status){
		this.lastLoadingStatus.put( projectName , status);
	}
	
	public Boolean getLastLoadingStatus( String projectName ){
		return this.lastLoadingStatus.get(projectName);
	}
	
	/**
	 * A null name returns null without touching the map.
	 */
	public ProjectErrorDetails getProjectErrorDetails(String projectName){
		if( projectName == null ){
			return null;
		}
		
		return desingViewErrorDetails.get( projectName );
	}
	
	/**
	 * Starts the new error entry with the SWF load information already stored for the problem-free
	 * project. The problem-free entry itself stays in its map until clearProjectDetails or
	 * clearNonErrorProjectDetails removes it.
	 */
	private ProjectErrorDetails createAndAddProjectErrorDetails(String projectName){
		ProjectErrorDetails prjDetails = new ProjectErrorDetails( projectName );
		
		//add the last loaded swf status and swcs.
		ProjectErrorDetails nonErrorPrjDetails = this.getNonErrorProjectDetails(projectName, false);
		if( nonErrorPrjDetails != null ){
			prjDetails.copySWFLoadInformation( nonErrorPrjDetails );
		}
		
		desingViewErrorDetails.put(projectName, prjDetails);
		
		return prjDetails;
	}

	/**
	 * With createIfNotPresent false this is a plain lookup that may return null. With true it
	 * always returns an entry, creating and storing one if needed.
	 */
	private ProjectErrorDetails getNonErrorProjectDetails( String projectName , boolean createIfNotPresent ){
		
		if( projectName == null ){
			return null;
		}
		
		ProjectErrorDetails nonErroProject = this.desingViewNonErrorProjectDetails.get( projectName );
		if( nonErroProject == null && createIfNotPresent ) 
		
		{
			nonErroProject = new ProjectErrorDetails( projectName );
			this.desingViewNonErrorProjectDetails.put(projectName, nonErroProject);
		}
		
		return nonErroProject;
	}
	
	public String getCircualrDependencyError( String projectName ){
		ProjectErrorDetails prjDetails = this.getProjectErrorDetails(projectName);
		if( prjDetails != null ){
			return prjDetails.getCircualrDependencyError();
		}
		
		return null;
	}
	
	/**
	 * Creates the project's error entry on first use, records the message and sends ITEM_ADDED for
	 * CIRCULAR_DEPENDENCY on every call.
	 */
	public void addCircularDependencyError( String projectName , 
											String circualrDependencyError,
											MXMLDesignEditor problematicEditor)
	{
		ProjectErrorDetails prjDetails = getProjectErrorDetails( projectName );
		
		if( prjDetails == null ){
			prjDetails = this.createAndAddProjectErrorDetails( projectName );
		}
		
		prjDetails.setCircualrDependencyError(circualrDependencyError);
		
		this.sendChangeNotification(
				projectName , 
				problematicEditor, 
				this.getChangeArrayList(DesignModeProblemChangeType.ITEM_ADDED, DesignModeIssue.CIRCULAR_DEPENDENCY, projectName, null));
	}

	/**
	 * Returns false when the project has no error entry, so a project with no problems never
	 * reports a failed SWC.
	 */
	public boolean isLoadingFailedForTheSwc( String projectName , String itemToCheck ){
		ProjectErrorDetails prjDetails = this.getProjectErrorDetails(projectName);
		if( prjDetails != null ){
			return prjDetails.isLoadingFailedForTheSwc( itemToCheck );
		}
		
		return false;
	}

	/**
	 * Also returns false without an error entry, so exclusion lists stored by
	 * addExcludedSWCDetails take effect only while the entry exists.
	 */
	public boolean shouldDesignModeExcludeThisSWC( String projectName , String itemToCheck ){
		ProjectErrorDetails prjDetails = this.getProjectErrorDetails(projectName);
		if( prjDetails != null ){
			return prjDetails.shouldDesignModeExcludeThisSWC( itemToCheck );
		}
		
		return false;
	}
	

	/**
	 * Follows the same get-or-create, record, then ITEM_ADDED pattern as the other add methods,
	 * here tagged SWC_LOADING_FAILURE.
	 */
	public void addfialureDetails( String projectName , 
								   String failedItem , 
								   String failureMessage,
								   String reason,
								   MXMLDesignEditor problematicEdior)
	{
		ProjectErrorDetails prjDetails = getProjectErrorDetails( projectName );
		
		if( prjDetails == null ){
			prjDetails = this.createAndAddProjectErrorDetails( projectName );
		}
		
		prjDetails.addSWCLoadingfialureDetails( failedItem , failureMessage, reason );
		
		this.sendChangeNotification(
				projectName , 
				problematicEdior, 
				this.getChangeArrayList(DesignModeProblemChangeType.ITEM_ADDED, DesignModeIssue.SWC_LOADING_FAILURE, projectName, null));		
	}
	
	/**
	 * Returns null when the project has no error entry or when the entry has no message for the
	 * item.
	 */
	public String getFialureMessage( String projectName , 
									 String failedItem ){
		ProjectErrorDetails prjDetails = this.getProjectErrorDetails(projectName);
		if( prjDetails != null ){
			return prjDetails.getSwcLoadingFailureMessage(failedItem);
		}
		
		return null;
	}
	
	/**
	 * Reads the map directly. An editor without a project yields the key "", which normally finds
	 * no entry, and then nothing is displayed.
	 */
	public void displayLoadingError( MXMLDesignEditor mxmlDesignEditor )
	{
		String projectName = this.getProjectName(mxmlDesignEditor);
		
		ProjectErrorDetails errorDetails = desingViewErrorDetails.get(projectName);
		if( errorDetails != null ){
			errorDetails.displayLoadingError(mxmlDesignEditor);
		}
	}
	
	/**
	 * Handles two separate cases in one callback: the project-level pre-delete or pre-close event,
	 * and a walk over the resource delta for removed files.
	 */
	private class ResourceChangeListener implements IResourceChangeListener {

		public void resourceChanged(IResourceChangeEvent event)
		{
			//clear the details for project if project is deleted or closed.
			IResource project = event.getResource();
			// Eclipse sets the event resource for PRE_CLOSE and PRE_DELETE events, so this branch
			// runs only for those project-level events.
			if (project != null && project instanceof IProject)
			{
				if( ( event.getType() & IResourceChangeEvent.PRE_DELETE ) != 0 
						|| ( event.getType() & IResourceChangeEvent.PRE_CLOSE ) != 0 )
				{
					String projectName = project.getName( );
					clearProjectDetails( projectName );
				}
			}
			
			// Only events that carry a delta, such as POST_CHANGE, are walked. A CoreException
			// thrown during the walk ends it without being reported.
			IResourceDelta delta = event.getDelta();
			if (delta != null)
			{
				ResourceDeltaVisitor resourceDeltaVisitor = new ResourceDeltaVisitor(event);
				try
				{
					delta.accept(resourceDeltaVisitor);
				}
				catch (CoreException e)
				{
				}
			}
		}
	}
	
	/**
	 * Every path in visit returns true, so the walk always goes down into every child. The early
	 * return for opened or closed Flex projects only skips the file-removal check for that delta.
	 */
	public class ResourceDeltaVisitor implements IResourceDeltaVisitor
	{
		private IResourceChangeEvent event;

		public ResourceDeltaVisitor(IResourceChangeEvent event)
		{
			this.event = event;
		}

		public boolean visit(IResourceDelta delta) throws CoreException
		{
			IResource resource = delta.getResource();

			// The bitwise test matches POST_CHANGE, plus any other type bits the event carries.
			if ((event.getType() & IResourceChangeEvent.POST_CHANGE) != 0)
			{
				// Keep visiting Flex/ActionScript projects that were opened or closed.
				if ((delta.getFlags() & IResourceDelta.OPEN) != 0)
				{
					IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
					if (project != null)
					{
						return true;
					}
				}
			}
			
			//clear the error for the mxml file if that is removed.
			if( resource instanceof IFile && ( delta.getKind() & IResourceDelta.REMOVED ) != 0 ){
				//clear the asset compilation errors for this file.
				IProject project = resource.getProject();
				if( project != null ){
					String projectName = project.getName();
					ProjectErrorDetails projectErrorDetails = getProjectErrorDetails(projectName);
					if( projectErrorDetails != null ){
						IFile resourceFile = (IFile) resource;
						if( isMxml( resourceFile ) ){
							IPath relPath = resourceFile.getProjectRelativePath();
							if( relPath != null ){
								String fileName = relPath.toOSString();
								// No editor is passed, so handlers receive a null problematic
								// editor for removals caused by deleted files.
								removeAssetCompliationError(projectName, fileName, null);
							}
						}
					}
				}
			}
			
			return true;
		}
	}

	/**
	 * Check if the given IFile is a MXML file.
	 * @param file
	 * @return
	 */
	private boolean isMxml( IFile file ){
		String extension = file.getFileExtension();
		if (MXMLEXTN.equalsIgnoreCase(extension))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Uses the same get-or-create pattern and sends ITEM_ADDED tagged VERSION_MISMATCH.
	 */
	public void addVersionMismatchFailureDetails( String projectName ,
			ArrayList<VersionMismatchPerFileInfo> versionMismatchDetails ,
			MXMLDesignEditor problematicEdior ){
	
		ProjectErrorDetails prjDetails = getProjectErrorDetails( projectName );
		
		if( prjDetails == null ){
			prjDetails = this.createAndAddProjectErrorDetails( projectName );
		}
		
		prjDetails.addVersionMismatchFailureDetails( versionMismatchDetails );
		
		this.sendChangeNotification(
				projectName , 
				problematicEdior, 
				this.getChangeArrayList(
						DesignModeProblemChangeType.ITEM_ADDED, 
						DesignModeIssue.VERSION_MISMATCH, 
						projectName, 
						null));
	}
	
	/**
	 * Unlike the other add methods, this records the excluded SWCs without sending any change
	 * notification.
	 */
	public void addExcludedSWCDetails( String projectName ,
			ArrayList<DesignModeExcludedSWCInfo> excludedSWCDetails ,
			MXMLDesignEditor problematicEdior ){
	
		ProjectErrorDetails prjDetails = getProjectErrorDetails( projectName );
		
		if( prjDetails == null ){
			prjDetails = this.createAndAddProjectErrorDetails( projectName );
		}
		
		prjDetails.addExcludedSWCDetails( excludedSWCDetails );
		
	}
	
	/**
	 * Tests only whether the key exists, so an entry whose problems are all gone still counts
	 * until it is cleared.
	 */
	public boolean hasAnyProblemInThisProject( String projectName ){
		return this.desingViewErrorDetails.containsKey(projectName);
	}

	/**
	 * A null or empty list is a request to clear the file's errors. Without an entry and with an
	 * empty list, nothing happens. Without an entry and with errors, the entry is created, the
	 * errors are stored and ITEM_ADDED is sent. With an entry and an empty list, an existing asset
	 * error is removed, and that removal sends its own ITEM_REMOVED. With an entry and errors,
	 * they are stored and ITEM_ADDED is sent.
	 */
	public void addAssetCompilationError( String projectName ,
			String title ,
			ArrayList<Problem> compilationErrors ,
			MXMLDesignEditor problematicEdior ){
		
		// Stays at -1 unless errors were stored, so an empty list never produces ITEM_ADDED here.
		int change = -1;
		
		//check for null or empty.
		boolean empty = true;
		if( compilationErrors != null && compilationErrors.size() != 0 ){
			empty = false;
		}
		
		ProjectErrorDetails prjDetails = getProjectErrorDetails( projectName );
		
		if( prjDetails == null ){
			
			if( !empty ){
				//problem not found and new problem to add.
				prjDetails = this.createAndAddProjectErrorDetails( projectName );
				prjDetails.addAssetCompilationError( title, compilationErrors );
				change = 1;
			}
		}else{
			//check if an update operation i.e. remove the existing compilation error for this file.
			if( empty ){
				if( prjDetails.isAssetCompilationErrorPresent() ){
					//remove if there is old problem.
					removeAssetCompliationError( projectName, title ,problematicEdior );
				}
			}else{
				prjDetails.addAssetCompilationError( title, compilationErrors );
				change = 1;
			}
		}
		
		if( change == 1 ){
			this.sendChangeNotification(
					projectName , 
					problematicEdior, 
					this.getChangeArrayList(DesignModeProblemChangeType.ITEM_ADDED, DesignModeIssue.ASSET_COMPILATION, projectName, title));
		}

	}
	
	/**
	 * Returns true only when the entry actually held an error for the title. On success
	 * ITEM_REMOVED is sent first. If that was the project's last problem, clearProjectDetails then
	 * drops both entries and sends PROJECT_REMOVED.
	 */
	public boolean removeAssetCompliationError( String projectName,
			String title , MXMLDesignEditor mxmlDesignEditor ){
		boolean changed = false;
		
		ProjectErrorDetails prjDetails = getProjectErrorDetails( projectName );
		if( prjDetails != null ){
			changed = prjDetails.removeAssetCompliationError( title );
			
			if( changed ){
				this.sendChangeNotification(
						projectName , 
						mxmlDesignEditor, 
						this.getChangeArrayList(DesignModeProblemChangeType.ITEM_REMOVED, DesignModeIssue.ASSET_COMPILATION, projectName, title));
				
				//Check if the Project Error details is empty then clear it.
				if( prjDetails.hasAnyProblem() == false ){
					clearProjectDetails( projectName );
				}
			}

		}
		
		return changed;
	}

	/**
	 * With markAsReported true, the entry records the title. showDesignModeProblemsView uses this
	 * so the view is brought up only the first time a problem is reported for a given editor
	 * title. Without an error entry the answer is false.
	 */
	public boolean isProblemReportedForThisEditorBefore( String projectName ,
			String title ,
			boolean markAsReported ){
		
		ProjectErrorDetails prjDetails = getProjectErrorDetails( projectName );
		if( prjDetails != null ){
			return prjDetails.isProblemReportedForThisEditorBefore( title, markAsReported );
		}
		
		return false;
	}
	
	/**
	 * Handlers are notified in the order they registered. The contains check in register keeps
	 * each handler listed once.
	 */
	private ArrayList<IDesignModeErrorDetailChangeHandler> changeHandlers =
		new ArrayList<IDesignModeErrorDetailChangeHandler>();
	
	/**
	 * Register for changes in the error
	 * @param handler
	 */
	public void registerForChangeNotification(
			IDesignModeErrorDetailChangeHandler handler){
		
		if( !this.changeHandlers.contains( handler ) ){
			this.changeHandlers.add( handler );
		}
	}
	
	/**
	 * Unregister
	 * @param handler
	 */
	public void unregisterChangeNotification( 
			IDesignModeErrorDetailChangeHandler handler ){
		
		if( this.changeHandlers.contains( handler ) ){
			this.changeHandlers.remove(handler);
		}
	}

	/**
	 * Notify all registered handlers of the given changes.
	 * @param projectName
	 * @param problematicEditor
	 * @param changes
	 */
	private void sendChangeNotification( String projectName,
			MXMLDesignEditor problematicEditor,
			ArrayList<DesignModeProblemChangeDetails> changes )
	{
		// The handler count is read once before the loop, and handlers are fetched by index. Null
		// entries are skipped.
		int count = (this.changeHandlers == null) ? 0 : this.changeHandlers.size();
		
		for( int index = 0; index < count; index++ ){
			IDesignModeErrorDetailChangeHandler currentHandler = 
				this.changeHandlers.get( index );
			if( currentHandler != null ){
				currentHandler.designModeErrorDetailsChanged( projectName,
						problematicEditor,
						changes );
			}
		}
	}
	
	/**
	 * Projects with no recorded problem that still need their last SWF load information kept.
	 * storeLastLoadedSWFs fills this map, and createAndAddProjectErrorDetails reads from it.
	 */
	private Map<String, ProjectErrorDetails> desingViewNonErrorProjectDetails
						= new HashMap<String, ProjectErrorDetails>();

	/**
	 * Get the list of all the problem details.
	 */
	public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails() {
		// Returns a new list holding only entries that currently report a problem, so empty
		// entries are not shown as children of the root. An empty map gives an empty list, never
		// null.
		ArrayList<IDesignModeProblemsViewContributor> values = new ArrayList<IDesignModeProblemsViewContributor>();
		if( this.desingViewErrorDetails != null 
				&& this.desingViewErrorDetails.values() != null )
		{
			ProjectErrorDetails[] persentValues = 
				this.desingViewErrorDetails.values().toArray(new ProjectErrorDetails[0]);
			
			if( persentValues != null ){
				for (ProjectErrorDetails pd : persentValues) {
					if( pd != null && pd.hasAnyProblem() ){
						values.add(pd);
					}
				}
			}
		}
		
		return values;
	}
	
	/**
	 * If any of the project has any problem.
	 * @return
	 */
	private boolean hasAnyProblematicProject(){
		// True as soon as one entry reports a problem. An empty map gives false.
		if( this.desingViewErrorDetails == null || this.desingViewErrorDetails.size() == 0 ){
			return false;
		}
		
		Collection<ProjectErrorDetails> projectErrors = this.desingViewErrorDetails.values();
		for (ProjectErrorDetails projectError : projectErrors) {
			if( projectError.hasAnyProblem() ){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Has any Problem.
	 */
	public boolean hasAnyProblem() {
		return this.hasAnyProblematicProject();
	}

	/**
	 * The root node has no detailed message, so callers get null rather than an empty list.
	 */
	public ArrayList<String> getDetailedMessage() {
		//return nothing.
		return null;
	}

	/**
	 * Is the node a leaf node
	 */
	public boolean isLeafNode() {
		return false;
	}

	/**
	 * get the label.
	 */
	public String getLabel() {
		// The root label comes from the plugin's message bundle, so it follows the user's locale.
		return com.adobe.flexbuilder.mxml.editor.design.Messages.getString("DesignMode.ProblemsView.Strings.Root"); //$NON-NLS-1$
	}

	/**
	 * get the image.
	 */
	public Image getImage() {
		return FlexImageDatabase.get("C_FlexProject_md_trans.png"); //$NON-NLS-1$
	}

	//This holds that if the error message view is shown for design mode for any project or not. 
	private boolean designModeErrorViewShown = false;
	
	/**
	 * Show the problems view if there are problems and the problems are of project specified by current editor.
	 * @param currentEditor	Current MXMLDesignEditor.
	 */
	public void showDesignModeProblemsView( MXMLDesignEditor currentEditor ){
		//Check if there is problem. 
		if( this.hasAnyProblem() ){
			try {
				
				// Any failure while reaching the editor or the workbench, such as a missing active
				// window, is caught below and logged rather than thrown to the caller.
				String projectName = this.getProjectName(currentEditor);
				String title = currentEditor.getMXMLEditor().getTitle();
				
				//show the view if the problem is in this project view.
				if( this.hasAnyProblemInThisProject(projectName) 
						&& !this.isProblemReportedForThisEditorBefore(projectName, title, true) ){
					
					IViewPart problemView = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.adobe.flexbuilder.mxml.editor.design.internal.errors.view.DesignModeProblemsView", //$NON-NLS-1$
							null,
							IWorkbenchPage.VIEW_ACTIVATE);
					
					if (problemView instanceof DesignModeProblemsView)
					{
						((DesignModeProblemsView) problemView).openProjectFor(currentEditor);
					}
					
					designModeErrorViewShown = true;
				}else{
					//get the current view and go to the current project.
					IViewPart problemView = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.adobe.flexbuilder.mxml.editor.design.internal.errors.view.DesignModeProblemsView"); //$NON-NLS-1$
					if (problemView instanceof DesignModeProblemsView)
					{
						((DesignModeProblemsView) problemView).openProjectFor(currentEditor);
					}
				}
				
			} catch (Exception ex) {
				MXMLPlugin.log("show Design Mode ProblemsView failed", ex);//$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Check if any design view for any project has not shown the design mode specific error message view or not and 
	 * hide the view if the design view has not shown before.  
	 */
	public void hideDesignModeProbelmViewInCodeEditorIfNotInitialized(){
		// Hides the view only if design mode has not shown it since it was last hidden, so a view
		// opened by the user some other way can still be hidden.
		if( !this.designModeErrorViewShown ){
			this.hideDesignModeProbelmView();
		}
	}
	
	/**
	 * Hide the problem view.
	 */
	public void hideDesignModeProbelmView(){
		try {
			
			String viewId = "com.adobe.flexbuilder.mxml.editor.design.internal.errors.view.DesignModeProblemsView"; //$NON-NLS-1$
			
			IViewPart problemView = null;
			
			// Each workbench level is checked for null first, because this can run when no window
			// or page is active. findView returns null when the view is not open in the page.
			if (MXMLPlugin.getDefault() != null && MXMLPlugin.getDefault().getWorkbench() != null
					&& MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow() != null
					&& MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage() != null)
			{
				//If the view is active then only try to hide the view.
				problemView = 
					MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewId);			
			}
			
			if ( problemView != null )
			{
				MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(problemView);
				this.designModeErrorViewShown = false;
			}
		} catch (Exception ex) {
			MXMLPlugin.log("hide Design Mode ProblemsView failed", ex);//$NON-NLS-1$
		}		
	}

	/**
	 * Empties the error map, loading statuses and handler list, then hides the view. The
	 * problem-free SWF map is not emptied, so stored load information survives a reset.
	 */
	public void resetAll()
	{
		this.desingViewErrorDetails.clear();
		this.lastLoadingStatus.clear();
		this.changeHandlers.clear();
		
		hideDesignModeProbelmView();
	}

	/**
	 * If there is change in project settings.
	 */
	public void projectDescriptionChanged(
			final IActionScriptProject actionScriptProject,
			final IActionScriptProjectSettings oldSettings ) {
		
		// Project listener callbacks may arrive off the UI thread, so the check is moved to a UI
		// job. Marking the job as a system job keeps it out of the progress display.
		UIJob job = new UIJob(com.adobe.flexbuilder.mxml.editor.design.Messages
				.getString("DesignModeErrorHandler.checkingProjectSettings")) //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				DesignModeErrorHandler.this.checkProjectSettings(  actionScriptProject, oldSettings );
				return Status.OK_STATUS;
			}
		};
		
		job.setSystem(true);
		job.schedule(); 
	}
	
	private void checkProjectSettings( IActionScriptProject actionScriptProject,
			final IActionScriptProjectSettings oldSettings )
	{
		// Projects without an error entry need no action after a settings change.
		String projectName = actionScriptProject.getProject().getName();
		
		if( !hasAnyProblemInThisProject(projectName) ){
			return;
		}
		
		// Issues are cleared only when no editor for the project is open. SWC loading, circular
		// dependency and version mismatch problems are dropped, while asset compilation errors are
		// kept.
		if( MXMLDesignEditor.anyActiveEditorPresent(projectName) == false )
		{
			
			ArrayList<DesignModeIssue> errorCodes = new ArrayList<DesignModeIssue>( );
			errorCodes.add(DesignModeIssue.SWC_LOADING_FAILURE);
			errorCodes.add(DesignModeIssue.CIRCULAR_DEPENDENCY);
			errorCodes.add(DesignModeIssue.VERSION_MISMATCH);
			this.clearProjectDetails( projectName , errorCodes );
		}
	}
	
	/**
	 * Clear the project details according to the different error types.
	 * @param projectName
	 * @param errorCodes
	 */
	public void clearProjectDetails( String projectName,
			ArrayList<DesignModeIssue> errorCodes )
	{
		// When no project has an error entry, the method returns before
		// clearNonErrorProjectDetails, so stored SWF information is left as it is.
		if( this.desingViewErrorDetails == null 
				|| desingViewErrorDetails.size() == 0 ){
			return;
		}
		
		ProjectErrorDetails projectErrorDetails = this.desingViewErrorDetails.get(projectName);
		if( projectErrorDetails != null ){
			
			// The entry clears the given issue types and returns the changes it made. A null or
			// empty result means nothing changed, and no notification is sent.
			ArrayList<DesignModeProblemChangeDetails> changes = projectErrorDetails.clearPorjectDetails( errorCodes );
			
			if( changes != null && changes.size() != 0){
				//if there is no problem for the project. then remove the project
				//error details from the active map.
				if( !projectErrorDetails.hasAnyProblem() ){
					this.clearProjectDetails(projectName);
					
					this.sendChangeNotification(
							projectName , 
							null, 
							this.getChangeArrayList(DesignModeProblemChangeType.PROJECT_REMOVED, null, projectName, null));				
				}else{
					//send the update notification.
					this.sendChangeNotification(
							projectName, 
							null , 
							changes );
				}
			}
		}
	
		//clear the project details in the non-error list.
		this.clearNonErrorProjectDetails( projectName , errorCodes );
	}
	
	/**
	 * Clear the non error project details.
	 * @param projectName
	 * @param errorCodes
	 */
	private void clearNonErrorProjectDetails( String projectName ,
			ArrayList<DesignModeIssue> errorCodes )
	{
		if( this.desingViewNonErrorProjectDetails == null 
				|| this.desingViewNonErrorProjectDetails.size() == 0 )
		{
			return;
		}
		
		//check if the swc loading error is to be reinitiate and if the list has any associated info. 
		if( errorCodes.contains( DesignModeIssue.SWC_LOADING_FAILURE ) ){
			ProjectErrorDetails nonErrorProjectDetails = this.desingViewNonErrorProjectDetails
																.get(projectName);
			
			if( nonErrorProjectDetails != null ){
				this.desingViewNonErrorProjectDetails.remove(projectName);
			}
		}
	}

	/**
	 * Names are read from each entry rather than from the map keys. An empty map gives an empty
	 * list.
	 */
	public ArrayList<String> getAllProjectNames( ){
		ArrayList<String> projectNames = new ArrayList<String>();
		Collection<ProjectErrorDetails> projects = this.desingViewErrorDetails.values();
		if( projects != null )
		{
			for (ProjectErrorDetails project : projects) {
				projectNames.add( project.getProjectName() );
			}
		}
		else
		{
			return projectNames;
		}
		return projectNames;
	}

	/**
	 * NONE marks this object as the root node, not as a particular kind of problem.
	 */
	public DesignModeIssue getIssueType() {
		return DesignModeIssue.NONE;
	}

	/**
	 * Get the change arraylist
	 * @param changeType
	 * @param issueType
	 * @param projectName
	 * @param problemName
	 * @return
	 */
	private ArrayList<DesignModeProblemChangeDetails> getChangeArrayList
		( DesignModeProblemChangeType changeType, 
		  DesignModeIssue issueType, 
		  String projectName, 
		  String problemName )
	{
		ArrayList<DesignModeProblemChangeDetails> changes =
									new ArrayList<DesignModeProblemChangeDetails>();
		
		changes.add(
				new DesignModeProblemChangeDetails
								( changeType , 
								  issueType , 
								  projectName, 
								  problemName )); 
		
		return changes;
		
	}

	/**
	 * Resolves a tree path from the view against the current data. The first element is removed
	 * from the caller's list and used to look up the live entry by project name. The live entry
	 * then resolves the rest of the path, and its result is returned when it is non-null,
	 * otherwise the project entry itself. For example, [staleProjectNode, child] gives the current
	 * entry's match for [child]. A path that does not start with a project entry, or names a
	 * project with no entry, gives null.
	 */
	public IDesignModeProblemsViewContributor getCurrentObjectForPath( ArrayList<IDesignModeProblemsViewContributor> elements) 
	{
		IDesignModeProblemsViewContributor latestObject = null;
		
		if( elements == null || elements.size() == 0 ){
			return latestObject;
		}
		
		IDesignModeProblemsViewContributor firstElement = elements.remove(0);
		
		if( firstElement != null && firstElement instanceof ProjectErrorDetails ){
			String projectName = ((ProjectErrorDetails) firstElement).getProjectName();
			if( projectName != null ){
				latestObject = this.getProjectErrorDetails( projectName );
				
				if( latestObject != null ){
					IDesignModeProblemsViewContributor furtherPathObject = latestObject.getCurrentObjectForPath( elements );
					if( furtherPathObject != null ){
						latestObject = furtherPathObject;
					}
				}
			}
		}
		
		return latestObject;
	}

	/**
	 * Stores information only when at least one list has elements. It goes to the error entry if
	 * there is one. Otherwise it goes to a problem-free entry, which is created if needed, so
	 * createAndAddProjectErrorDetails can copy it later.
	 */
	public void storeLastLoadedSWFs( String projectName ,
			ArrayList<IPath> swfsToLoad ,
			ArrayList<IPath> removedSWFs ){
		
		if( this.isAnyListNonEmpty( swfsToLoad , removedSWFs ) ){
			
			ProjectErrorDetails projectErrorDetails = this.getProjectErrorDetails( projectName );
			if( projectErrorDetails != null ){
				projectErrorDetails.storeLastLoadedSWFs( swfsToLoad , removedSWFs );
			}else{
				projectErrorDetails = this.getNonErrorProjectDetails( projectName , true );
				projectErrorDetails.storeLastLoadedSWFs( swfsToLoad , removedSWFs );
			}
		}
	}

	private boolean isAnyListNonEmpty( ArrayList<IPath> swfsToLoad , ArrayList<IPath> removedSWFs ){
		// True if either list is non-null and has an element. Two null or empty lists give false,
		// and then nothing is stored.
		boolean nonEmptySWCFound = false;
		if( !nonEmptySWCFound && swfsToLoad != null && swfsToLoad.size() != 0 ){
			nonEmptySWCFound = true;
		}
		
		if( !nonEmptySWCFound && removedSWFs != null && removedSWFs.size() != 0 ){
			nonEmptySWCFound = true;
		}
		
		return nonEmptySWCFound;
	}

	/**
	 * Forwarded only to an error entry. Projects without problems ignore this call.
	 */
	public void libarySWFLoadingOver( String projectName ){
		
		ProjectErrorDetails projectErrorDetails =
								this.getProjectErrorDetails( projectName );
	
		if( projectErrorDetails != null ){
			projectErrorDetails.libarySWFLoadingOver();
		}
		
	}

}
