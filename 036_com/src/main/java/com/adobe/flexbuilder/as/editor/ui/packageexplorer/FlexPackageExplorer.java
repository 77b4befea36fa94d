package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.as.editor.ui.navigator.FlexPackageExplorerDropAdapterMoveExtension;
import com.adobe.flexbuilder.as.editor.ui.navigator.FlexResourceNavigator;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions.FlexPackageExplorerActionGroup;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.AbstractFlexPackageExplorerLibrary;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.AbstractFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContentManager;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerDefaultPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibraryOutlineContent;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerLibraryType;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSourceRoot;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.AbstractFlexPackageExplorerViewerFilter;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.FlexPackageExplorerFilterPreferenceManager;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.derived.ProjectLockExtensionManager;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexPackageExplorerDragAdapter;
import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexPackageExplorerOpenResourceAction;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerASOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerCodeFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerDesignModelOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryType;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResourcelessContent;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ResourceWorkingSetFilter;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.ResourceTransfer;
import org.eclipse.ui.views.framelist.FrameList;
import org.eclipse.ui.views.framelist.TreeFrame;
import org.eclipse.ui.views.navigator.LocalSelectionTransfer;

/**
 * The Flex Package Explorer is used to display a Flex file system. For each Flex project,
 * a tree is displayed beneath it which represents the library paths, source roots,
 * packages, and files. This ViewPart has the same context menu and most of the same
 * Toolbar actions as the standard Resource Navigator.
 */
public class FlexPackageExplorer extends FlexResourceNavigator implements ITreeViewerListener {
	private static final String MEMENTO_TAG_SELECTION = "fpeSelection"; //$NON-NLS-1$
	private static final String MEMENTO_TAG_EXPANDED = "fpeExpanded"; //$NON-NLS-1$
	private static final String MEMENTO_TAG_ELEMENT = "fpeElement"; //$NON-NLS-1$
	private static final String MEMENTO_TAG_PATH = "fpePath"; //$NON-NLS-1$
	private static final String MEMENTO_TAG_PRESENTATION_IS_FLAT = "fpeIsFlat"; //$NON-NLS-1$
	private static final String MEMENTO_TAG_SORT_BY = "fpeSortBy"; //$NON-NLS-1$
	
	private static final String TAG_CURRENT_FRAME = "currentFrame"; //$NON-NLS-1$
	
	protected FlexPackageExplorerContentProvider fFPEContentProvider;
	protected FlexPackageExplorerLabelProvider fFPELabelProvider;
	protected DecoratingStyledCellLabelProvider fDecoratingLabelProvider;
	protected FlexPackageExplorerPresentationStyle fPresentationStyle;	
	protected Listener fDragDetectListener;
	// Used to track drag and drop. If the drop adapter has changed an active
	// project's content, they will need to be forcibly updated!
	protected boolean bDragDetected;
	protected boolean bLinkingEnabled;
	protected FlexPackageExplorerDragAdapter fDragAdapter;
	protected FlexPackageExplorerDropAdapterMoveExtension fDropAdapter;
	protected FlexPackageExplorerOutlineContentUpdater fOutlineContentUpdater;
	private FlexPackageExplorerResourceListener fResourceListener;
	
