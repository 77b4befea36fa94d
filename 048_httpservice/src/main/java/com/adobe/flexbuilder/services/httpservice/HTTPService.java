/*
 * Backs a wizard that creates or edits an HTTP multi-service: it holds the service name, package
 * names, base URL and a working list of HTTPServiceOperation objects, and writes them into the
 * wrapped HTTPFlexService. One constructor starts a fresh service. The other wraps an existing
 * service, rebuilds each operation's editable input entities from its metadata, and snapshots
 * every operation's original values into a temporary service so undoChanges can restore them. The
 * validate methods check names, packages, URLs and parameters, and report failures through the
 * IServiceHost, so setHost must be called before any of them. Relative-path URL checks also read
 * the project settings. updateFlexService commits the edited state back into the service.
 */
package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.core.ASToFiberTypeMap;
import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.ui.utils.HTTPServiceEntity;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;

@SuppressWarnings("restriction")
public class HTTPService {
    /**
     * The service being built or edited. updateFlexService and undoChanges write into it, and
     * getFlexService hands it out.
     */
    private HTTPFlexService fService;

    private String fPackageName;
    /**
     * Starts as an empty string, which the URL checks and updateFlexService treat as "no base URL"
     * and so leave relative URLs unprefixed.
     */
    private String fBaseUrl = ""; //$NON-NLS-1$

    private String fEntityPackageName;
    private IServiceHost fHost;
    /**
     * Snapshot service. Only the constructor for an existing service sets it, so getOldPackageName
     * and undoChanges depend on that constructor having been used.
     */
    private HTTPFlexService fTempService;
    /**
     * True only for a service created by the name-based constructor. validateServiceName skips all
     * checks when this is false, because an existing service's name is not edited.
     */
    private boolean fIsNew;
    /**
     * Read by the relative-path branches of the URL validators for the ROOT_URL and
     * ABSOLUTE_OUTPUT_FOLDER keys, so it must be set before those branches run.
     */
    private HashMap<ProjectConfigParams, String> fProjectSettings;
	/**
	 * Working list that the wizard edits. The service's own operation list is only replaced from
	 * it in updateFlexService.
	 */
	private List<HTTPServiceOperation> httpServiceOperations;
	private static final String HTTP_URL_STRING = "http://"; //$NON-NLS-1$
	private static final String HTTPS_URL_STRING = "https://"; //$NON-NLS-1$
	/**
	 * Placeholder name given to a parameter added by setDefaultInputEntity.
	 */
	private static final String DEFAULT_NAME = "Fill_Name_Here"; //$NON-NLS-1$
	/**
	 * Prefix for generated operation names. getNewOperation appends a number to it.
	 */
	private static final String DEFAULT_OPERATION_NAME = "Operation"; //$NON-NLS-1$

	/**
	 * @return the fProjectSettings
	 */
	public HashMap<ProjectConfigParams, String> getProjectSettings() {
		return fProjectSettings;
	}

	/**
	 * @param projectSettings the fProjectSettings to set
	 */
	public void setProjectSettings(
			HashMap<ProjectConfigParams, String> projectSettings) {
		this.fProjectSettings = projectSettings;
	}

	public boolean getIsNew(){
    	return fIsNew;
    }

	/**
	 * Starts a new service with an empty config, the "HTTPService" server type and the
	 * HTTPMultiService type. Package names and the base URL stay unset until the wizard supplies
	 * them, and no snapshot service is created.
	 */
	public HTTPService(String name, IProject project, String modelFileLocation){
    	this.fServiceName = name;
    	this.fService = ServicesFactory.newHTTPFlexService("new", project, modelFileLocation); //$NON-NLS-1$
   		IFlexServiceConfig config = ServicesFactory.newFlexServiceConfig();
    	this.fService.setConfig(config);
    	this.fService.setServerType("HTTPService");  //$NON-NLS-1$
    	this.fService.setServiceType(ServiceTypeEnum.HTTPMultiService);
    	this.httpServiceOperations = new ArrayList<HTTPServiceOperation>();
    	this.fIsNew = true;
    }

	public void setHost(IServiceHost host){
    	this.fHost = host;
    }

