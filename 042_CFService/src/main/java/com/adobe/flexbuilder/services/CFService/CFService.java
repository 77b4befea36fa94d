/*
 * Builds and configures the model of a ColdFusion remote-object service for the service wizard.
 * The setters and validators fill the shared state first: service name, CFC file location, package
 * names, project settings and the message host. introspectService then derives config parameters
 * from the CFC path relative to the server root, runs a CFServiceIntrospector under a progress
 * dialog and keeps the result in fService. createFlexService wraps that call and defaults the
 * package name. When sample code came from a database table, performAutoTestui types the generated
 * CRUD operations with an entity built from dbModel and sets up data management and paging.
 * setHost and setProjectSettings must be called before validation or introspection, because those
 * paths read fHost and fProjectSettings.
 */
package com.adobe.flexbuilder.services.CFService;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPageParams;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.internal.EntityManageParams;
import com.adobe.flexbuilder.DCDService.core.internal.PageParams;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IServiceIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.ui.dialogs.HTMLMessageDialog;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;

public class CFService
{   
    /**
     * Chooses the existence rule in validateServiceLocation: a new service needs a CFC path that
     * does not exist yet, while an existing one needs the file to be there.
     */
    public boolean isNew; 
    
    /**
     * When true and dbModel is non-null, createFlexService runs performAutoTestui to type the
     * generated operations.
     */
    public boolean usedRDSForSampleGeneration = false;

    public boolean usedSampleGeneration = false;
    
    /**
     * Only setPackageName writes this, after validation passes. It is null until then, and
     * createFlexService then derives a default from the service name.
     */
    private String fPackageName;    

    /**
     * May still be null when introspectService passes it to setTypePackageName.
     */
    private String fEntityPackageName = null;
    
	/**
	 * Stored with its first letter upper-cased by setServiceName. It names the service, feeds the
	 * default package name and prefixes renamed links in createLinkedFileInProject.
	 */
	private String fServiceName = ""; //$NON-NLS-1$
    
    /**
     * Path to the .cfc file. validateServiceLocation stores it normalized through Path, and it is
     * resolved with DCRADPathResolverUtility before any file-system access.
     */
    private String fFileLocation = ""; //$NON-NLS-1$
    
    /**
     * Written by addEndpoint from the project settings on each introspection.
     */
    private String fURL; 
    
    /**
     * Folder the CFC must lie under. introspectService strips it from the file path to get the
     * relative location and the dotted source name.
     */
    private String fServerRoot = ""; //$NON-NLS-1$
    
    /**
     * Table description used for template generation and, in performAutoTestui, for the entity and
     * operation names.
     */
    public ServerCodeGenModel dbModel = new ServerCodeGenModel();
    
    /**
     * Last successfully introspected service, returned by getFlexService. It stays null until an
     * introspection succeeds.
     */
    private IFlexService fService;
	
	/**
	 * A field rather than a local, because the anonymous runnable in introspectService assigns it,
	 * and Java does not let an inner class assign a local variable.
	 */
	private boolean flag = true;
	
	/**
	 * Receives validation messages and page-complete state. Every validator asserts it is set.
	 */
	private IServiceHost fHost;
	
	/**
	 * Held by reference, not copied, so later changes made by the caller are seen by
	 * introspectService and addEndpoint.
	 */
	public HashMap<ProjectConfigParams, String> fProjectSettings;
	
	public CFService()
	{
		super();
	}
	
	/**
	 * Set the package name to use for the resulting ActionScript service. 
	 * 
	 * @param packageName The package name to use for the resulting ActionScript service. 
	 * @throws Exception if the package name is not valid
	 */
	public void setPackageName(String packageName) throws Exception
	{
		// validate 
		ServiceWizard.validatePackageName(packageName);
		// Reached only when validatePackageName did not throw, so a rejected name never replaces
		// the previous value.
		fPackageName = packageName;
	}
	
