/*
 * Hosts the visual design view of an MXML editor, which drives an embedded player widget through a
 * BlueBox object. The constructor registers the edit actions and the model listeners. The player
 * and BlueBox are created lazily: setFocus or parentPageChanged call initializeBlueBox, which
 * calls initializePlayer. disposePlayer tears them down again, and refreshSkins rebuilds the
 * embedded-assets SWF before reloading. A static list of every open instance lets checkOpenEditors
 * unload an off-screen player when too many are loaded. Drops of palette components arrive through
 * DesignDropListener and flow through the handleMode methods to ModeManager. Style lookups hold
 * model listeners alive through ModelHolder until the result is disposed.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designview.DesignViewPart;
import com.adobe.flexbuilder.designview.FloatPoint;
import com.adobe.flexbuilder.designview.FloatRectangle;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbededAssetsSWFBuilder;
import com.adobe.flexbuilder.editors.common.editor.DesignEditorPart;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.MXMLUtils;
import com.adobe.flexbuilder.editors.mxml.modes.ComponentModeData;
import com.adobe.flexbuilder.editors.mxml.modes.IModeChangeListener;
import com.adobe.flexbuilder.editors.mxml.modes.IModeData;
import com.adobe.flexbuilder.editors.mxml.modes.ModeDragTransfer;
import com.adobe.flexbuilder.editors.mxml.modes.ModeManager;
import com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Version;

/**
 * Implements IActionScriptProjectListener so projectDescriptionChanged can reload the player when
 * the project's SDK or library SWFs change; the listener is added in the constructor and removed
 * in detachListeners.
 */
