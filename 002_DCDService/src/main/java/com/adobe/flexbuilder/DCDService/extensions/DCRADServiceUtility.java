/*
 * Builds readable operation signatures, such as "name(arg : Type, ...) : Return", and handles
 * related workspace, dialog, command, validation, extension-registry, naming and URL-token tasks
 * for service tooling. Every member is static, and there is no shared state.
 * getOperationExpressionForView is built from getOperationExpression and appendReturnType.
 * getEditorInput is built on getWorkspaceFile, which uses filterNonExistentFiles. getInstance
 * finds registry extensions for factories such as OperationInvokerFactory.
 */
package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationsFactory;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceValidator;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.axis2.utils.DCDServiceKeywordAnalyzer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Utility methods.
 * <p>
 */
@SuppressWarnings("restriction")
public class DCRADServiceUtility
{
	/**
	 * Supported HTTP method types.
	 * 
	 * 
	 */
	public static enum HTTPMethodTypes
	{

		/**
		 * Corresponds to HTTP GET method.
		 */
		GET,

		/**
		 * Corresponds to HTTP POST method.
		 */
		POST
	}

	/**
	 * Supported HTTP POST request MIME types.
	 * 
	 * 
	 */
	public static enum HTTPPostTypes
	{

		/**
		 * Form url encoded type.
		 */
		FormEncoded("application/x-www-form-urlencoded"),

		/**
		 * XML type.
		 */
		XML("application/xml");

		/**
		 * MIME type string given at construction and returned by typeName.
		 */
		private final String _type;

		HTTPPostTypes(String type)
		{
			_type = type;
		}

		/**
		 * @return MIME type corresponding to the enum value
		 */
		public String typeName()
		{
			return _type;
		}

	}

	/**
	 * Builds the full signature, then, for paging operations, drops the last two parameters before
	 * appending the return type. Example: "getItems(a : int, start : int, count : int)" becomes
	 * "getItems(a : int)" and then "getItems(a : int) : Item[]".
	 */
	public static String getOperationExpressionForView(IFlexServiceOperation serviceOperation)
	{
		String operationExpression = getOperationExpression(serviceOperation);
		
		if(serviceOperation.getIsPagingEnabled())
		{
			// lastPos is the comma before the final parameter and lastPos2 the one before that.
			// With no commas, lastIndexOf(',', -2) also yields -1.
			int lastPos = operationExpression.lastIndexOf(',');
			int lastPos2 = operationExpression.lastIndexOf(',', lastPos-1);
			if(lastPos2 == -1)
			{
				// Fewer than two commas means at most two parameters, so the whole list is
				// emptied, for example "getItems(start : int, count : int)" becomes "getItems()".
				operationExpression = operationExpression.substring(0, (operationExpression.indexOf('(')))+"()";
			}
			else
			{
				operationExpression = operationExpression.substring(0, lastPos2)+")";
			}
		}
		
		operationExpression = appendReturnType(serviceOperation, operationExpression);
		return operationExpression;
	}

	/**
	 * Appends " : " and the return type name. A null return type gives "void". Simple types use
	 * their ActionScript type name, and other types use getName. An array flag adds "[]", so
	 * "find(id : int)" becomes "find(id : int) : Item[]".
	 */
	public static String appendReturnType(IFlexServiceOperation serviceOperation, String operationExpression) 
	{
		operationExpression += " : ";
		
		IDataType returnEntity = serviceOperation.getReturnType();
		OperationTypeInfo returnInfo = serviceOperation.getReturnTypeInfo();
		
		if(returnEntity != null)
		{
			String givenName = null;
			
			if(returnEntity instanceof IUnknownType)
			{
				// An opaque return type may carry a name stored under the "OpaqueClarification"
				// info key. When present, it takes priority over the type's own name.
				givenName = serviceOperation.getInfo("OpaqueClarification", "return-type");
			}
			
			if(givenName !=null)
			{
				operationExpression += givenName;
			}
			else
			{
				if(returnEntity instanceof ISimpleType)
				{
					operationExpression += ( (ISimpleType) returnEntity).getASType();
				}
				else
				{
					operationExpression += returnEntity.getName();
				}
				
			}
			
			// getReturnTypeInfo is dereferenced only when a return type exists, so it must be
			// non-null whenever getReturnType is.
			if(returnInfo.getIsArray())
			{
				operationExpression += "[]";
			}
		}
		else
		{
			operationExpression += "void";
		}
		return operationExpression;
	}

