package com.adobe.flexide.designitems.styles;

import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ISelectorFlexName;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.modeltree.IItemVisitor;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.utils.IDesignAssetContext;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerCaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * This is a helper class. It controls the functionality for styles in the Design item library.
 *
 */
public class DesignStylist
{
    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    /**
     * Constructor.
     */
    public DesignStylist(ExternalPlayer inExtPlayer, IDesignAssetContext inDesignContext, IProject inProject)
    {
        // Every public entry point checks mySupportsStyles first, because when it is false the
        // constructor returns before creating the player caller, model manager, walker and query
        // map, and all of them stay null.
        if (!mySupportsStyles)
            return;

        myDesignContext = inDesignContext;
        myProject = inProject;

        myPlayerCaller = new PlayerCaller(inExtPlayer);
        myStyleModelManager = new StyleModelManager(this);

        myStyleVisitor = new StyleVisitor();
        myModelWalker = new ModelWalker(myStyleVisitor, false);

        // The map has to exist before initMediaQueries() runs, since that method clears it and
        // seeds it.
        myMediaQueries = new HashMap();

        initMediaQueries();
    }

    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    public void dispose()
    {
        // The manager is null when styles are unsupported, so this is the one method that checks
        // for null instead of checking mySupportsStyles.
        if (myStyleModelManager != null)
            myStyleModelManager.dispose();
    }

    public void setDocumentModel(IDesignModel inDocModel)
    {
        if (!mySupportsStyles)
            return;

        myStyleModelManager.setDocumentModel(inDocModel);
        // A new document may set or drop applicationDPI on its root, so the media DPI is worked
        // out again, which can clear the cached query results.
        updateApplicationDPI();
    }

    public void setBaseDocumentModel(IDesignModel inBaseDocModel)
    {
        if (!mySupportsStyles)
            return;

        myStyleModelManager.setBaseDocumentModel(inBaseDocModel);
        updateApplicationDPI();
    }

    /**
     * Initialize the media variables used to evaluate media queries. There are two
     * variables: the DPI and OS platform.
     *
     * @param inDeviceDPI The device DPI
     * @param inOSPlatform The OS platform variable
     */
    public void initMediaAttributes(int inDeviceDPI, String inOSPlatform)
    {
        if (!mySupportsStyles)
            return;

        setDeviceDPI(inDeviceDPI);
        // setOSPlatform lowercases the value too. Lowercasing here as well means a null argument
        // fails at this point.
        setOSPlatform(inOSPlatform.toLowerCase());
    }

    /**
     * Get the media attributes from the player. The media attributes are the Device DPI and
     * the OS Platform.
     */
    public void initMediaAttributes()
    {
        if (!mySupportsStyles)
            return;

        // The results from getMediaAttributes() are the DPI and the OS platform in a ',' delimited string.
        String strings[] = myPlayerCaller.callFunctionWithResult("getMediaAttributes").split(",");

        try {
            // A DPI that does not parse leaves the earlier myDeviceDPI as it was. The platform is
            // still read.
            myDeviceDPI = Integer.parseInt(strings[0]);
        } catch ( NumberFormatException e ) {
        }
        // This throws if the result has no comma. Unlike setOSPlatform, the value is not
        // lowercased, and the query cache is not cleared.
        myOSPlatform = strings[1];
        // The app DPI is set straight from the device DPI without classifying it. The player is
        // not told, and the next updateApplicationDPI() call replaces this value.
        myMediaAppDPI = myDeviceDPI;
    }

    /**
     * Set the Device DPI. This is used to evaluate media queries referring to the device DPI.
     *
     * @param inDeviceDPI The device DPI
     */
    public void setDeviceDPI(int inDeviceDPI)
    {
        if (!mySupportsStyles)
            return;

        myDeviceDPI = inDeviceDPI;
        // The player is told the raw device DPI first, and the classified value then follows from
        // it through updateApplicationDPI().
        myPlayerCaller.callFunctionNoResult("setDeviceDPI", myDeviceDPI);

        updateApplicationDPI();
    }