	/**
	 * Wraps an existing service. The first loop turns each operation's input type metadata into
	 * HTTPServiceEntity rows. The second loop records the operation's current values in its old*
	 * fields and registers the same operation object with the snapshot service for undoChanges.
	 */
	@SuppressWarnings("unchecked")
	public HTTPService(IFlexService service){
    	this.fService = (HTTPFlexService)service;
    	this.fServiceName = service.getName();
    	this.fPackageName = service.getPackageName();
    	this.fBaseUrl = ((HTTPFlexService)service).getBaseUrl();
    	this.fEntityPackageName = service.getTypePackageName();
    	this.fIsNew = false;
    	this.httpServiceOperations = new ArrayList<HTTPServiceOperation>();

    	for(IFlexServiceOperation op:service.getOperations()){
    		HTTPServiceOperation httpop = (HTTPServiceOperation)op;
    		httpServiceOperations.add(httpop);
    		List<String> urlParams = httpop.getUrlParameters();
    		// Replaces any entity list the operation already had, so building the wrapper twice
    		// does not duplicate rows.
    		httpop.setHTTPInputEntities(new ArrayList<HTTPServiceEntity>());
    		if(op.getInputTypes() != null){
    			for(OperationTypeInfo info:op.getInputTypes().keySet()){
    				IDataType ent = op.getInputTypes().get(info);
	    			HTTPServiceEntity newEnt = new HTTPServiceEntity(info.getName());
	    			if(ent instanceof ISimpleType){
	    				// A simple type shows its ActionScript type name, and a complex type shows
	    				// its entity name. Any other kind of IDataType leaves the entity type
	    				// unset.
	    				newEnt.setEntityType(((ISimpleType)ent).getASType());
	    			}else if(ent instanceof IComplexType){
	    				newEnt.setEntityType(((IComplexType)ent).getName());
	    			}
	    			// A parameter whose name appears among the URL parameters is marked as a URL
	    			// parameter. Every other parameter takes the operation's HTTP method, such as
	    			// GET, as its parameter type.
	    			if(urlParams != null && urlParams.contains(newEnt.getName())){
	    				newEnt.setParameterType(HTTPServiceEntity.PARAM_TYPE_URL);
	    			}else{
	    				newEnt.setParameterType(httpop.getMethod());
	    			}
	    			httpop.addHTTPInputEntity(newEnt);
	    		}
    		}
    	}

		this.fTempService = ServicesFactory.newHTTPFlexService("temp", service.getProject(), service.getModelFileLocation()); //$NON-NLS-1$
		fTempService.setPackageName(service.getPackageName());
		fTempService.setBaseUrl(fBaseUrl);

		for(IFlexServiceOperation op:service.getOperations()){
			HTTPServiceOperation httpop = (HTTPServiceOperation)op;

			httpop.oldCompleteUrl = httpop.getCompleteUrl();
			httpop.oldContent = httpop.getContent();
			httpop.oldMethod = httpop.getMethod();
			httpop.oldRelativeUrl = httpop.getRelativeUrl();
			httpop.oldName = httpop.getName();
			if(httpop.getInputTypes() != null){
				// The input types are copied into a new LinkedHashMap, which keeps their order.
				// Later calls to setInputTypes(null) and addInputType on the operation change its
				// own map, not this snapshot.
				Map<OperationTypeInfo, IDataType> oldInputEntities = new LinkedHashMap<OperationTypeInfo, IDataType>();
				oldInputEntities.putAll(httpop.getInputTypes());
				httpop.oldInputEntities = oldInputEntities;
			}

			fTempService.addOperation(httpop);

		}
    }

	public IFlexService getFlexService() {
		return this.fService;
	}

	/**
	 * Set by both constructors. setName changes it, and updateFlexService copies it into the
	 * service.
	 */
	public String fServiceName = ""; //$NON-NLS-1$

	/**
     * Capitalizes the first letter of the name, validates it and sets it.
     * @param serviceName
     * @throws Exception
     */
    private void setName(String serviceName)  throws Exception {
        // Upper-cases only the first character before validating: "weather" becomes "Weather". An
        // empty string would throw here, which is why validateServiceName checks the length before
        // calling this method.
        serviceName = serviceName.substring(0, 1).toUpperCase() + serviceName.substring(1, serviceName.length());
        ServiceWizard.validateServiceName(serviceName);
        ServiceWizard.validateServiceNameforExistingServiceEntityOrKeyword(serviceName);
        this.fServiceName = serviceName;
    }

