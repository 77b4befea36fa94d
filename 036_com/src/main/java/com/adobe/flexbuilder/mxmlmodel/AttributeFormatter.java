package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

// NOTE: We cannot, under any circumstances, turn this into a helper class
// nor attach any member variables to the XMLTag hierarchy. There are cases
// where we will have a dirty XML reference that will cause undefined behavior;
// namely, AttributePropertyGroup does not discard old references, and because
// this "helper" does not do rigid cache checking it will naively use the
// old reference.
/**
 * Formatter for attributes in an MXML tag
 * Pretty prints attributes, according to the MXML formatting preferences
 * TODO: xmlns's for non-flex namespaces cannot be prefetched from the model, so tag.getPrefixes() may have gaps if the tag has attributes set to namespaces that aren't in the preferences. We need a way to get all of the XML info from this AS model tag so that we can attempt to recreate it w/ the prefs.
 */
public class AttributeFormatter  
{
	private Tag tag;							// The tag that is being formatted against
	private String newline;
	/**
	 * These defaults are overwritten from the preference provider in the constructor. The setters
	 * can change them afterward.
	 */
	private boolean prefAlignAttributes = true;
	private int prefLineWidth = 100;
	private boolean prefGroupAttributesByState = true;
	private String[] attrsInOrders;
	
	// Tags with mixed content will natively break up lines, so if we detect that scenario
	// we need to respect their decision over ours. 
	private boolean shouldBreakUpLines = true;
	
	/**
	 * Maps an attribute name to its index in attrsInOrders. A name listed twice keeps its last
	 * index.
	 */
	private HashMap<String, Integer> prefAttributeWeightMap = new HashMap<String, Integer>();		// Keep a map of attribute to weight for perf
	
	// Preference setter methods
	public void setPrefAlignAttributes(boolean prefAlignAttributes)
	{ this.prefAlignAttributes = prefAlignAttributes;} 
	public void setPrefLineWidth(int prefLineWidth)
	{ this.prefLineWidth = prefLineWidth; }
	public void setPrefGroupAttributesByState(boolean prefGroupAttributesByState)
	{ this.prefGroupAttributesByState = prefGroupAttributesByState; }
	// When this is set, the weight-map is also populated automatically
	public void setAttrsInOrders(String[] attrsInOrders)
	{ 
		// attrsInOrders must not be null. The weight map is rebuilt from it here.
		this.attrsInOrders = attrsInOrders;
		
		// Populate the lookup map, which is based on the array we just got.
		prefAttributeWeightMap.clear();
		for(int i = 0; i < attrsInOrders.length; i++)
		{
			prefAttributeWeightMap.put(attrsInOrders[i], i);			
		}

	}


	public AttributeFormatter(Tag tag)
	{
		this.tag = tag;
		
		// Decided once per formatter, from the tag's ancestors.
		shouldBreakUpLines = shouldNewlinesBeAddedForTag(tag);

		// Continuation lines use the document's own line delimiter.
		this.newline = tag.getMXMLModel().getTextProvider().getDefaultLineDelimiter();
		retrieveAllPrefs();
	}


	/**
	 * Return true if we should turn on line breaks
	 * If we're inside a mixed-content parent, return false
	 * (We're inside mixed content if any parent is mixed content.)
	 */
	private static boolean shouldNewlinesBeAddedForTag( Tag tag )
	{
		
		IBaseMXMLItem parent = tag.getParent();
		while ( parent != null )
		{
			// Every ancestor is checked, not only the direct parent. Any mixed-content host turns
			// wrapping off.
			if ( parent instanceof IMixedContentHost )
				return false;
			
			// Keep on searching
			parent = parent.getParent();
		}

		// No reason to disable breaks, so we'll do it
		return true;
	}


