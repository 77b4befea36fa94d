/*
 * Element and attribute names, plus fixed values, for the XML test result report, grouped into the
 * suite level, the whole run and single test cases.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

public interface ReportString
{

	interface TestResultData
	{

		/**
		 * TestClassData writes testsuite elements with the name and time attributes and reads the
		 * same names back.
		 */
		public static final String testsuite = "testsuite";
		public static final String name = "name";
		public static final String time = "time";
		/**
		 * A display label rather than an XML name.
		 */
		public static final String DefaultPackageString = "Test for default package";

	}

	interface TestResultHandler
	{

		/**
		 * Besides attribute names, this group holds fixed strings: IncompleteRun, CompleteRun,
		 * four content values and two order values.
		 */
		public static final String IncompleteRun = "IncompleteRun";
		public static final String CompleteRun = "CompleteRun";
		public static final String testrun = "testrun";
		public static final String project = "project";
		public static final String status = "status";
		public static final String name = "name";
		public static final String totalTests = "totalTests";
		public static final String completed = "completed";
		public static final String passes = "passes";
		public static final String failures = "failures";
		public static final String errors = "errors";
		public static final String ignored = "ignored";
		public static final String content = "content";
		public static final String contentInfo1 = "AllTests";
		public static final String contentInfo2 = "OnlyFailures";
		public static final String contentInfo3 = "AllCompletedTests";
		public static final String contentInfo4 = "OnlyFailuresSofar";
		public static final String order = "order";
		public static final String orderInfo1 = "InRunningOrder";
		public static final String orderInfo2 = "InClassOrder";

	}

	interface TestMethodData
	{

		public static final String testcase = "testcase";
		public static final String runcount = "runcount";
		public static final String name = "name";
		public static final String classname = "classname";
		public static final String failure = "failure";
		public static final String ignored = "ignored";
		public static final String expected = "expected";
		public static final String actual = "actual";
		public static final String error = "error";

		/**
		 * Unlike the other constants, these three are fragments of message text, not XML names.
		 */
		public static final String stackTraceStart = "Error:";
		public static final String expected1 = "expected:";
		public static final String butwas = "but was:";

	}
}
