/*
 * Holds one row of the merge dialog: the data being merged, which must be a service operation or a
 * complex type, plus its status, chosen action, available actions and a comment. The description
 * and the action labels are derived from the current state on each call.
 */
package com.adobe.flexbuilder.dcrad.ui.dialogs;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.Messages;

public class ServiceMergeLineItem
{
	private StatusCode _statusCode = null;
	private Action _action = null;
	private Action[] _availableActions = null;
	private String[] _availableActionsAsStringArray = null;
	private String _comment = null;
	private Object _data = null;

	public StatusCode getStatusCode()
	{
		return _statusCode;
	}

	public void setStatusCode(StatusCode statusCode)
	{
		this._statusCode = statusCode;
	}

	/**
	 * Prefixes the name with a localized label for its kind and adds "()" for operations, for
	 * example an operation named save becomes the operation label followed by save(). It returns
	 * an empty string when no data is set.
	 */
	public String getDescription()
	{
		if (_data != null)
		{
			if (_data instanceof IComplexType)
			{
				return Messages.getString("ServiceMergeLineItem.LabelDatatype") + ((IComplexType) _data).getName();
			}
			else if (_data instanceof IFlexServiceOperation)
			{
				return Messages.getString("ServiceMergeLineItem.LabelOperation")
					+ ((IFlexServiceOperation) _data).getName() + "()";
			}
		}
		return "";
	}

	public Action getAction()
	{
		return _action;
	}

	public void setAction(Action action)
	{
		this._action = action;
	}

	public Action[] getAvailableActions()
	{
		return _availableActions;
	}

	/**
	 * Rebuilds the cached array on every call. The ENTER_NEW_NAME entry shows its typed value when
	 * one is set and its display name otherwise. With no actions set, it returns whatever array
	 * was built before, or null.
	 */
	public String[] getAvailableActionsAsStringArray()
	{
		if (_availableActions != null)
		{
			_availableActionsAsStringArray = new String[_availableActions.length];
			for (int i = 0; i < _availableActions.length; i++)
			{
				if (_availableActions[i] != Action.ENTER_NEW_NAME)
				{
					_availableActionsAsStringArray[i] = _availableActions[i].getDisplayName();
				}
				else
				{
					if (_availableActions[i].getValue() != null)
					{
						_availableActionsAsStringArray[i] = _availableActions[i].getValue();
					}
					else
					{
						_availableActionsAsStringArray[i] = _availableActions[i].getDisplayName();
					}
				}
			}
		}
		return _availableActionsAsStringArray;
	}

	public void setAvailableActions(Action[] availableActions)
	{
		this._availableActions = availableActions;
	}

	public String getComment()
	{
		return _comment;
	}

	public void setComment(String comment)
	{
		this._comment = comment;
	}

	public void setData(Object data)
	{
		// Null fails both instanceof tests, so null data also raises the exception.
		if (data instanceof IFlexServiceOperation || data instanceof IComplexType)
		{
			this._data = data;
		}
		else
		{
			throw new RuntimeException("ServiceMergeLineItem supports only IFlexServiceOperation and IDataType as data.");
		}
	}

	public Object getData()
	{
		return _data;
	}
	
	public IFlexServiceOperation getDataAsOperation()
	{
		return (IFlexServiceOperation)_data;
	}
	
	/**
	 * This cast throws ClassCastException when the data is an operation.
	 */
	public IComplexType getDataAsEntity()
	{
		return (IComplexType)_data;
	}
}
