package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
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

/**This class is for writing the xml configuration file and the application for the current results.
 * This is the "Save Configuration" entry of the save menu
 */
class SaveConfigurationAction extends Action 
{
	private FlexUnitResultListView flexUnitResultListView;

	public SaveConfigurationAction(FlexUnitResultListView flexUnitResultListView2) 
	{
		this.flexUnitResultListView = flexUnitResultListView2;
		
		setText(FlexUnitMessages.getString("MenuBarText.saveConfiguration"));
	}
	
	@Override
	public void run()
	{	
		//Get all tests data for the current run
		TestResultData testResultData = flexUnitResultListView.currentResultDataHandler.getAllTests();
		TestClassData[] testClassDatas = testResultData.getChildren();
		
		int portNumber = ClientSocketsManager.getInstance().getPort();
		// A port below 1 means no client socket is listening, so nothing is written and the user
		// gets no message.
		if (portNumber < 1) {
			return;
		}
		writeXMLAndMXMLData(testClassDatas, portNumber);
	}

	/**
	 * Write XML and MXML/AS Application data
	 * 
	 * @param testClassDatas
	 * @param portNumber
	 */
	private void writeXMLAndMXMLData(TestClassData[] testClassDatas, int portNumber) 
	{
		//0. Take confirm from the user
		boolean canContinue = false;
		// When the results came from a file, the user must confirm before the save continues;
		// declining ends the save.
		if (flexUnitResultListView.dataLoadedFromFile)
		{	
			String messageString = FlexUnitMessages.format("ReportSave.Message10", new Object[]{flexUnitResultListView.dataFilePath});
			if (MessageDialog.openConfirm(flexUnitResultListView.sashForm.getParent().getShell(), FlexUnitMessages.getString("ReportSave.Message13"), messageString)) 
				canContinue = true;
		}
		else
			canContinue = true;

		if (canContinue)
		{
            //1. Get Project Name
            String fProjectName = "";
		    
		    // The project name comes from the loaded file when there is one, otherwise from the
		    // running project, and stays empty if neither applies.
		    if(flexUnitResultListView.dataLoadedFromFile)
                fProjectName = flexUnitResultListView.currentResultDataHandler.getProjectName();
            else if( flexUnitResultListView.currentRunningEclipseProject !=null )
                fProjectName = flexUnitResultListView.currentRunningEclipseProject.getName();
            
            //2. Get CurretActionScriptProject, see which type of application to create FlexUnitApplication or FlexUnitActionScriptApplication
			IActionScriptProject as3Project = FlexProjectManager.getActionScriptOrFlexProject( fProjectName);
			
			// Flex-based projects produce an MXML application and plain ActionScript projects
			// produce an AS one.
			boolean isMXMLbasedProject = (as3Project instanceof IFlexBasedProject);
			
			//3. File Dialog box for selecting path for the XMl to be saved
			FileDialog fileDialog = new FileDialog(flexUnitResultListView.sashForm.getParent().getShell(),SWT.SAVE);
			
			//set filter-path as last file location where it had been saved to/loaded from
			if (flexUnitResultListView.lastSelectedResultSaveFilePath == null)
			{	
				if (flexUnitResultListView.dataLoadedFromFile)
					fileDialog.setFilterPath(flexUnitResultListView.dataFilePath);		//set filter-path as the file from where data was loaded
				else
					fileDialog.setFilterPath(System.getProperty("user.home"));	//filter path is usually user home
			}
			else{
				fileDialog.setFilterPath(flexUnitResultListView.lastSelectedResultSaveFilePath);
			}
			fileDialog.setText(FlexUnitMessages.getString("FileBrowserMessages.selectFilePathToSaveConfiguration"));
			
			if (isMXMLbasedProject)
				fileDialog.setFilterExtensions(new String[]{"*.xml,*.mxml"}); //set filter to allow the user to see XML and MXML
			else
				fileDialog.setFilterExtensions(new String[]{"*.xml,*.as"}); //set filter to allow the user to see XML and AS
			
			String selectedPath = fileDialog.open();
			
			if(selectedPath != null)
			{
				flexUnitResultListView.lastSelectedResultSaveFilePath = selectedPath;
				
				//Confirm from the user again
				String messageString = FlexUnitConstants.newLine;
				canContinue = true;
				
				// The chosen path and the .xml and application paths derived from it are checked for
				// an existing file.
				if (FlexUnitUtil.isFilePresent(selectedPath)
						|| (!selectedPath.endsWith(".xml") && FlexUnitUtil.isFilePresent(selectedPath + ".xml"))
						|| FlexUnitUtil.isFilePresent(selectedPath + (isMXMLbasedProject ? ".mxml" : ".as")))
				{		
					canContinue = false;
					
					messageString += FlexUnitMessages.format("ReportSave.Message", new Object[]{selectedPath }) 
					+ FlexUnitConstants.newLine + FlexUnitConstants.newLine;
					
					if(MessageDialog.openConfirm(flexUnitResultListView.sashForm.getParent().getShell(), FlexUnitMessages.getString("ConfigurationSave.Message"), messageString))
						canContinue = true;
				}
				if (canContinue) // File not present or user want overwrite
				{
					//Proceed with the writing of xml
					String xmlSelectedPath = selectedPath;
					// The XML path gets ".xml" only if missing. The application path is passed
					// without an extension, and applicationSelectedPath is not used afterwards.
					if (! xmlSelectedPath.endsWith(".xml"))
						xmlSelectedPath += ".xml";

					String applicationSelectedPath = selectedPath;
					if (isMXMLbasedProject)
						applicationSelectedPath += ".mxml";
					else	
						applicationSelectedPath += ".as";
					
					writeXMLData(testClassDatas, fProjectName, xmlSelectedPath, portNumber);
					// The XML file and the application are written from the same class list and
					// port, so the two stay consistent.
					writeApplicationData(testClassDatas, fProjectName, selectedPath, portNumber);
				}
			}
		}
	}

