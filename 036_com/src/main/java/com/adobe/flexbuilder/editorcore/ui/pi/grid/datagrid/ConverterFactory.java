/*
 * Returns the converter registered for an attribute name, or one shared default converter for any
 * other name. The registry is filled once in a static block: textDecoration gets its own
 * converter, and fontWeight and fontStyle get separate FontConverter instances. Lookup is an
 * exact, case-sensitive key match.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import java.util.HashMap;

public class ConverterFactory
{
    private static HashMap<String, Converter> converters = new HashMap<String, Converter>();
    private static Converter                  defaultConverter = new DefaultConverter();

    static
    {
        converters.put("textDecoration", new TextDecorationConverter());
        converters.put("fontWeight", new FontConverter());
        converters.put("fontStyle", new FontConverter());
    }

    public static Converter getConverter(String attributeName)
    {
        if (converters.containsKey(attributeName))
            return converters.get(attributeName);
        return defaultConverter;
    }
}
