/*
 * Mark-occurrences action for MXML that passes all constructor arguments through unchanged and
 * supplies a new MXMLMarkReferencesProcessor on each getProcessor call.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.search.MarkReferencesProcessor;
import com.adobe.flexbuilder.editors.mxml.code.search.MXMLMarkReferencesProcessor;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

public class MXMLMarkOccurencesAction  extends com.adobe.flexbuilder.editors.actionscript.ui.actions.MarkOccurencesAction
{

	protected MXMLMarkOccurencesAction(ResourceBundle bundle, String prefix,
			ITextEditor editor, boolean checked) {
		super(bundle, prefix, editor, checked);
	}
	
	protected MarkReferencesProcessor getProcessor()
	{
		return new MXMLMarkReferencesProcessor();
	}

}
