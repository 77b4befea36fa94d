/*
 * Turns a service operation into a paged one: an ID page built from the operation's return type
 * comes first, then the paging page. On finish, any ID properties checked in the base wizard
 * replace the return type's ID properties, and the paging page's settings are applied to the
 * operation.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;

public class EnablePagingWizard extends AbstractEntityWizard 
{
	
	private IFlexServiceOperation operation;
	private IdPage idWizardPage;
	private EnablePagingPage enPage;
	public IComplexEntityType entity;
	private boolean isFinished = false;
	
	public EnablePagingWizard(IFlexServiceOperation operation)
	{		
		super();
		this.operation = operation;
		setWindowTitle(Messages.getString("EnablePagingCumDataManagementWizard.Enable_Paging"));
	}
	
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
	}
	

	public void addPages() 
	{
		// The page is built from the return type, which performFinish later casts to
		// IComplexEntityType.
		idWizardPage = new IdPage(operation.getReturnType());
		addPage(idWizardPage);
		enPage = new EnablePagingPage(operation);
		addPage(enPage);
	}


	public boolean performFinish() 
	{
		// Set before any work, so it stays true even when finish returns false.
		isFinished = true;	
		// Get the properties selected as the ID, store them.
		if (checkedElements != null)
		{
			List<String> propertyName = new ArrayList<String>();
			for (int i = 0; i < checkedElements.length; i++)
			{
				propertyName.add(((IdPage.TableEntity)checkedElements[i]).getName());
			}

			ServicesManager manager = ServicesManager.getInstance();
			IComplexEntityType entity = (IComplexEntityType) operation.getReturnType();
			manager.covertAllIdPropertytoDataProperty(entity);
			manager.setTypeIdProperties(entity, propertyName);
		}
		
		try
		{
			// getPageParams throws on non-numeric page size text after showing an error; returning
			// false keeps the dialog open for correction.
			operation.setIsPaged(enPage.getPageParams());
		}
		
	    catch (NumberFormatException e) 
		{
			return false;
		}		
		return true;
	}
	
	public boolean getIsFinished()
	{
		return isFinished;
	}
	
	/**
	 * Displays the wizard in a dialog and returns its response
	 */
	public static int show(IFlexServiceOperation operation)
	{	
		EnablePagingWizard wizard =  new EnablePagingWizard(operation);
		// A null parent shell is passed, unlike the entity wizard's shell.
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();		
		return dialog.open();		
	}	

	
}
