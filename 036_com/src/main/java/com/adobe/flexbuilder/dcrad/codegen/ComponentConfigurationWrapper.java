package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/*
 * This class implements the IComponentConfiguration. extension point com.adobe.flexbuilder.mxml.editor.design.componentConfiguration 
 * It is used to get the component into drag n' drop mode 
 */
public class ComponentConfigurationWrapper implements IComponentConfiguration
{

	private IComponentInstance fComponentInstance;

	/**
	 * This method calls the configure component framework directly. Any new component configuration that is defined in codegeneration extension point will be handled appropriately. 
	 */
	@Override
	public void run() 
	{
		boolean showErrorMessage = true;
		// With no instance set, or when configuration reports failure, the unsupported-component
		// error is shown.
		if(fComponentInstance != null)
		{
			showErrorMessage = !CodeGenerationUtility.configureComponent(fComponentInstance,null,null,null);
		}
		if(showErrorMessage)
		{
		    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		    MessageDialog.openError(shell, Messages.getString("ServiceExplorerView.error"), Messages.getString("CodeGeneration.componentNotSupported"));
		}
		
	}

	@Override
	public void setComponentInstance(IComponentInstance componentInstance) 
	{
		fComponentInstance = componentInstance;
	}

	@Override
	public boolean evaluateContext() {
		// Always available, regardless of context.
		return true;
	}

}
