package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import com.adobe.flexbuilder.flexunitrunresults.data.TestClassData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestMethodData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestResultData;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 *Check this class for all labels of all nodes
 */
public class ResultTreeLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
{
	/**
	 * The tree holds three node kinds, run result, test class and test method; any other element
	 * gets the literal label "Default".
	 */
	@Override
	public String getText(Object element) 
	{
		if(element instanceof TestMethodData)
			return ((TestMethodData)element).getDisplayText();
		
		else if(element instanceof TestClassData)
			return ((TestClassData)element).getDisplayText();
	
		else if(element instanceof TestResultData)
			return ((TestResultData)element).getDisplayText();
		
		return "Default";
	}
	@Override
	public Image getImage(Object element) 
	{
		Image image= null;
		
		if(element instanceof TestMethodData)
		{
			// Any status other than PASS, FAIL, ERROR or IGNORED matches no branch and leaves the method node
			// without an icon.
			if(((TestMethodData)element).getStatus() == TestMethodData.PASS)
				image = FlexImageDatabase.get("icons/testresulttree/TestMethodSuccess.png");

			else if(((TestMethodData)element).getStatus() == TestMethodData.ERROR)	
				image = FlexImageDatabase.get("icons/testresulttree/TestMethodError.PNG");
	
			else if(((TestMethodData)element).getStatus() == TestMethodData.FAIL)
				image = FlexImageDatabase.get("icons/testresulttree/TestMethodFailure.PNG");	
			
			else if(((TestMethodData)element).getStatus() == TestMethodData.IGNORED)	
	    		image = FlexImageDatabase.get("icons/testresulttree/TestResultIgnored.png");
		}
	
		else if(element instanceof TestClassData)
		{
			// Every class status other than ALLPASS, including ignored, shows the failure icon.
			if(((TestClassData)element).getStatus() == TestClassData.ALLPASS)
				image = FlexImageDatabase.get("icons/testresulttree/TestClassSuccess.png");
		
			else//error , failure or ignore
				image = FlexImageDatabase.get("icons/testresulttree/TestClassFailure.png");
		}	
        
        else if(element instanceof TestResultData)
        {
        	// The run node's icon follows allPassedSoFar, so it can change while a run is still in
        	// progress.
        	if(((TestResultData)element).allPassedSoFar())
        		image = FlexImageDatabase.get("icons/testresulttree/TestResultSuccess.png");
        	
        	else
        		image = FlexImageDatabase.get("icons/testresulttree/TestResultFailure.png");
        }
		
        return image;
	}
	@Override
	public StyledString getStyledText(Object element) 
	{
		String completeLabel = "Default";
		String basicDisplayText = "";
		boolean flagStyledText = false;
	
		//Different label is got for differnet nodes
		if(element instanceof TestMethodData)
		{
			completeLabel = ((TestMethodData)element).getDisplayText();
			basicDisplayText = ((TestMethodData)element).getBasicDisplayText();
			
			// Only method nodes get the highlighted parenthesis; class and result nodes only get
			// the counter style after their basic text.
			if( ((TestMethodData)element).isRunDuplicate())
				flagStyledText = true;
		}	
		else if(element instanceof TestClassData)
		{
			completeLabel = ((TestClassData)element).getDisplayText();
			basicDisplayText = ((TestClassData)element).getBasicDisplayText();
			
			
		}	
	
		else if(element instanceof TestResultData)
		{
			completeLabel = ((TestResultData)element).getDisplayText();
			basicDisplayText = ((TestResultData)element).getBasicDisplayText();
		}
		
		StyledString styledString = new StyledString(completeLabel);
		
		//Style the Text
		/*
		 * The class name or the test method name can have (22) e.g. 
		 * flexunit.framework.testMethod(22) if tests in that class has been ran twice
		 * We have to render it as different color than that of the class/method name
		 */
		//startIndex starting values of Style
		int startindex = basicDisplayText.length() + 1; 
		if(flagStyledText == true)
		{
		    //look for ( after basicDisplayText
			int parenthesisstartindex = completeLabel.indexOf("(", basicDisplayText.length()); 
			int parenthesisendindex;
			//Style the text inside the parenthesis else fallback to default 
			if(parenthesisstartindex != -1)
			{
				parenthesisendindex = completeLabel.indexOf(")", parenthesisstartindex); 
				if(parenthesisendindex != -1)
				{
					//Formatted text to get the HypeLink color
					styledString.setStyle(parenthesisstartindex,parenthesisendindex - parenthesisstartindex + 1,
						StyledString.createColorRegistryStyler(JFacePreferences.HYPERLINK_COLOR, ""));
					//now style rest of the string from here
					startindex = parenthesisendindex + 1; 
				}
			}
		}
		
		//For all nodes
		styledString.setStyle(startindex, styledString.length() - startindex, StyledString.COUNTER_STYLER);
		
		return styledString;
	}
}
