package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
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
import com.adobe.flexbuilder.DCDService.core.internal.IntegerType;
import com.adobe.flexbuilder.DCDService.core.internal.PageParams;
import com.adobe.flexbuilder.DCDService.core.internal.StringType;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionCancelledException;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.services.PHPService.serverproto.Column;
import com.adobe.flexbuilder.services.PHPService.serverproto.ColumnModel;
import com.adobe.flexbuilder.services.PHPService.serverproto.DBConnectionInfo;
import com.adobe.flexbuilder.services.PHPService.serverproto.DBManager;
import com.adobe.flexbuilder.services.PHPService.serverproto.HTMLMessageDialog;
import com.adobe.flexbuilder.services.PHPService.serverproto.ServerCodeGenModel;
import com.adobe.flexbuilder.services.PHPService.serverproto.Table;
import com.adobe.flexbuilder.services.PHPService.zend.ZendInstaller;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * Wrapper class used to invoke the PHP service creation.
 * 
 */
@SuppressWarnings("restriction")
public class PHPService {
    /**
     * These enumerations give the reason for a validation failure of the
     * page.
     * 
     */
    public enum Reason {
        ENTER_FILE_NAME, FILE_EXISTS, FILE_NAME_STARTS_WITH_NUMBER,
    }

    private String fServiceName = "";

    private String fPackageName = null;
    private String fEntityPackageName = null;
    private String folderText = "";

    private static final String FRONT_SLASH = "/"; //$NON-NLS-1$
    private static final String GATEWAY_URL = "gateway.php"; //$NON-NLS-1$
    private String webRoot;

    private String fFolderName = "";
    private String fFileLocation = "";
    private String fUrl = "";
    private IFlexService fService;

    private IServiceHost fHost;

    private boolean fIsNew;
    
    private boolean fSuccessfulIntrospection = true;

    private ServerCodeGenModel fServerCodeGenModel = new ServerCodeGenModel();

    private HashMap<ProjectConfigParams, String> fProjectSettings;

    /*
     * Data members used when generating the service from a database.
     */
    private ColumnModel fPkColModel;
    private Table fSelectedTable;
    private DBConnectionInfo fDBConnectionInfo;
    private DBManager fDBManager;
    private boolean fGenerateFromDb;
    private IFlexService fGeneratedFlexService;
    private String fGeneratedFileLocation;
    private boolean fSampleGenerated = false; // DAO has been generated
    private Reason fReason; // reason for validation failure

    /**
     * Set the host for host callbacks.
     * 
     * @param host
     *            - The host for the wizard.
     */
    public void setHost(IServiceHost host) {
        this.fHost = host;
    }

    /**
     * Set information necessary to instantiate a new PHP service.
     * 
     * @param serviceName
     * @throws Exception
     */
    public void setServiceName(String serviceName) throws Exception {

        // this should be a fail-safe if the host isn't wired correctly
        assert serviceName != null && serviceName.length() > 0;

        // Both checks throw on an invalid name, so fServiceName only ever holds a validated,
        // capitalized name.
        ServiceWizard.validateServiceName(serviceName);
        ServiceWizard.validateServiceNameforExistingServiceEntityOrKeyword(serviceName);
        // Only the first character is upper-cased, e.g. "employees" becomes "Employees"; the rest
        // keeps its case.
        serviceName = new StringBuilder(serviceName.substring(0, 1).toUpperCase()).append(
                serviceName.substring(1)).toString();
        this.fServiceName = serviceName;
    }

    /**
     * Get the service name that was set from the UI
     * 
     * @return The service name as entered by the user
     */
    public String getServiceName() {
        return this.fServiceName;
    }

    public void setPrimaryKeyColumn(Column col) {
        if (col == null) {
            this.fPkColModel = null;
            return;
        }
        // If the column model cannot be built, the previous primary key model is kept.
        try {
            this.fPkColModel = ColumnModel.buildFromColumn(col);
        } catch (CoreException e) {
            // the primary key column model stays unchanged
        }
    }

    public void setSelectedTable(Table table) {
        this.fSelectedTable = table;
    }

    public void setConnectionInfo(DBConnectionInfo connectionInfo) {
        this.fDBConnectionInfo = connectionInfo;
    }

    /**
     * Requires a selected table and connection info to be set; a null either one throws a
     * NullPointerException.
     */
    private ServerCodeGenModel fillUpModel() throws CoreException {

        // examine all columns
        LinkedList<ColumnModel> columnList = new LinkedList<ColumnModel>();
        LinkedList<ColumnModel> columnListWithoutPK = new LinkedList<ColumnModel>();
        for (Column col : this.fSelectedTable.getColumns()) {
            ColumnModel colModel = ColumnModel.buildFromColumn(col);
            columnList.add(colModel);
            // Primary-key columns are kept in the full list but left out of the non-PK list used
            // for generated code.
            if (!col.isPrimary()) {
                columnListWithoutPK.add(colModel);
            }
        }
        ServerCodeGenModel model = new ServerCodeGenModel();

        model.setTableColumns(columnList);
        model.setTableColumnsWithoutPK(columnListWithoutPK);
        model.setTableName(this.fSelectedTable.getName());
        model.setCanonicalTableName(this.fSelectedTable.getCanonicalName());

        model.setPK(this.fPkColModel);
        model.setDBUsername(this.fDBConnectionInfo.getDBUsername());
        model.setDBPassword(this.fDBConnectionInfo.getDBPassword());
        model.setDBName(this.fDBConnectionInfo.getDBName());
        model.setDBHost(this.fDBConnectionInfo.getDBHost());
        model.setDBPort(this.fDBConnectionInfo.getDBPort());

        model.setProjectSettings(this.fProjectSettings);

        URL templatesURL = null;
    	try {
    		 templatesURL = 
    		     FileLocator.find(PHPPlugin.getDefault().getBundle(), 
    		     Path.fromPortableString("templates"), 
    		     null); //$NON-NLS-1$
    		// The bundle's templates URL is resolved to a file path so code generation can read
    		// the templates from disk; a failure is raised unchecked.
    		IPath templatesPath = Path.fromPortableString(FileLocator.resolve(templatesURL).getPath());
    		model.setTemplatesPath(templatesPath);
    	} catch (IOException e) {
    		throw new RuntimeException("Could not find templates in " + templatesURL, e); //$NON-NLS-1$
    	}
        
        return model;
    }

