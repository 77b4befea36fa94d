/*
 * Shows a dialog from the MXML design editor for inserting into a navigator, in one of three
 * layouts: a new panel name and container type, a ViewStack id choice plus a new view name and
 * type, or a plain message. createDialogArea picks the layout from bAddOnly and
 * existsViewStackIds. createButtonsForButtonBar and okPressed repeat that same test, so the
 * buttons and the saved values match what is shown. okPressed copies the widget values into string
 * fields, and callers read those fields through the getters after the dialog has closed. The
 * container type list comes from the code-model project's tag index.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IProperty;

import java.text.MessageFormat;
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

public class NavAddDialog extends Dialog 
{
    private MXMLDesignEditor m_designEditor;
    private IMXMLModel m_designModel;
    
    private Combo componentTypeCombo;
    private Combo viewStackCombo;
    
    /**
     * These result strings start empty and stay empty when the dialog is cancelled or shows only
     * the info message.
     */
    private String compClassname = "";
    private String viewStackId = "";
    
    private Text newPanelText;
    private String newPanelLabel = "";
    
    /**
     * True selects the add-only layout, which has no ViewStack combo. The initializer is always
     * replaced by the constructor argument.
     */
    private boolean bAddOnly = true;
    
    /**
     * The navigator item. Its tag name goes into the info message, its "id" property preselects
     * the ViewStack combo, and existsViewStackIds checks whether it is itself a ViewStack.
     */
    private IMXMLItem m_navItem = null;
    /**
     * Read only for its tag name, which fills the two messages in the ViewStack layout.
     */
    private IMXMLItem m_selItem = null;

    public NavAddDialog( Shell parent, MXMLDesignEditor designEditor, IMXMLModel designModel, boolean bAddOnly, IMXMLItem item, IMXMLItem selectedItem)
    {
        super( parent );
        this.bAddOnly = bAddOnly;
        m_designEditor = designEditor;
        m_designModel = designModel;
        m_navItem = item;
        m_selItem = selectedItem;
    }

    /**
     * Needs componentTypeCombo, which only the two input layouts create; okPressed calls this
     * under the same condition that chose those layouts.
     */
    public void saveComponentClassname()
    {
        String text = componentTypeCombo.getText();
        compClassname = text;
    }
    
    /**
     * Resolves the saved id against the model. Gives null in add-only mode, when no item has that
     * id, or when the item found is not an IComponentInstance.
     */
    public IComponentInstance getViewStackRef()
    {
        if (bAddOnly) return null;
        
        IComponentInstance tag = null;
        IMXMLItem mxmlItem = m_designModel.findItemByID(viewStackId);
        if (mxmlItem instanceof IComponentInstance) tag = (IComponentInstance) mxmlItem;
        return tag;
    }

    public String getViewStackId() { return viewStackId; }
    
    public String getPanelLabel() { return newPanelLabel; }
        
    public String getComponentClassname() 
    { 
        return compClassname; 
    }
    
    @Override
    protected Control createDialogArea(Composite parent) 
    {
        // Add-only mode always gets the name and type layout; otherwise the ViewStack layout is
        // used only when there is something to pick.
        if (bAddOnly) return createDialogNewView(parent);
        
        // If there are any ViewStack ids then the dialog will show and ask to pick navigator
        if (existsViewStackIds()) return createDialogNewViewStackAndView(parent);
        // Reached when no ViewStack in the model has an id and the nav item is not a ViewStack, so
        // there is nothing to choose.
        return createInfoDialog(parent); 
    }
    
    private Control createInfoDialog(Composite parent)
    {
        Composite container = (Composite) super.createDialogArea(parent);

        GridLayout mainLayout = new GridLayout();
        mainLayout.marginHeight = 10;
        mainLayout.marginWidth = 10;
        mainLayout.numColumns = 1;

        container.setLayout(mainLayout);

        Label blankLabel = new Label(container, SWT.NONE);
        String tagName = m_navItem.getName().getName();
        String itemName = "";
        // A TabBar is described as having tabs and anything else as having links. The tag name
        // fills placeholder {0} and that word fills {1}.
        if (tagName.equals("TabBar")) itemName = Messages.getString("NavAddDialog.Tabs");
        else itemName = Messages.getString("NavAddDialog.Links");
        String message = MessageFormat.format(Messages.getString("NavAddDialog.LinkBarDesc3"), m_navItem.getName().getName(), itemName);
        blankLabel.setText(message);

        return container;
    }
    
    /**
     * Two-column grid: a description spanning both columns, then a label and text field row, then
     * a label and container-type combo row.
     */
    private Control createDialogNewView(Composite parent) 
    {
        Composite container = (Composite) super.createDialogArea(parent);

        GridLayout mainLayout = new GridLayout();
        mainLayout.marginHeight = 10;
        mainLayout.marginWidth = 15;
        mainLayout.numColumns = 2;
        mainLayout.verticalSpacing = 5;

        container.setLayout(mainLayout);

        Label blankLabel = new Label(container, SWT.NONE);
        blankLabel.setText(Messages.getString("NavAddDialog.AccordionDesc"));
        blankLabel.setLayoutData( new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        
        Label newPanelLabel = new Label(container, SWT.NONE);
        newPanelLabel.setText(Messages.getString("NavAddDialog.PanelNameLabel"));
        
        newPanelText = new Text(container, SWT.BORDER);
        newPanelText.setText("");
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.verticalIndent = 5;
        newPanelText.setLayoutData(data);
             
        Label componentTypeLabel = new Label(container, SWT.NONE);
        componentTypeLabel.setText(Messages.getString("NavAddDialog.ContainerLabel"));
        componentTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        componentTypeCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        fillComponentCombo();
        // If no project was found the combo is empty. Select(0) is then ignored, and the saved
        // class name becomes "".
        componentTypeCombo.select(0);
        componentTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

       // Force the labels to be the same width
       GridData gridData2 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
       gridData2.verticalIndent = 5;
       // Indents the shorter label by the width difference so both label cells come out equally
       // wide; for example, widths of 80 and 60 pixels give an indent of 20.
       gridData2.horizontalIndent = componentTypeLabel.computeSize (SWT.DEFAULT, SWT.DEFAULT).x - newPanelLabel.computeSize (SWT.DEFAULT, SWT.DEFAULT).x;
       newPanelLabel.setLayoutData(gridData2);

       // Puts the cursor in the name field so the user can type at once.
       newPanelText.setFocus();
        return container;
    }
    
    /**
     * One-column container holding two nested two-column composites. The first picks the ViewStack
     * id and the second takes the new view's name and type; both messages are formatted with the
     * selected item's tag name.
     */
    private Control createDialogNewViewStackAndView(Composite parent) 
    {
        Composite container = (Composite) super.createDialogArea(parent);

        GridLayout mainLayout = new GridLayout();
        mainLayout.marginHeight = 10;
        mainLayout.marginWidth = 10;
        mainLayout.numColumns = 1;

        container.setLayout(mainLayout);

        Label blankLabel = new Label(container, SWT.NONE);
        String tagName = m_selItem.getName().getName();
        String message = MessageFormat.format(Messages.getString("NavAddDialog.LinkBarDesc1"),tagName);
        blankLabel.setText(message);
  
        Composite contentLayout = new Composite(container, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = 2;
        contentLayout.setLayout(gridLayout);
        contentLayout.setLayoutData( new GridData(GridData.FILL_HORIZONTAL));                                             

            Label viewStackLabel = new Label(contentLayout, SWT.NONE);
            viewStackLabel.setText(Messages.getString("NavAddDialog.ViewStackID"));

            viewStackCombo = new Combo(contentLayout, SWT.BORDER | SWT.READ_ONLY);
            fillViewStackComponentCombo();
            // Defaults to the first id. The loop below moves the selection to the entry equal to
            // the nav item's "id" value, if one matches.
            viewStackCombo.select(0);
            if (m_navItem instanceof IComponentInstance)
            {
                IProperty prop = ((IComponentInstance)m_navItem).getProperty("id");
                if (prop != null)
                {
                    String dp = prop.getValue().toString();
                    for(int i=0;i<viewStackCombo.getItemCount();i++)
                        if (viewStackCombo.getItem(i).equals(dp)) {viewStackCombo.select(i); break;}
                }
            }
            viewStackCombo.setLayoutData( new GridData(GridData.FILL_HORIZONTAL));                             

        Label blankLabel2 = new Label(container, SWT.NONE);
        message = MessageFormat.format(Messages.getString("NavAddDialog.LinkBarDesc2"), tagName);
        blankLabel2.setText(message);
        
        Composite contentLayout2 = new Composite(container, SWT.NONE);
        GridLayout gridLayout2 = new GridLayout();
        gridLayout2.marginHeight = 10;
        gridLayout2.marginWidth = 10;
        gridLayout2.numColumns = 2;
        contentLayout2.setLayout(gridLayout2);
        contentLayout2.setLayoutData( new GridData(GridData.FILL_HORIZONTAL));                                             

        Label newPanelLabel = new Label(contentLayout2, SWT.NONE);
        newPanelLabel.setText(Messages.getString("NavAddDialog.NewViewLabel"));
        
        newPanelText = new Text(contentLayout2, SWT.BORDER);
        newPanelText.setText("");
        newPanelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
             
        Label componentTypeLabel = new Label(contentLayout2, SWT.NONE);
        componentTypeLabel.setText(Messages.getString("NavAddDialog.ViewType"));
 
        componentTypeCombo = new Combo(contentLayout2, SWT.BORDER | SWT.READ_ONLY);
        fillComponentCombo();
        componentTypeCombo.select(0);
        componentTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        newPanelText.setFocus();
        return container;
    }
    
    /**
     * Runs again on each call from createDialogArea, createButtonsForButtonBar and okPressed, each
     * time scanning the model anew. For example, ViewStacks with ids null and "main" stop the loop
     * at "main" and give true.
     */
    private boolean existsViewStackIds()
    {
        // Loop through all the ViewStacks to see if any of them have ids
        String namespace = "http://www.adobe.com/2006/mxml";
        XMLName component = new XMLName(namespace,"ViewStack");
        Collection allViewStacks = m_designModel.findElementsByName(component);
        Iterator iterator = allViewStacks.iterator();
        IMXMLItem xmlItem = null;
        String id = null;
        boolean bEmpty = true;
        
        while (iterator.hasNext()) 
        {
            xmlItem = (IMXMLItem)iterator.next();
            id = xmlItem.getID();
            if (id != null && !id.equals(""))
            {
                bEmpty = false;
                break;
            }
        }
        
        // If none of them have ids, then check if the nav item itself is a ViewStack
        if (bEmpty) bEmpty = !m_navItem.isInstanceOf("mx.containers.ViewStack");

        // bEmpty means "nothing to pick", so the result is its negation.
        return !bEmpty;
    }

    /**
     * Adds each non-empty ViewStack id in the order findElementsByName returns them, then the nav
     * item's own id. Returns true only when nothing was added; its caller ignores the result.
     */
    private boolean fillViewStackComponentCombo()
    {
        // Get the list of viewstacks with ids
        String namespace = "http://www.adobe.com/2006/mxml";
        XMLName component = new XMLName(namespace,"ViewStack");
        Collection allViewStacks = m_designModel.findElementsByName(component);
        Iterator iterator = allViewStacks.iterator();
        IMXMLItem xmlItem = null;
        String id = null;
        boolean bEmpty = true;
        
        while (iterator.hasNext()) 
        {
            xmlItem = (IMXMLItem)iterator.next();
            id = xmlItem.getID();
            if (id != null && !id.equals(""))
            {
                bEmpty = false;
                viewStackCombo.add(id);
            }
        }
        
        // Also offer the nav item itself if it is a ViewStack
        if (m_navItem.isInstanceOf("mx.containers.ViewStack"))
        {
            // The nav item's id is added even when it is empty (a null id is added as an empty
            // string), unlike the ids from the loop above. If the nav item also appears in
            // findElementsByName with an id, that id can be listed twice.
            viewStackCombo.add(m_navItem.getID() == null ? "" : m_navItem.getID());
            bEmpty = false;
        }

        return bEmpty;
    }
    
    private void fillComponentCombo()
    {
        // The cast assumes the editor is open on a workspace file.
        FileEditorInput editorInput = (FileEditorInput) m_designEditor.getEditorInput();

        // Drops the file name to get its folder; for example, /proj/src/Main.mxml becomes
        // /proj/src, which is then used to find the project.
        IPath thePath = editorInput.getPath().removeLastSegments(1);

        IClass classType = null;
        IProject theProject = null;


        // Project lookup and index reads happen while holding the code model's shared lock.
        synchronized(CMFactory.getLockObject())
        {
            theProject = CMFactory.getManager().getProjectForFile(thePath);

            if (theProject != null)
            {
                ITagInformationIndex tagNameIndex = (ITagInformationIndex) theProject.getIndex("tagInfo");

                // Sorting gives the combo alphabetical, case-sensitive order of the full tag
                // names, such as "mx:Canvas" before "mx:Form".
                String[] tagList = tagNameIndex.getTagNames(null);

                Arrays.sort(tagList);

                ITagInformation tag = null;

                for (int cnt = 0; cnt < tagList.length; cnt++)
                {
                    tag = tagNameIndex.getTagInformation(tagList[cnt], null);

                    if (tag != null)
                    {
                        classType = tag.getClassForTag();

                        // Only tags whose class is a Container subclass are kept, minus this list.
                        // The comparisons are exact strings, so a listed class reached through
                        // another prefix would still appear.
                        if ( classType != null && classType.isInstanceOf("mx.core.Container")
                                && !tagList[cnt].equals("mx:Application")
                                && !tagList[cnt].equals("mx:Accordion")
                                && !tagList[cnt].equals("mx:Box")
                                && !tagList[cnt].equals("mx:ButtonBar")
                                && !tagList[cnt].equals("mx:ToggleButtonBar")
                                && !tagList[cnt].equals("mx:ViewStack")
                                && !tagList[cnt].equals("mx:TabNavigator")
                                && !tagList[cnt].equals("mx:ApplicationControlBar")
                                && !tagList[cnt].equals("mx:ControlBar")
                                && !tagList[cnt].equals("mx:FormItem")
                                && !tagList[cnt].equals("mx:Legend")
                                && !tagList[cnt].equals("mx:TabBar")
                                && !tagList[cnt].equals("mx:LinkBar")
                                && !tagList[cnt].equals("mx:GridRow")
                                && !tagList[cnt].equals("mx:GridItem")
                                && !tagList[cnt].equals("mx:Grid"))
                        {
                            componentTypeCombo.add(tagList[cnt]);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) 
    {
        // The same condition as createDialogArea, so OK and Cancel appear only with an input
        // layout.
        if (bAddOnly || existsViewStackIds())
        {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
        else // info only: a single OK button that cancels
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        // All three layouts share this title.
        newShell.setText(Messages.getString("NavAddDialog.InsertTitle"));
    }

    /**
     * The values are copied before super.okPressed closes the dialog, so the getters still work
     * after the widgets are gone.
     */
    protected void okPressed()
    {
        if (bAddOnly || existsViewStackIds()) 
        {
            saveComponentClassname();
            // ViewStackCombo exists only in the ViewStack layout. In add-only mode viewStackId
            // stays "".
            if (viewStackCombo != null) viewStackId = viewStackCombo.getText();
            // Both input layouts create newPanelText, so it is set whenever this branch runs.
            newPanelLabel = newPanelText.getText();
        }
        super.okPressed();
    }
}
