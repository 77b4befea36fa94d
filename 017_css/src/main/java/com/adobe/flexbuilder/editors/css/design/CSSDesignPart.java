package com.adobe.flexbuilder.editors.css.design;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designview.DesignViewPart;
import com.adobe.flexbuilder.designview.DesignviewPlugin;
import com.adobe.flexbuilder.designview.LibrarySwcLoader;
import com.adobe.flexbuilder.designview.Messages;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.mxml.design.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorAttribute;
import com.adobe.flexbuilder.editors.css.CSSEditor;
import com.adobe.flexbuilder.editors.css.design.styles.Selector;
import com.adobe.flexbuilder.editors.css.design.styles.SelectorGroup;
import com.adobe.flexbuilder.editors.css.design.styles.Setting;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Version;

public class CSSDesignPart extends DesignViewPart
{	
    // These are the objects representing the CSS from three different sources
	private SelectorGroup myLocalSelectors; 
	private SelectorGroup myMainAppBeforeSelectors, myMainAppAfterSelectors;
    private SelectorGroup myAppliedSelectors;  // What was last applied to the player
    private SelectorGroup myPendingSelectors;  // A merge of the above three

    // The sample component and style that is being previewed
    private String   mySampleComponent; 
    private String   mySampleStyle;        
    
	private ICSSModel myCSSModel;
	private DesignEditorPart myEditorPart;
	
	// Dirty flags for lazy evaluation of styles
	private boolean myRefreshLocalStyles = false;
	private boolean myRefreshMainAppStyles = false;
	
	private LibrarySwcLoader mySwcLoader;

	public CSSDesignPart(Composite parent, ICSSModel cssModel, DesignEditorPart editorPart)
	{
		super(parent, SWT.NONE);
		myCSSModel = cssModel;
		myEditorPart = editorPart;
	}

	public void dispose()
	{
		myCSSModel = null;
		myEditorPart = null;
		super.dispose();
	}

	public void loadStyleViewSwf(Version flexSdkVersion)
	{
		loadDesignSwf(getDesignSwfPath(flexSdkVersion));
	}

