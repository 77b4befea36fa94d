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
}
