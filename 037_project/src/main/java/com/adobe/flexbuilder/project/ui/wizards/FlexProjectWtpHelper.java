/*
 * Converts a Flex project into a Java WTP web project using the settings gathered by the new
 * project wizard. performFinish copies the server configuration and Flex folder names into
 * instance fields, which every private helper reads, so those helpers only work after it has run.
 * For a new project it creates the Java source folder and installs the jst.web and java facets;
 * for an existing one it only links the Flex folders into the web root. In both cases it then
 * rewrites WEB-INF/web.xml when LCDS is selected. The static methods serve the wizard UI: listing
 * runtime names, opening a new-server dialog, checking facets, resolving web content paths and
 * finding an HTTP port.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.internal.UtilsWtp;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.WebXmlHelper;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jst.j2ee.internal.web.archive.operations.WebFacetProjectCreationDataModelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.operation.FacetProjectCreationOperation;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.ResourceManager;
import org.eclipse.wst.server.ui.internal.wizard.NewServerWizard;
import org.w3c.dom.Document;

/**
 * This class provide methods to configure java WTP project starting from standard
 * FlexProjectSettings
 * 
 *
 */
public class FlexProjectWtpHelper {

	/**
	 * Facet ids matched case-insensitively in addJ2eeFacets and exactly in hasWtpFacets.
	 */
	private static final String JST_JAVA = "java";
	private static final String JST_WEB = "jst.web";

	/**
	 * Web content folder relative to the project; WEB-INF/classes, web.xml and the facet config
	 * folder are all built from it.
	 */
	private String webContent = null;
	private String webContext = null;
	private boolean useLcds = false;
	/**
	 * Last segment of the Flex output folder; when null or empty, no web root link is made and
	 * addJ2eeFacets removes bin-debug.
	 */
	private String flexBin = null;
	private String flexSrc = null;
	/**
	 * Runtime name chosen in the wizard, matched against facet runtime names by getRuntime.
	 */
	private String serverSel = null;
	private boolean isNewProject = false;

	private String srcJava;

	/**
	 * Executes the project creation; it creates the necesary folders and sets up the project
	 * as a WTP (jst.web) project
	 * 
	 * @param project
	 * @param flexProjectSettings
	 * @param serverConfiguration
	 * @param monitor
	 * @param isNewProject
	 * @throws CoreException
	 */
	public void performFinish(IProject project,
			IMutableFlexProjectSettings flexProjectSettings,
			FlexServerConfiguration serverConfiguration,
			IProgressMonitor monitor, boolean isNewProject) throws CoreException {

		// Stored so isNewProject() can tell creation from conversion, including inside
		// addFlexToWtpDeployer when addJ2eeFacets calls it.
		this.isNewProject = isNewProject;

		webContent = serverConfiguration.getJavaContentDirectory();
		webContext = serverConfiguration.getJavaContextRoot();
		useLcds = serverConfiguration.getWtpUseLcds();
		serverSel = serverConfiguration.getWtpTargetRuntime();

		// Only the folder name is kept, so a settings path ending in "src" gives "src", which
		// becomes the web root link "/src".
		if (flexProjectSettings.getMainSourceFolder() != null)
			flexSrc = flexProjectSettings.getMainSourceFolder().lastSegment();
		if (flexProjectSettings.getOutputFolder() != null)
			flexBin = flexProjectSettings.getOutputFolder().lastSegment();
		// Defaults to "src"; addJ2eeFacets overrides the Java facet's source folder only when the
		// name differs from "src".
		srcJava = (serverConfiguration.getJavaSrc() != null)? serverConfiguration.getJavaSrc(): "src";

		String[] folders = { srcJava };
		String containerName = flexProjectSettings.getProjectName();

		try {
			if (isNewProject()) {
				// Total work is one unit per folder, one for the facets and one for deployment, so
				// 3 units with the single source folder.
				monitor.beginTask(FlexProjectUI.getString("wizard.wtp.install"),
						2 + folders.length);
				monitor.subTask(FlexProjectUI.getString("wizard.wtp.creatingFolders"));
				for (int i = 0; i < folders.length; i++) {
					createFolders(containerName, folders[i],
							new SubProgressMonitor(monitor, 1), project);
				}
				monitor.subTask(FlexProjectUI.getString("wizard.wtp.addWtpFacets"));
				addJ2eeFacets(project, new SubProgressMonitor(monitor, 1));
			} else {
				// Two units: one for the deployer links and one for deployFlexLibraries.
				monitor.beginTask(FlexProjectUI.getString("wizard.wtp.flexNature"), 2);
				monitor.subTask(FlexProjectUI.getString("wizard.wtp.addDeployer"));
				addFlexToWtpDeployer(project, new SubProgressMonitor(monitor, 1));
			}
			monitor.subTask(FlexProjectUI.getString("wizard.wtp.deployFlexWar"));
			deployFlexLibraries(project, flexProjectSettings,
					new SubProgressMonitor(monitor, 1));
		} finally {
			// In finally so the monitor is closed even when a helper throws CoreException.
			monitor.done();
		}

	}