    /**
     * This creates a new flex service based on the information provided by the
     * user.
     * 
     * @return FlexService
     */
    public IFlexService createFlexService() {

        // Make sure that the Generate code checkbox has been checked and if the
        // code has been generated or not
        if ((this.generateFromDb() && this.fGeneratedFlexService == null)
                || (!this.generateFromDb())) {
            // Handle the true PHP service creation if that is what the user has
            // set
            if (generateFromDb()) {
                try {
                    this.fServerCodeGenModel = this.fillUpModel();
                } catch (CoreException e) {
                    throw new RuntimeException(e);
                }
            }

            if (this.isNew()) {
                // generate the template using generated PHP code
                GenerateTemplateCode codeGen = new GenerateTemplateCode();
                IPath fPath = new Path(fFileLocation);
                String lastSegment = fPath.lastSegment();
                // Class name is the file name without its last four characters, i.e. without
                // ".php"; the location is assumed to end in ".php".
                codeGen.createPHPFile(lastSegment.substring(0,
                        lastSegment.length() - 4), this.fFileLocation, true,
                        this.fServerCodeGenModel);

            }

            IFlexService flexService = this.introspectService();
            // A failed introspection clears the current service and skips post-processing.
            if (flexService == null) {
                this.fService = null;
                return null;
            }
            if (generateFromDb()) {
                this.performAutoTestui(flexService, this.fServerCodeGenModel);
            }
            this.fService = flexService;
  

            if (this.fPackageName != null) {
                flexService.setPackageName(this.fPackageName);
            } else {
                // A null package name is stored as the empty string so that it matches the UI.
                this.fPackageName =""; // set this packageName to reflect
                // what is in the UI
            }
        }
        postCreateProcess();

        return this.fService;
    }

    /**
     * Additional post processing to be done after the service has been
     * created/introspected.
     */
    public void postCreateProcess() {

        // The generated service replaces the introspected one only if its file location still
        // matches the current location.
        if (this.fGeneratedFlexService != null
                && (this.fGenerateFromDb || this.fSampleGenerated)
                && dbPathEquals()) {
            fService = fGeneratedFlexService;
            fGeneratedFlexService.setName(this.fServiceName);

            // Each type's managing service is reset to the current service name, since the service
            // may have been renamed.
            for (IComplexType entity : fService.getTypes()) {
                entity.removeAnnotationItem("DataManagement", "managingService");
                entity.setInfo("DataManagement", "managingService", fServiceName);
            }
            // Open the generated PHP file
            File openFile = new File(
            		 DCRADPathResolverUtility.resolvePath(this.fFileLocation).toString());

            if (openFile.exists()) {
                IFileStore fileStore = EFS.getLocalFileSystem().getStore(
                        openFile.toURI());
                try {
                    // Falls back to the system external editor, then the default text editor, when
                    // no editor is registered for the file name.
                    String id = "org.eclipse.ui.DefaultTextEditor";
                    IEditorDescriptor desc = PlatformUI.getWorkbench()
                            .getEditorRegistry().getDefaultEditor(
                                    openFile.getName());
                    if (desc == null) {
                        desc = PlatformUI.getWorkbench().getEditorRegistry()
                                .findEditor("org.eclipse.ui.systemExternalEditor");
                    }
                    if (desc != null) {
                        id = desc.getId();
                    }
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getActivePage().openEditor(
                            		DCRADServiceUtility.getEditorInput(fileStore), id);
                } catch (Exception e) {
                    PHPPlugin.log(e.getLocalizedMessage(), e);
                }
            }

        }

        // Runs in every case, so fService must be non-null here or a NullPointerException is
        // thrown.
        this.fService.setPackageName(this.fPackageName);
        this.fService.setTypePackageName(fEntityPackageName);
    }

