/*
 * Parses CSS text, taken either from the tag's own character data or from an external source file,
 * into a StyleSheet and exposes it as a tree of rule and property items. Each parse replaces the
 * whole list of rule wrappers. Each rule wrapper builds its property wrappers lazily on first
 * request and then keeps them. Before parsing, every equals sign is swapped for a placeholder
 * token, and every value read from a property passes back through fixString. Parser messages and
 * font lookups go to no-op logger and font manager classes.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.cssutils.css.Descriptor;
import com.adobe.flexbuilder.cssutils.css.FontFaceRule;
import com.adobe.flexbuilder.cssutils.css.Logger;
import com.adobe.flexbuilder.cssutils.css.Rule;
import com.adobe.flexbuilder.cssutils.css.RuleList;
import com.adobe.flexbuilder.cssutils.css.StyleDeclaration;
import com.adobe.flexbuilder.cssutils.css.StyleRule;
import com.adobe.flexbuilder.cssutils.css.StyleSheet;
import com.adobe.flexbuilder.cssutils.fonts.FontFace;
import com.adobe.flexbuilder.cssutils.fonts.FontManager;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

class Style extends TagWithExternalSource implements IStyle {

	// The following methods are in support of TagWithExternalSource.

	private List childStyleRules = null;
	/**
	 * Placeholder token for "=". If CSS text already contains this exact token, fixString will
	 * also turn it into an equals sign.
	 */
	private static final String equalsSubstitute = "EQUALSzZzZzZzZzZzUioJkl";

	/**
	 * Replaces EQUALSzZzZzZzZzZzUioJkl with an equals sign.
	 */

	protected static String fixString(final String s) {
		// replaceAll takes a regex, but the token has no metacharacters, so it matches literally.
		return s.replaceAll(equalsSubstitute, "=");
	}

	private void setContent(String s) {
		// Equals signs are replaced by EQUALSzZzZzZzZzZzUioJkl before
		// parsing; fixString puts them back.
		s = s.replaceAll("=", equalsSubstitute);
		// The location string passed to parse is a fixed label, and the no-op logger drops every
		// parse error. Malformed CSS therefore yields fewer rules, not an exception.
		final StyleSheet styleSheet = new StyleSheet();
		styleSheet.parse("dummy url", new StringReader(s), new DummyLogger(), new DummyFontManager());
		// Builds new wrappers every time. Rule items obtained before this call are no longer found
		// by hasChild afterwards.
		childStyleRules = makeChildStyleRules(styleSheet, this);
	}

	/**
	 * Receives the external file text. TagWithExternalSource turns a missing file into an empty
	 * string before calling this, so the value is never null.
	 */
	protected void setExternalContent(String s) {
		setContent(s);
	}

	protected void useLocalContent() {
		setContent(getCharacterData());
	}

	/**
	 * While a source attribute is set, edits to the character data are ignored and the external
	 * file stays the content.
	 */
	public void updatedCharacterData() {
		if (!usingExternalSource())
			useLocalContent();
	}

	static String getRuleName(final Rule r) {
		String result = IMXMLConstants.emptyString;
		if (r instanceof StyleRule) {
			final StyleRule styleRule = (StyleRule) r;
			final SelectorList selectorList = styleRule.getSelectorList();
			for (int k = 0; k < selectorList.getLength(); k++) {
				if (result.length() > 0)
					result += ", ";
				final Selector sel = selectorList.item(k);
				if (sel.getSelectorType() == Selector.SAC_CONDITIONAL_SELECTOR) {
					final ConditionalSelector cSel = (ConditionalSelector) sel;
					final Condition cond = cSel.getCondition();
					if (cond.getConditionType() == Condition.SAC_CLASS_CONDITION) {
						final AttributeCondition ac = (AttributeCondition) cond;
						if (ac.getLocalName()==("class"))
							result += ".";
						result += ac.getValue();
					}
				} else if (sel.getSelectorType() == Selector.SAC_ELEMENT_NODE_SELECTOR) {
					final ElementSelector eSel = (ElementSelector) sel;
					result += eSel.getLocalName();
				}
			}

			return result;
		} else if (r instanceof FontFaceRule) {
			return "@font-face";
		}

		return result;
	}

	/**
	 * Wraps one parsed Descriptor as a property item whose parent is the enclosing rule wrapper.
	 * Every value getter restores equals signs through fixString.
	 */
	private static class MyStyleProperty extends SimpleMXMLItem implements IStyleProperty {

		Descriptor descriptor;

		MyStyleProperty(final Descriptor d, final IMXMLItem parent) {
			descriptor = d;
			setParent(parent);
		}

		public String toShortString() {
			return "StyleProperty " + getName().getName() + " of " + getParent().toShortString();
		}

		public String getStringValue() {
			return Style.fixString(descriptor.getValueAsString());
		}

		public String getFilteredStringValue() {
			return Style.fixString(descriptor.getValueAsString());
		}

		public Object getValue() {
			return Style.fixString(descriptor.getValueAsString());
		}

		public void setValue(final String value) {
			assert false; // Not implemented
		}

		public XMLName getName() {
			// The namespace is not calculated.
			return new XMLName(descriptor.getName());
		}

		/**
		 * Renders the property in attribute form, for example color="red".
		 */
		public String toXML() {
			return getName().getName() + "=\"" + getStringValue() + "\"";
		}

		/**
		 * Style properties have no child elements.
		 */
		String getTextLines(final String documentText) {
			return IMXMLConstants.emptyString;
		}

		/**
		 * If the property is a list, e.g. text-decoration: underline blink then
		 * we return a simple string consisting of each constituent space
		 * separated.
		 */
		public String getListValueAsSimpleString() {
			return Style.fixString(descriptor.getListAsSimpleString());
		}

		/**
		 * highlightAlphas is always treated as an array. Any other name is looked up in the style
		 * metadata under the shared CMFactory lock, after cssifyName converts it. When there is no
		 * index or no metadata entry, the result is false.
		 */
		private boolean isArray() {
			final String name = getName().getName();

			if (name.equals("highlightAlphas"))
				return true;

			synchronized (CMFactory.getLockObject()) {
				final IStyleAttributeIndex index = getContext().getStylePropertyIndex();
				if (index != null) {
					final IMetaAttribute md = index.getStyleMetadata(index.cssifyName(name));
					if (md != null) {
						final String type = md.getValue("type", IMXMLConstants.emptyString);
						return (type.equals("Array"));
					}
				}
			}

			return false;
		}

		/**
		 * Flex compatible value. E.g. "[12 34]"
		 *
		 * @return Flex compatible value. E.g. "[12 34]".
		 */
		public String getFlexCompatibleValue() {
			// For example, a declaration value of 12 34 whose metadata type is Array yields "[12
			// 34]". A non-array value is returned as the bare space-separated list.
			String value = descriptor.getListAsSimpleString();
			if (isArray())
				value = "[" + value + "]";
			return Style.fixString(value);
		}

		/**
		 * From the perspective of Flex, the name contains no hyphens.
		 *
		 * @return Name compatible for use with Flex. May be different from name
		 *         appearing in CSS or MXML.
		 */
		public String getFlexCompatibleName() {
			return hyphensToCamel(getName().getName());
		}

		/**
		 * The result is "Array:" plus the element type for arrays, the metadata type otherwise,
		 * and "String" when there is no index, no metadata or an empty type. For an Array with no
		 * arrayType, the name suffix decides the element type. For example, fillColors gives
		 * "Array:Color", fillAlphas gives "Array:Number", and anything else gives "Array:String".
		 */
		public String getValueType() {
			final String name = getName().getName();

			if (name.equals("highlightAlphas"))
				return "Array:Number";

			synchronized (CMFactory.getLockObject()) {
				final IStyleAttributeIndex index = getContext().getStylePropertyIndex();
				if (index != null) {
					final IMetaAttribute md = index.getStyleMetadata(index.cssifyName(name));
					if (md != null) {
						final String type = md.getValue("type", IMXMLConstants.emptyString);
						if (type.equals("Array")) {
							String actualArrayType = md.getValue("arrayType", IMXMLConstants.emptyString);
							if (actualArrayType.equals(IMXMLConstants.emptyString)) {
								if (name.endsWith("Colors"))
									actualArrayType = "Color";
								else if (name.endsWith("Alphas"))
									actualArrayType = "Number";
								else
									actualArrayType = "String";
							}
							return "Array:" + actualArrayType;
						}
						if (type.equals(IMXMLConstants.emptyString))
							return "String";
						return type;
					}
				}
				return "String";
			}

		}

		// Make a string into camel case. Hyphens make next character capital,
		// then hyphen is dropped.
		private String hyphensToCamel(final String attr) {
			// Each hyphen is skipped and the character after it is upper-cased, so "font-size"
			// becomes "fontSize". A trailing hyphen is simply dropped.
			final StringBuffer changeThis = new StringBuffer();
			for (int cnt = 0; cnt < attr.length(); cnt++) {
				if (attr.charAt(cnt) == '-') {
					cnt++;
					if (cnt < attr.length())
						changeThis.append(new Character(attr.charAt(cnt)).toString().toUpperCase());
				} else
					changeThis.append(attr.charAt(cnt));
			}

			return changeThis.toString();
		}

		/**
		 * Walks the parameter chain of a function value and collects identifier and string
		 * parameters in order. For example, f(a, "b") yields ["a", "b"].
		 */
		private ArrayList getFunctionParameters(final LexicalUnit v) {

			assert v.getLexicalUnitType() == LexicalUnit.SAC_FUNCTION;

			final ArrayList result = new ArrayList();

			LexicalUnit param = v.getParameters();
			while (param != null) {
				switch (param.getLexicalUnitType()) {
				case LexicalUnit.SAC_OPERATOR_COMMA:
					// Separators are skipped.
					break;
				case LexicalUnit.SAC_IDENT:
				case LexicalUnit.SAC_STRING_VALUE:
					// Restores equals signs that were substituted before parsing, so string
					// arguments come back as written.
					result.add(Style.fixString(param.getStringValue()));
					break;
				default:
					assert false;
					break;
				}
				param = param.getNextLexicalUnit();
			}

			return result;
		}

		public boolean isFunctionCall() {
			if (descriptor.getValue().getLexicalUnitType() == LexicalUnit.SAC_FUNCTION)
				return true;

			return false;
		}

		public ArrayList getFunctionParameters() {
			// Callers must check isFunctionCall first. The assertion is the only guard.
			assert isFunctionCall();
			return getFunctionParameters(descriptor.getValue());
		}

		public String getFunctionName() {
			assert isFunctionCall();
			return descriptor.getValue().getFunctionName();
		}

		public boolean hasChild(final IMXMLItem item) {
			return false;
		}

		public IMXMLItem findDescendent(final String id) {
			return null;
		}
	}

	/**
	 * Wraps one parsed rule, with the Style tag as its parent. The property list is built once and
	 * cached, so repeated calls return the same wrapper objects and hasChild can find them.
	 */
	private static class MyStyleRule extends SimpleMXMLItem implements IStyleRule {

		private Rule rule;

		MyStyleRule(final Rule r, final IMXMLItem parent) {
			rule = r;
			setParent(parent);
		}

		private List childStyleProperties = null;

		public List getStyleProperties() {
			if (childStyleProperties == null) {
				childStyleProperties = new ArrayList();
				final StyleDeclaration styleDeclaration = rule.getStyle();
				for (int j = 0; j < styleDeclaration.getLength(); j++) {
					childStyleProperties.add(new MyStyleProperty(styleDeclaration.item(j), this));
				}
			}

			return childStyleProperties;
		}

		public XMLName getName() {
			// The namespace is not calculated.
			return new XMLName(getRuleName(rule));
		}

		/**
		 * All whitespace is removed and the name is split on commas. For example, "Button, .big"
		 * gives ["Button", ".big"]. A rule with an empty name gives a one-element array holding
		 * the empty string.
		 */
		public String[] getRuleNames() {
			String ruleName = getRuleName(rule);
			ruleName = ruleName.replaceAll("\\s", IMXMLConstants.emptyString);
			return ruleName.split(","); //$NON-NLS-1$
		}

		public List getChildren() {
			return getStyleProperties();
		}

		/**
		 * Counts the declarations directly, without building the property wrappers.
		 */
		public boolean hasChildren() {
			if (rule.getStyle().getLength() > 0)
				return true;
			return false;
		}

		public String toXML() {

			// The opening brace is followed directly by each property's name="value" form, with
			// nothing placed between properties.
			String result = getRuleName(rule) + "{";

			for (final Iterator iter = getStyleProperties().iterator(); iter.hasNext();)
				result += ((MXMLItem) iter.next()).toXML();

			return result;
		}

		/**
		 * Style rules have no child elements.
		 */
		String getTextLines(final String documentText) {
			return IMXMLConstants.emptyString;
		}

		public boolean hasChild(final IMXMLItem item) {
			// Forces the lazy property list to be built, then checks membership with the list's
			// contains.
			return getStyleProperties().contains(item);
		}

		public IMXMLItem findDescendent(final String id) {
			return null;
		}
	}

	/**
	 * Creates one wrapper per top-level rule, in stylesheet order. A null stylesheet yields an
	 * empty list.
	 */
	private static List makeChildStyleRules(final StyleSheet styleSheet, final IMXMLItem parent) {
		final List result = new ArrayList();
		if (styleSheet != null) {
			final RuleList ruleList = styleSheet.getCssRules();
			for (int i = 0; i < ruleList.getLength(); i++) {
				final MyStyleRule r = new MyStyleRule(ruleList.get(i), parent);
				result.add(r);
			}
			return result;
		} else
			return result;
	}

	/**
	 * Shared by all instances. It is returned until the first parse sets childStyleRules, so
	 * callers must not add to it.
	 */
	private static final List emptyList = new ArrayList();

	@Override
	protected List getPublicChildElements() {
		if (childStyleRules != null)
			return childStyleRules;
		else
			return emptyList;
	}

	@Override
	public boolean hasChildren() {
		// childStyleRules is null until content has been set at least once, and the empty list
		// stands in for it in that case.
		if ((getPublicAttributes().size() + getPublicChildElements().size()) > 0)
			return true;
		return false;
	}

	/**
	 * Only direct rule wrappers count as children here. Property wrappers belong to their rule.
	 */
	public boolean hasChild(final IMXMLItem item) {
		if (childStyleRules == null)
			return false;
		else
			return childStyleRules.contains(item);
	}

	public IMXMLItem findDescendent(final String id) {
		return null;
	}

	/**
	 * Every font lookup returns null, so parsing resolves no font faces.
	 */
	private class DummyFontManager extends FontManager {

		public void initialize(final Properties properties) {
			return;
		}

		@Override
		public FontFace getEntryFromLocation(final URL url, final int style) {
			return null;
		}

		@Override
		public FontFace getEntryFromSystem(final String fontFamily, final int glyphStyle) {
			return null;
		}

	};

	/**
	 * Discards all parser errors and warnings.
	 */
	private class DummyLogger implements Logger {

		public void logError(final String message) {
			return;
		}

		public void logError(final String path, final int line, final String message) {
			return;
		}

		public void logWarning(final String message) {
			return;
		}

		public void logWarning(final String path, final int line, final String message) {
			return;
		}

	};
}