    /**
     * Creates a new GET operation numbered after the highest existing default operation name.
     */
	public HTTPServiceOperation getNewOperation(){
    	assert this.fService != null;
    	Integer i = 1;
    	Integer maxOpNum = 0;
    	for(HTTPServiceOperation httpOp:this.httpServiceOperations){
    		String opName = httpOp.getName();
    		if(opName.startsWith(DEFAULT_OPERATION_NAME)){
    			try{
    				// replace removes every occurrence of the prefix. A bare "Operation" leaves an
    				// empty string, parseInt throws on it, and the catch counts it as 0.
    				i = Integer.parseInt(opName.replace(DEFAULT_OPERATION_NAME, ""));   //$NON-NLS-1$

    			}catch(Exception e){
    				i = 0;
    			}
    			if(maxOpNum < i)
    				maxOpNum = i;
    		}
    	}
    	String opName = DEFAULT_OPERATION_NAME + (++maxOpNum).toString();
    	// The new operation is not added to the working list here. The caller must pass it to
    	// addOperation.
    	HTTPServiceOperation newOp = new HTTPServiceOperation(opName, fService);
    	newOp.setMethod("GET");  //$NON-NLS-1$
    	// The relative URL starts as the localized placeholder text. isValidUrl rejects that text
    	// until the user replaces it.
    	newOp.setRelativeUrl(Messages.getString("ServiceOperationsPage.fillUrl")); //$NON-NLS-1$
    	newOp.setContent(""); //$NON-NLS-1$
		// The return type starts as "opaque" with an unknown data type, until the operation is
		// analyzed.
		newOp.setReturnType(new OperationTypeInfo("opaque", false), ServicesFactory.newUnknownType());  //$NON-NLS-1$
    	newOp.setOriginalReturnType("opaque");  //$NON-NLS-1$
    	return newOp;
    }

	/**
	 * Gets all the primitive types except void and the existing user defined types.
	 * @return
	 */
	public String[] getAllEntityTypes(){
		Set<String> existingEntities = ServiceWizard.getEntityMap().keySet();
		Set<String> primitiveTypes = ASToFiberTypeMap.getTypeMap().keySet();
		// Removes the ActionScript type that corresponds to void, so it is never offered as a
		// parameter type.
		primitiveTypes.remove(FiberToASTypeMap.getASType("void"));
		String[] allEntityTypes = new String[primitiveTypes.size() + existingEntities.size()];
		System.arraycopy(primitiveTypes.toArray(new String[primitiveTypes.size()]), 0, allEntityTypes, 0,  primitiveTypes.size());
		System.arraycopy(existingEntities.toArray(new String[existingEntities.size()]), 0, allEntityTypes, primitiveTypes.size(),  existingEntities.size());
		return allEntityTypes;
	}

	public String getName(){
		return this.fServiceName;
	}

	public List<HTTPServiceOperation> getOperations(){
		return this.httpServiceOperations;
	}

	public void addOperation(HTTPServiceOperation operation){
		this.httpServiceOperations.add(operation);
	}

	public String getPackageName(){
		return this.fPackageName;
	}

	/**
	 * Whether or not the text parses as a URL, the trimmed value is stored and pushed into the
	 * service at once.
	 */
	public void setBaseUrl(String baseUrl) {
		try{
			new URL(baseUrl);
			this.fBaseUrl = baseUrl.trim();
		}catch(MalformedURLException e){
			new Path(baseUrl);
			this.fBaseUrl = baseUrl.trim();
		}
		this.fService.setBaseUrl(this.fBaseUrl);
	}

	public String getBaseUrl(){
		return this.fBaseUrl;
	}

	public String getEntityPackageName(){
		return this.fEntityPackageName;
	}


    public String getOldPackageName(){
    	return this.fTempService.getPackageName();
    }

    public void removeOperation(HTTPServiceOperation op){
    	this.httpServiceOperations.remove(op);
    }

    /**
     * Sets the package name.
     * @param packageName
     * @throws Exception
     */
    public void setPackageName(String packageName) throws Exception {
    	// The validator throws on a bad name, so the field is only set when validation passes.
    	ServiceWizard.validatePackageName(packageName);
        this.fPackageName = packageName;
    }

