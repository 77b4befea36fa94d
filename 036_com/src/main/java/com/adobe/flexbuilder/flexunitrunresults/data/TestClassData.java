/*
 * Collects one test class's results. Each reported method is stored once by name in first-report
 * order, repeats merge into the stored entry, and the class keeps a running time total and a
 * status that only rises, from all passed to failures to errors. That stored order is also the
 * index space used to step through failed or erroring methods. Instances can write themselves as a
 * testsuite XML element, reload from one, copy all or only failed methods from another instance,
 * and check stored methods against a class definition.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitMessages;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestClassData
{

	public boolean								isOld									= false;

	/**
	 * fStatus starts at ALLPASS and changes only in addTestMethodData. A newly stored method with
	 * status 3 sets SOMERORRORS; one with status 2 sets SOMEFAILED only while the class is
	 * ALLPASS. So errors outrank failures and the status never goes back.
	 */
	public final static int						ALLPASS									= 1;
	public final static int						SOMEFAILED								= 2;
	public final static int						SOMERORRORS								= 3;

	private String								fCompleteName							= "";
	private String								fClassName								= "";

	private int									fStatus									= -1;
	/**
	 * Keyed by method name and kept in insertion order, so each method's position in values()
	 * equals the index given to it by setSelfIndexInTestClassData.
	 */
	private LinkedHashMap<String, TestMethodData>	fTestMethodMap;

	private TestResultData						fParentResultObject;
	/**
	 * Position, in map order, of the method found by the last search or set by the caller; -1
	 * means none.
	 */
	private int									fCurrentMethodIndex						= -1;

	private int									fSelfIndexInResultData					= -1;
	private long								fTotalElapsedTime						= 0;

	/**
	 * Turns only the first "::" into a dot, e.g. "tests.math::AddTest" becomes
	 * "tests.math.AddTest".
	 */
	private String getQualifiedName(final String className)
	{
		return className.replaceFirst("::", ".");
	}

	public TestClassData(final String className, final TestResultData parentObject, final int indexinResultData)
	{
		fSelfIndexInResultData = indexinResultData;
		fParentResultObject = parentObject;
		fCompleteName = getQualifiedName(className);
		fClassName = getClassName(fCompleteName);
		fStatus = TestClassData.ALLPASS;
		fTestMethodMap = new LinkedHashMap<String, TestMethodData>();
		fCurrentMethodIndex = -1;
		fTotalElapsedTime = 0;
	}

	/**
	 * Returns the text after the last dot, e.g. "tests.math.AddTest" gives "AddTest"; a name with
	 * no dot is returned whole, since lastIndexOf gives -1.
	 */
	private String getClassName(final String className)
	{
		final int requiredIndex = className.lastIndexOf(".");
		return className.substring(requiredIndex + 1);
	}

	public int getSelfIndexinResultData()
	{
		return fSelfIndexInResultData;
	}

	// ex to handle duplicacy by appropriate increase count and time
	private boolean isDuplicateMethodFound(final TestMethodData testMethodData)
	{
		// A duplicate is found by method name alone. The stored entry absorbs the repeat's run
		// count and time and is marked isold, and the passed object is not stored.
		final TestMethodData tempMethodData = fTestMethodMap.get(testMethodData.getMethodName());
		if (tempMethodData == null)
			return false;
		tempMethodData.incrementRunCount();
		tempMethodData.updateElapasedTime(testMethodData.getElapsedTime());
		tempMethodData.isold = true;
		return true;
	}

	public TestMethodData addTestMethodData(final TestMethodData testMethodData)
	{
		final boolean isDuplicateMethodFound = isDuplicateMethodFound(testMethodData);
		// This runs for duplicates too, so the class total counts every run.
		fTotalElapsedTime += testMethodData.getElapsedTime();
		if (!isDuplicateMethodFound)
		{
			final TestMethodData testMethodDataToInsert = testMethodData.getClonedObject();
			testMethodDataToInsert.setParent(this);
			// The map size before insertion is the new entry's position in map order.
			testMethodDataToInsert.setSelfIndexInTestClassData(fTestMethodMap.size());
			fTestMethodMap.put(testMethodDataToInsert.getMethodName(), testMethodDataToInsert);

			// method status 3: error, 2: failure
			if (testMethodDataToInsert.getStatus() == 3)
				fStatus = TestClassData.SOMERORRORS;
			else if (testMethodDataToInsert.getStatus() == 2
					&& fStatus == TestClassData.ALLPASS)
				fStatus = TestClassData.SOMEFAILED;
		}
		// Returns the stored entry, whether it was just inserted or already present.
		return fTestMethodMap.get(testMethodData.getMethodName());
	}

	public int getStatus()
	{
		return fStatus;
	}

	public int getTestMethodDataCount()
	{
		return fTestMethodMap.size();
	}

	public TestMethodData[] getChildren()
	{
		return fTestMethodMap.values().toArray(new TestMethodData[0]);
	}

	public boolean hasChildren()
	{
		return !(fTestMethodMap.isEmpty());
	}

	public TestResultData getParent()
	{
		return fParentResultObject;
	}

	public String getCompleteClassName()
	{
		return fCompleteName;
	}

	public String getDisplayText()
	{
		String totalString = getCompleteClassName();
		totalString += FlexUnitPlugin.formatTime(fTotalElapsedTime);
		return totalString;
	}

	public String getBasicDisplayText()
	{
		return getCompleteClassName();
	}

	public long getElapsedTime()
	{
		return fTotalElapsedTime;
	}

	public String getClassName()
	{
		return fClassName;
	}

	/**
	 * Walks from startIndex in steps of direction and stops at the first method whose status is
	 * neither 1 nor 6. Nothing is searched while the class is ALLPASS, and a start outside the map
	 * finds nothing. The hit, or -1, becomes the current index.
	 */
	private boolean searchError(final int startIndex, final int direction)
	{
		final TestMethodData[] testMethodDatas = fTestMethodMap.values().toArray(new TestMethodData[0]);
		final int a_nTestMethodCount = testMethodDatas.length;
		int index = startIndex;
		boolean errorMethodFound = false;
		if (fStatus != TestClassData.ALLPASS)
			while (errorMethodFound == false && index < a_nTestMethodCount && index >= 0)
			{
				final int testMethodStatus = testMethodDatas[index].getStatus();
				// method status 1: passed, 6: not yet reported
				if (testMethodStatus != 1 && testMethodStatus != 6)
					errorMethodFound = true;
				// index moves one past the hit before the loop ends, and the assignment below
				// undoes that: with statuses [1, 2, 1, 3] and start 0, the loop leaves index at 2
				// and the current index becomes 1.
				index = index + direction;
			}
		if (errorMethodFound)
			fCurrentMethodIndex = index + (-1 * direction);
		else
			fCurrentMethodIndex = -1;
		return errorMethodFound;
	}

	public boolean searchRequiredError(final int type)
	{
		// type(0,first), (1,previous), (2,Next)
		switch (type)
		{
			// Any other type returns false and leaves the current index unchanged.
			case 0:
				return searchFirstError();
			case 1:
				return searchPreviousError();
			case 2:
				return searchNextError();
		}
		return false;
	}

	// searches first error
	private boolean searchFirstError()
	{
		return searchError(0, 1);
	}

	// searches previous error occuring in this test case
	private boolean searchPreviousError()
	{
		// With no current method, the search starts from the last one. Take statuses [1, 2, 1, 3]
		// with current index 1: the search finds nothing, returns false and resets the index to
		// -1, so the next call starts again from the end and finds index 3.
		int startIndex = -1;
		if (fCurrentMethodIndex != -1)
			startIndex = fCurrentMethodIndex - 1;
		else
			startIndex = fTestMethodMap.size() - 1;
		return searchError(startIndex, -1);
	}

	// searches next error
	private boolean searchNextError()
	{
		// Starts just after the current method, or at the first when none is set. Past the last
		// erroring method it returns false and resets to -1, so the next call starts over.
		int startIndex = -1;
		if (fCurrentMethodIndex != -1)
			startIndex = fCurrentMethodIndex + 1;
		else
			startIndex = 0;

		return searchError(startIndex, 1);
	}

	public TestMethodData getSearchedError()
	{
		if (fCurrentMethodIndex == -1)
			return null;
		final TestMethodData[] testMethodDatas = fTestMethodMap.values().toArray(new TestMethodData[0]);
		return testMethodDatas[fCurrentMethodIndex];
	}

	public void setCurrentSelectedMethodIndex(final int index)
	{
		fCurrentMethodIndex = index;
	}

	public int getCurrentSelectedMethodIndex()
	{
		return fCurrentMethodIndex;
	}

	/**
	 * Produces e.g. <testsuite name="a.B" time="120" >, using the stored total time.
	 */
	private String getTestClassStartingXMLString()
	{
		String xmlString = "";
		xmlString += "<" + ReportString.TestResultData.testsuite + " ";
		xmlString += ReportString.TestResultData.name + "=" + "\"";
		xmlString += fCompleteName;
		xmlString += "\" ";
		xmlString += ReportString.TestResultData.time + "=" + "\"";
		xmlString += String.valueOf(fTotalElapsedTime);
		xmlString += "\"";
		xmlString += " >"; //$NON-NLS-1$
		return xmlString;
	}

	private String getTestClassEndingXMLString()
	{
		String xmlString = "";
		xmlString += "</" + ReportString.TestResultData.testsuite + " >";
		return xmlString;
	}

	public void writeXMLData(final PrintWriter out)
	{
		final String xmlString = getTestClassStartingXMLString();
		TestResultHandler.writeLineToFileWritter(out, xmlString);

		for (final Map.Entry<String, TestMethodData> entry : fTestMethodMap.entrySet())
		{
			final TestMethodData testMethodData = entry.getValue();
			testMethodData.writeXMLData(out);
		}
		final String xmlEndingString = getTestClassEndingXMLString();
		TestResultHandler.writeLineToFileWritter(out, xmlEndingString);
	}

	/**
	 * Reads the name and time attributes. A missing attribute makes getNamedItem return null and
	 * the call fail, and a non-numeric time throws NumberFormatException. The name is used as
	 * stored, without the "::" conversion the constructor applies, and it must be set before the
	 * loop because each new TestMethodData takes it.
	 */
	public void loadXMLData(final Node testClassNode, final String xmlFilePath)
	{
		fCompleteName = testClassNode.getAttributes().getNamedItem(ReportString.TestResultData.name).getNodeValue();
		final String timeValue = testClassNode.getAttributes().getNamedItem(
		ReportString.TestResultData.time).getNodeValue();
		final long savedTotalElapsedTime = Long.parseLong(timeValue);
		fClassName = getClassName(fCompleteName);
		final NodeList methodElements = testClassNode.getChildNodes();
		final int count = methodElements.getLength();
		int methodCount = 0;
		for (int index = 0; index < count; index++)
		{ // fetch testcase element
			if (methodElements.item(index).getNodeName().equals(ReportString.TestMethodData.testcase))
			{
				final TestMethodData currentTestMethodData = new TestMethodData(
						"", fCompleteName, "", -1L);
				currentTestMethodData.loadXMLData(methodElements.item(index), xmlFilePath);
				addTestMethodData(currentTestMethodData);
				methodCount++;
			}
		}
		// The saved total replaces the sum that addTestMethodData built up while loading.
		fTotalElapsedTime = savedTotalElapsedTime;
	}

	/**
	 * For each stored method, in map order, looks the name up as a member of theClass through
	 * filter. A found method adds its qualified name to methodDetailsStringList and is counted. A
	 * missing one adds methodString + class name + "-" + method name to errorCaseList. Both lists
	 * are appended to, not cleared.
	 */
	public int addMethodList(final ArrayList<String> methodDetailsStringList,
			final ArrayList<String> errorCaseList, final IClassDefinition theClass, final ASDefinitionFilter filter)
	{
		int index = 0;
		int addedMethodCount = 0;
		final String methodString = FlexUnitMessages.getString("Messages.methodString");

		for (final Map.Entry<String, TestMethodData> testMethodEntry : fTestMethodMap.entrySet())
		{

			final TestMethodData testMethodData = testMethodEntry.getValue();
			final String methodName = testMethodData.getMethodName();
			final IDefinition def = MemberedDefinitionUtils.getMemberByName(theClass, CMFactory.getManager().getCompilerProjectForDefinition(theClass), methodName, filter);

			if (def != null)
			{
				methodDetailsStringList.add(testMethodData.getCompleteQualifiedMethodName());
				addedMethodCount++;
			}
			else
				errorCaseList.add(methodString + fCompleteName + "-" + methodName);
			index++;
		}
		return addedMethodCount;
	}

	public int addFailedMethodList(final ArrayList<String> methodDetailsStringList,
			final ArrayList<String> errorCaseList, final IClassDefinition theClass, final ASDefinitionFilter filter)
	{
		int index = 0;
		int addedMethodCount = 0;
		final String methodString = FlexUnitMessages.getString("Messages.methodString");

		for (final Map.Entry<String, TestMethodData> testMethodEntry : fTestMethodMap.entrySet())
		{
			final TestMethodData testMethodData = testMethodEntry.getValue();

			// only failed methods (status 2: failure, 3: error)
			if (testMethodData.getStatus() != 2 && testMethodData.getStatus() != 3)
			{
				// Only status 2 (failure) and 3 (error) are listed; other methods add nothing to
				// either list.
				continue;
			}

			final String methodName = testMethodData.getMethodName();
			final IDefinition def = MemberedDefinitionUtils.getMemberByName(theClass, CMFactory.getManager().getCompilerProjectForDefinition(theClass), methodName, filter);

			if (def != null)
			{
				methodDetailsStringList.add(testMethodData.getCompleteQualifiedMethodName());
				addedMethodCount++;
			}
			else
				errorCaseList.add(methodString + fCompleteName + "-" + methodName);
			index++;
		}
		return addedMethodCount;
	}

	/**
	 * Empties the map, then refills it from the other object's methods: mode 2 keeps only status 2
	 * or 3, mode 1 keeps all, and any other mode leaves the map empty. fStatus, fTotalElapsedTime
	 * and fCurrentMethodIndex are not reset, so copied times add to the existing total.
	 */
	private void copyMethods(final TestClassData allTestsCasesClassDataObject, final int allOrOnlyFailed)
	{
		fTestMethodMap.clear();
		final TestMethodData[] allTets = allTestsCasesClassDataObject.getChildren();

		final int methodCount = allTets.length;
		for (int index = 0; index < methodCount; index++)
		{
			final int currentMethodStatus = allTets[index].getStatus();

			if (allOrOnlyFailed == 2)
			{ // TestResultDialogBox.ONLYFAILURES

				// method status 2: failure, 3: error
				if (currentMethodStatus == 2
				|| currentMethodStatus == 3)
				{
					final TestMethodData currentTestMethodData = new TestMethodData(
							"", fCompleteName, "", -1L);
					currentTestMethodData.copyData(allTets[index]);
					addTestMethodData(currentTestMethodData);
				}

			}

			else if ((allOrOnlyFailed == 1))
			{ // TestResultDialogBox.ALLTESTS
				final TestMethodData currentTestMethodData = new TestMethodData(
						"", fCompleteName, "", -1L);
				currentTestMethodData.copyData(allTets[index]);
				addTestMethodData(currentTestMethodData);
			}
		}
	}

	public void copyOnlyFailedMethods(final TestClassData allTestsCasesClassDataObject)
	{
		copyMethods(allTestsCasesClassDataObject, 2); // TestResultDialogBox.ONLYFAILURES
	}

	public void copyAllMethods(final TestClassData allTestsCasesClassDataObject)
	{
		copyMethods(allTestsCasesClassDataObject, 1); // TestResultDialogBox.ALLTESTS
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (!(obj instanceof TestClassData))
			return false;
		final TestClassData testClassData = (TestClassData)obj;
		return testClassData.getCompleteClassName().equals(fCompleteName);
	}

	@Override
	public int hashCode()
	{
		// Equal names have equal lengths, which keeps this consistent with equals; different names
		// of the same length share a hash.
		return fCompleteName.length();
	}
}
