/*
 * Picks a human-readable title for each rename text edit in an ActionScript document and hands the
 * edit, title and occurrence to FlexDocumentChange. Definition occurrences are titled as a
 * declaration or a reference update; textual occurrences are titled by their match potential.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.TextEdit;

public class ASDocumentChange extends FlexDocumentChange implements IFlexDocumentChange
{

    public ASDocumentChange(String name, IFile file)
    {
        super(name, file);
    }

    public ASDocumentChange(String name, IFile file, boolean typeChange)
    {
        super(name, file, typeChange);
    }

    @Override
    public void addEdit(TextEdit edit, IOccurrence occurence)
    {
        String title = null;
        if (occurence instanceof IDefinitionOccurrence)
        {
            title = ((IDefinitionOccurrence)occurence).isDeclaration() ?
                Messages.getString("ASDocumentChange.UpdateDecl") :
                Messages.getString("ASDocumentChange.UpdateRef");
        }
        else if (occurence instanceof ITextualOccurrence)
        {
            // Only a potential strictly above 0.5 counts as a likely text match, so 0.6 gets
            // UpdateTextMatch while 0.5 gets UnverifiableTextChange.
            if (occurence.getMatchPotential() > 0.5)
            {
                title = Messages.getString("ASDocumentChange.UpdateTextMatch");
            }
            else
            {
                title = Messages.getString("ASDocumentChange.UnverifiableTextChange");
            }
        }

        // Occurrences that are neither definition nor textual occurrences reach the superclass
        // with a null title.
        super.addEdit(title, edit, occurence);
    }
}
