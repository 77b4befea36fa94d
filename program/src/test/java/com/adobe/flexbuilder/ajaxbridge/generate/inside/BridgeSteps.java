package com.adobe.flexbuilder.ajaxbridge.generate.inside;

import com.adobe.flexbuilder.ajaxbridge.generate.GeneratorAdapter;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.nodes.SClass;
import com.adobe.flexbuilder.ajaxbridge.nodes.SFunction;
import com.adobe.flexbuilder.ajaxbridge.nodes.SVariable;

import java.lang.reflect.Proxy;
import java.util.Arrays;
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

/**
 * The JavaScript bridge's nodes and generator rules over code-model definitions, worked out inside
 * the running program (see com.adobe.flexbuilder.ui.InProgram), where the compiler model runs.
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
