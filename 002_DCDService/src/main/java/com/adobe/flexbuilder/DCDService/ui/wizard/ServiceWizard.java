/*
 * Drives a JFace wizard that either connects new data services or shows and edits the properties
 * of an existing one. Static entry points store the shared input params in a static field, then
 * `show` builds the wizard, keeps it in the static `wizard` field and opens it in a
 * `ServiceWizardDialog`. The static getters read those params, so `setServiceWizardInputParams`
 * must run before any instance is built. `addPages` chooses pages by action, taking server-type
 * wizards from `ExtensionManager` for connect actions or an `IServiceProperties` extension for
 * ShowProperties. On finish, service types are merged with the existing entities, the user renames
 * clashing types in `EntityCollisionDialog`, and the linked service file name is stored in the
 * first service's config.
 */
package com.adobe.flexbuilder.DCDService.ui.wizard;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.DataServicesIcons;
import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.ServiceConfigParams;
import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.internal.ExtensionManager;
import com.adobe.flexbuilder.DCDService.core.internal.MergeConflictException;
import com.adobe.flexbuilder.DCDService.core.internal.TypeMergeManagerFactory;
import com.adobe.flexbuilder.DCDService.extensions.IServiceProperties;
import com.adobe.flexbuilder.DCDService.extensions.IServiceWizard;
import com.adobe.flexbuilder.DCDService.utils.DCDNameReconciler;
import com.adobe.flexbuilder.axis2.utils.DCDServiceASNameValidator;
import com.adobe.flexbuilder.axis2.utils.DCDServiceKeywordAnalyzer;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.entity.DataProperty;
import fiber.core.api.type.StructuredTypeChild;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ServiceWizard extends Wizard implements INewWizard {

	/**
	 * Page of server-type icons, created only when connecting through the icon page; while it is
	 * the current page, canFinish returns false.
	 */
	public DataServicesMainPage datawizardpage;
	
	/**
	 * Most recently built instance; show replaces it on each call, and performFinish and the
	 * direct-connect path read it instead of this.
	 */
	static ServiceWizard wizard;
	
	public boolean isNew = false;

	/**
	 * Selects the window title, which pages addPages adds, and which branch canFinish,
	 * performFinish and createServicesFolder take.
	 */
	public ServiceWizardActionEnum action;
	
	public String folderName;

	public IPath fileLocation;

	public String url;
	
	public String packageName;
	
	public String className;

	public String serviceType;

	/**
	 * Service being edited for ShowProperties; null for both connect actions.
	 */
	public IFlexService service;
	
	/**
	 * Services produced by a connect action; performFinish reconciles and merges them, and show
	 * returns them when the dialog reports it finished.
	 */
	public IFlexService[] createdServices;

	/**
	 * Properties extension for the edited service's server type, set by addPropertiesPages; if it
	 * stays null, canFinish returns false for ShowProperties.
	 */
	public IServiceProperties properties = null;

	/**
	 * Maps each accepted server-type wizard to its server type string; addImportPages uses the
	 * presence of an entry to decide whether to add that wizard's pages.
	 */
	public HashMap<IServiceWizard, String> wizards = new HashMap<IServiceWizard, String>();
	
	/**
	 * For connect actions, this wizard's canFinish decides whether Finish is enabled, and its
	 * getLinkedServiceFile supplies the linked file.
	 */
	public IServiceWizard activeWizard;

	/**
	 * Server type requested through createServiceDirectly; in the direct path, addImportPages uses
	 * only the wizard whose type equals it.
	 */
	private String serverForWizard;
	
	/**
	 * Shared by every instance and static helper; the constructor may read it for the window
	 * title, so it must be set before any instance is built.
	 */
	private static ServiceWizardInputParams serviceWizardInputParams;

	/**
	 * Method to be used to set the Input params needed to create/configure a DCDService. 
	 * @param serviceWizardInputParams
	 */
	public static void setServiceWizardInputParams(ServiceWizardInputParams serviceWizardInputParams)
	{
		ServiceWizard.serviceWizardInputParams = serviceWizardInputParams;
	}
	/**
	 * For connect actions called from FB, the title includes the project name read from the static
	 * params.
	 */
	public ServiceWizard(ServiceWizardActionEnum action, IFlexService service) {
		
		this.action = action;
		this.service = service;
		// There are no braces here: the first else belongs to the isCalledFromFB test, and the
		// following else if belongs to this action test.
		if(action.equals(ServiceWizardActionEnum.ConnectService) || (action.equals(ServiceWizardActionEnum.ConnectDirectlyToService)))
			if (isCalledFromFB()) {
				this.setWindowTitle(Messages.getString("ServiceWizard.newTitleForFB",
						(String)getProjectProperties().get(ProjectConfigParams.PROJECT_NAME)));	
			} else {
				this.setWindowTitle(Messages.getString("ServiceWizard.newTitle"));
			}
		else if (action.equals(ServiceWizardActionEnum.ShowProperties)) {
			this.setWindowTitle(Messages.getString("ServiceWizard.properties")); 
		}	
		this.setDefaultPageImageDescriptor(ImageUtil
				.getImageDescriptor(ImageUtil.SERVICEIMPORT_WIZARD_160x60));
	}

	/**
	 * Returns the services created by the connect wizard, or null when the dialog is cancelled or
	 * does not report finished.
	 */
	public static IFlexService[] createService(ServiceWizardInputParams serviceWizardInputParams){
		ServiceWizard.setServiceWizardInputParams(serviceWizardInputParams);
		return show(ServiceWizardActionEnum.ConnectService, null, null);
	}
	
	/**
	 * Returns true only when the user closed the properties dialog with OK.
	 */
	public static boolean showPropertiesOf(ServiceWizardInputParams serviceWizardInputParams, IFlexService service) {
		ServiceWizard.setServiceWizardInputParams(serviceWizardInputParams);
		IFlexService[] result = show(ServiceWizardActionEnum.ShowProperties, service, null);
		if (result == null) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * serverType selects the single server wizard whose pages are shown, skipping the icon page.
	 */
	public static IFlexService[] createServiceDirectly(ServiceWizardInputParams serviceWizardInputParams , String serverType)
	{
		ServiceWizard.setServiceWizardInputParams(serviceWizardInputParams);
		return show(ServiceWizardActionEnum.ConnectDirectlyToService, null, serverType);	
	}
	/**
	 * With no service, returns createdServices only when the dialog returns OK and its finished
	 * flag is set; otherwise it returns null. With a service, an OK result returns that service in
	 * a one-element array.
	 */
	private static IFlexService[] show(ServiceWizardActionEnum action, IFlexService service, String serverForWizard) {
		if (service == null)
		{
			ServiceWizardDialog dialog;		
			wizard = new ServiceWizard(action, null);
			// Outside FB, the generic title replaces the one set by the constructor.
			if(!serviceWizardInputParams.isCalledFromFB())
				wizard.setWindowTitle(Messages.getString("Fiber.WizardTitle"));
			
			// Must be set before the dialog opens, because addPages reads it while the dialog
			// builds its pages.
			wizard.serverForWizard = serverForWizard;
			dialog = new ServiceWizardDialog(null, wizard);	
			int returnCode = dialog.open();
			if(returnCode != Window.OK) {
				return null;
			}
			
			if(dialog.finished)
			return wizard.createdServices;
		}
		else
		{
			wizard = new ServiceWizard(action,service);
			if(!serviceWizardInputParams.isCalledFromFB())
				wizard.setWindowTitle(Messages.getString("Fiber.WizardTitle"));
			
			ServiceWizardDialog dialog = new ServiceWizardDialog(null, wizard);
			// create builds the shell and pages before open shows them.
			dialog.create();
			int returnCode = dialog.open();
			if(returnCode == Window.OK) {
				return new IFlexService[]{service};
			}
			return null;
		}
	
		return null;
	}

	/**
	 * The icon page is tested first, so Finish stays disabled there whatever the extensions
	 * report; after that, the properties extension or the active wizard decides.
	 */
	public boolean canFinish() {
		
		if (datawizardpage != null && datawizardpage.isCurrentWizardPage()) {
			return false;
		}
		
		if (action.equals(ServiceWizardActionEnum.ShowProperties)) {
			if (properties != null) {
				return properties.canFinish();
			} else {
				return false;
			}
			
		} else {
			if (activeWizard != null) {
				return activeWizard.canFinish();
			} else {
				return false;
			}
		}		
	}
	public void addPages() {
		
		DataServicesIcons.initPluginImages();
		
		 
		// The container cast holds because show always hosts this wizard in a ServiceWizardDialog.
		if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			((ServiceWizardDialog) this.getContainer()).setPageSize(750, 475);
		} else
			((ServiceWizardDialog) this.getContainer()).setPageSize(650, 418);

		if (action.equals(ServiceWizardActionEnum.ConnectService) )		
		addImportPages(false);
		else if (action.equals(ServiceWizardActionEnum.ShowProperties))
		{
			// The edited service's package name is copied before its property pages are built.
			this.packageName = this.service.getPackageName();
			addPropertiesPages();
		}
		else if  (action.equals(ServiceWizardActionEnum.ConnectDirectlyToService))
		{
			addImportPages(true);
		}			
	}
	/**
	 * If no properties extension is registered for the service's server type, no pages are added.
	 */
	private void addPropertiesPages() {
		
		properties = ExtensionManager.getInstance()
			.getServicePropertiesForServerType(this.service.getServerType());
		
		if (properties != null) {
			
			// init runs before getConfigurationPages so the extension can build its pages from the
			// project properties and the service.
			properties.init(serviceWizardInputParams.getProjectProperties(), this.service);
			if (properties.getConfigurationPages() != null) {
				for (WizardPage page : properties.getConfigurationPages()) {
					
					addPage(page);
				}	
			}
		}
	}
	
	private void addImportPages(boolean connectDirectlytoService) {
		
		// An empty project server type makes every server type that passes the FB filter
		// acceptable below.
		String projectType = serviceWizardInputParams.getProjectProperties()
				.get(ProjectConfigParams.DCDSERVER_TYPE);
		String[] serverAvailable = ExtensionManager.getInstance().getAllServerTypes();
		//If service wizard dialog is called from Data Services icon.
		if(!connectDirectlytoService)
		{
			datawizardpage = new DataServicesMainPage(serviceWizardInputParams.getProjectProperties(),
					serviceWizardInputParams.getHelpIDs().get(ServiceWizardInputParams.ServiceWizardHelpID.SERVICESWIZARD_ICONPAGE));
			addPage(datawizardpage);
			
			for (int i = 0; i < serverAvailable.length; i++) {

				IServiceWizard serviceWizard = ExtensionManager
						.getInstance().getWizardForServerType(serverAvailable[i]);
				// Outside FB, ColdFusion and PHP are skipped entirely; inside FB, every type
				// passes this test.
				if (serviceWizardInputParams.isCalledFromFB() || !(serverAvailable[i].equals("ColdFusion") || serverAvailable[i].equals("PHP"))) {					
					// Rules are tried in order: the type matches the project's server type;
					// HTTPService or WebService; any type when the project has none; otherwise
					// anything except PHP, ColdFusion, BlazeDS and LCDS. For example, project type
					// PHP inside FB accepts PHP and WebService and rejects LCDS.
					if (serverAvailable[i].equals(projectType)) {
						wizards.put(serviceWizard, serverAvailable[i]);
						
					} else if (serverAvailable[i].equals("HTTPService")
							|| serverAvailable[i].equals("WebService")) {

						wizards.put(serviceWizard, serverAvailable[i]);						
					} else if (projectType.equals("")) {
						
						wizards.put(serviceWizard, serverAvailable[i]);						
					} else if (!(serverAvailable[i].equals("PHP")
							|| serverAvailable[i].equals("ColdFusion")
							|| serverAvailable[i].equals("BlazeDS")
							|| serverAvailable[i].equals("LCDS"))) {
						
						wizards.put(serviceWizard, serverAvailable[i]);
						
					}

					// Only accepted wizards are initialised; setWizard binds each of their pages
					// to this wizard before it is added.
					if (wizards.get(serviceWizard) != null) {
						try {
							serviceWizard.init(serviceWizardInputParams.getProjectProperties());
							if (serviceWizard.getConfigurationPages() != null) {
								for (WizardPage page : serviceWizard
										.getConfigurationPages()) {
									page.setWizard(this);

									addPage(page);
								}
								
							}

						} catch (Exception e) {
							// A wizard whose init or pages throw is logged and dropped from the
							// map.
							DCDServicePlugin.log(e.getLocalizedMessage(), e);
							wizards.remove(serviceWizard);
						}
					}
				}	
		
			}
		}
		//If called from context menu and connect directly to service option selected 
		else
		{
			// Only the wizard for serverForWizard is used; it becomes the active wizard, and the
			// method returns as soon as its pages are added.
			for (int i = 0; i < serverAvailable.length; i++) {
				
				if (serverAvailable[i].equals(serverForWizard)){			
					try {
						IServiceWizard serviceWizard = ExtensionManager
						.getInstance().getWizardForServerType(serverAvailable[i]);
						serviceWizard.init(serviceWizardInputParams.getProjectProperties());
						// It enters the wizards map only when its type matches the project's
						// server type.
						if (serverAvailable[i].equals(projectType)) {
							wizards.put(serviceWizard, serverAvailable[i]);
						} 
						if (serviceWizard.getConfigurationPages() != null) {
							for (WizardPage page : serviceWizard
									.getConfigurationPages()) {								
								page.setWizard(this);
								addPage(page);
							}
						}
						// wizard is the static field, which show set to this same instance before
						// opening the dialog.
						wizard.activeWizard = serviceWizard;
						return;
					} catch (Exception e) {
						// On failure the error is logged, and the loop moves on to the next server
						// type.
						DCDServicePlugin.log(e.getLocalizedMessage(), e);
						
					}
				}
			}
			// Reached only when no server type matched or the matching wizard failed; with
			// assertions enabled, this throws AssertionError.
			assert false;
		}
		
		
	}
	/**
	 * Nothing to do here: setup comes from the constructor and the static input params.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/**
	 * Cancel is always allowed.
	 */
	public boolean performCancel() {
		return true;
	}	

	public boolean performFinish() {

		// For ColdFusion, PHP, LCDS, BlazeDS and HTTPService, the properties dialog finishes
		// without any merge; other types merge the edited service again.
		if (action.equals(ServiceWizardActionEnum.ShowProperties))	{
			
			if(wizard.service.getServerType().equals("ColdFusion")
					|| wizard.service.getServerType().equals("PHP")
					|| wizard.service.getServerType().equals("LCDS")
					|| wizard.service.getServerType().equals("BlazeDS")
					|| wizard.service.getServerType().equals("HTTPService")){
				return true;
			}		
	
			return merge(new IFlexService[]{wizard.service},true);
		}
		
		// For connect actions, function names of each created service are reconciled before the
		// types are merged.
		for (int i = 0;i< createdServices.length; i++){
			DCDNameReconciler.instance().reconcileFunctionNames(createdServices[i]);
		}
		
		return merge(createdServices,true);		
	}

	/**
	 * fork is false, so the runnable runs on the UI thread, where it can open
	 * EntityCollisionDialog; the run cannot be cancelled. Exceptions from the run are logged, and
	 * the method still returns true, so the wizard closes either way.
	 */
	private boolean merge(IFlexService [] services,final boolean createLinkFile) {

		
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		try {
			dialog.run(false, false, new IRunnableWithProgress() {
				
				// The merge is simulated first. On an ANNOTATION_EXISTS conflict with a managed
				// new type, its DataManagement annotation group is removed and the merge is
				// simulated again; that removal stays on entity1 even when the retry fails.
				private boolean isMergable(IComplexType entity1, IComplexType entity2){
					try {
						TypeMergeManagerFactory.getEntityMergeManager().simulateMerge(entity1, entity2);
						return true;
					} catch(MergeConflictException mce) {
						if (mce.getReason() == MergeConflictException.MergeConflictReason.ANNOTATION_EXISTS_CANNOT_BE_MERGED) {
							if (entity1.getIsManaged()) {
								entity1.removeAnnotationGroup("DataManagement");
								entity1.annotationsValidated();
								try {
									TypeMergeManagerFactory.getEntityMergeManager().simulateMerge(entity1, entity2);
									return true;
								} catch(MergeConflictException mce1) {
									return false;
								}
							}
						}
						return false;
					}
				}

            public void run(IProgressMonitor monitor) throws InvocationTargetException,
                    InterruptedException {

                // The total work is 100 units; 20 are reported at the start and the rest only
                // through done.
                monitor.beginTask(Messages.getString("ServiceWizard.creating"),100); //$NON-NLS-1$ //$NON-NLS-2$
                
                monitor.worked(20);
                String linkName = "";
               
                // Collects types that need renaming, keyed by name; only the first type seen for
                // each name is kept.
                Map<String, IComplexType> entityMap = new HashMap<String, IComplexType>();
                
                for(IFlexService service : services) {
                		                	
                	IComplexType[] entities = service.getTypes().toArray(new IComplexType[0]);
                	
                	for (IComplexType s : entities) {
                		            		
                		try {
            				// A type whose name fails validation against the existing services,
            				// checked with an empty entity map, is queued for renaming.
            				NameValidationUtils.validateEntityNameAgainstExistingServicesAndEntities(s.getName(), getServices(), new HashMap<String, IComplexType>(0)); 
            			} catch (InvalidNameException e) {
            				
            				if (!entityMap.containsKey(s.getName())) {
            					entityMap.put(s.getName(), s);
            				}
            			}
                		// When an existing entity has the same name, a mergeable pair is replaced
                		// in the service by the merged type; otherwise the new type is queued for
                		// renaming.
                		IComplexType existingEntity = serviceWizardInputParams.getEntityMap().get(s.getName());
                		if(existingEntity != null) {
                			if (isMergable(s,existingEntity)) {
                				service.replaceType(TypeMergeManagerFactory.getEntityMergeManager().merge(existingEntity,s));
                				
                			} else {
                				if (!entityMap.containsKey(s.getName())) {
                					entityMap.put(s.getName(), s);
                				}
                			}
                		}
                	}
                }
                
                // Collisions from all services are resolved together; services[0] supplies the
                // prefix for default new names.
                if (entityMap.size() != 0) {
                	resolveEntityCollisions(entityMap.values(), services[0], services);
                }
                
                // The linked file name, or an empty string when no file is produced, is recorded
                // as a config param of the first service.
                if (createLinkFile) 
                {
	                 linkName = createServicesFolder();
	                 if(services[0].getConfig() !=null)
	                 	services[0].getConfig().addParam(ServiceConfigParams.SERVICE_LINKED_FILE.attributeName(),linkName);
                }
                monitor.done();
            }
        });
	} catch (InterruptedException e) {	    				
			DCDServicePlugin.log(e.getLocalizedMessage(), e);
		} catch (InvocationTargetException e) {			
			DCDServicePlugin.log(e.getLocalizedMessage(), e);			
		}
		return true;
	}
	
	/**
	 * Creates the services folder when it is missing, then asks the properties extension
	 * (ShowProperties) or the active wizard for the linked file. Returns that file's name, or an
	 * empty string when there is no folder, no file, or any exception.
	 */
	private String createServicesFolder() {

		try {
			IFolder servicesFolder = serviceWizardInputParams.getServicesFolder();
			
			if(servicesFolder == null) 
				return "";
			
			if(!servicesFolder.exists())
				servicesFolder.create(false,true,null);
										
			IFile linkedFile = null;
			if (action.equals(ServiceWizardActionEnum.ShowProperties))
			 linkedFile = properties.getLinkedServiceFile(servicesFolder);	
			else
			 linkedFile = activeWizard.getLinkedServiceFile(servicesFolder);
			if(linkedFile == null) return "";
			return linkedFile.getName();
		} catch (Exception e) {
			
			DCDServicePlugin
			.log(e.getLocalizedMessage(), e);			
		}
		return "";
	}

	/**
	 * Opens a 500x500 dialog centred on the wizard shell: for a shell at x=100 with width 800, x =
	 * 100 + 400 - 250 = 250, so the dialog's centre is 500, the same as the shell's centre.
	 */
	private void resolveEntityCollisions(Collection<IComplexType> serviceEntities, IFlexService serviceLocal, IFlexService[] services) {
		EntityCollisionDialog dialog = new EntityCollisionDialog(this.getShell(), serviceEntities, serviceLocal);
		dialog.create();	
		dialog.getShell().setBounds(getShell().getLocation().x + getShell().getSize().x/2 - 250, 
									getShell().getLocation().y + getShell().getSize().y/2 - 250, 500, 500);
		dialog.getShell().setSize(500, 500);
		dialog.getShell().setText(Messages.getString("EntityCollisionDialog.title"));
		int result = dialog.open();
		if (result == Window.OK) {			
			
			for (EntityCollisionDialog.NewServiceEntity s : dialog.newEntities) {
				String oldName = s.entity.getName();
				// A blank new name defaults to serviceName_oldName; for example, service Orders
				// and type Item give Orders_Item.
				if (s.newName.trim().equals("")) {
					s.newName = serviceLocal.getName() + "_" +oldName;
				}
			}
			updateEntityReferences(dialog.newEntities, services);
			
		}
		
		//Check if there are conflicts again
		Map<String, IComplexType> entityMap = new HashMap<String, IComplexType>();
		for (IFlexService createdService : services) {
	    	IComplexType[] entities = createdService.getTypes().toArray(new IComplexType[0]);
	    	
	    	for (IComplexType s : entities) {
	    		IComplexType existingEntity = serviceWizardInputParams.getEntityMap().get(s.getName());
	    		if(existingEntity != null) {
	    			if (TypeMergeManagerFactory.getEntityMergeManager().isMergeable(s, existingEntity)) {
	    				createdService.replaceType(TypeMergeManagerFactory.getEntityMergeManager().merge(existingEntity,s));
	    				
	    			} else {
	    				if (!entityMap.containsKey(s.getName())) {
	    					entityMap.put(s.getName(), s);
	    				}
	    			}
	    		}
	    	}
		}
    
	    // Recurses until no clash remains; if the user cancels, nothing is renamed, so the dialog
	    // appears again.
	    if (entityMap.size() != 0) {
	    	resolveEntityCollisions(entityMap.values(), serviceLocal, services);
	    }
	}
	
	/**
	 * References are updated across all types of all services, and each conflicting entity is
	 * renamed only after that. The rename must come last, because every comparison uses the
	 * entity's old name.
	 */
	private void updateEntityReferences(List<EntityCollisionDialog.NewServiceEntity> conflictEntities, IFlexService[] services) {
		 DefinitionFactory defFactory = ServicesFactory.definitionFactory;
		 
		 for (EntityCollisionDialog.NewServiceEntity conflictEntity : conflictEntities) {
			 for (IFlexService flexService : services) {
				 for (IComplexType serviceEntity : flexService.getTypes()) {
					 Map<DataProperty,String> dataProperties = new HashMap<DataProperty,String>();
					 for (StructuredTypeChild property : serviceEntity.getTypeChildren()) {
						 if (property instanceof DataProperty) {		    
							 DataProperty dataProperty = (DataProperty) property;
							 String typeExpression = dataProperty.getTypeExpression();
							 // Only exact matches of the old name or old name plus "[]" are
							 // changed; for example, Item[] becomes Orders_Item[] while ItemList
							 // is left alone.
							 if (typeExpression.equals(conflictEntity.entity.getName()) || typeExpression.equals(conflictEntity.entity.getName()+"[]")) {
								 
								 String newTypeExpression = typeExpression.replace(conflictEntity.entity.getName(), conflictEntity.newName);						
								 //save a list of changed properties
								 dataProperties.put(dataProperty,newTypeExpression);							    	
							 }
						 }	       
					 }
					 
					 // Changes are collected first and applied afterwards, so children are not
					 // altered while getTypeChildren is being iterated. Each property is replaced
					 // by one with the same location and name and the new type expression.
					 for(Map.Entry<DataProperty, String> entry : dataProperties.entrySet()) {
						 serviceEntity.removeChildByName(entry.getKey().getName());
						 serviceEntity.addChild(defFactory.newDataProperty(entry.getKey().getLocation(), entry.getKey().getName(), entry.getValue()));
					 }
					 
				 }
				 // An implicit service tied to the renamed entity is renamed to the new name plus
				 // Service, and it is relinked to the new entity name.
				 if (flexService.isImplicitService() && flexService.getImplicitServiceEntityName().equals(conflictEntity.entity.getName())) {
					 flexService.setName(conflictEntity.newName + "Service");
					 flexService.setImplicitServiceEntityName(conflictEntity.newName);
				 }        	
			 }
			 conflictEntity.entity.setName(conflictEntity.newName);
		 }
		 
		 //Force the services and entities to refresh
		 for(IFlexService flexService : services) {
			 // The types are copied into a new list, cleared, and set back, so each service is
			 // handed a fresh collection.
			 Collection<IComplexType> serviceEntities = new ArrayList<IComplexType>(flexService.getTypes());
			 flexService.setTypes(null);
			 flexService.setTypes(serviceEntities);
		 }
	}
	
	/**
	 * Returns the project properties from the wizard input params
	 * @return Project properties
	 */
	public static HashMap<ProjectConfigParams, String> getProjectProperties() {
		// Reads the static params, so it throws NullPointerException if
		// setServiceWizardInputParams was never called.
		return serviceWizardInputParams.getProjectProperties();
	}
	
	/**
	 * Method to check whether serviceWizard is called from FlexBuilder
	 * @return true if serviceWizard is called from FlexBuilder
	 */
	public static boolean isCalledFromFB() {
		return serviceWizardInputParams.isCalledFromFB();
	}
	
	/**
	 * Returns the existing services from the wizard input params
	 * @return Collection of services
	 */
	private static Collection<IFlexService> getServices() {
		return serviceWizardInputParams.getServices();
	}
	
	/**
	 * Returns the existing entity map from the wizard input params
	 * @return Map<String, IComplexType>
	 */
	public static Map<String, IComplexType> getEntityMap() {
		return serviceWizardInputParams.getEntityMap();
	}
	
	
	
	/**
	 * A name must be non-empty, start with a letter, and contain only letters, digits and
	 * underscores. For example, "1abc" fails the start check and "my-svc" fails on '-'. An empty
	 * name gets the start-name message.
	 */
	public static void validateServiceName(String serviceName)throws Exception
	{
		if(!serviceName.equals(""))
		{
			char ch = serviceName.charAt(0);
			if(!Character.isLetter(ch))
			throw new Exception(Messages.getString("ServiceWizard.invalidServiceStartName"));
			char serviceNamechars[] = serviceName.toCharArray();
			for (int i = 0; i<serviceName.length(); i++){
				if(!(Character.isLetterOrDigit(serviceNamechars[i])) && serviceNamechars[i] != '_')			
				throw new Exception(Messages.getString("ServiceWizard.invalidServiceName"));
					
			}
		}
		else
			throw new Exception(Messages.getString("ServiceWizard.invalidServiceStartName"));		
	}
	
	
	
	/**
	 * Expects a non-empty name, since charAt(0) throws on an empty string. The first letter is
	 * uppercased first, so "orders" is checked as "Orders". Checks run in order against existing
	 * services, then keywords, then entities, all case-insensitive, and the first failure is
	 * thrown.
	 */
	public static void validateServiceNameforExistingServiceEntityOrKeyword(String serviceName)throws Exception
	{
		if(Character.isLowerCase(serviceName.charAt(0))) {
			String ch = serviceName.substring(0,1);
			ch = ch.toUpperCase();
			serviceName = ch + serviceName.substring(1,serviceName.length());
		}
		
		Collection<IFlexService> services = ServiceWizard.getServices();

		if (services != null) {
			for (IFlexService service : services) {
				if(service.getName().equalsIgnoreCase(serviceName))
					throw new Exception(Messages.getString("ServiceWizard.serviceAlreadyExists"));

			}				
		}
		DCDServiceKeywordAnalyzer as = new DCDServiceKeywordAnalyzer();
		
		if(as.isKeyword(serviceName.toLowerCase()))
		{
			throw new Exception(Messages.getString("ServiceWizard.keyWordError"));
		}
		
		Map<String, IComplexType> entityMap = ServiceWizard.getEntityMap();

		if (entityMap != null) {
			Collection<IComplexType> entities = entityMap
					.values();
			if (entities != null) {
				for (IComplexType entity : entities) {
					if (entity.getName().equalsIgnoreCase(
							serviceName)) {				
						
						throw new Exception(Messages.getString("ServiceWizard.entityAlreadyExists"));
					}
				}
			}
		}
	}
	
	/**
	 * Keywords are checked first, then existing services and the full entity map through
	 * NameValidationUtils.
	 */
	public static void validateEntityNameforExistingServiceEntityOrKeyword(String entityName)throws InvalidNameException
	{
		DCDServiceKeywordAnalyzer as = new DCDServiceKeywordAnalyzer();		
		if(as.isKeyword(entityName.toLowerCase()))
		{
			throw new InvalidNameException(Messages.getString("ServiceWizard.entityKeyWordError"));
		}
		
		NameValidationUtils.validateEntityNameAgainstExistingServicesAndEntities(entityName, getServices(), getEntityMap());		
	}
	
	
	/**
	 * A blank name, meaning null, empty or whitespace only, is accepted. Otherwise the
	 * ActionScript package rules apply, then the workspace's project-name rules, and the first
	 * error message found is thrown.
	 */
	public static void validatePackageName(String packageName) throws Exception {
		if(StringUtils.isBlank(packageName))
			return;
		
		String err = DCDServiceASNameValidator.validatePackageName(packageName);
        if (err != null)
        {
        	throw new Exception(err);
        }
        
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IStatus nameStatus = workspace.validateName(packageName, IResource.PROJECT);
        if (!nameStatus.isOK())
        {
        	throw new Exception(nameStatus.getMessage());
        }

	}
	
	/**
	 * Keeps only letters, digits and underscores; for example, "my-svc 2" becomes "mysvc2". A
	 * leading digit is kept, so the result may still fail validateServiceName.
	 */
	public static String cleanseServiceName(String serviceName)
	{	
		char ch;
		StringBuilder cleansedServiceName = new StringBuilder();
		for (int i = 0; i<serviceName.length(); i++){
		
			ch = serviceName.charAt(i);
			if(Character.isLetterOrDigit(ch) || ch == '_')
				cleansedServiceName.append(ch);
		}
		return cleansedServiceName.toString();
	}
	
	/**
	 * Orders wizards lexicographically by their implementation class's simple name.
	 */
	static final Comparator<IServiceWizard> WIZARD_CLASS_NAME_ORDER = new Comparator<IServiceWizard>()
    {
	  	public int compare(IServiceWizard W1, IServiceWizard W2)
	  	{
	    	return W1.getClass().getSimpleName().compareTo(W2.getClass().getSimpleName());
	  	}
    };
	
	
	private static class ImageUtil {

		private static final String SERVICEIMPORT_WIZARD_160x60 = "P_ServiceImport_60x60_N.png";

		/**
		 * Builds the image URL as the bundle root plus "icons/" plus the name; on any failure it
		 * logs the error and returns null.
		 */
		public static ImageDescriptor getImageDescriptor(String name) {
			String imagePath = "icons/";
			ImageDescriptor desc = null;
			try {
				URL installURL = Platform.getBundle("com.adobe.flexbuilder.DCDService").getEntry("/");
				URL url = new URL(installURL + imagePath + name);
				desc = ImageDescriptor.createFromURL(url);
				
			} catch (Exception e) {
				DCDServicePlugin.log(e.getLocalizedMessage(), e);
			}
			return desc;
		}

	}

}
