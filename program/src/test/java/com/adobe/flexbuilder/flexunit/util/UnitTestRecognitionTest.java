package com.adobe.flexbuilder.flexunit.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.junit.jupiter.api.Test;

/**
 * J143-J146: the unit-test wizards, the run commands and the configuration dialog offer the classes
 * and methods of the project that the unit-test library recognises as tests, as the code model
 * describes them: FlexUnit 4 tests by their metadata, FlexUnit 1 tests by their name and base class.
 */
class UnitTestRecognitionTest
{
	private static final ICompilerProject PROJECT = (ICompilerProject) Proxy.newProxyInstance(
			UnitTestRecognitionTest.class.getClassLoader(), new Class<?>[] { ICompilerProject.class },
			(proxy, method, args) -> null);

	private static final ASDefinitionCache CACHE = new ASDefinitionCache(PROJECT);

	/** A function of the given name carrying the given metadata tags. */
	private static IFunctionDefinition function(String name, String... tags)
	{
		final Set<String> tagNames = new HashSet<String>(Arrays.asList(tags));
		return (IFunctionDefinition) Proxy.newProxyInstance(UnitTestRecognitionTest.class.getClassLoader(),
				new Class<?>[] { IFunctionDefinition.class }, (proxy, method, args) -> {
					if (method.getName().equals("getBaseName"))
						return name;
					if (method.getName().equals("hasMetaTagByName"))
						return tagNames.contains(args[0]);
					return null;
				});
	}

	/**
	 * A class of the given qualified name, an instance of the given types in PROJECT, carrying the
	 * given metadata tags.
	 */
	private static IClassDefinition type(String qualifiedName, String[] instanceOf, String... tags)
	{
		final Set<String> types = new HashSet<String>(Arrays.asList(instanceOf));
		final Set<String> tagNames = new HashSet<String>(Arrays.asList(tags));
		return (IClassDefinition) Proxy.newProxyInstance(UnitTestRecognitionTest.class.getClassLoader(),
				new Class<?>[] { IClassDefinition.class }, (proxy, method, args) -> {
					if (method.getName().equals("getQualifiedName"))
						return qualifiedName;
					if (method.getName().equals("isInstanceOf"))
						return args[1] == PROJECT && (types.contains(args[0]) || qualifiedName.equals(args[0]));
					if (method.getName().equals("getMetaTagsByName"))
						return new IMetaTag[tagNames.contains(args[0]) ? 1 : 0];
					return null;
				});
	}

	private static String[] none()
	{
		return new String[0];
	}

	@Test
	void aMethodIsATestByItsTestMetadataOrByItsNamePrefix()
	{
		assertTrue(FlexUnitLibraryUtil.isTestMethod(function("checksTotals", "Test")));
		assertTrue(FlexUnitLibraryUtil.isFlexUnit4TestMethod(function("checksTotals", "Test")));
		assertFalse(FlexUnitLibraryUtil.isFlexUnit1TestMethod(function("checksTotals", "Test")));

		assertTrue(FlexUnitLibraryUtil.isTestMethod(function("testTotals")));
		assertTrue(FlexUnitLibraryUtil.isFlexUnit1TestMethod(function("testTotals")));
		assertFalse(FlexUnitLibraryUtil.isFlexUnit4TestMethod(function("testTotals", "Before")));
	}

	@Test
	void theNamePrefixIsCaseSensitiveAndOtherMetadataDoesNotCount()
	{
		assertFalse(FlexUnitLibraryUtil.isTestMethod(function("TestTotals")));
		assertFalse(FlexUnitLibraryUtil.isTestMethod(function("setUp", "Before", "After")));
	}

	@Test
	void aSuiteIsMarkedBySuiteOrRunWithMetadataOrExtendsTheFlexUnit1Suite()
	{
		assertTrue(FlexUnitLibraryUtil.isTestSuiteClass(type("all.AllTests", none(), "Suite", "RunWith"), CACHE));
		assertTrue(FlexUnitLibraryUtil.isTestSuiteClass(type("all.Runner", none(), "RunWith"), CACHE));
		assertTrue(FlexUnitLibraryUtil.isTestSuiteClass(
				type("old.OldSuite", new String[] { "flexunit.framework.TestSuite" }), CACHE));
		assertFalse(FlexUnitLibraryUtil.isTestSuiteClass(type("app.Shape", none(), "Bindable"), CACHE));
	}

	@Test
	void theFlexUnit1BaseClassesThemselvesAreNoTests()
	{
		assertFalse(FlexUnitLibraryUtil.isTestSuiteClass(type("flexunit.framework.TestSuite", none()), CACHE));
		assertFalse(FlexUnitLibraryUtil.isFlexUnit1TestCaseClass(
				type("flexunit.framework.TestCase", none()), CACHE));
		assertFalse(FlexUnitLibraryUtil.isFlexUnit1TestCaseClass(type("flexunit.framework.WarningTestCase",
				new String[] { "flexunit.framework.TestCase" }), CACHE));
		assertTrue(FlexUnitLibraryUtil.isFlexUnit1TestCaseClass(
				type("old.TotalsTest", new String[] { "flexunit.framework.TestCase" }), CACHE));
	}

	@Test
	void aFlexUnit1SuiteSubclassWithSuiteMetadataIsJudgedByItsBaseClassOnly()
	{
		assertTrue(FlexUnitLibraryUtil.isTestSuiteClass(
				type("old.Tagged", new String[] { "flexunit.framework.TestSuite" }, "Suite"), CACHE));
		assertFalse(FlexUnitLibraryUtil.isTestSuiteClass(
				type("flexunit.framework.TestSuite", none(), "Suite"), CACHE));
	}
}
