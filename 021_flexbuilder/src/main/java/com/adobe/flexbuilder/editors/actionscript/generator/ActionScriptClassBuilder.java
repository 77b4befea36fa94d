/*
 * Generates the ActionScript source text for a new class from an ActionScriptClassModel,
 * optionally with a constructor stub that forwards to the superclass constructor and with stubs
 * for the functions of the implemented interfaces. The constructor resolves the superclass through
 * the project's class-name index, queuing its import and a short-name mapping that outputElement
 * later uses for the extends clause. outputElement writes the class body into a separate buffer
 * first, because createStubFunction adds imports for argument and return types while stubs are
 * produced. Only then are the imports written, followed by the body. Code-model lookups run while
 * holding the CMFactory lock object.
 */
package com.adobe.flexbuilder.editors.actionscript.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter.ClassificationValue;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.actionscript.ui.wizards.ASMessages;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import java.util.HashSet;
import java.util.Iterator;

public class ActionScriptClassBuilder extends ActionScriptElementBuilder
{
	protected ActionScriptClassModel classModel;

	/**
	 * Names of functions already stubbed, with getters and setters keyed as "get x" and "set x".
	 * It is shared by the constructor stub and all interface stubs, so a function declared by two
	 * interfaces is written only once.
	 */
	protected HashSet fFunctionSet = new HashSet();

	public ActionScriptClassBuilder(ActionScriptClassModel model)
	{
		super(model);
		classModel = model;
		// A null superclass name skips resolution; the model's default is the empty string, which
		// does reach setSuperClass but resolves to nothing in getIClass.
		if (model.getSuperClassName() != null)
		{
			setSuperClass(model.getSuperClassName());

		}		
		// The stub comment is only set when the model both allows comments (a superclass or an
		// interface is present) and has them turned on; createStubFunction writes fFunctionComment
		// whenever it is non-empty.
		if (classModel.isGenerateCommentsEnabled() && classModel.isGenerateComments())
		{
			setFunctionComment(ASMessages.getString("NewActionScriptClassWizard.FunctionComment"));
		}
	}

	/**
	 * Resolves the superclass and, when found, queues its import if it lives in another named
	 * package and registers the name so getReducedName can shorten it. An unresolved superclass
	 * gets no reduced-name entry.
	 */
	private void setSuperClass(String name)
	{
		// Add import declaration and register name so we can refer to short name only
		synchronized (CMFactory.getLockObject())
		{
			IClass superClass = getIClass(name, classModel.getPackageName());
			if (superClass != null)
			{
				String superPackageName = superClass.getPackageName();
				// Add import if we are not in default package, and superclass is not in same
				// package
				if (superPackageName.length() > 0 && !superPackageName.equals(classModel.getPackageName()))
				{
					fImports.add(superClass.getQualifiedName());
				}
				registerName(name);
			}
		}
	}

	/**
	 * Example: class Foo in package b extending a.Bar produces "import a.Bar;" followed by "public
	 * class Foo extends Bar" and the brace block holding the stubs.
	 */
	protected void outputElement(StringBuffer out, int depth)
	{
		StringBuffer block = new StringBuffer();

		block.append(getTabs(depth));

		outputModifiers(block);

		block.append("class ").append(classModel.getElementName());

		// The extends clause uses the reduced name registered by setSuperClass, so Bar rather than
		// a.Bar, unless another registered type shares the short name.
		if (classModel.getSuperClassName() != null && classModel.getSuperClassName().length() > 0)
		{
			block.append(" extends ").append(getReducedName(classModel.getSuperClassName()));
		}

		if (classModel.getInterfaceNames() != null && classModel.getInterfaceNames().length > 0)
		{
			block.append(" implements ");
			outputInterfaceList(block);
		}

		block.append(newLine).append(getTabs(depth)).append(openBrace(depth)).append(newLine);

		// The constructor stub is produced before the interface stubs, so if an interface declares
		// a function with the class's own name, the constructor claims that name in fFunctionSet
		// first.
		if (classModel.isGenerateConstructors())
		{
			outputConstructorStub(block, depth + 1);
		}
		if (classModel.isGenerateInterfaces())
		{
			outputInterfaceStubs(block, depth + 1);
		}

		// The closing brace gets no line break here; outputPackage adds one before the package's
		// closing brace.
		block.append(getTabs(depth)).append("}");

		outputImports(out, depth);
		out.append(block);
	}

