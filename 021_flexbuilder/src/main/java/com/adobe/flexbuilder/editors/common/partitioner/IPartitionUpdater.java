package com.adobe.flexbuilder.editors.common.partitioner;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

/**
 * IPartitionUpdater defines the behavior for the document partitioning
 * for the language.
 */
public interface IPartitionUpdater
{
	/**
	 * Partition the document into valid regions to avoid slamming the
	 * document partitioners.  This should be partitioning an offset
	 * based on the current progress.
	 */
	public void partition(int offset, int endPosition);
	
	/**
	 * Allows the language to specify which content types that the plug-in
	 * manages.
	 * 
	 * @param type The integer type to be handled or not.
	 * 
	 * @return If the type of the character below the cursor is the type:
	 * <blockquote><b>true</b> - <em>this updater manages the character below the cursor</em></blockquote>
	 * <blockquote><b>false</b> - <em>this updater doesn't manage the character below the cursor</em></blockquote>
	 */
	public boolean isHandledContentType(int type);	
	
	/**
	 * Repartition the positions if found between the event passed.  This is a hook method that 
	 * allows for defaulting to the logic of the repartition method found in the parent and
	 * then if needed, to make a decision if your language should also repartition.  The idea
	 * here is that you can allow the core Document to adjust positions as needed (live-coloring
	 * if you will) and then do the work (no quite repartitioning) to see if each of the positions
	 * are seeing a revision.
	 * 
	 * @param event
	 * 		Document event containing all relevant data to partition.
	 * @param offset
	 * 		Beginning offset for repartitioning.
	 * @param endOffset
	 * 		End offset for limiting repartitioning.
	 * 
	 * @return IRegion object detailing the start offset and length.
	 */
	public IRegion repartition(DocumentEvent event, int offset, int endOffset) throws Exception;
	
	/**
	 * Connects the updater to the document so that any model data can be associated with an
	 * underlying document that can be generically requested for positions and such.
	 */
	public void connectUpdater(IDocument doc);

	/**
	 * Disconnect the document from the position.  Should do any
	 * clean up that you need to do as well as removing any member
	 * variables that you might be using.
	 */
	public void disconnectUpdater();

	/**
	 * Updates the state object that this partition updater references.
	 */
	public void updateState(DocumentChangeState state);

	/**
	 * Returns the state object that this partition updater is using to keep
	 * track of changes.
	 * 
	 * @return DocumentChangeState object. 
	 */
	public DocumentChangeState getState();
	
	/**
	 * Allows a caller to set the cache with a pre-determined set of Positions.
	 * Most partitioners should include the logic to cache a set of positions.
	 */
	public void setCache(Position[] positions);

	/**
	 * Get the positions that the language partitioner knows about.
	 */
	public Position[] getCache();
	
	/**
	 * Set the partition factory on the current object.
	 */
	public void setPartitionFactory(IPartitionFactory factory);
	
	/**
	 * Retrieves the factory that this particular language partitioner is
	 * using.
	 */
	public IPartitionFactory getPartitionFactory();
	
	/**
	 * Allows for child partitioner's to register with a common dispatching
	 * element to ensure that multiple types of content can be handled.
	 * 
	 * @param child Child updater that should be registered.
	 */
	public void register(IPartitionUpdater child);
}
