package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.codemodel.common.ITagConstants;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewController;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;

public class MXMLDesignView3Controller extends MXMLDesignViewController implements IDesignModelListener,
		ISelectionChangedListener, IPostPasteProcessor, SelectionListener, TraverseListener,
		ICompilationStatusInternalListener {

	//  ID of root item
	private String m_rootItemMXMLID;

	//  Used to prevent multiple styles refresh on one event
	private boolean m_refreshStylesNeeded = false;
	//  ID of the last main app style added
	private String m_lastMainAppStyleID = "";

	//  Reference to Custom Component item renderer used when item renderer is 
	//    a path string
	private IMXMLItem m_customCompItemRenderer = null;
	private IDesignItem m_customCompItemRendererParent = null;
	private IProperty m_itemRendererProperty = null;
	private MainAppListener m_mainAppListener = null;

	private class ConstraintObject {
		public String gridline;
		public String value;
		public String constraint;
	}

	private class MainAppListener implements ITextProvider.ITextProviderListener, IDesignModelListener {
		private IMXMLModel myMainAppModel;
		private ITextProvider myTextProvider;

		public MainAppListener(IMXMLModel inModel) {
			myMainAppModel = inModel;
			myTextProvider = inModel.getTextProvider();
			myMainAppModel.addModelListener(this);
			myTextProvider.addListener(this);
		}

		public void dispose() {
			myTextProvider.removeListener(this);
			myMainAppModel.removeModelListener(this);
		}

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.designmodel.ITextProvider.ITextProviderListener#textReplaced(com.adobe.flexbuilder.designmodel.ITextProvider)
		 */
		public void textReplaced(ITextProvider provider) throws Exception {
			// Styles are cleared first so replaced text does not leave stale entries before they
			// are re-added.
			getMXMLDesignView3Commander().clearMainAppStyles();
			addMainAppStyles(myMainAppModel);
			refreshStyles(true);
		}

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.designmodel.IDesignModelListener#modelAboutToBeChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
		 */
		public void modelAboutToBeChanged(DesignModelEvent event) {
		}

		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.designmodel.IDesignModelListener#modelChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
		 */
		public void modelChanged(DesignModelEvent event) {
			// nothing
		}

	}

	private boolean addLazyChildren(IComponentInstance inParent, String inParentID) {
		// Cleared before the internal work so styles are refreshed at most once for the whole
		// call, however many styles are added.
		m_refreshStylesNeeded = false;
		boolean childrenCreated = internalAddLazyChildren(inParent, inParentID);
		if (m_refreshStylesNeeded) {
			refreshStyles(true);
		}
		return childrenCreated;
	}

	private boolean internalAddLazyChildren(IComponentInstance inParent, String inParentID) {
		boolean laziesCreated = false;
		//  add any tags for children of the definition 
		IMXMLModel compModel = (inParent != null) ? inParent.getComponentDefinition() : null;
		if (compModel != null) {
			IMXMLItem compRoot = compModel.getRoot();
			if (compRoot instanceof IComponentInstance) {
				laziesCreated = addChildTagsToParent(compRoot, inParentID, "", inParentID, true, false, false);		
				addCustomCompStyles(compRoot, inParentID);
			}
		}
		//  add any tags for children of the instance 
		laziesCreated = laziesCreated || addChildTagsToParent(inParent, inParentID, "", "", true, false, false);		
		return laziesCreated;
	}

	private void addCustomCompStyles(IMXMLItem inCustomComp, String inCompID) {
		try {
			getMXMLDesignView3Commander().clearCustomCompStyles(inCompID);
		} catch (Exception ex) {
			GlobalLog.log("Error adding custom component styles", ex);
		}
		ListIterator<? extends IMXMLItem> iter = inCustomComp.getNonAttributeChildren().listIterator();
		while (iter.hasNext()) {
			IMXMLItem next = (IMXMLItem) iter.next();
			if (next instanceof IStyle) {
				addStyleForCustomComp((IStyle)next, inCompID);
			}
		}
	}

	private String createLazyItem(IMXMLItem inItem, IMXMLItem inEndParent) {
		// Same single-refresh pattern as addLazyChildren.
		m_refreshStylesNeeded = false;
		String itemID = internalCreateLazyItem(inItem, inEndParent);
		if (m_refreshStylesNeeded) {
			refreshStyles(true);
		}
		return itemID;
	}

	private String internalCreateLazyItem(IMXMLItem inItem, IMXMLItem inEndParent) {
		//  only do this for component instances
		if (!(inItem instanceof IComponentInstance)) {
			return null;
		}
		//  find the nearest parent that already has a design id, if any
		IMXMLItem lazyParent = inItem.getParent();
		// Stops at the first ancestor that both has a design id and is a component instance; its
		// children are then added lazily, which may give inItem an ID.
		while ((lazyParent != null) && (lazyParent != inEndParent)) {
			String lazyParentID = getDesignId(lazyParent);
			if ((lazyParentID != null) && (lazyParent instanceof IComponentInstance)) {
				//  add this parent's children lazily
				if (!internalAddLazyChildren((IComponentInstance)lazyParent, lazyParentID)) {
					return null;
				}
				break;
			}
			lazyParent = lazyParent.getParent();
		}
		String lazyItemID = getDesignId(inItem);
		// Recurses through createLazyItem, which resets m_refreshStylesNeeded and may refresh
		// styles itself; the inEndParent bound stops the walk at the ancestor whose children were
		// just added.
		if ((lazyItemID == null) && (lazyParent != null) && (lazyParent != inEndParent)) {
			lazyItemID = createLazyItem(inItem, lazyParent);
		}
		return lazyItemID;
	}

	private void addChildStack(IComponentInstance inParent, String inParentID, String inScope) {
		IMXMLItem revealedChild = getRevealedChild(inParent);
		if (revealedChild != null) {
			String childAfterID = "";
			ListIterator<? extends IMXMLItem> iter = inParent.getNonAttributeChildren().listIterator();
			while (iter.hasNext()) {
				IMXMLItem next = (IMXMLItem) iter.next();
				if (knownToDesignView(next) && (checkForDataProviderItem(next) == null)) {
					// Every child is added, but only the revealed child gets its own children
					// added.
					String addedTagID = addTagTreeToParent(next, inParentID, childAfterID, inScope, (next == revealedChild), false);
					// An empty or null ID leaves the insertion point unchanged, so later siblings
					// still follow the last tag actually added.
					if ((addedTagID != null) && !addedTagID.equals("")) {
						childAfterID = addedTagID;
					}
				}
			}
		}
	}

	private static boolean isStackedView(IMXMLItem inItem) {
		if (inItem.isInstanceOf("mx.containers.Accordion") || inItem.isInstanceOf("mx.containers.ViewStack")) {
			return true; 
		} else {
			return false;
		}
	}

	private static boolean isCustomComponentRoot(IMXMLItem inItem) {
		if ((inItem instanceof IComponentInstance)
				&& (inItem.getParent() == null)
				&& !inItem.isInstanceOf("mx.core.Application")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean addChildTagsToParent(IMXMLItem inParent, String inParentID, String inAfterID, String inScope, boolean inAddChildren, boolean inAddStyles, boolean inAlwaysAdd) {
		boolean childCreated = false;
		String childAfterID = inAfterID;
		ListIterator<? extends IMXMLItem> iter = inParent.getNonAttributeChildren().listIterator();
		while (iter.hasNext()) {
			IMXMLItem next = (IMXMLItem) iter.next();
			// Children of IData are added even when unknown to the design view; styles only when
			// inAddStyles is set; XML dataProvider items are excluded; and, unless inAlwaysAdd,
			// items that already have a design id are skipped to avoid duplicates.
			if ((knownToDesignView(next) || (inParent instanceof IData))&&
					(inAddStyles || !(next instanceof IStyle)) && 
					(checkForDataProviderItem(next) == null) && 
					(inAlwaysAdd || (getDesignId(next) == null))) {
				String addedTagID = addTagTreeToParent(next, inParentID, childAfterID, inScope, inAddChildren, inAlwaysAdd);
				// childAfterID advances so each added child is placed after the previous one,
				// keeping document order.
				if ((addedTagID != null) && !addedTagID.equals("")) {
					childAfterID = addedTagID;
					childCreated = true;
				}
			}
		}
		return childCreated;
	}

	private String addTagTreeToParent(IMXMLItem rootChildTag, 
			String parentMXMLID, 
			String afterMXMLID, 
			String mxmlScope, 
			boolean addChildren, 
			boolean alwaysAdd) {
		String rootTagID;

		//  some items (states, etc.) are not shown, but their children are (i.e. properties, children)
		if (invisibleItem(rootChildTag)) {
			// Invisible items reuse the parent's ID, so their children attach directly to the
			// parent in the design view.
			rootTagID = parentMXMLID;
		} else if (parentMXMLID != null) {

			//  handle inline item renderers
			if (isInlineItemRenderer(rootChildTag)) {
				return addInlineItemRenderer(rootChildTag, parentMXMLID, alwaysAdd);
				// handle component blocks (<Component>...)
			} else if (ModelUtils.isComponentBlock(rootChildTag)) {
				return addComponentBlock(rootChildTag);
			} else {
				rootTagID = addTagToParent(rootChildTag, parentMXMLID, afterMXMLID, "", mxmlScope, addChildren, alwaysAdd);
			}
		} else {
			// A null parent ID means this is the root item, whose ID is m_rootItemMXMLID.
			rootTagID = m_rootItemMXMLID;
		}
		// Null or empty means nothing was added, so children are skipped too.
		if ((rootTagID == null) || rootTagID.equals("")) {
			return null;
		}
		if (!addChildren) {
			return rootTagID;
		}

		if (isStackedView(rootChildTag)) {
			// The cast holds because both Accordion and ViewStack are component instances in this
			// model.
			addChildStack((IComponentInstance)rootChildTag, rootTagID, mxmlScope);
		} else if (shouldAddChildren(rootChildTag)) {
			String childAfterID = "";
			//  since repeater has no container no previous children set in the document
			//  need to add same parent as last to have the order work correctly
			if (rootChildTag.getName().getName().equals("Repeater")) {
				childAfterID = afterMXMLID;
			}
			// add children of this tag
			addChildTagsToParent(rootChildTag, rootTagID, childAfterID, mxmlScope, true, true, alwaysAdd);
		}
		return rootTagID;
	}

	private void addRootItem(IMXMLItem inRootItem) {
		addTagTreeToParent(inRootItem, "", "", "", true, false);
		//  if an application, no more formatting is needed
		if (inRootItem.isInstanceOf("mx.core.Application")) {
			return;
		}
		//  check if there is a global style for the top level component
		if (inRootItem instanceof IComponentInstance) {
			//  check if this is a visual element
			if (((IComponentInstance)inRootItem).isVisual()) {
				IMXMLModel mainAppModel = getModelForMainApp();
				if ((mainAppModel != null) && mainAppModel.isValid()) {
					addMainAppStyles(mainAppModel);
					//  add a listener to catch changes to main app
					m_mainAppListener = new MainAppListener(mainAppModel);
				}
			}
		}
	}

	private void addMainAppStyles(IMXMLModel inMainAppModel) {
		IMXMLItem mainAppRoot = inMainAppModel.getRoot();
		if (mainAppRoot == null) {
			return;
		}
		List<? extends IMXMLItem> mainAppChildren = mainAppRoot.getChildren();
		// Reset before each pass so a re-scan after the main app text changes picks a fresh last
		// style ID.
		m_lastMainAppStyleID = "";
		// Walks the main app children from last to first, so m_lastMainAppStyleID ends up holding
		// the ID of the last style in document order that was actually added.
		for (int i = mainAppChildren.size(); i > 0; i--) {
			IMXMLItem child = (IMXMLItem)mainAppChildren.get(i-1);
			if (child instanceof IStyle) {
				String addedStyleID = addStyleForMainApp((IStyle)child);
				if (m_lastMainAppStyleID.equals("") && (addedStyleID != null)) {
					m_lastMainAppStyleID = addedStyleID;
				}
			}
		}		
	}

	private boolean isInlineItemRenderer(IMXMLItem inTag) {
		//  check if this is a property
		if (!(inTag instanceof IProperty)) {
			return false;
		}
		//  check if this is an itemRenderer tag
		if (!inTag.getName().getName().equals("itemRenderer")) {
			return false;
		}
		//  if its a renderer property, check if the value is a String
		return !(((IProperty)inTag).getValue() instanceof String);
	}

	private String addInlineItemRenderer(IMXMLItem inTag, String inParentID, boolean inAlwaysAdd) {
		// An inline renderer must wrap exactly a Component tag; anything else is ignored and
		// nothing is added.
		IMXMLItem compTag = (IMXMLItem)inTag.getFirstNonPropertyChild();
		if (compTag == null) {
			return null;
		}
		if (!compTag.getName().getName().equals("Component")) {
			return null;
		}
		//  add a fake factory (just to have something to select)
		String itemFactoryID = getMXMLDesignView3Commander().addInlineFactory(inParentID, "itemRenderer");
		//  add this item to the id map
		this.addItemToMap(inTag, itemFactoryID);
		String compBlockID = getMXMLDesignView3Commander().addInlineComponentBlock(itemFactoryID);
		this.addItemToMap(compTag, compBlockID);
		IMXMLItem rootComp = (IMXMLItem)compTag.getFirstNonPropertyChild();
		if (rootComp == null) {
			return null;
		}
		if (!(rootComp.isInstanceOf("mx.core.UIComponent") || (rootComp instanceof IUnknownTag))) {
			return null;
		}
		//  add all the tags (recursive) in the model to the design view
		addTagTreeToParent(rootComp, compBlockID, "", "", true, inAlwaysAdd);
		// Completed only after the whole tree under the block has been added.
		getMXMLDesignView3Commander().completeInlineFactory(itemFactoryID);
		return itemFactoryID;
	}


	private String getXMLDataString(IMXMLItem inData) {
		if (inData == null) {
			return null;
		}
		if (!inData.getName().getName().equals(ITagConstants.XML) && !inData.getName().getName().equals(ITagConstants.XMLList)) {
			return null;
		}
		String dataText = "";
		IFile xmlFile = inData.getSourceFile();
		//  for inline data, take the text between the outer tags
		if (xmlFile == null) {
			int dataOffset = inData.getOffset();
			int dataLength = inData.getLength();
			// Offsets are into the whole model text; the substring spans the element including its
			// outer tags.
			dataText = inData.getModel().getTextProvider().getText().substring(dataOffset, dataOffset+dataLength);
			// Drops the opening tag and the closing tag, e.g. "<XML><a/></XML>" becomes "<a/>".
			int beginIndex = dataText.indexOf('>') + 1;
			int endIndex = dataText.lastIndexOf('<');
			// Also catches text with no '>' or no '<', such as a self-closing tag.
			if (beginIndex > endIndex) {
				return null;
			}
			dataText = dataText.substring(beginIndex, endIndex);
		}
		else {
			//  for external XML data, need to read from file since it does not exist in model
			try {
				InputStream fileIS = xmlFile.getContents();
				BufferedReader reader = new BufferedReader(new InputStreamReader(fileIS));
				StringBuffer buffer = new StringBuffer();
				String line;
				// readLine strips line breaks, so lines of an external file are joined with no
				// separator.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				dataText = buffer.toString();
			} catch (Exception ex) {
				GlobalLog.log("Error reading external xml file: ", ex);
			}
		}
		// The data is rewrapped in a bare tag of the same name, without the original attributes.
		return "<" + inData.getName().getName() + ">" + dataText + "<" + "/" + inData.getName().getName() + ">";
	}

	private static IMXMLItem checkForDataProviderItem(IMXMLItem inItem) {
		//  find the nearest component instance ancestor
		IMXMLItem child = inItem;
		IMXMLItem parent = child.getParent();
		while ((parent != null) && !(parent instanceof IComponentInstance)) {
			IMXMLItem oldParent = parent;
			parent = child.getParent();
			child = oldParent;
		}
		// if the parent is null, (inItem is the root tag)
		//  or the child tag is not a property, this is not a dataProvider item
		if (parent == null) {
			return null;
		}
		// Only an item under a dataProvider property whose first non-property child is XML or
		// XMLList counts; its owning component is returned.
		if (!(child instanceof IProperty)) {
			return null;
		}
		if (!child.getName().getName().equals("dataProvider")) {
			return null;
		}
		//  only XML data in a dataProvider is handled as data for the parent (not a child item)
		IMXMLItem dataItem = (IMXMLItem)child.getFirstNonPropertyChild();
		if (dataItem == null) {
			return null;
		}
		//  check for XML
		if (!dataItem.getName().getName().equals(ITagConstants.XML) && !dataItem.getName().getName().equals(ITagConstants.XMLList)) {
			return null;
		}
		//  this is a dataProvider property with XML data
		return parent;
	}

	private boolean checkForCustomComponentRenderer(IProperty inItemRendererProp) {
		// All three renderer fields are cleared first so a failed lookup never leaves values from
		// an earlier renderer.
		m_customCompItemRenderer = null;
		m_itemRendererProperty = null;
		m_customCompItemRendererParent = null;
		//  get model for custom component
		IMXMLModel customModel = ModelUtils.getModelForCustomComponent(inItemRendererProp.getStringValue(), m_mxmlDoc.getContext());
		if (customModel == null) {
			return false;
		}
		m_customCompItemRenderer = customModel.getRoot();
		m_customCompItemRendererParent = inItemRendererProp.getParentItem();
		m_itemRendererProperty = inItemRendererProp;
		return true;
	}

	public void pasteComplete(DesignModelSelection selection, String[] xtraInfoAr) {
		Iterator<IDesignItem> iter = selection.iterator();
		IMXMLItem parent = null;
		String xtraInfo = "";
		int cnt=0;
		iter = selection.iterator();
		while (iter.hasNext()) {
			IMXMLItem pastedItem = (IMXMLItem)iter.next();
			parent = pastedItem.getParent();
			//  currently, only handle paste of component
			if (pastedItem instanceof IComponentInstance && parent instanceof IComponentInstance) {
				// Only pasted components in a non-absolute layout get constraints removed and a
				// size applied.
				if (!m_designEditor.usesAbsolutePositioning((IComponentInstance)parent, ((IComponentInstance)pastedItem))) {
					IComponentInstance cPastedItem = ((IComponentInstance)pastedItem); 
					try {
						removeConstraintProperties(cPastedItem, false);
						// Each entry of xtraInfoAr is "width,height"; either part may be empty and
						// is then not set. cnt advances only for items handled here.
						xtraInfo = xtraInfoAr[cnt];
						String[] sizeDims = xtraInfo.split(",");
						if(sizeDims.length>0 && !sizeDims[0].equals("")){
							cPastedItem.setProperty("width", sizeDims[0]);
						}
						if(sizeDims.length>1 && !sizeDims[1].equals("")){
							cPastedItem.setProperty("height", sizeDims[1]);
						}
					} catch (ModelEditException ex) {
						// Read-only errors are expected and not logged; either way the remaining
						// pasted items are left unprocessed.
						if (!ex.isReadOnly()) {
							GlobalLog.log("Error in MXMLDesignView3Controller.selectItems(): ", ex);
						}
						return;
					}
					cnt++;
				}
			}
		}
	}

	/*-------------------------------------------------
	 *   Private methods
	 *-------------------------------------------------
	 */
	private void verifyChildConstraints(IComponentInstance col, IComponentInstance parent, String type){
		if(parent==null)
			return;
		List<? extends IMXMLItem> children = parent.getChildren();
		String id = col.getID();
		Iterator<? extends IMXMLItem> it = children.iterator();
		IDesignItem item;
		IDesignItem sibling;
		while(it.hasNext()){
			item = it.next();
			sibling = item.getNextNonPropertySibling();
			if(sibling instanceof IComponentInstance){
				ConstraintObject[] constraints = null;
				if("ConstraintColumn".equals(type))
					constraints = getCurrentColumnConstraints((IComponentInstance)sibling);
				else if("ConstraintRow".equals(type))
					constraints = getCurrentRowConstraints((IComponentInstance)sibling);
				if(null != constraints){
					for(int i=0; i < constraints.length; i++){
						ConstraintObject obj = constraints[i];
						// Gridline IDs are compared case-insensitively against the column or row
						// ID.
						if(null != obj && id.equalsIgnoreCase(obj.gridline)){
							String objStr = createInitObj((IMXMLItem)sibling, ((IComponentInstance)sibling).getAsClass(), "", "", null);
							String itemStr = getDesignId((IMXMLItem)sibling);
							if (itemStr != null) {
								// The sibling is refreshed with a newly built init object so it
								// picks up the changed gridline.
								getMXMLDesignView3Commander().updateItem(itemStr, objStr);
							}
						}
					}
				}
			}
		}
	}

	private ConstraintObject[] getCurrentColumnConstraints(IComponentInstance child){
		if( child != null){
			// Holds at most left, right and horizontalCenter; unused trailing slots stay null,
			// which callers must check.
			ConstraintObject[] retVal = new ConstraintObject[3];
			String constraint, gridline;
			int i=0;

			constraint = child.getPropertyStringValue("left");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "left";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}

			constraint = child.getPropertyStringValue("right");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "right";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}
			
			constraint = child.getPropertyStringValue("horizontalCenter");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "horizontalCenter";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}
			return retVal;
		}
		else{
			// A null child gives an empty array rather than null.
			return new ConstraintObject[0];
		}
	}

	private ConstraintObject[] getCurrentRowConstraints(IComponentInstance child){
		if( child != null){
			// Holds at most top, bottom and verticalCenter; unused trailing slots stay null.
			ConstraintObject[] retVal = new ConstraintObject[3];
			String constraint, gridline;
			int i=0;

			constraint = child.getPropertyStringValue("top");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "top";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}

			constraint = child.getPropertyStringValue("bottom");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "bottom";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}
			
			constraint = child.getPropertyStringValue("verticalCenter");
			gridline = getGridLine(constraint);
			if(null != gridline){
				ConstraintObject obj = new ConstraintObject();
				obj.constraint = "verticalCenter";
				obj.gridline = gridline;
				obj.value = constraint;
				retVal[i] = obj;
				i++;
			}
			return retVal;
		}
		else{
			return new ConstraintObject[0];
		}
	}

	private String getGridLine(String inAnchorName) {
		if (inAnchorName != null) {
			int colon = inAnchorName.indexOf(':');
			// Returns the text before the first colon only when the colon is neither the first nor
			// the last character, so "col1:20" gives "col1", while ":20", "col1:", "20" and null
			// all give null.
			if ((colon > 0) && (colon < inAnchorName.length()-1)) {
				return inAnchorName.substring(0, colon);
			}
		}
		return null;
	}
}
