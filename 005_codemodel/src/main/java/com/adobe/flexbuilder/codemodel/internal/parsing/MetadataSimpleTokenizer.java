package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;

import org.apache.flex.compiler.internal.parsing.as.MetadataToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns metadata tokens into MetadataTokens, inserting a missing ")" or "]" when a new "[" starts
 * before the previous one closes.
 */
public class MetadataSimpleTokenizer
{
	/**
	 * This method returns a new tokenizer.
	 * 
	 * \return a new meta data tokenizer
	 */	
	public static synchronized MetadataSimpleTokenizer getTokenizer()
	{
		return new MetadataSimpleTokenizer();
	}
	
	protected ArrayList<MetadataToken> fTokenList;
	protected boolean fInMeta;
	protected boolean fInAttrList;
    
    /**
     * Offset added to the start and end position of every token.
     */
    protected int   fAdjust = 0;
    
    public  void    setAdjust( int adjust ){ fAdjust = adjust; }
	
	private MetadataSimpleTokenizer()
	{
		fTokenList = null;
		fInMeta = false;
		fInAttrList = false;		
	}
	
	/**
	 * This method takes a list of antlr.Token objects and returns the
	 * metadata tokens parsed into different syntactic components.
	 * 
	 * @param tokens a list of Token objects
	 * @return A list of MetadataToken objects
	 */
	public List<MetadataToken> parseTokens(List<Token> tokens)
	{		
		// The list and both state flags are reset on every call, so each parse starts outside any
		// metadata.
		fTokenList = new ArrayList<MetadataToken>(100);
		int size = tokens.size();
		fInMeta = false;
		fInAttrList = false;
		
		for(int i = 0; i < size; ++i)
		{
			Token t = tokens.get(i);
			handleToken( t );
		}
		
		return fTokenList;
	}
	
	/**
	 * This method takes the raw metadata text and returns the metadata tokens 
     * parsed into different syntactic components.
	 * 
	 * @param input The text of metadata without the @ tags.
	 * @return a list of MetadataTokens
	 */	
	public List<MetadataToken> parseTokens(Reader input)
	{
		Token t = null;
		
        // a metadata tokenizer to handle the input
		RawMetadataTokenizer tokenizer = new RawMetadataTokenizer(input);
		fInMeta = false;
		fInAttrList = false;
		fTokenList = new ArrayList<MetadataToken>(100);
        
		// Lexer failures are skipped by retrying nextToken, and the loop ends only when a null
		// token is returned.
		while(true)
		{
			boolean repeat = true;
			while(repeat)
			{
				repeat = false;
				t = null;
				try
				{
					t = tokenizer.nextToken();
				}
				catch( Exception e )
				{
					// keep truckin' -- don't want to invalidate the whole line
					repeat = true;
				}
				catch( Error e )
				{
					// keep truckin' -- don't want to invalidate the whole line
					repeat = true;
				}				
			}			   
			
			if( t == null )
				break;
			
			handleToken(t);
		}
		
		return fTokenList;
	}
    
