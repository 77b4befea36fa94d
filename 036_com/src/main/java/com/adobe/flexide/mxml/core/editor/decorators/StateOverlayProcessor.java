/*
 * Works out which text ranges of an MXML 2009 document do not apply in a given view state, so they
 * can be drawn as overlays. canCreateOverlays checks for a non-blank state name, an editor and an
 * MXML 2009 document. computeOverlays then holds the code model's lock, collects the state and its
 * groups and walks each unit of the parsed MXML data. It gathers the ranges of whole tags and
 * attributes that fall outside those states and returns them sorted by offset. createPosition
 * keeps only ranges that end before the document's end.
 */
package com.adobe.flexide.mxml.core.editor.decorators;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import org.apache.flex.compiler.mxml.IStateDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLTagAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.text.Position;

/**
 * Computes and returns state overlay regions based on a given document and active state.
 */
public class StateOverlayProcessor
{
	/**
	 * Checks the environment if an overlay can be done. 
	 * 
	 * @param editor
	 * @return true or false, whether overlays can be created
	 */
	public boolean canCreateOverlays(AbstractFlexEditor editor, String activeState)
	{
		// A null, empty or whitespace-only name means no state is being shown, so there is nothing
		// to overlay.
		if (activeState == null || activeState.length() == 0 || activeState.trim().length() == 0)
		{
			return false; // no active state to handle.
		}
		
		if (editor == null)
		{
			return false;
		}
		
		IFlexDocument document = editor.getCurrentActiveDocument();
		if (document == null || !(document instanceof MXMLDocument))
		{
			return false;
		}
		
		MXMLVersion version = ((IMXMLDataProvider)document).getMXMLVersion();
		// Documents whose MXML version is not equivalent to MXML 2009 get no overlays.
		if (!version.isEquivalent(MXMLVersion.MXML_2009))
		{
			return false;
		}
		return true;
	}

	/**
	 * Orders by offset only, so equal offsets compare as 0; Arrays.sort on objects is stable, so
	 * such ranges keep their collection order.
	 */
	private static final Comparator<Position> POSITION_COMPARATOR = new Comparator<Position>()
	{
		public int compare(Position o1, Position o2)
		{
			if (o1.getOffset() > o2.getOffset())
			{
				return 1;
			}
			else if (o1.getOffset() < o2.getOffset())
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}	
	};
	
	/**
	 * Returns null for a negative start, a length of zero or less, or a range reaching the
	 * document end; for example, start 10 and length 5 in a 15-character document end at 15, which
	 * is not below 15, so the result is null.
	 */
	private Position createPosition(int start, int length, int documentLength)
	{
		if (start < 0 || length <= 0)
		{
			return null;
		}
		if (start + length < documentLength)
		{
			return new Position(start, length);
		}
		return null;
	}
	
