/*
 * Shows an AIR project's native extension (ANE) entries in a tree with add, remove and refresh
 * buttons, backed by the shared ANEController, which holds a per-project working copy.
 * createListButtonControl must run first: it measures the dialog font, registers with the
 * controller, and builds the tree (whose providers come from the subclass's getANEContext) and the
 * subclass's columns and buttons. Button handlers, library-path methods and build-settings methods
 * push changes into the controller. The controller calls back aneContentsChanged, which reloads
 * the tree input and, in the build-path context only, notifies this Observable's observers. Target
 * platform lists are rebuilt from a chosen platform id or from the multi-platform project's build
 * targets, and dispose cancels the working copy and unregisters.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.IANEClassPathEntry;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKChangeTracker;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.IAnePackagingChangeListener;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatform2;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Extends Observable so the hosting page can hear about ANE list changes through fireEvent. It
 * also listens to project description changes from FlexProjectCore and to content changes from
 * ANEController.
 */
public abstract class ANEpathControl extends Observable implements IActionScriptProjectListener, IAneControllerListener {

    /**
     * String form of each DisplayContext value, returned by getDisplayContextString.
     */
    public static final String DisplayContext_BUILDPATH = "BuildPath";
    public static final String DisplayContext_PACKAGING = "Packaging";
    public static final String DisplayContext_EXPORTING = "Exporting";

    public enum DisplayContext {
        BUILDPATH, PACKAGING, EXPORTING
    }

    /**
     * Buttons a subclass may create in createAnePathButtonArea, using createButton and the handler
     * factories below.
     */
    protected Button fAddStandardANEButton;
    protected Button fAddANEButton;
    protected Button fRemoveANEButton;
    protected Button fRefreshANEButton;
    protected TreeViewer fAnePathTree;
    protected Shell fShell;
    /**
     * Shared controller, fetched lazily by initANEController; it stays null until the first call,
     * which is why several public methods check it first.
     */
    protected ANEController aneController;
    /**
     * Set to false in both constructors, so the disable branch in createButton is not taken.
     */
    private final boolean bReadOnly;
    /**
     * Filter patterns handed to both add dialogs: .ane files first, then all files.
     */
    private final String[] filterExtensions = new String[] { "*.ane", "*.*" };
    protected IActionScriptProject project;
    protected FlexSDKChangeTracker flexSDKChangeTracker;
    protected ANEPathTreeContentProvider anePathTreeContentProvider;
    protected ANEPathTreeLabelProvider anePathLabelProvider;
    /**
     * ANE platform names that the current target or targets need, paired by index with
     * targetPlatformNames (display names). clearPlatformDetails creates both lists, so they are
     * null until a target is first set.
     */
    private ArrayList<String> targetANEPlatformNames;
    private ArrayList<String> targetPlatformNames;
    protected ANEContext aneContext = null;
    /**
     * Created on the first initANEController call; dispose uses its presence to decide whether to
     * unregister this control from the controller.
     */
    private Observer currentObserver;
    private String targetPlatformId;
    private String buildTargetName;
    /**
     * Only BUILDPATH lets fireEvent notify observers.
     */
    protected DisplayContext uiDisplayContext;

    /**
     * Maps a context to its string constant; a null context throws NullPointerException from the
     * switch.
     */
    public static String getDisplayContextString(DisplayContext context) {
        switch (context) {
            case BUILDPATH:
                return DisplayContext_BUILDPATH;
            case PACKAGING:
                return DisplayContext_PACKAGING;
            case EXPORTING:
                return DisplayContext_EXPORTING;
        }
        return "";
    }

    /**
     * No project is set here, so setProject must be called before the UI is built, since the
     * controller calls and the SDK tracker are keyed on the project.
     */
    public ANEpathControl() {
        bReadOnly = false;
    }

    public ANEpathControl(IActionScriptProject project) {
        setProject(project);
        bReadOnly = false;
    }

    /**
     * Replaces the project and creates a new SDK tracker for it, so projectDescriptionChanged
     * queries a tracker for the current project.
     */
    public void setProject(IActionScriptProject project) {
        this.project = project;
        flexSDKChangeTracker = new FlexSDKChangeTracker(project);
    }

    public void setDisplayContext(DisplayContext context) {
        uiDisplayContext = context;
    }

    public abstract ANEContext getANEContext(boolean getNativeContext);

