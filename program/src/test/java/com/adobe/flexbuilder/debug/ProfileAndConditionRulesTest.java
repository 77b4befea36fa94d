package com.adobe.flexbuilder.debug;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flash.profiler.internal.PlayerConfiguration;
import com.adobe.flash.profiler.ui.ProfilerPlugin;
import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointConditionEvaluationException;
import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import flash.tools.debugger.expression.ValueExp;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * J115: a profile launch hands the application's URL to the profiler, after taking any earlier
 * profiler setup down. J107: breakpoint conditions are parsed when set; text that does not parse is
 * reported as a condition error, and assignments are recognised as side effects.
 */
class ProfileAndConditionRulesTest
{
	/** A launch configuration of an application without a project. */
	private static IFlexLaunchConfiguration configurationWithoutProject()
	{
		return (IFlexLaunchConfiguration) Proxy.newProxyInstance(ProfileAndConditionRulesTest.class.getClassLoader(),
				new Class<?>[] { IFlexLaunchConfiguration.class }, (proxy, method, args) -> null);
	}

	@Test
	void profileLaunchHandsTheUrlToTheProfiler() throws Exception
	{
		String url = "file:/tmp/profiled/bin-debug/Main.html";
		new PlayerConfiguration().configure();

		IStatus status = new FlexBuilderLaunchEvents().beforeLaunch(null, url, new NullProgressMonitor(),
				LaunchMode.PROFILE, configurationWithoutProject(), null);

		assertTrue(status.isOK(), status.toString());
		assertTrue(ProfilerPlugin.getDefault().getProfiledUrls().contains(url));
		// the profiler's own setup for this launch replaced the one left from before
		assertTrue(new PlayerConfiguration().isConfigured());
	}

	@Test
	void conditionsParseAndAssignmentsAreSeenAsSideEffects() throws Exception
	{
		FlexLineBreakpoint breakpoint = new FlexLineBreakpoint();

		ValueExp comparison = breakpoint.parseConditionExpression("count > 3 && label != 'x'");
		assertNotNull(comparison);
		assertFalse(comparison.containsAssignment());
		assertTrue(breakpoint.parseConditionExpression("count = 0").containsAssignment());
	}

	@Test
	void conditionThatDoesNotParseIsAConditionError()
	{
		FlexLineBreakpoint breakpoint = new FlexLineBreakpoint();

		FlexBreakpointConditionEvaluationException e = assertThrows(FlexBreakpointConditionEvaluationException.class,
				() -> breakpoint.parseConditionExpression("count >"));
		assertNotNull(e.getMessage());
		assertThrows(FlexBreakpointConditionEvaluationException.class, () -> breakpoint.parseConditionExpression("a # b"));
	}
}
