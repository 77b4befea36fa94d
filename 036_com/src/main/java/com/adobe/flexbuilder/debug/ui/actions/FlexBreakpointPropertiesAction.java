package com.adobe.flexbuilder.debug.ui.actions;

import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 *   Handles opening the property editor dialog for a breakpoint.
 * 
 */
public class FlexBreakpointPropertiesAction implements IObjectActionDelegate
{
	private IFlexBreakpoint fBreakpoint;
	private IShellProvider fShellProvider;
	



	/*************************************************************************
	 *
	 *
	 *  PUBLIC API
	 *
	 *
	 *************************************************************************/




	public FlexBreakpointPropertiesAction()
	{
	}




	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart( IAction action, IWorkbenchPart targetPart )
	{
		// use this part's site as the shell provider, or fall back to the active workbench window
		fShellProvider = targetPart.getSite();
		// If the part's site gives no shell provider, the active workbench window is used.
		if ( fShellProvider == null )
		{
			fShellProvider = FlexDebugUIPlugin.getActiveWorkbenchWindow();

		}
	}




	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run( IAction action )
	{
		// Nothing happens until a breakpoint has been selected at least once.
		if (fBreakpoint != null)
		{
			// If we have no shell provider, fall back to the Workbench's active workbench window
			if (fShellProvider == null)
			{
				fShellProvider = FlexDebugUIPlugin.getActiveWorkbenchWindow();
			}

			// The selection provider is fixed to the one remembered breakpoint, so the property
			// dialog opens for that breakpoint only.
			PropertyDialogAction propertyAction = new PropertyDialogAction (fShellProvider, new ISelectionProvider (){
				
				public void addSelectionChangedListener( ISelectionChangedListener listener )
				{
					/* do nothing since we don't update the selection dynamically */
				}


				
				public ISelection getSelection()
				{
					return new StructuredSelection(fBreakpoint);
				}


				
				public void removeSelectionChangedListener( ISelectionChangedListener listener )
				{
					/* do nothing since we don't update the selection dynamically */
				}


				
				public void setSelection( ISelection selection )
				{
					/* do nothing since we don't perform selection */
				}});

			propertyAction.run();
		}
	}




	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged( IAction action, ISelection selection )
	{
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = ( IStructuredSelection ) selection;
			// An empty selection keeps the breakpoint chosen before. The first element is assumed
			// to be a Flex breakpoint, and any other type fails the cast.
			if ( !structuredSelection.isEmpty() )
				fBreakpoint = ( IFlexBreakpoint ) structuredSelection.getFirstElement();
		}

	}

}
