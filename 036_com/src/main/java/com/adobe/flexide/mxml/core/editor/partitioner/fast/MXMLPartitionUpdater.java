/*
 * Splits an MXML document into typed MXMLPartition positions and keeps them current as the text is
 * edited. partition scans a text range into tokens and runs them through a state machine keyed on
 * token type. That state machine adds positions under the "__flex_partitioner" category and hands
 * content whose type ID a registered handler accepts to that handler's own partition call.
 * repartition answers a DocumentEvent by choosing a range, either bounded by nearby start and end
 * tag partitions or running to the document end, then removing those cached positions and
 * partitioning the range again. A namespace change only sets a flag, and the next repartition then
 * rebuilds everything.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.internal.parsing.TokenBase;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.PartitionScannerFactory;
import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.document.PositionOverlapException;
import com.adobe.flexide.editorcore.partitioner.AbstractPartitionUpdater;
import com.adobe.flexide.editorcore.partitioner.IPartition;
import com.adobe.flexide.editorcore.partitioner.IPartitionFactory;
import com.adobe.flexide.editorcore.partitioner.IPartitionUpdater;
import com.adobe.flexide.editorcore.partitioner.Partition;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

/**
 * Listens for namespace changes so that namespaceChanged can force the next repartition to rebuild
 * the whole document.
 */
public class MXMLPartitionUpdater extends AbstractPartitionUpdater implements INamespaceChangedListener {

	/**
	 * Flags carried from token to token within one partition pass. isEvent and isNamespace are set
	 * by a type 19 token and read by the type 21 token that follows. isComment follows type 23/24
	 * tokens, isCDATA follows type 26/27 tokens, and isTagOpen is true from a type 15 token until
	 * a type 17/18 token.
	 */
	private class StatusContext {
		boolean isEvent = false;
		boolean isNamespace = false;
		boolean isComment = false;
		boolean isCDATA = false;
		boolean isTagOpen = false;
	}
	
	/**
	 * Handlers are checked in registration order, and the first whose isHandledContentType accepts
	 * a type ID takes it, both in handleExternalContentType and in repartition.
	 */
	private ArrayList<IPartitionUpdater> fHandlers = new ArrayList<IPartitionUpdater>();
	/**
	 * Passed as the third constructor argument of every MXMLPartition built here; repartition sets
	 * it to the partition index of the first cached partition in the range being rebuilt.
	 */
	private int fCursor = 0;
	
	/**
	 * Matches any of '<', '>' or '/'; determineEndForTag tests changed and new text with it to see
	 * whether an edit may alter tag structure.
	 */
	private static final Pattern fTagPattern = Pattern.compile("<|>|/");
	/**
	 * Openers and closers of comments, CDATA and processing instructions; repartition extends to
	 * the document end when the edited line contains any of them.
	 */
	private static final Pattern fCommentOrCdata = Pattern.compile("<!--|<!\\[CDATA\\[|<\\?");
	private static final Pattern fCommentOrCdataClose = Pattern.compile("-->|\\]\\]>|\\?>");
	private static final Pattern fTag = Pattern.compile("<");
	/**
	 * Set to null by disconnectUpdater, so partition and repartition need a connected updater.
	 */
	private IPartitionScanner fScanner = PartitionScannerFactory.createScanner("mxml");
	/**
	 * True only while the fallback whole-document pass inside partition's catch runs, so a failure
	 * during that pass does not start another one.
	 */
	private boolean fRecursionGuard = false;
	/**
	 * Index in the document's position list of the last position added; -1 makes the next
	 * addPosition find its slot by search, and each later add goes to the following index.
	 */
	private int fLastIndex = -1;
	private boolean fNamespaceChanged = false;
	
	/**
	 * simple constructor for the updater.
	 * 
	 * @param document FLex document that this partitioner is running on.
	 */
	public MXMLPartitionUpdater( IFlexDocument document) {
		super();
		connectUpdater(document);
	}
	
