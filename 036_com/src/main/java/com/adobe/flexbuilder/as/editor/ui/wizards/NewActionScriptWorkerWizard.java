/*
 * Wizard that creates an ActionScript worker class and then registers it with the project. Its
 * inner page pins the class to public visibility and a flash.display.Sprite superclass, and checks
 * any other superclass against the project's class name index. It also records whether the worker
 * should be embedded or loaded externally. createMainWizardPage builds the page and keeps it in a
 * field; performFinish then reads that page after the superclass has created the file, so the page
 * must exist before finishing.
 */
package com.adobe.flexbuilder.as.editor.ui.wizards;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IMutableActionScriptWorker;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexbuilder.project.worker.utils.WorkerCreationUtil;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.as.core.ui.dialogs.ClassAndInterfaceProvider;
import com.adobe.flexide.as.core.ui.dialogs.SubClassDataProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class NewActionScriptWorkerWizard extends
		NewActionScriptClassWizard 
{
	/**
	 * The page made by createMainWizardPage; performFinish reads the embed choice and package name
	 * from it.
	 */
	private ActionScriptWorkerPage actionScriptWorkerPage;
	
	/**
	 * Class page with the visibility modifiers hidden, the superclass picker limited to Sprite
	 * subclasses, and extra radio buttons for how the worker is packaged.
	 */
	public class ActionScriptWorkerPage extends ActionScriptClassPage
	{
		/**
		 * True means embed the worker, false means load it externally; starts true to match the
		 * radio button selected at creation.
		 */
		private boolean optimiseWorkerToEmbed = true;
		
		/**
		 * Instantiates a new ActionScript worker page.
		 * 
		 * @param pageName
		 *            the page name
		 * @param containerFilter
		 *            the container filter
		 * @param model
		 *            the class model
		 */
		public ActionScriptWorkerPage(String pageName,
				IContainerFilter containerFilter, ActionScriptClassModel model)
		{
			super(pageName, containerFilter, model);
			// The model passed in gets public visibility and Sprite as its default superclass,
			// which the user may still change in the superclass field.
			this.model = model;
			this.model.setVisibility(ActionScriptElementModel.Visibility.PUBLIC);
			this.model.setSuperClassName("flash.display.Sprite");
		}
		
		public ActionScriptWorkerPage(String pageName,
				IStructuredSelection selection, IContainerFilter containerFilter, ActionScriptClassModel model)
		{
			super(pageName, selection, containerFilter, model);
			this.model = model;
			this.model.setVisibility(ActionScriptElementModel.Visibility.PUBLIC);
			this.model.setSuperClassName("flash.display.Sprite");
			// Only this selection-based constructor calls init; the other one relies on the model
			// already supplied.
			this.init(selection);
		}
		
		@Override
		protected void createModifierControl(Composite parent)
		{
			//no modifiers to expose
		}
		
		protected ClassAndInterfaceProvider getSuperClassContentProvider()
		{
			return new SubClassDataProvider("flash.display.Sprite");
		}
		
		protected boolean validateSuperClassName()
		{
			// A null superclass name is treated as empty, and an empty name passes validation with
			// no index lookup.
			String superClassName = model.getSuperClassName() == null ? ""
					: model.getSuperClassName();
			if (superClassName.length() > 0)
			{
				String superClassMessage = ActionScriptNameValidator
						.validateSuperClassName(superClassName);
				if (superClassMessage != null)
				{
					setErrorMessage(superClassMessage);
					return false;
				}
				
				// The code-model project and its class name index are read under the shared
				// code-model lock.
				synchronized (CMFactory.getLockObject())
				{
					com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectFor(getModel().getEclipseProject());
					// With no code-model project for the Eclipse project, the existence and Sprite
					// checks are skipped and the name is accepted.
					if (project != null)
					{						
						IClassDefinition superClassDefinition = ((IClassNameIndex) project
								.getIndex("className"))
								.getByQualifiedName(superClassName);

						// A name that passes the syntax check but is not found in the index is
						// rejected as not valid.
						if (superClassDefinition == null)
						{
							setErrorMessage(ASMessages
									.format("NewActionScriptWorkerWizard.SuperClassNotValid",
											new String [] {superClassName}));
							return false;
						}
						else
						{
							// A class that is found but does not extend flash.display.Sprite in
							// the compiler project gets the not-a-Sprite error instead.
							if (!superClassDefinition.isInstanceOf("flash.display.Sprite", project.getCompilerProject()))
							{
								setErrorMessage(ASMessages
									.format("NewActionScriptWorkerWizard.SuperClassNotSprite",
											new String [] {superClassName}));
								return false;
							}
						}
					}
				}				
			}
			return true;
		}
		
		/*
		 * (non-Javadoc) Method declared on ActionScriptClassPage.
		 */
		protected void createAdvancedControl(Composite composite)
		{
			super.createAdvancedControl(composite);

			// Add worker options
			Label lblWorkerOptionsTitle = new Label(composite, SWT.NONE);
			lblWorkerOptionsTitle.setText(ASMessages.getString("NewActionScriptWorkerWizard.EmbedWorkerOptionsTitle"));
			GridData gd = new GridData();
			// The title spans four columns; each later row puts a one-cell spacer before a control
			// spanning three, so the controls sit indented under the title.
			gd.horizontalSpan = 4;
			lblWorkerOptionsTitle.setLayoutData(gd);
			
			createEmptySpace(composite, 1);
			
			Button optimizeBtn = new Button(composite, SWT.RADIO);
			// Pre-selected so the UI agrees with the field's default of true without firing the
			// listener.
			optimizeBtn.setSelection(true);
			GridData optimizeBtnGd = new GridData();
			optimizeBtnGd.horizontalSpan = 3;
			optimizeBtnGd.grabExcessHorizontalSpace = true;
			optimizeBtn.setLayoutData(optimizeBtnGd);
			optimizeBtn.setText(ASMessages.getString("NewActionScriptWorkerWizard.OptimiseWorkerToEmbed"));
			optimizeBtn.addSelectionListener(new ButtonSelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// The two radio listeners are the only writers of the embed flag after
					// construction.
					setOptimiseWorkerToEmbed(true);
				}
			});
			
			createEmptySpace(composite, 1);
			
			Button dontOptimizeBtn = new Button(composite, SWT.RADIO);
			GridData dontOptimizeBtnGd = new GridData();
			dontOptimizeBtnGd.horizontalSpan = 3;
			dontOptimizeBtnGd.grabExcessHorizontalSpace = true;
			dontOptimizeBtn.setLayoutData(dontOptimizeBtnGd);
			dontOptimizeBtn.setText(ASMessages.getString("NewActionScriptWorkerWizard.OptimiseWorkerToLoadExternally"));
			dontOptimizeBtn.addSelectionListener(new ButtonSelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					setOptimiseWorkerToEmbed(false);
				}
			});
			
			createEmptySpace(composite, 1);
			
			Link linkEmbedOptionsHelp = new Link(composite, SWT.NONE);
			linkEmbedOptionsHelp.setText(ASMessages.getString("NewActionScriptWorkerWizard.EmbedWorkerOptionHelp"));
			GridData gdLinkEmbedOptionsHelp = new GridData();
			gdLinkEmbedOptionsHelp.horizontalSpan = 3;
			linkEmbedOptionsHelp.setLayoutData(gdLinkEmbedOptionsHelp);
			linkEmbedOptionsHelp.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					Program.launch(LocalizationUtil.localizeGoURL("http://help.example/go/fb_worker_usage_help"));	
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
					// Default selection, such as pressing Enter on the link, opens the help page
					// the same way as a click.
					widgetSelected(e);
				}
			});
		}
		
		public boolean isOptimiseWorkerToEmbed()
		{
		    return optimiseWorkerToEmbed;
		}

		public void setOptimiseWorkerToEmbed(boolean optimiseWorkerToEmbed)
		{
			this.optimiseWorkerToEmbed = optimiseWorkerToEmbed;
		}
	}
	
	/**
	 * Instantiates a new actionscript worker wizard.
	 */
	public NewActionScriptWorkerWizard()
	{
		super();
	}
	
	/**
	 * Instantiates a new actionscript worker wizard with the given model.
	 */
	public NewActionScriptWorkerWizard(ActionScriptClassModel model)
	{
		super(model);
	}
	
	protected IContainerFilter getContainerFilter()
	{
		// Limits the target container choices to those accepted by the worker project filter.
		return ContainerFilterFactory.getWorkerProjectFilter();
	}
	
	protected String getRequiredProjectWizardType()
	{
		return ASMessages.getString("NewActionScriptWorkerWizard.RequiredProjectWizardType");
	}
	
	protected boolean allowCreatingSuitableProject()
	{
		// Returning false stops this wizard from offering to create a suitable project when none
		// exists.
		return false;
	}

	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);

		// part of help
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getHelpSystem().setHelp(pageContainer,
			"com.adobe.flexbuilder.help.NewActionScriptWorkerWizard"); //$NON-NLS-1$
	}

	protected AbstractNewFlexFileWizardPage createMainWizardPage(
			String pageName, IStructuredSelection selection)
	{
		// Without a preset model a fresh one is built and the selection seeds the page; a preset
		// model is used as given, with no selection.
		if (model == null)
		{
			actionScriptWorkerPage = new ActionScriptWorkerPage(pageName, selection,
					getContainerFilter(), new ActionScriptClassModel());
		}
		else
		{
			actionScriptWorkerPage = new ActionScriptWorkerPage(pageName, getContainerFilter(), model);
		}
		
		return actionScriptWorkerPage;
	}
	
	@Override
	public boolean performFinish()
	{
		// The superclass creates the class file first; its result is returned unless worker
		// registration throws.
		boolean result = super.performFinish();
		
		try
		{
			IFile currentFile = getMainFile();
			IActionScriptProject currentProject = FlexProjectManager
					.getActionScriptOrFlexProject(currentFile);
			
			// Adds the new file as a worker in the project settings, with the embed flag taken
			// from the page's radio choice.
			IMutableActionScriptWorker worker = WorkerCreationUtil.addWorkerToProjectSettings(currentProject, currentFile, actionScriptWorkerPage.isOptimiseWorkerToEmbed(), null);
			
			// set the package name on the worker created
			worker.setPackageName(actionScriptWorkerPage.getModel().getPackageName());
			
			// A worker instance is created only when the worker is embedded; an externally loaded
			// worker is left as a settings entry.
			if (actionScriptWorkerPage.optimiseWorkerToEmbed)
			{
				WorkerCreationUtil.createWorkerInstance(currentProject, worker);
			}	
			return result;
		}
		catch (CoreException e)
		{
			// A CoreException is logged and shown in an error dialog, and true is returned, so the
			// wizard closes even though registration failed.
			GlobalLog.log(null, e);
			Shell activeWorkbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openError(activeWorkbenchShell, 
					ASMessages.getString("NewActionScriptWorkerWizard.ErrorCreatingWorkerTitle"), e.getMessage());
			return true;
		}
	}
	
	protected String getFileTypeNameDescription()
	{
		return ASMessages.getString("NewActionScriptWorkerWizard.FileTypeNameDescription");
	}
	
	protected String getFileTypeNameTitle()
	{
		return ASMessages.getString("NewActionScriptWorkerWizard.FileTypeNameTitle");
	}

}
