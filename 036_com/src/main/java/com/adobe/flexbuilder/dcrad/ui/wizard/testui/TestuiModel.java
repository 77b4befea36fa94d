package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.ASToFiberTypeMap;
import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.FlexServiceDataType;
import com.adobe.flexbuilder.DCDService.core.FlexServiceEntityUtils;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPageParams;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.internal.MergeConflictException;
import com.adobe.flexbuilder.DCDService.core.internal.TypeMergeManagerFactory;
import com.adobe.flexbuilder.DCDService.core.persistence.DataServicePersistenceManager;
import com.adobe.flexbuilder.DCDService.core.persistence.ModelResolveException;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.IOperationInvoker;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.OperationInvokerFactory;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.internal.invokers.JSONValidator;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.IntrospectionDataType;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.ui.wizard.AuthenticationManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Base model of the wizard that invokes a service operation, introspects the response
 * and derives the return type of the operation from it.
 */
public abstract class TestuiModel implements ITestuiModel {
    // Temporary type name given to opaque nodes while looking for a structurally equal entity.
    private static final String TEMP_ENTITY_NAME = "TempEntity12345678" + "12345678"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String HTTP_ARG_CANNOT_BE_ARRAY = "Argument should never be an array when an HTTP Service is being tested."; //$NON-NLS-1$
    private static final String OPAQUE_ENTITY_BASE_NAME = "CustomDatatype"; //$NON-NLS-1$
    
    private IActionScriptProject _activeProject = null;    
    private StatusLabelContributionItems _allMessages = null;
    LinkedList<ArgumentInfo> _arguments = null;    
    StatusLabelContributionItems _argValidationMessages = null;    
    private IOperationInvoker _invoker = null;
    private boolean _lastInvocationComplete = false;        
    private IFlexServiceOperation _operation = null;    
    private IFlexServiceOperation _operationCopy = null;
    private IFlexService _serviceCopy = null; 
    private StatusLabelContributionItems _rootNodeMessages = null;   
    private IFlexService _service = null;
    String[] _typesForArguments = null;
    String[] _typesForResponseFields = null;
    String[] _typesForReturnType = null;
    String[] _typesForManualReturnType;
    private TestuiState _state = null;
    
    String _remoteUsername = null;
	String _remotePassword = null;
	String _basicUsername = null;
	String _basicPassword = null;

	private EntityTreeNode _rootNode = null;
	String _returnTypeName = null;
	EntityTreeNode _selectedReturnType = null;
	private DataNode _response;		
	private String _rawResponse;
	private boolean _returnTypeNameValid = false;
	private boolean _argumentsValid = true;
	private boolean _returnTypeDescendantsValid = true;
	boolean _returnTypeArray = false;
	private boolean _lastResponseAnXML;
	private boolean _forceSaveAsObject = false;
	private String _returnTypeNameAsEnteredByUser;
	boolean _allowCreateNewType;
	boolean _allowUseExistingType;
	boolean _returnedTypeExists;
	private Set<String> _allTypes;
	
	private IDataType _lastReturnTypeEntity;	

	/**
	 * Call this method before executing an invocation.
	 * 
	 * @param sessionId
	 */
	public void setInvocationSessionId(int sessionId)
	{
		fInvocationSessionId = sessionId;
	}
	
	/**
	 * Call this method to ensure that the session is still a valid one.
	 * @return sessionid to check against
	 */
	public int getInvocationSessionId()
	{
		return fInvocationSessionId;
	}
	
	int fInvocationSessionId;
	
	public TestuiModel(IFlexServiceOperation operation)
	{
		setOperation(operation);
		setArguments(new LinkedList<ArgumentInfo>());
		setState(createTestuiWizardState());
		setAllMessages(new StatusLabelContributionItems());		
		setArgValidationMessages(new StatusLabelContributionItems());		

		// Get the arguments from the operation
		Map<OperationTypeInfo, IDataType> args = _operation.getInputTypes();
		if (args != null)
		{
			Map<String, IComplexType> entities = ServicesManager.getInstance().getAllTypes(ServicesManager.getInstance().getActiveProject());
			Collection<IComplexType> entitiesCollection = null;
			if (entities != null)
				entitiesCollection = entities.values();
			
			for (OperationTypeInfo s : args.keySet())
			{
				// Each input type becomes an argument entry, with the existing entities available
				// for complex values.
				ArgumentInfo argumentInfo = new ArgumentInfo(args.get(s), s, entitiesCollection);
				getArguments().add(argumentInfo);
			}
		}
		
		setActiveProject(ServicesManager.getInstance().getActiveProject());

		// Basic and remote authentication settings are taken from the AuthenticationManager.
		getState().setBasicAuthenticationRequired(AuthenticationManager.getIsBasicPasswordRequired(getActiveProject(), getService()));
		setBasicUsername(AuthenticationManager.getBasicUsername(getActiveProject(), getService()));
		setBasicPassword(AuthenticationManager.getBasicPassword(getActiveProject(), getService()));

		getState().setRemoteAuthenticationRequired(AuthenticationManager.getIsRemotePasswordRequired(getActiveProject(), getService()));
		setRemoteUsername(AuthenticationManager.getRemoteUsername(getActiveProject(), getService()));
		setRemotePassword(AuthenticationManager.getRemotePassword(getActiveProject(), getService()));
		
		// Authentication is needed if either basic or remote credentials are required.
		if (getState().isBasicAuthenticationRequired() || getState().isRemoteAuthenticationRequired())
			getState().setAuthenticationRequired(true);
	}

	private void setOperation(IFlexServiceOperation operation) 
	{		
		_operation = operation;
		_lastReturnTypeEntity = _operation.getReturnType();
		// Introspection works on a copy whose service is a dummy, so entities it creates do not
		// reach the real service before saving.
		setOperationCopy(DCRADUtility.getCopyWithDummyService(operation));
		_serviceCopy = _operationCopy.getService();
		setService(operation.getService());
		setInvoker(OperationInvokerFactory.getOperationInvoker(_operation));
		addServiceCopyEntitiesToReturnTypeArray(true);
	}

	/**
	 * Updates the lists that are used in the drop-downs for the types. The lists are built from
	 * the ActionScript types and the existing entities.
	 */
	private void updateTypesArrays(boolean updateArgumentTypes)
	{
		if (updateArgumentTypes)
		{
			_typesForArguments = null;
		}
		_typesForManualReturnType = null;
		_typesForResponseFields = null;
		_typesForReturnType = null;

		ServicesManager servicesManager = ServicesManager.getInstance();
		Map<String, IComplexType> allEntities = servicesManager.getAllTypes(servicesManager.getActiveProject());
		String[] entityNames = allEntities.keySet().toArray(new String[0]);
		
		Arrays.sort(entityNames);
		_allTypes = new LinkedHashSet<String>(ASToFiberTypeMap.getTypeMap().keySet());
		for (String name : entityNames)
		{
			_allTypes.add(name);
		}
		updateTypesArrays(entityNames, updateArgumentTypes);
	}
	
	/**
	 * 
	 * See comment at method setReturnTypeName
	 *  
	 * @param name
	 * @throws InvalidNameException
	 * @throws MergeConflictException 
	 * @throws IncompatibleTypeException 
	 */
	public void setReturnTypeNameWithArray(String name) throws InvalidNameException, IncompatibleTypeException, MergeConflictException
	{
		// The "[]" suffix marks an array. It is applied to the selected node before the name is
		// validated, and every occurrence of "[]" is removed. For example "Item[]" becomes "Item"
		// with the array flag true.
		_returnTypeArray = name.endsWith("[]"); //$NON-NLS-1$
		if (getSelectedReturnType() != null)
		{			
			getSelectedReturnType().setArray(_returnTypeArray);
		}
		name = name.replace("[]", "");	 //$NON-NLS-1$ //$NON-NLS-2$
		setReturnTypeName(name);
	}
	
