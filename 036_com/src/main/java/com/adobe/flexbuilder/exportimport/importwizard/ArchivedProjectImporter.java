/*
 * Imports one or more Flex or ActionScript projects from a zip project archive (FXP) into the
 * workspace for an import wizard. validate opens the archive, finds the folder holding the
 * .project entry, takes the project name from the destination folder and checks it, then closes
 * the archive on every path. setProjectUUIDs reads the archived project names, UUIDs and types,
 * re-keys them by new available names, and records each new name's archived name in a static map.
 * importFlexProject later uses that map to turn the wizard's decisions back into archived names
 * before expanding the archive, setting an SDK name and resolving embedded fonts. fProjectArchive
 * is opened by initArchive and closed by closeArchive, so methods that read entries need it opened
 * first.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IExternalVariableElement;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.fxp.FXPException;
import com.adobe.flexbuilder.project.fxp.FXPProperties;
import com.adobe.flexbuilder.project.fxp.FXPUtility;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.exportimport.library.ComponentLibraryUtils;
import com.adobe.flexide.exportimport.library.ImportLibraryOperation;
import com.adobe.flexide.fonts.FontMapManager;
import com.adobe.flexide.fonts.FontResolveHandler;
import com.adobe.flexide.fonts.IFontResolveHandler;
import com.adobe.flexide.fonts.MXMLFontManager;
import com.adobe.flexide.fonts.PrivateDataParser;
import com.adobe.flexide.mxml.core.utils.DefaultProjectPrivateDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Keeps the open archive, the wizard's import decisions and the renamed project maps between
 * validation, renaming and the final import.
 */
public class ArchivedProjectImporter extends AbstractProjectImporter {
    /**
     * Zip of fSourcePath opened by initArchive; null when the source path is missing or does not
     * exist on disk.
     */
    protected ZipFile fProjectArchive;
    /**
     * Wizard choices: projects to replace, new projects and import-into-existing targets. When
     * null, importFlexProject imports the archive's main project alone and skips the folder
     * prompt.
     */
    protected ImportDecisions fImportDecisions;
    /**
     * After setProjectUUIDs this maps each new project name to the UUID read from the archive.
     */
    protected Map<String, String> fProjectUUIDs;
    /**
     * After setProjectUUIDs this maps each new project name to the Boolean type flag that
     * FXPUtility read for its archived name.
     */
    protected Map<String, Boolean> fProjectTypes;
    /**
     * Static, so every importer instance shares it. It maps new name to archived name, and each
     * setProjectUUIDs call clears and refills it.
     */
    protected static Map<String, String> fOriginalProjectNames = new HashMap<String, String>();
    /**
     * When true, importFlexProject registers the expanded project with the code model and resolves
     * fonts, even for projects that are not library projects.
     */
    protected boolean fIsFixingFontEmbeds;
    /**
     * SDK name applied to the expanded project's settings; while it stays empty the archived SDK
     * setting is left alone.
     */
    private String m_updateSDKString = "";

    /**
     * initArchive must run before retrievePathVariables, which reads the archive's file name; with
     * no archive the path variables become an empty array.
     */
    public ArchivedProjectImporter(IPath sourcePath) {
        super(sourcePath);
        initArchive();
        retrievePathVariables();
    }

    public ImportDecisions getImportDecisions() {
        return fImportDecisions;
    }

    public void setImportDecisions(ImportDecisions decisions) {
        fImportDecisions = decisions;
    }

    /**
     * Opens the zip only when the source file exists, otherwise clears the field. A ZipException
     * leaves the field untouched so validate can report the bad archive, and other I/O errors are
     * only logged.
     */
    protected void initArchive() {
        try {
            if ((fSourcePath != null) && (fSourcePath.toFile() != null)
                    && (fSourcePath.toFile().exists())) {
                fProjectArchive = new ZipFile(fSourcePath.toFile());
            } else {
                fProjectArchive = null;
            }
        } catch (ZipException e) {
            // this exception is ignored, it will be handled later
            // validate() will determine that we are not on a valid archive
        } catch (IOException e) {
            GlobalLog.log(e.getMessage(), e);
        }
    }

