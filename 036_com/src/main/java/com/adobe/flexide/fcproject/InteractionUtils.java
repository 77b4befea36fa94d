/*
 * Works out what an interaction statement acts on and answers questions about that target.
 * getTargetType turns a member-access element's target definition into an ITarget holding a class
 * or a qualified name, an optional id chain and a multiple-reference flag, and isValidState,
 * isActionSequence and isVideoOperation then inspect it. A getter counts as a target only if its
 * one-line body has the form return FlexGlobals.topLevelApplication.a.b; that body is reduced to
 * the id chain [a, b], which is walked member by member from the project's application root class.
 * Methods that assert CMFactory.hasLockObject() need the caller to hold the code-model lock, while
 * others take it themselves. Reference counts come from the project's search index and can be kept
 * per definition in an InteractionsReferenceCache.
 */
package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IFunctionCallExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IMemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IReturnStatementNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.code.IFunctionCallElement;
import com.adobe.flexide.as.core.code.IMemberAccessElement;
import com.adobe.flexide.fcproject.validator.IInteractionDefinitionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class InteractionUtils
{
	/**
	 * Returns the type of the target of the member access element
	 * 
	 * @return The target type, or null if it cannot be resolved
	 */
	public static ITarget getTargetType(IMemberAccessElement elem, IInteractionDefinitionHelper helper, IClass context)
	{
		// Delegates with doSearch set to true, so a Parallel target gets a reference search.
		return getTargetType(elem, helper, context, true);
	}

	/**
	 * Picks the target by the kind of the resolved definition. A class is its own target, and the
	 * FlexGlobals.topLevelApplication variable becomes the project's application root class. Any
	 * other variable, or a getter whose chain checks out, becomes its resolved type. An unresolved
	 * target is looked up by id through the helper and kept only as a qualified name. In every
	 * other case the result is null. With doSearch false no index search runs, so a target is
	 * never flagged as multiply referenced.
	 */
	public static ITarget getTargetType(IMemberAccessElement elem, IInteractionDefinitionHelper helper, IClass context, boolean doSearch)
	{
		IDefinition target = elem.getTargetDefinition();
		Target toReturn = null;

		if (target instanceof IClass)
		{
			toReturn = new Target((IClass) target);
		}
		else if (target instanceof IVariable)
		{
			IVariable var = (IVariable) target;
			if (isFlexGlobalsTopLevelApplication(var))
			{
				// The project is found from the context class's file, so context must be non-null
				// on this path.
				IProject proj = CMFactory.getManager().getProjectForFile(new Path(context.getContainingFilePath()));
				toReturn = new Target((IClass) proj.getApplicationRoot());
			}
			else if (isValidVariable(var, helper))
			{
				// Getters reach this point too, because isValidVariable admits chainable getters;
				// the getter's type is what gets resolved.
				IClass resolvedVar = (IClass) var.resolveVariableType(null);
				if (resolvedVar != null)
				{
					if (hasActionSequenceType(resolvedVar.getQualifiedName()))
					{
						// For example, a Parallel variable with two references beyond its
						// definition is flagged, and isActionSequence then rejects it.
						toReturn = new Target(resolvedVar, doSearch && hasTooManyReferences(var, 1, null));
					}
					else
					{
						toReturn = new Target(resolvedVar);
					}

					if (var instanceof IFunction)
					{
						// A getter target also carries the ids its body walks, so callers can find
						// the member it reaches.
						toReturn.setIDChain(getIDChainForGetter((IFunction) var));
					}
				}
			}
		}
		else if (target == null)
		{
			// Try to resolve id to mx id
			String id = elem.getTarget();
			if (id != null)
			{
				// The helper maps an id to a qualified name; with EmptyHelper this always yields
				// null, so the result stays null.
				String qName = helper.getQNameByID(id, context);
				if (qName != null)
				{
					toReturn = new Target(qName);
				}
			}
		}
		return toReturn;
	}
	
	public static IClass getTargetParent(IMemberAccessElement elem)
	{	
		// Expects the target to have resolved; the result is the class that encloses the target
		// definition.
		return (IClass) elem.getTargetDefinition().getAncestorOfType(IClass.class);
	}
	
	/**
	 * When nothing resolved, the raw target text is returned as written.
	 */
	public static String getTargetID(IMemberAccessElement elem)
	{
		IDefinition def = elem.getTargetDefinition();
		if (def == null)
		{
			return elem.getTarget();
		}
		else
		{
			return getTargetID(def);
		}
	}
	
	public static String getTargetID(IDefinition def)
	{
		// Only variables (getters included) have an id here; a resolved class gives null.
		if (def instanceof IVariable)
		{
			return def.getName();
		}
		return null;
	}

	public static boolean isGotoURL(IFunctionCallElement elem)
	{
		// navigateToURL counts only when called with no target, as a top-level function.
		if ("navigateToURL".equals(elem.getMember()) && elem.getTarget() == null)
		{
			return true;
		}
		return false;
	}

	public static String getStringLiteralValue(String literal)
	{
		// Strips one matching pair of quotes, so "\"abc\"" and "'abc'" both give abc; mixed or
		// missing quotes give null.
		if ((literal.startsWith("\"") && literal.endsWith("\"")) || (literal.startsWith("'") && literal.endsWith("'")))
		{
			return literal.substring(1, literal.length() - 1);
		}
		else
		{
			return null;
		}
	}

	public static IFunction getFuncForProperty(IMXMLProperty prop)
	{
		// The caller must already hold the code-model lock, unlike getFuncNameForProperty, which
		// takes the lock itself.
		assert (CMFactory.hasLockObject());
		IFunctionCallExpressionNode funcCall = getFuncCallForProperty(prop);
		return (funcCall == null) ? null : funcCall.resolveCalledFunction(null);
	}

	public static String getFuncNameForProperty(IMXMLProperty prop)
	{
		// Takes the lock itself, so it can be called without holding it.
		synchronized (CMFactory.getLockObject())
		{
			IFunctionCallExpressionNode node = getFuncCallForProperty(prop);
			return (node == null) ? null : node.getFunctionName();
		}
	}

	public static IFunction getFuncForOffset(IMXMLModel model, int offset)
	{
		assert (CMFactory.hasLockObject());
		IFunctionCallExpressionNode funcCall = getFuncCallForOffset(model, offset);
		return (funcCall == null) ? null : funcCall.resolveCalledFunction(null);
	}

	private static IFunctionCallExpressionNode getFuncCallForProperty(IMXMLProperty prop)
	{
		if (prop != null)
		{
			return getFuncCallForOffset(prop.getModel(), prop.getOffset());
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns a call only when the offset falls inside a function whose body holds exactly one
	 * child, and that child is a function call. An event handler that calls one method fits this.
	 * Any other body gives null.
	 */
	private static IFunctionCallExpressionNode getFuncCallForOffset(IMXMLModel model, int offset)
	{
		IClass context = (IClass) model.getCodeModelClass(false);
		ASOffsetInformation info = new ASOffsetInformation(offset, context);
		IASNode node = info.getContainingNode();
		if (node instanceof IFunction)
		{
			IFunction eventHandlerFunc = (IFunction) node;
			IScopedNode handlerContents = eventHandlerFunc.getScope();
			if (handlerContents.getChildCount() == 1 && handlerContents.getChild(0) instanceof IFunctionCallExpressionNode)
			{
				return (IFunctionCallExpressionNode) handlerContents.getChild(0);
			}
		}
		return null;
	}
	
	public static ASDefinitionFilter getFunctionFilter(IClass containingClass)
	{
		// Covers immediate function members of the class at every access level.
		return new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, ASDefinitionFilter.AccessValue.ALL, containingClass);
	}
	
	private static ASDefinitionFilter getMemberFilter(IClass containingClass)
	{
		// Like getFunctionFilter but for every classification, so variables and getters both
		// match; this is used to look up ids.
		return new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, ASDefinitionFilter.AccessValue.ALL, containingClass);
	}

	/**
	 * A target is known either as a code-model class or only by a qualified name.
	 */
	public static interface ITarget
	{
		IClass getCMClass();

		String getQName();
		
		List<String> getIDChain();
		
		boolean hasMultipleReferences();
	}

	/**
	 * Each constructor sets either classTarget or qName; getQName prefers the class's own
	 * qualified name when a class is set.
	 */
	private static class Target implements ITarget
	{
		private IClass classTarget;

		private String qName;

		/**
		 * Stays null unless getTargetType sets it for a getter target.
		 */
		private List<String> idChain;
		
		private boolean multipleRefs;

		public Target(IClass cls)
		{
			this(cls, false);
		}
		
		public Target(IClass cls, boolean multipleRefs)
		{
			this.classTarget = cls;
			this.multipleRefs = multipleRefs;
		}

		public Target(String qName)
		{
			this.qName = qName;
		}

		public void setIDChain(List<String> ids)
		{
			this.idChain = ids;
		}

		@Override
		public IClass getCMClass()
		{
			return classTarget;
		}

		@Override
		public String getQName()
		{
			return (classTarget == null) ? this.qName : classTarget.getQualifiedName();
		}

		@Override
		public List<String> getIDChain()
		{
			return idChain;
		}
		
		@Override
		public boolean hasMultipleReferences()
		{
			return multipleRefs;
		}
	}

	/**
	 * First checks the states declared in the target class's file through MXML4ClassBridge. If no
	 * state name matches, or there is no class, it defers to the helper with the qualified name. A
	 * null target is never valid.
	 */
	public static boolean isValidState(String state, ITarget target, IInteractionDefinitionHelper helper)
	{
		if (target != null)
		{
			if (target.getCMClass() != null)
			{
				MXML4ClassBridge bridge = new MXML4ClassBridge(new Path(target.getCMClass().getContainingFilePath()));
				IStateDefinitionBase[] states = bridge.getStates();
				if (states != null)
				{
					for (IStateDefinitionBase s : states)
					{
						if (s.getName().equals(state))
						{
							return true;
						}
					}
				}
			}
			return helper.isValidState(state, target.getQName());
		}
		else
		{
			return false;
		}
	}

	public static boolean isActionSequence(ITarget target)
	{
		// Only a Parallel target that is not flagged as multiply referenced counts as an action
		// sequence.
		if (target != null && !target.hasMultipleReferences() && hasActionSequenceType(target.getQName()))
		{
			return true;
		}
		return false;
	}

	private static boolean hasActionSequenceType(String qName)
	{
		// The qualified names that count as action sequences; the list holds one entry.
		for (String validQName : new String[]
				{ "mx.effects.Parallel" })
		{
			if (validQName.equals(qName))
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean isVideoOperation(ITarget target)
	{
		String qName = (target == null) ? null : target.getQName();
		
		// Matches either of the two spark video components by qualified name; a null target gives
		// false.
		if ("spark.components.VideoDisplay".equals(qName) || "spark.components.VideoPlayer".equals(qName))
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isVideoOperation(IMemberAccessElement elem, IInteractionDefinitionHelper helper, IClass context)
	{
		// Only the qualified name matters here, so doSearch is false and no reference search runs.
		return isVideoOperation(getTargetType(elem, helper, context, false));
	}
	
	private static boolean isFlexGlobalsTopLevelApplication(IVariable var)
	{
		// Matches only a member named topLevelApplication whose enclosing class is
		// mx.core.FlexGlobals; that parent is assumed to exist.
		if ("topLevelApplication".equals(var.getName()))
		{
			IClass parent = (IClass) var.getAncestorOfType(IClass.class);
			return ("mx.core.FlexGlobals".equals(parent.getQualifiedName()));
		}
		else
		{
			return false;
		}
	}
	
	private static boolean isValidVariable(IVariable var, IInteractionDefinitionHelper helper)
	{
		// Plain variables are always accepted; only getters are checked further.
		if (var instanceof IFunction)
		{
			// Only return true if the getter is chainable
			return isGlobalInteractionGetter((IFunction) var, helper);
		}
		else
		{
			return true;
		}
	}
	
	public static boolean isGlobalInteractionGetter(IFunction func, IInteractionDefinitionHelper helper)
	{
		// A getter qualifies when its body reduces to an id chain and no intermediate type on that
		// chain lives in a file the helper rejects. The project is found through the workspace
		// file that contains the getter.
		if (func != null && func.isGetter())
		{
			List<String> idChain = getIDChainForGetter(func);
			if (idChain == null)
			{
				return false;
			}
			else
			{
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(func.getContainingFilePath()));
				IActionScriptProject proj = ActionScriptCore.getProject(file);
				return !(idChainReferencesIncompatibleFile(proj, idChain, helper));
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Resolves no ids, accepts no state names and accepts every file. With this helper,
	 * isValidState relies only on states declared in the class, and the file compatibility check
	 * never fails.
	 */
	private static class EmptyHelper implements IInteractionDefinitionHelper
	{
		@Override
		public String getQNameByID(String id, IClass context)
		{
			return null;
		}

		@Override
		public boolean isValidState(String stateName, String compClassQName)
		{
			return false;
		}
		
		@Override
		public boolean isFileCompatible(IFile file)
		{
			return true;
		}
	}

	public static IInteractionDefinitionHelper emptyHelper()
	{
		return new EmptyHelper();
	}
	
	/**
	 * Adds or bumps a numeric suffix until the name clashes with neither a class member nor an
	 * MXML item id. For example, a taken button becomes button_1 and then button_2. A name such as
	 * my_box, whose last underscore is not followed by a digit, becomes my_box_1.
	 */
	public static String convertToUniqueName(String name, IBaseMXMLModel model)
	{
		synchronized (CMFactory.getLockObject())
		{
			IClass parentClass = (IClass) model.getCodeModelClass(false);
			while (idExists(name, parentClass, model))
			{
				int underscore = name.lastIndexOf('_');
				if (underscore == -1)
				{
					name += "_1";
				}
				// If there's already an index present
				else if (underscore + 1 < name.length() && Character.isDigit(name.charAt(underscore + 1)))
				{
					// Everything after the last underscore is parsed, so item_9 becomes item_10.
					int num = Integer.parseInt(name.substring(underscore + 1));
					num++;
					name = name.substring(0, underscore) + "_" + num;
				}
				else
				{
					// Just some final _ by chance
					name += "_1";
				}
			}
			return name;
		}
	}
	
	private static boolean idExists(String id, IClass parentClass, IBaseMXMLModel model)
	{
		// An id counts as taken if either the code-model class has a member of that name or the
		// MXML model has an item with that id.
		if (parentClass.getMemberByName(id, getMemberFilter(parentClass)) == null && model.findItemByID(id) == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public static IFile getGetterFileForProject(IActionScriptProject project)
	{
		// Getters are looked up in the project's main application file.
		return project.getMainApplication();
	}
	
	/**
	 * Keeps the function members of the application root class that pass
	 * isGlobalInteractionGetter. If the project has no application class, the list is empty.
	 */
	public static List<IFunction> getGettersForProject(IProject cmProject, IInteractionDefinitionHelper helper)
	{
		assert (CMFactory.hasLockObject());
		List<IFunction> getters = new ArrayList<IFunction>();
		
		IClass appClass	 = (IClass) cmProject.getApplicationRoot();
		IDefinition[] defs = (appClass == null) ? new IDefinition[0] : appClass.getAllMembers(getFunctionFilter(appClass));
		for (IDefinition d : defs)
		{
			// The cast relies on the function filter yielding only IFunction definitions.
			IFunction func = (IFunction) d;
			if (isGlobalInteractionGetter(func, helper))
			{
				getters.add(func);
			}
		}
		
		return getters;
	}
	
	/**
	 * Walks each getter's chain from the application class and records every id looked up while
	 * the current type has the same qualified name as type. For chain [panel, button], where panel
	 * is of type MyPanel, asking about MyPanel records button. Several getters that pass through
	 * one member add it more than once.
	 */
	public static List<String> getMembersReferencedByGetters(IClass type, IInteractionDefinitionHelper helper)
	{
		assert (CMFactory.hasLockObject());
		List<String> members = new ArrayList<String>();
		
		IProject cmProject = CMFactory.getManager().getProjectForFile(new Path(type.getContainingFilePath()));
		List<IFunction> getters = getGettersForProject(cmProject, helper);
		IClass appClass	 = (IClass) cmProject.getApplicationRoot();
		ASDefinitionCache cache = new ASDefinitionCache();
		for (IFunction getter : getters)
		{
			List<String> idChain = getIDChainForGetter(getter);
			IClass containingType = appClass;
			for (String id : idChain)
			{
				IVariable def = (IVariable) containingType.getMemberByName(id, getMemberFilter(containingType));
				// This check runs before the null check on def, so an id is recorded even when it
				// is not found as a member.
				if (containingType.getQualifiedName().equals(type.getQualifiedName()))
				{
					members.add(id);
				}
				// We now need to navigate one level further in and rinse and repeat.
				if (def == null)
				{
					break;
				}
				// One definition cache is shared by every getter's walk.
				containingType = (IClass) def.resolveVariableType(cache);
			}
		}
		
		return members;
	}
	
	/**
	 * Returns true as soon as an intermediate member's type lives in a file the helper rejects. An
	 * id that cannot be found ends the walk with false.
	 */
	private static boolean idChainReferencesIncompatibleFile(IActionScriptProject proj, List<String> idChain, IInteractionDefinitionHelper helper)
	{		
		IProject cmProject = CMFactory.getManager().getProjectFor(proj.getProject());
		IClass appClass	 = (IClass) cmProject.getApplicationRoot();
		ASDefinitionCache cache = new ASDefinitionCache();	
		IClass containingType = appClass;
		// The last id is skipped, so only the types of the intermediate members are checked for
		// compatibility; an empty chain checks nothing.
		for (String id : idChain.subList(0, Math.max(0, idChain.size() - 1)))
		{
			IVariable def = (IVariable) containingType.getMemberByName(id, getMemberFilter(containingType));
			
			if (def == null)
			{
				break;
			}
			containingType = (IClass) def.resolveVariableType(cache);
			IPath path = new Path(containingType.getContainingFilePath());
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
			if(!helper.isFileCompatible(file))
			{
				return true;
			}
		}
		
		return false; 
	}
	
	/**
	 * Compares the requested chain with each getter's chain using list equality. The first match
	 * in member order is returned, or null if none matches.
	 */
	public static IFunction getGetterForIDChain(IActionScriptProject proj, List<String> idChain, IInteractionDefinitionHelper helper)
	{
		assert (CMFactory.hasLockObject());
		List<IFunction> getters = getGettersForProject(CMFactory.getManager().getProjectFor(proj.getProject()), helper);
		
		for (IFunction getter : getters)
		{
			if (idChain.equals(getIDChainForGetter(getter)))
			{
				return getter;
			}
		}
		return null;
	}
	
	/* 
	 * The getter must be a one-liner of the form
	 *  	return FlexGlobals.topLevelApplication.a.b.c
	 * where each of a, b, c is an id. Otherwise, throw it out.
	 */
	public static List<String> getIDChainForGetter(IFunction getter)
	{
		return getIDChainForGetter(getter, true);
	}
	
	/**
	 * recur allows the fallback lookup for a body-less getter to happen once only.
	 */
	private static List<String> getIDChainForGetter(IFunction getter, boolean recur)
	{
		List<String> idChain = null;
		if (getter == null)
		{
			return null;
		}
		IASNode contents = getter.getScope();
		if (contents != null)
		{
			IASNode[] children = contents.getChildren();
			// Only a body with a single statement can yield a chain; any larger body gives null.
			if (children.length == 1)
			{
				idChain = getIDChainForNode(children[0]);
			}
			else if (children.length == 0 && recur)
			{
				// No body here; look up the getter with the same name
				// in the first class of this file and try that one.
				IPath filePath = new Path(getter.getContainingFilePath());
				IProject cmProject = CMFactory.getManager().getProjectForFile(filePath);
				if (cmProject != null)
				{
					IFileNode cmNode = cmProject.findFileNodeInProject(filePath);
					if (cmNode != null)
					{
						for (IDefinition def : cmNode.getAllTopLevelDefinitions(false, false))
						{
							if (def instanceof IClass)
							{
								IClass cls = (IClass) def;
								// Passing false means that if the getter found here is also empty,
								// the result is null instead of another lookup.
								return getIDChainForGetter((IFunction) cls.getMemberByName(
										getter.getName(),
										ASDefinitionFilter.createAllFunctionsFilter(cls)), false);
							}
						}
					}
				}
			}
		}
		return idChain;
	}
	
	/**
	 * Accepts only a return of a member access whose leftmost reference resolves to
	 * FlexGlobals.topLevelApplication. The helper collects names right to left: return
	 * FlexGlobals.topLevelApplication.a.b gives [b, a, topLevelApplication, FlexGlobals].
	 * Reversing gives [FlexGlobals, topLevelApplication, a, b], and the view from index 2 gives
	 * [a, b].
	 */
	private static List<String> getIDChainForNode(IASNode node)
	{
		List<String> idChain;
		if (node instanceof IReturnStatementNode)
		{
			node = ((IReturnStatementNode) node).getReturnExpression();
			idChain = new ArrayList<String>();
			if (node instanceof IMemberAccessExpressionNode)
			{
				IMemberAccessExpressionNode memberAccess = (IMemberAccessExpressionNode) node;
				
				if (startsWithMemberReference(
					memberAccess, 
					"mx.core.FlexGlobals", 
					"topLevelApplication"))
				{
					if (getIDChainForNodeHelper(node, idChain))
					{
						// First two elements of the list aren't useful to us.
						Collections.reverse(idChain);
						return idChain.subList(2, idChain.size());
					}
				}
			}
		}
		return null;
	}
	
	private static boolean startsWithMemberReference(IMemberAccessExpressionNode idChain, String classQName, String member)
	{
		IMemberAccessExpressionNode leftmostMemberAccess = idChain;
		// Descends through left operands to the access whose left side is a plain identifier, such
		// as FlexGlobals.topLevelApplication. Any other left expression ends the search with
		// false.
		while (leftmostMemberAccess != null && !(leftmostMemberAccess.getLeft() instanceof IIdentifierNode))
		{
			IExpressionNode left = leftmostMemberAccess.getLeft();
			if (left instanceof IMemberAccessExpressionNode)
			{
				leftmostMemberAccess = (IMemberAccessExpressionNode) left;
			}
			else
			{
				leftmostMemberAccess = null;
			}
		}
		if (leftmostMemberAccess != null)
		{
			// The definition's qualified name must equal member itself, and its enclosing class
			// must be classQName.
			IDefinition def = leftmostMemberAccess.getDefinition();
			if (def == null)
			{
				return false;
			}
			String defQName = def.getQualifiedName();
			IClass containingClass = (IClass) def.getAncestorOfType(IClass.class);
			if (containingClass == null)
			{
				return false;
			}
			String defClassQName = containingClass.getQualifiedName();
			if (classQName.equals(defClassQName) && member.equals(defQName))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Every right operand must be a plain identifier, and the leftmost operand must be an
	 * identifier too; otherwise the result is false.
	 */
	private static boolean getIDChainForNodeHelper(IASNode node, List<String> accumulatedIDs)
	{
		if (node instanceof IMemberAccessExpressionNode)
		{
			IMemberAccessExpressionNode memAccess = (IMemberAccessExpressionNode) node;
			if (memAccess.getRight() instanceof IIdentifierNode)
			{
				IIdentifierNode id = (IIdentifierNode) memAccess.getRight();
				accumulatedIDs.add(id.getName());
				return getIDChainForNodeHelper(memAccess.getLeft(), accumulatedIDs);
			}
		}
		else if (node instanceof IIdentifierNode)
		{
			IIdentifierNode id = (IIdentifierNode) node;
			accumulatedIDs.add(id.getName());
			return true;
		}
		// Anything else: not allowed
		return false;
	}
	
	/**
	 * Walks the chain from the application class. When the current type equals context, the answer
	 * is whether the id at that step equals member. For chain [panel, button], with context as
	 * panel's type, member button gives true. A missing id, or a chain that never reaches context,
	 * gives false.
	 */
	public static boolean idChainReferencesMember(List<String> idChain, IClass context, String member)
	{
		assert (CMFactory.hasLockObject());
		IProject cmProject = CMFactory.getManager().getProjectForFile(new Path(context.getContainingFilePath()));
		IClass appClass	 = (IClass) cmProject.getApplicationRoot();
		IClass containingContext = appClass;
		ASDefinitionCache cache = new ASDefinitionCache();
		for (String id : idChain)
		{
			if (containingContext.getQualifiedName().equals(context.getQualifiedName()))
			{
				return id.equals(member);
			}
			
			IVariable def = (IVariable) containingContext.getMemberByName(id, getMemberFilter(containingContext));

			if (def == null)
			{
				return false;
			}
			
			containingContext = (IClass) def.resolveVariableType(cache);
		}
		
		return false;
	}
	
	/**
	 * Returns the qualified name of the deepest type the chain resolves to. If an id is missing or
	 * its type does not resolve, it returns the last type reached; an empty chain gives the
	 * application class's name.
	 */
	public static String getQNameFromChain(List<String> idChain, IDesignModel context)
	{
		synchronized (CMFactory.getLockObject())
		{	
			IProject cmProject = CMFactory.getManager().getProjectForFile(context.getTextProvider().getFile().getLocation());
			IClass appClass	 = (IClass) cmProject.getApplicationRoot();
			IClass containingContext = appClass;
			
			ASDefinitionCache cache = new ASDefinitionCache();
			String result;
			for (String id : idChain)
			{
				result = containingContext.getQualifiedName();
				
				IVariable def = (IVariable) containingContext.getMemberByName(id, getMemberFilter(containingContext));
	
				if (def == null)
				{
					return result;
				}
				
				containingContext = (IClass) def.resolveVariableType(cache);
				if (containingContext == null)
				{
					return result;
				}
			}
			
			return containingContext.getQualifiedName();	
		}
	}
	
	/**
	 * Maps definition links to whether more than one reference was found. Lookup scans every key,
	 * resolves each link and compares by equals.
	 */
	public static class InteractionsReferenceCache
	{
		private Map<IDefinitionLink, Boolean> cachedDefs;
		
		private InteractionsReferenceCache()
		{
			cachedDefs = new HashMap<IDefinitionLink, Boolean>();
		}
		
		private Boolean hasMultipleReferences(IDefinition def)
		{
			for (IDefinitionLink link : cachedDefs.keySet())
			{
				IDefinition cachedDef = link.resolveLink();
				if (cachedDef != null && cachedDef.equals(def))
				{
					return cachedDefs.get(link);
				}
			}
			
			return null;
		}
		
		private void addEntry(IDefinition def, boolean multipleRefs)
		{
			// The key is the definition's IDefinitionLink adapter, so a later entry for the same
			// link replaces the earlier flag.
			cachedDefs.put((IDefinitionLink) def.getAdapter(IDefinitionLink.class), multipleRefs);
		}
		
	}
	
	public static InteractionsReferenceCache newCache()
	{
		return new InteractionsReferenceCache();
	}
	
	/**
	 * Counts occurrences of def in workspace scope through the project's search index, takes one
	 * away for the definition itself, and compares the count with maxAllowable. The cache stores
	 * only whether the count is above 1, so it is consulted only when maxAllowable is below 2. For
	 * example, three occurrences give two references, which caches true and returns true for a
	 * maximum of 1. A null cache is replaced by a new one, so nothing carries over between calls.
	 */
	public static boolean hasTooManyReferences(IDefinition def, int maxAllowable, InteractionsReferenceCache cache)
	{
		IPath filePath = new Path(def.getContainingSourceFilePath());
		ISearchIndex index;
		
		if(cache == null)
		{
			cache = newCache();
		}
		
		if (maxAllowable < 2)
		{
			// If maxAllowable >= 2, we have to do our own counting and caching.
			// Otherwise, we can just use the cache.
			Boolean cachedResult = cache.hasMultipleReferences(def);
			if(cachedResult != null)
			{
				return cachedResult;
			}	
		}
		
		// The lock is held only while fetching the index; the occurrence search runs outside it.
		synchronized (CMFactory.getLockObject())
		{
			IProject curProj = CMFactory.getManager().getProjectForFile(filePath);
			index = (ISearchIndex) curProj.getIndex("searchIndex");
		}
		
		SearchScope scope = SearchScope.createWorkspaceScope(filePath);
		SearchFilter filter = new SearchFilter(true, true, false);
		IOccurrence[] refs = index.getOccurrences(def, scope, filter);
		
		// Always subtract 1 to account for the definition.
		int numRefs = refs.length - 1;
		cache.addEntry(def, numRefs > 1);
		if (numRefs > maxAllowable)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Look for the property that has an occurrence of the given definition
	 * within the offset of the property. Expects only one property to contain
	 * the definition.
	 * 
	 * @return the first property found containing the given definition
	 */
	public static IMXMLProperty getPropertyReferencingDefinition(IDefinition def, IMXMLModel model)
	{		
		// Searches occurrences of def within its own file. For each occurrence that selects
		// exactly one component instance, it returns the first property of that instance whose
		// span encloses the occurrence.
		IPath filePath = new Path(def.getContainingSourceFilePath());
		ISearchIndex index;
		
		synchronized (CMFactory.getLockObject())
		{
			IProject curProj = CMFactory.getManager().getProjectForFile(filePath);
			index = (ISearchIndex) curProj.getIndex("searchIndex");
		}
		
		SearchScope scope = SearchScope.createFileScope(filePath);
		SearchFilter filter = new SearchFilter(true, true, false);
		IOccurrence[] refs = index.getOccurrences(def, scope, filter);
		
		for (IOccurrence ref : refs)
		{

			DesignModelSelection selection = model.findSelection(ref.getStart(), ref.getEnd());
			List<IMXMLItem> items = selection.getMXMLItems();
			if (items.size() == 1 && items.get(0) instanceof IComponentInstance)
			{
				IComponentInstance comp = (IComponentInstance) items.get(0);
				List<? extends IMXMLProperty> props = comp.getProperties();
				for (IMXMLProperty prop : props)
				{
					int propStart = prop.getOffset();
					int propEnd = propStart + prop.getLength();
					// The bounds are strict, so an occurrence that starts exactly at the
					// property's offset does not match.
					if (prop.getOffset() < ref.getStart() && propEnd > ref.getEnd())
					{
						return prop;
					}
				}
			}
		}
		return null;
	}
}
