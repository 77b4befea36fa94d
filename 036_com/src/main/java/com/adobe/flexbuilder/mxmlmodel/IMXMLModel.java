package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.Collection;
import java.util.List;

/**
 * An MXML model. Can provide access to important intrinsic functionality. Has a
 * root.
 * 
 */
public interface IMXMLModel extends IDesignModel {

    /**
     * Prefix regeneration mode passed as the int regeneratePrefixes argument of
     * newComponentInstance, newChildTag and newRootLanguageTag. The three constants are distinct
     * values, 0, 1 and 2, so callers should pass a constant rather than a literal.
     */
    public final static int DEFAULT = 0;

    /**
     * Second prefix regeneration mode, value 1; keep it distinct from DEFAULT and TWOPART, since
     * the int is compared by value.
     */
    public final static int ONEPART = 1;

    /**
     * Third prefix regeneration mode, value 2.
     */
    public final static int TWOPART = 2;

    /**
     * Return the root item. The root item corresponds to the object being
     * edited in the MXML file.
     */
    public IMXMLItem getRoot();

    /**
     * Returns the single instance of IItem matching this id, or null if none
     * is found, or if multiple items are found. This should be an extremely
     * rare case, since it should only be a fully-qualified id that would be
     * used to identify a single item.
     * 
     */
    public IMXMLItem findItemByID(String id);

    /**
     * Finds all items in the tree with the given ID.  Result will never be 
     * null, but may be empty.
     */
    public java.util.Set<IMXMLItem> findItemsByID(String id);
    
    /**
     * Adds a callback for all future calls to setID() or setLocalID() that 
     * succeed.
     */
    public void addIdListener(IIdListener listener);
    
    /**
     * Removes a callback added via {@link #addIdListener(IIdListener)}.
     */
    public void removeIdListener(IIdListener listener);

    /**
     * Returns a <code>Collection</code> of <code>IMXMLItem</code> objects
     * that correspond to the given <code>XMLName</code> as specified by the
     * namespace and localname of the pair.
     * 
     * @return Collection of IMXMLItems corresponding to the <code>XMLName</code>
     */
    public Collection<? extends IMXMLItem> findElementsByName(XMLName name);

    /**
     * Returns the component instances in this model whose class has the given name.
     */
    public List<? extends IComponentInstance> findComponentInstanceByClassname(String className);

    /**
     * Copies the declaration text associated with the Instance
     * <code>itemName</code>. The text is not actually editable.
     * 
     * If <code>itemName</code> is null, the text of the selection is copied
     * to the clip board.
     */
    public void copy();
    
    /**
     * Copies the declaration text of the named instances to the clip board, like copy(List,
     * String[]) but with the items taken from the current selection.
     */
    public void copy(String[] instanceNames);

    /**
     * Copies the declaration text associated with this
     * <code>List</code> to the clip board. The text is not actually editable.
     * 
     * @param items
     *            list of MXML items
     */
    public void copy(List<? extends IMXMLItem> items, String[] instanceNames);

    /**
     * Stores in memory the declaration text associated with <code>itemName</code>.
     * The text is editable declarative code.
     * 
     * If <code>itemName</code> is null, the text of the selection is stored
     * in memory.
     * 
     * @return <code>Object</code> referencing the bytes to be pasted.
     */
    public Object copyToBytes();
    
    /**
     * Stores in memory the declaration text associated with this
     * <code>List</code>.
     * The text is editable declarative code.
     * 
     * @return <code>Object</code> referencing the bytes to be pasted.
     */
    public Object copyToBytes(List<? extends IMXMLItem> items);
    
    /**
     * Deletes the declarative text associated with the named MXMLItem. The
     * deleted text is placed on the cut/paste clip board and may be retrieved
     * by implementers of <code>IDesignItem</code> to be paste or insert the
     * instance at a <code>position</code> in the object hierarchy.
     * 
     * If <code>itemName</code> is null, the text of the selection is cut to
     * the clip board.
     */
    public void cut() throws ModelEditException;
    
    /**
     * Deletes the declarative text associated with the named MXMLItems. The
     * deleted text is placed on the cut/paste clip board and may be retrieved
     * by model users to insert instances at a <code>position</code> in the
     * object hierarchy.
     * 
     * If <code>itemNames</code> is null, the text of the selection is cut to
     * the clip board.
     * 
     * @param instanceNames
     *            the names of the items to cut
     */
	public void cut(String[] instanceNames) throws ModelEditException;
	
    /**
     * Deletes the declarative text associated with this <code>List</code>. 
     * The deleted text is placed on the cut/paste clip board and may be retrieved
     * by model users to insert the instance at a <code>position</code> in the
     * object hierarchy.
     * 
     * @param items
     *            list
     */
	public void cut(List<? extends IMXMLItem> items, String[] instanceNames)
			throws ModelEditException;

