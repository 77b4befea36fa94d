/*
 * Supplies ActionScript code template proposals for content assist and the variable values those
 * templates draw on. computeCompletionProposals first picks the allowed context types from where
 * the containing AST node sits (function, class body, package). It then asks the inherited
 * computeCodeTemplateProposals for matches. Only when something matches does it build an
 * ActionScriptCodeTemplateVariableTable through getVariablesTable and hand it to the provider of
 * AS_CONTEXT_TYPE. Most code model methods here assert that the caller holds the CMFactory lock.
 * The variable maps they build key a resolved qualified type name, or "*" when the type does not
 * resolve, to a list of distinct variable names.
 */
package com.adobe.flexide.as.core.codetemplates;

import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IPackageNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.codetemplates.internal.ActionScriptCodeTemplateCompletionProposal;
import com.adobe.flexide.as.core.codetemplates.internal.ActionScriptDocumentTemplateContext;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;

/**
 * AS code template completion processor that provides code template support for 
 * ActionScript files. It extends AbstractCodeTemplateCompletionProcessor
 * 
 */
public class ActionScriptCodeTemplateCompletionProcessor extends AbstractCodeTemplateCompletionProcessor
{

	/**
	 * Constant for INFINITY
	 */
	public static final String INFINITY = "Infinity";

	/**
	 * Constant for UNDEFINED
	 */
	public static final String UNDEFINED = "undefined";

	/**
	 * Constant for NaN
	 */
	public static final String NAN = "NaN";
	
	
	/**
	 * Computes the code template proposals valid at the given offset and, if there are any,
	 * sets up the variable table used to resolve them.
	 */
	public IFlexCompletionProposal[] computeCompletionProposals(int offset, ITextViewer viewer, IASNode containingNode)
	{
		// The code model lock must already be held by the caller; the assert is only checked when
		// Java assertions are enabled.
		assert(CMFactory.hasLockObject());

		// containingNode may be null; there is nothing to propose then
		if(containingNode != null)
		{
			// The cast requires the viewer's document to be an IFlexDocument; any other document
			// type fails with a ClassCastException.
			IFlexDocument document = (IFlexDocument)viewer.getDocument();		
			// Find currentProject.
			IProject curProj = CMFactory.getManager().getProjectForDocument(document);
			// Without a project there is no project name for the variable table, so no proposals
			// are offered at all.
			if(curProj == null)
				return new IFlexCompletionProposal[0];
			
			// Re-evaluate the prefix from the current line only.
			String alreadyTyped = getTypedString(viewer, offset);
			
			// Filled with one context type per id from getContextTypes, in the same order, so
			// AS_CONTEXT_TYPE always comes first.
			ArrayList<TemplateContextType> contextTypes = new ArrayList<TemplateContextType>();

			// get the valid template types for this offset in the file
			String[] validContextTypes = getContextTypes(containingNode);

			// look up the context type for each of those template types
			for(int i = 0; i < validContextTypes.length; i++)
			{
				// Each id is resolved through the provider registered for that same id.
				TemplateContextType contextType = CodeTemplatesManager.getInstance().getProvider(validContextTypes[i]).getContextType(validContextTypes[i]);

				contextTypes.add(contextType);
			}

			// The prefix taken from the current line and the allowed context types are passed to
			// the inherited matcher, which returns the proposals.
			IFlexCompletionProposal[] templateProposals = computeCodeTemplateProposals(viewer, offset, alreadyTyped,
					contextTypes.toArray(new TemplateContextType[0]));
			
			// if some proposals were returned, build the variable table and set it on the provider
			if(templateProposals.length > 0)
			{				
				// The table is built only when proposals exist, which skips the code model lookups
				// when nothing matched.
				ActionScriptCodeTemplateVariableTable parametersTable = getVariablesTable(curProj, document, containingNode);
	
				// The table is always set on the AS_CONTEXT_TYPE provider, even when the matching
				// templates came from the statement, type members or package context types.
				CodeTemplatesManager.getInstance().getProvider(ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE).setVariablesTable(parametersTable);
			}
			
			return templateProposals;
		}
		else
			return new IFlexCompletionProposal[0];
	}