	/**
	 * Emits the operation name followed by its parameters in the input map's iteration order. Each
	 * parameter is named with the same type rules as appendReturnType, and the resulting order
	 * depends entirely on the map implementation.
	 */
	public static String getOperationExpression(IFlexServiceOperation serviceOperation)
	{
		// get name of operation
		String operationExpression = serviceOperation.getName();
		// add input arguments
		String inputExpression = ""; //$NON-NLS-1$
		Map<OperationTypeInfo, IDataType> entityMap = serviceOperation.getInputTypes();

		// Boolean.valueOf is false for null and for any text other than "true" in any letter case,
		// so a missing entry means no variable arguments.
		boolean isVarArgsFunction = Boolean.valueOf(serviceOperation.getInfo("FunctionSignature", "variableArguments"));
		
		if(entityMap != null)
		{
			Set<Map.Entry<OperationTypeInfo, IDataType>> entries = entityMap.entrySet();
			IDataType inputEntity;

			for(Iterator<Map.Entry<OperationTypeInfo, IDataType>> it = entries.iterator(); it.hasNext();)
			{
				Map.Entry<OperationTypeInfo, IDataType> entry = it.next();
				inputEntity = entry.getValue();
				OperationTypeInfo entityInfo = entry.getKey();

				String inputVal = entityInfo.getName()+" : "; //$NON-NLS-1$

				// With variable arguments, only the final entry becomes "...name" with no type, as
				// in "log(level : int, ...rest)".
				if(!it.hasNext() && isVarArgsFunction)
				{
					inputVal = "..."+entityInfo.getName(); //$NON-NLS-1$
				}
				else
				{
					inputVal = entityInfo.getName()+" : "; //$NON-NLS-1$
					String givenName = null;
					
					if(inputEntity instanceof IUnknownType)
					{
						givenName = serviceOperation.getInfo("OpaqueClarification", entityInfo.getName());
					}
				
					if(givenName != null)
					{
						inputVal += givenName;
					}
					else
					{
						if(inputEntity instanceof ISimpleType)
						{
							inputVal += ((ISimpleType) inputEntity).getASType();
						}
						else
						{
							inputVal += inputEntity.getName();
						}
					}

					if(entityInfo.getIsArray())
					{
						inputVal += "[]"; //$NON-NLS-1$
					}
				}
				// Every parameter is followed by ", ", and the trailing one is removed below.
				inputExpression += inputVal + ", "; //$NON-NLS-1$
			}

			// remove extra ,
			if(inputExpression.length() != 0)
			{
				// Cutting at the last comma turns "a : int, b : String, " into "a : int, b :
				// String". A null or empty map leaves the list empty and yields "name()".
				inputExpression = inputExpression.substring(0, inputExpression.lastIndexOf(',')); 
			}
		}

		operationExpression += "(" //$NON-NLS-1$
			+ inputExpression
			+ ")"; //$NON-NLS-1$

		return operationExpression;
	}

	/**
	 * Always returns null, so callers must cope with having no help id.
	 */
	public static String getZornHelpID()
	{
		return null;
	}
	
	/**
	 * Uses a workspace-backed FileEditorInput when the store maps to an existing workspace file.
	 * Otherwise it falls back to FileStoreEditorInput for files outside the workspace.
	 */
	public static IEditorInput getEditorInput(IFileStore fileStore)
	{
		IFile file = getWorkspaceFile(fileStore);
		
		if(file != null)
		{
			return new FileEditorInput(file);
		}
		else
		{
			return new FileStoreEditorInput(fileStore);
		}
	}

	/**
	 * 
	 * 
	 * @param store FileStore
	 * @return the workspace file
	 */
	public static IFile getWorkspaceFile(IFileStore store)
	{
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		
		// One file-system location can map to several workspace files, for example through linked
		// folders. After filtering, the first existing one is chosen.
		IFile[] files = workspaceRoot.findFilesForLocationURI(store.toURI());
		
		//keep only files that still exist
		files = filterNonExistentFiles(files);
		
		if(files == null || files.length == 0)
		{
			return null;
		}
		else
		{
			return files[0];
		}
	}

	/**
	 * Returns a new array holding only the entries whose exists() is true, in their original
	 * order. A null array returns null, and an empty one returns an empty array.
	 */
	public static IFile[] filterNonExistentFiles(IFile[] files)
	{
		if(files == null)
			return null;

		int length = files.length;
		ArrayList<IFile> existentFiles = new ArrayList<IFile>(length);

		for(int i =0 ; i < length; i++)
		{
			if(files[i].exists())
			{
				existentFiles.add(files[i]);
			}
		}
		return existentFiles.toArray(new IFile[existentFiles.size()]);

	} 

