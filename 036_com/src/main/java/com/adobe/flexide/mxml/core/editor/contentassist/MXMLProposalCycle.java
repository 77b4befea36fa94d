package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal.HintType;

import java.util.EnumSet;

/**
 * The cycle of proposals to iterate through for MXML proposals.
 */
public class MXMLProposalCycle extends ProposalCycle {
    
    /**
     * Null means no restriction, so isValidForContext accepts every hint type.
     */
    private EnumSet<HintType> fValidSet;
    /**
     * Sort key for getCycles; lower values come first and ties keep insertion order because the
     * sort is stable.
     */
    private int fPosition;
    /**
     * Disabled cycles stay registered but are left out of getCycles.
     */
    private boolean fEnabled = true;
    
    /**
     * Constructor.
     * 
     * @param uid the UID to use
     * @param label the title of this proposal cycle
     * @param filter the filter to use for this proposal cycle
     */
    public MXMLProposalCycle(String uid, String label, IProposalFilter filter) {
        super(uid, label, filter);
    }
    
    /**
     * @param field the hint type to check
     * @return Returns true if the hint type is acceptable for this proposal cycle in the passed in context
     */
    public boolean isValidForContext(HintType field) {
        if (fValidSet != null) {
            return fValidSet.contains(field);
        }
        
        return true;
    }
    
    /**
     * Set the enum value for which this proposal cycle is valid.
     * 
     * @param value the only hint type this proposal cycle is valid for
     */
    public void setValidHintType(HintType value) {
        // Replaces any earlier set rather than adding to it.
        fValidSet = EnumSet.of(value);
    }

    /**
     * Set the enum values for which this proposal cycle is valid. 
     * 
     * @param values the hint types this proposal cycle is valid for.
     */
    public void setValidHintType(HintType value, HintType...values) {
        // The varargs form needs at least one value, so an empty set cannot be built this way.
        // Duplicates collapse in the EnumSet.
        fValidSet = EnumSet.of(value, values);
    }
    
    /**
     * Get the position of this cycle in relation to the others of the same type.
     * This number is used to order the cycles.
     * 
     * @return the position of this cycle
     */
    public int getPosition() {
        return fPosition;
    }
    
    /**
     * Set the position of this cycle.
     * 
     * @see MXMLProposalCycle#getPosition()
     * @param i the position number
     */
    public void setPosition(int i) {
        fPosition = i;
    }
    
    /**
     * Set the enabled status of this cycle.
     * @param b    true    the cycle should be exposed for use, false otherwise
     */
    public void setEnabled(boolean b) {
        fEnabled = b;
    }
    
    /** 
     * Get the enabled status of this cycle.
     * @return     true  exposing the cycle is ok, false otherwise
     */
    public boolean isEnabled() {
        return fEnabled;
    }
}
