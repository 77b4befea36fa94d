package com.adobe.flexbuilder.services.StaticContentService.ui;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.XMLEntityTreeNode;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;
import com.adobe.flexbuilder.DCDService.ui.dialogs.HTMLMessageDialog;
import com.adobe.flexbuilder.dcrad.derived.ui.TreeCombo;
import com.adobe.flexbuilder.services.StaticContentService.Messages;
import com.adobe.flexbuilder.services.StaticContentService.StaticContentServicePlugin;
import com.adobe.flexbuilder.services.StaticContentService.xml.InvalidXMLResponseException;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLService;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLServiceUtility;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * UI that allows user to specify the url and input parameters for the XML service that is to be created.
 * It uses {@link XMLService} to do the service creation: validating the inputs, introspection.
 * This class is mainly responsible for the UI rendering and interacting with the user.
 */
@SuppressWarnings("restriction")
public class StaticServicePage extends WizardPage implements Listener, IServiceHost
{
    /** Text control that contains the location of the XML or destionation url */
    private Text _serviceLocation;
    
    /**
     * Filter handed to the FileDialog in browseForFile so that any file name can be chosen.
     */
    private static String[] FILTER_EXT = { "*.*" }; //$NON-NLS-1$

    /**
     * Suffix added to the selected node's name in the information message when the array flag is
     * set, so a node named book with the flag on shows as book[].
     */
    private static final String SYMBOL_ARRAY = "[]"; //$NON-NLS-1$
	
    /* input request form the user */
    protected XMLService xmlService;

	/** service details, name, package information etc. */
	protected ServiceDetailsComposite serviceDetailsComposite; 
	
    /** if the location is a local file (browse) rather than a URL */
    protected boolean isBrowse = true;

    /** TreeCombo control that displays the XML nodes */
    private TreeCombo _treeCombo;

    /** browse or invoke button */
    private Button _browseButton;

    /** if it is properties page */
    protected boolean isPropertiesPage = false;

    /** local file options button */
    private Button localFileButton;
    
    /** remote file button */
    private Button remoteURL;

    /** Group label, either Import XML file Location or URL*/
    private Label locationLabel;

    /** if the return type is array */
    private Button _isArrayCheckBox;

    /** Help for xml service creation */
    private static final String StaticXMLServicePageHelpId = "com.adobe.flexbuilder.help.StaticXMLServicePage"; //$NON-NLS-1$

    /** Help for xml service property page */
    private static final String StaticXMLPropertyPageHelpId = "com.adobe.flexbuilder.help.StaticXMLServicePropertyPage"; //$NON-NLS-1$

    /**
     * Constructor
     */
    protected StaticServicePage(ServiceWizardActionEnum action, XMLService xmlService)
    {
        // The page name is empty; the title and description are set separately just below.
        super(StringUtils.EMPTY);

        setTitle(Messages.getString("StaticContent.CreationPage.title")); //$NON-NLS-1$
        setDescription(Messages.getString("StaticContent.localXML_description")); //$NON-NLS-1$
        this.xmlService = xmlService;
        // The service keeps this page as its IServiceHost, which links the two for the whole life
        // of the wizard.
        xmlService.setHost(this);

        // Properties mode changes the page in several places: no node selector is built, another
        // help context is used, initialiseComposites prefills the controls and the service name is
        // never regenerated from the location.
        if(action.equals(ServiceWizardActionEnum.ShowProperties))
            isPropertiesPage = true;
    }
    
    /**
     * Return null for Last Page
     */
    public IWizardPage getNextPage()
    {
        // In JFace the Next button is only enabled when a next page exists, so Next stays disabled
        // and Finish is the only way forward from here.
        return null;
    }

