/*
 * Shows a resizable dialog where the user picks which source files of an ActionScript project to
 * publish for viewing, and types the folder they go to. Opening the dialog fetches the project's
 * publish set from SourcePublishManager and hands it to a FileChooser tree driven by
 * SourceTreeContentProvider. It then replays the project's saved include and exclude path lists as
 * check marks. On OK the check marks are copied into the items' publish flags, validated, turned
 * back into include and exclude path lists, and written into the project settings. The static
 * helpers build the same default selection without any UI, by setting item flags directly.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.editorcore.sourcepub.ISourcePublishItem;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishManager;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.PublishSourceSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.FileChooser;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class PublishDialog extends TrayDialog {
	
	/**
	 * Only stores its arguments; no widgets exist until open() runs createDialogArea. The output
	 * folder handed back to callers starts as srcview and keeps that value unless OK passes
	 * validation.
	 */
	public PublishDialog(Shell parentShell, IActionScriptProject project, IFile application, IPath outputPath) {
		super(parentShell);
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		asProject = project;
		this.outputPath = outputPath;
		applicationSelected = application;
		dialogOpen = false;
		
		publishSourceOutputFolder = "srcview"; //$NON-NLS-1$
	}
	
	/**
	 * Stored only for the OK check that a Flex project has an application chosen.
	 */
	public void setApplication(IFile application) {
		this.applicationSelected = application;
	}
	
	/**
	 * Refetches the publish set for the new project. While the dialog is open this also resets the
	 * tree to the default checks and then replays the new project's saved settings, in that order,
	 * so saved choices override the defaults.
	 */
	public void setProject(IActionScriptProject project) {
		asProject = project;
		updateViewSourceGroup();
		if (dialogOpen)
			loadPublishSettingsForProject();
	}
	
	/**
	 * Does not refetch the publish set; the new path is used the next time updateViewSourceGroup
	 * runs, for example through setProject.
	 */
	public void setOutputPath(IPath outputPath) {
		this.outputPath = outputPath;
	}
	
	public String getPublishSourceOutputFolder() {
		return publishSourceOutputFolder;
	}
	
	/**
	 * Compares the folder accepted on OK with the trimmed value loaded from the project settings.
	 * Before a successful OK, the left side is still the constructor's default.
	 */
	public boolean isPublishSourceOutputFolderChanged() {
		return !(publishSourceOutputFolder.equals(publishSourceOutputFolderInitialValue.trim()));
	}
	
	/**
	 * Clearing the flag stops setProject from touching widgets that close disposes.
	 */
	public boolean close() {
		dialogOpen = false;
		return super.close();
	}
	
	/**
	 * The flag is set before super.open() because open builds the dialog area, and
	 * createDialogArea relies on it already being true.
	 */
	public int open() {
		dialogOpen = true;
		return super.open();
	}
	
	/**
	 * The tree is built first so that updateViewSourceGroup, running with dialogOpen true, can set
	 * the tree input and default checks. The output area comes next because its warning text reads
	 * myPublishSet. Saved settings are replayed last because they need both the tree and the text
	 * field.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		
		mySourceTreeContentProvider = new SourceTreeContentProvider();
		// Every check change in the tree is routed through the content provider, so subtree and
		// parent marks stay in step.
		fileChooser = new FileChooser(container, FlexProjectUI.getString("PublishDialog.PublishTreeLabel"),
										mySourceTreeContentProvider, new SourceTreeLabelProvider(),
										new ICheckStateListener() {
											
											public void checkStateChanged(CheckStateChangedEvent event) {
												mySourceTreeContentProvider.handleSourceTreeCheck(event);
											}});
		
		fileChooser.setChangeHandler(new FileChooser.CheckHandler() {
			
			public void checkAll(boolean check) {
				mySourceTreeContentProvider.checkAll(check);
			}
		});
		
		// The output text field does not exist yet at this point, so updateOutputContainerLabel
		// returns early during this call.
		updateViewSourceGroup();
		
		createOutputLocationArea(container);
		
		loadPublishSettingsForProject();
		
		return container;
	}
	
	/**
	 * Lays out the three-column grid: the folder label and text field with a filler cell, a row
	 * with the container label between fillers, then a full-width tip area framed by separators.
	 */
	private void createOutputLocationArea(Composite container) {
		Label label = new Label(container, SWT.NONE);
		label.setText(FlexProjectUI.getString("PublishDialog.OutputFolderLabel"));
		
		myPublishSourceOutputFolderText = new Text(container, SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		myPublishSourceOutputFolderText.setLayoutData(data);

		// Empty labels fill grid cells so that the container label lands in the middle column
		// under the text field.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		myPublishSourceContainerLabel = new Label(container, SWT.NONE);
		
		new Label(container, SWT.NONE);

		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData();
		data.horizontalSpan = 3;
		data.horizontalAlignment = SWT.FILL;
		data.heightHint = 10;
		separator.setLayoutData(data);
		
		// warning area
		Composite warningArea = new Composite(container, SWT.NONE);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 3;
		warningArea.setLayoutData(data);
		GridLayout warningGL = new GridLayout(2, false);
		warningGL.marginHeight = 0;
		warningArea.setLayout(warningGL);
		
		Label warningIcon = new Label(warningArea, SWT.NONE);
		data = new GridData();
		data.horizontalAlignment = 64;
		data.verticalAlignment = SWT.FILL;
		warningIcon.setLayoutData(data);
		// set icon for the warning label
		warningIcon.setImage(FlexImageDatabase.get("/icons/project/C_Tips_xl.png"));
		
		
		Label warningLabel = new Label(warningArea, SWT.NONE);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		warningLabel.setLayoutData(data);
		
		// The services-folder note and the help link appear only when the publish set contains
		// server-side artifacts. Without a publish set, only the general security text is shown.
		if (myPublishSet != null && myPublishSet.hasServerSideArtifacts()) {
			StringBuilder warning = new StringBuilder(FlexProjectUI.getString("PublishDialog.SecurityInfo"));
			warning.append("\n\n");
			warning.append(FlexProjectUI.getString("PublishDialog.SecurityInfo.servicesFolder"));
			warningLabel.setText(warning.toString());
			
			// A blank cell under the icon keeps the link in the text column.
			new Label(warningArea, SWT.NONE);
			Link warningLink = new Link(warningArea, SWT.NONE);
			StringBuilder warningLinkBody = new StringBuilder(A_TAG_BEGIN);
			warningLinkBody.append(FlexProjectUI.getString("PublishDialog.SecurityInfo.helpLink"));
			warningLinkBody.append(A_TAG_END);
			warningLink.setText(warningLinkBody.toString());
			warningLink.addListener( SWT.Selection, new Listener(){

				public void handleEvent(Event event) {
					PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.adobe.flexbuilder.help.ViewSourceServicesSecurity"); //$NON-NLS-1$
				}});
		} else {
			warningLabel.setText(FlexProjectUI.getString("PublishDialog.SecurityInfo"));
		}
		
		separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		data = new GridData();
		data.horizontalSpan = 3;
		data.horizontalAlignment = SWT.FILL;
		data.heightHint = 10;
		separator.setLayoutData(data);
	}
	
	/**
	 * Returns early until the text field exists, or once it is disposed. Otherwise it resets the
	 * field to the default folder and shows where the source view goes. An absolute output path
	 * inside the project location is shown relative to that location; any other path is shown in
	 * OS form.
	 */
	private void updateOutputContainerLabel() {
		if (myPublishSourceOutputFolderText == null || myPublishSourceOutputFolderText.isDisposed())
			return;
		
		myPublishSourceOutputFolderText.setText("srcview"); //$NON-NLS-1$
		
		String outputContainerText;
		if (outputPath.isAbsolute() && asProject.getProject().getLocation().isPrefixOf(outputPath))
			outputContainerText = PathUtils.absoluteToRelative(outputPath, asProject.getProject().getLocation()).toString();
		else
			outputContainerText = outputPath.toOSString();
		myPublishSourceContainerLabel.setText(FlexProjectUI.formatString("PublishDialog.SourceContainerLabel", new Object[] {outputContainerText}));

		// Relayout so the label resizes to fit its new text.
		myPublishSourceContainerLabel.getParent().layout(true);
	}

	/**
	 * If the set cannot be fetched, the error is logged and the previous myPublishSet stays in
	 * place; the container label is still refreshed.
	 */
	private void updateViewSourceGroup() {
		if (asProject != null) {
			try {
				myPublishSet = SourcePublishManager.getInstance().getSourcePublishSet(asProject, outputPath);
				
				if (dialogOpen) {
					fileChooser.setInput(myPublishSet);
					mySourceTreeContentProvider.setDefaultCheckState();
				}
			} catch (CoreException ce) {
				GlobalLog.log("Source publish: Couldn't get publish set", ce); //$NON-NLS-1$
			}
			
			updateOutputContainerLabel();
		}
	}
		
	/**
	 * Reapplies the saved selection on top of the current check state. Included paths are checked
	 * first and excluded paths unchecked second, so a path in both lists ends unchecked. Each
	 * check goes through the content provider, so it also sets the item's subtree and refreshes
	 * its ancestors. The path map is built at most once, and only when a list is non-empty.
	 */
	private void loadPublishSettingsForProject() {
		if (asProject != null) {
			PublishSourceSettings settings = asProject.getProjectSettings().getPublishSourceSettings();
			
			publishSourceOutputFolderInitialValue = settings.outputDirectory;
			myPublishSourceOutputFolderText.setText(settings.outputDirectory);
			
			Map<IPath, ISourcePublishItem> pathMap = null;
			
			if (settings.sourcePathIncluded.length > 0) {
				pathMap = getPublishSetMap(myPublishSet);
				selectFilesInList(pathMap, settings.sourcePathIncluded, true);
			}
			
			if (settings.sourceExcluded.length > 0) {
				if (pathMap == null)
					pathMap = getPublishSetMap(myPublishSet);
				selectFilesInList(pathMap, settings.sourceExcluded, false);
			}
		}
	}
	
	/**
	 * Saved paths that match no item in the set are skipped.
	 */
	private void selectFilesInList(Map<IPath, ISourcePublishItem> pathMap, IPath[] paths, boolean select) {
		for (IPath path : paths) {
			ISourcePublishItem item = pathMap.get(path);
			
			if (item != null)
				mySourceTreeContentProvider.handleSourceTreeCheck(item, select);
		}
	}
	
	/**
	 * Flattens the whole tree into a map from project-relative path to item; a null set gives an
	 * empty map. If two items share a path, the one visited later wins.
	 */
	private static Map<IPath, ISourcePublishItem> getPublishSetMap(SourcePublishSet set) {
		Map<IPath, ISourcePublishItem> map = new HashMap<IPath, ISourcePublishItem>();
		if (set == null)
			return map;
		
		ISourcePublishItem[] roots = set.getRoots();
		for (int i = 0; i < roots.length; i++)
			addItemToMap(map, roots[i]);
		
		return map;
	}
	
	private static void addItemToMap(Map<IPath, ISourcePublishItem> map, ISourcePublishItem item) {
		map.put(item.getResource().getProjectRelativePath(), item);
		
		Iterator<? extends ISourcePublishItem> childIt = item.getChildIterator();
		while (childIt.hasNext())
			addItemToMap(map, childIt.next());
	}
	
	/**
	 * Builds fresh settings from the text field and the current item flags, then writes them
	 * through a settings clone. The flags must already mirror the tree, which
	 * validateViewSourceGroup ensures by calling updatePublishSet first. A CoreException is only
	 * logged, so OK still closes the dialog.
	 */
	private void savePublishSettingsForProject() {
		if (asProject != null) {
			PublishSourceSettings settings = new PublishSourceSettings();
			
			settings.outputDirectory = myPublishSourceOutputFolderText.getText().trim();
			settings.sourcePathIncluded = getIncludedClasspathItems();
			settings.sourceExcluded = getExcludedSourceItems();
			
			// remember publish settings
			IMutableActionScriptProjectSettings projectSettings = asProject.getProjectSettingsClone();
			projectSettings.setPublishSourceSettings(settings);
			
			try {
				asProject.setProjectDescription(projectSettings, new NullProgressMonitor());
			} catch (CoreException ce) {
				GlobalLog.log(null, ce);
			}
		}
	}
	
	/**
	 * Included paths are recorded only for sourcepath-folder roots, and excluded paths only for
	 * the other roots.
	 */
	private IPath[] getIncludedClasspathItems() {
		return buildItemList(true, true);
	}
	
	private IPath[] getExcludedSourceItems() {
		return buildItemList(false, false);
	}
	
	// Collects the project-relative paths below the roots whose sourcepath-folder flag matches
	// <code>isSourcepathFolder</code>: published items if <code>selected</code> is true,
	// unpublished items otherwise.
	private IPath[] buildItemList(boolean selected, boolean isSourcepathFolder) {
		ISourcePublishItem[] allRoots = myPublishSet.getRoots();
		ArrayList<ISourcePublishItem> curRoots = new ArrayList<ISourcePublishItem>();
		
		for (int i = 0; i < allRoots.length; i++) {
			if (allRoots[i].getIsSourcepathFolder() == isSourcepathFolder)
				curRoots.add(allRoots[i]);
		}
		
		List<IPath> itemList = new ArrayList<IPath>();
		
		for (int i = 0; i < curRoots.size(); i++)
			collectItems(itemList, curRoots.get(i), selected);
			
		return itemList.toArray(new IPath[0]);
	}
	
	/**
	 * Counts the item itself: an unpublished item returns true at once; otherwise the whole
	 * subtree is searched.
	 */
	private boolean hasUncheckedDescendents(ISourcePublishItem item) {
		if (!item.getShouldPublish())
			return true;
		
		ISourcePublishItem[] children = item.getChildren();
		for (int i = 0; i < children.length; i++)
			if (hasUncheckedDescendents(children[i]))
				return true;
		
		return false;
	}
	
	/**
	 * Records the fewest paths that describe the selection. A fully published subtree becomes one
	 * included path. A published item with any unpublished descendant is split into its children.
	 * An unpublished item becomes one excluded path, and its children are not visited. Example:
	 * folder A published, with child a1 published and child a2 not, gives included [a1] and
	 * excluded [a2].
	 */
	private void collectItems(List<IPath> itemList, ISourcePublishItem item, boolean selected) {
		if (item.getShouldPublish()) {
			if (hasUncheckedDescendents(item)) {
				for (int i = 0; i < item.getChildren().length; i++)
					collectItems(itemList, item.getChildren()[i], selected);
			} else if (selected) {
				appendItem(itemList, item);
			}
		} else { // unchecked
			if (!selected)
				appendItem(itemList, item);
		}
	}
	
	private void appendItem(List<IPath> itemList, ISourcePublishItem item) {
		itemList.add(item.getResource().getProjectRelativePath());
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, Dialog.OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, Dialog.CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(FlexProjectUI.getString("PublishDialog.Title"));
	}
	
	/**
	 * Checks run in order and the first failure wins: no project, then a Flex project with no
	 * application, then the folder and the selection. On failure an error box is shown and the
	 * dialog stays open. On success the trimmed folder is kept for callers before the settings are
	 * saved and the dialog closes.
	 */
	protected void okPressed() {
		// verify release settings
		String errorKey = null;
		
		if (asProject == null)
			errorKey = "PublishDialog.NoProjectError"; //$NON-NLS-1$
		else if (asProject instanceof IFlexProject && applicationSelected == null)
			errorKey = "PublishDialog.NoApplicationError"; //$NON-NLS-1$
		else 
			errorKey = validateViewSourceGroup();
		
		if (errorKey != null) {
			MessageDialog.openError(getShell(), FlexProjectUI.getString("PublishDialog.ErrorTitle"), //$NON-NLS-1$
					FlexProjectUI.getString(errorKey));
			return;
		}
		
		publishSourceOutputFolder = myPublishSourceOutputFolderText.getText().trim();
		savePublishSettingsForProject();
		
		super.okPressed();
	}
	
	/**
	 * Returns a message key, or null when the input is valid; empty or absolute folder paths are
	 * rejected and focus moves to the field. Checking only the roots is enough, because
	 * refreshParentState marks any root with a checked descendant as checked, either fully or
	 * grayed.
	 */
	private String validateViewSourceGroup() {
		String errorKey = null;
		
		// Copies check marks into the items before anything is validated or saved. Checked
		// items are set to true here and unchecked items to false.
		mySourceTreeContentProvider.updatePublishSet();
		
		IPath srcViewFolder = new Path(myPublishSourceOutputFolderText.getText().trim());
		if (srcViewFolder.isEmpty()) {
			errorKey = "PublishDialog.NoOutputFolder"; //$NON-NLS-1$
			myPublishSourceOutputFolderText.setFocus();
		} else if (srcViewFolder.isAbsolute()) {
			errorKey = "PublishDialog.OutputFolderAbsolute"; //$NON-NLS-1$
			myPublishSourceOutputFolderText.setFocus();
		} else {
			SourcePublishSet set = mySourceTreeContentProvider.getPublishSet();
			boolean canPublish = false;
			
			for (int i = 0; i < set.getRoots().length; i++) {
				if (set.getRoots()[i].getShouldPublish()) {
					canPublish = true;
					break;
				}
			}
			
			if (!canPublish)
				errorKey = "PublishDialog.NoItemsSelected"; //$NON-NLS-1$
		}
		
		return errorKey;
	}
	
	/**
	 * Sets default flags for a whole tree, at every level: server-side artifacts off, all other
	 * items on. A server-side child under a published folder therefore still ends up off.
	 */
	private static void setShouldPublish(ISourcePublishItem[] items) {
		for (int i = 0; i < items.length; i++) {
			// server-side nodes are not published by default
			if (items[i].isServerSideArtifact())
				items[i].setShouldPublish(false);
			else
				items[i].setShouldPublish(true);
			
			ISourcePublishItem[] children = items[i].getChildren();
			if (children != null)
				setShouldPublish(children);
		}
	}
	
	/**
	 * Builds the selection the dialog would show, without any widgets: defaults from
	 * setShouldPublish, then saved includes set on, then saved excludes set off, so excludes win
	 * for a path listed in both. This method sets the flag on each listed item only and walks no
	 * subtree or parents, unlike the tree check.
	 */
	public static SourcePublishSet getDefaultPublishSet(IActionScriptProject asProject, IPath outputFolder) throws CoreException {
		SourcePublishSet publishSet = SourcePublishManager.getInstance().getSourcePublishSet(asProject, outputFolder);
		Map<IPath, ISourcePublishItem> pathMap = null;
		
		setShouldPublish(publishSet.getRoots());
		
		PublishSourceSettings settings = asProject.getProjectSettings().getPublishSourceSettings();
		
		if (settings.sourcePathIncluded.length > 0) {
			pathMap = getPublishSetMap(publishSet);
			shouldPublishFilesInList(pathMap, settings.sourcePathIncluded, true);
		}
		
		if (settings.sourceExcluded.length > 0) {
			if (pathMap == null)	// previous block may have already constructed the map
				pathMap = getPublishSetMap(publishSet);
			shouldPublishFilesInList(pathMap, settings.sourceExcluded, false);
		}
		
		return publishSet;
	}
	
	/**
	 * Returns the saved folder exactly as stored, without trimming.
	 */
	public static String getDefaultPublishSourceOutputFolder(IActionScriptProject asProject) {
		PublishSourceSettings settings = asProject.getProjectSettings().getPublishSourceSettings();
		
		return settings.outputDirectory;
	}
	
	/**
	 * Null until createDialogArea has created the content provider; afterwards, the set last given
	 * to the tree.
	 */
	public SourcePublishSet getPublishSet() {
		return (mySourceTreeContentProvider == null) ? null : mySourceTreeContentProvider.getPublishSet();
	}
	
	private static void shouldPublishFilesInList(Map<IPath, ISourcePublishItem> pathMap, IPath[] paths, boolean publish) {
		for (IPath path : paths) {
			ISourcePublishItem item = pathMap.get(path);
			if(item != null){
				item.setShouldPublish(publish);
			}
		}
	}
	
	/**
	 * Treats every element as an ISourcePublishItem. Folders and files get the workbench's shared
	 * folder and file icons and are labelled with their resource name.
	 */
	private class SourceTreeLabelProvider extends LabelProvider {
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

		public Image getImage(Object element) {
			assert (element instanceof ISourcePublishItem);
			ISourcePublishItem item = (ISourcePublishItem)element;
			if (item.getIsFolder())
				return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
			else
				return images.getImage(ISharedImages.IMG_OBJ_FILE);
		}
		
		public String getText(Object element) {
			return ((ISourcePublishItem)element).getResource().getName();
		}
	}
	
	/**
	 * The folder text the user edits; it is read on OK and when saving.
	 */
	private Text myPublishSourceOutputFolderText;
	private Label myPublishSourceContainerLabel;
	
	/**
	 * The set fetched for the current project and output path, also read by the warning area and
	 * by the path lists.
	 */
	private SourcePublishSet myPublishSet;
	private SourceTreeContentProvider mySourceTreeContentProvider;
	private FileChooser fileChooser;
	
	private IPath outputPath;
	private IFile applicationSelected;
	/**
	 * The value handed to callers; it starts as srcview and is replaced only when OK passes
	 * validation.
	 */
	private String publishSourceOutputFolder;
	/**
	 * The folder loaded from the project settings, used by isPublishSourceOutputFolderChanged.
	 */
	private String publishSourceOutputFolderInitialValue;
	private IActionScriptProject asProject;
	private boolean dialogOpen;
	
	/**
	 * These wrap the help text so the SWT Link renders it as a clickable link.
	 */
	private static final String A_TAG_END = "</A>"; //$NON-NLS-1$
	private static final String A_TAG_BEGIN = "<A>"; //$NON-NLS-1$
}