    public void setEntityPackageName(String packageName) throws Exception {
    	ServiceWizard.validatePackageName(packageName);
        this.fEntityPackageName = packageName;
    }

    /**
     * Adds a placeholder string parameter in two places: the operation's editable entity list, and
     * its input type metadata. It then records the resulting metadata as the operation's original
     * parameter names and types.
     */
    public HTTPServiceEntity setDefaultInputEntity(HTTPServiceOperation httpServiceOp){
    	HTTPServiceEntity newEntity = new HTTPServiceEntity(DEFAULT_NAME);
    	newEntity.setEntityType(FiberToASTypeMap.getASType("string"));  //$NON-NLS-1$
    	// The parameter type follows the operation's current HTTP method, as in the constructor.
    	newEntity.setParameterType(httpServiceOp.getMethod());
    	httpServiceOp.addHTTPInputEntity(newEntity);
    	//update the fiber dcd metadata
    	String name = newEntity.getName();
		IDataType entity = ServicesFactory.newSimpleType("string");  //$NON-NLS-1$
		OperationTypeInfo inputEntityInfo = new OperationTypeInfo(name, false);
		httpServiceOp.addInputType(inputEntityInfo, entity);
    	Map<OperationTypeInfo, IDataType> inputEntities = httpServiceOp.getInputTypes();

		//keep a copy of the original metadata
    	httpServiceOp.setOriginalInputParamTypes(inputEntities);
    	httpServiceOp.setOriginalInputParamNames(inputEntities);
    	return newEntity;
    }
    /**
     * Returns true at once when editing an existing service. For a new one, an empty name sets an
     * error and marks the page incomplete. Otherwise setName's validation exceptions become host
     * messages.
     */
    public boolean validateServiceName(String serviceName){
    	if(!this.getIsNew()){ //editing an existing service
    		return true;
    	}
        if (serviceName.length()!=0) {
            try{
                this.setName(serviceName);
                return true;
            }catch(Exception ex){
            	this.fHost.setMessage(ex.getMessage(), IMessageProvider.ERROR);
                this.fHost.setPageComplete(false);
                return false;
            }
        }else {
        	this.fHost.setPageComplete(false);
        	this.fHost.setMessage(Messages.getString("ServiceWizard.enterName"), IMessageProvider.ERROR); //$NON-NLS-1$
            return false;
        }
    }

    public boolean validatePackageName(String packageName){
    	return validatePackage(packageName, false);
    }

    public boolean validateEntityPackageName(String packageName){
    	return validatePackage(packageName, true);
    }

    /**
     * Shared by both package validators. The setter throws on an invalid name, and its message is
     * shown on the host with the page marked incomplete.
     */
    private boolean validatePackage(String packageName, boolean forEntity){
    	try{
    		if(forEntity)
    			this.setEntityPackageName(packageName);
    		else
    			this.setPackageName(packageName);
            return true;
        } catch(Exception e) {
        	this.fHost.setMessage(e.getMessage(), IMessageProvider.ERROR);
            this.fHost.setPageComplete(false);
            return false;
        }
    }
    /**
     * Validates the base url string
     *
     * @param baseUrlText
     *            The base url string
     * @return boolean return true if valid base url, false otherwise
     */
	public boolean validateBaseUrl(String baseUrlText){
		// Only failure marks the page incomplete. Success leaves page completion to the caller.
		if (!isValidBaseUrl(baseUrlText)){
			this.fHost.setPageComplete(false);
			return false;
		}
		return true;
	}

