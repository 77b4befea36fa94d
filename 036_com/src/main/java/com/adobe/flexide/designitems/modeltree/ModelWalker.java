/*
 * Walks a Flex design model depth first and reports each part to an IItemVisitor through paired
 * begin and end callbacks. An MXML model enters at visitMXMLModel and a CSS model at
 * visitCSSModel. MXML items are split by getItemChildren into attribute, array and object
 * properties plus sub items, and visitItem recurses through them, while style, declaration, data
 * and component blocks take their own paths. The integer each begin callback returns decides
 * whether properties, sub items and child component instances are walked next. A set of custom
 * component class names on the current path stops self-containing definitions, and an optional
 * controller can halt the walk at any item.
 */
package com.adobe.flexide.designitems.modeltree;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.mxmlmodel.ExternalLongRunningOperationMonitor;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDeclarations;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexide.designitems.Activator;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.designitems.utils.ItemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ModelWalker
{
    
    /**
     * Debug helper that prints the whole item tree of a model to standard output. A model without
     * a root prints only the header line.
     */
    @SuppressWarnings("nls")
	public static void _dumpModel( IMXMLModel inModel )
    {
        System.out.println( "Dump of IMXMLModel " + inModel ); //$NON-NLS-1$
        
        IMXMLItem rootItem = inModel.getRoot();
        if ( rootItem == null )
        {
            return;
        }
        _dumpItem( rootItem, 0 );
    }
    
    /**
     * Prints one item per line, indented three spaces per level (depth 2 gives six spaces),
     * followed by its type and tag name. It then recurses into every child at one level deeper. A
     * property with a String value also prints its filtered string value, and any other property
     * prints a placeholder instead.
     */
    @SuppressWarnings("nls")
	public static void _dumpItem( IMXMLItem inItem, int inIndent )
    {
        for ( int i = 0; i < inIndent; i++ )
                System.out.print( "   " );
        String itemType = ItemUtils.getItemType( inItem );
        System.out.print( itemType + " " );
          
        System.out.print( inItem.getName().getName() );

        if ( inItem instanceof IMXMLProperty )
        {
            IMXMLProperty property = (IMXMLProperty)inItem;
            Object value = property.getValue();
            if ( value instanceof String )
                System.out.print( " = " + property.getFilteredStringValue() );
            else
                System.out.print( " [complex property]" );
        }

        System.out.println( "" );
        
        List<? extends IMXMLItem> children = inItem.getChildren();
        for ( IMXMLItem item : children )
        {
            _dumpItem( item, inIndent + 1 );
        }
    }

    
	/**
	 * The visitor receives every callback of the walk. The merge flag decides whether a custom
	 * component instance is combined with its definition's root, so that properties and sub items
	 * declared only in the definition are also reported.
	 */
	public ModelWalker( IItemVisitor inVisitor, boolean inMergeCustomAttrs )
    {
        myVisitor = inVisitor;
        myMergeCustomAttrs = inMergeCustomAttrs;
    }
    
	public IItemVisitor getVisitor()
	{
		return myVisitor;
	}

	/**
	 * Dispatches on the concrete model type. A model that is neither MXML nor CSS produces no
	 * visitor calls at all, not even beginVisit and endVisit.
	 */
	public void visitDesignModel( IDesignModel inDesignModel )
    {
        if ( inDesignModel instanceof IMXMLModel )
            visitMXMLModel( (IMXMLModel)inDesignModel );
        else if ( inDesignModel instanceof ICSSModel )
            visitCSSModel( (ICSSModel)inDesignModel );
    }
    
    public void visitMXMLModel( IMXMLModel inMXMLModel )
    {
        myVisitor.beginVisit();
        
        // The cast assumes the root is a component instance. A model with no root is not walked,
        // but still gets its begin and end calls.
        IMXMLItem rootItem = inMXMLModel.getRoot();
        if ( rootItem != null )
            visitRootItem( (IComponentInstance)rootItem );
        
        myVisitor.endVisit();
    }
    
    /**
     * Only the CSS model's root style block is walked, between the begin and end visit calls.
     */
    public void visitCSSModel( ICSSModel inCSSModel )
    {
        myVisitor.beginVisit();
        
        visitStyleBlock( inCSSModel.getRoot() );
        
        myVisitor.endVisit();
    }
    
    /**
     * Walks the document root. The order is: ask the controller, sort the children, add the states
     * array, call beginRootItem, walk array then object properties, walk sub items, and call
     * endRootItem. The states property is appended before beginRootItem, so the visitor sees it
     * among the array properties.
     */
    public void visitRootItem( IComponentInstance inRootItem )
    {
        if( !continueModelIntepretation( inRootItem ))
            return;

        List<IMXMLProperty> attrProperties = new ArrayList<IMXMLProperty>();
        List<IMXMLProperty> arrayProperties = new ArrayList<IMXMLProperty>();
        List<IMXMLProperty> objectProperties = new ArrayList<IMXMLProperty>();
        List<IMXMLItem> subItems = new ArrayList<IMXMLItem>();
        getItemChildren( inRootItem, attrProperties, arrayProperties, objectProperties, 
                         subItems );

        processRootItemStates( inRootItem, arrayProperties );
        
        int option = myVisitor.beginRootItem( inRootItem, attrProperties, arrayProperties, 
                                              objectProperties, subItems );
        
        // Returning here also skips endRootItem, so a visitor that declines the root gets a begin
        // call with no matching end.
        if ( IItemVisitor.VisitOption.visitNone( option ) )
        {
            return;
        }
        if ( IItemVisitor.VisitOption.visitProperties( option ) )
        {
            // Visit array properties, possibly containing model items.
            visitArrayProperties( inRootItem, arrayProperties );
            // Visit object properties, possibly containing model items.
            visitObjectProperties( inRootItem, objectProperties );
        }
        if ( IItemVisitor.VisitOption.visitSubItems( option ) )
        {
            visitSubItems( inRootItem, subItems, option );
        }
        
        myVisitor.endRootItem( inRootItem );
    }
    
    /**
     * Component instances among the sub items are skipped unless the option allows child
     * components. All other kinds of sub items are always passed on to visitMXMLItem with the
     * given parent.
     */
    private void visitSubItems( IMXMLItem inParentItem, List<IMXMLItem> inSubItems, int inVisitOption )
    {
        for ( IMXMLItem item : inSubItems )
        {
            if ( item instanceof IComponentInstance )
            {
                if ( !IItemVisitor.VisitOption.visitChildComponents( inVisitOption ) )
                    continue;
            }
            visitMXMLItem( item, inParentItem );
        }
    }
    
    /**
     * Dispatches one sub item by kind. The tests run in order, so an item matching several tests
     * takes the first branch, and an item matching none is ignored. Unknown tags are walked like
     * ordinary instances.
     */
    public void visitMXMLItem( IMXMLItem inItem, IMXMLItem inParentItem )
    {
        if(!continueModelIntepretation( inItem ))
            return;
        
        // keep polling external long running operations
        ExternalLongRunningOperationMonitor.poll();
        
        if ( inItem instanceof IInstance )
        {
            visitItem( inItem, inParentItem );
        }
        else if ( inItem instanceof IStyle )
        {
            visitStyleBlock( (IStyle)inItem );
        }
        else if (inItem instanceof IDeclarations )
        {
            visitDeclarations( inItem );
        }
        else if ( inItem instanceof IStringData )
        {
            visitStringData( (IStringData)inItem, inParentItem );
        }
        else if ( inItem instanceof IData )
        {
            visitDataBlock( (IData)inItem );
        }
        else if ( ModelUtils.isComponentBlock( inItem ) )
        {
            visitComponentBlock( inItem, inParentItem );
        }
        else if (inItem instanceof IUnknownTag) {
        	visitItem( inItem, inParentItem );
        }
    }
    
    
    /**
     * Walks only the sub items of an item, without begin or end calls for the item itself and
     * without visiting its properties. The constant option passed on below is consulted only by
     * the child component check in visitSubItems.
     */
    public void visitItemChildren( IMXMLItem inItem )
    {
        if(!continueModelIntepretation( inItem ))
            return;

        List<IMXMLProperty> attrProperties = new ArrayList<IMXMLProperty>();
        List<IMXMLProperty> arrayProperties = new ArrayList<IMXMLProperty>();
        List<IMXMLProperty> objectProperties = new ArrayList<IMXMLProperty>();
        List<IMXMLItem> subItems = new ArrayList<IMXMLItem>();
        getItemChildren( inItem, attrProperties, arrayProperties, objectProperties, subItems );
        visitSubItems( inItem, subItems, 8 );
    }
    

    /**
     * Walks the children of a declarations tag when the visitor accepts it. endDeclarations is
     * called only after a true beginDeclarations.
     */
    private void visitDeclarations( IMXMLItem inDeclarations )
    {
    	if ( !myVisitor.beginDeclarations( inDeclarations ) )
    		return;
    	
        // Children are reported with the declarations tag's own parent as their parent. The
        // visitor therefore sees them as belonging to the enclosing component rather than to the
        // declarations tag.
        IMXMLItem declartionsParent = inDeclarations.getParent();
        
        // each child here is a model item that needs visiting
        List<? extends IMXMLItem> children = inDeclarations.getChildren();
        for ( IMXMLItem child : children )
        {
            // Only children that ItemUtils accepts as design declarations are walked. Component
            // blocks go through visitComponentBlock, and everything else goes through visitItem.
            if ( ItemUtils.isDesignDeclarationsItem( child ) )
            {
                if ( ModelUtils.isComponentBlock ( child ) )
                {
                    visitComponentBlock( child, declartionsParent );
                }
                else
                {
                    visitItem( child, declartionsParent );
                }
            }
        }
        
    	myVisitor.endDeclarations( inDeclarations );
    }
    
    /**
     * For a custom component model, traverse it looking for properties and subitems that are not defined in
     * the instance. These items are merged into the list of children.
     * Important!: Properties that are defined in the instance take precedence over the properties defined in
     * the custom component definition.
     * 
     */
	@SuppressWarnings("nls")
	private void mergeCustomComponentItems( IMXMLItem inCustomRoot, IMXMLItem inItemInstance,
                                           List<IMXMLProperty> ioAttrProperties,
                                           List<IMXMLProperty> ioArrayProperties, 
                                           List<IMXMLProperty> ioObjectProperties, 
                                           List<IMXMLItem> ioSubItems )
    {
        // The definition root's children are sorted into their own lists first, so that the
        // instance's lists are only appended to, never replaced.
        List<IMXMLProperty> customAttrProps = new ArrayList<IMXMLProperty>();
        List<IMXMLProperty> customArrayProps = new ArrayList<IMXMLProperty>();
        List<IMXMLProperty> customObjectProps = new ArrayList<IMXMLProperty>();
        List<IMXMLItem> customSubItems = new ArrayList<IMXMLItem>();
        getItemChildren( inCustomRoot, customAttrProps, customArrayProps, customObjectProps, customSubItems );
        
        // Read the states property on the custom component root directly
        processRootItemStates( inCustomRoot, customArrayProps );
                
        // Add any properties from the custom component definition that are not defined on the instance to the list.
        for ( IMXMLProperty attr : customAttrProps )
        {
            // Names are compared across all three instance lists. For example, if the instance
            // sets width as an attribute and the definition sets width and height, only height is
            // added. Because added entries join the checked lists, a name repeated within the
            // definition is taken only once, from its first occurrence.
            if ( !anyListContains( attr.getName().getName(), ioAttrProperties, ioArrayProperties, ioObjectProperties ) )
            {
                // currentState is not merged from the custom component definition
                if ( !attr.getName().getName().equals( "currentState" ) )
                    ioAttrProperties.add( attr );
            }
        }
        
        for ( IMXMLProperty array : customArrayProps )
        {
            if ( !anyListContains( array.getName().getName(), ioAttrProperties, ioArrayProperties, ioObjectProperties ) )
            {
                ioArrayProperties.add( array );
            }
        }
        
        for (IMXMLProperty obj : customObjectProps )
        {
            if ( !anyListContains( obj.getName().getName(), ioAttrProperties, ioArrayProperties, ioObjectProperties ) )
            {
                ioObjectProperties.add( obj );
            }
        }
        
        // All subitems defined in the custom component are added.
        ioSubItems.addAll( customSubItems );
    }
  
	/**
	 * For a stateful instance, the states property is read from the item's base item in the
	 * stateful model. It is added to the array list only when it exists and holds an IArray. Any
	 * other item is left untouched.
	 */
	@SuppressWarnings("nls")
	private void processRootItemStates( IMXMLItem inRootItem, List<IMXMLProperty> ioArrayProperties )
    {
        // pay attention to states node within component definition
        if ( inRootItem instanceof IStatefulComponentInstance )
        {
            IStatefulMXMLModel mxmlModel = ((IStatefulMXMLModel)inRootItem.getModel());
            IMXMLItem baseRootItem = mxmlModel.getBaseItem( inRootItem );
            
            IMXMLProperty statesProp = ((IComponentInstance)baseRootItem).getProperty( "states" );

            if ( statesProp != null && statesProp.getValue() instanceof IArray )
            {
                ioArrayProperties.add( statesProp );
            }
        }
    }
 
    /**
     * Linear search by property name over the attribute, array and object lists. It is used to
     * give properties already on an instance precedence over those of its definition.
     */
    private boolean anyListContains( String inPropertyName, List<IMXMLProperty> inAttrProps,
                                     List<IMXMLProperty> inArrayProps, List<IMXMLProperty> inObjProps )
    {
        for ( IMXMLProperty attr : inAttrProps )
        {
            if ( attr.getName().getName().equals( inPropertyName ) )
                return true;
        }
        for ( IMXMLProperty array : inArrayProps )
        {
            if ( array.getName().getName().equals( inPropertyName ) )
                return true;
        }
        for ( IMXMLProperty obj : inObjProps )
        {
            if ( obj.getName().getName().equals( inPropertyName ) )
                return true;
        }
        
        return false;
    }
    
    private void visitStringData( IStringData inStringData, IMXMLItem inParentItem )
    {
        myVisitor.visitStringData( inStringData, inParentItem );
    }
    
    /**
     * Visits one item and its subtree. String data and XML data are handed straight to the
     * visitor. Other items are sorted into property lists and sub items, optionally merged with
     * their custom component definition, and then reported either through a single processItem
     * call or through a begin, walk, end sequence.
     */
    private void visitItem( IMXMLItem inItem, IMXMLItem inParentItem )
    {
        if ( inItem instanceof IStringData )
        {
            visitStringData( (IStringData)inItem, inParentItem );
            return;
        }
        
        if ( ItemUtils.isXMLDataItem( inItem ) )
        {
            myVisitor.visitXMLData( (IData)inItem, inParentItem );
            return;
        }
       
        IMXMLModel customModel = null;
        IMXMLItem itemToVisit = null;
        String customComponentFQN = null;
        
        if ( inItem instanceof IComponentInstance )
        {
            // Only a component instance that has a component definition model is treated as a
            // custom component. customModel stays null for every other item.
            customModel = ((IComponentInstance)inItem).getComponentDefinition();
            if( customModel != null )
            {
                customComponentFQN = ((IComponentInstance)inItem).getAsClass();
                // The set holds the class names of custom components currently on the walk path.
                // If the same class is already being walked, its definition contains itself, and
                // recursing again would never end.
                if( myVisitedComponents.contains( customComponentFQN ))
                {
                    // we now have a custom component that refers to itself
                    Activator.log("Custom component model has recursive definition: " //$NON-NLS-1$
                            + customComponentFQN, null);
                    return;
                }
            }
                
        }

        // The class name is added before the walk and removed in the finally block, even on the
        // early returns. Sibling instances of the same component can therefore each be walked, and
        // only true nesting is rejected.
        try
        {
        	if(customComponentFQN != null)
        		myVisitedComponents.add( customComponentFQN );
        	
    	    List<IMXMLProperty> attrProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLProperty> arrayProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLProperty> objectProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLItem> subItems = new ArrayList<IMXMLItem>();
            getItemChildren( inItem, attrProperties, arrayProperties, objectProperties, 
            				 subItems );
            itemToVisit = inItem;
            
            // The visitor examines every custom component instance, whether or not merging is
            // enabled and before the definition's validity is checked.
            if ( customModel != null )
            {
            	myVisitor.examineCustomComponent((IComponentInstance)inItem);
            }
            
            // Check to see if custom attributes should be merged
            if ( myMergeCustomAttrs && customModel != null )
            {
                // An invalid definition model ends the visit of this instance after a warning,
                // with no processItem or begin call. The file name is logged when a text provider
                // is available.
                if ( !customModel.isValid() )
                {
                    ITextProvider textProvider = customModel.getTextProvider();
                    String modelName = textProvider != null ? textProvider.getFileName() : IMXMLConstants.emptyString; 
                    DesignViewDebug.logWarning( "Custom component model is invalid: " + modelName ); //$NON-NLS-1$
                    return;
                }
                
                IMXMLItem customRoot = customModel.getRoot();
                mergeCustomComponentItems( customRoot, inItem, attrProperties, arrayProperties, objectProperties, 
                                           subItems );
                // When merging, the walk below runs on the definition root. Merged properties and
                // sub items are therefore visited with that root as their host or parent.
                itemToVisit = customRoot;
            }
            
            // No need to send beginItemXXX notifications if we know nothing else will happen.
            if ( arrayProperties.isEmpty() && objectProperties.isEmpty() && subItems.isEmpty() &&
            		customModel == null )
            {
            	myVisitor.processItem( inItem, inParentItem, attrProperties );
            	return;
            }
            
            // A plain item gets beginItem, and a custom component gets beginCustomComponent with
            // both its definition model and the instance. The matching end call is chosen by the
            // same test.
            int visitOption;
            if ( customModel == null )
            {
                visitOption = myVisitor.beginItem( itemToVisit, inParentItem, attrProperties, arrayProperties, 
                                                   objectProperties, subItems );
            }
            else
            {
                visitOption = myVisitor.beginCustomComponent( customModel, inItem, inParentItem, attrProperties, 
                                                              arrayProperties, objectProperties, subItems );
            }
            // Returning here skips the end call, but the finally block still clears the recursion
            // guard.
            if ( IItemVisitor.VisitOption.visitNone( visitOption ) )
            {
                return;
            }
            if ( IItemVisitor.VisitOption.visitProperties( visitOption ) )
            {
                // Visit array properties, possibly containing model items.
                visitArrayProperties( itemToVisit, arrayProperties );
                // Visit object properties, possibly containing model items.
                visitObjectProperties( itemToVisit, objectProperties );
            }
            if ( IItemVisitor.VisitOption.visitSubItems( visitOption ) )
            {
                visitSubItems( itemToVisit, subItems, visitOption );
            }
            
            if ( customModel == null )
            {
            	myVisitor.endItem( itemToVisit, inParentItem );
            }
            else
            {
            	myVisitor.endCustomComponent( customModel, inItem, inParentItem );
            }
        }
        finally
        {
        	if(customComponentFQN != null)
        		myVisitedComponents.remove( customComponentFQN );
        }
    }
    
    /**
     * Only the children that are style rules are reported. endStyleBlock is called only after a
     * true beginStyleBlock.
     */
    private void visitStyleBlock( IStyleBlock inStyleBlock )
    {
    	if ( !myVisitor.beginStyleBlock( inStyleBlock ) )
    		return;
    	
        List<? extends IDesignItem> children = inStyleBlock.getChildren();
        
        for ( IDesignItem child : children )
        {
            if ( child instanceof IStyleRule )
            {
            	myVisitor.visitStyleRule( (IStyleRule)child );
            }
        }
        
    	myVisitor.endStyleBlock( inStyleBlock );
    }
    
    
    /**
     * A data block without an ID is ignored. Among blocks with an ID, only array blocks are
     * walked; each element goes through visitItem with the block as its parent.
     */
    private void visitDataBlock( IData inDataBlock )
    {
        String blockID = inDataBlock.getID();
        if ( blockID == null )
            return;

        if ( inDataBlock instanceof IArray )
        {
            if ( !myVisitor.beginArrayBlock( inDataBlock, blockID ) )
                return;
            
            IArray dataArray = (IArray) inDataBlock;
            Iterator<IMXMLItem> iter = dataArray.iterator();

            while ( iter.hasNext() )
            {
                IMXMLItem block = iter.next();
                visitItem( block, inDataBlock );
            }
            
            myVisitor.endArrayBlock( inDataBlock, blockID );
        }
    }
    
    /**
     * A component block needs an ID and the visitor's consent. Only its sub items are then walked,
     * each through visitItem with the block as its parent, followed by endComponentBlock.
     */
    private void visitComponentBlock( IMXMLItem inComponentBlock, IMXMLItem inParent )
    {
        String blockID = inComponentBlock.getID();
        if ( blockID == null )
            return;

        if ( myVisitor.beginComponentBlock( inComponentBlock, blockID, inParent ) )
        {
            List<IMXMLProperty> attrProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLProperty> arrayProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLProperty> objectProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLItem> subItems = new ArrayList<IMXMLItem>();
            getItemChildren( inComponentBlock, attrProperties, arrayProperties, objectProperties, 
                             subItems );

            for ( IMXMLItem sub : subItems )
            {
                visitItem( sub, inComponentBlock );
            }

            myVisitor.endComponentBlock( inComponentBlock, blockID );
        }
    }
    
    /**
     * Walks each array property of a host item. Each property's value must be an MXML item, as
     * ensured when getItemChildren sorts IArray values into the array list. The element list can
     * be filtered, and the array kind decides between array and vector callbacks.
     */
    @SuppressWarnings("nls")
	public void visitArrayProperties( IMXMLItem inHostItem, List<IMXMLProperty> inArrayProperties )
    {
        if ( !continueModelIntepretation( inHostItem ) )
            return;

        for ( IMXMLProperty p : inArrayProperties )
        {
            // The cast relies on every property in the list holding an item value. A list built
            // elsewhere must keep that rule, or this throws ClassCastException.
            IMXMLItem arrayValue = (IMXMLItem)p.getValue();
            List<? extends IMXMLItem> rawElements = arrayValue.getChildren();
            ArrayList<IMXMLItem> elements = new ArrayList<IMXMLItem>();
        
            // only add pathSegments if parent is a shape.Path 
            // and filter all other unverified items
            boolean filterSegments = p.getName().getName().equals( "segments" ) && inHostItem.isInstanceOf( "spark.primitives.Path" );
            // For example, a Path host whose segments array holds two path segments and one other
            // item reports only the two segments. For every other property or host, elements
            // equals rawElements.
            for (IMXMLItem e : rawElements) {
               if ( filterSegments && !e.isInstanceOf( "spark.primitives.pathSegments.PathSegment" ) )
                  continue;
               elements.add(e);
            }
            // The element kind comes from the array value's tag name. Arrays of any kind other
            // than Array or Vector, after the navigators override, produce no callbacks.
            String arrayType = arrayValue.getName().getName();
            boolean suppressChildChangedCalls = false;
            // navigators on a tabbed view navigator host is matched by name and
            // type of the host item and given a Vector typing
            if ( p.getName().getName().equals( "navigators" ) &&
            	(inHostItem.isInstanceOf( "spark.components.TabbedViewNavigatorApplication" )
            	|| inHostItem.isInstanceOf( "spark.components.TabbedViewNavigator" )))
            {
            	arrayType = ITypeConstants.Vector;
            	suppressChildChangedCalls = true;
            }
            if ( arrayType == ITypeConstants.Array )
            {
                if ( myVisitor.beginArrayProperty( inHostItem, p, elements ) )
                {
                    for ( IMXMLItem e : elements )
                        visitItem( e, p );
                    
                    myVisitor.endArrayProperty( p );
                }
            }
            else if ( arrayType == ITypeConstants.Vector )
            {
                if ( myVisitor.beginVectorProperty( inHostItem, p, elements, suppressChildChangedCalls ) )
                {
                	for ( IMXMLItem e : elements )
                        visitItem( e, p );
                	
                	myVisitor.endVectorProperty( p );
                }
            }
        }
    }
    
    /**
     * Each object property is reported in one of three ways: mixed content as a single call,
     * simple values through processObjectProperty, or a full begin, visitItem, end walk.
     */
    private void visitObjectProperties( IMXMLItem inHostItem, List<IMXMLProperty> inObjectProperties )
    {
        for ( IMXMLProperty p : inObjectProperties )
        {
            IMXMLItem value = (IMXMLItem)p.getValue();
            // Mixed content should be handled without processing subitems
            if ( value instanceof IMixedContentHost )
            {
                myVisitor.visitMixedContent( (IMixedContentHost)value, p, inHostItem );
                continue;
            }
            
        	// Visit the object property only if it has nested properties or subitems,
            // is XML data or is a custom component.
            List<IMXMLProperty> attrProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLProperty> arrayProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLProperty> objectProperties = new ArrayList<IMXMLProperty>();
            List<IMXMLItem> subItems = new ArrayList<IMXMLItem>();
            boolean isCustomComponent = false;
            getItemChildren( value, attrProperties, arrayProperties, objectProperties, 
                             subItems );
            if ( value instanceof IComponentInstance )
                isCustomComponent = ((IComponentInstance)value).getComponentDefinition() != null;
                
            // A value that has only attribute properties, is not XML data and is not a custom
            // component needs no recursion. The visitor gets the value and its attributes in one
            // call.
            if ( arrayProperties.isEmpty() && objectProperties.isEmpty() && subItems.isEmpty() && 
                 !ItemUtils.isXMLDataItem( value ) && !isCustomComponent )
            {
            	myVisitor.processObjectProperty(inHostItem, p, value, attrProperties);
            	continue;
            }
            
            // The value is visited with the property itself as its parent, and endObjectProperty
            // is called only when beginObjectProperty returned true.
            if ( myVisitor.beginObjectProperty( inHostItem, p ) )
            {
	            visitItem( value, p );
	            myVisitor.endObjectProperty( p );
            }
        }
    }
    
    
    /*
     * This method flattens layered subitems into the same list of subitems and removes
     * private attributes and property values that do not merit investigating.
     */
    public static void gatherLayeredSubItems( IMXMLItem inParent, List<IMXMLItem> outSubItems )
    {
        // Design layers are recursed into instead of added, so children of nested layers end up in
        // one flat list in document order. Properties and private attributes are left out at every
        // depth.
        List<? extends IMXMLItem> children = inParent.getChildren();
        for ( IMXMLItem child : children )
        {
            if ( child instanceof IDesignLayer )
            {
                gatherLayeredSubItems( child, outSubItems );
            }
            else if ( !(child instanceof IMXMLProperty) && !(child instanceof IPrivateAttribute) )
            {
                outSubItems.add( child );
            }
        }
    }
    
    /**
     * Sorts an item's direct children into output lists that are only appended to. A property
     * whose value is null, a String or string data counts as an attribute; an IArray value makes
     * it an array property; any other item value makes it an object property; any other value
     * drops it. Non-property children other than private attributes become sub items. Design
     * layers are kept as they are, not flattened.
     */
    private static void getItemChildren( IMXMLItem inItem, List<IMXMLProperty> outAttrProperties, 
                                         List<IMXMLProperty> outArrayProperties, 
                                         List<IMXMLProperty> outObjectProperties, List<IMXMLItem> outSubItems )
    {
        List<? extends IMXMLItem> children = inItem.getChildren();
        for ( IMXMLItem child : children )
        {
            if ( child instanceof IMXMLProperty )
            {
                Object value = ((IMXMLProperty)child).getValue();
                if ( value == null || value instanceof String || value instanceof IStringData )
                {
                    outAttrProperties.add( (IMXMLProperty)child );
                }
                else if ( value instanceof IArray )
                {
                    outArrayProperties.add( (IMXMLProperty)child );
                }
                else if ( value instanceof IMXMLItem )
                {
                    outObjectProperties.add( (IMXMLProperty)child );
                }
            }
            else if ( !(child instanceof IPrivateAttribute) )
            {
                outSubItems.add( child );
            }
        }
    }
    
    private IItemVisitor myVisitor;
	/**
	 * Set once in the constructor and read by visitItem to decide whether custom component
	 * definitions are merged.
	 */
	private boolean myMergeCustomAttrs;
    /**
     * Class names of the custom components being walked on the current path. Entries are added and
     * removed in visitItem, so the set is empty again once a walk finishes.
     */
    private HashSet<String> myVisitedComponents = new HashSet<String>();
    /**
     * At most one controller is held. Null means every item is walked.
     */
    private IModelWalkerController myModelWalkerController = null;
	
    /**
     * Replaces any controller registered earlier.
     */
    public void registerModelWalkerController( IModelWalkerController controller )
    {
        myModelWalkerController = controller;
    }
    /**
     * Clears the controller only when the given one equals the registered one, so a stale
     * unregister does not remove a newer controller.
     */
    public void unRegisterModelWalkerController( IModelWalkerController controller )
    {
        if( myModelWalkerController != null && myModelWalkerController.equals(controller) )
        {
            myModelWalkerController = null;
        }
    }
    /**
     * Returns the controller's decision for the item. When no controller is registered, or when
     * the controller throws, the exception is logged and the walk goes on with true.
     */
    private boolean continueModelIntepretation( IMXMLItem item )
    {
        if( myModelWalkerController != null )
        {
            try
            {
                return myModelWalkerController.continueModelInterpretation( item );
            }
            catch ( Exception e )
            {
                Activator.log( e.getMessage(), e );
            }
        }
        return true;
    }
}
