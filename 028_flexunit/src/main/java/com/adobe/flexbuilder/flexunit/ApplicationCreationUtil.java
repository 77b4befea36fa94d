/*
 * Builds a FlexUnit runner application from the test methods, test case classes and test suite
 * classes a user picked, and records that pick in an XML file under the project's
 * .FlexUnitSettings folder. For Flex-based projects, createFlexUnitApplication writes default MXML
 * content and then edits it through the MXML model: it adds a test-runner component, a
 * currentRunTestSuite function that pushes each selected test, and an onCreationComplete handler
 * that runs them. Plain ActionScript projects get a Sprite subclass from a class builder instead.
 * writeXMLConfigurationData and analyseLastRunDetails write and read the same
 * testrun/testsuite/testcase layout. That lets a later call skip regeneration when the selection
 * is unchanged, or rebuild the application from the saved selection. All members are static and
 * the two fields are final strings.
 */
package com.adobe.flexbuilder.flexunit;

import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.generator.ASProjectFUApplicationClassBuilder;
import com.adobe.flexbuilder.flexunit.generator.ASProjectFUApplicationClassModel;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A utility class to create application using test cases, test classes and test suites selected by user. Also take care of creating
 * configuration XML(FlexUnit to save current selection during run) using which application will be created later with same selection.
 * 
 *
 */
public class ApplicationCreationUtil
{
	/**
	 * Shared line separator, taken from FlexUnitConstants, appended after each generated code line
	 * and after each line of the saved XML.
	 */
	public static final String newLine = FlexUnitConstants.newLine;
	private static final String doubleQuotes ="\"";
	
	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private ApplicationCreationUtil()
	{
		
	}
	
