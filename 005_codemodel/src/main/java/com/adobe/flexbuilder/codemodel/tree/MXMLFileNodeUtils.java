/*
 * Static helpers that read MXML view states and state groups from a file node by asking its
 * document node. The array getters return an empty array when the file has no document node. The
 * by-name lookups return null in that case.
 */
package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.mxml.IStateDefinition;
import org.apache.flex.compiler.mxml.IStateGroupDefinition;
import org.apache.flex.compiler.tree.mxml.IMXMLDocumentNode;
import org.apache.flex.compiler.tree.mxml.IMXMLFileNode;

@Deprecated
public class MXMLFileNodeUtils 
{
	public static IStateDefinition[] getStates(IMXMLFileNode fileNode)
	{
		IStateDefinition[] res = null;
		IMXMLDocumentNode mxmlDocNode = fileNode.getDocumentNode();
		if (mxmlDocNode != null)
		{
			// Passing a zero-length array lets toArray allocate an array typed as
			// IStateDefinition[] and sized to the collection.
			res = mxmlDocNode.getStates().toArray(new IStateDefinition[0]);
		}
		else
		{
			res = new IStateDefinition[0];
		}
		
		return res;
	}

	public static IStateDefinition getStateByName(IMXMLFileNode fileNode, String name)
	{
		IStateDefinition res = null;
		IMXMLDocumentNode mxmlDocNode = fileNode.getDocumentNode();
		if (mxmlDocNode != null)
		{
			// The result is whatever the document node returns for this name, so it can also be
			// null when the document node exists.
			res = mxmlDocNode.getStateByName(name);
		}
		
		return res;
	}

	public static IStateGroupDefinition[] getStateGroups(IMXMLFileNode fileNode)
	{
		IStateGroupDefinition[] res = null;
		IMXMLDocumentNode mxmlDocNode = fileNode.getDocumentNode();
		if (mxmlDocNode != null)
		{
			res = mxmlDocNode.getStateGroups().toArray(new IStateGroupDefinition[0]);
		}
		else
		{
			res = new IStateGroupDefinition[0];
		}
		
		return res;
	}

	public static IStateGroupDefinition getStateGroupByName(IMXMLFileNode fileNode, String groupName)
	{
		IStateGroupDefinition res = null;
		IMXMLDocumentNode mxmlDocNode = fileNode.getDocumentNode();
		if (mxmlDocNode != null)
		{
			res = mxmlDocNode.getStateGroupByName(groupName);
		}
		
		return res;
	}
}
