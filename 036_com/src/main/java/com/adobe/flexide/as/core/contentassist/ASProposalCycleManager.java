/*
 * Builds and holds one shared set of ActionScript proposal cycles that narrow content-assist
 * proposals: all hints, templates, variables, functions, classes and interfaces, packages, and
 * namespaces. Each cycle pairs a filter, which accepts proposals by their concrete class and hint
 * type, with a matching set of valid hint types and a starting position from 1 to 7. Cycles are
 * stored by UID in registration order. setEnabled and setPosition change them in place, and
 * getCycles then returns only the enabled ones, sorted by position.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.codetemplates.internal.ActionScriptCodeTemplateCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.contentassist.ProposalCycleIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ASProposalCycleManager implements IProposalCycleProvider {

	/**
	 * Created lazily by getManager; every caller shares this instance and its cycle state.
	 */
	private static ASProposalCycleManager fManager;
	/**
	 * Cycles keyed by UID; LinkedHashMap keeps registration order, and that order survives the
	 * stable sort when two cycles share a position.
	 */
	private Map<String, ASProposalCycle> fCycle;

	private ASProposalCycleManager() 
	{
		fCycle = new LinkedHashMap<String, ASProposalCycle>();

		ASProposalCycle cycle = new ASProposalCycle(CYCLE_ALL_AS_HINTS, Messages.getString("ASProposalCycleManager.All"), 
														new IProposalFilter()
														{
															public boolean accept(IFlexCompletionProposal iProposal)
															{
																// Accepts any ordinary or template proposal whatever
																// its hint type, so this cycle covers the contents
																// of every narrower cycle registered below.
																if (!(iProposal instanceof ActionScriptCompletionProposal) && !(iProposal instanceof ActionScriptCodeTemplateCompletionProposal))
																{
																	return false;
																}
																
																return true;
															}
															
														});
		// Lists every hint type the narrower cycles handle, plus OTHER, VOID, EVENT, EFFECT, STYLE
		// and VECTOR, which no other cycle here accepts.
		cycle.setValidHintType(ASType.ARGUMENT, ASType.CLASS, ASType.EFFECT, ASType.EVENT,
				ASType.INTERFACE, ASType.LOCAL_NAMESPACE, ASType.LOCAL_VARIABLE, 
				ASType.MEMBER_FUNCTION, ASType.MEMBER_VARIABLE, ASType.NAMESPACE,
				ASType.OTHER, ASType.OVERRIDDEN_FUNCTION, ASType.PACKAGE, ASType.PACKAGE_FUNCTION,
				ASType.PACKAGE_VARIABLE, ASType.STATIC_FUNCTION, ASType.STATIC_VARIABLE, ASType.STYLE,
				ASType.VECTOR, ASType.VOID, ASType.TEMPLATES);
		cycle.setPosition(1);
		cycle.setDescription(Messages.getString("ASProposalCycleManager.AllDesc"));

		// Registering under the cycle's own UID lets setEnabled and setPosition find it through
		// the CYCLE_ constants.
		fCycle.put(cycle.getUID(), cycle);
		
		cycle = new ASProposalCycle(CYCLE_TEMPLATES, Messages.getString("ASProposalCycleManager.Templates"), 
												new IProposalFilter()
												{
													public boolean accept(IFlexCompletionProposal iProposal)
													{
														if (iProposal instanceof ActionScriptCodeTemplateCompletionProposal)
														{
															// Only template proposals whose hint type is
															// TEMPLATES pass; other template proposals appear
															// only in the all-hints cycle.
															if (((ActionScriptCodeTemplateCompletionProposal)iProposal).getHintType() == ASType.TEMPLATES)
															{
																return true;
															}
														}
														
														return false;
													}
												});
		cycle.setDescription(Messages.getString("ASProposalCycleManager.AllTemplates"));
		cycle.setValidHintType(ASType.TEMPLATES);
		cycle.setPosition(2);

		fCycle.put(cycle.getUID(), cycle);
		
		cycle = new ASProposalCycle(CYCLE_VARIABLE_HINTS, Messages.getString("ASProposalCycleManager.Variables"), 
				new IProposalFilter()
				{
					public boolean accept(IFlexCompletionProposal iProposal)
					{
						if (iProposal instanceof ActionScriptCompletionProposal)
						{
							// These five variable kinds match the valid set given to this cycle
							// below, so both lists need changing together.
							if (((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.MEMBER_VARIABLE || 
									((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.ARGUMENT || 
									((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.PACKAGE_VARIABLE ||
									((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.STATIC_VARIABLE ||
									((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.LOCAL_VARIABLE) 
							{
								return true;
							}
						}
						
						return false;
					}
				});
		cycle.setDescription(Messages.getString("ASProposalCycleManager.AllVariables"));
		cycle.setValidHintType(ASType.MEMBER_VARIABLE, ASType.ARGUMENT, ASType.PACKAGE_VARIABLE, ASType.STATIC_VARIABLE, ASType.LOCAL_VARIABLE);
		cycle.setPosition(3);
		

		fCycle.put(cycle.getUID(), cycle);

		cycle = new ASProposalCycle(CYCLE_FUNCTION_HINTS, Messages.getString("ASProposalCycleManager.Functions"), 
				new IProposalFilter()
				{
					public boolean accept(IFlexCompletionProposal iProposal)
					{
						if (iProposal instanceof ActionScriptCompletionProposal)
						{
							// The accepted function kinds match the valid set below; the two lists
							// need changing together.
							if (((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.MEMBER_FUNCTION || 
								((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.OVERRIDDEN_FUNCTION || 	
									((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.PACKAGE_FUNCTION ||
									((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.STATIC_FUNCTION) 
							{
								return true;
							}
						}
							
						return false;
					}
				});
		cycle.setDescription(Messages.getString("ASProposalCycleManager.AllFunctions"));
		cycle.setValidHintType(ASType.MEMBER_FUNCTION, ASType.OVERRIDDEN_FUNCTION, ASType.STATIC_FUNCTION, ASType.PACKAGE_FUNCTION);
		cycle.setPosition(4);

		
		fCycle.put(cycle.getUID(), cycle);
		
		cycle = new ASProposalCycle(CYCLE_CLASS_HINTS, 
										Messages.getString("ASProposalCycleManager.ClassesInterfaces"), 
										new IProposalFilter()
										{
											public boolean accept(IFlexCompletionProposal iProposal)
											{
												if	(iProposal instanceof ActionScriptCompletionProposal)
												{
													// Classes and interfaces share one cycle; the hint
													// type decides between them, not the proposal's
													// class.
													if (((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.CLASS || 
															((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.INTERFACE) 
													{
														return true;
													}
												}
														
												return false;
											}
										});
		cycle.setDescription(Messages.getString("ASProposalCycleManager.AllClassesInterfaces"));
		cycle.setValidHintType(ASType.CLASS, ASType.INTERFACE);
		cycle.setPosition(5);
		
				
		fCycle.put(cycle.getUID(), cycle);

		cycle = new ASProposalCycle(CYCLE_PACKAGE_HINTS, Messages.getString("ASProposalCycleManager.Packages"), 
												new IProposalFilter()
												{
													public boolean accept(IFlexCompletionProposal iProposal)
													{
														if (iProposal instanceof ActionScriptCompletionProposal)
														{
															if (((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.PACKAGE)
															{
																return true;
															}
														}
														
														return false;
													}
												});
		cycle.setDescription(Messages.getString("ASProposalCycleManager.AllPackages"));
		cycle.setValidHintType(ASType.PACKAGE);
		cycle.setPosition(6);
				
		fCycle.put(cycle.getUID(), cycle);
		
		
		cycle = new ASProposalCycle(CYCLE_NAMESPACE_HINTS, Messages.getString("ASProposalCycleManager.Namespaces"), 
				new IProposalFilter()
				{
					public boolean accept(IFlexCompletionProposal iProposal)
					{
						if (iProposal instanceof ActionScriptCompletionProposal)
						{
							if (((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.NAMESPACE ||
								((ActionScriptCompletionProposal)iProposal).getHintType() == ASType.LOCAL_NAMESPACE)
							{
								return true;
							}
						}
						
						return false;
					}
				});
		cycle.setDescription(Messages.getString("ASProposalCycleManager.AllNamespaces"));
		cycle.setValidHintType(ASType.NAMESPACE, ASType.LOCAL_NAMESPACE);
		// Position 7 puts namespaces last in getCycles unless setPosition reorders the cycles.
		cycle.setPosition(7);

		fCycle.put(cycle.getUID(), cycle);
	}
	
	@Override
	public List<? extends ProposalCycle> getCycles() 
	{
		// Builds a fresh list on each call, so callers can reorder or trim it without touching the
		// registered cycles.
		Collection<ASProposalCycle> c = fCycle.values();
		
		List<ASProposalCycle> retVal = new ArrayList<ASProposalCycle>(c.size());
		Iterator<ASProposalCycle> i = c.iterator();
		ASProposalCycle next;
		while (i.hasNext())
		{
			next = i.next();
			
			// Disabled cycles are skipped here, but getNumberOfCycles still counts them and
			// getAllCycles still returns them.
			if (next.isEnabled())
			{
				retVal.add(next);
			}
		}
		
		//Sort by position
		Collections.sort(retVal, new Comparator<ASProposalCycle>() 
		{
			@Override
			public int compare(ASProposalCycle d1, ASProposalCycle d2) 
			{
				// Ascending by position. For example, after setPosition(CYCLE_PACKAGE_HINTS, 0),
				// packages come first, then all hints at 1 and templates at 2. Equal positions
				// keep map order because Collections.sort is stable.
				return d1.getPosition() - d2.getPosition();
			}
		});

		return retVal;
	}

	@Override
	public ProposalCycleIterator getIterator() 
	{
		// Each call returns a new iterator that uses this manager as its cycle provider.
		return new ProposalCycleIterator(this);
	}

	public int getNumberOfCycles() 
	{
		// Counts every registered cycle, enabled or not, so the result can exceed
		// getCycles().size().
		return fCycle.size();
	}
	
	public static ASProposalCycleManager getManager()
	{
		// The instance, and with it all seven cycles, is built on the first call.
		if (fManager == null)
		{
			fManager = new ASProposalCycleManager();
		}
		
		return fManager;
	}

	public void setEnabled(String iKey, boolean iEnabled)
	{
		// An unknown key yields null, which fails the instanceof test, so the call then does
		// nothing.
		ProposalCycle p = fCycle.get(iKey);
		
		if (p instanceof ASProposalCycle)
		{
			((ASProposalCycle)p).setEnabled(iEnabled);
		}
	}
	
	public void setPosition(String iKey, int iPosition)
	{
		// Same lookup as setEnabled; the new position takes effect the next time a list is sorted.
		ProposalCycle p = fCycle.get(iKey);
		
		if (p instanceof ASProposalCycle)
		{
			((ASProposalCycle)p).setPosition(iPosition);
		}
	}

	public List<ASProposalCycle> getAllCycles()
	{
		// Unlike getCycles, this keeps disabled cycles, so callers can list them and enable them
		// again.
		List<ASProposalCycle> retVal = new ArrayList<ASProposalCycle>(fCycle.values());
		//Sort by position
		Collections.sort(retVal, new Comparator<ASProposalCycle>() 
		{
			@Override
			public int compare(ASProposalCycle d1, ASProposalCycle d2) 
			{
				return d1.getPosition() - d2.getPosition();
			}
		});

		
		return retVal;
	}
	
	/**
	 * UIDs used as keys in fCycle. Metadata, events, effects, styles and vectors have constants,
	 * but no cycle is registered under them here, so setEnabled or setPosition with those keys
	 * does nothing.
	 */
	public static final String CYCLE_ALL_AS_HINTS = "cycle.allhints"; //$NON-NLS-1$
	public static final String CYCLE_METADATA_HINTS = "cycle.metadata"; //$NON-NLS-1$
	public static final String CYCLE_PACKAGE_HINTS = "cycle.package"; //$NON-NLS-1$
	public static final String CYCLE_CLASS_HINTS = "cycle.class"; //$NON-NLS-1$
	public static final String CYCLE_FUNCTION_HINTS = "cycle.functions"; //$NON-NLS-1$
	public static final String CYCLE_VARIABLE_HINTS = "cycle.variables"; //$NON-NLS-1$
	public static final String CYCLE_EVENT_HINTS = "cycle.events"; //$NON-NLS-1$
	public static final String CYCLE_EFFECT_HINTS = "cycle.effects"; //$NON-NLS-1$
	public static final String CYCLE_STYLE_HINTS = "cycle.styles"; //$NON-NLS-1$
	public static final String CYCLE_VECTOR_HINTS = "cycle.vectors"; //$NON-NLS-1$
	public static final String CYCLE_NAMESPACE_HINTS = "cycle.namespaces"; //$NON-NLS-1$
	public static final String CYCLE_TEMPLATES = "cycle.templates"; //$NON-NLS-1$
}
