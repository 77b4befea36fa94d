package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import org.eclipse.text.edits.TextEdit;

/**
 * A per-document collection of text edits that a rename applies to one file.
 */
public interface IFlexDocumentChange
{
    // The TextEdit should be a TextEdit that will be a top-level
    // edit (i.e. its offset and length are relative to the base
    // document). The IOccurrence is strictly for UI reasons,
    // and is the IOccurrence that is related to this change.
    void addEdit(TextEdit edit, IOccurrence occurrence);

    // If isTypeChange is true, then the renames are being done
    // under the assumption that the source code may have ambiguous
    // occurrences that may or may not actually reference
    // a type with this name. In this case, the system should
    // prune out any changes that would result in there being
    // no semantic change.
    void setIsTypeChange(boolean isTypeChange);
}
