/*
 * Quick-assist proposal that adds an import statement for one fully qualified name. The
 * constructor builds the label from the short name and its package and puts the import line in the
 * info pane. apply hands the name and offset to the document, which must implement IASModel.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

public class AddImportProposal extends QuickAssistProposal
{
    private final String fFullyQualifiedName;

    public AddImportProposal(ITextViewer textViewer, int offset, String fullyQualifiedName)
    {
        super(textViewer, offset);
        fFullyQualifiedName = fullyQualifiedName;
        String displayString = fullyQualifiedName;
        // e.g. "flash.display.Sprite" shows as "'Sprite' (flash.display)"; a name without a dot is
        // shown unchanged and unquoted.
        int sep = fullyQualifiedName.lastIndexOf('.');
        if (sep != -1)
        {
            
            displayString = '\'' + fullyQualifiedName.substring(sep + 1) + '\'';
            displayString += " (" + fullyQualifiedName.substring(0, sep) + ")";
        }
        setDisplayString(QuickAssistMessages.getString("QuickAssist.AddImport", displayString)); //$NON-NLS-1$
        setAdditionalProposalInfo("import " + fullyQualifiedName + ";");
    }
    
    public Image getImage()
    {
        return FlexImageDatabase.get("import");
    }
    
    public void apply(ITextViewer viewer, int offset)
    {
        // A document that is not an IASModel fails this cast with a ClassCastException.
        IDocument document = viewer.getDocument();
        ((IASModel)document).insertImport(fFullyQualifiedName, offset);
    }
}