    /**
     * Set the OS platform string. This is used to evaluate media queries like "os-platform: win".
     * This method only checks a value if set in media query. It doesn't do an automatic evaluation.
     *
     * @param inOSPlatform The OS platform string
     */
    public void setOSPlatform(String inOSPlatform)
    {
        if (!mySupportsStyles)
            return;

        String osPlatform = inOSPlatform.toLowerCase();
        // The comparison runs on the lowercased value, so "WIN" and "win" count as the same
        // platform and do not flush the cache.
        if (osPlatform.equals(myOSPlatform))
            return; // No change

        myOSPlatform = osPlatform;

        // Clear the cached query evaluations
        initMediaQueries();

        myPlayerCaller.callFunctionNoResult("setMediaOSPlatform", myOSPlatform);
    }

    /**
     * Get the app DPI. This is the DPI that the app is probably designed for.
     * It is specified by either the base app document, or the app document.
     * If it is not specified, though, this method returns -1.
     */
    public int getSpecifiedAppDPI()
    {
        // The value is only refreshed when updateApplicationDPI() runs, so it can lag behind model
        // edits until the next refresh or model change.
        return mySpecifiedAppDPI;
    }

    /**
     * This method is called to set the default css file for the defaults file
     * inside an SWC file.
     *
     * @param inDefaultsCSSFile The extracted css file object.
     * @param inSWCPath The path to the SWC file. It is here in case there's an error and we need to report it.
     */
    public void addSWCDefaultsCSS(File inDefaultsCSSFile, String inSWCPath)
    {
        if (! mySupportsStyles)
            return;

        try {
            // The stream is closed in finally even when parsing fails. Any failure, including a
            // missing file, is logged and the SWC simply adds no styles.
            InputStream inputStream = new FileInputStream(inDefaultsCSSFile);
            try {
                String text = ModelUtils.readInputStream(inputStream, inDefaultsCSSFile.getName());

                IDesignModel cssModel = DesignModelManager.createCSSModelFromText(text, myProject);

                myStyleModelManager.addSWCModel(cssModel);
            } finally {
                inputStream.close();
            }
        } catch ( Exception e ) {
            // There's no CSS file, or it's wrong.
            GlobalLog.log("Failed to read defaults.css from " + inSWCPath);
        }
    }

    /**
     * Add a component's style model.
     *
     * @param inComponentModel The component's design model.
     * @param inComponentName The name of the component.
     */
    public void addComponentModel(IDesignModel inComponentModel, String inComponentName)
    {
        if (! mySupportsStyles)
            return;

        myStyleModelManager.addComponentModel(inComponentModel, inComponentName);
    }

    /**
     * Check the list of style models to see if it's different. If so, force a refresh.
     *
     */
    public void updateStyles()
    {
        if (! mySupportsStyles)
            return;

        // This only forces a refresh when the set of models has changed. Edits inside a model need
        // an explicit call to refreshStyles().
        if (myStyleModelManager.modelListChanged())
            refreshStyles();
    }

    /**
     * Compute the diff between what styles are set in the player and what are in the
     * document model. Clear out styles that have changed and apply the
     * new styles.
     */
    public void refreshStyles()
    {
        if (! mySupportsStyles)
            return;

        // With an invalid document, the last applied styles are left in the player as they are,
        // and myAppliedSelectors is kept so the next valid refresh can diff against it.
        if (! checkDocumentModel())
            return;

        // Update the application DPI used for media queries.
        updateApplicationDPI();

        // Create a set of selectors from all the style models.
        myPendingSelectors = new SelectorGroup(myDesignContext);

        List<IDesignModel> styleModels = myStyleModelManager.getModels();

        // Add the selectors. Rules that come later will override rules that come earlier.
        for (IDesignModel model : styleModels)
        {
            // Models are walked in list order, and the visitor adds rules into myPendingSelectors,
            // so a later model's setting for the same selector and name replaces an earlier one.
            if (model.isValid())
                myModelWalker.visitDesignModel(model);
        }

        // See what we have to add to what's already set.
        SelectorGroup applyGroup = myPendingSelectors.subtract(myAppliedSelectors, true);

        // Apply the new styles.
        applyStyles(applyGroup);

        // See what we have to reset from what's already set.
        if (myAppliedSelectors != null)
        {
            // With inSameValue false, any setting whose name is still pending is removed whatever
            // its value, so only settings that vanished get reset. Changed values were already
            // handled by the apply step.
            SelectorGroup resetGroup = myAppliedSelectors.subtract(myPendingSelectors, false);

            // The reset runs after the apply, but the two groups never share a selector-name pair,
            // so the order does not matter for any single style.
            resetStyles(resetGroup);
        }

        // This commits the pending set as the player's current state. The pending field is only
        // non-null during the walk, which is where the visitor fills it.
        myAppliedSelectors = myPendingSelectors;
        myPendingSelectors = null;
    }