    /**
     * The order matters here. Font metrics must exist before the tree and buttons size themselves
     * from them, and the controller must exist before updateTree reads the working copy from it.
     */
    public Control createListButtonControl(Composite parent, DisplayContext context) {
        // Create a font metrics object so we can determine pixel sizes
        GC gc = new GC(parent);
        // Metrics come from the dialog font, the same font getButtonWidthHint gives each button.
        // The GC is disposed at once because only the metrics are kept.
        gc.setFont(JFaceResources.getDialogFont());
        fFontMetrics = gc.getFontMetrics();
        gc.dispose();

        fShell = parent.getShell();

        mainGroup = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginTop = 5;
        layout.numColumns = 1;
        mainGroup.setLayout(layout);
        // Filling and grabbing in both directions lets the tree grow with the page.
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        mainGroup.setLayoutData(gridData);
        mainGroup.setFont(parent.getFont());

        // Initialize the data object
        initANEController();

        // Create the widgets in the group
        createAnePathArea(mainGroup);

        // Update data to our views
        updateTree();
        // Subclass hook that sets button states for the tree's initial selection.
        updateButtonUI();

        return mainGroup;
    }

    /**
     * ANE path related methods
     */

    private void createAnePathArea(Composite anePathGroup) {
        // The heading sits above a single row that holds the tree and the buttons.
        createAnePathGroupHeading(anePathGroup, Messages.getString("ANE.MAINUI.HeadingString"));

        // Create horizontal composite to hold tree and buttons
        createTreeAndButtonArea(anePathGroup);
    }

    Composite mainGroup;
    Label headingLabel;

    /**
     * The heading wraps within a 450-pixel width hint; showSpecialMessage and showInitialMessage
     * later replace its text.
     */
    private void createAnePathGroupHeading(Composite anePathGroup, String text) {
        headingLabel = new Label(anePathGroup, SWT.LEFT | SWT.WRAP | SWT.DRAG);
        headingLabel.setText(text);
        GridData gridData = new GridData(SWT.NONE, SWT.NONE, false, false);
        gridData.widthHint = 450;
        headingLabel.setLayoutData(gridData);
    }

    /**
     * The row has as many columns as the subclass asks for; the tree spans one column and the
     * subclass buttons fill the rest.
     */
    private void createTreeAndButtonArea(Composite anePathGroup) {
        Composite treeButtonComposite = new Composite(anePathGroup, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = getANEPathAreaColumnCount();
        treeButtonComposite.setLayout(layout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        treeButtonComposite.setLayoutData(gridData);

        // Create ANE path tree
        createAnePathTree(treeButtonComposite);

        // Create the buttons
        createAnePathButtonArea(treeButtonComposite);
    }

    public abstract int getANEPathAreaColumnCount();

    public abstract void createAnePathButtonArea(Composite buttonsArea);

    /**
     * The button sits at the top of its cell and is at least the standard dialog button width. The
     * listener is attached before the optional read-only disable.
     */
    protected Button createButton(Composite buttonsArea, String label, SelectionListener listener, int horizontalAlignment, int style) {
        Button button = new Button(buttonsArea, style);
        button.setText(label);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = horizontalAlignment;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.BEGINNING;
        gridData.widthHint = getButtonWidthHint(button);
        button.setLayoutData(gridData);
        button.addSelectionListener(listener);
        if (bReadOnly) {
            button.setEnabled(false);
        }
        return button;
    };

    /**
     * When the working copy has no pending differences from the project settings, the controller
     * is fully reinitialized with dirty checking. If that path is skipped or reports no refresh,
     * only the current ANE details are refreshed. The tree is then redrawn from its existing
     * input.
     */
    protected SelectionListener getRefreshANEHandler() {
        return new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                if (aneController != null) {
                    boolean isProjectSettingsSameAsWorkingCopy = aneController.isProjectSettingsSameAsWorkingCopy(project);
                    boolean refershed = false;
                    if (isProjectSettingsSameAsWorkingCopy) {
                        refershed = aneController.clearAndInitialize(project, true);
                    }

                    // For example, with a differing working copy clearAndInitialize is skipped,
                    // refershed stays false, and refreshCurrentANEDetails runs.
                    if (!refershed) {
                        aneController.refreshCurrentANEDetails(project);
                    }

                    refreshTree();
                }
            }

        };
    }

    /**
     * Acts only on the first selected element, and only when it is an ANE working-copy node; other
     * node types in the tree are ignored.
     */
    protected SelectionListener getDeleteANEHandler() {
        return new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) fAnePathTree.getSelection();

