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

/**
 * Static entry points for the form generation wizard; every overload funnels into doFormGeneration
 * except the details form, which builds its own options from a master component.
 */
public class FormGenerationWizardManager
{
	/**
	 * Show the FormGeneration wizard
	 */
	public static void showFormGenerationWizard(IComponentInstance selectedComponent,
		IInstanceHolder formParent)
	{
		// With no operation or entity, doFormGeneration asserts unless the selected component is
		// null or named "Form"; otherwise the input type defaults to SERVICE_OPERATION.
		doFormGeneration(null, null, selectedComponent, formParent);
	}

	/**
	 * Show the FormGeneration wizard
	 */
	public static void showFormGenerationWizard(IFlexServiceOperation op, IComponentInstance componentInstance,
		IInstanceHolder formParent)
	{
		assert(op != null);
		doFormGeneration(op, null, componentInstance, formParent);
	}

	/**
	 * Show the FormGeneration wizard
	 */
	public static void showFormGenerationWizard(IComplexType entity, IComponentInstance componentInstance,
		IInstanceHolder formParent)
	{
		assert(entity != null);
		
		// Do form generation
		doFormGeneration(null, entity, componentInstance, formParent);
	} 
	
	/**
	 * Show the FormGeneration wizard
	 */
	@SuppressWarnings("unchecked")
	public static void showFormGenerationWizard(IFlexService service, IComponentInstance componentInstance,
		IInstanceHolder formParent)
	{
		// Only the first operation is used; a non-null but empty operation list makes get(0)
		// throw, and a null service or null list shows nothing.
		if  (service != null && service.getOperations()!=null){
			showFormGenerationWizard((IFlexServiceOperation)service.getOperations().get(0),
				componentInstance,
				formParent);
		}
	}
	
	/**
	 * Show the Details Form generation wizard 
	 */
	public static void showDetailFormGenerationWizard(MasterComponentInfo masterInfo,
		IInstanceHolder formParent)
	{
		// First try to get the operation
		IComponentInstance masterComponent = masterInfo.getComponentInstance();
		
		// A Form cannot be the master of a details form; this assert only fires when assertions
		// are enabled.
		assert(!masterComponent.getName().getName().equals("Form"));
		
		boolean useSpark = CodeGenerationUtility.getModel().getNamespaceHelper().isSpark();
		FormGenerationOptions options = new FormGenerationOptions(useSpark);
		
		// If we have a valid operation, show the details form generation wizard
		IFlexServiceOperation operation = masterInfo.getDataProviderOperation();
		
		// Without a data provider operation there is nothing to generate from, so the user is
		// offered configuration instead and the wizard is never opened, even after configuring.
		if  (operation == null)
		{
			// If the component is not bound, offer to configure it
			if (MessageDialog.openQuestion(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				Messages.getString("GenerateDetailsFormConfig.ComponentNotBound"),
				Messages.getString("GenerateDetailsFormConfig.NoServiceOperationFound")
				))
			{
			 	// Delegate to component configuration manager for configuration
				CodeGenerationUtility.configureComponent(masterComponent,null, null, null);
			}
			return;
		}
		
		// Set the master info on the options
		options.setMasterInfo(masterInfo);
		
		// Set the Input type 
		options.setInputType(IFormGenerationUIOptions.FormInputType.MASTER_CONTROL);
		
		// Set the Selected component Instance
		options.setSelectedComponentInstance(masterInfo.getComponentInstance());
		
		// Sets up and opens the form generation wizard
		FormGenerationOptionsWizard wizard = new FormGenerationOptionsWizard(options);
		// A null parent shell lets JFace pick the parent; create() must run before open() so the
		// pages exist.
		WizardDialog formDialog = new WizardDialog(null, wizard);
		formDialog.create();
		// Cancel or close leaves the MXML model untouched; generation happens only on OK.
		if (formDialog.open() != Window.OK)
			return;
			
		// Generate the form
		generateForm(options, formParent);
	}

	/**
	 * Runs the generator chosen on the wizard pages; the wizard is expected to have set the form
	 * generator, and a null here fails at getAttribute below when assertions are off.
	 */
	private static void generateForm(FormGenerationOptions options, IInstanceHolder formParent){
		// Get the configuration element from the options and generate the form using it
		IConfigurationElement generatorConfig = options.getFormGenerator();
		assert(null != generatorConfig);
		IFormGenerator generator = FormGeneratorExtensionManager.getInstance().getGenerator(generatorConfig);
		
		if (null != generator){
			generator.setFormParent(formParent);
			generator.generateForm(options);
		}
		else{
			// The message key ends with a space, so it looks up a different key than one without
			// it.
			String msg =Messages.getString("ComponentConfigurationExtensionPointManager.ImplementationNotFound ",  //$NON-NLS-1$
				generatorConfig.getAttribute("componentName"));
			
			MessageDialog.openError(
				DCRADPlugin.getShell(),
				"Error",
				msg);
		}
	}
	
	/**
	 * Common implementation of form generation code
	 */
	private static void doFormGeneration(IFlexServiceOperation op,
		IComplexType entity, IComponentInstance selectedComponent, IInstanceHolder formParent)
	{
		// Ensure that configuration works. If not, do nothing
		if (!CodeGenerationUtility.checkForSanity())
			return;
		
		// Spark or old-style controls are decided once from the document's namespaces and fixed
		// for this options object.
		boolean useSpark = CodeGenerationUtility.getModel().getNamespaceHelper().isSpark();
		FormGenerationOptions options = new FormGenerationOptions(useSpark);
		// An operation takes precedence over an entity when both are given.
		if (op != null)
		{
			// Set the operations on the options
			options.setServiceOperation(op);
			
			// Set the Input type as 'Service operation'
			options.setInputType(IFormGenerationUIOptions.FormInputType.SERVICE_OPERATION);
		}
		else if(entity != null)
		{
			// setServiceEntity is used rather than setEntity, so no cached entity map is cleared;
			// the options are new here, so there is none.
			options.setServiceEntity(entity);
			options.setInputType(IFormGenerationUIOptions.FormInputType.DATA_TYPE);
		}
		else if(selectedComponent != null && !selectedComponent.getName().getName().equals("Form"))
		{
			// A non-form component without a service operation or entity is not expected here
			assert(false);
		}
		else
		{
			options.setInputType(IFormGenerationUIOptions.FormInputType.SERVICE_OPERATION);
		}

		//Selected Component Instance can be null
		
		// Set the selected component instance on the options
		options.setSelectedComponentInstance(selectedComponent);

		// Sets up and opens the form generation wizard
		FormGenerationOptionsWizard wizard = new FormGenerationOptionsWizard(options);
		WizardDialog formDialog = new WizardDialog(null, wizard);
		formDialog.create();
		if (formDialog.open() != Window.OK)
			return;
			
		// Generate the form
		generateForm(options, formParent);
	}
}
