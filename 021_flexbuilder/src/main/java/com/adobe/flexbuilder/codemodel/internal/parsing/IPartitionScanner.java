/*
 * Shared parseTokens signature implemented by the ActionScript and CSS partition scanners.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import java.io.Reader;
import java.util.List;

import org.eclipse.jface.text.IDocument;

public interface IPartitionScanner
{
    public abstract List parseTokens(Reader in, IDocument doc, int offset);
}