	/**
	 * Set up all of the prefs we need
	 */
	private void retrieveAllPrefs()
	{
		FlexProjectCore.IMXMLFormatPreferencesProvider prefProvider = FlexProjectCore.mxmlFormatPreferencesProvider; 
		prefAlignAttributes = prefProvider.getAlignAttributesPref();
		prefGroupAttributesByState = prefProvider.getGroupAttributesByStatePref();
		attrsInOrders = prefProvider.getAttributeOrderPref();
		
		// Populate the lookup map, which is based on the array we just got.
		prefAttributeWeightMap.clear();
		for(int i = 0; i < attrsInOrders.length; i++)
		{
			prefAttributeWeightMap.put(attrsInOrders[i], i);			
		}

		prefLineWidth = prefProvider.getMaxLineWidthPref();		
	}
	
	/**
	 * Prettyprint all MXML attributes in this tag, based on Flash Builder formatting prefs
	 * This really rewrites the entire start tag, minus the <nsname
	 */
	public void rewriteAllAttributesFormatted()
	{
		// we cannot use the '<{name}' as the replacement point because that will force us to touch the xmlns attributes
		// This assumes that there are no newlines or wasted space between '<' and {name}
		// Note: <{name}/> is a valid XML tag.
		
		// we don't need to do anything that tries to normalize against the tag.getOpenText,
		// because we cache all of this information and then do a comparison of the cached information
		// against the already-present information. if we don't change anything, we don't insert the edits.
		// if we do change anything, we just replace all of it.
		int replacementOffset = tag.getOffset() + 1; // Eat the '<'
		// Example: "<mx:Button/>" at offset 10 has its '>' at 21. The span starts at 11 with
		// length 10, less 1 for the '/', giving the 9 characters "mx:Button".
		int replaceLen = tag.getOpenGtPos() - replacementOffset;
		if(tag.hasOpenAndClose() == false)
		{
			// Eat the '/' of the '/>'
			--replaceLen;
		}
		
		String qName = tag.getQName();
		String text = tag.getMXMLModel().getTextProvider().getText();
		int startTagCol = TextFunctions.getColumnForOffset(text, tag.getOffset());
		int nameLen = qName.length();

		int deltaColsForContinuationLines; // Column index propagation for attribute string builder
		
		// Align per the preference pref, or as a fixed amount
		if(prefAlignAttributes)
		{
			// Example: a tag at column 4 named "s:Button" (8 characters) aligns continuation lines
			// at column 14, the column after '<', the name and one space.
			deltaColsForContinuationLines = startTagCol + nameLen + 2; // Offset to column just after space after the tag name, which is after the eaten '<'
		}
		else
		{
			// Without alignment, continuation lines are indented by the indent size from the tag's
			// own column.
			deltaColsForContinuationLines = startTagCol + FlexProjectCore.getDefault().getEffectiveIndentSize();
		}
		
		// Concatenate all attributes
		FormattedAttributeConcatenator attrConcatenator = new FormattedAttributeConcatenator(startTagCol+nameLen+1, deltaColsForContinuationLines);
		// all tags must be preceded with their xmlns bindings
		List<ITag.PrefixInfo> prefixes = tag.getPrefixes();
		// The concatenator starts at startTagCol+nameLen+1, the column just after the name.
		// addAttribute counts the space before each attribute. Namespace bindings come first, each
		// followed by a potential newline, so with wrapping on the next item starts a new line.
		if (prefixes != null)
		{
			Iterator<ITag.PrefixInfo> iter = prefixes.iterator();
			while (iter.hasNext())
			{
				ITag.PrefixInfo info = iter.next();				
				String iterxmlns = XMLUtil.getNamespaceBinding( info.nameSpace, info.prefix );
				attrConcatenator.addAttribute(iterxmlns);
				attrConcatenator.addPotentialNewline(); // Add an optional carriage return after the attribute so we can prettyprint these guys.
			}
		}
		
		// Get all of the attributes as a list of attr lists in the desired output order.
		// If we don't want to group by state, this list will only contain one entry.
		// As a previous transformation will have ensured that the attribute namespace
		// is a valid declared namespace, we don't need to do more work here.
		List<List<String>> listsOfStrings = getTagAttributesInFormatOrder();
		
		// Append all of the attributes now that we have them correctly sorted
		for ( List<String> curList : listsOfStrings )
		{
			for( String s : curList )
			{
				attrConcatenator.addAttribute( s );
			}
			
			// End every attribute list with a potential newline.
			// This ensures that we follow the guidance of the line-length preference.
			attrConcatenator.addPotentialNewline();
		}

		String concatenated = attrConcatenator.getString();
		String newString = qName;
		// A tag with no attributes becomes its bare qname.
		if(concatenated.length() > 0)
			newString = new StringBuilder(newString).append(" ").append(concatenated).toString();
		String currentString = null;
		try 
		{
			// The replaced span runs from just after '<' to before '>' or "/>". The xmlns bindings
			// lie inside it and are rebuilt from getPrefixes.
			currentString = tag.getMXMLModel().getTextProvider().getText().substring(replacementOffset, replacementOffset + replaceLen);	
		}
		// If the range is out of bounds, treat the current text as empty.
		catch(Exception e)
		{
			// After a substring failure the current text is "", so the tag is rewritten unless
			// newString is empty too.
			currentString = "";
		}
		// Equal text produces no document edit.
		if (!newString.equals(currentString))
		{
			tag.getMXMLModel().doTextEdit(replacementOffset, replaceLen, newString);
		}
	}
	
	
	/*
	 * Returns a list of strings that represent the attribute formatted source for the current tag attributes.
	 * The list is segmented by lists, segmented by state order. So if we aren't grouping by state, or have no
	 * state-groups,  this list will just have a single entry. Otherwise, it will have an entry for each entry of
	 * an in-line state. Each entry sublist begins with a normal attribute list, followed by more state groups.
	 */
	private List<List<String>> getTagAttributesInFormatOrder() 
	{
		// Copy all of the attributes into a SortedAttributeStore for us to sort.
		SortedAttributeStoreSet attrStores = new SortedAttributeStoreSet();
		List<IAttribute> tagAttributes = tag.getTagAttributes();
		for ( IAttribute iattr : tagAttributes )
		{
			if ( iattr instanceof AttributeProperty )
			{
				attrStores.addAttributeProperty((AttributeProperty)iattr);
			}
			else if ( iattr instanceof PrivateAttribute  ) 
			{
				attrStores.addPrivateAttribute((PrivateAttribute)iattr);
			}
			else
			{
				assert false : "Found attribute of unknown type";
			}
		}
		
		// Iterate through each of the sorted attribute groups and colect the resultant strings.
		ArrayList<List<String>> result = new ArrayList<List<String>>();
		// Stores come out in key order. "!" sorts before digits and letters, so the non-state
		// group comes first, then the state groups alphabetically regardless of case.
		for ( String key : attrStores.allAttrStores.keySet() ) 
		{
			SortedAttributeStore curStore = attrStores.allAttrStores.get(key);
			List<String> strings = curStore.getXmlStrings();
			result.add(strings);	// Add this resultant list to the output array. If we aren't segmenting them, then each will have one entry.
		}
		
		return result;
	}
	
	
	// Joins attribute strings, wrapping lines according to the line-width preference
	private class FormattedAttributeConcatenator
	{
		private StringBuilder sb = new StringBuilder();
		private int continuationCol;		// What column should continuation lines start at, 1 based
		private String continuationWhitespace;	// How much whitespace should be applied for continuation
		boolean newlinePending = false;	// if the caller says a newline is okay right before the next attribute, we'll insert it
		boolean onFirstLine = true;		// are we on the first line?
		int currentLineWidth = 0;		// the current line's width, to keep track of wrapping
		boolean anyAttributesOnCurrentLine = false;	// space isn't needed before first element on line
		
