package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexVariable;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Represents a bucket of values from a specific level in an object
 * hierarchy.  Values with a level 1 lower than this position will
 * be collapsed into Variable objects for their superclasses.
 */
public class FlexValuesAtLevel extends FlexDebugElement implements
		IValue
{
	// Only go up 1 level before just including variables
	// directly off the this pointer.
	private static final int MAX_LEVEL = 1;
	
	/**
	 * A group node in the variables tree that shows only the members declared at one depth of the
	 * parent's class hierarchy.
	 */
	private final FlexVariable m_parent;
	private final int m_level;
	public FlexValuesAtLevel(FlexVariable parent, int level)
	{
		super(parent.getFlexDebugTarget());
		m_parent = parent;
		m_level = level;
	}

	public String getReferenceTypeName() throws DebugException
	{
		// Index 0 of the hierarchy is the object's own class, and each higher index is one
		// superclass further up.
		String[] classHierarchy = m_parent.getFlashVariable().getValue().getClassHierarchy(false);
		if(classHierarchy == null || m_level >= classHierarchy.length)
			return "";
		String classname = classHierarchy[m_level];
		if (classname != null)
		{
			// A "pkg::Name" class name becomes "pkg.Name" or "Name", depending on the
			// qualified-names preference.
			int doubleColon = classname.indexOf("::");
			if (doubleColon != -1)
			{
				IPreferenceStore store = FlexDebugUIPlugin.getDefault().getPreferenceStore();
				boolean showQualified =
					store.getBoolean(IVariableDisplayConstants.DISPLAY_QUALIFIED_NAMES_PREFERENCE_KEY);
				if(showQualified)
				{
					classname = classname.replaceAll("::", ".");
				}
				else
				{
					classname = classname.substring(doubleColon + 2);
				}
			}
		}
		return classname;
	}

	/**
	 * A group has no value of its own; only its type name is shown.
	 */
	public String getValueString() throws DebugException
	{
		return "";
	}

	public IVariable[] getVariables() throws DebugException
	{
		IValue value = m_parent.getValue();
		
		// 'this' is a variable of the form 'this' with type 'Class-name'
		IVariable[] variables = value.getVariables(); 
		if(value instanceof IFlexValue)
		{
			List<IVariable> retval = new ArrayList<IVariable>(variables.length + 1);
			String[] classHierarchy = m_parent.getFlashVariable().getValue().getClassHierarchy(false);
			// Include entry for superclass if there is one at this level
			if(classHierarchy != null && m_level + 1 < classHierarchy.length && m_level < MAX_LEVEL)
				retval.add(new FlexVariablesAtLevel(m_parent, m_level + 1)); 
			for(IVariable variable : variables)
			{
				int level = 0;
				if(variable instanceof FlexVariable)
				{
					FlexVariable flexvar = (FlexVariable) variable;
					level = flexvar.getFlashVariable().getLevel();
				}
				// Members from level 1 and above are put together in the level-1 bucket; a
				// variable that is not a FlexVariable counts as level 0.
				level = Math.min(level, MAX_LEVEL);
				if(level == m_level)
					retval.add(variable);
			}
			return retval.toArray(new IVariable[retval.size()]);
		}
		else
			return variables; 
	}

	public boolean hasVariables() throws DebugException
	{
		return true;
	}

	public boolean isAllocated() throws DebugException
	{
		return true;
	}

}