  /**
   * get a var/value pairs for all valid variables
   * @param curProj project
 * @param document
 * @param containingNode
 * @return table
   */
	public ActionScriptCodeTemplateVariableTable getVariablesTable(
			IProject curProj, IFlexDocument document, IASNode containingNode) {
		// Collects every template variable value for the containing node; method details are added
		// last and only when the node lies inside a function.
		ActionScriptCodeTemplateVariableTable parametersTable = new ActionScriptCodeTemplateVariableTable();
		parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_PROJECT_NAME,curProj.getSpecification().getProjectName());
		parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.CURRENT_DOCUMENT,document);
		
		// Each lookup gets its own ASDefinitionCache, whose project is used to resolve variable
		// types.
		ASDefinitionCache cache = new ASDefinitionCache();
		IDefinition[] allVariablesDefinitions = getAllVariablesForNode(containingNode, cache);
		HashMap<String, List<String>> allVariables = computeAllVisibleVariables(allVariablesDefinitions, cache);
		
		parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_VAR,allVariables);
		
		cache = new ASDefinitionCache();
		IDefinition[] localVariablesDefinitions = getLocalVariablesForNode(containingNode, cache);
		HashMap<String, List<String>> localVars = computeLocalVariables(localVariablesDefinitions, cache);
		
		parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_LOCAL_VAR,localVars);
		
		// This must run after localVars is computed. computeLocalVariables never returns null, so
		// the list here is never null and can be sorted.
		List<String> arrayVars = computeLocalVarsOfTypeArray(localVars, document);
		// Sorting gives a stable alphabetical order, e.g. ["items", "arr"] becomes ["arr",
		// "items"].
		Collections.sort(arrayVars);
		
		parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_ARRAY,arrayVars);
		
		// This is null when the node is not inside a class, and null is stored as the field value
		// then.
		HashMap<String, List<String>> fieldVars = getFieldVariablesInClass(containingNode);
		
		parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_FIELD,fieldVars);
		
		// The file name without its extension is the fallback type name. For example, "Main.as"
		// with extension "as" gives substring(0, 7 - 2 - 1) = "Main".
		String enclosing_type = null;
		IFile file = document.getIFile();
		if (file != null) {
			String name = file.getName();
			parametersTable
					.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_FILE_NAME, name);

			String ext = file.getFileExtension();

			enclosing_type = name.substring(0, name.length() - ext.length() - 1);

		}
		
		// An enclosing class name takes precedence over the name derived from the file.
		IASNode classNode = containingNode.getAncestorOfType(IClassNode.class);

		if (classNode instanceof IClassNode) {

			enclosing_type = ((IClassNode)classNode).getName();
		}
		
		parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_ENCLOSING_TYPE,
				enclosing_type);
		
		String pkgname = getPackageName(containingNode);
		// With no package name, neither package key is set. The package-and-type key also needs a
		// type name.
		if(pkgname != null)
		{
			parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_ENCLOSING_PACKAGE,
						pkgname);
			
			if(enclosing_type != null)
			{
				// An empty package name means the default package, so no dot is added: "" gives
				// "Main", while "com.foo" gives "com.foo.Main".
				pkgname = (pkgname.equals("") ? pkgname : pkgname + "."); //$NON-NLS-1$ //$NON-NLS-2$
				parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_ENCLOSING_PACKAGE_AND_TYPE,
							pkgname + enclosing_type);
			}
		}
		
		getMethodDetails(containingNode, parametersTable);
		return parametersTable;
	}

	/**
	 * @param containingNode
	 * @return the package name of the node, or of its file node if the node has none
	 */
	private String getPackageName(IASNode containingNode) {
		// When the node reports no package, the method climbs to the enclosing IFileNode and asks
		// for that file's package. It returns null when no file node is found.
		String pkgName = containingNode.getPackageName();
        
        if(pkgName==null)
        {
            while(containingNode!=null && !(containingNode instanceof IFileNode))
            {
                containingNode = containingNode.getParent();
            }
           
            if(containingNode instanceof IFileNode)
            {
                pkgName = CodeModelSupport.getPackageNameForFile(((IFileNode)containingNode));
            }
        }
		return pkgName;
	}

	/**
	 * The characters to the left of the offset are used to extract any "previously-typed" keyword text prefix
	 * that the user might have typed. Only the current line up to the offset is considered.
	 * @param viewer the document viewer
	 * @param offset the document offset
	 * @return the previous keyword, up to the offset to be used when determining proposal matches
	 */
	private String getTypedString(ITextViewer viewer, int offset) {
		// This prefix is kept only when reading the line fails with BadLocationException;
		// otherwise it is replaced by the last word on the line before the offset.
		String alreadyTyped = super.extractPrefix(viewer, offset);
		try {
			IRegion lineInfo = viewer.getDocument().getLineInformationOfOffset(offset);
			// Only the text from the start of the offset's line up to the offset is considered.
			alreadyTyped = viewer.getDocument().get(lineInfo.getOffset(), offset - lineInfo.getOffset());
			// Splitting on whitespace and keeping the last word turns "    for" into "for" and
			// "var x" into "x". Trailing empty strings are dropped by split, so "foo bar " still
			// gives "bar".
			String[] words = alreadyTyped.split("\t|\r|\n|\\s");
			if (words.length > 1) {
				alreadyTyped = words[words.length - 1];
			}
			
			
		} catch (BadLocationException e) {
		}
		// When there is only one element, the whole line text is kept, so trim removes any
		// surrounding whitespace; an empty line yields "".
		return alreadyTyped.trim();
	}

	
  /**
   * from all the local vars get the vars of type array
   * @param localVars
   * @return list of array variables
   */
  private List<String> computeLocalVarsOfTypeArray(HashMap<String, List<String>> localVars,IFlexDocument document)
  {
  	// Returns null only for a null map.
  	if(localVars != null)
	{
  		// Keys are type names, so each type is tested once. All names under a type that is a
  		// subtype of ICollectionView or Array are added.
  		Iterator<String> itr = localVars.keySet().iterator();
	
		List<String> arrayVars = new ArrayList<String>();
	
		while(itr.hasNext())
		{
			String varType = itr.next();
			if(CodeTemplatesUtility.isSubType(varType, "mx.collections.ICollectionView", document) || 
					CodeTemplatesUtility.isSubType(varType, ITypeConstants.Array, document))
			{
				arrayVars.addAll(localVars.get(varType));
			}
		}
		
		return arrayVars;
	}
	
	return null;
  }

	/**
	 * Determines what set of context types are valid given the current context.
	 * @param containingNode the node containing this offset 
	 */
	protected String[] getContextTypes(IASNode containingNode)
	{
		// AS_CONTEXT_TYPE is always allowed, and at most one more specific type is added.
		ArrayList<String> allowedContextTypes = new ArrayList<String>(2);

		allowedContextTypes.add(ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE);

		// if inside function, return the statement context type
		if(containingNode.getAncestorOfType(IFunctionNode.class) != null)
		{
			allowedContextTypes.add(ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE);

			return allowedContextTypes.toArray(new String[0]);
		}

		// else if inside of a class, return the type members context type when directly in the class scope,
		// otherwise the statement context type
		else if(containingNode.getAncestorOfType(IClassNode.class) != null)
        {
            // The method climbs to the nearest scoped node. If that scope's parent is the class
            // node, the cursor is directly in the class body and gets type members. Any deeper
            // scope inside the class gets statement templates.
            while(containingNode!=null && !(containingNode instanceof IScopedNode))
                containingNode = containingNode.getParent();

            if(containingNode instanceof IScopedNode && containingNode.getParent() instanceof IClassNode)
		{
			allowedContextTypes.add(ActionScriptCodeTemplateConstants.AS_TYPE_MEMBERS_CONTEXT_TYPE);
			
			return allowedContextTypes.toArray(new String[0]);
		}
            else
            {
                allowedContextTypes.add(ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE);

                return allowedContextTypes.toArray(new String[0]);
            }
        }

		// else if inside a package, return the type package context type
		else if(containingNode.getAncestorOfType(IPackageNode.class) != null)
		{
			allowedContextTypes.add(ActionScriptCodeTemplateConstants.AS_PACKAGE_CONTEXT_TYPE);

			return allowedContextTypes.toArray(new String[0]);
		}
		
		// Outside any function, class or package, only the general ActionScript context type
		// applies.
		return allowedContextTypes.toArray(new String[0]);
	}
	
 /**
  * get details related to the method in which the cursor lies
  * @param containingNode
  * @param parametersTable
  */
 private void getMethodDetails(IASNode containingNode, ActionScriptCodeTemplateVariableTable parametersTable)
	{
		assert(CMFactory.hasLockObject());

		// The nearest enclosing function supplies the method name, its parameter names in
		// declaration order, and its return type as display text.
		IASNode fnode = containingNode.getAncestorOfType(IFunctionNode.class);

		if(fnode != null)
		{
			IFunctionDefinition func = ((IFunctionNode)fnode).getDefinition();

			parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_ENCLOSING_METHOD,
							func.getBaseName());

			IParameterDefinition[] arguments = func.getParameters();
			List<String> args = new ArrayList<String>(arguments.length);

			for(int i = 0; i < arguments.length; i++)
			{
				args.add(arguments[i].getBaseName());
			}

			parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_ENCLOSING_METHOD_ARGUMENTS,
							args);

			parametersTable.setAttributeValue(ActionScriptCodeTemplateConstants.VARIABLE_RETURN_TYPE,
							func.getReturnTypeAsDisplayString());
		}
	}

  /**
   * get local variables in a particular scope
   * @param variables
   * @param cache
   * @return
   */
	private HashMap<String, List<String>> computeLocalVariables(IDefinition[] variables, ASDefinitionCache cache) {
		assert(CMFactory.hasLockObject());

		HashMap<String, List<String>> localVars = new HashMap<String, List<String>>();

		for(int i = 0; i < variables.length; i++)
		{
			if(variables[i] instanceof IVariableDefinition)
			{
				IVariableDefinition variable = (IVariableDefinition)variables[i];

				IVariableDefinition.VariableClassification classification = variable.getVariableClassification();

				// Only locals and parameters are kept, because the scope walk in
				// getLocalVariablesForNode can also collect other kinds of variables.
				if(classification.equals(IVariableDefinition.VariableClassification.LOCAL) ||
								classification.equals(IVariableDefinition.VariableClassification.PARAMETER))
				{
					ITypeDefinition varType = variable.resolveType(cache.getProject());
					String fullyQualifiedName = null;
					if(varType== null)
					{
						// An unresolved type is grouped under "*".
						fullyQualifiedName = "*";
					}
					else
					{
						fullyQualifiedName = varType.getQualifiedName();
					}

					// Variables are grouped by type name, and a name is added once per type. For
					// example, x:int found in two enclosing scopes appears once under "int".
					if(localVars.containsKey(fullyQualifiedName))
					{
						List<String> existingList = localVars.get(fullyQualifiedName);

						if(!existingList.contains(variable.getBaseName()))
						{
							existingList.add(variable.getBaseName());
						}
					}
					else
					{
						ArrayList<String> list = new ArrayList<String>();
						list.add(variable.getBaseName());
						localVars.put(fullyQualifiedName, list);
					}
				}
			}
		}

		return localVars;
	}

  /**
   * get all visible vars 
   * @param allVariables
   * @param cache
   * @return
   */
	private HashMap<String, List<String>> computeAllVisibleVariables(IDefinition[] allVariables, ASDefinitionCache cache) {
		assert(CMFactory.hasLockObject());

		HashMap<String, List<String>> allVars = new HashMap<String, List<String>>();

		for(int i = 0; i < allVariables.length; i++)
		{
			if(allVariables[i] instanceof IVariableDefinition)
			{
				IVariableDefinition variable = (IVariableDefinition)allVariables[i];

				// Implicit variables and the global NaN, Infinity and undefined are left out of
				// the visible-variable lists.
				if(!variable.isImplicit() &&
						!variable.getBaseName().equals(NAN) &&
						!variable.getBaseName().equals(INFINITY) &&
						!variable.getBaseName().equals(UNDEFINED))
				{
					ITypeDefinition varType = variable.resolveType(cache.getProject());
					String fullyQualifiedName = null;
					if(varType== null)
					{
						fullyQualifiedName = "*";
					}
					else
					{
						fullyQualifiedName = varType.getQualifiedName();
					}

					if(allVars.containsKey(fullyQualifiedName))
					{
						List<String> existingList = allVars.get(fullyQualifiedName);

						if(!existingList.contains(variable.getBaseName()))
						{
							existingList.add(variable.getBaseName());
						}
					}
					else
					{
						ArrayList<String> list = new ArrayList<String>();
						list.add(variable.getBaseName());
						allVars.put(fullyQualifiedName, list);
					}
				}
			}
		}

		return allVars;
	}

	/**
	 * get all the variables for a given node
	 * @param containingNode
	 * @param cache
	 * @return
	 */
	private IDefinition[] getAllVariablesForNode(IASNode containingNode, ASDefinitionCache cache) {
		assert(CMFactory.hasLockObject());

		IASScope scope = null;

		// Searching starts from the nearest enclosing scoped node. If there is none, an empty
		// array is returned.
		while(containingNode != null && !(containingNode instanceof IScopedNode))
		{
			containingNode = containingNode.getParent();
		}

		if(containingNode instanceof IScopedNode)
		{
			scope = ((IScopedNode)containingNode).getScope();
		}

		if(scope != null)
		{
			// ALL_SCOPES gathers variables visible from this scope, not just those it declares,
			// and implicit definitions and constructors are excluded.
			ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES, ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
							ASDefinitionFilter.AccessValue.ALL, containingNode);
			filter.setIncludeImplicitsAndConstructors(false);

			ArrayList<IDefinition> memberList = new ArrayList<IDefinition>();

			CodeModelSupport.findAllDefinitions(cache.getProject(), scope, filter, memberList);

			return memberList.toArray(new IDefinition[memberList.size()]);
		}

		return new IDefinition[0];
	}

	/**
	 * get local variables in a particular scope
	 * @param containingNode
	 * @param cache
	 * @return
	 */
	private IDefinition[] getLocalVariablesForNode(IASNode containingNode, ASDefinitionCache cache) {
		assert(CMFactory.hasLockObject());

		ArrayList<IDefinition> memberList = new ArrayList<IDefinition>();
		
		// collect the immediate variables of each enclosing scope up to the enclosing function
		do
		{
			while(containingNode != null && !(containingNode instanceof IScopedNode))
			{
				containingNode = containingNode.getParent();
			}

			if(containingNode instanceof IScopedNode)
			{
				IASScope scope = ((IScopedNode)containingNode).getScope();
				ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
						ASDefinitionFilter.AccessValue.ALL, containingNode);
				
				filter.setIncludeImplicitsAndConstructors(false);
				CodeModelSupport.findAllDefinitions(cache.getProject(), scope, filter, memberList);
				
				// Moving to the parent makes the next pass find the next outer scoped node.
				containingNode = containingNode.getParent();
				
			}
		}
		while(!(containingNode instanceof IFunctionNode) && containingNode != null);

		return memberList.toArray(new IDefinition[0]);
	}

	/**
	 * get field variables in a particular class
	 * @param containingNode
	 * @return
	 */
	private HashMap<String, List<String>> getFieldVariablesInClass(IASNode containingNode) {
		assert(CMFactory.hasLockObject());

		IASNode classNode = containingNode.getAncestorOfType(IClassNode.class);

		if(classNode instanceof IClassNode)
		{
			// The filter searches inherited members with private access from the class node. Only
			// non-implicit CLASS_MEMBER variables are then kept.
			ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES, ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,
							ASDefinitionFilter.AccessValue.PRIVATE, classNode);


			IDefinition[] members = MemberedDefinitionUtils.getAllMembers(((IClassNode)classNode).getDefinition(), CodeModelSupport.findCompilerProjectForNode(classNode), filter);

			HashMap<String, List<String>> fieldVars = new HashMap<String, List<String>>();

			for(int i = 0; i < members.length; i++)
			{
				if(members[i] instanceof IVariableDefinition)
				{
					IVariableDefinition variable = (IVariableDefinition)members[i];

					if(!variable.isImplicit() &&
						variable.getVariableClassification().equals(IVariableDefinition.VariableClassification.CLASS_MEMBER))
					{
						// Each field's type is resolved with a cache built from that variable.
						ITypeDefinition varType = variable.resolveType(new ASDefinitionCache(variable).getProject());
						String fullyQualifiedName = null;
						if(varType== null)
						{
							fullyQualifiedName = "*";
						}
						else
						{
							fullyQualifiedName = varType.getQualifiedName();
						}

						if(fieldVars.containsKey(fullyQualifiedName))
						{
							List<String> existingList = fieldVars.get(fullyQualifiedName);

							if(!existingList.contains(variable.getBaseName()))
							{
								existingList.add(variable.getBaseName());
							}
						}
						else
						{
							ArrayList<String> list = new ArrayList<String>();
							list.add(variable.getBaseName());
							fieldVars.put(fullyQualifiedName, list);
						}
					}
				}
			}

			return fieldVars;
		}

		// Returns null when the node has no enclosing class.
		return null;
	}

	/**
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplateCompletionProcessor#getImage(org.eclipse.jface.text.templates.Template)
	 */
	@Override
	public Image getImage(Template template)
	{
		// Every template shows the same "template" image.
		return FlexImageDatabase.get("template");
	}

	/**
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplateCompletionProcessor#createProposal(org.eclipse.jface.text.templates.Template, org.eclipse.jface.text.templates.TemplateContext, org.eclipse.jface.text.IRegion, int)
	 */
	@Override
	public ActionScriptCodeTemplateCompletionProposal createProposal(Template template, TemplateContext context,
					IRegion region, int relevance)
	{
		return new ActionScriptCodeTemplateCompletionProposal(
							template, context, region, getImage(template), relevance);
	}

	/**
	 * (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplateCompletionProcessor#createContext(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.Position, org.eclipse.jface.text.templates.TemplateContextType)
	 */
	@Override
	public TemplateContext createContext(ITextViewer viewer, Position position, TemplateContextType contextType)
	{
		if(contextType != null)
		{
			IDocument document = viewer.getDocument();

			return new ActionScriptDocumentTemplateContext(contextType, document, position);
		}

		// No context is created for a null context type.
		return null;
	}
}
