/*
 * Reader that returns the wrapped reader's characters, then, once that reader reports end of
 * stream, the given fake string, then end of stream. After the switch, the real reader is not read
 * again. close closes only the wrapped reader.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class FakingReader extends Reader
{
    protected Reader fReader;
    protected StringReader fFakeReader;
    /**
     * Set on the first -1 from the real reader; from then on, reads go to the fake string.
     */
    protected boolean fReadingFakeCharacters;
    
    public FakingReader (Reader reader, String fakeCharacters)
    {
        super ();
        fReader = reader;
        fFakeReader = new StringReader (fakeCharacters);
        fReadingFakeCharacters = false;
    }
    
    public void close() throws IOException
    {
        fReader.close ();
    }

    public int read(char [] cbuf, int off, int len)  throws IOException
    {
        if (fReadingFakeCharacters)
        {
            return fFakeReader.read (cbuf, off, len);
        }
        else
        {
            int charsActuallyRead = fReader.read (cbuf, off, len);
            if (charsActuallyRead == -1)
            {
                fReadingFakeCharacters = true;
                return fFakeReader.read (cbuf, off, len);
            }
            else
            {
                return charsActuallyRead;
            }
        }

    }

}