	/**
	 * Create necessary folders for JavaWtp project
	 * 
	 * @param containerName
	 * @param folderName
	 * @param monitor
	 * @param project
	 * @throws CoreException
	 */
	private void createFolders(String containerName, String folderName,
			IProgressMonitor monitor, IProject project) throws CoreException {

		monitor.beginTask(FlexProjectUI.getString("wizard.wtp.creatingFolders")
				+ folderName, 1);

		try {

			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// The container must be an existing workspace container named by the project name,
			// otherwise a CoreException stops folder creation.
			IResource resource = root.findMember(new Path(containerName));
			if (!resource.exists() || !(resource instanceof IContainer)) {
				throwCoreException(FlexProjectUI.formatString(
						"wizard.wtp.error.createfolders",
						new String[] { containerName }));
			}
			IContainer container = (IContainer) resource;

			final IFolder folder = container.getFolder(new Path(folderName));

			File pathB = new File(folder.getRawLocationURI());

			// Creation is skipped when the directory is already present on disk or known to the
			// workspace.
			if (!pathB.exists() && !folder.exists()) {

				folder.create(false, true, new SubProgressMonitor(monitor, 1));
			}

		} finally {
			monitor.done();
		}

	}

	/**
	 * Modifes the standard Flex ProjectFacet adding the necessary Java facets required by Java WTP;
	 * configures the output location and cleans up temporary folders.
	 * 
	 * @param project
	 * @param monitor
	 * @throws CoreException
	 */

