package com.adobe.flexbuilder.flexunitrunresults.data;

import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The results of one test run, as the results view shows them: it reads the messages the test
 * runner sends while the tests run (see processCurrentResult) or a saved result file, counts the
 * outcomes, and writes the results as a result file.
 * <p>
 * Each runner message is one XML element:
 * <pre>
 * &lt;testcase status="Start" totalTests="12" project="MyProject"/&gt;      a run starts
 * &lt;testcase classname="pkg::MyTest" name="testAdd" time="5" status="success"/&gt;
 * &lt;testcase classname="pkg::MyTest" name="testSub" time="3" status="failure"&gt;
 *     &lt;failure message="expected:&lt;1&gt; but was:&lt;2&gt;"&gt;stack trace&lt;/failure&gt;
 * &lt;/testcase&gt;                                                         (likewise "error" and "ignore")
 * &lt;testcase status="AllOver"/&gt;                                          the run is over
 * </pre>
 * </p>
 */
public class TestResultHandler
{
	/** Where the project name of the results came from. */
	public static final int PROJECT_NAME_FROM_RUN = 1;
	public static final int PROJECT_NAME_FROM_FILE = 2;

	/** The kinds of method lists getMethodList gives. */
	public static final int ALL_TESTS = 1;
	public static final int ONLY_FAILURES = 2;

	private final TestResultData fTestResultData;
	private String fProjectName = ""; //$NON-NLS-1$
	/**
	 * 0 until a run start or a result file gives the project name.
	 */
	private int fProjectNameSource = 0;
	private int fTotalTestCount = 0;
	private boolean fRunOver = false;

	public TestResultHandler()
	{
		fTestResultData = new TestResultData();
		fTestResultData.setParent(this);
	}

	/**
	 * Writes one line of a result file.
	 */
	public static void writeLineToFileWritter(PrintWriter out, String line)
	{
		out.println(line);
	}

	public TestResultData[] getChildren()
	{
		return new TestResultData[] { fTestResultData };
	}

	public boolean hasChildren()
	{
		return fTestResultData.hasChildren();
	}

	public TestResultData getAllTests()
	{
		return fTestResultData;
	}

	public String getName()
	{
		return fTestResultData.getName();
	}

	public String getProjectName()
	{
		return fProjectName;
	}

	/**
	 * @return PROJECT_NAME_FROM_RUN or PROJECT_NAME_FROM_FILE (0 before any results)
	 */
	public int getProjectNameLoadingSouce()
	{
		return fProjectNameSource;
	}

	public boolean isEmpty()
	{
		return !fTestResultData.hasChildren();
	}

	/**
	 * @return whether the run ended before all its tests were done
	 */
	public boolean isIncomplete()
	{
		// Incomplete when AllOver never arrived, or when fewer tests were done than announced. For
		// example, 12 announced and AllOver after 10 done counts as incomplete.
		return !fRunOver || getDoneCount() < getTotalTestCount();
	}

	public void clearCurrentData()
	{
		fTestResultData.clear();
		fTestResultData.clearElapsedTime();
		// -1 means no class is current.
		fTestResultData.setCurrentClassIndex(-1);
		fProjectName = ""; //$NON-NLS-1$
		fProjectNameSource = 0;
		fTotalTestCount = 0;
		fRunOver = false;
	}

