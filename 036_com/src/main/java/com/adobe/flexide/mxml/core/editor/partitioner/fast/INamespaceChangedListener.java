package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexide.mxml.core.document.MXMLDocument;

/**
 * Interface for noticing namespace changes. Anyone who is partitioned 
 * by MXML also needs to watch namespaces so that they can track all of the
 * new objects that appear
 */
public interface INamespaceChangedListener {
    /**
     * Called when the namespace changes so that anything which needs to track
     * objects associated with the old namespace can pull them up again
     */
    void namespaceChanged(MXMLDocument document);
}
