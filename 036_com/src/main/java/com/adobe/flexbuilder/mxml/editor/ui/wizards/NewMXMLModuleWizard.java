/*
 * Adds a new-file wizard that writes an MXML module and registers it in the project settings. The
 * inner page lazily picks an MX or Spark module content generator. The choice depends on the
 * project's Flex SDK version and its MX-only or Spark-only flags. The page keeps the generator's
 * ActionScript superclass in step with qualifiedClassName. For mixed projects on SDK 4.5 or later,
 * it adds Spark and MX radio buttons that swap the generator while carrying over its class model.
 * On finish the page creates the file and saves layout preferences, then appends a Module entry to
 * a clone of the project settings and writes the clone back.
 */
package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexbuilder.project.ui.utils.ModuleOptimizationControls;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLComponentContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * A wizard for creating a new Flex Module in MXML.
 *  
 */
public class NewMXMLModuleWizard extends NewMXMLComponentWizard
{

	/**
	 * Holds the chosen generator and superclass name as shared state: getMXMLFileContentGenerator
	 * fills them on first use, the radio listeners replace them, and getFileContents and
	 * getQualifiedName read them.
	 */
	private class NewMXMLModuleWizardPage extends AbstractNewMXMLFileWizardPage
	{

		/**
		 * The component content generator
		 */
		private IMXMLComponentContentGenerator componentContentGenerator;
		/**
		 * Fully qualified superclass written into the generator's class model; null until a
		 * generator is chosen or createAdditionalControls sets its fallback.
		 */
		private String qualifiedClassName;

		// optimization controls
		private ModuleOptimizationControls optimizationControls;
		/**
		 * Both radio buttons are created only when the module-type group is built; otherwise they
		 * stay null.
		 */
		private Button mxModuleButton;
		private Button sparkModuleButton;

		public NewMXMLModuleWizardPage(String pageName, IStructuredSelection selection, IContainerFilter containerFilter)
		{
			super(pageName, selection, containerFilter);
		}

		@Override
		protected IMXMLComponentContentGenerator getMXMLFileContentGenerator()
		{
			// Chosen once and cached; later calls, including the one in getFileContents, return
			// the same generator until a radio button replaces it.
			if (componentContentGenerator == null)
			{
				IActionScriptProject project = getSelectedActionScriptProject();
				Version sdkVersion = project.getProjectSettings().getFlexSDK().getVersion();

				// Example: an SDK 4.1 project fails the version test and gets the MX generator
				// even if it is Spark-only; an SDK 4.5 MX-only project also lands here.
				if ((sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) < 0) || (project.isSDK4MXOnlyProject()))
				{
					// if < Flex 4.5 then use MX
					componentContentGenerator = MXMLFileContentGeneratorFactory.newMXMLModuleContentGenerator();
					qualifiedClassName = "mx.modules.Module"; //$NON-NLS-1$
				}
				else if (project.isSDK4SparkOnlyProject()) // cannot use mx modules
				{
					// Reached only for SDK 4.5 or later, since earlier versions took the first
					// branch.
					componentContentGenerator = MXMLFileContentGeneratorFactory.newSparkMXMLModuleContentGenerator();
					qualifiedClassName = "spark.modules.Module"; //$NON-NLS-1$
				}
				else
				{
					// if >= Flex 4.5 then use spark
					if (sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
					{
						// A mixed project on SDK 4.5 or later defaults to Spark, which matches the
						// radio button createAdditionalControls preselects.
						componentContentGenerator = MXMLFileContentGeneratorFactory
								.newSparkMXMLModuleContentGenerator();
						qualifiedClassName = "spark.modules.Module"; //$NON-NLS-1$
					}
					else
					{
						componentContentGenerator = MXMLFileContentGeneratorFactory.newMXMLModuleContentGenerator();
						qualifiedClassName = "mx.modules.Module"; //$NON-NLS-1$
					}
				}

				// Pushes the chosen superclass into the generator's class model so the generated
				// module extends it.
				resetQualifiedName();
			}

			return componentContentGenerator;
		}

		/**
		 * Set the qualified name on the class model.
		 */
		private void resetQualifiedName()
		{
			// Requires componentContentGenerator to be non-null; every caller assigns it first.
			componentContentGenerator.getActionScriptClassModel().setSuperClassName(qualifiedClassName);
		}

