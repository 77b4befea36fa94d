/*
 * Declares a scanner that reads source text from a Reader and returns the partition tokens it
 * finds as a list.
 */
package com.adobe.flexbuilder.codemodel.tooling.partitioner;

import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;

import java.io.Reader;
import java.util.List;

public interface IPartitionScanner
{
    public List<? extends ICMToken> parseTokens(Reader reader, IDocumentSpecification doc, int offset);
}
