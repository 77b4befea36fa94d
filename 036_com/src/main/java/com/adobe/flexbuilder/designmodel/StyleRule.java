package com.adobe.flexbuilder.designmodel;

import org.apache.flex.compiler.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.css.CSSNameConverter;
import com.adobe.flexbuilder.cssutils.css.FontFaceRule;
import com.adobe.flexbuilder.cssutils.css.Rule;
import com.adobe.flexbuilder.cssutils.css.StyleDeclaration;
import com.adobe.flexbuilder.cssutils.css.StyleSheet;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.batik.css.parser.Scanner;
import org.eclipse.core.resources.IProject;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

/**
 * @exclude Corresponds to a single CSS rule, like
 * <code>foo, bar { a:b; color:red; }</code>
 */
public class StyleRule
{
	StyleBlock parent;

    private int ruleNumber;
    private Rule rule;
    private DesignItem designItem;

    private List<IStylePropertyPrivate> childStyleProperties = null;
    private Class<? extends IStylePropertyPrivate> propertyClass;
	
    /**
     * Return the list of properties that have been set for this style rule.
     */
    public List<IStylePropertyPrivate> getStyleProperties() {
        // Built once on first call. When instantiation fails the error is logged and null is
        // returned, the cache stays partly filled, and later calls return that partial list.
        if (childStyleProperties == null) {
            childStyleProperties = new ArrayList<IStylePropertyPrivate>();
            
            final StyleDeclaration styleDeclaration = rule.getStyle();
            for (int j = 0; j < styleDeclaration.getLength(); j++) {
                IStylePropertyPrivate propertyItem;
                try {
                    propertyItem = propertyClass.newInstance();
                } catch (InstantiationException e) {
                    GlobalLog.log(null, e);
                    return null;
                } catch (IllegalAccessException e) {
                    GlobalLog.log(null, e);
                    return null;
                }
                // Each declaration gets a new instance of the configured property class, bound to
                // this rule, in source order.
                propertyItem.setup(styleDeclaration.item(j), designItem, this);
                childStyleProperties.add(propertyItem);
            }
        }

        return childStyleProperties;
    }

    public StyleRule(Rule rule, DesignItem designItem, Class<? extends IStylePropertyPrivate> propertyClass, StyleBlock parent, int ruleNumber)
    {
        this.parent = parent;
        this.rule = rule;
        this.designItem = designItem;
        this.ruleNumber = ruleNumber;
        this.propertyClass = propertyClass;
        // Built eagerly so that childStyleProperties is non-null for setProperty and getProperty.
        getStyleProperties();
    }

    private String selector;
	/**
	 * Return a summary version of this CSS rule suitable for display to the user.
	 * Return the selectors joined with comma and space.
	 * @return selector of the form "foo, bar"
	 */
    public String getSelector() {
        // Cached on first use, so selectors added or removed later are not shown until a new rule
        // object is made.
        if (selector == null) {
            ISelectorSourceName[] selectors = getSourceSelectors();
            StringBuilder sb = new StringBuilder();
            for (ISelectorSourceName selector : selectors) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(selector); 
            }
            selector = sb.toString(); 
        }
        