		FormattedAttributeConcatenator(int insertionPosColumn, int continuationCol)
		{
			// Width starts at the column after the tag name, so the first line counts the indent,
			// the '<' and the name.
			currentLineWidth = insertionPosColumn;
			this.continuationCol = continuationCol;
			this.continuationWhitespace = TextFunctions.convertColumnToWhitespace(continuationCol);
		}
		
		// Add an attribute, possibly with a preceding potential newline
		void addAttribute(String attrxml)
		{
			// Skip all line-length math if the XML has line wraps in it already
			if ( !shouldBreakUpLines )
			{
				// Without wrapping, attributes are joined by single spaces and pending newlines
				// are never acted on.
				if(anyAttributesOnCurrentLine)	
					sb.append(" ");	// add a space if this isn't right after the first tag (or if we just totally ignored the length)
				sb.append(attrxml);
				anyAttributesOnCurrentLine = true;
				return;
			}
			
			// The fit test counts a separating space even for the first item on a line. Example:
			// at width 95 with limit 100, a 5-character attribute needs 95+1+5=101 and wraps.
			int len = attrxml.length();
			if(newlinePending)
				startNewLine();
			
			// We intentionally do not break up longs. That's maybe a bad idea.
			boolean fitsOnCurrentLine = (currentLineWidth + 1 + len /* 1 for the space */ <= prefLineWidth); 
						
			// We may have to force a line wrap even if newline wasn't supplied
			if(!fitsOnCurrentLine)
			{
				// If there are other things on the line, then we can hoist this to the next line
				if(anyAttributesOnCurrentLine)
				{
					// The new line already begins with continuation whitespace, so no separating
					// space is added.
					startNewLine();
					sb.append(attrxml);
					currentLineWidth += len;
				}
				else 
				{
					// An attribute too long for any line gets a line of its own.
					sb.append(attrxml);
					// An oversized attribute stays whole on this line. The pending newline pushes
					// the next attribute down.
					currentLineWidth += len;
					
					// Since we've now got this line set for optimal tag length, and prep'ing for the next one...
					newlinePending = true;
				}
			}
			else
			{
				if(anyAttributesOnCurrentLine)
				{
					// If there is already stuff on the line, put a space between it and this attr
					sb.append(" ");
					++currentLineWidth;	// for the space
				}
				sb.append(attrxml);
				currentLineWidth += len;
			}
			anyAttributesOnCurrentLine = true;	// There is now something on this line
		}
		