	/**
	 * The partition cache.  
	 * 
	 * @return an array of positions.
	 */
	public Position[] getCache(){
		// Returns the positions held in fCache, which repartition reloads from the document's
		// "__flex_partitioner" positions before it works.
		return fCache.getPositions();
	}
	/**
	 * registers handlers.  this is for inline types and inline
	 * namespaces.
	 * 
	 * @param updater handler to register
	 */
	public void register(IPartitionUpdater updater){
		// Order matters: a handler registered earlier wins over a later one that accepts the same
		// type ID.
		fHandlers.add(updater);
	}
	/**
	 * Informs the updated that the namespaces have changed and that 
	 * a full total rebuild of the document is needed.
	 * 
	 * this will happen when a namespace is added or removed.
	 *
	 * @param document document that the namespaces were added to or removed from
	 */
	public void namespaceChanged(MXMLDocument document) {
		// Only flags the change; the rebuild happens lazily on the next repartition, which clears
		// the flag in a finally block.
		fNamespaceChanged = true;
	}
	/**
	 * Partitions a document from start offset to end offset.
	 * 
	 * this method is designed to run on a subsection of the document.  even though the partitioner
	 * may be already built.  this will produce a new section that will be inserted between the cache.
	 */
	public void partition( int start, int end )
	{	
		// The whole pass holds CMFactory's lock object, the same lock repartition and
		// determineEndForTag take around namespace lookups.
		synchronized (CMFactory.getLockObject()) {
			List<? extends ICMToken> list = new ArrayList<ICMToken>();
			try {
				// Only the start..end substring is scanned; createPartition adds start to each
				// token offset, so token offsets are treated as relative to that substring.
				list = fScanner.parseTokens(new StringReader(fDocument.get(start, end - start)), fDocument, start);
			} catch (BadLocationException e) {
				MXMLCorePlugin.warn("Incorrect offsets when attempting to parse.  Document has been rebuilt", e);
				// rebuild supplies tokens for the whole document, so start and end are widened to
				// 0..length to keep offsets aligned.
				list = rebuild();
				start = 0;
				end = fDocument.getLength();
			}
			
			// Reset so the first position added in this pass locates its slot with addSafePosition
			// instead of following a stale index.
			fLastIndex = -1;
			NamespaceRuleMap namespaceMap = MXMLPartitionerLookupManager.getManager().getNamespaceMap((IMXMLDataProvider)fDocument);
			ListIterator<? extends ICMToken> it = list.listIterator();
			String currentTag = null;
			StatusContext status = new StatusContext();
			// current is the partition being built and is added once it is complete; unclosed is a
			// body partition that grows until the matching close token; lastTag is the last
			// completed tag partition, and its end bounds element bodies and handler ranges.
			MXMLPartition current = null;
			MXMLPartition unclosed = null;
			MXMLPartition lastTag = null;
			int lastToken = 0;
			ICMToken token = null;
			PartitionType eventTagInfo = null;
			PartitionType contextTagInfo = null;
			// False while an open tag has context or event information whose body has not yet been
			// handed to handleExternalContentType.
			boolean hasBeenHandled = true;
			// Type IDs given to DataBindingScanner for attribute values: the first for binding
			// parts, the second for the remaining text.
			PartitionType innerAttrType = new PartitionType(229, "ae");
			PartitionType outerAttrType = new PartitionType(777, "aq");
			
			try
			{
				while (it.hasNext()) {
					// While a body is pending, tokens are consumed until a type 16 token whose
					// close name equals currentTag is followed by a type 17 token. Each earlier
					// token grows the body by its length plus the gap since the previous token:
					// tokens at [10,14) and [16,20) add 4 and then 6, giving 10.
					if (unclosed != null) {
						boolean loop = true;
						contextTagInfo = null;
						int lastOffset = 0;
						hasBeenHandled = true;
						while (it.hasNext() && loop) {
							token = it.next();
							switch (token.getType()) {
							case 16: {
								if (parseCloseTagName(token.getText()).equals(currentTag) && it.hasNext()) {
									token = it.next();
									if (token.getType() == 17) {
										handleExternalContentType(unclosed, currentTag, lastTag, false, false);
										unclosed = null;
										loop = false;
										// Two steps back and one forward leave token on the type
										// 16 close token, so the main switch below handles it
										// next.
										it.previous();
										it.previous();
										token = it.next();
									} else {
										it.previous();
									}
								}
								break;
							}
							}
							if (lastOffset != 0) {
								lastOffset = token.getStart() - lastOffset;
							}
							if (unclosed != null) {
								unclosed.adjustLength(token.getEnd() - token.getStart() + lastOffset);
							}
							lastOffset = token.getEnd();
						}
						// The tokens ran out without a matching close, so the body is stretched to
						// the document end and handed off anyway.
						if (loop) {
							if (unclosed != null && unclosed.offset + unclosed.length != fDocument.getLength()) {
								unclosed.length = (fDocument.getLength()) - unclosed.offset;
							}
							handleExternalContentType(unclosed, currentTag, lastTag, false, false);
							unclosed = null;
						}
					} else {
						token = it.next();
					}
					if (token == null)
					{
						continue;
					}
					switch (token.getType()) {
					case 15:
						lastTag = null;
						// Inside a pending context or event body with no tag open, the token is
						// retyped to 22, and the iterator steps back two and forward one so the
						// same token is read again as body text.
						if ((contextTagInfo != null) && !status.isTagOpen) {
							((TokenBase) token).setType(22);
							it.previous();
							it.previous();
							it.next();
							break;
						}
						if (current != null) {
							// A pending tag partition is flushed here unless the last
							// state-changing token was type 16.
							if (lastToken != 16) {
								addPosition(current);
								current = null;
							}
						}
						currentTag = parseTagName(token.getText());
						current = createPartition(start, currentTag, true, false, token, 343);
						lastToken = token.getType();

						// The tag must be loaded into the namespace map before its context and
						// event information is queried.
						namespaceMap.loadTag((IMXMLDataProvider)fDocument, currentTag);
						contextTagInfo = namespaceMap.getContextTypeInformation((IMXMLDataProvider)fDocument, currentTag);
						eventTagInfo = namespaceMap.getEventTagInformation((IMXMLDataProvider)fDocument, currentTag);
						hasBeenHandled = (contextTagInfo == null && eventTagInfo == null);
						
						status.isTagOpen = true;
						
						break;
					case 16: {
						int endOfLastTag = -1;
						if (current != null) {
							addPosition(current);
							current = null;
						}
						
						// Peeks at the following token without consuming it: a matching name
						// followed by type 17/18 clears the pending information, and the iterator
						// is stepped back afterwards.
						if (parseCloseTagName(token.getText()).equals(currentTag) && it.hasNext()) {
							ICMToken nextToken = it.next();
							switch (nextToken.getType()) {
							case 17:
							case 18:
								contextTagInfo = null;
								eventTagInfo = null;
								break;
							default:
								break;
							}
							it.previous();
						}
						if (contextTagInfo != null && status.isTagOpen) {
							contextTagInfo = null;
						}
						if (eventTagInfo != null  && status.isTagOpen) {
							eventTagInfo = null;
						}
						// With no pending information the token closes a tag; otherwise the else
						// branch replays it as body text.
						if (contextTagInfo == null && eventTagInfo == null) {
							if (lastTag != null) {
								endOfLastTag = lastTag.offset + lastTag.length;
							}
							current = createPartition(start, parseCloseTagName(token.getText()), false, true, token, 144);
							// The open tag had information but no body was handed off, for example
							// when no type 22 token came in between, so the text between the last
							// tag end and this close tag is handed off now with the context type.
							if (!hasBeenHandled) {
								PartitionType type = namespaceMap.getContextTypeInformation((IMXMLDataProvider)fDocument, currentTag);
								if (endOfLastTag != -1 && type != null) {
									handleExternalContentType(new MXMLPartition(endOfLastTag, current.offset - endOfLastTag, -1, type.id), currentTag, lastTag, false, false);
								}
								hasBeenHandled = true;
							}
							//find inline databinding.
							if (endOfLastTag != -1 && lastTag != null && namespaceMap.getContextTypeInformation((IMXMLDataProvider)fDocument, 
									lastTag.getTagName()) == null && 
									(namespaceMap.getEventTagInformation((IMXMLDataProvider)fDocument, lastTag.getTagName()) == null)) {
								try {
									DataBindingScanner bindingScanner = new DataBindingScanner(endOfLastTag, fDocument.get(endOfLastTag, current.offset - endOfLastTag), 
										new PartitionType(155, "s"), null);
									while (bindingScanner.hasNext()) {
										MXMLPartition part = bindingScanner.nextPartition();
										if (part.getTypeID() == 229) {
											handleExternalContentType(part, currentTag, lastTag, true, true);
										} else {
											part.setIsBeginningOfTag(false);
											part.setIsEndofTag(false);
											part.setTagName(currentTag);
											addPosition(part);
										}
									}
									
								} catch (BadLocationException e) {
									MXMLCorePlugin.log("BadLocationException during close tag handling", e);
								} catch(PositionOverlapException poe) {
									// overlapping positions are skipped.
								}
							}
							lastTag = null;
							lastToken = token.getType();
						} else {
							((TokenBase) token).setType(22);
							it.previous();
							it.previous();
							it.next();
						}
						break;
					}
					case 17:
					case 18:
						status.isTagOpen = false;
						// Closes the current tag partition and extends it over the gap and this
						// token (see caluculateAdjustment); "/>" needs one more character. After a
						// type 21 value, a new 343 partition reaches back from this token to the
						// value's closing quote.
						if ((lastToken == 19) || (lastToken == 15) || (lastToken == 16)) {
							if (current != null) {
								int adjust = caluculateAdjustment(it, token, 1);
								current.adjustLength(Math.abs(adjust));
								if (token.getText().equals("/>")) {
									current.adjustLength(1);
								}
								addPosition(current);
								lastTag = current;
								current = null;
							}
						} else if (lastToken == 21) {
							current = createPartition(start, currentTag, false, false, token, 343);
							int adjust = -1;
							adjust = caluculateAdjustment(it, token, adjust);
							current.adjustOffset(adjust);
							current.adjustLength(Math.abs(adjust));
							addPosition(current);
							lastTag = current;
							current = null;
						}
						
						// A type 18 token always ends the pending state; a type 17 token keeps it
						// only while the namespace map still reports information for currentTag.
						if (contextTagInfo != null) {
							if (token.getType() == 18 || namespaceMap.getContextTypeInformation((IMXMLDataProvider)fDocument, currentTag) == null) {
								hasBeenHandled = true;
								contextTagInfo = null;
							}
						}
						if (eventTagInfo != null) {	
							if (token.getType() == 18 || namespaceMap.getEventTagInformation((IMXMLDataProvider)fDocument, currentTag) == null) {
								eventTagInfo = null;
								hasBeenHandled = true;
							}
						}
						break;

					case 19:
						// The xmlns check runs only when the attribute is not an event, so an
						// event attribute keeps isNamespace from the previous reset.
						status.isEvent = namespaceMap.isValidEventName((IMXMLDataProvider)fDocument, currentTag, token.getText());
						if (!status.isEvent) {
							status.isNamespace = token.getText().startsWith("xmlns");
						}
						if (lastToken == 15) {
							// Extends the open tag partition over the gap and the attribute: with
							// the tag ending at 12 and the attribute at [13,17), the adjustment is
							// 11-13 = -2, so 4+2-1 = 5 and the tag now ends at 17.
							int adjust = (token.getEnd() - token.getStart() + Math.abs(caluculateAdjustment(it, token, 1))) - 1;
							if (current != null) {
								current.adjustLength(adjust);
							}
						} else {
							boolean lastWasString = false;
							int adjust = 0;
							if (current != null) {
								addPosition(current);
								current = null;
							}
							// After a value, the new attribute partition is pulled back over the
							// gap so it starts at the previous value's closing quote.
							if (lastToken == 21) {
								lastWasString = true;
								adjust = caluculateAdjustment(it, token, adjust);
							}
							current = createPartition(start, currentTag, false, false, token,
									343);
							if (lastWasString) {
								current.adjustLength(Math.abs(adjust));
								current.adjustOffset(adjust);
							}
						}
						lastToken = token.getType();
						break;

					case 20:
						if (lastToken == 19 || lastToken == 15) {
							if (current != null) {
								int adjust = caluculateAdjustment(it, token, 1);
								current.adjustLength(Math.abs(adjust));
							}
						}
						break;

					// Value tokens include their quotes, so partitions start one character in and
					// are two shorter. Event attributes get 229 and go to handlers, xmlns
					// attributes get 277 and are added directly, and all others get 777 and are
					// scanned for bindings.
					case 21: {
						if (current != null) {
							current.adjustLength(1);
							addPosition(current);
							current = null;
						}
						int typeID = status.isEvent ? 229 : 777;
						if (status.isNamespace) {
							typeID = 277;
						}
						
						if (typeID == 777) {
							DataBindingScanner bindingScanner = new DataBindingScanner(token.getStart() + start + 1, 
									token.getText().substring(1, token.getText().length() - 1), innerAttrType, outerAttrType);
							// In a double-quoted value the scanner is told that single quotes are
							// the inner quote character.
							if (token.getText().charAt(0) == '\"') {
								bindingScanner.setInnerQuote('\'');
							}
							while (bindingScanner.hasNext()) {
								MXMLPartition part = bindingScanner.nextPartition();
								if (part.getTypeID() == 229) {
									handleExternalContentType(part, currentTag, lastTag, true, true);
								} else {
									part.setIsBeginningOfTag(false);
									part.setIsEndofTag(false);
									part.setTagName(currentTag);
									addPosition(part);
								}
							}
						} else if (typeID == 229) {
							handleExternalContentType(new MXMLPartition(
									token.getStart() + start + 1,
									(token.getEnd() - token.getStart()) - 2, fCursor,
									typeID), currentTag, lastTag, true, false);
						} else {
							current = new MXMLPartition(token.getStart() + start
									+ 1, (token.getEnd() - token.getStart()) - 2,
									fCursor, typeID);
							current.setIsBeginningOfTag(false);
							current.setIsEndofTag(false);
							current.setTagName(currentTag);
							addPosition(current);
							current = null;
						}
						status.isEvent = false;
						status.isNamespace = false;
						lastToken = token.getType();
						break;
					}
					case 22:
						int adjust = 0;
						// In CDATA the body partition starts 9 characters before the token and is
						// 9 longer.
						if (status.isCDATA) {
							adjust = 9;
						}
						// Comment text becomes a 111 partition. Otherwise pending context or event
						// information opens an unclosed body with that information's id, and CDATA
						// text alone becomes 333. Any other type 22 token adds nothing.
						if (status.isComment) {
							if (current != null) {
								addPosition(current);
								current = null;
							}
							current = createPartition(start, currentTag, false, false, token, 111);
							addPosition(current);
							current = null;
							lastToken = token.getType();
						}
						else if (contextTagInfo != null) {
							unclosed = new MXMLPartition(token.getStart() + start - adjust,
										(token.getEnd() - token.getStart() + adjust), fCursor, contextTagInfo.id);
							unclosed.setIsBeginningOfTag(false);
							unclosed.setIsEndofTag(false);
							unclosed.setTagName(currentTag);
							lastToken = token.getType();
							current = null;
						} else if (eventTagInfo != null) {
							unclosed = new MXMLPartition(token.getStart() + start - adjust,
									(token.getEnd() - token.getStart() + adjust), fCursor, eventTagInfo.id);
							unclosed.setIsBeginningOfTag(false);
							unclosed.setIsEndofTag(false);
							unclosed.setTagName(currentTag);
							lastToken = token.getType();
							current = null;
						} else if (status.isCDATA) {
							if (current != null) {
								addPosition(current);
								current = null;
							}
							current = createPartition(start, currentTag, false, false, token, 333);
							lastToken = token.getType();
							
						}
						break;

					case 23:
					case 24: {
						// Outside a context body these become 244 partitions, marked as a tag
						// beginning for 23 and a tag end for 24; inside one they are replayed as
						// body text.
						if (contextTagInfo == null) {
							status.isComment = token.getType() == 23;
							if (current != null) {
								addPosition(current);
								current = null;
							}
							if (token.getType() == 23) {
								current = createPartition(start, currentTag, true, false, token, 244);
							} else {
								current = createPartition(start, currentTag, false, true, token, 244);
							}
							lastToken = token.getType();
							lastTag = current;
							break;
						} 
						((TokenBase) token).setType(22);
						it.previous();
						it.previous();
						it.next();
						break;
					}
					case 25:
						if (current != null) {
							addPosition(current);
							current = null;
						}
						current = createPartition(start, currentTag, false, false, token, 25);
						lastToken = token.getType();
						break;
					case 26:
					case 27: {
						// A pending body with no tag open absorbs these as text. With a tag open,
						// the pending information is dropped instead and the token becomes a 233
						// boundary partition.
						if ((contextTagInfo != null || eventTagInfo != null) && !status.isTagOpen) {
							((TokenBase) token).setType(22);
							it.previous();
							it.previous();
							it.next();
							break;
						}
						status.isCDATA = token.getType() == 26;

						if (status.isTagOpen) {
							contextTagInfo = null;
							eventTagInfo = null;
							hasBeenHandled = true;
						}
						if (current != null) {
							addPosition(current);
							current = null;
						}
						if (token.getType() == 26) {
							current = createPartition(start, currentTag, true, false, token, 233);
						} else {
							current = createPartition(start, currentTag, false, true, token, 233);
						}
						lastToken = token.getType();
						lastTag = current;
						break;
					}
					}
				}
				// The last partition is still pending when the tokens run out.
				if (current != null) {
					addPosition(current);
				}
			}
			catch (Exception e) {
				// Every failure other than an overlap is logged. All positions are then removed
				// and the whole document is partitioned once, with the guard set so that a failure
				// there is not retried.
				if (!(e instanceof PositionOverlapException)) {
					GlobalLog.log("unexpected partitioning error");
				}
				// avoid runaway recursion.
				if (!fRecursionGuard) {
					removeAllPositionsFromDocument();
					fRecursionGuard = true;
					partition(0, fDocument.getLength());
					fRecursionGuard = false;
				}
			}
			
			buildLocalCache();
		}
	}
	@Override
	protected void addPosition(Partition current) throws PositionOverlapException {
		if (fDocument instanceof BasicFlexDocument) {
			try {
				if (current != null && current.length > 0) {
					if (fLastIndex == -1) {
						fLastIndex = ((BasicFlexDocument)fDocument).addSafePosition(getDefaultCategory(), current);
					} else {
						fLastIndex++;
						((BasicFlexDocument)fDocument).addSequentialPosition(getDefaultCategory(), current, fLastIndex);
					}
				}
			} catch (BadPositionCategoryException e) {
				GlobalLog.log("Could not add partition", e);
			} catch (BadLocationException e) {
				GlobalLog.log("Could not add partition", e);
			}
		}
		else {
			try {
				super.addPosition(current);
			}
			catch (Exception e) {
				GlobalLog.log("Could not add partition", e);
				
			}
		}
	}