public class MXMLDesignEditor
	extends
	 DesignEditorPart

	implements IActionScriptProjectListener
{
	/**
	 * Null until initializePlayer runs and again after disposePlayer; several methods
	 * (enableSnapping, getRootSize, isInErrorState and others) use it without a check, so they
	 * need a loaded design view.
	 */
	private MXMLDesignPart m_player;
	/**
	 * Built after m_player in initializeBlueBox and cleared before it in disposePlayer; a non-null
	 * value is what checkOpenEditors, unloadPlayerWithError and projectDescriptionChanged treat as
	 * meaning a player is loaded.
	 */
	private BlueBox m_blueBox;

	/**
	 * Reassigned from the plugin preference on every renderSkinsOnOpen call, so it only reflects
	 * the latest check.
	 */
	private boolean m_renderSkinsOnOpen; // whether to render skins view on opening a file
	/**
	 * Argument list from the last showContextMenu call; element 2, when present, is a
	 * "true"/"false" string that enables the label-edit item, and doLabelEdit forwards the whole
	 * list to BlueBox.openComponent.
	 */
	private ArrayList m_contextArgList;
	private MXMLEditor m_parentMXMLEditor;
	private IMXMLModel m_MXMLModel;
	/**
	 * Set in createPartControl; the player widget is created inside it, and its visibility is how
	 * checkOpenEditors, unloadPlayerWithError and refreshDesignView decide whether this editor is
	 * on screen.
	 */
	private Composite m_parentComposite;
	
	/**
	 * The action objects are created once in the constructor; paste, cut, copy, delete and
	 * select-all are also published in m_ActionMap under the workbench's global action ids so
	 * getAction can return them.
	 */
	private CopyAction m_dvCopyAction;
	private LabelEditAction m_dvLabelEditAction;
	private PasteAction m_dvPasteAction;
	private CutAction m_dvCutAction;
	private OpenComponentAction m_dvOpenComponentAction;
	private DeleteAction m_dvDeleteAction;
	private SelectAllAction m_dvSelectAllAction;
	
	private Menu m_contextMenu;
	/**
	 * Supplied later through setModifyActions and may stay null; every use in this class checks
	 * for null first.
	 */
	private ModifyActions m_modifyActions;

	/**
	 * Each cursor is created the first time updateCursor asks for its type and is reused
	 * afterwards; dispose releases each one that was created.
	 */
	private Cursor m_sizeAllCursor;
	private Cursor m_arrowCursor;
	private Cursor m_sizeNWSECursor;
	private Cursor m_sizeWECursor;
	private Cursor m_sizeNESWCursor;
	private Cursor m_sizeNSCursor;
	private Cursor m_noCursor;
	private Cursor m_handCursor;
	private Cursor m_crossCursor;
	private Cursor m_handGrabCursor;
	private Cursor m_magPlusCursor;
	private Cursor m_magMinusCursor;
	private MXMLModelListener m_modelListener;
	private UndoListener m_undoListener;

	/**
	 * The persistent expanded state, changed only when the player accepts a request in
	 * expandContainers or when containersNotExpanded and disposePlayer reset it.
	 */
	private boolean m_containersExpanded = false;
	/**
	 * True while a temporary toggle, from Ctrl or the drag toggle key, inverts the persistent
	 * state in the player without changing m_containersExpanded.
	 */
	private boolean m_containersToggled = false;
	/**
	 * Computed in handleModeLeave and read by handleModeDrop to pick which drop-location parser to
	 * use.
	 */
	private boolean m_expandedDrop = false;
	/**
	 * Written only by checkToggleKey, which polls the platform's toggle key during drags.
	 */
	private boolean m_toggleKeyIsDown = false;

	/**
	 * Cleared when a new player is created and set by the designPartInitialized callback once the
	 * design SWF reports it is ready.
	 */
	private boolean m_designSWFInitialized = false;
	/**
	 * Set when setFocus runs before a player widget exists; initializeBlueBox then focuses the
	 * widget as soon as it creates it.
	 */
	private boolean m_setFocusPending = false;
	/**
	 * Set in parentPageChanged whenever another page of the parent editor becomes active;
	 * checkOpenEditors compares these times to pick an idle player to unload.
	 */
	private long m_pageOutTime = 0;

    /**
     * Snapshot of the library-path SWF URLs taken when BlueBox was created, so
     * projectDescriptionChanged can tell whether they have changed.
     */
    private String m_loadedSwfUrls;
    private Version m_sdkVersion;
 
	/**
	 * Instances join in the constructor and leave in dispose; the static initializer near the end
	 * of the class creates the list before any constructor runs.
	 */
	private static ArrayList s_designEditorList; 	// all open design editors; used to limit loaded players and when an editor closes

	/**
	 * Recomputes action enablement both after model edits and on selection changes; modelChanged
	 * reads the selection from the provider because the model event is not a selection event.
	 */
	private class MXMLModelListener
		implements
		 IDesignModelListener,
		 ISelectionChangedListener
	{
		public void modelAboutToBeChanged(DesignModelEvent event)
		{
		}

		public void modelChanged(DesignModelEvent event)
		{
			updateActionStates(m_MXMLModel.getSelectionProvider().getSelection());
		}

		public void selectionChanged(SelectionChangedEvent event)
		{
			updateActionStates(event.getSelection());
		}
	}

	/**
	 * Registers a do-nothing listener on each model it is given and remembers the model/listener
	 * pairs, so the registrations last exactly as long as the holder and dispose can remove them;
	 * StyleArrayList creates one and hands it on to TransientIStyleRule.
	 */
	class ModelHolder
	{
		private HashMap modelsAndListeners;

		public ModelHolder()
		{
			modelsAndListeners = new HashMap();
		}

		public void addModel(IMXMLModel model)
		{
			// A null model is ignored, so callers may pass a possibly missing main-application
			// model.
			if (model != null)
			{
				// place holder listener
				IDesignModelListener listener = new IDesignModelListener()
				{
					public void modelAboutToBeChanged(DesignModelEvent event)
					{
					};
					public void modelChanged(DesignModelEvent event)
					{
					}; 
				};

				model.addModelListener(listener);
				modelsAndListeners.put(model, listener);
			}
		}

		public void dispose()
		{
			// Removes each listener from its model and the entry through the iterator, so the
			// holder ends empty and a second dispose finds nothing to do.
			Set keys = modelsAndListeners.keySet();
			Iterator i = keys.iterator();

			while (i.hasNext())
			{
				IMXMLModel key = (IMXMLModel)i.next();

				IDesignModelListener listener = (IDesignModelListener)modelsAndListeners.get(key);

				key.removeModelListener(listener);

				// Removing through the iterator, rather than the map, avoids a
				// ConcurrentModificationException during the loop.
				i.remove();
			}
		}

		/**
		 * Moves every entry of m into this holder and leaves m empty; when this holder already
		 * tracks the same model, m's listener is unregistered instead of kept, so each model stays
		 * with the one listener this holder knows about.
		 */
		public void merge(ModelHolder m)
		{
			Set keys = m.modelsAndListeners.keySet();
			Iterator i = keys.iterator();

			while (i.hasNext())
			{
				IMXMLModel key = (IMXMLModel)i.next();

				IDesignModelListener listener = (IDesignModelListener)m.modelsAndListeners.get(key);

				if (modelsAndListeners.get(key) != null)
				{
					key.removeModelListener(listener);
				}
				else
				{
					modelsAndListeners.put(key, listener);
				}

				i.remove();
			}
		}
	}

	/**
	 * Registered on the base model when the model is stateful, otherwise on the model itself (see
	 * the constructor and detachListeners).
	 */
	private class UndoListener
		implements
		 IDesignModelListener
	{
		public void modelAboutToBeChanged(DesignModelEvent event)
		{
			DesignModelEvent.ItemEvent[] events = event.getItems();
			// Only the first item event is inspected, and an empty array is skipped so index 0 is
			// never read out of range.
			if (events.length > 0)
			{
				// When that event's type is 7, the parent editor switches to its code editor
				// before the change is applied.
				if (events[0].type == 7)
				{
					if (m_parentMXMLEditor != null)
					{
						m_parentMXMLEditor.activateCodeEditor();
					}
				}
			}
		}

		public void modelChanged(DesignModelEvent event)
		{
		}

		public void selectionChanged(SelectionChangedEvent event)
		{
		}
	}

	/**
	 * Drop listener installed on the player widget in initializePlayer. File drags are recognised
	 * but drop never acts on them; palette drags (ModeDragTransfer) are passed to the handleMode
	 * methods only while the model is valid. The IModeChangeListener callbacks are empty.
	 */
	private class DesignDropListener
		implements
		 DropTargetListener, IModeChangeListener
	{
		/**
		 * Records that handleModeEntry ran for the current drag, so dragLeave calls
		 * handleModeLeave only to end a drag insert that was actually started.
		 */
		private boolean dragModeEntered = false;
		
		public void dragEnter(DropTargetEvent event)
		{
			// The toggle key is polled before anything else so handleModeEntry, reached further
			// down, sees its current state.
			dragModeEntered = false;
			checkToggleKey(event);
			// A default operation becomes copy when the source offers copy and is refused
			// otherwise, because copy is the only operation this target performs.
			if (event.detail == DND.DROP_DEFAULT)
			{
				if ((event.operations & DND.DROP_COPY) != 0)
				{
					event.detail = DND.DROP_COPY;
				}
				else
				{
					event.detail = DND.DROP_NONE;
				}
			}

			// The first type in the source's order that is a file or mode transfer decides the
			// drag, and the loop stops there.
			for (int i = 0; i < event.dataTypes.length; i++)
			{
				if (FileTransfer.getInstance().isSupportedType(event.dataTypes[i]))
				{
					// A file drag fixes the data type but is refused at entry; only
					// dragOperationChanged can switch it to copy later.
					event.currentDataType = event.dataTypes[i];
					event.detail = DND.DROP_NONE;

					break ; // for (int i = 0; i < event.dataTypes.length; i++)
				}

				if (ModeDragTransfer.getInstance().isSupportedType(event.dataTypes[i]))
				{
					// An invalid model cannot take an insertion, so the drag is refused and no
					// drag insert is started in BlueBox.
					if (!m_MXMLModel.isValid())
					{
						event.detail = DND.DROP_NONE;
						
					}
					else
					{
						dragModeEntered = true;
						handleModeEntry(event.x, event.y);
					}

					break ; // for (int i = 0; i < event.dataTypes.length; i++)
				}
			}
		}

		public void dragOver(DropTargetEvent event)
		{
			// Selection and auto-scroll feedback are requested for every drag type, not just
			// palette drags.
			event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;

			// Only palette drags change detail here; other types keep whatever dragEnter or
			// dragOperationChanged set.
			if (ModeDragTransfer.getInstance().isSupportedType(event.currentDataType))
			{
				// handleModeMove is false unless ModeManager is in mode 2 and BlueBox accepts the
				// point, and either false result refuses the drop at this position.
				if (m_MXMLModel.isValid() && handleModeMove(event.x, event.y))
				{				
					// the toggle key state is only polled during the drag on Mac OS X
					if (NativeControl.isMacOSX())
					{
						checkToggleKey(event);
						// Toggling only when the state differs avoids a player call on every
						// dragOver event.
						if (m_containersToggled != m_toggleKeyIsDown)
							toggleExpandContainers(m_toggleKeyIsDown);
					}
				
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
			// On Windows checkToggleKey reads detail == DROP_COPY as the toggle key, so it must
			// run before the detail rewrite below replaces that value.
			checkToggleKey(event);
			if (ModeDragTransfer.getInstance().isSupportedType(event.currentDataType) )
			{
				if (!m_MXMLModel.isValid())
				{
					event.detail = DND.DROP_NONE;
					return ;
				}

				// handleModeChange ignores the event detail and applies the toggle state just
				// polled.
				handleModeChange(event.detail);
			}

			// only the default or copy operation is allowed
			
			if (event.detail != DND.DROP_DEFAULT && event.detail != (event.operations & DND.DROP_COPY))
			{
				// Example: with operations COPY|MOVE, detail MOVE fails both tests and is refused,
				// detail COPY equals operations & COPY and stays copy, and DEFAULT is always
				// mapped to COPY below.
				event.detail = DND.DROP_NONE;
			}
			else
			{
				event.detail = DND.DROP_COPY;
			}

			// files should only be copied

			if (FileTransfer.getInstance().isSupportedType(event.currentDataType))
			{
				// A file drag survives only as a copy, repeating the rule set at entry.
				if (event.detail != DND.DROP_COPY)
				{
					event.detail = DND.DROP_NONE;
				}
			}

			if (event.detail == DND.DROP_NONE)
			{
				// handleModeCancel does nothing in this class, and the early return skips nothing,
				// since this is the last step.
				handleModeCancel(event.x, event.y);

				return ;
			}
		}

		/**
		 * SWT also sends dragLeave just before the data is dropped, so handleModeLeave computes
		 * m_expandedDrop before drop calls handleModeDrop.
		 */
		public void dragLeave(DropTargetEvent event)
		{
			if (dragModeEntered)
				handleModeLeave(event.x, event.y);
				
			dragModeEntered = false;
		}

		public void dropAccept(DropTargetEvent event)
		{
		}

		/**
		 * Only palette drags produce an insertion; text and file data reaching this target are
		 * ignored here.
		 */
		public void drop(DropTargetEvent event)
		{
			boolean isTextTransfer = TextTransfer.getInstance().isSupportedType(event.currentDataType) ;
			boolean isFileTransfer = FileTransfer.getInstance().isSupportedType(event.currentDataType) ;
			boolean isModeTransfer = ModeDragTransfer.getInstance().isSupportedType(event.currentDataType);
			
			if (isModeTransfer)
			{
				if (m_MXMLModel.isValid())
				{
					handleModeDrop(event.x, event.y);
				}
			}
		}
		public void notifyEnterMode(int enterMode, IModeData modeData)
		{
		}
		
		public void notifyCancelMode(int cancelMode)
		{
		}
		
		public void notifyExitMode(int enterMode, IModeData modeData)
		{
		}
	}
	
	/**
	 * Result of a drop lookup: position is the model selection to insert at, and x/y apply only
	 * when useXY is true (getDropLocation passes -1, -1 otherwise).
	 */
	private class InsertLocation
	{
		public DesignModelSelection position;
		public boolean useXY;
		public float x, y;
		
		public InsertLocation(DesignModelSelection inPosition, boolean inUseXY, float inX, float inY)
		{
			position = inPosition;
			useXY = inUseXY;
			x = inX;
			y = inY;
		}
	}

	/*
	 * Public
	 */
	
	public MXMLDesignEditor(MXMLEditor parent, IMXMLModel model)
	{
		// Joined first, so the editor is counted by checkOpenEditors even if the model setup below
		// fails.
		s_designEditorList.add(this);
	
		// cache values

		m_parentMXMLEditor = parent;
		
		// Paste
		
		m_dvPasteAction = new PasteAction();
		
		// The definition id binds the standard workbench edit command, so its key binding reaches
		// this action while the design view is active.
		m_dvPasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
		
		m_ActionMap.put(ActionFactory.PASTE.getId(), m_dvPasteAction);
		
		// Cut
		
		m_dvCutAction = new CutAction();
		
		m_dvCutAction.setActionDefinitionId("org.eclipse.ui.edit.cut");
		
		m_ActionMap.put(ActionFactory.CUT.getId(), m_dvCutAction);
		
		// Copy
		
		m_dvCopyAction = new CopyAction();
		
		m_dvCopyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
		
		m_ActionMap.put(ActionFactory.COPY.getId(), m_dvCopyAction);
		
		// LabelEdit
		
		m_dvLabelEditAction = new LabelEditAction();
		
		// Delete
		
		m_dvDeleteAction = new DeleteAction();
		
		m_dvDeleteAction.setActionDefinitionId("org.eclipse.ui.edit.delete");
		
		m_ActionMap.put(ActionFactory.DELETE.getId(), m_dvDeleteAction);
		
		// OpenComponent
		
		m_dvOpenComponentAction = new OpenComponentAction();
		
		// Select All
		
		m_dvSelectAllAction = new SelectAllAction();
		
		m_dvSelectAllAction.setActionDefinitionId("org.eclipse.ui.edit.selectAll");
		
		m_ActionMap.put(ActionFactory.SELECT_ALL.getId(), m_dvSelectAllAction);

		// get model

		try
		{
			// A null or faulty model throws inside this block and is logged, leaving the listeners
			// unset; detachListeners checks both for null.
			m_MXMLModel = model;

			// listen to model

			m_modelListener = new MXMLModelListener();
			
			m_MXMLModel.addModelListener(m_modelListener);
			m_MXMLModel.getSelectionProvider().addSelectionChangedListener(m_modelListener);

			// Sets the initial enablement so the actions match the current selection before any
			// event arrives.
			updateActionStates(m_MXMLModel.getSelectionProvider().getSelection());

			m_undoListener = new UndoListener();
			
			// A stateful model gets the undo listener on its base model rather than on itself;
			// detachListeners repeats the same choice to remove it.
			if (m_MXMLModel instanceof IStatefulMXMLModel)
			{
				((IStatefulMXMLModel)m_MXMLModel).getBaseModel().addModelListener(m_undoListener);
			}
			else
			{
				m_MXMLModel.addModelListener(m_undoListener);
			}
		}
		catch (Exception e)
		{
			MXMLPlugin.log("Failed to get MXML Model for current MXML Editor", e);
		}

		// listen for flex sdk changes

		FlexProjectCore.getDefault().addProjectListener(this);
	}

	public BlueBox getBlueBox()
	{
		return m_blueBox;
	}

	public MXMLEditor getMXMLEditor()
	{
		return m_parentMXMLEditor;
	}

	public IDesignModel getDesignModel()
	{
		return m_MXMLModel;
	}

	public DesignViewPart getDesignPart()
	{
		return m_player;
	}

	/**
	 * Returns an empty string when no design view is loaded; otherwise asks the player for the
	 * property by the item's BlueBox id.
	 */
	public String getItemProperty(IMXMLItem item, String propName)
	{
		String result = ""; // $NON-NLS-1$

		if (m_blueBox != null)
		{
			String itemId = m_blueBox.getId(item);
			
			result = m_player.getItemProperty(itemId,propName);
		}

		return result;
	}
	
	public String getItemStyle( IComponentInstance item, String propName)
	{
		String result = ""; // $NON-NLS-1$

		if (m_blueBox != null)
		{
			String itemId = m_blueBox.getId(item);

			result = m_player.getItemStyle(itemId,propName);
		}

		return result;
	}

	public static boolean usesAbsolutePositioning(MXMLDesignEditor designEditor, IComponentInstance inParent, IComponentInstance inChild)
	{
		return BlueBox.usesAbsolutePositioning(designEditor, inParent, inChild);
	}

	/**
	 * Requires a loaded design view; the player returns bounds as a string that
	 * FloatRectangle.fromString parses, in the player's global coordinates.
	 */
	public FloatRectangle getItemGlobalBounds(IMXMLItem item)
	{
		String itemId = m_blueBox.getId(item);
		
		String boundsStr = m_player.getItemGlobalBounds(itemId);
		
		return FloatRectangle.fromString(boundsStr);
	}
	
	/**
	 * Same as getItemGlobalBounds but asks for local bounds; changeComponentSize uses them as the
	 * current size and position.
	 */
	public FloatRectangle getItemLocalBounds(IComponentInstance item)
	{
		String itemId = m_blueBox.getId(item);
		
		String boundsStr = m_player.getItemLocalBounds(itemId);
		
		return FloatRectangle.fromString(boundsStr);
	}
	
	public float[] getItemViewMetics(IComponentInstance item)
	{
		String itemId = m_blueBox.getId(item);
		
		return m_player.getItemViewMetrics(itemId);
	}

	/**
	 * Assumes ModeManager's current data is ComponentModeData; the editor's own interaction mode
	 * is reset to 0 before BlueBox starts tracking the drag insert with the palette parameters.
	 */
	public void handleModeEntry(int x, int y)
	{
		ModeManager modeManager = ModeManager.getInstance();
		ComponentInsertParams data = ((ComponentModeData)modeManager.getModeData()).getParams();
			
		if (getMode() != 0)
			setMode(0);
		
		if (data != null)
		{
			m_blueBox.enterDragInsert(data);
			
			// apply the toggle key state held when the drag entered
			if (m_toggleKeyIsDown)
				toggleExpandContainers(true);
		}
	}
	
	/**
	 * Returns whether BlueBox accepts the point; outside ModeManager mode 2 every move is refused.
	 */
	public boolean handleModeMove(int x, int y)
	{
		boolean moveAllowed = false;
		if (ModeManager.getInstance().getMode() == 2)
		{
			moveAllowed = m_blueBox.trackDragInsert(x, y);
		}
		return moveAllowed;
	}

	/**
	 * The event detail is ignored; the toggle state comes from the last checkToggleKey call.
	 */
	public void handleModeChange(int inEventDetail)
	{
		toggleExpandContainers(m_toggleKeyIsDown);
	}

	public void handleModeLeave(int x, int y)
	{
		// Records whether containers look expanded as the drag leaves, an exclusive-or of the two
		// flags: expanded and not toggled gives true, both set gives false because the toggle had
		// collapsed them, and toggled alone gives true.
		m_expandedDrop = (m_containersExpanded && !m_containersToggled) ||
				(!m_containersExpanded && m_containersToggled);
		
		if (m_containersToggled)
		{
			// The temporary toggle ends with the drag, so the player returns to the persistent
			// state.
			toggleExpandContainers(false);
		}

		m_player.leaveDragInsert();
	}
	
	public void handleModeCancel(int x, int y)
	{
		// nothing to do
	}

	/**
	 * Acts only in ModeManager mode 2 with component data; it picks the location parser from
	 * m_expandedDrop, rebuilds the insert parameters against this model and location, and hands
	 * them to ModeManager.exitMode, which performs the insertion outside this class.
	 */
	public void handleModeDrop(int x, int y)
	{
		ModeManager modeManager = ModeManager.getInstance();
		if (modeManager.getMode() == 2 && 
				modeManager.getModeData() instanceof ComponentModeData)
		{
			InsertLocation location = m_expandedDrop ? getExpandedDropLocation(x, y) : getDropLocation(x, y);
			// A null location (no insertion point, or a parse failure) leaves the mode untouched
			// and the focus unchanged.
			if (location != null)
			{
				ComponentInsertParams origInsertParams = ((ComponentModeData)modeManager.getModeData()).getParams();
				if(origInsertParams != null)
				{
					ComponentInsertParams newInsertParams = new ComponentInsertParams(origInsertParams.getComponentDescriptor(), origInsertParams.getStyleName(), m_MXMLModel, location.position, location.useXY, location.x, location.y);
					modeManager.exitMode(ModeManager.getInstance().getMode(), new ComponentModeData(newInsertParams));
				}
				setFocus();
			}
		
		}
	}
	
	/**
	 * Places and hides the insertion point at the drop position, then ends the drag insert; an
	 * empty reply means there is nowhere to insert and the result stays null, and any exception is
	 * logged with a null result.
	 */
	private InsertLocation getDropLocation(int x, int y)
	{
		InsertLocation location = null;
		
		try
		{							
			m_player.setIPAt(x, y);
			
			m_player.showIP(false);
			
			String retCoords = m_player.receiveDragInsert(x,y);
			
			if(retCoords.length() > 0)
			{							
				// x and y for ActionScript
				// rather than MXML
				int playerX = -1;
				int playerY = -1;
				
				boolean useXY = false;
				
				// if not in a canvas absolute coordinates are needed
				// otherwise use insert position
				
				if(m_player.getInsertPosition() == -2)
				{
					useXY = true;
					
					String [] coords = retCoords.split(",");
					playerX = (int) Float.parseFloat(coords[0]);
					playerY = (int) Float.parseFloat(coords[1]);
				}
				
				// The model selection comes from the insertion point set by setIPAt above, so it
				// must follow that call.
				DesignModelSelection insertionPoint = m_blueBox.getSelectionFromCurrentIP();		
				location = new InsertLocation(insertionPoint, useXY, playerX, playerY);		
			}
		}
		catch(Exception e)
		{
			MXMLPlugin.log("Failed to get drop location after drag in expanded containers mode", e);
		}		
		
		return location;
	}
	
	/**
	 * Asks the player for a comma-separated location string: field 0 is handed to ipToSelection,
	 * field 1 is an integer, and fields 2 and 3 are floats. A negative field 1 turns on useXY, so
	 * "<id>,-1,10.5,20" gives useXY true, x 10.5, y 20.
	 */
	private InsertLocation getExpandedDropLocation(int x, int y)
	{
		InsertLocation location = null;
		try
		{
			String insertString = m_player.getInsertLocation(x, y); 
					
			// End the drag insertion in the design view.
		
			m_player.receiveDragInsert(x,y);
					
			// receiveDragInsert has already run, so the drag insert ends in the player even when
			// no location comes back.
			if(insertString.length() == 0)
			{											
				return null;
			}
			
			String [] insertParams = insertString.split(",");
			
			int insertAfter = Integer.parseInt(insertParams[1]);
			
			DesignModelSelection position = m_blueBox.ipToSelection(insertAfter, insertParams[0]);
			
			location = new InsertLocation(position, 
					(insertAfter < 0), 
					Float.parseFloat(insertParams[2]), 
					Float.parseFloat(insertParams[3]));
		}
		catch(Exception e)
		{										
			MXMLPlugin.log("Failed to get drop location after drag", e);
		}
		
		return location;
	}
	
	/**
	 * The cut, copy, delete and label-edit entry points do nothing when no design view is loaded.
	 */
	public void doCut()
	{
		if (m_blueBox != null)
			m_blueBox.cutSelection();
	}
	
	public void doCopy()
	{
		if (m_blueBox != null)
			m_blueBox.copySelection();
	}

	public void doLabelEdit()
	{
		if (m_blueBox != null)
			m_blueBox.openComponent(m_contextArgList, true);
	}
	
	/**
	 * Read-only edit failures are ignored silently; any other ModelEditException is logged and
	 * printed.
	 */
	public void doPaste()
	{
		try{
			if (m_blueBox != null)
				m_blueBox.pasteClipboard();
		}catch (ModelEditException e) {
			if (!e.isReadOnly())
			{
				MXMLPlugin.log("MXMLDesignEditor.doPaste ModelEditException ",e); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
	}
	
	public void doDelete()
	{
		if (m_blueBox != null)
			m_blueBox.deleteSelection();
	}

	/**
	 * The menu and command paths call runWithEvent; CutAction and OpenComponentAction override
	 * run, which Action's default runWithEvent forwards to.
	 */
	private class CopyAction
		extends
		 Action
	{
		public CopyAction()
		{
			setText(Messages.getString("ModifyActions.CopyLabel"));
		}

		public void runWithEvent(Event e)
		{
			doCopy();
		}
	}
	
	private class LabelEditAction
		extends
		 Action
	{
		public LabelEditAction()
		{
			setText(Messages.getString("ModifyActions.EditLabel"));
		}

		public void runWithEvent(Event e)
		{
			doLabelEdit();
		}
	}
	
	public class CutAction
		extends
		 Action
	{
		public CutAction()
		{
			super(Messages.getString("MXMLDesignEditor.Cut"));
		}
		
		public void run()
		{
			doCut();
		}
	}
	
	public class PasteAction
		extends
		 Action
	{
		public PasteAction()
		{
			super(Messages.getString("MXMLDesignEditor.Paste"));
		}
		
		public void runWithEvent(Event e)
		{
			doPaste();
		}
	}
	
	public class DeleteAction
		extends
		 Action
	{
		public DeleteAction()
		{
			super(Messages.getString("MXMLDesignEditor.Delete"));
		}
		
		public void runWithEvent(Event e)
		{
			doDelete();
		}
	}
	
	public class SelectAllAction
		extends
		 Action
	{
		/**
		 * Always enabled, because updateActionStates never changes it.
		 */
		public SelectAllAction()
		{
			super(Messages.getString("MXMLDesignEditor.SelectAll"));
			setEnabled(true);
		}
		
		public void runWithEvent(Event e)
		{
			if (m_blueBox != null)
			{
				m_blueBox.selectAll();
			}
		}
	}
	
	public class OpenComponentAction
		extends
		 Action
	{
		public OpenComponentAction()
		{
			super(Messages.getString("MXMLDesignEditor.OpenCustomComponent"));
			setEnabled(true);
		}
		
		public void runWithEvent(Event e)
		{
			run();
		}
		
		/**
		 * Passes no argument list, unlike doLabelEdit, so BlueBox opens the component from its own
		 * selection.
		 */
		public void run()
		{
			m_blueBox.openComponent(null, false);
		}
	}
	
	/**
	 * A selection that is not a DesignModelSelection counts as empty; the casts for cut and delete
	 * are reached only when selectionExists is true, which implies that type.
	 */
	private void updateActionStates(ISelection inSelection)
	{
		int selectionCount = 0;
		if (inSelection instanceof DesignModelSelection)
		{
			selectionCount = ((DesignModelSelection)inSelection).size();
		}
		
		boolean selectionExists = (selectionCount > 0);

		m_dvCopyAction.setEnabled(selectionExists);
		// Cut and delete stay disabled when the first selected element is the document root; only
		// the first element is compared.
		m_dvCutAction.setEnabled(selectionExists && ((DesignModelSelection)inSelection).getFirstElement() != m_MXMLModel.getRoot());
		// Label edit always starts disabled here; showContextMenu can enable it for a single
		// selection.
		m_dvLabelEditAction.setEnabled(false);
		m_dvDeleteAction.setEnabled(selectionExists && ((DesignModelSelection)inSelection).getFirstElement() != m_MXMLModel.getRoot());
	}
	
	/**
	 * The input always comes from the parent MXMLEditor, which getEditorInput delegates to, so
	 * this editor refuses to take its own.
	 */
	protected void setInput(IEditorInput input)
	{
		throw new UnsupportedOperationException("MXMLDesignEditor uses the MXMLEditor's input"); //$NON-NLS-1$
	}
	
	public IEditorInput getEditorInput()
	{
		return m_parentMXMLEditor.getEditorInput();
	}
	
	public IEditorPart getParentEditor()
	{
		return m_parentMXMLEditor;
	}

	/**
	 * Only stores the composite; the FillLayout makes the player created later in initializePlayer
	 * fill it.
	 */
	public void createPartControl(Composite parent)
	{
		parent.setLayout(new FillLayout());
		m_parentComposite = parent;
	}	

	/**
	 * Called each time the menu opens, because initializePlayer sets RemoveAllWhenShown, so the
	 * items are rebuilt from scratch; BlueBox can suppress the menu completely.
	 */
	protected void contextMenuAboutToShow(IMenuManager manager)
	{
		if(m_blueBox.m_suppressContextMenu)
			return;

		// create context menu
		manager.add(m_dvCutAction);
		manager.add(m_dvCopyAction);
		manager.add(m_dvPasteAction);
		manager.add(new Separator());
		manager.add(m_dvDeleteAction);
		manager.add(m_dvSelectAllAction);
		if (m_modifyActions != null)
			m_modifyActions.addContextualMenuItems(manager);
		
		manager.add(new Separator());
		
		manager.add(m_dvLabelEditAction);
		
		String customCompName = m_blueBox.getSelectedCustomComponentName();
		// The open-component item appears only when BlueBox reports a custom component name for
		// the selection.
		if(customCompName != null)
		{
			manager.add(new Separator());
			manager.add(m_dvOpenComponentAction);
		}
	}	

	/**
	 * Unknown ids give null, which lets the framework fall back to its own handlers.
	 */
	public IAction getAction(String id)
	{
		if (m_ActionMap.containsKey(id)) 
			return (IAction)m_ActionMap.get(id);
		return null;
	}	

	/**
	 * Requires an initialized player, since m_contextMenu is created there; Boolean.valueOf treats
	 * any string other than "true" (any case) as false.
	 */
	public void showContextMenu(boolean inVisible, ArrayList argList)
	{
		if(m_blueBox.m_suppressContextMenu)
			return;

		m_contextArgList = argList;
		if(argList.size() > 2)
		{
			ISelection inSelection = m_MXMLModel.getSelectionProvider().getSelection();
		
			if (inSelection instanceof DesignModelSelection)
			{
				int selectionCount = ((DesignModelSelection)inSelection).size();
				
				// Label edit is decided only for a single selection; otherwise it keeps the state
				// set by updateActionStates.
				if(selectionCount == 1)
				{
					boolean bShowLabelEdit = Boolean.valueOf(((String)argList.get(2))).booleanValue();
					m_dvLabelEditAction.setEnabled(bShowLabelEdit);
				}
			}
		}

		m_contextMenu.setVisible(inVisible);
	}

	/**
	 * Does nothing once a player exists. Its order matters: the SDK version picks the player
	 * build, layout sizes the new widget, and the drop target, context menu and key listeners all
	 * attach to the widget just created.
	 */
	private void initializePlayer() throws Exception
	{
		if (m_player != null)
			return ;

		m_designSWFInitialized = false;

		// create designview
		m_sdkVersion = getFlexSDK().getVersion();
		m_player = new MXMLDesignPart(m_parentComposite, SWT.NONE, m_sdkVersion);

		// Lays out the composite again so the newly added player widget gets its size at once.
		m_parentComposite.layout(true);

		int operations = DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE;
		
		try
		{
			DropTarget target = new DropTarget(m_player.getSWTFlashPlayerWidget(), operations); 
			TextTransfer textTransfer = TextTransfer.getInstance();
			FileTransfer fileTransfer = FileTransfer.getInstance();
			ModeDragTransfer modeTransfer = ModeDragTransfer.getInstance();
			Transfer[] types = new Transfer[] { fileTransfer, textTransfer, modeTransfer}; 
			
			target.setTransfer(types);
			
			DesignDropListener dropListener = new DesignDropListener()
			;
			target.addDropListener(dropListener);
		}
		catch (Exception o)
		{
			System.out.println(o.toString());
		}
		
		MenuManager manager;

        // create context menu

		IMenuListener listener = new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager menuManager)
			{
				contextMenuAboutToShow(menuManager);
			}
		};      

        manager = new MenuManager();
		// Clears the menu before each showing so contextMenuAboutToShow can add items for the
		// current selection.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(listener);

		m_contextMenu = manager.createContextMenu(m_player.getSWTFlashPlayerWidget());
        m_player.getSWTFlashPlayerWidget().setMenu(m_contextMenu);
		
        addWidgetListeners();	
	}
	
	/**
	 * Ctrl switches the temporary container toggle only during a drag move or insert; Escape hides
	 * menus, collapses containers and ends any drag; Backspace deletes the selection; Alt in mode
	 * 2 shows the zoom-out cursor. Losing focus also hides menus and ends the drag.
	 */
	private void addWidgetListeners()
	{
		m_player.getSWTFlashPlayerWidget().addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent inEvent)
			{
				if(inEvent.keyCode == SWT.CTRL)
				{
					if(toggleExpandAllowed())
					{
						toggleExpandContainers(true);
					}
				}
				else if(inEvent.keyCode == SWT.ESC)
				{
					hideMenus();
						
					expandContainers(false);
					
					terminateDrag();
				}
				else if(inEvent.keyCode == SWT.BS)
				{
					// An empty Event is enough because DeleteAction ignores its argument.
					m_dvDeleteAction.runWithEvent(new Event());
				}
				else if (inEvent.keyCode == SWT.ALT && m_mode == 2)
				{
					updateCursor("IDC_ZOOMOUT");
				}
			}
			
			public void keyReleased(KeyEvent inEvent)
			{
				// Any key release first ends an active toggle, so the Escape and Alt branches run
				// only when no toggle is active.
				if(m_containersToggled)
				{
					toggleExpandContainers(false);
				}
				else if (Platform.getOS().equals(Platform.OS_MACOSX) && inEvent.keyCode == SWT.ESC)
	            {
	            	hideMenus();
	            }
				else if (inEvent.keyCode == SWT.ALT && m_mode == 2)
				{
					updateCursor("IDC_ZOOM");
				}
			}
		});
		
		m_player.getSWTFlashPlayerWidget().addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				hideMenus();
				terminateDrag();
			}
		});
	}
	
	/**
	 * Returns at once if BlueBox exists. When resetOptions reports a pending asynchronous rebuild,
	 * that rebuild calls this method again itself, so nothing is created now. m_player may survive
	 * from an earlier attempt, since initializePlayer reuses it.
	 */
	private void initializeBlueBox(boolean inCheckEditors)
	{
		// no need to reinitialize BlueBox
		if (m_blueBox != null)
			return ;

		// unload another player if too many are loaded
		if (inCheckEditors)
			checkOpenEditors();
	
		try
		{
			if (resetOptions())
				return ;

			// create designview
			initializePlayer();

			// init
			m_blueBox = new BlueBox(m_MXMLModel, m_player, this, getEmbedInstanceManager());
			
			m_player.setBlueBox(m_blueBox);

			if (m_setFocusPending)
				m_player.getSWTFlashPlayerWidget().setFocus();

			// Taken right after loading so projectDescriptionChanged compares against what this
			// player actually loaded.
			m_loadedSwfUrls = m_blueBox.getLibraryPathSwfUrls();
		}
		catch (Exception e)
		{
			MXMLPlugin.log("Failed to initialize BlueBox", e);
		}
	}

	public void refreshDesignPart()
	{
		refreshSkins();
	}

	/**
	 * Needs a loaded view and an embed manager. It tears the player down, refreshes the model,
	 * rebuilds the embedded-assets SWF and reloads; the return value tells whether the build
	 * succeeded. On failure the Problems view is focused or opened, and the player reloads anyway.
	 */
	public boolean refreshSkins()
	{
		boolean retval = false;

		if (m_player == null ||
			m_blueBox == null)
		{
			return retval;
		}

		EmbedInstanceManager embedManager = getEmbedInstanceManager();
		
		if(embedManager == null)
		{
			return retval;
		}
			
		disposePlayer();

		// Force model to refresh itself
		
		m_MXMLModel.refresh();
		
		EmbededAssetsSWFBuilder builder = new EmbededAssetsSWFBuilder(embedManager);

		if (builder.build(m_parentMXMLEditor)) // Render to SWF
		{
			retval = true;
		}
		else
		{
			IViewPart part = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$

			if (part != null) // Problem view is already opened
			{
				part.setFocus();
			}
			else
			{
				try
				{
					// Open problem view 

					MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
				}
				catch (PartInitException e)
				{
					System.out.println(e.toString());
				}
			}
		}

		// No eviction check here, because this editor is only replacing the player it just
		// disposed.
		initializeBlueBox(false);

		setFocus();

		return retval;
	}

	/**
	 * Stops the design view before disposing BlueBox and then the player widget, and clears the
	 * expanded state and overlays, since a new player always starts collapsed.
	 */
	public void disposePlayer()
	{
		if (m_player != null)
		{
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
	
		m_containersExpanded = false;
		m_parentMXMLEditor.setOverlaysShowing(false);
	}

	/**
	 * Returns true when a rebuild was scheduled asynchronously; modify actions are reset either
	 * way.
	 */
	public boolean resetOptions()
	{
		boolean result = renderSkinsOnOpen(); // Check if we should render on open

		if (m_modifyActions != null)
		{
			m_modifyActions.reset();
		}

		return result;
	}

	public EmbedInstanceManager getEmbedInstanceManager()
	{
		if (m_blueBox != null)
		{
			// BlueBox was built with the inherited embed manager, so both must be the same object.
			assert m_blueBox.getEmbedInstanceManager() == super.getEmbedInstanceManager();
		}

		return super.getEmbedInstanceManager();
	}

	private void detachListeners()
	{
		FlexProjectCore.getDefault().removeProjectListener(this);

		if (m_MXMLModel != null)
		{
			if (m_undoListener != null)
			{
				if (m_MXMLModel instanceof IStatefulMXMLModel)
				{
					((IStatefulMXMLModel)m_MXMLModel).getBaseModel().removeModelListener(m_undoListener);
				}
				else
				{
					m_MXMLModel.removeModelListener(m_undoListener);
				}
			}

			if (m_modelListener != null)
			{
				m_MXMLModel.getSelectionProvider().removeSelectionChangedListener(m_modelListener);
				m_MXMLModel.removeModelListener(m_modelListener);
			}
		}
	}
	
	/**
	 * Loading the player is deferred until the editor first gets focus; if no widget exists
	 * afterwards, focus is remembered in m_setFocusPending and applied when one is created.
	 */
	public void setFocus()
	{
		super.setFocus();

		initializeBlueBox(true);

		if (m_player != null	&&
			m_player.getSWTFlashPlayerWidget() != null)
		{
			m_player.getSWTFlashPlayerWidget().setFocus();
		}
		else
		{
			m_setFocusPending = true;
		}
	}

	public void setFocusToEditor()
	{
		setFocus();
	}
	
	public MXMLDesignPart getDesignView8()
	{
		return m_player;
	}

	public void designPartInitialized()
	{
		m_designSWFInitialized = true;
	}
	
	public boolean isDesignSWFInitialized()
	{
		return m_designSWFInitialized;
	}
	
	public boolean isDesignViewReady()
	{
		return (m_blueBox != null ? m_blueBox.isDesignViewReady() : false);
	}

	/**
	 * Leaves the static list first so eviction logic never picks an editor being destroyed, then
	 * detaches listeners, frees the player and menu, releases every cached cursor and clears the
	 * inherited fListeners.
	 */
	public void dispose()
	{
		s_designEditorList.remove(this);

		detachListeners();

		disposePlayer();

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

		if (m_handCursor != null)
		{
			m_handCursor.dispose();
			m_handCursor = null;
		}

		if (m_handGrabCursor != null)
		{
			m_handGrabCursor.dispose();
			m_handGrabCursor = null;
		}

		if (m_magPlusCursor != null)
		{
			m_magPlusCursor.dispose();
			m_magPlusCursor = null;
		}

		if (m_magMinusCursor != null)
		{
			m_magMinusCursor.dispose();
			m_magMinusCursor = null;
		}

		if (m_crossCursor != null)
		{
			m_crossCursor.dispose();
			m_crossCursor = null;
		}
		
		if( fListeners != null)
		{
			fListeners.clear();
			fListeners = null;
		}

		super.dispose();
	}

	/**
	 * Disposal is deferred only when a player is loaded and other design editors remain open.
	 */
	public void editorClosing()
	{
		if (m_blueBox != null && s_designEditorList.size() > 1 )
		{
			m_player.getFlashPlayerWidget().disposePlayerLater();
		}
	}
	
	/**
	 * A hidden editor runs its player at 0.1 frames per second; a visible one runs at 24 when it
	 * is the parent's active page, otherwise at 1.
	 */
	public void editorHidden()
	{
		if (m_player != null)
		{
			m_player.setFrameRate(0.1);
		}
	}

	public void editorVisible()
	{
		if (m_player != null)
		{
			m_player.setFrameRate(m_parentMXMLEditor.getActiveEditor() == this ? 24.0 : 1.0);
		}
	}
	
	/**
	 * Maps a cursor id string from the design view to a cached SWT cursor; an unknown id leaves
	 * the widget's cursor unchanged. Requires a loaded player widget.
	 */
	public void updateCursor(String curTypeStr)
	{
		Cursor cursor = null;
		Display playerDisplay = m_player.getSWTFlashPlayerWidget().getDisplay();

		if(curTypeStr.equals("IDC_SIZEALL"))
		{
		    if (m_sizeAllCursor == null)
		    	m_sizeAllCursor = NativeControl.createCursor(playerDisplay, SWT.CURSOR_SIZEALL);
		    
		    cursor = m_sizeAllCursor;
		}
		else if (curTypeStr.equals("IDC_ARROW"))
		{
		    if (m_arrowCursor == null)
		    	m_arrowCursor = new Cursor(playerDisplay, SWT.CURSOR_ARROW);
		    cursor = m_arrowCursor;
		}
		else if (curTypeStr.equals("IDC_SIZENWSE"))
		{
		    if (m_sizeNWSECursor == null)
		    	m_sizeNWSECursor = NativeControl.createCursor(playerDisplay, SWT.CURSOR_SIZENWSE);
		    cursor = m_sizeNWSECursor;
		}
		else if (curTypeStr.equals("IDC_SIZEWE"))
		{
		    if (m_sizeWECursor == null)
		    	m_sizeWECursor = NativeControl.createCursor(playerDisplay, SWT.CURSOR_SIZEWE);
		    cursor = m_sizeWECursor;
		}
		else if (curTypeStr.equals("IDC_SIZENESW"))
		{
		    if (m_sizeNESWCursor == null)
		    	m_sizeNESWCursor = NativeControl.createCursor(playerDisplay, SWT.CURSOR_SIZENESW);
		    cursor = m_sizeNESWCursor;
		}
		else if (curTypeStr.equals("IDC_SIZENS"))
		{
		    if (m_sizeNSCursor == null)
		    	m_sizeNSCursor = NativeControl.createCursor(playerDisplay, SWT.CURSOR_SIZENS);
		    cursor = m_sizeNSCursor;
		}
		else if (curTypeStr.equals("IDC_NO"))
		{
		    if (m_noCursor == null)
		    	m_noCursor = new Cursor(playerDisplay, SWT.CURSOR_NO);
		    cursor = m_noCursor;
		}
		else if (curTypeStr.equals("IDC_HAND"))
		{
		    // The two image paths are the source and mask images, and 7, 7 is the hotspot passed
		    // to EditorUtility.loadCursor.
		    if (m_handCursor == null)
				m_handCursor = EditorUtility.loadCursor(playerDisplay, "icons/cursors/HandOpen_src.png","icons/cursors/HandOpen_mask.png", 7, 7);
		    cursor = m_handCursor;
		}
		else if (curTypeStr.equals("IDC_HAND_GRAB"))
		{
		    if (m_handGrabCursor == null)
				m_handGrabCursor = EditorUtility.loadCursor(playerDisplay, "icons/cursors/HandGrab_src.png", "icons/cursors/HandGrab_mask.png", 7, 7);
		    cursor = m_handGrabCursor;
		}
		else if (curTypeStr.equals("IDC_ZOOM"))
		{
		    if (m_magPlusCursor == null)
				m_magPlusCursor = EditorUtility.loadCursor(playerDisplay, "icons/cursors/ZoomIn_src.png", "icons/cursors/ZoomIn_mask.png", 5, 5);
		    cursor = m_magPlusCursor;
		}
		else if (curTypeStr.equals("IDC_ZOOMOUT"))
		{
		    if (m_magMinusCursor == null)
				m_magMinusCursor = EditorUtility.loadCursor( playerDisplay, "icons/cursors/ZoomOut_src.png", "icons/cursors/ZoomOut_mask.png", 5, 5);
		    cursor = m_magMinusCursor;
		}
		else if (curTypeStr.equals("IDC_CROSS"))
		{
		    if (m_crossCursor == null)
		    	m_crossCursor = new Cursor(playerDisplay, SWT.CURSOR_CROSS);
		    cursor = m_crossCursor;
		}

		if (cursor != null)
		{
		    m_player.getSWTFlashPlayerWidget().setCursor(cursor);
		}
	}

	public void setModifyActions(ModifyActions inModifyActions)
	{
		m_modifyActions = inModifyActions;
	}

	/**
	 * A negative width or height means "keep the current value". For example, with bounds 100x50,
	 * a width of 120 and a height of -1 give a new size of (120, 50), a delta of (20, 0), and
	 * flags true/false telling BlueBox which dimension changed.
	 */
	public void changeComponentSize(IComponentInstance inComponent, float inNewWidth, float inNewHeight)
	{
		FloatRectangle bounds = getItemLocalBounds(inComponent);
	
		FloatPoint newSize = new FloatPoint(
			inNewWidth < 0 ? bounds.width : inNewWidth,
			inNewHeight < 0 ? bounds.height : inNewHeight);

		FloatPoint deltaSize = new FloatPoint(
			inNewWidth < 0 ? 0 : inNewWidth - bounds.width,
			inNewHeight < 0 ? 0 : inNewHeight - bounds.height);

		FloatPoint newLocation = null;
		FloatPoint deltaLocation = null;

		// Under absolute positioning the current x/y and a zero delta are passed as well, so
		// BlueBox also writes the location.
		if (inComponent.getParent() instanceof IComponentInstance && 
		    usesAbsolutePositioning(this, (IComponentInstance)inComponent.getParent(), inComponent))
		{
			// Set the location to the current location to force the call
			newLocation = new FloatPoint(bounds.x, bounds.y);
			deltaLocation = new FloatPoint(0, 0);
		}

		m_blueBox.changeComponentBounds(inComponent, newSize, deltaSize, newLocation, deltaLocation, inNewWidth >= 0, inNewHeight >= 0);
	}

	public void changeComponentPercentWidth(IComponentInstance inComponent, float inNewWidth, float inNewPercentWidth)
	{
		// The pixel width is applied first; the percent string is written only when the component
		// already has a width property, replacing the value just set.
		changeComponentSize(inComponent, inNewWidth, -1);

		if (inComponent.getProperty("width") != null)
		{
			try
			{
				// String.valueOf of a float always has a fractional part ("50.0" for 50), which
				// stripPointZero processes before the percent sign is appended.
				inComponent.setProperty("width", MXMLUtils.stripPointZero((String.valueOf(inNewPercentWidth))) + "%");
			}
			catch (ModelEditException inEx)
			{
				if (!inEx.isReadOnly())
					MXMLPlugin.log("Failed to set percent width", inEx);
			}
		}
	}

	public void changeComponentPercentHeight(IComponentInstance inComponent, float inNewHeight, float inNewPercentHeight)
	{
		changeComponentSize(inComponent, -1, inNewHeight);

		if (inComponent.getProperty("height") != null)
		{
			try
			{
				inComponent.setProperty("height", MXMLUtils.stripPointZero((String.valueOf(inNewPercentHeight))) + "%");
			}
			catch (ModelEditException inEx)
			{
				if (!inEx.isReadOnly())
					MXMLPlugin.log("Failed to set percent height", inEx);
			}
		}
	}

	/**
	 * Reads the current y from the player as a float string, asks BlueBox whether the move to
	 * (inNewX, y) is allowed, and applies it through ConstraintsModel; read-only failures are
	 * ignored.
	 */
	public void changeComponentXLocation(IComponentInstance inComponent, float inNewX)
	{
		float y = Float.parseFloat(getItemProperty(inComponent, "y"));
		DesignModelSelection selection = new DesignModelSelection(inComponent);
		FloatPoint[] location = new FloatPoint[1];

		location[0] = new FloatPoint(inNewX, y);

		if (!m_blueBox.okToChangePosition(selection,location))
		{
			return ;
		}

		try
		{
			ConstraintsModel cModel = new ConstraintsModel(inComponent, this);

			cModel.applyPositionChange(inNewX, y);
		}
		catch (ModelEditException inEx)
		{
			if (!inEx.isReadOnly())
				MXMLPlugin.log("Failed to set x location of component", inEx);
		}
	}

	/**
	 * Mirror of changeComponentXLocation, which keeps the current x and changes y.
	 */
	public void changeComponentYLocation(IComponentInstance inComponent, float inNewY)
	{
		float x = Float.parseFloat(getItemProperty(inComponent, "x"));
		DesignModelSelection selection = new DesignModelSelection(inComponent);
		FloatPoint[] location = new FloatPoint[1];

		location[0] = new FloatPoint(x, inNewY);

		if (!m_blueBox.okToChangePosition(selection, location))
		{
			return ;
		}

		try
		{
			ConstraintsModel cModel = new ConstraintsModel(inComponent, this);

			cModel.applyPositionChange(x, inNewY);
		}
		catch (ModelEditException inEx)
		{
			if (!inEx.isReadOnly())
				MXMLPlugin.log("Failed to set y location of component", inEx);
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
		if (m_player != null)
		{
			m_player.showContainerBorders(inShowBorders);
		}
	}

	/**
	 * Finds the column by id and walks up parents to the nearest IContainerInstance, whose BlueBox
	 * id the player needs; the walk assumes such an ancestor exists. The three realloc methods
	 * that follow use the same lookup.
	 */
	public void handleReallocOfColumnWhenChangingToPercentage(String colID, String oldWidth, String newWidth, boolean draggingPerc)
	{
		if (m_player == null)
			return;
			
		IMXMLItem col = m_MXMLModel.findItemByID(colID);
		IMXMLItem parent = col.getParent();
		while (!(parent instanceof IContainerInstance))
			parent = parent.getParent();
			
		m_player.handleReallocOfColumnWhenChangingToPercentage(colID, m_blueBox.getId(parent), oldWidth, newWidth, draggingPerc);
	}

	public void handleReallocOfRowWhenChangingToPercentage(String colID, String oldWidth, String newWidth, boolean draggingPerc)
	{
		if (m_player == null)
			return;
			
		IMXMLItem col = m_MXMLModel.findItemByID(colID);
		IMXMLItem parent = col.getParent();
		while (!(parent instanceof IContainerInstance))
			parent = parent.getParent();
			
		m_player.handleReallocOfRowWhenChangingToPercentage(colID, m_blueBox.getId(parent), oldWidth, newWidth, draggingPerc);
	}

	public void handleReallocOfColumnWhenChangingToFixed(String colID, String oldWidth, String newWidth, boolean draggingPerc)
	{
		if (m_player == null)
			return;
			
		IMXMLItem col = m_MXMLModel.findItemByID(colID);
		IMXMLItem parent = col.getParent();
		while (!(parent instanceof IContainerInstance))
			parent = parent.getParent();
			
		m_player.handleReallocOfColumnWhenChangingToFixed(colID, m_blueBox.getId(parent), oldWidth, newWidth, draggingPerc);
	}
	
	public void handleReallocOfRowWhenChangingToFixed(String colID, String oldWidth, String newWidth, boolean draggingPerc)
	{
		if (m_player == null)
			return;
			
		IMXMLItem col = m_MXMLModel.findItemByID(colID);
		IMXMLItem parent = col.getParent();
		while (!(parent instanceof IContainerInstance))
			parent = parent.getParent();
			
		m_player.handleReallocOfRowWhenChangingToFixed(colID, m_blueBox.getId(parent), oldWidth, newWidth, draggingPerc);
	}

	/**
	 * Same ancestor lookup as the realloc methods, here passing the column's index to the player.
	 */
	public void handleColumnSizingChange(int index, String colID)
	{
		if (m_player == null)
		{
			return;
		}
			
		IMXMLItem col = m_MXMLModel.findItemByID(colID);
		IMXMLItem parent = col.getParent();
		while (!(parent instanceof IContainerInstance))
		{
			parent = parent.getParent();
		}
		
		m_player.handleColumnSizingChange(index, colID, m_blueBox.getId(parent));
	}
	
	public void handleRowSizingChange(int index, String rowID)
	{
		if (m_player == null)
		{
			return;
		}
			
		IMXMLItem row = m_MXMLModel.findItemByID(rowID);
		IMXMLItem parent = row.getParent();
		while (!(parent instanceof IContainerInstance))
		{
			parent = parent.getParent();
		}
		
		m_player.handleRowSizingChange(index, rowID, m_blueBox.getId(parent));
	}

	/**
	 * Does nothing when the state would not change, and never expands while the model is invalid;
	 * m_containersExpanded and the overlays change only if the player accepts the request.
	 */
	public void expandContainers(boolean inExpand)
	{
		if (m_player == null)
			return;
			
		if(m_containersExpanded != inExpand)
		{
			// never expand while the model is invalid
			if(inExpand && m_MXMLModel.isValid() == false)
				return;
		
			if(m_player.expandContainers(inExpand))
			{
				m_containersExpanded = inExpand;
				m_parentMXMLEditor.setOverlaysShowing(m_containersExpanded);
			}
		}
	}
	
	/**
	 * Inverts what the player shows without touching the persistent state: collapsed plus toggle
	 * true expands, and toggle false restores the collapsed view.
	 */
	public void toggleExpandContainers(boolean inToggle)
	{	
		if (!m_MXMLModel.isValid())
			return ;

		m_containersToggled = inToggle;
		
		m_player.expandContainers(inToggle ? !m_containersExpanded : m_containersExpanded);
	}
	
	/**
	 * Ctrl toggling is limited to drags, which the player reports as a drag move or insert in
	 * progress.
	 */
	private boolean toggleExpandAllowed()
	{
		return m_player.isDragMoveOrInsertInProgress();
	}

	/**
	 * On Mac OS X the native modifier bits are masked to read the key, and the event is not used,
	 * so dragOverDesignView can pass null; on Windows a copy operation counts as the key being
	 * down; on other platforms the state is left unchanged.
	 */
	public void checkToggleKey(DropTargetEvent inEvent)
	{
		if (NativeControl.isMacOSX())
		{
			m_toggleKeyIsDown = (NativeControl.getCurrentEventKeyModifiers() & 0x40000) != 0;
		}
		else if (NativeControl.isWin32())
		{
			m_toggleKeyIsDown = (inEvent.detail == DND.DROP_COPY);
		}
	}
	
	private void hideMenus()
	{
		m_player.hideMenus();
	}
	
	/**
	 * Gives Mac OS X the toggle polling during drags that start inside the design view, where no
	 * drop event occurs.
	 */
	public void dragOverDesignView()
	{
		if (NativeControl.isMacOSX() && toggleExpandAllowed())
		{
			checkToggleKey(null); // called from the design view, so there is no drop event

			if (m_containersToggled != m_toggleKeyIsDown)
			{
				toggleExpandContainers(m_toggleKeyIsDown);
			}
		}
	}
	
	/**
	 * Lets the player report that it collapsed on its own, keeping the flag and the overlays in
	 * step.
	 */
	public void containersNotExpanded()
	{
		m_containersExpanded = false;
		m_parentMXMLEditor.setOverlaysShowing(false);
	}
	
	public boolean areContainersExpanded()
	{
		return m_containersExpanded;
	}
	
	public void enableConstraints(boolean enabled)
	{
		if (m_player != null)
		{
			m_player.showConstraints(enabled);
		}
	}
	
	private void terminateDrag()
	{
		m_player.terminateDrag();
	}
	
	public boolean handleDoubleClick(String inX, String inY)
	{
		boolean handled = false;
		try
		{
			handled = m_player.handleDoubleClick(inX,inY);
		}
		catch (Exception inEx)
		{
			MXMLPlugin.log("Handle double click failed",inEx);
		}

		return handled;
	}
	
	/**
	 * While true, renderSkinsOnOpen returns true at once, so a second rebuild is not scheduled
	 * before the first finishes.
	 */
	boolean rebuildInProgress = false; // check if the rebuild of the Design View is in Progress.
	public boolean m_centerSelection = false; // set when zooming centers on the selection

	/*
	 * Protected
	 */

	protected Point m_centerPoint = new Point(0, 0);

	/*
	 * Private
	 */

	static
	{
		s_designEditorList = new ArrayList();
	}

	/**
	 * When the preference is on and embedded assets have changed, schedules a rebuild on the UI
	 * thread and returns true so initializeBlueBox defers loading. The finally block always
	 * disposes, clears the flag and reloads, even if the build throws; a failure to open the
	 * Problems view is ignored.
	 */
	private boolean renderSkinsOnOpen()
	{
		if (rebuildInProgress)
			return true; // skip if still building

		boolean result = false;

		m_renderSkinsOnOpen = CommonPlugin.getDefault().getPluginPreferences().getBoolean("renderSkinsOnOpen"); //$NON-NLS-1$

		if (m_renderSkinsOnOpen && getEmbedInstanceManager().getAssetsChanged())
		{
			Display display = PlatformUI.getWorkbench().getDisplay();

			if (display != null)
			{
				result = true;
				rebuildInProgress = true;

				display.asyncExec(new Runnable()
				{
					public void run()
					{
						try
						{
							EmbededAssetsSWFBuilder builder = new EmbededAssetsSWFBuilder(getEmbedInstanceManager()); // Re-render on open

							if (!builder.build(m_parentMXMLEditor))
							{
								try
								{
									MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
								}
								catch (Exception e)
								{
								}
							}
						}
						finally
						{
							disposePlayer();
							rebuildInProgress = false;
							initializeBlueBox(true);
						}
					}
				});
			}
		}

		return result;
	}
	
	/**
	 * Reads PlayerLoadLimit from dialog settings (default 4, raised to at least 2) and, when more
	 * editors are open than the limit, unloads one loaded but hidden player. A missing or
	 * non-numeric setting is written back with the limit in force so it can be edited later.
	 */
	private static void checkOpenEditors()
	{
		int loadLimit = 4; // The default number of loaded players allowed
		IDialogSettings dialogSettings = MXMLPlugin.getDefault().getDialogSettings();
		IDialogSettings settings = null;

		settings = dialogSettings.getSection(MXMLDesignEditor.class.getName());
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
		
		if (limitSetting == null) // The key is absent, add it for the next time
		{
			IDialogSettings sectionDialogSettings = MXMLPlugin.getDefault().getDialogSettings();

			settings = sectionDialogSettings.addNewSection(MXMLDesignEditor.class.getName());
			settings.put("PlayerLoadLimit", loadLimit); //$NON-NLS-1$
		}
		
		int loadedEditors = 0;
		int editorCount = s_designEditorList.size();
		
		// Example: with a limit of 4 and 4 open editors it returns at once; with 5, the loaded
		// hidden players are ranked.
		if (editorCount <= loadLimit)
		{
			return ;
		}

		MXMLDesignEditor editorToUnload = null;

		for (int i = 0; i < editorCount; i++)
		{
			MXMLDesignEditor editor = (MXMLDesignEditor)s_designEditorList.get(i);

			if (editor.m_blueBox != null) // Editor still has a player
			{
				loadedEditors++;
				
				if (!editor.m_parentComposite.isVisible()) // If the player is not visible we want to unload it
				{
					// The first hidden candidate is kept until a later one wins one of the tests
					// below, checked in order.
					if (editorToUnload == null)
					{
						editorToUnload = editor;
					}
					else if (!editor.m_parentMXMLEditor.isDesignEditorActive() && editorToUnload.m_parentMXMLEditor.isDesignEditorActive()) // Do not unload the one currently displayed
					{
						// 15 * 60000 is 900000 ms; a candidate paged out at 1000000 ms loses to an
						// editor paged out at 50000 ms, because 950000 < 1000000.
						editorToUnload = editor;
					}
					else if (editor.m_pageOutTime + (15 * 60000) < editorToUnload.m_pageOutTime) // Unload players left for 15 minutes over the oldest one
					{
						editorToUnload = editor;
					}
					else if (editor.m_blueBox.getMXMLItemCount() < editorToUnload.m_blueBox.getMXMLItemCount()) // The fewer items the less memory it's using
					{
						editorToUnload = editor;
					}
				}
			}
		}

		// Unloads only when the loaded count has reached the limit; the editor being loaded is
		// never counted.
		if (editorToUnload != null && loadedEditors >= loadLimit)
		{
			editorToUnload.disposePlayer();
		}
	}

	/**
	 * Returns true when nothing is loaded or an unload has been scheduled, and false while the
	 * view is visible; visibility is checked again when the unload runs, since it may have changed
	 * by then.
	 */
	public boolean unloadPlayerWithError()
	{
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
				if (!m_parentComposite.isVisible())
				{
					disposePlayer();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * A visible editor reloads through refreshSkins; a hidden one only drops its player, which
	 * setFocus or parentPageChanged reload later. Both run later on the UI thread.
	 */
	public void refreshDesignView()
	{
		if (m_blueBox == null)
		{
			return ;
		}

		Display display = getDesignPart().getFlashPlayerWidget().getDisplay();

		if (m_parentComposite.isVisible())
		{
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					refreshSkins();
				}
			});
		}
		else
		{
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					disposePlayer();
				}
			});
		}
	}
	
	public void enableSnapping(boolean bSnap)
	{
		m_player.showAlignmentGuides(bSnap);
	}
	
	public boolean isInErrorState()
	{
		return m_player.isInErrorState();
	}

	public String getDesignID(IMXMLItem inItem)
	{
		return m_blueBox.getId(inItem);
	}
	
	public Point getViewOrigin()
	{
		return m_player.getViewOrigin();
	}
	
	/**
	 * Limits zoom so the larger root dimension scaled stays near 4000: for 1000x500, percent =
	 * round(4000 / 1000 * 100) = 400. It zooms only when that is below the current zoom, which
	 * comes from the list unless the index is past the end or zoom is already limited.
	 */
	public void adjustZoom(float newX, float newY)
	{
		float largestDim = Math.max(newX, newY);
		if (largestDim > 0)
		{
			int percent = Math.round(((float)4000 / largestDim) * 100);
			
			int currentZoom = (m_currentMagnificationIndex < m_magnificationList.length && !m_magnificationLimited ) ? m_magnificationList[m_currentMagnificationIndex] : m_magnificationPercent;
			
			if (percent < currentZoom)
			{
				m_player.zoomIn(percent);
				
				m_magnificationLimited = true;
				m_magnificationPercent = percent;
				
				magnificationChanged();
			}
		}
	}
	
	/**
	 * The mode reaches the player as a decimal string; cursorModeChange updates the cursor, and
	 * failures are only printed.
	 */
	public void setMode(int mode)
	{
		try
		{
			m_mode = mode;
			getDesignPart().setMode(String.valueOf(mode));
			cursorModeChange(mode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Centering runs later on the UI thread so it sees the layout after the zoom.
	 */
	public void centerSelection()
	{
		if (getDesignPart() != null)
		{
			Display display = getDesignPart().getFlashPlayerWidget().getDisplay();
			display.asyncExec(new Runnable() {
				public void run() 
				{
					ISelection curSelection = getDesignModel().getSelectionProvider().getSelection();

			      	if (curSelection != null) 
			      	{
						getDesignPart().centerSelection();
					}
				}
			});
		}
	}
	
	public void scroll(int deltaX, int deltaY)
	{
		getDesignPart().autoScroll(Integer.toString(deltaX), Integer.toString(deltaY));
	}
	
	/**
	 * Root-size adjustment is turned off while setRootViewSizeForZoom runs and back on afterwards.
	 * A non-100 percent with no point (-1, -1) centers on the selection; every other case centers
	 * on the given point, including -1, -1 at 100 percent.
	 */
	public void zoom(int percent, int index, int inX, int inY)
	{
		if (getDesignPart() != null)
		{
			getDesignPart().zoomIn(percent);

			m_currentMagnificationIndex = index;
			m_blueBox.setAdjustRootSize(false);
			m_blueBox.setRootViewSizeForZoom();
			m_blueBox.setAdjustRootSize(true);

			if (percent != 100 && inX == -1 && inY == -1)
			{
				m_centerSelection = true;
			centerSelection();
			}
			else
			{
				m_centerPoint = new Point(inX, inY);
				centerXY(inX, inY);
			}

			magnificationChanged();
		}
	}
	
	/**
	 * Caps percent with the same 4000 rule as adjustZoom: for a root of 800x600 the cap is
	 * round(4000 / 800 * 100) = 500, so a request for 800 becomes 500 and zoom is marked limited;
	 * an empty root size skips the cap.
	 */
	protected void zoomToPercent(int percent, int index, int inX, int inY)
	{
		FloatPoint size = m_player.getRootSize();
	    float largestDim = Math.max(size.x, size.y); 
		
		if (largestDim > 0)
		{
			if (percent > Math.round(((float)4000 / largestDim) * 100))
			{
				percent = Math.round(((float)4000 / largestDim) * 100);
			
				m_magnificationLimited = true;
				m_magnificationPercent = percent;
			}
			else
			{
				m_magnificationLimited = false;
			}
		}
		
		zoom(percent, index, inX, inY);
	}
	
	/**
	 * Example: a view of 600x400 and a root of 1200x400 give scales 0.5 and 1.0, so the minimum,
	 * 0.5, becomes 50 percent.
	 */
	public void zoomFitWindow()
	{
		FloatPoint viewSize = getDesignPart().getAvailableViewSize();
		FloatPoint rootSize = getDesignPart().getRootSize();
		
		float newScaleX = viewSize.x / rootSize.x;
		float newScaleY = viewSize.y / rootSize.y;
		float newScale = Math.min(newScaleX, newScaleY); 
		m_magnificationPercent = Math.round(newScale * (float)100);

		zoomToPercent(m_magnificationPercent, m_magnificationList.length);
	}
	
	/**
	 * The point is converted from root-item coordinates to player coordinates later, on the UI
	 * thread, and skipped if the player has gone by then.
	 */
	protected void centerXY(int inX, int inY)
	{
		if (getDesignPart() != null)
		{
			Display display = getDesignPart().getFlashPlayerWidget().getDisplay();
			display.asyncExec(new Runnable() {
				public void run() 
				{
					FloatPoint globalPoint = getGlobalPoint(m_MXMLModel.getRoot(), inX, inY);
				
					if (getDesignPart() != null && globalPoint != null)
						getDesignPart().centerXY((int) globalPoint.x, (int) globalPoint.y);
				}
			});
		}
	}
	
	/**
	 * Returns (0, 0) when no design view is loaded.
	 */
	public FloatPoint getGlobalPoint(IMXMLItem item, int toX, int toY)
	{
		FloatPoint retVal = new FloatPoint(0, 0);

		if (m_blueBox == null || m_player == null)
		{
			return retVal;
		}

		String itemId = m_blueBox.getId(item);	
		String pointStr = m_player.getGlobalPoint(itemId, toX, toY);
		retVal = FloatPoint.fromString(pointStr);

		return retVal;
	}
	
	public FloatPoint getRootSize()
	{
		return m_player.getRootSize();
	}
	
	public Rectangle getClientBounds()
	{
		return m_player.getClientBounds();
	}
	
	/**
	 * Uses the SDK of the project owning the active document and falls back to the global default
	 * SDK when any link in that chain is null.
	 */
	protected IFlexSDK getFlexSDK()
	{
		if (m_parentMXMLEditor != null)
		{
			IFlexDocument currentActiveDocument = m_parentMXMLEditor.getCurrentActiveDocument();
			
			if (currentActiveDocument != null)
			{
				IFile file = currentActiveDocument.getIFile();
			
				if (file != null)
				{
					IActionScriptProject project = ActionScriptCore.getProject(file);
				
					if (project != null)
					{
						IFlexSDK sdk = project.getProjectSettings().getFlexSDK();					
						if (sdk != null)
						{
							return sdk;
						}
					}
				}
			}		
		}
		
		// fall back to global preferences
		return FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
	}

	/**
	 * Acts only for this editor's own project while a player is loaded, and only when the SDK or
	 * the library SWF URLs changed; the reload then runs in a UIJob.
	 */
	public void projectDescriptionChanged(IActionScriptProject actionScriptProject)
    {
		if (m_blueBox == null)
		{
			return ;
		}
    	
		// check if the change is for our project

		IActionScriptProject myProject = getProject();

		if (myProject != actionScriptProject)
		{
			return ;
		}

		// get the sdk and the loaded swf urls

		Version sdkVersion = getFlexSDK().getVersion();
		// True when getVersion returns a different Version object from the one stored when the
		// player was created.
		final boolean sdkChanged = (sdkVersion != m_sdkVersion);
		String loadedSwfUrls = m_blueBox.getLibraryPathSwfUrls();
		final boolean swfsChanged = !loadedSwfUrls.equals(m_loadedSwfUrls);
		
		// continue if anything changed

		if (!sdkChanged && !swfsChanged)
		{
			return ;
		}

		// update sdk version and swf url information before we reset the design view

		m_sdkVersion = sdkVersion;
		m_loadedSwfUrls = loadedSwfUrls;

		// check if the parent editor is the active editor
		
		IWorkbenchWindow workBenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage activePage = workBenchWindow.getActivePage();
		IEditorPart currentEditor = activePage.getActiveEditor();
		// Decided now and captured as a final, so the job reloads the active editor's player and
		// only drops the player of an inactive one.
		final boolean currentEditorIsParentMXMLEditor = (currentEditor == m_parentMXMLEditor);

		// refresh the design view/player swf (async)
		
		UIJob job = new UIJob(Messages.getString("MXMLDesignEditor.refreshingDesignView")) //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				 if (currentEditorIsParentMXMLEditor)
				 {
					// update the design view/player swf

					refreshSkins();
				 }
				 else
				 {
					// reset the design view
					
					disposePlayer();
				 }

				// update modify actions, if sdk changed

				 if (sdkChanged && m_modifyActions != null)
				 {
					 m_modifyActions.sdkChanged();
				 }

				// done

				return Status.OK_STATUS;
			}
		};

		// A system job runs without showing in the progress UI.
		job.setSystem(true);
		job.schedule();
    }

	public IActionScriptProject getProject()
	{
		if (m_parentMXMLEditor != null)
		{
			IFlexDocument currentActiveDocument = m_parentMXMLEditor.getCurrentActiveDocument();

			if (currentActiveDocument != null)
			{
				IFile file = currentActiveDocument.getIFile();

				if (file != null)
				{
					return ActionScriptCore.getProject(file);
				}
			}
		}

		return null;
	}

	/**
	 * Becoming the active page loads the player if needed, or resizes it and restores 24 fps;
	 * leaving it stamps m_pageOutTime and slows the player to 1 fps.
	 */
	public void parentPageChanged(IEditorPart inActiveEditor)
	{
		if (inActiveEditor == this)
		{
			if (m_blueBox == null)
			{
				initializeBlueBox(true);
			}
			else
			{
				m_blueBox.adjustPlayerSize();
				m_player.setFrameRate(24.0);
			}
		}
		else
		{
			m_pageOutTime = System.currentTimeMillis();
			if (m_player != null)
				m_player.setFrameRate(1.0);
		}
	}

	public boolean isFontEmbedded(String fontFamily, String fontWeight, String fontStyle)
	{
		return m_player.isFontEmbedded(fontFamily, fontWeight, fontStyle);
	}

	/**
	 * Opens the file that holds the style rule for the selected component with the rule's text
	 * selected, preferring the source file of the rule's parent item over the model's text file;
	 * the holder is disposed in all cases.
	 */
	public void editStyle() 
	{
		TransientIStyleRule ruleHolder = findStyleRuleForSelection();
		IStyleRule styleRule = null; 
	
		styleRule = ruleHolder.getStyleRule();

		if (styleRule != null)
	    {
	    	IFile sourceFile = null;

			// find the file containing the style rule

	    	sourceFile = ((IMXMLItem)styleRule.getParentItem()).getSourceFile();

			if (sourceFile == null)
			{
				sourceFile = styleRule.getDesignModel().getTextProvider().getFile();
			}

			// open the file with the style selected
	    	
	    	EditorUtility.openEditorForFilePath(sourceFile.getLocation().toString(), styleRule.getOffset(), styleRule.getOffset() + styleRule.getLength());
	    }

		ruleHolder.dispose();
	}

	/**
	 * Pairs a found rule with the ModelHolder that keeps its models' listeners registered; whoever
	 * receives one must call dispose.
	 */
	class TransientIStyleRule
	{
		ModelHolder m_modelHolder;
		IStyleRule m_styleRule;

		TransientIStyleRule(ModelHolder m, IStyleRule s)
		{
			m_modelHolder = m;
			m_styleRule = s;
		}

		void dispose()
		{
			if (m_modelHolder != null)
			{
				m_modelHolder.dispose();
				m_modelHolder = null;
			}

			m_styleRule = null;
		}

		ModelHolder getModelHolder()
		{
			return m_modelHolder;
		}

		IStyleRule getStyleRule()
		{
			return m_styleRule;
		}
	}

	/**
	 * Runs a full lookup only to test for a rule, then releases the holder straight away.
	 */
	public boolean hasStyleRuleForSelection()
	{
		TransientIStyleRule rule = findStyleRuleForSelection();
		boolean result = rule.getStyleRule() != null;
		rule.dispose();
		return result;
	}

	/**
	 * Uses the last selected component. Each style tag, own model first, then the main
	 * application, is searched for the component's own name and then for each ancestor class name
	 * under the code model lock; the first match wins. Without a component selection the holder is
	 * null.
	 */
	private TransientIStyleRule findStyleRuleForSelection() 
	{
		IStyleRule styleRule = null;
		ModelHolder modelHolder = null;
		ISelection selection = m_MXMLModel.getSelectionProvider().getSelection();
	    
		if (selection instanceof DesignModelSelection)
	      {
	      	DesignModelSelection dmSelection = (DesignModelSelection) selection;
			IDesignItem selectedItem = dmSelection.getLastSelectedItem();
	
			if (selectedItem instanceof IComponentInstance)
	        {
	          IComponentInstance mxmlItem = (IComponentInstance)selectedItem;
	          IMXMLProperty prop = mxmlItem.getChildProperty("styleName"); //$NON-NLS-1$
	          String styleName = null;
	          if (prop != null)
	          {
	            styleName = prop.getFilteredStringValue();
	          }

	          String compName = mxmlItem.getName().getName();
	          StyleArrayList appStyles = getStyles();

			  // Ownership of the holder leaves the list here, so the returned TransientIStyleRule,
			  // not the list, disposes it.
			  modelHolder = appStyles.transferModelHolder();
	          Iterator iter = appStyles.iterator();

	          while (iter.hasNext())
	          {
	          	IStyle styleTag = (IStyle)iter.next();
	            
				styleRule = findStyleRule(styleName, compName, styleTag);

	            if (styleRule != null) break;
					
				synchronized (CMFactory.getLockObject())
	            {
	            	IClass tagClass = mxmlItem.getCodeModelClass();
	            	IClass[] tagAncestors = tagClass.getAncestry();
	            	int ancestorCount = tagAncestors.length;

	            	for (int i = 0 ; i < ancestorCount; i++)
	                {
	            		String ancestorName = tagAncestors[i].getShortName();
	            		styleRule = findStyleRule(styleName, ancestorName, styleTag);
	           
	            		if (styleRule != null)
	            		{
	            			break;
	            		}
	            	}
				}

	            if (styleRule != null) break;
			}
		}
		}
		
	      return new TransientIStyleRule(modelHolder, styleRule);
	}

	/**
	 * Tries ".styleName" when a styleName exists, otherwise the bare component name, then falls
	 * back to "compName.styleName"; for styleName "big" on a Button that is ".big" then
	 * "Button.big".
	 */
	private IStyleRule findStyleRule(String styleName, String compName, IStyle styleTag)
	{
		IStyleRule styleRule;
	    	String selector = styleName != null ? ("." + styleName) : compName; //$NON-NLS-1$

	    	styleRule = findRule(styleTag, selector);
	            
	    	if (styleRule == null)
	    	{
			selector = compName + "." + styleName; //$NON-NLS-1$
			styleRule = findRule(styleTag, selector);
		}

		return styleRule;
	}

	/**
	 * When several rules match, the last one in the returned list is used.
	 */
	private IStyleRule findRule(IStyle styleTag, String selector)
	{
		List styleList = styleTag.findRules(selector);
	            
	    	if (styleList != null && styleList.size() > 0)
	    	{
        	return (IStyleRule)styleList.get(styleList.size()-1);
		}
		
		return null;
	}

	/**
	 * A list of style tags that also carries the ModelHolder for the models they came from;
	 * getStyles fills both.
	 */
	class StyleArrayList extends ArrayList
	{
		private static final long serialVersionUID = 1L;

		private ModelHolder m_modelHolder;

		StyleArrayList()
		{
			m_modelHolder = new ModelHolder();
		}

		public void addModel(IMXMLModel model)
		{
			m_modelHolder.addModel(model);
		};

		public void dispose()
		{
			if (m_modelHolder != null)
			{
				m_modelHolder.dispose();
			}
		}

		/**
		 * Returns the holder and forgets it, so a later dispose of this list does not release
		 * listeners the caller now owns.
		 */
		ModelHolder transferModelHolder()
		{
			ModelHolder result = m_modelHolder;
			m_modelHolder = null;
			return result;
		}
	}

	/**
	 * Collects this editor's own style tags first, then the main application's; when this editor
	 * is the main application its tags are added once.
	 */
	private StyleArrayList getStyles()
	{
		IMXMLModel appModel = null;
		StyleArrayList appStyles = new StyleArrayList();

		if(m_blueBox != null)
		{
			appModel = m_blueBox.getModelForMainApp();
		}
			
    if (m_MXMLModel != appModel)
    {
			appStyles.addAll(getModelStyles(m_MXMLModel));
			appStyles.addModel(m_MXMLModel);
		}
		
		if (appModel != null)
    {
			appStyles.addAll(getModelStyles(appModel));
			appStyles.addModel(appModel);
		}

		return appStyles;
    }

	/**
	 * Walks root children from last to first, so children [Style A, Button, Style B] give [B, A]
	 * and later tags are searched first; a null model or root gives an empty list.
	 */
	private ArrayList getModelStyles(IMXMLModel appModel)
	{
		ArrayList appStyles = new ArrayList();

    	if (appModel != null)
    	{
			IMXMLItem mainAppRoot = appModel.getRoot();
    		if(mainAppRoot == null)
    		{
        		return appStyles;
			}
			List mainAppChildren = mainAppRoot.getChildren();
			int count = mainAppChildren.size();

			for (int i = count; i > 0; i--)
			{
				IMXMLItem child = (IMXMLItem)mainAppChildren.get(i-1);

				if (child instanceof IStyle)
				{
          			appStyles.add(child);
				}
			}

			return appStyles;
    	}

		return appStyles;
	}
}