    /**
     * Deletes the declarative text associated with <code>itemName</code>. 
     * The deleted text is placed on the cut/paste memory bytes target and may
     * be retrieved by model users to insert the instance at a
     * <code>position</code> in the object hierarchy.
     * 
     * If <code>itemName</code> is null, the text of the selection is cut to
     * the specified memory bytes target.
     * 
     * @return Object to target where the bytes are to be stored.
     */
	public Object cutToBytes() throws ModelEditException;
	
	
    
    /**
     * Pastes the most recently cut/copied text to the model. The content is
     * inserted at the first position supplied by any <code>IPositionFinder</code>s
     * added to the model. The posiiton is selected based on the relative order
     * of all of the <code>IPositionFinder</code>s registered through
     * <code>addPositionFinder</code>.
     */
    public DesignModelSelection paste() throws ModelEditException;
    
    /**
     * 
     * @return true if and only if we might able to link in candidate
     * position paste items.
     */
    public boolean canPaste();

    /**
     * The place where this thing would most likely get pasted.
     */
    public IModelPosition determinePastePosition() throws ModelEditException;

    /**
     * Pastes the most recently cut/copied text to the model. The content is
     * inserted at <code>position</code>.
     * 
     * @param position
     */
    public DesignModelSelection paste(IModelPosition position) throws ModelEditException;
    
    /**
     * Pastes the provided byte elements to the model. The content is
     * inserted at <code>position</code>.
     * 
     * @param position
     * @param bytes
     *            bytes to be pasted. (Note: Will be cast to List<ITag>)
     */
    public DesignModelSelection pasteFromBytes(IModelPosition position, Object bytes)
        	throws ModelEditException;

    /**
     * Returns an IComponentInstance created on the provided tag. The tag may
     * be defined with the name of a packaged class or an XML tag file (<??>.mxml or
     * <??>.xml). This will create or reference an XML tag file if it is
     * applicable.
     * 
     * @throws ModelEditException
     *             when an undeclared tag is requested.
     */
    public IComponentInstance newComponentInstance(XMLName tagName,
            DesignModelSelection parentSelection, int offset)
            throws ModelEditException;
    
    /**
     * This API is provided because a generating a <code>DesignModelSelection</code> is not possible when 
     * creating new MXMLItems. The calling order for this api is as follows:
     * <ul>
     * <li> MXMLModel.newComponentInstance
     * <li> newDeclarationItem
     * <li> (optional) MXMLModel.setID<-- if the IComponentInstance is given some name.
     * <li> IDesignItem.setProperty( <- interesting only if the component being created is a DataBinding
     * object.
     * <li> DesignModelSelection.add( <- Here we get to create the selection. We need to know the approximate
     * location where the component was created.
     * </ul>
     * 
     * This API as supplied for the generated selection above, however, if the caller will not need to generate a
     * new selection, they should not generate this call unless they need to regenerate the prefixes. When a 
     * namespace prefix is needed and the regeneratePrefixes parameter is non-false then the prefixes can be regenerated
     * and the framework may edit the source.
     * 
     * @param tagName the name of the tag to create
     * @param regeneratePrefixes false (if Autoselect behavior) or true (if revert behavior). If false and no
     * prefix exists then none is created (since no source changes should be made.) If true, then a prefix is created,
     * if one does not exist already and the source is edited to contain that namespace.
     * @param insertionPosition insertion position or <b>null</b> to use the default insertion position.
     * @return the component instance.
     * @throws ModelEditException
     */
    public IComponentInstance newComponentInstance(XMLName tagName,
            int regeneratePrefixes, IModelPosition insertionPosition) throws ModelEditException;


    /**
     * Returns a new declaration value for this instance it is always unscoped.
     * 
     * @throws ModelEditException
     *             if the input item name does not start with a character or
     *             contains invalid characters.
     */
    public IInstance newDeclarationItem(String itemName)
            throws ModelEditException;

    /**
     * Looks for the object that contains the private information. The tag will
     * be the last tag in the markup structure which is the normal behavior for
     * a private sybtag. Will return null no item is found. The item is not
     * guaranteed to stay the last item in the document.
     * 
     */
    public IMXMLItem getPrivateTag();

    /**
     * Looks for the declarations tag of the document. Will return null if no
     * item is found.
     *  
     */
    public IInstanceHolder getDeclarationsTag();
    
    /**
     * Looks for the object that contains the FLoatingLibraryAssets information. 
     * The tag will be the  
     * last tag in the markup structure which is the normal behavior for
     * a private sybtag. Will return null no item is found. The item is not
     * guaranteed to stay the last item in the document.
     * 
     */
    public IMXMLItem getLibraryTag();

