package com.adobe.flexbuilder.mxml.editor.design.internal;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.Messages;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;

public class MXMLDesignView3Controller extends MXMLDesignViewController implements
		IDesignModelListener, ISelectionChangedListener, IPostPasteProcessor,
		SelectionListener, TraverseListener, ICompilationStatusInternalListener {
		
	private String m_rootItemMXMLID;

	private ArrayList<IMXMLItem> m_itemsToUpdate = new ArrayList<IMXMLItem>();
	private boolean m_validationNeeded = false;
	private boolean m_adjustRootSizeNeeded = false;
	private boolean m_ignoreSelectionChange = false;
	
	private IMXMLItem m_customCompItemRenderer = null;
	private Map<IProperty, CustomCompItemRendererData> m_propertyToItemRendererMap;
	private boolean m_updateCustomCompItemRenderer = false;

	private boolean m_dvComplete = false;

	private Map<IMXMLItem, String> m_MXMLItemToMXMLIDMap;
	private Map<String, IMXMLItem> m_MXMLIDToMXMLItemMap;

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
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Set while the controller itself changes the selection, so its own changes are not echoed
		// back to the design view.
		if (this.m_ignoreSelectionChange) {
			return;
		}

		try {
			if (!(event.getSelection() instanceof DesignModelSelection)) {
				return;
			}
			
			DesignModelSelection mxmlSelection = (DesignModelSelection)event.getSelection();
			
			if (!mxmlSelection.isEmpty()) {
				
				List<IMXMLItem> removeList = getMXMLDesignView3Commander().getSelectedItems();
				ArrayList<String> addList = new ArrayList<String>();
				
				Iterator<IDesignItem> iter = mxmlSelection.iterator();
				while (iter.hasNext()) {
					IMXMLItem mxmlItem = (IMXMLItem)iter.next();
					boolean bSelected = false;

					// Only component instances, unknown tags and component blocks can be selected
					// in the design view; properties, styles and the like are ignored.
					if (!(mxmlItem instanceof IComponentInstance) && !(mxmlItem instanceof IUnknownTag) && !ModelUtils.isComponentBlock(mxmlItem)) {
						continue;
					}
					
					String itemStr = getDesignId(mxmlItem);
					
					// An insertion point replaces the whole selection. With insertion-after, the
					// parent's id is selected instead of the item.
					if (mxmlSelection.isInsertionPoint()) {
						getMXMLDesignView3Commander().clearSelection();
						removeList.clear();
						if (mxmlSelection.getInsertionPointAfter()) {
							itemStr = getDesignId(mxmlItem.getParent());
						}
					}
					else if (itemStr != null && !itemStr.equals("")) {
						for (int i = 0; i < removeList.size(); i++) {
							// The selected items are compared against a design id string, so a
							// match means the commander's list holds ids; a matched entry is taken
							// out of the deselect list and not added again.
							if (((Object)removeList.get(i)).equals(itemStr)) {
								removeList.remove(i);
								bSelected = true;
								break;
							}
						}
					}
					
					if (!bSelected) {
						if (itemStr == null) {
							// An item with no design id yet is created lazily here so that it can
							// be selected; if that still yields null the item is skipped.
							itemStr = createLazyItem(mxmlItem, null);
						}
						if (itemStr != null) {
							addList.add(itemStr);
						}
					}
				}
				
				// Whatever is left in removeList was selected before but is not in the new
				// selection.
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
	
	private void handleAdd(IMXMLItem item) {
		if (item == null) {
			return;
		}
		
		// add the root IMXMLItem first
		if (item.getParent() == null && item == m_mxmlDoc.getRoot()) {
			if (item.isValid() == false) {
				handleInvalidRoot(item);
				return;
			}

			// An empty or null root id means the design view has no root yet, so the whole tree is
			// added at once with addChildren true.
			if (m_rootItemMXMLID == null || m_rootItemMXMLID.equals("")) {
				m_rootItemMXMLID = addTagToParent(item,
						"" /* parentMXMLID */, "" /*afterMXMLID */, "" /* className */,
						"" /* mxmlScope */, true /* addChildren */, false);
			}
			else {
				// root is already known to the design view: rebuild the id maps and update it
				this.m_MXMLItemToMXMLIDMap = new HashMap<IMXMLItem, String>();
				this.m_MXMLIDToMXMLItemMap = new HashMap<String, IMXMLItem>();
				addItemToMap(item, m_rootItemMXMLID);
				handleUpdate(item);
			}

			List<? extends IMXMLItem> children = item.getNonAttributeChildren();
			ListIterator<? extends IMXMLItem> iter = children.listIterator();
			while (iter.hasNext()) {
				IMXMLItem next = iter.next();
				handleAdd(next);
			}
			adjustPlayerSize();
			adjustRootViewSize();
			return;
		}
		
		// Items that are part of a data provider are shown through their data tag, so the tag is
		// refreshed and the child itself is not added.
		IMXMLItem dataTag = checkForDataProviderItem(item);
		if (dataTag != null) {
			// data binding: update rather than add
			handleUpdate(dataTag);
			// and don't add this child item, we don't handle it as a child
			return;
		}
		
		IMXMLItem itemParent = item.getParent();
		IMXMLItem prevSibling = (IMXMLItem)item.getPrevSibling();
		
		if (item instanceof IComponentInstance && isCustomComponentRoot(itemParent)) {
			this.m_adjustRootSizeNeeded = true;
		}
		
		// The root of a custom component model has no parent in its own model; the tag that uses
		// it supplies the parent and position in the host document.
		if (itemParent == null && item.getModel() != null) {
			IMXMLItem customTag = m_customModelToTagMap.get(item.getModel());
			if (customTag != null) {
				itemParent = customTag.getParent();
				prevSibling = (IMXMLItem)customTag.getPrevSibling();
			}
		}
				
		String parentMXMLID = "";
		
		if (knownToDesignView(item)) {
		
			if (itemParent != null) {
				IMXMLItem foundParent = itemParent;
				parentMXMLID = getDesignId(itemParent);
				// Walks up to the nearest ancestor with a design id so the item attaches to
				// something the design view knows. An unmapped component instance on the way, or
				// reaching the top with no id, drops the add: the subtree is not shown.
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
			
			String afterSiblingMXMLID = getItemsPrevSibling(prevSibling);
			
			boolean stylesNeedRefresh = false;
			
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
				// New styles, custom components or changed embedded assets can change how existing
				// items look, so styles are refreshed after adding.
				stylesNeedRefresh = (item instanceof IStyle) || (item instanceof IComponentInstance && ((IComponentInstance)item).getComponentDefinition() != null) ||
									 m_embedInstanceManager.getAssetsChanged();
			}
			
			if (stylesNeedRefresh) {
				refreshStyles(true);
			}
		}
		else if (item instanceof IProperty && itemParent != null) {
			addItemToUpdate(itemParent);
		}
	}
	
	private String getItemsPrevSibling(IMXMLItem prevSibling) {
		
		// Skips earlier siblings that have no design id; stops at the first one that has one,
		// returning "" if that one is not known to the design view.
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
	
	private static boolean isDisplayComponent(IMXMLItem inItem) {
		if (inItem instanceof IComponentInstance) {
			if (inItem.isInstanceOf("mx.core.IUIComponent") && inItem.isInstanceOf("flash.display.DisplayObject")) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isDisplayClass(IClass inClass) {
		if (inClass != null) {
			if (inClass.isInstanceOf("mx.core.IUIComponent") && inClass.isInstanceOf("flash.display.DisplayObject")) {
				return true;
			}
		}
		return false;
	}
	
	private String addComponentBlock(IMXMLItem inItem) {
		
		if (inItem.getParent() == null) {
			return null;
		}
		
		// Only component blocks that are direct children of their model's root get a named block.
		if (inItem.getParent() != inItem.getModel().getRoot()) {
			return null;
		}

		String blockName = inItem.getID();		
		if (blockName == null) {
			blockName = "";
		}

		String blockID = getMXMLDesignView3Commander().addNamedComponentBlock(blockName);
		addItemToMap(inItem, blockID);
		
		IMXMLItem rootComp = (IMXMLItem)inItem.getFirstNonPropertyChild();
		if (rootComp == null) {
			return null;
		}

		// The block is still registered when its first child cannot be shown, but null is
		// returned.
		if (!isDisplayComponent(rootComp) && !(rootComp instanceof IUnknownTag) && !ModelUtils.isComponentBlock(rootComp)) {
			return null;
		}
		
		addTagTreeToParent(rootComp, blockID, "",  "", true, false);
		
		return blockID;
		
	}

	public String getDesignId(IMXMLItem item) {
		return m_MXMLItemToMXMLIDMap.get(item);
	}
	
	@Override
	public IMXMLItem getItem(String id) {
		return m_MXMLIDToMXMLItemMap.get(id);
	}
	
	private void addItemToMap(IMXMLItem inItem, String inID) {
		this.m_MXMLItemToMXMLIDMap.put(inItem, inID);
		this.m_MXMLIDToMXMLItemMap.put(inID, inItem);
	}
			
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
		
		if (item instanceof IProperty || item instanceof IStyleRule) {
			addItemToUpdate(item.getParent());
		}
		
		deleteTagTree(item, true);

	}

	private void handleUpdate(IMXMLItem item) {
		handleUpdate(item, null);
		
		// the item has just been updated, so it needs no further update from the pending list
		int index = this.m_itemsToUpdate.indexOf(item);
		if (index != -1) {
			this.m_itemsToUpdate.set(index, null);
		}
	}
	
	private void handleUpdate(IMXMLItem item, String[] extraProps) {

		if (item == null) {
			return;
		}

		try {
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
					// An itemRenderer change drops any custom renderer built for this property;
					// postUpdate rebuilds it once the owner is updated.
					if (itemName.equals("itemRenderer")) {	
						this.m_updateCustomCompItemRenderer = true;
						CustomCompItemRendererData data = m_propertyToItemRendererMap.get(item);
						if (data != null) {
							deleteCustomCompItemRenderer(data);
						}
					}
					updateTag = item.getParent();
				} else if (knownToDesignView(item)) {
					updateTag = item;
				}
			}
			
			if (updateTag != null) {
	
				String obj = "";
				
				if (updateTag instanceof IStyle) {
					obj = createStyleBlock((IStyle)updateTag);
				}
				else {
					String className = "";
					if (updateTag instanceof IComponentInstance) {
						IMXMLModel compModel = ((IComponentInstance)updateTag).getComponentDefinition();
						if (compModel != null) {
							IMXMLItem compRoot = compModel.getRoot();
							// For a custom component instance, any change other than a property
							// rebuilds it by delete and add, then shows its valid or error state.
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
								className = updateTag.getName().getName();
								// Follows nested custom component definitions down to the
								// innermost root, whose properties are sent to the design view
								// under the outer tag's class name.
								while (compModel != null) {
									updateTag = compModel.getRoot();
									compModel = ((IComponentInstance)updateTag).getComponentDefinition();
								}
							}
						}
					}
					obj = createInitObj(updateTag, className, "", "", extraProps);
				}
				
				String itemStr = getDesignId(updateTag);
				
				if (itemStr != null) {
	
					getMXMLDesignView3Commander().updateItem(itemStr, obj);
	
					if (item.getName().getName().equals("layout") && updateTag != null) {
						updateChildrenAfterLayoutChange(item, updateTag);
					}
					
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

	private void updateChildrenAfterLayoutChange(IMXMLItem item, IMXMLItem updateTag) {
		IProperty property = (IProperty)item;
		if (property.getValue() instanceof String) {
			String value = (String)property.getValue();
			// Under absolute layout child positions depend on the parent, so each component child
			// is updated too.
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

	private void postUpdate(IMXMLItem inItem, String inItemID) {
		if (this.m_updateCustomCompItemRenderer && m_customCompItemRenderer != null) {
			addCustomCompItemRenderer(inItemID);		
		}
	}
	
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
			// "DummyRoot:Root" marks a root whose tag could not be resolved; it gets its own
			// messages and an error offset of 0.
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

		// Falls back to a generic message so an error state is always shown.
		if (errorMsg == null) {
			errorMsg = Messages.getString("MXMLDesignViewController.InvalidDocument"); //$NON-NLS-1$
		}
		
		getMXMLDesignView3Commander().showErrorState(errorMsg, "Error");
	}
						
	private void deleteTagTree(IMXMLItem deleteItem, boolean bRootItem) {
		
		if (deleteItem == null) {
			return;
		}
		
		// Only the top of a deletion is checked against the design view; descendants are always
		// visited so that their map entries are removed.
		if (bRootItem && !knownToDesignView(deleteItem)) {
			return;
		}
		
		if (deleteItem instanceof IProperty) {
			CustomCompItemRendererData data = m_propertyToItemRendererMap.get(deleteItem);
			if (data != null) {
				deleteCustomCompItemRenderer(data);
				// Deleting the custom renderer removes what the design view built from this
				// property, so its children are not visited.
				return; // descendents/attributes no longer of interest
			}
		}

		try {
			String item = m_MXMLItemToMXMLIDMap.remove(deleteItem);
			m_MXMLIDToMXMLItemMap.remove(item);

			IMXMLModel compModel = this.m_customTagToModelMap.get(deleteItem);
			if (compModel != null && compModel != this.m_mxmlDoc) {
				m_customTagToModelMap.remove(deleteItem);
				m_customModelToTagMap.remove(compModel);
				// Deleting a custom tag also deletes the tree of the component model it used and
				// drops both map entries.
				m_validationNeeded = !compModel.isValid();
				IMXMLItem compRoot = compModel.getRoot();
				deleteTagTree(compRoot, true);
			}
			
			if (item == null && !(deleteItem instanceof IProperty) && !(deleteItem instanceof IData)) {
				return;
			}
			
			String itemName = deleteItem.getName().getName();
			// The Application root is never deleted from the design view here. The ids are
			// compared with ==, so this only matches when item is the same string object as
			// m_rootItemMXMLID.
			if (item != null && !(itemName.equals("mx.core.Application") && item == this.m_rootItemMXMLID)) {
				if (itemName.equals("ConstraintColumn") || itemName.equals("ConstraintRow")) {
					// Constraint rows and columns use their own delete call, which is told whether
					// the design editor is active.
					getMXMLDesignView3Commander().deleteConstraintItem(item, m_designEditor.getMXMLEditor().isDesignEditorActive());
				}
				else {
					getMXMLDesignView3Commander().deleteItem(item);
				}
				if (item == m_rootItemMXMLID) {
					m_rootItemMXMLID = null;
				}
			}
			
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
	
	private void rebuildDesignView() {
		if (m_designEditor != null) {
			float[] sizes = m_designEditor.getMXMLEditor().refreshDVComboSize();
			if (sizes != null) {
				m_dvComboWidth = sizes[0];
				m_dvComboHeight = sizes[1];
			}
			this.m_dvComplete = false;
		}

		boolean bSnapping = MXMLCorePlugin.getDefault().getPreferenceStore().getBoolean("snapping");
		boolean bConstraints = MXMLPlugin.getDefault().getPluginPreferences().getBoolean("constraints");
		boolean bCollapseDataBindings = MXMLCorePlugin.getDefault().getPluginPreferences().getBoolean("collapseDataBindings");
		
		getMXMLDesignView3Commander().showAlignmentGuides(bSnapping);
		getMXMLDesignView3Commander().showConstraints(bConstraints);
		getMXMLDesignView3Commander().collapseDataBindings(bCollapseDataBindings);
		
        IMXMLItem rootItem = m_mxmlDoc.getRoot();
        // An invalid document or an unknown root shows the error state and builds no tree; a
        // non-visual root is not added either.
        if (m_mxmlDoc.isValid() == false || rootItem instanceof IUnknownTag) {
        	handleInvalid(rootItem);
        	rootItem = null;
		}
        else {
        	if (checkForNonVisualRoot(rootItem)) {
				rootItem = null;
			}
        }
        
		if (knownToDesignView(rootItem)) {
			addRootItem(rootItem);
		}
				
		getMXMLDesignView3Commander().refreshStyles(true);
        
        // restore these values after rebuild
		int percent = m_designEditor.getMagnificationPercent();
		m_designEditor.setUIMagnification(Integer.toString(percent));
			
		int mode = m_designEditor.getMode();
		m_designEditor.setMode(mode);
		
		adjustPlayerSize();
		// adjustPlayerSize is called twice in a row; keep both calls unless the player size
		// settles after one pass, since the second sees the sizes set by the first.
		adjustPlayerSize();
		
		adjustDVSelection();
		
		addPlayerResizeListener();
		
		if (m_designEditor != null) {
			m_designEditor.resetOptions();
		}
		
		updateRuntimeStyleDeclarations();
	}

	private void refreshStyles(boolean inNotifyChildren) {
		// Changed embedded assets need the whole design view rebuilt; otherwise a style refresh is
		// enough.
		if (m_embedInstanceManager.getAssetsChanged()) {
			// embedded assets changed: a full refresh is needed
	        m_designEditor.refreshDesignView();
		} else {
			getMXMLDesignView3Commander().refreshStyles(inNotifyChildren);
		}
	}
	
}