	/**
	 * this method helps calculates adjustments for whitespace before or 
	 * after atributes
	 *
	 * @param it tokenizer
	 * @param token current token
	 * @param adjust amount to adjust by.
	 * @return the computed adjustment, or the given one if there is no preceding token.
	 */
	private int caluculateAdjustment(ListIterator<? extends ICMToken> it, ICMToken token, int adjust) {
		// The first previous() returns token itself and the second returns the token before it;
		// the two next() calls restore the iterator. The result is prevEnd-1 minus token start: a
		// previous token ending at 20 and a token at 22 give -3, whose absolute value covers the
		// gap plus one character. With no earlier token, adjust is returned unchanged.
		if (it.hasPrevious()) {
			it.previous();
			if (it.hasPrevious()) {
				ICMToken pToken = it.previous();
				int endPosition = pToken.getStart() + (pToken.getEnd() - pToken.getStart()) - 1;
				adjust = endPosition - token.getStart();
				it.next();
			}
			it.next();
		}
		return adjust;
	}
	/**
	 * this method delegates content types to the correct inline handlers.
	 *
	 * @param current the current partition that the method is working on.
	 * @param currentTag tag that we are dealing with inside.
	 * @param last the last partition that we worked on.
	 * @param isInline specifies that we are dealing with an inline partition
	 * @param isDatabinding specifies that we are dealing with an databinding type partition
	 * @throws PositionOverlapException 
	 */
	private void handleExternalContentType(MXMLPartition current, String currentTag, MXMLPartition last, boolean isInline, boolean isDatabinding) throws PositionOverlapException, BadPositionCategoryException {
			// The first matching handler gets a factory set up for this tag and mode, and
			// partitions from the earlier of the body start and the end of the last tag.
			// fLastIndex then grows by the number of positions the handler added, for example 40
			// before and 43 after gives +3, so later sequential adds land after them.
			for (int i = 0; i < fHandlers.size(); i++) {
				if (fHandlers.get(i).isHandledContentType(current.getTypeID())) {
					IPartitionUpdater handler = fHandlers.get(i);
					IPartitionFactory factory = handler.getPartitionFactory();
					if (factory instanceof MXMLPartitionFactory) {
						((MXMLPartitionFactory)factory).setCurrentTag(currentTag);
						((MXMLPartitionFactory)factory).setIsInline(isInline);
						((MXMLPartitionFactory)factory).setIsDataBinding(isDatabinding);
					}
					int start = current.offset;
					int end = start + current.length;
					if (last != null) {
						int tempStart = last.offset + last.length;
						if (tempStart < start) {
							start = tempStart;
						}
					}
					// The cast requires fDocument to be a BasicFlexDocument whenever a handler
					// accepts the type.
					int size = ((BasicFlexDocument)fDocument).getNumberOfPositions(getDefaultCategory());
					handler.partition(start, end);
					size = ((BasicFlexDocument)fDocument).getNumberOfPositions(getDefaultCategory()) - size;
					fLastIndex += size;
					return;
				}
			}
			// With no handler, type 177 content is split by DataBindingScanner into 229 and 177
			// parts that are added directly; any other type is added whole.
			if (current.getTypeID() == 177) {
				
				try {
					DataBindingScanner bindingScanner = new DataBindingScanner(current.getOffset(), fDocument.get(current.getOffset(), 
							current.getLength()), new PartitionType(229, "ae"), 
							new PartitionType(177, "md"));
					while (bindingScanner.hasNext()) {
						MXMLPartition part = bindingScanner.nextPartition();
						part.setIsBeginningOfTag(false);
						part.setIsEndofTag(false);
						part.setTagName(currentTag);
						addPosition(part);
					}
				} catch (BadLocationException e) {
					MXMLCorePlugin.log("BadLocationException when handling Model data", e);
					
				}
			}
			else {
				addPosition(current);
			}
	}

