/*
 * Builds and runs the project property page for compiler settings: it shows an SDK chooser, target
 * player version boxes, compiler option check boxes, and optional namespace/manifest, HTML wrapper
 * and telemetry groups, all loaded from the project's saved settings. The nested sections and the
 * SDK chooser are Observables with this page as their Observer, so every edit reaches update(),
 * which calls validate() to run the checks in order and stop at the first failure. On apply,
 * applyProjectSettings copies widget state into a clone of the settings through updateASSettings,
 * saves library manifest entries separately, and writes the clone back. A project listener
 * schedules a UI job that refreshes the controls when the settings change elsewhere, and hiding
 * the page offers to save unsaved edits.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.compiler.BuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.ICompilerArgumentValidator;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.parameterui.UIUtilsBase;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexide.editorcore.ui.project.dialogs.FTEMessageDialog;
import com.adobe.flexide.editorcore.ui.sdks.FlashSDKChooserControl;
import com.adobe.flexide.editorcore.ui.sdks.FlexSDKChooserControl;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Acts as Observer for the SDK chooser and its own sections, so their edits trigger revalidation,
 * and as a project listener, so that settings saved elsewhere are pushed back into the controls
 * through projectDescriptionChanged.
 */
public class CompilerPropertyPage extends AbstractFlexProjectPropertyPage implements Observer,
		IActionScriptProjectListener
{
	// The Additional Compiler Arguments widgets
	private final class AdditionalCompilerArgsSection extends Observable
	{
		/**
		 * Multi-line field whose trimmed text is both validated by the compiler argument validator
		 * and compared with the saved value when settings are applied.
		 */
		private Text fAdditionalCompilerArgs;
		private Label additionalArgsLabel;

		/**
		 * Builds a label and a wrapping text field in an EnablingComposite, fills the field from
		 * the saved project settings, and notifies observers (the page) on every keystroke so the
		 * arguments are revalidated while typing.
		 */
		public AdditionalCompilerArgsSection(Composite parent)
		{
			Composite composite;
			{
				composite = new EnablingComposite(parent, SWT.NONE);
				composite.setFont(parent.getFont());

				// No outer margins from initGridLayout, then a top margin of 4 vertical dialog
				// units (half a line height) to separate the field from the check boxes above it.
				GridLayout gridLayout = initGridLayout(new GridLayout(1, false), false);
				gridLayout.marginTop = convertVerticalDLUsToPixels(4);
				composite.setLayout(gridLayout);
				composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			}

			// The text field
			{
				// the label for the text field
				additionalArgsLabel = new Label(composite, SWT.NONE);
				additionalArgsLabel.setText(FlexProjectUI
						.getString("properties.FlexLocalCompilePropertyPage.additionalCompilerArgs.desc"));
				fAdditionalCompilerArgs = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
				fAdditionalCompilerArgs.setFont(composite.getFont());
				fAdditionalCompilerArgs.setText(getActionScriptProject().getProjectSettings()
						.getAdditionalCompilerArgs());

				GridData gridData;
				gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
				// The GC is only used to measure the parent's font, and it is disposed once both
				// hints are set.
				GC gc = new GC(parent);
				FontMetrics fm = gc.getFontMetrics();
				// show 5 rows of entry
				gridData.heightHint = 5 * fm.getHeight();
				// show 85 columns
				gridData.widthHint = 85 * fm.getAverageCharWidth();
				fAdditionalCompilerArgs.setLayoutData(gridData);
				gc.dispose();

				// Each text change notifies observers, which makes the page run validate() and so
				// the compiler argument validator.
				fAdditionalCompilerArgs.addModifyListener(new ModifyListener()
				{
					public void modifyText(ModifyEvent e)
					{
						fireEvent();
					}
				});
			}
		}

		/**
		 * Lets the page's asynchronous refresh job skip this section when the page has already
		 * been closed.
		 */
		public boolean isDisposed()
		{
			return fAdditionalCompilerArgs.isDisposed();
		}

		/**
		 * setChanged must come first; without it java.util.Observable skips notifyObservers and
		 * the page would not revalidate.
		 */
		protected void fireEvent()
		{
			setChanged();
			notifyObservers();
		}

		/**
		 * Leading and trailing whitespace is removed, so text that differs from the saved value
		 * only by surrounding blanks counts as unchanged when applying.
		 */
		public String getCompilerArgs()
		{
			return fAdditionalCompilerArgs.getText().trim();
		}

		/**
		 * Restoring defaults leaves the typed compiler arguments as they are.
		 */
		public void performDefaults()
		{

		}

		/**
		 * Overwrites whatever is typed with the saved value; the page calls this when it becomes
		 * visible and when the saved arguments differ from the field.
		 */
		public void refresh()
		{
			// reload the arguments from the current project settings
			fAdditionalCompilerArgs.setText(getActionScriptProject().getProjectSettings()
					.getAdditionalCompilerArgs());
		}
	}

	/**
	 * Four check boxes that depend on each other: generating the wrapper enables version detection
	 * and history management, and version detection enables express install.
	 */
	private final class HTMLWrapperSection extends Observable
	{
		private Button fGenerateHtmlWrapperButton;
		private Button fDetectFlashVersion;
		private Button fUseExpressInstall;
		private Button fUseHistoryManagement;
		// flex library doesn't have html wrapper
		private boolean fEnableHtmlWrapper = true;

		/**
		 * Projects that are neither IFlexProject nor FlexLibraryProject keep the default of true,
		 * so only a FlexLibraryProject turns the wrapper options off.
		 */
		public HTMLWrapperSection(Composite parent)
		{
			GridData gd;
			IActionScriptProject actionScriptProject = getActionScriptProject();
			if (actionScriptProject instanceof IFlexProject)
			{
				fEnableHtmlWrapper = true;
			}
			else if (actionScriptProject instanceof FlexLibraryProject)
			{
				fEnableHtmlWrapper = false;
			}

			Composite composite = new EnablingComposite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			composite.setLayout(initGridLayout(new GridLayout(1, false), false));
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// Three-column group where every check box spans all columns, so each box sits on its
			// own row.
			Group htmlWrapperGroup = new Group(composite, SWT.NONE);
			GridLayout groupLayout = new GridLayout();
			groupLayout.numColumns = 3;
			htmlWrapperGroup.setLayout(groupLayout);

			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalSpan = groupLayout.numColumns;
			htmlWrapperGroup.setLayoutData(gd);
			htmlWrapperGroup.setText(FlexProjectUI
					.getString("CompilerPropertyPage.headingForGroupBox")); //$NON-NLS-1$
			htmlWrapperGroup.setFont(parent.getFont());

			fGenerateHtmlWrapperButton = new Button(htmlWrapperGroup, SWT.CHECK);

			gd = new GridData();
			gd.horizontalSpan = groupLayout.numColumns;
			fGenerateHtmlWrapperButton.setLayoutData(gd);
			fGenerateHtmlWrapperButton.setText(FlexProjectUI
					.getString("CompilerPropertyPage.checkboxGenerateHTMLWrapperFile")); //$NON-NLS-1$
			fGenerateHtmlWrapperButton.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					fireEvent();
				}
			});

			// Create a composite to hold the 'Detect Flash Version' checkbox.
			Composite versionLine = new Composite(htmlWrapperGroup, SWT.NONE);

			// The detect-version box sits in its own zero-margin composite inside the group.
			GridData versionLineIndent = new GridData();
			versionLine.setLayoutData(versionLineIndent);

			GridLayout versionLayout = new GridLayout();
			versionLayout.numColumns = 3;
			versionLayout.makeColumnsEqualWidth = false;
			versionLayout.marginHeight = 0;
			versionLayout.marginWidth = 0;
			versionLine.setLayout(versionLayout);

			fDetectFlashVersion = new Button(versionLine, SWT.CHECK);

			gd = new GridData();
			gd.horizontalSpan = groupLayout.numColumns;
			fDetectFlashVersion.setLayoutData(gd);
			fDetectFlashVersion
					.setText(FlexProjectUI.getString("CompilerPropertyPage.checkboxDetectFlashVersion")); //$NON-NLS-1$
			// Version detection and express install are loaded from the settings for every project
			// type, unlike the generate and history boxes, which load only when the wrapper is
			// enabled.
			fDetectFlashVersion.setSelection(actionScriptProject.getProjectSettings()
					.isHTMLPlayerVersionCheck());
			fDetectFlashVersion.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					fireEvent();
				}
			});

			fUseExpressInstall = new Button(htmlWrapperGroup, SWT.CHECK);

			gd = new GridData();
			gd.horizontalSpan = groupLayout.numColumns;
			// The 20 pixel indent places express install under the version detection box it
			// depends on.
			gd.horizontalIndent = 20;
			fUseExpressInstall.setLayoutData(gd);
			fUseExpressInstall
					.setText(FlexProjectUI.getString("CompilerPropertyPage.checkboxUseFlashExpressInstall")); //$NON-NLS-1$
			fUseExpressInstall.setSelection(actionScriptProject.getProjectSettings()
					.isHTMLExpressInstall());
			fUseExpressInstall.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					fireEvent();
				}
			});

			fUseHistoryManagement = new Button(htmlWrapperGroup, SWT.CHECK);

			gd = new GridData();
			gd.horizontalSpan = groupLayout.numColumns;
			fUseHistoryManagement.setLayoutData(gd);
			fUseHistoryManagement.setText(FlexProjectUI
					.getString("CompilerPropertyPage.EnableHistoryManagement")); //$NON-NLS-1$
			fUseHistoryManagement.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					fireEvent();
				}
			});

			// When the wrapper is disabled, the generate and history boxes keep SWT's initial
			// unchecked state.
			if (fEnableHtmlWrapper)
			{
				fGenerateHtmlWrapperButton.setSelection(actionScriptProject.getProjectSettings()
						.isGenerateHTMLWrappers());
				fUseHistoryManagement.setSelection(actionScriptProject.getProjectSettings()
						.isEnableHistoryManagement());
			}
			// Runs after the selections are loaded so the first enablement matches the saved
			// values.
			updateFieldEnablement();

		}

		/**
		 * Called from the page's dispose; the section holds nothing that needs releasing.
		 */
		public void dispose()
		{
		}

		/**
		 * Enablement is updated before observers run, so the page validates against the dependent
		 * boxes already enabled or disabled for this click.
		 */
		protected void fireEvent()
		{
			updateFieldEnablement();
			setChanged();
			notifyObservers();
		}

		/**
		 * Example: generate checked and detect unchecked gives detect enabled, express install
		 * disabled and history enabled. Disabled boxes keep their checked state, and the getters
		 * and updateASSettings still read it.
		 */
		private void updateFieldEnablement()
		{
			boolean isGenerateHTMLWrappers = isGenerateHTMLWrappers();
			// Only here is the generate box disabled; when the wrapper is enabled nothing disables
			// it, so it never needs re-enabling.
			if (!fEnableHtmlWrapper)
			{
				isGenerateHTMLWrappers = false;
				fGenerateHtmlWrapperButton.setEnabled(isGenerateHTMLWrappers);
			}

			fDetectFlashVersion.setEnabled(isGenerateHTMLWrappers);

			boolean isDetectFlashVersion = isGenerateHTMLWrappers && isDetectFlashVersion();
			fUseExpressInstall.setEnabled(isDetectFlashVersion);

			fUseHistoryManagement.setEnabled(isGenerateHTMLWrappers);
		}

		public boolean isGenerateHTMLWrappers()
		{
			return fGenerateHtmlWrapperButton.getSelection();
		}

		public boolean isDetectFlashVersion()
		{
			return fDetectFlashVersion.getSelection();
		}

		public boolean isUseExpressInstall()
		{
			return fUseExpressInstall.getSelection();
		}

		/**
		 * Also resets the page's player radio buttons to the SDK minimum, and
		 * updateFlashPlayerOptions copies that SDK version into the version boxes. Nothing changes
		 * when the wrapper is disabled.
		 */
		public void performDefaults()
		{
			if (fEnableHtmlWrapper)
			{
				fGenerateHtmlWrapperButton.setSelection(true);
				fDetectFlashVersion.setSelection(true);
				fUseSDKPlayerButton.setSelection(true);
				fUseSpecificPlayerButton.setSelection(false);
				updateFlashPlayerOptions();
				fUseExpressInstall.setSelection(true);
				fUseHistoryManagement.setSelection(true);
				updateFieldEnablement();
			}
		}

		public boolean isEnableHistoryManagement()
		{
			return fUseHistoryManagement.getSelection();
		}
	}

	/**
	 * Edits one namespace URI and manifest file pair for library projects that are not
	 * ActionScript-only; the page creates it only for those.
	 */
	private final class NamespaceManifestSection extends Observable
	{
		private Text fNamespace;
		private Text fManifestFile;

		public NamespaceManifestSection(Composite parent)
		{
			Composite composite;
			XMLNamespaceManifestPath[] paths;
			{
				// Three columns: a label, a stretching text field, and a third cell that holds the
				// browse button on the manifest row.
				composite = new EnablingComposite(parent, SWT.NONE);

				GridLayout layout = new GridLayout(3, false);
				layout.marginWidth = 0;
				composite.setLayout(layout);

				composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING,
						true, false));
			}

			// namespace row
			{
				Label label = new Label(composite, SWT.NONE);
				label.setText(FlexProjectUI
						.getString("properties.FlexLocalCompilerPropertyPage.namespaceLabel"));

				// get existing values
				IFlexLibraryProject flexLibrary = (IFlexLibraryProject) getActionScriptProject();
				// The cast relies on the page creating this section only when fIsLibrary is true.
				paths = flexLibrary.getFlexLibraryProjectSettings()
						.getManifestPaths();

				fNamespace = new Text(composite, SWT.SINGLE | SWT.BORDER);
				fNamespace.setLayoutData(new GridData(SWT.FILL,
						GridData.CENTER, true, false));
				// Only the first saved entry is shown; applyProjectSettings replaces the whole
				// list with this one pair or with an empty list.
				if (paths.length > 0)
				{
					fNamespace.setText(paths[0].getXmlNamespace());
				}
				fNamespace.addModifyListener(new ModifyListener()
				{
					public void modifyText(ModifyEvent e)
					{
						fireEvent();
					}
				});

				// Empty label fills the third column so the namespace field lines up with the
				// manifest field.
				label = new Label(composite, SWT.NONE);
				label.setText("");
			}

			// manifest file row
			{
				Label label = new Label(composite, SWT.NONE);
				label.setText(FlexProjectUI
						.getString("properties.FlexLocalCompilerPropertyPage.manifestFileLabel"));

				fManifestFile = new Text(composite, SWT.SINGLE | SWT.BORDER);
				fManifestFile.setLayoutData(new GridData(SWT.FILL,
						GridData.CENTER, true, false));
				if (paths.length > 0)
				{
					fManifestFile.setText(paths[0].getManifestPath().toOSString());
				}
				fManifestFile.addModifyListener(new ModifyListener()
				{
					public void modifyText(ModifyEvent e)
					{
						fireEvent();
					}
				});

				Button browseButton = new Button(composite, SWT.PUSH);
				browseButton.setText(FlexProjectUI
						.getString("properties.FlexLocalCompilerPropertyPage.browseDotDotDot"));
				browseButton.addSelectionListener(new SelectionAdapter()
				{
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						browseForManifestFile();
					}
				});
			}
		}

		/**
		 * Opens a file dialog at the project location, filtered to XML files; a null result means
		 * the dialog was cancelled and the field is left alone.
		 */
		protected void browseForManifestFile()
		{
			FileDialog fileDialog = new FileDialog(getShell());
			fileDialog.setFilterPath(getActionScriptProject().getProject().getLocation()
					.toOSString());
			fileDialog.setText(FlexProjectUI
					.getString("properties.FlexLocalCompilerPropertyPage.browseForManifestTitle"));
			fileDialog.setFilterExtensions(new String[] { "*.xml" });
			String manifestFullPathStr = fileDialog.open();
			if (manifestFullPathStr != null)
			{
				IPath manifestPath = new Path(manifestFullPathStr);

				// If this is within a source root, make it relative
				IContainer[] sourceRoots = getActionScriptProject().getSourceContainers();
				// The first source root whose location contains the chosen file wins; its file is
				// turned into a source-relative path. A file outside every root keeps its absolute
				// path.
				for (int i = 0; i < sourceRoots.length; i++)
				{
					if (sourceRoots[i].getLocation().isPrefixOf(manifestPath))
					{
						IPath relativePath = PathUtils.absoluteToRelative(manifestPath,
								sourceRoots[i].getLocation());
						manifestPath = getActionScriptProject().makeSourceRelativePath(
								sourceRoots[i].getFile(relativePath));
						break;
					}
				}

				// absolute paths are shown in OS form, relative ones as is
				fManifestFile.setText(manifestPath.isAbsolute() ? manifestPath.toOSString()
						: manifestPath.toString());
				// Notifies observers so the page revalidates the new manifest path.
				fireEvent();
			}
		}

		protected void fireEvent()
		{
			setChanged();
			notifyObservers();
		}

		/**
		 * Trimmed, so a namespace of only blanks counts as empty in validation and when applying.
		 */
		public String getNamespace()
		{
			return fNamespace.getText().trim();
		}

		public String getManifestFile()
		{
			return fManifestFile.getText().trim();
		}

		/**
		 * With both fields empty, applyProjectSettings removes the saved namespace/manifest entry.
		 */
		public void performDefaults()
		{
			fNamespace.setText(""); //$NON-NLS-1$
			fManifestFile.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Set in createContents before any of the has... checks that read it.
	 */
	private boolean fIsLibrary; // whether we are a library project
	private boolean fIsFlexBased;
	private Button fAccessibleSWFButton; // generate accessible SWF option
	private Button fStrictButton; // compiletime error checking option
	private Button fShowWarningsButton;
	private Button fIncludeNetmonSwcButton;
	private AdditionalCompilerArgsSection fAdditionalCompilerArgsSection;
	private HTMLWrapperSection fHTMLWrapperSection;
	private NamespaceManifestSection fNamespaceManifestSection;
	private Button fCopyDependentFiles;

	// Flex SDK controls
	private FlexSDKChooserControl fFlexSDKChooser;
	private Button fUseSDKPlayerButton;
	private Button fUseSpecificPlayerButton;

	private Button fEnableAdvancedTelemetryButton;

	private Text fVersionMajor;
	private Text fVersionMinor;
	private Text fVersionRevision;
	private Label fFirstDot;
	private Label fSecondDot;
	private EnablingComposite fVersionItems;
	/**
	 * Last target player version read from the settings; the refresh job overwrites the version
	 * boxes only when the saved version differs from this, so unsaved typing survives unrelated
	 * settings changes.
	 */
	private FlashPlayerVersion fCurrentlySavedVersion;
	private Button fFTEInMXComponentsButton;
	/**
	 * Sibling build paths page, found lazily; stays null until that page has been created in the
	 * dialog.
	 */
	private BuildPathsPropertyPage fBuildPathsPage;
	/**
	 * Library composition at page creation, used by the FTE enablement while the build paths page
	 * has not been found.
	 */
	private boolean fIsInitiallyMXOnly;
	private boolean fIsInitiallySparkOnly;
	/**
	 * Current and previous SDK choices, shifted by updateSDKChooserValues and restored by
	 * resetSDKChooserValues when the user turns down losing the FTE setting.
	 */
	private IFlexSDK fFlexSDK;
	private IFlexSDK fPreviousFlexSDK;
	private boolean fUseFlex3CompatMode;
	private boolean fPreviousUseFlex3CompatMode;
	private FlexSDKChooserControl.SDKType fPreviousFlexSDKType;
	private FlexSDKChooserControl.SDKType fFlexSDKType;
	/**
	 * Chosen once in createContents from the saved SDK; when true only fFlashSDKChooser exists,
	 * otherwise only fFlexSDKChooser.
	 */
	protected boolean fFlashSDK = false;

	// Flash SDK controls
	private FlashSDKChooserControl fFlashSDKChooser;

	/**
	 * Horizontal dialog units are a quarter of the average character width, so the 4 DLU
	 * horizontal spacing equals one character; DLU conversion needs initializeDialogUnits to have
	 * run first.
	 */
	protected GridLayout initGridLayout(GridLayout layout, boolean margins)
	{
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);

		if (margins)
		{
			layout.marginWidth = convertHorizontalDLUsToPixels(7);
			layout.marginHeight = convertVerticalDLUsToPixels(7);
		}
		else
		{
			layout.marginWidth = 0;
			layout.marginHeight = 0;
		}
		return layout;
	}

	/**
	 * Called when the page is about to be diposed, need to remove any listeners we have
	 */
	@Override
	public void dispose()
	{
		// The wrapper section exists only for web-launchable projects.
		if (fHTMLWrapperSection != null)
		{
			fHTMLWrapperSection.dispose();
		}
		// Pairs with the addProjectListener call in createContents.
		FlexProjectCore.getDefault().removeProjectListener(this);
	}

	/**
	 * Builds every control from the saved settings, registers observers, validates once and checks
	 * the build paths page; controls that depend on project type are created only when their
	 * has... check allows them.
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.adobe.flexbuilder.help.CompilerPropertyPage"); //$NON-NLS-1$

		// Must be set before the has... checks below, since they read it.
		fIsLibrary = false;
		IActionScriptProject actionScriptProject = getActionScriptProject();
		if (actionScriptProject instanceof IFlexLibraryProject)
		{
			fIsLibrary = true;
		}

		// The chooser kind is fixed for the page's life by the saved SDK; a null SDK gets the Flex
		// chooser.
		IFlexSDK flexSDK = actionScriptProject.getProjectSettings().getFlexSDK();
		if (flexSDK != null && flexSDK.isFlashSDK())
		{
			fFlashSDK = true;
		}

		// The main composite that everybody else attaches to
		Composite composite;
		initializeDialogUnits(parent);
		{
			// Controls are added straight to the parent rather than to a new composite.
			composite = parent;

			composite.setLayoutData(new GridData(SWT.FILL,
					SWT.FILL, true, true));
		}

		Control sdkChooserControl = null;

		// Create the FlexSDKChoose control
		if (fFlashSDK)
		{
			fFlashSDKChooser = new FlashSDKChooserControl(actionScriptProject.getProjectSettings());
			// Multi-platform library configurations cannot choose the Apollo option.
			if (fIsLibrary
					&& getFlexLibraryProject().getFlexLibraryProjectSettings()
							.useMultiPlatformConfig())
			{
				fFlashSDKChooser.setApolloChoiceEnabled(false);
			}
			fFlashSDKChooser.addObserver(this);
			sdkChooserControl = fFlashSDKChooser.createControl(composite);
		}
		else
		{
			fFlexSDKChooser = new FlexSDKChooserControl(actionScriptProject.getProjectSettings(),
					actionScriptProject.getFlexSDKFilter(), hasFlex3CompatibilityOption(), false);
			if (fIsLibrary
					&& getFlexLibraryProject().getFlexLibraryProjectSettings()
							.useMultiPlatformConfig())
			{
				fFlexSDKChooser.setApolloChoiceEnabled(false);
			}
			fFlexSDKChooser.addObserver(this);
			sdkChooserControl = fFlexSDKChooser.createControl(composite);
		}
		// Seeds fFlexSDK and the related fields so that the first chooser change has a previous
		// value to go back to.
		updateSDKChooserValues();
		sdkChooserControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// Create a group for the version items.
		addFlashPlayerOptions(composite);

		// Group for the compiler options
		Group wrapperGroup = new Group(composite, SWT.NONE);
		wrapperGroup.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		wrapperGroup.setText(FlexProjectUI
				.getString("properties.FlexLocalCompilePropertyPage.additionalCompilerArgs.group.title")); //$NON-NLS-1$
		wrapperGroup.setLayout(new GridLayout(1, false));

		// Add checkbox to enable FTE in MX components
		if (hasFTEInMXControls())
		{
			// Created only when hasFTEInMXControls allows it; other code checks that or null
			// before touching this box.
			fFTEInMXComponentsButton = new Button(wrapperGroup, SWT.CHECK);
			fFTEInMXComponentsButton.setText(FlexProjectUI
					.getString("properties.FlexLocalCompilePropertyPage.fte.desc"));
			fFTEInMXComponentsButton.setSelection(actionScriptProject.getProjectSettings()
					.isUseFTEInMXComponents());
			fFTEInMXComponentsButton.setEnabled(true); // intentionally not done
													   // in setFTEInMXComponentsButtonEnablement,
			// because that gets called a lot and this
			// would reset it every time.
			fFTEInMXComponentsButton.addSelectionListener(new SelectionListener()
			{
				// Only unchecking re-evaluates enablement; after that the starting-SDK guard in
				// setFTEInMXComponentsButtonEnablement no longer keeps the box as it is.
				public void widgetSelected(SelectionEvent e)
				{
					if (!fFTEInMXComponentsButton.getSelection())
					{
						setFTEInMXComponentsButtonEnablement();
					}
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}
		// Captured before the first enablement call, which uses them while the build paths page is
		// still unknown.
		fIsInitiallyMXOnly = actionScriptProject.isSDK4MXOnlyProject();
		fIsInitiallySparkOnly = actionScriptProject.isSDK4SparkOnlyProject();
		setFTEInMXComponentsButtonEnablement();

		// Copy dependent files check box
		fCopyDependentFiles = new Button(wrapperGroup, SWT.CHECK);
		fCopyDependentFiles.setText(FlexProjectUI
				.getString("properties.FlexLocalCompilePropertyPage.copyDependentFiles.desc"));
		fCopyDependentFiles.setSelection(actionScriptProject.getProjectSettings()
				.isCopyDependentFiles());
		// Libraries see this box disabled, but its state is still saved by updateASSettings.
		fCopyDependentFiles.setEnabled(!fIsLibrary); // only need enabled
													  // for applications

		// Generated accessible SWF check box
		if (hasGenerateAccessibleSWFOption())
		{
			// Exists only when hasGenerateAccessibleSWFOption allows it, and updateASSettings and
			// performDefaults use the same check before reading it.
			fAccessibleSWFButton = new Button(wrapperGroup, SWT.CHECK);
			fAccessibleSWFButton.setText(FlexProjectUI
					.getString("properties.FlexLocalCompilePropertyPage.accessibleSWF.desc"));
			fAccessibleSWFButton.setSelection(actionScriptProject.getProjectSettings()
					.isGenerateAccessibleSWF());
		}

		// compiletime error checking checkbox
		fStrictButton = new Button(wrapperGroup, SWT.CHECK);
		fStrictButton.setText(FlexProjectUI
				.getString("properties.FlexLocalCompilePropertyPage.strict.desc"));
		fStrictButton.setSelection(actionScriptProject.getProjectSettings().isStrictCompile());

		// coach
		fShowWarningsButton = new Button(wrapperGroup, SWT.CHECK);
		fShowWarningsButton.setText(FlexProjectUI
				.getString("properties.FlexLocalCompilePropertyPage.coach.desc"));
		fShowWarningsButton.setSelection(actionScriptProject.getProjectSettings().isShowWarnings());

		// Namespace and manifest, only on Library projects
		if (fIsLibrary
				&& !getFlexLibraryProject().getFlexLibraryProjectSettings()
						.isAsOnlyLibraryProject())
		{
			// Only libraries that are not ActionScript-only get this section; validate and
			// applyProjectSettings use the same condition before using it.
			fNamespaceManifestSection = new NamespaceManifestSection(wrapperGroup);
			fNamespaceManifestSection.addObserver(this);
		}

		// Additional compiler arguments text box
		fAdditionalCompilerArgsSection = new AdditionalCompilerArgsSection(wrapperGroup);
		// Every argument edit makes the page revalidate.
		fAdditionalCompilerArgsSection.addObserver(this);

		// Placed on the outer composite, below the compiler options group; updateASSettings relies
		// on it existing whenever the project is web-launchable.
		if (actionScriptProject.isWebLaunchable())
		{
			fHTMLWrapperSection = new HTMLWrapperSection(composite);
			fHTMLWrapperSection.addObserver(this);
		}

		// Adds nothing for Flex-based projects.
		createTelemetryControls(wrapperGroup);

		// Runs once so problems in the loaded settings show as soon as the page opens.
		validate();

		Dialog.applyDialogFont(composite);

		// Listen to project settings changes
		FlexProjectCore.getDefault().addProjectListener(this);

		// Picks up unsaved library choices from the build paths page if it is already open.
		checkForBuildPathsChanges();

		return composite;
	}

	private void createTelemetryControls(Composite parent)
	{

		// The telemetry button stays null here, and hasAdvancedTelemetryControls then reports no
		// telemetry controls.
		if (!doesProjectSupportTelemetry())
		{
			// telemetry is not supported.
			return;
		}

		Group telemetryGrop = new Group(parent, SWT.NONE);
		telemetryGrop.setText(FlexProjectUI
				.getString("properties.FlexLocalCompilePropertyPage.advancedTeletemetry"));

		GridData selectionData = new GridData(GridData.FILL_HORIZONTAL);
		telemetryGrop.setLayoutData(selectionData);

		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		telemetryGrop.setLayout(layout);

		Composite tempComposite = UIUtilsBase.createComposite(telemetryGrop, SWT.NONE, 1, 3, 5,
				SWT.VERTICAL, GridData.FILL_HORIZONTAL, false);

		fEnableAdvancedTelemetryButton = new Button(tempComposite, SWT.CHECK);
		fEnableAdvancedTelemetryButton.setText(FlexProjectUI
				.getString("properties.FlexLocalCompilePropertyPage.advancedTeletemetryButton"));

		UIUtilsBase
				.createHelpLink(
						tempComposite,
						FlexProjectUI
								.getString("properties.FlexLocalCompilePropertyPage.advancedTeletemetryHelpString"),
						"http://help.example/go/fb_advnaced_telemetry", true, 1);

		// Loads the button state from the saved settings after the group is built.
		initializeTelemetryControls();
	}

	private void initializeTelemetryControls()
	{
		fEnableAdvancedTelemetryButton.setSelection(getActionScriptProject().getProjectSettings()
				.isAdvancedTeletemetryEnabled());
	}

	private boolean doesProjectSupportTelemetry()
	{
		// making sure we have a pure as project
		IActionScriptProject project = getActionScriptProject();
		// Any IFlexBasedProject is excluded; every other project type supports telemetry.
		if (project instanceof IFlexBasedProject)
		{
			return false;
		}
		return true;
	}

	/**
	 * Reads the build paths page's unsaved library choices so this page follows them; runs at
	 * creation and each time the page becomes visible.
	 */
	private void checkForBuildPathsChanges()
	{

		// For MX-only and Spark-only libraries, disable the FTEInMX button
		if (fFTEInMXComponentsButton != null && !fFTEInMXComponentsButton.isDisposed())
		{
			// The lookup result is cached, so a page found once is reused.
			if (fBuildPathsPage == null)
			{
				fBuildPathsPage = getBuildPathsPage();
			}
			if (fBuildPathsPage != null)
			{
				// Either an MX-only or a Spark-only library forces the FTE box off and disabled;
				// otherwise the normal enablement rules apply.
				boolean disableFTEInMXComponents = fBuildPathsPage.getPropertiesPane()
						.getLibraryPathControl().isSettingToMXOnly()
						|| fBuildPathsPage.getPropertiesPane().getLibraryPathControl()
								.isSettingToSparkOnly();
				if (disableFTEInMXComponents)
				{
					fFTEInMXComponentsButton.setSelection(false);
					fFTEInMXComponentsButton.setEnabled(false);
				}
				else
				{
					setFTEInMXComponentsButtonEnablement();
				}
			}
		}

		// Only the Flex chooser has a Flex 3 compatibility option. The Spark-only flag comes from
		// the build paths page when it exists and from the saved project otherwise.
		if (!fFlashSDK)
		{
			// For Spark-only projects, disable the Flex 3 compat mode button
			if (fBuildPathsPage == null)
			{
				fBuildPathsPage = getBuildPathsPage();
			}
			boolean sparkOnly = false;
			if (fBuildPathsPage != null)
			{
				sparkOnly = fBuildPathsPage.getPropertiesPane().getIsSparkOnly();
			}
			else
			{
				sparkOnly = getActionScriptProject().isSDK4SparkOnlyProject();
			}
			if (fFlexSDKChooser != null && !fFlexSDKChooser.isDisposed())
			{
				fFlexSDKChooser.setFlex3CompatibilityForSparkOnlyProject(sparkOnly);
			}
		}
	}

	private BuildPathsPropertyPage getBuildPathsPage()
	{
		// The container is cast to PreferenceDialog, so this only works while the page is hosted
		// in one.
		PreferenceDialog d = (PreferenceDialog) getContainer();
		PreferenceManager preferenceManager = d.getPreferenceManager();
		@SuppressWarnings("unchecked")
		List<IPreferenceNode> nodes = preferenceManager.getElements(PreferenceManager.PRE_ORDER);
		// Walks every node in pre-order and returns the first application, library or Apollo build
		// paths page that has already been created; a node whose page is not created yet is
		// skipped.
		for (int i = 0; i < nodes.size(); i++)
		{
			IPreferenceNode node = nodes.get(i);
			if ((node.getId().equals("com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage") || node //$NON-NLS-1$
					.getId().equals("com.adobe.flexbuilder.project.ui.FlexLibraryBuildPathsPropertyPage")) //$NON-NLS-1$
					|| node.getId().equals("com.adobe.flexbuilder.editorcore.ui.project.ApolloBuildPathsPropertyPage")) //$NON-NLS-1$
			{
				if (node.getPage() != null)
				{
					return (BuildPathsPropertyPage) node.getPage();
				}
			}
		}
		return null;
	}

	private void setFTEInMXComponentsButtonEnablement()
	{
		// Nothing to do when the FTE box was never created.
		if (!hasFTEInMXControls())
		{
			return;
		}
		IActionScriptProject actionScriptProject = getActionScriptProject();
		// Only Flex projects and libraries with the Flex chooser; here fFlexSDKChooser is the
		// chooser that exists.
		if (!fFlashSDK && (actionScriptProject instanceof IFlexProject || fIsLibrary))
		{
			IFlexSDK flexSDK = fFlexSDKChooser.getFlexSDK();
			// Uses the initial library state until the build paths page is found, then that page's
			// live state.
			boolean mxOnly = (fIsInitiallyMXOnly && fBuildPathsPage == null)
					|| (fBuildPathsPage != null && fBuildPathsPage.getPropertiesPane()
							.getLibraryPathControl().getIsMXOnly());
			boolean sparkOnly = (fIsInitiallySparkOnly && fBuildPathsPage == null)
					|| (fBuildPathsPage != null && fBuildPathsPage.getPropertiesPane()
							.getLibraryPathControl().getIsSparkOnly());
			// Example: SDK 4.6 with compatibility mode off and neither MX-only nor Spark-only
			// gives enabled; SDK 3.5, or 4.6 in compatibility mode, gives disabled.
			boolean enabled = (flexSDK != null && flexSDK.getVersion().getMajor() >= 4)
					&& !fFlexSDKChooser.useFlex3CompatibilityMode() && !mxOnly && !sparkOnly;

			IFlexSDK startingSDK = getActionScriptProject().getProjectSettings().getFlexSDK();

			// When the saved SDK is below 4 and the box is checked, the box is left alone so the
			// stored choice is not cleared; in every other case disabling it also unchecks it.
			if (startingSDK == null || startingSDK.getVersion().getMajor() >= 4
					|| !fFTEInMXComponentsButton.getSelection())
			{
				fFTEInMXComponentsButton.setEnabled(enabled);
				if (!enabled)
				{
					fFTEInMXComponentsButton.setSelection(false);
				}
			}
		}
	}

	/**
	 * Two radio buttons choose between the SDK minimum player and a specific version typed into
	 * three boxes; the boxes are enabled only for the specific-version choice.
	 */
	private void addFlashPlayerOptions(Composite composite)
	{
		if (!hasTargetPlayerControls())
		{
			return;
		}

		IActionScriptProject actionScriptProject = getActionScriptProject();
		IActionScriptProjectSettings settings = actionScriptProject.getProjectSettings();

		Group playerGroup = new Group(composite, SWT.NONE);
		playerGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		playerGroup.setText(FlexProjectUI
					.getString("properties.FlexLocalCompilePropertyPage.playerSettings.group.title"));
		playerGroup.setLayout(new GridLayout(2, false));

		// 'Use minimum player version for ... ' radio button
		fUseSDKPlayerButton = new Button(playerGroup, SWT.RADIO);
		// The Flash SDK label is built from a format string with a fixed SDK name argument; the
		// Flex label is a plain string.
		if (fFlashSDK)
		{
			fUseSDKPlayerButton
					.setText(FlexProjectUI
							.formatString(
									"properties.FlexLocalCompilePropertyPage.playerSettings.useMinimumRequiredForFlashSDK",
									new String[]
									{ "AIR SDK " }));
		}
		else
		{
			fUseSDKPlayerButton
					.setText(FlexProjectUI
							.getString("properties.FlexLocalCompilePropertyPage.playerSettings.useMinimumRequiredForSDK"));
		}
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		fUseSDKPlayerButton.setLayoutData(gd);
		// The version boxes start with the saved target version even when the minimum radio is
		// selected.
		fCurrentlySavedVersion = settings.getTargetPlayerVersion();
		fUseSDKPlayerButton.setSelection(settings.isUseMinimumPlayerVersionForSDK());
		// Radio buttons send selection events on both select and deselect, so either listener
		// keeps the boxes and the validation in step.
		fUseSDKPlayerButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateFlashPlayerOptions();
				validate();
			}
		});

		// 'Require specific version' radio button.
		fUseSpecificPlayerButton = new Button(playerGroup, SWT.RADIO);
		gd = new GridData();
		gd.horizontalSpan = 1;
		fUseSpecificPlayerButton.setLayoutData(gd);
		fUseSpecificPlayerButton
				.setText(FlexProjectUI
						.getString("properties.FlexLocalCompilePropertyPage.playerSettings.useSpecificVersion"));
		// The two radios start as opposites of the saved use-minimum flag.
		fUseSpecificPlayerButton.setSelection(!settings.isUseMinimumPlayerVersionForSDK());
		fUseSpecificPlayerButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateFlashPlayerOptions();
				validate();
			}
		});

		// Put the version text boxes into a composite so that they can be
		// enabled separately.
		fVersionItems = new EnablingComposite(playerGroup, SWT.NONE);

		GridData versionLineIndent = new GridData();
		fVersionItems.setLayoutData(versionLineIndent);

		GridLayout versionLayout = new GridLayout();
		// Five columns: major, dot, minor, dot, revision.
		versionLayout.numColumns = 5;
		versionLayout.makeColumnsEqualWidth = false;
		versionLayout.marginHeight = 0;
		versionLayout.marginWidth = 0;
		fVersionItems.setLayout(versionLayout);

		// The player version text boxes and their labels.
		fVersionMajor = addVersionEditBox(fVersionItems, fCurrentlySavedVersion.getMajor());
		fFirstDot = new Label(fVersionItems, SWT.NONE);
		fFirstDot.setText("."); //$NON-NLS-1$

		fVersionMinor = addVersionEditBox(fVersionItems, fCurrentlySavedVersion.getMinor());
		fSecondDot = new Label(fVersionItems, SWT.NONE);
		fSecondDot.setText("."); //$NON-NLS-1$

		fVersionRevision = addVersionEditBox(fVersionItems, fCurrentlySavedVersion.getRevision());

		// Enable or disable the version items according to the value in the
		// 'use minimum' radio button.
		fVersionItems.setEnabled(!fUseSDKPlayerButton.getSelection());
	}

	/**
	 * With the minimum radio selected, the chosen SDK's target player version is copied into the
	 * boxes and they are disabled; with no SDK chosen the boxes keep their text but are still
	 * disabled.
	 */
	private void updateFlashPlayerOptions()
	{
		if (!hasTargetPlayerControls())
		{
			return;
		}

		if (fUseSDKPlayerButton.getSelection())
		{
			// Example: an SDK whose target player is 11.1.0 fills the boxes with 11, 1 and 0.
			IFlexSDK flexSDK = fFlashSDK ? fFlashSDKChooser.getFlashSDK() : fFlexSDKChooser
					.getFlexSDK();
			if (flexSDK != null)
			{
				FlashPlayerVersion defaultVersion = flexSDK.getTargetPlayerVersion();
				copyVersionIntoEditBoxes(defaultVersion);
			}
			fVersionItems.setEnabled(false);
		}
		else
		{
			// User can edit the version number
			fVersionItems.setEnabled(true);
		}
	}

	protected Text addVersionEditBox(Composite parent, int value)
	{
		Text versionEditBox = new Text(parent, SWT.BORDER);
		versionEditBox.setFont(parent.getFont());

		// Force edits to be either empty or numeric.
		versionEditBox.setText(Integer.toString(value));
		// Each edit is checked against the text it would produce: the part before the selection,
		// the inserted text, then the part after it.
		versionEditBox.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e)
			{
				String currentText = ((Text) e.widget).getText();
				String newText = currentText.substring(0, e.start) + e.text
						+ currentText.substring(e.end);
				// Allows zero to three digits: typing 5 after 10 gives 105 and is allowed, a
				// fourth digit or any letter is refused. An empty box is allowed and later fails
				// parsing in validatePlayerVersion.
				if (!newText.matches("\\d{0,3}")) //$NON-NLS-1$
				{
					e.doit = false;
				}
			}
		});
		// Every accepted change revalidates the whole page.
		versionEditBox.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validate();
			}
		});

		GridData gd = new GridData();
		GC gc = new GC(versionEditBox);
		gc.setFont(versionEditBox.getFont());
		// The width hint is the extent of three digits in the box's font, matching the three-digit
		// limit.
		Point size = gc.stringExtent("000");
		gc.dispose();
		gd.widthHint = size.x;

		versionEditBox.setLayoutData(gd);

		return versionEditBox;
	}

	private void copyVersionIntoEditBoxes(FlashPlayerVersion version)
	{
		if (!hasTargetPlayerControls())
		{
			return;
		}

		// Copy the given version into the three edit boxes.
		fVersionMajor.setText(Integer.toString(version.getMajor()));
		// Each setText fires the box's modify listener, so copying a version runs validate() once
		// per box.
		fVersionMinor.setText(Integer.toString(version.getMinor()));
		fVersionRevision.setText(Integer.toString(version.getRevision()));
	}

	public FlashPlayerVersion getTargetPlayerVersion()
	{
		// Convert the version from ascii to int values and create a
		// FlashPlayerVersion object.
		int major = Integer.parseInt(fVersionMajor.getText());
		// An empty box makes parseInt throw NumberFormatException; validatePlayerVersion catches
		// it and shows the all-digits error.
		int minor = Integer.parseInt(fVersionMinor.getText());
		int revision = Integer.parseInt(fVersionRevision.getText());
		// The fourth version component is always 0.
		return new FlashPlayerVersion(major, minor, revision, 0);
	}

	public boolean getIsUseMinimumPlayerForSDK()
	{
		return fUseSDKPlayerButton.getSelection();
	}

	/**
	 * Events for other projects are ignored by identity; the refresh itself runs later in a UI
	 * job, which is why each control is checked for disposal first.
	 */
	public void projectDescriptionChanged(final IActionScriptProject project,
			IActionScriptProjectSettings oldSettings)
	{
		if (project == getActionScriptProject())
		{
			final IActionScriptProject changedProj = project;
			// setSystem(true) keeps the job out of the progress views.
			UIJob job = new UIJob("Update SDK chooser") // $NON-NLS-1$
			{
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					if (fFlashSDK)
					{
						if (!fFlashSDKChooser.isDisposed())
						{
							fFlashSDKChooser.initFromProjectSettings(changedProj
									.getProjectSettings());
						}
					}
					else
					{
						if (!fFlexSDKChooser.isDisposed())
						{
							fFlexSDKChooser.initFromProjectSettings(changedProj
									.getProjectSettings());
						}
					}

					// fVersionMajor is null when the page has no target player controls.
					if (null != fVersionMajor && !fVersionMajor.isDisposed())
					{
						FlashPlayerVersion pv = changedProj.getProjectSettings()
								.getTargetPlayerVersion();
						// The boxes are overwritten only when the saved version really changed,
						// which keeps unsaved typing across unrelated settings changes.
						if (!pv.equals(fCurrentlySavedVersion))
						{
							fCurrentlySavedVersion = pv;
							copyVersionIntoEditBoxes(fCurrentlySavedVersion);
						}

					}

					// Uses the base page's two-argument equals helper; the field is reloaded only
					// when the saved arguments differ from the shown ones, and reloading replaces
					// typed text.
					if (!fAdditionalCompilerArgsSection.isDisposed()
							&& !(CompilerPropertyPage.this.equals(changedProj.getProjectSettings()
									.getAdditionalCompilerArgs(), fAdditionalCompilerArgsSection
									.getCompilerArgs())))
					{

						fAdditionalCompilerArgsSection.refresh();
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule();
		}
	}

	/**
	 * Maps the chooser's status onto the page message; only ERROR makes the page invalid and stops
	 * the validation chain, while INFO and WARNING let the later checks run.
	 */
	private boolean validateFlexSDKChooser()
	{
		IStatus status = null;

		if (fFlashSDK)
		{
			status = fFlashSDKChooser.validate();
		}
		else
		{
			status = fFlexSDKChooser.validate();
		}

		int severity = status.getSeverity();
		switch (severity)
		{
		case IStatus.OK:
			break;
		case IStatus.INFO:
		{
			setMessage(status.getMessage(), IMessageProvider.INFORMATION);
			break;
		}
		case IStatus.WARNING:
		{
			setMessage(status.getMessage(), IMessageProvider.WARNING);
			break;
		}
		case IStatus.ERROR:
		{
			setErrorMessage(status.getMessage());
			break;
		}
		default:
		{
			// Any other severity, such as CANCEL, trips the assertion when assertions are enabled
			// and otherwise counts as valid.
			assert false;
			break;
		}
		}

		// Returns false only for ERROR, which setValid(false) has already recorded.
		boolean isValid = severity != IStatus.ERROR;
		if (!isValid)
		{
			setValid(false);
		}
		return isValid;
	}

	/**
	 * Builds a builder configuration from the chosen SDK and the project's main application and
	 * asks a compiler argument validator about the typed arguments; a null result means valid.
	 * With no SDK or no main application the arguments are accepted unchecked.
	 */
	private boolean validateCompilerArguments()
	{
		String result = null;
		try
		{
			IFlexSDK flexSDK;
			if (fFlashSDK)
			{
				flexSDK = fFlashSDKChooser != null ? fFlashSDKChooser.getFlashSDK() : null;
			}
			else
			{
				flexSDK = fFlexSDKChooser != null ? fFlexSDKChooser.getFlexSDK() : null;
			}

			if (flexSDK != null)
			{
				IActionScriptProject asProject = getActionScriptProject();
				if (flexSDK != null && asProject != null && asProject.getMainApplication() != null)
				{
					ICompilerArgumentValidator argValidator = null;

					IBuilderSetupConfig setupData = new BuilderSetupConfig(asProject, flexSDK,
							asProject.getMainApplication(), null, null, null, false, null);

					try
					{
						// When the main application cannot be found, the configuration is rebuilt
						// around the project's ActionScript settings file and creation is tried
						// once more.
						argValidator = BuilderFactory.createCompilerArgumentValidator(setupData);
					}
					catch (FileNotFoundException e)
					{
						try
						{
							setupData = new BuilderSetupConfig(asProject, flexSDK, asProject
									.getProject().getFile(ActionScriptProjectSettings.AS_SETTINGS_FILE),
									null, null, null, false, null);

							argValidator = BuilderFactory.createCompilerArgumentValidator(setupData);
						}
						catch (FileNotFoundException e1)
						{
							// If the second attempt also fails, the message from the first failure
							// is shown.
							setErrorMessage(e.getLocalizedMessage());
							setValid(false);
							return false;
						}
					}

					// The validator returns null when the arguments are accepted, or an error
					// message.
					if (argValidator != null)
					{
						result = argValidator.validateCompilerArguments(
								fAdditionalCompilerArgsSection.getCompilerArgs(), fIsLibrary);
					}
				}
			}
		}
		catch (CoreException e)
		{
			// A CoreException from any of these steps becomes the error message shown on the page.
			result = e.getLocalizedMessage();
		}
		if (result == null)
		{
			return true;
		}

		setErrorMessage(result);
		setValid(false);

		return false;
	}

	/**
	 * Checks the typed version in order: the boxes must parse, then the version must reach the
	 * SDK's minimum, then the fixed 9.0.0 floor; the first failure sets the message and makes the
	 * page invalid.
	 */
	public boolean validatePlayerVersion()
	{
		// Absolute floor applied even when no SDK is chosen.
		FlashPlayerVersion flexBuilderMinimum = new FlashPlayerVersion(9, 0, 0, 0);
		try
		{
			// Check the target player against the minimum.
			FlashPlayerVersion pv = getTargetPlayerVersion();

			// Now we need to check with the flexSDK version
			IFlexSDK sdk = null;

			// Runs even with the minimum radio selected; the boxes then hold the SDK's own
			// version, so the SDK check passes.
			if (fFlashSDK)
			{
				sdk = fFlashSDKChooser.getFlashSDK();
			}
			else
			{
				sdk = fFlexSDKChooser.getFlexSDK();
			}

			if (sdk != null)
			{
				FlashPlayerVersion sdkMinVersion = null;
				if (fFlashSDK)
				{
					// A Flash SDK is checked against the next-generation compiler's minimum, a
					// Flex SDK against its own target player version.
					sdkMinVersion = ProjectUtil.getMinimumPlayerVersionForNextGenCompiler();
				}
				else
				{
					sdkMinVersion = sdk.getTargetPlayerVersion();
				}

				// Example: a Flex SDK targeting 10.2.0 with 10.1.5 typed fails here and the
				// message names 10.2.0.
				if (pv.compareTo(sdkMinVersion) < 0)
				{
					String errorMessage;
					if (fFlashSDK)
					{
						String resourceStr = "CompilerPropertyPage.specifyMinimumFlashPlayerVersionFlashSDK"; //$NON-NLS-1$
						errorMessage = MessageFormat.format(
								FlexProjectUI.getString(resourceStr), new Object[]
								{ "AIR SDK ", //$NON-NLS-1$
										sdkMinVersion.toString('.', true, false) });
					}
					else
					{
						String resourceStr = "CompilerPropertyPage.specifyMinimumFlashPlayerVersionSDK"; //$NON-NLS-1$
						errorMessage = MessageFormat.format(
								FlexProjectUI.getString(resourceStr), new Object[]
								{ sdkMinVersion.toString('.', true, false) });
					}
					setErrorMessage(errorMessage);
					setValid(false);
					return false;
				}
			}

			// Example: 8.0.0 typed with no SDK chosen skips the SDK check and fails this floor.
			if (pv.compareTo(flexBuilderMinimum) >= 0)
			{
				return true;
			}

			String errorMessage = MessageFormat.format(
					FlexProjectUI.getString("CompilerPropertyPage.specifyMinimumFlashPlayerVersion"), new Object[] //$NON-NLS-1$
					{ flexBuilderMinimum.toString('.', true, false) });
			setErrorMessage(errorMessage);
			setValid(false);
			return false;
		}
		catch (NumberFormatException e)
		{
			// Reached when a box is empty; the message is formatted with the floor version.
			String errorMessage = MessageFormat.format(FlexProjectUI
					.getString("CompilerPropertyPage.specifyFlashVersionNumberMustBeAllDigits"), new Object[] //$NON-NLS-1$
			{ flexBuilderMinimum.toString('.', true, false) });
			setErrorMessage(errorMessage);
			setValid(false);
			return false;
		}
	}

	public boolean validateNamespaceManifest()
	{
		// A namespace with no manifest passes validation, but applyProjectSettings saves nothing
		// for that mix.
		String namespace = fNamespaceManifestSection.getNamespace();
		String manifest = fNamespaceManifestSection.getManifestFile();

		// validate the namespace
		if (namespace != null && namespace.length() > 0)
		{
			try
			{
				// check if scheme exists and not empty. this means string can
				// be just a plain old string still
				URI namespaceURI = new URI(namespace);
				// Example: "foo" has no scheme and fails; "urn:x" has scheme "urn" and a non-empty
				// scheme-specific part and passes.
				if (namespaceURI.getScheme() == null
						||
						// empty scheme or its a uri with a scheme but nothing
						// like // or / following scheme
						(namespaceURI.getScheme().length() > 0
								&& (namespaceURI.getHost() == null || namespaceURI.getHost()
										.length() == 0)
								&& (namespaceURI.getPath() == null || namespaceURI.getPath()
										.length() == 0) && (namespaceURI.getSchemeSpecificPart() == null || namespaceURI
								.getSchemeSpecificPart().length() == 0)))
				{
					// 'scheme:' is a valid URI, but scheme:<empty> is not a valid
					// namesapce.
					setErrorMessage(FlexProjectUI
							.getString("properties.FlexLocalCompilePropertyPage.errors.invalidNameSpaceURL"));
					setValid(false);
					return false;
				}
			}
			catch (URISyntaxException e)
			{
				// Text the URI parser rejects, such as one containing a space, gets the same
				// invalid-namespace error.
				setErrorMessage(FlexProjectUI
						.getString("properties.FlexLocalCompilePropertyPage.errors.invalidNameSpaceURL"));
				setValid(false);
				return false;
			}
		}

		// validate manifest file path
		if (manifest != null && manifest.length() > 0)
		{
			// if no namespace give an error
			if (namespace == null || namespace.length() == 0)
			{
				// A manifest can only be saved together with a namespace.
				setErrorMessage(FlexProjectUI
						.getString("properties.FlexLocalCompilePropertyPage.errors.mustGiveNamespaceWithURL"));
				setValid(false);
				return false;
			}

			// see if the path has a valid format
			IPath manifestPath = new Path(manifest);
			// Checks that the text forms a valid workspace path, not that the file exists.
			if (!manifestPath.isValidPath(manifestPath.toString()))
			{
				setErrorMessage(FlexProjectUI
						.getString("properties.FlexLocalCompilePropertyPage.errors.invalidManifestFilePath"));
				setValid(false);
				return false;
			}

			// verify its an xml file
			String extension = manifestPath.getFileExtension();
			// Extension compare ignores case: "Manifest.XML" passes, while "manifest.txt" and
			// "manifest" fail.
			if (extension == null
					|| extension.length() == 0
					|| !extension.toLowerCase().equals("xml")) //$NON-NLS-1$
			{
				setErrorMessage(FlexProjectUI
						.getString("properties.FlexLocalCompilePropertyPage.errors.manifestFileNotXml"));
				setValid(false);
				return false;
			}
		}

		return true;
	}

	@Override
	public void update(Observable item, Object obj)
	{
		// Only Flex chooser changes get the extra handling; changes from the Flash chooser and
		// from the sections just revalidate.
		if (item.equals(fFlexSDKChooser))
		{
			// Refreshes the player boxes first, then shifts the current SDK choice into the
			// previous fields, so the check below sees the new SDK.
			updateFlashPlayerOptions();
			updateSDKChooserValues();
			// The warning is needed only when FTE is checked and the new SDK is below 4 or in Flex
			// 3 compatibility mode, where the option cannot apply.
			if (hasFTEInMXControls() && fFTEInMXComponentsButton.getSelection() && fFlexSDK != null &&
					(fFlexSDK.getVersion().getMajor() < 4 || fUseFlex3CompatMode))
			{
				// The dialog opens after the current chooser event has been handled.
				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						FTEMessageDialog dialog = new FTEMessageDialog(getShell());
						// A non-zero dialog result restores the previous SDK choice and keeps FTE
						// checked; zero keeps the new SDK and unchecks FTE.
						boolean reset = dialog.open() != 0;
						if (reset)
						{
							resetSDKChooserValues();
							setFTEInMXComponentsButtonEnablement();
							fFTEInMXComponentsButton.setSelection(true);
						}
						else
						{
							fFTEInMXComponentsButton.setSelection(false);
						}
					}
				});
			}
			// Runs right away, before the queued dialog has been answered.
			setFTEInMXComponentsButtonEnablement();
		}
		// Runs for every observable, including the sections' text edits.
		validate();
	}

	private boolean updateSDKChooserValues()
	{
		// Moves the current values into the previous fields before reading the chooser, so
		// resetSDKChooserValues can go back exactly one change.
		fPreviousFlexSDK = fFlexSDK;
		fPreviousUseFlex3CompatMode = fUseFlex3CompatMode;
		fPreviousFlexSDKType = fFlexSDKType;
		fFlexSDK = fFlashSDK ? fFlashSDKChooser.getFlashSDK() : fFlexSDKChooser.getFlexSDK();
		if (!fFlashSDK)
		{
			fUseFlex3CompatMode = fFlexSDKChooser.isUsingFlex3CompatabilityMode();
			fFlexSDKType = fFlexSDKChooser.getFlexSDKType();
		}
		else
		{
			// flash sdks have no flex 3 compat
			fUseFlex3CompatMode = false;
			// Flash SDKs are always treated as the specific-SDK type.
			fFlexSDKType = FlexSDKChooserControl.SDKType.SPECIFIC_SDK;
		}

		if (fPreviousFlexSDK == fFlexSDK && !fPreviousUseFlex3CompatMode != fUseFlex3CompatMode
			&& fFlexSDKType == fPreviousFlexSDKType)
		{
			return false;
		}
		return true;
	}

	// resets sdk chooser values to the previously used values
	private void resetSDKChooserValues()
	{
		// Restores the fields and, for the Flex chooser, pushes the previous name, type and
		// compatibility flag back into the control.
		fFlexSDK = fPreviousFlexSDK;
		fUseFlex3CompatMode = fPreviousUseFlex3CompatMode;
		if (!fFlashSDK)
		{
			fFlexSDKChooser.setFlexSDKName(fPreviousFlexSDK.getName());
			fFlexSDKChooser.setFlexSDKType(fPreviousFlexSDKType);
			fFlexSDKChooser.setUseFlex3CompatibilityMode(fPreviousUseFlex3CompatMode);
		}
	}

	protected void validate()
	{
		// Clears earlier messages and marks the page valid, then each check below sets its own
		// error and invalid state if it fails.
		setMessage(null);
		setErrorMessage(null);
		setValid(true);

		// The order fixes which error the user sees first: SDK, compiler arguments, player
		// version, namespace/manifest, then theme.
		if (!validateFlexSDKChooser())
		{
			return;
		}
		if (!validateCompilerArguments())
		{
			return;
		}
		if (hasTargetPlayerControls() && !validatePlayerVersion())
		{
			return;
		}
		// Same condition used to create the namespace/manifest section.
		if (fIsLibrary
				&& !getFlexLibraryProject().getFlexLibraryProjectSettings().isAsOnlyLibraryProject()
				&& !validateNamespaceManifest())
		{
			return;
		}
		if (!validateTheme())
		{
			return;
		}
	}

	private boolean didHTMLWrapperOrSDKPropertiesChange(IActionScriptProjectSettings oldDescription)
	{
		// Projects without the wrapper section never trigger the overwrite prompt.
		if (fHTMLWrapperSection == null)
		{
			return false;
		}

		boolean newGenerateHTMLWrappers = fHTMLWrapperSection.isGenerateHTMLWrappers();
		if (oldDescription.isGenerateHTMLWrappers() != newGenerateHTMLWrappers)
		{
			return true;
		}

		boolean newDetectFlashVersion = fHTMLWrapperSection.isDetectFlashVersion();
		if (oldDescription.isHTMLPlayerVersionCheck() != newDetectFlashVersion)
		{
			return true;
		}

		boolean newUseExpressInstall = fHTMLWrapperSection.isUseExpressInstall();
		if (oldDescription.isHTMLExpressInstall() != newUseExpressInstall)
		{
			return true;
		}

		boolean newEnableHistory = fHTMLWrapperSection.isEnableHistoryManagement();
		if (oldDescription.isEnableHistoryManagement() != newEnableHistory)
		{
			return true;
		}

		// For the Flex chooser, an SDK name change also counts, but only when both the old and new
		// names are non-null.
		if (!fFlashSDK)
		{
			String oldsdk = oldDescription.getFlexSDKName();
			String newsdk = ""; //$NON-NLS-1$
			newsdk = fFlexSDKChooser.getFlexSDKName();
			if (oldsdk != null && newsdk != null && !oldsdk.equals(newsdk))
			{
				return true;
			}
		}

		return false;
	}

	protected boolean promptOverwriteHTMLWrapperIfChanged()
	{
		// Asks before saving only when the html-template folder already has files and a wrapper or
		// SDK setting differs from the saved one.
		IActionScriptProject actionScriptProject = getActionScriptProject();
		IActionScriptProjectSettings description = actionScriptProject.getProjectSettings();
		IFolder htmlTemplatesFolder = actionScriptProject.getProject().getFolder("html-template"); //$NON-NLS-1$
		boolean htmlTemplateAlreadyExists;
		try
		{
			htmlTemplateAlreadyExists = (htmlTemplatesFolder != null && htmlTemplatesFolder.exists() && htmlTemplatesFolder
					.members().length > 0);
		}
		catch (CoreException e)
		{
			FlexBuilderProjectUI.log("Error while checking status of html-template folder", e);
			// A failed folder check is treated as an existing template, so the user is still
			// asked.
			htmlTemplateAlreadyExists = true; // Let's give the user an
											   // opportunity to fix it
		}

		if (htmlTemplateAlreadyExists && didHTMLWrapperOrSDKPropertiesChange(description))
		{
			String warningText = MessageFormat.format(
					FlexProjectUI.getString("CompilerPropertyPage.warningDialogText"),
					new Object[]
					{ "html-template" }); //$NON-NLS-1$
			// Buttons are OK at index 0 and Cancel at index 1; open() returns -1 when the dialog
			// is closed without a button.
			MessageDialog overwriteDialog = new MessageDialog(getShell(), FlexProjectUI
					.getString("CompilerPropertyPage.warningDialogTitle"), null, warningText,
					MessageDialog.WARNING, new String[]
					{ IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
			int clicked = overwriteDialog.open();

			// Returning false makes updateASSettings stop before copying anything.
			if (clicked == 1 || clicked == -1) // cancel or ESC key
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies each control into the given settings, writing a field only when it differs; returns
	 * whether anything was written. setVisible also calls this on a throwaway clone just to detect
	 * unsaved edits.
	 */
	protected boolean updateASSettings(IMutableActionScriptProjectSettings settings)
	{
		boolean changed = false;
		// A cancelled overwrite prompt returns false, so nothing is reported as changed and apply
		// does not write the project description.
		if (!promptOverwriteHTMLWrapperIfChanged())
		{
			return false;
		}

		// Accessible SWF
		if (hasGenerateAccessibleSWFOption())
		{
			// Guarded by the same check that created the box.
			boolean newAccessibleSWF = fAccessibleSWFButton.getSelection();
			if (settings.isGenerateAccessibleSWF() != newAccessibleSWF)
			{
				settings.setGenerateAccessibleSWF(newAccessibleSWF);
				changed = true;
			}
		}

		// Strict
		boolean newStrict = fStrictButton.getSelection();
		if (settings.isStrictCompile() != newStrict)
		{
			settings.setStrictCompile(newStrict);
			changed = true;
		}

		boolean newCoach = fShowWarningsButton.getSelection();
		if (settings.isShowWarnings() != newCoach)
		{
			settings.setShowWarnings(newCoach);
			changed = true;
		}

		// Flex SDK
		if (fFlashSDK)
		{
			if (fFlashSDKChooser.saveToProjectSettings(settings))
			{
				changed = true;
			}
		}
		else
		{

			// saveToProjectSettings returns true when the chooser altered the SDK settings; only
			// then is the theme adjusted and the theme pages rebuilt.
			if (fFlexSDKChooser.saveToProjectSettings(settings))
			{
				// adjust the theme to ensure that it is compatible with the
				// components that are available in the SDK
				IFlexTheme currentTheme = settings.getFlexTheme();
				// The theme is adjusted against the newly saved SDK and compatibility mode so that
				// it matches the components that SDK provides.
				IFlexTheme changedTheme = FlexThemeUtility.adjustTheme(getActionScriptProject(),
						fFlexSDKChooser.useFlex3CompatibilityMode(), getActionScriptProject().isSDK4MXOnlyProject(),
						getActionScriptProject().isSDK4SparkOnlyProject(), settings.getFlexSDK());
				// A different theme object means adjustTheme chose another theme.
				if (changedTheme != currentTheme)
				{
					settings.setFlexTheme(changedTheme);
					changed = true;
				}

				// in case that the flex sdk chooser was changed, update the
				// theme property page to show the correct
				// theme and components for the given SDK.
				PreferenceDialog d = (PreferenceDialog) getContainer();
				// Walks the dialog's nodes and rebuilds any theme page that has already been
				// created, so it shows themes for the new SDK.
				PreferenceManager preferenceManager = d.getPreferenceManager();
				@SuppressWarnings("unchecked")
				List<IPreferenceNode> nodes = preferenceManager
						.getElements(PreferenceManager.PRE_ORDER);
				for (int i = 0; i < nodes.size(); i++)
				{
					IPreferenceNode node = nodes.get(i);

					if ((node.getId().equals("com.adobe.flexbuilder.project.ui.FlexThemePropertyPage") || //$NON-NLS-1$
							node.getId().equals("com.adobe.flexbuilder.editorcore.ui.project.ApolloThemePropertyPage"))) //$NON-NLS-1$
					{
						if (node.getPage() != null)
						{
							// need to recreate the page
							node.createPage();
						}
					}
				}

				// An SDK change counts as changed even when the theme stayed the same.
				changed = true;
			}
		}

		// Copy dependent files
		boolean newCopyDependentFiles = fCopyDependentFiles.getSelection();
		if (settings.isCopyDependentFiles() != newCopyDependentFiles)
		{
			settings.setCopyDependentFiles(newCopyDependentFiles);
			changed = true;
		}

		// FTE in MX components
		if (fFTEInMXComponentsButton != null && !fFTEInMXComponentsButton.isDisposed())
		{
			// Only read while the box exists and is not disposed.
			boolean newFTEInMX = fFTEInMXComponentsButton.getSelection();
			if (settings.isUseFTEInMXComponents() != newFTEInMX)
			{
				settings.setUseFTEInMXComponents(newFTEInMX);
				changed = true;
			}
		}

		// The wrapper section exists here, because createContents builds it under the same
		// condition.
		if (getActionScriptProject().isWebLaunchable())
		{
			// generate wrappers
			boolean newGenerateHTMLWrappers = fHTMLWrapperSection.isGenerateHTMLWrappers();
			if (settings.isGenerateHTMLWrappers() != newGenerateHTMLWrappers)
			{
				settings.setGenerateHTMLWrappers(newGenerateHTMLWrappers);
				changed = true;
			}

			boolean newDetectFlashVersion = fHTMLWrapperSection.isDetectFlashVersion();
			if (settings.isHTMLPlayerVersionCheck() != newDetectFlashVersion)
			{
				settings.setHTMLPlayerVersionCheck(newDetectFlashVersion);
				changed = true;
			}

			boolean newUseExpressInstall = fHTMLWrapperSection.isUseExpressInstall();
			if (settings.isHTMLExpressInstall() != newUseExpressInstall)
			{
				settings.setHTMLExpressInstall(newUseExpressInstall);
				changed = true;
			}

			boolean newEnableHistoryManagement = fHTMLWrapperSection.isEnableHistoryManagement();
			if (settings.isEnableHistoryManagement() != newEnableHistoryManagement)
			{
				settings.setEnableHistoryManagement(newEnableHistoryManagement);
				changed = true;
			}
		}

		// Target player settings.
		if (hasTargetPlayerControls())
		{
			boolean oldIsUsingMinimumFromSDK = settings.isUseMinimumPlayerVersionForSDK();
			// When the minimum radio is chosen, the USE_MINIMUM_PLAYER_FOR_SDK constant is stored
			// instead of a concrete version, so one comparison covers both the mode and the
			// number.
			FlashPlayerVersion oldVersion = oldIsUsingMinimumFromSDK ? ActionScriptProjectSettings.USE_MINIMUM_PLAYER_FOR_SDK
					: settings.getTargetPlayerVersion();

			// getTargetPlayerVersion is called only for the specific-version choice, whose boxes
			// validation has already checked.
			FlashPlayerVersion newVersion = getIsUseMinimumPlayerForSDK() ? ActionScriptProjectSettings.USE_MINIMUM_PLAYER_FOR_SDK
					: getTargetPlayerVersion();
			if (!oldVersion.equals(newVersion))
			{
				settings.setTargetPlayerVersion(newVersion);
				changed = true;
			}
		}

		// AddArgs
		if (!equals(settings.getAdditionalCompilerArgs(), fAdditionalCompilerArgsSection
				.getCompilerArgs()))
		{
			// Stores the trimmed text.
			settings.setAdditionalCompilerArgs(fAdditionalCompilerArgsSection.getCompilerArgs());
			changed = true;
		}

		// ADVANCED TELEMETRY: enable/disable?
		if (hasAdvancedTelemetryControls())
		{
			// Only when the telemetry button was created, which is for projects that are not
			// Flex-based.
			boolean advancedTelemetryNeeded = fEnableAdvancedTelemetryButton.getSelection();
			if (settings.isAdvancedTeletemetryEnabled() != fEnableAdvancedTelemetryButton
					.getSelection())
			{
				settings.enableAdvancedTeletemetry(advancedTelemetryNeeded);
				changed = true;
			}
		}

		return changed;
	}

	private boolean hasAdvancedTelemetryControls()
	{
		// Null for Flex-based projects, where createTelemetryControls builds nothing.
		if (fEnableAdvancedTelemetryButton != null && !fEnableAdvancedTelemetryButton.isDisposed())
		{
			return true;
		}
		return false;
	}

	/**
	 * Saves in stages: detect an SDK change, copy the widgets into a settings clone, save library
	 * manifest entries through their own clone, rebuild SDK source attachments, then write the
	 * clone. Returns true only if every save that ran succeeded.
	 */
	@Override
	protected boolean applyProjectSettings()
	{
		// Held in an array so the anonymous runnable below can record a failure.
		final boolean[] result = new boolean[] { true };
		boolean sdkChanged = false;
		IActionScriptProject project = getActionScriptProject();
		// All edits go to a clone; the project sees them only through setProjectDescription at the
		// end.
		IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();

		String oldsdk = project.getProjectSettings().getFlexSDKName();
		String newsdk = ""; //$NON-NLS-1$
		if (fFlashSDK)
		{
			newsdk = fFlashSDKChooser.getFlashSDKName();
		}
		else
		{
			newsdk = fFlexSDKChooser.getFlexSDKName();
		}
		// Source attachments are cleared only when both names are known and differ, and this
		// happens before updateASSettings fills in the clone.
		if (oldsdk != null && newsdk != null && !oldsdk.equals(newsdk))
		{
			sdkChanged = true;
			ActionScriptCore.clearSDKSourceAttachments(settings);
		}

		// Also runs the html-template overwrite prompt, which can make this return false.
		boolean changed = updateASSettings(settings);

		// namespace/manifest
		if (fIsLibrary
				&& !((IFlexLibraryProject) project).getFlexLibraryProjectSettings()
						.isAsOnlyLibraryProject())
		{
			String namespace = fNamespaceManifestSection.getNamespace();
			String manifest = fNamespaceManifestSection.getManifestFile();

			if (namespace != null && manifest != null)
			{
				// Both fields filled adds or replaces the entry, both empty removes it, and any
				// other mix saves nothing.
				boolean addNamespaceManifest = (namespace.length() > 0 && manifest.length() > 0);
				boolean removeNamespaceManifest = (namespace.length() == 0 && manifest.length() == 0);

				if (addNamespaceManifest || removeNamespaceManifest)
				{
					// The library settings use their own clone and are saved apart from the main
					// settings clone.
					final IFlexLibraryProject flexLibrary = (IFlexLibraryProject) project;
					assert (flexLibrary != null);
					if (flexLibrary != null)
					{

						final IMutableFlexLibraryProjectSettings flexLibSettings = flexLibrary
								.getFlexLibraryProjectSettingsClone();

						// current values for this library
						XMLNamespaceManifestPath[] paths = flexLibSettings.getManifestPaths();
						boolean needUpdate = false;
						// An empty list is the removal result and is kept unless an add replaces
						// it.
						XMLNamespaceManifestPath[] newList = new XMLNamespaceManifestPath[0];
						// Only the first saved entry is compared, matching what the section shows.
						XMLNamespaceManifestPath entry = paths.length > 0 ? paths[0] : null;

						// see if we need to update the list
						if (addNamespaceManifest)
						{
							// Example: saved ("urn:a", "m.xml") with the same pair shown means no
							// update; a different namespace or a path that PathUtils does not
							// consider equal replaces the list with one new entry.
							if (entry == null
									|| (!entry.getXmlNamespace().equals(namespace) || !PathUtils
											.arePathsEqual(entry.getManifestPath(), new Path(
													manifest))))
							{
								XMLNamespaceManifestPath newEntry = new XMLNamespaceManifestPath(
										namespace, new Path(manifest));

								newList = new XMLNamespaceManifestPath[] { newEntry };
								needUpdate = true;
							}
						}
						else if (removeNamespaceManifest)
						{
							if (entry != null)
							{
								needUpdate = true;
							}
						}

						// if there is a difference in the list, add the new
						// list
						if (needUpdate)
						{
							flexLibSettings.setManifestPaths(newList);

							// Runs on the UI thread (fork false) and cannot be cancelled (second
							// argument false).
							ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
							try
							{
								dialog.run(false, false, new IRunnableWithProgress()
								{
									public void run(IProgressMonitor monitor)
											throws InvocationTargetException, InterruptedException
									{
										try
										{
											flexLibrary.setProjectDescription(flexLibSettings,
													monitor);
										}
										catch (CoreException e)
										{
											// got an error
											FlexProjectCore.log(
													"Could not set flex library project description.",
													e);
											// A failed save is logged and makes the whole apply
											// return false.
											result[0] = false;
										}
									}
								});
							}
							catch (InvocationTargetException e)
							{
								FlexProjectCore
										.log("Could not set flex library project description.", e);
								result[0] = false;
							}
							catch (InterruptedException e)
							{
								FlexProjectCore
										.log("Could not set flex library project description.", e);
								result[0] = false;
							}
						}
					}
				}
			}
		}
		// The main settings are written only when updateASSettings found a change, even if the
		// manifest save ran.
		if (changed)
		{
			if (sdkChanged)
			{
				// After an SDK change, existing source attachments are kept and child libraries
				// under "${PROJECT_FRAMEWORKS}/libs" that carry a source value are added, skipping
				// duplicates.
				IClassPathEntry[] libraryPath = settings.getLibraryPath();
				IClassPathEntry[] sourceAttachmentPaths = settings.getSourceAttachmentPaths();
				List<IClassPathEntry> newSourceAttachmentPaths = new ArrayList<IClassPathEntry>();

				if (sourceAttachmentPaths != null)
				{

					// Existing attachments go first, so the contains check keeps entries from
					// being added twice.
					newSourceAttachmentPaths.addAll(Arrays.asList(sourceAttachmentPaths));
				}
				if (libraryPath != null)
				{
					for (int i = 0; i < libraryPath.length; i++)
					{
						// Children are resolved using the attachments in the clone.
						IClassPathEntry[] children = libraryPath[i]
								.getChildLibraries(sourceAttachmentPaths);
						if (children != null)
						{
							for (int j = 0; j < children.length; j++)
							{
								String childRawSourceValue = children[j].getSourceValue();
								if (childRawSourceValue != null)
								{
									if (children[j].getValue().startsWith(
											"${PROJECT_FRAMEWORKS}/libs") //$NON-NLS-1$
											&& !newSourceAttachmentPaths.contains(children[j]))
									{
										newSourceAttachmentPaths.add(children[j]);
									}
								}
							}
						}
					}

					// The rebuilt list is written back only when a library path exists.
					settings.setSourceAttachmentPaths(newSourceAttachmentPaths
							.toArray(new IClassPathEntry[newSourceAttachmentPaths.size()]));
				}
			}

			// Both the project write and any manifest save must succeed.
			if (setProjectDescription(project, settings) && result[0])
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		// Reached when no main setting changed; reports the manifest save result, which is true
		// when no manifest save ran.
		return result[0];

	}

	@Override
	protected void performDefaults()
	{
		// The SDK chooser goes back to the saved project settings, not to a built-in default.
		if (fFlashSDK)
		{
			fFlashSDKChooser.initFromProjectSettings(getActionScriptProject().getProjectSettings());
		}
		else
		{
			fFlexSDKChooser.initFromProjectSettings(getActionScriptProject().getProjectSettings());
		}

		// Defaults are accessible SWF off, strict and warnings on, copy dependent files on, FTE
		// off; the compiler arguments keep their text and namespace/manifest are cleared.
		if (hasGenerateAccessibleSWFOption())
		{
			fAccessibleSWFButton.setSelection(false);
		}

		fStrictButton.setSelection(true);

		fShowWarningsButton.setSelection(true);

		if (fIsFlexBased)
		{
			fIncludeNetmonSwcButton.setSelection(false);
		}

		// Null for projects that are not web-launchable.
		if (null != fHTMLWrapperSection)
		{
			fHTMLWrapperSection.performDefaults();
		}

		fCopyDependentFiles.setSelection(true);
		if (hasFTEInMXControls())
		{
			fFTEInMXComponentsButton.setSelection(false);
		}

		fAdditionalCompilerArgsSection.performDefaults();

		if (fIsLibrary
				&& !((IFlexLibraryProject) getActionScriptProject()).getFlexLibraryProjectSettings()
						.isAsOnlyLibraryProject())
		{
			fNamespaceManifestSection.performDefaults();
		}

	}

	@Override
	public void setVisible(boolean visible)
	{
		// On show, the arguments field is reloaded from the saved settings and the FTE and
		// compatibility controls follow the build paths page.
		if (visible && fAdditionalCompilerArgsSection != null)
		{
			fAdditionalCompilerArgsSection.refresh();
			checkForBuildPathsChanges();
		}

		// offer to save unsaved changes when the page is hidden
		if (!visible)
		{
			// Copies the controls into a throwaway clone only to detect unsaved edits; this can
			// also show the html-template overwrite prompt.
			boolean changed = updateASSettings(getActionScriptProject().getProjectSettingsClone());
			if (changed)
			{
				String title = FlexProjectUI.getString("CompilerPropertyPage.settingsChangedTitle"); //$NON-NLS-1$
				int result = promptUnsavedChanges(title, FlexProjectUI
						.getString("CompilerPropertyPage.name")); //$NON-NLS-1$
				if (result == IDialogConstants.OK_ID)
				{
					// Saves through the normal OK path, which applies the settings.
					performOk();
				}
			}
		}

		// Runs on both paths, after any save prompt.
		super.setVisible(visible);
	}

	/**
	 * Turns text into a KIND_PATH class path entry with no source value, or null when the text is
	 * null, empty, not a valid path, or has any segment the workspace rejects as a folder name.
	 */
	public IClassPathEntry getClassPathEntry(String fClasspath)
	{
		if (fClasspath == null)
		{
			return null;
		}
		String newPath = fClasspath;
		if (newPath.length() == 0)
		{
			return null;
		}
		IPath path = new Path(newPath);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (!path.isValidPath(newPath))
		{
			return null;
		}
		int segmentCount = path.segmentCount();
		for (int i = 0; i < segmentCount; i++)
		{
			// Example: "libs/bin" has two segments, each checked as a folder name; one bad segment
			// rejects the whole path.
			IStatus status = workspace.validateName(path.segment(i), IResource.FOLDER);
			if (!status.isOK())
			{
				return null;
			}
		}
		// Uses entry kind KIND_PATH with no source value.
		return ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH,
				newPath, null);
	}

	protected boolean validateTheme()
	{
		// Clears the messages and validity again; as the last check in validate it always returns
		// true, so a theme problem is at most a warning.
		setErrorMessage(null);
		setMessage(null);
		setValid(true);

		// If this is a Flash SDK, then there is no theme
		if (fFlashSDK)
		{
			// Flash SDK projects have no theme to check.
			return true;
		}

		IActionScriptProject project = getActionScriptProject();

		if (project != null)
		{
			IActionScriptProjectSettings settings = project.getProjectSettings();
			// The saved theme is checked against the currently chosen SDK and compatibility mode,
			// not the saved ones.
			if (!FlexThemeUtility.isValidTheme(project.isSDK4MXOnlyProject(),
					project.isSDK4SparkOnlyProject(), settings.getFlexTheme(),
					fFlexSDKChooser.useFlex3CompatibilityMode(), fFlexSDKChooser.getFlexSDK()))
			{
				IFlexTheme theme = settings.getFlexTheme();
				// Without a saved theme no warning is shown.
				if (theme != null)
				{
					setMessage(
							FlexProjectUI.formatString("CompilerPropertyPage.themeWarning",
									new String[]
									{ theme.getName() }), IMessageProvider.WARNING);
				}
			}
		}
		return true;
	}

	/**
	 * Help method to determine whether the IDee Compiler page contains applicable FTE in MX
	 * controls.
	 * 
	 * @return a boolean value, true if control is found; otherwise false.
	 */
	protected boolean hasFTEInMXControls()
	{

		// The cast to library settings is reached only when fIsLibrary is true, thanks to
		// short-circuit evaluation.
		if (getActionScriptProject() instanceof IFlexProject
				|| (fIsLibrary
						&& !((IFlexLibraryProjectSettings) getActionScriptProject()
								.getProjectSettings()).isAsOnlyLibraryProject() && !FlexLibraryCore
							.isMultiPlatformConfigLibraryProject(getActionScriptProject())))
		{

			return true;

		}

		return false;
	}

	/**
	 * Whether the Flex SDK control offers the 'Use Flex 3 Compatibility Mode' check box. True for
	 * Flex based projects that are not multi-platform library projects.
	 */
	protected boolean hasFlex3CompatibilityOption()
	{
		// The result is passed to the Flex chooser when it is built.
		if (getActionScriptProject() instanceof IFlexBasedProject
				&& !FlexLibraryCore.isMultiPlatformConfigLibraryProject(getActionScriptProject()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Help method to determine whether generate accessible SWF should be available or not. It is
	 * not available for 1) ActionScript-only library projects, 2) ActionScript, apollo-as and
	 * multiplatform-as projects, 3) multi-platform library projects.
	 * 
	 * @return a boolean result, true means the option available; otherwise false.
	 */
	protected boolean hasGenerateAccessibleSWFOption()
	{
		IActionScriptProject project = getActionScriptProject();
		// True for ActionScript-only library projects.
		boolean check1 = project instanceof IFlexLibraryProject
				&& ((IFlexLibraryProject) project).getFlexLibraryProjectSettings()
						.isAsOnlyLibraryProject();
		// The second check is to see whether it is a pure ActionScript,
		// apollo-as or multiplatform-as project.
		boolean check2 = project instanceof ActionScriptProject
				&& (((ActionScriptProject) project).getProjectType().equals(
						"actionScript")
						|| ((ActionScriptProject) project).getProjectType().equals(
								"apollo-as") || ((ActionScriptProject) project)
						.getProjectType().equals(
								"multiplatform-as"));
		// Multi-platform library projects are excluded as well.
		boolean flexMobileLib = FlexLibraryCore.isMultiPlatformConfigLibraryProject(getActionScriptProject());
		return !check1 && !check2 && !flexMobileLib;
	}

	/**
	 * Convenience method to surface the utility APIs to subclasses that might want to get the
	 * flexSDK selected
	 * 
	 * @return the flex sdk
	 */
	protected IFlexSDK getSelectedFlexSDK()
	{
		// Null when the matching chooser has not been created yet.
		if (fFlashSDK)
		{
			if (fFlashSDKChooser != null)
			{
				return fFlashSDKChooser.getFlashSDK();
			}
		}
		else
		{
			if (fFlexSDKChooser != null)
			{
				return fFlexSDKChooser.getFlexSDK();
			}
		}
		return null;
	}

	/**
	 * Returns false if targetPlayerVersion is not applicable to the current project.
	 */
	protected boolean hasTargetPlayerControls()
	{
		// Non-library projects that are not web-launchable have no player controls; a null project
		// falls through to true.
		IActionScriptProject actionScriptProject = getActionScriptProject();
		if (actionScriptProject != null && !actionScriptProject.isWebLaunchable() && !fIsLibrary)
		{
			return false;
		}

		// Libraries keep the controls unless they use the multi-platform configuration.
		if (fIsLibrary && FlexLibraryCore.isMultiPlatformConfigLibraryProject(actionScriptProject))
		{
			return false;
		}

		return true;
	}
}
