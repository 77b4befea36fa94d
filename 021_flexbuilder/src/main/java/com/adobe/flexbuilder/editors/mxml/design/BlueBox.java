/*
 * Mirrors an MXML document model into the design view player and carries the player's user actions
 * back into the model. Model events arrive through modelAboutToBeChanged and modelChanged, which
 * add, refresh, move or delete player items; each created item gets a player id string kept in two
 * maps, item to id and id to item, and every later update, selection, move and resize relies on
 * them. Player callbacks arrive in playerChanged with a comma-separated argument string and are
 * dispatched by command name in userCall. Custom component instances are expanded from their own
 * definition models, tracked in a second pair of maps, with nesting capped by
 * m_maxNestedCompDepth. Cut, paste, delete, drag-move and resize change the model inside edit
 * batches, and move and resize first ask the user when a data binding would be altered.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.SWTFlashPlayer.IPlayerListener;
import com.adobe.flexbuilder.SWTFlashPlayer.PlayerEvent;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.components.config.ComponentDescriptor.DefaultAttribute;
import com.adobe.flexbuilder.designview.DesignView8Widget;
import com.adobe.flexbuilder.designview.FloatPoint;
import com.adobe.flexbuilder.designview.IDesignViewWidget;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editors.mxml.ui.controls.PopUpLabel;
import com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDataElement;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel.IModelPosition;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.IStyle;
import com.adobe.flexbuilder.mxmlmodel.IStyleProperty;
import com.adobe.flexbuilder.mxmlmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.ITextProvider;
import com.adobe.flexbuilder.mxmlmodel.ITextProvider.ITextProviderListener;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent.ItemEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * One instance receives every event it reacts to: model, player and selection changes, post-paste
 * callbacks, selection and traversal events from the in-place label editor, and project
 * description changes. The constructor registers it with the model, player, selection provider and
 * project core, and dispose() undoes those registrations.
 */
