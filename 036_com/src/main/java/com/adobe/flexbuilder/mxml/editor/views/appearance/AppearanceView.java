/*
 * Drives an Eclipse view that shows the active project's theme as a clickable link, plus a stacked
 * panel holding either application style content or a label explaining why styles are unavailable.
 * When an editor is attached, the inner listener builds an ApplicationPropertiesModel from the
 * right application file: the document itself, a module's optimization-context application, or the
 * project's main application. It passes that model to the shared static style content and editor
 * actions, and records whether the model is invalid. updateAppearance runs synchronously on the
 * display thread and chooses the visible stack child from the SDK major version, the compatibility
 * flag and model validity, then recomputes the theme text. Theme changes go through a picker
 * dialog and write cloned project settings back under a progress dialog, and a project listener
 * re-attaches the current editor when its project's settings change.
 */
package com.adobe.flexbuilder.mxml.editor.views.appearance;

import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editorcore.ui.pi.form.NaturalHeightScrollable;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.views.AbstractDesignOnlyView;
import com.adobe.flexbuilder.mxml.editor.views.appearance.undo.AppearanceViewEditorActions;
import com.adobe.flexbuilder.mxml.editor.views.components.ThemePickerDialog;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.mxml.core.editor.IMXMLEditor;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * The Appearance View allows the user to select a theme, view the style
 * declarations of the default application, etc.
 */
public class AppearanceView extends AbstractDesignOnlyView implements IActionScriptProjectListener
{
	// ------------------------------------------------------------------------
	// Variables
	// ------------------------------------------------------------------------
	
	private Composite fParentComposite;
	private Group fThemeGroup;
	private Link fThemeLink;
	private Label fThemeLabel;
	/**
	 * Theme name shown in the link and its tooltip; written by selectTheme and recomputed by
	 * updateAppearance, which replaces null with the default-theme message.
	 */
	private String fThemeName;
	
	private Group fStyleGroup;
	private Label fStyleDescriptionLabel;
	/**
	 * Layout of fStyleComposite whose top control is either the style content composite or
	 * fStyleDescriptionLabel, switched only through setStylesAvailable.
	 */
	private StackLayout fStyleStack;
	private Composite fStyleComposite;
	
	/**
	 * Static, so every instance of the view and the static refreshUI share one content object; it
	 * is null until createStyleContent runs and again after dispose.
	 */
	private static ApplicationStyleContent fStyleContent;
	
	/**
	 * Static and created in createStyleContent; the static use*Actions methods do nothing until it
	 * exists.
	 */
	private static AppearanceViewEditorActions fEditorActions;
	/**
	 * Set by attachToEditor when there is no model, no design model, or an invalid one;
	 * updateAppearance reads it to show the invalid-design-model message.
	 */
	private boolean fInvalidModel = false;

    /**
     * Returns whether the specified super class is an application class that can be
     * handled by the appearance view.
     * 
     * @param superClass
     *            the super class
     * @return <code>true</code> if the specified super class can be handled by
     *         the appearance view
     */
    public static boolean isAppearanceViewCompatibleApplication(String superClass)
    {
        // Only these exact fully qualified names match, and a null superClass gives false because
        // equals is called on the literal.
        if ("spark.components.Application".equals(superClass) 
            || "mx.core.Application".equals(superClass)
            || "spark.components.ViewNavigatorApplication".equals(superClass))
	{
            return true;
	}
        else
	{
            return false;
	}
    }

    /**
     * Refreshes the style content, if it exists.
     */
    public static void refreshUI()
    {
	// Guards the window before createStyleContent has run and after dispose has cleared the field.
	if (fStyleContent != null)
	    {
		fStyleContent.refresh();
	    }
    }

    // ------------------------------------------------------------------------
    // Inner Types
    // ------------------------------------------------------------------------
	
	protected class AppearanceViewEditorListener extends EditorListener
	{
		protected AppearanceViewEditorListener()
		{
			super();
		}

