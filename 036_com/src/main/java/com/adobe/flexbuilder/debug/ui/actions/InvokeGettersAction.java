package com.adobe.flexbuilder.debug.ui.actions;

import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * IObjectActionDelegate implementation to invoke the getters on a set of
 * variables. This action is only enabled when at least one of the selected
 * elements needs its getter invoked. This action remembers the variables and
 * when its run method is executed it runs the getters on all the variables
 * supplied. Since several variables can execute their getters, this action is
 * smart enough not to execute the getters, if the variables are already
 * getter'd.
 */
public class InvokeGettersAction implements IObjectActionDelegate
{
	List<Object> fVariablesAndExpressions = null;

	/**
	 * Constructor. Does nothing.
	 */
	public InvokeGettersAction()
	{
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
	 * org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		// Do nothing
	}

	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		if (fVariablesAndExpressions != null)
		{
			// The run works on what was stored at the last selection change; the values are
			// fetched again here.
			for( Object element : fVariablesAndExpressions)
			{

				try
				{
					IValue value = null;
					if (element instanceof IFlexVariable)
					{
						IFlexVariable var = (IFlexVariable)element;
						value = var.getValue();
					}
					else if (element instanceof IExpression)
					{
						IExpression expr = (IExpression)element;
						value = expr.getValue();
					}
					else
					{
						// Only variables and expressions are stored by selectionChanged, so any
						// other element means the list was filled some other way.
						assert false;
					}
					
					if( value instanceof IFlexValue ) {
						IFlexValue flexValue = ( IFlexValue ) value;
						// Calling invokeGetter on a value that has already run its getter is left
						// to IFlexValue to handle.
						flexValue.invokeGetter();
					}
				}
				catch (DebugElementNoLongerExistsException dene)
				{
					// that target no longer runs we could just ignore this
					// part of the getter hunt
				}
			}	
		}
	}

	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// The list is rebuilt from scratch on every change, so it never holds elements from an
		// older selection.
		fVariablesAndExpressions = null;
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSel = (IStructuredSelection)selection;
			// Loop through the selected elements and store the ones whose
			// getters need invoking in the ArrayList
			for (Iterator iterator = ((IStructuredSelection)selection).iterator(); iterator
					.hasNext();)
			{
				Object selectedElement = iterator.next();
				IValue value = null;
				if (selectedElement instanceof IFlexVariable)
				{
					IFlexVariable var = (IFlexVariable)selectedElement;
				
					try
					{
						value = var.getValue();
					}
					catch (DebugElementNoLongerExistsException dene)
					{
						// that session no longer runs...ignore for getting it
						// right
					}
				}
				else if (selectedElement instanceof IExpression)
				{
					IExpression expr = (IExpression)selectedElement;
					value = expr.getValue();
				}
				
				if( value instanceof IFlexValue ) {
					IFlexValue flexValue = ( IFlexValue ) value;
					// Only elements that still need their getter are kept, so a selection with
					// none of them leaves the action disabled.
					if( flexValue.needsToInvokeGetter() ) {
						// allocate lazily
						if (fVariablesAndExpressions == null)
						{
							// The list is created only on the first match, so null means there is
							// nothing to do and the list is never empty.
							fVariablesAndExpressions = new ArrayList<Object>(structuredSel.size());
						}
						
						fVariablesAndExpressions.add(selectedElement);
					}
				}
			}
			
			assert(fVariablesAndExpressions == null || !fVariablesAndExpressions.isEmpty() );
		}
		
		action.setEnabled(fVariablesAndExpressions != null);

	}

}
