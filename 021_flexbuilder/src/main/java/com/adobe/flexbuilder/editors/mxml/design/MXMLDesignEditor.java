/*
 * Hosts the design page of a multi-page MXML editor: it builds a player widget and a BlueBox
 * bridge lazily, when the page is first activated or focused, then routes clipboard, delete,
 * select-all and context-menu actions, component drag-and-drop, cursor changes and container
 * expansion between that widget, the MXML model and the parent editor. The constructor registers
 * model and selection listeners so action enablement follows the selection, and an undo on the
 * model switches the parent to its code editor. A static list of live instances lets
 * checkOpenEditors dispose one hidden editor's player when too many are loaded. disposePlayer
 * followed by initializeBlueBox rebuilds the view, for example after skins are recompiled.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.designview.DesignView8Widget;
import com.adobe.flexbuilder.designview.FloatPoint;
import com.adobe.flexbuilder.designview.FloatRectangle;
import com.adobe.flexbuilder.editors.mxml.IMXMLEditorListener;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editors.mxml.design.dvswfbuilder.EmbededAssetsSWFBuilder;
import com.adobe.flexbuilder.editors.mxml.modes.ComponentModeData;
import com.adobe.flexbuilder.editors.mxml.modes.IModeChangeListener;
import com.adobe.flexbuilder.editors.mxml.modes.IModeData;
import com.adobe.flexbuilder.editors.mxml.modes.ModeDragTransfer;
import com.adobe.flexbuilder.editors.mxml.modes.ModeManager;
import com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent.ItemEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

public class MXMLDesignEditor extends EditorPart implements IMXMLEditorListener
{

    /**
     * Widget that renders the design and answers item queries; null until initializePlayer runs
     * and null again after disposePlayer.
     */
    private DesignView8Widget m_player;

    /**
     * Created only after the player exists, in initializeBlueBox; a null value is treated as
     * "design view not loaded" by most commands and by checkOpenEditors when counting loaded
     * editors.
     */
    private BlueBox m_blueBox;

    /**
     * Created on the first initializeBlueBox and kept across disposePlayer, so rebuilds reuse it;
     * it is destroyed only in dispose.
     */
    private EmbedInstanceManager m_embedInstanceManager;

    /**
     * Re-read from the plugin preference on each renderSkinsOnOpen call.
     */
    private boolean m_renderSkinsOnOpen;

    /**
     * Argument list from the last showContextMenu call; doLabelEdit passes it on to openComponent,
     * and its third element carries the label-edit flag.
     */
    private ArrayList m_contextArgList;

    private MXMLEditor m_parentMXMLEditor;

    /**
     * Taken from the parent editor in the constructor; stays null if that lookup throws.
     */
    private IMXMLModel m_MXMLModel;

    /**
     * Set in createPartControl; the player is created inside it, and its visibility decides
     * whether this editor may be unloaded.
     */
    private Composite m_parentComposite;

    private CopyAction m_dvCopyAction;

    private LabelEditAction m_dvLabelEditAction;

    private PasteAction m_dvPasteAction;

    private CutAction m_dvCutAction;

    private OpenComponentAction m_dvOpenComponentAction;

    private DeleteAction m_dvDeleteAction;

    private SelectAllAction m_dvSelectAllAction;

    /**
     * Built by initializePlayer and attached to the player widget; disposed in dispose.
     */
    private Menu m_contextMenu;

    /**
     * Supplied from outside through setModifyActions and may be null; when set it adds context
     * menu items and is reset by resetOptions.
     */
    private ModifyActions m_modifyActions;

    /**
     * This and the other cursor fields are created on first use by updateCursor, reused
     * afterwards, and disposed in dispose.
     */
    private Cursor m_sizeAllCursor;

    private Cursor m_arrowCursor;

    private Cursor m_sizeNWSECursor;

    private Cursor m_sizeWECursor;

    private Cursor m_sizeNESWCursor;

    private Cursor m_sizeNSCursor;

    private Cursor m_noCursor;

    /**
     * Maps workbench global action ids to this page's actions; getAction looks ids up here.
     */
    private HashMap m_ActionMap = new HashMap(10);

    private MXMLModelListener m_modelListener;

    private UndoListener m_undoListener;

    /**
     * Lasting expansion state, changed by expandContainers only when the player accepts the
     * change, and cleared by disposePlayer and containersNotExpanded.
     */
    private boolean m_containersExpanded = false;

    /**
     * True while a temporary inversion of the expansion state is shown, typically while the toggle
     * key is held during a drag.
     */
    private boolean m_containersToggled = false;

    /**
     * Computed in handleModeLeave and read by handleModeDrop to pick which drop-location query to
     * use.
     */
    private boolean m_expandedDrop = false;

    /**
     * Last toggle-key state sampled by checkToggleKey.
     */
    private boolean m_toggleKeyIsDown = false;

    /**
     * Set when setFocus runs before the widget exists, so initializeBlueBox can hand focus to the
     * widget once it is created.
     */
    private boolean m_setFocusPending = false;

    /**
     * Milliseconds timestamp of the last time the design page was switched away from; zero if it
     * never was. checkOpenEditors uses it to prefer unloading long-hidden editors.
     */
    private long m_pageOutTime = 0;

    /**
     * Every instance that has been constructed and not yet disposed; shared by checkOpenEditors
     * and editorClosing.
     */
    private static ArrayList s_designEditorList = new ArrayList();

    /**
     * When true, UndoListener brings the parent's code editor to the front before an undo is
     * applied.
     */
    private static final boolean activateCodeEditorForUndo = true;

    /**
     * Registered on both the model and its selection provider, so any model edit or selection
     * change re-evaluates which actions are enabled.
     */
    private class MXMLModelListener implements IMXMLModelListener,
            ISelectionChangedListener
    {

        MXMLModelListener()
        {
            super();
        }

        public void modelAboutToBeChanged(MXMLModelEvent event)
        {
        }

        public void modelChanged(MXMLModelEvent event)
        {
            // A model event carries no selection, so the current one is read back from the
            // provider.
            updateActionStates(m_MXMLModel.getSelectionProvider()
                    .getSelection());
        }

        public void selectionChanged(SelectionChangedEvent event)
        {
            updateActionStates(event.getSelection());
        }
    }

    /**
     * Registered on the base model when the model is stateful, and otherwise on the model itself.
     */
    private class UndoListener implements IMXMLModelListener
    {
        UndoListener()
        {
            super();
        }

        public void modelAboutToBeChanged(MXMLModelEvent event)
        {
            // Only the first item of the event is inspected to recognise an undo.
            ItemEvent[] events = event.getItems();
            // item event type 7 is an undo
            if (events.length > 0 && events[0].type == 7)
            {
                // Acting in modelAboutToBeChanged lets the parent switch editors before the undo
                // changes the model.
                if (activateCodeEditorForUndo && m_parentMXMLEditor != null)
                {
                    m_parentMXMLEditor.activateCodeEditor();
                }
            }
        }

        public void modelChanged(MXMLModelEvent event)
        {
        }

        public void selectionChanged(SelectionChangedEvent event)
        {
        }
    }

    /**
     * Attached to the drop target on the player widget; only data of the mode drag transfer type
     * leads to an insertion, while file drags are offered at most a copy operation.
     */
    private class DesignDropListener implements DropTargetListener,
            IModeChangeListener
    {

        /*
         * This flag is a backup to know if we entered mode in the drag... Don't
         * want to cancel if we didn't entered mode.
         */
        private boolean dragModeEntered = false;

        DesignDropListener()
        {
            super();
        }

        public void dragEnter(DropTargetEvent event)
        {

            // Reset at the start of every drag so dragLeave only ends a mode that this drag
            // actually began.
            dragModeEntered = false;
            // Sampled before handleModeEntry, which reads m_toggleKeyIsDown to decide whether to
            // start with containers toggled.
            checkToggleKey(event);

            // Turn a DROP_DEFAULT into a copy if copying is allowed

            if (event.detail == DND.DROP_DEFAULT)
            {
                // For example, operations of COPY|MOVE turn a default detail into COPY, while MOVE
                // alone gives NONE.
                if ((event.operations & DND.DROP_COPY) != 0)
                    event.detail = DND.DROP_COPY;
                else
                    event.detail = DND.DROP_NONE;
            }

            // Types are scanned in the order the source offers them, and the first supported one
            // decides the handling; at each index the file check runs before the mode check.
            for (int i = 0; i < event.dataTypes.length; i++)
            {
                if (FileTransfer.getInstance().isSupportedType(
                        event.dataTypes[i]))
                {
                    // put the drag UI feedback after receiving dragover event
                    event.currentDataType = event.dataTypes[i];

                    // File drags start as NONE and are only adjusted later in
                    // dragOperationChanged.
                    event.detail = DND.DROP_NONE;

                    break;
                }

                if (ModeDragTransfer.getInstance().isSupportedType(
                        event.dataTypes[i]))
                {
                    // if the model is not valid, just disallow the drop.
                    if (!m_MXMLModel.isValid())
                    {
                        event.detail = DND.DROP_NONE;
                    }
                    else
                    {
                        dragModeEntered = true;
                        // Starts the drag-insert tracking in BlueBox for the component carried by
                        // the mode data.
                        handleModeEntry(event.x, event.y);
                    }
                    break;
                }
            }
        }

        public void dragOver(DropTargetEvent event)
        {

            // Scroll and select feedback are requested on every move, whatever data type is
            // dragged.
            event.feedback = DND.FEEDBACK_SCROLL + DND.FEEDBACK_SELECT;

            if (ModeDragTransfer.getInstance().isSupportedType(
                    event.currentDataType))
            {
                // if the model is not valid, just disallow the drop.
                if (m_MXMLModel.isValid() && handleModeMove(event.x, event.y))
                {
                    // On macOS the modifier key is polled on every move, and the expansion is
                    // toggled only when the key state differs from the shown state, so
                    // expandContainers is not called on every mouse move.
                    if (NativeControl.isMacOSX())
                    {
                        checkToggleKey(event);
                        if (m_containersToggled != m_toggleKeyIsDown)
                        {
                            toggleExpandContainers(m_toggleKeyIsDown);
                        }
                    }
                    // COPY tells SWT the drop is accepted at this position.
                    event.detail = DND.DROP_COPY;
                }
                else
                {
                    event.detail = DND.DROP_NONE;
                }
            }
        }

        public void dragOperationChanged(DropTargetEvent event)
        {
            checkToggleKey(event);
            if (ModeDragTransfer.getInstance().isSupportedType(
                    event.currentDataType))
            {

                // if the model is not valid, just disallow the drop.
                if (!m_MXMLModel.isValid())
                {
                    event.detail = DND.DROP_NONE;
                    return;
                }

                // Re-applies the toggle state sampled just above whenever the user changes the
                // operation, for example by pressing a modifier.
                handleModeChange(event.detail);
            }

            // allow dropping copy only
            if (event.detail != DND.DROP_DEFAULT
                    && event.detail != (event.operations & DND.DROP_COPY))
            {
                event.detail = DND.DROP_NONE;
            }
            else
                event.detail = DND.DROP_COPY;

            // files may only be copied
            if (FileTransfer.getInstance().isSupportedType(
                    event.currentDataType)
                    && event.detail != DND.DROP_COPY)
            {
                event.detail = DND.DROP_NONE;
            }

            // A drag that ends with no allowed operation is handed to the cancel handler with the
            // current coordinates.
            if (event.detail == DND.DROP_NONE)
            {
                handleModeCancel(event.x, event.y);
            }
        }

        public void dragLeave(DropTargetEvent event)
        {
            // Currently only used for modes
            if (dragModeEntered)
            {
                handleModeLeave(event.x, event.y);
            }
            dragModeEntered = false;
        }

        public void dropAccept(DropTargetEvent event)
        {
            // do nothing
        }

        public void drop(DropTargetEvent event)
        {
            TextTransfer.getInstance().isSupportedType(event.currentDataType);
            FileTransfer.getInstance().isSupportedType(event.currentDataType);
            // Only mode drag data is inserted here; for other transfer types drop takes no action.
            if (ModeDragTransfer.getInstance().isSupportedType(
                    event.currentDataType))
            {
                // if the model is not valid, just skip the drop.
                if (m_MXMLModel.isValid())
                {
                    // This is used in all modes
                    handleModeDrop(event.x, event.y);
                }
            }
        }

        public void notifyEnterMode(int mode, IModeData modeData)
        {
        }

        public void notifyExitMode(int mode, IModeData modeData)
        {
        }

        public void notifyCancelMode(int mode)
        {
        }
    }

    /**
     * Bundles the target selection for an insertion with optional coordinates; x and y only matter
     * when useXY is true.
     */
    private class InsertLocation
    {
        public MXMLSelection position;

        public boolean useXY;

        public float x;

        public float y;

        public InsertLocation(MXMLSelection inPosition, boolean inUseXY,
                float inX, float inY)
        {
            position = inPosition;
            useXY = inUseXY;
            x = inX;
            y = inY;
        }
    }

    /**
     * Constructor
     * 
     * @param parent
     *            Parent MXML editor
     */

    public MXMLDesignEditor(MXMLEditor parent)
    {
        // Registered first, so the instance is counted by checkOpenEditors even if the model
        // lookup below fails; dispose removes it.
        s_designEditorList.add(this);
        m_parentMXMLEditor = parent;

        // Each global action gets the standard edit command id so key bindings reach it, and is
        // put in m_ActionMap under the matching workbench id; the label-edit and open-component
        // actions are not mapped and are reached only through the context menu.
        m_dvPasteAction = new PasteAction();
        m_dvPasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
        m_ActionMap.put(ActionFactory.PASTE.getId(), m_dvPasteAction);

        m_dvCutAction = new CutAction();
        m_dvCutAction.setActionDefinitionId("org.eclipse.ui.edit.cut"); //$NON-NLS-1$
        m_ActionMap.put(ActionFactory.CUT.getId(), m_dvCutAction);

        m_dvCopyAction = new CopyAction();
        m_dvCopyAction.setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
        m_ActionMap.put(ActionFactory.COPY.getId(), m_dvCopyAction);

        m_dvLabelEditAction = new LabelEditAction();

        m_dvDeleteAction = new DeleteAction();
        m_dvDeleteAction.setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
        m_ActionMap.put(ActionFactory.DELETE.getId(), m_dvDeleteAction);

        m_dvOpenComponentAction = new OpenComponentAction();

        m_dvSelectAllAction = new SelectAllAction();
        m_dvSelectAllAction.setActionDefinitionId("org.eclipse.ui.edit.selectAll"); //$NON-NLS-1$
        m_ActionMap.put(ActionFactory.SELECT_ALL.getId(), m_dvSelectAllAction);

        try
        {
            // Any exception from here on is logged, which leaves both listeners unregistered and
            // the model field possibly null.
            m_MXMLModel = parent.getModel();
            m_modelListener = new MXMLModelListener();
            m_MXMLModel.addModelListener(m_modelListener);
            m_MXMLModel.getSelectionProvider()
                    .addSelectionChangedListener(m_modelListener);
            // Sets initial enablement, since no selection event has arrived yet.
            updateActionStates(m_MXMLModel.getSelectionProvider().getSelection());

            m_undoListener = new UndoListener();
            // For a stateful model the undo listener goes on the base model; detatchListeners
            // removes it along the same path.
            if (m_MXMLModel instanceof IStatefulMXMLModel)
            {
                ((IStatefulMXMLModel) m_MXMLModel).getBaseModel()
                        .addModelListener(m_undoListener);
            }
            else
            {
                m_MXMLModel.addModelListener(m_undoListener);
            }
        }
        catch (Exception e)
        {
            MXMLPlugin.log("Failed to get MXML Model for current MXML Editor",
                    e);
        }
    }

    /**
     * Returns the MXMLEditor for this Design View.
     * 
     * @return MXMLEditor
     */

    public MXMLEditor getMXMLEditor()
    {
        return m_parentMXMLEditor;
    }

    /**
     * Gets the value of the given property for a given item
     * 
     * @param item
     * @param propName
     * @return the value of the property
     */

    public String getItemProperty(IComponentInstance item, String propName)
    {
        // Returns the empty string when BlueBox is not loaded or the player call fails; callers
        // that parse the value as a number depend on a real answer.
        String result = ""; //$NON-NLS-1$
        if (m_blueBox != null)
        {
            try
            {
                // Model items are addressed in the player through the id BlueBox assigns to them.
                String itemId = m_blueBox.getId(item);
                result = m_player.getItemProperty(itemId, propName);
            }
            catch (Exception e)
            {
                // just return ""
            }
        }
        return result;
    }

    /**
     * Gets the value of the given style for a given item
     * 
     * @param item
     * @param propName
     * @return the value of the property
     */

    public String getItemStyle(IComponentInstance item, String propName)
    {
        // Same fallback as getItemProperty: the empty string when not loaded or on any failure.
        String result = ""; //$NON-NLS-1$
        if (m_blueBox != null)
        {
            try
            {
                String itemId = m_blueBox.getId(item);
                result = m_player.getItemStyle(itemId, propName);
            }
            catch (Exception e)
            {
                // just return ""
            }
        }
        return result;
    }

    /**
     * Static helper that forwards to BlueBox, so callers outside this page can ask the same layout
     * question.
     */
    public static boolean usesAbsolutePositioning(
            MXMLDesignEditor designEditor, IComponentInstance inParent,
            IComponentInstance inChild)
    {
        return BlueBox.usesAbsolutePositioning(designEditor, inParent, inChild);
    }

    /**
     * 
     * @param item
     * @return the global bounds of the given component
     */

    public FloatRectangle getItemGlobalBounds(IComponentInstance item)
    {
        // The player returns bounds as a string, which FloatRectangle.fromString parses; on a
        // failed call the empty string is parsed instead, after logging.
        String itemId = m_blueBox.getId(item);
        String boundsStr = ""; //$NON-NLS-1$
        try
        {
            boundsStr = m_player.getItemGlobalBounds(itemId);
        }
        catch (Exception e)
        {
            // just return empty rectangle
            MXMLPlugin.log("Couldn't get global bounds for item", e); //$NON-NLS-1$
        }
        return FloatRectangle.fromString(boundsStr);

    }

    /**
     * 
     * @param item
     * @return the local bounds of a given component
     */

    public FloatRectangle getItemLocalBounds(IComponentInstance item)
    {
        // Same pattern as getItemGlobalBounds, but for bounds relative to the item's parent as
        // reported by the player.
        String itemId = m_blueBox.getId(item);
        String boundsStr = ""; //$NON-NLS-1$
        try
        {
            boundsStr = m_player.getItemLocalBounds(itemId);
        }
        catch (Exception e)
        {
            // just return empty bounds
            MXMLPlugin.log("Couldn't get local bounds for item", e); //$NON-NLS-1$
        }
        return FloatRectangle.fromString(boundsStr);
    }

    /**
     * 
     * @param item
     * @return the view metrics of a given component as float array
     */

    public float[] getItemViewMetics(IComponentInstance item)
    {
        String itemId = m_blueBox.getId(item);
        float[] metrics;
        try
        {
            metrics = m_player.getItemViewMetrics(itemId);
        }
        catch (Exception e)
        {
            // just return empty metrics
            MXMLPlugin.log("Couldn't get view metrics for item", e); //$NON-NLS-1$
            // Failure yields four zeros rather than null, so callers can index the array without a
            // null check.
            metrics = new float[4];
        }
        return metrics;
    }

    /**
     * Handle MXML component being dragged into the designer.
     * 
     * @param x
     * @param y
     */

    public void handleModeEntry(int x, int y)
    {
        // The mode data is cast to ComponentModeData without a check; null params mean there is
        // nothing to insert.
        ModeManager modeManager = ModeManager.getInstance();
        ComponentInsertParams data = ((ComponentModeData) modeManager.getModeData()).getParams();
        if (data != null)
        {
            m_blueBox.enterDragInsert(data);
            if (m_toggleKeyIsDown)
            {
                // If the toggle key is already down when the drag enters, the drag starts with the
                // expansion state inverted.
                toggleExpandContainers(true);
            }
        }
    }

    /**
     * Handle an MXML component being dragged through the Design View.
     * 
     * @param x
     *            [in] Drag move notification x-coordinate
     * @param y
     *            [in] Drag move notification y-coordinate
     */

    public boolean handleModeMove(int x, int y)
    {
        // Returns false unless the mode manager is in insert mode, in which case BlueBox decides
        // whether the position can accept the component.
        boolean moveAllowed = false;

        // mode 2 is the insert mode
        if (ModeManager.getInstance().getMode() == 2)
        {
            moveAllowed = m_blueBox.trackDragInsert(x, y);
        }

        return moveAllowed;
    }

    /**
     * Handle a change of the drag operation.
     * 
     * @param inEventDetail
     */

    public void handleModeChange(int inEventDetail)
    {
        // The operation detail is not read; the expansion is re-synced to the toggle key state
        // sampled by checkToggleKey.
        toggleExpandContainers(m_toggleKeyIsDown);
    }

    /**
     * Handle an MXML component being dragged out of the designer.
     * 
     * @param x
     *            [in] Drag move notification x-coordinate
     * @param y
     *            [in] Drag move notification y-coordinate
     */

    public void handleModeLeave(int x, int y)
    {
        // Records whether containers were visibly expanded at this moment, i.e. the lasting state
        // XOR the toggle: expanded false and toggled true gives true, both true gives false.
        // Because dragLeave precedes drop, handleModeDrop uses this value after the toggle has
        // been undone below.
        m_expandedDrop = (m_containersExpanded && !m_containersToggled)
                || (!m_containersExpanded && m_containersToggled);
        try
        {
            // The temporary toggle is removed before the player leaves drag-insert so the lasting
            // state is shown again.
            if (m_containersToggled)
                toggleExpandContainers(false);
            m_player.leaveDragInsert();
        }
        catch (Exception e)
        {
            MXMLPlugin.log("Failed when drag left design view", e);
        }
    }

    /**
     * Handle a cancel in the drag operation.
     * 
     * @param x
     *            [in] Drag move notification x-coordinate
     * @param y
     *            [in] Drag move notification y-coordinate
     */

    public void handleModeCancel(int x, int y)
    {
    }

    /**
     * Handle an MXML component being dropped into the designer.
     * 
     * @param x
     * @param y
     */

    public void handleModeDrop(int x, int y)
    {
        // Only a drop in insert mode with component mode data produces an insertion.
        ModeManager modeManager = ModeManager.getInstance();
        if (modeManager.getMode() == 2
                && modeManager.getModeData() instanceof ComponentModeData)
        {
            // The expanded query must be used when the user dropped onto expanded containers,
            // because the positions shown then differ from the normal layout.
            InsertLocation location = m_expandedDrop
                    ? getExpandedDropLocation(x, y)
                    : getDropLocation(x, y);

            if (location != null)
            {
                ComponentInsertParams origInsertParams = ((ComponentModeData) modeManager.getModeData()).getParams();
                if (origInsertParams != null)
                {
                    // Copies the component and style from the dragged params but substitutes this
                    // model and the computed target, so the insertion lands where the drop
                    // happened.
                    ComponentInsertParams newInsertParams = new ComponentInsertParams(
                            origInsertParams.getComponent(),
                            origInsertParams.getStyleName(), m_MXMLModel,
                            location.position, location.useXY, location.x,
                            location.y);

                    /*
                     * At this point, we need to take the data out of the data
                     * transfer and call the ComponentInsertor.
                     */
                    modeManager.exitMode(ModeManager.getInstance().getMode(),
                            new ComponentModeData(newInsertParams));
                }
                // Focus moves to the design view whenever a location was found, even when no
                // params were present to insert.
                this.setFocus();
            }
        }
    }

    /**
     * Get insert params for a drop while dragging in DesignView8Widget
     * 
     * @param x
     *            [in] Drag move notification x-coordinate
     * @param y
     *            [in] Drag move notification y-coordinate
     */

    private InsertLocation getDropLocation(int x, int y)
    {
        try
        {
            // Places the insertion point at the drop position, then hides it, before asking the
            // player to receive the drop; receiveDragInsert returns an empty string when there is
            // nothing to insert.
            m_player.setIPAt(x, y);
            m_player.showIP(false);
            String retCoords = m_player.receiveDragInsert(x, y);
            if (retCoords.length() > 0)
            {
                int playerX = -1;
                int playerY = -1;
                boolean useXY = false;
                // Coordinates are used only when the player reports insert position -2; otherwise
                // x and y stay -1 and useXY is false.
                if (m_player.getInsertPosition() == -2)
                {
                    useXY = true;
                    String[] coords = retCoords.split(","); //$NON-NLS-1$
                    // The player sends "x,y" as floats and they are truncated: "12.7,40.2" becomes
                    // 12 and 40.
                    playerX = (int) Float.parseFloat(coords[0]);
                    playerY = (int) Float.parseFloat(coords[1]);
                }
                // The target selection comes from the insertion point set by setIPAt above.
                MXMLSelection insertionPoint = m_blueBox.getSelectionFromCurrentIP();
                return new InsertLocation(insertionPoint, useXY, playerX,
                        playerY);
            }
        }
        catch (Exception e)
        {
            // Return null, meaning an error happened in determining the
            // location.
            MXMLPlugin.log(
                    "Failed to get drop location after drag in expanded containers mode",
                    e);
        }
        return null;
    }

    private InsertLocation getExpandedDropLocation(int x, int y)
    {
        try
        {
            // The location string has four comma-separated fields: a reference passed to
            // ipToSelection, an integer insertAfter, then x and y as floats.
            String insertString = m_player.getInsertLocation(x, y);
            // Called before the empty check, so the player finishes the drag insert even when no
            // position is returned.
            m_player.receiveDragInsert(x, y);
            if (insertString.length() == 0)
            {
                // No insert position.
                return null;
            }

            String[] insertParams = insertString.split(","); //$NON-NLS-1$
            int insertAfter = Integer.parseInt(insertParams[1]);
            MXMLSelection position = m_blueBox.ipToSelection(insertAfter,
                    insertParams[0]);

            // A negative insertAfter switches to coordinate placement: "p,-1,10.5,20" gives
            // ipToSelection(-1, "p"), useXY true, x 10.5, y 20. A malformed string fails parsing
            // and ends in the catch, returning null.
            return new InsertLocation(position, insertAfter < 0,
                    Float.parseFloat(insertParams[2]),
                    Float.parseFloat(insertParams[3]));

        }
        catch (Exception e)
        {
            // Return null, meaning an error happened in determining the
            // location.
            MXMLPlugin.log("Failed to get drop location after drag", e);
        }
        return null;
    }

    /**
     * Do nothing. Design View does not support this now.
     */

    public void doSave(IProgressMonitor monitor)
    {

    }

    /**
     * Do nothing. Design View does not support this now.
     */

    public void doSaveAs()
    {
    }

    /**
     * Cut selected components
     */

    public void doCut()
    {
        // Clipboard and delete commands do nothing until BlueBox is loaded.
        if (m_blueBox != null)
        {
            m_blueBox.cutSelection();
        }
    }

    /**
     * Copy selected components
     */

    public void doCopy()
    {
        if (m_blueBox != null)
        {
            m_blueBox.copySelection();
        }
    }

    public void doLabelEdit()
    {
        if (m_blueBox != null)
        {
            // Passes the arguments from the last context menu request, with true, whereas
            // OpenComponentAction passes null and false.
            m_blueBox.openComponent(m_contextArgList, true);
        }
    }

    /**
     * Paste the clipboard contents
     */

    public void doPaste()
    {
        try
        {
            // A read-only ModelEditException is ignored silently; any other edit failure is logged
            // and printed.
            if (m_blueBox != null)
                m_blueBox.pasteClipboard();
        }
        catch (ModelEditException e)
        {
            if (!e.isReadOnly())
            {
                MXMLPlugin.log("MXMLDesignEditor.doPaste ModelEditException ", //$NON-NLS-1$
                        e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete selected components
     */

    public void doDelete()
    {
        if (m_blueBox != null)
        {
            m_blueBox.deleteSelection();
        }
    }

    /**
     * Runs through runWithEvent, as do most of the actions below; CutAction overrides run instead.
     */
    private class CopyAction extends Action
    {
        public CopyAction()
        {
            setText(Messages.getString("ModifyActions.CopyLabel")); //$NON-NLS-1$
        }

        public void runWithEvent(Event e)
        {
            doCopy();
        }

    }

    private class LabelEditAction extends Action
    {
        public LabelEditAction()
        {
            setText(Messages.getString("ModifyActions.EditLabel")); //$NON-NLS-1$
        }

        public void runWithEvent(Event e)
        {
            doLabelEdit();
        }

    }

    /**
     * Cut the components currently selected
     */

    public class CutAction extends Action
    {
        public CutAction()
        {
            super(Messages.getString("MXMLDesignEditor.Cut")); //$NON-NLS-1$
        }

        public void run()
        {
            doCut();
        }
    }

    /**
     * Paste the clipboard contents
     */

    public class PasteAction extends Action
    {
        public PasteAction()
        {
            super(Messages.getString("MXMLDesignEditor.Paste")); //$NON-NLS-1$
        }

        public void runWithEvent(Event e)
        {
            doPaste();
        }
    }

    /**
     * Delete the components currently selected
     */

    public class DeleteAction extends Action
    {
        public DeleteAction()
        {
            super(Messages.getString("MXMLDesignEditor.Delete")); //$NON-NLS-1$
        }

        public void runWithEvent(Event e)
        {
            doDelete();
        }
    }

    /**
     * Select all components.
     */
    public class SelectAllAction extends Action
    {
        /**
         * Starts enabled and updateActionStates never changes it, so select-all is always offered.
         */
        public SelectAllAction()
        {
            super(Messages.getString("MXMLDesignEditor.SelectAll")); //$NON-NLS-1$
            this.setEnabled(true);
        }

        public void runWithEvent(Event e)
        {
            if (m_blueBox != null)
            {
                m_blueBox.selectAll();
            }
        }
    }

    /**
     * Open custom component
     */

    public class OpenComponentAction extends Action
    {
        /**
         * Enabled from construction; contextMenuAboutToShow only adds it to the menu when a custom
         * component is selected.
         */
        public OpenComponentAction()
        {
            super(Messages.getString("MXMLDesignEditor.OpenCustomComponent")); //$NON-NLS-1$
            this.setEnabled(true);
        }

        public void runWithEvent(Event e)
        {
            run();
        }

        public void run()
        {
            m_blueBox.openComponent(null, false);
        }
    }

    /**
     * Copy needs any selection; cut and delete also need the first selected element to differ from
     * the model root. The casts are reached only when selectionExists is true, which requires an
     * MXMLSelection. Example: selecting only the root enables copy and disables cut and delete.
     * Label edit is always disabled here and is re-enabled only by showContextMenu; paste is never
     * changed.
     */
    private void updateActionStates(ISelection inSelection)
    {
        int selectionCount = 0;
        if (inSelection instanceof MXMLSelection)
        {
            selectionCount = ((MXMLSelection) inSelection).size();
        }
        boolean selectionExists = selectionCount > 0;

        m_dvCopyAction.setEnabled(selectionExists);
        m_dvCutAction.setEnabled(selectionExists
                && ((MXMLSelection) inSelection).getFirstElement() != m_MXMLModel.getRoot());
        m_dvLabelEditAction.setEnabled(false);
        m_dvDeleteAction.setEnabled(selectionExists
                && ((MXMLSelection) inSelection).getFirstElement() != m_MXMLModel.getRoot());
    }

    /**
     * Init the editor
     * 
     * @param site
     *            Site of this part
     * @param input
     *            Input of this part
     */

    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException
    {

        // The input argument is not stored; getEditorInput always answers with the parent editor's
        // input.
        setSite(site);
    }

    /**
     * @param input
     */

    protected void setInput(IEditorInput input)
    {
        // Input always comes from the parent editor, so setting one here is rejected.
        throw new UnsupportedOperationException(
                "MXMLDesignEditor uses the MXMLEditor's input"); //$NON-NLS-1$
    }

    /**
     * @return IEditorInput
     */

    public IEditorInput getEditorInput()
    {
        return m_parentMXMLEditor.getEditorInput();
    }

    /**
     * @return boolean
     */

    public boolean isDirty()
    {
        return false;
    }

    /**
     * @return boolean
     */

    public boolean isSaveAsAllowed()
    {
        return false;
    }

    /**
     * Create the part control
     * 
     * @param parent
     *            Parent of this part
     */

    public void createPartControl(Composite parent)
    {
        // Registering with the parent delivers pageChanged, which is where the player and BlueBox
        // are first built; nothing heavy is created here.
        parent.setLayout(new FillLayout());
        m_parentMXMLEditor.addListener(this);

        // Wait to init the design view until call to pageChanged.

        m_parentComposite = parent;
    }

    /**
     * @param manager
     */

    protected void contextMenuAboutToShow(IMenuManager manager)
    {
        // Called on every menu show, since the manager removes all items before each showing;
        // items appear in the fixed order built here.
        manager.add(m_dvCutAction);
        manager.add(m_dvCopyAction);
        manager.add(m_dvPasteAction);

        manager.add(new Separator());
        manager.add(m_dvDeleteAction);
        manager.add(m_dvSelectAllAction);

        if (m_modifyActions != null)
        {
            m_modifyActions.addContextualMenuItems(manager);
        }

        manager.add(new Separator());
        manager.add(m_dvLabelEditAction);

        // Open component is added only when the selection is a custom component, as reported by
        // BlueBox.
        String customCompName = m_blueBox.getSelectedCustomComponentName();
        if (customCompName != null)
        {
            manager.add(new Separator());
            manager.add(m_dvOpenComponentAction);
        }
    }

    /**
     * Answers null for ids not in m_ActionMap, including the label-edit and open-component
     * actions.
     */
    public IAction getAction(String id)
    {
        if (m_ActionMap.containsKey(id))
        {
            return (IAction) m_ActionMap.get(id);
        }
        else
        {
            return null;
        }
    }

    public void showContextMenu(boolean inVisible, ArrayList argList)
    {
        // Argument lists with three or more entries carry a label-edit flag as a string in the
        // third position.
        m_contextArgList = argList;
        if (argList.size() > 2)
        {
            ISelection inSelection = m_MXMLModel.getSelectionProvider()
                    .getSelection();
            if (inSelection instanceof MXMLSelection)
            {
                int selectionCount = ((MXMLSelection) inSelection).size();
                if (selectionCount == 1)
                {
                    // Boolean.valueOf accepts "true" in any letter case and treats every other
                    // string, including null, as false; the flag applies only when exactly one
                    // item is selected, otherwise label edit stays disabled from
                    // updateActionStates.
                    boolean bShowLabelEdit = Boolean.valueOf(
                            (String) argList.get(2)).booleanValue();
                    m_dvLabelEditAction.setEnabled(bShowLabelEdit);
                }
            }
        }
        m_contextMenu.setVisible(inVisible);
    }

    /**
     * The first activation builds the player and BlueBox (with the load-limit check); later
     * activations only resize the player. Leaving the page records the time used by
     * checkOpenEditors.
     */
    public void pageChanged(MXMLEditor inEditor)
    {
        if (inEditor.isDesignEditorActive())
        {
            if (m_blueBox == null)
                initializeBlueBox(true);
            else
                m_blueBox.adjustPlayerSize();
        }
        else
        {
            m_pageOutTime = System.currentTimeMillis();
        }
    }

    private void initializePlayer() throws Exception
    {
        // Returns early while a player exists, so it runs once per player lifetime and again after
        // disposePlayer.
        if (m_player != null)
            return; // initialize once

        int player_styles = SWT.NONE;

        m_player = new DesignView8Widget(m_parentComposite, player_styles);
        // Re-laying out the parent makes the new widget fill it under the FillLayout set in
        // createPartControl.
        m_parentComposite.layout(true);

        // Set up the drag-and-drop buttons
        int operations = DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE;

        try
        {
            // A failure while setting up drag-and-drop is printed but does not stop the player or
            // its context menu being set up.
            final DropTarget target = new DropTarget(
                    m_player.getSWTFlashPlayerWidget(), operations);

            TextTransfer textTransfer = TextTransfer.getInstance();
            FileTransfer fileTransfer = FileTransfer.getInstance();
            ModeDragTransfer modeTransfer = ModeDragTransfer.getInstance();

            // The transfer order here is also the order in which SWT matches offered data types.
            Transfer[] types = new Transfer[] { fileTransfer, textTransfer,
                    modeTransfer };
            target.setTransfer(types);

            DesignDropListener dropListener = new DesignDropListener();
            target.addDropListener(dropListener);
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
        }

        MenuManager manager = new MenuManager();

        // attach listener for mouse right-click
        IMenuListener listener = new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager menuManager)
            {
                contextMenuAboutToShow(menuManager);
            }
        };

        // Remove-all-when-shown makes the listener rebuild the menu from scratch on each
        // right-click.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(listener);
        m_contextMenu = manager.createContextMenu(m_player.getSWTFlashPlayerWidget());
        m_player.getSWTFlashPlayerWidget().setMenu(m_contextMenu);

        addWidgetListeners();
    }

    private void addWidgetListeners()
    {
        m_player.getSWTFlashPlayerWidget().addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent inEvent)
            {
                // Ctrl only toggles expansion while a drag move or insert is in progress in the
                // player.
                if (inEvent.keyCode == SWT.CTRL)
                {
                    if (toggleExpandAllowed())
                        toggleExpandContainers(true);
                }
                else if (inEvent.keyCode == SWT.F4)
                {
                    // F4 flips the lasting expansion state; expandContainers refuses to expand an
                    // invalid model.
                    expandContainers(!m_containersExpanded);
                }
                else if (inEvent.keyCode == SWT.ESC)
                {
                    // Escape collapses containers before ending any drag in progress.
                    expandContainers(false);
                    terminateDrag();
                }
                else if (inEvent.keyCode == SWT.BS)
                {
                    // Backspace deletes through the action with an empty event, so it follows the
                    // same path as the global Delete command.
                    m_dvDeleteAction.runWithEvent(new Event());
                }
            }

            public void keyReleased(KeyEvent inEvent)
            {
                // Any key release ends a temporary toggle, not only the release of Ctrl.
                if (m_containersToggled)
                {
                    toggleExpandContainers(false);
                }
            }
        });

        // Terminate a drag if we lose focus in the middle of a drag.
        m_player.getSWTFlashPlayerWidget().addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                terminateDrag();
            }
        });
    }

    private void initializeBlueBox(boolean inCheckEditors)
    {
        // Returns at once while a BlueBox exists, so repeated pageChanged or setFocus calls are
        // cheap.
        if (m_blueBox != null)
            return; // initialize once

        // The load-limit check runs before this editor loads a player; at that point this editor's
        // BlueBox is still null, so it is not counted as loaded.
        if (inCheckEditors)
            checkOpenEditors();

        try
        {
            if (m_embedInstanceManager == null)
                m_embedInstanceManager = new EmbedInstanceManager(m_MXMLModel);

            // With optimization on, a true result from resetOptions means a skin rebuild was
            // scheduled; that task disposes and reinitialises the view itself, so loading now is
            // skipped.
            if (EmbedInstanceManager.optimize)
            {
                if (resetOptions())
                    return;
            }

            // The player must exist before BlueBox, which is constructed around it.
            initializePlayer();

            m_blueBox = new BlueBox(m_MXMLModel, m_player, this,
                    m_embedInstanceManager);

            // Applies a focus request that arrived while the widget did not exist yet.
            if (m_setFocusPending)
            {
                m_player.getSWTFlashPlayerWidget().setFocus();
            }
        }
        catch (Exception e)
        {
            MXMLPlugin.log("Failed to initialize BlueBox", e);
        }
    }

    /**
     * Forces skins to be recompiled.
     * 
     * @return true if the swf was rebuilt, false otherwise
     */
    public boolean refreshSkins()
    {
        // Does nothing and returns false unless the player, BlueBox and embed manager all exist;
        // otherwise it returns true only if the skin build succeeded.
        boolean retval = false;

        if ((m_player != null) && (m_blueBox != null)
                && (m_embedInstanceManager != null))
        {
            EmbededAssetsSWFBuilder dvswfBuilder = new EmbededAssetsSWFBuilder(
                    this.m_embedInstanceManager);

            if (dvswfBuilder.build())
            {
                retval = true;
            }
            else
            { // If our build failed, show the problem view.
                // On a failed build the problems view is focused if already open, or opened
                // otherwise.
                IViewPart problemView = MXMLPlugin.getDefault()
                        .getWorkbench()
                        .getActiveWorkbenchWindow()
                        .getActivePage()
                        .findView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$

                if (problemView != null)
                {
                    problemView.setFocus();
                }
                else
                {
                    try
                    {
                        MXMLPlugin.getDefault()
                                .getWorkbench()
                                .getActiveWorkbenchWindow()
                                .getActivePage()
                                .showView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
                    }
                    catch (PartInitException ex)
                    {
                        System.out.println(ex.toString());
                    }
                }
            }

            // The view is rebuilt whether or not the build succeeded: the player is torn down, the
            // model refreshed, and BlueBox recreated without the load-limit check.
            disposePlayer();
            m_MXMLModel.refresh();
            initializeBlueBox(false);

            setFocus();
        }

        return (retval);
    }

    public void disposePlayer()
    {
        if (m_player != null)
        {
            // The player is stopped before BlueBox is disposed and destroyed only after it, so
            // BlueBox never refers to a destroyed player.
            m_player.StopDesignView();
        }

        if (m_blueBox != null)
        {
            m_blueBox.dispose();
            m_blueBox = null;
        }

        if (m_player != null)
        {
            m_player.dispose();
            m_player = null;
        }

        // Expansion state and parent overlays are reset because a new player starts collapsed;
        // calling this again with nothing loaded only repeats this reset.
        m_containersExpanded = false;
        m_parentMXMLEditor.setOverlaysShowing(false);
    }

    public boolean resetOptions()
    {
        // True means a rebuild has been scheduled and the caller should not load the player now;
        // modify actions are reset either way.
        boolean result = this.renderSkinsOnOpen();

        if (m_modifyActions != null)
        {
            m_modifyActions.reset();
        }

        return result;
    }

    public EmbedInstanceManager getEmbedInstanceManager()
    {
        // Invariant: while loaded, BlueBox shares this editor's embed manager.
        assert m_blueBox == null
                || m_blueBox.getEmbedInstanceManager() == m_embedInstanceManager;
        return m_embedInstanceManager;
    }

    private void detatchListeners()
    {
        // Mirrors the registrations made in the constructor, including the base model path for
        // stateful models.
        if (m_MXMLModel != null)
        {
            if (m_modelListener != null)
            {
                m_MXMLModel.removeModelListener(m_modelListener);
                m_MXMLModel.getSelectionProvider()
                        .removeSelectionChangedListener(m_modelListener);
            }
            if (m_undoListener != null)
            {
                if (m_MXMLModel instanceof IStatefulMXMLModel)
                {
                    ((IStatefulMXMLModel) m_MXMLModel).getBaseModel()
                            .removeModelListener(m_undoListener);
                }
                else
                {
                    m_MXMLModel.removeModelListener(m_undoListener);
                }
            }
        }
    }

    public void setFocus()
    {
        // Focusing the page can trigger the lazy first load; if the widget still does not exist
        // afterwards, for example because a rebuild was scheduled or init failed, focus is
        // deferred.
        initializeBlueBox(true);
        if (m_player != null && m_player.getSWTFlashPlayerWidget() != null)
        {
            m_player.getSWTFlashPlayerWidget().setFocus();
        }
        else
        {
            m_setFocusPending = true;
        }
    }

    public DesignView8Widget getDesignView8()
    {
        return m_player;
    }

    public void dispose()
    {
        // Removed from the shared list first so checkOpenEditors no longer considers this editor;
        // listeners and player go before the embed manager is destroyed.
        s_designEditorList.remove(this);
        detatchListeners();
        disposePlayer();
        if (m_embedInstanceManager != null)
        {
            m_embedInstanceManager.destroy();
        }
        super.dispose();

        // Menu and cursor handles are disposed after super.dispose; each is nulled so a second
        // dispose skips it.
        if (m_contextMenu != null)
        {
            m_contextMenu.dispose();
            m_contextMenu = null;
        }
        if (m_sizeAllCursor != null)
        {
            m_sizeAllCursor.dispose();
            m_sizeAllCursor = null;
        }
        if (m_arrowCursor != null)
        {
            m_arrowCursor.dispose();
            m_arrowCursor = null;
        }
        if (m_sizeNWSECursor != null)
        {
            m_sizeNWSECursor.dispose();
            m_sizeNWSECursor = null;
        }
        if (m_sizeWECursor != null)
        {
            m_sizeWECursor.dispose();
            m_sizeWECursor = null;
        }
        if (m_sizeNESWCursor != null)
        {
            m_sizeNESWCursor.dispose();
            m_sizeNESWCursor = null;
        }
        if (m_sizeNSCursor != null)
        {
            m_sizeNSCursor.dispose();
            m_sizeNSCursor = null;
        }
        if (m_noCursor != null)
        {
            m_noCursor.dispose();
            m_noCursor = null;
        }
    }

    /**
     * The size test counts this editor too, so the deferred player disposal happens only when
     * another design editor instance exists.
     */
    public void editorClosing()
    {
        // When other design editors are open, let the player dispose itself
        // later.
        if (m_blueBox != null && s_designEditorList.size() > 1)
            m_player.getFlashPlayerWidget().disposePlayerLater();
    }

    /**
     * Maps a cursor name from the player to a cursor created once per editor and reused; for
     * example "IDC_SIZEWE" selects m_sizeWECursor. An unknown name leaves the current cursor
     * unchanged.
     */
    public void updateCursor(String curTypeStr)
    {
        Cursor cursor = null;
        Display playerDisplay = m_player.getSWTFlashPlayerWidget()
                .getDisplay();

        if (curTypeStr.equals("IDC_SIZEALL") == true) { //$NON-NLS-1$
            if (m_sizeAllCursor == null)
                m_sizeAllCursor = NativeControl.createCursor(playerDisplay,
                        SWT.CURSOR_SIZEALL);

            cursor = m_sizeAllCursor;
        }

        if (curTypeStr.equals("IDC_ARROW") == true) { //$NON-NLS-1$
            if (m_arrowCursor == null)
                m_arrowCursor = new Cursor(playerDisplay, SWT.CURSOR_ARROW);
            cursor = m_arrowCursor;
        }

        if (curTypeStr.equals("IDC_SIZENWSE") == true) { //$NON-NLS-1$
            if (m_sizeNWSECursor == null)
                m_sizeNWSECursor = NativeControl.createCursor(playerDisplay,
                        SWT.CURSOR_SIZENWSE);

            cursor = m_sizeNWSECursor;
        }

        if (curTypeStr.equals("IDC_SIZEWE") == true) { //$NON-NLS-1$
            if (m_sizeWECursor == null)
                m_sizeWECursor = NativeControl.createCursor(playerDisplay,
                        SWT.CURSOR_SIZEWE);

            cursor = m_sizeWECursor;
        }

        if (curTypeStr.equals("IDC_SIZENESW") == true) { //$NON-NLS-1$
            if (m_sizeNESWCursor == null)
                m_sizeNESWCursor = NativeControl.createCursor(playerDisplay,
                        SWT.CURSOR_SIZENESW);

            cursor = m_sizeNESWCursor;
        }

        if (curTypeStr.equals("IDC_SIZENS") == true) { //$NON-NLS-1$
            if (m_sizeNSCursor == null)
                m_sizeNSCursor = NativeControl.createCursor(playerDisplay,
                        SWT.CURSOR_SIZENS);
            cursor = m_sizeNSCursor;
        }

        if (curTypeStr.equals("IDC_NO") == true) { //$NON-NLS-1$
            if (m_noCursor == null)
                m_noCursor = new Cursor(playerDisplay, SWT.CURSOR_NO);
            cursor = m_noCursor;
        }

        if (cursor != null)
            m_player.getSWTFlashPlayerWidget()
                    .setCursor(cursor);
    }

    public void setModifyActions(ModifyActions inModifyActions)
    {
        m_modifyActions = inModifyActions;
    }

    public void changeComponentSize(IComponentInstance inComponent,
            float inNewWidth, float inNewHeight)
    {
        // A negative width or height keeps that dimension. Example: bounds 100x50 and a call with
        // (120, -1) give size (120, 50), delta (20, 0), and flags true, false.
        FloatRectangle bounds = getItemLocalBounds(inComponent);
        FloatPoint newSize = new FloatPoint(
                inNewWidth < 0 ? bounds.width : inNewWidth,
                inNewHeight < 0 ? bounds.height : inNewHeight);
        FloatPoint deltaSize = new FloatPoint(inNewWidth < 0 ? 0 : inNewWidth
                - bounds.width, inNewHeight < 0 ? 0 : inNewHeight
                - bounds.height);
        FloatPoint newLocation = null;
        FloatPoint deltaLocation = null;
        // A location is passed, unchanged with zero delta, only when the parent lays out children
        // by absolute position; otherwise both stay null.
        if (inComponent.getParent() instanceof IComponentInstance
                && usesAbsolutePositioning(this,
                        (IComponentInstance) inComponent.getParent(),
                        inComponent))
        {
            newLocation = new FloatPoint(bounds.x, bounds.y);
            deltaLocation = new FloatPoint(0, 0);
        }
        m_blueBox.changeComponentBounds(inComponent, newSize, deltaSize,
                newLocation, deltaLocation, inNewWidth >= 0, inNewHeight >= 0);
    }

    public void changeComponentPercentWidth(IComponentInstance inComponent,
            float inNewWidth, float inNewPercentWidth)
    {
        // The pixel width is applied first; the percent value then replaces the width property,
        // but only if that property is already set.
        changeComponentSize(inComponent, inNewWidth, -1);

        if (inComponent.getProperty("width") != null) //$NON-NLS-1$
        {
            try
            {
                // String.valueOf(50.0f) gives "50.0", which is passed through stripPointZero
                // before "%" is appended.
                inComponent.setProperty("width", BlueBox.stripPointZero(String.valueOf(inNewPercentWidth)) + "%"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (ModelEditException e)
            {
                if (!e.isReadOnly())
                {
                    MXMLPlugin.log("Failed to set percent width", e); //$NON-NLS-1$;
                }
            }
        }
    }

    public void changeComponentPercentHeight(IComponentInstance inComponent,
            float inNewHeight, float inNewPercentHeight)
    {
        changeComponentSize(inComponent, -1, inNewHeight);

        if (inComponent.getProperty("height") != null) //$NON-NLS-1$
        {
            try
            {
                inComponent.setProperty("height", BlueBox.stripPointZero(String.valueOf(inNewPercentHeight)) + "%"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (ModelEditException e)
            {
                if (!e.isReadOnly())
                {
                    MXMLPlugin.log("Failed to set percent height", e); //$NON-NLS-1$;
                }
            }
        }
    }

    public void changeComponentXLocation(IComponentInstance inComponent,
            float inNewX)
    {
        // The current y is read from the player so only x changes; BlueBox may veto the new
        // position, and otherwise ConstraintsModel applies it, which may update constraints rather
        // than x alone.
        float y = Float.parseFloat(getItemProperty(inComponent, "y")); //$NON-NLS-1$
        MXMLSelection selection = new MXMLSelection(inComponent);
        FloatPoint[] location = new FloatPoint[1];
        location[0] = new FloatPoint(inNewX, y);

        if (!m_blueBox.okToChangePosition(selection, location))
            return;

        try
        {
            ConstraintsModel cModel = new ConstraintsModel(inComponent, this);
            cModel.applyPositionChange(inNewX, y);
        }
        catch (ModelEditException e)
        {
            if (!e.isReadOnly())
            {
                MXMLPlugin.log("Failed to set x location of component", e); ////$NON-NLS-1$
            }
        }
    }

    public void changeComponentYLocation(IComponentInstance inComponent,
            float inNewY)
    {
        // Same flow as changeComponentXLocation with the axes swapped: x is read from the player
        // and only y changes.
        float x = Float.parseFloat(getItemProperty(inComponent,
                "x")); //$NON-NLS-1$
        MXMLSelection selection = new MXMLSelection(inComponent);
        FloatPoint[] location = new FloatPoint[1];
        location[0] = new FloatPoint(x, inNewY);

        if (!m_blueBox.okToChangePosition(selection, location))
            return;

        try
        {
            ConstraintsModel cModel = new ConstraintsModel(inComponent, this);
            cModel.applyPositionChange(x, inNewY);
        }
        catch (ModelEditException e)
        {
            if (!e.isReadOnly())
            {
                MXMLPlugin.log("Failed to set y location of component", e);//$NON-NLS-1$
            }
        }
    }

    public void setDVComboSize(float width, float height)
    {
        if (m_blueBox != null)
        {
            m_blueBox.setDVComboSize(width, height);
        }
    }

    public void showContainerBorders(boolean inShowBorders)
    {
        // Without a player there is nothing to show or hide, so the request is dropped.
        if (m_player == null)
            return;

        try
        {
            m_player.showContainerBorders(inShowBorders);
        }
        catch (Exception e)
        {
            MXMLPlugin.log("Couldn't show/hide container borders", e); //$NON-NLS-1$
        }
    }

    public void expandContainers(boolean inExpand)
    {
        if (m_player == null)
            return;
        // Acts only on a real change; expanding an invalid model is refused while collapsing is
        // still allowed, and state and overlays change only when the player reports success.
        if (m_containersExpanded != inExpand)
        {

            // don't expand containers if the model is not valid.
            if (inExpand && !m_MXMLModel.isValid())
                return;

            try
            {
                if (m_player.expandContainers(inExpand))
                {
                    m_containersExpanded = inExpand;
                    m_parentMXMLEditor.setOverlaysShowing(m_containersExpanded);
                }
            }
            catch (Exception inEx)
            {
                MXMLPlugin.log("expandContainers failed", inEx); //$NON-NLS-1$
            }
        }
    }

    public void toggleExpandContainers(boolean inToggle)
    {
        // don't expand containers if the model is not valid.
        if (!m_MXMLModel.isValid())
            return;

        try
        {
            // The lasting state is not changed; the player shows its inverse while toggled.
            // Example: with expansion off, true expands and false collapses back to the lasting
            // state.
            m_containersToggled = inToggle;
            m_player.expandContainers(inToggle ? !m_containersExpanded
                    : m_containersExpanded);
        }
        catch (Exception inEx)
        {
            MXMLPlugin.log("toggleExpandContainers failed", inEx); //$NON-NLS-1$
        }
    }

    private boolean toggleExpandAllowed()
    {
        // Any failure counts as not allowed, so Ctrl does nothing then.
        boolean allowed = false;
        try
        {
            allowed = m_player.isDragMoveOrInsertInProgress();
        }
        catch (Exception inEx)
        {
            MXMLPlugin.log("toggleExpandAllowed failed", inEx); //$NON-NLS-1$
        }
        return allowed;
    }

    public void checkToggleKey(DropTargetEvent inEvent)
    {
        // On macOS the key state comes from the native modifier mask and the event is not read,
        // which is why dragOverDesignView can pass null; on Windows a COPY operation counts as the
        // toggle key; on other platforms the state is left unchanged.
        if (NativeControl.isMacOSX())
        {
            m_toggleKeyIsDown = (NativeControl.getCurrentEventKeyModifiers() & 0x40000) != 0;
        }
        else if (NativeControl.isWin32())
        {
            m_toggleKeyIsDown = (inEvent.detail == DND.DROP_COPY);
        }
    }

    public void dragOverDesignView()
    {
        // macOS-only polling, active only while a drag move or insert is in progress in the
        // player.
        if (NativeControl.isMacOSX() && toggleExpandAllowed())
        {
            checkToggleKey(null);
            if (m_containersToggled != m_toggleKeyIsDown)
            {
                toggleExpandContainers(m_toggleKeyIsDown);
            }
        }
    }

    public void containersNotExpanded()
    {
        // Resets the expansion state and overlays without asking the player.
        m_containersExpanded = false;
        m_parentMXMLEditor.setOverlaysShowing(false);
    }

    public boolean areContainersExpanded()
    {
        return m_containersExpanded;
    }

    private void terminateDrag()
    {
        try
        {
            // Exceptions, including those when the player is absent, are logged rather than passed
            // to key and focus handlers.
            m_player.terminateDrag();
        }
        catch (Exception inEx)
        {
            MXMLPlugin.log("terminateDrag failed", inEx); //$NON-NLS-1$
        }
    }

    public boolean handleDoubleClick(String inX, String inY)
    {
        boolean handled = false;
        try
        {
            // Returns false if the player call fails; the coordinates are passed through as
            // strings.
            handled = m_player.handleDoubleClick(inX, inY);
        }
        catch (Exception inEx)
        {
            MXMLPlugin.log("Handle double click failed", inEx); //$NON-NLS-1$
        }
        return handled;
    }

    /**
     * Set while an asynchronous skin rebuild is pending, so with optimization on further load
     * attempts skip loading until it finishes.
     */
    boolean rebuildInProgress = false;

    private boolean renderSkinsOnOpen()
    {
        // A pending rebuild reports true so initializeBlueBox does not load the player in between.
        if (EmbedInstanceManager.optimize && rebuildInProgress)
            return true;

        boolean result = false;

        m_renderSkinsOnOpen = MXMLPlugin.getDefault()
                .getPluginPreferences()
                .getBoolean("renderSkinsOnOpen"); //$NON-NLS-1$

        // A rebuild is scheduled only when the preference is on and the embed manager reports
        // written files need a refresh; the result is true exactly when one is scheduled.
        if (m_renderSkinsOnOpen
                && m_embedInstanceManager.writtenFileRefreshRequired)
        {
            Display display = Display.getDefault();
            if (display != null)
            {
                result = true;
                rebuildInProgress = true;
                // The build runs later on the UI thread, after initializeBlueBox has returned
                // without loading the player.
                display.asyncExec(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            EmbededAssetsSWFBuilder dvswfBuilder = new EmbededAssetsSWFBuilder(
                                    MXMLDesignEditor.this.m_embedInstanceManager);
                            // On failure the problems view is shown and no player is loaded for
                            // this editor.
                            if (!dvswfBuilder.build())
                            { // If our build failed, show the problem view.
                                IViewPart problemView = MXMLPlugin.getDefault()
                                        .getWorkbench()
                                        .getActiveWorkbenchWindow()
                                        .getActivePage()
                                        .findView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$

                                if (problemView != null)
                                {
                                    problemView.setFocus();
                                }
                                else
                                {
                                    try
                                    {
                                        MXMLPlugin.getDefault()
                                                .getWorkbench()
                                                .getActiveWorkbenchWindow()
                                                .getActivePage()
                                                .showView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
                                    }
                                    catch (PartInitException ex)
                                    {
                                        System.out.println(ex.toString());
                                    }
                                }
                            }
                            else
                            {
                                MXMLDesignEditor.this.disposePlayer();
                                // Cleared before initializeBlueBox because that path calls
                                // resetOptions and this method again, which would otherwise see
                                // the flag and skip loading.
                                MXMLDesignEditor.this.rebuildInProgress = false;
                                MXMLDesignEditor.this.initializeBlueBox(true);
                            }
                        }
                        finally
                        {
                            // Cleared in all outcomes, including a thrown exception, so a failed
                            // build does not block later loads.
                            MXMLDesignEditor.this.rebuildInProgress = false;
                        }

                    }
                });
            }
        }
        return result;
    }

    private static void checkOpenEditors()
    {
        // A stored value below 2 is raised to 2, for example "1" becomes 2; a missing or
        // unparsable value is logged where needed and the current limit is written back to a new
        // settings section.
        int loadLimit = 4; // allow 4 unless overridden by the PlayerLoadLimit
        // dialog setting

        IDialogSettings dialogSettings = MXMLPlugin.getDefault()
                .getDialogSettings();
        IDialogSettings settings = dialogSettings.getSection(MXMLDesignEditor.class.getName());
        String limitSetting = null;
        if (settings != null)
        {
            limitSetting = settings.get("PlayerLoadLimit"); //$NON-NLS-1$
            if (limitSetting != null)
            {
                try
                {
                    loadLimit = Integer.parseInt(limitSetting);
                    if (loadLimit < 2)
                        loadLimit = 2;
                }
                catch (NumberFormatException ex)
                {
                    MXMLPlugin.log("Illegal value for the setting PlayerLoadLimit", ex); //$NON-NLS-1$
                    limitSetting = null;
                }
            }
        }
        if (limitSetting == null)
        {
            IDialogSettings addDialogSettings = MXMLPlugin.getDefault()
                    .getDialogSettings();
            settings = addDialogSettings.addNewSection(MXMLDesignEditor.class.getName());
            settings.put("PlayerLoadLimit", loadLimit); //$NON-NLS-1$
        }

        int loadedEditors = 0;

        int editorCount = s_designEditorList.size();
        // Nothing is unloaded while the instance count does not exceed the limit.
        if (editorCount <= loadLimit)
            return;

        MXMLDesignEditor editorToUnload = null;
        // Only loaded, invisible editors are candidates; each one is compared against the current
        // candidate in turn and replaces it on the first rule that favours it.
        for (int i = 0; i < editorCount; i++)
        {
            MXMLDesignEditor editor = (MXMLDesignEditor) s_designEditorList.get(i);
            if (editor.m_blueBox != null)
            {
                loadedEditors++;
                if (editor.m_parentComposite.isVisible())
                    continue;

                if (editorToUnload == null)
                {
                    editorToUnload = editor;
                    continue;
                }

                // An editor whose design page is inactive replaces a candidate whose design page
                // is active.
                if (!editor.m_parentMXMLEditor.isDesignEditorActive()
                        && editorToUnload.m_parentMXMLEditor.isDesignEditorActive())
                {
                    editorToUnload = editor;
                    continue;
                }

                // Replaces the candidate when this editor left its design page more than 15
                // minutes (900,000 ms) earlier: page-out 0 against 1,000,000 picks the first.
                if (editor.m_pageOutTime + ((15 * 60) * 1000) < editorToUnload.m_pageOutTime)
                {
                    editorToUnload = editor;
                    continue;
                }

                // Otherwise the editor with fewer MXML items is preferred, as it is cheaper to
                // reload.
                if (editor.m_blueBox.getMXMLItemCount() < editorToUnload.m_blueBox.getMXMLItemCount())
                {
                    editorToUnload = editor;
                    continue;
                }
            }
        }
        // Unloads only when the loaded count has reached the limit; with a limit of 4 and four
        // others loaded, one is unloaded before this editor loads.
        if (editorToUnload != null && loadedEditors >= loadLimit)
            editorToUnload.disposePlayer();
    }

    public boolean unloadPlayerWithError()
    {
        // Returns true when no player is loaded or when disposal has been scheduled, false when
        // the page is visible or no display is available.
        if (m_blueBox == null)
            return true;

        if (m_parentComposite.isVisible())
            return false;

        Display display = m_parentComposite.getDisplay();
        if (display == null)
            return false;

        display.asyncExec(new Runnable()
        {
            public void run()
            {
                // Visibility is checked again when the task runs, since the page may have been
                // shown in the meantime.
                if (!m_parentComposite.isVisible())
                    disposePlayer();
            }
        });

        return true;
    }

    /**
     * Turns snapping to alignment guides on or off and stores the setting in
     * the preferences.
     */
    public void enableSnapping(boolean bSnap)
    {
        try
        {
            // The preference is stored only if the player call succeeds; any failure is printed
            // and nothing is saved.
            m_player.showAlignmentGuides(bSnap);
            MXMLPlugin.getDefault()
                    .getPreferenceStore()
                    .setValue("snapping", bSnap); //$NON-NLS-1$
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public boolean isInErrorState()
    {
    	boolean inErrorState = false;
        try
        {
            // Reports false when the player call fails, after logging.
            inErrorState = this.m_player.isInErrorState();
        }
        
        catch (Exception inEx)
        {
            MXMLPlugin.log("isInErrorState failed", inEx); //$NON-NLS-1$
        }
        
        return inErrorState;
    }
}
