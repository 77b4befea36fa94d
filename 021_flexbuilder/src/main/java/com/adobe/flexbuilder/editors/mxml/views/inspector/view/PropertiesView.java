/*
 * Workbench view that shows the attributes of the item selected in the page's MXML editor,
 * switching between a status message and one of three attribute panels. createPartControl builds a
 * stack holding a status label and an attributes area and registers this view as a listener on the
 * page's properties model. From then on the model drives the view through displayStateChanged,
 * displayComponentAboutToChange, displayComponentChanged and attributeChanged. Three radio toolbar
 * actions swap the visible panel through setViewOption, which flushes edits and settings from the
 * outgoing panel before filling the incoming one. The chosen option and panel settings live in a
 * dialog-settings section named after the class, saved when the view is deactivated and read back
 * at creation.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.view;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexbuilder.editors.mxml.views.inspector.PropertiesManager;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormSections;
import com.adobe.flexbuilder.editors.mxml.views.inspector.grid.AlphaGrid;
import com.adobe.flexbuilder.editors.mxml.views.inspector.grid.CategoryGrid;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModelListener;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * The properties view shows the properties for a single item.
 */
public class PropertiesView extends ViewPart implements IPropertiesModelListener
{
    // -----------------------------------------------------
    // Local member variables.
    // -----------------------------------------------------
    private IPropertiesModel myModel;
    /**
     * Registers itself with the page when constructed; disposing it removes the registration.
     */
    private PageListener myPageListener;

    // view title and components
    private static Composite myParentView;
    /**
     * Top-level stack whose topControl is either myStatusDisplay or myAttributesDisplay, picked in
     * displayStateChanged.
     */
    private StackLayout myDisplayStack;
    private Label myStatusDisplay;
    private Composite myAttributesDisplay;
    private Label myPanelHeading;
    private Composite myPanelContainer;
    /**
     * Inner stack inside myPanelContainer; its topControl is the control of myCurrentPanel.
     */
    private StackLayout myPanelStack;

    // the actual panel being displayed
    private IAttributesPanel myCategoryPanel;
    /**
     * The category and alphabetical grids are created once in createPartControl and reused; a form
     * panel is created fresh on each switch to the form option.
     */
    private IAttributesPanel myAlphaPanel;
    private IAttributesPanel myCurrentPanel;

    // menu
    private Action myViewFormAction;
    private Action myViewCatAction;
    private Action myViewAlphaAction;
    /**
     * Starts at 0, which matches none of the three options, so the first setViewOption call always
     * switches.
     */
    private int myViewOption;
    
	/**
	 * Static, so it holds the actions of the most recently created view and is what
	 * getEditorActions returns.
	 */
	private static EditorActions myEditorActions;

    /**
     * One section shared by the view option and every panel's own settings.
     */
    private IDialogSettings mySavedSettings;

    private Label myIcon;

	/**
	 * Values stored under the ViewOption key; restoreSettings falls back to the form option when
	 * none is stored.
	 */
	private static final int viewOption_Form = 1;
	private static final int viewOption_Categorized = 2;
	private static final int viewOption_Alpha = 3;

	private Composite myInfoPanel;

	private SelectionProvider selectionProvider;
	
    /**
     * The constructor.
     */
    public PropertiesView()
    {
        // Settings are fetched before any controls exist because createPartControl ends by reading
        // them in restoreSettings.
        initializeSettings();
        
    }

