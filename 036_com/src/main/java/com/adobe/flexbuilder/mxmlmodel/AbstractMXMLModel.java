/*
 * Adds the clipboard, move-preparation, lookup and id-tracking behaviour that MXML design models
 * share on top of DesignModel. A paste runs from paste() to determinePastePosition and then
 * paste(position). That method first lets the foreign-clipboard helper try, and otherwise reads
 * the private transfer bytes into pasteFromBytes. pasteFromBytes wraps doPaste in
 * beginEdit/endEdit, and doPaste decodes the items and feeds each one through the subclass's
 * IItemInserter inside an edit batch. Cut copies and then removes within one edit.
 * changing/changed keep idIndex in step with adds, modifies and deletes, and findItemByID and
 * findItemsByID read that index.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractMXMLModel extends DesignModel implements IMXMLModelPrivate {

	/**
	 * Read lazily by getInsertionPositionProvider, so it must be assigned before that first call
	 * or make() throws a NullPointerException.
	 */
	public static IPPFactory iPPFactory;

	private IPostPasteProcessor postPasteProcessor = null;
	private IInsertionPositionProvider insertionPositionProvider = null;
	/**
	 * Kept current by changed() and changing(); the model passes itself in at construction.
	 */
	private MXMLModelIdIndex idIndex = new MXMLModelIdIndex(this);

	/**
	 * Selects only the root's direct instances, and only when the root is an IInstanceHolder;
	 * otherwise the selection becomes empty.
	 */
	public void selectAll() {
		assert selectionProviderUsageOK();
		List<IMXMLItem> newSelection = new ArrayList<IMXMLItem>();

		if (getRoot() instanceof IInstanceHolder) {
			newSelection.addAll(((IInstanceHolder)getRoot()).getInstances());
		}
		
		getSelectionProvider().setSelection(new DesignModelSelection(newSelection));
	}
	
	/**
	 * doPaste calls setup once with the target position, then insert for each decoded item (a null
	 * return means the item is skipped), then finish, all inside one edit batch.
	 */
	public static interface IItemInserter {
		void setup(IDesignModel.IModelPosition position);
		IMXMLItem insert(IMXMLItem item, 
				String text, 
				boolean wasSelected) throws ModelEditException;
		void finish();
	}
	
	protected abstract IItemInserter getItemInserter();
	
	/**
	 * Each caller in this class disposes the returned clipboard itself.
	 */
	protected Clipboard makeClipboard()
	{
		return new Clipboard(Display.getDefault());
	}
	
	/**
	 * The private format is checked first; the external helper is asked only when private content
	 * can't be pasted.
	 */
	public boolean canPaste()
	{
		boolean ret = canPastePrivateFormat();
		if (!ret) {
			IExternalClipboardHelper ext = ClipboardExtensionManager.get();
			if (ext != null) {
				ret = ext.canPasteForeign();
			}
		}
		return ret;
	}

	private boolean canPastePrivateFormat()
	{
		IExternalClipboardHelper ext = ClipboardExtensionManager.get();
		// The helper can veto the private format even when it is on the clipboard.
		if (ext != null && ext.forbidModelPaste()) {
			return false;
		}

		Clipboard clipboard = null;
		boolean ret = false;
		try {
			clipboard = makeClipboard();
			Transfer privateTransfer = MXMLModelTransfer.getInstance();
			TransferData[] clipData = clipboard.getAvailableTypes();
			// The loop doesn't stop at the first match; the result is true if any available type
			// is supported.
			for (TransferData td : clipData) {
				if (privateTransfer.isSupportedType(td)) {
					ret = true;
				}
			}
		} finally {
			// Disposes the clipboard even when getAvailableTypes throws.
			if (clipboard != null) {
				clipboard.dispose();
			}
		}
		return ret;
	}
	
	public DesignModelSelection paste() throws ModelEditException {
		return paste(determinePastePosition());
	}

	/**
	 * With nothing selected, the root is used, so a paste then targets the root's position.
	 */
	public IDesignModel.IModelPosition determinePastePosition() throws ModelEditException {
		assert selectionProviderUsageOK();
		DesignModelSelection selection = getSelectionProvider().getSelection();
		if (selection.isEmpty()) {
			selection = new DesignModelSelection(getRoot());
		}
		return selection.getPosition();
	}
	
	public DesignModelSelection paste(IDesignModel.IModelPosition position) throws ModelEditException {
		DesignModelSelection ret = null;

		IExternalClipboardHelper ext = ClipboardExtensionManager.get();
		if (ext != null) {
			// A null result means the helper did not handle the paste, and the code falls through
			// to the private format.
			ret = ext.tryPasteForeign(position, getContext().getProject());
		}
		if (ret == null) {
			Clipboard clipboard = makeClipboard();
			// bytes is null when no private content is present; doPaste then returns an empty
			// list, so the result is an empty selection.
			byte[] bytes = (byte[]) clipboard.getContents(MXMLModelTransfer.getInstance());
			clipboard.dispose();
			
			ret = pasteFromBytes(position, bytes);
		}
		return ret;
	}

	public DesignModelSelection pasteFromBytes(IDesignModel.IModelPosition position, Object bytes)  throws ModelEditException {
		assert bytes == null || bytes instanceof byte[];
		// Lets the finally block tell success from failure: a failing
		// postProcessNewElementProperties is rethrown only after a successful paste, and is logged
		// otherwise so it doesn't mask the paste's own exception; endEdit runs either way.
		boolean pasted = false;
		beginEdit();
		try {
			ArrayList<String> xtra = new ArrayList<String>();
			List<IMXMLItem> result = doPaste((byte[])bytes, xtra, position);
			DesignModelSelection resultSelection = new DesignModelSelection(result);
			
			// xtra gathers the extra strings produced while decoding; the processor runs only when
			// some exist and one is registered.
			if (xtra.size() > 0 && postPasteProcessor != null) {
				postPasteProcessor.pasteComplete(resultSelection, xtra.toArray(new String[0]));
			}
			
			pasted = true;
			return resultSelection;
		} finally {
			try {
				postProcessNewElementProperties();
			} catch (ModelEditException e) {
				if (pasted) {
					throw e;
				}
				GlobalLog.log("postProcessNewElementProperties failed after an unsuccessful paste", e);
			} finally {
				endEdit();
			}
		}
	}

	protected abstract void postProcessNewElementProperties() throws ModelEditException;

	/**
	 * Turns a selection into a position (an empty selection means the root) and delegates; null
	 * bytes give an empty list without touching the selection.
	 */
	protected List<IMXMLItem> doPaste(byte[] bytes,
			List<String> xtra,
			DesignModelSelection selection) throws ModelEditException {
		if (bytes != null) {
			if (selection.isEmpty()) {
				selection = new DesignModelSelection(getRoot());
			}
			IDesignModel.IModelPosition position = selection.getPosition();
			return doPaste(bytes, xtra, position);
		}
		return new ArrayList<IMXMLItem>();
	}

	protected List<IMXMLItem> doPaste(byte[] bytes,
			List<String> xtra,
			IDesignModel.IModelPosition position)
	throws ModelEditException {
		ArrayList<IMXMLItem> result = new ArrayList<IMXMLItem>();
		if (bytes != null) {
			IItemInserter itemInserter = getItemInserter();
			itemInserter.setup(position);
			
			// The target's parent must be an IMXMLItem; the decoder receives it along with the
			// context and the xtra list to fill.
			List<MXMLModel.DisconnectedItem> items = MXMLModelTransfer.bytesToDisconnectedItems(bytes, 
					getContext(),
					xtra, 
					(IMXMLItem)position.parent());
			// finish runs inside the batch, and endEditBatch runs even if an insert throws;
			// sanityCheck is reached only when every insert succeeded.
			beginEditBatch();
			try {
				for (MXMLModel.DisconnectedItem di : items) {
					assert di.sanityCheck();
					IMXMLItem insertedItem = itemInserter.insert(di.item, di.text, di.wasSelected);
					if (insertedItem != null) {
						result.add(insertedItem);
					}
				}
				itemInserter.finish();
			} finally {
				endEditBatch();
			}
			sanityCheck();
		}
		return result;
	}

	@Override
	protected abstract boolean sanityCheck();

	public void copy() {
		copy(new String[0]);
	}

	
	public void cut(String[] xtra) throws ModelEditException {
		assert selectionProviderUsageOK();
		cut(getSelectionProvider().getSelection().getMXMLItems(), xtra);
	}

	/**
	 * Copies before removing so the clipboard holds the items; the removals form one batch inside
	 * the same edit as the copy.
	 */
	public void cut(List<? extends IMXMLItem> selection, 
			String[] xtra) throws ModelEditException {
		beginEdit();
		try {
			copy(selection, xtra);
			beginEditBatch();
			try {
				for (IDesignItem item : selection ) {
					item.remove();
				}
			} finally {
				endEditBatch();
			}
		} finally {
			endEdit();
		}
	}

	public void cut() throws ModelEditException {
		cut(new String[0]);
	}

	/**
	 * Serializes the current selection, removes the same selection's items, and returns the bytes
	 * from copyToBytes.
	 */
	public Object cutToBytes() throws ModelEditException {
		assert selectionProviderUsageOK();
		beginEdit();
		try {
			Object result = copyToBytes();
			beginEditBatch();
			try {
				for (IDesignItem item : getSelectionProvider().getSelection().toList() ) {
					item.remove();
				}
				return result;
			} finally {
				endEditBatch();
			}
		} finally {
			endEdit();
		}
	}

	/**
	 * Replaces any earlier processor; passing null stops post-paste processing.
	 */
	public void registerPostPasteProcessor(IPostPasteProcessor ppp)
  	{
		postPasteProcessor = ppp;
	}
	
	
	/**
	 * Builds the child-index path from the root by walking up the parents and prepending the
	 * item's index among its siblings, compared by identity. For example, the third child of the
	 * root's second child gives [1, 2], and the root gives an empty list. itemAt reverses the
	 * walk.
	 */
	public List<Integer> getPosition(IMXMLItem item) {
	    List<Integer> result = new ArrayList<Integer>();
		while (true) {
			IMXMLItem parent = item.getParent();
			if (parent == null) {
				break;
			}
			List<? extends IMXMLItem> children = parent.getChildren();
			boolean found = false;
			for (int i=0; i<children.size(); i++) {
				if (children.get(i) == item) {
					result.add(0, new Integer(i));
					found = true;
					break;
				}
			}
			// If the item is missing from its parent's children, the walk stops and a partial path
			// is returned.
			assert found;
			if (!found) {
				break;
			}
			item = parent;
		}
		return result;
	}

	
	/**
	 * Follows the index path down from the root; an empty path returns the root, and an index out
	 * of range throws IndexOutOfBoundsException.
	 */
	public IMXMLItem itemAt(List<Integer> position) {
		IMXMLItem result = getRoot();
		for (Integer itemIndex : position) {
			result = result.getChildren().get(itemIndex);
		}
		return result;
	}
	
	
	/**
	 * Collects items in preorder, so the result is in document order; items never visited are
	 * dropped, and each visited item is added at most once.
	 */
	static private class ItemSorter implements IDesignModel.IDesignModelVisitor {
		private List<? extends IDesignItem> items;
		
		List<IDesignItem> result = new ArrayList<IDesignItem>();
		
		private ItemSorter(List<? extends IDesignItem> items) {
			this.items = items;
		}

		public void preVisit(IDesignItem item) {
			if (items.contains(item)) {
				result.add(item);
			}
		}

		public void postVisit(IDesignItem item) {
		}

	}

	
	public List<IDesignItem> sortIntoDocumentOrder(List<? extends IDesignItem> items) {
		ItemSorter sorter = new ItemSorter(items);
		// The walk includes private items, so those can also be sorted.
		ModelUtils.visitIncludingPrivate(getRoot(), sorter);
	    return sorter.result;
	}

	
	/**
	 * Returns the selected items that actually need to move to position, in document order, or an
	 * empty list when none do. Items equal to or an ancestor of the target parent, and the root,
	 * are discarded first.
	 */
	protected List<IDesignItem> prepareForMove(DesignModelSelection selection, IDesignModel.IModelPosition position) 
	throws ModelEditException {
	    List<IDesignItem> emptyResult = new ArrayList<IDesignItem>();
		beginEdit();
		
	    try {
			assert !selection.isInsertionPoint();
			
		    if (selection.size() == 0) {
		        return emptyResult;
		    }
	
		    if (!allItemsValid(selection)) {
			    return emptyResult;
		    }
	
		    List<IDesignItem> sortedItems = sortIntoDocumentOrder(selection.toList());
		    assert sortedItems.size() == selection.size();
		    
		    IDesignItem newParent = position.parent();
		
			// An item can't be moved into itself, into one of its descendants, and the root can't be moved
			Iterator<IDesignItem>  iter = sortedItems.iterator();
			while (iter.hasNext()) {
				IMXMLItem item = (IMXMLItem)iter.next();
				if (item == newParent || item.isAncestorOf(newParent) || item == getRoot()) {
					iter.remove();
				}
			}
			
			if (sortedItems.size() == 0) {
			    return emptyResult;
			}
	
			// Selected items already adjacent to the target position need no move
			while (sortedItems.contains(position.beforeItem())) {
				// Repeats across a run of selected items that sit just before the target,
				// re-deriving the position from each through getPosition(0).
				position = position.beforeItem().getPosition(0);
			}
	
			// Drops leading items that already follow the position, advancing past each one. For
			// example, with sorted [A, B, C] and afterItem A, A is dropped and the position
			// becomes A.getPosition(1); if its afterItem is B, B goes too; C doesn't match, so [C]
			// is returned.
			Iterator<IDesignItem> iter1 = sortedItems.iterator();
			while (iter1.hasNext()) {
				Object item = iter1.next();
				if (position.afterItem() == item) {
					iter1.remove();
					position = position.afterItem().getPosition(1);
				} else {
					break;
				}
			}
    
			return sortedItems;
	    } finally {
			endEdit();
	    }
	}

	public void addIdListener(IIdListener listener) {
		idIndex.addListener(listener);
	}

	public void removeIdListener(IIdListener listener) {
		idIndex.removeListener(listener);
	}

	/**
	 * A negative childIndex appends at the end, 0 inserts first, n inserts after the nth instance,
	 * and an index past the end uses the holder's own position. A Scroller gets a first-child
	 * position, which is replaced if it is also an IInstanceHolder. The result is null when the
	 * parent is neither.
	 */
	public IDesignModel.IModelPosition findInsertionPosition(IMXMLItem parentItem, int childIndex) {
		IDesignModel.IModelPosition position = null;
		
		
		boolean containerIsPanel = parentItem.isInstanceOf("mx.containers.Panel");

		if (parentItem.isInstanceOf("spark.components.Scroller")) {
			position = new DesignModel.DesignModelPosition(parentItem, IDesignModel.IModelPosition.positionFirstChild);
		}

		if (parentItem instanceof IInstanceHolder) {
			IInstanceHolder holder = (IInstanceHolder)parentItem;

			List<? extends IInstance> instances = holder.getInstances();

			// In a Panel, new children go in front of a ControlBar
			if (containerIsPanel) {
				// Example: a Panel with [Button, ControlBar] and childIndex -1 gives endIndex 2;
				// the ControlBar is found at 1, so childIndex becomes 1 and the new child lands
				// after the Button, in front of the ControlBar.
				int endIndex;
				if (childIndex < 0) {
					endIndex = instances.size();
				} else {
					endIndex = childIndex;
				}
				if (endIndex > instances.size()) {
					endIndex = instances.size();
				}
			
				for (int index = 0; index < endIndex; index++) { 
					if (((IInstance) instances.get(index)).isInstanceOf(
							"mx.containers.ControlBar")) {
						childIndex = index;
						break;
					}

					if (childIndex == endIndex)
						childIndex = -1;
				}
			}

			try {
				// Failure is logged and not thrown, so a position is still computed.
				holder.makeInsertionPosition();
			} catch (ModelEditException e) {
				GlobalLog.log("InsertionPositionProvider couldn't makeInsertionPosition", e);
			}

			if (childIndex < 0) {
				if (instances.size() == 0) {
					position = holder.getInsertionPosition(3);
				} else {
					IMXMLItem childItem = (IMXMLItem)holder.getInstances().get(instances.size()-1);
					position = new DesignModel.DesignModelPosition(childItem, IDesignModel.IModelPosition.positionAfter);
				}
			} else if (childIndex == 0) {
				position = holder.getInsertionPosition(2);
			} else {
				// Example with two instances: childIndex 2 gives the position after the second
				// one, and childIndex 3 falls back to the holder's position.
				if (instances == null || instances.size() < childIndex) {
					position = holder.getInsertionPosition(3);
				} else {
					IMXMLItem childItem = (IMXMLItem)instances.get(childIndex-1);
					position = new DesignModel.DesignModelPosition(childItem, IDesignModel.IModelPosition.positionAfter);
				}
			}
		}
		
		return position;
	}

	public String generateAutoNumberedValue(String attrName, String autoValuePrefix) {
		return ModelUtils.generateAutoNumberedValue(this, attrName, autoValuePrefix);
	}
	
	/**
	 * Inserts before position.afterItem(), under a parent that must be an IInstanceHolder.
	 */
	public IComponentInstance newComponentInstance(XMLName name, int parts, IDesignModel.IModelPosition position)
	throws ModelEditException {
		beginEdit();
		try {
			IDesignItem parent = position.parent();
			IDesignItem before = position.afterItem();
			assert parent instanceof IInstanceHolder;
			assert before == null || before instanceof IMXMLItem;
			return ((IInstanceHolder)parent).newComponentInstance(name, (IMXMLItem)before, parts);
		} finally {
			endEdit();
		}
	}

	public List<? extends IComponentInstance> findComponentInstanceByClassname(
			String fullyQualifiedClassname) {
		List<IComponentInstance> result = new ArrayList<IComponentInstance>();
		ModelUtils.findComponentInstanceByClassname(result, getRoot(), fullyQualifiedClassname);
		return result;
	}

	/**
	 * ADD and MODIFY events update the id index before super.changed notifies anyone else; other
	 * types are ignored here, and nothing is indexed while notifications are disabled.
	 */
	public void changed(DesignModelEvent event)
	{
		if (notificationsEnabled) {
			for (DesignModelEvent.ItemEvent itemEvent : event.getItems()) {
				switch(itemEvent.type) {
				case ADD:
					idIndex.handleAdded((IMXMLItem)itemEvent.item);
					break;
				case MODIFY:
					idIndex.handleModified((IMXMLItem)itemEvent.item);
					break;
				}
			}
		}
		super.changed(event);
	}

	/**
	 * Deletes are handled before the change, while the subtree and its ids are still readable.
	 */
	public void changing(DesignModelEvent event)
	{
		if (notificationsEnabled) {
			for (DesignModelEvent.ItemEvent itemEvent : event.getItems()) {
				switch(itemEvent.type) {
				case DELETE:
					idIndex.handleAboutToDeleted((IMXMLItem)itemEvent.item);
					break;
				}
			}
		}
		super.changing(event);
	}

	/**
	 * With duplicate ids, any one item from the set may be returned.
	 */
	public IMXMLItem findItemByID(String id) {
		Set<IMXMLItem> items = idIndex.get(id);
		if (items.size() > 0) {
			return items.iterator().next();
		} else {
			return null;
		}
	}

	public Set<IMXMLItem> findItemsByID(String id) {
		return idIndex.get(id);
	}

	public Collection<IMXMLItem> findElementsByName(XMLName name) {
		Collection<IMXMLItem> result = new ArrayList<IMXMLItem>();
		ModelUtils.findElementsByName(result, getRoot(), name);
		return result;
	}

	public static interface IPPFactory {
		IInsertionPositionProvider make(IMXMLModel model);
	}

	/**
	 * Built once per model through the static factory.
	 */
	public IInsertionPositionProvider getInsertionPositionProvider() {
		if (insertionPositionProvider == null) {
			insertionPositionProvider = iPPFactory.make(this);
		}
		return insertionPositionProvider;
	}

	/**
	 * Applies only to MXML 4 or later, and returns the first match that is an IInstanceHolder,
	 * else null.
	 */
	public IInstanceHolder getDeclarationsTag() {
		if (getNamespaceHelper().isMXML4orLater()) {
			Collection<? extends IMXMLItem> result = findElementsByName(new XMLName(((IMXML4Language) 
					getNamespaceHelper().getCoreLanguage()).resolveDeclarations()));
			for (IMXMLItem item : result) {
				if (item instanceof IInstanceHolder) {
					return (IInstanceHolder)item;
				}
			}
		}
		return null;
	}

	public IMXMLItem getPrivateTag() {
		if (getNamespaceHelper().isMXML4orLater()) {
			Collection<? extends IMXMLItem> result = findElementsByName(new XMLName(((IMXML4Language) 
					getNamespaceHelper().getCoreLanguage()).resolvePrivate()));
			if (result.size() > 0) {
				return result.iterator().next();
			}
		}
		return null;
	}

	public IMXMLItem getLibraryTag() {
		if (getNamespaceHelper().isMXML4orLater()) {
			Collection<? extends IMXMLItem> result = findElementsByName(new XMLName(((IMXML4Language) 
					getNamespaceHelper().getCoreLanguage()).resolveLibrary()));
			if (result.size() > 0) {
				return result.iterator().next();
			}
		}
		return null;
	}

	/**
	 * Unlike the tags above, this lookup has no language-version check.
	 */
	public IMXMLItem getMetadataTag() {
		Collection<? extends IMXMLItem> result = findElementsByName(new XMLName(
				getNamespaceHelper().getCoreLanguage().resolveMetadata()));
		if (result.size() > 0) {
			return result.iterator().next();
		}
		return null;
	}
}
