/*
 * Preference page that lists the installed Flex SDKs in a checkable table and lets the user add,
 * edit, remove and reset them, with the single checked row being the default SDK. All edits go to
 * a working copy of the SDK preferences, which is the viewer's input and is written back only by
 * performOk. Before that commit, performOk compares the stored default with the working copy's
 * default; when the default drops from version 4 or later to an older one, it asks the user, then
 * starts a background job that pins the stored default's name on projects that relied on the
 * default. Column widths and the sort column are saved to and restored from dialog settings.
 */
package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferencesWorkingCopy;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorCore;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.osgi.framework.Version;

public class FlexSDKPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Supplies the table rows from the viewer input, which must be an IFlexSDKPreferences;
     * createContents sets the working copy as input, so the rows show uncommitted edits.
     */
    private class FlexSDKsContentProvider implements IStructuredContentProvider
    {
        public Object[] getElements(Object input)
        {
            IFlexSDKPreferences prefs = (IFlexSDKPreferences)input;
            return prefs.getItems();
        }
        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
        
        public void dispose()
        {
        }
    }

    /**
     * Column 0 shows the SDK name with a workbench image, column 1 its location as an OS path; any
     * other element or column falls back to toString.
     */
    private class FlexSDKsLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        /**
         * Owned by this provider and released in dispose.
         */
        private WorkbenchLabelProvider m_workbenchLabelProvider = new WorkbenchLabelProvider();
        
        public String getColumnText(Object element, int columnIndex)
        {
            if (element instanceof IFlexSDK) {
                IFlexSDK sdk = (IFlexSDK)element;
                switch(columnIndex) {
                    case 0: return sdk.getName();
                    case 1: return sdk.getLocation().toOSString();
                }
            }
            
            return element.toString();
        }

        public Image getColumnImage(Object element, int columnIndex)
        {
            if (columnIndex == 0) {
                return m_workbenchLabelProvider.getImage(element);
            }
            
            return null;
        }
        
        public void dispose()
        {
            m_workbenchLabelProvider.dispose();
            super.dispose();
        }        
    }

    /**
     * Page with information about installing Flex SDKs.
     */
    private static final String SDK_INFORMATION_URL = "http://www.adobe.com/go/fb_install_sdk"; //$NON-NLS-1$

    /**
     * List of available Flex SDKs.
     */
    private CheckboxTableViewer m_flexSDKsCheckboxTableViewer;

    private Button m_addButton;

    private Button m_editButton;

    private Button m_removeButton;

    private Button m_promptWhenImporting;

    private int m_sortColumn;

    private IFlexSDKPreferencesWorkingCopy m_flexSDKPreferencesWorkingCopy;

    public FlexSDKPreferencePage()
    {
        setDescription(Messages.getString("FlexSDKPreferencePage.detailedDescription")); //$NON-NLS-1$
    }

    /**
     * Relabels the inherited defaults button as a reset of the SDK list and gives it at least the
     * standard button width, widened when its text needs more room.
     */
    public void createControl(Composite parent)
    {
        super.createControl(parent);

        Button defaultsButton = getDefaultsButton();
        defaultsButton.setText(Messages.getString("FlexSDKPreferencePage.resetSDKList")); //$NON-NLS-1$
        int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        Point minButtonSize = defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        data.widthHint = Math.max(widthHint, minButtonSize.x);
        defaultsButton.setLayoutData(data);
    }
    
    /**
     * Builds a two-column grid: the help link, the table label, the SDK table beside a column of
     * push buttons, and the import-prompt checkbox, then wires the listeners and loads the working
     * copy.
     */
    protected Control createContents(Composite ancestor)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(ancestor,
            "com.adobe.flexbuilder.help.FlexSDKPreferencePage");

        Composite parent = new Composite(ancestor, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;

        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);
        
        Font font = ancestor.getFont();
        parent.setFont(font);
        ((GridLayout)parent.getLayout()).verticalSpacing = 10;

        Link findSDKLabel = new Link(parent, SWT.NONE);
        findSDKLabel.setText("<A>" + Messages.getString("FlexSDKPreferencePage.findSDKs") + "</A>"); //$NON-NLS-1$
        findSDKLabel.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event event)
            {
                try
                {
                    // The fixed info address is localized first; a bad URL or a browser that fails
                    // to open is only logged, so the page stays usable.
                    PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(LocalizationUtil.localizeGoURL(SDK_INFORMATION_URL)));
                }
                catch (PartInitException e)
                {
                    GlobalLog.log(null, e);
                }
                catch (MalformedURLException e)
                {
                    GlobalLog.log(null, e);
                }
            }
        });
        
        // add the label describing the table, which spans two columns
        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.getString("FlexSDKPreferencePage.installedSDKs")); //$NON-NLS-1$
        GridData data = new GridData();
        // Spanning both columns pushes the label onto its own row below the link.
        data.horizontalSpan = 2;
        label.setLayoutData(data);
        label.setFont(font);
        
        // SWT.CHECK supplies the default-SDK checkboxes, and SWT.MULTI allows several rows to be
        // selected for removal.
        Table table = new Table(parent, SWT.CHECK | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        
        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 450;
        table.setLayoutData(data);
        table.setFont(font);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        TableColumn column1 = new TableColumn(table, SWT.NONE);
        column1.setText(Messages.getString("FlexSDKPreferencePage.name")); //$NON-NLS-1$
        column1.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                sortByName();
                
            }
        });
        
        TableColumn column2 = new TableColumn(table, SWT.NONE);
        column2.setText(Messages.getString("FlexSDKPreferencePage.location")); //$NON-NLS-1$
        column2.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                sortByLocation();
            }
        });

        m_flexSDKsCheckboxTableViewer = new CheckboxTableViewer(table);
        m_flexSDKsCheckboxTableViewer.setLabelProvider(new FlexSDKsLabelProvider());
        m_flexSDKsCheckboxTableViewer.setContentProvider(new FlexSDKsContentProvider());
        
        // Edits from here on change only this working copy; performOk commits it, and
        // performDefaults overwrites it.
        m_flexSDKPreferencesWorkingCopy = FlexProjectCore.getDefault().getFlexSDKPreferences().getWorkingCopy();
        m_flexSDKsCheckboxTableViewer.setInput(m_flexSDKPreferencesWorkingCopy);
        m_flexSDKsCheckboxTableViewer.refresh();
        // Checks the row of the working copy's current default so the checkbox matches the stored
        // state from the start.
        setCheckedSDK(m_flexSDKPreferencesWorkingCopy.getDefaultFlexSDK());
        // Sorts by name for now; restoreColumnSettings further down may switch to the saved sort
        // column.
        sortByName();
        
        m_flexSDKsCheckboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent evt)
            {
                // Keeps the Edit and Remove buttons in step with how many rows are selected.
                enableButtons();
                validate();
            }
        });
        
        // the checked SDK becomes the default SDK
        m_flexSDKsCheckboxTableViewer.addCheckStateListener(new ICheckStateListener()
        {
            public void checkStateChanged(CheckStateChangedEvent event) {
                 // Unchecking the default leaves no default, and validate then reports an error.
                 if (event.getChecked()) {
                     setCheckedSDK((IFlexSDK)event.getElement());
                 } else {
                     setCheckedSDK(null);
                 }
                 validate();
            }
        });
        
        m_flexSDKsCheckboxTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent e) {
                // Double-clicking empty space yields an empty selection, which would leave the
                // edit dialog with nothing to open.
                if (!m_flexSDKsCheckboxTableViewer.getSelection().isEmpty()) {
                    editSDK();
                }
            }
        });
        
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Only the plain Delete key removes rows; with any modifier held, stateMask is
                // non-zero and nothing happens.
                if (e.character == SWT.DEL && e.stateMask == 0) {
                    removeSDKs();
                }
            }
        });
        
        // Make the button composite
        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttons.setLayout(layout);
        buttons.setFont(font);
        
        m_addButton = createPushButton(buttons, Messages.getString("FlexSDKPreferencePage.add")); //$NON-NLS-1$
        m_addButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event evt)
            {
                addSDK();
            }
        });
        
        m_editButton = createPushButton(buttons, Messages.getString("FlexSDKPreferencePage.edit")); //$NON-NLS-1$
        m_editButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event evt)
            {
                editSDK();
            }
        });
        
        m_removeButton = createPushButton(buttons, Messages.getString("FlexSDKPreferencePage.remove")); //$NON-NLS-1$
        m_removeButton.addListener(SWT.Selection, new Listener()
        {
            public void handleEvent(Event evt)
            {
                removeSDKs();
            }
        });
        
        // Runs once here because the selection listener fires only on later changes, so the
        // buttons start disabled.
        enableButtons();
        
        this.m_promptWhenImporting = new Button(parent, SWT.CHECK);
        m_promptWhenImporting.setText(Messages.getString("FlexSDKPreferencePage.askWhichSDK")); //$NON-NLS-1$
        Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        String sdkToUseWhenImporting = store.getString("com.adobe.flexbuilder.project.sdkToUseWhenImporting"); //$NON-NLS-1$
        // The checkbox starts checked only when the stored import SDK is the "_PROMPT" marker; any
        // other stored value leaves it unchecked.
        m_promptWhenImporting.setSelection(sdkToUseWhenImporting.equals("_PROMPT")); //$NON-NLS-1$
        
        // The help context id doubles as the key prefix for the saved column widths and sort
        // column, the same prefix performOk saves under.
        restoreColumnSettings(EditorCore.getDefault().getDialogSettings(), "com.adobe.flexbuilder.help.FlexSDKPreferencePage"); //$NON-NLS-1$

        return parent;
    }

    /**
     * The page is valid only while some SDK is checked; an invalid page shows the message asking
     * for a default SDK and cannot be confirmed.
     */
    protected void validate()
    {
        if (getCheckedSDK() == null)
        {
            setValid(false);
            setErrorMessage(Messages.getString("FlexSDKPreferencePage.selectDefaultFlexSDK")); //$NON-NLS-1$
        }
        else
        {
            // no error
            setValid(true);
            setErrorMessage(null);
        }
    }

    /**
     * setCheckedSDK replaces all checks with at most one element, so the first checked element is
     * the default, and null means none is checked.
     */
    public IFlexSDK getCheckedSDK()
    {
        Object[] objects = m_flexSDKsCheckboxTableViewer.getCheckedElements();
        if (objects.length == 0)
        {
            return null;
        }
        else
        {
            return (IFlexSDK)objects[0];
        }
    }

    protected void addSDK()
    {
        // create the dialog
        AddOrEditFlexSDKDialog dialog = new AddOrEditFlexSDKDialog(m_flexSDKPreferencesWorkingCopy, getShell(), m_flexSDKPreferencesWorkingCopy.addItem());
        // The item returned by addItem is handed to the dialog to fill in; the viewer is refreshed
        // only when the dialog ends with OK.
        dialog.setTitle(Messages.getString("FlexSDKPreferencePage.addFlexSDK")); //$NON-NLS-1$

        // open the dialog
        if (dialog.open() != Dialog.OK)
        {
            return;
        }

        // a new SDK was added, so the whole viewer is refreshed
        m_flexSDKsCheckboxTableViewer.refresh();
    }

    /**
     * Removes every selected SDK from the working copy by name, so an empty selection, as from the
     * Delete key with nothing selected, removes nothing.
     */
    protected void removeSDKs()
    {
        IStructuredSelection selection = (IStructuredSelection)m_flexSDKsCheckboxTableViewer.getSelection();
        Iterator iter = selection.iterator();
        while (iter.hasNext())
        {
            IFlexSDK sdk = (IFlexSDK)iter.next();
            m_flexSDKPreferencesWorkingCopy.removeItem(sdk.getName());
        }
        m_flexSDKsCheckboxTableViewer.refresh();
        // The removed rows may include the checked default, which leaves nothing checked, so the
        // page must be revalidated.
        validate();
    }

    /**
     * Only the first selected SDK is edited; the Edit button is enabled just for a single
     * selection, but a double-click with several rows selected also lands here.
     */
    protected void editSDK()
    {
        IStructuredSelection selection = (IStructuredSelection)m_flexSDKsCheckboxTableViewer.getSelection();

        IFlexSDK sdk = (IFlexSDK)selection.getFirstElement();
        if (sdk == null)
        {
            return;
        }

        // create the dialog
        AddOrEditFlexSDKDialog dialog = new AddOrEditFlexSDKDialog(m_flexSDKPreferencesWorkingCopy, getShell(), m_flexSDKPreferencesWorkingCopy.modifyItem(sdk.getName()));
        dialog.setTitle(Messages.getString("FlexSDKPreferencePage.editFlexSDK")); //$NON-NLS-1$

        // open the dialog
        if (dialog.open() != Dialog.OK)
        {
            return;
        }

        // refresh the edited SDK's row
        m_flexSDKsCheckboxTableViewer.refresh(sdk);
    }

    /**
     * Keeps the viewer's check state and the working copy's default in step: a null SDK clears
     * every check and stores an empty default name, otherwise only that SDK is checked and its
     * name becomes the default.
     */
    protected void setCheckedSDK(IFlexSDK flexSDK) {
        String newDefaultSDK;
        if (flexSDK == null) {
            m_flexSDKsCheckboxTableViewer.setCheckedElements(new Object[] {});
            newDefaultSDK = "";
        }
        else {
            // Replacing the whole checked set, rather than adding to it, unchecks the previous
            // default, so at most one row is ever checked.
            m_flexSDKsCheckboxTableViewer.setCheckedElements(new Object[] {flexSDK});
            newDefaultSDK = flexSDK.getName();
        }
        m_flexSDKPreferencesWorkingCopy.setDefaultFlexSDK(newDefaultSDK);
    }
    
    /**
     * Edit needs exactly one selected row and Remove at least one; with three rows selected, Edit
     * is disabled and Remove enabled.
     */
    protected void enableButtons()
    {
        IStructuredSelection selection = (IStructuredSelection)m_flexSDKsCheckboxTableViewer.getSelection();
        int selectionCount = selection.size();
        m_editButton.setEnabled(selectionCount == 1);
        m_removeButton.setEnabled(selectionCount > 0);
    }
    
    /**
     * Restores the saved column widths, then the saved sort column, under keys built from the
     * given prefix.
     */
    private void restoreColumnSettings(IDialogSettings settings, String qualifier)
    {
        // Lays out the table before widths are applied so columns that fall back to pack are
        // measured against the laid-out table.
        m_flexSDKsCheckboxTableViewer.getTable().layout(true);
        restoreColumnWidths(settings, qualifier);
        
        try
        {
            m_sortColumn = settings.getInt(qualifier + ".sortColumn"); //$NON-NLS-1$
        }
        catch (NumberFormatException e)
        {
            // A missing or non-numeric saved value falls back to sorting by name.
            m_sortColumn = 1;
        }

        // Values other than 1 or 2 keep whatever sorter is already set, which from createContents
        // is by name, while m_sortColumn keeps the odd value.
        switch(m_sortColumn) {
            case 1: sortByName(); break;
            case 2: sortByLocation(); break;
        }
    }

    /**
     * Each column i reads key prefix + ".columnWidth" + i; for example, a saved 200 sets 200
     * pixels, while a missing, zero or negative value packs the column to its content.
     */
    private void restoreColumnWidths(IDialogSettings settings, String qualifier)
    {
        Table table = m_flexSDKsCheckboxTableViewer.getTable();
        int columnCount = table.getColumnCount();

        for (int i = 0; i < columnCount; i++)
        {
            int width = -1;
            try
            {
                width = settings.getInt(qualifier + ".columnWidth" + i); //$NON-NLS-1$
            }
            catch (NumberFormatException e)
            {
            }
            if (width <= 0)
            {
                table.getColumn(i).pack();
            }
            else
            {
                table.getColumn(i).setWidth(width);
            }
        }
    }

    /**
     * Writes the same keys restoreColumnSettings reads: one width per column plus the sort column,
     * 1 for name or 2 for location.
     */
    public void saveColumnSettings(IDialogSettings settings, String qualifier)
    {
        Table table = m_flexSDKsCheckboxTableViewer.getTable();
        int columnCount = table.getColumnCount();

        for (int i = 0; i < columnCount; i++)
        {
            settings.put(qualifier + ".columnWidth" + i, table.getColumn(i).getWidth()); //$NON-NLS-1$
        }
        
        settings.put(qualifier + ".sortColumn", m_sortColumn); //$NON-NLS-1$
    }
    
    /**
     * Installs a case-insensitive name sorter and records column 1 so saveColumnSettings persists
     * it.
     */
    private void sortByName()
    {
        m_flexSDKsCheckboxTableViewer.setSorter(new ViewerSorter()
        {
            public int compare(Viewer viewer, Object e1, Object e2)
            {
                if (e1 instanceof IFlexSDK && e2 instanceof IFlexSDK)
                {
                    IFlexSDK fsdk1 = (IFlexSDK)e1;
                    IFlexSDK fsdk2 = (IFlexSDK)e2;
                    return fsdk1.getName().compareToIgnoreCase(fsdk2.getName());
                }
                // Elements that are not SDKs fall back to the base sorter's comparison.
                return super.compare(viewer, e1, e2);
            }

            // Answering true for every property makes any property update re-sort the affected
            // element.
            public boolean isSorterProperty(Object element, String property)
            {
                return true;
            }

        });
        
        m_sortColumn = 1;
    }

    /**
     * Installs a case-insensitive sorter on the OS-form location and records column 2; for
     * example, "c:\SDKS\a" sorts before "C:\sdks\b".
     */
    private void sortByLocation()
    {
        m_flexSDKsCheckboxTableViewer.setSorter(new ViewerSorter()
        {
            public int compare(Viewer viewer, Object e1, Object e2)
            {
                if (e1 instanceof IFlexSDK && e2 instanceof IFlexSDK)
                {
                    IFlexSDK fsdk1 = (IFlexSDK)e1;
                    IFlexSDK fsdk2 = (IFlexSDK)e2;
                    return fsdk1.getLocation().toOSString().compareToIgnoreCase(fsdk2.getLocation().toOSString());
                }
                return super.compare(viewer, e1, e2);
            }

            public boolean isSorterProperty(Object element, String property)
            {
                return true;
            }

        });

        m_sortColumn = 2;
    }

    /**
     * Utility method that creates a push button instance and sets the default layout data.
     * 
     * @param parent
     *            the parent for the new button
     * @param label
     *            the label for the new button
     * @return the newly-created button
     */
    protected Button createPushButton(Composite parent, String label)
    {
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        button.setText(label);
        GridData gd = new GridData();
        int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        Point minButtonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The button is at least the standard dialog button width, wider if its label needs it,
        // and filling horizontally makes the buttons in the column line up at one width.
        gd.widthHint = Math.max(widthHint, minButtonSize.x);
        gd.horizontalAlignment = GridData.FILL;
        button.setLayoutData(gd);
        return button;
    }

    public void init(IWorkbench workbench)
    {
    }

    /**
     * Called when OK pressed.
     */
    public boolean performOk()
    {
        // Must run before commit: it compares the stored default with the working copy's default
        // and reads the stored default's name, and both would already be changed after the commit.
        boolean okToSave = modifyProjectsThatWouldBreak();
        if (!okToSave)
        {
            // Returning false keeps the page open with nothing written, which happens when the
            // user declines the project change.
            return false;
        }    
        
        // Write back the SDK list
        m_flexSDKPreferencesWorkingCopy.commit();
        
        // Update the SDK to use when importing
        Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
        if (m_promptWhenImporting.getSelection())
        {
            store.setValue("com.adobe.flexbuilder.project.sdkToUseWhenImporting", "_PROMPT"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else
        {
            // When the box is unchecked, the stored value is cleared only if it was the prompt
            // marker, so any other stored import SDK is kept.
            if (store.getString("com.adobe.flexbuilder.project.sdkToUseWhenImporting").equals("_PROMPT")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                store.setValue("com.adobe.flexbuilder.project.sdkToUseWhenImporting", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        // The plugin preferences are saved to disk here because the import setting above was only
        // placed in the store.
        FlexProjectCore.getDefault().savePluginPreferences();        
        
        IDialogSettings settings = EditorCore.getDefault().getDialogSettings();
        // Column settings are saved only on OK, so resizing or sorting and then closing another
        // way is not remembered.
        saveColumnSettings(settings, "com.adobe.flexbuilder.help.FlexSDKPreferencePage"); //$NON-NLS-1$
        
        return super.performOk();
    }
    
    /**
     * @return <code>true</code> if the caller can perform the OK operation (save to prefs, etc.)<br>
     *         <code>false</code> otherwise.
     */
    private boolean modifyProjectsThatWouldBreak()
    {
        boolean fixUpFlex4Apps = switchingDefaultFromMXML4orLaterToMXML3SDK();
        
        // Only a switch of the default from MXML 4 or later to MXML 3 needs projects to be fixed up
        if (!fixUpFlex4Apps) {
            return true;
        }
        
        // the stored (not yet committed) default SDK is the one the affected projects keep using
        String sdkToUse = FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK().getName();
        
        // Collects the projects to rewrite; it stays empty, and the method returns true, when none
        // were found.
        List<IActionScriptProject> projectsThatUseDefaultSDK = new ArrayList<IActionScriptProject>();
        
        if (fixUpFlex4Apps)
        {
            IActionScriptProject[] flex4ProjectsThatUseDefaultSDK = getFlex4ProjectsThatUseDefaultSDK();
            
            if (flex4ProjectsThatUseDefaultSDK.length > 0)
            {
                // The message names the SDK the projects will be set to; if the user cancels, OK
                // is abandoned and nothing is saved.
                boolean yesToAsk = MessageDialog.openConfirm(getShell(), Messages.getString("FlexSDKPreferencePage.flex4CompatWarningTitle"), Messages.formatString("FlexSDKPreferencePage.willModifyflex4Projects", new Object[] { sdkToUse })); //$NON-NLS-1$ //$NON-NLS-2$
                if (!yesToAsk)
                {
                    return false;
                }                
                projectsThatUseDefaultSDK.addAll(Arrays.asList(flex4ProjectsThatUseDefaultSDK));
            }
        }
        
        if (projectsThatUseDefaultSDK.isEmpty()) {
            return true;
        }
        
        Job job = new Job(Messages.getString("FlexSDKPreferencePage.jobNameModifyingProjects")) { //$NON-NLS-1$
                    protected IStatus run(IProgressMonitor monitor)
                    {
                        // Starts at OK severity; each failed project adds an error child, which
                        // raises the combined status, and the loop keeps going for the remaining
                        // projects.
                        MultiStatus status = new MultiStatus("com.adobe.flexide.editorcore", IStatus.OK, Messages.getString("FlexSDKPreferencePage.errorWhileModifyingProjects"), null); //$NON-NLS-1$ //$NON-NLS-2$
                        for (IActionScriptProject project : projectsThatUseDefaultSDK)
                        {
                            IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
                            // The projects previously had an empty SDK name and followed the
                            // default; setting the name explicitly keeps them on the SDK they were
                            // using.
                            settings.setFlexSDKName(sdkToUse);
                            try
                            {
                                project.setProjectDescription(settings, monitor);
                            }
                            catch (CoreException e)
                            {
                                String errorMessage = MessageFormat.format(Messages.getString("FlexSDKPreferencePage.errorWhileModifyingProject"), new Object[] { project }); //$NON-NLS-1$
                                status.add(EditorCore.createErrorStatus(errorMessage, e));
                            }
                        }
                        return status;
                    }
                };
        // One rule per project's settings file, combined, keeps the job from running while other
        // work changes those files.
        ISchedulingRule[] rules = new ISchedulingRule[projectsThatUseDefaultSDK.size()];
        for (int i = 0; i < projectsThatUseDefaultSDK.size(); i++)
        {
            rules[i] = ResourcesPlugin.getWorkspace().getRuleFactory().createRule(projectsThatUseDefaultSDK.get(i).getProject().getFile(ActionScriptProjectSettings.AS_SETTINGS_FILE));
        }
        job.setRule(MultiRule.combine(rules));
        job.schedule();
        // Returns as soon as the job is scheduled; the commit in performOk then goes ahead without
        // waiting for the project changes.
        return true;
    }
    
    /**
     * @return <code>true</code> if the stored preferences are MXML 4 or later and the new selection is MXML 3.<br>
     *         <code>false</code> if the default isn't changing, or the default doesn't change to MXML 3 from MXML4 or later.
     */
    private boolean switchingDefaultFromMXML4orLaterToMXML3SDK()
    {
        IFlexSDKPreferences oldPrefs = FlexProjectCore.getDefault().getFlexSDKPreferences();
        IFlexSDK oldDefaultSDK = oldPrefs.getDefaultFlexSDK();
        Version oldSDKVersion = oldDefaultSDK != null ? oldDefaultSDK.getVersion() : FlexProjectConstants.FLEX_VERSION_201;           
        
        IFlexSDK newDefaultSDK = m_flexSDKPreferencesWorkingCopy.getDefaultFlexSDK();
        Version newSDKVersion = newDefaultSDK != null ? newDefaultSDK.getVersion() : FlexProjectConstants.FLEX_VERSION_201;            
        
        if (oldSDKVersion.compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
        {
            if (newSDKVersion.compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * @return An array of {@link IActionScriptProject}s in the current workspace that are MXML 4 or later projects<br>
     *         <b>and</b> use the default Flex SDK.<br>
     *         An empty array is returned if none of the projects that use the SDK are MXML 4 or later.
     */
    private IActionScriptProject[] getFlex4ProjectsThatUseDefaultSDK()
    {
        IActionScriptProject[] allProjects = ActionScriptCore.getAllProjects();
        List<IActionScriptProject> retval = new ArrayList<IActionScriptProject>(allProjects.length);
        for (int i = 0; i < allProjects.length; i++)
        {
            IActionScriptProjectSettings settings = allProjects[i].getProjectSettings();
            if (settings != null)
            {
                if ("".equals(settings.getFlexSDKName())) { // use default SDK
                    IFile[] apps = allProjects[i].getApplicationFiles();
                    for (IFile appFile : apps) {
                        if (NamespaceUtils.isMXML4orLater(appFile)) {
                            retval.add(allProjects[i]);
                            break;
                        }
                    }
                }
            }
        }
        
        return retval.toArray(new IActionScriptProject[retval.size()]);
    }

    /**
     * Replaces the working copy's contents with the installed SDK set and re-checks its default;
     * as with other edits, nothing is stored until OK.
     */
    protected void performDefaults()
    {
        IFlexSDKPreferences installedFlexSDKPreferences = FlexBuilderInstallation.getInstalledFlexSDKPreferences();
        m_flexSDKPreferencesWorkingCopy.copyFrom(installedFlexSDKPreferences);
        // refresh viewer
        m_flexSDKsCheckboxTableViewer.refresh();
        // The check state must be set again because copyFrom changes the default behind the
        // viewer, and validate and enableButtons then update the page to match the new contents.
        setCheckedSDK(m_flexSDKPreferencesWorkingCopy.getDefaultFlexSDK());
        validate();
        enableButtons();
        super.performDefaults();
    }
}
