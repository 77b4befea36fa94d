/*
 * Supplies the two contributors that the code-and-design base contributor composes: one for the
 * CSS code page, which registers the comment actions, and one for the design page.
 */
package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignActionBarContributor;
import com.adobe.flexbuilder.editors.css.design.CSSActionContributor;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Editor contributor that composes a CodeAndDesignActionBarContributor
 */
public class CSSEditorContributor extends CodeAndDesignActionBarContributor
{
    /*
     * @see com.adobe.flexbuilder.editorcore.editor.CodeAndDesignActionBarContributor#createCodeContributor()
     */
    protected EditorActionBarContributor createCodeContributor()
    {
        // Code-page contributor that binds the block-comment and toggle-comment handlers.
        return new CSSActionsContributer();
    }

    /*
     * @see com.adobe.flexbuilder.editorcore.editor.CodeAndDesignActionBarContributor#createDesignContributor()
     */
    protected EditorActionBarContributor createDesignContributor()
    {
        return new CSSActionContributor();
    }
}
