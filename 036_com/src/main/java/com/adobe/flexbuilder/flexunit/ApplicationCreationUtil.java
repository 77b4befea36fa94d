/*
 * Generates the test-runner application that a FlexUnit run launches, and keeps an XML record of
 * the last run's selection. The public entry point chooses between a generated ActionScript class
 * written straight to disk and an MXML application. The MXML application is first written with
 * default content, then edited through the MXML document model to add a runner component, a
 * currentRunTestSuite function that pushes the selected classes, and a start-up function. The
 * selected functions, test case classes, suite classes and port are saved under the project's
 * .FlexUnitSettings folder. That file is read back to decide whether regeneration is needed, or to
 * rebuild the application later. Every member is static and no fields change, so the workspace
 * files and that settings file are the only state carried between calls.
 */
package com.adobe.flexbuilder.flexunit;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.generator.ASProjectFUApplicationClassBuilder;
import com.adobe.flexbuilder.flexunit.generator.ASProjectFUApplicationClassModel;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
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
 * Static helper only; the private constructor below keeps it from being instantiated.
 */
public class ApplicationCreationUtil {
	/**
	 * Line separator used for every generated line, both in application bodies and in the saved
	 * XML.
	 */
	public static final String newLine = FlexUnitConstants.newLine;
	
	
	private static final String doubleQuotes="\"";
	private ApplicationCreationUtil()
	{
		
	}
	
	 /**
	  * It creates FlexUnitApplication at default location in project
	  *  
	  * @param actionscriptProject - Actionscript or Flex project
	  * @param fRequiredFunctionList - run configuration functions list.
	  * @param fRequiredTestCaseClassList - run configuration test case classes list.
	  * @param fRequiredTestSuiteClassList - run configuration test suite classes list.
	  * @param portNumber - port number for test run.
	  * @param saveCurrentRunDetails - SaveCurrentRunDetails if boolean flag is true then it save run details so that same data can be use later on.
	  * @param checkContentsWithLastRun - if true then applciaiton gets generated only if content are not matching with last run contents.
	  */
	
    public static void createFlexUnitApplication(IActionScriptProject actionscriptProject,ArrayList<String> fRequiredFunctionList,
			ArrayList<String> fRequiredTestCaseClassList, ArrayList<String> fRequiredTestSuiteClassList,
			int portNumber, boolean saveCurrentRunDetails, boolean checkContentsWithLastRun)
	{
		// The same default location is used both as the file to (re)generate and as the file whose
		// presence lets regeneration be skipped.
		IPath fuApplicationLocation = FlexUnitUtil.getFlexUnitDefaultApplicationLocation(actionscriptProject);
		
		// Starts true so that, when checkContentsWithLastRun is false, generation always happens.
		boolean createNewApplicationFlag = true;
		if(checkContentsWithLastRun)
		{
			// Compares the requested lists with those parsed from the saved last-run XML; a
			// missing or unreadable file yields empty lists, so only an all-empty request can
			// match it.
			boolean isCurrentSelectionSameAsLast = isCurrentSelectionSameAsLastRunSelection(actionscriptProject,fRequiredFunctionList,
					fRequiredTestCaseClassList, fRequiredTestSuiteClassList);
			if(isCurrentSelectionSameAsLast)
			{
					// The selection alone is not enough: the saved port must equal the port the
					// socket manager currently uses. A missing or unparseable port reads as -1 and
					// never matches a real port.
					isCurrentSelectionSameAsLast = (getLastRunPortNumber(actionscriptProject) == ClientSocketsManager.getInstance().getPort());
			}
			// Regeneration is skipped only when selection, port and an existing application file
			// all agree; if the file was deleted it is rebuilt even for an identical selection.
			if(isCurrentSelectionSameAsLast && FlexUnitUtil.isFilePresent(fuApplicationLocation.toOSString()))
			   createNewApplicationFlag = false;
		}
		if(createNewApplicationFlag)
		{
			// An ActionScript-only library gets the plain ActionScript class even if it is also
			// Flex based, so this test has to come before the IFlexBasedProject branch.
			if ((actionscriptProject instanceof IFlexLibraryProject) && ((IFlexLibraryProject)actionscriptProject).getFlexLibraryProjectSettings().isAsOnlyLibraryProject()) {
				ApplicationCreationUtil.createASFlexUnitApplication(actionscriptProject, fRequiredFunctionList, fRequiredTestCaseClassList,
						fRequiredTestSuiteClassList, fuApplicationLocation);
			} else {
				if(actionscriptProject instanceof IFlexBasedProject)
				{
					ApplicationCreationUtil.createMXMLFlexUnitApplication((IFlexBasedProject)actionscriptProject,fRequiredFunctionList, fRequiredTestCaseClassList,
							fRequiredTestSuiteClassList,portNumber, fuApplicationLocation);
				}
				else
				{
					ApplicationCreationUtil.createASFlexUnitApplication(actionscriptProject, fRequiredFunctionList, fRequiredTestCaseClassList,
							fRequiredTestSuiteClassList, fuApplicationLocation);
				}
			}
		}
		// The application descriptor XML is only recreated alongside a freshly generated
		// application, not when generation was skipped.
		if(createNewApplicationFlag)
			FlexUnitUtil.createAppXML(actionscriptProject, "FlexUnitApplication");

		// Runs on every call, including skipped generation, so the default application stays
		// registered with the project.
		FlexUnitUtil.addApplicationInApplicationListOfProject(actionscriptProject, fuApplicationLocation);
		
		// Saving happens after generation, so the next call with checkContentsWithLastRun compares
		// against the selection just used.
		if(saveCurrentRunDetails)
		{
			saveCurrentRunSelectionXML(actionscriptProject,fRequiredFunctionList,fRequiredTestCaseClassList,
					                        fRequiredTestSuiteClassList,portNumber);
		}
		try {
			// Files were written partly through java.io, which the workspace does not see until
			// this refresh.
			actionscriptProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e1) {
			FlexUnitPlugin.log(e1.getLocalizedMessage(), e1);
		}
	}
	

	
	
	/**
	 * Creates configuration application at given location	
	 * @param actionscriptProject
	 * @param fRequiredFunctionList
	 * @param fRequiredTestCaseClassList
	 * @param fRequiredTestSuiteClassList
	 * @param filePathLocationWithoutExtension
	 * @param portNumber
	 */
	
