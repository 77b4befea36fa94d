package com.adobe.flexbuilder.codemodel.internal.definitions;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import org.apache.flex.utils.CheapArray;

import java.util.ArrayList;

/**
 * A collection of definitions
 * 
 */
public class ASDefinitionSet
{
    /**
     * The backing store is whatever CheapArray returns, so every change must reassign this field
     * from the returned value rather than assume it was modified in place.
     */
    private Object fSymbols = CheapArray.create(1);
    private static Object[] emptySymbolsArray = new Object[0];

    /**
     * Reset the internal arrays after they have been expanded and partially
     * nulled out.
     * 
     */
    public void compact()
    {
        // Slots left null by earlier removals are squeezed out here, so indices handed out by
        // getSymbol before this call no longer hold afterward.
        fSymbols = CheapArray.optimize(fSymbols, ASDefinitionSet.emptySymbolsArray);
    } // compact

    /**
     * Get the symbol at "index"
     * 
     * @param index
     * @return IDefinition object
     */
    public IDefinition getSymbol(int index)
    {
        return (IDefinition)CheapArray.get(index, fSymbols);
    } // getSymbol

    /**
     * Get number of symbols in collection
     * 
     * @return number of symbols in collection
     */
    public int getNumSymbols()
    {
        return CheapArray.size(fSymbols);
    } // getNumSymbols

    /**
     * Add "definition" to collection.
     * 
     * @param definition
     */
    public void add(IDefinition definition)
    {
        // Duplicates are not checked here, so adding the same definition twice leaves it in the
        // collection twice.
        fSymbols = CheapArray.add(definition, fSymbols, ASDefinitionSet.emptySymbolsArray);
    } // add

    /**
     * Remove "definition" from the collection
     * 
     * @param definition
     */
    public void remove(IDefinition definition)
    {
        fSymbols = CheapArray.remove(definition, fSymbols, ASDefinitionSet.emptySymbolsArray);
    } // remove
    
    /**
     * True if there are no symbols defined in this collection
     * 
     * @return true if the collection is empty
     */
    public boolean isEmpty()
    {
        if( CheapArray.size(fSymbols) == 0 )
            return true;
        return false;
    } // isEmpty()
    
    /**
     * Find first definition in the collection that matches the filter.
     * 
     * @param filter
     * @return IDefinition of the first one found, otherwise null.
     */
    public IDefinition findDefinition(ASDefinitionFilter filter)
    {
        int numContainedSymbols = CheapArray.size(fSymbols);
        for( int i = 0; i < numContainedSymbols; ++i ) {
            IDefinition def = (IDefinition)CheapArray.get(i,fSymbols);
            // Slots can be null between a remove and the next compact, so null entries are skipped
            // rather than passed to the filter.
            if( def != null &&
                filter.matchesClassificationRule(def) &&
                filter.matchesModifierRules(def) &&
                filter.matchesAccessRule(def) &&
                filter.matchesIncludeImplicitsAndConstructorsRule(def))
            {
                // Collection order decides the winner when several definitions match.
                return def;
            }
        }
        
        return null;
    } // findDefinition
    
    /**
     * Find all definitions in the collection that match the filter.
     * 
     * @param filter
     * @param definitions collects the matching definitions
     */
    public void findAllDefinitions(ASDefinitionFilter filter, ArrayList definitions)
    {
        int numContainedSymbols = CheapArray.size(fSymbols);
        for( int i = 0; i < numContainedSymbols; ++i ) {
            IDefinition def = (IDefinition)CheapArray.get(i,fSymbols);
            if( def != null &&
                filter.matchesClassificationRule(def) &&
                filter.matchesModifierRules(def) &&
                filter.matchesAccessRule(def) &&
                filter.matchesIncludeImplicitsAndConstructorsRule(def))
            {
                // Matches are appended, so anything already in the caller's list is kept and no
                // duplicate check is made.
                definitions.add(def);
            }
        }
    } // findAllDefinitions

} // ASDefinitionSet