	/**
	 * Adds the class-only modifiers after the visibility keyword, e.g. "public dynamic final ".
	 */
	protected void outputModifiers(StringBuffer out)
	{
		out.append(classModel.getVisibility().getKeyword()).append(" ");
		if (classModel.isDynamic())
		{
			out.append("dynamic ");
		}
		if (classModel.isFinal())
		{
			out.append("final ");
		}
	}

	/**
	 * When the superclass resolves and declares a function named after itself, that constructor's
	 * signature is copied with a super(...) call passing every argument. Otherwise an
	 * argument-less constructor calling super() is written. Nothing is written when the superclass
	 * name is null.
	 */
	protected void outputConstructorStub(StringBuffer out, int depth)
	{
		if (classModel.getSuperClassName() != null)
		{
			// We have a superclass
			synchronized (CMFactory.getLockObject())
			{
				IClass superClass = getIClass(classModel.getSuperClassName(), classModel.getPackageName());
				if (superClass != null)
				{
					// The superclass constructor is found as the function member whose name equals
					// the superclass's own short name.
					IDefinition memberByName = superClass.getMemberByName(superClass.getName(), ASDefinitionFilter.createAllFunctionsFilter((IASNode) superClass));
					if (memberByName != null && memberByName instanceof IFunction)
					{
						createStubFunction(out, classModel.getElementName(), (IFunction) memberByName, true, depth, true);
						return;
					}
				}
			}
			// Empty constructor
			// THIS TEXT SHOULD BE TABBED AS FOLLOWS:
			// TAB0 - TAB1{NEWLINE TAB1 - TAB2super(); NEWLINE TAB0}NEWLINE

			// TAB0
			out.append(getTabs(depth)).append("public function ").append(classModel.getElementName()).append("()").append(newLine);

			// TAB1 {
			out.append(getTabs(depth + 1)).append("{").append(newLine);

			// TAB1 +super();NEWLINE
			depth++;

			// This path checks isGenerateComments as well as the comment text; createStubFunction
			// checks only the text.
			if (classModel.isGenerateComments() && fFunctionComment != null && fFunctionComment.length() > 0)
			{
				out.append(getTabs(depth)).append(fFunctionComment).append(newLine);
			}

			out.append(getTabs(depth)).append("super();").append(newLine);

			// TAB0
			depth--;
			// The trailing blank line separates the constructor from the stubs that follow.
			out.append(getTabs(depth)).append("}").append(newLine).append(newLine);
		}
	}

