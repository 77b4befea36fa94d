package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.TextSelection;

/**
 * Model built from the text supplied by an ITextProvider. Items and selections are derived from
 * offsets into that text.
 */
public interface IDesignModel
{

    /**
     * true if the model is in a valid state
     */
    boolean isValid();

    /**
     * Returns the IDesignItem representation of the root of the model.
     */
    IDesignItem getRootItem();

    /**
     * Sets the text provider for the model: the text provider supplies the source text for the model and is used to
     * notify the model of edits.
     */
    void setTextProvider(ITextProvider textProvider);

    /**
     * Call this method to give a notification to the model that a change in the document has occurred.
     * <p>
     * Note:  The model itself has no real use for this method; it's callable from outside since it's handy to have the
     * model be the center of notifications.
     * </p>
     */
    void documentEvent(int offset, int replaceLength, String newText);

    /**
     * Returns the text provider for the model, or null if no text provider is attached.
     */
    ITextProvider getTextProvider();

    /**
     * Registers a {@link IDesignModelListener} for notification of changes to the model.
     */
    void addModelListener(IDesignModelListener listener);

    /**
     * Unregisters a {@link IDesignModelListener}.
     */
    void removeModelListener(IDesignModelListener listener);

    /**
     * Returns the selection provider for this model. Note: the selection provider itself is a {@link IDesignModelListener}.
     */
    IDesignModelSelectionProvider getSelectionProvider();

    /**
     * Groups edits with endEditBatch. Calls should be paired so that the text provider sees the
     * edits as one change.
     */
    void beginEditBatch();

    void endEditBatch();

    boolean isEditable();

    /**
     * Returns an {@link IModelPosition} object which indicates where new items will be added in the model.
     * 
     * @throws ModelEditException
     *             if the position is directly within the parts of the XML tag portion.
     */
    IModelPosition getCurrentPosition() throws ModelEditException;

    /**
     * Returns the {@link DesignModelSelection} for the given offset and length.
     */
    public DesignModelSelection findSelection(int offset, int length);

    /**
     * Runs the visitor's preVisit and postVisit callbacks on the model's items.
     */
    public void visit(IDesignModelVisitor visitor);

    /**
     * Maps a text editor selection onto model items.
     */
    public DesignModelSelection calcSelection(TextSelection textSelection);

    public void selectAll();

    public Collection<? extends IDesignModel> getRelatedModels();

    /**
     * Returns true if the specified item is contained in the model.
     */
    public boolean contains(IDesignItem item);
    
    /**
     * Sets the selection used when nothing is selected.
     */
    public void setEmptySelection(DesignModelSelection selection);

    public void refresh();
    
    /**
     * Returns a list of the indexed invalid items.
     */
    public List<? extends IDesignItem> getInvalidItems();

    /**
     * Give the message and text offset of the most recent parse error, and are meaningful while
     * the model is invalid.
     */
    public String getLastErrorMessage();
    public int getLastErrorPosition();

    /**
     * Returns the context for the model.
     */
    public IDesignModelContext getContext();

    public INamespaceHelper getNamespaceHelper();

    /**
     * Parse listeners should be able to tell the difference between an object model and
     * a visit model.  IDesignModelVisitors are handy for populating data for visit models 
     *
     */
    public interface IDesignModelVisitor
    {
	/**
	 * Pre-visit callback.
	 * 
	 * @param passiveSubject
	 */
	public void preVisit(IDesignItem passiveSubject);

	/**
	 * Post-visit callback. No return value: cannot set visit results.
	 * 
	 * @param passiveSubject
	 */
	public void postVisit(IDesignItem passiveSubject);
    }

    /**
     * Parse listeners should be able to tell the difference between an object model and
     * a visit model.  IDesignModelVisitors are handy for populating data for visit models. 
     * This is like IDesignModelVisitor, but the visits can be stoped immediately.
     *
     */
    public interface IDesignModelVisitor2
    {
	/**
	 * StopImmediately ends the whole traversal. SkipChildren skips only the current item's
	 * subtree.
	 */
	public enum VisitResult { Continue, StopImmediately , SkipChildren };

	/**
	 * Pre-visit callback. 
	 * @return A VisitResult to direct the caller of the visit in what to do next.
	 */
	VisitResult visit(IDesignItem subject);
	
	/**
	 * Returning false excludes private tags from the visit.
	 */
	boolean wantPrivateTags();
    }

    /**
     * Returning false from visit interrupts the traversal.
     */
    public interface IDesignModelVisitorInterruptible
    {
	boolean visit(IDesignItem passiveSubject);
    }

    /**
     * An {@link IModelPosition} represents a position in the {@link IDesignModel} at which a new {@link
     * IMXMLItem} can be created/added.
     * <p>
     * An {@link IModelPosition} instance is valid for a single operation, which is why it is returned by {@link
     * IDesignModel#getCurrentPosition() getCurrentPosition}() -- call that method to get the updated
     * {@link IModelPosition} when performing more than one operation. (OK to store the returned {@link IDesignItem}
     * references values, and operate upon them).
     * 
     */
    public interface IModelPosition
    {
	/**
	 * Values returned by relationship(), which give where item() sits relative to the new content.
	 */
	public static final int positionBefore = 0;

	public static final int positionAfter = 1;

	public static final int positionFirstChild = 2;

	public static final int positionLastChild = 3;

	public IDesignItem parent();

	public IDesignItem afterItem();

	public IDesignItem beforeItem();

	/**
	 * Convenience method -- if the position is in an attribute position, returns the {@link IVisualDesignItem}
	 * which represents the tag to which the attribute should be added. If the attribute is for a property or
	 * subcomponent, returns the subcomponent. If no attribute position, returns null.
	 */
	public IDesignItem attributeTarget();

	public IDesignItem item();

	public int relationship();

	/**
	 * @throws ModelEditException 
	 */
	public IInstance newInstance(String fullName) throws ModelEditException;

	/**
	 * @throws ModelEditException 
	 */
	public IInstance newInstance(String fullName, int offsetAdjust) throws ModelEditException;

	/**
	 * Returns text selection information for placing the caret after the insert.
	 */
	public DesignModelSelection.TextSelectionInfo getTextSelectionInfo();
    }
}
