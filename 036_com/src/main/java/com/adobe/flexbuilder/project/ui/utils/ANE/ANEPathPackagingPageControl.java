/*
 * Packaging-page variant of the ANE path control. It builds a button area with a Refresh push
 * button and, only in the exporting display context, an ignore-errors check box. It fills the ANE
 * tree with three columns: the ANE label, an icon for usage in the application, and a per-platform
 * packaging check box. Platforms whose packaging errors the user chose to ignore are kept in
 * errorBeingIgnoredPlatforms. The check box handler fills that list after the user confirms,
 * isErrorIgnored reads it, resetErrorBeingIngoredInfo clears it, and aneController is told of each
 * change. getANEContext creates the shared context lazily and updates its current platform on
 * every call.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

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

public class ANEPathPackagingPageControl extends ANEpathControl
{
	/**
	 * Platform ids for which the user confirmed ignoring packaging errors; it stays null until the
	 * first ignore-errors click, and isErrorIgnored treats null as nothing ignored.
	 */
	ArrayList<String> errorBeingIgnoredPlatforms;
	/**
	 * Created only in the exporting context, so in any other context it stays null and each use
	 * outside its own handler checks for that.
	 */
	private Button fIgnoreErrorButton;
	
	public ANEPathPackagingPageControl()
	{
		
	}
	
	public ANEPathPackagingPageControl(IActionScriptProject project, DisplayContext context)
	{
		super(project);
		// The context decides whether the ignore-errors check box and the second layout column are
		// created.
		uiDisplayContext = context;
	}
	
	/**
	 * Left empty, so base-class calls change no button state on this page.
	 */
	@Override
	public void updateButtonUI() 
	{	

	}

	@Override
	public void createAnePathButtonArea(Composite anePathGroup) 
	{
		Composite buttonComposite = new Composite(anePathGroup, SWT.RIGHT);
		GridLayout layout = new GridLayout();
		// Two columns only when exporting, so the check box and Refresh sit side by side;
		// otherwise the default single column holds Refresh alone.
		if(uiDisplayContext == DisplayContext.EXPORTING)
			layout.numColumns = 2;
		layout.marginRight =0;
		buttonComposite.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = false;	
		buttonComposite.setLayoutData(gridData);	
		
		if(uiDisplayContext == DisplayContext.EXPORTING)
			fIgnoreErrorButton = createButton(buttonComposite, Messages.getString("ANE.MAINUI.IgnoreErrors"), getIngoreErrorHandler(), 1, SWT.CHECK);
		
		// Refresh is created in every context, after the optional check box, so it is placed to
		// the right of it.
		fRefreshANEButton = createButton(buttonComposite, Messages.getString("ANE.MAINUI.Refresh"), getRefreshANEHandler(), 3, SWT.PUSH);
	}

	
	protected void enableIgnoreErrorButton(boolean enable) 
	{	
		// The guard is needed because the button exists only when exporting and may already be
		// disposed along with its dialog.
		if(fIgnoreErrorButton != null && ! fIgnoreErrorButton.isDisposed()) 	
			fIgnoreErrorButton.setEnabled(enable);
	}
	
	
	/**
	 * Toggles error ignoring for the current platform. If that platform is already in the list, or
	 * the box was just unticked, the entry is cleared and the controller is told false. Otherwise,
	 * and only when packaging is invalid for that platform, a confirm dialog appears: OK adds the
	 * platform and tells the controller true, Cancel unticks the box. When packaging is valid,
	 * nothing is recorded and the box stays ticked.
	 */
	protected SelectionListener getIngoreErrorHandler() 
	{
		SelectionListener refreshANEHandler = new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{				
				// Does nothing without a controller or for a project that is not AIR-based,
				// because the controller call needs the IAIRBasedProject cast.
				if(aneController != null && project instanceof IAIRBasedProject)
				{
					String platformId = getCurrentPlatformId();
					if(errorBeingIgnoredPlatforms == null)
						errorBeingIgnoredPlatforms = new ArrayList<String>();
					// contains also catches a repeated click on a platform that is already
					// ignored, so that click clears the entry instead of adding a duplicate.
					if(errorBeingIgnoredPlatforms.contains(platformId) || !fIgnoreErrorButton.getSelection())
					{
						resetErrorBeingIngoredInfo();
						aneController.informErrorsBeingIgnored((IAIRBasedProject)project, platformId, false);
					}
					else
					{
						// The tree checks are needed because the dialog takes its parent shell
						// from the tree.
						if(!ANEValidator.isAnePackagingValid(project, platformId) && fAnePathTree != null && fAnePathTree.getTree() != null) 
						{	
							String message = Messages.getString("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR_IGNORE_MESSAGE1");
							boolean proceed = MessageDialog.openConfirm(fAnePathTree.getTree().getShell(), Messages.getString("ANE.VALIDATION.EXPORT.RELEASE.PACKAGING_ERROR_IGNORE_TITLE"),  message);
							
							if(proceed)
							{
								errorBeingIgnoredPlatforms.add(platformId);
								aneController.informErrorsBeingIgnored((IAIRBasedProject)project, platformId, true);
							}
							else
							{
								// Unticking on Cancel keeps the box in step with the list, which
								// did not get the platform.
								fIgnoreErrorButton.setSelection(false);
							}
						}	
					}
				}
			}
		};
		return refreshANEHandler;	
	}
	
	@Override
	public int getANEPathAreaColumnCount()
	{
		return 1;
	}
	
	/**
	 * With create false this returns the existing context or null. The platform id is set on every
	 * call so the context follows the platform currently selected. The cast throws if the project
	 * is not AIR-based.
	 */
	@Override
	public ANEContext getANEContext(boolean create) 
	{
		if(aneContext == null && create)
		{
			aneContext = new ANEContext(uiDisplayContext, getTargetANEPlatformNames(), getTargetPlatformNames(), (IAIRBasedProject)project, this, project.getMainApplication(), showAllANesAsNotPacked);
		}
		if(aneContext != null)
			aneContext.setCurrentPlatformId(getCurrentPlatformId());
		return aneContext;
	}
	
	/**
	 * Created once, on the first applyColumnsToTree call, from fAnePathTree's tree.
	 */
	CheckboxCellEditor checkboxCellEditor = null;
	@Override
	public void applyColumnsToTree(TreeViewer treeViewer)
	{
		// fAnePathTree must already be set here; otherwise the first call fails with a
		// NullPointerException.
		if(checkboxCellEditor == null)
			checkboxCellEditor = new CheckboxCellEditor(fAnePathTree.getTree());
		
		treeViewer.getTree().setLinesVisible(false);
		treeViewer.getTree().setHeaderVisible(true);
		//******************************************************************************
		//Setup the first column - the main depedency library column
		//******************************************************************************
		TreeViewerColumn firstCol = new TreeViewerColumn(treeViewer,SWT.LEFT);
		firstCol.getColumn().setWidth(400);
		firstCol.getColumn().setMoveable(false);		
		firstCol.getColumn().setText("   "+Messages.getString("ANE_PACKAGING_TAB_HEADING1"));
		firstCol.getColumn().setAlignment(SWT.LEFT);
		
		// The first column reuses the shared anePathLabelProvider, wrapped in a decorating styled
		// provider with no decorator and no decoration context.
		firstCol.setLabelProvider(new DecoratingStyledCellLabelProvider(anePathLabelProvider, null, null));
		
		//******************************************************************************
		//Setup the second column - usage in Application Column
		//******************************************************************************
		TreeViewerColumn secondCol = new TreeViewerColumn(treeViewer, SWT.CENTER);
		secondCol.getColumn().setWidth(75);
		secondCol.getColumn().setMoveable(false);
		secondCol.getColumn().setText(Messages.getString("ANE_PACKAGING_TAB_HEADING2"));
		secondCol.getColumn().setAlignment(SWT.CENTER);
		
		secondCol.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return "";
			}
			
			public Image getImage(Object element)
			{
				// isUsedInApplication is read as three states: 1 used, 0 not used and -1 not sure.
				// Any other value, or an error dummy row, gets no image; the text is always empty,
				// so the cell shows only the icon.
				if(element instanceof ANEInfoWorkingCopy && !((ANEInfoWorkingCopy)element).isErrorDummyObject())
				{
					ANEInfoWorkingCopy obj= (ANEInfoWorkingCopy)element;
					if(obj.isUsedInApplication() == 1)
					{
						return FlexImageDatabase.get("/icons/project/ane/".concat("ane_usage_in_application_used").concat(".png"));
					}
					else if(obj.isUsedInApplication() == 0)
					{
						return FlexImageDatabase.get("/icons/project/ane/".concat("ane_usage_in_application_not_used").concat(".png"));
					}
					else if(obj.isUsedInApplication() == -1)
					{
						return FlexImageDatabase.get("/icons/project/ane/".concat("ane_usage_in_application_not_sure").concat(".png"));
					}
				}
				return null;
			}
		});
		
		//******************************************************************************
		//Setup the third column - packaging checkbox column
		//******************************************************************************
		TreeViewerColumn thirdColumn = new TreeViewerColumn(treeViewer, SWT.CENTER);
		thirdColumn.getColumn().setWidth(75);
		thirdColumn.getColumn().setMoveable(false);
		thirdColumn.getColumn().setText(Messages.getString("ANE_PACKAGING_TAB_HEADING3"));
		thirdColumn.getColumn().setAlignment(SWT.CENTER);
		
		// A single editor instance is shared by every editable row of the packaging column.
		final CheckboxCellEditor booleanCellEditor = new CheckboxCellEditor(treeViewer.getTree());
		
		// The check box image is drawn only for real working copies. While showAllANesAsNotPacked
		// is set, every box shows as unticked whatever the stored per-platform flag says.
		thirdColumn.setLabelProvider(new EmulatedNativeCheckBoxLabelProvider(treeViewer)
		{
			@Override
			protected boolean isImageNeeded(Object element)
			{
				if(element instanceof ANEInfoWorkingCopy)
				{
					if(((ANEInfoWorkingCopy)element).isErrorDummyObject())
						return false;
					return true;
				}
				return false;
			}
			
			@Override
			protected boolean isChecked(Object element)
			{
				if(element instanceof ANEInfoWorkingCopy)
				{
					if(showAllANesAsNotPacked)
						return false;
					return ((ANEInfoWorkingCopy)element).isPackagingNeeded(getCurrentPlatformId());
				}
				return false;
			}
		});
		
		
		thirdColumn.setEditingSupport(new EditingSupport(treeViewer)
		{	
			@Override
			protected boolean canEdit(Object element)
			{
				if(element instanceof ANEInfoWorkingCopy)
				{
					if(((ANEInfoWorkingCopy)element).isErrorDummyObject())
						return false;
					return true;
				}
				return false;
			}
			@Override
			protected CellEditor getCellEditor(Object element)
			{
				if(element instanceof ANEInfoWorkingCopy)
				{
					if(((ANEInfoWorkingCopy)element).isErrorDummyObject())
						return null;
					return booleanCellEditor;
				}
				return null;
			}
			@Override
			protected Object getValue(Object element)
			{
				// Reads the stored flag for the current platform, so each platform keeps its own
				// packaging choice.
				if(element instanceof ANEInfoWorkingCopy)
					return ((ANEInfoWorkingCopy)element).isPackagingNeeded(getCurrentPlatformId());
				return false;
			}
			@Override
			protected void setValue(Object element, Object value)
			{
				if(element instanceof ANEInfoWorkingCopy)
				{
					String IncludeOptionChangeMessageTitleString = Messages.getString("ANE.INFO.INCLUDE_OPTION_CHANGE_MESSAGE_TITLE");
					String messageString = getMessageStringForIncludeChangeRequest((ANEInfoWorkingCopy)element);
					boolean proceed = true;
					// A null or empty message means no confirmation is needed, and the change goes
					// ahead directly.
					if(messageString != null && messageString.length() != 0)
						proceed = MessageDialog.openQuestion(fAnePathTree.getTree().getShell(), IncludeOptionChangeMessageTitleString, messageString);
					
					if(proceed)
					{
						// Example: ticking an unticked ANE whose usage is 0 first asks the
						// not-used question; on Yes, the flag is set to true for the current
						// platform and the extension id is added.
						Boolean newValue = (Boolean)value;
						((ANEInfoWorkingCopy)element).setPackagingNeeded(getCurrentPlatformId(), newValue, true);
						// Only including touches the descriptor; unticking leaves the descriptor
						// as it is.
						if(newValue)
						{
							//If included, its extension id is added to the application descriptor
							aneController.addExtensionIdtoAppXML((IAIRBasedProject)project, ((ANEInfoWorkingCopy)element).getExtensionId());
						}
						// The refresh redraws the check boxes and labels from the updated working
						// copy.
						fAnePathTree.refresh();	
					}
				}
			}
			
			// Picks the warning for a toggle. Removing an ANE that is used (1) warns. Adding an
			// ANE warns if it is not used (0), or else if it is not referred to in the application
			// XML. So adding one marked -1 that is referred to in the XML gives null and no
			// dialog.
			protected String getMessageStringForIncludeChangeRequest(ANEInfoWorkingCopy infoObj)
			{
				String messageStringKey = "";
				if(infoObj.isPackagingNeeded(getCurrentPlatformId()))
				{
					if(infoObj.isUsedInApplication() == 1)			
						messageStringKey = "ANE.INFO.INCLUDE_OPTION_REMOVE_ANE_USED_IN_APPLICATION";
				}
				else
				{		
					if(infoObj.isUsedInApplication() == 0)
						messageStringKey = "ANE.INFO.INCLUDE_OPTION_ADD_ANE_NOT_USED_IN_APPLICATION";
					else if(!infoObj.isReferredInApplicationXML())
						messageStringKey = "ANE.INFO.INCLUDE_OPTION_ADD_ANE_NOT_REFRRED_IN_APP_XML";
				}
				if(messageStringKey.length() != 0)
					return Messages.getString(messageStringKey);
				return null;
			}
		});	
	}
	
	@Override
	public boolean isErrorIgnored(String buildTargetId)
	{
		// True only for ids that were added after confirmation; the list compares ids with equals.
		if(errorBeingIgnoredPlatforms != null )
		{
			return errorBeingIgnoredPlatforms.contains(buildTargetId);
		}
		return false;
	}
	
	@Override
	public void resetErrorBeingIngoredInfo()
	{
		// Removes only the current platform's entry; entries for other platforms remain ignored.
		if(errorBeingIgnoredPlatforms != null)
		{
			errorBeingIgnoredPlatforms.remove(getCurrentPlatformId());
		}
		if(fIgnoreErrorButton != null && !fIgnoreErrorButton.isDisposed())
			fIgnoreErrorButton.setSelection(false);
	}
}