	// These are listeners used here to help maintain links the current active editor
	// and the selection within this ViewPart. If there is a linked item in the FPE, it
	// will update and link to the new selection/active editor.
	private IContextActivation fContextActivation;
	private IPartListener fPartListener = new IPartListener() {
		
		@Override
		public void partActivated(IWorkbenchPart part) {
			// Opening and activating connect the outline updater to the editor, and closing
			// disconnects it; combined editors are tracked through their code part.
			if (part instanceof AbstractFlexEditor) {
				fOutlineContentUpdater.connect((AbstractFlexEditor)part);
			} else if (part instanceof CodeAndDesignEditor) {
				fOutlineContentUpdater.connect(((CodeAndDesignEditor)part).getCodeEditorPart());
			}
		}
		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
		}
		@Override
		public void partClosed(IWorkbenchPart part) {
			if (part instanceof AbstractFlexEditor) {
				fOutlineContentUpdater.disconnect((AbstractFlexEditor)part);
			} else if (part instanceof CodeAndDesignEditor) {
				fOutlineContentUpdater.disconnect(((CodeAndDesignEditor)part).getCodeEditorPart());
			}
		}
		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}
		@Override
		public void partOpened(IWorkbenchPart part) {
			if (part instanceof AbstractFlexEditor) {
				fOutlineContentUpdater.connect((AbstractFlexEditor)part);
			} else if (part instanceof CodeAndDesignEditor) {
				fOutlineContentUpdater.connect(((CodeAndDesignEditor)part).getCodeEditorPart());
			}
		}
	};
	
	private FocusListener fFocusListener = new FocusListener() {
		
		@Override
		public void focusLost(FocusEvent e) {
			// The context is deactivated only if this view activated it, and the handle is cleared
			// so it is not deactivated twice.
			if (fContextActivation != null) {
				Object service = PlatformUI.getWorkbench().getService(IContextService.class);
		        if (service instanceof IContextService) {
		          IContextService contextService = (IContextService) service;
		          contextService.deactivateContext(fContextActivation);
		          fContextActivation = null;
		        }
			}
		}
		@Override
		public void focusGained(FocusEvent e) {
			Object service = PlatformUI.getWorkbench().getService(IContextService.class);
	        if (service instanceof IContextService) {
	          IContextService contextService = (IContextService) service;
	          // Activating this context while the tree has focus makes the view's key bindings
	          // available.
	          fContextActivation = contextService.activateContext("com.adobe.flexbuilder.as.editor.context.packageexplorer"); //$NON-NLS-1$
	        }
		}
	};
	
	/**
	 * This method is used by the associated ResourceListener to clear instances of
	 * FlexPackageExplorerSourceRoot and FlexPackageExplorerLibraryPath that are saved
	 * by the content manager whenever a Project is closed.
	 */
	public void projectClosing(IProject project) {
		FlexPackageExplorerContentManager.getInstance().clearResourcesForProject(project);
	}

	/**
	 * The method records the resources which are being deleted so they can later be refreshed.
	 * @param delete The collection of resources which are being deleted.
	 */
	public void deletingResources(IResource[] delete) {
		if (delete != null) {
			FlexPackageExplorerDeleteHandler.getInstance().prepareRemoveSourceContainers(delete);
		}
	}

	/**
	 * The method finishes recording the resources which are being deleted so they can later
	 * be handled by a refresh elsewhere.
	 * @param resources The collection of resources which are recorded to be deleted.
	 */
	public void deletedResources(IResource[] resources) {
		FlexPackageExplorerDeleteHandler.getInstance().finishRemoveSourceContainers();
		
	}
	
	/**
	 * Constructs a new instance of FlexPackageExplorer.
	 */
	public FlexPackageExplorer() {

		fPresentationStyle = FlexPackageExplorerPresentationStyle.getInstance();

		// Called only for its side effects of initializing statics and the editor handler; the
		// result is ignored.
		CMFactory.getRegistrar(); // triggers statics and initializes the editor handler
		
		// Listen to project close/open and remove source roots associated with closed projects.
		fResourceListener = new FlexPackageExplorerResourceListener(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(fResourceListener, IResourceChangeEvent.POST_CHANGE);
		
		fOutlineContentUpdater = new FlexPackageExplorerOutlineContentUpdater(this);
		// If a Flex editor is already active when the view is created, the outline updater is
		// connected to it; a combined code and design editor connects through its code part.
		IEditorPart editorPart = EditorUtility.getActiveEditorPart();
		if (editorPart instanceof IFlexEditor) {
			if (editorPart instanceof CodeAndDesignEditor) {
				IFlexEditor e = ((CodeAndDesignEditor)editorPart).getCodeEditorPart();
				fOutlineContentUpdater.connect(e);
			} else {
				IFlexEditor e = (IFlexEditor)editorPart;
				fOutlineContentUpdater.connect(e);
			}
		}
	}

	
	@Override
	public void createPartControl(Composite parent) {
		
		Composite treeComposite = new Composite(parent, SWT.NONE);
		GridData navigatorData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeComposite.setLayoutData(navigatorData);

		treeComposite.setLayout(new FillLayout());
		
		super.createPartControl(treeComposite);
		
		// Add a listener to contribute code context, so shortcut keys will work
		// with the FPE
		getSite().getPage().addPartListener(fPartListener);
		getViewer().getControl().addFocusListener(fFocusListener);
		
		// With linking on and a connected editor, the item for the editor's current document is
		// selected at startup.
		if (isLinkingEnabled() && (fOutlineContentUpdater.getEditor() != null) && (getViewer() != null)) {
			selectItemForOffset(fOutlineContentUpdater.getEditor().getInsertionPointOffset()); 
		}
		
		// Filters are restored after the superclass has built the viewer, so its working set
		// filter can be found and kept.
		restoreFilters();
		
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.FlexPackageExplorer"); //$NON-NLS-1$
	}
	
	
	/**
	 * Initializes the actions to be used by this Navigator.
	 * Uses the FlexPackageExplorerActionGroup
	 * 
	 * @see FlexResourceNavigator#makeActions()
	 */
    @Override
	protected void makeActions() {
        setActionGroup(new FlexPackageExplorerActionGroup(this));
        getComparator().setCriteria(1);
    }
    
	/**
	 * Initializes drag and drop adapters for this ViewPart.
	 */
	protected void initDragAndDrop() {
        int ops = DND.DROP_COPY | DND.DROP_MOVE;
        Transfer[] transfers = new Transfer[] {
                LocalSelectionTransfer.getInstance(),
                ResourceTransfer.getInstance(),
                FileTransfer.getInstance()
        };
        
        TreeViewer viewer= getTreeViewer();
        fDragAdapter = new FlexPackageExplorerDragAdapter(viewer);
        fDropAdapter = new FlexPackageExplorerDropAdapterMoveExtension(viewer);
        
        // Add both the drag and drop adapters to the viewer.
        viewer.addDragSupport(ops, transfers, fDragAdapter);
        // Drop feedback is disabled before drop support is registered.
        fDropAdapter.setFeedbackEnabled(false);
        // Drop also accepts DROP_DEFAULT so the adapter can choose the operation when no modifier
        // is pressed.
        viewer.addDropSupport(ops | DND.DROP_DEFAULT, transfers, fDropAdapter);
        
        /* This listener is used to track if a drag and drop occurred and to
           refresh the containers the drop adapter has altered.
         */
        fDragDetectListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				bDragDetected = true;
				
				// The drop adapter records containers changed by a move; each is refreshed and
				// revealed, through its Package Explorer wrapper when the content manager has one,
				// then the record is cleared so it is not handled twice.
				Set<IContainer> containersToRefresh = fDropAdapter.getAlteredContainers();

				// Notify all these containers that they should refresh their children, and
				// select the container which had their contents updated
				for (Iterator<IContainer> iter = containersToRefresh.iterator(); iter.hasNext();) {
					IContainer next = iter.next();
					IFlexPackageExplorerResource resource = FlexPackageExplorerContentManager.getInstance().getResource(next);
					if (resource != null) {
						getViewer().refresh(resource);
						selectReveal(new StructuredSelection(resource));
					} else {
						getViewer().refresh(next);
						selectReveal(new StructuredSelection(next));
					}
				}
				
				fDropAdapter.clearAlteredContainers();
				
			}
		};
		viewer.getControl().addListener(SWT.DragDetect, fDragDetectListener); 
	}

	protected void initContentProvider(TreeViewer viewer) {
		fFPEContentProvider = new FlexPackageExplorerContentProvider();
		viewer.setContentProvider(fFPEContentProvider);
	}	

	/**
	 * Overrides the superclass's method in order to add an <code>ITreeViewerListener</code>.
	 */
	@Override
	protected void initListeners(TreeViewer viewer) {
		// This view listens for expansion and collapse before the superclass adds its own
		// listeners.
		viewer.addTreeListener(this);
		super.initListeners(viewer);
	}	
		
	/**
	 * Sets a <code>DecoratingStyledCellLabelProvider<code> which will provide the simple
	 * labels and icons for the resources in the package explorer.
	 */
	protected void initLabelProvider(TreeViewer viewer) {
		fFPELabelProvider = new FlexPackageExplorerLabelProvider();
		fDecoratingLabelProvider = new DecoratingStyledCellLabelProvider(fFPELabelProvider, PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(), null);
		viewer.setLabelProvider(fDecoratingLabelProvider);
	}
	
	
	/**
	 * Keep track of if linking with the editor is enabled or disabled.
	 * If enabled and an element is selected, it links that element to the editor.
	 */
	@Override
	public void setLinkingEnabled(boolean enabled) {
		bLinkingEnabled = enabled;
		super.setLinkingEnabled(enabled);
		
		// If linking is being enabled _and_ there is an element selected, propagate
		// that selection to the editor
		if (enabled && ((TreeSelection)getTreeViewer().getSelection()).getFirstElement() != null) {
			IStructuredSelection selection = new StructuredSelection(((TreeSelection)getTreeViewer().getSelection()).getFirstElement());
			linkToEditor(selection);
		}
	}
	
	/**
	 * Handles double-clicks. Library items and outline contents open their source
	 * in an editor and select their offset/length there; other expandable elements
	 * toggle their expansion, and projects are opened through the open resource action.
	 * 
	 * @param event the event containing information about the selection
	 */
	protected void handleDoubleClick(DoubleClickEvent event) {
		IStructuredSelection selection= (IStructuredSelection)event.getSelection();
		Object element= selection.getFirstElement();
		if (element != null) {
        	// -1 marks offset and length as unknown; the editor selection below is applied only
        	// when both have been set.
        	int selectionOffset = -1;
        	int selectionLength = -1;
        	IFile file = null;
		
        	// Whether the element's editor, if it has one, was opened so that the
        	// offset/length selection can be applied
        	boolean fileOpened = true;
        	// The expansion state is read before anything here changes it, so the toggle below
        	// flips the state the user saw.
        	boolean wasExpanded = getViewer().getExpandedState(element);
        	
			// Library items within the SDK or referenced libraries.
			// 1. For library items, assume there is only a single item within the outline
        	// for the library type.
        	// 2. Open the file type using this item's offset and length.
        	if (element instanceof IFlexPackageExplorerLibraryType) {
        		// The library type opens its own source; the first child, when it is library
        		// outline content, supplies the range to select.
        		fileOpened = ((IFlexPackageExplorerLibraryType)element).openSourceInEditor();
        		Object[] children = ((IFlexPackageExplorerLibraryType)element).getChildren();
        		if ((children.length > 0) && (children[0] instanceof FlexPackageExplorerLibraryOutlineContent)) {
            		FlexPackageExplorerLibraryOutlineContent type = (FlexPackageExplorerLibraryOutlineContent)children[0];
        			selectionOffset = type.getOffset();
        			selectionLength = type.getLength();
        		}
        	} else if (element instanceof IFlexPackageExplorerLibraryFileOutlineContent) {
        		IFlexPackageExplorerLibraryFileOutlineContent oc = (IFlexPackageExplorerLibraryFileOutlineContent)element;
        		IFlexPackageExplorerLibraryType doc = oc.getLibraryType();
        		fileOpened = doc.openSourceInEditor();
        		selectionOffset = oc.getOffset();
        		selectionLength = oc.getLength();

        		// Code model items within editable files: expand them fully, take the
        		// offset/length of the item and open its file.
        	} else if (element instanceof IFlexPackageExplorerCodeFileOutlineContent) {
        		// Code outline items are expanded fully, -1 meaning all levels, before their file
        		// is opened.
        		getViewer().expandToLevel(element, -1);
        		
            	// Handle outline container, will get the file's position offset in document
        		if (element instanceof IFlexPackageExplorerDesignModelOutlineContent) {
            		IFlexPackageExplorerDesignModelOutlineContent outlineContainer =  (IFlexPackageExplorerDesignModelOutlineContent)element;
            		selectionOffset = outlineContainer.getOffset();
            		selectionLength = outlineContainer.getLength();
            		file = outlineContainer.getFile();
        		} else {
            		IFlexPackageExplorerASOutlineContent outlineContainer = (IFlexPackageExplorerASOutlineContent)element;
            		TreeElement treeElement = (TreeElement)outlineContainer.getTreeElement();
            		selectionOffset = treeElement.offset;
            		selectionLength = treeElement.length;
            		file = outlineContainer.getFile();
        		}
        		
        		// Open the file that holds the outline element
        		if (file != null) {
        			EditorUtility.openIFileInEditor(file);
        		}
        	}
        	
        	// If an editor could be open and we have valid selection, select the item
        	if ((selectionOffset > -1) && (selectionLength > -1) && (fileOpened)) {
        		IFlexEditor activeEditor = EditorUtility.getActiveEditor();
        		if (activeEditor != null) {
                	activeEditor.selectAndRevealInCodeView(selectionOffset, selectionLength);
        		}
        	}
        	
        	getViewer().setSelection(new StructuredSelection(element));
    		
    		// This element is possibly expandable and is not a file or library type.
        	if (!(element instanceof IFile) && !(element instanceof IFlexPackageExplorerLibraryType)) {
        		getViewer().expandToLevel(element, 1);
        	}
        	
        	// For design file and AS outlining goals, do nothing else...
    		if (!(element instanceof IFlexPackageExplorerFileOutlineContent) 
    			&& !(element instanceof IFlexPackageExplorerLibraryType)) {
    			
        		TreeViewer viewer= getTreeViewer();
        		
        		// For all expandable elements except IFile items, toggle the expansion state
        		if (viewer.isExpandable(element) && !(element instanceof IFile)) {
        			// The expansion is toggled against the state captured at the start, not the
        			// state after the one-level expansion above.
        			viewer.setExpandedState(element, !wasExpanded);

                    // If a project was itself selected
        		} else if (selection.size() == 1 && element instanceof IResource && ((IResource)element).getType() == IResource.PROJECT) {
        			// A locked project is opened through the project lock manager
        			if (element instanceof IProject && ProjectLockExtensionManager.getInstance().getProjectLockManager().isLocked((IProject)element)) {
        				ProjectLockExtensionManager.getInstance().getProjectLockManager().openLockedProject((IProject)element);
        			} else { // Let the default double-click behavior do whatever it normally does
                        FlexPackageExplorerOpenResourceAction ora = new FlexPackageExplorerOpenResourceAction(getSite().getShell());
                        ora.selectionChanged((IStructuredSelection) viewer.getSelection());
                        if (ora.isEnabled())
                        	ora.run();
        			}
                    // Or, if a source root backed by a project was selected, treat it the same
                    // way as a selected project
        		} else if (selection.size() == 1 && element instanceof FlexPackageExplorerSourceRoot && ((FlexPackageExplorerSourceRoot)element).getResource() instanceof IProject) {
                	FlexPackageExplorerOpenResourceAction ora = new FlexPackageExplorerOpenResourceAction(getSite().getShell());
                    ora.selectionChanged((IStructuredSelection) viewer.getSelection());
                    if (ora.isEnabled())
                    	ora.run();
        		}
        	}
        }
	}		
	
	/**
	 * Creates and returns a custom FrameList.
	 * 
	 * Accompanies {@link FlexPackageExplorerFrameSource} to override the getParent methods
	 * for this ViewPart.
	 * 
	 * @see FrameList
	 */
	protected FrameList createFrameList() {
		FlexPackageExplorerFrameSource frameSource = new FlexPackageExplorerFrameSource(this);
		FrameList frameList = new FrameList(frameSource);
		frameSource.connectTo(frameList);
        return frameList;
	}
	
	/**
	 * Overrides the superclass's method in order to use the <code>FlexPackageExplorerLabelProvider</code>

	 * @param element The element whose name is desired.
	 * @return the name of the Flex Resource represented by <code>element</code>
	 */
	protected String getFrameName(Object element) {
		return fFPELabelProvider.getText(element);
	}
	
	/**
	 * Overrides the superclass's method in order to use the <code>FlexPackageExplorerLabelProvider</code>
	 * 
	 * @param element The element whose label is desired.
	 * @return the label of the Flex Resource represented by <code>element</code>
	 */
	protected String getFrameToolTipText(Object element) {
		return fFPELabelProvider.getText(element);
	}	
	
	/*
	 * When restoring the expanded elements, we go through the saved paths and 
	 * fetch their resource by path. Where no resource exists, the matching
	 * resourceless content (SDK, referenced libraries, default package) or
	 * Flex Package Explorer resource is looked up instead.
	 */
	protected void restoreExpandedElements(IMemento memento) {
		IContainer workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IActionScriptProject asProject = null;
        FlexPackageExplorerContentManager fpeContentManager = FlexPackageExplorerContentManager.getInstance();
		IMemento childMem = memento.getChild(MEMENTO_TAG_EXPANDED);
		
		if (childMem != null) {
			ArrayList<Object> elementsToExpand = new ArrayList<Object>();
			IMemento[] elementMem = childMem.getChildren(MEMENTO_TAG_ELEMENT);
			IProject expandedProject = null;
			for (int i = 0; i < elementMem.length; i++) {
				IFlexPackageExplorerResource fpeResource = null;
				IFlexPackageExplorerResourcelessContent fpeResourcelessContent = null;
				String elementPath = elementMem[i].getString(MEMENTO_TAG_PATH);
				IResource element = workspaceRoot.findMember(elementPath);
				if (element instanceof IProject) {
					expandedProject = (IProject)element;
		            asProject = (FlexProjectManager.getActionScriptOrFlexProject(expandedProject) != null) ?
		                    FlexProjectManager.getActionScriptOrFlexProject(expandedProject) : asProject;
		            
					FlexPackageExplorerSourceRoot fpeSourceRoot = fpeContentManager.getSourceRoot(expandedProject);
	                if (fpeSourceRoot != null && fpeSourceRoot.getResource() == expandedProject) {
	                    if (fpeSourceRoot.getResource() instanceof IProject) {
	                        elementsToExpand.add(fpeSourceRoot.getResource());
	                    } else {
	                        elementsToExpand.add(fpeSourceRoot);
	                    }
	                } else {
	                    elementsToExpand.add(expandedProject);
	                }
				} else if (!(element instanceof IFile)) {
					if (expandedProject != null) {
						if (element != null && fpeContentManager.getSourceRoot(element) == null) {
							elementsToExpand.add(element);
						} else if (element == null) {
							String[] splitPath = elementPath.split("\\."); //$NON-NLS-1$
							// Only a last dot-separated segment containing "%" is treated as
							// resourceless content, for example "MyProj/%typeSDK"; a missing
							// workspace resource without "%" adds nothing to the expansion list.
							if (splitPath[splitPath.length-1].contains("%")) { 
								fpeResourcelessContent = findResourcelessContent(expandedProject, new Path(elementPath));
							}
							
							if (fpeResourcelessContent != null) {
								elementsToExpand.add(fpeResourcelessContent);
							}
						} else if (FlexProjectManager.isSpecialResource(element) || FlexProjectManager.isSpecialResource(element.getParent())) {
							elementsToExpand.add(element);
						} else {
							fpeResource = findResource(expandedProject, new Path(elementPath));
						}
						if (fpeResource != null) {
							elementsToExpand.add(fpeResource);
						}
					}
				} 
			}
			getViewer().setExpandedElements(elementsToExpand.toArray());
		}
	}
	
	/*
	 * When restoring the selection, we go through the saved paths and 
	 * fetch their resource by path. Where no resource exists, the matching
	 * resourceless content or Flex Package Explorer resource is looked up instead.
	 */
	protected void restoreSelection(IMemento memento) {
		IContainer workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IActionScriptProject asProject = null;
        FlexPackageExplorerContentManager fpeContentManager = FlexPackageExplorerContentManager.getInstance();
		IMemento childMem = memento.getChild(MEMENTO_TAG_SELECTION);
		
		if (childMem != null) {
			ArrayList<Object> elementsToSelect = new ArrayList<Object>();
			IMemento[] elementMem = childMem.getChildren(MEMENTO_TAG_ELEMENT);
			for (int i = 0; i < elementMem.length; i++) {
				IFlexPackageExplorerResource fpeResource = null;
				String elementPath = elementMem[i].getString(MEMENTO_TAG_PATH);
				IResource element = workspaceRoot.findMember(elementPath);
	            asProject = (FlexProjectManager.getActionScriptOrFlexProject(element) != null) ?
	                    FlexProjectManager.getActionScriptOrFlexProject(element) : asProject;

				if (element != null && fpeContentManager.getSourceRoot(element) == null) {
					elementsToSelect.add(element);
				} else if (element instanceof IProject) {										
					FlexPackageExplorerSourceRoot fpeSourceRoot = fpeContentManager.getSourceRoot(element);
					if (fpeSourceRoot != null && fpeSourceRoot.getResource() == element) {
						if (fpeSourceRoot.getResource() instanceof IProject) {
							elementsToSelect.add(fpeSourceRoot.getResource());
						} else {
							elementsToSelect.add(fpeSourceRoot);
						}
					} else {
						elementsToSelect.add(element);
					}
				} else if (element != null && !(element instanceof IFile)) {
					if (!FlexProjectManager.isSpecialResource(element) && !FlexProjectManager.isSpecialResource(element.getParent())) {
						// asProject holds the last ActionScript or Flex project seen in an earlier
						// saved path, so it is null if no earlier path resolved to one and this
						// line then throws.
						fpeResource = findResource(asProject.getProject(), new Path(elementPath));
						if (fpeResource != null) {
							elementsToSelect.add(fpeResource);
						}
					} else {
						elementsToSelect.add(element);
					}
				} else if (element == null) {
					if (asProject == null) {
						// Find the resourceless type delimiter in the saved path
						String resourcelessPrefix = "%typeDefaultPackage".substring(0, 1); //$NON-NLS-1$
						
						int indexOfPrefix = elementPath.indexOf(resourcelessPrefix);
						// Then, if the type delimiter exists, save the project name and find the project of
						// this resourceless content
						if (indexOfPrefix != -1) {
							String projectName = elementPath.substring(0, indexOfPrefix);
							asProject = FlexProjectManager.getActionScriptOrFlexProject(workspaceRoot.findMember(projectName));
						}
					}
					
					if (asProject != null) {
						element = asProject.getProject();
						IFlexPackageExplorerResourcelessContent fpeResourcelessContent = findResourcelessContent(element, new Path(elementPath));
						if (fpeResourcelessContent != null) {
							elementsToSelect.add(fpeResourcelessContent);
						}
					}
				} else {
					elementsToSelect.add(element);
				}
			}
			getViewer().setSelection(new StructuredSelection(elementsToSelect));
		}
	}
	
	/**
	 * Restores the state using the supplied IMemento object.
	 */
	@Override
	protected void restoreState(IMemento memento) {
	
    	final IMemento mem = memento;

    	// Restoration is posted asynchronously on the current display so it runs after the viewer
    	// and its content exist; with no current display, nothing is restored.
    	if ((Display.getCurrent() != null) && (!Display.getCurrent().isDisposed())) {
    		Display.getCurrent().asyncExec(new Runnable() {
                public void run() {
                	TreeViewer viewer = getTreeViewer();
                	
                	// Only delegate to the superclass when the saved frame has an input
                	IMemento frameMemento = mem.getChild(TAG_CURRENT_FRAME);
                	if (frameMemento != null) {
                		TreeFrame frame = new TreeFrame(viewer);
                		frame.restoreState(frameMemento);//restore frame
                		// The superclass state is restored only when the saved frame resolves to
                		// an input; otherwise the superclass restore is skipped entirely.
                		if (frame.getInput() != null) {
                			FlexPackageExplorer.super.restoreState(mem);
                		}		
                	}
                	
                	Integer isFlat = null;
					boolean useFlat = fPresentationStyle.isFlat();
					if ((isFlat = mem.getInteger(MEMENTO_TAG_PRESENTATION_IS_FLAT)) != null) {
						// Any nonzero stored value means flat; a missing value keeps the current
						// presentation style.
						useFlat = isFlat.intValue() != 0;
					}
					setPresentationIsFlat(useFlat);
					
                	// A criteria of 1 is the default, matching makeActions, when no sort value was
                	// saved.
                	int criteria = 1;
                	Integer sortBy = null;
					if ((sortBy = mem.getInteger(MEMENTO_TAG_SORT_BY)) != null) {
						criteria = sortBy.intValue();
					}
					getComparator().setCriteria(criteria);
	               	restoreExpandedElements(mem);
	               	restoreSelection(mem);
	            	
	               	// The cached flag is refreshed from the superclass after its state has been
	               	// restored.
	               	bLinkingEnabled = FlexPackageExplorer.super.isLinkingEnabled();
	            	
	               	// Update actions
	               	getActionGroup().updateActionBars();
	            }
	    	});
    	}
	}
	
	/**
	 * Restores all of the filters at the Viewer level for this ViewPart.
	 * Grabs the set of enabled filters and adds them to the viewer.
	 */
	private void restoreFilters() {
		ResourceWorkingSetFilter workingSetFilter = null;
		
		// Keep a reference to the working set filter
		ViewerFilter[] viewerFilters = getViewer().getFilters();
		for (ViewerFilter f : viewerFilters) {
			if (f instanceof ResourceWorkingSetFilter) {
				workingSetFilter = (ResourceWorkingSetFilter)f;
			}
		}
		
		// Get the Package Explorer's set filters
		Object[] enabledFilters = FlexPackageExplorerFilterPreferenceManager.getInstance().getEnabledFilters();
		AbstractFlexPackageExplorerViewerFilter[] filters = new AbstractFlexPackageExplorerViewerFilter[enabledFilters.length];
		// The array copy assumes every enabled filter is an
		// AbstractFlexPackageExplorerViewerFilter, otherwise it throws ArrayStoreException.
		System.arraycopy(enabledFilters, 0, filters, 0, enabledFilters.length);
		
        // Add in all enabled filters.
		ArrayList<ViewerFilter> allFilters = new ArrayList<ViewerFilter>();
		allFilters.addAll(Arrays.asList(filters));
		
		if (workingSetFilter != null) {
			allFilters.add(workingSetFilter);
		}
		
		getViewer().setFilters(allFilters.toArray(new ViewerFilter[]{}));
	}	
	
	/*
	 * There are three libraryType items that create resourceless content. The last
	 * segment of fullPath names the type; if it sits directly under the resource,
	 * the matching content is returned. Otherwise, navigate down the children whose
	 * paths are prefixes of fullPath to find the correct resourceless content.
	 */
	private IFlexPackageExplorerResourcelessContent findResourcelessContent(IResource resource, IPath fullPath) {
        IFlexPackageExplorerResourcelessContent fpeContent = null;
        FlexPackageExplorerContentProvider fpeContentProvider  = (FlexPackageExplorerContentProvider)getViewer().getContentProvider();
        FlexPackageExplorerContentManager fpeContentManager = FlexPackageExplorerContentManager.getInstance();
        IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(resource);
        String resourcePath = resource.getFullPath().toString();
        int end = fullPath.toString().lastIndexOf('/');
        if (asProject != null) {
        	
            String resourceName = fullPath.toString().substring(end + 1);
            if (resourceName != null) {
            	// The type only matches when the saved path is exactly this resource's path plus
            	// one segment; deeper paths fall through to the child search below.
            	if ((resourcePath + '/' + resourceName).equals(fullPath.toString())) {
	            	if (resourceName.equals("%typeSDK")) { //$NON-NLS-1$
	            		// Get the SDK from the library path
	            		if (fpeContentManager.getLibraryPath(asProject, false) != null) {
	            			fpeContent = fpeContentManager.getLibraryPath(asProject, false).getSDK();
	            		}
	            	} else if (resourceName.equals("%typeReferencedLibraries")) { //$NON-NLS-1$
	            		// Get the referenced libraries from the library path
	            		FlexPackageExplorerLibraryPath fpeLibPath = fpeContentManager.getLibraryPath(asProject, false);
	            		if (fpeLibPath != null) {
	            			fpeContent = fpeContentManager.getLibraryPath(asProject, false).getReferencedLibraries();
	            		}
	            	} else if (resourceName.equals("%typeDefaultPackage")) { //$NON-NLS-1$
	            		// Get the default package from the source root
	            		FlexPackageExplorerSourceRoot fpeSourceRoot = fpeContentManager.getSourceRoot(resource);
	            		if (fpeSourceRoot != null) {
		            		fpeContent = fpeContentManager.getSourceRoot(resource).getDefaultPackage();
	            		}
	            	}
            	}
            }
            
            if (fpeContent == null) {
                Object[] children = fpeContentProvider.getChildren(resource);
                IResource child;
                for (int i = 0; i < children.length && fpeContent == null; i++) {
                	if (children[i] instanceof IResource) {
                		child = (IResource) children[i];
                	} else {
                		child = ((IFlexPackageExplorerResource) children[i]).getResource();
                	}
                	// Only children whose path is a prefix of the wanted path are searched, so
                	// each level visits at most the branches on the way; projects are skipped to
                	// avoid descending into another project root.
                	if (!(child instanceof IProject) && child.getFullPath().isPrefixOf(fullPath)) {
                		if (fpeContentProvider.hasChildren(child)) {
                			fpeContent = findResourcelessContent(child, fullPath);
                		}
                	}
                }
            }
        }
		return fpeContent;
	}

	/*
	 * This method will find the Flex Package Explorer resource for a path within an
	 * IProject. It finds this using the FPE content provider getChildren() method,
	 * descending into children whose paths are prefixes of the wanted path.
	 */
	private IFlexPackageExplorerResource findResource(IResource resource, IPath fullPath) {
		// Paths with no workspace member return null at once, so the walk is never started for a
		// deleted resource.
		if (ResourcesPlugin.getWorkspace().getRoot().findMember(fullPath) == null) {
			return null;
		}
		Object o = null;
		FlexPackageExplorerContentProvider fpeContentProvider  = (FlexPackageExplorerContentProvider)getViewer().getContentProvider();
        FlexPackageExplorerContentManager fpeContentManager = FlexPackageExplorerContentManager.getInstance();
		Object[] children = fpeContentProvider.getChildren(resource);
		for (int i = 0; i < children.length && o == null; i++) {
			IResource child = null; 
			if (children[i] instanceof IResource) {
				child = (IResource) children[i];
			} else {
				child = ((IFlexPackageExplorerResource) children[i]).getResource();
			}
			if (child.getFullPath().equals(fullPath)) {
                // A plain resource child under a source root is looked up as a package when it is
                // a folder; any other plain resource there yields null for the whole search.
                if (children[i] instanceof IResource) { // Instance is an IResource, and not an IFlexPackageExplorerResource
                    FlexPackageExplorerSourceRoot srcRoot = fpeContentManager.getSourceRoot((IResource) children[i]);
                    if (children[i] instanceof IFolder && srcRoot != null) {
                        o = fpeContentManager.getPackage(srcRoot, (IFolder)children[i], false);
                    } else if (children[i] instanceof IResource && srcRoot != null){
                        return null; 
                    }
                } else {
                    o = (IFlexPackageExplorerResource)children[i];
                }
                
			} else {
				// Recursion descends only through a child whose path is a prefix of the wanted
				// path and which has children.
				if (!(child instanceof IProject) && (child.getFullPath().isPrefixOf(fullPath))) {
					if (fpeContentProvider.hasChildren(child)) {
						o = findResource(child, fullPath);
					}
				}
			}
		}
		return (IFlexPackageExplorerResource)o;
	}
	
	/*
	 * Find an IFlexPackageExplorerFileOutlineContent TreeItem to select...
	 */
	private TreeItem findOutlineContentTreeItemForFile(IFile file, IFlexPackageExplorerFileOutlineContent toFind) {
		TreeItem content = null;
		Object[] originallyExpanded = getViewer().getExpandedElements();
		TreeItem[] originalSelection = getTreeViewer().getTree().getSelection();
		// Redraw is switched off while the file is revealed and searched, then the original
		// expansion and selection are put back, so the temporary changes are never painted.
		getTreeViewer().getTree().setRedraw(false);
		selectReveal(new StructuredSelection(file));
		TreeItem[] newSelection = getTreeViewer().getTree().getSelection();
		
		// We have now have the selected file, find the tree item of our type of content
		if ((newSelection != null) && (newSelection.length > 0) && (newSelection[0] != null)) {
			content = findOutlineContentTreeItem(newSelection, toFind);
		}
		
		// Restore the selection and expansions
		getTreeViewer().setExpandedElements(originallyExpanded);
		getTreeViewer().getTree().setSelection(originalSelection);
		getTreeViewer().getTree().setRedraw(true);
		
		return content;
	}
	
	// Recurse and dig for the IFlexPackageExplorerFileOutlineContent object and get the tree item by looking
	// for the item in each node, briefly expanding nodes whose children are not yet created
	private TreeItem findOutlineContentTreeItem(TreeItem[] items, IFlexPackageExplorerFileOutlineContent toFind) {
		TreeItem ocTreeItem = null;
		
		for (int i = 0; (i < items.length) && (ocTreeItem == null); i++) {
			TreeItem item = items[i];
			
			if ((item.getData() != null) && ((item.getData()).equals(toFind))) {
				return item;
			}
			
			if (item.getItems().length > 0) {
				TreeItem[] children = item.getItems();
				// A single child with no data is an unrealised placeholder; briefly expanding and
				// collapsing the parent makes the viewer create the real child items so the search
				// can descend into them.
				if ((children.length == 1) && (children[0].getData() == null)) {
					getTreeViewer().expandToLevel(item.getData(), 1);
					children = item.getItems();
					getTreeViewer().collapseToLevel(item.getData(), 1);
				}
				
				ocTreeItem = findOutlineContentTreeItem(children, toFind);
			}
		}
		
		return ocTreeItem;
	}

	/**
	 * Save the state of the package explorer state in a memento.
	 */
	@Override
	public void saveState(IMemento memento) {
		Object[] expandedElements = getViewer().getExpandedElements();
		String resourcePath;
		if (expandedElements.length > 0) {
			IMemento expandedMem = memento.createChild(MEMENTO_TAG_EXPANDED);
			IMemento elementMem;
			for (int i = 0; i < expandedElements.length; i++) {
				resourcePath = null;
				if (expandedElements[i] instanceof IFlexPackageExplorerResource) {
					IResource resource = ((IFlexPackageExplorerResource) expandedElements[i]).getResource();
					if (resource != null) {
						resourcePath = resource.getFullPath().toString();
					}
				} 

				/* 
				 * Library path children, other than libraries, are saved by their path.
				 */
				if (expandedElements[i] instanceof AbstractFlexPackageExplorerLibraryPathChild 
						&& !(expandedElements[i] instanceof AbstractFlexPackageExplorerLibrary)) { 
					// This path overrides any resource path found above for the same element.
					resourcePath = ((IFlexPackageExplorerLibraryPathChild)expandedElements[i]).getPath();
					
				/*
				 * File outline content items are skipped, except for
				 * IFlexPackageExplorerLibraryFileOutlineContent items.
				 */
				} else if (expandedElements[i] instanceof IFlexPackageExplorerFileOutlineContent
							&& !(expandedElements[i] instanceof IFlexPackageExplorerLibraryFileOutlineContent)) {
					// Do nothing here, expanded code fragments are not saved
					
				} else {
					// FlexPackageExplorerDefaultPackage items are saved as their resource path plus their type
					if (expandedElements[i] instanceof FlexPackageExplorerDefaultPackage) {
						FlexPackageExplorerDefaultPackage pkg = (FlexPackageExplorerDefaultPackage)expandedElements[i];
						// Default packages have no resource of their own, so they are saved as the
						// source root path plus the type tag, for example
						// "/MyProj/src/%typeDefaultPackage", which findResourcelessContent later
						// matches.
						resourcePath = pkg.getResource().getFullPath().toString() + '/' + ((IFlexPackageExplorerResourcelessContent)expandedElements[i]).getType();
					}
					
					// Plain resources without a path so far use their own full path
					else if (resourcePath == null) {
						if (expandedElements[i] instanceof IResource) {
							IResource resource = (IResource) expandedElements[i];
							resourcePath = resource.getFullPath().toString();
						}
					}
				}

				// Elements that produced no path, such as code outline items, are left out of the
				// memento.
				if (resourcePath != null) {
					elementMem = expandedMem.createChild(MEMENTO_TAG_ELEMENT);
					elementMem.putString(MEMENTO_TAG_PATH, resourcePath);
				} 
			}
		}
		
		// The following is a copy of the code above except it has been converted to use
		// and save the selections
		Object[] selectedElements = ((IStructuredSelection)getViewer().getSelection()).toArray();
		if (selectedElements.length > 0) {
			IMemento selectionMem = memento.createChild(MEMENTO_TAG_SELECTION);
			IMemento elementMem;
			for (int i = 0; i < selectedElements.length; i++) {
				resourcePath = null;
				if (selectedElements[i] instanceof IFlexPackageExplorerResource) {
					IResource resource = ((IFlexPackageExplorerResource) selectedElements[i]).getResource();
					if (resource != null) {
						resourcePath = resource.getFullPath().toString();
					}
				} 

				/* 
				 * Library path children, other than libraries, are saved by their path.
				 */
				if (selectedElements[i] instanceof AbstractFlexPackageExplorerLibraryPathChild 
						&& !(selectedElements[i] instanceof AbstractFlexPackageExplorerLibrary)) { 
					resourcePath = ((IFlexPackageExplorerLibraryPathChild)selectedElements[i]).getPath();
					
				/*
				 * File outline content items are skipped, except for
				 * IFlexPackageExplorerLibraryFileOutlineContent items.
				 */
				} else if (selectedElements[i] instanceof IFlexPackageExplorerFileOutlineContent 
							&& !(selectedElements[i] instanceof IFlexPackageExplorerLibraryFileOutlineContent)) {
					// Do nothing here, selected code fragments are not saved
					
				} else {
					// FlexPackageExplorerDefaultPackage items are saved as their resource path plus their type
					if (selectedElements[i] instanceof FlexPackageExplorerDefaultPackage) {
						FlexPackageExplorerDefaultPackage pkg = (FlexPackageExplorerDefaultPackage)selectedElements[i];
						resourcePath = pkg.getResource().getFullPath().toString() + '/' + ((IFlexPackageExplorerResourcelessContent)selectedElements[i]).getType();
					}
					
					// Plain resources without a path so far use their own full path
					else if (resourcePath == null) {
						if (selectedElements[i] instanceof IResource) {
							IResource resource = (IResource) selectedElements[i];
							resourcePath = resource.getFullPath().toString();
						}
					}
				}

				if (resourcePath != null) {
					elementMem = selectionMem.createChild(MEMENTO_TAG_ELEMENT);
					elementMem.putString(MEMENTO_TAG_PATH, resourcePath);
				} 
			}
		}
		
		// Flatness is stored as 1 or 0 because the memento holds integers; restoreState reads it
		// back the same way.
		memento.putInteger(MEMENTO_TAG_PRESENTATION_IS_FLAT, fPresentationStyle.isFlat() ? 1 : 0);
		memento.putInteger(MEMENTO_TAG_SORT_BY, getComparator().getCriteria());
		
		// The superclass state is written after the Package Explorer tags, to the same memento.
		super.saveState(memento);
	}
	
	public boolean isPresentationFlat() {
		return fPresentationStyle.isFlat();
	}

	public void setPresentationIsFlat(boolean isFlat) {
		// The previous style is read from the shared singleton before getInstance(isFlat) replaces
		// it.
		boolean wasFlat = FlexPackageExplorerPresentationStyle.getInstance().isFlat();
		
		ISelection selectedElements = getViewer().getSelection();
		fPresentationStyle = FlexPackageExplorerPresentationStyle.getInstance(isFlat);
		updateActionBars((IStructuredSelection)selectedElements);
		ArrayList<Object> elements = new ArrayList<Object>();
		
		Object[] expandedElements = getViewer().getExpandedElements();
		// Expanded elements and the selection are captured before the refresh because the refresh
		// rebuilds the tree under the new presentation style.
		getViewer().refresh();
		// We need to expand to the original FPE level if the viewer is now flat
		// and we are changing it to hierarchical!
		if (wasFlat && !isFlat) {
			for (int i = 0; i < expandedElements.length; i++) {
				if (expandedElements[i] instanceof FlexPackageExplorerPackage) {
					// on elements[i] we need to update up the parent chain expanding as we go ...
					FlexPackageExplorerPackage fpePackage = (FlexPackageExplorerPackage)expandedElements[i];
					ArrayList<FlexPackageExplorerPackage> packageAncestors = new ArrayList<FlexPackageExplorerPackage>();
					FlexPackageExplorerContentManager.getInstance().getPackageAncestors(packageAncestors, fpePackage);
					
					elements.addAll(packageAncestors);
				}
				elements.add(expandedElements[i]);
			}			
			getViewer().setExpandedElements(elements.toArray());
		} else {
			getViewer().setExpandedElements(expandedElements);
		}
		
		getViewer().setSelection(selectedElements);
	}

	/**
	 * Updates the ActionBars and performs linking if it is enabled.
	 * 
	 * @see FlexResourceNavigator#handleSelectionChanged(SelectionChangedEvent)
	 */
	@Override
	protected void handleSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();

		super.handleSelectionChanged(event);
		
		// If linking is enabled, get the selection propagated to the editor...
		// else, leave everything as was
        if (bLinkingEnabled) {
        	linkToEditor(selection);
        }
	}
	
	/**
	 * Overrides the superclass's method in order to provide a more
	 * appropriate selection message.
	 */
	@Override
	protected String getStatusLineMessage(IStructuredSelection selection) {		
		if (selection.size() == 1) {
			Object o = selection.getFirstElement();
			
        	// Display the label for library paths
			if (o instanceof IFlexPackageExplorerLibraryPathChild) {
				return ((IFlexPackageExplorerLibraryPathChild)o).getLabel();
        	
            // Return the path for anything that has a resource, such as files, folders, projects
			} else if (o instanceof IFlexPackageExplorerResource 
					&& ((IFlexPackageExplorerResource)o).getResource() != null) {
			    return ((IFlexPackageExplorerResource) o).getResource().getFullPath().makeRelative().toString();
			    
	        // Return the label of the library type for library file outline items
			} else if (o instanceof IFlexPackageExplorerLibraryFileOutlineContent) {
				return ((IFlexPackageExplorerLibraryFileOutlineContent)o).getLibraryType().getLabel();
			} else {
			    return super.getStatusLineMessage(selection);
			}
		} else {
			return super.getStatusLineMessage(selection);
		}
	}
	
	/**
	 * Prepares the image to display in the status line.
	 * Gets either the file which this item resides in or the object if it is a file.
	 * It then asks the label provider for an image describing this item.
	 */
	protected Image getStatusLineImage(IStructuredSelection selection) {
		Image img = null;		
		Object element = selection.getFirstElement();

		// Get the file associated with the selected Code model content
		if (element instanceof IFlexPackageExplorerCodeFileOutlineContent) {
			if (((IFlexPackageExplorerCodeFileOutlineContent)element).getFile() != null) {
				element = ((IFlexPackageExplorerCodeFileOutlineContent)element).getFile();
			} 
		}

		// Get the LibraryType associated with the library file outline content
		else if (element instanceof IFlexPackageExplorerLibraryFileOutlineContent) {
			if (((IFlexPackageExplorerLibraryFileOutlineContent)element).getLibraryType() != null) {
				element = ((IFlexPackageExplorerLibraryFileOutlineContent)element).getLibraryType();
			}
		}
		
		// Return appropriate icon
		if (element != null) {
			img = fFPELabelProvider.getImage(element);
		}
		
		return img;
	}
	
	/**
	 * 
	 * Updates the status line with the selection message and an appropriate icon.
	 * @param selection The selection.
	 */
	protected void updateStatusLine(IStructuredSelection selection) {
		String msg = getStatusLineMessage(selection);
		Image image = getStatusLineImage(selection);
		getViewSite().getActionBars().getStatusLineManager().setMessage(image, msg);
	}

	/**
	 * Overrides the superclass's method in order to allow for Library items to get opened.
	 * This method is also expanded upon to allow for selecting of code model elements within
	 * an outline.
	 * 
	 * @param selection The selection.
	 */
	protected void linkToEditor(IStructuredSelection selection) {		
       // only ungrab selection if the active part in the workbench
        // window isn't another view in this window
        if (this != getSite().getPage().getActivePart()) {
            // Linking only happens while this view is the active part, so selection changes made
            // programmatically from other parts do not move editors.
            return;
        }

        if (selection.size() == 1) {
            Object obj= selection.getFirstElement();

            if (obj instanceof IFile) {
                IFile file= (IFile) obj;
                IWorkbenchPage page= getSite().getPage();
                IEditorPart editor= ResourceUtil.findEditor(page, file);
                if (editor != null) {
                    page.bringToTop(editor);
                    setFocus();
                }
            // Handle items within the SDK and referenced libraries
            } else if (obj instanceof IFlexPackageExplorerLibraryType) {
        		IEditorPart editor = ((FlexPackageExplorerLibraryType)obj).getOpenEditor();
        		if (editor != null) {
	        		Object[] children = ((IFlexPackageExplorerLibraryType)obj).getChildren();
	        		if ((children.length > 0) && (children[0] instanceof FlexPackageExplorerLibraryOutlineContent)) {
	            		FlexPackageExplorerLibraryOutlineContent type = (FlexPackageExplorerLibraryOutlineContent)children[0];
	            		IWorkbenchPage page= getSite().getPage();
	            		if (editor instanceof IFlexEditor) {
	            			IFlexEditor ife = (IFlexEditor)editor;
	            			// The editor is activated only when it is not already the active one,
	            			// avoiding a needless activation.
	            			if (EditorUtility.getActiveEditor() != ife) {
	            				page.activate(editor);
	            			}
	            			
		    				// Library items activate the editor and select the outline item's range
		    				int offset = type.getOffset();
		    				int length = type.getLength();
		    				
	            			// -1 means no position is known, so no range is selected.
	            			if ((offset != -1) && (length != -1)) {
	            				ife.selectAndRevealInCodeView(offset, length);
	            			}
	            			
	                        setFocus();
	            		}
	        		}
        		}
        		
    		// Handle outline container, will get the file's position offset in document
        	} else if (obj instanceof IFlexPackageExplorerCodeFileOutlineContent) {
            	// Outline content that is neither AS nor design model keeps offset 0 and length 0,
            	// and its file stays null so nothing is opened.
            	int selectionOffset = 0;
            	int selectionLength = 0;
            	IFile file = null;
        		
        		if (obj instanceof IFlexPackageExplorerASOutlineContent) {
            		TreeElement asElement = (TreeElement)((IFlexPackageExplorerASOutlineContent)obj).getTreeElement();
            		file = ((IFlexPackageExplorerASOutlineContent)obj).getFile();
            		selectionOffset = asElement.offset;
            		selectionLength = asElement.length;
        		} else if (obj instanceof IFlexPackageExplorerDesignModelOutlineContent) {
            		file = ((IFlexPackageExplorerDesignModelOutlineContent)obj).getFile();
            		selectionOffset = ((IFlexPackageExplorerDesignModelOutlineContent)obj).getOffset();
            		selectionLength = ((IFlexPackageExplorerDesignModelOutlineContent)obj).getLength();
        		}
        		
        		if (file != null) {
                    IWorkbenchPage page= getSite().getPage();
                    IEditorPart editor= ResourceUtil.findEditor(page, file);
                    if (editor != null && editor instanceof IFlexEditor) {
                		IFlexEditor ife = (IFlexEditor)editor;
                		if (EditorUtility.getActiveEditor() != ife) {
                			page.activate(editor);
                		}
                		ife.selectAndRevealInCodeView(selectionOffset, selectionLength);
                        setFocus();
                    }
        		}
        	}
        	// Handle library code model content, when an outline icon is clicked, the
        	// library type's open editor is activated and this content
        	// needs to be selected
    		else if (obj instanceof IFlexPackageExplorerLibraryFileOutlineContent) {
        		IFlexPackageExplorerLibraryType doc = ((IFlexPackageExplorerLibraryFileOutlineContent)obj).getLibraryType();
        		IEditorPart editor = doc.getOpenEditor();
        		if (editor != null) {
            		IWorkbenchPage page= getSite().getPage();
            		if (editor instanceof IFlexEditor) {
            			IFlexEditor ife = (IFlexEditor)editor;
            			if (EditorUtility.getActiveEditor() != ife) {
            				page.activate(editor);
            			}	            			
	    				// Code model elements activate the editor and select the
		    			// corresponding range in the code view
	    				int offset = ((IFlexPackageExplorerLibraryFileOutlineContent)obj).getOffset();
	    				int length = ((IFlexPackageExplorerLibraryFileOutlineContent)obj).getLength();
	    				
            			if ((offset != -1) && (length != -1)) {
            				ife.selectAndRevealInCodeView(offset, length);
            			}

                        setFocus();
            		}
        		}
        	}
        }
	}
		
	/**
	 * Either finds the corresponding IResource object and selectReveal()'s it to that
	 * location, or it selectReveal()s a library code model item.
	 * 
	 * Overrides the superclass's method in order to ensure that the tree doesn't
     * get collapsed if this same editor is activated twice in row.
     * 
	 * @param editor The current active editor.
	 */
	protected void editorActivated(IEditorPart editor) {
	    if (!isLinkingEnabled()) {
	        return;
	    }    
	    
        IFile file= ResourceUtil.getFile(editor.getEditorInput());
        if (file != null) {
        	ISelection newSelection = new StructuredSelection(file);
            // If the file itself was already selected, we do not clobber leaving its
        	// code model items displayed
        	if (getTreeViewer().getSelection().equals(newSelection)) {
                (getTreeViewer().getTree()).showSelection();
            } else {
            	
            	boolean shouldSelectReveal = true;
            	ISelection selection = getViewer().getSelection();
                if (selection != null && ((StructuredSelection)selection).size() > 0) {
                	Object element = ((StructuredSelection)selection).getFirstElement();
                	// If an outline item of the same file is already selected, the selection is
                	// left alone so activating the same editor twice does not collapse the tree.
                	if (element instanceof IFlexPackageExplorerCodeFileOutlineContent) {
                		IFile f = ((IFlexPackageExplorerCodeFileOutlineContent)element).getFile();
                		if (f.equals(file)) {
                			shouldSelectReveal = false;
                		}
                	}
                }
                
                if (shouldSelectReveal) {
                	selectReveal(newSelection);
                }
            }
		} else {
			IEditorInput input = editor.getEditorInput();
			if (input instanceof FlexProjectlessFileInput) {
				FlexProjectlessFileInput fInput = (FlexProjectlessFileInput)input;
				IFlexPackageExplorerLibraryType doc = FlexPackageExplorerContentManager.getInstance().getLibraryTypeByProjectlessInput(fInput);
				if (doc != null) {
					
					boolean shouldSelectReveal = true;
	            	ISelection selection = getViewer().getSelection();
	                if (selection != null && ((StructuredSelection)selection).size() > 0) {
	                	Object element = ((StructuredSelection)selection).getFirstElement();
	                	if (element instanceof IFlexPackageExplorerLibraryFileOutlineContent) {
	                		IFlexPackageExplorerLibraryType d = ((IFlexPackageExplorerLibraryFileOutlineContent)element).getLibraryType();
	                		// The same rule holds for library editors: a selected outline item of
	                		// the same library type is kept.
	                		if (d.equals(doc)) {
	                			shouldSelectReveal = false;
	                		}
	                	}
	                }
	                
	                if (shouldSelectReveal) {
	                	selectReveal(new StructuredSelection(doc));
	                }
				}
			}
		}
	}
  
	/*
	 * This method selects from the TreeViewer and also updates expansions so the items
	 * are visible. Resources are revealed by expanding each segment of their path;
	 * outline contents and library types are selected directly.
	 */
	public void selectReveal(ISelection selection) {
		if (selection instanceof StructuredSelection) {
			StructuredSelection sel = (StructuredSelection)selection;
			for (Iterator<Object> selectionIterator = sel.iterator(); selectionIterator.hasNext();) {
		        Object next = selectionIterator.next();
		        IPath path = null;
		        if (next instanceof IResource) {
		            path = ((IResource)next).getFullPath();
		            // The parent also needs to be refreshed, as the resource display
		            // may have changed after a rename
		            getViewer().refresh(((IResource)next).getParent());
		        } else if (next instanceof IFlexPackageExplorerCodeFileOutlineContent) {
		        	getViewer().setSelection(new StructuredSelection(next));
		        	Object newSelection = ((ITreeSelection)getViewer().getSelection()).getFirstElement();
			    	// If direct selection did not take, the outline item is not yet realised in
			    	// the tree; its file is revealed and the tree is searched for an item with
			    	// equal data.
			    	if ((newSelection == null) || (!newSelection.equals(next))) {
			    		IFile file = ((IFlexPackageExplorerCodeFileOutlineContent)next).getFile();
		        		TreeItem content = findOutlineContentTreeItemForFile(file, (IFlexPackageExplorerFileOutlineContent)next);
		        		if (content != null) {
		        			getViewer().getTree().setSelection(content);
		    				if (content.getData() instanceof IFlexPackageExplorerCodeFileOutlineContent) {
		    					IFlexPackageExplorerCodeFileOutlineContent outlineContent = (IFlexPackageExplorerCodeFileOutlineContent)content.getData();
		    					// The content manager is handed both the requested item and the
		    					// one found in the tree so it can reconcile the two instances.
		    					FlexPackageExplorerContentManager.getInstance().updateOutlineContent((IFlexPackageExplorerCodeFileOutlineContent)next, outlineContent);
		    				}
		        		}
			    	}
		        } else if (next instanceof IFlexPackageExplorerLibraryType) {
		            getViewer().setSelection(new StructuredSelection(next));
		        } else if (next instanceof IFlexPackageExplorerResource) {
		        	path = ((IFlexPackageExplorerResource)next).getResource().getFullPath();
    	        }					
		        
		        if (path != null) {
					String workingPath = ""; //$NON-NLS-1$;
					IProject expandedProject = null;
		            IActionScriptProject asProject = null;
			        FlexPackageExplorerContentManager fpeContentManager = FlexPackageExplorerContentManager.getInstance();
		        	
			        for (int i = 0; i < path.segmentCount(); i++) {
						IFlexPackageExplorerResource fpeResource = null;
						Object elementToExpand = null;
						// The path is rebuilt one segment at a time, for example "/P", "/P/src",
						// "/P/src/a", so every ancestor is expanded before its child.
						workingPath = workingPath + "/" + path.segment(i); //$NON-NLS-1$
						IResource element = ResourcesPlugin.getWorkspace().getRoot().findMember(workingPath);
						
						// Expand a project
						if (element instanceof IProject) {
							expandedProject = (IProject)element;
				            asProject = (FlexProjectManager.getActionScriptOrFlexProject(expandedProject) != null) ?
				                    FlexProjectManager.getActionScriptOrFlexProject(expandedProject) : asProject;
				            
							FlexPackageExplorerSourceRoot fpeSourceRoot = fpeContentManager.getSourceRoot(expandedProject);
			                // A project that is itself its source root is expanded as that source
			                // root; line 1406 later swaps a project-backed source root back to the
			                // project.
			                if (fpeSourceRoot != null && fpeSourceRoot.getResource() == expandedProject) {
			                    elementToExpand = fpeSourceRoot;
			                } else {
			                    elementToExpand = expandedProject;
			                }
			                
						// Expand a folder or file
						} else if (expandedProject != null) {
							// For files, expand the default package if the file lives there
							// and select the file
							if (element instanceof IFile) {
								FlexPackageExplorerSourceRoot fpeSrc = fpeContentManager.getSourceRoot(element);
								if (fpeSrc != null) {
									Object[] defaultPackageChildren = fpeSrc.getDefaultPackage().getChildren();
									for (int j = 0; j < defaultPackageChildren.length; j++) {
										// A file in the default package only appears once that
										// package node is expanded, so it is opened before the
										// file is selected.
										if (defaultPackageChildren[j].equals(element)) {
											getViewer().expandToLevel(fpeSrc.getDefaultPackage(), 1);
										}
									}
								}
								getViewer().setSelection(new StructuredSelection(element));
							} else if (element != null && fpeContentManager.getSourceRoot(element) == null) {
								elementToExpand = element;
						    } else if (element == null) {
								fpeResource = findResource(expandedProject, new Path(workingPath));
						    } else if (FlexProjectManager.isSpecialResource(element) || FlexProjectManager.isSpecialResource(element.getParent())) {
								elementToExpand = element;
						    } else {
								fpeResource = findResource(expandedProject, new Path(workingPath));
							}
							if (fpeResource != null) {
								elementToExpand = fpeResource;
							}
						}
						
						// Expand the element; in a flat presentation plain folders are only
						// expanded when they contain the selected element
						if (elementToExpand != null) {
							
							// Replace a source root
							if (elementToExpand instanceof FlexPackageExplorerSourceRoot 
									&& ((FlexPackageExplorerSourceRoot)elementToExpand).getResource() instanceof IProject) {
								elementToExpand = ((FlexPackageExplorerSourceRoot)elementToExpand).getResource();
							}
							
							try {
								// In a flat presentation a plain folder is expanded only when the
								// first selected element is a direct member of it, so flat mode
								// does not open every folder on the path; members() can throw
								// CoreException, which is printed and skipped so the remaining
								// segments are still processed.
								if (!fPresentationStyle.isFlat() 
										|| !(element instanceof IFolder) 
										|| (elementToExpand instanceof FlexPackageExplorerSourceRoot) 
										|| (java.util.Arrays.asList(((IFolder)element).members()).contains(sel.getFirstElement()))) {
									getViewer().expandToLevel(elementToExpand, 1);
									
									// Select the last segment of the path
									if (i == path.segmentCount() - 1) {
										// Only the last segment of the path becomes the selection.
										getViewer().setSelection(new StructuredSelection(elementToExpand));
									}
									
								}
								
							} catch (CoreException e) {
								e.printStackTrace();
							}
						}
			        }
		        }
			}
		}
	}
	
	/*
     * Runnable to allow us to call out to the TreeViewer and select the file of the
     * current document in <code>IFlexEditor</code> on startup, unless it is already selected.
     */
	public void selectItemForOffset(int offset) {
		final IFlexDocument document = fOutlineContentUpdater.getEditor().getCurrentActiveDocument();
		if (document != null) {
	        Display.getDefault().asyncExec(new Runnable() {
	            public void run() {
	                StructuredSelection currentSelection;
	                // The tree may be disposed before the posted runnable runs.
	                if(!getTreeViewer().getTree().isDisposed()){
	                	getTreeViewer().getTree().setRedraw(false);
	                	boolean fileIsSelected = false;
	                    if (document.getIFile() != null) {
	                    	currentSelection = (StructuredSelection)getViewer().getSelection();
	                    	// Check whether the document's file is already selected
	                    	for(int i=0; i < currentSelection.toArray().length && !fileIsSelected; i++){
	                    		Object selectedItem = currentSelection.toArray()[i];
	                    		if(selectedItem instanceof IAdaptable){
		                    		IResource r = ((IAdaptable)selectedItem).getAdapter(IResource.class);
		                    		if(r != null && r.equals(document.getIFile())) {
		                    			fileIsSelected = true;
		                    		}
	                    		}
	                    	}
	                        // The document's file is revealed only when no selected item already
	                        // adapts to it, so an existing selection is not disturbed.
	                        if(!fileIsSelected)
	                        	selectReveal(new StructuredSelection(document.getIFile()));
	                    } 
	                    getTreeViewer().getTree().setRedraw(true);
	                }
	            }
	    	});
		}
	}
	
	/**
	 * Handles collapsing for trees on files by clearing the file's outline content.
	 * 
	 * @param event The event which triggered the tree to collapse.
	 */
	public void treeCollapsed(TreeExpansionEvent event) {
		Object element = event.getElement();
		if (element instanceof IFile) {
			// Collapsing a file drops its cached outline content, so it is rebuilt on the next
			// expansion.
			FlexPackageExplorerContentManager.getInstance().clearOutlineContentForFile((IFile)element);
		}		
	}
	
	/**
	 * Handles expansion for trees on files.
	 * 
	 * Checks to see if there is only one single child for a file or read-only library object.
     * If there is only one child, we assume for now it's the OutlineContainer and expand state
     * starting at that level.
	 * 
	 * @param event The event which triggered the tree to expand.
	 */
	public void treeExpanded(TreeExpansionEvent event) {
	       Object element = event.getElement();
	        // CSS files are excluded; a file or library type with exactly one child has that
	        // child, assumed to be its outline container, expanded after the current expansion
	        // finishes.
	        if ((element instanceof IFile && !((IFile)element).getFileExtension().equalsIgnoreCase("css")) //$NON-NLS-1$
	                || element instanceof FlexPackageExplorerLibraryType) {
	            final Object[] fileChildren = fFPEContentProvider.getChildren(element);
	            if ((fileChildren != null) && (fileChildren.length == 1)) {
               
		            // Expand asynchronously, after the current expansion has been processed
		            for (int i = 0; i < fileChildren.length; i++) {
		            	final Object itemToExpand = fileChildren[i];
		            	 getViewer().getControl().getDisplay().asyncExec(new Runnable() {
		                     public void run() {
                                // control may be disposed in the meantime
                                Control control= getViewer().getControl();
                                // The control may be disposed before the posted runnable runs, so
                                // expansion is skipped then.
                                if (control != null && !control.isDisposed()) {
		                             getViewer().expandToLevel(itemToExpand, 1);
                                }
		                     }
		            	 });
		            }
	            }
	        }
	}
	
	/**
	 * Overrides the superclass's method in order to prevent the titlebar of the view
	 * to be updated.
	 */
	public void updateTitle() {
    	// Do nothing, let the status line take care of this
    }
    
	@Override
	public void dispose () {
		// The part listener is removed and the outline updater disposed before the shared content
		// manager is disposed.
		if (getSite().getPage() != null) {
			getSite().getPage().removePartListener(fPartListener);
		}
		if (fOutlineContentUpdater != null) {
			fOutlineContentUpdater.dispose();
		}
		if (fResourceListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(fResourceListener);
		}
		// The content manager is a shared instance and is disposed along with this view.
		FlexPackageExplorerContentManager.dispose();
		super.dispose();
	}
}
