package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.parsing.CSSTokenizer;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A class for managing CSS data
 * 
 */
public class CSSData implements IAdaptableNode {
	
	/**
	 * Constructor on a given String, with optional offset adjustment
	 * 
	 * This also calls tokenize() to generate tokens
	 */
	public CSSData(String stringToParse, int offsetAdjustment) {
		// Parses the whole string at once. The offset adjustment is passed to the tokenizer so
		// token locations line up with a surrounding document.
		List tokens = tokenize(stringToParse, offsetAdjustment);
		initializeFromTokens(tokens.listIterator());
	}
	
	public static List tokenize(String stringToParse, int offsetAdjustment) {
		StringReader r =  new StringReader(stringToParse);
		CSSTokenizer cssTok = new CSSTokenizer();
		return cssTok.parseTokens(r, offsetAdjustment);		
	}
	
	/**
	 * Constructor on a given file path
	 * Calls tokenize() to generate tokens
	 */
	public CSSData(String pathName) {
		List tokens = tokenize(pathName);
		initializeFromTokens(tokens.listIterator());
	}
	
	/**
	 * Reads the file as UTF-8. A missing file yields an empty list rather than an exception.
	 */
	public static List tokenize(String pathName) {
		List tokens;
		FileInputStream fis = null;
		InputStreamReader reader = null;
		try {
			fis = new FileInputStream(pathName);
			try {
				reader = new InputStreamReader(fis, "UTF-8");
				CSSTokenizer tokenizer = new CSSTokenizer();
				tokens = tokenizer.parseTokens(reader, 0);
				// Returning from here still runs the finally block, which closes the reader and
				// the stream.
				return(tokens);
			} catch (UnsupportedEncodingException e) {
				// ignore - can't happen
			}
		} catch (FileNotFoundException e) {
			// a missing file yields no tokens
		} finally {
			// Close the file
			try {
				// The null checks cover a failure before the reader or the stream was created.
				if (reader == null) ;
				else reader.close();
				if (fis == null) ;
				else fis.close();
			} catch (IOException e) {
				CMFactoryInternal.getWorkspace().log("Problems closing " + pathName, e);
			}			
		}					
		// Reached only when the file was not found or the encoding was refused.
		return new ArrayList();
	}
	
	/* 
	 * Initialize with the given tokens from the tokenizer
	 */
	protected void initializeFromTokens(ListIterator tokenIterator) {
		fRuleSets = parse(tokenIterator);
		// The cursor is created after the rule sets, and both indexes start at 0.
		fCursor = this.new Cursor();
	}

	/**
	 * Parse the given list
	 */
	public static ArrayList parse(ListIterator tokenIterator) {
		ArrayList ruleSets = new ArrayList();
		CSSToken token;
		CSSRuleSetData ruleSet = null;
		while (tokenIterator.hasNext()) {
			token = (CSSToken)tokenIterator.next();
			switch (token.getType()) {
				// Only tokens of type 7 start a rule set. Each CSSRuleSetData consumes its own
				// tokens from the shared iterator, so the loop goes on after them.
				case 7:
					// Create a new rule set starting at this token
					ruleSet = new CSSRuleSetData(token, tokenIterator);
					ruleSets.add(ruleSet);
					break;
				default:
					break;
			}
		}
		
		return ruleSets;
	}

    /**
     * Find the rule set containing the given offset
     */
    protected CSSRuleSetData findRuleSetContainingOffset(int offset) {
        CSSRuleSetData previousRuleSet = null;
        CSSRuleSetData ruleSet = null;
        for (Iterator i = fRuleSets.iterator(); i.hasNext();) {
        	ruleSet = (CSSRuleSetData)i.next();
            if (ruleSet.contains(offset)) {
                return ruleSet;
            }
            if (ruleSet.getStart() < offset) {
                previousRuleSet = ruleSet;
            }
        }

        // If we had a closest rule set before, and the rule set
        // is not closed (i.e. missing rbrace), return it.
        if (previousRuleSet != null &&
            previousRuleSet.getRBraceToken() == null) {
            return previousRuleSet;
        }
        return null;
    }

    /**
     * IAdaptableNode interface
     */
    public IAdaptableNode[] getAdaptableChildren() {
		IAdaptableNode kids[] = new IAdaptableNode[fRuleSets.size()];
		for (int i = 0; i < fRuleSets.size(); i++) {
			kids[i] = (IAdaptableNode)fRuleSets.get(i); 
		}
		return kids;
    }

    public String getAdaptableName() {
        return new String("CSSData");
    }

    public String getAdaptableAttribute(String attribute) {
        return null;
    }

    public String[] getAdaptableAttributes() {
        return new String[0];
    }

	protected List fRuleSets = null;
	
	public class Cursor {
		public Cursor() {
			reset();
		}
		
		public void reset() {
			fOffset = 0;
			fRuleSetIndex = 0;
		}
		
		public void setCursor(int offset, int unitIndex) {
			fOffset = offset;
			fRuleSetIndex = unitIndex;
		}
		
		public int getOffset() {
			return fOffset;
		}
		
		public int getRuleSetIndex() {
			return fRuleSetIndex;
		}
		
		
		protected int fOffset;
		protected int fRuleSetIndex;
	}
	protected Cursor fCursor;
}
