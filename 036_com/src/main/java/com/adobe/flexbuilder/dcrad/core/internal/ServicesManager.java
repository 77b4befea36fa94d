/*
 * Keeps an in-memory cache, keyed by workspace project name, of the data services and complex
 * types read from each project's fml model file, and tracks which ActionScript or Flex project is
 * active from editor activation, selection and resource events. Adding, updating and deleting
 * services goes through the persistence manager to the fml, regenerates value-object code,
 * refreshes the project and then notifies registered project listeners on the display thread. A
 * workspace listener handles project open, close and delete events. It reacts to fml edits by
 * scheduling a code-generation job and to changes in a service's linked file by scheduling a
 * refresh job, whose result is merged later on the UI thread. The singleton registers its
 * workbench listeners once a workbench page is known, guarded by a static flag.
 */
package com.adobe.flexbuilder.dcrad.core.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.ServiceConfigParams;
import com.adobe.flexbuilder.DCDService.core.ServicesException;
import com.adobe.flexbuilder.DCDService.core.persistence.DataServicePersistenceManager;
import com.adobe.flexbuilder.DCDService.core.persistence.IDataServicePersistenceListener;
import com.adobe.flexbuilder.DCDService.core.persistence.ModelResolveException;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.rds.AuthenticationRequired;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.IProjectChangeListener;
import com.adobe.flexbuilder.dcrad.core.IServiceChangeListener;
import com.adobe.flexbuilder.dcrad.core.IServiceMergeManager;
import com.adobe.flexbuilder.dcrad.core.generation.ASVOGenerator;
import com.adobe.flexbuilder.dcrad.core.generation.InvalidFMLException;
import com.adobe.flexbuilder.dcrad.core.generation.ServicesGenerationManager;
import com.adobe.flexbuilder.dcrad.datamodel.DataModelUpdater;
import com.adobe.flexbuilder.dcrad.datamodel.ServiceMarkerHandler;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;
import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexAbstractResourceNavigator;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerContainer;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerSourceRootContainer;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.DataModelProvider;
import com.adobe.flexide.editorcore.EditorUtility;

import fiber.core.api.Model;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Singleton with a private constructor, reached through getInstance(). Methods without a project
 * argument work on getActiveProject() and dereference it, so they need an active project to have
 * been set first.
 */
public class ServicesManager {

	/**
	 * Runs during class initialization, before the firstTime initializer further down has set it
	 * to true, so getInstance() sees the default false and returns the still-null field; the
	 * instance is created by the first later call to getInstance().
	 */
	private static ServicesManager servicesManager = getInstance();
	
	/**
	 * Message texts are looked up once, when the class is initialized, and reused as exception
	 * messages by the methods below.
	 */
	public static final String SERVICE_ALREADY_EXISTS = Messages.getString("ServicesManager.serviceExists"); //$NON-NLS-1$
	public static final String SERVICE_DOESNOT_EXIST = Messages.getString("ServicesManager.serviceDoesnotExist"); //$NON-NLS-1$
	public static final String INVALID_PROJECT_NAME = Messages.getString("ServicesManager.MissingProjectName"); //$NON-NLS-1$
	public static final String FML_FILE_EXCEPTION = Messages.getString("ServicesManager.FMLFileException"); //$NON-NLS-1$
	private static final String AS_VO_GENERATION_EXCEPTION = Messages.getString("ServicesManager.ASVOGenException"); //$NON-NLS-1$
	
	/**
	 * Appended to the project's file-system location by createFMLDirectory; the leading and
	 * trailing slashes make it a child directory of the project root.
	 */
	public static final String FIBER_FILE_PATH = "/.model/"; //$NON-NLS-1$
	
	public static final String FIBER_FML_FILE_EXTENSION = "fml"; //$NON-NLS-1$

	/**
	 * One project's entry in the cache: its services keyed by name, plus a validity flag and the
	 * error message recorded when loading that project's fml failed.
	 */
	public class ProjectServices {
		private boolean fValid = true;
		private String fMessage;
		/**
		 * Created lazily by add(); until the first service is added it stays null, and both
		 * readers treat null as empty.
		 */
		private Map<String, IFlexService> fServicesMap;
				
		public void setMessage(String message) {
			this.fMessage = message;
		}
		public String getMessage() {
			return fMessage;
		}
		public Map<String, IFlexService> getServicesMap() {
			// Returns a fresh copy, so callers can iterate or change the result while the manager
			// keeps adding or removing services in the live map.
			Map<String, IFlexService> temp = new HashMap<String, IFlexService>();
			if (fServicesMap != null) {
				temp.putAll(fServicesMap);
			}
			return temp;
		}
		/**
		 * The values are copied into a new list; with no map yet an empty list is returned instead
		 * of null.
		 */
		public Collection<IFlexService> getServices() {
			if (fServicesMap != null) {
				Collection<IFlexService> services = fServicesMap.values();
				Collection<IFlexService> temp = new ArrayList<IFlexService>(services.size());
				temp.addAll(services);
				return temp;
			} else {
				return new ArrayList<IFlexService>(0);
			}
		}
		
		/**
		 * Marking the entry valid clears any earlier error message, while marking it invalid keeps
		 * the current message, which is why setExceptionError stores the message before calling
		 * this.
		 */
		public void setValid(boolean valid) {
			if (valid) {
				fMessage = null;
			}
			fValid = valid;

		}
		public boolean isValid() {
			return fValid;
		}
		public void remove(String name) {
			// Assumes at least one service has been added, since the map only exists after the
			// first add().
			fServicesMap.remove(name);
		}
		public void add(IFlexService service) {
			if (fServicesMap == null) {
				fServicesMap = new HashMap<String, IFlexService>();
			}
			// Keyed by service name, so adding a service whose name is already present replaces
			// the cached one; updateServices and the merge paths rely on this to overwrite old
			// versions.
			fServicesMap.put(service.getName(), service);
		}
		
	}
	
	// Project Name to Services List
	private Map<String, ProjectServices> fProjectServicesMap = Collections.synchronizedMap(new HashMap<String, ProjectServices>());
	/**
	 * Types in a project's model that belong to no service, filled by loadDanglingTypes; type
	 * lookups consult them after the services. Unlike the services map, this map is a plain
	 * HashMap.
	 */
	private Map<String, Collection<IComplexType>> danglingEntitiesMap = new HashMap<String, Collection<IComplexType>>();
	
	/**
	 * HashSets, so registering the same listener twice still gives one notification per event.
	 */
	Set<IProjectChangeListener> projectChangeListeners = new HashSet<IProjectChangeListener>();
	Set<IServiceChangeListener> serviceChangeListeners = new HashSet<IServiceChangeListener>();
	
	private IActionScriptProject	activeProject;
	/**
	 * Holds the project that was active before the last change of activeProject; it is written
	 * here but not read by the code shown.
	 */
	private IActionScriptProject	prevActiveProject;
	/**
	 * Last part reported by partActivated; getProject() uses it to decide between the editor input
	 * and the workbench selection.
	 */
	private IWorkbenchPart activePart;
	private IWorkbenchPage _page;
	
	/**
	 * Static and true until addListeners finds a page; while it is true every getInstance() call
	 * retries the listener registration.
	 */
	private static boolean firstTime = true;
	
	/**
	 * Tree expansion state of the services view per project, kept separately for the
	 * service-centric and data-type-centric layouts.
	 */
	private Map<IActionScriptProject, Object[]> expandedItemsMapServiceCentric = new HashMap<IActionScriptProject, Object[]>();
	private Map<IActionScriptProject, Object[]> expandedItemsMapDataTypeCentric = new HashMap< IActionScriptProject, Object[]>();
	/**
	 * Last known modification time of each project's fml, recorded when the persistence manager
	 * reports a write; the resource listener compares against it to skip code generation for those
	 * writes.
	 */
	private Map<String, Long> projectFmlFileModifiedTimeMap = new HashMap<String, Long>();
	
	/**
	 * When false, changed linked files are still detected but no ServiceRefreshJob is scheduled.
	 */
	private boolean fAutoRefreshServices = true;
	
	private ServicesManager() {
		
	}