		void addPotentialNewline()
		{
			newlinePending = true;
		}
		
		String getString()
		{
			return sb.toString();
		}
		
		private void startNewLine()
		{
			sb.append(newline);
			sb.append(continuationWhitespace);
			onFirstLine = false;
			anyAttributesOnCurrentLine = false;
			newlinePending = false;
			// Width restarts at the continuation column, not at zero.
			currentLineWidth = continuationCol;
		}
	}
	
	// Represents a set of SortedAttrStores, which can be segmented into unsorted or by in-line state
	private class SortedAttributeStoreSet 
	{
		// Map stored by key: state name, or "!" for attributes that are not state specific
		// This list can be equivalently sorted to how the attributes should appear in the tag
		TreeMap<String, SortedAttributeStore> allAttrStores = new TreeMap<String, SortedAttributeStore>( String.CASE_INSENSITIVE_ORDER ); 
		
		/**
		 * With grouping off, or for a property with no state, the attribute goes into the "!"
		 * group. State names differing only in case share one group, because the map ignores case.
		 */
		void addAttributeProperty(AttributeProperty attr)
		{ 
			String attrStoreKey = "!"; // This confusingly-looking thing is literally "exclamation point"

			// If we're grouping by states...
			if ( prefGroupAttributesByState )
			{
				// Put it in a state-named group
				String stateName = attr.getState();
				if ( stateName != null )
					attrStoreKey = stateName;
			}
			
			SortedAttributeStore attrStore = storeForKey( attrStoreKey );
			attrStore.addAttributeProperty( attr );
		}
		
		void addPrivateAttribute( PrivateAttribute attr )
		{ 
			// Exclamation point represents non-state specific stuff
			SortedAttributeStore attrStore = storeForKey( "!" );
			attrStore.addPrivateAttribute(attr);
		}