	/**
     * Set the package name to use for the entity. 
     * 
     * @param packageName The package name to use for the entity. 
     * @throws Exception if the package name is not valid
     */
    public void setEntityPackageName(String packageName) throws Exception
    {
        // validate 
        ServiceWizard.validatePackageName(packageName);
        // As with the service package, the field changes only when validation succeeds.
        fEntityPackageName = packageName;
    }
	
	public void setHost(IServiceHost host)
	{
		fHost = host;
	}
	
	/**
	 * Builds a fresh service on every call and returns null only when the introspector reports
	 * failure or throws IntrospectionException. An exception caught by the outer catch is only
	 * logged, so the service is still returned. Needs fProjectSettings, fServiceName and a
	 * fFileLocation ending in ".cfc".
	 */
	public IFlexService introspectService()
	{
		IProject project = DCRADServiceUtility.getProject(fProjectSettings.get(ProjectConfigParams.PROJECT_NAME));
		
		String modelFileLocation = fProjectSettings.get(ProjectConfigParams.MODEL_FILE_LOCATION);
		
		IFlexService flexService = null;
		flag = true;

		    // create an instance of the properly configured service
            flexService = ServicesFactory.newFlexService(fServiceName, project, modelFileLocation);
		    
			IFlexServiceConfig config = ServicesFactory.newFlexServiceConfig();
			flexService.setConfig(config);
			flexService.setServerType("ColdFusion");
			flexService.setServiceType(ServiceTypeEnum.RemoteObject);
			// Utlizing some of the configuration parameters for introspection
			
			String url =  fFileLocation;
			config.addParam(CFConfigParams.CFC_LOCATION.attributeName(), new Path(fFileLocation).toString());
			
			String fileName = new Path(url).lastSegment();
			// The search runs on the lower-cased name so ".CFC" matches as well. For example,
			// ".../app/Orders.cfc" gives "Orders". Without a ".cfc" suffix, lastIndexOf returns -1
			// and substring throws, which is why validateServiceLocation requires the suffix.
			fileName = fileName.substring(0, fileName.toLowerCase().lastIndexOf(".cfc"));

			config.addParam(CFConfigParams.CFC_CLASS_NAME.attributeName(), fileName);

			flexService.setDestination("ColdFusion");

			String folderName = DCRADPathResolverUtility.resolvePath(getServerRoot()).toString();
			String fileLocation = DCRADPathResolverUtility.resolvePath(fFileLocation).toString();
	        String device = new Path(fileLocation).getDevice();
	        // Drops the leading segments the file shares with the server root. For example, root
	        // "C:/wwwroot" and file "C:/wwwroot/app/Orders.cfc" share 1 segment, leaving
	        // "app/Orders.cfc".
	        String relativePath = new Path(fileLocation).removeFirstSegments(
	        		new Path(fileLocation).matchingFirstSegments(new Path(folderName))).toString();

	        // Removes a device prefix such as "C:" if it is still on the string, so only the
	        // folders below the root remain. replaceFirst treats the device as a regular
	        // expression.
	        if(device != null){
	        	relativePath = relativePath.replaceFirst(device, "");
	        }
	        
	        // Strips every leading slash, so the stored relative location and the dotted source
	        // never start with a separator or a dot.
	        while(relativePath.startsWith("/")){
	        	relativePath = relativePath.substring(1);
	        }
	        
			config.addParam(CFConfigParams.CFC_RELATIVE_LOCATION.attributeName(), relativePath);
			
        	config.addParam(CFConfigParams.COLDFUSION_SERVER_ROOT_URL.attributeName(),
        			fProjectSettings.get(ProjectConfigParams.SERVER_ROOT_URL));
        	config.addParam(CFConfigParams.COLDFUSION_SERVER_CONTEXT_ROOT.attributeName(),
        			fProjectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT));
        	config.addParam(CFConfigParams.COLDFUSION_METHOD_ACCESS_LEVEL.attributeName(),
        			fProjectSettings.get(ProjectConfigParams.COLDFUSION_METHOD_ACCESS_LEVEL));
        	