		/*
		 * (non-Javadoc)
		 * @see com.adobe.flexbuilder.mxml.editor.views.AbstractDesignOnlyView.EditorListener#attachToEditor(com.adobe.flexbuilder.mxml.editor.MXMLEditor)
		 */
		@Override
		public void attachToEditor(MXMLEditor editor)
		{
			super.attachToEditor(editor);
					
			// Stays null when the editor is null, has no active document, has no file, or its
			// project is not a Flex project; a null model marks the view invalid below.
			ApplicationPropertiesModel model = null;
			if (editor != null)
			{
				if (editor.getCurrentActiveDocument() != null)
				{
					IFile file = EditorUtility.getFileForEditor(editor);
					if (file != null)
					{
						IProject project = file.getProject();
						IActionScriptProject activeFlexProject = FlexProjectManager.getActionScriptOrFlexProject(project);
						
						if (activeFlexProject instanceof IFlexProject)
						{
							IMXMLModel designModel = DesignModelManager.
								getSharedMXMLModel(editor.getCurrentActiveDocument().getIFile());
							// A stateful model wraps a base model, so it is unwrapped to read the
							// root of the underlying document.
							if (designModel instanceof IStatefulMXMLModel)
							{
								designModel = ((IStatefulMXMLModel)designModel).getBaseModel();
							}							
							// The root is cast to IComponentInstance, and its getAsClass value
							// selects which of the three model sources is used below.
							IComponentInstance rootInstance = (IComponentInstance) designModel.getRoot();
							String superClass = rootInstance.getAsClass();
							
                            if (isAppearanceViewCompatibleApplication(superClass))
							{
								model = new ApplicationPropertiesModel((IMXMLItem) designModel.getRootItem());
								model.setEclipseEditor(editor);
							}
							else if ("mx.modules.Module".equals(superClass) || "spark.modules.Module".equals(superClass))
							{
                                // Modules take the model of the application they are optimized
                                // for, falling back to the project's main application.
                                model = getApplicationPropertiesModelForModule((IFlexProject) activeFlexProject, editor);
							}
							else
							{
                                // Any other root class, such as a custom component, borrows its
                                // styles from the project's main application.
                                model = getDefaultApplicationPropertiesModel((IFlexProject) activeFlexProject, editor);
							}
						}
					}
				}
			}

			// The old content stops listening before it is handed a new model or rebuilt.
			if (fStyleContent != null)
			{
				fStyleContent.stopListening();
				
				// Content is updated only when the design page exists; otherwise it keeps its
				// previous model without listening.
				if (editor != null && editor.isDesignModeAvailable())
				{					
					Composite composite = fStyleContent.getComposite();
					// If the content composite was disposed, every child of fParentComposite is
					// disposed and the whole part is rebuilt by createPartControl on the base
					// class's parent composite, instead of setting the model.
					if (composite == null || composite.isDisposed())
					{
						Control[] children = fParentComposite.getChildren();
						for (Control control : children)
						{
							control.dispose();
						}
						
						// Start over again if someone disposed of our composite
						createPartControl(myParentComposite);
					}
					else
					{
						// The same model goes to the content and to the actions, so form edits and
						// undo act on one model.
						fStyleContent.setModel(model);
						
						fEditorActions.setPropertiesModel(model);
					}
				}
			}

			// Validity is computed even when no style content exists yet, so updateAppearance can
			// still show the right message.
			if (model == null || model.getDesignModel() == null || !model.getDesignModel().isValid())
			{
				fInvalidModel = true;
			}
			else
			{
				fInvalidModel = false;
			}
			// Must follow the fInvalidModel assignment, because updateAppearance reads that flag.
			updateAppearance();
		}

		/* 
		 * (non-Javadoc)
		 * @see com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor.IPageChangedListener#pageChanged(com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor, int)
		 */
		@Override
		public void pageChanged(CodeAndDesignEditor inCodeAndDesignEditor, int inNewPage)
		{
			super.pageChanged(inCodeAndDesignEditor, inNewPage);
			// Switching between the code and design pages can change what the view may show, so it
			// is refreshed.
			updateAppearance();
		}
		
		/**
		 * Called when the design mode page becomes available.
		 */
		@Override
		public void designViewReady(CodeAndDesignEditor inEditor)
		{
			if (fStyleContent != null)
			{
				// The design page becoming ready lets the existing content re-read its model.
				fStyleContent.refresh();
			}
		}
	}
	
	// ------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------
	
