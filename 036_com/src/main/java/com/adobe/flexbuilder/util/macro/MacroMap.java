package com.adobe.flexbuilder.util.macro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic implementation of {@link IMacroMap}.
 */
public class MacroMap implements IMacroMap
{
    /**
     * Lookups are exact and case-sensitive; a later put with the same name replaces the earlier
     * macro.
     */
    private Map<String, IMacro> macros = new HashMap<String, IMacro>();

    public MacroMap()
    {
        super();
    }

    public IMacro get(final String macroName)
    {
        return macros.get(macroName);
    }

    public void put(final String macroName,
                    final IMacro macro)
    {
        macros.put(macroName, macro);
    }

    public String[] keySet()
    {
        return macros.keySet().toArray(new String[] {});
    }

    public void performMacroSubstitution(final Reader input,
                                         final Writer output) throws IOException
    {

        BufferedReader bufferedInput = new BufferedReader(input);
        BufferedWriter bufferedOutput = new BufferedWriter(output);

        // Configure a buffer large enough to store any macro name.

        int longestMacro = 0;
        String[] macroNames = this.keySet();

        for (int i = 0; i < macroNames.length; i++)
        {
            // A name longer than every key can never match, so the name buffer is capped at this
            // length; with no macros the cap is 0 and every ${ is passed through unchanged.
            longestMacro = Math.max(longestMacro, macroNames[i].length());
        }

        // A simple state machine that scans through the template input,
        // replacing macros with their values as it goes.

        final int passThrough = 0, sawDollar = 1, readMacroName = 2;

        int state = passThrough;
        StringBuffer nameBuffer = new StringBuffer(longestMacro); // storage for
                                                                  // the
                                                                  // current
                                                                  // macro's
                                                                  // name
        boolean readNextChar = true;
        // Holds the current character across iterations so a character can be reprocessed when
        // readNextChar is false.
        int charCode = -1;

        // READ THE NEXT CHARACTER IN THE INPUT STREAM
        // -----
        // While not at the end of the stream:
        while (true)
        {
            if (readNextChar)
            {
                // if report from the last iteration wasn't to hold-on-to the
                // current character
                charCode = bufferedInput.read(); // read the next char from
                                                 // input
            }

            // End of input leaves the loop with the state intact; pending text is flushed after
            // the loop.
            if (charCode == -1)
            {
                // no more input
                break; // end of 'while' loop
            }

            // Interpret this character:

            char ch = (char) charCode;

            switch (state)
            {

            // WE'RE IN THE MIDDLE OF READING REGULAR TEXT, SO WRITE CHAR TO
            // OUTPUT
            case passThrough:

                if (ch == '$')
                {
                    state = sawDollar; // if this is a dollar sign, hold-on
                                       // (don't write to output)
                    // ... and see if the next char is '{'
                    readNextChar = true; // read the next character from the
                                         // input
                }
                else
                {
                    // passThrough
                    // we're not encountering a dollar sign, and we aren't in
                    // the middle of writing to the NameBuffer, so write thie
                    // character to the output...
                    bufferedOutput.write(ch);
                    readNextChar = true; // read the next character from the
                                         // input
                }
                break;
            // -- end of 'passThrough' case

            // LAST CHARACTER(S) WERE A DOLLAR SIGN; LOOK FOR NEXT CHAR BEING
            // '{'
            case sawDollar:
                // "$$" writes the first '$' and then reprocesses the second as a possible macro
                // start, so "$${a}" yields "$" followed by a's value.
                if (ch == '{')
                {
                    // if this is a open-brace, we're beginning to read a macro
                    // name
                    state = readMacroName;
                    nameBuffer.setLength(0);// '{';
                    readNextChar = true; // read the next character from the
                                         // input
                }
                else
                {
                    // We were wrong to hold-off on the previous dollar sign.
                    // It was NOT the beginning of the ${name} syntax for a
                    // macro call. Go back to passThrough and write that dollar
                    // sign to the output.
                    state = passThrough;
                    bufferedOutput.write('$');
                    // The character after '$' is not consumed; passThrough handles it on the next
                    // iteration, so no input is lost.
                    readNextChar = false; // reprocess this character in
                                          // passThrough
                }
                break;
            // -- end of 'sawDollar' case

            // HOLD ON TO THE MACRO NAME WHILE READING
            case readMacroName:
                if (ch == '}')
                {
                    // this detects the end of the macro name
                    String macroName = nameBuffer.toString();
                    IMacro macro = this.get(macroName);
                    if (macro != null)
                    {
                        // Only names of letters, digits and '_' up to the longest key reach here;
                        // "${}" looks up the empty name.
                        bufferedOutput.write(macro.resolve()); // write to the
                                                               // output
                    }
                    else
                    {
                        // emit ${name} for unresolved reference.
                        bufferedOutput.write("${");
                        // Unknown names are copied back verbatim, so "${x}" with no macro x stays
                        // "${x}" in the output.
                        bufferedOutput.write(macroName);
                        bufferedOutput.write("}");
                    }
                    state = passThrough;
                    readNextChar = true;
                }
                else if ((nameBuffer.length() < longestMacro)
                        && ((Character.isLetterOrDigit(ch) || (ch == '_'))))
                {
                    // This is a character in the macro name, append it to the
                    // reconstructed macro name buffer...
                    nameBuffer.append(ch);
                    readNextChar = true; // read the next character from the
                                         // input
                }
                else
                {
                    // On an invalid or too-long name the partial reference is written back and the
                    // offending character is reprocessed, e.g. "${a-b}" passes through unchanged.
                    bufferedOutput.write("${" + nameBuffer.toString());
                    readNextChar = false; // keep the current character
                    state = passThrough;
                }

                break;
            // -- end of 'readMacroName' case

            } // end of 'match' statement (switch by "state" value)

        }

        // FINISHED READING THE INPUT STREAM

        // WRITE ANYTHING THAT'S LEFT OVER IN OUR BUFFER
        switch (state)
        {
        // Input ending in '$' or in an unterminated "${name" is written back as read rather than
        // dropped.
        case sawDollar:
            bufferedOutput.write('$');
            break;
        case readMacroName:
            bufferedOutput.write("${"); // we were interrupted in the middle of
                                        // scanning a macro name...
            bufferedOutput.write(nameBuffer.toString()); // ..so write it back
                                                         // to the output
            break;
        case passThrough:
            break;
        }

        // Flushes the internal buffer; the caller's writer is neither flushed beyond this nor
        // closed.
        bufferedOutput.flush();
    }

}
