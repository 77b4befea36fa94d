/*
 * Builds and holds the seven MXML proposal cycles that content assist steps through: All,
 * Templates, All Properties, Properties, Events, Effects and Styles. A single shared manager is
 * created on the first getManager call. Its constructor fills a map keyed by cycle UID, giving
 * each cycle a proposal filter, the hint types it is valid for, and a starting position from 1 to
 * 7. setEnabled and setPosition change those cycles in place by UID. getCycles and getAllCycles
 * then return them sorted by position, with getCycles dropping the disabled ones, and getIterator
 * hands this provider to a ProposalCycleIterator.
 */
package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.contentassist.ProposalCycleIterator;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateCompletionProposal;
import com.adobe.flexide.mxml.core.editor.contentassist.MXMLCompletionProposal.HintType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager of {@link MXMLProposalCycle} definitions.
 */
public class MXMLProposalCycleManager implements IProposalCycleProvider {
    
    /**
     * id of proposal cycle for styles 
     */
    public static final String CYCLE_STYLES = "cycle.styles"; //$NON-NLS-1$
    /**
     * id of proposal cycle for effects 
     */
    public static final String CYCLE_EFFECTS = "cycle.effects"; //$NON-NLS-1$
    /**
     * id of proposal cycle for events  
     */
    public static final String CYCLE_EVENTS = "cycle.events"; //$NON-NLS-1$
    /**
     * id of proposal cycle for all properties (except tag names) 
     */
    public static final String CYCLE_ALL_PROPERTIES = "cycle.all"; //$NON-NLS-1$
    /**
     * id of proposal cycle for properties only 
     */
    public static final String CYCLE_PROPERTIES = "cycle.properties"; //$NON-NLS-1$
    /**
     * id of proposal cycle for everything (includes all props and tag names) 
     */
    public static final String CYCLE_ALL_TAGS = "cycle.all.tags"; //$NON-NLS-1$
    /**
     * id of proposal cycle for custom templates 
     */
    public static final String CYCLE_TEMPLATES = "cycle.templates"; //$NON-NLS-1$

    /**
     * The shared instance; it stays null until getManager first runs.
     */
    private static MXMLProposalCycleManager fManager;
    
    /**
     * A LinkedHashMap keeps insertion order, so cycles that share a position still come out in the
     * order the constructor added them, because Collections.sort is stable.
     */
    private Map<String,MXMLProposalCycle> fCycle = new LinkedHashMap<String,MXMLProposalCycle>();
    
