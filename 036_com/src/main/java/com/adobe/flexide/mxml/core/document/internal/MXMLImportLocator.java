package com.adobe.flexide.mxml.core.document.internal;

import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.internal.mxml.MXMLTextData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLTextData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.ILocationProcessor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;

/**
 * Class that can locate a place to insert either import statements or script blocks inside
 * of an MXML document.
 */


public class MXMLImportLocator implements ILocationProcessor
{
	/**
	 * Method: getInsertLocation()
	 */
	public MXMLInsertScriptContentLocation getInsertLocation(IASModel document, int referenceOffset) 
	{	
		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		
		if (!(document instanceof MXMLDocument))
			return bogusLocation;
		
		try
		{
			MXMLDocument mxmlDocument = (MXMLDocument)document;
			MXMLData mxmlData = mxmlDocument.getMXMLData();
			
			// Script tags are matched by the full tag name built for the document's MXML language.
			String scriptName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveScript());
			
			IMXMLTagData targetTag = null;
			
			// Look for a script tag near the passed reference offset
			// if one is found return it
			// if one is not found, then look for a script tag in the containing tag
			// if one is found return it
			// if one is not found, then return a position for inserting it near the referenceOffset
			
			IMXMLTagData surroundingTag = mxmlData.findTagOrSurroundingTagContainingOffset(referenceOffset);
			// Inside an open script tag the search stops there; empty script tags are not used.
			if( surroundingTag != null &&
				surroundingTag.isOpenAndNotEmptyTag() &&
				surroundingTag.getName().equals(scriptName))
			{
				targetTag = surroundingTag;
			}
			else
			{
				// Not inside an existing script tag, so look for the tag that
				// would contain the script.
				IMXMLTagData parentForScriptTag = findTagToContainScript(mxmlDocument, mxmlData, referenceOffset);
				if (parentForScriptTag == null)
					return bogusLocation;
				
				// An empty parent like <Tag/> has to be opened and closed around the new script.
				if (parentForScriptTag.isEmptyTag())
				{
					int offset = parentForScriptTag.getContentEnd();
					int replaceLength = 2; // for the trailing /> in an empty tag
					
					MXMLInsertScriptContentInEmptyTagLocation emptyLocation = 
						new MXMLInsertScriptContentInEmptyTagLocation(offset, replaceLength, 
								mxmlDocument, parentForScriptTag);
					return emptyLocation;
				}
				
				// collect existing script tags without a source attribute
				IMXMLTagData[] children = ((MXMLTagData)parentForScriptTag).getChildren(false);
				ArrayList<IMXMLTagData> scriptTagCandidates = new ArrayList<IMXMLTagData>();
				IMXMLTagData curChild;
				
				for (int i = 0; i < children.length; i++)
				{
					curChild = children[i];
					if (curChild.isOpenAndNotEmptyTag() && curChild.getName().equals(scriptName))
					{
						// Script tags with a source attribute load external code and cannot take
						// inserted text.
						if (curChild.getRawAttributeValue("source") == null) //$NON-NLS-1$
							scriptTagCandidates.add(curChild);
					}
				}
				
				// prefer the candidate that surrounds the offset, otherwise take the first one
				Iterator<IMXMLTagData> iter = scriptTagCandidates.iterator();
				IMXMLTagData curTag;
				
				while(iter.hasNext())
				{
					curTag = iter.next();
					IMXMLTagData endTag = curTag.findMatchingEndTag();
					
					// A candidate with no end tag counts as surrounding any offset after its
					// start.
					if (curTag.getStart() <= referenceOffset && 
							(endTag == null || endTag.getStart() >= referenceOffset))
					{
						targetTag = curTag;
						break;
					}
				}
				// Without a surrounding candidate the first script tag in document order is used.
				if (targetTag == null && scriptTagCandidates.size() > 0)
					targetTag = scriptTagCandidates.get(0);
			}
			if (targetTag != null)
				return this.findImportLocationInScriptTag(mxmlDocument, targetTag);
			
			// No usable script tag exists, so a new one is placed under the containing tag.
			IMXMLTagData parentForNewScriptTag = findTagToContainScript(mxmlDocument, mxmlData, referenceOffset);
			if (parentForNewScriptTag == null)
				return bogusLocation;
			
			return buildLocationForNewScriptTag(mxmlDocument, parentForNewScriptTag);
				
		} 
		catch (BadLocationException e)
		{
		      ASCorePlugin.log(e.getLocalizedMessage(), e);
		      return bogusLocation;
		}
	}
	
	/**
	 * Build an MXMLInsertScriptContentLocation that is placed after the last top-level tag 
	 * that is valid before a <script> node according to the MXML tag ordering rules
	 */
	private MXMLInsertScriptContentLocation buildLocationForNewScriptTag(MXMLDocument mxmlDocument, IMXMLTagData parentForNewScriptTag) 
		throws BadLocationException
	{
		// End tags are not connected to their start tag unless the document is
		// well formed, so tags without a matching end tag need extra handling.
		
		// Walk the child tags of the parent to determine after which existing
		// tag a new script tag would go.
		IMXMLTagData[] children = ((MXMLTagData)parentForNewScriptTag).getChildren(true);
		IMXMLTagData curChild;
		
		IMXMLTagData mostRecentEndTag = null;
		for (int i = 0; i < children.length; i++)
		{
			int curChildNumber = -1;
			curChild = children[i];
			if (curChild.isEmptyTag())
			{
				curChildNumber = MXMLTagOrderUtility.getItemOrderNumber(mxmlDocument, curChild);
			}
			else if (curChild.isOpenAndNotEmptyTag())
			{
				// See if the tag has an endNode
				IMXMLTagData endNode = curChild.findMatchingEndTag();
				if (endNode == null)
				{
					// No end tag: if this tag belongs at or after <script>, we are done.
					// Otherwise walk the following tags.
					int orderNum = MXMLTagOrderUtility.getItemOrderNumber(mxmlDocument, curChild);
					// An unclosed tag that already sorts at or after script ends the walk, keeping
					// the previous end position.
					if (orderNum >= MXMLTagOrderUtility.TAG_ORDER_SCRIPT)
					{
						break;
					}
					while (curChild!= null)
					{
						// Following siblings of an unclosed tag are scanned until the parent's
						// close tag.
						if (curChild.isCloseTag() && parentForNewScriptTag.getName().equals(curChild.getName()))
						{
							// reached the close tag of the parent
							break;
						}
						if ((!curChild.isEmptyTag()) && (! curChild.isCloseTag()))
						{
							// go to the next child;
							curChild = curChild.getNextTag();
							continue;
						}
						// We have a close or empty tag; check its order.
						orderNum = MXMLTagOrderUtility.getItemOrderNumber(mxmlDocument, curChild);
						// Generic tags and properties never stop the scan; only known kinds
						// ordered at or after script do.
						if (orderNum != MXMLTagOrderUtility.TAG_ORDER_OTHER_TAG &&
							 orderNum != MXMLTagOrderUtility.TAG_ORDER_OTHER_PROPERTY &&
							 orderNum >= MXMLTagOrderUtility.TAG_ORDER_SCRIPT)
						{
							// too far
							break;
						}
						mostRecentEndTag = curChild;
						curChild = curChild.getNextTag();
					}
					break;
				}
				else
				{
					// Well-formed tag with a matching end tag.  Update curChild
					// to reflect the end tag.
					curChildNumber = MXMLTagOrderUtility.getItemOrderNumber(mxmlDocument, curChild);
					curChild = endNode;
				}
			}
		
			// Stops before the first sibling that must come after script, so the new tag goes
			// ahead of it.
			if (curChildNumber >= MXMLTagOrderUtility.TAG_ORDER_SCRIPT)
			{
				break; // we've found an existing tag that comes after the <script> tag
			}
			// Record the "end" of the most recently processed node in the case that 
			// our script tag would fall right after it.  If we hit a node that is greater-than or equal to 
			// script then we stop processing.
			mostRecentEndTag = curChild;
		}
		
		// If we have not hit any jams, then we use the end of the start for the parent as 
		// the insert offset;
		MXMLInsertScriptContentLocation result;
		if (mostRecentEndTag == null)
		{
			// Insert script as the very first child of the parent.
			int insertOffset = parentForNewScriptTag.getEnd();
			// If only whitespace follows the parent's start tag, insert at the next line and no
			// leading newline is needed.
			int finalInsertOffset = mxmlDocument.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
			boolean needsLeadingNewline = finalInsertOffset == insertOffset;
			int trailingNewlineCol = (needsLeadingNewline) ? 
					mxmlDocument.getColumnForOffset(parentForNewScriptTag.getStart()) : -1;
					
			// The new script body is indented one level past the parent's line.
			int bodyCol = mxmlDocument.getStartColumnForLineAtOffset(parentForNewScriptTag.getStart()) + FlexProjectCore.getDefault().getEffectiveIndentSize();
			result = new MXMLInsertScriptContentLocation(finalInsertOffset, needsLeadingNewline, false, bodyCol, -1, trailingNewlineCol);
			return result;
		}
		
		// If we processed at least one child then our most recently processed node is essentially
		// parsed to be an end tag, so it's the previous sibling for the new script node we will add.
		// The tag's end is past its closing >; one back is the > itself.
		int endOffset = mostRecentEndTag.getEnd() - 1;
		if (mostRecentEndTag.isEmptyTag())
		{
			// An empty tag's end may be before its closing >, so the offset moves forward to it.
			endOffset = mxmlDocument.search(endOffset, ">", true, false, false); //$NON-NLS-1$
		}
		
		if (endOffset == -1) // Very malformed...one would expect the angle bracket
		{
			throw new BadLocationException("Document is very malformed, can't find end of " + mostRecentEndTag); //$NON-NLS-1$
		}
		// +1 moves past the >, so the insert goes right after the previous sibling.
		int insertOffset = endOffset+1;
		int finalInsertOffset = mxmlDocument.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
		boolean needsLeadingNewline = finalInsertOffset == insertOffset;
		int bodyCol = mxmlDocument.getStartColumnForLineAtOffset(mostRecentEndTag.getStart());
		result = new MXMLInsertScriptContentLocation(finalInsertOffset, needsLeadingNewline, false, bodyCol, -1, -1);
		return result;
	}

	/**
	 *  @return Returns the location where tag should be inserted into the specified script tag
	 */
	protected MXMLInsertScriptContentLocation findImportLocationInScriptTag(MXMLDocument mxmlDocument, IMXMLTagData scriptTag)
	{
		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		
		try 
		{
			int insertOffset = -1;
			int cdataColumn = -1;
			// General flow
			//
			// Skip comments following the start tag.  If a CDATA block follows, insert at
			// the start of its contents; if other text follows, insert at its start;
			// otherwise insert after the start tag.
			
			IMXMLUnitData next = scriptTag.getNext();
			// Comments and blank text between the start tag and the content are skipped so the insert point is at
			// real content.
			while (next instanceof IMXMLTextData &&(((IMXMLTextData)next).getTextType() == IMXMLTextData.TextType.COMMENT || ((IMXMLTextData)next).getTextType() == IMXMLTextData.TextType.WHITESPACE))
			{
				next = next.getNext();
			}
			if (next instanceof IMXMLTextData)
			{
				IMXMLTextData data = (IMXMLTextData) next;
				switch (data.getTextType()) 
				{
					case CDATA:
						// Inside an existing CDATA block, imports go right after its opening
						// marker.
						insertOffset = ((MXMLTextData) data).getContentsStart();
						cdataColumn = mxmlDocument.getStartColumnForLineAtOffset(data.getStart());
						break;
						
						
					case TEXT:
						// A whole bunch of text...go to it.
						insertOffset = next.getStart();
						break;
						
						
					default:
						assert false;
						break;
	
				}
			}
			else
			{
				// We don't have any text following the start of this script tag.
				// If the end tag starts right at the end of the start tag insert there,
				// otherwise insert just past the end of the start tag.
				
				IMXMLTagData endTag = scriptTag.findMatchingEndTag();
				// For <script></script> with nothing between, inserting at the start tag's end
				// puts text between the tags.
				if (endTag != null && endTag.getStart() == scriptTag.getEnd())
				{
					insertOffset = scriptTag.getEnd();
				}
				else
				{
					// Otherwise one character past the start tag's end.
					insertOffset = scriptTag.getEnd() + 1;
				}
			}
			// if everything from the offset to the end of the line is whitespace, put things on the next line
			int finalOffset = mxmlDocument.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
			boolean needsLeadingNewline = finalOffset == insertOffset;
			// The trailing newline column is set only when the insert stays on the current line.
			int trailingNewlineColumn = (needsLeadingNewline) ? 
					mxmlDocument.getStartColumnForLineAtOffset(insertOffset) : -1;			
			
			int startColumn = mxmlDocument.getStartColumnForLineAtOffset(scriptTag.getStart());
		
			return new MXMLInsertScriptContentLocation(finalOffset, needsLeadingNewline, true, 
					startColumn, cdataColumn, trailingNewlineColumn);
		} 
		catch (BadLocationException e) 
		{
			ASCorePlugin.log(e.getLocalizedMessage(), e);
			return bogusLocation;
		}
	}
	
	/**
	 * Walk the MXML looking for a tag which most closely encloses the passed offset, thus
	 * forming what would be the parent of a script tag inserted at that offset.  If
	 * we can't correctly understand the tagging to walk up the stack or if no enclosing tag
	 * can be found to return, then null is returned.
	 */
	private IMXMLTagData findTagToContainScript(MXMLDocument mxmlDocument, MXMLData mxmlData, int offset)
	{
		IMXMLTagData startNode = mxmlData.findTagOrSurroundingTagContainingOffset(offset);
		IMXMLTagData curTag;
		
		// Walk up from the tag at the offset.  The root tag is used unless a
		// component tag is found on the way, in which case its first child
		// (or the component tag itself) holds the script.
		
		String applicationName = mxmlDocument.buildTagName(mxmlDocument.getCoreMXMLLanguage().resolveComponent());
		
		// An offset outside any tag falls back to the first open, non-empty tag, normally the
		// root.
		if (startNode == null)
		{
			// The offset isn't in any tag at all, so fall back to the first
			// open, non-empty tag in the document.
			
			IMXMLUnitData[] allTags = mxmlData.getUnits();
			for (IMXMLUnitData curUnit : allTags)
			{
				if  (curUnit.isTag() && ((IMXMLTagData)curUnit).isOpenAndNotEmptyTag())
				{
					return (IMXMLTagData)curUnit; 
				}
			}
			return null; // We can't do anything since there are no open-and-not-empty tags
		}
	
		for (curTag = startNode; curTag != null; curTag = curTag.getParentTag())
		{
			// The root is used when the walk reaches the top without finding a component tag.
			if (curTag.getParentTag() == null) // no parent, so this is the root tag
				return curTag;
			
			if (curTag.getParentTag().getName().equals(applicationName))
			{
				IMXMLTagData componentTag = curTag.getParentTag();
				
				// Script goes inside a component's first child when there is one, otherwise in the
				// component tag itself.
				IMXMLTagData firstChild = componentTag.getFirstChild(true);
				
				if (firstChild != null)
					return firstChild;
				
				return componentTag;
			}
		}	
		return null;
	}
}