	/**
	 * Takes one message of the test runner.
	 * 
	 * @param message the runner's message
	 * @param elapsedTime the time since the previous result, used when the message has none
	 * @return the test method the message reports (status TESTSTART when a run starts,
	 *         ALLTESTOVER when it is over), or null for a message that is not a test result
	 */
	public TestMethodData processCurrentResult(String message, long elapsedTime)
	{
		Element testcase = parse(message);
		// A message that is not well-formed XML, or whose root is not testcase, is ignored.
		if (testcase == null || !testcase.getNodeName().equals("testcase")) //$NON-NLS-1$
			return null;

		String status = testcase.getAttribute("status"); //$NON-NLS-1$
		if (status.equals(TestMethodData.TEST_START))
		{
			// A new run counts as incomplete until its AllOver message arrives. Results already
			// held are not cleared here.
			fRunOver = false;
			// A missing or non-numeric totalTests gives 0; getTotalTestCount then falls back to
			// the number done.
			fTotalTestCount = parseInt(testcase.getAttribute("totalTests")); //$NON-NLS-1$
			String project = testcase.getAttribute("project"); //$NON-NLS-1$
			// The project name is only replaced when the message carries one, so an earlier name
			// stays.
			if (project.length() > 0)
			{
				fProjectName = project;
				fProjectNameSource = PROJECT_NAME_FROM_RUN;
			}
			return new TestMethodData("", "", status, 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (status.equals(TestMethodData.ALL_TEST_OVER))
		{
			fRunOver = true;
			return new TestMethodData("", "", status, 0); //$NON-NLS-1$ //$NON-NLS-2$
		}

		String className = testcase.getAttribute("classname"); //$NON-NLS-1$
		String methodName = testcase.getAttribute("name"); //$NON-NLS-1$
		// A result without a class or method name is dropped and gives null.
		if (className.length() == 0 || methodName.length() == 0)
			return null;
		long time = elapsedTime;
		// The runner's own time wins over the caller's elapsed time; a non-numeric value gives 0.
		if (testcase.hasAttribute("time")) //$NON-NLS-1$
			time = parseInt(testcase.getAttribute("time")); //$NON-NLS-1$

		TestMethodData methodData = new TestMethodData(methodName, className, status, time);
		NodeList details = testcase.getChildNodes();
		for (int i = 0; i < details.getLength(); i++)
		{
			Node detail = details.item(i);
			// When several failure or error children are present, the last one's message and stack
			// trace are kept.
			if (detail instanceof Element
					&& (detail.getNodeName().equals("failure") || detail.getNodeName().equals("error"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				methodData.setMessage(((Element)detail).getAttribute("message")); //$NON-NLS-1$
				methodData.setStackTrace(detail.getTextContent().trim());
			}
		}
		return fTestResultData.processCurrentResult(methodData);
	}

	private static Element parse(String message)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parse errors still end in an exception, which parse turns into null.
			builder.setErrorHandler(null);
			return builder.parse(new InputSource(new StringReader(message))).getDocumentElement();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static int parseInt(String value)
	{
		try
		{
			// " 5 " gives 5; "", "abc" or a value out of int range gives 0.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Walks every method of every class on each call, so each total getter is a full pass.
	 */
	private int count(int status)
	{
		int count = 0;
		for (TestClassData classData : fTestResultData.getChildren())
		{
			for (TestMethodData methodData : classData.getChildren())
			{
				if (methodData.getStatus() == status)
					count++;
			}
		}
		return count;
	}

	private int getDoneCount()
	{
		// Only these four statuses count as done; any other status is left out.
		return getTotalPasses() + getTotalFailures() + getTotalErrors() + getTotalIgnored();
	}

	/**
	 * @return the number of tests of the run: as announced when it started, or the number done if
	 *         more were done
	 */
	public int getTotalTestCount()
	{
		// For example, 12 announced and 14 done gives 14, so the total is never below the done
		// count.
		return Math.max(fTotalTestCount, getDoneCount());
	}

	public int getTotalPasses()
	{
		return count(TestMethodData.PASS);
	}

	public int getTotalFailures()
	{
		return count(TestMethodData.FAIL);
	}

	public int getTotalErrors()
	{
		return count(TestMethodData.ERROR);
	}

	public int getTotalIgnored()
	{
		return count(TestMethodData.IGNORED);
	}

	/**
	 * Collects the qualified names of the methods to run again: all tests (ALL_TESTS) or only the
	 * failed ones (ONLY_FAILURES); methods no longer in the project go to errorCaseList.
	 */
	public int getMethodList(int allOrOnlyFailures, ArrayList<String> methodDetailsStringList,
			ArrayList<String> errorCaseList, IProject cmProject)
	{
		if (allOrOnlyFailures == ONLY_FAILURES)
			return fTestResultData.getFailedMethodList(methodDetailsStringList, errorCaseList, cmProject);
		return fTestResultData.getMethodList(methodDetailsStringList, errorCaseList, cmProject);
	}

	public boolean searchFirstError()
	{
		return fTestResultData.searchFirstError();
	}

	public boolean searchNextError()
	{
		return fTestResultData.searchNextError();
	}

	public boolean searchPreviousError()
	{
		return fTestResultData.searchPreviousError();
	}

	public TestMethodData getSearchedError()
	{
		return fTestResultData.getSearchedError();
	}

	public int getCurrentClassIndex()
	{
		return fTestResultData.getCurrentClassIndex();
	}

	public void setCurrentClassIndex(int index)
	{
		fTestResultData.setCurrentClassIndex(index);
	}

	public int getCurrentMethodIndexForTheSpecifiedClass(int ithClass)
	{
		return fTestResultData.getCurrentMethodIndexForTheSpecifiedClass(ithClass);
	}

	public void setCurrentMethodIndexForTheSpecifiedClass(int ithClass, int ithMethod)
	{
		fTestResultData.setCurrentMethodIndexForTheSpecifiedClass(ithClass, ithMethod);
	}

	/**
	 * Writes the results as a result file: a "testrun" element with the run's counts around the
	 * suite.
	 */
	public void writeXMLData(String filePath, String runName, String projectName)
	{
		PrintWriter out = null;
		try
		{
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8")); //$NON-NLS-1$
			writeLineToFileWritter(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
			writeLineToFileWritter(out, "<" + ReportString.TestResultHandler.testrun //$NON-NLS-1$
					+ attribute(ReportString.TestResultHandler.name, runName)
					+ attribute(ReportString.TestResultHandler.project, projectName)
					+ attribute(ReportString.TestResultHandler.status, isIncomplete()
							? ReportString.TestResultHandler.IncompleteRun : ReportString.TestResultHandler.CompleteRun)
					+ attribute(ReportString.TestResultHandler.totalTests, String.valueOf(getTotalTestCount()))
					+ attribute(ReportString.TestResultHandler.completed, String.valueOf(getDoneCount()))
					+ attribute(ReportString.TestResultHandler.passes, String.valueOf(getTotalPasses()))
					+ attribute(ReportString.TestResultHandler.failures, String.valueOf(getTotalFailures()))
					+ attribute(ReportString.TestResultHandler.errors, String.valueOf(getTotalErrors()))
					+ attribute(ReportString.TestResultHandler.ignored, String.valueOf(getTotalIgnored()))
					+ attribute(ReportString.TestResultHandler.content, ReportString.TestResultHandler.contentInfo1)
					+ attribute(ReportString.TestResultHandler.order, ReportString.TestResultHandler.orderInfo2)
					+ ">"); //$NON-NLS-1$
			fTestResultData.writeXMLData(out);
			writeLineToFileWritter(out, "</" + ReportString.TestResultHandler.testrun + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (IOException e)
		{
			FlexUnitPlugin.log("Could not write the test results to " + filePath, e); //$NON-NLS-1$
		}
		finally
		{
			if (out != null)
				out.close();
		}
	}

	private static String attribute(String name, String value)
	{
		// "&" is replaced first so that the "&" of the entities added afterwards is not escaped
		// again. For example, a"b<c becomes a&quot;b&lt;c. A null value gives an empty attribute.
		String escaped = value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		return " " + name + "=\"" + escaped + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Reads a result file written by writeXMLData.
	 */
	public void loadXMLData(Element rootElement, String xmlFilePath)
	{
		// Cleared first so nothing of an earlier run mixes into the loaded one.
		clearCurrentData();
		fTestResultData.setName(rootElement.getAttribute(ReportString.TestResultHandler.name));
		fProjectName = rootElement.getAttribute(ReportString.TestResultHandler.project);
		fProjectNameSource = PROJECT_NAME_FROM_FILE;
		fTotalTestCount = parseInt(rootElement.getAttribute(ReportString.TestResultHandler.totalTests));
		// Any status other than IncompleteRun, including a missing one, counts as a finished run.
		fRunOver = !ReportString.TestResultHandler.IncompleteRun
				.equals(rootElement.getAttribute(ReportString.TestResultHandler.status));
		fTestResultData.loadXMLData(rootElement, 2, xmlFilePath);
	}
}