	/**
	 * The main function of this class.  Computes and returns the position array for overlays to render.
	 * @param document
	 * @param activeState
	 * 
	 * @return the position array.
	 */
	public Position[] computeOverlays(MXMLDocument document, String activeState)
	{
		ArrayList<Position> regionList = new ArrayList<Position>(100);

		// Holds the active state name plus, below, its state groups; a tag or attribute qualified
		// by any of these counts as in the state.
		HashSet<String> activeStates = new HashSet<String>();
		activeStates.add(activeState);
		
		int documentLength = document.getLength();
        // The class bridge and MXML data are read only while holding the lock object from
        // CMFactory.
        synchronized(CMFactory.getLockObject())
        {
			MXML4ClassBridge bridge = (MXML4ClassBridge)document.getClassBridge();
			IStateDefinitionBase stateByName = bridge.getStateByName(activeState);
			IStateDefinition state = null;
			// Only an IStateDefinition supplies groups; another IStateDefinitionBase still counts
			// as a known state but adds none.
			if (stateByName instanceof IStateDefinition)
			{
				state = (IStateDefinition)stateByName;
			}
			
			if (state != null)
			{
				String[] groups = state.getStateGroups();
				for (int i = 0; i < groups.length; i++)
				{
					activeStates.add(groups[i]);
				}
			}
			
			// An unknown state name gives an empty array, so nothing is overlaid.
			if (stateByName == null)
			{
				return new Position[0];
			}
			
			MXMLData data = document.getMXMLData();
			Iterator<IMXMLUnitData> it = data.getUnitIterator();
			while (it.hasNext())
			{
				IMXMLUnitData unitData = it.next();
				if (unitData instanceof MXMLTagData)
				{
					// A tag qualified by an inactive state is covered whole, from its start to the
					// end of its matching end tag; when no end tag is found, the code falls
					// through to the attribute pass.
					if (((MXMLTagData)unitData).hasState() && 
						!activeStates.contains(((MXMLTagData)unitData).getStateName()))
					{
						// An empty tag's end already counts its closing "/>".
						if (((MXMLTagData)unitData).isEmptyTag())
						{
							Position position = createPosition(unitData.getStart(),
									unitData.getEnd() - unitData.getStart(), documentLength);
							if (position != null)
							{								
								regionList.add(position);
							}
							continue;
						}
						else
						{
							IMXMLTagData endTag =((MXMLTagData)unitData).findMatchingEndTag();
							if (endTag != null)
							{
								Position position = createPosition(unitData.getStart(), 
										endTag.getEnd() - unitData.getStart(), document.getLength());
								if (position != null)
								{								
									regionList.add(position);
								}
								continue;
							}
						}
					}

					// The attributes are copied into a typed MXMLTagAttributeData array so that
					// the state, name and value offsets used below can be read from each one.
					MXMLTagAttributeData[] attributeDatas = Arrays.copyOf(((MXMLTagData)unitData).getAttributeDatas(), ((MXMLTagData)unitData).getAttributeDatas().length, MXMLTagAttributeData[].class);
					ArrayList<Position> attrPositions = new ArrayList<Position>();
					HashSet<String> inStateAttrs = new HashSet<String>();
					// defaultProps maps each plain attribute name to its range until a later
					// active-state version of the same attribute shows that it is overridden.
					HashMap<String, Position> defaultProps = new HashMap<String, Position>();
					for (int i = 0; i < attributeDatas.length; i++)
					{
						if (attributeDatas[i].hasState())
						{
							// A state-qualified attribute for an inactive state is covered from
							// its name start through its value end plus one.
							if (!activeStates.contains(attributeDatas[i].getStateName()))
							{
								attrPositions.add(new Position(attributeDatas[i].getNameStart(), 
										attributeDatas[i].getValueEnd() - attributeDatas[i].getNameStart() + 1));
							}
							else
							{
								// An attribute in an active state overrides the plain one of the
								// same name; for example, in width="10" width.over="20" with
								// "over" active, the plain width range stored earlier is added
								// here.
								inStateAttrs.add(attributeDatas[i].getName());
								Position position = defaultProps.get(attributeDatas[i].getName());
								if (position != null)
								{
									attrPositions.add(position);
								}
							}
						}
						else if (attributeDatas[i].getName().compareTo("excludeFrom") == 0)//$NON-NLS-1$
						{
							// The excludeFrom value is parsed into identifiers; if any of them
							// names an active state, the ranges collected for this tag are
							// discarded and replaced by the whole tag, and the attribute loop
							// stops.
							IIdentifierNode[] qualifiedNames = ASOffsetInformation.getQualifiedNames(bridge.getIProject().getCompilerProject().getWorkspace(), attributeDatas[i].getRawValue(), attributeDatas[i].getValueStart(), true);
							for (int n = 0; n < qualifiedNames.length; n++)
							{
								if (qualifiedNames[n] instanceof IIdentifierNode)
								{
									if (activeStates.contains(qualifiedNames[n].getName()))
									{
										attrPositions.clear();
										if (((MXMLTagData)unitData).isEmptyTag())
										{
											Position position = createPosition(unitData.getStart(), 
													unitData.getEnd() - unitData.getStart(), documentLength);
											if (position != null)
											{								
												attrPositions.add(position);
											}
											break;
										}
										else
										{
											// For a non-empty tag with no matching end tag, the
											// cleared list stays empty.
											IMXMLTagData endTag =((MXMLTagData)unitData).findMatchingEndTag();
											if (endTag != null)
											{
												Position position =createPosition(unitData.getStart(),
														endTag.getEnd() - unitData.getStart(), documentLength);
												if (position != null)
												{								
													attrPositions.add(position);
												}
											}
											break;
										}
									}
								}
							}
						}
						else if (attributeDatas[i].getName().compareTo("includeIn") == 0)//$NON-NLS-1$
						{
							// includeIn keeps the tag when any parsed name is active, or when the
							// value yields no names at all.
							IIdentifierNode[] qualifiedNames = ASOffsetInformation.getQualifiedNames(bridge.getIProject().getCompilerProject().getWorkspace(), attributeDatas[i].getRawValue(), attributeDatas[i].getValueStart(), true);
							boolean include = false;
							for (int n = 0; n < qualifiedNames.length; n++)
							{
								if (qualifiedNames[n] instanceof IIdentifierNode)
								{
									if (activeStates.contains(qualifiedNames[n].getName()))
									{
										include = true;
										break;
									}
								}
							}
							if (qualifiedNames.length == 0)
							{
								include = true;
							}
							if (!include)
							{
								attrPositions.clear();
								if (((MXMLTagData)unitData).isEmptyTag())
								{
									Position position = createPosition(unitData.getStart(), 
											unitData.getEnd() - unitData.getStart(), documentLength);
									if (position != null)
									{								
										attrPositions.add(position);
									}
									break;
								}
								else
								{
									// A non-empty tag with no matching end tag is covered only up
									// to the end of its attributes.
									IMXMLTagData endTag =((MXMLTagData)unitData).findMatchingEndTag();
									int endPosition = -1;
									if (endTag != null)
									{
										endPosition = endTag.getEnd();
									}
									else
									{
										endPosition = ((MXMLTagData)unitData).getAttributesEnd();
									}
									if (endPosition != -1)
									{									 
										Position position = createPosition(unitData.getStart(), 
												endPosition - unitData.getStart(), documentLength);
										if (position != null)
										{											
											attrPositions.add(position);
										}
									}
									break;
								}
							}
						}
						else
						{
							// Record the attribute for if it is global, or might
							// be overriden later in the tag.
							Position value = createPosition(attributeDatas[i].getNameStart(), 
									attributeDatas[i].getValueEnd() - attributeDatas[i].getNameStart() + 1, documentLength);
							if (value != null)
							{
								if (inStateAttrs.contains(attributeDatas[i].getName()))
								{
									attrPositions.add(value);
								}
								else
								{
									defaultProps.put(attributeDatas[i].getName(), value);
								}
							}
						}
					}
					if (attrPositions.size() > 0)
					{
						regionList.addAll(attrPositions);
					}
					defaultProps.clear();
					inStateAttrs.clear();
				}
			}
		}
		// Ranges are gathered per tag and per attribute in the order found, and an overridden
		// default can be added after a later attribute, so they are sorted by offset before being
		// returned.
		Position[] regions = regionList.toArray(new Position[0]);
		Arrays.sort(regions, POSITION_COMPARATOR);
		return regions;
	}
}
