/*
 * Holds the ActionScript coloring and styling settings as a lazily created singleton that refresh
 * replaces. When populateColoringAndStylingMap runs, it fills the base map and then builds a
 * reserved-word set from the code model's keyword list. It also builds a map from seven special
 * keys to their text styles. The bracket and operator character tables are shared constants that
 * are returned without copying.
 */
package com.adobe.flexide.as.core.color;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;
import com.adobe.flexide.editorcore.color.TextStyleSpec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The coloring and styling configuration for ActionScript.
 * 
 *
 */
public class ActionScriptColoringAndStylingConfiguration extends
		AbstractColoringAndStylingConfiguration
{
    /**
     * Keys whose TextStyleSpec goes into specialKeywordStyles: six are lowercase keyword texts and
     * one is the Reserved category key.
     */
    private static final String[] KEYWORDS = new String[] {
        ActionScriptColoringAndStylingConstants.CLASS,
        ActionScriptColoringAndStylingConstants.INTERFACE,
        ActionScriptColoringAndStylingConstants.FUNCTION, 
        ActionScriptColoringAndStylingConstants.PACKAGE, 
        ActionScriptColoringAndStylingConstants.TRACE, 
        ActionScriptColoringAndStylingConstants.VAR, 
        ActionScriptColoringAndStylingConstants.RESERVED, 
    };
    
    private static final char[] bracketChars = new char[] {    	'!', '[', 'C', 'D', 'A', 'T', 'A', '[', '{', '[', '(', ')', ']', '}', ']', ']' };
    private static final char[] operatorChars = new char[] { '+', '-', '*', '/', '%', '<', '>', '!', '?', ':', '=', '&', '|', '^' };
    
    private HashSet<String> reservedWords;
    private HashMap<String, TextStyleSpec> specialKeywordStyles;
    
    private static ActionScriptColoringAndStylingConfiguration instance;
    
    public static ActionScriptColoringAndStylingConfiguration getInstance()
    {
        // Created on the first request; later calls return the same object until refresh replaces
        // it.
        if( instance == null ) refresh();
        return instance;
    }

    /**
     * Builds a new configuration for later getInstance calls; references already held elsewhere
     * keep the old object.
     */
    public static void refresh()
    {
        instance = new ActionScriptColoringAndStylingConfiguration();
    }
    
    @Override
    protected String getEditorName()
    {
        return ActionScriptColoringAndStylingConstants.EDITOR_NAME;
    }

    @Override
    protected void populateColoringAndStylingMap()
    {
        super.populateColoringAndStylingMap();
    
        // Both collections are rebuilt on every population, so entries from an earlier run do not
        // remain.
        reservedWords = new HashSet<String>();
        specialKeywordStyles = new HashMap<String, TextStyleSpec>();
        
        // The keywords come from the code model's identifier analyzer; duplicate entries collapse
        // in the set.
        String[] list = CMFactory.getASIdentifierAnalyzer().getAllKeywords();
        for( int i = 0; i < list.length; i++ )
            reservedWords.add(list[i]);
        for( int i = 0; i < KEYWORDS.length; i++ )
        {
            TextStyleSpec spec = getTextStyleSpec(KEYWORDS[i]);
            specialKeywordStyles.put(KEYWORDS[i], spec);
        }
    }
    
    /**
     * Returns the live set, not a copy, and it is null until populateColoringAndStylingMap has
     * run.
     */
    public HashSet<String> getReservedWords()
    {
        return reservedWords;
    }
    
    public char[] getBracketChars()
    {
        return bracketChars;
    }
    
    public char[] getOperatorChars()
    {
        return operatorChars;
    }
    
    /**
     * Gets the map of special keywords to their text style
     * @return the map of keyword to text style
     */
    public Map<String, TextStyleSpec> getSpecialKeywordStyles()
    {
        return specialKeywordStyles;
    }

	/**
	 * Returns a new, separate configuration rather than the shared singleton.
	 */
	@Override
	protected AbstractColoringAndStylingConfiguration getTemporaryInstance() {
		return new ActionScriptColoringAndStylingConfiguration();
	}


}
