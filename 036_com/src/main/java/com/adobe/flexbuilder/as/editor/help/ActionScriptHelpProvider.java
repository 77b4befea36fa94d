/*
 * Builds the Eclipse help context for the ActionScript editor from the definition under the caret.
 * getContext(Object) asks LookupManager for the definition at the editor's insertion offset and
 * takes its help resource. For functions, variables and metadata it also adds resources for
 * related types, resolving the definition link while holding the code model lock.
 * removeNonSDKResources then drops resources whose definition path lies outside the project's SDK
 * frameworks directory, and what is left, in insertion order, becomes an ActionScriptHelpContext.
 */
package com.adobe.flexbuilder.as.editor.help;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.as.core.help.ActionScriptHelpContext;
import com.adobe.flexide.as.core.help.ActionScriptHelpResource;
import com.adobe.flexide.as.core.help.Messages;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.help.IHelpResource;

public class ActionScriptHelpProvider implements IContextProvider 
{
	/**
	 * Editor whose active document and insertion offset decide which definition gets help;
	 * getSearchExpression does not use it and reads the globally active editor instead.
	 */
	private IFlexEditor fEditor;
	
	public ActionScriptHelpProvider(IFlexEditor editor) 
	{
		fEditor = editor;
	}
	
	/**
	 * @see org.eclipse.help.IContextProvider#getContextChangeMask()
	 */
	public int getContextChangeMask() 
	{
		// Returning SELECTION asks the help system to request a new context when the selection
		// changes, so help follows the caret.
		return IContextProvider.SELECTION;
	}

	public IContext getContext(String contextId) 
	{
		// The cast selects the Object overload, which ignores its target because the definition
		// comes from the caret; the context registered under contextId is used only when that
		// yields nothing.
		IContext context = getContext((Object) null);
		if (context == null)
			context = HelpSystem.getContext(contextId);
		return context;
	}

	/**
	 * @see org.eclipse.help.IContextProvider#getContext(java.lang.Object)
	 */
	public IContext getContext(Object target) 
	{
		// A LinkedHashSet keeps the member's own resource first and drops a type added twice, for
		// example when a method's declaring class is also its return type.
		LinkedHashSet<IHelpResource> resources = new LinkedHashSet<IHelpResource>();
		
		ASDefinition def = LookupManager.Instance().getDefinition(fEditor.getCurrentActiveDocument(), fEditor.getInsertionPointOffset());
		if (def != null)
		{
			// If we can't display ASDoc for the actual identifier, don't display anything at all
			IHelpResource resource = (IHelpResource) def.getAdapter(IHelpResource.class);
			// Returning here also skips every related-type resource below.
			if (resource == null)
				return null;
			resources.add(resource);
			
			// For a function or variable the extra entries are the enclosing type, then the
			// declared type of a variable or the return type of a function.
			if (	ASType.isFunction(def.getASType())
					||
					ASType.isVariable(def.getASType())
			)
			{
				IDefinitionLink link = def.getDefinitionLink();
				if (link != null)
				{
					// Link resolution and the type resolution calls below run while holding the
					// shared code model lock.
					synchronized (CMFactory.getLockObject())
					{
						IDefinition resolveLink = link.resolveLink();
						if (resolveLink != null)
						{
							// The ancestor may be null for a member outside any type; the
							// instanceof test covers that case.
							IDefinition type = resolveLink.getAncestorOfType(ITypeDefinition.class);
							if (type instanceof ITypeDefinition)
							{
								ASDefinition parent = new ASDefinition((ITypeDefinition)type);
								resource = (IHelpResource) parent.getAdapter(IHelpResource.class);
								if (resource != null)
									resources.add(resource);
							}
						
							if (resolveLink instanceof IVariableDefinition)
							{
								IVariableDefinition var = (IVariableDefinition)resolveLink;
								// The variable's type is resolved in the project found through an
								// ASDefinitionCache, while the function branch below finds its
								// project through CodeModelSupport.
								ITypeDefinition resolveVariableType = var.resolveType(new ASDefinitionCache(var).getProject());
								if (resolveVariableType != null)
								{
									ASDefinition parent = new ASDefinition(resolveVariableType);
									resource = (IHelpResource) parent.getAdapter(IHelpResource.class);
									if (resource != null)
										resources.add(resource);
								}
							}
							else if (resolveLink instanceof IFunctionDefinition)
							{
								IFunctionDefinition func = (IFunctionDefinition)resolveLink;
								ITypeDefinition resolveVariableType = func.resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(func));
								if (resolveVariableType != null)
								{
									ASDefinition parent = new ASDefinition(resolveVariableType);
									resource = (IHelpResource) parent.getAdapter(IHelpResource.class);
									if (resource != null)
										resources.add(resource);
								}
							}
						}
					}
				}
			}
			else if (ASType.isMetadata(def.getASType()))
			{
				// For metadata, an event tag adds the event's type, and a tag decorating a type
				// adds that type.
				IDefinitionLink link = def.getDefinitionLink();
				if (link != null)
				{
					synchronized (CMFactory.getLockObject())
					{
						IDefinition resolveLink = link.resolveLink();
						// A null resolved link fails this test and the meta tag test below, so
						// nothing is added.
						if (resolveLink instanceof IEventDefinition)
						{
							IEventDefinition tag = (IEventDefinition) resolveLink;
							ITypeDefinition etype = tag.resolveType(CodeModelSupport.findCompilerProjectForDefinition(tag));
							if (etype != null)
							{
								ASDefinition parent = new ASDefinition(etype);
								resource = (IHelpResource) parent.getAdapter(IHelpResource.class);
								if (resource != null)
									resources.add(resource);
							}
						}
						// Only a meta tag has a decorated definition, so other results add nothing here.
						IDefinition decoratedDefinition = (resolveLink instanceof IMetaTag) ? ((IMetaTag)resolveLink).getDecoratedDefinition() : null;
						if (decoratedDefinition instanceof ITypeDefinition)
						{
							ASDefinition parent = new ASDefinition(decoratedDefinition);
							resource = (IHelpResource) parent.getAdapter(IHelpResource.class);
							if (resource != null)
								resources.add(resource);
						}
					}
				}
			}
			
			// Filtering runs after all entries are gathered, so it can remove the member's own
			// resource too and leave the context with no resources.
			this.removeNonSDKResources(resources);
			
			return new ActionScriptHelpContext(Messages.getString("ActionScriptHelpContext.RelevantAPIs"), resources.toArray(new IHelpResource[] {})); //$NON-NLS-1$
		}
			