	/**
	 * Create a flex unit application for the selection of test cases,test classes and test suites from the test case view.
	 * 
	 * @param actionScriptProject
	 * @param testCaseFunctionList
	 * @param testCaseClassList
	 * @param testSuiteClassList
	 * @param saveCurrentRunDetails
	 */
	public static void createFlexUnitApplication
	(
			IActionScriptProject actionScriptProject,
	 		ArrayList<String> testCaseFunctionList,
	 		ArrayList<String> testCaseClassList,
	 		ArrayList<String> testSuiteClassList,
	 		boolean saveCurrentRunDetails,
	 		boolean checkContentsWithLastRun
	) 
	{
		// The target path is fixed per project, so an unchanged selection can reuse the file
		// already at this location.
		IPath fuApplicationLocation = FlexUnitUtil.getFlexUnitDefaultApplicationLocation(actionScriptProject);		
		
		boolean createNewApplicationFlag = true;
		// Regeneration is skipped only when all three hold: the caller asked for the check, the
		// saved selection matches the current one, and the application file exists on disk. A
		// missing file forces a rebuild even for an identical selection.
		if(checkContentsWithLastRun)
		{
			boolean isCurrentSelectionSameAsLast = isCurrentSelectionSameAsLastRunSelection(actionScriptProject, testCaseFunctionList, testCaseClassList, testSuiteClassList);
			if(isCurrentSelectionSameAsLast && FlexUnitUtil.isFilePresent(fuApplicationLocation.toOSString()))
			{
				createNewApplicationFlag = false;
			}			
		}
		
		if(createNewApplicationFlag)
		{
			// Flex-based projects are edited through the MXML document model; any other
			// ActionScript project gets a generated .as class written straight to disk.
			if(actionScriptProject instanceof IFlexBasedProject)
			{
				createMXMLFlexUnitApplication
				(
						(IFlexBasedProject) actionScriptProject, 
						testCaseFunctionList,
						testCaseClassList,
						testSuiteClassList,
						fuApplicationLocation
				);
			}
			else
			{
				createASFlexUnitApplication
				(
						actionScriptProject,
						testCaseFunctionList,	
						testCaseClassList,
				 		testSuiteClassList,
				 		fuApplicationLocation
				);
			}
		}
		
		// These steps run even when generation was skipped, so the app XML and the project's
		// application list are set up for a file kept from an earlier run.
		if (actionScriptProject instanceof IFlexBasedProject)
		{
			FlexUnitUtil.createAppXML((IFlexBasedProject) actionScriptProject, "FlexUnitApplication");
		}
		
		FlexUnitUtil.addApplicationInApplicationListOfProject(actionScriptProject, fuApplicationLocation);
		
		// Saving after generation means the next call with checkContentsWithLastRun compares
		// against this selection.
		if(saveCurrentRunDetails)
		{
			saveCurrentRunSelectionXML
			(
					actionScriptProject,
					testCaseFunctionList,
			 		testCaseClassList,
			 		testSuiteClassList
			 );
		}		
		
		try
		{
			// Refreshes the whole project so the workspace sees files written through java.io
			// rather than the resource API; a failure here is only logged.
			actionScriptProject.getProject().refreshLocal(IResource.DEPTH_INFINITE,null);
		}
		catch(CoreException e)
		{
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Write an application source file (.mxml or .as) from the selected test cases, test case classes and test suites
	 * @param actionScriptProject
	 * @param testCaseFunctionList
	 * @param testCaseClassList
	 * @param testSuiteClassList
	 * @param filePathLocationWithoutExtension
	 */
	public static void createConfigurationApplication
			(
					IActionScriptProject actionScriptProject,
			 		ArrayList<String> testCaseFunctionList,
			 		ArrayList<String> testCaseClassList,
			 		ArrayList<String> testSuiteClassList,
			 		String filePathLocationWithoutExtension
			) 
		{
		    // An empty result, such as when the MXML path cannot create its settings folder,
		    // leaves no file written.
		    String applicationContent = getFormattedApplicationFileContent
		    (
					actionScriptProject,
					testCaseFunctionList,
					testCaseClassList,
					testSuiteClassList,
					""
		    );
		    
		    if(applicationContent.length()!=0)
			{
		    	// Only the extension depends on project kind; example: base path MyRun gives
		    	// MyRun.mxml for a Flex-based project and MyRun.as otherwise.
		    	String applicationLocation = (actionScriptProject instanceof IFlexBasedProject) ? 
		    			filePathLocationWithoutExtension+".mxml" :
		    			filePathLocationWithoutExtension+".as";
		    	
		    	PrintWriter writer = null;
				try
		    	{
		    		// The file is written as UTF-8 and overwritten if present; the finally block
		    		// hands the writer, possibly still null if opening failed, to
		    		// closeStreamIgnoringException.
		    		writer =
		    			new PrintWriter
		    			(
		    					new BufferedWriter
				    			(
				    					new OutputStreamWriter
				    			        (
				    			        		new FileOutputStream(applicationLocation),"utf-8"
				    			        )
		    			        )
		    			 );
		    		
		    		writer.write(applicationContent);  		
		    	}
		    	catch(IOException e)
		    	{
		    		 FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		    	}
		    	finally
		    	{
		    		FlexUnitUtil.closeStreamIgnoringException(writer);		    		
		    	}	    
			}
		}
	
	/**
	 * Rebuilds the application from the selection saved in the last-run XML, without comparing it
	 * to anything and without saving it again.
	 */
	public static void createApplicationForLastRunConfiguration(IActionScriptProject actionScriptProject)
	{
		ArrayList<String> lastRunFunctionList = new ArrayList<String>();
		ArrayList<String> lastRunTestCaseClassList = new ArrayList<String>();
		ArrayList<String> lastRunTestSuiteClassList = new ArrayList<String>();
		
		// The three lists are filled in place; they stay empty when no file exists, when the file
		// belongs to another project, or when parsing fails.
		getLastRunSelectionDetails(actionScriptProject, lastRunFunctionList, lastRunTestCaseClassList, lastRunTestSuiteClassList);
		
		// With nothing recorded there is nothing to run, so no application is generated.
		if((lastRunFunctionList.size()!=0)	|| (lastRunTestCaseClassList.size()!=0) || (lastRunTestSuiteClassList.size()!=0))
		{	
			// Both flags are false: the saved file already holds this selection, and regeneration
			// is forced regardless of any existing application file.
			createFlexUnitApplication
			(
					actionScriptProject,
					lastRunFunctionList,
					lastRunTestCaseClassList,
					lastRunTestSuiteClassList,
					false,
					false					
			);
						
				
		}
	}	
	
	/**
	 * Create an application for the action script projects using the selection done by user.
	 * 
	 * @param actionScriptProject
	 * @param requiredFunctionList
	 * @param requiredTestCaseClassList
	 * @param requiredTestSuiteClassList
	 * @param autoGenFlexAppFileIPath
	 */
	private static void createASFlexUnitApplication
		    (
		    		IActionScriptProject actionScriptProject,
		    		ArrayList<String> requiredFunctionList,
		    		ArrayList<String> requiredTestCaseClassList,
		    		ArrayList<String> requiredTestSuiteClassList,
		    		IPath autoGenFlexAppFileIPath
		     ) 
		{	
		    // The class builder returns the whole source as one string; when it is empty, any
		    // existing file at the path is left as it was.
		    String applicationFlieContent = getApplicationFileContentForActionScriptProjects
		    (
					actionScriptProject, 
					requiredFunctionList,
					requiredTestCaseClassList,
					requiredTestSuiteClassList
			);
		    
		    if(applicationFlieContent.length() != 0)
		    {
		    	PrintWriter writer = null;
				try
		    	{
		    		// Writes through java.io straight to the OS path, overwriting an earlier
		    		// application; the workspace refresh happens afterwards in
		    		// createFlexUnitApplication.
		    		writer =
		    			new PrintWriter
		    			(
		    					new BufferedWriter
				    			(
				    					new OutputStreamWriter
				    			        (
				    			        		new FileOutputStream(autoGenFlexAppFileIPath.toOSString()),"utf-8"
				    			        )
		    			        )
		    			 );
		    		
		    		writer.write(applicationFlieContent);  		
		    	}
		    	catch(IOException e)
		    	{
		    		 FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		    	}
		    	finally
		    	{
		    		FlexUnitUtil.closeStreamIgnoringException(writer);		    		
		    	}		    	
			}			
		}	
	
	/**
	 * Create an application for the flex mxml projects using the selection done by user.
	 * 
	 * @param flexBasedProject
	 * @param requiredFunctionList
	 * @param requiredTestCaseClassList
	 * @param requiredTestSuiteClassList
	 * @param autoGenFlexAppFileIPath
	 */
	private static void createMXMLFlexUnitApplication
	(
			IFlexBasedProject flexBasedProject,
	 		ArrayList<String> requiredFunctionList,
	 		ArrayList<String> requiredTestCaseClassList,
	 		ArrayList<String> requiredTestSuiteClassList,
	 		IPath autoGenFlexAppFileIPath
	) 
	{
		// Auto-build is switched off while the file is rewritten and edited, so builds do not run
		// on intermediate states. The earlier state returned by setAutoBuild is restored in the
		// outer finally block.
		boolean wasAutoBuild = false;
		try
		{
			wasAutoBuild = FlexProjectUI.setAutoBuild(false);		
		}
		catch(CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage(),e);		
		}
		
		IFile mainApplicationFile = null;
		// Every early return inside this try still passes through the finally that restores
		// auto-build.
		try
		{
			try
			{		
				mainApplicationFile = flexBasedProject.getFile(autoGenFlexAppFileIPath);	
			}
			catch(CoreException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				return;
			}
			
			// Default MXML content goes to disk first and is then modified through the model by
			// insertMXMLContent, so the file must hold this text before the model is opened.
			String  mainApplicationContent = FlexUnitUtil.getFlexBasedProjectApplicationFileDefaultContent
					(
							flexBasedProject,
							autoGenFlexAppFileIPath
					);
			
			// An existing file is saved through its editor first and then overwritten with the
			// default content via java.io.
			if(mainApplicationFile.exists())
			{
				FlexUnitUtil.saveEditor(mainApplicationFile);
				
				PrintWriter writer = null;
				try
				{
			    	writer = new PrintWriter
			    	(
			    			new BufferedWriter
			    			(
			    					new OutputStreamWriter
			    			        (
			    			        		new FileOutputStream
			    			        		(
			    			        				autoGenFlexAppFileIPath.toOSString()
			    			        		),"utf-8"
			    			        )
			    			 )
			    	 );
					
					writer.write(mainApplicationContent);
				}
				catch(UnsupportedEncodingException e)
				{
				   FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				   return;
				}
				catch(FileNotFoundException e)
				{
					FlexUnitPlugin.log(e.getLocalizedMessage(), e);
					return;
				}
				finally
				{
					FlexUnitUtil.closeStreamIgnoringException(writer);		
				}
			}
			else // no file exists at this location yet
			{
				// A new file is created through the workspace API with force set to true, so the
				// resource exists in the workspace right away.
				try
				{
					mainApplicationFile.create
					(
					     new ByteArrayInputStream(mainApplicationContent.getBytes("utf-8")),
					     true, 
					     null
					);
				}
				catch(UnsupportedEncodingException e)
				{
					FlexUnitPlugin.log(e.getLocalizedMessage(), e);
					return;
				}
				catch(CoreException e)
				{
					FlexUnitPlugin.log(e.getLocalizedMessage(), e);
					return;
				}
			}
			
			try
			{
				// The parent refresh lets the workspace pick up the java.io write before the model
				// reads the file.
				mainApplicationFile.getParent().refreshLocal(IResource.DEPTH_INFINITE,null);
			}
			catch (CoreException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
			
			// Runs only once the default content is on disk; every failure above returns before
			// this point.
			insertMXMLContent(flexBasedProject, mainApplicationFile, requiredFunctionList, requiredTestCaseClassList, requiredTestSuiteClassList);		
		}
		finally
		{
			try
			{
				FlexProjectUI.setAutoBuild(wasAutoBuild);
			}
			catch(CoreException e)
			{
				GlobalLog.log(e.getLocalizedMessage(),e);	
			}
		}		
	}
	

	
	/**
	 * Edits the freshly written application through its MXML model in a fixed order, then saves
	 * and closes the document.
	 */
	private static void insertMXMLContent
	(
			IFlexBasedProject flexBasedProject,
			IFile mainApplicationFile,
	 		ArrayList<String> requiredFunctionList,
	 		ArrayList<String> requiredTestCaseClassList,
	 		ArrayList<String> requiredTestSuiteClassList
	 )
	{
		MXMLDocument mxmlDocument = null;							
		try
		{			
			ASModelProvider asModelProvider = ASModelProvider.getProvider();			
			mxmlDocument = (MXMLDocument)
			asModelProvider.getModel(mainApplicationFile);		
			IMXMLModel mxmlModel = mxmlDocument.getStatefulModel();
			// Syncs the model with the source text, so the edits below start from the content just
			// written to disk.
			mxmlModel.getTextProvider().syncToSource();
			
			IMXMLItem root = mxmlModel.getRoot();		

			// The runner component gets id testRunner and the root tag gets creationComplete set
			// to onCreationComplete(); the two functions inserted next must match these names.
			modifyApplicationTagAndInsertTestRunnerComponent(mxmlModel, root);	
			insertCurrentRunTestSuiteFunction 
			(
					flexBasedProject,
					mxmlDocument, 
					root, 
					requiredFunctionList,
					requiredTestCaseClassList,
					requiredTestSuiteClassList	
			);			
			insertCreationCompleteHandlerFunction(flexBasedProject, mxmlDocument, root);	
			// The comment is added after the functions and placed at the root tag's offset.
			// Indentation is then fixed over the whole document as the last text edit before
			// saving.
			insertComment(mxmlDocument,root);
			currectIndentation(mxmlDocument);
			
			FlexUnitUtil.saveEditor(mainApplicationFile);			
		}
		finally
		{
			// The document is closed in every case, including when an edit step throws; it is
			// still null only if the model lookup or cast failed before assignment.
			if(mxmlDocument!=null)
			{
				mxmlDocument.close();
			}
		}						
	}

	/***
	 * Fix the indentation of the program text
	 * @param mxmlDocument
	 */
	private static void currectIndentation(MXMLDocument mxmlDocument)
	{
		MXMLAutoIndent indenter = new MXMLAutoIndent();
		try
		{
			indenter.correctIndentation(mxmlDocument, 0, (mxmlDocument.getNumberOfLines()-1));
		}
		catch(BadLocationException e)
		{
			FlexUnitPlugin.log(e.getLocalizedMessage(),e);
		}				
	}


	private static void insertComment(MXMLDocument mxmlDocument, IMXMLItem root)
	{
		try
		{
			// The comment text comes from the message bundle, with one newline before it and two
			// after.
			String comment	 = newLine + "<!-- "+Messages.getString("FlexUnitApplication.comment")+" -->" + newLine + newLine;
			// Replacing zero characters at the root tag's offset inserts the comment just before
			// the root tag and removes nothing.
			mxmlDocument.replace(root.getTag().getOffset(), 0, comment);
		}
		catch(BadLocationException e)
		{
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
	}


	private static void modifyApplicationTagAndInsertTestRunnerComponent
	(
			IMXMLModel mxmlModel, 
			IMXMLItem root
	) 
	{
		IDesignItem rootItem = mxmlModel.getRootItem();
		IInstanceHolder container = null;
		// Only a root that can hold instances can take the runner component; otherwise this step
		// is only logged, and the later function and comment inserts still run.
		if(rootItem instanceof IInstanceHolder)
		{
			
			container = (IInstanceHolder)mxmlModel.getRootItem();
			IDesignModel.IModelPosition position = container.getInsertionPosition(3);					
			try
			{
				// The component insertion and the attribute change are grouped in one edit batch;
				// endEditBatch in finally closes the batch even when insertion throws
				// ModelEditException.
				mxmlModel.beginEditBatch();
				// With a null namespace, insertComponent passes the full class name to newInstance
				// unchanged.
				IComponentInstance componentInstance = insertComponent
				(
						mxmlModel, // testRunner widget added
						"flexunit.flexui.FlexUnitTestRunnerUI", 
						null,
						container,
						position,
						false
				);	
				
				// This id must stay in step with the handler body from
				// getCreationCompleteHandlerBody, which calls testRunner.runWithFlexUnit4Runner.
				componentInstance.setID("testRunner");		
				
				// The root item is cast to a component instance to set the event attribute; the
				// handler name must match the function added by
				// insertCreationCompleteHandlerFunction.
				IComponentInstance instance =(IComponentInstance)root;
				instance.setProperty("creationComplete", "onCreationComplete()");
				
			} 
			catch (ModelEditException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(),e);
			}
			finally
			{
				mxmlModel.endEditBatch();
			}				
		}
		else
		{
			FlexUnitPlugin.log("Invalid root item in MXML( root item of application need to be an instance holder)",null);
		}
	}
	
	/**
	 * Adds a private void onCreationComplete function at the root tag's offset; its body starts
	 * the runner with the array returned by currentRunTestSuite.
	 */
	private static void insertCreationCompleteHandlerFunction(IFlexBasedProject flexBasedProject , MXMLDocument mxmlDocument,IMXMLItem root)
	{
		IFunctionElement creationCompletehandlerFunctionElement = mxmlDocument.createFunctionElement();
		creationCompletehandlerFunctionElement.setName("onCreationComplete");
		creationCompletehandlerFunctionElement.setNamespace(INamespaceConstants.private_);
		creationCompletehandlerFunctionElement.setReturnType("void");
		String creationCompletehandlerFunctionBody = getCreationCompleteHandlerBody(flexBasedProject);
		creationCompletehandlerFunctionElement.setBody(creationCompletehandlerFunctionBody);		
		mxmlDocument.insertFunction(creationCompletehandlerFunctionElement,root.getTag().getOffset());		
	}	
			
	/**
	 * Insert the function currentRunTestSuite() which returns the test case classes, test suites and test methods
	 * selected by the user for the current run. The generated method structure is as follows
	 * 
		var testsToRun:Array = new Array();
		
		//every test case class that is selected by the user
		testsToRun.push(org.flexunit.internals.TestExample);
		
		//every test suite that is selected by the user
		testsToRun.push(org.flexunit.internals.TestExample);
		
		//statements for every test method selected by the user, with the needed imports
		
		return testsToRun;
	 */	
	
	private static void insertCurrentRunTestSuiteFunction
	(
			IFlexBasedProject flexBasedProject, 
			MXMLDocument mxmlDocument, 
			IMXMLItem root,
	 		ArrayList<String> requiredFunctionList,
	 		ArrayList<String> requiredTestCaseClassList,
	 		ArrayList<String> requiredTestSuiteClassList
	 )
	{
		IFunctionElement currentRunTestSuiteFunctionElement = mxmlDocument.createFunctionElement();
		currentRunTestSuiteFunctionElement.setNamespace(INamespaceConstants.public_);
		currentRunTestSuiteFunctionElement.setName("currentRunTestSuite");
		StringBuffer currentRunTestSuiteFunctionBody = new StringBuffer();
		currentRunTestSuiteFunctionElement.setReturnType("Array");
		currentRunTestSuiteFunctionBody.append("var testsToRun:Array = new Array();"+newLine);
		String testCaseClass;
		String testSuiteClass; 
		String classQualifiedName;
		// Each list may be null and is then skipped; the generated function still declares and
		// returns the array, which may be empty.
		if(requiredTestCaseClassList != null)
		{
			for(String element: requiredTestCaseClassList)   //Insert testCaseClasses that are specified by the user.
			{
				testCaseClass = element;
				// Selection entries put a colon between package and class; example:
				// com.example:TestCase becomes com.example.TestCase for both the push statement
				// and the import.
				classQualifiedName = testCaseClass.replace(":", ".");
				currentRunTestSuiteFunctionBody.append("testsToRun.push(" + classQualifiedName + ");"+newLine);
				// An import is requested for each class at the root tag offset; a class listed
				// twice is pushed twice.
				mxmlDocument.insertImport(classQualifiedName, root.getTag().getOffset());
			}
		}		
		
		if(requiredTestSuiteClassList != null)
		{
			for(String element: requiredTestSuiteClassList)   //Insert testSuiteClasses that are specified by the user.
			{
				testSuiteClass = element;
				classQualifiedName = testSuiteClass.replace(":", ".");
				currentRunTestSuiteFunctionBody.append("testsToRun.push(" + classQualifiedName + ");"+newLine);
				mxmlDocument.insertImport(classQualifiedName, root.getTag().getOffset());
			}
		}
		
		if(requiredFunctionList != null)
		{
			// FlexUnitUtil handles single test methods: it appends its statements to the same
			// buffer and returns the class names those statements need imported.
			Set<String> classesToImport  = FlexUnitUtil.insertFunctionsInSuiteFunction
			(
					currentRunTestSuiteFunctionBody,
					4,
					requiredFunctionList,
					flexBasedProject.getProject()
			);
			
			if(classesToImport!= null)
			{
				// Insert the import for required test cases
				for(String classname : classesToImport)
				{
					mxmlDocument.insertImport(classname, root.getTag().getOffset());
				}
			}
		}					
		
		// The return is appended last, so it follows every push and every statement added for
		// single methods.
		currentRunTestSuiteFunctionBody.append(
				"return testsToRun;"							
		);

		currentRunTestSuiteFunctionElement.setBody(currentRunTestSuiteFunctionBody.toString());	
		mxmlDocument.insertFunction(currentRunTestSuiteFunctionElement,root.getTag().getOffset());
	}
	
	/**
	 * Builds the one-line handler body; example: for a project named MyTests it yields
	 * testRunner.runWithFlexUnit4Runner(currentRunTestSuite(), "MyTests");
	 */
	private static String getCreationCompleteHandlerBody(IActionScriptProject asProject)
	{
		String projectName = asProject.getProject().getName();
		String testRunnerFunctionName = "";
		testRunnerFunctionName = "runWithFlexUnit4Runner";
		return("testRunner." + testRunnerFunctionName + "(currentRunTestSuite(), " +"\""+ projectName + "\");" );
	}
	
	/**
	 * Return content of application file which is then used to create an application by the user, the testMehtod, testClass and test suites
	 * list are the selection done by the user in the test case view.
	 * 
	 * @param asProject
	 * @param requiredFunctionList
	 * @param requiredTestCaseClassList
	 * @param requiredTestSuiteClassList
	 * @return
	 */
    private static String getFormattedApplicationFileContent
    (
    		IActionScriptProject asProject, 
    		ArrayList<String> requiredFunctionList,
    		ArrayList<String> requiredTestCaseClassList,
    		ArrayList<String> requiredTestSuiteClassList,
    		String contextName
    )
    {
    	// Dispatches on project kind. The MXML path gets its text by generating and reading back a
    	// temporary file; the ActionScript path builds the text in memory.
    	String mainApplicationContent ="";
    	if(asProject instanceof IFlexBasedProject)
    	{    		
    		mainApplicationContent = getApplicationFileContentForMXMLProjects
    		(
    				(IFlexBasedProject) asProject, 
    				requiredFunctionList,
    				requiredTestCaseClassList,
    				requiredTestSuiteClassList
    		);    		
    	}
    	else
		{
			mainApplicationContent = getApplicationFileContentForActionScriptProjects
			(
					asProject, 
					requiredFunctionList,
					requiredTestCaseClassList,
					requiredTestSuiteClassList
			);			
		}
    	
        return mainApplicationContent;
    }   
    
    /**
     * Builds the path project location/.FlexUnitSettings/FlexUnitApplicationLastRun.xml,
     * optionally creating the folder and optionally requiring the file to exist. An empty string
     * means no usable path, and both callers check for it.
     */
    private static String getLastRunConfigurationFileName
	(
			IActionScriptProject asProject,
			boolean createDirectory,
			boolean checkFilePrecense
	)
	{

		IPath projectIPath = asProject.getProject().getLocation();
		String defaultFolderName = ".FlexUnitSettings";
		
		IPath defaultConfigFolderIPath = projectIPath.append(defaultFolderName);
		
		if(createDirectory)
		{
			// The folder is created through the workspace API, with force false and local true; if
			// creation fails an empty path is returned, so saving is skipped.
			IFolder defaultConfigFolder = asProject.getProject().getFolder(".FlexUnitSettings");			
			if(!defaultConfigFolder.exists())
			{
				try
				{
					defaultConfigFolder.create(false, true, null);
				}
				catch(CoreException e)
				{
					FlexUnitPlugin.log("Exception in creating config Folder: ",e);
					return "";
				}			
			}
		}
		
		IPath lastRunDetailsFileIPath = defaultConfigFolderIPath.append("FlexUnitApplicationLastRun.xml");
		
		// With checkFilePrecense set, a missing file yields an empty string so readers skip
		// parsing; the writer passes false because it creates the file.
		if(checkFilePrecense)
		{
			if(lastRunDetailsFileIPath.toFile().exists())
			{
				return lastRunDetailsFileIPath.toOSString();						
			}
			else
			{
				return "";		
			}
		}
		else
		{
			return lastRunDetailsFileIPath.toOSString();
		}
	}
    
    /**
     * Writes the current selection as UTF-8 XML to the last-run file, creating the settings folder
     * if needed and replacing any previous content.
     */
    private static void saveCurrentRunSelectionXML
	(
			IActionScriptProject asProject,
	 		ArrayList<String> fRequiredFunctionList,
	 		ArrayList<String> fRequiredTestCaseClassList,
	 		ArrayList<String> fRequiredTestSuiteClassList
	)
	{
		PrintWriter out = null;
		try
		{
			// true, false: create the folder but do not require the file, since it is about to be
			// written.
			String lastRunDetailsConfiguraitonFileName = getLastRunConfigurationFileName(asProject, true, false);
			if(lastRunDetailsConfiguraitonFileName.length() != 0)
			{							
				out = new PrintWriter
				(
						new BufferedWriter
						(
								new OutputStreamWriter
		    			        (
		    			        		new FileOutputStream(lastRunDetailsConfiguraitonFileName),"utf-8"
		    			        )
						)
				);
				
				writeXMLConfigurationData
				(
						out, 
						fRequiredFunctionList, 
						fRequiredTestCaseClassList, 
						fRequiredTestSuiteClassList, 
						asProject.getProject().getName()
				);
			}
		}
		catch(IOException e)
		{
			// This catch also covers FileNotFoundException and UnsupportedEncodingException from
			// the writer setup; all are logged and the save is dropped.
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
		finally
		{
			FlexUnitUtil.closeStreamIgnoringException(out);		
		}
	}
    
    
    /**
     * Fills the three caller-supplied lists from the saved XML; the lists act as output
     * parameters.
     */
    private static void getLastRunSelectionDetails
	(
			IActionScriptProject asProject,
			ArrayList<String> lastRunFunctionList,
			ArrayList<String> lastRunTestCaseClassList,
			ArrayList<String> lastRunTestSuiteClassList
	) 
	{
		// false, true: never create the folder when reading, and get an empty path when the file
		// is absent, so nothing is parsed.
		String lastRunDetailsConfiguraitonFileName = getLastRunConfigurationFileName(asProject, false, true);
		if(lastRunDetailsConfiguraitonFileName.length() != 0)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			InputStream inStream = null;
			DocumentBuilder builder;
			Document document;
			try
			{				
				// the configuration file never needs a DOCTYPE; refusing it blocks external entities
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				builder = factory.newDocumentBuilder();				
				inStream = new FileInputStream(new File(lastRunDetailsConfiguraitonFileName));	
				document = builder.parse(inStream);
				analyseLastRunDetails(document, asProject, lastRunFunctionList, lastRunTestCaseClassList, lastRunTestSuiteClassList);
			} 
			catch (ParserConfigurationException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			} 
			catch (FileNotFoundException e)
			{
				// FileNotFoundException must be caught before IOException, its superclass. Missing
				// files, parser setup problems and malformed XML are only logged.
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			} 
			catch (SAXException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
			catch (IOException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				// Only the general IOException branch shows a warning dialog to the user.
				String dialogTitle = Messages.getString("FlexUnit.WarningErrorMessageLoadXMLDialogTitle");
				String message = Messages.getString("FlexUnit.ProblemInOpenningXMLFile");
				MessageDialog.openWarning(FlexUnitPlugin.getShell(), dialogTitle, message);
			}
			finally
			{
				FlexUnitUtil.closeStreamIgnoringException(inStream);				
			}
		}
	}
    
    /**
     * Reads the layout written by writeXMLConfigurationData back into the lists, accepting only a
     * file whose first testsuite names this project.
     */
    private static void analyseLastRunDetails
	(
			Document document,
			IActionScriptProject asProject, 
			ArrayList<String> lastRunFunctionList,
			ArrayList<String> lastRunTestCaseClassList,
		    ArrayList<String> lastRunTestSuiteClassList
	)
	{	
		// The lists are cleared first so stale entries never mix with this file's data; every
		// early return below leaves them empty.
		lastRunFunctionList.clear();
		lastRunTestCaseClassList.clear();
		lastRunTestSuiteClassList.clear();
		
		try
		{
			Element root = document.getDocumentElement();
			// getElementsByTagName searches all descendants in document order, so item 0 is the
			// outermost testsuite, the one that carries the project attribute.
			NodeList nodeList = root.getElementsByTagName("testsuite");
			
			if(nodeList == null || nodeList.getLength() ==0)
			{
				return;
			}
			
			Node defaultTestSuiteNode = nodeList.item(0);
			
			if(!(defaultTestSuiteNode instanceof Element))
			{
				return;
			}
			
			Element defaultTestSuiteNodeElement = (Element)defaultTestSuiteNode;		
			
		
			NamedNodeMap defaultTSattributeMap = defaultTestSuiteNodeElement.getAttributes();
			
			Node projectNameNode = defaultTSattributeMap.getNamedItem("project");
			if(projectNameNode==null)
			{
				return;
			}
			
			// if xml belongs to different project then return
			if(!projectNameNode.getNodeValue().equals(asProject.getProject().getName()))
			{
				return;
			}			
			
			// These are the descendant testsuite elements of the outer one, not the outer one
			// itself; each is either a test case class or a test suite class.
			NodeList testSuiteNodeList = defaultTestSuiteNodeElement.getElementsByTagName("testsuite");	
					
			
			int i;		
			for(i=0;i<testSuiteNodeList.getLength();i++) // test case class and test suites data
			{			
				if(testSuiteNodeList.item(i) == null || !(testSuiteNodeList.item(i) instanceof Element))
				{
					continue;
				}
			
				NamedNodeMap attributeMap = testSuiteNodeList.item(i).getAttributes();
		
				// Elements without a type attribute are skipped.
				Node typeNode = attributeMap.getNamedItem("type");
				if(typeNode == null)
				{
					continue;
				}
				else if(typeNode.getNodeValue().equals("testcaseclass"))
				{
					String testCaseClassName = attributeMap.getNamedItem("name").getNodeValue(); // testCaseClass complete name like : com.example:TestCase;
					Element testCaseElement;
					if(testSuiteNodeList.item(i) instanceof Element)
					{
						testCaseElement = (Element) testSuiteNodeList.item(i);
						
						// A self-closing element has no child nodes, so its length is 0 and the
						// whole class is recorded. An element with testcase children records each
						// method instead.
						NodeList testFunctionNodeList = testCaseElement.getChildNodes();
						
						if(testFunctionNodeList == null) // no test method exist in the node
						{
							lastRunTestCaseClassList.add(testCaseClassName);
						}
						else
						{
							if(testFunctionNodeList.getLength() == 0)
							{
								lastRunTestCaseClassList.add(testCaseClassName);
							}
							
							// for every test method
							String functionName;
							for(int k=0;k<testFunctionNodeList.getLength();k++)
							{
								if(!(testFunctionNodeList.item(k) instanceof Element))
								{
									continue;
								}
								
								// This rebuilds the class:method form that
								// writeXMLConfigurationData split apart; example: class
								// com.example:TestCase with testcase testAdd adds
								// com.example:TestCase:testAdd.
								functionName = testFunctionNodeList.item(k).getAttributes().getNamedItem("name").getNodeValue();
								lastRunFunctionList.add(testCaseClassName+":"+functionName);
								
							}
						}
					}
				} 	
				else if(typeNode != null &&typeNode.getNodeValue().equals("testsuiteclass")) // testSuiteClass
				{
					// Suite classes are stored by name only; their elements are written without
					// children.
					lastRunTestSuiteClassList.add(attributeMap.getNamedItem("name").getNodeValue());
				}
			}			
		}
		catch(Exception e)
		{
			// Any unexpected structure, such as an element missing its name attribute, ends up
			// here and is logged; the lists keep whatever was added before the failure.
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
	}

    
    /**
     * Compares the current selection with the saved one: each list must have the same size, and
     * every saved entry must be present in the current list; order does not matter.
     */
    private static boolean isCurrentSelectionSameAsLastRunSelection
	(
			IActionScriptProject asProject,
	 		ArrayList<String> fRequiredFunctionList,
	 		ArrayList<String> fRequiredTestCaseClassList,
	 		ArrayList<String> fRequiredTestSuiteClassList
	) 
	{
		ArrayList<String> lastRunFunctionList = new ArrayList<String>();
		ArrayList<String> lastRunTestCaseClassList = new ArrayList<String>();
		ArrayList<String> lastRunTestSuiteClassList = new ArrayList<String>();
		
		getLastRunSelectionDetails(asProject, lastRunFunctionList, lastRunTestCaseClassList, lastRunTestSuiteClassList);
		
		// A null selection list is compared as empty, so it matches a saved file with no entries
		// of that kind.
		if(fRequiredFunctionList == null)
		{
			fRequiredFunctionList = new ArrayList<String>();
		}
		
		if(fRequiredTestCaseClassList == null)
		{
			fRequiredTestCaseClassList = new ArrayList<String>();
		}
		
		if(fRequiredTestSuiteClassList == null)
		{
			fRequiredTestSuiteClassList = new ArrayList<String>();
		}	
		
		boolean allMatching =false;
		// Example: current functions [a, b] against saved [b, a] match; [a, b] against saved [a]
		// fail on size before any lookup.
		if(fRequiredFunctionList.size() ==  lastRunFunctionList.size() && fRequiredTestCaseClassList.size() == lastRunTestCaseClassList.size() && fRequiredTestSuiteClassList.size()== lastRunTestSuiteClassList.size())
		{
			allMatching = true;
			for(String functionName : lastRunFunctionList)
			{
				if(!fRequiredFunctionList.contains(functionName))
				{
					allMatching=false;
					break;					
				}
			}
			
			// Each later list is checked only while all earlier ones still match.
			if(allMatching)
			{
				for(String testCaseClassName: lastRunTestCaseClassList)
				{
					if(!fRequiredTestCaseClassList.contains(testCaseClassName))
					{
						allMatching = false;
						break;
					}
				}
			}
			
			if(allMatching)
			{
				for(String testSuiteClassName: lastRunTestSuiteClassList)
				{
					if(!fRequiredTestSuiteClassList.contains(testSuiteClassName))
					{
						allMatching = false;
						break;
					}
				}
			}			
		}
		
		return allMatching;
	}
	
	
	
	/**
	 * Builds the ActionScript application as a class named FlexUnitApplication that extends
	 * flash.display.Sprite, with the three selection lists set on the builder model.
	 */
	private static String getApplicationFileContentForActionScriptProjects
	(
			IActionScriptProject asProject, 
			ArrayList<String> fRequiredFunctionList,
			ArrayList<String> fRequiredTestCaseClassList,
			ArrayList<String> fRequiredTestSuiteClassList
	)
	{
		ASProjectFUApplicationClassModel model = new ASProjectFUApplicationClassModel();
		model.fRequiredTestCaseClassList = fRequiredTestCaseClassList;
		model.fRequiredFunctionList = fRequiredFunctionList;
		model.fRequiredTestSuiteClassList =fRequiredTestSuiteClassList;
		model.setEclipseProject(asProject.getProject());
		model.setElementName("FlexUnitApplication");
		model.setSuperClassName("flash.display.Sprite");		
		return 
		(
				new ASProjectFUApplicationClassBuilder(model).toActionScriptElement()
		);
	}
	
	/**
	 * Produces MXML text for any selection by generating a throwaway application in the main
	 * source folder with createMXMLFlexUnitApplication, reading it back as UTF-8 and deleting it.
	 */
	private static String getApplicationFileContentForMXMLProjects
			(
					IFlexBasedProject project, 
					ArrayList<String> fRequiredFunctionList,
					ArrayList<String> fRequiredTestCaseClassList,
					ArrayList<String> fRequiredTestSuiteClassList
			)
	{	
		IPath projectIPath =project.getProject().getLocation();
		String defaultFolderName = ".FlexUnitSettings";
		
		IPath defaultConfigFolderIPath = projectIPath.append(defaultFolderName);
		// The settings folder is made with java.io here. On failure the user sees a message and an
		// empty string is returned, which makes createConfigurationApplication write nothing.
		if(!defaultConfigFolderIPath.toFile().exists()) // if .FlexUnitSettings folder does not exist
		{
			// create it
			boolean isCreateSuccessfull = defaultConfigFolderIPath.toFile().mkdir();
			// refresh the project
			try
			{
				project.getProject().refreshLocal(IResource.DEPTH_INFINITE,null);
			}
			catch(CoreException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
			if(!isCreateSuccessfull)
			{	MessageDialog.openInformation	
				(
						new Shell(),
				    	Messages.getString("FlexUnit.WarningErrorMessageSaveXmlMxmlDialogTitle"),
				    	Messages.getString("FlexUnit.UnableToCreateConfigFolderMessage") + "["+defaultConfigFolderIPath.toOSString()+"]" + Messages.getString("FlexUnit.LastRunConfigurationSaveFailure")
			    ); 
				return "";				
			}
		}
		
		String tempFileNamePrefix = "temp";
		
		IPath mainSourceFolderLocation = FlexUnitUtil.getMainSourceFolderLocation(project);
		IPath lastRunDetailsFileIPath =  mainSourceFolderLocation.append(tempFileNamePrefix+".mxml");
		// tempFile tracks the chosen path, so the read below opens the file just generated.
		File tempFile = lastRunDetailsFileIPath.toFile();
		
		// Picks the first free name: temp.mxml, then temp1.mxml, temp2.mxml and so on. With
		// temp.mxml and temp1.mxml present, the loop stops at temp2.mxml with i at 3.
		int i=1;
		while(lastRunDetailsFileIPath.toFile().exists())
			{
				lastRunDetailsFileIPath = mainSourceFolderLocation.append(tempFileNamePrefix+ i+".mxml");
				tempFile = lastRunDetailsFileIPath.toFile();
				i++;
			}
		
		// Writes the temporary file and edits it through the model, with auto-build off for the
		// duration.
		createMXMLFlexUnitApplication
		(
				project,
				fRequiredFunctionList,	
				fRequiredTestCaseClassList,
				fRequiredTestSuiteClassList,
				lastRunDetailsFileIPath
		);
		
		StringBuilder stringBuilder =  new StringBuilder();
		BufferedReader bufferedReader = null;
		
		try
		{				
			bufferedReader = new BufferedReader
	    	(
	    			new InputStreamReader
			        (
			        		new FileInputStream(tempFile),"utf-8"
			        )
	    			
	    	);
			
			int ch=-1;
			// Reads one decoded char at a time into the builder; the full text is returned after
			// the temporary file is gone.
			while((ch = bufferedReader.read())!=-1)
			{
				stringBuilder.append((char)ch);
			}
		}
		catch(FileNotFoundException e)
		{
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
		catch(IOException e)
		{
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
		finally
		{
			
			FlexUnitUtil.closeStreamIgnoringException(bufferedReader);	
			try
			{
				// The temporary file is deleted through the workspace in finally, whether or not
				// the read succeeded; a failed delete is only logged.
				project.getFile(lastRunDetailsFileIPath).delete(false, null);
			}
			catch(CoreException e)
			{
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
		}
		
		return stringBuilder.toString();
	}	
	
	   /**
	    * Writes the selection as a testrun root holding one outer testsuite tagged with the
	    * project name; analyseLastRunDetails requires that name to match when reading it back.
	    */
	   public static void writeXMLConfigurationData
	   (
			    PrintWriter out, 
			    ArrayList<String> requiredTestMethodList,
			 	ArrayList<String> requiredTestCaseClassList,
			 	ArrayList<String> requiredTestSuiteClassList,
			 	String projectName
	   )
		{
			writeLineToWritter(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writeLineToWritter(out, "<testrun name=\"\" >");				
			writeLineToWritter(out, "<testsuite  name=\"Default Test Suite\" project=\"" + projectName +"\"" +">");
			
			// Methods of the same class that come one after another share one testsuite element;
			// example: A:t1, A:t2, B:t3 give a testsuite for A with two testcase lines, then one
			// for B with one.
			boolean inClassDataWriting = false;
			String previousCompleteClassName = "";
			if(requiredTestMethodList != null)
			{
				for(String completeMethodName : requiredTestMethodList)
				{
					// Splits the method entry into three parts; the first two, joined by a colon,
					// name the class, and the third names the method.
					ArrayList<String> completeDetails = FlexUnitUtil.getPartsOfName
					(
							3,
							completeMethodName
					);
					
					String completeClassName = completeDetails.get(0) + ":" + completeDetails.get(1);				
					completeClassName = getCompleteQualifiedClssName(completeClassName);
									
					String methodName = completeDetails.get(2);
					

					// A change of class closes the open element, if any, before starting the next;
					// a class that appears again later, not adjacent, gets a second element.
					if(!previousCompleteClassName.equals(completeClassName))
					{
						if(inClassDataWriting)
						{
							writeLineToWritter(out, "</testsuite>");
						}
						writeLineToWritter(out, "<testsuite name=\""+completeClassName+"\""+" type=\"testcaseclass\">");
						previousCompleteClassName = completeClassName;
					}				
					
					// write the testcase Data
					writeLineToWritter(out,"<testcase name=\""+methodName+"\"" + " classname=\"" + completeClassName + "\""+"/>");
					inClassDataWriting = true;
				}		
				
				// Closes the last open class element; with an empty method list no element was
				// opened, so nothing is closed.
				if(inClassDataWriting)
				{
					writeLineToWritter(out,"</testsuite>");
				}		
			}	
			
			if(requiredTestSuiteClassList != null)
			{
				for(String element : requiredTestSuiteClassList)
				{
					String completeQualifiedClassName = getCompleteQualifiedClssName(element);
					// Suite and class entries are self-closing, which the reader takes as a whole
					// suite or a whole test case class.
					writeLineToWritter(out, "<testsuite name=\"" + completeQualifiedClassName +"\""+ " type=\"testsuiteclass\"" +"/>");
				}
			}
			
			if(requiredTestCaseClassList != null)
			{
				for(String element : requiredTestCaseClassList)
				{
					String completeQualifiedClassName = getCompleteQualifiedClssName(element);
					writeLineToWritter(out, "<testsuite name=\"" + completeQualifiedClassName +"\""+ " type=\"testcaseclass\"" +"/>");
				}
			}			
		
			// Closes the outer project testsuite and the testrun root opened at the top.
			writeLineToWritter(out, "</testsuite>");
			writeLineToWritter(out, "</testrun>");
		}
		
	   /**
	    * Drops one leading colon, so :TestCase becomes TestCase; a colon anywhere else, as in
	    * com.example:TestCase, is kept.
	    */
	   private static String getCompleteQualifiedClssName(String passedClassName)
	   {
		   if(passedClassName.indexOf(":") == 0)
		   {
			    return passedClassName.substring(1);
		   }
			else
			{
			    return passedClassName;
			}
	   }
	
	private static void writeLineToWritter(PrintWriter out, String stringToWrite)
	{
		// Writes the text as given and ends it with the shared newLine separator instead of using
		// println.
		out.write(stringToWrite);
		out.write(newLine);
	}
	
    
	/**
	 * Creates an instance of the named class in the container at the given position. An empty or
	 * null namespace makes the tag name the class name; otherwise the class name is
	 * namespace.tagName, for example mx and Button giving mx.Button.
	 */
	private static IComponentInstance insertComponent
	(
			IMXMLModel model, 
			String tagName, 
			String namespace,			
			IInstanceHolder container, 
			IDesignModel.IModelPosition position,
			boolean checkForExistence
	) throws ModelEditException 
	{
		String fullyQualifiedClassName;
		
		if (StringUtils.isEmpty(namespace))
		{
			fullyQualifiedClassName = tagName;
		}
		else
		{
			fullyQualifiedClassName = namespace + "." + tagName;
		}
			
		IInstance instance = container.newInstance(fullyQualifiedClassName, position, 0);
		return (IComponentInstance) instance;
	}
		
}