	private void addJ2eeFacets(IProject project, IProgressMonitor monitor)
			throws CoreException {

		// Four units: project creation, facet modification, deployer links and output location;
		// deleting the build folder takes none.
		monitor.beginTask(FlexProjectUI.getString("wizard.wtp.addWtpFacets"), 4);

		try {
			// delete the bin-debug folder if the path is empty 
			if ( flexBin == null || flexBin.length() == 0 )
				deleteFile(project.getLocation().append("bin-debug").toOSString());
			// The fixed facets of the jst.web template decide which facets get install actions
			// below.
			IFacetedProjectTemplate ftemplate = ProjectFacetsManager
					.getTemplate("template.jst.web");
			// get the fixed facets
			Set<IProjectFacet> facets = ftemplate.getFixedProjectFacets();

			IDataModel mod = DataModelFactory
					.createDataModel(new WebFacetProjectCreationDataModelProvider());
			// The runtime may be null when no runtime name matches serverSel.
			mod.setStringProperty(
					"IFacetDataModelProperties.FACET_PROJECT_NAME", project
							.getName());
			mod.setProperty("IFacetProjectCreationDataModelProperties.FACET_RUNTIME", getRuntime());
			FacetProjectCreationOperation op = new FacetProjectCreationOperation(
					mod);

			IFacetedProject fproj = op.createProject(new SubProgressMonitor(
					monitor, 1));

			// Marking the template facets as fixed keeps them from being removed from the project
			// later.
			fproj.setFixedProjectFacets(facets);
			Set<IFacetedProject.Action> actions = new HashSet<IFacetedProject.Action>();
			IProjectFacetVersion fv = null;
			IProjectFacetVersion fvJ = null;

			// Builds one install action per recognised facet; a config that cannot be adapted to
			// IDataModel is skipped without an action.
			Iterator<IProjectFacet> itr = facets.iterator();
			while (itr.hasNext()) {
				Object config = null;
				IProjectFacet f = itr.next();
				// WEB
				if (f.getId().equalsIgnoreCase(FlexProjectWtpHelper.JST_WEB)) {
					fv = f.getDefaultVersion();
					config = fv.createActionConfig(
							IFacetedProject.Action.Type.INSTALL, project
									.getName());
					if (!(config instanceof IDataModel))
						config = (IDataModel) Platform.getAdapterManager()
								.loadAdapter(config, IDataModel.class.getName());
					// The web facet gets webContent as its config folder, webContext as context
					// root, and is told to generate the deployment descriptor.
					if (config instanceof IDataModel) {
						((IDataModel) config)
								.setStringProperty(
										"IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER",
										webContent);
						((IDataModel) config)
								.setStringProperty(
										"IWebFacetInstallDataModelProperties.CONTEXT_ROOT",
										webContext);
						((IDataModel) config).setProperty(
								"IJ2EEFacetInstallDataModelProperties.GENERATE_DD",
				                 Boolean.TRUE);

						actions
								.add(new IFacetedProject.Action(
										IFacetedProject.Action.Type.INSTALL, fv,
										config));
					}
				}
				// JAVA
				else if (f.getId().equalsIgnoreCase(FlexProjectWtpHelper.JST_JAVA)) {
					fvJ = f.getDefaultVersion();
					config = fvJ.createActionConfig(
							IFacetedProject.Action.Type.INSTALL, project
									.getName());
					if (!(config instanceof IDataModel))
						config = (IDataModel) Platform.getAdapterManager()
								.loadAdapter(config, IDataModel.class.getName());
					// Java classes compile into the web content, e.g. webContent "WebContent"
					// gives "WebContent/WEB-INF/classes".
					if (config instanceof IDataModel) {
						((IDataModel) config)
								.setStringProperty(
										"IJavaFacetInstallDataModelProperties.DEFAULT_OUTPUT_FOLDER_NAME",
										webContent + "/WEB-INF/classes");
						if ( !srcJava.equals("src") )
							((IDataModel) config).setStringProperty(
									"IJavaFacetInstallDataModelProperties.SOURCE_FOLDER_NAME",
									srcJava);
						
						actions
								.add(new IFacetedProject.Action(
										IFacetedProject.Action.Type.INSTALL,
										fvJ, config));
					}
				}
				// Stops once both default versions are known; fv and fvJ are set before the config
				// check, so a skipped config still counts.
				if (fv != null && fvJ != null)
					break;
			}
			// All collected actions are installed together in one modify call.
			fproj.modify(actions, new SubProgressMonitor(monitor, 1));

			// Runs after the web facet exists, so the project has a virtual component to link the
			// Flex folders into.
			addFlexToWtpDeployer(project, new SubProgressMonitor(monitor, 1));

			// Workspace path "/<project>/<webContent>/WEB-INF/classes", the same folder given to
			// the Java facet and the java-output-path property.
			IPath path = new Path("/").append(project.getName()).append(
					webContent).append("WEB-INF/classes");
			IJavaProject flexJavaProject = JavaCore.create(project);
			flexJavaProject.setOutputLocation(path, new SubProgressMonitor(
					monitor, 1));

			// remove the default build folder
			IFolder build = project.getFolder("build");
			if (build.exists()) {
				build.delete(true, new SubProgressMonitor(monitor, 0));
			}
		} finally {
			monitor.done();
		}

	}