	/**
	 * Constructs a default instance of <code>AppearanceView</code>
	 */
	public AppearanceView()
	{
		// Registering as a project listener makes projectDescriptionChanged fire on settings
		// changes; dispose removes it again.
		super();
		
		// XXX Use startEditorListening to get a notification for each new mxml editor?
		
		FlexProjectCore.getDefault().addProjectListener(this);
	}
	
	// ------------------------------------------------------------------------
	// Methods
	// ------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.views.AbstractDesignOnlyView#createEditorListener()
	 */
	@Override
	protected void createEditorListener()
	{
		// Creates the listener only once, so repeated calls keep the same instance.
		if (myEditorListener == null)
		{
			myEditorListener = new AppearanceViewEditorListener();
		}		
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#dispose()
	 */
	@Override
	public void dispose()
	{
		if (fStyleContent != null)
		{
			// The shared static content is disposed and cleared, so a later updateAppearance
			// builds new content instead of reusing disposed widgets.
			fStyleContent.dispose();
			fStyleContent = null;
		}
		
		super.dispose();
		
		FlexProjectCore.getDefault().removeProjectListener(this);
	}
	
	/**
	 * Creates the group displaying the current theme.
	 */
	private void createThemeGroup(Composite parent)
	{
		// Display the active theme in a label and link
		fThemeGroup = new Group(parent, SWT.NONE);
		fThemeGroup.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		fThemeGroup.setLayoutData(gridData);
		fThemeGroup.setText(Messages.getString("appearance.theme.label"));
		
		Composite themeTextComposite = new Composite(fThemeGroup, SWT.NONE);
		// Two columns place the "current" label and the theme link side by side.
		themeTextComposite.setLayout(new GridLayout(2, false));
		themeTextComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
        fThemeLabel = new Label(themeTextComposite, SWT.LEFT | SWT.WRAP);
        fThemeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false));
		fThemeLabel.setText(Messages.getString("appearance.theme.current"));
		
		fThemeLink = new Link(themeTextComposite, SWT.NONE);
		fThemeLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fThemeLink.setEnabled(true);

