package com.adobe.flexbuilder.services.StaticContentService.xml;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.XMLEntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.internal.xml.XMLDataNode;
import com.adobe.flexbuilder.DCDService.ui.utils.HTTPServiceEntity;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.services.StaticContentService.Messages;
import com.adobe.flexbuilder.services.StaticContentService.StaticContentServicePlugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class XMLService
{
	protected IServiceHost fHost;
	private HashMap<ProjectConfigParams, String> fProjectSettings;
	protected XMLServiceModel xmlServiceModel;
	private String fServiceName;
	private String location;
	private String displayLocation;
	private String fPackageName;
	private String fEntityPackageName;
	
	private EntityTreeNode _root;
	private EntityTreeNode _selectedNode;
	private boolean _isArray; // True if user selects array option
	protected boolean introspected;
	private DataNode introspectedNode = null;
	private LinkedList<ArgumentInfo> _arguments;
	private XMLServiceIntrospector _xmlServiceIntrospector;
	private Collection<IComplexType> entities;
	private boolean isLocal=true;
	private boolean invoked=false;
	private boolean isLocationChangedByUser=false;
	private boolean forcedReturnType=false;
	
	public XMLService(String name, Collection<IComplexType> entities, HashMap<ProjectConfigParams, String> projectSettings) {
		this.fServiceName=name;
		this.entities = entities;
		setProjectSettings(projectSettings);
		
		IProject project = DCRADServiceUtility.getProject(projectSettings.get(ProjectConfigParams.PROJECT_NAME));
		String modelFileLocation = projectSettings.get(ProjectConfigParams.MODEL_FILE_LOCATION);
		xmlServiceModel = new XMLServiceModel(project, modelFileLocation);
	}
	
	public XMLService(IFlexService flexService, Collection<IComplexType> entities, HashMap<ProjectConfigParams, String> projectSettings) {
		this.fServiceName=flexService.getName();
		this.xmlServiceModel=new XMLServiceModel(flexService);
		setProjectSettings(projectSettings);
	}
	
	/** 
	 * true if url or file location field is changed by user after inserting a new service
	 * @return
	 */
	public boolean isLocationChangedByUser()
	{
		return isLocationChangedByUser;
	}

	public void setLocationChangedByUser(boolean isLocationChangedByUser)
	{
		this.isLocationChangedByUser = isLocationChangedByUser;
	}

	/**
	 * true if user has pressed invoke button at least once 
	 * @return
	 */
	public boolean isInvoked()
	{
		return invoked;
	}

	public void setInvoked(boolean invoked)
	{
		this.invoked = invoked;
	}

	/**
	 * true if user selected local file option, false for url option
	 * @return
	 */
	public boolean isLocal()
	{
		return isLocal;
	}

	public void setLocal(boolean isLocal)
	{
		this.isLocal = isLocal;
	}
	
	/**
	 * Returns the url/file as displayed to the user
	 * @return
	 */
	public String getDisplayLocation()
	{
		return displayLocation;
	}

	public void setDisplayLocation(String displayLocation)
	{
		this.displayLocation = displayLocation;
	}
	
	/**
	 * Returns the url/file as originally typed by the user
	 * @return
	 */
	public String getLocation()
	{
		return location;
	}

	public void setHost(IServiceHost host)
	{
		this.fHost=host;
	}

	public void setProjectSettings(HashMap<ProjectConfigParams, String> projectSettings)
	{
		this.fProjectSettings=projectSettings;
	}

	public IFlexService getFlexService()
	{
		assert(this.xmlServiceModel!=null);
		return this.xmlServiceModel.getFlexService();
	}

	public void setServiceName(String serviceName)
	{
		this.fServiceName=serviceName;
	}
	public void setPackageName(String packageName) 
	{
		this.fPackageName=packageName;
	}
	public String getPackageName()
	{
		return this.fPackageName;
	}
	public void setEntityPackageName(String packageName)
	{
		this.fEntityPackageName=packageName;
	}
	/**
	 * Validates the service name on the following cases
	 * <ulist>
	 * 		<li> Case 1: if serivce name is empty
	 * 		<li> Case 2: if serivce name is same as an existing service/entity name
	 * 		<li> Case 3: if serivce name is a java keyword
	 * </ulist>
	 */
	public boolean validateServiceName(String serviceName)
	{
		if (serviceName.length() != 0) {
			try {
				// The name is checked in the same capitalized form that updateFlexService later
				// applies.
				serviceName=serviceName.substring(0,1).toUpperCase()+serviceName.substring(1,serviceName.length());
				ServiceWizard.validateServiceName(serviceName);
				ServiceWizard.validateServiceNameforExistingServiceEntityOrKeyword(serviceName);
				
				// Service name must be unique 
				if(isEntityNameSameAsServiceName(getSelectedNode(), serviceName))
				{
					throw new Exception(com.adobe.flexbuilder.DCDService.Messages.getString("ServiceWizard.entityAlreadyExists"));
				}
				return true;
			} catch (Exception e) {
				// Any validation exception message is shown as an error, which also marks the page
				// incomplete.
				setMessage(e.getMessage(), 3);
				return false;
			}
		}
		setMessage(Messages.getString("StaticContent.enterName"), 3); //$NON-NLS-1$
		return false;
	}
	public boolean validatePackageName(String packageName)
	{
		try {
			ServiceWizard.validatePackageName(packageName); 
			return true;
		} catch (Exception e) {
			setMessage(e.getMessage(), 3);
		}
		return false;
	}
	public boolean validateEntityPackageName(String packageName) 
	{
		return validatePackageName(packageName);
	}
	
	public boolean validateBrowseLocation(String location)
	{
		if(StringUtils.isBlank(location))
		{
			setMessage(Messages.getString("StaticContent.invalidLocation"), 3);
			return false;
		}
		
		IPath path = new Path(location);
		if(XMLServiceUtility.isFileUrl(location)) 
		{
			File file;
			try {
				// File URLs that java.net.URI rejects, e.g. with unescaped characters, are retried
				// through URL.getFile.
				file= new File(new URI(location));
			} catch (IllegalArgumentException e) {
				try {
					file= new File(new URL(location).getFile());
				} catch (MalformedURLException e1) {
					setMessage(Messages.getString("StaticContent.malformedUrl") + e1.getLocalizedMessage(), 3);
					return false;
				}
			} catch (URISyntaxException e) {
				setMessage(Messages.getString("StaticContent.malformedUrl") + e.getLocalizedMessage(),3);
				return false;
			}
			return validateFile_internal(file);
		} 
		else if(!path.isValidPath(location)) 
		{
			setMessage(Messages.getString("StaticContent.invalidLocation"), 3);
			return false;
		}
		else
		{
			if(path.isAbsolute()) 
			{	
				if(XMLServiceUtility.isOutsideSourceFolder(location, fProjectSettings)) 
				{
					// A file outside the source folders gives only a warning (type 2); validation
					// continues.
					setMessage(Messages.getString("StaticContent.outsideSourceFolder"), 2);
				}
				return validateFile_internal(path.toFile());
			} 
			else
			{
				if(XMLServiceUtility.isOutsideSourceFolder(location, fProjectSettings)) 
				{
					setMessage(Messages.getString("StaticContent.outsideSourceFolder"), 2);
				}
				String[] sourceFolders = XMLServiceUtility.getSourceFolders(fProjectSettings);
				// A relative location is searched first in each source folder, then in the output
				// folder, and finally accepted if it maps onto the output folder URL.
				for(String src: sourceFolders) 
				{
					File file = new Path(src).append(path).toFile();
					if(file.isFile()) 
					{
						return true;
					}
				}
				File file = getOutputFolderPath().append(path).toFile();
				if(file.isFile()) 
				{
					return true;
				}
				else
				{
					String outputFolderUrl = getOutputFolderURL();
					if(outputFolderUrl != null) 
					{
						try {
							//try mapping the file to the url
							new URL(outputFolderUrl + "/" + location); //$NON-NLS-1$
							setMessage(Messages.getString("StaticContent.localOption.outputFolderURL.emptyReturnType",file.getName()), 2);
							return true;
						} catch (MalformedURLException e) {
							setMessage(Messages.getString("StaticContent.malformedUrl") + e.getLocalizedMessage(),3);
							return false;
						}
					}
					setMessage(Messages.getString("StaticContent.invalidLocation"), 3);
					return false;
				}
			}
		}
	}
	private boolean validateFile_internal (File file)
	{
		boolean fileExists = file.exists();
		if(fileExists) 
		{
			if (file.isDirectory()) 
			{
				setMessage(Messages.getString("StaticContent.invalidLocation"), 3);
			} else {
				try {
					// Reads the whole file only to prove it can be opened; the contents are
					// discarded.
					DCRADServiceUtility.getFileContents(file.getAbsolutePath());
				} catch (FileNotFoundException e) {
					setMessage(Messages.getString("StaticContent.accessDenied", file.getAbsolutePath()), 3); //$NON-NLS-1$
					return false;
				} catch (IOException e) {
					setMessage(e.getLocalizedMessage(), 3); //$NON-NLS-1$
					return false;
				}
			}
		} 
		else
		{
			setMessage(Messages.getString("StaticContent.fileNotExists"), 3); //$NON-NLS-1$
			return fileExists;
		}
		// Reaching here with a directory returns false after the error message; a readable regular
		// file returns true.
		return file.isFile();
	}
	public boolean validateURL(String urlString)
	{
		boolean isUrlValid = validateURL_internal(urlString);
		// if remote is selected, url is valid but user has not pressed invoke, then show the error message on wizard page
		if(isUrlValid && !isLocal && (!invoked))
		{
			isUrlValid = false;
			setMessage(Messages.getString("StaticContent.pressInvoke"),3);
		}
		return isUrlValid;
	}
	protected boolean validateURL_internal(String urlString)
	{
		if (StringUtils.isBlank(urlString))
		{
			setMessage(Messages.getString("StaticContent.invalidUrl"),3); //$NON-NLS-1$
			return false;
		}
		// https URLs are rejected outright.
		if ((urlString.toLowerCase()).startsWith("https://")) //$NON-NLS-1$
		{
			setMessage(Messages.getString("StaticContent.invalidUrl"), 3); //$NON-NLS-1$
			return false;
		}
		if ((urlString.toLowerCase()).startsWith("http://")) //$NON-NLS-1$
		{
			try {
				new URL(urlString);
			} catch (MalformedURLException e) {
				setMessage(Messages.getString("StaticContent.malformedUrl") + e.getLocalizedMessage(), 3);
				return false;
			}
			setMessage(Messages.getString("StaticContent.URL_description"), 0);
			return true;
		}
		else
		{
			IPath path = new Path(urlString);
			if(path.isAbsolute()) 
			{
				setMessage(Messages.getString("StaticContent.invalidUrl"),3);
				return false;
			}
			String outputFolderUrl = getOutputFolderURL();
			if(outputFolderUrl != null) 
			{
				try {
					//try mapping the file to the url
					new URL(outputFolderUrl + "/" + urlString); //$NON-NLS-1$
					setMessage(Messages.getString("StaticContent.URL_description"), 0);
					return true;
				} catch (MalformedURLException e) {
					setMessage(Messages.getString("StaticContent.malformedUrl") + e.getLocalizedMessage(), 3);
					return false;
				}
			}
			String outputFolder = fProjectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER);
			// Relative URLs fall back to the absolute output folder path; a null output folder
			// setting is concatenated as the text "null".
			path = new Path(outputFolder + File.separatorChar + urlString);
			if(path.isAbsolute()) 
			{
				return true;
			}
			setMessage(Messages.getString("StaticContent.invalidUrl"),3);
			return false;
		}
	}
	public String getDefaultLocation()
	{
		return fProjectSettings.get(ProjectConfigParams.PROJECT_LOCATION);
	}
	public void setLocation(String location)
	{
		this.location = location;
	}
	public HTTPServiceOperation getNewOperation()
	{
		assert(this.xmlServiceModel!=null);
		return this.xmlServiceModel.getNewOperation();
	}
	public List<HTTPServiceOperation> getOperations()
	{
		assert(this.xmlServiceModel!=null);
		return this.xmlServiceModel.getOperations();
	}
	public void addOperation(HTTPServiceOperation newOp)
	{
		assert(this.xmlServiceModel!=null);
		
		//currently only one operation is allowed - user will need to create a new service for every operation
		this.xmlServiceModel.removeAllOperations();
		this.xmlServiceModel.addOperation(newOp);
	}
	public void updateFlexService() {
		IFlexService flexService = this.xmlServiceModel.getFlexService();
		// Upper-cases the first character of the name, e.g. "books" becomes "Books"; an empty name
		// throws StringIndexOutOfBoundsException.
		fServiceName=fServiceName.substring(0,1).toUpperCase()+fServiceName.substring(1,fServiceName.length());
		flexService.setName(fServiceName);
		flexService.setPackageName(fPackageName);
		flexService.setTypePackageName(fEntityPackageName);
		flexService.setTypes(null);
		
		HTTPServiceOperation flexServiceOperation = null;
		if(_selectedNode != null) 
		{
			flexServiceOperation = getOperation();
			// The selected node becomes the return type; the array flag from the user decides
			// whether it is a single object or a collection.
			flexServiceOperation.setReturnType(new OperationTypeInfo(_selectedNode.getName(), _isArray), EntityTreeNode.createEntity(flexServiceOperation, _selectedNode));
			flexServiceOperation.setXPath(calculateXpath(_selectedNode));		
			flexServiceOperation.setReturnTypeName("com.adobe.serializers.xml.XMLSerializationFilter");
			flexServiceOperation.setIsAnalyzed(true);
		}
		else
		{
			// add a service with raw xml return type in case user selects new URL /new local file while wizard is still on same page
			addDefaultOperation();
			flexServiceOperation = getOperation();
			flexServiceOperation.setIsAnalyzed(false);
		} 
		// The service keeps exactly one operation, so all existing ones are removed before the
		// chosen one is added.
		removeAllOperations(flexService);
		flexService.addOperation(flexServiceOperation);
		updateCompleteUrl(flexServiceOperation);
		updateOptionAndDisplayUrl(flexServiceOperation);
		
		// Runs last, after url, display url and option info are set on the operation.
		flexServiceOperation.setHTTPOperationData();
	}
	private void updateCompleteUrl(HTTPServiceOperation operation)
	{
		if(isLocal)
		{
			IPath path = new Path(location);
			String absolutePath;
			// Absolute locations are used as typed; relative ones are resolved against source
			// folders, then kept as a file URL, else mapped to the launch URL.
			if(path.isValidPath(location)&& path.isAbsolute()) 
			{
				absolutePath = location;
			}
			else
			{
				absolutePath = XMLServiceUtility.findAbsolutePath(location, fProjectSettings);
				if(absolutePath == null)
				{
					if(XMLServiceUtility.isFileUrl(location)) 
					{
						absolutePath=location;
					}
					else // e.g location =blaat.xml{or location could be other random stuff}
					{
						absolutePath=getCompleteUrl();
					}
				}
			}
			
			operation.setCompleteUrl(absolutePath);
		}
		else
		{
			//location is url so complete url will be the display location
			operation.setCompleteUrl(getCompleteUrl());
		}
	}
	
	private void updateOptionAndDisplayUrl(HTTPServiceOperation operation)
	{
		//url group is the group in memeneto which stores user typed url/file and whether it is url/file
		operation.setInfo("url group", "displayUrl", getDisplayLocation());
		// isUrl could be either false for local file or true for remote xml(can be a file url/ http url)
		operation.setInfo("url group", "isUrl", Boolean.toString(!isLocal));
	}
	private void removeAllOperations(IFlexService fService) {
		if (fService != null) {
			List<IFlexServiceOperation> operations = fService.getOperations();
			// Copies to an array first so removing operations does not modify the list being
			// iterated.
			IFlexServiceOperation[] ops=operations.toArray(new IFlexServiceOperation[0]);
			for (int i=0;i<ops.length;i++) {
				fService.removeOperation(ops[i]);
			}
		}
	}
	public String generateServiceName(String path)
	{
		return DCRADServiceUtility.guessServiceName(path);
	}
	/**
	 * Returns the relative path of the file
	 * @param location location of the file
	 * @return relative path of the file, file location is unchanged in case its relative
	 *  path cannot be deduced 
	 */
	private String findRelativePath(String location)
	{
		String[] srcFolders = XMLServiceUtility.getSourceFolders(fProjectSettings);
		IPath outputFolderPath = getOutputFolderPath();
		
		IPath resultPath = new Path(location);
		for(String src: srcFolders)
		{
			IPath srcPath = new Path(src.trim());
			// The first source folder that is a prefix wins; the returned path is relative to it
			// with backslashes turned into slashes, e.g. "C:\p\src\data\a.xml" becomes
			// "data/a.xml".
			if(srcPath.isPrefixOf(resultPath))
			{
				location = resultPath.removeFirstSegments(resultPath.matchingFirstSegments(srcPath)).setDevice(null).toOSString();
				if(location!=null)
				{
					location = location.replaceAll("\\\\", "/");
				}
				return location;
			}
		}
		if(outputFolderPath != null && outputFolderPath.isPrefixOf(resultPath))
		{
			location = resultPath.removeFirstSegments(resultPath.matchingFirstSegments(outputFolderPath)).setDevice(null).toOSString();
			if(location!=null)
			{
				location = location.replaceAll("\\\\", "/");
			}
			return location;
		}
		if(location!=null)
		{
			location = location.replaceAll("\\\\", "/");
		}
		return location;
	}
	private IPath getOutputFolderPath() 
	{
		 if(fProjectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER)!= null)
		 {
			 return new Path(fProjectSettings.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER));
		 }
		 else
		 {
			 return null;
		 }
	}
	/**
	 * Builds an XPath from root to the selected node as prefix::name steps, e.g.
	 * "/ns::catalog/ns::book"; the root itself yields "/".
	 */
	private String calculateXpath(EntityTreeNode selectedNode) {
		XMLEntityTreeNode sn=(XMLEntityTreeNode)selectedNode;
		String returnTypeXpath = "";
		//RootEntity Xpath is always /
		if(selectedNode != getRootNode())
		{
			returnTypeXpath = "/"+sn.getNsPrefix()+"::"+sn.getName(); //$NON-NLS-1$
		}
		XMLEntityTreeNode n = (XMLEntityTreeNode)selectedNode.getParent();
		if( n!=null && n.getName()!=null)
		{
			while(n != getRootNode())
			{
				returnTypeXpath = "/"+n.getNsPrefix()+"::"+n.getName()+returnTypeXpath;
				n = (XMLEntityTreeNode)n.getParent();
			}
		}
		if(returnTypeXpath.length()==0) 
		{
			returnTypeXpath = "/";
		}
		return returnTypeXpath;
	}
	public void updateRootAndSelectedNode(DataNode introspectedNode) 
			throws InvalidNameException, DuplicateNodeException, InvalidXMLResponseException

	{
		if (introspectedNode != null)
		{
			if(!(introspectedNode instanceof XMLDataNode))
			{
				throw new InvalidXMLResponseException(Messages.getString("StaticContent.invalid.xml.response"));
			}

			XMLEntityTreeNode entityNode = null;
			//create entityNode for the given node
			entityNode = (XMLEntityTreeNode)EntityTreeNode.createEntityTreeNode(introspectedNode, true, true);
			setRootNode(entityNode);

			setSelectedNode(entityNode);

			if (entityNode.getChildren()!=null)
			{
				// A single child is selected to unwrap the top entity; the array flag then follows
				// the selected node.
				if (entityNode.getChildren().length==1)
				{
					// if there is one child, then we select it (as a convenience for unwrapping the top entity)
					setSelectedNode(entityNode.getChildren()[0]);
				}
			}
			// Requires a non-null selection; the root was selected above so this holds here.
			setIsArray(this.getSelectedNode().isArray());
		}
	}
	protected void setRootNode(EntityTreeNode createEntityTreeNode) 
	{
		_root = createEntityTreeNode;
	}
	public EntityTreeNode getRootNode() {
		return _root;
	}
	public void setSelectedNode(EntityTreeNode selectedNode) {
		_selectedNode = selectedNode;
	}
	public EntityTreeNode getSelectedNode() {
		return _selectedNode;
	}
	public void setIsArray(boolean selection) {
		_isArray = selection;
	}
	public boolean getIsArray() {
		return _isArray;
	}
	public IRunnableWithProgress introspectAsyncronous() throws Exception{
		// Resets introspection state and replaces the single operation with a fresh raw XML
		// default before each introspection, so a failed run leaves no stale return type.
		introspected=false;
		
		introspectedNode = null;
		forcedReturnType=false;
		
		// raw XML option is added here
		setSelectedNode(null);
		addDefaultOperation();
			
		IRunnableWithProgress runnableWithProgress = null;
		String completeUrl = getCompleteUrl();
		
		// File URLs are read directly even when the remote option is chosen; only non-file URLs go
		// through the progress runnable.
		if(isLocal || (!isLocal && XMLServiceUtility.isFileUrl(completeUrl)))
		{
			introspectLocalXML(completeUrl);
		}
		else
		{
			// Returns the runnable without running it; the caller must run it to complete
			// introspection, otherwise introspected stays false.
			runnableWithProgress=introspectURLResponse(false);
		}
		return runnableWithProgress;
	}
	
	public void introspectSyncronous() throws Exception
	{
		introspected=false;
		
		introspectedNode = null;
		forcedReturnType=false;
		
		setSelectedNode(null);
		addDefaultOperation();
			
		String completeUrl = getCompleteUrl();
		
		if(isLocal || (!isLocal && XMLServiceUtility.isFileUrl(completeUrl)))
		{
			introspectLocalXML(completeUrl);
		}
		else
		{
			introspectURLResponse(true);
		}
	}
	private void introspectLocalXML(String completeUrl) throws Exception
	{
		try {
			getIntrospector().init(getFlexService());
			
			try {
				String xml=null;
				if(isLocal)
				{
					xml = XMLServiceUtility.getFileContent(location);	
				}
				else
				{
					// For the remote option with a file URL, the complete url is read rather than
					// the typed location.
					xml = XMLServiceUtility.getFileContent(completeUrl);	
					// even if xml is null, means user has entered a url and hit invoke button
					//so isInvoked is set to true
					invoked=true;
					
					if(xml==null)
					{
						// Only the remote path turns a null read into a connection error; for the
						// local option a null read simply returns with introspected still false.
						throw new InvocationException(InvocationException.InvocationExceptionReason.CONNECTION_ERROR);
					}
				}
				
				if(xml==null)
				{
					return;
				}
				introspectedNode = getIntrospector().introspect(this.getOperations().get(0), xml);
				introspected=true;
			} catch (IOException e) {
				StaticContentServicePlugin.log(e.getLocalizedMessage(),e);
				return;
			} catch (URISyntaxException e) {
				StaticContentServicePlugin.log(e.getLocalizedMessage(),e);
				return;
			}
		} catch (Exception e) {
			// Every failure except IO and URI syntax errors, which are only logged, reaches the
			// caller wrapped in an InvocationTargetException.
			throw wrapIntrospectionException(e);
		}			
		if(introspected){
			updateRootAndSelectedNode(introspectedNode);
		}
	}
	private InvocationTargetException wrapIntrospectionException(Exception e)
	{
		return new InvocationTargetException(e);
	}
	private IRunnableWithProgress introspectURLResponse(boolean synchronous) throws InvocationTargetException
	{
		getIntrospector().init(getFlexService());
		IntrospectionRunnableTask introspectionRunnableTask = new IntrospectionRunnableTask();
		
		if(synchronous)
		{
			try 
			{
				introspectionRunnableTask.introspect(this.getOperations().get(0));
				introspectionRunnableTask.finaliseIntrospection();
				return null;
			} catch (Exception e) {
				throw wrapIntrospectionException(e);
			}
		}
		else
		{
			return introspectionRunnableTask;
		}
	}
	private class IntrospectionRunnableTask implements IRunnableWithProgress
	{
		private Exception exception;
		
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		{
			Thread introspectionThread = new Thread(createRunnableIntrospectionTask());
			try 
			{
				monitorProgress(monitor, introspectionThread);
			} catch (Exception e) {
				throw wrapIntrospectionException(e);
			}
		}
		private Runnable createRunnableIntrospectionTask() 
		{
			Runnable introspectionThread = new Runnable()
			{
				HTTPServiceOperation currentOp;
				{
					// Captures the current first operation when the runnable is built, before the
					// thread starts, so later replacement of operations can be detected.
					currentOp = getOperations().get(0);
				}
				public void run()
				{
					try {
						introspect(currentOp);
						// Sets introspected only if the operation list still holds the same
						// operation captured at construction, so a result for an operation
						// replaced meanwhile never finishes introspection.
						if(currentOp == getOperations().get(0))
						{
							introspected = true;
						}
					} catch (Exception e) {
						// The exception is handed to the polling loop in monitorProgress, which
						// rethrows it on the calling thread.
						exception=e;
					} 
				}
			};
			return introspectionThread;
		}
		public void introspect(HTTPServiceOperation currentOp) 
				throws DataIntrospectionException, InvocationException, UnsupportedTypeException{
			String completeUrl = getCompleteUrl();
			introspectedNode = getIntrospector().introspect(currentOp, _arguments, completeUrl);
		}
		private void monitorProgress(IProgressMonitor monitor, Thread introspectThread)
				throws Exception
		{
			try 
			{
				monitor.beginTask(Messages.getString("StaticContent.introspecting"), 100); //$NON-NLS-1$
				monitor.worked(20);
				// The progress loop polls every 100 ms for cancel, a worker exception or the
				// introspected flag; the worker thread is only started here, after 20 of 100 units
				// are reported.
				introspectThread.start();
				while(true)
				{
					if(monitor.isCanceled())
					{
						// Cancelling stops only the wait; the worker thread keeps running and may
						// still set introspectedNode or introspected later.
						throw new InterruptedException();			
					}
					if(exception != null)
					{
						throw exception;
					}
					if(isIntrospected())
					{
						finaliseIntrospection();
						monitor.worked(80);
						break;
					}
					Thread.sleep(100);
				}
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		public void finaliseIntrospection() throws InvalidNameException, DuplicateNodeException, InvalidXMLResponseException
		{
			// Marks the service invoked before building the entity tree, so URL validation passes
			// afterwards.
			XMLService.this.setInvoked(true);
			updateRootAndSelectedNode(introspectedNode);
		}
	}
	public boolean validateIntrospectedNode()
	{
		if (!introspected)
		{
			//location is a relative path. complete url was not required to introspect it(except when  outputFolderUrl is not null)
			String outputFolderUrl = getOutputFolderURL();
			// Without introspection, a local relative location is still accepted when it maps onto
			// the output folder URL.
			if(isLocal && outputFolderUrl!=null)
			{
				try {
					new URL(outputFolderUrl + "/" + location); //$NON-NLS-1$
					return true;
				} catch (MalformedURLException e) {
					return false;
				}
			}
			return false;	
		}
		if ((introspectedNode != null) && (!(introspectedNode instanceof XMLDataNode)))
		{
			setMessage(Messages.getString("StaticContent.invalid.xml.response"),3);
			return false;
		}
		
		return true;
	}
	/**
	 * true if data introspection has completed
	 * @return
	 */
	public boolean isIntrospected() 
	{
		return introspected;
	}
	
	
	public void setIntrospected(boolean introspected) {
		this.introspected = introspected;
	}
	
	public XMLServiceIntrospector getIntrospector() {
		if (_xmlServiceIntrospector==null) {
			_xmlServiceIntrospector = new XMLServiceIntrospector();
		}
		return _xmlServiceIntrospector;
	}
	
	public void addDefaultOperation()
	{
		HTTPServiceOperation newOp = getNewOperation();
		String relativeLoc = findRelativePath(location);
		newOp.setRelativeUrl(relativeLoc);
		
		// Arguments are rebuilt from the new operation's HTTP input entities with their current
		// values and passed to the URL introspection.
		_arguments = new LinkedList<ArgumentInfo>();
		for (HTTPServiceEntity ent : newOp.getHTTPInputEntities()) {
			String name = ent.getName();
			String dataType = ent.getEntityType();
			ISimpleType type = ServicesFactory.newSimpleType(FiberToASTypeMap.getFiberType(dataType));
			assert(type!=null);
			OperationTypeInfo inputEntityInfo = new OperationTypeInfo(name,false);
			newOp.addInputType(inputEntityInfo,(IDataType)type);
			 
			ArgumentInfo a = new ArgumentInfo((IDataType)type,inputEntityInfo,entities);
			a.setArgumentValue(ent.getValue());					
			_arguments.add(a);
		}
		newOp.setOriginalInputParamTypes(newOp.getInputTypes());
		newOp.setOriginalInputParamNames(newOp.getInputTypes());
		
		addOperation(newOp);
	}
	
	protected String getCompleteUrl()
	{
		IFlexService flexService=this.getFlexService();
		
		HTTPServiceOperation operation = this.getOperations().get(0);
		
		// The service base URL takes priority over the operation's relative url; a null relative
		// url becomes the text "null".
		String fullUrl = ((HTTPFlexService)flexService).getBaseUrl()!=null ? (((HTTPFlexService)flexService).getBaseUrl()) 
				: operation.getRelativeUrl()+"";
				
		if(!XMLServiceUtility.isHttpUrl(fullUrl))
		{
			String launchUrl = XMLServiceUtility.getLaunchURL(fProjectSettings);
			if(launchUrl!=null){
				return launchUrl + (launchUrl.endsWith("/")|| fullUrl.startsWith("/") ? "" : "/") + fullUrl;
			}
		}
		return fullUrl;	    
	}
	
	public String getOutputFolderURL()
	{
	    return fProjectSettings.get(ProjectConfigParams.ROOT_URL);
	}

	/**
	 * This method determine whether location of the local url is relative(untangled with the output folder) or
	 * absolute
	 * 
	 * @param location location selected by user for local xml option
	 * @return true if location of the file url is relative to the out put folder.
	 */
	public boolean isLocationRelative(String location){

	    IPath path = new Path(location);
	    if(path.isValidPath(location))
	    {
		    if(!path.isAbsolute()){
		    	return true;
		    }
	    }
		return false;
	}
	
	/**
	 * This method will attempt to create a link inside services folder to the raw xml file if local option is selected
	 * raw xml file could be refered by a relative path or absolute path.
	 * 
	 * @param servicesFolder
	 * @return linked file , null if no linked file is created
	 */
	public IFile createLinkedFileInProject(IFolder servicesFolder) 
	{
		try
		{
			IPath filePath = new Path(location);
			if (!filePath.isValidPath(location))
		    {
		      return null;
		    }
			//if file is already inside project it is not linked
			Path projPath = new Path(fProjectSettings.get(ProjectConfigParams.PROJECT_LOCATION));
			// Files already under the project location are not linked.
			if(projPath.isPrefixOf(filePath)) 
			{
				return null;
			}
			if(!filePath.isAbsolute()) 
			{
				//file maybe located under a source folder
				String path = XMLServiceUtility.findAbsolutePath(location, fProjectSettings);
				// file could 't be located inside any source folder
				if(path == null) 
				{
					return null;
				}
				// Resolves the relative location to an absolute file through the source folders
				// before linking.
				filePath = new Path(XMLServiceUtility.findAbsolutePath(location, fProjectSettings));
			}
			File file= new File(filePath.toOSString());
			if(!file.isFile()) 
			{
				return null;
			}
			IFile linkedFile = servicesFolder.getFile(filePath.lastSegment());
			if (linkedFile.exists()) 
			{
				// On a name clash tries "Name_file.xml", then "Name1_file.xml", "Name2_file.xml"
				// until a free name is found.
				Integer i = 0;
				String strVersion = "";
				do {
					if (i != 0) {
						strVersion = i.toString();
					}
					linkedFile = servicesFolder.getFile(fServiceName+ strVersion + "_"
							+ filePath.lastSegment());
					i++;
				} 
				while (linkedFile.exists());
			}
			// Any failure while creating the link is logged and null is returned.
			linkedFile.createLink(filePath, 1, null);
			return linkedFile;
		}
		catch (Exception e) 
		{
			StaticContentServicePlugin.log(e.getLocalizedMessage(),e);
		}
		return null;
	}
	
	public HTTPServiceOperation getOperation()
	{
		assert(this.xmlServiceModel!=null);
		List<HTTPServiceOperation> operations = xmlServiceModel.getOperations();
		if(operations!=null && operations.size()>0)
		{
			return operations.get(0);
		}
		return null;
	}

	public HashMap<ProjectConfigParams, String> getProjectSettings()
	{
		return fProjectSettings;
	}

	public boolean validateSelectedNode()
	{
		boolean complete=true;
		
		if(isLocal)
		{
			complete=(getSelectedNode()!=null);
			
			if(location==null)
				return false;
			
			// A forced object return type completes the page even without a selected node.
			if(forcedReturnType)
				return true;
			
			if(!complete && isLocationRelative(location))
			{
				//complete = true if file is not linked to project location and output folder is not null
				complete=getOutputFolderURL()!=null;
			}
		}
		else
		{
			// For the remote option a missing return type after invoke is only a warning; the page
			// stays complete.
			if(getSelectedNode()==null && invoked)
			{
				//show the warning
				setMessage(Messages.getString("StaticContent.emptyReturnType"),2);
			}
			return complete;
		}
		return complete;
	}
	
	
	/**
	 * used in XMLServiceEditorPage to check if originally user opted for local option or url option
	 * @param httpOperation
	 * @return true if user original option was url, otherwise false 
	 */
	public boolean getIsDisplayOptionURL(HTTPServiceOperation httpOperation)
	{
		String option =httpOperation.getInfo("url group","isUrl");
		if(!StringUtils.isEmpty(option))
		{
			return Boolean.parseBoolean(option);
		}
		else
		{
			// object was created before this memento was implemented
	    	return XMLServiceUtility.isHttpUrl(httpOperation.getCompleteUrl());
		}
	}
	
	/**
	 * applicable only for operation created using the wizard
	 * Returns the url/file as originally typed by the user 
	 * @param httpOperation
	 * @return
	 */
	public String getDisplayURL(HTTPServiceOperation httpOperation)
	{
		String displayUrl = XMLServiceUtility.getDisplayUrl(httpOperation);
		if(!StringUtils.isEmpty(displayUrl))
		{
			return displayUrl;    		
		}
		else
		{
			return httpOperation.getCompleteUrl();
		} 
	}
	/**
	 * This function recursively looks for an entity named like serviceName in the entityTreeNode and all its children
	 * @param entityTreeNode
	 * @param serviceName
	 * @return
	 */
	private boolean isEntityNameSameAsServiceName(
			EntityTreeNode entityTreeNode, String serviceName) 
	{
		if(entityTreeNode != null)
		{
			// only match name and service name if nodetype is not FiberType i.e number ,string etc
			if(!entityTreeNode.getType().isFiberType() && entityTreeNode.getName().equalsIgnoreCase(serviceName))
			{
				return true;
			}
			EntityTreeNode[] children = entityTreeNode.getChildren();
			if(children != null)
			{
				for(EntityTreeNode child : children)
				{
					boolean result = isEntityNameSameAsServiceName(child, serviceName);
					if(result)
					{
						return result;
					}
				}
				return false;
			}
		}
		return false;
	}
	protected void setMessage(String message, int messageType) {
		fHost.setMessage(message, messageType);
		// Type 3 is treated as an error and also marks the page incomplete; lower types only show
		// the message.
		if (messageType==3)
			fHost.setPageComplete(false);
	}
	
	public boolean isPackageRenamed() {
		//define behavior in case we want to rename Package name from introspection
		return false;
	}
	/**
	 * force return type as object if the raw XML is already in FXR or ActionscriptObject format
	 */
	public void forceReturnTypeAsObject() 
	{
		// Clears the tree and marks introspection done so the service returns a plain object.
		setSelectedNode(null);
		setRootNode(null);
		forcedReturnType=true;
		introspected = true;
	}
	/**
	 * Validates input parameters for all operations in HTTP service.
	 * See NameValidationUtils.validatePropertyNameReturnReason(String) for the validation checks.
	 * 
	 * @return true if no param names are invalid.
	 */
	public boolean validateInputParameters() {
		assert (fHost != null);
		
		List<HTTPServiceOperation> operations = getOperations();
		if (operations.size() == 0) {
			return true;
		}
		for (IFlexServiceOperation s : operations) {
			HTTPServiceOperation op = (HTTPServiceOperation) s;
			List<HTTPServiceEntity> inputEntities = op.getHTTPInputEntities();
			if (inputEntities == null || inputEntities.size() == 0) {
				continue;
			}
			// Names must be unique only within one operation; the list restarts for each
			// operation.
			ArrayList<String> entities = new ArrayList<String>();
			for (HTTPServiceEntity h : inputEntities) {
				String inputName = h.getName();
				if (!StringUtils.isEmpty(inputName)) {
					NameValidationUtils.Reason reason = NameValidationUtils
						.validatePropertyNameReturnReason(inputName);
					if (reason == NameValidationUtils.Reason.INVALID_CHARS) {
						/* Error: name contains invalid characters */
						char ch = inputName.charAt(0);
						if (!Character.isLetter(ch)) {
							fHost
									.setMessage(
											Messages
													.getString("StaticContent.ParameterName.invalidStartParam"),
											3);
							return false;
						}
						if (!validateName(inputName)) {
							fHost
									.setMessage(
											Messages
													.getString("StaticContent.ParameterName.invalidParam"),
											3);
							return false;
						}
						fHost
								.setMessage(
										Messages
												.getString("StaticContent.ParameterName.invalidName"),
										3);
						return false;
					} else if (reason == NameValidationUtils.Reason.MATCHES_AS_KEYWORD) {
						/* Error: can not use keyword as parameter */
						fHost
								.setMessage(
										Messages
												.getString("StaticContent.ParameterName.paramKeyWordError"),
										3);
						return false;
					} else {
						if (entities.contains(inputName)) {
							fHost
									.setMessage(
											Messages
													.getString("StaticContent.ParameterName.invalidParamName"),
											3);
							return false;
						}
						entities.add(inputName);
					}
				}
			}
		}
		return true;
	}
	/**
	 * Validates the given string value using isLetterOrDigit method that checks for alphabets and digits. In
	 * addition to this the method also check for '_' in the parameter name.
	 * 
	 * @param opName
	 *            name value for checking in the parameter
	 * @return true for valid name's, else return false
	 */
	private boolean validateName(String opName) {
		// Accepts only letters, digits and '_'; an empty name passes.
		for (int i = 0; i < opName.length(); i++) {
			char aChar = opName.charAt(i);
			if (!Character.isLetterOrDigit(aChar)) {
				if (aChar != '_') {
					return false;
				}
			}
		}
		return true;
	}
}