    /**
     * Convenience function that fills up the model used to automatically
     * generate a test app
     * 
     * @param flexService
     *            - The service whose model will be auto-tested
     * @param model
     *            - The model that backs the PHP service.
     */
    private void performAutoTestui(IFlexService flexService,
            ServerCodeGenModel model) {
        DefinitionFactory defintionFactory = ServicesFactory.definitionFactory;
        Location defaultLocation = ServicesFactory.defaultLocation;

        // cleanse the service name to make it eligible as an entity name
        String name = ServiceWizard.cleanseServiceName(model.getTableName());

        // if the first character of the service name is not a ascii alpha or is
        // an
        // empty string, prepend Type to the entity name
        if (name.equals("") || !CharUtils.isAsciiAlpha(name.charAt(0))) {
            name = new StringBuilder("Type").append(name).toString();
        } else { // else make the first character upper case
            // uppercase the first character
            name = WordUtils.capitalize(name);
        }

        // Create an entity with the name, and add to the service
        IComplexEntityType e = ServicesFactory.newComplexEntityType(name, true,
                flexService.getProject(), flexService.getModelFileLocation());

        IDataType type = null;
        // add entity properties with the given attributes
        for (ColumnModel cm : model.getTableColumns()) {
            // add id property
            if (cm.getName().equals(this.fPkColModel.getName())) {
                String t = cm.getFiberType();
                e.addChild(defintionFactory.newIdProperty(defaultLocation, cm
                        .getName(), t));
                // Only integer and string keys get a key type; for any other key type the ByID and
                // delete inputs keep their introspected types and create returns an integer.
                if (t.equals("integer")) {
                    type = IntegerType.instance; 
                } else if (t.equals("string")) {
                    type = StringType.instance; 
                }
            }
            // add data property
            else {
                e.addChild(defintionFactory.newDataProperty(defaultLocation,
                        cm.getName(), cm.getFiberType()));
            }
        }

        flexService.addType(e);

        // Operation names are derived from the canonical table name, e.g. for "Employees":
        // getAllEmployees, getEmployees_paged, getEmployeesByID, createEmployees, updateEmployees
        // and deleteEmployees, plus count; each is assumed to exist.
        IFlexServiceOperation op = flexService.getOperationByName("getAll"
                + this.fSelectedTable.getCanonicalName());
        op.setReturnType(new OperationTypeInfo("", true), e);
        op.setIsAnalyzed(true);

        op = flexService.getOperationByName("get"
                + this.fSelectedTable.getCanonicalName() + "_paged");
        op.setReturnType(new OperationTypeInfo("", true), e);
        Map<OperationTypeInfo, IDataType> m = new LinkedHashMap<OperationTypeInfo, IDataType>();
        // Every paging argument is typed as integer.
        for (Map.Entry<OperationTypeInfo, IDataType> entry : op.getInputTypes()
                .entrySet()) {
            m.put(entry.getKey(), (IDataType) IntegerType.instance);
        }
        op.setInputTypes(m);
        op.setIsAnalyzed(true);

        op = flexService.getOperationByName("get"
                + this.fSelectedTable.getCanonicalName() + "ByID");
        op.setReturnType(new OperationTypeInfo("", false), e);
        op.setIsAnalyzed(true);
        if (type != null) {
            m = new HashMap<OperationTypeInfo, IDataType>();
            // Only the first input argument is retyped, so a single-column key is assumed.
            Map.Entry<OperationTypeInfo, IDataType> inputEntityEntry = op
                    .getInputTypes().entrySet().iterator().next();
            m.put(inputEntityEntry.getKey(), type);
            op.setInputTypes(m);
        }

        op = flexService.getOperationByName("create"
                + this.fSelectedTable.getCanonicalName());
        m = new LinkedHashMap<OperationTypeInfo, IDataType>();
        Map.Entry<OperationTypeInfo, IDataType> inputEntityEntry = op
                .getInputTypes().entrySet().iterator().next();
        m.put(inputEntityEntry.getKey(), e);
        op.setInputTypes(m);
        if (type != null) {
            op.setReturnType(new OperationTypeInfo("", false),
                    type);
        } else {
            op.setReturnType(new OperationTypeInfo("", false),
                    (IDataType) IntegerType.instance);
        }
        op.setIsAnalyzed(true);

        op = flexService.getOperationByName("update"
                + this.fSelectedTable.getCanonicalName());
        m = new LinkedHashMap<OperationTypeInfo, IDataType>();
        inputEntityEntry = op.getInputTypes().entrySet().iterator().next();
        m.put(inputEntityEntry.getKey(), e);
        op.setInputTypes(m);
        // A null return type marks update and delete as returning nothing.
        op.setReturnType(new OperationTypeInfo("", false), null);
        op.setIsAnalyzed(true);

        op = flexService.getOperationByName("delete"
                + this.fSelectedTable.getCanonicalName());
        op.setReturnType(new OperationTypeInfo("", false), null);
        op.setIsAnalyzed(true);

        if (type != null) {
            m = new LinkedHashMap<OperationTypeInfo, IDataType>();
            inputEntityEntry = op.getInputTypes().entrySet().iterator().next();
            m.put(inputEntityEntry.getKey(), type);
            op.setInputTypes(m);
        }

        op = flexService.getOperationByName("count");
        op.setReturnType(new OperationTypeInfo("", false),
                (IDataType) IntegerType.instance);
        op.setIsAnalyzed(true);

        setDataManagement(flexService);
    }