	/**
	 * factory method for creating partitions.  only use MXMLPartition for MXML.
	 * this is needed for inline content handling.
	 * 
	 * @param start offset of document we are starting from.
	 * @param currentTag a string that holds the currentTag name.
	 * @param isBeginning is this the beginning of a tag.
	 * @param isEnd if this is the end of a tag.
	 * @param token token that we are acting on.
	 * @param contentID content type of the partition.
	 * @return partition object created.
	 */
	private MXMLPartition createPartition(int start, String currentTag, boolean isBeginning,
			boolean isEnd, ICMToken token, int contentID) {
		
		// Token offsets are made absolute with the base offset: base 100 and a token at [5,9) give
		// offset 105 and length 4.
		MXMLPartition current = new MXMLPartition(token.getStart() + start, token.getEnd() - token.getStart() , fCursor, contentID);
		current.setIsBeginningOfTag(isBeginning);
		current.setIsEndofTag(isEnd);
		current.setTagName(currentTag);
		return current;
	}
	/**
	 * updates the partition cache after a document change.
	 * 
	 * this method must efficently build and update the partition cache eventually to match
	 * what it would look like after going throw the various stages of {@link #partition(int, int)}
	 * 
	 * @param event document event being passed from the main listener
	 * @param min the earliest offset that we impacted.
	 * @param max the last offset that we impacted.
	 * 
	 */
	public IRegion repartition(DocumentEvent event, int min, int max) throws Exception {

		// Nothing is partitioned during a compound operation; an empty region is returned.
		if (isInCompoundOperation()) {
			return new Region(0, 0);
		}
		try {
			// The local cache is reloaded from the document's positions so that lookups below see
			// the current offsets.
			fCache.setPositions(fDocument.getPositions("__flex_partitioner"));
		} catch (BadPositionCategoryException e) {
			return new Region(min, max);
		}
		
		if (fNamespaceChanged) {
			try
			{
				removeAllPositionsFromDocument();
				partition(0, fDocument.getLength());
				buildLocalCache();
				return new Region(0, fDocument.getLength());

			} finally
			{
				fNamespaceChanged = false;
			}
		}
		// A replace with post length 0 whose pre length equals max is handled as a full rebuild.
		if (fState.isReplace() && fState.getPostLength() == 0 && fState.getPreLength() == max) {
			removeAllPositionsFromDocument();
			partition(0, fDocument.getLength());
			buildLocalCache();
			return new Region(0, fDocument.getLength());
		}
		
		int eventOffset = event.fOffset;
		// For deletes and replaces, leading whitespace within the event span is skipped: offset
		// 10, length 3 and spaces at 10 and 11 look up the partition at 12.
		if (fState.isDelete() || fState.isReplace()) {
			while ((eventOffset < fDocument.getLength()) && Character.isWhitespace(fDocument.getChar(eventOffset)) 
					&& eventOffset < event.fOffset + event.fLength) {
			    eventOffset++;
			}
		}
		Partition partition = fCache.findNearestPartition(eventOffset);
		// No nearby partition to anchor on, so the whole document is rebuilt.
		if (partition == null) {
			
			removeAllPositionsFromDocument();
			partition(0, fDocument.getLength());
			buildLocalCache();
			return new Region(0, fDocument.getLength());
		}
		 
		// end = -1 marks "no end chosen yet"; several steps below test for it.
		RepartitionRange range = new RepartitionRange(0, -1, 0, fCache.size() - 1);

		
		// If a handler owns the edited partition and it is not a binding part, the handler
		// repartitions a subrange. The subrange starts after the enclosing start tag and ends
		// either at the next partition of a type this updater handles (inline content, starting at
		// the start tag) or at the enclosing end tag plus the changed length, and at the document
		// end when that tag is not type 144.
		for (int i = 0; i < fHandlers.size(); i++) {
			if (fHandlers.get(i).isHandledContentType(partition.getTypeID())) {
				IPartitionUpdater handler = fHandlers.get(i);
				handler.updateState(fState);
				MXMLPartition findStartTag = findStartTag(partition.offset);
				int substart = findStartTag.offset + findStartTag.length;
				int subend = fDocument.getLength();
				if (!((MXMLPartition)partition).isDataBinding()) {
					if (((MXMLPartition)partition).isInline()) {
						for (int t = partition.getPartitionIndex(); t < fCache.size(); t++) {
							MXMLPartition candidate = ((MXMLPartition)fCache.get(t));
							if (candidate != null && isHandledContentType(candidate.getTypeID())) {
								subend = fCache.get(t).offset;
								substart = findStartTag.offset;
								break;
							}
						}
					} else {
						MXMLPartition findEndTag = findEndTag(partition.offset);
						subend = findEndTag.offset + fState.getChangedLength(event);
						
						if (findEndTag.getTypeID() != 144) {
							subend = fDocument.getLength();
						}
					}
					((MXMLPartitionFactory)handler.getPartitionFactory()).setIsInline(((MXMLPartition)partition).isInline());
					try {
						
						handler.setCache(fDocument.getPositions("__flex_partitioner"));
						// If the subrange is empty or runs past the document, or its text holds a
						// type 15 or 16 token, the handler is skipped; range.end becomes the
						// document length and the general path below runs.
						if (fDocument.getLength() >= (substart + (subend - substart)) && subend > substart  ) {
							List<? extends ICMToken> list = fScanner.parseTokens(new StringReader(fDocument.get(substart, (subend - substart))), fDocument, substart);
							if (list.size() > 0) {
								Iterator<? extends ICMToken> it = list.iterator();
								boolean breakLoop = false;

								while (it.hasNext() && !breakLoop) {
									ICMToken token = it.next();
									switch (token.getType()) {
									case 15:
									case 16:
										breakLoop = true;
										break;
									}
								}
								if (breakLoop) {
									range.end = fDocument.getLength();
									break;
								}
							}
						} else {
							range.end = fDocument.getLength();
							break;
						}
					} catch (Exception e) {
						MXMLCorePlugin.warn("Bad Location Exception when handling child types", e);
						removeAllPositionsFromDocument();
						partition(0, fDocument.getLength());
						buildLocalCache();
						return new Region(0, fDocument.getLength());
					}
					IRegion updateDocument = handler.repartition(event, substart, subend);
					buildLocalCache();
					return updateDocument;
				}
				break;
			}
		}
		
		MXMLPartition findEndTag = null;
		MXMLPartition findStartTag = null;

		// Text that is not a single character is scanned: a type 15 token naming a context tag, or
		// unbalanced 23/24 or 26/27 counts (say one 23 and no 24), extend the range to the
		// document end.
		if (fState.getChangedLength(event) != 1) {
			List<? extends ICMToken> list = fScanner.parseTokens(new StringReader(fState
					.getChangedContent().toString()), fDocument, 0);
			Iterator<? extends ICMToken> it = list.iterator();
			boolean loop = true;
			int commentCounter = 0;
			int cdataCounter = 0;
			while (it.hasNext() && loop) {
				ICMToken token = it.next();
				switch (token.getType()) {
				case 15:
					synchronized (CMFactory.getLockObject()) {
						if (MXMLPartitionerLookupManager.getManager().isContextTag((IMXMLDataProvider)fDocument, token.getText())) {
							range.end = fDocument.getLength();
							loop = false;
						}
					}
					break;
				case 23:
					commentCounter++;
					break;
				case 24:
					commentCounter--;
					break;
				case 26:
					cdataCounter++;
					break;
				case 27:
					cdataCounter--;
				}
			}
			if (range.end == -1 && (commentCounter != 0 || cdataCounter != 0)) {

				range.end = fDocument.getLength();
			}
		}
		findStartTag = findStartTag(eventOffset);
		if (findStartTag != null) {
			// Walks back until the start tag begins strictly before the edit offset.
			while (findStartTag != null && findStartTag.offset >= eventOffset) {
				findStartTag = findStartTag(findStartTag.offset - 1);
			}
		}

		if (findStartTag != null) {
			range.start = findStartTag.offset;
			range.startIndex = findStartTag.getPartitionIndex();
		}

		// Position offsets are updated by fUpdater before the end is chosen for a replace, after
		// it for other edits that are not deletes, and immediately for a delete.
		if (!fState.isDelete()) {
			if (fState.isReplace()) {
				fUpdater.update(event);
			}
			// The switch deliberately falls through. 244 and 233 go to the document end. 343 first
			// tries determineEndForTag unless the edit is at the partition start. The 19/111/333
			// line checks then follow, and finally 144 tries determineEndForTag.
			found: if (range.end == -1) {
				switch (partition.getTypeID()) {
				case 244:
				case 233:
					range.end = fDocument.getLength();
					break found;
				case 343:
					if (partition.offset != eventOffset) {
						range.end = determineEndForTag(event, partition, range.end);
						if (range.end != -1) {
							break found;
						}
					}
				case 19:
				case 111:
				case 333:
					if (range.end == -1) {
						IRegion line = fDocument.getLineInformationOfOffset(event.fOffset);
						String content = fDocument.get(line.getOffset(), line.getLength());
						// A line containing an opener or closer of a comment, CDATA or processing
						// instruction extends the range to the document end.
						if (fCommentOrCdata.matcher(content).find()) {
							range.end = fDocument.getLength();
						} else if (fCommentOrCdataClose.matcher(content).find()) {
							range.end = fDocument.getLength();
						} else if (fTag.matcher(content).find()) {
							int counter = 0;
							content = content.trim();
							// Takes the first word of the trimmed line: "<x:Foo>" is one word and
							// parseTagName gives "x:Foo". A null from parseTagName means a close
							// tag, so parseCloseTagName is tried.
							while (counter < content.length() && !Character.isWhitespace(content.charAt(counter))) {
								counter++;
							}								
							String tagName = parseTagName(content.substring(0, counter));
							if (tagName == null) {
								tagName = parseCloseTagName(content.substring(0, counter));
							}
							synchronized (CMFactory.getLockObject()) {
								if (MXMLPartitionerLookupManager.getManager().isContextTag((IMXMLDataProvider)fDocument, tagName) || 
										MXMLPartitionerLookupManager.getManager().isEvent((IMXMLDataProvider)fDocument, tagName)) {
									range.end = fDocument.getLength();
									break found;
								}
							}
						}
					}  if (range.end != -1) {
						break found;
					}
				case 144:
					range.end = determineEndForTag(event, partition, range.end);
					if (range.end != -1) {
						break found;
					}

				default:
					break;
				}
			}
			// With no end chosen, the range runs to the nearest end tag after the edited
			// partition. A hit equal to the start tag is retried past the partition, and no hit
			// means the document end.
			if (range.end == -1) {
				findEndTag = findEndTag(partition.offset);
				// guard against finding the start tag again as the end tag.
				if (findEndTag == findStartTag) {
					int pos = partition.offset + partition.length + 1;
					findEndTag = findEndTag(pos);
				}
				if (findEndTag == null) {
					range.end = fDocument.getLength();
					range.endIndex = fCache.size() - 1;
				} else {

					range.end = findEndTag.offset + findEndTag.length;
					range.endIndex = findEndTag.getPartitionIndex();
				}
				int eventLength = event.fLength;
				if (!fState.isDelete() && !fState.isReplace()
						&& event.fText.length() > 0) {
					eventLength = fState.getChangedLength(event);
				}
				// If the range stops before the edit ends, or the partition is type 19, later end
				// tags are walked until one reaches past the edit, stopping on a repeat or null.
				if (range.end < (event.fOffset + eventLength) || partition.getTypeID() == 19) {
					while (findEndTag != null && findEndTag.offset + findEndTag.length < event.fOffset + eventLength) {
						MXMLPartition guard = findEndTag(findEndTag.offset + findEndTag.length + 1);
						if (guard == findEndTag || guard == null) {
							break;
						}
						findEndTag = guard;
					}

					if (findEndTag != null) {
						range.end = findEndTag.offset + findEndTag.length;
						range.endIndex = findEndTag.getPartitionIndex();
					}
				}
			}
			if (!fState.isReplace()) {
				fUpdater.update(event);
			}
		} else {
			fUpdater.update(event);
		}

		fCursor = ((IPartition) fCache.get(range.startIndex))
				.getPartitionIndex();
		if (findStartTag != null) {
			range.start = findStartTag.offset;
		}
		if (findEndTag != null) {
			range.end = findEndTag.offset + findEndTag.length;
		}
		
		// An end that is still unset, beyond the document or before the start is widened to the
		// document end and the last cache index.
		if ((range.end > fDocument.getLength() || range.end ==  -1) || range.end - range.start < 0) {
			range.end = fDocument.getLength();
			range.endIndex = fCache.size() - 1;
		}
		
		// Cached positions startIndex through endIndex inclusive are removed before the range is
		// partitioned again; the returned region is an offset and a length.
		removePositions(range.startIndex, range.endIndex + 1);
		partition(range.start, range.end);

		return new Region(range.start, range.end - range.start);
	}
	
