package com.adobe.flexbuilder.ui.wizards;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

abstract public class FlexBuilderWizard extends Wizard
{
	/**
	 * 	Provides functionality common to Wizards in FlexBuilder
	 */
	
	public FlexBuilderWizard(String windowTitle)
	{
		setWindowTitle(windowTitle);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) { }

	protected abstract String getHelpID();

	/**
	 * 	On Mac OS X, closes any tray that might be open in our container.
	 */
	public void dispose()
	{
		if(Platform.getOS().equals(Platform.OS_MACOSX))
		{
			IWizardContainer container = getContainer();
			try 
			{
				// IWizardContainer doesn't declare getTray/closeTray, so they are
				// looked up reflectively; any failure is ignored.
				Method getTrayMethod = container.getClass().getMethod("getTray", null);
				// getTray() returning non-null means a tray is open; closeTray() is only called in
				// that case.
				if(getTrayMethod.invoke(container, null) != null)
				{
					// if the Tray is open, close it.
					Method closeTrayMethod = container.getClass().getMethod("closeTray", null);
					closeTrayMethod.invoke(container, null);	
				} 
			}
			catch(Exception e) { }
		}
		
		// Runs on every platform and even when the reflective calls fail, because exceptions are
		// caught above.
		super.dispose();
	}

	/**
	 * 	When the pages are built, sets the helpID for the wizard.
	 */
	public void createPageControls(Composite pageContainer)
	{
		// The help ID is attached to the parent of the page container. No page controls are
		// created here, so subclasses that need them must create them.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer.getParent(), getHelpID());
	}
}