    /**
     * Sets the data management information on the operation and the type based
     * on the canonical table name.
     * 
     * @param flexService
     *            - The service whose data management will be stitched
     */
    private void setDataManagement(IFlexService flexService) {
        IFlexServiceOperation getByIDOp = flexService
                .getOperationByName("get" + this.fSelectedTable.getCanonicalName()
                        + "ByID");
        // The entity is managed only when the ByID operation returns an entity type; its argument
        // names become the entity's id properties.
        if (getByIDOp != null) {
            IDataType entity = getByIDOp.getReturnType();
            if ((entity instanceof IComplexEntityType)) {
                // gets the id properties
                Map<OperationTypeInfo, IDataType> inputEntitiesMap = getByIDOp
                        .getInputTypes();
                if (inputEntitiesMap != null) {
                    Set<OperationTypeInfo> inputArgs = inputEntitiesMap
                            .keySet();
                    List<String> propertyNames = new ArrayList<String>();
                    for (OperationTypeInfo arg : inputArgs) {
                        propertyNames.add(arg.getName());
                    }
                    ((IComplexEntityType) entity)
                            .setEntityIdProperties(propertyNames);

                    // gets the CUD functions
                    IFlexServiceOperation createOp = flexService
                            .getOperationByName("create" + this.fSelectedTable.getCanonicalName());
                    IFlexServiceOperation deleteOp = flexService
                            .getOperationByName("delete" + this.fSelectedTable.getCanonicalName());
                    IFlexServiceOperation readOp = flexService
                            .getOperationByName("get" + this.fSelectedTable.getCanonicalName()
                                    + "ByID");
                    IFlexServiceOperation updateOp = flexService
                            .getOperationByName("update" + this.fSelectedTable.getCanonicalName());

                    // Managed data needs all four create, delete, get and update operations; if
                    // any is missing, management is skipped.
                    if (createOp != null && deleteOp != null
                            && readOp != null && updateOp != null) {
                        EntityManageParams params = new EntityManageParams();
                        params.setCreateFunction(createOp);
                        params.setDeleteFunction(deleteOp);
                        params.setGetFunction(readOp);
                        params.setUpdateFunction(updateOp);
                        ((IComplexEntityType) entity).setIsManaged(
                                flexService, params);
                    }
                }

                // gets the paging functions
                IFlexServiceOperation getPagedOp = flexService
                        .getOperationByName("get"
                                + this.fSelectedTable.getCanonicalName() + "_paged");
                IFlexServiceOperation countOp = flexService
                        .getOperationByName("count");
                // Paging is enabled only when both the paged getter and count exist.
                if (getPagedOp != null && countOp != null) {
                    IPageParams pageParams = new PageParams();
                    pageParams.setCountOperation(countOp);
                    getPagedOp.setIsPaged(pageParams);
                }
            }
        }
    }

    /** Get the service name from the service location. */
    public String getServiceNameFromLocation() {
        if (!StringUtils.isEmpty(this.fFileLocation)) {
            Path p = new Path(fFileLocation);
            String s = p.toPortableString();
            String phpFileName = s.substring(s.lastIndexOf('/') + 1, s
                    .length());
            if (!StringUtils.isEmpty(phpFileName)
                    && phpFileName.endsWith(".php")) {
                phpFileName = phpFileName.substring(0, phpFileName.length() - 4);
                // Capitalizes the file name without ".php", e.g. "/svc/foo.php" gives "Foo"; a
                // location not ending in ".php" gives "".
                if (phpFileName.length() > 1) {
                    phpFileName = String.valueOf(phpFileName.charAt(0)).toUpperCase()
                            + phpFileName.substring(1, phpFileName.length());
                } else {
                    phpFileName = phpFileName.toUpperCase();
                }
                return phpFileName;
            }
        }
        return "";
    }

