package com.adobe.flexbuilder.cssutils.css;

import java.util.ArrayList;
import java.util.List;

import org.apache.batik.css.parser.Scanner;
import org.w3c.css.sac.LexicalUnit;

/**
 * One declaration of a rule: a property name, its value and where both stand in the source.
 * <p>
 * The style model replaces every "=" of the source by a form feed before parsing, so a function
 * parameter such as <code>source="a.png"</code> reads as the identifier "source\f" followed by
 * the string "a.png"; the texts returned here keep the form feed for the caller to turn back.
 */
public class Descriptor
{
    /** stands for "=" in the parsed text */
    private static final char EQUALS_SUBSTITUTE = '\f';

    /** source range of the property name */
    public Scanner.OffsetRange propertyNameRange;
    /** source range of the value */
    public Scanner.OffsetRange propertyValueRange;
    /** source range of the ';' that ends the declaration (empty when there is none) */
    public Scanner.OffsetRange semiColonRange;

    private String name;
    private LexicalUnit value;
    private String priority;
    private String path;
    private int lineNumber;

    public Descriptor(String name, LexicalUnit value, String priority, String path, int lineNumber)
    {
        this.name = name;
        this.value = value;
        this.priority = priority;
        this.path = path;
        this.lineNumber = lineNumber;
    }

    public String getName()
    {
        return name;
    }

    public LexicalUnit getValue()
    {
        return value;
    }

    /**
     * @return "important", or null
     */
    public String getPriority()
    {
        return priority;
    }

    public String getPath()
    {
        return path;
    }

    public int getLineNumber()
    {
        return lineNumber;
    }

    /**
     * @return the value in CSS form: strings quoted, colors as #RRGGBB, functions with their
     * parameters, list items separated by a space (a comma keeps its place)
     */
    public String getValueAsString()
    {
        // A null value gives "", since the loop never runs.
        return listToString(value, true);
    }

    /**
     * @return the value as a plain list: like {@link #getValueAsString()}, with strings
     * unquoted, e.g. "underline blink" for <code>text-decoration: underline blink</code>
     */
    public String getListAsSimpleString()
    {
        return listToString(value, false);
    }

    /**
     * Reads the parameters of a function call as name and value pairs: the returned list holds
     * a name, then its value, for each parameter. A parameter without a name (a string or number)
     * has the name "", a lone identifier is a name with the value "". For example
     * <code>Embed(source="a.swf", symbol="Up")</code> gives source, a.swf, symbol, Up.
     */
    public static ArrayList<String> getFuncParamList(LexicalUnit function)
    {
        ArrayList<String> result = new ArrayList<String>();
        List<LexicalUnit> parameter = new ArrayList<LexicalUnit>();
        for (LexicalUnit p = function.getParameters(); p != null; p = p.getNextLexicalUnit())
        {
            // Commas only separate parameters and never reach the result.
            if (p.getLexicalUnitType() == LexicalUnit.SAC_OPERATOR_COMMA)
            {
                addParameter(parameter, result);
                parameter.clear();
                continue;
            }
            // a name written right before "=" starts a new parameter
            if (!parameter.isEmpty() && p.getLexicalUnitType() == LexicalUnit.SAC_IDENT
                && p.getStringValue().length() > 1
                && p.getStringValue().charAt(p.getStringValue().length() - 1) == EQUALS_SUBSTITUTE)
            {
                // Only an identifier longer than the substitute alone counts. A bare "\f" comes
                // from a spaced "name = value" and belongs with the name before it.
                addParameter(parameter, result);
                parameter.clear();
            }
            parameter.add(p);
        }
        // The last parameter has no comma after it. With no parameters at all, nothing is added
        // and the list stays empty.
        addParameter(parameter, result);
        return result;
    }

    private static void addParameter(List<LexicalUnit> units, List<String> result)
    {
        // Two commas in a row, or a leading comma, give an empty group that adds no pair.
        if (units.isEmpty())
            return;
        String name = null;
        int valueStart = 0;
        LexicalUnit first = units.get(0);
        if (first.getLexicalUnitType() == LexicalUnit.SAC_IDENT)
        {
            String s = first.getStringValue();
            if (s.length() > 0 && s.charAt(s.length() - 1) == EQUALS_SUBSTITUTE)
            {
                // name= value
                name = s.substring(0, s.length() - 1);
                valueStart = 1;
            }
            else if (units.size() > 1 && units.get(1).getLexicalUnitType() == LexicalUnit.SAC_IDENT
                && units.get(1).getStringValue().equals(String.valueOf(EQUALS_SUBSTITUTE)))
            {
                // name = value
                name = s;
                valueStart = 2;
            }
            else if (units.size() == 1)
            {
                // a lone identifier names the parameter
                result.add(s);
                result.add(""); //$NON-NLS-1$
                return;
            }
        }
        // A value of several units is joined with single spaces and strings unquoted, e.g. symbol
        // = "Up" gives the value Up.
        StringBuilder value = new StringBuilder();
        for (int i = valueStart; i < units.size(); i++)
        {
            if (value.length() > 0)
                value.append(' ');
            value.append(unitToString(units.get(i), false));
        }
        // An identifier followed by other units without an "=" falls through to here: it has no
        // name, and all its units form the value.
        result.add(name == null ? "" : name); //$NON-NLS-1$
        result.add(value.toString());
    }

