package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.events.FaultEvent;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;

/**
 * Debug-model wrapper around a debugger Variable. The value is created lazily and refreshed only
 * while the target is suspended. All value state is guarded by getLock().
 */
public abstract class FlexVariable extends FlexDebugElement implements IFlexVariable
{
	private final String fName;
	private FlexValue fValue;
	protected flash.tools.debugger.Variable fUnderlyingVariable;
	private boolean fScopeChainMember;

	public FlexVariable(FlexDebugTarget debugTarget, flash.tools.debugger.Variable underlyingVariable, String name)
	{
		super(debugTarget);
		fUnderlyingVariable = underlyingVariable;
		fName = name;
	}
	
	/**
	 * Defaults to the raw name. Subclasses may override it to show something else.
	 */
	public String getDisplayName() throws DebugElementNoLongerExistsException, DebugException 
	{
		return getName();
	}

	/**
	 * Refreshes the cached value first. Throws only when no value has ever been created, because a
	 * failed refresh keeps the old value.
	 */
	public IFlexValue getFlexValue() throws DebugElementNoLongerExistsException
	{
		synchronized (getLock())
		{
			syncValue();
			if (fValue == null)
			{
				// The value could not be created, so there is nothing to return.
				throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.VARIABLE);
			}
			
			return fValue;
		}
	}
	
	public IValue getValue() throws DebugElementNoLongerExistsException 
	{
		return getFlexValue();
	}

	/**
	 * Rebuilds the value when none exists yet, or when the state is stale and the target is
	 * suspended. While the target runs, a stale value is kept.
	 */
	private void syncValue()
	{
		synchronized (getLock())
		{		
			boolean suspended = getFlexDebugTarget().isSuspended();
			// && binds tighter than ||, so this reads: no value yet, or (not synchronized and
			// suspended).
			if (fValue == null || !isStateSynchronized() && suspended)
			{
				try
				{
					flash.tools.debugger.Variable currentUnderlyingVariable = getFlashVariable();
					
					// Identity compare: if the debugger hands back the same Variable instance, the
					// existing FlexValue and its children are kept.
					if (fValue == null || currentUnderlyingVariable != fUnderlyingVariable)
					{
						fUnderlyingVariable = currentUnderlyingVariable;
						createFlexValue();
					}				
				}
				catch (DebugElementNoLongerExistsException e)
				{
					// this can happen and is Ok; we will just return without updating fValue.
				}
				finally
				{
					// Runs even when the lookup failed, so a vanished variable is not looked up
					// again until the state changes.
					synchronizeState();
				}
			}
		}
	}
	
	private void createFlexValue() throws DebugElementNoLongerExistsException 
	{	
		fValue = new FlexValue(getFlexDebugTarget(), this, fUnderlyingVariable);
	}

	public String getName()
	{
		return fName;
	}
	
	public String getReferenceTypeName() 
	{
		try
		{
			// Returns an empty type name rather than failing once the variable is gone.
			return ((FlexValue) getValue()).getReferenceTypeName();
		}
		catch (DebugElementNoLongerExistsException e)
		{
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Asks the Variable captured at the last sync, not a fresh lookup.
	 */
	public boolean hasValueChanged() throws DebugException 
	{		 
		return fUnderlyingVariable.hasValueChanged(getFlexDebugTarget().getSession());		
	}
	
	/**
	 * Sets the value of this variable from a string, keeping the Flash type
	 * of the current value.
	 */
	public void setValue(String expression) throws DebugException
	{
		synchronized (getLock())
		{
			FlexValue value = (FlexValue) getValue();
			int flashType = value.getFlashVariableType();
			setValue(flashType, expression);
		}
	}
	
	/**
	 * Sets the value of this variable to the value of the value param, if possible.
	 */
	public void setValue(IValue value) throws DebugException
	{
		// Values from outside this model carry only a type name. Known names map to fixed type
		// codes, and any other name falls back to this variable's current type.
		int flashType;
		
		// First, get the flashType of the new value.
		if (value instanceof FlexValue)
		{
			flashType = ((FlexValue) value).getFlashVariableType();
		}
		else
		{
			String referenceTypeName = value.getReferenceTypeName();
			
			if (referenceTypeName.equals("String")) //$NON-NLS-1$
			{
				flashType = 2;
			}
			else if (referenceTypeName.equals("int") || referenceTypeName.equals("uint") || referenceTypeName.equals("Number")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				flashType = 0;
			}
			else if (referenceTypeName.equals("Boolean")) //$NON-NLS-1$
			{
				flashType = 1;
			}
			else
			{
				flashType = ((FlexValue) getValue()).getFlashVariableType();
			}
		}
		setValue(flashType, value.getValueString());
	}
	
	/**
	 * Writes through a fresh lookup of the variable. The target is notified and CONTENT is fired
	 * before a fault is reported, so views refresh even when the assignment was rejected.
	 */
	private void setValue(int flashType, String expression) throws DebugException
	{
		synchronized (getLock())
		{
			try
			{
				FaultEvent faultEvent = getFlashVariable().setValue(getFlexDebugTarget().getSession(), flashType, expression);
				getFlexDebugTarget().stateChanged();
				
				fireChangeEvent(DebugEvent.CONTENT);
				
				if (faultEvent != null)
					throw new DebugException(FlexDebugPlugin.createStatusError(faultEvent.information, null));
			} 
			catch (NotSuspendedException e)
			{
				throw newDebugException("Error setting value of variable", e); //$NON-NLS-1$
			}
			catch (NoResponseException e)
			{
				throw newDebugException("Error setting value of variable", e); //$NON-NLS-1$
			}
			catch (NotConnectedException e)
			{
				throw newDebugException("Error setting value of variable", e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Editable only with a parent value, without attribute 4 set, and with a scalar value. Any
	 * lookup failure means not editable.
	 */
	public boolean supportsValueModification()
	{
		if (getParentValueId() == -1)
		{
			// No parent value: cannot be modified.
			return false;
		}
		
		try
		{
			flash.tools.debugger.Variable var = getFlashVariable();
			
			// read-only attribute
			if (var.isAttributeSet(4))
				return false;
			
			FlexValue val = (FlexValue) getValue();
			// Only scalar values can be edited.
			if (val.isScalar())
				return true;
			else
				return false;
		}
		catch (DebugElementNoLongerExistsException e)
		{
			return false;
		}
	}
	
	/**
	 * Always accepts the expression.
	 */
	public boolean verifyValue(String expression) throws DebugException 
	{
		return true;
		
	}

	/**
	 * Always accepts the value.
	 */
	public boolean verifyValue(IValue value) throws DebugException {
		return true;
	}
	
	/**
	 * Instances are compared by identity, so each constant must stay a single shared object.
	 */
	private static class PreliminaryCompareResult
	{
		// Declare an "enum" for the preliminaryCompare() fn:
		
		// Two vars with the same name and the same parent
		public static PreliminaryCompareResult EQUAL = new PreliminaryCompareResult();
		// Two vars that are members of the same parent, but don't have the same name
		public static PreliminaryCompareResult DIFFERENT_MEMBERS_OF_SAME_PARENT = new PreliminaryCompareResult();
		// this var has "less than" ordering than the other var
		public static PreliminaryCompareResult LESS = new PreliminaryCompareResult();
		// this var has "greater than" ordering than the other var
		public static PreliminaryCompareResult GREATER = new PreliminaryCompareResult();
	}
	
	/**
	 * Check parents to see if this is a comparison of two variables which have identical parents.
	 * This would mean that, for example, they are both fields of the same object, or
	 * local variables on the same stackframe, or elements of the same array.
	 */
	private PreliminaryCompareResult preliminaryCompare(FlexVariable other)
	{
		// First, check reference equality:
		if (this == other)
		{
			return PreliminaryCompareResult.EQUAL;
		}
		
		long thisParentVarId = getParentValueId();
		long otherParentVarId = other.getParentValueId();
		
		// Orders first by parent value id. With the same parent, an equal name counts as EQUAL
		// even for two distinct objects.
		long parentDiff = thisParentVarId - otherParentVarId;
		if (parentDiff != 0)
		{
			if (parentDiff < 0)
				return PreliminaryCompareResult.LESS;
			else
				return PreliminaryCompareResult.GREATER;
		}
		else if (getName().equals(other.getName()))
		{
			return PreliminaryCompareResult.EQUAL;
		}
		else
		{
			return PreliminaryCompareResult.DIFFERENT_MEMBERS_OF_SAME_PARENT;
		}
	}
	
	/**
	 * @return The array index of this variable.  If it's an array index, then >= 0,
	 * otherwise, value < 0
	 */
	public int asArrayIndex()
	{
		return -1;
	}
		
	// so we can sort variables
	public int compareTo(Object otherObj)
	{
		// Throws ClassCastException for anything that is not a FlexVariable.
		FlexVariable other = (FlexVariable) otherObj;	
		PreliminaryCompareResult compareResult = preliminaryCompare(other);
		if (compareResult == PreliminaryCompareResult.EQUAL)
		{
			return 0;
		}
		else if (compareResult == PreliminaryCompareResult.LESS)
		{
			return -1;
		}
		else if (compareResult == PreliminaryCompareResult.GREATER)
		{
			return 1;
		}
		
		// Same parent, different names: array elements come first by index, then names are
		// compared in rounds, each reached only on a tie.
		String myName = getName();
		String otherName = other.getName();
		
		int myArrayIndex = this.asArrayIndex();
		int otherArrayIndex = other.asArrayIndex();
		
		boolean meArray = (myArrayIndex >= 0);		
		boolean otherArray = (otherArrayIndex >= 0);
		
		// Array elements sort before other members, and by index among themselves.
		if (meArray != otherArray)
		{
			return (meArray) ? -1 : 1;
		}
		else if (meArray && otherArray && (myArrayIndex != otherArrayIndex))
		{
			return myArrayIndex - otherArrayIndex;
		}
		
		// First, ignore underscores:
		String myNameWithoutUnderscores = myName.replaceAll("_", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String otherNameWithoutUnderscores = otherName.replaceAll("_", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Try ignoring case:
		int compare = myNameWithoutUnderscores.compareToIgnoreCase(otherNameWithoutUnderscores);
		if (compare != 0)
		{
			return compare;
		}
		
		// Then try case-sensitive:
		compare = myNameWithoutUnderscores.compareTo(otherNameWithoutUnderscores);
		if (compare != 0)
		{
			return compare;
		}
		
		// Try underscores after letters:
		String myNameWithUnderscoresAfterLetters = myName.replace('_', (char) 0xFFFF);
		String otherNameWithUnderscoresAfterLetters = otherName.replace('_', (char) 0xFFFF);
		
		// Try ignoring case:
		compare = myNameWithUnderscoresAfterLetters.compareToIgnoreCase(otherNameWithUnderscoresAfterLetters);
		if (compare != 0)
		{
			return compare;
		}
		
		// Then try case-sensitive:
		compare = myNameWithUnderscoresAfterLetters.compareTo(otherNameWithUnderscoresAfterLetters);
		if (compare != 0)
		{
			return compare;
		}
		
		// Try ignoring case:
		compare = myName.compareToIgnoreCase(otherName);
		if (compare != 0)
		{
			return compare;
		}
	
		// Finally, do a case-sensitive compare on the original strings:
		return myName.compareTo(otherName);
	}
	
	/**
	 * Equal means same instance, or the same parent id and name plus equal getParent() results.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof FlexVariable))
		{
			return false;
		}
		
		FlexVariable other = (FlexVariable) o;
		
		PreliminaryCompareResult compareResult = preliminaryCompare(other);
		if (compareResult != PreliminaryCompareResult.EQUAL)
		{
			return false;
		}
		
		// failing a reference comparison, and the name check in preliminaryCompare,
		// check the parent
		FlexDebugElement thisParent = getParent();
		FlexDebugElement otherParent = other.getParent();
		
		if (thisParent == null)
		{
			if (otherParent != null)
			{
				return false;
			}
		}
		else
		{
			if (!thisParent.equals(otherParent))
			{
				return false;
			}
		}
		
		return true;
	}
	
	// If you sub-classed FlexVariable and added new instance fields,
	// it would probably be a good idea to override this method.
	public int hashCode()
	{
		// Uses the name only, which stays consistent with equals because equal variables always
		// share a name.
		return getName().hashCode();
	}

	public int getAttributes()
	{
		return fUnderlyingVariable.getAttributes();
	}
	
	/**
	 * Throws when the variable can no longer be found in the debugger.
	 */
	public abstract flash.tools.debugger.Variable getFlashVariable() throws DebugElementNoLongerExistsException;
	/**
	 * -1 means there is no parent value, and supportsValueModification then refuses edits.
	 */
	protected abstract long getParentValueId();
	protected abstract FlexStackFrame getParentFrame();
	
	/**
	 * These flag tests read the Variable captured at the last sync, not a fresh lookup.
	 */
	public boolean hasGetter()
	{
		if ((getAttributes() & 0x80000) != 0)
		{
			return true;
		}
		return false;
	}
	
	public boolean hasSetter()
	{
		if ((getAttributes() & 0x100000) != 0)
		{
			return true;
		}
		return false;
	}

	public boolean isConst()
	{
		if ((getAttributes() & 0x400000) != 0)
		{
			return true;
		}
		return false;
	}

	public boolean isLocal()
	{
		if ((getAttributes() & 0x20) != 0)
		{
			return true;
		}
		return false;
	}
	
	public boolean isArgument()
	{
		if ((getAttributes() & 0x10000) != 0)
		{
			return true;
		}
		return false;
	}
	
	public boolean isStatic()
	{
		if ((getAttributes() & 0x200000) != 0)
		{
			return true;
		}
		return false;
	}
	
	public boolean isDynamic()
	{
		if ((getAttributes() & 0x20000) != 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Falls back to scope 0 once the variable is gone.
	 */
	public int getScope()
	{
		try
		{
			return getFlashVariable().getScope();
		}
		catch (DebugElementNoLongerExistsException e)
		{
			return 0;
		}
	}
	
	/**
	 * Falls back to an empty namespace once the variable is gone.
	 */
	public String getNamespace()
	{
		try
		{
			return getFlashVariable().getNamespace();
		}
		catch (DebugElementNoLongerExistsException e)
		{
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Only stored here. Callers building the scope chain set it.
	 */
	public boolean isScopeChainMember()
	{
		return fScopeChainMember;
	}
	
	public void setScopeChainMember(boolean scopeChainMember)
	{
		fScopeChainMember = scopeChainMember;
	}	
}