    /**
     * The constructor is private, so getManager is the only way to get an instance.
     */
    private MXMLProposalCycleManager() {
        // add Cycle_All
        MXMLProposalCycle cycle_all = new MXMLProposalCycle(
                CYCLE_ALL_TAGS, 
                Messages.getString("MXMLProposalCycleManager.All"), //$NON-NLS-1$
                new IProposalFilter() {
                    // The All cycle keeps every proposal, whatever its type or hint.
                    public boolean accept(IFlexCompletionProposal proposal) {
                        // accept everything
                        return true;
                    }
                });
        // These hint types decide in which contexts the cycle is offered, through
        // isValidForContext, and are separate from which proposals the filter keeps.
        cycle_all.setValidHintType(HintType.TAG, HintType.EFFECT, HintType.EVENT, HintType.PROPERTY, HintType.PROPERTY_VALUE, 
                HintType.STATE, HintType.STYLE, HintType.EVENT_HANDLER, HintType.TEMPLATES);
        cycle_all.setPosition(1);
        
        // The map stores a reference, so setting the description after put still reaches the
        // stored cycle.
        fCycle.put(cycle_all.getUID(), cycle_all);
        cycle_all.setDescription(Messages.getString("MXMLProposalCycleManager.AllDesc")); //$NON-NLS-1$
                    
        // add Cycle_Templates
        MXMLProposalCycle cycle_templates = new MXMLProposalCycle(
                CYCLE_TEMPLATES, 
                Messages.getString("MXMLProposalCycleManager.Templates"), //$NON-NLS-1$
                new IProposalFilter() {
                    public boolean accept(IFlexCompletionProposal proposal) {
                        // A proposal passes only if it is a code-template proposal and its hint
                        // type is TEMPLATES; a template proposal with any other hint is rejected.
                        if((proposal instanceof MXMLCodeTemplateCompletionProposal) && 
                           ((MXMLCodeTemplateCompletionProposal)proposal).getHintType() == HintType.TEMPLATES) {
                            return true;
                        }
                        return false;
                    }
                });
        cycle_templates.setDescription(Messages.getString("MXMLProposalCycleManager.AllTemplates")); //$NON-NLS-1$
        // This cycle is offered only in TEMPLATES contexts.
        cycle_templates.setValidHintType(HintType.TEMPLATES);
                    
        cycle_templates.setPosition(2);
        fCycle.put(cycle_templates.getUID(), cycle_templates);
    
        // add Cycle_AllProperties
        MXMLProposalCycle cycle_all_props = new MXMLProposalCycle(
                CYCLE_ALL_PROPERTIES, 
                Messages.getString("MXMLProposalCycleManager.AllProperties"), //$NON-NLS-1$
                new IProposalFilter() {
                    public boolean accept(IFlexCompletionProposal proposal) {
                        // This filter keeps any MXMLCompletionProposal whose hint is not TAG, so
                        // it also admits PROPERTY_VALUE, STATE, TEMPLATES and other hints.
                        // Proposals of other classes are rejected.
                        if((proposal instanceof MXMLCompletionProposal) &&
					    	((MXMLCompletionProposal)proposal).getHintType() != HintType.TAG) {
                            return true;
                        }
                        return false;
                    }
                });
        // This cycle is offered in six context hint types, while its filter keeps every non-TAG
        // hint.
        cycle_all_props.setValidHintType(HintType.PROPERTY, HintType.STATE, HintType.EVENT_HANDLER, HintType.EFFECT, HintType.EVENT, HintType.STYLE);
        cycle_all_props.setDescription(Messages.getString("MXMLProposalCycleManager.AllPropsDesc")); //$NON-NLS-1$
                    
        cycle_all_props.setPosition(3);
        fCycle.put(cycle_all_props.getUID(), cycle_all_props);
    
        // add Cycle_Properties
        MXMLProposalCycle cycle_props = new MXMLProposalCycle(
                CYCLE_PROPERTIES, 
                Messages.getString("MXMLProposalCycleManager.Properties"), //$NON-NLS-1$
                new IProposalFilter() {
                    public boolean accept(IFlexCompletionProposal proposal) {
                        if((proposal instanceof MXMLCompletionProposal) &&
                           ((MXMLCompletionProposal)proposal).getHintType() == HintType.PROPERTY) {
                            return true;
                        }
                        return false;
                    }
                });   
        // The cycle is offered in PROPERTY, STATE and EVENT_HANDLER contexts, but its filter keeps
        // only PROPERTY proposals.
        cycle_props.setValidHintType(HintType.PROPERTY, HintType.STATE, HintType.EVENT_HANDLER);
        cycle_props.setDescription(Messages.getString("MXMLProposalCycleManager.PropsDesc")); //$NON-NLS-1$
        cycle_props.setPosition(4);
        fCycle.put(cycle_props.getUID(), cycle_props);
    
        // add Cycle_Events
        MXMLProposalCycle cycle_events = new MXMLProposalCycle(
                CYCLE_EVENTS, 
                Messages.getString("MXMLProposalCycleManager.Events"), //$NON-NLS-1$
                new IProposalFilter() {
                    public boolean accept(IFlexCompletionProposal proposal) {
                        if((proposal instanceof MXMLCompletionProposal) &&
                           ((MXMLCompletionProposal)proposal).getHintType() == HintType.EVENT) {
                            return true;
                        }
                        return false;
                    }
                });
        cycle_events.setValidHintType(HintType.EVENT);
        cycle_events.setDescription(Messages.getString("MXMLProposalCycleManager.AllEvents")); //$NON-NLS-1$
        cycle_events.setPosition(5);
        fCycle.put(cycle_events.getUID(), cycle_events);
    
        // add Cycle_Effects
        MXMLProposalCycle cycle_effects = new MXMLProposalCycle(
                CYCLE_EFFECTS, 
                Messages.getString("MXMLProposalCycleManager.Effects"), //$NON-NLS-1$
                new IProposalFilter() {
                    public boolean accept(IFlexCompletionProposal proposal) {
                        if((proposal instanceof MXMLCompletionProposal) &&
                           ((MXMLCompletionProposal)proposal).getHintType() == HintType.EFFECT) {
                            return true;
                        }
                        return false;
                    }
                });
        cycle_effects.setDescription(Messages.getString("MXMLProposalCycleManager.AllEffects")); //$NON-NLS-1$
        cycle_effects.setValidHintType(HintType.EFFECT);
        cycle_effects.setPosition(6);
        fCycle.put(cycle_effects.getUID(), cycle_effects);
    
        // add Cycle_Styles
        MXMLProposalCycle cycle_styles = new MXMLProposalCycle(
                CYCLE_STYLES, 
                Messages.getString("MXMLProposalCycleManager.Styles"), //$NON-NLS-1$
                new IProposalFilter() {
                    public boolean accept(IFlexCompletionProposal proposal) {
                        if((proposal instanceof MXMLCompletionProposal) &&
                           ((MXMLCompletionProposal)proposal).getHintType() == HintType.STYLE) {
                            return true;
                        }
                        return false;
                    }
                });
        cycle_styles.setDescription(Messages.getString("MXMLProposalCycleManager.AllStyles")); //$NON-NLS-1$
        cycle_styles.setValidHintType(HintType.STYLE);
        cycle_styles.setPosition(7);
        fCycle.put(cycle_styles.getUID(), cycle_styles);
    }
    
    
    /**
     * Get the static proposal cycle manager instance.
     * 
     * @return the static proposal cycle manager instance
     */
    public static MXMLProposalCycleManager getManager() {
        // The instance is built on the first call, and each later call returns that same object,
        // along with any enabled states or positions changed on it.
        if (fManager == null) {
            fManager = new MXMLProposalCycleManager();
        }
        return fManager;
    }