    //--------------------------------------------------------------------------
    //
    // Private/Protected Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Check the document model.
     * This method checks the validity of the model and that the root item in document model is
     * a valid item. If not (like the user is switching back and forth between Design and Source
     * views with bad code), then we can't apply styles.
     *
     * @return true if the model is valid.
     */
    private boolean checkDocumentModel()
    {
        IDesignModel docModel = myStyleModelManager.getDocumentModel();

        if (docModel == null)
            return false;

        if (! docModel.isValid())
            return false;

        IDesignItem docRoot = docModel.getRootItem();
        // A root item that is not MXML, such as a CSS-only model, passes. Only an MXML root with
        // no item type is rejected.
        if (docRoot instanceof IMXMLItem &&
                ItemUtils.getItemType((IMXMLItem)docRoot) == null)
            return false;

        return true;
    }

    /**
     * Apply the list of style settings. This occurs for every setting that's not there and needs to be
     * applied or every setting that needs to change from one value to another. This is called from refreshStyles().
     *
     * @param inGroup A SelectorGroup that represents all the styles to be applied.
     */
    private void applyStyles(SelectorGroup inGroup)
    {
        // Apply the styles to the stylable. 
        for (Selector selector : inGroup.getSelectors())
        {
            ISelectorFlexName selectorName = selector.getFlexName();

             for (Setting setting : selector.getSettings())
            {
                // The format is passed along with the value so the player can interpret the
                // string. Settings are sent in HashMap order, so the order within a selector is
                // not defined.
                myPlayerCaller.callFunctionNoResult("setCSSStyle", selectorName, setting.getName(),
                        setting.getValue(), setting.getFormat());
            }
        }
    }

    /**
     * Reset the list of style settings. This occurs for every setting that used to be
     * applied in the player but no longer is in next round. This is called from refreshStyles().
     *
     * @param inGroup A SelectorGroup that represents all the styles to be reset. These might be
     *            in the group but had their values reset to be different. So we have to check the value.
     */
    private void resetStyles(SelectorGroup inGroup)
    {
        // Reset all the settings on the stylables
        for (Selector selector : inGroup.getSelectors())
        {
            ISelectorFlexName selectorName = selector.getFlexName();

            for (Setting setting : selector.getSettings())
            {
                // The reset is by name only, so the value of the setting in this group is not
                // used.
                myPlayerCaller.callFunctionNoResult("resetCSSStyle", selectorName, setting.getName());
            }
        }
    }

    private void initMediaQueries()
    {
        // This is called whenever the DPI or the platform changes, because cached true/false
        // answers depend on both.
        myMediaQueries.clear();
        // We know the answer to the empty query.
        // Go ahead and put it in the map.
        myMediaQueries.put(IXMLConstants.emptyString, true);
        // The empty query and "all" always match, so the player is never asked about them.
        myMediaQueries.put("all", true);
    }

    /**
     * Determine the application DPI. This is the value we use when evaluating
     * any media queries referencing application-dpi.
     *
     * Steps to determining the application DPI:
     *  - Look at the base document and see if there's an app DPI set. If
     *    set, then we're done. Else,
     *  - Look at the document and see if there's an app DPI set. If set, then we're done. Else,
     *  - Set the app DPI to the classified device DPI.
     */
    private void updateApplicationDPI()
    {
        setMediaAppDPI(determineMediaAppDPI());
    }

    /**
     * Determine the DPI the app is using. It is either defined in the MXML by the user, or is
     * the classified device DPI. If a base doc exists and has a DPI set on the Application tag, then that's your
     * app DPI. Else, if the doc has one set, then that's your app DPI. Else, the app is targeted to
     * the classified device DPI.
     */
    private int determineMediaAppDPI()
    {
        determineSpecifiedAppDPI();

        int mediaAppDPI = mySpecifiedAppDPI;

        // Any negative value means nothing was specified. For example, with no applicationDPI and
        // a device DPI of 264, the player's classification of 264 is used.
        if (mySpecifiedAppDPI < 0)
        {
            // Have to classify the device DPI.
            mediaAppDPI = getClassifiedDPI(myDeviceDPI);
        }

        return mediaAppDPI;
    }

