/*
 * Holds the parts shared by the new-element wizard pages: the visibility radio group and the
 * interface list with its Add and Remove buttons. The model's array of interface names and the
 * list control are kept in the same order, so a list index also indexes the model array; Remove
 * depends on this. Each add or remove changes the model first, then updates the list, tells every
 * registered `ElementModifyListener`, and runs `validatePage` again. `validatePage` stores a
 * completion flag that `isPageComplete` returns, and it turns the browse and Add buttons on or off
 * depending on whether a valid project was found.
 */
package com.adobe.flexbuilder.as.editor.ui.wizards;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.ui.widgets.IRadioGroupChangeListener;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.as.core.ui.dialogs.SmartOpenTypeDialog;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Base wizard page with controls shared by the "New ActionScript element" wizards
 * (modifiers and implemented interfaces).
 */
public abstract class AbstractActionScriptElementPage extends
		AbstractNewFlexFileWizardPage
{
    /**
     * Key under which the interface chooser dialog keeps its own settings, separate from other
     * type dialogs.
     */
    private static final String INTERFACE_DLG_SETTINGS = "flexbuilder.newclass.interface.settings"; //$NON-NLS-1$

    protected Label fProject;

    protected Text fSuperClass;

    protected List fInterfaceList;

    protected Button fSuperBrowser;
    
    protected Button fAddButton;
    
    protected Button fRemoveButton;

    /**
     * Listeners are called in the order they registered. Removal uses `equals` on the list.
     */
    protected ArrayList<ElementModifyListener> fModifyListeners = new ArrayList<ElementModifyListener>();
    
    /**
     * Changed only through `setIsComplete`, which `validatePage` calls on each of its paths. The
     * page reports this cached value instead of checking again.
     */
    private boolean fIsComplete = false;
    
    public AbstractActionScriptElementPage(String title, IStructuredSelection selection, IContainerFilter containerFilter)
    {
        super(title, selection, containerFilter);
        
    }

    /**
     * After the source folder changes, focus moves to the inherited package-name field.
     */
    protected void sourceFolderChanged()
    {
        fPackageName.setFocus();
    }



    /**
     * Fills one row: a one-cell label, the radio group spanning two cells, and one empty cell. The
     * group lays its buttons out in three equal columns.
     */
    protected void createModifierControl(Composite parent)
    {
        createLabel(parent, ASMessages.getString("NewActionScriptElementWizard.Modifiers"), 1, false); //$NON-NLS-1$
        
        RadioGroup g = new RadioGroup(parent);
        g.setFont(parent.getFont());
        
        // layout the row
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        g.setLayoutData(gd);
        
        GridLayout gl = new GridLayout();
        gl.numColumns = 3;
        gl.makeColumnsEqualWidth = true;
        gl.verticalSpacing = 0;
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        g.setLayout(gl);
        
        Button b = g.addRadioButton(ASMessages.getString("NewActionScriptElementWizard.Public"), ActionScriptElementModel.Visibility.PUBLIC); //$NON-NLS-1$
        // Each button starts selected only if the model already has that visibility. If the model
        // has neither, both start unselected.
        b.setSelection(getModel().getVisibility() == ActionScriptElementModel.Visibility.PUBLIC);
        b = g.addRadioButton(ASMessages.getString("NewActionScriptElementWizard.Internal"), ActionScriptElementModel.Visibility.INTERNAL); //$NON-NLS-1$
        b.setSelection(getModel().getVisibility() == ActionScriptElementModel.Visibility.INTERNAL);
        g.addChangeListener(new IRadioGroupChangeListener(){

            public void valueChange(Button b, Object value)
            {
                // The model is updated before the hook runs, so `asElementVisibilityChanged`
                // always sees the new value.
                getModel().setVisibility((ActionScriptElementModel.Visibility)value);
                asElementVisibilityChanged(getModel().getVisibility());
            }
            
        });
        
        createEmptySpace(parent, 1);
    }
    
    /**
     * Hook that does nothing here; subclasses override it to react to a change in visibility.
     */
    protected void asElementVisibilityChanged( ActionScriptElementModel.Visibility value)
    {
        //do nothing
    }
    
    /**
     * Builds the multi-select interface list, a column with the Add and Remove buttons, and the
     * listeners that keep these in step with the model. `getModel()` must already return the
     * page's model when this runs, because it is read at the end.
     */
    protected void createInterfaceControl(Composite parent, String name)
    {
        createLabel(parent, name, 1, true);
        
        fInterfaceList = new List(parent, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
        
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = SWT.TOP;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = 2;
        gd.heightHint = 75;
        fInterfaceList.setLayoutData(gd);
        
        fInterfaceList.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            // Losing focus with nothing selected turns Remove off, so it never stays active
            // without a target.
            public void focusLost(FocusEvent e) {
                
                // if the interface list loses focus and 
                // has nothing selected, we want to disable
                // the remove button
                if ( ((List)e.widget).getSelection().length < 1)
                {
                    fRemoveButton.setEnabled(false);
                }
            } 

        });
        
        fInterfaceList.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Remove is enabled only while at least one item is selected.
                fRemoveButton.setEnabled(((List)e.widget).getSelection().length > 0
                        && ((List)e.widget).getItemCount() > 0);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

        });
        
        // create the sub composite
        Composite buttons = new Composite(parent, SWT.NULL);
        // The buttons sit in their own one-column grid with no margins, lined up at the top of the
        // row next to the list.
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttons.setLayout(layout);
        
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = false;
        gd.verticalAlignment = SWT.TOP;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = 1;
        buttons.setLayoutData(gd);
        
        fAddButton = createButton(buttons, ASMessages.getString("NewActionScriptElementWizard.Add"), 1, true); //$NON-NLS-1$
        // Add stays disabled until `validatePage` finds a valid project and calls
        // `setButtonsEnabled(true)`.
        fAddButton.setEnabled(false);
        fAddButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            // Loads the project's definitions, reads its specification under the code-model lock,
            // opens the interface chooser and appends the chosen qualified name to both the model
            // and the list.
            public void widgetSelected(SelectionEvent e) {
                
                // load project definitions from the current project
                CMLoadServiceProvider.getLoadService().loadProject(getModel().getEclipseProject(), ActionScriptPlugin.getDefault().getWorkbench().getDisplay().getActiveShell());
                
                IProjectSpecification spec = null;
                
                //User Code Model manipulation
                synchronized (CMFactory.getLockObject())
                {
                    IProject project = CMFactory.getManager().getProjectFor(getModel().getEclipseProject());
                    // If the code model has no project for this Eclipse project, the dialog is
                    // opened with a null specification.
                    if (project != null)
                    {
                        spec = project.getSpecification();
                    }
                }
                
                SmartOpenTypeDialog dialog = SmartOpenTypeDialog.createInterfacesDialog(ActionScriptPlugin.getDefault().getWorkbench().getDisplay().
                        getActiveShell(), spec);

                // filter out those already added
                dialog.getContentProvider()
                        .setExcludedTypes(getModel().getInterfaceNames());
                dialog.setDialogSettingsKey(INTERFACE_DLG_SETTINGS);

                if (dialog.open() == (Window.OK))
                {
                    Object retVal = dialog.getFirstResult();
                    
                    // Only the first result is used. A result that is not an interface definition
                    // is ignored, and nothing changes.
                    if (retVal != null && retVal instanceof IInterfaceDefinition)
                    {
                        synchronized (CMFactory.getLockObject())
                        {
                            // code model object
                            IInterfaceDefinition interf = (IInterfaceDefinition) retVal;
                            String name = interf.getQualifiedName();
                            // The model is updated before listeners are notified, so the count
                            // they receive includes the new name, e.g. two names become three and
                            // listeners get 3.
                            getModel().setInterfaceNames(arrayAdd(getModel().getInterfaceNames(), name));
                            
                            // The new item is appended and selected, so `updateRemoveButton` will
                            // then enable Remove.
                            addInterfaceToListControl(name, fInterfaceList);
                            sendInterfaceAdded(name);    
                        }
                        
                        updateRemoveButton();
                        validatePage();
                    }
                }
                
            }
            
        });
        
        fRemoveButton = createButton(buttons, ASMessages.getString("NewActionScriptElementWizard.Remove"), 1, true); //$NON-NLS-1$
        fRemoveButton.setEnabled(false);
        fRemoveButton.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            // Removes every selected interface from the model array and the list at the same
            // indices, then updates Remove, notifies listeners and validates again.
            public void widgetSelected(SelectionEvent e) {
                // get the selection indecies
                int[] selections = fInterfaceList.getSelectionIndices();

                if (selections.length == 0)
                {
                    return;
                }

                String[] interfaces = getModel().getInterfaceNames();
                String name = null;

                // iterate over the selection, removing from
                // both the interfaces list and the control
                for (int i = selections.length - 1; i >= 0; i--)
                {
                    // `name` keeps only the value from the final pass, so the single notification
                    // below carries the name at the first selected index.
                    name = interfaces[selections[i]];
                    interfaces = arrayRemove(interfaces, selections[i]);
                    fInterfaceList.remove(selections[i]);
                }

                // The shrunken array is written back once, after all removals are done.
                getModel().setInterfaceNames(interfaces);

                updateRemoveButton();
                sendInterfaceRemoved(name);
                validatePage();
                
            }});
        
        // if there are already interfaces defined in the model
        // lets add those to our control
        String[] interfaces = getModel().getInterfaceNames();
        // Names already in the model are put into the list in order. Each add selects the newest
        // item, so the last one ends up selected and Remove becomes enabled when any exist.
        for ( int i = 0; i < interfaces.length; i++ )
        {
            addInterfaceToListControl(interfaces[i], fInterfaceList);
        }
        
        updateRemoveButton();
    }
    
    /**
     * Copies the input into a new, longer array and leaves the input untouched. Duplicates are not
     * checked here.
     */
    private String[] arrayAdd(String[] input, String addValue)
    {
        ArrayList<String> values = new ArrayList<String>(Arrays.asList(input));
        values.add(addValue);
        return values.toArray(new String[values.size()]); 
    }
    
    /**
     * Returns a new array without the item at `index`; an index out of range throws
     * `IndexOutOfBoundsException`.
     */
    private String[] arrayRemove(String[] input, int index)
    {
        ArrayList<String> values = new ArrayList<String>(Arrays.asList(input));
        values.remove(index);
        return values.toArray(new String[values.size()]);
    }

    private void updateRemoveButton()
    {
        fRemoveButton.setEnabled(fInterfaceList.getSelection().length > 0);
    }

    /**
     * Appends the name and makes it the only selected item.
     */
    private void addInterfaceToListControl(String name, List listControl)
    {
        listControl.add(name);

        listControl.deselectAll();
        listControl.select(listControl.getItemCount() - 1);
    }
    

    public void addModifyListener(ElementModifyListener listener)
    {
    	fModifyListeners.add(listener);
    }
    
    public void removeModifyListener(ElementModifyListener listener)
    {
    	fModifyListeners.remove(listener);
    }
    
    /**
     * Each listener gets the added name and the model's current number of interfaces.
     */
    protected void sendInterfaceAdded(String name)
    {
    	for (int i = 0; i < fModifyListeners.size(); i++)
    	{
    		fModifyListeners.get(i).interfaceAdded(name, getModel().getInterfaceNames().length);
    	}
    }
    
    protected void sendInterfaceRemoved(String name)
    {
    	for (int i = 0; i < fModifyListeners.size(); i++)
    	{
    		fModifyListeners.get(i).interfaceRemoved(name, getModel().getInterfaceNames().length);
    	}
    }
    
    /**
     * Passes the superclass name to every registered listener.
     */
    protected void sendSuperClassChanged(String name)
    {
    	for (int i = 0; i < fModifyListeners.size(); i++)
    	{
    		fModifyListeners.get(i).superClassChanged(name);
    	}
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
     */
    public boolean isPageComplete()
    {
        return fIsComplete;
    }

    
    protected String validateFileName(String enteredName)
    {
       return ActionScriptNameValidator.validateFileName(enteredName);
    }
	
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}
	
	@Override
	protected boolean validatePage()
	{
		// null out the messages
        setMessage(null);
        setErrorMessage(null);
        
        // A null result means no valid ActionScript project was found, so the browse and Add
        // buttons are disabled and the check stops.
        IActionScriptProject asProject = validateProject();

        // validate the project and the package name
        if (asProject == null)
        {
            setIsComplete(false);
            
            setButtonsEnabled(false);
            
            return false;
        }
        
        setButtonsEnabled(true);

        if (!validatePackageName())
        {
            setIsComplete(false);
            return false;
        }
        
        // validate any interfaces that have been entered
        validateInterfaces();
        
        setIsComplete(true);
        return true;
	}
	
    /**
     * Looks up every listed name in the project's interface index by qualified name and warns
     * about those not found. It returns true when the list doesn't exist, is empty, or the code
     * model has no project.
     */
    protected boolean validateInterfaces()
    {
        if (fInterfaceList == null) return true;
        
        String[] interfaces = fInterfaceList.getItems();
        
        if (interfaces == null || interfaces.length == 0)
        {
            return true;
        }
        
        String invalidInterfaces = ""; //$NON-NLS-1$
        
        synchronized (CMFactory.getLockObject())
        {
            IProject project = CMFactory.getManager().getProjectFor(getModel().getEclipseProject());
            
            if (project != null)
            {
                for ( String intf : interfaces )
                {
                    IInterfaceNameIndex index = (IInterfaceNameIndex)project.getIndex("interface"); //$NON-NLS-1$
                    IInterfaceDefinition effect = index.getByQualifiedName(intf);
                    
                    if (effect == null)
                    {
                        // Unknown names are joined with ", ". The trailing separator is cut off
                        // below, e.g. "a.IFoo, b.IBar, " becomes "a.IFoo, b.IBar".
                        invalidInterfaces += intf + ", "; //$NON-NLS-1$
                    }
                 }
            }
        }
        
        if (invalidInterfaces.length() > 0)
        {
            // `WARNING` shows the message without setting an error, so the wizard is not blocked.
            setMessage(ASMessages.format("NewActionScriptClassWizard.InterfacesNotValid", new String[]{invalidInterfaces.substring(0, invalidInterfaces.length()-2)}), WARNING); //$NON-NLS-1$
            return false;
        }
        
        return true;
    }
	
	protected void setIsComplete(boolean value)
	{
		fIsComplete = value;
	}
	
	/**
	 * Null checks let subclasses skip creating the superclass browser or the interface buttons.
	 */
	private void setButtonsEnabled(boolean value)
	{
	    if (fSuperBrowser != null)
	    {
	        fSuperBrowser.setEnabled(value);
	    }
	    
	    if (fAddButton != null)
	    {
	        fAddButton.setEnabled(value);
	    }
	}
}
