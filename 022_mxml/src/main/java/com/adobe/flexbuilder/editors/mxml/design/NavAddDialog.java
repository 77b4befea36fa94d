/*
 * Runs a modal dialog that inserts a new view into a navigator in the MXML design editor, in one
 * of three forms chosen when the dialog area is built. In add-only mode it asks for a view name
 * and a container type. Otherwise, if the model holds a ViewStack with a non-empty ID, it also
 * asks which ViewStack to use. If there is none, it only shows a message and a single button. The
 * user's choices are copied out of the widgets in okPressed, and callers read them through the
 * getters once the dialog has closed.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentCategory;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentConfigManager;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.FileEditorInput;

public class NavAddDialog extends Dialog {

    /**
     * Lists container display names; its item order matches compFullNames index for index, so a
     * selection index can be used directly on that list.
     */
    private Combo componentTypeCombo;
	private Combo viewStackCombo;
	
	private Text newPanelText;
    /**
     * Set only by saveComponentClassname, so it stays null unless OK was pressed in one of the two
     * input forms.
     */
    private XMLName compClassname;
	/**
	 * Parallel to componentTypeCombo's items and rebuilt from scratch on each fillComponentCombo
	 * call: it holds either the ComponentDescriptor full names or XMLName objects in the MXML
	 * namespace.
	 */
	private ArrayList compFullNames;
	private String viewStackId = "";
	private String newPanelLabel = "";
	/**
	 * Replaced by the constructor argument; when true, only the simple new-view form is shown and
	 * no ViewStack is chosen.
	 */
	private boolean bAddOnly = true;
	private MXMLDesignEditor m_designEditor;
	private IMXMLModel m_designModel;
	private IMXMLItem m_navItem = null;
	private IMXMLItem m_selItem = null;
	/**
	 * Index the type combo selects first; stays 0 unless an mx:Canvas entry is found while filling
	 * the combo.
	 */
	private int compComboIndex = 0;
	
	
    public NavAddDialog(Shell parent, MXMLDesignEditor designEditor, IMXMLModel designModel, boolean bAddOnly,
	                    IMXMLItem item, IMXMLItem selectedItem) {
    	
        super(parent);
        this.bAddOnly = bAddOnly;
        this.m_designEditor = designEditor;
        this.m_designModel = designModel;
        this.m_navItem = item;
        this.m_selItem = selectedItem;
    }

    public void saveComponentClassname() {
        // remember the class name of the selected component type
        int index = componentTypeCombo.getSelectionIndex();
        compClassname = (XMLName) compFullNames.get(index);
    }
    
    /**
     * Resolves the ID saved in okPressed against the design model, so it only gives a result after
     * OK. It returns null in add-only mode and whenever the ID does not resolve to an
     * IComponentInstance, for example while viewStackId is still empty.
     */
    public IComponentInstance getViewStackRef() {
    	if(bAddOnly)
    		return null;
    	IComponentInstance tag = null;
        IMXMLItem mxmlItem = m_designModel.findItemByID(viewStackId);
        if(mxmlItem instanceof IComponentInstance)
        	tag = (IComponentInstance)mxmlItem;
        return tag;
    }

    public String getViewStackId() {
    	return this.viewStackId;
    }

    public String getPanelLabel() {
    	return this.newPanelLabel;
    }

    public XMLName getComponentClassname() {
    	return this.compClassname;
    }
	
    /**
     * Picks the form from bAddOnly and the current model. createButtonsForButtonBar and okPressed
     * repeat the same test, so the three parts agree as long as the model's ViewStacks do not
     * change while the dialog is open.
     */
    protected Control createDialogArea(Composite parent) {

    	if(bAddOnly)
    		return createDialogNewView(parent);
    	
    	if(existsViewStackIds())
    		return createDialogNewViewStackAndView(parent);
    	
    	return createInfoDialog(parent); 
	}
    
    /**
     * Builds the no-ViewStack message. It reads m_navItem's tag name, so m_navItem must be
     * non-null here. A tag named "TabBar" fills the second placeholder with the tabs wording; any
     * other tag gets the links wording.
     */
    private Control createInfoDialog(Composite parent) {
        // Dialog area
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout mainLayout = new GridLayout();
        mainLayout.marginHeight=10;
        mainLayout.marginWidth=10;
        mainLayout.numColumns=1;
        container.setLayout(mainLayout);
        
        Label blankLabel = new Label(container, SWT.NONE);
        String tagName = m_navItem.getName().getName();
        String itemName = "";
        if(tagName.equals("TabBar")) 
        	itemName = Messages.getString("NavAddDialog.Tabs"); //$NON-NLS-1$
        else
        	itemName = Messages.getString("NavAddDialog.Links"); //$NON-NLS-1$
        
        String message = MessageFormat.format(Messages.getString("NavAddDialog.LinkBarDesc3"), new Object[] { m_navItem.getName().getName(), itemName});   //$NON-NLS-1$
        blankLabel.setText(message);
        
        return container;
    }

	/**
	 * Lays out a two-column grid: a description spanning both columns, then rows of label plus
	 * field for the view name and the container type.
	 */
	private Control createDialogNewView(Composite parent) {
        // Dialog area
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout mainLayout = new GridLayout();
        mainLayout.marginHeight=10;
        mainLayout.marginWidth=15;
        mainLayout.numColumns=2;
        mainLayout.verticalSpacing=5;
        container.setLayout(mainLayout);
        
        Label blankLabel = new Label(container, SWT.NONE);
        blankLabel.setText(Messages.getString("NavAddDialog.AccordionDesc")); //$NON-NLS-1$
        // Spanning two columns keeps the description on its own row, so the label/field pairs
        // below stay aligned in their columns.
        blankLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));

        Label newPanelLabel = new Label(container, SWT.NONE);
        newPanelLabel.setText(Messages.getString("NavAddDialog.PanelNameLabel")); //$NON-NLS-1$

        newPanelText = new Text(container, SWT.BORDER);
        newPanelText.setText(""); //$NON-NLS-1$
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    	data.verticalIndent = 5;
        newPanelText.setLayoutData(data);        

        Label componentTypeLabel = new Label(container, SWT.NONE);
        componentTypeLabel.setText(Messages.getString("NavAddDialog.ContainerLabel")); //$NON-NLS-1$
        componentTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        componentTypeCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        // Filling must come before select, because select needs compComboIndex, which
        // fillComponentCombo works out while adding items.
        fillComponentCombo();
        componentTypeCombo.select(compComboIndex);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        componentTypeCombo.setLayoutData(data);
        
        // indent the panel name label so both labels end at the same position
        data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    	data.verticalIndent = 5;
    	// The width difference right-aligns the two labels: if the type label is 120 px wide and
    	// the name label 80 px, the name label is pushed right by 40 px. Both texts must already
    	// be set, or computeSize measures the wrong width.
    	data.horizontalIndent = componentTypeLabel.computeSize(-1,-1).x - newPanelLabel.computeSize(-1,-1).x;
        newPanelLabel.setLayoutData(data);        
        
        // Focus goes to the name field so the user can type at once.
        newPanelText.setFocus();
        return container;
	}

	/**
	 * Builds the two-step form: step one picks the target ViewStack by ID, step two names the new
	 * view and picks its container type. Both instruction messages are formatted with the tag name
	 * of m_selItem, not m_navItem.
	 */
	private Control createDialogNewViewStackAndView(Composite parent) {
        // Dialog area
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout mainLayout = new GridLayout();
        mainLayout.marginHeight=10;
        mainLayout.marginWidth=10;
        mainLayout.numColumns=1;

        container.setLayout(mainLayout);
        
        // THE STEP1 GROUP CONTAINING THE INSTRUCTION AND FIRST COUPLE OF CONTROLS
        //
        Label blankLabel = new Label(container, SWT.NONE);
        String tagName = m_selItem.getName().getName();

        String message = MessageFormat.format(Messages.getString("NavAddDialog.LinkBarDesc1"), new Object[] {tagName});   //$NON-NLS-1$
        blankLabel.setText(message);

        Composite contentLayout = new Composite (container, SWT.NONE);
        {
            GridLayout gridLayout = new GridLayout ();
            gridLayout.marginHeight=10;
            gridLayout.marginWidth=10;
            gridLayout.numColumns=2;
            
            contentLayout.setLayout(gridLayout);
            contentLayout.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
            // the viewStackID Label and Combo
            Label viewStackLabel = new Label(contentLayout, SWT.NONE);
            viewStackLabel.setText(Messages.getString("NavAddDialog.ViewStackID")); //$NON-NLS-1$
        
            viewStackCombo = new Combo(contentLayout, SWT.BORDER | SWT.READ_ONLY);
            fillViewStackComponentCombo();
            // Defaults to the first ViewStack ID. The loop below overrides this only when an ID
            // exactly equals the string form of the nav item's dataProvider value.
            viewStackCombo.select(0);

            // Initialize the viewStackID if possible, from the selected NavItem
            if(m_navItem instanceof IComponentInstance) {
            	IComponentInstance itemData = (IComponentInstance)m_navItem;
            	IProperty prop = itemData.getProperty("dataProvider"); //$NON-NLS-1$
                if(prop != null) {
                	String dp = prop.getValue().toString();
                	for(int i=0; i<viewStackCombo.getItemCount(); i++) {
	                	if(viewStackCombo.getItem(i).equals(dp)){
	                		viewStackCombo.select(i);
	                		break;
	                	}
                	}
                }
            }
	        viewStackCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }

        
        // THE STEP2 GROUP CONTAINING THE PANEL NAME AND TYPE OF VIEW 
        //
        Label blankLabel2 = new Label(container, SWT.NONE);
        message = MessageFormat.format(Messages.getString("NavAddDialog.LinkBarDesc2"), new Object[] {tagName});   //$NON-NLS-1$
        blankLabel2.setText(message);

        Composite contentLayout2 = new Composite (container, SWT.NONE);
        {
            GridLayout gridLayout = new GridLayout ();
            gridLayout.marginHeight=10;
            gridLayout.marginWidth=10;
            gridLayout.numColumns=2;
            
            contentLayout2.setLayout(gridLayout);
            contentLayout2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
            //Create Panel Name Label
            Label newPanelLabel = new Label(contentLayout2, SWT.NONE);
            newPanelLabel.setText(Messages.getString("NavAddDialog.NewViewLabel")); //$NON-NLS-1$
            
            //Create Panel Name Control
            newPanelText = new Text(contentLayout2, SWT.BORDER);
            newPanelText.setText(""); //$NON-NLS-1$
            newPanelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            
            //Create Panel Type Label
            Label componentTypeLabel = new Label(contentLayout2, SWT.NONE);
            componentTypeLabel.setText(Messages.getString("NavAddDialog.ViewType")); //$NON-NLS-1$
            
            //Create Panel Type Control
            componentTypeCombo = new Combo(contentLayout2, SWT.BORDER | SWT.READ_ONLY);
            fillComponentCombo();
            componentTypeCombo.select(compComboIndex);
            componentTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        }
        
        // Focus goes to the name field, even though the ViewStack combo comes first in the form.
        newPanelText.setFocus();
        return container;
	}

    /**
     * Returns true as soon as one ViewStack instance has an ID that is neither null nor empty;
     * instances without an ID do not count. For example, two ViewStacks where only the second has
     * ID "views" gives true.
     */
    private boolean existsViewStackIds() {
    	@SuppressWarnings("unchecked")
		Collection allViewStacks = m_designModel.findComponentInstanceByClassname("mx.containers.ViewStack"); //$NON-NLS-1$

    	Iterator iterator = allViewStacks.iterator();
    	boolean bEmpty = true;
    	
    	while( iterator.hasNext() ) {
			String id = ((IMXMLItem)iterator.next()).getID();
			if(id != null && !id.equals("")) { //$NON-NLS-1$
				bEmpty = false;
				break;
			}
    	}
    	
		return !bEmpty;
    }
	
    /**
     * Adds the ID of each ViewStack instance that has a non-empty ID, in the order the model
     * returns them. It returns true only when none was added, matching the opposite of
     * existsViewStackIds. viewStackCombo must already exist.
     */
    private boolean fillViewStackComponentCombo() {
    	@SuppressWarnings("unchecked")
		Collection allViewStacks = m_designModel.findComponentInstanceByClassname("mx.containers.ViewStack"); //$NON-NLS-1$

    	Iterator iterator = allViewStacks.iterator();    	
    	boolean bEmpty = true;
    	
    	while( iterator.hasNext() ) {
			String id = ((IMXMLItem)iterator.next()).getID();
			if(id != null && !id.equals("")) { //$NON-NLS-1$
				bEmpty = false;
				viewStackCombo.add(id);
			}
    	}
    	
		return bEmpty;
    	
    } // end fillViewStackComponentCombo method
	
	// Lookup the known flex container MXML Components and add them to the container list  
	//
	private void fillComponentCombo() {

        // Assumes the editor input is a file input; the parent folder of the edited file is used
        // to find its code-model project.
        FileEditorInput editorInput = (FileEditorInput) m_designEditor.getEditorInput();
        IPath thePath = editorInput.getPath().removeLastSegments(1);
        
        // Replaced on each call, so the list restarts at index 0 along with the items this method
        // adds to the combo.
        compFullNames = new ArrayList();

        IActionScriptProject asProj = m_designEditor.getProject();
	    // Show custom components from the component config first
	    ComponentCategory custom = ComponentConfigManager.getInstance().getComponentCategoryList(asProj).getCustomComponents();
        // All code-model lookups below run while holding the shared code-model lock.
        synchronized (CMFactory.getLockObject()) {
        	
		    IProject theProject = CMFactory.getManager().getProjectForFile(thePath);
	
		    if (custom != null) {
		       // add Custom Components.
		       ComponentDescriptor[] comps = custom.getComponents(); 
		       for (int i = 0; i < comps.length; i++) {
		          // Only custom components whose class derives from mx.core.Container are offered,
		          // and they are listed before the built-in tags.
		          if (comps[i].getComponentClass().isInstanceOf("mx.core.Container")) { //$NON-NLS-1$
		    	      componentTypeCombo.add(comps[i].getDisplayName());
		    	      compFullNames.add(comps[i].toFullName());
		          }
		       }
		    }
		    if(theProject != null) {
		        ITagInformationIndex tagNameIndex = (ITagInformationIndex) theProject.getIndex("tagInfo"); //$NON-NLS-1$
		        // collect all the tag names 
		        String[] tagList = tagNameIndex.getTagNames(null);
		        // Sorting gives the built-in containers a stable alphabetical order after the
		        // custom entries.
		        Arrays.sort(tagList);
		        ITagInformation tag = null;
		        IClass classType = null;
		        for (int cnt = 0; cnt < tagList.length; cnt++) {
		        	tag = tagNameIndex.getTagInformation(tagList[cnt], null);
		            if (tag != null) {
		            	classType = tag.getClassForTag();
		            	// containers only; navigators, bars and other containers unsuitable as views are excluded
		            	if(classType != null && classType.isInstanceOf("mx.core.Container")  //$NON-NLS-1$
		            			&& !(tagList[cnt].equals("mx:Application") || tagList[cnt].equals("mx:Accordion")  //$NON-NLS-1$ //$NON-NLS-2$
		            			 || tagList[cnt].equals("mx:Container") || tagList[cnt].equals("mx:RichTextEditor") //$NON-NLS-1$ //$NON-NLS-2$
		            			 || tagList[cnt].equals("mx:Box") || tagList[cnt].equals("mx:ButtonBar")  //$NON-NLS-1$ //$NON-NLS-2$
		            			 || tagList[cnt].equals("mx:ToggleButtonBar") || tagList[cnt].equals("mx:ViewStack") //$NON-NLS-1$ //$NON-NLS-2$
		            			 || tagList[cnt].equals("mx:TabNavigator") || tagList[cnt].equals("mx:ApplicationControlBar") //$NON-NLS-1$ //$NON-NLS-2$
		            			 || tagList[cnt].equals("mx:ControlBar") || tagList[cnt].equals("mx:FormItem") //$NON-NLS-1$ //$NON-NLS-2$
		            			 || tagList[cnt].equals("mx:Legend") || tagList[cnt].equals("mx:TabBar") //$NON-NLS-1$ //$NON-NLS-2$
		            			 || tagList[cnt].equals("mx:LinkBar") || tagList[cnt].equals("mx:GridRow")  //$NON-NLS-1$ //$NON-NLS-2$
		            			 || tagList[cnt].equals("mx:GridItem") || tagList[cnt].equals("mx:Grid"))) { //$NON-NLS-1$ //$NON-NLS-2$
		            		// Records where Canvas will land before it is added. For example, with
		            		// 3 custom entries and 2 earlier tags already in the combo,
		            		// getItemCount returns 5, so Canvas becomes the default selection at
		            		// index 5.
		            		if(tagList[cnt].equals("mx:Canvas"))  //$NON-NLS-1$
		            			compComboIndex = componentTypeCombo.getItemCount();
		            		// The prefix before the colon is dropped, so "mx:Canvas" becomes the
		            		// local name "Canvas" under the fixed MXML namespace URI; a name
		            		// without a colon gives -1 + 1 = 0 and is kept whole.
		            		int index = tagList[cnt].indexOf(":"); //$NON-NLS-1$
		            		componentTypeCombo.add(tagList[cnt]);
		            		compFullNames.add(new XMLName("http://www.adobe.com/2006/mxml",  //$NON-NLS-1$
		            				tagList[cnt].substring(index+1)));
		            	}
		            }
		        }
		    }
        }
	}

	// Use the base class method and add an OK, or OK and Cancel Button based on the dialog style
	//
    protected void createButtonsForButtonBar(Composite parent) {
        // In the info form there is nothing to save, so the only button uses CANCEL_ID with an OK
        // label: pressing it closes the dialog through the cancel path, okPressed does not run,
        // and the getters keep their initial values.
        if (bAddOnly || existsViewStackIds()) {
	        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,false);
        }
        else { 
	        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.OK_LABEL, true);
        }
    }
    
    /**
     * Keeps the base shell setup and only replaces the window title with the localized insert
     * title.
     */
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
         
        // Override title
        newShell.setText(Messages.getString("NavAddDialog.InsertTitle")); //$NON-NLS-1$
    }
    
    /**
     * Copies the widget values into fields before super.okPressed closes the dialog and disposes
     * the widgets, which is why the getters can still be read afterwards. viewStackCombo is null
     * in add-only mode, so viewStackId then stays empty.
     */
    protected void okPressed() {
    	if( bAddOnly || existsViewStackIds()) {
    		saveComponentClassname();
    	    if (viewStackCombo != null)
    	        viewStackId = viewStackCombo.getText();
    	    newPanelLabel = newPanelText.getText();
    	}
    	super.okPressed();
    }

}