	/**
	 * Create the configuration application
	 * 
	 * @param testClassDatas
	 * @param projectName
	 * @param newApplicationPathWithoutExtension
	 * @param portNumber
	 */
	private void writeApplicationData(TestClassData[] testClassDatas, String projectName, String newApplicationPathWithoutExtension, int portNumber)
	{
		// 2. ArrayLists for the testMethods in the current result data
		ArrayList<String> methodList = new ArrayList<String>();
		ArrayList<String> errorClassList = new ArrayList<String>();

		// getMethodList fills methodList with methods of status 1, which is success in the tree
		// labels.
		IProject codeModelActionScriptProject = flexUnitResultListView.getCodeModelProject(true);

		// 3. Get all the testMethods of status 1
		flexUnitResultListView.currentResultDataHandler.getMethodList(1, methodList, errorClassList, codeModelActionScriptProject);
		
		// Looks the project up from projectName, as the save dialog does, which also covers
		// results loaded from a file.
		IActionScriptProject as3Project = FlexProjectManager.getActionScriptOrFlexProject(projectName);

		// 4. Create application with recently made test method list
		// for the current project
		ApplicationCreationUtil.createConfigurationApplication(as3Project, methodList, null, null, newApplicationPathWithoutExtension);
	}
	
	
	/**
	 * Write XML content
	 * 
	 * @param testClassDatas
	 * @param fProjectName
	 * @param selectedPath
	 * @param portNumber
	 */
	private void writeXMLData(TestClassData[] testClassDatas, String fProjectName, String selectedPath, int portNumber)
	{
		PrintWriter writer = null;
		try 
		{
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(selectedPath) , "utf-8")));
			
			writeLineToWritter(writer, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writeLineToWritter(writer, "<testrun name=\"\" >" );
			
			//Write testSuiteName
			writeLineToWritter(writer, "<testsuite  name=\"Default Test Suite\" project=\"" + fProjectName+ "\"" + ">" );
			
			//---Write class name
			for (TestClassData testClassData: testClassDatas)
			{
				String completeClassname = testClassData.getCompleteClassName();
				writeLineToWritter(writer, "<testsuite name=\""+ completeClassname+ "\"" + " type=\"testcaseclass\">");
				
				//---Write testMethods one by one
				for (TestMethodData testMethodData : testClassData.getChildren())	
				{
					writeLineToWritter(writer, 	"<testcase name=\"" + testMethodData.getMethodName()+ "\"" + " classname=" + "\"" + completeClassname + "\"" + "/>");
				}
				writeLineToWritter(writer, "</testsuite>");
			}
			
			writeLineToWritter(writer, "</testsuite>" );
			writeLineToWritter(writer, "<portNumber value=\"" + portNumber+ "\" />" );
			writeLineToWritter(writer, "</testrun>" );
		}
		catch (IOException e)
		{	
			FlexUnitPlugin.log(e.getLocalizedMessage(),e);
		}
		finally
		{
			// The writer is closed even when opening or writing fails; an IOException is only
			// logged.
			FlexUnitUtil.closeStreamIgnoringException(writer);
		}
	}
	
	/**
	 * PrintWriter swallows write errors, so failures inside this helper do not reach the catch
	 * block.
	 */
	private static void writeLineToWritter(PrintWriter writer, String stringToWrite) 
	{
		writer.write(stringToWrite);
		writer.write(FlexUnitConstants.newLine);
	}
}