	/**
	 * Used by the manual typing feature of the wizard to set the value to what the user has typed in.
	 *  
	 * @param name
	 */
	public void setReturnTypeManually(String name)
	{
		// Manual entry stores the name without capitalization or validation; the array suffix is
		// handled as in setReturnTypeNameWithArray.
		_returnTypeArray = name.endsWith("[]"); //$NON-NLS-1$
		name = name.replace("[]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		_returnTypeName = name;		
	}
	
	/**
	 * Called when return type name changes. Invalid names are only reported when the return type
	 * is not being selected manually.
	 * 
	 * @param name
	 * @throws InvalidNameException
	 * @throws MergeConflictException 
	 * @throws IncompatibleTypeException 
	 */
	public void setReturnTypeName(String name) throws InvalidNameException, IncompatibleTypeException, MergeConflictException
	{
		// The trimmed text is kept as typed, and the stored name is capitalized unless it is an
		// ActionScript type. For example "item" is kept as typed and stored as "Item".
		name = name.trim();
		_returnTypeNameAsEnteredByUser = name;
		_returnTypeName = getCapitalizedName(name);
		
		try
		{
			validateEntityName(name, true);
			setReturnTypeNameValid(true);
		}
		catch(InvalidNameException e)
		{			
			// Invalid names are rethrown only when the return type is not being entered manually.
			// The validity flag stays as set by the check that failed.
			if (getState().getSelectedOption() == TestuiState.StartPageOptionEnum.MANUALLY_SELECT_RETURN_TYPE)
			{
				// Do nothing. 
				// Invalid names are tolerated while the return type is entered manually.
			}
			else
			{
				setReturnTypeNameValid(false);
				throw(e);
			}
		}
		try
		{
			// Marked invalid before the node type changes, so an exception that escapes leaves the
			// name invalid.
			setReturnTypeNameValid(false);
			setResponseFieldType(getSelectedReturnType(), name);			
			setReturnTypeNameValid(true);
		}
		catch (InvalidNameException e)
		{			
			if (getState().getSelectedOption() == TestuiState.StartPageOptionEnum.MANUALLY_SELECT_RETURN_TYPE)
			{
				// Do nothing. 
				// Invalid names are tolerated while the return type is entered manually.
			}
			else
			{
				setReturnTypeNameValid(false);
				throw(e);
			}
		}
	}

	/**
	 * ActionScript type names such as "int" keep their case; other names get the first letter of
	 * each word upper-cased.
	 */
	private String getCapitalizedName(String name)
	{
		String str = name;
		if (!FiberToASTypeMap.isASType(name))
			str = WordUtils.capitalize(name);
		return str;
	}
	
	/**
	 * Invokes the operation with the current arguments.
	 * 
	 * @param invokeOnly when true sets the response on this class but does not introspect.
	 * @param sessionId
	 * @throws InvocationException
	 * @throws DataIntrospectionException
	 * @throws InvalidNameException 
	 * @throws UnsupportedTypeException 
	 * @throws DuplicateNodeException 
	 * @throws MergeConflictException 
	 */
	public void invokeOperation(boolean invokeOnly, int sessionId) throws InvocationException, DataIntrospectionException, InvalidNameException, UnsupportedTypeException, DuplicateNodeException, MergeConflictException
	{			
		invokeOperation(_arguments, invokeOnly, sessionId);		
	}
	
	/**
	 * Public method called by the page to invoke the operation. Calls out to {@link #doInvokeOperationUsingInvoker(LinkedList)} function which 
	 * performs the work specific to an invoker.
	 * @param arguments
	 * @param invokeOnly
	 * @param sessionId
	 * @throws InvocationException
	 * @throws DataIntrospectionException
	 * @throws InvalidNameException
	 * @throws UnsupportedTypeException
	 * @throws DuplicateNodeException
	 * @throws MergeConflictException
	 */
	public void invokeOperation(LinkedList<ArgumentInfo> arguments, boolean invokeOnly, int sessionId) throws InvocationException,
    DataIntrospectionException, InvalidNameException, UnsupportedTypeException,
    DuplicateNodeException, MergeConflictException 
	{
		// The completion flag is false while the call runs and is set true in the finally block,
		// so it becomes true even when the call throws. wasLastInvocationSuccessful therefore
		// reports completion, not success.
		setLastInvocationComplete(false);
		_selectedReturnType = null;
		Assert.isNotNull(getInvoker(), "Invoker should have been initialized. Should not be null at this location."); //$NON-NLS-1$		

		// Stored before invoking because complex argument values are validated against _arguments.
		_arguments = arguments; // Should set _arguments for validation purposes of complex values. 

		try
		{
			getInvoker().setIntrospectAutomatically(false);
			// The copy service carries the real service name only while the invoker runs and
			// introspects. It is set back to the name with "Dummy" after that. If an exception or
			// a stale session return happens first, the copy keeps the real name.
			_serviceCopy.setName(getOperation().getService().getName());
			doInvokeOperationUsingInvoker(arguments);
			
			// A newer invocation has replaced this session id, so its result is discarded. The raw
			// response, response and root node from the newer session are kept.
			if (sessionId != fInvocationSessionId)
			{
				// This session has been invalidated and is no longer needed. Cancel the rest of the work in this session.
				return;
			}
			
			setRawResponse(getInvoker().getRawResult());
			setResponse(getInvoker().introspect(getOperationCopy(), invokeOnly));
			_serviceCopy.setName(getOperation().getService().getName() + "Dummy");
			if (getResponse() != null)
			{					
				// Recorded before the root node is built; isLastResponseAnXML reports it.
				_lastResponseAnXML = (getInvoker().getResultType() == IntrospectionDataType.XML);
				setRootNode(EntityTreeNode.createEntityTreeNode(getResponse(), false, false));					
				// A second tree is built with the XPath representation when the first root is not
				// a fiber type or is opaque.
				if (!getRootNode().getType().isFiberType() || getRootNode().getType().isOpaque())
				{
					// If the root node is not a fiber type or is opaque, ask for the XPath representation.
					setRootNode(EntityTreeNode.createEntityTreeNode(getResponse(), true, true));
				}					
			}
			else
				setRootNode(null);
			
			if (!invokeOnly)
			{
				if (getRootNode() != null)
				{
					// The array flag of the root node is copied before the name is guessed and
					// set. Errors from setting the guessed name are swallowed so that a successful
					// invocation is not reported as failed.
					setReturnTypeIsArray(getRootNode().isArray());
					String s = guessName(getSelectedReturnType());
					try
					{
						if (s != null)
							setReturnTypeName(s);						
					}
					catch(Exception e)
					{
					}
				}
				else
				{
					// An empty response leaves nothing to name, so the name counts as valid.
					setReturnTypeNameValid(true);
				}
			}
		}
		catch (InvocationException e)
		{
			// Rethrow for the page to show the message to the user.
			throw(e);
		}
		catch (DataIntrospectionException e)
		{
			throw(e);
		}
		catch (InvalidNameException e)
		{
			throw(e);
		}
		finally
		{
			setLastInvocationComplete(true);
		}			
	}
	
	/**
	 * Called from {@link #invokeOperation(LinkedList, boolean, int)}.
	 * Performs the work of actually executing the operation.
	 * 
	 * @param arguments
	 * @throws InvocationException
	 * @throws DataIntrospectionException
	 * @throws UnsupportedTypeException 
	 */
	protected abstract void doInvokeOperationUsingInvoker(LinkedList<ArgumentInfo> arguments) throws InvocationException, DataIntrospectionException, UnsupportedTypeException;
	
	/**
	 * Called from {@link #addServiceCopyEntitiesToReturnTypeArray(boolean)} when the entities
	 * need to get put in with the other data types.
	 * 
	 * @param entitiesFromTheService sorted names of the existing entities
	 * @param updateArgumentTypes whether the argument types have to be rebuilt too
	 */
	protected abstract void updateTypesArrays(String[] entitiesFromTheService, boolean updateArgumentTypes);
	
	/**
	 * Resets the data computed by the previous invocation like the response and the messages.
	 */
	protected void clearPreviousInvocationMemories()
	{
		setResponse(null);
		setRawResponse(null);
		clearMessages();
	}	
	
	/**
	 * @return Introspected information. Null if introspection was not performed.
	 */	
	public DataNode getResponse()
	{
		return _response;
	}
	
	/**
	 * @return JSON/XML string
	 */
	public String getRawResponse()
	{
		return _rawResponse;
	}
	
	public boolean allowCreateNewType()
	{
		return _allowCreateNewType;
	}

	public boolean allowUseExistingType()
	{
		return _allowUseExistingType;
	}

	public boolean returnedTypeExists()
	{
		return _returnedTypeExists;
	}

	/**
	 * @param incomingEntityTreeNode the entity node from users property analyses
	 * @return a name that can be suggested for set as return type.
	 * @throws MergeConflictException 
	 */
	public String guessName(EntityTreeNode incomingEntityTreeNode) throws MergeConflictException
	{
		// Suggests a return type name and sets the create, use existing and exists flags. The
		// checks run in this order: no node gives "void"; a non-opaque fiber type gives its
		// ActionScript type; an opaque node without children is saved as Object; an entity with
		// the same remote class is reused; a structurally equal entity is reused; a unique
		// generated name is used last.
		String guessedName = null;
		if (incomingEntityTreeNode == null)
		{
			return "void";
		}

		if (incomingEntityTreeNode.getType().isFiberType() && !incomingEntityTreeNode.getType().isOpaque())
		{
			setFlags(false, false, true);
			return incomingEntityTreeNode.getType().asASType();
		}
		
		if (incomingEntityTreeNode.getType().isOpaque())
		{			
			if ((incomingEntityTreeNode.getChildren() == null) || (incomingEntityTreeNode.getChildren().length == 0))
			{						
				setFlags(false, false, true);
				setForceSaveAsObject(true);
				return incomingEntityTreeNode.getType().asASType();
			}
		}
		
		// A known remote class alias is reused only when the incoming node can merge with that
		// entity. Otherwise the MergeConflictException reaches the caller.
		if (!StringUtils.isEmpty(incomingEntityTreeNode.getRemoteClassName()))
		{
			IDataType existingEntity = ServicesManager.getInstance().getTypeByRemoteClassAlias(incomingEntityTreeNode.getRemoteClassName());
			
			// If an entity with the same remote class name exists then its name is used.
			if (existingEntity != null)
			{
				setFlags(false, false, true);
				try
				{
					checkEntityConflicts(existingEntity.getName(), incomingEntityTreeNode);
					guessedName = existingEntity.getName();
				}
				catch(MergeConflictException e)
				{
					throw(e);
				}
			}
			else
				setFlags(true, true, false);
		}
		
		// If a structurally equal entity exists already then suggest its name.
		if (guessedName == null)
		{
			IComplexType entity = null;
			String origType = null;
			// An opaque node cannot become an entity under its own type, so it is renamed for the
			// comparison. The original type is restored afterwards.
			if (incomingEntityTreeNode.getType().isOpaque())
			{
				// Give opaque types a temporary name while the entity is created and compared.
				origType = incomingEntityTreeNode.getType().toString();
				incomingEntityTreeNode.setType(TEMP_ENTITY_NAME);
			}
			IComplexEntityType incomingEntity = (IComplexEntityType) EntityTreeNode.createEntity(getOperationCopy(), incomingEntityTreeNode);
			
			for (Map.Entry<String, IComplexType> entry : ServicesManager.getInstance().getAllTypes(ServicesManager.getInstance().getActiveProject()).entrySet())
			{
				entity = entry.getValue();
				// The incoming entity takes each candidate's name, so the comparison only checks
				// structure.
				incomingEntity.setName(entity.getName());
				// Has to exactly match the entity.
				if (entity.equalsStructurally(incomingEntity))
				{
					guessedName = entity.getName();
					setFlags(true, true, true);
					break;
				}
			}
			
			if (origType != null)
			{
				// Restore the original type.
				incomingEntityTreeNode.setType(origType);
			}
		}

		if (guessedName == null)
		{
			if (incomingEntityTreeNode.getType().isOpaque())
			{										
				guessedName = guessNameAvoidServiceAndEntityName(OPAQUE_ENTITY_BASE_NAME);
				setFlags(true, true, false);					
			}
		}

	    if (guessedName == null)
	    {
	    	guessedName = guessNameAvoidServiceAndEntityName(incomingEntityTreeNode.getName());				
	    	setFlags(true, true, false);
	    }
		return guessedName;
	}

	/**
	 * Appends 1, 2 and so on until the name collides with no service, entity or operation. For
	 * example "CustomDatatype" becomes "CustomDatatype1" if the first is taken.
	 */
	private String guessNameAvoidServiceAndEntityName(String baseName)
	{
		int i = 1;
		String n = baseName;
		while(renameRequiredAsServiceExists(n) || renameRequiredAsEntityExists(n) || renameRequiredAsOperationExists(n))
		{
			n = baseName + i;
			i++;
		}
		return n;
	}

	private boolean renameRequiredAsOperationExists(String n)
	{
		if ((getService().getOperationByName(n) == null) && (getService().getOperationByName(WordUtils.capitalize(n)) == null))
			return false;
		return true;
	}

	private boolean renameRequiredAsServiceExists(String n)
	{
		if ((ServicesManager.getInstance().getService(n) == null) && (ServicesManager.getInstance().getService(WordUtils.capitalize(n)) == null))
			return false;
		return true;
	}

	/**
	 * Entity names are looked up capitalized only.
	 */
	private boolean renameRequiredAsEntityExists(String n)
	{
		IComplexType e = ServicesManager.getInstance().getType(WordUtils.capitalize(n));
		if (e != null)
			return true;
		return false;			
	}
	
	void setFlags(boolean allowCreateNewType, boolean allowUseExistingType, boolean returnTypeExists)
	{
		_allowCreateNewType = allowCreateNewType;
		_allowUseExistingType = allowUseExistingType;
		_returnedTypeExists = returnTypeExists;
	}
	
	public void setResponseFieldName(EntityTreeNode node, String typeName) throws InvalidNameException, IncompatibleTypeException, MergeConflictException, DuplicateNodeException
	{		
		String enteredValue = typeName.trim();			
		node.setName(enteredValue);
		validateEntityComplete(getRootNode());
	}

	public void addNodeTo(EntityTreeNode node) throws InvalidNameException, IncompatibleTypeException, MergeConflictException
	{
		node.addChild();
		validateEntityComplete(getRootNode());
	}
	
	/**
	 * Deletes the node from the tree and validates the whole tree again.
	 * 
	 * @param node
	 * @throws InvalidNameException
	 * @throws IncompatibleTypeException
	 * @throws MergeConflictException 
	 */
	public void deleteNode(EntityTreeNode node) throws InvalidNameException, IncompatibleTypeException, MergeConflictException
	{
		getRootNode().deleteDescendant(node);
		validateEntityComplete(getRootNode());
	}

	
	public void setResponseFieldType(EntityTreeNode node, String newASType) throws IncompatibleTypeException, MergeConflictException, InvalidNameException
	{
		try
		{
			setEntityType(newASType, node);
			setReturnTypeNameValid(true);
		}
		catch (InvalidNameException e)
		{
			setReturnTypeNameValid(false);
			throw(e);
		}
		catch (IncompatibleTypeException e)
		{
			setReturnTypeNameValid(false);
			throw(e);
		}
		catch (MergeConflictException e)
		{			
			setReturnTypeNameValid(false);
			throw(e);
		}
	}

	
	/**
	 * Call this method to set the argument type. For services other than HTTP services a
	 * non-empty argument value is validated again and an error throws InvalidArgumentException.
	 * @param argInfo
	 * @param asType
	 * @throws InvalidArgumentException
	 */	
	public void setArgumentType(ArgumentInfo argInfo, String asType) throws InvalidArgumentException
	{
		argInfo.setDataType(asType);
		// HTTP service arguments may never be arrays. For other services a non-empty value is
		// checked again against the new type.
		if (getServiceType() == ServiceTypeEnum.HTTPMultiService)
		{
			Assert.isTrue(argInfo.isArray() == false, HTTP_ARG_CANNOT_BE_ARRAY);			
		}
		else
		{
    		if (!StringUtils.isEmpty(argInfo.getArgumentValue()))
    			validateArgumentValue(argInfo, argInfo.getArgumentValue());
		}
	}

	/**
	 * Stores the value of the argument if it has changed and validates it.
	 * @param arg
	 * @param value
	 * @throws InvalidArgumentException
	 */
	public void setArgumentValue(ArgumentInfo arg, String value) throws InvalidArgumentException
	{
		// Number and int values are trimmed. The argument is only updated when the value differs
		// from the value without line breaks.
		value = trimmedValue(arg, value);

		// Even if the data type is trimmed, the value is set (and will show the trimmed value)
		if(value != null && !value.toString().equals(arg.getNoNewLineArgumentValue()))
			arg.setArgumentValue(value.toString());

		if(value != null) 
			validateArgumentValue(arg, arg.getArgumentValue());
	}
	
    public void setBinaryArgumentValue(ArgumentInfo arg, byte[] value, String fileName) throws InvalidArgumentException
    {
        arg.setBlobArgumentValue(value);
        arg.setArgumentBlobFileName(fileName);
    }
    
    private String trimmedValue(ArgumentInfo arg, String value)
    {
        // trim leading and trailing spaces for Number argument types
        if( arg.getDataType().equals("Number") || //$NON-NLS-1$
           arg.getDataType().equals("int")) //$NON-NLS-1$
        {
            value = value.trim();
        }
        return value;
    }
    
    /**
     * Always reports that no argument type has changed.
     */
    public boolean hasAnyArgumentTypeChanged()
    {
        return false;
    }

    /**
     * Always reports that no argument value has changed.
     */
    public boolean hasAnyArgumentValueChanged()
    {
        return false;
    }

    public boolean wasLastInvocationSuccessful()
	{
		return isLastInvocationComplete();
	}

	public LinkedList<ArgumentInfo> getArguments()
	{
		return _arguments;
	}	
	
	public IFlexServiceOperation getOperation()
	{
		return _operation;
	}

	public IFlexServiceOperation getOperationCopy()
	{
		return _operationCopy;
	}

	public String[] getTypesForArguments()
	{
		return _typesForArguments;
	}
		
	public String[] getTypesForResponseFields()
	{
		return _typesForResponseFields;
	}
	
	public String[] getTypesForReturnType()
	{
		return _typesForReturnType;
	}
	
	public String[] getTypesForManualReturnType()
	{
		return _typesForManualReturnType;
	}
	
	protected void setTypesForReturnType(String[] typesForReturnType) 
	{
		this._typesForReturnType = typesForReturnType;
	}
	
	/**
	 * Call this method when there is a change in the entity type of a particular node. 
	 * 
	 * @param typeName The type that has to be set
	 * @param node The node on which the type of the node has to be set.
	 * @throws InvalidNameException
	 * @throws IncompatibleTypeException
	 * @throws MergeConflictException 
	 */
	public String setEntityType(String typeName, EntityTreeNode node) throws InvalidNameException, IncompatibleTypeException, MergeConflictException
	{
		return setEntityType(typeName, node, false);
	}
	
	/**
	 * Sets the type of the node and validates the tree. Validation errors are only thrown when
	 * suppressExceptions is false.
	 * @param typeName
	 * @param node
	 * @param suppressExceptions
	 * @return name used in the end
	 * @throws InvalidNameException
	 * @throws IncompatibleTypeException
	 * @throws MergeConflictException
	 */
	protected String setEntityType(String typeName, EntityTreeNode node, boolean suppressExceptions) throws InvalidNameException, IncompatibleTypeException, MergeConflictException
	{   
	    // Capitalization runs before the null check on typeName, so a null name fails there rather
	    // than at the assertion.
	    String capTypeName = getCapitalizedName(typeName);
		if (node == null)
		{
			throw(new IncompatibleTypeException("")); //$NON-NLS-1$
		}
		Assert.isNotNull(typeName, "Type name cannot be null."); //$NON-NLS-1$
		
		String enteredValue = capTypeName.trim();
		
		// ActionScript names map to fiber types, and any other name is stored on the node as an
		// entity name.
		String t = ASToFiberTypeMap.getFiberType(enteredValue);
		if (t != null)
		{
			node.setType(ASToFiberTypeMap.getFiberType(enteredValue));
		}
		else // no fiber type for the entered value
		{
			node.setType(enteredValue);
		}
		
		// The drop-down lists are rebuilt so a newly typed entity name appears in them.
		addServiceCopyEntitiesToReturnTypeArray(false);

		try
		{
			// Only the root node is checked against the Object rule. With suppressExceptions,
			// failures only mark the descendants invalid.
			validateEntityName(typeName, (node == getRootNode()));
			validateEntityComplete(getRootNode());
			setReturnTypeNameValid(true);
		}
		catch (InvalidNameException e)
		{
			setReturnTypeDescendantsValid(false);
			if (!suppressExceptions)
				throw e;
		}
		catch (IncompatibleTypeException e)
		{
			setReturnTypeDescendantsValid(false);			
			if (!suppressExceptions)
				throw e;
		}
		catch (MergeConflictException e)
		{
			setReturnTypeDescendantsValid(false);
			if (!suppressExceptions)
				throw e;
		}

		// The final descendants flag follows the name validity and overrides the result of the
		// tree validation above.
		if (!isReturnTypeNameValid())
			setReturnTypeDescendantsValid(false);
		else 
			setReturnTypeDescendantsValid(true);
		return enteredValue;
	}
	
		
	/**
	 * Adds the type to the response field types and the return types.
	 * @param typeName
	 * @param previousType
	 */
	void addType(String typeName, String previousType)
	{
		addTypeToResponseFieldTypes(typeName, previousType);
		addTypeToReturnTypes(typeName, previousType);
	}
	
	void addTypeToResponseFieldTypes(String typeName, String previousType)
	{
		setTypesForResponseFields(addTypeTo(getTypesForResponseFields(), typeName, previousType));
	}
	
	void addTypeToReturnTypes(String typeName, String previousType)
	{
		setTypesForReturnType(addTypeTo(getTypesForReturnType(), typeName, previousType));
	}

	/**
	 * Adds the entity name to the array. General rules are that:
	 * 1. Entities cant differ in case.
	 * 
	 * @param arr
	 * @param typeName
	 * @param previousType
	 */
	String[] addTypeTo(String[] arr, String typeName, String previousType)
	{
        // A name is skipped if the list already holds it, its capitalized form or its
        // uncapitalized form. This keeps entity names from differing only in case; an empty name
        // is never added.
        if ((ArrayUtils.indexOf(arr, WordUtils.uncapitalize(typeName)) == -1) &&
			(ArrayUtils.indexOf(arr, WordUtils.capitalize(typeName)) == -1) &&
			(ArrayUtils.indexOf(arr, typeName) == -1) &&
			(!StringUtils.isEmpty(typeName)))
        {
        	// The array grows by one each time, and the order of existing names is kept.
        	String[] t = new String[arr.length + 1];
        	System.arraycopy(arr, 0, t, 0, arr.length);
        	t[arr.length] = typeName;
        	arr = t;
		}
        return arr;
	}
			
	public void addServiceCopyEntitiesToReturnTypeArray(boolean updateTypesForArguments)
	{
		updateTypesArrays(updateTypesForArguments);
		
		if (getRootNode() != null)
		{
			// Every node below the root adds its type to both lists, except the temporary name
			// used while guessing.
			for(EntityTreeNode en : getRootNode())
			{
    			// Ignore the TEMP_ENTITY_NAME as it should not be added to the list of option in the cascading drop down boxes.
				if (!en.getType().asASType().equals(TEMP_ENTITY_NAME))
				{
					addType(en.getType().asASType(), en.getType().asASType());
				}
			}
		}
	}
	

	/**
	 * Validates the value of the argument and then all the argument values.
	 * @param arg
	 * @param value
	 * @throws InvalidArgumentException
	 */
	public void validateArgumentValue(ArgumentInfo arg, String value) throws InvalidArgumentException
	{
	    try
	    {
    	    value = trimmedValue(arg, value);
    		validateArgumentValue(arg, value, false);
    		validateAllArgumentValues();
    		setArgumentsValid(true);
	    }
	    catch(InvalidArgumentException e)
	    {
	    	setArgumentsValid(false);
	        throw e;
	    }
	}	
	
	public void validateAllArgumentValues() throws InvalidArgumentException
	{
		getArgValidationMessages().clear();
		for (int index = 0; index < getArguments().size(); index++)
		{		
			ArgumentInfo arg = getArguments().get(index);
			validateArgumentValue(arg, arg.getArgumentValue(), true);
		}
	}
	
	public EntityTreeNode getRootNode()
	{
		return _rootNode;
	}
	
	/**
	 * @param node the selected return type to set
	 */
	public void setSelectedReturnType(EntityTreeNode node) throws IncompatibleTypeException, MergeConflictException, InvalidNameException
	{	
		_selectedReturnType = node;
	}

	/**
	 * Called only to validate the return type before saving.
	 * @throws InvalidNameException
	 * @throws IncompatibleTypeException
	 * @throws MergeConflictException 
	 */
	public void validateReturnType() throws InvalidNameException, IncompatibleTypeException, MergeConflictException
	{				
		Assert.isNotNull(getSelectedReturnType(), 
				"This method should not be called before invocation. Selected return type is set after invocation/selection of xpath."); //$NON-NLS-1$
		validateEntityComplete(getSelectedReturnType());
	}	

	/**
	 * @return true if the last invocation has completed.
	 */
	public boolean isLastInvocationComplete()
	{
		return _lastInvocationComplete;
	}
	
	/**
	 * Validates the value of the argument.
	 * 
	 * @param arg
	 * @param value
	 * @throws InvalidArgumentException 
	 */
	private String validateArgumentValue(ArgumentInfo arg, String value, boolean updateErrors) throws InvalidArgumentException 
	{
	    String str = null;
	    
	    // Validation uses JSON rules for the argument's type. A non-null message means a mismatch.
	    // On success this returns null, and updateErrors is not used.
	    JSONValidator json = new JSONValidator(arg);
	    str = json.isValid(value);
	    
		if (str != null)
		{
		    throw new InvalidArgumentException(InvalidArgumentException.InvalidArgumentReason.ARG_TYPE_AND_VALUE_MISMATCH, arg, str);
		}
		return str;
	}	

	private void clearMessages()
	{
		_allMessages.clear();
		if (_rootNodeMessages != null)
			_rootNodeMessages.clear();
	}
	
	private void setRootNode(EntityTreeNode node)
	{		
		_rootNode = node;		
	}

	private void setRawResponse(String rawResponse) 
	{
		_rawResponse = rawResponse;
	}

	private void setResponse(DataNode response) 
	{
		_response = response;
	}
	
	public EntityTreeNode getSelectedReturnType()
	{
		// Falls back to the root node when no return type was chosen, so it is null only when
		// there is no response tree.
		return _selectedReturnType == null ? getRootNode() : _selectedReturnType;
	}
	
	/**
	 * Remember that the name passed in maybe the same as the ASType.
	 * To check for invalid names like "Object" etc.
	 * @param entityName
	 * @throws InvalidNameException
	 */
	protected void validateEntityName(String entityName, boolean isRoot) throws InvalidNameException
	{		
	    String capitalizedEntityName = getCapitalizedName(entityName);
		// Entity names cannot have the same name as services.
	    
	    // check if the name is opaque and the return type is/isnt saved as an object
		if (isRoot && entityName.equals(FiberToASTypeMap.getASType("opaque")) && _forceSaveAsObject == false)
		    throw new InvalidNameException(InvalidNameException.Reason.NAME_CANNOT_BE_OBJECT);

		// if this is not an ActionScript type
		if (!FiberToASTypeMap.isASType(entityName))
		{
    		if (ServicesManager.getInstance().getService(entityName) != null)
    			throw new InvalidNameException(InvalidNameException.Reason.NAME_CANNOT_BE_SAME_AS_EXISTING_SERVICE, entityName);
    
    		if (ServicesManager.getInstance().getService(capitalizedEntityName) != null)
    			throw new InvalidNameException(InvalidNameException.Reason.NAME_CANNOT_BE_SAME_AS_EXISTING_SERVICE_UPPERCASE, entityName);
    
    		// The service name and its capitalized form are both reserved. An entity that exists
    		// only in another case is reported for capitalized names. Otherwise the name and its
    		// capitalized and uncapitalized forms may not be operation names.
    		if ((ServicesManager.getInstance().getType(entityName) == null) && (ServicesManager.getInstance().getType(entityName, true) != null))
    		{
    			// No type exists with this name but one exists with a different case.
    			// The error is only thrown for capitalized names.
    			if (WordUtils.capitalize(entityName).equals(entityName)) 
    	    	{ 
    	    		IComplexType e = ServicesManager.getInstance().getType(entityName, true);    				
    				throw new InvalidNameException(InvalidNameException.Reason.ANOTHER_ENTITY_WITH_DIFFERENT_CASE, e.getName());
    			}
    		}
    		else
    		{	
    			// No operation may exist with the name or its capitalized and uncapitalized variants.
    			if (getService().getOperationByName(entityName) != null)
    			{    				
    				throw new InvalidNameException(InvalidNameException.Reason.OPERATION_WITH_SAME_NAME, entityName);    				
    			}		
    			if (getService().getOperationByName(WordUtils.capitalize(entityName)) != null)
    			{
    				throw new InvalidNameException(InvalidNameException.Reason.OPERATION_WITH_CAPITALIZED_NAME, entityName);
    			}	    			
    			if (getService().getOperationByName(WordUtils.uncapitalize(entityName)) != null)
    			{
    				throw new InvalidNameException(InvalidNameException.Reason.OPERATION_WITH_UNCAPITALIZED_NAME, entityName);
    			}	    			
    		}
		}
		
		// Both case forms must be valid names. For a name that is already capitalized, an invalid
		// uncapitalized form is reported as a clash with an ActionScript type.
		FlexServiceEntityUtils.isNameValid(entityName);
		if (!entityName.equals(capitalizedEntityName))
		{
			FlexServiceEntityUtils.isNameValid(capitalizedEntityName);
		}
		else
		{
			try 
			{
				FlexServiceEntityUtils.isNameValid(WordUtils.uncapitalize(entityName));
			}
			catch(InvalidNameException e)
			{
				throw new InvalidNameException(InvalidNameException.Reason.UPCAPITALIZED_NAME_MATCHES_AS_TYPE, WordUtils.uncapitalize(entityName));
			}
		}
	}

	/**
	 * Call this when you want the model to validate the entire entity tree.
	 * 
	 * @param node The node that is validated first. If it is null then the selected return type is used.
	 * @throws InvalidNameException
	 * @throws MergeConflictException
	 * @throws IncompatibleTypeException
	 */
	public void validateEntityComplete(final EntityTreeNode node) throws InvalidNameException, IncompatibleTypeException, MergeConflictException
	{		
		// A null node means the selected return type. The root is checked under the name as typed
		// and also under the converted name when the two differ.
		EntityTreeNode rootNode = node;		
		if (rootNode == null)
			rootNode = getSelectedReturnType();
		
		getAllMessages().clear();
		
		validateEntity(rootNode, getReturnTypeNameAsEnteredByUser());

		if (!getReturnTypeNameAsEnteredByUser().equals(getReturnTypeName()))
		{
			// Validate even the converted name along with the version that the user entered though we may not display it.
			validateEntity(rootNode, getReturnTypeName());
		}				

		// The descendants are always taken from the selected return type, whatever node was passed
		// in.
		for(EntityTreeNode n : getSelectedReturnType())
		{
			// root node was already validated a little while back
			if (n != getSelectedReturnType())
				validateEntity(n, null);
		}		
		
		setReturnTypeDescendantsValid(true);
	}

	/**
	 * 
	 * @param checkOnly when true the changed types are not stored on the operation
	 * @return true if the type of at least one argument has changed
	 */
	public boolean saveArgumentType(boolean checkOnly)
	{
		boolean needsChange = false;
		for (ArgumentInfo s: _arguments)
		{
			if (!s.hasChanged())
				continue;
			
			// There is at least one entity who's type has changed.
			needsChange = true;

			if (checkOnly)
				break;
			
			getOperation().getInputTypes().put(s.getArgumentEntityInfo(), s.getArgumentEntity());
		}
		return needsChange; 
		
	}

	public void restoreArgumentTypes()
	{
		for (ArgumentInfo a : getArguments())
		{
			a.restoreOriginal();
	        getOperation().getInputTypes().put(a.getArgumentEntityInfo(), a.getArgumentEntity());
		}
	}

	/**
	 * @param ok the _forceSaveAsObject to set
	 */
	public void setForceSaveAsObject(boolean ok) 
	{
		this._forceSaveAsObject = ok;
	}
	
	/**
	 * Before changing this implementation please make sure that _forceSaveAsObject is honored.
	 */
	public boolean saveChanges()
	{	
		// The previous complex return type no longer refers to the copy service. This runs before
		// the new return type is chosen.
		if (_operation.getReturnType() != null && _operation.getReturnType().getType() == FlexServiceDataType.COMPLEX)
			((IComplexType)_operation.getReturnType()).removeReferingService(_serviceCopy);
		
		// When the return type is autodetected and there is no selected return type, the return type is removed
		// from the operation.
		if ((!_forceSaveAsObject) && (getState().isAutodetectReturnType()) && (getSelectedReturnType() == null))
		{			
			_operation.setReturnType(null, null);
		}
		else
		{
		    IFlexService service = _operation.getService();        
			IFlexService serviceCopy = getOperationCopy().getService();			

			// The copy's types are cleared so that the following loop only sees the entities
			// created for this save.
			serviceCopy.setTypes(null);
			
			IDataType entity = null;			
			boolean rootEntityWasMerged = false;
			OperationTypeInfo info = null;
			
			// An existing type, a forced Object type or an ActionScript type needs no new
			// entities. Only the remaining case builds entities from the response tree.
			if (getState().isUseExistingType() || _forceSaveAsObject || FiberToASTypeMap.isASType(getReturnTypeName()))
			{								
				if (_forceSaveAsObject)
				{	
					try 
					{
						// With the forced save as Object, the return type name is replaced by the
						// ActionScript name of the "opaque" type. Name validation errors are
						// ignored here because that name is meant to be stored.
						setReturnTypeName(FiberToASTypeMap.getASType("opaque"));
					}
					catch(Exception e)
					{
						// Ignore.
					}
				}
				
				// An ActionScript type was selected; use the return type name and array flag.
				if (FiberToASTypeMap.isASType(getReturnTypeName()))
				{
				    try
					{
				        // A plain ActionScript return type gets a fresh node of the matching fiber
				        // type, keeping the array flag and the last response format. The
				        // exceptions cannot carry information here.
				        setSelectedReturnType(EntityTreeNode.getInstance(FiberToASTypeMap.getFiberType(getReturnTypeName()), this.isReturnTypeArray(), getLastResponseDataType()));
				    }
					catch(IncompatibleTypeException e)
					{
				        assert(false);
					}
					catch(MergeConflictException e)
					{
				        assert(false);
					}
					catch(InvalidNameException e)
					{
				        assert(false);
					}
				    
					entity = EntityTreeNode.createEntity(getOperationCopy(), getSelectedReturnType());
					info = new OperationTypeInfo(entity.getName(), getSelectedReturnType().isArray());	
				}
				else
				{
					// For an existing type the selected node's array flag takes precedence over
					// the flag parsed from the typed name.
					entity = ServicesManager.getInstance().getType(getReturnTypeName());
					boolean flag = isReturnTypeArray();
					if (getSelectedReturnType() != null)
						flag = getSelectedReturnType().isArray();
					info = new OperationTypeInfo(entity.getName(), flag);
				}
			}
			else
			{			
				entity = EntityTreeNode.createEntity(getOperationCopy(), getSelectedReturnType()); 
				
				// Entities of the copy that exist already are merged into the existing ones; the others are added to the service.
				Iterator<IComplexType> iterator = serviceCopy.getTypes().iterator();
				while(iterator.hasNext())
				{
					IComplexType element = iterator.next();
					
					ServicesManager manager = ServicesManager.getInstance();
					IComplexType existingEntity = manager.getType(manager.getActiveProject(), element.getName());					

					if (existingEntity != null)
					{
						try
						{
							element.removeAnnotationItem("service Group", "service");
							element.setAnnotationItem("service Group", "service", getService().getName());
							TypeMergeManagerFactory.getEntityMergeManager().merge(existingEntity, element);
						}
						catch(RuntimeException e)
						{
							Assert.isTrue(false, "Shouldn't be getting a merge conflict at this stage. UI seems to have allowed the user to screw up.");
						}
						if (entity instanceof IComplexType)
						{
							IComplexType ctype  = element;
							if (ctype.getName().equals(entity.getName()))
							{
								rootEntityWasMerged = true;
							}
						}
						
						// If the entity was never used then add it to the service.
						if (service.getTypeByName(element.getName()) == null)
						{
							service.addType(existingEntity);
						}
					}
					else
					{					
						// New entities are detached from the dummy service before they are added,
						// so they do not keep referring to the copy.
						element.removeReferingService(serviceCopy);
						service.addType(element);
					}
				}

				info = new OperationTypeInfo(entity.getName(), isReturnTypeArray());
			}
			
			// When the root entity was merged into an existing one, the operation must point at
			// the service's instance of that name, not at the entity built from the copy.
			// Otherwise the operation would reference a type the service does not hold.
			if (rootEntityWasMerged)
			{
				assert(entity != null);
				_operation.setReturnType(info, service.getTypeByName(entity.getName()));
			}
			else
			{
				// The entity may not have been added by the previous steps
				if (entity.getType() == FlexServiceDataType.COMPLEX)
				{
					IComplexEntityType ce = (IComplexEntityType)entity;
					service.addEntityAndChildren(ce);
				}			
				_operation.setReturnType(info, entity);				
			}

			if (entity.getType() == FlexServiceDataType.COMPLEX)
			{
				IComplexType ce = (IComplexType)entity;
				_operation.setValidReturnTypeProperties(ce);
				ce.removeReferingService(serviceCopy);
			}
		}
		
		_operation.setIsAnalyzed(true);

		try
		{
			// The model is resolved first, then data management settings are fixed and paging
			// validated.
			verifyAndFixDMSettings();
			return true;
		}
		catch(Exception e)
		{
			DCRADPlugin.log("An error while trying to resolve model.", e); //$NON-NLS-1$
			MessageDialog.openError(DCRADPlugin.getShell(), Messages.getString("TestuiModel.Error"), Messages.getString("TestuiModel.UnableToUpdateModelAfterDMSettings")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	/**
	 * Verifies and fixes the data management settings
	 */
	public void verifyAndFixDMSettings() throws PersistenceException, ModelResolveException
	{
		// Resolve the model before verifying the data management settings
		DataServicePersistenceManager.getInstance().resolveModel(new IFlexService[]{_operation.getService()}, ServicesManager.getInstance().getActiveFMLFile());
		
		DataManagementUtility.verfiyAndFixDMSettings(_operation.getService());

		DataManagementUtility.ValidationErrors validationErrors = null;
		IPageParams pp = null;
		
        // The page parameters are kept before validation so paging can be re-enabled with the same
        // parameters after it is removed.
        if ( _operation.getIsPagingEnabled() )
            pp = _operation.getPageParams();
        validationErrors = DataManagementUtility.validatePagingSettings(_operation);

		
		if (validationErrors != DataManagementUtility.ValidationErrors.NONE)
		{
		    // An argument or return type error only removes paging. Any other error removes paging
		    // and re-enables it when the operation now allows it.
		    if ( ( validationErrors == DataManagementUtility.ValidationErrors.ARGS_TYPE_ERROR ) ||
		         ( validationErrors == DataManagementUtility.ValidationErrors.RETURN_TYPE_ERROR ) )
			{
				// remove paging from the return type entity
			    ((IComplexEntityType)_lastReturnTypeEntity).removePaging( _operation );
            }
			else if ( pp != null && _lastReturnTypeEntity != null )
			{
				// remove paging and enable it again if it can be enabled
				((IComplexEntityType)_lastReturnTypeEntity).removePaging(_operation);
				
				DataManagementUtility.ValidationErrors error1 = DataManagementUtility.canPagingBeEnabled(_operation);
				
				if(error1 == DataManagementUtility.ValidationErrors.NONE)
				{
					((IComplexEntityType)_lastReturnTypeEntity).enablePaging( _operation, pp );
				}
			}
		}
	}


	public IFlexService getService()
	{
		return _service;
	}
	
	public IActionScriptProject getActiveProject()
	{
		return _activeProject;
	}
	
	/**
	 * @see com.adobe.flexbuilder.dcrad.ui.wizard.testui.ITestuiModel#enableNext()
	 */
	public boolean enableNext()
	{				
		switch (getState().getCurrentPage())
		{
			case START_PAGE:
				switch(getState().getSelectedOption())
				{
					case AUTO_DETECT_RETURN_TYPE:
						return true;
					case MANUALLY_SELECT_RETURN_TYPE:
						return false;
					default:						
						Assert.isTrue(false, //$NON-NLS-1$									
								"Should not reach this piece of code. " + //$NON-NLS-1$
								"Looks like a new option has been added on page 1 and the enums have not been updated."); //$NON-NLS-1$
						return false;
				}
			case ENTER_ARGUMENTS_PAGE:
				return isArgumentsValid();
			case VIEW_RESULT_PAGE:
				return isReturnTypeValid();
			default:
				Assert.isTrue(false, //$NON-NLS-1$
							  "Looks like a new page has been added to the wizard and the enums have not been updated." +  //$NON-NLS-1$
							  " Should not reach this piece of code."); //$NON-NLS-1$
				return false;
		}
	}

	private final boolean isReturnTypeValid() 
	{
		// The root must have a valid name as well as valid descendants; another selected node only
		// needs valid descendants.
		if (getSelectedReturnType() == getRootNode())
		{
			if (isReturnTypeDescendantsValid() && isReturnTypeNameValid())
				return true;
			return false;
		}
		else
			return isReturnTypeDescendantsValid();
	}
	
	public final boolean isLastResponseAnXML() 
	{
		return _lastResponseAnXML;
	}
	
	public final IntrospectionDataType getLastResponseDataType()
	{
		return getInvoker().getResultType();
	}

	public boolean enableFinishPage()
	{		
		switch (getState().getCurrentPage())
		{
			case START_PAGE:
			{
				switch(getState().getSelectedOption())
				{
					case AUTO_DETECT_RETURN_TYPE:
						return false;					
					case MANUALLY_SELECT_RETURN_TYPE:
						if (!StringUtils.isEmpty(getReturnTypeName()))
							return true;
						return false;
					default:
						Assert.isTrue(false, //$NON-NLS-1$
							"Should not reach this piece of code. " + //$NON-NLS-1$
							"Looks like a new option has been added on page 1 and the enums have not been updated."); //$NON-NLS-1$
						return false;
				}
			}
			case ENTER_ARGUMENTS_PAGE:
				return false;
			case VIEW_RESULT_PAGE:
				return false;
			default:
					Assert.isTrue(false, //$NON-NLS-1$
							"Looks like a new page has been added to the wizard and the enums have not been updated." + //$NON-NLS-1$
						" Should not reach this piece of code."); //$NON-NLS-1$
				return false;
		}
	}
	
	public TestuiState getState()
	{
		return _state;
	}

	public void setRemoteUsername(String username)
	{
		_remoteUsername = username;
	}

	public void setRemotePassword(String password)
	{
		_remotePassword = password;
	}

	public void setBasicUsername(String username)
	{
        _basicUsername = username;
	}

	public void setBasicPassword(String password)
	{
		_basicPassword = password;
	}

	public ServiceTypeEnum getServiceType()
	{
		return getService().getServiceType();
	}
	
	public String getRemoteUsername()
	{		
		return _remoteUsername;
	}

	public String getRemotePassword()
	{
		return _remotePassword;
	}
	
	public String getBasicUsername()
	{
		return _basicUsername;
	}
	
	public String getBasicPassword()
	{
		return _basicPassword;
	}

	private void validateEntity(EntityTreeNode node, String newType) throws IncompatibleTypeException, MergeConflictException, InvalidNameException
	{							
		String typeToCheck;
		
		if (newType == null)
			typeToCheck = node.getType().asASType();
		else
			typeToCheck = newType; 
				
		// A non-ActionScript type without children is only allowed when it is opaque, when a node
		// of that type elsewhere has children, or when the type already exists. The root node
		// never gets these exceptions.
		validateEntityName(typeToCheck, node == getRootNode());
		if (!FiberToASTypeMap.isASType(typeToCheck))
		{
			// The type is not an ActionScript type; a node without descendants may be an error.
			if (!node.hasChildren()) // Check for descendants
			{
				if (node == getRootNode())
				{	
					// Root Node: 
					throw(new IncompatibleTypeException(Messages.getString("TestuiErrors.AddPropertiesToNode", node.getName(), typeToCheck)));									
				}
				else if (node.getType().isOpaque())
				{
					// Current Node: Opaque. OK to NOT have Descendants.
				}
				else if (complexNodeExistsWithChildren(typeToCheck))
				{
					// Another Node: Complex with children. OK to NOT have Descendants. 
				}
				else
				{
					// No existing type with this name either.
					if (ServicesManager.getInstance().getType(typeToCheck) == null)
					{
						throw(new IncompatibleTypeException(Messages.getString("TestuiErrors.AddPropertiesToNode", node.getName(), typeToCheck)));                        
					}
				}
			}
		}
		else
		{
			// An ActionScript type on a node with children is refused on the return type. On other
			// nodes Object is allowed only if the node was opaque originally.
			if ((node.getChildren() != null) && (node.getChildren().length > 0))
			{
				String message = null;
				String msgKey = null;
				// This node has one or more children another few checks before throwing an exception.
				if (node == getSelectedReturnType())
				{
					msgKey = "EntityDefinitionPage.CannotSetPrimitveOnReturnType"; //$NON-NLS-1$
					message = Messages.getString(msgKey);
				}
				else
				{
					if (typeToCheck.equals(FiberToASTypeMap.getASType("opaque")))
					{
					    // Opaque with children is only OK if the node was originally opaque.
						if (!node.getOriginalType().isOpaque())
						{
    						msgKey = "EntityDefinitionPage.CannotSetAsObject";
    						message = Messages.getString(msgKey, node.getName());
						}
					}
					else
					{
					    // The node is Primitive: Primitive Types with Children are NOT OK.
						msgKey = "EntityDefinitionPage.CannotSetPrimitiveType"; //$NON-NLS-1$
						message = Messages.getString(msgKey, typeToCheck, node.getName());
					}
				}
				
				// If a message was set then throw validation error; otherwise continue validation possibilities below
				if (message != null)
				{
					setReturnTypeDescendantsValid(false);
					throw(new IncompatibleTypeException(message));
				}
			}	
		}
		
		try
		{
			checkEntityConflicts(typeToCheck, node);
		}
		catch(MergeConflictException e)
		{
			setReturnTypeDescendantsValid(false);
			throw e;
		}
	}
		
	private void setReturnTypeDescendantsValid(boolean b) 
	{
		_returnTypeDescendantsValid = b;
	}

	public boolean isReturnTypeDescendantsValid()
	{
		return _returnTypeDescendantsValid;
	}
	
	/**
	 * Checks whether the node, named as the new entity name, conflicts with an existing entity of
	 * the same name or the same remote class. The name of the node is restored afterwards.
	 * 
	 * @param newEntityName
	 * @param node
	 * @throws MergeConflictException 
	 */
	IStatusLabelContributionItem checkEntityConflicts(String newEntityName, EntityTreeNode node) throws MergeConflictException
	{
		// Always returns null; conflicts are reported only by MergeConflictException.
		IStatusLabelContributionItem errorMessage = null;
		IComplexType existingEntity = ServicesManager.getInstance().getType(newEntityName);
		IComplexType existingRemoteAlias = ServicesManager.getInstance().getTypeByRemoteClassAlias(node.getRemoteClassName());
		String oldName;
		
		// Conflicts arise when
		if (existingEntity != null || existingRemoteAlias != null)
		{			
			// The node is renamed temporarily to build an entity for simulated merges. Its old
			// name is always restored in finally.
			oldName = node.getName();
			try
			{
				// Create an entity with the new name and attempt a merge.
				node.setName(newEntityName);
				IDataType newEntity = EntityTreeNode.createEntity(getOperationCopy(), node);

				if (newEntity instanceof IComplexType)
				{
					IComplexType entity = (IComplexType)newEntity;
					IComplexType e = ServicesManager.getInstance().getType(entity.getName());
					if (e != null)
					{
						// Will generate error if entity being compared is not the same.
						TypeMergeManagerFactory.getEntityMergeManager().simulateMerge(entity, e);
					}
					
					e = ServicesManager.getInstance().getTypeByRemoteClassAlias(entity.getRemoteClassName());
					// An entity with the same remote class but another name is a conflict only
					// when it cannot be merged.
					if (e != null && !e.getName().equals(entity.getName()))
					{
						boolean canmerge = true;
						try
						{
							TypeMergeManagerFactory.getEntityMergeManager().simulateMerge(entity, e);
						}
						catch(MergeConflictException e1)
						{
							canmerge = false;
						}
						
						if (!canmerge)
							throw new MergeConflictException(MergeConflictException.MergeConflictReason.ANOTHER_ENTITY_WITH_SAME_REMOTE_CLASS_AND_CANNOT_MERGE, new Object[] {e.getPackageName(), e.getName()});
					}					
				}
			}
			catch(InvalidNameException e)
			{
				Assert.isTrue(true, "This exception should never be thrown"); //$NON-NLS-1$
			}			
			catch(DuplicateNodeException e)
			{
				Assert.isTrue(true, "This exception should never be thrown"); //$NON-NLS-1$
			}
			finally
			{
				try
				{
					node.setName(oldName);
				}
				catch(Exception e)
				{
					Assert.isTrue(true, "This exception should never be thrown"); //$NON-NLS-1$
				}
			}
		}
		return errorMessage;
	}
	
	/**
	 * 
	 * @param typeName
	 * @return true if a node of the given type with children exists below the selected return type
	 */
	private boolean complexNodeExistsWithChildren(String typeName)
	{
		for (EntityTreeNode n : getSelectedReturnType())
		{
			if (n.getType().toString().equals(typeName))
			{
				if ((n.getChildren() != null) && (n.getChildren().length > 0))
					return true;				
			}
		}
		return false;
	}
		
	public String getReturnTypeName()
	{
		// For the root the stored name is used; for another selected node its type name is used.
		return getSelectedReturnType() == getRootNode() ? _returnTypeName : getSelectedReturnType().getType().asASType();
	}
	
	/**
	 * @return Return type name as entered by the user.
	 */
	public String getReturnTypeNameAsEnteredByUser()
	{
		return getSelectedReturnType() == getRootNode() ? _returnTypeNameAsEnteredByUser : getSelectedReturnType().getType().asASType();
	}
	
	public boolean isReturnTypeArray()
	{
		return _returnTypeArray;
	}
	
	public void setReturnTypeIsArray(boolean returnTypeIsArray)
	{
		_returnTypeArray = returnTypeIsArray;
	}
	
	private void setOperationCopy(IFlexServiceOperation operationCopy)
	{
		_operationCopy = operationCopy;
	}
	
	private void setService(IFlexService service)
	{
		_service = service;
	}
	
	private void setAllMessages(StatusLabelContributionItems allMessages)
	{
		_allMessages = allMessages;
	}
	
	private StatusLabelContributionItems getAllMessages()
	{
		return _allMessages;
	}
	
	private void setArgValidationMessages(StatusLabelContributionItems argValidationMessages)
	{
		_argValidationMessages = argValidationMessages;
	}
	
	public StatusLabelContributionItems getArgValidationMessages()
	{
		return _argValidationMessages;
	}
	
	private void setInvoker(IOperationInvoker invoker)
	{
		_invoker = invoker;
		
	}
	
	protected IOperationInvoker getInvoker()
	{
		return _invoker;
	}
	
	private void setState(TestuiState state)
	{
		_state = state;
	}

	protected abstract TestuiState createTestuiWizardState();
	
	private void setActiveProject(IActionScriptProject activeProject) 
	{
		_activeProject = activeProject;
	}

	private void setArguments(LinkedList<ArgumentInfo> arguments) 
	{
		_arguments = arguments;
	}

	protected void setTypesForResponseFields(String[] typesForResponseFields) 
	{
		_typesForResponseFields = typesForResponseFields;
	}

	protected void setTypesForArguments(String[] typesForArguments) 
	{
		this._typesForArguments = typesForArguments;
	}

	public void setLastInvocationComplete(boolean flag) 
	{
		_lastInvocationComplete = flag;
	}
	
	private void setReturnTypeNameValid(boolean returnTypeNameValid) 
	{
		_returnTypeNameValid = returnTypeNameValid;
	}

	private boolean isReturnTypeNameValid() 
	{
		return _returnTypeNameValid;
	}
	
	private void setArgumentsValid(boolean argumentsValid) 
	{
		_argumentsValid = argumentsValid;
	}

	// Returns whether the last argument validation succeeded.
	private boolean isArgumentsValid() 
	{
		return _argumentsValid;
	}
	
	protected void setTypesForManualReturnType(String[] strings) 
	{
		_typesForManualReturnType = strings;
	}

    /**
	 * Used to fill the argument boxes with default paging values
	 * when paging is enabled on the operation
	 */
    public void fillArgumentsWithDefaultValuesForPagingOperations()
    {
    	// Paging operations receive default paging values in their last two arguments, "0" and
    	// "20". At least two arguments are required when paging is on.
    	IFlexServiceOperation operation = getOperation();
    	
    	if (operation.getIsPagingEnabled())
    	{
    		List<ArgumentInfo> argumentsList = getArguments();
    		int argumentsListSize = argumentsList.size();
    		
    		argumentsList.get(argumentsListSize - 2).setArgumentValue("0");
    		argumentsList.get(argumentsListSize - 1).setArgumentValue("20");
    	}
   }
    
}
