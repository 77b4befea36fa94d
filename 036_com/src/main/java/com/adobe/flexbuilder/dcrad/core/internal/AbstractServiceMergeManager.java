package com.adobe.flexbuilder.dcrad.core.internal;

import com.adobe.flexbuilder.DCDService.core.FlexServiceDataType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.internal.PrimitiveTypes;
import com.adobe.flexbuilder.DCDService.core.internal.TypeMergeManagerFactory;
import com.adobe.flexbuilder.DCDService.core.internal.UnknownType;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.IServiceMergeManager;
import com.adobe.flexbuilder.dcrad.ui.dialogs.Action;
import com.adobe.flexbuilder.dcrad.ui.dialogs.ServiceMergeDialog;
import com.adobe.flexbuilder.dcrad.ui.dialogs.ServiceMergeLineItem;
import com.adobe.flexbuilder.dcrad.ui.dialogs.StatusCode;

import flex.messaging.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Collects merge work items (add, delete, modify, merge, rename) from comparing an existing
 * service with a new one, then applies them to the existing service.
 */
public  abstract class AbstractServiceMergeManager implements IServiceMergeManager
{
	private IFlexService _existingService;
	private IFlexService _newService;
	/**
	 * Keyed by the data object itself, so an object can hold only one work item; addLineItem
	 * throws on a duplicate.
	 */
	private Map<Object, ServiceMergeLineItem> _entityItems = new Hashtable<Object, ServiceMergeLineItem>();
	/**
	 * Insertion order is kept, so operation changes are applied in the order they were found.
	 */
	private Map<Object, ServiceMergeLineItem> _opItems = new LinkedHashMap<Object, ServiceMergeLineItem>();
	
	public AbstractServiceMergeManager(IFlexService es, IFlexService ns)
	{
		_existingService = es;
		_newService = ns;
	}

	/**
	 * @return the existingService
	 */
	protected IFlexService getExistingService()
	{
		return _existingService;
	}