	/**
	 * Returns null when no Eclipse project is set, when no code-model project or class index
	 * exists, or when the name is empty. A dotted name is looked up exactly. A short name prefers
	 * a match in packageName or in the default package and otherwise takes the first match.
	 * Example: short name Foo with matches p.Foo and q.Foo gives q.Foo for package q and p.Foo for
	 * package r.
	 */
	protected IClass getIClass(String className, String packageName)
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
		IClassNameIndex cIndex = (IClassNameIndex) projectFor.getIndex("className");
		if (cIndex == null)
		{
			return null;
		}
		if (className.indexOf(".") != -1)
		{
			// Qualified name
			return cIndex.getByQualifiedName(className);
		}
		else if (className.length() > 0)
		{
			// Find first match
			IClass[] matching = cIndex.getByShortName(className);
			if (matching.length == 0)
			{
				return null;
			}
			else
			{
				for (int i = 0; i < matching.length; i++)
				{
					// return first match that is in the same package, or default package
					if (matching[i].getPackageName().equals(packageName) || matching[i].getPackageName().equals(""))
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

	protected void outputInterfaceStubs(StringBuffer out, int depth)
	{
		{
			// Nothing is stubbed without interface names or an Eclipse project, since the
			// code-model project is derived from the Eclipse project.
			if (classModel.getInterfaceNames() == null || classModel.getEclipseProject() == null)
			{
				return;
			}
			String[] interfaces = classModel.getInterfaceNames();
			for (int i = 0; i < interfaces.length; i++)
			{
				String intf = interfaces[i];
				synchronized (CMFactory.getLockObject())
				{
					IProject project = EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false);
					assert(project != null) : "Builder was passed an Eclipse project that could not be mapped to a code model project";
					if (project == null)
					{
						return;
					}
					// Get interface definition
					IInterfaceNameIndex index = (IInterfaceNameIndex) project.getIndex("interface");
					// Interfaces are looked up here only by qualified name, unlike addInterface; a
					// name this lookup does not find is passed over by continue and produces no
					// stubs.
					IInterface iNode = index.getByQualifiedName(intf);
					if (iNode == null)
					{
						continue;
					}
					
					// Members are collected with an inherited-member filter restricted to
					// functions; implicit and cast functions are then excluded before stubbing.
					ASDefinitionFilter filter = ASDefinitionFilter.createInheritedMemberFilter(iNode,
							ClassificationValue.FUNCTIONS, false);
					IDefinition[] memberMethods = iNode.getAllMembers(filter);
					for (int j = 0; j < memberMethods.length; j++)
					{
						if (memberMethods[j] instanceof IFunction && !((IFunction) memberMethods[j]).isImplicit() && !((IFunction) memberMethods[j]).isCastFunction()) 
						{
							// Interface stubs never forward to super and are always given public,
							// in addition to any modifiers the declaration carries.
							createStubFunction(out, memberMethods[j].getName(), (IFunction) memberMethods[j], false, depth, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes one function stub in this order: modifiers, "function", the name with its get/set
	 * prefix, the typed argument list with defaults, the return type, and a body that either
	 * forwards to super or returns a default value. Argument and return types from other named
	 * packages are added to fImports. Nothing is written when the prefixed name is already in
	 * fFunctionSet.
	 */
	private void createStubFunction(StringBuffer buffer, String name, IFunction node, boolean includeSuper, int depth, boolean alwaysPublic)
	{
		// Adjust name to account for getters and setters
		String functionName;
		if (node.isGetter())
		{
			functionName = "get " + name;
		}
		else if (node.isSetter())
		{
			functionName = "set " + name;
		}
		else
		{
			functionName = "" + name;
		}

		// Don't create duplicate definitions if we have already created it
		if (fFunctionSet.contains(functionName))
		{
			return;
		}

		// Add the definition to the set of definitions we have already defined
		fFunctionSet.add(functionName);

		// Stub function body:
		/*
		 * MODIfIERS function functionname(args) { super.functionname(); }
		 */

		buffer.append(getTabs(depth));

		// MODIFIERS
		Iterator iter = ActionScriptClassModel.MethodModifier.getTypes().iterator();

		// Modifiers are emitted in MethodModifier registration order: static, final, override,
		// private, internal, protected, public. With alwaysPublic, public is appended even when
		// the declaration lacks it.
		while (iter.hasNext())
		{
			ActionScriptClassModel.MethodModifier modifier = (ActionScriptClassModel.MethodModifier) iter.next();
			if (node.hasModifier(modifier.getKeyword()))
			{
				buffer.append(modifier.getKeyword()).append(" ");
			}
			else
			{
				if (alwaysPublic && modifier == ActionScriptClassModel.MethodModifier.PUBLIC)
				{
					buffer.append(modifier.getKeyword()).append(" ");
				}
			}
		}

		// FUNCTION FUNCTION NAME
		buffer.append("function ").append(functionName).append("(");

		// ARGS
		IVariable[] arguments = node.getArguments();
		ASDefinitionCache cache = new ASDefinitionCache();
		for (int i = 0; i < arguments.length; i++)
		{
			// A separate resolution with a fresh cache is used only to decide imports; the shared
			// cache below produces the type name that is written.
			if (classModel.getEclipseProject() != null)
			{
				IProject project = EditorUtility.getProjectForEclipseProject(classModel.getEclipseProject(), false);
				assert(project != null) : "Builder was passed an Eclipse project that could not be mapped to a code model project";
				if (project == null)
				{
					break;
				}
				IDefinition argumentType = arguments[i].resolveVariableType(new ASDefinitionCache());
				if (argumentType != null)
				{
					String packageName = argumentType.getPackageName();
					// Example: an argument of type a.b.Point in a class of package c adds the
					// import a.b.Point; a type in package c or in the default package adds
					// nothing.
					if (packageName != null && packageName.length() > 0 && !packageName.equals(classModel.getPackageName()))
					{
						addImport(argumentType.getQualifiedName());
					}

				}
			}
			IType variableType = arguments[i].resolveVariableType(cache);
			// Falls back to the declared type text when resolution fails.
			String variableTypeString = (variableType != null) ? variableType.getName() : arguments[i].getVariableType();
			String defaultValueString = "";
			// Default values come only from ArgumentNode arguments; e.g. an argument n of type int
			// defaulting to 5 is written as n:int=5.
			if (arguments[i] instanceof com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode )
			{
				String defaultValue = ((com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode )arguments[i]).getDefaultValue();
				if (defaultValue != null ) {
					defaultValueString = "=" + defaultValue;
				}
				
			}
			// A rest parameter is written as ...name, with no type annotation.
			if (variableTypeString.equals("..."))
			{
				// Special case for variable arguments "..."
				buffer.append("..." + arguments[i].getName());
			}
			else
			{
				buffer.append(arguments[i].getName() + ":" + variableTypeString + defaultValueString);
			}
			if (i + 1 < arguments.length)
			{
				buffer.append(listComma());
			}
		}

		buffer.append(")");

		String returnTypeString = "";
		// Constructors get no return type, so returnTypeString stays empty for them.
		if (!node.isConstructor())
		{
			/**
			 * Return type
			 */
			IType returnType = node.resolveReturnType(new ASDefinitionCache());
			returnTypeString = (returnType != null) ? returnType.getName() : node.getReturnType();
			// An empty declared return type writes no annotation.
			if (returnTypeString.length() > 0)
			{
				buffer.append(":" + returnTypeString);
			}
			if (returnType != null)
			{
				String packageName = returnType.getPackageName();
				// Add import if we are not in default package, and return type is not in same
				// package
				if (packageName != null && packageName.length() > 0 && !packageName.equals(classModel.getPackageName()))
				{
					addImport(returnType.getQualifiedName());
				}

			}
		}
		// TAB0
		buffer.append(newLine).append(getTabs(depth)).append("{").append(newLine);

		// super.functionName(args);
		depth++;

		// The comment is written whenever it is set, regardless of isGenerateComments.
		if (fFunctionComment != null && fFunctionComment.length() > 0)
		{
			buffer.append(getTabs(depth)).append(fFunctionComment).append(newLine);
		}

		// Forwarding bodies pass the arguments by name in their original order, e.g. "return
		// super.draw(x, y);" for a method or "super(x, y);" for a constructor.
		if (includeSuper)
		{
			buffer.append(getTabs(depth));
			if (!node.isConstructor())
			{
				buffer.append("return super." + node.getName() + "(");
			} else
			{
				buffer.append("super(");
			}
			for (int i = 0; i < arguments.length; i++)
			{
				buffer.append(arguments[i].getName());
				if (i + 1 < arguments.length)
				{
					buffer.append(", ");
				}
			}
			buffer.append(");").append(newLine);
		}
		else if (returnTypeString.length() > 0)
		{
			if (fNumberSet.contains(returnTypeString))
			{
				buffer.append(getTabs(depth));
				buffer.append("return " + INT_VALUE + ";").append(newLine);
			}
			else if (fBooleanSet.contains(returnTypeString))
			{
				buffer.append(getTabs(depth));
				buffer.append("return " + BOOL_VALUE + ";").append(newLine);
			}
			else if (!returnTypeString.equals(VOID_VALUE))
			{
				buffer.append(getTabs(depth));
				buffer.append("return " + NULL_VALUE + ";").append(newLine);
			}
		}
		else
		{
			// With no return type at all, an empty line keeps the braces apart.
			buffer.append(newLine);
		}

		depth--;
		buffer.append(getTabs(depth)).append("}");
		// The closing brace is followed by a line holding only indentation, which separates
		// consecutive stubs.
		buffer.append(newLine).append(getTabs(depth)).append(newLine);
	}
}
