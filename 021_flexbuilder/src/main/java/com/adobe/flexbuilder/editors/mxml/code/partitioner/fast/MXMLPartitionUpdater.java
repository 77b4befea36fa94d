/*
 * Splits an MXML document into typed MXMLPartition positions under the "__flex_partitioner"
 * category, and redoes only part of that work after an edit. partition(start, end) tokenizes a
 * text range with MXMLPartitionScanner and walks the tokens with one ListIterator. As it goes it
 * tracks the open tag's name, the last finished tag partition and any pending content region, and
 * adds partitions through addPosition. Content of tags that the ILookupManager reports as context
 * or event tags goes to the first registered sub-updater whose isHandledContentType accepts its
 * type ID. repartition reads the cached positions (fCache), picks the start tag before the damage
 * and an end boundary after it, removes the cached partitions between them and calls partition on
 * that span, widening to the whole document when the edit can change tag structure.
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.parsing.Location;
import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLPartitionScanner;
import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLToken;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;
import com.adobe.flexbuilder.editors.common.document.PositionOverlapException;
import com.adobe.flexbuilder.editors.common.partitioner.AbstractPartitionUpdater;
import com.adobe.flexbuilder.editors.common.partitioner.IPartition;
import com.adobe.flexbuilder.editors.common.partitioner.IPartitionFactory;
import com.adobe.flexbuilder.editors.common.partitioner.IPartitionUpdater;
import com.adobe.flexbuilder.editors.common.partitioner.Partition;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

public class MXMLPartitionUpdater extends AbstractPartitionUpdater implements IPartitionUpdater
{
	/**
	 * Flags carried from token to token within one partition call: isEvent and isNamespace are set
	 * by a type 19 token and reset after the next type 21 token, and tagOpen is set by a type 15
	 * token and cleared by a type 17 or 18 token.
	 */
	private class StatusSet
	{
		boolean isEvent = false;
		boolean isNamespace = false;
		boolean isComment = false;
		boolean isCDATA = false;
		boolean tagOpen = false;
	}
	
	/**
	 * Sub-updaters added by register; both handleExternalContentType and repartition use the first
	 * one in list order that accepts a type ID, so registration order decides ties.
	 */
	private ArrayList fHandlers;
	private ILookupManager fManager;
	/**
	 * Passed as the third constructor argument of every MXMLPartition made here; repartition
	 * resets it to the partition index of the first cached partition in the damaged range.
	 */
	private int fCursor;
	/**
	 * Matches a single '<', '>' or '/'; determineEndForTag uses it to tell whether the changed or
	 * new text touches tag structure.
	 */
	private Pattern fTagPattern;
	/**
	 * Openings found on the edited line make repartition redo the rest of the document, since they
	 * can change how all following text is read.
	 */
	private Pattern fCommentOrCdata;
	private Pattern fCommentOrCdataClose;
	private MXMLPartitionScanner fScanner;
	private Pattern fTag;
    /**
     * Keeps the overlap recovery in partition to one level: the full reparse it starts runs with
     * this set, so a second overlap there is swallowed instead of recursing.
     */
    private boolean fRecursionGuard;
	
	/**
	 * The patterns and the scanner are built once here and reused for every partition and
	 * repartition call; connectUpdater can later swap the document.
	 */
	public MXMLPartitionUpdater(IDocument doc, ILookupManager manager)
	{
		fHandlers = new ArrayList();
		fCursor = 0;
		fTagPattern = Pattern.compile("<|>|/");
		fCommentOrCdata = Pattern.compile("<!--|<!\\[CDATA\\[|<\\?");
		fCommentOrCdataClose = Pattern.compile("-->|\\]\\]>|\\?>");
		fScanner = new MXMLPartitionScanner();
		fDocument = doc;
		fManager = manager;
		fTag = Pattern.compile("<");
		fRecursionGuard = false;
	}
	
	public void connectUpdater (IDocument doc)
	{
		fDocument = doc;
	}
	
	public Position[] getCache()
    {
        return fCache.getPositions();
    }
	
	public void register (IPartitionUpdater updater)
	{
		fHandlers.add(updater);
	}

	/**
	 * Clears every partition position, then tokenizes the whole document; on a
	 * BadLocationException it returns an empty list, so partition's token loop adds nothing.
	 */
	private List rebuild() 
	{
		removeAllPositionsFromDocument();
		try
		{
			return fScanner.parseTokens(new StringReader(fDocument.get(0, fDocument.getLength())));		
		} 
		catch (BadLocationException e)
		{
			return new ArrayList();
		}	
	}
	
	/**
	 * BasicFlexDocument gets one bulk removal call; other documents have each position removed
	 * from the array fetched first. A missing category is only logged.
	 */
	private void removeAllPositionsFromDocument()
	{
		try 
		{
			//remove the old positions
			if(!(fDocument instanceof BasicFlexDocument))
			{
				Position[] positions = fDocument.getPositions("__flex_partitioner");
				for(int cnt=0; cnt<positions.length; cnt++)
				{
					fDocument.removePosition("__flex_partitioner",positions[cnt]);
				}
			}
			else
				((BasicFlexDocument)fDocument).removeAllPositions("__flex_partitioner");
		}
		catch (BadPositionCategoryException e1) 
		{
			MXMLPlugin.log("Could not remove partitions from document", e1);
		}
	}
	
	/**
	 * Handles the initial partitioning of the document, but can also do 
	 * partial updates of the document between the given offsets.
	 */
	public void partition(int start, int end) 
	{
	    // Everything, including the recursive full reparse on overlap, runs while holding
	    // CMFactory's lock object.
	    synchronized (CMFactory.getLockObject())
	    {
		List tokens = new ArrayList();
		try {
			// Only the text in [start, end) is tokenized, so token locations are relative to
			// start; that is why createPartition and the literal offsets below add start back.
			tokens = fScanner.parseTokens(new StringReader(fDocument.get(start, end - start)));
		} 
		catch (BadLocationException e) 
		{ 
			MXMLPlugin.warn("Incorrect offsets when attempting to parse.  Document has been rebuilt", e);
			// Falls back to tokenizing the whole document; start and end are reset to match so the
			// offset arithmetic below stays correct.
			tokens = rebuild();
			start = 0;
			end = fDocument.getLength();
		}
		
		ListIterator it = tokens.listIterator();
		// currentTag is the name of the most recent open tag, current is a partition built but not
		// yet added, and unclosed collects the content of a context or event tag until its close
		// tag.
		String currentTag = null;
		StatusSet status = new StatusSet();
		MXMLPartition current = null, unclosed = null;
		// lastTag is the last finished tag partition; the content region of the current tag starts
		// at its end.
		MXMLPartition lastTag = null;
		int lastToken = 0;
		MXMLToken token = null;
		PartitionType eventTagInfo = null, contextTagInfo = null;
		// False while the current tag is a context or event tag whose content has not yet gone to
		// a handler.
		boolean hasBeenHandled = true;
		
		try 
		{
			while (it.hasNext()) 
			{		
				//Handle unclosed tags.
				if (unclosed != null)
				{
					boolean loop = true;
					contextTagInfo = null; //Reset this. 
					int lastOffset = 0;
			
					hasBeenHandled = true;
					while (it.hasNext() && loop)
					{
						token = (MXMLToken) it.next();
						switch (token.getTokenType())
						{
							case 16:
							{
								if (parseCloseTagName(token.getText()).equals(currentTag) && it.hasNext())
								{
									token = (MXMLToken)it.next();
									if (token.getTokenType() == 17)
									{
										// The collected content goes to a handler. The iterator
										// then steps back twice and forward once, leaving token
										// set to the type 16 token so the switch below handles it
										// as a normal close tag.
										handleExternalContentType(unclosed, currentTag, lastTag, false, false);
										unclosed = null;
										loop = false;	
										it.previous();
										it.previous();
										token = (MXMLToken)it.next();
										continue;
									}
									else
										it.previous();
								}
								//Break statement has been omitted intentionally
							}
							
							default:
								break;
						}
						
						// lastOffset holds the previous token's end, so the gap between tokens is
						// added too: tokens at 10..15 and then 18..20 grow unclosed by 5, then by
						// 2 + 3.
						if (lastOffset != 0)
							lastOffset = token.getLocation().getStart() - lastOffset;
						
						unclosed.adjustLength(token.getLocation().getEnd() - token.getLocation().getStart() + lastOffset);
						lastOffset = token.getLocation().getEnd();
					}
					
					// The tokens ran out before a matching close tag, so the region is stretched
					// to the document end: offset 100 in a 250-character document gives length
					// 150.
					if (loop) //We've hit the end of the document. 
					{
						if (unclosed.getOffset() + unclosed.getLength() != fDocument.getLength())
							unclosed.setLength(fDocument.getLength() - unclosed.getOffset());
							
						handleExternalContentType(unclosed, currentTag, lastTag, false, false);
						unclosed = null;
							
						// Retyped with setType(1) before the switch below sees this token.
						token.setType(1);					
					}					
				}
				else
					token = (MXMLToken) it.next();
	
				switch (token.getTokenType()) 
				{					
					case 15:
					{
						// A new tag begins, so no finished tag precedes the content that follows
						// until this tag's end token arrives.
						lastTag = null;
						
						// A context tag whose start tag is already closed is still collecting
						// content, so this open tag is content: the token is retyped to 22 and the
						// iterator rewound by one so the same token is read again on the next
						// pass.
						if (contextTagInfo != null && (contextTagInfo == null || !status.tagOpen)) 
						{
							token.setType(22);
							it.previous();
							it.previous();
							it.next();
							continue;
						}
						
						if (current != null && lastToken != 16) 
						{
							addPosition(current);
							current = null;
						}
						
						// The new open-tag partition is flagged as a tag beginning, which
						// findStartTag later relies on.
						currentTag = parseTagName(token.getText());
						current = createPartition(start, currentTag, true, false, token, "t", 13);
						
						lastToken = token.getTokenType();
						eventTagInfo = fManager.getEventTagInformation(fDocument, currentTag);
						contextTagInfo = fManager.getContextTagTypeInformation(fDocument, currentTag);		
						// The manager is asked once per open tag; a hit on either lookup marks the
						// tag's content as still owed to a handler.
						hasBeenHandled = contextTagInfo == null && eventTagInfo == null;
						status.tagOpen = true;
						break;
					}
					
					case 16:
					{
						int endOfLastTag = -1;
						
						if (current != null) 
						{
							addPosition(current);
							current = null;
						}
						
						// Peeks at the following token: if it is type 17 or 18 the tag is
						// complete, so both lookup results are dropped. The token is then un-read.
						if (parseCloseTagName(token.getText()).equals(currentTag) && it.hasNext())
						{
							MXMLToken nextToken = (MXMLToken)it.next();
							switch (nextToken.getType())
							{
								case 17:
								case 18:
									contextTagInfo = null;
									eventTagInfo = null;
							}
							it.previous();
						}
						
						// A close token that arrives while the start tag is still open also ends
						// any context or event handling.
						if (contextTagInfo != null && status.tagOpen)
							contextTagInfo = null;
						
						if (eventTagInfo != null && status.tagOpen)
							eventTagInfo = null;
						
						// Still inside a context or event tag, so a close of some other tag is
						// content: it is retyped to 22 and re-read.
						if (contextTagInfo != null || eventTagInfo != null) //invalid tag parse
						{
							token.setType(22);
							it.previous();
							it.previous();
							it.next();
							continue;
						}

						// The content region of this tag runs from the end of the last finished
						// tag to the start of this close tag.
						if (lastTag != null)
							endOfLastTag = lastTag.getOffset() + lastTag.getLength();
						
						current = createPartition(start, parseCloseTagName(token.getText()), false, true, token, "ct", 14);
						
						if (eventTagInfo != null &&  endOfLastTag != -1)
							handleExternalContentType(new MXMLPartition(endOfLastTag, current.getOffset() - endOfLastTag, -1, "g", 19), currentTag, lastTag, false, false);
						
						// No content token reached a handler (for example, the tag was empty), so
						// the possibly empty region between the last tag and this close tag goes
						// to the handler under the context tag's type.
						if (!hasBeenHandled)
						{
							PartitionType type = fManager.getContextTagTypeInformation(fDocument, currentTag);
							if (endOfLastTag != -1 && type != null)
								handleExternalContentType(new MXMLPartition(endOfLastTag, current.getOffset() - endOfLastTag, -1, type.type, type.id), currentTag, lastTag, false, false);
							hasBeenHandled = true;
						}
						
						// For ordinary tags the text between tags is split by DataBindingScanner,
						// with "s"/15 as the default type. Parts typed 22 go to handlers as inline
						// data binding; the rest are added as plain partitions named after
						// currentTag.
						if (endOfLastTag != -1 && lastTag != null && fManager.getContextTagTypeInformation(fDocument, lastTag.getTagName()) == null)
						{
							DataBindingScanner bindingScanner = null;
							try
							{
								bindingScanner = new DataBindingScanner(endOfLastTag, fDocument.get(endOfLastTag, current.getOffset() - endOfLastTag), new PartitionType(15, "s"), null);
								
								while (bindingScanner.hasNext())
								{
									MXMLPartition part = bindingScanner.nextPartition();
									if (part.getTypeID() == 22)
										handleExternalContentType(part, currentTag, lastTag, true, true);
									else
									{
										part.setIsBeginningOfTag(false);
										part.setIsEndofTag(false);
										part.setTagName(currentTag);
										addPosition(part);
									}
								}
							}								
							catch (BadLocationException e2)
							{
								MXMLPlugin.log("BadLocationException during close tag handling", e2);
							}
						}
						
						// Cleared so later content is not measured from a tag that is already
						// closed.
						lastTag = null;
						
						lastToken = token.getTokenType();
						break;
					}
	
					case 17:
					case 18:
					{
						status.tagOpen = false;
						// The pending partition is stretched across the gap and this end token.
						// With the previous token ending at 14 and '>' at 16, caluculateAdjustment
						// returns 13 - 16 = -3, so the length grows by 3. "/>" needs one more
						// character.
						if (lastToken == 19 || lastToken == 15 || lastToken == 16)
						{
							if (current != null)
							{
								int adjust = caluculateAdjustment(it, token, 1);
								current.adjustLength(Math.abs(adjust));
								
								if (token.getText().equals("/>"))
									current.adjustLength(1);
								
								addPosition(current);
								lastTag = current;
								current = null;
							}
						}						
						else if (lastToken == 21)
						{
							int adjust;
							current = createPartition(start, currentTag, false, false, token, "t", 13);
							adjust = -1;
							adjust = caluculateAdjustment(it, token, adjust);
							current.adjustOffset(adjust);
							current.adjustLength(Math.abs(adjust));
							addPosition(current);
							lastTag = current;
							current = null;
						}
						
						// The context lookup is dropped when the tag closes itself (type 18) or
						// the manager no longer reports its name.
						if ((contextTagInfo != null && ((token.getTokenType() == 18) || fManager.getContextTagTypeInformation(fDocument, currentTag) == null)))
						{
							hasBeenHandled = true; //self closing, or no longer a context tag
							contextTagInfo = null;
						}
						
						if (eventTagInfo != null && ((token.getTokenType() == 18) || fManager.getEventTagInformation(fDocument, currentTag) == null))
						{
							eventTagInfo = null; 
							hasBeenHandled = true;
						}
						break;
					}
					
					case 25:
					{
						if (current != null) 
						{
							addPosition(current);
							current = null;
						}
						current = createPartition(start, currentTag, false, false, token, "x", 12);
						lastToken = token.getTokenType();
						break;
					}

					case 19:
					{
						// Decided per attribute name; the namespace flag is only checked for names
						// that are not events.
						status.isEvent = fManager.isEvent(fDocument, currentTag, token.getText());
						
						if (!status.isEvent)
							status.isNamespace = token.getText().startsWith("xmlns");
	
						// Right after an open tag, the attribute name is merged into the open-tag
						// partition. With the open token at 0..7 and the name at 8..13, the gap
						// gives -2, so adjust is 5 + 2 - 1 = 6 and the length goes from 7 to 13.
						if (lastToken == 15) 
						{
							int adjust = (token.getLocation().getEnd() - token.getLocation().getStart()) + Math.abs(caluculateAdjustment(it,token, 1)) - 1;
							current.adjustLength(adjust);
						} 
						else 
						{						
							int adjust = 0;
							boolean lastWasString = false;
	
							if (current != null)
							{
								addPosition(current);
								current = null;
							}
							// After a value, the new partition reaches back to the closing quote,
							// as in the type 17/18 branch; the adjust starts at 0 instead of -1.
							if (lastToken == 21)
							{
								lastWasString = true;
								adjust = caluculateAdjustment(it, token, adjust);
							}
							current = createPartition(start, currentTag, false, false, token, "t", 13);
							
							if (lastWasString)
							{
								current.adjustLength(Math.abs(adjust));
								current.adjustOffset(adjust);
							}
						}
						lastToken = token.getTokenType();
						break;
					}
					
					
					case 20:
					{
						// Extends the pending partition over this token only right after an
						// attribute name or an open tag; anywhere else the token is ignored.
						if (lastToken != 19 && lastToken != 15)
							break;
						
						if (current != null)
						{
							int adjust = caluculateAdjustment(it, token, 1);
							current.adjustLength(Math.abs(adjust));
						}
						break;
					}
					
					case 21:
					{
						if (current != null) 
						{
							// Grows the pending partition by one so it covers the value's opening
							// quote, because the value partitions below skip the first and last
							// characters.
							current.adjustLength(1);
							addPosition(current);
							current = null;
						}
	
						String type = status.isEvent ? "ae" : "aq";
						int typeID = status.isEvent ? 22 : 20;
	
						if(status.isNamespace)
						{
							type = "n";
							typeID = 27;
						}
						
						Location loc = token.getLocation();
						if (typeID == 20)
						{
							// Scanning starts one past the opening quote on the text without its
							// quotes; for a double-quoted value the inner quote is set to a single
							// quote.
							DataBindingScanner bindingScanner = new DataBindingScanner(loc.getStart() + start + 1, token.getText().substring(1, token.getText().length() - 1), new PartitionType(22, "ae"), new PartitionType(20, "aq"));
							if (token.getText().charAt(0) == '\"')
								bindingScanner.setInnerQuote('\'');
							
							while (bindingScanner.hasNext())
							{
								MXMLPartition part = bindingScanner.nextPartition();
								if (part.getTypeID() == 22)
									handleExternalContentType(part, currentTag, lastTag, true, true);
								else
								{
									part.setIsBeginningOfTag(false);
									part.setIsEndofTag(false);
									part.setTagName(currentTag);
									addPosition(part);
								}
							}
						}
						else if (typeID == 22)
							handleExternalContentType(new MXMLPartition(loc.getStart() + start + 1, (loc.getEnd() - loc.getStart()) - 2, fCursor, type, typeID), currentTag, lastTag, true, false);
						else 
						{
							current = new MXMLPartition(loc.getStart() + start + 1, (loc.getEnd() - loc.getStart()) - 2, fCursor, type, typeID);
							current.setIsBeginningOfTag(false);
							current.setIsEndofTag(false);
							current.setTagName(currentTag);
							addPosition(current);
							current = null;
						}
						
						// Reset so the next attribute is classified from its own name.
						status.isEvent = false;
						status.isNamespace = false;
						
						lastToken = token.getTokenType();
						break;
					}
					
					case 23:
					case 24:
					{
						// isComment turns true on type 23 and false on type 24, so content tokens
						// between them become "c" partitions in the type 22 case.
						if (contextTagInfo == null)
						{
							status.isComment = token.getTokenType() == 23;
							if (current != null)
							{
								addPosition(current);
								current = null;
							}
							
							if (token.getTokenType() == 23)
								current = createPartition(start, currentTag, true, false, token, "ctg", 24);
							else
								current = createPartition(start, currentTag, false, true, token, "ctg", 24);
							
							lastToken = token.getTokenType();
							lastTag = current;
							break;
						}
						else
						{
							// Inside a context tag these markers are content: the token is retyped
							// to 22 and re-read.
							token.setType(22);
							it.previous();
							it.previous();
							it.next();
						}
						break;
					}
					
					case 26:
					case 27:
					{
						// Allowed outside context and event tags, or while a start tag is still
						// open, in which case any pending context or event handling is dropped.
						if (contextTagInfo == null && eventTagInfo == null || status.tagOpen)
						{
							status.isCDATA = (token.getType() == 26);
							if (status.tagOpen) 
							{
								contextTagInfo = null;
								eventTagInfo = null; 
								hasBeenHandled = true;
							}
							
							if (current != null)
							{
								addPosition(current);
								current = null;
							}
							
							if (token.getType() == 26) 
								current = createPartition(start, currentTag, true, false, token, "cdt", 23);
							else
								current = createPartition(start, currentTag, false, true, token, "cdt", 23);
		
							lastToken = token.getTokenType();
							lastTag = current;
							break;
						}
						
						token.setType(22);
						it.previous();
						it.previous();
						it.next();
						break;
					}
					
					case 22:
					{
						int adjust = 0;
						// Inside CDATA the content region is pulled back 9 characters and
						// lengthened by the same amount.
						if (status.isCDATA)
							adjust = 9;
						
						if (status.isComment)
						{
							if (current != null) 
							{
								addPosition(current);
								current = null;
							}
							
							current = createPartition(start, currentTag, false, false, token, "c", 11);
							addPosition(current);
							current = null;
							lastToken = token.getTokenType();
							break;
						}
						else if (contextTagInfo != null) 
						{
							Location loc = token.getLocation();
							unclosed = new MXMLPartition(loc.getStart() + start - adjust, (loc.getEnd() - loc.getStart()) + adjust, fCursor, contextTagInfo.type, contextTagInfo.id);
							unclosed.setIsBeginningOfTag(false);
							unclosed.setIsEndofTag(false);
							unclosed.setTagName(currentTag);
							lastToken = token.getTokenType();
							current = null;
							break;
						}
						else if (eventTagInfo != null)
						{
							Location loc = token.getLocation();
							unclosed = new MXMLPartition(loc.getStart() + start - adjust, (loc.getEnd() - loc.getStart()) + adjust, fCursor, eventTagInfo.type, eventTagInfo.id);
							unclosed.setIsBeginningOfTag(false);
							unclosed.setIsEndofTag(false);
							unclosed.setTagName(currentTag);
							lastToken = token.getTokenType();
							current = null;
							break;
						}

						// Outside comments and special tags, content becomes a pending "cd"
						// partition only inside CDATA; other content gets no partition.
						if (status.isCDATA)
						{
							if (current != null) 
							{
								addPosition(current);
								current = null;
							}
							current = createPartition(start, currentTag, false, false, token, "cd", 21);
							lastToken = token.getTokenType();
						}
						
						break;						
					}
				}
			}
			
			if (current != null)
				addPosition(current);
		}
		catch (PositionOverlapException e)
		{
		    //attempt to fix the problem by deleting all the partitions and reparitioning.
		    if (!fRecursionGuard)
		    {
	            // Recovers from overlapping positions by clearing everything and parsing the whole
	            // document once; the guard stops a second level.
	            removeAllPositionsFromDocument();
	            fRecursionGuard = true;
	            partition(0, fDocument.getLength());
	            fRecursionGuard = false;
		    }
		}
		
		buildLocalCache();
	    }
	}
	
    protected void addPosition(Partition current) throws PositionOverlapException
	{	
		// For BasicFlexDocument, null or zero-length partitions are skipped and addSafePosition's
		// PositionOverlapException goes up to partition's recovery, while category and location
		// errors are only logged.
		if(fDocument instanceof BasicFlexDocument)
		{
			try 
			{
				if (current != null && current.getLength() > 0)
				{
					((BasicFlexDocument)fDocument).addSafePosition(getDefaultCategory(),current);
				}
			} 
			catch (BadPositionCategoryException e) 
			{
				CommonPlugin.log("Could not add partition",e);
			} 
			catch (BadLocationException e) 
			{
				CommonPlugin.log("Could not add partition",e);
			}
		}
		else
		{
			try 
			{
				// On other documents every exception, overlaps included, is logged here, so
				// partition's recovery never runs for them.
				super.addPosition(current);
			} 
			catch (Exception e)
			{
				CommonPlugin.log("Could not add partition",e);
			}
		}
	}
	
	/**
	 * Expects the iterator to have just returned token and leaves it there. The result is the
	 * previous token's last character offset minus token's start (for example, 13 - 16 = -3), or
	 * the given adjust when token is first.
	 */
	private int caluculateAdjustment(ListIterator it, MXMLToken token, int adjust)
	{
		if (it.hasPrevious())
		{
			it.previous();
			
			if (it.hasPrevious())
			{
				Object previous = it.previous(); //the token before the current one
		
				Location location = ((MXMLToken)previous).getLocation();
				int endPosition = location.getStart() + (location.getEnd() - location.getStart()) - 1;
				adjust = endPosition - token.getLocation().getStart();
				
				it.next();
			}
			
			it.next();
		}
		return adjust;
	}
	
	private void handleExternalContentType (MXMLPartition current, String currentTag, MXMLPartition last, boolean isInline, boolean isDatabinding) throws PositionOverlapException
	{
		// Only the first handler that accepts the type is used; an MXMLPartitionFactory is first
		// told the tag name and the inline and data-binding flags.
		for (int i = 0; i < fHandlers.size(); i++)
			if (((IPartitionUpdater)fHandlers.get(i)).isHandledContentType(current.getTypeID()))
			{
				IPartitionUpdater handler = ((IPartitionUpdater)fHandlers.get(i));
				IPartitionFactory fac = handler.getPartitionFactory();
				
				if (fac instanceof MXMLPartitionFactory)
				{
					((MXMLPartitionFactory) fac).setCurrentTag(currentTag);
					((MXMLPartitionFactory) fac).setIsInline(isInline);
					((MXMLPartitionFactory) fac).setIsDataBinding(isDatabinding);
				}
				
				int start = current.getOffset();
				int end = start + current.getLength();

				// The handler's range is pulled back to the end of the last tag when that is
				// earlier: last ending at 40 and content at 45..60 gives partition(40, 60).
				if (last != null)
				{
					int tempStart = last.getOffset() + last.getLength(); 
					
					if (tempStart < start)
						start = tempStart;
				}
				
				handler.partition(start, end);

				return;
			}
		
		// With no handler, type 17 content is split by DataBindingScanner into "ae"/22 and "md"/17
		// parts; any other type is added unchanged.
		if (current.getTypeID() == 17)
		{
			DataBindingScanner bindingScanner = null;
			try
			{
				bindingScanner = new DataBindingScanner(current.getOffset(), fDocument.get(current.getOffset(), current.getLength()), new PartitionType(22, "ae"), new PartitionType(17, "md"));
				while (bindingScanner.hasNext())
				{
					MXMLPartition part = bindingScanner.nextPartition();
					part.setIsBeginningOfTag(false);
					part.setIsEndofTag(false);
					part.setTagName(currentTag);
					addPosition(part);
				}
			}
			catch (BadLocationException e)
			{
				MXMLPlugin.log("BadLocationException when handling Model data", e);
			}
		}
		else
			addPosition(current);
	}
	
	private MXMLPartition createPartition(int offset, String currentTag, boolean isBeginning, boolean isEnd, MXMLToken token, String contentType, int contentID)
	{
		Location loc = token.getLocation();
		// offset is the start of the parsed range, which turns the token's relative location into
		// a document offset.
		MXMLPartition current = new MXMLPartition(loc.getStart() + offset, loc.getEnd() - loc.getStart(), fCursor, contentType, contentID);
		current.setIsBeginningOfTag(isBeginning);
		current.setIsEndofTag(isEnd);
		current.setTagName(currentTag);
		return current;
	}
	
	public IRegion repartition(DocumentEvent event, int offset, int length) throws Exception
	{	
	    try
	    {
	        // Snapshots the current positions into fCache; if the category is missing, the
	        // requested region is returned without any partitioning.
	        fCache.setPositions(fDocument.getPositions("__flex_partitioner"));
	    } 
	    catch (BadPositionCategoryException e)
	    {
	        //the partition category is missing from the document.
	        return new Region(offset, length);
	    }
	    
		int ePos = event.fOffset;
		
		//check to see if the start of the damage is whitespace and if so move after it.
		if (fState.isDelete() || fState.isReplace())
			while ( ePos < fDocument.getLength() && Character.isWhitespace(fDocument.getChar(ePos)) && (ePos < event.fOffset + event.fLength))
				ePos++;
			
		Partition partition = fCache.findNearestPartition(ePos);
		
		if (partition == null)
		{
		    //just return a repartition of the entire document
		    removeAllPositionsFromDocument();
		    partition(0,fDocument.getLength());
		    buildLocalCache();
		    return new Region(0,fDocument.getLength());
		}
		
		RepartitionRange range = new RepartitionRange(0,-1,0,fCache.size()-1);
		
		// When a sub-updater owns the damaged partition, it repartitions the span after the
		// enclosing start tag itself, unless that span contains tags.
		for (int i = 0; i < fHandlers.size(); i++)
			if (((IPartitionUpdater) fHandlers.get(i)).isHandledContentType(partition.getTypeID()))
			{
				IPartitionUpdater handler = ((IPartitionUpdater) fHandlers.get(i));
				handler.updateState(fState);
				
				MXMLPartition start = findStartTag(partition.getOffset());
				int substart = start.getOffset() + start.getLength();
				int subend = fDocument.getLength();
				 
				if (((MXMLPartition)partition).isDataBinding()) //data binding partitions are repartitioned below
					break;
				
				// For inline content the span runs from the start tag to the next cached partition
				// this updater accepts.
				if (((MXMLPartition)partition).isInline())
				{
					for (int t = partition.getPartitionIndex(); t < fCache.size(); t++)
					{
						MXMLPartition candidate = (MXMLPartition) fCache.get(t);
						if (candidate != null && isHandledContentType(candidate.getTypeID()))
						{
							subend = ((Partition) fCache.get(t)).getOffset();
							substart = start.getOffset();
							break;
						}
					}
				}
				else
				{
					// For block content the span ends at the end tag shifted by the changed
					// length, or at the document end if the found partition is not type 14.
					MXMLPartition end = findEndTag(partition.getOffset());
					subend = end.getOffset() + fState.getChangedLength(event);

					if (end.getTypeID() != 14)
						subend = fDocument.getLength();
				} 
				
                ((MXMLPartitionFactory) handler.getPartitionFactory()).setIsInline(((MXMLPartition)partition).isInline());
                try 
                {
                    handler.setCache(fDocument.getPositions("__flex_partitioner"));
                    if (fDocument.getLength() >= substart + (subend - substart) && subend > substart)
                    {
                        List list = fScanner.parseTokens(new StringReader(fDocument.get(substart, subend - substart)));
                        
                        // Any type 15 or 16 token in the span means tags were typed inside, so the
                        // handler loop is left with the end at the document length and the general
                        // path below runs.
                        if (list.size() > 0)
                        {
                            Iterator it = list.iterator();
                            boolean breakLoop = false;
                            while (it.hasNext() && !breakLoop)
                                switch (((MXMLToken)it.next()).getTokenType())
                                {                   
                                    case 15:
                                    case 16:
                                        breakLoop = true; //tags inside the region, skip the child check
                                        break;
                                }
                            
                            if (breakLoop)
                            {
                                range.end = fDocument.getLength();
                                break;
                            }
                        }
                    }
                    else
                    {
                        range.end = fDocument.getLength();
                        break;
                    }
                }
                catch (Exception e)
                {
                    MXMLPlugin.warn("Bad Location Exception when handling child types",e);
                    removeAllPositionsFromDocument();
                    partition(0, fDocument.getLength());
                    buildLocalCache();
                    return new Region(0, fDocument.getLength());
                }

				IRegion updateDocument = handler.repartition(event, substart, subend);
				buildLocalCache();
				return updateDocument;
			}
		
		
		MXMLPartition lastEndTag = null;
		
		// For changes longer than one character, the changed text is scanned. An open context tag,
		// or unbalanced comment or CDATA markers (pasting only "<!--" leaves commentCounter at 1),
		// force parsing to the document end.
		if (fState.getChangedLength(event) > 1)
		{
			List list = fScanner.parseTokens(new StringReader(fState.getChangedContent().toString()));
			Iterator it = list.iterator();
			boolean loop = true;
			int commentCounter = 0;
			int cdataCounter = 0;
			
			while (it.hasNext() && loop)
			{
				MXMLToken token = (MXMLToken) it.next();
				switch (token.getTokenType())
				{
					case 15:
						if (fManager.isContextTag(fDocument, token.getText()))
						{
							range.end = fDocument.getLength();
							loop = false;
						}
						break;

					case 23:
						commentCounter += 1;
						break;
					
					case 24:
						commentCounter -= 1;
						break;
					
					case 26:
						cdataCounter += 1;
						break;
					
					case 27:
						cdataCounter -= 1;
						break;
				}
			}
				
			if (range.end == -1 && (commentCounter != 0 || cdataCounter != 0))
				range.end = fDocument.getLength();
		}
		
		// Walks back until the start tag lies strictly before the damage, so the start tag being
		// edited is parsed again too.
		MXMLPartition lastTag = findStartTag(ePos);
		
		if (lastTag != null)
		{
			while (lastTag != null && lastTag.getOffset() >= ePos)
				lastTag = findStartTag(lastTag.getOffset() - 1);
		}
		
		if (lastTag != null)
		{
			range.start = lastTag.getOffset();
			range.startIndex = lastTag.getPartitionIndex();
		}
		
		if (fState.isReplace())
			range.end = fDocument.getLength();
		
		// A range.end of -1 means no rule has fixed the end yet. Cases 13 into 11/19/21 and those
		// into 14 fall through on purpose, each trying the next rule while the end is still open.
		findEnd:
		if (range.end == -1)
		{
			switch (partition.getTypeID())
			{
			case 23:
			case 24:
				range.end = fDocument.getLength();
				break findEnd;
				
			case 13:
				if (partition.getOffset() != ePos)
				{
					range.end = determineEndForTag(event, partition, range.end);
					if (range.end != -1)
						break findEnd;
				}
				
			case 11:
			case 19:
			case 21:
				if (range.end == -1)
				{
					// Checks the whole edited line: comment or CDATA markers, or a tag whose name
					// is a context tag or event, force parsing to the document end.
					IRegion line = fDocument.getLineInformationOfOffset(event.fOffset);
					String content = fDocument.get(line.getOffset(), line.getLength());

					if (fCommentOrCdata.matcher(content).find())
						range.end = fDocument.getLength();
					else if (fCommentOrCdataClose.matcher(content).find())
						range.end = fDocument.getLength();
					else if (fTag.matcher(content).find())
					{
						// Takes the first whitespace-free word of the trimmed line: "<mx:Script"
						// gives "mx:Script", and for "</mx:Script>" parseTagName returns null, so
						// parseCloseTagName gives "mx:Script".
						int i = 0;
						content = content.trim();
						while (i < content.length() && !Character.isWhitespace(content.charAt(i)))
							i++;
						
						String tagName;
						tagName = parseTagName(content.substring(0, i));
						if (tagName == null)
							tagName = parseCloseTagName(content.substring(0, i));

						if (fManager.isContextTag(fDocument, tagName) || fManager.isEvent(fDocument, tagName))
							range.end = fDocument.getLength();
					}
				}		

				if (range.end != -1)
					break findEnd;
			
			case 14:
				range.end = determineEndForTag(event, partition, range.end);
				if (range.end != -1)
					break findEnd;
				break;
				
			default:
				break;
			}
			
			//find the end tag at or after the changed partition.
			lastEndTag = findEndTag(partition.getOffset());
			if (lastEndTag == lastTag) //if we get the tag we've changed fetch the next one.
			{
				int pos = partition.getOffset() + partition.getLength() + 1;
				lastEndTag = findEndTag(pos);
			}
			
			if (lastEndTag == null)
			{
				range.end = fDocument.getLength();
				range.endIndex = fCache.size() -1;
			}
			else
			{
				range.end = lastEndTag.getOffset() + lastEndTag.getLength();
				range.endIndex = lastEndTag.getPartitionIndex();
			}
			
			int eventLength = event.fLength;
			
			// For inserts the changed length stands in for the event length.
			if (!fState.isDelete() && !fState.isReplace())
				if (event.fText.length() > 0)
					eventLength = fState.getChangedLength(event);
			
			// If that end tag lies before the end of the edit, or the partition is type 19, later
			// end tags are walked until one ends past the edit.
			if (range.end < event.fOffset + eventLength || partition.getTypeID() == 19)
			{
				MXMLPartition next = null;
				while (lastEndTag != null && lastEndTag.getOffset() + lastEndTag.getLength() < event.fOffset + eventLength)
				{
					//get the next end tag after the current one
					next = findEndTag(lastEndTag.getOffset() + lastEndTag.getLength() + 1);
					
					if (next == lastEndTag || next == null)
						break;
					
					lastEndTag = next;
				}
				
				if (next != null)
					lastEndTag = next;
				
				if (lastEndTag != null)
				{
					range.end = lastEndTag.getOffset() + lastEndTag.getLength();
					range.endIndex = lastEndTag.getPartitionIndex();
				}
			}
		}
		
        //ensure cursor value from partition lower than or equal to the start of damage.
        fCursor = ((IPartition)fCache.get(range.startIndex)).getPartitionIndex();
		
	    //update the indices of the positions due to the length of the event.
        fUpdater.update(event);
        
		// Offsets are re-read after the update so the range uses the shifted positions.
		if (lastTag != null) 
			range.start = lastTag.getOffset();
		if (lastEndTag != null)
			range.end = lastEndTag.getOffset() + lastEndTag.getLength();
		
		// Clamps an end that is past the document, still undecided, or before the start, to the
		// whole remaining document.
		if (range.end > fDocument.getLength() || range.end == -1 || range.end - range.start < 0)
		{
			range.end = fDocument.getLength();
			range.endIndex = fCache.size() -1;
		}
		
		// The cached partitions in the index range are removed before partition re-adds them, so
		// old and new positions don't overlap.
		for (int j = range.startIndex; j <= range.endIndex; j++)
			removePosition(fCache.get(j));
		
		partition(range.start, range.end);
		
		return new Region(range.start, range.end - range.start);
	}
	
	/**
	 * Returns the document length when a tag edit can change the tag structure, otherwise returns
	 * end unchanged. A tag at 100 named "mx:Script" counts as a name edit for event offsets up to
	 * 111.
	 */
	private int determineEndForTag(DocumentEvent event, Partition partition, int end)
	{
		try
		{
			if (partition instanceof MXMLPartition)
			{
				String newName = parseTagName(fDocument.get(partition.getOffset(), partition.getLength()));
				String oldName = ((MXMLPartition)partition).getTagName(); 
				
				if (((MXMLPartition)partition).getTagName() != null)
				{
					//If the change is at the tag name
					if (event.fOffset - 1 <= partition.getOffset() + ((MXMLPartition)partition).getTagName().length() + 1)
					{
						// If the tag partition reaches the document end, nothing follows it, so
						// the end is set to the document length without further checks.
						if (fDocument.getLength() > partition.getOffset() + partition.getLength())
						{
							if (fManager.isContextTag(event.fDocument, oldName) || fManager.isEvent(event.fDocument, oldName) || fManager.isContextTag(event.fDocument, newName) || fManager.isEvent(event.fDocument, newName))
								if (!oldName.equals(newName) || fTagPattern.matcher(fState.getChangedContent()).find() || fTagPattern.matcher(fState.getNewContent()).find())
									end = fDocument.getLength();
						}
						else
							end = fDocument.getLength();	
					}
					else // if we're in an open tag part
						if (fManager.isContextTag(event.fDocument, oldName) || fManager.isEvent(event.fDocument, oldName))
							if (fTagPattern.matcher(fState.getChangedContent()).find() || fTagPattern.matcher(fState.getNewContent()).find())
								end = fDocument.getLength();
				}
			}
		}
		catch (BadLocationException e)
		{
			end = fDocument.getLength();
		}
		
		return end;		
	}
	
	public MXMLPartition findStartTag(int offset)
	{
		// Looks up the cached partition for offset; if it does not begin a tag, walks backward,
		// writing each visited entry's cache index into it. When none is found it falls back to
		// the first cached partition, or null.
		Partition partition = fCache.binarySearch(0, fCache.size(), offset);
		if (partition != null)
		{		
			if (partition instanceof MXMLPartition)
				if (((MXMLPartition)partition).isBeginningOfTag())
					return (MXMLPartition) partition;
			
			for (int i = partition.getPartitionIndex() - 1; i >= 0 ; i--)
			{
				((IPartition)fCache.get(i)).setPartitionIndex(i);
				if (fCache.get(i) instanceof MXMLPartition)
					if (((MXMLPartition) fCache.get(i)).isBeginningOfTag())
						return (MXMLPartition) fCache.get(i);
			}
			
			if (fCache.get(0) instanceof MXMLPartition)
				return (MXMLPartition) fCache.get(0);
			
			return null;
		}
		return null;
	}
	
	public MXMLPartition findEndTag(int offset)
	{
		// Mirrors findStartTag, walking forward to a partition flagged as a tag end and falling
		// back to the last cached partition.
		Partition partition = fCache.binarySearch(0, fCache.size(), offset);
		if (partition != null)
		{
			if (partition instanceof MXMLPartition)
				if (((MXMLPartition)partition).isEndofTag())
					return (MXMLPartition)partition;
			
			for (int i = partition.getPartitionIndex() + 1; i < fCache.size(); i++)
			{
				((IPartition)fCache.get(i)).setPartitionIndex(i);
				if (fCache.get(i) instanceof MXMLPartition)
					if (((MXMLPartition)fCache.get(i)).isEndofTag())
						return (MXMLPartition)fCache.get(i);
			}
			
			if (fCache.get(fCache.size() -1) instanceof MXMLPartition)	
					return (MXMLPartition) fCache.get(fCache.size()-1);
			
			return null;
		}
		return null;
	}
	
    protected Partition createGenericPosition(int m)
    {
   		// Copies cached partition m with its tag flags and name cleared; types 23 and 24 are kept
   		// and every other type becomes 19.
   		MXMLPartition part = new MXMLPartition((MXMLPartition)fCache.get(m));
   		part.setIsBeginningOfTag(false);
   		part.setIsEndofTag(false);
   		part.setTagName("");
   		
   		switch (((MXMLPartition)fCache.get(m)).getTypeID())
   		{
   		    case 23:
   		        part.setTypeID(23);
   		        break;   		        
   		    case 24:
   		        part.setTypeID(24);
   		        break;
   		    default:
   		        part.setTypeID(19);
   		        break;
   		}
   		return part;   		
   	}
	
	/**
	 * Returns the name after an optional '<', cut at the first space, at a '/' past index 1, or at
	 * '>'. "<mx:Button label" gives "mx:Button" and "<br/>" gives "br". A '/' right after the
	 * first character (a close tag) or any exception gives null.
	 */
	protected String parseTagName(String tag)
	{
		try
		{
			if (tag != null)
			{
				int space = tag.indexOf(" ");
	
				int start = tag.indexOf("<") != -1 ? 1 : 0;

				int slash = tag.indexOf("/");
				
				if (slash == 1)
					return null;
				
				if (space != -1)
				{
					if (slash < space && slash > 1)
						space = slash;
					
					if (space == -1 || space < start)
						space = tag.length();
					return tag.substring(start, space).trim();
				} 
				else
				{
					int end = tag.indexOf(">");
					if (end == -1 || end < start)
						end = tag.length();
					if (end > slash && slash > 1)
						end = slash;
					return tag.substring(start, end).trim();
				}
			} 
			else
				return null;
		} 
		catch (Exception e) 
		{
			return null;
		}
	}
	
	protected String parseCloseTagName( String tag)
	{
		// Drops everything through the first '/' and parses the rest: "</mx:Box>" gives "mx:Box".
		// tag must not be null.
		int index = tag.indexOf("/");
		
		index = index == -1 ? 0 : index + 1;
		
		return parseTagName(tag.substring(index));
	}
	
	/**
	 * This updater has no partition factory of its own; only sub-updaters' factories are used.
	 */
	public IPartitionFactory getPartitionFactory() {	return null; }
	public void setPartitionFactory(IPartitionFactory fac) {}
	
	/**
	 * @see IPartitionUpdater#isHandledContentType(int)
	 */
	public boolean isHandledContentType(int contentId)
	{
		// Accepts 11 through 24, 26 and 27; 25 is not included.
		switch (contentId)
		{
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
				return true;
		}
		return false;
	}
	
	protected String getDefaultCategory()
	{
		return "__flex_partitioner";
	}
	
	/**
	 * partition and repartition both need the scanner, so neither can be used after this call.
	 */
	public void disconnectUpdater()
    {
        fHandlers.clear();
        fScanner = null;
    }
}
