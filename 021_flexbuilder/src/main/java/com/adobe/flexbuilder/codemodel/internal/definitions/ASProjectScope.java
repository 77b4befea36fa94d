package com.adobe.flexbuilder.codemodel.internal.definitions;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVariableNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectRootNode;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;

/**
 * Top-level scope sitting above all other namespace information.
 * Definitions are found using the indices of the project of the ProjectRootNode.
 * 
 */
public class ASProjectScope implements IASScope
{
	/**
	 * All lookups go through the indices of this root's project, so every search needs the root to
	 * have a project.
	 */
	protected ProjectRootNode fRoot;

	// Class objects of the definition interfaces, loaded on first use
	static Class iClassType;
	static Class iInterfaceType;
	static Class iFunctionType;
	static Class iVariableType;
	
	/**
	 * Constructor
	 * @param root, parent root definition at the project scope.
	 */
	public ASProjectScope(ProjectRootNode root)
	{
		fRoot = root;
	}

	/**
	 * Find definition "name" according to "filter" and "imports"
	 * 
	 * @param name
	 *            , short or fully qualified name of the definition
	 * @param filter
	 *            ASDefinitionFilter for restricting searches on visibility
	 *            rules, e.g. PUBLIC access only, matches type etc
	 * @param cache, ASDefinitionCache stores import information
	 * @return IDefinition found. If not found, returns null
	 */
	public IDefinition findDefinitionByName(String name, 
			ASDefinitionFilter filter,
			ASDefinitionCache cache)
	{		
		// The imports are only used when the filter requires them for a kind, but they are fetched
		// on every call.
		ArrayList imports = cache.getImports(filter.getContext());
		
		boolean shortNameSearch = true;
		String shortName = name;
    	// A dotted name is treated as qualified. For "a.b.C" the short name is "C" and the
    	// qualified index is used when imports are not required.
    	int lastDot = name.lastIndexOf(".");
    	if (lastDot != -1)
    	{
    		shortNameSearch = false;
    		shortName = name.substring(lastDot + 1);
    	}

    	// TODO: remove ever increasing if tree
    	IProject project = fRoot.getProject();
    	IDefinition foundDefinition = null;
    	// Kinds are tried in a fixed order of classes, interfaces, functions, variables and
    	// packages, and the first kind that finds a match ends the search. So a class named "X"
    	// hides a function named "X".
    	if (foundDefinition == null && filter.shouldSearchForClasses())
    	{
    		IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className");
    		if (classIndex != null)
    		{
    			Class clazz = iClassType;
    			if (clazz == null)
    			{
    				try
                    {
    					clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IClass");
                    }
                    catch (ClassNotFoundException e)
                    {
                    	// A missing definition interface is turned into an error, not an
                    	// exception, because the code cannot work without that type.
                    	throw new NoClassDefFoundError(e.getMessage());
                    }
    				iClassType = clazz;
    			}
    			if (filter.shouldRequireImports(clazz))
    			{
    				// When imports are required, the name is passed unchanged together with the
    				// imports, whether it is short or qualified.
    				foundDefinition = classIndex.getByAsIsName(name, imports);
    			}					
    			else if (!shortNameSearch)
    			{
    				foundDefinition = classIndex.getByQualifiedName(name);
    			}
    			else
    			{
    				// If several definitions share the short name, chooseMatchingDefinition picks
    				// among them.
    				foundDefinition = chooseMatchingDefinition(shortName, classIndex.getByShortName(shortName));
    			}
    		}
    	}
    	if (foundDefinition == null && filter.shouldSearchForInterfaces())
    	{
    		IInterfaceNameIndex intIndex = (IInterfaceNameIndex)project.getIndex("interface");
    		if (intIndex != null)
    		{
    			Class clazz = iInterfaceType;
    			if (clazz == null)
    			{
    				try
                    {
    					clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IInterface");
                    }
                    catch (ClassNotFoundException e)
                    {
                    	throw new NoClassDefFoundError(e.getMessage());
                    }
    				iInterfaceType = clazz;
    			}
    			if (filter.shouldRequireImports(clazz))
    			{
    				foundDefinition = intIndex.getByAsIsName(name, imports);
    			}	
    			else if (!shortNameSearch)
    			{
    				foundDefinition = intIndex.getByQualifiedName(name);
    			}
    			else
    			{
    				foundDefinition = chooseMatchingDefinition(shortName, intIndex.getByShortName(shortName));
    			}
    		}
    	}
    	if (foundDefinition == null && filter.shouldSearchForFunctions())
    	{
    		IFunctionNameIndex funcIndex = (IFunctionNameIndex)project.getIndex("functionName");
    		if (funcIndex != null)
    		{
    			Class clazz = iFunctionType;
    			if (clazz == null)
    			{
    				try
                    {
    					clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IFunction");
                    }
                    catch (ClassNotFoundException e)
                    {
                    	throw new NoClassDefFoundError(e.getMessage());
                    }
    				iFunctionType = clazz;
    			}
    			if (filter.shouldRequireImports(clazz))
    			{
    				foundDefinition = funcIndex.getByAsIsName(name, imports);
    			}	
    			else if (!shortNameSearch)
    			{
    				foundDefinition = funcIndex.getByQualifiedName(name);
    			}
    			else
    			{
    				foundDefinition = chooseMatchingDefinition(shortName, funcIndex.getByShortName(shortName));
    			}
    		}
    	}
    	if (foundDefinition == null && filter.shouldSearchForVariables())
    	{
    		IVariableNameIndex varIndex = (IVariableNameIndex)project.getIndex("variableName");
    		if (varIndex != null)
    		{
    			Class clazz = iVariableType;
    			if (clazz == null)
    			{
    				try
                    {
    					clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IVariable");
                    }
                    catch (ClassNotFoundException e)
                    {
                    	throw new NoClassDefFoundError(e.getMessage());
                    }
    				iVariableType = clazz;
    			}
    			if (filter.shouldRequireImports(clazz))
    			{
    				foundDefinition = varIndex.getByAsIsName(name, imports);
    			}	
    			else if (!shortNameSearch)
    			{
    				foundDefinition = varIndex.getByQualifiedName(name);
    			}
    			else
    			{
    				foundDefinition = chooseMatchingDefinition(shortName, varIndex.getByShortName(shortName));
    			}
    		}
    	}
    	if (foundDefinition == null && filter.shouldSearchForPackages())
    	{
    		IPackageNameIndex packageIndex = (IPackageNameIndex)project.getIndex("packageName");
    		if (packageIndex != null)
    		{
    			// Packages are looked up only by the full name, without regard to imports.
    			foundDefinition = packageIndex.getByQualifiedName(name);
   		}
    	}
    	return foundDefinition;
	}
	protected IDefinition chooseMatchingDefinition(String name, IDefinition[] matchingDefinition)
    {
	    // A null or empty result from an index means no match.
	    if (matchingDefinition == null || matchingDefinition.length == 0)
		    return null;
	    else
	    {
		    // prefer a definition whose qualified name equals the name, otherwise take the first
		    for(int i = 0; i < matchingDefinition.length; i++)
		    {
			    // This prefers an entry whose qualified name equals the short name, which is only
			    // true for a definition in the default package. For "C", an entry qualified as "C"
			    // beats one qualified as "a.C".
			    if (matchingDefinition[i].getQualifiedName().equals(name))
			    {
				    return matchingDefinition[i];
			    }
		    }
		    // Otherwise the index's first entry wins, so its ordering decides the result.
		    return matchingDefinition[0];
	    }
    }
	/**
	 * Find all definitions "name" within the scope according to "filter"
	 * and "imports"
	 * 
	 * @param name
	 *            , short name of the definition
	 * @param filter
	 *            ASDefinitionFilter for restricting searches on visibility
	 *            rules, e.g. PUBLIC access only, matches type etc
	 * @param cache, ASDefinitionCache stores import information
	 * @param definitions collects the matching definitions
	 */
	public void findAllDefinitionsByName(String name, 
			ASDefinitionFilter filter, 
			ASDefinitionCache cache,
			ArrayList definitions)
	{
		ArrayList imports = cache.getImports(filter.getContext());

		IProject project = fRoot.getProject();

		// TODO: remove ever increasing if tree
		if (filter.shouldSearchForClasses())
		{
			IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className");
			if (classIndex != null)
			{
				// find by short name
				IClass[] matchingClasses = classIndex.getByShortName(name);
				
				// now validate with imports and is public
				for (int i = 0; i < matchingClasses.length; i++)
				{
					IClass ic = matchingClasses[i];
					
					// We know this is a class, so we only need to find out if we need to check
					// the imports lists.
					Class clazz = iClassType;
					if (clazz == null)
					{
						try
                        {
    						clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IClass");
                        }
                        catch (ClassNotFoundException e)
                        {
                        	throw new NoClassDefFoundError(e.getMessage());
                        }
						iClassType = clazz;
					}
					// The same definition is checked against every import, so a definition that
					// more than one import names is added more than once.
					addIfAppropriate(definitions, ic, imports, filter, filter.shouldRequireImports(clazz));
				}
			}
		}
		if (filter.shouldSearchForInterfaces())
		{
			IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex)project.getIndex("interface");
			if (interfaceIndex != null)
			{
				// find by short name
				IInterface[] matchingInterfaces = interfaceIndex.getByShortName(name);
				
				// now validate with imports and is public
				for (int i = 0; i < matchingInterfaces.length; i++)
				{
					IInterface ii = matchingInterfaces[i];
					
					Class clazz = iInterfaceType;
					if (clazz == null)
					{
						try
                        {
    						clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IInterface");
                        }
                        catch (ClassNotFoundException e)
                        {
                        	throw new NoClassDefFoundError(e.getMessage());
                        }
						iInterfaceType = clazz;
					}
					addIfAppropriate(definitions, ii, imports, filter, filter.shouldRequireImports(clazz));
				}
			}
		}
		if (filter.shouldSearchForFunctions())
		{
			IFunctionNameIndex functionIndex = (IFunctionNameIndex)project.getIndex("functionName");
			if (functionIndex != null)
			{
				// find by short name
				IFunction[] matchingFunctions = functionIndex.getByShortName(name);
				
				// now validate with imports and is public
				for (int i = 0; i < matchingFunctions.length; i++)
				{
					IFunction function = matchingFunctions[i];
					
					Class clazz = iFunctionType;
					if (clazz == null)
					{
						try
                        {
    						clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IFunction");
                        }
                        catch (ClassNotFoundException e)
                        {
                        	throw new NoClassDefFoundError(e.getMessage());
                        }
						iFunctionType = clazz;
    				}
					addIfAppropriate(definitions, function, imports, filter, filter.shouldRequireImports(clazz));
				}
			}
		}
		if (filter.shouldSearchForVariables())
		{
			IVariableNameIndex variableIndex = (IVariableNameIndex)project.getIndex("variableName");
			if (variableIndex != null)
			{
				// find by short name
				IVariable[] matchingVariables = variableIndex.getByShortName(name);
				
				// now validate with imports and is public
				for (int i = 0; i < matchingVariables.length; i++)
				{
					IVariable variable = matchingVariables[i];
					
					Class clazz = iVariableType;
					if (clazz == null)
					{
						try
                        {
    						clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IVariable");
                        }
                        catch (ClassNotFoundException e)
                        {
                        	throw new NoClassDefFoundError(e.getMessage());
                        }
						iVariableType = clazz;
					}

					addIfAppropriate(definitions, variable, imports, filter, filter.shouldRequireImports(clazz));
				}
			}
		}
		if (filter.shouldSearchForPackages())
		{
			IPackageNameIndex packageIndex = (IPackageNameIndex)project.getIndex("packageName");
			if (packageIndex != null)
			{
				// find by qualified name of package
				IPackage matchingPackage = packageIndex.getByQualifiedName(name);
				
				// Packages are added without access or import checks
				if (matchingPackage != null)
					definitions.add(matchingPackage);

			}
		}
	}
	
	/**
	 * Similar to findAllDefinitionsByName, but finds all definitions
	 * within the scope that match "filter" criteria.
	 * 
	 * @param filter, filters for visibility and other properties
	 * @param cache, ASDefinitionCache stores import information
	 * @param definitions
	 */
	public void findAllDefinitions(ASDefinitionFilter filter,
			ASDefinitionCache cache,
			ArrayList definitions)
	{		
		// Unlike the by-name search, every kind is collected, so one result list can mix classes,
		// functions and packages.
		ArrayList imports = cache.getImports(filter.getContext());
		
		IProject project = fRoot.getProject();
		
		// TODO: remove ever increasing if tree
		if (filter.shouldSearchForClasses())
		{
			IClassNameIndex classIndex = (IClassNameIndex)project.getIndex("className");
			if (classIndex != null)
			{
				// get all classes
				IClass[] matchingClasses = classIndex.getAllClasses();
				
				// now validate with imports and is public
				for (int i = 0; i < matchingClasses.length; i++)
				{
					IClass ic = matchingClasses[i];
					
					// We know this is a class, so we only need to find out if we need to check
					// the imports lists.
					Class clazz = iClassType;
					if (clazz == null)
					{
						try
                        {
    						clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IClass");
                        }
                        catch (ClassNotFoundException e)
                        {
                        	throw new NoClassDefFoundError(e.getMessage());
                        }
						iClassType = clazz;
					}
					addIfAppropriate(definitions, ic, imports, filter, filter.shouldRequireImports(clazz));
				}
			}
		}
		if (filter.shouldSearchForInterfaces())
		{
			IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex)project.getIndex("interface");
			if (interfaceIndex != null)
			{
				// get all interfaces
				IInterface[] matchingInterfaces = interfaceIndex.getAllInterfaces();
				
				// now validate with imports and is public
				for (int i = 0; i < matchingInterfaces.length; i++)
				{
					IInterface ii = matchingInterfaces[i];
					
					Class clazz = iInterfaceType;
					if (clazz == null)
					{
						try
                        {
    						clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IInterface");
                        }
                        catch (ClassNotFoundException e)
                        {
                        	throw new NoClassDefFoundError(e.getMessage());
                        }
						iInterfaceType = clazz;
					}
					addIfAppropriate(definitions, ii, imports, filter, filter.shouldRequireImports(clazz));
				}
			}
		}
		if (filter.shouldSearchForFunctions())
		{
			IFunctionNameIndex functionIndex = (IFunctionNameIndex)project.getIndex("functionName");
			if (functionIndex != null)
			{
				// get all functions
				IFunction[] matchingFunctions = functionIndex.getAllFunctions();
				
				// now validate with imports and is public
				for (int i = 0; i < matchingFunctions.length; i++)
				{
					IFunction function = matchingFunctions[i];
					
					Class clazz = iFunctionType;
					if (clazz == null)
					{
						try
                        {
    						clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IFunction");
                        }
                        catch (ClassNotFoundException e)
                        {
                        	throw new NoClassDefFoundError(e.getMessage());
                        }
						iFunctionType = clazz;
    				}
					addIfAppropriate(definitions, function, imports, filter, filter.shouldRequireImports(clazz));
				}
			}
		}
		if (filter.shouldSearchForVariables())
		{
			IVariableNameIndex variableIndex = (IVariableNameIndex)project.getIndex("variableName");
			if (variableIndex != null)
			{
				// get all variables
				IVariable[] matchingVariables = variableIndex.getAllVariables();
				
				// now validate with imports and is public
				for (int i = 0; i < matchingVariables.length; i++)
				{
					IVariable variable = matchingVariables[i];
					
					Class clazz = iVariableType;
					if (clazz == null)
					{
						try
                        {
    						clazz = Class.forName("com.adobe.flexbuilder.codemodel.definitions.IVariable");
                        }
                        catch (ClassNotFoundException e)
                        {
                        	throw new NoClassDefFoundError(e.getMessage());
                        }
						iVariableType = clazz;
					}

					addIfAppropriate(definitions, variable, imports, filter, filter.shouldRequireImports(clazz));
				}
			}
		}
		if (filter.shouldSearchForPackages())
		{
			// add the top level packages

			IPackageNameIndex packageIndex = (IPackageNameIndex)project.getIndex("packageName");
			if (packageIndex != null)
			{
				// find packages using root level search
				String[] packages = packageIndex.getAllFirstPrefixes();

				for (int i = 0; i < packages.length; i++)
				{
					// find top level package
					IPackage topPackage = packageIndex.getByQualifiedName(packages[i]);
					
					// now add to collection
					definitions.add(topPackage);
				}
			}
		}
	}
	
	/**
	 * Adds "definition" to "availableClasses" if it matches the filter's access and
	 * modifier rules and, when imports are required, is reachable through the imports.
	 * 
	 * @param availableClasses variable to collect classes
	 * @param definition definition to check
	 * @param imports list of imports
	 * @param filter filter whose access and modifier rules must match
	 * @param requireImports whether the definition must be imported
	 */
	protected void addIfAppropriate(ArrayList availableClasses, 
			IDefinition definition, 
			ArrayList imports,
			ASDefinitionFilter filter, 
			boolean requireImports)
	{
		// rules
		// 1. If imports are not required, add it
		// 2. Otherwise add it if it is imported or has no package
		if (definition != null && filter.matchesAccessRule(definition) && filter.matchesModifierRules(definition))
		{
			if (!requireImports)
			{
				availableClasses.add(definition);
			}
			else
			{
				String qualName = definition.getQualifiedName();
				String shortName = definition.getShortName();
		
				// short name is the same as full name in default scope
				if (!shortName.equals(qualName))
				{
					for (int j = 0; j < imports.size(); j++)
					{
						// Imports are parsed again on every call and for every candidate, so a
						// lookup over many candidates costs one parse per import per candidate.
						ASImportTarget importTarget = new ASImportTarget((String)imports.get(j));	
						String matchingName = importTarget.getQualifiedName(shortName);
						// A match is not followed by a break, so if two imports, such as "a.C" and
						// "a.*", both name the definition, it is added twice.
						if (matchingName != null && matchingName.equals(qualName))
						{
							// the import names this definition directly or via packageName.*
							availableClasses.add(definition);
						}
					}
				}
				else
				{
					// is in the default package
					availableClasses.add(definition);
				}
			}
		}
	}
}
