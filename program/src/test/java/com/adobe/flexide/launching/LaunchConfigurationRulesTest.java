package com.adobe.flexide.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.LaunchParameter;
import com.adobe.flexbuilder.project.air.export.NewLaunchParameter;
import com.adobe.flexide.launching.air.ADLLaunchParameters;
import com.adobe.flexide.launching.air.ApolloLaunchConfiguration;
import com.adobe.flexide.launching.air.ParameterHandler;
import com.adobe.flexide.launching.air.ParameterModificationInfo;
import com.adobe.flexide.launching.air.ParameterModificationInfo.Type;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfiguration;
import com.adobe.flexbuilder.ui.InProgram;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A launch configuration is read as the Flex configuration of its type (web, desktop,
 * mobile), and the desktop launch parameters dialog keeps standard, new and edited parameters and
 * builds the launch command line from them.
 */
class LaunchConfigurationRulesTest
{
	private static final String STEPS = "com.adobe.flexide.launching.inside.LaunchSteps";

	@Test
	void configurationIsReadAsTheFlexConfigurationOfItsType() throws Exception
	{
		assertEquals(FlexLaunchConfiguration.class.getName(), InProgram.run(STEPS, "flexConfigurationClass",
				"com.adobe.flexbuilder.debug.launchConfigurationType.flash"));
		assertEquals(ApolloLaunchConfiguration.class.getName(), InProgram.run(STEPS, "flexConfigurationClass",
				"com.adobe.flexbuilder.debug.launchConfigurationType.apollo"));
		assertEquals(MultiPlatformLaunchConfiguration.class.getName(), InProgram.run(STEPS, "flexConfigurationClass",
				"com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform"));
	}

	@Test
	void configurationWhoseTypeCannotBeReadIsTreatedAsAWebApplication() throws Exception
	{
		assertEquals(FlexLaunchConfiguration.class.getName(), InProgram.run(STEPS, "flexConfigurationClass", (Object) null));
	}

	private static ILaunchParameter standard(String name, String value)
	{
		LaunchParameter p = new LaunchParameter(name, value);
		p.setExistanceType(ILaunchParameter.ExistanceType.STANDARD);
		return p;
	}

	@Test
	void commandLineUsesEditedValuesSkipsUnsetOnesAndAppendsNewParameters()
	{
		ArrayList<ILaunchParameter> standardParams = new ArrayList<ILaunchParameter>();
		standardParams.add(standard("-profile", "desktop"));
		standardParams.add(standard("-screensize", ILaunchParameter.VALUE_NOT_SET));
		standardParams.add(standard("-nodebug", ILaunchParameter.VALUE_NOT_NEEDED));
		ParameterHandler handler = new ParameterHandler(null, standardParams, null, null);

		assertEquals("-profile desktop -nodebug", handler.getCommandString());

		handler.addEdittedParameter(new LaunchParameter("-profile", "extendedDesktop"));
		handler.addNewParameter(new NewLaunchParameter("-extdir", "/ext", ILaunchParameter.LocationInfo.NO_INFO, null));
		assertEquals("-profile extendedDesktop -nodebug -extdir /ext", handler.getCommandString());
	}

	@Test
	void editsGoToTheNewOrEditedListAndReportWhere()
	{
		ArrayList<ILaunchParameter> standardParams = new ArrayList<ILaunchParameter>();
		standardParams.add(standard("-pubid", "a"));
		standardParams.add(standard("-profile", "desktop"));
		ParameterHandler handler = new ParameterHandler(null, standardParams, null, null);
		handler.addNewParameter(new NewLaunchParameter("-extdir", "/ext", ILaunchParameter.LocationInfo.NO_INFO, null));

		ParameterModificationInfo first = handler.addEdittedParameter(new LaunchParameter("-profile", "mobileDevice"));
		assertEquals(Type.STANDARD, first.getType());
		assertEquals(1, first.getLocationIndex());
		ParameterModificationInfo again = handler.addEdittedParameter(new LaunchParameter("-profile", "tv"));
		assertEquals(Type.EDITTED, again.getType());
		assertEquals(0, again.getLocationIndex());
		assertEquals("tv", handler.getLaunchParameter("-profile").getValue());
		ParameterModificationInfo newOne = handler.addEdittedParameter(new LaunchParameter("-extdir", "/other"));
		assertEquals(Type.NEW, newOne.getType());
		assertEquals("/other", handler.getParameter("-extdir", Type.NEW).getValue());

		handler.removeParameter("-profile", Type.EDITTED);
		assertEquals("desktop", handler.getLaunchParameter("-profile").getValue());
		assertNull(handler.getParameter("-nothing", Type.STANDARD));
	}

	@Test
	void packageContentsAreCountedAndTheEmptyAdlSetHasNoValues()
	{
		ParameterHandler handler = new ParameterHandler(null, ADLLaunchParameters.getEmptyLaunchParameters(), null, null);
		handler.addNewParameter(new NewLaunchParameter("FILE_TO_PACKAGE0", "a.txt", ILaunchParameter.LocationInfo.NO_INFO, null));
		handler.addNewParameter(new NewLaunchParameter("FILE_TO_PACKAGE1", "b.txt", ILaunchParameter.LocationInfo.NO_INFO, null));
		handler.addNewParameter(new NewLaunchParameter("-extdir", "/ext", ILaunchParameter.LocationInfo.NO_INFO, null));

		assertEquals(2, handler.getNumberofPackageContents());
		List<String> names = handler.getStandaradParameterNames();
		assertTrue(names.contains("-runtime") && names.contains("-profile"), names.toString());
		assertTrue(handler.isStandardLaunchParameterPresent(null));
		for (ILaunchParameter p : handler.getStandaradParameters())
			assertEquals(ILaunchParameter.VALUE_NOT_SET, p.getValue());
	}
}
