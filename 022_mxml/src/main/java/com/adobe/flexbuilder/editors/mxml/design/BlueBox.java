package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designview.DesignCall;
import com.adobe.flexbuilder.designview.FloatPoint;
import com.adobe.flexbuilder.designview.LibrarySwcLoader;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.MXMLUtils;
import com.adobe.flexbuilder.editors.mxml.ui.controls.PopUpLabel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDataElement;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import java.util.List;
import java.util.ListIterator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IInspectableTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbedDirective;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.designmodel.ITextProvider.ITextProviderListener;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.project.FlexProjectManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.part.FileEditorInput;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.IFlexProject;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;
import com.adobe.flexbuilder.mxmlmodel.ITag;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor;
import com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Text;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.project.URIEscaper;
import java.io.File;
import java.net.URI;

public class BlueBox implements IDesignModelListener, ISelectionChangedListener,
		IPostPasteProcessor, SelectionListener, TraverseListener
{
	private class MainAppListener implements ITextProvider.ITextProviderListener,
					IDesignModelListener
	{
		private IMXMLModel					myMainAppModel;
		private ITextProvider				myTextProvider;
		
		public MainAppListener(IMXMLModel inModel)
		{
			myMainAppModel = inModel;
			
			myTextProvider = inModel.getTextProvider();
			
			myMainAppModel.addModelListener(this);
			myTextProvider.addListener(this);
		}
		
		public void dispose()
		{
			myTextProvider.removeListener(this);
			myMainAppModel.removeModelListener(this);
		}
		
		// ITextProviderListener
		public void textReplaced(ITextProvider provider) throws Exception
		{
            // the main app could have changed styles, so we want to update them all.
            m_player.clearMainAppStyles();
            addMainAppStyles(myMainAppModel);
			refreshStyles(true);
		}
		
		// IDesignModelListener
		public void modelAboutToBeChanged(DesignModelEvent event)
		{
		}

		public void modelChanged(DesignModelEvent event)
		{
		}
	}
	
	// private class used to hold data for custom component sub-component itemrenderers
	private class CustomCompItemRendererData
	{
		// ID of the host item within the custom component
		public String				hostID;

		// ID of the item that has the itemrenderer property
		public String				factoryID;

		// ID of the item in the custom component that is the designview graphics
		// inside the itemrenderer
		public String				compBlockID;

		// the IProperty for the itemrenderer, within the custom component
		public IProperty			itemRendererProp;

		// the item in the custom component that is the itemrenderer
		public IMXMLItem 			customCompItem;

		// the model for the custom component that has the itemrenderer
		public IMXMLModel			customModel;

		// this is a key into the ComponentExtensionMap for the custom component
		// that is being used as an item renderer
		public String				compRootID;
		
		// The CustomCompModelListener attached to the custom model
		public CustomCompModelListener modelListener;
	}
	
	// the document being designed
	private IMXMLModel m_mxmlDoc;
	
	// MXMLDesignPart (flashplayer)
	// cached for more efficient access
	private MXMLDesignPart m_player;

	// IMXMLItem -> String id map
	private Map m_MXMLItemToMXMLIDMap;

	// String id -> IMXMLItem map
	private Map m_MXMLIDToMXMLItemMap;
	
	// the id of the root item
	private String m_rootItemMXMLID;
	
	// MXMLDesignEditor
	// cached for more efficient access
	private MXMLDesignEditor m_designEditor;

	private String m_editFieldObj;
	private IComponentInstance m_editFieldItem;
	
	// class name derived from the document's file name
	private String m_rootClassName = "";

	// cached for more efficient access
	private float m_dvComboWidth;
	private float m_dvComboHeight;
	
	private boolean m_adjustRootSize = true;
	
	private boolean m_autoScrolling = false;
	
	// map of Custom Component root MXMLItem -> IMXMLModel
	// used to determine which IMXMLModel and therefore which design model is associated with
	// this MXMLITem
	private Map m_customTagToModelMap;
	
	// used to go from a model for a custom component to its item in another model
	private Map m_customModelToTagMap;

	// used to keep track of the depth we are in on nested
	// custom components.  This is used for limiting the
	// depth of nesting in custom components
	private int m_nestedCompDepth = 0;

	// map of MXMLItem -> Integer for MXMLItems that are in nested components.
	// the integer indicates the nesting depth
	private Map m_nestedItemsMap;

	// used to manage any embedded assets, such as fonts, that are needed
	// by design view
	private EmbedInstanceManager m_embedInstanceManager;

	private ComponentExtensionMap m_componentExtensionMap;

	private LibrarySwcLoader	mySwcLoader;
	
	public boolean m_suppressContextMenu = false;

	private PopUpLabel m_popUpLabel;
	
	// the maximum nesting level for custom components in Design View
	private static final int m_maxNestedCompDepth = 4;
	
	private static final String EMPTY_STRING = "";
	
	private static final String NOT_VISUAL_EXTENSION =  "NOT_VISUAL";
	
	// used to accumulate changes during a modelChanged event. They
	// get processed at the end in order to reduce DesignView rebuilds
	private ArrayList m_itemsToUpdate = new ArrayList();
	private boolean   m_validationNeeded = false;
	private boolean   m_refreshStylesNeeded = false;
	private boolean   m_adjustRootSizeNeeded = false;

	// set while a selection change should be ignored
	private boolean m_ignoreSelectionChange = false; 
	
	// the last style defs ID passed to DV - used to avoid needless updates.
	private String m_lastMainAppStyleID = EMPTY_STRING;
	
	// this is the IMXMLItem that was discovered to be an itemrenderer.  This can be
	// the item from the m_mxmlDoc (if it is in the main doc) or can be the item
	// from an imported m_mxmlDoc
	private IMXMLItem m_customCompItemRenderer = null;
	
	// this is the item in the m_mxmlDoc that has the IProperty that 
	// has the IMXMLItem that is the itemrenderer
	private IDesignItem   m_customCompItemRendererParent = null;
	
	// this is the particular property on the above item
	private IProperty m_itemRendererProperty = null;
	
	// map of IProperty -> CustomCompItemRendererData.   The presence of any
	// IProperty in this map means that the property is an itemrenderer
	// for a datagrid that is in a custom component.  the 
	// CustomCompItemRendererData holds model and additional info needed
	// to get properly itemrenderer xml
	private Map m_propertyToItemRendererMap;
	
	private boolean m_updateCustomCompItemRenderer = false;
	
	private MainAppListener m_mainAppListener = null;
	
	// storage variables for any error information
	private int m_errorOffset;
	private IMXMLItem m_errorComponent; 
	
	// DV error messages
	private static final String icon_DVError = "Error";
	private static final String icon_DVMessage = "Message";
	
	private static final XMLName modelTagName = new XMLName("http://www.adobe.com/2006/mxml", "Model");
	private static final XMLName  objectTagName = new XMLName("http://www.adobe.com/2006/mxml", "Object");
	private static final XMLName  numberTagName = new XMLName("http://www.adobe.com/2006/mxml", "Number");
	
	private boolean m_dvComplete = false;

	// class to receive player callbacks
	private PlayerCallbacks m_playerCallbacks = new PlayerCallbacks();
	
	private static final int i_Effects = 0;
	private static final int i_Styles = 1;
	
	public BlueBox(IMXMLModel doc, MXMLDesignPart player, MXMLDesignEditor editor, 
					EmbedInstanceManager embedMgr)
	{
		m_mxmlDoc = doc;
		m_player = player;
		m_popUpLabel = null;
		m_dvComboWidth = -1;
		m_dvComboHeight = -1;
		m_MXMLItemToMXMLIDMap = new HashMap();
		m_MXMLIDToMXMLItemMap = new HashMap();
		m_customTagToModelMap = new HashMap();
		m_customModelToTagMap = new HashMap();
		m_nestedItemsMap = new HashMap();
		// map for storing custom component rendering info
		m_propertyToItemRendererMap = new HashMap();
		
		
		m_designEditor = editor;
		m_embedInstanceManager = embedMgr;

		doc.registerPostPasteProcessor(this);
		
        // Get a handle to the IActionScriptProject
        IActionScriptProject asproject = getAsProject();

        // Get a handle to the ITextProvider 
        ITextProvider textProvider = m_mxmlDoc.getTextProvider();

        // Create a ComponentExtensionMap          
		m_componentExtensionMap = new ComponentExtensionMap(asproject);

		// Map the Flash authoring components to their Design View extension classes.
		m_componentExtensionMap.setExtension("mx.flash.UIMovieClip", "zorn.extensions.mx.flash.UIMovieClipExtension");
		m_componentExtensionMap.setExtension("mx.flash.ContainerMovieClip", "zorn.extensions.mx.flash.ContainerMovieClipExtension");
		
		if (textProvider != null)
		{
			m_rootClassName = textProvider.getFileName();

			int dotIndex = m_rootClassName.lastIndexOf(".");
			int dashIndex = m_rootClassName.lastIndexOf("/");
			
			// lastIndexOf returns -1 when there is no '/', so the increment turns it into 0 and
			// the substring starts at the beginning; e.g. "src/Main.mxml" gives dash 3, start 4,
			// dot 8, name "Main". A slash at index 0 is left unincremented, so the leading '/'
			// stays in the name.
			if(dashIndex != 0)
				dashIndex++;
			// Without a '.', the whole file name, path included, is kept as the class name.
			if (dotIndex >= 0)
				m_rootClassName = m_rootClassName.substring(dashIndex,dotIndex);
		}
		// listen to the document for changes
		try
		{
			m_mxmlDoc.addModelListener(this);

			// listen to player events
			m_player.addDesignListener(m_playerCallbacks);
				
			// listens for changes in selection
		 	m_mxmlDoc.getSelectionProvider().addSelectionChangedListener(this);
		}
		catch(Exception ex)
		{
			MXMLPlugin.log("BlueBox couldn't add listeners: ", ex);
		}
	}

	/**
	 * The main-app listener is released first, then the document, selection, player and custom
	 * item renderer listeners.
	 */
	public void dispose()
	{
		if (m_mainAppListener != null)
			m_mainAppListener.dispose();
			
	   	detachListeners();
	}
	
	// Obtain the IActionScriptProject of the document's project, if any.
	private IActionScriptProject getAsProject()
	{
		IActionScriptProject asproject = null;
		ITextProvider textProvider = m_mxmlDoc.getTextProvider();
		
		if (textProvider != null)
		{
			IProject project = textProvider.getProject();	
			if (project != null)
	        {
				asproject = ActionScriptCore.getProject(project);
	        }
		}
		
		return asproject;
	}
	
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
				Control sizer = (Control) e.widget;

				// Resizes while hidden are ignored, since the view size would not reflect the
				// visible layout.
				if (sizer.isVisible())
				{
					m_designEditor.expandContainers(false);

					if (m_adjustRootSize)
					{
						adjustPlayerSize();
					}
				}
			}
		});
		
		fpWidget.addControlListener(new ControlAdapter()
		{
			public void controlMoved(ControlEvent e)
			{
				// Moves caused by the editor's own auto-scrolling are not reported back to the
				// player, so the scroll does not echo.
				if (!m_autoScrolling)
				{
					m_player.hostViewScrolled();
				}
			}
		});
	}
	
	private void detachListeners()
	{
		// need to remove all of our customItemRenderer model listeners
		Iterator rendererIter = m_propertyToItemRendererMap.values().iterator();
		// Each custom component model used for item renderers has its own listener and must be
		// unhooked, or those models keep calling into a disposed BlueBox.
		while (rendererIter.hasNext())
		{
			CustomCompItemRendererData data = (CustomCompItemRendererData) rendererIter.next();
			data.customModel.removeModelListener(data.modelListener);
		}
		
		m_mxmlDoc.getSelectionProvider().removeSelectionChangedListener(this);
		m_mxmlDoc.removeModelListener(this);

		// stop listening to player events
		m_player.removeDesignListener(m_playerCallbacks);
	}
			
    // public method to allow the editor to call into us 
    // for tweaking the location and size of the dv widget
	public void adjustPlayerSize()
	{
        // first tell the player that the host view size has changed
        tellPlayerHostBoundsChanged();
        
        // then set the root view size
        adjustRootViewSize();
	}
	
    // tell the player that the host view bounds have changed, but only while
    // the design editor is active
	private void tellPlayerHostBoundsChanged()
	{
		// The player is told of new bounds only while the design editor is active.
		if ((m_designEditor == null) || (!m_designEditor.getMXMLEditor().isDesignEditorActive()))
			return;
			
		m_player.hostViewBoundsChanged();
	}

    // do nothing if the designEditor is null or if the design editor is not active
	private void adjustRootViewSize()
	{
		if ((m_designEditor == null) || (!m_designEditor.getMXMLEditor().isDesignEditorActive()))
			return;

		setRootViewSize();
	}
		
	// After loading the design swf in the player, load the strings and the library path
	// swfs (asynchronously, if there are any); then continue with libraryPathSwfsLoaded.
	public void designSwfLoaded()
	{			
	 	m_player.loadStrings();
		ArrayList librarySwcs = new ArrayList();
	    ArrayList swfsToLoad = new ArrayList();
		EditorUtility.getLibraryPathDesignFiles(m_mxmlDoc, librarySwcs, swfsToLoad);
		
		// With library swfs, loading is asynchronous and the chain continues later through
		// libraryPathSwfsLoaded; otherwise it is entered directly. The chain always ends in
		// rebuildDesignView.
		if(swfsToLoad.size() > 0)
		{
			mySwcLoader = new LibrarySwcLoader(m_player, librarySwcs, swfsToLoad);
			mySwcLoader.loadAll();
		}
		else
			libraryPathSwfsLoaded();	// jump into the chain.
	 }
	
	public void libraryPathSwfsLoaded()
	{
		IPath path = m_embedInstanceManager.getGeneratedAssetsSWFPath();

		// When assets exist, the player loads the generated swf, and embeddedAssetsSwfLoaded is
		// expected to be reached through that load; otherwise the chain skips straight to it.
		if (path != null && m_embedInstanceManager.hasAssets())
		{
			m_player.setGeneratedAssetsSWFPath(m_embedInstanceManager.getGeneratedAssetsSWFPath().toString(),
											   m_embedInstanceManager.getEmbededFontNumber());
		}
		else
		{
			embeddedAssetsSwfLoaded();
		}
	}

	public void embeddedAssetsSwfLoaded()
	{
		rebuildDesignView();
	}
	
	protected String getLibraryPathSwfUrls()
	{
		StringBuffer sb = new StringBuffer();
		ArrayList swcPaths = EditorUtility.getLibraryPathDesignSwcs(m_mxmlDoc);
		
		for (int i = 0; i < swcPaths.size(); i++)
		{
			IPath[] swfPaths = CMFactory.getSwcManager().getSwfPathsForSwcsOnLibraryPath
					((IPath) swcPaths.get(i));
				
			if (swfPaths != null)
			{
				for (int j = 0; j < swfPaths.length; j++)
				{
					sb.append("<url>"); //$NON-NLS-1$
					
					String url = swfPaths[j].toOSString();
					
					sb.append(DesignCall.escapeChars(url));

					sb.append("</url>"); //$NON-NLS-1$
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Retrieve the associated model for a custom component item
	 * @param mxmlItem the corresponding item in the top-level document
	 * @return The associated model, or null if none was found.
	 */
	private IMXMLModel getModelFromMXMLItem(IMXMLItem mxmlItem)
	{
		return (IMXMLModel)m_customTagToModelMap.get(mxmlItem);
	}
	
	/**
	 * Retrieve the name of the selected item if it is a custom component.
	 */
	public String getSelectedCustomComponentName()
	{
		String customComponentName = null;
		String itemID = null;
		ArrayList selectedItems = null;
		
		selectedItems = m_player.getSelectedItems();
		
		if (selectedItems != null && selectedItems.size() > 0)
		{
			itemID = (String)selectedItems.get(0);
		}
		
		// With no selection, itemID is null and the lookup yields null, so the method returns
		// null.
		IMXMLItem mxmlItem = (IMXMLItem)m_MXMLIDToMXMLItemMap.get(itemID);
		
		IMXMLModel mxmlModel = getModelFromMXMLItem(mxmlItem);
		
		// Items of the main document itself are not custom components, so no name is returned for
		// them.
		if (mxmlModel != null && mxmlModel != m_mxmlDoc)
		{
			IMXMLItem compTag = (IMXMLItem)m_customModelToTagMap.get(mxmlModel);
			customComponentName = compTag.getName().getName();
		}

		return customComponentName;
	}
	
	private IMXMLItem findFirstInvalidCustomRoot()
	{
		Iterator iter = m_customModelToTagMap.values().iterator();
		while (iter.hasNext())
		{
			IComponentInstance customTag = (IComponentInstance)iter.next();
			if (!customTag.getComponentDefinition().isValid())
				return customTag;
		}

		return null;
	}
	
	// Determine an appropriate size for the root item.
	private FloatPoint determineRootItemSize()
	{
		FloatPoint rootSize = new FloatPoint(-1f, -1f);
		IMXMLItem rootItem = m_mxmlDoc.getRoot();
		
		if (rootItem == null)
			return rootSize;
		
		FloatPoint playerSize = m_player.getAvailableViewSize();
		// Default to defined size.
		rootSize = playerSize;
		float minWidth = 0;
		// 0x7FFFFFFF as a float rounds to about 2.147e9 and acts as "no maximum" unless
		// maxWidth/maxHeight is set.
		float maxWidth = 0x7FFFFFFF;
		float minHeight = 0;
		float maxHeight = 0x7FFFFFFF;
		
		// Iterate through the root's children to find size-related properties.
		Iterator iter = rootItem.getChildren().iterator();
		while (iter.hasNext())
		{
			Object child = iter.next();
			if (child instanceof IMXMLProperty)
			{
				IMXMLProperty property = (IMXMLProperty)child;
				String propName = property.getName().getName();
				String propValue = property.getFilteredStringValue();
                
				if (propName.equals("width"))
					rootSize.x = checkSizeProperty(propValue, playerSize.x, rootSize.x);
				else if (propName.equals("minWidth"))
					minWidth = checkFloatProperty(propValue, minWidth);
				else if (propName.equals("maxWidth"))
					maxWidth = checkFloatProperty(propValue, maxWidth);
				else if (propName.equals("height"))
					rootSize.y = checkSizeProperty(propValue, playerSize.y, rootSize.y);
				else if (propName.equals("minHeight"))
					minHeight = checkFloatProperty(propValue, minHeight);
				else if (propName.equals("maxHeight"))
					maxHeight = checkFloatProperty(propValue, maxHeight);
			}
		}
		
		// Enforce minima and maxima.
		if (rootSize.x < minWidth)
			rootSize.x = minWidth;
		else if (rootSize.x > maxWidth)
			rootSize.x = maxWidth;
		if (rootSize.y < minHeight)
			rootSize.y = minHeight;
		else if (rootSize.y > maxHeight)
			rootSize.y = maxHeight;
			
		return rootSize;
	}
	
	// Check a size property (width or height); return inCurrentValue if non-numeric.
	private float checkSizeProperty(String inPropValue, float inViewSize, float inCurrentValue)
	{
		float theSize = inCurrentValue;
		
		try
		{
			// e.g. "50%" with a view width of 800 gives 400; a non-numeric part keeps the previous
			// value.
			if (MXMLUtils.isPercent(inPropValue))
			{
				String part = getNumberPart(inPropValue);
				float percentage = Float.parseFloat(part) / 100;
				theSize = inViewSize * percentage;
			}
			else
			{
				theSize = Float.parseFloat(inPropValue);
			}
		}
		catch (NumberFormatException e)
		{
			// keep the current value
		}
		
		return theSize;
	}
	
	// Check a float property; return inCurrentValue if non-numeric.
	private float checkFloatProperty(String inPropValue, float inCurrentValue)
	{
		float theValue = inCurrentValue;
		
		try
		{
			theValue = Float.parseFloat(inPropValue);
		}
		catch (NumberFormatException e)
		{
			theValue = inCurrentValue;
		}
		
		return theValue;
	}

	/**
	 * Display an error reported by Design View.
	 * 
	 * @param inArgs  the error message:
	 *  inArgs[0] is the error ID,
	 *  inArgs[1] is the (uncompiled) filename,
	 *  inArgs[2] is the line number, and
	 *  inArgs[3] is the exception text
	 */
	public void reportDesignViewError(ArrayList inArgs)
	{
		// Is this a layout error? 
		if (inArgs.get(0).equals("layoutError"))
		{
			// If the editor unloaded the player, there is nothing more to report.
			if (m_designEditor.unloadPlayerWithError())
				return;
		}
			
		// Build a problem message
		String message = Messages.getString("BlueBox.dvError." + inArgs.get(0));
		// The ID selects the message text, then the file name and line number fill its {0} and {1}
		// placeholders.
		message = MessageFormat.format(message, inArgs.get(1), inArgs.get(2));
		
		// Add the message to the problems view
		addProblem(message);
		
		// Print the error and stack trace to the console
		System.out.println(message);
		ASException exception = ASException.create((String)inArgs.get(3));
		// The raw exception text is echoed only when it parses into an exception carrying a stack
		// trace.
		if (exception != null && exception.hasStackTrace())
			System.out.println(inArgs.get(3) + "\n");
	}
	
	/**
	 * Put up a diagnostic for advanced-constraints syntax not yet supported in Design View
	 */
	public void showAdvConstraintsWarning()
	{
		// Build the problem message
		String message = Messages.getString("BlueBox.NoSupportForAdvancedConstraintsSyntax");
		
		// Add the message to the problems view
		addProblem(message);
	}
	
	/**
	 * Remove the advanced-constraints warning
	 */
	public void removeAdvConstraintsWarning()
	{
	    ((MXMLEditor)m_designEditor.getParentEditor()).removeProblems();  
	}
	
	/**
	 * Add a problem to the editor.
	 * 
	 * @param problem the problem text
	 */
	public void addProblem(String problem)
	{
        ((MXMLEditor)m_designEditor.getParentEditor()).addProblem(problem);
	}
	
	/**
	 * Display a reported internal error.
	 * 
	 * @param inArgs  the error message:
	 *  inArgs[0] is a brief error description
	 *  inArgs[1] is a fuller error description
	 */
	private void reportInternalError(ArrayList inArgs)
	{
		System.out.println(inArgs.get(0));
		System.out.println(inArgs.get(1) + "\n");
	}
	
	/**
	 * The user clicked on the component that threw an error in Design View.  Open it in
	 * another editor.
	 */
	private void errorStateClicked()
	{
		if (m_errorComponent != null)
		{
			// m_errorComponent is expected to be a custom component tag, so its model is found in
			// m_customTagToModelMap.
			IMXMLModel mxmlModel = getModelFromMXMLItem(m_errorComponent);
			IFile compFile = mxmlModel.getTextProvider().getFile();

			if (compFile != null && compFile.exists())
			{
				IWorkbench wb = PlatformUI.getWorkbench();
				IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
				IWorkbenchPage page = win.getActivePage();
								  
				try 
				{
					IEditorPart editor = IDE.openEditor(page, compFile, true);
					// Show the offending line (if there is one)
					if (editor instanceof MXMLEditor)
					{
						((MXMLEditor)editor).activateCodeEditor();
						// A negative offset means no known error location, so the code editor is
						// activated without moving the caret.
						if (m_errorOffset >= 0)
							((MXMLEditor)editor).getCodeEditor().selectAndReveal(m_errorOffset, 0);
					}
				}
				catch (PartInitException e1)
				{
					MXMLPlugin.log("BlueBox.errorStateClicked: Could not open editor for component", e1);
				}					
				
			}
		}
		else
		{
			m_designEditor.getMXMLEditor().activateCodeEditor();
			if (m_errorOffset >= 0)
				m_designEditor.getMXMLEditor().getCodeEditor().selectAndReveal(m_errorOffset, 0);
		}
	}
  
	public void modelAboutToBeChanged(DesignModelEvent event)
	{
		if (m_designEditor != null)
		{
			m_designEditor.expandContainers(false);
		}
		
		// Reset at the start of each change batch; handleValid/handleInvalid during processEvent
		// may set it, and modelChanged reads it at the end.
		m_validationNeeded = false;
		DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
        
		for (int i = 0; i < itemEvents.length; i++)
		{
			DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
			IMXMLItem item = (IMXMLItem)itemEvent.item;
            
			// removal
			if (itemEvent.type == 2)
				handleDelete(item);
		}
	}

	public void modelChanged(DesignModelEvent event)
	{
		// Adds, moves and validity changes are applied immediately; updates are only queued and
		// are flushed in the loop below.
		processEvent(event);
        
		// If there are any items to be updated, do so.
		Iterator refreshIt = m_itemsToUpdate.iterator();
		while (refreshIt.hasNext())
		{
			handleUpdate((IMXMLItem)refreshIt.next());
		}
		// Cleared after the flush so the next event batch starts empty; the list is a field shared
		// across calls.
		m_itemsToUpdate.clear();
        
		// Adjust the root size if necessary.
		if (m_adjustRootSizeNeeded)
		{
			adjustRootViewSize();
			m_adjustRootSizeNeeded = false;
		}

		// If any validation was requested, do it now that other changes have
		// been set into the compilation unit.
		if (m_validationNeeded && m_mxmlDoc.isValid())
		{
			IMXMLItem invalidCustomRoot = findFirstInvalidCustomRoot();
			
			if (invalidCustomRoot != null)
				handleInvalid(invalidCustomRoot);
			else
				handleValid(null);   
		}
        
		// Selection is adjusted last so that it refers to items that already exist after adds,
		// moves and rebuilds.
		adjustDVSelection();
	}
	
	private void processEvent(DesignModelEvent event)
	{
		DesignModelEvent.ItemEvent[] itemEvents = event.getItems();
		for (int i = 0; i < itemEvents.length; i++)
		{
			DesignModelEvent.ItemEvent itemEvent = itemEvents[i];
			IMXMLItem item = (IMXMLItem)itemEvent.item;
            
			// Simplify and accumulate some things.
			if (item instanceof IStyleRule)
			{
				// Add, update and move of a style rule are redirected to the rule's parent and
				// skip the general switch below, so the rule itself is never passed to handleAdd
				// or handleMove.
				switch (itemEvent.type)
				{
					// These changes all cause a style to change, which may in turn
					// change the appearance of the objects to which the style is applied.
					// Rather than directly figuring out which those are, the entire
					// parent is updated.
					case 1:
					case 3:
					case 4:
						addItemToUpdate(item.getParent());
						continue;
				}
			}
            
			switch (itemEvent.type)
			{
				case 1: // add
                    handleAdd(item);
					break;					
				case 3: // update
					// These are handled in modelChanged().
					addItemToUpdate(item);
					break;
				case 4: // move
					handleMove(item);
					break;
				case 5: // validated
					handleValid(item);
					break;
				case 6: // invalidated
					handleInvalid(item);
			}
		}
	}
	
	private void addItemToUpdate(IMXMLItem inItem)
	{
		// The list is de-duplicated so an item touched by several events in one batch is rebuilt
		// only once in modelChanged.
		if (!(m_itemsToUpdate.indexOf(inItem) != -1))
		{
			m_itemsToUpdate.add(inItem);
		}
	}

    
    /**
     * Replays the current selection through selectionChanged so the design view matches the model
     * selection, for example after items were rebuilt.
     */
    private void adjustDVSelection()
    {
        ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
        ISelection curSelection = selProvider.getSelection();
        if( curSelection instanceof DesignModelSelection ) {
            // simulate a selection event
            SelectionChangedEvent fauxEvent = new SelectionChangedEvent( selProvider, curSelection );
            selectionChanged( fauxEvent );
        }
    }

    public void selectionChanged( SelectionChangedEvent event ) {
        if( m_ignoreSelectionChange ) {
            return;
        }
        
        try {
            if( !(event.getSelection() instanceof DesignModelSelection) ) {
                return;
            }

            DesignModelSelection mxmlSelection =
                (DesignModelSelection)event.getSelection();

            if( !mxmlSelection.isEmpty() ) {
                // removeList starts as the design view's current selection and is pruned in place
                // below.
                ArrayList removeList = m_player.getSelectedItems();
                ArrayList addList = new ArrayList();
                Iterator iter = mxmlSelection.iterator();
                while( iter.hasNext() ) {
                    IMXMLItem mxmlItem = (IMXMLItem)iter.next();
                    boolean bSelected = false;
                    if( mxmlItem instanceof IComponentInstance ||
                        mxmlItem instanceof IUnknownTag ) {

                        String itemStr = getId( mxmlItem );
                        // An insertion point replaces the whole design view selection, so
                        // everything is cleared and nothing is kept for deselection; with "insert
                        // after", the parent is selected instead of the item.
                        if( mxmlSelection.isInsertionPoint() ) {
                            m_player.clearSelection();
                            removeList.clear();

                            if( mxmlSelection.getInsertionPointAfter() ) {
                                itemStr = getId( mxmlItem.getParent() );
                            }
                        } else if( itemStr != null && !itemStr.equals("") ) {
                            // Items that are already selected are taken off removeList, so after
                            // the loop removeList holds only items to deselect and addList only
                            // newly selected ones.
                            for( int i = 0; i < removeList.size();i++ ) {
                                if( ((String)removeList.get(i)).equals( itemStr ) ) {
                                    removeList.remove( i );
                                    bSelected = true;
                                    break;
                                }
                            }
                        }
                        if( !bSelected ) {
                            // it's possible to get a null mxml id at this point
                            if( itemStr == null ) {
                            	itemStr = createLazyItem( mxmlItem, null );
                            }
                            if( itemStr != null ) {
                                addList.add( itemStr );
                            }
                        }
                    }
                }
                // remove the deselected ones
                if( !removeList.isEmpty() ) {
                    m_player.deselectItems( removeList );
                }
                // add the newly selected ones
                if( !addList.isEmpty() ) {
                    m_player.selectItems( addList );
                }
            } else {
                m_player.clearSelection();
            }
        } catch( Exception ex ) {
            MXMLPlugin.log( "Error handling selectionChanged() in BlueBox: " , ex );
        }
    }

    private void handleAdd( IMXMLItem item )
    {
        if( item == null ) {
            return;
        }

        // The root tag is handled apart from all other tags: it is either added new or, when a
        // root id already exists, the id maps are rebuilt around that id and the root is updated
        // in place. Its children are then added recursively.
        if( item.getParent() == null && item == m_mxmlDoc.getRoot() ) {

            if( !item.isValid() ) {
                // rootFunc: invalid root tag
                handleInvalidRoot( item );
                return;
            }

            if( m_rootItemMXMLID == null || m_rootItemMXMLID.equals("") ) {
                // rootFunc: new root tag
                m_rootItemMXMLID = addTagToParent( 
                    item, "", "", "", "", true, false );
            } else {
                // rootFunc: root tag update
                m_MXMLItemToMXMLIDMap = new HashMap();
                m_MXMLIDToMXMLItemMap = new HashMap();
                addItemToMap( item, m_rootItemMXMLID );
                handleUpdate( item );
            }

            List children = item.getNonAttributeChildren();
            ListIterator iter = children.listIterator();
            while( iter.hasNext() ) {
                IMXMLItem next = (IMXMLItem)iter.next();
                // rootFunc: add root tag children
                handleAdd( next );
            }
            // rootFunc: adjust root tag size
            adjustPlayerSize();
            adjustRootViewSize();
            return;
        }
        
        // Items inside a dataProvider are not added on their own; the owning data tag is updated
        // as a whole instead.
        IMXMLItem dataTag = checkForDataProviderItem( item );
        if( dataTag != null ) {
            handleUpdate( dataTag );
        	return;
        }

        IMXMLItem itemParent = item.getParent();
        IMXMLItem prevSibling = (IMXMLItem)item.getPrevSibling();

    	if( (item instanceof IComponentInstance) && isCustomComponentRoot( itemParent ) ) {
            // the root view size needs adjusting for the custom component
            m_adjustRootSizeNeeded = true;
    	}

        // The root of a custom component's model has no parent, so its position is taken from the
        // tag that uses the definition in the parent document.
        if( itemParent == null && item.getModel() != null ) {
        	IMXMLItem customTag = (IMXMLItem)m_customModelToTagMap.get( item.getModel() );
        	if( customTag != null ) {
        		itemParent = customTag.getParent();
        		prevSibling = (IMXMLItem)customTag.getPrevSibling();
        	}
        }
        
        String parentMXMLID = "";
        
        if( knownToDesignView( item ) ) {

            boolean stylesNeedRefresh = false;
            
            if( itemParent != null ) {
                // look up the ancestors to find existing tag
                IMXMLItem foundParent = itemParent;
                parentMXMLID = getId( itemParent );
                // Walks up to the nearest ancestor that has an id. An unmapped component ancestor,
                // or reaching the top, means the tag cannot be placed, so nothing is added.
                while( parentMXMLID == null ) {
                    if( foundParent instanceof IComponentInstance ) {
                        // the component has no id, so bail out
                        return;
                    }
                    foundParent = foundParent.getParent();
                    if( foundParent == null ) {
                        // there's no parent, so exit
                        return;
                    }
                    parentMXMLID = getId( foundParent );
                }
            }
            String afterSiblingMXMLID = getItemsPrevSibling( prevSibling );

            if( item.getParent() == null && item.getModel() != null ) {
            	IMXMLItem customTag = (IMXMLItem)m_customModelToTagMap.get( item.getModel() );
            	if( customTag != null ) {
                	String className = customTag.getName().getName();
                	addCompTags( customTag, item.getModel(), parentMXMLID, afterSiblingMXMLID, className, true, false );
                	stylesNeedRefresh = true;
            	}
            } else {
	            // add the actual tag
	            addTagTreeToParent( item, parentMXMLID, afterSiblingMXMLID, "", true, false );
	            // Styles are refreshed when a style block is added, when a custom component
	            // instance is added, or when embedded assets changed, because any of these can
	            // change how the view is styled.
	            stylesNeedRefresh =
	                item instanceof IStyle ||
	                (item instanceof IComponentInstance &&
	                 ((IComponentInstance)item).getComponentDefinition() != null) ||
	                (m_embedInstanceManager.getAssetsChanged());
	        }
            if( stylesNeedRefresh ) {
                refreshStyles( true );
            }
        } else if( item instanceof IProperty && itemParent != null ) {
            // not known to DV, so update the parent
            handleUpdate( itemParent );
        }
    }

    /**
     * Returns the id of the nearest earlier sibling that has an id, skipping siblings without one.
     * If the first sibling that has an id is not shown in the design view, or no such sibling
     * exists, it returns "", which means the tag is placed first.
     */
    private String getItemsPrevSibling( IMXMLItem prevSibling )
    {
        while( prevSibling != null ) {
            String siblingID = getId( prevSibling );
            if( siblingID == null || siblingID.equals("") ) {
                prevSibling = (IMXMLItem)prevSibling.getPrevSibling();
            } else if( knownToDesignView( prevSibling ) ) {
                return siblingID;
            } else {
                break;
            }
        }
        return "";
    }

    /**
     * Test if the tag should be included in the initObjStr
     */
    private boolean knownToDesignView( IMXMLItem item )
    {
        if( item == null ) {
            return false;
        }

        String name = item.getName().getName();

        if( item instanceof IComponentInstance ) {
            if( ((IComponentInstance)item).isVisual() ) {
                return true;
            }
            // these are not visual, but still known to the DV
            if( name.equals("DataGridColumn") ) {
                return true;
            }
            if( name.equals("AdvancedDataGridColumn") ) {
                return true;
            }
            if( name.equals("AdvancedDataGridColumnGroup") ) {
                return true;
            }
            if( name.equals("ConstraintColumn") ) {
                return true;
            }
            if( name.equals("ConstraintRow") ) {
                return true;
            }
        }
        if( item instanceof IUnknownTag ) {
            return true;
        }
        if( item instanceof IStyle ) {
            return true;
        }
        if( item instanceof IData ) {
            return true;
        }
        if( item instanceof IDataElement ) {
            return true;
        }
        if( item instanceof IProperty &&
            !item.isAttribute() ) {
            if( name.equals("dataProvider") ) {
                return true;
            }
            if( name.equals("columns") ) {
            	return true;
            }
            if( name.equals("groupedColumns") ) {
            	return true;
            }
            if( name.equals("itemRenderer") ) {
            	return true;
            }
            IMXMLItem parent = item.getParent();
            // constraintColumns and constraintRows are only shown when the parent uses absolute
            // positioning.
            if( parent instanceof IComponentInstance &&
                usesAbsolutePositioning( m_designEditor, (IComponentInstance)parent, null ) ) {
                if( name.equals("constraintColumns") ) {
                    return true;
                }
                if( name.equals("constraintRows") ) {
                    return true;
                }
            }
            // parent is not null-checked here; a property that reaches this point is assumed to
            // have a parent.
            if( name.equals("content") && parent.isInstanceOf("mx.flash.ContainerMovieClip") ) {
            	return true;
            }
        }
        if( isInData(item) ) {
            return true;
        }
        return false;
    }
    
    private static boolean isVisualComponent( IMXMLItem inItem ) {
    	if( (inItem instanceof IComponentInstance) &&
			((IComponentInstance)inItem).isVisual() ) {
    		return true;
    	}
    	return false;
    }

    private static boolean isDisplayComponent( IMXMLItem inItem ) {
    	if( (inItem instanceof IComponentInstance) &&
    		inItem.isInstanceOf("mx.core.IUIComponent") &&
    		inItem.isInstanceOf("flash.display.DisplayObject")) {
    		return true;
    	}
    	return false;
    }

    private static boolean isDisplayClass( IClass inClass ) {
        if( inClass != null &&
            inClass.isInstanceOf("mx.core.IUIComponent") &&
			inClass.isInstanceOf( "flash.display.DisplayObject") ) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when an IData ancestor is reached before any Component block or column
     * tag; column tags themselves never count as data.
     */
    private static boolean isInData( IMXMLItem item ) {
        // DataGridColumn and AdvancedDataGridColumn(Group) are not counted as data
        if( item.getName().getName().equals("DataGridColumn") ) {
            return false;
        }
        if( item.getName().getName().equals("AdvancedDataGridColumn") ) {
           return false;
        }
        if( item.getName().getName().equals("AdvancedDataGridColumnGroup") ) {
           return false;
        }
        IMXMLItem next = item.getParent();
        while( next != null ) {
            String name = next.getName().getName();
            if( name.equals("Component")  ||
                name.equals("DataGridColumn") ||
                name.equals("AdvancedDataGridColumn") ||
                name.equals("AdvancedDataGridColumnGroup")) {
                return false;
            }
            if( next instanceof IData ) {
                return true;
            }
            next = next.getParent();
        }
        return false;
    }

    private static boolean isComponentBlock( IMXMLItem inItem ) {
        return inItem.getName().getName().equals("Component");
    }

    /**
     * Only Component blocks directly under the document root are registered. The block id is
     * mapped even when its root is missing or not displayable, and null is returned in those
     * cases.
     */
    private String addComponentBlock( IMXMLItem inItem ) {
        if( inItem.getParent() == null ) {
            return null;
        }
        if( inItem.getParent() != inItem.getModel().getRoot() ) {
            // only blocks directly under the root are handled
            return null;
        }

        String blockName = inItem.getID();
        if( blockName == null ) {
            blockName = "";
        }
        String blockID = m_player.addNamedComponentBlock( blockName );
        addItemToMap( inItem, blockID );

        IMXMLItem rootComp = (IMXMLItem)inItem.getFirstNonPropertyChild();
        if( rootComp == null ) {
            return null;
        }
        if( !isDisplayComponent( rootComp ) && !(rootComp instanceof IUnknownTag) ) {
            // component block root isn't visual, so bail
            return null;
        }

        addTagTreeToParent( rootComp, blockID, "", "", true, false );

        return blockID;
    }

    public String getId( IMXMLItem item ) {

        return (String)m_MXMLItemToMXMLIDMap.get( item );
    }

    private IMXMLItem getItem( String id ) {
        return (IMXMLItem)m_MXMLIDToMXMLItemMap.get( id );
    }

    /**
     * Both maps must always be updated together, so that getId and getItem stay inverse to each
     * other.
     */
    private void addItemToMap( IMXMLItem inItem, String inID ) {
        // set both the item and the ID
        m_MXMLItemToMXMLIDMap.put( inItem, inID );
        m_MXMLIDToMXMLItemMap.put( inID, inItem );
    }

    private void handleMove( IMXMLItem item ) {
        if( item != null && item.isValid() && isVisualComponent( item ) ) {
            IMXMLItem parent = item.getParent();
            if( parent == null ) {
                return;
            }
            IMXMLItem previousTag = item;

			// The previous sibling is the nearest earlier visual component, because non-visual
			// siblings have no position in the design view. If there is none, "" means the item
			// moves to the first position.
			do {
				previousTag = (IMXMLItem) previousTag.getPrevSibling();
			} while (previousTag != null && !isVisualComponent(previousTag));

            String previousId;
            if (previousTag == null) {
                previousId = "";
            }
            else
            {
            	previousId = getId(previousTag);
            }
            String parentId = getId(parent);
            String itemId = getId(item);
            // The move is skipped when either the parent or the item has no id in the design view.
            boolean gotIds = (parentId != null && !parentId.equals("")) &&
                             (itemId != null && !itemId.equals(""));

            if (gotIds == false)
            {
                return;
            }
            m_player.moveItem(itemId, parentId, previousId);
        }
    }

    /**
     * Adjust the absolute positioning attributes of inItem when
     * it moves to inNewParent. If the parent changes, the constraint
     * properties are removed and the width and height are set from the DV.
     * If inNewParent doesn't use absolute positioning, x and y are removed.
     * @param inNewParent the new parent component
     * @param inItem the moved component
     */
    private void adjustAbsolutePositioningAttributes( IComponentInstance inNewParent, IComponentInstance inItem )
        throws ModelEditException
    {
        // This check must run before the item is reparented, since it compares the current parent
        // with the new one.
        boolean layoutMoveOk = ( inItem.getParent() != inNewParent );
        if( layoutMoveOk ) {
            // only when the component moves to another parent
            removeConstraintProperties( inItem, true );
        }
        if( !usesAbsolutePositioning( m_designEditor, inNewParent, inItem ) ) {
            // if moving to a layout other than absolute,
            // remove these properties
            removeProperty( inItem, "x" );
            removeProperty( inItem, "y" );
        }
    }

    /**
     * Adjust the absolute positioning attributes of item after moving
     * it within a new parent. If the parent doesn't use absolute positioning,
     * remove the constraint properties and the x, y properties.
     * @param parent the new parent component
     * @param item the moved component
     */
    private void processAbsolutePositioningAttributes( IComponentInstance parent, IComponentInstance item )
        throws ModelEditException
    {
        if( !usesAbsolutePositioning( m_designEditor, parent, item )) {
            removeConstraintProperties( item, true );
            // also remove x and y
            removeProperty( item, "x" );
            removeProperty( item, "y" );
        }
    }

    /**
     * Remove a component's constraint properties.
     *
     * @param inComponent the component to remove constraints from
     * @param inSetWidthHeight whether or not to set the width and height
     * properties from values set in the DV.
     */
    private void removeConstraintProperties( IComponentInstance inComponent,
                                             boolean inSetWidthHeight )
        throws ModelEditException
    {
        // When both edges of an axis are constrained, the size came from the constraints. The
        // rendered width or height is read from the design view and saved first, so the component
        // keeps its size once the constraints are removed.
        if( inSetWidthHeight ) {
            String itemId = getId( inComponent );
            try {
                if( inComponent.getProperty( "left" ) != null &&
                    inComponent.getProperty( "right" ) != null ) {
                            inComponent.setProperty( "width",
                            m_player.getItemProperty(
                                itemId, "width" ) );
                }
                if( inComponent.getProperty( "top" ) != null &&
                    inComponent.getProperty( "bottom" ) != null ) {
                            inComponent.setProperty( "height",
                            m_player.getItemProperty(
                                itemId, "height" ) );
                }
            } catch( ModelEditException ex ) {
                throw ex;
            } catch( Exception ex ) {
                MXMLPlugin.log( "Error removing constraint properties: ", ex );
            }
        }
        // remove these constrain properties
        removeProperty( inComponent, "left" );
        removeProperty( inComponent, "right" );
        removeProperty( inComponent, "horizontalCenter" );
        removeProperty( inComponent, "top" );
        removeProperty( inComponent, "bottom" );
        removeProperty( inComponent, "verticalCenter" );
    }

    private static void removeProperty( IComponentInstance inComponent,
                                        String inProperty )
        throws ModelEditException
    {
        IProperty property = inComponent.getProperty( inProperty );
        if( property != null ) {
            property.remove();
        }
    }
    
    /**
     * Test if a container uses absolute positioning.
     *
     * @param inParent the parent component
     * @param inChild the child component
     * @return true if inParent uses absolute positioning
     */
    static public boolean usesAbsolutePositioning(
        MXMLDesignEditor designEditor, IComponentInstance inParent, IComponentInstance inChild )
    {
        if( inParent == null ) {
            return false;
        }
        // Code model class queries are done while holding the shared code model lock.
        synchronized( CMFactory.getLockObject() ) {
            IClass parentClass = inParent.getCodeModelClass();
            if( parentClass == null ) {
                return false;
            }
            if( parentClass.isInstanceOf("mx.containers.Canvas") ) {
                return true;
            }
            // A ControlBar inside a Panel is never positioned absolutely, whatever the Panel's
            // layout is.
            if( ( inChild != null ) &&
                parentClass.isInstanceOf("mx.containers.Panel") ) {
                IClass childClass = inChild.getCodeModelClass();
                if( childClass != null &&
                    childClass.isInstanceOf("mx.containers.ControlBar") ) {
                    return false;
                }
            }
            if( parentClass.isInstanceOf("mx.core.LayoutContainer") ||
                parentClass.isInstanceOf("mx.containers.Panel") ) {

                // When the instance does not set layout itself, the roots of the chain of custom
                // component definitions are searched, from the outermost first. The search stops
                // at the first one that sets layout, or at a root that is not a component.
                IProperty layoutProperty = inParent.getProperty("layout");
                if( layoutProperty == null ) {
                    // look for the layout on the custom component roots
                    IMXMLModel compModel = inParent.getComponentDefinition();
                    while( compModel != null ) {
                        IMXMLItem compRoot = compModel.getRoot();
                        if( compRoot != null &&
                            compRoot instanceof IComponentInstance ) {
                            layoutProperty =
                                ((IComponentInstance)compRoot).getProperty("layout");
                            if( layoutProperty != null ) {
                                break;
                            }
                        } else {
                            break;
                        }
                        compModel = ((IComponentInstance)compRoot).getComponentDefinition();
                    }
                }
                if( layoutProperty != null &&
                    layoutProperty.getStringValue().equals("absolute") ) {
                    return true;
                }
            }
        }
        return false;
    }

    private void handleDelete( IMXMLItem item ) {
        if( item == null ) {
            return;
        }
    	// Removing an item inside a dataProvider is handled by updating the data tag later, not by
    	// deleting anything from the design view.
    	IMXMLItem dataTag = checkForDataProviderItem( item );
    	if( dataTag != null ) {
            addItemToUpdate( dataTag );
    		return;
    	}
        // Removing a property or style rule changes how its parent looks, so the parent is queued
        // for an update before the tag tree is deleted.
        if( (item instanceof IProperty) ||
            (item instanceof IStyleRule) ) {
            // also update the parent when removing a property
            addItemToUpdate( item.getParent() );
        }
        deleteTagTree( item, true );
    }

    /**
     * The one-argument form also cancels any pending deferred update for the item: its slot in
     * m_itemsToUpdate is set to null rather than removed, so the positions of other queued entries
     * stay the same while the list may be walked elsewhere.
     */
    private void handleUpdate( IMXMLItem item ) {
        handleUpdate( item, null );
        int index = m_itemsToUpdate.indexOf( item );
        if( index != -1 ) {
            m_itemsToUpdate.set( index, null );
        }
    }

    private void handleUpdate( IMXMLItem item, String[] extraProps ) {


        if( item == null ) {
            return;
        }
        try {

			// Reset on every update so that postUpdate only re-adds a custom component item
			// renderer when this particular update came from an itemRenderer property.
			m_updateCustomCompItemRenderer = false;

            IMXMLItem updateTag =  checkForDataProviderItem( item );

            if( updateTag == null ) {
                if( item instanceof IStyleProperty ) {
                    if( item.getParent() instanceof IStyleRule ) {
                        updateTag = item.getParent().getParent();
                    }
                } else if( item instanceof IStyleRule ) {
                    updateTag = item.getParent();
                } else if( item instanceof IProperty ) {
                	if( item.getName().getName().equals( "itemRenderer" ) ) {
						m_updateCustomCompItemRenderer = true;
						CustomCompItemRendererData data = 
								(CustomCompItemRendererData)m_propertyToItemRendererMap.get( item );
						if( data != null ) {
							deleteCustomCompItemRenderer( data );
							data.customModel.removeModelListener( data.modelListener );
						}
                	}
                    updateTag = item.getParent();
                } else if( knownToDesignView( item ) ) {
                    updateTag = item;
                }
            }

            if( updateTag != null ) {
                String obj = "";
                if( updateTag instanceof IStyle ) {
                    obj = createStyleBlock( (IStyle)updateTag );
                } else {
                    // make the update-as-add version
                    String realClassName = "";	// the class name of the custom component tag
					// the following lines handle the case of a custom component
                    if( updateTag instanceof IComponentInstance ) {
                        IMXMLModel compModel = ((IComponentInstance)updateTag).getComponentDefinition();
                        if( compModel != null ) {
							IMXMLItem compRoot = compModel.getRoot();
                        	// A custom component instance that changed as a whole (not just one
                        	// property) is deleted and re-added so the design view rebuilds it
                        	// from its definition; the valid or invalid state is then set from the
                        	// definition's root, and the normal update path is skipped.
                        	if( !(item instanceof IProperty) ) {
	                            handleDelete( updateTag );
	                            handleAdd( updateTag );
								if( m_mxmlDoc.isValid() ) {
									if( compRoot.isValid() ) {
	                            		handleValid( updateTag );
									} else {
		                        		handleInvalid( updateTag );
									}
								}
								return;
                        	} else {
                        		realClassName = updateTag.getName().getName();

                            	// For a property change, walk down the chain of nested component
                            	// definitions to the innermost root, so the init object is built
                            	// from the real base tag while realClassName keeps the custom
                            	// tag's class name.
                            	while( compModel != null ) {
                            		compRoot = compModel.getRoot();
                            		updateTag = compRoot;
                            		compModel = ((IComponentInstance)updateTag).getComponentDefinition();
                            	}
                            }
                        }
                    }
                    obj = createInitObj( updateTag, realClassName, "", "", extraProps );
                }

                String itemStr = getId( updateTag );
                if( itemStr != null ) {
                    m_player.updateItem( itemStr, obj );
                    // Changing layout alters how children are positioned, so each child component
                    // is updated too; the child updates are only triggered for the value
                    // "absolute".
                    if( item.getName().getName().equals( "layout" ) &&
                        updateTag != null ) {
                        updateChildrenAfterLayoutChange( item, updateTag );
                    }
                    // An update to the root tag can change its size, so the root view size is
                    // recalculated.
                    if( updateTag == m_mxmlDoc.getRoot() ) {
                        adjustRootViewSize();
                    }
                    postUpdate( updateTag, itemStr );
                }
            }
        } catch( Exception ex ) {
            MXMLPlugin.log( "Error handling handleUpdate() in BlueBox: " , ex );
        }
    }

    private void updateChildrenAfterLayoutChange( IMXMLItem item, IMXMLItem updateTag ) {
        IProperty property = (IProperty)item;
        if( property.getValue() instanceof String ) {
            String value = (String)property.getValue();
            if( value.equals("absolute") ) {
                // update the component children for the absolute layout
                List children = updateTag.getChildren();
                ListIterator iter = children.listIterator();
                while( iter.hasNext() ) {
                	Object next = iter.next();
                	if( next instanceof IComponentInstance ) {
	                    handleUpdate( (IMXMLItem)next );
                	}
                }
            }
        }
    }

    private void postUpdate( IMXMLItem inItem, String inItemID ) {
		if( m_updateCustomCompItemRenderer &&
			m_customCompItemRenderer != null ) {
			addCustomCompItemRenderer( inItemID );
		}
    	
    }

    private void handleValid( IMXMLItem item ) {
        try {

            // A non-visual root is handled by checkForNonVisualRoot, and in that case the error
            // state is kept.
            if( item == m_mxmlDoc.getRoot() &&
				checkForNonVisualRoot( item ) ) {
				return;
			}

        	m_player.clearErrorState();
            m_errorComponent = null;
            m_errorOffset = -1;
        } catch (Exception ex) {
            MXMLPlugin.log( "Error in handleValid() in BlueBox: ", ex );
        }
    }

	
    private void handleInvalid(IMXMLItem inItem) {
        m_errorComponent = null;
        m_errorOffset = -1;
        
        // Check the outer document for errors
        String errorMsg = constructLastErrorMessage(m_mxmlDoc, "", "BlueBox.InvalidMXML");
        
        // The outer document's error takes priority; the item's own model is consulted only when
        // the document reports no located error.
        if (errorMsg == null) {
            // Check the affected item's model for errors
            IMXMLModel theModel = getModelFromMXMLItem(inItem);
            if (theModel != null) {
                errorMsg = constructLastErrorMessage(theModel, inItem.getName().getName(), "BlueBox.InvalidComponent");
                
                // If we found errors, set the error component
                if (errorMsg != null)
                    m_errorComponent = inItem;
            }
        }
        
        if (errorMsg == null) {
            int errLine = getLastErrorLine(m_mxmlDoc);
            String itemName = (inItem != null) ?
            	inItem.getName().getName() :
            	null;
            // The unknown-item root of the tree is identified by its full qualified name, not just
            // its local name.
            boolean isUnknownRoot = (itemName != null) && inItem.getName().toString().equals("DummyRoot:Root");
            
            if (errLine > 0 && itemName != null) {
                if (isUnknownRoot) {
                    // The selected item is an unknown-item root of the tree
                    errorMsg = MessageFormat.format(Messages.getString("BlueBox.InvalidRootLine"), String.valueOf(errLine));
                } else {
                    // The selected item is a known item
                    errorMsg = MessageFormat.format(Messages.getString("BlueBox.InvalidItem"), String.valueOf(errLine), itemName);
                }
            } else if (itemName != null) {
                if (isUnknownRoot) {
                    // An invalid unknown root is reported at the start of the document.
                    m_errorOffset = 0;
                    errorMsg = Messages.getString("BlueBox.InvalidRoot");
                } else {
                    // With no recorded error position, the item's own start offset stands in for
                    // the error line.
                    errLine = getErrorLineForItem(inItem);
                    errorMsg = MessageFormat.format(Messages.getString("BlueBox.InvalidItem"), String.valueOf(errLine), itemName);
                }
            }
        }
        
        // Last resort when neither model nor item gives a location or a name.
        if (errorMsg == null)
            errorMsg = Messages.getString("BlueBox.InvalidDocument");
            
        m_player.showErrorState(errorMsg, "Error");
    }
    
    private String constructLastErrorMessage(IMXMLModel inModel, String inItemName, String inMessageBase) {
        String errorMsg = null;
        String nodeError = DesignCall.escapeChars(inModel.getLastErrorMessage());
        
        // A message is built only when the model gives both an error text and a line above zero;
        // otherwise null tells the caller to try the next source.
        if (nodeError != null) {
            int errLine = getLastErrorLine(inModel);
            if (errLine > 0)
                errorMsg = MessageFormat.format(Messages.getString(inMessageBase), String.valueOf(errLine),
                        inItemName, nodeError);
        }
        
        return errorMsg;
    }
       
    private int getLastErrorLine(IMXMLModel inModel) {
        int errLine = 0;
        // Side effect: records the model's error position, reset to -1 if it cannot be mapped to a
        // line. A return of 0 means no line is known.
        m_errorOffset = inModel.getLastErrorPosition();
        if (m_errorOffset >= 0) {
            try {
                errLine = inModel.getTextProvider().getDocumentLocation(m_errorOffset).getLineNumber();
            } catch (org.eclipse.jface.text.BadLocationException e) {
                m_errorOffset = -1;
            }
        }
        
        return errLine;
    }
    
    private int getErrorLineForItem(IMXMLItem inItem) {
    	if (inItem == null)
    		return 0;
 
    	int line = 0;
        // Side effect as in getLastErrorLine, but a bad location leaves the offset unchanged.
        m_errorOffset = inItem.getOffset();
        if (m_errorOffset >= 0) {
        	try {
        		line = m_mxmlDoc.getTextProvider().getDocumentLocation(m_errorOffset).getLineNumber();
		    } catch (org.eclipse.jface.text.BadLocationException e) {
		        // Ignore
		    }
        }
        
        return line;
    }
    
    /**
     * Deletes a tag tree and accompanying mappings of MXML IDs to design model
     * proxy items of removed items.
     * @param deleteItem The IMXMLItem to be deleted (recursively down the tree)
     */
    private void deleteTagTree(IMXMLItem deleteItem, boolean bRootItem) {
        if (deleteItem == null)
            return;
        
        // Don't process root if we never added it
        if (bRootItem && !knownToDesignView(deleteItem))
            return;
        
        // Do nothing further if one of our item renderers is the structure change
        if (deleteItem instanceof IProperty) {
        	// An item renderer property owns a whole inline factory; it is removed as a unit and
        	// its children are not walked separately.
        	CustomCompItemRendererData data = (CustomCompItemRendererData) m_propertyToItemRendererMap.get(deleteItem);
        	if (data != null) {
        		deleteCustomCompItemRenderer(data);
        		data.customModel.removeModelListener(data.modelListener);
        		return;
        	}
        }
        
        try {
        	String item = (String) m_MXMLItemToMXMLIDMap.remove(deleteItem);
            m_MXMLIDToMXMLItemMap.remove(item);
            
            // If this was a custom component, remove its entry from the map
            IMXMLModel compModel = (IMXMLModel) m_customTagToModelMap.get(deleteItem);
            // The main document's own model is never treated as a custom component here, so it is
            // not recursively deleted.
            if (compModel != null && compModel != m_mxmlDoc) {
                m_customTagToModelMap.remove(deleteItem);
                m_customModelToTagMap.remove(compModel);
                // Records whether the removed component's model was invalid, for a later
                // revalidation.
                m_validationNeeded = !compModel.isValid();
                
                IMXMLItem compRoot = compModel.getRoot();
                
                // Recursively delete child items of deleted custom component
                deleteTagTree(compRoot, true);
            }
            
            // If we don't know the MXML ID, return before attempting to delete
            // another item
            if (item == null && !(deleteItem instanceof IProperty) && !(deleteItem instanceof IData))
            	return;

            String itemName = deleteItem.getName().getName();
            // The top-level Application keeps its design view item; only nested items, or an
            // Application whose ID is not the root ID, are removed from the player. The comparison
            // is by reference, not by string content.
            if (item != null && !(itemName.equals("mx.core.Application") && item == m_rootItemMXMLID)) {
            	if(itemName.equals("ConstraintColumn") || itemName.equals("ConstraintRow")) {
            		m_player.deleteConstraintItem(item, m_designEditor.getMXMLEditor().isDesignEditorActive());
            	}
            	else {
            		m_player.deleteItem(item);
            	}
                // Clearing the root ID lets a later rebuild add a new root Application.
                if (item == m_rootItemMXMLID)
                    m_rootItemMXMLID = null;
            }
            
            List children = deleteItem.getChildren();
            ListIterator iter = children.listIterator();
            
            // Iterate through the children of the deleted item and
            // recursively delete them
            while (iter.hasNext()) {
                Object next = iter.next();
                if (next instanceof IMXMLItem)
                	deleteTagTree((IMXMLItem)next, false);
            }
        } catch (Exception ex) {
            MXMLPlugin.log("Error in deleteTagTree() in BlueBox: ", ex);
        }
    }

	public void cleanDesignView() {
		m_MXMLItemToMXMLIDMap = new HashMap();
		m_MXMLIDToMXMLItemMap = new HashMap();
		// An empty string, not null, so the reference comparisons against the root ID in
		// deleteTagTree fail until a new root is added.
		m_rootItemMXMLID = "";
		m_player.resetDesignView();
	}
	
	/**
	 * An invalid root node has been encountered; this method sets the IDE state correctly.
	 */
	private void handleInvalidRoot(IMXMLItem item) {
        handleInvalid(item);
	}
	
	public boolean isDesignViewReady() {
		return m_dvComplete;
	}
	
	public void rebuildDesignView() {

		/*
		 * Store the DV combo's current size so the DV is rebuilt at the
		 * same size, and reset the readiness
		 */ 
		if (m_designEditor != null) {
			// The current combo size is saved so the rebuilt view keeps it; a null result keeps
			// the previously stored size.
			float[] sizes = m_designEditor.getMXMLEditor().refreshDVComboSize();
			if (sizes != null) {
				m_dvComboWidth = sizes[0];
				m_dvComboHeight = sizes[1];
			}
			// The view counts as not ready until the rebuild finishes.
			m_dvComplete = false;
		}
		
        boolean bSnapping = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("snapping");
        boolean bConstraints = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("constraints");
        boolean bCollapseDataBindings = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("collapseDataBindings");
        m_player.showAlignmentGuides(bSnapping);
        m_player.showConstraints(bConstraints);
        m_player.collapseDataBindings(bCollapseDataBindings);

        IMXMLItem rootItem = m_mxmlDoc.getRoot();

        // If we have a malformed document model, show invalid state screen
        // and don't display any part of the document.
        if (!m_mxmlDoc.isValid() || rootItem instanceof IUnknownTag) {
            handleInvalidRoot(rootItem);
            rootItem = null;
        } else {
            if (checkForNonVisualRoot(rootItem))
                rootItem = null;
        }	
 
        if (knownToDesignView(rootItem)) {
        	addRootItem(rootItem);
        	}
        
        m_player.refreshStyles(true);
        
	  int percent = m_designEditor.getMagnificationPercent();
	  m_designEditor.setMagnification(Integer.toString(percent));
	  int mode = m_designEditor.getMode();
	  m_designEditor.setMode(mode);
        // Called twice in a row.
        adjustPlayerSize();
        
        // Size twice
        adjustPlayerSize();
        adjustDVSelection();
        

        addPlayerResizeListener();

		if( m_designEditor != null ) {
			m_designEditor.resetOptions();
		}

        }

	
	/**
	 * Refreshes the design view, or only its styles if no embedded assets changed
	 */
	public void refreshStyles(boolean inNotifyChildren) {
		if (m_embedInstanceManager.getAssetsChanged()) {
			m_designEditor.refreshDesignView();
		} else {
			m_player.refreshStyles(inNotifyChildren);
		}
	}
	
	/**
	 * Deletes and re-adds a component from the design view with updated changes according to the
	 * inItemID parameter
	 * @param inItemID
	 */
	private void refreshItem(final String inItemID) {
		Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
		// Runs later on the UI thread, so by then the player or its widget may be gone and the
		// item may have been removed; each is checked first.
		display.asyncExec(new Runnable() {
			public void run() {
				// Check if the m_player is still valid
				if (m_player == null)
					return;							 
				
				// Check to see if the swtFlashPlayerWidget is disposed
				Canvas widget = m_player.getSWTFlashPlayerWidget();
				if( widget == null || widget.isDisposed()) 
					return;
	            
                // Get the proxy item for this ID
                IMXMLItem item = getItem(inItemID);
                if( item == null ) { return; }	            
	            // The selection is read before the delete, because the delete removes the item
	            // from the player.
	            boolean isSelected = m_player.isSelected( inItemID );
	            
	            // Delete this item from the design view
	            handleDelete(item);
	            
	            // Re-add this item to the design
	            handleAdd(item);
	            
	            if ( isSelected )
	            {
	            	ArrayList selectionList = new ArrayList(1);
	            	// The item is re-added with a new ID, so the selection is restored using the
	            	// ID looked up after the add.
	            	selectionList.add( getId( item ) );
	            	m_player.selectItems( selectionList );
	            }
			}
		});
		
	}
	
	/**
	 * Gets the ID to be used as the component identifier; this differs
	 * depending on whether the item is a component instance or not.
	 */
	public String getComponentID( IMXMLItem tag ) {
        // Component instances use their as-class name; constraint columns and rows map to fully
        // qualified utility class names; other tags use their local name.
        if( tag instanceof IComponentInstance ) {
            IComponentInstance instance = (IComponentInstance)tag;
            String nonQualifiedName = instance.getAsClass();
			return nonQualifiedName;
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
	
	/**
	 * A non-visual root is not displayed by the DV.
	 * @return true if found, false otherwise
	 */
	private boolean checkForNonVisualRoot(IMXMLItem inRootItem) {
        // Anything that is not a visual component instance is reported as a non-visual root and
        // shows a message instead of the document.
        if (inRootItem instanceof IComponentInstance && ((IComponentInstance)inRootItem).isVisual())
            return false;
        
        String errorMsg = MessageFormat.format(Messages.getString("BlueBox.NonVisualRoot"), inRootItem.getName().getName());
        m_player.showErrorState(errorMsg, "Message");
        return true;
	}
	
    /**
     * Adds a tag to the specified parent. Custom components are added
     * together with the tags of their own model.
     * @param childTag
     * @param parentMXMLID
     * @param afterMXMLID
     * @param className
     * @param addChildren set to true to add the children of this tag
     * @return the MXML ID of the added tag
     */
    private String addTagToParent(IMXMLItem childTag, String parentMXMLID, String afterMXMLID, String className,
                                  String mxmlScope, boolean addChildren, boolean alwaysAdd) {
        String tagID = "";
        
        if (childTag instanceof IStyle) {
            // The child tag is a style tag
            tagID = addStyleToParent((IStyle) childTag, parentMXMLID, /* after = */ null);
        } else {
            // The child tag is not a style tag
            String component = null;

            // An empty parent ID means this tag would become the root.
            if (parentMXMLID.equals("") && checkForNonVisualRoot(childTag))
                return null;
            String obj = createInitObj(childTag, className, childTag.getName().getName(), mxmlScope, null);

            // Get the component ID from this MXMLProxyItem's source
            component = getComponentID(childTag);

            // If the component is "mx.core.Application" AND this is a nested instance... 
            if (component != null && component.equals("mx.core.Application") &&
            	childTag != m_mxmlDoc.getRoot()) {

                IMXMLModel appModel = null;
                
                if (childTag instanceof IComponentInstance) {
                    IComponentInstance custTag = (IComponentInstance) childTag;
                    appModel = custTag.getModel();
                }

                // When the Application comes from a custom component's model, the error is shown
                // on the tag in the main document that uses that component.
                if (appModel != null && appModel != m_mxmlDoc) {
                    // The model of the application is the model of a custom component
                    IMXMLItem customCompItem = (IMXMLItem) m_customModelToTagMap.get(appModel);
                    
                    // Show invalid look and feel and be done
                    handleInvalid(customCompItem);
                }
                else {
                    // Application which is being nested; error on the level of the Application tag
                    handleInvalid(childTag);
                }
                
                return null;
            } else if (childTag instanceof IData) {
                component = "node";
            }
            
            if (component == null)
            	return null;

            if (isData(childTag)) {
                // Special case for dataProviders
                tagID = m_player.addDataToItem(component, parentMXMLID, obj, afterMXMLID);
            } else if (isInData(childTag)) {
                // If the child is in a dataProvider, update the parent
                IMXMLItem itemParent = childTag.getParent();
                
                // Items inside a data provider are not added on their own; the owning parent is
                // updated instead.
                if (itemParent != null)
                	handleUpdate(itemParent);   
            } else {
                // Add other tags...
                if (knownToDesignView(childTag)) {
                	IMXMLModel compModel = (childTag instanceof IComponentInstance) ?
                			((IComponentInstance)childTag).getComponentDefinition() :
                			null;
                	
                    // A custom component's own tags are expanded only while nesting stays under
                    // four levels and its model is not already being expanded higher up the stack;
                    // otherwise the tag falls through to the plain-component path below, which
                    // keeps cyclic or very deep custom component references from recursing without
                    // end.
                    if (compModel != null && 4 > m_nestedCompDepth + 1 && m_nestedItemsMap.get(compModel) == null) {
                        String localName = childTag.getName().getName();
                        
                        // The model is marked as in progress before its tags are added and
                        // unmarked afterwards, so a component that refers back to itself, directly
                        // or through others, is caught by the check above.
                        m_nestedItemsMap.put(compModel, "");
                        registerCompModel(childTag, compModel);

                        IMXMLItem compRoot = compModel.getRoot();
                        // The && binds tighter than ||, so a component whose class name matches
                        // the application's root class is treated as invalid even when its root is
                        // null or valid.
                        if (compRoot != null && !compRoot.isValid() || // the custom comp's model itself is invalid in some way
                        		localName.equals(m_rootClassName)) { // trying to use the app recursively
                            // The root of the custom component is itself not valid
                            handleInvalid(childTag);
                        } else {
                            if (!className.equals(""))
                                localName = className;
                            tagID = addCompTags(childTag, compModel, parentMXMLID,
								 				afterMXMLID, localName, addChildren, alwaysAdd);
                        }
                        
                        // Removed on every path through this branch, including the invalid one, so
                        // the same component can still be expanded again elsewhere in the document
                        // as a sibling.
                        m_nestedItemsMap.remove(compModel);
                    } else {
                    	/* Only if all of the children of the parent's custom component
                    	 * are non-visual components do we want to process this tag.
                    	 * A possible hole here is if a nested level's children are all
                    	 * non-visual, but recursively hold children that are visual. */
                    	IMXMLItem myParent = childTag.getParent();
                    	IMXMLModel parentCompModel = (myParent instanceof IComponentInstance) ?
                    			((IComponentInstance)myParent).getComponentDefinition() :
                    			null;
						
                    	boolean bCustomCompHasChildren = false;
                    	
                    	// Under a custom component whose own root already has a visual child,
                    	// additional children are rejected with an error instead of being added.
                    	if(parentCompModel != null) {
							IMXMLItem parentCompModelRoot = (IMXMLItem) parentCompModel.getRoot();
	
							List nonAttrChildren = parentCompModelRoot.getNonPropertyChildren();
							Iterator iter = nonAttrChildren.iterator();
	
							while(iter.hasNext()) {
								IMXMLItem child = (IMXMLItem) iter.next();
								if(isVisualComponent(child)) {
									/* if one child is visual, then set this flag
									 * and bail */
									bCustomCompHasChildren = true;
									break;
								}
							}
                    	}
                    	
						// add the component
						if (!bCustomCompHasChildren) {
	                        // Look up the extension designated through the ComponentExtensionMap;
	                        // failing that, look it up through the ancestry of the component's class
							String extensionName = m_componentExtensionMap.getExtensionName(component);                        
	                        if (extensionName == null) {
	                        	// This repeats the same lookup with the same key, so it can only
	                        	// return null again; the real fallback is the ancestry search that
	                        	// follows.
	                        	extensionName = m_componentExtensionMap.getExtensionName(component);
	                        	if (extensionName == null && childTag instanceof IComponentInstance) {
	                        		// The code model is read under the shared code model lock
	                        		// while walking the class ancestry.
	                        		synchronized (CMFactory.getLockObject()) {
	                        			IClass tagClass = ((IComponentInstance)childTag).getCodeModelClass();
	                        			// Returns a pair of extension name and component name; the
	                        			// component name may be replaced by the first ancestor
	                        			// that has a registered extension.
	                        			String[] names = getExtensionForClass(tagClass, component);
	                        			extensionName = names[0];
	                        			component = names[1];
	                        		}
	                        	}
	                        }
	                        tagID = m_player.addItemToContainer(component, parentMXMLID, obj, afterMXMLID, extensionName);
						}
						else {
							// Invalid item: show the error
							invalidCustomComponentChild(myParent);
							
						}
                    }
                }
            }
        }

        // Add entry to mapping if an ID was returned
        if (!tagID.equals("")) {
            addItemToMap(childTag, tagID);
        }
        
        postAddItem(childTag, tagID);
    	return tagID;
    }
    
    private void postAddItem(IMXMLItem inItem, String inItemID) {
    	// A pending custom item renderer is attached only once its parent has been added and has
    	// an ID.
    	if (m_customCompItemRenderer != null && inItem == m_customCompItemRendererParent) {
    		addCustomCompItemRenderer(inItemID);
    	}
    }
    
    private void addCustomCompItemRenderer(String inHostID) {
    	CustomCompItemRendererData rendererData = new CustomCompItemRendererData();
		// Keyed by the renderer property, so deleteTagTree can find and remove the whole factory
		// when that property is deleted.
		m_propertyToItemRendererMap.put(m_itemRendererProperty, rendererData);
		
		rendererData.hostID = inHostID;
		rendererData.customCompItem = m_customCompItemRenderer;
		rendererData.customModel = m_customCompItemRenderer.getModel();
		rendererData.itemRendererProp = m_itemRendererProperty;
		
		// Build inline factory
		rendererData.factoryID = m_player.addInlineFactory(inHostID, "itemRenderer");
		rendererData.compBlockID = m_player.addInlineComponentBlock(rendererData.factoryID);

		// Reset these so that subsequent tags get their fair shake
		m_customCompItemRenderer = null;
		m_customCompItemRendererParent = null;
		m_itemRendererProperty = null;
		
    	// Populate component block with custom component model root
		rendererData.compRootID = addTagTreeToParent(rendererData.customCompItem, 
													 rendererData.compBlockID,
													 /* after = */ "",
													 /* mxmlScope = */ "",
													 /* addChildren = */ true,
													 true);
		m_player.completeInlineFactory(rendererData.factoryID);
		
		// The constructor registers itself on the custom model and stores itself into the data.
		rendererData.modelListener = new CustomCompModelListener(rendererData);
    }
    
    private void deleteCustomCompItemRenderer(CustomCompItemRendererData inRendererData) {
    	m_player.deleteItem(inRendererData.factoryID);
    	removeFromIDMap(inRendererData.factoryID);
    	m_player.deleteItem(inRendererData.compBlockID);
    	removeFromIDMap(inRendererData.compBlockID);
    	// Root has its own tag mapping; clean it up here
    	m_player.deleteItem(inRendererData.compRootID);
    	m_propertyToItemRendererMap.remove(inRendererData.itemRendererProp);
    }
    
    private void removeFromIDMap(String inItemID) {
    	IMXMLItem item = (IMXMLItem) m_MXMLIDToMXMLItemMap.remove(inItemID);
		m_MXMLItemToMXMLIDMap.remove(item);
    }

	private void invalidCustomComponentChild( IMXMLItem myParent ) {
		String errorMsg = MessageFormat.format(Messages.getString("BlueBox.InvalidCustomComponent"), myParent.getName().getName());
        m_player.showErrorState(errorMsg, "Error");
	}

	private String[] getExtensionForClass( IClass inClass, String inComponentName ) {
		String[] classInfo = null;
		// A class that is not a display class keeps this marker as its extension name.
		String extensionName = "NOT_VISUAL";
		
		if( isDisplayClass(inClass) == true) {
				extensionName = null;
				IClass[] tagAncestors = inClass.getAncestry();
				int ancestorCount = tagAncestors.length;
				for (int i = 0; i < ancestorCount; i++) {
					extensionName = m_componentExtensionMap.getExtensionName(tagAncestors[i].getQualifiedName());
					if (extensionName != null) {

						String path = inClass.getContainingFilePath();

						// Components from a .swc keep their own name; others are shown as the
						// ancestor that has the extension.
						if(!path.endsWith(".swc")) {
							inComponentName = tagAncestors[i].getQualifiedName();
						}

						break;
					}
				}
			}


			classInfo = new String[2];
			classInfo[0] = extensionName;
			classInfo[1] = inComponentName;

		return classInfo;
	}


    /**
     * Adds a custom component file (artificial, inline components are added separately)
     * @param customTag the IMXMLItem for the custom component tag in the document
     * @param compModel the model of the custom component
     * @param parentMXMLID
     * @return the MXML ID of the added component root
     */
    private String addCompTags(IMXMLItem customTag, IMXMLModel compModel, String parentMXMLID, String afterMXMLID,
                               String className, boolean addChildren, boolean alwaysAdd) {
        // Get root item of custom component file
        IMXMLItem root = compModel.getRoot();

        // If the root is a known shown type, attempt to add it
        String tagID = "";
        if (knownToDesignView(root)) {
            // The root is added with alwaysAdd false regardless of the caller.
            tagID = addTagToParent(root, parentMXMLID, afterMXMLID, className, /* mxmlScope = */ "", addChildren, false);
			m_refreshStylesNeeded = true;
            // The tag in the main document maps to the same ID as the component's root, so
            // selection and deletion resolve to it.
            addItemToMap(customTag, tagID);
            
            // Stop here if children are not to be added
            if (!addChildren)
                return tagID;
            
            // The depth is raised while children are added and lowered afterwards; it pairs with
            // the limit check in addTagToParent.
            m_nestedCompDepth = m_nestedCompDepth + 1;

            if (isStackedView((IMXMLItem) root)) {
            	addChildStack((IComponentInstance)root, tagID, tagID);
            } else if (shouldAddChildren((IMXMLItem) root)) {
                String childAfterID = "";
                if (root.getName().getName().equals("Repeater")) {
                    // The children of a Repeater are added after afterMXMLID
                    childAfterID = afterMXMLID;
                }
                addChildTagsToParent((IMXMLItem)root, tagID, childAfterID, tagID, /* addChildren = */ true, /* addStyles = */ false, alwaysAdd);
            }

            addCustomCompStyles((IMXMLItem) root, tagID);

            m_nestedCompDepth = m_nestedCompDepth - 1;
        }

        return tagID;
    }
    
	private void registerCompModel(IMXMLItem compTag, IMXMLModel compModel) {
		// Only the first mapping is kept, so a re-added tag keeps its original model pairing.
		if (!m_customTagToModelMap.containsKey(compTag)) {
			m_customTagToModelMap.put(compTag, compModel);
	        m_customModelToTagMap.put(compModel, compTag);
		}
	}
    
    private class CustomCompModelListener implements IDesignModelListener {

    	private CustomCompItemRendererData myItemRendererData;

    	public CustomCompModelListener(CustomCompItemRendererData inItemRendererData) {
    		myItemRendererData = inItemRendererData;
    		myItemRendererData.customModel.addModelListener(this);
    		myItemRendererData.modelListener = this;
    	}

    	public void modelAboutToBeChanged(DesignModelEvent event) {
    		// The renderer is removed before the model changes, so the view never shows a stale
    		// renderer tree.
    		deleteCustomCompItemRenderer(myItemRendererData);
    	}

		public void modelChanged(DesignModelEvent event) {
			// The listener detaches itself; a fresh listener is created if the renderer is
			// re-added.
			myItemRendererData.customModel.removeModelListener(this);
			// Re-check the renderer property and re-add the renderer if it still applies
			checkForCustomComponentRenderer(myItemRendererData.itemRendererProp);
			if (m_customCompItemRenderer != null) {
				addCustomCompItemRenderer(myItemRendererData.hostID);
			}
		}
    }	

	/**
	 * Check if tag represents data model that should 
	 * not be added directly to display list
	 */
	private static boolean isData(IMXMLItem tag) {
		// Tags listed here are data or column/row definitions; a null tag counts as not data.
		boolean ret = false;
		
		if (tag != null) {
			String tagName = tag.getName().getName();

			if (tag instanceof IData ||
				tagName.equals("DataGridColumn") ||
				tagName.equals("AdvancedDataGridColumn") ||
				tagName.equals("AdvancedDataGridColumnGroup") ||
				tagName.equals("columns") || 
				tagName.equals("groupedColumns") || 
				tagName.equals("ConstraintColumn") || 
				tagName.equals("ConstraintRow") || 
				tagName.equals("constraintColumns") || 
				tagName.equals("constraintRows") ||
				tagName.equals("content") || 
				tagName.equals("node") ||
				tagName.equals("menuitem")) {
				
				ret = true;
			}
		}
		
		return ret;
	}
	
	private String addStyleToParent(IStyle childTag,
									String parentMXMLID, String inAfterID) {
		
		String obj = createStyleBlock(childTag);
		
		// With no explicit position, the new block goes after the nearest earlier style sibling,
		// or after the last main application style.
		if(inAfterID == null){
			inAfterID = findPreviousStyle(childTag);	
		}
		return m_player.addStyleBlock(obj, parentMXMLID, inAfterID);
	}

	/**
	 * Add the style to the custom component specified.
	 */
	private void addStyleForCustomComp(IStyle inStyleTag, String inCompId){

		String propsXML = createStyleBlock(inStyleTag);
        
        m_player.addCustomCompStyleBlock(propsXML, inCompId);
		
		// Flags that styles must be refreshed after custom component style blocks are added.
		m_refreshStylesNeeded = true;
	}
	
	/**
	 * Adds a style to the main application
	 */
	private String addStyleForMainApp(IStyle inStyleTag) {

		String propsXML = createStyleBlock(inStyleTag);
		
		m_refreshStylesNeeded = true;
        
		return m_player.addMainAppStyleBlock(propsXML);
	}
	
	private String findPreviousStyle(IStyle inStyleTag){
		// Falls back to the last main application style when no IStyle precedes this one among its
		// siblings.
		String prevId = m_lastMainAppStyleID;
		
		IMXMLItem parent = inStyleTag.getParent();
		List siblings = parent.getChildren();
		
		IMXMLItem prevStyle = null;
		
		for(int i = 0; i < siblings.size(); i++){
			IMXMLItem child = (IMXMLItem)siblings.get(i);
			// Stops at this tag, so only styles before it count; the last one seen is the nearest.
			if(child == inStyleTag){
				break;
			}else if(child instanceof IStyle){
				prevStyle = child;
			}
		}
		
		if(prevStyle != null) {
			prevId = getId(prevStyle);
		}
		
		return prevId;
	}
	
	/**
	 * Create the stylesheet data for blue box
	 */
	private String createStyleBlock(IStyle childTag) {
		// All rules of one style tag go into a single obj element flagged with _setStyle.
		StringBuffer obj = new StringBuffer(
			(new StringBuffer("<obj ")).
				append("_setStyle:Boolean=\"true\"").
				append(">").toString());
		int rule_count = 0;
		
		for(Iterator ruleEnum = ((IMXMLItem)childTag).getChildren().
				iterator(); ruleEnum.hasNext();)
		{
			Object rule = ruleEnum.next();
			if(rule instanceof IStyleRule)
			{												
				String ruleNames[] = ((IStyleRule)rule).getSelectors();
								
				for(int rule_name_count = 0; 
						rule_name_count < ruleNames.length; 
						rule_name_count++)
				{
					// A fresh iterator per selector, so every selector of a rule gets the full
					// list of properties.
					Iterator rulePropEnum = ((IMXMLItem)rule).getChildren().iterator();
					String className = ruleNames[rule_name_count];
	
					int rulePropCount = 0;
					
					// @font-face selectors produce no element at all, but rule_count still
					// advances below, so element names for later rules keep their rule index.
					if (!className.equals("@font-face")) {
						// Element name encodes rule, property count and selector index, e.g.
						// second rule, third selector gives style_r1_s0_n2; the s part is always 0
						// here because rulePropCount is read before any property is counted.
						obj.append((new StringBuffer("<style_r")).
									append(rule_count).
									append("_s").
									append(rulePropCount).
									append("_n").
									append(rule_name_count).
									append(" className:String=\"").
									append(className).append("\" ").toString());
						
						while(rulePropEnum.hasNext())
						{
							Object ruleProp = rulePropEnum.next();
							rulePropCount += 1;
							if(ruleProp instanceof IStyleProperty)
							{
								String attr = ((IStyleProperty)ruleProp).getName().getName();
								String value = ((IStyleProperty)ruleProp).getStringValue();
                                String format = ((IStyleProperty)ruleProp).getValueType();

                                // Handle Embed and ClassReference function values
								if (((IStyleProperty) ruleProp).isFunctionCall()) {
									String funcName = ((IStyleProperty) ruleProp).getFunctionName();
									List params = ((IStyleProperty) ruleProp).getFunctionParameterPairs();
									if (funcName.equals("Embed"))
									{
										// Without an embed manager the Embed value is passed
										// through unchanged.
										if (m_embedInstanceManager != null) {
											
											String generatedClassname = m_embedInstanceManager.getGeneratedClassName((IStyleProperty) ruleProp, params);
											if (generatedClassname != null) {
												// refer to the generated class instead of the original arguments
												value = new StringBuffer("Embed(").append(generatedClassname).append(")").toString();
											} else {
												System.out.println(new StringBuffer("BlueBox.createStyleBlock: could not find classname for ")
													.append(ruleProp.toString()).toString());
											}
										}
									}
									else if (funcName.equals("ClassReference") && params.size() > 0)
									{
										ParameterPair pair = (ParameterPair)params.get(0);
										// An unnamed first parameter uses its value, e.g.
										// ClassReference("a.B") gives ClassReference(a.B); a named
										// one uses the attribute name instead. An empty attribute
										// with an empty value leaves the value unchanged.
										if (pair.attribute.equals(IMXMLConstants.emptyString) && !pair.value.equals(IMXMLConstants.emptyString))
											value = new StringBuffer("ClassReference(").append(pair.value).append(")").toString();
										else if (!pair.attribute.equals(IMXMLConstants.emptyString))
											value = new StringBuffer("ClassReference(").append(pair.attribute).append(")").toString();
									}
								}
								
								if (attr.equals("backgroundImage")) {
									value = fixURLPaths(value);
								}
								
								obj.append((new StringBuffer(" ")).
												append(attr).
												append(":").
												append(format).
												append("=").toString());

								// check first character for "
								if(value.equals("") || (value.charAt(0) != '\"')) {
									// These are reference comparisons, not equals(), so they hold
									// only when both strings are the same instance; an equal but
									// separately built name skips the constraint re-check.
									obj.append("\"");
								} 

								obj.append(value);

								if(value.equals("") || (value.charAt(0) != '\"')) {
									obj.append("\"");
								}
							}
						}
						obj.append(" />");
					}
				}

				rule_count += 1;
			}
		}
		obj.append("</obj>");
        
		return obj.toString();
	}
	
	/**
	 * Return attrName:format="value" string
	 */
	private static String attributeEqualsValue(String attrName, String attrFormat, String value) {
		return new StringBuffer(String.valueOf(attrName)).
				append(":").
				append(attrFormat).append("=\"").append(value).append("\" ").toString();
	}
	
	private static String attributeEqualsEscapedValue(String attrName, String attrFormat, String value) {
		return new StringBuffer(String.valueOf(attrName)).
				append(":").
				append(attrFormat).append("=\"").append(DesignCall.escapeChars(value)).append("\" ").toString();
	}
	
	/**
	 * Get the format for an attribute
	 * @return the format, e.g. Number, Boolean or Array:String
	 */
	public static String getAttributeFormat(ITagAttribute inAttribute) {
		String attrType = "";
		String attrFormat = "";
		
		if(inAttribute instanceof ITagInspectableAttribute){
			String elementType = "";
			IVariable inspectable = ((ITagInspectableAttribute)inAttribute).getInspectable();
			
			if (inspectable != null) 
			{
				IMetaTags metaTags = inspectable.getMetaTags(); 
				if(metaTags != null) {
					IMetaTag inspectableTag = metaTags.getTagByName("Inspectable");
					
					if (inspectableTag != null && 
							inspectableTag instanceof IInspectableTag)
					{
						attrFormat = ((IInspectableTag) inspectableTag).getFormat();
						
						// For arrays, use the element type
						if (attrFormat.equals("") || attrFormat.equals("Array")) {
							elementType = ((IInspectableTag) inspectableTag).getArrayType();
							if (elementType.startsWith("Object") ) {
								attrFormat = "Array:String";
							} else if (!elementType.equals("")) {
								attrFormat = new StringBuffer("Array:").append(elementType).toString();
							}
						}
					}	
				}

				// With no usable Inspectable format, the declared type without its package is
				// used, e.g. mx.core.UIComponent gives UIComponent.
				if(attrFormat == null || attrFormat.length() == 0) {
					String shortVariableType = inspectable.getVariableType();
					
					int dotIndex = shortVariableType.lastIndexOf('.');
					if(dotIndex != -1) {
						shortVariableType = shortVariableType.substring(dotIndex + 1);
					}
					attrFormat = shortVariableType;
				}
			}
		}
		else if(inAttribute instanceof ITagStyleAttribute){
			
			IStyleTag styleTag = ((ITagStyleAttribute) inAttribute).getStyleTag();
			attrType = styleTag.getTypeName();				
			attrFormat = styleTag.getFormat();
			
			// For Array styles with no element type at all the format stays empty here and then
			// falls back to the type name, which the final step turns into Array:String.
			if(attrType.equals("Array")){
				if(attrFormat.equals("")){
					attrFormat = styleTag.getArrayTypeName();
				}
				
				if(!attrFormat.equals("")){
					attrFormat = new StringBuffer("Array:").
							append(attrFormat).toString();
				}
			}
            
			if(attrFormat.equals("")){
				attrFormat = attrType;
			}
		}
		
		// Default to String; an untyped Array holds Strings
		if(attrFormat.equals("")){
			attrFormat = "String";
		} else if (attrFormat.equals("Array")) {
			attrFormat = "Array:String";
		}
		
		return attrFormat;
	}
	
	/**
	 * Convert property values such as initializer values to xml
     * returns a boolean array like this:
     * [0] - always false
     * [1] - true if added to the style string
	 */
	private boolean[] appendInitValues(IMXMLItem inTag, IMXMLProperty prop,
	                                   StringBuffer obj, StringBuffer styles) 
    {
		boolean[] result = new boolean[2];
        result[0] = false;
        result[1] = false;
			
		String 	propLocalName	= prop.getName().getName();
		Object	propValue		= prop.getValue();
		
		// Non-string values are handled only for dataProvider and itemRenderer; for those the
		// string value is empty.
		if (!(propValue instanceof String) && !propLocalName.equals("dataProvider") && !propLocalName.equals("itemRenderer"))
			return result;
			
		String 	propStringValue = propValue instanceof String ? prop.getFilteredStringValue() : IMXMLConstants.emptyString;

		// Do nothing for "currentState"
		if(propLocalName.equals("currentState"))
			return result;

		// Code model lookups run under the shared CMFactory lock.
		synchronized(CMFactory.getLockObject()){
			ITagAttribute attribute = null;
			
			if(inTag instanceof IComponentInstance){
				attribute = ((IComponentInstance)inTag).
								getPropertyInfo(propLocalName);
			}		
			String attrFormat = getAttributeFormat(attribute);
			
			if(attribute instanceof ITagStyleAttribute) {
				String propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
				
				boolean isConstraint = ConstraintsModel.isConstraintAttribute(propLocalName);
				EmbedDirective embed = EmbedDirective.parse(propStringValue);
				
				if (isConstraint) {
					// Check to see if the constraint value is valid
					boolean valid;					
					valid = ConstraintsModel.anchorValueIsValid(propStringValue, propLocalName,(IComponentInstance)inTag);
					if (!valid) {
						// pass a null value for an invalid constraint
						propString = attributeEqualsValue(propLocalName, attrFormat, null);																 
					}
				}
				else if (embed!=null)
				{
					// point the Embed at the generated class name
					String generatedClassname = m_embedInstanceManager.getGeneratedClassName(inTag, embed);
					if (generatedClassname != null) {
						// Replaces everything from the first Embed to the end of the value with a
						// reference to the generated class.
						propStringValue = propStringValue.replaceFirst("Embed(.*)",
							new StringBuffer("Embed(source='").append(generatedClassname).append("')").toString());
					}
					propString = attributeEqualsValue(propLocalName, attrFormat, propStringValue);
				} 
				else if(propLocalName.equals("backgroundImage")) {
					String absPath = fixURLPaths(propStringValue);
					propString = attributeEqualsValue(propLocalName, attrFormat, absPath);
				}
				else if (!ModelUtils.validValue(propLocalName, propStringValue, (ITagStyleAttribute) attribute))
				{
					// drop attributes with invalid values
					propString = null;
				}
				else if (attrFormat.equals("Class"))
				{
					// Class values are not passed on
					propString = null;
				}
				
				// Only style attributes go into the styles buffer and set result[1]; all other
				// branches append to obj.
				if (propString!=null) 
				{
					styles.append(new StringBuffer(String.valueOf(propString)).append(" ").toString());
					result[1] = true;
				}
			} 
			else if (propLocalName.equals("dataProvider")) {
				// A value of & is sent when the data provider cannot be turned into a string.
				String dpValue = "&";
				Object dpObject = propValue;
				if (dpObject instanceof String) {
					dpValue = DesignCall.escapeChars(propStringValue);
				}
				else if (dpObject instanceof IData || dpObject instanceof IUnknownTag) {
					dpObject = getXMLDataString((IMXMLItem)dpObject);
					if (dpObject != null) {
						dpValue = DesignCall.escapeChars((String)dpObject);
					}
				}
				obj.append(attributeEqualsValue(propLocalName, attrFormat, dpValue));
			}
			else if (propLocalName.equals("itemRenderer")) {
				String irValue = "&";
				// Renderers that are custom components are sent as & rather than their name.
				if (propValue instanceof String && !checkForCustomComponentRenderer(prop)) {
					irValue = DesignCall.escapeChars(propStringValue);
				}
				obj.append(attributeEqualsValue(propLocalName, attrFormat, irValue));
				
			}
			else if(attrFormat.equals("File") || 
							attrFormat.equals("EmbeddedFile") || 
							attrFormat.equals("Class") ||
							attrFormat.equals("Object")){

				boolean isContentSource = propLocalName.equals("source") && inTag.isInstanceOf("mx.controls.SWFLoader");
				
				EmbedDirective embed = EmbedDirective.parse(propStringValue);

				if (embed!=null)
				{
					// map the Embed back to the referenced file
					String embeddedFileName = m_embedInstanceManager.getReferenceForEmbed(inTag, embed);
					if (embeddedFileName!=null && embeddedFileName.length()>0)
					{
						// A # after the first character marks a symbol inside the file, which is
						// referenced through the generated class rather than as a path.
						boolean isSymbol = (embeddedFileName.indexOf("#")>0);
						if (isContentSource && !isSymbol)
						{
							// loader sources are passed as a path
							String assetName = fixURLPaths(embeddedFileName);
							obj.append(attributeEqualsEscapedValue(propLocalName, "String", assetName));
						}
						else
						{
							// other embeds refer to the generated class name
							String assetName = (String)m_embedInstanceManager.getReferenceToGeneratedClassnameMap().get(embeddedFileName);
							obj.append(new StringBuffer(String.valueOf(propLocalName)).append(":").append(attrFormat).append(
										"=\"@Embed('").append(assetName).append("')\" ").toString());
						}
					}
				}
				else if (attrFormat.equals("File") || isContentSource)
				{
					// file values are passed as a path unless they are data bindings
					String sourceFile = propStringValue;
					// Binding expressions are kept verbatim since they are not paths.
					if ( !ModelUtils.isDataBindingExpression(propStringValue) )
					{
						sourceFile = fixURLPaths(propStringValue);
					}
					obj.append(attributeEqualsEscapedValue(propLocalName, "String", sourceFile));
				}
				else if (attrFormat.equals("Object"))
				{
					obj.append(attributeEqualsValue(propLocalName, attrFormat, propStringValue));
				}
			}
			/**
			 * Some properties need to be converted to String for processing on the 
			 * SWF
			 */
			else {
				
				if(propLocalName.equals("url") && 
						inTag.isInstanceOf("mx.modules.ModuleLoader")) {
					
					// Module URLs use the two-argument form of fixURLPaths, unlike other paths
					// here.
					String absPath = fixURLPaths(propStringValue, true);
					
					obj.append(attributeEqualsEscapedValue(
									propLocalName, "String", absPath));
				}
				/** 
				 * Exclude event handlers and effects
				 */
				else if(!(attribute instanceof ITagEventAttribute ||
							attribute instanceof ITagEffectAttribute)){
					
					boolean valueValid = true;
					if(attribute instanceof ITagInspectableAttribute){
						valueValid = ModelUtils.validValue(propLocalName, propStringValue, 
										(ITagInspectableAttribute)attribute);
					}
					
					// skip file:/// sources on VideoDisplay and trustContent on SWFLoader
					if (propLocalName.equals("source") && inTag.getName().getName().equals("VideoDisplay") && propStringValue.startsWith("file:///"))
						valueValid = false;
					if (propLocalName.equals("trustContent") && inTag.isInstanceOf("mx.controls.SWFLoader"))
						valueValid = false;
					
					if (valueValid)
						obj.append(
							attributeEqualsEscapedValue(propLocalName, attrFormat, propStringValue));				
					
					// check the child constraints again when the id of a constraint column or row is set
					if((inTag.getName().getName() == "ConstraintColumn" || inTag.getName().getName() ==  "ConstraintRow") && 
																						(propLocalName == "id" && inTag instanceof IComponentInstance)){
						IComponentInstance gridline = (IComponentInstance) inTag;														
						IComponentInstance parent = getContainerParent(gridline);
						verifyChildConstraints(gridline, parent, inTag.getName().getName());
					}
				}
			}
		}

        return result;
	}
    
    private IComponentInstance getContainerParent(IComponentInstance gridline){
    	
    	IMXMLItem parent = gridline.getParent();
        // Walks up until a container is found; a null parent before any container ends in a
        // NullPointerException, so the gridline must sit inside an IContainerInstance.
        while(!(parent instanceof IContainerInstance)){
            parent = parent.getParent();
        }	
        
        // A container that is not also an IComponentInstance yields null, which is then passed on
        // as the parent to verifyChildConstraints.
        if(parent instanceof IComponentInstance){
        	return (IComponentInstance) parent;
        }
        
		return null;		
    }

    // Builds the "<obj ...>" init object markup for the given tag.

    private String createInitObj(
        IMXMLItem childTag, String className, String realClassName,
        String mxmlScope, String[] extraProps )
    {
        // one buffer for the properties, one for the styles
        StringBuffer obj        = new StringBuffer( "<obj " );
        // The style buffer is only emitted when at least one appended property reported a style,
        // so it stays a pending child element until the closing branch decides whether to wrap it
        // in an open obj tag.
        StringBuffer styles     = new StringBuffer( "\t<_styles " );
        boolean[] bufferUsed    = new boolean[2];
        bufferUsed[0] = false;
        bufferUsed[1] = false;
        boolean bStylesUsed = false;

        // Are we calling this function on the root item
        // We need to remove the x and y properties on root item
        boolean isRootItem = childTag == this.m_mxmlDoc.getRoot();

        IMXMLItem customTag =  null;
        // Only a tag with no parent and a non-empty class name is looked up in the custom model
        // map; every other tag starts the custom-property walk with customTag null, so the loop
        // below never runs.
        if (!className.equals("") && childTag.getParent() == null)
        {
            customTag = (IMXMLItem) this.m_customModelToTagMap.get( childTag.getModel() );
        }

        // first add the properties of the tag itself
        IMXMLItem theTag = childTag;

        List props;
        if ( childTag instanceof IComponentInstance )
        {
            props = ((IComponentInstance) childTag).getProperties();
        }
        else if ( childTag instanceof IDataElement )
        {
            props = ((IDataElement) childTag).getAttributes();
        }
        else if ( childTag instanceof IUnknownTag )
        {
            props = childTag.getChildren();
        }
        else
        {
            props = new ArrayList();
        }

        ListIterator iter = props.listIterator();

        // Add the property values
        while ( iter.hasNext() )
        {
            IMXMLItem attr = (IMXMLItem) iter.next();
            if ( attr instanceof IMXMLProperty )
            {
                IMXMLProperty prop = (IMXMLProperty) attr;

                if ( isRootItem )
                {
                    String propName = prop.getName().getName();
                    if ( propName.equals( "x" ) || propName.equals( "y" ) )
                    {
                        continue;
                    }
                }

                // appendInitValues returns a fresh two-slot flag array; only slot 1 (a style was
                // written) is accumulated, and OR-ing keeps bStylesUsed true once any property
                // added a style.
                bufferUsed = this.appendInitValues( theTag, prop, obj, styles );
                bStylesUsed = bStylesUsed | bufferUsed[1];
            }
        }

        // lastly append the custom component's properties
        // this iteration is only executed for custom component tags, everything before is executed for any tag
        while ( childTag instanceof IComponentInstance && customTag instanceof IComponentInstance )
        {
            // account for the property values set on the tag that uses the custom component
            props =  ((IComponentInstance) customTag).getProperties();
            iter = props.listIterator();
            while (iter.hasNext())
            {
                 IMXMLProperty prop = (IMXMLProperty)iter.next();
                 bufferUsed = this.appendInitValues(customTag, prop, obj, styles);
                 bStylesUsed = bStylesUsed | bufferUsed[1];
            }
            // if this tag is the root of its model, continue with the tag
            // that uses that model
            IMXMLModel customModel = customTag.getModel();
            // Walking up continues only while the tag using the model is itself the root of its
            // own model; this chains nested custom components outward, and stops at the first
            // usage that sits inside a parent. Properties from outer usages are appended after
            // inner ones.
            if ( customModel.getRoot() == customTag )
            {
                customTag = (IMXMLItem) this.m_customModelToTagMap.get( customModel );
            }
            else
            {
                customTag = null;
            }
        }

        if ( extraProps != null )
        {
            // extraProps is a flat name/value list, so an odd length would read past the last
            // name; for example {"width","10","label","Go"} yields two attributes.
            assert extraProps.length % 2 == 0;

            for ( int i = 0; i < extraProps.length; i += 2 )
            {
                String propertyName = extraProps[i];
                String propertyValue = extraProps[i +1];

                // Only the value is escaped; the name is written as given.
                obj.append( propertyName + "=\"" + DesignCall.escapeChars( propertyValue ) + "\" " );
            }
        }

        if ( !className.equals( "" ) )
        {
            // custom component
            obj.append( " _mxmlShell:Boolean=\"true\"" );
            obj.append( " className:String=\"" + className + "\"" );

            boolean visualChild = false;
            if ( childTag.hasChildren() )
            {
                Iterator childrenIter = childTag.getChildren().iterator();
                while ( childrenIter.hasNext() )
                {
                    if ( isVisualComponent( (IMXMLItem) childrenIter.next() ) )
                    {
                        visualChild = true;
                        break;
                    }
                }
            }

            if ( visualChild )
            {
                obj.append( " _mxmlShellWithChildren:Boolean=\"true\"" );
            }
        }

        if (realClassName != null && !realClassName.equals( "" ) )
        {
            obj.append( " _realClassName:String=\"" + realClassName + "\"" );
        }

        if ( childTag instanceof IComponentInstance &&
             ((IComponentInstance)childTag).getComponentDefinition() != null )
        {
            obj.append( " _mxmlComponent:Boolean=\"true\"" );
        }

        if ( childTag instanceof IUnknownTag )
        {
            obj.append( " _goneComponent:Boolean=\"true\"" );
        }

        // scope property
        if ( !mxmlScope.equals( "" ) )
        {
            // A non-empty scope also marks the object as a shell, so the same attribute can appear
            // twice when both a class name and a scope are present. The scope always gets a
            // trailing slash, so "a/b" becomes "a/b/".
            obj.append( " _mxmlShell:Boolean=\"true\"" );
            obj.append( " _mxmlScope:String=\"" + mxmlScope + "/\"" );
        }

        // mark tags that have at least one visual child
        boolean visualChild = false;
        if ( childTag.hasChildren() )
        {
            Iterator childrenIter = childTag.getChildren().iterator();
            while ( childrenIter.hasNext() )
            {
                if ( isVisualComponent( (IMXMLItem) childrenIter.next() ) )
                {
                    visualChild = true;
                    break;
                }
            }
        }

        if ( visualChild )
        {
            obj.append( " _hasVisibleChildren:Boolean=\"true\"" );
        }

        if ( childTag instanceof IStringData )
        {
            String labelValue = ( (IStringData) childTag ).getStringData();

            // trim Number data
            if ( childTag.getName().equals( numberTagName ) )
            {
                // Number text is trimmed so surrounding whitespace from the tag body does not
                // reach the label.
                labelValue = labelValue.trim();
            }

            obj.append( attributeEqualsEscapedValue(
                "label", "String", labelValue ) );

            obj.append( "/>" );
        }
        else if ( childTag.getName() != null &&
                 ( childTag.getName().equals(objectTagName) ||
                   isInData(childTag) ) )
        {
            List children = childTag.getChildren();
            for (int i = 0; i < children.size(); i++)
            {
                IMXMLItem child = (IMXMLItem) children.get(i);
                if (child instanceof IMXMLProperty) {
                    IMXMLProperty property = (IMXMLProperty)children.get(i);

                    if (property.getValue() instanceof String)
                    {
                         this.appendInitValues(childTag, property, obj, styles);
                    }

                }

                else if (child instanceof IDataElement)
                {
                    obj.append(attributeEqualsEscapedValue(child.getName().getName(),
                                                           "String",
                                          ((IDataElement) child).getCharacterData()));
                }
            }

            obj.append( "/>");
        }
        else
        {
            // A self-closing obj is used only when there is no style child and no class name;
            // otherwise the tag is opened and closed explicitly below, and the two conditions must
            // stay matched so every opened tag is closed.
            if (( !bStylesUsed && className.equals( "" )))
            {
                obj.append( " />" );
            }
            else
            {
                obj.append( ">" );
            }

            if (bStylesUsed) {

                styles.append(" />");
                obj.append(styles);

            }

            if ( bStylesUsed || !className.equals( "" ) )
            {
                obj.append( "</obj>" );
            }
        }

        return obj.toString();
    }

    /**
     * Resolves a length string against a base: null, empty, unparsable text, or a plain number
     * when only percentages are allowed all return the base. Example: "50%" with base 200 gives
     * 100, and "30" gives 30.
     */
    private static float determineLength(String inLengthStr, float inBaseLength,
        boolean inOnlyUsePercent)
    {
        if (inLengthStr == null)
        {
            return inBaseLength;
        }

        int charCount = inLengthStr.length();
        if (charCount == 0)
        {
            return inBaseLength;
        }

        String lenStr = inLengthStr;
        boolean isPercent = inLengthStr.endsWith("%");
        if (isPercent)
        {
            lenStr = inLengthStr.substring(0, charCount -1);
        }
        else if (inOnlyUsePercent)
        {
            return inBaseLength;
        }

        float length = inBaseLength;
        try
        {
            float parsedValue = Float.parseFloat(lenStr);
            if (isPercent)
            {
                length = parsedValue * inBaseLength / 100;
            }
            else
            {
                length = parsedValue;
            }
        }
        catch (NumberFormatException inEx)
        {
            // simply return inBaseLength
        }

        return length;
    }

    /**
     * Drops the last character, which is expected to be the percent sign; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    private static String getNumberPart(String percentString)
    {
        int valLength = percentString.length();
        return percentString.substring(0, valLength - 1);
    }

    private String fixURLPaths( String origValue )
    {
        return fixURLPaths( origValue, false );
    }

    private String fixURLPaths(String origValue, boolean outputRelative)
    {
        String newPath = new String(origValue);

        // If it doesn't start with file:/// or http:// then we need to fix it
        if (!origValue.startsWith("file:///") && !origValue.startsWith("http://"))
        {
            // Check for Embed() syntax
            boolean bUsesEmbedSyntax = origValue.indexOf("@Embed") == 0;
            String delimiter = "'";

            if (bUsesEmbedSyntax)
            {
                int firstQuote = origValue.indexOf(delimiter);
                if (firstQuote == -1)
                {
                    delimiter = "\"";
                    firstQuote = origValue.indexOf(delimiter);
                    if (firstQuote == -1)
                    {
                        delimiter="(";
                        firstQuote = origValue.indexOf(delimiter);
                        delimiter = ")";
                    }
                }

                if (firstQuote == -1)
                {
                    return IMXMLConstants.emptyString;
                }

                // secondQuote is relative to the text after the first delimiter, so firstQuote is
                // added back when cutting the substring.
                int secondQuote = origValue.substring(firstQuote + 1).indexOf(delimiter);
                if (secondQuote == -1)
                {
                    return IMXMLConstants.emptyString;
                }

                origValue = origValue.substring(firstQuote + 1, firstQuote + secondQuote + 1);
            }

            // resolve the path relative to the output folder or to the source path
            IPath resolvedPath = null;

            if (m_designEditor != null)
            {
                FileEditorInput editorInput = (FileEditorInput)m_designEditor.getEditorInput();
                IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(editorInput.getFile());

                if ( outputRelative )
                {
                    IContainer outputContainer = flexProject.getOutputContainer();
                    IPath absolutePath = outputContainer != null ? outputContainer.getLocation() : null;
                    IPath relativePath = new Path(origValue);

                    resolvedPath = relativePath;

                    if ( ( resolvedPath != null ) && ( absolutePath != null ) )
                    {
                        resolvedPath = absolutePath.append( relativePath );
                    }
                }
                else
                {
                    IResource resource = flexProject.resolveSourcePath(origValue);
                    if(resource != null)
                    {
                        resolvedPath = resource.getLocation();
                    }
                    else
                    {
                        // With no editor, resolvedPath stays null and the result is an empty path
                        // string.
                        resolvedPath =  new Path(origValue); //use the path as is.  Let the player fail and report the error
                    }
                }
            }

            newPath = resolvedPath == null ? "" : resolvedPath.toString();
            String retStr = newPath.toString();
            // On macOS the resolved path gets a file URL prefix unless it is still in Embed( form.
            if(Platform.getOS().equals("macosx"))
            {
                if(!retStr.startsWith("Embed("))
                {
                    retStr = "file:///" + retStr;
                }
            }
            return retStr;
        }
        else
            return origValue;
    }

    /**
     * These items have no visual of their own, so their children are attached to the parent's ID
     * instead.
     */
    private boolean invisibleItem(IMXMLItem item)
    {
        String name = item.getName().getName();

        if(item instanceof IProperty)
        {
            if(name.equals("dataProvider"))
            {
                return true;
            }
        }
        else if(item instanceof IData)
        {
            if(name.equals("Array") || name.equals("XML"))
            {
                return true;
            }
        }
        else if(item instanceof IComponentInstance)
        {
            if(name.equals("Repeater"))
            {
                return true;
            }
        }
        else if(item instanceof IUnknownTag)
        {
            if(name.equals("query"))
            {
                return true;
            }
        }
        return false;
    }

    private boolean shouldAddChildren( IMXMLItem item )
    {
        if (item instanceof IData &&
            (item.getName().equals( objectTagName ) || item.getName().equals( modelTagName ) ))
        {
            return false ;
        }
        return true;
    }

    /**
     * Finds the stacked component's visual child with index inIndex.  Only
     * children that are containers are counted.
     *
     * @param inParent The stacked component.
     * @param inIndex The index of the child we're interested in.
     */
    private IMXMLItem getNthVisualChild(IComponentInstance inParent, int inIndex)
    {
        // Negative and out-of-range indexes return null. The size check counts all non-property
        // children, while only Container instances advance the counter, so an index can still miss
        // and return null.
        if (inIndex < 0)
        {
            return null;
        }

        List children = inParent.getNonPropertyChildren();
        if (inIndex >= children.size())
        {
            return null;
        }

        // Find the target component.
        int childCounter = 0;
        ListIterator iter = children.listIterator();
        while (iter.hasNext())
        {
            IMXMLItem child = (IMXMLItem)iter.next();
            // childCounter increments only after the Container test succeeds, thanks to
            // short-circuit evaluation, so non-container children are never counted.
            if (((child instanceof IComponentInstance) &&
                 ((IComponentInstance)child).isInstanceOf("mx.core.Container")) &&
                inIndex == childCounter++)
            {
                return child;
            }
        }

        return null;
    }

    /**
     * Returns the currently revealed tag for a stacked component.
     */
    private IMXMLItem getRevealedChild(IComponentInstance inParent)
    {
        // A missing or unparsable selectedIndex falls back to 0; only a parsed negative value
        // means nothing is revealed.
        String indexStr = inParent.getPropertyStringValue("selectedIndex");
        int selectedIndex = 0;
        if (indexStr != null)
        {
            try
            {
                selectedIndex = Integer.parseInt(indexStr);
                if (selectedIndex < 0)
                {
                    return null;
                }
            }
            catch(NumberFormatException inExc)
            {}
        }

        return this.getNthVisualChild(inParent, selectedIndex);
    }

    private boolean addLazyChildren(IComponentInstance inParent, String inParentID)
    {
        // The flag is reset before the work so that only styles touched during this call trigger a
        // single refresh at the end.
        m_refreshStylesNeeded = false;

        boolean childrenCreated = this.internalAddLazyChildren(inParent, inParentID);

        if (m_refreshStylesNeeded)
        {
            refreshStyles(true);
        }

        return childrenCreated;
    }

    private boolean internalAddLazyChildren(IComponentInstance inParent, String inParentID)
    {
        boolean laziesCreated = false;

        // need to add children of the custom component definition as well as any children
        // defined on this tag.
        IMXMLModel compModel = inParent != null ? inParent.getComponentDefinition() : null;
        if (compModel != null)
        {
            IMXMLItem compRoot = compModel.getRoot();
            if (compRoot instanceof IComponentInstance)
            {
                // add lazy children
                laziesCreated = this.addChildTagsToParent(
                    compRoot, inParentID, "", inParentID, true, false, false );

                // add any styles declared in this custom component
                this.addCustomCompStyles(compRoot, inParentID);
            }
        }

        // Short-circuit evaluation means the tag's own children are added only if the definition
        // added none.
        laziesCreated = laziesCreated ||
            this.addChildTagsToParent(inParent, inParentID, "", "", true, false, false);

        return laziesCreated;
    }

    /**
     * Passes over a list of custom component children and prints all the
     * styles.  Needs to do this because in MXML we assume each custom
     * component is the root of the document, so we need to add this as a
     * style selector.
     *
     * @param inCustomComp The custom component root tag.
     * @param inCompID The ID of the custom component root tag.
     */
    private void addCustomCompStyles(IMXMLItem inCustomComp, String inCompID)
    {
        try
        {
            // Old styles for this component are cleared first so that re-adding does not duplicate
            // selectors; a failure is logged and the adding still goes on.
            m_player.clearCustomCompStyles(inCompID);
        }
        catch(Exception ex)
        {
            MXMLPlugin.log("Error adding custom component styles", ex);
        }

        ListIterator iter = inCustomComp.getNonAttributeChildren().listIterator();
        while (iter.hasNext())
        {
            IMXMLItem next = (IMXMLItem)iter.next();
            if (next instanceof IStyle)
            {
                this.addStyleForCustomComp((IStyle)next, inCompID);
            }
        }
    }


    /**
     * Creates a lazy child so that it can be used by the design view.
     * @param inItem the component that needs to be lazily created
     * @param inEndParent the last parent to stop at.
     * @return Returns the id of the created tag.
     */
    private String createLazyItem(IMXMLItem inItem, IMXMLItem inEndParent)
    {
        m_refreshStylesNeeded = false;
        String itemID = this.internalCreateLazyItem(inItem, inEndParent);

        if (m_refreshStylesNeeded)
        {
            this.refreshStyles(true);
        }

        return itemID;
    }

    /**
     * Walks upward to the nearest ancestor that already has an ID, creates that ancestor's lazy
     * children, and then recurses so that each intermediate level is created in turn until inItem
     * has an ID. Non-component items return null.
     */
    private String internalCreateLazyItem(IMXMLItem inItem, IMXMLItem inEndParent)
    {
        if (!(inItem instanceof IComponentInstance))
        {
            return null;
        }

        // Find the first parent that already has an id and is a component instance.
        // Then we can create its lazy children.
        IMXMLItem lazyParent = inItem.getParent();
        while (lazyParent != null && lazyParent != inEndParent)
        {
            String lazyParentID = this.getId(lazyParent);

            if (lazyParentID != null && lazyParent instanceof IComponentInstance)
            {
                // need to add children of the custom component definition as well as any children
                // defined on this tag.
                if (!this.internalAddLazyChildren(
                    (IComponentInstance)lazyParent, lazyParentID)) {
                    return null; // Failed to add some children!
                }

                // found the lazy parent, so stop this loop.
                break;
            }

            // keep searching upward.
            lazyParent = lazyParent.getParent();
        }

        String lazyItemID = this.getId(inItem);

        if (lazyItemID == null
            && lazyParent != null
            && lazyParent != inEndParent)
        {
            // create any lazy components in between
            lazyItemID = this.createLazyItem(inItem, lazyParent);
        }

        return lazyItemID;
    }


    /**
     * Adds the children of a stacked component; only the currently revealed
     * child gets its own children added.
     *
     * @param inParent The stacked component.
     * @param inParentID The ID of the stacked component.
     * @param inScope The MXML scope of the item.
     */
    private void addChildStack(IComponentInstance inParent, String inParentID, String inScope)
    {
        IMXMLItem revealedChild = this.getRevealedChild(inParent);
        if (revealedChild != null)
        {
            String childAfterID = "";

            // Go through each node to make sure the non-visible children
            // are not generated
            ListIterator iter = inParent.getNonAttributeChildren().listIterator();
            while (iter.hasNext())
            {
                IMXMLItem next = (IMXMLItem)iter.next();

                // Check to see if this is an item that we're viewing
                if (!this.knownToDesignView(next))
                {
                    continue;
                }

                // Check for dataProviders
                if (checkForDataProviderItem(next) != null)
                {
                    continue;
                }

                // Only the revealed child is added with its own children; its siblings are added
                // shallowly, which keeps them in order as insertion anchors.
                String addedTagID = this.addTagTreeToParent(
                    next, inParentID, childAfterID, inScope, next == revealedChild, false);

                if (addedTagID != null && !addedTagID.equals(""))
                {
                    childAfterID = addedTagID;
                }
            }
        }
    }

    /**
     * Determines whether the given item is a stacked component.
     */
    private static boolean isStackedView( IMXMLItem inItem )
    {
        if(    inItem.isInstanceOf( "mx.containers.Accordion" )
            || inItem.isInstanceOf( "mx.containers.ViewStack" ))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the given item is in a custom component file and is the
     * root tag of that file.
     */
    private static boolean isCustomComponentRoot( IMXMLItem inItem )
    {
        return ( inItem instanceof IComponentInstance
                 && inItem.getParent() == null
                 && !inItem.isInstanceOf( "mx.core.Application" ) );
    }

    /**
     * Adds the child tags of the given parent, with their trees.
     *
     * @param inParent The parent item to add children for.
     * @param inParentID The MXML ID of the parent, or the ID of the item
     *   that will be added to it.
     * @param inAfterID The MXML ID of the child that this tag should be added
     *   after.
     * @param inScope The MXML scope of the item.
     * @param inAddChildren Whether the children of each added child are added
     *   as well.
     * @return Returns whether or not some tags were added.
     */
    private boolean addChildTagsToParent(IMXMLItem inParent, String inParentID, String inAfterID,
        String inScope, boolean inAddChildren, boolean inAddStyles, boolean inAlwaysAdd)
    {
        boolean childCreated = false;
        String childAfterID = inAfterID;

        ListIterator iter = inParent.getNonAttributeChildren().listIterator();
        while (iter.hasNext())
        {
            IMXMLItem next = ( IMXMLItem )iter.next();

            // Skip rules: unknown items are skipped unless the parent is data, styles are skipped
            // unless requested, data providers are always skipped, and items that already have an
            // ID are skipped unless inAlwaysAdd is set.
            if( ( !this.knownToDesignView( next ) // unknown to the design view
                  && !( inParent instanceof IData )) // unless the parent is data
                || ( !inAddStyles && next instanceof IStyle ) // we skip styles, already handled
                || ( checkForDataProviderItem( next ) != null ) // we skip dataproviders
                || ( !inAlwaysAdd && this.getId( next ) != null ) ) // we skip already created siblings.
            {
                continue;
            }

            String addedTagID = this.addTagTreeToParent(next, inParentID, childAfterID, inScope, inAddChildren, inAlwaysAdd);
            if(addedTagID != null && !addedTagID.equals(""))
            {
               // Each added sibling becomes the insertion anchor for the next one, which keeps the
               // model's order.
               childAfterID = addedTagID;
               childCreated = true;
            }
        }

        return childCreated;
    }

    /**
     * Adds the given tag and, if asked, its children.
     *
     * @param rootChildTag The root tag to add.
     * @param parentMXMLID The MXML ID of the parent, or the ID of the item
     *   that will be added to it.
     * @param afterMXMLID The MXML ID of the child that this tag should be added
     *   after.
     * @param mxmlScope The MXML scope of the item.
     * @param addChildren Whether the children of the tag are added as well.
     * @return Returns the ID of the added tag, or null.
     */
    private String addTagTreeToParent(IMXMLItem rootChildTag, String parentMXMLID, String afterMXMLID,
        String mxmlScope, boolean addChildren, boolean alwaysAdd)
    {
        String rootTagID;

        // Check to see if this is an invisible item like a dataProvider or query
        if(this.invisibleItem(rootChildTag))
        {
            // An invisible item reuses its parent's ID, so its children land directly on the
            // parent.
            rootTagID = parentMXMLID;
        }
        else if (parentMXMLID != null)
        {
            if (isInlineItemRenderer(rootChildTag))
            {
                String inlineTagID = addInlineItemRenderer(rootChildTag, parentMXMLID, alwaysAdd);

                // If we created an item renderer, just return.
                return inlineTagID;
            }
            else if (isComponentBlock(rootChildTag))
            {
                String componentTagID = addComponentBlock(rootChildTag);

                // If we created a component block, just return.
                return componentTagID;
            }
            else
            {
                rootTagID = addTagToParent(rootChildTag, parentMXMLID, afterMXMLID, "",
                                           mxmlScope, addChildren, alwaysAdd);
            }
        }
        else
        {
            // A null parent ID means the root item, which already has its ID.
            rootTagID = m_rootItemMXMLID;
        }

        if((rootTagID != null) && (!rootTagID.equals("")))
        {
            if(!addChildren)
            {
                return rootTagID;
            }

            if(isStackedView(rootChildTag))
            {
                // Only add the currently revealed child for stacked components.
                this.addChildStack((IComponentInstance)rootChildTag, rootTagID, mxmlScope);
            }
            else
            {
                // ok we are in a normal tag here, so add the children
                if(shouldAddChildren(rootChildTag))
                {
                    // We need to specially handle Repeaters.
                    String childAfterID = "";
                    if(rootChildTag.getName().getName().equals("Repeater"))
                    {
                        // A Repeater's children are inserted after the Repeater's own anchor,
                        // because the Repeater itself produces no separate visual.
                        childAfterID = afterMXMLID;
                    }

                    addChildTagsToParent( rootChildTag, rootTagID, childAfterID, mxmlScope, true, true, alwaysAdd);
                }
            }

            return rootTagID;
        }

        return null;
    }


    private void addRootItem( IMXMLItem inRootItem )
    {
        // the root item is mxml, so just add it.
        this.addTagTreeToParent( inRootItem, "", "", "", true, false );

        // Only a visual non-Application root borrows the main application's styles; an Application
        // supplies its own.
        if ( inRootItem.isInstanceOf( "mx.core.Application" ) )
        {
            return;
        }

        if ( inRootItem instanceof IComponentInstance
             && ((IComponentInstance)inRootItem).isVisual() )
        {
            // just get the model and if it is invalid then exit function.
            IMXMLModel mainAppModel = this.getModelForMainApp();

            if ( mainAppModel == null || !mainAppModel.isValid() )
            {
                return;
            }

            // Print all the styles
            this.addMainAppStyles( mainAppModel );

            // Lets make sure each style of the main application
            // is printed to the player
            if ( this.m_mainAppListener != null )
            {
                this.m_mainAppListener.dispose();
            }
            this.m_mainAppListener = new MainAppListener( mainAppModel );
        }
    }

    private void addMainAppStyles( IMXMLModel inMainAppModel )
    {
        IMXMLItem mainAppRoot = inMainAppModel.getRoot();
        if(mainAppRoot == null)
        {
            return;
        }

        List mainAppChildren = mainAppRoot.getChildren();

        this.m_lastMainAppStyleID = "";
        // The children are iterated in reverse, so m_lastMainAppStyleID records the first style
        // found from the end, which is the last style in document order that was actually added.
        for(int i = mainAppChildren.size(); i > 0; i--)
        {
            IMXMLItem child = (IMXMLItem)mainAppChildren.get(i - 1);

            if(child instanceof IStyle)
            {
                String addedStyleID = this.addStyleForMainApp((IStyle)child);

                if(m_lastMainAppStyleID.equals("") && addedStyleID != null)
                {
                    this.m_lastMainAppStyleID = addedStyleID;
                }
            }
        }
    }

    /**
     * Constraint on component container item tested by BlueBox.getCurrentColumnConstraints(IComponentInstance) and
     * BlueBox.getCurrentRowConstraints(IComponentInstance)
     * 
     */
    private class ConstraintObject
    {
        public String gridline;
        public String value;
            
        public String constraint;
    }

	/**
	 * True only for an itemRenderer property whose value is not a plain string, that is, one that
	 * holds an inline component definition.
	 */
	private boolean isInlineItemRenderer(IMXMLItem inTag)
	{
		if (!(inTag instanceof IProperty))
		{
			return false;
		}
		// make sure it is itemRenderer
		if (!(inTag.getName().getName().equals("itemRenderer")))
		{
			return false;
		}
		// make sure it is not a string
		if (((IProperty)inTag).getValue() instanceof String) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null when the property does not wrap a Component tag whose root is a UIComponent or
	 * an unknown tag. The factory and block ids may already be registered at that point.
	 */
	private String addInlineItemRenderer(IMXMLItem inTag, String inParentID, boolean inAlwaysAdd)
	{
		// make sure first child is a component tag
		IMXMLItem compTag = (IMXMLItem) inTag.getFirstNonPropertyChild();
		if (compTag == null) return null;
		if (! (compTag.getName().getName().equals("Component")) ) return null;
		
		// add inline factory to parent
		String itemFactoryID = m_player.addInlineFactory(inParentID, "itemRenderer");
		// add id mapping for item renderer
		addItemToMap(inTag, itemFactoryID);
		// add component block to factory
		String compBlockID = m_player.addInlineComponentBlock(itemFactoryID);
		// add id mapping for component tag
		addItemToMap(compTag, compBlockID);
		// get root component from the component tag
		IMXMLItem rootComp = (IMXMLItem) compTag.getFirstNonPropertyChild();
		if (rootComp == null) return null;
		// check if root component is UIComponent or component tag
		if ((rootComp.isInstanceOf("mx.core.UIComponent")) ||
			(rootComp instanceof IUnknownTag))
		{
			addTagTreeToParent(rootComp, compBlockID, "", "", true, inAlwaysAdd);
		} else return null;
		
		// finish items after all children have been added
		m_player.completeInlineFactory(itemFactoryID);
		
		// return new ID
		return itemFactoryID;
	}
	/**
	 * Returns reference to main app model if there is one, and
	 * if it is of the form .mxml.  If there is no main app, or main
	 * app is an .as file, returns null.
	 * @return reference to main app model, or null
	 */
	protected IMXMLModel getModelForMainApp()
	{
		// get file for file editor
		if (m_designEditor == null) return null;
		
		IEditorInput editorInput = m_designEditor.getEditorInput();
		if (! (editorInput instanceof FileEditorInput) ) return null;
		IFile editorFile = ((FileEditorInput)editorInput).getFile();
		if (editorFile == null) return null;
		
		// get flex project for file
		IFlexProject flexProject = FlexProjectManager.getFlexProject(editorFile);
		if (flexProject == null) return null;
		
		// get main app for flex project
		IFile mainAppFile = flexProject.getMainApplication();
		if (mainAppFile == null) return null;
		
		// make sure extension is .mxml
		String mainFileExt = mainAppFile.getFileExtension();
		// The comparison is case sensitive.
		if (!(mainFileExt.equals("mxml"))) return null;
		
		
		try {
			// return model
			return (IMXMLModel) DesignModelPlugin.getDefault().getModelForFile(mainAppFile);
		}
		catch (Exception ex) {
			MXMLPlugin.log("Error getting model for main application", ex);
			return null;
		}
	}

	private String getXMLDataString(IMXMLItem inData)
	{
		if (inData == null) return null;
		
		// check for XML or XMLList tag
		if ( !(inData.getName().getName().equals("XML")) && 
			 !(inData.getName().getName().equals("XMLList")) ) return null;
		
		// get xml text fragment from tag
		String dataText = "";
		IFile xmlFile = inData.getSourceFile();
		if (xmlFile == null)
		{
			// get text fragment for tag within mxml file itself
			int dataOffset = inData.getOffset();
			int dataLength = inData.getLength();
			dataText = inData.getModel().getTextProvider().getText().
				substring(dataOffset, (dataOffset + dataLength));
			// do this by skipping first > until last <
			int beginIndex = dataText.indexOf('>');
			beginIndex += 1;
			int endIndex = dataText.lastIndexOf('<');
			// A self-closing tag such as "<XML/>" has its only '<' before its first '>', so there
			// is no content to return.
			if (beginIndex > endIndex) return null;
			dataText = dataText.substring(beginIndex, endIndex);
		}
		else
		{
			try {
				// read file contents
				InputStream fileIS = xmlFile.getContents();
				// read from input stream to a string
				BufferedReader reader = new BufferedReader(new InputStreamReader(fileIS));
				StringBuffer buffer = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) buffer.append(line);					
				dataText = buffer.toString();
			}
			catch (Exception ex) {
				// On a read failure the wrapper tag is still built around whatever text was read,
				// which may be empty.
				MXMLPlugin.log("Error reading external xml file: ", ex);
			}
		}
		
		// form complete tag
		return new StringBuffer("<"). append(inData.getName().getName()).
			append(">"). append(dataText).append("<").append("/").append(inData.getName().getName()).
			append(">").toString();
	}
	
	// check if an item is inside a data provider of a component, and is xml
	// if so, return pointer to component instance, else return null
	private static IMXMLItem checkForDataProviderItem(IMXMLItem inItem)
	{
		// go up the ancestor tree to find a property whose parent is a component instance
		IMXMLItem child = inItem;
		IMXMLItem parent = child.getParent();
		while ( (parent != null) && !(parent instanceof IComponentInstance) )
		{
			IMXMLItem oldParent = parent;
			parent = child.getParent();
			child = oldParent;
		}
		if (parent == null) return null;

		// if there is no parent or child  is not a property, return null
		if (! (child instanceof IProperty) ) return null;
		
		// if property is not named dataProvider, return null
		if (! (child.getName().getName().equals("dataProvider")) ) return null;
		
		// if first non-property child of property is not XML or XMLList, return null
		IMXMLItem dataItem = (IMXMLItem) child.getFirstNonPropertyChild();
		if (dataItem == null) return null;
		if ( !(dataItem.getName().getName().equals("XML")) && 
			 !(dataItem.getName().getName().equals("XMLList")) ) return null;
		
		// else return pointer to parent component instance
		return parent; 
	}
	
	// check if the item renderer property names a custom component;
	// if so, remember the renderer root, its parent and the property
	private boolean checkForCustomComponentRenderer(IProperty inItemRendererProp)
	{
		m_customCompItemRenderer = null;
		m_itemRendererProperty = null;
		m_customCompItemRendererParent = null;
		
		// The property's string value is resolved as a custom component name in this document's
		// context.
		IMXMLModel customModel = ModelUtils.getModelForCustomComponent(inItemRendererProp.getStringValue(),
			m_mxmlDoc.getContext());
		if (customModel == null) return false;
		
		m_customCompItemRenderer = customModel.getRoot();
		m_customCompItemRendererParent = inItemRendererProp.getParentItem();
		m_itemRendererProperty = inItemRendererProp;
		return true;
	}
	
	/**
	 * Copies the current selection to the clipboard
	 */
	public void copySelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof DesignModelSelection)) return;
		
		DesignModelSelection copySelection = (DesignModelSelection) selection;
		// an insertion point copies the item it points into
		if (copySelection.isInsertionPoint())
		{
			copySelection = getInsertionPointItem(copySelection);
			// The selection is replaced before copying because the copy reads the model's current
			// selection rather than the local variable.
			selProvider.setSelection(copySelection);
		}
		String[] xtraInfoAr = preprocessCutCopy(copySelection);
		m_mxmlDoc.copy(xtraInfoAr);
	}
	
	/**
	 * Copies the current selection to the clipboard and removes it
	 */
	public void cutSelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof DesignModelSelection)) return;
		
		DesignModelSelection cutSelection = (DesignModelSelection) selection;
		if (cutSelection.isInsertionPoint())
		{
			cutSelection = getInsertionPointItem(cutSelection);
		}
		cutSelection = adjustSelectionToDelete(cutSelection);
		// the root can not be cut
		if (!cutSelection.isEmpty() && cutSelection.getFirstElement() != m_mxmlDoc.getRoot())
		{
			// The adjusted selection is shown before the question dialog, so the user sees exactly
			// what will be removed.
			selProvider.setSelection(cutSelection);
			// ask before removing children added in other states
			if (m_mxmlDoc instanceof IStatefulMXMLModel
				&& ((IStatefulMXMLModel) m_mxmlDoc).removalWillDeleteAddedChildren(cutSelection))
			{
				Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
				if (!MessageDialog.openQuestion(shell, Messages.getString("BlueBox.CutDerivedChildrenTitle"),
					Messages.getString("BlueBox.CutDerivedChildren")))
				{
					return;
				}
			}
			// Copy and delete run in one edit batch, so they are grouped together as a single
			// change.
			m_mxmlDoc.beginEditBatch();
			try {
				String[] xtraInfoAr = preprocessCutCopy(cutSelection);
				m_mxmlDoc.copy(xtraInfoAr);
				doDeleteItems(cutSelection);
			}
			finally {
				m_mxmlDoc.endEditBatch();
			}
		}
	}
	
	// collect "width,height" for absolutely positioned components whose size
	// is only given by left/right or top/bottom constraints
	private String[] preprocessCutCopy(DesignModelSelection inSelection)
	{
		ArrayList xtraInfoAr = new ArrayList();
		String xtraInfo = "";
		Iterator iter = inSelection.iterator();
		iter = inSelection.iterator();
		while (iter.hasNext())
		{
			Object next = iter.next();
			if (next instanceof IComponentInstance)
			{
				IComponentInstance component = (IComponentInstance) next;
				IMXMLItem parent = component.getParent();
				if (parent instanceof IComponentInstance
					&& usesAbsolutePositioning(m_designEditor, (IComponentInstance) parent, component))
				{
					String itemId = getId(component);
					if (component.getProperty("left") != null && component.getProperty("right") != null)
					{
						xtraInfo = m_player.getItemProperty(itemId, "width");
					}
					// The comma is always appended, so each entry has the form "width,height" with
					// either side possibly empty; a component with only left and right set yields
					// "120," and one with only top and bottom yields ",80".
					xtraInfo = new StringBuffer(String.valueOf(xtraInfo)).append(",").toString();
					if (component.getProperty("top") != null && component.getProperty("bottom") != null)
					{
						xtraInfo = new StringBuffer(xtraInfo).append(m_player.getItemProperty(itemId, "height")).toString();
					}
				}
				// Exactly one entry is added per component instance in the selection, in selection
				// order, so pasteComplete can match entries to pasted items by position.
				xtraInfoAr.add(xtraInfo);
				xtraInfo = "";
			}
		}
		String[] xtraInfoStrAr = new String[xtraInfoAr.size()];
		for (int cnt = 0; cnt < xtraInfoAr.size(); cnt++)
		{
			xtraInfoStrAr[cnt] = (String) xtraInfoAr.get(cnt);
		}
		return xtraInfoStrAr;
	}
	
	/**
	 * Pastes the clipboard into the model and selects the pasted items
	 */
	public void pasteClipboard() throws ModelEditException
	{
		DesignModelSelection pastedItems = null;
		// Pasting and the follow-up fixes to absolute positioning attributes share one edit batch;
		// selection is set only after the batch ends.
		m_mxmlDoc.beginEditBatch();
		try {
			pastedItems = m_mxmlDoc.paste();
			Iterator iter = pastedItems.iterator();
			while (iter.hasNext())
			{
				Object next = iter.next();
				if (next instanceof IComponentInstance)
				{
					IComponentInstance item = (IComponentInstance) next;
					IMXMLItem parent = item.getParent();
					if (parent instanceof IComponentInstance)
					{
						processAbsolutePositioningAttributes((IComponentInstance) parent, item);
					}
				}
			}
		}
		finally {
			m_mxmlDoc.endEditBatch();
		}
		// If paste throws, pastedItems stays null and the selection is left as it was.
		if (pastedItems != null)
		{
			m_mxmlDoc.getSelectionProvider().setSelection(pastedItems);
		}
	}
	
	/**
	 * Called after a paste; items pasted into a container without absolute
	 * positioning lose their constraints and get the copied width and height.
	 */
	public void pasteComplete(DesignModelSelection selection, String[] xtraInfoAr)
	{
		Iterator iter = selection.iterator();
		IMXMLItem parent = null;
		String xtraInfo = "";
		int cnt = 0;
		iter = selection.iterator();
		while (iter.hasNext())
		{
			IMXMLItem pastedItem = (IMXMLItem) iter.next();
			parent = pastedItem.getParent();
			if (pastedItem instanceof IComponentInstance && parent instanceof IComponentInstance
				&& !usesAbsolutePositioning(m_designEditor, (IComponentInstance) parent,
					(IComponentInstance) pastedItem))
			{
				IComponentInstance cPastedItem = (IComponentInstance) pastedItem;
				try {
					removeConstraintProperties(cPastedItem, false);
					// Entries are taken in order, one per pasted component that lands in a
					// container without absolute positioning; cnt advances only for those items.
					xtraInfo = xtraInfoAr[cnt];
					// split drops trailing empty strings, so "120," gives one element and ",80"
					// gives two with an empty first; the length and empty checks cover both cases.
					String[] sizeDims = xtraInfo.split(",");
					if (sizeDims.length > 0 && !sizeDims[0].equals(""))
					{
						cPastedItem.setProperty("width", sizeDims[0]);
					}
					if (sizeDims.length > 1 && !sizeDims[1].equals(""))
					{
						cPastedItem.setProperty("height", sizeDims[1]);
					}
				}
				catch (ModelEditException ex) {
					if (!ex.isReadOnly())
					{
						MXMLPlugin.log("Error in BlueBox.selectItems(): ", ex);
					}
					// A failed edit stops processing of the remaining pasted items; read-only
					// failures are expected and are not logged.
					return;
				}
				cnt++;
			}
		}
	}
	
	/**
	 * Removes the current selection from the model
	 */
	public void deleteSelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof DesignModelSelection)) return;
		
		DesignModelSelection deleteSelection = (DesignModelSelection) selection;
		if (deleteSelection.isInsertionPoint())
		{
			deleteSelection = getInsertionPointItem(deleteSelection);
		}
		deleteSelection = adjustSelectionToDelete(deleteSelection);
		// the root can not be deleted
		if (!deleteSelection.isEmpty() && deleteSelection.getFirstElement() != m_mxmlDoc.getRoot())
		{
			// ask before removing children added in other states
			if (m_mxmlDoc instanceof IStatefulMXMLModel
				&& ((IStatefulMXMLModel) m_mxmlDoc).removalWillDeleteAddedChildren(deleteSelection))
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
	}
	
	// turn an insertion point into a selection of the item it belongs to
	private DesignModelSelection getInsertionPointItem(DesignModelSelection inSelection)
	{
		IMXMLItem selectedItem = (IMXMLItem) inSelection.getFirstElement();
		// With an insertion point after an item, the item that contains the point is the parent,
		// not the item itself.
		if (inSelection.getInsertionPointAfter())
		{
			selectedItem = selectedItem.getParent();
		}
		return new DesignModelSelection(selectedItem);
	}
	
	// an only child of a navigator is replaced by the navigator itself
	private DesignModelSelection adjustSelectionToDelete(DesignModelSelection inSelection)
	{
		boolean selectionChanged = false;
		List itemsToDelete = inSelection.toList();
		for (int i = 0; i < itemsToDelete.size(); i++)
		{
			Object item = itemsToDelete.get(i);
			if (item instanceof IComponentInstance)
			{
				IMXMLItem parent = ((IComponentInstance) item).getParent();
				// A navigator with at most one child would be left empty, so the navigator itself
				// is removed in its place.
				if (parent instanceof IComponentInstance && parent.getNonPropertyChildren() != null
					&& parent.getNonPropertyChildren().size() <= 1 && m_player.isNavigator(getId(parent)))
				{
					itemsToDelete.set(i, parent);
					selectionChanged = true;
				}
			}
		}
		// The original selection object is returned unchanged when no item was replaced.
		if (!selectionChanged) return inSelection;
		
		DesignModelSelection adjustedSelection = new DesignModelSelection(itemsToDelete);
		return adjustedSelection;
	}
	
	private void doDeleteItems(DesignModelSelection inSelection)
	{
		List itemsToDelete = inSelection.toList();
		m_mxmlDoc.beginEditBatch();
		try {
			for (int i = 0; i < itemsToDelete.size(); i++)
			{
				IMXMLItem item = (IMXMLItem) itemsToDelete.get(i);
				try {
					item.remove();
				}
				catch (ModelEditException ex) {
					if (!ex.isReadOnly())
					{
						MXMLPlugin.log("Error removing MXML item", ex);
					}
					// The first failed removal stops the loop; the remaining items stay and the
					// selection is not cleared, although the batch is still ended.
					return;
				}
			}
			clearSelection();
		}
		finally {
			m_mxmlDoc.endEditBatch();
		}
	}
	
	/**
	 * Clears selection if present
	 */
	public void clearSelection() {
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();	
		selProvider.setSelection(new DesignModelSelection());
	}
	
	/**
	 * Selects one item in MXML model.
	 * @param inItem MXML item to select.
	 */
	private void selectOneItem(IMXMLItem inItem)
	{	
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		
		// remove selection listener so not to trigger select event, since we are doing it
		selProvider.removeSelectionChangedListener(this);
		
		// set selection to the one item
		selProvider.setSelection(new DesignModelSelection(inItem));
		
		// add selection listener back
		selProvider.addSelectionChangedListener(this);
	}
	
	/**
	 * Verify constraints on children are not broken after a gridline is changed.
	 * @param col the changed gridline item
	 * @param parent the container whose children are checked
	 * @param type the type of constraint   
	 */
	public void verifyChildConstraints(IComponentInstance col,IComponentInstance parent,String type)
	{
		if (parent == null)
			return;
		List children = parent.getChildren();
		String id = col.getID();
		
		for(Iterator it = children.iterator();it.hasNext();)
		{
			IDesignItem item = (IDesignItem) it.next();
			IDesignItem sibling = item.getNextNonPropertySibling();
			// The constraint type must be "ConstraintColumn" or "ConstraintRow"; each matching
			// constraint triggers one update.
			if (sibling instanceof IComponentInstance && sibling != null)
			{
			    ConstraintObject[] constraints = (ConstraintObject[]) null;
				if("ConstraintColumn".equals(type))
					constraints = getCurrentColumnConstraints((IComponentInstance)sibling);
				else if("ConstraintRow".equals(type))
					constraints = getCurrentRowConstraints((IComponentInstance)sibling);
				for(int i = 0; i < constraints.length;i++)
				{
				    ConstraintObject obj = constraints[i];
				    // Gridline ids are compared without regard to case.
				    if(obj != null && id.equalsIgnoreCase(obj.gridline))
					{
						String objStr =  createInitObj((IMXMLItem)sibling, ((IComponentInstance)sibling).getAsClass(), "", "",null);
						// set position and size for item
						String itemStr = getId((IMXMLItem) sibling);
						// Only children that have an id in the player are updated.
						if (itemStr != null) m_player.updateItem(itemStr, objStr);
					}
				}
			}
		}
	}
	
	/**
	 * Collects the left, right and horizontalCenter constraints of a child that refer to a gridline.
	 * @param child the component to check
	 * @return an array of constraint objects, unused slots are null
	 */
	public ConstraintObject[] getCurrentColumnConstraints(IComponentInstance child)
	{
		if(child != null)
		{
			// Found constraints are packed from index 0; slots after the last one found stay null,
			// so callers must skip null entries.
			ConstraintObject[] retVal = new ConstraintObject[3];
			int i=0;
		    String constraint = child.getPropertyStringValue("left");
		    String gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "left";
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
		    constraint = child.getPropertyStringValue("right");
		    gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "right";
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
		    constraint = child.getPropertyStringValue("horizontalCenter"); //$NON-NLS-1$
		    gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "horizontalCenter"; //$NON-NLS-1$
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
			return retVal;
		}
		// A null child gives an empty array rather than null.
		return new ConstraintObject[0];
	}
	public ConstraintObject[] getCurrentRowConstraints(IComponentInstance child)
	{
		if(child != null)
	{
			// Same layout as the column version: up to three entries packed from index 0, with
			// null slots after the last one found.
			ConstraintObject[] retVal = new ConstraintObject[3];
			int i=0;
		    String constraint = child.getPropertyStringValue("top");
		    String gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "top";
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
		    constraint = child.getPropertyStringValue("bottom");
		    gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "bottom";
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }		    
		    constraint = child.getPropertyStringValue("verticalCenter"); //$NON-NLS-1$
		    gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "verticalCenter"; //$NON-NLS-1$
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
		    return retVal;
		}
		return new ConstraintObject[0];
	}

    // returns the gridline name of an anchor of the form "gridline:value", or null
    public String getGridLine(String inAnchorName)
    {
        if(inAnchorName != null)
        {
            int colon = inAnchorName.indexOf(':');
            // The colon must have at least one character on each side: "col1:10" gives "col1",
            // while ":10", "col1:" and "10" give null.
            if(colon > 0 && colon < (inAnchorName.length()-1))
                return inAnchorName.substring(0,colon);
        }
        return null;
    }
	
    /**
     * Applies a flat token list as a single edit batch. Each "setItemAttribute" token is followed
     * by itemId, attribute and value. Each "unSetAttribute" token is followed by itemId and
     * attribute. For example, ["setItemAttribute","a","left","10","unSetAttribute","a","top"]
     * produces two edits. Any other token is skipped one entry at a time.
     */
    public void setBatchAttributes(ArrayList inParams)
    {
        int size = inParams.size();
        
        m_mxmlDoc.beginEditBatch();        
        for (int i=0; i < size; i++)
        {
            String token = (String) inParams.get(i);

            if (token.equals("setItemAttribute"))
            {
                ArrayList tempSetAttrList = new ArrayList();
                try
                {
                    tempSetAttrList.add(inParams.get(i+1));
                    tempSetAttrList.add(inParams.get(i+2));
                    tempSetAttrList.add(inParams.get(i+3));
                    setItemAttribute(tempSetAttrList);
                    // The consumed arguments are skipped only after the call succeeds. If the list
                    // runs short, the error is logged, i is not advanced, and the following
                    // entries are read as tokens.
                    i += 3;
                }
                catch (IndexOutOfBoundsException ex)
                {
                    MXMLPlugin.log("BlueBox.setBatchAttribute failed.", ex);
                }                
            }            
            else if (token.equals("unSetAttribute"))
            {
                ArrayList tempUnSetAttrList = new ArrayList();
                try
                {
                    tempUnSetAttrList.add(inParams.get(i+1));
                    tempUnSetAttrList.add(inParams.get(i+2));
                    unSetAttribute(tempUnSetAttrList);
                    i += 2;
                }
                catch (IndexOutOfBoundsException ex)
                {
                    MXMLPlugin.log("BlueBox.setBatchAttribute failed.", ex);
                }
            }
        }
        m_mxmlDoc.endEditBatch();
    }        
    
    public void setItemAttribute(ArrayList inParams)
    {
        String itemId = (String) inParams.get(0);
        String attribute = (String) inParams.get(1);
        String value = (String) inParams.get(2);
        IMXMLItem item = getItem(itemId);

        // Fetch the constraints state; only component instances have one.
        ConstraintsModel cModel = (item instanceof IComponentInstance) ? new ConstraintsModel((IComponentInstance)item, m_designEditor) : null;
        ConstraintsState state = (cModel != null) ? cModel.getConstraintsState() : null;

        // Selection changes caused by this edit are ignored until the finally block clears the
        // flag, even if the edit throws.
        m_ignoreSelectionChange = true;

        // This batch may be nested inside the batch opened by setBatchAttributes. It is closed in
        // finally so that begin and end calls stay paired.
        m_mxmlDoc.beginEditBatch();        
        try
        {
            if (item instanceof IComponentInstance)
            {
                ((IComponentInstance) item).setProperty(attribute, value);                             
                // update constraintState for anchors
                Anchor.Type type = null;
                // Only the six constraint attributes also update the anchor state. Any other
                // attribute is just set as a property.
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

                // Update anchor setting.
                if ( type != null )
                {
                    // The setting change is computed only when an anchor attribute was set. The
                    // state is still applied below for every component attribute.
                    cModel.computeSettingChange(type, state, false);
                }
                cModel.applyConstraintsState(state);
            }
            else
            {
                // Items that are not components are edited at the tag level. An item without a tag
                // is left unchanged and nothing is logged.
                ITag tag = item.getTag();
                if (tag != null)
                {
                    tag.setAttribute(attribute, value);
                }
            }
        }
        catch (ModelEditException ex)
        {
            MXMLPlugin.log("BlueBox.setItemAttribute failed for " + itemId + "[" + attribute + "]" + " = " + value, ex);
        }
        finally
        {
            m_ignoreSelectionChange = false;
            m_mxmlDoc.endEditBatch();
        }
    }
        
    public void unSetAttribute(ArrayList inParams)
    {
        String itemId = (String) inParams.get(0);
        String attribute = (String) inParams.get(1);
        IMXMLItem item = getItem(itemId);
        
        // Fetch the constraints state; only component instances have one.
        ConstraintsModel cModel = (item instanceof IComponentInstance) ? new ConstraintsModel((IComponentInstance)item, m_designEditor) : null;
        ConstraintsState state = (cModel != null) ? cModel.getConstraintsState() : null;

        m_ignoreSelectionChange = true;        
        boolean updateLayout = false;
        m_mxmlDoc.beginEditBatch();        
        try
        {
            if (item instanceof IComponentInstance)
            {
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
                    // Attributes other than anchors are removed as plain properties and do not
                    // trigger a layout refresh.
                    removeProperty((IComponentInstance) item, attribute);   
                }

                cModel.applyConstraintsState(state);

                // trigger a layout update
                if ( updateLayout )
                {
                    // The parent's layout refresh is queued on the display thread, so it runs
                    // after this edit batch has been closed.
                    handleContentColumnRowChangeLater(getId(item.getParent()));
                }
            }
        }
        catch (ModelEditException ex)
        {
            MXMLPlugin.log("BlueBox.unSetAttribute failed for " + itemId + "[" + attribute + "]", ex);
        }
        finally
        {
            m_ignoreSelectionChange = false;
            m_mxmlDoc.endEditBatch();
        }
    }
    
    /**
     * Runs the parent's content column and row update asynchronously on the player's display
     * thread.
     */
    private void handleContentColumnRowChangeLater(final String parentId)
    {
        Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
        display.asyncExec(
        	new Runnable
        	()
        	{
        		public void run()
        		{
        			// The runnable runs later, so the player may have been cleared by then.
        			if ( m_player == null)
                    {
                        return;
                    }        		    
        		    m_player.handleContentColumnRowChange(parentId);
        		}
        	}
        );
    }    
    
    /**
     * An OK/Cancel dialog warning that a move or resize would drop data binding. OK means the
     * change should go ahead.
     */
    class DataBindingWarning extends Dialog
    {        
        /**
         * 
         * @param parent
         */
        public DataBindingWarning(Shell parent)
        {
            super(parent);
        }
        
        protected void createButtonsForButtonBar(Composite parent) 
        {
            // OK and Cancel are both created with the default flag set to true.
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
        }
        
        protected Control createDialogArea(Composite parent)
        {
            Composite container = (Composite)super.createDialogArea(parent);        
            GridLayout mainLayout = new GridLayout();
            mainLayout.marginHeight = 10;
            mainLayout.marginWidth = 10;
            mainLayout.numColumns = 1;
            container.setLayout(mainLayout);
            Label blankLabel = new Label(container, SWT.NONE);
            blankLabel.setText(Messages.getString("ConstraintBindingDialog.message")); //$NON-NLS-1$
            return container;
        }                   
    }
    
	/**
	 * Select a list of items later, on the display thread, as long as the
	 * player widget is still alive.
	 * 
	 * @param inSelectedList
	 */
	private void selectItemsLater(final ArrayList inSelectedList)
	{
		Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
		display.asyncExec
		(
			new Runnable
			()
			{
				public void run()
				{
				    // The runnable runs later, so the player or its widget may already be gone
				    // when it executes.
				    if (m_player == null)
				    {
				        return;
				    }
				    
		            Canvas widget = m_player.getSWTFlashPlayerWidget();
		            if (widget == null || widget.isDisposed()) 
		            {
		                return;
		            }
		            selectItems(inSelectedList);
				}
			}
		);
	}

	/**
	 * Select a list of items.  This causes items to re-show decorators.
	 * 
	 * @param selectedList
	 */
	private void selectItems(ArrayList selectedList)
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		// The listener is detached so that this class's own setSelection call is not handled as an
		// outside selection change. It is re-added after the try, because the catch swallows every
		// exception.
		selProvider.removeSelectionChangedListener(this);
		
		try
		{
			DesignModelSelection newSelection = null;

			ArrayList selectedItems = new ArrayList(selectedList
					.size());

			// get each item
			int j = 0;
			for (int i = 0; i < selectedList.size(); i++)
			{
				// Ids that do not resolve to an item are dropped. If none resolve, the result is
				// an empty selection.
				IMXMLItem item = getItem((String) selectedList.get(i));
				if (item != null)
				{
					// Add found item to list.
					selectedItems.add(item);
					j++;
				}
			}

			// Now convert ArrayList to the array that we really want.
			IMXMLItem[] arSelectedItems = new IMXMLItem[selectedItems
					.size()];
			for (int cnt = 0; cnt < selectedItems.size(); cnt++)
				arSelectedItems[cnt] = (IMXMLItem) selectedItems.get(cnt);

			// selection contains the found items.
			newSelection = new DesignModelSelection(arSelectedItems);

			// select new items
			selProvider.setSelection(newSelection);
		}
		catch (Exception ex)
		{
			MXMLPlugin.log("Error in BlueBox.selectItems(): ", ex);
		}
		selProvider.addSelectionChangedListener(this);		
	}
	
    /**
     * Adjusts the size of the player for the current magnification (zoom) percentage.
     */
    public void adjustPlayerSizeByScale()
    {
        int appWidth = 0;
        int appHeight = 0;
        
        IMXMLItem rootItem = m_mxmlDoc.getRoot();
        if ( !( rootItem instanceof IComponentInstance) )
        {
            return;
        }

        try
        {
            String areaStr = m_player.getScrollableArea(); 
            // The player reports its area as "width,height", for example "800,600". Any other
            // shape, or a parse failure, leaves 0 for both.
            String [] appArea = areaStr.split(",");        
            if (appArea.length == 2)
            {
                appWidth = Integer.parseInt(appArea[0]);
                appHeight = Integer.parseInt(appArea[1]);
            }
        }
        catch (Exception e)
        {
            MXMLPlugin.log("Error adjusting player size", e); //$NON-NLS-1$
        }        
        
        // Adjust for zoom.
        appWidth = appWidth * m_designEditor.getMagnificationPercent() / 100;
        appHeight = appHeight * m_designEditor.getMagnificationPercent() / 100;
        
        m_player.setRootViewSize( appWidth, appHeight, m_dvComboWidth, m_dvComboHeight );
    }
	
    public void setRootViewSize()
    {        
    	// get the new root, and set its size 
    	// on the player. 
    	IMXMLItem rootItem = m_mxmlDoc.getRoot();
        if ( !( rootItem instanceof IComponentInstance) )
        {
            return;
        }
        
        FloatPoint rootSize = calculateRootSize(rootItem);
        m_player.setRootViewSize( rootSize.x, rootSize.y, m_dvComboWidth, m_dvComboHeight );
    }

    public void setRootViewSizeForZoom()
    {        
        IMXMLItem rootItem = m_mxmlDoc.getRoot();
        if (!(rootItem instanceof IComponentInstance))
        {
        	return;
        }
        FloatPoint rootSize = calculateRootSize(rootItem);
        m_player.setRootViewSizeForZoom(rootSize.x, rootSize.y, m_dvComboWidth, m_dvComboHeight);
    }

    /**
     * 
     * @param rootItem
     * @return
     */
    private FloatPoint calculateRootSize(IMXMLItem rootItem)
    {
        IComponentInstance rootComp = (IComponentInstance)rootItem;
        String rootName = rootComp.getName().getName();
        // A root counts as an Application by its tag name or by its type. This choice changes both
        // the fallback size and the last argument passed to determineLength.
        boolean rootIsApp = rootName.equals("Application") || rootComp.isInstanceOf("mx.core.Application"); //$NON-NLS-1$ //$NON-NLS-2$

        FloatPoint rootSize = determineRootItemSize();

        // Roots without an explicit width or height get room for the scrollbar on that axis.
        if ( rootComp.getPropertyValue("width") == null ) //$NON-NLS-1$
        {
            rootSize.x += m_player.getScrollbarSize(true).x;
        }
        if ( rootComp.getPropertyValue("height") == null ) //$NON-NLS-1$
        {
            rootSize.y += m_player.getScrollbarSize(false).y;
        }
        
        String widthProp = rootComp.getFilteredPropertyStringValue("width"); //$NON-NLS-1$
        // -1 means no display size has been chosen from the combo. Any other value overrides the
        // size computed above.
        if ( m_dvComboWidth != -1 )
        {
            rootSize.x = determineLength(widthProp, m_dvComboWidth, (rootIsApp ? false : true));                    
        }
        else if ( !rootIsApp && (widthProp == null || widthProp.length() == 0) )
        {
            // User has not yet picked a display size or explicit width for non-Application
            // root items, so just return an invalid value.
            rootSize.x = -1;
        }
        
        String heightProp = rootComp.getFilteredPropertyStringValue("height"); //$NON-NLS-1$
        if ( m_dvComboHeight != -1 )
        {
            rootSize.y = determineLength(heightProp, m_dvComboHeight, (rootIsApp ? false : true));
        }
        else if ( !rootIsApp && (heightProp == null || heightProp.length() == 0) )
        {
            // User has not yet picked a display size or explicit height for non-Application
            // root items, so just return an invalid value.
            rootSize.y = -1;
        }
        
        // Adjust the zoom, based on the new root view size.
        m_designEditor.adjustZoom(rootSize.x, rootSize.y);

        // Return the size.
        return rootSize;
    }

    public void setAdjustRootSize(boolean bValue)
    {
        m_adjustRootSize = bValue;
    }
    	
    /**
     * 
     * @param width
     * @param height
     */
    public void setDVComboSize(float width, float height)
    {
    	m_dvComboWidth = width;
    	m_dvComboHeight = height;
    	// Changing the display size immediately recomputes and pushes the root view size.
    	setRootViewSize();
    }
    
    /**
     * 
     * @param inParams
     */
    private void setEmptyModelSelection(ArrayList inParams)
    {
        try
        {
            String itemId = (String)inParams.get(0);
            int position = Integer.parseInt((String)inParams.get(1));
            // A negative insert position is clamped to 0 before it is converted to a selection.
            if ( position < 0 )
            {
                position = 0;
            }
            m_mxmlDoc.setEmptySelection(ipToSelection(position, itemId));
        }
        catch (Exception inEx)
        {
            MXMLPlugin.log("Failed to set empty selection", inEx); //$NON-NLS-1$
        }
    }

    public DesignModelSelection getSelectionFromCurrentIP()
    {
        // Get current IP if we are waiting on insertion.
	    return ipToSelection(m_player.getInsertPosition(), m_player.getIPContainer());
    }
    
    /**
     * 
     * @param insertPosition
     * @param containerId
     * @return
     */
    public DesignModelSelection ipToSelection(int insertPosition, String containerId)
    {
        IMXMLItem itemParent = getItem(containerId);
        return m_mxmlDoc.findInsertPosition(insertPosition, itemParent);
    }
    
    /**
     * 
     * @param params
     * @throws ModelEditException
     */
    public void moveSelection(ArrayList params) throws ModelEditException
    {
        // Get the selection
        DesignModelSelection selection = (DesignModelSelection)m_mxmlDoc.getSelectionProvider().getSelection();

        // Get the parent item.
        IMXMLItem parentItem = getItem((String)params.get(0));
        
        // If the parent isn't an IComponentInstace, then throw an Exception.
        if ( !( parentItem instanceof IComponentInstance) )
        {
            throw new ModelEditException("Parent for move selection is invalid"); //$NON-NLS-1$
        }        
        IComponentInstance parent = (IComponentInstance)parentItem;
                
        // Fetch the position (if any).
        IDesignModel.IModelPosition position;
        // A missing or empty "after" id means the item is placed at a default position in the
        // parent, not after a sibling.
        String afterId = params.size() > 1 ? (String)params.get(1) : ""; //$NON-NLS-1$
        if (afterId.length() == 0)
        {
            // Absolutely positioned parents use one fixed position. Other parents place the items
            // before the first visual child, falling back to getPosition(2) when there is none.
            if (usesAbsolutePositioning(m_designEditor, parent, null))
            {
                position = parent.getPosition(3);
            }
            else
            {
                // Insert before the first visual child, or at the start of the
                // container if there is none.
                position = parent.getPosition(2);
                List children = parent.getChildren();
                for (int i = 0; i < children.size(); i++)
                {
                    IMXMLItem child = (IMXMLItem)children.get(i);
                    if (!isVisualComponent(child))
                    {
                        continue;
                    }
                    position = ((IComponentInstance)child).getPosition(0);
                    break;
                }
            }
        }
        else
        {
            position = getItem(afterId).getPosition(1);
        }
        
        // Look for a set of locations.
        FloatPoint[] locations = (FloatPoint[])null;
        int count = selection.size();
        // Locations are used only when params holds exactly two leading entries plus an x,y pair
        // per selected item. For example, with 2 selected items: parent, after, x1, y1, x2, y2
        // gives a size of 6.
        if ( params.size()-2 == (2*count) )
        {
            // Used later.
            locations = new FloatPoint[count];
            int i;
            for (i = 0; i < count; i++)
            {
                float x = 0;
                float y = 0;
                try
                {
                    x = Float.parseFloat((String)params.get(2+(i*2)));
                    y = Float.parseFloat((String)params.get(2+(i*2)+1));
                }
                catch (NumberFormatException numE)
                { }
                locations[i] = new FloatPoint(x, y); 
            }
        }

        // Do the move of the selected items.
        moveSelection(selection, parent, position, locations);
    }
    
    /**
     * 
     * @param inSelection
     * @param inParent
     * @param inPosition
     * @param inLocations
     * @throws ModelEditException
     */
    private void moveSelection(DesignModelSelection inSelection, IComponentInstance inParent, IDesignModel.IModelPosition inPosition, FloatPoint[] inLocations) throws ModelEditException
    {
        // Get warning the user that the change in position would cause data binding to disappear
        if ( !okToChangePosition(inSelection, inLocations) )
        {
            return;
        }

        m_mxmlDoc.beginEditBatch();

        try
        {            
            // Iterate over the selection.
            Iterator iter = inSelection.iterator();
            while (iter.hasNext())
            {
                Object next = iter.next();
                if (next instanceof IComponentInstance)
                {   
                    // Perform any required adjustments to the absolute positioning attributes.
                    adjustAbsolutePositioningAttributes(inParent, (IComponentInstance)next);                    
                }
            }

            // Perform move selection to new container.
            m_mxmlDoc.moveSelection(trimSelection(inSelection, inParent), inPosition);
            
            // If we were given locations, sync them up.
            if ( inLocations != null )
            {
                int i = 0;
                iter = inSelection.iterator();
                while (iter.hasNext())
                {
                    Object next = iter.next();
                    // Locations are consumed in selection order, but only by components placed
                    // absolutely in the new parent. Other items do not advance the index.
                    if (next instanceof IComponentInstance && usesAbsolutePositioning(m_designEditor, inParent, (IComponentInstance)next))
                    {   
                        // Get the component.
                        ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)next, m_designEditor);
                        
                        // Each applyPositionChange call uses its own ConstraintsModel for that
                        // component.
                        cModel.applyPositionChange(inLocations[i].x, inLocations[i].y);

                        // Increment location counter.
                        i++;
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
     * 
     * @param inSelection
     * @param inLocations
     * @return
     */
    public boolean okToChangePosition(DesignModelSelection inSelection, FloatPoint[] inLocations)
    {
        // No locations means that we are moving items out of a layout parent.
        // So there is no loss of data binding.
        if ( inLocations == null )
        {
            return true;
        }
        
        // Check to see if the move changes data binding
        boolean okToChange = true;
        int i = 0;
        Iterator iter = inSelection.iterator();
        while (iter.hasNext())
        {
            Object item = iter.next();
            if (!(item instanceof IComponentInstance))
            {
                continue;
            }
            ConstraintsModel cModel = new ConstraintsModel((IComponentInstance)item, m_designEditor);
            
            // TODO: don't just check position, look at possible resize as well.
            okToChange = !cModel.moveWouldChangeDataBinding(inLocations[i].x, inLocations[i].y);
            i++;
            if (!okToChange)
            {
                break;
            }
        }
        
        // If we are fine, then exit.
        if (okToChange)
        {
            return okToChange;
        }
        
        // Create the dialog, and ask the user.
        Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
        DataBindingWarning dialog = new DataBindingWarning(shell);
        // Only OK allows the change. Cancel or closing the dialog returns false.
        okToChange = (dialog.open() == IDialogConstants.OK_ID);
        
        // Return the status.
        return okToChange;
    }
    
    /**
     * Adjust the selection passed by removing items that are already members of the container.
     * @param selection
     * @param newParent
     * @return new selection to move.
     */
    private DesignModelSelection trimSelection(DesignModelSelection selection, IMXMLItem newParent)
    {
        // An insertion point selection is returned unchanged.
        if (selection.isInsertionPoint())
               return selection;
   
       // When the target parent does not use absolute positioning, the whole selection is returned
       // and nothing is trimmed.
       if ( newParent instanceof IComponentInstance && 
               !usesAbsolutePositioning(m_designEditor, (IComponentInstance)newParent, null) )
               return selection;
       
       List result = new ArrayList();
       Iterator iter = selection.iterator();
       while (iter.hasNext())
       {
           IMXMLItem item = (IMXMLItem)iter.next();
           
           IMXMLItem parent = item.getParent();
           // Parents are compared by identity, not by equals.
           if (parent != newParent)
           {
               result.add(item);
           }
       }
       
       return new DesignModelSelection(result);
    }
    
    /**
     * 
     * @param argList
     * @param inSetUnchangedWidth
     * @param inSetUnchangedHeight
     */
    public void updateSize(ArrayList argList, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
    {    
        // Get the component.
        IComponentInstance component = (IComponentInstance) getItem((String)argList.get(0));
        
        // Get old size, passed to us from flash.
        FloatPoint oldSize = new FloatPoint(Float.parseFloat((String)argList.get(1)), Float.parseFloat((String)argList.get(2)));

        // Get delta size, passed to us from flash.
        FloatPoint deltaSize = new FloatPoint(Float.parseFloat((String)argList.get(3)), Float.parseFloat((String)argList.get(4)));

        // Compute the new size
        FloatPoint newSize = new FloatPoint(oldSize.x + deltaSize.x, oldSize.y + deltaSize.y);

        // Location information.
        FloatPoint newLoc = null;
        FloatPoint deltaLoc = null;
        
        // Check to see if we also have location information.
        if (argList.size() >= 6)
        {
            // Location values are read only when the optional location arguments are present.
            // Otherwise both location arguments stay null.
            newLoc = new FloatPoint(Float.parseFloat((String)argList.get(5)), Float.parseFloat((String)argList.get(6)));
            deltaLoc = new FloatPoint(Float.parseFloat((String)argList.get(7)), Float.parseFloat((String)argList.get(8)));
        }    
    
        // Set the new component bounds.        
        changeComponentBounds(component, newSize, deltaSize, newLoc, deltaLoc, inSetUnchangedWidth, inSetUnchangedHeight );
    }    
    
    /**
     * 
     * @param inComponent
     * @param inNewSize
     * @param inNewLocation
     */
    public void changeComponentBounds(IComponentInstance inComponent, FloatPoint inNewSize, FloatPoint inDeltaSize, FloatPoint inNewLocation, FloatPoint inDeltaLocation, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight)
    {   
        // Get warning the user that the change in size would cause data binding to disappear
        if ( !okToChangeSize(inComponent, inNewSize, inDeltaSize, inNewLocation, inDeltaLocation) )
        {
            return;
        }
        
        // Do the resize.
        m_mxmlDoc.beginEditBatch();        
        try
        {     
            // Get the model, and apply the bounds change.
            ConstraintsModel cModel = new ConstraintsModel(inComponent, m_designEditor);
            cModel.applyBoundsChange(inNewSize, inDeltaSize, inNewLocation, inDeltaLocation, inSetUnchangedWidth, inSetUnchangedHeight);
        }
        catch (ModelEditException inEx)
        {
            // Read-only failures are expected when editing a read-only document, so they are not
            // logged.
            if ( !inEx.isReadOnly() )
            {
                MXMLPlugin.log("Failed to change component size", inEx); //$NON-NLS-1$
            }
        }
        finally
        {
            m_mxmlDoc.endEditBatch();
        }
    }
    
    /**
     * 
     * @param inComponent
     * @param inNewSize
     * @param inDeltaSize
     * @param inNewLocation
     * @param inDeltaLocation
     * @return
     */
    public boolean okToChangeSize(IComponentInstance inComponent, FloatPoint inNewSize, FloatPoint inDeltaSize, FloatPoint inNewLocation, FloatPoint inDeltaLocation )
    {
        // Check to see if resize changes data binding
        boolean okToChange = true;
        ConstraintsModel cModel = new ConstraintsModel(inComponent, m_designEditor);  
        // Only resizes that would change data binding trigger the confirmation dialog.
        okToChange = !cModel.resizeWouldChangeDataBinding(inNewSize, inDeltaSize, inNewLocation, inDeltaLocation);
        
        // If we are fine, then exit.
        if (okToChange)
        {
            return okToChange;
        }
        
        // Create the dialog, and ask the user.
        Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
        DataBindingWarning dialog = new DataBindingWarning(shell);
        okToChange = (dialog.open() == IDialogConstants.OK_ID);
        
        // Return the status.
        return okToChange;
    }
	
	/**
     * Go to source for the selected item, or edit its label or text in place.
     */
    public void openComponent(ArrayList argList, boolean bEditLabel)
    {
    	// get the mxmlItem we are supposed to open
    	String itemID 		= null;
    	IMXMLItem mxmlItem  = null;
    	// Only the first IMXMLItem in the selection is used. mxmlItem stays null when there is
    	// none.
    	DesignModelSelection selection= (DesignModelSelection)m_mxmlDoc.getSelectionProvider().getSelection();
    	Iterator iter = selection.iterator();
    	while (iter.hasNext()) {
    		Object next = iter.next();
    		if (next instanceof IMXMLItem) {
    			mxmlItem = (IMXMLItem)next;
    			break;
    		}    		
    	}
    	
    	// get the model associated with mxmlItem
    	IMXMLModel mxmlModel = getModelFromMXMLItem(mxmlItem);
    	
    	if (mxmlItem != null)
    		itemID = getId(mxmlItem);
    	
    	IClass tagClass = null;
    	String compFilePath = null;
    	
    	// A component without a model of its own: open the file of its class,
    	// unless that class comes from a SWC.
    	if (mxmlModel == null && mxmlItem instanceof IComponentInstance )
    	{
	    	// Code model classes are read only while holding the CMFactory lock.
	    	synchronized (CMFactory.getLockObject())
	        {
	    		tagClass = ((IComponentInstance)mxmlItem).getCodeModelClass();
		    	compFilePath = tagClass.getContainingFilePath();
		    	
		    	// A class inside a SWC has no source file to open. Such items fall through to the
		    	// in-place edit path below.
		    	if (compFilePath.indexOf(".swc") == -1)
		    	{
		    		EditorUtility.openEditorForFilePath(compFilePath, 0, 0);
		    		return;
		    	}
	        }
    	}
    	
    	
    	// If bEditLabel is true, or the item has no model of its own or belongs
    	// to the main document, we are not trying to navigate to a file...
    	// rather we want to edit a property label or text...so just create an edit box.
    	if (bEditLabel || mxmlModel == null || mxmlModel == m_mxmlDoc ) 
    	{
    		// argList must hold at least the x and y of the click. Otherwise no editor is shown.
    		if (argList != null && argList.size() > 1)
    		{
				if (mxmlItem instanceof IComponentInstance)
		    	{
					showPopUpEditor(itemID, (IComponentInstance)mxmlItem, argList);
		    	}
    		}
	    	return;
    	}
    		
    	// For this comp get the source file and open it.
    	IFile	compFile = null;
    	if (mxmlModel != null)
    	{
    		compFile =  mxmlModel.getTextProvider().getFile();
    	}

		// An editor is opened only for a file that still exists on disk. Open failures are logged,
		// not thrown.
		if (compFile != null && compFile.exists())
		{
			// Open a code view for the given file using IDE. 
			IWorkbench wb = PlatformUI.getWorkbench();
		    IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
		    IWorkbenchPage page = win.getActivePage();
		    try 
		    {				    	
		    	IDE.openEditor(page, compFile, true);
		    } 
		    catch (PartInitException e1) 
		    {
		    	MXMLPlugin.log("BlueBox.openComponent() problem with IDE.openEditor", e1);
		    }
		}
    }
    
    private void showPopUpEditor(String itemID, IComponentInstance mxmlItem, ArrayList argList) 
    {
    	String editFieldObj = "";
		Composite dvWidget = m_player.getSWTFlashPlayerWidget();
    	Point location = dvWidget.getLocation();
    	Point cornerPt = dvWidget.toDisplay(location);
    	
		// The player passes the click point as float strings. Each is rounded to whole pixels, so
		// "12.6" becomes 13.
		int px = Math.round(Float.parseFloat((String)argList.get(0)));
		int py = Math.round(Float.parseFloat((String)argList.get(1)));
		
		String[] editField = null;
		editFieldObj = m_player.getEditField(itemID, px, py);	

		
		editField = editFieldObj.split(",");
		
		// The player returns a comma-separated record. Field 0 is the property name, fields 2 and
		// 3 the position, 4 the width, 5 the height and 6 the multi-line flag. An empty record,
		// too few fields or "undefined" in field 1 means there is nothing to edit here.
		if (editFieldObj.length() == 0  || editField.length < 6 || editField[1].equals("undefined") )
    	{
    		return; // nothing to edit
    	}
						
		IProperty prop = mxmlItem.getChildProperty(editField[0]);	
		String propValue = IMXMLConstants.emptyString;
		if (prop != null && prop.getValue() instanceof String)
		{
			propValue = (String)(prop.getValue());
		}
		
		try 
		{
			// Field offsets are added to the widget's display corner to get screen coordinates.
			// For example, x 10 on a corner at 300 gives 310.
			int ipx = Math.round(Float.parseFloat(editField[2])) + cornerPt.x;
			int ipy = Math.round(Float.parseFloat(editField[3])) + cornerPt.y;
			// These are kept so that widgetSelected knows which item and property to write when
			// editing ends.
			m_editFieldObj = editFieldObj;
			m_editFieldItem = mxmlItem;
			
			// A single-line editor uses a fixed height of 20. A multi-line editor takes its height
			// from field 5.
			int iheight = 20;
			if (editField[6].equals("true"))
			{
				m_popUpLabel = new PopUpLabel(dvWidget, SWT.MULTI);			
				iheight = Math.round(Float.parseFloat(editField[5]));
			}
			else
			{
				m_popUpLabel = new PopUpLabel(dvWidget, SWT.SINGLE);					
			}
			
			Point point = new Point(ipx, ipy);
			
			// Subtracting the widget location turns the screen point back into coordinates
			// relative to the widget's own location.
			Rectangle rect = new Rectangle(point.x-location.x,
										   point.y-location.y,
										   Math.round(Float.parseFloat(editField[4])),
										   iheight);
			
			m_popUpLabel.addSelectionListener(this);
			m_popUpLabel.addTraverseListener(this);
			m_popUpLabel.setLabel(propValue);	
			
			// Resize handles stay hidden while the popup is open. widgetSelected and Escape turn
			// them back on.
			m_player.showResizeHandles(false);
			m_popUpLabel.open(rect);
		} 	
		catch (Exception e2)
		{
			MXMLPlugin.log("Problem with popup editor", e2);
		}			
    }
    
    public void keyTraversed(TraverseEvent e)
	{
		if (e.detail == SWT.TRAVERSE_ESCAPE )
		{
			m_player.showResizeHandles(true);
			e.doit = true;
		}

	}
	
	// This is called when we end editting the Label or text Field in 
	// the popup editor	
	public void widgetSelected(SelectionEvent e) {
		m_player.showResizeHandles(true);
		if (m_editFieldItem != null)
		{	
			String editFieldObj = "";			
			String editFieldName = "";
			String[] editField = null;
			editFieldObj = m_editFieldObj;
			editField = editFieldObj.split(",");
			editFieldName = editField[0];
			if (!editFieldName.equals("") && e.widget instanceof Text)
			{
				try 
				{
					Text txt = (Text) e.widget;
					String allText = txt.getText();
					// when read back and new line was used it 
					// was possible to have both "\r" and "\n" which
					// just use "\n" instead
					allText = allText.replaceAll("\r\n", "\n");
					// Empty text removes the property rather than storing an empty string.
					if ( allText.equals("") )
					{									
						if (m_editFieldItem.getProperty(editFieldName) != null) 
							m_editFieldItem.getProperty(editFieldName).remove();
					}
					else
					{
						m_editFieldItem.setProperty(editFieldName, allText);	
					}
				}
				catch (ModelEditException mex)
				{
					// Edits refused because the document is read-only are expected and are not
					// logged.
					if (!mex.isReadOnly())
			    		MXMLPlugin.log("Problem changing label or text property", mex);				
				}	

			}
		}
		// The pending edit state is cleared so that a later selection event cannot write into a
		// stale item.
		m_popUpLabel.close();
		m_editFieldObj = null;
		m_editFieldItem = null;
	}

	public void widgetDefaultSelected(SelectionEvent e) 
	{
		// Enter commits the same way as a selection, then gives focus back to the design editor.
		widgetSelected(e);
		m_designEditor.setFocus();
	}

    public void selectAll()
    {
    	m_mxmlDoc.selectAll();
    }
    
    private ITagInformationIndex getTagInformationIndex()
	{
		return ModelUtils.getTagInfoIndex(m_mxmlDoc.getTextProvider().getFile());
	}
    /**
     * Returns null until the manager has been assigned.
     */
    public EmbedInstanceManager getEmbedInstanceManager() {return m_embedInstanceManager;}

	public void enterDragInsert(ComponentInsertParams data) 
	{
		String initObj = createInitObj(data);
		ComponentDescriptor compDesc = data.getComponentDescriptor();
		String componentName = compDesc.getName();
		String extensionName = null;
		synchronized (CMFactory.getLockObject()) 
		{
			IClass compClass = compDesc.getComponentClass();
			if ( compClass == null )
			{
				ITagInformationIndex tagInfoIndex = this.getTagInformationIndex();
				ITagInformation tagInfo = tagInfoIndex.getTagInformation(compDesc.toFullName());
				if ( tagInfo != null )
				{
					compClass = tagInfo.getClassForTag();
					// The class found through the tag index is stored on the descriptor, so later
					// lookups skip the index.
					compDesc.setComponentClass(compClass);
				}
			}
			if ( compClass != null )
			{
				componentName = compClass.getQualifiedName();
				extensionName = m_componentExtensionMap.getExtensionName(componentName);
				// With no registered extension, the class itself is examined. names[0] is the
				// extension name and names[1] the component name to use.
				if ( extensionName == null && compClass != null )
				{
					String names[] = getExtensionForClass( compClass, componentName );
					extensionName = names[0];
					componentName = names[1];
				}
			}
		}

		if ( extensionName == null )
		{
			// A component with no class or no extension is inserted under the extension name
			// "NOT_VISUAL".
			extensionName = "NOT_VISUAL"; //$NON-NLS-1$
		}
		
		m_player.enterDragInsert(componentName, initObj, extensionName);
	}

	public String createInitObj(ComponentInsertParams data)
	{
		// This builds a single element such as <obj label:String="Button" />. When no variable
		// matches, the type appends as the text "null".
		StringBuffer obj = new StringBuffer("<obj"); //$NON-NLS-1$
	    ComponentDescriptor component = data.getComponentDescriptor();
	    IDefaultAttribute[] defaultAttributes = component.getDefaultAttributes();

	    for (int i = 0; i < defaultAttributes.length; i++)
	    {
	        IDefaultAttribute attr = defaultAttributes[i];
	        String value = attr.getValue();
	        
	        obj.append(new StringBuffer(" ").append(attr.getName()).append(":"));  //$NON-NLS-1$//$NON-NLS-2$
	        obj.append(getPropertyType(data.getComponent().toFullName(), attr.getName()));
	        obj.append(new StringBuffer("=\"").append(value).append("\"")); //$NON-NLS-1$//$NON-NLS-2$
	    }

	    obj.append(" />"); //$NON-NLS-1$
	    return obj.toString();
	}

	private String getPropertyType(XMLName componentName, String propertyName) 
	{
	    String propTypeResult;
	    synchronized(CMFactory.getLockObject())
	    {
			ITagInformationIndex tagInfoIndex = this.getTagInformationIndex();
			ITagInformation tagInfo = tagInfoIndex.getTagInformation(componentName);
			IClass iClass = (tagInfo == null) ? null : tagInfo.getClassForTag();
			String propType = null;		
			
			if (iClass != null)
	        {
	            // walk up the heirarchy of the class and look through all of the variables	            
				ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter(
						iClass, ASDefinitionFilter.ClassificationValue.VARIABLES, false);
				IDefinition[] variables = iClass.getAllMembers(filter);
	            if (variables != null)
	            {
		            for (int i = 0; i < variables.length; i++)
		            {
		            	if (variables[i] instanceof IVariable)
		            	{
			                IVariable variable = (IVariable)variables[i];
		
			                if (propertyName.equals(variable.getName()))
			                {	               
			                	String shortVariableType = variable.getVariableType();                	
			                	int dotIndex = shortVariableType.lastIndexOf('.');                	
			                	//return the string for the type with package path names for now. There is a problem with the 
			                	// auto add tags when the fq type names are not used.
			                	 if (dotIndex != -1) 
			                		shortVariableType.substring(dotIndex+1);
			                	 propType = shortVariableType;
			                }
		            	}
		            }
	            }
	        }	
			// Gives the type of the last member variable whose name matches, or null when the tag
			// or variable is not found.
			propTypeResult = propType;
		};
		return propTypeResult;
	}
	
	 public boolean trackDragInsert(int x, int y) 
	 {
		return m_player.trackDragInsert(x,y);
	}
	
	public int getMXMLItemCount()
	{
		// Returns 0 while the item map has not been built yet.
		return m_MXMLItemToMXMLIDMap != null? m_MXMLItemToMXMLIDMap.size() : 0;
	}

	public IActionScriptProject getProject()
    {
        IActionScriptProject myProject = null;
        ITextProvider textProvider = m_mxmlDoc.getTextProvider();
        if (textProvider != null) 
        {
            IFile file = textProvider.getFile();
            if (file !=null)
            {
                myProject = ActionScriptCore.getProject(file);    
            }
        }
        return myProject;
    }
	
	public class PlayerCallbacks
    {
        public void selectItems(ArrayList inParams)
        {
        	selectItemsLater(inParams);
        }
        
        public void selectItemsNow(ArrayList inParams)
        {
        	BlueBox.this.selectItems(inParams);
        }
        
        public void setEmptyModelSelection(ArrayList inParams) 
        {
        	BlueBox.this.setEmptyModelSelection(inParams);
		}        
        
        public void updateSize(ArrayList inParams)
        {
            BlueBox.this.updateSize(inParams, false, false);        	
        }
    
        /**
         * Delete the selection
         */
        public void deleteSelection(ArrayList inParams)
        {
            BlueBox.this.deleteSelection();
        }
        public void moveSelection(ArrayList inParams) throws ModelEditException
        {
        	BlueBox.this.moveSelection(inParams);
        }
        
        public void designViewComplete(ArrayList inParams)
        {
    		// First-completion work (sizing the root view and notifying the editor) runs once. It
    		// is deferred while a drag move or insert is in progress.
    		if( !m_player.isDragMoveOrInsertInProgress() && !m_dvComplete )
    		{
    			adjustRootViewSize();
    			m_dvComplete = true;
    			m_designEditor.getMXMLEditor().notifyDesignViewReady();
    		}
    		
            // A pending selection centering takes precedence over a pending point. Point (0,0)
            // means no point is pending, and each request is reset once used.
            if (m_designEditor.m_centerSelection)
            {
            	m_designEditor.centerSelection();
            	m_designEditor.m_centerSelection = false;
            }
            else if (!m_designEditor.m_centerPoint.equals(new Point(0,0)))
            {
            	m_designEditor.centerXY(m_designEditor.m_centerPoint.x, m_designEditor.m_centerPoint.y);
            	m_designEditor.m_centerPoint = new Point(0,0); 
            } 
        }
        
        // When a View is added to a ViewStack in design view.
        public String navAddView(ArrayList inParams) throws ModelEditException
        {
        	String retValue = "false"; //$NON-NLS-1$
        	// Parameters are the item id, an optional parent id and an optional after id. Missing
        	// ones become "".
        	if (inParams.size() > 0)
        	{
        		String itemId = (String) inParams.get(0);
        		String parentId = inParams.size() > 1? (String) inParams.get(1) : ""; //$NON-NLS-1$
        		String afterId = inParams.size() > 2? (String) inParams.get(2) : ""; //$NON-NLS-1$
        		IMXMLItem mxmlItem = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(itemId);
        		
        		// Dialog needs some context about what is selected ie: what are we going to add a view too?
        		
        		// Show the dialog so the user can choose a component for the view.
        		String itemID = null;
        		ArrayList selectedItems = m_player.getSelectedItems();
        		if (selectedItems != null && selectedItems.size() > 0)
        			itemID = (String)selectedItems.get(0);
        		
        		IMXMLItem selectedItem = getItem(itemID);        		
              
                Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
                // The dialog is told whether the item is itself the parent it would be added to.
                NavAddDialog dialog = new NavAddDialog(shell, m_designEditor, m_mxmlDoc, itemId.equals(parentId), mxmlItem, selectedItem);
                if (dialog.open() == Dialog.OK)
                {

            		XMLName component = dialog.getComponentClassname();
            		String panelLabel = dialog.getPanelLabel();
            	   	IComponentInstance viewStack = dialog.getViewStackRef();
            	   	String viewStackId = "";
            	   	if (viewStack != null)
            	   	{
	           	    	// A view stack chosen in the dialog replaces the parent id passed by the
	           	    	// player.
	           	    	parentId = getId(viewStack);
	           	    	viewStackId = dialog.getViewStackId();
            	   	}

            	    // only insert when there is a parent to add the view to
	           	    if (!parentId.equals(""))
	           	    {
		           	    DesignModelSelection insertWhere = null;
		           	    
	           	    	// Without an after id, the view goes after the last child of the view
	           	    	// stack, or in as its first child when it has none. With an after id, it
	           	    	// goes right after that item.
	           	    	if (afterId.equals(""))
	           	    	{
	           	    		IMXMLItem viewStackItem = null;
	           	    		if (viewStackId != null)
								viewStackItem = m_mxmlDoc.findItemByID(viewStackId);

	           	    		if (viewStackItem != null)
	           	    		{	           	    		
				            	List viewStackChildren = viewStackItem.getNonPropertyChildren();
				           	    IMXMLItem lastChild = null;
				           	    if (viewStackChildren.size() > 0)
				           	    {
				           	    	lastChild = (IMXMLItem)viewStackChildren.get((viewStackChildren.size()-1));
				           	    	insertWhere = new DesignModelSelection(lastChild, true);
				           	   	}
				           	    else
				            		insertWhere = new DesignModelSelection(viewStackItem, false);
	           	    		}
		           	    	else 
		           	    	{
	           	    			insertWhere = new DesignModelSelection((IMXMLItem)m_MXMLIDToMXMLItemMap.get(parentId),false);
		           	    	}					   
	           	    	} 				   
	           	    	else
	           	    	{
	                   	insertWhere = new DesignModelSelection((IMXMLItem)m_MXMLIDToMXMLItemMap.get(afterId),true);
	           	    	}
	                 
	       			// begin transaction
	           	    m_mxmlDoc.beginEditBatch();
	           	    try
	           	    {
	           	    	// update NavigatorPane's dataProvider property
           	    		if ( !viewStackId.equals("") && selectedItem != null )
           	    			((IComponentInstance)selectedItem).setProperty("dataProvider", viewStackId); //$NON-NLS-1$
	           	    	
                        IComponentInstance result = m_mxmlDoc.newComponentInstance(component, insertWhere, 2);            	    

	                    if (result != null)
	                    {
				            result.setProperty("label", panelLabel); //$NON-NLS-1$
	                        result.setProperty("width", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
	                        result.setProperty("height", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
	                        selectOneItem(result);
	                    }
	   		   	   	}		            	    
	   		   	   	finally
	   		   	   	{
		          	    m_mxmlDoc.endEditBatch();
	   		   	   	}
	           	    // "true" is returned whenever a parent existed, even if no instance was
	           	    // created.
	           	    retValue = "true"; //$NON-NLS-1$
	           	   }
               }
        	}

    		return retValue;        	
        }
        
        // delete selected View from ViewStack in design view.
        public String navDelView(ArrayList inParams)
        {
        	String retValue = "false"; //$NON-NLS-1$

        	// inParams must contain at least the component id.
        	String compId = (String) inParams.get(0);
        	IMXMLItem item = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(compId);
            // Make sure this item exists
            if (item != null)
            {
                // The root item is never deleted.
                DesignModelSelection deleteNavigatorPane = new DesignModelSelection(item);
                // The root item is never deleted.
                if (deleteNavigatorPane.getFirstElement() != m_mxmlDoc.getRoot())
                {
                	doDeleteItems(deleteNavigatorPane);
                	retValue = "true"; //$NON-NLS-1$
                }
            }
        	return retValue;
        }
        
        // create children of selected View from ViewStack in design view.
        public void navShowView(ArrayList inParams)
        {
        	String viewId = (String) inParams.get(0);
        	IMXMLItem view = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(viewId);
            // Only component instances get their lazily created children added.
            if (view instanceof IComponentInstance)
            	addLazyChildren((IComponentInstance)view, viewId);
        }

        public String addSingleConstraintColumn (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String itemId = (String) inParams.get(0);
                String colId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                String width = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String beforeID = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String selectNewlyCreated = inParams.size() > 4 ? (String) inParams.get(4) : "";
                // An unknown itemId gives a null container, and the next line throws
                // NullPointerException. This happens before the batch opens, so no endEditBatch is
                // needed.
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintColumns");                 
                m_mxmlDoc.beginEditBatch();
            
                try
                {
            	    if (array != null)
            	    {
            		    XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintColumn");
                        IMXMLItem before = null;
                        // Uses reference comparison, so only the literal "" default set above
                        // counts as absent. An empty string passed in by the caller is a different
                        // object, so it still gets looked up in the map.
                        if (beforeID != "")
                            before = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(beforeID);
                        
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, before, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", colId);
                                // Reference comparison: only the "" default left by a missing
                                // argument skips the width. An empty width passed in by the caller
                                // still gets set.
                                if (width != "")
                                {
                                    tagResult.setProperty("width", width);
                                }
                            }
                            if (selectNewlyCreated.equals("true"))
                                selectOneItem(tagResult);
                            else
                            {
                                // When the new column is not selected, selection moves to the item
                                // just before it. This needs a non-null tagResult, so a null
                                // result from newComponentInstance throws here and is caught
                                // below.
                                IDesignItem prev = tagResult.getPrevSibling();
                                if (prev instanceof IMXMLItem)
                                    selectOneItem((IMXMLItem)prev);
                            }
                            // Runs inside the edit batch, so any changes it makes are applied
                            // together with the new column.
                            verifyChildConstraints(tagResult, container, "ConstraintColumn");
                        } 
                        catch (Exception e) 
                        {
                            e.printStackTrace();
                        }
            	    }                	
            	}
                finally
                {
            	    // Closes the batch even when the map lookup or an insert throws, so the model
            	    // is never left in an open batch.
            	    m_mxmlDoc.endEditBatch();
                }
                // Returns "true" for any non-empty argument list, even when the container has no
                // constraintColumns array or the insert failed. It returns "false" only when no
                // arguments are given.
                retValue = "true";
            }
            return retValue;
        }
        
        /**
         * Arguments: updated column id, attribute, value, container id, new column id, new width,
         * before-id, select flag. The attribute update and the insert happen in one edit batch, so
         * they are applied as a single change.
         */
        public String addColumnAndUpdateAnotherColumn (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String updatedColID = (String) inParams.get(0);
				String attribute = inParams.size() > 1 ? (String) inParams.get(1) : "";
				String value = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String itemId = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String newColId = inParams.size() > 4 ? (String) inParams.get(4) : "";
                String newColWidth = inParams.size() > 5 ? (String) inParams.get(5) : "";
                String beforeID = inParams.size() > 6 ? (String) inParams.get(6) : "";
                String selectNewlyCreated = inParams.size() > 7 ? (String) inParams.get(7) : "";
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintColumns");                 
                m_mxmlDoc.beginEditBatch();
            
                try
                {
                    // Builds the (id, attribute, value) list in the same order setItemAttribute
                    // takes from the player. The update is made first, so it is part of the same
                    // batch as the new column.
                    ArrayList arr = new ArrayList();
                    arr.add(updatedColID);
                    arr.add(attribute);
                    arr.add(value);
                    setItemAttribute(arr);
                    
                    if (array != null)
                    {
                        XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintColumn");
                        
                        IMXMLItem before = null;
                        if (beforeID != "")
                            before = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(beforeID);
                        
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, before, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", newColId);
                                if (newColWidth != "")
                                {
                                    tagResult.setProperty("width", newColWidth);
                                }
                            }
                            if (selectNewlyCreated.equals("true"))
                                selectOneItem(tagResult);
                            else
                            {
                                IDesignItem prev = tagResult.getPrevSibling();
                                if (prev instanceof IMXMLItem)
                                    selectOneItem((IMXMLItem)prev);
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintColumn");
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
                retValue = "true";
            }
            return retValue;
        }
        
        /**
         * Works like addColumnAndUpdateAnotherColumn but on constraintRows, and sets height
         * instead of width.
         */
        public String addRowAndUpdateAnotherRow (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String updatedRowID = (String) inParams.get(0);
				String attribute = inParams.size() > 1 ? (String) inParams.get(1) : "";
				String value = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String itemId = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String newRowId = inParams.size() > 4 ? (String) inParams.get(4) : "";
                String newRowHeight = inParams.size() > 5 ? (String) inParams.get(5) : "";
                String beforeID = inParams.size() > 6 ? (String) inParams.get(6) : "";
                String selectNewlyCreated = inParams.size() > 7 ? (String) inParams.get(7) : "";
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintRows");                 
                m_mxmlDoc.beginEditBatch();
                
                try
                {
                    ArrayList arr = new ArrayList();
                    arr.add(updatedRowID);
                    arr.add(attribute);
                    arr.add(value);
                    setItemAttribute(arr);
                    
                    if (array != null)
                    {
                        XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintRow");
                        IMXMLItem before = null;
                        if (beforeID != "")
                            before = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(beforeID);
                        
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, before, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", newRowId);
                                if (newRowHeight != "")
                                {
                                    tagResult.setProperty("height", newRowHeight);
                                }
                            }
                            if (selectNewlyCreated.equals("true"))
                                selectOneItem(tagResult);
                            else
                            {
                                IDesignItem prev = tagResult.getPrevSibling();
                                if (prev instanceof IMXMLItem)
                                    selectOneItem((IMXMLItem)prev);
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintRow");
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
                retValue = "true";
            }
            return retValue;
        }
        
        /**
         * Adds two columns with no before-item and selects the first one. Each column's
         * constraints are checked right after it is inserted. If one insert returns null, the
         * setters are skipped but verifyChildConstraints is still called with null.
         */
        public String addTwoConstraintColumns (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String itemId = (String) inParams.get(0);
    			String colId = inParams.size() > 1 ? (String) inParams.get(1) : "";
    			String width = inParams.size() > 2 ? (String) inParams.get(2) : "";
    			String secondColId = inParams.size() > 3 ? (String) inParams.get(3) : "";
    			String secondColWidth = inParams.size() > 4 ? (String) inParams.get(4) : "";
                
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintColumns");                 
                m_mxmlDoc.beginEditBatch();
                
                try
                {
            	    if (array != null)
            	    {
            		    XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintColumn");
                        try 
                        {
                            // Passing null for before puts both columns in the position
                            // newComponentInstance chooses when no anchor is given.
                            IComponentInstance tagResult = array.newComponentInstance(fullName, null, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", colId);
    
                                if (width != "")
                                {
                                    tagResult.setProperty("width", width);
                                }
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintColumn");
                            
                            IComponentInstance tagResult2 = array.newComponentInstance(fullName, null, 0);
                            if (tagResult2 != null)
                            {
                                tagResult2.setProperty("id", secondColId);

                                if (secondColWidth != "")
                                {
                                    tagResult2.setProperty("width", secondColWidth);
                                }
                            }
                            verifyChildConstraints(tagResult2, container, "ConstraintColumn");

                            if (tagResult != null)
                                selectOneItem(tagResult);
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
                retValue = "true";
            }
            return retValue;
        }
    	
        /**
         * The row version of addSingleConstraintColumn: arguments are container id, row id,
         * height, before-id, select flag.
         */
        public String addSingleConstraintRow (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String itemId = (String) inParams.get(0);
                String rowId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                String height = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String beforeID = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String selectNewlyCreated = inParams.size() > 4 ? (String) inParams.get(4) : "";
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintRows");                 
                m_mxmlDoc.beginEditBatch();
                
                try
                {
            	    if (array != null)
            	    {
            		    XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintRow");
                        IMXMLItem before = null;
                        if (beforeID != "")
                            before = (IMXMLItem) m_MXMLIDToMXMLItemMap.get(beforeID);
                        
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, before, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", rowId);
                                if (height != "")
                                {
                                    tagResult.setProperty("height", height);
                                }
                            }
                            if (selectNewlyCreated.equals("true"))
                                selectOneItem(tagResult);
                            else
                            {
                                IDesignItem prev = tagResult.getPrevSibling();
                                if (prev instanceof IMXMLItem)
                                    selectOneItem((IMXMLItem)prev);
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintRow");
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
                retValue = "true";
            }
            return retValue;
        }
    	  
        /**
         * The row version of addTwoConstraintColumns. The first new row is selected at the end.
         */
        public String addTwoConstraintRows (ArrayList inParams)
        {
            String retValue = "false";
            if (inParams.size() > 0)
            {
                String itemId = (String) inParams.get(0);
                String rowId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                String height = inParams.size() > 2 ? (String) inParams.get(2) : "";
                String secondRowId = inParams.size() > 3 ? (String) inParams.get(3) : "";
                String secondItemHeight = inParams.size() > 4 ? (String) inParams.get(4) : "";
                IComponentInstance container = (IComponentInstance) m_MXMLIDToMXMLItemMap.get(itemId);
                IArray array = null;
                array = container.getArrayAccessor("constraintRows");                 
                m_mxmlDoc.beginEditBatch();
                
                try
                {
                    if (array != null)
                    {
                        XMLName fullName = new XMLName("http://www.adobe.com/2006/mxml", "ConstraintRow");
                        try 
                        {
                            IComponentInstance tagResult = array.newComponentInstance(fullName, null, 0);
                            if (tagResult != null)
                            {
                                tagResult.setProperty("id", rowId);
    
                                if (height != "")
                                {
                                    tagResult.setProperty("height", height);
                                }
                            }
                            verifyChildConstraints(tagResult, container, "ConstraintRow");
                            
                            IComponentInstance tagResult2 = array.newComponentInstance(fullName, null, 0);
                            if (tagResult2 != null)
                            {
                                tagResult2.setProperty("id", secondRowId);

                                if (secondItemHeight != "")
                                {
                                    tagResult2.setProperty("height", secondItemHeight);
                                }
                            }
                            verifyChildConstraints(tagResult2, container, "ConstraintRow");
                            
                            if (tagResult != null)
                                selectOneItem(tagResult);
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
                retValue = "true";
            }
            return retValue;
        }   	  
        
        public void warnAgainstContentSizeColumn (ArrayList inParams)
        {
            // The default button is index 1 (Cancel), so pressing Enter or closing the dialog does
            // not make the change.
            MessageDialog dialog = new MessageDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("BlueBox.ChangingToContentSizeColumnWithNoChildrenTitle"), 
                    null,
                    Messages.getString("BlueBox.ChangingToContentSizeColumnWithNoChildren"), 
                    MessageDialog.WARNING,
                    new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 1);
            // Index 0 is the OK label in the button array above.
            if (dialog.open() == 0) 
            { // OK SELECTED
                if (inParams.size() > 0)
                {
                    String colId = (String) inParams.get(0);
                    String parentId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                    // Deferred with asyncExec so the toggle runs after this player callback has
                    // returned, not inside it.
                    toggleColumnToContentLater(colId, parentId);
                }
            }
        }

        private void toggleColumnToContentLater (final String colId, final String parentId)
        {
            // m_player must be non-null here, since its widget's display is used for scheduling.
            Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
            display.asyncExec(new Runnable() 
            {
                public void run ()
                {
                    // The player may be gone by the time the deferred runnable runs, so check
                    // again.
                    if (m_player == null)
                        return;
                    
                    m_player.toggleColumnToContent(colId, parentId);
                }           
            });
        }
        
        private void toggleRowToContentLater (final String rowId, final String parentId)
        {
            Display display = m_player.getSWTFlashPlayerWidget().getDisplay();
            display.asyncExec(new Runnable() 
            {
                public void run ()
                {
                    if (m_player == null)
                        return;
                    
                    m_player.toggleRowToContent(rowId, parentId);
                }           
            });
        }
        
        public void warnAgainstContentSizeRow (ArrayList inParams)
        {
            MessageDialog dialog = new MessageDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    Messages.getString("BlueBox.ChangingToContentSizeRowWithNoChildrenTitle"), 
                    null,
                    Messages.getString("BlueBox.ChangingToContentSizeRowWithNoChildren"), 
                    MessageDialog.WARNING,
                    new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 1);
            if (dialog.open() == 0) 
            { // OK SELECTED
                if (inParams.size() > 0)
                {
                    String rowId = (String) inParams.get(0);
                    String parentId = inParams.size() > 1 ? (String) inParams.get(1) : "";
                    toggleRowToContentLater(rowId, parentId);
                }
            }
        }
        
        public void changeCursor(ArrayList inParams)
        {        
            if (inParams.size() > 0)
                m_designEditor.updateCursor((String)inParams.get(0));
        }
        
        public String autoScroll (ArrayList inParams)
        {
        	// The flag is true only while the player call is in progress. It is not reset if
        	// autoScroll throws.
        	m_autoScrolling = true;
        	// Expects at least two arguments. With fewer, get throws IndexOutOfBoundsException.
        	String retValue = m_player.autoScroll((String)inParams.get(0), (String)inParams.get(1));
        	m_autoScrolling = false;
            return retValue;
        }
    
        public void dragOver (ArrayList inParams)
        {
            m_designEditor.dragOverDesignView();
        }

        public void designViewInitialized (ArrayList inParams)
        {
            designSwfLoaded();
        }
        
        public void libraryPathSwfsLoaded (ArrayList inParams)
        {
            BlueBox.this.libraryPathSwfsLoaded();
        }
        
        public void embeddedAssetsSwfLoaded (ArrayList inParams)
        {
            BlueBox.this.embeddedAssetsSwfLoaded();            
        }
        
        public void showContextMenu (ArrayList inParams)
        {
            m_designEditor.showContextMenu(true, inParams);
        }

        public void suppressContextMenu (ArrayList inParams)
        {
            if (inParams.size() > 0)
            {
                String suppress = (String)inParams.get(0);
                // Any value other than "true" (ignoring case and surrounding spaces) turns
                // suppression off.
                m_suppressContextMenu = suppress.trim().equalsIgnoreCase("true");
            }
        }
        
        public void exitExpandedContainersMode (ArrayList inParams)
        {
        	m_designEditor.containersNotExpanded();
        }
        
        public boolean getSnappingPreference (ArrayList inParams)
        {
        	MXMLPlugin plugin = MXMLPlugin.getDefault();
        	return plugin.getPluginPreferences().getBoolean("snapping");
        }
    
        public boolean getConstraintsPreference (ArrayList inParams)
        {
            MXMLPlugin plugin = MXMLPlugin.getDefault();
            return plugin.getPluginPreferences().getBoolean("constraints");
        }
    
        public void reportInternalError (ArrayList inParams)
        {
            BlueBox.this.reportInternalError(inParams);
        }
        
        public void errorStateClicked (ArrayList inParams)
        {
        	BlueBox.this.errorStateClicked();
        }
        
        public String getCantInsertText (ArrayList inParams)
        {
        	return Messages.getString("BlueBox.CantInsertIntoCustomComponent");
        }
        
        public void zoomIn (ArrayList inParams)
        {
            // Both arguments must be integer strings. Otherwise parseInt throws
            // NumberFormatException. zoomOut uses the same arguments with false.
            m_designEditor.zoomIn(true, Integer.parseInt((String)inParams.get(0)), Integer.parseInt((String)inParams.get(1)));
        }
        
        public void zoomOut (ArrayList inParams)
        {
            m_designEditor.zoomIn(false, Integer.parseInt((String)inParams.get(0)), Integer.parseInt((String)inParams.get(1)));
        }
        
        public String adjustSourceURL (ArrayList inParams)
        {
            String adjustedURL = BlueBox.this.fixURLPaths((String)inParams.get(0));
            // this URL may or may not reference a file that exists,
            // so return it only if the file is there
            try 
            {
                File sourceFile = null;
                // Only macosx and win32 build a File. On any other OS sourceFile stays null and
                // the empty string is returned.
                if (Platform.getOS().equals("macosx"))
                {
                    // On macosx the path is escaped and parsed as a URI, so File gets a file URI.
                    // A malformed or non-file URI throws, is logged, and leads to the empty
                    // string.
                    adjustedURL = URIEscaper.escape(adjustedURL);
                    sourceFile = new File(new URI(adjustedURL));
                }
                else if (Platform.getOS().equals("win32"))
                {
                    sourceFile = new File(adjustedURL);
                }                
                if (sourceFile != null && sourceFile.exists())
                {
                    return adjustedURL;
                }
            } 
            catch (Exception ex) 
            {
                MXMLPlugin.log("BlueBox couldn't adjustSourceURL: " + adjustedURL, ex);
            }            
            // Returned both when the file is missing and when resolving it failed.
            return IMXMLConstants.emptyString;
        }
            
        public void refreshItem (ArrayList inParams)
        {
            BlueBox.this.refreshItem((String) inParams.get(0));
        }
        
        public void handleDoubleClick (ArrayList inParams)
        {
            // Opens the component only when the editor mode is 0. Double-clicks in any other mode
            // are ignored.
            if (m_designEditor.getMode() == 0)
                openComponent(inParams, false);
        }
        
        public void setBatchAttributes (ArrayList inParams)
        {
            BlueBox.this.setBatchAttributes(inParams);
        }
        
        /**
         * Forwards to the outer class. The add-and-update methods also call it with an (id,
         * attribute, value) list.
         */
        public void setItemAttribute (ArrayList inParams)
        {
            BlueBox.this.setItemAttribute(inParams);
        }
        
        public void unSetAttribute (ArrayList inParams)
        {
            BlueBox.this.unSetAttribute(inParams);
        }
	}
}
