/*
 * Text change for a CSS file that titles each edit by the kind of occurrence it came from, then
 * hands it to FlexDocumentChange.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;

import org.eclipse.core.resources.IFile;
import org.eclipse.text.edits.TextEdit;

@SuppressWarnings("restriction")
public class CSSDocumentChange extends FlexDocumentChange implements
		IFlexDocumentChange 
{

	public CSSDocumentChange(String name, IFile file) 
	{
		super(name, file);
	}

	
	@Override
	public void addEdit(TextEdit edit, IOccurrence occurence)
	{
		String title = null;
		
		if ( occurence instanceof IDefinitionOccurrence )
			title = Messages.getString("ASDocumentChange.UpdateRef");
		else if ( occurence instanceof ITextualOccurrence)
		{
			// Text matches with potential above 0.5 are titled as matches; those at or below 0.5
			// are titled as unverifiable.
			if ( occurence.getMatchPotential() > 0.5 )
				title = Messages.getString("ASDocumentChange.UpdateTextMatch");
			else
				title = Messages.getString("ASDocumentChange.UnverifiableTextChange");
		}
		// Occurrences of any other kind arrive here with a null title.
		super.addEdit(title, edit, occurence);
	}
	
}
