package com.adobe.flexbuilder.project.asn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The licence check stays in force. It runs when the UI plug-in starts (on demand, in the
 * program's platform, see RunningProgram) and the licence manager refuses: premium features stay
 * off, no product has a key, and a typed serial number is refused too.
 */
class LicenceTest
{
	private static RunningProgram program;
	private static Class<?> bridgeClass;
	private static Object bridge;

	@BeforeAll
	static void startTheUIPlugIn() throws Exception
	{
		program = RunningProgram.get();
		// the first use of the UI plug-in starts it, and its start runs the licence check
		assertNotNull(program.load("com.adobe.flexbuilder.ui.UIPlugin").getMethod("getDefault").invoke(null));
		bridgeClass = program.load("com.adobe.flexbuilder.project.asn.ASNBridge");
		bridge = bridgeClass.getMethod("getDefault").invoke(null);
	}

	private static Object product(String name) throws Exception
	{
		return program.load("com.adobe.flexbuilder.project.asn.FlexProduct").getField(name).get(null);
	}

	private static Properties licenceFile() throws Exception
	{
		Object core = program.load("com.adobe.flexbuilder.project.internal.FlexProjectCore").getMethod("getDefault").invoke(null);
		Object state = RunningProgram.call(core, "getStateLocation");
		Path file = Paths.get((String) RunningProgram.call(state, "toOSString"), "license.properties");
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file))
		{
			properties.load(in);
		}
		return properties;
	}

	@Test
	void theLicenceCheckRunsAndIsRefusedSoPremiumFeaturesStayOff() throws Exception
	{
		assertTrue((Boolean) RunningProgram.call(bridge, "isAMTInitialized"), "the licence manager was not started");
		assertTrue((Boolean) RunningProgram.call(bridge, "isAMTAnswerObtained"), "the licence manager was not asked");
		assertEquals(2, RunningProgram.call(bridge, "getProductActionIndicator"), "the licence manager refused");
		assertFalse((Boolean) RunningProgram.call(bridge, "isStandard"));
		assertFalse((Boolean) RunningProgram.call(bridge, "isTrial"));
		assertFalse((Boolean) RunningProgram.call(bridge, "isPremium"));
		assertFalse((Boolean) RunningProgram.call(bridge, "isFlexBuilderProOrTrial"));

		// the gate of the premium features says no (asked without its message box)
		Class<?> gate = program.load("com.adobe.flexbuilder.ui.asn.ASNUIBridge");
		assertFalse((Boolean) gate.getMethod("areFlexBuilderProFeaturesEnabled", boolean.class).invoke(null, false));
	}

	@Test
	void noProductHasAKeyAndTheRefusalStoredNoSerialNumber() throws Exception
	{
		for (Object service : (Object[]) RunningProgram.call(bridge, "getElements"))
		{
			assertFalse((Boolean) RunningProgram.call(service, "isValid"), service.getClass().getSimpleName());
			assertTrue((Boolean) RunningProgram.call(service, "isExpired"), service.getClass().getSimpleName());
		}
		assertEquals("", bridgeClass.getMethod("getSerialNumber", product("FLASHBUILDER4").getClass(), boolean.class)
				.invoke(bridge, product("FLASHBUILDER4"), false));
		assertEquals("", licenceFile().getProperty("flashbuilder45"), "the serial number the licence manager gave");
		assertTrue((Boolean) RunningProgram.call(bridge, "isFlexBuilderExpired"));
	}

	@Test
	void aTypedSerialNumberIsRefusedAndNotStored() throws Exception
	{
		String serial = "1234-5678-9012-3456";
		for (String name : new String[] { "FLASHBUILDER4", "FLEXBUILDER" })
		{
			Object product = product(name);
			assertFalse((Boolean) bridgeClass.getMethod("validate", product.getClass(), String.class).invoke(bridge, product, serial),
					name + ": no key is accepted");
			assertFalse((Boolean) bridgeClass.getMethod("isValid", product.getClass()).invoke(bridge, product), name);
		}
		assertFalse(licenceFile().containsValue(serial), "a refused key must not be stored");
	}
}
