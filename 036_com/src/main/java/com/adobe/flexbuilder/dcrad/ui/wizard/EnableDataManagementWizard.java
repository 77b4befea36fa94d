package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard that lets the user choose the ID properties of an entity and enable data management for it.
 */
public class EnableDataManagementWizard extends AbstractEntityWizard {
	
	private IFlexService service;
	private IdPage idWizardPage;
	private DataManagementPage dmPage;
	public IComplexEntityType entity;
	private boolean isFinished = false;
	
	/**
	 * This constructor leaves entity null, so addPages will pass null on to the pages and
	 * performFinish will not set the managed state.
	 */
	public EnableDataManagementWizard(IFlexService service)
	{		
		super();
		this.service = service;
		setWindowTitle(Messages.getString("EnablePagingCumDataManagementWizard.Data_Management"));
	}

	public EnableDataManagementWizard(IFlexService service, IComplexEntityType entity)
	{		
		super();
		this.service = service;
		assert service != null;
		this.entity = entity;
		setWindowTitle(Messages.getString("EnablePagingCumDataManagementWizard.Data_Management"));
	}

	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
	}

	public void addPages() 
	{
		idWizardPage = new IdPage(entity);
		addPage(idWizardPage);
		dmPage = new DataManagementPage(entity, service);
		addPage(dmPage);
	}

	/**
	 * ID properties are replaced only when checkedElements is non-null; the managed state is set
	 * on every finish that has an entity.
	 */
	public boolean performFinish() 
	{
		isFinished = true;
		// Get the properties selected as the ID, store them.
		if (checkedElements != null)
		{
			List<String> propertyNames = new ArrayList<String>();
			for (int i = 0; i < checkedElements.length; i++)
			{
				propertyNames.add(((IdPage.TableEntity)checkedElements[i]).getName());
			}
			
			ServicesManager manager = ServicesManager.getInstance();
			// All existing ID properties are turned back into data properties first, so the new
			// selection replaces the old set rather than adding to it.
			manager.covertAllIdPropertytoDataProperty(this.entity);
			manager.setTypeIdProperties(this.entity, propertyNames);
		}

		// The selected service and manage parameters are read from the data management page even
		// when the user never visited it.
		if (entity != null)
			entity.setIsManaged(dmPage.getSelectedService(), dmPage.getEntityManageParams());			
		return true;
	}

	public boolean getIsFinished()
	{
		return isFinished;
	}
	
	/**
	 * Displays the wizard in a dialog and returns its response
	 */
	public static int show(IFlexService service)
	{	
		// The returned value is the dialog's return code from open.
		EnableDataManagementWizard wizard =  new EnableDataManagementWizard(service);
		WizardDialog dialog = new WizardDialog(DCRADPlugin.getShell(), wizard);
		dialog.create();		
		return dialog.open();		
	}

	public static int show(IFlexService service, IComplexEntityType entity)
	{	
		EnableDataManagementWizard wizard =  new EnableDataManagementWizard(service,entity);
		WizardDialog dialog = new WizardDialog(DCRADPlugin.getShell(), wizard);
		dialog.create();		
		return dialog.open();		
	}
	
	
}
