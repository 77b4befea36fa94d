package com.adobe.flexbuilder.editors.mxml.design;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ITextProvider.ITextProviderListener;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IPostPasteProcessor;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class BlueBox implements IDesignModelListener, ISelectionChangedListener, IPostPasteProcessor, SelectionListener,
	TraverseListener {
	
	private IMXMLModel 	m_mxmlDoc;				// reference to MXML document model
	private MXMLDesignPart m_player;          // reference to blue box player
	private MXMLDesignEditor m_designEditor;	  // MXML design editor
	
	// information about custom component item renderer
	private IMXMLItem m_customCompItemRenderer = null;
	private IDesignItem m_customCompItemRendererParent = null;
	private IProperty m_itemRendererProperty = null;

    /**
     * Constraint on component container item tested by BlueBox.getCurrentColumnConstraints(IComponentInstance) and
     * BlueBox.getCurrentRowConstraints(IComponentInstance)
     * 
     */
    private class ConstraintObject
    {
        public String gridline;
        public String value;
            
        public String constraint;
    }

	/**
	 * True only for an itemRenderer property whose value is not a plain string, that is, one that
	 * holds an inline component definition.
	 */
	private boolean isInlineItemRenderer(IMXMLItem inTag)
	{
		if (!(inTag instanceof IProperty))
		{
			return false;
		}
		// make sure it is itemRenderer
		if (!(inTag.getName().getName().equals("itemRenderer")))
		{
			return false;
		}
		// make sure it is not a string
		if (((IProperty)inTag).getValue() instanceof String) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null when the property does not wrap a Component tag whose root is a UIComponent or
	 * an unknown tag. The factory and block ids may already be registered at that point.
	 */
	private String addInlineItemRenderer(IMXMLItem inTag, String inParentID, boolean inAlwaysAdd)
	{
		// make sure first child is a component tag
		IMXMLItem compTag = (IMXMLItem) inTag.getFirstNonPropertyChild();
		if (compTag == null) return null;
		if (! (compTag.getName().getName().equals("Component")) ) return null;
		
		// add inline factory to parent
		String itemFactoryID = m_player.addInlineFactory(inParentID, "itemRenderer");
		// add id mapping for item renderer
		addItemToMap(inTag, itemFactoryID);
		// add component block to factory
		String compBlockID = m_player.addInlineComponentBlock(itemFactoryID);
		// add id mapping for component tag
		addItemToMap(compTag, compBlockID);
		// get root component from the component tag
		IMXMLItem rootComp = (IMXMLItem) compTag.getFirstNonPropertyChild();
		if (rootComp == null) return null;
		// check if root component is UIComponent or component tag
		if ((rootComp.isInstanceOf("mx.core.UIComponent")) ||
			(rootComp instanceof IUnknownTag))
		{
			addTagTreeToParent(rootComp, compBlockID, "", "", true, inAlwaysAdd);
		} else return null;
		
		// finish items after all children have been added
		m_player.completeInlineFactory(itemFactoryID);
		
		// return new ID
		return itemFactoryID;
	}
	// utility class to register listeners to main app models
	private class MainAppListener implements ITextProviderListener, IDesignModelListener
	{
		private IMXMLModel myMainAppModel;
		private ITextProvider myTextProvider;
		/**
		 * constructor
		 * @param inModel main app model
		 */
		public MainAppListener(IMXMLModel inModel)
		{
			// Registers itself with both the model and its text provider; dispose must be called
			// to remove both listeners.
			myMainAppModel = inModel;
			myTextProvider = inModel.getTextProvider();
			myMainAppModel.addModelListener(this);
			myTextProvider.addListener(this);
		}
		/**
		 * dispose listeners
		 */
		public void dispose()
		{
			myTextProvider.removeListener(this);
			myMainAppModel.removeModelListener(this);
		}
		/**
		 * when source of main app changes, recollect styles and refresh bluebox
		 */
		public void textReplaced(ITextProvider provider) throws Exception {
			// Styles are cleared before they are collected again, so styles removed from the main
			// application source do not linger.
			m_player.clearMainAppStyles();
			addMainAppStyles(myMainAppModel);
			refreshStyles(true);
		}
		public void modelAboutToBeChanged(DesignModelEvent event) {
		}
		public void modelChanged(DesignModelEvent event) {
		}
	}
	/**
	 * Returns reference to main app model if there is one, and
	 * if it is of the form .mxml.  If there is no main app, or main
	 * app is an .as file, returns null.
	 * @return reference to main app model, or null
	 */
	protected IMXMLModel getModelForMainApp()
	{
		// get file for file editor
		if (m_designEditor == null) return null;
		
		IEditorInput editorInput = m_designEditor.getEditorInput();
		if (! (editorInput instanceof FileEditorInput) ) return null;
		IFile editorFile = ((FileEditorInput)editorInput).getFile();
		if (editorFile == null) return null;
		
		// get flex project for file
		IFlexProject flexProject = FlexProjectManager.getFlexProject(editorFile);
		if (flexProject == null) return null;
		
		// get main app for flex project
		IFile mainAppFile = flexProject.getMainApplication();
		if (mainAppFile == null) return null;
		
		// make sure extension is .mxml
		String mainFileExt = mainAppFile.getFileExtension();
		// The comparison is case sensitive.
		if (!(mainFileExt.equals("mxml"))) return null;
		
		
		try {
			// return model
			return (IMXMLModel) DesignModelPlugin.getDefault().getModelForFile(mainAppFile);
		}
		catch (Exception ex) {
			MXMLPlugin.log("Error getting model for main application", ex);
			return null;
		}
	}

	private String getXMLDataString(IMXMLItem inData)
	{
		if (inData == null) return null;
		
		// check for XML or XMLList tag
		if ( !(inData.getName().getName().equals("XML")) && 
			 !(inData.getName().getName().equals("XMLList")) ) return null;
		
		// get xml text fragment from tag
		String dataText = "";
		IFile xmlFile = inData.getSourceFile();
		if (xmlFile == null)
		{
			// get text fragment for tag within mxml file itself
			int dataOffset = inData.getOffset();
			int dataLength = inData.getLength();
			dataText = inData.getModel().getTextProvider().getText().
				substring(dataOffset, (dataOffset + dataLength));
			// do this by skipping first > until last <
			int beginIndex = dataText.indexOf('>');
			beginIndex += 1;
			int endIndex = dataText.lastIndexOf('<');
			// A self-closing tag such as "<XML/>" has its only '<' before its first '>', so there
			// is no content to return.
			if (beginIndex > endIndex) return null;
			dataText = dataText.substring(beginIndex, endIndex);
		}
		else
		{
			try {
				// read file contents
				InputStream fileIS = xmlFile.getContents();
				// read from input stream to a string
				BufferedReader reader = new BufferedReader(new InputStreamReader(fileIS));
				StringBuffer buffer = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) buffer.append(line);					
				dataText = buffer.toString();
			}
			catch (Exception ex) {
				// On a read failure the wrapper tag is still built around whatever text was read,
				// which may be empty.
				MXMLPlugin.log("Error reading external xml file: ", ex);
			}
		}
		
		// form complete tag
		return new StringBuffer("<"). append(inData.getName().getName()).
			append(">"). append(dataText).append("<").append("/").append(inData.getName().getName()).
			append(">").toString();
	}
	
	// check if an item is inside a data provider of a component, and is xml
	// if so, return pointer to component instance, else return null
	private static IMXMLItem checkForDataProviderItem(IMXMLItem inItem)
	{
		// go up the ancestor tree to find a property whose parent is a component instance
		IMXMLItem child = inItem;
		IMXMLItem parent = child.getParent();
		while ( (parent != null) && !(parent instanceof IComponentInstance) )
		{
			IMXMLItem oldParent = parent;
			parent = child.getParent();
			child = oldParent;
		}
		if (parent == null) return null;

		// if there is no parent or child  is not a property, return null
		if (! (child instanceof IProperty) ) return null;
		
		// if property is not named dataProvider, return null
		if (! (child.getName().getName().equals("dataProvider")) ) return null;
		
		// if first non-property child of property is not XML or XMLList, return null
		IMXMLItem dataItem = (IMXMLItem) child.getFirstNonPropertyChild();
		if (dataItem == null) return null;
		if ( !(dataItem.getName().getName().equals("XML")) && 
			 !(dataItem.getName().getName().equals("XMLList")) ) return null;
		
		// else return pointer to parent component instance
		return parent; 
	}
	
	// check if the item renderer property names a custom component;
	// if so, remember the renderer root, its parent and the property
	private boolean checkForCustomComponentRenderer(IProperty inItemRendererProp)
	{
		m_customCompItemRenderer = null;
		m_itemRendererProperty = null;
		m_customCompItemRendererParent = null;
		
		// The property's string value is resolved as a custom component name in this document's
		// context.
		IMXMLModel customModel = ModelUtils.getModelForCustomComponent(inItemRendererProp.getStringValue(),
			m_mxmlDoc.getContext());
		if (customModel == null) return false;
		
		m_customCompItemRenderer = customModel.getRoot();
		m_customCompItemRendererParent = inItemRendererProp.getParentItem();
		m_itemRendererProperty = inItemRendererProp;
		return true;
	}
	
	/**
	 * Copies the current selection to the clipboard
	 */
	public void copySelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof DesignModelSelection)) return;
		
		DesignModelSelection copySelection = (DesignModelSelection) selection;
		// an insertion point copies the item it points into
		if (copySelection.isInsertionPoint())
		{
			copySelection = getInsertionPointItem(copySelection);
			// The selection is replaced before copying because the copy reads the model's current
			// selection rather than the local variable.
			selProvider.setSelection(copySelection);
		}
		String[] xtraInfoAr = preprocessCutCopy(copySelection);
		m_mxmlDoc.copy(xtraInfoAr);
	}
	
	/**
	 * Copies the current selection to the clipboard and removes it
	 */
	public void cutSelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof DesignModelSelection)) return;
		
		DesignModelSelection cutSelection = (DesignModelSelection) selection;
		if (cutSelection.isInsertionPoint())
		{
			cutSelection = getInsertionPointItem(cutSelection);
		}
		cutSelection = adjustSelectionToDelete(cutSelection);
		// the root can not be cut
		if (!cutSelection.isEmpty() && cutSelection.getFirstElement() != m_mxmlDoc.getRoot())
		{
			// The adjusted selection is shown before the question dialog, so the user sees exactly
			// what will be removed.
			selProvider.setSelection(cutSelection);
			// ask before removing children added in other states
			if (m_mxmlDoc instanceof IStatefulMXMLModel
				&& ((IStatefulMXMLModel) m_mxmlDoc).removalWillDeleteAddedChildren(cutSelection))
			{
				Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
				if (!MessageDialog.openQuestion(shell, Messages.getString("BlueBox.CutDerivedChildrenTitle"),
					Messages.getString("BlueBox.CutDerivedChildren")))
				{
					return;
				}
			}
			// Copy and delete run in one edit batch, so they are grouped together as a single
			// change.
			m_mxmlDoc.beginEditBatch();
			try {
				String[] xtraInfoAr = preprocessCutCopy(cutSelection);
				m_mxmlDoc.copy(xtraInfoAr);
				doDeleteItems(cutSelection);
			}
			finally {
				m_mxmlDoc.endEditBatch();
			}
		}
	}
	
	// collect "width,height" for absolutely positioned components whose size
	// is only given by left/right or top/bottom constraints
	private String[] preprocessCutCopy(DesignModelSelection inSelection)
	{
		ArrayList xtraInfoAr = new ArrayList();
		String xtraInfo = "";
		Iterator iter = inSelection.iterator();
		iter = inSelection.iterator();
		while (iter.hasNext())
		{
			Object next = iter.next();
			if (next instanceof IComponentInstance)
			{
				IComponentInstance component = (IComponentInstance) next;
				IMXMLItem parent = component.getParent();
				if (parent instanceof IComponentInstance
					&& usesAbsolutePositioning(m_designEditor, (IComponentInstance) parent, component))
				{
					String itemId = getId(component);
					if (component.getProperty("left") != null && component.getProperty("right") != null)
					{
						xtraInfo = m_player.getItemProperty(itemId, "width");
					}
					// The comma is always appended, so each entry has the form "width,height" with
					// either side possibly empty; a component with only left and right set yields
					// "120," and one with only top and bottom yields ",80".
					xtraInfo = new StringBuffer(String.valueOf(xtraInfo)).append(",").toString();
					if (component.getProperty("top") != null && component.getProperty("bottom") != null)
					{
						xtraInfo = new StringBuffer(xtraInfo).append(m_player.getItemProperty(itemId, "height")).toString();
					}
				}
				// Exactly one entry is added per component instance in the selection, in selection
				// order, so pasteComplete can match entries to pasted items by position.
				xtraInfoAr.add(xtraInfo);
				xtraInfo = "";
			}
		}
		String[] xtraInfoStrAr = new String[xtraInfoAr.size()];
		for (int cnt = 0; cnt < xtraInfoAr.size(); cnt++)
		{
			xtraInfoStrAr[cnt] = (String) xtraInfoAr.get(cnt);
		}
		return xtraInfoStrAr;
	}
	
	/**
	 * Pastes the clipboard into the model and selects the pasted items
	 */
	public void pasteClipboard() throws ModelEditException
	{
		DesignModelSelection pastedItems = null;
		// Pasting and the follow-up fixes to absolute positioning attributes share one edit batch;
		// selection is set only after the batch ends.
		m_mxmlDoc.beginEditBatch();
		try {
			pastedItems = m_mxmlDoc.paste();
			Iterator iter = pastedItems.iterator();
			while (iter.hasNext())
			{
				Object next = iter.next();
				if (next instanceof IComponentInstance)
				{
					IComponentInstance item = (IComponentInstance) next;
					IMXMLItem parent = item.getParent();
					if (parent instanceof IComponentInstance)
					{
						processAbsolutePositioningAttributes((IComponentInstance) parent, item);
					}
				}
			}
		}
		finally {
			m_mxmlDoc.endEditBatch();
		}
		// If paste throws, pastedItems stays null and the selection is left as it was.
		if (pastedItems != null)
		{
			m_mxmlDoc.getSelectionProvider().setSelection(pastedItems);
		}
	}
	
	/**
	 * Called after a paste; items pasted into a container without absolute
	 * positioning lose their constraints and get the copied width and height.
	 */
	public void pasteComplete(DesignModelSelection selection, String[] xtraInfoAr)
	{
		Iterator iter = selection.iterator();
		IMXMLItem parent = null;
		String xtraInfo = "";
		int cnt = 0;
		iter = selection.iterator();
		while (iter.hasNext())
		{
			IMXMLItem pastedItem = (IMXMLItem) iter.next();
			parent = pastedItem.getParent();
			if (pastedItem instanceof IComponentInstance && parent instanceof IComponentInstance
				&& !usesAbsolutePositioning(m_designEditor, (IComponentInstance) parent,
					(IComponentInstance) pastedItem))
			{
				IComponentInstance cPastedItem = (IComponentInstance) pastedItem;
				try {
					removeConstraintProperties(cPastedItem, false);
					// Entries are taken in order, one per pasted component that lands in a
					// container without absolute positioning; cnt advances only for those items.
					xtraInfo = xtraInfoAr[cnt];
					// split drops trailing empty strings, so "120," gives one element and ",80"
					// gives two with an empty first; the length and empty checks cover both cases.
					String[] sizeDims = xtraInfo.split(",");
					if (sizeDims.length > 0 && !sizeDims[0].equals(""))
					{
						cPastedItem.setProperty("width", sizeDims[0]);
					}
					if (sizeDims.length > 1 && !sizeDims[1].equals(""))
					{
						cPastedItem.setProperty("height", sizeDims[1]);
					}
				}
				catch (ModelEditException ex) {
					if (!ex.isReadOnly())
					{
						MXMLPlugin.log("Error in BlueBox.selectItems(): ", ex);
					}
					// A failed edit stops processing of the remaining pasted items; read-only
					// failures are expected and are not logged.
					return;
				}
				cnt++;
			}
		}
	}
	
	/**
	 * Removes the current selection from the model
	 */
	public void deleteSelection()
	{
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		ISelection selection = selProvider.getSelection();
		if (!(selection instanceof DesignModelSelection)) return;
		
		DesignModelSelection deleteSelection = (DesignModelSelection) selection;
		if (deleteSelection.isInsertionPoint())
		{
			deleteSelection = getInsertionPointItem(deleteSelection);
		}
		deleteSelection = adjustSelectionToDelete(deleteSelection);
		// the root can not be deleted
		if (!deleteSelection.isEmpty() && deleteSelection.getFirstElement() != m_mxmlDoc.getRoot())
		{
			// ask before removing children added in other states
			if (m_mxmlDoc instanceof IStatefulMXMLModel
				&& ((IStatefulMXMLModel) m_mxmlDoc).removalWillDeleteAddedChildren(deleteSelection))
			{
				Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
				if (!MessageDialog.openQuestion(shell, Messages.getString("BlueBox.DeleteDerivedChildrenTitle"),
					Messages.getString("BlueBox.DeleteDerivedChildren")))
				{
					return;
				}
			}
			doDeleteItems(deleteSelection);
		}
	}
	
	// turn an insertion point into a selection of the item it belongs to
	private DesignModelSelection getInsertionPointItem(DesignModelSelection inSelection)
	{
		IMXMLItem selectedItem = (IMXMLItem) inSelection.getFirstElement();
		// With an insertion point after an item, the item that contains the point is the parent,
		// not the item itself.
		if (inSelection.getInsertionPointAfter())
		{
			selectedItem = selectedItem.getParent();
		}
		return new DesignModelSelection(selectedItem);
	}
	
	// an only child of a navigator is replaced by the navigator itself
	private DesignModelSelection adjustSelectionToDelete(DesignModelSelection inSelection)
	{
		boolean selectionChanged = false;
		List itemsToDelete = inSelection.toList();
		for (int i = 0; i < itemsToDelete.size(); i++)
		{
			Object item = itemsToDelete.get(i);
			if (item instanceof IComponentInstance)
			{
				IMXMLItem parent = ((IComponentInstance) item).getParent();
				// A navigator with at most one child would be left empty, so the navigator itself
				// is removed in its place.
				if (parent instanceof IComponentInstance && parent.getNonPropertyChildren() != null
					&& parent.getNonPropertyChildren().size() <= 1 && m_player.isNavigator(getId(parent)))
				{
					itemsToDelete.set(i, parent);
					selectionChanged = true;
				}
			}
		}
		// The original selection object is returned unchanged when no item was replaced.
		if (!selectionChanged) return inSelection;
		
		DesignModelSelection adjustedSelection = new DesignModelSelection(itemsToDelete);
		return adjustedSelection;
	}
	
	private void doDeleteItems(DesignModelSelection inSelection)
	{
		List itemsToDelete = inSelection.toList();
		m_mxmlDoc.beginEditBatch();
		try {
			for (int i = 0; i < itemsToDelete.size(); i++)
			{
				IMXMLItem item = (IMXMLItem) itemsToDelete.get(i);
				try {
					item.remove();
				}
				catch (ModelEditException ex) {
					if (!ex.isReadOnly())
					{
						MXMLPlugin.log("Error removing MXML item", ex);
					}
					// The first failed removal stops the loop; the remaining items stay and the
					// selection is not cleared, although the batch is still ended.
					return;
				}
			}
			clearSelection();
		}
		finally {
			m_mxmlDoc.endEditBatch();
		}
	}
	
	/**
	 * Clears selection if present
	 */
	public void clearSelection() {
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();	
		selProvider.setSelection(new DesignModelSelection());
	}
	
	/**
	 * Selects one item in MXML model.
	 * @param inItem MXML item to select.
	 */
	private void selectOneItem(IMXMLItem inItem)
	{	
		ISelectionProvider selProvider = m_mxmlDoc.getSelectionProvider();
		
		// remove selection listener so not to trigger select event, since we are doing it
		selProvider.removeSelectionChangedListener(this);
		
		// set selection to the one item
		selProvider.setSelection(new DesignModelSelection(inItem));
		
		// add selection listener back
		selProvider.addSelectionChangedListener(this);
	}
	
	/**
	 * Verify constraints on children are not broken after a gridline is changed.
	 * @param col the changed gridline item
	 * @param parent the container whose children are checked
	 * @param type the type of constraint   
	 */
	public void verifyChildConstraints(IComponentInstance col,IComponentInstance parent,String type)
	{
		if (parent == null)
			return;
		List children = parent.getChildren();
		String id = col.getID();
		
		for(Iterator it = children.iterator();it.hasNext();)
		{
			IDesignItem item = (IDesignItem) it.next();
			IDesignItem sibling = item.getNextNonPropertySibling();
			// The constraint type must be "ConstraintColumn" or "ConstraintRow"; each matching
			// constraint triggers one update.
			if (sibling instanceof IComponentInstance && sibling != null)
			{
			    ConstraintObject[] constraints = (ConstraintObject[]) null;
				if("ConstraintColumn".equals(type))
					constraints = getCurrentColumnConstraints((IComponentInstance)sibling);
				else if("ConstraintRow".equals(type))
					constraints = getCurrentRowConstraints((IComponentInstance)sibling);
				for(int i = 0; i < constraints.length;i++)
				{
				    ConstraintObject obj = constraints[i];
				    // Gridline ids are compared without regard to case.
				    if(obj != null && id.equalsIgnoreCase(obj.gridline))
					{
						String objStr =  createInitObj((IMXMLItem)sibling, ((IComponentInstance)sibling).getAsClass(), "", "",null);
						// set position and size for item
						String itemStr = getId((IMXMLItem) sibling);
						// Only children that have an id in the player are updated.
						if (itemStr != null) m_player.updateItem(itemStr, objStr);
					}
				}
			}
		}
	}
	
	/**
	 * Collects the left, right and horizontalCenter constraints of a child that refer to a gridline.
	 * @param child the component to check
	 * @return an array of constraint objects, unused slots are null
	 */
	public ConstraintObject[] getCurrentColumnConstraints(IComponentInstance child)
	{
		if(child != null)
		{
			// Found constraints are packed from index 0; slots after the last one found stay null,
			// so callers must skip null entries.
			ConstraintObject[] retVal = new ConstraintObject[3];
			int i=0;
		    String constraint = child.getPropertyStringValue("left");
		    String gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "left";
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
		    constraint = child.getPropertyStringValue("right");
		    gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "right";
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
		    constraint = child.getPropertyStringValue("horizontalCenter"); //$NON-NLS-1$
		    gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "horizontalCenter"; //$NON-NLS-1$
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
			return retVal;
		}
		// A null child gives an empty array rather than null.
		return new ConstraintObject[0];
	}
	public ConstraintObject[] getCurrentRowConstraints(IComponentInstance child)
	{
		if(child != null)
	{
			// Same layout as the column version: up to three entries packed from index 0, with
			// null slots after the last one found.
			ConstraintObject[] retVal = new ConstraintObject[3];
			int i=0;
		    String constraint = child.getPropertyStringValue("top");
		    String gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "top";
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
		    constraint = child.getPropertyStringValue("bottom");
		    gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "bottom";
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }		    
		    constraint = child.getPropertyStringValue("verticalCenter"); //$NON-NLS-1$
		    gridline = getGridLine(constraint);
		    if(gridline != null)
		    {
		        ConstraintObject obj = new ConstraintObject();
		        obj.constraint = "verticalCenter"; //$NON-NLS-1$
		        obj.gridline = gridline;
		        obj.value = constraint;
		        retVal[i] = obj;
		        i++;
		    }
		    return retVal;
		}
		return new ConstraintObject[0];
	}

    // returns the gridline name of an anchor of the form "gridline:value", or null
    public String getGridLine(String inAnchorName)
    {
        if(inAnchorName != null)
        {
            int colon = inAnchorName.indexOf(':');
            // The colon must have at least one character on each side: "col1:10" gives "col1",
            // while ":10", "col1:" and "10" give null.
            if(colon > 0 && colon < (inAnchorName.length()-1))
                return inAnchorName.substring(0,colon);
        }
        return null;
    }}