    public boolean validZendInstallation() {
        return ZendInstaller.validate(new File(this.webRoot),
                getProjectSettings().get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER));
    }

    public boolean validGatewayAndConfigFiles() {
        return PHPGateway.installSupportFiles(this.getProjectSettings(), 
                this.fService);
    }
    
    /**
     * Runs introspection on the PHP service
     * 
     * @return The introspected service, or null if introspection failed
     */
    IFlexService introspectService() {

        // Make sure to set the information for the service and add that to the
        // serviceConfig instance

        // create the service and the service config objects and set the global
        // attributes
        final IProject project = DCRADServiceUtility.getProject(fProjectSettings
                .get(ProjectConfigParams.PROJECT_NAME));

        String modelFileLocation = fProjectSettings
        	.get(ProjectConfigParams.MODEL_FILE_LOCATION);

        IFlexService flexService = null;
        
        flexService = ServicesFactory.newFlexService(getServiceName(),
                        project, modelFileLocation);
        
        final IFlexServiceConfig config = ServicesFactory.newFlexServiceConfig();
        flexService.setConfig(config);

        // Endpoint is read from fUrl, so initializeServiceFolderAndGatewayURL must have run first
        // or the endpoint stays the empty string.
        flexService.setServerType("PHP");
        flexService.setServiceType(ServiceTypeEnum.RemoteObject);
        addEndpoint(flexService);

        // mapping from param names to their values.
        IPath fTempFileLocation = new Path(this.fFileLocation);
        config.addParam(PHPConfigParams.PHP_LOCATION.attributeName(),
                        fTempFileLocation.toString());

        IPath folderPath = new Path(fFolderName);
        String folderName = folderPath.toString();

        String fileLocation = DCRADPathResolverUtility.resolvePath(
        		this.fFileLocation).toString();
        String webRoot = getWebRoot();

        String device = new Path(fileLocation).getDevice();
        // The relative location is the file path with the segments it shares with the web root
        // removed, e.g. /srv/www/svc/Foo.php under /srv/www gives svc/Foo.php.
        String relativePath = new Path(fileLocation)
                .removeFirstSegments(
                        new Path(fileLocation)
                                .matchingFirstSegments(new Path(webRoot)))
                .toString();
        // A drive letter that survives the segment removal is cut out of the relative path.
        if (device != null) {
            relativePath = relativePath.replaceFirst(device, "");
        }

        // Leading slashes are stripped so the relative location never starts with "/".
        while (relativePath.startsWith(FRONT_SLASH)) {
            relativePath = relativePath.substring(1);
        }
        config.addParam(
                PHPConfigParams.PHP_RELATIVE_LOCATION.attributeName(),
                relativePath);

        folderPath = new Path(folderName);
        folderName = folderPath.toString();

        config.addParam(PHPConfigParams.PHP_SERVICES_FOLDER.attributeName(),
                        folderName);

        String fileName = new Path(fileLocation).lastSegment();
        // Everything from the last ".php" on, compared case-insensitively, is removed; a file name
        // without ".php" makes lastIndexOf return -1 and substring throws.
        fileName = fileName.substring(0, fileName.toLowerCase().lastIndexOf(
                        ".php"));

        config.addParam(PHPConfigParams.PHP_CLASS_NAME.attributeName(),
                        fileName);

        // Source and destination are the bare class file name from the relative path without its
        // extension, e.g. svc/Foo.php gives Foo.
        String source = relativePath
                .substring(relativePath.lastIndexOf(FRONT_SLASH) + 1);
        source = source.substring(0, source.toLowerCase().lastIndexOf(".php"));
        flexService.setSource(source);
        flexService.setDestination(source);

        config.addParam(PHPConfigParams.PHP_SERVER_ROOT.attributeName(),
                        getProjectSettings().get(ProjectConfigParams.SERVER_ROOT));
        config.addParam(PHPConfigParams.PHP_SERVER_ROOT_URL.attributeName(),
                getProjectSettings().get(ProjectConfigParams.SERVER_ROOT_URL));

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell();
        final Shell shellf = shell;

        try {
            final HashMap<ProjectConfigParams, String> projectSettings = getProjectSettings();
            
            // install the gateway and error files
            PHPGateway.installSupportFiles(projectSettings, flexService);
            // install Zend library
            boolean installFlag = ZendInstaller.validate(new File(webRoot),
                    projectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER));
            if (!installFlag) {
                this.fSuccessfulIntrospection = false;
                return null;
            }
            
            final PHPServiceIntrospector introspector = new PHPServiceIntrospector();

            introspector.init(flexService);

            final IFlexService tempFlexService = flexService;
            
            // perform a PHP gateway installation validation
            introspector.validateInstallation();
                
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
            try {
                // Runs forked and cancelable; a cancel shows up as an InterruptedException inside
                // the runnable and only clears the success flag.
                dialog.run(true, true, new IRunnableWithProgress() {

                    public void run(IProgressMonitor monitor)
                            throws InvocationTargetException,
                            InterruptedException {
                        monitor.beginTask(Messages
                                .getString("Introspector.introspecting"),
                                100);
                        // Only fixed progress is reported; the introspection call itself gives no
                        // progress.
                        monitor.worked(30);
                        try {
                            if (monitor.isCanceled()) {
                                throw new InterruptedException();
                            }
                            // attempt introspection on the operations
                            
                            fSuccessfulIntrospection = introspector.createOperationsAndTypes(tempFlexService);
                                        
                                        
                            if (monitor.isCanceled()) {
                                throw new InterruptedException();
                            }
                        } catch (InterruptedException e) {
                            // This occurs when the user cancels the
                            // introspection
                            fSuccessfulIntrospection = false;

                        } catch (PHPClassNotFoundException e) {
                            // Dialogs are posted with asyncExec because this runnable runs off the
                            // UI thread.
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    PHPPlugin.log(e.getLocalizedMessage(), e);
                                    MessageDialog
                                            .openError(
                                                    shellf,
                                                    Messages
                                                            .getString("PHPIntrospection.phpClassErrorTitle"),
                                                    e.getMessage());

                                }
                            });
                            fSuccessfulIntrospection = false;
                        } catch (AuthorizationException e) {
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    PHPPlugin.log(e.getLocalizedMessage(), e);
                                    MessageDialog
                                            .openError(
                                                    shellf,
                                                    Messages.getString("PHPIntrospection.authorizeErrorTitle"), //$NON-NLS-1$
                                                    SWT
                                                            .getMessage(Messages
                                                                    .getString("PHPIntrospection.authorizeErrorMessage"))); //$NON-NLS-1$
                                }
                            });
                            fSuccessfulIntrospection = false;
                        } catch (IntrospectionException e) {
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    PHPPlugin.log(e.getLocalizedMessage(), e);
                                    
                                    HTMLMessageDialog
                                    .openError(
                                            shellf,
                                            Messages
                                                    .getString("ServiceWizardDialog.error"),
                                            Messages
                            
                                                    .getString("ServiceWizardDialog.phpIntroMessage"),
                                            e.getLocalizedMessage());
                                }
                            });
                            fSuccessfulIntrospection = false;
                        }
                        monitor.done();
                    }
                });
            } catch (IntrospectionException ex) {
                Display.getDefault().asyncExec(new Runnable() {
                    @SuppressWarnings("deprecation")
                    public void run() {
                        PHPPlugin.log(ex.getLocalizedMessage(), ex);
                        IStatus status = new Status(
                                IStatus.ERROR,
                                "com.adobe.flexbuilder.services.PHPService",
                                Messages
                                        .getString("ServiceWizardDialog.phpIntroReason"),
                                ex);
                        ErrorDialog
                                .openError(
                                        shellf,
                                        Messages
                                                .getString("ServiceWizardDialog.error"),
                                        Messages
                                                .getString("ServiceWizardDialog.phpIntroMessage"),
                                        status);
                    }
                });
                fSuccessfulIntrospection = false;
            } catch (Exception e) {
                PHPPlugin.log(e.getLocalizedMessage(), e);
            }

            if (!fSuccessfulIntrospection) {
                return null;
            }

        } catch (IntrospectionException e) {
            Display.getDefault().asyncExec(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    PHPPlugin.log(e.getLocalizedMessage(), e);
                    IStatus status = new Status(
                            IStatus.ERROR,
                            "com.adobe.flexbuilder.services.PHPService",
                            Messages
                                    .getString("PHPServiceWizard.phpIpAddReason"),
                            e);
                    ErrorDialog
                            .openError(
                                    shell,
                                    Messages
                                            .getString("ServiceWizardDialog.error"),
                                    Messages
                                            .getString("ServiceWizardDialog.phpIntroMessage"),
                                    status);
                }
            });
            fSuccessfulIntrospection = false;
        } catch (IntrospectionCancelledException ex) {
            return null;
        }

        if (!fSuccessfulIntrospection) {
            return null;
        }

        // On success the introspected service becomes the current one and takes the current
        // package names.
        this.fService = flexService;
        this.fService.setPackageName(this.fPackageName);
        this.fService.setTypePackageName(fEntityPackageName);
        return flexService;

    }

    /**
     * Get the webroot for the current project from its configured properties
     * @return The web root of the project
     */
    private String getWebRoot() {
        // The web root is resolved lazily from the server root setting and cached until
        // initializeServiceFolderAndGatewayURL overwrites it.
        if(StringUtils.isBlank(webRoot)) {
            webRoot = DCRADPathResolverUtility.resolvePath(getProjectSettings().get(ProjectConfigParams.SERVER_ROOT)).toString();
        }
        return webRoot;
    }

    /**
     * Return the results from DCD processing
     * 
     * @return the flex service
     */
    public IFlexService getFlexService() {
        return this.fService;
    }

    /**
     * create a linked (in Eclipse view) file within the project services
     * folder.
     * 
     * @param servicesFolder
     * @return The linked file, or null on failure
     */
    @SuppressWarnings("deprecation")
	public IFile createLinkedFileInProject(IFolder servicesFolder) {

        try {
            IPath filePath = DCRADPathResolverUtility.resolvePath(this.fFileLocation
                    );
            IFile linkedFile = servicesFolder.getFile(filePath.lastSegment());
            // Name clashes are avoided by prefixing the service name and then a counter, e.g.
            // Foo_a.php, Foo1_a.php, Foo2_a.php, until a free name is found.
            if (linkedFile.exists()) {
                Integer i = 0;
                String strVersion = "";
                do {
                    if (i != 0) {
                        strVersion = i.toString();
                    }
                    linkedFile = servicesFolder.getFile(getServiceName()
                            + strVersion + "_" + filePath.lastSegment()); //$NON-NLS-1$
                    i++;
                } while (linkedFile.exists());
            }
            // The link points at the resolved file on disk; any failure is logged and null is
            // returned.
            linkedFile.createLink(filePath, 1, null);
            return linkedFile;
        } catch (Exception e) {
            DCDServicePlugin.log(e.getLocalizedMessage(), e);
            return null;
        }
    }

    /**
     * Sets the package (namespace) name that the php class belong to
     * 
     * @param packageName
     * @throws Exception
     */
    public void setPackageName(String packageName) throws Exception {

        // Null is allowed and skips validation; a non-null invalid name throws before the field is
        // changed.
        if (packageName != null) {
            ServiceWizard.validatePackageName(packageName);
        }

        this.fPackageName = packageName;
    }

    /**
     * Sets the package name under which to store typedefs
     * 
     * @param packageName
     * @throws Exception
     */
    public void setEntityPackageName(String packageName) throws Exception {

        if (packageName != null) {
            ServiceWizard.validatePackageName(packageName);
        }

        this.fEntityPackageName = packageName;
    }

    /**
     * Sets the folder (on the server) where the proxy class resides
     * 
     * @param fFolderName
     */
    public void setFolderName(String fFolderName) {
        this.fFolderName = fFolderName;
    }

    /**
     * Sets the location of the file generated from the database and uses it
     * as the file location.
     * 
     * @param dbFileLocation
     */
    public void setGeneratedFileLocation(String dbFileLocation) {
        this.fGeneratedFileLocation = dbFileLocation;
        // Also makes the generated file the current location, so dbPathEquals holds until the
        // location is changed.
        setFileLocation(dbFileLocation);
    }

    /**
     * Sets the server file path of the proxy class
     * 
     * @param fFileLocation
     */
    public void setFileLocation(String fFileLocation) {
        this.fFileLocation = fFileLocation;
    }

    /**
     * Sets the server URL.
     * 
     * @param fUrl
     */
    private void setUrl(String fUrl) {
        this.fUrl = fUrl;
    }

    /**
     * Gets the server URL.
     * 
     * @return url
     */
    public String getUrl() {
        return this.fUrl;
    }

    /**
     * Changes the state of the service wizard as either a new php service or
     * picking an existing one
     * 
     * @param isNew
     */
    public void setIsNew(boolean isNew) {
        this.fIsNew = isNew;
    }

    /**
     * Determine whether the PHP service was newly created
     */
    public boolean isNew() {
        return this.fIsNew;
    }

    /**
     * Determine the properties of the server project
     * 
     * @param projectSettings
     */
    public void setProjectSettings(
            HashMap<ProjectConfigParams, String> projectSettings) {
        this.fProjectSettings = projectSettings;
    }

    /**
     * Get the server objects project settings
     */
    public HashMap<ProjectConfigParams, String> getProjectSettings() {
        return this.fProjectSettings;
    }

    /**
     * Validate the user selected package name on the host indicating whether it
     * is legal or illegal.
     * 
     * @param pkgName
     *            - The word to be processed as a package name.
     * 
     * @return Whether or not the package name passed validation.
     * 
     * @see IServiceHost
     */
    public boolean validatePackageName(String pkgName) {
        return validatePackage(pkgName, false);
    }

    /**
     * Validate the user selected entity package name on the host indicating
     * whether it is legal or illegal.
     * 
     * @param pkgName
     *            - The word to be processed as an entity package name.
     * @return Whether or not the entity package name passed host-level
     *         validation.
     */
    public boolean validateEntityPackageName(String pkgName) {
        return validatePackage(pkgName, true);
    }
    
    /**
     * Set the package for either an entity or a service depending on whether the forEntity flag is set
     * @param pkgName - The word to be processed as a package name
     * @param forEntity - Whether or not this package is for an entity
     * @return  - Whether or not the package was successfully set.
     */
    private boolean validatePackage(String pkgName, boolean forEntity) {
        // Needs a host to report to; the description message clears any earlier error.
        assert(this.fHost != null);
        
        try {
            if(forEntity) {
                setEntityPackageName(pkgName);
            } else {
                setPackageName(pkgName);
            }
            fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.description"), IMessageProvider.NONE);
            return true;
        } catch (Exception e) {
            fHost.setMessage(e.getMessage(), IMessageProvider.ERROR);
            return false;
        }
        
    }

    /**
     * Validate a service location when the user chooses to import the file
     * @param location - The location of the service to be imported
     * @return - Whether or not the service is valid
     */
    public boolean validateImportServiceLocation(String location) {
        assert (this.fHost != null);
        IPath locationPath = DCRADPathResolverUtility.resolvePath(new Path(location));
        // The location is stored before validation, so even a rejected location becomes the
        // current file location.
        setFileLocation(new Path(location).toString());
        boolean valid = true;
        if (StringUtils.isWhitespace(location)) {
        	fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.selectFile"), IMessageProvider.ERROR);
            valid = false;
        } else if (!new Path(webRoot).isPrefixOf(locationPath)) {
        	fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.fileNotInServices"), IMessageProvider.ERROR);
            valid = false;
        } else if (!location.toLowerCase().endsWith(".php")) {
        	fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.selectFile"), IMessageProvider.ERROR);
        	valid = false;
        }
        else if (!new File(locationPath.toString()).exists()){
        	fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.noFile"), IMessageProvider.ERROR);
        	valid = false;
        }
        else if (!CharUtils.isAsciiAlpha(locationPath.lastSegment().charAt(0))) {
            fHost.setMessage(Messages
                    .getString("PHPService.FilenameStartsWithNumber"), IMessageProvider.ERROR);
            this.fReason = Reason.FILE_NAME_STARTS_WITH_NUMBER;
            valid = false;
        }
        else if (locationPath.lastSegment().contains("_")) {
            fHost.setMessage(Messages
                    .getString("PHPService.FilenameHasUS"), IMessageProvider.ERROR);
            valid = false;
        }

        return valid;
    }

    /**
     * Gets the reason why validation failed.
     * 
     * @return The reason for validation failure
     */
    public Reason getValidationFailureReason()
    {
        return fReason;
    }

    /**
     * Validates the user proposed service location when creating a new PHP service
     * @param location - The location of the prospective service
     * @return - Whether or not the service location is valid.
     */
    public boolean validateNewServiceLocation(String location) {
        assert(this.fHost != null);
        
        IPath locationPath = DCRADPathResolverUtility.resolvePath(new Path(location));
        setFileLocation(new Path(location).toString());
        
        if (StringUtils.isWhitespace(location)) {
            fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.enterFileName"), IMessageProvider.ERROR);
            this.fReason = Reason.ENTER_FILE_NAME;
            return false;
        } else if(!new Path(webRoot).isPrefixOf(locationPath)){
            fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.fileNotInServices"), IMessageProvider.ERROR);
            return false;
        } else if (!location.toLowerCase().endsWith(".php")) {
            fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.enterFileName"), IMessageProvider.ERROR);
            this.fReason = Reason.ENTER_FILE_NAME;
            return false;
        } else if (new File(locationPath.toString()).exists()){
            fHost.setMessage(Messages
                    .getString("PHPConfigurationPage.fileExists"), IMessageProvider.ERROR);
            this.fReason = Reason.FILE_EXISTS;
            return false;
        } else if (!CharUtils.isAsciiAlpha(locationPath.lastSegment().charAt(0))) {
            fHost.setMessage(Messages
                    .getString("PHPService.FilenameStartsWithNumber"), IMessageProvider.ERROR);
            this.fReason = Reason.FILE_NAME_STARTS_WITH_NUMBER;
            return false;
        } else if (locationPath.lastSegment().contains("_")) {
            fHost.setMessage(Messages
                    .getString("PHPService.FilenameHasUS"), IMessageProvider.ERROR);
            return false;
        }

        // The reason is cleared only by a valid new location.
        this.fReason = null;
        return true;
    }

    /**
     * Validates the user entered service name
     * @param serviceName
     * @return Whether or not the service name is valid.
     */
    public boolean validateServiceName(String serviceName) {
        assert(this.fHost != null);

        // Throws a NullPointerException on a null name; an empty name reports the enter-name
        // message.
        if (serviceName.length() > 0) {
            try {
                setServiceName(serviceName);
                return true;
            } catch (Exception e) {
                fHost.setMessage(e.getMessage(), IMessageProvider.ERROR);
                return false;
            }
        } else {
            fHost.setMessage(Messages.getString("ServiceWizard.enterName"), IMessageProvider.ERROR);
            return false;
        }
    }

    /**
     * Compute the folder within the project in which services are stored and
     * the gateway URL, and create the DBManager for that URL.
     */
    public void initializeServiceFolderAndGatewayURL() {
        HashMap<ProjectConfigParams, String> projectSettings = getProjectSettings();
        // Non-PHP projects leave the folder, URL and DBManager unset; a missing server type here
        // throws a NullPointerException.
        if (!projectSettings.get(ProjectConfigParams.DCDSERVER_TYPE).equals(
        "PHP")) { //$NON-NLS-1$
            return;
        }

        IPath outputFolder = new Path(
                projectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER));
        assert (outputFolder != null);

        IPath webRootPath = new Path(projectSettings
                .get(ProjectConfigParams.SERVER_ROOT));
        assert (webRootPath != null);
        webRootPath = DCRADPathResolverUtility.resolvePath(webRootPath);
        webRoot = webRootPath.toOSString();

        String isAir = getProjectSettings().get(ProjectConfigParams.IS_AIR_PROJECT);
        // A null or empty AIR flag is treated as "false" before parsing.
        if (isAir == null)
            isAir = "false"; //$NON-NLS-1$
        if(isAir.equals("")) //$NON-NLS-1$
            isAir = "false"; //$NON-NLS-1$
        // Only an AIR project whose output folder does not lie inside the web root gets its
        // services folder and gateway under webRoot/<project name>; every other project uses the
        // output folder.
        boolean isAirAndOutputFolderOutsideWebRoot = (Boolean.parseBoolean(isAir) && !webRootPath.isPrefixOf(outputFolder));
        if(isAirAndOutputFolderOutsideWebRoot)
            folderText = webRootPath.append(projectSettings
                    .get(ProjectConfigParams.PROJECT_NAME)).append("services")
                    .toOSString();
        else
            folderText = outputFolder.append("services").toOSString(); //$NON-NLS-1$


        // Calculate url field
        URL url = null;
        String urlText = projectSettings.get(ProjectConfigParams.ROOT_URL);
        // With no explicit root URL, the gateway URL is built from the server root URL; a
        // malformed server root URL logs and returns, leaving the URL, folder name and DBManager
        // unchanged.
        if (StringUtils.isEmpty(urlText)) {
            try {
                url = new URL(projectSettings
                        .get(ProjectConfigParams.SERVER_ROOT_URL));
            } catch (MalformedURLException e1) {
                DCDServicePlugin.log(e1.getLocalizedMessage(), e1);
                return;
            }
            assert (url != null);
            urlText = url.toString();
            if (!urlText.endsWith(FRONT_SLASH)) {
                urlText += FRONT_SLASH;
            }

            if(isAirAndOutputFolderOutsideWebRoot)
                urlText = urlText + projectSettings
                        .get(ProjectConfigParams.PROJECT_NAME)
                        + FRONT_SLASH + GATEWAY_URL;
            else
            {
                // Assume that the gateway will be created in the root of the
                // output folder.
                IPath gatewayPath = outputFolder
                        .removeFirstSegments(webRootPath.segmentCount());
                // The device (drive letter) is dropped so it never ends up inside the URL text.
                String gateway = gatewayPath.setDevice(null).toString();
                if (gateway.startsWith(FRONT_SLASH)) {
                    gateway = gateway.substring(1);
                }
                if (!gateway.endsWith(FRONT_SLASH)) {
                    gateway += FRONT_SLASH;
                }
                gateway = gateway + GATEWAY_URL;
                urlText += gateway;
            }
        }
        else
        {
            if (!urlText.endsWith(FRONT_SLASH)) {
                urlText += FRONT_SLASH;
            }
            urlText = urlText + GATEWAY_URL;
        }

        setUrl(urlText);
        setFolderName(folderText);
        fDBManager = new DBManager(urlText);
    }

    /**
     * Get the proxy class folder
     */
    public String getFolder() {
        return folderText;
    }

    /**
     * Get the DBManager for this PHP service
     */
    public DBManager getDBManager() {
        return fDBManager;
    }

    /**
     * Set whether the PHP service will be generated from a database.
     * @param selection
     */
    public void setGenerateFromDb(boolean selection) {
        this.fGenerateFromDb = selection;
    }

    /**
     * Set the service generated from the database; it also becomes the
     * current service.
     * 
     * @param generatedService
     *            - A true php service generated from a database.
     */
    public void setGeneratedFlexService(IFlexService generatedService) {
        this.fGeneratedFlexService = generatedService;
        this.fService = generatedService;
       
    }

    /**
     * Get the generated flex service.
     * 
     * @return - The service/class generated from the php/db.
     */
    public IFlexService getGeneratedFlexService() {
        return this.fGeneratedFlexService;
    }

    /**
     * Set whether the dao class was generated.
     * 
     * @param b
     */
    public void setSampleGenerated(boolean b) {
        this.fSampleGenerated = b;
    }

    /**
     * Get whether a code generation from db was done
     */
    public boolean generateFromDb() {
        if (this.fGenerateFromDb && dbPathEquals()) {
            return true;
        }
        return false;
    }

    /**
     * Check whether the file location equals the location of the generated
     * file
     */
    private boolean dbPathEquals() {
        // A null generated location compares as the empty path, so it matches only an empty file
        // location.
        return new Path(this.fFileLocation)
                .equals(new Path(
                        this.fGeneratedFileLocation == null ? ""
                                : this.fGeneratedFileLocation));
    }

    /**
     * Determine if a new introspection is necessary
     */
    public boolean introspectOnNext() {
        // No new introspection is needed when the current file is the generated one and code or a
        // DAO sample was generated.
        if (dbPathEquals() && (this.fGenerateFromDb || this.fSampleGenerated)) {
            return false;
        }
        return true;
    }

    /**
     * Add the endpoint name to the service.
     * @param service
     */
    private void addEndpoint(IFlexService service) {
        String isAir = this.fProjectSettings.get(ProjectConfigParams.IS_AIR_PROJECT);
        // AIR projects need the absolute gateway URL; other projects use the gateway file name
        // relative to where they are served.
        if ("true".equalsIgnoreCase(isAir)) { //$NON-NLS-1$
            service.setEndpoint(this.fUrl);
        } else {
            service.setEndpoint(GATEWAY_URL);
        }
        service.setAbsoluteEndpoint(this.fUrl);
    }
}
