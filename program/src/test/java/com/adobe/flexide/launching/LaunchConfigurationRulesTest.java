package com.adobe.flexide.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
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

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.junit.jupiter.api.Test;

/**
 * J101/J102: a launch configuration is read as the Flex configuration of its type (web, desktop,
 * mobile), and the desktop launch parameters dialog keeps standard, new and edited parameters and
 * builds the launch command line from them.
 */
class LaunchConfigurationRulesTest
{
	/** A launch configuration of the given type id; a null id makes reading the type fail. */
	private static ILaunchConfiguration configurationOfType(final String typeId)
	{
		final ILaunchConfigurationType type = (ILaunchConfigurationType) Proxy.newProxyInstance(
				LaunchConfigurationRulesTest.class.getClassLoader(), new Class<?>[] { ILaunchConfigurationType.class },
				(proxy, method, args) -> method.getName().equals("getIdentifier") ? typeId : null);
		return (ILaunchConfiguration) Proxy.newProxyInstance(LaunchConfigurationRulesTest.class.getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class }, (proxy, method, args) -> {
					if (method.getName().equals("getType"))
					{
						if (typeId == null)
							throw new CoreException(new Status(IStatus.ERROR, "test", "no type"));
						return type;
					}
					return null;
				});
	}

	@Test
	void configurationIsReadAsTheFlexConfigurationOfItsType()
	{
		IFlexLaunchConfiguration web = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(
				configurationOfType("com.adobe.flexbuilder.debug.launchConfigurationType.flash"));
		IFlexLaunchConfiguration desktop = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(
				configurationOfType("com.adobe.flexbuilder.debug.launchConfigurationType.apollo"));
		IFlexLaunchConfiguration mobile = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(
				configurationOfType("com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform"));

		assertSame(FlexLaunchConfiguration.class, web.getClass());
		assertSame(ApolloLaunchConfiguration.class, desktop.getClass());
		assertSame(MultiPlatformLaunchConfiguration.class, mobile.getClass());
	}

	@Test
	void configurationWhoseTypeCannotBeReadIsTreatedAsAWebApplication()
	{
		assertSame(FlexLaunchConfiguration.class,
				FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(configurationOfType(null)).getClass());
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
