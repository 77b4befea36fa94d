package com.adobe.flexbuilder.designmodel;

import org.apache.flex.compiler.common.PrefixMap;
import com.adobe.flexbuilder.cssutils.css.Logger;
import com.adobe.flexbuilder.cssutils.css.RuleList;
import com.adobe.flexbuilder.cssutils.css.StyleSheet;
import com.adobe.flexbuilder.cssutils.fonts.FontFace;
import com.adobe.flexbuilder.cssutils.fonts.FontManager;
import com.adobe.flexbuilder.designmodel.DesignModelEvent.ItemEvent;
import com.adobe.flexbuilder.designmodel.DesignModelEvent.Type;
import com.adobe.flexbuilder.designmodel.IDesignModel.IModelPosition;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSRoot;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleProperty;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSStyleRule;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class to maintain the model for a group of style rules.
 */
public class StyleBlock {

	// the item we're serving
	IStyleBlockPrivate item;
	private PrefixMap cssNamespaces;

	// contents must be maintained in style-block order
	private List<IStyleRulePrivate> childStyleRules = null;
	private static final List<IStyleRulePrivate> emptyList = new ArrayList<IStyleRulePrivate>();

	// the class used to instantiate child style rules
	private Class<? extends IStyleRulePrivate> ruleClass;

	// the source text of this item. We need this field so
	// that we know how much to remove from the source when
	// this type of item gets deleted
	String content;
	private String lastErrorMessage = null;
	private int lastErrorLine = 0;

	// Indentation strings for the children of this StyleBlock
	String baseIndent; // 1 more than this item
	String parentIndent; // 1 more than this item's parent

	private static final boolean $assertionsOff = ! StyleBlock.class.desiredAssertionStatus();

	public StyleBlock(IStyleBlockPrivate item, Class<? extends IStyleRulePrivate> ruleClass, int indentTabs) {
		this.item = item;
		this.ruleClass = ruleClass;
		
		// For indentTabs = 3, baseIndent is 3 indent strings and parentIndent is 2. When
		// indentTabs is 0 or less, both are empty.
		int parentIndentCount = indentTabs - 1;
		this.parentIndent = "";
		this.baseIndent = "";
		String indentString = FlexProjectCore.getDefault().getIndentString();
		for (int i = 0; i < indentTabs; i++) {
			this.baseIndent += indentString;
			if (i < parentIndentCount) {
				this.parentIndent += indentString;
			}
		}
	}

	public void setContent(String content) {
		this.content = content;

		// Before parsing, replace any "=" sign with a form feed character (\f),
		// which won't be in the original css style rule.
		content = content.replaceAll("=", "\f");

		StyleSheet styleSheet = new StyleSheet();

		styleSheet.parse("", new StringReader(content), new StyleParseLogger(), new DummyFontManager());
		
		
		// This overall style block is only marked invalid if there are parse errors.
		// To determine that this block is valid, we don't have to check if any of the child
		// style rules/properties are invalid because we only have to worry about
		// the source text of this block; any children have a chance to edit their own source 
		// text via the correct StyleBlock instance.
		if (styleSheet.errorsExist()) {
			// the content we're working from is invalid and needs to be fixed by editing the source
			item.setValid(false, lastErrorMessage, lastErrorLine);
		} else {
			item.setValid(true, null, 0);		

			// Preserve the namespaces so that when we create new style
			// rules, we can make sure that we have the correct namespaces.
			cssNamespaces = styleSheet.getCssNamespaces();
			
			// figure out children
			List<IStyleRulePrivate> newStyleRules = makeChildStyleRules(styleSheet, item);		

			// The first parse adopts the rules without sending events. Later parses merge into the
			// existing rule objects so that item identity survives edits.
			if (childStyleRules == null) {
				childStyleRules = newStyleRules;
			} else {

				// With no earlier rules there is nothing to merge, so every new rule is announced
				// as an ADD.
				if (childStyleRules.size() > 0) {
					RulesUpdater updater = new RulesUpdater();
					childStyleRules = updater.mergeRuleList(childStyleRules, newStyleRules);
					if (updater.changedItems.size() > 0)
						item.changed(new DesignModelEvent(updater.changedItems));
				} else {
					childStyleRules = newStyleRules;

					List<ItemEvent> itemEvents = new ArrayList<ItemEvent>();

					for (IDesignItem item : childStyleRules) {
						// not insertAtOffset
						itemEvents.add(new ItemEvent(item, Type.ADD));
					}

					if (!itemEvents.isEmpty()) {
						DesignModelEvent event = new DesignModelEvent(itemEvents);
						item.changed(event); // "source change event"
					}
				}
			}

		}
	}

