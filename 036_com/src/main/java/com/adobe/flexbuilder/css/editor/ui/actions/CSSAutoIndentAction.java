/*
 * Reuses the inherited doIndent logic with a CSS-specific indenter; each run creates a fresh
 * CSSAutoIndent and passes it to doIndent.
 */
package com.adobe.flexbuilder.css.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ui.actions.AutoIndentAction;
import com.adobe.flexide.css.core.format.CSSAutoIndent;

/**
 * Class to auto-indent input css code
 */
public class CSSAutoIndentAction extends AutoIndentAction {

	@Override
	public void run() {
		CSSAutoIndent autoIndent = new CSSAutoIndent();
		doIndent(autoIndent);
	}
}
