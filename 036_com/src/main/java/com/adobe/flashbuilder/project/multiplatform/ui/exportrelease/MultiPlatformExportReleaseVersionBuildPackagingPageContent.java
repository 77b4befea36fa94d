/*
 * Builds the packaging page of the export release wizard for a multi-platform project. The page
 * has a single-selection table of platforms on the left and a stack of per-platform packaging
 * panels on the right, with one panel shown at a time. Panels are created on first request and
 * cached in a map keyed by platform. Package type, application and build output container changes
 * are passed to the panel of each platform the manager reports. Validation reports the selected
 * platform's error first, then a generic error if another platform fails. Saving applies each
 * panel to one cloned settings object before writing it to the project.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.exportrelease;

import com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectUI;
import com.adobe.flashbuilder.project.multiplatform.ui.properties.MultiPlatformProjectBuildPackagingUI;
import com.adobe.flexbuilder.exportimport.releaseversion.ExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionBuildPackagingPageContent;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionWizard;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.ui.utils.IProjectBuildPackagingUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectBuildPackagingUI;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.util.HashMap;
import java.util.Observable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class MultiPlatformExportReleaseVersionBuildPackagingPageContent extends ExportReleaseVersionBuildPackagingPageContent {

    private Table fPlatformsTable;
    private TableViewer fPlatformsTableViewer;
    /**
     * Cache of packaging panels keyed by platform. It stays null until createControls runs for a
     * multi-platform project, and clearPlatformPackagingUIs treats null as "controls never
     * created".
     */
    protected HashMap<IPlatform,IProjectBuildPackagingUI> fPlatformBuildPackagingUI;
    /**
     * Holds the controls of all created panels; only topControl is visible, and
     * selectedPlatformChanged switches it.
     */
    private StackLayout fContentLayout;
    private Composite packagingSettingsComposite;
    
    @Override
    public String getPageType() {
        return "com.adobe.flashbuilder.project.multiplatform.ui.exportrelease.MultiPlatformExportReleaseVersionBuildPackagingPageContent";
    }
    
    @Override
    public void createControls(final Composite parent) {
        // For any other project type no controls are built, so the table, viewer, layout and panel
        // map all stay null.
        if(!(fWizardPage.getProject() instanceof IMultiPlatformActionScriptProject) )
            return;
        
        mainComposite = new Composite(parent, SWT.NULL);
        mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Two columns: the platform list on the left and the stacked settings panels on the right.
        mainComposite.setLayout(new GridLayout(2, false));
        
        Composite platformsComposite = new Composite(mainComposite, SWT.NULL);
        platformsComposite.setLayoutData(new GridData(SWT.LEFT, GridData.FILL, false, true));
        platformsComposite.setLayout(new GridLayout(1, true));
        
        Label platformsLabel = new Label(platformsComposite, SWT.NULL);
        platformsLabel.setText(Messages.getString("MultiPlatformExportReleaseVersionWizard.platformsTitle"));
        
        fPlatformsTable = new Table(platformsComposite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Matches the single column's width of 150 set below, so the list is exactly one column
        // wide.
        gd.widthHint = 150;
        fPlatformsTable.setLayoutData(gd);
        TableLayout layout = new TableLayout();
        fPlatformsTable.setLayout(layout);
        fPlatformsTable.setHeaderVisible(false);
        fPlatformsTable.setLinesVisible(false);
        
        TableColumn column = new TableColumn(fPlatformsTable, SWT.LEFT);
        column.setWidth(150);
        
        fPlatformsTableViewer = new TableViewer(fPlatformsTable);
        fPlatformsTableViewer.setLabelProvider(new PlatformsTableLabelProvider());
        fPlatformsTableViewer.setContentProvider(new PlatformsTableContentProvider());
        fPlatformsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                selectedPlatformChanged();
            }    
        });
        
        // Parent of every platform panel, since createPlatformPackagingContents is given this
        // composite, so all panels share the same stack.
        packagingSettingsComposite = new Composite(mainComposite, SWT.NULL);
        packagingSettingsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        fContentLayout = new StackLayout();
        fContentLayout.marginWidth = 0;
        fContentLayout.marginHeight = 6;
        packagingSettingsComposite.setLayout(fContentLayout);
        
        // Must exist before initialize, which fills it through getProjectBuildPackagingUI.
        fPlatformBuildPackagingUI = new HashMap<IPlatform,IProjectBuildPackagingUI>();
        
        initialize();
    }
    
    public void clearPlatformPackagingUIs() {
        if(fPlatformBuildPackagingUI == null)
            return; // the controls were never created.
        // The loop only disposes; the map is cleared after it, because removing keys while
        // iterating keySet would break the iteration.
        for(IPlatform platform:fPlatformBuildPackagingUI.keySet()) {
            // clean up the UI compositions
            IProjectBuildPackagingUI buildPackagingUI = getProjectBuildPackagingUI(platform);
            if(buildPackagingUI != null) {
                // Disposing the control removes it from the stack composite; panels of the
                // ProjectBuildPackagingUI class also get their own dispose call.
                buildPackagingUI.getControl().dispose();
                if(buildPackagingUI instanceof ProjectBuildPackagingUI)
                    ((ProjectBuildPackagingUI)buildPackagingUI).dispose();
            }
        }
        fPlatformBuildPackagingUI.clear();
    }
    
    /**
     * Creates the packaging UI of every platform and initializes the controls on the page.
     */
    public void initialize(){
        // Each panel is created and cached before the table gets its input, so the label
        // provider's getImage finds a ready panel to validate.
        IPlatform[] platforms = getPlatforms();
        for(IPlatform platform:platforms) {
            getProjectBuildPackagingUI(platform);
        }
        fPlatformsTableViewer.setInput(platforms);
        // default is to select the first one in the list.
        if(platforms.length > 0)
            fPlatformsTable.select(0);
        selectedPlatformChanged();
        // Fills in remembered certificate passwords for all panels now that they exist.
        loadSettings();
    }
    
    private IProjectBuildPackagingUI getProjectBuildPackagingUI(IPlatform platform) {
        if(!fPlatformBuildPackagingUI.containsKey(platform))
            createPlatformBuildPackagingUI(platform);
        return fPlatformBuildPackagingUI.get(platform);
    }
    
    /**
     * The project, application and parent type are set before the contents are created. The
     * package type is set once the controls exist, and the page registers as an observer so panel
     * changes reach update(Observable, Object).
     */
    private void createPlatformBuildPackagingUI(IPlatform platform) {
        IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject)fWizardPage.getProject();
        IProjectBuildPackagingUI packagingUI = MultiPlatformProjectUI.getMultiPlatformProjectBuildPackagingUI(project, platform.getPlatformId());
        packagingUI.setProject(project);
        packagingUI.setApplication(getExportWizard().getApplication());
        packagingUI.setParentType(IProjectBuildPackagingUI.EXPORT_RELEASE_WIZARD);
        packagingUI.createPlatformPackagingContents(packagingSettingsComposite);
        packagingUI.setPackageType(((ExportReleaseVersionWizard)(fWizardPage.getWizard())).getPackageType());
        packagingUI.addObserver(this);
        // The panel is stored before loadSettings runs. loadSettings reaches
        // getProjectBuildPackagingUI for every platform, so a missing entry would start creating
        // this same panel again.
        fPlatformBuildPackagingUI.put(platform, packagingUI); 
        loadSettings();
    }
    
    /**
     * Runs a full validation of the platform's panel on each call. OK gives no icon and WARNING
     * gives the warning icon. Every other non-OK severity (ERROR, INFO or CANCEL) gives the error
     * icon.
     */
    public Image getImage(IPlatform platform) {
        IProjectBuildPackagingUI packagingUI = getProjectBuildPackagingUI(platform);
        IStatus status = packagingUI.validate(true);
        if(status.isOK()) {
            return null;
        } else {
            if(status.getSeverity() == IStatus.WARNING){
                return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
            }else{
                return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
            }
        }
    }

    public class PlatformsTableLabelProvider extends LabelProvider implements ITableLabelProvider {
        
        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            // The table has one column, so columnIndex is ignored and the icon is the platform's
            // validation state.
            return getImage((IPlatform) element);
        }
        
        @Override
        public String getColumnText(Object element, int columnIndex) {
            return ((IPlatform)element).getName();
        }
    }
    
    public class PlatformsTableContentProvider implements IStructuredContentProvider {
        @Override
        public Object[] getElements(Object inputElement) {
            // The input is always the IPlatform array passed to setInput in initialize.
            return (IPlatform[])inputElement;
        }
        @Override
        public void dispose() {
        }
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }
    
    /**
     * The table is SWT.SINGLE, so at most one item is selected; its data is the IPlatform element
     * the viewer bound to it.
     */
    private IPlatform getSelectedPlatform() {
        if(fPlatformsTable.getSelection().length==0)
            return null;
        return (IPlatform) fPlatformsTable.getSelection()[0].getData(); 
    }
    
    /**
     * A manager that is not multi-platform gives an empty array: the table gets no rows, nothing
     * is selected and saveSettings applies no panels.
     */
    private IPlatform[] getPlatforms() {
        IExportReleaseVersionManager manager = getExportWizard().getManager();
        if(manager instanceof IMultiPlatformExportReleaseVersionManager)
            return ((IMultiPlatformExportReleaseVersionManager)manager).getPlatforms();
        else
            return new IPlatform[]{};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadSettings() {
        loadCertificatePasswords();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveSettings() throws CoreException {
        // All panels write into the same settings clone, one platform after another, and the clone
        // is written back to the project once at the end.
        IExportReleaseVersionManager manager = getExportWizard().getManager();
        IPackageType packageType = getExportWizard().getPackageType();
        IMutableApolloActionScriptProjectSettings settings = ((IMultiPlatformActionScriptProject)getExportWizard().getProject()).getMultiPlatformProjectSettingsClone();
        for(IPlatform platform:getPlatforms()) {
            IProjectBuildPackagingUI packagingUI = getProjectBuildPackagingUI(platform);
            packagingUI.applySettings(settings);
            // Each panel's password is stored under its certificate path, resolved against the
            // panel's own project.
            saveCertificatePassword(packagingUI);
            // The deploy flag is only recorded for the PLATFORM package type, with a
            // multi-platform manager and a MultiPlatformProjectBuildPackagingUI panel; otherwise
            // the manager's flag is left unchanged.
            if(packageType == IApolloBuildTargetSettings.IPackageType.PLATFORM &&
               manager instanceof IMultiPlatformExportReleaseVersionManager &&
               packagingUI instanceof MultiPlatformProjectBuildPackagingUI) {
                MultiPlatformProjectBuildPackagingUI mpBuildPackagingUI = (MultiPlatformProjectBuildPackagingUI)packagingUI;
                ((IMultiPlatformExportReleaseVersionManager)manager).setDeployApplication(mpBuildPackagingUI.getPlatformId(), (mpBuildPackagingUI).isDeployApplication());
            }
        }
        
        setProjectDescription(fWizardPage.getProject(), (IMutableActionScriptProjectSettings)settings);
    }
    
    @Override
    public void setBuildOutputContainer(IContainer container) {
        for(IPlatform platform:getPlatforms()) {
            IProjectBuildPackagingUI packagingUI = getProjectBuildPackagingUI(platform);
            if(packagingUI != null)
                packagingUI.setBuildOutputContainer(container);
        }
    }
    
    @Override
    public void selectedPackageTypeChanged(IPackageType packageType) {
        for(IPlatform platform:getPlatforms()) {
            IProjectBuildPackagingUI packagingUI = getProjectBuildPackagingUI(platform);
            if(packagingUI != null)
                packagingUI.setPackageType(packageType);
        }
    }
    
    @Override
    protected void selectedApplicationChanged(IFile application) {
        for(IPlatform platform:getPlatforms()) {
            IProjectBuildPackagingUI packagingUI = getProjectBuildPackagingUI(platform);
            if(packagingUI != null)
                packagingUI.setApplication(application);
        }
    }
    
    /**
     * Shows the selected platform's panel and revalidates the page.
     */
    protected void selectedPlatformChanged() {
        IPlatform platform = getSelectedPlatform();
        if(platform == null)
            return; // occurs during tab creation before a table item can be selected.
        
        fContentLayout.topControl = getProjectBuildPackagingUI(platform).getControl();
        // Changing topControl has no visible effect until the composite is laid out again.
        packagingSettingsComposite.layout();
        // Revalidates so the page message matches the newly shown platform first.
        fWizardPage.validate();
    }
    
    private void saveCertificatePassword(IProjectBuildPackagingUI packagingUI) {
        IPath certificate = CertificateManager.resolvePath(packagingUI.getCertificatePath(), packagingUI.getProject());
        CertificateManager.getInstance().setCertificatePassword(certificate, packagingUI.getCertificatePassword(), packagingUI.getRememberSessionPassword());        
    }

    private void loadCertificatePasswords() {
        IExportReleaseVersionManager manager = getExportWizard().getManager();
        // Certificate paths here are resolved against the manager's project. This cast requires
        // the manager to be an ExportReleaseVersionManager.
        IActionScriptProject project = ((ExportReleaseVersionManager)manager).getApolloProject();
        
        for(IPlatform platform:getPlatforms()) {
            IProjectBuildPackagingUI packagingUI = getProjectBuildPackagingUI(platform);
            if(packagingUI == null)
                continue;
            IPath certificatePath = CertificateManager.resolvePath(packagingUI.getCertificatePath(), project);
            // Unresolved or empty certificate paths are skipped. A password is only filled in when
            // the certificate manager has one, and then the remember flag is also turned on.
            if(certificatePath != null && !certificatePath.isEmpty()) {
                String password = CertificateManager.getInstance().getCertificatePassword(certificatePath);
                if (password != null)
                {
                    packagingUI.setCertificatePassword(password);
                    packagingUI.setRememberSessionPassword(true);
                }
                
            }
        }
    }
    
    @Override
    public IStatus validate() {
        // With nothing selected the result is OK unless another platform has an error. For
        // example, if A is selected and has a warning while B has an error, the generic
        // platform-problem error is returned. If A itself has an error, A's own status is
        // returned. If no platform has an error, A's warning or OK is returned.
        IStatus status = Status.OK_STATUS;
        IPlatform selectedPlatform = getSelectedPlatform();
        if(selectedPlatform != null) {
            status = getProjectBuildPackagingUI(selectedPlatform).validate(true);
            // if we have an error, return immediately so we show what the user is looking at.
            if(status.getSeverity() == IStatus.ERROR)
                return status;
        }
        // now we either have a warning or no message, so lets check all the platforms for errors.
        // if we find an error, show it
        for(IPlatform platform:getPlatforms()) {
            // Skips the selected platform, already checked above; with no selection, equals
            // against null never matches, so every platform is checked.
            if(platform.equals(selectedPlatform))
                continue;
            IStatus status2 = getProjectBuildPackagingUI(platform).validate(true);
            if(status2.getSeverity() == IStatus.ERROR) {
                return new Status(IStatus.ERROR, "com.adobe.flashbuilder.project.multiplatform.ui", Messages.getString("MultiPlatformExportReleaseVersionWizard.PlatformProblem"));
            }
        }
        return status;
    }
    
    @Override
    public void validationCompleted() {
        // Refreshing reruns the label provider, so each row's icon reflects the new validation
        // state.
        fPlatformsTableViewer.refresh();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Reloading here would replace the password the user just typed with the stored one.
        if(arg == ProjectBuildPackagingUI.PASSWORD_CHANGED){
            // Do nothing - to avoid overwriting what the user just entered
        }else{
            loadCertificatePasswords();        
        }
        // Any panel change revalidates the page, whatever the notification.
        fWizardPage.validate();
    }

    /**
     * The ids are distinct, so each call runs at most one branch. Id 1 disposes all panels and
     * rebuilds them from scratch. Id 16 reruns initialize, which keeps the cached panels but
     * resets the table input, selection and passwords.
     */
    public void update(int eventId, Object data) {
        if(4 == eventId)
                selectedPackageTypeChanged((IPackageType)data);
        if(2 == eventId)
            selectedApplicationChanged((IFile)data);
        if(1 == eventId) {
            clearPlatformPackagingUIs();
            initialize();
        }
        if(16 == eventId)
            initialize();
    }

    @Override
    public void dispose() {
        // Panels are disposed before the superclass dispose runs.
        clearPlatformPackagingUIs();
        super.dispose();
    }
}
