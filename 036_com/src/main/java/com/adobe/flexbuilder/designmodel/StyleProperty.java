package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.css.CSSNameConverter;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;
import com.adobe.flexbuilder.cssutils.css.Descriptor;
import com.adobe.flexbuilder.designmodel.cssmodel.CSSModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.batik.css.parser.Scanner;
import org.w3c.css.sac.LexicalUnit;

/**
 * @exclude Corresponds to a single CSS property like <code>borderColor: red</code>.
 */

public class StyleProperty {

    private StyleRule parent;
    private Descriptor descriptor;
    private DesignItem designItem;
    private XMLName xmlName = null;

    /**
     * Need to store this key-value pair in the string instead of a map or array
     * of some kind, so this one is the 'escape char' - needs to be a char that
     * will never appear in a line of CSS by itself Use the Form Feed character
     * (Unicode U+000C)
     */
    public static final String equalsSubstitute = "\f";

    public StyleProperty(Descriptor descriptor, DesignItem designItem, StyleRule parent) {
        this.descriptor = descriptor;
        this.designItem = designItem;
        this.parent = parent;
    }

    /**
     * Do a sanity check Make sure everything is established as valid, return
     * true if it is, assert otherwise
     */
    public boolean sanityCheck(DesignItem designItem) {
        assert(this.designItem == designItem); 
        assert(descriptor != null);
        assert(this.designItem instanceof IStylePropertyPrivate);
        assert(parent != null);
        assert(parent == ((IStyleRulePrivate) this.designItem.getParentItem()).getStyleRule());

        // The name text in the source must convert to the same camel-case name that getName
        // returns.
        String t = parent.parent.content.substring(descriptor.propertyNameRange.start, descriptor.propertyNameRange.end);
        assert(hyphensToCamel(t).equals(getName().getName()));

        parent.parent.content.substring(descriptor.propertyValueRange.start, descriptor.propertyValueRange.end);
        // A property without a semicolon has an empty range, and its text is not checked.
        if (!descriptor.semiColonRange.isEmpty()) {
            t = parent.parent.content.substring(descriptor.semiColonRange.start, descriptor.semiColonRange.end);
            assert(t.equals(";"));
        }

        assert(descriptor.propertyNameRange.end <= descriptor.propertyValueRange.start);
        // This check also runs when the semicolon range is empty, so that range must still sit at
        // or after the value's end.
        assert(descriptor.propertyValueRange.end <= descriptor.semiColonRange.start);
        return true;
    }

    /**
     * Delete this style property.
     */
    public void remove() {
        // Deletes from the start of the name to the end of the semicolon range. For a property
        // with no semicolon, this relies on the empty range sitting after the value.
        parent.parent.removeRange(descriptor.propertyNameRange.start, descriptor.semiColonRange.end - descriptor.propertyNameRange.start);
    }
    
    public Descriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Return true if the given range overlaps with any part of this style property.
     */
    public boolean overlaps(Range range) {
        // The name range merged with the semicolon range covers the whole declaration, so the
        // value is included.
        Scanner.OffsetRange offsetRange = new Scanner.OffsetRange(descriptor.propertyNameRange);
        offsetRange.merge(descriptor.semiColonRange);
        return range.overlaps(CSSModel.toRange(offsetRange));
    }

    // TODO: Apparently we can't figure out how to escape a string so we
    // enclose the entire thing in quotes
    /**
     * This is necessary to add properly quoted strings, like
     * <code>rollOverColor: '#FDC038'</code>
     * <p>
     * If you have strings with both single and double quotes inside, this will
     * probably fail
     */
    public static String escapeValue(String value) {
        // Values already wrapped in matching double or single quotes are returned unchanged, so a
        // value is never quoted twice.
        if (value.startsWith("\"") && value.endsWith("\"")) {
            return value;
        }
        if (value.startsWith("'") && value.endsWith("'"))
            return value;

        // A comma means a list such as "a, b(c, d)", so each top-level item is checked separately;
        // a value with no comma is checked as a single segment.
        if (value.indexOf(',') >= 0) {
            if (validateValue(value))
                return value;
        } else {
            if (validateValueSegment(value))
                return value;
        }

        // Anything that fails validation is wrapped in double quotes with no inner escaping, so a
        // value that contains a double quote gives broken CSS.
        return "\"" + value + "\"";
    }

