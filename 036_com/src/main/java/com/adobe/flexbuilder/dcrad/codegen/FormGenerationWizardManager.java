package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.extensions.IFormGenerator;
import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.dcrad.formgeneration.ui.FormGenerationOptions;
import com.adobe.flexbuilder.dcrad.formgeneration.ui.FormGenerationOptionsWizard;
import com.adobe.flexbuilder.dcrad.formgeneration.ui.FormGeneratorExtensionManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class FormGenerationWizardManager {


	public static void showFormGenerationWizard(IComponentInstance selectedComponent, IInstanceHolder formParent)
	{
		FormGenerationWizardManager.doFormGeneration(null, null, selectedComponent, formParent);
	}

	public static void showFormGenerationWizard(IFlexServiceOperation op, IComponentInstance componentInstance, IInstanceHolder formParent)
	{
		assert op != null;

		FormGenerationWizardManager.doFormGeneration(op, null, componentInstance, formParent);

	}

	public static void showFormGenerationWizard(IComplexType entity, IComponentInstance componentInstance, IInstanceHolder formParent)
	{
		assert entity != null;

		FormGenerationWizardManager.doFormGeneration(null, entity, componentInstance, formParent);
	}

	/**
	 * Only the first operation of the service is preselected; a service with no operations opens
	 * no wizard at all.
	 */
	public static void showFormGenerationWizard(IFlexService service, IComponentInstance componentInstance, IInstanceHolder formParent)
	{
		if(service != null && service.getOperations() != null && !service.getOperations().isEmpty())
		{
			FormGenerationWizardManager.showFormGenerationWizard(service.getOperations().get(0), componentInstance, formParent);
		}
	}

	/**
	 * Displays the Detail form generation options, which allow the user to pick form fields, vertical or
	 * horizontal layout orientation, validators and formatters.
	 *
	    */
	public static void showDetailFormGenerationWizard(MasterComponentInfo masterInfo, IInstanceHolder formParent)
	{
		/* This method is called for controls that have an itemRendererProvider defined i.e. we know the
		 * relationship between the master and master control and we want to show a detail form for the currently
		 * selected master item
		 */
		IComponentInstance masterComponent = masterInfo.getComponentInstance();
		// Detail forms are for master controls; a Form cannot be its own master.
		assert(!masterComponent.getName().getName().equals("Form"));

		boolean useSpark = CodeGenerationUtility.getModel().getNamespaceHelper().isSpark();

		FormGenerationOptions options = new FormGenerationOptions(useSpark);
		IFlexServiceOperation operation = masterInfo.getDataProviderOperation();

		if(operation == null)
		{
			if(MessageDialog.openQuestion(					                                                                    PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				Messages.getString("GenerateDetailsFormConfig.ComponentNotBound"), //$NON-NLS-1$
				Messages.getString("GenerateDetailsFormConfig.NoServiceOperationFound")))//no operation found //$NON-NLS-1$
				{
					// This will run the details generator which will introspect the data type
					// and present a field selection dialog in a single step
					CodeGenerationUtility.configureComponent(masterComponent, null, null, null);
				}
			return;
		}

		options.setMasterInfo(masterInfo);
		options.setInputType(IFormGenerationUIOptions.FormInputType.MASTER_CONTROL);

		FormGenerationOptionsWizard wizard = new FormGenerationOptionsWizard( options);
		WizardDialog formDialog = new WizardDialog(null, wizard);
		// The dialog has no parent shell; cancelling leaves the design model unchanged.
		formDialog.create();
		if(formDialog.open() != Window.OK)
		{
			return;
		}

		FormGenerationWizardManager.generateForm(options, formParent);

	}

	/**
	 * The generator comes from the wizard's selection; if no implementation is found, an error
	 * naming the component is shown.
	 */
	private static void generateForm(FormGenerationOptions options, IInstanceHolder formParent)
	{
		// found the currently selected generator. now perform form generation
		IConfigurationElement genertorConfig = options.getFormGenerator();
		assert(genertorConfig != null);

		IFormGenerator generator = FormGeneratorExtensionManager.getInstance().getGenerator(genertorConfig);
		if (generator != null)
		{
			generator.setFormParent(formParent); // Allows generators to make better placement decisions
		    generator.generateForm(options);
		}
		else
		{
		    String msg = Messages.getString("ComponentConfigurationExtensionPointManager.ImplementationNotFound ", genertorConfig.getAttribute("componentName")); //$NON-NLS-1$ //$NON-NLS-2$
		    MessageDialog.openError(DCRADPlugin.getShell(), "Error", msg); //$NON-NLS-1$
		}

	}

	/**
	 * At most one of op and entity is used; op wins if both are set.
	 */
	private static void doFormGeneration(IFlexServiceOperation op,
			IComplexType entity, IComponentInstance selectedComponent, IInstanceHolder formParent)
	{

		// First make sure that the component source code is up to date, if not force a compile
		if(!CodeGenerationUtility.checkForSanity())
		{
			return;
		}

		boolean useSpark = CodeGenerationUtility.getModel().getNamespaceHelper().isSpark();
		FormGenerationOptions options = new FormGenerationOptions(useSpark);

		// Establish the input type based on input paramters
		if(op != null)
		{
			options.setServiceOperation(op);
			options.setInputType(IFormGenerationUIOptions.FormInputType.SERVICE_OPERATION);
		}
		else if(entity != null)
		{
			options.setServiceEntity(entity);
			options.setInputType(IFormGenerationUIOptions.FormInputType.DATA_TYPE);

		}
		else if(selectedComponent != null && !selectedComponent.getName().getName().equals("Form"))
		{
			// This wizard doesn't support master controller
			assert(false);
		}
		else
		{
			// No pre-selected input is available. Ask the user
			options.setInputType(IFormGenerationUIOptions.FormInputType.SERVICE_OPERATION);
		}

		// The selected component is passed through in every case, including null.
		options.setSelectedComponentInstance(selectedComponent);
		FormGenerationOptionsWizard wizard = new FormGenerationOptionsWizard(options);
		WizardDialog formDialog = new WizardDialog(null, wizard);
		formDialog.create();
		if(formDialog.open() != Window.OK)
		{
			return;
		}

		FormGenerationWizardManager.generateForm(options, formParent);
	}
}