	/**
	 * Validates the operation names
	 *
	 * @return boolean - true if all operation names are valid, false otherwise
	 */
	public boolean validateOperations(){
		assert (this.fHost != null);

		List<HTTPServiceOperation> operations = getOperations();
		if(operations.size()==0)
			return false;

		ArrayList<String> operationNames = new ArrayList<String>();
		for (IFlexServiceOperation flexOp:operations){
			HTTPServiceOperation op = (HTTPServiceOperation)flexOp;

			String opName = op.getName();
			
			if(opName == null || StringUtils.isEmpty(opName)){
				this.fHost.setMessage(Messages
						.getString("HTTPServicePage.invalidStartOp"), //$NON-NLS-1$
						IMessageProvider.ERROR);
				return false;
			}
			

			char ch = opName.charAt(0);
			if (!Character.isLetter(ch)) {
				this.fHost.setMessage(Messages
						.getString("HTTPServicePage.invalidStartOp"), //$NON-NLS-1$
						IMessageProvider.ERROR);
				return false;
			}

			if (!validateName(opName)) {
				this.fHost.setMessage(Messages
						.getString("HTTPServicePage.invalidOp"), //$NON-NLS-1$
						IMessageProvider.ERROR);
				return false;
			}

			try {
				// isValidASKeyword signals a keyword by throwing InvalidNameException, so only the
				// catch branch marks a failure.
				DCRADServiceUtility.isValidASKeyword(opName);
			} catch (InvalidNameException e) {
				this.fHost.setMessage(Messages
						.getString("HTTPServicePage.opKeyWordError"), //$NON-NLS-1$
						IMessageProvider.ERROR);
				return false;
			}

			// Names are compared case-sensitively, so "getData" and "GetData" are both accepted.
			if(operationNames.contains(opName)){
				this.fHost.setMessage(Messages
						.getString("HTTPServicePage.invalidOpName"), //$NON-NLS-1$
						IMessageProvider.ERROR);
				return false;
			}
			operationNames.add(opName);
		}
		return true;
	}

	/**
	 * Validates the Operation Urls.
	 * @return
	 */
	public boolean validateOperationUrls(){
		assert (this.fHost != null);

		List<HTTPServiceOperation> operations = getOperations();
		if(operations.size()==0)
			return false;

		for (IFlexServiceOperation flexOp:operations){
			HTTPServiceOperation op = (HTTPServiceOperation)flexOp;
			String url = op.getRelativeUrl();
			if(!isValidUrl(op.getName(), url))
				return false;
		}
		return true;
	}