	public static void createConfigurationApplication(IActionScriptProject actionscriptProject, ArrayList<String> fRequiredFunctionList,
			ArrayList<String> fRequiredTestCaseClassList, ArrayList<String> fRequiredTestSuiteClassList, 
			String filePathLocationWithoutExtension, int portNumber)
	{
		// The content is produced by generating and reading back a temporary application (MXML) or
		// by the class builder (ActionScript); an empty string means generation failed and nothing
		// is written.
		String possibleAppFileContent = getFormattedApplicationFileContent(actionscriptProject, fRequiredFunctionList, fRequiredTestCaseClassList,
				fRequiredTestSuiteClassList,"", portNumber);
		if(possibleAppFileContent.length() != 0)
		{
			String applicationLocation;
			// The extension follows the project kind: Flex based projects get .mxml, others .as,
			// matching the kind of content built above.
			if(actionscriptProject instanceof IFlexBasedProject)
			{
				applicationLocation = filePathLocationWithoutExtension+".mxml";
			}
			else
			{
				applicationLocation = filePathLocationWithoutExtension+".as";
			}
			PrintWriter out = null;
			try
			{
				// Written through java.io in UTF-8, bypassing the workspace, so the resource tree
				// is not refreshed here.
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					    new FileOutputStream(applicationLocation), "utf-8")));
				out.write(possibleAppFileContent);
			}
			catch (IOException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
			finally {
				// Runs even when opening the stream failed, so the helper it calls is given a
				// possibly null writer.
				FlexUnitUtil.closeStreamIgnoringException(out);
			}
		}
	}
	
	
	/**
	 * Generates application for the last run configuration saved in project.
	 * @param actionscriptProject
	 */
	
	public static void createApplicationForLastRunConfiguration(IActionScriptProject actionscriptProject)
	{
		ArrayList<String> lastRunFunctionList = new ArrayList<String>();
		ArrayList<String> lastRunTestCaseClassList = new ArrayList<String>();
		ArrayList<String> lastRunTestSuiteClassList = new ArrayList<String>();
		// Fills the three empty lists in place from the saved XML; they stay empty if there is no
		// file or it belongs to another project.
		getLastRunSelectionDetails(actionscriptProject, lastRunFunctionList, lastRunTestCaseClassList,
				lastRunTestSuiteClassList);
		// Returns -1 when no port was saved.
		int lastRunPortNumber = getLastRunPortNumber(actionscriptProject);
		// Any saved port that differs from the live socket port is replaced by the live one,
		// because the runner must connect to the port currently open.
		if(lastRunPortNumber!=ClientSocketsManager.getInstance().getPort())
		{
			lastRunPortNumber = ClientSocketsManager.getInstance().getPort();
		}
		// After the step above the port always equals the current socket port, so the last clause
		// holds and the application is regenerated even when all three lists are empty. The call
		// passes false twice, so it neither saves details nor skips generation.
		if(lastRunFunctionList.size()!=0 || lastRunTestCaseClassList.size()!=0 || lastRunTestSuiteClassList.size()!=0 || lastRunPortNumber==ClientSocketsManager.getInstance().getPort())
			ApplicationCreationUtil.createFlexUnitApplication(actionscriptProject, lastRunFunctionList, lastRunTestCaseClassList, lastRunTestSuiteClassList, lastRunPortNumber, false, false);
	}
	
	
	
	
	
	/*This methods creates test runner application class for AS projects.
	 * 
	 */
	
	private static void createASFlexUnitApplication(IActionScriptProject actionScriptProject,ArrayList<String> requiredFunctionList,
			ArrayList<String> requiredTestCaseClassList,ArrayList<String> requiredTestSuiteClassList, IPath autoGenFlexAppFileIPath)
	{	
		// Builds the class text in memory first; an empty result leaves any existing file
		// untouched.
		String applicationFlieContent = getApplicationFileContentForActionScriptProjects(actionScriptProject, requiredFunctionList, requiredTestCaseClassList, requiredTestSuiteClassList);
		if(applicationFlieContent.length() != 0)
		{
			PrintWriter out = null;
			try {
				// Overwrites the target file in UTF-8 through java.io; the caller refreshes the
				// project afterwards.
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					    new FileOutputStream((autoGenFlexAppFileIPath).toOSString()), "utf-8")));
				out.write(applicationFlieContent);
			}
			catch (IOException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
			finally {
				FlexUnitUtil.closeStreamIgnoringException(out);
			}
		}
	}
	
	
	/*Following method creates Test Runner Application for FlexProject(MXML application for Actionscript Projects)
	 */
	
	private static void createMXMLFlexUnitApplication(IFlexBasedProject flexBasedProject,ArrayList<String> requiredFunctionList,
			ArrayList<String> requiredTestCaseClassList,ArrayList<String> requiredTestSuiteClassList, int portNumber, IPath autoGenFlexAppFileIPath)
	{
		// Defaults to false so that, if turning auto-build off throws, the finally block sets
		// auto-build to false rather than leaving it unknown.
		boolean isAutoBuild = false;  
		try {
			// Auto-build is switched off while the application is rewritten and edited, and the
			// value returned here is handed back in the finally block; early returns inside the
			// outer try still pass through that restore.
			isAutoBuild = FlexProjectUI.setAutoBuild(false);
		} catch (CoreException e1) {
			GlobalLog.log(e1.getLocalizedMessage(), e1);
		}
		IFile mainApplicationFile = null;
		
		String mainApplicationContent;		
		try
		{
			try {
				// Resolves the workspace file for the target path; without it no edit can be made,
				// so the method gives up after logging.
				mainApplicationFile = flexBasedProject.getFile(autoGenFlexAppFileIPath);
			}catch (CoreException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				return ;
			}
			// Default application text for this project; the test-runner parts are added later
			// through the document model, not by string building.
			mainApplicationContent = FlexUnitUtil.getFlexBasedProjectApplicationFileDefaultContent(flexBasedProject, autoGenFlexAppFileIPath);
				if(mainApplicationFile.exists())
				{
					// Saves any open editor on the file first so its buffer is written out before
					// the file is overwritten below.
					FlexUnitUtil.saveEditor(mainApplicationFile);
					PrintWriter out = null;
					try
					{
						// An existing file is replaced through java.io, while a missing one is
						// created through the workspace API below; the refresh after this branch
						// makes both visible.
						out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
							    new FileOutputStream(autoGenFlexAppFileIPath.toOSString()), "utf-8")));
						out.write(mainApplicationContent);
					} catch (UnsupportedEncodingException e1) {
						FlexUnitPlugin.log(e1.getLocalizedMessage(), e1);
						return;
					} catch (FileNotFoundException e1) {
						FlexUnitPlugin.log(e1.getLocalizedMessage(), e1);
						return;
					}
					finally {
						FlexUnitUtil.closeStreamIgnoringException(out);
					}					
				}else
				{
					try {
						// true forces creation even if the local file system and workspace
						// disagree; the content is encoded as UTF-8 bytes to match the other
						// writes.
						mainApplicationFile.create(new ByteArrayInputStream(mainApplicationContent.getBytes("utf-8")), true, null);
					} catch (UnsupportedEncodingException e) {
						FlexUnitPlugin.log(e.getLocalizedMessage(), e);
						return;
					}catch (CoreException e) {
						FlexUnitPlugin.log(e.getLocalizedMessage(), e);
						return;
					}
				}
				try {
					// The java.io overwrite is not seen by the workspace, so the parent folder is
					// refreshed before the model reads the file.
					mainApplicationFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
				} catch (CoreException e) {
					FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				}
			
			// Only reached when the file was written or created; every failure above returns
			// before this edit step.
			insertMXMLContent(flexBasedProject, mainApplicationFile, requiredFunctionList, requiredTestCaseClassList, requiredTestSuiteClassList, portNumber);
		}
		finally
		{
			try {
				FlexProjectUI.setAutoBuild(isAutoBuild);
			} catch (CoreException e1) {
				GlobalLog.log(e1.getLocalizedMessage(), e1);
			}
		}
	}
	
	/**
	 * Whether given project is mobile or not.
	 * @param flexProject
	 * @return
	 */
	
	private static boolean isMobileProject(IFlexBasedProject flexProject)
	{
		// Mobile means an AIR-based project that is not a desktop project; any other Flex based
		// project, AIR or not, counts as non-mobile.
		if(flexProject instanceof IAIRBasedProject)
		{
			IAIRBasedProject temp = (IAIRBasedProject)flexProject;
			if(! temp.isDesktopProject())
			{
				return true;
			}
		}
		return false;
	}
	
	/*It inserts MXML data in Application File*/
	
	private static void insertMXMLContent(IFlexBasedProject flexBasedProject,IFile mainApplicationFile,
			ArrayList<String> requiredFunctionList, ArrayList<String> requiredTestCaseClassList,
			ArrayList<String> requiredTestSuiteClassList, int portNumber) {
		/*Inserting TestRunner UI component */
		
		MXMLDocument mxmlDocument = null;
		try {
			ASModelProvider modelProvider =ASModelProvider.getProvider();
			// Opens the document model for the file just written; the cast assumes the provider
			// returns an MXML document for an .mxml file.
			mxmlDocument = (MXMLDocument)modelProvider.getModel(mainApplicationFile);

			IMXMLModel mxmlModel= mxmlDocument.getStatefulModel();
			
			// Brings the model's text view in line with the source before the tree is read and
			// edited.
			mxmlModel.getTextProvider().syncToSource();
			

			IMXMLItem root = mxmlModel.getRoot();
			boolean isAirBasedProject = false;
			boolean isMultiPlatformLibProject = false;
			// An AIR ActionScript project is always treated as AIR; a library counts as AIR only
			// when its settings use the AIR configuration, and then may also be flagged
			// multi-platform.
			if(flexBasedProject instanceof IApolloActionScriptProject)
				isAirBasedProject = true;
			else if ((flexBasedProject instanceof IFlexLibraryProject) && (flexBasedProject.getProjectSettings().useAIRConfig())) {
				isAirBasedProject = true;
				if(((IFlexLibraryProject)flexBasedProject).getFlexLibraryProjectSettings() != null && ((IFlexLibraryProject)flexBasedProject).getFlexLibraryProjectSettings().useMultiPlatformConfig()) {
					isMultiPlatformLibProject = true;
				}
			}
			// Adds the runner component and sets root attributes first, so the id and handler
			// names that the functions inserted next refer to are in place.
			modifyApplicationTagAndInsertTestRunnerComponent(mxmlModel, root,
					flexBasedProject.isSDK4SparkOnlyProject(), isMobileProject(flexBasedProject), isAirBasedProject, isMultiPlatformLibProject, portNumber);
			
			// Inserted for both mobile and desktop, because getFirstViewData and
			// onCreationComplete both call currentRunTestSuite().
			insertCurrentRunTestSuiteFunction(flexBasedProject, mxmlDocument,root, requiredFunctionList,
					requiredTestCaseClassList, requiredTestSuiteClassList);
			// Mobile applications receive their tests through firstViewData, so they get
			// getFirstViewData instead of a creationComplete handler.
			if(isMobileProject(flexBasedProject))
				insertGetFirstViewData(flexBasedProject,mxmlDocument,root);
			else
				insertCreationCompleteHandlerFunction(flexBasedProject,mxmlDocument,root);
			// Comment and indentation come last so they apply to the finished text; the comment
			// goes before the root tag and indentation covers every line.
			insertComment(mxmlDocument, root);
			currectIndentation(mxmlDocument);
			FlexUnitUtil.saveEditor(mainApplicationFile);	
		}
		finally
		{
			// The document is closed even if an edit step throws, so the model is released.
			if(mxmlDocument != null)
				mxmlDocument.close();
		}
	}
	
	private static void currectIndentation(MXMLDocument mxmlDocument) {
		MXMLAutoIndent indenter = new MXMLAutoIndent();
		try {
			indenter.correctIndentation(mxmlDocument, 0, mxmlDocument.getNumberOfLines()-1);
		} catch (BadLocationException e) {
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	private static void insertComment(MXMLDocument mxmlDocument, IMXMLItem root) {
		try {
			// Message text is wrapped as an XML comment with one line break before and two after,
			// separating it from the root tag.
			String comment = newLine+"<!-- "+Messages.getString("FlexUnitApplication.comment")+ " -->" +newLine+newLine;
			// A zero-length replace at the root tag's start offset inserts the comment just before
			// the root tag.
			mxmlDocument.replace(root.getTag().getOffset(), 0, comment);
		} catch (BadLocationException e) {
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
	}




	/**
	 * Edits the root application tag: desktop projects get a runner component and a
	 * creationComplete attribute, mobile projects get preloader and first-view attributes. Nothing
	 * changes when the root is not an instance holder.
	 */
	private static void modifyApplicationTagAndInsertTestRunnerComponent(IMXMLModel mxmlModel, IMXMLItem root ,
			                          boolean isSparkOnly, boolean isMobileProject, boolean isAirBasedProject, boolean isMultiPlatformLibProject, int portNumber) {
		IDesignItem rootItem = mxmlModel.getRootItem();
		IInstanceHolder container = null;
		
		if(rootItem instanceof IInstanceHolder)
		{
			container = (IInstanceHolder)mxmlModel.getRootItem();
			
			// Asks the container for insertion position 3 and inserts the runner component there.
			IDesignModel.IModelPosition position = container.getInsertionPosition(3);
			try {
				// All model edits are grouped into one batch; endEditBatch in the finally block
				// closes it even when an edit throws.
				mxmlModel.beginEditBatch();
				IComponentInstance testRunnerUiInstance = null;
				if(!isMobileProject)
				{
					if(isSparkOnly)
					{
						// The Spark runner takes the port passed in by the caller.
						testRunnerUiInstance = insertComponent(mxmlModel,"flexunit.flexui.FlexUnitTestRunnerUISpark",null,container, position, false);	
						testRunnerUiInstance.setProperty("portNumber", portNumber);
						// The id must be testRunner because the generated onCreationComplete body
						// calls testRunner.runWithFlexUnit4Runner.
						testRunnerUiInstance.setID("testRunner");
					}
					else
					{
						testRunnerUiInstance = insertComponent(mxmlModel,"flexunit.flexui.FlexUnitTestRunnerUI",null,container, position, false);
						// Unlike the Spark branch, this runner reads the port from the socket
						// manager instead of the portNumber argument.
						testRunnerUiInstance.setProperty("portNumber", ClientSocketsManager.getInstance().getPort());
						testRunnerUiInstance.setID("testRunner");
					}
				}
				/*Inserting creation complete handler function,which run's current run test suite*/
				IComponentInstance application = (IComponentInstance) root;
				if(!isMobileProject)
				{
					// Ties the handler to the onCreationComplete function that insertMXMLContent
					// adds later for non-mobile projects.
					application.setProperty("creationComplete", "onCreationComplete()");
				}
				if(isMobileProject)	{
					application.setProperty("preloader", "flexunit.flexui.FlexUnitSplashScreen");
					application.setProperty("firstView", "flexunit.flexui.FlexUnitTestRunnerUIMobile");
					// A binding to getFirstViewData(), which insertMXMLContent inserts for mobile
					// projects; it supplies the tests, project name and port.
					application.setProperty("firstViewData", "{getFirstViewData()}");
				}
				else {
					// The status bar is hidden for AIR applications, but not for multi-platform
					// libraries.
					if (isAirBasedProject && !isMultiPlatformLibProject) {
						application.setProperty("showStatusBar", "false");
					}
				}
			}
			catch (ModelEditException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
			finally
			{
				mxmlModel.endEditBatch();
			}
		}
		else {
			FlexUnitPlugin.log("Invalid root item in MXML( root item of application need to be an instance holder)",null);
		}
	}
	
	private static void insertCreationCompleteHandlerFunction(IFlexBasedProject flexBasedProject,  MXMLDocument mxmlDocument, IMXMLItem root) {
		// Builds a private void onCreationComplete() whose body starts the run on the runner
		// component.
		IFunctionElement creationCompletehandlerFunctionElement =  mxmlDocument.createFunctionElement();
		creationCompletehandlerFunctionElement.setName("onCreationComplete");
		creationCompletehandlerFunctionElement.setNamespace("private");
		creationCompletehandlerFunctionElement.setReturnType("void");
		String creationCompletehandlerFunctionBody = getCreationCompleteHandlerBody(flexBasedProject);
		creationCompletehandlerFunctionElement.setBody(creationCompletehandlerFunctionBody);
		// One past the root tag's start offset, the same point used for imports and the other
		// inserted functions.
		mxmlDocument.insertFunction(creationCompletehandlerFunctionElement, root.getTag().getOffset()+1);
	}
	
	
	private static void insertGetFirstViewData(IFlexBasedProject flexBasedProject,
			MXMLDocument mxmlDocument, IMXMLItem root) {
		
		// Builds a private function returning FirstViewDataVO, which the mobile firstViewData
		// binding calls.
		IFunctionElement getFirstViewDataFuncElement = mxmlDocument.createFunctionElement();
		getFirstViewDataFuncElement.setName("getFirstViewData");
		getFirstViewDataFuncElement.setNamespace("private");
		getFirstViewDataFuncElement.setReturnType("FirstViewDataVO");
		getFirstViewDataFuncElement.setBody(getFirstViewDataFuncBody(flexBasedProject));
		// Like the other inserted functions this one uses one past the root tag offset, so it goes
		// inside the root element.
		mxmlDocument.insertFunction(getFirstViewDataFuncElement,root.getTag().getOffset()+1);
	}
	

	private static String getFirstViewDataFuncBody(IFlexBasedProject flexBasedProject)
	{
		String projectName = flexBasedProject.getProject().getName();
		// For a project named MyProj and socket port 8765 the body sets tests from
		// currentRunTestSuite(), projectName to "MyProj" and portNumber to 8765. The port comes
		// from the socket manager, not from a caller argument.
		String firstViewDataBody = "var firstViewDataVO: FirstViewDataVO = new FirstViewDataVO();"+newLine
				+ "firstViewDataVO.tests = currentRunTestSuite();"+newLine
				+ "firstViewDataVO.projectName = "+"\""+projectName+"\""+";"+newLine
				+ "firstViewDataVO.portNumber = "+ClientSocketsManager.getInstance().getPort()+";"+newLine
				+ "return firstViewDataVO;";
		return firstViewDataBody;
	}
	
	/*Method to insert current run test suite function. */
	
	private static void insertCurrentRunTestSuiteFunction(
			IFlexBasedProject flexBasedProject, MXMLDocument mxmlDocument,IMXMLItem root, 
			ArrayList<String> requiredFunctionList, ArrayList<String> requiredTestCaseClassList,
			ArrayList<String> requiredTestSuiteClassList) {
		// Builds a public currentRunTestSuite() returning an Array that holds every selected class
		// or test, importing each class it names.
		IFunctionElement currentRunTestSuiteFunctionElement = mxmlDocument.createFunctionElement();
		currentRunTestSuiteFunctionElement.setNamespace("public");
		currentRunTestSuiteFunctionElement.setName("currentRunTestSuite");
		StringBuffer currentRunTestSuiteFunctionBody = new StringBuffer();
		currentRunTestSuiteFunctionElement.setReturnType("Array");
		// Body always starts by declaring the array and always ends with its return, so an empty
		// selection yields a function that returns an empty array.
		currentRunTestSuiteFunctionBody.append("var testsToRun:Array = new Array();"+newLine);
		if(requiredTestCaseClassList != null)
		{
			for(String testCaseClass : requiredTestCaseClassList)
			{
				// Selections use ':' between package and class; every ':' becomes '.', so
				// "com.tests:MyTest" is pushed and imported as com.tests.MyTest.
				String classQualifiedName = testCaseClass.replace(":", ".");
				currentRunTestSuiteFunctionBody.append("testsToRun.push("+classQualifiedName+");"+newLine);
				mxmlDocument.insertImport(classQualifiedName,root.getTag().getOffset()+1);
			}
		}
		if(requiredTestSuiteClassList != null)
		{
			for(String testSuiteClass : requiredTestSuiteClassList)
			{
				String classQualifiedName = testSuiteClass.replace(":",".");
				currentRunTestSuiteFunctionBody.append("testsToRun.push("+classQualifiedName+");"+newLine);
				mxmlDocument.insertImport(classQualifiedName, root.getTag().getOffset()+1);
			}
		}
		
		if(requiredFunctionList != null)
		{
			// Function selections are appended to the same body by the helper, which hands back
			// the class names they need; a null result means nothing more to import.
			Set<String> classesToImport = FlexUnitUtil.insertFunctionsInSuiteFunction(currentRunTestSuiteFunctionBody, 4,
										                      requiredFunctionList, flexBasedProject.getProject());
			if(classesToImport != null)
			{
				for(String classQualifiedName : classesToImport)
				{
					mxmlDocument.insertImport(classQualifiedName, root.getTag().getOffset()+1);
				}
			}
		}
		currentRunTestSuiteFunctionBody.append("return testsToRun;");
		currentRunTestSuiteFunctionElement.setBody(currentRunTestSuiteFunctionBody.toString());
		// The function is inserted after its imports have been collected; organizeImports then
		// tidies the import block that the insertions above built.
		mxmlDocument.insertFunction(currentRunTestSuiteFunctionElement, root.getTag().getOffset()+1);
		mxmlDocument.organizeImports(true);
	}
	
	
	/**
	 * It gives content of Creation complete handler function
	 * @param asProject
	 * @return
	 */
	
	private static String getCreationCompleteHandlerBody(IActionScriptProject asProject)
	{
		// Mobile projects get a body that loads conf.xml with a URLLoader and calls init when it
		// completes. The other branch starts the runner directly.
		if (asProject instanceof IFlexBasedProject && isMobileProject((IFlexBasedProject)asProject)) {
			String body = "var xmlString:URLRequest = new URLRequest(\"conf.xml"+
							"\");\n"+
							"xmlLoader = new URLLoader(xmlString);\n"+
							"xmlLoader.addEventListener(\"complete\", init);";
			return body;
		}
		else {
			String projectName = asProject.getProject().getName();
			String testRunnerFunctionName = "";
			testRunnerFunctionName = "runWithFlexUnit4Runner";
			// For a project named MyProj the result is
			// testRunner.runWithFlexUnit4Runner(currentRunTestSuite(), "MyProj");.
			return "testRunner."+testRunnerFunctionName+"("
					+"currentRunTestSuite(), "
					+"\""+projectName+"\""
					+")"+";";
		}
	}
	
	
	
	/*Main method to get the content of application file.*/
	
	private static String getFormattedApplicationFileContent(IActionScriptProject asProject,ArrayList<String> requiredFunctionList,
			ArrayList<String> requiredTestCaseClassList, ArrayList<String> requiredTestSuiteClassList,String contextName,
			int portNumber)
	{
		String mainApplicationContent ="";
		// Flex based projects yield MXML text produced through a temporary file; others yield
		// ActionScript class text from the class builder.
		if(asProject instanceof IFlexBasedProject)
		{
			mainApplicationContent = getApplicationFileContentForMXMLProjects((IFlexBasedProject)asProject, requiredFunctionList,
					                requiredTestCaseClassList,requiredTestSuiteClassList, portNumber);
		}
		else
		{
			mainApplicationContent = getApplicationFileContentForActionScriptProjects(asProject, requiredFunctionList,
					                        requiredTestCaseClassList,requiredTestSuiteClassList);
		}
		return mainApplicationContent;
	}
	
	/*Method to get default location of configuration file*/
	
	private static String getLastRunConfigurationFileName(IActionScriptProject asProject,boolean createDirectory, boolean checkFilePrecense)
	{
		// The path is built from the project's file-system location, so it is an OS path, not a
		// workspace path.
		IPath projectIPath = asProject.getProject().getLocation();
		String defaultFolderName = ".FlexUnitSettings";
		IPath defaultConfigFolderIPath = projectIPath.append(defaultFolderName);

		if(createDirectory)
		{
			// The folder is created through the workspace API, so the workspace knows about it;
			// failure returns the empty string callers treat as "no file".
			IFolder defaultConfigFolder = asProject.getProject().getFolder(".FlexUnitSettings");
			
			if(!defaultConfigFolder.exists())
			{
					try {
						defaultConfigFolder.create(false, true, null);
					} catch (CoreException e) {
						FlexUnitPlugin.log("Exception in creating config Folder: ", e);
						return "";
					}
			}	
		}
		
		IPath lastRunDetailsFileIPath = defaultConfigFolderIPath.append("FlexUnitApplicationLastRun.xml");
		// With checkFilePrecense set, an absent file also yields the empty string, so readers can
		// skip parsing by checking the length.
		if(checkFilePrecense)
		{
			if(lastRunDetailsFileIPath.toFile().exists())
				return lastRunDetailsFileIPath.toOSString();
			else
				return "";
		}
		return lastRunDetailsFileIPath.toOSString();
	}
	
	/* mehtod to save current run selection*/
	
	private static void saveCurrentRunSelectionXML(IActionScriptProject asProject, ArrayList<String> fRequiredFunctionList,
			ArrayList<String> fRequiredTestCaseClassList, ArrayList<String> fRequiredTestSuiteClassList, int portNumber)
	{
		PrintWriter out = null;
		try {
			// Creates .FlexUnitSettings if needed but does not require the XML file to exist,
			// since it is about to be written.
			String lastRunDetailsConfiguraitonFileName = getLastRunConfigurationFileName(asProject,true, false);
			if(lastRunDetailsConfiguraitonFileName.length()!=0)
			{
				// Replaces the whole file on each save, so only the most recent selection is ever
				// kept.
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					    new FileOutputStream(lastRunDetailsConfiguraitonFileName), "utf-8")));
				writeXMLConfigurationData(out, fRequiredFunctionList, fRequiredTestCaseClassList,
								fRequiredTestSuiteClassList,portNumber,asProject.getProject().getName());
			}
			
		} 
		catch (IOException e) {
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
		finally {
				FlexUnitUtil.closeStreamIgnoringException(out);
		}
	}
	
	/* method to get last run selection details*/
	
	private static void getLastRunSelectionDetails(IActionScriptProject asProject,
			ArrayList<String> lastRunFunctionList,ArrayList<String> lastRunTestCaseClassList, ArrayList<String>  lastRunTestSuiteClassList)
	{
		// An empty name means no saved file, leaving the caller's lists as they were passed in.
		String lastRunDetailsConfiguraitonFileName = getLastRunConfigurationFileName(asProject,false, true);
		if(lastRunDetailsConfiguraitonFileName.length()!=0)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				Document document = getLastRunConfigDoc(lastRunDetailsConfiguraitonFileName, factory);
				analyseLastRunDetails(document, asProject, lastRunFunctionList,
						                       lastRunTestCaseClassList, lastRunTestSuiteClassList);
			} catch (ParserConfigurationException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			} catch (FileNotFoundException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			} catch (SAXException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			} catch (IOException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				String dialogTitle = Messages.getString("FlexUnit.WarningErrorMessageLoadXMLDialogTitle");
				String message = Messages.getString("FlexUnit.ProblemInOpenningXMLFile");
				// Only an I/O failure warns the user; parser and SAX errors are just logged.
				MessageDialog.openWarning(FlexUnitPlugin.getShell(), dialogTitle, message);
			}
		}
	}
	
	/* Method to get last run port number*/
	
	private static int getLastRunPortNumber(IActionScriptProject asProject)
	{
		// Any missing file, missing element or parse failure makes this return -1, which never
		// equals a live socket port.
		String lastRunDetailsConfiguraitonFileName = getLastRunConfigurationFileName(asProject,false, true);
		if(lastRunDetailsConfiguraitonFileName.length()!=0)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				Document document = getLastRunConfigDoc(lastRunDetailsConfiguraitonFileName, factory);
				Element root = document.getDocumentElement();
				// Reads the value attribute of the first portNumber element, written as
				// <portNumber value="8765" /> by writeXMLConfigurationData.
				NodeList nodeList = root.getElementsByTagName("portNumber");
				if(nodeList == null || nodeList.getLength() == 0 || nodeList.item(0)==null)
					return -1;
				NamedNodeMap attributeMap =  nodeList.item(0).getAttributes();
				String portNumberStr = attributeMap.getNamedItem("value").getNodeValue();
				if(portNumberStr == null)
					return -1;
				int portNumber = -1;
				try
				{
					// A non-numeric value such as "abc" throws and gives -1 through the catch
					// below.
					portNumber = Integer.parseInt(portNumberStr);
					return portNumber;
				}
				catch(Exception e)
				{
					return -1;
				}
			} catch (ParserConfigurationException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				return -1;
			} catch (FileNotFoundException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				return -1;
			} catch (SAXException e) {
				// A malformed file falls through to the final return, so it also gives -1.
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			} catch (IOException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
				String dialogTitle = Messages.getString("FlexUnit.WarningErrorMessageLoadXMLDialogTitle");
				String message = Messages.getString("FlexUnit.ProblemInOpenningXMLFile");
				MessageDialog.openWarning(FlexUnitPlugin.getShell(), dialogTitle, message);
				return -1;
			}
		}
		return -1;
	}
	
	
	
	private static Document getLastRunConfigDoc(String lastRunDetailsConfiguraitonFileName,
			DocumentBuilderFactory factory) throws ParserConfigurationException,
			FileNotFoundException, SAXException, IOException {
				InputStream inStream = null;
				try {
					// the config file never carries a DOCTYPE, so external entities are refused
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder builder =factory.newDocumentBuilder();
					inStream = new FileInputStream(new File(lastRunDetailsConfiguraitonFileName));
					Document document = builder.parse(inStream);
					return document;
				}
				finally
				{
					// Closes the file stream whether parsing succeeded or threw.
					FlexUnitUtil.closeStreamIgnoringException(inStream);
				}
	}
	
	private static void analyseLastRunDetails(Document document,
			IActionScriptProject asProject,
			ArrayList<String> lastRunFunctionList,
			ArrayList<String> lastRunTestCaseClassList,
			ArrayList<String> lastRunTestSuiteClassList) {
		// The lists are cleared first so they hold only what this document contains, even if the
		// project check below fails.
		lastRunFunctionList.clear();
		lastRunTestCaseClassList.clear();
		lastRunTestSuiteClassList.clear();
		try
		{
			Element root = document.getDocumentElement();
			// getElementsByTagName searches all descendants in document order, so item 0 is the
			// outer Default Test Suite element and the nested ones follow it.
			NodeList nodeList = root.getElementsByTagName("testsuite");
			if(nodeList==null || nodeList.getLength()==0)
				return ;
			Node defaultTestSuiteNode = nodeList.item(0);
			if(!(defaultTestSuiteNode instanceof Element))
				return;
			Element defaultTestSuiteNodeElement = (Element)defaultTestSuiteNode;
			
			NamedNodeMap defaultTSattributeMap = defaultTestSuiteNodeElement.getAttributes();
			Node projectNameNode = defaultTSattributeMap.getNamedItem("project");
			// A file written for a different project name is ignored, leaving all three lists
			// empty.
			if(! (projectNameNode!=null && projectNameNode.getNodeValue().equals(asProject.getProject().getName())))
				return;
			// Every testsuite nested under the outer one, each classified by its type attribute.
			NodeList testSuiteNodeList =	defaultTestSuiteNodeElement.getElementsByTagName("testsuite") ;
			for(int i=0;i<testSuiteNodeList.getLength();i++)
			{
				if(testSuiteNodeList.item(i)!=null && testSuiteNodeList.item(i) instanceof Element)
				{
					NamedNodeMap attributeMap =  testSuiteNodeList.item(i).getAttributes();
					Node typeNode = attributeMap.getNamedItem("type");
					if(typeNode!=null && typeNode.getNodeValue().equals("testcaseclass")) 
					{
						String testCaseClassName = attributeMap.getNamedItem("name").getNodeValue();
						if(testSuiteNodeList.item(i) instanceof Element)
						{
							Element testCaseElement = (Element)testSuiteNodeList.item(i);
							// A class written with testcase children is a group of selected
							// functions, while a self-closing one has no children and stands for
							// the whole class.
							NodeList testFunctionNodeList = testCaseElement.getChildNodes();
							if(testFunctionNodeList == null)
								lastRunTestCaseClassList.add(testCaseClassName);
							else
							{
								// Whitespace lines between elements are text nodes, so a function
								// group has children even though only Element children are read as
								// functions.
								if(testFunctionNodeList.getLength() == 0)
									lastRunTestCaseClassList.add(testCaseClassName);
								for(int k=0;k<testFunctionNodeList.getLength();k++)
								{
									if(testFunctionNodeList.item(k) instanceof Element)
									{
										String functionName = testFunctionNodeList.item(k).getAttributes().getNamedItem("name").getNodeValue();
										// Each function is recorded as class:function, e.g. MyTest
										// with testcase testA gives "MyTest:testA".
										lastRunFunctionList.add(testCaseClassName+":"+functionName);
									}
								}
							}
						}
					}
					else if(typeNode!=null && typeNode.getNodeValue().equals("testsuiteclass")) {
							lastRunTestSuiteClassList.add(attributeMap.getNamedItem("name").getNodeValue());
					}
				}
			}
		}
		catch(Exception e)
		{
			// A missing name attribute throws a NullPointerException, which ends up here; entries
			// read before it stay in the lists.
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
	}
	
	
	
	/*Analyse last run details and retrieve required function list,required test case class,
	 * required test suite class and return true if same as requiredFunctionList,fRequiredTestCaseClassList,fRequiredTestSuiteClassList          
	 */
	
	private static boolean isCurrentSelectionSameAsLastRunSelection(IActionScriptProject asProject,
            ArrayList<String> fRequiredFunctionList, ArrayList<String> fRequiredTestCaseClassList, ArrayList<String> fRequiredTestSuiteClassList)
	{
		ArrayList<String> lastRunFunctionList = new ArrayList<String>();
		ArrayList<String> lastRunTestCaseClassList = new ArrayList<String>();
		ArrayList<String> lastRunTestSuiteClassList = new ArrayList<String>();
		getLastRunSelectionDetails(asProject, lastRunFunctionList, lastRunTestCaseClassList,
				lastRunTestSuiteClassList);
		// Null request lists are treated as empty, so an empty saved selection matches a null one.
		if(fRequiredFunctionList == null)
			fRequiredFunctionList = new ArrayList<String>();
		if(fRequiredTestCaseClassList ==null)
			fRequiredTestCaseClassList = new ArrayList<String>();
		if(fRequiredTestSuiteClassList == null)
			fRequiredTestSuiteClassList = new ArrayList<String>();
		
		
		boolean allMatching = false;//it work as return value
		// Sizes must agree first; a mismatch returns false without looking at the names.
		if(fRequiredFunctionList.size()==lastRunFunctionList.size() && 
				fRequiredTestCaseClassList.size() == lastRunTestCaseClassList.size() &&
				fRequiredTestSuiteClassList.size() == lastRunTestSuiteClassList.size())
				allMatching = true;
		else 
			return allMatching;
		// Order is ignored: only membership is checked, so a saved list ["A:t2","A:t1"] matches a
		// request of ["A:t1","A:t2"].
		for(String functionName : lastRunFunctionList)
		{
			if(!fRequiredFunctionList.contains(functionName))
			{
				allMatching = false;
				break;
			}
		}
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
		return allMatching;
	}
	
	/*It returns application file content for Actionscript Projects.*/
	
	private static String getApplicationFileContentForActionScriptProjects(IActionScriptProject asProject,ArrayList<String> fRequiredFunctionList,
			ArrayList<String> fRequiredTestCaseClassList,ArrayList<String> fRequiredTestSuiteClassList)
	{
		ASProjectFUApplicationClassModel asProjectApplicationModel = new ASProjectFUApplicationClassModel();
	    // The builder reads these lists from the model to produce the runner class.
	    asProjectApplicationModel.fRequiredTestCaseClassList = fRequiredTestCaseClassList;
	    asProjectApplicationModel.fRequiredFunctionList = fRequiredFunctionList;
	    asProjectApplicationModel.fRequiredTestSuiteClassList = fRequiredTestSuiteClassList;
	    asProjectApplicationModel.setEclipseProject(asProject.getProject());
	    asProjectApplicationModel.setElementName("FlexUnitApplication");
	    // The generated class is named FlexUnitApplication and extends flash.display.Sprite.
	    asProjectApplicationModel.setSuperClassName("flash.display.Sprite");  
	    ASProjectFUApplicationClassBuilder asProjectFUApplicationClassBuilder = new ASProjectFUApplicationClassBuilder(asProjectApplicationModel);
	    // The same mobile rule as isMobileProject: an AIR project that is not desktop.
	    if ( (asProject instanceof IAIRBasedProject) && !((IAIRBasedProject)asProject).isDesktopProject() ) {
	    	asProjectFUApplicationClassBuilder.setMobileProject(true);
	    }
	    String applicationFileContent = asProjectFUApplicationClassBuilder.toActionScriptElement();
	    return applicationFileContent;
	}
	
	
	
	
	/*It returns application contents for MXML Projects.*/
	
	private static String getApplicationFileContentForMXMLProjects(IFlexBasedProject project,ArrayList<String> fRequiredFunctionList,
			ArrayList<String> fRequiredTestCaseClassList, ArrayList<String> fRequiredTestSuiteClassList, int portNumber)
	{
		IPath projectIPath = project.getProject().getLocation();
		String defaultFolderName = ".FlexUnitSettings";
		IPath defaultConfigFolderIPath = projectIPath.append(defaultFolderName);
		// The settings folder is made with java.io here and the project refreshed afterwards; if
		// it cannot be made, the user is told and the empty result stops the configuration write.
		if(!defaultConfigFolderIPath.toFile().exists())
		{
			boolean isCreateSuccessfull = defaultConfigFolderIPath.toFile().mkdir();
			try {	
				project.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e1) {
				FlexUnitPlugin.log(e1.getLocalizedMessage(), e1);
			}
			if(!isCreateSuccessfull)
			{	
				MessageDialog.openInformation(new Shell(), 
						Messages.getString("FlexUnit.WarningErrorMessageSaveXmlMxmlDialogTitle"),
						Messages.getString("FlexUnit.UnableToCreateConfigFolderMessage")+"[" + defaultConfigFolderIPath.toOSString()+"]" +
						Messages.getString("FlexUnit.LastRunConfigurationSaveFailure"));
				return "";
			}
			
		}
		
		IPath mainSourceFolderLocation = FlexUnitUtil.getMainSourceFolderLocation(project);
		IPath lastRunDetailsFileIPath = mainSourceFolderLocation.append("temp.mxml");
		File tempFile = lastRunDetailsFileIPath.toFile();
		int i=1;
		// Picks a name not yet in use in the main source folder: with temp.mxml and temp1.mxml
		// present, the loop tries temp1, then temp2, and stops at temp2.mxml.
		while(lastRunDetailsFileIPath.toFile().exists())
		{
			lastRunDetailsFileIPath = mainSourceFolderLocation.append("temp"+i+".mxml");
			tempFile = lastRunDetailsFileIPath.toFile();
			i++;
		}
		// Runs the full MXML generation and edit into the temporary file, so the text read back
		// already contains the runner component and functions.
		ApplicationCreationUtil.createMXMLFlexUnitApplication(project,fRequiredFunctionList, fRequiredTestCaseClassList,
				fRequiredTestSuiteClassList,portNumber, lastRunDetailsFileIPath);
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = null;
		try
		{
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile),"utf-8"));
			int ch = -1;
			// Reads one UTF-8 character at a time until end of stream; on a read error, whatever
			// was read so far is returned.
			while((ch = bufferedReader.read()) != -1)
			{
				stringBuilder.append((char)ch);
			}
		} catch (FileNotFoundException e) {
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
		finally
		{
			FlexUnitUtil.closeStreamIgnoringException(bufferedReader);
			try {
				// The temporary file is deleted through the workspace in every case, so only the
				// returned text remains.
				project.getFile(lastRunDetailsFileIPath).delete(false, null);
			} catch (CoreException e) {
				FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			}
		}
		return stringBuilder.toString();
	}
	
 /**
  * Writes the run-selection XML that analyseLastRunDetails parses: an outer testsuite carrying the
  * project name, nested testsuite entries, and a portNumber element.
  */
 public static void writeXMLConfigurationData(PrintWriter out, ArrayList<String> requiredTestMethodList,
 		ArrayList<String> requiredTestCaseClassList, ArrayList<String> requiredTestSuiteClassList, int portNumber, String projectName)
	{
		writeLineToWritter(out, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writeLineToWritter(out, "<testrun name=\"\" >");
		// The project attribute is what the reader compares with the current project name before
		// accepting any entry.
		writeLineToWritter(out, "<testsuite  name=\"Default Test Suite\" project=\""+projectName+"\""+">");
		boolean inClassDataWriting = false;
		String previousCompleteClassName = "";
		
		//writing of required test method details
		
		if(requiredTestMethodList != null)
		{
			// Method entries are grouped under one testsuite per class; a new group opens only
			// when the class changes from the previous entry, so methods of a class should be
			// adjacent to share one group.
			for(String completeMethodName : requiredTestMethodList)
			{
				ArrayList<String> completeDetails = FlexUnitUtil.getPartsOfName(3,completeMethodName);
				// The first two of three name parts form the class name; when the first part is
				// empty this gives ":Cls", which the next line reduces to "Cls".
				String completeClassName = completeDetails.get(0)+":"+completeDetails.get(1);
				completeClassName = getCompleteQualifiedClssName(completeClassName);
				String methodName = completeDetails.get(2);
				
				if(!previousCompleteClassName.equals(completeClassName))
				{
					// Closes the previous class group before opening the next one; the flag is
					// false only before the first method.
					if(inClassDataWriting==true)
					{
						writeLineToWritter(out, "</testsuite>");
					}
					writeLineToWritter(out, "<testsuite name=\""+completeClassName+"\""+
									" type=\"testcaseclass\">");
					previousCompleteClassName = completeClassName;
				}
				writeLineToWritter(out, "<testcase name=\""+methodName+"\""+" classname="+"\""+completeClassName+"\"/>");
				inClassDataWriting = true;
			}
			// Closes the last open group after the loop.
			if(inClassDataWriting==true)
				writeLineToWritter(out, "</testsuite>");
		}
		if(requiredTestSuiteClassList != null)
		{
			for(String testSuiteClass : requiredTestSuiteClassList)
			{
				String completeQualifiedClassName = getCompleteQualifiedClssName(testSuiteClass);
				// Whole suite classes are self-closing, type testsuiteclass.
				writeLineToWritter(out, "<testsuite name=\""+completeQualifiedClassName+"\""+
					" type=\"testsuiteclass\""+"/>");
			}
		}
		if(requiredTestCaseClassList != null)
		{
			for(String testCaseClass : requiredTestCaseClassList)
			{
				String completeQualifiedClassName = getCompleteQualifiedClssName(testCaseClass);
				// Whole test case classes are self-closing with no testcase children, which is how
				// the reader tells them from method groups.
				writeLineToWritter(out, "<testsuite name=\""+completeQualifiedClassName+"\""+
					" type=\"testcaseclass\""+"/>");
			}
		}
		writeLineToWritter(out, "</testsuite>");
		writeLineToWritter(out, "<portNumber value=\""+portNumber+"\" />");
		writeLineToWritter(out, "</testrun>");
	}
 
 /**
	 * It returns the class name without a leading ':' 
	 * @param passedClassName 
	 * @return
	 */
	
	private static String getCompleteQualifiedClssName(String passedClassName)
	{
		// Strips only a ':' in the first position: ":MyTest" becomes "MyTest", while "pkg:MyTest"
		// is returned unchanged.
		if(passedClassName.indexOf(":") == 0)
		{
			return passedClassName.substring(1);
		}
		else
			return passedClassName;
	}
	
	/**
	 * Writes line in writter
	 * @param out
	 * @param stringToWrite
	 */
	private static void writeLineToWritter(PrintWriter out, String stringToWrite)
	{
		// Every line ends with the class's newLine constant.
		out.write(stringToWrite);
		out.write(newLine);
	}
	
	
	/**
	 * inserts mxml fragment corresponds to component in given document
	 * @param tagName - className of component with its complete qualified name.
	 * @param container - under which container insertion is to be done
	 * @param position - position under specified model container where insertion is to be done
	 * @return 
	 * @throws ModelEditException
	 */
	private static IComponentInstance insertComponent(IMXMLModel model, String tagName, String namespace,
    		IInstanceHolder container, IDesignModel.IModelPosition position, boolean checkForExistence) throws ModelEditException{
        String fullyQualifiedClassName;
        // With an empty or null namespace the tag name is used as given; otherwise they are joined
        // with '.', so "flexunit" and "Runner" give flexunit.Runner.
        if(StringUtils.isEmpty(namespace))
            fullyQualifiedClassName = tagName;
        else
        {
            fullyQualifiedClassName = namespace + "." + tagName;
        }
        
        // The container creates the new instance at the given position; the result is cast to a
        // component instance for the property and id calls made by the caller.
        IInstance instance = container.newInstance(fullyQualifiedClassName, position, 0);
        
        return (IComponentInstance)instance;
    }
}
