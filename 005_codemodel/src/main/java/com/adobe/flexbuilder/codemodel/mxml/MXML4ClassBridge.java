/*
 * Reads MXML 4 details of one file from the compiler's file scope and tree. It returns the classes
 * declared by library Definition tags, looked up through the project's tagInfo index, and the
 * file's states and state groups. Each query asks for the scope or file node first and returns an
 * empty array or null when none is available, so callers need not check for a parsed file.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.internal.scopes.MXMLFileScope;
import org.apache.flex.compiler.mxml.IStateDefinition;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import org.apache.flex.compiler.mxml.IStateGroupDefinition;
import org.apache.flex.compiler.tree.mxml.IMXMLFileNode;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.internal.as.indices.tag.TagInformationIndex;
import com.adobe.flexbuilder.codemodel.tree.MXMLFileNodeUtils;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;

public class MXML4ClassBridge extends MXMLClassBridge {
	
	public MXML4ClassBridge(IPath path) {
		super( path );
	}
	
	public ITagInformation[] getLibraryDefinitionsTagInformation()
	{
		// Unlike the two-argument lookup, this always passes true for the wait flag.
		MXMLFileScope fileScope = getMXMLFileScope( true );
		if (fileScope == null)
		{
			return new ITagInformation[0];
		}
		
		XMLName[] fxDefinitionTagNames = fileScope.getLibraryDefinitionTagNames();
		
		final int len = fxDefinitionTagNames.length;
		// There is one slot per tag name, in the same order; a slot holds null when the scope has
		// no class for that name.
		ITagInformation[] fxDefinitions = new ITagInformation[len];
		for (int i = 0; i < len; i++)
		{
			fxDefinitions[i] = getDefinitionTagInformation(fileScope, fxDefinitionTagNames[i]);
		}
		
		return fxDefinitions;
	}
	
	public ITagInformation getDefinitionTagInformation(XMLName tagName, boolean waitIfNecessary)
	{
		MXMLFileScope fileScope = getMXMLFileScope(waitIfNecessary);
		if (fileScope == null)
		{
			return null;
		}
		
		return getDefinitionTagInformation(fileScope, tagName);
	}
	
	public ITagInformation getDefinitionTagInformation( XMLName resolvedTag)
	{
		return getDefinitionTagInformation( resolvedTag, true );
	}
	
	public IStateDefinitionBase[] getStates()
	{
		IMXMLFileNode mxmlFileNode = getMXMLFileNode(true);
		if (mxmlFileNode == null)
		{
			return new IStateDefinitionBase[0];
		}
		
		IStateDefinition[] states = MXMLFileNodeUtils.getStates(mxmlFileNode);
		IStateGroupDefinition[] stateGroups = MXMLFileNodeUtils.getStateGroups(mxmlFileNode);
		
		// States come first, then state groups. For example, 2 states and 1 group give a 3-element
		// array with the group at index 2.
		IStateDefinitionBase[] comboStates = new IStateDefinitionBase[states.length + stateGroups.length];
		System.arraycopy(states, 0, comboStates, 0, states.length);
		System.arraycopy(stateGroups, 0, comboStates, states.length, stateGroups.length);
		
		return comboStates;
	}
	
	public IStateDefinitionBase[] getStates(boolean sort)
	{
		IStateDefinitionBase[] states = getStates();
		
		if (sort && states.length > 0)
		{
			// Arrays.sort uses natural ordering, so the mixed state and group objects must be
			// mutually Comparable or a ClassCastException is thrown.
			Arrays.sort(states);
		}
		
		return states;
	}
	
	public IStateDefinitionBase getStateByName(String stateName)
	{
		IMXMLFileNode mxmlFileNode = getMXMLFileNode(true);
		if (mxmlFileNode == null)
		{
			return null;
		}
		
		IStateDefinitionBase state;
		
		// A state wins over a state group with the same name; groups are searched only when no
		// state matches.
		state = MXMLFileNodeUtils.getStateByName(mxmlFileNode, stateName);
		if (state == null)
		{
			state = MXMLFileNodeUtils.getStateGroupByName(mxmlFileNode, stateName);
		}
		
		return state;
	}
	
	private ITagInformation getDefinitionTagInformation(MXMLFileScope fileScope, XMLName tagName)
	{
		ClassDefinition tagClassDef = fileScope.getClassDefinitionForDefinitionTagName(tagName);
		
		if (tagClassDef != null)
		{
			// The cast requires the project to register a TagInformationIndex under the tagInfo
			// key.
			TagInformationIndex fxDefinitionTagIndex = (TagInformationIndex)getIProject().getIndex("tagInfo");
			
			return fxDefinitionTagIndex.getTagInformationForClass(tagName, tagClassDef);
		}
		
		return null;
	}
	
}