		@Override
		protected void createAdditionalControls(Composite parent)
		{
			// Create layout and size layout algorithm drop down box
			componentControl = new MXMLComponentControl(getMXMLFileContentGenerator(), true, true,
					MXMLPlugin.getDefault().getPreferenceStore(), "newCompLayout") //$NON-NLS-1$ 
			{
				@Override
				protected IProject getCurrentProject()
				{
					// Resolved on each call from the page's current selection, so the control
					// follows destination changes.
					return NewMXMLModuleWizardPage.this.getSelectedEclipseProject();

				}

				@Override
				protected IActionScriptProject getASProject()
				{
					return NewMXMLModuleWizardPage.this.getSelectedActionScriptProject();
				}
			};
			// Guards against a still-unset name before it is handed to the control, with the MX
			// module as the fallback superclass.
			if (qualifiedClassName == null)
			{
				qualifiedClassName = "mx.modules.Module"; //$NON-NLS-1$
			}

			componentControl.setComponentQualifiedName(getQualifiedName());

			// Create layout and size layout algorithms drop down boxes
			componentControl.createControl(parent);

			IActionScriptProject project = getSelectedActionScriptProject();
			Version sdkVersion = getSelectedActionScriptProject().getProjectSettings().getFlexSDK().getVersion();
			// The module-type radio group is added only when both kinds are possible: SDK 4.5 or
			// later and a project that is neither MX-only nor Spark-only.
			if (((sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0) && (!project
					.isSDK4MXOnlyProject())) && (!project.isSDK4SparkOnlyProject()))
			{
				// Add a separator line
				new Label(parent, SWT.NONE);
				// Empty labels occupy grid cells so the separator and the rows below line up in
				// the parent's grid.
				new Label(parent, SWT.NONE);
				Label separator2 = new Label(parent, SWT.NONE);
				GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1);
				separator2.setLayoutData(gd);

				// add Module Type Label
				Label moduleTypeLabel = new Label(parent, SWT.NONE);
				moduleTypeLabel.setText(MXMLMessages.getString("NewMXMLModuleWizard.moduleType")); //$NON-NLS-1$

				gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				moduleTypeLabel.setLayoutData(gd);

				// add spark button
				sparkModuleButton = new Button(parent, SWT.RADIO);
				// Spark is preselected because getMXMLFileContentGenerator already chose the Spark
				// generator for this kind of project.
				sparkModuleButton.setSelection(true);
				sparkModuleButton.setText(MXMLMessages.getString("NewMXMLModuleWizard.sparkModule")); //$NON-NLS-1$

				gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
				sparkModuleButton.setLayoutData(gd);

				sparkModuleButton.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(final SelectionEvent e)
					{
						// Reuses the current generator's ActionScript class model, so the existing
						// model is kept rather than rebuilt when switching to Spark.
						if (componentContentGenerator != null)
						{
							componentContentGenerator = MXMLFileContentGeneratorFactory
									.newSparkMXMLModuleContentGeneratorWithModel(componentContentGenerator
											.getActionScriptClassModel());
						}
						else
						{
							componentContentGenerator = MXMLFileContentGeneratorFactory
									.newSparkMXMLModuleContentGenerator();
						}

						// A freshly built generator is given the wizard's currently selected
						// project before use.
						componentContentGenerator.setProject(NewMXMLModuleWizard.this.getCurrentSelectedProject());

						qualifiedClassName = "spark.modules.Module"; //$NON-NLS-1$
						// The superclass is reset on the new generator, and then the layout combo
						// is refreshed for the selected project.
						resetQualifiedName();

						// update Layout Combo
						componentControl.updateLayoutCombo(getSelectedProject());
					}
				});

				// add new lines
				new Label(parent, SWT.NONE);
				new Label(parent, SWT.NONE);

				mxModuleButton = new Button(parent, SWT.RADIO);
				mxModuleButton.setText(MXMLMessages.getString("NewMXMLModuleWizard.mxModule")); //$NON-NLS-1$

				gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
				mxModuleButton.setLayoutData(gd);

