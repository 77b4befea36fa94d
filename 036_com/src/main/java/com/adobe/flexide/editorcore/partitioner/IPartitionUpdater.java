package com.adobe.flexide.editorcore.partitioner;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public interface IPartitionUpdater
{
    /**
     * Invoke partitioning code off the partition scanner against a region in a document.
     */
    void partition(int offset, int stopOffset);

    /**
     * Check to see if this updater is capable of dealing with this contentType.
     */
    boolean isHandledContentType(int contentType);

    /**
     * Returns the document region that was actually partitioned again; an empty region means
     * nothing changed.
     */
    IRegion repartition(DocumentEvent event, int min, int max) throws Exception;

    /**
     * Takes a front end document and does the heavy lifting around positions and partition management.
     */
    void connectUpdater(IDocument document);

    void disconnectUpdater();

    /**
     * The change state is used by repartition to tell an insert from a delete or replace.
     */
    void updateState(DocumentChangeState state);

    DocumentChangeState getState();

    /**
     * Methods for setting/getting the partition cache
     */
    void setCache(Position[] positions);

    Position[] getCache();

    /**
     * A factory that can adapt an IPartition to some other required type.
     */
    void setPartitionFactory(IPartitionFactory factory);

    /**
     * Get the current factory; implementations may not have one set.
     */
    IPartitionFactory getPartitionFactory();

    /**
     * Let our updater know there is another updater in this document so they can coordinate.
     */
    void register(IPartitionUpdater updater);
}
