/*
 * Builds and maintains the main content of the export-release wizard page. It holds a
 * publish-source group, an export-location group with package-type radio buttons for
 * IAIRBasedProject projects, and an optional localhost warning. setWizardPage must be called
 * before createControls, because nearly every method reaches the project, application and shell
 * through fWizardPage. Changes go out through the wizard's notifyChange with ids 4 and 8 and come
 * back in through update, which rebuilds controls on a project change (1), refreshes text on an
 * application change (2) and pushes the destination into the publish dialog (8). saveSettings and
 * loadSettings keep per-project choices as persistent project properties, and validate turns the
 * current inputs into an error, warning or OK status.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSettings;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.xml.ApolloVersionUtility;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Keeps widget references and user choices, such as the publish set and publish-source folder,
 * between wizard events. Widgets are created once in createControls and partly rebuilt when the
 * project changes.
 */
public class ExportReleaseVersionMainPageContent 
	implements IExportReleaseVersionMainPageContent
{

	/**
	 * Set by setWizardPage and cast to the concrete page type. getProject, getShell and the
	 * application lookups all go through it, so it must be set before createControls runs.
	 */
	protected ExportReleaseVersionProjectAndLocationPage fWizardPage;
	
	/**
	 * Symbolic name of the editor core bundle, used as qualifier for the persistent properties
	 */
	protected final static String PLUGIN_NAME = FlexBuilderEditorCore.getDefault().getBundle().getSymbolicName();

	/**
	 * ActionScript help menu resource pointing to the context-sensitive help
	 */
	private static final String AS_MENU_CONTEXT_ID = "com.adobe.flexbuilder.help.ASViewSourceMenu";

	/**
	 * Qualified Name used to write persistence properties to disk for remembering export release version wizard settings
	 */
	private final static QualifiedName PROPERTY_EXPORT_DESTINATION = 
		new QualifiedName( PLUGIN_NAME, "ExportReleaseOutputFolder" );

	/**
	 * Qualified Name used to write persistence properties to disk for remembering export release version wizard settings
	 */
	private final static QualifiedName PROPERTY_EXPORT_BASE_FILENAME =
		new QualifiedName( PLUGIN_NAME, "ExportReleaseBaseFileName" );

	/**
	 * Qualified Name used to write persistence properties to disk for remembering export release version wizard settings
	 */
	private final static QualifiedName PROPERTY_EXPORT_PACKAGE_TYPE =
		new QualifiedName( PLUGIN_NAME, "ExportReleasePackageType" );	
	
	/**
	 * Stores the publish-source checkbox state as the string "true" or "false". It is written and
	 * read only when isPublishSourceSupported is true.
	 */
	private final static QualifiedName PROPERTY_EXPORT_RELEASE_PUBLISH_SOURCE =
		new QualifiedName( PLUGIN_NAME, "ExportReleasePublishSource" );	
	
	/**
	 * Filled by getFontMetrics on first use, so a GC is created only once. It converts dialog
	 * units to pixels for the width of the warning text.
	 */
	private FontMetrics fFontMetrics;
	
	/**
	 * Id of the AIR server property page
	 */
	private static final String AIR_SERVER_PROPERTY_PAGE = "com.adobe.flexbuilder.editorcore.ui.project.ApolloServerPropertyPage";
	
	/**
	 * HTML code for the START tag of a LINK inside a label.
	 * The words between the A tags will be used as the text of a link in the label.
	 */
	private static final String A_TAG_BEGIN = "<A>";
	
	/**
	 * HTML code for the END tag of a LINK inside a label.
	 * The words between the A tags will be used as the text of a link in the label.
	 */
	private static final String A_TAG_END = "</A>";
	
	/**
	 * Composite container for the radio buttons for all the package selection types
	 * available for the selected project.
	 */
	private Composite packageTypesComposite;
	
	/**
	 * Select the output folder.
	 */
	private Text exportToFolder;

	/**
	 * File name used for packaging the application
	 */
	private Text baseFileNameText;
	
	/**
	 * Label next to the file name text area
	 */
	private Label baseFileNameLabel;
	
	/**
	 * Remember if we've browsed for the location.  if the location text field is changed after
	 * we browse then set to false (so we don't overwrite files) 
	 */
	private boolean browsed;
	
	/**
	 * Ability to browse for location
	 */
	private Button browseButton;

	/**
	 * Note below the folder field naming the folder a relative destination belongs to.
	 * selectedDestinationChanged hides it when the destination is absolute.
	 */
	private Label relativeLocationText;

	private Label exportToLabel;

	private Label exportAsLabel;

	private Group locationGroup;

	private Button publishSourceCheck;

	private Button chooseSourceFilesButton;

	private Link publishSourceCheckText;

	/**
	 * Set by the link's selection listener and read by the mouseUp handler on the same Link, so a
	 * click that opened help does not also toggle the checkbox.
	 */
	private boolean clickInViewSourceLink;

	/**
	 * Created lazily by getPublishDialog and reused, so its choices persist across openings. The
	 * selected*Changed methods update it only once it exists.
	 */
	private PublishDialog publishDialog;

	/**
	 * Stays null until the publish dialog returns OK or getPublishSourceOutputFolder fills it with
	 * the project default.
	 */
	private String publishSourceOutputFolder;

	private boolean publishSourceOutputFolderChanged;

	/**
	 * Stays null until it is chosen in the publish dialog or computed lazily by getPublishSet. It
	 * remains null if the default lookup throws.
	 */
	private SourcePublishSet publishSet;

	private Group publishSourceArea;

	/**
	 * Kept from createControls so updateLocalHostWarningComposite can later recreate the warning
	 * composite under the same parent.
	 */
	protected Composite parent;

	/**
	 * The warning composite, shows a message when the project's server
	 * points to the local host.
	 */
	private Composite warningMessageComposite;
	
	/**
	 * Host names and addresses that refer to the local machine
	 */
	private static List<String> localhosts;
	
	/**
	 * The cast throws ClassCastException for any page that is not an
	 * ExportReleaseVersionProjectAndLocationPage.
	 */
	public void setWizardPage( IExportReleaseVersionWizardPage wizardPage )
	{
		fWizardPage = (ExportReleaseVersionProjectAndLocationPage)wizardPage;
	}
	
	public void createControls( Composite parent )
	{
		this.parent = parent;
		// Controls are created top to bottom in this order, with the empty labels acting as
		// spacers in the parent's grid. The warning composite comes last and only appears when the
		// project's server host matches a local host name.
		createPublishSourceControls( parent );
		new Label( parent, SWT.NONE );
		createLocationControls( parent );
		new Label( parent, SWT.NONE );
		
		if( showLocalHostWarningMessage(getProject()) )
		{
			createLocalHostWarningMessageComposite( parent );
		}
	}
	
	/**
	 * This method will show local host warning message composite if the project's
	 * server URL has serve details as local host.
	 * 
	 * @param project The project whose server URL can be set as "localhost".
	 * @return <code>true</code> If the server URL of the project is "localhost"
	 * 									else <code>false</code>.
	 */
	protected boolean showLocalHostWarningMessage( IActionScriptProject project) 
	{
		boolean warn = false;
		Object settings = project.getProjectSettings();
		// Only IAIRBasedProject projects whose settings are IFlexProjectSettings with a server are
		// checked; every other project yields false.
		if ( project instanceof IAIRBasedProject && settings instanceof IFlexProjectSettings )
		{
			IFlexProjectSettings projectSettings = (IFlexProjectSettings) settings;
			if ( projectSettings.hasServer() ) 
			{
				URL serverURL = projectSettings.getServerRootURL();
				if ( serverURL != null )
				{
					String server = serverURL.getHost();
					List<String> localhosts = getLocalHosts();
					for( String host: localhosts )
					{
						if ( server.equalsIgnoreCase(host) ) 
						{
							warn = true;
							break;
						}
					}
				}
			}
		}
		return warn;
	}

	/**
	 * Lays out a three-column grid. The first row holds the label, folder text and browse button;
	 * the second holds a spacer and the note spanning two columns. The base file name row and the
	 * export-as label are added only when packaging is required. The package-type composite spans
	 * all three columns at the end, and updateLocationControls fills it with radio buttons.
	 */
	protected void createLocationControls( Composite parent )
	{
		locationGroup = new Group( parent, SWT.NONE );
		locationGroup.setText( FlexProjectUI.getString( "ExportReleaseVersionWizard.exportGroup" ) );
		GridData selectionData = new GridData( GridData.FILL_HORIZONTAL );
		locationGroup.setLayoutData( selectionData );
		GridLayout selectionLayout = new GridLayout();
		selectionLayout.numColumns = 3;
		selectionLayout.makeColumnsEqualWidth = false;
		locationGroup.setLayout (selectionLayout);
		
		exportToLabel = new Label( locationGroup, SWT.NONE );
		exportToLabel.setText( FlexProjectUI.getString( "ExportReleaseVersionWizard.exportToFolder" ) );
		exportToLabel.setLayoutData( new GridData() );
		
		exportToFolder = new Text( locationGroup, SWT.BORDER | SWT.SINGLE );
		exportToFolder.setData("name", "locationFolder");
		exportToFolder.setFont(parent.getFont());
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		exportToFolder.setLayoutData(gd);
		// Every edit sends the full destination as event 8, including the base name and extension
		// when packaging applies.
		exportToFolder.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				// 8: destination location changed
				getExportWizard().notifyChange(8, getDestination());
			}
		});
		// Any key press in the folder field clears browsed, which checkedForOverwrite reports to
		// callers.
		exportToFolder.addKeyListener(new KeyListener() {	
						
			public void keyReleased(KeyEvent e) {
			}
			
			public void keyPressed(KeyEvent e) {
				browsed = false;
			}
		});
		
		browseButton = new Button(locationGroup, SWT.PUSH);
		browseButton.setText(FlexProjectUI.getString("ExportReleaseVersionWizard.browse"));
		browseButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					browseForExportFolder();
				}
			}
		);
		gd = new GridData();
		browseButton.setLayoutData (gd);
		
		//Create dummy grid second row 1st col. 
		//this will ensure that the relativeLocationText will span 2 columns
		//without creating empty space
		Label dummyLabelSecondRow = new Label(locationGroup, SWT.NONE);
		dummyLabelSecondRow.setText( "" ); 	//$NON-NLS-1$
		gd = new GridData( );
		dummyLabelSecondRow.setLayoutData(gd);
		
		relativeLocationText = new Label( locationGroup, SWT.NONE );
		relativeLocationText.setData("name", "folderNote");
		String initialText = "";
		if (fWizardPage.getApplication() != null) {
			// Without a selected application the note stays empty. Otherwise it shows the server
			// root for a Flex project with a server, or the project's workspace path.
			String path = getDefaultOutputFolderPath(fWizardPage.getProject());
			initialText = FlexProjectUI.formatString("ExportReleaseVersionWizard.inPath", new Object[] {path});
		}
		relativeLocationText.setText(initialText);
		gd = new GridData();
		gd.widthHint = 450;
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalSpan = 2;
		relativeLocationText.setLayoutData(gd);
		
		// These are created before the package-type composite, so they sit between the note and
		// the radio buttons in grid order.
		if (isRequirePackaging()) {
			createBaseFileNameControls(locationGroup);
			createExportAsControl(locationGroup);
		}
		
		packageTypesComposite = new Composite(locationGroup, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		packageTypesComposite.setLayoutData(gd);
		GridLayout installLayout = new GridLayout(1, true);
		packageTypesComposite.setLayout(installLayout);
	}

	/**
	 * Spans all three columns with a 20-pixel top indent, separating the radio buttons from the
	 * file name row above.
	 */
	protected void createExportAsControl(Composite parent) {
		exportAsLabel = new Label(parent, SWT.NONE);
		exportAsLabel.setText(FlexProjectUI.getString("ExportReleaseVersionWizard.exportAsLabel"));
		GridData gd = new GridData();
		gd.verticalIndent = 20;
		gd.horizontalSpan = 3;
		exportAsLabel.setLayoutData(gd);
	}

	/**
	 * Adds a label and a text field that fill the next two grid cells. Edits send event 8 like the
	 * folder field does, since the base name is part of getDestination.
	 */
	protected void createBaseFileNameControls(Composite parent) {
		baseFileNameLabel = new Label(parent, SWT.NONE);
		baseFileNameLabel.setText(FlexProjectUI.getString("ExportReleaseVersionWizard.exportToFile"));
		baseFileNameLabel.setLayoutData(new GridData());
		
		baseFileNameText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		baseFileNameText.setData("name", "baseFilenameText");
		baseFileNameText.setFont(parent.getFont());
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		baseFileNameText.setLayoutData(gd);
		
		baseFileNameText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				// 8: destination location changed
				getExportWizard().notifyChange(8, getDestination());
			}
		});
	}

	/**
	 * New children are appended at the end of the group. Moving them below the note after
	 * recreation puts them back above the package-type composite.
	 */
	private void positionBaseFileNameControls() {
		baseFileNameLabel.moveBelow(relativeLocationText);
		baseFileNameText.moveBelow(baseFileNameLabel);	
	}
	
	/**
	 * Disposes any live control and nulls both fields, so haveBaseFileNameControls reports false
	 * afterwards.
	 */
	private void disposeBaseFileNameControls() {
		
		if(baseFileNameLabel != null && (baseFileNameLabel.isDisposed() == false)) 
		{
			baseFileNameLabel.dispose();
		}
		if(baseFileNameText != null && (baseFileNameText.isDisposed() == false)) 
		{
			baseFileNameText.dispose();
		}
		baseFileNameText = null;
		baseFileNameLabel = null;
	}

	/**
	 * Needs the base file name field to exist and already be positioned, so the label lands
	 * directly below it.
	 */
	private void positionExportAsLabel()
	{
		exportAsLabel.moveBelow(baseFileNameText);
	}	
	
	private void disposeExportAsLabel() 
	{		
		if(exportAsLabel != null && (exportAsLabel.isDisposed() == false)) 
		{
			exportAsLabel.dispose();
		}
		exportAsLabel = null;
	}
	
	/**
	 * Checks only the text field, which this class creates and disposes together with its label.
	 */
	private boolean haveBaseFileNameControls() {
		if (baseFileNameText != null && baseFileNameText.isDisposed() == false) {
			return true;
		}
		return false;
	}	

	/**
	 * Adds one radio button per package type and stores the type as widget data, so
	 * getSelectedPackage and setSelectedPackage can map buttons back to types. The first button
	 * starts selected. Nothing is added when getPackageTypes returns null.
	 */
	protected void createPackagingOptionsSection(Composite parent) {
		IApolloBuildTargetSettings.IPackageType[] types = getPackageTypes();
		if (types == null) {
			return;
		}
		for (int i = 0; i < types.length; i++) {
			Button radio = new Button(parent, SWT.RADIO);
			radio.setText(getPackageTypeLabel(types[i]));
			radio.setData(types[i]);
			radio.setLayoutData(new GridData());
			radio.setSelection(i == 0);
			radio.addSelectionListener(new SelectionListener() {
			
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button)e.getSource();
					// SWT sends a selection event both to the radio button losing selection and to
					// the one gaining it, so only the newly selected button reports event 4 with
					// its type.
					if (button.getSelection()) {
						// 4: package format changed
						getExportWizard().notifyChange(4, button.getData());
					}
				}
				
				public void widgetDefaultSelected(SelectionEvent e) {		
				}
			});
		}
	}
	
	/**
	 * Casts the page's wizard to the concrete type whose notifyChange receives this class's events
	 * and whose container updateLocationControls resizes.
	 */
	protected ExportReleaseVersionWizard getExportWizard() {
		return (ExportReleaseVersionWizard)fWizardPage.getWizard();
	}

	/**
	 * Returns the package types for this IActionScriptProject.
	 * If the project is AIR based, then it's .air, native and .airi,
	 * else null is returned.
	 * 
	 * @return The package types for AIR based projects, else null.
	 */
	protected IApolloBuildTargetSettings.IPackageType[] getPackageTypes() {
		// Order matters here: the first entry, AIR, becomes the default selection in
		// createPackagingOptionsSection.
		if (isRequirePackaging()) {
			return new IApolloBuildTargetSettings.IPackageType[] {
				IApolloBuildTargetSettings.IPackageType.AIR,
				IApolloBuildTargetSettings.IPackageType.NATIVE,
				IApolloBuildTargetSettings.IPackageType.AIRI
			};
		}
		return null;
	}
	
	/**
	 * A type outside the three known ones gets an empty label.
	 */
	protected String getPackageTypeLabel(IApolloBuildTargetSettings.IPackageType type) {
		if (type == IApolloBuildTargetSettings.IPackageType.AIR) {
			return FlexProjectUI.getString("ExportReleaseVersionWizard.exportToAIR");
		} else if (type == IApolloBuildTargetSettings.IPackageType.AIRI) {
			return FlexProjectUI.getString("ExportReleaseVersionWizard.exportToAIRI");
		} else if (type == IApolloBuildTargetSettings.IPackageType.NATIVE) {
			return FlexProjectUI.getString("ExportReleaseVersionWizard.exportToNative");
		}
		return "";
	}
	
	protected String getPackageExtensions(IApolloBuildTargetSettings.IPackageType type) {
		if (type != null) {
			if (type == IApolloBuildTargetSettings.IPackageType.AIR) {
				return "air";
			} else if (type == IApolloBuildTargetSettings.IPackageType.AIRI) {
				return "airi";
			} else if (type == IApolloBuildTargetSettings.IPackageType.NATIVE) {
				// Native packages take exe on Windows and dmg on any other OS, as reported by
				// Platform.getOS.
				return (Platform.getOS().equals(Platform.OS_WIN32) ? "exe" : "dmg");
			}
		}
		return "";
	}
	
	/**
	 * Returns the currently selected package type from the available
	 * options.
	 * 
	 * @return The currently selected package type from the available
	 * options.
	 */
	public IApolloBuildTargetSettings.IPackageType getSelectedPackage() {
		// Returns the type stored on the first selected radio button. It returns null when no
		// button is selected or the composite holds none, as for projects that need no packaging,
		// since updateLocationControls disposes the buttons.
		for (Control child : packageTypesComposite.getChildren()) {
			if (child instanceof Button) {
				if (((Button)child).getSelection()) {
					Object data = child.getData();
					if (data instanceof IApolloBuildTargetSettings.IPackageType) {
						return (IApolloBuildTargetSettings.IPackageType)data;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * This single check decides whether the base name row, the radio buttons and the extension in
	 * getDestination exist.
	 */
	public boolean isRequirePackaging() {
		
		//we only want to package AIR
		
		return getProject() instanceof IAIRBasedProject;
	}
	
	/**
	 * Selects the button whose stored type equals the request and deselects every other typed
	 * button. A null type leaves the selection unchanged.
	 */
	private void setSelectedPackage(IApolloBuildTargetSettings.IPackageType packageToSelect) {
		if (packageToSelect == null) {
			return;
		}
		for (Control child : packageTypesComposite.getChildren()) {
			if (child instanceof Button) {
				Object data = child.getData();
				if (data instanceof IApolloBuildTargetSettings.IPackageType) {
					((Button)child).setSelection(packageToSelect.equals(data));
				}
			}
		}
	}

	/**
	 * Refreshes the warning, rebuilds the location controls and shows or hides the publish-source
	 * group for the current project. The link-click flag and folder-changed flag are reset only
	 * when publishing source applies.
	 */
	public void initialize() {
		updateLocalHostWarningComposite();
		updateLocationControls();
		updatePublishSourceControls();
		
		if (isPublishSourceSupported() == true) {
			clickInViewSourceLink = false;
			publishSourceOutputFolderChanged = false;
			updatePublishSourceText();
		}
	}

	private void browseForExportFolder()
	{
		// The dialog starts in the build output folder if that exists, otherwise in the project
		// location. A chosen folder is passed through makeProjectRelative before being written
		// back, and that setText fires the folder field's modify listener.
		DirectoryDialog dialog = new DirectoryDialog( getShell(), SWT.OPEN );
		IPath outputFolder = getBuildOutputFolderPath();
		if( !outputFolder.toFile().exists() )
			outputFolder = getProject().getProject().getLocation();
		dialog.setFilterPath( outputFolder.toOSString() );
		String newDir = dialog.open();
		if( newDir != null && newDir.length() > 0 )
		{
			exportToFolder.setText( makeProjectRelative( new Path( newDir ) ).toString() );
			updateRelativeLabel();
			browsed = false;
		}
	}

	/**
	 * Reports the browsed flag, which key presses and browseForExportFolder set to false.
	 */
	public boolean checkedForOverwrite() {
		return browsed;
	}
	
	/**
	 * Packaging projects build into the project's bin-release-temp folder. Other projects build
	 * straight into the destination, resolved against the project location when it is relative.
	 */
	public IPath getBuildOutputFolderPath()
	{
		if (isRequirePackaging())
		{
			return getTempBuildFolder(getProject().getProject()).getLocation();
			
		}
		else
			return makeAbsolute(getDestination());
	}
	
	/**
	 * For packaging projects loadSettings writes an empty folder into the field, so the
	 * destination is then resolved against the project location.
	 */
	private IPath getDefaultLocation()
	{
		if (isRequirePackaging())
		{
			return new Path("");
		}
		else
		{
			return getDefaultExportFolderPath();
		}
	}
	
	/**
	 * Returns bin-release, or for a Flex project with a server, the server root plus the project
	 * name. For example, root /srv/www and project Shop give /srv/www/Shop. The result is then
	 * passed through PathVariableResolver.
	 */
	private IPath getDefaultExportFolderPath()
	{
		IActionScriptProject project = getProject();
		IPath ret = new Path("bin-release");
		if (project instanceof IFlexProject)
		{
			IFlexProject flexProject = (IFlexProject) project;
			if (flexProject.getFlexProjectSettings().hasServer())
			{
				ret = flexProject.getFlexProjectSettings().getServerRoot().append(project.getProject().getName());
			}
		}
		ret = PathVariableResolver.resolvePath(ret, null);
		return ret;
	}
	
	/**
	 * @return The application name inside the project location, relative to the project location
	 */
	private IPath getDefaultExportFilePath()
	{
		// Appends the application name to the project location and makes the path relative again.
		// Any exception thrown while building it makes the method return null.
		try
		{
			IPath location = getProject().getProject().getLocation();
			location = location.append(fWizardPage.getApplicationName());
			
			return makeOutputRelative(location);
		}
		catch (Exception e) {}  // consume exceptions
		return null;
	}	
	
	/**
	 * Supplies the initial note text: the server root in OS form for a Flex project with a server,
	 * otherwise the project's workspace full path.
	 */
	private String getDefaultOutputFolderPath(IActionScriptProject project) {
		if (project instanceof IFlexProject)
		{
			IFlexProject flexProject = (IFlexProject) project;
			if (flexProject.getFlexProjectSettings().hasServer())
			{
				return flexProject.getFlexProjectSettings().getServerRoot().toOSString();
			}
		}
		return project.getProject().getFullPath().toString();
	}
	
	protected IActionScriptProject getProject() {
		return fWizardPage.getProject();
	}
	
	/**
	 * Returns a folder handle that need not exist yet; getBuildOutputFolderPath uses its
	 * file-system location.
	 */
	private IContainer getTempBuildFolder( IProject project )
	{
		return project.getFolder( "bin-release-temp" );
	}	
	
	/**
	 * Only IApolloActionScriptProject projects are checked, by passing their SDK version to
	 * ApolloVersionUtility. validate rejects native packages when this returns false.
	 */
	public boolean isRuntimeAthena(IActionScriptProject  project)
	{
		if (project instanceof IApolloActionScriptProject)
		{
			return ApolloVersionUtility.isAthena(((IApolloActionScriptProject)project).getAirSDKVersion());
		}
		return false;
	}
	
	/**
	 * Relative paths are appended to the project's file-system location. For example, bin-release
	 * under /ws/Shop becomes /ws/Shop/bin-release.
	 */
	private IPath makeAbsolute( IPath projectRelativeOrAbsolutePath )
	{
		if (projectRelativeOrAbsolutePath.isAbsolute())
		{
			return projectRelativeOrAbsolutePath;
		}
		return getProject().getProject().getLocation().append(projectRelativeOrAbsolutePath);
	}
	
	private IPath makeProjectRelative(IPath path) {
		return PathUtils.absoluteToRelative(path, getProject().getProject().getLocation());
	}
	
	private IPath makeOutputRelative(IPath path)
	{
		return PathUtils.absoluteToRelative(path, getProject().getProject().getLocation());
	}
	
	/**
	 * Setting exclude as well as hiding the group removes its space from the grid. The parent is
	 * laid out again so the change shows.
	 */
	private void updatePublishSourceControls() {
		boolean hasPublishSource = isPublishSourceSupported();
		if (publishSourceArea != null && publishSourceArea.isDisposed() == false) {
			((GridData)publishSourceArea.getLayoutData()).exclude = !hasPublishSource;
			publishSourceArea.setVisible(hasPublishSource);
			publishSourceArea.getParent().layout();
		}
	}

	private void updateLocationControls() {
		
		// Old radio buttons are disposed on every call before the base name row is added or
		// removed to match isRequirePackaging, so switching project kinds leaves one set of
		// controls.
		for (Control child : packageTypesComposite.getChildren()) {
			if (child.isDisposed() == false) {
				child.dispose();
			}
		}
		
		boolean hasPackageOptions = isRequirePackaging();
		
		if(hasPackageOptions == false && haveBaseFileNameControls() == true)
		{
			disposeBaseFileNameControls();
			disposeExportAsLabel();	
		}		
		
		// Recreated controls are appended at the end of the group, hence the explicit
		// repositioning after each create.
		if(hasPackageOptions == true && haveBaseFileNameControls() == false)
		{
			createBaseFileNameControls(locationGroup);
			positionBaseFileNameControls();	
			
			createExportAsControl(locationGroup);
			positionExportAsLabel();	
		}		
			
		if (hasPackageOptions == false) {
			packageTypesComposite.layout();
		} else {
			// New radio buttons start with the first type selected, and loadSettings may then
			// select the stored one. The parent layout and updateSize let the wizard grow to fit
			// the added rows.
			createPackagingOptionsSection(packageTypesComposite);
			packageTypesComposite.layout();
			locationGroup.getParent().layout(); // force to get resized
			IWizardContainer container = getExportWizard().getContainer();
			if (container instanceof IWizardContainer2) {
				((IWizardContainer2)container).updateSize();
			}
		}
	}
	
	/**
	 * Updates the warning message composite if AIR_Server is set
	 * to "localhost" or if it is set to some valid remote address.
	 */
	private void updateLocalHostWarningComposite() 
	{
		// The warning is created only when none is alive, so repeated calls never stack a second
		// composite.
		if( showLocalHostWarningMessage(getProject()) )
		{
			// Don't create a nested composite
			if ( warningMessageComposite == null || warningMessageComposite.isDisposed() )
			{
				createLocalHostWarningMessageComposite( parent );
				warningMessageComposite.layout();
				warningMessageComposite.getParent().layout();
			}
		} 
		else 
		{
			if ( warningMessageComposite != null && !warningMessageComposite.isDisposed() ) 
			{
				// Disposal is deferred to a later pass of the UI event loop. This must run on the
				// UI thread, since Display.getCurrent returns null elsewhere.
				Display.getCurrent().asyncExec( new Runnable() 
				{
					public void run() 
					{
						warningMessageComposite.dispose();
					}
				});
			}
		}
	}

	/**
	 * A relative folder shows the note with the project's workspace path, and an absolute one
	 * clears it. The parent is laid out again to fit the new text.
	 */
	private void updateRelativeLabel()
	{
		IPath p = new Path( exportToFolder.getText() );
		if( !p.isAbsolute() )
		{
			relativeLocationText.setText( 
				FlexProjectUI.formatString( "PublishDialog.SourceContainerLabel",
				new Object[] { getProject().getProject().getFullPath().toString() } ) );
		}
		else
		{
			relativeLocationText.setText( "" );
		}
		relativeLocationText.getParent().layout( true );
	}

	/**
	 * Builds a two-column group: the checkbox and a Link holding its optional text on one row,
	 * then the choose-files button indented 16 pixels on the next.
	 */
	private void createPublishSourceControls( Composite parent ) {
		
		publishSourceArea = new Group( parent, SWT.NONE );
		publishSourceArea.setText( FlexProjectUI.getString( "ExportReleaseVersionWizard.publishSourceCode" ) );
		publishSourceArea.setFont( parent.getFont() );
		GridData publishSourceData = new GridData( GridData.FILL_HORIZONTAL );
		publishSourceArea.setLayoutData( publishSourceData );
		GridLayout publishSourceLayout = new GridLayout();
		publishSourceLayout.numColumns = 2;
		publishSourceLayout.makeColumnsEqualWidth = false;
		publishSourceArea.setLayout (publishSourceLayout);
				
		publishSourceCheck = new Button( publishSourceArea, SWT.CHECK );
		publishSourceCheck.setText(FlexProjectUI.getString("ExportReleaseVersionWizard.publishSourceAndAddViewSource"));
		publishSourceCheck.setSelection( false );
		// Checking the box enables the choose-files button and unchecking disables it.
		publishSourceCheck.addSelectionListener( new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				publishSourceCheck.setSelection( false );
			}

			public void widgetSelected(SelectionEvent e) {
				if( chooseSourceFilesButton != null && !chooseSourceFilesButton.isDisposed() )
					chooseSourceFilesButton.setEnabled( publishSourceCheck.getSelection() );
				
			}
		});
		
		Composite checkboxContainer = new Composite(publishSourceArea, SWT.NONE);
		checkboxContainer.setLayout(new GridLayout());
		
		publishSourceCheckText = new Link(checkboxContainer, SWT.NONE);
		publishSourceCheckText.setText("");
		publishSourceCheckText.setData("name", "viewSourceChkBox");
		GridData linkData = new GridData();
		linkData.verticalAlignment = GridData.FILL;
		linkData.grabExcessHorizontalSpace = true;
		// OS-specific horizontal and vertical indents shift the link container relative to the
		// checkbox.
		if (Platform.getOS().equals(Platform.OS_WIN32))	{
			linkData.horizontalIndent = -10;
			linkData.verticalIndent = -1;
		} else {
			linkData.horizontalIndent = -6;
			linkData.verticalIndent = 1;
		}
		checkboxContainer.setLayoutData(linkData);
		
		// A click on the link opens context help and sets clickInViewSourceLink, so the mouse-up
		// handler below leaves the checkbox alone.
		publishSourceCheckText.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp( AS_MENU_CONTEXT_ID );
				clickInViewSourceLink = true;
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		// Clicking the text outside the link toggles the checkbox
		Control mouseReceiver = publishSourceCheckText;
		mouseReceiver.addMouseListener(new MouseListener() {
			
			public void mouseDown(MouseEvent e) {
			}
			
			// Clicks elsewhere on the Link toggle the checkbox and sync the choose-files button.
			// The flag is cleared after every mouse-up so the next click is judged on its own.
			public void mouseUp(MouseEvent e) {
				if (!clickInViewSourceLink) {
					publishSourceCheck.setSelection(!publishSourceCheck.getSelection());
					chooseSourceFilesButton.setEnabled( publishSourceCheck.getSelection() );
				}
				clickInViewSourceLink = false;
			}
			
			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		 
		chooseSourceFilesButton = new Button( publishSourceArea, SWT.PUSH );
		chooseSourceFilesButton.setText( FlexProjectUI.getString( "ExportReleaseVersionWizard.chooseSourceFiles" ) );
		chooseSourceFilesButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				choosePublishSourceFiles();
			}
		} );
		GridData gd = new GridData();
		gd.horizontalIndent = 16;
		gd.horizontalSpan = 2;
		chooseSourceFilesButton.setLayoutData( gd );
		
		
	}

	
	/**
	 * Only an OK result copies the output folder, its changed flag and the publish set out of the
	 * dialog; Cancel keeps the earlier values.
	 */
	protected void choosePublishSourceFiles()
	{
		PublishDialog publishDialog = getPublishDialog();
		if( publishDialog.open() == Window.OK )
		{
			publishSourceOutputFolder = publishDialog.getPublishSourceOutputFolder();
			publishSourceOutputFolderChanged = publishDialog.isPublishSourceOutputFolderChanged();
			publishSet = publishDialog.getPublishSet();
		}
	}
	
	/**
	 * Returns false for IApolloActionScriptProject projects; many methods skip publish-source work
	 * on this result.
	 */
	protected boolean isPublishSourceSupported() {
		// publishing source code is not supported for Apollo projects
		
		if(getProject() instanceof IApolloActionScriptProject)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * The dialog is built once with the project, application and destination current at first use.
	 * Later changes reach it only through its setters.
	 */
	private PublishDialog getPublishDialog()
	{
		if( publishDialog == null )
		{
			publishDialog = new PublishDialog( getShell(), getProject(), getSourcePublishApplication(), getDestination() );
		}
		return publishDialog;
	}
	
	/**
	 * Returns null when publishing source is unsupported or unchecked. Otherwise any choice not
	 * made in the dialog falls back lazily to the defaults that PublishDialog supplies.
	 */
	public SourcePublishSettings getSourcePublishSettings() {
		if (isPublishSourceSupported() == true && publishSourceCheck.getSelection()) {
			return new SourcePublishSettings(getPublishSet(), getSourcePublishApplication(), getPublishSourceOutputFolder(),
				publishSourceOutputFolderChanged);
		}
		return null;
	}

	/**
	 * Falls back to the project's main application when the page has no application selected.
	 */
	private IFile getSourcePublishApplication() {
		IFile application = fWizardPage.getApplication();
		if (application == null) {
			application = getProject().getMainApplication();
		}
		return application;
	}

	/**
	 * On a CoreException the failure is logged, shown in an error dialog and null is returned. The
	 * field stays null, so the next call tries again.
	 */
	private SourcePublishSet getPublishSet() {
		if (publishSet == null)
		{
			try
			{
				publishSet = PublishDialog.getDefaultPublishSet(getProject(), getDestination());
			}
			catch (CoreException e)
			{
				GlobalLog.log( "ExportReleaseVersionProjectAndLocationPage: getPublishSet failed.", e );
				MessageDialog.openError( getShell(),
					FlexProjectUI.getString("PublishDialog.PublishSourceErrorTitle"),
					FlexProjectUI.formatString("PublishDialog.PublishSourceError", new Object[] { e.getLocalizedMessage() }) );
			}
		}
		return publishSet;
	}

	private String getPublishSourceOutputFolder() {
		if (publishSourceOutputFolder == null) {
			publishSourceOutputFolder = PublishDialog.getDefaultPublishSourceOutputFolder(getProject());
		}
		return publishSourceOutputFolder;
	}
	
	/**
	 * Used by saveSettings; the checkbox is read only when publishing source applies.
	 */
	private boolean isPublishSource() {
		if (isPublishSourceSupported() == false) {
			return false;
		}
		return publishSourceCheck.getSelection();
	}
	
	private void updatePublishSourceText() {
		if (getProject() != null) {
			// A Flex project whose publish application is not an .as file gets the checkbox's own
			// label and an empty link. Other projects get the ActionScript label and link text.
			// The extension check ignores case, so Main.AS counts as ActionScript.
			if (getProject() instanceof IFlexProject && !getSourcePublishApplication().getFileExtension().equalsIgnoreCase("as")) {
				publishSourceCheckText.setText("");
				publishSourceCheck.setText(FlexProjectUI.getString("ExportReleaseVersionWizard.publishSourceAndAddViewSource"));
			} else {
				publishSourceCheckText.setText(FlexProjectUI.getString("ExportReleaseVersionWizard.publishSourceASProject"));
				publishSourceCheck.setText(FlexProjectUI.getString("ExportReleaseVersionWizard.publishSourceASProjectButtonText"));
			}
			
			publishSourceCheckText.getParent().layout();
			// For some reason the widget height has to be reset after setting the text
			// on Windows.
			if (Platform.getOS().equals(Platform.OS_WIN32))	{
				publishSourceCheckText.getParent().getParent().layout();
			}
		}
	}
	
	protected Shell getShell()
	{
		return fWizardPage.getShell();
	}

	public IPath getDestination() {
		// The folder is trimmed; with packaging and a base name field, the trimmed base name and
		// the selected type's extension are appended. For example, folder out, base Shop and
		// NATIVE on Windows give out/Shop.exe. With no package selected, the result is out/Shop.
		IPath path = new Path(exportToFolder.getText().trim());
		if (isRequirePackaging() && haveBaseFileNameControls()) {
			path = path.append(baseFileNameText.getText().trim());
			IApolloBuildTargetSettings.IPackageType pkgType = getSelectedPackage();
			if (pkgType != null) {
				String extension = getPackageExtensions(pkgType);
				if (extension != null && extension.length() > 0) {		
					return path.addFileExtension(extension);
				}
			}
		}
		return path;
	}

	public void selectedApplicationChanged(IFile newApplication) {
		if (isPublishSourceSupported() == true)
		{
			if (publishDialog != null)
			{
				// Update publish source app
				publishDialog.setApplication(getSourcePublishApplication());
			}
			
			updatePublishSourceText();
		}
		if (isRequirePackaging() && haveBaseFileNameControls()) {
			// Sets the base name to the application's file name without its extension, so
			// /ws/Shop/src/Main.mxml gives Main. This edit fires the field's modify listener and
			// event 8.
			baseFileNameText.setText(newApplication.getLocation().removeFileExtension().lastSegment());
		}
	}

	protected void selectedDestinationChanged() {
		if (relativeLocationText != null && relativeLocationText.isDisposed() == false) {
			// Hides the relative note for absolute destinations. The destination reaches an
			// existing publish dialog only while the page reports the export folder valid.
			relativeLocationText.setVisible(!getDestination().isAbsolute());
		}
		if (isPublishSourceSupported() == true && 
				fWizardPage.getExportFolderValid() && publishDialog != null) {
			
			publishDialog.setOutputPath(getDestination());
		}
	}

	public void selectedProjectChanged(IActionScriptProject project) {
		try
		{
			// Controls are rebuilt for the new project first. loadSettings in the finally block
			// then restores that project's stored choices even if an update step throws.
			// loadSettings must come after updateLocationControls, because it writes into the base
			// name field and radio buttons that step creates.
			if (relativeLocationText != null && relativeLocationText.isDisposed() == false) {
				String text = project.getProject().getFullPath().toString();
				relativeLocationText.setText(FlexProjectUI.formatString("ExportReleaseVersionWizard.inPath", new Object[] {text}));
			}
			
			updateLocationControls();
			updatePublishSourceControls();
			
			if (isPublishSourceSupported() == true)
			{
			
				if (publishDialog != null)
				{
					// Update publish source project
					publishDialog.setProject(project);
				}
				
				updatePublishSourceText();
			}
			
			updateLocalHostWarningComposite();
		}
		finally
		{
			loadSettings();
		}		
	}
	
	public void loadSettings()
	{
		// Each value falls back to a default when its property is missing or empty.
		IProject project = getProject().getProject(); 
			
		// Preselect destination
		try {
			
			String value = 
				project.getPersistentProperty( PROPERTY_EXPORT_DESTINATION );
			if( value != null && value.length() > 0 )
			{
				exportToFolder.setText( value );
			}
			else {
				// The default has any file extension removed before it is shown.
				exportToFolder.setText( getDefaultLocation().removeFileExtension().toOSString() );
			}
			
			if (isRequirePackaging()) {
				value = project.getPersistentProperty(PROPERTY_EXPORT_BASE_FILENAME);
				if (value != null && value.length() > 0) {
					baseFileNameText.setText(value);
				}
				else {
					baseFileNameText.setText(getDefaultExportFilePath().removeFileExtension().toOSString());				
				}
			}
			
			if (isPublishSourceSupported() == true)
			{
				value = project.getPersistentProperty(PROPERTY_EXPORT_RELEASE_PUBLISH_SOURCE);
				if( value != null && value.length() > 0 )
				{
					// Any stored value other than "true" clears the checkbox, while a missing or
					// empty value leaves it as it is.
					publishSourceCheck.setSelection( value.equals("true") ? true : false );
				}
				
				// Only enable choosing source files when the export folder is valid
				if( chooseSourceFilesButton != null && !chooseSourceFilesButton.isDisposed() )
					chooseSourceFilesButton.setEnabled(publishSourceCheck.getSelection() && fWizardPage.getExportFolderValid());
			}
			// The stored string is the toString of the type written by saveSettings, mapped back
			// here through valueOf, and is used only for packaging projects.
			value = project.getPersistentProperty(PROPERTY_EXPORT_PACKAGE_TYPE);
			if (value != null && value.length() > 0 && isRequirePackaging()) {
				IApolloBuildTargetSettings.IPackageType packageToSelect = 
					IApolloBuildTargetSettings.IPackageType.valueOf(value);
				if (packageToSelect != null) {
					setSelectedPackage(packageToSelect);
				}
			}
		}
		catch( CoreException exception )
		{
			GlobalLog.log( "Couldn't load export release version dialog settings", exception );
		}
		finally
		{
			// Set in finally so the help context applies even when reading properties fails. The
			// context id depends on whether the project is an IAIRBasedProject.
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
				getShell(), 
				getProject() instanceof IAIRBasedProject ? 
					"com.adobe.flexbuilder.help.ExportReleaseVersionDesktopWizard" :
					"com.adobe.flexbuilder.help.ExportReleaseVesionWebWizard");
		}
	}
	
	public void saveSettings() throws CoreException
	{
		try {
			// Stores the folder text as typed, the base name only when that field exists, the
			// package type or an empty string when none is selected, and the publish-source flag
			// only when supported.
			getProject().getProject().setPersistentProperty( PROPERTY_EXPORT_DESTINATION, exportToFolder.getText() );
			
			if (isRequirePackaging() && haveBaseFileNameControls()) {
				getProject().getProject().setPersistentProperty( PROPERTY_EXPORT_BASE_FILENAME, baseFileNameText.getText() );
			}
			
			IApolloBuildTargetSettings.IPackageType selectedPackage = getSelectedPackage();		
			getProject().getProject().setPersistentProperty( PROPERTY_EXPORT_PACKAGE_TYPE, (selectedPackage != null) ? selectedPackage.toString() : "");
			
			if (isPublishSourceSupported() == true)
			{
				getProject().getProject().setPersistentProperty( PROPERTY_EXPORT_RELEASE_PUBLISH_SOURCE, (isPublishSource() ? "true" : "false" ));			
			}
		} catch (CoreException e) {
			// Any CoreException from the property writes is rethrown wrapped with a localized
			// message.
			throw ExportImportPlugin.createCoreException( 
				Messages.getString( "ExportReleaseVersionWizard.SaveSettings.Error" ), e );
		}
	}
	
	public void update(int eventId, Object data) {
		
		// 1: project changed
		if (eventId == 1) {
			// The data is cast to the type each id carries. Ids other than 1, 2 and 8, such as 4
			// for package format, are ignored here.
			selectedProjectChanged((IActionScriptProject)data);
		}
		
		// 2: main application file changed
		if (eventId == 2) {
			selectedApplicationChanged((IFile)data);
		}
		
		
		// 8: destination location changed
		if (eventId == 8) {
			selectedDestinationChanged();
		}
			
	}

	protected boolean shouldCheckForOverwrite() {
			// Returning true makes validate run its overwrite and debug-folder warnings; a
			// subclass can override this to skip them.
			return true;
	}


	/**
	 * Potential outcomes:
	 * * an error if the destination exists, is not a folder and no packaging is required
	 * * an error if packaging is required and the package type, base file name or destination is invalid
	 * * a warning if the destination already exists and is not empty
	 * * a warning if the destination is the debug output folder
	 */
	public IStatus validate() {
		
		// The destination is made absolute against the project location once and reused by the
		// directory and overwrite checks below.
		IPath outputFolder = PathUtils.relativeToAbsolute(getDestination(), getProject().getProject().getLocation());
		File outputFolderFile = outputFolder.toFile(); 
		// For non-packaging exports an existing destination must be a directory. With packaging
		// the destination names a file, so this check is skipped.
		if (outputFolderFile.exists() && isRequirePackaging() == false) {
			if (outputFolderFile.isDirectory() == false)
			{
				return new Status(IStatus.ERROR, 
					"com.adobe.flexbuilder.exportimport",
					FlexProjectUI.getString("ExportReleaseVersionWizard.error.exportFolderNotADir")); //$NON-NLS-1$
			}
		}

		/*
		 * Check package type and base file name
		 */
		
		if (isRequirePackaging()) {			
			/* 
			 * Check there is a package selection
			 */
			IApolloBuildTargetSettings.IPackageType selectedPackage = getSelectedPackage();
			if (selectedPackage == null) {
				return new Status(IStatus.ERROR, 
						"com.adobe.flexbuilder.exportimport",
						FlexProjectUI.getString("ExportReleaseVersionWizard.error.noPackageSelected"));				
			}
			
			/*
			 * If Apollo 1.0, native packages are not supported.
			 */
			if (selectedPackage.equals(IApolloBuildTargetSettings.IPackageType.NATIVE))
			{
				// Native packages also require the SDK version check in isRuntimeAthena to pass.
				if (isRuntimeAthena(getProject()) == false) {
					return new Status(IStatus.ERROR, 
							"com.adobe.flexbuilder.exportimport",
							FlexProjectUI.getString("ExportReleaseVersionWizard.warning.airTwoNeeded"));				
				}
			}
			
			if ( haveBaseFileNameControls()) {
				/*
				 * Check is a base file name
				 */
				String baseFileName = baseFileNameText.getText().trim();
				if (baseFileName.length() == 0) {
					return new Status(IStatus.ERROR, 
							"com.adobe.flexbuilder.exportimport",
							FlexProjectUI.getString("ExportReleaseVersionWizard.error.noBaseFileName"));
				}
				/*
				 * Check valid file name
				 */
				if (baseFileName.indexOf(File.separatorChar) != -1 ||
						baseFileName.indexOf('/') != -1 ||
						(Platform.getOS().equals(Platform.OS_WIN32) && baseFileName.indexOf(':') != -1)) {
					return new Status(IStatus.ERROR, 
							"com.adobe.flexbuilder.exportimport",
							FlexProjectUI.getString("ExportReleaseVersionWizard.error.invalidBaseFileName"));
				}
			}
			
			
			IPath destination = getDestination();
			if( destination != null )
			{
				// Checks the whole destination, including the appended extension, against the
				// platform's path syntax.
				if ( !destination.isValidPath( destination.toOSString() ) )
				{
					return new Status(IStatus.ERROR, 
						"com.adobe.flexbuilder.exportimport",
						FlexProjectUI.getString("ExportReleaseVersionWizard.error.invalidBaseFileName"));
				}
				
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				
				// the validated path should be absolute
				if ( !destination.isAbsolute() )
					destination = getProject().getProject().getLocation().append( destination );
				// The device, such as a Windows drive letter, is dropped before the workspace
				// validates the path as a file resource.
				destination = destination.setDevice( null );
				
				IStatus status = workspace.validatePath( destination.toOSString(), IResource.FILE );
				if ( status.isOK() == false )
					return status;
			}
		}
		
		/* 
		 * Next check overwrite
		 */
		if (shouldCheckForOverwrite() == true) {
			
			// Warns on an existing file or on an existing directory with at least one entry; an
			// empty directory passes. Only the first warning found is returned.
			if ( outputFolderFile.exists() 
					&&
				 (!outputFolderFile.isDirectory() ||
				  (outputFolderFile.isDirectory() && (outputFolderFile.list().length > 0))) )
			{
				return new Status(IStatus.WARNING, 
						"com.adobe.flexbuilder.exportimport",
						FlexProjectUI.getString("ExportReleaseVersionWizard.warning.exportFolderExists"));
			}
			
			IPath debugOutputFolder = getProject().getOutputContainer().getLocation();
			// Compares the destination with the location of the project's debug output container;
			// a match gives a warning, not an error.
			if (outputFolder.equals(debugOutputFolder)) {
				return new Status(IStatus.WARNING, 
						"com.adobe.flexbuilder.exportimport",
						FlexProjectUI.getString("ExportReleaseVersionWizard.warning.exportFolderIsDebugBin"));
				
			}
		}
				
		return Status.OK_STATUS;	
	}

	public void dispose()
	{
		// Disposes the location group and any live warning composite created by this class.
		if( !locationGroup.isDisposed() )
		{
			locationGroup.dispose();
		}
		
		if ( warningMessageComposite != null && !warningMessageComposite.isDisposed() )
			warningMessageComposite.dispose();
	}
	
	/**
	 * Create a string for the message and inserts a link in the message
	 * @return a message string for the local host warning message
	 */
	private static String createLocalHostWarningMessage()
	{
		// An SWT Link renders the text between the A tags as a clickable link, so the link text
		// follows the message and a space.
		StringBuilder builder = new StringBuilder();
		builder.append(FlexProjectUI.getString("ExportReleaseVersionWizard.localHostWarningMessage"));
		builder.append(" ");
		builder.append(A_TAG_BEGIN);
		builder.append(FlexProjectUI.getString("ExportReleaseVersionWizard.localHostWarningLink"));
		builder.append(A_TAG_END);
		return builder.toString();
	}
	
	protected Composite createLocalHostWarningMessageComposite(Composite container)
	{
		// Builds the warning only when none is alive and returns the existing one otherwise. The
		// message wraps at 300 dialog units converted to pixels with the dialog font, and clicking
		// its link opens the project's property dialog.
		if (warningMessageComposite == null || warningMessageComposite.isDisposed())
		{			
			warningMessageComposite = new Composite( container, SWT.NONE );
			GridData warningMessageCompositeData = new GridData( GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING );
			warningMessageCompositeData.verticalAlignment = GridData.CENTER;
			warningMessageComposite.setLayoutData( warningMessageCompositeData );
			GridLayout warningMessageLayout = new GridLayout();
			warningMessageLayout.numColumns = 2;
			warningMessageLayout.makeColumnsEqualWidth = false;
			warningMessageComposite.setLayout (warningMessageLayout);
			
			// info icon
			Label infoIcon = new Label( warningMessageComposite, SWT.NONE );
			GridData infoIconData = new GridData();
			infoIcon.setLayoutData( infoIconData );
			infoIcon.setImage( FlexImageDatabase.get( "/icons/project/C_Tips_xl.png" ) );
			
			// warning message label
			Link warningMessageLabel =new Link( warningMessageComposite, SWT.WRAP );
			warningMessageLabel.setText(createLocalHostWarningMessage());
			GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.BEGINNING)
				.grab(true, false)
				.hint(Dialog.convertHorizontalDLUsToPixels(getFontMetrics(container),300), SWT.DEFAULT)
				.applyTo( warningMessageLabel);
			warningMessageLabel.addListener(SWT.Selection, new Listener() {
				
				public void handleEvent(Event event) {
					launchServerConfigPage(fWizardPage.getProject());
				}
			});
		}
		return warningMessageComposite;
	}
	
	protected String getServerPropertyPage()
	{
		return AIR_SERVER_PROPERTY_PAGE;
	}
	
	protected void launchServerConfigPage(IActionScriptProject asProject) {
		// Wraps the project in a one-element selection for PropertyDialogAction and opens the
		// property dialog. When that dialog closes with return code 0 (Window.OK), the localhost
		// warning is checked again against the project's current server settings.
		final int RETOK = 0;
		
		ISelectionProvider selection = new ProjectSelectionProvider();
		ArrayList<IProject> projects = new ArrayList<IProject>();
		projects.add(asProject.getProject());
		StructuredSelection stsel = new StructuredSelection(projects);
		selection.setSelection(stsel);
		PropertyDialogAction pdAction = new PropertyDialogAction(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), selection);
		if (pdAction.isApplicableForSelection()) {
			PreferenceDialog dialog = pdAction.createDialog();
			if (dialog != null) {
				dialog.setSelectedNode(getServerPropertyPage());
				dialog = pdAction.createDialog();
				if (dialog != null) {
					dialog.open();
					int returnCode = dialog.getReturnCode();
					if (returnCode == RETOK) {
						updateLocalHostWarningComposite();
					}
				}
			}
		}
	}
	
	private FontMetrics getFontMetrics( Composite parent )
	{
		if (fFontMetrics == null) 
		{
			// The temporary GC is disposed right after its metrics are read, since each GC holds a
			// native graphics resource.
			GC gc= new GC(parent);
			gc.setFont(JFaceResources.getDialogFont());
			fFontMetrics= gc.getFontMetrics();
			gc.dispose();
		}		
		return fFontMetrics;
	}
	
	public static List<String> getLocalHosts()
	{
		// Built once and cached in a static list shared by every instance: the two fixed loopback
		// names plus this machine's host name and address. If the local lookup throws, the error
		// is logged and the list keeps only the fixed entries.
		if (localhosts == null)
		{
			localhosts = new ArrayList<String>(4);
			localhosts.add("localhost");
			localhosts.add("127.0.0.1");
			
			try {
				InetAddress address = InetAddress.getLocalHost();
				localhosts.add(address.getHostName());
				localhosts.add(address.getHostAddress());
			}
			catch (Exception e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
		}
		
		return localhosts;
	}
	
	/**
	 * Only stores the selection handed to PropertyDialogAction. Listener registration is ignored,
	 * so no change events are ever sent.
	 */
	private static class ProjectSelectionProvider implements ISelectionProvider {
		
		ISelection selectedProject = null;
		
		public void addSelectionChangedListener(
				ISelectionChangedListener listener) {
		}

		public ISelection getSelection() {
			
			return selectedProject;
		}

		public void removeSelectionChangedListener(
				ISelectionChangedListener listener) {
		}

		public void setSelection(ISelection selection) {
			this.selectedProject = selection;
			
		}
		
	}
}
