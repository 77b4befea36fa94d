package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designview.DesignCall;
import com.adobe.flexbuilder.editors.common.dvswfbuilder.EmbedInstanceManager;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class BlueBox implements 
	IDesignModelListener, 
	ISelectionChangedListener,
	IPostPasteProcessor,
	SelectionListener,
	TraverseListener {

	/* Stores the initial instance of the MXML document */
	private IMXMLModel m_mxmlDoc;
	
	private MXMLDesignPart m_player;
	private Map m_MXMLItemToMXMLIDMap;
	private Map m_MXMLIDToMXMLItemMap;
	
	/*
	 * The Application tag cannot be added twice to a Timeline, so we save the
	 * MXML ID of the top Application tag to keep from adding nested Application tags
	 */
	private String m_rootItemMXMLID;
	private MXMLDesignEditor m_designEditor;
	private String m_rootClassName = "";
	
	/**
	 * Stores the width of the DV combo box so that we can rebuild the DV at the
	 * same size as the first time through.
	 */
	private float m_dvComboWidth;
	private float m_dvComboHeight;
	
	/**
	 * Stores a mapping from an instance of a custom component tag stored in the
	 * main document to the IMXMLModel of that tag
	 */
	private Map m_customTagToModelMap;
	
	/**
	 * Stores a mapping from an instance of an IMXMLModel of a custom component
	 * to the IMXMLItem of the main document of which the custom component is an
	 * instance
	 */
	private Map m_customModelToTagMap;
	
	/**
	 * We can't support infinitely nested custom components; we keep track of
	 * depth of the data model here.
	 */
	private int m_nestedCompDepth = 0;

	/** 
	 * Stores the custom component models currently being added, so that
	 * cyclic nesting of custom components can be detected.
	 */
	private Map m_nestedItemsMap;
	
	/**
	 * Keeps track of embedded assets.
	 */
	private EmbedInstanceManager m_embedInstanceManager;

	/**
	 *  Stores the mapping between components and their design view extension names
	 */
	private ComponentExtensionMap m_componentExtensionMap;
    
    private boolean m_validationNeeded = false;
	private boolean m_refreshStylesNeeded = false;

	private IMXMLItem m_customCompItemRenderer = null;
	private IDesignItem m_customCompItemRendererParent = null;
	private IProperty m_itemRendererProperty = null;
	private Map m_propertyToItemRendererMap;

	/**
	 * Remember the location where the last error occurred
	 */
	// TODO: Determine if we really need a separate m_errorOffset (for line #)
	// and m_errorComponent (for bold)
	private int m_errorOffset;
	private IMXMLItem m_errorComponent;
	private boolean m_dvComplete = false;

	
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
}
