package com.adobe.flexbuilder.as.editor.ui.views;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.as.core.search.CallHierarchyMatch;
import com.adobe.flexide.as.core.search.CallHierarchyProcessor;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * View to display a tree-table hierarchy of all the references for any selected ASDefinition.
 */
@SuppressWarnings("restriction")
public class CallHierarchyView extends ViewPart {

	//The job family that call hierarchy search jobs belong to
	private static final String CALL_HIERARCHY_VIEW_JOB_FAMILY = "CallHierarchyViewJobFamily"; //$NON-NLS-1$
	//Object to designate a search was cancelled
	private static final Object SEARCH_CANCELLED = new Object();
	//Object designating that the definition could not be found
	private static final Object SEARCH_ERROR = new Object();
	//Object used when a search is actively running
	private static final Object SEARCH_LOADING = new Object();

	//Constants for DialogStore persistance values
	//The selected layout of the view
	private static final String DIALOGSTORE_VIEWLAYOUT = "CallHierarchyView.LayoutType"; //$NON-NLS-1$
	//The selected search scope context of the view
	private static final String DIALOGSTORE_SEARCHSCOPE = "CallHierarchyView.SearchScopeType"; //$NON-NLS-1$

	//Provides the tree view its children
	private ITreeContentProvider fContentProvider = new ITreeContentProvider()
	{
		//Tells the TreeViewer how to find children of a given node
		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof CallHierarchyMatch)
			{
				CallHierarchyMatch node = (CallHierarchyMatch)parentElement;

				//If this node is a designated error, return the error children
				if (node.isCancelled())
				{
					return new Object[] { SEARCH_CANCELLED };
				}
				else if (node.isError())
				{
					return new Object[] { SEARCH_ERROR };
				}

				//If the node has been successfully searched, return the real children
				if (node.getChildren() != null)
				{
					return node.getChildren();
				}
				else
				{
					//If the node hasn't yet been searched, return the loading design element
					//and initiate the search if one is not already active for this node
					if (!fSearchingNodes.contains(node) && (!fLoading || node != fRoot))
					{
						//Get the root definition from the ASDefinition object
						ASDefinition asDefinition = ((CallHierarchyMatch)parentElement).getASDefinition();
						IPath path = new Path(asDefinition.getDefinitionSourcePath());
						//Find the search scope if its not already assumed workspace
						SearchScope searchScope = fSearchScope;
						// The scope is rebuilt around the expanded node's own source file, so
						// project and file scopes follow that definition rather than the file the
						// root came from.
						if (path != null)
						{
							if (fSearchScope.getContext() == SearchScope.FILE_CONTEXT)
								searchScope = SearchScope.createFileScope(path);
							else if (fSearchScope.getContext() == SearchScope.PROJECT_CONTEXT)
								searchScope = SearchScope.createProjectScope(path);
							else if (fSearchScope.getContext() == SearchScope.WORKSPACE_CONTEXT)
								searchScope = SearchScope.createWorkspaceScope(path);
						}
						runSearchJob(node, searchScope);
					}
					// The placeholder is returned even when a job was just scheduled; the job's
					// completion calls updateTree, which refreshes this node and replaces the
					// placeholder with the real children.
					return new Object[] { SEARCH_LOADING };
				}
			}
			// Placeholder objects and any other element have no children.
			return null;
		}

		//Tells the tree viewer how to resolve the parent of given node
		public Object getParent(Object element)
		{
			// Parents are never resolved, so viewer operations that need the path to a node (such
			// as revealing an element not yet shown) cannot walk up the tree.
			return null;
		}

		//Tells the tree viewer if the given node has any children to fetch
		public boolean hasChildren(Object element)
		{
			if (element instanceof CallHierarchyMatch)
			{
				CallHierarchyMatch node = (CallHierarchyMatch)element;
				// An unsearched node (null children) reports children so the expand arrow shows;
				// expanding it calls getChildren, which starts the lazy search. Cancelled and
				// error nodes also report a child so their placeholder row can be shown.
				if (node.getChildren() == null || node.isCancelled() || node.isError())
					return true;
				else if (node.getChildren().length > 0)
					return true;
				else
					return false;
			}

			return false;
		}

		//Returns all elements
		public Object[] getElements(Object inputElement)
		{
			// The viewer's input is this view itself; the tree always shows the single root, or
			// nothing after clear.
			if (fRoot != null)
			{
				Object[] result = { fRoot };
				return result;
			}
			else
				return new Object[0];
		}

		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	};

	//Provides styled label (icon and text) using CallHierarchyMatch as a model object
	private DelegatingStyledCellLabelProvider.IStyledLabelProvider fStyledLabelProvider = new DelegatingStyledCellLabelProvider.IStyledLabelProvider()
	{
		public Image getImage(Object element)
		{
			if (element instanceof CallHierarchyMatch)
			{
				CallHierarchyMatch node = (CallHierarchyMatch)element;
				if (node.isRecursive())
				{
					ImageOverlay overlay = new ImageOverlay("callHierarchyOvrRecursive", IDecoration.BOTTOM_LEFT); //$NON-NLS-1$
					return FlexImageDatabase.getOverlayImage(new ImageOverlay[] { overlay }, node.getImage());
				}
				else
					return node.getImage();
			}

			return null;
		}

		public StyledString getStyledText(Object element)
		{
			if (element instanceof CallHierarchyMatch)
			{
				CallHierarchyMatch node = (CallHierarchyMatch)element;

				StyledString ss = new StyledString(node.getName());
				ss.append(MessageFormat.format(Messages.getString("CallHierarchyView.DESCRIPTION"), node.getDescription()), StyledString.QUALIFIER_STYLER); //$NON-NLS-1$

				// The match count is only shown when a caller has two or more occurrences; a
				// single occurrence shows no counter.
				if (node.getOccurrences() != null && node.getOccurrences().length > 1)
					ss.append(MessageFormat.format(Messages.getString("CallHierarchyView.MATCHES"), node.getOccurrences().length), StyledString.COUNTER_STYLER); //$NON-NLS-1$

				return ss;
			}
			else if (element.equals(SEARCH_CANCELLED))
				return new StyledString(Messages.getString("CallHierarchyView.SearchCancelled")); //$NON-NLS-1$
			else if (element.equals(SEARCH_ERROR))
				return new StyledString(Messages.getString("CallHierarchyView.DefinitionNotFound")); //$NON-NLS-1$
			else if (element.equals(SEARCH_LOADING))
				return new StyledString("..."); //$NON-NLS-1$

			return new StyledString();
		}

		public void addListener(ILabelProviderListener listener) {}
		public void dispose() {}
		public boolean isLabelProperty(Object element, String property) { return false; }
		public void removeListener(ILabelProviderListener listener) {}

	};

	//Provides the content for the second tabel viewer
	private IStructuredContentProvider fTableContentProvider = new IStructuredContentProvider()
	{
		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof CallHierarchyMatch)
			{
				CallHierarchyMatch node = (CallHierarchyMatch)inputElement;
				if (node.getOccurrences() != null )
					return node.getOccurrences();
			}
			return new Object[0];
		}

		public void dispose() {}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	};

	//Provides the label for the second table viewer
	private ITableLabelProvider fTableLabelProvider = new ITableLabelProvider()
	{
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			if (element instanceof IDefinitionOccurrence)
			{
				IDefinitionOccurrence occurrence = (IDefinitionOccurrence)element;
				// The table input is the tree node whose occurrences are listed, so it is cast
				// back to read per-occurrence line, text and snippet data.
				CallHierarchyMatch node = (CallHierarchyMatch)fTableViewer.getInput();

				switch (columnIndex)
				{
					case 0:
						// The line number is left blank when no snippet is available for the
						// occurrence.
						return node.hasSnippet(occurrence) ? Integer.toString(node.getLineNumber(occurrence)) : ""; //$NON-NLS-1$
					case 1:
						if (node.hasSnippet(occurrence))
							return node.getText(occurrence);
						// Without a snippet the definition's base name is shown instead; reading
						// it from the code model is done under the shared model lock like other
						// model access here.
						synchronized (CMFactory.getLockObject())
						{
							return occurrence.getDefinition().getBaseName();
						}
				}
			}

			return null;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {}
		@Override
		public void dispose() {}
		@Override
		public boolean isLabelProperty(Object element, String property) { return false; }
		@Override
		public void removeListener(ILabelProviderListener listener) {}

	};

	//True if the processor is performing a search operation
	private boolean fLoading = false;
	//Nodes whose search job has been scheduled and not yet reflected in the tree
	private final Set<CallHierarchyMatch> fSearchingNodes = new HashSet<CallHierarchyMatch>();

	//Viewers
	private TreeViewer fTreeViewer;
	private TableViewer fTableViewer;

	//The root member that was queried
	private CallHierarchyMatch fRoot;
	//IProcessor for creating the data model
	private CallHierarchyProcessor fCallHierarchyProcessor;
	//Action to allow users to stop the search
	private Action fStopAction;
	//Action to allow users to refresh the view
	private Action fRefreshAction;

	//The selected search scope
	private SearchScope fSearchScope;
	//Actions used to select a search scope
	private SearchScopeAction[] fSearchScopeActions;
	//The selected search scope type
	private SearchScopeType fSearchScopeType;

	//Actions used to select a view layout
	private LayoutAction[] fLayoutActions;

	//MainviewComponent. Fills all available area
	private SashForm fSplitter;
	//Displays multiple, single occurrence, or both tree levels
	private LayoutType fLayout;

	//Key store used to store dialog settings
	private IDialogSettings fDialogSettings;

	//Listener that listens for workbench parts that are closed or deactiated
	private IPartListener2 fPartListener;

	public CallHierarchyView()
	{
		super();
		fCallHierarchyProcessor = new CallHierarchyProcessor();
		fDialogSettings = ActionScriptPlugin.getDefault().getDialogSettings();
	}

	@Override
	public void init(IViewSite site) throws PartInitException
	{
		super.init(site);

		//Initialize the custom action to refresh the view
		fRefreshAction = new Action(Messages.getString("CallHierarchyView.REFRESH")) //$NON-NLS-1$
		{
			public void run()
			{
				refresh();
			}
		};
		fRefreshAction.setImageDescriptor(FlexImageDatabase.getDescriptor("refresh")); //$NON-NLS-1$

		//Initialize the custom action to stop the search job
		fStopAction = new Action(Messages.getString("CallHierarchyView.STOP")) //$NON-NLS-1$
		{
			public void run()
			{
				cancelSearchJobs();
			}
		};
		fStopAction.setImageDescriptor(FlexImageDatabase.getDescriptor("stop")); //$NON-NLS-1$
		fStopAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("stopDisabled")); //$NON-NLS-1$

		//Create a Job Listener to listen for the cancelling of a search job
		IJobManager jobManager = Job.getJobManager();
		// The listener is never removed, so it outlives the view; StopJobListener returns early
		// once dispose has cleared fStopAction.
		jobManager.addJobChangeListener(new StopJobListener());

		//Add both actions to the local toolbar
		IToolBarManager toolbar = site.getActionBars().getToolBarManager();
		toolbar.add(fRefreshAction);
		toolbar.add(fStopAction);

		//Create and poluate the drop down menu for selecting layout
		MenuManager layout = new MenuManager(Messages.getString("CallHierarchyView.MENU_LAYOUT")); //$NON-NLS-1$

		LayoutAction layoutVerticalAction = new LayoutAction(LayoutType.VERTICAL);
		layoutVerticalAction.setImageDescriptor(FlexImageDatabase.getDescriptor("layoutVertical")); //$NON-NLS-1$
		LayoutAction layoutHorizontalAction = new LayoutAction(LayoutType.HORIZONTAL);
		layoutHorizontalAction.setImageDescriptor(FlexImageDatabase.getDescriptor("layoutHorizontal")); //$NON-NLS-1$
		LayoutAction layoutAutomaticAction = new LayoutAction(LayoutType.AUTOMATIC);
		layoutAutomaticAction.setImageDescriptor(FlexImageDatabase.getDescriptor("layoutAutomatic")); //$NON-NLS-1$
		LayoutAction layoutHierarchyAction = new LayoutAction(LayoutType.HIERARCHY);
		layoutHierarchyAction.setImageDescriptor(FlexImageDatabase.getDescriptor("layoutSingle")); //$NON-NLS-1$

		fLayoutActions = new LayoutAction[] { layoutVerticalAction, layoutHorizontalAction, layoutAutomaticAction, layoutHierarchyAction };
		for (LayoutAction action : fLayoutActions)
		{
			layout.add(action);
		}

		//Create and poluate the drop down menu for selecting the search scope
		MenuManager searchScope = new MenuManager(Messages.getString("CallHierarchyView.MENU_SEARCH_SCOPE")); //$NON-NLS-1$

		fSearchScopeActions = new SearchScopeAction[] { new SearchScopeAction(SearchScopeType.WORKSPACE),
				new SearchScopeAction(SearchScopeType.PROJECT),
				new SearchScopeAction(SearchScopeType.FILE) };
		for (SearchScopeAction action : fSearchScopeActions)
		{
			searchScope.add(action);
		}

		//Add both menus to the local view menu
		IMenuManager menuManager = site.getActionBars().getMenuManager();
		menuManager.add(layout);
		menuManager.add(searchScope);

		//The stop button is automatically disabled when there are no active hiearchy search jobs
		fStopAction.setEnabled(false);

		//Create listener to watch for workbench parts
		fPartListener = new IPartListener2()
		{
			public void partActivated(IWorkbenchPartReference partRef) {}
			public void partBroughtToTop(IWorkbenchPartReference partRef) {}
			public void partDeactivated(IWorkbenchPartReference partRef)
			{
				saveSettings();
			}
			public void partClosed(IWorkbenchPartReference partRef)
			{
				saveSettings();
			}
			public void partHidden(IWorkbenchPartReference partRef) {}
			public void partInputChanged(IWorkbenchPartReference partRef) {}
			public void partOpened(IWorkbenchPartReference partRef) {}
			public void partVisible(IWorkbenchPartReference partRef) {}
		};

		getSite().getPage().addPartListener(fPartListener);
	}

	//Save dialog store settings
	private void saveSettings()
	{
		fDialogSettings.put(DIALOGSTORE_SEARCHSCOPE, fSearchScopeType.ordinal());
		fDialogSettings.put(DIALOGSTORE_VIEWLAYOUT, fLayout.ordinal());
		// Only the first sash weight is stored, per layout; initLayout restores the second as 1000
		// minus it, so weights are treated as parts of 1000.
		fDialogSettings.put(DIALOGSTORE_VIEWLAYOUT + fLayout.toString(), fSplitter.getWeights()[0]);
	}

	//Clear the view
	private void clear()
	{
		if (fRoot != null)
			fRoot.dispose();

		fRoot = null;
		fTreeViewer.setInput(null);
		fTreeViewer.refresh();
	}

	/**
	 * Updates the call hierarchy view given an ASDefinition
	 * @param asDef An ASDefinition representing a variable or function
	 */
	public void update(ASDefinition asDef)
	{
		if (asDef == null)
			return;

		//Cancel any active search job
		cancelSearchJobs();

		// fSearchScope must already be set by updateSearchScope; this overload is reached from
		// update(IFlexEditor), which sets it first.
		if (!initHierarchyView(asDef, fSearchScope.getPath()))
		{
			showMissingDefinitionMessage();
			return;
		}

		//Begin the search
		runSearchJob(fRoot, fSearchScope);
	}

	/**
	 * Updates the content and label for the main TreeViewer
	 * @param asDef The definition to use as the root of the hierarchy
	 * @param path The path of the file the search scope is based on
	 * @return false if the root definition could not be resolved
	 */
	private boolean initHierarchyView(ASDefinition asDef, IPath path)
	{
		// Resolving the definition link and building the root touch the shared code model, so both
		// happen under its global lock.
		synchronized (CMFactory.getLockObject())
		{
			IDefinition def = asDef.getDefinitionLink().resolveLink();
			// An unresolved link leaves fRoot unchanged; the callers have already cleared it or,
			// in refresh, it still holds the old root, which is then reused.
			if (def != null)
				fRoot = fCallHierarchyProcessor.getCallHierarchyRoot(def);
		}

		//If we could not resolve the root definition for some reason, something is wrong with the external call
		if (fRoot == null)
			return false;

		//Let other methods know that a search is active
		fLoading = true;

		//Message to use for content description
		String message = null;
		if (asDef.getASType() == ASType.MEMBER_VARIABLE)
			message = Messages.getString("CallHierarchyView.VariableAccess");  //$NON-NLS-1$
		else
			message = Messages.getString("CallHierarchyView.FunctionCall");  //$NON-NLS-1$

		String scope = null;
		switch (fSearchScopeType)
		{
			case WORKSPACE:
				scope = Messages.getString("CallHierarchyView.SCOPE_MESSAGE_WORKSPACE");  //$NON-NLS-1$
				break;
			case PROJECT:
				scope = Messages.getString("CallHierarchyView.SCOPE_MESSAGE_PROJECT");  //$NON-NLS-1$
				synchronized (CMFactory.getLockObject())
				{
					// The project name is filled into the scope message; this assumes the file at
					// path belongs to a known project.
					String name = CMFactory.getManager().getProjectForFile(path).getSpecification().getProjectName();
					scope = MessageFormat.format(scope, name);
				}
				break;
			case FILE:
				scope = Messages.getString("CallHierarchyView.SCOPE_MESSAGE_FILE");  //$NON-NLS-1$
				scope = MessageFormat.format(scope, path.toOSString());
				break;
			default:
				break;
		}

		setContentDescription(MessageFormat.format(message, fRoot.getName(), scope));
		fTreeViewer.setInput(this);
		fTreeViewer.refresh();
		// expandAll on the fresh root calls getChildren, which shows the loading placeholder;
		// since fLoading was set above, that call does not schedule a second search.
		fTreeViewer.expandAll();

		fTableViewer.setInput(null);
		fTableViewer.refresh();

		return true;
	}

	/**
	 * Updates the root definition in the call hierarchy and sets the
	 * contents of the TreeViewer.
	 * @param editor
	 */
	public void update(IFlexEditor editor)
	{
		if (editor == null)
		{
			clear();
			return;
		}

		//Get the ASModel and the ASDefinition for the current file being edited
		IFlexDocument document = editor.getCurrentActiveDocument();
		// path is taken before checking the document type, but the scope is only updated for
		// ActionScript models.
		IPath path = document.getLocation();
		IASModel model = null;
		ASDefinition asDef = null;
		if (document instanceof IASModel)
		{
			model = (IASModel)document;

			//Update the search scope
			updateSearchScope(path);

			//Get the ASDefinition for the position
			asDef = LookupManager.Instance().getDefinition(model, editor.getInsertionPointOffset());
		}

		//If the definition is not valid to search for, such as a built in function
		if (asDef == null || asDef.getDefinitionLink() == null)
		{
			showMissingDefinitionMessage();

			//In this case, we want to keep the editor view visible
			editor.setFocus();
			return;
		}

		// The previous root is released before the new definition is searched so its resources do
		// not linger.
		if (fRoot != null)
		{
			fRoot.dispose();
			fRoot = null;
		}

		//If we found the proper definition
		update(asDef);
	}

	/**
	 * Shows a message that the position for which a definition was being searched was not valid
	 */
	private void showMissingDefinitionMessage()
	{
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), 
				Messages.getString("CallHierarchyView.Name"), 
				Messages.getString("CallHierarchyView.NoDefinition"));
	}

	//Marks the node as failed when no project could be resolved for its search
	private void handleSearchJobError(final CallHierarchyMatch node)
	{
		ASCorePlugin.log("Could not resolve definition link for " + node.getName(), null); //$NON-NLS-1$
		node.setError();

		// Display.getCurrent is only non-null on the UI thread, so this must be called from the UI
		// thread; runSearchJob runs there when triggered from the viewer or actions.
		Display.getCurrent().syncExec(new Runnable()
		{
			public void run()
			{
				fTreeViewer.refresh(node);
			}
		});
	}

	/**
	 * The heart of the Call Hierachy View, runs the search job on the IProject
	 * @param node The node representing the variable or function to search on
	 * @param scope The search scope
	 */
	@SuppressWarnings("unchecked")
	private void runSearchJob(final CallHierarchyMatch node, final SearchScope scope)
	{
		//Set the loading flag
		fLoading = true;

		//The project to search and the project that owns the definition container
		IProject cmProject = null;
		final ISearchIndex sIndex;

		//The search job that allows this search to be done on another thread
		Job job = null;
		//The name of the Member that is the root of this search
		final String jobName = node.getASDefinition().getDefinitionShortName();

		//Attempt to resolve the startNode definition
		FlexProjectManager.getActionScriptAndFlexProjects();

		// The project is looked up from the definition's file first, then from the definition's
		// own project, and lastly falls back to the most recently used project.
		synchronized (CMFactory.getLockObject())
		{
			IDefinition def = node.getDefinitionLink().resolveLink();
			if (def != null && def.getContainingFilePath() != null)
			{
				IPath path = new Path(def.getContainingFilePath());
				cmProject = CMFactory.getManager().getProjectForFile(path);
			}
			
			if (cmProject == null)
				 cmProject = CMFactory.getManager().getProjectFor(node.getASDefinition().getProject());
			
			if (cmProject == null)
			{
				cmProject = CMFactory.getManager().getLastProject();
			}
		}

		if (cmProject == null)
		{
			handleSearchJobError(node);
			return;
		}

		synchronized (CMFactory.getLockObject())
		{
			// The index is looked up under the model lock; the search job later uses it from a
			// background thread.
			sIndex = (ISearchIndex)cmProject.getIndex("searchIndex"); //$NON-NLS-1$
		}
		final ICompilerProject project = cmProject.getCompilerProject();

		//Initialize the search job
		job = new Job(Messages.getString("CallHierarchyView.SearchJob") + jobName) //$NON-NLS-1$
		{
			@Override
			public boolean belongsTo(Object family) 
			{
				return CALL_HIERARCHY_VIEW_JOB_FAMILY.equals(family);
			}

			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					// Any exception, including one thrown when the monitor is cancelled, marks the
					// node cancelled so it shows the cancelled placeholder rather than stale
					// children.
					node.setChildren(fCallHierarchyProcessor.getCallHierarchy(sIndex, node, scope, monitor));
				}
				catch (Exception e)
				{
					//If the job is cancelled, stops are triggered by a cancelling operation
					//just set the contents as null
					node.setCancelled();
				}
				finally
				{
					// The tree is updated on the UI thread whether the search succeeded or failed,
					// which also clears fLoading so later expansions can start searches.
					Display.getDefault().syncExec( new Runnable() {
						public void run()
						{
							updateTree(node);
						}
					});
				}
				// OK is returned even on cancellation so the job framework reports no error.
				return Status.OK_STATUS;
			}
		};

		//Run the job
		job.setPriority(Job.LONG);
		fSearchingNodes.add(node);
		job.schedule();

	}
	
	/**
	 * Updates the tree view when a search job has been completed
	 * @param node The root of the view
	 */
	@SuppressWarnings("unchecked")
	private void updateTree(final CallHierarchyMatch node)
	{
		// A job can finish after the view was closed; touching a disposed tree would throw.
		if (fTreeViewer.getTree().isDisposed())
			return;

		//Notify this class that the processor is no longer active
		fLoading = false;
		fSearchingNodes.remove(node);
		//Prevent the tree from painting while we are updating it
		fTreeViewer.getTree().setRedraw(false);
		fTreeViewer.refresh(node);
		fTreeViewer.getTree().setRedraw(true);
		fTreeViewer.expandToLevel(node, 1);
	}

	/**
	 * Refresh the call hierarchy view
	 */
	private void refresh()
	{
		if (fRoot == null)
			return;

		// Clearing the root's children makes the next refresh treat it as unsearched, so a new
		// search is scheduled.
		fRoot.setChildren(null);
		fTableViewer.setInput(null);
		fTableViewer.refresh();

		if (!initHierarchyView(fRoot.getASDefinition(), fSearchScope.getPath()))
		{
			showMissingDefinitionMessage();
			return;
		}

		updateSearchScope(fSearchScope.getPath());

		// initHierarchyView set fLoading; it is cleared so the refresh in updateTree lets
		// getChildren start the root's new search.
		fLoading = false;
		updateTree(fRoot);
	}

	/**
	 * Cancels all search jobs
	 */
	private void cancelSearchJobs()
	{
		Job.getJobManager().cancel(CALL_HIERARCHY_VIEW_JOB_FAMILY);
	}

	/**
	 * The tree viewer must be created before the table viewer: the order decides their positions
	 * in the SashForm, and the weights stored by saveSettings refer to the tree as the first pane.
	 */
	public void createPartControl(Composite parent)
	{
		//Listen for when the composite resizes
		parent.addControlListener(new ControlListener()
		{
			public void controlMoved(ControlEvent e) {}
			public void controlResized(ControlEvent e)
			{
				computeLayout(false);
			}
		});

		//Create our splitter which holds the tree and table viewers
		fSplitter = new SashForm(parent, SWT.HORIZONTAL);

		//Creates and sets the call hiearchy tree viewer
		fTreeViewer = new TreeViewer(fSplitter, SWT.SINGLE);
		fTreeViewer.setContentProvider(fContentProvider);
		fTreeViewer.setLabelProvider(new DecoratingStyledCellLabelProvider(fStyledLabelProvider, null, null));
		fTreeViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				ISelection selection = fTreeViewer.getSelection();
				if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).getFirstElement() instanceof CallHierarchyMatch)
				{
					CallHierarchyMatch node = (CallHierarchyMatch)((IStructuredSelection)selection).getFirstElement();
					// Double-clicking a tree node opens its first occurrence, or just the
					// definition when it has none.
					IDefinitionOccurrence occurrence = node.getOccurrences() == null ? null : node.getOccurrences()[0];
					openOccurrence(node, occurrence);
				}
			}
		});

		fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				//Fill the table view with the info about when and where this method was called
				Object element = ((IStructuredSelection)event.getSelection()).getFirstElement();
				fTableViewer.setInput(element);
				fTableViewer.refresh();
			}
		});

		//Creates and sets the call hierarchy table viewer showing info about this method call
		fTableViewer = new TableViewer(fSplitter, SWT.SINGLE | SWT.FULL_SELECTION);
		fTableViewer.getTable().setHeaderVisible(true);
		fTableViewer.setContentProvider(fTableContentProvider);
		fTableViewer.setLabelProvider(fTableLabelProvider);
		fTableViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				CallHierarchyMatch node = (CallHierarchyMatch)fTableViewer.getInput();
				IDefinitionOccurrence occurrence = (IDefinitionOccurrence)((IStructuredSelection)fTableViewer.getSelection()).getFirstElement();
				openOccurrence(node, occurrence);
			}
		});

		TableColumn lineColumn = new TableColumn(fTableViewer.getTable(), SWT.NONE);
		lineColumn.setText(Messages.getString("CallHierarchyView.LINE"));
		lineColumn.pack();

		TableColumn callColumn = new TableColumn(fTableViewer.getTable(), SWT.NONE);
		callColumn.setText(Messages.getString("CallHierarchyView.CALL"));
		callColumn.setWidth(250);

		//Initialize the layout
		initLayout();
		// Must run after init created fSearchScopeActions, as setSearchScope updates their checked
		// state.
		initSearchScope();

		setContentDescription(Messages.getString("CallHierarchyView.Name")); //$NON-NLS-1$
	}

	/**
	 * Initializes the layout based on the dialog store contents
	 */
	private void initLayout()
	{
		//Initialize layout from dialog settings
		LayoutType layoutType = LayoutType.AUTOMATIC;
		try
		{
			int layoutSetting = fDialogSettings.getInt(DIALOGSTORE_VIEWLAYOUT);
			if (layoutSetting >= 0 && layoutSetting < LayoutType.values().length)
				layoutType = LayoutType.values()[layoutSetting];
		}
		catch (Exception e) {}

		setLayout(layoutType);

		computeLayout(true);
		updateLayoutActions(); //Reflect the initial layout in the menu actions.
		// In the hierarchy layout the tree is maximized, so sash weights are not restored.
		if (layoutType != LayoutType.HIERARCHY)
		{
			//Initialize divider weights from dialog settings
			int[] weightsSetting = { 700, 300 };
			try
			{
				int savedSetting = fDialogSettings.getInt(DIALOGSTORE_VIEWLAYOUT + fLayout.toString());
				// A stored weight outside 0..1000 would give a negative second weight; a missing
				// key throws and keeps the 700/300 default.
				weightsSetting = new int[] { savedSetting, 1000 - savedSetting };
			}
			catch (Exception e) {}

			fSplitter.setWeights(weightsSetting);
		}
	}

	/**
	 * Initializes the search scope based on the dialog history
	 */
	private void initSearchScope()
	{
		//Initialize searchScopeType from dialog settings
		SearchScopeType searchScopeType = SearchScopeType.WORKSPACE;
		try
		{
			int searchScope = fDialogSettings.getInt(DIALOGSTORE_SEARCHSCOPE);
			if (searchScope >= 0 && searchScope < SearchScopeType.values().length)
				searchScopeType = SearchScopeType.values()[searchScope];
		}
		catch (Exception e) {}

		//Update search from dialog setting
		setSearchScope(searchScopeType);
	}

	private void setLayout(LayoutType layout)
	{
		fLayout = layout;
	}

	private void computeLayout(boolean forceUpdate)
	{
		if (fLayout == LayoutType.AUTOMATIC)
		{
			//Get the size of the view and update the layout according to its perceived orientation
			Point size = fSplitter.getParent().getSize();
			// A view at least as wide as tall places the panes side by side; a 400x600 view stacks
			// them.
			if (size.x >= size.y)
				updateLayout(LayoutType.HORIZONTAL, forceUpdate);
			else
				updateLayout(LayoutType.VERTICAL, forceUpdate);
		}
		else
		{
			updateLayout(fLayout, forceUpdate);
		}
	}

	private void updateLayout(LayoutType layout, boolean force)
	{
		//If the layout has not actually changed, return unless the update request is forced
		if (!force && fLayout == layout)
			return;

		switch (layout)
		{
			case VERTICAL:
				fSplitter.setMaximizedControl(null);
				fSplitter.setOrientation(SWT.VERTICAL);
				break;
			case HORIZONTAL:
				fSplitter.setMaximizedControl(null);
				fSplitter.setOrientation(SWT.HORIZONTAL);
				break;
			case HIERARCHY:
				// Falls through to default; the orientation is left unchanged and only the tree is
				// shown.
				fSplitter.setMaximizedControl(fTreeViewer.getControl());
			default:
				break;
		}
		fSplitter.layout();
	}

	private void openOccurrence(CallHierarchyMatch node, IDefinitionOccurrence occurrence)
	{
		ASDefinition asDef = node.getASDefinition();
		int start = 0;
		int length = 0;

		if (occurrence != null)
		{
			start = node.getStart(occurrence);
			length = node.getText(occurrence).length();
		}

		// Implicit definitions are opened by file path with the range selected; otherwise the
		// definition's own editor is opened and the range is revealed only when an occurrence
		// exists.
		if (asDef.isImplicit())
			EditorUtility.openEditorForFilePath(asDef.getDefinitionSourcePath(), start, start + length);
		else if (node.getASDefinition().openInEditor() && occurrence != null)
			EditorUtility.getActiveEditor().selectAndRevealInCodeView(start, length);
	}


	public void dispose()
	{
		//Clean up the model
		fRoot = null;
		fStopAction = null;
		fCallHierarchyProcessor = null;

		//Remove the part listener
		if (fPartListener != null)
		{
			getViewSite().getPage().removePartListener(fPartListener);
			fPartListener = null;
		}
		super.dispose();
	}

	public void setFocus()
	{
		if (fTreeViewer == null)
			return;

		fTreeViewer.getTree().setFocus();
	}

	/**
	 * Changes the scope of the Call Hierarchy search and updates the view
	 * @param type The type of the search scope
	 */
	public void setSearchScope(SearchScopeType type)
	{
		//Update the SearchScopeType
		fSearchScopeType = type;
		//Update the state of the Actions
		for (SearchScopeAction action : fSearchScopeActions)
		{
			// Radio actions are kept mutually exclusive by hand; the new scope takes effect at the
			// next updateSearchScope call.
			action.setChecked(action.fType.equals(type));
		}
	}

	private void updateSearchScope(IPath path)
	{
		switch (fSearchScopeType)
		{
			case WORKSPACE:
				fSearchScope = SearchScope.createWorkspaceScope(path);
				break;
			case PROJECT:
				fSearchScope = SearchScope.createProjectScope(path);
				break;
			case FILE:
				fSearchScope = SearchScope.createFileScope(path);
				break;
			default:
				break;
		}
	}

	/**
	 * Reflects the active layout in the menu actions
	 */
	public void updateLayoutActions()
	{
		for (LayoutAction action : fLayoutActions)
		{
			action.setChecked(action.fType.equals(fLayout));
		}
	}

	/**
	 * Used to change the CallHierarchyViews scope of analysis for a 
	 * search on a given model element
	 * @see SearchScopeType
	 * @see CallHierarchyView.update
	 */
	private class SearchScopeAction extends Action
	{
		private SearchScopeType fType;

		private SearchScopeAction(SearchScopeType type)
		{
			super(type.getName(), Action.AS_RADIO_BUTTON);
			fType = type;
		}

		public void run()
		{
			CallHierarchyView.this.setSearchScope(fType);
		}
	}

	/**
	 * The type of search to perform on a given model element
	 */
	public enum SearchScopeType
	{
		//Label constants
		WORKSPACE(Messages.getString("CallHierarchyView.SCOPE_WORKSPACE")),
		PROJECT(Messages.getString("CallHierarchyView.SCOPE_PROJECT")),
		FILE(Messages.getString("CallHierarchyView.SCOPE_FILE"));

		private String fName;

		private SearchScopeType(String name)
		{
			fName = name;
		}

		/**
		 * Return the SearchScope name
		 * @return
		 */
		private String getName()
		{
			return fName;
		}
	}

	/**
	 * Used to change the layout of the CallHierarchyView
	 * @see LayoutType
	 * @see CallHierarchyView.createPartControl
	 */
	private class LayoutAction extends Action
	{
		//The type of layout
		private LayoutType fType;

		private LayoutAction(LayoutType type)
		{
			super(type.getName(), Action.AS_RADIO_BUTTON);
			fType = type;
		}

		public void run()
		{
			setLayout(fType);
			computeLayout(true);
			updateLayoutActions();
		}
	}

	/**
	 * The components for laying out the Call Hierarchy View main window
	 */
	private enum LayoutType
	{
		VERTICAL(Messages.getString("CallHierarchyView.LAYOUT_VERTICAL")),
		HORIZONTAL(Messages.getString("CallHierarchyView.LAYOUT_HORIZONTAL")),
		AUTOMATIC(Messages.getString("CallHierarchyView.LAYOUT_AUTOMATIC")),
		HIERARCHY(Messages.getString("CallHierarchyView.LAYOUT_HIERARCHY"));

		private String fName;

		LayoutType(String name)
		{
			fName = name;
		}

		/**
		 * Return the layout type name
		 * @return
		 */
		private String getName()
		{
			return fName;
		}
	}

	/**
	 * Listener that watches for the cancellation of a search Job
	 */
	private class StopJobListener extends JobChangeAdapter
	{
		/**
		 * Marked for searching
		 * @param event The Job that was "about to run"
		 */
		public void aboutToRun(IJobChangeEvent event)
		{
			// Both scheduling and running enable Stop and disable Refresh; when any job in the
			// family is done the buttons are reset even if other search jobs are still active.
			update(event, true);
		}

		/**
		 * Finished searching
		 * @param event The Job that has finished running
		 */
		public void done(IJobChangeEvent event)
		{
			update(event, false);
		}

		/**
		 * Is currently being searched
		 * @param event The Job that is running
		 */
		public void running(IJobChangeEvent event)
		{
			update(event, true);
		}

		private void update(IJobChangeEvent event, boolean enable)
		{
			if (fStopAction == null)
				return;

			Job job = event.getJob();
			if (job.belongsTo(CALL_HIERARCHY_VIEW_JOB_FAMILY))
			{
				fStopAction.setEnabled(enable);
				fRefreshAction.setEnabled(!enable);
			}
		}
	}
}
