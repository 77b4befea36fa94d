/*
 * Shows the services of the workbench's active project as a tree in an Eclipse view. The tree has
 * two modes: a service-centric one (services, then operations and data types) and a
 * data-type-centric one (data types and services as two top nodes). A StackLayout swaps between
 * four panels: a help link, an error message, a notice for projects that are not Flex projects,
 * and the tree. update() chooses the panel; it runs on callbacks from ServicesManager and
 * FlexProjectCore. Expanded nodes are saved per project and per mode, and restored by qualified
 * name after each rebuild. Menu actions and command handlers are enabled from the current
 * selection, and the refresh and delete flows run their checks and dialogs here.
 */
package com.adobe.flexbuilder.dcrad.views;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IComplexViewType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServiceConfigParams;
import com.adobe.flexbuilder.DCDService.core.ServicesException;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.ui.dialogs.HTMLMessageDialog;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.GenerateFormAction;
import com.adobe.flexbuilder.dcrad.codegen.actions.GenerateServiceCallAction;
import com.adobe.flexbuilder.dcrad.core.IProjectChangeListener;
import com.adobe.flexbuilder.dcrad.core.internal.ServiceMergeManagerFactory;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.datamodel.ServiceMarkerHandler;
import com.adobe.flexbuilder.dcrad.handlers.LaunchConfigureReturnTypeHandler;
import com.adobe.flexbuilder.dcrad.handlers.LaunchTestOperationHandler;
import com.adobe.flexbuilder.dcrad.ui.dialogs.FileSelectionForDeletionDialog;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.dcrad.views.ServiceCentricTreeModel.ServiceNode;
import com.adobe.flexbuilder.dcrad.views.internal.DataTypeNodeBase;
import com.adobe.flexbuilder.dcrad.views.internal.actions.ConfigureInputTypesAction;
import com.adobe.flexbuilder.dcrad.views.internal.actions.DeleteServiceOrEntityAction;
import com.adobe.flexbuilder.dcrad.views.internal.actions.EnableDataManagementAction;
import com.adobe.flexbuilder.dcrad.views.internal.actions.EnablePagingAction;
import com.adobe.flexbuilder.dcrad.views.internal.actions.ServiceRefreshAction;
import com.adobe.flexbuilder.dcrad.views.internal.actions.ShowPropertiesAction;
import com.adobe.flexbuilder.mxml.editor.modes.ModeDragTransfer;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.api.type.base.OpaqueType;
import fiber.core.api.view.Source;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

/**
 * The Data Centric Services Panel
 */
