/*
 * Keeps an embedded design-view player in step with an MXML document model, and turns gestures
 * made in the player back into model edits. Model events become XML init-object strings that are
 * sent through the version-3 commander. Every id the player returns is kept in two maps, item to
 * id and id to item, and later updates, deletes and selections depend on them. Loading runs as a
 * chain of callbacks that ends in rebuildDesignView, which adds the root tree. Custom component
 * tags are expanded inline through their definition models, to a limited depth. PlayerCallbacks
 * applies the player's requests to the model, mostly inside edit batches.
 */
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
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.Messages;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import java.text.MessageFormat;
import java.util.ListIterator;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.ISelectorSourceName;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.util.XMLUtil;
import org.eclipse.swt.widgets.Display;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IDataElement;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexide.editorcore.dvswfbuilder.AssetUtils;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.part.FileEditorInput;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxml.editor.design.DesignViewActionContributor;
import com.adobe.flexbuilder.mxml.editor.design.ModifyActions;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Anchor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import java.net.URI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.mxml.editor.design.NavAddDialog;
import com.adobe.flexide.designitems.surface.DesignSurface;
import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;
import com.adobe.flexide.playerview.IPlayerListener;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.project.URIEscaper;
import java.io.File;
import java.net.URISyntaxException;
import org.eclipse.jface.window.Window;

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
		/**
		 * Design id of the item that hosts the renderer. addCustomCompItemRenderer receives it
		 * from postAddItem or postUpdate, and the inline factory is created under it.
		 */
		public String hostID;
		/**
		 * Ids returned by addInlineFactory and addInlineComponentBlock.
		 * deleteCustomCompItemRenderer deletes both and drops them from the id maps.
		 */
		public String factoryID;
		public String compBlockID;
		public IProperty itemRendererProp;
		/**
		 * Root item of the custom component model that the itemRenderer value names; customModel
		 * is that item's model and is the one the listener watches.
		 */
		public IMXMLItem customCompItem;
		public IMXMLModel customModel;
		/**
		 * Design id returned when the custom root tree is added inside the component block.
		 */
		public String compRootID;
		/**
		 * Set by the CustomCompModelListener constructor itself, so that detachListeners,
		 * handleUpdate and deleteTagTree can unregister it from customModel.
		 */
		public CustomCompModelListener modelListener;
	}

	// reloads the main application styles whenever its text is replaced
	private class MainAppListener implements ITextProvider.ITextProviderListener, IDesignModelListener {
		/**
		 * Model whose root styles are reloaded. The text provider is cached so that dispose can
		 * remove this listener from the same provider it was added to.
		 */
		private IMXMLModel myMainAppModel;
		private ITextProvider myTextProvider;

		/**
		 * Registers on both the model and its text provider. dispose must be called to undo both;
		 * addRootItem does so before it replaces the listener.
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
		 * Main app styles are cleared in the player before they are re-added, so a style that was
		 * removed from the main file does not stay in the player.
		 */
		public void textReplaced(ITextProvider provider) throws Exception {
			getMXMLDesignView3Commander().clearMainAppStyles();
			addMainAppStyles(myMainAppModel);
			refreshStyles(true);
		}

		/**
		 * Model events are ignored; only a full text replacement triggers a style reload.
		 */
		public void modelAboutToBeChanged(DesignModelEvent event) {
		}

		public void modelChanged(DesignModelEvent event) {
		}
	}

	/**
	 * Design id of the document root. It is null or empty until handleAdd adds the root, and
	 * deleteTagTree sets it back to null when the root's view item is deleted.
	 */
	private String m_rootItemMXMLID;

	/**
	 * Comma-separated descriptor from getEditField for the open pop-up editor. Its first field is
	 * the property name that widgetSelected writes.
	 */
	private String m_editFieldObj;

	/**
	 * Component whose property the pop-up editor changes. widgetSelected clears it after each
	 * commit.
	 */
	private IComponentInstance m_editFieldItem;

	/**
	 * File name of this document without directory or extension. addTagToParent compares custom
	 * tag names against it and reports a tag named like this file as invalid.
	 */
	private String m_rootClassName = ""; //$NON-NLS-1$

	/**
	 * Changed through setAdjustRootSize. The resize listener calls adjustPlayerSize only while it
	 * is true.
	 */
	private boolean m_adjustRootSize = true;

	/**
	 * True only for the length of an autoScroll callback, so that the widget's move listener does
	 * not report the scroll back to the player as a user scroll.
	 */
	private boolean m_autoScrolling = false;
	
	/**
	 * Incremented around the child expansion in addCompTags. addTagToParent expands a definition
	 * only while 4 > depth + 1, that is at depths 0, 1 and 2.
	 */
	private int m_nestedCompDepth = 0;

	// Map IMXMLModel to ParentMXMLID
	private Map<IMXMLModel, String> m_nestedItemsMap;

	/**
	 * Maps qualified class names to the extension names passed to addItemToContainer and
	 * enterDragInsert; getExtensionForClass also consults it for ancestor classes.
	 */
	private ComponentExtensionMap m_componentExtensionMap;

	// loads the SWCs of the library path
	private LibrarySwcLoader mySwcLoader;

	/**
	 * Pop-up text editor opened by showPopUpEditor and closed in widgetSelected.
	 */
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

	/**
	 * Reset by createLazyItem and addLazyChildren, and set by custom component style additions and
	 * addCompTags, so that one refreshStyles call covers a whole lazy expansion.
	 */
	private boolean m_refreshStylesNeeded = false;

	/**
	 * Set by handleAdd when a component lands directly under a custom component root. modelChanged
	 * then performs a single adjustRootViewSize for the event.
	 */
	private boolean m_adjustRootSizeNeeded = false;

	// avoids self selection change
	private boolean m_ignoreSelectionChange = false;

	// prevent unnecessary style updates
	private String m_lastMainAppStyleID = ""; //$NON-NLS-1$

	// custom clip in the form of state is put in the following variable
	private IMXMLItem m_customCompItemRenderer = null;

	/**
	 * Item that owns the pending itemRenderer property. postAddItem attaches the renderer once
	 * this item has been added and has a design id.
	 */
	private IDesignItem m_customCompItemRendererParent = null;

	/**
	 * Pending itemRenderer property. addCustomCompItemRenderer uses it as the key in
	 * m_propertyToItemRendererMap before it clears it.
	 */
	private IProperty m_itemRendererProperty = null;
	
	/**
	 * One entry for each itemRenderer property that is currently shown as a custom component
	 * renderer. Entries are removed by deleteCustomCompItemRenderer.
	 */
	private Map<IProperty, CustomCompItemRendererData> m_propertyToItemRendererMap;
	
	/**
	 * Reset at the start of each handleUpdate(item, extraProps) call and set when the item is an
	 * itemRenderer property; postUpdate then re-adds the custom renderer.
	 */
	private boolean m_updateCustomCompItemRenderer = false;
	
	/**
	 * Created by addRootItem only when the root is a visual non-Application component and a valid
	 * main app model exists.
	 */
	private MainAppListener m_mainAppListener = null;

	/**
	 * Qualified tag names compared with item names. Object and Model data tags have their children
	 * suppressed in shouldAddChildren, and Object tags write nested values as attributes in
	 * createInitObj.
	 */
	private static final XMLName modelTagName = new XMLName(
			"http://www.adobe.com/2006/mxml", "Model"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final XMLName objectTagName = new XMLName(
			"http://www.adobe.com/2006/mxml", ITagConstants.Object); //$NON-NLS-1$

	/**
	 * String data of a Number tag is trimmed before it is sent as its label.
	 */
	private static final XMLName numberTagName = new XMLName(
			"http://www.adobe.com/2006/mxml", ITagConstants.Number); //$NON-NLS-1$

	/**
	 * Cleared by rebuildDesignView and set by the first designViewComplete callback that arrives
	 * outside a drag. Runtime style paths added while it is false are loaded later by
	 * updateRuntimeStyleDeclarations.
	 */
	private boolean m_dvComplete = false;

	/**
	 * Registered with the player in the constructor and removed in detachListeners; all player
	 * requests arrive through it.
	 */
	private PlayerCallbacks m_playerCallbacks = new PlayerCallbacks();

	// expandToFit
	private HashSet<String> m_runtimeStyleDeclarations = new HashSet<String>();

	/**
	 * Forward map from model item to design id. addItemToMap, removeFromIDMap and deleteTagTree
	 * keep it in step with the reverse map m_MXMLIDToMXMLItemMap; a custom tag and its definition
	 * root share one id.
	 */
	private Map<IMXMLItem, String> m_MXMLItemToMXMLIDMap;

	private Map<String, IMXMLItem> m_MXMLIDToMXMLItemMap;

	/**
	 * Number of asset SWFs whose loaded callback is still expected. It is 0, 1 or 2 after
	 * continueWithEmbeddedAssetLoading.
	 */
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
		// Maps are created before any listener is added, because model and selection events look
		// items up in them at once.
		super(doc, player, designEditor, embedInstanceMgr);
		m_popUpLabel = null;
		m_MXMLItemToMXMLIDMap = new HashMap<IMXMLItem, String>();
		m_MXMLIDToMXMLItemMap = new HashMap<String, IMXMLItem>();

		m_customTagToModelMap = new HashMap<IMXMLItem, IMXMLModel>();
		m_customModelToTagMap = new HashMap<IMXMLModel, IMXMLItem>();

		m_nestedItemsMap = new HashMap<IMXMLModel, String>();

		m_propertyToItemRendererMap = new HashMap<IProperty, CustomCompItemRendererData>();
		
		// Makes pasteComplete run after paste operations on this document.
		doc.registerPostPasteProcessor(this);

		IActionScriptProject asproject = getAsProject();
		final ITextProvider textProvider = m_mxmlDoc.getTextProvider();

		// The extension map needs the project to resolve classes, so it is built from the project
		// of this document, which may be null.
		m_componentExtensionMap = new ComponentExtensionMap(asproject);

		// extensions for the Flash component classes
		m_componentExtensionMap.setExtension("mx.flash.UIMovieClip", "zorn.extensions.mx.flash.UIMovieClipExtension"); //$NON-NLS-1$ //$NON-NLS-2$
		m_componentExtensionMap.setExtension("mx.flash.ContainerMovieClip", "zorn.extensions.mx.flash.ContainerMovieClipExtension"); //$NON-NLS-1$ //$NON-NLS-2$

		if (textProvider != null) {
			m_rootClassName = textProvider.getFileName();
			// Derives the class name from the file name. For example "views/Main.mxml" has its
			// slash at 5 and its dot at 10, so substring(6, 10) gives "Main". Without a slash
			// lastIndexOf returns -1, and -1 + 1 gives 0. Without a dot the name is kept whole.
			int dotIndex = m_rootClassName.lastIndexOf("."); //$NON-NLS-1$
			int slashIndex = m_rootClassName.lastIndexOf("/"); //$NON-NLS-1$

			// Only account for adding a '/' there was really a slash
			slashIndex = (slashIndex != 0) ? (slashIndex + 1) : 0;

			if (dotIndex >= 0) {
				m_rootClassName = m_rootClassName.substring(slashIndex,
						dotIndex);
			}
		}

		// If adding the listeners fails, the failure is logged and construction still completes;
		// the controller then misses whichever listeners were not added.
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
		// The main app listener is disposed before the other listeners are detached.
		if (m_mainAppListener != null) {
			m_mainAppListener.dispose();
		}
		detachListeners();
	}

	/**
	 * Casts whatever commander the player holds; a commander of another type makes every call here
	 * throw ClassCastException.
	 */
	private MXMLDesignView3Commander getMXMLDesignView3Commander() {
		return (MXMLDesignView3Commander) m_player
				.getMXMLDesignViewCommander();
	}

	/**
	 * Returns null when there is no text provider, no project or no ActionScript project for it.
	 */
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
	 * The set keeps each path once. Before the design view is complete the path is only recorded
	 * and is loaded by updateRuntimeStyleDeclarations at the end of the next rebuild.
	 */
	private void addRuntimeStyleDeclarations(String swfPath) {
		if (!m_runtimeStyleDeclarations.contains(swfPath)) {
			m_runtimeStyleDeclarations.add(swfPath);
			if (m_dvComplete) {
				getMXMLDesignView3Commander().loadStyleDeclarations(swfPath);
			}
		}
	}

	/**
	 * Only paths that are currently recorded are unloaded in the player, so unknown paths cause no
	 * command.
	 */
	private void removeRuntimeStyleDeclarations(String swfPath) {
		if (m_runtimeStyleDeclarations.contains(swfPath)) {
			m_runtimeStyleDeclarations.remove(swfPath);
			getMXMLDesignView3Commander().unloadStyleDeclarations(swfPath);
		}
	}

	/**
	 * Sends a load for every recorded path. Called at the end of rebuildDesignView, so that a
	 * rebuilt view gets all stylesheets again.
	 */
	private void updateRuntimeStyleDeclarations() {
		Iterator<String> iter = m_runtimeStyleDeclarations.iterator();

		while (iter.hasNext()) {
			String load = iter.next();

			getMXMLDesignView3Commander().loadStyleDeclarations(load);
		}
	}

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
	 * Replaces the whole set: everything is unloaded first, so a null or empty array leaves no
	 * runtime styles. Each non-empty path is added to the trust file before it is loaded.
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
	 * Called from rebuildDesignView. It does nothing when the player widget or its parent is
	 * missing.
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
				// Resizes are ignored while the parent is hidden. Otherwise expanded containers
				// are collapsed and, if allowed, the player is resized.
				Control sizer = (Control) e.widget;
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
				if (m_autoScrolling == false) {
					getMXMLDesignView3Commander().hostViewScrolled();
				}
			}
		});

	}

	/**
	 * Every custom renderer listener is removed first, then the selection, model and player
	 * listeners, which are the three added in the constructor.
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
		// Strings are loaded before the library files. Either the SWC loader's callback or the
		// direct call below continues the chain.
		getMXMLDesignView3Commander().loadStrings();
		
		// if more SWCs to load, delay continuing until all loaded
		ArrayList<IPath> librarySwcs = new ArrayList<IPath>();
		ArrayList<IPath> swfsToLoad = new ArrayList<IPath>();
		// Fills both lists from the project's library path. Only the SWF list decides whether
		// asynchronous loading is needed.
		EditorUtility.getLibraryPathDesignFiles(m_mxmlDoc, librarySwcs, swfsToLoad);
		if (swfsToLoad.size() > 0) {
			// The loader reports completion through PlayerCallbacks.libraryPathSwfsLoaded, which
			// leads to continueWithEmbeddedAssetLoading.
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
	/**
	 * Together with librarySWFLoaded, this forms a join: embedded asset loading starts only when
	 * the libraries are loaded and no asset compilation is running. Whichever of
	 * libraryPathSwfsLoaded and assetCompilationOver comes last triggers it.
	 */
	private boolean compilationThreadInProgress = false;

	public void libraryPathSwfsLoaded() {
		this.librarySWFLoaded = true;
		if (!compilationThreadInProgress) {
			continueWithEmbeddedAssetLoading();
		}
	}

	/**
	 * While this flag is set, libraryPathSwfsLoaded only records that libraries are loaded;
	 * assetCompilationOver later continues.
	 */
	public void assetCompilationStarted() {
		compilationThreadInProgress = true;
	}

	/**
	 * The compilation result is not checked; loading continues whether or not compilation
	 * succeeded, once the libraries are loaded.
	 */
	public void assetCompilationOver(boolean compilationResult) {
		compilationThreadInProgress = false;
		if (!librarySWFLoaded) {
			return;
		}
		continueWithEmbeddedAssetLoading();
	}

	/**
	 * Counts up to two asset SWFs, one for this file and one for the main file, and sends each
	 * path with its font count to the player. With both present, assetSWFCount is 2 and two
	 * embeddedAssetsSwfLoaded callbacks are needed before the rebuild.
	 */
	private void continueWithEmbeddedAssetLoading() {
		assetSWFCount = 0;

		// Load assets for the current file first.
		IPath path = m_embedInstanceManager.getGeneratedAssetsSWFPath();
		// A file counts only if the path is set, the manager reports assets, and the file exists
		// and is not empty.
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
			
			// Falls back to the main-file assets path when the generated path is missing or empty.
			mainAssetPath = mainAssetManager.getGeneratedAssetsSWFPath();
			if (mainAssetPath == null || !mainAssetPath.toFile().exists()
					|| mainAssetPath.toFile().length() == 0) {
				mainAssetPath = mainAssetManager
						.getGeneratedMainFileAssetsSWFPath();
			}

			// A main-file SWF that is the same path as this file's is not counted, so one SWF
			// never counts twice.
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
		// With no asset SWFs, the callback is simulated directly. The count drops to -1, which
		// still satisfies the <= 0 test and rebuilds.
		if (assetSWFCount == 0) {
			embeddedAssetsSwfLoaded();
		}
	}

	/**
	 * Each loaded SWF decrements the count; the rebuild happens when it reaches zero or below.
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
	 * Uses the first selected item only. It returns the local tag name of the custom tag
	 * registered for that item's model, or null when nothing is selected, the item is not a
	 * registered custom tag, or the model is this document.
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
	 * Walks the registered custom tags in HashMap order, so "first" means first in map iteration
	 * order, not document order. Only component instances are registered, which is why the cast
	 * holds.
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
	 * Expects at least two parameters from the player and logs them as "first:second".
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
			// m_errorComponent is set only by handleInvalid when a custom component model supplied
			// the message, and its model comes from m_customTagToModelMap.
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

						// An offset of -1 means unknown; the editor is then activated without
						// moving the caret.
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
			// No component is blamed, so the error lies in this document and its own code editor
			// is shown.
			m_designEditor.getMXMLEditor().activateCodeEditor();

			if (m_errorOffset >= 0)
				m_designEditor.getMXMLEditor().getCodeEditor().selectAndReveal(
						m_errorOffset, 0);
		}
	}

	/**
	 * Runs before the model changes, while deleted items still have their parents and ids.
	 */
	public void modelAboutToBeChanged(DesignModelEvent event) {
		if (m_designEditor != null) {
			m_designEditor.expandContainers(false);
		}
		// Reset here because deleteTagTree, run below, may set it; modelChanged reads it after the
		// change.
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
	 * Order matters. Events are processed first, which only queues modifications. The queue is
	 * then flushed, root size is fixed once, validity is rechecked, and the selection is re-synced
	 * last, because added items receive new ids.
	 */
	public void modelChanged(DesignModelEvent event) {
		
		// should not get this assert
		assert !m_inModelChanged;

		// The flag brackets processEvent, so a modelChanged that re-enters from inside event
		// processing trips the assert.
		m_inModelChanged = true;
		processEvent(event);
		m_inModelChanged = false;

		// handleUpdate sets processed entries to null, so an item reached twice is updated once;
		// null entries return at once.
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
		
		// Re-applies the model's current selection to the player, since ids may have been replaced
		// during the update.
		adjustDVSelection();
	}

	/**
	 * DELETE events are not handled here; modelAboutToBeChanged processes them before the change.
	 */
	private void processEvent(DesignModelEvent event) {
		DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
		for (int i = 0; i < itemEvents.length; i++) {
			// MXMLItem style resolution - START
			DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
			IMXMLItem item = (IMXMLItem) itemEvent.item;

			switch (itemEvent.type) {
			// There is no break here, so a MODIFY that is not a style rule falls into the ADD
			// check. That check is also false for it, so it reaches the second switch unchanged.
			case MODIFY:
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
			// VALID and INVALID events switch the player's error state; handleValid and
			// handleInvalid choose the message.
			case VALID:
				handleValid(item);
				break;
			case INVALID:
				handleInvalid(item);
				break;
			// Modifications are only queued; modelChanged updates each queued item once after all
			// events.
			case MODIFY:
				addItemToUpdate(item);
				break;
			case ADD:
				handleAdd(item);
				break;
			}
		}
	}

	/**
	 * The list keeps insertion order and drops duplicates; a null parent can be queued and is then
	 * skipped by handleUpdate.
	 */
	private void addItemToUpdate(IMXMLItem inItem) {
		if (m_itemsToUpdate.indexOf(inItem) == -1) {
			m_itemsToUpdate.add(inItem);
		}
	}

	/**
	 * Builds a synthetic event from the provider's current selection and runs it through
	 * selectionChanged. Non-DesignModelSelection values are ignored.
	 */
	private void adjustDVSelection() {
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();

		ISelection curSelection = selProvider.getSelection();
		
		// re-sync with the current selection
		if (curSelection instanceof DesignModelSelection) {
			// The event is passed straight to selectionChanged, so m_ignoreSelectionChange still
			// applies.
			SelectionChangedEvent fauxEvent = new SelectionChangedEvent(selProvider, curSelection);
			selectionChanged(fauxEvent);
		}
	}

	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Set while setItemAttribute and unSetAttribute edit the model, so that selection events
		// caused by those edits are not sent back to the player.
		if (this.m_ignoreSelectionChange) {
			return;
		}

		try {
			if (!(event.getSelection() instanceof DesignModelSelection)) {
				return;
			}
			
			DesignModelSelection mxmlSelection = (DesignModelSelection)event.getSelection();
			
			// An empty selection clears the player's selection.
			if (!mxmlSelection.isEmpty()) {
				
				// Starts from the player's current selection. Items that are still selected are
				// removed from this list, and whatever remains is deselected at the end.
				List<IMXMLItem> removeList = getMXMLDesignView3Commander().getSelectedItems();
				ArrayList<String> addList = new ArrayList<String>();
				
				Iterator<IDesignItem> iter = mxmlSelection.iterator();
				while (iter.hasNext()) {
					IMXMLItem mxmlItem = (IMXMLItem)iter.next();
					boolean bSelected = false;

					// Only component instances, unknown tags and component blocks can be shown as
					// selected; properties and other items are skipped.
					if (!(mxmlItem instanceof IComponentInstance) && !(mxmlItem instanceof IUnknownTag) && !ModelUtils.isComponentBlock(mxmlItem)) {
						continue;
					}
					
					String itemStr = getDesignId(mxmlItem);
					
					// An insertion point replaces the whole selection. With an after-position, the
					// parent's id is selected instead of the item's.
					if (mxmlSelection.isInsertionPoint()) {
						getMXMLDesignView3Commander().clearSelection();
						removeList.clear();
						if (mxmlSelection.getInsertionPointAfter()) {
							itemStr = getDesignId(mxmlItem.getParent());
						}
					}
					else if (itemStr != null && !itemStr.equals("")) {
						for (int i = 0; i < removeList.size(); i++) {
							if (((Object)removeList.get(i)).equals(itemStr)) {
								removeList.remove(i);
								bSelected = true;
								break;
							}
						}
					}
					
					if (!bSelected) {
						if (itemStr == null) {
							// An item without a design id has not been created yet, for example
							// inside a collapsed view; createLazyItem builds its ancestors'
							// children on demand.
							itemStr = createLazyItem(mxmlItem, null);
						}
						if (itemStr != null) {
							addList.add(itemStr);
						}
					}
				}
				
				// Deselects first and then selects, so an item is never both added and removed in
				// one pass.
				if (!removeList.isEmpty()) {
					getMXMLDesignView3Commander().deselectItems(removeList);
				}
				if (!addList.isEmpty()) {
					getMXMLDesignView3Commander().selectItems(addList);
				}
				
			}
			else {
				getMXMLDesignView3Commander().clearSelection();			
			}			
		}
		catch (Exception ex) {
			GlobalLog.log("Error handling selectionChanged() in MXMLDesignView3Controller: " , ex);
		}
		
	}
	
	/**
	 * Handles three cases in turn: the document root, XML dataProvider content, and ordinary
	 * items, which are positioned under the nearest ancestor that has a design id.
	 */
	private void handleAdd(IMXMLItem item) {
		if (item == null) {
			return;
		}
		
		// add the root IMXMLItem first
		if (item.getParent() == null && item == m_mxmlDoc.getRoot()) {
			// An invalid root shows the error state, and none of its children are added.
			if (item.isValid() == false) {
				handleInvalidRoot(item);
				return;
			}

			// The first time, the root is added as a tree. Later the root id is reused and the
			// maps are rebuilt, so ids of removed items do not survive.
			if (m_rootItemMXMLID == null || m_rootItemMXMLID.equals("")) {
				m_rootItemMXMLID = addTagToParent(item,
						"" /* parentMXMLID */, "" /*afterMXMLID */, "" /* className */,
						"" /* mxmlScope */, true /* addChildren */, false);
			}
			else {
				// root is already known to the design view: rebuild the id maps and update it
				this.m_MXMLItemToMXMLIDMap = new HashMap<IMXMLItem, String>();
				this.m_MXMLIDToMXMLItemMap = new HashMap<String, IMXMLItem>();
				// Only the root is mapped again; children re-register as handleAdd adds them
				// below.
				addItemToMap(item, m_rootItemMXMLID);
				handleUpdate(item);
			}

			// Children are added through handleAdd, not addTagTreeToParent, so each one passes
			// through the dataProvider and lookup checks below.
			List<? extends IMXMLItem> children = item.getNonAttributeChildren();
			ListIterator<? extends IMXMLItem> iter = children.listIterator();
			while (iter.hasNext()) {
				IMXMLItem next = iter.next();
				handleAdd(next);
			}
			// Player and root view size are set after the whole root tree exists.
			adjustPlayerSize();
			adjustRootViewSize();
			return;
		}
		
		// XML inside a dataProvider property is sent as the owner's data, so the owner is updated
		// instead of getting a child.
		IMXMLItem dataTag = checkForDataProviderItem(item);
		if (dataTag != null) {
			// data binding: update rather than add
			handleUpdate(dataTag);
			// and don't add this child item, we don't handle it as a child
			return;
		}
		
		IMXMLItem itemParent = item.getParent();
		IMXMLItem prevSibling = (IMXMLItem)item.getPrevSibling();
		
		// A component added directly under a custom component root changes the root's size;
		// modelChanged adjusts it once.
		if (item instanceof IComponentInstance && isCustomComponentRoot(itemParent)) {
			this.m_adjustRootSizeNeeded = true;
		}
		
		// An item without a parent in another model is the root of a custom component definition.
		// It is placed where its custom tag sits in this document.
		if (itemParent == null && item.getModel() != null) {
			IMXMLItem customTag = m_customModelToTagMap.get(item.getModel());
			if (customTag != null) {
				itemParent = customTag.getParent();
				prevSibling = (IMXMLItem)customTag.getPrevSibling();
			}
		}
				
		// An empty parent id adds the item as the root of the view.
		String parentMXMLID = "";
		
		if (knownToDesignView(item)) {
		
			// Walks up to the nearest ancestor that has an id. It stops, without adding, at a
			// component instance that has no id, because such subtrees are created lazily when
			// selected or shown.
			if (itemParent != null) {
				IMXMLItem foundParent = itemParent;
				parentMXMLID = getDesignId(itemParent);
				while (parentMXMLID == null) {
					if (foundParent instanceof IComponentInstance) {
						return;
					}
					foundParent = foundParent.getParent();
					if (foundParent == null) {
						return;
					}
					parentMXMLID = getDesignId(foundParent);
				}
			}
			
			// The new item goes after the nearest earlier sibling that has an id, or first when
			// there is none.
			String afterSiblingMXMLID = getItemsPrevSibling(prevSibling);
			
			boolean stylesNeedRefresh = false;
			
			// A re-added definition root rebuilds the whole custom component under its tag's class
			// name.
			if (item.getParent() == null && item.getModel() != null) {
				IMXMLItem customTag = this.m_customModelToTagMap.get(item.getModel());
				if (customTag != null) {
					String className = customTag.getName().getName();
					addCompTags(customTag, item.getModel(), parentMXMLID, afterSiblingMXMLID, className, true, false);
					stylesNeedRefresh = true;
				}
			}
			else {
				addTagTreeToParent(item, parentMXMLID, afterSiblingMXMLID,
					"", true /* addChildren */, false);
				// Styles, custom component instances and changed embedded assets affect styling
				// elsewhere, so those additions force a style refresh.
				stylesNeedRefresh = (item instanceof IStyle) || (item instanceof IComponentInstance && ((IComponentInstance)item).getComponentDefinition() != null) ||
									 m_embedInstanceManager.getAssetsChanged();
			}
			
			if (stylesNeedRefresh) {
				refreshStyles(true);
			}
		}
		else if (item instanceof IProperty && itemParent != null) {
			// A property that is not shown on its own changes its owner's appearance, so the owner
			// is queued for update.
			addItemToUpdate(itemParent);
		}
	}
	
	/**
	 * Skips earlier siblings that have no id. The first sibling with an id is returned if it is
	 * known to the view; otherwise "" is returned and the item is inserted first.
	 */
	private String getItemsPrevSibling(IMXMLItem prevSibling) {
		
		while (prevSibling != null) {
		
			String siblingID = getDesignId(prevSibling);
			if (siblingID == null || siblingID.equals("")) {
				prevSibling = (IMXMLItem)prevSibling.getPrevSibling();
				continue;
			}
			
			if (knownToDesignView(prevSibling)) {
				return siblingID;
			}
			
			break;			
		}
		
		return "";
		
	}
	
	/**
	 * Requires both the UI component interface and the display object base class on the instance.
	 */
	private static boolean isDisplayComponent(IMXMLItem inItem) {
		if (inItem instanceof IComponentInstance) {
			if (inItem.isInstanceOf("mx.core.IUIComponent") && inItem.isInstanceOf("flash.display.DisplayObject")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same test as isDisplayComponent, made on a class definition within the given compiler
	 * project.
	 */
	private static boolean isDisplayClass(IClassDefinition inClass, ICompilerProject cp) {
		if (inClass != null) {
			if (inClass.isInstanceOf("mx.core.IUIComponent", cp) && inClass.isInstanceOf("flash.display.DisplayObject", cp)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only blocks directly under their model's root are shown. The block is added and mapped even
	 * when its content is missing or not displayable, in which case null is returned.
	 */
	private String addComponentBlock(IMXMLItem inItem) {
		
		if (inItem.getParent() == null) {
			return null;
		}
		
		if (inItem.getParent() != inItem.getModel().getRoot()) {
			return null;
		}

		// A block without an id is added with an empty name.
		String blockName = inItem.getID();		
		if (blockName == null) {
			blockName = "";
		}

		String blockID = getMXMLDesignView3Commander().addNamedComponentBlock(blockName);
		addItemToMap(inItem, blockID);
		
		// Only the first non-property child becomes the block's content.
		IMXMLItem rootComp = (IMXMLItem)inItem.getFirstNonPropertyChild();
		if (rootComp == null) {
			return null;
		}

		if (!isDisplayComponent(rootComp) && !(rootComp instanceof IUnknownTag) && !ModelUtils.isComponentBlock(rootComp)) {
			return null;
		}
		
		addTagTreeToParent(rootComp, blockID, "",  "", true, false);
		
		return blockID;
		
	}

	/**
	 * Returns null for items that are not shown in the player or have not been created yet.
	 */
	public String getDesignId(IMXMLItem item) {
		return m_MXMLItemToMXMLIDMap.get(item);
	}
	
	@Override
	public IMXMLItem getItem(String id) {
		return m_MXMLIDToMXMLItemMap.get(id);
	}
	
	/**
	 * Writes both directions. An existing id or item is overwritten, so the last registration
	 * wins.
	 */
	private void addItemToMap(IMXMLItem inItem, String inID) {
		this.m_MXMLItemToMXMLIDMap.put(inItem, inID);
		this.m_MXMLIDToMXMLItemMap.put(inID, inItem);
	}
			
	/**
	 * Runs before the model change, from modelAboutToBeChanged, and also when items are re-created
	 * by handleUpdate and refreshItem.
	 */
	private void handleDelete(IMXMLItem item) {
		if (item == null) {
			return;
		}
		
		IMXMLItem dataTag = checkForDataProviderItem(item);
		if (dataTag != null) {
			// data binding: update rather than delete
			addItemToUpdate(dataTag);
			// and don't delete it as a child
			return;
		}
		
		// Removing a property or style rule changes the owner, so the owner is queued; the tree
		// delete still runs to clear ids held by the property.
		if (item instanceof IProperty || item instanceof IStyleRule) {
			addItemToUpdate(item.getParent());
		}
		
		deleteTagTree(item, true);

	}

	/**
	 * Wraps the two-argument form and marks the item as done in m_itemsToUpdate, so the flush loop
	 * in modelChanged does not update it again.
	 */
	private void handleUpdate(IMXMLItem item) {
		handleUpdate(item, null);
		
		// the item has just been updated, so it needs no further update from the pending list
		int index = this.m_itemsToUpdate.indexOf(item);
		if (index != -1) {
			this.m_itemsToUpdate.set(index, null);
		}
	}
	
	/**
	 * Maps the changed item to the item the player knows: a style property goes to its style, a
	 * rule goes to its style, and a property goes to its owner. An itemRenderer property first
	 * removes any custom renderer it shows.
	 */
	private void handleUpdate(IMXMLItem item, String[] extraProps) {

		if (item == null) {
			return;
		}

		try {
			// Reset on every call; set only for itemRenderer properties, and read by postUpdate.
			this.m_updateCustomCompItemRenderer = false;
			IMXMLItem updateTag = checkForDataProviderItem(item);

			if (updateTag == null) {
				if (item instanceof IStyleProperty) {
					if (item.getParent() instanceof IStyleRule) {
						updateTag = item.getParent().getParent();
					}
				} else if (item instanceof IStyleRule) {
					updateTag = item.getParent();
				} else if (item instanceof IProperty) {
					String itemName = item.getName().getName();
					if (itemName.equals("itemRenderer")) {	
						this.m_updateCustomCompItemRenderer = true;
						CustomCompItemRendererData data = m_propertyToItemRendererMap.get(item);
						if (data != null) {
							deleteCustomCompItemRenderer(data);
							data.customModel.removeModelListener(data.modelListener);
						}
					}
					updateTag = item.getParent();
				} else if (knownToDesignView(item)) {
					updateTag = item;
				}
			}
			
			// Nothing is sent when no tag resolves, for example for a property of an item without
			// a design id.
			if (updateTag != null) {
	
				String obj = "";
				
				// Styles are sent as style blocks; everything else is sent as an init object.
				if (updateTag instanceof IStyle) {
					obj = createStyleBlock((IStyle)updateTag);
				}
				else {
					String className = "";
					if (updateTag instanceof IComponentInstance) {
						IMXMLModel compModel = ((IComponentInstance)updateTag).getComponentDefinition();
						if (compModel != null) {
							IMXMLItem compRoot = compModel.getRoot();
							// A structural change to a custom component tag re-creates its whole
							// expanded tree, then sets the error state from the definition root's
							// validity, unless the whole document is invalid.
							if (!(item instanceof IProperty)) {
								handleDelete(updateTag);
								handleAdd(updateTag);
								if (m_mxmlDoc.isValid() == false) {
									return;
								}
								if (compRoot.isValid()) {
									handleValid(updateTag);
								}
								else {
									handleInvalid(updateTag);
								}
								return;
							}
							else {
								// A property change on a custom tag is sent using the innermost
								// definition root. For a tag A defined by a root B that is itself
								// defined by C, updateTag ends at C, and the tag's class name is
								// kept.
								className = updateTag.getName().getName();
								while (compModel != null) {
									updateTag = compModel.getRoot();
									compModel = ((IComponentInstance)updateTag).getComponentDefinition();
								}
							}
						}
					}
					obj = createInitObj(updateTag, className, "", "", extraProps);
				}
				
				// addCompTags maps the custom tag and its definition root to the same id, so
				// either lookup finds the player item.
				String itemStr = getDesignId(updateTag);
				
				if (itemStr != null) {
	
					getMXMLDesignView3Commander().updateItem(itemStr, obj);
	
					// A layout change can alter how children are shown, so those children get
					// fresh init objects.
					if (item.getName().getName().equals("layout") && updateTag != null) {
						updateChildrenAfterLayoutChange(item, updateTag);
					}
					
					// Changes to the document root can change its size in the view.
					if (updateTag == m_mxmlDoc.getRoot()) {
						adjustRootViewSize();
					}
	
					// calls specific for this item, done after the update itself
					postUpdate(updateTag, itemStr);
				}
			}
		} catch (Exception ex) {
			GlobalLog.log("Error handling handleUpdate() in MXMLDesignView3Controller: " , ex);					
		}
	}

	/**
	 * Only a change to "absolute" is acted on; each component child then gets a fresh init object.
	 */
	private void updateChildrenAfterLayoutChange(IMXMLItem item, IMXMLItem updateTag) {
		IProperty property = (IProperty)item;
		if (property.getValue() instanceof String) {
			String value = (String)property.getValue();
			if (value.equals("absolute")) {
				// layout switched to absolute: update the component children as well
				for (IMXMLItem child : updateTag.getChildren()) {
					if (child instanceof IComponentInstance) {
						handleUpdate(child);
					}
				}
			}
		}
	}

	/**
	 * Runs after updateItem, so the host already exists in the player when the custom renderer is
	 * attached under it.
	 */
	private void postUpdate(IMXMLItem inItem, String inItemID) {
		if (this.m_updateCustomCompItemRenderer && m_customCompItemRenderer != null) {
			addCustomCompItemRenderer(inItemID);		
		}
	}
	
	/**
	 * A non-visual root keeps its message. Otherwise the error state and the remembered error
	 * location are cleared, so errorStateClicked falls back to this document.
	 */
	private void handleValid(IMXMLItem item)
	{
		try {
			if (item == m_mxmlDoc.getRoot()) {
				if (checkForNonVisualRoot(item)) {
					return;
				}
			}
					
			getMXMLDesignView3Commander().clearErrorState();
			this.m_errorComponent = null;
			this.m_errorOffset = -1;
		}
		catch (Exception ex) {
			GlobalLog.log("Error in handleValid() in MXMLDesignView3Controller: " , ex);					
		}
	}

	/**
	 * Picks the first message that is available: the document's last error, then the custom
	 * component model's last error, which also marks that tag for errorStateClicked, then a
	 * line-based message, then a generic one.
	 */
	private void handleInvalid(IMXMLItem inItem) {
		this.m_errorComponent = null;
		this.m_errorOffset = -1;
		
		String errorMsg = constructLastErrorMessage(m_mxmlDoc, "",
				"MXMLDesignViewController.InvalidMXML"); //$NON-NLS-1$
		if (errorMsg == null) {
			IMXMLModel theModel = getModelFromMXMLItem(inItem);
			if (theModel != null) {
				errorMsg = constructLastErrorMessage(theModel, inItem.getName().getName(), 
						"MXMLDesignViewController.InvalidComponent"); //$NON-NLS-1$
				if (errorMsg != null) {
					this.m_errorComponent = inItem;
				}
			}
		}
		if (errorMsg == null) {
			int errLine = getLastErrorLine(m_mxmlDoc);
			String itemName = inItem.getName().getName();
			// Compares the full qualified name text with "DummyRoot:Root" to detect an
			// unrecognized root.
			boolean isUnknownRoot = itemName != null && inItem.getName().toString().equals("DummyRoot:Root");
			if ((errLine > 0) && (itemName != null)) {
				if (isUnknownRoot) {
					errorMsg = MessageFormat.format(Messages.getString(
							"MXMLDesignViewController.InvalidRootLine"), //$NON-NLS-1$
							String.valueOf(errLine));
				} else {
					errorMsg = MessageFormat.format(Messages.getString(
							"MXMLDesignViewController.InvalidItem"), //$NON-NLS-1$
							String.valueOf(errLine), itemName);
				}
			}
			else {
				if (itemName != null) {
					if (isUnknownRoot) {
						// For an unrecognized root, offset 0 makes errorStateClicked reveal the
						// start of the document.
						this.m_errorOffset = 0;
						errorMsg = Messages.getString("MXMLDesignViewController.InvalidRoot"); //$NON-NLS-1$						
					}
					else {
						errLine = getErrorLineForItem(inItem);
						errorMsg = MessageFormat.format(Messages.getString(
								"MXMLDesignViewController.InvalidItem"), //$NON-NLS-1$
								String.valueOf(errLine), itemName);
					}
				}
			}
		}

		// Only when no other message applied is the generic invalid-document text used.
		if (errorMsg == null) {
			errorMsg = Messages.getString("MXMLDesignViewController.InvalidDocument"); //$NON-NLS-1$
		}
		
		getMXMLDesignView3Commander().showErrorState(errorMsg, "Error");
	}
						
	/**
	 * bRootItem is true only for the top call. The check that the item is known to the view
	 * applies only there, and children are visited with false, so ids deeper in the tree are still
	 * cleared.
	 */
	private void deleteTagTree(IMXMLItem deleteItem, boolean bRootItem) {
		
		if (deleteItem == null) {
			return;
		}
		
		if (bRootItem && !knownToDesignView(deleteItem)) {
			return;
		}
		
		// A property showing a custom renderer is torn down as a unit, and its descendants are not
		// visited.
		if (deleteItem instanceof IProperty) {
			CustomCompItemRendererData data = m_propertyToItemRendererMap.get(deleteItem);
			if (data != null) {
				deleteCustomCompItemRenderer(data);
				data.customModel.removeModelListener(data.modelListener);
				return; // descendents/attributes no longer of interest
			}
		}

		try {
			// Ids are removed from both maps before the player delete, so no lookup finds an item
			// that is being removed.
			String item = m_MXMLItemToMXMLIDMap.remove(deleteItem);
			m_MXMLIDToMXMLItemMap.remove(item);

			// A custom tag also owns its expanded definition tree, which is unregistered and
			// deleted recursively.
			IMXMLModel compModel = this.m_customTagToModelMap.get(deleteItem);
			if (compModel != null && compModel != this.m_mxmlDoc) {
				m_customTagToModelMap.remove(deleteItem);
				m_customModelToTagMap.remove(compModel);
				// Requests a validity recheck in modelChanged when the removed component's model
				// was invalid, so a leftover error message can be cleared.
				m_validationNeeded = !compModel.isValid();
				IMXMLItem compRoot = compModel.getRoot();
				deleteTagTree(compRoot, true);
			}
			
			// Properties and data tags without their own id still pass their children on, because
			// those children can have ids.
			if (item == null && !(deleteItem instanceof IProperty) && !(deleteItem instanceof IData)) {
				return;
			}
			
			String itemName = deleteItem.getName().getName();
			if (item != null && !(itemName.equals("mx.core.Application") && item == this.m_rootItemMXMLID)) {
				// Constraint rows and columns use a separate delete command, which is told whether
				// the design editor is active.
				if (itemName.equals("ConstraintColumn") || itemName.equals("ConstraintRow")) {
					getMXMLDesignView3Commander().deleteConstraintItem(item, m_designEditor.getMXMLEditor().isDesignEditorActive());
				}
				else {
					getMXMLDesignView3Commander().deleteItem(item);
				}
				if (item == m_rootItemMXMLID) {
					m_rootItemMXMLID = null;
				}
			}
			
			// All children are visited, including properties, so that nested ids and renderers are
			// released.
			List<? extends IMXMLItem> children = deleteItem.getChildren();
			ListIterator<? extends IMXMLItem> iter = children.listIterator();
			while (iter.hasNext()) {
				IMXMLItem next = iter.next();
				deleteTagTree(next, false);
			}
		}
		catch (Exception ex) {
			GlobalLog.log("Error in deleteTagTree() in MXMLDesignView3Controller: " , ex);					
		}
		
	}

	/**
	 * Reports an invalid root item.
	 * 
	 * @param item - the item that is not valid root item.
	 */
	private void handleInvalidRoot(IMXMLItem item) {
		handleInvalid(item);
	}
			
	public boolean isDesignViewReady() {
		return this.m_dvComplete;
	}
	
	/**
	 * Rebuilds the player contents: it refreshes the combo size, pushes preferences, adds the root
	 * tree when the root is valid and visual, re-applies magnification and mode, sizes the player
	 * and re-syncs the selection.
	 */
	private void rebuildDesignView() {
		if (m_designEditor != null) {
			float[] sizes = m_designEditor.getMXMLEditor().refreshDVComboSize();
			if (sizes != null) {
				m_dvComboWidth = sizes[0];
				m_dvComboHeight = sizes[1];
			}
			// The view counts as incomplete until the player's designViewComplete callback
			// arrives.
			this.m_dvComplete = false;
		}

		// Preferences are sent before any item is added, so items appear with the current guide
		// and constraint settings.
		boolean bSnapping = MXMLCorePlugin.getDefault().getPreferenceStore().getBoolean("snapping");
		boolean bConstraints = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("constraints");
		boolean bCollapseDataBindings = MXMLCorePlugin.getDefault().getPluginPreferences().getBoolean("collapseDataBindings");
		
		getMXMLDesignView3Commander().showAlignmentGuides(bSnapping);
		getMXMLDesignView3Commander().showConstraints(bConstraints);
		getMXMLDesignView3Commander().collapseDataBindings(bCollapseDataBindings);
		
        IMXMLItem rootItem = m_mxmlDoc.getRoot();
        // An invalid document or an unrecognized root shows the error state, and rootItem is
        // cleared before the add step.
        if (m_mxmlDoc.isValid() == false || rootItem instanceof IUnknownTag) {
        	handleInvalid(rootItem);
        	rootItem = null;
		}
        else {
        	// A non-visual root shows its message and is cleared in the same way.
        	if (checkForNonVisualRoot(rootItem)) {
				rootItem = null;
			}
        }
        
		if (knownToDesignView(rootItem)) {
			addRootItem(rootItem);
		}
				
		// Styles are refreshed after the tree is added, so style blocks apply to the items that
		// are now present.
		getMXMLDesignView3Commander().refreshStyles(true);
        
        // restore these values after rebuild
		int percent = m_designEditor.getMagnificationPercent();
		m_designEditor.setUIMagnification(Integer.toString(percent));
			
		int mode = m_designEditor.getMode();
		m_designEditor.setMode(mode);
		
		adjustPlayerSize();
		adjustPlayerSize();
		
		// Re-applies the model's selection to the items that have just been created.
		adjustDVSelection();
		
		addPlayerResizeListener();
		
		if (m_designEditor != null) {
			m_designEditor.resetOptions();
		}
		
		// Loads every runtime stylesheet recorded, including those added while the view was
		// incomplete.
		updateRuntimeStyleDeclarations();
	}

	/**
	 * Changed embedded assets need a full design-view refresh, since they live in a generated SWF;
	 * otherwise only styles are refreshed in the player.
	 */
	private void refreshStyles(boolean inNotifyChildren) {
		if (m_embedInstanceManager.getAssetsChanged()) {
			// embedded assets changed: a full refresh is needed
	        m_designEditor.refreshDesignView();
		} else {
			getMXMLDesignView3Commander().refreshStyles(inNotifyChildren);
		}
	}
	/**
	 * One-shot listener for a custom renderer model. It removes the renderer before each change;
	 * after the change it unregisters itself, and addCustomCompItemRenderer creates a new listener
	 * if the renderer still resolves.
	 */
	private class CustomCompModelListener
		implements IDesignModelListener
	{
		private CustomCompItemRendererData myItemRendererData;
		
		/**
		 * Registration happens in the constructor, which is why addCustomCompItemRenderer only
		 * needs to create the object.
		 */
		public CustomCompModelListener( CustomCompItemRendererData inItemRendererData )
		{
			myItemRendererData = inItemRendererData;
			myItemRendererData.customModel.addModelListener( this );
			myItemRendererData.modelListener = this;
		}
		
		public void modelAboutToBeChanged(DesignModelEvent event) 
		{
			deleteCustomCompItemRenderer( myItemRendererData );
		}
		
		public void modelChanged(DesignModelEvent event)
		{
			// Unregisters first, because addCustomCompItemRenderer below creates and registers a
			// fresh listener.
			myItemRendererData.customModel.removeModelListener( this );
			
			// Resolves the property again, since the change may have renamed or removed the
			// component; a null result means no renderer is re-added.
			checkForCustomComponentRenderer( myItemRendererData.itemRendererProp );
			if( m_customCompItemRenderer != null )
			{
				addCustomCompItemRenderer( myItemRendererData.hostID );
			}			
		}
		
	}

	/**
	 * Runs later on the UI thread, after the current player callback returns. The item is
	 * re-created by delete and add, and its selection is restored using its new id.
	 */
	private void refreshItem( String inItemID )
	{
		final Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
		display.asyncExec(new Runnable()
		{
			public void run() 
			{
				// By the time the runnable runs, the player or widget may be gone, so the work is
				// skipped.
				if (m_player == null)
				{
					return;
				}
				
				Control widget = m_player.getSWTFlashPlayerWidget();
				if( (widget == null) || widget.isDisposed())
				{
					return;
				}
				
				IMXMLItem item = getItem( inItemID );
				if( item == null )
				{
					return;
				}
				
				// Selection is read before the delete removes the old id.
				boolean isSelected = getMXMLDesignView3Commander().isSelected( inItemID );
				
				handleDelete( item );
				handleAdd( item );
				
				if( isSelected )
				{
					ArrayList<String> selectionList = new ArrayList<String>( 1 );
					selectionList.add( getDesignId( item ) );
					
					getMXMLDesignView3Commander().selectItems( selectionList );
				}
			}
		});
	}
	
	/*********************************************************************************************************/
	
	private String getComponentID( IMXMLItem tag )
	{
		// Component instances report their class. Constraint tags map to their class names, and
		// any other tag reports its local name.
		if( tag instanceof IComponentInstance )
		{
			IComponentInstance instance = (IComponentInstance)tag;
			return instance.getAsClass();
		}

		String localName = tag.getName().getName();
        if("ConstraintColumn".equals(localName)){
            return "mx.containers.utilityClasses.ConstraintColumn";
        }
        if("ConstraintRow".equals(localName)){
            return "mx.containers.utilityClasses.ConstraintRow";
        }
        return localName;
	}
	
	// returns true if the given item is a nonvisual root component, that Design 
	// view cannot handle
	private boolean checkForNonVisualRoot( IMXMLItem inRootItem )
	{
		// Anything that is not a component instance, for example an unknown tag, also counts as
		// non-visual and shows the message.
		if( inRootItem instanceof IComponentInstance )
		{
			if( ((IComponentInstance)inRootItem).isVisual() )
			{
				return false;
			}
		}
		
		// Non-visual root item. Not supported
		String errorMsg = MessageFormat.format( Messages.getString("MXMLDesignViewController.NonVisualRoot"), inRootItem.getName().getName() ); //$NON-NLS-1$
		getMXMLDesignView3Commander().showErrorState( errorMsg, "Message" ); //$NON-NLS-1$
		return true;
	}	
	
	/**
	 * addTagToParent() this function handles most of the details of adding a MXML item to the parent
	 * noting exceptions for IData, Style, Custom Components, and the root component
	 * The additional parameters className and mxmlScope({@link #addCompTags}) really only necessary for custom components 
	 * 	these are necessary to avoid the errors:
	 * 		when a custom component adds itself, normally the realClassName you send to FlexPlayer will be looked up in flash by name, and if you just pass
	 * 	 	the localName it causes a class not found exception 
	 * 		when a custom component adds itself, the downstream components throw an error in the design because of no access to the custom component's class
	 * 	alwaysAdd designed to pass the val:true to addChildTagsToParent(), mainly for Custom components to add children
	 * @param childTag the mxml model item representing the tag we are adding 
	 * @param parentMXMLID the ID, of the parent tag
	 * @param afterMXMLID this is the ID of the tag we want our current item to come after
	 * @param className the name to use in the initObj for our tag
	 * @param mxmlScope
	 * @return the ID of the added item, "" or null if nothing was added
	 */
	private String addTagToParent( IMXMLItem childTag, String parentMXMLID, String afterMXMLID, String className, String mxmlScope, boolean addChildren, boolean alwaysAdd )
	{
		String tagID = ""; //$NON-NLS-1$
		// Styles are added as style blocks after the previous style, not as items.
		if( childTag instanceof IStyle )
		{
			tagID = addStyleToParent( (IStyle)childTag, parentMXMLID, null );
		}
		else
		{
			// An empty parent id means this tag becomes the root of the view, and a non-visual
			// root is rejected.
			if( parentMXMLID.equals("") )
			{
				if( checkForNonVisualRoot( childTag ) )
				{
					return null;
				}
			}
            
            // The init object is built before the item is added. Building it can set the pending
            // custom renderer fields that postAddItem reads below.
            String obj = createInitObj( childTag, className, childTag.getName().getName(), mxmlScope, null );
			
			String component = getComponentID( childTag );
			// An Application tag below the root is invalid if it belongs to this document. As the
			// root of another model, it marks that model's custom tag valid and continues.
			if (component != null && component.equals("mx.core.Application") && childTag != m_mxmlDoc.getRoot()) { //$NON-NLS-1$
				IMXMLModel appModel = null;
				if( childTag instanceof IComponentInstance )
				{
					appModel = ((IComponentInstance)childTag).getModel();
				}
				
				if( (appModel == null) || (appModel == m_mxmlDoc) )
				{
					handleInvalid( childTag );
					
					return ""; //$NON-NLS-1$
				}
				
				// an application tag from another model: mark the custom tag of that model valid
				handleValid( m_customModelToTagMap.get( appModel ) );

			}
			else if( childTag instanceof IData )
			{
				// Data tags are sent to the player with the class "node".
				component = "node"; //$NON-NLS-1$
			}
			
			if( component == null )
			{
				return null;
			}
			// Data tags are added as data of their parent; items nested inside data instead
			// trigger an update of their parent.
			if( isData( childTag ) )
			{
				// test for a DataProvider tag, add its contents to its parent
				tagID = getMXMLDesignView3Commander().addDataToItem( component, parentMXMLID, obj, afterMXMLID );
			}
			else if( isInData( childTag ) )
			{
				IMXMLItem itemParent = childTag.getParent();
				if( itemParent != null )
				{
					handleUpdate( itemParent );
				}
			}
			else if( knownToDesignView( childTag ) )
			{
				// A definition is expanded only while depth allows and the model is not already
				// being expanded on the current path. A component whose definition contains itself
				// therefore falls back to a plain tag on the second visit.
				IMXMLModel compModel = (childTag instanceof IComponentInstance)? ((IComponentInstance)childTag).getComponentDefinition() : null;
				if((compModel != null) &&
					(4 > m_nestedCompDepth + 1) &&
					(m_nestedItemsMap.get( compModel ) == null))
				{
					String localName = childTag.getName().getName();
					//track encountered component models to avoid an infinite loop
					m_nestedItemsMap.put( compModel, "" ); //$NON-NLS-1$
					//keep track of the compModel
					registerCompModel( childTag, compModel );
					
					IMXMLItem compRoot = compModel.getRoot();
					// A custom tag named like this file, for example Main inside Main.mxml, is
					// reported invalid instead of being expanded.
					if( ((compRoot != null) && !compRoot.isValid()) || localName.equals( m_rootClassName ))
					{
						handleInvalid( childTag );
					}
					// then handle the sub tree
					else
					{
						//if we were passed a value in className then tagName will be wrong
						if( !className.equals("") ) //$NON-NLS-1$
						{
							localName = className;
						}
						
						tagID = addCompTags( childTag, compModel, parentMXMLID, afterMXMLID, localName, addChildren,  alwaysAdd);
					}
					
					// Removed after the subtree, so the same definition can be expanded again in
					// other branches.
					m_nestedItemsMap.remove( compModel );
				}
				else
				{
					// could not add the type as a custom component
					// we either ran out of depth, or have a loop, so add as normal tag
					IMXMLItem myParent = childTag.getParent();
					IMXMLModel parentCompModel = myParent instanceof IComponentInstance? ((IComponentInstance)myParent).getComponentDefinition() : null;
					// When the parent's definition root already has visual children, adding a
					// visual child to the instance is reported as unsupported instead of being
					// added.
					boolean bCustomCompHasChildren = false;
					if( parentCompModel != null )
					{
						// let's check if the parents root model tag has children
						IMXMLItem parentCompModelRoot = parentCompModel.getRoot();
						List<? extends IMXMLItem> nonAttrChildren = parentCompModelRoot.getNonPropertyChildren();
						Iterator<? extends IMXMLItem> iter = nonAttrChildren.iterator();
						while( iter.hasNext() )
						{
							IMXMLItem child = iter.next();
							if( ModelUtils.isVisualComponent( child ) )
							{
								bCustomCompHasChildren = true;
								break;
							}
						}
					}
					
					if( !bCustomCompHasChildren )
					{
						// The extension is looked up by class name first; if there is none, it
						// comes from the class's ancestors.
						String extensionName = m_componentExtensionMap.getExtensionName( component );
						if( extensionName == null )
						{
							// then this is from an swc library or something
							// see if we can get the info
							extensionName = m_componentExtensionMap.getExtensionName( component );
							if( extensionName == null )
							{
								if( childTag instanceof IComponentInstance )
								{
									// ok, now check the class hierarchy
									synchronized( CMFactory.getLockObject() )
									{
										// Code-model class queries run under the shared code-model
										// lock, like the other class lookups in this class.
										IClassDefinition tagClass = ((IComponentInstance)childTag).getCodeModelClass();
										String[] names = getExtensionForClass( tagClass, component );
										extensionName = names[0];
										component = names[1];
									}
								}
							}
						}
						
						// Returns the new item's id; an empty or null result leaves the item
						// unmapped.
						tagID = getMXMLDesignView3Commander().addItemToContainer( component, parentMXMLID, obj, afterMXMLID, extensionName );
					}
					else
					{
						invalidCustomComponentChild( myParent );
					}
				}
			}
		}

		// Only non-empty ids are mapped. postAddItem still runs, so a pending renderer gets a
		// chance to attach.
		if( (tagID != null) && (!tagID.equals("")) ) //$NON-NLS-1$
		{
			addItemToMap( childTag, tagID );
		}
		
		postAddItem( childTag, tagID );
			
		return tagID;
	} 
	
	private void postAddItem( IMXMLItem inItem, String inItemID )
	{
		// A renderer found while building this item's init object is attached once the item has
		// its id.
		if( m_customCompItemRenderer != null )
		{
			if( inItem == m_customCompItemRendererParent )
			{			
				addCustomCompItemRenderer( inItemID );
			}
		}
	}
	
	private void addCustomCompItemRenderer( String inHostID )
	{
		// The entry is keyed by the pending property before the pending fields are cleared below.
		CustomCompItemRendererData rendererData = new CustomCompItemRendererData();
		m_propertyToItemRendererMap.put( m_itemRendererProperty, rendererData );
		rendererData.hostID = inHostID;
		rendererData.customCompItem = m_customCompItemRenderer;
		rendererData.customModel = m_customCompItemRenderer.getModel();
		rendererData.itemRendererProp = m_itemRendererProperty;
		
		// A factory item is created under the host, with a component block inside it, to hold the
		// renderer tree.
		rendererData.factoryID = getMXMLDesignView3Commander().addInlineFactory( inHostID, "itemRenderer" );
		rendererData.compBlockID = getMXMLDesignView3Commander().addInlineComponentBlock( rendererData.factoryID );
		// Pending fields are cleared before the tree is added, so a renderer found inside the tree
		// starts from clear state.
		m_customCompItemRenderer = null; // clear this cause we could show more than 1 item renderer
		m_customCompItemRendererParent = null;
		m_itemRendererProperty = null;

		// alwaysAdd is true, so items are added even if they already have ids from elsewhere in
		// the view.
		rendererData.compRootID = addTagTreeToParent( rendererData.customCompItem, rendererData.compBlockID, "", "", true, true ); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The factory is completed only after its whole tree exists.
		getMXMLDesignView3Commander().completeInlineFactory( rendererData.factoryID );
		
		// hook up model listeners
		new CustomCompModelListener( rendererData );
	}
	
	private void deleteCustomCompItemRenderer( CustomCompItemRendererData inRendererData )
	{
		// Deletes the factory, the block and the renderer root in the player; the factory and
		// block ids are also dropped from the maps.
		getMXMLDesignView3Commander().deleteItem( inRendererData.factoryID );
		removeFromIDMap( inRendererData.factoryID );
		getMXMLDesignView3Commander().deleteItem( inRendererData.compBlockID );
		removeFromIDMap( inRendererData.compBlockID );
		getMXMLDesignView3Commander().deleteItem( inRendererData.compRootID );
		
		
		// The map entry is removed, so detachListeners no longer sees this renderer.
		m_propertyToItemRendererMap.remove( inRendererData.itemRendererProp );
	}
	
	private void removeFromIDMap( String inItemID )
	{
		// Reverse lookup by id; the item found is then removed from the forward map.
		IMXMLItem item = m_MXMLIDToMXMLItemMap.remove( inItemID );
		m_MXMLItemToMXMLIDMap.remove( item );
	}
	
	private void invalidCustomComponentChild( IMXMLItem myParent )
	{
		// Visual Child of Custom Component. Not supported
		String errorMsg = MessageFormat.format( Messages.getString("MXMLDesignViewController.InvalidCustomComponent"), myParent.getName().getName() ); //$NON-NLS-1$
		getMXMLDesignView3Commander().showErrorState( errorMsg, "Error" ); //$NON-NLS-1$
	}
	
	// gets the extension name and may get a diff component name if any ancestor
	private String[] getExtensionForClass( IClassDefinition inClass, String inComponentName )
	{
		// Non-display classes get the extension name NOT_VISUAL. Display classes start with no
		// extension and take the first ancestor in resolveAncestry order that has one.
		String extensionName = "NOT_VISUAL"; //$NON-NLS-1$
		
		if( isDisplayClass( inClass, getCompilerProject() ) )
		{
			extensionName = null; // default
			IClassDefinition tagAncestors[] = inClass.resolveAncestry(getCompilerProject());
			int ancestorCount = tagAncestors.length;
			for( int i = 0; i < ancestorCount; i++ )
			{
				extensionName = m_componentExtensionMap.getExtensionName( tagAncestors[i].getQualifiedName() );
				if( extensionName != null )
				{
					// The component name is replaced by that ancestor only for classes that do not
					// come from a .swc. For a source class MyClip extending mx.flash.UIMovieClip,
					// the name becomes mx.flash.UIMovieClip; from a .swc it stays MyClip.
					String path = inClass.getContainingFilePath();
					if( !path.endsWith( ".swc" ) ) //$NON-NLS-1$
					{
						// only use if not a library class
						inComponentName = tagAncestors[i].getQualifiedName();
					}
					break;
				}
			}
		}
		
		// Element 0 is the extension name, which may be null; element 1 is the component name to
		// send.
		String result[] = new String[2];
		result[0] = extensionName;
		result[1] = inComponentName;
		
		return result;
	}

	// MXMLID should be the value.id field of the custom component we are about to this tree to
	private String addCompTags( IMXMLItem customTag, IMXMLModel compModel, String parentMXMLID, String afterMXMLID, String className, boolean addChildren, boolean alwaysAdd) 
	{
		// Nothing is added when the definition root is not known to the view, and "" is returned.
		IMXMLItem root = compModel.getRoot();
		String tagID = ""; //$NON-NLS-1$
		// If root tag of subtree not known yet don't add anything.
		if( knownToDesignView( root ))
		{
			// Adds the definition root under the custom tag's class name, so the player creates
			// the right class.
			tagID = addTagToParent(root, parentMXMLID, afterMXMLID, className, "", addChildren, false ); //$NON-NLS-1$
			m_refreshStylesNeeded = true; //triggers a refresh of the advParts once one special style is added
			// The custom tag shares the root's id, so selection and updates of the tag reach the
			// same player item.
			addItemToMap( customTag, tagID );
		    // Add children and styles
		    if(addChildren)
		    {
		    	// Depth is raised only while children are added, which limits further nested
		    	// expansions in addTagToParent.
		    	m_nestedCompDepth++;
		    	if(isStackedView(root))
		    		addChildStack((IComponentInstance)root,tagID,tagID);
		    	else if(shouldAddChildren(root))
		    	{
		    		// Children of a Repeater are ordered after the Repeater's own position, since
		    		// a Repeater has no container of its own.
		    		String childAfterID = ""; //$NON-NLS-1$
		    		if( root.getName().getName().equals( "Repeater" ) )
		    		{
		    			childAfterID = afterMXMLID;
		    		}
		    		addChildTagsToParent(root, tagID, childAfterID, tagID, true, false, alwaysAdd );
		    	}
		    	// Style children of the definition root are applied as custom component styles.
		    	addCustomCompStyles(root,tagID);
		    	m_nestedCompDepth--;
		    }
		}
		return tagID;
	}
	
	// stores the parent component- child component tag relationship in mappings for use elsewhere
	private void registerCompModel( IMXMLItem compTag, IMXMLModel compModel )
	{
		// The first registration for a tag wins; later calls for the same tag change nothing.
		if( !m_customTagToModelMap.containsKey( compTag ))
		{
			m_customTagToModelMap.put(compTag, compModel);
			m_customModelToTagMap.put(compModel, compTag);
		}
	}

	private static boolean isData( IMXMLItem tag )
	{
		// Tags treated as data: IData items and the listed column, constraint and menu names.
		boolean ret = false;
		if(tag != null)
		{
			final String tagName = tag.getName().getName();
			if( tag instanceof IData || 
					tagName.equals("DataGridColumn") || //$NON-NLS-1$
					tagName.equals("AdvancedDataGridColumn") || //$NON-NLS-1$
					tagName.equals("AdvancedDataGridColumnGroup") || //$NON-NLS-1$
           			tagName.equals("columns") || //$NON-NLS-1$
           		tagName.equals("groupedColumns") || //$NON-NLS-1$
                    tagName.equals("ConstraintColumn") || //$NON-NLS-1$
                    tagName.equals("ConstraintRow") || //$NON-NLS-1$
                    tagName.equals("constraintColumns") || //$NON-NLS-1$
                    tagName.equals("constraintRows") || //$NON-NLS-1$
					tagName.equals("content") || //$NON-NLS-1$
					tagName.equals("node") || //$NON-NLS-1$
					tagName.equals("menuitem") //$NON-NLS-1$
				)
			{
				ret = true;
			}
		}
		return ret;
	}
	
	private String addStyleToParent(IStyle childTag, String parentMXMLID, String inAfterID )
	{
		String obj = createStyleBlock( childTag );
		// With no position given, the style goes after the previous style sibling, or after the
		// last main app style.
		if( inAfterID == null )
		{
			inAfterID = findPreviousStyle( childTag );
		}
		return getMXMLDesignView3Commander().addStyleBlock( obj, parentMXMLID, inAfterID );
	}
	
	private void addStyleForCustomComp(IStyle inStyleTag, String inCompId )
	{
		// Styles of a definition root are attached to the custom component's id instead of a
		// position.
		String propsXML = createStyleBlock( inStyleTag );
		getMXMLDesignView3Commander().addCustomCompStyleBlock( propsXML, inCompId );
		m_refreshStylesNeeded = true;
	}
	
	// adds a style that belongs directly to the main app, returns the ID of the style we added
	private String addStyleForMainApp(IStyle inStyleTag)
	{
		String propsXML = createStyleBlock( inStyleTag );
		// The flag makes lazy callers refresh styles once the additions are done.
		m_refreshStylesNeeded = true;
		return getMXMLDesignView3Commander().addMainAppStyleBlock( propsXML );
	}
	
	private String findPreviousStyle(IStyle inStyleTag)
	{
		// Starts from the last main app style, so document styles come after main app styles when
		// no earlier sibling style exists.
		String prevId = m_lastMainAppStyleID;
		IMXMLItem parent = inStyleTag.getParent();
		List<? extends IMXMLItem> siblings = parent.getChildren();
		IMXMLItem prevStyle = null;
		// Finds the last IStyle before this one among its siblings; its id may be null if it was
		// never added.
		for ( int i=0; i< siblings.size(); i++ )
		{
			IMXMLItem child = siblings.get(i);
			if ( child == inStyleTag )
			{
				break;
			}
			if ( child instanceof IStyle )
			{
				prevStyle = child;
			}
		}
		
		if(prevStyle != null)
		{
			prevId = getDesignId(prevStyle);
		}
			
		return prevId;
	}
	
	private String createStyleBlock( IStyle childTag )
	{
		// Produces <obj _setStyle:Boolean="true"> with one child element per selector of each
		// rule. A rule ".a, .b" yields style_r0_s0_n0 and style_r0_s0_n1, each repeating the
		// rule's properties.
		StringBuffer obj = new StringBuffer( "<obj _setStyle:Boolean=\"true\">" ); //$NON-NLS-1$
		int ruleCnt = 0;
		Iterator<? extends IStyleRule> rules = childTag.getRules().iterator();
		while ( rules.hasNext() )
		{
			IStyleRule rule = rules.next();
			ISelectorSourceName[] ruleNames = rule.getSourceSelectors();
			for ( int ruleNameCnt = 0; ruleNameCnt < ruleNames.length; ruleNameCnt++ )
			{
				int propCnt = 0;
				// A new property iterator is made for each selector, so every selector element
				// gets all the properties.
				Iterator<? extends IDesignItem> rulePropEnum = rule.getChildren().iterator();
				String	className = ruleNames[ruleNameCnt].toString();
				// @font-face rules produce no element.
				if (!className.equals("@font-face")) //$NON-NLS-1$
				{
					// propCnt is still 0 when the element name is written, so every name carries
					// _s0.
					obj.append( "<style_r" + ruleCnt + "_s" + propCnt + "_n" + ruleNameCnt + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"className:String=\"" + className + "\" " ); //$NON-NLS-1$ //$NON-NLS-2$
	
					while ( rulePropEnum.hasNext() )
					{
						IDesignItem ruleProp = rulePropEnum.next();
						propCnt++;
						if ( ruleProp instanceof IStyleProperty )
						{
							String attr = ((IStyleProperty)ruleProp).getName().getName();
							String value = ((IStyleProperty)ruleProp).getStringValue();
							String format = ((IStyleProperty)ruleProp).getValueType();
							
							if(((IStyleProperty)ruleProp).isFunctionCall())
							{
								String funcName = ((IStyleProperty)ruleProp).getFunctionName();
								List<ParameterPair> params = ((IStyleProperty)ruleProp).getFunctionParameterPairs();
								
								// Embed values are replaced by the generated class name from the
								// asset manager; when none is found, the original value is kept.
								if(funcName.equals("Embed"))
								{
									if(m_embedInstanceManager != null)
									{
										String generatedClassname = m_embedInstanceManager.getGeneratedVariableName((IStyleProperty)ruleProp, params);
										if(generatedClassname != null)
										{
											value = "Embed("+generatedClassname+")";
										}
										else
										{
											System.out.println("MXMLDesignView3Controller.createStyleBlock: could not find classname for "+ruleProp.toString());
										}
									}
								}
								else if(funcName.equals("ClassReference"))
								{
									if(params.size() > 0)
									{
										ParameterPair p = params.get(0);
										// ClassReference takes its first parameter, using the
										// value when the attribute part is empty and the attribute
										// part otherwise.
										if(p.attribute.equals(IMXMLConstants.emptyString) && !p.value.equals(IMXMLConstants.emptyString))
										{
											value = "ClassReference("+p.value+")";
										}
										else if(!p.attribute.equals(IMXMLConstants.emptyString))
										{
											value = "ClassReference("+p.attribute+")";
										}
									}
								}
							}
							
							// backgroundImage paths are resolved to file system paths for the
							// player.
							if (attr.equals("backgroundImage"))
							{
								value = fixURLPaths(value);
							}	
							obj.append( " " + attr + ":" + format + "=" ); //$NON-NLS-1$ //$NON-NLS-2$
							// Values that already start with a quote are written as they are. The
							// empty check comes first, so charAt(0) is never reached on an empty
							// value.
							if (value.equals(new String("")) || (value.charAt(0) != '"')) //$NON-NLS-1$
							{
								obj.append( "\"" );	 //$NON-NLS-1$
							}
							obj.append( value );
							if (value.equals(new String("")) || (value.charAt(0) != '"')) //$NON-NLS-1$
							{
								obj.append("\""); //$NON-NLS-1$
							}
						}
					}
					obj.append(" />"); //$NON-NLS-1$
				}
			}
			ruleCnt++;
		}
		obj.append("</obj>"); //$NON-NLS-1$
		return obj.toString();
	}
	
	private static String attributeEqualsValue(String attrName, String attrFormat, String value)
	{
		// Produces name:format="value" followed by a space; the value is not escaped.
		return attrName + ":" + attrFormat + "=\"" + value + "\" ";
	}
	
	private static String attributeEqualsEscapedValue(String attrName, String attrFormat, String value)
	{
		// Same as attributeEqualsValue, but with the value escaped for the player.
		return attrName + ":" + attrFormat + "=\"" + XMLUtil.escapeForFlashPlayer(value) + "\" ";
	}

	
	/**
	 * Appends the initialization attribute for the given property of inTag to obj,
	 * or to styles when the property is a style.
	 * Returns a two-element array whose second entry is true if a style was appended.
	 */
	private boolean[] appendInitValues(IMXMLItem inTag, IMXMLProperty prop, StringBuffer obj, StringBuffer styles)
	{
		// Only element 1 is set here, when a style is appended to styles.
		boolean[] results = new boolean[2];
		results[0] = false;
		results[1] = false;

		IMXMLProperty property = prop;
		
		String propLocalName = property.getName().getName();
		Object propValue = property.getValue();
		
		// Assume it's not one of these special cases where we may need to perform special handling:
		boolean isDataProviderOrItemRenderer = propLocalName.equals("dataProvider") || propLocalName.equals("itemRenderer");		

		// Only dataProvider and itemRenderer may hold nested tags; any other non-string property
		// is skipped.
		if( isDataProviderOrItemRenderer == false )
		{
			if( propValue instanceof String == false )
				return results;
		}
			
		// Cache this potentially long string manipulation.
		String propStringValue = (propValue instanceof String) ? property.getFilteredStringValue() : IMXMLConstants.emptyString;
		
		// currentState is never sent to the player.
		if (propLocalName.equals("currentState"))
			return results;

		// attribute format
		synchronized(CMFactory.getLockObject())
		{
	        // Attribute metadata exists only for component instances; other tags use a null
	        // attribute and its default format.
	        ITagAttribute attribute = null;
			if (inTag instanceof IComponentInstance)
				attribute = ((IComponentInstance)inTag).getPropertyInfo(propLocalName);
			String attrFormat = getAttributeFormat(attribute);
			
	        if (attribute instanceof ITagStyleAttribute)
			{
	        	// Style attributes go into the separate styles buffer, not obj, and each case
	        	// below can rewrite or drop the value.
	        	String propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
	        	boolean isConstraint = ConstraintsModel.isConstraintAttribute(propLocalName);
	        	EmbedDirective embed = EmbedDirective.parse(propStringValue);
	        	if (isConstraint){
	        		boolean valid = ConstraintsModel.anchorValueIsValid(propStringValue, propLocalName, inTag);
	        		if (!valid){
	        			//we're already removing constraint attributes on Move/Paste/Selection
	        			//but it's possible we may allow that at some later time. To protect 
	        			//against that scenario clear our broken constraints
	        			propString = attributeEqualsValue(propLocalName, attrFormat, null);
	        		}
	        	} else if (embed != null)
					{
						String generatedClassname = m_embedInstanceManager.getGeneratedVariableName( inTag, embed );

						if( generatedClassname != null )
						{
							// "Embed(.*)" matches from Embed to the end, so "@Embed('img/a.png')"
							// becomes "@Embed(source='Gen')", where Gen is the generated class
							// name.
							propStringValue = propStringValue.replaceFirst( "Embed(.*)", "Embed(source='" + generatedClassname + "')");
						}
						propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
					}
		        	else if (propLocalName.equals("backgroundImage"))
		        	{
		        		String absPath = fixURLPaths(propStringValue);
		        		propString = attributeEqualsValue(propLocalName, attrFormat, absPath);
		        	}
		        else if (ModelUtils.validValue(propLocalName, propStringValue, (ITagStyleAttribute)attribute) == false)
		        	{
		        		// Values that fail validation and Class-typed styles are dropped, so the
		        		// player receives no value for them.
		        		propString = null;
		        	}
	        	else if (attrFormat.equals("Class"))
	        	{
					propString = null;
	        	}
	        	if (propString != null)
	        	{
	        		styles.append(propString + " ");
	        		results[1] = true;
	        	}
			}
	        else if (propLocalName.equals("dataProvider"))
			{
	        	// "&" is sent when there is no usable data. Strings are escaped, and XML, unknown
	        	// or component block content is sent as XML text.
	        	String dpValue = "&";
	        	Object dpObject = propValue;
	        	
	        	
	        	if (dpObject instanceof String)
	        	{
	        		dpValue = XMLUtil.escapeForFlashPlayer(propStringValue);
	        	}
	        	else
	        	{
	        		if  (  (dpObject instanceof IData) || (dpObject instanceof IUnknownTag) 
	        			|| (dpObject instanceof IMXMLItem && ModelUtils.isComponentBlock ( (IMXMLItem)dpObject ) ) )
	        		{
	        			// This is the case where we have something like <mx:XML>...
	        			dpObject = getXMLDataString( (IMXMLItem) dpObject );

	        			if  (dpObject != null)
	        			{
	        				dpValue = XMLUtil.escapeForFlashPlayer( (String) dpObject );
	        			}
	        		}
	        	}
	        	obj.append(attributeEqualsValue(propLocalName, attrFormat, dpValue));
			}
	        else if (propLocalName.equals("itemRenderer"))
	        {
	        	// "&" is also sent when the value names a custom component.
	        	// checkForCustomComponentRenderer then sets the pending fields, and the renderer
	        	// is shown through addCustomCompItemRenderer after the host exists.
	        	String irValue = "&";
	        	if (propValue instanceof String && !checkForCustomComponentRenderer(property))
		        	irValue = XMLUtil.escapeForFlashPlayer(propStringValue);
	        	obj.append(attributeEqualsValue(propLocalName, attrFormat, irValue));
	        }
	        else if (attrFormat.equals("File") || attrFormat.equals("EmbeddedFile") || attrFormat.equals("Class") || attrFormat.equals("Object"))
			{
	        	// SWFLoader source values are handled as content paths.
	        	boolean isContentSource = propLocalName.equals("source") && inTag.isInstanceOf("mx.controls.SWFLoader");
	        	
	        	EmbedDirective embed = EmbedDirective.parse( propStringValue );
	        	if( embed != null )
	        	{
	        		// Embedded: get unique variable name
	        		String embeddedFileName = AssetUtils.getReferenceForEmbed( inTag, embed ).getKey();
	        		if (embeddedFileName != null && embeddedFileName.length() > 0)
	        		{
	        			// A "#" after the first character marks a symbol reference inside the
	        			// embedded file.
	        			boolean isSymbol = embeddedFileName.indexOf("#") > 0;
	        			
	        			/* Only certain assets can be assigned to source property
	        			 * For example, images:
	        			 *  - bind to source property fine
	        			 *  - do not need variable assignment
	        			 *  
	        			 *  movies with symbol
	        			 *  - do not need variable assignment
	        			 */
	        			if (isContentSource && !isSymbol && !embed.hasScaleGrid())
	        			{
	        				// Apply asset copied to the output folder: (filename with absolute path)
		        			String assetName = fixURLPaths(embeddedFileName);
		        			// Plain content sources without a symbol or scale grid are passed as
		        			// absolute file paths.
		        			obj.append(attributeEqualsEscapedValue(propLocalName, "String", assetName));
	        			}
	        			else
	        			{
	        				// Data binding to variable copied to obj from declaration:
		        			String assetName = m_embedInstanceManager.getVariableNameForFile(embeddedFileName);
		        			// Other embeds refer to the generated variable through @Embed('name').
		        			obj.append( propLocalName + ":" + attrFormat + "=\"@Embed('"+assetName+"')\" ");
	        			}
	        		}
	        	}
	        	else if (attrFormat.equals("File") || isContentSource)
	        	{
	        		// regular file (not embedded)
	        		String sourceFile = propStringValue;
	           		
	        		// if source is Data Binding, pass literal value to model data subclass
	        		if (DataBindingUtils.hasBinding (propStringValue)==false)
	            		sourceFile = fixURLPaths(propStringValue);

	        		// Binding expressions are passed unchanged; other file values are made
	        		// absolute.
	        		obj.append(attributeEqualsEscapedValue(propLocalName, "String", sourceFile));
	        	}
	        	else if (attrFormat.equals("Object"))
	        	{
	        		// Object values are passed without escaping. A Class value that is not
	        		// embedded adds nothing.
	        		obj.append(attributeEqualsValue(propLocalName, attrFormat, propStringValue));
	        	}
			}
	        else if (propLocalName.equals("url") && inTag.isInstanceOf("mx.modules.ModuleLoader"))
	        {
	        	// Fix up path for modules created by ModuleLoaders.
	        	// These projects have the actionscript output for a design executable put in a subfolder
	        	// called "DesignExecutable".
				String absPath = fixURLPathsForDesignExecutable(propStringValue, true);
				// ModuleLoader urls are resolved against the output folder and marked with the
				// design executable prefix.
				obj.append(attributeEqualsEscapedValue(propLocalName, "String", absPath));
	        }
	        else
	        {
				if (attribute instanceof ITagEventAttribute || attribute instanceof ITagEffectAttribute )
				{
					// Event handlers with AS will fail here. Do not add AS until we have this decoded or handled elsewhere.
				}
				else
				{
					// Values are appended unless validation drops them.
					boolean valueValid = true;
				        if (attribute instanceof ITagInspectableAttribute)
                	{
                			valueValid = ModelUtils.validValue(propLocalName, propStringValue, (ITagInspectableAttribute)attribute);
					        // For this placeholder class, a constraint attribute with format "*"
					        // is sent as String.
					        if (valueValid && inTag.isInstanceOf("FlashContainerPlaceholder") && ConstraintsModel.isConstraintAttribute(propLocalName) && attrFormat == "*"){
					        	attrFormat = "String";
					        }
                	}
    	        		if( propLocalName.equals("source") && inTag.getName().getName().equals("VideoDisplay"))
	        		{
	        			if( propStringValue.startsWith("file:///"))
	        			{
	        				valueValid = false;
	        			}
	        		}
					
				if (propLocalName.equals("trustContent") && inTag.isInstanceOf("mx.controls.SWFLoader"))
				{
					// For SWFs we want to append the trustContent only in the runtime. In design mode we always want it to be false.
					valueValid = false;
				}
					if( valueValid )
						obj.append(attributeEqualsEscapedValue(propLocalName, attrFormat, propStringValue));
					if ((inTag.getName().getName() == "ConstraintColumn" || inTag.getName().getName() == "ConstraintRow") && propLocalName == "id" && inTag instanceof IComponentInstance){
						IComponentInstance gridline = (IComponentInstance)inTag;
						IComponentInstance parent = getContainerParent(gridline);
						verifyChildConstraints(gridline, parent, inTag.getName().getName());
					}
				}
			}
		}
		return results;
    }
	
	private IComponentInstance getContainerParent(IComponentInstance gridline) {
		IMXMLItem parent = gridline.getParent();
		// Walks up until it reaches a container instance.
		while (!(parent instanceof IContainerInstance)){
			parent = parent.getParent();
		}
		if (parent instanceof IComponentInstance){
			return (IComponentInstance) parent;
		}
		return null;
	}
	
	/**
	 * Builds the XML init object that describes the properties, styles and
	 * design-time flags of the specified tag.
	 * @param childTag The tag to describe
	 * @param className The component class name, or "" if the tag is not a shell
	 * @param realClassName The real component class, which may not exist.
	 * @param mxmlScope The MXML scope, or "" if none is needed
	 * @param extraProps Additional name/value pairs to add as attributes
	 */
	private String createInitObj(IMXMLItem childTag, String className, String realClassName,
								String mxmlScope, String[] extraProps)
	{
		// The object is built in two buffers. Styles are collected separately and nested as a
		// _styles child only when at least one was set.
		StringBuffer obj = new StringBuffer("<obj ");
		StringBuffer styles = new StringBuffer("\t<_styles ");

		// True if any styles were set on the object
		boolean[] bufferUsed = new boolean[2];
		bufferUsed[0] = false;
		bufferUsed[1] = false;
		boolean bStylesUsed = false;
		// True if this is being called on the actual root item of this MXML file.
		// We need to know this so we can omit x and y properties in that case,
		// so we don't move the content out of the top-left corner of our design canvas.
		boolean isRootItem = (childTag == m_mxmlDoc.getRoot());		
		
		IMXMLItem customTag = null;
		
		// A class name together with no parent means childTag is the root of a custom definition,
		// so the custom tag that uses it is looked up.
		if (!className.equals("") && childTag.getParent() == null)
		{
			customTag = m_customModelToTagMap.get(childTag.getModel());
		}
		
		IMXMLItem theTag = childTag;
		List<? extends IMXMLItem> props;
		// Properties come from instance properties, data element attributes, or the children of
		// unknown tags and component blocks; other tags contribute none.
		if (childTag instanceof IComponentInstance)
		{
			props = ((IComponentInstance)childTag).getProperties();
		}
		else if (childTag instanceof IDataElement)
		{
			props = ((IDataElement)childTag).getAttributes();
		}
		else
		{
			if( childTag instanceof IUnknownTag || ModelUtils.isComponentBlock( childTag ))
			{
				// IUnknownTag is for things like <mx:XML>.  We should assign the value of the properties.
				props = childTag.getChildren();
			}
			else
			{
				props = new ArrayList<IMXMLProperty>();
			}
		}
		ListIterator<? extends IMXMLItem> iter = props.listIterator();
		while (iter.hasNext())
		{
			IMXMLItem attr = iter.next();
			if( attr instanceof IMXMLProperty )
			{
				IMXMLProperty prop = (IMXMLProperty)attr;
				// Skip x,y properties on root component
				if( isRootItem )
				{
					String propName = prop.getName().getName();
					if( propName.equals("x") || propName.equals("y") )
					{
						continue;
					}
				}
			
				// The tag's own values are written before those of its custom tags.
				bufferUsed = appendInitValues(theTag, prop, obj, styles);
				bStylesUsed |= bufferUsed[1];
			}
		}
		
		// Loop through parents tracking down custom component tags so we can add up all their attributes too
		while (childTag instanceof IComponentInstance && customTag instanceof IComponentInstance)
		{
			// Then come the properties of the custom tag. The walk continues when that tag is
			// itself the root of another registered definition, so nested custom tags add their
			// attributes in turn.
			props = ((IComponentInstance)customTag).getProperties();
			iter = props.listIterator();
			while (iter.hasNext())
			{
				IMXMLProperty prop = (IMXMLProperty)iter.next();
				bufferUsed = appendInitValues(customTag, prop, obj, styles);
				bStylesUsed |= bufferUsed[1];
			}
			IMXMLModel customModel = customTag.getModel();
			if (customModel.getRoot() == customTag)
			{
				customTag = m_customModelToTagMap.get(customModel);
			}
			else
			{
				customTag = null;
			}
		}
		
		// Add all extra custom properties.
		// These are things like "id", which are not provided by the user
		// but need to be defined for the internal mechanisms.
		if (extraProps != null)
		{
			// Extra properties come as name/value pairs, so the array length must be even.
			assert (extraProps.length % 2 == 0);
			for (int i=0; i<extraProps.length; i+=2)
			{
				String propertyName = extraProps[i];
				String propertyValue = extraProps[i+1];
				
				obj.append(propertyName + "=\"" + XMLUtil.escapeForFlashPlayer(propertyValue) + "\" ");
			}
		}
		
		// Add _mxmlShell: if tag was a shell
		if (!className.equals(""))
		{
			// A custom component shell is marked with its class name, and _mxmlShellWithChildren
			// is added when it has a visual child.
			obj.append(" _mxmlShell:Boolean=\"true\"");
			obj.append(" className:String=\"" + className + "\"");
			if (childTag.hasChildren())
			{
				// Determine if we have at least one visual child
				Iterator<? extends IMXMLItem> childrenIter = childTag.getChildren().iterator();
				while (childrenIter.hasNext())
				{
					IMXMLItem next = childrenIter.next();
					if (ModelUtils.isVisualComponent(next))
					{
						obj.append(" _mxmlShellWithChildren:Boolean=\"true\"");
						break;
					}
				}
			}
		}
		
		// Passed so that the player can handle a class it cannot find by name.
		if (realClassName != null && !realClassName.equals(""))
		{
			obj.append(" _realClassName:String=\"" + realClassName + "\"");
		}
		// Add _mxmlComponent: if tag is a component instance declared with
		// nested MXML component definition.
		if ((childTag instanceof IComponentInstance) && (((IComponentInstance)childTag).getComponentDefinition() != null))
		{
			// Marks instances whose class is defined in MXML.
			obj.append(" _mxmlComponent:Boolean=\"true\"");
		}
		
		// Add _goneComponent:Boolean when the tag is an IUnknownTag or a component block.
		if (childTag instanceof IUnknownTag || ModelUtils.isComponentBlock( childTag ))
			obj.append(" _goneComponent:Boolean=\"true\"");
		
		// Add _mxmlScope: if tag added need scope
		if (!mxmlScope.equals(""))
		{
			// A scope adds a shell marker and the scope with a trailing slash.
			obj.append(" _mxmlShell:Boolean=\"true\"");
			obj.append(" _mxmlScope:String=\"" + mxmlScope + "/\"");
		}
		// Set when any direct child is a visual component.
		if (childTag.hasChildren())
		{
			// Determine if we have at least one visual child
			Iterator<? extends IMXMLItem> childrenIter = childTag.getChildren().iterator();
			while (childrenIter.hasNext())
			{
				IMXMLItem next = childrenIter.next();
				if (ModelUtils.isVisualComponent(next))
				{
					obj.append(" _hasVisibleChildren:Boolean=\"true\"");
					break;
				}
			}
		}
		
		// String data is sent as an escaped label, and the object is closed immediately.
		if (childTag instanceof IStringData)
		{
			String labelValue = ((IStringData)childTag).getStringData();
			if( childTag.getName().equals( numberTagName ))
			{
				labelValue = labelValue.trim();
			}
			obj.append(attributeEqualsEscapedValue("label", "String", labelValue));
			obj.append("/>");
		}
		else if(childTag.getName() != null && (childTag.getName().equals(objectTagName) || isInData(childTag)))
		{
			// For <mx:Object> and data items, nested properties and elements are written as attributes.
			List<? extends IMXMLItem> children = childTag.getChildren ();
			for( int i = 0; i < children.size(); i++)
			{
				IMXMLItem child = (IMXMLItem) children.get(i);
				if (child instanceof IMXMLProperty)
				{
					IMXMLProperty property = (IMXMLProperty)child;
					// Only string values are written; nested data items are not generated
					if( property.getValue() instanceof String )
					{
						// Only string-valued properties are written; nested data items are
						// skipped, as the comment above says.
						appendInitValues(childTag, property, obj, styles);
					}
				}
				else if (child instanceof IDataElement)
				{
					// Add element name as a property in AS object
					obj.append(attributeEqualsEscapedValue(child.getName().getName(), "String", ((IDataElement)child).getCharacterData ()));
				}
			}
			obj.append("/>");
		}
		else
		{
			// Without styles or a shell, the object closes as "<obj ... />". Otherwise it becomes
			// "<obj ...>", then an optional "\t<_styles ... />", then "</obj>".
			if (bStylesUsed || !className.equals(""))
				obj.append(">");
			else
				obj.append(" />");
					
			if (bStylesUsed)
			{
				styles.append(" />");
				obj.append(styles);
			}
				
			if (bStylesUsed || !className.equals(""))
				obj.append("</obj>");
	
		}
		return obj.toString();
	}
	
	private String fixURLPaths(String origValue)
	{
		// Resolves against the project source path rather than the output folder.
		return fixURLPaths(origValue, false);
	}
	
	/**
	 * Fixes file references into actual file system paths
	 */
	private String fixURLPaths(String origValue, boolean outputRelative)
	{
		String newPath = new String(origValue);
		// Values that are already file or http URLs are returned unchanged.
		if (origValue.startsWith("file:///") || origValue.startsWith("http://"))
		{
			return origValue;
		}
		
        // Only a value that begins with @Embed has its path extracted. The delimiter is tried as a
        // single quote, then a double quote, then parentheses.
        boolean bUsesEmbedSyntax = origValue.indexOf( "@Embed" ) == 0; 
		String delimiter = "'";
		
		if (bUsesEmbedSyntax)
		{
			// if has source=..., pickup before fixUrl 
			// easier to do right here than to parse back string later.
			
		    int firstQuote = origValue.indexOf( delimiter );
		    if (firstQuote == -1)
		    {
		    	delimiter = "\"";
		    	firstQuote = origValue.indexOf( delimiter );
		    
			    if (firstQuote == -1 )
			    {
			    	// With parentheses, the search starts at "(" and ends at ")", so
			    	// "@Embed(img/a.png)" yields "img/a.png".
			    	delimiter = "(";
			    	firstQuote = origValue.indexOf( delimiter );
			    	delimiter = ")";
			    }
		    }
		    
		    // An @Embed value without a delimiter pair resolves to an empty string.
		    if ( firstQuote == -1 ) // no such '
				return IMXMLConstants.emptyString;

			// attrName="@Embed('...') ..<not_a_quote>"
			// get the first '
			int secondQuote= origValue.substring( firstQuote+1 ).indexOf( delimiter );
			if (secondQuote == -1 )
					return IMXMLConstants.emptyString;
				
			// Keeps only the text between the delimiters, for example "img/a.png" from
			// "@Embed('img/a.png')".
			origValue = origValue.substring( firstQuote+1, firstQuote + secondQuote + 1 );
		}
		
		IPath absPath = null;
		if (m_designEditor != null)
		{
			FileEditorInput editorInput = (FileEditorInput)m_designEditor.getEditorInput();
	        IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject (editorInput.getFile ());
			
	        // Output-relative paths are joined to the output folder location; the relative path is
	        // used when there is no location.
	        if (outputRelative)
	        {
	        	IContainer outputContainer = flexProject.getOutputContainer();
	        	IPath absolutePath = (outputContainer != null) ? outputContainer.getLocation() : null;
				IPath relativePath = new Path(origValue);
				absPath = relativePath;		// fallback in case of failure

				if(relativePath != null && absolutePath != null)
				{
					absPath = absolutePath.append(relativePath);
				}
			}
	        else
	        {
	        	// Source-relative paths resolve through the project source path; unresolved values
	        	// are kept as they were given.
	        	IResource resource = flexProject.resolveSourcePath (origValue);	        	
	        	if (resource != null)	{
	        		absPath = resource.getLocation();
	        	} else {
	        		absPath = new Path(origValue);
	        	}
	        }
		}
		
		// absPath stays null only without a design editor, which gives an empty string.
		newPath = (absPath == null) ? "" : absPath.toString();
		
		// <mx:Image> must use the file:/// scheme on Mac to find the file.
		String os = Platform.getOS();
		String retStr = newPath.toString();
		if (os.equals("macosx") )
		{
			// only add file:/// if we are outside of a @Embed() 
			if( !retStr.startsWith("Embed(") )	{
				if (retStr.startsWith("/"))	{
					retStr = "file://"+retStr;
				} else {
					retStr = "file:///"+retStr;
				}
			}
		}

        return retStr;
	}
	
	/**
	 * Fix the file reference as if the ActionScript output was in a subfolder
	 * of the project's output container.
	 */
	private String fixURLPathsForDesignExecutable(String origValue, boolean outputRelative)
	{
		// Adds a fixed prefix in front of the resolved path, for example "<DesignExecutable>"
		// followed by the output path of the module.
		String path = fixURLPaths(origValue, outputRelative);
		return "<DesignExecutable>" + path;
	}

	/**
	 * Returns true if this tag or property is invisible at design time.
	 * Children of invisible items should be hidden too.
	 */
	private boolean invisibleItem(IMXMLItem item)
	{
		String name = item.getName().getName();
		if (item instanceof IProperty)
		{
			// dataProvider property is not visible
			if (name.equals("dataProvider"))
				return true;
		}
		else if (item instanceof IData)
		{
			// <mx:Array> and <mx:XML> tags are not visible
			if (name.equals("Array") || name.equals("XML"))
				return true;
		}
		else if (item instanceof IComponentInstance)
		{
			// <mx:Repeater> tag is not visible. Its children are also ignored.
			if (name.equals("Repeater"))
				return true;
		}
		else if (item instanceof IUnknownTag)
		{
			// <mx:query> tag is not visible
			if( name.equals( "query" ) )
				return true;
		}

		return false;
	}
	
	/**
	 * Indicates whether the children of the specified item should be added.
	 * This is used to prevent the children of an <mx:Object> or <mx:Model> data tag from being added as children.
	 */
	private boolean shouldAddChildren(IMXMLItem item)
	{
		if (item instanceof IData && (item.getName().equals(objectTagName) || item.getName().equals(modelTagName)))
			return false;
		return true;
	}
	
	/**
	 * Returns the Nth visual child of a component, where N is 0-based integer index.
	 * Only non-property children that are containers are counted.
	 * CAREFUL: This relies on the model being in sync everywhere!
	 */
	private IMXMLItem getNthVisualChild(IComponentInstance inParent, int inIndex)
	{
		// The size check uses all non-property children, but only container instances count toward
		// the index. With children [label, container A, container B], index 1 returns B, because
		// the counter advances only on containers.
		if (inIndex < 0)
			return null;
		List<? extends IMXMLItem> children = inParent.getNonPropertyChildren();
		if (inIndex >= children.size())
			return null;
		int childCounter = 0;
		ListIterator<? extends IMXMLItem> iter = children.listIterator();
		while(iter.hasNext())
		{
			IMXMLItem child = iter.next();
			if (child instanceof IComponentInstance &&
				((IComponentInstance)child).isInstanceOf("mx.core.Container") &&
				inIndex == childCounter++)
				return child;
		}
		return null;
	}
	
	/**
	 * Returns the child that should be visible at design time,
	 * based on the parent's selectedIndex property (0 if unset or not a number).
	 * Returns null for a negative selectedIndex.
	 */
	private IMXMLItem getRevealedChild(IComponentInstance inParent)
	{
		// A missing or unparseable selectedIndex counts as 0, and a negative value reveals no
		// child.
		String indexStr = inParent.getPropertyStringValue ( "selectedIndex" );
	
		int selectedIndex = 0;
		if (indexStr != null)
		{
			try {
				selectedIndex = Integer.parseInt(indexStr);
				if (selectedIndex < 0)
					return null;
			} catch (NumberFormatException e) {}
		}
	
		return getNthVisualChild(inParent, selectedIndex);
	}

	/**
	 * Describes one anchor that refers to a gridline: the anchor name, the gridline id before the
	 * colon, and the full value.
	 */
	private class ConstraintObject {
		public String gridline;
		public String value;
		public String constraint;
	}

	private boolean addLazyChildren(IComponentInstance inParent, String inParentID) {
		// The flag is reset so that one style refresh covers every style added during the
		// expansion.
		m_refreshStylesNeeded = false;
		boolean childrenCreated = internalAddLazyChildren(inParent, inParentID);
		if (m_refreshStylesNeeded) {
			refreshStyles(true);
		}
		return childrenCreated;
	}

	private boolean internalAddLazyChildren(IComponentInstance inParent, String inParentID) {
		boolean laziesCreated = false;
		//  add any tags for children of the definition 
		IMXMLModel compModel = (inParent != null) ? inParent.getComponentDefinition() : null;
		// Children of the definition root are added first, with their custom styles, and then the
		// instance's children. Items that already have ids are skipped in both cases.
		if (compModel != null) {
			IMXMLItem compRoot = compModel.getRoot();
			if (compRoot instanceof IComponentInstance) {
				laziesCreated = addChildTagsToParent(compRoot, inParentID, "", inParentID, true, false, false);		
				addCustomCompStyles(compRoot, inParentID);
			}
		}
		//  add any tags for children of the instance 
		laziesCreated = laziesCreated || addChildTagsToParent(inParent, inParentID, "", "", true, false, false);		
		return laziesCreated;
	}

	private void addCustomCompStyles(IMXMLItem inCustomComp, String inCompID) {
		try {
			// Custom styles are cleared before they are re-added, so removed styles disappear. A
			// failed clear is logged, and re-adding continues.
			getMXMLDesignView3Commander().clearCustomCompStyles(inCompID);
		} catch (Exception ex) {
			GlobalLog.log("Error adding custom component styles", ex);
		}
		ListIterator<? extends IMXMLItem> iter = inCustomComp.getNonAttributeChildren().listIterator();
		while (iter.hasNext()) {
			IMXMLItem next = (IMXMLItem) iter.next();
			if (next instanceof IStyle) {
				addStyleForCustomComp((IStyle)next, inCompID);
			}
		}
	}

	private String createLazyItem(IMXMLItem inItem, IMXMLItem inEndParent) {
		m_refreshStylesNeeded = false;
		String itemID = internalCreateLazyItem(inItem, inEndParent);
		if (m_refreshStylesNeeded) {
			refreshStyles(true);
		}
		return itemID;
	}

	/**
	 * Creates one level at a time: it finds the nearest component ancestor with an id, adds that
	 * ancestor's children, then recurses with that ancestor as the stopping point. For A (has id),
	 * B, C, the first pass creates B and the recursive pass creates C.
	 */
	private String internalCreateLazyItem(IMXMLItem inItem, IMXMLItem inEndParent) {
		//  only do this for component instances
		if (!(inItem instanceof IComponentInstance)) {
			// Only component instances are created lazily.
			return null;
		}
		//  find the nearest parent that already has a design id, if any
		IMXMLItem lazyParent = inItem.getParent();
		// The walk stops at inEndParent, so a recursive call looks only below the ancestor handled
		// by its caller.
		while ((lazyParent != null) && (lazyParent != inEndParent)) {
			String lazyParentID = getDesignId(lazyParent);
			// Only a component instance that already has an id can receive lazy children.
			if ((lazyParentID != null) && (lazyParent instanceof IComponentInstance)) {
				//  add this parent's children lazily
				if (!internalAddLazyChildren((IComponentInstance)lazyParent, lazyParentID)) {
					return null;
				}
				break;
			}
			lazyParent = lazyParent.getParent();
		}
		// If adding the ancestor's children already created the item, its id is returned without
		// recursing.
		String lazyItemID = getDesignId(inItem);
		if ((lazyItemID == null) && (lazyParent != null) && (lazyParent != inEndParent)) {
			lazyItemID = createLazyItem(inItem, lazyParent);
		}
		return lazyItemID;
	}

	private void addChildStack(IComponentInstance inParent, String inParentID, String inScope) {
		// A stacked container shows only the revealed child's contents. Its siblings are added
		// without children, and nothing is added when no child is revealed.
		IMXMLItem revealedChild = getRevealedChild(inParent);
		if (revealedChild != null) {
			String childAfterID = "";
			ListIterator<? extends IMXMLItem> iter = inParent.getNonAttributeChildren().listIterator();
			while (iter.hasNext()) {
				IMXMLItem next = (IMXMLItem) iter.next();
				if (knownToDesignView(next) && (checkForDataProviderItem(next) == null)) {
					// Each added child becomes the after-sibling for the next, so order follows
					// the document.
					String addedTagID = addTagTreeToParent(next, inParentID, childAfterID, inScope, (next == revealedChild), false);
					if ((addedTagID != null) && !addedTagID.equals("")) {
						childAfterID = addedTagID;
					}
				}
			}
		}
	}

	/**
	 * Accordion and ViewStack instances, including subclasses, are expanded through addChildStack.
	 */
	private static boolean isStackedView(IMXMLItem inItem) {
		if (inItem.isInstanceOf("mx.containers.Accordion") || inItem.isInstanceOf("mx.containers.ViewStack")) {
			return true; 
		} else {
			return false;
		}
	}

	/**
	 * The root of a custom component definition: a component instance without a parent that is not
	 * an Application.
	 */
	private static boolean isCustomComponentRoot(IMXMLItem inItem) {
		if ((inItem instanceof IComponentInstance)
				&& (inItem.getParent() == null)
				&& !inItem.isInstanceOf("mx.core.Application")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean addChildTagsToParent(IMXMLItem inParent, String inParentID, String inAfterID, String inScope, boolean inAddChildren, boolean inAddStyles, boolean inAlwaysAdd) {
		boolean childCreated = false;
		String childAfterID = inAfterID;
		// Children are added in document order, each after the last one added.
		ListIterator<? extends IMXMLItem> iter = inParent.getNonAttributeChildren().listIterator();
		while (iter.hasNext()) {
			IMXMLItem next = (IMXMLItem) iter.next();
			// A child is added if it is known to the view or its parent is data, it is not a style
			// unless styles are wanted, it is not XML dataProvider content, and it has no id
			// unless alwaysAdd is set.
			if ((knownToDesignView(next) || (inParent instanceof IData))&&
					(inAddStyles || !(next instanceof IStyle)) && 
					(checkForDataProviderItem(next) == null) && 
					(inAlwaysAdd || (getDesignId(next) == null))) {
				String addedTagID = addTagTreeToParent(next, inParentID, childAfterID, inScope, inAddChildren, inAlwaysAdd);
				if ((addedTagID != null) && !addedTagID.equals("")) {
					childAfterID = addedTagID;
					childCreated = true;
				}
			}
		}
		return childCreated;
	}

	private String addTagTreeToParent(IMXMLItem rootChildTag, 
			String parentMXMLID, 
			String afterMXMLID, 
			String mxmlScope, 
			boolean addChildren, 
			boolean alwaysAdd) {
		String rootTagID;

		//  some items (states, etc.) are not shown, but their children are (i.e. properties, children)
		if (invisibleItem(rootChildTag)) {
			// Invisible items such as dataProvider properties or Repeaters pass the parent id on,
			// so their children attach to the parent.
			rootTagID = parentMXMLID;
		} else if (parentMXMLID != null) {

			//  handle inline item renderers
			if (isInlineItemRenderer(rootChildTag)) {
				// Inline renderers and component blocks build their own subtrees and return before
				// the general child step.
				return addInlineItemRenderer(rootChildTag, parentMXMLID, alwaysAdd);
				// handle component blocks (<Component>...)
			} else if (ModelUtils.isComponentBlock(rootChildTag)) {
				return addComponentBlock(rootChildTag);
			} else {
				rootTagID = addTagToParent(rootChildTag, parentMXMLID, afterMXMLID, "", mxmlScope, addChildren, alwaysAdd);
			}
		} else {
			// A null parent id refers to the existing root item.
			rootTagID = m_rootItemMXMLID;
		}
		// A failed add stops the subtree.
		if ((rootTagID == null) || rootTagID.equals("")) {
			return null;
		}
		if (!addChildren) {
			return rootTagID;
		}

		// Stacked containers add only their revealed child's contents; other tags add all eligible
		// children, including styles.
		if (isStackedView(rootChildTag)) {
			addChildStack((IComponentInstance)rootChildTag, rootTagID, mxmlScope);
		} else if (shouldAddChildren(rootChildTag)) {
			String childAfterID = "";
			//  since repeater has no container no previous children set in the document
			//  need to add same parent as last to have the order work correctly
			if (rootChildTag.getName().getName().equals("Repeater")) {
				childAfterID = afterMXMLID;
			}
			// add children of this tag
			addChildTagsToParent(rootChildTag, rootTagID, childAfterID, mxmlScope, true, true, alwaysAdd);
		}
		return rootTagID;
	}

	private void addRootItem(IMXMLItem inRootItem) {
		// The root is added with its whole tree.
		addTagTreeToParent(inRootItem, "", "", "", true, false);
		//  if an application, no more formatting is needed
		if (inRootItem.isInstanceOf("mx.core.Application")) {
			return;
		}
		//  check if there is a global style for the top level component
		if (inRootItem instanceof IComponentInstance) {
			//  check if this is a visual element
			if (((IComponentInstance)inRootItem).isVisual()) {
				// A visual root that is not an Application takes its styles from the main
				// application and listens for changes to it.
				IMXMLModel mainAppModel = getModelForMainApp();
				if ((mainAppModel != null) && mainAppModel.isValid()) {
					addMainAppStyles(mainAppModel);
					//  add a listener to catch changes to main app
					if (m_mainAppListener != null) {
						// Any earlier main app listener is disposed before it is replaced, so only
						// one stays registered.
						m_mainAppListener.dispose();
					}
					m_mainAppListener = new MainAppListener(mainAppModel);
				}
			}
		}
	}

	private void addMainAppStyles(IMXMLModel inMainAppModel) {
		IMXMLItem mainAppRoot = inMainAppModel.getRoot();
		if (mainAppRoot == null) {
			return;
		}
		List<? extends IMXMLItem> mainAppChildren = mainAppRoot.getChildren();
		m_lastMainAppStyleID = "";
		// Walks the children backwards, so for styles S1, S2 and S3 the adds run S3, S2, S1, and
		// m_lastMainAppStyleID keeps the id of S3, the last style in document order.
		for (int i = mainAppChildren.size(); i > 0; i--) {
			IMXMLItem child = (IMXMLItem)mainAppChildren.get(i-1);
			if (child instanceof IStyle) {
				String addedStyleID = addStyleForMainApp((IStyle)child);
				if (m_lastMainAppStyleID.equals("") && (addedStyleID != null)) {
					m_lastMainAppStyleID = addedStyleID;
				}
			}
		}		
	}

	private boolean isInlineItemRenderer(IMXMLItem inTag) {
		//  check if this is a property
		if (!(inTag instanceof IProperty)) {
			return false;
		}
		//  check if this is an itemRenderer tag
		if (!inTag.getName().getName().equals("itemRenderer")) {
			return false;
		}
		//  if its a renderer property, check if the value is a String
		return !(((IProperty)inTag).getValue() instanceof String);
	}

	private String addInlineItemRenderer(IMXMLItem inTag, String inParentID, boolean inAlwaysAdd) {
		// Expects itemRenderer, then Component, then a root component; anything else returns null.
		IMXMLItem compTag = (IMXMLItem)inTag.getFirstNonPropertyChild();
		if (compTag == null) {
			return null;
		}
		if (!compTag.getName().getName().equals("Component")) {
			return null;
		}
		//  add a fake factory (just to have something to select)
		String itemFactoryID = getMXMLDesignView3Commander().addInlineFactory(inParentID, "itemRenderer");
		//  add this item to the id map
		this.addItemToMap(inTag, itemFactoryID);
		// The property is mapped to the factory and the Component tag to the block, so both are
		// selectable.
		String compBlockID = getMXMLDesignView3Commander().addInlineComponentBlock(itemFactoryID);
		this.addItemToMap(compTag, compBlockID);
		IMXMLItem rootComp = (IMXMLItem)compTag.getFirstNonPropertyChild();
		if (rootComp == null) {
			return null;
		}
		// Only UI components or unknown tags can be the renderer root.
		if (!(rootComp.isInstanceOf("mx.core.UIComponent") || (rootComp instanceof IUnknownTag))) {
			return null;
		}
		//  add all the tags (recursive) in the model to the design view
		addTagTreeToParent(rootComp, compBlockID, "", "", true, inAlwaysAdd);
		// The factory is completed after its tree is added, and its id is returned as the
		// property's id.
		getMXMLDesignView3Commander().completeInlineFactory(itemFactoryID);
		return itemFactoryID;
	}


	private String getXMLDataString(IMXMLItem inData) {
		if (inData == null) {
			return null;
		}
		// Only XML and XMLList tags produce text; others give null.
		if (!inData.getName().getName().equals(ITagConstants.XML) && !inData.getName().getName().equals(ITagConstants.XMLList)) {
			return null;
		}
		String dataText = "";
		IFile xmlFile = inData.getSourceFile();
		//  for inline data, take the text between the outer tags
		if (xmlFile == null) {
			// Inline data takes the text between the first '>' and the last '<' of the tag source.
			// "<mx:XML><a/></mx:XML>" gives begin 8 and end 12, so "<a/>". Empty tags where begin
			// passes end give null.
			int dataOffset = inData.getOffset();
			int dataLength = inData.getLength();
			dataText = inData.getModel().getTextProvider().getText().substring(dataOffset, dataOffset+dataLength);
			int beginIndex = dataText.indexOf('>') + 1;
			int endIndex = dataText.lastIndexOf('<');
			if (beginIndex > endIndex) {
				return null;
			}
			dataText = dataText.substring(beginIndex, endIndex);
		}
		else {
			//  for external XML data, need to read from file since it does not exist in model
			try {
				InputStream fileIS = xmlFile.getContents();
				BufferedReader reader = new BufferedReader(new InputStreamReader(fileIS));
				StringBuffer buffer = new StringBuffer();
				String line;
				// External files are read line by line and joined without separators.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				dataText = buffer.toString();
			} catch (Exception ex) {
				GlobalLog.log("Error reading external xml file: ", ex);
			}
		}
		// Wraps the content in the local tag name, for example "<XML><a/></XML>".
		return "<" + inData.getName().getName() + ">" + dataText + "<" + "/" + inData.getName().getName() + ">";
	}

	private static IMXMLItem checkForDataProviderItem(IMXMLItem inItem) {
		//  find the nearest component instance ancestor
		IMXMLItem child = inItem;
		IMXMLItem parent = child.getParent();
		while ((parent != null) && !(parent instanceof IComponentInstance)) {
			IMXMLItem oldParent = parent;
			parent = child.getParent();
			child = oldParent;
		}
		// if the parent is null, (inItem is the root tag)
		//  or the child tag is not a property, this is not a dataProvider item
		if (parent == null) {
			// Returns the owning component when inItem is inside a dataProvider property whose
			// first non-property child is XML or XMLList; otherwise it returns null, and the item
			// is handled as an ordinary child.
			return null;
		}
		if (!(child instanceof IProperty)) {
			return null;
		}
		if (!child.getName().getName().equals("dataProvider")) {
			return null;
		}
		//  only XML data in a dataProvider is handled as data for the parent (not a child item)
		IMXMLItem dataItem = (IMXMLItem)child.getFirstNonPropertyChild();
		if (dataItem == null) {
			return null;
		}
		//  check for XML
		if (!dataItem.getName().getName().equals(ITagConstants.XML) && !dataItem.getName().getName().equals(ITagConstants.XMLList)) {
			return null;
		}
		//  this is a dataProvider property with XML data
		return parent;
	}

	private boolean checkForCustomComponentRenderer(IProperty inItemRendererProp) {
		// Clears the pending renderer state first, so a false result leaves nothing pending.
		m_customCompItemRenderer = null;
		m_itemRendererProperty = null;
		m_customCompItemRendererParent = null;
		//  get model for custom component
		IMXMLModel customModel = ModelUtils.getModelForCustomComponent(inItemRendererProp.getStringValue(), m_mxmlDoc.getContext());
		// The property's string value is resolved as a custom component in the document's context;
		// a value that does not resolve is treated as a plain renderer class.
		if (customModel == null) {
			return false;
		}
		// Records the definition root, the host item and the property for postAddItem or
		// postUpdate to use.
		m_customCompItemRenderer = customModel.getRoot();
		m_customCompItemRendererParent = inItemRendererProp.getParentItem();
		m_itemRendererProperty = inItemRendererProp;
		return true;
	}

	public void pasteComplete(DesignModelSelection selection, String[] xtraInfoAr) {
		Iterator<IDesignItem> iter = selection.iterator();
		IMXMLItem parent = null;
		String xtraInfo = "";
		int cnt=0;
		iter = selection.iterator();
		while (iter.hasNext()) {
			IMXMLItem pastedItem = (IMXMLItem)iter.next();
			// xtraInfoAr holds one "width,height" entry for each pasted component placed in a
			// non-absolute parent, consumed in selection order.
			parent = pastedItem.getParent();
			//  currently, only handle paste of component
			if (pastedItem instanceof IComponentInstance && parent instanceof IComponentInstance) {
				if (!m_designEditor.usesAbsolutePositioning((IComponentInstance)parent, ((IComponentInstance)pastedItem))) {
					IComponentInstance cPastedItem = ((IComponentInstance)pastedItem); 
					try {
						// Constraint properties are removed from pasted components that are not
						// absolutely positioned.
						removeConstraintProperties(cPastedItem, false);
						xtraInfo = xtraInfoAr[cnt];
						String[] sizeDims = xtraInfo.split(",");
						// Empty parts are skipped: "120," sets only width, ",80" only height.
						if(sizeDims.length>0 && !sizeDims[0].equals("")){
							cPastedItem.setProperty("width", sizeDims[0]);
						}
						if(sizeDims.length>1 && !sizeDims[1].equals("")){
							cPastedItem.setProperty("height", sizeDims[1]);
						}
					} catch (ModelEditException ex) {
						// Read-only failures are not logged. Any edit failure stops processing of
						// the remaining pasted items.
						if (!ex.isReadOnly()) {
							GlobalLog.log("Error in MXMLDesignView3Controller.selectItems(): ", ex);
						}
						return;
					}
					// The index advances only for items that used an entry.
					cnt++;
				}
			}
		}
	}

	/*-------------------------------------------------
	 *   Private methods
	 *-------------------------------------------------
	 */
	private void verifyChildConstraints(IComponentInstance col, IComponentInstance parent, String type){
		// Re-sends the init object of each sibling component whose constraint anchors refer to the
		// given gridline id. Ids are compared without regard to case, and null array slots are
		// skipped.
		if(parent==null)
			return;
		List<? extends IMXMLItem> children = parent.getChildren();
		String id = col.getID();
		Iterator<? extends IMXMLItem> it = children.iterator();
		IDesignItem item;
		IDesignItem sibling;
		while(it.hasNext()){
			item = it.next();
			sibling = item.getNextNonPropertySibling();
			if(sibling instanceof IComponentInstance){
				ConstraintObject[] constraints = null;
				if("ConstraintColumn".equals(type))
					constraints = getCurrentColumnConstraints((IComponentInstance)sibling);
				else if("ConstraintRow".equals(type))
					constraints = getCurrentRowConstraints((IComponentInstance)sibling);
				if(null != constraints){
					for(int i=0; i < constraints.length; i++){
						ConstraintObject obj = constraints[i];
						if(null != obj && id.equalsIgnoreCase(obj.gridline)){
							// The sibling's full init object is rebuilt so that the player
							// re-reads its anchors.
							String objStr = createInitObj((IMXMLItem)sibling, ((IComponentInstance)sibling).getAsClass(), "", "", null);
							String itemStr = getDesignId((IMXMLItem)sibling);
							if (itemStr != null) {
								getMXMLDesignView3Commander().updateItem(itemStr, objStr);
							}
						}
					}
				}
			}
		}
	}

	private ConstraintObject[] getCurrentColumnConstraints(IComponentInstance child){
		if( child != null){
			// Holds up to three anchors, in the order left, right and horizontalCenter; slots
			// without a gridline stay null.
			ConstraintObject[] retVal = new ConstraintObject[3];
			String constraint, gridline;
			int i=0;

			constraint = child.getPropertyStringValue("left");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "left";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}

			constraint = child.getPropertyStringValue("right");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "right";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}
			
			constraint = child.getPropertyStringValue("horizontalCenter");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "horizontalCenter";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}
			return retVal;
		}
		else{
			return new ConstraintObject[0];
		}
	}

	private ConstraintObject[] getCurrentRowConstraints(IComponentInstance child){
		if( child != null){
			ConstraintObject[] retVal = new ConstraintObject[3];
			String constraint, gridline;
			int i=0;

			constraint = child.getPropertyStringValue("top");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "top";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}

			constraint = child.getPropertyStringValue("bottom");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "bottom";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}
			
			constraint = child.getPropertyStringValue("verticalCenter");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "verticalCenter";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}
			return retVal;
		}
		else{
			return new ConstraintObject[0];
		}
	}

	private String getGridLine(String inAnchorName) {
		if (inAnchorName != null) {
			// The colon must be neither first nor last: "col1:10" gives "col1", while ":10",
			// "col1:" and "10" give null.
			int colon = inAnchorName.indexOf(':');
			if ((colon > 0) && (colon < inAnchorName.length()-1)) {
				return inAnchorName.substring(0, colon);
			}
		}
		return null;
	}
    
	private void selectItemsLater(final ArrayList<String> inSelectedList)
	{
		// Deferred to the UI thread so that the model selection changes after the player callback
		// returns.
		Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				// The runnable may run after the player or widget is gone, in which case it
				// returns without selecting.
				if (m_player == null)
				{
					return;
				}
				Control widget = m_player.getSWTFlashPlayerWidget();
				if (widget == null || widget.isDisposed())
				{
					return;
				}		
				selectItems(inSelectedList);				
			}
		});
	}
	
	private void selectItems(ArrayList<String> selectedList)
	{
        ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
        // The listener is removed while the selection is set, so the change is not echoed back to
        // the player through selectionChanged; it is re-added even after a failure.
        selProvider.removeSelectionChangedListener(this);
		try
		{
			DesignModelSelection newSelection = null;
	        ArrayList<IMXMLItem> selectedItems = new ArrayList<IMXMLItem>(selectedList.size());
	        int j       = 0;	        
	        for(int i=0; i< selectedList.size(); i++)
	        {
	            // Ids that have no mapped item are skipped.
	            IMXMLItem item = getItem(selectedList.get(i));
	            if (item != null)
	            {
	                selectedItems.add(item);
	                j++;	                
	            }
	        }
	        IMXMLItem[] arSelectedItems = new IMXMLItem[selectedItems.size()];
	        for (int cnt = 0; cnt < selectedItems.size(); cnt++)
	        {
	        	arSelectedItems[cnt] = selectedItems.get(cnt);
	        }
	        newSelection = new DesignModelSelection(arSelectedItems);
	        selProvider.setSelection(newSelection);
		}
		catch (Exception ex)
		{
			GlobalLog.log("Error in MXMLDesignView3Controller.selectItems(): ", ex);
		}        
        selProvider.addSelectionChangedListener(this); 		
	}
    
    /**
     * Does nothing unless the root is a component instance.
     */
    public void setRootViewSizeForZoom()
    {
       IMXMLItem rootItem = m_mxmlDoc.getRoot();
       if (!(rootItem instanceof IComponentInstance))
       {
           return;
       }
       FloatPoint rootSize = calculateRootSize(rootItem);     
       getMXMLDesignView3Commander().setRootViewSizeForZoom(rootSize.x, rootSize.y, m_dvComboWidth, m_dvComboHeight);
    }

    public void setAdjustRootSize(boolean bValue)
    {
        m_adjustRootSize = bValue;
    }
	
	private void setEmptyModelSelection(ArrayList<String> inParams)
	{
		// for an empty tag, no item is selected; the insertion point inside the given item is recorded instead
		try
		{
			// Parameters are the container id and the insertion position; a negative position
			// becomes 0, and failures are logged.
			String itemId   	= inParams.get(0);
			int position 		= Integer.parseInt(inParams.get(1));
			if (position < 0)
			{
			    position = 0;
			}
			m_mxmlDoc.setEmptySelection(ipToSelection(position, itemId));
		}
		catch (Exception inEx)
		{
			GlobalLog.log("Failed to set empty selection", inEx);
		}
	}
	
    public DesignModelSelection getSelectionFromCurrentIP()
    {
        return ipToSelection(getMXMLDesignView3Commander().getInsertPosition(), getMXMLDesignView3Commander().getIPContainer());
    }

    public DesignModelSelection ipToSelection(int insertPosition, String containerId)
	{
        // The model picks the item next to the insertion index; relationship 1 maps to an
        // after-position, and any other value to before.
        IDesignModel.IModelPosition position = m_mxmlDoc.findInsertionPosition(getItem(containerId), insertPosition);
        boolean after;
        if (position.relationship() == 1)
        {
            after = true;
        }
        else
        {
            after = false;
        }
        return new DesignModelSelection(position.item(), after);
	}	
	
    private void moveSelection(ArrayList<String> params) throws ModelEditException
    {
        // Parameters are the parent id, an optional after id, and then one x,y pair per selected
        // item.
        DesignModelSelection selection = m_mxmlDoc.getSelectionProvider().getSelection();
        IMXMLItem parentItem = null;
        parentItem = getItem(params.get(0));
        // The target parent must be a component instance; anything else throws.
        if (!(parentItem instanceof IComponentInstance))
        {
            throw new ModelEditException("Parent for move selection is invalid");
        }
        IComponentInstance parent = (IComponentInstance) parentItem;

        IDesignModel.IModelPosition position;
        String afterId = params.size() > 1 ? params.get(1) : "";
        // Without an after id, a non-absolute parent inserts before its first visual child when
        // one exists. An absolute parent uses its own position.
        if (afterId.length() == 0)
        {
            if (!m_designEditor.usesAbsolutePositioning(parent, null))
            {
                // if there is no afterId, we want to insert as a first visual
                // child.
                // See if there is a visual component among the children.
                position = parent.getPosition(2);
                List<? extends IMXMLItem> children = parent.getChildren();
                for (int i = 0; i < children.size(); i++)
                {
                    IMXMLItem child = children.get(i);
                    if (ModelUtils.isVisualComponent(child))
                    {
                        position = ((IComponentInstance) child).getPosition(0);
                        break;
                    }
                }
            }
            else
            {
                position = parent.getPosition(3);
            }
        }
        else
        {
            // With an after id, the position is taken from that item.
            position = getItem(afterId).getPosition(1);
        }
       
        FloatPoint[] locations = (FloatPoint[]) null;
        // Locations are used only when the pairs match the selection exactly. Two items need 2 + 4
        // = 6 parameters; otherwise null is passed and the items keep their positions.
        int count = selection.size();
        // okay, we have one location per selected item
        if ((params.size() - 2) == (2 * count))
        {
            locations = new FloatPoint[count];
            for (int i = 0; i < count; i++)
            {
                float x = 0;
                float y = 0;
                try
                {
                    // An unparseable coordinate becomes 0.
                    x = Float.parseFloat(params.get(2 + i * 2));
                    y = Float.parseFloat(params.get(3 + i * 2));
                }
                catch (NumberFormatException e)
                {
                }
                locations[i] = new FloatPoint(x, y);
            }
        }
        moveSelection(selection, parent, null, position, locations);
    } 
    
    private void updateSize(ArrayList<String> argList, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
    {
    	// Parameters are the id, the old width and height, and the deltas, optionally followed by
    	// the new location and the location delta.
    	IComponentInstance component 	= (IComponentInstance) getItem(argList.get(0));
    	FloatPoint oldSize 			 	= new FloatPoint(Float.parseFloat(argList.get(1)), Float.parseFloat(argList.get(2)));
    	FloatPoint deltaSize 			= new FloatPoint(Float.parseFloat(argList.get(3)), Float.parseFloat(argList.get(4)));
    	// The new size is old plus delta; a width of 100 with a delta of 20 gives 120.
    	FloatPoint newSize    		 	= new FloatPoint(oldSize.x + deltaSize.x, oldSize.y + deltaSize.y);
    	
    	FloatPoint newLoc 				= null;
    	FloatPoint deltaLoc				= null;
    	if (argList.size() >= 6)
    	{
    		newLoc   					= new FloatPoint(Float.parseFloat(argList.get(5)), Float.parseFloat(argList.get(6)));
    		deltaLoc					= new FloatPoint(Float.parseFloat(argList.get(7)), Float.parseFloat(argList.get(8)));    		
    	}
    	changeComponentBounds(component, newSize, deltaSize, newLoc, deltaLoc, inSetUnchangedWidth, inSetUnchangedHeight);
    }
    
    private void setBatchAttributes(ArrayList<String> inParams)
    {
    	// Reads a token stream such as
    	// ["setItemAttribute","7","width","100","unSetAttribute","7","left"]. Each command
    	// consumes its arguments, and unknown tokens are skipped one by one.
    	final int size = inParams.size();
    	// The whole stream is applied as one edit batch, so the model reports it as a single
    	// change.
    	m_mxmlDoc.beginEditBatch();
    	for (int i = 0 ; i < size; i++)
    	{
    		String token = inParams.get(i);
    		if (token.equals("setItemAttribute"))
    		{
    	        ArrayList<String> tempSetAttrList = new ArrayList<String>();
    			try
    			{
    		        tempSetAttrList.add(inParams.get(i + 1));
    		        tempSetAttrList.add(inParams.get(i + 2));
    		        tempSetAttrList.add(inParams.get(i + 3));
    		        setItemAttribute(tempSetAttrList);
    		        i += 3;
    			}
    			catch (IndexOutOfBoundsException ex)
    			{
    				// A truncated command is logged and does not advance the index, so scanning
    				// continues with the next token.
    				GlobalLog.log("MXMLDesignView3Controller.setBatchAttribute failed.", ex);
    			}
    	        
    		}
    		else if (token.equals("unSetAttribute"))
    		{
    	        ArrayList<String> tempUnSetAttrList = new ArrayList<String>();
    			try
    			{
    		        tempUnSetAttrList.add(inParams.get(i + 1));
    		        tempUnSetAttrList.add(inParams.get(i + 2));
    		        unSetAttribute(tempUnSetAttrList);
    		        i += 2;
    			}
    			catch (IndexOutOfBoundsException ex)
    			{
    				GlobalLog.log("MXMLDesignView3Controller.setBatchAttribute failed.", ex);
    			}
    	        
    		}    		
    	}
    	m_mxmlDoc.endEditBatch();
    }
    
	private void setItemAttribute(ArrayList<String> inParams)
	{
		String itemId = inParams.get(0);
		String attribute = inParams.get(1);
		String value = inParams.get(2);

		// Parameters are the item id, the attribute name and the value.
		IMXMLItem item = getItem(itemId);
    	// The constraints model is only built for component instances; other items use the tag
    	// branch below.
    	ConstraintsModel  cModel  = (item instanceof IComponentInstance) ? new ConstraintsModel((IComponentInstance) item, m_designEditor) : null;
        // The constraints state is read before the edit and applied after it.
        ConstraintsState  state  = (cModel != null) ? cModel.getConstraintsState() : null;

		// Ignore selection changes that are caused by attribute changes.
		m_ignoreSelectionChange = true;
		// Inner batch calls nest inside an outer batch such as setBatchAttributes.
		m_mxmlDoc.beginEditBatch();
		try
		{
			if (item instanceof IComponentInstance)
			{
				// use the constraints model to set the anchor if this is a constraint attribute
				((IComponentInstance) item).setProperty(attribute, value);
				// The property is set directly. Anchor attributes also update the constraints
				// state, and the setting change is computed for the anchor type.
				Anchor.Type type = null;

				if (attribute.equals("left")) 
				{
					type = Anchor.Type.LEFT;
					state.setAnchor(Anchor.Type.LEFT, value, 1, true);
				} 
				else if (attribute.equals("right")) 
				{
					type = Anchor.Type.RIGHT;
					state.setAnchor(Anchor.Type.RIGHT, value, 1, true);
				} 
				else if (attribute.equals("top")) 
				{
					type = Anchor.Type.TOP;
					state.setAnchor(Anchor.Type.TOP, value, 1, true);
				} 
				else if (attribute.equals("bottom")) 
				{
					type = Anchor.Type.BOTTOM;
					state.setAnchor(Anchor.Type.BOTTOM, value, 1, true);
				} 
				else if (attribute.equals("horizontalCenter")) 
				{
					type = Anchor.Type.HCENTER;
					state.setAnchor(Anchor.Type.HCENTER, value, 1, true);
				} 
				else if (attribute.equals("verticalCenter")) 
				{
					type = Anchor.Type.VCENTER;
					state.setAnchor(Anchor.Type.VCENTER, value, 1, true);
				}
				
				if (type != null) 
				{
					cModel.computeSettingChange(type, state, false);
				}

				// The state is applied for every component attribute, not only anchors.
				cModel.applyConstraintsState(state);
			}
			else
			{
                // Items that are not component instances set the attribute on their tag.
                ITag tag = (item).getTag();
                if (tag != null)
                {
                    tag.setAttribute(attribute, value);
                }
            }
		}
		catch (ModelEditException ex)
		{
			GlobalLog.log("MXMLDesignView3Controller.setItemAttribute failed for " + itemId + "[" + attribute + "] = " +value, ex);
		}
		finally
		{
			// Cleared in finally, so that a failed edit does not leave selection events
			// suppressed.
			m_ignoreSelectionChange = false;
			m_mxmlDoc.endEditBatch();
		}
	}
	
	private void unSetAttribute(ArrayList<String> inParams)
	{
		String itemId = inParams.get(0);
		String attribute = inParams.get(1);

		IMXMLItem item = getItem(itemId);
    	// Parameters are the item id and the attribute name; items that are not components are
    	// left unchanged.
    	ConstraintsModel  cModel  = (item instanceof IComponentInstance) ? new ConstraintsModel((IComponentInstance) item, m_designEditor) : null;
        ConstraintsState  state  = (cModel != null) ? cModel.getConstraintsState() : null;

		// Ignore selection changes that are caused by attribute changes.
		m_ignoreSelectionChange = true;
		boolean updateLayout = false;
		m_mxmlDoc.beginEditBatch();
		try
		{
			if (item instanceof IComponentInstance)
			{
				// Anchor attributes are cleared through the constraints state and trigger a later
				// layout update; other attributes are removed as properties.
				if (attribute.equals("left")) 
				{
					state.clearAnchor(Anchor.Type.LEFT);
					updateLayout = true;
				} 
				else if (attribute.equals("right")) 
				{
					state.clearAnchor(Anchor.Type.RIGHT);
					updateLayout = true;
				} 
				else if (attribute.equals("top")) 
				{
					state.clearAnchor(Anchor.Type.TOP);
					updateLayout = true;
				} 
				else if (attribute.equals("bottom")) 
				{
					state.clearAnchor(Anchor.Type.BOTTOM);
					updateLayout = true;
				} 
				else if (attribute.equals("horizontalCenter")) 
				{
					state.clearAnchor(Anchor.Type.HCENTER);
					updateLayout = true;
				} 
				else if (attribute.equals("verticalCenter")) 
				{
					state.clearAnchor(Anchor.Type.VCENTER);
					updateLayout = true;
				}
				else
				{
				    removeProperty((IComponentInstance) item, attribute);
				}			

				cModel.applyConstraintsState(state);
				
				if (updateLayout) 
				{
					// The content column or row update runs later on the UI thread, with the
					// parent as its target.
					handleContentColumnRowChangeLater(item.getParent());					
				}
			}
		}
		catch (ModelEditException ex)
		{
			GlobalLog.log("MXMLDesignView3Controller.unSetAttribute failed for " + itemId + "[" + attribute + "]", ex);
		}
		finally
		{
			m_ignoreSelectionChange = false;
			m_mxmlDoc.endEditBatch();
		}
	}	
	
	
	 private void handleContentColumnRowChangeLater(final IMXMLItem parent)
	 {
	        // Deferred to the UI thread, after the current edit batch has ended.
	        Display display = m_player.getSWTFlashPlayerWidget().getDisplay(); 
	        display.asyncExec(new Runnable()
	        {
	            public void run()
	            {
	                if (m_player == null)
	                {
	                    return;
	                }	                
	                getMXMLDesignView3Commander().handleContentColumnRowChange(parent);
                }
	        });	        
	 }	


    /**
     * Opens the first IMXMLItem in the selection. Checks run in this order: class source file,
     * custom component file, external flash editing for certain flash types, and finally the
     * pop-up label editor at the given point.
     */
    public void openComponent(Point where, boolean bEditLabel)
    {
        IMXMLItem mxmlItem = null;
        DesignModelSelection selection = m_mxmlDoc.getSelectionProvider().getSelection();
            
        // get first item in selection and try to open it
        Iterator<IDesignItem> iter = selection.iterator();
        while (iter.hasNext())
        {
            Object next = iter.next();
            if(next instanceof IMXMLItem)
            {
                mxmlItem = (IMXMLItem) next;
                break;
            }
        }            
        if (mxmlItem == null)
        {
            return;
        }
        // Custom tags have a registered model; ordinary instances do not.
        IMXMLModel mxmlModel = getModelFromMXMLItem(mxmlItem);
        String itemID	     = getDesignId(mxmlItem);
        // A non-custom instance whose class comes from source opens that file and stops.
        if (mxmlModel == null && (mxmlItem instanceof IComponentInstance))
        {
            IClassDefinition tagClass = null;
            String compFilePath = null;
            boolean openedSource = false;
            synchronized(CMFactory.getLockObject())
            {
                tagClass = ((IComponentInstance) mxmlItem).getCodeModelClass();
                compFilePath = tagClass.getContainingFilePath();                    
                // if this is inside a swc, there is no source file to open; fall through to the other handlers
    	        if (compFilePath.indexOf(".swc") == -1) 
    	        {
                    EditorUtility.openEditorForFilePath(compFilePath, 0, 0);        
                    openedSource = true;
    	        }                
            }
            if (openedSource)
            {
                return;            
            }
        }
        
        int flashType = -1;
        if (mxmlItem instanceof IComponentInstance)
        {
            // The flash type is computed only for component instances; -1 means no flash type.
            flashType = FlashLaunchAndEdit.getInstance().getFlashTypeForComponentInstance((IComponentInstance) mxmlItem);
        }
        // A custom component opens its file only if the click lies within its bounds. A null point
        // skips the bounds check.
        if (!bEditLabel && (mxmlModel != null && mxmlModel != m_mxmlDoc))
        {
            // if this is a custom component, try to open it

            // open the component only if the point is within the item bounds
            if (where != null)
            {
            	FloatRectangle itemRect = getMXMLDesignView3Commander().getItemGlobalBounds(mxmlItem);
            	if (!itemRect.pointIn(where.x, where.y))
            	{
            		return;
            	}
            }
                
            IFile compFile = null;
            compFile = mxmlModel.getTextProvider().getFile();
            if(compFile != null && compFile.exists())
            {
                IWorkbench wb = PlatformUI.getWorkbench();
                IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                IWorkbenchPage page = win.getActivePage();
                try
                {
                    IDE.openEditor(page, compFile, true);
                }
                catch(PartInitException e)
                {
                    GlobalLog.log("MXMLDesignView3Controller.openComponent() problem with IDE.openEditor", e);
                }					
            }
        }
        else if(flashType == 4)
        {
            // Type 4 opens the SWF behind a loader through its edit action; a relative source is
            // resolved against the active document's folder.
            ModifyActions modifyAction;
            ModifyActions.MySWFLoaderEditInFlashAction mySWFLoaderEditInFlashAction;
            
            DesignViewActionContributor dvActionContributor = new DesignViewActionContributor();
            modifyAction = dvActionContributor.getModifyActions();
            mySWFLoaderEditInFlashAction = (ModifyActions.MySWFLoaderEditInFlashAction) modifyAction.getMySWFLoaderEditInFlashAction();
            modifyAction.setDesignEditor(m_designEditor);
            
            /*
             * Now set the path to the SWF file that this SWFLoader represents
             */
            String swfFileUrlStr = mxmlItem.getSource();
            if(swfFileUrlStr != null && swfFileUrlStr.length() > 0)
            {
        	// The loader's source is parsed as a URI, and only its path part is used.
        	URI uri = URI.create(swfFileUrlStr);
        	IPath swfFilePath = new Path(uri.getPath());
        	if(!swfFilePath.isAbsolute())
        	{
        	    swfFilePath = PathUtils.relativeToAbsolute(swfFilePath, EditorUtility.getActiveDocument().getIFile().getLocation().removeLastSegments(1));
        	}
        	
        	mySWFLoaderEditInFlashAction.setSwfFilePath(swfFilePath);
            }
            
            if (mxmlItem instanceof IComponentInstance)
            {
            	mySWFLoaderEditInFlashAction.setMXMLItem((IComponentInstance) mxmlItem);
            	mySWFLoaderEditInFlashAction.run();
            }
        }
        else if(flashType == 1 || flashType == 2)
        {
            // Types 1 and 2 use the component edit action.
            ModifyActions modifyAction;
            ModifyActions.MyComponentEditInFlashAction myComponentEditInFlashAction;
            
            DesignViewActionContributor dvActionContributor = new DesignViewActionContributor();
            modifyAction = dvActionContributor.getModifyActions();
            myComponentEditInFlashAction = (ModifyActions.MyComponentEditInFlashAction) modifyAction.getMyComponentEditInFlashAction();
            modifyAction.setDesignEditor(m_designEditor);
            if (mxmlItem instanceof IComponentInstance)
            {
            	myComponentEditInFlashAction.setMXMLItem((IComponentInstance) mxmlItem);
            	myComponentEditInFlashAction.run();
            }
        }
        else if (where != null)
        {
            // Otherwise a point is needed to hit-test for an editable field.
            if (mxmlItem instanceof IComponentInstance)
            {
            	showPopUpEditor (itemID, (IComponentInstance) mxmlItem, where);
            }
        }    
    }
    
    private void showPopUpEditor(String itemID, IComponentInstance mxmlItem, Point where)
    {
        String editFieldObj   = "" ;
        Point cornerPt                    = null;
        //converting to display coordinates
        Control dvWidget      = m_player.getSWTFlashPlayerWidget();
        // Converts the widget's location to display coordinates, so field positions from the
        // player can be offset.
        Point location        = dvWidget.getLocation(); 
        cornerPt              = dvWidget.toDisplay(location);
        String[] editField    = null;
        
        // find item to be edited by hit testing
        editFieldObj = getMXMLDesignView3Commander().getEditField(itemID, where.x, where.y);
        // Fields are: property name, a value checked for "undefined", x, y, width, height, and a
        // multi-line flag. Any parse failure is logged and the editor is not shown.
        editField = editFieldObj.split(",");
    
        if ((editFieldObj.length() == 0) || (editField.length < 6) || (editField[1].equals("undefined")))
        {
            return;
        }
        else
        {
            IProperty prop  = mxmlItem.getChildProperty(editField[0]);
            String propValue = IMXMLConstants.emptyString;
            if(prop != null)
            {
                if(prop.getValue() instanceof String)
                {
                    propValue = (String) prop.getValue();    
                }
            }
                           
            try
            {
                // Coordinates are rounded: a field x of 10.4 becomes 10, plus the corner offset.
                int ipx = Math.round(Float.parseFloat(editField[2])) + cornerPt.x;
                int ipy = Math.round(Float.parseFloat(editField[3])) + cornerPt.y;
                // popup at right spot
                m_editFieldObj    = editFieldObj;
                m_editFieldItem   = mxmlItem;
                // Single-line editors are 20 pixels high; multi-line editors use the height field.
                int iheight = 20;
                if (editField[6].equals("true"))
                {
                    m_popUpLabel  = new PopUpLabel(dvWidget, SWT.MULTI);
                    iheight = Math.round(Float.parseFloat(editField[5]));
                }
                else
                {
                    m_popUpLabel  = new PopUpLabel(dvWidget, SWT.SINGLE);
                }
                Point point1   = new Point(ipx, ipy);
                final Rectangle rect = new Rectangle(point1.x - location.x, point1.y - location.y,
                                      Math.round(Float.parseFloat(editField[4])), iheight);
                m_popUpLabel.addSelectionListener(this);
                m_popUpLabel.addTraverseListener(this);
                m_popUpLabel.setLabel(propValue);
                // Resize handles are hidden while the editor is open, and restored on commit or
                // Escape.
                getMXMLDesignView3Commander().showResizeHandles(false);
                m_popUpLabel.open(rect);
            }
            catch (Exception e)
            {
                GlobalLog.log("Problem with popup editor", e);
                return;
            }
    
        }
    }

    public void fitToContent()
    {
    }

    public void showContainerBorders(boolean bShow)
    {
    	getMXMLDesignView3Commander().showContainerBorders(bShow);    	
    }
    
    /* TraverseListener interface method */
    public void keyTraversed(TraverseEvent e)
    {
        // Escape restores the resize handles and lets the traversal continue.
        if (e.detail == SWT.TRAVERSE_ESCAPE)
        {
            getMXMLDesignView3Commander().showResizeHandles(true);
            e.doit = true;
        }
    }

    /* SelectionListener method */
    public void widgetSelected(SelectionEvent e)
    {
        // Commits the edit: empty text removes the property, any other text sets it with CRLF
        // turned into LF. The label is then closed and the edit state cleared.
        getMXMLDesignView3Commander().showResizeHandles(true);
                
        if (m_editFieldItem != null)
        {
            String edit = "";
            String editType = "";
            String[] editObj = (String[])null;
            edit = m_editFieldObj;

            editObj = edit.split(",");
            editType = editObj[0];

            // The first descriptor field names the property to write.
            if (!editType.equals(""))
            {
                if  (e.widget instanceof Text)
                {    
                    try {
                        Text txt = (Text)e.widget;
                        String allText = txt.getText();
                        allText = allText.replaceAll("\r\n","\n");

                        if (allText.equals(""))
                        {
                        	if (m_editFieldItem.getProperty(editType) != null)
                        		m_editFieldItem.getProperty(editType).remove();
                        }
                        else
                        {
                            m_editFieldItem.setProperty(editType, allText);
                        }
                    } catch(ModelEditException  mex) {
                            // Ignore read only model exceptions for now.
                            if (!mex.isReadOnly()) {
                                    GlobalLog.log("Problem changing label or text property", mex);
                            }
                    }    
                }
            }
        }

        m_popUpLabel.close();
                                            
        m_editFieldObj = null;
        m_editFieldItem = null;        
    }
    
    /* SelectionListener method */
    public void widgetDefaultSelected(SelectionEvent e)
    {
        // Default selection, such as Enter, commits like a normal selection and then returns focus
        // to the design editor.
        widgetSelected(e);
        m_designEditor.setFocus();
    }      
    
    /*
     * Method to return a property type of a given property
     */
    private String getPropertyType(String qualifiedName, String propertyName)
    {
        // enter a critical section
        synchronized (CMFactory.getLockObject())        
        {
            // Finds the variable member with this name among inherited members and returns its
            // simple type name, for example "Sprite" from "flash.display.Sprite". The last match
            // wins, and null is returned if no member is found.
            IClassNameIndex index = getClassNameIndex();
            IClassDefinition iClass = (index == null) ? null : index.getByQualifiedName(qualifiedName);
            
            String type = null;
            
            if  (iClass != null)
            {
                ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter(iClass, ASDefinitionFilter.ClassificationValue.VARIABLES, false);
    
                IDefinition[] variables = MemberedDefinitionUtils.getAllMembers(iClass, getCompilerProject(), filter);
                IVariableDefinition variable = null;
                
                if  (variables != null)
                {
                    for (int i = 0; i < variables.length; i++)
                    {
                        if  (variables[i] instanceof IVariableDefinition)
                        {
                             variable = (IVariableDefinition)variables[i];
                                
                             if  (propertyName.equals(variable.getBaseName()))
                             {
                                 String type2 = variable.getTypeAsDisplayString();
                                 
                                 int dotIndex = type2.lastIndexOf('.');
                                 
                                 if  (dotIndex != -1)
                                 {
                                     type2 = type2.substring(dotIndex+1);
                                 }
                                 
                                 type = type2;                                     
                             }
                        }
                    }
                }    
            }
            
            return type;                            
        }        
    }

    private String createInitObj(ComponentInsertParams data)
    {
        // Builds "<obj name:Type="value" ... />" from the component's default attributes. Types
        // come from getPropertyType, and values are not escaped.
        StringBuffer obj = new StringBuffer("<obj");

        ComponentDescriptor component = data.getComponentDescriptor();
        IDefaultAttribute[] defaultAttributes = component.getDefaultAttributes();
        
        for (int i=0; i<defaultAttributes.length; i++){
            IDefaultAttribute attr = defaultAttributes[i];
            
            String value = attr.getValue();
            
            obj.append(" ");
            obj.append(attr.getName());
            obj.append(":");
            obj.append(getPropertyType(data.getComponent().getFullyQualifiedClassName(), attr.getName()));
            obj.append("=\"");
            obj.append(value);
            obj.append("\"");
        }
        obj.append(" />");

        return obj.toString();
    }   
            
    public void enterDragInsert(ComponentInsertParams data)
    {
        // Enter insert mode in the design view for the given component.
        String initObj = createInitObj(data);
        // Resolves the class, from the descriptor or the class index, so that the extension can be
        // chosen from its name or ancestry.
        ComponentDescriptor compDesc = data.getComponentDescriptor();
        String componentName = compDesc.getFullyQualifiedClassName();
    	String extensionName = null;
    	synchronized (CMFactory.getLockObject())
    	{
    		IClassDefinition compClass = compDesc.getComponentDefinition();
    		if( compClass == null )
    		{
    			IClassNameIndex index = getClassNameIndex();
    			if( index != null )
    			{
    				compClass = index.getByQualifiedName(componentName);
    				// A definition found in the index is stored on the descriptor, so later
    				// inserts do not repeat the lookup.
    				compDesc.setComponentDefinition(compClass);
    			}
    		}
    	
    		if( compClass != null )
    		{
    		    componentName = compClass.getQualifiedName();
    		    extensionName = m_componentExtensionMap.getExtensionName(componentName);
    			if( extensionName == null )
				{
					// Determine the extension that this item belongs to from its class hierarchy.
					String[] names = getExtensionForClass(compClass, componentName);
					extensionName = names[0];
					componentName = names[1];
				}
    		}
    	}

    	// Falls back to NOT_VISUAL when no class or extension was found.
    	if( extensionName == null )
    		extensionName = "NOT_VISUAL";
        getMXMLDesignView3Commander().enterDragInsert(componentName, initObj, extensionName);
    }	    

    /**
     * Counts items currently mapped to design ids.
     */
    public int getMXMLItemCount()
    {
    	return (m_MXMLItemToMXMLIDMap != null ? m_MXMLItemToMXMLIDMap.size() : 0);
    }

    public DesignSurface getDesignSurface()
    {
    	return null;
    }
    
    /**
	 * Resets the library SWF loaded flag when the design view starts initializing.
	 */
	public void designViewInitializationStarted()
	{
		// Cleared so that a new load again waits for the library callback before embedded assets
		// are loaded.
		librarySWFLoaded = false;
	}

    // Callbacks invoked by the player for the design view.
    public class PlayerCallbacks implements IPlayerListener
    {
        /**
         * The player's selection request is applied later on the UI thread; selectItemsNow applies
         * it at once.
         */
        public void selectItems(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.selectItemsLater(inParams);
        }

        public void selectItemsNow(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.selectItems(inParams);
        }

        public void setEmptyModelSelection(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.setEmptyModelSelection(inParams);
        }

        public void updateSize(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.updateSize(inParams, false, false);
        }

        public void deleteSelection(ArrayList<String> inParams)
        {
            MXMLDesignView3Controller.this.deleteSelection();
        }

        public void moveSelection(ArrayList<String> inParams) throws ModelEditException
        {
            MXMLDesignView3Controller.this.moveSelection(inParams);
        }

        /**
         * The first completion outside a drag fixes the root size and tells the editor the view is
         * ready. Centering requests are consumed once, and the center point (0,0) means no
         * request.
         */
        public void designViewComplete(ArrayList<String> inParams)
        {
            if (!getMXMLDesignView3Commander().isDragMoveOrInsertInProgress() && !m_dvComplete)
            {
                adjustRootViewSize();
                m_dvComplete = true;
                m_designEditor.getMXMLEditor().notifyDesignViewReady();
            }

            if (m_designEditor.getCenterSelection())
            {
                m_designEditor.centerSelection();
                m_designEditor.setCenterSelection(false);
            }
            else if (!m_designEditor.getCenterPoint().equals(new Point(0, 0)))
            {
                m_designEditor.centerXY(m_designEditor.getCenterPoint().x, m_designEditor.getCenterPoint().y);
                m_designEditor.setCenterPoint(new Point(0, 0));
            }
        }

        /**
         * Parameters are the item id, an optional parent id and an optional after id. The dialog
         * chooses the new pane's class and label and may name a view stack that replaces the
         * parent. TRUE is returned once a parent is known and the insert has run.
         */
        public String navAddView(ArrayList<String> inParams) throws ModelEditException
        {
            String retValue = IMXMLConstants.FALSE;
            if (inParams.size() > 0)
            {
                String itemId = inParams.get(0);
                String parentId = inParams.size() > 1 ? inParams.get(1) : "";
                String afterId = inParams.size() > 2 ? inParams.get(2) : "";
                IMXMLItem mxmlItem = m_MXMLIDToMXMLItemMap.get(itemId);

                List<IMXMLItem> selectedItems = getMXMLDesignView3Commander().getSelectedItems();
                IMXMLItem selectedItem = null;
                if (selectedItems != null && selectedItems.size() > 0)
                    selectedItem = selectedItems.get(0);

                // Opens the dialog on the active window's shell; passing itemId equal to parentId
                // tells the dialog which case applies.
                Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
                NavAddDialog dialog = new NavAddDialog(shell, m_designEditor, m_mxmlDoc,
                        itemId.equals(parentId), mxmlItem, selectedItem);
                // Window.OK means the OK button was pressed. Any other result leaves
                // the document unchanged and returns FALSE.
                if (dialog.open() == Window.OK)
                {
                    XMLName component = dialog.getComponentClassname();
                    String panelLabel = dialog.getPanelLabel();
                    IComponentInstance viewStack = dialog.getViewStackRef();
                    String viewStackId = "";
                    // A chosen view stack replaces the parent id with the view stack's design id.
                    if (viewStack != null)
                    {
                        parentId = getDesignId(viewStack);
                        viewStackId = dialog.getViewStackId();
                    }

                    if (!parentId.equals(""))
                    {
                        DesignModelSelection insertWhere = null;
                        // Without an after id, the pane goes after the view stack's last child,
                        // into an empty view stack, or into the parent.
                        if (afterId.equals(""))
                        {
                            IMXMLItem viewStackItem = null;
                            if (viewStackId != null)
                                viewStackItem = m_mxmlDoc.findItemByID(viewStackId);

                            if (viewStackItem != null)
                            {
                                // Insert after the last child of the view stack, or into it if it is empty.
                                List<? extends IMXMLItem> viewStackChildren = viewStackItem.getNonPropertyChildren();
                                IMXMLItem lastChild = null;
                                if (viewStackChildren.size() > 0)
                                {
                                    lastChild = viewStackChildren.get(viewStackChildren.size() - 1);
                                    insertWhere = new DesignModelSelection(lastChild, true);
                                }
                                else
                                {
                                    insertWhere = new DesignModelSelection(viewStackItem, false);
                                }
                            }
                            else
                            {
                                insertWhere = new DesignModelSelection((IDesignItem) m_MXMLIDToMXMLItemMap.get(parentId), false);
                            }
                        }
                        else
                        {
                            insertWhere = new DesignModelSelection((IDesignItem) m_MXMLIDToMXMLItemMap.get(afterId), true);
                        }

                        m_mxmlDoc.beginEditBatch();
                        try
                        {
                            // When a view stack id is set, the selected item gets it as its
                            // dataProvider, inside the same batch as the insert.
                            if (viewStackId != null && !viewStackId.equals("") && selectedItem != null)
                                ((IComponentInstance) selectedItem).setProperty("dataProvider", viewStackId);

                            // The new pane gets a label and a size of 100% by 100%, and is
                            // selected.
                            IComponentInstance result = m_mxmlDoc.newComponentInstance(component, insertWhere, 2);
                            if (result != null)
                            {
                                result.setProperty("label", panelLabel);
                                result.setProperty("width", "100%");
                                result.setProperty("height", "100%");
                                selectOneItem(result);
                            }
                        }
                        finally
                        {
                            m_mxmlDoc.endEditBatch();
                        }
                        retValue = IMXMLConstants.TRUE;
                    }
                }
            }
            return retValue;
        }

        public String navDelView(ArrayList<String> inParams)
        {
            String retValue = IMXMLConstants.FALSE;
            // The item id is looked up in the id map; unknown ids return FALSE.
            String compId = inParams.get(0);
            IMXMLItem item = m_MXMLIDToMXMLItemMap.get(compId);
            if (item != null)
            {
                DesignModelSelection deleteNavigatorPane = new DesignModelSelection(item);
                // The root of the document is never deleted.
                if (deleteNavigatorPane.getFirstElement() != m_mxmlDoc.getRoot())
                {
                    doDeleteItems(deleteNavigatorPane);
                    retValue = IMXMLConstants.TRUE;
                }
            }
            return retValue;
        }

        /**
         * Shows a view by creating its children lazily, if it is a component instance.
         */
        public void navShowView(ArrayList<String> inParams)
        {
            String viewId = inParams.get(0);
            IMXMLItem view = m_MXMLIDToMXMLItemMap.get(viewId);
            if (view instanceof IComponentInstance)
                addLazyChildren((IComponentInstance) view, viewId);
        }

        public void warnAgainstContentSizeColumn(ArrayList<String> inParams)
        {
            MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("MXMLDesignViewController.ChangingToContentSizeColumnWithNoChildrenTitle"), null,
                    Messages.getString("MXMLDesignViewController.ChangingToContentSizeColumnWithNoChildren"), MessageDialog.WARNING,
                    new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 1);
            // Button index 0 is OK and the default button is Cancel; only OK with at least one
            // parameter toggles the column.
            if (dialog.open() == 0 && inParams.size() > 0)
            {
                String colId = inParams.get(0);
                String parentId = inParams.size() > 1 ? inParams.get(1) : "";
                toggleColumnToContentLater(colId, parentId);
            }
        }

        private void toggleColumnToContentLater(final String colId, final String parentId)
        {
            Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    // The player may be gone by the time this runs.
                    if (m_player == null)
                        return;
                    getMXMLDesignView3Commander().toggleColumnToContent(colId, parentId);
                }
            });
        }

        private void toggleRowToContentLater(final String rowId, final String parentId)
        {
            Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    // The player may be gone by the time this runs.
                    if (m_player == null)
                        return;
                    getMXMLDesignView3Commander().toggleRowToContent(rowId, parentId);
                }
            });
        }

		
		public void warnAgainstContentSizeRow( ArrayList<String> inParams )
		{
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					Messages.getString( "MXMLDesignViewController.ChangingToContentSizeRowWithNoChildrenTitle" ), null, 
					Messages.getString( "MXMLDesignViewController.ChangingToContentSizeRowWithNoChildren" ),
					MessageDialog.WARNING, 
					new String[] { IDialogConstants.OK_LABEL,IDialogConstants.CANCEL_LABEL },
					1 );
			
			// Window.OK is 0, the index of the OK button, so this matches the column variant's
			// check.
			int result = dialog.open();
			
			if ( result == Window.OK )
			{
				if (inParams.size() > 0) 
				{
					final String rowId = inParams.get( 0 );
					String parentId = "";
					
					if (inParams.size() > 1)
					{
						parentId = inParams.get( 1 );
					}
					
					 toggleRowToContentLater( rowId, parentId );
				}
			}
			
		}
		
		/**
		 * Parameters are the container id, column id, width, before id and a select flag. All are
		 * optional except the container id. TRUE is returned whenever a container id is given,
		 * even if the insert fails.
		 */
		public String addSingleConstraintColumn(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String itemId = inParams.get(0);
				
				String colId = "";
				
				if (inParams.size() > 1)
				{
					colId = inParams.get(1);
				}
				
				String width = "";
				
				if (inParams.size() > 2)
				{
					width = inParams.get(2);
				}
				
				String beforeID = "";
				
				if (inParams.size() > 3)
				{
					beforeID = inParams.get(3);
				}				
				
				String selectNewlyCreated = "";
				
				if (inParams.size() > 4)
				{
					selectNewlyCreated = inParams.get(4);
				}					
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
				// The container's constraintColumns array accessor creates the new column; without
				// it nothing is inserted.
				array = container.getArrayAccessor( "constraintColumns" );
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					
				
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintColumn");

						IMXMLItem before = null;
						
						if (beforeID != "")
						{
							before = m_MXMLIDToMXMLItemMap.get(beforeID);
						}
						
						try
						{
							IComponentInstance tagResult =
								array.newComponentInstance(
									fullName, before, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", colId);
								
								if (width != "")
								{
									tagResult.setProperty("width", width);
								}
							}
							
							// Either the new column or its previous sibling is selected.
							if (selectNewlyCreated.equals(IMXMLConstants.TRUE))
							{
								selectOneItem((IMXMLItem)tagResult);
							}
							else if (tagResult != null)
							{
								IDesignItem prev = tagResult.getPrevSibling();
								
								if (prev instanceof IMXMLItem)
	            				{
	            					selectOneItem((IMXMLItem)prev);
	            				}
							}

							// Children anchored to the new column's id get fresh init objects.
							verifyChildConstraints( tagResult, container, "ConstraintColumn");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		 
		/**
		 * Changes an attribute of an existing column through setItemAttribute and inserts a new
		 * column, all in one edit batch. Parameters follow the same optional pattern, with the
		 * container id in position 3.
		 */
		public String addColumnAndUpdateAnotherColumn(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String updatedColID = inParams.get(0);

				String attribute = "";
				
				if (inParams.size() > 1)
				{
					attribute = inParams.get(1);
				}
				
				String value = "";
				
				if (inParams.size() > 2)
				{
					value = inParams.get(2);
				}
				
				
				String itemId = "";
				if (inParams.size() > 3)
				{
					itemId = inParams.get(3);
				}
				
				String newColId = "";
				if (inParams.size() > 4)
				{
					newColId = inParams.get(4);
				}
				
				String newColWidth = "";
				
				if (inParams.size() > 5)
				{
					newColWidth = inParams.get(5);
				}
				
				String beforeID = "";
				if (inParams.size() > 6)
				{
					beforeID = inParams.get(6);
				}
				
				String selectNewlyCreated = "";
				
				if (inParams.size() > 7)
				{
					selectNewlyCreated = inParams.get(7);
				}
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				array = container.getArrayAccessor( "constraintColumns" );
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					ArrayList<String> arr = new ArrayList<String>();
					arr.add(updatedColID);
					arr.add(attribute);
					arr.add(value);
					setItemAttribute(arr);
					
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintColumn");
						IMXMLItem before = null;
						
						if (beforeID != "")
						{
							before = m_MXMLIDToMXMLItemMap.get(beforeID);
						}
						
						try
						{
							IComponentInstance tagResult =
								array.newComponentInstance(
									fullName, before, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", newColId);
								
								if (newColWidth != "")
								{
									tagResult.setProperty("width", newColWidth);
								}
							}
							
							if (selectNewlyCreated.equals(IMXMLConstants.TRUE))
							{
								selectOneItem((IMXMLItem)tagResult);
							}
							else if (tagResult != null)
							{
								IDesignItem prev = tagResult.getPrevSibling();
								
								if (prev instanceof IMXMLItem)
	            				{
	            					selectOneItem((IMXMLItem)prev);
	            				}
							}

							verifyChildConstraints( tagResult, container, "ConstraintColumn");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
			
		}
		
		/**
		 * The row counterpart of addColumnAndUpdateAnotherColumn, using constraintRows and setting
		 * height.
		 */
		public String addRowAndUpdateAnotherRow(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String updatedRowID = inParams.get(0);

				String attribute = "";
				
				if (inParams.size() > 1)
				{
					attribute = inParams.get(1);
				}
				
				String value = "";
				
				if (inParams.size() > 2)
				{
					value = inParams.get(2);
				}
				
				
				String itemId = "";
				if (inParams.size() > 3)
				{
					itemId = inParams.get(3);
				}
				
				String newRowId = "";
				if (inParams.size() > 4)
				{
					newRowId = inParams.get(4);
				}
				
				String newRowHeight = "";
				
				if (inParams.size() > 5)
				{
					newRowHeight = inParams.get(5);
				}
				
				
				String beforeID = "";
				if (inParams.size() > 6)
				{
					beforeID = inParams.get(6);
				}
								
				String selectNewlyCreated = "";
				
				if (inParams.size() > 7)
				{
					selectNewlyCreated = inParams.get(7);
				}
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
							
				array = container.getArrayAccessor( "constraintRows" );
				
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					ArrayList<String> arr = new ArrayList<String>();
					arr.add(updatedRowID);
					arr.add(attribute);
					arr.add(value);
					setItemAttribute(arr);
					
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintRow");
						IMXMLItem before = null;
						
						if (beforeID != "")
						{
							before = m_MXMLIDToMXMLItemMap.get(beforeID);
						}
						
						try
						{
							IComponentInstance tagResult =
								array.newComponentInstance(
									fullName, before, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", newRowId);
								
								if (newRowHeight != "")
								{
									tagResult.setProperty("height", newRowHeight);
								}
							}
							
							if (selectNewlyCreated.equals(IMXMLConstants.TRUE))
							{
								selectOneItem((IMXMLItem)tagResult);
							}
							else if (tagResult != null)
							{
								IDesignItem prev = tagResult.getPrevSibling();
								
								if (prev instanceof IMXMLItem)
	            				{
	            					selectOneItem((IMXMLItem)prev);
	            				}
							}

							verifyChildConstraints( tagResult, container, "ConstraintRow");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		/**
		 * Adds two columns with a null before item, refreshes the anchored children after each
		 * one, and selects the first.
		 */
		public String addTwoConstraintColumns(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String itemId = inParams.get(0);
				
				String colId = "";
				
				if (inParams.size() > 1)
				{
					colId = inParams.get(1);
				}

				String width = "";
				
				if (inParams.size() > 2)
				{
					width = inParams.get(2);
				}

				String secondColId = "";
				
				if (inParams.size() > 3)
				{
					secondColId = inParams.get(3);
				}

				
				String secondColWidth = "";
				
				if (inParams.size() > 4)
				{
					secondColWidth = inParams.get(4);
				}
											
				
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
				array = container.getArrayAccessor( "constraintColumns" );
				
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintColumn");
						
						try
						{
							IComponentInstance tagResult =
								array.newComponentInstance(
									fullName, null, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", colId);
								
								if (width != "")
								{
									tagResult.setProperty("width", width);
								}
							}
							
							verifyChildConstraints( tagResult, container, "ConstraintColumn");
							
							IComponentInstance tagResult2 =
								array.newComponentInstance(
									fullName, null, 0);
							
							if (tagResult2 != null)
							{
								tagResult2.setProperty("id", secondColId);
								
								if (secondColWidth != "")
								{
									tagResult2.setProperty("width", secondColWidth);
								}
							}
							
							verifyChildConstraints( tagResult2, container, "ConstraintColumn");

							if (tagResult != null)
							{
								selectOneItem((IMXMLItem)tagResult);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		/**
		 * The row counterpart of addSingleConstraintColumn, setting the new row's height.
		 */
		public String addSingleConstraintRow(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String itemId = inParams.get(0);
				
				String rowId = "";
				
				if (inParams.size() > 1)
				{
					rowId = inParams.get(1);
				}
				
				String height = "";
				
				if (inParams.size() > 2)
				{
					height = inParams.get(2);
				}
				
				String beforeID = "";
				
				if (inParams.size() > 3)
				{
					beforeID = inParams.get(3);
				}								
				
				String selectNewlyCreated = "";
				
				if (inParams.size() > 4)
				{
					selectNewlyCreated = inParams.get(4);
				}				
				
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
				array = container.getArrayAccessor( "constraintRows" );
				
				m_mxmlDoc.beginEditBatch();
				
				try
				{
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintRow");
						IMXMLItem before = null;
						
						if (beforeID != "")
						{
							before = m_MXMLIDToMXMLItemMap.get(beforeID);
						}
						
						try
						{
							IComponentInstance tagResult =
								array.newComponentInstance(
									fullName, before, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", rowId);
								
								if (height != "")
								{
									tagResult.setProperty("height", height);
								}
							}
													
							if (selectNewlyCreated.equals(IMXMLConstants.TRUE))
							{
								selectOneItem((IMXMLItem)tagResult);
							}
							else if (tagResult != null)
							{
								IDesignItem prev = tagResult.getPrevSibling();
								
								if (prev instanceof IMXMLItem)
	            				{
	            					selectOneItem((IMXMLItem)prev);
	            				}
							}
							
							verifyChildConstraints( tagResult, container, "ConstraintRow");
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		/**
		 * Adds two rows in the same way as addTwoConstraintColumns and selects the first.
		 */
		public String addTwoConstraintRows(ArrayList<String> inParams)
		{
			String retValue = IMXMLConstants.FALSE;
			
			if (inParams.size() > 0) 
			{
				String itemId = inParams.get(0);
				
				String rowId = "";
				
				if (inParams.size() > 1)
				{
					rowId = inParams.get(1);
				}

				String height = "";
				
				if (inParams.size() > 2)
				{
					height = inParams.get(2);
				}
				
				String secondRowId = "";
				
				if (inParams.size() > 3)
				{
					secondRowId = inParams.get(3);
				}
				
				String secondItemHeight = "";
				
				if (inParams.size() > 4)
				{
					secondItemHeight = inParams.get(4);
				}
					
				IComponentInstance container =
					(IComponentInstance)m_MXMLIDToMXMLItemMap.get(itemId);
				
				IArray array = null;
				
				array = container.getArrayAccessor( "constraintRows" );
				
				m_mxmlDoc.beginEditBatch();
				
				try
				{					
					if (array != null) 
					{
						XMLName fullName =
							new XMLName("http://www.adobe.com/2006/mxml",
										"ConstraintRow");
						
						try
						{
							IComponentInstance tagResult =
								array.newComponentInstance(
									fullName, null, 0);
							
							if (tagResult != null)
							{
								tagResult.setProperty("id", rowId);
								
								if (height != "")
								{
									tagResult.setProperty("height", height);
								}
							}
							
							verifyChildConstraints( tagResult, container, "ConstraintRow");
							
							IComponentInstance tagResult2 =
								array.newComponentInstance(
									fullName, null, 0);
							
							if (tagResult2 != null)
							{
								tagResult2.setProperty("id", secondRowId);
								
								if (secondItemHeight != "")
								{
									tagResult2.setProperty("height", secondItemHeight);
								}
							}
							
							verifyChildConstraints( tagResult2, container, "ConstraintRow");

							if (tagResult != null)
							{
								selectOneItem((IMXMLItem)tagResult);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				finally
				{
					m_mxmlDoc.endEditBatch();
				}
				
				retValue = IMXMLConstants.TRUE;
			}
			
			return retValue;
		}
		
		public void changeCursor( ArrayList<String> inParams )
		{
			if ( inParams.size( )  > 0 )
			{
				m_designEditor.updateCursor( inParams.get( 0 ) );
			}
		}
		
		public String autoScroll( ArrayList<String> inParams )
		{
			// The flag is set only around the scroll, so the widget's move listener does not
			// report it back as a user scroll.
			m_autoScrolling = true;
			String retValue = m_player.autoScroll( inParams.get( 0 ) , inParams.get( 1 ));
			m_autoScrolling = false;
			return retValue;
		}
		
		public void dragOver( ArrayList<String> inParams )
		{
			m_designEditor.dragOverDesignView( );
		}
		
		/**
		 * The player's first callback starts the load chain through designSwfLoaded.
		 */
		public void designViewInitialized( ArrayList<String> inParams )
		{
			designSwfLoaded( );
		}
		
		public void libraryPathSwfsLoaded( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.libraryPathSwfsLoaded();
		}
		
		public void embeddedAssetsSwfLoaded ( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.embeddedAssetsSwfLoaded();
		}
		
		public void exitExpandedContainersMode ( ArrayList<String> inParams )
		{
			m_designEditor.containersNotExpanded();
		}
		
		/**
		 * The player asks for the snapping preference from the core plugin's store.
		 */
		public boolean getSnappingPreference ( ArrayList<String> inParams )
		{
			return MXMLCorePlugin.getDefault( ).getPluginPreferences( ).getBoolean( "snapping" );			
		}
		
		public boolean getConstraintsPreference ( ArrayList<String> inParams )
		{
			return MXMLPlugin.getDefault( ).getPluginPreferences( ).getBoolean( "constraints" );			
		}
		
		public void reportInternalError( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.reportInternalError( inParams );
		}
		
		public void reportDesignViewError( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.reportDesignViewError( inParams );
		}
		
		/**
		 * Opens the code editor at the error location when the player's error message is clicked.
		 */
		public void errorStateClicked( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.errorStateClicked();
		}
		
		public String getCantInsertText( ArrayList<String> inParams )
		{
			return Messages.getString( "MXMLDesignViewController.CantInsertIntoCustomComponent" );	
		}
		
		public void zoomIn( ArrayList<String> inParams )
		{
			m_designEditor.zoomIn( true, Integer.parseInt( inParams.get( 0 ) ), Integer.parseInt( inParams.get( 1 ) ) );
		}
		
		public void zoomOut( ArrayList<String> inParams )
		{
			m_designEditor.zoomIn( false, Integer.parseInt( inParams.get( 0 ) ), Integer.parseInt( inParams.get( 1 ) ) );
		}
		
		/**
		 * Returns the resolved file path if the file exists, and an empty string otherwise,
		 * including on systems other than macOS and Windows and for malformed URIs.
		 */
		public String adjustSourceURL( ArrayList<String> inParams ) 
		{
			String adjustedURL = fixURLPaths( inParams.get( 0 ) );
			// Do a check to see if this file still exists, regardless of 
			// what the design view thinks, if it doesn't then return
			// empty string.
			try
			{			
				File sourceFile = null;
				// On macOS the path is a file URI and is escaped before the file is built from it;
				// on Windows the plain path is used.
				if (Platform.getOS().equals(Platform.OS_MACOSX)) {
	                adjustedURL = URIEscaper.escape(adjustedURL);
	                sourceFile = new File(new URI(adjustedURL));
	            }
	            else if (Platform.getOS().equals(Platform.OS_WIN32)) {
	                sourceFile = new File(adjustedURL);
	            }
	            if (sourceFile != null && sourceFile.exists()) {
	                return adjustedURL;
	            }
			} 
			catch (URISyntaxException ex1)
			{

			}
			catch (Exception ex)
			{
				GlobalLog.log("MXMLDesignView3Controller couldn't adjustSourceURL: " + adjustedURL , ex);
			}
			return IMXMLConstants.emptyString;
		}
		
		public void refreshItem( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.refreshItem( inParams.get( 0 ) );
		}
		
		public void handleDoubleClick( ArrayList<String> inParams )
		{
			// Parameters are the x and y of the click in the player.
			int x = Integer.parseInt( inParams.get( 0 ) );
			int y = Integer.parseInt( inParams.get( 1 ) );
			
			// Double-click opens the component only while the editor is in MODE_SELECT.
			if ( m_designEditor.getMode( ) == DesignEditorPart.MODE_SELECT )
			{
				openComponent( new Point(x,y), false );	
			}
		}
		
		public void setBatchAttributes( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.setBatchAttributes( inParams );
		}
		
		public void setItemAttribute( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.setItemAttribute( inParams );
		}
		
		public void unSetAttribute( ArrayList<String> inParams )
		{
			MXMLDesignView3Controller.this.unSetAttribute( inParams );
		}
	}
}