    /**
     * Splits only on commas outside parentheses, so "rgb(1,2,3), red" yields the two segments
     * "rgb(1,2,3)" and " red".
     */
    private static boolean validateValue(String value) {
        int parens = 0;
        int lastComma = -1;
        String subValue;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '(') {
                parens++;
            } else if (c == ')') {
                parens--;
            } else if (c == ',' && parens == 0) {
                subValue = value.substring(lastComma + 1, i);
                // An empty item, as in "a,,b" or a leading comma, makes the whole list invalid,
                // and the caller then quotes it.
                if (subValue.length() == 0)
                    return false;
                if (!validateValueSegment(subValue)) {
                    return false;
                }
                lastComma = i;
            }
        }

        // The text after the last top-level comma is checked here; a trailing comma leaves it
        // empty and fails.
        subValue = value.substring(lastComma + 1);
        if (subValue.length() == 0)
            return false;

        return validateValueSegment(subValue);
    }

    /**
     * Any character other than letters, digits, '.' and '-' marks a segment as suspect; suspect
     * segments pass only as a six-digit hex color or a name(...) call.
     */
    private static final Pattern oddCharsPattern = Pattern.compile("[^a-zA-Z0-9\\.\\-]");
    private static final Pattern functionCallPattern = Pattern.compile("^[a-zA-Z]+\\s*\\(.*\\)$");
    /**
     * Only six-digit colors match, so "#FFF" fails and gets quoted.
     */
    private static final Pattern colorPattern = Pattern.compile("^\\#[\\da-fA-F]{6}$");

    /**
     * Leading and trailing whitespace is trimmed first, so " red" passes; inner spaces, as in "12
     * px", fail unless the segment is a function call.
     */
    private static boolean validateValueSegment(String value) {
        value = value.trim();
        if (oddCharsPattern.matcher(value).find()) {
            if (!colorPattern.matcher(value).matches()) {
                if (!functionCallPattern.matcher(value).matches()) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * set the value of this property
     * editing the CSS source as necessary
     */
    public void setValue(String value) {
        Scanner.OffsetRange range = descriptor.propertyValueRange;
        // Replaces only the value text. The name and semicolon ranges stay as they are, and the
        // new value is escaped first.
        parent.parent.item.editText(range.start, range.end - range.start, escapeValue(value));
    }

    /**
     * Rebind this property to a new design item.
     */
    public void reSetup(DesignItem designItem) {
        this.designItem = designItem;
    }

    private static String hyphensToCamel(String attr) {
        return CSSNameConverter.createPropertyName(attr);
    }

    /*
     * If the value of this item is not a valid MXML array
     * returns false
     */
    public boolean isArray() {
        String name = getName().getName();
        // This property name is always treated as an array, even without a context or a style
        // index.
        if (name.equals("highlightAlphas"))
            return true;

        if ((designItem.getContext() == null) || (designItem.getContext().isNull()))
            return false;

        // Reads from the style index are made while holding the shared code-model lock.
        synchronized (CMFactory.getLockObject()) {
            IStyleAttributeIndex index = designItem.getContext().getStylePropertyIndex();

            if (index != null) {
                IStyleDefinition tag = index.getStyleMetaTag(name);

                if (tag != null) {
                    String type = tag.getTypeAsDisplayString();
                    // Only the display type "Array" counts. An unknown style or a missing index
                    // returns false.
                    return type.equals("Array");
                }
            }
        }

        return false;
    }

    /**
     * Input is a LexicalUnit of a function call
     */
    private ArrayList<String> getFunctionParameters(LexicalUnit functionCall) {
        // Only integers, identifiers and strings are collected; commas are skipped. Any other unit
        // type fails the assertion, or is silently dropped when assertions are off.
        assert (functionCall.getLexicalUnitType() == LexicalUnit.SAC_FUNCTION);

        String s;
        ArrayList<String> result = new ArrayList<String>();
        LexicalUnit pars = functionCall.getParameters();
        while (pars != null) {
            switch (pars.getLexicalUnitType()) {
            case LexicalUnit.SAC_OPERATOR_COMMA:
                break;
            case LexicalUnit.SAC_INTEGER:
                s = Integer.toString(pars.getIntegerValue());
                s = fixString(s);
                result.add(s);
                break;
            case LexicalUnit.SAC_IDENT:
            case LexicalUnit.SAC_STRING_VALUE:
                s = pars.getStringValue();
                s = fixString(s);
                result.add(s);
                break;
            default:
                assert (false);
                break;
            }
            pars = pars.getNextLexicalUnit();
        }
        return result;
    }

    /**
     * Return the value text exactly as it appears in the CSS source, or an
     * empty string if its range lies beyond the source.
     */
    public String getRawValue() {
        // Guards against a value range that runs past the source text, which can happen once the
        // content changes after parsing. Only the end is checked.
        if (descriptor.propertyValueRange.end > parent.parent.content.length())
            return "";
        return parent.parent.content.substring(descriptor.propertyValueRange.start, descriptor.propertyValueRange.end);
    }

    /*
     * Return the name in flex-compatible (camel case) format
     */
    private String getFlexCompatibleName() {
        return hyphensToCamel(getRawName());
    }

    /**
     * Return the most appropriate type for the value. When the style is a
     * property with a known data type, the return value will be of the form:
     * <ul>
     * <li>Boolean
     * <li>Number
     * <li>Color
     * <li>String
     * <li>Array:String
     * <li>Array:Color
     * </ul>
     * Otherwise it will be of the form "String"
     */
    public String getValueType() {

        // Same special case as isArray: this property name is always an array of numbers.
        String name = getName().getName();
        if (name.equals("highlightAlphas"))
            return "Array:Number";

        if ((designItem.getContext() == null) || (designItem.getContext().isNull()))
            return "String";

        synchronized (CMFactory.getLockObject()) {
            // As in isArray, a missing or null context has already been handled above.
            IStyleAttributeIndex index = designItem.getContext().getStylePropertyIndex();

            if (index != null) {
                IStyleDefinition tag = index.getStyleMetaTag(name);

                if (tag != null) {
                    String type = tag.getTypeAsDisplayString();
                    if (type.equals("Array")) {
                        type = tag.getArrayType();

                        // With no declared element type, the type is guessed from the name suffix,
                        // for example "fillColors" gives "Array:Color" and "fillAlphas" gives
                        // "Array:Number".
                        if (type.equals("")) {
                            if (name.endsWith("Colors"))
                                type = "Color";
                            else if (name.endsWith("Alphas"))
                                type = "Number";
                            else
                                type = "String";
                        }

                        type = "Array:" + type;
                    } else if (type.equals("")) {
                        type = "String";
                    }

                    return type;
                }
            }
            return "String";
        }
    }

    /**
     * If this property describes a function call like
     * <code>url(foo.png)</code>, return true.  
     * Otherwise, simply has a value (like 12px) then returns false.
     */
    public boolean isFunctionCall() {
        if (descriptor.getValue().getLexicalUnitType() == LexicalUnit.SAC_FUNCTION)
            return true;
        return false;
    }

    /**
     * This method requires {@link #isFunctionCall()} to be true.
     * Return the parameters of the function call as strings.
     * <p>
     * TODO:  nested functions not returned
     */
    public ArrayList<String> getFunctionParameters() {
        assert (isFunctionCall());
        return getFunctionParameters(descriptor.getValue());
    }

    /**
     * Get the set of parameters for this style property. Works for style
     * properties that are function calls, i.e.
     * <code>fontGradient(fontSize:12 fontWeight:normal fontStyle:italic etc..)</code>
     * <p>
     *
     *  TODO:  nested functions not returned
     */
    public ArrayList<ParameterPair> getFunctionParameterPairs() {
        assert (isFunctionCall());
        ArrayList<String> attrValueList = Descriptor.getFuncParamList(descriptor.getValue());
        ArrayList<ParameterPair> params = new ArrayList<ParameterPair>();
        // The list is read as alternating attribute, value entries, and an odd length throws on
        // the last get(i + 1).
        for (int i = 0; i < attrValueList.size(); i += 2) {
            params.add(new ParameterPair(attrValueList.get(i), attrValueList.get(i + 1)));
        }
        return params;
    }

    /**
     * @exclude
     * Get the name of a style property that is a function call like
     * <code>fontGradient(...)</code>
     */
    public String getFunctionName() {
        assert (isFunctionCall());
        return descriptor.getValue().getFunctionName();
    }

    /**
     * Return the value of a style property, using defaults, for user display in
     * the outliner.
     * <ul>
     * <li>functions get the value of the symbol, skinClass or source attribute,
     * and if none of those exist, return "function_name()"</li>
     * <li>other values just return their values</li>
     *</ul>
     * <p>
     * TODO: Maybe doesn't work with double nested functions
     */
    public String getOutlinerStringValue() {
        if (isFunctionCall()) {
            ArrayList<ParameterPair> params = getFunctionParameterPairs();

            String signficantParam = "";
            // "symbol" and "skinClass" win at once. "source" or an unnamed parameter is kept, but
            // a later one replaces it and the loop continues.
            for (int i = 0; i < params.size(); i++) {
                ParameterPair p = params.get(i);
                if (p.attribute.equals("symbol")) {
                    signficantParam = p.value;
                    break;
                } else if (p.attribute.equals("skinClass")) {
                    signficantParam = p.value;
                    break;
                } else if (p.attribute.equals("source") || p.attribute.equals("")) {
                    signficantParam = p.value;
                } else if (p.attribute.equals("null")) {
                    // Stores the literal "null" so the result is not empty and the "name()"
                    // fallback is not used.
                    signficantParam = p.attribute; // hack to avoid returning ()
                }
            }

            if (signficantParam.equals("")) {
                return getFunctionName() + "()";
            } else {
                return signficantParam;
            }
        } else {
            return getStringValue();
        }
    }

    /**
     * Return the value of a style property, always as a string
     * <p>
     * TODO: Maybe doesn't work with double nested functions
     */
    public String getStringValue() {

        String value;
        value = descriptor.getListAsSimpleString();

        value = fixString(value);

        return value;
    }

    /**
     * @exclude Return the value as a string.
     */
    public Object getValue() {
        return getStringValue();
    }

    /**
     * Return the filtered string value of the style property.
     */
    public String getFilteredStringValue() {
        String value;
        value = descriptor.getValueAsString();

        value = fixString(value);
        return value;
    }

    /**
     * Return the name of this style property, using the {@link XMLName} class.
     */
    public XMLName getName() {
        // The name is built once and cached, so later changes to the descriptor's name are not
        // reflected.
        if (xmlName == null)
            xmlName = new XMLName(getFlexCompatibleName());

        return xmlName;
    }

    /**
     * @exclude
     * Return the raw name of the property as given by the descriptor.
     */
    public String getRawName() {
        return descriptor.getName();
    }

    /**
     * Return a short summary for debug purposes.
     */
    public String toShortString() {
        return getFlexCompatibleName();
    }

    /**
     * Always returns false.
     */
    public boolean hasChildren() {
        return false;
    }

    /**
     * Return the start offset of this property in the CSS source.
     */
    public int getOffset() {
        return descriptor.propertyNameRange.start;
    }

    public int getLength() {
        // The length runs through the semicolon range, matching the span that remove deletes.
        return descriptor.semiColonRange.end - descriptor.propertyNameRange.start;
    }

    /*
     * flex uses a special string to represent the equal sign within a CSS
     * attribute value. In our model, this is just a normal equal sign, so the
     * substitute is replaced by an actual equal sign.
     */
    private static String fixString(String str) {
        // The substitute is the form feed; as a regex it matches the literal character, so every
        // occurrence becomes '='.
        return str.replaceAll(equalsSubstitute, "=");
    }

}
