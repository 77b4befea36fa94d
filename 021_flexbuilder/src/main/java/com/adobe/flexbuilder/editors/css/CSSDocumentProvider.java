/*
 * Supplies the shared Flex document provider behaviour to CSS files, with CSSFastPartitioner
 * splitting each document into partitions.
 */
package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.editors.common.editor.AbstractFlexDocumentProvider;
import com.adobe.flexbuilder.editors.css.partitioner.CSSFastPartitioner;

import org.eclipse.jface.text.IDocumentPartitioner;

public class CSSDocumentProvider extends AbstractFlexDocumentProvider {

    // get the partitioner
    public IDocumentPartitioner getPartitioner() {

        // A new partitioner is built on every call; none is cached or shared.
        return new CSSFastPartitioner();
    }
}