		private SortedAttributeStore storeForKey( String attrStoreKey )
		{
			SortedAttributeStore attrStore = this.allAttrStores.get(attrStoreKey);
			if(attrStore == null)
			{
				attrStore = new SortedAttributeStore();
				allAttrStores.put(attrStoreKey, attrStore);
			}
			return attrStore;
		}
	}
	
	// Represents a tree of sorted attribute strings, sorted according to attr & state position
	private class SortedAttributeStore
	{	
		// Key of the sorting is both the known attrs' sorted nums and the name. Key: attrsPositionNum|AttrsName'
		TreeMap<String, String> sortedAttrs = new TreeMap<String, String>( String.CASE_INSENSITIVE_ORDER );
		// Key of these just uses the name. We'll sort these alphabetically. Saves some processing.		
		TreeMap<String, String> otherAttrs = new TreeMap<String, String>( String.CASE_INSENSITIVE_ORDER );  
	
		void addAttributeProperty( AttributeProperty attr )
		{
			String propertyName = attr.getPropertyName();
			String xml = attr.toXML(); 

			// A listed property is ordered by its preference index, any other by name in a
			// separate map. getXmlStrings emits the listed ones first.
			Integer putPos = prefAttributeWeightMap.get(propertyName);

			String key = buildSortKey(putPos, propertyName, attr.getState(), null);

			// Place into the appropriate map, known (sorted according to preferences) or unknown (alphabetical)
			if(putPos != null)
				sortedAttrs.put(key, xml);
			else
				otherAttrs.put(key, xml);
		}

		void addPrivateAttribute( PrivateAttribute attr )
		{
			String localName = attr.getName().getName();
			String xml = attr.toXML();
			
			String nsPrefix = null;	// used as a tie-breaker for the sort in addition to the local name
			// The text before the first ':' of the XML serves as the prefix tie-breaker. Without a
			// colon there is none.
			int colonIndex = xml.indexOf(':');
			if(colonIndex >= 0)
			{
				nsPrefix = xml.substring(0, colonIndex);
			}
			
			// Weight is looked up by local name, so the order preference ignores prefixes.
			Integer putPos = prefAttributeWeightMap.get(localName);
			String key = buildSortKey(putPos, localName, null, nsPrefix);
			
			// Place into the appropriate map, known (sorted according to preferences) or unknown (alphabetical)
			if(putPos != null)
				sortedAttrs.put(key, xml);
			else
				otherAttrs.put(key, xml);
		}
		
		/**
		 * Padding to six digits makes string order match numeric order: 2 gives "000002", which
		 * sorts before "000010", while unpadded "10" would sort before "2". The state (or "!") and
		 * then the prefix break ties. An equal key replaces the earlier entry.
		 */
		private String buildSortKey(Integer putPos, String shortName, String stateName, String nsPrefix)
		{
			StringBuilder result = new StringBuilder();
			if(putPos != null)
				result.append(String.format("%06d", putPos));
			else
				result.append(shortName);
			
			// State name, or "!" when the attribute is not state specific
			if(stateName != null)
				result.append(stateName);
			else
				result.append("!");
			
			// Use the entire prefix as a further sort key to prevent "mx:HorizontalAlign="bottom" dpi:dpi="72"" reordering.
			if(nsPrefix != null)
				result.append(nsPrefix);
			
			return result.toString();
		}
			
		// Get a list of my sorted & then my unsorted (otherAttr) key value strings
		List<String> getXmlStrings()
		{
			ArrayList<String> result = new ArrayList<String>();
			// Get the sorted stuff first
			for(String key : sortedAttrs.keySet())
			{
				result.add(sortedAttrs.get(key));
			}
			// Then the unsorted stuff next
			for(String key : otherAttrs.keySet())
			{
				result.add(otherAttrs.get(key));
			}
			return result;
		}
		
		
	}
}
