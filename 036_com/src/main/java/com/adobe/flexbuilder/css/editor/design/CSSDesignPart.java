/*
 * Hosts a Flash-based preview of a CSS file and drives it through a commander chosen for the Flex
 * SDK version. Startup is a chain of steps: loadStyleViewSwf creates the commander and controller
 * and loads the design SWF. designSwfLoaded sends localized strings and loads library SWFs.
 * libraryPathSwfsLoaded hands over the generated embedded-assets SWF. embeddedAssetsSwfLoaded
 * gathers styles and tells the editor part the preview is ready. Styles are kept as selector
 * groups: main-application Style blocks before and after this file, this file's own rules, their
 * merge, and the set last applied, so each refresh sends only differences. Edits set dirty flags,
 * and commitStyleChanges re-gathers and reapplies.
 */
package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ISelectorFlexName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.IStyleSelector;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.designview.DesignViewPart;
import com.adobe.flexbuilder.designview.DesignviewPlugin;
import com.adobe.flexbuilder.designview.IDesignViewCommander;
import com.adobe.flexbuilder.designview.LibrarySwcLoader;
import com.adobe.flexbuilder.designview.Messages;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.designitems.styles.Selector;
import com.adobe.flexide.designitems.styles.SelectorGroup;
import com.adobe.flexide.designitems.styles.Setting;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.Version;

public class CSSDesignPart extends DesignViewPart
{
    /**
     * Model of the CSS file being previewed; its root supplies the local rules and its validity
     * picks the sample message.
     */
    private ICSSModel myCSSModel;
    /**
     * Owning editor part; supplies the embed asset manager, the main-application model and this
     * file, and is told when settings reset and when the preview is initialized.
     */
    private DesignEditorPart myEditorPart;
    
    /**
     * Rules from this CSS file, rebuilt by gatherLocalStyles; updateSetting reads and writes it,
     * so it must be gathered before updateStyleProperty is used.
     */
    private SelectorGroup myLocalSelectors;
    /**
     * Rules from main-application Style blocks listed before this file's block; null when the main
     * application is not a valid MXML model or does not include this file.
     */
    private SelectorGroup myMainAppBeforeSelectors;
    /**
     * Rules from main-application Style blocks listed after this file's block; null in the same
     * cases as the before group.
     */
    private SelectorGroup myMainAppAfterSelectors;
    
    // Styles that have been applied to the preview
    private SelectorGroup myAppliedSelectors;
    /**
     * Result of the latest merge; applyStyleChanges diffs it against the applied group and then
     * makes it the applied group.
     */
    private SelectorGroup myPendingSelectors;

    /**
     * Component and style the preview last accepted; setSampleComponent uses them to skip repeat
     * requests.
     */
    private String mySampleComponent;
    private String mySampleStyle;

    /**
     * Dirty flags set by the invalidate methods and cleared by commitStyleChanges.
     */
    private boolean myRefreshLocalStyles = false;
    private boolean myRefreshMainAppStyles = false;

    /**
     * Non-null only while library SWFs are loading; disposed and cleared in libraryPathSwfsLoaded.
     */
    private LibrarySwcLoader mySwcLoader;
	/**
	 * Created in loadStyleViewSwf and null before it, so every method that reaches
	 * getCSSDesignViewCommander needs loadStyleViewSwf to have run first.
	 */
	private ICSSDesignViewCommander myDesignViewCommander;

	private ICSSDesignViewController myDesignViewController;

    
    /**
     * Only stores the model and editor; nothing is sent to the preview until loadStyleViewSwf.
     */
    public CSSDesignPart(Composite inContainer, ICSSModel inModel, DesignEditorPart inEditor)
    {
        super(inContainer, SWT.NONE); 
        myCSSModel = inModel;
        myEditorPart = inEditor;
    }
    
	/**
	 * After this call myCSSModel and myEditorPart are null, so no method that uses them may run
	 * afterwards.
	 */
	public void dispose()
    {
        myCSSModel = null;
        myEditorPart = null;
        super.dispose();
    }

	/**
	 * Returns the same object as getCSSDesignViewCommander, typed as the base commander interface.
	 */
	public IDesignViewCommander getDesignViewCommander() {
		return myDesignViewCommander;
	}