    protected void handleToken( Token t )
    {
        String textValue = t.getText();
        // Positions are based on the token's column, not on an absolute offset. fAdjust shifts
        // them into the caller's coordinates.
        int start = t.getColumn();
     	int end = start + textValue.length();
        start += fAdjust;
        end += fAdjust;
        int line = t.getLine();
        int column = t.getColumn();
        
        switch(t.getType())
        {
            case 23:				
                // A "[" inside an open attribute list first emits a synthetic ")" at that
                // position, so the structure still balances.
                if ( fInAttrList )
                {
                    fInAttrList = false;
                    end = start;
                    // Synthetic close tokens have their start placed one past their end, which
                    // marks them as zero-width inserted tokens.
                    ++start;
                    fTokenList.add(new MetadataToken(22, null, start, end, line, column, ")"));
                }
                
                if ( fInMeta )
                {
                    end = start;
                    ++start;
                    fTokenList.add(new MetadataToken(24, null, start, end, line, column, "]"));
                }
                
                fInMeta = true;
                fTokenList.add(new MetadataToken(t.getType(), null, start, end, line, column, textValue));
                break;
                
            case 21:
                fInAttrList = true;
                fTokenList.add(new MetadataToken(t.getType(), null, start, end, line, column, textValue));
                break;
                
            case 22:
                fInAttrList = false;
                fTokenList.add(new MetadataToken( t.getType(), null, start, end, line, column, textValue ));
                break;
                
            case 24:
                fTokenList.add(new MetadataToken(t.getType(), null, start, end, line, column, textValue));
                fInMeta = false;
                break;
                
            case 6:
                int type;
                // An identifier outside parentheses is the metadata name; inside parentheses it is
                // an attribute identifier.
                if (!fInAttrList)
                {
                    type = 57;
                    fTokenList.add(new MetadataToken(type, null, start, end, line, column, textValue));
                }
                else
                {
                    type = 26;
                    fTokenList.add(new MetadataToken(type, null, start, end, line, column, textValue));
                }
                break;
                
            case 4:
            // Both token types 4 and 8 come out as type 8. Each quote removed moves the matching
            // bound by one, so "\"a\"" at 5..8 becomes a at 6..7.
            case 8:
            	// strip off the quotes.
            	if( textValue.length() > 0 && textValue.charAt( 0 ) == '\"' )
            	{
            		++start;
            		textValue = textValue.substring(1);
            	}
            	
            	if( textValue.length() > 0 && textValue.charAt(textValue.length() - 1) == '\"')
            	{
            		--end;
            		textValue = textValue.substring(0, textValue.length() - 1);
            	}
                fTokenList.add(new MetadataToken(8, null, start, end, line, column, textValue));
                break;
                
            default:
                break;
        }        
    }

    /*
	 * Build a fake NAME token
	 * 
	 * \return a name token object
	 */	
	public static MetadataToken buildNameToken(String name)
	{
		// Built tokens have no source position, which is shown by -1 in every position field.
		return new MetadataToken(57, null, -1, -1, -1, -1, name);
	}

	/*
	 * Build a fake IDENTIFIER token; parentID is not used
	 * 
	 * \return a identifier token object
	 */		
	public static MetadataToken buildIdentifierToken(String identifier, int parentID)
	{
		return new MetadataToken(26, null, -1, -1, -1, -1, identifier);
	}

	/*
	 * Build a fake OPEN_BRACE token
	 * 
	 * \return a open brace token object
	 */	
	public static MetadataToken buildOpenBraceToken()
	{
		return new MetadataToken(23, null, -1, -1, -1, -1, "[");
	}

	/*
	 * Build a fake CLOSE_BRACE token
	 * 
	 * \return a close brace token object
	 */	
	public static MetadataToken buildCloseBraceToken()
	{
		return new MetadataToken(24, null, -1, -1, -1, -1, "]");
	}

	/*
	 * Build a fake OPEN_PAREN token
	 * 
	 * \return a open paren token object
	 */	
	public static MetadataToken buildOpenParenToken()
	{
		return new MetadataToken(21, null, -1, -1, -1, -1, "(");
	}
	
	/*
	 * Build a fake CLOSE_PAREN token
	 * 
	 * \return a close paren token object
	 */	
	public static MetadataToken buildCloseParenToken()
	{
		return new MetadataToken(22, null, -1, -1, -1, -1, ")");
	}	

	/*
	 * Build a fake STRING_LITERAL token
	 * 
	 * \return a string token object
	 */		
	public static MetadataToken buildStringToken(String str)
	{
		return new MetadataToken(8, null, -1, -1, -1, -1, str);
	}	
	
	/*
	 * Build a fake identifier token with the raw tokenizer's identifier type
	 * 
	 * \return an identifier token object
	 */		
	public static MetadataToken buildIdentifierToken(String str)
	{
		return new MetadataToken(6, null, -1, -1, -1, -1, str);
	}	
}