public class ServiceExplorerView extends ViewPart implements
        IProjectChangeListener, IActionScriptProjectListener
{
    	/**
    	 * Preference key for the auto-refresh toggle. The constructor defaults it to true, and the
    	 * pull-down action flips and stores it.
    	 */
    	private static final String DATA_SERVICE_PANEL_AUTO_REFRESH = "DataServicePanelAutoRefresh"; //$NON-NLS-1$
    	/**
    	 * Command ids whose handlers are activated or deactivated from the selection in
    	 * updateToolBarIconActionsForSelection; dispose releases any that are still active.
    	 */
    	private static final String LAUNCH_CONFIGURE_RETURN_TYPE_CMD = "com.adobe.flexbuilder.dcrad.launchConfigureReturnType"; //$NON-NLS-1$
	private static final String TEST_OPERATION_CMD = "com.adobe.flexbuilder.dcrad.testOperation"; //$NON-NLS-1$
	private static final String GENERATE_FORM_CMD = "com.adobe.flexbuilder.dcrad.generateFormCommand"; //$NON-NLS-1$
	/**
	 * Public id of this view part.
	 */
	public static final String VIEW_ID = "com.adobe.flexbuilder.dcrad.views.DataServicesView";

    // The view's outline viewer
    private ServiceTreeViewer fTreeViewer;

    // Menu actions	
    private Action fDeleteServiceOrEntityAction;

    /**
     * Enabled by configureActionsForSelection only for a single selected operation whose input
     * types are non-null.
     */
    private Action fConfigureInputTypes;
    
    /**
     * Enabled for a selected entity that no implicit service owns, or for an operation whose
     * service is not implicit. Disabled for multi-selection.
     */
    private Action fEnableDataManagementAction;

    /**
     * Enabled only for a single selected operation of a non-implicit service that has a non-null
     * return type.
     */
    private Action fEnablePagingAction;

    /**
     * Enabled only when every selected item resolves, through its tree parents, to a service that
     * supports refresh.
     */
    private Action fRefreshServiceAction;

    private Action fPropertiesAction;

    /**
     * Toolbar check box that flips between the two tree modes; it is created in fillLocalToolBar.
     */
    private Action fSwitchViewAction;

    /**
     * Pull-down toggle that flips fAutoRefreshEnabled, stores it, and passes it on to
     * ServicesManager.
     */
    private Action fAutoRefreshServiceAction;

    private Action fGenerateServiceCallAction;

    /**
     * Mirrors the stored preference. It is passed to ServicesManager in createPartControl and
     * again on each toggle.
     */
    private boolean fAutoRefreshEnabled;

    /**
     * Panel shown when the project's services are not valid; fErrorLabel carries their message.
     */
    private Composite fErrorMessageComposite;

    private Label fErrorLabel;

    /**
     * Panel with the help link to create a service; it is the first top control and the fallback
     * for projects with no usable services.
     */
    private Composite fNewFlexProjectHelpTextComposite;

    /**
     * Holds the tree. It becomes the top control only when the project has a valid, non-empty
     * service list.
     */
    private Composite fTreeComposite;

    /**
     * Panel for projects that are not Flex projects, or whose SDK fails the check. update()
     * rewrites its first child's text to match the case.
     */
    private Composite fForFlexProjectOnlyComposite;

    /**
     * Its topControl picks which of the four panels is visible; update() sets it and then lays out
     * fParentComposite so the change shows.
     */
    private StackLayout fStackLayout;

    private Composite fParentComposite;
    
    /**
     * False for the service-centric tree, true for the data-type-centric one. It also chooses the
     * model, the content provider and the key for saved expansion state.
     */
    private boolean fDataTypeCentricView = false;

    /**
     * Rebuilt by refreshView on each refresh. It stays null until the first refresh in
     * service-centric mode, and the lookups return early while it is null.
     */
    private ServiceCentricTreeModel fServiceCentricModel;

    private DataTypeCentricModel fDataTypeCentricModel;
    
    /**
     * Shared content providers that refreshView sets before each setInput, so the tree's provider
     * always matches the mode.
     */
    private final ViewContentProvider fServiceCentricContentProvider = new ViewContentProvider();

    private final DataTypeViewContentProvider fDataCentricContentProvider = new DataTypeViewContentProvider();

    /**
     * True only inside the switch-view action. While it is set, saveTreeviewState stores expansion
     * under the mode being left, because the mode flag has already been flipped.
     */
    public boolean fDataViewChanged = false;
    
    /**
     * New services from the wizard that are waiting to be revealed. openServiceNodeInTreeview
     * clears it after a reveal; if their nodes are not found yet, it stays set and refreshView
     * retries.
     */
    private IFlexService[] fNewServicesCreated;
    /**
     * ServicesManager singleton. It owns the services, the active project and the saved expansion
     * state.
     */
    private ServicesManager fServiceManager;

    /**
     * Context menu manager. It is built in hookContextMenus, so it is null before
     * createPartControl.
     */
    private MenuManager fMenuMgr;
    
    /**
     * Each activation is null while its handler is inactive. The null checks stop a second
     * activation of the same command, and dispose deactivates any left non-null.
     */
    private IHandlerActivation fConfigureReturnTypeActivate;
    private final IHandler fConfigureReturnTypeHandler = new LaunchConfigureReturnTypeHandler();
    private IHandlerActivation fTestOperationActivate;
    private final IHandler fTestOperationHandler = new LaunchTestOperationHandler();

    private IHandlerActivation fGenerateFormActivation;
    private final IHandler fGenerateFormHandler = new GenerateFormAction();


    /**
     * Returns the MenuManager for the view.
     * @return
     */
    public MenuManager getMenuManager()
    {
	// Returns null until createPartControl has called hookContextMenus.
	return fMenuMgr;
    }
    // The current project being viewed. Same as Workbench's active project
    private IActionScriptProject fCurrentProject;

    /**
     * Project shown before the last update(). refreshView compares it with fCurrentProject to
     * decide whether to save the expansion state first.
     */
    private IActionScriptProject fPreviousProject;

    /**
     * Filled anew by each deleteSelectedItems call and read by the validation helpers. Only one of
     * the two sets is non-empty once the uniformity check has passed.
     */
    private final Set<IFlexService> fSelectedServices = new HashSet<IFlexService>();

    /**
     * Each pair holds the owning service (found from the tree parent) and the entity. In the
     * data-type-centric view the service is null.
     */
    private final Set<Pair<IFlexService, IComplexType>> fSelectedEntities = new HashSet<Pair<IFlexService, IComplexType>>();

    /**
     * The constructor.
     */
    public ServiceExplorerView()
    {
	super();
        // setDefault runs before getBoolean, so auto-refresh reads true when no value has ever
        // been stored.
        IPreferenceStore store = DCRADPlugin.getDefault().getPreferenceStore();
        store.setDefault(DATA_SERVICE_PANEL_AUTO_REFRESH, true);
        fAutoRefreshEnabled = store.getBoolean(DATA_SERVICE_PANEL_AUTO_REFRESH);
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#init(org.eclipse.ui.IViewSite)
     */
    public void init(IViewSite site) throws PartInitException
    {
	super.init(site);
    }

    
    /**
     * Used in setting a custom viewpart directly without using the eclipse
     * extension point
     * 
     * @param site
     * @param memento
     * @throws PartInitException
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException
    {
	// The memento is ignored; this just forwards to init(IViewSite).
	this.init(site);
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent)
    {

	// Order matters here: the service manager is needed by the link listener; the panels and tree
	// must exist before the actions use the viewer; and listeners are registered last, once
	// everything they touch has been built.
	fServiceManager = ServicesManager.getInstance();
        
        fServiceManager.setAutoRefreshServiceEnabled(fAutoRefreshEnabled);

        fParentComposite = new Composite(parent, SWT.NONE);
        fStackLayout = new StackLayout();
        fParentComposite.setLayout(fStackLayout);
        // The parent composite holds all four panels in the StackLayout, and only the top one is
        // visible.
        fParentComposite.setLayoutData(new GridData(GridData.FILL, 128,
                false, true, 2, 1));

        fNewFlexProjectHelpTextComposite = new Composite(fParentComposite,
                SWT.NONE);
        // One GridLayout and one GridData instance are shared by the help, error and Flex-only
        // panels, so changing them affects all three.
        GridLayout grid = new GridLayout(1, false);
        grid.verticalSpacing = 6;
        GridData gridData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        fNewFlexProjectHelpTextComposite.setLayout(grid);
        fNewFlexProjectHelpTextComposite.setLayoutData(gridData);

        fErrorMessageComposite = new Composite(fParentComposite, SWT.NONE);
        fErrorMessageComposite.setLayout(grid);
        fErrorMessageComposite.setLayoutData(gridData);
        
        // Shared by the error label, the Flex-only label and the help link; the text fills and
        // wraps across the panel width.
        GridData linkData = new GridData();
        linkData.horizontalAlignment = GridData.FILL;
        linkData.verticalAlignment = GridData.FILL;
        linkData.grabExcessHorizontalSpace = true;
        linkData.grabExcessVerticalSpace = true;
        linkData.minimumWidth = 0;
        fErrorLabel = new Label(fErrorMessageComposite, SWT.NONE | SWT.WRAP);
	fErrorLabel.setLayoutData(linkData);

	fForFlexProjectOnlyComposite = new Composite(fParentComposite, SWT.NONE);
	fForFlexProjectOnlyComposite.setLayout(grid);
	fForFlexProjectOnlyComposite.setLayoutData(gridData);
	// update() reaches this label as children[0] to swap its text for the SDK message, so it must
	// stay the panel's first child.
	Label onlyFlexLabel = new Label(fForFlexProjectOnlyComposite, SWT.NONE | SWT.WRAP);
	onlyFlexLabel.setText(Messages.getString("ServiceExplorerView.only_flex_projects")); //$NON-NLS-1$
	onlyFlexLabel.setLayoutData(linkData);
	
        // Builds the help text as three message parts, each pair split by a line holding a single
        // space, which gives blank-looking gaps between them.
        String lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
        Link moreInfo = new Link(fNewFlexProjectHelpTextComposite, SWT.NONE
                | SWT.WRAP);
	moreInfo.setText(Messages.getString("ServiceExplorerView.no_service") + lineSep //$NON-NLS-1$
		+ " " + lineSep + Messages.getString("ServiceExplorerView.new_service_click") //$NON-NLS-1$
                + lineSep + " " + lineSep
		+ Messages.getString("ServiceExplorerView.more_info")); //$NON-NLS-1$

        // For a Link selection SWT puts the clicked anchor's href into event.text. The one
        // matching the literal here opens the service wizard, and any other anchor opens the
        // view's help topic.
        moreInfo.addListener(SWT.Selection, new Listener()
        {

            @Override
            public void handleEvent(Event event)
            {
                if (event.text.equals("connect"))
                {
                    // Pass in all the services to be considered for configuration
                    ServiceWizardInputParams params = 
                	new ServiceWizardInputParams(DCRADUtility.getActiveProjectSettings(),
                                                fServiceManager.getServices(), 
                                                fServiceManager.getAllTypes(fCurrentProject), 
                                                DCRADUtility.getServicesFolder(fCurrentProject), 
                                                DCRADUtility.getHelpIDs());
                    // A null result is allowed: nothing is added to the manager, and
                    // openServiceNodeInTreeview returns at once on null.
                    fNewServicesCreated = ServiceWizard.createService(params);
                    
		    Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
                    
                    if (fNewServicesCreated != null)
                    {
                        fServiceManager.addServices(displayShell, fNewServicesCreated);
                    }
                    
                    // Stores the new services and tries to reveal them; if the tree has not been
                    // rebuilt with them yet, refreshView reveals them later.
                    openServiceNodeInTreeview(fNewServicesCreated);
                }
                else
                {
                    PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.adobe.flexbuilder.help.FlexServicesView"); //$NON-NLS-1$
                }
            }

        });

        moreInfo.setLayoutData(linkData);

        fTreeComposite = new Composite(fParentComposite, SWT.NONE);
        fTreeComposite.setLayout(new FillLayout());

        // Create the Tree ...
        fTreeViewer = new ServiceTreeViewer(fTreeComposite, SWT.MULTI);
        // refreshView replaces this provider with the shared one for the current mode before each
        // setInput.
        fTreeViewer.setContentProvider(new ViewContentProvider());
        fTreeViewer.setLabelProvider(new ViewLabelProvider());
        fTreeViewer.setComparator(new ServiceViewComparator());

	// Strikes through data properties that their operation reports as invalid.
	addPaintListener(fTreeViewer.getTree());
        addDoubleClickListener();
        
        // The help panel shows until update() picks another one.
        fStackLayout.topControl = fNewFlexProjectHelpTextComposite;

        // makeActions must run first, because hookContextMenus and generateActionBars add those
        // action fields to the menus and toolbar.
        makeActions();
        hookContextMenus();
        generateActionBars();
        
        // Registers for projectChanged callbacks, which save the expansion state and run update().
        fServiceManager.registerProjectListener(this);
        
        // Sets the page only if no other view instance has set it already.
        if (fServiceManager.getPage() == null){
            IWorkbenchPage page = getSite().getPage();
            fServiceManager.setPage(page);
        }
        
        
	// Activates the key-binding context for this view's refresh shortcut.
	IContextService contextService = getSite().getService(IContextService.class);
	contextService.activateContext("com.adobe.flexbuilder.dcrad.keybindings.contexts.refresh");  //$NON-NLS-1$
	
        // Makes tree nodes a drag source carrying ModeDragTransfer data with copy semantics.
        DragSource dragSource = new DragSource(this.fTreeViewer.getTree(), DND.DROP_COPY);
        dragSource.setTransfer(new Transfer[] { ModeDragTransfer.getInstance()});
            
            // Only the toolbar action and the command handlers follow every selection change. The
            // rest of the menu enablement waits for menuAboutToShow.
            fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener(){

    		public void selectionChanged(SelectionChangedEvent event)
    		{
    			updateToolBarIconActionsForSelection();
    		}
            });
            
            // Registers for projectDescriptionChanged; dispose removes this listener.
            FlexProjectCore.getDefault().addProjectListener(this);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.FlexServicesView"); //$NON-NLS-1$
    }

    /**
     * Find the tree item for the given service
     * @param newServiceCreated
     * @return
     */
    protected IFlexServiceNode findTreeModelItemForService(IFlexService newServiceCreated)
    {
        // Matches by service name rather than identity, so the first node with the same name wins.
        // Returns null when the model for the current mode has not been built yet.
        String newServiceName = newServiceCreated.getName();
        Collection<?> services = null;
        if (fDataTypeCentricView)
        {
            if (fDataTypeCentricModel == null) return null; 
            services = fDataTypeCentricModel.getServiceNodes();
        }
        else
        {
            if (fServiceCentricModel == null) return null;
            services = fServiceCentricModel.getServiceNodes();
        }

        for (Object node : services) {
            assert node instanceof IFlexServiceNode;
            IFlexServiceNode serviceNode = (IFlexServiceNode) node;
            String serviceName = serviceNode.getName();
            if (serviceName.equals(newServiceName)) {
                return serviceNode;
            }
        }
        
        return null;
    }

    /**
     * Get the service operation selected by the user
     * @return
     */
    public IFlexServiceOperation getSelectedOperation()
    {
	// Only the first selected element is looked at. Any other selection, or an empty one, gives
	// null.
	IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
	if (selection != null)
	{
	    Object selectedElement = selection.getFirstElement();

	    if (selectedElement instanceof IOperationNode)
	    {
	        IOperationNode operationNode = (IOperationNode)selectedElement;
	        return operationNode.getFlexOperation();
	    }
	}
	return null;
    }
    
    /**
     * Get the dataType that is selected in the tree 
     * @return
     */
    public IComplexType getSelectedDataType()
    {
	// Returns the entity of the first selected element when it is an entity node, otherwise null.
	IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
	if (selection != null)
	{
	    Object selectedElement = selection.getFirstElement();

	    if (selectedElement instanceof IEntityNode)
	    {
	        IEntityNode operationNode = (IEntityNode)selectedElement;
	        return operationNode.getEntity();
	    }
	}
	return null;
    }
    
    /**
     * Get the service that is selected in the tree
     * @return
     */
    public IFlexService getSelectedService()
    {
	// Returns the service of the first selected element only when it is a service node. Operations
	// and entities give null here; use getServiceForItem for those.
	IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
	if (selection != null)
	{
	    Object selectedElement = selection.getFirstElement();

	    if (selectedElement instanceof IFlexServiceNode)
	    {
	        IFlexServiceNode operationNode = (IFlexServiceNode)selectedElement;
	        return operationNode.getService();
	    }
	}
	return null;
    }

    /**
     * Add double-click listener on the tree viewer
     */
    private void addDoubleClickListener()
    {
        fTreeViewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // Toggles expansion on double-click. Nodes without children are left alone, and no
                // other action runs.
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Object item = selection.getFirstElement();
                if (fTreeViewer.isExpandable(item))
                {
                    fTreeViewer.setExpandedState(item, !fTreeViewer.getExpandedState(item));
                }
            }
        });
    }

    /**
     * Add Paint listener for tree viewer to display strike-through on data properties
     * that are not valid properties of their parent operation.
     * @param tree
     */
	private void addPaintListener(Tree tree) {
		
		// SWT sends PaintItem events while drawing each tree item. The line is drawn across the
		// item's bounds at half its height; for example, bounds y=20, height=18 put the line at
		// y=29.
		Listener paintListener = new Listener()
		{

			@Override
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;              
				if (item == null)
					return;
				// Only DataProperty rows are checked, and only when their direct parent row holds
				// an operation node. Properties under entity nodes are never struck through.
				if ((item != null) && (item.getData() != null) &&  (item.getData() instanceof DataProperty)) 
				{
					DataProperty dp = (DataProperty) item.getData();
	
	                Rectangle rect = item.getBounds();
	                if (item.getParentItem() == null) return;
	                // strike out if it is not a valid property of the operation
	                TreeItem item1 = item.getParentItem();
	                if ((item1 != null) && (item1.getData() != null) && (item1.getData() instanceof IOperationNode)) 
	                {
	                	 IFlexServiceOperation op = ((IOperationNode)item1.getData()).getFlexOperation();
	                    // The operation decides validity by property name, so two properties with
	                    // the same name get the same result.
	                    if (!op.getIsValidProperty(dp.getName()))
	                        event.gc.drawLine(rect.x, rect.y + rect.height / 2, rect.x + rect.width, rect.y + rect.height / 2);
	                }
				}
			}
		};
    	tree.addListener(SWT.PaintItem, paintListener);		
		
	}

    /**
     * Setting up ActionBars
     */
    private void generateActionBars()
    {
        // Fills the view's pull-down menu and toolbar; makeActions must already have created
        // fRefreshServiceAction.
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * Setting up the view's pull-down menu
     * @param manager
     */
	private void fillLocalPullDown(IMenuManager manager) 
	{
        // Flips the in-memory flag, stores it in the plugin preferences so it survives restarts,
        // and passes it to the manager. Any exception is logged rather than shown.
        fAutoRefreshServiceAction = new Action()
        {
            public void run()
            {
            	try
            	{
	            	IPreferenceStore store = DCRADPlugin.getDefault().getPreferenceStore();
	                fAutoRefreshEnabled = !fAutoRefreshEnabled;
	                store.setValue(DATA_SERVICE_PANEL_AUTO_REFRESH, fAutoRefreshEnabled);
	                fServiceManager.setAutoRefreshServiceEnabled(fAutoRefreshEnabled);
            	}
            	catch(Exception e)
            	{
            	    DCRADPlugin.log(e.getMessage(), e);
		}
            }
        };
        // Sets the initial check mark from the loaded preference.
        fAutoRefreshServiceAction.setChecked(fAutoRefreshEnabled);
        fAutoRefreshServiceAction.setText(Messages.getString("ServiceExplorerView.autoRefresh")); //$NON-NLS-1$
        // The named group markers give contributions from other plug-ins fixed places to insert
        // items; the same separator instance is added twice.
        manager.add(new GroupMarker("connect"));
        Separator separator = new Separator();
        manager.add(separator);
        manager.add(fAutoRefreshServiceAction);
        manager.add(separator);
        manager.add(new GroupMarker("additions"));
	}
	
	/**
	 * Selectively enabled/disabled the menu action items
	 */
	@SuppressWarnings("unchecked")
    private void configureActionsForSelection()
	{
		// Runs just before the context menu shows. Most actions are enabled from the first
		// selected element; delete looks at the whole selection; and when more than one item is
		// selected, the single-item actions are disabled at the end.
		IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
		
		Object selectedElement = selection.getFirstElement();

		IComplexType entity = null;
		IFlexServiceOperation operation = null;
		if (selectedElement instanceof IOperationNode)
		{
			IOperationNode operationNode = (IOperationNode)selectedElement;
			operation = operationNode.getFlexOperation();
		}
		else if (selectedElement instanceof IEntityNode)
		{
			entity = ((IEntityNode)(selectedElement)).getEntity();
		}
		
	    if (selectedElement instanceof IOperationNode)
        {
            fGenerateServiceCallAction.setEnabled(true);
        }
        else
        {
		    fGenerateServiceCallAction.setEnabled(false);
		}
        
		if ((selectedElement instanceof IFlexServiceNode) || (selectedElement instanceof IOperationNode))
		{
			fPropertiesAction.setEnabled(true);
		}
		else
		{
		    fPropertiesAction.setEnabled(false);
		}
		boolean enableAction = false;
		if (entity != null)
		{
			// An entity can belong to several services. Data management is disabled if any of them
			// is implicit; an empty service array leaves it enabled.
			IFlexService[] flexServices = DCRADUtility.getServices(entity);
			boolean isEntityAssociatedToImplicitService = false;
			for (IFlexService flexService: flexServices)
			{
				if (flexService.isImplicitService())
				{
					isEntityAssociatedToImplicitService = true;
					break;
				}
			}
			enableAction = !isEntityAssociatedToImplicitService;
		}
		else if (operation != null)
		{
			if (operation.getService().isImplicitService())
			{
				enableAction = false;
			}
			else
			{
				enableAction = true;
			}
		}
		
		fEnableDataManagementAction.setEnabled(enableAction);
		
		enableAction = false;
		// Paging needs an operation of a non-implicit service with a non-null return type; the
		// type's kind is not checked here.
		if ((operation != null) && (!operation.getService().isImplicitService()))
		{
			IDataType returnEntity = operation.getReturnType();
			if ((returnEntity != null))
			{
					enableAction = true;
			}
		}
		
		fEnablePagingAction.setEnabled(enableAction);
		
	    enableAction = false;
	    if ((operation != null) && (operation.getInputTypes() != null))
	    {
                enableAction = true;
	    }
	    fConfigureInputTypes.setEnabled(enableAction);

		// Delete stays enabled only when every selected item is an operation, service or entity
		// node; one folder or property turns it off. The services selected directly are collected
		// for the next check.
		Iterator selectionIterator = selection.iterator();
		Collection<IFlexService> selectedServices = new LinkedList<IFlexService>();
		enableAction = true;
		while (selectionIterator.hasNext()) {
            Object tempElement = selectionIterator.next();
            if (tempElement instanceof IFlexServiceNode) {
                IFlexServiceNode serviceNode = (IFlexServiceNode) tempElement;
                selectedServices.add(serviceNode.getService());
            }
            if (!((tempElement instanceof IOperationNode)
                    || (tempElement instanceof IFlexServiceNode) || (tempElement instanceof IEntityNode))) {
                enableAction = false;
                break;
            }
        }
		// Every selected operation must have its service selected as well. For example, service A
		// plus one of A's operations keeps delete enabled, while an operation alone disables it.
		if (enableAction)
		{
			selectionIterator = selection.iterator();
			while (selectionIterator.hasNext())
			{
				Object tempElement = selectionIterator.next();
				if (tempElement instanceof IOperationNode)
				{
                    IFlexServiceOperation op = ((IOperationNode) tempElement)
                            .getFlexOperation();
					IFlexService service = op.getService();
					if (!selectedServices.contains(service))
					{
						enableAction = false;
						break;
					}
				}
			}
		}
		
        fDeleteServiceOrEntityAction.setEnabled(enableAction);

		// Setup test operation handler
		updateToolBarIconActionsForSelection();
		
		// Runs last so the multi-selection rule overrides the per-element choices above.
		if (selection.size() > 1)
		{
			fEnableDataManagementAction.setEnabled(false);
			fEnablePagingAction.setEnabled(false);
			fPropertiesAction.setEnabled(false);
			fConfigureInputTypes.setEnabled(false);
			fGenerateServiceCallAction.setEnabled(false);
		}
	}

	/**
	 * Runs on every selection change and before the context menu shows. For an empty selection the
	 * refresh loop does not run, so refresh is enabled; the return-type and test handlers are
	 * active as well, and the generate-form handler is inactive.
	 */
	private void updateToolBarIconActionsForSelection() {
		IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
		Object selectedElement = selection.getFirstElement();
		
		// Refresh is only enabled when every selected item belongs to a service that supports refresh
		Iterator selectionIterator = selection.iterator();
		boolean enableAction = true;
		while (selectionIterator.hasNext())
		{
			Object tempElement = selectionIterator.next();
			// Looks up the service through tree parents only. Items such as folder nodes give null
			// and disable refresh.
			IFlexService service = getServiceForItem(tempElement, true);
			if ((service == null) || (!service.getSupportsRefresh()))
			{
				enableAction = false;
				break;
			}
		}
            	
    	fRefreshServiceAction.setEnabled(enableAction);
		
		// Setup return type and test operation handler
    	IFlexServiceOperation operation = null;
		if (selectedElement instanceof IOperationNode)
		{
			IOperationNode operationNode = (IOperationNode)selectedElement;
			operation = operationNode.getFlexOperation();
		}
		enableAction = false;
		// The return-type and test-operation handlers are active for a single operation of a
		// non-implicit service, and whenever the first element is not an operation. They are
		// inactive for an operation within a multi-selection, or for an operation of an implicit
		// service.
		if ((operation != null) && (selection.size() != 0))
		{
			if ((selection.size() == 1) 
			     && (!operation.getService().isImplicitService()))
			{
				enableAction = true;
			}
		}
		else
		{
			enableAction = true;
		}
		// The handler service is looked up from the workbench, so activations are global rather
		// than tied to this part's site; dispose releases them.
		IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		if (enableAction)
		{
			if (fConfigureReturnTypeActivate == null)
			{
				fConfigureReturnTypeActivate = handlerService.activateHandler(LAUNCH_CONFIGURE_RETURN_TYPE_CMD, fConfigureReturnTypeHandler);
			}
			if (fTestOperationActivate == null)
			{
				fTestOperationActivate = handlerService.activateHandler(TEST_OPERATION_CMD, fTestOperationHandler);
			}
		}
		else
		{
			if (fTestOperationActivate != null)
			{
				handlerService.deactivateHandler(fTestOperationActivate);
				fTestOperationActivate = null;
			}
			if (fConfigureReturnTypeActivate != null)
			{
			    handlerService.deactivateHandler(fConfigureReturnTypeActivate);
			    fConfigureReturnTypeActivate = null;
			}
		}
		
        // The generate-form handler is active only when exactly one node is selected, whatever its
        // type.
        if ((selection.size() == 1))
        {
            if (fGenerateFormActivation == null)
            {
		        fGenerateFormActivation = handlerService.activateHandler(GENERATE_FORM_CMD, fGenerateFormHandler);
            }
        }
        else if (fGenerateFormActivation != null)
        {
            handlerService.deactivateHandler(fGenerateFormActivation);
            fGenerateFormActivation = null;
	}
	}

	private void fillLocalToolBar(IToolBarManager manager) 
	{

       // The order is needed: the mode is flipped first, then fDataViewChanged makes every save in
       // this run (here and inside refreshView) store under the mode being left. update() then
       // rebuilds the tree and restores the new mode's state, and the flag is cleared afterwards.
       fSwitchViewAction = new Action(Messages.getString("ServiceExplorerView.switch_view"), IAction.AS_CHECK_BOX) //$NON-NLS-1$
        {
            public void run()
            {
                fDataTypeCentricView = !fDataTypeCentricView;
                fDataViewChanged = true;
                saveTreeviewState(fCurrentProject);
                update();
                fDataViewChanged = false;
                
                // Keeps the check box in step with the mode flag after the toggle.
                setChecked(fDataTypeCentricView);
            }

        };
        fSwitchViewAction.setImageDescriptor(DCRADUtility.getImageDescriptor("P_ServicesExplorer_Sm_N.png"));
        manager.add(fSwitchViewAction);
        manager.add(fRefreshServiceAction);
        manager.add(new GroupMarker("additions"));
	}

	/**
	 * Setup the action items.
	 */
	private void makeActions() {
               
        // Each action gets this view so that, when run, it can read the selection and call back
        // into methods such as deleteSelectedItems or refreshSelectedServices.
        fConfigureInputTypes = new ConfigureInputTypesAction(this);
        fConfigureInputTypes.setText(Messages.getString("ServiceExplorerView.configureInputTypes")); //$NON-NLS-1$
        fConfigureInputTypes.setImageDescriptor(DCRADUtility.getImageDescriptor("P_ConfigureInputType_Sm_N.png"));
        
        fGenerateServiceCallAction = new GenerateServiceCallAction(this);
        fGenerateServiceCallAction.setText(Messages.getString("ServiceExplorerView.generateServiceCall")); //$NON-NLS-1$
        fGenerateServiceCallAction.setImageDescriptor(DCRADUtility.getImageDescriptor("P_ServiceCallGenerate_Sm_N.png"));
               
		fDeleteServiceOrEntityAction = new DeleteServiceOrEntityAction(this);
		fDeleteServiceOrEntityAction.setText(Messages.getString("ServiceExplorerView.remove")); //$NON-NLS-1$
		// Uses the workbench's shared delete icon instead of a plugin image.
		fDeleteServiceOrEntityAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
		getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		
		fEnableDataManagementAction = new EnableDataManagementAction(this);
		fEnableDataManagementAction.setText(Messages.getString("ServiceExplorerView.enable_dm")); //$NON-NLS-1$
		
		fEnablePagingAction = new EnablePagingAction(this);
		fEnablePagingAction.setText(Messages.getString("ServiceExplorerView.enable_paging")); //$NON-NLS-1$
		
		fRefreshServiceAction = new ServiceRefreshAction(this);
		fRefreshServiceAction.setText(Messages.getString("ServiceExplorerView.refresh")); //$NON-NLS-1$
		fRefreshServiceAction.setImageDescriptor(DCRADUtility.getImageDescriptor("P_ServicesExplorerRefresh_Sm_N.png"));
		fRefreshServiceAction.setToolTipText(Messages.getString("ServiceExplorerView.refreshToolTip"));
		
		fPropertiesAction = new ShowPropertiesAction(this);
		fPropertiesAction.setText(Messages.getString("ServiceExplorerView.properties")); //$NON-NLS-1$		

        
        
	}

	/**
	 * Hook the context menus.
	 */
    private void hookContextMenus()
    {
        // Manager for Context menu
        fMenuMgr = new MenuManager();
        // Recomputes enablement each time the menu is about to show, so it always matches the
        // selection at that moment.
        fMenuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
		configureActionsForSelection();
            }
        });
        
        fMenuMgr.add(new GroupMarker("connect"));
        // Registering the menu with the viewer as its selection provider lets extensions
        // contribute items into the "connect" and "additions" groups.
        getSite().registerContextMenu("serviceExplorer.contextMenu", fMenuMgr, fTreeViewer); //$NON-NLS-1$

        // Create menu
        Control control = fTreeViewer.getControl();
        // MenuManager fills the SWT menu from its items when the menu is shown, so adding actions
        // after creating it is fine.
        Menu menu = fMenuMgr.createContextMenu(control);
        control.setMenu(menu);

        fillContextMenu(fMenuMgr);
        
        // Added last so contributed "additions" items appear after the built-in actions.
        fMenuMgr.add(new GroupMarker("additions"));
    }

    /**
     * Add actions to the Context Menu
     * @param manager
     */
    private void fillContextMenu(IMenuManager manager)
    {
	// One separator instance is reused between the groups, and the "form" group marker gives
	// contributed form items a place just before the service-call action.
	Separator separator = new Separator();
        manager.add(fConfigureInputTypes);
        manager.add(separator);
        manager.add(fDeleteServiceOrEntityAction);
        manager.add(separator);
        manager.add(fEnableDataManagementAction);
        manager.add(fEnablePagingAction);
        manager.add(separator);
    	manager.add(new GroupMarker("form"));
        manager.add(fGenerateServiceCallAction);
        manager.add(separator);
        manager.add(fRefreshServiceAction);
        manager.add(fPropertiesAction);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus()
    {

    }

    private void update()
    {
	// Picks the visible panel and the current project. A null or non-Flex project, or a failed SDK
	// check, shows the notice and clears fCurrentProject. A project without an FML file shows the
	// help panel. A valid, non-empty service list shows the tree. Invalid services show their
	// error message, and an empty or missing list shows help.
	IActionScriptProject currentProject = fServiceManager.getActiveProject();

	    if ((currentProject != null) && (currentProject instanceof IFlexProject))
	    {
	        if (!DCRADUtility.isValidSDKForDCD(currentProject)) {
		    // children[0] is the label created in createPartControl; its text is switched to the
		    // SDK message for this case.
		    Control[] children = fForFlexProjectOnlyComposite.getChildren();
		    if (children[0] instanceof Label) {
			((Label)children[0]).setText(Messages.getString("ServiceWizard.invalidSDKMessage")); //$NON-NLS-1$
		    }
		    fStackLayout.topControl = fForFlexProjectOnlyComposite;
		    // The selection is cleared whenever the tree is hidden behind another panel.
		    fTreeViewer.setSelection(null);
	    		// fPreviousProject always records the old fCurrentProject before it changes;
	    		// refreshView uses the pair to spot a project switch.
	    		fPreviousProject = fCurrentProject;
	    		fCurrentProject = null;
                }
	        else if (!fServiceManager.getIsFmlPresent(currentProject))
	        {
	            fStackLayout.topControl = fNewFlexProjectHelpTextComposite;
	            fTreeViewer.setSelection(null);
                    fPreviousProject = fCurrentProject;
	    		fCurrentProject = currentProject;
	        }
                else
	        {
                    ServicesManager.ProjectServices projectServices = fServiceManager.getProjectServices(currentProject);
	            fPreviousProject = fCurrentProject;
	    		fCurrentProject = currentProject;

	            if ((projectServices != null) && (projectServices.isValid()))
	            {
                        Collection<IFlexService> serviceList = projectServices.getServices();
	            	if ((serviceList != null) && (serviceList.size() != 0))
	            	{
	            	    fStackLayout.topControl = fTreeComposite;
	                    // If the tree widget was disposed, a new viewer is built with the SWT.NONE
	                    // style, and only its content provider, label provider and comparator are
	                    // set again.
	                    if (fTreeViewer.getTree().isDisposed())
	                    {
	                	fTreeViewer = new ServiceTreeViewer(fTreeComposite, SWT.NONE);
	                	if (!fDataTypeCentricView)
	                	{
	                            fTreeViewer.setContentProvider(fServiceCentricContentProvider);
	                	}
	                	else
	                	{
	                            fTreeViewer.setContentProvider(fDataCentricContentProvider);
	                	}
	                	fTreeViewer.setLabelProvider(new ViewLabelProvider());
	                	fTreeViewer.setComparator(new ServiceViewComparator());	                	
	                    }
	                    // Rebuilds the model for the current mode and restores the expansion state
	                    // and scroll position.
	                    refreshView(serviceList);
	            	}
	            	else
	            	{
	                    fStackLayout.topControl = fNewFlexProjectHelpTextComposite;
	                    fTreeViewer.setSelection(null);
	            	}
	            }
	            else if (projectServices != null)
	            {
                        // The manager supplies the message for a project whose services are not
                        // valid.
                        fErrorLabel.setText(projectServices.getMessage());
		        fStackLayout.topControl = fErrorMessageComposite;
		        fTreeViewer.setSelection(null);
	            }
		    else {
			fStackLayout.topControl = fNewFlexProjectHelpTextComposite;
			fTreeViewer.setSelection(null);
	            }
	        }
	    }
	    else
	    {
		Control[] children = fForFlexProjectOnlyComposite.getChildren();
		if (children[0] instanceof Label) {
			((Label)children[0]).setText(Messages.getString("ServiceExplorerView.only_flex_projects")); //$NON-NLS-1$
		}
		fStackLayout.topControl = fForFlexProjectOnlyComposite;
		fTreeViewer.setSelection(null);
		fPreviousProject = fCurrentProject;
		fCurrentProject = null;

	    }

	// StackLayout applies a new topControl only on layout, so this call makes the panel change
	// visible.
	fParentComposite.layout();

    }

    /**
     * Refresh the tree with new set of services
     * @param serviceList
     */
    private void refreshView(Collection<IFlexService> serviceList)
    {
        // Saves the expansion state before the rebuild only when the project has not changed. On a
        // switch, projectChanged has already saved the old project's state, and saving here would
        // store the old tree under the new project.
        if (fCurrentProject == fPreviousProject)
        {
            saveTreeviewState(fCurrentProject);
        }
        // The vertical scroll position is read before the rebuild and put back afterwards, so the
        // view does not jump to the top.
        int position = fTreeViewer.getTree().getVerticalBar().getSelection();


	// Turns off redraw and defers refresh while the model, input and expansion change, then turns
	// both back on, so the tree updates without visible flicker.
	fTreeViewer.getControl().setRedraw(false);		// disable redrawing of tree while doing update
	fTreeViewer.setDeferRefresh(true);

        if (!fDataTypeCentricView)
	{
            // A fresh model is built from the service list on every refresh. Old node objects are
            // not reused, which is why restoring expansion matches by name.
            fServiceCentricModel = new ServiceCentricTreeModel(serviceList);
            fTreeViewer.setContentProvider(fServiceCentricContentProvider);
            fTreeViewer.setInput(fServiceCentricModel);
        }
        else
        {
            fDataTypeCentricModel = new DataTypeCentricModel(serviceList);
            fTreeViewer.setContentProvider(fDataCentricContentProvider);
            fTreeViewer.setInput(fDataTypeCentricModel);
        }

	    fTreeViewer.refresh();
	restoreTreeViewState();

    
	fTreeViewer.getControl().setRedraw(true);		// re-enable redrawing of tree
	fTreeViewer.setDeferRefresh(false);

        ScrollBar vBar = fTreeViewer.getTree().getVerticalBar();
       if (vBar != null) {
    	   vBar.setSelection(position);
        }

        // Reveals services still pending from the wizard; the method returns at once when nothing
        // is pending.
        openServiceNodeInTreeview(fNewServicesCreated);	      
    }

    public void projectChanged()
    {
	// Saves the old project's expansion state before update() changes fCurrentProject.
	this.saveTreeviewState(fCurrentProject);
	this.update();
    }

    /**
     * Save the expanded item list to the project
     * @param project
     */
	public void saveTreeviewState(IActionScriptProject project)
    {
        // Does nothing without a project. Otherwise it stores the viewer's expanded elements under
        // the project and a mode flag.
        if (project == null) {
            return;
        }
        
        Object[] expandedObjects = fTreeViewer.getExpandedElements();
        boolean tobeSavedState = fDataTypeCentricView;
        // During the switch-view action, fDataTypeCentricView has already been flipped, so it is
        // negated here. For example, going from service-centric to data-type-centric: the flag is
        // true, fDataViewChanged is true, and the state is saved as service-centric (false).
        if (fDataViewChanged)
        {
            tobeSavedState = !fDataTypeCentricView;
        }
        
        fServiceManager.saveExpandedItems(project, expandedObjects, tobeSavedState);
    }    
    
    /**
     * This method will set the expanded state of tree based on elements 
     * whose state was saved
     */
    @SuppressWarnings("unchecked")
    private void restoreTreeViewState() {
    	// Reads the state saved for the current mode and expands the nodes of the new model whose
    	// qualified names match. Saved names with no match are skipped.
    	if (fCurrentProject == null) {
    		return;
    	}
    	
        Object[] previouslyExpandedElements = fServiceManager.getExpandedItems(fCurrentProject, fDataTypeCentricView);
        
        Map<String, Object> currentElements = null;
        if (!fDataTypeCentricView)
	{
            currentElements = flattenServiceList(fServiceCentricModel);
        }
        else
        {
            currentElements = flattenServiceList(fDataTypeCentricModel);
        }

        if (previouslyExpandedElements != null)
        {
            for (int j = 0; j < previouslyExpandedElements.length; j++)
            {
                Object previousElement = previouslyExpandedElements[j];
                // Saved elements are expected to be tree nodes, since only their qualified name
                // links them to the new model.
                assert (previousElement instanceof IServiceNode);
                String sname = ((IServiceNode) previousElement).getQualifiedName();
                setElementExpanded(currentElements, previousElement, sname);
            }
        }    	
    }

    /**
     * Refresh the tree node of the given service.
     * @param service
     */
    public void refreshServiceNode(IFlexService service)
    {
        // Refreshes only the first node whose service equals the given one, and does nothing
        // before the model for the current mode exists.
        Collection<?> serviceNodes;
        if (!fDataTypeCentricView)
        {
            if (fServiceCentricModel == null) return;
            serviceNodes = fServiceCentricModel.getServiceNodes();
        }
        else
        {
            if (fDataTypeCentricModel == null) return;
            serviceNodes = fDataTypeCentricModel.getServiceNodes();
        }

        for (Object node : serviceNodes)
        {
            if (node instanceof IFlexServiceNode)
            {
                IFlexServiceNode serviceNode = (IFlexServiceNode) node;
                IFlexService existingService = serviceNode.getService();

                if (service.equals(existingService))
                {
                    // Passing true also updates the labels, so status icons such as error overlays
                    // are redrawn.
                    fTreeViewer.refresh(node, true);
                    return;
		}
	    }
        }
    }

    /**
     * Add the service information to a map
     * @param model
     * @return
     */
    private Map<String, Object> flattenServiceList(IServiceTreeModel model)
    {
        // Builds a map from qualified name to node over the levels that can be expanded, for
        // matching saved expansion state. A null model gives an empty map, and a later node with
        // the same name overwrites an earlier one.
        Map<String, Object> currentElements = new HashMap<String, Object>();

        if (model == null)
        {
            return currentElements;
        }
        
        if (!fDataTypeCentricView)
	{
            // Service-centric layout: the service nodes, their children (operations and data-type
            // folders), and those children's children go into the map.
            Object[] serviceNodes = model.getChildren();
            // Collect all the services.
            addToCollection(currentElements, serviceNodes);
            
            for (int i = 0; i < serviceNodes.length; i++)
            {
				Object[] operationNodesandDataTypeNode = ((IServiceNode) serviceNodes[i]).getChildren();
				addToCollection(currentElements, operationNodesandDataTypeNode);
				
				for (int j = 0; j < operationNodesandDataTypeNode.length; j++)
				{
					// Collect the operations.
					if (operationNodesandDataTypeNode[j] instanceof ServiceNode.OperationNode)
					{
						addToCollection(currentElements, ((IServiceNode) operationNodesandDataTypeNode[j]).getChildren());
					}
					
					// Collect the data types
					if (operationNodesandDataTypeNode[j] instanceof ServiceNode.DataTypeNode)
		            	{
						addToCollection(currentElements, ((IServiceNode) operationNodesandDataTypeNode[j]).getChildren());
		            	}
				}
            }
        }
        else
        {
            // Data-type-centric layout: the first top-level child is read as the data-types node
            // and the second as the services node. Their children go into the map, followed by
            // each service's operations and the children of each operation.
            Object[] dataTypesAndServiceNodes = model.getChildren();

            // Add the top level nodes
            addToCollection(currentElements, dataTypesAndServiceNodes);
            
            IServiceNode dataTypeNode = (IServiceNode)dataTypesAndServiceNodes[0];
            Object[] entitityNodes = dataTypeNode.getChildren();
            addToCollection(currentElements, entitityNodes);
            
            // Add services
            IServiceNode serviceNode = (IServiceNode)dataTypesAndServiceNodes[1];
            Object[] services = serviceNode.getChildren();            
            addToCollection(currentElements, services);
            
            for (int i = 0; i < services.length; i++)
            {
                // Collect the operations.
                Object[] operationNodes = ((IServiceNode) services[i]).getChildren();
                addToCollection(currentElements, operationNodes);
                for (int j = 0; j < operationNodes.length; j++)
                {
                    // get the return datatype
		            Object[] returnEntityNode = ((IServiceNode) operationNodes[j]).getChildren();
		            if (returnEntityNode != null)
		            {
                        addToCollection(currentElements, returnEntityNode);
                    }
                }
            }
        }
        return currentElements;
    }

    /**
     * Add the service nodes of the array to the map, keyed by qualified name
     * @param collection
     * @param array
     */
    private void addToCollection(Map<String, Object> collection, Object[] array)
    {
        // Nodes that are not IServiceNode are skipped. A duplicate qualified name replaces the
        // earlier node in the map.
        for (int i = 0; i < array.length; i++)
        {
            if (array[i] instanceof IServiceNode)
            {
            	IServiceNode sn = (IServiceNode) array[i];
                String sname = sn.getQualifiedName();
                collection.put(sname, array[i]);
            }
        }
    }

    /**
     * The content provider class is responsible for providing objects to the
     * view. It can wrap existing objects in adapters or simply return objects
     * as-is. These objects may be sensitive to the current input of the view, or
     * ignore it and always show the same content (like Task List, for example).
     */
    class ViewContentProvider implements ITreeContentProvider
    {		
        /**
         * Dispatches on the node type of the service-centric model. getChildren gives the same
         * answer, and any other object gets an empty array, so it shows as a leaf.
         */
        public Object[] getElements(Object element)
	{
            List<Object> tempArray = new ArrayList<Object>();
            
            if (element instanceof ServiceCentricTreeModel)
            {
                return ((ServiceCentricTreeModel) element).getChildren();
            }
            
            if (element instanceof ServiceNode)
            {
                return ((ServiceNode) element).getChildren();
            }

            if (element instanceof ServiceNode.DataTypeNode)
            {
                return ((ServiceNode.DataTypeNode) element).getChildren();
            }

            if (element instanceof ServiceNode.OperationNode)
            {
                return ((ServiceNode.OperationNode) element).getChildren();
            }
            
            if (element instanceof ServiceNode.EntityNode)
            {
                return ((ServiceNode.EntityNode) element).getChildren();
            }
            
            return tempArray.toArray();
	}
        
	/**
	 * hasChildren builds the full child array just to test whether it has any elements.
	 */
	public boolean hasChildren(Object element) {
		Object[] res = getElements(element);
		if (res != null && res.length > 0) {
    		return true;
		}
		
	    return false;
	}

	public Object[] getChildren(Object element) {
        return getElements(element);
	}

	/**
	 * Returns null, so this provider gives the viewer no parent information.
	 */
	public Object getParent(Object element)
	{
	    return null;
	}

	public void inputChanged(Viewer ServiceViewer, Object oldelement, Object newelement)
	{
	}
	public void dispose()
	{
	}

    }

    /**
     * Class that deals with image/text .
     */
    class ViewLabelProvider extends BaseLabelProvider implements ILabelProvider
    {
        
        /**
         * One Image per descriptor, so each icon file is created once and reused for all nodes
         * that show it.
         */
        private final Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>();
        
        /**
         * Returns the image to use depending on the kind and
         * status of the tree element.
         * 
         * @return an icon for the element.
         */
        public Image getImage(Object element)
        {
            // Service nodes use their status: an error gives the base icon plus an error overlay,
            // and a warning gives a separate icon. Operations use their analysis state and return
            // type. Entities show whether they are managed. Folder nodes, properties and the
            // services node get fixed icons.
            ImageDescriptor imagedescriptor = null;
            String imageName = null;
            ImageOverlay overlay = null;
            if (element instanceof IFlexServiceNode)
            {
                IFlexService.Status status = ((IFlexServiceNode) element).getService().getStatus();
                if (status == IFlexService.Status.ERROR) {
                    String overlayImage = "errorOverlay";
                    imagedescriptor = DCRADUtility.getImageDescriptor("P_DataTypeView_Sm_N.png");
                    overlay = new ImageOverlay(overlayImage, 2);
                }
                else if (status == IFlexService.Status.WARNING) {
                    imageName = "P_DataServiceRefreshProblem_Sm_N.png";
                }
                else {
		          imageName = "P_DataTypeView_Sm_N.png";
                }
	  }
            else if (element instanceof IOperationNode)
            {
                IFlexServiceOperation operation = ((IOperationNode) element).getFlexOperation();
		if (!operation.getIsAnalyzed())
		{
		    imageName = "P_OperationAnalyzedNot_Sm_N.png";
		}
                else
		{
		    OperationTypeInfo entityInfo = operation.getReturnTypeInfo();
		    // An analyzed operation gets a single-instance icon for a non-array complex return, a
		    // paging or group icon for any array return (even an array of simple type), and the
		    // plain analyzed icon otherwise, including when there is no return-type info.
		    if ((entityInfo != null) && ((!(operation.getReturnType() instanceof ISimpleType)) || entityInfo.getIsArray()))
			{
			    // Either it is an array or the return type is not an ISimpleType
			    if (entityInfo != null && !entityInfo.getIsArray())
			    {
			    	imageName = "P_OperationSingleInstance_Sm_N.png";
		            }
			    else
			    {
				boolean isPagingEnabled = operation.getIsPagingEnabled();
				if (isPagingEnabled)
				{
				    imageName = "P_OperationPageingEnabled_Sm_N.png";
				}
				else
				{
				    imageName = "P_OperationInstanceGroup_Sm_N.png";
				}
			    }
			}
			else
			{
				// It is simple type, regardless of the is array flag, no paging for simple types. 
				imageName = "P_OperationAnalyzed_Sm_N.png";
			    }
			}
            }
            else if (element instanceof IEntityNode)
            {
                IDataType entity = ((IEntityNode)element).getEntity();
                if (((IComplexType)entity).getIsManaged())
                {
            	    imageName = "P_DataTypeDaMa_Sm_N.png";
                }
                else
                {
            	    imageName = "P_DataType_Sm_N.png";
                }
            }
            else if (element instanceof DataTypeNodeBase)
            {
                imageName = "P_DataTypes_Sm_N.png";
            }
            else if (element instanceof Property)
            {
        	if (element instanceof IdProperty)
        	{
        	    imageName = "A_PropertyIDEntity_Sm_N.png";	
        	}
        	else
        	{
        	    imageName = "P_DataTypeProperty_Sm_N.png";
        	}
        	
            }
            else if (element instanceof DataTypeCentricModel.ServicesNode)
            {
                imageName = "P_DataTypeView_Sm_N.png";
            }
            
		    try
			{
		        if (imageName != null)
		        {
		        	imagedescriptor = DCRADUtility.getImageDescriptor(imageName);
		        }
			}
            catch(Exception e)
            {
                DCRADPlugin.log(e.getLocalizedMessage(), e);
                return null;
            }
            
            // When no descriptor was chosen, the null key finds nothing in the HashMap, so unknown
            // elements get no icon.
            Image image = imageCache.get(imagedescriptor);
            if (image == null && imagedescriptor != null)
            {
        	    image = imagedescriptor.createImage();
                imageCache.put(imagedescriptor, image);
            }
            if (overlay != null) {
                // The overlay image comes from FlexImageDatabase and is not stored in this cache.
                image = FlexImageDatabase.getOverlayImage(new ImageOverlay[]{ overlay }, image);
            }
            return image;
            
        }

        public String getText(Object element)
	{

	    // Tree nodes show their name. A Property shows "name : type"; a collection is unwrapped to
	    // its element type and gets "[]" appended, and an opaque type shows as Object. For
	    // example, a collection property "items" whose element type maps to Foo shows "items :
	    // Foo[]".
	    if (element instanceof IServiceNode)
        	{
        	    return ((IServiceNode)element).getName();
        	}
	    else if (element instanceof Property)
	    {
		Property property = (Property) element;
		Type propertyType = property.getType();
		String propertyName = property.getName() + " : "; //Default
		
		boolean isCollection = false;
		if (propertyType instanceof CollectionType)
		{
		    propertyType = ((CollectionType) propertyType).getElementType();
		    isCollection = true;
		}
	    	
		if (propertyType instanceof OpaqueType)
		{
		    propertyName += "Object"; //$NON-NLS-1$
		}
		else
		{
		    // Maps the type expression to a display type name; when there is no mapping, the raw
		    // expression is shown instead.
		    String asType = FiberToASTypeMap.getASType(propertyType.getExpression());
		    if (asType != null)
		    {
		        propertyName += asType;
		    }
		    else
		    {
		        // unknown property type, map it to the fiber expression
		        propertyName += propertyType.getExpression();
		    }
		}
		
		if (isCollection)
		{
		    propertyName += "[]"; //$NON-NLS-1$
		}

		return propertyName;
		}
		// Any element that is neither a node nor a Property is labelled "void".
		return "void"; //$NON-NLS-1$
	    }
    }
    
    /**
     * Data-type folder nodes get category 0 and everything else 1, so folders sort ahead of the
     * other nodes. Within a category, ViewerComparator orders by label text.
     */
    private class ServiceViewComparator extends ViewerComparator
    {
        @Override
        public int category(Object element)
        {
            if (element instanceof DataTypeNodeBase)
            {
                return 0;
            }
            else
            {
                return 1;
            }
                
        }
    }

    class DataTypeViewContentProvider implements ITreeContentProvider
    {
        /**
         * Dispatches on the node type of the data-type-centric model. Service nodes are read
         * through IServiceNode, and anything else is a leaf with no children.
         */
        public Object[] getElements(Object element)
        {
            List<Object> tempArray = new ArrayList<Object>();
            if (element instanceof DataTypeCentricModel)
            {
                return ((DataTypeCentricModel) element).getChildren();
            }
            
            if (element instanceof DataTypeNodeBase)
            {
                return ((DataTypeNodeBase) element).getChildren();
            }
            
            if (element instanceof DataTypeCentricModel.ServicesNode)
            {
                return ((DataTypeCentricModel.ServicesNode) element).getChildren();
            }
            
            if (element instanceof IFlexServiceNode)
            {
                return ((IServiceNode) element).getChildren();
            }
            
            if (element instanceof IEntityNode)
            {
            	return ((IEntityNode)element).getChildren();
            }
            
            return tempArray.toArray();
            
        }
        
        public Object[] getChildren(Object element)
        {
            return getElements(element);
        }

        public boolean hasChildren(Object element)
        {
            if (getElements(element).length > 0)
            {
                return true;
            }
            return false;
        }

        public void inputChanged(Viewer ServiceViewer, Object oldelement, Object newelement)
        {
        }

        public Object getParent(Object element)
        {
            return null;
        }

        public void dispose()
        {
        }

    }

    /**
     * Restore the node expansion state
     * @param currentElements
     * @param previousElement
     * @param sname
     */
    private void setElementExpanded(Map<String, Object> currentElements, Object previousElement, String sname)
    {
        // Looks up the new node by qualified name and expands it if found; previousElement only
        // supplied that name.
        Object element = currentElements.get(sname);
        if (element != null)
        {
            fTreeViewer.setExpandedState(element, true);
	}
    }

    public TreeViewer getTreeViewer()
    {
	return fTreeViewer;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose()
    {
        // Deactivates any handlers still active, then removes both listener registrations before
        // the part is disposed, so no callback reaches a disposed view.
        IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
        if (fConfigureReturnTypeActivate != null)
        {
		    handlerService.deactivateHandler(fConfigureReturnTypeActivate);
        }
        if (fTestOperationActivate != null)
        {
		    handlerService.deactivateHandler(fTestOperationActivate);
        }
        if (fGenerateFormActivation != null)
        {
		    handlerService.deactivateHandler(fGenerateFormActivation);
        }

        fServiceManager.unregisterAll(this);
        FlexProjectCore.getDefault().removeProjectListener(this);
    	    	super.dispose();
    }
    
    /**
     * Refresh the selected services in the panel
     */
    public void refreshSelectedServices()
    {
    	// Collects the distinct owning services of all selected items (through tree parents only)
    	// into a HashSet, so each is refreshed once. For example, two selected operations of one
    	// service trigger a single refresh.
    	IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
		Iterator iterator = selection.iterator();
		HashSet<IFlexService> listOfServices = new HashSet<IFlexService>();
		
		while (iterator.hasNext())
		{
			Object selectedElement = iterator.next();
			IFlexService existingService = getServiceForItem(selectedElement, true);
			if (existingService != null)
			{
				listOfServices.add(existingService);
			}
		}
		// Find the parent services and refresh
		Iterator<IFlexService> serviceIterator = listOfServices.iterator();
		IFlexService existingService = null;
		while (serviceIterator.hasNext())
		{
			existingService = serviceIterator.next();
			refreshService(existingService);	
		}
    }
    
    /**
     * Refresh a service.
     * @param existingService - This is the service that is refreshed. There content is merged in after the refresh, and the tree is refreshed.
     * @return - true if the refresh was successful.
     */
    public boolean refreshService(IFlexService existingService)
    {
    	// The shell is only used to show errors. If no workbench window is active it stays null,
    	// and errors are only logged.
    	Shell shell = null;
    	IWorkbench workbench = PlatformUI.getWorkbench();
    	if (workbench != null)
    	{
    		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
    		if (window != null)
    		{
    			shell = window.getShell();
    		}
    	}
                       	   	
        
        try
        {
            FlexServiceValidationContext validationContext = new FlexServiceValidationContext();

            // The old refresh-error marker is removed first, so a successful refresh leaves no
            // stale marker.
            ServiceMarkerHandler.removeServiceRefreshErrorMarker(existingService, fCurrentProject);

            // Validation runs against the project's server configuration. Exceptions are marked as
            // errors and warnings as warnings, and in both cases refresh() is skipped and false is
            // returned after the node is redrawn.
            DCRADServiceUtility.validateService(existingService, fCurrentProject.getProject(), DCRADUtility.getServerConfiguration((IFlexProject)fCurrentProject), validationContext);

            if (validationContext.hasExceptions()) {
                ServiceMarkerHandler.markErrors((IFlexProject) fCurrentProject, existingService, validationContext.getExceptions());
            } else if (validationContext.hasWarnings()) {
                ServiceMarkerHandler.markWarnings((IFlexProject) fCurrentProject, existingService, validationContext.getWarnings());
            } else {
            	// A null result from refresh() returns false at once, without redrawing the node.
            	IFlexService newService = existingService.refresh();
				if (newService == null)
				{
					return false;
				}          
				
					try
					{
					    // Saves the expansion state before merging, since updateService may
					    // trigger a tree rebuild.
					    saveTreeviewState(fCurrentProject);
						// The fresh service's content is merged into the existing service object,
						// and the merged result replaces existingService for the update and the OK
						// marker.
						existingService = ServiceMergeManagerFactory.getMergeManager(existingService, newService).merge();
						
						fServiceManager.updateService(existingService);

						ServiceMarkerHandler.markOk((IFlexProject) fCurrentProject, existingService);
						return true;
					}
				    catch (Exception e)
				    {
				        // A merge or update failure is only logged; control falls through to the
				        // node redraw and returns false.
				        DCRADPlugin.log(e.getLocalizedMessage(), e);
					}
            }
            
        }
        catch (InvocationTargetException targetException)
        {
        	// Marks the service with a warning status so its icon changes when the node is
        	// redrawn; without a shell the error is only logged and the method returns false.
        	existingService.setStatus(IFlexService.Status.WARNING);
		    // show appropriate message
            if (shell == null)
            {
                DCRADPlugin.log(targetException.getLocalizedMessage(), targetException);
		return false;
	    }
            Throwable internalException = targetException.getTargetException();
    	    Throwable internalCause = internalException.getCause();
        	// The cause checks run in a fixed order. FileNotFoundException and the three network
        	// exceptions are all IOExceptions, so they must be tested before the general
        	// IOException branch or they would get its generic message.
        	if (internalCause instanceof FileNotFoundException)
        	{
    		MessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
    			Messages.getString("ServiceExplorerView.fileNotFound")); //$NON-NLS-1$
        	}
        	else if (internalCause instanceof UnknownHostException
        			|| internalCause instanceof ConnectException
        			|| internalCause instanceof NoRouteToHostException)
        	{
    		MessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
    			Messages.getString("ServiceExplorerView.serverNotAvailable")); //$NON-NLS-1$
    		}
    		else if (internalCause instanceof IOException)
    		{
    			// For an introspection failure from the one server type named here, the HTML
    			// dialog shows the detailed internal message. If that dialog fails with an
    			// SWTError, an ErrorDialog wraps the exception instead.
    			if (internalException instanceof IntrospectionException && 
    					existingService.getServerType().equals("ColdFusion")) //$NON-NLS-1$
    			{
    				try
                    {
    				HTMLMessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
    					Messages.getString("ServiceExplorerView.introspection_incomplete"), //$NON-NLS-1$
    					((IntrospectionException)internalException).getInternalMessage());
                    }
                    catch (SWTError e)
                    {
    				    // If HTMLMessageDialog fails, use ErrorDialog
                        IStatus status = new Status(IStatus.ERROR,Messages.getString("ServiceExplorerView.plugin_name"), //$NON-NLS-1$
                            Messages.getString("ServiceExplorerView.introspection_error"), internalException); //$NON-NLS-1$
    	                ErrorDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
    	            	    Messages.getString("ServiceExplorerView.introspection_incomplete"), status); //$NON-NLS-1$
                    }
    			}
    			else
    			{
    			MessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
    					internalCause.getLocalizedMessage());
    			}
    		}
    		else if (internalCause instanceof IntrospectionException)
    		{
				// Handles an introspection exception found as the cause rather than as the target,
				// and shows its internal message.
				MessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
					((IntrospectionException)internalCause).getInternalMessage());
            	}
    		else if (internalException instanceof IntrospectionException)
    		{
    			// Handles an introspection exception as the target with a cause that matched none
    			// of the checks above, using the same HTML-then-ErrorDialog fallback.
    			try
                {
				HTMLMessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
					Messages.getString("ServiceExplorerView.introspection_incomplete"), //$NON-NLS-1$
					internalException.getLocalizedMessage());
                }
                catch (SWTError e)
                {
    				// If HTMLMessageDialog fails, use ErrorDialog
                    IStatus status = new Status(IStatus.ERROR,Messages.getString("ServiceExplorerView.plugin_name"), //$NON-NLS-1$
                        Messages.getString("ServiceExplorerView.introspection_error"), internalException); //$NON-NLS-1$
    	            ErrorDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
    	                Messages.getString("ServiceExplorerView.introspection_incomplete"), status); //$NON-NLS-1$
                }
    		}
    		else
    		{
    			// Any other target exception shows its localized message in a plain error dialog.
    			MessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), //$NON-NLS-1$
    					internalException.getLocalizedMessage());
            }
        }
        catch (Exception e)
        {
            // Every other exception is only logged, and control continues to the node redraw.
            DCRADPlugin.log(e.getLocalizedMessage(), e);
        }

    	// refresh the tree item - to set the error overlay.
    	refreshServiceNode(existingService);

    	return false;
    }
    
    /**
     * Deletes the linked file from the project's services folder
     * @param linkName
     * @param project
     */
    private void deleteLinkedFile(String linkName, IActionScriptProject project)
    {
        // Looks for the file only in the project's top-level folder with the literal name shown. A
        // missing folder or file is a no-op, and a failed forced delete is logged.
        IFolder servicesFolder = project.getProject().getFolder("services"); //$NON-NLS-1$
        if (!servicesFolder.exists())
        {
            return;
        }

        IFile linkedFile = servicesFolder.getFile(linkName);
        if (linkedFile.exists())
        {
            try
            {
                linkedFile.delete(true, null);

            }
			catch (Exception e)
			{
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}
        }
    }
    
    /**
     * Delete the linked file configured for the service
     * @param service
     */
	@SuppressWarnings("unchecked")
    private void deleteLinkedServiceFileFromProject(IFlexService service)
    {
        try
        {
            // The linked file name comes from the service config's parameters. A missing config,
            // parameter map or entry means there is nothing to delete, and any error is logged.
            String linkedFile = null;
            IFlexServiceConfig config = service.getConfig();
            if (config != null)
            {
                Map<String, String> params = config.getParams();
                if (params != null)
                {
                    linkedFile = params.get(ServiceConfigParams.SERVICE_LINKED_FILE.attributeName());
                }
            }
            if (linkedFile != null)
            {
                deleteLinkedFile(linkedFile, fCurrentProject);
            }
        }
        catch (Exception e)
        {
        	DCRADPlugin.log(e.getLocalizedMessage(),e);
        }
    }

    /**
     * Returns the generated files of the services and of the data types deletable with them
     * @param services
     * @param items
     * @return
     */
	private Map<Object, Collection<IResource>> getFilesToDelete(Set<IFlexService> services, Set<Object> items)
    {
        // Collect all the entities
        Map<String, IComplexType> otherEntities = fServiceManager.getOtherTypes(services);
        Set<IDataType> entitiesDeleted = fServiceManager.getDeletableTypes(services, otherEntities);
		IFile fmlFile = fServiceManager.getActiveFMLFile();

        Map<Object, Collection<IResource>> fileMap = new HashMap<Object, Collection<IResource>>();
        for (IFlexService service : services)
        {
            fileMap.put(service, DCRADUtility.getGeneratedFiles(fmlFile, service)); 
            items.add(service);
        }
        
        for (IDataType type : entitiesDeleted)
        {
			if (type instanceof IComplexType) {
				fileMap.put(type, DCRADUtility.getGeneratedFiles(fmlFile, (IComplexType) type));
				items.add(type);
			}
		}
        return fileMap;
    }
    
	private void deleteEntity (Collection<Pair<IFlexService, IComplexType>> entities)
	{
	    // Deletes each selected entity from its paired service. A ServicesException whose message
	    // equals SERVICE_DOESNOT_EXIST ends the loop at once, leaving any later pairs untouched.
	    // Other ServicesException messages pass without action, and other exceptions are logged
	    // while the loop goes on.
	    for (Pair<IFlexService, IComplexType> pair: entities)
	    {
				try 
				{
		    fServiceManager.deleteType(pair.getLeft(), pair.getRight());
				}
				catch (ServicesException serviceException)
				{
					if (serviceException.getMessage().equals(ServicesManager.SERVICE_DOESNOT_EXIST))
					{
						/*
						 * Top level service node acts as the forwarder for services that do not have a service defined.
						 * In such cases, we hit this condition that the parent service does not exist.
						 */
						return;
					}
				}
			catch (Exception e)
		    {
		        DCRADPlugin.log(e.getLocalizedMessage(), e);
		    }
	    }
	}

	/**
	 * Matches by identity against the tree items given (the current selection), so it returns null
	 * for an element that is not selected.
	 */
	private TreeItem getAssociatedTreeItem(Object selectedElement, TreeItem[] treeItems) 
	{
        // For the given select object, find the matching treeItem
		for (int index = 0; index < treeItems.length; index++)
		{
			if (treeItems[index].getData() == selectedElement)
			{
				return treeItems[index];
			}
		}
		return null;
	}
 
    /**
     * Tries to find the service that this treeitem belongs to.  It might be null in case of entities that are not attached to any service, or in the case of datatypes folder.
     * @param selectedElement
     * @param treeItem
     * @return
     */
    private IFlexService getServiceForItem(Object selectedElement, TreeItem treeItem) 
    {
    	// Service and operation nodes give their service directly. Entity, property and data-type
    	// folder nodes walk up through parent tree items recursively until one resolves, and give
    	// null at the root. For those kinds the tree item must not be null, since its parent is
    	// read.
    	IFlexService service = null;
    	if (selectedElement instanceof IFlexServiceNode)
    	{
    		return ((IFlexServiceNode)selectedElement).getService();
    	}
    	else if (selectedElement instanceof IOperationNode)
    	{
    		return ((IOperationNode)selectedElement).getFlexOperation().getService();
    	}
    	else if ((selectedElement instanceof IEntityNode)
    			  ||(selectedElement instanceof Property)
    			  ||(selectedElement instanceof DataTypeNodeBase))
    	{
    		// Walk up parent hierarchy until find a service node. If that service node is null, keep walking up until we find a root node
    		TreeItem parentItem = treeItem.getParentItem();
    		if ((parentItem != null) && (parentItem.getData() != null))
    		{
    			return getServiceForItem(parentItem.getData(), parentItem);
    		}
    	}
    	else if (! (selectedElement instanceof IServiceNode) && (selectedElement != null))
    	{
		DCRADPlugin.log("Unhandled node type", null); //$NON-NLS-1$
    	}
    	return service;
    }
    
    /**
     * Given a selected object, this method tries to find the service that owns this object. If this field is null, then it indicates that the entity likely did not belong to any service.
     * 
     * @param selectedItem
     * @param useTreeParentOnly
     * @return
     */
    public IFlexService getServiceForItem(Object selectedItem, boolean useTreeParentOnly) {
		// First looks up the item through its tree parents, which works only for selected items,
		// since the tree item is searched within the selection. With useTreeParentOnly false, an
		// entity that did not resolve falls back to the first of its services whose types contain
		// it.
		IFlexService entityService = getServiceForItem(selectedItem, getAssociatedTreeItem(selectedItem, fTreeViewer.getTree().getSelection()));
		if (useTreeParentOnly) return entityService;
		// If we came up with a null, search the services of the entity
		if ((entityService == null) && (selectedItem instanceof IEntityNode))
		{
			IComplexType entity = ((IEntityNode)(selectedItem)).getEntity();
			IFlexService[] services = DCRADUtility.getServices(entity);
			for (IFlexService flexService: services) {
				if (flexService.getTypes().contains(entity)) {
					entityService = flexService;
					break;
				}
			}
		}
		return entityService;
	}

    /**
     * Delete the selected services or data types
     */
    public void deleteSelectedItems()
    {
		// Save the current status of the tree. It will be restored after delete
		saveTreeviewState(fCurrentProject);
		
        // Saves the expansion state first, so the rebuild after the delete can restore it.
        IStructuredSelection selection = (IStructuredSelection)fTreeViewer.getSelection();
        
        Iterator<?> iterator=null;

        // The selection is split into services and entities. Operations, properties and folders in
        // the selection are ignored here.
        fSelectedServices.clear();
        fSelectedEntities.clear();
        
        iterator = selection.iterator();
        while (iterator.hasNext())
        {
        	Object selectedElement = iterator.next();
			if (selectedElement instanceof IFlexServiceNode)
			{
			    IFlexServiceNode serviceNode = (IFlexServiceNode)selectedElement;
			    IFlexService service = serviceNode.getService();
			    fSelectedServices.add(service);
			}
			else if (selectedElement instanceof IEntityNode)
			{
			    IComplexType entity = ((IEntityNode)(selectedElement)).getEntity();
			    // In the data-type-centric view the tree parent is not a service, so the pair
			    // carries a null service.
			    if (fDataTypeCentricView)
			    {
			    	// cannot find the services for this entity, because we are viewing things using 
			    	// the other model
			    	fSelectedEntities.add(new Pair<IFlexService, IComplexType>(null, entity));
			    }
			    else
			    {
			    	// Looks up the service from the tree parent only. In the service-centric tree,
			    	// an entity's ancestors include its service node.
			    	IFlexService service = getServiceForItem(selectedElement, true);  // for entities, search by parent level only
			    	assert (service != null);
				fSelectedEntities.add(new Pair<IFlexService, IComplexType>(service, entity));
			    }
			}
        }
        
        // If there were no entity or services selected, then simply return
        if ((fSelectedEntities.size() == 0) && (fSelectedServices.size() == 0))
        {
	    return;
        }
        
        // first check if user selection uniform
	// it can only be services or entities only
        if (!isUserSelectionUniform())
	{
                return;
        }
	    
	if (!isUserSelectionValidForDeletion())
	{
    	    return;
    	}
	
	Set<IResource> filesToDelete = null;
	// Pop up the dialog in case there are other datatypes that are affected
	Set<Object> items = new HashSet<Object>();
		Map<Object, Collection<IResource>> fileMap = new HashMap<Object, Collection<IResource>>();

		// When only entities are selected, checkSelectedEntities must pass, and each entity's
		// generated files are offered. When services are selected, getFilesToDelete also adds
		// their deletable data types.
		if (fSelectedServices.size() <= 0) {
			if (!checkSelectedEntities()) {
				return;
			}
			IFile fmlFile = fServiceManager.getActiveFMLFile();
			for (Pair<IFlexService, IComplexType> pair : fSelectedEntities) {
				IComplexType entity = pair.getRight();
				fileMap.put(entity, DCRADUtility.getGeneratedFiles(fmlFile, entity));
				items.add(entity);
			}
		} else {
			// add services selected to items
	    items.addAll(fSelectedServices);
			fileMap.putAll(getFilesToDelete(fSelectedServices, items));
	    }
	    
		// The user picks which generated files to delete; cancelling the dialog stops before
		// anything is removed.
		FileSelectionForDeletionDialog selectFiles = new FileSelectionForDeletionDialog(DCRADPlugin.getShell(), items,
				fileMap);
                if (selectFiles.open() == IDialogConstants.CANCEL_ID)
                {
	                 return;
		}
		filesToDelete = selectFiles.getSelectedFiles();
    	// Services are removed from the manager first and then their linked config files. A
    	// ServicesException is logged, and the chosen generated files are still deleted
    	// afterwards.
    	if (fSelectedServices.size() > 0)
    	{
		try
		{
		    // Remove the services
		    fServiceManager.deleteServices(fSelectedServices);
		    
		    for (IFlexService service: fSelectedServices)
		    {
			// remove the linked service file
			deleteLinkedServiceFileFromProject(service);
		    }
		}
		catch (ServicesException e)
		{
			DCRADPlugin.log(e.getMessage(), e);
		}
    	}
	else
	{
		deleteEntity(fSelectedEntities);
        }
        
	if (filesToDelete != null)
	{
            deleteFiles(fCurrentProject, filesToDelete);
        }
	return;
    }
    
	/**
	 * Check that no selected entity is referenced by an entity of other services that is not being deleted
	 * @return
	 */
	private boolean checkSelectedEntities() {
		// In the data type centric view the selection is always accepted
		if (fDataTypeCentricView) {
			return true;
		}

		Set<IFlexService> services = new HashSet<IFlexService>();

		// For each selected entity, other types in its own service that refer to it are found.
		// Deletion is refused if such a referrer's name is also among the types of other services
		// and the referrer is not itself selected. For example, deleting Address while Person
		// refers to it and also appears in another service shows an error and returns false.
		for (Pair<IFlexService, IComplexType> pair : fSelectedEntities) {
			IComplexType entity = pair.getRight();
			IFlexService entityService = pair.getLeft();

			services.clear();
			services.add(entityService);
			Map<String, IComplexType> otherEntities = fServiceManager.getOtherTypes(services);

			Collection<IComplexType> serviceEntities = entityService.getTypes();

			Collection<IComplexType> referrers = getReferringEntity(serviceEntities, entity);

			if (referrers.size() > 0) {
				// The entity being deleted is referred to by an entity of other services that is not being deleted.
				for (IComplexType referer : referrers) {
					if (otherEntities.containsKey(referer.getName()) && !isEntitySelectedForDeletion(referer)) {
						MessageDialog.openError(DCRADPlugin.getShell(), Messages
								.getString("ServiceExplorerView.CannotDelete"), //$NON-NLS-1$
								Messages.getString("ServiceExplorerView.ReferencedDataType", entity.getName(), //$NON-NLS-1$
										referer.getName()));
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Compares by identity with the selected entities.
	 */
	private boolean isEntitySelectedForDeletion(IComplexType referer) {
		for (Pair<IFlexService, IComplexType> pair: fSelectedEntities)
	    	{
            		if (pair.getRight() == referer)
        	    {
            		return true;
            	    }
	    	}
		return false;
	}

	/**
	 * Get the set of entities that reference the given entity. Do not check for the FML because the FML does not need to be
	 * a input to this method.
	 * @param serviceEntities
	 * @param entity
	 * @return
	 */
	private Collection<IComplexType>getReferringEntity(Collection<IComplexType> serviceEntities, IComplexType entity)
	{
				// Scans every type in the service except the entity itself: data properties for
				// entity types, source properties for view types. A type is a referrer when a
				// property's type expression, or a collection's leaf type expression, equals the
				// entity's name; the first match is enough.
				Set<IComplexType> referringEntities = new HashSet<IComplexType>();
				
				// Check each of the entity to see if they reference any of the other entities
				for (IComplexType referer: serviceEntities)
				{
					if (referer == entity)
					{
						continue;  // if the same entity then don't bother
					}
					
	   		    Collection<? extends Property> dataProperties = null;
	   		    if (referer.isEntity())
	   		    {
							    dataProperties = ((IComplexEntityType)referer).getDataProperties();
			    }
			    else
			    {
							    dataProperties = ((IComplexViewType)referer).getSourceProperties();
					}
					
					for (Property prop: dataProperties)
	   		    {
						    Type type = prop.getType();
	   		        if (type.getExpression().equals(entity.getName()))
				{
					referringEntities.add(referer);
		    			break;
		    		}
					    
		    		    // If it is a collection, then check the type of the collection again
				    if (type instanceof CollectionType)
	   		        {
		    		        if (type.getLeafType().getExpression().equals(entity.getName()))
	   		            {
	   		            	// add referer to the set and break out
	   		            	referringEntities.add(referer);
				    			break;
	   		        }
	   		    }
	   		}
				}
				return referringEntities;
			}


	@SuppressWarnings("unchecked")
    private boolean isUserSelectionUniform()
    {
		// If you check for only services and entities then user selection should be uniform.
		if ((fSelectedServices.size() > 0) && (fSelectedEntities.size() > 0))
	    {
		// A selection that mixes services and entities is refused with an error dialog.
		MessageDialog.openError(DCRADPlugin.getShell(), Messages.getString("ServiceExplorerView.CannotDelete"), //$NON-NLS-1$
			Messages.getString("ServiceExplorerView.NonUniformSelection")); //$NON-NLS-1$
	    return false;
	}
	return true;
    }

	/**
	 * If one or more services is implicit, then find the set of entities to which these services are implicit.
	 * Then we need to check to see anyone else is using that particular entity.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean isUserSelectionValidForDeletion() {

		// Gathers the implicit services affected: implicit services selected directly, and, for
		// each selected entity, any of its services whose implicit entity name equals the entity's
		// name. If any entity's service array is null, the method returns true at once and skips
		// the rest.
		Set<IFlexService> implicitServices = new HashSet<IFlexService>();

		for (IFlexService service : fSelectedServices) {
			if (service.isImplicitService())
				implicitServices.add(service);
		}

		for (Pair<IFlexService, IComplexType> pair : fSelectedEntities) {
			IComplexType entity = pair.getRight();
			IFlexService[] services = DCRADUtility.getServices(entity);
			if (services == null)
				return true;
			String name = entity.getName();
			for (IFlexService service : services) {
				if (service.getImplicitServiceEntityName().equals(name)) {
					implicitServices.add(service);
				}
			}
		}

		// checking for dependencies in other services
		boolean selectionValid = true;
		Set<IFlexService> relatedServices = new HashSet<IFlexService>();

		// Other implicit services block the delete when one of their types is a to-be-deleted
		// entity, or is a view whose sources include one. Each blocking service is collected for
		// the message.
		if (implicitServices.size() > 0) {
			Collection<IFlexService> otherServices = fServiceManager.getServices();
			otherServices.removeAll(implicitServices);

			Set<IComplexType> toBeDeletedEntities = new HashSet<IComplexType>();
			for (IFlexService selectedService : implicitServices) {
				IComplexType entity = fServiceManager.getType(selectedService.getImplicitServiceEntityName());
				toBeDeletedEntities.add(entity);
			}

			for (IFlexService otherService : otherServices) {
				if (!otherService.isImplicitService())
					continue;

				Collection<IComplexType> serviceTypes = otherService.getTypes();
				for (IComplexType type : serviceTypes) {
					if (type.isView()) {
						Collection<Source> sources = ((IComplexViewType) type).getSources();
						for (Source source : sources) {
							Type entity = source.getType();
							if (toBeDeletedEntities.contains(entity)) {
								selectionValid = false;
								relatedServices.add(otherService);
								break;
							}
						}
					} else if (toBeDeletedEntities.contains(type)) {
						selectionValid = false;
						relatedServices.add(otherService);
					}
				}
			}
		}

		if (!selectionValid) {
			// Lists the blocking services' names after two line breaks, joined by ", ", and drops
			// the last two characters to remove the trailing separator. For example, A and B give
			// "A, B".
			String lineEnding = System.getProperty("line.separator", "\n");
			StringBuilder serviceNames = new StringBuilder(lineEnding + lineEnding);

			for (IFlexService service : relatedServices) {
				serviceNames.append(service.getName() + ", ");
			}
			MessageDialog.openInformation(DCRADPlugin.getShell(), Messages.getString("ServiceExplorerView.CannotDelete"),
					Messages.getString("ServiceExplorerView.ServiceDependencies")
							+ serviceNames.substring(0, serviceNames.length() - 2));
		}
		return selectionValid;
	}

    public void openServiceNodeInTreeview(IFlexService[] newServices)
    {
        // The first service's node is expanded and selected, and the node of every new service is
        // expanded. When the first node is not in the model yet, the method returns and leaves
        // fNewServicesCreated set, so the next refreshView tries again.
        if (newServices == null) return;
        
        fNewServicesCreated = newServices;
	
        IFlexServiceNode topNode = findTreeModelItemForService(fNewServicesCreated[0]);
        
        if (topNode == null)
        {
		return;
	    }
        
        // Setup focus
        setFocus();
        
        // In the data-type-centric view, services sit under the services node, which must be
        // expanded first.
        if (fDataTypeCentricView)
        {
        	// expand the services node in the data type centric view
            fTreeViewer.setExpandedState(fDataTypeCentricModel.services, true);
	}
        fTreeViewer.setExpandedState(topNode, true);
        fTreeViewer.setSelection(new StructuredSelection(topNode), true);
        
        for (IFlexService service: newServices)
        {
    	    IFlexServiceNode serviceNode = findTreeModelItemForService(service);
    	    if (serviceNode != null)
    	    {
    		fTreeViewer.setExpandedState(serviceNode, true);
    	    }
        }
        
        // Clears the pending services and saves the new expansion state, so later rebuilds keep
        // these nodes open.
        fNewServicesCreated = null;
        
        // Save the expanded state of the tree
        saveTreeviewState(fCurrentProject);
    }

    public void projectDescriptionChanged( IActionScriptProject project, IActionScriptProjectSettings oldSettings)
    {
    	// asyncExec runs update() later on the display's UI thread, where SWT widgets may be
    	// touched. Unlike projectChanged, no expansion state is saved first.
    	Display display = Display.getDefault();
    	if (display != null)
    	{
    		display.asyncExec(new Runnable()
    		{
    			public void run() 
    			{
					update();
    			}
    		});
    	}
	}    	
    
    /**
     * Delete the linked files from src.  These are the generated .as and .mxml files.
     * @param asProject
     * @param files
     */
    public void deleteFiles(IActionScriptProject asProject, Set<IResource> files)
    {
        // Refreshes the source container from disk first; a failure there is logged and the
        // deletes still run. Null resources are skipped, and each failed forced delete is logged
        // without stopping the others.
        IContainer srcContainer =  DCRADUtility.getSourceContainer(asProject);
        
        try
        {
        	srcContainer.refreshLocal(2, null);
        } catch (CoreException e1)
        {
            DCRADPlugin.log(e1.getLocalizedMessage(), e1);
        }
        
        assert (srcContainer != null);
        
        for (IResource resource: files)
        {
            if (resource != null)
            {
            	try
            	{
    			    resource.delete(true, null);
                } catch (CoreException e)
                {
                    DCRADPlugin.log(e.getLocalizedMessage(), e);
            }
            }
        }
    }    
}