	public ICSSDesignViewCommander getCSSDesignViewCommander() {
		return myDesignViewCommander;
	}

	public ICSSDesignViewController getCSSDesignViewController() {
		return myDesignViewController;
	}

	/**
	 * The version is stored first because both factory calls read it, and the controller is built
	 * around the new commander, so these steps must stay in this order before the SWF load starts.
	 */
	public void loadStyleViewSwf(Version inFlexVersion) {

		myFlexSDKVersion = inFlexVersion;

		myDesignViewCommander = CSSDesignViewFactory.createCommander(myFlexSDKVersion);

		myDesignViewController = CSSDesignViewFactory.createController(myFlexSDKVersion, myDesignViewCommander);

		loadDesignViewSwf();
	}
	
	protected Plugin getActivator() {
		return DesignviewPlugin.getDefault();
	}
    
    /**
     * Strings go to the preview first, then library SWC paths and their SWFs are collected as
     * index-parallel lists and stripped of the four listed SWCs. If any SWF remains, a loader
     * takes over; otherwise libraryPathSwfsLoaded runs at once. resetSettings is called in both
     * branches.
     */
    public void designSwfLoaded()
    {
		loadStrings();

		ArrayList<IPath> librarySwcs = new ArrayList<IPath>();
		ArrayList<IPath> swfsToLoad = new ArrayList<IPath>();
		EditorUtility.getLibraryPathDesignFiles(myCSSModel, librarySwcs, swfsToLoad);
        removeFlex4SWCs(librarySwcs, swfsToLoad);
		if (swfsToLoad.size() > 0)
		{
			mySwcLoader = new LibrarySwcLoader(this, librarySwcs, swfsToLoad);
			mySwcLoader.loadAll();
		}
		else
		{
			libraryPathSwfsLoaded();
		}
		
		myEditorPart.resetSettings();
    }
    
    /**
     * Filters both lists in place by file name, keeping index i of the SWF list whenever SWC i is
     * kept, so the lists stay paired; ioSWFsToLoad must be at least as long as ioLibSWCs or get(i)
     * throws. Example: [framework.swc, spark.swc] with [a.swf, b.swf] becomes [framework.swc] with
     * [a.swf]. The lists are rebuilt into temporaries and copied back, so the caller's list
     * objects are kept.
     */
    private void removeFlex4SWCs(ArrayList<IPath> ioLibSWCs, ArrayList<IPath> ioSWFsToLoad)
    {
    	ArrayList<IPath> libSWCs = new ArrayList<IPath>();
    	ArrayList<IPath> swfsToLoad = new ArrayList<IPath>();
    	
    	for (int i = 0; i < ioLibSWCs.size(); i++)
    	{
    		String swcName = ioLibSWCs.get(i).lastSegment();
    		if (!swcName.equals("spark.swc") &&
    			!swcName.equals("sparkskins.swc") &&
    			!swcName.equals("netmon.swc") &&
    			!swcName.equals("textLayout.swc"))
    		{
    			libSWCs.add(ioLibSWCs.get(i));
    			swfsToLoad.add(ioSWFsToLoad.get(i));
    		}
    	}
    	
    	ioLibSWCs.clear();
    	ioLibSWCs.addAll(libSWCs);
    	ioSWFsToLoad.clear();
    	ioSWFsToLoad.addAll(swfsToLoad);
    }
    
    /**
     * Releases the loader if one was used, then either passes the generated assets SWF to the
     * preview or skips straight to embeddedAssetsSwfLoaded.
     */
    public void libraryPathSwfsLoaded()
    {
    	if (mySwcLoader != null)
    	{
	    	mySwcLoader.dispose();
	    	mySwcLoader = null;
    	}
    	
		IAssetManager embedInstanceManager = myEditorPart.getEmbedInstanceManager();
		IPath path = embedInstanceManager.getGeneratedAssetsSWFPath();
		// The SWF is used only when a path exists, the manager reports assets and the file is on
		// disk; the null test must come first because toFile is called on the path.
		if (path != null && embedInstanceManager.hasAssets() && path.toFile().exists())
		{
			setGeneratedAssetsSWFPath(embedInstanceManager.getGeneratedAssetsSWFPath().toString(),
										embedInstanceManager.getFontAssetCount());
		}
		else
		{
			embeddedAssetsSwfLoaded();
		}
    }
    