public class BlueBox implements IMXMLModelListener, IPlayerListener,
	ISelectionChangedListener, IPostPasteProcessor, SelectionListener, TraverseListener, IActionScriptProjectListener
{
	/**
	 * Wires the instance to its document, player, editor and embed manager. The extension map file
	 * is resolved from the plugin's resources before ComponentExtensionMap is built from it; if
	 * resolution throws, the failure is logged and the map is built from the field's initial empty
	 * string. Listener registration comes last, in one guarded block, so a failure there is logged
	 * and printed but still leaves a constructed object.
	 */
	public BlueBox(IMXMLModel doc, IDesignViewWidget player,
			MXMLDesignEditor editor,EmbedInstanceManager embedMgr)
	{
		m_mxmlDoc = doc;
		m_player = player;
		m_popUpLabel = null; 
		// -1 marks the design view combo size as unset; setRootViewSize uses these values only
		// when they differ from -1, and rebuildDesignView or setDVComboSize fill them in.
		m_dvComboWidth = -1;
		m_dvComboHeight = -1;
		IPath compLocation = new Path("resources/componentToExtensionMap.xml");
		try {
			m_componentExtensionFile = Platform.resolve(MXMLPlugin.getDefault().find(compLocation)).toExternalForm();
		} catch (Exception ex) {
			MXMLPlugin.log("Problem finding componentToExtensionMap.xml",ex);
		}
		m_MXMLItemToMXMLIDMap = new HashMap();
		m_MXMLIDToMXMLItemMap = new HashMap();
		m_customTagToModelMap = new HashMap();
        m_customModelToTagMap = new HashMap();
		m_nestedItemsMap = new HashMap();
		m_designEditor = editor;
		m_embedInstanceManager = embedMgr;
		// Registers this object as the model's post-paste processor, so pasteComplete later
		// receives the pasted items together with the strings that preprocessCutCopy handed to
		// copy().
		doc.registerPostPasteProcessor(this);
		m_componentExtensionMap = new ComponentExtensionMap(m_componentExtensionFile);
		m_DVProblems = DVProblems.create(editor);

		// determine root class name for later reference
		ITextProvider textProvider = m_mxmlDoc.getTextProvider();
		if (textProvider != null)
		{
			// Reduces the file name to its base name: "src/views/MyComp.mxml" becomes "MyComp",
			// and "MyComp.mxml" also becomes "MyComp" because lastIndexOf("/") gives -1, which
			// turns into start index 0. addTagToParent compares component tag names with this
			// value and shows an error for a tag named after the document's own class.
			m_rootClassName = textProvider.getFileName();
				int dotIndex = m_rootClassName.lastIndexOf(".");
				int dashIndex = m_rootClassName.lastIndexOf("/");
				dashIndex = (dashIndex != 0) ? dashIndex + 1 : 0;
	            if (dotIndex >= 0)
	            {
	            	m_rootClassName = m_rootClassName.substring(dashIndex,dotIndex);
	            }
	            
		}
		try
		{
			m_mxmlDoc.addModelListener(this);
			m_player.addPlayerListener(this);
			// Sends the player the URL list of library SWFs to load; getSwfUrls also records the
			// library path that projectDescriptionChanged later compares against.
			m_player.setDesignViewSwfPaths(getSwfUrls());
			m_mxmlDoc.getSelectionProvider().addSelectionChangedListener(this);
			FlexProjectCore.getDefault().addProjectListener(this);
		}
		catch (Exception ex)
		{
			MXMLPlugin.log("BlueBox couldn't add listeners: ",ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Stops the main application text listener if one was created, unregisters every listener the
	 * constructor added and clears the problems this view reported.
	 */
	public void dispose()
	{
		if ( m_mainAppListener != null )
		{
			m_mainAppListener.dispose();
		}
		detatchListeners();
		m_DVProblems.removeAll();
	}

	/**
	 * Attaches two SWT listeners. Resizing the player's parent composite collapses expanded
	 * containers and re-sizes the player while that composite is visible; moving the player widget
	 * tells the player its host view scrolled. Nothing is attached while the player widget or its
	 * parent is not available. rebuildDesignView calls this at the end of every rebuild.
	 */
	private void addPlayerResizeListener()
	{
		Canvas fpWidget = m_player.getSWTFlashPlayerWidget();
		if (fpWidget == null)
			return;
		Composite fpParent = fpWidget.getParent();
		if (fpParent == null)
			return;
		
		fpParent.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				Control sizer = (Control)e.widget;
				if (sizer.isVisible())
				{
					// Expanded containers are collapsed before the player is told about the new
					// bounds, so the new size is computed for the normal layout.
					m_designEditor.expandContainers(false);
					adjustPlayerSize();
				}
			}
		});
		
		fpWidget.addControlListener(new ControlAdapter()
		{
			public void controlMoved(ControlEvent e)
			{
				// m_autoScrolling is true only while userCall runs the player's autoScroll
				// command, so widget moves caused by that call are not reported back to the player
				// as a host scroll.
				if ( m_autoScrolling == true )
				{
					return;
				}
				try
				{
					m_player.hostViewScrolled();
				}
				catch (Exception e1)
				{
				}
			}
		});
	}

	private void detatchListeners()
	{
		m_mxmlDoc.removeModelListener(this);
		m_player.removePlayerListener(this);
		m_mxmlDoc.getSelectionProvider().removeSelectionChangedListener(this);
		FlexProjectCore.getDefault().removeProjectListener(this);
	}

	/**
	 * Host bounds go first and root size second, so the root is sized against the player's updated
	 * view. Both steps do nothing unless the MXML editor is currently showing the design editor.
	 */
	public void adjustPlayerSize()
	{
		tellPlayerHostBoundsChanged();
		adjustRootViewSize();
	}
	
	private void tellPlayerHostBoundsChanged()
	{
		// Skipped while the code editor is active, since the player then has no visible host to
		// measure.
		if (m_designEditor == null || !m_designEditor.getMXMLEditor().isDesignEditorActive())
			return;
		
		try
		{
			m_player.hostViewBoundsChanged();
		}
		catch (Exception ex)
		{
			MXMLPlugin.log("BlueBox.adjustPlayerSize error ", ex);
		}
	}

	private void adjustRootViewSize()
	{
		if (m_designEditor == null || !m_designEditor.getMXMLEditor().isDesignEditorActive())
			return;
		
		setRootViewSize();
	}

	/**
	 * Entry point for player callbacks. event.args is split at commas by getArrayFromString; type
	 * 1 (double click) lets the design editor handle the click first and otherwise opens the
	 * component, and type 3 (user call) dispatches on event.command. The returned string is the
	 * answer sent back to the player, empty unless the command produces a value.
	 * ModelEditExceptions caused by a read-only document are expected and are not logged.
	 */
	public String playerChanged(PlayerEvent event)
	{
		String retValue = "";
		ArrayList argList = getArrayFromString(event.args);
		switch (event.type)
		{
			case 1: // double click
				// The first two arguments are the click coordinates; openComponent passes them on
				// to showPopUpEditor, which parses them as floats.
				if (!m_designEditor.handleDoubleClick(
					(String)argList.get(0), (String)argList.get(1)))
					openComponent(argList,false);
				break;
			case 3: // user call
				try
				{
					retValue = userCall(event,argList);
				}
				catch (ModelEditException ex)
				{
					if (!ex.isReadOnly())
					{
						MXMLPlugin.log("BlueBox.playerChanged event.type:USERCALL ModelEditException ",ex);
						ex.printStackTrace();
					}
				}
				break;
		}
		return retValue;
	}

	/**
	 * Dispatches one player command by its exact name. Most branches forward to a single method;
	 * the return value answers the player, e.g. "true" or "false" for navigator edits and the
	 * snapping preference, the URL list for getSwfUrls, or localized text for prompts. An unknown
	 * command returns the empty string.
	 */
	private String userCall(PlayerEvent event,ArrayList argList) throws ModelEditException
	{
		String retValue = "";
		
		if (event.command.equals("selectItems")) {
			// selectItems is run through selectItemsLater on a later pass of the UI event loop,
			// while selectItemsNow applies the same selection at once.
			selectItemsLater(argList);
		} else if (event.command.equals("selectItemsNow")) {
			selectItems(argList);
		} else if (event.command.equals("setEmptyModelSelection")) {
			setEmptyModelSelection(argList);
		} else if (event.command.equals("updateSize")) {
			updateSize(argList, false, false);
		} else if (event.command.equals("deleteSelection")) {
			deleteSelection();
		} else if (event.command.equals("moveSelection")) {
			moveSelection(argList);
		} else if (event.command.equals("designViewComplete")) {
			try {
				// m_adjustRootSize alternates: setRootViewSize clears it, so the
				// designViewComplete that follows a root resize only re-arms the flag instead of
				// resizing again; while a drag move or insert is in progress neither happens.
				if (!m_player.isDragMoveOrInsertInProgress()) // if we're in the middle of dragging don't adjust the root size
				{
					if (m_adjustRootSize)
						adjustRootViewSize();
					else
						m_adjustRootSize = true;
				}
			} catch (Exception ex) {
				MXMLPlugin.log("Error in designViewComplete() in BlueBox: ",ex);
				ex.printStackTrace();
			}
		} else if (event.command.equals("navAddView")) {
			// Arguments are the clicked navigator id, an optional parent id and an optional id to
			// insert after; missing ones become empty strings. The answer stays "false" unless the
			// dialog is confirmed and a parent id is known.
			retValue = "false";
			if(argList.size() > 0)
			{
				String itemId = (String)argList.get(0);
				String parentId = (argList.size() > 1) ? (String)argList.get(1) : "";
				String afterId = (argList.size() > 2) ? (String)argList.get(2) : "";
				IMXMLItem mxmlItem = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(itemId);
				String itemID = null;
				try {
					// The player's first selected id decides which item the dialog may bind to a
					// view stack; if the player cannot be asked, the id stays null and getItem
					// returns no item.
					ArrayList selectedItems = m_player.getSelectedItems();
					if (selectedItems != null && selectedItems.size() > 0){
						itemID = (String)selectedItems.get(0);
					}
				} catch (Exception ex) {
					MXMLPlugin.log("BlueBox.userCall()- unable to get selected item",ex);
				}
				IMXMLItem selectedItem = getItem(itemID);
				Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
				// The fourth argument is true when the player sent the clicked item's id as its
				// own parent id.
				NavAddDialog dialog = new NavAddDialog(shell, m_designEditor, m_mxmlDoc, itemId.equals(parentId), mxmlItem, selectedItem);
				int inserResult = dialog.open();
				if (inserResult == IDialogConstants.OK_ID)
				{
					String componentType = dialog.getComponentClassname();
					String panelLabel = dialog.getPanelLabel();
					IComponentInstance viewStack = dialog.getViewStackRef();
					String viewStackId = "";
					if(viewStack!=null){
						// Choosing a view stack in the dialog redirects the insertion into that
						// stack, replacing the parent id that came from the player.
						parentId = getId(viewStack);
						viewStackId= dialog.getViewStackId();
					}

					if(!parentId.equals(""))
					{
						// Drops any namespace prefix, e.g. "mx:Canvas" becomes "Canvas", because
						// the tag is recreated below in the MXML namespace with an XMLName.
						int idx = componentType.indexOf(":");
						if(idx!=-1)
							componentType = componentType.substring(idx+1);
						MXMLSelection insertWhere = null;
						// Without an after-id the new pane goes after the last child of the chosen
						// view stack, as the first child of an empty stack, or into the parent
						// container from the player; with an after-id it goes right after that
						// item.
						if(afterId.equals(""))
						{
 							IMXMLItem viewStackItem = null;
 							if(viewStackId!=null)
 								viewStackItem = m_mxmlDoc.findItemByID(viewStackId);
 							if(viewStackItem!=null)
 							{
 								// No individual child was specified so try the last child
 								List viewStackChildren = viewStackItem.getNonPropertyChildren();
 								IMXMLItem lastChild = null;
 								if(viewStackChildren.size()>0)
 								{
 									lastChild = (IMXMLItem)viewStackChildren.get(viewStackChildren.size()-1);
 									insertWhere = new MXMLSelection(lastChild,true);
 								}
 								else
 								{
 									// An empty view stack was dropped on - make it the first child
 									insertWhere = new MXMLSelection(viewStackItem,false);
 								}
 							}
 							else
 							{
 								insertWhere = new MXMLSelection((IMXMLItem)m_MXMLIDToMXMLItemMap.get(parentId),false);
 							}
 						}
 						else
 						{
							insertWhere = new MXMLSelection((IMXMLItem)m_MXMLIDToMXMLItemMap.get(afterId),true);
						}
						XMLName component = new XMLName("http://www.adobe.com/2006/mxml", componentType);
						// The dataProvider link, the creation and the label and size properties
						// are grouped in one edit batch; the finally block ends the batch even
						// when one of the edits throws.
						m_mxmlDoc.beginEditBatch();
						try{
							if(!viewStackId.equals("")&&selectedItem!=null)
								((IComponentInstance)selectedItem).setProperty("dataProvider",viewStackId);
							IComponentInstance result = m_mxmlDoc.newComponentInstance(component, insertWhere, 2);
							if(result!=null){
								result.setProperty("label", panelLabel);
								result.setProperty("width", "100%");
								result.setProperty("height", "100%");
								// selectOneItem detaches this selection listener while it sets the
								// model selection, so the new pane is selected in the model
								// without the change being pushed back to the player through
								// selectionChanged.
								selectOneItem(result);
							}
						}finally{
							m_mxmlDoc.endEditBatch();
						}
						retValue="true";
					}
				}
			}
		} else if (event.command.equals("navDelView")) {
			// Deletes the navigator pane with the given player id. The document root is never
			// deleted, and "true" is returned only when a pane other than the root was found and
			// handed to doDeleteItems.
			String compId = (String)argList.get(0);
			IMXMLItem item = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(compId);
			if (item != null) {
				MXMLSelection deleteNavigatorPane = new MXMLSelection(item);
				if (deleteNavigatorPane.getFirstElement() != m_mxmlDoc.getRoot()) {
					doDeleteItems(deleteNavigatorPane);
					retValue="true";
				}
			}
		} else if (event.command.equals("navShowView")) {
			// When the player reveals a navigator pane, the pane's children that were held back
			// are created now through addLazyChildren.
			String viewId = (String)argList.get(0);
			IMXMLItem view = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(viewId);
			if (view instanceof IComponentInstance) {
				addLazyChildren((IComponentInstance)view, viewId);
			}
		} else if (event.command.equals("changeCursor")) {
			if(argList.size() > 0)
				m_designEditor.updateCursor((String)argList.get(0));
		} else if (event.command.equals("autoScroll")) {
			// The flag brackets the player call, so controlMoved ignores the widget moves it
			// causes; the player's answer is returned as is.
			m_autoScrolling = true;
			retValue = m_player.autoScroll((String)argList.get(0),(String)argList.get(1));
			m_autoScrolling = false;
			
		} else if (event.command.equals("dragOver")) {
            m_designEditor.dragOverDesignView();
		} else if (event.command.equals("designViewInitialized")) {
        	try {
        		// Re-sends the library SWF list once the design view reports that it has
        		// initialized.
        		m_player.setDesignViewSwfPaths(getSwfUrls());
			} catch (Exception ex) {
				MXMLPlugin.log("Error for designViewInitialized in BlueBox: ",ex);
				ex.printStackTrace();
			}
		} else if (event.command.equals("designViewSwfsLoaded")) {
			// When the embed manager generated an assets SWF that has assets, the player is given
			// its path and the rebuild waits for the embeddedAssetSWFLoaded command; otherwise the
			// design view is rebuilt right away.
			IPath path = m_embedInstanceManager.getGeneratedAssetsSWFPath();
			if (path != null && m_embedInstanceManager.hasAssets()){
				try
				{
					// Hand the generated assets SWF to the design view
					m_player.setGeneratedAssetsSWFPath(m_embedInstanceManager.getGeneratedAssetsSWFPath().toString());
				}
				catch (Exception e)
				{
					System.out.println("Error setting generated assets swf path" + e);
				}
			} else {
				rebuildDesignView();
			}
		} else if (event.command.equals("embeddedAssetSWFLoaded")) {
			rebuildDesignView();
		} else if (event.command.equals("showContextMenu")) {
			m_designEditor.showContextMenu(true,argList);
		} else if (event.command.equals("getSwfUrls")) {
			retValue = getSwfUrls();
		} else if (event.command.equals("exitExpandedContainersMode")) {
			m_designEditor.containersNotExpanded();
		} else if ( event.command.equals("getDefaultContainerText")){
			retValue = Messages.getString("BlueBox.AddComponentHere");
		} else if ( event.command.equals("getCantInsertText")){
			retValue = Messages.getString("BlueBox.CantInsertIntoCustomComponent");
		} else if (event.command.equals("getSnappingPreference")){
			// The snapping preference is answered as the text "true" or "false".
			if ( MXMLPlugin.getDefault().getPluginPreferences().getBoolean("snapping"))
				retValue = "true";
			else
				retValue = "false";
		} else if (event.command.equals("reportDesignViewError")) {
			reportDesignViewError(argList);
		} else if (event.command.equals("reportInternalDVError")){
			reportInternalDVError(argList);
		} else if (event.command.equals("errorStateClicked")) {
			errorStateClicked();
		}
		return retValue;
	}

	/**
	 * Builds the XML list the player loads, shaped <urls><url>path</url>...</urls>: first the SWF
	 * files the SWC manager finds for each SWC on the project's flattened library path, then the
	 * SWFs listed in the component extension map. Each path goes through escapeChars. The library
	 * path read here is kept in m_loadedLibraryPaths and m_newLibraryPathLength is reset, so
	 * projectDescriptionChanged warns again about any later change. Without a text provider, file
	 * or project only the extension map entries are listed.
	 */
	private String getSwfUrls()
	{
		StringBuffer sb = new StringBuffer("<urls>");
		ITextProvider textProvider = m_mxmlDoc.getTextProvider();

		if (textProvider != null)
		{
			IFile file = textProvider.getFile();
			
			if (file != null)
    		{
				IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(file);
				if (flexProject != null) {
					// Remember the loaded library path so changes can be detected later
					IClassPathEntry[] libraryPath = flexProject.getLibraryPathFlattened();
					if (libraryPath != null) 
					{
						// The library path holds swcs; collect the swfs found for each of them
						for (int i = 0; i < libraryPath.length; i++)
						{
						    // Filter out playerglobal.swc
							IPath swcPath = libraryPath[i].getResolvedPath();
						    if (swcPath.lastSegment().equals("playerglobal.swc")) {
						        continue;
						    }
						    IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
						    // Library entries that are workspace paths are converted to
						    // file-system locations before the SWC manager looks them up; other
						    // paths are passed as they are.
						    if (workspaceRoot.exists(swcPath)) {
						        swcPath = workspaceRoot.getFile(swcPath).getLocation();
						    }
						    
							IPath[] swfPaths = CMFactory.getSwcManager().getSwfPathsForSwcsOnLibraryPath(swcPath);
							if (swfPaths != null) 
							{
								for (int j = 0; j < swfPaths.length; j++) {
									sb.append("<url>");
									String url = swfPaths[j].toFile().toString();
									sb.append(escapeChars(url));
									sb.append("</url>");
								}
							}
						}
						
						// These two values are the baseline for projectDescriptionChanged: the
						// length of this array is compared with later library path lengths.
						m_loadedLibraryPaths = libraryPath;
						m_newLibraryPathLength = 0;
					}
				}
    		}
		}
		// Add non-flex related url
		ArrayList swfList = m_componentExtensionMap.getSwfList();
		if (swfList.size() > 0) {
			for (int cnt = 0; cnt < swfList.size(); cnt++) {
				sb.append("<url>");
				String url = (String)swfList.get(cnt);
                sb.append(escapeChars(url));
				sb.append("</url>");
			}
		}
    	sb.append("</urls>");
		return sb.toString();
	}

    /**
     * Returns the definition model registered for a custom component instance tag, or null for any
     * other item, null included, since the lookup is a plain HashMap get.
     */
    private IMXMLModel getModelFromMXMLItem(IMXMLItem mxmlItem)
    {
    	return (IMXMLModel)m_customTagToModelMap.get(mxmlItem);
    }

    /**
     * Returns the tag name of the custom component instance behind the player's first selected id,
     * or null when nothing is selected, the player cannot be asked, or that item is not a custom
     * component instance from another model.
     */
    public String getSelectedCustomComponentName()
    {
    	String customComponentName = null;
    	String itemID = null;
    	ArrayList selectedItems = null;
		try {
			selectedItems = m_player.getSelectedItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (selectedItems != null && selectedItems.size() > 0)
		{
			itemID = (String)selectedItems.get(0);
		}
		IMXMLItem mxmlItem = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(itemID);
		IMXMLModel mxmlModel = getModelFromMXMLItem(mxmlItem);
		if (mxmlModel != null && mxmlModel != m_mxmlDoc)
		{
			IMXMLItem compTag = (IMXMLItem)m_customModelToTagMap.get(mxmlModel);
			customComponentName = compTag.getName().getName();
		}
    	return customComponentName;
    }
    
    /**
     * Scans the registered custom component instance tags and returns the first whose definition
     * model is invalid. HashMap values have no fixed order, so with several invalid definitions
     * any one of them may be returned.
     */
    private IMXMLItem findFirstInvalidCustomRoot()
    {
        Iterator iter = m_customModelToTagMap.values().iterator();
        while (iter.hasNext())
        {
        	IComponentInstance customTag = (IComponentInstance)iter.next(); 
        	if ( !customTag.getComponentDefinition().isValid())
        	{
        		return customTag;
        	}
        }
        
        return null;
    }
    
    /**
     * Starts from the player's available view size and lets the root's width and height properties
     * override it, where a percentage is taken of the view size; min and max properties then clamp
     * the result. With a view 1000 wide, width="50%" gives 500 and minWidth="600" then raises it
     * to 600. Values that do not parse keep the previous value. With no root, (-1,-1) is returned.
     */
    private FloatPoint determineRootItemSize()
    {
    	FloatPoint rootSize = new FloatPoint(-1,-1);
    	IMXMLItem rootItem = m_mxmlDoc.getRoot();
    	if (rootItem == null)
    		return rootSize;
    	
    	// Size is the available view size; width/height values override it (percentages of the view size)
    	FloatPoint playerSize = m_player.getAvailableViewSize();
    	rootSize = playerSize;
    	float minWidth = 0;
    	float maxWidth = Integer.MAX_VALUE;
        float minHeight = 0;
    	float maxHeight = Integer.MAX_VALUE;
    	
    	// Look for width/height and their min/max properties,
    	// using defaults as needed
        Iterator iter = rootItem.getChildren().iterator();
        while (iter.hasNext()) {
        	Object child = iter.next();
        	if (child instanceof IProperty) {
        		IProperty property = (IProperty)child;
    	        String propName = property.getName().getName();
    	        String propValue = property.getFilteredStringValue();
    	        if (propName.equals("width")) {
    	        	rootSize.x = checkSizeProperty(propValue, playerSize.x, rootSize.x);
    	        } else if (propName.equals("minWidth")) {
    	        	minWidth = checkFloatProperty(propValue, minWidth);
    	        } else if (propName.equals("maxWidth")) {
    	        	maxWidth = checkFloatProperty(propValue, maxWidth);
    	        } else if (propName.equals("height")) {
    	        	rootSize.y = checkSizeProperty(propValue, playerSize.y, rootSize.y);
    	        } else if (propName.equals("minHeight")) {
    	            minHeight = checkFloatProperty(propValue, minHeight);
    	        } else if (propName.equals("maxHeight")) {
                    maxHeight = checkFloatProperty(propValue, maxHeight);
    	        }
        	}
        }
        
        // The minimum is tested first, so a value below minWidth takes minWidth even if maxWidth
        // is smaller; only values not below the minimum are checked against the maximum.
        if (rootSize.x < minWidth) {
        	rootSize.x = minWidth;
        } else if (rootSize.x > maxWidth) {
        	rootSize.x = maxWidth;
        }
        if (rootSize.y < minHeight) {
            rootSize.y = minHeight;
        } else if (rootSize.y > maxHeight) {
            rootSize.y = maxHeight;
        }
    	
    	return rootSize;
    }
    
    /**
     * Parses a size that is either a percentage of inViewSize or a plain number: "25%" of 800
     * gives 200, "300" gives 300, and text that does not parse, such as a binding "{w}", keeps
     * inCurrentValue.
     */
    private float checkSizeProperty(String inPropValue, float inViewSize, float inCurrentValue)
    {
    	float theSize = inCurrentValue;
    	
        try {
    		if (isPercent(inPropValue)) {
    			String part = getNumberPart(inPropValue);
                float percentage = Float.parseFloat(part) / 100;
                theSize = inViewSize * percentage;
    		} else {
                theSize = Float.parseFloat(inPropValue);
    		}
        } catch (NumberFormatException ex) {
        }
        
        return theSize;
    }
    
    /**
     * Returns inCurrentValue whenever the text does not parse as a float, so missing min/max
     * values keep their defaults.
     */
    private float checkFloatProperty(String inPropValue, float inCurrentValue)
    {
    	float theValue = inCurrentValue;
    	
        try {
            theValue = Float.parseFloat(inPropValue);
        } catch (NumberFormatException ex) {
        }
        
        return theValue;
    }

	/**
	 * inArgs holds, in order, a message key suffix, two message arguments and an exception text. A
	 * "layoutError" may instead unload the player, ending here. Otherwise the localized message
	 * "BlueBox.dvError.<suffix>" is filled with the two arguments and added to the editor's
	 * problem list, and the exception text is printed only when ASException finds a stack trace in
	 * it.
	 */
	private void reportDesignViewError(ArrayList inArgs)
	{
		// A layout error may unload the player instead of being reported
		if (((String) inArgs.get(0)).equals("layoutError") && m_designEditor.unloadPlayerWithError())
			return;
		
		String message = Messages.getString("BlueBox.dvError." + (String) inArgs.get(0));
		message = MessageFormat.format(message, inArgs.get(1), inArgs.get(2));
        m_DVProblems.add(message);
        System.out.println(message);
        ASException exception = ASException.create((String) inArgs.get(3));
        if (exception != null && exception.hasStackTrace())
        {
            System.out.println(inArgs.get(3) + "\n");
        }
	}

	/**
	 * Internal player errors are only printed: the first argument as the message, the second
	 * followed by a blank line.
	 */
	private void reportInternalDVError(ArrayList inArgs)
	{
		System.out.println((String) inArgs.get(0));
        System.out.println(inArgs.get(1) + "\n");
	}
	
	/**
	 * Jumps to the source of the error currently shown. When the error came from a custom
	 * component, that component's file is opened and, for an MXMLEditor, switched to its code
	 * view; otherwise this editor switches to its code view. m_errorOffset, set while the message
	 * was built, positions the caret whenever it is not negative.
	 */
	private void errorStateClicked()
	{
		if ( m_errorComponent != null )
		{
			IMXMLModel mxmlModel = getModelFromMXMLItem(m_errorComponent);
	    	IFile compFile = mxmlModel.getTextProvider().getFile();
	    	if(compFile!=null&&compFile.exists()){
		    	IWorkbench wb = PlatformUI.getWorkbench();
		    	IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		    	IWorkbenchPage page = win.getActivePage();
		    	try{
			    	IEditorPart editor = IDE.openEditor(page, compFile, true);
			    	if (editor instanceof MXMLEditor){
			    		((MXMLEditor)editor).activateCodeEditor();
			    		if (m_errorOffset >= 0)
			    			((MXMLEditor)editor).getCodeEditor().selectAndReveal(m_errorOffset,0);
			    	}
		    	}catch(PartInitException e1){
		    		MXMLPlugin.log("BlueBox.errorStateClicked: Could not open editor for component", e1);
		    	}
	    	}
		}
    	else{
    		m_designEditor.getMXMLEditor().activateCodeEditor();
    		if (m_errorOffset >= 0)
    			m_designEditor.getMXMLEditor().getCodeEditor().selectAndReveal(m_errorOffset,0);
    	}
	}

	/**
	 * Handles removals (item event type 2) before the model applies the change, so deleteTagTree
	 * can still walk the removed items' children and find their player ids. m_validationNeeded is
	 * reset here; deleteTagTree sets it when a removed custom component's model was invalid, and
	 * modelChanged reads it after the change.
	 */
	public void modelAboutToBeChanged(MXMLModelEvent event)
	{
		if (m_designEditor != null)
			m_designEditor.expandContainers(false);
		m_validationNeeded = false;
		ItemEvent[] itemEvents = event.getItems();
		for (int i = 0; i < itemEvents.length; i++)
		{
			ItemEvent itemEvent = itemEvents[i];
			IMXMLItem item = itemEvent.item;
			if (itemEvent.type == 2) // item removed
			{
				handleDelete(item);
			}
		}
	}

	/**
	 * Runs the remaining item events, then flushes the queue of items to refresh. Updates are
	 * queued so that an item changed in the same event as its new children is refreshed after
	 * those children exist, and only once. Then custom component validity is rechecked when a
	 * removal asked for it, and the player selection is resynchronized with the model selection.
	 */
	public void modelChanged(MXMLModelEvent event)
	{
    	processEvent(event);
    	
    	// Process the queued updates after all items have been added
		Iterator refreshIt = m_itemsToUpdate.iterator();
		while (refreshIt.hasNext())
		{
			// handleUpdate(IMXMLItem) sets a processed entry to null instead of removing it, which
			// keeps this iterator valid; null entries are harmless because handleUpdate returns at
			// once for null.
			handleUpdate((IMXMLItem)refreshIt.next());
		}
		m_itemsToUpdate.clear();
		
    	// Have to check for invalid custom roots here, after add/update/delete
    	if (m_validationNeeded && m_mxmlDoc.isValid())
    	{
    		IMXMLItem invalidCustomRoot = findFirstInvalidCustomRoot();
    		if (invalidCustomRoot != null)
    			handleInvalid(invalidCustomRoot);
    		else
    			handleValid(null);
    	}
    	adjustDVSelection();
	}

	/**
	 * Style rules are never sent to the player on their own: adding, changing or moving one queues
	 * the rule's parent style block instead. Other items dispatch on the event type; removals
	 * (type 2) were already handled in modelAboutToBeChanged and have no case here.
	 */
	private void processEvent(MXMLModelEvent event)
	{
		ItemEvent[] itemEvents = event.getItems();
		for (int i = 0; i < itemEvents.length; i++)
		{
			ItemEvent itemEvent = itemEvents[i];
			IMXMLItem item = itemEvent.item;
			if(item instanceof IStyleRule)
			{
				switch(itemEvent.type)
				{
					case 1:
					case 3:
					case 4:
						addItemToUpdate(item.getParent());
						continue;
				}
			}
			switch(itemEvent.type)
			{
				case 1: // added
					handleAdd(item);
					break;
				case 3: // changed
					addItemToUpdate(item);
					break;
				case 4: // moved
					handleMove(item);
					break;
				case 5: // valid
					handleValid(item);
					break;
				case 6: // invalid
					handleInvalid(item);
					break;
			}
		}
	}

	/**
	 * Queues an item at most once; a second change to the same item within one event is dropped,
	 * so the item gets a single update.
	 */
	private void addItemToUpdate(IMXMLItem inItem)
	{
		if (m_itemsToUpdate.indexOf(inItem) == -1)
			m_itemsToUpdate.add(inItem);
	}

	/**
	 * Replays the model's current selection through selectionChanged as if it had just changed, so
	 * the player selection follows model changes such as newly created or rebuilt items.
	 */
	private void adjustDVSelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection curSelection = selProvider.getSelection();
		if (curSelection instanceof MXMLSelection)
		{
			SelectionChangedEvent fauxEvent = new SelectionChangedEvent(selProvider,curSelection);
			selectionChanged(fauxEvent);
		}
	}

	/**
	 * Pushes a model selection into the player by difference: removeList starts as the player's
	 * selected ids, ids that stay selected are taken out of it, and whatever remains is
	 * deselected; items not yet selected are gathered in addList and selected together. Only
	 * component instances and unknown tags are selectable, and an empty selection clears the
	 * player.
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		try{
			if (!(event.getSelection() instanceof MXMLSelection))
				return;
			
			MXMLSelection mxmlSelection = (MXMLSelection)event.getSelection();
			if (mxmlSelection.isEmpty())
			{
				m_player.clearSelection();
				return;
			}
			
			ArrayList removeList = m_player.getSelectedItems();
			ArrayList addList = new ArrayList();
			Iterator iter = mxmlSelection.iterator();
			while (iter.hasNext())
			{
				IMXMLItem mxmlItem = (IMXMLItem)iter.next();
				boolean bSelected = false;
				
				if ( mxmlItem instanceof IComponentInstance == false && mxmlItem instanceof IUnknownTag == false)
				{
					// Don't try to select properties
					continue;
				}
				
				String itemStr = getId(mxmlItem);
				// An insertion point always replaces the whole player selection; when it lies
				// after the item, the item's parent is selected instead of the item.
				if (mxmlSelection.isInsertionPoint())
				{
					// Always show selection when inserting
					m_player.clearSelection();
					removeList.clear();
					if (mxmlSelection.getInsertionPointAfter())
						itemStr = getId(mxmlItem.getParent());
				}
				else if ((itemStr != null) && !itemStr.equals(""))
				{
					// See if it's already selected
					for (int i = 0; i < removeList.size(); i++)
					{
						if (((String)removeList.get(i)).equals(itemStr))
						{
							removeList.remove(i);
							bSelected = true;
							break;
						}
					}
				}
				
				if (bSelected)
					continue; // already selected
				
				// An item without an id has not been created in the player, e.g. a child of a
				// navigator pane that is not shown; createLazyItem builds its held-back ancestors
				// down to it, and null means it could not be created.
				if (itemStr == null)
				{
					// Ensure item exists in DV
					itemStr = createLazyItem(mxmlItem, null);
				}
				
				if (itemStr != null)
					addList.add(itemStr);
			}
			
			// Deselect anything remaining in removeList
			if (!removeList.isEmpty())
				m_player.deselectItems(removeList);
			
			// Add new selections
			if(addList.isEmpty() == false)
				m_player.selectItems(addList);
		}catch(Exception ex){
			MXMLPlugin.log("Error handling selectionChanged() in BlueBox: ",ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Adds a new model item to the player. The document root is re-created or re-mapped onto the
	 * existing player root and then each child is added; content of an XML dataProvider refreshes
	 * the owning component instead; other items are inserted under the nearest ancestor that has a
	 * player id, after the nearest earlier sibling that has one. Properties have no player item of
	 * their own, so adding one refreshes its parent.
	 */
	private void handleAdd(IMXMLItem item)
	{
		if(item == null)
			return;

		if(item.getParent()==null&&item==m_mxmlDoc.getRoot())
		{
			if(!item.isValid())
			{
				handleInvalidRoot(item);
				return;
			}
			
			// A null or empty root id means the player has no root yet (it starts null, and
			// cleanDesignView and deleteTagTree clear it), so the root is created with an empty
			// parent id.
			if ((m_rootItemMXMLID == null) || (m_rootItemMXMLID.equals("")))
			{
				m_rootItemMXMLID = addTagToParent(item,"","","","",true);
			}
			else
			{
				// Clear out any previous parsing mappings
				m_MXMLItemToMXMLIDMap = new HashMap();
				m_MXMLIDToMXMLItemMap = new HashMap();
				// The existing player root id is kept and only re-pointed at the new root item;
				// handleUpdate then sends the new root's properties to it.
				m_MXMLItemToMXMLIDMap.put(item,m_rootItemMXMLID);
				m_MXMLIDToMXMLItemMap.put(m_rootItemMXMLID,item);
				handleUpdate(item);		// Easiest way to reparse and refresh
			}
			List children = item.getNonAttributeChildren();
			ListIterator iter = children.listIterator();
			while(iter.hasNext())
			{
				IMXMLItem next = (IMXMLItem)iter.next();
				handleAdd(next);
			}
			adjustPlayerSize();
			adjustRootViewSize();		
			return;
		}
		
		IMXMLItem dataTag = checkForDataProviderItem(item);
		if(dataTag!=null){
			handleUpdate(dataTag);
			return;
		}
		IMXMLItem itemParent = item.getParent();
		IMXMLItem prevSibling = item.getPrevSibling();
		// Components defined in their own model actually belong in their owner document.
		// Have to fake their parent and previous sibling.
		if ( item.getParent() == null )
		{
			if ( item.getModel() != null )
			{
				// A definition root from a custom component model has no parent in its own model;
				// the instance tag registered for that model supplies the parent and sibling used
				// for placement.
				IMXMLItem customTag = (IMXMLItem)m_customModelToTagMap.get(item.getModel());
				if ( customTag != null )
				{
					// The custom tag's parent and prevSibling now become our parent and sibling
					itemParent = customTag.getParent();
					prevSibling = customTag.getPrevSibling();
				}
			}
		}
		String parentMXMLID = "";
		if(knownToDesignView(item))
		{
			if(itemParent!=null){
				// The parent of standard tags should be the parent in the DV (creating custom comps changes the model)
				IMXMLItem foundParent = itemParent;
				parentMXMLID = getId(itemParent);
				// Climbs until an ancestor with a player id is found. If a component instance
				// without an id is met on the way, that part of the tree is not in the player and
				// the item is left out; it is also left out when no ancestor has an id.
				while( parentMXMLID == null )
				{
					if ( foundParent instanceof IComponentInstance )
					{
						return;
					}
					foundParent = foundParent.getParent();
					if(foundParent!=null)
						parentMXMLID = getId(foundParent);
					else
						return;
				}
			}
			String afterSiblingMXMLID = getItemsPrevSibling(prevSibling);
			
			boolean stylesNeedRefresh = false;
			// A definition root from another model is added through addCompTags, so it is created
			// under the instance tag's class name together with its children and styles.
			if ( item.getParent() == null && item.getModel() != null )
			{
				IMXMLItem customTag = (IMXMLItem)m_customModelToTagMap.get(item.getModel());
				if ( customTag != null )
				{
					String className = customTag.getName().getName();
					addCompTags(customTag,item.getModel(),parentMXMLID,afterSiblingMXMLID,className,true);
					stylesNeedRefresh = true;
				}
			}
			else
			{
				addTagTreeToParent(item,parentMXMLID,afterSiblingMXMLID,"",true);
				// Adding a style block, or a component instance that has its own component
				// definition, triggers a full style refresh in the player.
				stylesNeedRefresh = (item instanceof IStyle) || 
					( (item instanceof IComponentInstance) && (((IComponentInstance)item).getComponentDefinition() != null) );
			}
			
			if ( stylesNeedRefresh )
			{
				refreshStyles(true);
			}

		}
		else if((item instanceof IProperty) && (itemParent!=null))
		{
			handleUpdate(itemParent);
		}
	}

	/**
	 * Returns the player id of the closest earlier sibling that has one, skipping siblings the
	 * player does not show; the empty string, returned when none has an id, tells the player there
	 * is no preceding item.
	 */
	private String getItemsPrevSibling(IMXMLItem prevSibling)
	{
		while(prevSibling!=null)
		{
			String siblingID = getId(prevSibling);
			if(siblingID!=null && siblingID.equals("")==false)
				return siblingID;
			prevSibling = prevSibling.getPrevSibling();
		}
		return "";
	}
	
	/**
	 * Decides whether an item has its own representation in the player: visual component instances
	 * and DataGridColumn, unknown tags except Component, style blocks, data tags and data
	 * elements, non-attribute dataProvider and columns properties, and anything below a data tag.
	 * Everything else, such as attribute properties, reaches the player only through its parent's
	 * init object. Null gives false.
	 */
	private boolean knownToDesignView(IMXMLItem item)
	{
		if(item==null)
			return false;
		String name = item.getName().getName();
		if(item instanceof IComponentInstance)
		{
			if(((IComponentInstance)item).isVisual())
				return true;
			if(name.equals("DataGridColumn"))
				return true;
		}
		if(item instanceof IUnknownTag)
		{
			if(name.equals("Component")) // this is an invisible component
				return false;
			return true;
		}
		if(item instanceof IStyle)
			return true;
		if(item instanceof IData)
			return true;
		if(item instanceof IDataElement)
			return true;
		if(item instanceof IProperty && !item.isAttribute())
		{
			if(name.equals("dataProvider"))
				return true;
			if(name.equals("columns"))
				return true;
		}
		return isInData(item);
	}
	
	private static boolean isVisualComponent(IMXMLItem inItem)
	{
		if ((inItem instanceof IComponentInstance) && ((IComponentInstance)inItem).isVisual())
			return true;
		return false;
	}
	
	/**
	 * DataGridColumn is excluded even under a data tag; any other item counts as data when some
	 * ancestor is an IData.
	 */
	private boolean isInData(IMXMLItem item)
	{		
		if(item.getName().getName().equals("DataGridColumn")){
			return false;
		}
		IMXMLItem next = item.getParent();
		while(next!=null){
			if(next instanceof IData){
				return true;
			}
			next = next.getParent();
		}
		return false;
	}


	/**
	 * Player id for a model item, or null when the item is not in the player. A custom component
	 * instance tag shares the id of its definition root, see addCompTags.
	 */
	public String getId(IMXMLItem item)
	{
		return (String)m_MXMLItemToMXMLIDMap.get(item);
	}

	private IMXMLItem getItem(String id)
	{
		return (IMXMLItem)m_MXMLIDToMXMLItemMap.get(id);
	}

	/**
	 * Repositions a visual component in the player after the model moved it: the new place is the
	 * parent's id plus the id of the nearest preceding visual sibling, or "" when none precedes
	 * it. Invalid, non-visual or parentless items are ignored, and the move is sent only when both
	 * the parent and the item have ids.
	 */
	private void handleMove(IMXMLItem item)
	{
		if ((item == null) || !item.isValid() || !isVisualComponent(item))
			return;
		
		IMXMLItem parent = item.getParent();
		if (parent == null)
		{			
			return;
		} else {
			IMXMLItem previousTag = item;
			do {
				previousTag = previousTag.getPrevSibling();
			} while ((previousTag != null) && !isVisualComponent(previousTag));
			String previousId;
			if (previousTag == null)
				previousId = "";
			else
				previousId = getId(previousTag);
			
			String parentId = getId(parent);
			String itemId = getId(item);
			boolean gotIds = parentId != null && !parentId.equals("") && itemId != null && !itemId.equals("");
			assert gotIds;
			if (gotIds)
			{
				try
				{
					m_player.moveItem(itemId, parentId, previousId);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Prepares a component for a drag into inNewParent. Moving to a different parent drops its
	 * constraint anchors, first pinning any width or height the anchors defined (see
	 * removeConstraintProperties); a new parent without absolute positioning also loses x and y.
	 */
	private void adjustAbsolutePositioningAttributes(IComponentInstance inNewParent, IComponentInstance inItem) throws ModelEditException
	{
		// New parent isn't the current one (not a re-order of children), so need to clear out properties
		if (inItem.getParent() != inNewParent)
		{
			removeConstraintProperties(inItem,true);
		}
		if (!usesAbsolutePositioning(m_designEditor, inNewParent, inItem))
		{
			removeProperty(inItem, "x");
			removeProperty(inItem, "y");
		}
	}
	
	/**
	 * Used after a paste: in a parent without absolute positioning the pasted component loses its
	 * anchors, pinned sizes first, and its x and y.
	 */
	private void processAbsolutePositioningAttributes(IComponentInstance parent, IComponentInstance item) throws ModelEditException
	{
		if (!usesAbsolutePositioning(m_designEditor, parent, item))
		{
			removeConstraintProperties(item,true);
			removeProperty(item, "x");
			removeProperty(item, "y");
		}
	}
	
	/**
	 * Removes the six anchor properties. With inSetWidthHeight, an axis anchored on both sides
	 * first gets the player's current rendered size as an explicit value, so the component keeps
	 * its size: left="10" right="10" on a component drawn 300 wide leaves width="300". A
	 * ModelEditException is rethrown so a read-only document stops the caller; other failures skip
	 * only the size step.
	 */
	private void removeConstraintProperties(IComponentInstance inComponent, boolean inSetWidthHeight) throws ModelEditException
	{
		if (inSetWidthHeight)
		{
			String itemId = getId(inComponent);
			try
			{
				if ((inComponent.getProperty("left") != null) && (inComponent.getProperty("right") != null))
				{
					inComponent.setProperty("width", m_player.getItemProperty(itemId, "width"));
				}
				if ((inComponent.getProperty("top") != null) && (inComponent.getProperty("bottom") != null))
				{
					inComponent.setProperty("height", m_player.getItemProperty(itemId, "height"));
				}
			}
			catch (ModelEditException ex) {
				throw ex;
			}
			catch (Exception ex)
			{
				MXMLPlugin.log("Error removing constraint properties: ", ex);
				ex.printStackTrace();
			}
		}
		
		// Remove anchor properties
		removeProperty(inComponent,"left");
		removeProperty(inComponent,"right");
		removeProperty(inComponent,"horizontalCenter");
		removeProperty(inComponent,"top");
		removeProperty(inComponent,"bottom");
		removeProperty(inComponent,"verticalCenter");
	}
	
	/**
	 * Removes the named property only if the component has it, so missing anchors are not an
	 * error.
	 */
	private static void removeProperty(IComponentInstance inComponent, String inProperty) throws ModelEditException
	{
		IProperty property = inComponent.getProperty(inProperty);
		if (property != null)
		{
			property.remove();
		}
	}
    
    // LayoutContainers regardless of type (HBox, VBox, Tile) all behave the same for positioning. Canvas is a special case
	// when it comes to positioning.  The inChild may be null, if we are querying the parent, in general, about it's layout.
	public static boolean usesAbsolutePositioning(MXMLDesignEditor designEditor, IComponentInstance inParent, IComponentInstance inChild)
	{
		// Reads the code model under CMFactory's lock. Canvas subclasses always position
		// absolutely; Panels and layout containers do so only when "layout" is "absolute" on the
		// instance or, without one there, on the root of its component definition, then that
		// root's definition, and so on up the chain. A ControlBar inside a Panel never does. A
		// null parent or an unresolved class gives false.
		if (inParent == null)
			return false;
		
		// Parent must be a Canvas or Panel with layout set to absolute, hierarchy must be correct for child component
		synchronized(CMFactory.getLockObject()) {
			IClass parentClass = inParent.getCodeModelClass();
			if (parentClass == null)
				return false;
	
			if (parentClass.isInstanceOf("mx.containers.Canvas"))
				return true;
			
			if (inChild != null && parentClass.isInstanceOf("mx.containers.Panel"))
			{
				IClass childClass = inChild.getCodeModelClass();
				if (childClass != null && childClass.isInstanceOf("mx.containers.ControlBar"))
				{
					// ControlBar's never go absolute
					return false;
				}
			}
			
			if (parentClass.isInstanceOf("mx.core.LayoutContainer") || parentClass.isInstanceOf("mx.containers.Panel"))
			{
				IProperty layoutProperty = inParent.getProperty("layout");
				if (layoutProperty == null) {
					// Look for a layout property on the roots of the custom component definitions
					IMXMLModel compModel = inParent.getComponentDefinition();
					while (compModel != null) {
						IMXMLItem compRoot = compModel.getRoot();
						if (compRoot == null || !(compRoot instanceof IComponentInstance)) {
							break;
						}
						layoutProperty = ((IComponentInstance)compRoot).getProperty("layout");
						if (layoutProperty != null) {
							// Found the "layout" property
							break;
						}
						IComponentInstance compRootInstance = (IComponentInstance)compRoot;
						compModel = compRootInstance.getComponentDefinition();
					}
				}
				
				if ((layoutProperty != null) && layoutProperty.getStringValue().equals("absolute"))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Writes a float without a trailing ".0": 12.0 is stored as "12", 12.5 as "12.5".
	 */
	public static void setNumberProperty(IComponentInstance inComponent, String inProperty, float inValue) throws ModelEditException
	{
		String numberStr = stripPointZero(Float.toString(inValue));
		inComponent.setProperty(inProperty, numberStr);
	}
	
	/**
	 * Only a literal ".0" suffix is removed; "1.05" and "10" pass through unchanged.
	 */
	public static String stripPointZero(String inNumberString)
	{
		return inNumberString.endsWith(".0") ? inNumberString.substring(0, inNumberString.length()-2) : inNumberString;
	}
	
	/**
	 * Called from modelAboutToBeChanged for removed items. Content of an XML dataProvider queues
	 * its owning component for refresh and stops there; removed properties and style rules queue
	 * their parent, whose init object or style block contains them, and then go through
	 * deleteTagTree like any other item.
	 */
	private void handleDelete(IMXMLItem item)
	{
		if(item==null)
			return;
		IMXMLItem dataTag = checkForDataProviderItem(item);
		if(dataTag!=null){
			addItemToUpdate(dataTag);
			return;
		}
		if((item instanceof IProperty) || (item instanceof IStyleRule))
			addItemToUpdate(item.getParent());
		deleteTagTree(item,true);
	}

	/**
	 * Refreshes the item now and marks its queued entry, if any, as done, so the flush in
	 * modelChanged does not send it a second time.
	 */
	private void handleUpdate(IMXMLItem item)
	{
		handleUpdate(item,null);
		int index = m_itemsToUpdate.indexOf(item);
		if (index != -1)
			m_itemsToUpdate.set(index,null);
	}
	
	/**
	 * Sends an item's current state to the player. The target is the owning component for XML
	 * dataProvider content, the parent for properties, or the item itself when the player knows
	 * it. Style blocks are sent as style blocks. A non-property change to a custom component
	 * instance deletes and re-adds it and reports its definition's validity; a property change is
	 * sent for the innermost definition root, carrying the instance's class name. extraProps are
	 * name/value pairs appended to the init object.
	 */
	private void handleUpdate(IMXMLItem item, String[] extraProps)
	{
		try
		{
			if(item==null)
				return;
	
			IMXMLItem updateTag = checkForDataProviderItem(item);
			if(updateTag==null)
			{
				// Update the parent of properties/XML stuff, just the item if it's known to the DV
				if(item instanceof IProperty)
				{
					updateTag = item.getParent();
				}
				else if(knownToDesignView(item))
					updateTag = item;
			}
			if(updateTag!=null){
				String obj = "";
	
				if(item instanceof IStyle)
				{
					obj = createStyleBlock((IStyle)item);
				}
				else {
					String className = "";
					if(updateTag instanceof IComponentInstance){
						IMXMLModel compModel = ((IComponentInstance)updateTag).getComponentDefinition();
						if(compModel!=null){
							IMXMLItem compRoot = compModel.getRoot();

							if(item instanceof IProperty == false)
							{
								// This is a full model change so just destroy and recreate.
								handleDelete(updateTag);
								handleAdd(updateTag);
								if(m_mxmlDoc.isValid()){
									if(compRoot.isValid())
										handleValid(updateTag);
									else
										handleInvalid(updateTag);
								}
								return;
							}
							className = updateTag.getName().getName();
							// Walk down to the root of the innermost component definition
							while (compModel != null) {
								updateTag = compModel.getRoot();
								compModel = ((IComponentInstance)updateTag).getComponentDefinition();
							}
						}
					}
					obj = createInitObj(updateTag,className,"",extraProps);
				}
				String itemStr = getId(updateTag);
				if (itemStr != null)
				{
					m_player.updateItem(itemStr,obj);
					
					// A changed "layout" property may switch the container to absolute layout, so
					// its children are refreshed through updateChildrenAfterLayoutChange.
					if (item.getName().getName().equals("layout") && (updateTag != null))
					{
						updateChildrenAfterLayoutChange(item, updateTag);
					}
					
					// A changed root may change its width, height or min/max values, so the root
					// view is re-sized.
					if (updateTag == m_mxmlDoc.getRoot())
						adjustRootViewSize();
				}
			}
		}catch(Exception ex){
			MXMLPlugin.log("Error handling handleUpdate() in BlueBox: ",ex);
			ex.printStackTrace();
		}
	}
	
	// If a container's layout is changed to absolute, make sure all it's children have correct absolute positioning properties specified
	private void updateChildrenAfterLayoutChange(IMXMLItem item, IMXMLItem updateTag)
	{
		// See if we changed to absolute layout
		IProperty property = (IProperty)item;
		if (property.getValue() instanceof String)
		{
			String value = (String)property.getValue();
			if (value.equals("absolute"))
			{
				// Only the direct component children are refreshed; deeper descendants are left as
				// they are.
				List children = updateTag.getChildren();
				ListIterator iter = children.listIterator();
				while (iter.hasNext()) {
					Object next = iter.next();
					if (next instanceof IComponentInstance)
						handleUpdate((IMXMLItem)next);
				}
			}
		}
	}

	/**
	 * Clears the player's error display and the remembered error location. For the root item the
	 * non-visual check runs first; a non-visual root keeps its message and nothing is cleared.
	 */
	private void handleValid(IMXMLItem item)
	{
		try
		{
			if ( item == m_mxmlDoc.getRoot() && checkForNonVisualRoot(item) )
			{
				// If root item is still invalid, show warning instead of this success
				return;
			}
			m_player.clearErrorState();
			m_errorComponent = null;
			m_errorOffset = -1;
		}catch(Exception ex){
			MXMLPlugin.log("Error in handleValid() in BlueBox: ", ex);
		}
	}
	
	/**
	 * Chooses the error text, from most to least specific: the document's last parse error with
	 * its line; then the last error of the item's custom component model, remembering that
	 * component so a click opens its file; then a message naming the item and a line; finally a
	 * generic invalid-document text. m_errorOffset is left at the error's position for
	 * errorStateClicked.
	 */
	private void handleInvalid(IMXMLItem inItem)
	{
		m_errorComponent = null;
		m_errorOffset = -1;
		
		// Try document error first
		String errorMsg = constructLastErrorMessage(m_mxmlDoc,"","BlueBox.InvalidMXML");
		if (errorMsg == null)
		{
			// Try the particular item's model
			IMXMLModel theModel = getModelFromMXMLItem(inItem);
			if ( theModel != null )
			{
				errorMsg = constructLastErrorMessage(theModel,inItem.getName().getName(),"BlueBox.InvalidComponent");
				if ( errorMsg != null )
				{
					m_errorComponent = inItem;
				}
			}
		}
		if (errorMsg == null)
		{
			int errLine = getLastErrorLine(m_mxmlDoc);
			String itemName = (inItem != null) ? inItem.getName().getName() : null;
			// An item named DummyRoot:Root gets the InvalidRoot messages instead of InvalidItem,
			// and without a line its error offset is set to 0, the start of the document.
			boolean isUnknownRoot = ((itemName != null) && (inItem.getName().toString().equals("DummyRoot:Root")));
			if ((errLine > 0) && (itemName != null))
			{
				if (isUnknownRoot)
					errorMsg = MessageFormat.format(Messages.getString("BlueBox.InvalidRootLine"), String.valueOf(errLine));
				else
					errorMsg = MessageFormat.format(Messages.getString("BlueBox.InvalidItem"), String.valueOf(errLine), itemName);
			}
			else if (itemName != null)
			{
				if (isUnknownRoot)
				{
					m_errorOffset = 0;
					errorMsg = Messages.getString("BlueBox.InvalidRoot");
				}
				else
				{
					errLine = getErrorLineForItem(inItem);
					errorMsg = MessageFormat.format(Messages.getString("BlueBox.InvalidItem"), String.valueOf(errLine), itemName);
				}
			}
		}
		if (errorMsg == null)
			errorMsg = Messages.getString("BlueBox.InvalidDocument");
			
		try
		{
			// Call back to player and notify it that error state changed
			m_player.showErrorState(errorMsg,"Error");
			
		} catch(Exception ex)
		{
			MXMLPlugin.log("Error in handleInvalid() in BlueBox: ",ex);
		}
	}

	/**
	 * Formats inMessageBase with the line, the item name and the escaped model error text. Returns
	 * null when there is no error text or when its position does not map to a line above 0,
	 * letting handleInvalid try the next source.
	 */
	private String constructLastErrorMessage(IMXMLModel inModel, String inItemName, String inMessageBase)
	{
		String errorMsg = null;
		String nodeError = escapeChars(inModel.getLastErrorMessage());
		if (nodeError != null)
		{
			int errLine = getLastErrorLine(inModel);
			if (errLine > 0)
				errorMsg = MessageFormat.format(Messages.getString(inMessageBase),
					String.valueOf(errLine),inItemName,nodeError);
		}
		return errorMsg;
	}
	
	/**
	 * Side effect: stores the model's last error position in m_errorOffset, resetting it to -1
	 * when the text provider cannot map it to a location. Returns 0 when there is no usable
	 * position.
	 */
	private int getLastErrorLine(IMXMLModel inModel)
	{
		int errLine = 0;
		m_errorOffset = inModel.getLastErrorPosition();
		if (m_errorOffset >= 0)
		{
			try
			{
				errLine = inModel.getTextProvider().getDocumentLocation(m_errorOffset).getLineNumber();
			}
			catch (BadLocationException e)
			{
				m_errorOffset = -1;
			}
		}
		return errLine;
	}
	
	/**
	 * Uses the item's own offset, which also becomes m_errorOffset; the line is looked up in this
	 * document's text, and 0 comes back for a null item or an unmapped offset.
	 */
	private int getErrorLineForItem(IMXMLItem inItem)
	{
		if (inItem == null)
			return 0;
		
		int line = 0;
		m_errorOffset = inItem.getOffset();
		if (m_errorOffset >= 0)
		{
			try { line = m_mxmlDoc.getTextProvider().getDocumentLocation(m_errorOffset).getLineNumber(); }
			catch (BadLocationException e) {}
		}
		return line;
	}

	/**
	 * Removes an item and its subtree from the player and from both id maps. For a custom
	 * component instance the registration is dropped, a revalidation is requested when its
	 * definition is invalid, and the definition root is removed as well. bRootItem is true only
	 * for the top of a call: that item is skipped if the player never knew it, while descendants
	 * are visited anyway. An item with no id that is neither a property nor data ends the walk.
	 */
	private void deleteTagTree(IMXMLItem deleteItem,boolean bRootItem){
		if(deleteItem == null)
			return;
		
		if (!knownToDesignView(deleteItem) && bRootItem)
			return;

		try
		{
			String item = (String)m_MXMLItemToMXMLIDMap.remove(deleteItem);
			m_MXMLIDToMXMLItemMap.remove(item);
			
			IMXMLModel compModel = (IMXMLModel)m_customTagToModelMap.get(deleteItem);
			if (compModel != null && compModel != m_mxmlDoc)
			{
				m_customTagToModelMap.remove(deleteItem);
				m_customModelToTagMap.remove(compModel);
				m_validationNeeded = !compModel.isValid();
				IMXMLItem compRoot = compModel.getRoot();
				deleteTagTree(compRoot,true);
			}
			
			if (item == null && !(deleteItem instanceof IProperty) && !(deleteItem instanceof IData))
				return;
			
			String itemName = deleteItem.getName().getName();
			if ((item != null) && (!itemName.equals("mx.core.Application") || !itemName.equals("mx.containers.Application") || item != m_rootItemMXMLID))
			{
				m_player.deleteItem(item);
				// Clearing the root id makes the next root addition in handleAdd create a new
				// player root.
				if (item == m_rootItemMXMLID)
					m_rootItemMXMLID = null;
			}
			
			List children = deleteItem.getChildren();
			ListIterator iter = children.listIterator();
			while(iter.hasNext())
			{
				Object next = iter.next();
				if (next instanceof IMXMLItem)
				{
					deleteTagTree((IMXMLItem)next,false);
					
				}
				
			}
		}catch(Exception ex){
			MXMLPlugin.log("Error in deleteTagTree() in BlueBox: ",ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Forgets every player id and asks the player to reset; the empty root id makes the next root
	 * addition create the root again. Custom component registrations and the update queue are
	 * kept.
	 */
	public void cleanDesignView()
	{
		try
		{
			m_MXMLItemToMXMLIDMap = new HashMap();
			m_MXMLIDToMXMLItemMap = new HashMap();
			m_rootItemMXMLID = "";
			m_player.resetDesignView();
		}
		catch(Exception ex)
		{
			MXMLPlugin.log("Error in cleanDesignView() in BlueBox: ",ex);
			ex.printStackTrace();
		}
	}
	
	private void handleInvalidRoot(IMXMLItem item)
	{
		handleInvalid(item);
		return;
	}

	/**
	 * Builds the whole design view from the model: picks up the editor's combo size, applies the
	 * snapping and collapse-data-bindings preferences, adds the root tree when the document is
	 * valid and its root visual (otherwise an error or non-visual message is shown), refreshes
	 * styles, sizes the player, re-applies the model selection and hooks the resize listeners.
	 * userCall runs it once the library and asset SWFs have loaded.
	 */
	public void rebuildDesignView(){

		// Pick up the current design view combo size
		if (m_designEditor != null)
		{
			float[] sizes = m_designEditor.getMXMLEditor().refreshDVComboSize();
			if (sizes != null)
			{
				m_dvComboWidth = sizes[0];
				m_dvComboHeight = sizes[1];
			}
		}
		try
		{
			boolean bSnapping = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("snapping");
			boolean bCollapseDataBindings = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("collapseDataBindings");
			try{
				m_player.showAlignmentGuides(bSnapping);
				m_player.collapseDataBindings(bCollapseDataBindings);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			IMXMLItem rootItem = m_mxmlDoc.getRoot();
			// An unknown-tag root is treated like an invalid document; setting rootItem to null
			// makes knownToDesignView false, so nothing is added.
			if(!m_mxmlDoc.isValid() || (rootItem instanceof IUnknownTag))
			{
				handleInvalid(rootItem);
				rootItem = null;
			}
			else if ( checkForNonVisualRoot(rootItem) )
			{
				rootItem = null;
			}
			if(knownToDesignView(rootItem)){
				addRootItem(rootItem);
			}
			m_player.refreshStyles(false);
		}catch(Exception ex){
			MXMLPlugin.log("Error in rebuildDesignView() in BlueBox: ",ex);
			ex.printStackTrace();
		}
		adjustPlayerSize();
		
		adjustPlayerSize();	// Adjust again after the initial layout
		adjustDVSelection();
		addPlayerResizeListener();
		if (m_designEditor != null)
			m_designEditor.resetOptions();
	}
	
	public void refreshStyles(boolean inNotifyChildren)
	{
		try
		{
			m_player.refreshStyles(inNotifyChildren);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Name the player creates the item under: getAsClass for component instances, the tag's local
	 * name for other items.
	 */
	public String getComponentID(IMXMLItem tag){
		if (tag instanceof IComponentInstance)
		{
			IComponentInstance instance = (IComponentInstance)tag;
			String nonQualifiedName = instance.getAsClass();
			return nonQualifiedName;
		}
		String localName = tag.getName().getName();
		return localName;
	}
	
	/**
	 * Returns false only for a visual component instance. For anything else it also shows the
	 * non-visual-root message in the player and returns true, so callers use it both as a test and
	 * to report that state.
	 */
	private boolean checkForNonVisualRoot(IMXMLItem inRootItem)
	{
		if ( inRootItem instanceof IComponentInstance )
		{
			if ( ((IComponentInstance)inRootItem).isVisual() )
				return false;
		}

		try
		{
			String errorMsg = MessageFormat.format(Messages.getString("BlueBox.NonVisualRoot"), inRootItem.getName().getName());
			m_player.showErrorState(errorMsg,"Message");
			
		} catch(Exception ex)
		{
			MXMLPlugin.log("Error in checkForNonVisualRoot() in BlueBox: ",ex);
		}
		
		return true;
	}
	
	/**
	 * Creates one item in the player and records its id in both maps; returns the id, "" when
	 * nothing was created, or null when creation was refused or failed. Style blocks go through
	 * addStyleToParent. Otherwise a root must be visual, an Application below the document root is
	 * reported invalid, data tags use addDataToItem, items inside data refresh their parent, and
	 * other shown items become a custom component through addCompTags or a plain item through
	 * addItemToContainer with a design view extension.
	 */
	private String addTagToParent(IMXMLItem childTag,String parentMXMLID,String afterMXMLID, String className,
								String mxmlScope,boolean addChildren)
	{
		try{

			String tagID = "";
			if(childTag instanceof IStyle){
				tagID = addStyleToParent((IStyle)childTag, parentMXMLID,null);
			}
			else{
				// An empty parent id means this tag is the root, which must be visual.
				if ((parentMXMLID.equals("")) && checkForNonVisualRoot(childTag))
					return null;

				String obj = createInitObj(childTag,className,mxmlScope,null);
				String component = getComponentID(childTag);
				// If inner Application, don't add it
				if ( component != null && component.equals("mx.core.Application") && childTag != m_mxmlDoc.getRoot() )
				{
					// Report the owning custom component tag as invalid when the Application comes from a custom component model
					IMXMLModel appModel = null;
					if ( childTag instanceof IComponentInstance )
					{
						appModel = ((IComponentInstance)childTag).getModel();
					}
					if ( appModel != null && appModel != m_mxmlDoc )
					{
						handleInvalid( (IMXMLItem)m_customModelToTagMap.get(appModel) );
					}
					else
					{
						handleInvalid(childTag);
					}
					return null;
				}
					
				// Data tags are created in the player under the generic name "node".
				if(childTag instanceof IData)
					component = "node";

				if (component == null)
					return null;
				
				if(isData(childTag)){
					tagID = m_player.addDataToItem(component,parentMXMLID,obj,afterMXMLID);
				}
				else if(isInData(childTag)){
					// Update the data's parent to update any of its children
					IMXMLItem itemParent = childTag.getParent();
					if(itemParent!=null)
						handleUpdate(itemParent);
				}
				else if(knownToDesignView(childTag)){
					IMXMLModel compModel = (childTag instanceof IComponentInstance) ? ((IComponentInstance)childTag).getComponentDefinition() : null;
					// A custom component is expanded only while nesting stays below
					// m_maxNestedCompDepth and while its model is not already being expanded
					// further up; m_nestedItemsMap holds the models being expanded, so a
					// definition that contains itself stops instead of recursing. Otherwise the
					// tag falls through to be added as a plain item.
					if ((compModel != null) && (m_maxNestedCompDepth > m_nestedCompDepth+1) && (m_nestedItemsMap.get(compModel) == null))
					{
						String localName = childTag.getName().getName();
						m_nestedItemsMap.put(compModel,"");
						registerCompModel(childTag,compModel);
						IMXMLItem compRoot = compModel.getRoot();
						// A definition whose root is invalid, or a tag named like this document's
						// class, is shown as an error instead of being expanded; the tag then gets
						// no player id.
						if (((compRoot != null) && !compRoot.isValid()) || localName.equals(m_rootClassName))
							handleInvalid(childTag);
						else
						{
							// A class name handed down from an outer custom component takes
							// precedence over the tag's own name.
							if (!className.equals(""))
								localName = className;
							tagID = addCompTags(childTag,compModel,parentMXMLID,afterMXMLID,localName,addChildren);
						}
						m_nestedItemsMap.remove(compModel);
					}
					else{
						// Check if the parent is a custom component with children
						IMXMLItem myParent = childTag.getParent();
						IMXMLModel parentCompModel = (myParent instanceof IComponentInstance) ? ((IComponentInstance)myParent).getComponentDefinition() : null;
						boolean bCustomCompHasChildren = false;
						if ( parentCompModel != null )
						{
							IMXMLItem parentCompModelRoot = parentCompModel.getRoot();
							List nonAttrChildren = parentCompModelRoot.getNonPropertyChildren();
							Iterator iter = nonAttrChildren.iterator();
					        while (iter.hasNext())
					        {
					        	IMXMLItem child = (IMXMLItem)iter.next();
					        	if ( isVisualComponent(child) )
					        	{
					        		bCustomCompHasChildren = true;
									break;
					        	}
					        }
						}
						// Can't add children to custom comps that already have visual children
						if ( bCustomCompHasChildren == false )
						{
							String extensionName = "";
							// The extension lookup runs once per component name: the extension map
							// remembers names it has seen, and later additions of the same name
							// pass "" as the extension.
							if (!m_componentExtensionMap.seen(component))
							{
								extensionName = m_componentExtensionMap.getExtensionName(component);
								// With no direct mapping, the class's ancestry decides the
								// extension, and the component name may be replaced by an
								// ancestor's name, see getExtensionForClass.
								if (extensionName == null){
									if(childTag instanceof IComponentInstance)
									{
										synchronized(CMFactory.getLockObject()) {
											IClass tagClass = ((IComponentInstance)childTag).getCodeModelClass();
											String names[] = getExtensionForClass(tagClass,component);
											extensionName = names[0];
											component = names[1];
										}
									}
								}
								// anything we add now we don't have to worry about later
								m_componentExtensionMap.markAsSeen(component,true);
							}
							tagID = m_player.addItemToContainer(component,parentMXMLID,obj,afterMXMLID,extensionName);
						} 
						else
						{
							// A custom component whose definition already has visual children
							// cannot take more; the player shows an error naming the parent tag
							// and no id is recorded.
							invalidCustomComponentChild(myParent);	
						}				
					}
				}
			}
			
			if(tagID.equals("")==false){
				m_MXMLItemToMXMLIDMap.put(childTag,tagID);
				m_MXMLIDToMXMLItemMap.put(tagID,childTag);
			}
			return tagID;
			
		}catch(Exception ex){
			MXMLPlugin.log("Error in BlueBox.addTagToParent(): ",ex);
			ex.printStackTrace();
		}
		return null;
	}
	
	private void invalidCustomComponentChild(IMXMLItem myParent)
	{
		try
		{
			String errorMsg = MessageFormat.format(
				Messages.getString("BlueBox.InvalidCustomComponent"), myParent.getName().getName());
			m_player.showErrorState(errorMsg,"Error");
			
		} catch(Exception ex)
		{
			MXMLPlugin.log("Error in invalidCustomComponentChild() in BlueBox: ",ex);
		}
	}
	
	/**
	 * Returns {extension, component name}. Unresolved classes and classes that are not
	 * UIComponents get NOT_VISUAL_EXTENSION. For a UIComponent the ancestry is searched for the
	 * first class the extension map knows, and unless the class comes from a .swc the component
	 * name becomes that ancestor's qualified name. When no ancestor is mapped the extension ends
	 * up null. The resulting name is marked as seen.
	 */
	private String[] getExtensionForClass(IClass inClass, String inComponentName)
	{
		String extensionName = NOT_VISUAL_EXTENSION;
		if(inClass!=null)
		{
			if ( inClass.isInstanceOf("mx.core.UIComponent") ) 
			{
				// Use the extension of the first ancestor found in the map
				extensionName = "zorn.extensions.BaseExtension";
				IClass[] tagAncestors = inClass.getAncestry();
				int ancestorCount = tagAncestors.length;
				for ( int i = 0; i < ancestorCount; i++ )
				{
					extensionName = m_componentExtensionMap.getExtensionName(tagAncestors[i].getQualifiedName());
					if(extensionName!=null){
                        String path = inClass.getContainingFilePath();
                        if (!path.endsWith(".swc")) { // Don't make swc's based on class name
                            inComponentName = tagAncestors[i].getQualifiedName();
                        }
						break;
					}
				}
			}
		}
		m_componentExtensionMap.markAsSeen(inComponentName,true);
		String[] result = new String[2];
		result[0] = extensionName;
		result[1] = inComponentName;
		return result;
	}

	/**
	 * Adds a custom component instance by creating its definition root under the given class name,
	 * then maps the instance tag to the same id; the id-to-item entry is written last, so that id
	 * resolves to the instance tag in this document rather than to the definition root. With
	 * addChildren the definition's children are added, with only the revealed pane expanded for
	 * stacks, and the definition's styles are scoped to the new id. m_nestedCompDepth counts the
	 * nesting for addTagToParent's depth limit.
	 */
	private String addCompTags(IMXMLItem customTag,IMXMLModel compModel,String parentMXMLID,String afterMXMLID,String className,boolean addChildren)
	{
		IMXMLItem root = compModel.getRoot();
		String tagID = "";
		if(knownToDesignView(root))
		{
			tagID = addTagToParent(root,parentMXMLID,afterMXMLID,className,"",addChildren);
			m_refreshStylesNeeded = true;
			m_MXMLItemToMXMLIDMap.put(customTag,tagID);
			m_MXMLIDToMXMLItemMap.put(tagID,customTag);
			
			if (addChildren == false)
				return tagID;

			m_nestedCompDepth++;
			if(isStackedView(root)){
				addChildStack((IComponentInstance)root,tagID,tagID);
			}
			else if (shouldAddChildren(root))
			{
				String childAfterID = "";
				if ( root.getName().getName().equals("Repeater"))
				{
					childAfterID = afterMXMLID;
				}
				addChildTagsToParent(root,tagID,childAfterID,tagID,true,false);
			}
			
			addCustomCompStyles(root,tagID);
			m_nestedCompDepth--;
		}
		return tagID;
	}
	
	/**
	 * Records the instance tag and definition model in both directions; a tag that is already
	 * registered keeps its first model.
	 */
	private void registerCompModel(IMXMLItem compTag, IMXMLModel compModel)
	{
		if (m_customTagToModelMap.containsKey(compTag) == false)
		{
			// Reference model from custom tag
			m_customTagToModelMap.put(compTag, compModel);
			
			// Reference custom tag from model
			m_customModelToTagMap.put(compModel,compTag);
		}
	}
	
	/**
	 * Besides IData, the DataGridColumn, columns, node and menuitem tags are created through the
	 * player's data path.
	 */
	private boolean isData(IMXMLItem tag)
	{
		boolean ret = false;
		if (tag != null)
		{
			String tagName = tag.getName().getName();
			if(tag instanceof IData ||
					tagName.equals("DataGridColumn") || 
					tagName.equals("columns") ||
					tagName.equals("node") ||
					tagName.equals("menuitem") ){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Without an explicit after-id the block is placed after the previous style block among its
	 * siblings, or after the last main application style block when none precedes it. Player
	 * failures are logged and give "".
	 */
	private String addStyleToParent(IStyle childTag,String parentMXMLID, String inAfterID){
		String tagID = "";

		String obj = createStyleBlock(childTag);
		if (inAfterID == null)
			inAfterID = findPreviousStyle(childTag);
		try {
			tagID = m_player.addStyleBlock(obj,parentMXMLID,inAfterID);
		} catch (Exception ex) {
			MXMLPlugin.log("Error in BlueBox.addStyleToParent(): ",ex);
			ex.printStackTrace();
		}
		return tagID;
	}

	/**
	 * Setting m_refreshStylesNeeded lets addLazyChildren and createLazyItem refresh styles once
	 * after all blocks of a batch are added.
	 */
	private void addStyleForCustomComp(IStyle inStyleTag,String inCompId){
		String propsXML = createStyleBlock(inStyleTag);
		try {
			m_player.addCustomCompStyleBlock(propsXML,inCompId);
			m_refreshStylesNeeded = true; 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns the player id of the new block, or "" when the player call fails.
	 */
	private String addStyleForMainApp(IStyle inStyleTag){
		String tagID = "";
		String propsXML = createStyleBlock(inStyleTag);
		try {
			tagID = m_player.addMainAppStyleBlock(propsXML);
			m_refreshStylesNeeded = true; 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tagID;
	}
	
	/**
	 * Returns the player id of the last IStyle sibling before inStyleTag, or m_lastMainAppStyleID
	 * when no style block precedes it.
	 */
	private String findPreviousStyle(IStyle inStyleTag)
	{
		String prevId = m_lastMainAppStyleID;
		IMXMLItem parent = inStyleTag.getParent();
		List siblings = parent.getChildren();
		IMXMLItem prevStyle = null;
		for ( int i = 0; i < siblings.size(); i++ )
		{
			IMXMLItem child = (IMXMLItem)siblings.get(i);
			if ( child == inStyleTag )
			{
				break;
			}
			if ( child instanceof IStyle )
			{
				prevStyle = child;
			}
		}
		if ( prevStyle != null )
		{
			prevId = 	getId(prevStyle);
		}
		
		return prevId;
	}
	
	/**
	 * Serializes a style block as <obj _setStyle:Boolean="true"> holding one element per rule and
	 * selector name, each carrying className and every style property as name:type="value". A
	 * second rule ".a, .b { color: red }" gives elements style_r1_s0_n0 and style_r1_s0_n1.
	 * Embed() values with a generated class become Embed(<class>), ClassReference() values are
	 * left out, backgroundImage paths are made absolute, and values already starting with a double
	 * quote are not quoted again.
	 */
	private String createStyleBlock(IStyle childTag){
		StringBuffer obj = new StringBuffer("<obj _setStyle:Boolean=\"true\">");
		int ruleCnt = 0;
		Iterator ruleEnum = ((IMXMLItem)childTag).getChildren().iterator();
		while(ruleEnum.hasNext()){
			Object rule = ruleEnum.next();
			if(rule instanceof IStyleRule){
				String[] ruleNames = ((IStyleRule)rule).getRuleNames();
				for(int ruleNameCnt=0;ruleNameCnt<ruleNames.length;ruleNameCnt++){
					String attr, value, format;
					int propCnt = 0;
					Iterator rulePropEnum = ((IMXMLItem)rule).getChildren().iterator();
					String className = ruleNames[ruleNameCnt];
					obj.append("<style_r"+ruleCnt+"_s"+propCnt+"_n"+ruleNameCnt+" className:String=\"" + className + "\" ");
					while(rulePropEnum.hasNext()){
						Object ruleProp = rulePropEnum.next();
						propCnt++;						
						if(ruleProp instanceof IStyleProperty){
							attr = ((IStyleProperty)ruleProp).getFlexCompatibleName();
							value = ((IStyleProperty)ruleProp).getFlexCompatibleValue();
							format = ((IStyleProperty)ruleProp).getValueType();
							if ( ((IStyleProperty)ruleProp).isFunctionCall()  )
							{
								String funcName = ((IStyleProperty)ruleProp).getFunctionName();
								if ( funcName.equals("Embed") )
								{
									if ( m_embedInstanceManager != null )
									{    									
										List params = ((IStyleProperty)ruleProp).getFunctionParameters();
										Iterator iter = params.iterator();
										String source = m_embedInstanceManager.getEmbedSource(
											(IMXMLItem)childTag, iter, params.size() == 1, null);
										
										// See if the embed is to something that is already a proper class. If yes, just mark it so DV can use it
										String generatedClassname = (String)m_embedInstanceManager.getReferenceToGeneratedClassnameMap().get(source);
										if ( generatedClassname != null )
										{
											value = "Embed(" + generatedClassname + ")";
										}
									}
								}
								else if ( funcName.equals("ClassReference") )
								{
									continue;
								}
							}
							if(attr.equals("backgroundImage"))
								value = fixURLPaths(value);
							obj.append(" " + attr + ":" + format + "=");
							if(!value.equals("") && (value.charAt(0)!='"'))
								obj.append("\"");
							obj.append(value);
							if(!value.equals("") && (value.charAt(0)!='"'))
								obj.append("\"");
						}
					}
					obj.append(" />");
				}
				ruleCnt++;
			}
		}
		obj.append("</obj>");
		return obj.toString();

	}

	/**
	 * All escaping of values for the player's markup is delegated to the design view widget.
	 */
	private static String escapeChars(String chars)
	{
		return DesignView8Widget.EscapeChars(chars);
	}

	/**
	 * Builds one typed attribute followed by a space, e.g. ("width", "Number", "100") gives
	 * width:Number="100" with the value unescaped.
	 */
	private static String attributeEqualsValue(String attrName, String attrFormat, String value)
	{
		return attrName + ":" + attrFormat + "=" + "\"" + value + "\" ";
	}
	
	private static String attributeEqualsEscapedValue(String attrName, String attrFormat, String value)
	{
		return attrName + ":" + attrFormat + "=" + "\"" + escapeChars(value) + "\" ";
	}
	
	/**
	 * Determines the type written after the colon in name:Type="value". Inspectable properties use
	 * the metadata's format, with arrays typed from arrayType ("Object..." gives Array:String);
	 * without a format the variable's short type name is used, e.g. mx.core.IFactory gives
	 * IFactory. Styles use their format or type, with Array: prefixed for array styles. An empty
	 * result becomes String, a bare Array becomes Array:String, and width, height, x and y are
	 * always Number.
	 */
	private static String getAttributeFormat(String inName, ITagAttribute inAttribute)
	{
		String attrType = "";
		String attrFormat = "";
		String elementType = "";
		if (inAttribute instanceof ITagInspectableAttribute)
		{
			IVariable inspectable = ((ITagInspectableAttribute)inAttribute).getInspectable();
			if(inspectable!=null){
				IMetaAttributes metaAttributes = inspectable.getMetaAttributes();
				if(metaAttributes!=null){
					IMetaAttribute inspectableAttribute = metaAttributes.getFirstMetaAttributeByName("Inspectable");
					if(inspectableAttribute!=null){
						attrFormat = inspectableAttribute.getValue("format","");
						if(attrFormat.equals("")||attrFormat.equals("Array")){
							elementType = inspectableAttribute.getValue("arrayType","");
							if(elementType.startsWith("Object")){
								attrFormat = "Array:String";
							}else if(elementType.equals("")==false){
								attrFormat = "Array:" + elementType;
							}
						}
					}
				}
				if((attrFormat != null && attrFormat.length() == 0) || attrFormat == null){
					String shortVariableType = inspectable.getVariableType();
					int dotIndex = shortVariableType.lastIndexOf('.');
					if (dotIndex != -1)
					{
						shortVariableType = shortVariableType.substring(dotIndex + 1);
					}
					attrFormat = shortVariableType;
				} 
			}
		}
		else if (inAttribute instanceof ITagStyleAttribute)
		{
			IMetaAttribute styleAttribute = ((ITagStyleAttribute)inAttribute).getMetaAttribute();
			attrType = styleAttribute.getValue("type","");
			attrFormat = styleAttribute.getValue("format","");
			if (attrType.equals("Array"))
			{
				if (attrFormat.equals(""))
				{
					attrFormat = styleAttribute.getValue("arrayType","");
				}
				if (!attrFormat.equals(""))
				{
					attrFormat = "Array:" + attrFormat;
				}
			}
			if (attrFormat.equals(""))
				attrFormat = attrType;
		}
		if ( attrFormat.equals("") )
		{
			attrFormat = "String";
		}
		else if ( attrFormat.equals("Array"))
		{
			attrFormat = "Array:String";
		}
		if ( inName.equals("width") || inName.equals("height") || inName.equals("x") || inName.equals("y") )
		{
			attrFormat = "Number";
		}
		return attrFormat;
	}
	
	// Appends an attribute to the obj buffer, or to the styles buffer for styles. result[1] is true when a style was appended.
	private boolean[] appendInitValues(IMXMLItem inTag, IProperty prop, StringBuffer obj, StringBuffer styles) {
		// Appends one property to obj, or to styles for style attributes, and reports in result[1]
		// whether a style was written. The branch depends on the attribute kind and format, looked
		// up under CMFactory's lock because it reads the code model.
		boolean[] result = new boolean[2];
		result[0] = false;
		result[1] = false;
		
		String propLocalName = prop.getName().getName();
        Object propValue = prop.getValue();
        // Only string values reach the player, plus dataProvider, whose value may also be a data
        // tag; currentState is never sent.
        if (!(propValue instanceof String) && !propLocalName.equals("dataProvider"))
        {
			return result;
        }
        String propStringValue = (propValue instanceof String) ? prop.getFilteredStringValue() : IMXMLConstants.emptyString;
		if(propLocalName.equals("currentState"))
			return result;

		synchronized(CMFactory.getLockObject()) {
			ITagAttribute attribute = null;
			if (inTag instanceof IComponentInstance)
			{
				attribute = ((IComponentInstance)inTag).getPropertyInfo(propLocalName);
			}
			
			// The attribute format is important for 2 reasons:
			// 1. String's must be quotified
			// 2. Invalid data must not be put in
			String attrFormat = getAttributeFormat(propLocalName, attribute);
			// Style attributes go into the separate styles buffer and set result[1]; values that
			// ModelUtils rejects and Class-typed styles are dropped.
			if (attribute instanceof ITagStyleAttribute)
			{
				String propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
		        
		        // See if the embed is to something that is already a proper class. 
		        // If yes, just mark it so DV can use it
		        String embeddedFileName = extractEmbeddedFileName( m_embedInstanceManager, propStringValue, null );
		        if ( embeddedFileName != null )
		        {
					String appRelPath = docToAppRelative(inTag,embeddedFileName);
		        	String generatedClassname = (String)m_embedInstanceManager.getReferenceToGeneratedClassnameMap().get(appRelPath);
					if ( generatedClassname != null )
					{
						// Embed(...) is replaced by Embed(source='<generated class>'), pointing
						// the player at the class built for that asset.
						propStringValue = propStringValue.replaceFirst("Embed(.*)", "Embed(source='" + generatedClassname + "')");
					}
					propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
		        }
				// Have to treat backgroundImage like source, ie. fix URL paths
				else if(propLocalName.equals("backgroundImage")) {
					String absPath = fixURLPaths(propStringValue);
					propString = attributeEqualsValue(propLocalName, attrFormat, absPath);
				} else if (!ModelUtils.validValue(propLocalName, propStringValue, (ITagStyleAttribute)attribute)) {
					propString = null;	// Not a valid property for this container 
				} else if ( attrFormat.equals("Class") ) {
					propString = null;	// Can't specify classes through this mechanism
				}
				
				if(propString != null) {
					styles.append(propString + " ");
					result[1] = true;
				}
			}
			else if (propLocalName.equals("dataProvider")) {
				// dataProvider strings are escaped; XML and XMLList data tags are sent as their
				// source text through getXMLDataString; any other value, or a data tag that is not
				// XML, sends the literal "&".
				String dpValue = "&";
				Object dpObject = propValue;
				if(dpObject instanceof String){
					dpValue = escapeChars(propStringValue);
				}else if(dpObject instanceof IData || dpObject instanceof IUnknownTag){
					dpObject = getXMLDataString((IMXMLItem)dpObject);
					if(dpObject!=null){
						dpValue = escapeChars((String)dpObject);
					}
				}
				obj.append(attributeEqualsValue(propLocalName, attrFormat, dpValue));
			}
			// If attribute is image/mediaUrl/file or tag is mx.controls.SWFLoader, fix any embedded/relative urls paths.
		    else if(attrFormat.equals("File")||attrFormat.equals("EmbeddedFile")||attrFormat.equals("Class")||attrFormat.equals("Object")){
		        // A SWFLoader's source Embed becomes a plain absolute file URL; other embeds are
		        // sent as @Embed('<generated class>') using the class generated for the
		        // application-relative path. An empty Embed() argument sends nothing.
		        boolean isContentSource = propLocalName.equals("source") && inTag.isInstanceOf("mx.controls.SWFLoader");
				String embeddedFileName = extractEmbeddedFileName( m_embedInstanceManager, propStringValue, null );
				if (embeddedFileName != null) {
					// Content source Embed('...') turns into real url
					if (embeddedFileName.length() > 0) {
						String appRelPath = docToAppRelative(inTag,embeddedFileName);
						if (isContentSource) {
							String assetName = fixURLPaths(appRelPath);
							obj.append(attributeEqualsEscapedValue(propLocalName, "String", assetName));
						} else {
							String assetName = (String)m_embedInstanceManager.getReferenceToGeneratedClassnameMap().get(appRelPath);
							obj.append(propLocalName + ":" + attrFormat + "=\"@Embed('" + assetName + "')\" ");
						}
					} 
				} else if (attrFormat.equals("File") || isContentSource) {
			        // Plain file paths are made absolute and sent as String; data binding
			        // expressions are left out.
			        if (!ModelUtils.isDataBindingExpression(propStringValue)) {
						String absPath = fixURLPaths(propStringValue);
						obj.append(attributeEqualsEscapedValue(propLocalName, "String", absPath));
			        }
				} else if(attrFormat.equals("Object")){
					obj.append(attributeEqualsValue(propLocalName, attrFormat, propStringValue));
				}
			} else if (propLocalName.equals("url") && inTag.isInstanceOf("mx.modules.ModuleLoader")) {
				String absPath = fixURLPaths(propStringValue);
				obj.append(attributeEqualsEscapedValue(propLocalName, "String", absPath));
			} else if (attrFormat.equals("IFactory")) {
				// Factories are not passed on
			} else if ((attribute instanceof ITagEventAttribute) || (attribute instanceof ITagEffectAttribute)) {
				// Event handler
			} else {
				boolean valueValid = true;
				if (attribute instanceof ITagInspectableAttribute)
				{
					valueValid = ModelUtils.validValue(propLocalName, propStringValue, (ITagInspectableAttribute)attribute);
				}
				if (propLocalName.equals("source") )
				{
					if ( inTag.getName().getName().equals("VideoDisplay") && propStringValue.startsWith("file:///"))
					{
						valueValid = false;
					}
				}
				if (valueValid)
					obj.append(attributeEqualsEscapedValue(propLocalName, attrFormat, propStringValue));
			}
		}
        return result;
	}
	
	public static String extractEmbeddedFileName( EmbedInstanceManager inEmbedMgr, String inExpr, Map args )
	{
		if ( inEmbedMgr == null )
		{
			return null;
		}
        
		// inExpr could explicitely be Embed('blah.png') not containing Embed(source='blah.png').
		int embedIdx = inExpr.indexOf("Embed");
		if ( embedIdx == -1 )
		{
			return null;
		}
		String embedStr = inExpr.substring(embedIdx);
		
		int startIdx = embedStr.indexOf("(");
		if ( startIdx == -1 )
		{
			return null;
		}
		int endIdx = embedStr.lastIndexOf(")");
		if ( endIdx == -1 )
		{
			return null;
		}
		if ( startIdx >= endIdx )
		{
			return null;
		}
		String source = embedStr.substring(startIdx+1,endIdx);
		source = source.trim();
		String symbol = null;
		if ( source.length() > 2 )
		{
			// Remove starting/ending quotes. Ignore escaped quotes.
			if ( source.charAt(0) == '\'' && source.charAt(source.length()-1) == '\'' )
			{
				source = source.substring(1,source.length()-1);
			}
			
			// Now get source parameter.
			String[] params = source.split(",");
			for ( int i = 0; i < params.length; i++ )
			{
				String param = params[i];
				int indexOfEquals = param.indexOf("=");
				if ( indexOfEquals != -1 )
				{
					String attr = param.substring(0,indexOfEquals);
					attr = attr.trim();
					String value = param.substring(indexOfEquals+1,param.length());
					if ( value.charAt(0) == '\'' && value.charAt(value.length()-1) == '\'' )
					{
						value = value.substring(1,value.length()-1);
					}
					if ( attr.equalsIgnoreCase("source") )
					{
						source = value;
					}
					else if ( attr.equalsIgnoreCase("symbol") )
					{
						symbol = value;
					}
					else if ( args != null )
					{
						args.put( attr, value );
					}
				}
			}
		}
		if ( symbol != null ) {
			source += "#" + symbol;
		}
		
		return source;
	}
	
	/**
	 * Turns a path relative to the tag's document into one relative to the source folder. For a
	 * document at views/Main.mxml, "img/a.png" becomes "views/img/a.png" and "../img/a.png"
	 * becomes "img/a.png"; empty paths and paths starting with "/" are returned unchanged. When
	 * the tag comes from another source file, that file's folder is used instead.
	 */
	public static String docToAppRelative(IMXMLItem inTag, String docRelativePath) {
		String value = docRelativePath;
		if (docRelativePath.length() > 0 && docRelativePath.charAt(0) != '/') {
			// Relative
			IFile extFile = inTag.getSourceFile();
			IFile file = inTag.getModel().getTextProvider().getFile();
			IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(file);
			IPath filePath = flexProject.getSourceRelativePath(file);
			if (extFile != null) {
				// Custom component that this instance is found in
				value = flexProject.getSourceRelativePath(extFile).toString();
			} else {
				// This document
				value = filePath.toString();
			}
			
			// Strip the app relative name away to get to the folder
			int index = value.lastIndexOf("/");
			if (index != -1) {
				value = value.substring(0,index);
			} else {
				value = IMXMLConstants.emptyString;
			}
				
			if ( !value.equals(IMXMLConstants.emptyString)) {
				value = resolveRelativePath( docRelativePath, value );
			} else {
				value = docRelativePath;
			}
		}
		
		return value;
	}
	
	// Repeatedly eat leading ../ from docRelativePath and one folder component from
	// docFolderPath, resolve into reference to application-relative path
	private static String resolveRelativePath( String docRelativePath, String docFolderPath )
	{
		// "../../a.png" against "x/y/z" gives "x/a.png": each leading ".." removes three
		// characters and one folder segment. When more levels are climbed than the folder has, it
		// becomes empty and the rest is returned alone.
		while (docRelativePath.indexOf("..") == 0) {
			docRelativePath = docRelativePath.substring(3,docRelativePath.length());
			int index = docFolderPath.lastIndexOf("/");
			if (index != -1) {
				docFolderPath = docFolderPath.substring(0,index);
			} else {
				docFolderPath = "";
			}
		} 
		
		String resolvedPath;
		if (docFolderPath.equals(""))
			resolvedPath = docRelativePath;
		else
			resolvedPath = docFolderPath + "/" + docRelativePath;
		return resolvedPath;
	}
	
	/**
	 * Serializes an item's properties as the player's init object, name:Type="value" attributes on
	 * an <obj> element. The item's own properties come first; for a definition root with a class
	 * name, the instance tag's properties follow, then those of each enclosing instance. Marker
	 * attributes flag custom components, unknown tags and visual children. Styles collected by
	 * appendInitValues go in a nested <_styles .../> element, making <obj> a block closed by
	 * </obj>; otherwise it self-closes, e.g. <obj label:String="OK" width:Number="100"  />.
	 */
	private String createInitObj(IMXMLItem childTag,String className,String mxmlScope, String[] extraProps)
	{
		StringBuffer obj = new StringBuffer("<obj ");
		StringBuffer styles = new StringBuffer("\t<_styles ");

		boolean[] bufferUsed = new boolean[2];
		bufferUsed[0] = false;
		bufferUsed[1] = false;

		boolean bStylesUsed = false;

		IMXMLItem customTag = null;
		// The instance tag is looked up only for a parentless definition root given a class name;
		// for other items customTag stays null and the chain below is skipped.
		if (!className.equals("") && (childTag.getParent() == null))
		{
			customTag = (IMXMLItem)m_customModelToTagMap.get(childTag.getModel());
		}

		IMXMLItem theTag = childTag;
		List props;
		if ( childTag instanceof IComponentInstance )
		{
			props = ((IComponentInstance)childTag).getProperties();
		}
		else if ( childTag instanceof IDataElement )
		{
			props = ((IDataElement)childTag).getAttributes();
		}
		else if(childTag instanceof IUnknownTag)
		{
			props = childTag.getChildren();
		}
		else
		{
			props = new ArrayList();
		}

		ListIterator iter = props.listIterator();
		while (iter.hasNext())
		{
			IMXMLItem attr = (IMXMLItem)iter.next();
			if ( attr instanceof IProperty )
			{
				IProperty prop = (IProperty)attr;
				bufferUsed = appendInitValues(theTag,prop,obj,styles);

				bStylesUsed |= bufferUsed[1];	// If any properties in the loop use styles, bStyles used
			}
		}

        // If this tag is from a model and has a custom component tag, use each attribute in all the custom comp's root instances, too
        // If none defined in root, work up the hierarchy.
        while (childTag instanceof IComponentInstance && customTag instanceof IComponentInstance)
        {

			props = ((IComponentInstance)customTag).getProperties();
			iter = props.listIterator();
			while (iter.hasNext())
			{
				IProperty prop = (IProperty)iter.next();
				bufferUsed = appendInitValues(customTag,prop,obj,styles);
				bStylesUsed |= bufferUsed[1];
			}
			
            // Get the next level tag only if we are in a custom component, i.e. we are at model.getRoot()
            IMXMLModel customModel = customTag.getModel();
            // Climbing stops once an instance tag is not the root of its own model, that is, it
            // sits inside a document rather than being an outer component's definition root.
            if (customModel.getRoot() == customTag) {
    			customTag = (IMXMLItem)m_customModelToTagMap.get(customModel);
            } else {
            	customTag = null;
            }
        }
        
		// extraProps alternate name and value: {"a","1","b","2"} appends a="1" b="2", written
		// without a type suffix and with escaped values.
		if (extraProps != null) {
			assert(extraProps.length % 2 == 0);
			for (int i = 0; i < extraProps.length; i += 2) {
				String propertyName = extraProps[i];
				String propertyValue = extraProps[i+1];
				obj.append(propertyName + "=\"" + escapeChars(propertyValue) + "\" ");
			}
		}
		
		// If I'm the root and a custom comp, add the className so nested DV comp knows this is a custom comp.
		if (!className.equals(""))
		{
			obj.append(" _mxmlShell:Boolean=\"true\"");
			obj.append(" className:String=\"" + className + "\"");
			if (childTag.hasChildren())
			{
				Iterator iter2 = childTag.getChildren().iterator();
				while (iter2.hasNext())
				{
					if (isVisualComponent((IMXMLItem)iter2.next()))
					{
						obj.append(" _mxmlShellWithChildren:Boolean=\"true\"");
						break;
					}
				}
			}
		}
		
		if ( (childTag instanceof IComponentInstance) && (((IComponentInstance)childTag).getComponentDefinition() != null ) )
		{
			obj.append(" _mxmlComponent:Boolean=\"true\"");
		}
		
		if ( childTag instanceof IUnknownTag )
		{
			obj.append(" _goneComponent:Boolean=\"true\"");
		}
		
		// Used for custom comp instances to decorate their tags
		if (!mxmlScope.equals(""))
		{
			obj.append(" _mxmlShell:Boolean=\"true\"");
			obj.append(" _mxmlScope:String=\"" + mxmlScope + "/\"");
		}

		// If have visible children, mark as known for future lazy entry
		if ( childTag.hasChildren() )
		{
			Iterator childrenIter = childTag.getChildren().iterator();
			while (childrenIter.hasNext())
			{
				if (isVisualComponent((IMXMLItem)childrenIter.next()))
				{
					obj.append(" _hasVisibleChildren:Boolean=\"true\"");
					break;
				}
			}
		}
		
		// e.g. <String>Sample</String> is passed on as label="Sample"
		if ( childTag instanceof IStringData )
		{
			String labelValue = ((IStringData)childTag).getStringData();
			// Number tags have their text trimmed; other string data is sent exactly as written.
			if ( childTag.getName().equals(numberTagName) )
			{
				labelValue = labelValue.trim();
			}
			obj.append(attributeEqualsEscapedValue("label","String",labelValue));
			obj.append("/>");
		}
		else if ( ( childTag.getName() != null ) && ( (childTag.getName().equals(objectTagName)) || (isInData(childTag)) ) )
		{
			// e.g. <toState>
			//		   <State>
			//      		<name>toView</name>
			//      	</State>
			//		</toState>
			// Just want to get the child's first-level objects values. Not nested, etc.
			List children = childTag.getChildren();
			// Properties and data elements become plain attributes of this one element; deeper
			// nesting is not serialized.
			for ( int i = 0; i < children.size(); i++ )
			{
				IMXMLItem child = (IMXMLItem)children.get(i);
				if ( child instanceof IProperty )
				{
					IProperty property = (IProperty)children.get(i);
					if (property.getValue() instanceof String)
					{
						appendInitValues(childTag,property,obj,styles);
					}
				}
				else if ( child instanceof IDataElement )
				{
					obj.append(attributeEqualsEscapedValue(child.getName().getName(),"String",((IDataElement)child).getCharacterData()));
				}
			}
			obj.append("/>");
		}
		else
		{
			// A plain item self-closes; an item with styles or a class name is written as a block
			// so the styles element and the closing tag can follow.
			if (!bStylesUsed && className.equals(""))
			{
				obj.append(" />");
			}
			else
			{
				obj.append(">");
			}
	
			// Close off styles on their own line
			if (bStylesUsed)
			{
				styles.append(" />");
				obj.append(styles);
			}
	
			if (bStylesUsed || !className.equals(""))
			{
				// Need close-block tag
				obj.append("</obj>");
			}
		}	
		return obj.toString();	
	}
	
	/**
	 * Resolves a width or height string against inBaseLength: "50%" of 800 gives 400, "300" gives
	 * 300, and null, empty or unparsable text gives inBaseLength. With inOnlyUsePercent a pixel
	 * value is ignored and inBaseLength returned.
	 */
	private static float determineLength(String inLengthStr,float inBaseLength,boolean inOnlyUsePercent)
	{
		if (inLengthStr == null)
			return inBaseLength;
			
		int charCount = inLengthStr.length();
		if (charCount == 0)
		{
			return inBaseLength;
		}
		String lenStr = inLengthStr;
		boolean isPercent = inLengthStr.endsWith("%");
		if (isPercent)
		{
			lenStr = inLengthStr.substring(0, charCount - 1);
		}
		else if (inOnlyUsePercent)
		{
			// Assume percentage, not pixels - in the case where
			// you have a component whose initialView is another component
			// inside an Application, you really only care about relative
			// sizing in the context of the sub-component and anything
			// above it is truly moot.
			return inBaseLength;
		}
		
		float length = inBaseLength;
		try
		{
			float parsedValue = Float.parseFloat(lenStr);
			if (isPercent)
			{
				length = (parsedValue * inBaseLength) / 100;
			}
			else
			{
				length = parsedValue;
			}
		}
		catch (NumberFormatException ex)
		{
		}
		
		return length;
	}
	
	/**
	 * True only for a number followed by "%": "50%" and "12.5%" qualify, while "%" (too short) and
	 * "abc%" do not.
	 */
	public static boolean isPercent (String testValue)
	{
		boolean retVal = false;
		int valLength = testValue.length();
		if (valLength > 1 && testValue.charAt(valLength - 1) == '%')
		{
			try
			{
				Float.parseFloat (testValue.substring (0, valLength - 1));
				retVal = true;
			}
			catch (NumberFormatException ex)
			{
				retVal = false;
			}
		}
		return retVal;
	}
	/**
	 * Drops the last character; callers check isPercent first, so that character is the "%".
	 */
	private static String getNumberPart (String percentString)
	{		
		int valLength = percentString.length();
		return percentString.substring (0, valLength - 1);
	}
	
	// Turns a relative or @Embed path into an absolute path in the project's source folder.
	private String fixURLPaths(String origValue) {
		String newPath = new String(origValue);
		IPath absPath = null;
		if ((!origValue.startsWith("file:///") && !origValue.startsWith("http://"))) {
			String delimiter = "'";
			// For @Embed syntax the path is taken between the first pair of single quotes, else
			// double quotes, else the parentheses: @Embed('img/a.png') and @Embed(img/a.png) both
			// give img/a.png.
			boolean bUsesEmbedSyntax = ( origValue.indexOf("@Embed") == 0 );
			if ( bUsesEmbedSyntax )
			{
				int firstQuote = origValue.indexOf(delimiter);
				if ( firstQuote == -1 )
				{
					delimiter = "\"";
					firstQuote = origValue.indexOf(delimiter);
					if ( firstQuote == -1 )
					{
						delimiter = "(";
						firstQuote = origValue.indexOf(delimiter);
						delimiter = ")";
					}
				}
				assert( firstQuote != -1 );
				if ( firstQuote >= 0 )
				{
					int secondQuote = origValue.substring(firstQuote+1).indexOf(delimiter);
					assert( secondQuote != -1 );
					if ( secondQuote >= 0 )
						origValue = origValue.substring(firstQuote+1,firstQuote+1+secondQuote);
				}
			}
	
			if ( m_designEditor != null )
			{
				FileEditorInput editorInput = (FileEditorInput)m_designEditor.getEditorInput();
				IPath absolutePath = editorInput.getPath().removeLastSegments(1);
				IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(editorInput.getFile());
				// The path is joined to the project source folder's file-system location, not to
				// the document's folder.
				absolutePath = flexProject.getSourceContainer().getLocation();
				IPath relativePath = new Path(origValue);
				absPath = relativePath;
				if ( relativePath != null && absolutePath != null )
				{
					absPath = absolutePath.append(relativePath);
				}
			}
			newPath = (absPath == null) ? "" : absPath.toString();
			String retStr = newPath.toString();
			// Adding Mac file proto for Equinox content loading
			if(Platform.getOS().equals(org.eclipse.core.runtime.Platform.OS_MACOSX)) //$NON-NLS-1$ 
			retStr = "file:///" + retStr;
			return retStr;
		}
		return origValue;
	}
	
	/**
	 * Items the player does not create themselves, though their children are placed directly under
	 * their parent: dataProvider properties, Array and XML data tags, Repeater components and
	 * query unknown tags. addTagTreeToParent gives them the parent's id.
	 */
	private boolean invisibleItem(IMXMLItem item)
	{
		String name = item.getName().getName();
		if(item instanceof IProperty)
		{
			if(name.equals("dataProvider"))
				return true;
		}
		else if(item instanceof IData)
		{
			if(name.equals("Array") ||
			   name.equals("XML"))
				return true;
		}
		else if(item instanceof IComponentInstance)
		{
			if(name.equals("Repeater"))
				return true;
		}
		else if(item instanceof IUnknownTag)
		{
			if (name.equals("query"))
				return true;
		}
		return false;
	}
	
	/**
	 * Children of Object and Model data tags are not added as separate player items.
	 */
	private boolean shouldAddChildren(IMXMLItem item)
	{
		if(item instanceof IData && (item.getName().equals(objectTagName) || item.getName().equals(modelTagName)) )
			return false;
		return true;
	}
	
	/**
	 * Counts only Container children: with children [a Container, a Label, a Container], index 1
	 * is the second Container. The early size check counts all non-property children, and an index
	 * past the Containers ends in null.
	 */
	private IMXMLItem getNthVisualChild(IComponentInstance inParent, int inIndex)
	{
		if (inIndex < 0)
			return null;
		List children = inParent.getNonPropertyChildren();
		if (inIndex >= children.size())
			return null;
			
		int childCounter = 0;
		ListIterator iter = children.listIterator();
		while (iter.hasNext())
		{
			IMXMLItem child = (IMXMLItem)iter.next();
			if (child instanceof IComponentInstance &&
				((IComponentInstance)child).isInstanceOf("mx.core.Container"))
			{
				if (inIndex == childCounter++)
					return child;
			}
		}
		
		return null;
	}
	
	/**
	 * selectedIndex defaults to 0 when absent or not a number; a negative value means no child is
	 * revealed.
	 */
	private IMXMLItem getRevealedChild(IComponentInstance inParent)
	{
		// Find the child item revealed by a stack
		String indexStr = inParent.getPropertyStringValue("selectedIndex");
		int selectedIndex = 0;
		if ( indexStr != null )
		{
			try {
				selectedIndex = Integer.parseInt(indexStr);
				if ( selectedIndex < 0 )
				{
					return null;
				}
			} catch (NumberFormatException ex) {
			}
		}
		
		return getNthVisualChild(inParent, selectedIndex);
	}
	
	/**
	 * Creates in the player the children of a component that were held back, such as the panes of
	 * a stack. For a custom component instance the definition's children and styles come first;
	 * the instance's own children follow only if the definition created none. Styles are refreshed
	 * once at the end when any custom component style was added. Returns whether anything was
	 * created.
	 */
	private boolean addLazyChildren(IComponentInstance inParent, String inParentID){
		m_refreshStylesNeeded = false;
		boolean childrenCreated = internalAddLazyChildren(inParent, inParentID);
		if (m_refreshStylesNeeded)
		{
			refreshStyles(true);
		}
		return childrenCreated;
	}
	
	private boolean internalAddLazyChildren(IComponentInstance inParent, String inParentID){
		boolean laziesCreated = false;
		IMXMLModel compModel = (inParent != null) ? inParent.getComponentDefinition() : null;
		if(compModel != null){
			IMXMLItem compRoot = compModel.getRoot();
			if ( compRoot instanceof IComponentInstance )
			{
				laziesCreated = addChildTagsToParent(compRoot,inParentID,"",inParentID,true,false);
				addCustomCompStyles(compRoot,inParentID);
			}
		}
		laziesCreated = laziesCreated || addChildTagsToParent(inParent,inParentID,"","",true,false);
		return laziesCreated;
	}
	
	private void addCustomCompStyles(IMXMLItem inCustomComp, String inCompID)
	{
		try
		{
			m_player.clearCustomCompStyles(inCompID);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		ListIterator iter = inCustomComp.getNonAttributeChildren().listIterator();
		while (iter.hasNext()){
			IMXMLItem next = (IMXMLItem)iter.next();
			if (next instanceof IStyle)
				addStyleForCustomComp((IStyle)next, inCompID);
		}		
	}
	
	/**
	 * Makes sure a model item exists in the player and returns its id, or null.
	 * internalCreateLazyItem expands the nearest ancestor below inEndParent that already has an
	 * id; if the item still has no id, it recurses with that ancestor as the new end, so each call
	 * expands the next level down until the item appears or an expansion creates nothing.
	 */
	private String createLazyItem(IMXMLItem inItem, IMXMLItem inEndParent)
	{
		m_refreshStylesNeeded = false;
		String itemID = internalCreateLazyItem(inItem, inEndParent);
		if (m_refreshStylesNeeded)
		{
			refreshStyles(true);
		}
		return itemID;
	}
	
	private String internalCreateLazyItem(IMXMLItem inItem, IMXMLItem inEndParent){
		if ( inItem instanceof IComponentInstance == false )
		{
			return null;
		}
		
		// Create lazies for the nearest container known to the DV, below the end parent
		IMXMLItem lazyParent = inItem.getParent();
		String lazyParentID;
		while((lazyParent != null) && (lazyParent != inEndParent)){
			lazyParentID = getId(lazyParent);
			if((lazyParentID != null) && (lazyParent instanceof IComponentInstance)){
				if(!internalAddLazyChildren((IComponentInstance)lazyParent,lazyParentID))
					return null;
				break;
			}
			lazyParent = lazyParent.getParent();
		}
		
		String lazyItemID = getId(inItem);
		if((lazyItemID == null) && (lazyParent != null) && (lazyParent != inEndParent))
		{
			lazyItemID = createLazyItem(inItem,lazyParent);		
		}
		return lazyItemID;
	}
	
	/**
	 * Adds every known child of a stack in order, chaining after-ids so the player keeps the model
	 * order, but only the revealed child gets its own children; the other panes stay empty until
	 * addLazyChildren is asked for them. Nothing is added when no child is revealed, and XML
	 * dataProvider content is skipped.
	 */
	private void addChildStack(IComponentInstance inParent, String inParentID, String inScope){
		IMXMLItem revealedChild = getRevealedChild(inParent);
		if (revealedChild != null){
			String childAfterID = "";
			ListIterator iter = inParent.getNonAttributeChildren().listIterator();
			while(iter.hasNext()){
				IMXMLItem next = (IMXMLItem)iter.next();
				if(knownToDesignView(next) && 
				   checkForDataProviderItem(next)==null){
					String addedTagID = addTagTreeToParent(next,inParentID,childAfterID,inScope,next==revealedChild);
					if((addedTagID!=null)&&(addedTagID.equals("")==false))
						childAfterID = addedTagID;
				}
			}
		}
	}
	
	/**
	 * Accordion and ViewStack show one child at a time, so their children go through
	 * addChildStack.
	 */
	private boolean isStackedView(IMXMLItem inItem){
		if(inItem.isInstanceOf("mx.containers.Accordion") ||
		   inItem.isInstanceOf("mx.containers.ViewStack")){		
			return true;
		}
		return false;
	}
	
	/**
	 * Adds each non-attribute child not yet in the player, each after the last one created.
	 * Children of a data tag are added even when not known to the player, style blocks only with
	 * inAddStyles, and XML dataProvider content never, since its owner's init object carries it.
	 * Returns whether any child was created.
	 */
	private boolean addChildTagsToParent(IMXMLItem inParent, String inParentID, 
			String inAfterID, String inScope, boolean inAddChildren, boolean inAddStyles)
	{
		boolean childCreated = false;
		String childAfterID = inAfterID;
		ListIterator iter = inParent.getNonAttributeChildren().listIterator();
		while(iter.hasNext()){
			IMXMLItem next = (IMXMLItem)iter.next();
			// Skip items unknown to the DV, styles when not wanted, data provider items
			// and items already added
			if(((knownToDesignView(next))||(inParent instanceof IData)) &&
			   (!(!inAddStyles && (next instanceof IStyle))) &&
			   (checkForDataProviderItem(next)==null) && (getId(next)==null)){
				String addedTagID = addTagTreeToParent(next,inParentID,childAfterID,inScope,inAddChildren);
				if((addedTagID!=null)&&(addedTagID.equals("")==false)){
					childAfterID = addedTagID;
					childCreated = true;
				}
			}
		}
		return childCreated;
	}
	
	/**
	 * Adds an item and, with addChildren, its subtree. Invisible items take the parent's id, so
	 * their children attach to the parent; a null parent id stands for the root's id. Returns the
	 * id children were attached to, or null when nothing was added.
	 */
	private String addTagTreeToParent(IMXMLItem rootChildTag,String parentMXMLID,
			String afterMXMLID,String mxmlScope,boolean addChildren)
	{
		String rootTagID;
		if(invisibleItem(rootChildTag))
			rootTagID = parentMXMLID;
		else if(parentMXMLID!=null){
			rootTagID = addTagToParent(rootChildTag,parentMXMLID,afterMXMLID,"",mxmlScope,addChildren);
		}
		else
			rootTagID = m_rootItemMXMLID;

		if(rootTagID==null || rootTagID.equals("")){
			return null;
		}
		
		if (addChildren == false)
			return rootTagID;
		
		if(isStackedView(rootChildTag)){
			addChildStack((IComponentInstance)rootChildTag,rootTagID,mxmlScope);
		}
		else if(shouldAddChildren(rootChildTag)){
			String childAfterID = "";
			if(rootChildTag.getName().getName().equals("Repeater"))
			{
				childAfterID = afterMXMLID;
			}
			addChildTagsToParent(rootChildTag,rootTagID,childAfterID,mxmlScope,
								 true,true);
		}
		return rootTagID;
	}
	
	private void addRootItem(IMXMLItem inRootItem)
	{
		// After the tree is added, a visual root that is not an Application also receives the main
		// application's styles, and a fresh MainAppListener replaces any earlier one so those
		// styles follow edits to the main application file.
		addTagTreeToParent(inRootItem,"","","",true);
		if ( inRootItem.isInstanceOf("mx.core.Application") )
		{
			// No main application styles for an Application root
		}
		else if ( inRootItem instanceof IComponentInstance &&
				((IComponentInstance)inRootItem).isVisual() )
		{
			IMXMLModel mainAppModel = getModelForMainApp();
	        // Skip the main application when its model is not valid
	        if(mainAppModel != null && mainAppModel.isValid())
	        {
	    		addMainAppStyles(mainAppModel);
	    		if ( m_mainAppListener != null )
	    		{
	    			m_mainAppListener.dispose();
	    		}
	    		m_mainAppListener = new MainAppListener(mainAppModel);
	        }
		}
	}
	
	// Creates *styles* from the main app file.
	private void addMainAppStyles(IMXMLModel inMainAppModel)
	{
		// Only the main application root's direct style blocks are sent; a model without a root
		// adds nothing.
		IMXMLItem mainAppRoot = inMainAppModel.getRoot();
		if ( mainAppRoot == null )
		{
			return;
		}
		List mainAppChildren = mainAppRoot.getChildren();
		m_lastMainAppStyleID = "";
		// Walks the children from last to first, so m_lastMainAppStyleID ends as the id of the
		// last style block in document order, the anchor findPreviousStyle uses.
		for ( int i = mainAppChildren.size(); i > 0; i-- )
		{
			IMXMLItem child = (IMXMLItem)mainAppChildren.get(i-1);
			if ( child instanceof IStyle )
			{
				String addedStyleID = addStyleForMainApp((IStyle)child);
				if (m_lastMainAppStyleID.equals("") && addedStyleID != null )
				{
					m_lastMainAppStyleID = addedStyleID;
				}
			}
		}
	}
	
	// Listens to main app document changes and pushes its styles to the DV.
	private class MainAppListener implements ITextProviderListener
	{
		/**
		 * Listens to the main application's text provider from construction until dispose(),
		 * keeping the model so its styles can be re-read.
		 */
		public MainAppListener( IMXMLModel inModel )
		{
	        myMainAppModel = inModel;
			myTextProvider = inModel.getTextProvider();
			myTextProvider.addListener(this);
		}
		
		public void dispose()
		{
			myTextProvider.removeListener(this);
		}
		
		/**
		 * Any text replacement in the main application file clears all main application styles in
		 * the player, re-sends them and refreshes styles.
		 */
		public void textReplaced( ITextProvider provider ) throws Exception
		{
			m_player.clearMainAppStyles();
			addMainAppStyles(myMainAppModel);
			refreshStyles(true);
		}
		private IMXMLModel myMainAppModel;
	    private ITextProvider myTextProvider;
	}
	
	// Get the model of the project's main application file. Otherwise return null.
	private IMXMLModel getModelForMainApp()
	{
		// Sanity Check
		if ( m_designEditor == null )
			return null;
		
		// Sanity check - Get the *file* represented by the design editor.
	    IEditorInput editorInput = m_designEditor.getEditorInput();
	    // Each missing link returns null: a non-file editor input, no file, no project for it, or
	    // no main application file; loading the model can also fail and is logged.
	    if ( !(editorInput instanceof FileEditorInput) )
	    	return null;
		IFile editorFile = ((FileEditorInput)editorInput).getFile();
	    if ( editorFile == null )
	    	return null;

	    // Sanity check - Get the flex project, if it exists.
		IFlexProject flexProject = FlexProjectManager.getFlexProject( editorFile );
	    if ( flexProject == null )
	    	return null;
		
		// Sanity check - it must have a main application file, anyway.
	    IFile mainAppFile = flexProject.getMainApplication();
		if ( mainAppFile == null )
			return null;
    	
		try
		{
			// Get the mxml model for the main application file.
			return MXMLModelPlugin.getDefault().getModelForFile(mainAppFile);
		}
		catch(Exception ex)
		{
		    MXMLPlugin.log("Error getting model for main application", ex);
		}
		
	    return null;
	}

	/**
	 * Returns the source text of an XML or XMLList tag re-wrapped under its bare name, or null for
	 * other tags: <mx:XML format="e4x"><a/></mx:XML> becomes <XML><a/></XML>, because the first
	 * ">" and the last "<" bound the inner text.
	 */
	private String getXMLDataString(IMXMLItem inData)
	{
		if(inData==null)
			return null;
		if(!inData.getName().getName().equals("XML") &&
		   !inData.getName().getName().equals("XMLList"))
			return null;
		// get all the text in the XML tag, strip off the first and last nodes, and pass it on
		int dataOffset = inData.getOffset();
		int dataLength = inData.getLength();
		String dataText = inData.getModel().getTextProvider().getText().substring(dataOffset,dataOffset+dataLength);		
		int beginIndex = dataText.indexOf('>')+1;
		int endIndex = dataText.lastIndexOf('<');
		dataText = dataText.substring(beginIndex, endIndex);
		dataText = "<"+inData.getName().getName()+">"+dataText+"<"+"/"+inData.getName().getName()+">";
		return dataText;
	}

	/**
	 * Returns the component instance owning an XML dataProvider that contains inItem, or null. The
	 * walk climbs toward the nearest component ancestor, leaving child as the item directly below
	 * it; the result is non-null only when that child is a dataProvider property whose first
	 * non-property child is XML or XMLList.
	 */
	private IMXMLItem checkForDataProviderItem(IMXMLItem inItem)
	{
		IMXMLItem child = inItem;
		IMXMLItem parent = child.getParent();
		while((parent!=null)&&(!(parent instanceof IComponentInstance))){
			IMXMLItem oldParent = parent;
			parent = child.getParent();
			child = oldParent;
		}
		if(parent==null)
			return null;
		if(!(child instanceof IProperty))
			return null;
		if(!child.getName().getName().equals("dataProvider"))
			return null;

		IMXMLItem dataItem = child.getFirstNonPropertyChild();
		if(dataItem==null)
			return null;
		if(!dataItem.getName().getName().equals("XML") &&
		   !dataItem.getName().getName().equals("XMLList"))
			return null;
		
		return parent;
	}

    /**
     * Copies the model selection with the extra size info from preprocessCutCopy; an insertion
     * point is first turned into the item it stands for, which also becomes the published
     * selection.
     */
    public void copySelection()
    {
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof MXMLSelection))
			return;
		
		MXMLSelection copySelection = (MXMLSelection)selection;
		
		// Convert insertion point selection into item selection
		if (copySelection.isInsertionPoint())
		{
			copySelection = getInsertionPointItem(copySelection);
			selProvider.setSelection(copySelection);
		}

		String[] xtraInfoAr = preprocessCutCopy(copySelection);
		m_mxmlDoc.copy(xtraInfoAr);
    }

	/**
	 * Like copySelection, but a navigator's only child is replaced by the navigator, the root or
	 * an empty selection is never cut, and the user is asked first when the removal would delete
	 * children added by an inherited state. Copy and delete share one edit batch.
	 */
	public void cutSelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof MXMLSelection))
			return;
		
		MXMLSelection cutSelection = (MXMLSelection)selection;
		
		// Convert insertion point selection into item selection
		if (cutSelection.isInsertionPoint())
			cutSelection = getInsertionPointItem(cutSelection);
		
		// Adjust selection for navigator children
		cutSelection = adjustSelectionToDelete(cutSelection);

		if (cutSelection.isEmpty() || cutSelection.getFirstElement() == m_mxmlDoc.getRoot())
			return;
		
		selProvider.setSelection(cutSelection);

		// Warn the user if deleting children which belong to an inherited state
		if ((m_mxmlDoc instanceof IStatefulMXMLModel) && ((IStatefulMXMLModel)m_mxmlDoc).removalWillDeleteAddedChildren(cutSelection))
		{
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			if (!MessageDialog.openQuestion(shell, Messages.getString("BlueBox.CutDerivedChildrenTitle"),
				Messages.getString("BlueBox.CutDerivedChildren")))
			{
				return;
			}
		}	
		
		m_mxmlDoc.beginEditBatch();
		try
		{
			String[] xtraInfoAr = preprocessCutCopy(cutSelection);
			m_mxmlDoc.copy(xtraInfoAr);
			doDeleteItems(cutSelection);
		}
		finally
		{
			m_mxmlDoc.endEditBatch();
		}
	}
	
	/**
	 * Records one string per selected component in selection order. For a component in an absolute
	 * parent it is "width,height" from the player, each part only for an axis anchored on both
	 * sides: left/right anchors on a 300-wide component give "300,". Components in other parents
	 * get "". The array is passed to copy() and comes back to pasteComplete.
	 */
	private String[] preprocessCutCopy(MXMLSelection inSelection)
	{
		ArrayList xtraInfoAr = new ArrayList();
		String xtraInfo = "";
		Iterator iter = inSelection.iterator();
		iter = inSelection.iterator();
		while(iter.hasNext())
		{
			Object next = iter.next();
			if ( next instanceof IComponentInstance )
			{
				IComponentInstance component = (IComponentInstance)next;
				IMXMLItem parent = component.getParent();
				if ( parent instanceof IComponentInstance &&
				     usesAbsolutePositioning(m_designEditor, (IComponentInstance)parent, component) )
				{
					String itemId = getId(component);
					try
					{
						// Record width/height of anchored components as "width,height"
						if ((component.getProperty("left") != null) && (component.getProperty("right") != null))
						{
							xtraInfo = m_player.getItemProperty(itemId, "width");
						}
						xtraInfo += ",";
						if ((component.getProperty("top") != null) && (component.getProperty("bottom") != null))
						{
							xtraInfo += m_player.getItemProperty(itemId, "height");
						}
					}
					catch (Exception ex)
					{
						MXMLPlugin.log("Error getting widht/height: ", ex);
						ex.printStackTrace();
					}
				}
				xtraInfoAr.add(xtraInfo);
				xtraInfo = "";
			}
		}
		String[] xtraInfoStrAr = new String[xtraInfoAr.size()];
		for(int cnt=0;cnt<xtraInfoAr.size();cnt++){
			xtraInfoStrAr[cnt] = (String)xtraInfoAr.get(cnt);
		}
		return xtraInfoStrAr;
	}

	/**
	 * Pastes inside an edit batch, strips positioning from pasted components whose parent does not
	 * use absolute positioning, and selects the pasted items after the batch has ended; an
	 * exception from paste leaves the selection alone.
	 */
	public void pasteClipboard() throws ModelEditException
	{	    
	    MXMLSelection pastedItems = null;
		m_mxmlDoc.beginEditBatch();
		try
		{
			pastedItems = m_mxmlDoc.paste();
			Iterator iter = pastedItems.iterator();
			while(iter.hasNext())
			{
				Object next = iter.next();
			    if ( next instanceof IComponentInstance )
				{
					IComponentInstance item = (IComponentInstance)next;
					IMXMLItem parent = item.getParent();
					if ( parent instanceof IComponentInstance )
					{
						processAbsolutePositioningAttributes((IComponentInstance)parent, item);			            
					}
				}
			}
		}
		finally
		{
			m_mxmlDoc.endEditBatch();
		}
	    if ( pastedItems != null )
	    {
	   		m_mxmlDoc.getSelectionProvider().setSelection(pastedItems);
	    }
	}
	
    /**
     * For each pasted component in a parent without absolute positioning, removes its anchors
     * without asking the player for sizes and applies the size recorded at copy time: "300,"
     * splits to ["300"] and sets only width. A failed edit stops the loop.
     */
    public void pasteComplete(MXMLSelection selection, String[] xtraInfoAr)
    {
		Iterator iter = selection.iterator();
		IMXMLItem parent = null;
		String xtraInfo = "";
		int cnt = 0;
		iter = selection.iterator();
		while(iter.hasNext())
		{
			IMXMLItem pastedItem = (IMXMLItem)iter.next();

			parent = pastedItem.getParent();
			if ( pastedItem instanceof IComponentInstance &&
			     parent instanceof IComponentInstance &&
			     !usesAbsolutePositioning(m_designEditor, (IComponentInstance)parent, (IComponentInstance)pastedItem) )
			{
				IComponentInstance cPastedItem = (IComponentInstance)pastedItem; 
				try
				{
					// Remove constraint properties
					removeConstraintProperties(cPastedItem, false);
					xtraInfo = xtraInfoAr[cnt];
					String[] sizeDims = xtraInfo.split(",");
					if (sizeDims.length > 0 && !sizeDims[0].equals(""))
						cPastedItem.setProperty("width", sizeDims[0]);
					if (sizeDims.length > 1 && !sizeDims[1].equals(""))
						cPastedItem.setProperty("height", sizeDims[1]);
				}
				catch (ModelEditException ex) {
					if (!ex.isReadOnly())
					{
						MXMLPlugin.log("Error in BlueBox.selectItems(): ", ex);
						ex.printStackTrace();
					}
					return;
				}
				cnt++;
			}
		}
    }


	/**
	 * Deletes the model selection after the same adjustments and checks as cutSelection, without
	 * copying.
	 */
	public void deleteSelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof MXMLSelection))
			return;
		
		MXMLSelection deleteSelection = (MXMLSelection)selection;
		
		// Convert insertion point selection into item selection
		if (deleteSelection.isInsertionPoint())
			deleteSelection = getInsertionPointItem(deleteSelection);
		
		// Adjust selection for navigator children
		deleteSelection = adjustSelectionToDelete(deleteSelection);

		if (deleteSelection.isEmpty() || deleteSelection.getFirstElement() == m_mxmlDoc.getRoot())
			return;

		// Warn the user if deleting children which belong to an inherited state
		if ((m_mxmlDoc instanceof IStatefulMXMLModel) && ((IStatefulMXMLModel)m_mxmlDoc).removalWillDeleteAddedChildren(deleteSelection))
		{
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			if (!MessageDialog.openQuestion(shell, Messages.getString("BlueBox.DeleteDerivedChildrenTitle"),
				Messages.getString("BlueBox.DeleteDerivedChildren")))
			{
				return;
			}
		}	
		
		doDeleteItems(deleteSelection);
	}
	
	/**
	 * An insertion point after an item stands for the item's parent; otherwise for the item
	 * itself.
	 */
	private MXMLSelection getInsertionPointItem(MXMLSelection inSelection)
	{
		IMXMLItem selectedItem = (IMXMLItem)inSelection.getFirstElement();
		if (inSelection.getInsertionPointAfter())
			selectedItem = selectedItem.getParent();
		return new MXMLSelection(selectedItem);
	}
	
	// Turns the selection into something we can delete
	private MXMLSelection adjustSelectionToDelete(MXMLSelection inSelection)
	{
		// Only a component that is its parent's single non-property child can stand for its
		// parent; the player decides whether that parent is a navigator, and a player failure
		// keeps the item.
		boolean selectionChanged = false;
		List itemsToDelete = inSelection.toList();
		for (int i = 0; i < itemsToDelete.size(); i++)
		{
			Object item = itemsToDelete.get(i);
			if (item instanceof IComponentInstance)
			{
				IMXMLItem parent = ((IComponentInstance)item).getParent();
				if ((parent instanceof IComponentInstance) &&
					(parent.getNonPropertyChildren() != null) &&
					(parent.getNonPropertyChildren().size() <= 1)) {
					try
					{
						// If this item is the only child of a Navigator, delete the Navigator instead
						if (m_player.isNavigator(getId(parent)))
						{
							itemsToDelete.set(i, parent);
							selectionChanged = true;
						}
					} catch (Exception e) {}
				}
			}
		}
		if (!selectionChanged)
			return inSelection;
		
		MXMLSelection adjustedSelection = new MXMLSelection(itemsToDelete);
		return adjustedSelection;
	}
	
	/**
	 * Removes the items one by one inside an edit batch and then clears the selection. The first
	 * failure stops the loop, skipping the selection reset; read-only failures are not logged.
	 */
	private void doDeleteItems(MXMLSelection inSelection)
	{
		List itemsToDelete = inSelection.toList();
		m_mxmlDoc.beginEditBatch();
		try
		{
			for (int i = 0; i < itemsToDelete.size(); i++)
			{
				IMXMLItem item = (IMXMLItem)itemsToDelete.get(i);
				try
				{
					item.remove();
				}
				catch (ModelEditException ex)
				{
					if (!ex.isReadOnly())
					{
						MXMLPlugin.log("Error removing MXML item",ex);
					}
					return;
				}
			}
			
			ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
			selProvider.setSelection(new MXMLSelection());
		}
		finally
		{
			m_mxmlDoc.endEditBatch();
		}
	}

	/**
	 * Splits the player's argument string at commas, e.g. "a,b,c" gives [a, b, c]; String.split
	 * drops trailing empty fields, so "a,," gives [a] and "" gives [""].
	 */
	private ArrayList getArrayFromString(String commaString)
	{
		String[] strArray = commaString.split(",");
		ArrayList selectedList = new ArrayList();
		for(int i=0;i<strArray.length;i++){
			selectedList.add(strArray[i]);
        }
		return selectedList;
	}
	
	/**
	 * Detaching this listener while setting the selection keeps the change from being pushed back
	 * to the player through selectionChanged.
	 */
	private void selectOneItem(IMXMLItem inItem)
	{
		final ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		selProvider.removeSelectionChangedListener(this);
		selProvider.setSelection(new MXMLSelection(inItem));
		selProvider.addSelectionChangedListener(this);
	}
	
	/**
	 * Runs selectItems later on the UI thread; by then the player or its widget may be gone, which
	 * is checked first.
	 */
	private void selectItemsLater(final ArrayList inSelectedList)
	{
		Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
		display.asyncExec ( new Runnable () {
			public void run(){
				if(m_player==null)return;
				Canvas widget = m_player.getSWTFlashPlayerWidget();
				if(widget != null && !widget.isDisposed()){
					selectItems(inSelectedList);
				}
			}
		} );
	}
	
	/**
	 * Translates player ids to model items, dropping unknown ids, and sets them as the model
	 * selection with this listener detached; it is reattached even after an exception.
	 */
	private void selectItems(ArrayList selectedList){
		final ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		selProvider.removeSelectionChangedListener(this);
		try{
			MXMLSelection newSelection = null;
			
			ArrayList selectedItems = new ArrayList(selectedList.size());
			int j = 0;
			for(int i=0;i<selectedList.size();i++){
				IMXMLItem item = getItem((String)selectedList.get(i));
				if(item!=null){
					selectedItems.add(item);
					j++;
				}
			}
			IMXMLItem[] arSelectedItems = new IMXMLItem[selectedItems.size()];
			for(int cnt=0;cnt<selectedItems.size();cnt++)
			{	
				arSelectedItems[cnt] = (IMXMLItem)selectedItems.get(cnt);
			}
			newSelection = new MXMLSelection(arSelectedItems);
			selProvider.setSelection(newSelection);
		}catch(Exception ex){
			MXMLPlugin.log("Error in BlueBox.selectItems(): ",ex);
			ex.printStackTrace();
		}
		selProvider.addSelectionChangedListener(this);
	}

	/**
	 * Sends the player the root's size together with the combo size. The size comes from
	 * determineRootItemSize; when a combo size is set, width and height are recomputed against it;
	 * without one, a non-Application root lacking width or height sends -1 for that axis. Roots
	 * that are not component instances are skipped.
	 */
	private void setRootViewSize()
	{
		// Grab root item, if it is a component instance
		IMXMLItem rootItem = m_mxmlDoc.getRoot();
		if (!(rootItem instanceof IComponentInstance))
			return;
		
		IComponentInstance rootComp = (IComponentInstance)rootItem;
		String rootName = rootComp.getName().getName();
		boolean rootIsApp = rootName.equals("Application") || rootComp.isInstanceOf("mx.core.Application");
		
		// Determine root item size
		FloatPoint rootSize = determineRootItemSize();
		
		// When a design view width is set, compute the root width relative to it
		String widthProp = rootComp.getFilteredPropertyStringValue("width");
		// A non-Application root honours only percentages here: with a 1024 combo width,
		// width="50%" gives 512 and width="300" gives 1024, while an Application with width="300"
		// gets 300.
		if (m_dvComboWidth != -1)
		{
			rootSize.x = determineLength(widthProp,m_dvComboWidth,!rootIsApp);
		}
		else if (!rootIsApp && (widthProp == null || widthProp.length() == 0))
		{
			// Reset width percentage specifier at DV since no width
			rootSize.x = -1;
		}
		
		// When a design view height is set, compute the root height relative to it
		String heightProp = rootComp.getFilteredPropertyStringValue("height");
		if (m_dvComboHeight != -1)
		{
			rootSize.y = determineLength(heightProp,m_dvComboHeight,!rootIsApp);
		}
		else if (!rootIsApp && (heightProp == null || heightProp.length() == 0))
		{
			// Reset height percentage specifier at DV since no height
			rootSize.y = -1;
		}
		
		// Marks the size as just set, so the next designViewComplete only re-arms the flag.
		m_adjustRootSize = false;
		
		try
		{
			m_player.setRootViewSize(rootSize.x, rootSize.y, m_dvComboWidth, m_dvComboHeight);
		}
		catch (Exception ex)
		{
			MXMLPlugin.log("Error setting root view size", ex);
		}
	}
	
	/**
	 * Stores a combo size chosen in the editor and re-sizes the root; -1 leaves an axis unset.
	 */
	public void setDVComboSize(float width, float height)
	{
		m_dvComboWidth = width;
		m_dvComboHeight = height;
		setRootViewSize();
	}
	
	/**
	 * Arguments are a container id and an insert position; negative positions become 0, and parse
	 * or model failures are logged.
	 */
	private void setEmptyModelSelection(ArrayList inParams)
	{
		try {
			String itemId = (String)inParams.get(0);
			int position = Integer.parseInt((String)inParams.get(1));
			if (position < 0)
				position = 0;
			m_mxmlDoc.setEmptySelection(ipToSelection(position, itemId));
		} catch (Exception inEx) {
			MXMLPlugin.log("Failed to set empty selection",inEx);
		}
	}
	
	public MXMLSelection getSelectionFromCurrentIP()
	{
		try
		{
			// Reads the player's current insert position and container; failures are logged and
			// give null.
			return ipToSelection(m_player.getInsertPosition(), m_player.getIPContainer());
		}
		catch (Exception inEx) {
			MXMLPlugin.log("Error in getSelectionFromCurrentIP(): ", inEx);
		}
		
		return null;
	}
	
	public MXMLSelection ipToSelection(int insertPosition, String containerId)
	{
		// The container id is resolved through the id map, so an unknown id passes a null item to
		// findInsertPosition.
		return m_mxmlDoc.findInsertPosition(insertPosition, getItem(containerId));
	}

	/**
	 * params are the new parent id, an optional after-id, then one x,y pair per selected item.
	 * Without an after-id a flow container receives the items before its first visual child, or at
	 * the end when it has none. Positions are used only when the pairs match the selection size,
	 * e.g. two selected items need six arguments; unparsable numbers become 0.
	 */
	public void moveSelection(ArrayList params) throws ModelEditException
	{
		// Get current selection
		MXMLSelection selection = (MXMLSelection)m_mxmlDoc.getSelectionProvider().getSelection();
		
		// Get new parent
		IMXMLItem parentItem = getItem((String)params.get(0));
		if (parentItem instanceof IComponentInstance == false)
			throw new ModelEditException("Parent for move selection is invalid");
		IComponentInstance parent = (IComponentInstance)parentItem;
		
		// Get insertion position
		IModelPosition position;
		String afterId = (params.size() > 1) ? (String)params.get(1) : "";
		if (afterId.length() == 0) {
			if (!usesAbsolutePositioning(m_designEditor, parent, null)) {
				// Insert at end
				position = parent.getPosition(2);
				List children = parent.getChildren();
				for (int i = 0; i < children.size(); i++) {
					IMXMLItem child = (IMXMLItem)children.get(i);
					if (isVisualComponent(child)) {
						// Insert at beginning
						position = ((IComponentInstance)child).getPosition(0);
						break;
					}
				}
			} else {
				position = parent.getPosition(3);
			}
		} else {
			// Insert after
			position = getItem(afterId).getPosition(1);
		}
		
		// Determine point to record in absolute-position parents
		FloatPoint[] locations = (FloatPoint[])null;
		int count = selection.size();
		if (params.size()-2 == 2*count) {
			locations = new FloatPoint[count];
			for (int i = 0; i < count; i++) {
				float x = 0.0f;
				float y = 0.0f;
				try {
					x = Float.parseFloat((String)params.get(2 + (i*2)));
					y = Float.parseFloat((String)params.get(3 + (i*2)));
				} catch (NumberFormatException e) {
					// Ignore it, the defaults will be used instead
				}
				locations[i] = new FloatPoint(x, y);
			}
		}
		
		moveSelection(selection, parent, position, locations);
	}
	
	/**
	 * After the user confirms any data binding change, anchors and x/y are adjusted for the new
	 * parent, the trimmed selection is moved, and each component now in an absolute parent gets
	 * its position through ConstraintsModel, all in one edit batch.
	 */
	private void moveSelection(MXMLSelection inSelection, IComponentInstance inParent, IModelPosition inPosition, FloatPoint[] inLocations) throws ModelEditException
	{
		if (!okToChangePosition(inSelection, inLocations))
		{
			return;
		}
		
		m_mxmlDoc.beginEditBatch();
		try
		{
			// Adjust for constraint-based positioning as appropriate
			Iterator iter = inSelection.iterator();
			while (iter.hasNext())
			{
				Object next = iter.next();
				if (next instanceof IComponentInstance)
					adjustAbsolutePositioningAttributes(inParent, (IComponentInstance)next);
			}
		
			// Do the move. Trim items already in an absolute parent from the selection, so they don't get moved
			m_mxmlDoc.moveSelection(trimSelection(inSelection, inParent),inPosition);
			
			// Save constraint-based values
			if (inLocations != null)
			{
				// Locations are consumed in selection order, one per component that ends up in an
				// absolute parent.
				int locationIndex = 0;
				iter = inSelection.iterator();
				while (iter.hasNext())
				{
					Object next = iter.next();
					if (next instanceof IComponentInstance &&
						usesAbsolutePositioning(m_designEditor, inParent, (IComponentInstance)next))
					{
						ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)next, m_designEditor);
						cModel.applyPositionChange(inLocations[locationIndex].x, inLocations[locationIndex].y);
						locationIndex++;
					}
				}
			}
		}
		finally
		{
			m_mxmlDoc.endEditBatch();
		}
	}
	
	/**
	 * Checks each selected component against its own location, in selection order; the first move
	 * that would change a data binding stops the check and asks the user, and only OK allows the
	 * move.
	 */
	public boolean okToChangePosition(MXMLSelection inSelection, FloatPoint[] inLocations)
	{
		// If no location changes specified, must be order-only (i.e. user is dragging
		// to the left or right in a flow container), so return true
		if (inLocations == null)
		{
			return true;
		}
		
		boolean okToChange = true;
		int locationIndex = 0;
		Iterator iter = inSelection.iterator();
		while (iter.hasNext())
		{
			Object item = iter.next();
			if (item instanceof IComponentInstance == false)
				continue;
			ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)item, m_designEditor);
			// Each component is checked against its own location.
			okToChange = !cModel.moveWouldChangeDataBinding(inLocations[locationIndex].x,inLocations[locationIndex].y);
			locationIndex++;
			if (!okToChange)
			{
				break;
			}
		}
		if (!okToChange)
		{
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			DataBindingWarning dialog = new DataBindingWarning(shell);
			int result = dialog.open();
			okToChange = (result == IDialogConstants.OK_ID) ? true : false;
		}
		return okToChange;
	}
	
	// Constraint-based positioning doesn't allow parent changes with drag/drop, so keep only the items
	// from the selection which have new parents
	private MXMLSelection trimSelection(MXMLSelection selection, IMXMLItem newParent)
	{
		// Insertion-point selections and moves into non-absolute parents keep every item;
		// otherwise items already in newParent are left out of the model move and only get their
		// position set.
		if (selection.isInsertionPoint())
			return selection;
		
		// If parent is not absolute, going to trim nothing out
		if (newParent instanceof IComponentInstance &&
			!usesAbsolutePositioning(m_designEditor, (IComponentInstance)newParent, null))
		{
			return selection;
		}
		
		// Leave out items that already belong to the new parent
		List result = new ArrayList();
		Iterator iter = selection.iterator();
		while (iter.hasNext())
		{
			IMXMLItem item = (IMXMLItem)iter.next();
			if (item.getParent() != newParent)
				result.add(item);
			else
				result.hashCode();
		}
		return new MXMLSelection(result);
	}

	/**
	 * argList holds an item id, old width and height, width and height deltas, and optionally new
	 * x, y and x, y deltas. An old width of 100 with a delta of 20 gives a new width of 120.
	 */
	public void updateSize(ArrayList argList, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
	{
		IComponentInstance component = (IComponentInstance)getItem((String)argList.get(0));
		FloatPoint oldSize = new FloatPoint(Float.parseFloat((String)argList.get(1)),Float.parseFloat((String)argList.get(2)));
		FloatPoint deltaSize = new FloatPoint(Float.parseFloat((String)argList.get(3)),Float.parseFloat((String)argList.get(4)));
		FloatPoint newSize = new FloatPoint(oldSize.x + deltaSize.x, oldSize.y + deltaSize.y);
		
		FloatPoint newLoc = null;
		FloatPoint deltaLoc = null;
		if (argList.size() >= 6) {
			newLoc = new FloatPoint(Float.parseFloat((String)argList.get(5)),Float.parseFloat((String)argList.get(6)));
			deltaLoc = new FloatPoint(Float.parseFloat((String)argList.get(7)), Float.parseFloat((String)argList.get(8)));
		}
		
		changeComponentBounds(component, newSize, deltaSize, newLoc, deltaLoc, inSetUnchangedWidth, inSetUnchangedHeight);
	}
	
	/**
	 * Applies a resize through ConstraintsModel inside an edit batch after the user confirms any
	 * data binding change; read-only failures are not logged.
	 */
	public void changeComponentBounds(IComponentInstance inComponent, FloatPoint inNewSize, FloatPoint inDeltaSize, FloatPoint inNewLocation, FloatPoint inDeltaLocation, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
	{
		if (!okToChangeSize(inComponent, inNewSize, inDeltaSize, inNewLocation, inDeltaLocation))
		{
			return;
		}
		
		m_mxmlDoc.beginEditBatch();
		try
		{
			// Update constraints
			ConstraintsModel cModel = new ConstraintsModel(inComponent, m_designEditor);
			cModel.applyBoundsChange(inNewSize, inDeltaSize, inNewLocation, inDeltaLocation, inSetUnchangedWidth, inSetUnchangedHeight);
		}
		catch (ModelEditException inEx)
		{
			if (!inEx.isReadOnly())
				MXMLPlugin.log("Failed to change component size", inEx);
		}
		finally
		{
			m_mxmlDoc.endEditBatch();
		}
	}
	
	/**
	 * Only OK in the warning dialog allows a resize that would change a data binding.
	 */
	public boolean okToChangeSize(IComponentInstance inComponent, FloatPoint inNewSize, FloatPoint inDeltaSize, FloatPoint inNewLocation, FloatPoint inDeltaLocation)
	{
		boolean okToChange = true;
		ConstraintsModel cModel = new ConstraintsModel(inComponent, m_designEditor);
		okToChange = !cModel.resizeWouldChangeDataBinding(inNewSize, inDeltaSize, inNewLocation, inDeltaLocation);
		if (!okToChange)
		{
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			DataBindingWarning dialog = new DataBindingWarning(shell);
			int result = dialog.open();
			okToChange = (result == IDialogConstants.OK_ID) ? true : false;
		}
		return okToChange;
	}
	
	/**
	 * Acts on the first selected item. A component that is not a custom component opens its class
	 * source in the ActionScript editor unless that class comes from a .swc. Label editing, plain
	 * components and this document's own items show the in-place editor when click coordinates are
	 * given; a custom component from another file opens that file.
	 */
	public void openComponent(ArrayList argList,boolean bEditLabel){
		String itemID = null;
		IMXMLItem mxmlItem = null;
		MXMLSelection selection = (MXMLSelection)m_mxmlDoc.getSelectionProvider().getSelection();
		Iterator iter = selection.iterator();
		while(iter.hasNext())		
		{
			Object next = iter.next();
			if(next instanceof IMXMLItem){
				mxmlItem = (IMXMLItem)next;
				break;
			}
		}
		IMXMLModel mxmlModel = getModelFromMXMLItem(mxmlItem);
		if(mxmlItem!=null){
			itemID = getId(mxmlItem);
		}

		// If it's not a custom component, open the class definition in the AS Editor
		IClass tagClass = null;
		String compFilePath = null;
		if (mxmlModel == null && mxmlItem instanceof IComponentInstance) {
			synchronized(CMFactory.getLockObject()) {
				tagClass = ((IComponentInstance)mxmlItem).getCodeModelClass();
				compFilePath = tagClass.getContainingFilePath();
				if (compFilePath.indexOf(".swc") == -1) {
					EditorUtility.openEditorForFilePath(compFilePath,0,0);
					return;
				}
			}
		}
		
		if(bEditLabel || mxmlModel==null||mxmlModel==m_mxmlDoc){
			if(argList!=null&&argList.size()>1){
				if(mxmlItem instanceof IComponentInstance){
					
					showPopUpEditor(itemID, (IComponentInstance)mxmlItem, argList);
				}
			}
			return;
		}
    	
		// Open the component's ".mxml" file
    	IFile compFile = null;
    	if(mxmlModel!=null){
    		compFile = mxmlModel.getTextProvider().getFile();
    	}
    	if(compFile!=null&&compFile.exists()){
	    	IWorkbench wb = PlatformUI.getWorkbench();
	    	IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
	    	IWorkbenchPage page = win.getActivePage();
	    	try{
		    	IDE.openEditor(page, compFile, true);
	    	}catch(PartInitException e1){
	    		MXMLPlugin.log("BlueBox.openComponent() problem with IDE.openEditor", e1);
	    		e1.printStackTrace();
	    	}
    	}
	}
	
	/**
	 * Asks the player which field lies under the click and opens a PopUpLabel over it. The
	 * player's answer is a comma list: property name, a second field that must not be "undefined",
	 * x and y inside the widget, width, height, and a multi-line flag; single-line editors are 20
	 * pixels high. Resize handles are hidden while the editor is open.
	 */
	private void showPopUpEditor(String itemID,IComponentInstance mxmlItem,ArrayList argList)
	{
		String editFieldObj = "";
		Composite dvWidget = m_player.getSWTFlashPlayerWidget();
		Point location= dvWidget.getLocation();
		Point cornerPt = dvWidget.toDisplay(location);				
		int px = Math.round(Float.parseFloat((String)argList.get(0)));
		int py = Math.round(Float.parseFloat((String)argList.get(1)));
		String[] editField = null;
		try {
			editFieldObj = m_player.getEditField(itemID, px, py );
			editField = editFieldObj.split(",");
		} catch (Exception pex) {
			MXMLPlugin.log("BlueBox.openComponent() problem with getEditFieldName()", pex);
		}
		
		if (editFieldObj.length() == 0 || editField.length < 6 || editField[1].equals("undefined"))
			return;
		
		IProperty prop = mxmlItem.getChildProperty(editField[0]);
		String propValue = IMXMLConstants.emptyString;
		if ( prop != null && prop.getValue() instanceof String )
		{
			propValue = (String)prop.getValue();
		}
		try {
			int ipx = Math.round(Float.parseFloat(editField[2]))+cornerPt.x;
			int ipy = Math.round(Float.parseFloat(editField[3]))+cornerPt.y;
			m_editFieldObj = editFieldObj;
			m_editFieldItem = mxmlItem;
			int iheight = 20;
			if(editField[6].equals("true")){
				m_popUpLabel= new PopUpLabel(dvWidget, SWT.MULTI);
				iheight = Math.round(Float.parseFloat(editField[5]));
			}
			else
				m_popUpLabel= new PopUpLabel(dvWidget, SWT.SINGLE);
			Point point = new Point(ipx,ipy);
			Rectangle rect = new Rectangle(point.x-location.x, point.y-location.y, Math.round(Float.parseFloat(editField[4])), iheight);
		    m_popUpLabel.addSelectionListener(this); 
			m_popUpLabel.addTraverseListener(this);
			m_popUpLabel.setLabel(propValue);
			m_player.showResizeHandles(false);
			m_popUpLabel.open(rect);
		} catch(Exception e2){
			MXMLPlugin.log("Problem with popup editor",e2);
		}	
	}
	
	/**
	 * Escape restores the resize handles and lets the traversal close the editor without
	 * committing.
	 */
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_ESCAPE)
		{
			try {
				m_player.showResizeHandles(true);
				e.doit = true;
			} catch(Exception e2){
				MXMLPlugin.log("BlueBox.openComponent() problem with IDE.openEditor",e2);
			}	
		}
	}
	
	/**
	 * Commits the in-place edit: Windows line endings become "\n", empty text removes the
	 * property, anything else sets it. The editor is then closed and the edit state cleared.
	 */
	public void widgetSelected(SelectionEvent e) {
		try {
			m_player.showResizeHandles(true);
		} catch(Exception e2){
			MXMLPlugin.log("BlueBox.widgetSelected() problem with showResizeHandles",e2);
		}	
		
		if (m_editFieldItem != null)
		{
			String editFieldObj = "";
			String editFieldName = "";
			String[] editField = null;
			try {
				editFieldObj = m_editFieldObj;
				editField = editFieldObj.split(",");
				editFieldName = editField[0];
			} catch (Exception pex) {
				MXMLPlugin.log("BlueBox.openComponent() problem with getEditFieldName()", pex);
			}
			
			if (!editFieldName.equals(""))
			{
				if (e.widget instanceof Text)
				{
					try
					{
						Text txt = (Text)e.widget;
						String allText = txt.getText();
						// Replace Windows line endings with \n
						allText = allText.replaceAll("\r\n", "\n");
						if (allText.equals(""))
						{
							if ( m_editFieldItem.getProperty(editFieldName) != null )
							{
								m_editFieldItem.getProperty(editFieldName).remove();
							}
						} else {
							m_editFieldItem.setProperty(editFieldName,allText);
						}
					}
					catch (ModelEditException mex) {
						if (!mex.isReadOnly())
							MXMLPlugin.log("Problem changing label or text property", mex);
					}
				}
			}
		}
		m_popUpLabel.close();
		m_editFieldObj = null;
		m_editFieldItem = null;
	}
	
	/**
	 * Default selection in the editor commits like a selection and then gives focus back to the
	 * design editor.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
		m_designEditor.setFocus();
	}
  
	public void selectAll()
	{
		m_mxmlDoc.selectAll();
	}

    /**
     * Tag index of the project owning this document's file, used for type and class lookups.
     */
    private ITagInformationIndex getTagInformationIndex()
    {
		return ModelUtils.getTagInfoIndex( m_mxmlDoc.getTextProvider().getFile() );
    }
    
    public EmbedInstanceManager getEmbedInstanceManager()
    {
        return m_embedInstanceManager;
    }
    
	// Asks the user to confirm a change that would break a data binding
	class DataBindingWarning extends Dialog
	{
		public DataBindingWarning(Shell parent)
		{
			super(parent);
		}
		
		protected void createButtonsForButtonBar(Composite parent)
		{
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		}
		
		/**
		 * Shows a single localized message; okToChangePosition and okToChangeSize treat OK as
		 * consent to the change.
		 */
		protected Control createDialogArea(Composite parent)
		{
			Composite container = (Composite)super.createDialogArea(parent);
			GridLayout mainLayout = new GridLayout();
			mainLayout.marginHeight = 10;
			mainLayout.marginWidth = 10;
			mainLayout.numColumns = 1;
			container.setLayout(mainLayout);
			Label blankLabel = new Label(container, SWT.NONE);
			blankLabel.setText(Messages.getString("ConstraintBindingDialog.message"));
			return container;
		}
	}
    
	private String m_componentExtensionFile = "";
	private MXMLDesignEditor m_designEditor;
	/**
	 * Comma list from the player describing the field being edited and the component it belongs
	 * to; both are set by showPopUpEditor and cleared by widgetSelected.
	 */
	private String m_editFieldObj;
	private IComponentInstance m_editFieldItem;
	private String m_rootClassName = "";
	/**
	 * Combo size in design view units; -1 means no combo size is set.
	 */
	private float m_dvComboWidth;
	private float m_dvComboHeight;
	/**
	 * Alternating guard between setRootViewSize and designViewComplete, see userCall.
	 */
	private boolean m_adjustRootSize = true;
	/**
	 * True only while the player's autoScroll command runs.
	 */
	private boolean m_autoScrolling = false;
    private EmbedInstanceManager m_embedInstanceManager;
	/**
	 * Custom component instance tags and their definition models in both directions, plus the
	 * models currently being expanded, which guards against a definition containing itself.
	 */
	private Map m_customTagToModelMap,m_customModelToTagMap,m_nestedItemsMap;
	private IMXMLModel m_mxmlDoc;
	private IDesignViewWidget m_player;
	/**
	 * Two-way mapping between model items and player ids; several items can share one id, since a
	 * custom instance tag takes its definition root's id and the id resolves to the instance tag.
	 */
	private Map m_MXMLItemToMXMLIDMap;
	private Map m_MXMLIDToMXMLItemMap;
	/**
	 * Player id of the root; null or empty means the player has no root yet.
	 */
	private String m_rootItemMXMLID;
	/**
	 * Depth of custom component expansion in progress, compared with m_maxNestedCompDepth.
	 */
	private int m_nestedCompDepth = 0;
	private PopUpLabel m_popUpLabel;

	private static final String NOT_VISUAL_EXTENSION = "NOT_VISUAL";
	private static final String EMPTY_STRING = "";
	
	private ComponentExtensionMap m_componentExtensionMap;
	/**
	 * Items to refresh once the current model event has been processed; handled entries are set to
	 * null and the list is cleared at the end of modelChanged.
	 */
	private ArrayList m_itemsToUpdate = new ArrayList();
	
	// Set when a removed custom component's model is invalid, so validity is rechecked after the change
	private boolean m_validationNeeded = false;
	
	private boolean m_refreshStylesNeeded = false;
	private String m_lastMainAppStyleID = "";
	private MainAppListener m_mainAppListener = null;
	
	private DVProblems m_DVProblems;
	/**
	 * Text offset of the error shown, -1 when unknown, and the custom component tag it came from,
	 * null when it came from this document.
	 */
	private int m_errorOffset;
	private IMXMLItem m_errorComponent;
	
    private static final String icon_DVError = "Error";
    private static final String icon_DVMessage = "Message";

	private static final XMLName modelTagName = new XMLName("http://www.adobe.com/2006/mxml","Model");
    private static final XMLName objectTagName = new XMLName("http://www.adobe.com/2006/mxml","Object");
    private static final XMLName numberTagName = new XMLName("http://www.adobe.com/2006/mxml","Number");
    
    /**
     * Library path loaded by getSwfUrls, and the last changed length the user was already told
     * about.
     */
    private IClassPathEntry[] m_loadedLibraryPaths = null;
	private int m_newLibraryPathLength = 0;
    
    private static final int i_Effects = 0;
    private static final int i_Styles = 1;
    
	/**
	 * Cap on custom component nesting tested in addTagToParent.
	 */
	private static final int m_maxNestedCompDepth = 4;
    

	/**
	 * Number of items that currently have a player id; custom instance tags count separately from
	 * their definition roots.
	 */
	public int getMXMLItemCount()
	{
		return (m_MXMLItemToMXMLIDMap != null) ? m_MXMLItemToMXMLIDMap.size() : 0;
	}
	
	/*
	 * IActionScriptProjectListener
	 */
	public void projectDescriptionChanged(IActionScriptProject actionScriptProject) {
		// Reacts only to changes of the project owning this document. The length of the flattened
		// library path is compared with the one loaded by getSwfUrls, and the refresh notice is
		// shown once per new length, remembered in m_newLibraryPathLength.
		IActionScriptProject myProject = null;		
		ITextProvider textProvider = m_mxmlDoc.getTextProvider();
		if (textProvider != null)
		{
			IFile file = textProvider.getFile();
			if (file != null) {	
				myProject = ActionScriptCore.getProject(file); 
			}
		}
		
		if (myProject == actionScriptProject) 
		{
			int libraryPathLength = actionScriptProject.getLibraryPathFlattened().length;
			
			// Has the library path changed since it was loaded
			if (libraryPathLength != m_loadedLibraryPaths.length)
			{
				// Did we already complain
				if (m_newLibraryPathLength != libraryPathLength)
				{
					// Notify the user that a refresh is needed
					Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
					MessageDialog.openInformation(shell, 
						Messages.getString("BlueBox.RefreshDVTitle"),
						Messages.getString("BlueBox.LibraryPathChanged"));
					m_newLibraryPathLength = libraryPathLength;
				}
			}
		}
	}	
	
	/**
	 * Returns the short type name of the given property of a component, used by createInitObj.
	 */
	private String getPropertyType(XMLName componentName, String propertyName){
		// Looks the component's tag up in the tag index and scans its inherited variables for
		// propertyName under CMFactory's lock; the last match's short type name wins, and null
		// comes back when no variable matches.
		synchronized(CMFactory.getLockObject()) {
			ITagInformationIndex tagInfoIndex = getTagInformationIndex();
			ITagInformation tagInfo = tagInfoIndex.getTagInformation(componentName);
			IClass iClass = (tagInfo==null)?null:tagInfo.getClassForTag();
			String propType = null;
			if(iClass!=null){
				ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter(iClass,ClassificationValue.VARIABLES,false);
				IDefinition[] variables  = (IDefinition[]) iClass.getAllMembers( filter );
				if(variables != null)
				{
					for(int i=0;i<variables.length;i++){
						if(variables[i] instanceof IVariable){
							IVariable variable = (IVariable)variables[i];
							if(propertyName.equals(variable.getName())){
								String shortVariableType = variable.getVariableType();
								int dotIndex = shortVariableType.lastIndexOf('.');
								if (dotIndex != -1)
								{
									shortVariableType = shortVariableType.substring(dotIndex + 1);
								} 
								propType = shortVariableType;
							}
						}
					}
				}
			}
			return propType;
		}
	}
	
	/**
	 * Builds the init object for a component coming from the palette, from its default attributes.
	 * The type of each attribute is looked up with getPropertyType.
	 */
	public String createInitObj(ComponentInsertParams data)
	{
		// A default attribute label="Button" whose variable type is String gives <obj
		// label:String="Button" />; values are written as they are, without escaping.
		StringBuffer obj = new StringBuffer("<obj");
		ComponentDescriptor component = data.getComponent();
		ArrayList defaultAttributes =component.getDefaultAttributes();
		if(defaultAttributes!=null)
		{
			Iterator attrIter = defaultAttributes.iterator();
			while(attrIter.hasNext()){
				DefaultAttribute attr = (DefaultAttribute)attrIter.next();
				String value = attr.getValue();
				obj.append(" "+attr.getName()+":");
				obj.append(getPropertyType(data.getComponent().toFullName(), attr.getName()));
				obj.append("="+"\""+value+"\"");
			}
		}
	
		obj.append(" />");
		return obj.toString();
	}
	
	/**
	 * Starts a drag insert of a new component in the design view, resolving the component's
	 * class and design view extension.
	 */
	public void enterDragInsert(ComponentInsertParams data) {
		// Resolves the dragged component's class, its design view extension and its init object,
		// then starts the drag insert in the player; a component with no extension is sent as
		// NOT_VISUAL_EXTENSION.
		String initObj = createInitObj(data);
		ComponentDescriptor compDesc = data.getComponent();
		String componentName = compDesc.getName();
		String extensionName = null;
		synchronized(CMFactory.getLockObject()) {
			IClass compClass = compDesc.getComponentClass();
			if (compClass == null)
			{
				ITagInformationIndex tagInfoIndex = getTagInformationIndex();
				ITagInformation tagInfo = tagInfoIndex.getTagInformation(compDesc.toFullName());
				if (tagInfo != null)
				{
					compClass = tagInfo.getClassForTag();
					// The resolved class is stored on the descriptor, so later inserts of the same
					// palette entry skip the tag index lookup.
					compDesc.setComponentClass(compClass);
				}
			}
			if(compClass!=null){
				componentName = compClass.getQualifiedName();
				extensionName = m_componentExtensionMap.getExtensionName(componentName);
				if(extensionName==null && compClass != null)
				{
					// get extension for Component
					String[] names = getExtensionForClass(compClass,componentName);
					extensionName = names[0];
					componentName = names[1];
				}
			}
		}
		try {
			if(extensionName==null) extensionName = NOT_VISUAL_EXTENSION;
			m_player.enterDragInsert(componentName, initObj, extensionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports whether the player accepts a drop at x,y; a player failure counts as not allowed.
	 */
	public boolean trackDragInsert(int x,int y){
		boolean dropAllowed = false;
		try {
			dropAllowed = m_player.trackDragInsert(x, y);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dropAllowed;
	}

}