	/**
	 * Returns true only if the user answers Yes to the question dialog.
	 */
	public static boolean showServerRequiredError(Shell shell,String server)
	{
		return MessageDialog.openQuestion(shell,Messages.getString("ServiceWizard.serverRequiredTitle"), 
				Messages.getString("ServiceWizard.serverRequiredError", server)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void showServerNotMatchingError(Shell shell,String currentServer,String requiredServer)
	{
		MessageDialog.openError(shell,Messages.getString("ServiceWizard.serverNotMatchingTitle"), //$NON-NLS-1$
				Messages.getString("ServiceWizard.serverNotMatchingError", currentServer,requiredServer)); //$NON-NLS-1$  
	}

	/**
	 * Command id and parameter id must match the command declared for the properties dialog, which
	 * executeCommand looks up by these strings.
	 */
	public static final String launchPropertiesCommand = "com.adobe.flexbuilder.dcrad.LaunchProperties"; //$NON-NLS-1$
	public static final String launchPropertiesCommandParam = "com.adobe.flexbuilder.dcrad.LaunchServerType"; //$NON-NLS-1$

	/**
	 * Launches properties dialog
	 * 
	 * @param serverType
	 */
	public static void executeCommand(String serverType)
	{
		// Binds serverType to the command's parameter and runs it with no trigger event. Failures
		// inside the try, such as an unknown command, a missing parameter or no active handler,
		// are logged rather than thrown.
		IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		ParameterizedCommand parmCommand = null;

		try
		{
			Command showProperties = commandService.getCommand(launchPropertiesCommand);
			IParameter serverParm = showProperties.getParameter(launchPropertiesCommandParam);
			Parameterization parm = new Parameterization(serverParm,serverType);
			parmCommand = new ParameterizedCommand(showProperties, new Parameterization[] {parm});

			handlerService.executeCommand(parmCommand, null);
		}catch(Exception e)
		{
			DCDServicePlugin.log(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Checks if a string is valid ActionScript
	 * Identifier name and not an AS keyword
	 * 
	 * @param keyword
	 * @return true if the name is valid
	 * @throws InvalidNameException
	 */
	public static boolean isValidASKeyword(String keyword) throws InvalidNameException
	{
		// Never returns false, because a failing name raises InvalidNameException instead. The
		// identifier check runs first, so a malformed name reports the invalid-name message rather
		// than the keyword message.
		DCDServiceKeywordAnalyzer keywordAnalyzer = new DCDServiceKeywordAnalyzer();

		if(!keywordAnalyzer.isValidIdentifierName(keyword))
		{
			throw new InvalidNameException(Messages.getString("FlexServiceEntityUtils.InvalidName"), keyword); //$NON-NLS-1$
		}
		if(keywordAnalyzer.isKeyword(keyword))
		{
			throw new InvalidNameException(Messages.getString("FlexServiceUtils.NameIsKeyword", keyword), keyword); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Checks if the operation returns an
	 * opaque type and sets the isAnalyzed
	 * status accordingly
	 * 
	 * @param operation
	 */
	public static void checkAndSetIsAnalyzed(IFlexServiceOperation operation)
	{
		// A null return type is not an IUnknownType, so an operation without a return type is
		// marked analyzed.
		IDataType returnEntity = operation.getReturnType();

		if(returnEntity instanceof IUnknownType)
		{
			operation.setIsAnalyzed(false);
		}
		else
		{
			operation.setIsAnalyzed(true);
		}
	}

	public static void validateService(IFlexService service, IContainer container, ServerConfiguration serverConfiguration,
			FlexServiceValidationContext flexServiceValidationContext)
	{
		// Runs every validator the factory supplies for this service, in list order. A null list
		// means nothing is validated.
		ArrayList<IFlexServiceValidator> validators = FlexServiceValidationsFactory.getValidators(service);

		if(validators != null)
		{
			for(IFlexServiceValidator validator : validators)
			{
				validator.validate(service,container,serverConfiguration,flexServiceValidationContext);
			}
		}
	}

	public static void validateService(IFlexService service, IContainer container,
			ServerConfiguration serverConfiguration, FlexServiceValidationContext flexServiceValidationContext,
			boolean canAuthorise)
	{

		ArrayList<IFlexServiceValidator> validators = FlexServiceValidationsFactory.getValidators(service);
		// The flag is set on the context before any validator runs, so all validators see it. The
		// context must therefore be non-null even when there are no validators.
		flexServiceValidationContext.setCanAuthorise(canAuthorise);
		
		if(validators != null)
		{
			for(IFlexServiceValidator validator : validators)
			{
				validator.validate(service,container,serverConfiguration,flexServiceValidationContext);
			}
		}	
	}

	/**
	 * Returns the instance of the extension specified by the extensionPoint,
	 * filterElementName and filterParmValue
	 * 
	 * @param extensionPoint
	 * @param filterElementName
	 * @param filterParmName
	 * @param filterParmValue
	 * @param classParmName
	 * @return the created extension object, or null if none matched
	 */
	public final static Object getInstance(String extensionPoint, String filterElementName, String filterParmName, String filterParmValue, String classParmName)
	{
		// Scans all configuration elements of the extension point and considers only those whose
		// element name matches. The first one whose attribute equals filterParmValue, ignoring
		// case, is instantiated. An exception on one candidate is logged and scanning continues.
		// filterParmValue must be non-null, while a missing attribute simply fails to match.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(extensionPoint);

		for(int j = 0; j < elements.length; j++)
		{
			if(elements[j].getName().equals(filterElementName)){

				try 
				{
					IConfigurationElement element = elements[j];
					String extensionRegisteredTypes = element.getAttribute(filterParmName);

					if(filterParmValue.equalsIgnoreCase(extensionRegisteredTypes))
					{
						return element.createExecutableExtension(classParmName);
					}
				} 
				catch (Exception e) 
				{
					DCDServicePlugin.log(e.getLocalizedMessage(), e);
				}
			}
		}

		return null;
	}

	/**
	 * Guesses the service name on the basis of the path
	 * URL passed in
	 * 
	 * @param path
	 * @return the guessed service name
	 */
	public static String guessServiceName(String path)
	{
		try
		{
			// If the text parses as a URL, only its path part is used. Otherwise the original
			// string is treated as a path.
			URL url = new URL(path);
			path = url.getPath();
		} catch (MalformedURLException e)
		{
			//do nothing
		}
		IPath fPath = new Path(path);

		// ext becomes ".php"-style with a dot, or "" when the last segment has no extension.
		String ext = fPath.getFileExtension();
		if(ext == null)
		{
			ext = "";//$NON-NLS-1$
		}
		else
		{
			if(!ext.equals(""))//$NON-NLS-1$
				ext = "."+ext; //$NON-NLS-1$
		}

		String lastSegment = fPath.lastSegment();
		

		if(lastSegment != null)
		{
			lastSegment = lastSegment.replace(ext, "");//$NON-NLS-1$

			//capitalize the first letter
			lastSegment = lastSegment.substring(0, 1).toUpperCase()+ lastSegment.substring(1, lastSegment.length());
		}

		return lastSegment;

	}
	
	/**
	 * Returns the contents of the file represented by
	 * absolutePath as a String, with line breaks removed.
	 * 
	 * @param absolutePath
	 * @return the file contents
	 * @throws IOException
	 */
	public static String getFileContents(String absolutePath) throws IOException
	{
		BufferedReader fileReader = null;
		try
		{
			// Lines are concatenated with no separator, so "a\nb" reads as "ab". FileReader uses
			// the platform default charset, and the finally block closes the reader even when
			// reading fails.
			fileReader = new BufferedReader(new FileReader(absolutePath));
			StringBuffer sBuffer = new StringBuffer();

			String line;
			while((line = fileReader.readLine()) != null)
			{	
				sBuffer.append(line);
			} 
			String fileContent = sBuffer.toString();

			return fileContent;
		}
		finally
		{
			if(fileReader != null)
			{
				fileReader.close();
			}
		}

	}
	
	public static IProject getProject(String name)
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Returns a project handle, which may name a project that does not exist in the workspace.
		return root.getProject(name);
	}
	

	/**
	 * Replaces the {server.name}, {server.port}, {context.root} and {server.protocol} tokens of a
	 * channel or endpoint URL with the parts of the server root URL and the context root.
	 */
	public static String replaceAllTokensGivenServerNameAndOtherDetails(String url, String contextRoot, URL rootURL)
	{
		// Normalizes the context root to start with "/", for example "app" becomes "/app". A null
		// or empty root is passed on unchanged.
		if (contextRoot != null && contextRoot.length() > 0 && !contextRoot.startsWith("/")) //$NON-NLS-1$
			contextRoot = "/" + contextRoot; //$NON-NLS-1$
		String port = rootURL.getPort() != -1 ? Integer.toString(rootURL.getPort()) : ""; //$NON-NLS-1$
		return flex.messaging.util.SettingsReplaceUtil.replaceAllTokensGivenServerName(url,
				contextRoot, rootURL.getHost(), port, rootURL.getProtocol());
	}
}
