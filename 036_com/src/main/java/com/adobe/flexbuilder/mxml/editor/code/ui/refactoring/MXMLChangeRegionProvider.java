package com.adobe.flexbuilder.mxml.editor.code.ui.refactoring;

import com.adobe.flexbuilder.as.editor.ui.refactoring.IChangeRegionProvider;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class MXMLChangeRegionProvider implements IChangeRegionProvider
{
	/**
	 * Entries 1 and 2 widen the occurrence to a whole tag span; every other entry keeps the
	 * occurrence's own start and length.
	 */
	public IRegion getChangedRegion(IOccurrence occurence, int entry)
	{
		switch (entry)
		{
			case 1:
			case 2:
				// Offset and tag lookups on the code model are made under the shared code-model
				// lock.
				synchronized (CMFactory.getLockObject())
				{
					MXMLOffsetInformation info = new MXMLOffsetInformation(occurence.getStart(), occurence.getFileSpecification());
					IMXMLTagData tagData = info.getContainingTag();
					boolean isReplaceTagChild = entry == 1;
					// if we are looking for the parent tag, get the parent's parent... were looking for the item after the parent
					if (isReplaceTagChild)
					{
						if (tagData != null)
						{
							tagData = tagData.getContainingTag(0);
						}
						else
						{
							tagData = info.getTagData();		
						}
						
						// If its null and if we are select entire tag then we might be at the end of file
						if(tagData == null)
						{
							IMXMLUnitData[] units = info.getFileData().getUnits();
							
							// Needs at least two units, so a file with a single unit falls through
							// to the plain occurrence region.
							if(units.length - 1 > 0)
							{
								Object obj = units[units.length-1];
								if(obj instanceof IMXMLTagData)
									return new Region(0,((IMXMLTagData)obj).getEnd());
							}
						}
					}
					if (tagData != null)
					{
						IMXMLTagData endTagData = tagData.findMatchingEndTag();
						if (endTagData == null)
						{
							// With no matching end tag the region stays the occurrence itself.
							return new Region(occurence.getStart(), occurence.getLength());
						}
						else
						{
							// Example: tag at 10, end tag ending at 50 gives Region(10, 40).
							return new Region(tagData.getStart(), endTagData.getEnd() - tagData.getStart());
						}
					}
				}
			// Case 1 and 2 fall through here when no tag was found.
			default:
		}
		return new Region(occurence.getStart(), occurence.getLength());
	}

	public String getValidFileExtension()
	{
		return "mxml";
	}
}
