package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Saves the tests checked in the test selection tree as a configuration file, and checks the
 * tests of a saved configuration file in the tree. The file has the form
 * ApplicationCreationUtil.writeXMLConfigurationData writes: test suites and whole test case
 * classes as "testsuite" elements (type "testsuiteclass" or "testcaseclass"), single methods as
 * "testcase" elements (name, classname) inside a test case class element.
 */
public class SaveAndLoadConfigXML
{
	private final String fProjectName;
	private final String fFilePath;
	private final ContainerCheckedTreeViewer fTree;

	/**
	 * @param filePath the configuration file; a relative path is taken in the project's folder
	 */
	public SaveAndLoadConfigXML(String projectName, String filePath, ContainerCheckedTreeViewer tree)
	{
		fProjectName = projectName;
		fFilePath = filePath;
		fTree = tree;
	}

	private File getFile()
	{
		// A relative path is resolved against the project's folder on disk, so the same setting
		// works wherever the workspace lies.
		IPath path = new Path(fFilePath);
		if (!path.isAbsolute())
		{
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(fProjectName);
			path = project.getLocation().append(path);
		}
		return path.toFile();
	}

	/**
	 * Writes the checked tests to the configuration file.
	 * 
	 * @param runName not used by the file format (kept for the callers)
	 * @param showMessage whether the user is told when the file cannot be written
	 */
	public void saveConfigurartionXMLData(String runName, boolean showMessage)
	{
		ArrayList<String> functions = new ArrayList<String>();
		ArrayList<String> suites = new ArrayList<String>();
		ArrayList<String> testCases = new ArrayList<String>();
		HashMap<String, HashSet<String>> methodsByClass = new HashMap<String, HashSet<String>>();
		FlexUnitUtil.getSelectionDetails(fTree, functions, suites, testCases, methodsByClass);

		File file = getFile();
		// Creates missing folders so the writer below can create the file; a file name with no
		// parent folder needs none.
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		PrintWriter out = null;
		try
		{
			// Written as UTF-8 whatever the platform's default encoding, so the file reads the
			// same on any system.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); //$NON-NLS-1$
			ApplicationCreationUtil.writeXMLConfigurationData(out, functions, testCases, suites, fProjectName);
		}
		catch (IOException e)
		{
			if (showMessage)
				MessageDialog.openError(fTree.getControl().getShell(), Messages.getString("FlexUnit.ConfigSaveMessageTitle"), //$NON-NLS-1$
						Messages.format("FlexUnit.ConfigSaveFailed", file.getPath())); //$NON-NLS-1$
		}
		finally
		{
			// Runs whether writing succeeded or not, so the file is never left open.
			FlexUnitUtil.closeStreamIgnoringException(out);
		}
	}

	/**
	 * Checks in the tree the tests the configuration file names.
	 * 
	 * @param showMessage whether the user is told about tests of the file the tree does not have
	 */
	public void loadConfigurationXML(IProject project, boolean showMessage)
	{
		Set<String> wholeClasses = new HashSet<String>();
		Set<String> methods = new HashSet<String>();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are turned off so parsing a configuration file reads nothing but
			// that file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			Element root = factory.newDocumentBuilder().parse(getFile()).getDocumentElement();
			NodeList suites = root.getElementsByTagName("testsuite"); //$NON-NLS-1$
			for (int i = 0; i < suites.getLength(); i++)
			{
				Element suite = (Element)suites.item(i);
				// A typed suite element with no testcase inside stands for a whole class. A test
				// case class element that lists testcase children stands only for those methods,
				// which the next loop collects.
				if (suite.getAttribute("type").length() > 0 && suite.getElementsByTagName("testcase").getLength() == 0) //$NON-NLS-1$ //$NON-NLS-2$
					wholeClasses.add(normalize(suite.getAttribute("name"))); //$NON-NLS-1$
			}
			// getElementsByTagName searches all descendants, so testcase elements are found at any
			// depth.
			NodeList cases = root.getElementsByTagName("testcase"); //$NON-NLS-1$
			for (int i = 0; i < cases.getLength(); i++)
			{
				Element testcase = (Element)cases.item(i);
				// Keys are "class:method", the same form built for tree methods below, so the two
				// can be compared.
				methods.add(normalize(testcase.getAttribute("classname")) + ":" + testcase.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		catch (Exception e)
		{
			if (showMessage)
				MessageDialog.openError(fTree.getControl().getShell(), Messages.getString("FlexUnit.ConfigLoadMessageTitle"), //$NON-NLS-1$
						Messages.format("FlexUnit.ConfigLoadFailed", fFilePath)); //$NON-NLS-1$
			// On any read or parse error the tree keeps its current checks.
			return;
		}

		// Clears every check first, so afterwards only the tests the file names are checked.
		fTree.setCheckedElements(new Object[0]);
		Set<String> found = new HashSet<String>();
		ITreeContentProvider content = (ITreeContentProvider)fTree.getContentProvider();
		// The tree has three levels above the methods: top elements, their children, then classes;
		// other nodes at the class level are skipped.
		for (Object packageNode : content.getElements(fTree.getInput()))
		{
			for (Object level : content.getChildren(packageNode))
			{
				for (Object classNode : content.getChildren(level))
				{
					if (!(classNode instanceof IClassDefinition))
						continue;
					String className = normalize(FlexUnitUtil.getClassNameInrequiredFormat((IClassDefinition)classNode));
					if (wholeClasses.contains(className))
					{
						fTree.setChecked(classNode, true);
						found.add(className);
						// Checking the class in a ContainerCheckedTreeViewer also checks all its
						// children, so its methods need not be matched one by one.
						continue;
					}
					for (Object method : content.getChildren(classNode))
					{
						if (!(method instanceof IFunctionDefinition))
							continue;
						String methodName;
						// The base name is read under the code model's lock object.
						synchronized (CMFactory.getLockObject())
						{
							methodName = className + ":" + ((IFunctionDefinition)method).getBaseName(); //$NON-NLS-1$
						}
						if (methods.contains(methodName))
						{
							fTree.setChecked(method, true);
							found.add(methodName);
						}
					}
				}
			}
		}

		// Names from the file that matched nothing in the tree. For example, a file naming A and
		// B:testX, with only A in the tree, reports [B:testX].
		Set<String> missing = new HashSet<String>(wholeClasses);
		missing.addAll(methods);
		missing.removeAll(found);
		if (showMessage && !missing.isEmpty())
			MessageDialog.openWarning(fTree.getControl().getShell(), Messages.getString("FlexUnit.ConfigLoadMessageTitle"), //$NON-NLS-1$
					Messages.format("FlexUnit.ConfigLoadMissing", missing.toString())); //$NON-NLS-1$
	}

	/**
	 * @return the class name without a leading ":" (the default package)
	 */
	private static String normalize(String className)
	{
		// ":Foo" becomes "Foo"; "pkg:Foo" stays as it is.
		return className.startsWith(":") ? className.substring(1) : className; //$NON-NLS-1$
	}
}