    /**
     * Runs the checks in a fixed order: a path is given, the file is readable, it opens as a zip,
     * it holds a Flex project, the derived name is non-empty and valid, and it is unique. The
     * first failing check sets the page's error message and returns false. super.validate runs
     * only when every check passes.
     */
    public boolean validate(WizardPage page) {
        try {
            // check if file exists
            if ((fSourcePath == null) || fSourcePath.isEmpty()) {
                page.setErrorMessage(Messages
                        .getString("import.page.error.mustSelectFile"));
                return false;
            } else {
                File source = new File(fSourcePath.toOSString());
                if (!source.exists() || !source.canRead()) {
                    page.setErrorMessage(Messages
                            .getString("import.page.error.fileNotExist"));
                    return false;
                } else {
                    // check if a valid archive
                    if (!isValidArchive(fSourcePath)) {
                        page.setErrorMessage(Messages
                                .getString("import.page.error.zipNotValid"));
                        return false;
                    } else {
                        // try initializing archive, looking for project
                        // description
                        initArchive();
                        // Must follow initArchive, because it enumerates the entries of the
                        // freshly opened archive.
                        locateProjectDescription();
                        if (!isValidFlexProject(fSourcePath)) {
                            page.setErrorMessage(Messages
                                    .getString("import.page.error.noFlexProject"));
                            return false;
                        } else {
                            // check if we can get project name and target
                            // location
                            populateModel();
                            if ((fProjectName == null)
                                    || fProjectName.equals("")) {
                                page.setErrorMessage(Messages
                                        .getString("import.page.error.badFlexProject"));
                                return false;
                            } else {
                                if (!isValidProjectName(fProjectName)) {
                                    page.setErrorMessage(Messages
                                            .getString("import.page.error.nameNotValid"));
                                    return false;
                                } else if (!((fProjectArchive == null) || ImportWizardPage.knownValidArchive)
                                        && !isUniqueProjectName(fProjectName)) {
                                    page.setErrorMessage(Messages
                                            .getString("import.page.error.projectExists"));
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            // close the archive on every path, including early returns
            closeArchive();
        }
        // Reached only after the finally block has closed the archive, so the base validation must
        // not rely on reading entries.
        return super.validate(page);
    }

    /**
     * After the base model is filled, the name becomes the destination folder's last segment. For
     * example, destination /work/Shop gives the name Shop. With no destination folder, the base
     * name stays.
     */
    protected void populateModel() {
        super.populateModel();
        // Override the project name here with the target folder's
        // name.
        IPath destinationFolder = getDestinationFolder();
        if (destinationFolder != null) {
            fProjectName = destinationFolder.lastSegment();
        }
    }

    /*
     * Reads the project UUIDs and types from the archive and re-keys them by
     * the compliant, available project names, remembering each project's
     * original name.
     */
    public void setProjectUUIDs(boolean knownValidArchive) {
        try {
            // When the flag is false nothing changes, and the maps keep whatever an earlier call
            // left.
            if (knownValidArchive) {
                File fxpFile = fSourcePath.toFile();
                fProjectUUIDs = FXPUtility.getProjectUUIDs(fxpFile);
                fProjectTypes = FXPUtility.getProjectTypes(fxpFile);
                String mainProjectName = FXPUtility.getProjectName(fxpFile);

                Iterator<String> projectNames = fProjectUUIDs.keySet()
                        .iterator();
                String newName = null;
                Map<String, String> replacements = new HashMap<String, String>();
                Map<String, Boolean> originalTypes = new HashMap<String, Boolean>(
                        fProjectTypes);

                fOriginalProjectNames.clear();

                while (projectNames.hasNext()) {
                    String projectName = projectNames.next();
                    String uuid = fProjectUUIDs.get(projectName);
                    String compliantName = null;
                    // The main project is named after the archive file: /tmp/Shop.fxp gives
                    // desired name Shop. Other projects start from their archived names.
                    if (mainProjectName.equals(projectName)) {
                        String desiredName = new Path(
                                fxpFile.getAbsolutePath())
                                .removeFileExtension().lastSegment()
                                .toString();
                        compliantName = AbstractProjectImporter
                                .createCompliantProjectName(desiredName,
                                        desiredName);
                    } else {
                        compliantName = AbstractProjectImporter
                                .createCompliantProjectName(projectName,
                                        projectName);
                    }
                    // Each name is made unique against the destination folder and the names
                    // already given in this archive, so two archived projects cannot land on the
                    // same new name.
                    newName = ProjectImportUtility.getAvailableProjectName(
                            fDestinationFolder, compliantName, true);
                    // suffix keeps counting across retries, so each pass asks getNextProjectName
                    // for a different candidate until one is not already taken by an earlier
                    // project from this archive.
                    int suffix = 1;
                    while (replacements.containsKey(newName)) {
                        newName = ProjectImportUtility.getAvailableProjectName(
                                fDestinationFolder, ProjectImportUtility
                                        .getNextProjectName(newName, suffix++), true);
                    }

                    // Type and UUID entries are moved from the archived name to the new name; the
                    // type is read from a copy of the archived types, so a new name that equals an
                    // archived name cannot hide that project's type.
                    Boolean type = originalTypes.get(projectName);
                    // Example: archived A gets new name B, so the type of A moves to key B. When
                    // archived B comes next, key B already belongs to A, so it is not removed. B
                    // itself gets a new name such as B1 and carries B's type from the copy.
                    if (!replacements.containsKey(projectName)) {
                        fProjectTypes.remove(projectName);
                    }
                    fProjectTypes.put(newName, type);

                    replacements.put(newName, uuid);
                    // The map was cleared above, so an archive name that is already a key is the
                    // new name of another project in this archive; the original is always the
                    // name stored in the archive.
                    fOriginalProjectNames.put(newName, projectName);
                }
                // From here both maps are keyed by new names only; the archived names survive only
                // in fOriginalProjectNames.
                fProjectUUIDs = replacements;
            }
        } catch (FXPException e) {
            GlobalLog.log(e.getMessage(), e);
        }
    }

    /*
     * Closes the archive if it is open.
     */
    private void closeArchive() {
        // A failed close is only logged. The field keeps its reference either way, so later calls
        // reach the closed ZipFile.
        try {
            if (fProjectArchive != null) {
                fProjectArchive.close();
            }
        } catch (IOException e) {
            GlobalLog.log(e.getMessage(), e);
        }
    }

    /*
     * The file exists and can be opened as a zip archive.
     */
    private boolean isValidArchive(IPath fileName) {
        // Opens a separate ZipFile just to test the format and closes it at once. Any I/O failure
        // counts as invalid, and fProjectArchive is not touched.
        File archiveFile = new File(fileName.toOSString());
        if (!archiveFile.exists()) {
            return false;
        }
        try {
            ZipFile projectArchive = new ZipFile(archiveFile);
            projectArchive.close();
        } catch (ZipException e) {
            return false;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when no archive is set, the entry is missing or opening it fails. The stream
     * reads from fProjectArchive, so it must be used before the archive is closed, and the caller
     * closes it.
     */
    public InputStream getInputStream(String fileName) {
        if (fProjectArchive != null) {
            ZipEntry tmEntry = fProjectArchive.getEntry(fileName);
            if (tmEntry != null) {
                try {
                    return fProjectArchive.getInputStream(tmEntry);
                } catch (IOException e) {
                    GlobalLog.log(e.getMessage(), e);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Needs an opened archive; with no archive it reports false for every name.
     */
    public boolean containsFile(String fileName) {
        if ((fProjectArchive == null) || (fProjectArchive.getEntry(fileName) == null)) {
            return false;
        }
        return true;
    }

    /*
     * Informs the user that their prospective overwrite choice will overwrite
     * the existing project.
     */
    protected boolean confirmProjectOverwrites() {
        boolean overwrite = true;
        if ((fImportDecisions != null)
                && (fImportDecisions.getProjectReplacements().size() > 0)) {
            String[] buttons = {
                    Messages.getString("import.page.warning.ok"),
                    Messages.getString("import.page.warning.cancel") };
            MessageDialog mDialog = new MessageDialog(null, Messages
                    .getString("import.page.warning.title"), null, Messages
                    .getString("import.page.warning.overwrite"),
                    MessageDialog.WARNING, buttons, 1);
            mDialog.create();
            int status = mDialog.open();
            overwrite = (status == 0);
        }
        return overwrite;
    }

    /**
     * Prompts only when decisions exist and nothing is being replaced, since replacements were
     * already confirmed. The loop stops at the first destination that is an existing directory
     * with at least one entry. Empty or missing folders, or null decisions, return true with no
     * prompt.
     */
    protected boolean confirmFolderOverwrite(IPath[] folders) {
        boolean overwrite = true;
        if ((fImportDecisions != null)
                && (fImportDecisions.getProjectReplacements().size() == 0)) {
            boolean shouldPrompt = false;
            for (int i = 0; i < folders.length && !shouldPrompt; i++) {
                if ((folders[i].toFile() != null)
                        && (folders[i].toFile().exists())
                        && (folders[i].toFile().isDirectory())
                        && (folders[i].toFile().listFiles() != null)
                        && (folders[i].toFile().listFiles().length > 0)) {
                    shouldPrompt = true;
                }
            }
            if (shouldPrompt) {
                String[] buttons = {
                        Messages.getString("import.page.warning.ok"),
                        Messages.getString("import.page.warning.cancel") };
                MessageDialog mDialog = new MessageDialog(null, Messages
                        .getString("import.page.warning.title"), null, Messages
                        .getString("import.page.warning.overwrite3"),
                        MessageDialog.WARNING, buttons, 1);
                mDialog.create();
                int status = mDialog.open();
                overwrite = (status == 0);
            }
        }
        return overwrite;
    }

    /*
     * create a new project or overwrite an existing one
     */
    public IActionScriptProject importFlexProject(IProgressMonitor monitor)
            throws CoreException {
        boolean failure = false;
        IActionScriptProject project = null;

        File sourceFXP = fSourcePath.toFile();
        try {
            // An invalid archive or a declined overwrite skips everything, with no error dialog,
            // and null is returned.
            if (FXPUtility.isValidFXP(sourceFXP)
                    && confirmProjectOverwrites()) {

                Map<String, IPath> projectDestinations = new HashMap<String, IPath>();
                Map<String, String> newNames = new HashMap<String, String>();
                if ((fImportDecisions != null) && (fImportDecisions.size() > 0)) {
                    // Start by deleting the old projects that live in the
                    // workspace and save their locations.
                    for (String projectName : fImportDecisions
                            .getProjectReplacements().keySet()) {
                        IProject projectToDelete = fImportDecisions
                                .getProjectReplacements().get(projectName)
                                .getProject();

                        // The location is read before deletion, because it is reused as the new
                        // project's destination.
                        IPath destination = projectToDelete.getLocation();

                        tryDeleteProject(monitor, sourceFXP, projectToDelete);

                        // reuse the old filesystem location for the new
                        // project.
                        String originalProjectName = fOriginalProjectNames
                                .get(projectName);
                        // If the old project's name equals its folder name, the new project keeps
                        // that old name. Otherwise it takes the decision's key. For example, a
                        // project Shop at /ws/Shop stays Shop, while Shop at /ws/ShopOld gets the
                        // key name.
                        if (projectToDelete.getName().equals(
                                destination.lastSegment())) {
                            newNames.put(originalProjectName,
                                    projectToDelete.getName());
                        }
                        else
                        {
                        	newNames.put(originalProjectName, projectName);
                        }
                        
                        // Both maps are keyed by archived names, which is how they are passed to
                        // FXPUtility.expandFXP below.
                        projectDestinations.put(originalProjectName, destination);
                    }
                    // import all new projects to the destination folder as
                    // subfolders; a single project is imported into the
                    // destination folder itself.
                    for (String projectName : fImportDecisions.getNewProjects()) {
                        // When size() is 1 the project goes straight into the destination folder.
                        // Otherwise each project gets a subfolder, for example /dest plus Lib
                        // gives /dest/Lib.
                        if (fImportDecisions.size() == 1) {
                            String originalProjectName = fOriginalProjectNames
                                    .get(projectName);
                            newNames.put(originalProjectName, projectName);
                            projectDestinations.put(originalProjectName,
                                    fDestinationFolder);
                        } else {
                            String originalProjectName = fOriginalProjectNames
                                    .get(projectName);
                            newNames.put(originalProjectName, projectName);
                            projectDestinations.put(originalProjectName,
                                    fDestinationFolder.addTrailingSeparator()
                                            .append(projectName));
                        }
                    }
                    // Update the view for the deletions above
                    ResourcesPlugin.getWorkspace().getRoot()
                            .refreshLocal(IResource.DEPTH_INFINITE, monitor);
                } else {
                    // Without decisions only the main project is handled. Its new name comes from
                    // the archive file name made compliant, keyed by the archived main name, and
                    // its destination is stored under fProjectName.
                    String desiredName = new Path(sourceFXP.getAbsolutePath())
                            .removeFileExtension().lastSegment().toString();
                    String existingProjectName = FXPUtility
                            .getProjectName(sourceFXP);
                    String newName = AbstractProjectImporter
                            .createCompliantProjectName(desiredName,
                                    existingProjectName);
                    newNames.put(existingProjectName, newName);
                    projectDestinations.put(fProjectName, fDestinationFolder);
                }

                // All destinations are checked at once; declining here leaves project null after
                // the deletions above have already run.
                if (confirmFolderOverwrite(projectDestinations.values()
                        .toArray(new IPath[0]))) {

                    // Now that we know what the destination folders will be,
                    // expand the archive into those locations.
                    int numProjects = FXPUtility.getNumProjects(sourceFXP);
                    if (fImportDecisions != null
                            && fImportDecisions.getImportIntoExistings().size() > 0) {
                        // Only the first import-into-existing target is used. The library is
                        // imported into that workspace folder, and the returned project is the one
                        // that owns the folder, looked up before the operation runs.
                        IPath packagePath = fImportDecisions
                                .getImportIntoExistings().values().iterator()
                                .next();
                        // import the library into a folder within an
                        // existing project
                        IFolder packageToImportInto = ResourcesPlugin
                                .getWorkspace().getRoot().getFolder(packagePath);
                        ImportLibraryOperation op = new ImportLibraryOperation(
                                sourceFXP.getAbsolutePath(), packageToImportInto);
                        project = FlexProjectManager
                                .getActionScriptOrFlexProject(packageToImportInto);
                        op.run(monitor);
                    } else {
                        project = FXPUtility.expandFXP(sourceFXP,
                                projectDestinations, true, newNames,
                                new SubProgressMonitor(monitor, numProjects));
                        // The SDK name is set on a settings clone, and the clone is then applied
                        // as the project's description.
                        if (m_updateSDKString.isEmpty() == false) {
                        	IMutableActionScriptProjectSettings clonedSettings = project.getProjectSettingsClone();
                        	clonedSettings.setFlexSDKName(m_updateSDKString);
                        	project.setProjectDescription(clonedSettings, null);
                        }

                        // Font work runs for library projects, or for any non-null project when
                        // font fixing was requested. Registering with the code model happens under
                        // its lock before any font manager runs.
                        if ((project instanceof IFlexLibraryProject)
                                || (fIsFixingFontEmbeds && (project != null))) {
                        	// Register the project with the code model
                        	synchronized (CMFactory.getLockObject()) {
                        		CMFactory.getRegistrar().registerProject(project.getProject(), null);
                        	}
                        	
                            IFontResolveHandler fontHandler = new FontResolveHandler(
                                    project.getProject());
                            FXPProperties props = FXPUtility
                                    .getFXPProperties(sourceFXP);

                            // Catalyst library projects resolve fonts from
                            // the font map in the private data file.
                            if ((project instanceof IFlexLibraryProject)
                                    && props.getAuthoringTool().equals(
                                            "Catalyst")) {
                                FontMapManager fontManager = new FontMapManager(
                                        project.getProject());
                                fontManager.setFontResolveHander(fontHandler);

                                PrivateDataParser parser = new PrivateDataParser();
                                IFile privateDataFile = DefaultProjectPrivateDataManager
                                        .getInstance().getPrivateDataFile(
                                                project.getProject());
                                parser.doXMLParse(privateDataFile.getLocation());

                                Set<IFile> libraryFiles = ComponentLibraryUtils
                                        .collectComponentsAndAssets(project
                                                .getProject());
                                fontManager.resolveLibraryFonts(libraryFiles,
                                        parser.fontMap);
                            } else if (project instanceof IFlexProject) {
                                MXMLFontManager fontManager = new MXMLFontManager(
                                        project.getProject());
                                fontManager.setFontResolveHander(fontHandler);
                                fontManager.resolveFonts();
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            GlobalLog.log(e.getMessage(), e);
            failure = true;
        } catch (IOException e) {
            GlobalLog.log(e.getMessage(), e);
            failure = true;
        } catch (FXPException e) {
            GlobalLog.log(e.getMessage(), e);
            failure = true;
        } catch (InvocationTargetException e) {
            GlobalLog.log(e.getMessage(), e);
            failure = true;
        } catch (InterruptedException e) {
            GlobalLog.log(e.getMessage(), e);
            failure = true;
        } catch (ModelEditException e) {
            GlobalLog.log(e.getMessage(), e);
        } catch (SAXNotRecognizedException e) {
            GlobalLog.log(e.getMessage(), e);
        } catch (SAXNotSupportedException e) {
            GlobalLog.log(e.getMessage(), e);
        } catch (SAXException e) {
            GlobalLog.log(e.getMessage(), e);
        } finally {
            if (failure) {
                String[] buttons = { IDialogConstants.OK_LABEL };
                MessageDialog mDialog = new MessageDialog(null, Messages
                        .getString("import.page.extract.error.title"), null,
                        Messages.getString("import.page.extract.error.message"),
                        MessageDialog.ERROR, buttons, 0);
                mDialog.create();
                mDialog.open();
            }
        }
        return project;
    }

    /**
     * Deletes the project, with force set to true. On any exception it logs the failure and
     * recreates either project description file from the archive if it is missing, so the project
     * that was not deleted still has its descriptions. It then refreshes the workspace and calls
     * ImportError.throwEx with DELETE_FAILED.
     */
    public void tryDeleteProject(IProgressMonitor monitor, File sourceFXP,
            IProject projectToDelete) throws FileNotFoundException, IOException,
            FXPException, CoreException {
        try {
            projectToDelete
                    .delete(true, new SubProgressMonitor(monitor, 1));
        } catch (Exception ex) {
            GlobalLog
                    .log("Error occured while deleting the project "
                            + projectToDelete, ex);

            if (!projectToDelete
                    .getFile(
                            ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE)
                    .exists()) {
                File asPropFile = FXPUtility
                        .getFileFromFXP(
                                sourceFXP,
                                ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE
                                        .toOSString());
                projectToDelete.getFile(
                        ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE)
                        .create(new FileInputStream(asPropFile), true, null);
            }

            if (!projectToDelete.getFile(
                    FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE)
                    .exists()) {
                File fxPropsFile = FXPUtility.getFileFromFXP(sourceFXP,
                        FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE
                                .toOSString());
                projectToDelete.getFile(
                        FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE)
                        .create(new FileInputStream(fxPropsFile), true, null);
            }

            // Update the view after the failed deletion
            ResourcesPlugin.getWorkspace().getRoot()
                    .refreshLocal(IResource.DEPTH_INFINITE, monitor);
            ImportError.throwEx(ImportError.Reason.DELETE_FAILED);
        }
    }

    /*
     * Find the top level directory of the project guarded by a .project file,
     * using the zip archive entry enumeration.
     */
    public void locateProjectDescription() {
        Enumeration<? extends ZipEntry> en = fProjectArchive.entries();
        while (en.hasMoreElements()) {
            ZipEntry zentry = en.nextElement();
            if (zentry.getName().endsWith(".project")) {
                fRelativePathToProjectDescription = Path.fromPortableString(
                        zentry.getName()).removeLastSegments(1);
                break;
            }
        }
    }

    /**
     * Reopens the archive and reads the theme element's themeLocation from every entry whose name
     * ends with the ActionScript project description file name, keeping only the last path
     * segment. For example, themes/Spark/spark.css gives spark.css. A later match overwrites an
     * earlier one, and parse errors are logged per entry. It closes the archive and returns an
     * empty string when nothing matches.
     */
    protected String getThemePath(File root, ZipInputStream zipInputStream) {
        InputStream flexThemeStream = null;
        String mainFile = "";
        initArchive();
        Enumeration<? extends ZipEntry> en = fProjectArchive.entries();
        ZipEntry zentry;
        while (en.hasMoreElements()) {
            zentry = en.nextElement();
            if (zentry.getName().endsWith(
                    ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE
                            .toString())) {
                try {
                    flexThemeStream = fProjectArchive.getInputStream(zentry);
                    Document document = XMLUtil.toDocument(flexThemeStream);
                    NodeList nodeList = document
                            .getElementsByTagName("actionScriptProperties");
                    if (nodeList.getLength() > 0) {
                        Node themeNode = nodeList.item(0);
                        Node mainNode = XMLUtil.selectSingleNode(themeNode,
                                "theme");

                        if (mainNode != null) {
                            mainFile = XMLUtil.getAttribute(mainNode,
                                    "themeLocation");
                            mainFile = new Path(mainFile).lastSegment();
                        }
                    }

                } catch (Exception e) {
                    GlobalLog.log(e.getLocalizedMessage(), e);
                }
            }
        }
        closeArchive();
        return mainFile;
    }

    public Map<String, String> getProjectUUIDs() {
        return fProjectUUIDs;
    }

    public Map<String, Boolean> getProjectTypes() {
        return fProjectTypes;
    }

    public void setIsFixingFontEmbeds(boolean fixingFontEmbeds) {
        fIsFixingFontEmbeds = fixingFontEmbeds;
    }

    /*
     * Collects the path variables referenced by the project description files
     * in the archive.
     */
    protected void retrievePathVariables() {
        // Collects the variable names from the two project description files extracted from the
        // archive, but only when the wizard marks the archive as known valid. Otherwise
        // populateVariableElements receives null. Any failure is logged, and fPathVariables keeps
        // the empty array unless population succeeded.
        IExternalVariableElement[] vars = new IExternalVariableElement[0];
        String[] varNames = (String[]) null;
        File archiveFile;
        File asProperties;
        File flexProperties;
        try {
            if (fProjectArchive != null) {
                // The archive's own file name is used to locate the FXP file on disk again.
                archiveFile = new Path(fProjectArchive.getName()).toFile();
                if (ImportWizardPage.knownValidArchive) {
                    asProperties = FXPUtility
                            .getFileFromFXP(
                                    archiveFile,
                                    ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE
                                            .toOSString());
                    flexProperties = FXPUtility
                            .getFileFromFXP(
                                    archiveFile,
                                    FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE
                                            .toOSString());
                    varNames = ProjectImportUtility.extractPathVariables(
                            asProperties, flexProperties);
                }
                vars = populateVariableElements(varNames);
            }
        } catch (FileNotFoundException e) {
            GlobalLog.log(e.getMessage(), e);
        } catch (IOException e) {
            GlobalLog.log(e.getMessage(), e);
        } catch (FXPException e) {
            GlobalLog.log(e.getMessage(), e);
        }
        fPathVariables = vars;
    }

    /**
     * Closes the archive held by this importer; call it when the wizard no longer needs the
     * entries.
     */
    public void release()
    {
        closeArchive();
    }

    /**
     * The name is only stored; importFlexProject applies it after expanding the archive, and an
     * empty string leaves the SDK unchanged.
     */
    public void updateSDKVersion(String laterSDK) 
    {
    	m_updateSDKString = laterSDK;
    }
}
