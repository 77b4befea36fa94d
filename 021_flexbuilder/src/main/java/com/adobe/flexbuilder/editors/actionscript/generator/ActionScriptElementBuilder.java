/*
 * Abstract base for source generators. It wraps the element text produced by a subclass's
 * outputElement in a package block, collects imports, and maps type names to the shortest
 * unambiguous form for the generated code. The constructor resolves each interface named by the
 * model through the project's interface index, queuing imports and registering names so that
 * outputInterfaceList can write reduced names later. toActionScriptElement is the entry point: it
 * calls outputPackage, which calls outputElement. Indentation repeats the indent string from
 * FlexProjectCore once per depth level.
 */
package com.adobe.flexbuilder.editors.actionscript.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class ActionScriptElementBuilder
{
	protected static final String INT_VALUE = "0"; //$NON-NLS-1$

	protected static final String BOOL_VALUE = "false"; //$NON-NLS-1$

	protected static final String NULL_VALUE = "null"; //$NON-NLS-1$

	protected static final String VOID_VALUE = "void"; //$NON-NLS-1$

	/**
	 * Return types whose default stub return is 0; fBooleanSet holds the types that return false.
	 */
	protected static HashSet fNumberSet = new HashSet();

	protected static HashSet fBooleanSet = new HashSet();

	static
	{
		fNumberSet.add("int"); //$NON-NLS-1$
		fNumberSet.add("uint"); //$NON-NLS-1$
		fNumberSet.add("Number"); //$NON-NLS-1$

		fBooleanSet.add("Boolean"); //$NON-NLS-1$
	}

	protected ActionScriptElementModel model;

	/**
	 * Fully qualified names to import. Being a set, each import is written once, in HashSet
	 * iteration order, which is unspecified.
	 */
	protected HashSet fImports = new HashSet();

	protected String fFunctionComment;

	/**
	 * The platform line separator, or "\n" when the property is absent.
	 */
	protected final String newLine = System.getProperty("line.separator", "\n"); //$NON-NLS-2$//$NON-NLS-1$

	public ActionScriptElementBuilder(ActionScriptElementModel model)
	{
		super();
		this.model = model;

		// Add interfaces that we want to implement
		String[] interfaces = this.model.getInterfaceNames();
		for (int i = 0; i < interfaces.length; i++)
		{
			addInterface(interfaces[i], model.getPackageName());
		}
	}

	protected void addImport(String packageName)
	{
		fImports.add(packageName);
	}

	public void setFunctionComment(String comment)
	{
		fFunctionComment = comment;
	}

	/**
	 * An interface that resolves gets an import when it lives in a named package other than the
	 * model's, and its name is registered. One that does not resolve is mapped to itself, so
	 * getReducedName still returns the name as typed.
	 */
	private void addInterface(String name, String packageName)
	{
		{
			// Add import declaration and register name so we can refer to short name only
			synchronized (CMFactory.getLockObject())
			{
				IInterface inter = getIInterface(name, packageName);
				if (inter != null)
				{
					if (inter.getPackageName().length() > 0 && !inter.getPackageName().equals(model.getPackageName()))
					{
						fImports.add(inter.getQualifiedName());
					}
					registerName(name);
				}
				else
				{
					reducedNames.put(name, name);
				}
			}
		}
	}

	/**
	 * Maps each registered full name to the text written in code; shortNames maps each short name
	 * to the full name that claimed it first.
	 */
	private HashMap reducedNames = new HashMap();

	private HashMap shortNames = new HashMap();

	/**
	 * Example: registering a.Foo maps a.Foo to Foo. Registering b.Foo afterwards finds Foo in
	 * shortNames, so both a.Foo and b.Foo then map to themselves. Registering a.Foo a second time
	 * changes nothing.
	 */
	protected void registerName(String name)
	{
		String[] segments = name.split("\\."); //$NON-NLS-1$
		String shortName = segments[segments.length - 1];

		if (reducedNames.containsKey(name))
		{
			// fullName instance of two interfaces! Ignore second one - user
			// must have imported the package.
			return;
		}
		else if (shortNames.containsKey(shortName))
		{
			// conflicting shortName, leave full name for both
			reducedNames.put(shortNames.get(shortName), shortNames.get(shortName));
			reducedNames.put(name, name);
		}
		else
		{
			reducedNames.put(name, shortName);
			shortNames.put(shortName, name);
		}
	}

	/**
	 * Only names passed through registerName or addInterface have a mapping.
	 */
	protected String getReducedName(String name)
	{
		assert reducedNames.get(name) != null;
		return (String) reducedNames.get(name);
	}

	/**
	 * Uses the same lookup rules as getIClass: null without an Eclipse project, code-model
	 * project, index or name. A dotted name is looked up exactly; a short name prefers a match in
	 * packageName or the default package, else the first match.
	 */
	protected IInterface getIInterface(String name, String packageName)
	{
		if (model.getEclipseProject() == null)
		{
			return null;
		}
		IProject projectFor = CMFactory.getManager().getProjectFor(model.getEclipseProject());
		if (projectFor == null)
		{
			return null;
		}
		IInterfaceNameIndex iIndex = (IInterfaceNameIndex) projectFor.getIndex("interface");
		if (iIndex == null)
		{
			return null;
		}
		if (name.indexOf(".") != -1) //$NON-NLS-1$
		{
			// Qualified name
			return iIndex.getByQualifiedName(name);
		}
		else if (name.length() > 0)
		{
			// Find first match
			IInterface[] matching = iIndex.getByShortName(name);
			if (matching.length == 0)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < matching.length; i++)
				{
					// return first match that is in the same package, or default package
					if (matching[i].getPackageName().equals(packageName) || matching[i].getPackageName().equals("")) //$NON-NLS-1$
					{
						return matching[i];
					}
				}
				// return first match if we didn't find one in the given package
				return matching[0];
			}
		}
		else
		{
			return null;
		}
	}

	protected void outputInterfaceList(StringBuffer out)
	{
		String[] interfaces = model.getInterfaceNames();
		// Names are joined with listComma, e.g. "IFoo, IBar", with no separator after the last
		// one.
		for (int i = 0; i < interfaces.length; i++)
		{
			out.append(getReducedName(interfaces[i]));
			if (i < interfaces.length - 1)
			{
				out.append(listComma());
			}
		}
	}

	public String toActionScriptElement()
	{
		StringBuffer buffer = new StringBuffer();

		outputPackage(buffer, 0);
		return buffer.toString();
	}

	protected void outputModifiers(StringBuffer out)
	{
		out.append(model.getVisibility().getKeyword()).append(" "); //$NON-NLS-1$
	}

	protected void outputPackage(StringBuffer out, int depth)
	{
		out.append(getTabs(depth)).append("package"); //$NON-NLS-1$

		if (!isNullOrEmpty(model.getPackageName()))
		{
			out.append(" ").append(model.getPackageName()); //$NON-NLS-1$
		}
		// openBrace ignores depth, so the package brace follows on a new line with no indentation.
		out.append(newLine).append(openBrace(depth));

		outputElement(out, depth + 1);

		// Subclass output ends without a line break, so one is added before the closing package
		// brace.
		out.append(newLine).append(getTabs(depth)).append("}"); //$NON-NLS-1$
	}

	protected abstract void outputElement(StringBuffer out, int depth);

	protected boolean isNullOrEmpty(String s)
	{
		if (s == null)
		{
			return true;
		}
		else if (s.equals("")) //$NON-NLS-1$
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	protected String openBrace(int depth)
	{
		return "{"; //$NON-NLS-1$
	}

	protected String listComma()
	{
		return ", "; //$NON-NLS-1$
	}

	/**
	 * When called after the package header is written, out is already non-empty, so a blank line
	 * always follows the imports; a blank line precedes them only when there is at least one
	 * import.
	 */
	protected void outputImports(StringBuffer out, int depth)
	{
		Iterator imp = fImports.iterator();
		if (fImports.size() > 0)
		{
			out.append(newLine);
		}
		while (imp.hasNext())
		{
			out.append(getTabs(depth)).append("import ").append(imp.next()).append(";").append(newLine); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (out.length() > 0)
		{
			out.append(newLine);
		}
	}

	/**
	 * Example: depth 2 with a one-tab indent string gives two tabs; depth 0 or below gives the
	 * empty string.
	 */
	protected String getTabs(int depth)
	{
		String retVal = ""; //$NON-NLS-1$
		for (int i = 0; i < depth; i++)
		{
			retVal += FlexProjectCore.getDefault().getIndentString();
		}
		return retVal;
	}
}