	/**
	 * super rough recalculation of where the nearest tag will appear.
	 * @param event document event being passed from the main listener
	 * @param partition partition that was edited.
	 * @param end current end position.
	 * @return end position of where the parition will most likely end
	 */
	private int determineEndForTag(DocumentEvent event, Partition partition, int end) {
		try
		{
			// Compares the name now in the partition's text with the stored name; the result is
			// the document length when the edit may change which tag is context or event content,
			// and end unchanged otherwise.
			if (partition instanceof MXMLPartition) {
				String newName = parseTagName(fDocument.get(partition.offset, partition.length));
				String oldName = ((MXMLPartition)partition).getTagName();
				if (((MXMLPartition)partition).getTagName() != null) {
					// Edits near the name count: for a partition at 100 with name "x:Foo", any
					// event offset up to 107 passes, since 106 <= 100+5+1.
					if (event.fOffset - 1 <= partition.offset + ((MXMLPartition)partition).getTagName().length() + 1) {
						synchronized (CMFactory.getLockObject()) {
							NamespaceRuleMap nm = MXMLPartitionerLookupManager.getManager().getNamespaceMap((IMXMLDataProvider)fDocument);
							// A partition that reaches the document end always extends the range
							// to the document end.
							if (fDocument.getLength() > partition.offset + partition.length) {
								
								if ((nm.isContextTag((IMXMLDataProvider)fDocument, oldName) || nm.isEvent((IMXMLDataProvider)fDocument, oldName)) || 
										(nm.isContextTag((IMXMLDataProvider)fDocument, newName) || nm.isEvent((IMXMLDataProvider)fDocument, newName))) {
									if (!oldName.equals(newName) || fTagPattern.matcher(fState.getChangedContent()).find() || fTagPattern.matcher(fState.getNewContent()).find()) {
										end = fDocument.getLength();
									}
								}
							} else {
								end = fDocument.getLength();
							}
						}
					} else {
						// An edit past the name matters only when the old name is a context or
						// event tag and the changed or new text contains '<', '>' or '/'.
						synchronized (CMFactory.getLockObject()) {
							NamespaceRuleMap nm = MXMLPartitionerLookupManager.getManager().getNamespaceMap((IMXMLDataProvider)fDocument);
							if ((nm.isContextTag((IMXMLDataProvider)fDocument, oldName) || nm.isEvent((IMXMLDataProvider)fDocument, oldName))) {
								if (fTagPattern.matcher(fState.getChangedContent()).find() || fTagPattern.matcher(fState.getNewContent()).find()) {
									end = fDocument.getLength();
								}
							}
						}
					}	
				}
			}
			return end;
		}
		catch (BadLocationException e)
		{
			return fDocument.getLength();
		}

	}

