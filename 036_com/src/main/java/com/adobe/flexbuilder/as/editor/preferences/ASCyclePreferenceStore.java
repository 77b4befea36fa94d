/*
 * Loads and saves the enabled flag and position of each ActionScript proposal cycle under the
 * asCycling preference key, using the parsing and entry format of HintCyclePreferenceStore.
 */
package com.adobe.flexbuilder.as.editor.preferences;

import com.adobe.flexbuilder.as.editor.HintCyclePreferenceStore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.contentassist.ASProposalCycle;
import com.adobe.flexide.as.core.contentassist.ASProposalCycleManager;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;

public class ASCyclePreferenceStore extends HintCyclePreferenceStore
{
    public static final String PREF_AS_PROPOSAL_CYCLING = "asCycling"; //$NON-NLS-1$    

    public ASCyclePreferenceStore(IPreferenceStore store)
    {
        super(store, PREF_AS_PROPOSAL_CYCLING);
        // Parsing right away fills the ids, flags and positions that updateCyclingManager reads.
        String value = store.getString(PREF_AS_PROPOSAL_CYCLING);
        parsePreferences(value);
    }

    /**
     * Copies the enabled flag and position of each parsed cycle id into the manager; ids not in
     * the parsed string are not touched.
     */
    public void updateCyclingManager(ASProposalCycleManager manager)
    {
        Set<String> cycleIds = getCyclingIds();
        for (Iterator<String> iter = cycleIds.iterator();iter.hasNext();)
        {
            String id = iter.next();
            manager.setEnabled(id, isEnabled(id));
            manager.setPosition(id, getPosition(id));
        }
    }

    /**
     * Rebuilds the whole stored string from the given cycles, so a cycle not passed is dropped
     * from the stored value while its in-memory entry stays.
     */
    public void store(IPreferenceStore store, ASProposalCycle[] cycles)
    {
        StringBuilder prefString = new StringBuilder();
        for (int i=0; i<cycles.length; i++)
        {
            prefString.append(this.createCycleEntry(cycles[i].getUID(),cycles[i].isEnabled(),cycles[i].getPosition()));
            this.getfValues().put(cycles[i].getUID(), new Pair(cycles[i].getPosition(), cycles[i].isEnabled()));
        }
        store.setValue(this.getStoreKey(), prefString.toString());
    }    
}