	/**
	 * Add flex source folders to J2EE DD
	 * 
	 * @param project
	 * @param monitor
	 * @throws CoreException
	 */
	private void addFlexToWtpDeployer(IProject project, IProgressMonitor monitor)
			throws CoreException {

		IVirtualFolder webroot;
		monitor.beginTask(FlexProjectUI.getString("wizard.wtp.addDeployer"), 1);

		try {
			// A project without a virtual component gets no links; the monitor is still closed.
			IVirtualComponent webComponent = ComponentCore
					.createComponent(project);
			if (webComponent != null) {
				// The output path property is only set when creating a project, so converted
				// projects keep their existing setting.
				if (isNewProject()) {
					webComponent.setMetaProperty("java-output-path", webContent
							+ "/WEB-INF/classes");
				}
				webroot = webComponent.getRootFolder();

				// Links the Flex output folder at the web root, e.g. flexBin "bin-debug" gives
				// "/bin-debug", so it is deployed with the web content.
				if (flexBin != null && flexBin.length() > 0)
					webroot.createLink(new Path("/" + flexBin), 0, null);

				if (flexSrc != null && flexSrc.length() > 0)
					webroot.createLink(new Path("/" + flexSrc), 0, null);

			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Set the chosen runtime for j2ee project
	 * 
	 * @return IRuntime
	 */
	private IRuntime getRuntime() {

		// Returns the first runtime whose name equals serverSel ignoring case, or null when none
		// matches or none exist.
		Set runtimes = RuntimeManager.getRuntimes();
		IRuntime run = null;
		if (!runtimes.isEmpty()) {
			Iterator e = runtimes.iterator();
			while (e.hasNext()) {
				run = (IRuntime) e.next();
				if (serverSel.compareToIgnoreCase(run.getName()) == 0) {
					return run;
				}
				// Reset so a non-matching last runtime is not returned.
				run = null;
			}
		}
		return run;
	}

	/**
	 * Updates WEB-INF/web.xml with the project display name and, when a
	 * web.xml already exists, merges the LCDS specific nodes into it
	 * 
	 * @param project
	 * @param flexSettings
	 * @param monitor
	 * @throws CoreException
	 */
	private void deployFlexLibraries(IProject project,
			IMutableFlexProjectSettings flexSettings, IProgressMonitor monitor)
			throws CoreException {

		// Three units: deleting web.xml, recreating it and refreshing the project.
		monitor.beginTask(FlexProjectUI.getString("wizard.wtp.deployFlexWar"), 3);

		try {
			// Without LCDS nothing is written; the finally block still closes the monitor.
			if (useLcds == false)
				return;
			String fileName = null;
			IPath destination = project.getLocation().append(webContent);

			// merge only into an existing web.xml
			File webXmlFile = new File(new File(destination.append("WEB-INF")
					.toOSString()), "web.xml");
			// The existence flag is stored in UtilsWtp before web.xml is rewritten and read back
			// below to decide whether to merge.
			UtilsWtp.setWebToMerge(webXmlFile.exists());

			// Reads the whole descriptor with platform line endings; a read failure raises a
			// CoreException and stops the deploy step.
			String content = openContent("web.xml", (new File(destination
					.append("WEB-INF").toOSString())));

			// reset the display-name in web.xml to the project name
			String patr = "(\\s\\S)*(<display-name>([\\w\\s])*</display-name>)(\\s\\S)*";
			Pattern pattern = Pattern.compile(patr, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(content);
			boolean result = matcher.find();

			if ( result ) {
				// The matched element text is used as the replacement pattern, and the new name is
				// the last segment of the project name.
				content = content.replaceFirst(matcher.group(2),
						"<display-name>" + new Path(project.getName()).lastSegment()
						+ "</display-name>");
			} else {
				// The new node is wrapped in platform line separators before WebXmlHelper inserts
				// it under the display-name key.
				String eol = System.getProperty("line.separator");
				String displayNode = eol + "<display-name>" + new Path(project.getName()).lastSegment() 
				+ "</display-name>" + eol;
				content = WebXmlHelper.insertContent(content, "display-name", displayNode);
			}

			if (UtilsWtp.isWebToMerge()) {
				String contextParam = null;
				String listener = null;
				String rsRef = null;
				// Replaced by getServletNodes below; the initial array is never read.
				String[] servletAndMapping = new String[2];

				// get content nodes to be merged 
				String pathToFile = destination.append("WEB-INF").append(
				"web.xml").toOSString();
				// The nodes are taken from the web.xml on disk, not from the edited content
				// string.
				Document webXml = XMLUtil.toDocument(new File(pathToFile));
				contextParam = WebXmlHelper.getContextParam(webXml);
				listener = WebXmlHelper.getListenerNode(webXml);
				servletAndMapping = getServletNodes(webXml);
				// Only the resource reference for "WebSphere" is collected.
				rsRef = WebXmlHelper.getResourceRef(webXml,
				"WebSphere");

				// merge with the content of DD
				content = WebXmlHelper.insertContent(content,
						"context-param", contextParam);

				content = WebXmlHelper.insertContent(content, "listener",
						listener);

				content = WebXmlHelper.insertContent(content, "servlet",
						servletAndMapping[0]);

				content = WebXmlHelper.insertContent(content,
						"servlet-mapping", servletAndMapping[1]);

				content = WebXmlHelper.insertContent(content,
						"resource-ref", rsRef);

			}
			// Project-relative path to the same web.xml that was read above.
			IFile file = project.getFile(new Path(webContent).append(
					"WEB-INF").append("web.xml").toOSString());
			// Delete then forced create replaces the descriptor; getBytes uses the platform
			// default charset.
			file.delete(true, new SubProgressMonitor(monitor, 1));
			file.create(new ByteArrayInputStream(content.getBytes()),
					IResource.FORCE, new SubProgressMonitor(monitor, 1));

			// Removes jrun-web.xml from WEB-INF if present, as a plain file-system delete.
			fileName = "jrun-web.xml";
			deleteFile(project.getLocation().append(webContent).append(
					"WEB-INF").append(fileName).toOSString());

			// Refresh so the workspace sees file-system changes such as the deleted jrun-web.xml.
			project.refreshLocal(IResource.DEPTH_INFINITE,
					new SubProgressMonitor(monitor, 1));
		} finally {
			monitor.done();
		}
	}

	/**
	 * Delete a file from file system
	 * 
	 * @param path
	 */
	private void deleteFile(String path) {

		// A missing file is ignored, and the result of delete is not checked.
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Return the content of a file or null
	 * 
	 * @param name
	 * @param folder
	 * @return String
	 * @throws CoreException
	 */
	private String openContent(String name, File folder) throws CoreException {

		// Each line is re-joined with the platform separator, so line endings are normalised and
		// the text ends with one.
		String content = null;
		try {
			String path = new Path(folder.getPath()).append(name).toOSString();

			InputStream is = new FileInputStream(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			StringBuffer buff = new StringBuffer();
			String line;
			String eol = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				buff.append(line).append(eol);
			}
			reader.close();
			content = buff.toString();
		} catch (final IOException ex) {
			// throwCoreException always throws, so the null content is never returned from this
			// path.
			throwCoreException(FlexProjectUI.getString("wizard.wtp.error.readingfile")
					+ ex.getMessage());
		}
		return content;
	}

	/**
	 * Throw a new exception
	 * 
	 * @param message
	 * @throws CoreException
	 */
	private void throwCoreException(String message) throws CoreException {
		// Error status using "New Flex Project Wizard" as plugin id and IStatus.OK as code.
		IStatus status = new Status(IStatus.ERROR, "New Flex Project Wizard",
				IStatus.OK, message, null);
		throw new CoreException(status);
	}

	/**
	 * Populate the combo box with Target Runtime choices
	 * 
	 * @return Object[]
	 */
	public static Object[] populateTargetRuntime() {

		// Sorting by lower-cased runtime name before dropping duplicates gives unique names in
		// alphabetical order, e.g. runtimes "Tomcat", "jboss", "Tomcat" give ["jboss", "Tomcat"];
		// the duplicate check is case-sensitive.
		ResourceManager resManager = ResourceManager.getInstance();
		IServer[] servers = resManager.getServers();

		// Sort the servers by runtime name
		Arrays.sort(servers,
				new Comparator<IServer>() {
					public int compare(IServer f1, IServer f2) {
						String n1 = f1.getRuntime().getName().toLowerCase();
						String n2 = f2.getRuntime().getName().toLowerCase();
						return n1.compareTo(n2);
					}
				});

		ArrayList<String> res = new ArrayList<String>();
		for (int i = 0; i < servers.length; i++) {
			if (!res.contains(servers[i].getRuntime().getName()))
				res.add(servers[i].getRuntime().getName());

		}

		return res.toArray();
	}

	/**
	 * Opens the new server wizard in a modal dialog and returns true only when open() returns 0,
	 * the OK result.
	 */
	public static boolean openServerDialog(Shell parentShell) {

		Shell shell = parentShell;
		NewServerWizard wiz = new NewServerWizard();
		// Initialised with the workbench and no selection.
		wiz.init(PlatformUI.getWorkbench(), null);
		WizardDialog dialog = new WizardDialog(shell, wiz);

		int val = dialog.open();

		if (val == 0)
			return true;

		return false;

	}

	/**
	 * Return true if the project has wtp facets installed
	 * 
	 * @param project
	 * @return boolean
	 * @throws CoreException
	 */
	public static boolean hasWtpFacets(IProject project) throws CoreException {

		// Counts installed facets whose id is exactly java or jst.web and stops at two; each facet
		// appears once in the set, so two means both are installed.
		IFacetedProject flexFacetProject = ProjectFacetsManager.create(project);
		Set facets = flexFacetProject.getProjectFacets();

		// search for only two specific fixed wtp facets installed
		int find = 0;
		Iterator iterator = facets.iterator();
		while (iterator.hasNext() && find != 2) {
			IProjectFacetVersion facet = (IProjectFacetVersion) iterator
					.next();
			String id = facet.getProjectFacet().getId();
			if (id.equals(FlexProjectWtpHelper.JST_JAVA)
					|| id.equals(FlexProjectWtpHelper.JST_WEB))
				find++;

		}

		if (find == 2)
			return true;

		return false;
	}

	/**
	 * Return the content for servlet node 'messageBroker' in an array of
	 * strings: the first element is the servlet, the second its mapping
	 * 
	 * @param doc
	 * @return
	 */
	private String[] getServletNodes(Document doc) {
		// Both strings start empty so nodes can be appended with +=.
		String[] res = { "", "" };
		String[] tmp = new String[2];

		// Servlets name i.e. messageBroker
		String[] servletElements = { WebXmlHelper.flexMessBrokerServlet }; 
		
		for (int i = 0; i < servletElements.length; i++) {
			// A node is only added when the document has no servlet of that name, so an existing
			// messageBroker servlet is never duplicated.
			if (WebXmlHelper.existsServlet(doc, servletElements[i]) == null) {
				tmp = WebXmlHelper.getServletNode(servletElements[i]);
				res[0] += tmp[0];
				res[1] += tmp[1];
			}
		}

		return res;
	}

	/**
	 * Retrieve the fully qualified path associated to the web project.  
	 * @param project
	 * @param osIndependentPath
	 * @return
	 */
	public static IPath getWebContentPath(IProject project, String osIndependentPath) {
		IPath destination = null;
		// Resolves the folder under the component's root and returns its project-relative path, or
		// null when the project has no virtual component.
		IVirtualComponent vc = ComponentCore.createComponent(project);
		if(vc != null) {
		    IVirtualFolder vf = vc.getRootFolder().getFolder(osIndependentPath);
		    destination = vf.getProjectRelativePath();
		}
		
		return destination;
	}
	
	/**
	 * Reflects the flag set by the last performFinish call.
	 */
	protected boolean isNewProject() {
		return isNewProject;
	}
	
    /**
     * Retrieve the port number associated to the specific runtime.
     *  
     * @param targetRuntime
     * @return String the port number
     */
	public static String getServerPort(String targetRuntime) {
		// The UtilsWtp port is the fallback, returned unchanged for an empty runtime name or when
		// no server uses the runtime.
		String port = UtilsWtp.getPort(targetRuntime);
		if (targetRuntime.equals(""))
			return port;

		org.eclipse.wst.server.core.IRuntime runtime = ServerCore.findRuntime(targetRuntime);
		IServer server = null;
		IServer[] servers = ServerCore.getServers();
		if (servers != null) {
			for (IServer currServer : servers) {
				// Takes the first server whose runtime id matches the named runtime's id.
				if (currServer.getRuntime().getId() == runtime.getId()) {
					server = currServer;
					break;
				}
			}
			
			if (server == null) 
				return port;
				
			// The first port with protocol "HTTP" replaces the fallback, e.g. a server listening
			// on 8080 gives "8080".
			ServerPort[] serverPorts = server.getServerPorts(null);
			if (serverPorts != null) {
				for (ServerPort serverPort : serverPorts) {
					if (serverPort.getProtocol().equals("HTTP")) {
						port =  String.valueOf(serverPort.getPort());
						break;
					}
				}
			}
		}
		
		return port;
	}

}
