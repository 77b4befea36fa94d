/*
 * Builds the layout, zoom, cursor-mode, device and editing actions of an MXML design editor, keeps
 * their enabled and checked states current, and places them in the Modify menu, the design context
 * menu and the key-binding service. setDesignEditor binds one editor at a time. updateModel then
 * hooks MXMLModelListener to that editor's model, and its selection events flow into
 * changeSelection, which turns the selection into a bit mask that enables or disables actions.
 * Many actions read the shared fields myEditor, myMXMLModel, mySelection and mySelectionState when
 * they run, and wrap model changes in beginEditBatch/endEditBatch pairs. A key listener on the
 * design widget nudges items, scrolls, and switches cursor modes.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.editor.ICursorModeChangeListener;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;
import com.adobe.flexbuilder.mxml.editor.ui.actions.AbstractItemRendererAction;
import com.adobe.flexbuilder.mxml.editor.ui.actions.CreateItemRendererAction;
import com.adobe.flexbuilder.mxml.editor.ui.actions.EditItemRendererAction;
import com.adobe.flexbuilder.mxml.editor.ui.actions.GenerateSkinAction;
import com.adobe.flexbuilder.mxml.editor.ui.actions.GoToSkinDefinitionAction;
import com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationManager;
import com.adobe.flexbuilder.mxml.editor.views.multiplatform.DesignConfigurationAdapter;
import com.adobe.flexbuilder.mxml.editor.wrappers.IRendererWrapper;
import com.adobe.flexbuilder.mxml.editor.wrappers.RendererWrapperFactory;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.externaleditors.IFlashResponseListener;
import com.adobe.flexide.externaleditors.actions.ComponentEditInFlashAction;
import com.adobe.flexide.externaleditors.actions.SWFLoaderEditInFlashAction;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/** Manages the "Modify" actions for the Design View, including the menu
 * for manipulating layout. */
public class ModifyActions implements ICursorModeChangeListener
{
    /**
     * Passed to MagnifyAction for the default zoom action, which gets the text "100%" and a
     * definition id ending in "Magnify100"; registerActions binds that action to keys.
     */
    private static final String DEFAULT_MAGNIFICATION = "100";

    /**
     * The one design editor whose actions are live; it is null until setDesignEditor is called,
     * and again after setDesignEditor(null). Many run methods dereference it without a null check,
     * so they can only run while an editor is bound.
     */
    private MXMLDesignEditor myEditor = null;
    /**
     * The design widget that KeyPressTasks has attached its key listener to, or null. changeEditor
     * compares widgets against this field, so the listener is added at most once and is removed
     * only from the widget that holds it.
     */
    private Control myFlashWidget;
    /**
     * Model of the bound editor. It is replaced only through updateModel, so the model listener
     * always moves with it. The batch edits of the alignment, sizing, nudge and handler actions
     * all go through this model.
     */
    private IMXMLModel myMXMLModel = null;
    /**
     * Single listener instance that is re-registered on each new model; changeMXMLModel needs the
     * old model to unhook it.
     */
    private MXMLModelListener myModelListener;

    /**
     * Last selection that determineSelectionState judged valid, or null for an empty, mixed or
     * invalid selection. changeSelection sets it together with mySelectionState, the STATE_ bit
     * mask of that same selection.
     */
    private DesignModelSelection mySelection = null;
    private int mySelectionState;
    /**
     * Whether container borders are shown. It is read from the preference in the constructor,
     * pushed to each editor in updateModel and reset, and flipped by ShowObjectBordersAction.
     */
    private boolean myBordersShowing;

    private IAction myAlignLeftAction;
    private IAction myAlignRightAction;
    private IAction myAlignTopAction;
    private IAction myAlignBottomAction;
    private IAction myAlignVerticalCentersAction;
    private IAction myAlignHorizontalCentersAction;
    private IAction myAlignBaselinesAction;
    private IAction myMakeSameWidthAction;

    private IAction myZoomInAction;
    private IAction myZoomOutAction;
    private IAction myMagnifyActions;
    private IAction myZoomFitWindowAction;
    private IAction mySetPanModeAction;
    private IAction mySetSelectModeAction;
    private IAction mySetZoomModeAction;

    private IAction mySwitchOrientationAction;
    private IAction myFullScreenSizeAction;
    private IAction myUsableScreenSizeAction;
    private IAction myMakeSameHeightAction;
    private IAction myShowObjectsBordersAction;
    private IAction myExpandContainersAction;
    private IAction myRefreshAction;
    private ToggleSnappingAction myToggleSnappingAction;
    private ToggleConstraintsAction myToggleConstraintsAction;
    private IAction myDefaultMagnifyAction;
    private IAction myEditStyleAction;

    private IAction mySWFLoaderEditInFlashAction;
    private IAction myComponentEditInFlashAction;

    private IAction myMakeStatePropertiesGlobalAction;
    private GoToSkinDefinitionAction myEditSkinAction;
    private GenerateSkinAction myGenerateSkinAction;
    private IAction myGenerateEventHandlerAction;

    /**
     * Replaced each time addDeviceMenu runs; the device-list listener refills whichever manager
     * this field holds when the list changes.
     */
    private MenuManager myDeviceMenuManager;

    /**
     * Holds the key listener and the mode that space-bar panning returns to; it is attached to a
     * widget through changeEditor.
     */
    private KeyPressTasks myNudgeItemsTask;

    private AbstractItemRendererAction myCreateItemRendererAction;
    private AbstractItemRendererAction myEditItemRendererAction;

    /**
     * Bit flags combined into a selection state. One movable visual component gives 1|4|8 = 13.
     * Two items where only the first is movable give (13 & 5) | 2 = 7, which enables the resize
     * items but not the alignment items.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_VALID_SELECTION = 1;
    private static final int STATE_MULTI_SELECTION = 2;
    private static final int STATE_RESIZEABLE = 4;
    private static final int STATE_MOVEABLE = 8;

    /**
     * Preference key for border visibility; ShowObjectBordersAction writes the toggled value back
     * under the same key.
     */
    private static String PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS = "PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS"; //$NON-NLS-1$

    public ModifyActions()
    {
    	// Forces the preference default to true when it is not already true, so a user who never
    	// set the value sees borders; a stored value still wins on the read that follows.
    	if(!MXMLPlugin.getDefault().getPluginPreferences().getDefaultBoolean(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS))
    		MXMLPlugin.getDefault().getPluginPreferences().setDefault(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS, true);
    	myBordersShowing = MXMLPlugin.getDefault().getPluginPreferences().getBoolean(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS);

        // The actions are built after myBordersShowing is read, because ShowObjectBordersAction
        // sets its check mark from that field in its own constructor.
        myAlignLeftAction = new AlignLeftAction();
        myAlignRightAction = new AlignRightAction();
        myAlignTopAction = new AlignTopAction();
        myAlignBottomAction = new AlignBottomAction();
        myAlignVerticalCentersAction = new AlignVerticalCentersAction();
        myAlignHorizontalCentersAction = new AlignHorizontalCentersAction();
        myAlignBaselinesAction = new AlignBaselinesAction();
        myMakeSameWidthAction = new MakeSameWidthAction();
        myMakeSameHeightAction = new MakeSameHeightAction();
        myZoomOutAction = new ZoomOutAction();
        myZoomInAction = new ZoomInAction();
        myMagnifyActions = new MagnifyActions();
        myZoomFitWindowAction = new ZoomFitWindowAction();
        mySetPanModeAction = new SetPanModeAction();
        mySetSelectModeAction = new SetSelectModeAction();
        mySetZoomModeAction = new SetZoomModeAction();
        myDefaultMagnifyAction =  new MagnifyAction(DEFAULT_MAGNIFICATION);
        mySwitchOrientationAction = new SwitchOrientationAction();
        myFullScreenSizeAction = new FullScreenSizeAction();
        myUsableScreenSizeAction = new UsableScreenSizeAction();
        myEditStyleAction = new EditStyleAction();
        mySWFLoaderEditInFlashAction = new MySWFLoaderEditInFlashAction();
        myComponentEditInFlashAction = new MyComponentEditInFlashAction();
        myShowObjectsBordersAction = new ShowObjectBordersAction();
        myExpandContainersAction = new ExpandContainersAction();
        myRefreshAction = new RefreshAction();
        myToggleSnappingAction = new ToggleSnappingAction();
        myToggleConstraintsAction = new ToggleConstraintsAction();

        // No widget is attached here; the key listener reaches a design widget only when reset
        // passes the current editor to changeEditor.
        myNudgeItemsTask = new KeyPressTasks();
        myModelListener = new MXMLModelListener();

        myGenerateEventHandlerAction = new GenerateEventHandlerAction();
        myMakeStatePropertiesGlobalAction = new MakeStatePropertiesGlobalAction();
        myEditSkinAction = new GoToSkinDefinitionAction();
        myGenerateSkinAction = new GenerateSkinAction(true);
        myCreateItemRendererAction = new CreateItemRendererAction();
        myEditItemRendererAction = new EditItemRendererAction();

        // Every selection-dependent and editor-dependent item starts disabled.
        // enableMobileItems(false) does not read the editor, so calling it while myEditor is still
        // null works.
        disableAllItems(); // starts out disabled
    }

    /**
     * Each getter returns the single shared instance, so other UI that contributes the action sees
     * the same enabled state that changeSelection keeps up to date.
     */
    public IAction getMySWFLoaderEditInFlashAction()
    {
    	return mySWFLoaderEditInFlashAction;
    }

    public IAction getMyComponentEditInFlashAction()
    {
    	return myComponentEditInFlashAction;
    }

    public IAction getEditSkinAction()
    {
    	return myEditSkinAction;
    }

    public IAction getGenerateSkinAction()
    {
    	return myGenerateSkinAction;
    }

    public IAction getMakeStatePropertiesGlobalAction()
    {
    	return myMakeStatePropertiesGlobalAction;
    }

    public IAction getEditStyleAction()
    {
    	return myEditStyleAction;
    }

    public IAction getExpandContainersAction()
    {
    	return myExpandContainersAction;
    }

    /**
     * Undoes what the constructor, reset and setDesignEditor hooked up: the snapping preference
     * listener, the skin actions' design hooks, the key listener on the design widget, the model
     * and selection listeners, and this object as a cursor-mode listener.
     */
    public void dispose()
    {
    	myDesignMenuListener = null;
    	myToggleSnappingAction.dispose();
    	myEditSkinAction.uninstallDesignAction();
    	myGenerateSkinAction.uninstallDesignAction();
        // Passing the current editor as the old one removes the key listener only if that editor's
        // widget is the one recorded in myFlashWidget; the null new editor attaches nothing.
        myNudgeItemsTask.changeEditor(myEditor, null);
        myModelListener.changeMXMLModel(myMXMLModel, null);
        if (myEditor != null)
        {
        	myEditor.removeListener(this);
        }
        myFlashWidget = null;
    }

    /** Called when the active design editor changes. */
    public void setDesignEditor(MXMLDesignEditor inEditor)
    {
        // Constraint state goes to the new editor first. changeEditor ignores null and otherwise
        // schedules its update as a UI job, so that update takes effect after the rest of this
        // method.
        myToggleConstraintsAction.changeEditor(inEditor);
        // The previous editor is told to drop its reference to these actions before the field is
        // replaced.
        if (myEditor != null)
        {
            myEditor.setModifyActions(null);
        }
        myEditor = inEditor;
        if (myEditor != null)
        {
            // Seeds the three cursor-mode check marks from the editor's current mode before
            // listening for later changes.
            int cursorMode = myEditor.getMode();
            cursorModeChanged(cursorMode);
            myEditor.addListener(this);
        }
        IMXMLModel theModel = null;
        if (myEditor != null)
        {
            // If fetching the model throws, the error is logged and theModel stays null, so
            // updateModel disables every item as if no editor were bound.
            try
            {
                theModel = myEditor.getMXMLEditor().getModel();

                enableDesignItems(true);
                enableMobileItems(true);
                myEditor.setModifyActions(this);
                if (myEditor.getController() != null)
                {
                	DesignViewDebug.ourActiveSurface = myEditor.getController().getDesignSurface();
                }
            }
            catch (Exception inException)
            {
                MXMLPlugin.log("Could not get MXML model for editor", inException); //$NON-NLS-1$
            }
        }
        // Also runs for a null editor, which detaches the listeners from the previous model and
        // clears the selection.
        updateModel(theModel);
    }

