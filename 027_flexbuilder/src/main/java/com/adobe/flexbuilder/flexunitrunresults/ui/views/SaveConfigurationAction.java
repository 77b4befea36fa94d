package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.data.TestClassData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestMethodData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestResultData;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * This class performs all the tasks required to save the content
 * of the current results set into a config XML and a MXML file.
 *  
 */
class SaveConfigurationAction extends Action 
{

	/* Holds the reference of the view class. */
	private FlexUnitResultListView flexUnitResultListView;
	
	/**
	 * 
	 * Constructor
	 *
	 * @param flexUnitResultListView reference to the Result View
	 * containing the data to be displayed.
	 */
	public SaveConfigurationAction(FlexUnitResultListView flexUnitResultListView)
	{
		super();
		this.flexUnitResultListView = flexUnitResultListView;
		setText(FlexUnitMessages.getString("MenuBarText.saveConfiguration"));
	}
	
	public void run()
	{
		TestResultData testResultData = flexUnitResultListView.currentResultDataHandler.getAllTests();
		TestClassData[] testClassDatas = testResultData.getChildren();
		writeXMLAndMXMLData(testClassDatas);
	}
	
	/**
     * Displays a file dialog box to navigate to a location to save
     * the MXML Application and XML configuration file into.
     */
    private void writeXMLAndMXMLData(TestClassData testClassDatas[])
    {
		// check if user wants to override current data in file
		boolean canContinue = false;
		
		// When the results came from a file, saving needs the user's confirmation first, and a
		// refusal ends the action.
		if (flexUnitResultListView.dataLoadedFromFile) {
			String messageString = FlexUnitMessages.format("ReportSave.Message10", new Object[] {flexUnitResultListView.dataFilePath});
			if (MessageDialog.openConfirm(flexUnitResultListView.sashForm.getParent().getShell()
					, FlexUnitMessages.getString("ReportSave.Message13"), messageString)) {				
				canContinue = true;
			}
		}
		else {
			canContinue = true;
		}
		
		if (canContinue) {
			String projectName = "";
			
			if (flexUnitResultListView.dataLoadedFromFile) {
				// Results loaded from a file carry their own project name; a live run takes the
				// name from the running project, and the name stays empty when there is none.
				projectName = flexUnitResultListView.currentResultDataHandler.getProjectName();
			}
			else {
		    	if (flexUnitResultListView.currentRunningEclipseProject != null)
					projectName = flexUnitResultListView.currentRunningEclipseProject.getName(); 
			}
				
			IActionScriptProject actionScriptProject;
			actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(projectName);
		    // Selects MXML or ActionScript output; false as well when no project is found under
		    // that name.
		    boolean isMXMLbasedProject = actionScriptProject instanceof IFlexBasedProject;
		
			FileDialog dialog = new FileDialog(flexUnitResultListView.sashForm.getParent().getShell(), SWT.SAVE);
			
			// set initial file path, possibly passed by the user the last time.
			if (flexUnitResultListView.lastSelectedResultSaveFilePath == null) {
				if (flexUnitResultListView.dataLoadedFromFile)
					dialog.setFilterPath(flexUnitResultListView.dataFilePath);
				else
					dialog.setFilterPath(System.getProperty("user.home"));			
			}
			else {
				dialog.setFilterPath(flexUnitResultListView.lastSelectedResultSaveFilePath);
			}
			
			// title of dialog
			dialog.setText(FlexUnitMessages.getString("FileBrowserMessages.selectFilePathToSaveConfiguration"));
			
			// set the file type filter
			if (isMXMLbasedProject) {
				// Both patterns sit in one filter entry separated by a comma.
				dialog.setFilterExtensions(new String[]{"*.xml,*.mxml"});
			} else {
				dialog.setFilterExtensions(new String[]{"*.xml,*.as"});
			}
			
			// Store the file name returned from the dialog
			String selectedPath = dialog.open();
			
			if (selectedPath != null) {
				// If a path is selected, we continue with saving the XML file
				
				// keep last path in memory for later reuse
				flexUnitResultListView.lastSelectedResultSaveFilePath = selectedPath;
				
				String messageString = FlexUnitConstants.newLine;
				canContinue = true;
				
				// The selected path and the .xml and application paths derived from it are checked
				// for an existing file.
				if (FlexUnitUtil.isFilePresent(selectedPath)
						|| (!selectedPath.endsWith(".xml") && FlexUnitUtil.isFilePresent(selectedPath + ".xml"))
						|| FlexUnitUtil.isFilePresent(selectedPath + (isMXMLbasedProject ? ".mxml" : ".as"))) {
					canContinue = false;
					
					messageString += FlexUnitMessages.format("ReportSave.Message", new Object[] {selectedPath})+
							FlexUnitConstants.newLine+
							FlexUnitConstants.newLine;
					
					// user confirmation before overwriting an existing file
			        if (MessageDialog.openConfirm(flexUnitResultListView.sashForm.getParent().getShell()
			        		, FlexUnitMessages.getString("ConfigurationSave.Message"), messageString)) {				
			        	canContinue = true;
			        }
				} 
				
		        if ( canContinue )
		        {
		        	String xmlSelectedPath = selectedPath;
					// For example "tests" becomes "tests.xml", while "tests.xml" is left as it is.
					if (!xmlSelectedPath.endsWith(".xml")) {
						xmlSelectedPath += ".xml";
					}
					
					// applicationSelectedPath is computed but not used; the call below gets the
					// bare selected path.
					String applicationSelectedPath = selectedPath;
					if (isMXMLbasedProject) {
						applicationSelectedPath += ".mxml";
					} else {
						applicationSelectedPath += ".as";
					}
					writeXMLData(testClassDatas, projectName, xmlSelectedPath);
					// Runs after the XML is written, even when writing the XML failed and was only
					// logged.
					writeApplicationData(testClassDatas, projectName, selectedPath);
		        }
			}
		}

    }
    