        	// Must run after the config params are added. It reads fProjectSettings and also
        	// updates fURL.
        	addEndpoint(flexService);
        		
			// Turns the relative path into a dotted component name: "app/Orders.cfc" becomes
			// "app.Orders.cfc" and then "app.Orders". This substring also needs the ".cfc" suffix.
			String source = relativePath.replaceAll("/", ".");
			source = source.substring(0, source.toLowerCase().lastIndexOf(".cfc"));
			flexService.setSource(source);

			/** 
			 * Introspect service and generate its operations and types
			 */
			try
			{
				// Get the shell required to set the parent window for the progress monitor dialog
				final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();

				final IServiceIntrospector introspector = new CFServiceIntrospector();

				introspector.init(flexService);
				
				// The anonymous runnable can only capture a final variable, and flexService is
				// reassigned above.
				final IFlexService tempFlexService = flexService;
		
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
                  
                  try
                  {
                        // Passing fork=false runs the runnable on the calling UI thread before run
                        // returns. That makes flag reliable afterwards and allows the error dialog
                        // to open from inside the runnable. The second false makes the task not
                        // cancelable.
                        dialog.run(false,
													false,
													new IRunnableWithProgress()
                        {
                      	  public void run(IProgressMonitor monitor)
                      	  throws InvocationTargetException, InterruptedException
                      	  {
                      		  // Progress is declared as 100 units with 30 reported at once.
                      		  // Nothing more is reported until done().
                      		  monitor.beginTask(Messages.getString("Introspector.introspecting"), 100);
                      		  monitor.worked(30);
                      		  
                      		  try 
                      		  {
                      			  // The introspector's own result decides success, so it can fail
                      			  // without throwing.
                      			  flag = introspector.createOperationsAndTypes(tempFlexService);
                      		  }
                      		  catch (IntrospectionException e) 
                      		  {
                      			  CFPlugin.log(e.getLocalizedMessage(), e);
                      			  HTMLMessageDialog.openError(shell,
		          				  		     Messages.getString("ServiceWizardDialog.error"), //$NON-NLS-1$
		          				  		     Messages.getString("ServiceWizardDialog.phpIntroMessage"), //$NON-NLS-1$
		          				  		     e.getLocalizedMessage());
                      			  flag = false;
                      		  }
                      		  finally 
                      		  {
                      			  // Runs whether introspection succeeds or fails, so the progress
                      			  // dialog always closes.
                      			  monitor.done();
                      		  }
                      	  }
                        });
                  }
                  catch(IntrospectionException e)
		          {                             
                      CFPlugin.log(e.getLocalizedMessage(), e);

                      // The status wraps the exception, so ErrorDialog can show its details under
                      // the generic reason text.
                      IStatus status = new Status(IStatus.ERROR,
		  				  						  Messages.getString("ServiceExplorerView.plugin_name"), 
		  				  						  Messages.getString("ServiceWizardDialog.phpIntroReason"),
		  				  						  e);
		          
                      ErrorDialog.openError(shell, 
		        			  					Messages.getString("ServiceWizardDialog.error"), //$NON-NLS-1$
		        			  					e.getMessage(), 
                                                status);		
                      
                      flag = false;
		          }		
			}
			catch(Exception e)
			{
				CFPlugin.log(e.getLocalizedMessage(), e);
			}
			
			// The flag is reset to true at the start of each call, so only a failure in this
			// introspection makes this call return null.
			if(!flag)
				return null;
			
			// fService is updated only on success, so a failed call keeps the previous service.
			fService = flexService; 
			
			// set the package name
		   fService.setPackageName(fPackageName);
		   fService.setTypePackageName(fEntityPackageName);
		   