	public MXMLPartition findStartTag(int offset) {
		// Returns the search hit if it begins a tag, otherwise the nearest earlier partition that
		// does, renumbering the indexes it passes. It falls back to the first cache entry, and
		// returns null when the search finds nothing.
		Partition partition = fCache.binarySearch(0, fCache.size(), offset);
		if (partition != null) {
			if (partition instanceof MXMLPartition && ((MXMLPartition) partition).isBeginningOfTag()) {
				return (MXMLPartition) partition;
			} else {
				for (int i = partition.getPartitionIndex() - 1; i >= 0; i--) {
					((IPartition)fCache.get(i)).setPartitionIndex(i);
					if (fCache.get(i) instanceof MXMLPartition && ((MXMLPartition) fCache.get(i)).isBeginningOfTag()) {
						return (MXMLPartition) fCache.get(i);
					}
				}

				if (fCache.get(0) instanceof MXMLPartition) {
					return (MXMLPartition) fCache.get(0);
				}
			}
		}
		return null;
	}

	public MXMLPartition findEndTag(int offset) {
		// Mirror of findStartTag that scans forward for a partition ending a tag and falls back to
		// the last cache entry.
		Partition partition = fCache.binarySearch(0, fCache.size(), offset);
		if (partition != null) {
			if (partition instanceof MXMLPartition && ((MXMLPartition) partition).isEndofTag()) {
				return (MXMLPartition) partition;
			} else {
				for (int i = partition.getPartitionIndex() + 1; i < fCache.size(); i++) {
					((IPartition)fCache.get(i)).setPartitionIndex(i);
					if (fCache.get(i) instanceof MXMLPartition && ((MXMLPartition) fCache.get(i)).isEndofTag()) {
						return (MXMLPartition) fCache.get(i);
					}
				}
				if (fCache.get(fCache.size() - 1) instanceof MXMLPartition) {
					return (MXMLPartition) fCache.get(fCache.size() - 1);
				}
			}
		}
		return null;
	}

