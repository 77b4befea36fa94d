package com.adobe.flexbuilder.flexunit.util.inside;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.projects.ICompilerProject;

/**
 * Whether the unit-test library recognises code-model definitions as tests, judged inside the
 * running program (see com.adobe.flexbuilder.ui.InProgram), where the compiler model runs.
 */
public final class RecognitionSteps
{
	private RecognitionSteps()
	{
	}

	/**
	 * A project whose every method returns null (a primitive return type would throw instead). It
	 * serves only as the identity the class proxies check in isInstanceOf, and as the cache's
	 * project.
	 */
	private static final ICompilerProject PROJECT = (ICompilerProject) Proxy.newProxyInstance(
			RecognitionSteps.class.getClassLoader(), new Class<?>[] { ICompilerProject.class },
			(proxy, method, args) -> null);

	private static final ASDefinitionCache CACHE = new ASDefinitionCache(PROJECT);

	/** A function of the given name carrying the given metadata tags. */
	private static IFunctionDefinition function(String name, String... tags)
	{
		// A set makes duplicate tags harmless and hasMetaTagByName a plain lookup.
		final Set<String> tagNames = new HashSet<String>(Arrays.asList(tags));
		return (IFunctionDefinition) Proxy.newProxyInstance(RecognitionSteps.class.getClassLoader(),
				new Class<?>[] { IFunctionDefinition.class }, (proxy, method, args) -> {
					if (method.getName().equals("getBaseName"))
						return name;
					// Only getBaseName and hasMetaTagByName are answered; any other call returns
					// null.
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
		return (IClassDefinition) Proxy.newProxyInstance(RecognitionSteps.class.getClassLoader(),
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

	/**
	 * No supertypes besides the class itself.
	 */
	private static String[] none()
	{
		return new String[0];
	}

	/**
	 * Expected true, true, false, true, true, false, false, false. Test metadata makes a FlexUnit
	 * 4 test but no FlexUnit 1 one, Before on a "test" method is no FlexUnit 4 test, and
	 * "TestTotals" fails the case-sensitive prefix.
	 */
	public static List<Boolean> methods()
	{
		return Arrays.asList(FlexUnitLibraryUtil.isTestMethod(function("checksTotals", "Test")), //$NON-NLS-1$ //$NON-NLS-2$
				FlexUnitLibraryUtil.isFlexUnit4TestMethod(function("checksTotals", "Test")), //$NON-NLS-1$ //$NON-NLS-2$
				FlexUnitLibraryUtil.isFlexUnit1TestMethod(function("checksTotals", "Test")), //$NON-NLS-1$ //$NON-NLS-2$
				FlexUnitLibraryUtil.isTestMethod(function("testTotals")), //$NON-NLS-1$
				FlexUnitLibraryUtil.isFlexUnit1TestMethod(function("testTotals")), //$NON-NLS-1$
				FlexUnitLibraryUtil.isFlexUnit4TestMethod(function("testTotals", "Before")), //$NON-NLS-1$ //$NON-NLS-2$
				FlexUnitLibraryUtil.isTestMethod(function("TestTotals")), //$NON-NLS-1$
				FlexUnitLibraryUtil.isTestMethod(function("setUp", "Before", "After"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Expected true, true, true, false, true, false, false. TestSuite itself is no suite, with or
	 * without Suite metadata, while its subclass carrying Suite still is.
	 */
	public static List<Boolean> suites()
	{
		return Arrays.asList(FlexUnitLibraryUtil.isTestSuiteClass(type("all.AllTests", none(), "Suite", "RunWith"), CACHE), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				FlexUnitLibraryUtil.isTestSuiteClass(type("all.Runner", none(), "RunWith"), CACHE), //$NON-NLS-1$ //$NON-NLS-2$
				FlexUnitLibraryUtil.isTestSuiteClass(type("old.OldSuite", new String[] { "flexunit.framework.TestSuite" }), CACHE), //$NON-NLS-1$ //$NON-NLS-2$
				FlexUnitLibraryUtil.isTestSuiteClass(type("app.Shape", none(), "Bindable"), CACHE), //$NON-NLS-1$ //$NON-NLS-2$
				FlexUnitLibraryUtil.isTestSuiteClass(type("old.Tagged", new String[] { "flexunit.framework.TestSuite" }, "Suite"), CACHE), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				FlexUnitLibraryUtil.isTestSuiteClass(type("flexunit.framework.TestSuite", none(), "Suite"), CACHE), //$NON-NLS-1$ //$NON-NLS-2$
				FlexUnitLibraryUtil.isTestSuiteClass(type("flexunit.framework.TestSuite", none()), CACHE)); //$NON-NLS-1$
	}

	/**
	 * Expected false, false, true, in the order of the calls.
	 */
	public static List<Boolean> testCases()
	{
		return Arrays.asList(FlexUnitLibraryUtil.isFlexUnit1TestCaseClass(type("flexunit.framework.TestCase", none()), CACHE), //$NON-NLS-1$
				FlexUnitLibraryUtil.isFlexUnit1TestCaseClass(type("flexunit.framework.WarningTestCase", //$NON-NLS-1$
						new String[] { "flexunit.framework.TestCase" }), CACHE), //$NON-NLS-1$
				FlexUnitLibraryUtil.isFlexUnit1TestCaseClass(type("old.TotalsTest", new String[] { "flexunit.framework.TestCase" }), CACHE)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
