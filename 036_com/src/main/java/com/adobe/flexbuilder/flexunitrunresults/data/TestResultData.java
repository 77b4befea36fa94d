/*
 * Keeps the results of one test run as test classes held in the order they were first reported,
 * and totals the elapsed time of the methods fed in. Results arrive one method at a time through
 * processCurrentResult, which files each method under its class. The same class list is then
 * walked by the error search methods, written out as nested testsuite XML and read back from it,
 * and matched against a code model project to gather method lists. Class positions in that list
 * act as indexes shared by the search and selection methods, with -1 meaning no class is selected.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitMessages;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestResultData
{
    /**
     * Run name used in the display text; it starts as "Default Suite" and clear() resets it to
     * that.
     */
    private String fRunName;
    /**
     * Owning handler, null until setParent is called; this class only stores and returns it.
     */
    private TestResultHandler fParentResultHandlerObject;
    /**
     * Maps a class name to its results. LinkedHashMap keeps first-insertion order, which fixes the
     * array positions every index-based method below relies on, and putting an existing key again
     * keeps its old position.
     */
    private LinkedHashMap<String, TestClassData> fTestResultDetailsInClassOrderMap;

    /**
     * Position of the selected class in map order, or -1 for none; written by searchError and
     * setCurrentClassIndex and used as the start of the next previous or next search.
     */
    private int currentSelectedClassIndexInClassOrder = -1;

    /**
     * Sum of the elapsed times of the methods passed to processCurrentResult, or the value read by
     * loadXMLData.
     */
    private long totalElapsedTime = 0;

    public TestResultData()
    {
        fRunName = "Default Suite";
        fTestResultDetailsInClassOrderMap = new LinkedHashMap<String, TestClassData>();
        currentSelectedClassIndexInClassOrder = -1;
    }

    /**
     * Only the total is reset here; clear() does not touch it, so resetting a run fully takes both
     * calls.
     */
    public void clearElapsedTime()
    {
        totalElapsedTime = 0;
    }

    public boolean allPassedSoFar()
    {
        boolean allPassed = true;
        Collection<TestClassData> testClassDatas = fTestResultDetailsInClassOrderMap
                .values();
        for (TestClassData testClassData : testClassDatas)
        {
            // A status of ALLPASS is treated as passed; any other status ends the scan with false, and
            // an empty run counts as passed.
            if (testClassData.getStatus() != TestClassData.ALLPASS)
            {
                allPassed = false;
                break;
            }
        }

        return allPassed;
    }

    public void setName(String name)
    {
        fRunName = name;
    }

    public String getName()
    {
        return fRunName;
    }

    public TestMethodData processCurrentResult(TestMethodData currentMethod)
    {
        // The time is added before the class lookup, so each method counts toward the run total
        // whether its class is new or already stored.
        totalElapsedTime += currentMethod.getElapsedTime();
        String className = currentMethod.getClassName();
        // The current number of classes becomes the new class's position; for example, with two
        // classes stored, a third new class gets 2, matching its place in the map order.
        int classCount = fTestResultDetailsInClassOrderMap.values().size();
        if (fTestResultDetailsInClassOrderMap.containsKey(className))
        {
            TestClassData testClassData = fTestResultDetailsInClassOrderMap
                    .get(className);
            // A class seen again is flagged as old before the method is added to it.
            testClassData.isOld = true;
            // The object returned by addTestMethodData replaces the argument and is what this
            // method hands back to the caller.
            currentMethod = testClassData.addTestMethodData(currentMethod);
        }
        else
        {
            TestClassData newTestData = new TestClassData(className, this,
                    classCount);
            currentMethod = newTestData.addTestMethodData(currentMethod);
            // A new class goes into the map only after its first method has been added to it.
            fTestResultDetailsInClassOrderMap.put(className, newTestData);

        }

        return currentMethod;
    }

    public void clear()
    {
        // Drops all classes but leaves the elapsed total and the selected class index as they
        // were.
        fTestResultDetailsInClassOrderMap.clear();
        fRunName = "Default Suite";
    }

    public TestClassData[] getChildren()
    {
        // The empty array only gives toArray its element type; a new array sized to the map is
        // returned, in class order.
        TestClassData[] returnArray = {};
        return fTestResultDetailsInClassOrderMap.values().toArray(
                returnArray);
    }

    public boolean hasChildren()
    {
        return fTestResultDetailsInClassOrderMap.values().size() > 0;
    }

    public String getDisplayText()
    {
        String totalString = fRunName;
        // The formatted time is appended straight after the name, with no separator added here.
        totalString += FlexUnitPlugin.formatTime(totalElapsedTime);
        return totalString;

    }

    public String getBasicDisplayText()
    {
        return fRunName;
    }

    public long getElapsedTime()
    {
        return totalElapsedTime;
    }

    public TestResultHandler getParent()
    {
        return fParentResultHandlerObject;
    }

    public void setParent(TestResultHandler parentResultHandlerObject)
    {
        fParentResultHandlerObject = parentResultHandlerObject;
    }

    /**
     * Walks the classes from ithClass in steps of iterateFactor (1 forward, -1 backward) until one
     * reports an error of methodType, and records that class as the current one, or -1 if none is
     * found. A negative start index finds nothing.
     */
    public boolean searchError(int ithClass, int iterateFactor, int methodType)
    {
        // Snapshot of the classes in map order, so array positions match the indexes used by the
        // other methods.
        TestClassData[] testClassDatas = fTestResultDetailsInClassOrderMap
                .values().toArray(
                        new TestClassData[fTestResultDetailsInClassOrderMap
                                .size()]);

        int testClassCount = testClassDatas.length;

        int index = ithClass;

        Boolean errorClassFound = false;

        // For a backward search (type 1), a start class with no selected method is skipped by
        // stepping back one first. For example, a start of 2 with nothing selected in class 2
        // begins at 1, while a start of 0 gives -1 and the search finds nothing.
        if (methodType == 1)
        {
            if (index >= 0 && testClassDatas[index].getCurrentSelectedMethodIndex() == -1)
            {
                index--;
            }
        }

        // The step also runs after the matching class, so the loop leaves index one step past the
        // class that was found.
        for (; !errorClassFound && index < testClassCount && index >= 0; index += iterateFactor)
        {
            if (testClassDatas[index].searchRequiredError(methodType))
            {
                errorClassFound = true;
            }
        }
        if (errorClassFound)
        {
            // Undo that last step. Going forward from 2 and matching at 3 leaves index 4, and 4 -
            // 1 = 3; going backward and matching at 1 leaves 0, and 0 + 1 = 1.
            currentSelectedClassIndexInClassOrder = index
                    + (-1 * iterateFactor);
        }
        else
        {
            // With no match the selection is cleared, so the next previous search starts at -1 and
            // finds nothing, and the next forward search starts again from class 0.
            currentSelectedClassIndexInClassOrder = -1;
        }

        // we store it in this variable for searching the same thing for the next time.
        return errorClassFound;

    }

    public boolean searchFirstError()
    {
        // Forward from the first class with search type 0; each class's searchRequiredError
        // decides what that type matches.
        return searchError(0, 1, 0);
    }

    public boolean searchPreviousError()
    {
        // With no selection the start stays -1, which searchError treats as nothing to search.
        int startIndex = -1;

        if (currentSelectedClassIndexInClassOrder != -1)
        {
            startIndex = currentSelectedClassIndexInClassOrder;
        }
        // Backward with type 1, starting at the selected class itself.
        return searchError(startIndex, -1, 1);
    }

    public boolean searchNextError()
    {
        int startIndex = -1;

        if (currentSelectedClassIndexInClassOrder != -1)
        {
            startIndex = currentSelectedClassIndexInClassOrder;
        }
        else
        {
            // With no selection the forward search begins at class 0 instead.
            startIndex = 0;
        }

        // Forward with type 2 from the selected class itself, not from the one after it.
        return searchError(startIndex, 1, 2);
    }

    public TestMethodData getSearchedError()
    {
        if (currentSelectedClassIndexInClassOrder == -1)
            return null;

        // Takes a fresh snapshot of the map and picks the selected position; the stored index must
        // still be below the class count.
        TestClassData classData = fTestResultDetailsInClassOrderMap.values()
                .toArray(
                        new TestClassData[fTestResultDetailsInClassOrderMap
                                .size()])[currentSelectedClassIndexInClassOrder];
        // The class data decides which of its methods is returned.
        return classData.getSearchedError();

    }

    public void setCurrentClassIndex(int index)
    {
        // The index is stored as given, without range checks; the search methods and
        // getSearchedError index with it.
        currentSelectedClassIndexInClassOrder = index;
    }

    public int getCurrentClassIndex()
    {
        return currentSelectedClassIndexInClassOrder;
    }

    public int getCurrentMethodIndexForTheSpecifiedClass(int ithClass)
    {
        TestClassData[] testClassDatas = fTestResultDetailsInClassOrderMap
                .values().toArray(
                        new TestClassData[fTestResultDetailsInClassOrderMap
                                .size()]);

        // Both -1 and positions at or past the class count return -1 instead of indexing the
        // array.
        if (ithClass != -1
                && ithClass < testClassDatas.length)
        {
            return testClassDatas[ithClass].getCurrentSelectedMethodIndex();
        }

        return -1;
    }

    public void setCurrentMethodIndexForTheSpecifiedClass(int ithClass,
            int ithMethod)
    {
        TestClassData[] testClassDatas = fTestResultDetailsInClassOrderMap
                .values().toArray(
                        new TestClassData[fTestResultDetailsInClassOrderMap
                                .size()]);

        int count = testClassDatas.length;

        // Only the given class keeps a method selection and every other class is reset to -1, so
        // an index outside the class range clears them all. The selected class index field is not
        // changed here.
        for (int i = 0; i < count; i++)
        {
            if (i == ithClass)
            {
                testClassDatas[i].setCurrentSelectedMethodIndex(ithMethod);
            }
            else
            {
                testClassDatas[i]
                        .setCurrentSelectedMethodIndex(-1);
            }
        }
    }

    private String getSuiteStartingXMLString()
    {
        // For example, a total of 1500 gives <testsuite name="Test for default package"
        // time="1500" >, which holds the raw total with no unit conversion.
        return "<testsuite name=\"Test for default package\""
                + "" + "  time=\"" + String.valueOf(totalElapsedTime)
                + "\" >";
    }

    private String getSuiteEndingXMLString()
    {
        return "</testsuite>";
    }

    public void writeXMLData(PrintWriter out)
    {
        // Writes one outer testsuite that carries the run total, then each class's own XML nested
        // inside in map order, then the closing tag; loadXMLData reads this same nesting back.
        TestResultHandler.writeLineToFileWritter(out, getSuiteStartingXMLString());

        TestClassData[] testClassDatas = fTestResultDetailsInClassOrderMap
                .values().toArray(new TestClassData[0]);
        for (TestClassData testClassData : testClassDatas)
        {
            testClassData.writeXMLData(out);
        }

        TestResultHandler.writeLineToFileWritter(out, getSuiteEndingXMLString());
    }

    public void loadXMLData(Element rootElement, int orderInfo,
            String xmlFilePath)
    {
        NodeList mainElements = rootElement.getChildNodes();
        int count = mainElements.getLength();
        int index = 0;
        Boolean rootTetsSuiteNodeFound = false;
        // The loop also increments index after a match, so the found node sits at index - 1.
        for (; !rootTetsSuiteNodeFound && index < count; index++)
        {
            if (mainElements.item(index).getNodeName().equals("testsuite"))
            {
                rootTetsSuiteNodeFound = true;
            }
        }

        if (rootTetsSuiteNodeFound)
        {
            String timeValue;
            Node rootTestSuiteNode = mainElements.item(index - 1);

            timeValue = rootTestSuiteNode.getAttributes()
                    .getNamedItem("time").getNodeValue();
            // The loaded time replaces the total instead of adding to it; a non-numeric value
            // makes Long.parseLong throw NumberFormatException.
            totalElapsedTime = Long.parseLong(timeValue);

            NodeList classTestSuiteList = rootTestSuiteNode.getChildNodes();
            int suiteNodeCount = classTestSuiteList.getLength();
            int testClassCount = 0;
            // Only child elements named testsuite become classes; other children, such as text
            // nodes, are skipped.
            for (int classIndex = 0; classIndex < suiteNodeCount; classIndex++)
            {
                if (classTestSuiteList.item(classIndex).getNodeName()
                        .equals("testsuite"))
                {
                    // The class is created with an empty name and its position; its real name is
                    // known only after loadXMLData has read the node.
                    TestClassData currentTestClassData = new TestClassData("",
                            this, testClassCount);
                    currentTestClassData.loadXMLData(classTestSuiteList
                            .item(classIndex), xmlFilePath);

                    // Classes are keyed by the loaded name and added to whatever the map already
                    // holds. A repeated name replaces the earlier entry in its old place, while
                    // testClassCount still grows.
                    fTestResultDetailsInClassOrderMap.put(
                            currentTestClassData.getCompleteClassName(),
                            currentTestClassData);
                    testClassCount++;
                }
            }
        }
        else
        {
            // When the root has no testsuite child, the user is shown a message naming the file
            // and nothing is loaded.
            String invalidXMLFileMessage = FlexUnitMessages.format(
                    "ReportOpen.InvalidResultFileMessage3",
                    new Object[] { xmlFilePath });

            FlexUnitPlugin.showMessage(invalidXMLFileMessage);
        }

    }

    public int getMethodList(ArrayList<String> methodDetailsStringList,
            ArrayList<String> errorCaseList, IProject cmProject)
    {
        int count = 0;
        // The error list is cleared even when there is no project, while the details list is only
        // appended to.
        errorCaseList.clear();
        // Without a project nothing is looked up and 0 is returned.
        if (cmProject != null)
        {
            TestClassData[] requiredTestClassData = fTestResultDetailsInClassOrderMap
                    .values().toArray(new TestClassData[0]);
            int testClassCount = requiredTestClassData.length;

            IClassDefinition theClass;
            ASDefinitionFilter.AccessValue accessRule = ASDefinitionFilter.AccessValue.PUBLIC;
            String completeQualififedClassName;
            String classString = FlexUnitMessages
                    .getString("Messages.classString");

            // Every code model lookup below runs while the shared code model lock is held.
            synchronized (CMFactory.getLockObject())
            {
                for (int index = 0; index < testClassCount; index++)
                {
                    completeQualififedClassName = requiredTestClassData[index]
                            .getCompleteClassName();

                    // Get the class from the codemodel.
                    theClass = ((IClassNameIndex) cmProject
                            .getIndex("className"))
                            .getByQualifiedName(completeQualififedClassName);

                    // A found class is filtered to public functions declared directly on it. Its
                    // class data then adds its entries and returns how many it added, and these
                    // counts are summed.
                    if (theClass != null)
                    {
                        ASDefinitionFilter filter = new ASDefinitionFilter(
                                ASDefinitionFilter.ClassificationValue.FUNCTIONS,
                                ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                                accessRule, theClass);

                        count += requiredTestClassData[index].addMethodList(
                                methodDetailsStringList, errorCaseList,
                                theClass, filter);

                    }
                    else
                    {
                        // A class missing from the code model is reported as the localized class
                        // label followed by its qualified name, and adds nothing to the count.
                        errorCaseList.add(classString
                                + completeQualififedClassName);
                    }
                }
            }
        }

        return count;
    }

    /**
     * Collects the failed methods of every test class of this run.
     * 
     * @param methodDetailsStringList
     *            receives the method entries
     * @param errorCaseList
     *            cleared, then receives the classes that could not be found
     * @param cmProject
     *            used to look up the classes
     * @return the sum of the counts returned by the test classes
     */
    public int getFailedMethodList(ArrayList<String> methodDetailsStringList,
            ArrayList<String> errorCaseList, IProject cmProject)
    {
        int count = 0;
        errorCaseList.clear();
        if (cmProject != null)
        {
            TestClassData[] requiredTestClassData = fTestResultDetailsInClassOrderMap
                    .values().toArray(new TestClassData[0]);
            int testClassCount = requiredTestClassData.length;

            IClassDefinition theClass;
            ASDefinitionFilter.AccessValue accessRule = ASDefinitionFilter.AccessValue.PUBLIC;
            String completeQualififedClassName;
            String classString = FlexUnitMessages
                    .getString("Messages.classString");
            synchronized (CMFactory.getLockObject())
            {

                for (int index = 0; index < testClassCount; index++)
                {
                    completeQualififedClassName = requiredTestClassData[index]
                            .getCompleteClassName();

                    // Get the class from the codemodel.
                    theClass = ((IClassNameIndex) cmProject
                            .getIndex("className"))
                            .getByQualifiedName(completeQualififedClassName);

                    if (theClass != null)
                    {
                        ASDefinitionFilter filter = new ASDefinitionFilter(
                                ASDefinitionFilter.ClassificationValue.FUNCTIONS,
                                ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                                accessRule, theClass);

                        // Same lock, lookup and filter as getMethodList; only this per-class call
                        // differs, going to addFailedMethodList.
                        count += requiredTestClassData[index]
                                .addFailedMethodList(methodDetailsStringList,
                                        errorCaseList, theClass, filter);

                    }
                    else
                    {
                        errorCaseList.add(classString
                                + completeQualififedClassName);
                    }
                }
            }
        }

        return count;
    }
}