	// Create the sub-list of style rules from the parsed list.
	private List<IStyleRulePrivate> makeChildStyleRules(StyleSheet ss, IDesignItem parent) {
		List<IStyleRulePrivate> result = new ArrayList<IStyleRulePrivate>();
		if (ss != null) {
			RuleList ruleList = ss.getCssRules();
			for (int i = 0; i < ruleList.getLength(); i++) {
				IStyleRulePrivate rule;
				try {
					// Each rule is built through the no-arg constructor of ruleClass. If that
					// fails, null is returned rather than a partial list, and setContent then
					// stores that null.
					rule = ruleClass.newInstance();
				} catch (InstantiationException e) {
					GlobalLog.log(null, e);
					return null;
				} catch (IllegalAccessException e) {
					GlobalLog.log(null, e);
					return null;
				}

				// To get style sheet child rules into the list
				rule.setup(ruleList.get(i), parent, this, i);
				result.add(rule);
				if (!rule.getStyleRule().isValid()) {
					// An invalid child also marks the whole block invalid. This overrides the
					// setValid(true) that setContent called just before.
					item.setValid(false, lastErrorMessage, lastErrorLine);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	// Return style rules
	public List<IStyleRulePrivate> getStyleRules() {
		if (childStyleRules != null) {
			return childStyleRules;
		}
		return emptyList;
	}

	public int numStyleRules() {
		if (childStyleRules != null) {
			return childStyleRules.size();
		}
		return 0;
	}

	// True iff one of the style rules is exactly the argument object
	public boolean hasChild(IDesignItem item) {
		if (childStyleRules == null)
			return false;
		return childStyleRules.contains(item);
	}

	// Finds the first @font-face rule that matches the specified name,
	// or null of there is no such rule
	public IStyleRule findFontFace(String fontName, Boolean bold, Boolean italic) {
		if (childStyleRules != null) {
			for (final Iterator<IStyleRulePrivate> ruleIter = childStyleRules.iterator(); ruleIter.hasNext();) {
				final IStyleRule rule = ruleIter.next();
				if (rule.isFontFace() && matches(rule, fontName, bold, italic)) {
					return rule;
				}
			}
		}
		return null;
	}
	
	/**
	 * A null bold or italic requires the property to be absent entirely. TRUE requires exactly
	 * "bold" or "italic". FALSE accepts a missing property or any other value. Surrounding double
	 * quotes on fontFamily are stripped before comparing.
	 */
	private static boolean matches(IStyleRule rule, String fontName, Boolean bold, Boolean italic) {
		
		IStyleProperty fontFamily = rule.getProperty("fontFamily");
		if (fontFamily == null) {
			return false;
		}
		String fontFamilyValue = fontFamily.getRawValue();
		if (fontFamilyValue.startsWith("\"") && fontFamilyValue.endsWith("\"")) {
			fontFamilyValue = fontFamilyValue.substring(1, fontFamilyValue.length() - 1);
		}
		if (!fontFamilyValue.equals(fontName)) {
			return false;
		}
		
		IStyleProperty weight = rule.getProperty("fontWeight");
		if (bold == null) {
			if (weight != null) {
				return false;
			}
		} else if (bold.booleanValue()){
			if (weight == null || !weight.getRawValue().equals("bold")) {
				return false;
			}			
		} else {
			if (!(weight == null || !weight.getRawValue().equals("bold"))) {
				return false;
			}			
		}
		
		IStyleProperty style = rule.getProperty("fontStyle");
		if (italic == null) {
			if (style != null) {
				return false;
			}
		} else if (italic.booleanValue()){
			if (style == null || !style.getRawValue().equals("italic")) {
				return false;
			}			
		} else {
			if (!(style == null || !style.getRawValue().equals("italic"))) {
				return false;
			}			
		}
		
		return true;
	}

	// Find a style rule that matches the given selector
	private IStyleRule findRule(ISelectorFlexName selector, boolean findLast) {
		if (childStyleRules != null) {
			if (findLast) {
				// Searching from the end returns the newest match. newRule relies on this to find
				// the rule it has just appended.
				for (int i = childStyleRules.size() - 1; i >= 0; i--) {
					IStyleRule rule = childStyleRules.get(i);
					if (ruleHasSelector(rule, selector)) {
						return rule;
					}
				}
				return null;
			} else {
				for (Iterator<IStyleRulePrivate> ruleIter = childStyleRules.iterator(); ruleIter.hasNext();) {
					IStyleRule rule = ruleIter.next();
					if (ruleHasSelector(rule, selector)) {
						return rule;
					}
				}
			}
		}
		return null;
	}
	
	private boolean ruleHasSelector(IStyleRule rule, ISelectorFlexName selector) {
		// For CSS items the display name is compared first, because an inline-style rule's
		// selectors do not carry the real selector.
		if (rule instanceof ICSSItem) {
			String displayName = rule.getName().getName();
			// For inline style on mx:Style/fx:Style, the selector for the rule is faked,
			// but the real one is in some non-obvious place in the source text and
			// can not be got to just by calling rule.getSelectors().getFlexName().
			if (displayName.equals(selector.toString())) {
				return true;
			}
		}
		for (IStyleSelector s : rule.getSelectors()) {
			if (s.getFlexName().equals(selector)) {
				return true;
			}
		}
		return false;
	}
	
	public IStyleRule findRule(ISelectorFullName selector) {
		ISelectorFlexName selectorFlexName = StyleSelector.selectorFromFullName(selector,  item.getDesignModel().getContext().getProject()).getFlexName();
		return findRule(selectorFlexName, false);
	}

	public IStyleRule findLastRule(ISelectorFullName selector) {
		ISelectorFlexName selectorFlexName = StyleSelector.selectorFromFullName(selector,  item.getDesignModel().getContext().getProject()).getFlexName();
		return findRule(selectorFlexName, true);
	}
	
	public List<IStyleRule> findRules(ISelectorFlexName selector) {
		List<IStyleRule> result = new ArrayList<IStyleRule>();
		if (childStyleRules != null) {
			for (Iterator<IStyleRulePrivate> ruleIter = childStyleRules.iterator(); ruleIter.hasNext();) {
				IStyleRule rule = ruleIter.next();
				for (IStyleSelector s : rule.getSelectors()) {
					if (s.getFlexName().equals(selector)) {
						result.add(rule);
					}
				}
			}
		}				
		return result;
	}
	
	public List<IStyleRule> findRules(ISelectorFullName selector) {
		ISelectorFlexName selectorFlexName = StyleSelector.selectorFromFullName(selector,  item.getDesignModel().getContext().getProject()).getFlexName();
		return findRules(selectorFlexName);		
	}
		
	
	/**
	 * Inserts an @font-face rule for this font at end of 
	 * the list of children of this style sheet, unless the
	 * child already exists.
	 */
	public IStyleRule newFontFace(String fontName, Boolean bold, Boolean italic) {
		IStyleRule result;
		result = findFontFace(fontName, bold, italic);
		if (result != null)
			return result;
		
		// Add it after the last style rule in this block, or at the end
		// of the content if the last rule has a media query.
		//
		int insertOffset;
		boolean startingEmpty = false;
		// When the block has rules, the new rule goes after the last rule's closing brace. If that
		// last rule sits under a media query, it goes at the end of the content instead, outside
		// the query.
		if (childStyleRules == null || childStyleRules.size() <= 0) {
			startingEmpty = true;
			insertOffset = 0;
		} else {
			
			StyleRule lastChildStyleRule = childStyleRules.get(childStyleRules.size() - 1).getStyleRule();
			
			if (lastChildStyleRule.getMediaQuery().length() == 0) {
				insertOffset = lastChildStyleRule.getRule().rightCurlyRange.end;
			} else {
				insertOffset = content.length();
			}
		}

		// We need to be sure that we escape any quotes in the value.
		String escapedFontName = StyleProperty.escapeValue(fontName);
		
		String lineEnd = item.getDesignModel().getTextProvider().getDefaultLineDelimiter();
		String indentString = FlexProjectCore.getDefault().getIndentString();
		
		String weight = "";
		String style = "";
		
		if (bold != null) {
			weight = lineEnd + baseIndent + indentString + "fontWeight" + ":" + " " +
				(bold.booleanValue() ? "bold" : "normal") + ";";
		}
		
		if (italic != null) {
			style = lineEnd + baseIndent + indentString + "fontStyle" + ":" + " " +
					(italic.booleanValue() ? "italic" : "normal") + ";";
		}
		
		String text = lineEnd + 
			baseIndent + "@font-face" + lineEnd +
			baseIndent + "{" + lineEnd +
			baseIndent + indentString + "fontFamily" + ":" + " " + escapedFontName + ";" + 
				weight + style + lineEnd +
			baseIndent + "}";
		
		// An empty block gets a trailing newline plus parentIndent, so the parent's closing text
		// stays on its own line.
		if (startingEmpty) {
			text += lineEnd + parentIndent;
		}
		
		item.editText(insertOffset, 0, text);

		// The rule is found again after editText, because the edit is expected to reparse the
		// content synchronously and add the new rule.
		result = findFontFace(fontName,bold,italic);
		if (! $assertionsOff && result == null) throw new AssertionError();
		return result;
	}

	public IStyleRule newRule(ISelectorFullName selector, int insertOffset) throws ModelEditException {
		return newRule(selector, insertOffset, true);
	}
	
	/**
	 * insertOffset is the destination to insert the item
	 */
	// Insert a style rule if necessary, and return the matching rule.
	public IStyleRule newRule(ISelectorFullName selector, int insertOffset, boolean considerDesignModelForOffsetCalculation) throws ModelEditException {

		IStyleRule result = null;

		// Check if the selector already exists, unless -3 is passed as insertOffset,
		// in which case a new rule is always created.
		if (insertOffset != -3) {
			result = findRule(selector);
			if (result != null) {
				return result;
			}
		}
		// We are going to add an overall style rule + selector to this style block
		// by editing the content directly.
		boolean startingEmpty = false;
		if (childStyleRules == null) {
			startingEmpty = true;
			// Parsing empty content sets cssNamespaces and a non-null rule list before either is
			// used below.
			setContent("");
		} else {
			if (childStyleRules.isEmpty()) {
				startingEmpty = true;
			}
		}
		
		String lineEnd = item.getDesignModel().getTextProvider().getDefaultLineDelimiter();
		
		IStyleSelector styleSelector = StyleSelector.selectorFromFullName(selector, this.item.getDesignModel().getContext().getProject());
		ISelectorSourceName sourceName = styleSelector.getSourceName(cssNamespaces);

		PrefixMap referencedNamespaces =  sourceName.getReferencedNamespaces();
		
		StringBuilder sb = new StringBuilder();

		// An @namespace line is emitted only for prefixes not already declared in the block. An
		// empty prefix becomes a default namespace declaration.
		for (String prefix : referencedNamespaces.getAllPrefixes())
		{
			if (!cssNamespaces.containsPrefix(prefix))
			{
				String ns = referencedNamespaces.getNamespaceForPrefix(prefix);
								
				sb.append(lineEnd);
				sb.append(baseIndent);
				sb.append("@namespace ");				
				
				if (prefix.length() > 0)
				{
					sb.append(prefix); 
					sb.append(' ');  
				}
					
				sb.append("\""); 
				sb.append(ns); 
				sb.append("\";");
			}
		}
	
		int insertNamespaceOffset = 0;
		
		if (sb.length() > 0)
		{
			// Namespace declarations must come before every rule, so they are placed ahead of the
			// earliest rule that is not under a media query.
			insertNamespaceOffset = getNamespaceOffset(considerDesignModelForOffsetCalculation);

			item.editText(insertNamespaceOffset, 0, sb.toString());
		}

		if (insertOffset == -2) {
			// must compute the proper insert location
			
			insertOffset = -1;
			
			DesignModelSelection selection = this.item.getDesignModel().getSelectionProvider().getSelection();
			if (selection != null)
			{				
				IModelPosition selectionPosition = selection.getPosition();
				IDesignItem insertionItem = selectionPosition.item();
				// The selection is used unless no item is selected or the CSS root is selected.
				// In those cases insertOffset stays -1 and the rule is appended.
				if (!(insertionItem == null || (insertionItem instanceof CSSRoot)))
				{
					if (insertionItem instanceof CSSStyleProperty)
						insertionItem = insertionItem.getParentItem();
					
					if (! $assertionsOff && ! (insertionItem instanceof CSSStyleRule)) throw new AssertionError();
					IStyleRulePrivate rule = (IStyleRulePrivate)insertionItem;
					if (! $assertionsOff && rule == null) throw new AssertionError();
					StyleRule sr = rule.getStyleRule();
					insertOffset = sr.getRule().rightCurlyRange.end;
				}
			}
		}
		
		// -1 and -3 both mean append
		if (insertOffset == -1 || insertOffset == -3) {
			// append
			insertOffset = content.length();
			if (childStyleRules.size() > 0) {
				StyleRule lastChildStyleRule = childStyleRules.get(childStyleRules.size() - 1).getStyleRule();
				if (lastChildStyleRule.getMediaQuery().length() == 0) {
					insertOffset = lastChildStyleRule.getRule().rightCurlyRange.end;
				}
			}
		} else if (insertOffset >= insertNamespaceOffset)
		{
			// account for the inserted namespace declarations
			insertOffset+=sb.length();
		}
		
		if (insertOffset < 0) {
			insertOffset = 0; // MXML style sometimes gets badly fragmented, and
			// this is a convenient way of preventing that.
		}

		String text = lineEnd + 			
			baseIndent +
			sourceName + lineEnd +
			baseIndent + "{" + lineEnd +
			baseIndent + "}";
		// Unlike newFontFace, the trailing line ends with a single indent string rather than
		// parentIndent.
		if (startingEmpty) {
			text += lineEnd + FlexProjectCore.getDefault().getIndentString();
		}

		item.editText(insertOffset, 0, text);
		
		// findLastRule is used because, with -3, an older rule with the same selector may come
		// first.
		result = findLastRule(selector);
		if (! $assertionsOff && result == null) throw new AssertionError();
		return result;
	}

	private int getNamespaceOffset(boolean considerDesignModelForOffsetCalculation)
	{	
		String text = item.getDesignModel().getTextProvider().getText();

		int offset = 0;
		if (considerDesignModelForOffsetCalculation)
			offset = text.length();
		else 		
		{
			// With considerDesignModelForOffsetCalculation false and no rules, the result is
			// offset 0. Otherwise the search starts from the full text length and takes the
			// minimum offset among rules not under a media query.
			if (childStyleRules.size() == 0)
				offset = 0;
			else
				offset = text.length();
		}
		
		for (IStyleRulePrivate rule : childStyleRules)
		{
			if (rule.getStyleRule().getMediaQuery().length() == 0)
			{
				offset = Math.min(offset, rule.getOffset());
			}
		}
		
		final String whitespaceChars = "\r\n\t ";
		// Whitespace is trimmed backward, so the declarations attach right after the previous
		// non-whitespace text.
		while (offset > 0)
		{		
			char ch = text.charAt(offset-1);
			if (whitespaceChars.indexOf(ch) == -1)
				break;
			offset--;
		}
	
		return offset;
	}
	
	public int getNewRuleSelectionOffsetFromOpenCurly() {
		return 0;
	}

	public boolean sanityCheck(DesignItem host) {
		if (! $assertionsOff && host != item) throw new AssertionError();

		if (childStyleRules != null) {
			for (Iterator<IStyleRulePrivate> iterator = childStyleRules.iterator(); iterator.hasNext();) {
				IStyleRulePrivate rule = iterator.next();
				if (! $assertionsOff && rule.getParentItem() != item) throw new AssertionError();
				if (! $assertionsOff && rule.getDesignModel() != item.getDesignModel()) throw new AssertionError();

				if (! $assertionsOff && ! ((DesignItem)rule).sanityCheck()) throw new AssertionError();
			}
		}
		return true;
	}

	public int getContentLength()
	{
		if (content != null) {
			return content.length();
		} else {
			return 0;
		}
	}
	
	void removeRange(int offset, int length) {
		// eat whitespace to the left of this item and
		// the final newline, if present
		int end = offset + length;
		// Scans leftward from just before the removed range. Spaces and tabs are absorbed; a CRLF
		// pair, or a lone LF or CR, is absorbed and ends the scan. Any other character stops the
		// scan just after itself, so text on the same line is kept.
		for (int i = offset; --i >= 0; )
		{
			char c = this.content.charAt(i);
			if (! Character.isWhitespace(c)) {
				offset = i+1;
				length = end - offset;
				break;
			} else if (c == ' ' || c == '\t') {
				// keep looking
			} else if (c == '\n' && i > 0 && this.content.charAt(i-1) == '\r') {
				offset = i - 1;
				length = end - offset;
				break;
			} else if (c == '\n' || c == '\r') {
				offset = i;
				length = end - offset;
				break;
			}
		}
		
		item.editText(offset, length, "");
	}

	private static class OccurrenceCounter 
	{
		/**
		 * Returns the 1-based count of times this key has been seen, counting the current call.
		 */
		public int increment(Object item)
		{			
			Integer count = counters.get(item);
			if (count == null)
				count = new Integer(1);
			else
				count = new Integer(count.intValue()+1);
			counters.put(item, count);
			return count;			
		}
		
		private Map<Object, Integer> counters = new HashMap<Object, Integer>();
	}
	
	private class RulesUpdater {

		private List<ItemEvent> changedItems = new ArrayList<ItemEvent>();

		/**
		 * The result follows the order of newRules. Old rule objects are reused where they match,
		 * and each change is recorded in changedItems so it can be fired as one event.
		 */
		public List<IStyleRulePrivate> mergeRuleList(List<IStyleRulePrivate> oldRules, List<IStyleRulePrivate> newRules) {
			
			OccurrenceCounter selectorCounts = new OccurrenceCounter();
			List<IStyleRulePrivate> result = new ArrayList<IStyleRulePrivate>();
			
			for (Iterator<IStyleRulePrivate> iter = newRules.iterator(); iter.hasNext();) {
				IStyleRulePrivate newRule = iter.next();
				
				// Rules are paired by moniker plus occurrence number. The second rule with moniker
				// M in the new list pairs with the second rule with moniker M in the old list.
				// This keeps duplicate selectors apart.
				IStyleRulePrivate oldRule = findRuleInRuleList(selectorCounts.increment(newRule.getMoniker()), newRule, oldRules);
				if (oldRule == null) { 
					result.add(newRule);
					changedItems.add(new ItemEvent(newRule, Type.ADD));
				} else {
					mergeRule(oldRule, newRule);
					result.add(oldRule);
				}
			}
				
			// The counter is reset so old rules are counted from their first occurrence. Any old
			// rule with no partner in the merged result is reported as deleted.
			selectorCounts = new OccurrenceCounter();
			for (Iterator<IStyleRulePrivate> iter = oldRules.iterator(); iter.hasNext();) {
				IStyleRulePrivate oldRule = iter.next();
				IStyleRulePrivate newRule = findRuleInRuleList(selectorCounts.increment(oldRule.getMoniker()), oldRule, result);
				if (newRule == null) {
					// The changing event goes out before the DELETE is queued. Listeners still see
					// the old rule in place when they are told it will go.
					item.changing(new DesignModelEvent(oldRule, Type.DELETE));

					changedItems.add(new ItemEvent(oldRule, Type.DELETE));
				}
			}

			return result;
		}

		// rules are assumed to match if they have the same moniker
		// [moniker, rule] are both unique in their parent style block
		// this returns the occurenceNumber-th rule with the given moniker, null if specified instance cannot be found.
		private IStyleRulePrivate findRuleInRuleList(int occurrenceNumber, IStyleRulePrivate rule, List<IStyleRulePrivate> ruleList) {
			OccurrenceCounter selectorCounts = new OccurrenceCounter();
			String ruleMoniker = rule.getMoniker();
			for (Iterator<IStyleRulePrivate> iter = ruleList.iterator(); iter.hasNext();) {
				IStyleRulePrivate thisRule = iter.next();
				if (thisRule.getMoniker().equals(ruleMoniker))
				{
					if (selectorCounts.increment(ruleMoniker) == occurrenceNumber)
						return thisRule;
				}
			}
			return null;
		}

		// Properties are assumed to match if they have the same name.
		private IStylePropertyPrivate findPropertyInPropertyList(IStylePropertyPrivate property, List<? extends IStylePropertyPrivate> propertyList) {
			for (Iterator iterator = propertyList.iterator(); iterator.hasNext();) {
				IStylePropertyPrivate thisProperty = (IStylePropertyPrivate) iterator.next();
				if (thisProperty.getStyleProperty().getDescriptor().getName().equals(
						property.getStyleProperty().getDescriptor().getName())) {
					return thisProperty;
				}
			}
			return null;
		}

		private void mergeRule(IStyleRulePrivate oldRule, IStyleRulePrivate newRule) {

			StyleRule oldStyleRule = oldRule.getStyleRule();
			StyleRule newStyleRule = newRule.getStyleRule();

			// fix graph-parent relationships
			List<IStylePropertyPrivate> result = new ArrayList<IStylePropertyPrivate>();
			
			List<IStylePropertyPrivate> oldProperties = oldStyleRule.getStyleProperties();
			for (IStylePropertyPrivate newProperty : newStyleRule.getStyleProperties()) {

				// Value can change, so only the name is matched here.
				IStylePropertyPrivate oldProperty = findPropertyInPropertyList(newProperty, oldProperties);

				if (oldProperty == null) {
					newProperty.reSetup(oldRule);
					result.add(newProperty);
					changedItems.add(new ItemEvent(newProperty, Type.ADD));
				} else {
					if(!oldProperty.getValue().equals(newProperty.getValue())){
						item.changing(new DesignModelEvent(oldProperty, Type.MODIFY));

						changedItems.add(new ItemEvent(oldProperty, Type.MODIFY));
					}
					// The old property object keeps its identity so outside references stay valid.
					// Only its backing StyleProperty is swapped, and then pointed back at the old
					// item.
					oldProperty.setStyleProperty(newProperty.getStyleProperty());
					newProperty.getStyleProperty().reSetup((DesignItem) oldProperty);
					result.add(oldProperty);
				}
			}
			// The old rule object is kept as the design item, and its content is replaced with the
			// freshly parsed StyleRule. Its property list is the merged one built above.
			newStyleRule.reSetup(result, (DesignItem) oldRule);
			// update oldRule immediately
			oldRule.setStyleRule(newStyleRule);

			Map<IDesignModel, List<ItemEvent>> changedModels = new HashMap<IDesignModel, List<ItemEvent>>();
			List<IStylePropertyPrivate> newProperties = newStyleRule.getStyleProperties();
			// Properties are matched by descriptor name only. A property whose name is absent from
			// the new parse is reported as DELETE, grouped per design model.
			for (IStylePropertyPrivate oldProperty : oldStyleRule.getStyleProperties()) {
				IStylePropertyPrivate newProperty = findPropertyInPropertyList(oldProperty, newProperties);
				if (newProperty == null) {
					List<ItemEvent> changedItemsForModel = changedModels.get(item.getDesignModel());
					if (changedItemsForModel == null) {
						changedItemsForModel = new ArrayList<ItemEvent>();
						changedModels.put(item.getDesignModel(), changedItemsForModel);
					}
					ItemEvent event = new ItemEvent(oldProperty, Type.DELETE); 
					changedItemsForModel.add(event);
					changedItems.add(event);
				}
				
			}
			
			for (IDesignModel model : changedModels.keySet()) 
				((DesignModel) model).changing(new DesignModelEvent(changedModels.get(model)));
		}
	}

	/**
	 * Only the latest error is kept. setContent reports it through setValid when the stylesheet
	 * has errors.
	 */
	private class StyleParseLogger implements Logger {


		public void logError(String file, int line, String errorString) {
			lastErrorMessage = errorString;
			lastErrorLine = line;
			
		}

		public void logError(String errorString) {
			lastErrorMessage = errorString;
			lastErrorLine = 0;
		}

		public void logWarning(String file, int line, String warningString) {
		}

		public void logWarning(String warningString) {
		}
		
	};
	
	/**
	 * A font manager that resolves nothing, so parsing never looks up real fonts.
	 */
	private class DummyFontManager extends FontManager{

		@Override
		public FontFace getEntryFromLocation(URL baseURL, int pitch) {
			return null;
		}

		@Override
		public FontFace getEntryFromSystem(String familyName, int destWeight) {
			return null;
		}

		@Override
		public void initialize(Properties properties) {			
		}
		
	};
}