	protected Partition createGenericPosition(int m) {
		// Copies partition m without tag flags or name, keeping type 233 or 244 and turning any
		// other type into 19.
		MXMLPartition part = new MXMLPartition((MXMLPartition) fCache.get(m));
		part.setIsBeginningOfTag(false);
		part.setIsEndofTag(false);
		part.setTagName("");
		switch (((MXMLPartition)fCache.get(m)).getTypeID()) {
		case 233:
			part.setTypeID(233);
			break;
		case 244:
			part.setTypeID(244);
			break;
		default:
			part.setTypeID(19);
			break;
		}
		
		return part;
	}
	/**
	 * 
	 * this extracts a tag name from the beginning of a tag string.
	 * the expectation is that the string that is passed in will start at the tag in question.
	 * 
	 * @param tag tag string to parse out
	 * @return tagName that was found, or null for a close tag or on failure
	 * 
	 */
	protected String parseTagName(String tag) {
		// A slash at index 1 marks a close tag, so null. For "<x:Foo a='1'>" the name ends at the
		// space, giving "x:Foo". For "<x:Foo/>" there is no space and the slash before '>' ends
		// it, giving "x:Foo". Any exception yields null.
		try {
			if (tag == null) {
				return null;
			}
			int slash = tag.indexOf("/");
			if (slash == 1) {
				return null;
			}

			int space = tag.indexOf(" ");
			int start = tag.indexOf("<") != -1 ? 1 : 0;
			int end = 0;
			if (space != -1) {
				if (slash < space && slash > 1) {
					space = slash;
				}
				if (space == -1 || space < start) {
					space = tag.length();
				}
				return tag.substring(start, space).trim();
			} else {

				end = tag.indexOf(">");
				if (end == -1 || end < start) {
					end = tag.length();
				} 
				if (end > slash && slash > 1) {
					end = slash;
				}
				return tag.substring(start, end).trim();

			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * extracts the tag name from a string that should have a slash ("/") preceding the tag
	 * using {@link #parseTagName(String)}
	 * @param tag full string of the tag.
	 * @return tag name that was found.
	 */
	protected String parseCloseTagName(String tag)
	{
		// Drops everything up to and including the first slash: "</x:Foo>" becomes "x:Foo>", which
		// parseTagName turns into "x:Foo".
		int index = tag.indexOf("/");
		index = index == -1 ? 0 : index + 1;
		return parseTagName(tag.substring(index));
	}

	public void setPartitionFactory(IPartitionFactory f) {
		// no factory in this implementation.
	}

	public IPartitionFactory getPartitionFactory() {
		// No factory, unlike the handlers whose factories handleExternalContentType configures.
		return null;
	}

	public boolean isHandledContentType(int contentId) {
		// repartition uses these IDs to find where a handler's inline region ends.
		switch (contentId) {
		case 19:
		case 25:
		case 111:
		case 144:
		case 155:
		case 166:
		case 177:
		case 188:
		case 229:
		case 233:
		case 244:
		case 266:
		case 277:
		case 333:
		case 343:
		case 777:
			return true;
		default:
			return false;
		}

	}

	protected String getDefaultCategory() {
		// Must match the category name repartition reads directly with getPositions.
		return "__flex_partitioner";
	}
	
	@Override
	public void disconnectUpdater() {
		// Handlers are disconnected and dropped before the scanner is released and the base class
		// disconnects.
		for (IPartitionUpdater updated : fHandlers) {
			updated.disconnectUpdater();
		}
		fHandlers.clear();
		fScanner = null;
		super.disconnectUpdater();
	}
	protected IPartitionScanner getScanner()
	{
		// Creates a new scanner on each call, separate from fScanner.
		return PartitionScannerFactory.createScanner("mxml");
	}

}