    private void determineSpecifiedAppDPI()
    {
        // Reset on every call, so removing applicationDPI from both documents brings back the
        // classified device DPI.
        mySpecifiedAppDPI = -1;

        // Check the base document first.
        IDesignModel baseModel = myStyleModelManager.getBaseDocumentModel();

        if (baseModel != null)
        {
            // A value from the base document wins even if the document sets its own.
            Integer baseAppDPI = getRootApplicationDPI(baseModel);

            if (baseAppDPI != null)
                mySpecifiedAppDPI = baseAppDPI;
        }

        // If it wasn't set in the base, check the document.
        if (mySpecifiedAppDPI == -1)
        {
            IDesignModel docModel = myStyleModelManager.getDocumentModel();

            if (docModel != null)
            {
                Integer docAppDPI = getRootApplicationDPI(docModel);

                if (docAppDPI != null)
                    mySpecifiedAppDPI = docAppDPI;
            }
        }
    }

    /**
     * Ask the player to classify the input value. Falls back to the input value on error.
     */
    private int getClassifiedDPI(int inActualDPI)
    {
        String dpiStr = myPlayerCaller.callFunctionWithResult("getClassifiedDPI", inActualDPI);

        int classifiedDPI = inActualDPI;
        try {
            classifiedDPI = Integer.parseInt(dpiStr);
        } catch ( NumberFormatException e ) {
            // On a non-numeric reply, the raw DPI is used unclassified.
            System.out.println("Error converting classified DPI to an integer: " + dpiStr);
        }

        return classifiedDPI;
    }

    /**
     * This sets the new DPI. If the new DPI is different than the old one, it
     * clears the cached media query evaluations and passes the new DPI to the player.
     */
    private void setMediaAppDPI(int inAppDPI)
    {
        // Skipping the call when the DPI is equal avoids both a player round trip and losing the
        // query cache on every refresh.
        if (inAppDPI != myMediaAppDPI)
        {
            myMediaAppDPI = inAppDPI;

            // Clear the cached query evaluations
            initMediaQueries();

            myPlayerCaller.callFunctionNoResult("setMediaApplicationDPI", myMediaAppDPI);
        }
    }

    /**
     * Get the applicationDPI value on the Application tag in the design model.
     * Returns null if it is not set or not a number.
     */
    private Integer getRootApplicationDPI(IDesignModel inModel)
    {
        IDesignItem root = inModel.getRootItem();

        // Only a root that is an instance of spark.components.Application is read. Other roots
        // count as having no DPI.
        if (root instanceof IComponentInstance &&
                ((IComponentInstance)root).isInstanceOf("spark.components.Application"))
        {
            String dpi = ((IComponentInstance)root).getPropertyStringValue("applicationDPI");

            if (dpi == null)
                return null;

            try {
                return Integer.parseInt(dpi);
            } catch ( NumberFormatException e ) {
            }
        }

        return null;
    }

    //--------------------------------------------------------------------------
    //
    // Inner Class
    //
    //--------------------------------------------------------------------------

    private class StyleVisitor implements IItemVisitor
    {
        public void beginVisit() {}

        public void endVisit() {}

        // 255: process everything
        public int beginRootItem(IComponentInstance inAppRoot,
                                 List<IMXMLProperty> inAttrProperties,
                                 List<IMXMLProperty> inArrayProperties,
                                 List<IMXMLProperty> inObjectProperties,
                                 List<IMXMLItem> inSubItems)
        { return 255; }

        public void endRootItem(IComponentInstance inAppRoot) {}

        public int beginItem(IMXMLItem inItem,
                             IMXMLItem inParentItem,
                             List<IMXMLProperty> inAttrProperties,
                             List<IMXMLProperty> inArrayProperties,
                             List<IMXMLProperty> inObjectProperties,
                             List<IMXMLItem> inSubItems)
        { return 255; }

        public void processItem(IMXMLItem inItem,
                                IMXMLItem inParentItem,
                                List<IMXMLProperty> inAttrProperties) {}

        public void endItem(IMXMLItem inItem, IMXMLItem inParentItem) {}

        /**
         * Returning false here and from beginVectorProperty and beginDeclarations skips those
         * subtrees, so style rules are not looked for inside them.
         */
        public boolean beginArrayBlock(IMXMLItem inArrayBlock, String inBlockID)
        { return false; } // Skip the id values in the array