    /**
     * Method list 1 is collected from the current results and passed on with the path still
     * lacking an extension.
     */
    private void writeApplicationData(
			TestClassData[] testClassDatas, String projectName, 
			String newApplicationPathWithoutExtension)
	{
		ArrayList<String> requiredMethodList = new ArrayList<String>();
		ArrayList<String> errorCaseList = new ArrayList<String>();
		// The call to getMethodList fills both lists that are passed to it.
		IProject cmProject = flexUnitResultListView.getCodeModelProject(true);
		flexUnitResultListView.currentResultDataHandler.getMethodList(1,
				requiredMethodList,errorCaseList,cmProject);
		// Looks up the project from projectName, which also covers results loaded from a file.
		IActionScriptProject currentActionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(projectName);				
		ApplicationCreationUtil.createConfigurationApplication(
				currentActionScriptProject, requiredMethodList, null, null, 
				newApplicationPathWithoutExtension);
	}

	/**
     * Write the XML config file with all test classes and test methods having
     * run. The file can then be used in the companion MXMLApplication that is 
     * generated.
     * 
     * @param testClassDatas the result class data to be written to disk.
     * @param fProjectName
     * @param selectedPath
     */
    private void writeXMLData(TestClassData[] testClassDatas, String fProjectName,
			String selectedPath)
    {
		PrintWriter out = null;
		
		try
		{
			// Written as UTF-8 to match the declaration on the first line of the file.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(selectedPath), "utf-8")));
			writeLineToWritter(out,"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writeLineToWritter(out,"<testrun name=\"\" >");
			// The project and names are inserted without XML escaping, so a quote or an ampersand
			// in them produces malformed XML.
			writeLineToWritter(out,"<testsuite "+" name=\"Default Test Suite\" project=\""+fProjectName+"\""+">");
			// One nested testsuite element for each class, holding a testcase element for each
			// method.
			for (TestClassData testClassData:testClassDatas) {
				String completeClassname = testClassData.getCompleteClassName();
				writeLineToWritter(out,("<testsuite name=\""+completeClassname+ "\"")
						+" type=\"testcaseclass\">");
				for (TestMethodData testMethodData:testClassData.getChildren()) {
					writeLineToWritter(out,"<testcase name=\""+testMethodData.getMethodName()+
							"\"" +" classname="+ "\""+completeClassname+ "\""+"/>");
				}
				writeLineToWritter(out,"</testsuite>");			
			}
			writeLineToWritter(out,"</testsuite>");
			writeLineToWritter(out,"</testrun>");			
	    } 
		catch (IOException e)
		{
			// could not write the file to disk
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
		finally
		{
			// Closing flushes the buffered writer; PrintWriter hides write errors, so the catch
			// only sees failures from opening the file.
			FlexUnitUtil.closeStreamIgnoringException(out);
		}
    }
	
	/**
	 * Write a line to disk using the writer object specified. 
	 * 
	 * @param out
	 * @param stringToWrite
	 */
	private static void writeLineToWritter(PrintWriter out,String stringToWrite) {
		out.write(stringToWrite);
		// Uses the plugin's own line separator and not the println default.
		out.write(FlexUnitConstants.newLine);
	}

}
