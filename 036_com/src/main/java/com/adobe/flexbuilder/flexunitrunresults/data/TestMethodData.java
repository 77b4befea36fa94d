/*
 * Holds the outcome of one test method from a FlexUnit run and moves it between three forms: the
 * status string given to the constructor, a `<testcase>` XML element read by loadXMLData and
 * written by writeXMLData, and display or rerun strings. The constructor maps the status word to
 * an int code; loadXMLData instead derives the code from the element's `ignored` attribute and its
 * `failure` or `error` children. Expected and actual values come either from those children or are
 * parsed from the message text. Repeated runs add to the run count and elapsed time, which the
 * display text then shows.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitMessages;

import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TestMethodData
{	
	public boolean isold = false;
	
	/**
	 * Numeric status codes held in fStatus; the constructor picks one by matching the status word
	 * against the string constants below, and any other word leaves fStatus at 0, which matches
	 * none of them.
	 */
	public static final int PASS = 1;
	public static final int FAIL = 2;
	public static final int ERROR = 3;
	public static final int TESTSTART = 4;
	public static final int ALLTESTOVER = 5;
	public static final int IGNORED = 6;
	
	public static final String PASS_STRING = "success"; //$NON-NLS-1$
	public static final String FAIL_STRING = "failure"; //$NON-NLS-1$
	public static final String ERROR_STRING = "error"; //$NON-NLS-1$
	public static final String ALL_TEST_OVER = "AllOver"; //$NON-NLS-1$
	public static final String TEST_START = "Start"; //$NON-NLS-1$
	public static final String TEST_IGNORED = "ignore"; //$NON-NLS-1$
	
	private String fMethodName;
	private String fClassName;
	private int fStatus;
	private String fExpectedDataString;
	private String fActualDataDataString;
	private String fStringStatus;
	private String fMessage;
	private String fStackTrace;
	private TestClassData fParentTestClassObj;
	/**
	 * Stays -1 until setSelfIndexInTestClassData is called; copyData resets it to -1.
	 */
	private int fCurrentIndexInTestClassData = -1;
	/**
	 * Milliseconds or another unit, whatever the caller passes; updateElapasedTime adds each later
	 * run onto it.
	 */
	private long fElapsedTime = -1;
	/**
	 * 1 after construction, raised by incrementRunCount or loaded from the `runcount` attribute;
	 * any value other than 1 counts as a duplicate run.
	 */
	private long fRunCount = 0;
	
	
	/**
	 * The status must not be null, since equals is called on it; className is normalised by
	 * getQualifiedName before it is stored.
	 */
	public TestMethodData(String methodName, String className, String status, long elapsedTime)
	{
		fElapsedTime = elapsedTime;
		fCurrentIndexInTestClassData = -1;
		fParentTestClassObj = null;
		
		fMethodName = methodName;
		fClassName = getQualifiedName(className);
		fRunCount = 1;
		fStringStatus = status;
		
		if(status.equals(PASS_STRING))
			fStatus = PASS;
		else if(status.equals(FAIL_STRING))
			fStatus = FAIL;
		else if(status.equals(ERROR_STRING))
			fStatus = ERROR;
		else if(status.equals(ALL_TEST_OVER))
			fStatus = ALLTESTOVER;
		else if(status.equals(TEST_START))
			fStatus = TESTSTART;
		else if(status.equals(TEST_IGNORED))
			fStatus = IGNORED;
		
		fMessage = ""; //$NON-NLS-1$
		fStackTrace = ""; //$NON-NLS-1$
		
		fExpectedDataString = ""; //$NON-NLS-1$
		fActualDataDataString = ""; //$NON-NLS-1$
		
	}
	
	
	
	public long getElapsedTime()
	{
		return fElapsedTime;
	}
	
	/**
	 * replaceFirst takes a regex, but "::" has no special characters, so only the first literal
	 * "::" changes, e.g. "a.b::Foo" becomes "a.b.Foo".
	 */
	private String getQualifiedName(String className)
	{
		
		return className.replaceFirst("::", "."); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	
	public int getStatus()
	{
		return fStatus;
	}
	
	
	public String getStringStatus()
	{	
		return fStringStatus;
	}
	
	
	public String getClassName()
	{
		return fClassName;
	}
	
	public String getMethodName()
	{
		return fMethodName;
	}
	
	public void setMessage(String message)
	{
		fMessage = message;
	}
	
	public void incrementRunCount()
	{
		fRunCount++;
	}
	
	public void updateElapasedTime(long currentRunTime)
	{
		fElapsedTime = fElapsedTime + currentRunTime;
	}
	
	/**
	 * Also true for a run count of 0, which only a loaded `runcount` attribute can produce.
	 */
	public boolean isRunDuplicate()
	{
		if(fRunCount != 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Expected and actual strings are set only by processErrorOrFailureData, so the formatted form
	 * appears only for results loaded from XML; for example expected "3" and actual "4" give
	 * "expected< 3> but was:< 4 >".
	 */
	public String getMessage()
	{
		if(fStatus == PASS)
		{
			return FlexUnitMessages.getString("TestFailureDetails.SuccessString"); //$NON-NLS-1$
		}
		else
		{
			if(fExpectedDataString.length() != 0)
			{
				return "expected< "+ fExpectedDataString + "> " + "but was:"+"< " + fActualDataDataString + " >"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			}
			return fMessage;
		}
	}
	
	public void setStackTrace(String stackTrace)
	{
		fStackTrace = stackTrace;
	}
	
	public Object[] getChildren()
	{
		return null;
	}
	
	
	public boolean hasChildren()
	{
		return false;
	}
	
	public TestClassData getParent()
	{
		return fParentTestClassObj;
	}
	
	public void setParent(TestClassData parentTestClass)
	{
		fParentTestClassObj = parentTestClass;
	}
	
	
	/**
	 * The result is the method name, then a localised duplicate marker with the run count when the
	 * count is not 1, then the formatted elapsed time.
	 */
	public String getDisplayText()
	{
		String totalString = fMethodName;
		
		if(isRunDuplicate())
		{
			String duplicateInfo = " [ "+FlexUnitMessages.getString("ResultTree.TestMethodDuplicateInfo")+fRunCount+" ]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			totalString += duplicateInfo;
		}
		totalString += FlexUnitPlugin.formatTime(fElapsedTime);
		
		return totalString;
	}
	
	public String getBasicDisplayText()
	{
		return fMethodName;
	}
	
	
	public String getStackTrace()
	{
		return fStackTrace;
	}
	
	public void setSelfIndexInTestClassData(int indexInTestClassData)
	{
		fCurrentIndexInTestClassData = indexInTestClassData;
	}
	
	public int getSelfIndexInTestClassData()
	{
		return fCurrentIndexInTestClassData;
	}
	
	/**
	 * PASS and IGNORED results self-close the element; every other status leaves it open, and for
	 * FAIL and ERROR writeErrorFailureDetailsXMLString closes it after the detail block.
	 */
	private String getTestMethodXMLString()
	{
		String xmlString = "<testcase name=\"" + fMethodName + "\" "+"classname" + "=\"" + fClassName +"\"  " + "time" + "=\"" + String.valueOf(fElapsedTime) + "\"  " + "runcount" + "=\"" + String.valueOf(fRunCount) + "\"  " ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		if(fStatus == PASS)
			xmlString += "/>"; //$NON-NLS-1$
		else if(fStatus == IGNORED)
			xmlString += " "+"ignored"+"=\"true\""+"/>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		else
			xmlString += ">"; //$NON-NLS-1$
		return xmlString;
	}
	
	
	/**
	 * Ampersands and angle brackets are escaped.
	 */
	private String correctXMLSyntax(String inputString)
	{
		String modifiedString = inputString;
		// The ampersand must be replaced first; otherwise the ampersands in the "&lt;" and "&gt;"
		// just inserted would be escaped again.
		modifiedString = modifiedString.replaceAll("&", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
		modifiedString = modifiedString.replaceAll("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
		modifiedString = modifiedString.replaceAll(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
		return modifiedString;
	}
	
	/**
	 * When no expected value was loaded, the value is taken from the message between the first "<"
	 * after "expected:" and the next ">", so "expected:<3> but was:<4>" yields "3".
	 */
	private String getExpectedDataString()
	{
		String requiredString = ""; //$NON-NLS-1$
		int beginIndex;
		int endIndex;
		
		if(fExpectedDataString.length() != 0)
		{
			requiredString = correctXMLSyntax(fExpectedDataString);
		}
		else
		{
			beginIndex = fMessage.indexOf("expected:"); //$NON-NLS-1$
			if(beginIndex == -1)
			{
				// no other info available , return empty string
				return requiredString;
			}
			else
			{
				// The search starts at the "expected:" marker, so an angle bracket earlier in the
				// message is not picked up.
				beginIndex = fMessage.indexOf("<", beginIndex); //$NON-NLS-1$
				if(beginIndex != -1)
				{
					endIndex = fMessage.indexOf(">", beginIndex); //$NON-NLS-1$
					if(endIndex != -1)
					{
						requiredString = fMessage.substring(beginIndex+1, endIndex);
						requiredString = correctXMLSyntax(requiredString);
					}
				}
			}
		}
		
		return requiredString;
	}
	
	/**
	 * Mirrors getExpectedDataString but anchors on "but was:", so "expected:<3> but was:<4>"
	 * yields "4".
	 */
	private String getActualDataString()
	{
		String requiredString = ""; //$NON-NLS-1$
		int beginIndex;
		int endIndex;
		
		if(fActualDataDataString.length() != 0)
		{
			requiredString = correctXMLSyntax(fActualDataDataString);
		}
		else
		{
			beginIndex = fMessage.indexOf("but was:"); //$NON-NLS-1$
			if(beginIndex == -1)
			{
				// no other info available , return empty string
				return requiredString;
			}
			else
			{
				beginIndex = fMessage.indexOf("<", beginIndex); //$NON-NLS-1$
				if(beginIndex != -1)
				{
					endIndex = fMessage.indexOf(">", beginIndex); //$NON-NLS-1$
					if(endIndex != -1)
					{
						requiredString = fMessage.substring(beginIndex+1, endIndex);
						requiredString = correctXMLSyntax(requiredString);
					}
				}
			}
		}
		
		return requiredString;
	}
	
	
	private void printCorrectedStackTraceInfoXMLSyntax(PrintWriter out)
	{
		// Each line is escaped and written on its own, so the line breaks in the trace are kept in
		// the output.
		String[] stacktraceArray = fStackTrace.split("\n"); //$NON-NLS-1$
		int count = stacktraceArray.length;
		
		for(int index = 0; index < count; index++)
		{
			stacktraceArray[index] = correctXMLSyntax(stacktraceArray[index]);
			TestResultHandler.writeLineToFileWritter(out, stacktraceArray[index]);
		}
	}
	
	/**
	 * Writes, in this order, the status tag, the expected and actual tags, the escaped stack
	 * trace, the closing status tag and the closing testcase tag. It is reached only for FAIL and
	 * ERROR, so the status name is never empty there.
	 */
	private void writeErrorFailureDetailsXMLString(PrintWriter out)
	{
		String statusString = ""; //$NON-NLS-1$
		
		if(fStatus == FAIL)
			statusString = "failure"; //$NON-NLS-1$
		else if(fStatus == ERROR)
			statusString = "error"; //$NON-NLS-1$
		
		//write status string tag
		String currentLine = "<"+statusString+">"; //$NON-NLS-1$ //$NON-NLS-2$
		TestResultHandler.writeLineToFileWritter(out, currentLine);
		
		//write expected tag
		currentLine = "<"+"expected"+">"+getExpectedDataString()+"</"+"expected"+ ">" ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		TestResultHandler.writeLineToFileWritter(out, currentLine);
		
		//write actual tag
		currentLine = "<"+"actual"+">"+getActualDataString()+"</"+"actual"+ ">" ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		TestResultHandler.writeLineToFileWritter(out, currentLine);
		
		//write stack trace in error failure tag
		printCorrectedStackTraceInfoXMLSyntax(out);
		
		//write close status tag
		currentLine = "</"+statusString+">"; //$NON-NLS-1$ //$NON-NLS-2$
		TestResultHandler.writeLineToFileWritter(out, currentLine);
		
		//write testcase closing tag
		currentLine = "</testcase>"; //$NON-NLS-1$
		TestResultHandler.writeLineToFileWritter(out, currentLine);
	
	}
	
	private String getClosingTagXMLString()
	{
		return ""; //$NON-NLS-1$
	}
	
	
	
	public void writeXMLData(PrintWriter out)
	{
		//write test method data string
		TestResultHandler.writeLineToFileWritter(out, getTestMethodXMLString());
		
		//write details of error and failures
		if(fStatus == FAIL || fStatus == ERROR)
		{
			writeErrorFailureDetailsXMLString(out);
			TestResultHandler.writeLineToFileWritter(out, getClosingTagXMLString());
		}
		
	}
	
	
	/**
	 * The `name`, `time` and `runcount` attributes are dereferenced without checks, and the time
	 * and run count are parsed as longs. The class name and message are not read here.
	 */
	public void loadXMLData(Node testMethodNode, String xmlFilePath)
	{
		// name of method
		fMethodName = testMethodNode.getAttributes().getNamedItem("name").getNodeValue(); //$NON-NLS-1$
		// elapsed time
		String timeValue = testMethodNode.getAttributes().getNamedItem("time").getNodeValue(); //$NON-NLS-1$
		fElapsedTime = Long.parseLong(timeValue);
		
		// run count
		String runCount = testMethodNode.getAttributes().getNamedItem("runcount").getNodeValue(); //$NON-NLS-1$
		fRunCount = Long.parseLong(runCount);
		
		// check for ignored attribute
		Node ignoreAttrNode = testMethodNode.getAttributes().getNamedItem("ignored"); //$NON-NLS-1$
		if(ignoreAttrNode != null)
		{
			String ignoreAttrNodeValue = ignoreAttrNode.getNodeValue();
			if(ignoreAttrNodeValue != null && ignoreAttrNodeValue.equals("true")) //$NON-NLS-1$
			{
				fStatus = IGNORED;
			}
		}
		
		// A status that is already IGNORED skips the child scan, whether it came from the
		// attribute or from the constructor's status word.
		if(fStatus == IGNORED)
		{}
		else
		{
			NodeList subElements = testMethodNode.getChildNodes();
			int count = subElements.getLength();
			
			int errorIndex = -1;
			int failureIndex = -1;
			
			// Only the last `failure` and the last `error` child are remembered, and when both
			// exist the error wins.
			for(int index=0;index < count ; index++)
			{
				if(subElements.item(index).getNodeName().equals("failure")) //$NON-NLS-1$
				{
					failureIndex = index;
				}
				else if(subElements.item(index).getNodeName().equals("error")) //$NON-NLS-1$
				{
					errorIndex = index;
				}
			}
			
			if(errorIndex==-1 && failureIndex==-1)
			{
				// no error or failure details
				fStatus = PASS;
				return;
			}
			else if (errorIndex != -1)
			{
				// error tag exists
				fStatus = ERROR;
				processErrorOrFailureData(subElements.item(errorIndex));
				return;
			}
			else
			{
				// failure tag exists
				fStatus = FAIL;
				processErrorOrFailureData(subElements.item(failureIndex));
				return;
			}
		}
	}

	private void processErrorOrFailureData(Node errorOrFailureNode)
	{
		NodeList subElements = errorOrFailureNode.getChildNodes();
		int count = subElements.getLength();
		
		// The text content of the element joins the text of all its descendants, including the
		// expected and actual values, so the trace starts with them until the trim below.
		fStackTrace = errorOrFailureNode.getTextContent();
		
		for(int index=0; index < count; index++)
		{
			if(subElements.item(index).getNodeName().equals("actual")) //$NON-NLS-1$
			{
				fActualDataDataString = subElements.item(index).getTextContent();
			}
			else if(subElements.item(index).getNodeName().equals("expected")) //$NON-NLS-1$
			{
				fExpectedDataString = subElements.item(index).getTextContent();
			}
		}
		// Cuts everything up to and including the actual value with its surrounding newlines,
		// where 2 is the two newlines. For example "\n3\n4\nat Foo" with actual "4" finds "\n4\n"
		// at 2 and keeps the text from index 5, "at Foo".
		if(fActualDataDataString.trim().length()!=0)		
		{
			int stackTraceStartIndex = fStackTrace.indexOf("\n"+fActualDataDataString+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if(stackTraceStartIndex!=-1)
				fStackTrace = fStackTrace.substring(stackTraceStartIndex+2+fActualDataDataString.length());
		}
	}
	
	
	
	/**
	 * The run count and isold are not copied. The copy is detached from any parent and has index
	 * -1.
	 */
	public void copyData(TestMethodData soruceObject)
	{
		fMethodName = soruceObject.fMethodName;
		fClassName = soruceObject.fClassName;
		fStatus = soruceObject.fStatus;
		fExpectedDataString = soruceObject.fExpectedDataString;
		fActualDataDataString = soruceObject.fActualDataDataString;
		fStringStatus = soruceObject.fStringStatus;
		fMessage = soruceObject.fMessage;
		fStackTrace = soruceObject.fStackTrace;
		fElapsedTime = soruceObject.fElapsedTime;
		fParentTestClassObj = null;
		fCurrentIndexInTestClassData = -1;
	}
	
	
	/**
	 * Splits on both "." and ":" and joins the parts with dots, except that the last part gets a
	 * colon. "a.b.Foo" builds ".a.b:Foo", the leading character is dropped, and method t1 gives
	 * "a.b:Foo:t1". An empty class name gives ":t1".
	 */
	public String getCompleteQualifiedMethodName()
	{
		String className = ""; //$NON-NLS-1$
		String[] classNameParts = fClassName.replace(".", ":").split(":"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int count = classNameParts.length;
		for(int i=0;i<count;i++)
		{
			if(i==count-1)
				className += ":" + classNameParts[i]; //$NON-NLS-1$
			else
				className += "." +classNameParts[i]; //$NON-NLS-1$
		}
		
		className = className.substring(1);
		
		return className + ":" + fMethodName; //$NON-NLS-1$
	}
	
	/**
	 * Builds source text that queues just this method: version 4 pushes a Request.method call, and
	 * version 1 either passes the method name to the constructor or, for zero-argument classes,
	 * emits three lines that create a variable, set its methodName and add it. Any other version
	 * returns "". For example, runner "r", class "a.Foo", method "t1" and version 4 give
	 * `r.push(Request.method(a.Foo,"t1"));`.
	 */
	public String getRunMethodString(String runnerId,boolean isZeroArgConstructorClass,String referenceName,int version)
	{
		String methodStrng = ""; //$NON-NLS-1$
		if(version == 4)
			methodStrng = runnerId + ".push(Request.method(" + fClassName + ",\"" + fMethodName + "\"));";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		else if (version == 1)
		{
			if(!isZeroArgConstructorClass)
				methodStrng = runnerId + ".addTest(new " + fClassName + "(\""+ fMethodName + "\"));";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			else
			{
				methodStrng = "var "+referenceName+":"+fClassName+"=new "+fClassName+"()"+FlexUnitConstants.newLine; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				methodStrng += referenceName+".methodName=\""+fMethodName+"\";"+FlexUnitConstants.newLine; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				methodStrng += runnerId+".addTest("+referenceName+");"+FlexUnitConstants.newLine; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return methodStrng;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof TestMethodData))
			return false;
		
		TestMethodData testMethodData = (TestMethodData)obj;
		
		// The argument's parent, not this object's, decides the branch. Without one, class and
		// method names are compared; with one, the parents are compared through
		// TestClassData.equals, together with the method names.
		TestClassData parent = testMethodData.fParentTestClassObj;
		
		if(parent == null)
		{
			if(testMethodData.fClassName.equals(fClassName) && testMethodData.fMethodName.equals(fMethodName))
				return true;
			
			return false;
		}
		else
		{
			if(testMethodData.fParentTestClassObj.equals(this.fParentTestClassObj) && testMethodData.fMethodName.equals(this.fMethodName))
				return true;
			return false;
		}
	}
	
	
	/**
	 * Consistent with equals, since both of its branches require equal method names and so equal
	 * name lengths.
	 */
	@Override
	public int hashCode()
	{
		return fMethodName.length();
	}
	
	
	public TestMethodData getClonedObject()
	{	
		// Going through the constructor normalises the class name again and recomputes fStatus,
		// which is then overwritten to keep any status loaded from XML.
		TestMethodData testMethodData = new TestMethodData(fMethodName,fClassName, fStringStatus, fElapsedTime);
		// Unlike copyData, the run count is carried over, while the parent and index stay at their
		// constructor defaults of null and -1.
		testMethodData.fExpectedDataString = this.fExpectedDataString;
		testMethodData.fActualDataDataString = this.fActualDataDataString;
		testMethodData.fMessage = this.fMessage;
		testMethodData.fStackTrace = this.fStackTrace;
		testMethodData.fStatus = fStatus;
		testMethodData.fRunCount = this.fRunCount;
		
		return testMethodData;
	}

}
