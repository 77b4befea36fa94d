package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Editable model of one MXML document. It keeps a DOM in step with an ITextProvider.
 */
public interface IMXMLModel {

	
	/**
	 * This interface makes extensive use of positional information. 
	 * Many callers will specify a position by calling a method on an 
	 * item or by passing an IModelPosition.
	 */

	IModelPosition getCurrentPosition();



	/**
	 * Insertion point made of a reference item and a relationship code. The codes match those in
	 * IAddChild.
	 */
	public static interface IModelPosition {
		public static final int positionBefore = 0;
		public static final int positionAfter = 1;
		public static final int positionFirstChild = 2;
		public static final int positionLastChild = 3;
		public IMXMLItem parent();
		public IMXMLItem afterItem();
		public IMXMLItem beforeItem();
		public IMXMLItem attributeTarget();
		public IMXMLItem item();
		public int relationship();
	}



	/**
	 * Insertion mode flags. DEFAULT is zero, so it means no flags are set. ONEPART and TWOPART are
	 * separate bits.
	 */
	static final public int DEFAULT=0;
	static final public int ONEPART=0x1;
	static final public int TWOPART=0x2;
	
	/**
	 * Visitor called before and after each item's descendants.
	 */
	static public interface IMXMLModelVisitor {
		public void preVisit(IMXMLItem item);
		public void postVisit(IMXMLItem item);
	}


	
	/**
	 * Text source that the model reads and edits.
	 */
	public void setTextProvider(ITextProvider textProvider);

	/**
	 * The document is about to change. Hack method to treat case where
	 * text and dom is edited while the update method is not being used.
	 *
	 */
	public void documentEvent(int offset,int length,String additionalChars);

	/**
	 * Root item of the DOM.
	 */
	public IMXMLItem getRoot();
	
	/**
	 * Replaces the root with a new tag of the given name.
	 */
	public void newRoot(XMLName newRootTag) throws ModelEditException;
	
	/**
	 * 
	 * @return access to the textProvider
	 */
	public ITextProvider getTextProvider();
	
	
	/**
	 * Notified when the model changes. Listeners may want to collect changes
	 * between beginEditBatch() and endEditBatch().
	 */
	public void addModelListener(IMXMLModelListener listener);
	/**
	 * Removes a listener added with addModelListener.
	 */
	public void removeModelListener(IMXMLModelListener listener);

	/**
	 * Selection provider for the model's current selection.
	 */
	public ISelectionProvider getSelectionProvider();

	/**
	 * Calls to beginEditBatch and endEditBatch are made in pairs around a group of edits.
	 */
	public void beginEditBatch();
	
	public void endEditBatch();

	/**
	 * @param id computed to see if equals() to IItem.getID()
	 * @return null or IItem matching the ID
	 */
	public IMXMLItem findItemByID(String id);

	/**
	 * 
	 * @param cn name to use for search
	 * @return All elements with the specified name.
	 */
	public Collection findElementsByName(XMLName cn);
	
	/**
	 * Copy the item to the clipboard.
	 */
	public void copy();
	
	/**
	 * Copies the given lines to the clipboard.
	 */
	public void copy(String[] lines);
	/*
	 * First copy to the clipboard, then mark the selection
	 * as deleted.
	 */
	public void cut() throws ModelEditException;
	/**
	 * Cuts the given kinds to the clipboard.
	 */
	public void cut(String[] kind) throws ModelEditException;
	
	/**
	 * Attempt to paste item previously put on the clipboard by calling copy or cut.
	 * 
	 * @throws ModelEditException
	 */
	public MXMLSelection paste() throws ModelEditException;

	/**
	 * Whether the model accepts edits.
	 */
	public boolean isEditable();

	/**
	 * @param componentIn
	 * @param selection
	 * @param mode
	 * @throws ModelEditException
	 */
	public IComponentInstance newComponentInstance(XMLName componentIn,
			MXMLSelection selection, int mode) throws ModelEditException;

	/**
	 * @param name
	 * @param mode
	 * @param position
	 */
	public IComponentInstance newComponentInstance(XMLName name,
			int mode, IModelPosition position) throws ModelEditException;
	/**
	 * Inserts the element such that the relationship 
	 * of the new item is maintained with respect to modelPosition
	 * as specified by mode.
	 * 
	 * @param localName
	 * @param mode
	 * @param modelPosition
	 * @return the new tag
	 */
	public ITag newChildTag(XMLName localName, int mode,IModelPosition modelPosition) throws ModelEditException;



	/**
	 * @param selection
	 */
	public void deleteSelection(MXMLSelection selection) throws ModelEditException;



	/**
	 * Move the item from where it is to the given position
	 * @param selection
	 * @param before
	 * @throws ModelEditException
	 */
	public void moveSelection(MXMLSelection selection,
	IModelPosition before) throws ModelEditException;

	/**
	 * Look for a model selection that matches the offsets and length.
	 * @param selectionOffset
	 * @param selectionLength
	 * @return null or the matching selection
	 */
	public MXMLSelection findSelection(int selectionOffset,
			int selectionLength);

	
	/**
	 * DOM visitor, visits depth-first, source-order, pre/post notify
	 * @param modelVisitor
	 */
	public void visit(IMXMLModelVisitor modelVisitor);

	/**
	 * Create a model seletion from the text selection.
	 * @param sel
	 */

	public MXMLSelection calcSelection(TextSelection sel);

	/**
	 * Releases any listeners and cached items in this model.
	 */
	public void dispose();
	
	/** 
	 * Releases any listeners and cached items in this model.
	 */
	public void release();

	/**
	 * sets selection marks on the ITextProvider to reflect that the
	 * selection is the entire model
	 */
	public void selectAll();

	/**
	 * The registered processor is called after a paste.
	 */
	public void registerPostPasteProcessor(IPostPasteProcessor consumer);
	/**
	 * Returns a value built from baseName with a number added.
	 */
	public String generateAutoNumberedValue(String baseName,String defaultVal);

	/**
	 * @throws ModelEditException 
	 */
	public void prune() throws ModelEditException;
	/**
	 * Context object used when parsing.
	 */
	public Object getParsingContext();

	/**
	 * @param userFeedbackCallback
	 */
	public void registerUserFeedbackCallback(UserFeedbackCallback userFeedbackCallback);

	/**
	 * Whether the model is in a usable state.
	 */
	public boolean isValid();

	/**
	 *
	 * @return Collection of models that depends on DOM items in this model
	 */
	public Collection getRelatedModels();
	/**
	 * @param selection
	 */
	public void setEmptySelection(MXMLSelection selection);

	/**
	 * Rebuilds the model from its source.
	 */
	public void refresh();
	/**
	 * @return List
	 */
	public List getInvalidItems();
	/**
	 * Message and text position of the most recent error.
	 */
	public String getLastErrorMessage();
	public int getLastErrorPosition();
	/**
	 * Records the item that was selected most recently.
	 */
	public void setLastSelectedItem(IMXMLItem lastSelectedItem);

	/**
	 * Position where a non-visual component of the given name is inserted.
	 */
	public IModelPosition findNonVisualInsertPosition(XMLName componentIn);

	/**
	 * @param textOffset
	 * @param item
	 * @return non-propoerty selection nearest offset
	 */
	public MXMLSelection findInsertPosition(int textOffset, IMXMLItem item);
}
