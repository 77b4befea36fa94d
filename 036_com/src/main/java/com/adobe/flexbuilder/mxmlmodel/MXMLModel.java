/*
 * Keeps a tree of MXML items, rooted at one Tag, in step with the document text, and offers the
 * model edits, copies and moves on that tree. A text change arrives in documentEvent, which finds
 * the affected items through a sorted map of tag boundary offsets, shifts all positions, reparses
 * only the affected text inside a synthetic root element, and merges the result. The merge either
 * updates attributes in place when the shape is unchanged, or deletes and inserts items, and falls
 * back to a whole-document reparse. Edits made by the model itself write text through edit, which
 * raises a counter so that the resulting document events are skipped. Parsing runs under the code
 * model lock with a static design model info index that the outermost caller sets and clears.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModel;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IPropertyPrivate;
import com.adobe.flexbuilder.designmodel.ITextProvider;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.StringBufferTextProvider;
import com.adobe.flexbuilder.javax.xml.parsers.ParserConfigurationException;
import com.adobe.flexbuilder.javax.xml.parsers.SAXParserFactory;
import com.adobe.flexbuilder.org.xml.sax.InputSource;
import com.adobe.flexbuilder.org.xml.sax.SAXException;
import com.adobe.flexbuilder.org.xml.sax.SAXParseException;
import com.adobe.flexbuilder.org.xml.sax.XMLReader;

import java.io.Reader;
import java.lang.ref.Reference;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Listens to the text provider so text changes reach documentEvent; the root tag is held in root
 * and swapped only through setRoot.
 */
public class MXMLModel extends AbstractMXMLModel implements ITextProvider.ITextProviderListener, IBaseMXMLModelPrivate  {

	/**
	 * The related models list starts with this model itself, so getRelatedModels includes it until
	 * dispose clears the list.
	 */
	public MXMLModel() {
		relatedModels = new ArrayList();
		relatedModels.add(this);
	}
	
	

	/**
	 * Cache from id to item for findItemByID; an entry can go stale when its item leaves the tree,
	 * so every hit is rechecked with isInThisModel. Set to null by dispose.
	 */
	private Map idMapCache = new HashMap();
	
	/**
	 * Counts the characters before the first '<', which doLoad2 skips before parsing; text without
	 * any '<' gives its full length. Example: one leading character before "<a/>" gives 1.
	 */
	private static int countBOMChars(String text) {
		int k = 0;
		while (k < text.length()) {
			if (text.charAt(k) == '<')
				return k;
			else
				++k;
		}
		return k;
	}
	
	
	/**
	 * Input source that also reports a length to the parser, through the InputSource2 interface of
	 * the bundled SAX package.
	 */
	private static class MyInputSource extends InputSource implements InputSource.InputSource2 {
		MyInputSource(Reader reader, int length) {
			super(reader);
			fLength = length;
		}
		public int getLength() {
			return fLength;
		}
		
		private int fLength;
	}
	