	/**
	 * The IWorkbenchPage
	 * 
	 * @param page
	 */
	public void setPage(IWorkbenchPage page) {
		// Only the first page is kept; later calls are ignored entirely, including the listener
		// registration attempt.
		if (_page == null) {
			_page = page;
			
			addListeners();
		}
	}
	
	/**
	 * Get the active page
	 * 
	 * @return
	 */
	public IWorkbenchPage getPage() {
		return _page;
	}
	
	private void addListeners() {
		// The static flag ensures the four listeners are registered once; it is cleared only when
		// a page was found, so a call that finds none leaves registration for a later attempt.
		if (firstTime) {
			if (getPage() == null) {
				if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
					// Falls back to the active window's page when setPage() has not supplied one.
					// This needs a running workbench and an active window (none off the UI thread); other
					// callers leave _page null and simply retry later.
					_page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				}
			}
			// Creating the part listener has side effects: its constructor loads the services of
			// every open Flex or ActionScript project and picks the active project.
			if (getPage() != null) {
				firstTime = false;
				getPage().addPartListener(new ServiceExplorerPartListener());
				// Assumes the workbench still has an active window here, as the page lookup above
				// did.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(new TreeSelectionListener());
				ResourcesPlugin.getWorkspace().addResourceChangeListener(new ResourceChangelServiceListener());
				DataServicePersistenceManager.getInstance().addListener(new DataServicePersistenceListener());
			}
		}
	}
	
	/**
	 * 
	 * @param project
	 * @param expandedItems
	 * @param dataTypecentricView
	 */
	public void saveExpandedItems(IActionScriptProject project, Object[] expandedItems, boolean dataTypecentricView) {
		// The array is stored as given and replaces any state saved earlier for the same project
		// and layout.
		if (dataTypecentricView) {
			expandedItemsMapDataTypeCentric.put(project, expandedItems);
		}
		else {
			expandedItemsMapServiceCentric.put(project, expandedItems);
		}
	}
	
	/**
	 * 
	 * @param project
	 * @param dataTypeCentricView
	 * @return
	 */
	public Object[] getExpandedItems(IActionScriptProject project, boolean dataTypeCentricView) {
		// Returns null when no state was saved for that project and layout.
		if (dataTypeCentricView) {
			return expandedItemsMapDataTypeCentric.get(project);
		}
		else {
			return expandedItemsMapServiceCentric.get(project);
		}
		
	}	
	/**
	 * Returns the singleton instance, registering the workbench listeners
	 * while they have not been added yet.
	 * 
	 * @return
	 */
	public static ServicesManager getInstance() {

		if (firstTime) {
			if (servicesManager == null) {
				servicesManager = new ServicesManager();
			}
			// Each call made while firstTime is still true retries addListeners, so registration
			// can succeed on a later call once a workbench window with a page exists.
			servicesManager.addListeners();
		}
		return servicesManager;
	}

	/**
	 * Add new services to the services collection
	 * 
	 * @param services
	 */
	private void add(IFlexService[] services) throws ServicesException, PersistenceException, ModelResolveException  {
		// Works on the active project. Incoming services are checked against the cached ones
		// first, so any name clash other than an allowed merge aborts with SERVICE_ALREADY_EXISTS
		// before anything is written.
		IActionScriptProject project = getActiveProject();
		String projectName = project.getProject().getName();		
		// The .model directory must exist before the fml can be saved; if it cannot be created the
		// add fails with FML_FILE_EXCEPTION.
		if (!createFMLDirectory(project)) {
			throw new PersistenceException(FML_FILE_EXCEPTION);
		}
		assert(project != null);
		
		synchronized (fProjectServicesMap) {
			if (this.fProjectServicesMap.containsKey(projectName)) {
				// Merged replacements are keyed by array index and applied after the loop. For
				// example, if services[1] clashes with a cached implicit service of the same
				// destination, services[1] is replaced by the merged service; the caller's array
				// is changed in place.
				Map<Integer, IFlexService> mergedServiceMap = new HashMap<Integer, IFlexService>();
				for (int i = 0; i < services.length; i++) {
					 IFlexService service = services[i];
					 
					 Map<String, IFlexService> serviceMapOfProject = this.fProjectServicesMap.get(projectName).getServicesMap();
					 if (serviceMapOfProject.containsKey(service.getName())) {
						 IFlexService existingService = serviceMapOfProject.get(service.getName());
						 // A clash is merged only when both services are implicit and share the
						 // same destination; any other duplicate name throws.
						 if (service.isImplicitService() && existingService.isImplicitService() && existingService.getDestination().equals(service.getDestination())) {
							 IServiceMergeManager serviceMergeManager = ServiceMergeManagerFactory.getMergeManager(existingService, service);
							 IFlexService mergedService = serviceMergeManager.merge();
							 mergedServiceMap.put(new Integer(i), mergedService);
							 
							 
						 }
						 else {
							 throw new ServicesException(ServicesManager.SERVICE_ALREADY_EXISTS);
						 }
					 }
				 }
				 
				 // The merged services take the incoming ones' places, so the resolve, generate
				 // and save steps below all see the merged versions.
				 for (Map.Entry<Integer, IFlexService> entry: mergedServiceMap.entrySet()) {
					 services[entry.getKey().intValue()] = entry.getValue();
				 }
			}
		}
		DataServicePersistenceManager persistanceManager = DataServicePersistenceManager.getInstance();
		// The model is resolved before it is saved. generateVO then rejects an unresolved model
		// with ModelResolveException, before the fml is written.
		Model model = persistanceManager.resolveModel(services, getActiveFMLFile());
		// Resolving and generating code happen before saving, so a resolve or generation failure
		// throws before the fml is written.
		generateVO(model, services, project);
		persistanceManager.saveModel(services, getActiveFMLFile());
		refreshResources(getActiveProject());
		
		// The cache is updated only after the save succeeded; any exception above leaves the
		// cached services unchanged.
		synchronized (this.fProjectServicesMap) {
		    ProjectServices projectServices = this.fProjectServicesMap.get(projectName);
		    if (projectServices == null) {
		    	projectServices = new ProjectServices();
		    	this.fProjectServicesMap.put(projectName, projectServices);
		    }
		    
		    for (IFlexService service: services) {
		    	projectServices.add(service);
		    }
		    // A successful add also marks the project valid and clears an earlier load error
		    // message.
		    projectServices.setValid(true);
		}
		// Refreshed again after the cache update, then listeners are notified asynchronously on
		// the display thread.
		refreshResources(getActiveProject());
		notifyProjectChange();
	}
	
	/**
	 * Refreshes the whole project tree so that generated code and the rewritten fml become visible
	 * to the workspace; a CoreException is logged, not rethrown.
	 */
	private void refreshResources(IActionScriptProject flexProject){
		try {
			flexProject.getProject().refreshLocal(IProject.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Regenerates the VO code from the fml on disk, using the given project's cached services.
	 * Does nothing when the fml file does not exist yet.
	 */
	public void generateASCode(IActionScriptProject project) throws PersistenceException {
		// Uses the cached services of the given project; if none are cached, getServices first
		// tries to load them from the fml. Any failure is wrapped into a PersistenceException
		// carrying the original exception's text.
		IFile fmlFileForProject = getFMLFileForProject(project);
		File fmlFile = fmlFileForProject.getLocation().toFile();
		if(fmlFile.exists()) {
			try {
				IFlexService[] services = getServices(project).toArray(new IFlexService[]{});
				Model existingmodel = DataServicePersistenceManager.loadModel(fmlFile);
				ASVOGenerator generator = new ASVOGenerator();
				generator.generate(existingmodel,services,project);
			} catch(Exception exception) {
				throw new PersistenceException(AS_VO_GENERATION_EXCEPTION+" : "+exception); //$NON-NLS-1$
			}
			// Library paths are added only after a successful generation, and only when the fml
			// exists.
			DCRADUtility.addLibPaths(project);
		}
	}
	
	/**
	 * Add new service to the services collection
	 * 
	 * @param service
	 */
	public void addService(final Shell shell, IFlexService service) {
		// Wraps the single service in an array so both entry points share the same add and error
		// handling.
		addServices(shell, new IFlexService[]{service});
	}
	
	public void addServices(final Shell shell, final IFlexService[] services) {
		// Runs add() in a progress dialog with fork and cancel both false, so the work runs on the
		// calling UI thread and cannot be cancelled. Each checked exception from add() is shown in
		// a dialog and logged instead of propagating.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try {
			dialog.run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.getString("ServiceWizard.creating"), 100);  //$NON-NLS-1$
					// Only 20 of the 100 units are reported before add() runs; done() closes the
					// task afterwards.
					monitor.worked(20);
					try {
						add(services);
					} catch (ServicesException e) {
						String[] button = {IDialogConstants.OK_LABEL};
						MessageDialog mDialog = new MessageDialog(shell, Messages.getString("ServiceWizard.notCreated"), //$NON-NLS-1$
									null, SWT.getMessage(Messages.getString("ServiceWizard.notCreatedMessage")),  //$NON-NLS-1$
									MessageDialog.ERROR, button, 1);
						mDialog.create();
						mDialog.open ();
						DCRADPlugin.log(e.getLocalizedMessage(), e);
					} catch (PersistenceException e) {
						IStatus status = new Status(IStatus.ERROR, Messages.getString("ServiceExplorerView.plugin_name"), Messages.getString("ServiceExplorerView.fml_file_write_exception"), e); //$NON-NLS-1$ //$NON-NLS-2$
						// Get the shell
						Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
						ErrorDialog.openError(shell, Messages.getString("ServiceExplorerView.fml_file_error_add_service"),  //$NON-NLS-1$
							      Messages.getString("ServiceExplorerView.fml_file_write_error") , status); //$NON-NLS-1$;
						DCRADPlugin.log(e.getLocalizedMessage(), e);
					} catch (ModelResolveException e) {
						IStatus status = new Status(IStatus.ERROR, Messages.getString("ServiceExplorerView.plugin_name"), Messages.getString("ServiceExplorerView.fml_model_resolve_exception"), e); //$NON-NLS-1$ //$NON-NLS-2$
						// Get the shell
						Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
						ErrorDialog.openError(shell, Messages.getString("ServiceExplorerView.fml_file_error_add_service"),  //$NON-NLS-1$
							      Messages.getString("ServiceExplorerView.fml_file_write_error") , status); //$NON-NLS-1$;
						DCRADPlugin.log(e.getLocalizedMessage(), e);
					}
					// Runs whether add() succeeded or failed, since every exception was caught
					// above.
					DCRADUtility.addLibPaths(getInstance().getActiveProject());
					monitor.done();
				}
			});
		} catch (InterruptedException e) {
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		} catch (InvocationTargetException e) {
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Code is generated only from a resolved model; an unresolved one throws
	 * ModelResolveException, and any exception from the generator is wrapped into a
	 * PersistenceException with its text appended.
	 */
	private void generateVO(Model model,IFlexService[] flexServices,IActionScriptProject project) throws PersistenceException, ModelResolveException {
		if(model.isResolved()) {
			try {
				ASVOGenerator generator = new ASVOGenerator();
				generator.generate(model,flexServices,project);
			} catch(Exception exception) {
				throw new PersistenceException(AS_VO_GENERATION_EXCEPTION+" : "+exception); //$NON-NLS-1$
			}
		} else {
			throw new ModelResolveException("Unresolved Model"); //$NON-NLS-1$
		}
	}

	/**
	 * Fills the cache without writing the fml. Services are added to any already cached under the
	 * project name rather than replacing them, and the validity flag is left as it is.
	 */
	public void load(Collection<IFlexService> services, IActionScriptProject project)
			throws ServicesException, PersistenceException {
		String projectName = project.getProject().getName();
		if (!this.fProjectServicesMap.containsKey(projectName)) {
			this.fProjectServicesMap.put(projectName, new ProjectServices());
		}
		ProjectServices projectServices = this.fProjectServicesMap.get(projectName);
		
		for (final IFlexService service : services) {
			projectServices.add(service);
		}
		notifyProjectChange();
	}
	
	/**
	 * Replaces the project's dangling types with the given collection, stored as is.
	 */
	public void loadDanglingTypes(IActionScriptProject project, Collection<IComplexType> danglingEntities) {
		this.danglingEntitiesMap.put(project.getProject().getName(), danglingEntities);
	}

	/**
	 * Save or update the service into the persistence mechanism, here fml.
	 * 
	 * @param service
	 * @throws PersistenceException
	 */
	public void updateService(IFlexService service) throws PersistenceException {
		// Persists through updateServices for the active project; errors there are shown in
		// dialogs rather than thrown.
		updateServices(getActiveProject(), new IFlexService[]{service});
	}
	
	/**
	 * Returns null when there is no active project.
	 */
	public Collection<IFlexService> getServices() {
		return getServices(getActiveProject());
	}
	
	/**
	 * @param project
	 *            : if provided, services of this persistence only will be
	 *            returned
	 * @return
	 */
	public ProjectServices getProjectServices(IActionScriptProject project) {
		// Returns the live cache entry, not a copy. It gives null for a null or unloaded project
		// and, unlike getServices, never triggers a load.
		ProjectServices result = null;
		if (project != null) {
			String projectName = project.getProject().getName();
			if (this.fProjectServicesMap.containsKey(projectName)) {
				result = this.fProjectServicesMap.get(projectName);
			}
		}
		
		return result;
	}
	
	/**
	 * @param project
	 *            : if provided, services of this persistence only will be
	 *            returned
	 * @return
	 */
	public Collection<IFlexService> getServices(IActionScriptProject project) {
		// A cached project returns a copy of its services at once. Otherwise the services are
		// loaded from the fml and the map is checked again, so the first call for a project may
		// read files.
		if (project == null) {
			return null;
		}
		String projectName = project.getProject().getName();
		// A HashSet, so services equal to each other collapse into one and no order is kept.
		Set<IFlexService> services = new HashSet<IFlexService>();
		if (this.fProjectServicesMap.containsKey(projectName)) {
			Collection<IFlexService> temp = this.fProjectServicesMap.get(projectName).getServices();
			if (temp != null) {
				services.addAll(temp);
			}
			return services;
		}
		
		// Any load failure records its message in an invalid entry via setExceptionError. A failed
		// load therefore still yields an empty set rather than null, and later calls return that
		// cached empty entry without trying again.
		try {
			ServicesGenerationManager.getInstance().loadProjectServices(project);
			ProjectServices projectServices = this.fProjectServicesMap.get(projectName);
			if (projectServices != null) {
				projectServices.setValid(true);
			}
		} catch (InvalidFMLException io) {
			setExceptionError(projectName, io);
			DCRADPlugin.log(io.getLocalizedMessage(), io.getCause());
		} catch (ModelResolveException me) {
			setExceptionError(projectName, me);
			DCRADPlugin.log(me.getLocalizedMessage(), me);
		} catch (Exception e) {
			setExceptionError(projectName, e);
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
		// Null is returned only when the load finished without an exception but also without
		// creating an entry for the project.
		if (this.fProjectServicesMap.containsKey(projectName)) {
			Collection<IFlexService> temp = this.fProjectServicesMap.get(projectName).getServices();
			if (temp != null) {
				services.addAll(temp);
			}
			return services;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Creates the entry if the project has none, so the error can be shown even though no services
	 * loaded; the message is set before marking it invalid because setValid(false) keeps it.
	 */
	private void setExceptionError(String projectName, Exception io) {
		ProjectServices projectServices = this.fProjectServicesMap.get(projectName);
		if (projectServices == null) {
			projectServices = new ProjectServices();
			this.fProjectServicesMap.put(projectName, projectServices);
		}
		projectServices.setMessage(io.getLocalizedMessage());
		projectServices.setValid(false);
	}
	
	/**
	 * Get the service with name specified
	 * 
	 * @param serviceName
	 * @return
	 */
	public IFlexService getService(String serviceName) {
		return getService(getActiveProject(), serviceName);
	}
	
	/**
	 * Looks only at the cache: an unloaded project or unknown name gives null without triggering a
	 * load.
	 */
	public IFlexService getService(IActionScriptProject project, String serviceName) {
		String projectName = project.getProject().getName();
		if (this.fProjectServicesMap.containsKey(projectName)) {
			return this.fProjectServicesMap.get(projectName).getServicesMap().get(serviceName);
		} else {
			return null;
		}
	}

	public IComplexType getType(String entityName) {
		return getType(getActiveProject(), entityName);
	}
	
	public IComplexType getType(String entityName, boolean ignoreCase) {
		return getType(getActiveProject(), entityName, ignoreCase);
	}
	
	/**
	 * 
	 * @param project
	 * @param entityName
	 * @return
	 */
	public IComplexType getType(IActionScriptProject project, String entityName) {
		return getType(project, entityName, false);
	}
	
	/**
	 * 
	 * @param project
	 * @param entityName
	 * @param ignoreCase
	 * @return
	 */
	private IComplexType getType(IActionScriptProject project, String entityName, boolean ignoreCase) {
		// Searches the cached services first and then the dangling types. A name matches exactly,
		// or also ignoring case when ignoreCase is set; for example a lookup for "employee" finds
		// a type named "Employee" only with ignoreCase true.
		IComplexType result = null;
		String projectName = project.getProject().getName();
		// Services are iterated in HashMap order, so when two services carry types of the same
		// name, which one is returned is not defined.
		synchronized (this.fProjectServicesMap) {
			if (this.fProjectServicesMap.containsKey(projectName)) {
				for (IFlexService flexService : this.fProjectServicesMap.get(projectName).getServices()) {
					for (IComplexType entity : flexService.getTypes()) {
						if (entity.getName().equals(entityName) || (ignoreCase && entity.getName().equalsIgnoreCase(entityName))) {
							return entity;
						}
					}
				}
			}
		}
		// Matches in services return directly, so result is still null whenever this point is
		// reached; the dangling types are the fallback.
		if (result == null && this.danglingEntitiesMap.containsKey(projectName)) {
			for (IComplexType entity : this.danglingEntitiesMap.get(projectName)) {
				if (entity.getName().equals(entityName) || (ignoreCase && entity.getName().equalsIgnoreCase(entityName))) {
					result = entity;
					break;
				}
			}
		}

		return result;
	}

	public IComplexType getTypeByRemoteClassAlias(String alias) {
		return getTypeByRemoteClassAlias(getActiveProject(), alias);
	}
	
	/**
	 * Same search order as getType, but matches the remote class name exactly; types without a
	 * remote class name are skipped.
	 */
	public IComplexType getTypeByRemoteClassAlias(IActionScriptProject project, String alias) {
		IComplexType result = null;
		String projectName = project.getProject().getName();
		if (this.fProjectServicesMap.containsKey(projectName)) {
			for (IFlexService flexService : this.fProjectServicesMap.get(projectName).getServices()) {
				for (IComplexType entity : flexService.getTypes()) {
					if (entity.getRemoteClassName() != null && entity.getRemoteClassName().equals(alias)) {
						return entity;
					}
				}
			}
		}
		if (result == null && this.danglingEntitiesMap.containsKey(projectName)) {
			for (IComplexType entity : this.danglingEntitiesMap.get(projectName)) {
				if (entity.getRemoteClassName() != null && entity.getRemoteClassName().equals(alias)) {
					result = entity;
					break;
				}
			}
		}

		return result;
	}
	
	/**
	 * Writes through the persistence manager into the active project's fml file; a
	 * PersistenceException becomes a ServicesException with the same message. The cache is not
	 * touched and no listeners are notified.
	 */
	public void updateType(IComplexType entity, IActionScriptProject project) throws ServicesException {
		try {
			DataServicePersistenceManager.getInstance().updateType(project.getProject(), entity, getActiveFMLFile());
		} catch (PersistenceException e) {
			throw new ServicesException(e.getMessage());
		}
	}

	public Map<String, IComplexType> getAllTypes() {
		return getAllTypes(getActiveProject());
	}
	
	/**
	 * Keyed by type name, so later entries overwrite earlier ones: a dangling type replaces a
	 * service type of the same name, and among services the one iterated last wins.
	 */
	public Map<String, IComplexType> getAllTypes(IActionScriptProject project) {
		Map<String, IComplexType> entityMap = new HashMap<String, IComplexType>();
		String projectName = project.getProject().getName();
		if (this.fProjectServicesMap.containsKey(projectName)) {
			for (IFlexService flexService : this.fProjectServicesMap.get(projectName).getServices()) {
				for (IComplexType entity : flexService.getTypes()) {
					entityMap.put(entity.getName(), entity);
				}
			}
		}
		if (this.danglingEntitiesMap.containsKey(projectName)) {
			for (IComplexType entity : this.danglingEntitiesMap.get(projectName)) {
				entityMap.put(entity.getName(), entity);
			}
		}
		return entityMap;
	}
	
	/**
	 * Types of the active project that do not belong to the given services,
	 * including the unused types.
	 * 
	 * @param services
	 * @return
	 */
	public Map<String, IComplexType> getOtherTypes(Collection<IFlexService> services) {
		// Services are excluded by equality with the given collection. A type shared by an
		// excluded service and a kept one still appears, because it is collected through the kept
		// service.
		IActionScriptProject project = getActiveProject();
		String projectName = project.getProject().getName();
		Map<String, IComplexType> entityMap = new HashMap<String, IComplexType>();
		if (this.fProjectServicesMap.containsKey(projectName)) {
			for (IFlexService flexService : this.fProjectServicesMap.get(projectName).getServices()) {
				if (!services.contains(flexService)) {
					for (IComplexType entity : flexService.getTypes()) {
						entityMap.put(entity.getName(), entity);
					}
				}
			}
		}
		if (this.danglingEntitiesMap.containsKey(projectName)) {
			for (IComplexType entity : this.danglingEntitiesMap.get(projectName)) {
				entityMap.put(entity.getName(), entity);
			}
		}
		return entityMap;
	}
	
	/**
	 * 
	 * @param services
	 * @param otherEntities
	 * @return
	 */
	public Set<IDataType> getDeletableTypes(Collection<IFlexService> services, Map<String, IComplexType> otherEntities) {
		// Types of the given services minus those also present elsewhere. For example, services
		// whose types are {X, Y}, with Y in otherEntities, give {X}; equality of the type objects
		// decides the match.
		Set<IDataType> serviceEntities = new HashSet<IDataType>();
		for (IFlexService service : services) {
				serviceEntities.addAll(service.getTypes());
		}

		// A null or empty map of other types removes nothing, so every type of the given services
		// is returned.
		if (otherEntities != null && otherEntities.size() != 0) {
			serviceEntities.removeAll(otherEntities.values());
		}
		return serviceEntities;
	}	
	
	/**
	 * 
	 * @param project
	 * @return
	 */
	public Map<String, IComplexType> getUnusedTypes(IActionScriptProject project) {
		// Only the dangling types; an empty map when the project has none recorded.
		Map<String, IComplexType> entityMap = new HashMap<String, IComplexType>();
		String projectName = project.getProject().getName();
		if (this.danglingEntitiesMap.containsKey(projectName)) {
			for (IComplexType entity : this.danglingEntitiesMap.get(projectName)) {
				entityMap.put(entity.getName(), entity);
			}
		}
		return entityMap;
	}
	
	/**
	 * 
	 * @param services
	 * @throws ServicesException
	 */
	public void deleteServices(Collection<IFlexService> services) throws ServicesException {
		// The fml is changed first and the cache only when the persistence manager reports
		// success.
		IActionScriptProject project = getActiveProject();
		String projectName = project.getProject().getName();
		
		if (this.fProjectServicesMap.containsKey(projectName)) {
			try {
				//Remove references to these services from the fml
				boolean succeeded = DataServicePersistenceManager.getInstance().removeService(project.getProject(), services, getOtherTypes(services), getActiveFMLFile());
				if (succeeded) {
					ProjectServices projectServices = this.fProjectServicesMap.get(projectName);
					Map<String, IFlexService> serviceNameMap = projectServices.getServicesMap();
					for (IFlexService service : services) {
						if (serviceNameMap.containsKey(service.getName())) {
							projectServices.remove(service.getName());
							ServiceMarkerHandler.removeServiceRefreshErrorMarker(service, getActiveFlexProject());
						
						}
						else {
							// A ServicesException thrown here is not caught by this method, so
							// services removed earlier in the loop stay removed and the
							// notifications below are skipped.
							throw new ServicesException(ServicesManager.SERVICE_DOESNOT_EXIST);
						}
					}
				}
			} catch (PersistenceException e) {
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			} catch (CoreException e) {
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}
			// Reached also when removeService returned false, so listeners are told of the
			// deletion even if the cache was not changed.
			notifyProjectChange();
			notifyDeleteServiceChange(project, services);
		}
		else {
			throw new ServicesException(ServicesManager.INVALID_PROJECT_NAME);
		}
	}
	
	/**
	 * 
	 * @param flexService
	 * @param type
	 * @throws ServicesException
	 */
	public void deleteType(IFlexService flexService, IComplexType type) throws ServicesException {
		// With a null service, every cached service that has a type of that name is affected. When
		// none has it, the type is treated as dangling and removed from the dangling types and the
		// fml instead.
		IActionScriptProject project = getActiveProject();
		String projectName = project.getProject().getName();
		
		assert(this.fProjectServicesMap.containsKey(projectName));
		Set<IFlexService> services = new HashSet<IFlexService>();
		if (flexService == null) {
			for (IFlexService service : this.fProjectServicesMap.get(projectName).getServices()) {
				if (service.getTypeByName(type.getName()) != null) {
					services.add(service);
				}
			}
		}
		else {
			services.add(flexService);
		}

		if (services.size() > 0) {
			try {
				//Remove references to this type from the fml
				DataServicePersistenceManager persistanceManager = DataServicePersistenceManager.getInstance();
				// After removing the type, the model is read back from the fml and code is
				// regenerated for the affected services; persistence and resolve failures both
				// become ServicesException.
				persistanceManager.removeType(project.getProject(), services, type, getOtherTypes(services), getActiveFMLFile());
				IFlexService[] servicesArray = services.toArray(new IFlexService[services.size()]);
				//AS Code Gen
				Model model = persistanceManager.getModel(persistanceManager.getFmlFile(getActiveFMLFile()));
				generateVO(model, servicesArray, project);
			} catch (PersistenceException e) {
				throw new ServicesException(e.getMessage());
			} catch (ModelResolveException e) {
				throw new ServicesException(e.getMessage());
			}
		}
		else {
			// The type map is built before the dangling type is removed, so it still contains the
			// type being deleted when passed to the persistence manager.
			Map<String, IComplexType> allEntities = getAllTypes(project);
			this.danglingEntitiesMap.get(getActiveProject().getProject().getName()).remove(type);
			DataServicePersistenceManager.getInstance().removeType(project.getProject(), type, getActiveFMLFile(), allEntities);
		}
		notifyProjectChange();
	}
	
	/**
	 * 
	 * @param entity
	 * @param propertyNames
	 */
	@SuppressWarnings("deprecation")
	public void setTypeIdProperties(IComplexEntityType entity, List<String> propertyNames) {
		// Changes the entity in memory only and notifies listeners; nothing is written to the fml
		// here.
		entity.setEntityIdProperties(propertyNames);
		notifyProjectChange();
	}	
	/**
	 * 
	 * @param entity
	 */
	@SuppressWarnings("deprecation")
	public void covertAllIdPropertytoDataProperty(IComplexEntityType entity) {
		// Changes the entity in memory without notifying any listener.
		entity.convertAllIdPropertytoDataProperty();
	}
	
	/**
	 * 
	 * @param listener
	 */
	public void registerProjectListener(IProjectChangeListener listener) {
		projectChangeListeners.add(listener);
	}
	
	/**
	 * 
	 * @param listner
	 */
	public void registerServiceListener(IServiceChangeListener listner) {
		serviceChangeListeners.add(listner);
	}
	
	/**
	 * 
	 * @param listner
	 */
	public void unregisterServiceListener(IServiceChangeListener listner) {
		serviceChangeListeners.remove(listner);
	}
	
	/**
	 * Listeners run later on the display thread via asyncExec, so they see the state left after
	 * the calling method returns; the direct call is used only when no display is returned.
	 */
	private void notifyProjectChange() {
		Display display = Display.getDefault();
		if (display == null) {
			doNotifyProjectChnage();
		}
		else {
			display.asyncExec(new Runnable() {
				public void run() {
					doNotifyProjectChnage();
				}				
			});
		}
		
	}
	
	/**
	 * The parameters are final so the Runnable can capture them for the deferred call.
	 */
	private void notifyDeleteServiceChange(final IActionScriptProject project, final Collection<IFlexService> services) {
		Display display = Display.getDefault();
		if (display == null) {
			doNotifyDeleteServiceChange(project, services);
		}
		else {
			display.asyncExec(new Runnable() {
				public void run() {
					doNotifyDeleteServiceChange(project, services);
				}				
			});
		}
		
	}
	
	private void doNotifyProjectChnage() {
		for (IProjectChangeListener listener : projectChangeListeners) {
			listener.projectChanged();
		}
	}
	
	/**
	 * Each listener is called once per service; for example two deleted services and three
	 * listeners give six calls.
	 */
	private void doNotifyDeleteServiceChange(IActionScriptProject project, Collection<IFlexService> services) {
		for (IFlexService service : services) {
			for (IServiceChangeListener listener : serviceChangeListeners) {
				listener.serviceDeleted(project, service);
			}
		}
	}
	
	/**
	 * Its constructor preloads services for every Flex or ActionScript project and picks the
	 * initial active project; afterwards it follows part activation and the opening of the
	 * services view.
	 */
	private class ServiceExplorerPartListener implements
			IPartListener {

		public ServiceExplorerPartListener() {

			// Forcing to load all services in open projects
			IActionScriptProject[] projects = FlexProjectManager.getActionScriptAndFlexProjects();
			for (IActionScriptProject project : projects) {
				String name = project.getProject().getName();
				try {
					ServicesGenerationManager.getInstance().loadProjectServices(project);
					ProjectServices projectServices = ServicesManager.this.fProjectServicesMap.get(name);
					if (projectServices != null) {
						projectServices.setValid(true);
					}
				} catch (InvalidFMLException io) {
					setExceptionError(name, io);
					DCRADPlugin.log(io.getMessage(), io.getCause());
				} catch (ModelResolveException me) {
					setExceptionError(name, me);
					DCRADPlugin.log(me.getMessage(), me);
				} catch (Exception e) {
					setExceptionError(name, e);
					DCRADPlugin.log(e.getMessage(), e);
				}
			}
			
			// Start with the project of the active editor
			IActionScriptProject project = EditorUtility
					.getActiveActionScriptOrFlexProject();
			if (project != null) {
				setActiveProject(project);
			}
		}

		/**
		 * An editor makes its input's project active. The services view or a resource navigator
		 * uses the current selection, and with no selection and no open editors falls back to the
		 * package explorer's selection.
		 */
		public void partActivated(IWorkbenchPart part) {
			activePart = part;
			if (part instanceof IEditorPart) {
				try {
					IActionScriptProject currentProject = getProject();
					// A null project from the editor input leaves the active project unchanged.
					if (currentProject != null)
						setActiveProject(currentProject);
				} catch (Exception e) {
					DCRADPlugin.log(e.getLocalizedMessage(), e);
				}
			} 
			else if (part instanceof ServiceExplorerView || part instanceof FlexAbstractResourceNavigator) {
				IActionScriptProject project = getProject();
				// no editors open
				if (project == null) {
					IEditorReference[] editors = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getEditorReferences();
					if (editors.length == 0)
						setCurrentProjectFromPackageExplorer();
				}
				// Set the active project when switching from a as/mxml project to another as/mxml project.
				if (project != null && activeProject != project) {
					setActiveProject(project);
				}
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		/**
		 * Returns early when there is no page or the package explorer view is not open; the found
		 * view is cast to FlexPackageExplorer.
		 */
		private void setCurrentProjectFromPackageExplorer() {
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			if (page == null) {
				return;
			}
			IViewPart viewPart = page.findView("com.adobe.flexbuilder.packageexplorer"); //$NON-NLS-1$
			if (viewPart == null) {
				return;
			}
			
			FlexPackageExplorer packageExplorer = (FlexPackageExplorer) viewPart;
			ISelection selection = packageExplorer.getViewer().getSelection();
			if (selection instanceof IStructuredSelection) {
				Object fileSelection = ((IStructuredSelection) selection)
						.getFirstElement();
				if (fileSelection instanceof IAdaptable) {
					IResource resource = ((IAdaptable) fileSelection)
							.getAdapter(IResource.class);
					if (resource != null) {
						IActionScriptProject project = FlexProjectManager
								.getActionScriptOrFlexProject(resource);
						// A selected resource outside any Flex or ActionScript project gives null
						// here, which clears the active project.
						setActiveProject(project);
					}
				}
			}
		}

		/**
		 * Opening the services view takes the project from the package explorer selection and then
		 * notifies, so the view fills even if the active project did not change.
		 */
		public void partOpened(IWorkbenchPart part) {
			if (part instanceof ServiceExplorerView) {
				setCurrentProjectFromPackageExplorer();
				notifyProjectChange();
			}
		}

	}

	public boolean getIsFmlPresent(IActionScriptProject project) {
		// True only when the project's fml file exists on disk.
		File file = getFMLFile(project).getLocation().toFile();
		if(file != null) {
			return file.exists();
		}
		return false;
	}
	
	//Removes all services for passed in project from services manager.
	public void removeAllServiceForProject(IActionScriptProject project, boolean updateActiveProject) {
		// Passing false keeps the active project and sends no notification, which
		// reloadProjectServices relies on while it rebuilds the entry.
		String projectName = project.getProject().getName();
		if(project != null && this.fProjectServicesMap.get(projectName) != null) {
			// Before removing from services and entities maps make sure project was loaded.
			// works for both file delete and project delete.
			this.fProjectServicesMap.remove(projectName);
			this.danglingEntitiesMap.remove(projectName);
		}
		// Clears the active project whatever project was passed, then notifies listeners.
		if (updateActiveProject) {
			prevActiveProject = activeProject;
			activeProject = null;
			notifyProjectChange();
		}
	}
	
	public void unregisterAll(IProjectChangeListener listener) {
		projectChangeListeners.remove(listener);
	}
	
	/**
	 * Reacts only to selections in the package explorer, taking the project of the first selected
	 * element.
	 */
	private class TreeSelectionListener implements ISelectionListener {

		
		public TreeSelectionListener() {
		
		}
		
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			if(part instanceof FlexPackageExplorer) {
				// The selection is cast to IStructuredSelection without a check.
				Object fileSelection = ((IStructuredSelection) selection)
						.getFirstElement();
				if (fileSelection instanceof IAdaptable) {
					IResource resource = ((IAdaptable) fileSelection)
							.getAdapter(IResource.class);
					if (resource != null) {
						IActionScriptProject project = FlexProjectManager
								.getActionScriptOrFlexProject(resource);
						setActiveProject(project);
					} else if(fileSelection instanceof IFlexPackageExplorerSourceRootContainer) {
						IFlexPackageExplorerContainer container = ((IFlexPackageExplorerSourceRootContainer) fileSelection).getSourceRoot();
						IActionScriptProject project = FlexProjectManager
						        .getActionScriptOrFlexProject(container.getResource());
						setActiveProject(project);
					}
				}
				
			}
		}
		
	}

	/**
	 * Handles the workspace events that invalidate cached services: projects going away, projects
	 * being opened, the fml changing, and a service's linked file changing.
	 */
	private class ResourceChangelServiceListener implements IResourceChangeListener {


		public ResourceChangelServiceListener() {
		}

		public void resourceChanged(IResourceChangeEvent event){

			//handle project delete and close events
			if((event.getType() & IResourceChangeEvent.PRE_DELETE) != 0 || (event.getType() & IResourceChangeEvent.PRE_CLOSE) != 0) {
				IResource resource = event.getResource();
				if (resource != null && resource instanceof IProject) {
					IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
					if(project != null) {
						//Remove the services of the project, set active project to null and notify project change.
						removeAllServiceForProject(project, true);
						// The cached services and dangling types of the project are dropped before
						// the data model updater is told of the removal.
						DataModelUpdater.notifyProjectDelete(project);
					}
				}
			}
			
			if((event.getType() & IResourceChangeEvent.POST_CHANGE) != 0) {
				IResourceDelta delta = event.getDelta();
				IResourceDelta[] resourceDelta = delta.getAffectedChildren();
				for(int i=0;i<resourceDelta.length;i++) {
					IResourceDelta resourceDeltaChildren = resourceDelta[i];
					// The OPEN flag is set on a top-level delta when a project was opened or
					// closed.
					if((resourceDelta[i].getFlags() & IResourceDelta.OPEN) != 0) {
						IResource resource = resourceDeltaChildren.getResource();
						if (resource != null && resource instanceof IProject) {
							IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
							if(project == null) {
								//No flex or actionscript project then set active project to null and notify change.
								setActiveProject(null);
							}else {
								try {
									//Make sure to set project to where proejct open event occured.
									//Before that make sure model is loaded for the project in which project open event occured.
									getServices(project);
									setActiveProject(project);
								} catch(Exception e) {
									DCRADPlugin.log(e.getMessage(), e);
								}
							}
						}
					}
				}
				
				// A second pass over the same project deltas gathers the changed files of each
				// project and sorts them into fml changes and linked-file changes.
				IResourceDelta[] changes = delta.getAffectedChildren();
				for (IResourceDelta change : changes) {
					IResource resource = change.getResource();
					if (resource instanceof IProject) {
						Collection<IResource> filesChanged = new HashSet<IResource>();
						Collection<IFlexService> servicesToRefresh = new HashSet<IFlexService>();
						getFilesChanged(change, filesChanged);
						IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
						// Continues, rather than returns, so projects listed after a non-Flex
						// project in the same delta are still examined.
						if (project == null) {
							
							continue;
						}
						for (IResource file : filesChanged) {
							//If file is fml file generate ascode for all services again.
							//When generating ascode make sure to load all the services so that we are in sync with the latest services in the fml.
							if (isFmlFile(file, project)) {
								//timeStamp check avoids creating an AS code gen job for an fml write that was already recorded.
								Long previousModification = projectFmlFileModifiedTimeMap.get(project.getProject().getName());
								// The Long is unboxed for this comparison. If the recorded write
								// time is 1000 and the file now reports 1000, the change came from
								// the manager's own write and is skipped; an edit from elsewhere
								// gives a new time and schedules a job.
								if(previousModification != null && previousModification == file.getLocation().toFile().lastModified())
									continue;
								//Job for as code gen
								Job job = new ASCodeGenerationJob(project);
								// A system job with the project as its scheduling rule, so it does
								// not run together with other jobs holding that project's rule.
								job.setSystem(true);
								job.setRule(project.getProject());
								job.schedule();
							}							
							else {
								// A changed file that is not the fml is matched by simple file
								// name against each service's linked file. Only services of the
								// changed project are searched.
								IFlexService service = getServiceForFile(file.getName(), project);
								if (service != null) {
									servicesToRefresh.add(service);
								}
							}
						}
						// Auto-refresh switched off still lets the fml regeneration above run;
						// only service refreshes are suppressed.
						if (fAutoRefreshServices) {
							for (IFlexService service : servicesToRefresh) {
								//Job for service refresh
								Job job = new ServiceRefreshJob(service, project);
								job.setSystem(true);
								job.setRule(project.getProject());
								job.schedule();
							}
						}
					}
				}
			}
		}
		
		/**
		 * Compares absolute file-system paths, so a file counts as the fml only when it is the
		 * very file the project's data model points to.
		 */
		private boolean isFmlFile(IResource file, IActionScriptProject project) {
			IFile fmlFile = getFMLFile(project);
			if (fmlFile != null) {
				String fmlPath = fmlFile.getLocation().toFile().getAbsolutePath();
				String resourcePath = file.getLocation().toFile().getAbsolutePath();
				if(fmlPath.equals(resourcePath))
					return true;
			}
			return false;
		}
		
		private IFlexService getServiceForFile(String fileName) {
			return getServiceForFile(fileName, getActiveProject());
		}
		
		/**
		 * May trigger a load through getServices. The first service whose linked-file parameter
		 * equals the simple file name wins, so two services linked to equally named files resolve
		 * to whichever is iterated first.
		 */
		private IFlexService getServiceForFile(String fileName, IActionScriptProject project) {
			Collection<IFlexService> services = getServices(project);
			if (services != null) {
				for (IFlexService service : services) {
					String linkedFile = getServiceFile(service);
					if (linkedFile != null && fileName.equals(linkedFile)) {
						return service;
					}
				}
			}
			return null;
		}		
		
		/**
		 * Walks the delta recursively through folders and collects only files whose content
		 * changed; added or removed files without a content flag are not collected. Results go
		 * into the passed collection and the return value is always null.
		 */
		private IResourceDelta[] getFilesChanged(IResourceDelta delta, Collection<IResource> filesChanged) {
			IResourceDelta[] changes = delta.getAffectedChildren();
			for (IResourceDelta change : changes) {
				IResource resource = change.getResource();
				if (resource instanceof IFile   &&  (change.getFlags() & IResourceDelta.CONTENT) != 0) {
					filesChanged.add(change.getResource());
				}
				if (resource instanceof IFolder) {
					getFilesChanged(change, filesChanged);
				}
			}
			return null;
		}
	}
	
	/**
	 * The linked file name stored in the service's configuration parameters, or null when the
	 * service has no config or no parameters.
	 */
	private String getServiceFile(IFlexService service) {
		IFlexServiceConfig config = service.getConfig();
		if (config == null) {
			return null;
		}
		Map<String, String> params = config.getParams();
		if (params == null) {
			return null;
		}
		
		return params.get(ServiceConfigParams.SERVICE_LINKED_FILE.attributeName());
	}
	
	/**
	 * Keyed by project name, so a later write for the same project replaces the recorded time.
	 */
	public void setFmlFileWritten(IProject project, long time) {
		this.projectFmlFileModifiedTimeMap.put(project.getName(), time);
	}
	
	/**
	 * Project of the active editor or of the current selection.
	 * 
	 * @return
	 */
	private IActionScriptProject getProject() {

		// An editor part yields its editor input, any other part the first element of the
		// workbench selection; the object is then adapted to a resource to find its Flex or
		// ActionScript project, or null.
		IWorkbenchPart part = activePart;
		Object selection = null;
		if (part instanceof IEditorPart) {
			selection = ((IEditorPart) part).getEditorInput();
		}
		else {
			ISelection sel = PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getSelectionService ().getSelection ();
			if (sel != null && sel instanceof IStructuredSelection) {
				selection = ((IStructuredSelection) sel).getFirstElement();
			}
		}
		
		if (selection == null) {
			return null;
		}
		
		IActionScriptProject project = null;
		if (selection instanceof IAdaptable) {
			IResource resource = ((IAdaptable) selection)
					.getAdapter(IResource.class);
			if (resource != null) {
				project = FlexProjectManager
						.getActionScriptOrFlexProject(resource);
			}
		}

		return project;
	}

	public IActionScriptProject getActiveProject() {
		return activeProject;
	}
	
	public IFlexProject getActiveFlexProject() {
		// Looks the Flex project up by the active project's name.
		return FlexProjectManager.getFlexProjectByName(getActiveProject().getProject().getName());
	}
	
	public IFile getActiveFMLFile() {
		IActionScriptProject project = getActiveProject();
		return getFMLFileForProject(project);
	}
	
	public IFile getFMLFileForProject(IActionScriptProject project){
		// The assert only runs with assertions enabled; otherwise a null project reaches the data
		// model provider.
		assert(project!=null);
		return getFMLFile(project);
	}
	
	public IFile getFMLFile(IActionScriptProject project) {
		assert(project!=null);
		return DataModelProvider.getFmlFile(project);
	}
	
	/**
	 * Checks whether the /.model/ directory is present or not. If it is not present then creates it.
	 * 
	 * @return status of the directory creation
	 */
	public boolean createFMLDirectory(IActionScriptProject project) {
		// For a project located at /ws/App this checks /ws/App/.model/. exists() is true for any
		// entry at that path, and mkdirs() returns false when the directories cannot be created.
		String directoryPath = project.getProject().getLocation().toString();
		directoryPath = directoryPath + FIBER_FILE_PATH;
		
		File directory = new File(directoryPath);
		if (directory.exists()) {
			return true;
		}
		else {
			return directory.mkdirs();
		}
	}
	
	/**
	 * 
	 * @param project
	 */
	public void setActiveProject(IActionScriptProject project) {
		// Compared by identity; listeners are notified only when the reference actually changes.
		if (activeProject != project) {
			prevActiveProject = activeProject;
			activeProject = project;
			//Reloads the project anytime a new project is set.
			if (prevActiveProject != activeProject) {
				notifyProjectChange();
			}
		}
	}
	
	/**
	 * Regenerates value-object code after the fml changed: auto-build is switched off, the
	 * services are reloaded from the fml, code is generated, the project is refreshed and
	 * listeners are notified.
	 */
	private class ASCodeGenerationJob extends WorkspaceJob {

		private IActionScriptProject fProject;
		
	    public ASCodeGenerationJob(IActionScriptProject project) {
	    	
	    	super("GenerateVO"); //$NON-NLS-1$
	    	fProject = project;
	    }
		
		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) {
			boolean wasAutoBuild =false;
			try {
				// The value returned by setAutoBuild(false) decides below whether auto-build is
				// switched back on.
				wasAutoBuild = FlexProjectUI.setAutoBuild(false);
			} catch (CoreException e) {
				DCRADPlugin.log(null, e);
			}
			try {
				ServicesManager fManager = ServicesManager.getInstance();
				fManager.reloadProjectServices(fProject);

				fManager.generateASCode(fProject);
			} catch (Exception e) {
				// Reload and generation errors are only logged; the job still refreshes, notifies
				// and returns OK.
				DCRADPlugin.log(e.getMessage(), e);
			} 
			// The field is assigned directly, without the notification setActiveProject would
			// send; the notification just below covers it.
			if(activeProject == null)
				activeProject = fProject;
			try {
				refreshResources(fProject);
				notifyProjectChange();
			}
			finally {
				if (wasAutoBuild) {
					try {
						FlexProjectUI.setAutoBuild(true);
					} catch (CoreException e) {
						DCRADPlugin.log(null, e);
					}
				}
			}
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * Receives persistence manager events: fml writes update the modification-time record, and a
	 * newly created fml becomes the project's data model location.
	 */
	private class DataServicePersistenceListener implements IDataServicePersistenceListener {

		
		public DataServicePersistenceListener() {
			
		}
		
		public void notifyFMLWrite(IFile fmlFile) {
			// The recorded time lets the resource listener skip code generation for this write.
			setFmlFileWritten(fmlFile.getProject(), fmlFile.getLocation().toFile().lastModified());
		}
		
		@SuppressWarnings("restriction")
		public void notifyFMLCreation(IFile file) {
			// Stores the new fml's project-relative portable path as the data model location in a
			// clone of the project settings, then applies the clone; a CoreException is logged.
			IFlexProject project = FlexProjectManager.getFlexProject(file);
			IMutableFlexProjectSettings settings = project.getFlexProjectSettingsClone();
			settings.setDataModelLocation(file.getProjectRelativePath().toPortableString());
			try {
				project.setProjectDescription(settings, null);
			} catch (CoreException e) {
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}
		}
		
	}
	
	/**
	 * Refreshes one service in the background. On success its marker is set to OK; on failure a
	 * warning marker is put on its linked file, worded for authentication when the refresh
	 * required it. The UI-side merge is then scheduled either way.
	 */
	private class ServiceRefreshJob extends WorkspaceJob {

		private IFlexService fService;
		private IActionScriptProject fProject;
		
	    public ServiceRefreshJob(IFlexService service, IActionScriptProject project) {
	    	super(Messages.getString("ServicesManager.AutoRefreshServiceJob")); //$NON-NLS-1$
	    	fService = service;
	    	fProject = project;
	    }
		
		@Override
		public IStatus runInWorkspace(IProgressMonitor monitor) {
			IFlexService newService = null;
			boolean authenticationRequired = false;
			IFlexProject flexProject = FlexProjectManager.getFlexProjectByName(fProject.getProject().getName());
			try {
				newService = fService.refreshWithoutUI(monitor);
				if (newService != null) {
					ServiceMarkerHandler.markOk(flexProject, fService);
				}
			}
			catch (AuthenticationRequired are) {
				authenticationRequired = true;
			}
			catch (Exception e) {

			}
			finally {
				
				// Any error while refreshing service adds a warning marker
				if (newService == null) {
					String serviceFile = getServiceFile(fService);
					IProject project = fProject.getProject();
					// The marker goes on the linked file inside the project's services folder.
					IFolder folder = project.getFolder("services"); //$NON-NLS-1$
					IFile file = folder.getFile(serviceFile);
					if (file != null) {
						if (authenticationRequired) {
							ServiceMarkerHandler.markWarning(flexProject, file, fService, Messages.getString("ServicesManager.AuthenticationWarning")); //$NON-NLS-1$
						}
						else {
							ServiceMarkerHandler.markWarning(flexProject, file, fService, Messages.getString("ServicesManager.AutoRefreshFailure")); //$NON-NLS-1$
						}
					}
				}
			}
			// Scheduled after both success and failure; on failure it carries a null new service,
			// which the UI job uses to redraw only the old node.
			Job newJob = new ServicesPanelRefresh(fService, newService, fProject);
			newJob.setSystem(true);
			// Uses this job's scheduling rule, the project, for the follow-up UI job.
			newJob.setRule(getRule());
			newJob.schedule();
			return Status.OK_STATUS;
		}
		
	}

	
	/**
	 * Runs on the UI thread. If the project is still active, a failed refresh redraws the old
	 * node, and a successful one saves the tree state, merges and persists through updateService.
	 * For an inactive project only the merge and save are done, without touching the view.
	 */
	private class ServicesPanelRefresh extends UIJob {

		private IFlexService fService;
		private IFlexService fNewService;
		private IActionScriptProject fProject;
		
	    public ServicesPanelRefresh(IFlexService service, IFlexService newService, IActionScriptProject project) {
	    	super("ServiceRefreshJob"); //$NON-NLS-1$
	    	fService = service;
	    	fNewService = newService;
	    	fProject = project;
	    }

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (getActiveProject() == fProject) {
				if (fNewService == null) {
					// Service refresh failed and a warning marker is added
					// Use the existing service for refreshing the Services Panel
					if (page != null) {
						ServiceExplorerView view = (ServiceExplorerView) page.findView("com.adobe.flexbuilder.dcrad.views.DataServicesView"); //$NON-NLS-1$
						if (view != null) {
							view.refreshServiceNode(fService);
						}
					}
				}
				else {
					//Save the expand state of tree of current project before updating the service.
					if (page != null) {
						ServiceExplorerView view = (ServiceExplorerView) page.findView("com.adobe.flexbuilder.dcrad.views.DataServicesView"); //$NON-NLS-1$
						if (view != null) {
							view.saveTreeviewState(fProject);
						}
					}
					
				    // The merged service replaces the old one and is persisted for the active
				    // project, which equals fProject on this branch.
				    fService = ServiceMergeManagerFactory.getMergeManager(fService, fNewService).merge();
				    try {
						updateService(fService);
					} catch (PersistenceException e) {
						DCRADPlugin.log(e.getLocalizedMessage(), e);
					}
				}
			}
			else {
				//Do not refresh UI only
				if (fNewService != null) {
					fService = ServiceMergeManagerFactory.getMergeManager(fService, fNewService).merge();
					updateServices(fProject, new IFlexService[] {fService});
				}
			}
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * Null or empty input does nothing. Otherwise the services are resolved against the project's
	 * fml, code is generated and the fml saved; errors are shown in a dialog instead of thrown.
	 */
	public void updateServices(IActionScriptProject project, IFlexService[] services) {
		if (services == null || services.length == 0) {
			return;
		}
		
		String projectName = project.getProject().getName();
		
		// Guarantees an entry exists, so the cache update after the try block always finds one.
		synchronized (this.fProjectServicesMap) {
			if (!this.fProjectServicesMap.containsKey(projectName)) {
				fProjectServicesMap.put(projectName, new ProjectServices());
			}
		}

		try {
			//Interim solution to checking updated services for validity before adding them to the collection.
			DataServicePersistenceManager persistanceManager = DataServicePersistenceManager.getInstance();
			IFile fmlFile = getFMLFileForProject(project);
			Model model = persistanceManager.resolveModel(services, fmlFile);
			generateVO(model, services, project);
			persistanceManager.saveModel(services, fmlFile);
		} catch (PersistenceException e) {
			// When the save failed with an IOException cause, the services are added to the cache
			// here as well as below.
			if (e.getCause() instanceof IOException) { 
				synchronized (fProjectServicesMap) {
					ProjectServices projectServices = fProjectServicesMap.get(projectName);
					for (int i = 0; i < services.length; i++) {
						projectServices.add(services[i]);
					}
				}
			} 
			IStatus status = new Status(IStatus.ERROR, Messages
					.getString("ServiceExplorerView.plugin_name"),  //$NON-NLS-1$
					Messages
							.getString("ServiceExplorerView.fml_file_write_exception"), e); //$NON-NLS-1$
			// Get the shell
			Shell shell = DCRADPlugin.getShell();
			//Show error to the user
			ErrorDialog.openError(shell, Messages.getString("ServiceExplorerView.fml_file_error_update_service"), //$NON-NLS-1$
							Messages.getString("ServiceExplorerView.fml_file_write_error"),                         //$NON-NLS-1$
							status);
		} catch (ModelResolveException e) {
			IStatus status = new Status(IStatus.ERROR, Messages
					.getString("ServiceExplorerView.plugin_name"),  //$NON-NLS-1$
					Messages
							.getString("ServiceExplorerView.fml_model_resolve_exception"), e); //$NON-NLS-1$
			// Get the shell
			Shell shell = DCRADPlugin.getShell();
			ErrorDialog.openError(shell, Messages.getString("ServiceExplorerView.fml_file_error_update_service"), //$NON-NLS-1$
							Messages.getString("ServiceExplorerView.fml_file_write_error"),                         //$NON-NLS-1$
							status);
		}
		
		// Reached after success and after any caught failure, so the cache takes the new services
		// even when the fml was not written; add() replaces cached services of the same name.
		synchronized (fProjectServicesMap) {
			ProjectServices projectServices = fProjectServicesMap.get(projectName);
			for (int i = 0; i < services.length; i++) {
				projectServices.add(services[i]);
			}
		}
		
	    refreshResources(project);
	    notifyProjectChange();
	}
	
	/**
	 * Rebuilds a project's cache from its fml while holding the lock on the services map. The
	 * entry and the dangling types are dropped, the services are loaded again, and each service
	 * whose name existed before gets its old status back. Load exceptions propagate and leave the
	 * entry removed.
	 */
	public void reloadProjectServices(IActionScriptProject asProject) throws InvalidFMLException, ModelResolveException {
		synchronized (this.fProjectServicesMap) {
			String projectName = asProject.getProject().getName();
			Map<String, IFlexService> oldServicesMap = null;
			ProjectServices projectServices =  this.fProjectServicesMap.get(projectName);
			if (projectServices != null) {
				// A copy of the old map is taken, so clearing the entry does not lose the statuses
				// to be restored.
				oldServicesMap = projectServices.getServicesMap();
			}
			// Passing false keeps the active project and sends no notification during the reload.
			removeAllServiceForProject(asProject, false);
			ServicesGenerationManager.getInstance().loadProjectServices(asProject);
			projectServices =  this.fProjectServicesMap.get(projectName);
			
			if (projectServices != null) {
				Map<String, IFlexService> newServicesMap = projectServices.getServicesMap();
				if (oldServicesMap != null && newServicesMap != null) {
					// Keep the status of services that survived the reload
					for (Map.Entry<String, IFlexService> entry : oldServicesMap.entrySet()) {
						IFlexService service = newServicesMap.get(entry.getKey());
						if (service != null) {
							// For example, a service named "Emp" cached with some status before
							// the reload gets that status back; services new to the fml keep
							// whatever status the load gave them.
							service.setStatus(entry.getValue().getStatus());
						}
					}
				}
				projectServices.setValid(true);
			}
		}
		
	}
	
	/**
	 * Read by the resource listener for each POST_CHANGE event, so the new setting applies from
	 * the next workspace change on.
	 */
	public void setAutoRefreshServiceEnabled(boolean enabled) {
		fAutoRefreshServices = enabled;
	}
}
