package com.adobe.flexbuilder.flexunitrunresults.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The results listener's reading of the test runner's reports, and saving/opening results.
 */
class TestResultHandlerTest
{
	private static final String START = "<testcase status=\"Start\" totalTests=\"3\" project=\"Calc\"/>";
	private static final String PASS = "<testcase classname=\"calc::AdderTest\" name=\"testAdd\" time=\"4\" status=\"success\"/>";
	private static final String FAIL = "<testcase classname=\"calc::AdderTest\" name=\"testCarry\" time=\"2\" status=\"failure\">"
			+ "<failure message=\"expected:&lt;10&gt; but was:&lt;0&gt;\">Error: expected 10\n\tat calc::AdderTest/testCarry()</failure></testcase>";
	private static final String END = "<testcase status=\"AllOver\"/>";

	@Test
	void aRunIsCountedAsTheRunnerReportsIt()
	{
		TestResultHandler handler = new TestResultHandler();
		assertEquals(TestMethodData.TESTSTART, handler.processCurrentResult(START, 0).getStatus());
		assertEquals(TestMethodData.PASS, handler.processCurrentResult(PASS, 0).getStatus());
		TestMethodData failed = handler.processCurrentResult(FAIL, 0);
		assertEquals(TestMethodData.FAIL, failed.getStatus());
		assertEquals("calc.AdderTest", failed.getParent().getCompleteClassName());

		assertEquals(3, handler.getTotalTestCount());
		assertEquals(1, handler.getTotalPasses());
		assertEquals(1, handler.getTotalFailures());
		assertEquals("Calc", handler.getProjectName());
		assertEquals(TestResultHandler.PROJECT_NAME_FROM_RUN, handler.getProjectNameLoadingSouce());
		// Two of three done and no end report: the run is incomplete.
		assertTrue(handler.isIncomplete());

		assertEquals(TestMethodData.ALLTESTOVER, handler.processCurrentResult(END, 0).getStatus());
		assertTrue(handler.isIncomplete(), "one announced test never reported");
		assertTrue(handler.searchFirstError());
		assertEquals("testCarry", handler.getSearchedError().getMethodName());
	}

	@Test
	void messagesThatAreNoTestResultsAreIgnored()
	{
		TestResultHandler handler = new TestResultHandler();
		assertNull(handler.processCurrentResult("not xml at all", 0));
		assertNull(handler.processCurrentResult("<testcase status=\"success\"/>", 0), "a result without class and method");
		assertNull(handler.processCurrentResult("<policy-file-request/>", 0));
		assertTrue(handler.isEmpty());
	}

	@Test
	void savedResultsOpenAgainWithTheirCounts(@TempDir Path dir) throws Exception
	{
		TestResultHandler handler = new TestResultHandler();
		handler.processCurrentResult(START, 0);
		handler.processCurrentResult(PASS, 0);
		handler.processCurrentResult(FAIL, 0);
		handler.processCurrentResult("<testcase classname=\"calc::AdderTest\" name=\"testSub\" time=\"1\" status=\"success\"/>", 0);
		handler.processCurrentResult(END, 0);
		assertFalse(handler.isIncomplete());

		Path file = dir.resolve("results.xml");
		handler.writeXMLData(file.toString(), handler.getName(), handler.getProjectName());
		assertTrue(Files.readString(file).startsWith("<?xml"));

		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
		TestResultHandler opened = new TestResultHandler();
		opened.loadXMLData(root, file.toString());
		assertEquals(3, opened.getTotalTestCount());
		assertEquals(2, opened.getTotalPasses());
		assertEquals(1, opened.getTotalFailures());
		assertEquals("Calc", opened.getProjectName());
		assertEquals(TestResultHandler.PROJECT_NAME_FROM_FILE, opened.getProjectNameLoadingSouce());
		assertFalse(opened.isIncomplete());
	}

	@Test
	void aFailureWithAnAmpersandIsSavedAsAFileThatOpensAgain(@TempDir Path dir) throws Exception
	{
		TestResultHandler handler = new TestResultHandler();
		handler.processCurrentResult(START, 0);
		handler.processCurrentResult("<testcase classname=\"calc::AdderTest\" name=\"testAnd\" time=\"2\" status=\"failure\">"
				+ "<failure message=\"a &amp; b\">Error: a &amp; b\n\tat calc::AdderTest/testAnd()</failure></testcase>", 0);
		handler.processCurrentResult(END, 0);

		Path file = dir.resolve("results.xml");
		handler.writeXMLData(file.toString(), handler.getName(), handler.getProjectName());
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
		TestResultHandler opened = new TestResultHandler();
		opened.loadXMLData(root, file.toString());
		assertEquals(1, opened.getTotalFailures());
	}

	@Test
	void previousErrorWithNoCurrentClassFindsNothing()
	{
		TestResultHandler handler = new TestResultHandler();
		handler.processCurrentResult(START, 0);
		handler.processCurrentResult(FAIL, 0);
		handler.processCurrentResult(END, 0);
		assertFalse(handler.searchPreviousError());
	}
}
