/*
 * Builds and serves the FlexUnit test tree for one project. Package names sit at the top, each
 * package has a Test Suites and a Test Cases group, and the groups hold classes, which hold their
 * test methods. The constructor scans every class in the project's class-name index once and files
 * each suite or case class into a map from package name to its two Level groups. Later project
 * changes are therefore not seen. The tree methods only read that map, except that a class's
 * methods are fetched from the library utility on each call.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class MethodsTreeContentProvider implements ITreeContentProvider {

	/**
	 * Keyed by package name. Each value is a two-element array holding the suites group at index 0
	 * and the cases group at index 1.
	 */
	private TreeMap<String,Level[]> map=null;
	public TreeMap<String,Level[]> getMap() {
		return map;
	}
	
	public MethodsTreeContentProvider(IActionScriptProject asProject)
	{
		// Case-insensitive ordering sorts packages alphabetically, and two package names that
		// differ only in case share one map entry.
		Comparator<String> comparator = new Comparator<String>(){
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
				
			}};
			map=new TreeMap<String,Level[]>(comparator);
			IProject project = FlexUnitLibraryUtil.loadProjectFor(asProject.getProject());
			
			
			if (project != null)
			{	
				IClassDefinition[] all = new IClassDefinition[0];
				
				synchronized (CMFactory.getLockObject()) 
				{
					IClassNameIndex index = (IClassNameIndex)project.getIndex("className");
					all = index.getAllClasses(true);
				}
							
				IClassDefinition[] classes = all;
				for (IClassDefinition clazz : classes)
				{
					boolean isTestCaseClass = false;
					boolean isTestSuiteClass = false;
					
					// Because || short-circuits, the suite check runs only when the class is not a
					// test case. A class that passes both checks is therefore filed only under
					// cases, with isTestSuiteClass left false.
					if ((isTestCaseClass = FlexUnitLibraryUtil.isTestCaseClass(clazz, new ASDefinitionCache(clazz))) || (isTestSuiteClass = FlexUnitLibraryUtil.isTestSuiteClass(clazz, new ASDefinitionCache(clazz))))
					{
						String packageName = null;
						synchronized (CMFactory.getLockObject()) 
						{
							packageName = clazz.getPackageName();
						}
						
					
						// Creates both groups the first time a package is seen, so the index
						// lookups below always find an entry.
						if(!map.containsKey(packageName))
						{
							Level[] levels={new Level("Test Suites",packageName),
									new Level("Test Cases",packageName)};
							map.put(packageName, levels);
						}
						if(isTestSuiteClass)
						{
							map.get(packageName)[0].addClass(clazz);
						}
						else if(isTestCaseClass)
						{
							map.get(packageName)[1].addClass(clazz);
						}
					}
				}
			}
			else
			{
				// With assertions disabled this branch leaves the map empty, and the tree shows no
				// packages.
				assert false : "Builder was passed an Eclipse project that could not be mapped to a code model project";
			}
	}
	
	public Object[] getChildren(Object parentElement)
	{
		if(parentElement instanceof String)
		{
			Level[] levels=map.get(parentElement);
			ArrayList<Level> tempList=new ArrayList<Level>();
			// Empty groups are left out, so a package that has only test cases shows just the Test
			// Cases node.
			for(Level level:levels)
			{
				if(level.getAllClasses().size()>0)
				{
					tempList.add(level);
				}
			}
			return tempList.toArray(new Level[0]);
		}
		
		else if(parentElement instanceof Level)
		{
			return (((Level)parentElement)).getAllClasses().toArray(new IClassDefinition[0]); 

		}
		
		else if(parentElement instanceof IClassDefinition)
		{
			return FlexUnitLibraryUtil.getSortedTestMethods((IClassDefinition)parentElement);
		}
		
		return new Object[]{};		
	}

	public Object getParent(Object element)
	{
		if(element instanceof IFunctionDefinition)
		{
			IFunctionDefinition method = (IFunctionDefinition)element;
			IDefinition parent;
			
			synchronized (CMFactory.getLockObject()) 
			{
				parent = method.getParent();
			}
			
			return parent;
		}
		else if(element instanceof IClassDefinition)
		{
			IClassDefinition testClass = (IClassDefinition)element;
			synchronized (CMFactory.getLockObject()) 
			{
				// Classifies the class again to pick its group, 0 for suites and 1 for cases. A
				// class that is neither falls through and gets null.
				if(FlexUnitLibraryUtil.isTestSuiteClass(testClass, new ASDefinitionCache(testClass)))
				{	
					return map.get(testClass.getPackageName())[0];
				}
				else if(FlexUnitLibraryUtil.isTestCaseClass(testClass, new ASDefinitionCache(testClass)))
				{
					return map.get(testClass.getPackageName())[1];
				}
			}
		}
		else if(element instanceof Level)
		{
			return ((Level)element).getPackageName();
		}
		
		return null;
	}

	public boolean hasChildren(Object element)
	{
		if(element instanceof String)
		{
			// A package has children only if at least one of its two groups holds a class, which
			// matches the filtering in getChildren.
			if(map.get(element)[0].getAllClasses().size()>0||map.get(element)[1].getAllClasses().size()>0)
			{
				return true;
			}
			return false;
		}
		else if(element instanceof Level)
		{
			if((((Level)element)).getAllClasses().size()>0)
				return true;
			return false;
		}
		else if(element instanceof IClassDefinition)
		{
			// Asks whether any test method exists instead of building the sorted method list, so
			// the expand arrow is decided without fetching the children.
			return FlexUnitLibraryUtil.isTestMethodPresent((IClassDefinition)element, new ASDefinitionCache((IClassDefinition)element));	
		}
		return false;
	}

	public Object[] getElements(Object inputElement)
	{
		// The top-level nodes are the package-name strings, in the map's case-insensitive order.
		// The input element is ignored.
		return map.keySet().toArray(new String[0]);
	}

	public void dispose()
	{

	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{

	}
	
}