        public void endArrayBlock(IMXMLItem inArrayBlock, String inBlockID) {}

        public boolean beginArrayProperty(IMXMLItem inHostItem,
                                          IMXMLProperty inArrayProperty,
                                          List<IMXMLItem> inElements)
        { return true; }

        public void endArrayProperty(IMXMLProperty inArrayProperty) {}

        public boolean beginVectorProperty(IMXMLItem inHostItem,
                                           IMXMLProperty inVectorProperty,
                                           List<IMXMLItem> inElements,
                                           boolean suppressChildChangedCalls)
        { return false; }

        public void endVectorProperty(IMXMLProperty inVectorProperty) {}

        public boolean beginComponentBlock(IMXMLItem inComponentBlock, String inBlockID, IMXMLItem inParent)
        { return true; }

        public void endComponentBlock(IMXMLItem inComponentBlock, String inBlockID) {}

        public boolean beginObjectProperty(IMXMLItem inHostItem, IMXMLProperty inObjectProperty)
        { return true; }

        public void processObjectProperty(IMXMLItem inHostItem,
                                          IMXMLProperty inObjectProperty,
                                          IMXMLItem inObject,
                                          List<IMXMLProperty> inAttrProperties) {}

        public void endObjectProperty(IMXMLProperty inObjectProperty) {}

        public boolean beginDeclarations(IMXMLItem inDeclarations)
        { return false; }

        public void endDeclarations(IMXMLItem inDeclarations) {}

        public boolean beginStyleBlock(IStyleBlock inStyleBlock)
        { return true; }

        public void endStyleBlock(IStyleBlock inStyleBlock) {}

        public void visitStyleRule(IStyleRule inStyleRule)
        {
            String query = inStyleRule.getMediaQuery();

            // Results are cached by the query text. A null query from a rule is looked up as a
            // null key and then sent to the player once.
            Boolean result = myMediaQueries.get(query);
            if (result == null)
            {
                // Any reply other than exactly "true" counts as no match, and that result is
                // cached too.
                result = myPlayerCaller.callFunctionWithResult("evaluateMediaQuery", query).equals("true");
                myMediaQueries.put(query, result);
            }

            if (result)
            {
                // Success! Merge the selectors.
                myPendingSelectors.addSelectorsFromRule(inStyleRule);
            }
        }

        public void visitMixedContent(IMixedContentHost inMixedContent,
                                      IMXMLProperty inProperty,
                                      IMXMLItem inHostItem) {}

        public int beginCustomComponent(IMXMLModel inCustomModel,
                                        IMXMLItem inClientItem,
                                        IMXMLItem inClientParentItem,
                                        List<IMXMLProperty> inAttrProperties,
                                        List<IMXMLProperty> inArrayProperties,
                                        List<IMXMLProperty> inObjectProperties,
                                        List<IMXMLItem> inSubItems)
        { return 255; }

        public void endCustomComponent( IMXMLModel customComponentModel, IMXMLItem inClientItem, IMXMLItem inClientParentItem) {}

        public void visitStringData(IStringData inStringData, IMXMLItem inParentItem) {}
        public void visitXMLData(IData inXMLData, IMXMLItem inParentItem) {}

        public void examineCustomComponent(IComponentInstance item) {}
    }

    //--------------------------------------------------------------------------
    //
    //  Member Variables
    //
    //--------------------------------------------------------------------------

    private SelectorGroup myAppliedSelectors;
    private SelectorGroup myPendingSelectors;

    private IDesignAssetContext myDesignContext;
    private IProject myProject;
    private PlayerCaller myPlayerCaller;
    private StyleModelManager myStyleModelManager;
    private ModelWalker myModelWalker;
    private StyleVisitor myStyleVisitor;

    private int mySpecifiedAppDPI = -1; // The application-dpi specified by either the base doc or the doc.
    private int myMediaAppDPI = -1; // The application DPI used to evaluate media queries.
    private int myDeviceDPI; // The current device DPI.
    private String myOSPlatform;

    // Media queries parsed and evaluated this run
    private Map<String, Boolean> myMediaQueries;

    private boolean mySupportsStyles;

    //--------------------------------------------------------------------------
    //
    //  Instance Initializer
    //
    //--------------------------------------------------------------------------

    {
        // Look to see if we actually need to run this.
        mySupportsStyles = FlexBuilderInstallation.isFlexBuilder();
    }

}