    /**
     * Create page UI controls
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
        final Composite container = new Composite(parent, SWT.NONE);
        // A single column, so the location rows, the service details and the note are stacked from
        // top to bottom.
        container.setLayout(new GridLayout(1, false));

        GridData gridData = new GridData(GridData.FILL_BOTH);
        container.setLayoutData(gridData);

        Composite enterPathComposite = new Composite(container, SWT.NONE);
        // Two columns: each row has a label on the left and its control on the right, for the
        // source type, the location and, in creation mode, the node selector.
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 10;
        gl.verticalSpacing = 0;
        enterPathComposite.setLayout(gl);
        enterPathComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Rows appear in the order they are created. The radio listeners use _browseButton and
        // locationLabel, which are created in the next call; this works because those listeners
        // only run on a click, after both exist.
        createChooseTypeRadioButtons(enterPathComposite);

        createLocationGroup(enterPathComposite);

        if (!this.isPropertiesPage)
        {
            // In properties mode this is skipped, so _treeCombo and _isArrayCheckBox stay null,
            // which is why the location listener and showSelectedNode test _treeCombo for null
            // before using it.
            createSelectNodeControl(enterPathComposite, 183);
        }

        // Set wizard controls
        setControl(container);
        // Must come before initialiseComposites: setting the location text there fires the modify
        // listener, and that listener reads serviceDetailsComposite.
        createServiceDetails(container, xmlService.getFlexService());
        createNote(container);

        // set the values of the other composite controls if this is the properties page
        initialiseComposites();

        // Runs after initialiseComposites, so any completion reached while prefilling in
        // properties mode is reset here; the page becomes complete again only on a later
        // validatePage call.
        setPageComplete(false);

        if (isPropertiesPage)
        {
            // The help context depends on the mode, with one id for the properties page and
            // another for the creation page.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(container, StaticXMLPropertyPageHelpId);
        }
        else
        {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(container, StaticXMLServicePageHelpId);
        }
    }

    /**
     * Group that takes local or remote data source as input.
     * Local data source is a text box where user types in the file location
     * Remote data source is a text box where user types in the URL
     * Also has a button that invokes browse dialog or makes service invocation for the url
     */
    private void createLocationGroup(Composite container)
    {
        // The radio button listeners switch this label between the file wording and the URL
        // wording.
        locationLabel = new Label(container, SWT.NONE);
        locationLabel.setText(Messages.getString("StaticContent.Creation.location")); //$NON-NLS-1$

        Composite selectFileComposite = new Composite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 2;
        selectFileComposite.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        selectFileComposite.setLayoutData(gridData);
        // The text field and the Browse/Invoke button share a two-column inner composite, so the
        // field fills the width and the button keeps its natural size.
        createImportLocationGroup(selectFileComposite);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            // Puts the cursor in the location field each time the page is shown; this depends on
            // createControl having already created the field.
            _serviceLocation.setFocus();
        }
    }

    private void createImportLocationGroup(Composite container)
    {
        _serviceLocation = new Text(container, SWT.BORDER);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        _serviceLocation.setLayoutData(gridData);
        // Key presses mark the location as changed by the user. Text set from code fires the
        // modify listener but produces no key events, so only typing sets this flag.
        _serviceLocation.addKeyListener(new CustomKeyAdapter());
        _serviceLocation.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Clears the node tree on every change, so nodes from the previous document are
                // never shown for a new location.
                if(null != _treeCombo)
                    _treeCombo.setInput(null);

                // For an invalid location the mode sync, the automatic naming and the
                // introspection are all skipped, but validatePage below still runs so the page
                // state reflects the bad input.
                if (validateLocation())
                {
                    // isBrowse = true: Use document
                    // isBrowse = false: call URL button
                    if (isBrowse)
                    {
                        xmlService.setLocal(true);
                    }
                    else
                    {
                        xmlService.setLocal(false);
                    }

                    // The service name follows the location only while the user has not edited the
                    // name and only in creation mode; in properties mode the existing service
                    // keeps its name.
                    if (!serviceDetailsComposite.getIsServiceChanged() && !isPropertiesPage)
                    {                        
                        String name =  xmlService.generateServiceName(_serviceLocation.getText());
                        serviceDetailsComposite.setServiceText(name);
                    }

                    // Any edit to the location clears the invoked flag, so a result set earlier by
                    // finaliseServiceCreation for another location does not carry over.
                    xmlService.setInvoked(false);
                    if (isBrowse)
                    {
                        // Local files are introspected on every valid edit, while URLs wait for
                        // the Invoke button, which calls invokeUrl.
                        getXMLContent();
                    }
                }

                // Validate the page
                validatePage();
            }

            private void getXMLContent()
            {
                String path = _serviceLocation.getText();
                // A relative path is resolved against the project settings; when the lookup
                // returns null, the text as typed is used as the path.
                String absPath = XMLServiceUtility.findAbsolutePath(path, xmlService.getProjectSettings());
                if(absPath != null)
                    path = absPath;

                // The regex matches a single backslash, so every backslash becomes a forward
                // slash; for example C:\data\a.xml becomes C:/data/a.xml.
                path = path.replaceAll("\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$

                xmlService.setLocation(path);
                // The display location keeps the text exactly as typed, while the location holds
                // the resolved and normalised path used for introspection.
                xmlService.setDisplayLocation(_serviceLocation.getText());
                showSelectedNode();
            }
        });

        _browseButton = new Button(container, SWT.NONE);
        _browseButton.setText(Messages.getString("StaticContent.CreationPage.browse")); //$NON-NLS-1$
        GridData browseGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        _browseButton.setLayoutData(browseGridData);

        _browseButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                _browseButton.getParent().layout();
                if (isBrowse)
                {
                    // browseForFile only sets the field text, and that change fires the modify
                    // listener, which does the path resolution and the introspection.
                    browseForFile();
                }
                else
                {
                    // In URL mode the name is generated just before the invocation, under the same
                    // rule the modify listener uses for local files.
                    if (!serviceDetailsComposite.getIsServiceChanged() && !isPropertiesPage)
                    {
                        String name = xmlService.generateServiceName(_serviceLocation.getText());
                        serviceDetailsComposite.setServiceText(name);
                    }

                    invokeUrl();
                }

                // Validate the page
                validatePage();
            }
        });

    }

    /**
     * Gets the TreeItem corresponding to an EntityTreeNode.
     * 
     * @param treeItem TreeItem to search under. If null, the tree combo root items are searched.
     * @param node EntityTreeNode to search for
     * @return corresponding TreeItem, if found, null otherwise.
     */
    private TreeItem getTreeItemForEntityTreeNode(TreeItem treeItem, EntityTreeNode node)
    {
        // The search starts either at the combo's root items or at the single given item and goes
        // depth-first, so the first match found in pre-order is returned.
        TreeItem[] items = (TreeItem[])null;
        
        if(treeItem == null)
        {
            items = _treeCombo.getItems();
        }
        else
        {
            items = new TreeItem[1];
            items[0] = treeItem;
        }
            
        for(int i = 0; i < items.length; i++)
        {
            // Matches by identity, not equals, so the node must be the same instance the content
            // provider handed to the tree, such as the one that xmlService.getSelectedNode
            // returns.
            if(items[i].getData() == node)
                return items[i];
            
            TreeItem[] children = items[i].getItems();
            for(int j = 0; j < children.length; j++)
            {
                // Recursion on each child, which repeats the same test on that child and then on
                // its descendants.
                TreeItem item = getTreeItemForEntityTreeNode(children[j], node);
                if(item != null)
                    return item;
            }
        }
        // No match, or a null node that matches no item, gives null, and showSelectedNode passes
        // that straight to select.
        return null;
    }

    /**
     * Create and renders the controls allowing the service and package names to be set.
     */
    @SuppressWarnings ("boxing")
    private void createServiceDetails(Composite serviceComposite, IFlexService service)
    {
        // Wrapper composite that adds a top margin above the service details.
        final Composite composite = new Composite(serviceComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginTop = 5;
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        composite.setLayout(gridLayout);
        composite.setLayoutData(gridData);

        serviceDetailsComposite = new ServiceDetailsComposite(1);

        // Handling modify service name event
        serviceDetailsComposite.setServiceListener(new ServiceDetailsComposite.IModifyListener()
        {
            public void modify(String serviceName)
            {
                // Only a name that passes validation is stored and used to refresh the package
                // choices derived from it, and validatePage runs only in that case.
                if (xmlService.validateServiceName(serviceName))
                {
                    xmlService.setServiceName(serviceName);
                    serviceDetailsComposite.initPackages(serviceName);                    
                    validatePage();
                }
            }
        });

        // Handling modify package name event
        serviceDetailsComposite.setPackageListener(new ServiceDetailsComposite.IModifyListener()
        {
            public void modify(String text)
            {
                // The same pattern as the service name: only a valid package name reaches
                // xmlService and triggers page validation.
                if (xmlService.validatePackageName(text))
                {
                    xmlService.setPackageName(text);
                    validatePage();
                }
            }
        });

        // Handling modify entity package name event
        serviceDetailsComposite.setEntityPackageListener(new ServiceDetailsComposite.IModifyListener()
        {
            public void modify(String text)
            {
                // Entity package edits are stored only after validateEntityPackageName accepts
                // them.
                if (xmlService.validateEntityPackageName(text))
                {
                    xmlService.setEntityPackageName(text);
                    validatePage();
                }
            }
        });

        if(isPropertiesPage)
        {
            // Properties mode uses the longer create overload with its own set of flags; creation
            // mode uses the shorter form.
            serviceDetailsComposite.create(composite, true, true, true, true, false, true);
        }
        else
        {
            serviceDetailsComposite.create(composite, true, true, true);
        }
        // Copies the composite's initial entity package text into xmlService, so the two agree
        // before the user edits anything.
        xmlService.setEntityPackageName(serviceDetailsComposite.getEntityPackageText());
    }

    private void createNote(Composite composite)
    {
        Composite noteComposite = new Composite(composite, SWT.NONE);
        GridLayout grid = new GridLayout(1, false);
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        grid.marginHeight = 0;
        noteComposite.setLayout(grid);
        GridData compositeData = new GridData(GridData.FILL_BOTH);
        // Aligns the note to the bottom, so it sits at the foot of the page below the other
        // controls.
        compositeData.verticalAlignment = GridData.END;
        noteComposite.setLayoutData(compositeData);

        Link noteLink = new Link(noteComposite, SWT.NONE);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        noteLink.setLayoutData(data);
        noteLink.setText(Messages.getString("StaticContent.CreationPage.Note")); //$NON-NLS-1$
        noteLink.setEnabled(true);
        noteLink.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Clicking the link opens the localised help address in the system's default
                // program through Program.launch.
                Program.launch(DCDServicePlugin.localizeGoURL("http://www.adobe.com/go/flex3_crossdomain")); //$NON-NLS-1$
            }
        });
    }

    private void createChooseTypeRadioButtons(Composite composite)
    {
        Label label = new Label(composite, SWT.NONE);
        // The label is centred vertically against the radio buttons beside it.
        GridData labelGridData = new GridData(SWT.NONE, SWT.CENTER, false, true);

        label.setText(Messages.getString("StaticContent.CreationPage.xmlSourceLabel")); //$NON-NLS-1$
        label.setLayoutData(labelGridData);

        // Create a group to keep things on the same box.
        Composite radioButtonsGroup = new Composite(composite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginBottom = 5;
        radioButtonsGroup.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        radioButtonsGroup.setLayoutData(gridData);

        // Local File Button
        localFileButton = new Button(radioButtonsGroup, SWT.RADIO);
        localFileButton.setText(Messages.getString("StaticContent.CreationPage.localFile")); //$NON-NLS-1$
        // Local file is the default choice, matching isBrowse starting as true.
        localFileButton.setSelection(true);
        localFileButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                // Default selection is treated the same as a normal selection.
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e)
            {
                // Both radio listeners keep four things in step: isBrowse, the service's local
                // flag, the button caption and the label text.
                isBrowse = true;
                xmlService.setLocal(true);
                _browseButton.setText(Messages.getString("StaticContent.CreationPage.browse")); //$NON-NLS-1$
                locationLabel.setText(Messages.getString("StaticContent.Creation.location")); //$NON-NLS-1$
                // Lays the row out again because the caption changed between Browse and Invoke and
                // may have a different width.
                _browseButton.getParent().layout();
                validatePage();
            }
        });

        // Remote URL button
        remoteURL = new Button(radioButtonsGroup, SWT.RADIO);
        remoteURL.setText(Messages.getString("StaticContent.CreationPage.Url")); //$NON-NLS-1$
        remoteURL.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e)
            {
                // URL mode: the button now invokes the URL instead of opening a file dialog.
                isBrowse = false;
                xmlService.setLocal(false);
                _browseButton.setText(Messages.getString("StaticContent.CreationPage.invoke")); //$NON-NLS-1$
                locationLabel.setText(Messages.getString("StaticContent.Creation.location.url")); //$NON-NLS-1$
                _browseButton.getParent().layout();
                validatePage();
            }
        });
    }

    private void browseForFile()
    {
        // Opens a native file dialog that lets the user choose an existing file.
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setText(Messages.getString("StaticContent.CreationPage.browse")); //$NON-NLS-1$
        dialog.setFilterExtensions(FILTER_EXT);

        // Start in the nearest existing directory of the typed location, or the default location if none typed.
        String location = _serviceLocation.getText();
        // isWhitespace is also true for an empty string, so an empty field or one holding only
        // blanks falls to the default location branch.
        if (!StringUtils.isWhitespace(location))
        {
            File serviceLocationFile = new Path(location).toFile();
            // Walks up the parents until it reaches an existing directory; for example, with
            // C:/data/missing/a.xml typed and only C:/data on disk, the dialog starts in C:/data.
            while ((serviceLocationFile != null) && 
                    !(serviceLocationFile.exists() && serviceLocationFile.isDirectory()))
            {
                serviceLocationFile = serviceLocationFile.getParentFile();
            }

            // If no ancestor exists, the loop ends with null and the typed text itself is used as
            // the start path.
            String initialDir = (serviceLocationFile == null) ? location.toString() : serviceLocationFile
                    .getAbsolutePath();

            dialog.setFilterPath(initialDir);
        }
        else
        {
            // The service's default location, converted to the operating system's separators.
            String initialDir = new Path(xmlService.getDefaultLocation()).toOSString();
            dialog.setFilterPath(initialDir);
        }

        // Blocks until the user picks a file or cancels; cancel returns null and leaves the field
        // and the service unchanged.
        String result = dialog.open();
        if (result != null)
        {
            xmlService.setLocation(result);
            xmlService.setDisplayLocation(result);
            // Setting the text fires the modify listener, which for a valid location sets the
            // location again as a resolved, slash-normalised path and introspects.
            _serviceLocation.setText(new Path(result).toOSString());
        }
    }

    private void invokeUrl()
    {
        // The URL is used exactly as typed; unlike a local path, it gets no resolution or slash
        // normalisation.
        xmlService.setLocation(_serviceLocation.getText());
        xmlService.setDisplayLocation(_serviceLocation.getText());
        showSelectedNode();
    }

    /**
     * Validate return value
     */
    protected boolean validateLocation()
    {
        boolean complete = true;

        if (isBrowse)
        {
            // The rule depends on the mode: a file location check in browse mode and a URL check
            // otherwise.
            complete = xmlService.validateBrowseLocation(_serviceLocation.getText());
        }
        else
        {
            complete = xmlService.validateURL(_serviceLocation.getText());
        }
        return complete;
    }

    /**
     *  Validate the Location, Node and Package
     */
    protected void validatePage()
    {        
        if (isBrowse)
        {
            // Each pass starts by restoring the description for the current mode.
            setMessage(Messages.getString("StaticContent.localXML_description"), IMessageProvider.NONE); //$NON-NLS-1$
        }
        else
        {
            setMessage(Messages.getString("StaticContent.URL_description"), IMessageProvider.NONE); //$NON-NLS-1$
        }

        // Each later check runs only if every earlier one passed, so the first failure decides the
        // result. The order is location, selected node, service name, package, entity package,
        // introspected node and input parameters.
        boolean complete = validateLocation();

        if (complete)
        {            
            // Before each check the description is restored unless a warning is showing, so a
            // warning survives across the checks.
            setDescriptionMessage();
            complete = xmlService.validateSelectedNode();
        }

        if (complete)
        {
            setDescriptionMessage();
            complete = xmlService.validateServiceName(serviceDetailsComposite.getServiceText());
        }

        if (complete)
        {
            setDescriptionMessage();
            complete = xmlService.validatePackageName(serviceDetailsComposite.getPackageText());
        }

        if(complete)
        {
            setDescriptionMessage();
            complete = xmlService.validatePackageName(serviceDetailsComposite.getEntityPackageText());
        }

        if( complete)
        {
            setDescriptionMessage();
            complete = xmlService.validateIntrospectedNode();
        }

        // if the service has input parameters
        if(complete)
        {
            setDescriptionMessage();
            // The input parameter check is the last one in the chain.
            complete = xmlService.validateInputParameters();
        }

        // Completion reflects the whole chain; a single failure leaves Finish disabled.
        setPageComplete(complete);

        // If all validations are passed show info message
        if(complete && xmlService.getSelectedNode() != null && this.getMessageType() != IMessageProvider.WARNING && !isPropertiesPage)
        {
            // Shown only when everything passed, a node is selected, no warning is showing and the
            // page is in creation mode; for example a selected node item with the array flag on
            // shows item[] as the return type.
            setMessage(Messages.getString("StaticContent.knownReturnType", 
            		xmlService.getSelectedNode().getName() + (xmlService.getIsArray() ? SYMBOL_ARRAY : "")), IMessageProvider.INFORMATION); //$NON-NLS-1$            
        }
    }

    /**
     * Set the correct message ot be displayed
     */
    protected void setDescriptionMessage()
    {
        // A warning stays visible; any other message type is replaced by the description for the
        // current mode.
        if(this.getMessageType() != IMessageProvider.WARNING)
        {
            if(this.isBrowse)
                setMessage(Messages.getString("StaticContent.localXML_description"), IMessageProvider.NONE);//$NON-NLS-1$
            else
                setMessage(Messages.getString("StaticContent.URL_description"), IMessageProvider.NONE); //$NON-NLS-1$
        }
    }

    private void createSelectNodeControl(Composite parent, int widthHint)
    {
        // Label for the node selector row, placed in the left column of the two-column grid.
        Label _selectNodeLabel = new Label(parent, SWT.NONE);
        _selectNodeLabel.setText(Messages.getString("StaticContent.CreationPage.SelectNode")); //$NON-NLS-1$
        GridData gd1 = new GridData();
        gd1.horizontalSpan = 1;
        _selectNodeLabel.setLayoutData(gd1);

        Composite _selectNodeComposite = new Composite(parent, SWT.NONE);        
        GridLayout gridLayout = new GridLayout(2, false);
        _selectNodeComposite.setLayout (gridLayout);
        
        GridData gd0 = new GridData();
        gridLayout.marginHeight = 0;
        _selectNodeComposite.setLayout(gridLayout);
        _selectNodeComposite.setLayoutData(gd0);

        // Read-only, so the user can only pick a node from the introspected tree and cannot type a
        // value.
        _treeCombo = new TreeCombo(_selectNodeComposite, SWT.BORDER | SWT.READ_ONLY);        
        GridData gd2 = new GridData(SWT.FILL, SWT.NONE, true, false);
        // The width comes from the caller, createControl.
        gd2.widthHint = widthHint;
        
        // On macOS the combo gets a fixed height hint and extra left margin; other systems keep
        // the defaults.
        if (Platform.getOS().equals("macosx")) //$NON-NLS-1$
        {
            gd2.heightHint = 18;
            gridLayout.marginLeft = 4;
        }
        gd2.horizontalSpan = 1;
        _treeCombo.setLayoutData(gd2);
        
        _treeCombo.setLabelProvider(new LabelProvider()
        {
            public String getText(Object element)
            {
                // Every element in the tree must be an EntityTreeNode, or this cast fails.
                return ((EntityTreeNode) element).getName();
            }
        });

        // Created right after the combo so that it sits in the second column beside it.
        _isArrayCheckBox = new Button(_selectNodeComposite, SWT.CHECK);
       _treeCombo.addListener(SWT.Selection, new Listener()
        {            
            public void handleEvent(Event event)
            {
                // event.data carries the chosen TreeItem, and that item's data is the
                // EntityTreeNode the content provider supplied.
                EntityTreeNode selectedNode = (EntityTreeNode) ((TreeItem)event.data).getData();
                xmlService.setSelectedNode(selectedNode);
                // Each selection resets both the checkbox and the service's array flag to the
                // node's own array flag, replacing any earlier manual choice.
                _isArrayCheckBox.setSelection(selectedNode.isArray());
                xmlService.setIsArray(selectedNode.isArray());
                validatePage();
            }
        });

       _treeCombo.setContentProvider(new CustomContentProvider());
       // The drop-down shows at most 10 rows before it scrolls.
       _treeCombo.setVisibleItemCount(10);
            
    
        GridData gridData = new GridData();
        gridData.horizontalSpan = 1;
        _isArrayCheckBox.setLayoutData(gridData);
        _isArrayCheckBox.addSelectionListener(new SelectionAdapter()
        {            
            public void widgetSelected(SelectionEvent e)
            {
                // A manual toggle overrides the array flag taken from the selected node until the
                // next node selection.
                xmlService.setIsArray(_isArrayCheckBox.getSelection());
                validatePage();
            }
        });        
        _isArrayCheckBox.setText(Messages.getString("StaticContent.CreationPage.IsArrayControl")); //$NON-NLS-1$
        // Starts unchecked with the service flag also false, so the checkbox and the service
        // agree.
        _isArrayCheckBox.setSelection(false);
        xmlService.setIsArray(false);
    }

    /**
     * Adapts the EntityTreeNode hierarchy to the tree; its input is the wrapper node from
     * getNodeToShow, or null.
     */
    private final class CustomContentProvider implements ITreeContentProvider
    {
        public Object[] getChildren(Object parentElement)
        {
            if (parentElement != null)
            {
                return ((EntityTreeNode) parentElement).getChildren();
            }

            // A null input, as after setInput(null) in the location listener, yields no elements.
            return null;
        }

        public Object getParent(Object element)
        {
            if (element != null)
            {
                return ((EntityTreeNode) element).getParent();
            }

            return null;
        }

        public boolean hasChildren(Object element)
        {
            // Every element reports children, so each item is offered as expandable whether or not
            // getChildren returns any.
            return true;
        }

        public Object[] getElements(Object inputElement)
        {
            // The top-level items are the input's children, which is why getNodeToShow wraps the
            // root in a parent node: the root then shows up as the single top item.
            return getChildren(inputElement);
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
    }


    /**
     * Needed to implement Listener; the page does nothing with these events.
     */
    public void handleEvent(Event event)
    {
        // Do nothing
    }

    /**
     * Introspect and display the nodes of the XML as a tree in the drop-down
     */
    private void showSelectedNode()
    {
        // Introspection runs first and blocks until it finishes, fails or is cancelled, so the
        // tree below reflects the newest result.
        introspect();
        if(null != _treeCombo)
        {

            // A null input, when there is no root node, leaves the tree empty.
            _treeCombo.setInput(getNodeToShow());

            EntityTreeNode selectedNode = xmlService.getSelectedNode();

            // Restores the service's current selection in the tree; with no match, select receives
            // null.
            _treeCombo.select(getTreeItemForEntityTreeNode(null, selectedNode));


            if(selectedNode != null)
            {
                // Keeps the checkbox and the service flag in line with the restored node.
                _isArrayCheckBox.setSelection(selectedNode.isArray());
                xmlService.setIsArray(selectedNode.isArray());
            }
        }
    }       
    
    /**
     * Initialise the page controls from the existing service, only when it is 
     * the properties page.
     */
    private void initialiseComposites()
    {
        if(isPropertiesPage)
        {
            // Each value is written to both the composite and xmlService, so the two agree before
            // the user edits anything.
            serviceDetailsComposite.setPackageText(this.xmlService.getFlexService().getPackageName());
            this.xmlService.setPackageName(this.xmlService.getFlexService().getPackageName());
            serviceDetailsComposite.setEntityPackageText(this.xmlService.getFlexService().getTypePackageName());
            this.xmlService.setEntityPackageName(this.xmlService.getFlexService().getTypePackageName());

            HTTPServiceOperation operation = xmlService.getOperation();
            if(operation != null)
            {
                // The stored operation decides whether the page opens in URL mode or in local file
                // mode.
                if (xmlService.getIsDisplayOptionURL(operation))
				{
					// Check the remote url button
					localFileButton.setSelection(false);
					remoteURL.setSelection(true);

					// Switch to URL mode
					optionSelected(false);
				}
				else
				{
					// Local file mode: the radio state is set by hand here, and optionSelected
					// brings isBrowse, the button caption and the service flag into line.
					localFileButton.setSelection(true);
					remoteURL.setSelection(false);
					optionSelected(true);
				}

                // Setting the text fires the modify listener, which validates the location and, in
                // local mode, introspects the file; the service name is not regenerated because
                // this is the properties page.
                _serviceLocation.setText(xmlService.getDisplayURL(operation));
            }

            // Return type name, with the array suffix if the return type is an array
            if(operation != null)
            {
                String name = operation.getReturnTypeInfo().getName();
                if(operation.getReturnTypeInfo().getIsArray())
                    name += SYMBOL_ARRAY;
            }
            // The service name is set last, after the location has been filled in.
            serviceDetailsComposite.setServiceText(this.xmlService.getFlexService().getName());
        }
    }

    /**
     * Set the appropriate control and text search criteria based on URL/Local File choosed
     * @param isLocal
     */
    private void optionSelected(boolean isLocal)
    {
        // Mirrors the radio listeners for mode, button caption and service flag, then revalidates;
        // the location label is not changed here.
        if (isLocal)
        {
            isBrowse = true;
            _browseButton.setText(Messages.getString("StaticContent.CreationPage.browse")); //$NON-NLS-1$
        }
        else
        {
            isBrowse = false;
            _browseButton.setText(Messages.getString("StaticContent.CreationPage.invoke")); //$NON-NLS-1$
        }
        xmlService.setLocal(isBrowse);
        validatePage();
    }

    class CustomKeyAdapter extends KeyAdapter
    {
        public void keyPressed(KeyEvent e)
        {
            // Any key press in the location field counts as a change made by the user.
            xmlService.setLocationChangedByUser(true);
        }
    }

    /**
     * Introspection 
     */
    private void introspect()
    {
        try
        {
            // A null task means there is nothing to run, and the dialog is not shown.
            IRunnableWithProgress introspectionRunnableTask = xmlService.introspectAsyncronous();

            if( introspectionRunnableTask != null )
            {
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
                // fork true runs the task off the UI thread and cancelable true allows cancelling;
                // the call still blocks until the task ends, and an error thrown by the task
                // arrives wrapped in InvocationTargetException.
                dialog.run(true, true, introspectionRunnableTask);
            }
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            handleIntrospectionExceptions(e);
        }
        catch (InterruptedException e)
        {
            // Cancellation is only logged; no dialog is shown.
            StaticContentServicePlugin.log(e.getMessage(), e);
        } 
        catch(Exception e){
        	// Any other exception goes to the same handler, which looks at its cause, the same way
        	// as for the wrapped case.
        	handleIntrospectionExceptions(e);
        }
    }

    private void handleIntrospectionExceptions(Exception wrappedException)
    {
        // The handler acts on the cause of the wrapper, which for a failed task is the exception
        // it threw.
        Throwable exception = wrappedException.getCause();
        boolean done = false;
        // Exception Handling
        String invocationErrorMessage = exception.getLocalizedMessage();
        // Falls back to the message of the next cause when the first cause has no message.
        if(invocationErrorMessage == null && exception.getCause() != null)
        {
            invocationErrorMessage = exception.getCause().getLocalizedMessage();
        }

        // The branches are tested in order and the first match handles the error; here an invalid
        // name arrives wrapped in DataIntrospectionException.
        if (exception instanceof DataIntrospectionException && ((DataIntrospectionException)exception).getCause() instanceof InvalidNameException)
        {
            String msg = Messages.getString("AutoCRT.InvalidPropertyName", ((InvalidNameException)((DataIntrospectionException)exception).getCause()).getInvalidName());
            done = showConfirmationDialog(getShell(), Messages.getString("AutoCRT.InvalidPropertyNameTitle"), msg);
            // Confirming forces the return type to Object and marks the service invoked; declining
            // only clears the invoked flag.
            finaliseServiceCreation(done);
            return;
        }
        else if (exception instanceof UnsupportedTypeException)
        {
            // prompt confirmation dialog for service generation with the return type as Object
            done = showConfirmationDialog(getShell(), Messages.getString("AutoCRT.UnsupportedReturnTypeDialogTitile"), 
        	Messages.getString("AutoCRT.UnsupportedReturnTypeDialogMessage"));
            // An unsupported return type is handled the same way: the user's answer decides
            // whether generation goes ahead with Object.
            finaliseServiceCreation(done);
            return;
        }
        else if (exception instanceof InvocationTargetException && 
                ((InvocationTargetException)exception).getTargetException() instanceof StackOverflowError    )
        {
            // A StackOverflowError raised during introspection shows an error dialog, and nothing
            // is forced.
            showErrorDialog(getShell(), Messages.getString("Common.Error"),  //$NON-NLS-1$
                    SWT.getMessage(Messages.getString(Messages.getString("StaticContent.invalidLargeMessage")))); //$NON-NLS-1$            
            return;
        }
        else if (exception instanceof InvalidXMLResponseException)
        {
            // An invalid XML response only shows an error; the invoked flag is left as it was.
            showErrorDialog(getShell(), Messages.getString("StaticContent.invalid.xml.response.title"), Messages.getString("StaticContent.invalid.xml.response")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        else if (exception instanceof DuplicateNodeException)
        {
            DuplicateNodeException duplicateNodeException = (DuplicateNodeException)exception;
            // The message names the two nodes that collide, and the user's answer decides whether
            // Object is forced.
            done = showConfirmationDialog(getShell(), Messages.getString("AutoCRT.DuplicatePopertyTitle"), Messages.getString("AutoCRT.DuplicatePoperty", duplicateNodeException.getName1(), duplicateNodeException.getName2())); //$NON-NLS-1$
            finaliseServiceCreation(done);
            return;
        }
        else if (exception instanceof InvalidNameException)
        {
            String msg = null;
            // NAME_GROUP_FUNCTION uses the exception's own message; any other reason names the
            // invalid property through a resource string.
            if(((InvalidNameException)exception).getReason() == InvalidNameException.Reason.NAME_GROUP_FUNCTION)
            {
                msg = exception.getMessage();
            }
            else
            {
                msg = Messages.getString("TestuiWizardDialog.InvalidPropertyName", ((InvalidNameException)exception).getInvalidName()); //$NON-NLS-1$                
            }
            done = showConfirmationDialog(getShell(), Messages.getString("TestuiWizardDialog.InvalidPropertyNameTitle"), msg); //$NON-NLS-1$
            finaliseServiceCreation(done);
            return;
        }
        else if(exception instanceof InvocationException)
        {        	
            InvocationException invocationException = (InvocationException)exception;
            if(invocationException.getReason().equals(InvocationException.InvocationExceptionReason.INVALID_XML_RESPONSE))
            {
                // Uses the same dialog as the InvalidXMLResponseException branch.
                showErrorDialog(getShell(), Messages.getString("StaticContent.invalid.xml.response.title"), Messages.getString("StaticContent.invalid.xml.response")); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            else if (invocationException.getReason().equals(InvocationException.InvocationExceptionReason.CONNECTION_ERROR) ||
            		invocationException.getReason().equals(InvocationException.InvocationExceptionReason.INVOKE_ERROR))
            {            	
                // Finalise service creation in case of connection errors or invoke errors
            	done = true;
            	// Connection and invoke errors force Object without asking, then fall through to
            	// show the detailed error below.
            	finaliseServiceCreation(done);
            }
            if(!StringUtils.isEmpty(((InvocationException)exception).getResponse()))
            {
                // Appends the response text when there is one, so the user sees the server's reply
                // next to the error.
                invocationErrorMessage += Messages.getString("StaticContent.InvocationErrorResponse") + ((InvocationException)exception).getResponse(); //$NON-NLS-1$
            }
        }
        // Exceptions that match no earlier branch end up here as well; when no message could be
        // found, nothing is shown.
        if(invocationErrorMessage!=null){
        	showErrorInHtmlMessageDialog(getShell(), invocationErrorMessage);
        }
    }
   
    private void finaliseServiceCreation(boolean done)
    {
        // true forces the return type to Object and marks the service invoked; false only clears
        // the invoked flag.
        if(done)
        {
            xmlService.forceReturnTypeAsObject();
            xmlService.setInvoked(true);
        }
        else
            xmlService.setInvoked(false);
    }

    /**
     * Show errors in HTML message dialog
     * @param shell
     * @param message 
     */
    private void showErrorInHtmlMessageDialog(final Shell shell, final String message)
    {
        // The dialog is queued on the UI thread and this method returns before it opens.
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                HTMLMessageDialog.openError(shell, Messages.getString("Common.Error"), Messages.getString("StaticContent.ErrorOccurredWhileInvokingOperation"), message); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
    }
    
    /**
     * Display Error Dialog
     * @param shell
     * @param message 
     */
    private void showErrorDialog(final Shell shell, final String title, final String message)
    {
        // Queued like the HTML dialog, so the exception handler returns at once without waiting
        // for the user.
        Display.getDefault().asyncExec(new Runnable()
        {    
            @Override
            public void run()
            {
                MessageDialog.openError(shell, title, message);
            }
        });
    }

    /**
     * Shows a confirmation dialog on the UI thread and waits for the answer.
     * @param shell
     * @param message
     * @return true if the user confirmed
     */
    private boolean showConfirmationDialog(final Shell shell, final String title, final String message)
    {
        // A named local class holds the answer in a field, because Runnable.run cannot return a
        // value.
        class MyRunnable implements Runnable
        {
            boolean result = false;

            @Override
            public void run()
            {
                result = MessageDialog.openConfirm(shell, title, message);
            }
        }
        MyRunnable myRunnable = new MyRunnable();

        // syncExec waits until the dialog closes, so result holds the user's answer when it is
        // read below.
        Display.getDefault().syncExec(myRunnable);

        return myRunnable.result;
    }
    
    private EntityTreeNode getNodeToShow()
    {
        EntityTreeNode root = xmlService.getRootNode();

        if(root != null)
        {
            // Wrapper parent with the root as its only child, so the content provider's
            // getElements returns just the root and the root appears as the top item.
            XMLEntityTreeNode eatenUpNode = new XMLEntityTreeNode();
            eatenUpNode.addChild(root);
        	return eatenUpNode;
        }
        
        // No introspected root yet, so there is nothing to show.
        return null;
    }
}