	/**
	 * Validates the entities used as input parameters to an operation
	 * @return
	 */
	public boolean validateParameters(){

		assert (this.fHost != null);

		List<HTTPServiceOperation> operations = getOperations();
		if(operations.size()==0)
			return false;
		boolean valid = true;
		for (IFlexServiceOperation flexOp:operations){
			HTTPServiceOperation op = (HTTPServiceOperation)flexOp;
			String methodName = op.getMethod();

			if(methodName==null || StringUtils.isWhitespace(methodName)){
				return false;
			}

			if(methodName.equals("POST") && op.getContent().length()==0){
				return false;
			}

			List<HTTPServiceEntity> inputEntities = op.getHTTPInputEntities();
			if(inputEntities==null || inputEntities.size() == 0){
				continue;
			}

			ArrayList<String> entities = new ArrayList<String>();
			for(HTTPServiceEntity h:inputEntities){
				String inputName = h.getName();
				
				if(!StringUtils.isEmpty(inputName)){
					
					char ch = inputName.charAt(0);
					if (!Character.isLetter(ch)) {
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.invalidStartParam"), //$NON-NLS-1$
								IMessageProvider.ERROR);
						return false;
					}

					if (!validateName(inputName)) {
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.invalidParam"), //$NON-NLS-1$
								IMessageProvider.ERROR);
						return false;
					}
					try {
						DCRADServiceUtility.isValidASKeyword(inputName);
					} catch (InvalidNameException e) {
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.paramKeyWordError"), //$NON-NLS-1$
								IMessageProvider.ERROR);
						return false;
					}

					if (entities.contains(inputName)) {
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.invalidParamName"), //$NON-NLS-1$
								IMessageProvider.ERROR);
						return false;
					}
					entities.add(inputName);
				}
				// A missing name or type sets a message and clears valid, but the scan goes on. A
				// later naming error can still return false with its own message, and if none
				// follows the method returns false at the end.
				if(StringUtils.isEmpty(inputName) || StringUtils.isEmpty(h.getEntityType())){
					this.fHost.setMessage(Messages
							.getString("HTTPServicePage.emptyParam"), //$NON-NLS-1$
							IMessageProvider.ERROR);
					valid = false;
				}
			}
		}
		return valid;
	}
	/**
	 * Accepts only letters, digits and underscores: "get_user2" passes and "get-user" fails. An
	 * empty string passes, so callers check emptiness first.
	 */
	private boolean validateName(String opName){
		for (int i = 0; i < opName.length(); i++) {
			char aChar = opName.charAt(i);
			if (!(Character.isLetterOrDigit(aChar) || aChar == '_')) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Validates the url string
	 *
	 * @param urlString
	 *            The user input to the url text control
	 * @return boolean true if the url is valid, false otherwise
	 */
	private boolean isValidBaseUrl(String urlString) {
		if (urlString == null) {
			this.fHost.setMessage(Messages
					.getString("HTTPServicePage.invalidBaseUrl"), //$NON-NLS-1$
					IMessageProvider.ERROR);

			return false;
		}

		if (StringUtils.isEmpty(urlString)) {
			this.fHost.setMessage(Messages
					.getString("HTTPServicePage.description"), //$NON-NLS-1$
					IMessageProvider.NONE);
			return true;
		}

		if((urlString.toLowerCase().startsWith(HTTP_URL_STRING) || urlString.toLowerCase().startsWith(HTTPS_URL_STRING)) ){
			try {
				new URL(urlString);
			} catch (MalformedURLException e) {
				this.fHost.setMessage(Messages
						.getString("HTTPServicePage.malformedUrl") + e.getLocalizedMessage(),IMessageProvider.ERROR);//$NON-NLS-1$
				return false;
			}
			this.fHost.setMessage(Messages
					.getString("HTTPServicePage.description"),IMessageProvider.NONE); //$NON-NLS-1$
			return true;
		}else{
			IPath path = new Path(urlString);
			if (path.isAbsolute()) // locally resolvable file
			{
				File file = new File(path.toOSString());
				boolean fileExists = file.exists();
				if(fileExists){
					this.fHost.setMessage(Messages
							.getString("HTTPServicePage.description"), //$NON-NLS-1$
							IMessageProvider.NONE);
				}
				else{
					this.fHost.setMessage(Messages
							.getString("HTTPServicePage.fileNotExists"), //$NON-NLS-1$
							IMessageProvider.ERROR);
				}
				return fileExists;
			} else {
				String outputFolderUrl = fProjectSettings.get(ProjectConfigParams.ROOT_URL);
				// resolve against the project root url when one is set
				if(outputFolderUrl != null ){
					try {
						// The resulting URL object is discarded; building it only tests whether
						// the joined string parses.
						new URL(outputFolderUrl + File.separatorChar + urlString); //$NON-NLS-1$
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.description"),IMessageProvider.NONE); //$NON-NLS-1$
						return true;
					} catch (MalformedURLException e) {
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.malformedUrl") + e.getLocalizedMessage(), //$NON-NLS-1$
								IMessageProvider.ERROR);
						return false;
					}

				}else{
					String outputFolder = fProjectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER);
					path = new Path((outputFolder + File.separatorChar + urlString));
					// path relative to the output folder
					if (path.isAbsolute()){
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.relativePathMsg"),IMessageProvider.WARNING); //$NON-NLS-1$
						return true;
					}else{
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.invalidBaseUrl"),IMessageProvider.ERROR); //$NON-NLS-1$
						return false;
					}
				}
			}
		}

	}

	/**
	 * Validates the url string
	 *
	 * @param opName The name of the operation the url is for
	 * @param urlString The user input to the url text control
	 * @return boolean  true if the url is valid, false otherwise
	 */
	private boolean isValidUrl(String opName, String urlString) {
		if (urlString == null) {
			this.fHost.setMessage(Messages.getString("HTTPServicePage.invalidUrl"), IMessageProvider.ERROR); //$NON-NLS-1$
			return false;
		}else if (StringUtils.isEmpty(urlString)) {
			this.fHost.setMessage(Messages.getString("HTTPServicePage.emptyUrl"), IMessageProvider.ERROR); //$NON-NLS-1$
			return false;
		}

		if(!StringUtils.isEmpty(fBaseUrl)){
			if (Messages.getString("ServiceOperationsPage.fillUrl").equalsIgnoreCase(urlString)){ //$NON-NLS-1$
				this.fHost.setMessage(Messages.getString("HTTPServicePage.invalidUrl"), IMessageProvider.ERROR); //$NON-NLS-1$
				return false;
			}else if(urlString.toLowerCase().startsWith(HTTP_URL_STRING) || urlString.toLowerCase().startsWith(HTTPS_URL_STRING)){
				this.fHost.setMessage(Messages.getString("HTTPServicePage.invalidUrl"), IMessageProvider.ERROR); //$NON-NLS-1$
				return false;
			}else if(urlString.startsWith("?") || urlString.startsWith("/?")){
				this.fHost.setMessage(Messages.getString("HTTPServicePage.onlyParamUrl", opName), IMessageProvider.ERROR); //$NON-NLS-1$
				return false;
			}else{
				urlString = fBaseUrl + urlString;
			}
		}

		if((urlString.toLowerCase().startsWith(HTTP_URL_STRING) || urlString.toLowerCase().startsWith(HTTPS_URL_STRING))){
			try {
				new URL(urlString);
			} catch (MalformedURLException e) {
				this.fHost.setMessage(Messages.getString("HTTPServicePage.malformedUrl") + e.getLocalizedMessage(), IMessageProvider.ERROR);//$NON-NLS-1$
				return false;
			}
			this.fHost.setMessage(Messages.getString("HTTPServicePage.description"),IMessageProvider.NONE); //$NON-NLS-1$
			return true;
		}else{
			IPath path = new Path(urlString);
			if (path.isAbsolute()) // locally resolvable file
			{
				File file = new File(path.toOSString());
				boolean fileExists = file.exists();
				if(fileExists){
					if(file.isDirectory()){
						this.fHost.setMessage(Messages.getString("HTTPServicePage.invalidUrl"), IMessageProvider.ERROR);
					}else{
						this.fHost.setMessage(Messages.getString("HTTPServicePage.description"),IMessageProvider.NONE); //$NON-NLS-1$
					}
					// A directory exists but is not a file, so this returns false after the
					// invalid-URL message.
					return file.isFile();
				}else{
					this.fHost.setMessage(Messages.getString("HTTPServicePage.fileNotExists"), IMessageProvider.ERROR); //$NON-NLS-1$
					return fileExists;
				}
			} else {
				
				// the placeholder url is still invalid when no base url is set
				if (Messages.getString("ServiceOperationsPage.fillUrl").equalsIgnoreCase(urlString)){ //$NON-NLS-1$
					this.fHost.setMessage(Messages.getString("HTTPServicePage.invalidUrl"), IMessageProvider.ERROR); //$NON-NLS-1$
					return false;
				}
				
				String outputFolderUrl = fProjectSettings.get(ProjectConfigParams.ROOT_URL);
				// resolve against the project root url when one is set
				if(outputFolderUrl != null ){
					try {
						new URL(outputFolderUrl + File.separatorChar + urlString); //$NON-NLS-1$
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.description"),IMessageProvider.NONE); //$NON-NLS-1$
						return true;
					} catch (MalformedURLException e) {
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.malformedUrl") + e.getLocalizedMessage(), //$NON-NLS-1$
								IMessageProvider.ERROR);
						return false;
					}

				}else{
					String outputFolder = fProjectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER);
					path = new Path((outputFolder + File.separatorChar + urlString));
					// path relative to the output folder
					if (path.isAbsolute()){
						this.fHost.setMessage(Messages
								.getString("HTTPServicePage.relativePathMsg"),IMessageProvider.WARNING); //$NON-NLS-1$
						return true;
					}else{
						this.fHost.setMessage(Messages.getString("HTTPServicePage.invalidUrl"), IMessageProvider.ERROR); //$NON-NLS-1$
						return false;
					}
				}
			}
		}

	}

	/**
	 * Copies the name, the package names when set, and every working operation into the service.
	 * The service's operation list is first cleared with setOperations(null), then refilled in
	 * working-list order.
	 */
	public void updateFlexService(){
		this.fService.setName(this.fServiceName);

        if(this.fPackageName!=null){
        	this.fService.setPackageName(this.fPackageName);
        }

		//check if base url has changed
		boolean baseUrlChanged = false;
		// The trimmed base URL is compared with the snapshot's base URL, ignoring case. A missing
		// snapshot base counts as empty. For a new service there is no snapshot, so baseUrlChanged
		// stays false.
		if(this.fBaseUrl != null && this.fTempService != null){
			String oldBaseUrl = this.fTempService.getBaseUrl();
			if(oldBaseUrl == null)
				oldBaseUrl = ""; //$NON-NLS-1$
			if(!this.fBaseUrl.trim().equalsIgnoreCase(oldBaseUrl)){
				baseUrlChanged = true;
			}
		}


        if(this.fEntityPackageName!=null){
        	this.fService.setTypePackageName(this.fEntityPackageName);
        }

        this.fService.setOperations(null);

        for(IFlexServiceOperation op:getOperations()){
        	HTTPServiceOperation currentOperation = (HTTPServiceOperation)op;

        	String url = currentOperation.getRelativeUrl();
        	// The complete URL is the base URL followed by the relative URL, or the relative URL
        	// alone when there is no base URL.
        	if(!StringUtils.isEmpty(this.fBaseUrl)){
        		url = this.fBaseUrl + url;
        	}
        	currentOperation.setCompleteUrl(url);
        	//invalidate the analyzed flag if base url has changed
        	if(currentOperation.getIsAnalyzed()){
        		currentOperation.setIsAnalyzed(!baseUrlChanged);
        	}
        	currentOperation.setHTTPOperationData();

    		/*setting input parameters for the service operation*/
        	Map<String, IComplexType> entityMap = ServiceWizard.getEntityMap();

    		if(currentOperation.getHTTPInputEntities() != null){


        		// Clears the input metadata so it can be rebuilt from the edited entity rows.
        		// Without this, renamed or removed parameters would linger beside the new ones.
        		op.setInputTypes(null);

        		for(HTTPServiceEntity ent:currentOperation.getHTTPInputEntities()){
        			String name = ent.getName();
        			String dataType = ent.getEntityType();
        			IDataType entity = null;

        			// An entity type that names a known entity becomes that complex type. Any
        			// other type name is mapped from ActionScript to its fiber type and wrapped as
        			// a simple type.
        			if(entityMap.containsKey(dataType)){
        				entity = entityMap.get(dataType);
					}else{
						entity = ServicesFactory.newSimpleType(FiberToASTypeMap.getFiberType(dataType));
					}

        			assert(entity != null);
					if (entity != null) {
						OperationTypeInfo inputEntityInfo = new OperationTypeInfo(
								name, false);
						op.addInputType(inputEntityInfo, entity);
					}
        		}

        		Map<OperationTypeInfo, IDataType> inputEntities = op.getInputTypes();

        		// The recorded original parameter names and types are replaced with the newly
        		// built metadata, so later edits are measured against what was just committed.
        		currentOperation.removeOriginalInputParamNames();
        		currentOperation.removeOriginalInputParamTypes();
        		currentOperation.setOriginalInputParamNames(inputEntities);
        		currentOperation.setOriginalInputParamTypes(inputEntities);

    		}
        	this.fService.addOperation(op);
        }
    }

	/**
	 * Restores the snapshot: the base URL, each operation's URL, content, method, name and input
	 * metadata from its old* fields, the original operation list and the package name. It only
	 * works for a wrapper built from an existing service, since only that constructor creates the
	 * snapshot.
	 */
	public void undoChanges(){

		this.fService.setBaseUrl(this.fTempService.getBaseUrl());
		for(IFlexServiceOperation op:this.fTempService.getOperations()){

			HTTPServiceOperation httpop = (HTTPServiceOperation)op;
			httpop.setRelativeUrl(httpop.oldRelativeUrl);
			httpop.setCompleteUrl(httpop.oldCompleteUrl);
			httpop.setContent(httpop.oldContent);
			httpop.setMethod(httpop.oldMethod);
			httpop.setName(httpop.oldName);

			// The operation receives the snapshot map itself, not a copy, so further changes to
			// its input types also change the saved snapshot.
			httpop.setInputTypes(httpop.oldInputEntities);
			Map<OperationTypeInfo, IDataType> inputEntities = httpop.getInputTypes();
			httpop.removeOriginalInputParamNames();
			httpop.removeOriginalInputParamTypes();
			httpop.setOriginalInputParamNames(inputEntities);
			httpop.setOriginalInputParamTypes(inputEntities);
		}
		this.fService.setOperations(this.fTempService.getOperations());
		//restore the original package name
		this.fService.setPackageName(this.fTempService.getPackageName());
	}

	/**
	 * Runs parameter generation on every working operation, in list order.
	 */
	public void generateParameters(){
		for(HTTPServiceOperation op:getOperations()){
			op.generateParameters();
		}
	}
}
