/*
 * Adds a pull style to the list-based partition scanner: input goes in through setInput and tokens
 * come out one at a time through nextPartition.
 */
package com.adobe.flexbuilder.codemodel.tooling.partitioner;

import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;

import java.io.Reader;

public interface IStreamingPartitionScanner extends IPartitionScanner
{
    public void setInput(Reader reader, IDocumentSpecification doc);
    public ICMToken nextPartition();
}
