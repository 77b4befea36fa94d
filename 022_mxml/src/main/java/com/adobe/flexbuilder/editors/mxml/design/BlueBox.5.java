package com.adobe.flexbuilder.editors.mxml.design;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ITextProvider.ITextProviderListener;
import com.adobe.flexbuilder.designview.DesignCall;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDataElement;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.ui.part.FileEditorInput;

public class BlueBox implements IDesignModelListener, ISelectionChangedListener, IPostPasteProcessor, SelectionListener, TraverseListener
{
    /**
     * Used to monitor changes to the main application file.  Tracks
     * this and all styles in the main application file.  When the text
     * is replaced we clear all main application styles and refresh.
     *
     */
    private class MainAppListener implements ITextProviderListener, IDesignModelListener
    {
        private IMXMLModel myMainAppModel;
        private ITextProvider myTextProvider;

        public MainAppListener( IMXMLModel inModel )
        {
            this.myMainAppModel = inModel;
            this.myTextProvider = inModel.getTextProvider();
            this.myMainAppModel.addModelListener( this );
            this.myTextProvider.addListener( this );
        }

        public void dispose()
        {
            this.myTextProvider.removeListener( this );
            this.myMainAppModel.removeModelListener( this );
        }

        public void textReplaced( ITextProvider provider ) throws Exception
        {
            // Styles are cleared before being re-added so that a replaced file leaves no stale
            // selectors.
            m_player.clearMainAppStyles();
            addMainAppStyles( this.myMainAppModel );
            refreshStyles( true );
        }

        public void modelAboutToBeChanged( DesignModelEvent ue ) {}
        public void modelChanged( DesignModelEvent ue ) {}
    }

    private IMXMLModel m_mxmlDoc;

    private MXMLDesignPart m_player;

    private String m_rootItemMXMLID;
    private MXMLDesignEditor m_designEditor;
    private Map                 m_customModelToTagMap;
    private boolean         m_refreshStylesNeeded = false;
    private String          m_lastMainAppStyleID = "";
    private MainAppListener m_mainAppListener = null;

    private static final XMLName modelTagName =
        new XMLName( "http://www.adobe.com/2006/mxml", "Model" );

    private static final XMLName objectTagName =
        new XMLName( "http://www.adobe.com/2006/mxml", "Object" );

    private static final XMLName numberTagName =
        new XMLName( "http://www.adobe.com/2006/mxml", "Number" );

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

                    // This closing quote follows the attribute text produced by
                    // attributeEqualsEscapedValue, so the two must agree on which side writes the
                    // quote.
                    obj.append("\" ");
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
}