	/**
	 * Versions before 3.0 get an empty path. A failure to resolve the bundle file to a file URL
	 * gives null.
	 */
	protected String getDesignSwfPath(Version flexSdkVersion)
	{
		// If the version is prior to 3.0, return empty string
		if(flexSdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
			return IMXMLConstants.emptyString;

		String viewSwf = "/StyleViewSwf/"; //$NON-NLS-1$

		String swfName = "cssView30.swf"; //$NON-NLS-1$
		
		Path path = new Path(new StringBuffer(viewSwf).append(swfName).toString());
		URL fileURL = FileLocator.find(DesignviewPlugin.getDefault().getBundle(), path, null);
		try
		{
			// Bundle entries may sit inside a jar, so they are turned into a file URL that the
			// player can load.
			fileURL = FileLocator.toFileURL(fileURL);
		}
		catch(IOException e)
		{
			return null;
		}

		return new Path(fileURL.getFile()).toOSString();
	}
	
	/**
	 * Load order: strings first, then library design swfs, then generated assets, and only then
	 * styles, through libraryPathSwfsLoaded and embeddedAssetsSwfLoaded.
	 */
	public void designSwfLoaded()
	{
		// First load all of the strings in the swf
		loadStrings();
		
		// Gather the design files from the library path
		ArrayList libraryPaths = new ArrayList();
		ArrayList designFiles = new ArrayList();
		EditorUtility.getLibraryPathDesignFiles(myCSSModel, libraryPaths, designFiles);
		
		if(designFiles.size() > 0)
		{
			// The loader reports back through libraryPathSwfsLoaded, or librarySwfLoadFailed per
			// swf.
			mySwcLoader = new LibrarySwcLoader(this, libraryPaths, designFiles); 
			mySwcLoader.loadAll();
		}
		else
			libraryPathSwfsLoaded();
		
		// reset our settings
		myEditorPart.resetSettings();
	}

	public void libraryPathSwfsLoaded()
	{
		// The loader is released once all library swfs have reported.
		if(mySwcLoader != null)
		{
			mySwcLoader.dispose();
			mySwcLoader = null;
		}
		
		// get the generated assets swf if one has been successfully created
		EmbedInstanceManager manager = myEditorPart.getEmbedInstanceManager();
		
		// Without a generated assets swf with assets, the asset step is skipped and styles are
		// gathered at once.
		if(manager.getGeneratedAssetsSWFPath() != null && manager.hasAssets())
			setGeneratedAssetsSWFPath(manager.getGeneratedAssetsSWFPath().toString(), manager.getEmbededFontNumber());
		else
			embeddedAssetsSwfLoaded();
	}
	
	public void librarySwfLoadFailed(String swcPath, String designSwf)
	{
		ArrayList<String> args = new ArrayList<String>();
		// Error arguments are the error key, the swc path, the design swf, and an empty last
		// entry.
		args.add("swfLoadFailed"); //$NON-NLS-1$		
		args.add(swcPath);
		args.add(designSwf);
		args.add(IMXMLConstants.emptyString);
		
		((CSSEditor)myEditorPart.getParentEditor()).reportDesignViewError(args);
	}

	public void setGeneratedAssetsSWFPath(String path, int embeddedFontNumber)
	{
		callPlayerFunction("setGeneratedAssetsSWFLocation", new String[] { new StringBuffer("file:///").append(path).toString(), String.valueOf(embeddedFontNumber) }); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Main-app and local styles must both be gathered before the merge. The applied group is still
	 * null here, so everything is sent.
	 */
	public void embeddedAssetsSwfLoaded()
	{
		// Gather the selectors
		gatherMainAppStyles();
		gatherLocalStyles();
		mergeLocalAndMainAppStyles();
		applyStyleChanges();
			
		myEditorPart.designPartInitialized();
	}

	private void loadStrings()
	{
		String obj = "<obj "; //$NON-NLS-1$
		obj += "EDIT_SCALE_GRID=\"" + Messages.getString("CSSDesignPart.EDIT_SCALE_GRID") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "PREVIEW_AS=\"" + Messages.getString("CSSDesignPart.PREVIEW_AS") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "BACKGROUND=\"" + Messages.getString("CSSDesignPart.BACKGROUND") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$

		obj += "SELECT=\""	+ Messages.getString("CSSDesignPart.SELECT")	+ "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "FOLDER=\""	+ Messages.getString("CSSDesignPart.FOLDER")	+ "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "SUB_FOLDER=\""	+ Messages.getString("CSSDesignPart.SUB_FOLDER")	+ "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "ITEM=\""	+ Messages.getString("CSSDesignPart.ITEM")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$

		obj += "TOOL_TIP=\""	+ Messages.getString("CSSDesignPart.TOOL_TIP")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "TEXT=\""	+ Messages.getString("CSSDesignPart.TEXT")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "TAB=\""	+ Messages.getString("CSSDesignPart.TAB")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "MENU_ITEM=\""	+ Messages.getString("CSSDesignPart.MENU_ITEM")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "MENU=\""	+ Messages.getString("CSSDesignPart.MENU")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "SUB_MENU_ITEM=\""	+ Messages.getString("CSSDesignPart.SUB_MENU_ITEM")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "LINK=\""	+ Messages.getString("CSSDesignPart.LINK")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "COLUMN=\""	+ Messages.getString("CSSDesignPart.COLUMN")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "ATTRIBUTE=\""	+ Messages.getString("CSSDesignPart.ATTRIBUTE")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "VALUE=\""	+ Messages.getString("CSSDesignPart.VALUE")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "LABEL=\""	+ Messages.getString("CSSDesignPart.LABEL")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "BUTTON=\""	+ Messages.getString("CSSDesignPart.BUTTON")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "TITLE=\""	+ Messages.getString("CSSDesignPart.TITLE")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "PANE=\""	+ Messages.getString("CSSDesignPart.PANE")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$

		obj += "SAMPLE=\""	+ Messages.getString("CSSDesignPart.SAMPLE")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "NO_PREVIEW_FOR_STYLE=\"" + Messages.getString("CSSDesignPart.NO_PREVIEW_FOR_STYLE") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$

		obj += "Up=\""	+ Messages.getString("CSSDesignPart.Up")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "Over=\""	+ Messages.getString("CSSDesignPart.Over")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "Down=\""	+ Messages.getString("CSSDesignPart.Down")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "Disabled=\""	+ Messages.getString("CSSDesignPart.Disabled")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "Selected=\""	+ Messages.getString("CSSDesignPart.Selected")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "Editable=\""	+ Messages.getString("CSSDesignPart.Editable")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "Thumb=\""	+ Messages.getString("CSSDesignPart.Thumb")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "Skin=\""	+ Messages.getString("CSSDesignPart.Skin")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$
		obj += "Track=\""	+ Messages.getString("CSSDesignPart.Track")	+ "\"  "; //$NON-NLS-1$ //$NON-NLS-2$

		// Error messages
		obj += "ERROR_LOAD_FAILED=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_FAILED") + "\" ";  //$NON-NLS-1$ //$NON-NLS-2$
		obj += "ERROR_LOAD_VERIFY=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_VERIFY") + "\" ";  //$NON-NLS-1$ //$NON-NLS-2$
		obj += "ERROR_LOAD_TIMEOUT=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_TIMEOUT") + "\" ";  //$NON-NLS-1$ //$NON-NLS-2$