    /**
     * Clean up the view when it is closed
     */
    public void dispose()
    {
        // Any of these may be null when createPartControl returned early, so each release is
        // guarded.
        if (myModel != null)
		{
        	myModel.removeModelListener(this);
		}
        
        if (myPageListener != null)
		{
        	myPageListener.dispose();
		}
        
        if (myAlphaPanel != null)
		{
        	myAlphaPanel.dispose();
		}
        
        if (myCategoryPanel != null)
		{
        	myCategoryPanel.dispose();
		}
        
        // Only a form panel is disposed as the current panel, since the two grids were already
        // disposed above.
        if ((myCurrentPanel instanceof FormSections))
		{
        	myCurrentPanel.dispose();
		}
        
        if (selectionProvider != null)
        	selectionProvider.dispose();

        // The static parent is disposed only while myAttributesDisplay is still its child, which
        // ties it to this view's own controls.
        if (myParentView != null && !myParentView.isDisposed()
        		&& myAttributesDisplay != null && !myAttributesDisplay.isDisposed()
        		&& myAttributesDisplay.getParent() == myParentView) {
        	myParentView.dispose();
        }

        if (myStatusDisplay != null && !myStatusDisplay.isDisposed()) {
        	myStatusDisplay.dispose();
        }

        if (myAttributesDisplay != null && !myAttributesDisplay.isDisposed()) {
        	myAttributesDisplay.dispose();
        }

        if (myPanelHeading != null && !myPanelHeading.isDisposed()) {
        	myPanelHeading.isDisposed();
        }

        if (myPanelContainer != null && !myPanelContainer.isDisposed()) {
        myPanelContainer.dispose();
        }

        if (myInfoPanel != null && !myInfoPanel.isDisposed()) {
        	myInfoPanel.dispose();
        }

        // Besides the toolbar, this also resets the undo and redo global handlers, to the design
        // editor's actions or to null.
        enableActions(false);
        super.dispose();
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    public void createPartControl(Composite inParent)
    {
    	//dont allow the view to be created if FlexBuilder is expired
		if (ASNBridge.getDefault().isFlexBuilderExpired())
		{
			// Returning here leaves the model and every control unset, so setFocus and dispose
			// find their fields null.
			return;
		}

    	// The model belongs to the workbench page, so this view reflects the editor of its own
    	// page.
    	myModel = PropertiesManager.getModelForPage(getSite().getPage());
        myModel.addModelListener(this);
        myPageListener = new PageListener();
        
        ViewUtilities.makeCommonResources();

        // Create the main view groups.
        myParentView = inParent;
        // Both the status label and the attributes area are children of the parent; the stack
        // shows one at a time.
        myDisplayStack = new StackLayout();
        myParentView.setLayout(myDisplayStack);

        // The status panel.
        myStatusDisplay = new Label(myParentView, SWT.LEFT | SWT.WRAP);
        
        // The attributes panel.
        myAttributesDisplay = new Composite(myParentView, SWT.NONE);
        GridLayout attrGridLayout = new GridLayout(1, false);
        attrGridLayout.marginWidth = 0;
		myAttributesDisplay.setLayout(attrGridLayout);

		// inspector heading
		myInfoPanel = new Composite(myAttributesDisplay, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 3;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		myInfoPanel.setLayout(gridLayout);
		myInfoPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// heading icon
		myIcon = new Label(myInfoPanel, SWT.LEFT);
		// A fixed 20 by 20 hint reserves room for the component icon set in getDisplayText.
		GridData gridData = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		gridData.heightHint = 20;
		gridData.widthHint = 20;
		myIcon.setLayoutData(gridData);
        
        // heading label
        myPanelHeading = new Label(myInfoPanel, SWT.LEFT);
        myPanelHeading.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The attributes panel container.
        myPanelContainer = new Composite(myAttributesDisplay, SWT.NONE);
        GridData panelGridData = new GridData(GridData.FILL_BOTH);
        panelGridData.grabExcessVerticalSpace = true;
        myPanelContainer.setLayoutData(panelGridData);
        myPanelStack = new StackLayout();
        myPanelStack.marginWidth = 0;
        myPanelContainer.setLayout(myPanelStack);

        // Create all of the panel views up front.
        myEditorActions = new EditorActions(myModel, this.getViewSite().getActionBars());
        myCategoryPanel = new CategoryGrid(myPanelContainer, myModel, myEditorActions);
        myAlphaPanel    = new AlphaGrid(myPanelContainer, myModel, myEditorActions);

        // setup the menus
        makeActions();
        hookContextMenu();
        contributeToActionBars();

        // set up the selection provider
        selectionProvider = new SelectionProvider();
        getSite().setSelectionProvider(selectionProvider);
        
        // and get the UI started
        displayStateChanged(0, myModel.getDisplayState());
        // Runs after makeActions because setViewOption sets the checked state of the three
        // actions.
        restoreSettings();

		// Composite as the primary control
		PlatformUI.getWorkbench().getHelpSystem().setHelp(inParent, "com.adobe.flexbuilder.help.PropertiesView");
    }


    // -----------------------------------------------------
    // Implement ISelectionProvider, which will allow our
    // View to update the "Project Explorer" with the element
    // that is selected.
    // -----------------------------------------------------
    private class SelectionProvider implements ISelectionProvider
    {
        private Set listeners = new HashSet();

        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
            listeners.add(listener);
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener)
        {
            listeners.remove(listener);
        }

        /**
         * @return A structured selection which supports 
         * goto type functionality.
         */
        public ISelection getSelection()
        {           
        	// The selection is the file behind the model's editor, or null when there is no model,
        	// no editor, or the input is not a workspace file.
        	if (myModel == null)
			{
        		return null;
			}
        	
            MXMLEditor theEditor = myModel.getMXMLEditor();
            
            if (theEditor == null)	
            {
            	return null;
            }
            
            IEditorInput input = theEditor.getEditorInput();

            if (input instanceof IFileEditorInput)
			{
            	return new StructuredSelection(((IFileEditorInput)input).getFile());
			}
            
            return null;
        }

        /**
         * Selections set from outside are ignored; getSelection always derives from the model's
         * editor.
         */
        public void setSelection(ISelection selection)
        {
        	
        }
        
        public void dispose()
		{
        	listeners = null;
		}
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus()
    {
        // Focusing the view makes undo and redo act on the code editor's document, replacing
        // whatever enableActions installed.
        if (myEditorActions != null)
		{
        	myEditorActions.useDocumentActions();
		}
        
        if (myCurrentPanel != null)
		{
        	myCurrentPanel.setFocus();
		}
    }

    
    /**
     * Swap in the Form View, the Category View or the Alphabetical View.
     */
    private void setViewOption(int inViewOption)
    {
        // Reselecting the shown option does nothing, so the current panel keeps its state.
        if (inViewOption == myViewOption)
		{
        	return;
		}

        if (myCurrentPanel != null)
        {
            // Order matters: pending edits go to the model and settings are stored before the
            // panel's list is cleared.
            myCurrentPanel.applyEditorValue();
            myCurrentPanel.saveSettings(mySavedSettings);
            myCurrentPanel.setDisplayAttributeList(null);
            
            // Note: The panel is not disposed here.
            
        }
        myViewOption = inViewOption;
        
        switch (myViewOption)
        {
            case viewOption_Form:
                // A new form panel every time; a previous form panel is disposed only in the grid
                // branches below.
                myCurrentPanel = new FormSections(myPanelContainer, myModel, myEditorActions);
                myViewFormAction.setChecked(true);
                myViewAlphaAction.setChecked(false);
                myViewCatAction.setChecked(false);
                break;
            case viewOption_Categorized:
                if (myCurrentPanel instanceof FormSections)
				{
                	((FormSections)myCurrentPanel).dispose();
				}
                myCurrentPanel = myCategoryPanel;
                myViewFormAction.setChecked(false);
                myViewAlphaAction.setChecked(false);
                myViewCatAction.setChecked(true);
                break;
            case viewOption_Alpha: 
                if (myCurrentPanel instanceof FormSections)
				{
                	((FormSections)myCurrentPanel).dispose();
				}
                myCurrentPanel = myAlphaPanel;
                myViewFormAction.setChecked(false);
                myViewAlphaAction.setChecked(true);
                myViewCatAction.setChecked(false);
                break;
            // Any other value keeps the current panel, which is then refilled from the model.
            default:        
                break;
        }
        // The incoming panel gets the model's current list and the same settings section the
        // outgoing panel just wrote.
        myCurrentPanel.setDisplayAttributeList(myModel.getDisplayAttributeList());
        myCurrentPanel.restoreSettings(mySavedSettings);
        // Raises the panel in the inner stack; the layout call makes the StackLayout change
        // visible.
        myPanelStack.topControl = myCurrentPanel.getControl();
        myPanelContainer.layout();
    }
    
    
    /**
     * Build the menu items.
     */
    private void makeActions()
    {
        this.myViewFormAction = new Action(ViewMessages.getString("PropertiesView.ViewAsForm"),IAction.AS_RADIO_BUTTON)
        {
            public void run()
            {
                setViewOption(viewOption_Form);
            }
        };
        this.myViewFormAction.setToolTipText(ViewMessages.getString("PropertiesView.ViewAsForm"));
        this.myViewFormAction.setImageDescriptor(FlexImageDatabase.getDescriptor("inspector/C_StandardMode_md.png"));
        this.myViewFormAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("inspector/C_StandardMode_md_D.png"));       
        
        this.myViewCatAction = new Action(ViewMessages.getString("PropertiesView.ViewByCategory"),IAction.AS_RADIO_BUTTON)
        {
            public void run()
            {
                setViewOption(viewOption_Categorized);
            }
        };
        this.myViewCatAction.setToolTipText(ViewMessages.getString("PropertiesView.ViewByCategory"));
        this.myViewCatAction.setImageDescriptor(FlexImageDatabase.getDescriptor("inspector/C_CategoryMode_md.png"));
        this.myViewCatAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("inspector/C_CategoryMode_md_D.png"));
                
        this.myViewAlphaAction = new Action(ViewMessages.getString("PropertiesView.ViewAlphabetically"),IAction.AS_RADIO_BUTTON)
        {
            public void run()
            {
                setViewOption(viewOption_Alpha);
            }
        };
        this.myViewAlphaAction.setToolTipText(ViewMessages.getString("PropertiesView.ViewAlphabetically"));
        this.myViewAlphaAction.setImageDescriptor(FlexImageDatabase.getDescriptor("inspector/C_AlphabeticalMode_md.png"));
        this.myViewAlphaAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("inspector/C_AlphabeticalMode_md_D.png"));
    }

    private MXMLDesignEditor getDesignEditor()
    {
    	// Returns null when there is no model or the model has no MXML editor.
    	MXMLEditor theEditor;
		if (this.myModel != null) {
			theEditor = this.myModel.getMXMLEditor();
		}
		else {
			return null;
		}

		MXMLDesignEditor theDesignEditor = null;
		if (theEditor != null) {
			theDesignEditor = theEditor.getDesignEditor();
		}

        return theDesignEditor;
    }

    /**
     * Enable or disable the actions for the view.
     */
    private void enableActions(boolean inEnabled)
    {
        if (this.myViewFormAction != null)
		{
        	this.myViewFormAction.setEnabled(inEnabled);
		}
        
        if (this.myViewCatAction != null)
		{
        	this.myViewCatAction.setEnabled(inEnabled);
		}
        
        if (this.myViewAlphaAction != null)
		{
        	this.myViewAlphaAction.setEnabled(inEnabled);
		}
        
        IActionBars actionBars = this.getViewSite().getActionBars();

        // Hook up to the main editor's undo and redo actions.
        MXMLDesignEditor theDesignEditor = getDesignEditor();
        
        // With a design editor the view's undo and redo run that editor's own actions; otherwise
        // the handlers are cleared, whether enabling or disabling.
        if (theDesignEditor != null)
		{
        	IAction undoAction = theDesignEditor.getAction(ActionFactory.UNDO.getId());
        	actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
        	IAction redoAction = theDesignEditor.getAction(ActionFactory.REDO.getId());
        	actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
		}
		else
		{
        	actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
        	actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);
		}
        
        actionBars.updateActionBars();
    }

    private void hookContextMenu()
    {
    }

    private void contributeToActionBars()
    {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalToolBar(IToolBarManager mgr)
    {
        // Order here is the toolbar order: form, category, alphabetical.
        mgr.add(myViewFormAction);
        mgr.add(myViewCatAction);
        mgr.add(myViewAlphaAction);
    }

    /**
     * Returns the text for the current display state and updates the heading icon.
     */
    private String getDisplayText()
    {
        int theState = myModel.getDisplayState();
        String theMessage = "";

        // Resets the icon to the generic element image first, so it shows in every case except a
        // successful SWC icon lookup under state 48.
        myIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_OBJ_ELEMENTS));
        
        // For a state not listed the message stays empty.
        switch (theState)
        {
            case 4:
                    theMessage = ViewMessages.getString("PropertiesView.State_NoProject");
                    break;

            case 6:
                theMessage = ViewMessages.getString("PropertiesView.State_NoEditor");
                break;

            case 5:
                theMessage = ViewMessages.getString("PropertiesView.State_CodeEditor");
                break;

            case 7:
                theMessage = ViewMessages.getString("PropertiesView.State_WrongEditor");
                break;

            case 17:
                theMessage = ViewMessages.getString("PropertiesView.State_InvalidTag");
                break;

            case 18:
                theMessage = ViewMessages.getString("PropertiesView.State_NotVisual");
                break;

            case 19:
                theMessage = ViewMessages.getString("PropertiesView.State_NoSelection");
                break;

            // The heading is the displayed class name; with more than one item a count is
            // appended, e.g. two Button items give Button, two spaces, the localized prefix, 2, a
            // space and the localized suffix.
            case 48:
            {
                // normal
                theMessage = myModel.getDisplayClassName();
                int theItemCount = myModel.getDisplayItemCount();
                if (theItemCount > 1) 
                { // Not a single selection.
                    theMessage += ("  "+ViewMessages.getString("PropertiesView.PreItemCount")+theItemCount+" "+ViewMessages.getString("PropertiesView.PosItemCount"));
                }
                else 
                {
            		IProject theProject = EditorUtility.getActiveProject();
            		// Falls back to the project of this view's page when there is no globally
            		// active project.
            		if (theProject == null) theProject = EditorUtility.getActiveProject(getSite().getPage());
                	if (theProject != null)
                	{
						// Holds the code-model factory's lock while resolving the project and
						// fetching its SWC icon.
						synchronized (CMFactory.getLockObject())
						{
							com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(theProject.getProject());
	                		if (cmProject != null)
	                		{
	                    		MXMLDocument cmDocument = (MXMLDocument) EditorUtility.getActiveDocument();
	                    		if (cmDocument != null)
	                    		{
	                				// The tag name is built from the class name against the active
	                				// document, which is cast to MXMLDocument.
	                				XMLName tagName = new PrefixedXMLName(myModel.getDisplayClassName(), cmDocument);
	
	                				Image image = CMFactory.getSwcManager().getIcon(cmProject, tagName);
	        						if (image != null)
									{
	        							// Sizes the label to the image's own pixel size before
	        							// setting it.
	        							myIcon.setSize(image.getImageData().width, image.getImageData().height);
	        							myIcon.setImage(image);
									}
	        						else
									{
	        			                myIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
	        									ISharedImages.IMG_OBJ_ELEMENTS));
									}
	                    		}
	                		}
						}
                	}
                }
            }
            break;
        }
        return theMessage;
    }


    // -----------------------------------------------------
    // Local methods for accessing setting values.
    // -----------------------------------------------------
    private void initializeSettings()
    {
    	// Reuses the existing section and creates it only when none exists yet.
    	mySavedSettings = MXMLPlugin.getDefault().getDialogSettings().getSection(this.getClass().getName());
        
        if (mySavedSettings == null)
        {
        	mySavedSettings = MXMLPlugin.getDefault().getDialogSettings().addNewSection(this.getClass().getName());
        }
    }
    
    private void saveSettings()
    {
        // Stored as the option's integer; restoreSettings parses it back with Integer.valueOf.
        this.mySavedSettings.put("ViewOption", this.myViewOption);
        
        if (this.myCurrentPanel != null)
		{
        	this.myCurrentPanel.saveSettings(mySavedSettings);
		}
    }
    
    
    /**
     * Update the view with the current settings
     */
    private void restoreSettings()
    {
        int theViewOption = viewOption_Form;
        final String viewOptionStr = mySavedSettings.get("ViewOption");
        if (viewOptionStr != null)
		{
        	// Example: a stored 3 selects the alphabetical panel; with no stored value the form
        	// panel is shown.
        	theViewOption = Integer.valueOf(viewOptionStr);
		}
        
        setViewOption(theViewOption);
    }
    
    
    // -----------------------------------------------------
    // Implement IPropertiesModelListener
    // -----------------------------------------------------
    public void displayStateChanged(int inOldState, int inNewState)
    {
    	// Any exception during the update is swallowed, leaving the display as it was at the
    	// failing step.
    	try
		{
	    	// Skips updates that arrive after the view's widgets are gone.
	    	if (myParentView.isDisposed()) return;
	    	
	        // Flushes pending edits before the state change can replace what the panel shows.
	        if (myCurrentPanel != null)
			{
	        	myCurrentPanel.applyEditorValue();
			}
	        
	        // Bit 0x20 enables the toolbar and bit 0x10 picks the attributes area. Example: 48 is
	        // 0x30, so both apply; 19 is 0x13, so its message becomes the heading but actions are
	        // disabled; 5 has neither, so the status label shows.
	        enableActions((inNewState & 0x20) != 0);

	        if ((inNewState & 0x10) == 0)        	
	        {
	            myStatusDisplay.setText(getDisplayText());
	            
	            myDisplayStack.topControl = myStatusDisplay;

	        }
	        else
	        {
	            myPanelHeading.setText(getDisplayText());

	            myDisplayStack.topControl = myAttributesDisplay;
	        }
	        
	        myParentView.layout();
		}
		catch (Exception e)
		{
			// Errors during the update are ignored.
		}
    }


    public void displayComponentAboutToChange()
    {
    	// The heading label serves as the disposal check for the whole attributes area.
    	if (myPanelHeading.isDisposed()) return;

        // Runs before the model switches component, so edits are applied to the old one.
        myCurrentPanel.applyEditorValue();
    }

    public void displayComponentChanged()
    {
    	if (myPanelHeading.isDisposed()) return;

        myPanelHeading.setText(getDisplayText());
        // Uses switchDisplayAttributeList so the panel can save its edited fields to the model
        // before taking the new list.
        myCurrentPanel.switchDisplayAttributeList(myModel.getDisplayAttributeList());
    }

    public void attributeChanged(IAttributeHolder inAttribute)
    {
        // Forwards the single changed attribute so the panel updates just that display value.
        myCurrentPanel.updateAttribute(inAttribute);
    }

    
    // -----------------------------------------------------
    // Helper Methods.
    // -----------------------------------------------------
    private class PageListener implements IPartListener 
    {
        PageListener()
        {
            // Registers on construction, so creating the listener is enough to start receiving
            // part events.
            getSite().getPage().addPartListener(this);
        }

        public void dispose()
        {
            getSite().getPage().removePartListener(this);
        }

        // We are only implementing the deactivate action, so the others do nothing.
        public void partActivated(IWorkbenchPart part)      {}
        public void partBroughtToTop(IWorkbenchPart part)   {}
        public void partClosed(IWorkbenchPart part)         {}
        public void partOpened(IWorkbenchPart part)         {}

        // Save the settings when this view is deactivated.
        public void partDeactivated(IWorkbenchPart part)    
        {
            // Only this view's deactivation saves settings; deactivation of other parts is
            // ignored.
            if (part == PropertiesView.this)
			{
            	PropertiesView.this.saveSettings();
			}
        }
    }


	public static EditorActions getEditorActions()
	{
		// Returns the actions of the most recently created view, or null before any view has built
		// its controls.
		return myEditorActions;
	}
	
	public static void returnFocusToPropertyView()
	{
		// Forces focus onto the parent composite of the most recently created view, if one exists.
		if (myParentView != null)
		{
			myParentView.forceFocus();
		}
	}
}
