package com.adobe.flexide.fcproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexide.fcproject.FCPropertiesInfo.FCPropertyInfo;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.metadata.IMetaTagAttribute;
import org.apache.flex.compiler.tree.metadata.IStyleTagNode;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * The design-tool compatibility check judges the values written for properties and styles
 * against what the code model declares for them: the value type, the allowed range from the
 * Inspectable and Style metadata, and for currentState the states the component declares.
 */
class FCPropertyRulesTest
{
	/** An object of the given interfaces answering the named methods, and null or false otherwise. */
	private static Object object(Map<String, Object> answers, Class<?>... types)
	{
		return Proxy.newProxyInstance(FCPropertyRulesTest.class.getClassLoader(), types, (proxy, method, args) -> {
			if (method.getName().equals("equals"))
				return proxy == args[0];
			if (method.getName().equals("hashCode"))
				return System.identityHashCode(proxy);
			Object answer = answers.get(method.getName());
			if (answer instanceof Map && args != null && args.length == 1)
				return ((Map<?, ?>) answer).get(args[0]);
			if (answer == null && method.getReturnType() == boolean.class)
				return false;
			return answer;
		});
	}

	private static Map<String, Object> answers(Object... pairs)
	{
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	/** A component of a plain class whose only known property is the given one. */
	private static IPropertyHolder holder(ITagAttribute property, Class<?>... moreTypes)
	{
		Class<?>[] types = Arrays.copyOf(moreTypes, moreTypes.length + 1);
		types[moreTypes.length] = IPropertyHolder.class;
		return (IPropertyHolder) object(answers("getPropertyInfo", answers(property.getName(), property),
				"getAsClass", "app.Card"), types);
	}

	@Test
	void anInspectablePropertyGetsItsShortTypeAndItsMetadataRange()
	{
		IVariableDefinition variable = (IVariableDefinition) object(
				answers("getTypeAsDisplayString", "mx.core.UIComponent"), IVariableDefinition.class);
		IMetaTag inspectable = (IMetaTag) object(answers("getAttributeValue",
				answers("minValue", "2", "maxValueExclusive", "9")), IMetaTag.class);
		ITagAttribute property = (ITagAttribute) object(answers("getName", "cornerSize", "getInspectable", variable,
				"getMetaTag", inspectable), ITagInspectableAttribute.class);

		FCPropertyInfo info = FCPropertiesInfo.getPropertyInfo(holder(property), "cornerSize");

		assertEquals(FCPropertyInfo.PropertyType.Property, info.getPropertyType());
		assertEquals("UIComponent", info.getValueType());
		assertEquals("2", info.getMinValue().getLeft());
		assertEquals(Boolean.TRUE, info.getMinValue().getRight());
		assertEquals("9", info.getMaxValue().getLeft());
		assertEquals(Boolean.FALSE, info.getMaxValue().getRight());
	}

	@Test
	void aStyleGetsItsDeclaredTypeAndTheRangeOfItsStyleMetadata()
	{
		IStyleTagNode tag = (IStyleTagNode) object(answers("getAttributeValue",
				answers("minValueExclusive", "0", "maxValue", "72")), IStyleTagNode.class);
		IStyleDefinition style = (IStyleDefinition) object(answers("getTypeAsDisplayString", "Number",
				"getNode", tag), IStyleDefinition.class);
		ITagAttribute property = (ITagAttribute) object(answers("getName", "fontSize", "getStyleTag", style),
				ITagStyleAttribute.class);

		FCPropertyInfo info = FCPropertiesInfo.getPropertyInfo(holder(property), "fontSize");

		assertEquals(FCPropertyInfo.PropertyType.Style, info.getPropertyType());
		assertEquals("Number", info.getValueType());
		assertEquals("0", info.getMinValue().getLeft());
		assertEquals(Boolean.FALSE, info.getMinValue().getRight());
		assertEquals("72", info.getMaxValue().getLeft());
		assertEquals(Boolean.TRUE, info.getMaxValue().getRight());
	}

	@Test
	void withoutRangeMetadataThereIsNoRange()
	{
		IStyleTagNode tag = (IStyleTagNode) object(answers(), IStyleTagNode.class);
		IStyleDefinition style = (IStyleDefinition) object(answers("getTypeAsDisplayString", "uint",
				"getNode", tag), IStyleDefinition.class);
		ITagAttribute property = (ITagAttribute) object(answers("getName", "color", "getStyleTag", style),
				ITagStyleAttribute.class);

		FCPropertyInfo info = FCPropertiesInfo.getPropertyInfo(holder(property), "color");

		assertEquals("uint", info.getValueType());
		assertNull(info.getMinValue());
		assertNull(info.getMaxValue());
	}

	@Test
	void theStatesOfAComponentAreTheOnesItsClassDeclaresInDeclaredOrder()
	{
		IMetaTagAttribute[] states = new IMetaTagAttribute[3];
		String[] names = { "normal", "hovered", "selected" };
		for (int i = 0; i < names.length; i++)
			states[i] = (IMetaTagAttribute) object(answers("getValue", names[i]), IMetaTagAttribute.class);
		IMetaTag statesTag = (IMetaTag) object(answers("getAllAttributes", states), IMetaTag.class);
		IClassDefinition cardClass = (IClassDefinition) object(answers("getMetaTagsByName",
				answers("States", new IMetaTag[] { statesTag })), IClassDefinition.class);
		ITagAttribute currentState = (ITagAttribute) object(answers("getName", "currentState"),
				ITagInspectableAttribute.class);
		IPropertyHolder card = (IPropertyHolder) object(answers("getPropertyInfo",
				answers("currentState", currentState), "getCodeModelClass", cardClass, "getAsClass", "app.Card"),
				IPropertyHolder.class, IComponentInstance.class);

		FCPropertyInfo info = FCPropertiesInfo.getPropertyInfo(card, "currentState");

		assertEquals(Arrays.asList("normal", "hovered", "selected"), info.getValues());
	}

	@Test
	void anUnknownPropertyHasNoInformation()
	{
		ITagAttribute property = (ITagAttribute) object(answers("getName", "x"), ITagInspectableAttribute.class);

		assertNull(FCPropertiesInfo.getPropertyInfo(holder(property), "fontWeight"));
	}

	/** An asset file such as src/assets/logo.png has a path the check accepts on every platform. */
	@Test
	void anAssetFileWithOneExtensionHasAValidCrossPlatformPath()
	{
		assertTrue(FCFilenames.isValidXPlatformPath(new Path("src/assets/logo.png"), null, true, false));
	}
}
