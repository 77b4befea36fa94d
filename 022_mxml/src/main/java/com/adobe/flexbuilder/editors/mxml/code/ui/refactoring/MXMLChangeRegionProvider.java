package com.adobe.flexbuilder.editors.mxml.code.ui.refactoring;

import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.editors.actionscript.ui.refactoring.IChangeRegionProvider;

import java.util.ArrayList;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class MXMLChangeRegionProvider implements IChangeRegionProvider
{

	public IRegion getChangedRegion(IOccurrence occurence,int nOperation) 
	{
		// Operations 1 and 2 widen the region to enclosing tags; any other value returns just the
		// occurrence.
		switch ( nOperation )
		{
			case 1:
			case 2:
			{
				MXMLOffsetInformation offsetInfo = new MXMLOffsetInformation(occurence.getStart(), occurence.getFileSpecification());
				
				MXMLTagData containingTag = offsetInfo.getContainingTag();
				// Operation 1 widens to the root tag; operation 2 keeps the innermost containing
				// tag.
				if (nOperation == 1)
				{
					// Use the "top-level" or root tag to cover the
					// entire region of items that may be changed.
					//
					containingTag = (containingTag != null) ? containingTag.getContainingTag(0) : offsetInfo.getTagData();
					
					//
					// No enclosing tag: cover the file up to the end of the last unit
					//
					if (containingTag == null)
					{
						// Get the last unit
						ArrayList units = offsetInfo.getFileData().getUnits();
						// Assumes the file has at least one unit; an empty list makes this index
						// -1 and throws.
						Object unit = units.get(units.size() - 1);
						if (unit instanceof MXMLTagData)
						{
							// Region from offset 0 to the end of the last tag, e.g. last unit
							// ending at 820 gives (0, 820).
							return new Region(0, ((MXMLTagData)unit).getEnd());
						}
					}
				}
				
				// For operation 1 without a root tag and a last unit that is not a tag, this falls
				// through to the occurrence region.
				if (containingTag != null)
				{
					MXMLTagData matchingEndTag = containingTag.findMatchingEndTag();
					if (matchingEndTag == null)
					{
						// Unclosed tag: its extent is unknown, so only the occurrence is covered.
						return new Region(occurence.getStart(), occurence.getLength());
					}

					// Everything inside those tags could be impacted by changes
					return new Region(containingTag.getStart(), matchingEndTag.getEnd() - containingTag.getStart());
				}
			}
		}		

		// Default to the occurrence itself
		return new Region(occurence.getStart(),occurence.getLength());
	}

	public String getValidFileExtension() 
	{
		return "mxml";
	}	
}
