package com.adobe.flexbuilder.codemodel.internal.css;

import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.parsing.ITokenStreamFilter;
import org.apache.flex.compiler.parsing.ICMToken;
import org.apache.flex.compiler.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.css.ICSSData;
import com.adobe.flexbuilder.codemodel.css.ICSSMediaData;
import com.adobe.flexbuilder.codemodel.css.ICSSNamespaceData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSTokenizer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CSSData implements IAdaptableNode, ICSSData 
{
    // drops tokens of type 8 from the token stream
    private static class CSSDataTokenFilter implements ITokenStreamFilter
    {
        /**
         * Token type 8 is dropped before parsing, so no reader in this file ever sees it; every
         * other type passes.
         */
        public boolean accept(ICMToken token)
        {
            switch (token.getType())
            {
            case 8:
                return false;   

            default:
                return true;
            }
        }
    }

    /**
     * Constructor.
     * 
     * @param stringToParse CSS file content to parse.
     * @param offsetAdjustment Since the tokenizer assumes 0 as the starting offset, this parameter is used to
     * offset the tokens' start/end properties when the string passed in represents only a part of the represented 
     * file.
     */
	public CSSData(String stringToParse, int offsetAdjustment)
	{
		List<ICSSToken> tokens = tokenize(stringToParse, offsetAdjustment);
		// The fields are only allocated inside initializeFromTokens, so every constructor must
		// reach it or the lookups will see null lists.
		initializeFromTokens(tokens.listIterator());
	}

	/**
	 * Tokenizes the given CSS content, shifting token offsets by offsetAdjustment.
	 */
	public static List<ICSSToken> tokenize(String stringToParse, int offsetAdjustment) {
		StringReader reader = new StringReader(stringToParse);
		CSSTokenizer cssTok = new CSSTokenizer();
		// A fresh tokenizer is built per call, so this static helper holds no state between calls.
		return cssTok.parseTokens(reader, offsetAdjustment, new CSSDataTokenFilter());
	}

	/**
	 * Constructor.
	 * 
	 * @param pathName The path of the CSS file to parse.
	 */ 
	public CSSData( String pathName )
	{
        List<ICSSToken> tokens = tokenize(pathName);
        initializeFromTokens(tokens.listIterator());
    }
    
    /**
     * Constructor - reads the CSS from the given file specification.
     */
    public CSSData(IFileSpecification spec, int adjust)
	{
    	CSSTokenizer tokenizer = new CSSTokenizer();
        Reader reader = null;

        try {
            // A missing file is caught below and initializes the lists with no data.
            reader = spec.createReader();
            List<ICSSToken> tokens = tokenizer.parseTokens(reader, adjust, new CSSDataTokenFilter());
            initializeFromTokens(tokens.listIterator());
        } catch (FileNotFoundException e) {
            // initialize with no data
            initializeFromTokens(new ArrayList<ICSSToken>().listIterator());
            return;
        } finally {
            // The reader is closed on every path, including the early return for a missing file; a
            // close failure is only logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    CMFactoryInternal.getWorkspace().log("Error closing file", e);
                }
            }
        }
	}

	/**
	 * Tokenizes the UTF-8 CSS file at the given path; returns an empty list if it can't be read.
	 */
	public static List<ICSSToken> tokenize(String pathName) {
		BufferedInputStream fis = null;
		BufferedReader buffReader = null;
		try {
			// The file is always decoded as UTF-8, whatever encoding it declares.
			fis = new BufferedInputStream(new FileInputStream(pathName));
			buffReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
	
			CSSTokenizer tokenizer = new CSSTokenizer();
			return tokenizer.parseTokens(buffReader, 0, new CSSDataTokenFilter());
			
		} catch( FileNotFoundException e ) {
			// fall through to the empty result
		} catch( UnsupportedEncodingException e) {
			// fall through to the empty result
		} finally {
			try {
				// The BufferedReader is closed before the stream it wraps; closing the stream
				// again afterwards is harmless.
				if (buffReader != null) { buffReader.close(); }
				if (fis != null) { fis.close(); }
			} catch (IOException e) {
				CMFactoryInternal.getWorkspace().log("Problems closing " + pathName, e);
			}
		}
	
		// Reached only when the file is missing or UTF-8 is unsupported, so callers get an empty
		// list rather than null.
		return new ArrayList<ICSSToken>();
	}

	protected void initializeFromTokens( ListIterator<ICSSToken> tokenIterator )
	{
		fRuleSets = new ArrayList<CSSRuleSetData>();
		// Keyed by prefix, so a later @namespace with the same prefix replaces the earlier one.
		fNamespaces = new HashMap<String, ICSSNamespaceData>(1);
		fMediaRules = new ArrayList<ICSSMediaData>();
		fUnknownAtRules = new ArrayList<UnknownAtRule>();
		
		// Parsing starts at top level, so a stray closing brace is skipped rather than ending the
		// parse.
		readTokens(tokenIterator, false);
	}

	//will continue reading tokens until running out of tokens, or until a closing brace is hit inside an @media node
	protected void readTokens(ListIterator<ICSSToken> tokenIterator, boolean insideMedia)
	{
		CSSNamespaceData namespaceData = null;
		CSSMediaData mediaData = null;
		while( tokenIterator.hasNext() )
		{
			ICSSToken token = tokenIterator.next();
			
			switch (token.getType())
            {
            case 3:
                if (insideMedia){
                    // The closing brace is pushed back so CSSMediaData reads it as its own right
                    // brace and can set its end offset.
                    tokenIterator.previous(); 
                    return;
                }
                break;
            case 7:
                // The rule-set constructor consumes its tokens from the shared iterator, so this
                // loop resumes after the rule set.
                addRuleSet(tokenIterator, token);
                break;
            case 10:
                if( token.getText().equals("@namespace") )
                {
                    namespaceData = new CSSNamespaceData(tokenIterator);
                    fNamespaces.put(namespaceData.getPrefix(), namespaceData);
                }
                else if( token.getText().equals("@media") )
                {
                    mediaData = new CSSMediaData(token, tokenIterator, this);
                    fMediaRules.add(mediaData);
                }
                else if( token.getText().equals("@font-face") )
                {
                    // @font-face is stored as an ordinary rule set, so it appears in getRuleSets
                    // and offset lookups.
                    addRuleSet(tokenIterator, token);
                }
                else
                {
                    // Only the at-keyword token itself is kept; the tokens after it are read by
                    // this loop as if at top level.
                    UnknownAtRule rule = new UnknownAtRule(token);
                    fUnknownAtRules.add(rule);
                }
                break;
            default:
                break;
            }
			
		}
	}

    private void addRuleSet(ListIterator<ICSSToken> tokenIterator, ICSSToken token)
        {
            CSSRuleSetData ruleSet = new CSSRuleSetData(token, tokenIterator);
            fRuleSets.add(ruleSet);
        }

    @Override
    public ICSSRuleSetData findRuleSetContainingOffset(int offset)
	{
		ICSSRuleSetData lastRuleSet = null;
		for( ICSSRuleSetData ruleSet : fRuleSets )
		{
			if( ruleSet.contains(offset) )
				return ruleSet;

			if( ruleSet.getStart() < offset )
				lastRuleSet = ruleSet; 
		}
		
		/* there is a chance that the offset is in something that we couldn't parse. */
		/* if the last rule set we found doesn't have a closing brace then assume the */
		/* offset is inside it */
		if( (lastRuleSet != null) &&
			(lastRuleSet.getRBraceToken() == null ) )
			return lastRuleSet;
			
		return null;
	}
	
	@Override
	public ICSSNamespaceData[] getNamespaces()
	{
	    // Covers the case where the map is unallocated.
	    if( fNamespaces != null )
	    	return fNamespaces.values().toArray(new ICSSNamespaceData[0]);
	    else
	    	return new ICSSNamespaceData[0];
	}
	
	@Override
	public ICSSRuleSetData[] getRuleSets()
	{
		return fRuleSets.toArray(new ICSSRuleSetData[0]);
	}

    /* IAdaptableNode */
    @Override
    public IAdaptableNode[] getAdaptableChildren()
    {
    	IAdaptableNode[] kids = new IAdaptableNode[fRuleSets.size()];
    	for( int i = 0; i < fRuleSets.size(); ++i )
    		kids[i] = fRuleSets.get(i);
    	return kids;
    }
    
    @Override
    public String getAdaptableName()
    {
    	// Node name used by the IAdaptableNode view; CSSData exposes no attributes.
    	return new String("CSSData");
    }

    @Override
    public String getAdaptableAttribute( String attribute )
    {
    	return null;
    }

    @Override
    public String[] getAdaptableAttributes()
    {
    	return new String[0];
    }
    
    @Override
    public ICSSMediaData findMediaRuleContainingOffset(int offset)
	{
		ICSSMediaData lastMediaRule = null;
		for( ICSSMediaData mediaRule : fMediaRules )
		{
			if( mediaRule.contains(offset) )
				return mediaRule;

			if( mediaRule.getStart() < offset )
				lastMediaRule = mediaRule; 
		}
		
		/* there is a chance that the offset is in something that we couldn't parse. */
		/* if the last media rule we found doesn't have a closing brace then assume the */
		/* offset is inside it */
		if( (lastMediaRule != null) &&
			(lastMediaRule.getRBraceToken() == null ) )
			return lastMediaRule;
			
		return null;
	}
    
    @Override
    public ICSSMediaData[] getMediaRules()
	{
		return fMediaRules.toArray(new ICSSMediaData[0]);
	}
    
    @Override
    public ICSSToken findClosestUnknownAtToken(int offset)
    {
    	// Only the at-keyword's own span counts, with both ends inclusive.
    	for( UnknownAtRule rule : fUnknownAtRules )
    	{
    		if( rule.contains(offset) )
    		{
    			return rule.getToken();
    		}
    	}
    	
    	return null;
    }

    protected List<CSSRuleSetData> fRuleSets = null;
   
    private Map<String, ICSSNamespaceData> fNamespaces;
    private List<ICSSMediaData> fMediaRules;
    private List<UnknownAtRule> fUnknownAtRules;
    
    private class UnknownAtRule
    {
    	public UnknownAtRule(ICSSToken token)
    	{
    		fUnknownToken = token;
    	}
    	
    	public ICSSToken getToken()
    	{
    		return fUnknownToken;
    	}
    	
    	public int getStart()
    	{
    		return fUnknownToken.getStart();
    	}
    	
    	public int getEnd()
    	{
    		return fUnknownToken.getEnd();
    	}
    	
    	public boolean contains(int offset)
    	{
    		if (offset >= getStart() && offset <= getEnd()) {
                return true;
            } else {
                return false;
            }
    	}
    	
    	protected ICSSToken fUnknownToken;
    }
	
}