		obj += "OLAP_ROW=\"" + Messages.getString("CSSDesignPart.OLAP_ROW") + "\" ";	 //$NON-NLS-1$ //$NON-NLS-2$
		obj += "OLAP_COLUMN=\"" + Messages.getString("CSSDesignPart.OLAP_COLUMN") + "\" ";	 //$NON-NLS-1$ //$NON-NLS-2$
		obj += "OLAP_ALL=\"" + Messages.getString("CSSDesignPart.OLAP_ALL") + "\" ";	 //$NON-NLS-1$ //$NON-NLS-2$
		obj += "OLAP_AXIS=\"" + Messages.getString("CSSDesignPart.OLAP_AXIS") + "\" />"; //$NON-NLS-1$ //$NON-NLS-2$

		// Call player function to load the above strings
		callPlayerFunction("loadStrings", new String[]{obj}); //$NON-NLS-1$
	}

	/*
	 * A dirty flag to refresh the local style when needed 
	 */
	public void invalidateLocalStyles()
	{
		myRefreshLocalStyles = true;
	}

	/*
	 * A dirty flag to refresh the main app style when needed
	 */
	public void invalidateMainAppStyles()
	{
		myRefreshMainAppStyles = true;
	}

	public void commitStyleChanges()
	{
		// Rebuild only the sources marked dirty. Merge and apply only if something changed, then
		// clear both flags so the next commit without changes does nothing.
		if(myRefreshLocalStyles)
			gatherLocalStyles();
		
		if(myRefreshMainAppStyles)
			gatherMainAppStyles();
		if(myRefreshLocalStyles || myRefreshMainAppStyles)
		{
			mergeLocalAndMainAppStyles();
			applyStyleChanges();
		}
		
		myRefreshLocalStyles = false;
		myRefreshMainAppStyles = false;
	}
	
	/*
	 * Gather the styles in the local CSS model.
	 */
	private void gatherLocalStyles()
	{
		myLocalSelectors = new SelectorGroup();
		myLocalSelectors.addRulesFromBlock(myCSSModel.getRoot());
	}
	
	private void gatherMainAppStyles()
	{
		// Clear both groups first, so that every early return leaves no stale main-app styles.
		myMainAppBeforeSelectors = null;
		myMainAppAfterSelectors = null;
		
		// Find the main app for this file
		IDesignModel mainApp = EditorUtility.getModelForMainApp(myEditorPart);
		
		// If mainAppPath not found or is a CSS file or main app model not valid then clear the style selectors
		if (!(mainApp instanceof IMXMLModel) || !mainApp.isValid())
		{
			return;
		}
		
		// Get the root tag of the main app model
		IMXMLItem rootItem = (IMXMLItem) mainApp.getRootItem();
		if(rootItem == null)
		{
			return;
		}
		
		IFile mySourceFile = EditorUtility.getFileForEditor(myEditorPart);
		// Main-app styles only apply when the root tag includes this file through a Style child.
		// Otherwise both groups stay null and only local rules are previewed.
		if(!isStyleFileIncludedInItem(mySourceFile, rootItem))
		{
			return;
		}
		
		myMainAppBeforeSelectors = new SelectorGroup();
		myMainAppAfterSelectors = new SelectorGroup();
		// Style children of the root come in document order. Ones before the child whose source is
		// this CSS file go to the before group, and ones after it go to the after group. That
		// child itself is skipped because its rules are gathered locally.
		boolean previous = true;
		for(IMXMLItem child : (List<IMXMLItem>)(List)rootItem.getChildren())
		{
			if(child instanceof IStyle)
			{
				IFile sourceFile = child.getSourceFile();
				if (sourceFile != null && sourceFile.equals(mySourceFile))
				{
					previous = false;
				} 
				else
				{
					if(previous)
						myMainAppBeforeSelectors.addRulesFromBlock((IStyle)child);
					else
						myMainAppAfterSelectors.addRulesFromBlock((IStyle)child);
				}	
			}
		}
	}
	
	private boolean isStyleFileIncludedInItem(IFile sourcefile, IMXMLItem item)
	{
		for(IMXMLItem child : (List<IMXMLItem>)(List)item.getChildren())
		{
			if(child instanceof IStyle)
			{
				IFile sourceFile = child.getSourceFile();
				if (sourceFile != null && sourceFile.equals(sourcefile))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * Merges the CSS model and the main app into one group.
	 * The main app is the basis, and any 'before' info it has is applied first, then overridden by the local CSS model. 
	 */
	private void mergeLocalAndMainAppStyles()
	{
		// Merge order sets precedence: main-app styles before this file's Style tag, then this CSS
		// file, then main-app styles after the tag. Each later merge overrides the earlier ones.
		// The before group may be null when no main app includes this file.
		myPendingSelectors = new SelectorGroup(myMainAppBeforeSelectors);
		
		if(myLocalSelectors != null)
			myPendingSelectors = myLocalSelectors.merge(myPendingSelectors);
		
		if(myMainAppAfterSelectors != null)
			myPendingSelectors = myMainAppAfterSelectors.merge(myPendingSelectors);
	}
	
	private void applyStyleChanges()
	{
		// Send only the settings that are new or changed since the last apply. myAppliedSelectors
		// is null before the first apply, so the whole pending group is sent then.
		applyStyles(myPendingSelectors.subtract(myAppliedSelectors, true));
		// Settings that were applied before but are gone from the pending group are reset in the
		// player. This runs after the apply so the player keeps only the current merged styles.
		if(myAppliedSelectors != null)
			resetStyles(myAppliedSelectors.subtract(myPendingSelectors, false));
		
		// Keep the pending group as the new baseline, so the next call again sends only the
		// difference.
		myAppliedSelectors = myPendingSelectors;
	}
	
	private void applyStyles(SelectorGroup selectors)
	{
		for(Selector selector : (Collection<Selector>)selectors.getSelectors())
			applySelectorSettings(selector);
	}
	
	private void applySelectorSettings(Selector selector)
	{
		String name = selector.getName();
		for(Setting setting : (Collection<Setting>)selector.getSettings())
			applyDesignStyle(name, setting);
	}
	
	private void resetStyles(SelectorGroup selectors)
	{
		for(Selector selector : (Collection<Selector>)selectors.getSelectors())
			resetSelectorSettings(selector);
	}
	
	private void resetSelectorSettings(Selector selector)
	{
		String name = selector.getName();
		for(Setting setting : (Collection<Setting>)selector.getSettings())
			resetDesignStyle(name, setting);
	}
	
	public void applyDesignStyle(String name, Setting setting)
	{
		// Call player function to apply design styles
		callPlayerFunction("applyDesignStyle", getSettingParams(name, setting)); //$NON-NLS-1$
	}
	
	public void resetDesignStyle(String name, Setting setting)
	{
		// Call player function to reset design styles
		callPlayerFunction("resetDesignStyle", new String[]{name, setting.getName()}); //$NON-NLS-1$
	}

	public String getCSSValue(String selector, String style)
	{
		// Call player function to get the value of a CSS attribute on the selector in the player
		return callPlayerFunction("getCSSValue", new String[]{selector, style}); //$NON-NLS-1$
	}
	
	public String getSampleStyle(String component)
	{
		// Call player function to get item's style
		return callPlayerFunction("getSampleStyle", new String[]{component}); //$NON-NLS-1$
	}
	
	public String getItemStyle(String component, String item, String attr)
	{
		// Call player function to check if the item exists
		// Strips beginning . from item since the player doesn't expect it
		if (item.startsWith(".")) //$NON-NLS-1$
			item = item.substring(1);

		return callPlayerFunction("getItemStyle", new String[]{component, item, attr}); //$NON-NLS-1$
	}

	private String[] getSettingParams(String name,
									Setting setting)
	{
		String value = setting.getValue();
		IStyleProperty styleProperty = setting.getStyleProp();
		
		// If function call, replace the value with the result of the function call
		if(styleProperty.isFunctionCall())
		{
			// Values returned are functions. If it is an embed function, we pass back the generated embedded asset class
		    // If it is a ClassReference function, pass back the content of the first parameter to the player
			String functionName = styleProperty.getFunctionName();
			List<ParameterPair> params = styleProperty.getFunctionParameterPairs();
			if(functionName.equals("Embed")) //$NON-NLS-1$
			{
				// The Embed value is replaced only when this editor is a CSSDesignEditor with a
				// manager that yields a generated class name. Otherwise the original text is sent.
				if(myEditorPart instanceof CSSDesignEditor)
				{
					// Get the generated class name to be passed to the player
					EmbedInstanceManager manager = ((CSSDesignEditor)myEditorPart).getEmbedInstanceManager();
					if(manager != null)
					{
						String className = manager.getGeneratedClassName(styleProperty, params);
						if(className != null)
							value = new StringBuffer("Embed(").append(className).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			else if(functionName.equals("ClassReference") && params.size() > 0) //$NON-NLS-1$
			{
				// Get the parameter value of the first attribute
				ParameterPair param = params.get(0);
				// A first parameter whose attribute is "null" is sent as ClassReference(null).
				// Otherwise its value is sent.
				String symbol = param.attribute.equals("null") ? "null" : param.value; //$NON-NLS-1$ //$NON-NLS-2$
				value = new StringBuffer("ClassReference(").append(symbol).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Passed to the player in this order: selector name, style name, style value, style format
		// The style format lets the player know how to convert the style
		return new String[]{name, setting.getName(), value, setting.getFormat()};
	}
	
	public void setSampleComponent(IStyleRule styleRule, String component, String style)
	{
		// If Sample or Style hasn't changed, we don't need to change anything
		// If we don't have a styleRule yet (we need it to get the Embed statements for Scale Grid Editing)
		// then we keep trying to set this, but don't reset mySampleComponent or mySampleStyle
		if((!component.equals(mySampleComponent) || !style.equals(mySampleStyle)) || styleRule == null)
		{
			// Get the scale grid settings before the player reacts to the sample changing
			ArrayList<String> scaleGridData = getScaleGridData(styleRule);
			
			// Set the status in the player that indicates if we've selected an item or not
			String status = getSampleMessage(component, style);
			
			// Call player function to set the sample item we're using for preview
			String value = callPlayerFunction("setSampleComponent", new String[]{component, style, status}); //$NON-NLS-1$
			// The cached sample is updated only when the player accepts it. A rejected sample is
			// retried on the next call.
			if(value.equals("true")) //$NON-NLS-1$
			{
				mySampleComponent = component;
				mySampleStyle = style;
			}
			
	        // Send the scale grid settings back to the player
			setScaleGridData(scaleGridData);
		}
	}
	
	protected void setScaleGridData(ArrayList<String> data)
	{
        // An empty list means no scale grid to send, so no player call is made.
        if(data.size() > 0)
		    callPlayerFunction("setEmbedData", new String[]{data.toString()}); //$NON-NLS-1$
	}
	
	protected ArrayList<String> getScaleGridData(IStyleRule styleRule)
	{
        ArrayList<String> data = new ArrayList<String>();
	
        if(styleRule != null)
        {
            for(Object prop : styleRule.getChildren())
    		{
    			if(prop instanceof IStyleProperty)
    			{
                    getScaleGridForProperty(data, (IStyleProperty)prop);
    			}
    		}
        }
        
        return data;
	}
	
	protected void getScaleGridForProperty(ArrayList<String> data, IStyleProperty property)
	{
		if(property.isFunctionCall())
		{
			// If it is an embed function, we look through the parameters to see if
		    // a skin is being used. If so, we ignore it, otherwise we
		    // send the scaleGrid information to the player.
			String functionName = property.getFunctionName();
			List<String> params = property.getFunctionParameters();
			// One parameter alone cannot carry scale grid values, so those Embeds are ignored.
			if(functionName.equals("Embed") && params.size() > 1)		// first parameter is either source=, mimeType=, or symbol= //$NON-NLS-1$
			{
			    // Array of values that represents the scaleGrid rectangle
	            String rect = "";
	            boolean acceptNext = false;
	            
	            // Are we adding scale grid information here?
	            boolean addScaleGrid = true;
				
				// Parse the Embed parameters. Everything after the first value that follows a
				// source/symbol/mimeType entry is joined with '#'. For example, params source,
				// a.png, scaleGridTop, 5, scaleGridBottom, 10 produce
				// "scaleGridTop#5#scaleGridBottom#10".
				for(String param : params)
				{
				    // A skinClass entry anywhere in the list means no scale grid is sent for this
				    // property.
				    if(param.equals("skinClass")) //$NON-NLS-1$
				    {
				        addScaleGrid = false;
				    }
				    
				    if(isSymbolOrSource(param))
				    {
				        acceptNext = false;
				    }
				    else if(acceptNext)
				    {
				        if(rect.length() != 0)
				            rect += "#";
				        rect += param;
				    }
				    else
				    {
				        acceptNext = true;
				    }
				}
				
				// We found a scale grid
				if(addScaleGrid)
    			{
    			    // Data is added in pairs: the property name, then the joined values in
    			    // parentheses, e.g. "(scaleGridTop#5)".
    			    data.add(property.getName().getName());
    				data.add(new StringBuffer("(").append(rect).append(")").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}
	
	public void setPreviewAsButton(String value)
	{
		// Call player function to preview underlying style as a button
		callPlayerFunction("setPreviewAsButton", new String[] { value }); //$NON-NLS-1$
	}
	
	public void setPreviewBackgroundColor(RGB rgb)
	{
		String color = ColorAttribute.makeStringFromRGB(rgb);
		// The first character of the color string is replaced with "0x" to give the player's hex
		// form.
		color = new StringBuffer("0x").append(color.substring(1)).toString();
		// Call player function to set the background color.
		callPlayerFunction("setPreviewBackgroundColor", new String[] { color }); //$NON-NLS-1$
	}

    private String getSampleMessage(String component, String style)
    {
        String value = IMXMLConstants.emptyString;
        
        // Do we have a valid model?
        if (!myCSSModel.isValid())
        {
        	value = "";
        }
        else 
        {
	        // Are we unselected?
	        if(component.equals(IMXMLConstants.emptyString))
	        {
	        	// Are we an empty CSS file?
	        	if(style.equals(IMXMLConstants.emptyString))
	        		value = Messages.getString("CSSDesignPart.EmptyCSSFile");
	        	else if(style.equals("-unknown-")) //$NON-NLS-1$
	        		value = Messages.getString("CSSDesignPart.NO_PREVIEW_FOR_STYLE");
	        	else
	        		value = Messages.getString("CSSDesignPart.SelectComponentToPreview");
	        }
	        // Font Selector is a special case
	        else if(component.equals("@font-face")) //$NON-NLS-1$
	        {
	            value = Messages.getString("CSSDesignPart.NO_PREVIEW_FOR_STYLE");
	        }
        }
        
        return value;
    }
	
	private boolean isSymbolOrSource(String name)
	{
	    // This is a prefix match, so "source=..." style entries also count.
	    if(name != null && (name.indexOf("source") == 0 || name.indexOf("symbol") == 0 || name.indexOf("mimeType") == 0))
	        return true;
	        
	    return false;
	}

	public void updateStyleProperty(IStyleProperty property)
	{
		// A property under a rule with several selectors updates the setting of each one.
		String[] selectors = ((IStyleRule)property.getParentItem()).getSelectors();
		for(int ii = 0; ii < selectors.length; ++ii)
			updateSetting(selectors[ii], property);
	}
	
    /*
     * We take a style model representing a selector and style that just changed in code view.
     * If we can find that style locally, we change it locally, removing any past changes in that 
     * style, and apply the style in the player.
     */
	private void updateSetting(String name, IStyleProperty property)
	{
		String propName = property.getName().getName();
		
		// Try to find an old version of this selector/style in the local cache
		Setting oldSetting = myLocalSelectors.getSetting(name, propName);
		// This selector/style is not in the local cache, so fall back to a full rebuild of local
		// styles at the next commitStyleChanges.
		if(oldSetting == null)
		{
			invalidateLocalStyles();
			return;
		}
		
		// The setting is updated only when the cached setting comes from this property. In that
		// case the local and applied caches and the player are updated in place, without a full
		// merge.
		if(oldSetting.isBasedOn(property))
		{
			myLocalSelectors.putSetting(name, property);
			myAppliedSelectors.putSetting(name, property);
			applyDesignStyle(name, myLocalSelectors.getSetting(name, propName));
		}
	}
	
	public void changeMode(String component, String style)
	{
		// Call flex function to change the mode
		String result = callPlayerFunction("changeMode", new String[]{component, style}); //$NON-NLS-1$
		
		// As in setSampleComponent, the cached sample is changed only when the player returns
		// "true".
		if(result.equals("true")) //$NON-NLS-1$
		{
			mySampleComponent = component;
			mySampleStyle = style;
		}
	}
	
	public void setEditScaleGrid(boolean editScaleGrid)
	{
		// Set whether scaleGrid is editable in the player or not
		String type = editScaleGrid?"true":"false";
		
		callPlayerFunction("setEditScaleGrid", new String[]{type}); //$NON-NLS-1$
	}
	
	public void showContentArea(boolean showContentArea)
	{
		// Set whether the content area is shown in the player or not
		String type = showContentArea?"true":"false";
		callPlayerFunction("showContentArea", new String[]{type}); //$NON-NLS-1$
	}
	
	public void adjustPlayerSize()
	{
		hostViewBoundsChanged();
	}

	public void adjustPlayerSize(int width, int height)
	{
		// Start with a block that's the same as our control
		Rectangle rect = myScroller.getBounds();
		
		// Subtract any scroll bars
		if(myScroller.getHorizontalBar().isVisible())
			rect.height -= myScroller.getHorizontalBar().getSize().y;
		       
		if(myScroller.getVerticalBar().isVisible())
			rect.width -= myScroller.getVerticalBar().getSize().x;
		
		// The content size is never smaller than the visible area without scroll bars. With a
		// 500x300 view, a 20 px vertical bar and a 200x400 request, the result is 480x400.
		if(rect.height > height)
			height = rect.height;
		
		if(rect.width > width)
			width = rect.width;
		
		myScroller.setMinSize(width, height);
		getFlashPlayerWidget().setContentSize(width, height);
	}
	
	public void hostViewScrolled()
	{
		// Get the origin (current scroll position)
		Point origin = myScroller.getOrigin();
		callPlayerFunction("hostViewScrolled", new String[] { String.valueOf(origin.x), String.valueOf(origin.y) }); //$NON-NLS-1$
	}
	
	public String getGlobalPoint(int x, int y)
	{
		return callPlayerFunction("getGlobalPoint", new String[] { String.valueOf(x), String.valueOf(y) }); //$NON-NLS-1$
	}

}
