package com.adobe.flexbuilder.editorcore.ui.pi;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.AlphaGrid;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.CategoryGrid;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModelListener;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Eclipse view that shows the properties of the item selected in the active editor. It has two
 * stacked pages: a status label, and the attribute display with an info header over a stack of
 * grid or form panels. It listens to the current IPropertiesModel and switches models whenever the
 * active editor changes.
 */
public class PropertiesView extends ViewPart 
	implements IPropertiesModelListener {

	/**
	 * the length where the state name will be truncated if greater than it
	 */
	private static final int MAX_STATE_NAME_LENGTH = 40;
	/**
	 * The instance to this view when it is created.
	 */
	private static PropertiesView instance;
	
	/**
	 * This is the model we are currently working with
	 */
	private IPropertiesModel myModel;
	
	private PageListener myPageListener;
	
	// Root panel
	private static Composite myParentView;
	private StackLayout myDisplayStack;
	
	// The No Current Component page
	private Label myStatusDisplay;
	
	// The attributes display area
	private Composite myAttributesDisplay;
	
	// The array of property inspector providers
	private static ArrayList<IPropertyInspectorProvider> myProviders = new ArrayList<IPropertyInspectorProvider>();
	
	// Contains the current component label and current state
	private Composite myInfoPanel;
	private Label myIcon;
	private Label myPanelHeading;	
	private Composite myCurrentPanelToolbar;
	
	private Composite myPanelContainer;
	private StackLayout myPanelStack;
	
	private IAttributesPanel myCategoryPanel;
	private IAttributesPanel myAlphaPanel;
	private IAttributesPanel myFormPanel;
	
	private IAttributesPanel myCurrentPanel;
	
	// Property Inspector Actions
	private Action myViewFormAction;
	private Action myViewCatAction;
	private Action myViewAlphaAction;
	private static EditorActions myEditorActions;
	
	private SelectionProvider selectionProvider;
	
	private IDialogSettings mySavedSettings;
	/**
	 * Zero means no panel has been chosen yet for the current model. saveSettings skips zero, and
	 * updateModel resets it to zero so that setViewOption does not treat the restored option as
	 * unchanged.
	 */
	private int myViewOption;
	private static final int viewOption_Form = 1;
	private static final int viewOption_Categorized = 2;
	private static final int viewOption_Alpha = 3;
	
	/**
	 * The constructor.
	 */
	public PropertiesView() {
		// Settings are loaded here, before any controls exist, because restoreSettings and
		// saveSettings read mySavedSettings unconditionally.
		instance = this;
		initializeSettings();
	}
	
	@Override
	public void dispose() {
		
		// Detach from the model first so that no notification arrives while the panels and widgets
		// below are being torn down.
		if (myModel != null)
		{
			myModel.removeModelListener(this);
		}
		
		if (myPageListener != null) myPageListener.dispose();
		
		if (myAlphaPanel != null) myAlphaPanel.dispose();
		if (myCategoryPanel != null) myCategoryPanel.dispose();
		if (myFormPanel != null) myFormPanel.dispose();
		
		// The selection provider's listener set becomes null after this, so it must not be used
		// again.
		if (selectionProvider != null) selectionProvider.dispose();
		
		// dispose of all of the widgets
		if (myParentView != null && !myParentView.isDisposed()
				&& myAttributesDisplay != null && !myAttributesDisplay.isDisposed()
				&& myAttributesDisplay.getParent() == myParentView)
		{
			// Disposing the parent also disposes its child widgets. The checks below therefore
			// skip children that are already disposed.
			myParentView.dispose();
		}
		
		if (myStatusDisplay != null && !myStatusDisplay.isDisposed())
		{
			myStatusDisplay.dispose();
		}
		if (myAttributesDisplay != null && !myAttributesDisplay.isDisposed())
		{
			myAttributesDisplay.dispose();
		}
		
		if (myPanelHeading != null && !myPanelHeading.isDisposed())
		{
			myPanelHeading.isDisposed();
		}
		if (myPanelContainer != null && !myPanelContainer.isDisposed())
		{
			myPanelContainer.dispose();
		}
		if (myInfoPanel != null && !myInfoPanel.isDisposed())
		{
			myInfoPanel.dispose();
		}
		
		// The actions are only disabled, not disposed. Each one is null-checked in case
		// createPartControl returned early.
		enableActions(false);
		
		super.dispose();
	}
	
	/**
	 * Does nothing if no view has been constructed or if no model is attached.
	 */
	public static void refreshUI() {
		if (instance != null) {
			if (instance.myModel != null) {
				instance.myModel.refreshUI();
			}
		}
	}
	
	/**
	 * Handle page changes when the active editor switches
	 */
	private class PageListener implements IPartListener {
		
		private IEditorPart lastEditor;
		
		/**
		 * Creates a new page listener and listens for part changes on the Property Inspector part listener
		 */
		public PageListener() {
			// Registering in the constructor means it must be built only after the view site
			// exists, which is why createPartControl builds it.
			getSite().getPage().addPartListener(this);
		}
		
		/**
		 * Disposes the listener and removes it from the listening stack
		 */
		public void dispose() {
			getSite().getPage().removePartListener(this);
		}

		/**
		 * @see IPartListener#partOpened(IWorkbenchPart)
		 */
		public void partOpened(IWorkbenchPart part) {
			checkActiveEditor();
		}

		/**
		 * @see IPartListener#partClosed(IWorkbenchPart)
		 */
		public void partClosed(IWorkbenchPart part) {
			checkActiveEditor();
		}

		/**
		 * @see IPartListener#partBroughtToTop(IWorkbenchPart)
		 */
		public void partBroughtToTop(IWorkbenchPart part) {
			checkActiveEditor();
		}

		/**
		 * @see IPartListener#partActivated(IWorkbenchPart)
		 */
		public void partActivated(IWorkbenchPart part) {
			checkActiveEditor();
		}

		/**
		 * @see IPartListener#partDeactivated(IWorkbenchPart)
		 */
		public void partDeactivated(IWorkbenchPart part) {
			// Settings are saved when this view loses focus so that a panel choice survives a
			// workbench restart.
			if (part == PropertiesView.this) {
				saveSettings();
			}
		}

		/**
		 * Finds the active editor and executes the updateModel call
		 */
		private void checkActiveEditor() {
			IEditorPart activeEditor = getSite().getPage().getActiveEditor();
			// Events are compared by editor identity, so activating the same editor again is
			// ignored.
			if (activeEditor != lastEditor) {
				lastEditor = activeEditor;
				updateModel();
			}
		}
	}
	
	/**
	 * Updates the model based on the active editor
	 */
	private void updateModel() {
		IPropertyInspectorProvider theProvider;
		IPropertiesModel theNewModel;
		IEditorPart activeEditor;
		activeEditor = getSite().getPage().getActiveEditor();
		
		// Figure out what new model will apply or if any at all apply
		theProvider = getProvider(activeEditor);
		
		theNewModel = null;
		if (theProvider != null && PropertiesModelBase.getProject(activeEditor) != null) {
			theNewModel = theProvider.getPropertiesModel(activeEditor);
		}
		
		// it's the same as the current one so exit
		if (theNewModel == myModel) return;
		
		// Save before replacing myModel so the outgoing panel writes its settings while it is
		// still current.
		saveSettings();
		
		if (myModel != null)
		{
			myModel.removeModelListener(this);
		}
		
		myModel = theNewModel;
		
		// Display the correct message
		if (myModel == null)
		{
			displayStateChanged(0, 7);
		}
		else {
			myModel.addModelListener(this);
			myCategoryPanel.setPropertiesModel(myModel);
			myAlphaPanel.setPropertiesModel(myModel);
			myEditorActions.setPropertiesModel(myModel);
			
			displayStateChanged(0, myModel.getDisplayState());
			
			// Resetting to zero forces setViewOption to rebuild the panel for the new model, even
			// when the saved option matches the previous one.
			myViewOption = 0;
			restoreSettings();
		}
	}
	
	public void createPartControl(Composite inParent)
	{	
		
		// the view is not built when the product action indicator is above 1
		if (ASNBridge.getDefault().getProductActionIndicator() > 1)
		{
			return;
		}
		
		myPageListener = new PageListener();
				
		myParentView = inParent;

        myDisplayStack = new StackLayout();
		myParentView.setLayout(myDisplayStack);

		// Setup the default display text
		myStatusDisplay = new Label(myParentView, SWT.LEFT | SWT.WRAP);
				
		// Setup the layout view for attributes panel
		myAttributesDisplay = new Composite(myParentView, SWT.NONE);
		myAttributesDisplay.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(18));
		
		GridLayout attrGridLayout = new GridLayout(1, false);
		attrGridLayout.marginWidth = 0;
		attrGridLayout.verticalSpacing = 1;
		attrGridLayout.marginHeight = 0;
		myAttributesDisplay.setLayout(attrGridLayout);
		
		createInfoPanel(myAttributesDisplay);

		myPanelContainer = new Composite(myAttributesDisplay, SWT.NONE);
		GridData panelGridData = new GridData(GridData.FILL_BOTH);
		panelGridData.grabExcessVerticalSpace = true;
		
		myPanelContainer.setLayoutData(panelGridData);
		
		myPanelStack = new StackLayout();
		myPanelStack.marginWidth = 0;
		myPanelContainer.setLayout(myPanelStack);
		
		// we need to create the category and alphabetical panels now since they will always exist
		myEditorActions = new EditorActions(getViewSite().getActionBars());
		
		myCategoryPanel = new CategoryGrid(myPanelContainer);
		myAlphaPanel = new AlphaGrid(myPanelContainer);
		
		makeActions();
		hookContextMenu();
		
		// Hook into the action bar
		if ("macosx".equals(Platform.getOS()) && !"carbon".equals(Platform.getWS())) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (!display.isDisposed()) {
				display.asyncExec(new Runnable() {
					public void run() {
						if (!myParentView.isDisposed()) {
							contributeToActionBars();
							// force the action bars to be updated
							getViewSite().getActionBars().updateActionBars();
						}
					}
				});
			}
		} else {
			contributeToActionBars();
		}
		
		selectionProvider = new SelectionProvider();
		getSite().setSelectionProvider(selectionProvider);
		
		// Start on the status page with state 6 until the page listener reports an editor.
		displayStateChanged(0, 6);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(inParent, "com.adobe.flexbuilder.help.PropertiesView");
	}
	
    /**
     * Creates the "info panel" above the grid that shows the title and icon.
     * 
     */
	private void createInfoPanel(Composite parent) {
		myInfoPanel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 3;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 3; 
		gridLayout.marginWidth = 0; 
		myInfoPanel.setLayout(gridLayout);
		myInfoPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		myIcon = new Label(myInfoPanel, SWT.LEFT);
		GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gridData.heightHint = 20;
		gridData.widthHint = 20;
		myIcon.setLayoutData(gridData);
		
		myPanelHeading = new Label(myInfoPanel, SWT.LEFT | SWT.WRAP);
		myPanelHeading.setData("name", "PIComponentNameLabel");

		layoutInfoPanel();
	}
	
    /**
     * Adjusts the layout of the info panel.
     * 
     */
	private void layoutInfoPanel() {

        if (myInfoPanel != null && !myInfoPanel.isDisposed()) {

            GridData gridData = null;
        	boolean isMXML = true;
        	
        	if (myModel != null && myModel.getMySelectedItem() != null && myModel.getDisplayState() == 48) {
        		isMXML = myModel.getDesignModel() instanceof IStatefulMXMLModel;
        	}
        	
        	if (isMXML) {
        		gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        	} else {
        		gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        	}
            gridData.verticalIndent = 3; 
            myPanelHeading.setLayoutData(gridData);
            
        	if (isMXML) {            
        		updateStateDisplayText();
        	}
        } 
		
        // the above setLayoutData() calls don't force a layout, so force
        // a layout thru the info panel
        myInfoPanel.layout(true);
	}
	
	private void updateStateDisplayText() {
		
		setContentDescription(getStateDisplayText());

	}
		
	/**
	 * Returns an empty string unless the root item is a stateful component with a non-empty viewed
	 * state. With MAX_STATE_NAME_LENGTH of 40, a name of 40 or more characters keeps its first 37
	 * characters plus "...", giving 40 characters in all.
	 */
	private String getStateDisplayText() {
		
        String stateText = "";
		
    	if (myModel != null && myModel.getMySelectedItem() != null && myModel.getDisplayState() == 48) {
            
    		IDesignModel model = myModel.getDesignModel();
    		if (model instanceof IStatefulMXMLModel) {
    			
	    		IDesignItem item = ((IStatefulMXMLModel)model).getRootItem();
	    		if (item instanceof IStatefulComponentInstance) {
	    			String currentState = ((IStatefulComponentInstance)item).getViewedState();
					if (currentState != null && currentState.length() > 0) {
						
						// truncate state name, if necessary
						if(currentState.length() >= MAX_STATE_NAME_LENGTH) {
							currentState = currentState.substring(0, MAX_STATE_NAME_LENGTH-3) + "...";
						}
						
	    				stateText = MessageFormat.format(ViewMessages.getString("PropertiesView.EditingState"), currentState); //$NON-NLS-1$
	    			}
	    		}
    		}
        }
    	
    	return stateText;
    }
	
	/**
	 * Publishes the edited file as this view's selection. setSelection is ignored, and listeners
	 * are stored but never notified here.
	 */
	private class SelectionProvider implements ISelectionProvider {

		private Set<ISelectionChangedListener> listeners = new HashSet<ISelectionChangedListener>();
		
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		public ISelection getSelection() {
			
			// Null stands for "no selection" whenever there is no model, no editor, or the input
			// is not file-based.
			if (myModel == null) return null;
			
			CodeAndDesignEditor editor = myModel.getEditor();
			if (editor == null) return null;
			
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput instanceof IFileEditorInput)
			{
				return new StructuredSelection(((IFileEditorInput)editorInput).getFile());
			}
			
			return null;
		}

		public void setSelection(ISelection selection) {

			// Unsupported operation
		}
		
		public void dispose()
		{
			listeners = null;
		}

	}

	/**
	 * This will add a provider to the list, there can be multiple so they should have some quick break 
	 * cases like did they edit an object that has the same filename as last time.
	 * @param inProvider
	 */
	public static void addProvider(IPropertyInspectorProvider inProvider)
	{
		myProviders.add(inProvider);
	}

	/**
	 * This will iterate through the array of provides in getting the first one to return true when 
	 * isApplicable is called.  If none return isApplicable as true, this method will return NULL 
	 * @param inEditorPart
	 * @return
	 */
	private IPropertyInspectorProvider getProvider(IEditorPart inEditorPart) {

		Iterator<IPropertyInspectorProvider> iter = myProviders.iterator();
		IPropertyInspectorProvider theProvider;
		
		while (iter.hasNext())
		{
			theProvider = iter.next();
			
			// The first applicable provider wins, so registration order decides which one applies
			// when several match.
			if (theProvider.isApplicable(inEditorPart) == true)
			{
				return theProvider;
			}
		}
		
		return null;
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		useDocumentActions();
		if (myCurrentPanel != null)
		{
			myCurrentPanel.setFocus();
		}
	}
	
	/**
	 * Switches the visible panel. The outgoing panel commits its pending edit and saves its
	 * settings before it is detached. The form panel is disposed and rebuilt on each switch, while
	 * the category and alpha grids are reused.
	 */
	private void setViewOption(int inViewOption) {
		
		assert inViewOption > 0;
		
		// Choosing the option that is already shown does nothing. Callers set myViewOption to zero
		// to force a rebuild.
		if (inViewOption == myViewOption) return;
		
		if (myCurrentPanel != null) {
			
			myCurrentPanel.applyEditorValue();
			
			myCurrentPanel.saveSettings(mySavedSettings);			
			myCurrentPanel.setDisplayAttributeList(null);

			if (myCurrentPanel == myFormPanel) {
				myFormPanel.dispose();
				myFormPanel = null;
			}
	
			// clear the existing contents
			if (myCurrentPanelToolbar != null) {
				myCurrentPanelToolbar.dispose();
			}
		}
		
		myViewOption = inViewOption;
		
		switch (inViewOption) {
		case viewOption_Form:
			{
				IEditorPart editor = getSite().getPage().getActiveEditor();
				// The form panel comes from the provider of the active editor, so this needs an
				// applicable provider for that editor.
				myFormPanel = getProvider(editor).createFormContent(editor, myPanelContainer);
				myCurrentPanel = myFormPanel;
				
				myViewFormAction.setChecked(true);
				myViewAlphaAction.setChecked(false);;
				myViewCatAction.setChecked(false);
			}
			break;
		case viewOption_Categorized:
			myCurrentPanel = myCategoryPanel;

			myViewFormAction.setChecked(false);
			myViewAlphaAction.setChecked(false);;
			myViewCatAction.setChecked(true);
			break;
		case viewOption_Alpha:
			myCurrentPanel = myAlphaPanel;
			
			myViewFormAction.setChecked(false);
			myViewAlphaAction.setChecked(true);;
			myViewCatAction.setChecked(false);
			break;
		}
		
		assert myCurrentPanel != null;
		
		// Create the toolbar for this view
		myCurrentPanelToolbar = myCurrentPanel.createAssociatedToolbar(myInfoPanel);
				
		myCurrentPanel.restoreSettings(mySavedSettings);
		
		// Requires myModel to be set. This is only reached after updateModel has assigned a model,
		// or from actions that are enabled only while a model is displayed.
		myCurrentPanel.setDisplayAttributeList(myModel.getDisplayAttributeList());

		// refresh the layout
		layoutHeader();
		
		myPanelStack.topControl = myCurrentPanel.getControl();
		myPanelContainer.layout();
	}
	
	/**
	 * Uses the latest constructed instance directly and assumes its panel container has been
	 * created.
	 */
	public static void reflowFormLayout() {
		PropertiesView.instance.myPanelContainer.layout(true, true);
	}
		
	private void makeActions() {
		
		myViewFormAction = new Action(ViewMessages.getString("PropertiesView.ViewAsForm"), Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			public void run() {
				setViewOption(viewOption_Form);
			}
		};

		myViewFormAction.setToolTipText(ViewMessages.getString("PropertiesView.ViewAsForm")); //$NON-NLS-1$
		myViewFormAction.setImageDescriptor(FlexImageDatabase.getDescriptor("C_StandardMode_md.png")); //$NON-NLS-1$
		myViewFormAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("C_StandardMode_md_D.png")); //$NON-NLS-1$

        myViewCatAction = new Action(ViewMessages.getString("PropertiesView.ViewByCategory"), Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
            public void run() {
            	setViewOption(viewOption_Categorized);
            }
        };

        myViewCatAction.setToolTipText(ViewMessages.getString("PropertiesView.ViewByCategory")); //$NON-NLS-1$
        myViewCatAction.setImageDescriptor(FlexImageDatabase.getDescriptor("C_CategoryMode_md.png")); //$NON-NLS-1$
        myViewCatAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("C_CategoryMode_md_D.png")); //$NON-NLS-1$

        myViewAlphaAction = new Action(ViewMessages.getString("PropertiesView.ViewAlphabetically"), Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
            public void run() {
            	setViewOption(viewOption_Alpha);
            }
        };

        myViewAlphaAction.setToolTipText(ViewMessages.getString("PropertiesView.ViewAlphabetically")); //$NON-NLS-1$
        myViewAlphaAction.setImageDescriptor(FlexImageDatabase.getDescriptor("C_AlphabeticalMode_md.png")); //$NON-NLS-1$
        myViewAlphaAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("C_AlphabeticalMode_md_D.png")); //$NON-NLS-1$
	}

	private void enableActions(boolean inEnabled)
	{
		if (myViewFormAction != null) myViewFormAction.setEnabled(inEnabled);
		if (myViewCatAction != null) myViewCatAction.setEnabled(inEnabled);
		if (myViewAlphaAction != null) myViewAlphaAction.setEnabled(inEnabled);
	}
	
	private void hookContextMenu() {
	}
	
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	private void fillLocalToolBar(IToolBarManager inManager)
	{
		inManager.add(myViewFormAction);
		inManager.add(myViewCatAction);
		inManager.add(myViewAlphaAction);
	}

	/**
	 * This gets the correct mode text based on the given display state
	 * @param inDisplayState - IPropertiesModel display state value
	 * @return
	 */
	private String getDisplayText(int inDisplayState)
	{
		String theMessage = ""; //$NON-NLS-1$

		myIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT));
		
		switch (inDisplayState) {
		case 6:
			theMessage = ViewMessages.getString("PropertiesView.State_NoEditor"); //$NON-NLS-1$
			break;
		case 7:
			theMessage = ViewMessages.getString("PropertiesView.State_WrongEditor"); //$NON-NLS-1$
			break;
		case 21:
			theMessage = ViewMessages.getString("PropertiesView.State_AmbiguousType"); //$NON-NLS-1$
			break;
		case 17:
			theMessage = ViewMessages.getString("PropertiesView.State_InvalidTag"); //$NON-NLS-1$
			break;
		case 4:
			theMessage = ViewMessages.getString("PropertiesView.State_NoProject"); //$NON-NLS-1$
			break;
		case 48:
			{
				// MXML items are named by the qualified name of their tag, and other items by
				// their own name.
				if (myModel.getMySelectedItem() != null) {
					if (myModel.getMySelectedItem() instanceof IMXMLItem) {
						theMessage = ((IMXMLItem)myModel.getMySelectedItem()).getTag().getQName();
					} else{
						theMessage = myModel.getMySelectedItem().getName().getName(); 
					}
				}
				
				//Display the Item Count
				int itemCount = myModel.getDisplayItemCount();
				if (itemCount > 1) {
					theMessage += "  " + ViewMessages.getString("PropertiesView.PreItemCount") + String.valueOf(itemCount) + " " + ViewMessages.getString("PropertiesView.PosItemCount");
				} 
				//Display Icon
				else {
					Image icon = myModel.getSelectionIcon();
					if (icon != null) {
						// The label is sized to the icon's pixel size before the image is set, so
						// a larger icon is not clipped by the 20x20 hint.
						myIcon.setSize(icon.getImageData().width, icon.getImageData().height);
						myIcon.setImage(icon);
					} 
					else {
						myIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT));
					}
				}
			}
			break;
		case 5:
			theMessage = ViewMessages.getString("PropertiesView.State_CodeEditor"); //$NON-NLS-1$
			break;
		case 20:
			theMessage = ViewMessages.getString("PropertiesView.State_NotStyle"); //$NON-NLS-1$
			break;
		case 19:
			theMessage = ViewMessages.getString("PropertiesView.State_NoSelection"); //$NON-NLS-1$
			break;
		case 18:
			theMessage = ViewMessages.getString("PropertiesView.State_NotVisual"); //$NON-NLS-1$
			break;
		} // end switch(...
		
		return theMessage;
	}
	
	/**
	 * Initializes the saved settings object
	 */
	private void initializeSettings() {
		mySavedSettings = FlexBuilderEditorCore.getDefault().getDialogSettings().getSection(this.getClass().getName());		
		if (mySavedSettings == null) {
			mySavedSettings = FlexBuilderEditorCore.getDefault().getDialogSettings().addNewSection(this.getClass().getName());
		}
	}
	
	/**
	 * Save the current settings for the view
	 */
	private void saveSettings() {
		
		// Zero is never stored, so a reset never overwrites the last real choice.
		if (myViewOption > 0) {
			mySavedSettings.put("ViewOption", myViewOption);
		}
		
		if (myCurrentPanel != null) {
			myCurrentPanel.saveSettings(mySavedSettings);		
		}
	}
	
	/**
	 * Restore previous setting for the view
	 */
	private void restoreSettings() {
		
		// Defaults to the form view when nothing has been saved, or when the saved value is zero
		// or negative.
		int theViewOption = viewOption_Form;
		
		String viewOptionStr = mySavedSettings.get("ViewOption");
		
		if (viewOptionStr != null) {
			int savedOption = Integer.parseInt(viewOptionStr);
			if(savedOption > 0) {
				theViewOption = savedOption;
			}
		}
		
		setViewOption(theViewOption);
	}
	
	/**
	 * Gets called once the model notifies the view that the display state changed
	 * 
	 * @param inOldState
	 * @param inNewState
	 */
	public void displayStateChanged(int inOldState, int inNewState) {
		
		try {
			
			// Throws NullPointerException before createPartControl has run, and the catch block
			// logs it.
			if (myParentView.isDisposed()) return;
			
			if (myCurrentPanel != null) {
				// apply the pending editor value
				myCurrentPanel.applyEditorValue();
			}
			
			// the view actions are only enabled when the 0x20 state flag is set
			enableActions((inNewState & 0x20) != 0);
						
			// without the 0x10 state flag only the status text is shown
			if ((inNewState & 0x10) == 0) {
				myStatusDisplay.setText(getDisplayText(inNewState));
				myDisplayStack.topControl = myStatusDisplay;
			} else {		
				myPanelHeading.setText(getDisplayText(inNewState));
				updateStateDisplayText();
				myDisplayStack.topControl = myAttributesDisplay;
			}
			
			myParentView.layout();
		} catch (Exception e) {
			FlexBuilderEditorCore.log("Error changing Property Inspector state", e);
		}
	}

	/**
	 * Applies the pending editor value before the displayed component changes
	 */
	public void displayComponentAboutToChange() {
		
		if (myPanelHeading.isDisposed()) return;
						
		myCurrentPanel.applyEditorValue();
	}
	
	/**
	 * Sets the display for a new component shown
	 */
	public void displayComponentChanged() {
		
		if (myPanelHeading.isDisposed()) return;
		
		// Assumes a model and a current panel exist whenever the model raises this notification.
		myPanelHeading.setText(getDisplayText(myModel.getDisplayState()));
		updateStateDisplayText();
		
		myCurrentPanel.switchDisplayAttributeList(myModel.getDisplayAttributeList());
		
		layoutHeader();
	}

	private void layoutHeader() {
	
		layoutInfoPanel();
		myAttributesDisplay.layout(true);
	}
	
	/**
	 * Updates the changed attribute in the current panel
	 * @param inAttribute
	 */
	public void attributeChanged(IAttributeHolder inAttribute) {
		
		myCurrentPanel.updateAttribute(inAttribute);
	}

	/**
	 * Sets the grids so that the form level actions would be in effect
	 *
	 */
	public static void useFormActions() {
		if (myEditorActions != null)
			myEditorActions.useFormActions();
	}

	/**
	 * Sets the grids so that the document level actions would be in effect
	 *
	 */
	public static void useDocumentActions() {
		if (myEditorActions != null)
			myEditorActions.useDocumentActions();
	}

	/**
	 * Sets the grids so that the editor level actions would be in effect
	 *
	 */
	public static void useEditorActions() {
		if (myEditorActions != null)
			myEditorActions.useEditorActions();
	}
	
	/**
	 * Forces the focus onto the Property Inspector
	 */
	public static void returnFocusToPropertyView() {
		if (myParentView != null) {
			myParentView.forceFocus();
		}
	}
	
	/**
	 * Switches to the category grid and then expands its events node. The instanceof check guards
	 * the cast.
	 */
	public void changeToEventCategory()
	{
		setViewOption(viewOption_Categorized);
		if( myCategoryPanel != null && 
			myCategoryPanel instanceof CategoryGrid)
		{
			((CategoryGrid)myCategoryPanel).openEventsNode();
		}
	}
}
