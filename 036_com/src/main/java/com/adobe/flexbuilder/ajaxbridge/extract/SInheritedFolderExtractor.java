/*
 * Builds the children of an SInheritedFolder node from the inherited members of the class
 * definition wrapped by the folder's parent node. Members are grouped by the ancestor class that
 * declares them, and each group becomes an SInheritedClass. A member is left out when its toString
 * matches the source of one of the parent node's existing children. Because isCompatible always
 * returns false, adding this extractor as a filter never changes what another extractor keeps. The
 * grouping runs under CMFactory's lock.
 */
package com.adobe.flexbuilder.ajaxbridge.extract;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.nodes.ISInherited;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.nodes.SInheritedClass;
import com.adobe.flexbuilder.ajaxbridge.nodes.SInheritedFolder;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SInheritedFolderExtractor extends SAbstractExtractor
{
	@Override
	public Object[] extractRawChildren (Object parent)
	{
		Object[] ret = new Object[0];

		// Only SInheritedFolder parents produce children; any other parent gives an empty array.
		if (AjaxBridge.isInheritedFolder (parent))
		{
			ret = getChildren ((SInheritedFolder) parent);
		}

		return ret;
	}

	@Override
	public boolean isCompatible (Object parentClass)
	{
		// This filter is never compatible
		return false;

	}

	@Override
	public boolean isValid (Object parentClass)
	{
		// This filter is never valid
		return false;
	}

	/**
	 * This is a special method that extract node directly. It is not compatible with all the other.
	 * Currently we override the entire model by inserting nodes manually
	 * 
	 * @param parent
	 * @return
	 */
	private ISInherited[] getChildren (SInheritedFolder parent)
	{
		ISInherited[] ret = new ISInherited[0];

		synchronized (CMFactory.getLockObject ())
		{
			HashMap<IDefinition, ArrayList<IDefinition>> members = getInherited (parent);

			// The array gets one slot per declaring class, and the loop fills it in the HashMap's
			// iteration order. For example, members from ancestor A (three) and ancestor B (one)
			// give two SInheritedClass nodes holding three and one members.
			ret = new ISInherited[members.size ()];

			int counter = 0;

			for (Iterator<IDefinition> iter = members.keySet ().iterator (); iter.hasNext ();)
			{
				IDefinition current = iter.next ();
				ArrayList<IDefinition> children = members.get (current);
				SInheritedClass inherited = new SInheritedClass (parent, current, children);

				ret[counter] = inherited;
				counter++;
			}

			return ret;
		}
	}

	private IDefinition getFoster (SInheritedFolder parent)
	{
		IDefinition ret = null;
		// The parent of the inherited folder is expected to wrap the IClassDefinition whose inherited
		// members are listed.
		IClassDefinition foster = (IClassDefinition) parent.getParent ().getSource ();

		// A null source gives a null foster; otherwise the source is returned unchanged.
		if (foster != null)
		{
			ret = foster;
		}

		return ret;
	}

	private HashMap<IDefinition, ArrayList<IDefinition>> getInherited (SInheritedFolder parent)
	{
		HashMap<IDefinition, ArrayList<IDefinition>> ret = new HashMap<IDefinition, ArrayList<IDefinition>> ();
		IDefinition foster = getFoster (parent);
		ASDefinitionFilter filter;

		filter = ASDefinitionFilter.createInheritedMemberFilter ((IClassDefinition) foster,
			ASDefinitionFilter.ClassificationValue.ALL, false);

		IDefinition[] defList = MemberedDefinitionUtils.getAllMembers ((IClassDefinition) foster, CMFactory.getManager ().getCompilerProjectForDefinition (foster), filter);

		for (int i = 0; i < defList.length; i++)
		{
			IDefinition def = defList[i];

			// A member already shown among the class node's own children, matched by its toString
			// text, is skipped.
			boolean mustAdd = !isOverridden (parent, def);

			if (mustAdd)
			{
				// getClass returns null when the member has no enclosing class or is declared by
				// the foster class itself, so such members are dropped.
				IDefinition _class = getClass (parent, def);

				if (_class != null)
				{
					boolean isAdded = ret.containsKey (_class);
					ArrayList<IDefinition> members = null;

					// The first member of a class creates that class's list and later ones append
					// to it. Each list therefore keeps the order returned by getAllMembers.
					if (!isAdded)
					{
						members = new ArrayList<IDefinition> ();
						ret.put (_class, members);
					}
					else
					{
						members = ret.get (_class);
					}

					members.add (def);
				}
			}
		}

		return ret;
	}

	private IDefinition getClass (SInheritedFolder parent, IDefinition member)
	{
		IDefinition ret = null;
		IDefinition def = member;
		IDefinition node = def;
		IDefinition classNode = node.getAncestorOfType (IClassDefinition.class);
		IDefinition foster = getFoster (parent);

		// The foster check uses reference identity, not equals.
		if (classNode != null && classNode != foster)
		{
			ret = classNode;
		}

		return ret;
	}

	private boolean isOverridden (SInheritedFolder parent, IDefinition member)
	{
		boolean ret = false;
		IDefinition def = member;
		IDefinition node = def;
		SAbstractNode currClass = parent.getParent ();

		// Only the class node's direct children are compared, and null entries or sources that are
		// not IDefinition are ignored.
		SAbstractNode children[] = currClass.getChildren ();

		for (int j = 0; j < children.length; j++)
		{
			SAbstractNode child = children[j];

			if (child != null)
			{
				Object source = child.getSource ();

				if (source != null && source instanceof IDefinition)
				{
					IDefinition test = (IDefinition) source;
					String testSignature = test.toString ();
					String nodeSignature = node.toString ();

					// The match is by string form only, so any two definitions that print the same
					// are treated as the same member.
					if (testSignature.equals (nodeSignature))
					{
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}
}
