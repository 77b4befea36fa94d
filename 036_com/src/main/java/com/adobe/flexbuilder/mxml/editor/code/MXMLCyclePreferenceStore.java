package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.as.editor.HintCyclePreferenceStore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLProposalCycle;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLProposalCycleManager;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Extension of <code>HintCyclePreferenceStore</code> to provide a preference
 * store for the MXML based cycling features.
 */
public class MXMLCyclePreferenceStore extends HintCyclePreferenceStore
{
    /**
     * The key for getting the MXML proposal cyling order.
     */
    public static final String PREF_PROPOSAL_CYCLING = "mxmlCycling"; //$NON-NLS-1$
	
	/**
	 * @param store
	 *            The <code>IPreferenceStore</code> to use for storing and
	 *            retrieving preferences.
	 */
	public MXMLCyclePreferenceStore(IPreferenceStore store)
	{
        // The preference key doubles as the store key the superclass uses when saving.
        super(store, PREF_PROPOSAL_CYCLING);
        
        String order = store.getString(PREF_PROPOSAL_CYCLING);
        // In-memory values are loaded once at construction; later store changes are not re-read.
        this.parsePreferences(order);
	}
	
    /**
     * Update the ordering preferences for a given cycling manager.
     * 
     * @param cyclingManager
     *            A cyling manager which provides the data to store.
     */
    public void updateCyclingManager(MXMLProposalCycleManager cyclingManager)
    {
        final Set<String> ids = this.getCyclingIds();
        
        Iterator<String> iterator = ids.iterator();
        while (iterator.hasNext())
        {
            final String id = iterator.next();
            
            // Only ids present in the stored preferences are pushed; cycles without a stored entry
            // keep the manager's current state.
            cyclingManager.setEnabled(id, this.isEnabled(id));
            cyclingManager.setPosition(id, this.getPosition(id));
        }
    }
	
	/**
	 * Store the MXMLProposalCycle preferences to the IPreferenceStore.
	 *
	 * @param store
	 *     The store to save the settings.
	 * @param cycles
	 *     The list of MXMLProposalCycle values to be used for persistence.
	 */
	public void store(IPreferenceStore store, MXMLProposalCycle[] cycles)
	{
	    StringBuilder prefString = new StringBuilder();
	    
	    // Entries are appended in array order with no separator added here, so createCycleEntry
	    // must produce self-delimiting entries for parsing to read them back.
	    for(int i = 0; i < cycles.length; i++)
	    {
	        prefString.append( createCycleEntry(cycles[i].getUID(), cycles[i].isEnabled(), cycles[i].getPosition()) );

	        // Update the in-memory fValues as well.
	        getfValues().put( cycles[i].getUID(), new Pair<Integer, Boolean>(cycles[i].getPosition(), 
	        															  cycles[i].isEnabled()) ); 
	    }
	    
	    // Set to our preference store.
	    store.setValue(this.getStoreKey(), prefString.toString());
	}
}
