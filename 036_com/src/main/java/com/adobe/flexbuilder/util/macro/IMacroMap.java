package com.adobe.flexbuilder.util.macro;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A set of named macros, and the substitution of ${name} in a text by their values.
 */
public interface IMacroMap
{
    public IMacro get(String macroName);

    public void put(String macroName, IMacro macro);

    /**
     * The names under which macros were put, for listing them.
     */
    public String[] keySet();

    /**
     * Copies input to output, replacing every ${name} of a known macro by its value.
     */
    public void performMacroSubstitution(Reader input, Writer output) throws IOException;
}
