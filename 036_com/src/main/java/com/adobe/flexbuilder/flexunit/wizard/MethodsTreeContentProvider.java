/*
 * Supplies a JFace tree for choosing FlexUnit test classes, with package names at the top, then
 * "Test Suites" and "Test Cases" groups, then classes, and under FlexUnit 1 test case classes
 * their sorted test methods. The constructor loads the code model project and scans its class
 * index once, filling a map from package name to a two-element Level array. After that,
 * getElements, getChildren and hasChildren only read that map, apart from the per-class suite
 * checks and method lookups. Most code model reads are done while holding the CMFactory lock
 * object.
 */
package com.adobe.flexbuilder.flexunit.wizard;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitTestSuiteClassModel;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitVersionEnum;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;

class MethodsTreeContentProvider implements ITreeContentProvider {

	/**
	 * Set once in the constructor from the model's version; it picks which FlexUnit classification
	 * is used and whether test methods appear in the tree.
	 */
	private boolean isFlexUnit4 = false;
	
	private IClassDefinition rootClass;
	
	/**
	 * Asks the load service to load the project, then, under the lock, looks up its code model
	 * project and returns early when none exists.
	 */
	private void loadProjectFor(IProject eclipseProject){
		CMLoadServiceProvider.getLoadService().loadProject(eclipseProject, new Shell(65664));

		synchronized (CMFactory.getLockObject()) {
			com.adobe.flexbuilder.codemodel.project.IProject acProject = 
				CMFactory.getManager().getProjectFor(eclipseProject);
			if (acProject == null)
				return;
		}
	}
	
	private IDefinition[] fMethods;

	
	/**
	 * Maps a package name to two levels: index 0 holds test suites and index 1 holds test cases. A
	 * key is added only when a matching class is found in that package, so every key has at least
	 * one class.
	 */
	private HashMap<String, Level[]> map = new HashMap<String, Level[]>();
	
	
	public MethodsTreeContentProvider(IProject eclipseProject, FlexUnitTestSuiteClassModel model) {
		// The project is loaded before the code model project and its "className" index are read
		// below.
		loadProjectFor(eclipseProject);
		isFlexUnit4 = (model.getFlexUnitVersion() == FlexUnitVersionEnum.FlexUnit4);
		synchronized (CMFactory.getLockObject()) {
			com.adobe.flexbuilder.codemodel.project.IProject acProject = 
				EditorUtility.getProjectForEclipseProject(eclipseProject, false);

			if (acProject != null)
			{
				//Get the index of all the classes in a project
				IClassNameIndex classIndex = (IClassNameIndex)acProject.getIndex("className");
				
				//Group every test case and test suite class by package
				IClassDefinition[] classes = classIndex.getAllClasses(true);
				for (IClassDefinition testClass : classes)
				{
					boolean isTestCaseClass = false;
					boolean isTestSuiteClass = false;
					if (isFlexUnit4)
					{
						// Each check builds its own ASDefinitionCache for the class being tested.
						isTestCaseClass = FlexUnitLibraryUtil.isTestCaseClass(testClass, new ASDefinitionCache(testClass));
						isTestSuiteClass = FlexUnitLibraryUtil.isTestSuiteClass(testClass, new ASDefinitionCache(testClass));
					}
					else
					{
						isTestCaseClass = FlexUnitLibraryUtil.isFlexUnit1TestCaseClass(testClass, new ASDefinitionCache(testClass));
						isTestSuiteClass = FlexUnitLibraryUtil.isFlexUnit1TestSuiteClass(testClass, new ASDefinitionCache(testClass));
					}
					if (isTestCaseClass || isTestSuiteClass)
					{
						String packName = testClass.getPackageName();
						if (!map.containsKey(packName))
						{
							Level[] levels = new Level[2];
							
							levels[0] = new Level("Test Suites", packName);
							
							levels[1] = new Level("Test Cases", packName);
							
							map.put(packName, levels);
						}
						
						
						// A class that passes both checks is filed only under Test Suites, because
						// the suite branch is tried first.
						if (isTestSuiteClass)
						{
							map.get(packName)[0].addClass(testClass);
						}
						else if (isTestCaseClass)
						{
							map.get(packName)[1].addClass(testClass);
						}
					}
					
				}
			}
			else
			{
				// This only fires when assertions are enabled; otherwise the map stays empty and
				// the tree shows nothing.
				assert false : "Builder was passed an Eclipse project that could not be mapped to a code model project";
			}
		}
		
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// For a package, returns only the non-empty levels; for example, a package with two suites
		// and no test cases yields just the Test Suites level.
		if (parentElement instanceof String)
		{
			// Assumes the string is one of the keys handed out by getElements; any other string
			// gives null here.
			Level[] levels = map.get((String) parentElement);
			
			ArrayList<Level> list = new ArrayList<Level>();
			
			
			for (Level l : levels)
			{
				if (l.getAllClasses().size() > 0)
				{
					list.add(l);
				}
			}
			
			return list.toArray(new Level[0]);
			
		}
		else if (parentElement instanceof Level)
		{
			
			IClassDefinition[] list = ((Level) parentElement).getAllClasses().toArray(new IClassDefinition[0]);
			
			// Sorts by qualified name ignoring case, so "a.beta" comes before "a.Gamma". The lock
			// is held because the names come from the code model.
			Arrays.sort(list, new Comparator<IClassDefinition>() {

				@Override
				public int compare(IClassDefinition lhs, IClassDefinition rhs) {
					synchronized (CMFactory.getLockObject()) {
						return lhs.getQualifiedName().compareToIgnoreCase(rhs.getQualifiedName());
					}				
					
				}
			});
			
			return list;
		}
		else if (parentElement instanceof IClassDefinition)
		{
			synchronized (CMFactory.getLockObject()) {
				// Suites never show children; this check uses the FlexUnit 4 suite test whatever
				// the selected version.
				if (FlexUnitLibraryUtil.isTestSuiteClass((IClassDefinition) parentElement, new ASDefinitionCache((IClassDefinition) parentElement)))
				{
					return new Object[0];
				}
				else
				{
					//Test methods are only listed for FlexUnit 1
					if (isFlexUnit4)
					{
						return new Object[0];
					}
					else
					{
						return FlexUnitLibraryUtil.getSortedTestMethods((IClassDefinition) parentElement);
					}
					
				}
			}
		}
		
		return new Object[0];
		
		
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof IFunctionDefinition) {
			return rootClass;
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof String)
		{
			// True when either level of the package holds a class.
			return (map.get((String) element)[0].getAllClasses().size() > 0 || map.get((String) element)[1].getAllClasses().size() > 0);
		}
		else if (element instanceof Level)
		{
			return (((Level) element).getAllClasses().size() > 0);
		}
		else if (element instanceof IClassDefinition)
		{
			// Matches getChildren: FlexUnit 4 classes and suites are leaves; otherwise a class has
			// children only when it has at least one test method.
			if (isFlexUnit4 || FlexUnitLibraryUtil.isTestSuiteClass((IClassDefinition) element, new ASDefinitionCache((IClassDefinition) element)))
			{
				return false;
			}
			else
			{
				return (FlexUnitLibraryUtil.getSortedTestMethods((IClassDefinition) element).length > 0);
			}
		}
		
		
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		
		// Top-level rows are the package names in HashMap order, unsorted; the input element is
		// ignored.
		return map.keySet().toArray(new String[0]);
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	public IDefinition[] getAllMethods()
	{
		return fMethods;
	}
}
