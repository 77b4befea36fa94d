package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDataElement;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;

public class BlueBox implements IDesignModelListener, ISelectionChangedListener, IPostPasteProcessor,
        SelectionListener, TraverseListener {

    ////////////////////////////////////
    //
    // Member Variables
    //
    ////////////////////////////////////

    private IMXMLModel m_mxmlDoc;
    private MXMLDesignPart m_player;
    private Map m_MXMLItemToMXMLIDMap;
    private Map m_MXMLIDToMXMLItemMap;
    private String m_rootItemMXMLID;
    private MXMLDesignEditor m_designEditor;
	private Map m_customModelToTagMap; // maps an MXMLModel to the corresponding definition tag in a parent
	private EmbedInstanceManager m_embedInstanceManager;

    private ArrayList m_itemsToUpdate = new ArrayList();
    private boolean m_adjustRootSizeNeeded = false;

	private boolean m_ignoreSelectionChange = false;

	// Custom Component ItemRenderer Support
	private IMXMLItem m_customCompItemRenderer = null;
	private Map m_propertyToItemRendererMap; // maps an itemRenderer property to a CustomCompItemRendererData

	private boolean m_updateCustomCompItemRenderer = false;
	
    private int m_errorOffset;
    private IMXMLItem m_errorComponent;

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

}