    /**
     * Will find the appropriate tag with a private subtag. If there is missing
     * structure, the structure will be created down to that point of the item
     * and returned.
     * 
     * Otherwise it returns the existing structure. This addresses the issue
     * that some of the compiler structure children have not been added yet.
     * 
     * ENSURE: that two parse cycles are completed.
     * 
     * 
     * @throws ModelEditException
     * to deal with the issue that we are making a virtual tag.
     */
    public IMXMLItem getOrCreatePrivateTag() throws ModelEditException;

    /**
     * Create a tag, not dependent on an IComponentInstance. Used in
     * conjunction with <code>setPrivateAttribute()</code> to add hidden tags
     * in the tag hierarchy.
     * 
     * @return <code>ITag</code>
     * 
     * @throws ModelEditException
     */
    public ITag newChildTag(XMLName tagName, int regeneratePrefixes, IModelPosition position)
            throws ModelEditException;

    /**
     * Imposes a "root-language" tag. Will be included at the root element of
     * the tag tree.
     * 
     * @return ITag for the language tag created.
     * 
     * @throws ModelEditException
     */
    public ITag newRootLanguageTag(XMLName tagName) throws ModelEditException;

    /**
     * Imposes a "root-language" tag. Will be placed at the requested position
     * 0-indexed position in the internal document.
     * 
     * @return ITag for the language tag.
     * 
     * @throws ModelEditException
     */
    public ITag newRootLanguageTag(XMLName tagName, int regeneratePrefixes)
            throws ModelEditException;

    /**
     * Takes whatever the selection is, and moves it into target at the given
     * position.
     * 
     * @param selection
     *            The selection of elements.
     * @param target
     *            The target item.
     * @param position
     *            The position indicating an insertion of the selection into the
     *            target.
     * @return True if the move was successful.
     */
    public boolean moveSelection(DesignModelSelection selection,
            IMXMLItem target, IModelPosition position)
            throws ModelEditException;

    /**
     * Sets meta data that cannot be reverted.
     * 
     * 
     * @param metadata
     *            a <code>java.util.List</code> of <code>IMetadataDescriptor</code>
     * 
     * @exception ModelEditException
     */
    public void setMetadata(List<IMetadataDescriptor> metadata)
            throws ModelEditException;

    /**
     * Returns the code model class for this model.
     * 
     */
    public IClassDefinition getCodeModelClass(boolean forceAlive);

    /**
     * Allows more finely grained information parsing and error handling of pasted
     * items.
     */
    public void registerPostPasteProcessor(IPostPasteProcessor registrant);
    
    /**
     * Given a candidateValue identifies whether or not tool is already being used
     * in the prefix and if so, appends a number to the tool. The prefix in this instance should
     * always be like "tool" so that the tool ends with "tool1, tool2, etc."
     */
    public String generateAutoNumberedValue(String prefix, String candidateValue);

    /**
     * Remove extraneous properties in this model and in targeted classes in this model.
     * 
     * @throws ModelEditException
     */
    public void prune() throws ModelEditException;

    /**
     * Registers the callback the model uses for user feedback during edits.
     */
    public void registerUserFeedbackCallback(UserFeedbackCallback callback);
    
    /**
     * Given a designitem instance name to insert itself into the MXMLModel, find
     * all the positions for this item based on the position's target.
     * @param newChild
     * @return Insertion position or <b>null</b> if no such insertion point exist for this item
     * @throws ModelEditException
     */
    public IModelPosition findNonVisualInsertPosition(XMLName newChild) 
        throws ModelEditException;

	/**
	 * Searching in the given IItem for a canonical place to put a new child at index offset
	 *
	 * @param parent
	 * @param offset
	 * @return the insert position
	 */
    public IModelPosition findInsertionPosition(IMXMLItem parent, int offset);

    /**
     * Attempt to sort and returns <code>items</code> List so that 
     * it is in document order.
     * Throws WrappedRuntimeExceptions. If source files edits are out 
     * there, this method will fail silently.
     * 
     * @param items The items to sort
     * @return The sorted copy of <code>items</code>
     */
    public List<IDesignItem> sortIntoDocumentOrder(final List<? extends IDesignItem> items);
    
    /**
     * Returns an insertion position provider for this model, which
     * allows tracking the currently "hottest" position for insertion,
     * allows clients to "listen" as the insertion position changes,
     * and can return topmost and bottommost positions which can support
     * "insert at top" and "insert at bottom" operations which work regardless
     * of what "normalization" policy might be in effect for a model.
     */
    public IInsertionPositionProvider getInsertionPositionProvider();
}