        return selector; 
    }

    /**
     * Return a list of each of the selectors for the rule, with prefix if needed.
     */
    public ISelectorSourceName[] getSourceSelectors() {
        IStyleSelector[] selectors = getSelectors();
        ISelectorSourceName[] retval = new ISelectorSourceName[selectors.length];
        for (int i = 0; i < selectors.length; ++i) {
            retval[i] = selectors[i].getSourceName(getNamespaces());
        }
        return retval; 
    }
  
        /**
         * Return the list of selectors for the rule, without prefix.
         */
    public IStyleSelector[] getSelectors() {
        if (rule instanceof com.adobe.flexbuilder.cssutils.css.StyleRule) {
            com.adobe.flexbuilder.cssutils.css.StyleRule styleRule = (com.adobe.flexbuilder.cssutils.css.StyleRule)rule;
            SelectorList selectorList = styleRule.getSelectorList();
            IStyleSelector[] retval = new IStyleSelector[selectorList.getLength()];
            for(int k = 0; k < selectorList.getLength(); k++) {
                Selector selector = selectorList.item(k);
                retval[k] = new StyleSelector(selector, getProject()); 
            }
            return retval;
        } else if (rule instanceof FontFaceRule) {
            return new IStyleSelector[]{ new StyleSelector("@font-face", getProject(), getNamespaces())};
        }
        
        // currently we don't represent anything else - imports, charset, media queries
        // these all appear within a media-queries object, not a style rule
        return new IStyleSelector[0];
    }
	/**
	 * @return the mediaQuery of the rule
	 */
	public String getMediaQuery()
	{
		return rule.getMediaQuery();
	}
    
    /**
     * Experimental.  
     * Return an assessment of whether the selectors for this
	 * rule are properly encoded.  Based on a review of all the selectors.
	 */
	public boolean isValid()
	{
		if (rule instanceof com.adobe.flexbuilder.cssutils.css.StyleRule) {
			for (IStyleSelector ss : getSelectors() ) {
				if (!ss.isValid()) return false;
			}
			return true;
		}
		else 
			return true;
	}

    /**
     * Returns true if the style rule has any children.
     * Can be used to determine if the styleProperties should be displayed in the UI.
     * @return true if the style rule has properties
     */
    public boolean hasChildren() {
        return rule.getStyle().getLength() > 0;
    }
	
	public StyleDeclaration getStyle()
	{
		return rule.getStyle();
	}
	
	 /**
     * Set the specified property to the specified value.
     * <p>
     * Will create the property if it doesn't exist; otherwise the most
     * recently defined property with that name is changed.
     */
    public void setProperty(String name, String value) throws ModelEditException {
        final StyleProperty property = findProperty(name);
        if (property != null) {
            property.setValue(value);
        } else {
            // no such property. create one.
            value = StyleProperty.escapeValue(value);

            int insertOffset;
            String insertSemicolon = "";
            if (childStyleProperties.size() > 0) {
                // Inserts after the last property in list order. If the character just before that
                // point is not ';', a semicolon is added first so the previous declaration stays
                // terminated.
                insertOffset = childStyleProperties.get(childStyleProperties.size() - 1).getStyleProperty().getDescriptor().semiColonRange.end;
                final String t = parent.content.substring(insertOffset - 1, insertOffset);
                if (!";".equals(t))
                    insertSemicolon = ";";
            } else {
                // With no properties, the new one goes right after '{'.
                insertOffset = rule.leftCurlyRange.end;
            }
            
            // Each new property goes on a new line: the block's base indent plus one indent unit,
            // then "name: value;".
            parent.item.editText(insertOffset, 0,
                                    insertSemicolon + designItem.getDesignModel().getTextProvider().getDefaultLineDelimiter() + parent.baseIndent + FlexProjectCore.getDefault().getIndentString() +
                                    name + ":" + " " + value + ";");
        }
    }

    /**
     * Return the order in which this StyleRule was defined - an index not an offset.
     */
    public int getRuleNumber() {
        return ruleNumber;
    }
    
    /**
     * Do a sanity check that the object is still in a consistent state.
     * <p>
     * Check that all parent and child objects exist and are properly linked.
     * @param designItem the design item this rule is expected to belong to
     * @return true if object is valid, asserts otherwise
     */
    public boolean sanityCheck(DesignItem designItem) {
        assert(childStyleProperties != null);
        assert(ruleNumber >= 0); 
        assert(rule != null);
        assert(this.designItem == designItem); 
        assert(parent != null);
        assert(parent == ((IStyleBlockPrivate) this.designItem.getParentItem()).getStyleBlock());

        String t = parent.content.substring(rule.selectorRange.start, rule.selectorRange.end);
        // Treats an empty or comma-ended selector as ending in "null". The result is not checked.
        if ((t.length() == 0) || (t.charAt(t.length() - 1) == ','))
            t += "null";

        t = parent.content.substring(rule.leftCurlyRange.start, rule.leftCurlyRange.end);
        assert(t.equals("{"));

        t = parent.content.substring(rule.rightCurlyRange.start, rule.rightCurlyRange.end);
        assert(t.equals("}"));

        assert(rule.selectorRange.end <= rule.leftCurlyRange.start); 
        Scanner.OffsetRange lastRange = rule.leftCurlyRange;
        for (IStylePropertyPrivate prop : childStyleProperties) {
            assert(prop.getParentItem() == this.designItem);
            assert(prop.getDesignModel() == this.designItem.getDesignModel());
            assert(prop.sanityCheck()); 
            // Properties must lie in source order, each starting after the end of the previous
            // one's semicolon range.
            assert(lastRange.end <= prop.getStyleProperty().getDescriptor().propertyNameRange.start); 
            lastRange = prop.getStyleProperty().getDescriptor().semiColonRange;
        }
        assert(lastRange.end <= rule.rightCurlyRange.start); 

        return true;
    }
    
    /**
     * Return true if this style rule is a "@font-face" rule.
     * <p>
     * TODO: weak
     * @return true if this style rule is a "@font-face" rule
     */
    public boolean isFontFace() {
        return getSelector().equals("@font-face");
    }

    /**
     * Setup the style rule by setting internal state variables.
     */
    public void reSetup(List<IStylePropertyPrivate> childStyleProperties, DesignItem designItem) {
        this.childStyleProperties = childStyleProperties;
        this.designItem = designItem;
        
        assert(childStyleProperties != null);
        assert(designItem != null);
    }

    /**
     * @return the list of namespaces used by the rule
     */
    private PrefixMap getNamespaces() {
        StyleSheet styleSheet = rule.getParentStyleSheet();
        if (styleSheet != null) {
            return styleSheet.getCssNamespaces();
        }
        return null;
    }

    /**
     * Adds the given selector if not present.
     * 
     * @param selector The selector to add.
     */
    public void addSelector(IStyleSelector selector) {
        if (!hasSelector(selector)) {
            PrefixMap namespaces = getNamespaces();
            ISelectorSourceName sourceName = selector.getSourceName(namespaces);
            // check to make sure all the required namespaces have been defined
            for (String namespace : sourceName.getReferencedNamespaces().getAllNamespaces()) {
                // Throws when a namespace needed by the selector is not declared in the style
                // sheet; the message text does not describe that case. getNamespaces can return
                // null here.
                if (!namespaces.containsNamespace(namespace)) {
                    throw new IllegalArgumentException("Namespace '" + namespace + "' already defined in CSS block");
                }
            }
            // The new selector is added after the existing list, as ", name".
            parent.item.editText(rule.selectorRange.end, 0, ", " + sourceName.toString());
        }
    }

    /**
     * Removes the provided selector if present. If it is present but its source representation cannot be found
     * then no selector is removed.
     * 
     * @param selector The selector to remove.
     */
    public void removeSelector(IStyleSelector selector) {
        String name = selector.toString();
        IStyleSelector[] allSelectors = getSelectors();
        // A rule must keep at least one selector, so the last one is never removed.
        if (allSelectors.length <= 1) { // cannot remove if only one left
            return;
        }
        if (hasSelector(new StyleSelector(name, this.getProject(), getNamespaces()), allSelectors)) {
            // try to find unwanted selector
            String selectors = parent.content.substring(rule.selectorRange.start, rule.selectorRange.end);
            // First tries to remove the name together with the comma before it, as in "a, b"
            // giving "a". If nothing changed, the name is likely the first selector, so it is
            // removed with the comma after it.
            String newSelectors = selectors.replaceFirst("\\s*,\\s*" + Pattern.quote(name) + "(?=\\s*(,|$))", "");
            if (newSelectors.length() == selectors.length()) {
                newSelectors = selectors.replaceFirst(Pattern.quote(name) + "\\s*,\\s*", "");
            }
            assert(newSelectors.length() < selectors.length());
            parent.item.editText(rule.selectorRange.start, rule.selectorRange.end - rule.selectorRange.start, newSelectors);
        }
    }

    /**
     * Delete this style rule.
     */
    public void remove() {
        parent.removeRange(rule.selectorRange.start, rule.rightCurlyRange.end - rule.selectorRange.start);
    }

    /**
     * Internal use only.
     */
    private StyleProperty findProperty(String name) {
        List<IStylePropertyPrivate> properties = getStyleProperties();
        StyleProperty lastStyleProperty = null;
        for (IStylePropertyPrivate prop : properties) {
            StyleProperty styleProperty = prop.getStyleProperty();
            if (styleProperty.getDescriptor().getName().equals(name)
                    || styleProperty.getDescriptor().getName().equals(
                            CSSNameConverter.getOtherName(name))) {
                // When a name appears more than once, the one with the highest offset wins, which
                // is the last one in the source. The match is on the raw name or its other naming
                // form.
                if ((lastStyleProperty == null)
                        || (lastStyleProperty.getOffset() < styleProperty
                                .getOffset())) {
                    lastStyleProperty = styleProperty;
                }
            }
        }
        return lastStyleProperty;
    }

    private boolean hasSelector(IStyleSelector selector) {
        return hasSelector(selector, getSelectors());
    }

    private boolean hasSelector(IStyleSelector selector, IStyleSelector[] selectors) {
        for (int i = 0; i < selectors.length; ++i) {
            if (selector.equals(selectors[i])) {
                return true;
            }
        }
        return false;
    }

    public int getOffset() {
        return rule.selectorRange.start;
    }

    public int getLength() {
        return rule.rightCurlyRange.end - rule.selectorRange.start;
    }
    
    public int getSelectorLength() {
        return rule.selectorRange.end - rule.selectorRange.start;
    }

    /**
     * Return true if the given range overlaps with any part of this style rule.
     */
    public boolean overlaps(Range range) {
        Scanner.OffsetRange open = new Scanner.OffsetRange(rule.selectorRange);
        open.merge(rule.leftCurlyRange);
        // Only the selector, the braces and the part between them count. A range that lies wholly
        // inside the body does not overlap.
        if (range.overlaps(CSSModel.toRange(open))
                || (range.overlaps(CSSModel.toRange(rule.rightCurlyRange)))) {
            return true;
        } else {
            return false;
        }
    }
    
    public int getOpenCurlyOffset() {
        return rule.leftCurlyRange.start;
    }
    
    /**
     * Return the most recently defined property with the specified name.
     */
    public IStyleProperty getProperty(String name) {
        IStyleProperty lastProperty = null;
        for (IStylePropertyPrivate property : childStyleProperties) {
            if (name.equals(property.getRawName())
                    || CSSNameConverter.getOtherName(name).equals(
                            property.getRawName())) {
                if ((lastProperty == null)
                        || (lastProperty.getOffset() < property.getOffset())) {
                    lastProperty = property;
                }
            }
        }
        return lastProperty;
    }
    
    /**
     * @exclude
     * Get a string representation of the style rule suitable for descriptive parameters
     * in the UI, e.g. Modify Properties.
     */
	public String getMoniker()
	{
		String result = getSelector();
		
		/* For now, handle font-face special
		 */
		if (result.equals("@font-face"))
		{
			// Font-face rules are told apart by their family, for example "@font-face:Arial".
			IStyleProperty fontFamily = getProperty("fontFamily");
			
			if (fontFamily != null)
				result +=  ":" + fontFamily.getStringValue();
		}
		 
		return result;
	}
	
	public Rule getRule()
	{
		return rule;
	}
    
    private IProject getProject() {
        // Returns null when there is no design model or context; StyleSelector is then built with
        // a null project.
        IDesignModel designModel = designItem.getDesignModel();
        if (designModel != null) {
            IDesignModelContext context = designModel.getContext();
            if (context != null)
                return context.getProject();
        }
        
        return null;
    }
}