    private static String listToString(LexicalUnit first, boolean quoteStrings)
    {
        StringBuilder sb = new StringBuilder();
        // Starts false so the first unit gets no leading space.
        boolean separate = false;
        for (LexicalUnit lu = first; lu != null; lu = lu.getNextLexicalUnit())
        {
            if (lu.getLexicalUnitType() == LexicalUnit.SAC_OPERATOR_COMMA)
            {
                // A comma gets no space before it and one after, e.g. "a, b".
                sb.append(',');
                separate = true;
                continue;
            }
            if (separate)
                sb.append(' ');
            sb.append(unitToString(lu, quoteStrings));
            // "name=" is followed by its value with no space
            String text = sb.toString();
            // After a unit ending in the "=" substitute no space is put, so "source\f" then
            // "a.png" gives source\f"a.png" when strings are quoted. An empty text sets separate
            // to true.
            separate = text.length() == 0 || text.charAt(text.length() - 1) != EQUALS_SUBSTITUTE;
        }
        return sb.toString();
    }

    private static String unitToString(LexicalUnit lu, boolean quoteStrings)
    {
        switch (lu.getLexicalUnitType())
        {
            case LexicalUnit.SAC_OPERATOR_COMMA:
                return ","; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_PLUS:
                return "+"; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_MINUS:
                return "-"; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_MULTIPLY:
                return "*"; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_SLASH:
                return "/"; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_MOD:
                return "%"; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_EXP:
                return "^"; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_LT:
                return "<"; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_GT:
                return ">"; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_LE:
                return "<="; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_GE:
                return ">="; //$NON-NLS-1$
            case LexicalUnit.SAC_OPERATOR_TILDE:
                return "~"; //$NON-NLS-1$
            case LexicalUnit.SAC_INHERIT:
                return "inherit"; //$NON-NLS-1$
            case LexicalUnit.SAC_INTEGER:
                return Integer.toString(lu.getIntegerValue());
            case LexicalUnit.SAC_REAL:
                // Whole numbers print without a fraction, e.g. 2.0 gives "2" while 1.5 stays
                // "1.5".
                return numberToString(lu.getFloatValue());
            case LexicalUnit.SAC_EM:
            case LexicalUnit.SAC_EX:
            case LexicalUnit.SAC_PIXEL:
            case LexicalUnit.SAC_INCH:
            case LexicalUnit.SAC_CENTIMETER:
            case LexicalUnit.SAC_MILLIMETER:
            case LexicalUnit.SAC_POINT:
            case LexicalUnit.SAC_PICA:
            case LexicalUnit.SAC_PERCENTAGE:
            case LexicalUnit.SAC_DEGREE:
            case LexicalUnit.SAC_GRADIAN:
            case LexicalUnit.SAC_RADIAN:
            case LexicalUnit.SAC_MILLISECOND:
            case LexicalUnit.SAC_SECOND:
            case LexicalUnit.SAC_HERTZ:
            case LexicalUnit.SAC_KILOHERTZ:
            case LexicalUnit.SAC_DIMENSION:
                // The number is followed by the unit as written, e.g. 12 with "px" gives "12px".
                return numberToString(lu.getFloatValue()) + lu.getDimensionUnitText();
            case LexicalUnit.SAC_URI:
                return "url(" + lu.getStringValue() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            case LexicalUnit.SAC_IDENT:
                return lu.getStringValue();
            case LexicalUnit.SAC_STRING_VALUE:
                return quoteStrings ? "\"" + lu.getStringValue() + "\"" : lu.getStringValue(); //$NON-NLS-1$ //$NON-NLS-2$
            case LexicalUnit.SAC_ATTR:
                return "attr(" + lu.getStringValue() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            case LexicalUnit.SAC_UNICODERANGE:
                return lu.getStringValue();
            case LexicalUnit.SAC_RGBCOLOR:
                // Only three integer components give the hex form; anything else, such as
                // percentages, is written back as the function call.
                String color = rgbToHex(lu.getParameters());
                if (color != null)
                    return color;
                return lu.getFunctionName() + "(" + listToString(lu.getParameters(), quoteStrings) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            case LexicalUnit.SAC_FUNCTION:
            case LexicalUnit.SAC_COUNTER_FUNCTION:
            case LexicalUnit.SAC_COUNTERS_FUNCTION:
            case LexicalUnit.SAC_RECT_FUNCTION:
                return lu.getFunctionName() + "(" + listToString(lu.getParameters(), quoteStrings) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            case LexicalUnit.SAC_SUB_EXPRESSION:
                return listToString(lu.getSubValues(), quoteStrings);
            default:
                return lu.toString();
        }
    }

    /**
     * @return "#RRGGBB" for three integer components (the form a hex color is parsed to), or null
     */
    private static String rgbToHex(LexicalUnit parameters)
    {
        int[] rgb = new int[3];
        int n = 0;
        for (LexicalUnit p = parameters; p != null; p = p.getNextLexicalUnit())
        {
            if (p.getLexicalUnitType() == LexicalUnit.SAC_OPERATOR_COMMA)
                continue;
            // The n == 3 test turns a fourth integer into null instead of writing past the end of
            // the array.
            if (p.getLexicalUnitType() != LexicalUnit.SAC_INTEGER || n == 3)
                return null;
            rgb[n++] = p.getIntegerValue();
        }
        if (n != 3)
            return null;
        // Masking with 0xFF keeps each component to two hex digits, e.g. 255, 0, 128 gives #FF0080
        // and -1 gives FF.
        return String.format("#%02X%02X%02X", rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF); //$NON-NLS-1$
    }

    private static String numberToString(float f)
    {
        // The 1e9 limit keeps larger floats in Float form (1e9 gives "1.0E9"); smaller whole
        // values cast to long without loss of digits.
        if (f == Math.rint(f) && Math.abs(f) < 1e9)
            return Long.toString((long)f);
        return Float.toString(f);
    }
}