		   return flexService;
	}

    /**
     * The relative endpoint is set only when IS_AIR_PROJECT is "true", compared
     * case-insensitively. Any other value or a missing key gives a null endpoint. The absolute
     * endpoint is always set to the configured URL.
     */
    private void addEndpoint(IFlexService theService) {
    	
    	fURL = fProjectSettings.get(ProjectConfigParams.COLDFUSION_ENDPOINT_FROM_SERVICE_CONFIG);
    	String isAir = fProjectSettings.get(ProjectConfigParams.IS_AIR_PROJECT);
    	if("true".equalsIgnoreCase(isAir))
    	{
    		theService.setEndpoint(fURL);
    	}
    	else
    	{
    		theService.setEndpoint(null);
    	}
    	theService.setAbsoluteEndpoint(fURL);
	}

	/**
	 * A missing SERVER_ROOT entry becomes "", so the later path resolution of the root never gets
	 * null.
	 */
	public void setProjectSettings(HashMap<ProjectConfigParams, String> projectSettings) {
    	fProjectSettings = projectSettings;
    	setServerRoot(fProjectSettings.get(ProjectConfigParams.SERVER_ROOT));
        
        // if there is no server root, just set the server root to "";
        if(getServerRoot() == null)
        	setServerRoot("");
    }

    /**
     * Passes a null model, so the template generator writes the CFC without table data. Returns
     * true in every case.
     */
    public boolean invokeStaticCodeGen() 
    {
    	GenerateTemplateCode codeGen = new GenerateTemplateCode();
    	codeGen.createCFCFile(fServiceName, fFileLocation, null);

    	return true; 
    }
    
    /**
     * Same as invokeStaticCodeGen but passes dbModel, so the CFC is generated from the table
     * description. Returns true in every case.
     */
    public boolean invokeCodeGenFromDB()
    { 
    	GenerateTemplateCode codeGen =  new GenerateTemplateCode();
    	codeGen.createCFCFile(fServiceName, fFileLocation, dbModel);

    	return true;
    }

	/**
	 * Returns null when introspection failed. Otherwise it sets the package name again, defaulting
	 * to "services." plus the service name with spaces removed and lower-cased, for example
	 * "Orders" gives "services.orders".
	 */
	public IFlexService createFlexService()
	{		
		IFlexService flexService = introspectService();
		if(flexService == null)
			return null;
		fService = flexService;
		
		// set the package name
		if (fPackageName != null)
		{
			fService.setPackageName(fPackageName);
		}
		else
		{
			fService.setPackageName("services." + fServiceName.replaceAll(" ", "").toLowerCase());  //$NON-NLS-1$
		}
		
		// auto-test the operations
		if (usedRDSForSampleGeneration && dbModel != null)
		{
			// check to be sure that we haven't already set up the Type and Operations for this service
			if(flexService.getTypeByName(dbModel.getTableName()) == null)
			{
				performAutoTestui(flexService);
			}
		}
		return flexService;
	}

	/**
	 * Needs dbModel with a primary key and a generated service that has getAll<T>, get<T>_paged,
	 * get<T>, create<T>, update<T>, delete<T> and count, where <T> is the table name. Each lookup
	 * result is used directly. create<T> and update<T> must each have at least one input.
	 */
	public void performAutoTestui(IFlexService flexService)
	{
    	DefinitionFactory defintionFactory = ServicesFactory.definitionFactory;
        Location loc = ServicesFactory.defaultLocation;
                        
        // Create a value object (type) with data properties from the dbTableModel
        String primaryKeyType="";
        
        // Entity names must start with a letter. An empty or digit-led name gets a "Type" prefix,
        // for example "9lives" becomes "Type9lives". Otherwise each word's first letter is
        // capitalized, for example "orders" becomes "Orders".
        String entityName = ServiceWizard.cleanseServiceName(dbModel.getTableName());
        
        //test that the first symbol is alphabetical
        if(entityName.equals("") || !CharUtils.isAsciiAlpha(entityName.charAt(0)))
        	entityName = new StringBuilder("Type").append(entityName).toString();
        else
        	entityName = WordUtils.capitalize(entityName);
        
        IComplexEntityType e = ServicesFactory.newComplexEntityType(entityName, 
        		true, flexService.getProject(), flexService.getModelFileLocation());
      
        
        // The column whose name exactly matches the primary key becomes the id property and
        // records its mapped type for create's return. If no column matches, primaryKeyType stays
        // "".
        for (DbTableColumn cm : dbModel.getTableColumns())
        {
        	if (cm.getColumnName().equals(dbModel.getPK().getColumnName()))
        	{
        		// We want to make the primary key an ID
        		primaryKeyType = CFToFiberTypeMap.getFiberType(cm.getCftype());        	
        		e.addChild(defintionFactory.newIdProperty(loc, cm.getColumnName(), primaryKeyType));         
        	}
        	else
        	{
        		e.addChild(defintionFactory.newDataProperty(loc, cm.getColumnName(), CFToFiberTypeMap
  	  				  .getFiberType(cm.getCftype())));   
        	}
        }

        // add the entity to the list of types
        flexService.addType(e);

        // get the getAll operation and set the return type
        IFlexServiceOperation getNewsOp = flexService.getOperationByName(new StringBuilder("getAll").append(dbModel.getTableName()).toString());
        // The same OperationTypeInfo("", true) is passed for the list getters and the single-item
        // getter. create below uses false with the simple key type.
        getNewsOp.setReturnType(new OperationTypeInfo("", true), e);
        getNewsOp.setIsAnalyzed(true);
                        
        IFlexServiceOperation getNewsPagedOp = flexService.getOperationByName(new StringBuilder("get").append(dbModel.getTableName()).append("_paged").toString());
        getNewsPagedOp.setReturnType(new OperationTypeInfo("", true), e);
        getNewsPagedOp.setIsAnalyzed(true);
                                                
        // get the single item get operation and set the return type
        IFlexServiceOperation getNewsItemOp = flexService.getOperationByName(new StringBuilder("get").append(dbModel.getTableName()).toString());
                        getNewsItemOp.setReturnType(new OperationTypeInfo("", true), e);
                        getNewsItemOp.setIsAnalyzed(true);
                        
        // get the create operation and set the return type and the arguments
        IFlexServiceOperation createNewsItemOp = flexService.getOperationByName(new StringBuilder("create").append(dbModel.getTableName()).toString());
        Map<OperationTypeInfo, IDataType> newInputTypes = new LinkedHashMap<OperationTypeInfo, IDataType>();
        Map.Entry<OperationTypeInfo, IDataType> inputEntry = null;
        // The loop leaves inputEntry on the last entry of the map. Only that argument's name is
        // kept, now typed as the entity, so create takes one entity argument.
        for(Map.Entry<OperationTypeInfo, IDataType> entry : createNewsItemOp.getInputTypes().entrySet())
        {
          inputEntry = entry;
        }
        newInputTypes.put(inputEntry.getKey(), e);
        createNewsItemOp.setInputTypes(newInputTypes);
        
        // create returns the generated key, so its type is the primary key's mapped type.
        createNewsItemOp.setReturnType(new OperationTypeInfo("", false), ServicesFactory.newSimpleType(primaryKeyType));
        createNewsItemOp.setIsAnalyzed(true);
        
        // get the update operation and set the input types
        IFlexServiceOperation updateNewsItemOp = flexService.getOperationByName(new StringBuilder("update").append(dbModel.getTableName()).toString());
        newInputTypes = new LinkedHashMap<OperationTypeInfo, IDataType>();
        inputEntry = null;
        // Same reduction as for create: update keeps only its last input, typed as the entity. Its
        // return type is left unchanged.
        for(Map.Entry<OperationTypeInfo, IDataType> entry : updateNewsItemOp.getInputTypes().entrySet())
        {
          inputEntry = entry;
        }
        newInputTypes.put(inputEntry.getKey(), e);
        updateNewsItemOp.setInputTypes(newInputTypes);
        updateNewsItemOp.setIsAnalyzed(true);
        // get the delete operation and mark it analyzed
        IFlexServiceOperation deleteNewsItem = flexService.getOperationByName(new StringBuilder("delete").append(dbModel.getTableName()).toString());
        deleteNewsItem.setIsAnalyzed(true);
        
        // get the count operation and set the right flags properly
        IFlexServiceOperation countOp = flexService.getOperationByName("count");
        countOp.setIsAnalyzed(true);
        
        // Must run after get<T> has been given the entity as its return type, because
        // setDataManagement reads that type back.
        setDataManagement(flexService);
	}

  	/**
  	 * Reads the entity from get<T>'s return type and returns early if there is none. The names of
  	 * get<T>'s arguments become the entity's id properties, for example an argument "id" gives
  	 * ["id"]. The entity is managed only when all four CRUD operations exist. get<T>_paged is
  	 * paged only when count exists too.
  	 */
  	private void setDataManagement(IFlexService flexService)
	{
		// get a reference to the entity data type so we can set some properties
        IFlexServiceOperation operation = flexService.getOperationByName(new StringBuilder("get").append(dbModel.getTableName()).toString());
        if (operation == null)
        	return;
		      
        IDataType entity = operation.getReturnType();
        
        if (!(entity instanceof IComplexEntityType))
        	return;
        
        // setting id properties
        Map<OperationTypeInfo, IDataType> inputEntitiesMap = operation.getInputTypes();
        if (inputEntitiesMap != null) {
        	Set<OperationTypeInfo> inputArgs = inputEntitiesMap.keySet();
        	List<String> propertyNames = new ArrayList<String>();
        	for (OperationTypeInfo arg : inputArgs) {
        		propertyNames.add(arg.getName());
        	}
        	((IComplexEntityType)entity).setEntityIdProperties(propertyNames);

        	// add in data management to this entity
        	IFlexServiceOperation createOperation = flexService.getOperationByName(new StringBuilder("create").append(dbModel.getTableName()).toString());
        	IFlexServiceOperation deleteOperation = flexService.getOperationByName(new StringBuilder("delete").append(dbModel.getTableName()).toString());
        	IFlexServiceOperation getOperation = flexService.getOperationByName(new StringBuilder("get").append(dbModel.getTableName()).toString());
        	IFlexServiceOperation updateOperation = flexService.getOperationByName(new StringBuilder("update").append(dbModel.getTableName()).toString());
        	if (createOperation != null && deleteOperation != null &&
        			getOperation != null && updateOperation != null)
        	{
        		EntityManageParams params = new EntityManageParams();
        		params.setCreateFunction(createOperation);
        		params.setDeleteFunction(deleteOperation);
        		params.setGetFunction(getOperation);
        		params.setUpdateFunction(updateOperation);
        		((IComplexEntityType)entity).setIsManaged(flexService, params);	
        	}

        	// set paging properties
        	IFlexServiceOperation pageOperation = flexService.getOperationByName(new StringBuilder("get").append(dbModel.getTableName()).append("_paged").toString());
        	IFlexServiceOperation countOperation = flexService.getOperationByName("count");
        	if (pageOperation != null && countOperation != null)
        	{
	        	IPageParams pageParams = new PageParams();
	        	pageParams.setCountOperation(countOperation);
	        	pageOperation.setIsPaged(pageParams);
        	}
        }
	}

	/**
	 * Does nothing if the resolved file is missing. The editor is chosen from the file name's
	 * default editor, then the system external editor, and finally the default text editor id.
	 * Failures are logged only.
	 */
	public void openFileCreated()
	{
		File openFile = new File(DCRADPathResolverUtility.resolvePath(fFileLocation).toString());
		if (openFile.exists())
		{
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(openFile.toURI());
			try
			{
				String id = "org.eclipse.ui.DefaultTextEditor";
				IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
						.getDefaultEditor(openFile.getName());
				// fall back to the system external editor if there is no default editor
				if (desc == null)
					desc = PlatformUI.getWorkbench().getEditorRegistry()
							.findEditor("org.eclipse.ui.systemExternalEditor");
				if (desc != null)
					id = desc.getId();
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.openEditor(DCRADServiceUtility.getEditorInput(fileStore), id);
			}
			catch(Exception e)
			{
				CFPlugin.log(e.getLocalizedMessage(), e);
			}
		}
	}
    
	public IFlexService getFlexService()
	{
		return fService;
	}
	
	/**
	 * On a name clash, tries service name + "_" + file name, then adds a counter. For service
	 * "Orders" and file "Orders.cfc", it tries "Orders_Orders.cfc", then "Orders1_Orders.cfc",
	 * "Orders2_Orders.cfc", and so on. Returns null after logging if anything throws.
	 */
	public IFile createLinkedFileInProject(IFolder servicesFolder)
	{
		// Create the link in the user's project
		try
		{	
			IPath filePath = DCRADPathResolverUtility.resolvePath(fFileLocation);
			
			// Want to check that a file has not previously been introspected before
			// add it to the project so we don't overwrite any output
			
			IFile linkedFile = servicesFolder.getFile(filePath.lastSegment());

			// check that the file does not exist in the project
			if(linkedFile.exists())
			{
				// if the file already exists, prefix the service name and a counter and check again.
				// Keep counting until we reach a file that doesn't exist
				Integer i = 0;
				String strVersion = "";
				while(linkedFile.exists())
				{
					// skip the counter on the first attempt
					if(!i.equals(0))
						strVersion = i.toString();
					
					linkedFile = servicesFolder.getFile(this.fServiceName + strVersion 
							+ "_" + filePath.lastSegment());
					
					i++;					
				}
			}
            
            linkedFile.createLink(filePath, IResource.FORCE, null);
            
            return linkedFile;
        
		}
		catch(Exception e)
		{
			DCDServicePlugin.log(e.getLocalizedMessage(), e);
        }
		
		return null;
	}
	
	public void setServiceName(String serviceName) throws Exception
	{
		// Upper-cases the first character before validating, so "orders" is checked and stored as
		// "Orders". An empty string makes substring throw, which is why validateServiceName checks
		// the length first.
		serviceName = new StringBuilder(serviceName.substring(0, 1).toUpperCase()).append(serviceName.substring(1)).toString();
		// validate 
		ServiceWizard.validateServiceName(serviceName);
		ServiceWizard.validateServiceNameforExistingServiceEntityOrKeyword(serviceName);
		
		fServiceName = serviceName;
	}
	
	public String getServiceName()
	{
		return fServiceName;
	}
    
    public void setFileLocation(String fileLocation)
    {
        fFileLocation = fileLocation;
    }
    
    public String getFileLocation()
    {
    	return fFileLocation;
    }

    public void setServerRoot(String serverRoot)
    {
    	fServerRoot = serverRoot;
    }

    public String getServerRoot()
    {
    	return fServerRoot;
    }
    
	/**
     * Validates that service location does not contain invalid values
     * 
     * @param location The location
     * @return true if the location is valid, false otherwise
     */
    public boolean validateServiceLocation(String location)
    {
		// Check order: blank input, outside the server root, wrong suffix, then the existence rule
		// chosen by isNew. Each failure posts an error to the host. The file location is stored
		// only when every check passes. The page-complete state is not changed here.
		assert(fHost != null);
		
    	boolean complete = true;
		IPath locationPath = DCRADPathResolverUtility.resolvePath(new Path(location));    	
    	// check to see if the root and the file exist
		if(!location.trim().equals(""))
		{
	        // need to check that the file path is under the server root
			IPath serverRootPath= DCRADPathResolverUtility.resolvePath(getServerRoot());

			// isPrefixOf compares whole segments, so a root "/web" does not contain
			// "/website/A.cfc".
			if(!serverRootPath.isPrefixOf(locationPath))
			{
				fHost.setMessage(Messages.getString("ColdFusionServicePage.fileNotInWebroot"),
						IMessageProvider.ERROR);
				
				return false;
			}		
			else
			{
				if (location.toLowerCase().endsWith(".cfc"))
				{
					
					if(isNew && (new File(locationPath.toString()).exists()))
					{
						fHost.setMessage(Messages.getString("ColdFusionServicePage.fileExists"), //$NON-NLS-1$
								IMessageProvider.ERROR);
						return false;
					}
					else if(!isNew && !(new File(locationPath.toString()).exists()))
					{
						fHost.setMessage(Messages.getString("ColdFusionServicePage.noFile"), //$NON-NLS-1$
								IMessageProvider.ERROR);
						return false;
					}
				}
				else
				{
					if (isNew)
						fHost.setMessage(Messages.getString("ColdFusionServicePage.enterFileName"), IMessageProvider.ERROR);//$NON-NLS-1$
					else
						fHost.setMessage(Messages.getString("ColdFusionServicePage.selectFile"), IMessageProvider.ERROR);//$NON-NLS-1$
					
					complete = false;					
				}			
			}
    	}
		else
		{
			complete = false;
			if (isNew)
				fHost.setMessage(Messages.getString("ColdFusionServicePage.enterFileName"), IMessageProvider.ERROR);//$NON-NLS-1$
			else
				fHost.setMessage(Messages.getString("ColdFusionServicePage.selectFile"), IMessageProvider.ERROR);//$NON-NLS-1$
		}
		    	
    	if (complete)
			this.setFileLocation(new Path(location).toString());

    	
		return complete;
    }
    
    /**
     * Validates that a service name is valid
     * 
     * @param serviceName The service name
     * @return true if the service name is valid, false otherwise
     */
    public boolean validateServiceName(String serviceName)
    {
		// An empty name posts a prompt. Any other name goes through setServiceName, and its
		// exception message is shown. Success posts no message and leaves earlier messages
		// unchanged.
		assert(fHost != null);
		
    	boolean complete = true;
    	
		if (serviceName.length() != 0)
       	{
		    try
		    {
		    	this.setServiceName(serviceName);
		    }
		    catch(Exception e)
		    {
		    	fHost.setMessage(e.getMessage(), IMessageProvider.ERROR);
		    	return false;
		    }
       	}
        else
        {
        	complete = false;
        	fHost.setMessage(Messages.getString("ServiceWizard.enterName"), IMessageProvider.ERROR);//$NON-NLS-1$
        }
    	
    	
    	return complete;
    }
    
    public boolean validatePackageName(String packageName)
    {
    	return validatePackage(packageName, false);
    }
    
    public boolean validateEntityPackageName(String packageName)
    {
    	return validatePackage(packageName, true);
    }
    
    /**
     * Shared by both package validators. Success restores the page description with no error
     * level. Either way the host's page-complete state is set to the result.
     */
    private boolean validatePackage(String packageName, boolean forEntity)
    {
		assert(fHost != null);
		
    	boolean complete = true;

		// validate package
		try
		{
		    if(forEntity)
		        this.setEntityPackageName(packageName);
		    else
			    this.setPackageName(packageName);
			
			complete = true;
			fHost.setMessage(Messages.getString("ColdFusionServicePage.description"), IMessageProvider.NONE);//$NON-NLS-1$
		}
		catch(Exception e)
		{
		    fHost.setMessage(e.getMessage(), IMessageProvider.ERROR);
		    complete = false;
		}    	

		fHost.setPageComplete(complete);
		return complete;
    }
}