                Object firstElement = selection.getFirstElement();
                if (firstElement instanceof ANEInfoWorkingCopy) {
                    deleteElement((ANEInfoWorkingCopy) firstElement);
                }
            }
        };
    }

    /**
     * Does nothing before the controller exists.
     */
    private void deleteElement(ANEInfoWorkingCopy element) {

        if (aneController != null) {
            aneController.deleteANE(element, project);
        }
    }

    /**
     * Opens the dialog in folder mode (fourth argument false, unlike the file handler) with a
     * folder heading. On OK, the ANEs contained in the chosen folder are added.
     */
    protected SelectionListener getANEFolderHandler() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                String messageString = Messages.getString("ANE.AddANEDialog.AddANEFolderHeading");
                ANEClassPathDialog d = new ANEClassPathDialog(fShell, project != null ? project : null, null, false, 5, filterExtensions, null, messageString);
                if (d.open() == Window.OK) {
                    boolean addToAppXML = d.getAppXMLFlag();
                    IClassPathEntry entry = d.getEntry();
                    addFolderEntry(entry, addToAppXML);
                }

            }
        };
    }

    /**
     * On OK, adds the single chosen entry with the dialog's app-XML flag, flagged as not part of
     * initialization.
     */
    protected SelectionListener getAddANEFileHandler() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                ANEClassPathDialog d = new ANEClassPathDialog(fShell, project != null ? project : null, null, true, 5, filterExtensions, null, null);
                if (d.open() == Window.OK) {
                    boolean addToAppXML = d.getAppXMLFlag();
                    IClassPathEntry entry = d.getEntry();
                    addEntry(entry, addToAppXML, false);
                }
            }
        };
    }

    /**
     * Creates the controller if needed, since the add handlers can fire before any other path has
     * created it. The assert checks the AIR project type only when assertions are enabled;
     * otherwise a non-AIR project fails at the cast.
     */
    private void addEntry(IClassPathEntry entry, boolean addToAppXML, boolean isInInitialization) {
        initANEController();
        assert (project instanceof IAIRBasedProject);
        aneController.addANE(entry, (IAIRBasedProject) project, addToAppXML, isInInitialization);
    }

    /**
     * Only an ANE classpath entry is expanded into its contained ANE files; any other entry, or a
     * null list of contained files, adds nothing.
     */
    private void addFolderEntry(IClassPathEntry folderANEEntry, boolean addToAppXML) {

        if (folderANEEntry instanceof IANEClassPathEntry) {

            IClassPathEntry[] aneFileEntries = ((IANEClassPathEntry) folderANEEntry).getFolderContainedANEEntries(project);

            if (aneFileEntries != null) {
                initANEController();
                assert (project instanceof IAIRBasedProject);
                aneController.addANEs(aneFileEntries, (IAIRBasedProject) project, addToAppXML, false);
            }
        }

    }

    // ANEController calls-back here
    @Override
    public void aneContentsChanged(String projectName, ChangeType changeType) {
        // The shared controller calls back for every project, so only a matching project name
        // triggers a tree reload and notification; changeType is not examined.
        if (project != null && projectName != null) {
            String proName = project.getProject().getName();
            if (proName.equals(projectName)) {
                updateTree();
                fireEvent();
            }
        }
    }

    /**
     * Fetches the singleton controller once. Removing this control as an observer for the project
     * before adding it avoids a duplicate registration if it was already registered.
     */
    private void initANEController() {
        if (aneController == null) {
            aneController = ANEController.getANEController();
            aneController.deleteObserver(project, this);
            if (currentObserver == null) {
                currentObserver = new Observer() {

                    @Override
                    public void update(Observable o, Object arg) {
                        // Reacts only when the argument is this project's name.
                        if (isChangeisApplicable(arg)) {
                            updateTree();
                            fireEvent();
                        }
                    }

                    private boolean isChangeisApplicable(Object arg) {
                        if (arg instanceof String && project.getProject().getName().equals((String) arg)) {
                            return true;
                        }
                        return false;
                    }
                };
            }
            aneController.addObserver(project, this);
        }
    }

    private void updateTree() {
        // Needs both the controller and the tree, so it must not run before
        // createListButtonControl. The working copy becomes the input only when it exists and a
        // content provider is set. Subclasses still get updateAnyControl, even with null info.
        ANEProjectInfoWorkingCopy projetInfo = aneController.getANEProjectInfoWorkingCopy(project, false);
        if (projetInfo != null && fAnePathTree.getContentProvider() != null) {
            fAnePathTree.setInput(projetInfo);
        }

        updateAnyControl(projetInfo);
    }

    /**
     * Hook for subclasses to sync extra widgets with the working copy; projetInfo may be null.
     */
    protected void updateAnyControl(ANEProjectInfoWorkingCopy projetInfo) {
    }

    /**
     * The default tree size is 50 average characters wide and 6 lines tall in the dialog font
     * measured in createListButtonControl.
     */
    private void createAnePathTree(Composite anePathGroup) {
        // Tree
        fAnePathTree = new TreeViewer(anePathGroup, SWT.FULL_SELECTION | SWT.BORDER);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalSpan = 1;
        gridData.widthHint = Dialog.convertWidthInCharsToPixels(
                fFontMetrics, 50);
        gridData.heightHint = Dialog.convertHeightInCharsToPixels(
                fFontMetrics, 6);
        fAnePathTree.getControl().setLayoutData(gridData);
        // Both providers are built from the subclass's native context (argument true); dispose
        // later fetches the same pooled context with false to release it.
        anePathTreeContentProvider = new ANEPathTreeContentProvider(getANEContext(true));
        anePathLabelProvider = new ANEPathTreeLabelProvider(getANEContext(true));
        fAnePathTree.setContentProvider(anePathTreeContentProvider);
        // The styled label provider is wrapped with no decorator and no decoration context.
        fAnePathTree.setLabelProvider(new DecoratingStyledCellLabelProvider(anePathLabelProvider, null, null));

        applyColumnsToTree(fAnePathTree);

        // Set up listeners
        addAnePathTreeListeners();
    }

    public abstract void applyColumnsToTree(TreeViewer fAnePathTree2);

    /**
     * The selection listener keeps the buttons in sync, the project listener drives
     * projectDescriptionChanged, and the dispose listener removes the project listener again.
     */
    private void addAnePathTreeListeners() {
        addSelectionChangedListener();
        addProjectListener();
        addDisposeListener();
    }

    /**
     * Removing the project listener when the tree widget goes away stops FlexProjectCore from
     * calling projectDescriptionChanged on a disposed control.
     */
    private void addDisposeListener() {
        fAnePathTree.getControl().addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent event) {
                FlexProjectCore.getDefault().removeProjectListener(ANEpathControl.this);
            }
        });

    }

    private void addProjectListener() {
        FlexProjectCore.getDefault().addProjectListener(this);
    }

    private void addSelectionChangedListener() {
        fAnePathTree.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtonUI();
            }
        });
    }

    /**
     * Returns the larger of two widths: the standard dialog button width converted from dialog
     * units to pixels, and the button's own preferred width, so a long label widens the button.
     * The font is set first so computeSize measures with it.
     */
    private int getButtonWidthHint(Button button) {
        button.setFont(JFaceResources.getDialogFont());
        int widthHint = Dialog.convertHorizontalDLUsToPixels(fFontMetrics,
                IDialogConstants.BUTTON_WIDTH);
        return Math.max(widthHint, button.computeSize(SWT.DEFAULT,
                SWT.DEFAULT, true).x);
    }

    /**
     * Notifies only in the build-path context and only while the tree widget is alive. setChanged
     * is required, or Observable.notifyObservers does nothing.
     */
    private void fireEvent() {
        if (uiDisplayContext == DisplayContext.BUILDPATH && fAnePathTree != null && fAnePathTree.getTree() != null
                && !fAnePathTree.getTree().isDisposed()) {
            setChanged();
            notifyObservers();
        }
    }

    public abstract void updateButtonUI();

    /**
     * Set in createListButtonControl; until then initGridLayout returns the layout untouched.
     */
    private FontMetrics fFontMetrics;

    /**
     * Utility routine to apply dialog spacing and, optionally, margins to a
     * grid layout.
     */
    protected GridLayout initGridLayout(GridLayout layout, boolean margins) {
        if (fFontMetrics == null) {
            return layout;
        }
        layout.horizontalSpacing = Dialog.convertHorizontalDLUsToPixels(
                fFontMetrics, IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = Dialog.convertVerticalDLUsToPixels(
                fFontMetrics, IDialogConstants.VERTICAL_SPACING);
        // With margins, standard dialog margins are applied; without them, both margins are forced
        // to zero rather than left at the layout defaults.
        if (margins) {
            layout.marginWidth = Dialog.convertHorizontalDLUsToPixels(
                    fFontMetrics, IDialogConstants.HORIZONTAL_MARGIN);
            layout.marginHeight = Dialog.convertVerticalDLUsToPixels(
                    fFontMetrics, IDialogConstants.VERTICAL_MARGIN);
        } else {
            layout.marginWidth = 0;
            layout.marginHeight = 0;
        }
        return layout;
    }

    /**
     * Empty hook, called from the UI job in projectDescriptionChanged with the project's current
     * library and source attachment paths.
     */
    public void setClassPath(IClassPathEntry[] classPath, IClassPathEntry[] sourceAttachmentPath) {
    }

    /**
     * Reacts only when this very project object changed (an identity compare) and either its SDK
     * or its library path differs. The update runs in a system UI job at interactive priority, so
     * setClassPath touches widgets on the UI thread, whichever thread delivered the event.
     */
    public void projectDescriptionChanged(IActionScriptProject changedProject, IActionScriptProjectSettings oldSettings) {

        if (project != null && project == changedProject) { // Only interested in changes to this project

            if (flexSDKChangeTracker.hasSDKChanged()
                    || isLibraryClassPathChanged(oldSettings, changedProject.getProjectSettings())) {
                UIJob job = new UIJob(FlexProjectUI.getString("FlexClasspathControl.expandTree")) { //$NON-NLS-1$

                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // The tree may be disposed between scheduling and running, so the job
                        // checks again.
                        if (fAnePathTree != null && fAnePathTree.getTree() != null && !fAnePathTree.getTree().isDisposed()) {
                            setClassPath(project.getProjectSettings().getLibraryPath(),
                                    project.getProjectSettings().getSourceAttachmentPaths());
                        }
                        return Status.OK_STATUS;
                    }
                };
                job.setSystem(true);
                job.setPriority(Job.INTERACTIVE);
                job.schedule();
            }
        }
    }

    /**
     * Compares the two library paths as multisets, ignoring order: each new entry must equal a
     * distinct old entry, which is consumed once matched. For example, old [A, B] and new [B, A]
     * gives false; old [A, A] and new [A, B] gives true, because B finds no match. Missing
     * settings on either side count as unchanged.
     */
    private boolean isLibraryClassPathChanged(IActionScriptProjectSettings oldSettings, IActionScriptProjectSettings newSettings) {
        if ((oldSettings != null) && (newSettings != null)) {
            IClassPathEntry[] oldClassPaths = oldSettings.getLibraryPath();
            IClassPathEntry[] newClassPaths = newSettings.getLibraryPath();

            // A different number of entries means the library path has changed
            if (oldClassPaths.length != newClassPaths.length) {
                return true;
            }

            List<IClassPathEntry> oldClassPathsList = new ArrayList<IClassPathEntry>(Arrays.asList(oldClassPaths));
            for (IClassPathEntry entry : newClassPaths) {
                // Check if the old list contains each new entry
                IClassPathEntry found = null;

                for (IClassPathEntry oldEntry : oldClassPathsList) {
                    if (oldEntry.equals(entry)) {
                        found = oldEntry;
                        break;
                    }
                }

                if (found == null) {
                    return true;
                }

                // Consuming the match means a repeated new entry needs its own old counterpart.
                oldClassPathsList.remove(found);
            }

            return false;
        }
        return false;
    }

    /**
     * For an AIR project with a controller, this asks the controller to apply its working copy and
     * mark the ANE list as applied. It then returns a copy of libPathSet with the controller's
     * classpath entries added. Otherwise the input array is returned as is, with no side effects.
     */
    public IClassPathEntry[] contributeToLibraryPath(IClassPathEntry[] libPathSet) {

        if (project instanceof IAIRBasedProject && aneController != null) {

            aneController.applyWorkingCopy((IAIRBasedProject) project);
            aneController.aneListAppliedToProjectSettings(project);

            ArrayList<IClassPathEntry> newList = new ArrayList<IClassPathEntry>();

            // The entries are copied into a mutable list for addClassPathEntries; the caller's
            // array is not modified here.
            for (int i = 0; i < libPathSet.length; i++) {
                IClassPathEntry iClassPathEntry = libPathSet[i];
                newList.add(iClassPathEntry);
            }

            aneController.addClassPathEntries(newList, project);

            return newList.toArray(new IClassPathEntry[] {});
        }

        return libPathSet;
    }

    /**
     * Runs the initialization at most once, until performCancel or dispose clears isInitialized.
     * The argument is used for this call only and is not stored in the project field.
     */
    public void selfInitialize(IActionScriptProject actionScriptProject) {
        if (!isInitialized) {
            clearAndInitalizeANEController(actionScriptProject, true);
            isInitialized = true;
        }

    }

    private void clearAndInitalizeANEController(IActionScriptProject actionScriptProject, boolean dirtyCheckNeeded) {
        initANEController();
        aneController.clearAndInitialize(actionScriptProject, dirtyCheckNeeded);
    }

    /**
     * Reinitializes the controller from explicit library and source attachment paths, along with
     * the unused libraries and those used in earlier tabs, passing true as the last argument.
     */
    public void setLibPath(IClassPathEntry[] classPathEntries, IClassPathEntry[] sourceAttachmentPath, ArrayList<IClassPathEntry> unusedLibs,
            ArrayList<IClassPathEntry> usedLibsInPreviousTabs) {
        initANEController();
        aneController.clearAndInitialize(project, classPathEntries, sourceAttachmentPath, unusedLibs, usedLibsInPreviousTabs, true);
    }

    boolean isInitialized = false;
    /**
     * When true, the providers show every ANE as not packaged; dispose resets it to false.
     */
    protected boolean showAllANesAsNotPacked = false;

    /**
     * Records the platform and build target, then rebuilds the target lists with a single entry; a
     * null platform id or build target name leaves all state unchanged. For an IPlatform2
     * platform, the ANE name comes from the platform, and the display name is the platform name
     * plus the standard build target, looked up when not given. Any other or unknown platform
     * falls back to the current OS's native names.
     */
    public void setTargetPlatformId(String platformId, String buildTargetName, String standardBuildTargetName) {

        if (platformId == null) {
            return;
        }

        if (buildTargetName == null) {
            return;
        }

        applyTargetPlatformId(platformId, buildTargetName);
        clearPlatformDetails();

        IPlatform platform = MultiPlatformManager.getManager().getPlatformByID(platformId);
        if (platform != null && platform instanceof IPlatform2) {
            if (standardBuildTargetName == null) {
                standardBuildTargetName = ActionscriptBuildTargetSettingsHelper.getStandardBuildTargetName(project, platform.getPlatformId(),
                        buildTargetName);
            }
            String nativeExtensionPlatformName = getNativeExtensionPlatformName(platform, buildTargetName, standardBuildTargetName);
            targetANEPlatformNames.add(nativeExtensionPlatformName);
            // For example, a platform named P with standard target S gives the display name P-S.
            targetPlatformNames.add(platform.getName() + "-" + standardBuildTargetName);
        } else {
            addNativePlatformDetails();
        }
    }

    /**
     * Adds the current OS's native ANE platform name, paired with a placeholder display name of
     * air-native, a dash and Eclipse's Platform.getOS value.
     */
    private void addNativePlatformDetails() {
        String nativeExtensionPlatformNameString = AneUtils.getNativeExtensionPlatformNameForCurrentOperatingSystem();
        targetANEPlatformNames.add(nativeExtensionPlatformNameString);
        // Create a dummy platform name for putting the "air-native" target platform string.
        targetPlatformNames.add("air-native" + "-" + Platform.getOS());
    }

    /**
     * Stores the platform id and build target later returned by getCurrentPlatformId and
     * getCurrentBuildTargetName.
     */
    private void applyTargetPlatformId(String platformId, String buildTargetName) {
        if (platformId != "default") {
            targetPlatformId = platformId;
        } else {
            targetPlatformId = "default";
        }

        this.buildTargetName = buildTargetName;
    }

    /**
     * Creates the lists on first use and empties them, so callers always append to empty, non-null
     * lists.
     */
    private void clearPlatformDetails() {
        if (targetANEPlatformNames == null) {
            targetANEPlatformNames = new ArrayList<String>();
        }

        targetANEPlatformNames.clear();

        if (targetPlatformNames == null) {
            targetPlatformNames = new ArrayList<String>();
        }

        targetPlatformNames.clear();
    }

    /**
     * For a multi-platform project, adds one entry per build target whose ANE platform name has
     * not been seen yet. For any other AIR project, adds the current OS entry; otherwise the lists
     * stay empty. Returns the live ANE name list, not a copy.
     */
    protected ArrayList<String> resetTargetNames() {
        clearPlatformDetails();

        if (project instanceof IMultiPlatformActionScriptProject) {
            IMultiPlatformActionScriptProject multiProject = (IMultiPlatformActionScriptProject) project;
            // Build targets are read from a settings clone.
            IMutableMultiPlatformActionScriptProjectSettings multiPlatformProjectSettings = multiProject.getMultiPlatformProjectSettingsClone();
            if (multiPlatformProjectSettings != null) {
                String buildTargets[] = multiPlatformProjectSettings.getBuildTargets();
                for (String combinedKey : buildTargets) {
                    String buildTargetName = null;
                    String platformID = null;
                    IPlatform platform = null;

                    if (buildTargets != null) {
                        // Each build target key combines a platform id and a target name, which
                        // the helper splits apart.
                        buildTargetName = getBuildTargetName(combinedKey);
                        platformID = getPlatformId(combinedKey);

                        platform = MultiPlatformManager.getManager().getPlatformByID(platformID);
                    }
                    String nativeExtensionPlatformName = null;
                    // Default display name, kept when the platform is not an IPlatform2 or has no
                    // target name.
                    String platformName = AneUtils.getCurrentOperatingSystemName();

                    if (platform != null && platform instanceof IPlatform2) {

                        if (buildTargetName != null) {
                            String standardBuildTargetName = ActionscriptBuildTargetSettingsHelper.getStandardBuildTargetName(project,
                                    platform.getPlatformId(), buildTargetName);
                            nativeExtensionPlatformName = getNativeExtensionPlatformName(platform, buildTargetName, standardBuildTargetName);

                            platformName = platform.getName() + "-" + standardBuildTargetName;
                        }
                    } else {
                        if (buildTargetName.equals("default")) {
                            // Non-multiplatform projects have only one target to work with - hence the default parameter.
                            nativeExtensionPlatformName = AneUtils.getNativeExtensionPlatformNameForCurrentOperatingSystem();
                        }
                    }

                    // The contains check removes duplicates by ANE platform name, and the first
                    // target's display name wins. For example, two targets that both resolve to
                    // ANE name X add X once, paired with the first target's display name.
                    if (nativeExtensionPlatformName != null && !targetANEPlatformNames.contains(nativeExtensionPlatformName)) {
                        targetANEPlatformNames.add(nativeExtensionPlatformName);
                        targetPlatformNames.add(platformName);
                    }

                }
            }

        } else if (project instanceof IAIRBasedProject) {
            addNativePlatformDetails();
        }

        return targetANEPlatformNames;
    }

    /**
     * The special value os-based is replaced by the current OS's ANE platform name, and null
     * passes through unchanged. resetTargetNames skips a null, while setTargetPlatformId adds it
     * as returned.
     */
    private String getNativeExtensionPlatformName(IPlatform platform, String buildTargetName, String standardbuildTargetName) {
        String nativeExtensionPlatformName = ((IPlatform2) platform).getNativeExtensionPlatformName();

        if (nativeExtensionPlatformName != null && nativeExtensionPlatformName.equals("os-based")) { // Use the current OS as the target platform
            nativeExtensionPlatformName = AneUtils.getNativeExtensionPlatformNameForCurrentOperatingSystem();
        }

        return nativeExtensionPlatformName;
    }

    private String getPlatformId(String combinedKey) {
        return ActionscriptBuildTargetSettingsHelper.getPlatformIdFromCombinedKey(combinedKey);
    }

    private String getBuildTargetName(String combinedKey) {
        return ActionscriptBuildTargetSettingsHelper.getBuildTargetNameFromCombinedKey(combinedKey);
    }

    /**
     * Redraws only while the tree widget exists and is not disposed, so it does nothing before
     * createListButtonControl or after disposal.
     */
    public void refreshTree() {
        if (fAnePathTree != null && fAnePathTree.getTree() != null && !fAnePathTree.getTree().isDisposed()) {
            fAnePathTree.refresh();
        }
    }

    /**
     * Has the controller cancel the project's working copy and lets selfInitialize run again.
     */
    public void performCancel() {
        if (aneController != null) {
            aneController.cancelWorkingCopy(project);
        }

        isInitialized = false;
    }

    /**
     * Also releases the pooled native context, drops every Observable observer, and unregisters
     * from the controller only if initANEController ran (currentObserver set). The tree's dispose
     * listener removes the project listener separately.
     */
    public void dispose() {
        if (aneController != null) {
            aneController.cancelWorkingCopy(project);
        }

        ANEContext context = getANEContext(false); // Get the already pooled native context.
        if (context != null) {
            context.dispose();
            context = null;
        }

        isInitialized = false;

        deleteObservers();

        if (currentObserver != null) {
            aneController.deleteObserver(project, this);
            currentObserver = null;
        }

        showAllANesAsNotPacked = false;
    }

    /**
     * These getters return the live lists, which are null before any target is set.
     */
    public ArrayList<String> getTargetANEPlatformNames() {
        return targetANEPlatformNames;
    }

    public ArrayList<String> getTargetPlatformNames() {
        return targetPlatformNames;
    }

    public String getCurrentPlatformId() {
        return targetPlatformId;
    }

    public String getCurrentBuildTargetName() {
        return buildTargetName;
    }

    public void applyBuildSettings(IMutableApolloBuildTargetSettings buildTargetSettings, String platformId, boolean clearWorkingCopy) {
        if (aneController != null) { // Null when the controller was never initialized
            if (platformId != null && (platformId.equals("default"))) { // PlatformId can be null for non-multiplatform projects
                platformId = "default";
            }

            aneController.applyBuildSettings(project, buildTargetSettings, platformId, clearWorkingCopy);
        }

    }

    /**
     * Requires the heading label, so it only works after createListButtonControl. Unlike
     * showInitialMessage, it leaves any image in place.
     */
    public void showSpecialMessage(String specialMessage) {
        headingLabel.setText(specialMessage);
    }

    public void showInitialMessage() {
        headingLabel.setImage(null);
        headingLabel.setText(Messages.getString("ANE.MAINUI.HeadingString"));
    }

    /**
     * Both providers are updated together so row content and labels agree, then the tree redraws;
     * the tree must already be created.
     */
    public void ignoreAllAnesForPackaging(boolean showAllANesAsNotPacked) {
        this.showAllANesAsNotPacked = showAllANesAsNotPacked;
        anePathTreeContentProvider.updateContextToIgnoreAllAnesForPackaging(showAllANesAsNotPacked);
        anePathLabelProvider.updateContextToIgnoreAllAnesForPackaging(showAllANesAsNotPacked);
        refreshTree();
    }

    /**
     * Uses the shared controller directly, not the aneController field, so listeners can be added
     * before this control has fetched its own reference.
     */
    public void addPackagingChangeListener(IAIRBasedProject airProject, IAnePackagingChangeListener packagingListener) {
        ANEController aneController = ANEController.getANEController();
        if (aneController != null) {
            aneController.addPackagingChangeListener(airProject, packagingListener);
        }
    }

    public void removePackagingChangeListener(IAIRBasedProject airProject, IAnePackagingChangeListener packagingListener) {
        ANEController aneController = ANEController.getANEController();
        if (aneController != null) {
            aneController.removePackagingChangeListener(airProject, packagingListener);
        }
    }

    public abstract boolean isErrorIgnored(String platformId);

    public abstract void resetErrorBeingIngoredInfo();

    boolean enabledCurrentStatus = true;

    /**
     * Skips the work when the state is unchanged. Since enabledCurrentStatus starts true, a first
     * call with true does nothing; otherwise the main group and all nested controls are set.
     */
    public void showControlAreaEnabled(boolean newStatus) {
        if (enabledCurrentStatus == newStatus) {
            return; // already at this status. So do nothing.
        }

        enabledCurrentStatus = newStatus;
        mainGroup.setEnabled(newStatus);

        setEnabledAllChildren(mainGroup, newStatus);
    }

    public void setEnabledAllChildren(boolean enable) {
        setEnabledAllChildren(mainGroup, enable);
    }

    /**
     * Walks the widget tree depth first: a composite recurses, and the recursive call sets the
     * composite itself. Leaf controls are set directly, null or disposed children are skipped, and
     * a null composite does nothing.
     */
    protected void setEnabledAllChildren(Composite composite, boolean enable) {
        if (composite != null) {
            composite.setEnabled(enable);
            Control[] children = composite.getChildren();
            int length = children == null ? 0 : children.length;

            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                Control message = children[i];
                if (message == null || message.isDisposed()) {
                    continue; // skip children that are already disposed
                }
                if (message instanceof Composite) {
                    setEnabledAllChildren((Composite) message, enable);
                } else {
                    message.setEnabled(enable);
                }
            }
        }
    }

    /**
     * Takes the build target from the settings and rebuilds the target lists for the recorded
     * platform id. If no platform id has been recorded yet, setTargetPlatformId returns early and
     * the lists stay as they were. The controller is then reinitialized with false as its last
     * argument, the native context gets the top-level platform id, and the tree reloads; the
     * controller must already exist.
     */
    public void updateBuildSettingsData(IActionScriptBuildTargetSettings multiplatformSettings) {
        buildTargetName = multiplatformSettings.getBuildTargetName();
        setTargetPlatformId(getCurrentPlatformId(), buildTargetName, multiplatformSettings.getStandardBuildTargetName());
        aneController.clearAndInitialize(project, false);
        if (aneContext != null) {
            aneContext.setCurrentPlatformId(multiplatformSettings.getTopLevelPlatformID());
        }
        updateTree();
    }

    /**
     * True when the working copy differs from the saved project settings; the settings argument is
     * not consulted.
     */
    public boolean isBuildTargetSettingsChanged(IApolloBuildTargetSettings settings) {
        return !aneController.isProjectSettingsSameAsWorkingCopy(project);
    }

    /**
     * Empty hook, so the base class ignores the launch parameters and names.
     */
    public void updateLatestFromUI(ArrayList<ILaunchParameter> standardParameters, ArrayList<String> parameterNames) {
        // to be overridden by subclasses
    }
}