    /**
     * Moves the listeners from the old model to the new one before storing it, then recomputes the
     * selection. A non-null model requires a bound editor, because the borders and skin actions
     * read myEditor; both callers pass only a model taken from myEditor.
     */
    private void updateModel(IMXMLModel newModel)
    {
        myModelListener.changeMXMLModel(myMXMLModel, newModel);
        myMXMLModel = newModel;
        if (myMXMLModel == null)
        {
            disableAllItems();
            changeSelection(null);
        }
        else
        {
            // Reads the model's current selection directly, because the selection listener reports
            // only later changes.
            changeSelection(myMXMLModel.getSelectionProvider().getSelection());
            myEditor.showContainerBorders(myBordersShowing);
        }
        // Both skin actions receive the current editor and model in either branch, including nulls
        // when no model is bound.
        myGenerateSkinAction.installDesignAction(myEditor, myMXMLModel);
        myEditSkinAction.installDesignAction(myEditor, myMXMLModel);
    }

    /** Re-applies the key listener, constraints and borders to the current editor. */
    public void reset()
    {
        // A null old editor makes changeEditor only attach. If the current widget is already
        // recorded in myFlashWidget, the listener is not added a second time.
        myNudgeItemsTask.changeEditor(null, myEditor);
        myToggleConstraintsAction.changeEditor(myEditor);
        if (myEditor != null)
        {
            myEditor.showContainerBorders(myBordersShowing);
        }
    }

    /** Create the "Modify" menu for the menu bar. */
    public void createMenu(IMenuManager inMenuManager)
    {
        IMenuManager modifyMenu = new MenuManager(Messages.getString("ModifyActions.MenuTitle")); //$NON-NLS-1$
        // The Modify menu is inserted after the contribution with that id in the parent manager.
        inMenuManager.insertAfter("com.adobe.flexbuilder.mxml.editor.source", modifyMenu); //$NON-NLS-1$
        myDesignMenuListener = new DesignMenuListener();
        modifyMenu.addMenuListener(myDesignMenuListener);
        // With remove-all-when-shown the menu is emptied before each display and
        // DesignMenuListener refills it, so items that depend on the SDK, the project or the
        // states syntax follow the editor bound at that moment.
        modifyMenu.setRemoveAllWhenShown(true);
    }

    /**
     * Fills the Modify menu each time it opens. It reads myEditor without a null check, through
     * canSkin, canExpandContainers, addMultiPlatformItems and the states check, so the menu must
     * only open while an editor is bound.
     */
    class DesignMenuListener implements IMenuListener 
    {

		@Override
		public void menuAboutToShow(IMenuManager modifyMenu)
		{
			modifyMenu.add(myAlignLeftAction);
	        modifyMenu.add(myAlignVerticalCentersAction);
	        modifyMenu.add(myAlignRightAction);
	        modifyMenu.add(new Separator());
	        modifyMenu.add(myAlignTopAction);
	        modifyMenu.add(myAlignHorizontalCentersAction);
	        modifyMenu.add(myAlignBottomAction);
	        modifyMenu.add(myAlignBaselinesAction);
	        modifyMenu.add(new Separator());
	        modifyMenu.add(myMakeSameWidthAction);
	        modifyMenu.add(myMakeSameHeightAction);
	        modifyMenu.add(new Separator());
	        modifyMenu.add(myZoomInAction);
	        modifyMenu.add(myZoomOutAction);
	        addMagnificationMenu(modifyMenu);
	        modifyMenu.add(new Separator());
	        addMultiPlatformItems(modifyMenu);
	        modifyMenu.add(new Separator());
	        modifyMenu.add(myGenerateEventHandlerAction);
	        // Skin items appear only for SDK version 4 or later, as decided by canSkin.
	        if (canSkin())
	        {
	        	modifyMenu.add(new Separator());
	        	modifyMenu.add(myGenerateSkinAction);
	            modifyMenu.add(myEditSkinAction);
	        }
	        modifyMenu.add(new Separator());
	        modifyMenu.add(myShowObjectsBordersAction);
	        // Expand Containers is offered only when the SDK's major version equals that of
	        // version 3.
	        if (canExpandContainers())
	        {
	        	modifyMenu.add(myExpandContainersAction);
	        }
	        modifyMenu.add(myToggleSnappingAction);
	        modifyMenu.add(myRefreshAction);
	        // The apply-to-all-states item appears only when the editor reports the enhanced
	        // states syntax.
	        if (myEditor.isEnhancedStatesSyntaxEnabled())
	        {
		        modifyMenu.add(new Separator());
		        modifyMenu.add(myMakeStatePropertiesGlobalAction);
	        }
	        modifyMenu.add(new Separator());
	        // Named group marker where other contributions can add items at the end of the menu.
	        modifyMenu.add(new GroupMarker("additions")); //$NON-NLS-1$
		}

    }

    /**
     * Created in createMenu; dispose clears only this reference.
     */
    private DesignMenuListener myDesignMenuListener;

    /**
     * Adds extension-defined items for one selected component that has a class name. Each
     * parameter whose mode is empty or contains "contextMenu" or "all" gets its configuration
     * bound to the component, and only configurations whose evaluateContext returns true produce a
     * CustomAction. A separator is added once, before the first such item, so none appears when no
     * item qualifies.
     */
    private void addCustomMenuItems(IMenuManager modifyMenu) {
    	if (mySelection == null || mySelection.size() != 1)
    			return;

    	Object theItem = mySelection.getFirstElement();
    	if ( !(theItem instanceof IComponentInstance)) {
    		return;
    	}

    	IComponentInstance mxmlItem = (IComponentInstance)theItem;
    	String className = mxmlItem.getAsClass();
    	if (className == null) {
    		return;
    	}

    	 // Parameters are looked up by the component's class name through the extension-point
    	 // manager singleton; null or an empty array means there is nothing to add.
    	 IComponentConfigurationParameter[] params =
    		DesignViewExtensionPointManager.getInstance().getConfigurationParameters(className);

    	 if (params != null && params.length > 0) {

    		 boolean addedSeparator = false;
    		 for (int i = 0; i < params.length; i++) {

    			 String mode = params[i].getMode();
                 if (mode.equals("") //$NON-NLS-1$
                     || mode.contains("contextMenu") //$NON-NLS-1$
                     || mode.contains("all")) //$NON-NLS-1$
                 {

        			 IComponentConfiguration fConfiguration = params[i].getComponentConfiguration();
        			 // The configuration is pointed at this component before evaluateContext, so
        			 // both the check and a later run act on the current selection.
        			 fConfiguration.setComponentInstance(mxmlItem);
        			 if (fConfiguration.evaluateContext()) {
        				 if(!addedSeparator) {
        					addedSeparator = true;
        		   	 		modifyMenu.add(new Separator());
        		 		 }

        			 CustomAction customAction = new CustomAction(params[i].getDisplayString());
        			 modifyMenu.add(customAction);
        			 customAction.setConfiguration(fConfiguration);
        		 }
    	 		}
    		}
    	}
    }

    /**
     * Always adds both renderer actions, then enables them only for a single selection whose
     * code-model class passes enableDVContextMenuItemsFor, when the project allows renderers.
     * Create is enabled whenever those checks hold; Edit is enabled only when the wrapper for the
     * "itemRenderer" property reports it is bound. Every other case falls through to disabling
     * both.
     */
    private void addItemRendererMenu(IMenuManager modifyMenu)
    {
        modifyMenu.add(new Separator());

        modifyMenu.add(myCreateItemRendererAction);
        modifyMenu.add(myEditItemRendererAction);

        if (RendererUtility.allowedForProject() && mySelection != null && mySelection.size() == 1)
        {
            Object[] items = mySelection.toArray();
            IComponentInstance component = (IComponentInstance) items[0];
            // Code-model reads are made while holding the shared lock from CMFactory; the other
            // code-model lookups in this class take the same lock.
            synchronized(CMFactory.getLockObject())
            {
                IClassDefinition tag = component.getCodeModelClass();
                if (com.adobe.flexbuilder.mxml.editor.code.RendererUtility.enableDVContextMenuItemsFor(tag))
                {
                    IRendererWrapper rendererWrapper = RendererWrapperFactory.getRendererWrapper(component, "itemRenderer"); //$NON-NLS-1$
                    boolean isRendererBound = rendererWrapper.isBound();

                    myCreateItemRendererAction.setRendererWrapper(rendererWrapper);
                    myEditItemRendererAction.setRendererWrapper(rendererWrapper);

                    myCreateItemRendererAction.setEnabled(true);
                    myEditItemRendererAction.setEnabled(isRendererBound);
                    
                    // Returning from inside the lock means the disabling code below runs only when
                    // a check fails.
                    return;
                }
            }            
        }

        myCreateItemRendererAction.setEnabled(false);
        myEditItemRendererAction.setEnabled(false);        
    }

    /**
     * Offers an add or edit handler item for one selected component whose class has
     * DefaultTriggerEvent metadata. The handler action's fields are cleared first, so values from
     * an earlier selection never reach its run method. If the component already has an
     * event-attribute property of that name, its value and attribute are stored and the label
     * reads as edit; otherwise it reads as add.
     */
    private void addEventsMenu(IMenuManager modifyMenu)
    {
        if (mySelection == null)
            return;

        modifyMenu.add(new Separator());

        Object[] items = mySelection.toArray();
        GenerateEventHandlerAction handlerAction = (GenerateEventHandlerAction) myGenerateEventHandlerAction;

        handlerAction.setEventName(null);
        handlerAction.setEventValue(null);
        handlerAction.setAttribute(null);
        handlerAction.setComponentInstance(null);        

        if (items.length == 1)
        {
            IComponentInstance component = (IComponentInstance) items[0];

            synchronized (CMFactory.getLockObject())
            {
                IClassDefinition iClass = component.getCodeModelClass();
                IMetaTag[] metaTags = iClass.getMetaTagsByName("DefaultTriggerEvent"); //$NON-NLS-1$
                if (metaTags.length > 0)
                {
                    handlerAction.setComponentInstance(component);

                    List<? extends IMXMLProperty> properties = component.getProperties();
                    boolean propertyExists  = false;
                    // Only the first DefaultTriggerEvent tag is used; its value names the event,
                    // for example "click".
                    String defaultEventName = metaTags[0].getValue();
                    for (IMXMLProperty property : properties)
                    {
                        ITagAttribute propertyAttr = component
                                .getPropertyInfo(property.getPropertyName());
                        if (propertyAttr instanceof ITagEventAttribute && 
                                property.getPropertyName().equals(defaultEventName))
                        {
                            propertyExists = true;
                            handlerAction.setEventValue(property.getStringValue());
                            handlerAction.setAttribute((ITagEventAttribute) propertyAttr);
                            break;
                        }
                    }

                    handlerAction.setEventName(defaultEventName);
                    // Upper-cases the first letter for the label, so "click" becomes "Click"; an
                    // empty event name would make charAt throw.
                    String eventName = Character.toUpperCase(defaultEventName.charAt(0))
                            + defaultEventName.substring(1);

                    if (propertyExists)
                    {
                        handlerAction.setText(MessageFormat.format(
                                Messages.getString("ModifyActions.EditEventHandler"), //$NON-NLS-1$
                                        eventName));
                    }
                    else
                    {
                        handlerAction.setText(MessageFormat.format(
                            Messages.getString("ModifyActions.AddEventHandler"), //$NON-NLS-1$
                                    eventName));
                    }

                    modifyMenu.add(handlerAction);
                }
            }
        }
    }

