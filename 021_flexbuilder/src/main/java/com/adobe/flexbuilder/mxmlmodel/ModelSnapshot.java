/*
 * Captures an MXML model's viewed state and, optionally, its selection so they can be put back
 * later. The selection is stored as paths from the root rather than as item references: child
 * indices for non-property children and names for properties. That lets it be resolved again
 * against whatever items the model holds when apply runs. apply restores the viewed state and
 * selection; deferredApply then asks the model's text provider to restore, passing this snapshot.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModelSnapshot {

	private String currentState;
	private FreezeDriedSelection selection;
	private IMXMLModel model;

	public ModelSnapshot(IMXMLModel model, boolean restoreSelection)  {
		currentState = getCurrentState(model);
		this.model = model;

		// Without this flag, selection stays null and apply falls back to a change notification on
		// the root instead of restoring a selection.
		if (restoreSelection) {
			MXMLSelection sel = (MXMLSelection)model.getSelectionProvider().getSelection();
			selection = new FreezeDriedSelection(sel);
		}
	}

	/**
	 * Reset the model back to the captured state and selection.
	 * This does not restore the text buffer. 
	 */
	public void apply() {
		IMXMLItem root = model.getRoot();
		if (root instanceof IStatefulComponentInstance) {
			((IStatefulComponentInstance)root).setViewedState(currentState);
		}
			
		if (model instanceof MXMLModel) {
			if (selection != null) {
				model.getSelectionProvider().setSelection(selection.recreate(model));
			}
			else {
				((MXMLModel)model).changing(model.getRoot(), 7);
			}			
		}
	}
	
	/**
	 * Finish state restoration.
	 * This will restore the text buffer.
	 */
	public void deferredApply() {
		model.getTextProvider().restore(this);
	}


	/**
	 * An empty string stands in when the root isn't stateful or has no viewed state, so the
	 * captured state is never null.
	 */
	private static String getCurrentState(IMXMLModel model) {
		IMXMLItem root = model.getRoot();
		String state = null;
		if (root instanceof IStatefulComponentInstance) {
			state = ((IStatefulComponentInstance)root).getViewedState();
		}
		if (state == null)
			state = IMXMLConstants.emptyString;
		return state;
	}

	private static class FreezeDriedSelection {
		private List items = new ArrayList();
		private boolean insertionPoint = false;
		private boolean insertionPointAfter = false;
		private MXMLSelection.TextSelectionInfo textSelectionInfo = null;

		public FreezeDriedSelection(MXMLSelection selection) {
			insertionPoint = selection.isInsertionPoint();
			if (selection.isInsertionPoint())
				insertionPointAfter = selection.getInsertionPointAfter();

			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				IMXMLItem item = (IMXMLItem) iter.next();
				items.add(getPathForItem(item));
			}
			
			textSelectionInfo = selection.getTextSelectionInfo();
		}

		public MXMLSelection recreate(IMXMLModel model) {
			List result = new ArrayList();
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				List path = (List) iter.next();
				// Paths that no longer resolve are dropped from the result, and they trip an
				// assertion when assertions are enabled.
				IMXMLItem item = getItemForPath(path, model);
				if (item != null)
					result.add(item);
				else
					assert(false);
			}
			MXMLSelection resultSelection;
			// An insertion-point selection uses only the first resolved item. If none resolves, a
			// plain selection of the resolved items is built instead.
			if (insertionPoint && !result.isEmpty())
				resultSelection = new MXMLSelection((IMXMLItem)result.get(0), insertionPointAfter);
			else
				resultSelection = new MXMLSelection(result);
			resultSelection.setTextSelectionInfo(textSelectionInfo);
			return resultSelection;
		}

		/*
		 * Find a path of indices of children we can follow from the root
		 * to retrieve |item|
		 */
		private static List getPathForItem(IMXMLItem item) {
			List result = new ArrayList();
			appendItemPath(item, result);
			return result;
		}
		private static IMXMLItem getItemForPath(List path, IMXMLModel model) {
			IMXMLItem result = model.getRoot();
			for (Iterator iter = path.iterator(); iter.hasNext();) {
				// Integer steps index the current item's non-property children, and String steps
				// name a child property. An out-of-range index or a missing property ends the walk
				// with null. For example, the path [2, "width"] leads to the width property of the
				// root's third non-property child.
				Object index = iter.next();
				if (index instanceof Integer) {
					List children = result.getNonPropertyChildren();
					int i = ((Integer)index).intValue();
					if (i >= 0 && i < children.size())
						result = (IMXMLItem)children.get(i);
					else
						return null;
				}
				else {
					result = result.getChildProperty((String)index);
					if (result == null)
						return null;
				}
			}					
			return result;
		}

		/**
		 * Recurses upward and inserts each step at the front, so the list reads from the root
		 * down. The root has no parent and adds nothing, so its own path is empty.
		 */
		private static void appendItemPath(IMXMLItem item, List list) {
			IMXMLItem parent = item.getParent();
			if (parent != null) {
				if (item instanceof IProperty)
					list.add(0, item.getName().getName());
				else {
					list.add(0, new Integer(findItemIndex(item, parent)));
				}
				appendItemPath(parent, list);
			}
		}

		/**
		 * Compares by identity. Returns -1 and asserts when the item is not among the parent's
		 * non-property children.
		 */
		private static int findItemIndex(IMXMLItem item, IMXMLItem parent) {
			List children = parent.getNonPropertyChildren();
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) == item)
					return i;
			}
			assert(false);
			return -1;
		}
	}
}
