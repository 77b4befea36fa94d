/*
 * Supplies the action bar contributors for the CSS editor's two pages: a CSSActionsContributor for
 * the code page and a CSSActionContributor for the design page.
 */
package com.adobe.flexbuilder.css.editor;

import com.adobe.flexbuilder.css.editor.design.CSSActionContributor;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignActionBarContributor;

import org.eclipse.ui.part.EditorActionBarContributor;

public class CSSEditorContributor extends CodeAndDesignActionBarContributor
{
   /**
    * The code page gets the contributor that binds the CSS editor's global action handlers.
    */
   @Override
   protected EditorActionBarContributor createCodeContributor()
   {
      return new CSSActionsContributor();
   }

   /**
    * Contributor of the design page.
    */
   @Override
   protected EditorActionBarContributor createDesignContributor()
   {
      // The design page uses a separate contributor class.
      return new CSSActionContributor();
   }
}
