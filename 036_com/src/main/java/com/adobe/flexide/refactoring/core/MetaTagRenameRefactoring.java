/*
 * Pairs the ActionScript rename refactoring with a metadata-tag rename processor, adding no
 * behaviour of its own.
 */
package com.adobe.flexide.refactoring.core;

public class MetaTagRenameRefactoring extends ASRenameRefactoring
{
    public MetaTagRenameRefactoring(MetaTagRenameProcessor processor)
    {
        super(processor);
    }
}