    /**
     * Set a proposal cycle to be enabled or disabled. 
     * @param uid   the uniqueid of the proposal cycle
     * @param bool  true if the proposal cycle should be enabled,  false otherwise
     *                 
     */
    public void setEnabled(String uid, boolean bool) {
        MXMLProposalCycle cycle = fCycle.get(uid);
        // An unknown UID makes get return null, and instanceof is false for null, so the call does
        // nothing instead of throwing.
        if (cycle instanceof MXMLProposalCycle) {
            MXMLProposalCycle mCycle = cycle;
            mCycle.setEnabled(bool);
        }
    }
    
    /** 
     * Set the position of a proposal cycle within the list 
     * @param uid       the uniqueid of the proposal cycle
     * @param newpos    the new position of this proposal cycle
     */
    public void setPosition(String uid, int newpos) {
        MXMLProposalCycle cycle = fCycle.get(uid);
        if (cycle instanceof MXMLProposalCycle) {
            MXMLProposalCycle mCycle = cycle;
            mCycle.setPosition(newpos);
        }
    }
    
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider#getCycles()
     */
    public List<? extends ProposalCycle> getCycles() {
        // values() is a live view of the map in insertion order; it is only read here.
        Collection<MXMLProposalCycle> values = fCycle.values();
        
        // copy to Arraylist so we can sort this
        ArrayList<MXMLProposalCycle> ret = new ArrayList<MXMLProposalCycle>(values.size());
        
        Iterator<MXMLProposalCycle> iter = values.iterator();
        while (iter.hasNext()) {
            MXMLProposalCycle c = iter.next();
            // Disabled cycles are left out, so the list can be shorter than getNumberOfCycles
            // reports.
            if (c.isEnabled())
                ret.add(c);
        }
        
        // The comparator orders cycles by ascending position. For example, after
        // setPosition(CYCLE_STYLES, 0), Styles sorts ahead of All, which has position 1. Because
        // the sort is stable, equal positions keep map order.
        Collections.sort(ret, new Comparator<MXMLProposalCycle>() {
            /* (non-Javadoc)
             * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
             */
            public int compare(MXMLProposalCycle o1, MXMLProposalCycle o2) {
                return o1.getPosition() - o2.getPosition();
            }});
        return ret;        
    }

    /*
     * Returns all cycles, enabled or not, sorted by position.
     */
    public List<MXMLProposalCycle> getAllCycles() {
        // Copying into a new ArrayList means sorting never reorders the map, and callers can
        // change the returned list without affecting it.
        ArrayList<MXMLProposalCycle> ret = new ArrayList<MXMLProposalCycle>(fCycle.values());
        
        Collections.sort(ret, new Comparator<MXMLProposalCycle>() {
            /* (non-Javadoc)
             * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
             */
            public int compare(MXMLProposalCycle o1, MXMLProposalCycle o2) {
                return o1.getPosition() - o2.getPosition();
            }});
        return ret;        
    }

    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider#getIterator()
     */
    public ProposalCycleIterator getIterator() {    
        return new ProposalCycleIterator(this);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider#getNumberOfCycles()
     */
    public int getNumberOfCycles() {
        // This counts every registered cycle, disabled ones included.
        return fCycle.size();
    }

}
