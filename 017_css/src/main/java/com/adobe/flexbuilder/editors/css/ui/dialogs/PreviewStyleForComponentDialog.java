package com.adobe.flexbuilder.editors.css.ui.dialogs;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.css.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/****************************************************************************
 * Name is misleading, this is used to get a component name
 ****************************************************************************/
public class PreviewStyleForComponentDialog extends Dialog
{
    // interface to the current flex editor
    private IFlexEditor                       fEditor;

    // The list of components to choose from
    private List                              fComponentList;

    // the last name that the dialog opened up with
    private String                            fLastComponentName = null;

    // The component name chosen when OK was pressed, empty until then
    private String                            fComponentName = "";

    /**
     * Opens as an application-modal, resizable dialog; the chosen name is read through
     * getComponentName after open returns.
     */
    public PreviewStyleForComponentDialog(Shell parentShell, IFlexEditor editor)
    {
        super(parentShell);

        // make this a modal, resizable dialog
        setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);

        fEditor = editor;
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite dialog_area = (Composite) super.createDialogArea(parent);
        GridLayout layout;
        GridData grid_data;

        // set up the layout
        layout = new GridLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.numColumns = 1;
        dialog_area.setLayout(layout);

        // create a composite for the components.
        Composite comp = new Composite(dialog_area, SWT.NONE);

        // set up the grid
        layout = new GridLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.numColumns = 1;
        comp.setLayout(layout);

        // put the grid down the full size
        // Grid data for this
        grid_data = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(grid_data);

        createComponentList(comp);
        populateComponentList();

        return dialog_area;
    }

    private void createComponentList(Composite parent)
    {
        GridData grid_data;

        // The style value is a raw SWT bit mask passed as it stands; the layout data below asks
        // the list to fill the area with a 250 by 150 pixel size hint.
        fComponentList = new List(parent, 16779780);
        grid_data = new GridData(SWT.FILL, SWT.FILL, true, true);
        grid_data.heightHint = 150;
        grid_data.widthHint = 250;
        fComponentList.setLayoutData(grid_data);
    }

    private void populateComponentList()
    {
        int index = -1;

        // populate the component list
        synchronized (CMFactory.getLockObject())
        {
            // get the class name index
            IProject project;

            // The project indices are read while holding the code model lock, so the component and
            // class lists stay consistent while they are copied.
            project = CMFactory.getManager().getProjectForDocument(fEditor.getCurrentActiveDocument());
            IVisibleComponentIndex component_index = (IVisibleComponentIndex) project
                    .getIndex("visibleComponent");
            IClassNameIndex name_index = (IClassNameIndex) project
                    .getIndex("className");

            // get the list of components
            IClass[] components = component_index.getComponentClasses();

            // add the list of components to the list
            ArrayList<IClass> list = new ArrayList<IClass>(components.length);
            // The component array is copied into a growable list so that Application can be
            // appended and the whole set sorted by name.
            for (int i = 0; i < components.length; i++)
            {
                list.add(components[i]);
            }

            // add application to this list
            IClass app_class = name_index.getByQualifiedName("mx.core.Application");
            // Application is added only if the class name index resolves it; otherwise the list
            // holds just the visible components.
            if (null != app_class)
            {
                list.add(app_class);
            }

            // sort the list
            Collections.sort(list, new ClassComparator());

            // add the items to the list
            for (int i = 0; i < list.size(); i++)
            {
                IClass cl = (IClass) list.get(i);
                fComponentList.add(cl.getName());
            }
        } // end sync

        // select the appropriate component name
        if (fLastComponentName != null)
        {
            // A remembered name that is no longer in the list gives -1, and the first item is
            // selected instead.
            index = fComponentList.indexOf(fLastComponentName);
        }

        if (index != -1)
        {
            fComponentList.select(index);
        }
        else
        {
            // Selecting index 0 on an empty list selects nothing, so the selection index stays -1.
            fComponentList.select(0);
        }
        fComponentList.showSelection();
        fComponentList.setFocus();
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.getString("PreviewStyleForComponentDialog.DialogTitle"));
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // Cancel exists only when a previous component name was set, so a first-time choice can
        // only be closed with OK.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

        // only create the cancel button if it's valid to cancel
        if (fLastComponentName != null)
        {
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
    }

    protected void okPressed()
    {
        // Relies on a selection existing; populateComponentList always selects an item when the
        // list is non-empty.
        fComponentName = fComponentList.getItem(fComponentList.getSelectionIndex());
        super.okPressed();
    }

    public String getComponentName()
    {
        return fComponentName;
    }

    public void setCurrentComponent(String comp_name)
    {
        // Must be called before the dialog is opened, because both the initial selection and the
        // Cancel button are decided from this value while the dialog contents are built.
        fLastComponentName = comp_name;
    }

    /************************************************************************
     * Class comparator. Sorts by name.
     ***********************************************************************/
    public class ClassComparator implements Comparator
    {
        public int compare(Object obj1, Object obj2)
        {
            int sort_val;

            IClass cl1 = (IClass) obj1;
            IClass cl2 = (IClass) obj2;
            // Compares short class names with String.compareTo, which is case sensitive, so
            // uppercase names sort before lowercase ones.
            sort_val = cl1.getName().compareTo(cl2.getName());
            return sort_val;
        }
    }
}