		return null;
	}

	/**
	 * Removes each ActionScriptHelpResource whose definition path is known and does not start with
	 * the canonical SDK frameworks path; other resource kinds and resources without a path stay,
	 * and a document without a file leaves the set unchanged. Example: with frameworks at
	 * /sdk/frameworks, a resource at /sdk/frameworks/libs/a.swc stays and one at /proj/libs/b.swc
	 * is removed.
	 */
	protected void removeNonSDKResources(Set<IHelpResource> resources)
	{
		try
		{
			IFile file = fEditor.getCurrentActiveDocument().getIFile();
			
			if (file == null)
				return;
			
			// Resolving the canonical path can throw IOException, which the catch below turns into
			// keeping every resource.
			String sdkPath = ActionScriptCore.getProject(file).getProjectSettings().getFlexSDK().getFrameworksDir().getCanonicalPath();
			
			// Removals are collected and applied after the loop, because removing from the set
			// while iterating it would throw ConcurrentModificationException.
			HashSet<IHelpResource> removes = new HashSet<IHelpResource>();
			for (IHelpResource res : resources)
			{
				if ((Object)res instanceof ActionScriptHelpResource)
				{
					ActionScriptHelpResource asRes = (ActionScriptHelpResource)(Object)res;
					if (asRes.getDefinitionActualPath() != null && !asRes.getDefinitionActualPath().startsWith(sdkPath))
						removes.add(res);
				}
			}
			
			for (IHelpResource res : removes)
				resources.remove(res);
		}
		catch (IOException e)
		{
			// keep all resources if the SDK path can't be resolved
		}
	}
	
	/**
	 * @see org.eclipse.help.IContextProvider#getSearchExpression(java.lang.Object)
	 */
	public String getSearchExpression(Object target) 
	{
		
		// Returns the short name of the definition at the caret, or null when there is none.
		ASDefinition def = LookupManager.Instance().getDefinition(EditorUtility.getActiveDocument(), EditorUtility.getActiveEditor().getInsertionPointOffset());
		if (def != null)
			return def.getDefinitionShortName();
		
		return null;
	}

}