    /**
     * myMagnifyActions is a placeholder so the submenu has an entry before it first opens;
     * fillMagnificationMenu removes it and lists the real zoom levels each time the submenu is
     * about to show.
     */
    private void addMagnificationMenu(IMenuManager modifyMenu)
    {
        MenuManager magMenuMgr = new MenuManager(Messages
                .getString("ModifyActions.Magnification"), "magnification"); //$NON-NLS-1$ //$NON-NLS-2$

        magMenuMgr.add(myMagnifyActions);

        magMenuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillMagnificationMenu(manager);
            }
        });

        modifyMenu.add(magMenuMgr);
    }

    /**
     * Rebuilds the list from the editor on every opening and checks the entry whose text matches
     * the current zoom. With magnifications ["50", "100", "200"] and current "100", only "100%" is
     * checked; when the current value is "fit", the fit-window item is checked instead. New
     * MagnifyAction objects are created on each opening.
     */
    protected void fillMagnificationMenu(IMenuManager manager) {

        ArrayList<String> magnificationsList = myEditor.getMagnifications();
        String currentZoom = myEditor.getUIMagnification();


        manager.removeAll();

        for (String zoom : magnificationsList) {
            MagnifyAction magAction = new MagnifyAction(zoom);
            manager.add(magAction);
            magAction.setChecked(currentZoom.equals(zoom));
        }

        manager.add(myZoomFitWindowAction);
        myZoomFitWindowAction.setChecked(currentZoom.equals("fit")); //$NON-NLS-1$

    }

    /**
     * Device items appear only inside a multi-platform project; the orientation and screen-size
     * items also need the editor to adapt to screen size.
     */
    private void addMultiPlatformItems(IMenuManager inMenuManager)
    {
    	if (myEditor.withinMultiPlatformProject())
    	{
	    	inMenuManager.add(new Separator());
	    	addDeviceMenu(inMenuManager);
	    	if (myEditor.adaptsToScreenSize())
	    	{
	    		inMenuManager.add(mySwitchOrientationAction);
	    		addScreenSizeMenu(inMenuManager);
	    	}
    	}
    }

    /**
     * Builds a new device submenu, fills it from the configuration manager, and on each opening
     * checks the action whose text equals the current device name. A listener on the configuration
     * manager empties and refills the manager held in myDeviceMenuManager when the device list
     * changes.
     */
    private void addDeviceMenu(IMenuManager inMenuManager)
    {
    	myDeviceMenuManager = new MenuManager(Messages.getString("ModifyActions.Device"));  //$NON-NLS-1$

    	populateDeviceMenu();

    	inMenuManager.add(myDeviceMenuManager);

    	myDeviceMenuManager.addMenuListener(new IMenuListener()
    	{
    		public void menuAboutToShow(IMenuManager manager)
    		{
    			String currentDevice = myEditor.getConfigurationManager().getCurrentDeviceName();
    			IContributionItem[] items = manager.getItems();
    			for (IContributionItem deviceItem : items)
    			{
    				if (deviceItem instanceof ActionContributionItem)
    				{
    					IAction deviceAction = ((ActionContributionItem) deviceItem).getAction();
    					// Matching is by displayed text, so an action is checked only when its
    					// text equals the name the configuration manager reports.
    					boolean isCurrentDevice = deviceAction.getText().equals(currentDevice);
    					deviceAction.setChecked(isCurrentDevice);
    				}
    			}
    		}

    	});

    	myEditor.getConfigurationManager().addListener(new DesignConfigurationAdapter()
    	{
    		public void deviceListChanged(ConfigurationManager inConfiguration)
    		{
    			myDeviceMenuManager.removeAll();
    			populateDeviceMenu();
    		}    		
    	});
    }

    /**
     * Adds one SetDeviceAction per device name; nothing is added when there is no editor, no
     * configuration manager or no name list.
     */
    private void populateDeviceMenu()
    {
        if (myEditor != null && myEditor.getConfigurationManager() != null)
        {
            String[] deviceNames = myEditor.getConfigurationManager().getDeviceNames();
            if (deviceNames != null)
            {
                for (String name : deviceNames)
                {
                    // a trailing '@' keeps the text after the name's own '@'
                    // from being taken as an accelerator
                    if (name.contains("@")) //$NON-NLS-1$
                    {
                        name += "@"; //$NON-NLS-1$
                    }
                    myDeviceMenuManager.add(new SetDeviceAction(name));
                }
            }
        }
    }

    /**
     * The two size actions behave as a radio pair: on each opening exactly one is checked,
     * following the configuration manager's full-screen flag.
     */
    private void addScreenSizeMenu(IMenuManager inMenuManager)
    {
    	MenuManager screenMenuMgr =
    		new MenuManager(Messages.getString("ModifyActions.ScreenSize")); //$NON-NLS-1$

    	screenMenuMgr.add(myFullScreenSizeAction);
    	screenMenuMgr.add(myUsableScreenSizeAction);

    	inMenuManager.add(screenMenuMgr);

    	screenMenuMgr.addMenuListener(new IMenuListener()
    	{

    		public void menuAboutToShow(IMenuManager manager)
    		{
    			if (myEditor.getConfigurationManager().getUseFullScreen())
    			{
    				myFullScreenSizeAction.setChecked(true);
    				myUsableScreenSizeAction.setChecked(false);
    			}
    			else
    			{
    				myFullScreenSizeAction.setChecked(false);
    				myUsableScreenSizeAction.setChecked(true);
    			}
    		}
    	});
    }
    
    /** Add items from this manager to the context menu */
    public void addContextualMenuItems(IMenuManager inMenuManager)
    {  	
        // Alignment items need a multi-selection whose members are all movable, and resize items
        // one whose members are all resizable, as folded together by determineSelectionState; a
        // single item gets neither group.
        if ((mySelectionState & STATE_MULTI_SELECTION) != 0)
        {

            if ((mySelectionState & STATE_MOVEABLE) != 0)
            {
                inMenuManager.add(new Separator());
                inMenuManager.add(myAlignLeftAction);
                inMenuManager.add(myAlignVerticalCentersAction);
                inMenuManager.add(myAlignRightAction);
                inMenuManager.add(new Separator());
                inMenuManager.add(myAlignTopAction);
                inMenuManager.add(myAlignHorizontalCentersAction);
                inMenuManager.add(myAlignBottomAction);
                inMenuManager.add(myAlignBaselinesAction);
            }
            if ((mySelectionState & STATE_RESIZEABLE) != 0)
            {
                inMenuManager.add(new Separator());
                inMenuManager.add(myMakeSameWidthAction);
                inMenuManager.add(myMakeSameHeightAction);
            }
        }
        // Zoom, magnification and multi-platform items are added for every selection state,
        // including no selection.
        inMenuManager.add(new Separator());
        inMenuManager.add(myZoomInAction);
        inMenuManager.add(myZoomOutAction);
        addMagnificationMenu(inMenuManager);
        addMultiPlatformItems(inMenuManager);
        
        // The custom, event and renderer helpers each check the selection themselves; the renderer
        // helper adds its two actions even when it leaves them disabled.
        addCustomMenuItems(inMenuManager);
        
        addEventsMenu(inMenuManager);

        addItemRendererMenu(inMenuManager);

        // add the Flash editing actions for a single selected component
		if ((mySelection != null) && (mySelection.size() == 1)) 
		{
	    	Object theItem = mySelection.getFirstElement();
	    	if ( theItem instanceof IComponentInstance) {

	    		IComponentInstance mxmlItem = (IComponentInstance)theItem;
	    		String className = mxmlItem.getAsClass();
	        	if (className != null)
	        	{
	        		// Strips the package, so "mx.controls.SWFLoader" becomes "SWFLoader"; a name
	        		// without a dot is kept whole.
	        		int dotIndex = className.lastIndexOf('.');
	        		if (dotIndex != -1)
	        			className = className.substring(dotIndex + 1);

	        		if (className.equals("SWFLoader")) //$NON-NLS-1$
	        		{
	        			inMenuManager.add(mySWFLoaderEditInFlashAction);
	        		}
	        		else if (myComponentEditInFlashAction.isEnabled())
	        		{
	        			inMenuManager.add(myComponentEditInFlashAction);
	        		}
	        	}
        	}
        }
    }
    
    /**
     * Passes the bound editor's SDK to the constraints action, which disables constraints below
     * version 3; without an editor it does nothing.
     */
    public void sdkChanged()
    {
    	if (myEditor != null)
    	{
    		IFlexSDK sdk = myEditor.getFlexSDK();
    		myToggleConstraintsAction.sdkChanged(sdk);
    	}
    }
    
    /**
     * Turns off every selection-dependent and editor-dependent group; used at construction and
     * whenever no model is bound.
     */
    private void disableAllItems()
    {
        enableAlignmentItems(false);
        enableResizeItems(false);
        enableDesignItems(false);
        enableMobileItems(false);
    }

	/**
	 * Seven alignment actions share one flag; changeSelection enables them only for a movable
	 * multi-selection.
	 */
	private void enableAlignmentItems(boolean inEnable)
	{
		myAlignLeftAction.setEnabled(inEnable);
		myAlignRightAction.setEnabled(inEnable);
		myAlignTopAction.setEnabled(inEnable);
		myAlignBottomAction.setEnabled(inEnable);
		myAlignVerticalCentersAction.setEnabled(inEnable);
		myAlignHorizontalCentersAction.setEnabled(inEnable);
		myAlignBaselinesAction.setEnabled(inEnable);
	}

    private void enableResizeItems(boolean inEnable)
    {
        myMakeSameWidthAction.setEnabled(inEnable);
        myMakeSameHeightAction.setEnabled(inEnable);
    }
    
    /**
     * Covers the borders and constraints toggles; the constraints action may later be disabled
     * again by changeEditor or sdkChanged when the SDK is below version 3.
     */
    private void enableDesignItems(boolean inEnable)
    {
        myShowObjectsBordersAction.setEnabled(inEnable);
        myToggleConstraintsAction.setEnabled(inEnable);
    }

    /**
     * Only the orientation action is managed here. Enabling requires a bound editor; outside a
     * multi-platform project the action keeps whatever enabled state it had.
     */
    private void enableMobileItems(boolean inEnable)
    {
    	if (inEnable)
    	{
        	if (myEditor.withinMultiPlatformProject())
        	{
    	    	if (myEditor.adaptsToScreenSize())
    	    		mySwitchOrientationAction.setEnabled(true);
    	    	else
    	    		mySwitchOrientationAction.setEnabled(false);
        	}
    	}
    	else
    	{
    		mySwitchOrientationAction.setEnabled(false);
    	}
    }
    
    /**
     * Recomputes the selection state and every selection-dependent enabled flag, then stores the
     * selection only if it was judged valid. Actions whose isEnabled is overridden are passed
     * their own computed value through setEnabled, which writes the result into the Action's
     * stored flag and fires a property change so menus showing the action update. With no editor,
     * the skin and expand items are forced off.
     */
    private void changeSelection(DesignModelSelection inSelection)
    {
        int state = determineSelectionState(inSelection == null ? null : inSelection.toArray());

        enableAlignmentItems((state & STATE_MULTI_SELECTION) != 0 && (state & STATE_MOVEABLE) != 0);
        enableResizeItems((state & STATE_MULTI_SELECTION) != 0 && (state & STATE_RESIZEABLE) != 0);
        myEditStyleAction.setEnabled(myEditStyleAction.isEnabled());
        if (myEditor != null)
        {
        	myEditSkinAction.setEnabled(myEditor.isSkinEditEnabled());
        	myGenerateSkinAction.setEnabled(myEditor.isGenerateSkinEnabled());
        	myExpandContainersAction.setEnabled(myEditor.isExpandedContainersEnabled());
        }
        else
        {
        	myEditSkinAction.setEnabled(false);
        	myGenerateSkinAction.setEnabled(false);
        	myExpandContainersAction.setEnabled(false);
        }

        mySelectionState = state;
        mySelection = (state & STATE_VALID_SELECTION) != 0 ? inSelection : null;

        // The Flash and state actions are refreshed only after mySelection is stored, because
        // their isEnabled methods read it; the style action reads only the editor.
        mySWFLoaderEditInFlashAction.setEnabled(
        	mySWFLoaderEditInFlashAction.isEnabled());
        myComponentEditInFlashAction.setEnabled(
        	myComponentEditInFlashAction.isEnabled());
        myMakeStatePropertiesGlobalAction.setEnabled(
        		myMakeStatePropertiesGlobalAction.isEnabled());
    }

    /**
     * Folds the per-item states into one. The first item's state is taken as is; every later item
     * is ANDed in and marks the result as a multi-selection; any item with no state makes the
     * whole selection STATE_NONE. A null or empty array also gives STATE_NONE, and every element
     * is cast to IMXMLItem.
     */
    private int determineSelectionState(Object[] inSelectedItems)
    {
        int selectionState = STATE_NONE;
        if (inSelectedItems != null)
        {
            for (int i = 0; i < inSelectedItems.length; i++)
            {
                 // handles multi-selection offensively by checking the
                // capabilities of every item and only enabling them if
                // they're all good
                int itemState = determineItemState((IMXMLItem)inSelectedItems[i]);
                if (itemState == STATE_NONE)
                {
                    selectionState = STATE_NONE;
                    break;
                }
                else if (i == 0)
                {
                    selectionState = itemState;
                }
                else
                {
                    selectionState &= itemState;
                    selectionState |= STATE_MULTI_SELECTION;
                }
            }
        }
        return selectionState;
    }
    
    /**
     * A valid, visual component instance is always resizable. It is also movable only when its
     * content parent is a component and the editor reports absolute positioning for it. Anything
     * else, including null, yields STATE_NONE.
     */
    private int determineItemState(IMXMLItem inItem)
    {
        if (inItem != null && inItem.isValid() && 
                inItem instanceof IComponentInstance && 
                ((IComponentInstance)inItem).isVisual())
        {
            int itemState = STATE_VALID_SELECTION;
            itemState |= ModifyActions.STATE_RESIZEABLE;
            if (isItemMovable(inItem, myEditor))
                itemState |= ModifyActions.STATE_MOVEABLE;
            return itemState;
        }
        return STATE_NONE;
    }
    
    /**
     * Static, so the editor is passed in; the result is false whenever the content parent is not a
     * component instance.
     */
    private static boolean isItemMovable(IMXMLItem inItem, MXMLDesignEditor passedEditor)
    {
    	boolean isMovable = false;
    	
    	IMXMLItem container = ModelUtils.getContentParent(inItem);
    	if (container instanceof IComponentInstance && inItem instanceof IComponentInstance)
    		isMovable = passedEditor.usesAbsolutePositioning((IComponentInstance)container, (IComponentInstance)inItem);
    	
		return isMovable;
    }

    /**
     * Returns global bounds in input order, so entry i belongs to component i; every element must
     * be an IComponentInstance.
     */
    private FloatRectangle [] determineGlobalBounds(Object[] inComponents)
    {
        FloatRectangle[] globalBounds = new FloatRectangle[inComponents.length];
        for (int i = 0; i < inComponents.length; i++)
        {
            globalBounds[i] = myEditor.getItemGlobalBounds((IComponentInstance)inComponents[i]);
        }
        return globalBounds;
    }

    /**
     * Compares each parent by reference with the first component's parent; needs at least one
     * element and is true for a single one.
     */
    private boolean haveSameParent(Object[] inComponents)
    {
        IMXMLItem firstParent = ((IComponentInstance)inComponents[0]).getParent();
        for (int i = 1; i < inComponents.length; i++)
        {
            IComponentInstance component = (IComponentInstance)inComponents[i];
            if (component.getParent() != firstParent)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same size to each component; the same-width and same-height actions pass -1 in
     * the slot of the dimension they do not set.
     */
    private void makeComponentsSameSize(Object[] inComponents, float inWidth, float inHeight)
    {
        for (int i = 0; i < inComponents.length; i++)
        {
            IComponentInstance component = (IComponentInstance)inComponents[i];
            myEditor.changeComponentSize(component, inWidth, inHeight);
        }
    }

    /**
     * Hands the editor the pixel width along with the percentage for each component; the height
     * variant below does the same for heights.
     */
    private void makeComponentsSamePercentWidth(Object[] inComponents, float inWidth, float inPercentWidth)
    {
        for (int i = 0; i < inComponents.length; i++)
        {
            IComponentInstance component = (IComponentInstance)inComponents[i];
            myEditor.changeComponentPercentWidth(component, inWidth, inPercentWidth);
        }
    }

    private void makeComponentsSamePercentHeight(Object[] inComponents, float inHeight, float inPercentHeight)
    {
        for (int i = 0; i < inComponents.length; i++)
        {
            IComponentInstance component = (IComponentInstance)inComponents[i];
            myEditor.changeComponentPercentHeight(component, inHeight, inPercentHeight);
        }
    }

    /**
     * Registers the actions that carry definition ids so their key bindings work. The magnify
     * entry is the 100 percent action built in the constructor. The custom, Flash, skin, style,
     * refresh, snapping and state actions are not registered here.
     */
    public void registerActions(IKeyBindingService service)
    {
        service.registerAction(myAlignLeftAction);
        service.registerAction(myAlignRightAction);
        service.registerAction(myAlignTopAction);
        service.registerAction(myAlignBottomAction);
        service.registerAction(myAlignVerticalCentersAction);
        service.registerAction(myAlignHorizontalCentersAction);
        service.registerAction(myAlignBaselinesAction);
        service.registerAction(myMakeSameWidthAction);
        service.registerAction(myMakeSameHeightAction);

        service.registerAction(myZoomInAction);
        service.registerAction(myZoomOutAction);
        service.registerAction(myDefaultMagnifyAction);
        service.registerAction(mySetPanModeAction);
        service.registerAction(mySetSelectModeAction);
        service.registerAction(mySetZoomModeAction);
        service.registerAction(myZoomFitWindowAction);

        service.registerAction(mySwitchOrientationAction);
        service.registerAction(myFullScreenSizeAction);
        service.registerAction(myUsableScreenSizeAction);
        service.registerAction(myShowObjectsBordersAction);
        service.registerAction(myToggleConstraintsAction);
        service.registerAction(myExpandContainersAction);
        service.registerAction(myGenerateEventHandlerAction);
        
        service.registerAction(myEditItemRendererAction);
        service.registerAction(myCreateItemRendererAction);
    }

    // cursor modes: 0 = select, 1 = pan, 2 = zoom
    public void cursorModeChanged(int newMode) 
    {
    	// Keeps the three mode actions mutually exclusive; a mode other than 0, 1 or 2 leaves all
    	// three unchecked.
    	mySetSelectModeAction.setChecked(newMode == 0);
    	mySetPanModeAction.setChecked(newMode == 1);
    	mySetZoomModeAction.setChecked(newMode == 2);
    }
    
    /**
     * True for SDK version 4 or later, using the version's compareTo; requires a bound editor.
     */
    private boolean canSkin()
    {
		if (myEditor.getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
		{
			return true;
		}		
		return false;	
	}
    
    /**
     * True only when the SDK's major version equals that of version 3, so older and newer SDKs
     * both get false.
     */
    private boolean canExpandContainers()
    {
		if (myEditor.getFlexSDK().getVersion().getMajor() == FlexProjectConstants.FLEX_VERSION_3.getMajor())
		{
			return true;
		}		
		return false;	
	}
    
    /**
     * Moves every selected item vertically so its baseline lines up with the first item's
     * baseline. An item's baseline offset comes from its baselinePosition property, and global
     * bounds convert between the design surface and each item's own y.
     */
    private class AlignBaselinesAction extends Action
    {
        public AlignBaselinesAction()
        {
            super(Messages.getString("ModifyActions.AlignBaselines")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.AlignBaselines"); //$NON-NLS-1$
        }       
        
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            float[] baselines = new float[items.length];
            float[] localTops = new float[items.length];
            for (int i = 0; i < items.length; i++)
            {
                IComponentInstance component = (IComponentInstance)items[i];
                String baselineStr = myEditor.getItemProperty(component, 
                    "baselinePosition"); //$NON-NLS-1$
                // A baseline that does not parse as a number falls back to the item's height,
                // which places the baseline at its bottom edge.
                try
                {
                    baselines[i] = Float.parseFloat(baselineStr);
                }
                catch (NumberFormatException e)
                {
                    // guess at default
                    String heightStr = myEditor.getItemProperty(component, "height"); //$NON-NLS-1$
                    baselines[i] = Float.parseFloat(heightStr);
                }
                String yStr = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
                localTops[i] = Float.parseFloat(yStr);
            }     
            
            // Global y of the anchor's baseline. Example: an anchor at global y 40 with baseline
            // 12 gives 52; an item at global y 100, local y 30 and baseline 20 moves to global 32,
            // local 32 - 100 + 30 = -38.
            float alignToBase = globalBounds[0].y + baselines[0];
            // All moves go into one edit batch, and the finally block closes it even if a change
            // throws.
            myMXMLModel.beginEditBatch();
            try
            {            
                for (int i = 0; i < items.length; i++)
                {
					IComponentInstance component = (IComponentInstance) items[i];
					float newYGlobal = alignToBase - baselines[i];
					float newYLocal = newYGlobal - globalBounds[i].y
							+ localTops[i];

					myEditor.changeComponentYLocation(component, newYLocal);
				}
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }        
    }    
    
    /**
     * Lines up bottom edges with the first selected item's bottom. run reads mySelection without a
     * null check, so it relies on being enabled only for a movable multi-selection.
     */
    private class AlignBottomAction extends Action
    {
        public AlignBottomAction()
        {
            super(Messages.getString("ModifyActions.AlignBottom")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.AlignBottom"); //$NON-NLS-1$
        }       
        
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            // Example: an anchor at global y 50 with height 30 gives 80; an item of height 20 at
            // global y 10 and local y 5 moves to global 60, local 5 + 60 - 10 = 55.
            float alignToBottom = globalBounds[0].y + globalBounds[0].height;
                
            myMXMLModel.beginEditBatch();
            try
            {
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance)items[i];
                    String y = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
                    float localTop = Float.parseFloat(y);     
                    
                    float newYGlobal = alignToBottom - globalBounds[i].height;
                    // The global shift is added to the item's local y, so the written value stays
                    // in its parent's coordinates.
                    float newYLocal = localTop + newYGlobal - globalBounds[i].y;
                    
                    myEditor.changeComponentYLocation(component, newYLocal);
                }
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }        
    }

    private class AlignHorizontalCentersAction extends Action
    {
        public AlignHorizontalCentersAction()
        {
            super(Messages.getString("ModifyActions.AlignHorizontalCenters")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.AlignHorizontalCenters"); //$NON-NLS-1$
        }        
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            // Global y of the anchor's middle. Example: an anchor at y 0 with height 40 gives 20;
            // an item of height 10 at global y 50 and local y 5 moves to global 15, local 5 + 15 -
            // 50 = -30.
            float yHorizCenter = globalBounds[0].y + globalBounds[0].height / 2;
                
            myMXMLModel.beginEditBatch();
            try
            {            
	            for (int i = 0; i < items.length; i++)
	            {
	                IComponentInstance component = (IComponentInstance)items[i];
	                String y = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
	                float localTop = Float.parseFloat(y);     
	                
	                float newYGlobal = yHorizCenter - globalBounds[i].height / 2;
	                float newYLocal = localTop + newYGlobal - globalBounds[i].y;
	                myEditor.changeComponentYLocation(component, newYLocal);
	            }             
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }
    }

    /**
     * Lines up left edges with the first selected item's left edge, keeping each item's local x in
     * its own parent space.
     */
    private class AlignLeftAction extends Action
    {
        public AlignLeftAction()
        {
            super(Messages.getString("ModifyActions.AlignLeft")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.AlignLeft"); //$NON-NLS-1$
        }        
        
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            // Example: an anchor at global x 100; an item at global x 140 and local x 20 moves to
            // local 20 + 100 - 140 = -20.
            float alignToLeft = globalBounds[0].x;
                
            myMXMLModel.beginEditBatch();
            try
            {            
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance)items[i];
                    String x = myEditor.getItemProperty(component, "x"); //$NON-NLS-1$
                    float localLeft = Float.parseFloat(x);    
                    float newXLocal = localLeft + alignToLeft - globalBounds[i].x;
                    myEditor.changeComponentXLocation(component, newXLocal);
                }
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }        
    }

    /**
     * Lines up right edges with the first selected item's right edge.
     */
    private class AlignRightAction extends Action
    {
        public AlignRightAction()
        {
            super(Messages.getString("ModifyActions.AlignRight")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.AlignRight"); //$NON-NLS-1$
        }        
        
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            // Example: an anchor at x 10 with width 100 gives 110; an item of width 30 at global x
            // 200 and local x 20 moves to global 80, local 20 + 80 - 200 = -100.
            float alignToRight = globalBounds[0].x + globalBounds[0].width;
                
            myMXMLModel.beginEditBatch();
            try
            {
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance)items[i];
                    String x = myEditor.getItemProperty(component, "x"); //$NON-NLS-1$
                    float localLeft = Float.parseFloat(x);
                    
                    float newXGlobal = alignToRight - globalBounds[i].width;
                    float newXLocal = localLeft + newXGlobal - globalBounds[i].x;
                    myEditor.changeComponentXLocation(component, newXLocal);
                }
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }
    }

    private class AlignTopAction extends Action
    {
        public AlignTopAction()
        {
            super(Messages.getString("ModifyActions.AlignTop")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.AlignTop"); //$NON-NLS-1$
        }                
        
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            // Each item's new local y is its local y plus the difference between the anchor's
            // global top and its own; the anchor itself stays put.
            float alignToTop = globalBounds[0].y;
                
            myMXMLModel.beginEditBatch();
            try
            {            
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance)items[i];
                    String y = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
                    float localTop = Float.parseFloat(y);
                    
                    myEditor.changeComponentYLocation(component, localTop + alignToTop - globalBounds[i].y);
                }
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }        
    }

    private class AlignVerticalCentersAction extends Action
    {
        public AlignVerticalCentersAction()
        {
            super(Messages.getString("ModifyActions.AlignVerticalCenters")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.AlignVerticalCenters"); //$NON-NLS-1$
        }        
        
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            // Global x of the anchor's middle. Example: an anchor at x 0 with width 100 gives 50;
            // an item of width 20 at global x 10 and local x 10 moves to global 40, local 10 + 40
            // - 10 = 40.
            float xVertCenter = globalBounds[0].x + globalBounds[0].width / 2;
                
            myMXMLModel.beginEditBatch();
            try
            {           
                for (int i = 0; i < items.length; i++)
                {
                    IComponentInstance component = (IComponentInstance)items[i];
                    String x = myEditor.getItemProperty(component, "x"); //$NON-NLS-1$
                    float localLeft = Float.parseFloat(x);
                    
                    float newXGlobal = xVertCenter - globalBounds[i].width / 2;
                    float newXLocal = localLeft + newXGlobal - globalBounds[i].x;
                    
                    myEditor.changeComponentXLocation(component, newXLocal);
                }
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }
    }

 
    /**
     * Menu item for one extension configuration; run does nothing until setConfiguration has
     * supplied one.
     */
    private class CustomAction extends Action
	{
    	private IComponentConfiguration fConfiguration;
    	
    	public IComponentConfiguration getConfiguration() {
    		return fConfiguration;
    	}

    	public void setConfiguration(IComponentConfiguration configuration) {
    		fConfiguration = configuration;
    	}
    
        public CustomAction(String displayString)
        {
            super(displayString);
        }
    	
        public void run() {
        	if (fConfiguration != null) {
        		fConfiguration.run();
        	}
        }
	}
    
    
    private class EditStyleAction extends Action
    {
        public EditStyleAction()
        {
            super(Messages.getString("ModifyActions.EditStyle")); //$NON-NLS-1$
        }        
        
        public void run()
        {
        	myEditor.editStyle();
        }

        /**
         * Computed on every call: true only when an editor is bound and reports a style rule for
         * the selection.
         */
        public boolean isEnabled()
        {
        	boolean result = false;

        	if (myEditor != null)
        		result = myEditor.hasStyleRuleForSelection();

        	return result;
        }

    }

    private class ExpandContainersAction extends Action
    {
    	private final static String ID = "com.adobe.flexbuilder.mxml.editor.design.ExpandContainers"; //$NON-NLS-1$

        public ExpandContainersAction()
        {
            super(Messages.getString("ModifyActions.ExpandContainers"), AS_CHECK_BOX); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.ExpandContainers"); //$NON-NLS-1$            
        	setId(ExpandContainersAction.ID);
        }

        /**
         * Flips the editor's state, then reads it back for the check mark, so the mark follows
         * what the editor actually did.
         */
        public void run()
        {
        	myEditor.expandContainers(!myEditor.areContainersExpanded());
        	setChecked(myEditor.areContainersExpanded());
        }
    }

    private class FullScreenSizeAction extends Action
    {
        public FullScreenSizeAction()
        {
            super(Messages.getString("ModifyActions.FullScreenSize")); //$NON-NLS-1$
        }

        /**
         * Sets full-screen sizing on the configuration manager; the screen-size menu reads the
         * same flag to place its check marks.
         */
        public void run()
        {
        	myEditor.getConfigurationManager().setUseFullScreen(true);
        }
    }

    /**
     * Holds the event name, current attribute value, event attribute and component that
     * addEventsMenu filled in for the current selection; run does nothing when no component was
     * set.
     */
    private class GenerateEventHandlerAction extends Action
    {     
        private String myEventName;
        private String myEventValue;
        private ITagEventAttribute myAttribute;
        private IComponentInstance myComponentInstance;

        public void setComponentInstance(IComponentInstance componentInstance)
        {
            myComponentInstance = componentInstance;
        }
        
        public IComponentInstance getComponentInstance()
        {
            return myComponentInstance;
        }
        
        public void setEventName(String eventName)
        {
            myEventName = eventName;
        }
        
        public String getEventName()
        {
            return myEventName;
        }
        
        public void setEventValue(String eventValue)
        {
            myEventValue = eventValue;
        }
        
        public String getEventValue()
        {
            return myEventValue;
        }

        public void setAttribute(ITagEventAttribute attr)
        {
            myAttribute = attr;
        }
        
        public ITagEventAttribute getAttribute()
        {
            return myAttribute;
        }
        
        public GenerateEventHandlerAction()
        {
            super(Messages.getString("ModifyActions.GenerateEventHandler")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.GenerateEventHandler"); //$NON-NLS-1$            
        }

        /**
         * Takes one of two paths under the code-model lock. With an existing value, a value that
         * isFunction reports as a handler name means that handler is generated, and any other
         * non-empty value is revealed in source. With no value, a handler name is built from the
         * component id, class base name and event name, written as the event attribute, and then
         * generated.
         */
        public void run()
        {            
            if(myComponentInstance == null)
                return;
            
            String eventType = null;
            
            synchronized (CMFactory.getLockObject())
            {
                String handlerName = "";    //$NON-NLS-1$
                boolean generate = false;
                
                // eventType comes from the stored attribute's event tag when addEventsMenu found
                // one; otherwise it is looked up again just before generating.
                if (myEventValue != null && myEventValue.length() > 0)
                {
                    if (myAttribute != null) {
                       	eventType = myAttribute.getEventTag().getTypeAsDisplayString();
                    }
                    
                    // A non-empty result is treated as a handler name to generate; an empty result
                    // leaves generate false and leads to the reveal branch.
                    handlerName = EventHandlerUtility.isFunction(myEventValue);
                    if (handlerName.length() > 0)
                    {
                        generate = true;
                    }
                }
                else
                {
                    String id = myComponentInstance.getID();
                    // Without an id, the active MXML document's stateful model is asked for one;
                    // any exception there is ignored, and the null or empty id still goes to
                    // getHandlerName.
                    if (id == null || id.length() == 0) 
                    {
                        try
                        {
                            IFlexDocument document = EditorUtility.getActiveDocument();
                            if (document instanceof MXMLDocument)
                            {
                                IMXMLModel model = ((MXMLDocument)document).getStatefulModel();
                                id = EditorUtility.getID(myComponentInstance, model);
                            }
                            
                        }
                        catch (Exception e)
                        {
                            
                        }
                    }
                    
                    
                    handlerName = EventHandlerUtility.getHandlerName(id, myComponentInstance.getCodeModelClass().getBaseName(), myEventName);
                    
                    // generate the handler - add the event attribute
                    myMXMLModel.beginEditBatch();
                    // The attribute write is its own edit batch. A read-only failure is not
                    // logged, other failures are, and generate is set to true afterwards in either
                    // case.
                    try
                    {
                        myComponentInstance.setProperty(myEventName, EventHandlerUtility.getHandlerSignature(handlerName));
                    }
                    catch (ModelEditException inException)
                    {
                        if (!inException.isReadOnly())
                            MXMLPlugin.log(inException.getReason(), inException);
                    } finally {
                        myMXMLModel.endEditBatch();
                    }
                    generate = true;
                }
                
                // Offsets are read after the attribute may have been written, so they reflect the
                // updated tag.
                int offset = myComponentInstance.getTag().getOffset();
                int valueStartOffset = EventHandlerUtility.getEventHandlerValueOffset(myComponentInstance, myEventName);
                    
                // if we need to create a new method
                if (generate)
                {
                    if (eventType == null || eventType.length() < 1) {
	                    ITagAttribute tagAttr = myComponentInstance.getPropertyInfo(myEventName);
	                    if (tagAttr instanceof ITagEventAttribute) {
	                    	eventType = ((ITagEventAttribute) tagAttr).getEventTag().getTypeAsDisplayString();	
	                    }
                    }
                    
                    // find the end offset of the EventHandler Attribute in mxml
                    int attrStartOffset = myComponentInstance.getProperty(myEventName).getOffset();
                    // The end of the event attribute is its start offset plus its source length;
                    // insertEventHandler receives it along with the value offset and the event
                    // type.
                    int eventAttrEndOffset = attrStartOffset + myComponentInstance.getProperty(myEventName).getLength();
                    
                    EventHandlerUtility.insertEventHandler(EditorUtility.getActiveEditor().getISourceViewer(), valueStartOffset, handlerName, eventType, true, true, eventAttrEndOffset);
                }
                else if (myEventValue != null && myEventValue.length() > 0)
                {
                    // The existing value is not a handler name: the method it names is located
                    // within the component's source region and selected; a BadLocationException
                    // means nothing is revealed.
                    IFlexDocument document = EditorUtility.getActiveDocument();
                    IRegion region = new Region(offset, myComponentInstance.getLength());
                    try
                    {
                        EventHandlerUtility.selectAndRevealMethod(region, offset, (IASModel)document, null, myEventValue, true);
                    }
                    catch (BadLocationException e)
                    { // nothing to reveal, do nothing
                        ;
                    }
                }
            }
        }
    }

	/**
	 * Owns the single key listener for the design widget and the mode that space-bar panning
	 * returns to.
	 */
	private class KeyPressTasks
	{
		/**
		 * Mode restored when space is released; it starts at 0 and changes only when space
		 * switches into pan mode from another mode.
		 */
		public int myOldMode = 0;

		private class DVKeyListener extends KeyAdapter
		{
			/**
			 * Enter is forwarded to the editor while an in-place editor is active. Arrow handling
			 * runs first; mode keys are considered only when no arrow was handled, and
			 * handleArrowKeys reports handled whenever an in-place editor is active, so typed
			 * letters and spaces then skip mode switching.
			 */
			public void keyPressed(KeyEvent inKeyEvent)
			{
				// If the IE is active and enter key is pressed
				if((myEditor != null) && myEditor.isInPlaceEditorActive() && (inKeyEvent.keyCode == SWT.CR))
				{
					myEditor.handleEnterKeyPress();
				}
				
				if (! handleArrowKeys(inKeyEvent) )
				{
					handleModeChangeKeys(inKeyEvent);
				}
			}
			
			/**
			 * Restores myOldMode on every space release while no in-place editor is active,
			 * whether or not the press changed the mode.
			 */
			public void keyReleased(KeyEvent inKeyEvent)
			{
			    if ((inKeyEvent.character == ' ') && (myEditor != null) && !myEditor.isInPlaceEditorActive())
				{
					myEditor.setMode(myOldMode);
				}
			}
			
			/**
			 * Maps space, 'h', 'v' and 'z' to the pan, select and zoom actions, each only when its
			 * action is enabled. Space records the current mode first so keyReleased can return to
			 * it, and it moves keyboard focus to the player widget even when panning was already
			 * on.
			 */
			private void handleModeChangeKeys(KeyEvent inKeyEvent)
			{
    		    switch (inKeyEvent.character)
				{
					case ' ':
					    if ((mySetPanModeAction != null) && mySetPanModeAction.isEnabled())
					    {
							int currMode = (myEditor != null) ? myEditor.getMode() : 0;
							// Pressing space while already panning leaves myOldMode alone, so
							// repeated press events keep the mode that was active before the first
							// press.
							if (currMode != 1)
							{
							    myOldMode = currMode;
								mySetPanModeAction.run();
								
							    //Set the keyFocus to SWT widget
							    changeFocusToSWTView();
							}
							else if (myEditor.getMode() == 1)
							{
								//Set the keyFocus to SWT widget
								changeFocusToSWTView();
							}
					    }
						break;
					case 'h':
							if ((mySetPanModeAction != null) && mySetPanModeAction.isEnabled())
							{
								mySetPanModeAction.run();
							}
							break;
						case 'v':
							if ((mySetSelectModeAction != null) && mySetSelectModeAction.isEnabled())
							{
								mySetSelectModeAction.run();
							}
						    break;
					case 'z':
							if ((mySetZoomModeAction != null) && mySetZoomModeAction.isEnabled())
							{
								mySetZoomModeAction.run();
							}
							break;
				}
			}

	

			private void changeFocusToSWTView()
			{
				myEditor.getMXMLDesignPart().getPlayerViewer().focusKeyboard();
			}
			
			
			
			/**
			 * Returns true when the key was consumed. Arrows act only when the selection is
			 * movable or the editor is in pan mode; in pan mode they scroll, and otherwise they
			 * nudge the selection.
			 */
			private boolean handleArrowKeys(KeyEvent inKeyEvent)
			{
			    boolean bIsPanMode = false;
			    
			    if(myEditor.isInPlaceEditorActive())
			    	return true;
			    
			    if(myEditor != null)
			        bIsPanMode = (myEditor.getMode() == 1);
			    
			    if ((mySelectionState & STATE_MOVEABLE) == 0 && !bIsPanMode)
			        return false;
			    
	            int deltaX = 0;
	            int deltaY = 0;
	            // Keys other than the four arrows leave both deltas at zero, so the method returns
	            // false and mode keys get their turn.
	            switch (inKeyEvent.keyCode)
	            {
		            case SWT.ARROW_UP:
		                deltaY = -1;
		                break;
		            case SWT.ARROW_RIGHT:
		                deltaX = 1;
                        break;
		            case SWT.ARROW_DOWN:
		                deltaY = 1;
                        break;
		            case SWT.ARROW_LEFT:
		                deltaX = -1;
                        break;
	            }
	            boolean arrowHandled = false;
	            if (deltaX != 0 || deltaY != 0)
	            {
                    // Shift (SWT.MOD2) multiplies the step by ten, so Shift+Left gives deltaX -10.
                    // Handled keys get doit set to false so the widget does no default processing
                    // for them.
                    if ((inKeyEvent.stateMask & SWT.MOD2) != 0)
                    {
                    	deltaX *= 10;
                    	deltaY *= 10;
                    }

                    if (myEditor.getMode() == 1)
                    	scroll(deltaX, deltaY);
                    else
                    	nudgeSelection(deltaX, deltaY);
                    
                    inKeyEvent.doit = false;
                    arrowHandled = true;
	            }
                return arrowHandled;
			}

			private void scroll(int deltaX, int deltaY)
			{
				myEditor.scroll(deltaX, deltaY);
			}
			
			/**
			 * Moves each selected item by the deltas in its own coordinates, reading x and y from
			 * the editor and writing back the sums, all in one edit batch.
			 */
			private void nudgeSelection(int inDeltaX, int inDeltaY)
			{
			    Object [] items = mySelection.toArray();
			    myMXMLModel.beginEditBatch();
				try
				{
				    for (int i = 0; i < items.length; i++)
				    {
				        IComponentInstance component = (IComponentInstance)items[i];
				        // Only the first item is tested; if the move would leave it not
				        // intersecting its content parent, nothing moves, and the return still
				        // runs the finally block that closes the batch.
				        if (i == 0 && itemWouldBeOutsideParent(component, inDeltaX, inDeltaY))
				        {
				        	return;        
				        }

				        if(inDeltaX != 0)
				        { 
				        	String s = myEditor.getItemProperty(component, "x"); //$NON-NLS-1$
				        	float currX = Float.parseFloat(s);
				        	myEditor.changeComponentXLocation(component, currX + inDeltaX);
				        }

				        if(inDeltaY != 0)
				        {
				        	String s = myEditor.getItemProperty(component, "y"); //$NON-NLS-1$
				        	float currY = Float.parseFloat(s);
				        	myEditor.changeComponentYLocation(component, currY + inDeltaY);
				        }
				    }
				}
				finally
				{
				    myMXMLModel.endEditBatch();
				}
			}
			
			/**
			 * Offsets the item's global bounds by the deltas and reports true when they no longer
			 * intersect the global bounds of its content parent.
			 */
			private boolean itemWouldBeOutsideParent(IComponentInstance inItem, int inDeltaX, int inDeltaY)
			{
			    IComponentInstance componentParent = ModelUtils.getContentParent(inItem);

			    FloatRectangle itemBounds = myEditor.getItemGlobalBounds(inItem);
			    FloatRectangle parentBounds = myEditor.getItemGlobalBounds(componentParent);
			    itemBounds.x += inDeltaX;
			    itemBounds.y += inDeltaY;
			    return ! itemBounds.intersects(parentBounds);    
			} 
		};
		
		/**
		 * One listener instance is reused for every widget it is attached to, which lets
		 * changeEditor remove it by identity.
		 */
		private DVKeyListener myKeyListener = new DVKeyListener();
		
		/**
		 * Detaches from the old editor's widget only when it is the tracked myFlashWidget and is
		 * not disposed, then attaches to the new editor's widget when it exists, is not disposed
		 * and differs from the tracked one. The tracked widget is cleared on detach and set on
		 * attach, so the listener is not added twice to the same control.
		 */
		public void changeEditor(MXMLDesignEditor inOldEditor, MXMLDesignEditor inNewEditor)
		{
	 		if (inOldEditor != null)
			{
				MXMLDesignPart dv = inOldEditor.getDesignView8();
				if (dv != null)
				{
					Control dvControl = dv.getSWTFlashPlayerWidget(); 
					if (dvControl == myFlashWidget)
					{
						myFlashWidget = null;
						if ((dvControl != null) && !dvControl.isDisposed())
						{
							dvControl.removeKeyListener(myKeyListener);
						}
					}
				}
			}
	
	 		if (inNewEditor != null)
			{
				MXMLDesignPart dv = inNewEditor.getDesignView8();
				if (dv != null)
				{
					Control dvControl = dv.getSWTFlashPlayerWidget();
					if ((dvControl != null) && (dvControl != myFlashWidget) && !dvControl.isDisposed())
					{
						dvControl.addKeyListener(myKeyListener);
						myFlashWidget = dvControl;
					}
				}
			}
	 		
		}
	}
		
		
    /**
     * Bridges one model's selection and change events into this class. changeMXMLModel must be
     * given the previously bound model as the old one, so its listeners are removed before the new
     * model's are added.
     */
    private class MXMLModelListener implements ISelectionChangedListener, IDesignModelListener
    {
        public void selectionChanged(SelectionChangedEvent inEvent)
        {
            ISelection theSelection = inEvent.getSelection();
            // A selection that is not a DesignModelSelection is treated as no selection.
            changeSelection(theSelection instanceof DesignModelSelection ?
                (DesignModelSelection)theSelection : null);
        }
                
        public void changeMXMLModel(IMXMLModel inOldModel, IMXMLModel inNewModel)
        {
            if (inOldModel != null)
            {
                inOldModel.getSelectionProvider().removeSelectionChangedListener(this);
                inOldModel.removeModelListener(this);
            }
            if (inNewModel != null)
            {
                inNewModel.addModelListener(this);
                inNewModel.getSelectionProvider().addSelectionChangedListener(this);
            }
        }

        public void modelAboutToBeChanged(DesignModelEvent inEvent)
        {
            // we don't care
        }

        /**
         * On the first item event of type INVALID with subtype 2, the model is fetched again from
         * the editor and rebound through updateModel; later item events in the same change are
         * skipped.
         */
        public void modelChanged(DesignModelEvent inEvent)
        {
            DesignModelEvent.ItemEvent[] itemEvents = inEvent.getItems();
            for (DesignModelEvent.ItemEvent itemEvent : itemEvents)
            {
                if (itemEvent.type == DesignModelEvent.Type.INVALID &&
                        itemEvent.subtype == 2)
                {
                    
                    try
                    {
                        IMXMLModel newModel = myEditor.getMXMLEditor().getModel();
                        updateModel(newModel);
                    }
                    catch (ModelEditException e)
                    {
                        GlobalLog.log("Could not get new model", e); //$NON-NLS-1$
                    }
                    break;
                }
            }
        }                        
    }

    private class MagnifyAction extends Action {

		/**
		 * The percent string becomes part of the definition id and, with "%" appended, the text
		 * and tooltip; run strips the "%" again, so "150%" sends "150" to the editor.
		 */
		public MagnifyAction(String percent)
		{
			setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.Magnify"+percent); //$NON-NLS-1$
			setText(percent+"%"); //$NON-NLS-1$
			setToolTipText(percent + "%"); //$NON-NLS-1$
		}
		
        public void run()
        {
        	String percentStr = getText();
        	percentStr = percentStr.replaceAll("%", ""); //$NON-NLS-1$ //$NON-NLS-2$
        	myEditor.setUIMagnification(percentStr);
        }

    }

    /**
     * Placeholder entry with no run behaviour; it gives the magnification submenu an item before
     * that submenu is first filled.
     */
    private class MagnifyActions extends Action
    {
        public MagnifyActions()
        {
            super(Messages.getString("ModifyActions.Magnification")); //$NON-NLS-1$            
        }        
    }

    private class MakeSameHeightAction extends Action
    {
        public MakeSameHeightAction()
        {
            super(Messages.getString("ModifyActions.MakeSameHeight")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.MakeSameHeight"); //$NON-NLS-1$
        }        
        
        /**
         * Sizes every selected item to the first item's pixel height. When all items share a
         * parent and the first item's percentHeight parses to a value from 0 to 100, that
         * percentage is applied instead, with the pixel height passed along. Example: a first item
         * with percentHeight "50" gives 50 percent to all; "NaN", "150" or unparseable text falls
         * back to pixels.
         */
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            float samePixelHeight = globalBounds[0].height;
            float samePercentHeight = -1;
            if (haveSameParent(items))
            {
                String percentHeight = myEditor.getItemProperty(
                    (IComponentInstance)items[0], "percentHeight"); //$NON-NLS-1$
                try
                {
                	// "NaN" is tested as text before parsing, so an unset percentage keeps
                	// samePercentHeight at -1.
                	if (!percentHeight.equals("NaN")) //$NON-NLS-1$
                	{
                		samePercentHeight = Float.parseFloat(percentHeight);
                    	if (samePercentHeight < 0 || samePercentHeight > 100)
                    		samePercentHeight = -1;
                	}
                }
                catch (NumberFormatException e)
                {
                }
            }
            
            myMXMLModel.beginEditBatch();
            try
            {
                if (samePercentHeight < 0)
                    makeComponentsSameSize(items, -1, samePixelHeight);
                else
                    makeComponentsSamePercentHeight(items, samePixelHeight, samePercentHeight);
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }      
    }

    private class MakeSameWidthAction extends Action
    {
        public MakeSameWidthAction()
        {
            super(Messages.getString("ModifyActions.MakeSameWidth")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.MakeSameWidth"); //$NON-NLS-1$
        }        
        
        /**
         * Mirror of MakeSameHeightAction for widths: the first item's pixel width, or its
         * percentWidth from 0 to 100 when all items share a parent; in the pixel case -1 goes in
         * the height slot.
         */
        public void run()
        {
            Object[] items = mySelection.toArray();
            
            FloatRectangle[] globalBounds = determineGlobalBounds(items);
            
            float samePixelWidth = globalBounds[0].width;
            float samePercentWidth = -1;
            if (haveSameParent(items))
            {
                String percentWidth = myEditor.getItemProperty(
                    (IComponentInstance)items[0], "percentWidth"); //$NON-NLS-1$
                try
                {
                	if (!percentWidth.equals("NaN")) //$NON-NLS-1$
                	{
                		samePercentWidth = Float.parseFloat(percentWidth);
                    	if (samePercentWidth < 0 || samePercentWidth > 100)
                    		samePercentWidth = -1;
                	}
                }
                catch (NumberFormatException e)
                {
                }
            }  
            
            myMXMLModel.beginEditBatch();
            try
            {
                if (samePercentWidth < 0)
                    makeComponentsSameSize(items, samePixelWidth, -1);
                else
                    makeComponentsSamePercentWidth(items, samePixelWidth, samePercentWidth);
            }
            finally
            {
                myMXMLModel.endEditBatch();
            }
        }
    }

    private class MakeStatePropertiesGlobalAction extends Action
    {
        public MakeStatePropertiesGlobalAction()
        {
            super(Messages.getString("ModifyActions.ApplyToAllStates")); //$NON-NLS-1$            
        }

        /**
         * Computed from the live selection: true for a non-empty selection unless some stateful
         * item has a null class or is an Application root (spark or mx), its model's root defines
         * fewer than two states, or its base model uses override states. The loop stops at the
         * first item that disables it; items that are not stateful do not affect the result.
         */
        public boolean isEnabled()
        {
        	boolean isEnabled = false;
        	if ((mySelection != null) &&	(mySelection.size() > 0))
            {
        		Object[] items = mySelection.toArray();
        		isEnabled = true;

        		for (Object item : items)
        		{
        			if (item instanceof IStatefulComponentInstance)
        			{
        				// Always disable "Apply to all states" on the Application node
        				IStatefulComponentInstance statefulInstance =
        					(IStatefulComponentInstance) item;
        				String asClass = statefulInstance.getAsClass();
        				if (asClass == null ||
        					asClass.equals("spark.components.Application") || //$NON-NLS-1$
        					asClass.equals("mx.core.Application"))  //$NON-NLS-1$
        				{
        					isEnabled = false;
        				}
        				else
        				{
        					// also disable if the root defines fewer than two states
        					IBaseComponentInstance baseRoot = (IBaseComponentInstance)
        						statefulInstance.getModel().getBaseModel().getRoot(); 
        					if (baseRoot.getStates().size() < 2)
        					{
        						isEnabled = false;
        					}
        				}
    					
    					// also disable if the document uses override states
    					IStatefulMXMLModel statefulModel = statefulInstance.getModel();
    					IBaseMXMLItem baseItem = statefulModel.getBaseItem(statefulInstance);
    					IBaseMXMLModel baseModel = baseItem.getModel();
    					isEnabled &= !baseModel.usesOverrideStates();

        				if (!isEnabled)
        				{
        					break;
        				}
        			}
        		}
            }
    		return isEnabled;
        }

        /**
         * For each stateful item whose base item has extant states, rewrites its state membership
         * inside one batch on that item's design model. A base item with no parent is shared to
         * the states; one with a parent first gets the root's viewed state as its only included
         * state and then its original included states. An edit failure ends the loop and is
         * logged.
         */
        public void run()
        {
        	if (mySelection == null)
        		return;

            Object[] items = mySelection.toArray();
			try
			{
				for (Object item: items)
				{
					if (item instanceof IStatefulComponentInstance)
					{
						IStatefulComponentInstance statefulInstance = (IStatefulComponentInstance) item;
						IBaseMXMLItem baseItem =
							statefulInstance.getModel().getBaseItem(statefulInstance);
						IStatefulComponentInstance modelRoot =
							(IStatefulComponentInstance)
								((IStatefulComponentInstance) item).getDesignModel().getRootItem();

						// The set is captured before the calls below, which receive it again as
						// the final membership.
						Set<String> includedStates = baseItem.getExtantStates();
						if (!includedStates.isEmpty())
						{
							baseItem.getDesignModel().beginEditBatch();
							try
							{
							
							// an item without a parent is shared to the states,
							// otherwise its included states are set
		            		if (baseItem.getParent() == null)
		            		{	
			                	baseItem.shareToStates(modelRoot.getViewedState(), baseItem.getExtantStates(), null);
			                	baseItem.shareToStates(modelRoot.getViewedState(), includedStates, includedStates);
		            		}
		            		else
		            		{
		            			baseItem.setIncludedStates(Collections
									.singleton(modelRoot.getViewedState()), null, true);
							
								baseItem.setIncludedStates(includedStates, null, false);
		            		}
							
							}
							finally
							{
								baseItem.getDesignModel().endEditBatch();
							}
						}	//if (!includedStates.isEmpty())
					}
				}
			} catch (ModelEditException e) {
				GlobalLog.log(e.getMessage(), e);
			}
        }
    }

    /**
     * Launches the external editor for the selected component and refreshes the design view when
     * it reports success. isEnabled stores the selected item in mxmlItem and sets the menu text,
     * so run relies on isEnabled having been called for the current selection.
     */
    public class MyComponentEditInFlashAction extends ComponentEditInFlashAction implements IFlashResponseListener{

    	private IComponentInstance mxmlItem;

		public MyComponentEditInFlashAction()
		{
			super(MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell());
		}

		/**
		 * Sets the MXML item to edit.
		 *
		 * @param inMXMLItem The MXML item to use
		 *
		 */
		public void setMXMLItem(IComponentInstance inMXMLItem)
		{
			mxmlItem = inMXMLItem;
		}

		/*
		 * The run method will retrieve swf information and launch flex flash interface and auto-run
		 *
		 */
		public void run()
		{
			// Stops silently when the inherited readiness check fails.
			if (!checkBridgeTalkInitedAndCorrectFlashVersionInstalled())
				return;

			try
			{
				// Get flash file saved location if one exists
				// The file should be under the assets folder
				IPath flaFilePath = null;
				String className = mxmlItem.getName().getName();
				// For the two placeholder names no file path is passed. Otherwise the file name
				// derived from the library is resolved against an assets folder two levels above
				// the document: for /p/src/Main.mxml and Button.swc that is Button.fla against
				// /p/assets.
				if ("FlashComponentPlaceholder".equals(className) || "FlashContainerPlaceholder".equals(className)) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// Pass default path name
				}
				else
				{
					IFlexDocument currentDocument = EditorUtility.getActiveDocument();
					IPath flaFileNameInSWC = new Path(getFLAFileFromSWCFile(getSWCFileForSelectedComponent()));
					IPath flaLocation = new Path(currentDocument.getIFile().getLocation()
						.removeLastSegments(2).toString() + "/assets"); //$NON-NLS-1$
					flaFilePath = PathUtils.relativeToAbsolute(flaFileNameInSWC, flaLocation);
				}

				// Get the current width and height of the object
				float width = 151; 	// default is 151
				float height = 151;
				// Sizes default to 151 when the component has no width or height text; values are
				// truncated by the int cast, so "120.7" gives 120.
				String widthStr = mxmlItem.getPropertyStringValue("width"); //$NON-NLS-1$
				String heightStr = mxmlItem.getPropertyStringValue("height"); //$NON-NLS-1$
				if (widthStr != null && widthStr.length() > 0)
				{
					width = Float.valueOf(widthStr).floatValue();
				}
				if (heightStr != null && heightStr.length() > 0)
				{
					height = Float.valueOf(heightStr).floatValue();
				}

				setFlashFilePath(flaFilePath);
				setSize((int) width, (int) height);
				setClassName(className);
				setSwcFileName(getSWCFileForSelectedComponent());
				// types: 1 = component, 2 = container, 3 = host
				if (getClassName().equals("FlashComponentPlaceholder")) //$NON-NLS-1$
				{
					setType(1);
				}
				else if (getClassName().equals("FlashContainerPlaceholder")) //$NON-NLS-1$
				{
					setType(2);
				}
				else
				{
					setType(3);
				}

				// An exception recorded by the inherited run ends this run before any model change
				// or listener registration.
				super.run();
				if (getException() != null)
					return;

				// Save the component className if the current className is of the predefined names
				if ((getClassName() != null) && ("FlashComponentPlaceholder".equals(className) || "FlashContainerPlaceholder".equals(className))) //$NON-NLS-1$  //$NON-NLS-2$
					mxmlItem.setProperty("id", getClassName()); //$NON-NLS-1$

				// For placeholders, the component id has just been set to getClassName's value
				// after the run. Registering by the edited document's source path lets
				// handleFlashResponse refresh the design view later.
				if (flashDocument != null)
					FlashLaunchAndEdit.getInstance().registerFlashListener(flashDocument.getSourceFilePath(), this);
			}
			catch (ModelEditException e)
			{
				MXMLPlugin.log("Failed to read/write flash mxml properties", e); //$NON-NLS-1$
				return;
			}
		}

		/**
		 * Gets the name of the FLA file name given SWC of the flash object
		 */
		protected String getFLAFileFromSWCFile(String swcFileNameForComponent)
		{
			// Takes the text after the last '/' minus its last four characters and appends ".fla",
			// so "/libs/Button.swc" gives "Button.fla"; a path without '/' starts at index 0.
			return swcFileNameForComponent.substring(swcFileNameForComponent.lastIndexOf("/")+1, swcFileNameForComponent.length() - 4) + ".fla"; //$NON-NLS-1$
		}

		/**
		 * Return the swc file name for current selected component
		 */
		protected String getSWCFileForSelectedComponent()
		{
		    // Resolves the selected item's tag through the project's "tagInfo" index, using the
		    // active document as data provider when it is one and a DefaultMXMLProvider otherwise,
		    // then returns the file that contains the tag's class.
		    synchronized (CMFactory.getLockObject())
		    {
			    IProject project = EditorUtility.getActiveCodeModelProject(
			            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), false);
		        IFlexDocument document = EditorUtility.getActiveDocument();
		        ITagInformationIndex tagIndex = (ITagInformationIndex)project.getIndex("tagInfo");
		        ITagInformation tagInfo = tagIndex.getTagInformation(
		               new org.apache.flex.compiler.common.XMLName(mxmlItem.getName().getXmlNamespace(), mxmlItem.getName().getName()),
		                document instanceof IMXMLDataProvider ? (IMXMLDataProvider)document :
		                    (IMXMLDataProvider)new DefaultMXMLProvider(project));
		        IClassDefinition tagClass = tagInfo.getClassForTag();
		        return tagClass.getContainingFilePath();		        
		    }
		}

		/**
		 * Returns true if the current selection is a valid item for this action
		 *
		 * @return boolean true if valid
		 *
		 */
		public boolean isEnabled()
		{
			// Enabled for one component with a class name: always for the two placeholders,
			// labelled create; otherwise when the active document has a file and the component's
			// type is 1 or 2, labelled edit. Every call also overwrites mxmlItem with the selected
			// item.
			boolean result = false;
			if ((mySelection != null) &&	(mySelection.size() == 1))
	        {
		    	Object theItem = mySelection.getFirstElement();
		    	if ( theItem instanceof IComponentInstance) {
			    	mxmlItem = (IComponentInstance)theItem;
		    		String className = mxmlItem.getAsClass();
		        	if (className != null)
		        	{
		        		setText(Messages.getString("ModifyActions.CreateInFlash")); //$NON-NLS-1$
		        		if (className.equals("FlashComponentPlaceholder") //$NON-NLS-1$
		        			|| className.equals("FlashContainerPlaceholder")) //$NON-NLS-1$
		        		{
		        			// The default place holder for component/container can be used to create a new one.
		        			result = true;
		        		}
		        		else
		        		{
							IFlexDocument document = myEditor.getMXMLEditor().getCurrentActiveDocument();
							if (document != null)
							{
								IFile file = document.getIFile();
								if (file != null)
								{
									int flashType = FlashLaunchAndEdit.getInstance().getFlashTypeForComponentInstance(mxmlItem);
									// 1 = component, 2 = container
									if (flashType == 1 || flashType == 2)
									{
										setText(Messages.getString("ModifyActions.EditInFlash")); //$NON-NLS-1$
										result = true;
									}
								}
							}
		        		}
		    		}
		    	}
	        }
	        return result;
		}

		public void handleFlashResponse(int errorCode, String flaFilePath, String className, String mxmlFilePath)
		{
			// Only a zero error code with a bound editor triggers a refresh, which asyncExec posts
			// to the display's UI thread, whatever thread delivers the response.
			if (errorCode == 0 && myEditor != null)
			{
				Display display = myEditor.getSite().getShell().getDisplay();
				display.asyncExec(new Runnable()
					{
						public void run()
						{
							myEditor.refreshDesignView();
						}
					}
				);
			}
		}
    }


    /**
     * Launches the external editor for a SWFLoader's file. isEnabled resolves the loader's source
     * into swfFilePath, and run writes a new source attribute when that resolution produced no
     * path.
     */
    public class MySWFLoaderEditInFlashAction extends SWFLoaderEditInFlashAction
    											implements IFlashResponseListener
    {

    	private IComponentInstance 	mxmlItem;
    	private IPath 				swfFilePath;

		public MySWFLoaderEditInFlashAction()
		{
			super(MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell());
		}

		/**
		 * Sets the MXML item to edit.
		 *
		 * @param inMXMLItem The MXML item to use
		 *
		 */
		public void setMXMLItem(IComponentInstance inMXMLItem)
		{
			mxmlItem = inMXMLItem;
		}

		public void setSwfFilePath(IPath swfFilePath) {
			this.swfFilePath = swfFilePath;
		}

		/*
		 * The run method will retrieve swf information and launch flex flash interface and auto-run
		 *
		 */
		public void run()
		{
			if (!checkBridgeTalkInitedAndCorrectFlashVersionInstalled())
				return;

			// The active document supplies the project and the folder that a relative source is
			// resolved against.
			IFile currentDocument = EditorUtility.getActiveDocument().getIFile();
			assert currentDocument != null;

			org.eclipse.core.resources.IProject project = currentDocument.getProject();
			// A null path means isEnabled found no source, so the file chosen in the editor
			// becomes the new source afterwards.
			boolean updateSourceAttr = this.swfFilePath == null;

			try
			{
				// Get the current width and height of the object
				float width = 32;
				float height = 32;
				// Sizes default to 32 when the loader has no width or height text, and are
				// truncated to int like those of the component action.
				String widthStr = mxmlItem.getPropertyStringValue("width"); //$NON-NLS-1$
				String heightStr = mxmlItem.getPropertyStringValue("height"); //$NON-NLS-1$
				if (widthStr != null && widthStr.length() > 0)
				{
					width = Float.valueOf(widthStr).floatValue();
				}
				if (heightStr != null && heightStr.length() > 0)
				{
					height = Float.valueOf(heightStr).floatValue();
				}

				setFlashFilePath(swfFilePath);
				setSize((int) width, (int) height);
				// 4 = external swf
				setType(4);

				super.run();
				if (getException() != null)
					return;


				if (updateSourceAttr)
				{
					this.swfFilePath = getFlashFilePath();
					IPath projectLocation = project.getLocation();

					if (this.swfFilePath != null)
					{
						// A path whose leading segments match the whole project location is stored
						// relative to the document's folder; any other path is stored as a
						// normalized file URI. For project /w/p and file /w/p/assets/a.swf both
						// project segments match, so the source is relative.
						String swfSource;

						// To see if the .swf's within the project or outside
						if (PathUtils.matchingFirstSegments(this.swfFilePath,  projectLocation) ==
											projectLocation.segmentCount())
						{
							// The .swf is within the project, use the relative path here
							IPath currentLocation = currentDocument.getLocation().removeLastSegments(1);
							swfSource = PathUtils.relativizeAbsolutePath(this.swfFilePath,
									currentLocation);
						}
						else
						{
							// The file is outside of the project just use the original
							URI uri = this.swfFilePath.toFile().toURI().normalize();
							swfSource = uri.toString();
						}
						mxmlItem.setProperty("source", swfSource); //$NON-NLS-1$
					}
				}

				if (flashDocument != null)
					FlashLaunchAndEdit.getInstance().registerFlashListener(flashDocument.getSourceFilePath(), this);
			}
			catch (ModelEditException e)
			{
				MXMLPlugin.log("Failed to read/write flash mxml properties", e); //$NON-NLS-1$
				return;
			}

		}


		/**
		 * Returns true if the current selection is a valid item for this action
		 *
		 * @return boolean true if valid
		 *
		 */
		public boolean isEnabled()
		{
			boolean result = false;
			// Cleared on every call, so a path from an earlier selection never reaches run.
			this.swfFilePath = null;

			if ((mySelection != null) &&	(mySelection.size() == 1))
	        {
		    	Object theItem = mySelection.getFirstElement();
		    	if ( theItem instanceof IComponentInstance) {
			    	mxmlItem = (IComponentInstance)theItem;
		    		String className = mxmlItem.getAsClass();
		        	if (className != null)
		        	{
		        		setText(Messages.getString("ModifyActions.CreateInFlash")); //$NON-NLS-1$
		        		int dotIndex = className.lastIndexOf('.');
		        		if (dotIndex != -1)
		        			className = className.substring(dotIndex + 1);

		        		// Any SWFLoader enables the action; the label switches to edit only when
		        		// the source resolves to an existing file.
		        		if (className.equals("SWFLoader")) //$NON-NLS-1$
		        		{
		        			// Check if there's a valid source file
		        			result = true; // Always make this enabled

		        			String swfFileUrlStr = mxmlItem.getSource();

		        			// Get the active document for get the project and the file path as base if the file in .swf
		        			// is in relative format
		        			IFile currentDocument = EditorUtility.getActiveDocument().getIFile();
		        			assert currentDocument != null;
		        			if (swfFileUrlStr != null && swfFileUrlStr.length() > 0)
		        			{
		        				// First assume it's an URL since the swf file could be URL
		        				URI uri = FlashLaunchAndEdit.getInstance().getURIForURLString(swfFileUrlStr);
		        				// The source is first read as a URL and its path taken; otherwise
		        				// it is used as a plain path. A relative result is resolved
		        				// against the active document's folder.
		        				swfFilePath = uri == null ? new Path(swfFileUrlStr) : new Path(uri.getPath());
		        				if (!swfFilePath.isAbsolute())
		        					swfFilePath = PathUtils.relativeToAbsolute(swfFilePath,
		        							currentDocument.getLocation().removeLastSegments(1));

		        				if (swfFilePath.toFile().exists())
		        				{
		        					setText(Messages.getString("ModifyActions.EditInFlash")); //$NON-NLS-1$
		        				}
		        			}
		        		}
		    		}
		    	}
	        }
	        return result;
		}

		public void handleFlashResponse(int errorCode, String flaFilePath, String className, String mxmlFilePath)
		{
			// Only a zero error code triggers the refresh, posted to the display of the design
			// part's player control.
			if (errorCode == 0)
			{
				Display display = myEditor.getDesignPart().getPlayerControl().getDisplay();
				display.asyncExec(new Runnable()
					{
						public void run()
						{
							myEditor.refreshDesignView();
						}
					}
				);
			}
		}
    }

    private class RefreshAction extends Action
    {
        public RefreshAction()
        {
            super(Messages.getString("ModifyActions.Refresh")); //$NON-NLS-1$
        }

        public void run()
        {
            myEditor.refreshSkins();
        }
    }

    private class SetDeviceAction extends Action
    {
        public SetDeviceAction(String inText)
        {
            super(inText);
        }

        public void run()
        {
            // The action's text is used as the device name.
            myEditor.getConfigurationManager().setCurrentDevice(this.getText());
        }
    }
    
    private class SetPanModeAction extends Action
    {
        public SetPanModeAction()
        {
            super(Messages.getString("ModifyActions.PanMode")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.PanMode"); //$NON-NLS-1$            
            // All three mode actions start checked; cursorModeChanged clears the two that are not
            // current once an editor is bound.
            setChecked(true);
        }
        
        public void run()
        {
        	myEditor.setMode(1);
        }
    }
    
    private class SetSelectModeAction extends Action
    {
        public SetSelectModeAction()
        {
            super(Messages.getString("ModifyActions.SelectMode")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.SelectMode"); //$NON-NLS-1$            
            setChecked(true);
        }
        
        public void run()
        {
        	myEditor.setMode(0);
        }
    }
    
    private class SetZoomModeAction extends Action
    {
        public SetZoomModeAction()
        {
            super(Messages.getString("ModifyActions.ZoomMode")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.ZoomMode"); //$NON-NLS-1$            
            setChecked(true);
        }
        
        public void run()
        {
        	myEditor.setMode(2);
        }
    }
    
    private class ShowObjectBordersAction extends Action
    {
    	private final static String ID = "com.adobe.flexbuilder.mxml.editor.design.ShowObjectBorders"; //$NON-NLS-1$

        public ShowObjectBordersAction()
        {
            super(Messages.getString("ModifyActions.ShowObjectBorders"), AS_CHECK_BOX); //$NON-NLS-1$
            setChecked(myBordersShowing);            
			setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.ShowObjectBorders"); //$NON-NLS-1$   
			setId(ShowObjectBordersAction.ID);
        }        
        
        /**
         * The editor gets the negated value before the field flips; then the check mark and the
         * preference follow the new value, so the next ModifyActions starts from it.
         */
        public void run()
        {
        	myEditor.showContainerBorders(!myBordersShowing);
            myBordersShowing = !myBordersShowing;
            setChecked(myBordersShowing);
        	MXMLPlugin.getDefault().getPluginPreferences().setValue(PREF_DESIGNVIEW_SHOW_OBJECT_BORDERS,
    			myBordersShowing);
        }
    }

    private class SwitchOrientationAction extends Action
    {
        public SwitchOrientationAction()
        {
            super(Messages.getString("ModifyActions.SwitchOrientation")); //$NON-NLS-1$
            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.SwitchOrientation"); //$NON-NLS-1$            
        }
        
        public void run()
        {
            myEditor.getConfigurationManager().switchOrientation();
        }
    }

    private class ToggleConstraintsAction extends Action
    {
    	private final static String ID = "com.adobe.flexbuilder.mxml.editor.design.ToggleConstraints"; //$NON-NLS-1$

        public ToggleConstraintsAction()
        {
            super(Messages.getString("ModifyActions.ToggleConstraints"), AS_CHECK_BOX); //$NON-NLS-1$

            // The check mark starts from the "constraints" preference of MXMLPlugin.
            setChecked(MXMLPlugin.getDefault().getPluginPreferences()
					.getBoolean("constraints")); //$NON-NLS-1$

            setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.ToggleConstraints"); //$NON-NLS-1$
			setId(ToggleConstraintsAction.ID);
        }

        public void run()
        {
        	// Flips the stored preference rather than the check mark, applies the new value to the
        	// editor, and then saves it.
        	boolean constraints = !MXMLPlugin.getDefault().getPluginPreferences().
				getBoolean("constraints"); //$NON-NLS-1$
        	myEditor.enableConstraints(constraints);
        	setChecked(constraints);
   			MXMLPlugin.getDefault().getPluginPreferences().setValue(
        		"constraints", constraints); //$NON-NLS-1$
        }

        /** Called when the design editor changes */
		public void changeEditor(final MXMLDesignEditor newEditor)
		{
			// Reads SDK support (version 3 or later) and the preference on the calling thread,
			// then sets the check mark, the editor's constraints and the enabled state in a UI
			// job, on the UI thread. Constraints are turned on only when both hold; a null editor
			// changes nothing.
			if(newEditor != null)
			{
				final boolean sdkSupportsConstraints = newEditor.getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0;
				final boolean constraintsPref = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("constraints"); //$NON-NLS-1$

				// update the menu state from the UI thread
				UIJob job = new UIJob (Messages.getString("ModifyActions.refreshingMenuState"))//$NON-NLS-1$
				{

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						setChecked(constraintsPref && sdkSupportsConstraints);
						newEditor.enableConstraints(constraintsPref && sdkSupportsConstraints);
						setEnabled(sdkSupportsConstraints);
						return Status.OK_STATUS;
					}
				};

				// A system job is not shown in the progress UI.
				job.setSystem(true);
				job.schedule();
			}
		}

		/** Called when SDK is changed */
		public void sdkChanged(IFlexSDK newSDK)
		{
            // Below SDK version 3 the action is unchecked and disabled, and constraints are turned
            // off in the editor; otherwise it is enabled and follows the preference. Requires a
            // bound editor.
            if (newSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0) {
            	setChecked(false);
            	setEnabled(false);
                myEditor.enableConstraints(false);
            } else {
                setEnabled(true);
                boolean constraints =
                	MXMLPlugin.getDefault().getPluginPreferences().getBoolean(
        			"constraints"); //$NON-NLS-1$
            	setChecked(constraints);
                myEditor.enableConstraints(constraints);            		
            }
		}
    }
    
    private class ToggleSnappingAction extends Action implements IPropertyChangeListener
    {
    	/**
    	 * Uses the "snapping" preference of MXMLCorePlugin rather than MXMLPlugin, and listens to
    	 * that plugin's preference store so changes made elsewhere move the check mark; dispose
    	 * must be called to remove that listener.
    	 */
    	public ToggleSnappingAction()
    	{
    		super(Messages.getString("ModifyActions.ToggleSnappingAction.EnableSnapping"), AS_CHECK_BOX); //$NON-NLS-1$
			boolean bSnap = MXMLCorePlugin.getDefault().getPluginPreferences().getBoolean("snapping"); //$NON-NLS-1$
			setChecked(bSnap);
			
			// monitor the pref from the Eclipse Preference Dialog
			MXMLCorePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
    	}
    	
    	public void dispose() {
    		MXMLCorePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
    	}
    	
    	/**
    	 * Flips the stored preference and tells the editor. The check mark is not set here; as a
    	 * check-box action its mark is toggled by the menu item, and propertyChange brings it in
    	 * line with the store.
    	 */
    	public void run()
    	{		
			boolean bSnap = MXMLCorePlugin.getDefault().getPluginPreferences().getBoolean("snapping"); //$NON-NLS-1$
    		myEditor.enableSnapping(!bSnap);
    		MXMLCorePlugin.getDefault().getPluginPreferences().setValue("snapping", !bSnap); //$NON-NLS-1$
    	}
    	
		public void propertyChange(PropertyChangeEvent event)
		{
			// Only Boolean new values for "snapping" are applied; other properties and value types
			// are ignored.
			if("snapping".equals(event.getProperty())) //$NON-NLS-1$
			{
				Object newValue = event.getNewValue();
				if(newValue instanceof Boolean)
				{
					boolean bNew = ((Boolean)newValue).booleanValue();
					setChecked(bNew);
				}
			}
		}
    };

    private class UsableScreenSizeAction extends Action
    {
        public UsableScreenSizeAction()
        {
            super(Messages.getString("ModifyActions.UsableScreenSize")); //$NON-NLS-1$
        }

        public void run()
        {
        	// Clears full-screen sizing, which makes the screen-size menu check the usable-size
        	// entry on its next opening.
        	myEditor.getConfigurationManager().setUseFullScreen(false);
        }
    }

    private class ZoomFitWindowAction extends Action
    {
        public ZoomFitWindowAction()
        {
            super(Messages.getString("ModifyActions.ZoomFitWindow")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.ZoomFitWindow"); //$NON-NLS-1$
        }

        public void run()
        {
        	// The fit choice is reported by the editor as "fit", which fillMagnificationMenu uses
        	// to check this action.
        	myEditor.zoomFitWindow();
        }
    }

    private class ZoomInAction extends Action
    {
        public ZoomInAction()
        {
            super(Messages.getString("ModifyActions.ZoomIn")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.ZoomIn"); //$NON-NLS-1$
        }        
        
        public void run()
        {
        	myEditor.zoomIn(true);
        }
    }

    private class ZoomOutAction extends Action
    {
        public ZoomOutAction()
        {
            super(Messages.getString("ModifyActions.ZoomOut")); //$NON-NLS-1$
			setActionDefinitionId("com.adobe.flexbuilder.mxml.editor.design.ZoomOut"); //$NON-NLS-1$    
        }        
        
        public void run()
        {
        	// zoomIn with false zooms out; the same editor call serves both zoom actions.
        	myEditor.zoomIn(false);
        }
    }

}
