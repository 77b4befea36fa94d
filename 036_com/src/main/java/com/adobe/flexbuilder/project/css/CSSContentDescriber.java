package com.adobe.flexbuilder.project.css;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.ITextContentDescriber;

/**
 *	A content describer for pulling information out of a css file as part
 *  of the content descriptor system within Eclipse.
 */
public class CSSContentDescriber implements ITextContentDescriber
{
	
	@SuppressWarnings("nls")
	private static final QualifiedName[] SUPPORTED_OPTIONS = {
		IContentDescription.CHARSET,
		IContentDescription.BYTE_ORDER_MARK
	};
	
	@SuppressWarnings("nls")
	private final static Pattern AT_CHARSET = 
		Pattern.compile("@charset \"([^\"]+)\";");
	
    public int describe(InputStream is, IContentDescription description) throws IOException
    {
    	// Reads up to three bytes; the caller must pass a stream that supports mark, because reset
    	// goes back to the start.
    	byte[] bom = getByteOrderMark(is);
		String bomEncoding = "UTF-8"; //$NON-NLS-1$
		// Rewinds so that the BOM bytes can be skipped by their exact length and a stream with no
		// BOM is read from byte 0.
		is.reset();
		
		if (bom != null) // should BOM be ignored with an explicit encoding specified?
		{
			if (bom == IContentDescription.BOM_UTF_16BE)
				bomEncoding = "UTF-16BE"; //$NON-NLS-1$
			else if (bom == IContentDescription.BOM_UTF_16LE)
				bomEncoding = "UTF-16LE"; //$NON-NLS-1$
			
            // TODO this would screw up the rest of the contentDescribers in the chain 
            // in the event of broken files. Should I check to make sure is.available()
            // is the file size? 
			is.skip(bom.length);
			
			// set the BOM if it was requested
			if (description != null && description.isRequested(IContentDescription.BYTE_ORDER_MARK ))
				description.setProperty(IContentDescription.BYTE_ORDER_MARK, bom);
		}
		
		if (description != null && description.isRequested(IContentDescription.CHARSET ))
		{
			// A UTF-8 BOM or no BOM both decode as UTF-8; only the two UTF-16 marks change the
			// decoder.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, bomEncoding));
			describeCharset(reader, description);
		}
		
		// Always INDETERMINATE: this describer never claims or rejects a file, it only fills in
		// properties.
		return INDETERMINATE;
    }

    public int describe(Reader input, IContentDescription description) throws IOException
    {
    	// the reader already had the charset it should be using
        if (description != null && description.isRequested(IContentDescription.CHARSET))
        {
        	BufferedReader reader = new BufferedReader(input);
        	describeCharset(reader, description);
        }
        return INDETERMINATE;
    }
    
    @SuppressWarnings("nls")
	private void describeCharset(BufferedReader reader, IContentDescription description) throws IOException
	{
    	// In CSS, the charset must be on the first line
    	String line = reader.readLine();
    	if (line != null)
    	{
    		Matcher matcher = AT_CHARSET.matcher(line); 
    		// lookingAt anchors at the line start, so leading spaces or a space after @charset
    		// stop the match.
    		if (matcher.lookingAt())
    		{
    			String charset = matcher.group(1);
    			if (charset != null)
    			{
    				description.setProperty(IContentDescription.CHARSET, charset);
    			}
    		}
    	}
	}
    
    public QualifiedName[] getSupportedOptions()
    {
        return SUPPORTED_OPTIONS;
    }
    
	/**
	 * Tries to determine the byte order mark used on this input stream.
	 * @param is stream to read the byte order mark from. The stream must support mark.
	 * @return the byte order mark of the given stream, or null of no byte order mark was detected. 
	 * @throws IOException
	 */
    private byte[] getByteOrderMark(InputStream is) throws IOException
    {	
		int first;
		// Read the first one or two bytes.
		first = is.read();
		// Bytes read here that do not match a mark are not pushed back; describe relies on reset
		// to restore them.
		if (first == 0xEF) //EF can be the BOM for UTF-8
		{
			// check the next two bytes
			int second = is.read();
			int third = is.read();
			
			if (second == 0xBB && third == 0xBF)
				return IContentDescription.BOM_UTF_8;
		}
	    else if (first == 0xFE) //FE can be a BOM for FEFF
	    {
			if (is.read() == 0xFF)
				return IContentDescription.BOM_UTF_16BE;
	    }
		else if (first == 0xFF) //FF can be a BOM for FFFE (but not for UTF-8)
		{
			if (is.read() == 0xFE)
				return IContentDescription.BOM_UTF_16LE;
		}
	    	
	    // Nope, no recognized byte order mark
	    return null;
    }
}