		// Clicking the link text opens the theme picker through selectTheme.
		fThemeLink.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					selectTheme();
				}				
			});
	}

	/**
	 * Creates the style UI group.
	 */
	private void createStyleGroup(Composite parent)
	{
		fStyleGroup = new Group(parent, SWT.NONE);
		fStyleGroup.setLayout(new GridLayout());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// This second layout replaces the one set two lines above and removes the horizontal
		// margin.
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		fStyleGroup.setLayout(layout);
		fStyleGroup.setLayoutData(gridData);
		fStyleGroup.setText(Messages.getString("appearance.style.label"));
		
		// Stack of styles or message
		fStyleComposite = new Composite(fStyleGroup, SWT.NONE);
		// The stack lets the description label and the style content occupy the same area, with
		// one shown at a time.
		fStyleStack = new StackLayout();
		fStyleComposite.setLayout(fStyleStack);
		fStyleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Label for letting user know why we can't show styles
		fStyleDescriptionLabel = new Label(fStyleComposite, SWT.LEFT | SWT.WRAP);
		fStyleDescriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// If a MXML is open then create the content too.
		IEditorPart editorPart = EditorUtility.getActiveEditorPart();
		// Content is built here only when the active editor is an MXMLEditor; otherwise
		// updateAppearance may create it later.
		if (editorPart != null && editorPart instanceof MXMLEditor)
		{
			// A live previous content is disposed before being replaced; this assumes getComposite
			// is non-null.
			if (fStyleContent != null && !fStyleContent.getComposite().isDisposed())
			{
				fStyleContent.dispose();
			}
			createStyleContent((MXMLEditor) editorPart);
		}
	}

	/**
	 * Creates the style content UI on a user selected mxml from the
     * Appearance panel perspective.
	 * 
	 * @param mxmlEditor active mxml editor
	 */
	private void createStyleContent(MXMLEditor mxmlEditor)
	{
		// The old content stops listening before the static field is overwritten with a new
		// instance.
		if (fStyleContent != null)
		{
			fStyleContent.stopListening();
		}
		fStyleContent = new ApplicationStyleContent();
		
		// The project comes from the workbench's active editor, not from the mxmlEditor argument.
		IActionScriptProject activeFlexProject = EditorUtility.getActiveActionScriptOrFlexProject();
		
		// XXX Do we have an editor listener we can get the current editor from?
		
		IPropertiesModel model = null;
		if (activeFlexProject instanceof IFlexProject)
		{
			// This path always uses the project's main application model; a non-Flex project
			// leaves the model null.
			model = getDefaultApplicationPropertiesModel((IFlexProject) activeFlexProject, mxmlEditor);
		}
		
		// Building into fStyleComposite makes the content a child of the stack, which
		// setStylesAvailable relies on.
		fStyleContent.createContent(fStyleComposite, model);

		// XXX This needs to be cleaned up after discussing / fixing the
		// AppearancePropertiesOutlineView.  At this point, we really don't
		// care what properties view is active.  
		fEditorActions = new AppearanceViewEditorActions(getViewSite().getActionBars());
		fEditorActions.setPropertiesModel(model);
	}
	
	/**
	 * Returns the default application properties model, which is built from the
     * main application of the given flex project.
	 */
	private static ApplicationPropertiesModel getDefaultApplicationPropertiesModel(IFlexProject flexProject,
			IMXMLEditor editor)
	{
		ApplicationPropertiesModel newPropertiesModel = null;
		IFile mainFile = flexProject.getMainApplication();
		// A missing or nonexistent main application yields null, which attachToEditor treats as an
		// invalid model.
		if (mainFile != null && mainFile.exists())
		{
			IBaseMXMLModel designModel = DesignModelManager.getSharedMXMLModel(mainFile);
			if (designModel != null)
			{
				newPropertiesModel = new ApplicationPropertiesModel((IMXMLItem) designModel.getRootItem());
				newPropertiesModel.setEclipseEditor(editor);
			}
		}
		return newPropertiesModel;
	}
	
	/**
	 * Gets the properties model for modules.  If the module is optimized for an
     * application, the model of that application is used; otherwise the default
     * application properties model is returned.
	 */
	private static ApplicationPropertiesModel getApplicationPropertiesModelForModule(IFlexProject flexProject, 
		IMXMLEditor editor)
	{
		ApplicationPropertiesModel newPropertiesModel = null;
		// The editor's project-relative path is how the module entry for this document is looked
		// up.
		IPath pathToEditor = editor.getCurrentActiveDocument().getIFile().getProjectRelativePath();
		Module module = Module.getModuleForEditorPath(flexProject, pathToEditor);
		
		// Only optimized modules have an optimization context, which is resolved as a file path
		// inside the project.
		if (module != null && module.isOptimizeEnabled())
		{
			IFile mainFile = flexProject.getProject().getFile(module.getOptimizationContext());
			if (mainFile != null && mainFile.exists())
			{
				IBaseMXMLModel designModel = DesignModelManager.getSharedMXMLModel(mainFile);
				if (designModel != null)
				{
					newPropertiesModel = new ApplicationPropertiesModel((IMXMLItem) designModel.getRootItem());
					newPropertiesModel.setEclipseEditor(editor);
				}
			}
		}
        // Covers a missing module entry, optimization turned off, or a missing context file.
        if (newPropertiesModel == null)
		{
            newPropertiesModel = getDefaultApplicationPropertiesModel(flexProject, editor);
		}
		return newPropertiesModel;		
	}
	
	/**
	 * Displays a dialog for the user to browse for a theme (SWC).
	 */
	private void selectTheme() 
	{
		IActionScriptProject activeFlexProject = EditorUtility.getActiveActionScriptOrFlexProject(getSite().getPage());
		ThemePickerDialog dialog = new ThemePickerDialog(fParentComposite.getShell(), activeFlexProject);
		dialog.create();
		
		// Set the initial size to center on the Eclipse main window
		Point r = fParentComposite.getShell().getLocation();
		r.x = r.x + fParentComposite.getShell().getSize().x / 2 - 400;
		r.y = r.y + fParentComposite.getShell().getSize().y / 2 - 250;
		dialog.getShell().setBounds(r.x, r.y, 800, 500);
		
		dialog.getShell().setSize(800, 500);
		dialog.getShell().setText(Messages.getString("appearance.theme.selectTheme")); //$NON-NLS-1$
		
		// Changes are made on a clone of the settings and take effect only when
		// setProjectDescription commits them.
		IMutableActionScriptProjectSettings asSettings = activeFlexProject.getProjectSettingsClone();
		
		// Short-circuit evaluation means the dialog is opened only when a settings clone was
		// obtained.
		if (asSettings != null && dialog.open() == Window.OK)
		{
			if (dialog.hasThemeChanged())
			{
				IFlexTheme currentTheme = dialog.getTheme();
				// A default theme is shown by the default-theme message rather than by its own
				// name.
				if (!currentTheme.isDefault())
				{
					fThemeName = currentTheme.getName();
				}
				else
				{
					fThemeName = Messages.getString("appearance.theme.default");
				}
				
				if (!dialog.getTheme().isDefault())
				{
					asSettings.setFlexTheme(dialog.getTheme());
				}
				else
				{
					// For a default choice, an MX-only Flex 4 project gets the Halo theme set
					// explicitly, and other projects clear the theme with null.
					if (activeFlexProject.isSDK4MXOnlyProject())
					{
						// In flex 4, mx-only sdks, Halo is the default.
						IFlexTheme defaultTheme = asSettings.getFlexSDK().getThemeFetcher(asSettings).getHaloTheme();
						asSettings.setFlexTheme(defaultTheme);
					}
					else
					{
						asSettings.setFlexTheme(null);
					}
				}
				// Commits the theme change to the project, which also triggers
				// projectDescriptionChanged.
				setProjectDescription(activeFlexProject, asSettings);
			}
		}
		
		// Checked whether or not the dialog returned OK, because themes can be deleted in the
		// dialog even when it is cancelled.
		if (asSettings != null && dialog.hasThemeDeleted())
		{
			IFlexTheme currentTheme = asSettings.getFlexTheme(); 
			// A theme whose file still exists keeps its name; otherwise the theme is cleared,
			// committed, and the project's default theme name is shown.
			if (currentTheme != null && currentTheme.getLocation(asSettings).toFile().exists())
			{
				String theme = currentTheme.getName();
                fThemeName = theme;
			}
			else
			{
				asSettings.setFlexTheme(null);
				setProjectDescription(activeFlexProject, asSettings);
				fThemeName = FlexThemeUtility.getDefaultThemeForProject(activeFlexProject).getName();
				fThemeLink.setText("<A>" + fThemeName + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Recomputes the theme link and style stack from the possibly updated settings.
		updateAppearance();
	}
	
	private void setProjectDescription(final IActionScriptProject project, final IMutableActionScriptProjectSettings description)
	{
		final boolean[] result = new boolean[] { true };
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try	
		{
			// Runs in the UI thread (fork false) and cannot be cancelled; a CoreException from the
			// project is logged inside, and other exceptions are logged by the outer catch.
			dialog.run(false, false, new IRunnableWithProgress()
				{
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						try
						{
							project.setProjectDescription(description, monitor);
						}
						catch (CoreException e)
						{
							GlobalLog.log(e.getLocalizedMessage(), e);
							result[0] = false;
						}
					}
				});				
		}
		catch(Exception e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}
	
	@Override
	protected Control createMainControl(Composite parent)
	{		
		// Kept for the picker dialog's parent shell, for re-layout, and for the rebuild in
		// attachToEditor.
		fParentComposite = parent;
		
		// The scrolled composite expands its content to fill the view both ways and scrolls to the
		// focused control.
		ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolled.setShowFocusedControl(true);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		
		Composite mainComposite = new NaturalHeightScrollable(scrolled, SWT.NONE, 256);		
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The theme group is created before the style group, and both exist before
		// updateAppearance touches their widgets.
		createThemeGroup(mainComposite);
		createStyleGroup(mainComposite);
		updateAppearance();
		mainComposite.layout();
		
		FormUtilities.setFormScrollbarIncrements(scrolled);
		// Content is set after layout so the scrolled composite sees the laid-out size.
		scrolled.setContent(mainComposite);
		
		return scrolled;
	}

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.IFormViewPart#setFocus()
     */
	public void setFocus()
	{
        // Focusing the view routes global actions to document handling.
        useDocumentActions();
		
		// XXX This can be null on first start up.
        if (fParentComposite != null)
        {
            fParentComposite.setFocus();
        }
	}

	@Override
	protected void setState(final int newState)
	{
		// Do nothing if we're already disposed
		if (myParentComposite.isDisposed())
		{
			return;
		}

		// If the active project is not a Flex project, show the non-Flex description
		IActionScriptProject activeFlexProject = getActiveProject();
		// A null project falls through to the base behaviour; only a known non-Flex project shows
		// the non-Flex message.
		if (activeFlexProject != null && !(activeFlexProject instanceof IFlexProject))
		{
			Display.getDefault().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						if (!myStateLabel.isDisposed())
						{
							myStateLabel.setText(Messages.getString("appearance.style.description.nonflex"));
							showView(myStateLabel);
						}
					}
				});
		}
		else 
		{
			// The base class sets its state first, then the theme and style sections are refreshed
			// to match it.
			super.setState(newState);
			updateAppearance();
		}
	}
	
	/**
	 * Sets the appropriate part of the style stack to be visible: either the style content, or a message describing
	 * why the styles content is not shown.
	 */
	private void setStylesAvailable(final boolean isAvailable)
	{
		if (isAvailable)
		{
			assert fStyleContent != null;
			// The content composite must be a child of fStyleComposite for the StackLayout to show
			// it.
			fStyleStack.topControl = fStyleContent.getComposite();
		}
		else
		{
			fStyleStack.topControl = fStyleDescriptionLabel;
		}
		
		// Without a re-layout, changing topControl would not appear on screen.
		fStyleComposite.layout();
	}

	private IActionScriptProject getActiveProject()
	{
		MXMLEditor editor = null;
		// The listener's current editor is preferred; the workbench's active editor is used only
		// before a listener exists.
		if (myEditorListener != null)
		{
			editor = myEditorListener.getCurrentEditor();
		}
		else
		{
			IFlexEditor e = EditorUtility.getActiveEditor();
			editor = (e instanceof MXMLEditor) ? (MXMLEditor) e : null;
		}
		
		IActionScriptProject activeFlexProject = null;
		// The project is resolved from the page of the editor's active nested editor, so no editor
		// means no project.
		if (editor != null && editor.getActiveEditor() != null)
		{
			activeFlexProject = EditorUtility.getActiveActionScriptOrFlexProject(editor.getActiveEditor().getSite().getPage());
		}
		
		return activeFlexProject;
	}
	
	private void updateAppearance()
	{
		Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					IActionScriptProject activeFlexProject = getActiveProject();
					// -1 stands for "no project or no SDK"; in that case the stack and description
					// are left unchanged.
					int sdkMajorVersion = -1;
					if (activeFlexProject != null)
					{
						IFlexSDK sdk = activeFlexProject.getProjectSettings().getFlexSDK();
						if (sdk != null)
						{
							sdkMajorVersion = sdk.getVersion().getMajor();
						}
					}
					
					if (fStyleDescriptionLabel != null && !fStyleDescriptionLabel.isDisposed())
					{
						// The checks run in order: compatibility mode, then SDK 3, then invalid
						// model. For example, SDK 4 in compatibility mode shows the compatibility
						// message even when the model is also invalid.
						if (sdkMajorVersion >= 4 && activeFlexProject != null && activeFlexProject.getProjectSettings().isFlex3CompatibilityMode())
						{
							// Flex 4 with Flex 3 Compatability flag is set
							setStylesAvailable(false);
							fStyleDescriptionLabel.setText(Messages.getString("appearance.style.description.flex3Compatibility"));
						}
						else if (sdkMajorVersion == 3)
						{
							// Flex 3 style declarations are not supported 
							setStylesAvailable(false);
							fStyleDescriptionLabel.setText(Messages.getString("appearance.style.description.flex3"));
						}
						else if (fInvalidModel)
						{
							// The design model is invalid
							setStylesAvailable(false);
							fStyleDescriptionLabel.setText(Messages.getString("appearance.style.description.invalidDesignModel"));							
						}
						else 
						{
							if (sdkMajorVersion != -1)
							{
								// Either 4 and non-compat mode or the default project
								if (fStyleContent == null)
								{
									IFlexEditor e = EditorUtility.getActiveEditor();
									if (e instanceof MXMLEditor)
									{
										createStyleContent((MXMLEditor) e);
									}
								}
								
								// The content is shown only if creation succeeded; otherwise the
								// stack keeps its previous top control.
								if (fStyleContent != null)
								{
									setStylesAvailable(true);
								}
								// Clear out the description
								fStyleDescriptionLabel.setText("");
							}
						}
					}
					
					// Guarantees a non-null name before the length check below.
					if (fThemeName == null)
					{
						fThemeName = Messages.getString("appearance.theme.default");
					}
					
					// The theme section is recomputed only while the base view's current state is
					// 0.
					if (myCurrentState == 0)
					{
						if (activeFlexProject != null)
						{
							// Library projects show neither a theme label nor a theme name.
							if (!(activeFlexProject instanceof IFlexLibraryProject))
							{
								IActionScriptProjectSettings asSettings = activeFlexProject.getProjectSettings();
								if (asSettings != null)
								{
									IFlexTheme currentTheme = asSettings.getFlexTheme();
									fThemeLabel.setText(Messages.getString("appearance.theme.current"));
									// No theme, or the default theme, displays the project's
									// default theme name; if the project has no default, the label
									// and name are blanked.
									if (currentTheme == null || currentTheme.isDefault())
									{
										IFlexTheme flexTheme = FlexThemeUtility.getDefaultThemeForProject(activeFlexProject);
										if (flexTheme != null)
										{
                                            fThemeName = flexTheme.getName();
										}
										else
										{
                                            fThemeName = "";
                                            fThemeLabel.setText("");
										}
									}
									else
									{
										String theme = currentTheme.getName();
                                        fThemeName = theme;
									}
								}
							}
							else
							{
                                fThemeName = "";
				fThemeLabel.setText("");
							}
							
							if (fThemeLabel != null) 
							{
								fThemeLabel.setEnabled(true);
							}
							
							if (fThemeLink != null)
							{
								fThemeLink.setEnabled(true);
							}
						}
						else 
						{
							if (sdkMajorVersion == 3)
							{
                                fThemeName = Messages.getString("appearance.theme.default.flex3");
							}
							else
							{
                                fThemeName = Messages.getString("appearance.theme.default");
							}
						}						
				
						if (fThemeLink != null && !fThemeLink.isDisposed())
						{
							// TODO This should be fixed to define the size in terms of the group size, which changes with font sizes
							int maxStringSize = 20;
							// Long names are cut to keep the group narrow: a 25-character name
							// shows its first 18 characters plus "...", which is 21 characters,
							// and the tooltip keeps the full name.
							if (fThemeName.length() > maxStringSize)
							{
								fThemeLink.setText("<A>" + fThemeName.substring(0, maxStringSize - 2) + "..." + "</A>"); //$NON-NLS-1$
							}
							else
							{
								fThemeLink.setText("<A>" + fThemeName + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							fThemeLink.setToolTipText(fThemeName);
							// Re-layout lets the group fit the new link text.
							fThemeGroup.layout();
						}				
					}
					
					if (fParentComposite != null && !fParentComposite.isDisposed())
					{
						fParentComposite.layout();
					}
				}
			});
	}

	@Override
	public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings)
	{
		if (myEditorListener != null)
		{
			MXMLEditor currentEditor = myEditorListener.getCurrentEditor();
			if (currentEditor != null)
			{
				IProject p = EditorUtility.getProjectForEditor(currentEditor);
				// Only settings changes in the current editor's project cause a refresh.
				if (project.getProject().equals(p))
				{
					// XXX have to do this little dance to get the
					// appearance view to update the model and whatnot.
					myEditorListener.attachToEditor(null);
					// Attaching null first yields a null model and an invalid state; re-attaching
					// then rebuilds the model and theme from the updated settings.
					if (myEditorListener != null)
					{
						myEditorListener.attachToEditor(currentEditor);
					}
				}
			}
		}
	}
	
    /**
     * Sets the global actions to work with styles form
     */
    public static void useFormActions()
    {
        // Static, so the styles form can switch actions without a view reference; this does
        // nothing before the actions are created.
        if (fEditorActions != null)
        {
            fEditorActions.useFormActions();
        }
    }

    /**
     * Sets the global actions to work with documents.
     */
    public static void useDocumentActions()
    {
        // Also called from setFocus.
        if (fEditorActions != null)
        {
            fEditorActions.useDocumentActions();
        }
    }

    /**
     * Sets the global actions to work with the editor.
     */
    public static void useEditorActions()
    {
        // Does nothing until createStyleContent has created the shared actions.
        if (fEditorActions != null)
        {
            fEditorActions.useEditorActions();
        }
    }
}