	/**
	 * @return the newService
	 */
	protected IFlexService getNewService()
	{
		return _newService;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.dcrad.core.IServiceMergeManager#merge()
	 */
	public IFlexService merge()
	{
		return merge(true);
	}
		
	
	/**
	 * Does the work for merging the operations and entities from a new 
	 * service into an existing one. The merge is done in several parts:
	 * <p>
	 * 1. Compare the existing (current) service with the new service object
	 * by iterating through the existing operations:
	 * <ol>
	 * <li>If there is an operation in Existing Service but not in New Service,
	 * it was deleted.</li>
	 * <li>If there is an operation in New Service but not in Existing Service,
	 * it was added.</li>
	 * <li>If there is an operation in both New and Existing but they are different,
	 * an update to the operation is needed (e.g. a changed parameter).</li>
	 * </p>
	 * <p>
	 * 2. Iterate through new service entities:
	 * <li>If there is an entity in New Service that is equal to the existing one,
	 * nothing is done.</li>
	 * <li>If there is an entity in New Service that is different from the existing one
	 * and can be merged, we need to merge that exteriorly updated entity 
	 * with the existing one; otherwise the user is asked for a new name.</li>
	 * <li>If there is a new entity in New Service, add it as an update to the Existing Service</li>
	 * </p>

	 * @param showMergeDialog whether to show the merge dialog for entity conflicts.
	 * 
	 * @return The merged service (an updated existing service instance)
	 */
	public IFlexService merge(boolean showMergeDialog)
	{		
		// Equal services need no work; the existing instance is returned unchanged.
		if (_existingService.equals(_newService))
		{
			return _existingService;
		}
		
		// Compare operations:
		for (IFlexServiceOperation op1 : _existingService.getOperations())
		{
			// Operations are matched by name only; a renamed operation shows up as one delete plus
			// one add.
			IFlexServiceOperation op2 = _newService.getOperationByName(op1.getName());
			// If there is an operation in Existing Service, but not in New Service, 
			// it was deleted.
			if (op2 == null)
			{
				addMergeWorkItem(op1, Action.DELETE, "", null, null);
				continue;
			}
		
			// Otherwise, if the operations are different, we need to update the 
			// operation with changes.
			if (!op1.equals(op2))
			{				
				addMergeWorkItem(op1, Action.MODIFY, "", null, null);
			}
		}	
		
		// If a New Service has an operation that is not in the Exiting Service, 
		// it was added.
		for (IFlexServiceOperation op2 : _newService.getOperations())
		{
			IFlexServiceOperation op1 = _existingService.getOperationByName(op2.getName());
			
			if (op1 == null)
			{
				addMergeWorkItem(op2, Action.ADD, "", null, null);
			}
		}
		
		List<IDataType> entitiesNoLongerUsed = new ArrayList<IDataType> ();
		// The lookup result is discarded, so entitiesNoLongerUsed stays empty and the skip check
		// below never matches.
		for (IComplexType e1 : _existingService.getTypes())
		{
			_newService.getTypeByName(e1.getName());							
		}
		boolean areThereAnyEntityConflicts = false;	
		// Compare entities:		
		for (IComplexType e2 : _newService.getTypes())
		{										
			if (entitiesNoLongerUsed.contains(e2))
			{
				continue;
			}
			
			IComplexType e1 = null;

			// The match is by remote class alias across the ServicesManager when one is set,
			// otherwise by name within the existing service.
			e1 = getExistingEntity(e2);
			
			// If there is a new entity in New Service, add it as an update to the 
			// Existing Service
			if (e1 == null)
			{
				addMergeWorkItem(e2, Action.ADD, "", null, null);
				continue;
			}
			// If they're same, nothing to do.
			if (e1.equals(e2))
			{
				continue;
			}
			// If an entity in New Service is different from an entity in the 
			// Existing Service, merge the two.
			if (TypeMergeManagerFactory.getEntityMergeManager().isMergeable(e1, e2))
			{
				// The MERGE and ENTER_NEW_NAME choices are stored on the item, but the dialog
				// lists only error items, so mergeable entities are merged without a prompt.
				addMergeWorkItem(e2, Action.MERGE, "", new Action[]{Action.MERGE, Action.ENTER_NEW_NAME}, null);
			}	
			// Prompt the user to provide new name if the merge fails
			else 
			{
				areThereAnyEntityConflicts = true;				
				addMergeWorkItem(e2, Action.ENTER_NEW_NAME, "", new Action[]{Action.ENTER_NEW_NAME}, StatusCode.ERROR);
			}								
		}
		
		int returnStatus = IDialogConstants.OK_ID;
		
		// The dialog appears only when a caller allows it and there is at least one entity that
		// cannot be merged.
		if ( showMergeDialog && _entityItems.size() > 0 && areThereAnyEntityConflicts)
		{			
			// Only show datatypes with errors.
			Map<Object, ServiceMergeLineItem> errorItems = new Hashtable<Object, ServiceMergeLineItem>();
			ServiceMergeLineItem item = null;
			
			for (Object obj : _entityItems.keySet()) {
				item = _entityItems.get(obj);				
				if (item.getStatusCode() == StatusCode.ERROR) {
					errorItems.put(obj, item);
				}
			}
			
			returnStatus = ServiceMergeDialog.show(errorItems);
			// Clears the shared name value on the enum constant so the next merge does not start
			// with a leftover name.
			Action.ENTER_NEW_NAME.resetValue();
		} 
		// The merge runs when there are no conflicts, or when there are conflicts and the user
		// pressed OK; if conflicts exist and showMergeDialog is false, returnStatus stays OK, so
		// it merges without asking.
		if(areThereAnyEntityConflicts && returnStatus==IDialogConstants.OK_ID || !areThereAnyEntityConflicts)
		{
			performMerge();
		}
		// Always returns the existing instance, whether or not anything was applied.
		return _existingService;
	}
	
	private IComplexType getExistingEntity(IComplexType incomingEntity) {
		IComplexType result = null;
		// Check first to see if there is a matching class alias in our Salem assets.  Otherwise, search by preexisting
		// entity name.
		if (!StringUtils.isEmpty(incomingEntity.getRemoteClassName())) {			
			result = ServicesManager.getInstance().getTypeByRemoteClassAlias(incomingEntity.getRemoteClassName());
		}		
		else {		
			result = _existingService.getTypeByName(incomingEntity.getName());
		}
		return result;
	}

	/**
	 * Entities are applied before operations so that replaceOperationEntities for added operations
	 * can find newly added types by name.
	 */
	private void performMerge()
	{
				
		// iterate through the entity work items
		for (ServiceMergeLineItem ewi : _entityItems.values())
		{
			IComplexType e2 = (IComplexType)ewi.getData();
			IComplexType e1 = null;
			
			switch (ewi.getAction())
			{					
				case MERGE:
				
						e1 = getExistingEntity(e2);
					
					// then exterior property needs to be reconciled with this property
					// so it doesn't get deleted.						
					e1 = TypeMergeManagerFactory.getEntityMergeManager().merge(e1, e2);
					break;
											
				case DELETE:
					_existingService.removeType(e2);
					break;
			
				case ADD:
					_existingService.addType(e2);
					break;
				case ENTER_NEW_NAME:
					// The entity is added under whatever name it has at this point.
					_existingService.addType(e2);
					break;
				default:
					break;
			}
		}
		
		// iterate through the operation work items
		for (ServiceMergeLineItem owi : _opItems.values())
		{
			if (owi.getData() instanceof IFlexServiceOperation)
			{ 
				IFlexServiceOperation op1 = (IFlexServiceOperation)owi.getData();
				
				switch (owi.getAction())
				{
					case DELETE:
						_existingService.removeOperation(op1);
					    break;	
					     					     				
    			    case ADD:
    			    	// The operation object from the new service moves into the existing
    			    	// service and is not copied.
    			    	op1.setService(_existingService);
    			    	_existingService.addOperation(op1);
						// replace any of the operations input/output entities with 
    			    	// reference to those in the existing service
						replaceOperationEntities(op1, _existingService);
						break;

    			    case MODIFY:
						// The MODIFY item holds the existing operation, so the new one is looked
						// up again by name.
						IFlexServiceOperation op2 = _newService.getOperationByName(op1.getName());
						copyOperation(op2, op1, false);
						IFlexService flexService = op1.getService();
						DataManagementUtility.verfiyAndFixDMSettings(flexService);
						DataManagementUtility.verifyAndFixPagingSettings(op1);
						break;
					default:
						break;
				}
			}

		}					
	}
	
	/**
	 * Points an operation's complex input and return types at the same-named types in the given
	 * service; if no such type exists, it is set to null.
	 */
	private void replaceOperationEntities(IFlexServiceOperation op, IFlexService existingService)
	{
		if (op.getInputTypes() != null && op.getInputTypes().size() > 0)
		{
			for(Map.Entry<OperationTypeInfo, IDataType> inputParams : op.getInputTypes().entrySet())
			{
				if (inputParams.getValue().getType() == FlexServiceDataType.COMPLEX)
				{
					// Map.Entry.setValue writes through to the operation's input map, if that map
					// is the operation's own.
					inputParams.setValue(existingService.getTypeByName(inputParams.getValue().getName()));
				}					
			}
			
		}
		
		if (op.getReturnType() != null  && op.getReturnType().getType() == FlexServiceDataType.COMPLEX)
		{
			op.setReturnType(op.getReturnTypeInfo(), existingService.getTypeByName(op.getReturnType().getName()));
		}
	}	
	
	private void addMergeWorkItem(Object data, Action action,
								    String comment, Action[] availableActions, StatusCode code)
	{				
		// With no explicit status code, the action's default status is used.
		if(code == null) code = action.getStatusCode();
		
		ServiceMergeLineItem item = createServiceMergeLineItem(data, code, action, availableActions);
		addLineItem(item);
	}
	
	private void addLineItem(ServiceMergeLineItem item)
	{
		// An object may appear only once across both maps.
		if (_entityItems.containsKey(item.getData()) == false && _opItems.containsKey(item.getData()) == false )
		{
			if (item.getData() instanceof IFlexServiceOperation)
			{ 
				_opItems.put(item.getData(), item);
				
			}
			else if (item.getData() instanceof IComplexType)
			{
				_entityItems.put(item.getData(), item);
			}			
		}
		// We should never get here because by the time that we're in the ServicesMergeManager, we've
		// checked if an item already exists.
		else
		{
			String itemName = null;
			String itemType = null;
			String action = null;
			
			if (item.getData() instanceof IFlexServiceOperation)
			{
				itemName = item.getDataAsOperation().getName();
				itemType = Messages.getString("AbstractServiceMergeManager.operation"); //$NON-NLS-1$
				action = _opItems.get(item.getData()).getAction().toString();					
			}		
			else if (item.getData() instanceof IComplexType)
			{
				itemName = item.getDataAsEntity().getName();
				itemType = Messages.getString("AbstractServiceMergeManager.entity"); //$NON-NLS-1$
				action = _entityItems.get(item.getData()).getAction().toString();
			}
			throw new RuntimeException(Messages.getString("AbstractServiceMergeManager.error1", item.getAction().toString(), itemName, itemType, action)); //$NON-NLS-1$
		}			
	}
	
	private ServiceMergeLineItem createServiceMergeLineItem(Object data, StatusCode sc, Action action, Action[] availableActions)
	{		
		String comment = null;		
		
		if (data instanceof IFlexServiceOperation)
		{			 
			IFlexServiceOperation op =(IFlexServiceOperation) data;
		
			switch (action)
			{
				case ADD:
					comment = ""; //$NON-NLS-1$
					break;
				case DELETE:
					comment = Messages.getString("AbstractServiceMergeManager.CommentDeleteOperation"); //$NON-NLS-1$
					break;					
				case MODIFY:
					comment = Messages.getString("AbstractServiceMergeManager.CommentModifyOperation"); //$NON-NLS-1$
					break;
				default:
					break;
			}
		
			// For any action other than ADD, DELETE or MODIFY the comment is still null here, so
			// this would append to the text "null".
			if(op.getIsPagingEnabled())
			{
				comment += Messages.getString("AbstractServiceMergeManager.CommentPagedOperation"); //$NON-NLS-1$
			}					
		}
		else if (data instanceof IDataType) 
		{
			switch(action)
			{
				case MERGE:
					comment = Messages.getString("AbstractServiceMergeManager.CommentMergeEntity"); //$NON-NLS-1$
					break;
				case DELETE:
					comment = Messages.getString("AbstractServiceMergeManager.CommentDeleteDatatype"); //$NON-NLS-1$
					break;					
				case ADD:
					comment = ""; //$NON-NLS-1$
					break;	
				case ENTER_NEW_NAME:
					comment = Messages.getString("AbstractServiceMergeManager.CommentEntityNotMergeable"); //$NON-NLS-1$
					break;
				default:
					break;
			}				
		}

		ServiceMergeLineItem item = new ServiceMergeLineItem();
		item.setData(data);
		item.setStatusCode(sc);
		item.setAction(action);
		item.setAvailableActions(availableActions);
		item.setComment(comment);
		
		return item;	
	}	

	/**
	 * copies values of a new operation into an existing operation
	 * 
	 * @param newOp the new operation
	 * @param existingOp the existing operation
	 * @param test if true, only checks for changes without modifying the existing operation
	 * @return true if the existing operation changed, false otherwise
	 */
	protected boolean copyOperation(IFlexServiceOperation newOp, IFlexServiceOperation existingOp, boolean test)
	{
		//for now, we're going to assume that we can't get here and the both ops have the same name
		boolean changed = false;
		boolean inputChanged = false;		

		// if the params are not the same, replace em.
		if(!existingOp.isArgumentListSame(newOp, true, true))		
		{
			if(test == false)
			{						
				existingOp.setInputTypes(newOp.getInputTypes());
				existingOp.setOriginalInputParamTypes(newOp.getInputTypes());			
				// A change to the inputs routes the return type to the full replace branch below,
				// even if the return type name did not change.
				inputChanged = true;
			}

			changed = true;
		}
		
		// we can't check return types
		if(existingOp.getOriginalReturnType() == null)
		{
			if(test == false)
			{
				// just take the new one				
				existingOp.setReturnType(newOp.getReturnTypeInfo(), getOldServiceEntity(existingOp.getService(), newOp.getReturnType()));
				existingOp.setXPath(newOp.getXPath());	
			}
			
			changed = true;						
		}
		else if (newOp.getReturnType() != null && existingOp.getOriginalReturnType().equals(newOp.getReturnType().getName()) 
				&& inputChanged == false)
		{
			// if we're not testing, we need to save things
			if(test == false)
			{
				// if the return value is complex
				if(newOp.getReturnType().getType() == FlexServiceDataType.COMPLEX)
				{								
					// don't copy it if the old one isn't even complex...				
					if(existingOp.getReturnType() != null && existingOp.getReturnType().getType() == FlexServiceDataType.COMPLEX)
					{		
						// we need to merge these guys because one side effect is that the 
						// datatype might have additional properties
						IDataType mergedEntity = TypeMergeManagerFactory.getEntityMergeManager().merge((IComplexType)existingOp.getReturnType(), (IComplexType)newOp.getReturnType());
						existingOp.setReturnType(newOp.getReturnTypeInfo(), mergedEntity);						
					}
					
					existingOp.setOriginalReturnType(newOp.getReturnType());
					existingOp.setXPath(newOp.getXPath());
				}												
				// for now, just take care of simple types so that we can support the basic scenarios 
				// for primitive types;
				else if(newOp.getReturnType() instanceof IUnknownType && existingOp.getReturnType() instanceof IUnknownType)
				{
					existingOp.setReturnTypeInfo(newOp.getReturnTypeInfo());
				}
				else if (newOp.getReturnType().getType() == FlexServiceDataType.SIMPLE
						&& existingOp.getReturnType() != null
						&& existingOp.getReturnType().getName().equals(newOp.getReturnType().getName()))
				{
					existingOp.setReturnTypeInfo(newOp.getReturnTypeInfo());
				}

			}				
			changed = true;
		}				
		else
		{	
			if (test == false)
			{
				existingOp.setReturnType(newOp.getReturnTypeInfo(), getOldServiceEntity(existingOp.getService(), newOp.getReturnType()));
				existingOp.setOriginalReturnType(newOp.getReturnType());
				existingOp.setXPath(newOp.getXPath());
			}
			
			changed = true;								
		}
		
		// check to see if the selected properties need to be updated.  
		if(newOp.getReturnType() instanceof IComplexType)
		{
			// I need to check if the existing properties are valid or not
			if (test == false)
			{
				existingOp.setValidReturnTypeProperties((IComplexType)newOp.getReturnType());
			}
			
			changed = true;
		}
						
		// if this op isn't analyzed, we need to make changes
		DCRADServiceUtility.checkAndSetIsAnalyzed(existingOp);
				
		return changed;
	}

	/**
	 * Maps a type from the new service to its counterpart in the existing service: complex types
	 * by name (null if none), simple types to a shared primitive, or UnknownType if the name is
	 * not a known primitive.
	 */
	private IDataType getOldServiceEntity(IFlexService existingService, IDataType newServiceEntity)
	{
		
		// port over the actual datatype from existing service
		if (newServiceEntity != null)
		{

			// First check for complex data types
			if ((newServiceEntity.getType() == FlexServiceDataType.COMPLEX))
			{
				return existingService.getTypeByName(newServiceEntity.getName());
			}
			//Primitive data types
			else
			{
				IPrimitiveType primitiveType = PrimitiveTypes.getPrimitiveFlexServiceEntity(newServiceEntity.getName());
				if (primitiveType == null)
				{
					return UnknownType.instance;
				}
				else
				{					
					return primitiveType;
				}
			}
		}
		else
		{
			return null;
		}
	}
}
