/*
 * Builds the table of native extensions (ANEs) shown on a packaging or export page. The tree has a
 * name column, an icon column showing whether the application uses each extension, and an editable
 * checkbox column that turns packaging on or off for the current platform and build target. In the
 * EXPORTING context it also adds an ignore-errors checkbox. That choice is stored per combined
 * platform/build-target key in errorBeingIgnoredPlatforms, reported to aneController, and read
 * back through isErrorIgnored. Every toggle acts on whatever getCurrentPlatformId and
 * getCurrentBuildTargetName return at the moment of the click.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ANEPathPackagingPageControl extends ANEpathControl {

	private Button fIgnoreErrorButton;

	/**
	 * Combined platform/build-target keys for which the user confirmed ignoring packaging errors.
	 * The list is created on the first checkbox click, so null means no key is ignored.
	 */
	ArrayList<String> errorBeingIgnoredPlatforms;

	public ANEPathPackagingPageControl() {
	}

	public ANEPathPackagingPageControl(IActionScriptProject project, DisplayContext context) {
		super(project);
		// The display context decides whether createAnePathButtonArea adds the ignore-errors
		// checkbox; only EXPORTING does.
		this.uiDisplayContext = context;

	}

	@Override
	public void updateButtonUI() {
	}

	@Override
	public void createAnePathButtonArea(Composite anePathGroup) {

		Composite buttonComposite = new Composite(anePathGroup,
				SWT.RIGHT);

		GridLayout layout = new GridLayout();
		// Two grid columns are used only when exporting, so the ignore-errors checkbox and the
		// refresh button share a row; otherwise the layout keeps its default single column.
		if(uiDisplayContext == DisplayContext.EXPORTING)
			layout.numColumns =  2;
		layout.marginRight = 0;
		buttonComposite.setLayout(layout);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;
		buttonComposite.setLayoutData(gridData);

		if(uiDisplayContext == DisplayContext.EXPORTING)
		{
			// Ignore Error Buttons
			fIgnoreErrorButton = createButton(buttonComposite,
					Messages.getString("ANE.MAINUI.IgnoreErrors"), //$NON-NLS-1$
					getIngoreErrorHandler(), 1, SWT.CHECK);

		}
		// Refresh ANE Buttons
		fRefreshANEButton = createButton(buttonComposite,
				Messages.getString("ANE.MAINUI.Refresh"), //$NON-NLS-1$
				getRefreshANEHandler(), 3, SWT.PUSH);

	}

	/**
	 * Guarded because the button exists only in the EXPORTING context and may already be disposed.
	 */
	protected void enableIgnoreErrorButton(boolean enable) {
		if (fIgnoreErrorButton != null && !fIgnoreErrorButton.isDisposed())
			fIgnoreErrorButton.setEnabled(enable);
	}

	/**
	 * The returned listener decides on each click. If the key is not yet ignored and the box is
	 * now checked, it checks whether packaging is already valid and, if so, returns with the box
	 * left checked and nothing recorded. Otherwise it asks for confirmation, then either records
	 * the key and informs the controller, or unchecks the box. In every other case (unchecked, or
	 * already ignored) it clears the key and tells the controller errors are no longer ignored.
	 */
	protected SelectionListener getIngoreErrorHandler() {

		SelectionListener refreshANEHandler = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens without a controller or for a non-AIR project, since the
				// controller call casts project to IAIRBasedProject.
				if (aneController != null
						&& project instanceof IAIRBasedProject) {

					String platformId = getCurrentPlatformId();
					String buildTargetName = getCurrentBuildTargetName();
					String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
					if(errorBeingIgnoredPlatforms == null)
					{
						errorBeingIgnoredPlatforms = new ArrayList<String>();
					}
					if (!(errorBeingIgnoredPlatforms.contains(key)) && fIgnoreErrorButton.getSelection()) {

						//check if packaging is already valid
						if(ANEValidator.isAnePackagingValid(project, platformId, buildTargetName, buildTargetName)) return;

						// The confirmation dialog needs the tree's shell; without a tree nothing
						// is recorded, and the box stays checked.
						if(fAnePathTree != null && fAnePathTree.getTree() !=null)
						{
							String message = Messages.getString("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR_IGNORE_MESSAGE1");
							boolean proceed = MessageDialog.openConfirm(fAnePathTree.getTree().getShell(), Messages.getString("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR_IGNORE_TITLE"), message);
							if(proceed)
							{
								errorBeingIgnoredPlatforms.add(key);

								aneController.informErrorsBeingIgnored((IAIRBasedProject) project, platformId, buildTargetName, true);
							}
							else
							{
								//set the selection flag back to false since the user has rejected to ignore error by step above				
								fIgnoreErrorButton.setSelection(false);

							}

						}

					} else {

						// Clears the key and, when this pair is the one shown, unticks the box
						// before reporting false to the controller.
						resetErrorBeingIngoredInfo(platformId, buildTargetName);
						aneController.informErrorsBeingIgnored((IAIRBasedProject) project, platformId, buildTargetName, false);

					}
				}

			}
		};
		return refreshANEHandler;
	}

	@Override
	public int getANEPathAreaColumnCount() {
		return 1;
	}

	@Override
	public ANEContext getANEContext(boolean create) {
		// The context is created lazily and only when asked. When create is false and none exists
		// yet, null is returned.
		if (aneContext == null && create) {
			aneContext = new ANEContext(uiDisplayContext,
					getTargetANEPlatformNames(), getTargetPlatformNames(),
					(IAIRBasedProject) project, this, project
					.getMainApplication(), showAllANesAsNotPacked);

		}
		// Current platform details are pushed on every call, not only at creation, so the cached
		// context follows the page's present platform and build target.
		if (aneContext != null)
			aneContext.setCurrentPlatformDetails(getCurrentPlatformId(),
					getCurrentBuildTargetName());

		return aneContext;
	}

	CheckboxCellEditor checkboxCellEditor = null;


	@Override
	public void applyColumnsToTree(TreeViewer treeViewer) {

		if (checkboxCellEditor == null)
			checkboxCellEditor = new CheckboxCellEditor(fAnePathTree.getTree());

		treeViewer.getTree().setLinesVisible(false);
		treeViewer.getTree().setHeaderVisible(true);

		// Create the first column
		TreeViewerColumn firstCol = new TreeViewerColumn(treeViewer, SWT.LEFT);
		firstCol.getColumn().setWidth(400);
		firstCol.getColumn().setMoveable(false);
		// The leading spaces pad the header text of the name column.
		firstCol.getColumn().setText("   "+Messages.getString("ANE_PACKAGING_TAB_HEADING1")); //$NON-NLS-1$
		firstCol.getColumn().setAlignment(SWT.LEFT);
		firstCol
				.setLabelProvider(new DecoratingStyledCellLabelProvider(
						anePathLabelProvider, null, null));

		// Create the 2nd column
		TreeViewerColumn secondCol = new TreeViewerColumn(treeViewer, SWT.CENTER);
		secondCol.getColumn().setWidth(75);
		secondCol.getColumn().setMoveable(false);
		secondCol.getColumn().setText(Messages.getString("ANE_PACKAGING_TAB_HEADING2")); //$NON-NLS-1$
		secondCol.getColumn().setAlignment(SWT.CENTER);
		secondCol
		.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				// Empty text so the usage column shows only its icon.
				return "";
			}

			// isUsedInApplication is read as three states: 1 used, 0 not used, -1 not sure. Any
			// other value, error placeholder rows and non-ANE elements get no icon.
			public Image getImage(Object element) {
				if(element instanceof ANEInfoWorkingCopy && !((ANEInfoWorkingCopy)element).isErrorDummyObject())
				{
					ANEInfoWorkingCopy obj = (ANEInfoWorkingCopy)element;
					if(obj.isUsedInApplication() == 1)
						return FlexImageDatabase
						.get("/icons/project/ane/ane_usage_in_application_used.png");
					else if(obj.isUsedInApplication() == 0)
						return FlexImageDatabase
						.get("/icons/project/ane/ane_usage_in_application_not_used.png");
					else if(obj.isUsedInApplication() == -1)
						return FlexImageDatabase
						.get("/icons/project/ane/ane_usage_in_application_not_sure.png");

				}
				return null;
			};

		});

		// Create the 3rd column
		TreeViewerColumn thirdColumn = new TreeViewerColumn(treeViewer, SWT.CENTER);
		thirdColumn.getColumn().setWidth(75);
		thirdColumn.getColumn().setMoveable(false);
		thirdColumn.getColumn().setText(Messages.getString("ANE_PACKAGING_TAB_HEADING3")); //$NON-NLS-1$
		thirdColumn.getColumn().setAlignment(SWT.CENTER);


		// Declared final so the anonymous EditingSupport can capture it; one editor instance
		// serves every row.
		final CheckboxCellEditor booleanCellEditor = new CheckboxCellEditor(treeViewer
				.getTree());
		thirdColumn
				.setLabelProvider(new EmulatedNativeCheckBoxLabelProvider(treeViewer) {

					@Override
					protected boolean isImageNeeded(Object element) {
						if (element instanceof ANEInfoWorkingCopy)
							if(((ANEInfoWorkingCopy)element).isErrorDummyObject())
								return false;
							else
								return true;
						else
							return false;
					}

					@Override
					protected boolean isChecked(Object element) {
						if (element instanceof ANEInfoWorkingCopy) {
							// While showAllANesAsNotPacked is set, every box is drawn unchecked
							// whatever the stored packaging flag says.
							if(showAllANesAsNotPacked)
								return false;
							else
								return ((ANEInfoWorkingCopy) element)
								.isPackagingNeeded(getCurrentPlatformId(), getCurrentBuildTargetName(), true);

						}
						return false;
					}


				});
		// Only real extension rows are editable; error placeholder rows and other elements return
		// no editor.
		thirdColumn.setEditingSupport(new EditingSupport(treeViewer) {

			@Override
			protected boolean canEdit(Object element) {
				if (element instanceof ANEInfoWorkingCopy) {
					if(!((ANEInfoWorkingCopy)element).isErrorDummyObject())
						return true;
					else
						return false;
				} else
					return false;
			}

			@Override
			protected CellEditor getCellEditor(Object element) {
				if (element instanceof ANEInfoWorkingCopy)
				{
					if(((ANEInfoWorkingCopy) element).isErrorDummyObject())
						return null;
					else
						return booleanCellEditor;
				}
				else
					return null;
			}

			@Override
			protected Object getValue(Object element) {
				if (element instanceof ANEInfoWorkingCopy)
					return ((ANEInfoWorkingCopy) element).isPackagingNeeded(getCurrentPlatformId(), getCurrentBuildTargetName(), true);
				return false;
			}

			@Override
			protected void setValue(Object element, Object value) {
				if (element instanceof ANEInfoWorkingCopy)
				{
					String IncludeOptionChangeMessageTitleString = Messages.getString("ANE.INFO.INCLUDE_OPTION_CHANGE_MESSAGE_TITLE");
					String messageString = getMessageStringForIncludeChangeRequest((ANEInfoWorkingCopy)element);
					boolean proceed = true;
					// A confirmation is asked only when a warning applies. A null or empty message
					// lets the change go through without a dialog, and declining leaves the stored
					// value untouched.
					if(messageString != null && messageString.length()!= 0)
						proceed = MessageDialog.openQuestion(fAnePathTree.getTree().getShell(), IncludeOptionChangeMessageTitleString, messageString);
					if(proceed)
					{
						Boolean newValue = (Boolean)value;
						((ANEInfoWorkingCopy) element)
						.setPackagingNeeded(getCurrentPlatformId(), getCurrentBuildTargetName(), newValue, true, false);
						// add extension Id if the value is true
						if(newValue)
							aneController.addExtensionIdtoAppXML((IAIRBasedProject)project, ((ANEInfoWorkingCopy) element).getExtensionId());
						// Refreshing redraws the checkbox and any decorations that depend on the
						// new packaging flag.
						fAnePathTree.refresh();
					}

				}

			}	


			// Picks a warning for the change about to happen. Unchecking warns only when the
			// extension is used (1). Checking warns when it is unused (0); otherwise it warns when
			// the extension is not referred in the application XML. Example: currently not
			// packaged, usage -1, not referred gives the NOT_REFRRED message. Unchecking with
			// usage 0 or -1 gives null.
			protected String getMessageStringForIncludeChangeRequest(ANEInfoWorkingCopy infoObj)
			{
				String messageStringKey = "";
				if(infoObj.isPackagingNeeded(getCurrentPlatformId(), getCurrentBuildTargetName(), true))
				{
					if(infoObj.isUsedInApplication() == 1)
					{
						messageStringKey = "ANE.INFO.INCLUDE_OPTION_REMOVE_ANE_USED_IN_APPLICATION";
					}
				}
				else if(infoObj.isUsedInApplication() == 0)
				{
					messageStringKey = "ANE.INFO.INCLUDE_OPTION_ADD_ANE_NOT_USED_IN_APPLICATION";
				}
				else if(!infoObj.isReferredInApplicationXML())
				{
					messageStringKey = "ANE.INFO.INCLUDE_OPTION_ADD_ANE_NOT_REFRRED_IN_APP_XML";
				}
				if(messageStringKey.length() != 0)
					return Messages.getString(messageStringKey);
				return null;
			}

		});

	}

	/**
	 * True only for a key confirmed through the checkbox and not reset since; false while the list
	 * has never been created.
	 */
	@Override
	public boolean isErrorIgnored(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		if(errorBeingIgnoredPlatforms != null)
			return errorBeingIgnoredPlatforms.contains(key);
		return false;

	}


	/**
	 * Removes the key and unticks the checkbox only when the pair is the one currently displayed,
	 * so resetting another target leaves the visible box alone.
	 */
	@Override
	public void resetErrorBeingIngoredInfo(String platformId, String buildTargetName) {
		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);

		if(errorBeingIgnoredPlatforms != null)
			errorBeingIgnoredPlatforms.remove(key);
		if (fIgnoreErrorButton != null && !fIgnoreErrorButton.isDisposed() && isDataMatching(platformId, buildTargetName))
		{
			fIgnoreErrorButton.setSelection(false);
		}


	}


	/**
	 * Compares case-insensitively after turning null into "". Example: ("ios", null) matches when
	 * the current values are "IOS" and "".
	 */
	private boolean isDataMatching(String platformId, String buildTargetName)
	{
		// treat null as an empty string
		if(platformId == null)
			platformId="";
		if(buildTargetName == null)
			buildTargetName="";
		if(platformId.equalsIgnoreCase(getCurrentPlatformId()) && buildTargetName.equalsIgnoreCase(getCurrentBuildTargetName()))
			return true;
		return false;	
	}

}