	/**
	 * Reports through the parent editor, which must be a CSSEditor for the cast to work. The list
	 * holds an error key, the SWC path, the reason and an empty fourth entry.
	 */
	public void librarySwfLoadFailed(String inSwcPath, String reason) {
		ArrayList<String> params = new ArrayList<String>();
		params.add("swfLoadFailed");
		params.add(inSwcPath);
		params.add(reason);
		params.add(IMXMLConstants.emptyString);		
		((CSSEditor)myEditorPart.getParentEditor()).reportDesignViewError(params);		
	}    

	public void setGeneratedAssetsSWFPath(String path, int embeddedFontNumber)
    {
    	getCSSDesignViewCommander().setGeneratedAssetsSWFPath(path, embeddedFontNumber);
	}

	/**
	 * Both style sources are gathered before the merge, and the merge comes before the apply;
	 * designPartInitialized runs last, once the preview already holds the styles.
	 */
	public void embeddedAssetsSwfLoaded() {
		gatherMainAppStyles();
        gatherLocalStyles();
        mergeLocalAndMainAppStyles();
        applyStyleChanges();
		myEditorPart.designPartInitialized();
	}
	
    // Load up the strings into the Flex Side
    private void loadStrings()
    {
        // Each localized string becomes an attribute of one self-closing obj element, named by its
        // key; the three load-error texts come from MXMLDesignPart keys.
        String xmlString = "<obj ";

        xmlString += "EDIT_SCALE_GRID=\"" + Messages.getString("CSSDesignPart.EDIT_SCALE_GRID") + "\" ";
        xmlString += "PREVIEW_AS=\"" + Messages.getString("CSSDesignPart.PREVIEW_AS") + "\" ";
        xmlString += "BACKGROUND=\"" + Messages.getString("CSSDesignPart.BACKGROUND") + "\" ";
        xmlString += "SELECT=\"" + Messages.getString("CSSDesignPart.SELECT") + "\" ";
        xmlString += "FOLDER=\"" + Messages.getString("CSSDesignPart.FOLDER") + "\" ";
        xmlString += "SUB_FOLDER=\"" + Messages.getString("CSSDesignPart.SUB_FOLDER") + "\" ";
        xmlString += "ITEM=\"" + Messages.getString("CSSDesignPart.ITEM") + "\"  ";
        xmlString += "TOOL_TIP=\"" + Messages.getString("CSSDesignPart.TOOL_TIP") + "\"  ";
        xmlString += "TEXT=\"" + Messages.getString("CSSDesignPart.TEXT") + "\"  ";
        xmlString += "TAB=\"" + Messages.getString("CSSDesignPart.TAB") + "\"  ";
        xmlString += "MENU_ITEM=\"" + Messages.getString("CSSDesignPart.MENU_ITEM") + "\"  ";
        xmlString += "MENU=\"" + Messages.getString("CSSDesignPart.MENU") + "\"  ";
        xmlString += "SUB_MENU_ITEM=\"" + Messages.getString("CSSDesignPart.SUB_MENU_ITEM") + "\"  ";
        xmlString += "LINK=\"" + Messages.getString("CSSDesignPart.LINK") + "\"  ";
        xmlString += "COLUMN=\"" + Messages.getString("CSSDesignPart.COLUMN") + "\"  ";
        xmlString += "ATTRIBUTE=\"" + Messages.getString("CSSDesignPart.ATTRIBUTE") + "\"  ";
        xmlString += "VALUE=\"" + Messages.getString("CSSDesignPart.VALUE") + "\"  ";
        xmlString += "LABEL=\"" + Messages.getString("CSSDesignPart.LABEL") + "\"  ";
        xmlString += "BUTTON=\"" + Messages.getString("CSSDesignPart.BUTTON") + "\"  ";
        xmlString += "TITLE=\"" + Messages.getString("CSSDesignPart.TITLE") + "\"  ";
        xmlString += "PANE=\"" + Messages.getString("CSSDesignPart.PANE") + "\"  ";
        xmlString += "SAMPLE=\"" + Messages.getString("CSSDesignPart.SAMPLE") + "\"  ";
        xmlString += "NO_PREVIEW_FOR_STYLE=\"" + Messages.getString("CSSDesignPart.NO_PREVIEW_FOR_STYLE") + "\" ";
        xmlString += "Up=\"" + Messages.getString("CSSDesignPart.Up") + "\"  ";
        xmlString += "Over=\"" + Messages.getString("CSSDesignPart.Over") + "\"  ";
        xmlString += "Down=\"" + Messages.getString("CSSDesignPart.Down") + "\"  ";
        xmlString += "Disabled=\"" + Messages.getString("CSSDesignPart.Disabled") + "\"  ";
        xmlString += "Selected=\"" + Messages.getString("CSSDesignPart.Selected") + "\"  ";
        xmlString += "Editable=\"" + Messages.getString("CSSDesignPart.Editable") + "\"  ";
        xmlString += "Thumb=\"" + Messages.getString("CSSDesignPart.Thumb") + "\"  ";
        xmlString += "Skin=\"" + Messages.getString("CSSDesignPart.Skin") + "\"  ";
        xmlString += "Track=\"" + Messages.getString("CSSDesignPart.Track") + "\"  ";
        xmlString += "ERROR_LOAD_FAILED=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_FAILED") + "\" ";
        xmlString += "ERROR_LOAD_VERIFY=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_VERIFY") + "\" ";
        xmlString += "ERROR_LOAD_TIMEOUT=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_TIMEOUT") + "\" ";
        xmlString += "OLAP_ROW=\"" + Messages.getString("CSSDesignPart.OLAP_ROW") + "\" ";
        xmlString += "OLAP_COLUMN=\"" + Messages.getString("CSSDesignPart.OLAP_COLUMN") + "\" ";
        xmlString += "OLAP_ALL=\"" + Messages.getString("CSSDesignPart.OLAP_ALL") + "\" ";
        xmlString += "OLAP_AXIS=\"" + Messages.getString("CSSDesignPart.OLAP_AXIS") + "\" />";

		getCSSDesignViewCommander().loadStrings(xmlString);
    }

    /**
     * Only marks the local rules stale; the preview does not change until commitStyleChanges.
     */
    public void invalidateLocalStyles()
    {
        myRefreshLocalStyles = true;
    }
    
    public void invalidateMainAppStyles()
    {
        myRefreshMainAppStyles = true;
    }
    
    /**
     * Re-gathers only the stale sources, and merges and applies only if at least one was stale.
     * Both flags are cleared afterwards in every case.
     */
    public void commitStyleChanges()
    {
        if (myRefreshLocalStyles)
            gatherLocalStyles();
        if (myRefreshMainAppStyles)
            gatherMainAppStyles();
        
        if (myRefreshLocalStyles || myRefreshMainAppStyles)
        {
            mergeLocalAndMainAppStyles();
            applyStyleChanges();
        }
        
        myRefreshLocalStyles = false;
        myRefreshMainAppStyles = false;
    }
    
    private void gatherLocalStyles()
    {
        // Rebuilt from scratch each time, so rules deleted from the file drop out.
        myLocalSelectors = new SelectorGroup((IDesignAssetContext)null);
        myLocalSelectors.addRulesFromBlock(myCSSModel.getRoot());
    }
    
    private void gatherMainAppStyles()
    {
        // Both groups are cleared before any early return, so a failed lookup leaves no
        // main-application rules in the merge.
        myMainAppBeforeSelectors = null;
        myMainAppAfterSelectors = null;
        
        IDesignModel designModel = EditorUtility.getModelForMainApp(myEditorPart);
        // A null model also fails the instanceof test and returns here.
        if (!(designModel instanceof IMXMLModel) || !designModel.isValid())
            return;
        
        IMXMLItem rootItem = (IMXMLItem)designModel.getRootItem();
        if (rootItem == null)
            return;

        IFile thisFile = EditorUtility.getFileForEditor(myEditorPart);
        // Main-application rules are used only when the main application lists this file in one of
        // its Style blocks.
        if (!isStyleFileIncludedInItem(thisFile, rootItem))
            return;
        
        myMainAppBeforeSelectors = new SelectorGroup((IDesignAssetContext)null);
        myMainAppAfterSelectors = new SelectorGroup((IDesignAssetContext)null);
        
        // Walks the root's children in document order. For children [Style a.css, Style this.css,
        // Style b.css], a.css goes to the before group and b.css to the after group. This file's
        // own block is skipped because its rules come from myCSSModel.
        boolean before = true; // Until we reach the selector block for this file
        Iterator<? extends IMXMLItem> rootIter = rootItem.getChildren().iterator();
        while (rootIter.hasNext())
        {
            IMXMLItem child = rootIter.next();
            if (!(child instanceof IStyle))
                continue;
            
            IFile styleFile = child.getSourceFile();
            if (styleFile != null && styleFile.equals(thisFile))
            {
                // Don't grab rules from this file
                before = false;
                continue;
            }
            
            if (before)
            {
                myMainAppBeforeSelectors.addRulesFromBlock((IStyle)child);
            }
            else
            {
                myMainAppAfterSelectors.addRulesFromBlock((IStyle)child);
            }
        }
    }
    
    /**
     * Looks only at direct children of inItem; Style blocks nested deeper are not found.
     */
    private boolean isStyleFileIncludedInItem(IFile inCSSFile, IMXMLItem inItem)
    {
        Iterator<? extends IMXMLItem> rootIter = inItem.getChildren().iterator();
        while (rootIter.hasNext())
        {
            IMXMLItem child = rootIter.next();
            if (!(child instanceof IStyle))
                continue;
            
            IFile styleFile = child.getSourceFile();
            if (styleFile != null && styleFile.equals(inCSSFile))
                return true;
        }

        return false;
    }
    
    private void mergeLocalAndMainAppStyles()
    {
        // Layers the groups in document order: a copy of the before group, then this file's rules
        // merged onto it, then the after group merged onto that.
        myPendingSelectors = new SelectorGroup(myMainAppBeforeSelectors);
        if (myLocalSelectors != null)
            myPendingSelectors = myLocalSelectors.merge(myPendingSelectors);
        if (myMainAppAfterSelectors != null)
            myPendingSelectors = myMainAppAfterSelectors.merge(myPendingSelectors);
    }
    
    private void applyStyleChanges()
    {
        // Sends only pending selectors that are not already applied. Then it resets applied
        // selectors that are no longer pending, and finally records pending as applied.
        // myPendingSelectors must be set by a merge first; myAppliedSelectors is null on the first
        // run, so no reset happens then.
        SelectorGroup applyGroup = myPendingSelectors.subtract(myAppliedSelectors, true);
        applyStyles(applyGroup);
        
        // Any styles that were previously applied but are NOT part of the CURRENT
        // set of changes must be reset.
        if (myAppliedSelectors != null)
        {
            SelectorGroup resetGroup = myAppliedSelectors.subtract(myPendingSelectors, false);
            resetStyles(resetGroup);
        }
        
        myAppliedSelectors = myPendingSelectors;
    }
    
    /**
     * Makes one commander call per setting of every selector in the group.
     */
    private void applyStyles(SelectorGroup inGroup)
    {
        Iterator<Selector> selectorIter = inGroup.getSelectors().iterator();
        while (selectorIter.hasNext())
        {
            Selector selector = selectorIter.next();
            applySelectorSettings(selector);
        }
    }
    
    private void applySelectorSettings(Selector inSelector)
    {
        ISelectorFlexName selectorName = inSelector.getFlexName();
        Iterator<Setting> settingsIter = inSelector.getSettings().iterator();
        while (settingsIter.hasNext())
        {
            applyDesignStyle(selectorName, settingsIter.next());
        }
    }

    
    /**
     * Mirrors applyStyles, resetting each setting of each selector.
     */
    private void resetStyles(SelectorGroup inGroup)
    {
        Iterator<Selector> selectorIter = inGroup.getSelectors().iterator();
        while (selectorIter.hasNext())
        {
            Selector selector = selectorIter.next();
            resetSelectorSettings(selector);
        }
    }
    
    private void resetSelectorSettings(Selector inSelector)
    {
        ISelectorFlexName selectorName = inSelector.getFlexName();
        Iterator<Setting> settingsIter = inSelector.getSettings().iterator();
        while (settingsIter.hasNext())
        {
            resetDesignStyle(selectorName, settingsIter.next());
        }
    }
    
    /**
     * Settings are turned into strings by getSettingParams before they reach the preview.
     */
    public void applyDesignStyle(ISelectorFlexName inSelector, Setting inSetting)
    {
		getCSSDesignViewCommander().applyDesignStyle(getSettingParams(inSelector, inSetting));
    }
    
    public void resetDesignStyle(ISelectorFlexName inSelector, Setting inSetting)
    {
		// Unlike apply, the selector and setting objects are passed on unconverted.
		getCSSDesignViewCommander().resetDesignStyle(inSelector, inSetting);
    }
    
    public String getCSSValue(String inSelector, String inStyleProp)
    {
    	return getCSSDesignViewCommander().getCSSValue(inSelector, inStyleProp);
    }

    public String getSampleStyle(String inStyleProp)
    {
    	return getCSSDesignViewCommander().getSampleStyle(inStyleProp);
    }
    
    public String getItemStyle(String inComponentName, String inStyleName, String inStyleProp)
    {
    	return getCSSDesignViewCommander().getItemStyle(inComponentName, inStyleName, inStyleProp);
    }
    
    /**
     * Returns selector name, property name, value and format. For Embed, the value becomes
     * Embed(name) only when the editor is a CSSDesignEditor whose asset manager returns a
     * generated name; otherwise the raw value stays. For ClassReference, the first parameter is
     * used: attribute "null" gives ClassReference(null), and a value of my.Skin gives
     * ClassReference(my.Skin). Other functions keep the raw value.
     */
    private String[] getSettingParams(ISelectorFlexName inSelector, Setting inSetting)
    {
        String value = inSetting.getValue();
        IStyleProperty styleProp = inSetting.getStyleProp();
        if (styleProp.isFunctionCall())
        {
            String funcName = styleProp.getFunctionName();
            List<ParameterPair> params = styleProp.getFunctionParameterPairs();
            
            if (funcName.equals("Embed"))
            {
                if (myEditorPart instanceof CSSDesignEditor)
                {
                    CSSDesignEditor designEditorPart = (CSSDesignEditor)myEditorPart;
                    IAssetManager embedInstanceManager = designEditorPart.getEmbedInstanceManager();
                    if (embedInstanceManager != null)
                    {
                        String generatedClassname = embedInstanceManager.getGeneratedVariableName(styleProp, params);
                        if (generatedClassname != null)
                            value = "Embed(" + generatedClassname +")";
                    }
                }
            }
            else if (funcName.equals("ClassReference"))
            {
                if (params.size() > 0)
                {
                    String classRef = null;
                    ParameterPair param = params.get(0);
                    if (param.attribute.equals("null"))
                        classRef = "null";
                    else
                        classRef = param.value;
                    value = "ClassReference(" + classRef + ")";
                }
            }
        }
        
        return new String[] { inSelector.toString(), inSetting.getName(), value, inSetting.getFormat() }; 
    }
    
    public void setSampleComponent(IStyleRule inRule, String inComponentName, String inStyleName)
    {
        // The request is skipped only when component and style both match the last accepted pair
        // and a rule is given; a null rule always resends. Both names must be non-null.
        if (inComponentName.equals(mySampleComponent) && inStyleName.equals(mySampleStyle))
            if (inRule != null)
                return;
        // Scale-grid data is taken before the sample changes and sent afterwards, even if the
        // preview rejects the sample.
        ArrayList<String> scaleGridArrays = getScaleGridData(inRule);
        
        String theMessage = getSampleMessage(inComponentName, inStyleName);
        
    	// The remembered sample changes only when the preview answers TRUE.
    	if (getCSSDesignViewCommander().setSampleComponent(inComponentName, inStyleName, theMessage).equals(IMXMLConstants.TRUE) )
    	{
	        mySampleComponent = inComponentName;
	        mySampleStyle = inStyleName;
    	}
        
        setScaleGridData(scaleGridArrays);
    }
    
	protected void setScaleGridData(ArrayList<String> scaleGridArrays) {
		getCSSDesignViewCommander().setScaleGridData(scaleGridArrays);
	}
    

	/**
	 * Builds a flat list of pairs from the rule's style-property children: a property name
	 * followed by its parenthesized grid string; a null rule gives an empty list.
	 */
	protected ArrayList<String> getScaleGridData(IStyleRule inRule) {
		ArrayList<String> scaleGridArrays = new ArrayList<String>();
		if (inRule != null)
        {
			List<? extends IDesignItem> childProps = inRule.getChildren();
			Iterator<? extends IDesignItem> iter = childProps.iterator();
			while (iter.hasNext())
			{
				Object obj = iter.next();
				if (obj instanceof IStyleProperty)
				{
					IStyleProperty childProperty = (IStyleProperty)obj;
					getScaleGridForProperty(scaleGridArrays, childProperty);
				}
			}

		}

		return scaleGridArrays;
	}

	/**
	 * Only Embed calls with more than one parameter count. A parameter starting with source,
	 * symbol or mimeType clears isGridParam. The next other parameter only sets it, and later ones
	 * are joined with '#'. Example: [source=x, p, q, r] gives "(q#r)". A parameter equal to
	 * skinClass suppresses the whole entry, and a call with nothing appended gives "()".
	 */
	protected void getScaleGridForProperty(ArrayList<String> scaleGridArrays,
			IStyleProperty childProperty) {
	
		if (childProperty.isFunctionCall())
		{
			String funcName = childProperty.getFunctionName();
			List<String> params = childProperty.getFunctionParameters();

			// If the func name is "Embed" then we'll use its parameters
			if (funcName.equals("Embed") && params.size() > 1)
			{
				// Grabber format: [param1]#[param2]...
				String scaleGridString = "";
				
				Iterator<String> iter2 = params.iterator();
				boolean isGridParam = false;
				boolean bSupportsScaleGrid = true;


				while (iter2.hasNext())
				{
					String param = iter2.next();
					
					if (param.equals("skinClass"))
					{
						bSupportsScaleGrid = false;
					}
										
					if (isSymbolOrSource(param))
					{
						isGridParam = false;
					}
					else if (isGridParam)
					{
                        if (scaleGridString.length() != 0)
                            scaleGridString += "#";
						scaleGridString += param;
					}
					else
					{
						isGridParam = true;
					}

				}
				
		     	// Add the property name and its grid data
		     	if (bSupportsScaleGrid)
		     	{
                    scaleGridArrays.add(childProperty.getName().getName());
                    scaleGridArrays.add("(" + scaleGridString + ")");
		     	}	
			}
		}
	}
	
    public void setPreviewAsButton(String componentName) {
    	getCSSDesignViewCommander().setPreviewAsButton(componentName);
    }
    
	public void setPreviewBackgroundColor(RGB color) {
		getCSSDesignViewCommander().setPreviewBackgroundColor(color);
	}
    
    private String getSampleMessage(String inComponentName, String inStyleName)
    {
        // An invalid model gives an empty message. With no component, an empty style asks for the
        // empty-file text, "-unknown-" gives no-preview, and any other style asks the user to pick
        // a component. @font-face gives no-preview, and any other component gives an empty
        // message.
        String theMessage = IMXMLConstants.emptyString;
        if (!myCSSModel.isValid())
        {
            theMessage = "";
        }
        else if (inComponentName.equals(IMXMLConstants.emptyString))
        {
            if (inStyleName.equals(IMXMLConstants.emptyString))
                theMessage = Messages.getString("CSSDesignPart.EmptyCSSFile");
            else if (inStyleName.equals("-unknown-"))
                theMessage = Messages.getString("CSSDesignPart.NO_PREVIEW_FOR_STYLE");
            else
                theMessage = Messages.getString("CSSDesignPart.SelectComponentToPreview");
        }
        else if (inComponentName.equals("@font-face"))
        {
            theMessage = Messages.getString("CSSDesignPart.NO_PREVIEW_FOR_STYLE");
        }
        
        return theMessage;
    }
    
	/**
	 * indexOf(...) == 0 is a prefix test, so "sourceX" also matches; null gives false.
	 */
	private boolean isSymbolOrSource(String text)
	{
		if (text != null &&
			(text.indexOf("source") == 0 ||
			 text.indexOf("symbol") == 0 ||
			 text.indexOf("mimeType") == 0))
			return true;
		return false;
	}

	public void updateStyleProperty(IStyleProperty inStyleProp) {
        // The property's parent must be an IStyleRule for this cast, and the update is repeated
        // for every selector of that rule.
        IStyleRule rule = (IStyleRule)inStyleProp.getParentItem();
        IStyleSelector[] selectors = rule.getSelectors();
        for (int i = 0; i < selectors.length; ++i)
        {
            updateSetting(selectors[i], inStyleProp);
        }
	}
	
	/**
	 * With no local setting for this selector and name, the whole local set is marked stale and
	 * waits for the next commit. If the setting exists but is not based on this property, nothing
	 * happens. Otherwise both the local and applied groups take the new value, so the next diff
	 * will not resend it, and the setting is pushed to the preview at once. Both groups must
	 * already exist.
	 */
	private void updateSetting(IStyleSelector inSelector, IStyleProperty inStyleProp)
	{
        String settingName = inStyleProp.getName().getName();
        Setting currentSetting = myLocalSelectors.getSetting(inSelector, settingName);
        if (currentSetting == null)
        {
        	invalidateLocalStyles();
        	return;
        }
        
        if (currentSetting.isBasedOn(inStyleProp))
        {
            myLocalSelectors.putSetting(inSelector, inStyleProp);
            myAppliedSelectors.putSetting(inSelector, inStyleProp);
            Setting updatedSetting = myLocalSelectors.getSetting(inSelector, settingName);
            applyDesignStyle(inSelector.getFlexName(), updatedSetting);
        }
	}

	/**
	 * The sample is recorded only when the preview accepts the mode change.
	 */
	public void changeMode(String inComponentName, String sampleStyleName) {
    	if (getCSSDesignViewCommander().changeMode(inComponentName, sampleStyleName).equals(IMXMLConstants.TRUE))
        {
	        // Keep track of the sample changes we've made
	        mySampleComponent = inComponentName;
	        mySampleStyle = sampleStyleName;
        }
	}

	public void setEditScaleGrid(boolean editScaleGrid) {
		getCSSDesignViewCommander().setEditScaleGrid(editScaleGrid);
	}
	
	public void showContentArea(boolean myShowContentArea) {
		getCSSDesignViewCommander().showContentArea(myShowContentArea);
	}
	
	/**
	 * With no size given, it defers to the inherited bounds-changed handling.
	 */
	public void adjustPlayerSize()
	{
		hostViewBoundsChanged();
	}
	
	/**
	 * The minimum size is never smaller than the scroller's client area, which is its bounds minus
	 * any visible scrollbar. Example: bounds 800x600 with a visible 17-pixel vertical bar, asked
	 * for 500x900, gives a minimum of 783x900.
	 */
	public void adjustPlayerSize(int width, int height)
	{
    	Rectangle bounds = myScroller.getBounds();
    	if (myScroller.getHorizontalBar().isVisible())
    		bounds.height -= myScroller.getHorizontalBar().getSize().y;
    	if (myScroller.getVerticalBar().isVisible())
    		bounds.width -= myScroller.getVerticalBar().getSize().x;
    	
    	if (bounds.height > height)
    		height = bounds.height;
    	if (bounds.width > width)
    		width = bounds.width;
    	
		myScroller.setMinSize(width, height);
	}
	
	/**
	 * Forwards the scroller's current origin so the preview can follow scrolling.
	 */
	public void hostViewScrolled() {
		Point origin = myScroller.getOrigin();
		getCSSDesignViewCommander().hostViewScrolled(origin);
	}
	
	/**
	 * Returns the preview's answer unchanged, as a string.
	 */
	public String getGlobalPoint(int toX, int toY) {
		return getCSSDesignViewCommander().getGlobalPoint(toX, toY);
	}
}