				mxModuleButton.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(final SelectionEvent e)
					{
						// Same steps as the Spark listener, but with the MX generator and the MX
						// module superclass.
						if (componentContentGenerator != null)
						{
							componentContentGenerator = MXMLFileContentGeneratorFactory
									.newMXMLModuleContentGeneratorWithModel(componentContentGenerator
											.getActionScriptClassModel());

						}
						else
						{
							componentContentGenerator = MXMLFileContentGeneratorFactory.newMXMLModuleContentGenerator();
						}

						componentContentGenerator.setProject(NewMXMLModuleWizard.this.getCurrentSelectedProject());

						qualifiedClassName = "mx.modules.Module"; //$NON-NLS-1$

						resetQualifiedName();

						// update Layout Combo
						componentControl.updateLayoutCombo(getSelectedProject());
					}
				});
			}

			// populate layout and size options
			populateExtraControls();

			// Built last, so it is placed below the module controls; getModule returns null
			// because no Module exists yet while the wizard is creating one.
			optimizationControls = new ModuleOptimizationControls(parent)
			{
				@Override
				protected IActionScriptProject getProject()
				{
					return NewMXMLModuleWizardPage.this.getSelectedActionScriptProject();
				}

				@Override
				protected Module getModule()
				{
					// new wizard
					return null;
				}
			};
		}

		/**
		 * Loads the selected project into the code model, then looks up its code-model project to
		 * fill the layout combo.
		 */
		protected void populateExtraControls()
		{
			// Retrieves the layout combo box and sets the correct values
			IProject eclipseProject = getSelectedEclipseProject();
			CMLoadServiceProvider.getLoadService().loadProject(eclipseProject);

			// The lock is held while the code-model project is looked up and read by
			// updateLayoutCombo.
			synchronized (CMFactory.getLockObject())
			{
				com.adobe.flexbuilder.codemodel.project.IProject curProject = CMFactory.getManager()
						.getProjectFor(eclipseProject);
				componentControl.updateLayoutCombo(curProject);
			}

		}

		@Override
		public void selectedDestinationChanged()
		{
			super.selectedDestinationChanged();
			// optimizationControls is null until createAdditionalControls runs, so earlier
			// destination changes skip the refresh.
			if (optimizationControls != null)
			{
				optimizationControls.initializeOptimizationContext();
			}
		}

		@Override
		public IFile createMainFile()
		{
			IFile file = super.createMainFile();
			IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(file);

			// store defaults in preferences after module creation.
			componentControl.savePrefs();

			// create new module
			IPath source = file.getProjectRelativePath();
			// The default output SWF path is derived from the new file's project-relative source
			// path.
			IPath output = Module.getDefaultOutputSwf(source, project);
			boolean optimize = optimizationControls.isOptimizeChecked();
			// The optimization context is passed only when optimization is checked; otherwise it
			// is null.
			IPath context = optimize ? optimizationControls.getOptimizationContext() : null;
			Module module = new Module(source, output, optimize, context);

			// alter project settings
			IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
			Module[] modules = settings.getModules();
			// The array grows by one: with 2 existing modules, newModules has length 3, and the
			// new module goes at index 2 after the existing ones in their order.
			Module[] newModules = new Module[modules.length + 1];
			System.arraycopy(modules, 0, newModules, 0, modules.length);
			newModules[modules.length] = module;
			settings.setModules(newModules);
			try
			{
				project.setProjectDescription(settings, null);
			}
			catch (CoreException e)
			{
				// A failure is only logged and the created file is still returned, so the module
				// file can exist without a settings entry.
				MXMLPlugin.log(e.getLocalizedMessage(), e);
			}

			return file;
		}

		@Override
		protected String getFileContents()
		{
			// Size and layout are applied only for the controls that are visible, then the cached
			// generator produces the text.
			IMXMLComponentContentGenerator generator = getMXMLFileContentGenerator();

			// Set the selected size and layout
			if (componentControl.isSizeVisible())
			{
				generator.setHeight(componentControl.getSizeHeightValue());
				generator.setWidth(componentControl.getSizeWidthValue());
			}
			if (componentControl.isLayoutVisible())
			{
				generator.setLayout(componentControl.getLayoutValue());
			}
			return generator.generateFileContent();
		}

		@Override
		protected String getFileTypeName()
		{
			return MXMLMessages.getString("NewMXMLModuleWizard.mxmlModules"); //$NON-NLS-1$
		}

		@Override
		protected String getQualifiedName()
		{
			// May be null if no generator has been chosen yet and createAdditionalControls has not
			// run.
			return qualifiedClassName;
		}
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#createMainWizardPage(String, IStructuredSelection)
	 */
	@Override
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		// The page receives the module container filter from getContainerFilter.
		return new NewMXMLModuleWizardPage(pageName, selection, getContainerFilter());
	}

	@Override
	protected String getFileTypeNameDescription()
	{
		return MXMLMessages.getString("NewMXMLModuleWizard.FileTypeNameDescription"); //$NON-NLS-1$
	}

	@Override
	protected String getFileTypeNameTitle()
	{
		return MXMLMessages.getString("NewMXMLModuleWizard.FileTypeNameTitle"); //$NON-NLS-1$
	}

	@Override
	public void createPageControls(Composite pageContainer)
	{
		// The help context is attached after super has built the page controls.
		super.createPageControls(pageContainer);

		// Set F1 help
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLModuleWizard"); //$NON-NLS-1$

	}

	@Override
	protected IContainerFilter getContainerFilter()
	{
		return ContainerFilterFactory.getModuleFilter();
	}
}
