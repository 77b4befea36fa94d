package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.codemodel.common.ITagConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designview.DesignViewCommander;
import com.adobe.flexbuilder.designview.LibrarySwcLoader;
import com.adobe.flexbuilder.mxml.editor.MXMLEditor;
import com.adobe.flexbuilder.mxml.editor.design.ComponentExtensionMap;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignPart;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.ui.controls.PopUpLabel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Mediates communication and synching changes between the MXMLEditor, the
 * DesignView UI widget and the IProject
 */
public class MXMLDesignView3Controller extends MXMLDesignViewController
		implements IDesignModelListener, ISelectionChangedListener,
		IPostPasteProcessor, SelectionListener, TraverseListener,
		ICompilationStatusInternalListener {

	// data kept for a custom component used as an item renderer
	private class CustomCompItemRendererData {
		public String hostID;
		public String factoryID;
		public String compBlockID;
		public IProperty itemRendererProp;
		public IMXMLItem customCompItem;
		public IMXMLModel customModel;
		public String compRootID;
		public CustomCompModelListener modelListener;
	}

	// reloads the main application styles whenever its text is replaced
	private class MainAppListener implements ITextProvider.ITextProviderListener, IDesignModelListener {
		private IMXMLModel myMainAppModel;
		private ITextProvider myTextProvider;

		/**
		 * Registers itself on both the model and its text provider. dispose must remove both.
		 */
		public MainAppListener(IMXMLModel inModel) {
			myMainAppModel = inModel;
			myTextProvider = inModel.getTextProvider();
			myMainAppModel.addModelListener(this);
			myTextProvider.addListener(this);
		}

		public void dispose() {
			myTextProvider.removeListener(this);
			myMainAppModel.removeModelListener(this);
		}

		/**
		 * When the main application text is replaced, its styles are reloaded from scratch: first
		 * cleared, then added again, then refreshed.
		 */
		public void textReplaced(ITextProvider provider) throws Exception {
			getMXMLDesignView3Commander().clearMainAppStyles();
			addMainAppStyles(myMainAppModel);
			refreshStyles(true);
		}

		public void modelAboutToBeChanged(DesignModelEvent event) {
		}

		public void modelChanged(DesignModelEvent event) {
		}
	}

	private String m_rootItemMXMLID;

	private String m_editFieldObj;

	private IComponentInstance m_editFieldItem;

	private String m_rootClassName = ""; //$NON-NLS-1$

	private boolean m_adjustRootSize = true;

	private boolean m_autoScrolling = false;
	
	private int m_nestedCompDepth = 0;

	// Map IMXMLModel to ParentMXMLID
	private Map<IMXMLModel, String> m_nestedItemsMap;

	private ComponentExtensionMap m_componentExtensionMap;

	// loads the SWCs of the library path
	private LibrarySwcLoader mySwcLoader;

	private PopUpLabel m_popUpLabel;

	// Max. depth of nested custom components
	private static final int m_maxNestedCompDepth = 4;

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	// name for NOT visual
	private static final String NOT_VISUAL_EXTENSION = "NOT_VISUAL"; //$NON-NLS-1$

	// items collected while the DesignModel changes, so that their updates
	// are handled at once
	private ArrayList<IMXMLItem> m_itemsToUpdate = new ArrayList<IMXMLItem>();

	// tracks if we need to forward to MXML DesignViewCommander
	private boolean m_validationNeeded = false;

	private boolean m_refreshStylesNeeded = false;

	private boolean m_adjustRootSizeNeeded = false;

	// avoids self selection change
	private boolean m_ignoreSelectionChange = false;

	// prevent unnecessary style updates
	private String m_lastMainAppStyleID = ""; //$NON-NLS-1$

	// custom clip in the form of state is put in the following variable
	private IMXMLItem m_customCompItemRenderer = null;

	private IDesignItem m_customCompItemRendererParent = null;

	private IProperty m_itemRendererProperty = null;
	
	private Map<IProperty, CustomCompItemRendererData> m_propertyToItemRendererMap;
	
	private boolean m_updateCustomCompItemRenderer = false;
	
	private MainAppListener m_mainAppListener = null;

	private static final XMLName modelTagName = new XMLName(
			"http://www.adobe.com/2006/mxml", "Model"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final XMLName objectTagName = new XMLName(
			"http://www.adobe.com/2006/mxml", ITagConstants.Object); //$NON-NLS-1$

	private static final XMLName numberTagName = new XMLName(
			"http://www.adobe.com/2006/mxml", ITagConstants.Number); //$NON-NLS-1$

	private boolean m_dvComplete = false;

	private PlayerCallbacks m_playerCallbacks = new PlayerCallbacks();

	// expandToFit
	private HashSet<String> m_runtimeStyleDeclarations = new HashSet<String>();

	private Map<IMXMLItem, String> m_MXMLItemToMXMLIDMap;

	private Map<String, IMXMLItem> m_MXMLIDToMXMLItemMap;

	private int assetSWFCount = 0;

	// flag to prevent re-enterancy into processEvents loop
	private boolean m_inModelChanged = false;

	private static final int i_Effects = 0;

	private static final int i_Styles = 1;

	/**
	 * Create an associated DesignViewController where we need to listen to
	 * Model, SelectionChanges and DesignListener
	 */
	public MXMLDesignView3Controller(final IMXMLModel doc,
			final MXMLDesignPart player, final MXMLDesignEditor designEditor,
			IAssetManager embedInstanceMgr) {
		super(doc, player, designEditor, embedInstanceMgr);
		m_popUpLabel = null;
		m_MXMLItemToMXMLIDMap = new HashMap<IMXMLItem, String>();
		m_MXMLIDToMXMLItemMap = new HashMap<String, IMXMLItem>();

		m_customTagToModelMap = new HashMap<IMXMLItem, IMXMLModel>();
		m_customModelToTagMap = new HashMap<IMXMLModel, IMXMLItem>();

		m_nestedItemsMap = new HashMap<IMXMLModel, String>();

		m_propertyToItemRendererMap = new HashMap<IProperty, CustomCompItemRendererData>();
		
		doc.registerPostPasteProcessor(this);

		IActionScriptProject asproject = getAsProject();
		final ITextProvider textProvider = m_mxmlDoc.getTextProvider();

		m_componentExtensionMap = new ComponentExtensionMap(asproject);

		// extensions for the Flash component classes
		m_componentExtensionMap.setExtension("mx.flash.UIMovieClip", "zorn.extensions.mx.flash.UIMovieClipExtension"); //$NON-NLS-1$ //$NON-NLS-2$
		m_componentExtensionMap.setExtension("mx.flash.ContainerMovieClip", "zorn.extensions.mx.flash.ContainerMovieClipExtension"); //$NON-NLS-1$ //$NON-NLS-2$

		// Derives the root class name from the file name. For example, "src/app/Main.mxml" gives
		// "Main": the substring starts one past the last slash and ends at the last dot.
		if (textProvider != null) {
			m_rootClassName = textProvider.getFileName();
			int dotIndex = m_rootClassName.lastIndexOf("."); //$NON-NLS-1$
			int slashIndex = m_rootClassName.lastIndexOf("/"); //$NON-NLS-1$

			// Only account for adding a '/' there was really a slash
			slashIndex = (slashIndex != 0) ? (slashIndex + 1) : 0;

			// A name without a dot keeps the full file name, including any path.
			if (dotIndex >= 0) {
				m_rootClassName = m_rootClassName.substring(slashIndex,
						dotIndex);
			}
		}

		// A failure here is only logged. The controller is then still built, but it receives no
		// model, player or selection events.
		try {
			m_mxmlDoc.addModelListener(this);
			m_player.addDesignListener(m_playerCallbacks);
			m_mxmlDoc.getSelectionProvider().addSelectionChangedListener(this);
		} catch (Exception ex) {
			GlobalLog.log(
					"MXMLDesignView3Controller couldn't add listeners: ", ex); //$NON-NLS-1$
		}
	}

	@Override
	public int getMajorVersion() {
		return 3;
	}

	/**
	 * This is overriden so we can make it public
	 */
	@Override
	public void dispose() {
		if (m_mainAppListener != null) {
			m_mainAppListener.dispose();
		}
		detachListeners();
	}

	private MXMLDesignView3Commander getMXMLDesignView3Commander() {
		return (MXMLDesignView3Commander) m_player
				.getMXMLDesignViewCommander();
	}

	private IActionScriptProject getAsProject() {
		IActionScriptProject asproject = null;
		final ITextProvider textProvider = m_mxmlDoc.getTextProvider();

		if (textProvider != null) {
			IProject project = textProvider.getProject();
			if (project != null) {
				asproject = ActionScriptCore.getProject(project);
			}
		}
		return asproject;
	}

	/**
	 * Each SWF path is kept once. The player is asked to load it right away only after the design
	 * view has completed. Otherwise the path is just remembered.
	 */
	private void addRuntimeStyleDeclarations(String swfPath) {
		if (!m_runtimeStyleDeclarations.contains(swfPath)) {
			m_runtimeStyleDeclarations.add(swfPath);
			if (m_dvComplete) {
				getMXMLDesignView3Commander().loadStyleDeclarations(swfPath);
			}
		}
	}

	private void removeRuntimeStyleDeclarations(String swfPath) {
		if (m_runtimeStyleDeclarations.contains(swfPath)) {
			m_runtimeStyleDeclarations.remove(swfPath);
			getMXMLDesignView3Commander().unloadStyleDeclarations(swfPath);
		}
	}

	private void updateRuntimeStyleDeclarations() {
		Iterator<String> iter = m_runtimeStyleDeclarations.iterator();

		while (iter.hasNext()) {
			String load = iter.next();

			getMXMLDesignView3Commander().loadStyleDeclarations(load);
		}
	}

	/**
	 * The copy prevents a ConcurrentModificationException. The final clear makes sure the set is
	 * empty even so.
	 */
	private void clearRuntimeStyleDeclarations() {
		// iterate over a copy, removeRuntimeStyleDeclarations changes the set
		Iterator<String> iter = new ArrayList<String>(m_runtimeStyleDeclarations).iterator();

		while (iter.hasNext()) {
			String unload = iter.next();

			removeRuntimeStyleDeclarations(unload);
		}

		m_runtimeStyleDeclarations.clear();
	}

	/**
	 * Replaces the whole set: every current SWF is unloaded first. A null or empty array leaves no
	 * runtime style SWFs at all. Empty paths are skipped, and each added path is first put in the
	 * trust file.
	 */
	public void setRuntimeStyleDeclarations(IPath[] swfPaths) {
		clearRuntimeStyleDeclarations();

		if (swfPaths == null || swfPaths.length <= 0)
			return;

		// Add the SWFs
		for (IPath swfPath : swfPaths) {
			String path = swfPath.toString();
			if (path.length() > 0) {
				DesignViewCommander.updateTrustFile(swfPath);
				addRuntimeStyleDeclarations(path);
			}
		}
	}

	public void addRuntimeStyleDeclaration(String inURL) {
		addRuntimeStyleDeclarations(inURL);
	}

	/**
	 * Does nothing when the player widget or its parent is not there yet.
	 */
	private void addPlayerResizeListener() {
		Control fpWidget = m_player.getSWTFlashPlayerWidget();

		if (fpWidget == null) {
			return;
		}

		Composite fpParent = fpWidget.getParent();

		if (fpParent == null) {
			return;
		}

		// listen to resize event of the SWT widget
		fpParent.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Control sizer = (Control) e.widget;
				// Containers are only expanded, and the player only resized, while the parent is
				// visible. Resizing while hidden would leave a blank screen.
				if (sizer.isVisible()) { // avoid blank screen if hidden

					m_designEditor.expandContainers(false);

					if (m_adjustRootSize) {
						adjustPlayerSize();
					}
				}
			}
		});

		// notifies the design view when the player widget has been moved
		// (scrolled), unless we are auto scrolling
		fpWidget.addControlListener(new ControlAdapter() {

			@Override
			public void controlMoved(ControlEvent e) {
				// Scrolls caused by auto scrolling are not reported back to the design view.
				if (m_autoScrolling == false) {
					getMXMLDesignView3Commander().hostViewScrolled();
				}
			}
		});

	}

	/**
	 * Removes the listener from every custom component model that is used as an item renderer
	 * before detaching from the document and the player.
	 */
	private void detachListeners() {
		// dispose CustomCompModelListener
		for (CustomCompItemRendererData itemRendererData : m_propertyToItemRendererMap.values()) {
			itemRendererData.customModel.removeModelListener(itemRendererData.modelListener);
		}
		
		m_mxmlDoc.getSelectionProvider().removeSelectionChangedListener(this);
		m_mxmlDoc.removeModelListener(this);
		m_player.removeDesignListener(m_playerCallbacks);
	}

	/**
	 * Loads any necessary SWCs.
	 */
	private void designSwfLoaded() {
		getMXMLDesignView3Commander().loadStrings();
		
		// if more SWCs to load, delay continuing until all loaded
		ArrayList<IPath> librarySwcs = new ArrayList<IPath>();
		ArrayList<IPath> swfsToLoad = new ArrayList<IPath>();
		EditorUtility.getLibraryPathDesignFiles(m_mxmlDoc, librarySwcs, swfsToLoad);
		if (swfsToLoad.size() > 0) {
			mySwcLoader = new LibrarySwcLoader(m_player, librarySwcs, swfsToLoad);
			mySwcLoader.loadAll();
			// continue upon callback libraryPathSwfsLoaded
		}
		else
			libraryPathSwfsLoaded();
	}
	
	//---------------------------------------------
	// ICompilationStatusInternalListener
	//---------------------------------------------

	private boolean librarySWFLoaded = false;
	private boolean compilationThreadInProgress = false;

	/**
	 * The embedded asset load continues only after both conditions hold: the library SWFs are
	 * loaded and no asset compilation is running. Whichever of this method and
	 * assetCompilationOver runs last starts it.
	 */
	public void libraryPathSwfsLoaded() {
		this.librarySWFLoaded = true;
		if (!compilationThreadInProgress) {
			continueWithEmbeddedAssetLoading();
		}
	}

	public void assetCompilationStarted() {
		compilationThreadInProgress = true;
	}

	/**
	 * Runs even when the compilation failed. The result flag is not looked at.
	 */
	public void assetCompilationOver(boolean compilationResult) {
		compilationThreadInProgress = false;
		if (!librarySWFLoaded) {
			return;
		}
		continueWithEmbeddedAssetLoading();
	}

	/**
	 * Counts the asset SWFs the player must load before the rebuild: 0, 1 or 2. A file counts only
	 * when it exists and is not empty. The main file's SWF is skipped when its path equals the
	 * current file's, so the same SWF is not loaded twice.
	 */
	private void continueWithEmbeddedAssetLoading() {
		assetSWFCount = 0;

		// Load assets for the current file first.
		IPath path = m_embedInstanceManager.getGeneratedAssetsSWFPath();
		boolean currentFileAssetNeeded = false;
		if (path != null && m_embedInstanceManager.hasAssets()
				&& path.toFile().exists() && path.toFile().length() > 0) {
			currentFileAssetNeeded = true;
			assetSWFCount++;
		}

		boolean mainFileAssetNeeded = false;
		IAssetManager mainAssetManager = m_embedInstanceManager
				.getMainfileAssetManager();
		IPath mainAssetPath = null;
		if (mainAssetManager != null) {
			
			mainAssetPath = mainAssetManager.getGeneratedAssetsSWFPath();
			// Falls back to the generated main file assets path when the regular assets SWF is
			// missing or empty.
			if (mainAssetPath == null || !mainAssetPath.toFile().exists()
					|| mainAssetPath.toFile().length() == 0) {
				mainAssetPath = mainAssetManager
						.getGeneratedMainFileAssetsSWFPath();
			}

			if (mainAssetPath != null
					&& !mainAssetPath.equals(path)
					&& mainAssetManager.hasAssets()
					&& mainAssetPath.toFile().exists()
					&& mainAssetPath.toFile().length() > 0) {
				mainFileAssetNeeded = true;
				assetSWFCount++;
			}
		}

		if (currentFileAssetNeeded && path != null) {
			m_player.getMXMLDesignViewCommander().setGeneratedAssetsSWFPath(
					path.toString(),
					m_embedInstanceManager.getFontAssetCount());
		}
		if (mainFileAssetNeeded && mainAssetPath != null
				&& mainAssetManager != null) {
			m_player.getMXMLDesignViewCommander().setGeneratedAssetsSWFPath(
					mainAssetPath.toString(),
					mainAssetManager.getFontAssetCount());
		}
		// With nothing to load, no load callback will come, so the completion step is called
		// directly. It decrements 0 to -1, and the check for zero or below still triggers the
		// rebuild.
		if (assetSWFCount == 0) {
			embeddedAssetsSwfLoaded();
		}
	}

	/**
	 * Called once per assets SWF that has finished loading, and once directly when no SWF was
	 * needed. The view is rebuilt when the count reaches zero or below. For example, with the
	 * current and main assets both needed the count is 2, and the rebuild happens on the second
	 * callback.
	 */
	private void embeddedAssetsSwfLoaded() {
		assetSWFCount--;
		if (assetSWFCount <= 0) {
			rebuildDesignView();
		}
	}
	
	// Looks up the model of a custom component tag
	private IMXMLModel getModelFromMXMLItem(IMXMLItem mxmlItem) {
		return m_customTagToModelMap.get(mxmlItem);
	}

	/**
	 * Reports the tag name of the custom component behind the first selected item. It returns null
	 * when nothing is selected or when the item maps to this document itself.
	 */
	public String getSelectedCustomComponentName() {
		String customComponentName = null;
		List<IMXMLItem> selectedItems = m_player.getMXMLDesignViewCommander().getSelectedItems();
		IMXMLItem mxmlItem = null;
		if (selectedItems != null && selectedItems.size() > 0) {
			mxmlItem = selectedItems.get(0);
		}
		
		IMXMLModel mxmlModel = getModelFromMXMLItem(mxmlItem);
		if (mxmlModel != null && mxmlModel != m_mxmlDoc) {
			IMXMLItem compTag = m_customModelToTagMap.get(mxmlModel);
			customComponentName = compTag.getName().getName();
		}
		
		return customComponentName;
	}

	/**
	 * Returns the first custom component tag whose definition is invalid, or null. The order
	 * follows HashMap iteration, so which invalid root comes first is not defined.
	 */
	private IMXMLItem findFirstInvalidCustomRoot() {
		Iterator<IMXMLItem> iter = m_customModelToTagMap.values().iterator();
		IComponentInstance customTag;
		
		while (iter.hasNext()) {
			customTag = (IComponentInstance) iter.next();
			if (!customTag.getComponentDefinition().isValid()) {
				return customTag;
			}
		}
		
		return null;
	}

	/**
	 * Expects at least two parameters and logs them as "first:second".
	 */
	private void reportInternalError(ArrayList<String> params) {
		GlobalLog.log(params.get(0) + ":" + params.get(1), null); //$NON-NLS-1$
	}

	/**
	 * Opens the code editor of the component that caused the error state (or
	 * of this document) and reveals the error offset, if known.
	 */
	private void errorStateClicked() {
		if (m_errorComponent != null) {
			IMXMLModel mxmlModel = getModelFromMXMLItem(m_errorComponent);
			
			IFile compFile = mxmlModel.getTextProvider().getFile();
			if (compFile != null && compFile.exists()) {

				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
				try {
					IEditorPart editor = IDE.openEditor(page, compFile, true);
					if (editor instanceof MXMLEditor) {
						((MXMLEditor) editor).activateCodeEditor();

						// A negative offset means the position is unknown. The editor is then only
						// activated.
						if (m_errorOffset >= 0)
							((MXMLEditor) editor).getCodeEditor().selectAndReveal(
									m_errorOffset, 0);
					}
				} catch (PartInitException e1) {
					GlobalLog
							.log("MXMLDesignView3Controller.errorStateClicked: Could not open editor for component", //$NON-NLS-1$
									e1);
				}
			}
		} else {
			m_designEditor.getMXMLEditor().activateCodeEditor();

			if (m_errorOffset >= 0)
				m_designEditor.getMXMLEditor().getCodeEditor().selectAndReveal(
						m_errorOffset, 0);
		}
	}

	/**
	 * Resets m_validationNeeded before each change, so only the handlers of the coming change
	 * decide whether modelChanged re-validates.
	 */
	public void modelAboutToBeChanged(DesignModelEvent event) {
		if (m_designEditor != null) {
			m_designEditor.expandContainers(false);
		}
		m_validationNeeded = false;

		// deletes are handled before the change, while the parents are still valid
		DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
		for (int i = 0; i < itemEvents.length; i++) {
			DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
			IMXMLItem item = (IMXMLItem) itemEvent.item;
			if (itemEvent.type == DesignModelEvent.Type.DELETE) {
				handleDelete(item);
			}
		}
	}

	/**
	 * Processes the events first and only collects the updates. It then flushes the updates, root
	 * size and validation state once per model change, and finally re-syncs the design view
	 * selection.
	 */
	public void modelChanged(DesignModelEvent event) {
		
		// should not get this assert
		assert !m_inModelChanged;

		// The flag is cleared only if processEvent returns normally. An exception would leave it
		// set, and the assert would then fail on the next change.
		m_inModelChanged = true;
		processEvent(event);
		m_inModelChanged = false;

		// Updates are applied after the whole event has been processed, so an item touched by
		// several events is refreshed once, and against the final model state.
		for (IMXMLItem item : m_itemsToUpdate) {
			handleUpdate(item);
		}
		m_itemsToUpdate.clear();

		if (m_adjustRootSizeNeeded) {
			adjustRootViewSize();
			m_adjustRootSizeNeeded = false;
		}

		if (m_validationNeeded) {

			// pass the first invalid custom component, if any, on to
			// handleInvalid()
			if (m_mxmlDoc.isValid()) {

				IMXMLItem invalidCustomRoot = findFirstInvalidCustomRoot();

				if (invalidCustomRoot != null)
					handleInvalid(invalidCustomRoot);
				else
					handleValid(null);
			}
		}
		
		adjustDVSelection();
	}

	/**
	 * Runs in two passes. The first sends ADD and UPDATE events for style rules to the owning item
	 * and skips the rest of the loop for them. Every other event then goes through the second
	 * switch.
	 */
	private void processEvent(DesignModelEvent event) {
		DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
		for (int i = 0; i < itemEvents.length; i++) {
			// MXMLItem style resolution - START
			DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
			IMXMLItem item = (IMXMLItem) itemEvent.item;

			switch (itemEvent.type) {
			// There is no break here, so an UPDATE that is not a style rule falls into the ADD
			// check. That check is also false for it, so it reaches the second switch unchanged.
			case UPDATE:
				if (item instanceof IStyleRule) {
					addItemToUpdate(item.getParent());
					// return directly, no extra work needed for this case
					continue;
				}
			case ADD:
				if (item instanceof IStyleRule) {
					addItemToUpdate(item.getParent());
					// return directly, no extra work needed for this case
					continue;
				}
			}
			// MXMLItem style resolution - END
			switch (itemEvent.type) {
			case VALID:
				handleValid(item);
				break;
			case INVALID:
				handleInvalid(item);
				break;
			case UPDATE:
				addItemToUpdate(item);
				break;
			case ADD:
				handleAdd(item);
				break;
			}
		}
	}

	/**
	 * Keeps m_itemsToUpdate free of duplicates, so each item gets one handleUpdate per
	 * modelChanged even when several events name it. The indexOf lookup is linear, which is fine
	 * for the small batches one change produces.
	 */
	private void addItemToUpdate(IMXMLItem inItem) {
		if (m_itemsToUpdate.indexOf(inItem) == -1) {
			m_itemsToUpdate.add(inItem);
		}
	}

	private void adjustDVSelection() {
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();

		ISelection curSelection = selProvider.getSelection();
		
		// re-sync with the current selection
		if (curSelection instanceof DesignModelSelection) {
			SelectionChangedEvent fauxEvent = new SelectionChangedEvent(selProvider, curSelection);
			selectionChanged(fauxEvent);
		}
	}
}
