package com.adobe.flexbuilder.monitors.network.store.records.impl;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import java.util.HashSet;
import java.util.Set;

/**
 * Basic implementation of an {@link INetmonRecord}, to be
 * extended by all other types of data records.
 */
public abstract class NetmonRecord implements INetmonRecord {

    /**
     * The unique identifier of this record.
     */
    private String id;
    
    /**
     * The current state of this record.
     */
    private Status status;
    
    /**
     * A description of the current state of this record, or
     * <code>null</code> if not applicable.
     */
    private String statusDetail;
    
    /**
     * The collection of phases that have already been completed by this record.
     */
    private Set<Phase> phases;
    
    /**
     * Creates a record with the specified ID.
     */
    public NetmonRecord(String uid) {
        this.id = uid;
        // getPhases() is an overridden method called from the constructor, so subclasses must
        // return it without relying on their own instance fields.
        this.phases = new HashSet<Phase>(getPhases().length);
    }
        
    /**
     * Returns the unique identifier of this record.
     */
    public String getID() {
        return id;
    }

    /**
     * Returns common information about this record in a textual representation.
     */
    public String toString() {
        // Uses the getters, so a subclass's overrides decide each value; any of them may print as
        // "null".
        String structure = "Type: " + this.getTypeName() +
                   ", Status: " + getStatus() + 
                   ", Time: " + getTime() +
                   ", TagID: " + getTagID() + 
                   ", Method: " + getOperation();
        
        return structure;
    }
    
    /**
     * Returns the supported phases of this kind of {@link INetmonRecord} type.  
     */
     protected abstract Phase[] getPhases();
    
    /**
     * Tells that the specified phase has been completed by
     * this record, and must be contained in the return value
     * of this record's {@link #getPhases()} method.
     * 
     * @see #getPhases()
     */
    protected void setPhaseComplete(Phase phaseKey){
        // Checked only when assertions are enabled; without them, an unsupported phase is still
        // added to the set.
        assert(arrayContainsItem(this.getPhases(), phaseKey)): "Record type does not support this type of phase, according to getPhases()";
        
        // Adding to a set, so marking a phase complete twice has no further effect.
        phases.add(phaseKey);
    }
    
    /**
     * Returns <code>true</code> if the specified array contains the specified
     * object.
     * 
     * @param o The object to be found.
     * 
     * @param array The array where to search for the object.
     */
    private boolean arrayContainsItem(Object[] array, Object o){
        for(int i = 0; i < array.length; i++)
        {
            // The null check skips empty slots in the phase array; matching uses equals() rather
            // than identity.
            if(array[i] != null && array[i].equals(o))
                    return true;
        }
        return false;
    }
    
    /**
     * Returns <code>true</code> if the specified phase is completed
     * by this record.
     */
    protected boolean isPhaseComplete(INetmonRecord.Phase phase) {
        // Returns false for null or for any phase never passed to setPhaseComplete.
        return phases.contains(phase);
    }
    
    /**
     * Returns the current status type of this record.
     * 
     * @return The {@link Status} instance representing this record's
     *         current state, or <code>null</code> if none.
     */
    public Status getStatus() {
        return status;
    }
    
    /**
     * Defines the current state of this record.
     * 
     * @param status The {@link Status} instance to be set to this
     *        record's current state.
     */
    protected void setStatus(Status status) {
        this.status = status;
    }
    
    /**
     * Returns the detailed description of the current status type
     * of this record.
     */
    public String getStatusDetail(){
        return statusDetail;
    }
    
    /**
     * Defines the current detailed description of the state
     * of this record.
     * 
     * @param statusDetail The text to be saved as the detailed
     *        state of this record, or <code>null</code> if
     *        irrelevant.
     */
    protected void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }
}
