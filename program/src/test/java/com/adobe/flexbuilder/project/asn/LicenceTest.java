package com.adobe.flexbuilder.project.asn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;

import org.junit.jupiter.api.Test;

/**
 * J11: the licence check stays in force. The licence manager refuses at start, so premium
 * features stay off and the editors are gated; a typed serial number is refused too.
 */
class LicenceTest
{
	@Test
	void theRunningProgramHasNoLicenceAndRefusesASerialNumber() throws Exception
	{
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000), "the main window did not open");
		Class<?> bridgeClass = program.load("com.adobe.flexbuilder.project.asn.ASNBridge");
		Object bridge = bridgeClass.getMethod("getDefault").invoke(null);

		assertEquals(2, RunningProgram.call(bridge, "getProductActionIndicator"), "the licence manager refused");
		assertFalse((Boolean) RunningProgram.call(bridge, "isFlexBuilderProOrTrial"));
		assertFalse((Boolean) RunningProgram.call(bridge, "isStandard"));

		Object flexBuilder = program.load("com.adobe.flexbuilder.project.asn.FlexProduct").getField("FLEXBUILDER").get(null);
		assertFalse((Boolean) bridgeClass.getMethod("validate", flexBuilder.getClass(), String.class)
				.invoke(bridge, flexBuilder, "1234-5678-9012-3456"), "no key is accepted");
		assertTrue((Boolean) RunningProgram.call(bridge, "isFlexBuilderExpired"));
	}
}
