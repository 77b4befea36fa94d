/*
 * Lazily creates one shared registry of form generator contributions. It reads them once from the
 * extension point into a map keyed by each element's category attribute, in registry order. Around
 * that map it offers helpers: instantiating a generator from its element, checking the active
 * project's settings and natures, picking the default generator from the project's UI authoring
 * choice, and opening form generation wizards with the currently selected instance holder.
 */
package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.FormCodeGenerationUtility;
import com.adobe.flexbuilder.dcrad.codegen.FormGenerationWizardManager;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.extensions.IFormGenerator;
import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;

public class FormGeneratorExtensionManager
{
	private static FormGeneratorExtensionManager fInstance = null;

	public static final String FORM_GENERATOR_EXTENSION_POINT = "com.adobe.flexbuilder.dcrad.formGenerator";
	public static final String FORM_GENERATOR_CONFIG = "formGenerator"; //$NON-NLS-1$
	public static final String FORM_GENERATOR_CLASS = "class"; //$NON-NLS-1$
	public static final String FORM_GENERATOR_CATEOGRY = "category"; //$NON-NLS-1$
	public static final String UI_NAME = "componentName"; //$NON-NLS-1$
	public static final String SHORT_DESCRIPTION_NAME = "shortDescription"; //$NON-NLS-1$
	public static final String MODEL_NATURE = "com.adobe.model.generators.modelNature";
	
	private Map<String, IConfigurationElement> fFormGenerators = new LinkedHashMap<String, IConfigurationElement>();	

	/**
	 * Creates the instance, and so reads the extension registry, on the first call only; later
	 * calls return the same object and never reload contributions.
	 */
	public static FormGeneratorExtensionManager getInstance()
	{
		if (fInstance == null)
		{
			fInstance = new FormGeneratorExtensionManager();
		}
		return fInstance;
	}

	private FormGeneratorExtensionManager()
	{

		loadExtentionPoint();
	}
	
	public Map<String, IConfigurationElement> getGenerators()
	{
		// Returns a copy, so callers can change the map without affecting the one held here; the
		// elements themselves are shared.
		return new LinkedHashMap<String, IConfigurationElement>(fFormGenerators);
	}

	/**
	 * Parses all form generator elements.
	 */
	private void loadExtentionPoint()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();

		IConfigurationElement[] elements = registry
			.getConfigurationElementsFor(FORM_GENERATOR_EXTENSION_POINT);
		for (int j = 0; j < elements.length; j++)
		{
			final IConfigurationElement element = elements[j];
			if (element.getName().equals(FORM_GENERATOR_CONFIG))
			{
				String name = element.getAttribute(FORM_GENERATOR_CATEOGRY);
				// Contributions with the same category collide, and the later one replaces the
				// earlier while keeping its position. A missing category attribute gives a null
				// key, which LinkedHashMap accepts.
				fFormGenerators.put(name, element);
			}
		}
	}

	public IFormGenerator getGenerator(IConfigurationElement config)
	{
		if (config == null)
		{
			return null;
		}
		
		try
		{
			// Loads and instantiates the class named by the class attribute. A result that is not
			// an IFormGenerator gives null, and so does a creation failure, which is logged.
			Object provider = config.createExecutableExtension(FORM_GENERATOR_CLASS);
			if (!(provider instanceof IFormGenerator))
			{
				return null;
			}

			return (IFormGenerator) provider;
		}
		catch ( CoreException e )
		{
			DCRADPlugin.log( e.getLocalizedMessage(), e );
			return null;
		}
	}
	
	public boolean hasLCDS()
	{
		IActionScriptProject project = ServicesManager.getInstance().getActiveProject();
		// Precondition: the active project must be a Flex project. With assertions disabled,
		// another project type fails at the cast instead.
		assert project instanceof IFlexProject;
		IFlexProject flexProject = (IFlexProject) project;
		IFlexProjectSettings settings = flexProject.getFlexProjectSettings();
		return settings.hasLCDS();
	}
	
	public boolean hasModelNature()
	{
		if(ServicesManager.getInstance().getActiveProject() == null)
		{
			return false;
		}
		
		IProject project = ServicesManager.getInstance().getActiveProject().getProject();
		if(project == null)
		{
			return false;
		}
		IProjectDescription description = null;
		try
		{
			// A description that cannot be read makes the check answer false rather than pass the
			// error on.
			description = project.getDescription();
		}
		catch (CoreException e)
		{
			return false;
		}
		
		String[] natures = description.getNatureIds();
		for (int i=0; i<natures.length; i++)
		{
			if (MODEL_NATURE.equals(natures[i]))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public IConfigurationElement getDefaultFormGenerator()
	{
		IActionScriptProject project = ServicesManager.getInstance().getActiveProject();
		assert project instanceof IFlexProject;
		IFlexProject flexProject = (IFlexProject) project;
		String userSelection = flexProject.getFlexProjectSettings().getUIAuthoringChoice();
		assert userSelection.length() > 0;
		
		// The project's UI authoring choice is looked up as a category key, the same key
		// loadExtentionPoint stored the elements under.
		IConfigurationElement config = fFormGenerators.get(userSelection);
		
		// An unknown choice shows an error dialog and still returns null, so callers must handle a
		// null generator.
		if(config == null)
		{
			String msg = Messages.getString("ComponentConfigurationExtensionPointManager.ImplementationNotFound", //$NON-NLS-1$
				userSelection);
			MessageDialog.openError(DCRADPlugin.getShell(), "Error", msg);
		}
		return config;
	}

	
	public void runFormGenerator()
	{
		// Opens the wizard with no data source, using the instance holder currently selected
		// according to FormCodeGenerationUtility.
		FormGenerationWizardManager.showFormGenerationWizard(null, FormCodeGenerationUtility.getSelectedInstanceHolder());
	}
	
	public void runFormGenerator(IComplexType entity)
	{
		assert entity != null;
		// The entity, operation and service overloads differ only in the source they pass, and
		// each passes null as the second argument.
		FormGenerationWizardManager.showFormGenerationWizard(entity,null, FormCodeGenerationUtility.getSelectedInstanceHolder());
	}
	
	public void runFormGenerator(IFlexServiceOperation operation)
	{
		assert operation != null;
		FormGenerationWizardManager.showFormGenerationWizard(operation,null, FormCodeGenerationUtility.getSelectedInstanceHolder());
	}
	
	public void runFormGenerator(IFlexService service)
	{
		assert service != null;
		FormGenerationWizardManager.showFormGenerationWizard(service,null, FormCodeGenerationUtility.getSelectedInstanceHolder());
	}

	public void runDetailFormGenerator(MasterComponentInfo masterControl)
	{
		assert masterControl != null;
		// The detail form targets the container found for the master component's instance, not the
		// current selection.
		IInstanceHolder parent = FormCodeGenerationUtility.getParentContainer(masterControl.getComponentInstance());
		FormGenerationWizardManager.showDetailFormGenerationWizard(masterControl, parent);
	}
}
