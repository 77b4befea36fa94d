package com.adobe.flexbuilder.ajaxbridge.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import org.junit.jupiter.api.Test;

/**
 * J154: the JavaScript bridge is generated for the classes and members picked in the bridge dialog.
 * The picked code-model definitions become typed tree nodes (class, function, variable, getter and
 * setter names), are grouped by class, and each function gets the parameter list and return kind of
 * its generated JavaScript counterpart.
 */
class BridgeSelectionRulesTest
{
	private static <T extends IDefinition> T definition(Class<T> type, String name, Map<String, Object> answers)
	{
		final Map<String, Object> all = new HashMap<String, Object>(answers);
		all.put("getBaseName", name);
		return type.cast(Proxy.newProxyInstance(BridgeSelectionRulesTest.class.getClassLoader(), new Class<?>[] { type },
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

	private final SClass shape = new SClass(definition(IClassDefinition.class, "Shape"), null);

	@Test
	void pickedDefinitionsBecomeClassFunctionAndVariableNodes()
	{
		SFunction draw = new SFunction(function("draw", "public function draw():void"), shape);
		SVariable color = new SVariable(definition(IVariableDefinition.class, "color"), shape);

		assertTrue(shape.isClass());
		assertEquals("Shape", shape.getName());
		assertTrue(draw.isFunction());
		assertFalse(draw.isVariable());
		assertTrue(color.isVariable());
		assertFalse(color.isFunction());
		assertEquals("color", color.getName());
	}

	@Test
	void gettersAndSettersAreNamedLikeTheirJavaScriptAccessors()
	{
		SFunction getter = new SFunction(definition(IGetterDefinition.class, "width"), shape);
		SFunction setter = new SFunction(definition(ISetterDefinition.class, "width"), shape);

		assertEquals("getWidth", getter.getName());
		assertTrue(getter.isGetter());
		assertFalse(getter.isSetter());
		assertEquals("setWidth", setter.getName());
		assertTrue(setter.isSetter());

		GeneratorAdapter adapter = new GeneratorAdapter(Arrays.<SAbstractNode> asList(getter, setter));
		assertTrue(adapter.hasReturnValue(getter));
		assertFalse(adapter.hasReturnValue(setter));
	}

	@Test
	void aFunctionReturnsAValueUnlessItsTypeIsVoid()
	{
		GeneratorAdapter adapter = new GeneratorAdapter(Arrays.<SAbstractNode> asList());
		SFunction area = new SFunction(function("area", "public function area(scale:Number):Number"), shape);
		SFunction draw = new SFunction(function("draw", "public function draw():void"), shape);

		assertTrue(adapter.hasReturnValue(area));
		assertFalse(adapter.hasReturnValue(draw));
		assertFalse(adapter.hasReturnValue(new SVariable(definition(IVariableDefinition.class, "color"), shape)));
	}

	@Test
	void parametersAreNamedAfterTheirTypesAndNumberedWhenTypesRepeat()
	{
		GeneratorAdapter adapter = new GeneratorAdapter(Arrays.<SAbstractNode> asList());

		assertEquals("argInt1, argString, argInt2",
				adapter.obtainParameters(new SFunction(function("move", "", "int", "String", "int"), shape)));
		assertEquals("arg1, arg2", adapter.obtainParameters(new SFunction(function("apply", "", "*", "*"), shape)));
		assertEquals("", adapter.obtainParameters(new SFunction(function("draw", ""), shape)));
		assertEquals(null, adapter.obtainParameters(new SVariable(definition(IVariableDefinition.class, "color"), shape)));
	}

	@Test
	void pickedMembersAreGroupedByTheirClassInPickOrder()
	{
		SClass circle = new SClass(definition(IClassDefinition.class, "Circle"), null);
		SFunction draw = new SFunction(function("draw", "public function draw():void"), shape);
		SVariable radius = new SVariable(definition(IVariableDefinition.class, "radius"), circle);
		SVariable color = new SVariable(definition(IVariableDefinition.class, "color"), shape);

		Map<SAbstractNode, List<SAbstractNode>> byClass = new GeneratorAdapter(
				Arrays.<SAbstractNode> asList(draw, shape, radius, color)).groupMembersByClass();

		assertEquals(2, byClass.size());
		assertEquals(Arrays.asList(draw, color), byClass.get(shape));
		assertEquals(Arrays.asList(radius), byClass.get(circle));
		assertSame(null, new GeneratorAdapter(Arrays.<SAbstractNode> asList(
				new SVariable(definition(IVariableDefinition.class, "orphan"), null))).groupMembersByClass());
	}
}
