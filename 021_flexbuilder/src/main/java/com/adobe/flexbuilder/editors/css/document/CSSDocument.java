package com.adobe.flexbuilder.editors.css.document;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Document that lazily builds its CSS code model and throws it away on every edit, so readers
 * always see data built from the current text.
 */
public class CSSDocument
extends BasicFlexDocument
implements IDocumentListener, ICSSDataProvider
{
    private CSSData fData = null;


    public CSSDocument()
    {
        addDocumentListener(this);
    }

    public CSSDocument(String newValue)
    {
        super(newValue);
        addDocumentListener(this);
    }

    public void documentAboutToBeChanged(DocumentEvent event)
    {
        // ...not concerned if we're about to change the document... 
        // we wait until the document has changed.
    }

    public void documentChanged(DocumentEvent event)
    {
        // if the document changes in any way... then the data will need to be re-generated.
        fData = null;
    }

    public CSSData getCSSData(int offset)
    {
        if (fData == null)
        {
            // The whole text is parsed from position zero, so the offset argument has no effect on
            // what is built or returned.
            fData = new CSSData(get(),0);
        }
        return fData;
    }
}