	/**
	 * Position and message of the last failure of the instance load; both are reset at the start
	 * of each load, so -1 and null mean success or an error without a location.
	 */
	private int lastErrorPosition = -1;
	private String lastErrorMessage = null;
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}
	public int getLastErrorPosition() {
		return lastErrorPosition;
	}
	
	/**
	 * Parses the text into a tag tree and records errors instead of throwing. offset is the
	 * document position of the text's first character. The context records file listeners added
	 * during the parse: they are kept when a tree results and removed when parsing failed, so a
	 * failed parse leaves none behind.
	 */
	Tag load(String text, boolean allData, IMXMLItem beforeItem, int offset) {
		Tag result = null;
		lastErrorPosition = -1;
		lastErrorMessage = null;
		try {
			if (getContext() != null)
				getContext().beginRecordingAddFileListenerCalls();
			result = doLoad(text, getContext(), allData, beforeItem);
		}
		catch (SAXParseException ex) {
			lastErrorMessage = ex.getMessage();
			// The error's document position is offset plus the parser's column; both branches
			// compute it the same way.
			if (ex.getLineNumber() <= 0)
				lastErrorPosition = offset + ex.getColumnNumber();
			else {
				assert false;
				lastErrorPosition = offset + ex.getColumnNumber();
			}
		}
		catch (SAXException ex) {
			// Other SAX errors carry no location, so the position stays -1.
			lastErrorMessage = ex.getMessage();
			lastErrorPosition = -1;
		}
		finally {
			// Runs on success, on a caught error and on an unchecked exception, so the recording
			// started above is always ended one way or the other.
			if (getContext() != null) {
				if (result == null)
					getContext().removeFileListeners();
				else
					getContext().forgetFileListeners();
			}
		}
		return result;
	}
	/**
	 * Static variant for callers without a model instance: any SAX error gives null, and no error
	 * details are kept.
	 */
	static Tag load(String text, IDesignModelContext context, boolean allData, IMXMLItem beforeItem) {
		Tag result = null;
		try {
			result = doLoad(text, context, allData, beforeItem);
		}
		catch (SAXException ex) {
		}
		return result;
	}
	/**
	 * Holds the code model lock for the whole parse. The static tempDesignModelInfoIndex is set
	 * from the context only by the outermost call (ownTemp) and is cleared by that call in
	 * finally. A nested call made while the index is already set keeps the outer value. With no
	 * context the index stays null, but the call still owns it and clears it.
	 */
	private static Tag doLoad(String text, IDesignModelContext context, boolean allData, IMXMLItem beforeItem) throws SAXException {
		Tag result = null;
		synchronized (CMFactory.getLockObject()) {
			boolean ownTemp = false;
			try {
				if (tempDesignModelInfoIndex == null) {
					if (context != null)
						tempDesignModelInfoIndex = context.getDesignModelInfoIndex();
					ownTemp = true;
				}
				else {
					text.hashCode();
				}
				result = doLoad2(text, context, allData, beforeItem);
			}
			finally {
				if (ownTemp)
					tempDesignModelInfoIndex = null;
			}
		}
		return result;
	}
	/**
	 * Parses with a namespace-aware SAX reader whose content handler and lexical handler is one
	 * MXMLBuilder, starting after the characters countBOMChars skips. SAX errors propagate. Any
	 * other exception is printed and gives null. The builder is disposed in every case.
	 */
	private static Tag doLoad2(String text, IDesignModelContext context, boolean allData, IMXMLItem beforeItem) throws SAXException {
		MXMLBuilder handler = null;
		try {
			Reader reader = new java.io.StringReader(text);
			int offset = countBOMChars(text);
			reader.skip(offset);
			
			handler = new MXMLBuilder(context, allData, beforeItem, text, offset);
			XMLReader xmlReader = makeXMLReader();
			xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
			xmlReader.setContentHandler(handler);
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
			xmlReader.parse(new MyInputSource(reader, text.length() + 10));
			Tag tag = handler.getResult();
			// Treats the skipped prefix as offset characters inserted at position 0, the same kind
			// of adjust call doDocumentEvent makes for an edit, so positions index the original
			// text.
			if (offset > 0)
				tag.adjust(0, 0, offset, text.length());
			return tag;
		}
		catch (SAXException ex) {
			throw ex;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (handler != null)
				handler.dispose();
		}
	}
	
	/**
	 * Makes a new factory and reader on each call, so no reader is shared between parses.
	 */
	static XMLReader makeXMLReader() throws SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		return factory.newSAXParser().getXMLReader();
	}
	
	/**
	 * Depth counter raised around edits the model makes itself (see edit) so that doDocumentEvent
	 * skips the events they cause; calls may nest.
	 */
	private int ignoringDocumentEvents = 0;
	
	public boolean sanityCheck() {
		return root.sanityCheck();
	}
	
	/**
	 * Only the counter decides the result: false while any self-made edit is in progress.
	 */
	private boolean checkIgnoringEvents(int oldLength, int newLength, String text) {
		if (ignoringDocumentEvents > 0)
			return false;
		return true;
	}
	
	/**
	 * Made anew whenever a text provider is set; calcSelection uses it.
	 */
	protected MXMLWriter mxmlWriter;
	/**
	 * Marks an expanded range that runs to the end of the text. It is negative, so when
	 * reparseSelection gets it as the end it fails the endOffset >= 0 test and the whole document
	 * is reparsed.
	 */
	private static final int endOfBuffer = -99999999;
	
	
	/**
	 * One boundary of a tag in the text, chosen by type: the '<' or '>' of its opening part, or
	 * the '<' or '>' of its closing part. Entries sort by that offset, which the binary searches
	 * in doFindSelection rely on.
	 */
	public static class TagMapEntry implements Comparable {
		public Tag tag;
		public int type;
		public boolean isLt() {
			return (type == OPENLT || type == CLOSELT);
		}
		/**
		 * True for a closing boundary, and also for any boundary of a tag that has no separate
		 * open and close parts.
		 */
		public boolean isClose() {
			return (type == CLOSELT || type == CLOSEGT || !tag.hasOpenAndClose());
		}
		public TagMapEntry(Tag tag, int type) {
			this.tag = tag;
			this.type = type;
		}
		public int getOffset() {
			switch (type) {
			case OPENLT:
				return tag.getOpenLtPos();
			case OPENGT:
				return tag.getOpenGtPos();
			case CLOSELT:
				return tag.getCloseLtPos();
			case CLOSEGT:
				return tag.getCloseGtPos();
			// Type 0 belongs to FakeTagMapEntry, which overrides this method.
			default:
				assert false;
				return 0;
			}
		}
		public static final int OPENLT = 1;
		public static final int OPENGT = 2;
		public static final int CLOSELT = 3;
		public static final int CLOSEGT = 4;
		/**
		 * Orders by offset alone, so two entries at the same offset compare equal.
		 */
		public int compareTo(Object other) {
			TagMapEntry tag2 = (TagMapEntry)other;
			if (getOffset() < tag2.getOffset())
				return -1;
			else if (getOffset() > tag2.getOffset())
				return 1;
			else
				return 0;
		}
	}
	/**
	 * Search key holding a bare offset and no tag; only getOffset is meaningful, so methods that
	 * read tag must not be called on it.
	 */
	private class FakeTagMapEntry extends TagMapEntry {
		FakeTagMapEntry(int offset) {
			super(null, 0);
			this.offset = offset;
		}
		public int getOffset() {
			return offset;
		}
		private int offset;
	}
	/**
	 * Visitor that collects the boundary entries of each tag whose text is in the model. A pair of
	 * entries is added only when its '>' is not before its '<', so a tag with inverted positions
	 * leaves that pair out of the map.
	 */
	private class TagMapBuilder implements IDesignModel.IDesignModelVisitor {
		private ArrayList list = new ArrayList();
		public void preVisit(IDesignItem item) {
			// Items that are not present in the model's text have no positions to map.
			if (!((MXMLItem)item).inModelText) {
				return;
			}
			if (item instanceof Tag) {
				Tag tag = (Tag)item;
				if (tag.getOpenGtPos() >= tag.getOpenLtPos()) {
					list.add(new TagMapEntry(tag, TagMapEntry.OPENLT));
					list.add(new TagMapEntry(tag, TagMapEntry.OPENGT));
				}
				else {
					assert !tag.isValid();
				}
				if (tag.hasOpenAndClose()) {
					if (tag.getCloseGtPos() >= tag.getCloseLtPos()) {
						list.add(new TagMapEntry(tag, TagMapEntry.CLOSELT));
						list.add(new TagMapEntry(tag, TagMapEntry.CLOSEGT));
					}
					else {
						assert !tag.isValid();
					}
				}
			}
		}
		public void postVisit(IDesignItem item) {
		}
		/**
		 * Copies the entries into an array and sorts them by offset for binary search.
		 */
		public TagMapEntry[] getResult() {
			TagMapEntry[] result = new TagMapEntry[list.size()];
			Iterator iterator = list.iterator();
			int i = 0;
			while (iterator.hasNext()) {
				result[i++] = (TagMapEntry)iterator.next();
			}
			Arrays.sort(result);
			return result;
		}
	}
	/**
	 * Built fresh on each call from the current tree positions, so it reflects positions as they
	 * stand before any adjust.
	 */
	public TagMapEntry[] buildTagMap() {
		TagMapBuilder processor = new TagMapBuilder();
		visit(processor);
		return processor.getResult();
	}
	
	/**
	 * Result of doFindSelection: the selected items plus the text range to reparse for them, where
	 * expandedEndOffset may be endOfBuffer.
	 */
	private class FindSelectionResult {
		public int expandedStartOffset;
		public int expandedEndOffset;
		public DesignModelSelection selection;
	}
	
	/**
	 * Maps an inclusive text range to model items without widening over invalid tags; the expanded
	 * offsets are discarded.
	 */
	public DesignModelSelection findSelection(int startOffset, int endOffset) {
		return doFindSelection(startOffset, endOffset, false).selection;
	}
	
	/**
	 * Selects firstItem, lastItem and every sibling between them, walking next siblings twice:
	 * once to count and once to fill the array. lastItem must be reachable from firstItem by next
	 * siblings.
	 */
	private DesignModelSelection makeSelection(Tag firstItem, Tag lastItem) {
		int count = 0;
		Tag current = firstItem;
		
		for (;;) {
			++count;
			if (current == lastItem)
				break;
			current = (Tag)((IMXMLItem)current.getNextSibling()).getTag();
		}
		
		IMXMLItem[] result = new IMXMLItem[count];
		int index = 0;
		current = firstItem;
		
		for (;;) {
			result[index++] = current;
			if (current == lastItem)
				break;
			current = (Tag)((IMXMLItem)current.getNextSibling()).getTag();
		}
		
		return new DesignModelSelection(result);
	}
	private class TwoTags {
		public Tag startTag;
		public Tag endTag;
		TwoTags(Tag startTag, Tag endTag) {
			this.startTag = startTag;
			this.endTag = endTag;
		}
	}
	/**
	 * Raises two items to the nearest pair of tag ancestors that are siblings: first the deeper
	 * item climbs until both are at the same depth, then both climb together until they share a
	 * parent and both are tags. Example: a start item at depth 4 and an end item at depth 2 make
	 * the start climb two levels; if the two still have different parents, both climb again until
	 * they do.
	 */
	private TwoTags roundUp(MXMLItem startItem, MXMLItem endItem) {
		while (startItem.getDepth() > endItem.getDepth()) {
			startItem = (MXMLItem)startItem.getParent();
		}
		while (endItem.getDepth() > startItem.getDepth()) {
			endItem = (MXMLItem)endItem.getParent();
		}
		while ( (startItem.getParent() != endItem.getParent())
			 || !(startItem instanceof Tag) || !(endItem instanceof Tag)) {
			startItem = (MXMLItem)startItem.getParent();
			endItem = (MXMLItem)endItem.getParent();
		}
		return new TwoTags((Tag)startItem, (Tag)endItem);
	}
	/**
	 * Locates the range in the sorted tag map. The start goes to the nearest boundary at or before
	 * startOffset when that is a '<', else to the next boundary; the end goes to the nearest
	 * boundary at or before endOffset. If the end lands before the start, the range lies in text
	 * between boundaries and becomes an insertion point; otherwise the two boundary tags are
	 * raised to siblings and all of them in between are selected.
	 */
	private FindSelectionResult doFindSelection(int startOffset, int endOffset, boolean expandIntoWhitespace) {
		TagMapEntry[] tags = buildTagMap();
		
		FindSelectionResult result = new FindSelectionResult();
		
		// binarySearch gives the index of an entry at exactly that offset, or -(insertion point) -
		// 1 when none matches.
		int startIndex = Arrays.binarySearch(tags, new FakeTagMapEntry(startOffset));
		
		// An exact hit is used as is; -1 means the offset lies before the first boundary, so the
		// first entry is taken.
		if (startIndex >= 0)
			;
		else if (startIndex == -1)
			startIndex = 0;
		else {
			// -startIndex - 2 is the entry just before the offset. Example: insertion point 3
			// comes back as -4, and -(-4) - 2 = 2.
			startIndex = -startIndex - 2;
			// A '>' before the offset means the range starts after a tag part, so the start moves
			// on to the next boundary; when there is none, the whole document is selected.
			if (tags[startIndex].isLt())
				;
			else {
				++startIndex;
				if (startIndex >= tags.length) {
					result.expandedStartOffset = 0;
					result.expandedEndOffset = endOfBuffer;
					result.selection = new DesignModelSelection(root);
					return result;
				}
			}
		}
		
		int endIndex = Arrays.binarySearch(tags, new FakeTagMapEntry(endOffset));
		
		// An end before the first boundary selects the whole document; otherwise a miss takes the
		// entry just before endOffset, by the same arithmetic as for the start.
		if (endIndex >= 0)
			;
		else if (endIndex == -1) {
			result.expandedStartOffset = 0;
			result.expandedEndOffset = endOfBuffer;
			result.selection = new DesignModelSelection(root);
			return result;
		}
		else {
			endIndex = -endIndex - 2;
		}
		
		// Boundaries of invalid tags next to the range are taken in, so the text of those tags is
		// reparsed with the change.
		if (expandIntoWhitespace) {
			while ( (startIndex > 0) && !tags[startIndex-1].tag.isValid()) {
				--startIndex;
			}
			while ( (endIndex < tags.length - 1) && !tags[endIndex + 1].tag.isValid()) {
				++endIndex;
			}
		}

		Tag rawStartTag = tags[startIndex].tag;
		Tag rawEndTag = tags[endIndex].tag;
		
		
		// startIndex > endIndex means no boundary lies inside the range. The excluded case is a
		// range between the '<' and '>' of one tag's opening part, such as inside its attributes;
		// that tag is then selected by the other branch.
		if ( (startIndex > endIndex)
			&& ! ((rawStartTag == rawEndTag)
				&& !tags[startIndex].isLt()
				&& tags[endIndex].isLt() ) ) {
			// The reparse range is the text strictly between the two boundaries. The insertion
			// point is after the end boundary's tag when that boundary closes it, and first inside
			// that tag otherwise.
			result.expandedStartOffset = tags[endIndex].getOffset() + 1;
			result.expandedEndOffset = tags[startIndex].getOffset() - 1;
			result.selection = new DesignModelSelection(tags[endIndex].tag, tags[endIndex].isClose());
			// Virtual items and Object-typed property wrappers may lift the insertion point to an
			// enclosing element.
			bumpUpSelection(result, expandIntoWhitespace);
			return result;
		}
		else {
			// The two boundary tags are raised to sibling tags, and every sibling between them is
			// selected.
			TwoTags twoTags = roundUp(rawStartTag, rawEndTag);
			Tag startTag = twoTags.startTag;
			Tag endTag = twoTags.endTag;
			result.selection = makeSelection(startTag, endTag);
			if (expandIntoWhitespace) {
				// When bumpUpSelection replaced the selection, its range stands; otherwise the
				// range is widened to the text between the boundaries around the first tag's
				// opening '<' and the last tag's closing '>'.
				if (bumpUpSelection(result, expandIntoWhitespace))
					;
				else {
					int newStartIndex = Arrays.binarySearch(tags, new FakeTagMapEntry(startTag.getOpenLtPos()));
					int newEndIndex = Arrays.binarySearch(tags, new FakeTagMapEntry(endTag.getCloseGtPos()));
					// -(index + 1) recovers the insertion point from a miss.
					if (newStartIndex < 0)
						newStartIndex = -(newStartIndex+1);
					if (newEndIndex < 0)
						newEndIndex = -(newEndIndex+1);
					
					// With no boundary before the first tag the range starts at 0, and with none
					// after the last tag it runs to endOfBuffer.
					if (newStartIndex == 0)
						result.expandedStartOffset = 0;
					else
						result.expandedStartOffset = tags[newStartIndex-1].getOffset() + 1;
					
					if (newEndIndex == tags.length - 1)
						result.expandedEndOffset = endOfBuffer;
					else
						result.expandedEndOffset = tags[newEndIndex+1].getOffset() - 1;
					// Start 0 with end -1 (the next boundary sits at offset 0) is taken as the
					// whole document.
					if (result.expandedStartOffset == 0 && result.expandedEndOffset == -1)
						result.expandedEndOffset = endOfBuffer;
				}
				// Invariants: a range starting at 0 goes with the root selected and an endOfBuffer
				// end, and each of those implies the others.
				if (result.expandedStartOffset == 0) {
					assert result.selection.getFirstElement() == getRoot();
					assert result.expandedEndOffset == endOfBuffer;
				}
				if (result.expandedEndOffset == endOfBuffer)
					assert result.expandedStartOffset == 0;
				if (result.selection.getFirstElement() == getRoot())
					assert result.expandedStartOffset == 0;
			}
			return result;
		}
	}
	
	
	/**
	 * The old and new items stand at the same places of two trees of the same shape: the old
	 * items take the attribute values (and default property strings) of the new ones, and the
	 * listeners are told of each change. Attributes the new items lack are removed at the end.
	 */
	private void updateAndNotifyAttributeChanges(Object[] olds, Object[] news) {
		// Removals are collected during the walk and done afterwards, so no attribute list is
		// changed while it is being iterated.
		assert olds.length == news.length;
		List toRemove = new ArrayList();
		doUpdateAndNotifyAttributeChanges(olds, news, toRemove);
		for (Iterator iter = toRemove.iterator(); iter.hasNext();) {
			MXMLItem item = (MXMLItem)iter.next();
			changing(item, DesignModelEvent.Type.DELETE);
			item.doRemove();
			changed(item, DesignModelEvent.Type.DELETE);
		}
	}
	
	/**
	 * Walks the two arrays in step and recurses into the non-attribute children; the shapes must
	 * already match, since news[i] is cast to the same kind as olds[i]. For each tag pair,
	 * updateFrom copies tag-level state, attributes with different values are set and reported as
	 * MODIFY, attributes only in the new tag are added and reported as ADD, and attributes only in
	 * the old tag are queued in toRemove.
	 */
	private void doUpdateAndNotifyAttributeChanges(Object[] olds, Object[] news, List toRemove) {
		for (int i = 0; i < news.length; i++) {
			if (olds[i] instanceof Tag) {
				Tag old = (Tag)olds[i];
				Tag newOne = (Tag)news[i];
				old.updateFrom(newOne);
				for (Iterator attrIter = old.getTagAttributes().iterator(); attrIter.hasNext();) {
					IProperty oldProp = (IProperty)attrIter.next();
					IProperty newProp = newOne.getAttribute(oldProp.getName().getName());
					if (newProp == null) {
						toRemove.add(oldProp);
					}
					else if (!oldProp.getValue().equals(newProp.getValue())) {
						changing(oldProp, DesignModelEvent.Type.MODIFY);
						((MXMLItem)oldProp).doSetValue(newProp.getStringValue());
						changed(oldProp, DesignModelEvent.Type.MODIFY);
					}
				}
				for (Iterator attrIter = newOne.getTagAttributes().iterator(); attrIter.hasNext();) {
					IProperty newProp = (IProperty)attrIter.next();
					IProperty oldProp = old.getAttribute(newProp.getName().getName());
					if (oldProp == null) {
						// A new AttributeProperty built from the new one is added to the old tag.
						AttributeProperty copy = new AttributeProperty((AttributeProperty)newProp);
						old.doAddAttribute(copy);
						changed(copy, DesignModelEvent.Type.ADD);
					}
				}
			}
			// default property strings are kept in the old model
			if (olds[i] instanceof DefaultProperty) {
				DefaultProperty old = (DefaultProperty)olds[i];
				Object oldValue = old.getValue();
				Object newValue = ((DefaultProperty)news[i]).getValue();
				// Only when both values are strings and they differ; other values are left to the
				// recursion below.
				if (oldValue instanceof String && newValue instanceof String && !oldValue.equals(newValue)) {
					changing(old, DesignModelEvent.Type.MODIFY);
					old.doSetValue((String)newValue);
					changed(old, DesignModelEvent.Type.MODIFY);
				}
			}
			// The non-attribute children of both items must line up by position, which
			// sameTagStructure checked.
			doUpdateAndNotifyAttributeChanges(
					((MXMLItem)olds[i]).getNonAttributeChildren2().toArray(),
					((MXMLItem)news[i]).getNonAttributeChildren2().toArray(), toRemove);
		}
	}
	
	/**
	 * Adds each new item to parent and reports ADD. Tags under a tag go at consecutive indexes
	 * from beforeIndex, keeping their order; other items go through doAddItem. Runs in one edit
	 * batch, which is ended even when an add fails.
	 */
	private void insertTags(Object[] newChildren, int beforeIndex, MXMLItem parent) {
		beginEditBatch();
		try {
			for (int k = 0; k < newChildren.length; ++k) {
				MXMLItem newChild = (MXMLItem)newChildren[k];
				if (newChild instanceof Tag && parent instanceof Tag)
					((Tag)parent).doAddElement((Tag)newChild, beforeIndex++);
				else
					parent.doAddItem(newChild);
				changed(newChild, DesignModelEvent.Type.ADD);
			}
		} finally {
			endEditBatch();
		}
	}
	/**
	 * Removes each item, with DELETE notifications before and after, inside one edit batch.
	 */
	private void deleteTags(Object[] removeChildren) {
		beginEditBatch();
		try {
			for (int k = 0; k < removeChildren.length; ++k) {
				MXMLItem removeItem = (MXMLItem)removeChildren[k];
				changing(removeItem, DesignModelEvent.Type.DELETE);
				removeItem.doRemove();
				changed(removeItem, DesignModelEvent.Type.DELETE);
			}
		} finally {
			endEditBatch();
		}
	}
	/**
	 * True when the two lists match position by position: tags of the same Java class and name
	 * with matching child elements and virtual items, and default properties or virtual arrays
	 * with matching children. A tag facing a non-tag fails, while two non-tags of other kinds are
	 * accepted unchecked. Example: [Button, Label] against [Button, Button] fails on the second
	 * name.
	 */
	private boolean sameTagStructure(Object[] array1, Object[] array2) {
		if (array1.length != array2.length)
			return false;
		for (int k = 0; k < array2.length; ++k) {
			IMXMLItem newItem1 = (IMXMLItem)array1[k];
			IMXMLItem newItem2 = (IMXMLItem)array2[k];
			if (newItem1 instanceof Tag && newItem2 instanceof Tag) {
				if (newItem1.getClass() != newItem2.getClass()) {
					return false;
				}
				if (!newItem1.getName().equals(newItem2.getName()))
					return false;
				if (!sameTagStructure(((Tag)newItem1).getTagChildElements().toArray(), ((Tag)newItem2).getTagChildElements().toArray()))
					return false;
				if (!sameTagStructure(((Tag)newItem1).getTagVirtualItems().toArray(), ((Tag)newItem2).getTagVirtualItems().toArray()))
					return false;
			}
			else if (newItem1 instanceof DefaultProperty && newItem2 instanceof DefaultProperty) {
				if (!sameTagStructure(((DefaultProperty)newItem1).getChildren().toArray(), ((DefaultProperty)newItem2).getChildren().toArray()))
					return false;
			}
			else if (newItem1 instanceof VirtualArray && newItem2 instanceof VirtualArray) {
				if (!sameTagStructure(((VirtualArray)newItem1).getChildren().toArray(), ((VirtualArray)newItem2).getChildren().toArray()))
					return false;
			}
			else if (newItem1 instanceof Tag || newItem2 instanceof Tag) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Climbs while the item or its parent is virtual, or while the parent is an element property
	 * whose type is Object, and returns the first item outside such wrappers, or the root. Null
	 * gives null.
	 */
	private MXMLItem bumpUpItem(MXMLItem item) {
		if (item == null)
			return item;
		for (;;) {
			MXMLItem parent = (MXMLItem)item.getParent();
			if (parent == null)
				return item;
			else {
				boolean keepGoing = false;
				if (item.isVirtual() || parent.isVirtual())
					keepGoing = true;
				if (parent instanceof ElementProperty && ModelUtils.isPropertyTypeObject((IProperty)parent))
					keepGoing = true;
				if (keepGoing)
					item = parent;
				else
					return item;
			}
		}
	}
	/**
	 * Replaces the selection by the bumped first item when bumping moved it, or, for an insertion
	 * point, when the item has virtual children or (only when doIt) when the insertion is inside
	 * an item with no non-attribute children. The new range covers that tag's whole text, or the
	 * whole document for the root. Returns whether it replaced anything; an empty selection is
	 * never bumped.
	 */
	private boolean bumpUpSelection(FindSelectionResult result, boolean doIt) {
		if (result.selection.isEmpty())
			return false;
		else {
			MXMLItem firstElement = (MXMLItem)result.selection.getFirstElement();
			MXMLItem newFirstElement = bumpUpItem(firstElement);
			boolean bumpIt = (newFirstElement != firstElement)
				|| (result.selection.isInsertionPoint()
						&& ( firstElement.hasVirtualChildren()
								|| (doIt && !result.selection.getInsertionPointAfter() && !firstElement.hasNonAttributeChildren()) ) );
			if (bumpIt) {
				if (newFirstElement == root) {
					result.expandedStartOffset = 0;
					result.expandedEndOffset = endOfBuffer;
					result.selection = new DesignModelSelection(root);
				}
				else {
					result.selection = new DesignModelSelection(newFirstElement);
					// Example: a tag at offset 100 with length 20 gives the inclusive range 100 to
					// 119.
					result.expandedStartOffset = ((Tag)newFirstElement).getOffset();
					result.expandedEndOffset = result.expandedStartOffset + ((Tag)newFirstElement).getLength() - 1;
				}
				return true;
			}
			else
				return false;
		}
	}
	/**
	 * Entry point for text changes from the text provider. It uses the same lock and the same
	 * outermost-owner handling of tempDesignModelInfoIndex as doLoad, so the loads made during the
	 * update see the index set here.
	 */
	public void documentEvent(int oldLength, int offset, String newText) {
		synchronized (CMFactory.getLockObject()) {
			boolean ownTemp = false;
			try {
				if (tempDesignModelInfoIndex == null) {
					IDesignModelContext context = getContext();
					if (context != null)
						tempDesignModelInfoIndex = context.getDesignModelInfoIndex();
					ownTemp = true;
				}
				else {
					hashCode();
				}
				doDocumentEvent(oldLength, offset, newText);
			}
			finally {
				if (ownTemp)
					tempDesignModelInfoIndex = null;
			}
		}
	}
	
	/**
	 * Brings the tree in line with a change that replaced oldLength characters at offset with
	 * newText. If the range cannot be reparsed on its own, the whole document is reparsed; if that
	 * fails too, the affected tags are marked invalid or dropped.
	 */
	private void doDocumentEvent(int oldLength, int offset, String newText) {
		if (disposed)
			return;
		int newLength = newText == null ? 0 : newText.length();
		int delta = newLength - oldLength;
		// Inclusive end of the replaced text; for a pure insertion (oldLength 0) it is offset - 1,
		// one before the start.
		int endOffset = offset + oldLength - 1;
		if (!checkIgnoringEvents(oldLength, offset, newText))
			return;
		// The search needs the tree's positions from before the change, so it must come before
		// adjust.
		FindSelectionResult findResult = doFindSelection(offset, endOffset, true);
		// Shifts the tree's positions for the change. Example: replacing 3 characters with 5 gives
		// a delta of 2.
		root.adjust(offset, oldLength, newLength, getTextProvider().getText().length());
		// The range end is moved by delta to index the new text, while an endOfBuffer end stays
		// negative and asks for a whole-document reparse.
		List newChildrenL = reparseSelection(findResult.selection, findResult.expandedStartOffset, findResult.expandedEndOffset+delta);
		beginEditBatch();
		try {
			if (newChildrenL != null) {
				Object[] newChildren = newChildrenL.toArray();
				// An insertion point goes after its item, under that item's parent, or first
				// inside the item.
				if (findResult.selection.isInsertionPoint()) {
					MXMLItem parent;
					int index;
					if (findResult.selection.getInsertionPointAfter()) {
						parent = (MXMLItem)findResult.selection.getInsertionPointItem().getParentItem();
						index = parent.indexOf(findResult.selection.getInsertionPointItem()) + 1;
					}
					else {
						parent = (Tag)findResult.selection.getInsertionPointItem();
						index = 0;
					}
					// Text that yields no new elements, going into a tag with no child elements,
					// is character data: it is set as the tag's text when the tag accepts
					// character data, or else the component's default string property is updated.
					if (parent instanceof Tag && newChildren.length == 0 && ((Tag)parent).getTagChildElements().size() == 0) {
						changing(parent, DesignModelEvent.Type.MODIFY);
						String charData = textProvider.getText().substring(findResult.expandedStartOffset, findResult.expandedEndOffset+delta+1);
						
						if (((Tag)parent).canHaveCharacterData())
							((Tag)parent).doSetCharacterData(charData);
						else if (parent instanceof ComponentInstance)
							MXMLBuilder.maybeSetDefaultStringProperty((ComponentInstance)parent);
						if (!(parent instanceof Style))
							changed(parent, DesignModelEvent.Type.MODIFY);
					}
					else
						insertTags(newChildren, index, parent);
				}
				else {
					Object[] oldChildren = findResult.selection.toArray();
					// Same shape: the old items are kept and only their attributes and default
					// string values change, so listeners see property changes rather than a
					// replacement.
					if (sameTagStructure(oldChildren, newChildren)) {
						updateAndNotifyAttributeChanges(oldChildren, newChildren);
					}
					else {
						Tag parent = (Tag)((IMXMLItem)oldChildren[0]).getParent();
						// The old items were the root itself, so the root is replaced: DELETE is
						// reported on the old root before the swap, then ADD on the new one.
						if (parent == null) {
							changing(root, DesignModelEvent.Type.DELETE);
							changed(root, DesignModelEvent.Type.DELETE);
							setRoot((Tag)newChildren[0]);
							changed(root, DesignModelEvent.Type.ADD);
						}
						else {
							// The old items are deleted, and the new ones go at the index of the
							// first old one.
							int index = parent.indexOf((MXMLItem)oldChildren[0]);
							deleteTags(oldChildren);
							insertTags(newChildren, index, parent);
						}
					}
				}
			}
			else {
				// The partial reparse failed, so the whole text is parsed; on success the root is
				// replaced.
				List oneChildL = reparseSelection(null, 0, endOfBuffer);
				if (oneChildL != null) {
					changing(root, DesignModelEvent.Type.DELETE);
					Tag oldRoot = root;
					setRoot((Tag)oneChildL.get(0));
					changed(oldRoot, DesignModelEvent.Type.DELETE);
					changed(root, DesignModelEvent.Type.ADD);
				}
				else {
					// The whole text does not parse either: selected tags with no content go
					// through hasBeenRemoved and others are marked invalid, and doFindSelection
					// later widens its range over invalid tags.
					if (!findResult.selection.isInsertionPoint()) {
						Iterator iter = findResult.selection.iterator();
						while (iter.hasNext()) {
							Object selectedObj = iter.next();
							if (selectedObj instanceof Tag) {
								Tag tag = (Tag)selectedObj;
								if (tag.isEmpty())
									tag.hasBeenRemoved();
								else
									tag.setValid(false);
							}
						}
					}
					else {
						// For an insertion point, the enclosing tag is marked invalid.
						Tag tag = (Tag)findResult.selection.getInsertionPointItem();
						if (findResult.selection.getInsertionPointAfter())
							tag = (Tag)tag.getParent().getTag();
						if (tag != null)
							tag.setValid(false);
					}
				}
			}
		}
		finally {
			// Element properties recorded during a text-driven update are dropped rather than
			// post-processed.
			ignoreNewElementProperties();
			endEditBatch();
		}
		sanityCheck();
	}
	
	public IBaseMXMLItem getRoot() {
		return root;
	}
	
	/**
	 * @return the class the document defines, looked up in the code model of its project by
	 *         the document's path under the source folders, or null
	 */
	public IClassDefinition getCodeModelClass(boolean forceAlive) {
		ITextProvider textProvider = getTextProvider();
		IFile file = textProvider == null ? null : textProvider.getFile();
		if (file == null)
			return null;
		IActionScriptProject asProject = ActionScriptCore.getProject(file.getProject());
		if (asProject == null)
			return null;
		IPath relative = asProject.makeSourceRelativePath(file);
		if (relative == null || relative.segmentCount() == 0)
			return null;
		// Builds the dotted name from the path segments without the extension. Example:
		// com/x/Main.mxml gives com.x.Main.
		StringBuilder className = new StringBuilder();
		String[] segments = relative.removeFileExtension().segments();
		for (int i = 0; i < segments.length; i++) {
			if (i > 0)
				className.append('.');
			className.append(segments[i]);
		}
		return ModelUtils.getCodeModelClass(file.getProject(), className.toString());
	}
	
	/**
	 * Set through setForceInlineStates; when true, usesOverrideStates returns false.
	 */
	private boolean forceInlineStates = false;
	
	/**
	 * Makes the document be handled with inline states (includeIn/excludeFrom) whatever its
	 * version.
	 */
	public void setForceInlineStates(boolean force) {
		forceInlineStates = force;
	}
	
	/**
	 * @return true if the states of the document are written as overrides (MXML 2006
	 *         SetProperty, AddChild...) rather than inline
	 */
	public boolean usesOverrideStates() {
		if (forceInlineStates)
			return false;
		// Without a usable context or namespace helper, the model assumes override states.
		IDesignModelContext context = getContext();
		if (context == null || context.isNull() || context.getNamespaceHelper() == null)
			return true;
		return !context.getNamespaceHelper().isMXML4orLater();
	}
	
	/**
	 * The base model reports each change of an item (fine notifications).
	 */
	public boolean usesCoarseNotifications() {
		return false;
	}
	public IDesignItem getRootItem() {
		return root;
	}
	
	/**
	 * Once set, doDocumentEvent returns at once for every text change.
	 */
	private boolean disposed = false;
	
	/**
	 * Clears the references the model holds, including the root and the related models.
	 */
	public void dispose() {
		disposed = true;
		idMapCache = null;
		mxmlWriter = null;
		newElementProperties = null;
		relatedModels.clear();
		userFeedbackCallback = null;
		root = null;
	}
	
	/**
	 * The element that new text is parsed under: the parent for an insertion after an item, the
	 * item itself for an insertion inside it, and otherwise the parent of the first selected item.
	 */
	private IMXMLItem getEnclosingItem(DesignModelSelection selection) {
		if (selection.isInsertionPoint()) {
			if (selection.getInsertionPointAfter())
				return (IMXMLItem)selection.getInsertionPointItem().getParentItem();
			else
				return (IMXMLItem)selection.getInsertionPointItem();
		}
		else
			return ((IMXMLItem)selection.getFirstElement()).getParent();
	}
	
	/**
	 * From the most recent call to getStandaloneTagText(),
	 * get the offset corresponding to the original start point
	 */
	int getStandaloneTextOffset() {
		return standaloneTextOffset;
	}
	/**
	 * Length of the synthetic prefix written by the last getStandaloneTagText; reparseSelection
	 * subtracts it to map positions back to the document.
	 */
	private int standaloneTextOffset;
	
	/**
	 * Get a fake MXML document with one root element, consisting of
	 * some element in the document and some selection of its children
	 * (whitespace selections will be rounded up to the nearest child).
	 * This can be parsed independent of the rest of the document.
	 * Used by reparseSelection().
	 */
	String getStandaloneTagText(DesignModelSelection selection, int startOffset, int endOffset) {
		assert startOffset <= endOffset;
		StringBuffer newText = new StringBuffer();
		newText.append(getRootTagForItem(getEnclosingItem(selection)));
		// Position of the selected text within the new text.
		standaloneTextOffset = newText.length();
		// endOffset is exclusive here; reparseSelection passes its inclusive end plus one.
		newText.append(textProvider.getText().substring(startOffset, endOffset));
		// Closes the synthetic root opened by getRootTagForItem.
		newText.append("</x1y2z3z4y:root>");
		return newText.toString();		
	}
	/**
	 * Writes the document text before its root tag (such as the XML declaration), then a synthetic
	 * root start tag that declares every namespace prefix in scope at item, walking from item's
	 * tag up through its ancestors. A prefix is written only once, so the innermost declaration
	 * wins.
	 */
	String getRootTagForItem(IMXMLItem item) {
		StringBuffer newText = new StringBuffer();
		newText.append(textProvider.getText().substring(0, root.getOpenLtPos()));
		newText.append("<x1y2z3z4y:root xmlns:x1y2z3z4y=\"\"");
		
		Map prefixMap = new HashMap();
		if (item != null) {
			ITag tag = item.getTag();
			
			while (tag != null) {
				List prefixList = ((Tag)tag).getPrefixes();
				if (prefixList != null) {
					Iterator prefixIter = prefixList.iterator();
					while (prefixIter.hasNext()) {
						ITag.PrefixInfo prefixInfo = (ITag.PrefixInfo)prefixIter.next();
						if (!prefixMap.containsKey(prefixInfo.prefix)) {
							// The default namespace is written as xmlns=, any other prefix as
							// xmlns:prefix=.
							String colon = prefixInfo.prefix.equals(IMXMLConstants.emptyString) ? IMXMLConstants.emptyString : ":";
							newText.append(new StringBuffer(" xmlns").append(colon).append(prefixInfo.prefix).append("=\"")
										.append(prefixInfo.nameSpace).append("\"").toString());
							prefixMap.put(prefixInfo.prefix, prefixInfo.prefix);
						}
					}
				}
				IMXMLItem parent = tag.getParent();
				if (parent != null)
					tag = parent.getTag();
				else
					tag = null;
			}
		}
		newText.append(">");
		return newText.toString();
	}

	private boolean isAllData(DesignModelSelection selection) {
		return false;
	}
	/**
	 * Parses the range on its own, inside a synthetic root that carries the namespaces in scope,
	 * and returns that root's children in document order with positions moved into document terms;
	 * null when parsing fails. A negative end parses the whole text and returns the new root as
	 * the only element.
	 */
	private List reparseSelection(DesignModelSelection selection, int startOffset, int endOffset) {
		if (endOffset >= 0) {
			String newText = getStandaloneTagText(selection, startOffset, endOffset+1);
			// Maps synthetic-text positions to the document. Example: an 80-character prefix and a
			// range starting at 500 give 420, so parsed position 80 becomes 500.
			int toffset = startOffset - getStandaloneTextOffset();
			Tag tag = load(newText, isAllData(selection), getEnclosingItem(selection), toffset);
			if (tag == null)
				return null;
			List result = tag.getChildrenInDocumentOrder();
			Iterator iter = result.iterator();
			while (iter.hasNext()) {
				MXMLItem item = (MXMLItem)iter.next();
				item.fixupOffsets(toffset);
			}
			return result;
		}
		else {
			String newText = textProvider.getText();

			int startIndex = 0;
			int endIndex = textProvider.getText().length() - 1;
			
			Tag tag = load(newText, false, null, startIndex);
			if (tag == null)
				return null;
			List result = new ArrayList();
			result.add(tag);
			return result;
		}
	}
	
	/**
	 * Position just past the first XML declaration and the whitespace after it, or 0 when there is
	 * none.
	 */
	private int findRootTagBegin(String content) {
		// The root tag begins after the <?xml ... ?> declaration, if there is one.
		Pattern pattern = Pattern.compile("[^\\<]*\\<\\?xml[^\\>]*\\?\\>\\s*");
		Matcher matcher = pattern.matcher(content);
		if(matcher.find()) 
			return matcher.end();
		return 0;
	}

	
	/**
	 * Installs a placeholder root, marked invalid, that spans from after the XML declaration to
	 * the end of the text, with its open and close parts both covering that span. isDummy
	 * recognises it by its name, and newChild then makes a real root instead of adding a child.
	 */
	void setDummyRoot() {
		setRoot(new ComponentInstance());
		root.setOpenLtPos(findRootTagBegin(textProvider.getText()));
		root.setOpenGtPos(textProvider.getText().length() - 1);
		root.setCloseLtPos(root.getOpenLtPos());
		root.setCloseGtPos(root.getOpenGtPos());
		root.setName(dummyRootFullName);
		root.setValid(false);
	}
	
	/**
	 * Replaces the root with the dummy root and tells the listeners.
	 */
	void setDummyRootAndNotify() {
		// DELETE is announced for the old root before the swap and completed after it, followed by
		// ADD for the placeholder.
		Tag oldRoot = root;
		changing(oldRoot, DesignModelEvent.Type.DELETE);
		setDummyRoot();
		changed(oldRoot, DesignModelEvent.Type.DELETE);
		changed(root, DesignModelEvent.Type.ADD);
	}
	
	/**
	 * Reparses the whole text and installs the result, or a placeholder root when parsing fails,
	 * in which case the error details remain in getLastErrorMessage and getLastErrorPosition.
	 * setRoot sends no change events.
	 */
	public void refreshFromText() {
		Tag tag = load(textProvider.getText(), false, null, 0);
		if (tag != null)
			setRoot(tag);
		else
			setDummyRoot();
		sanityCheck();
	}

	/**
	 * Each provider gets a new writer.
	 */
	public void setTextProvider(ITextProvider textProvider) {
		super.setTextProvider(textProvider);
		mxmlWriter = new MXMLWriter(this);
	}
	
	/**
	 * True when item is the root or reaches it through parents that each still list it as a child,
	 * so an item whose parent no longer holds it fails.
	 */
	private boolean isInThisModel(IMXMLItem item) {
		MXMLItem parent = (MXMLItem)item.getParent();
		if (parent == null) {
			if (item == root)
				return true;
			else
				return false;
		}
		else if (parent.hasChild(item))
			return isInThisModel(parent);
		else
			return false;
	}

	/**
	 * Looks in the cache first and accepts a hit only while the item is still in this tree;
	 * otherwise searches from the root and caches the answer, null included. A cached null always
	 * leads to a new search.
	 */
	public IMXMLItem findItemByID(String id) {
		IMXMLItem result = (IMXMLItem)idMapCache.get(id);
		if (result != null && isInThisModel(result))
			return result;
		
		if (root.hasID(id))
			result = root;
		else {
			result = root.findDescendent(id);
		}
		assert result == ModelUtils.findItemByID(root, id);
		
		idMapCache.put(id, result);
		return result;
	}
	
	public Collection findElementsByName(XMLName name) {
		ArrayList collection = new ArrayList();
		ModelUtils.findElementsByName(collection, root, name);
		return collection;
	}
	
	/**
	 * A selection can be copied only when it is a non-empty set of items rather than an insertion
	 * point, all of them valid and none virtual.
	 */
	private static boolean sOkToCopy(DesignModelSelection selection) {
		if (selection.isInsertionPoint())
			return false;
		else if (selection.isEmpty())
			return false;
		else if (!allItemsValid(selection))
			return false;
		else {
			assert allItemsNonVirtual(selection);
			if (!allItemsNonVirtual(selection))
				return false;
		}
		return true;
	}
		
	public boolean okToCopy(DesignModelSelection selection) {
		return sOkToCopy(selection);
	}
	
	/**
	 * Copies items to another model by serializing them as for the clipboard and pasting the bytes
	 * at insertionPoint in destModel; a selection that fails the copy checks is skipped without
	 * error.
	 */
	public static void copyTo(DesignModelSelection selection, MXMLModel destModel, DesignModelSelection insertionPoint) throws ModelEditException {
		if (!sOkToCopy(selection))
			return;
		destModel.doPaste(MXMLModelTransfer.selectionToBytes(selection,
				new String[0]), new ArrayList(), insertionPoint);
	}
	
	protected List doPaste(byte[] data, List newPmList, DesignModelSelection selection) throws ModelEditException {
		return super.doPaste(data, newPmList, selection);
	}
	
	private static boolean allItemsNonVirtual(DesignModelSelection selection) {
		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			if (item.isVirtual())
				return false;
		}
		return true;
	}
	
	/**
	 * Puts the selection on the clipboard in two forms: the joined text of the items for plain
	 * text targets, and the model's own byte format for pasting into a model.
	 */
	public void copy(String[] specialFormats) {
		DesignModelSelection selection = getSelectionProvider().getSelection();

		if (!okToCopy(selection))
			return;

		Iterator iter = selection.iterator();
		
		String str = IMXMLConstants.emptyString;
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			// The items' text is joined with no separator.
			str = new StringBuffer(String.valueOf(str)).append(item.getTextLines()).toString();
		}
		
		byte[] mxmlContent = MXMLModelTransfer.selectionToBytes(selection, specialFormats);
		
		Clipboard cb = makeClipboard();
		cb.setContents(
			new Object[] {str, mxmlContent},
			new Transfer[] {TextTransfer.getInstance(), MXMLModelTransfer.getInstance()});
		cb.dispose();
	}

	/**
	 * Index of the first non-whitespace character, or the text length when all of it is
	 * whitespace, which gives 0 for an empty string.
	 */
	static int findFirstNonBlank(String text) {
		int k = 0;
		while (k < text.length()) {
			if (Character.isWhitespace(text.charAt(k)))
				++k;
			else
				break;
		}
		return k;
	}
	
	/**
	 * Replaces the root with a new element of the given name, after the model's edit check.
	 */
	public void newRoot(XMLName rootName) throws ModelEditException {
		beginEdit();
		try {
			newRootWithNoEditCheck(rootName);
		}
		finally {
			endEdit();
		}
	}
	
	/**
	 * The old root's text is removed and the new root's text is written where the old root's '<'
	 * stood. If creating the tag fails, the old root stays.
	 */
	private void newRootWithNoEditCheck(XMLName rootName) {
		beginEditBatch();
		try {
			Tag newRoot = null;
			try {
				newRoot = Tag.doNewChildTag(null, rootName, null, null, 0, getContext(), false, false, null, false);
			}
			catch (ModelEditException e) {
				newRoot = null;
			}
			if (newRoot != null) {
				int offset = root.getOpenLtPos();
				
				// changing is sent while the old root is still in place; its DELETE follows only
				// after the new root's text is in, and then ADD.
				changing(root, DesignModelEvent.Type.DELETE);
				root.removeText();
				Tag oldRoot = root;
				setRoot(newRoot);
				root.insertText(null, offset);
				changed(oldRoot, DesignModelEvent.Type.DELETE);
				changed(root, DesignModelEvent.Type.ADD);
			}
		} finally {
			endEditBatch();
		}
		sanityCheck();
	}
	
	/**
	 * Only the depth changes; each call must be matched by endIgnoreTextNotification.
	 */
	void startIgnoreTextNotification(int oldLength, int offset, int newLength) {
		++ignoringDocumentEvents;
	}
	void endIgnoreTextNotification() {
		--ignoringDocumentEvents;
	}
	
	/**
	 * Used when the root is the placeholder: a real root takes its place.
	 */
	private ITag createRoot(XMLName name) {
		newRootWithNoEditCheck(name);
		return root;
	}

	/**
	 * Placeholder roots are recognised only by the name setDummyRoot gives them.
	 */
	private boolean isDummy(IMXMLItem item) {
		return item.getName().equals(dummyRootFullName);
	}
	
	public IComponentInstance newComponentInstance(XMLName name, DesignModelSelection insertHere, int insertMethod) throws ModelEditException {
		return (IComponentInstance)newChild(name, insertHere, insertMethod);
	}
	
	/**
	 * Creates a child element under the selection's parent, or under the root when there is none;
	 * with a placeholder root, a real root of that name is made instead. A component goes up to
	 * the nearest ContainerInstance or ElementProperty ancestor, and null is returned when there
	 * is none. Editing is allowed on an invalid tree.
	 */
	private IMXMLItem newChild(XMLName name, DesignModelSelection insertHere, int insertMethod) throws ModelEditException {
		beginEdit_InvalidOK();
		try {
			if (insertHere != null && (insertHere.getFirstElement() == root) && isDummy(root)) {
				return createRoot(name);
			}
			MXMLItem parent = null;
			if (insertHere != null)
				parent = (MXMLItem)insertHere.getParent();
			if (parent == null)
				parent = (MXMLItem)getRoot();
			if (isDummy(parent))
				return createRoot(name);
			Class cls = ClassManager.getJavaClassForTag(name, getContext());
			if (cls != null && IComponentInstance.class.isAssignableFrom(cls)) {
				IMXMLItem firstContainer = parent;
				while (firstContainer != null && !(firstContainer instanceof ContainerInstance || firstContainer instanceof ElementProperty))
					firstContainer = firstContainer.getParent();
				if (firstContainer == null)
					return null;
				else if (firstContainer != parent) {
					// The insertion point becomes a position inside firstContainer in place of the
					// original spot.
					insertHere = new DesignModelSelection(firstContainer, false);
					parent = (MXMLItem)firstContainer;
				}
			}
			
			sanityCheck();
			return parent.newChild(name, insertHere, insertMethod);
		} finally {
			endEdit();
		}
	}
	
	public void deleteSelection(DesignModelSelection selection) throws ModelEditException {
		super.deleteSelection(selection);
		sanityCheck();
	}
	
	/**
	 * An item taken out of its model together with its text, so that it can be inserted elsewhere
	 * with the same text.
	 */
	static class DisconnectedItem {
		public MXMLItem item;
		public String text;
		/** true if the item was selected when it was copied */
		public boolean wasSelected;
		/**
		 * The text and the preceding whitespace offset are read while the item is still in the
		 * document; then the item is detached, its text removed, and its positions shifted so they
		 * count from the start of that whitespace.
		 */
		private DisconnectedItem(MXMLItem newItem) {
			item = newItem;
			text = item.getTextLines();
			int relOffset = -item.getPrecedingWhitespaceOffset();
			item.disconnecting();
			item.disconnect(); // takes item out of model
			item.removeText(); // removes text
			item.fixupOffsets(relOffset); // fixes offsets
			sanityCheck();
		}
		/**
		 * Wraps an item and text that are already detached.
		 */
		public DisconnectedItem(MXMLItem item, String text) {
			this.item = item;
			this.text = text;
		}
		public boolean sanityCheck() {
			return item.doSanityCheck(text);
		}
		/**
		 * Inserts through the item inserter of the model that owns the target position, so
		 * reconnecting also works across models.
		 */
		public void reconnect(IDesignModel.IModelPosition insertPosition) throws ModelEditException {
			IItemInserter inserter = ((MXMLItem)insertPosition.item()).getMXMLModel().getItemInserter();
			inserter.setup(insertPosition);
			inserter.insert(item, text, wasSelected);
			inserter.finish();
			item.getMXMLModel().sanityCheck();
		}
		/**
		 * Announces DELETE before detaching, and checks the source model once the item is out.
		 */
		public static DisconnectedItem disconnect(MXMLItem item) {
			item.changing(DesignModelEvent.Type.DELETE);
			DisconnectedItem result = new DisconnectedItem(item);
			item.getMXMLModel().sanityCheck();
			return result;
		}
	}
	/**
	 * This model's inserter: it keeps a moving position, so successive inserted items follow one
	 * another in order.
	 */
	private class ModelItemInserter implements IItemInserter {
		private IDesignModel.IModelPosition position;
		private IMXMLItem attributeTarget; // element that receives inserted attributes
		private ModelItemInserter() {
		}
		public void setup(IDesignModel.IModelPosition position) {
			this.position = position;
			this.attributeTarget = (IMXMLItem)position.attributeTarget();
		}
		public void finish() {
		}
		/**
		 * An attribute goes to the element chosen at setup time; any other item goes at the
		 * current position, and the next item goes after it.
		 */
		public IMXMLItem insert(IMXMLItem in, String text, boolean wasSelected) throws ModelEditException {
			if (in instanceof AttributeProperty) {
				IMXMLItem existingProperty = insertAttribute(attributeTarget, (IProperty)in, text);
				// When the target already had the attribute, the existing one is updated and
				// reported as MODIFY; otherwise the inserted one is reported as ADD.
				IMXMLItem item = existingProperty != null ? existingProperty : in;
				changed(item, existingProperty != null ? DesignModelEvent.Type.MODIFY : DesignModelEvent.Type.ADD);
				return item;
			}
			insertPastedItem(in, position, text);
			changed(in, DesignModelEvent.Type.ADD);
			position = in.getPosition(1);
			return in;
		}
		/**
		 * Adds the attribute with its text to a tag that lacks it and returns null, or sets the
		 * existing attribute's value, rewrites its text and returns it.
		 */
		public IMXMLItem insertAttribute(IMXMLItem attrParent, IProperty attr, String text) {
			if (attrParent instanceof Tag && attr instanceof AttributeProperty) {
				Tag targetTag = (Tag)attrParent;
				String attrName = attr.getName().getName();
				MXMLItem att = (MXMLItem)targetTag.getAttribute(attrName);
				if (att == null) {
					targetTag.doAddAttribute((AttributeProperty)attr);
					((AttributeProperty)attr).insertText(text, -1);
				}
				else {
					String newValue = attr.getStringValue();
					att.doSetValue(newValue);
					att.updateText();
				}
				return att;
			}
			else {
				assert false;
				return null;
			}
		}
	}
	
	/**
	 * Adds the item at the position, writes its text into the document at its new place, then
	 * checks the tree before ensureQNameOK runs.
	 */
	public IMXMLItem insertPastedItem(IMXMLItem newItem, IDesignModel.IModelPosition insertPosition, String text) {
		((MXMLItem)insertPosition.parent()).doAdd((MXMLItem)newItem, insertPosition);
		((MXMLItem)newItem).insertText(text, -1);
		sanityCheck();
		((MXMLItem)newItem).ensureQNameOK();
		return newItem;
	}
	
	public IItemInserter getItemInserter() {
		return new ModelItemInserter();
	}
	
	public void moveSelection(DesignModelSelection selection, IDesignModel.IModelPosition destPosition) throws ModelEditException {
		moveSelection(selection, destPosition, null);
	}
	
	/**
	 * prepareForMove decides which items move; when none do, nothing changes and no callback runs.
	 * Every item is detached before any is inserted, and inserts go in list order. Element
	 * properties created during the move are post-processed in finally, before the edit ends.
	 */
	public void moveSelection(DesignModelSelection selection, IDesignModel.IModelPosition destPosition, IMoveCallback moveCallback) throws ModelEditException {
		beginEdit();
		try {
			// Virtual items cannot move, so the whole move is skipped if any is selected.
			boolean allItemsNonVirtual = allItemsNonVirtual(selection);
			assert allItemsNonVirtual;
			if (!allItemsNonVirtual)
				return;
			
			List items = prepareForMove(selection, destPosition);
			if (items.size() == 0)
				return;
			
			if (moveCallback != null)
				moveCallback.before(items);
	
			IItemInserter inserter = getItemInserter();
			inserter.setup(destPosition);
			
			beginEditBatch();
			try {
				Iterator iterator = items.iterator();
				ArrayList disconnectedItems = new ArrayList();
				while (iterator.hasNext()) {
					MXMLItem item = (MXMLItem)iterator.next();
					IMXMLItem parent = item.getParent();
					disconnectedItems.add(DisconnectedItem.disconnect(item));
					item.afterRemove(parent);
				}
				iterator = disconnectedItems.iterator();
				while (iterator.hasNext()) {
					DisconnectedItem dis = (DisconnectedItem)iterator.next();
					
					inserter.insert(dis.item, dis.text, dis.wasSelected);
				}
				inserter.finish();
			}
			finally {
				endEditBatch();
			}
			sanityCheck();
			if (moveCallback != null)
				moveCallback.after();
		} finally {
			postProcessNewElementProperties();
			endEdit();
		}
	}
	
	/**
	 * Writes the text while the ignore counter is raised, so the document event it triggers is not
	 * merged into the tree; the tree must already match the new text, as doTextEdit arranges.
	 */
	void edit(int startOffset, int length, String text) {
		startIgnoreTextNotification(startOffset, length, text.length());
		try {
			getTextProvider().edit(startOffset, length, text);
		}
		finally {
			endIgnoreTextNotification();
		}
	}
	
	/**
	 * The end is inclusive, offset + length - 1, so an empty text selection gives an end one
	 * before the start.
	 */
	public DesignModelSelection calcSelection(TextSelection textSelection) {
		DesignModelSelection selection = findSelection(textSelection.getOffset(), textSelection.getOffset() + textSelection.getLength() - 1);
		selection.setTextSelectionInfo(mxmlWriter.calcSelectionTextInfo(selection, textSelection));
		return selection;
	}
	
	/**
	 * Adjusts positions first, passing the length the text will have after the edit, and then
	 * writes the text with document events ignored.
	 */
	void doTextEdit(int start, int length, String text) {
		((MXMLItem)getRoot()).adjust(start, length, text.length(), getTextProvider().getText().length() - length + text.length());
		edit(start, length, text);
		((MXMLItem)getRoot()).sanityCheck();
	}
	
	/**
	 * Detaches the old root from this model; a new root that is not a component instance is
	 * replaced by the placeholder.
	 */
	private void setRoot(Tag newRoot) {
		if (root != null)
			root.setModel(null);
		if (newRoot instanceof IComponentInstance) {
			root = newRoot;
			newRoot.setModel(this);
		}
		else
			setDummyRoot();
	}
		
	/**
	 * Selects the root's children other than attributes.
	 */
	public void selectAll() {
		IMXMLItem root = getRoot();
		
		List allChildren = root.getChildren();
		ArrayList children = new ArrayList();
		Iterator iter = allChildren.iterator();
		while (iter.hasNext()) {
			IMXMLItem item = (IMXMLItem)iter.next();
			if (!(item.isAttribute()))
				children.add(item);
		}
		getSelectionProvider().setSelection(new DesignModelSelection(children));
	}

	public String generateAutoNumberedValue(String baseName, String qualifier) {
		return ModelUtils.generateAutoNumberedValue(this, baseName, qualifier);
	}
	
	/**
	 * Whenever the base class reports the start or end of a batch, the list of new element
	 * properties is expected to be empty, and is cleared.
	 */
	public boolean beginUndoBatch(IMXMLModel beginModel) {
		if (super.beginUndoBatch(beginModel)) {
			checkNewElementProperty();
			return true;
		}
		else
			return false;
	}
	public boolean endUndoBatch(IMXMLModel endModel) {
		if (super.endUndoBatch(endModel)) {
			checkNewElementProperty();
			return true;
		}
		else
			return false;
	}
	/**
	 * Like beginEdit but checked with checkCanEdit_InvalidOK; the undo batch begun here must be
	 * closed with endEdit.
	 */
	public void beginEdit_InvalidOK() throws ModelEditException {
		checkCanEdit_InvalidOK();
		beginUndoBatch(this);
	}
	/**
	 * Same as checkCanEdit, except that a model whose tree is invalid may be edited.
	 */
	private void checkCanEdit_InvalidOK() throws ModelEditException {
		if (!isEditable())
			throw new ModelEditException("Model is read-only"); //$NON-NLS-1$
	}
	/**
	 * Collects items that report they can be pruned; prune removes them after the walk, so the
	 * tree does not change during the visit.
	 */
	private static class PruneVisitor implements IDesignModel.IDesignModelVisitor {
		public List itemsToDelete = new ArrayList();
		public void preVisit(IDesignItem item) {
			if (((MXMLItem)item).canBePruned()) {
				itemsToDelete.add(item);
			}
		}

		public void postVisit(IDesignItem item) {
		}
	}
	public void prune() throws ModelEditException {
		beginEdit();
		try {
			beginEditBatch();
			try {
				PruneVisitor visitor = new PruneVisitor();
				visit(visitor);
				Iterator iterator = visitor.itemsToDelete.iterator();
				while (iterator.hasNext()) {
					MXMLItem item = (MXMLItem)iterator.next();
					item.remove();
				}
			}
			finally {
				endEditBatch();
			}
		}
		finally {
			endEdit();
		}
	}
	/**
	 * Map from id to item for the whole tree, built on construction, skipping ignoreItem and its
	 * descendants: ignoring is set on entering ignoreItem and cleared on leaving it. ignoreItem
	 * must be set before the visit in the constructor. A later item with a duplicate id overwrites
	 * an earlier one.
	 */
	private class IDList implements IDesignModel.IDesignModelVisitor {
		public Map ids = new HashMap();
		private IMXMLItem ignoreItem;
		public IDList(IMXMLItem ignoreItem) {
			this.ignoreItem = ignoreItem;
			visit(this);
		}
		private boolean ignoring = false;
		public void preVisit(IDesignItem item) {
			if (item == ignoreItem)
				ignoring = true;
			if (ignoring)
				return;
			String id = ((IMXMLItem)item).getID();
			if (id != null) {
				ids.put(id, item);
			}
		}
		public void postVisit(IDesignItem item) {
			if (item == ignoreItem)
				ignoring = false;
		}
	}
	/**
	 * Rewrites property values that are exactly one binding of a single word, such as {button1},
	 * when that id was renamed; values with other text around the binding are left alone.
	 */
	private class IDReplacer implements IDesignModel.IDesignModelVisitor {
		private Map oldIDToNewId;
		public IDReplacer(Map oldIDToNewId) {
			this.oldIDToNewId = oldIDToNewId;
		}
		public void preVisit(IDesignItem item) {
			if (item instanceof IProperty) {
				IProperty prop = (IProperty)item;
				Object value = prop.getValue();
				if (value instanceof String) {
					String svalue = (String)value;
					Matcher m = Pattern.compile("^\\{(\\w+)\\}$").matcher(svalue);
					if (m.find()) {
						String oldId = m.group(1);
						String newId = (String)oldIDToNewId.get(oldId);
						if (newId != null) {
							setPropertyValue(prop, new StringBuffer("{").append(newId).append("}").toString());
						}
					}
				}
			}
		}
		public void postVisit(IDesignItem item) {
		}
	}
	/**
	 * Sets the value and rewrites the property's text; null does nothing.
	 */
	private static void setPropertyValue(IProperty prop, String newValue) {
		if (prop != null) {
			((MXMLItem)prop).doSetValue(newValue);
			((MXMLItem)prop).updateText();
		}
	}
	/**
	 * Renames ids in the subtree under fixRoot that clash with ids elsewhere in the model, then
	 * rewrites {oldId} bindings inside that subtree.
	 */
	private class IDFixer implements IDesignModel.IDesignModelVisitor {
		Map existingIdToItem;
		Map oldIDToNewId;
		public void fix(IMXMLItem fixRoot) {
			// Only ids outside fixRoot's subtree are collected, so the subtree's items do not
			// clash with themselves.
			existingIdToItem = (new IDList(fixRoot)).ids;
			oldIDToNewId = new HashMap();
			fixRoot.visit(this);
			fixRoot.visit(new IDReplacer(oldIDToNewId));
		}
		public void preVisit(IDesignItem item) {
			String id = ((IMXMLItem)item).getID();
			if (id != null) {
				IMXMLItem item2 = (IMXMLItem)existingIdToItem.get(id);
				if (item2 != null) {
					// The new id is added to the map inside findUniqueID, so later renames avoid
					// it.
					String newId = findUniqueID(id, item);
					setProperty((IMXMLItem)item, "id", newId);
					oldIDToNewId.put(id, newId);
				}
			}
		}
		/**
		 * Example: for button5 with button0 and button1 taken, the prefix is button and the result
		 * is button2. An all-digit id has an empty prefix and gives a bare number.
		 */
		private String findUniqueID(String proposed, Object item) {
			// the new id is the non-digit prefix followed by the first unused integer
			Matcher m = Pattern.compile("^(\\D*)").matcher(proposed);
			String prefix;
			if (m.find()) {
				prefix = m.group(1);
			}
			else {
				prefix = "item";
			}
			int k = 0;
			while (true) {
				String newId = new StringBuffer(String.valueOf(prefix)).append(k).toString();
				if (!existingIdToItem.containsKey(newId)) {
					existingIdToItem.put(newId, item);
					return newId;
				}
				++k;
			}
		}
		/**
		 * The id is looked up as an attribute of a tag, else as a property of a component
		 * instance; when neither yields one, nothing changes, since setPropertyValue ignores null.
		 */
		private void setProperty(IMXMLItem item, String propName, String newValue) {
			IMXMLProperty property = null;
			
			if (item instanceof Tag) {
				property = ((Tag)item).getAttribute(propName);
			}
			// it can also be a property...
			else if (item instanceof ComponentInstance) {
				property = ((ComponentInstance)item).getProperty(propName);
			}
			else
				assert false;
			setPropertyValue(property, newValue);
		}
		public void postVisit(IDesignItem item) {
		}
	}
	/**
	 * Fixup the ids of an element and its descendents.
	 * If there's an id conflict, change the id.
	 * Then change "{oldId}" property values within the element to "{newId}".
	 * Returns the map from old ids to new ids.
	 */
	public Map fixupId(IMXMLItem fixRoot) {
		IDFixer fixer = new IDFixer();
		fixer.fix(fixRoot);
		return fixer.oldIDToNewId;
	}
	/**
	 * Maps an AddChild position code to a selection: 0 before the item; 1 after it, or inside it
	 * when it has no parent; 2 first inside it; 3 after its last child, or inside it when it has
	 * none. Other codes give null.
	 */
	private static DesignModelSelection getAddChildDestination(IMXMLItem relativeToItem, int position) {
		switch (position) {
			case 0:
				return DesignModelSelection.selectionBefore(relativeToItem);
			case 1:
				return new DesignModelSelection(relativeToItem, relativeToItem.getParent() != null);
			case 2:
				return new DesignModelSelection(relativeToItem, false);
			case 3:
				List children = relativeToItem.getChildren();
				if (children.size() > 0)
					return new DesignModelSelection((IMXMLItem)children.get(children.size()-1), true);
				else
					return new DesignModelSelection(relativeToItem, false);
			default:
				assert false;
				return null;
		}
	}
	private static String getID(IMXMLItem item) {
		return (item == null) ? null : item.getID();
	}
	/**
	 * True when item or one of its ancestors has the id.
	 */
	private static boolean hasAncestor(IMXMLItem item, String id) {
		String item_id = item.getID();
		if (item_id != null && item_id.equals(id))
			return true;
		else {
			IMXMLItem parent = item.getParent();
			if (parent == null)
				return false;
			else
				return hasAncestor(parent, id);
		}
	}
	/**
	 * Resolves an override's item reference: a referenced item without an id stands for the base
	 * model's root, and an id is looked up in the base model and then in the flattened model. Null
	 * when the reference does not exist.
	 */
	private static IMXMLItem getReferencedItem(IItemRef addChildTarget, MXMLModel baseModel, MXMLModel flattenedModel) {
		IMXMLItem relativeToItem = null;
		if (addChildTarget.exists()) {
			String id = getID(addChildTarget.getItem());
			if (id == null)
				relativeToItem = (IMXMLItem)baseModel.getRoot();
			else {
				relativeToItem = baseModel.findItemByID(id);
				if (relativeToItem == null) {
					relativeToItem = flattenedModel.findItemByID(id);
					assert relativeToItem.getModel() == flattenedModel;
				}
				else {
					assert relativeToItem.getModel() == baseModel;
				}
			}
		}
		return relativeToItem;
	}
	/**
	 * Applies one state override to baseModel, with flattenedModel holding items taken out of the
	 * base. RemoveChild copies its target there before removing it, so later overrides can still
	 * find it by id. AddChild copies its target definition, or moves an existing target, to the
	 * place given by its reference and position. SetProperty removes the property for a null
	 * value, sets a string, or copies an item value into the property.
	 */
	private static void applyOverride(IOverride override, MXMLModel baseModel, MXMLModel flattenedModel) throws ModelEditException {
		if (override instanceof IAddChild) {
			IAddChild addChild = (IAddChild)override;
			IMXMLItem relativeToItem = getReferencedItem(addChild.getRelativeTo(), baseModel, flattenedModel);
			if (relativeToItem == null)
				return;
			int position = addChild.getPosition();
			
			// Items held in the flattened model cannot serve as anchors for placing before or
			// after them.
			if ((relativeToItem.getModel() == flattenedModel)
					&& (position == 1 || position == 0))
				return;
			
			DesignModelSelection destinationSelection = getAddChildDestination(relativeToItem, position);
			IMXMLItem targetDef = addChild.getTargetDefinition();
			if (targetDef != null) {
				DesignModelSelection originSelection = new DesignModelSelection(targetDef);
				copyTo(originSelection, (MXMLModel)relativeToItem.getModel(), destinationSelection);
			}
			else {
				IMXMLItem addTarget = getReferencedItem(addChild.getTarget(), baseModel, flattenedModel);
				if (addTarget != null) {
					// An item is not moved into itself or into its own descendant.
					if (hasAncestor((IMXMLItem)destinationSelection.getParent(), addTarget.getID()))
						return;
					DesignModelSelection originSelection = new DesignModelSelection(addTarget);
					copyTo(originSelection, (MXMLModel)relativeToItem.getModel(), destinationSelection);
					addTarget.remove();
				}
			}
		}
		else if (override instanceof IRemoveChild) {
			IMXMLItem removeTarget = getReferencedItem(((IRemoveChild)override).getTarget(), baseModel, flattenedModel);
			if (removeTarget != null) {
				// An item whose parent is already the flattened model's root is left where it is.
				if (removeTarget.getParent() == flattenedModel.getRoot())
					return;
				DesignModelSelection originSelection = new DesignModelSelection(removeTarget);
				DesignModelSelection destinationSelection = new DesignModelSelection();
				copyTo(originSelection, flattenedModel, destinationSelection);
				removeTarget.remove();
			}
		}
		else if (override instanceof ISetProperty) {
			ISetProperty setProperty = (ISetProperty)override;
			IMXMLItem targetItem = getReferencedItem(setProperty.getTarget(), baseModel, flattenedModel);
			if (targetItem == null)
				return;
			else if (!(targetItem instanceof IComponentInstance))
				return;
			IComponentInstance targetInstance = (IComponentInstance)targetItem;
			Object value = setProperty.getPropertyValue();
			if (value == null) {
				IProperty property2 = targetInstance.getProperty(setProperty.getPropertyName());
				if (property2 != null)
					property2.remove();
			}
			else if (value instanceof String) {
				IProperty property = setProperty.getProperty(setProperty.getValueAttributeName());
				// The value is written as an attribute or as a child element, following how the
				// override's own value property is written.
				boolean isAttribute = ((IMXMLItem)property).isAttribute();
				((IComponentInstancePrivate)targetInstance).setProperty(setProperty.getPropertyName(), (String)value, isAttribute);
			}
			else { // an item value
				((IComponentInstancePrivate)targetInstance).setProperty(setProperty.getPropertyName(), IMXMLConstants.emptyString, false);
				// The property was just set empty, so the item value is copied into it as its
				// content.
				DesignModelSelection originSelection = new DesignModelSelection((IMXMLItem)value);
				DesignModelSelection destinationSelection = new DesignModelSelection(targetInstance.getProperty(setProperty.getPropertyName()), false);
				copyTo(originSelection, (MXMLModel)targetItem.getModel(), destinationSelection);
			}
		}
	}
	/**
	 * A separate model that shares this model's context and works over its own buffer holding the
	 * text.
	 */
	private MXMLModel newTempModel(String text, IProject project) {
		MXMLModel result = new MXMLModel();
		result.setContext(getContext());
		result.setTextProvider(new StringBufferTextProvider(new StringBuffer(text), project));
		return result;
	}
	/**
	 * Returns a new model over the base text with stateName and the states it is based on applied,
	 * outermost base first; the states property is removed from the copy. A scratch model holding
	 * a minimal Application document receives the items removed by overrides and is disposed at
	 * the end. Edit failures become a RuntimeException.
	 */
	public IMXMLModel getFlattenedModel(String stateName) {
		try {
			ITextProvider baseTextProvider = getTextProvider();
			MXMLModel baseModel = newTempModel(baseTextProvider.getText(), baseTextProvider.getProject());
			if (!(getRoot() instanceof IComponentInstance))
				return baseModel;
			IComponentInstance baseRoot = (IComponentInstance)getRoot();
			IComponentInstance newRoot = (IComponentInstance)baseModel.getRoot();
			IProperty statesProp = newRoot.getProperty("states");
			if (statesProp != null)
				statesProp.remove();
			List baseStates = new ArrayList();
			// Each state is put at the front while following basedOn links. Example: state B based
			// on A gives the list [A, B].
			while (stateName != null && !stateName.equals(IMXMLConstants.emptyString)) {
				baseStates.add(0, stateName);
				IState state = ((IBaseComponentInstance)baseRoot).getState(stateName);
				stateName = state.getBasedOn();
			}
			MXMLModel flattenedModel = newTempModel(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\"/>",
				baseModel.getTextProvider().getProject());
			for (Iterator iter = baseStates.iterator(); iter.hasNext(); ) {
				String sname = (String)iter.next();
				IState state = ((IBaseComponentInstance)baseRoot).getState(sname);
				Iterable overrides = state.getOverrides();
				for (Iterator iter2 = overrides.iterator(); iter2.hasNext(); ) {
					IOverride override = (IOverride)(iter2.next());
					applyOverride(override, baseModel, flattenedModel);
				}
			}
			flattenedModel.dispose();
			return baseModel;
		}
		catch (ModelEditException ex) {
			throw new RuntimeException(ex);
		}
	}
	/**
	 * Rewrites target and relativeTo properties of overrides whose value is exactly {oldID}. The
	 * first failure is kept and stops further rewrites, and changeID rethrows it after the visit.
	 */
	private class IdReferenceFixer implements IDesignModel.IDesignModelVisitor {
		private String oldID;
		private String newID;
		public void preVisit(IDesignItem item) {
			if (exception != null)
				return;
			if (item instanceof IProperty && item.getParentItem() instanceof IOverride) {
				IProperty prop = (IProperty)item;
				String name = prop.getName().getName();
				if (name.equals("target") || name.equals("relativeTo")) {
					Object value = prop.getValue();
					if (value instanceof String) {
						String svalue = (String)value;
						// oldID is quoted, so every character in it matches literally.
						Matcher m = Pattern.compile(new StringBuffer("^\\{(").append(Pattern.quote(oldID)).append(")\\}$").toString()).matcher(svalue);
						if (m.find()) {
							int start = m.start(1);
							int end = m.end(1);
							StringBuffer sb = new StringBuffer(svalue);
							sb.replace(start, end, newID);
							try {
								((IPropertyPrivate)prop).setValue(sb.toString());
							} catch (ModelEditException ex) {
								exception = ex;
							}
						}
					}
				}
			}
		}
		public void postVisit(IDesignItem item) {
		}
		public IdReferenceFixer(String oldID, String newID) {
			this.oldID = oldID;
			this.newID = newID;
		}
		public ModelEditException exception = null;
	}
	/**
	 * Sets the new id and, when there was a non-empty old id, points override references at the
	 * new one.
	 */
	public void changeID(IMXMLItem item, String newID) throws ModelEditException {
		String oldID = item.getID();
		item.setID(newID);
		if (oldID == null || oldID.equals(IMXMLConstants.emptyString))
			return;
		IdReferenceFixer fixer = new IdReferenceFixer(oldID, newID);
		visit(fixer);
		if (fixer.exception != null)
			throw fixer.exception;
	}
	
	/**
	 * Holds one callback at a time: registering replaces the previous one, and dispose clears it.
	 */
	UserFeedbackCallback userFeedbackCallback = null;
	public UserFeedbackCallback getUserFeedbackCallback() {
		return userFeedbackCallback;
	}
	public void registerUserFeedbackCallback(UserFeedbackCallback callback) {
		userFeedbackCallback = callback;
	}
	
	
	/**
	 * Models held directly, starting with this model; relatedModelRefs holds others through
	 * references, which may be cleared and are then skipped.
	 */
	private Collection relatedModels;
	private List<Reference<IMXMLModel>> relatedModelRefs = new ArrayList<Reference<IMXMLModel>>();
	/**
	 * Direct entries come first, then the live referenced models not already included; cleared
	 * references stay in the list.
	 */
	public Collection getRelatedModels() {
		ArrayList result = new ArrayList(relatedModels);
		for (Reference<IMXMLModel> ref : relatedModelRefs) {
			IMXMLModel model = ref.get();
			if (model != null && !result.contains(model))
				result.add(model);
		}
		return result;
	}
	public void addRelatedModel(Reference<IMXMLModel> modelRef) {
		relatedModelRefs.add(modelRef);
	}
	/**
	 * Removes the same Reference object, or any reference to the same live model.
	 */
	public void removeRelatedModel(Reference<IMXMLModel> modelRef) {
		for (Iterator<Reference<IMXMLModel>> iter = relatedModelRefs.iterator(); iter.hasNext();) {
			Reference<IMXMLModel> ref = iter.next();
			if (ref == modelRef || (ref.get() != null && ref.get() == modelRef.get()))
				iter.remove();
		}
	}
	
	/**
	 * Moves a default property's value under an explicit property. A virtual array's children are
	 * detached one by one, a new virtual array named as an array tag is added to the explicit
	 * property, and the children are reattached as its last children in their old order. A single
	 * value is detached and put as the explicit property's first child.
	 */
	private void moveValue(IProperty defProp, IMXMLProperty expProp) throws ModelEditException {
		MXMLItem value = (MXMLItem)defProp.getValue();
		if (value instanceof VirtualArray) {
			List disconnectedItems = new ArrayList();
			// A copy of the child list is iterated, since detaching each child changes the list.
			Iterator iter = new ArrayList(((VirtualArray)value).getChildren()).iterator();
			while (iter.hasNext()) {
				MXMLItem arrayChild = (MXMLItem)iter.next();
				disconnectedItems.add(DisconnectedItem.disconnect(arrayChild));
			}
			VirtualArray newValue = new VirtualArray();
			newValue.setName(ModelUtils.arrayTagName);
			((MXMLItem)expProp).doAddItem(newValue);
			newValue.changed(DesignModelEvent.Type.ADD);
			iter = disconnectedItems.iterator();
			while (iter.hasNext()) {
				DisconnectedItem child = (DisconnectedItem)iter.next();
				child.reconnect(new DesignModel.DesignModelPosition(newValue, IDesignModel.IModelPosition.positionLastChild));
			}
		}
		else {
			DisconnectedItem dis = DisconnectedItem.disconnect(value);
			dis.reconnect(new DesignModel.DesignModelPosition(expProp, IDesignModel.IModelPosition.positionFirstChild));
		}
	}
	
	/**
	 * The explicit element property takes the default property's name and gets its text before the
	 * value moves in; the default property is removed even when it held no value.
	 */
	private void makeDefaultPropertyExplicit(DefaultProperty prop, IComponentInstance component) throws ModelEditException {
		if ((MXMLItem)prop.getValue() != null) {
			ElementProperty newProp = new ElementProperty();
			newProp.setName(prop.getName());
			((MXMLItem)component).doAddItem(newProp);
			newProp.insertText(null, -1);
			moveValue(prop, newProp);
		}
		prop.remove();
	}
	
	/**
	 * Converts the default property only when the component also has an element property;
	 * otherwise nothing changes.
	 */
	private void maybeMakeDefaultPropertyExplicit(DefaultProperty prop) throws ModelEditException {
		IComponentInstance component = (IComponentInstance)prop.getParent();
		Iterator iter = component.getProperties().iterator();
		while (iter.hasNext()) {
			Object prop2 = iter.next();
			if (prop2 instanceof ElementProperty) {
				makeDefaultPropertyExplicit(prop, component);
				return;
			}
		}
		assert false;
	}
	
	/**
	 * Element properties created during the current edit, recorded through
	 * newElementPropertyCreated; moveSelection post-processes them and text-driven updates discard
	 * them.
	 */
	private List newElementProperties = new ArrayList();
	/**
	 * For each recorded element property still in this model, the first default property of its
	 * component is made explicit when the component has an element property. A copy of the list is
	 * iterated, and the list is cleared at the end.
	 */
	public void postProcessNewElementProperties() throws ModelEditException {
		Iterator iter = (new ArrayList(newElementProperties)).iterator();
		while (iter.hasNext()) {
			ElementProperty newProp = (ElementProperty)iter.next();
			if (newProp.getMXMLModel() == this) {
				IMXMLItem component = newProp.getParent();
				if (component instanceof IComponentInstance) {
					Iterator iter2 = ((IComponentInstance)component).getProperties().iterator();
					while (iter2.hasNext()) {
						Object propObj = iter2.next();
						if (propObj instanceof DefaultProperty) {
							maybeMakeDefaultPropertyExplicit((DefaultProperty)propObj);
							break;
						}
					}
				}
			}
			else
				assert false;
		}
		newElementProperties.clear();
	}
	
	public void ignoreNewElementProperties() {
		newElementProperties.clear();
	}
	
	public void newElementPropertyCreated(ElementProperty prop) {
		newElementProperties.add(prop);
	}
	
	private void checkNewElementProperty() {
		assert newElementProperties.size() == 0;
		newElementProperties.clear();
	}
	
	/**
	 * Copies the given items to the clipboard, as text and in the model's own format.
	 */
	public void copy(List<? extends IMXMLItem> items, String[] specialFormats) {
		// A selection is built from the list so that the same copy checks apply.
		DesignModelSelection selection = new DesignModelSelection(items);
		if (!okToCopy(selection))
			return;

		String str = IMXMLConstants.emptyString;
		Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			MXMLItem item = (MXMLItem)iter.next();
			str = new StringBuffer(String.valueOf(str)).append(item.getTextLines()).toString();
		}
		byte[] mxmlContent = MXMLModelTransfer.selectionToBytes(selection, specialFormats);

		Clipboard cb = makeClipboard();
		cb.setContents(
			new Object[] {str, mxmlContent},
			new Transfer[] {TextTransfer.getInstance(), MXMLModelTransfer.getInstance()});
		cb.dispose();
	}

	/**
	 * The selection in the model's own format (for pasteFromBytes), or null when it cannot be copied.
	 */
	public Object copyToBytes() {
		return copyToBytes(getSelectionProvider().getSelection().getMXMLItems());
	}

	/**
	 * Null when the items fail the copy checks; otherwise the same bytes copyTo pastes, with no
	 * special formats.
	 */
	public Object copyToBytes(List<? extends IMXMLItem> items) {
		DesignModelSelection selection = new DesignModelSelection(items);
		if (!okToCopy(selection))
			return null;
		return MXMLModelTransfer.selectionToBytes(selection, new String[0]);
	}

	/**
	 * A new instance of the class, in the Declarations tag (created if missing) for MXML 4 and later,
	 * else at the root's non-visual insertion position.
	 */
	public IInstance newDeclarationItem(String fullyQualifiedClassName) throws ModelEditException {
		// The name must start with a Java identifier start character and contain only identifier
		// characters or dots after it; a null or empty name is rejected. These checks run before
		// the edit begins.
		if (fullyQualifiedClassName == null || fullyQualifiedClassName.length() == 0
				|| !Character.isJavaIdentifierStart(fullyQualifiedClassName.charAt(0)))
			throw new ModelEditException("Invalid class name: " + fullyQualifiedClassName); //$NON-NLS-1$
		for (int i = 1; i < fullyQualifiedClassName.length(); i++) {
			char c = fullyQualifiedClassName.charAt(i);
			if (c != '.' && !Character.isJavaIdentifierPart(c))
				throw new ModelEditException("Invalid class name: " + fullyQualifiedClassName); //$NON-NLS-1$
		}
		beginEdit();
		try {
			IDesignModel.IModelPosition position;
			// In MXML 4 and later the instance goes into Declarations, which is created first when
			// missing.
			if (getNamespaceHelper().isMXML4orLater()) {
				IInstanceHolder declarations = getDeclarationsTag();
				if (declarations == null)
					declarations = (IInstanceHolder)newRootLanguageTag(new XMLName(((com.adobe.flexbuilder.codemodel.mxml.IMXML4Language)
							getNamespaceHelper().getCoreLanguage()).resolveDeclarations()));
				position = declarations.getInsertionPosition(3);
			}
			else
				position = findNonVisualInsertPosition(null);
			return ((IInstanceHolder)position.parent()).newInstance(fullyQualifiedClassName, position);
		} finally {
			endEdit();
		}
	}

	/**
	 * The Private tag (MXML 4 and later), created as a root language tag when missing.
	 */
	public IMXMLItem getOrCreatePrivateTag() throws ModelEditException {
		IMXMLItem privateTag = getPrivateTag();
		if (privateTag == null)
			privateTag = newRootLanguageTag(new XMLName(((com.adobe.flexbuilder.codemodel.mxml.IMXML4Language)
					getNamespaceHelper().getCoreLanguage()).resolvePrivate()));
		return privateTag;
	}

	public ITag newRootLanguageTag(XMLName tagName) throws ModelEditException {
		return newRootLanguageTag(tagName, DEFAULT);
	}

	/**
	 * A new child of the root; the root's child ordering places it among the other language tags.
	 */
	public ITag newRootLanguageTag(XMLName tagName, int regeneratePrefixes) throws ModelEditException {
		return ((ITag)getRoot()).newChildTag(tagName, (IDesignModel.IModelPosition)null, regeneratePrefixes);
	}

	/**
	 * Replaces the content of the Metadata tag by the given metadata, one per line; the tag is
	 * created when missing and removed when the list is empty. The metadata is not state-specific.
	 */
	public void setMetadata(List<IMetadataDescriptor> metadata) throws ModelEditException {
		// beginEdit comes before beginEditBatch, and finally ends them in reverse order, including
		// on the early return for an empty list.
		beginEdit();
		beginEditBatch();
		try {
			IMXMLItem metadataTag = getMetadataTag();
			if (metadata == null || metadata.isEmpty()) {
				if (metadataTag != null)
					metadataTag.remove();
				return;
			}
			// Descriptors are joined with newlines. Example: two descriptors give two lines with
			// no trailing newline.
			StringBuilder text = new StringBuilder();
			for (IMetadataDescriptor descriptor : metadata) {
				if (text.length() > 0)
					text.append('\n');
				text.append(descriptor.toXML());
			}
			if (metadataTag == null)
				metadataTag = newRootLanguageTag(new XMLName(getNamespaceHelper().getCoreLanguage().resolveMetadata()));
			((ITag)metadataTag).setCharacterData(text.toString());
		} finally {
			endEditBatch();
			endEdit();
		}
	}

	/**
	 * Behaves the same whatever inBatch is.
	 */
	public void insertPastedItem(IMXMLItem newItem, IDesignModel.IModelPosition position, String text, boolean inBatch) {
		insertPastedItem(newItem, position, text);
	}

	/**
	 * Moves the selection to the position (whose parent is the target); false when nothing had to move.
	 */
	public boolean moveSelection(DesignModelSelection selection, IMXMLItem target, IDesignModel.IModelPosition position) throws ModelEditException {
		return moveSelection(selection, target, position, null);
	}

	/**
	 * Returns false without editing when prepareForMove finds nothing to move.
	 */
	public boolean moveSelection(DesignModelSelection selection, IMXMLItem target, IDesignModel.IModelPosition position, IMoveCallback moveCallback) throws ModelEditException {
		if (prepareForMove(selection, position).isEmpty())
			return false;
		moveSelection(selection, position, moveCallback);
		return true;
	}

	/**
	 * True for the root properties that may not vary by state: the root's initial state
	 * (currentState) is one setting for all states.
	 */
	public static boolean isStatelessRootProperty(String propertyName) {
		return "currentState".equals(propertyName); //$NON-NLS-1$
	}

	/**
	 * Shared by all models: set by the outermost documentEvent or load under the code model lock,
	 * and cleared by that same call when it is done.
	 */
	public static IDesignModelInfoIndex tempDesignModelInfoIndex = null;

	/**
	 * Gives the same position for any name: findInsertionPosition on the root with code 0.
	 */
	public IDesignModel.IModelPosition findNonVisualInsertPosition(XMLName name) {
		return findInsertionPosition(getRoot(), 0);
	}
	/**
	 * When the position names an item, the tag goes through an insertion point after that item, a
	 * selection made with true; otherwise the parent's newChildTag receives a null selection.
	 */
	public ITag newChildTag(XMLName name, int insertMode, IDesignModel.IModelPosition pos) throws ModelEditException {
		DesignModelSelection sel = null;
		if (pos.beforeItem() != null)
			sel = new DesignModelSelection(pos.beforeItem(), true);
		return ((ITag)pos.parent()).newChildTag(name, sel, insertMode);
	}
	public List<? extends IComponentInstance> findComponentInstanceByClassname(String classname) {
		ArrayList<IComponentInstance> collection = new ArrayList<IComponentInstance>();
		ModelUtils.findComponentInstanceByClassname(collection, root, classname);
		return collection;
	}

	
	/**
	 * Root of the tree; replaced only through setRoot, which also moves model ownership, or
	 * cleared by dispose.
	 */
	private Tag root;
	
	/** children of the root are kept in order of their kind (see Tag.adjustNewChildPosition) */
	public static boolean autoOrderEnable = true;
	/** the order of the root's children is checked */
	public static boolean orderCheckEnable = true;
	/** the document may be edited by hand */
	public static boolean handEditingAllowed = true;
	
	/**
	 * Name given to the placeholder root; isDummy compares item names with it.
	 */
	private static XMLName dummyRootFullName = new XMLName("DummyRoot", "Root");
	
}
