package com.adobe.flexbuilder.ajaxbridge.generate.inside;

import com.adobe.flexbuilder.ajaxbridge.CreateAjaxBridgeAction;
import com.adobe.flexbuilder.ajaxbridge.generate.GeneratorAdapter;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.nodes.SClass;
import com.adobe.flexbuilder.ajaxbridge.nodes.SFunction;
import com.adobe.flexbuilder.ajaxbridge.nodes.SVariable;
import com.adobe.flexbuilder.ajaxbridge.ui.MainDialog;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.ui.inside.Steps;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * The JavaScript bridge made from the project's popup menu, and the bridge's nodes and generator
 * rules over code-model definitions, worked out inside the running program (see
 * com.adobe.flexbuilder.ui.InProgram), where the compiler model runs.
 */
public final class BridgeSteps
{
	private BridgeSteps()
	{
	}

	private static <T extends IDefinition> T definition(Class<T> type, String name, Map<String, Object> answers)
	{
		final Map<String, Object> all = new HashMap<String, Object>(answers);
		all.put("getBaseName", name);
		return type.cast(Proxy.newProxyInstance(BridgeSteps.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					if (method.getName().equals("equals"))
						return proxy == args[0];
					if (method.getName().equals("hashCode"))
						return System.identityHashCode(proxy);
					if (method.getName().equals("toString"))
						return all.containsKey("toString") ? all.get("toString") : name;
					Object answer = all.get(method.getName());
					if (answer == null && method.getReturnType() == boolean.class)
						return false;
					return answer;
				}));
	}

	private static <T extends IDefinition> T definition(Class<T> type, String name)
	{
		return definition(type, name, new HashMap<String, Object>());
	}

	private static IFunctionDefinition function(String name, String signature, String... parameterTypes)
	{
		IParameterDefinition[] parameters = new IParameterDefinition[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++)
		{
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("getTypeAsDisplayString", parameterTypes[i]);
			parameters[i] = definition(IParameterDefinition.class, "p" + i, p);
		}
		Map<String, Object> f = new HashMap<String, Object>();
		f.put("getParameters", parameters);
		f.put("toString", signature);
		return definition(IFunctionDefinition.class, name, f);
	}

	/**
	 * Create Ajax Bridge (the project's popup menu, as plugin.xml contributes it) on the Flex
	 * project with the ActionScript classes (file name, text pairs), selected in the package
	 * explorer: the contribution's object class; whether it is offered on a plain project and on
	 * the project; in the dialog, OK's state and the status line with nothing picked, with the
	 * absolute folder, with the folder, then with the classes (by name) checked; whether OK closed
	 * it; then per class the files of its bridge folder, the text of its JavaScript proxy and of its
	 * helper application; then the project's applications.
	 */
	public static List<Object> createBridge(String projectName, String absoluteFolder, String folder, String[] classNames, String[] files)
			throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		for (int i = 0; i < files.length; i += 2)
			Steps.file(project, files[i], files[i + 1]);
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName + "Plain"); //$NON-NLS-1$
		if (!plain.exists())
		{
			plain.create(null);
			plain.open(null);
		}
		List<Object> seen = new ArrayList<Object>();
		IConfigurationElement contributed = null;
		for (IConfigurationElement c : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus")) //$NON-NLS-1$
			for (IConfigurationElement a : c.getChildren("action")) //$NON-NLS-1$
				if (CreateAjaxBridgeAction.class.getName().equals(a.getAttribute("class"))) //$NON-NLS-1$
				{
					contributed = a;
					seen.add(c.getAttribute("objectClass")); //$NON-NLS-1$
				}
		IObjectActionDelegate delegate = (IObjectActionDelegate) contributed.createExecutableExtension("class"); //$NON-NLS-1$
		IViewPart explorer = Steps.showView("com.adobe.flexbuilder.packageexplorer"); //$NON-NLS-1$
		IAction action = new Action()
		{
		};
		delegate.setActivePart(action, explorer);
		StringBuilder offered = new StringBuilder();
		for (IProject p : new IProject[] { plain, project })
		{
			((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(p));
			Steps.settle();
			delegate.selectionChanged(action, new StructuredSelection(p));
			offered.append(action.isEnabled()).append(' ');
		}
		seen.add(offered.toString().trim());
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		delegate.run(action);
		Steps.settle();
		MainDialog dialog = null;
		for (Shell shell : display.getShells())
			if (!before.contains(shell) && shell.getData() instanceof MainDialog)
				dialog = (MainDialog) shell.getData();
		if (dialog == null)
			return seen;
		Method button = Dialog.class.getDeclaredMethod("getButton", int.class); //$NON-NLS-1$
		button.setAccessible(true);
		Button ok = (Button) button.invoke(dialog, IDialogConstants.OK_ID);
		Text location = (Text) find(dialog.getShell(), Text.class);
		Tree tree = (Tree) find(dialog.getShell(), Tree.class);
		seen.add(ok.isEnabled() + " " + status(dialog.getShell())); //$NON-NLS-1$
		location.setText(absoluteFolder);
		seen.add(ok.isEnabled() + " " + status(dialog.getShell())); //$NON-NLS-1$
		location.setText(folder);
		seen.add(ok.isEnabled() + " " + status(dialog.getShell())); //$NON-NLS-1$
		((TreeViewer) tree.getData("wrapper")).expandAll(); //$NON-NLS-1$
		for (String name : classNames)
			for (TreeItem item : items(tree.getItems()))
				if (item.getText().equals(name) && ((SAbstractNode) item.getData()).isClass())
				{
					item.setChecked(true);
					Event check = new Event();
					check.item = item;
					check.detail = SWT.CHECK;
					tree.notifyListeners(SWT.Selection, check);
				}
		seen.add(ok.isEnabled() + " " + status(dialog.getShell())); //$NON-NLS-1$
		seen.add(String.valueOf(Steps.ok(dialog)));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		for (String name : classNames)
		{
			IFolder generated = project.getFolder(folder).getFolder(name);
			List<String> names = new ArrayList<String>();
			if (generated.exists())
				for (IResource r : generated.members())
					names.add(r.getName());
			Collections.sort(names);
			seen.add(names.toString());
			seen.add(Steps.read(generated.getFile(name + ".js"))); //$NON-NLS-1$
			seen.add(Steps.find(project, name + "Helper.mxml")); //$NON-NLS-1$
		}
		List<String> applications = new ArrayList<String>();
		for (IFile application : FlexProjectManager.getActionScriptOrFlexProject(project).getApplicationFiles())
			applications.add(application.getProjectRelativePath().toString());
		Collections.sort(applications);
		seen.add(applications.toString());
		return seen;
	}

	/**
	 * In the bridge dialog of the Flex project with the ActionScript class (file name, text
	 * pairs), the status line after typing the absolute folder, after checking and unchecking the
	 * class, and after typing on in the absolute folder; then Cancel.
	 */
	public static List<Object> retypeAbsoluteFolder(String projectName, String absoluteFolder, String longerFolder, String className,
			String[] files) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		for (int i = 0; i < files.length; i += 2)
			Steps.file(project, files[i], files[i + 1]);
		IViewPart explorer = Steps.showView("com.adobe.flexbuilder.packageexplorer"); //$NON-NLS-1$
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
		Steps.settle();
		IObjectActionDelegate delegate = new CreateAjaxBridgeAction();
		IAction action = new Action()
		{
		};
		delegate.setActivePart(action, explorer);
		delegate.selectionChanged(action, new StructuredSelection(project));
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		delegate.run(action);
		Steps.settle();
		MainDialog dialog = null;
		for (Shell shell : display.getShells())
			if (!before.contains(shell) && shell.getData() instanceof MainDialog)
				dialog = (MainDialog) shell.getData();
		List<Object> seen = new ArrayList<Object>();
		if (dialog == null)
			return seen;
		Text location = (Text) find(dialog.getShell(), Text.class);
		Tree tree = (Tree) find(dialog.getShell(), Tree.class);
		location.setText(absoluteFolder);
		seen.add(status(dialog.getShell()));
		((TreeViewer) tree.getData("wrapper")).expandAll(); //$NON-NLS-1$
		for (boolean checked : new boolean[] { true, false })
			for (TreeItem item : items(tree.getItems()))
				if (item.getText().equals(className) && ((SAbstractNode) item.getData()).isClass())
				{
					item.setChecked(checked);
					Event check = new Event();
					check.item = item;
					check.detail = SWT.CHECK;
					tree.notifyListeners(SWT.Selection, check);
				}
		seen.add(status(dialog.getShell()));
		location.setText(longerFolder);
		seen.add(status(dialog.getShell()));
		Method button = Dialog.class.getDeclaredMethod("getButton", int.class); //$NON-NLS-1$
		button.setAccessible(true);
		Steps.click((Button) button.invoke(dialog, IDialogConstants.CANCEL_ID));
		return seen;
	}

	/** The first control of the type in the composite (depth first). */
	private static Control find(Composite composite, Class<?> type)
	{
		for (Control c : composite.getChildren())
		{
			if (type.isInstance(c))
				return c;
			if (c instanceof Composite)
			{
				Control found = find((Composite) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The texts of the status line (its labels) of the dialog. */
	private static String status(Composite composite)
	{
		StringBuilder texts = new StringBuilder();
		for (Control c : composite.getChildren())
			if (c instanceof CLabel && ((CLabel) c).getText() != null)
				texts.append(((CLabel) c).getText());
			else if (c instanceof Composite)
				texts.append(status((Composite) c));
		return texts.toString();
	}

	private static List<TreeItem> items(TreeItem[] items)
	{
		List<TreeItem> all = new ArrayList<TreeItem>();
		for (TreeItem item : items)
		{
			all.add(item);
			all.addAll(items(item.getItems()));
		}
		return all;
	}

	private static final SClass SHAPE = new SClass(definition(IClassDefinition.class, "Shape"), null); //$NON-NLS-1$

	/** Class, function and variable nodes: kinds and names. */
	public static List<Object> nodes()
	{
		SFunction draw = new SFunction(function("draw", "public function draw():void"), SHAPE); //$NON-NLS-1$ //$NON-NLS-2$
		SVariable color = new SVariable(definition(IVariableDefinition.class, "color"), SHAPE); //$NON-NLS-1$
		return Arrays.<Object> asList(SHAPE.isClass(), SHAPE.getName(), draw.isFunction(), draw.isVariable(), color.isVariable(),
				color.isFunction(), color.getName());
	}

	/** Getter and setter nodes: names, kinds, whether they return a value. */
	public static List<Object> accessors()
	{
		SFunction getter = new SFunction(definition(IGetterDefinition.class, "width"), SHAPE); //$NON-NLS-1$
		SFunction setter = new SFunction(definition(ISetterDefinition.class, "width"), SHAPE); //$NON-NLS-1$
		GeneratorAdapter adapter = new GeneratorAdapter(Arrays.<SAbstractNode> asList(getter, setter));
		return Arrays.<Object> asList(getter.getName(), getter.isGetter(), getter.isSetter(), setter.getName(), setter.isSetter(),
				adapter.hasReturnValue(getter), adapter.hasReturnValue(setter));
	}

	/** Whether a Number function, a void function and a variable return a value. */
	public static List<Object> returns()
	{
		GeneratorAdapter adapter = new GeneratorAdapter(Arrays.<SAbstractNode> asList());
		return Arrays.<Object> asList(
				adapter.hasReturnValue(new SFunction(function("area", "public function area(scale:Number):Number"), SHAPE)), //$NON-NLS-1$ //$NON-NLS-2$
				adapter.hasReturnValue(new SFunction(function("draw", "public function draw():void"), SHAPE)), //$NON-NLS-1$ //$NON-NLS-2$
				adapter.hasReturnValue(new SVariable(definition(IVariableDefinition.class, "color"), SHAPE))); //$NON-NLS-1$
	}

	/** The generated parameter lists of functions and of a variable. */
	public static List<Object> parameters()
	{
		GeneratorAdapter adapter = new GeneratorAdapter(Arrays.<SAbstractNode> asList());
		return Arrays.<Object> asList(adapter.obtainParameters(new SFunction(function("move", "", "int", "String", "int"), SHAPE)), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				adapter.obtainParameters(new SFunction(function("apply", "", "*", "*"), SHAPE)), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				adapter.obtainParameters(new SFunction(function("draw", ""), SHAPE)), //$NON-NLS-1$ //$NON-NLS-2$
				String.valueOf(adapter.obtainParameters(new SVariable(definition(IVariableDefinition.class, "color"), SHAPE)))); //$NON-NLS-1$
	}

	/** Picked members grouped by class: the groups' names in order, then the grouping of a member without class. */
	public static List<Object> groups()
	{
		SClass circle = new SClass(definition(IClassDefinition.class, "Circle"), null); //$NON-NLS-1$
		SFunction draw = new SFunction(function("draw", "public function draw():void"), SHAPE); //$NON-NLS-1$ //$NON-NLS-2$
		SVariable radius = new SVariable(definition(IVariableDefinition.class, "radius"), circle); //$NON-NLS-1$
		SVariable color = new SVariable(definition(IVariableDefinition.class, "color"), SHAPE); //$NON-NLS-1$
		Map<SAbstractNode, List<SAbstractNode>> byClass = new GeneratorAdapter(
				Arrays.<SAbstractNode> asList(draw, SHAPE, radius, color)).groupMembersByClass();
		return Arrays.<Object> asList(byClass.size(), byClass.get(SHAPE).equals(Arrays.asList(draw, color)),
				byClass.get(circle).equals(Arrays.asList(radius)), String.valueOf(new GeneratorAdapter(Arrays.<SAbstractNode> asList(
						new SVariable(definition(IVariableDefinition.class, "orphan"), null))).groupMembersByClass())); //$NON-NLS-1$
	}
}
