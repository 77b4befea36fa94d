/*
 * Decides which entries the variables view shows, hiding inherited member variables in one
 * namespace unless a preference says to always show them. The preference is cached in a field,
 * read in the constructor and refreshed whenever that preference key changes. A member is also
 * kept when the current frame's source file lies under an mx or spark folder. run opens the
 * options dialog that edits both keys in fOtherPreferenceKeys.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexMemberVariable;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class FilterVariablesAction extends ViewFilterAction
{
	/**
	 * Cached preference value, so select does not query the preference store for every element.
	 */
	boolean alwaysShowMxInternal;

	public FilterVariablesAction()
	{
		super();
		updateAlwaysShowMxInternal();
	}

	// we return null so that this filter isn't run by default
	@Override
	protected String getPreferenceKey()
	{
		return null;
	}
	
	/**
	 * The same two keys that FilterVariablesDialog writes when OK is pressed.
	 */
	private static final String [] fOtherPreferenceKeys =
	{
		"com.adobe.flexbuilder.debug.ui.variableFiltering.alwaysShowMxInternal", //$NON-NLS-1$
		"com.adobe.flexbuilder.debug.ui.variableFiltering.displayHex" //$NON-NLS-1$
	};

	@Override
	protected String[] getOtherPreferenceKeys()
	{
		return fOtherPreferenceKeys;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{			
		// The cache is refreshed before super.propertyChange runs, so it already holds the new
		// value by then.
		if (event.getProperty().equals("com.adobe.flexbuilder.debug.ui.variableFiltering.alwaysShowMxInternal")) //$NON-NLS-1$
		{
			updateAlwaysShowMxInternal();
		}
		super.propertyChange(event);
	}
	
	protected void updateAlwaysShowMxInternal()
	{
		IPreferenceStore store = getPreferenceStore();
		alwaysShowMxInternal = store.getBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.alwaysShowMxInternal"); //$NON-NLS-1$
	}
	
	/**
	 * Returns true to keep an element. It returns false only for a FlexMemberVariable whose parent
	 * resolves to a FlexValue and whose scope and namespace both match. Its frame must also exist
	 * and have a non-null source path outside mx and spark.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		try
		{
			if (alwaysShowMxInternal)
			{
				return true;
			}
			
			if (!(element instanceof FlexMemberVariable))
			{
				return true;
			}
			
			FlexMemberVariable variable = (FlexMemberVariable)element;
			
			FlexDebugElement parentDebugElement = variable.getParent();
			
			// A parent that is a variable is replaced by its value; a parent that is already a
			// value is used directly. Any other parent keeps the element.
			if ((parentDebugElement instanceof IFlexVariable) ||
				(parentDebugElement instanceof IValue))
			{
				
				IFlexVariable parentVariable = null;
				if (parentDebugElement instanceof IFlexVariable)
				{
					parentVariable = (IFlexVariable)parentDebugElement;
				}
				
				IValue parentValue = null;
				if (parentVariable != null)
				{
					parentValue = parentVariable.getValue();
				}
				else 
				{
					parentValue = (IValue)parentDebugElement;
				}
			
				if ( !(parentValue instanceof FlexValue) )
				{
					return true;
				}
				
				// only inherited members are filtered
				int scope = variable.getScope();
				// Any scope other than this one keeps the element.
				if ( scope != 33554432)
				{
					return true;
				}
				
				// The namespace must equal this exact string for the member to be a candidate for
				// hiding.
				String nsURI = variable.getNamespace();			
				if ( !nsURI.equals("http://www.adobe.com/2006/flex/mx/internal") ) //$NON-NLS-1$
				{
					return true;
				}
							
				FlexStackFrame frame = FlexStackFrame.forObject(parentDebugElement);
				if (frame == null)
					return true;
				
				String packageAndFilename = frame.getPackageAndFilename();				
				
				if (packageAndFilename == null)
					return true;
				
				// The match is case-insensitive and needs "mx" followed by a slash or backslash at
				// the start. "mx/core/UIComponent.as" and "MX\\x.as" keep the member, while
				// "app/mx/x.as" does not.
				if (packageAndFilename.matches("(?i:mx[\\\\/].*)")) //$NON-NLS-1$
					return true;
				
				if (packageAndFilename.matches("(?i:spark[\\\\/].*)")) //$NON-NLS-1$
					return true;
		
				// Reached only when every test above passed, so the member is hidden.
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (DebugException e)
		{
			// A failure while reading the parent's value keeps the element visible rather than
			// hiding it.
			return true;
		}
	}

	@Override
	public void run(IAction action)
	{
		IViewPart view = getView();
		// Each step allows null, and the dialog opens only when a shell is found.
		IWorkbenchPartSite site = view == null ? null : view.getSite();
		Shell shell = site == null ? null : site.getShell();
		if (shell != null)
		{
			FilterVariablesDialog dialog = new FilterVariablesDialog(shell);
			dialog.open();
		}

	}

}
