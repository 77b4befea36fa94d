package com.adobe.flashbuilder.multiplatform.ios.ui;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEPathPackagingPageControl;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEProjectInfoWorkingCopy;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEpathControl;
import com.adobe.flexbuilder.project.ui.utils.ANE.Messages;
import com.adobe.flexbuilder.project.ui.utils.FlexUIUtils;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class IOSANEPathPackagingPageControl extends ANEPathPackagingPageControl implements IDialogFieldListener,IStringButtonAdapter{

	private StringButtonDialogField sdkField;
	private Label errorInfo;
	private Link helpLink;
	private Label tempLabel , tempLabel1;
	private Label imageLabel;
	private Button clearCheckBox;
	
	public IOSANEPathPackagingPageControl(){
		super();
	}
	public IOSANEPathPackagingPageControl(IActionScriptProject fProject,ANEpathControl.DisplayContext displayContext) {
		super(fProject,displayContext);
	}

	@Override
	public void createAnePathButtonArea(Composite anePathGroup){
		
		/*
		 * An extra group holding the iOS SDK path field is added above the base class button area.
		 * */
		Group	buttonComposite = new Group(anePathGroup, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		buttonComposite.setLayout(layout);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.minimumHeight = 0;
		gridData.grabExcessVerticalSpace=false;
		buttonComposite.setLayoutData(gridData);
			
		// The SDK field exists only in the exporting and packaging contexts, yet later methods
		// call sdkField directly without a null check.
		if(uiDisplayContext == ANEpathControl.DisplayContext.EXPORTING || uiDisplayContext == ANEpathControl.DisplayContext.PACKAGING){
			sdkField = new StringButtonDialogField(this);
			sdkField.setDialogFieldListener(this);
			sdkField.setLabelText(Messages.getString("ANE.iOSUI.iOSSDK")); //$NON-NLS-1$
			sdkField.setButtonLabel(FlexProjectUI.getString("wizard.browseButton.desc")); //$NON-NLS-1$
			sdkField.setEnabled(true);
			sdkField.doFillIntoGrid(buttonComposite, 3);
			FlexUIUtils.setGrabExcessHorizontalSpace(sdkField.getTextControl(null));
			new Label(buttonComposite,SWT.NONE);
			
			helpLink = new Link(buttonComposite, SWT.NONE);
			FontData[] fontDatas = helpLink.getFont().getFontData();
			for (int i = 0 ; i < fontDatas.length;i++){
				// Shrinks each font to 90 percent of its height using integer division; for
				// example, height 10 becomes 9 and height 11 becomes 9.
				fontDatas[i].setHeight( (fontDatas[i].getHeight() * 9 ) /10);
			}
			helpLink.setFont(new Font(helpLink.getDisplay(),fontDatas));
			helpLink.setText(Messages.getString("ANE.iOSUI.iOSSDKMessage")); //$NON-NLS-1$
			
			GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
			gd.horizontalSpan = 2;
			helpLink.setLayoutData(gd);
			helpLink.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(LocalizationUtil.localizeGoURL("http://www.adobe.com/go/packaging_iOS5"))); //$NON-NLS-1$
					} catch (PartInitException e1) {
						GlobalLog.log(null, e1);
					} catch (MalformedURLException e1) {
						GlobalLog.log(null, e1);
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
		// The base button area is added after the SDK group, and the error row is then appended to
		// the SDK group so it sits below the field and the help link.
		super.createAnePathButtonArea(anePathGroup);
		createErrorLine(buttonComposite);
		
		/*
		 * If native SDK packaging is not supported on this OS, add a hidden button
		 * that lets the user clear a previously stored SDK path.
		 * */
		if(!isNativeSDKPackagingSupported()){
			new Label(buttonComposite,SWT.NONE);
			clearCheckBox = new Button(buttonComposite,SWT.PUSH);
			clearCheckBox.setText(Messages.getString("ANE.iOSUI.iOSSDK_CLEAR")); //$NON-NLS-1$
			clearCheckBox.setVisible(false);
			clearCheckBox.addSelectionListener(getClearListener());
		}
		
		disableComponentsWhenNotApplicable();
		
	}

	/**
	 * Returns a listener that clears the SDK path when selected.
	 * */
	private SelectionListener getClearListener() {
		return new  SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clearSDKFieldContents();
			}
		};
	}
	/**
	 * Sets the SDK path to empty, hides the clear button again and
	 * shows the "not supported" information.
	 * */
	private void clearSDKFieldContents(){
		updateSDKField("", false); //$NON-NLS-1$
		if(clearCheckBox != null){
			clearCheckBox.setVisible(false);
			
		}
		// After clearing, the "not supported" notice replaces the "ignored" notice shown by
		// updateSDKField.
		showError(3);
	}

	/**
	 * Disables the SDK field when native SDK packaging support is not provided.
	 * */
	private void disableComponentsWhenNotApplicable() {
		if(!isNativeSDKPackagingSupported()){
			// Enabling first and then disabling makes the field pass through both states, so it
			// ends disabled even if it was already disabled before this call.
			if(sdkField != null){
				sdkField.setEnabled(true);
				sdkField.setEnabled(false);
			}
			showError(3);
		}
	}
	
	/*
	 * Creates the row holding the error image and error text, initially hidden.
	 * */
	private void createErrorLine(Composite buttonComposite) {
		//hidden placeholder labels fill the first and last columns of the row
		tempLabel = new Label(buttonComposite,SWT.NONE);
		tempLabel.setVisible(false);
		Composite imageStringComposite = new Composite(buttonComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		// Negative margins and spacing pull the error row closer to the rows around it.
		layout.marginBottom = -2;
		layout.marginTop = -2;
		layout.verticalSpacing = -5;
		imageStringComposite.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessVerticalSpace=false;
		imageStringComposite.setLayoutData(gridData);
		imageLabel = new Label(imageStringComposite, SWT.LEFT );
		imageLabel.setImage(FlexImageDatabase.get("/icons/project/ane/anefile_general_error.png")); //$NON-NLS-1$
		imageLabel.setVisible(false);
		errorInfo = new Label(imageStringComposite, SWT.LEFT );
		errorInfo.setText(Messages.getString("ANE.iOSUI.iOSSDK_MANDATORY")); //$NON-NLS-1$
		errorInfo.setVisible(false);
		tempLabel1 = new Label(buttonComposite,SWT.NONE);
		tempLabel1.setVisible(false);
	}
	
	@Override
	public void changeControlPressed(DialogField field) {
		DirectoryDialog dialog = new DirectoryDialog(fShell);
		dialog.setText(Messages.getString("ANE.iOSUI.selectiOSSDK")); //$NON-NLS-1$
		dialog.setFilterPath(sdkField.getText());
		String selectedItem = dialog.open();
		// A cancelled dialog returns null, which leaves the current path unchanged.
		if (selectedItem != null) {
			updateSDKField(selectedItem, true);
		}
	}

	@Override
	public void dialogFieldChanged(DialogField field) {
		String newPath = sdkField.getText().trim();
		if(aneController != null){
			// The last argument is false only while updateAnyControl is loading stored settings;
			// every other edit of the text counts as a user change.
			aneController.setNativeSDKFolderPath(project, "com.adobe.flexide.multiplatform.ios.platform", newPath, !inInitialization); //$NON-NLS-1$
		}
		showHideError(newPath);
	}
	
	/**
	 * The dialog has various cases which shows various errors based on
	 * status of path in this control
	 * 
	 * @param newPath
	 */
	private void showHideError(String newPath) {		
		boolean errorFound = false;
		// An empty path is an error only when an ANE requires SDK version 5 or above; otherwise
		// nothing is shown and the previous message stays as it was.
		if(newPath.length() == 0){
			if(isPathMandatory()){
				//SDK folder path is not given at all
				errorFound = true;
				showError(1);
			}
		}else{
			// On a platform without native SDK packaging, a non-empty path is not checked here and
			// no error is set.
			if(isNativeSDKPackagingSupported()){
				if(isPathValid(newPath)){
					//it is valid - on this supported platform. no need to show anything.
					hideError();
				}else{
					//its invalid though this platform supports native support for packaging.
					errorFound = true;
					showError(2);
				}
			}
		}

		// Only in the exporting context does an error block ignoring errors; a missing required
		// path or an invalid path disables the ignore button.
		if(uiDisplayContext == ANEpathControl.DisplayContext.EXPORTING){
			if(errorFound){
				enableIgnoreErrorButton(false);
			}else{
				enableIgnoreErrorButton(true);
			}
		}
	}
	
	/**
	 * Asks the iOS platform ANE handler whether native SDK packaging is supported.
	 * 
	 * @return : Native support is available, true if no handler is found
	 */
	private boolean isNativeSDKPackagingSupported(){
		
		IANEPackageHandler platformANEHandlder = ANEPackageHandler.getHandler().getPlatformANEHandlder("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
		if(platformANEHandlder != null){
			return platformANEHandlder.isNativeSDKPackagingSupported();
		}
		// With no iOS handler registered, support is assumed, so the field stays enabled and paths
		// are validated.
		return true;
	}
	
	/**
	 * @param newPath
	 * @return whether the path denotes an existing directory
	 */
	private boolean isPathValid(String newPath) {
		
		if(newPath != null && newPath.trim().length() != 0){
			Path passedPath = new Path(newPath);
			File file = passedPath.toFile();
			
			if(file != null ){
				// A path to an existing regular file, or to nothing at all, is invalid.
				return file.isDirectory();
			}
		}
		return false;
		
	}

	/**
	 * Based on the highest SDK requirement, user is allowed to ignore
	 * path or gets an error which has to be corrected.
	 * @return true if the highest required SDK version is 5 or above
	 */
	private boolean isPathMandatory(){
		// aneController is dereferenced without a null check, unlike in dialogFieldChanged.
		ANEProjectInfoWorkingCopy projetInfo = aneController.getANEProjectInfoWorkingCopy(project, false);
		if(projetInfo != null){
			int sdkHighestVersion = projetInfo.getHighestRequiredSDKVersion("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
			// For example, a highest required version of 4 makes an empty path acceptable, while 5
			// makes it mandatory. With no project info the path is never mandatory.
			if(sdkHighestVersion >= 5){
				return true;
			}
		}
		return false;
	}
	
	private void hideError(){
		errorInfo.setVisible(false);
		imageLabel.setVisible(false);
	}
	
	/**
	 * @param type : 1 path missing, 2 path invalid, 3 not supported, 4 not supported and path to be ignored
	 */
	private void showError(int type ) {
		// An unknown type leaves the message empty, so nothing is shown and the current state is
		// kept.
		String messageString = ""; //$NON-NLS-1$
		switch(type){
		case 1:
			messageString = Messages.getString("ANE.iOSUI.iOSSDK_MANDATORY"); //$NON-NLS-1$
			imageLabel.setImage(FlexImageDatabase.get("/icons/project/ane/anefile_general_error.png")); //$NON-NLS-1$
			break;
		case 2:
			messageString = Messages.getString("ANE.iOSUI.iOSSDK_INVALID"); //$NON-NLS-1$
			imageLabel.setImage(FlexImageDatabase.get("/icons/project/ane/anefile_general_error.png")); //$NON-NLS-1$
			break;
		case 3:
			messageString = Messages.getString("ANE.iOSUI.iOSSDK_NOT_SUPPORTED_ON_WIN"); //$NON-NLS-1$
			imageLabel.setImage(JFaceResources.getImage("dialog_messasge_info_image")); //$NON-NLS-1$
			break;
		case 4:
			messageString = Messages.getString("ANE.iOSUI.iOSSDK_NOT_SUPPORTED_ON_WIN_AND_IGNORED_FOR_PACKAGING"); //$NON-NLS-1$
			imageLabel.setImage(FlexImageDatabase.get("/icons/project/ane/anefile_general_error.png")); //$NON-NLS-1$
			break;
		default:
			break;
		}
		if(messageString.trim().length() != 0){
			showError(messageString);
		}
	}
	/**
	 * Show given error string.
	 * @param message - error message
	 */
	private void showError(String message) {
		errorInfo.setText(message);
		errorInfo.setVisible(true);
		imageLabel.setVisible(true);
		// Packing resizes the labels to fit the new text and image, since the message length
		// changes from case to case.
		errorInfo.pack();
		imageLabel.pack();
	}
	boolean inInitialization = false;
	@Override
	protected void updateAnyControl(ANEProjectInfoWorkingCopy projetInfo) {

		// While this flag is set, dialogFieldChanged passes false for the user-changed argument,
		// so loading the stored path is not recorded as a user edit.
		inInitialization = true;
		String sdkPath = projetInfo.getNativeSDKFolderPath("com.adobe.flexide.multiplatform.ios.platform"); //$NON-NLS-1$
		updateSDKField(sdkPath,false);
		inInitialization = false;
	}
	private void updateSDKField(String pathValue,boolean userChanged) {
		// A null path leaves the field and the stored setting untouched.
		if(pathValue != null){
			if(sdkField != null){
				sdkField.setText(pathValue);
			}
			if(aneController != null){
				aneController.setNativeSDKFolderPath(project, "com.adobe.flexide.multiplatform.ios.platform", pathValue,userChanged); //$NON-NLS-1$
			}
			// A stored non-empty path on a platform without native SDK packaging reveals the clear
			// button and shows the "ignored for packaging" notice; user-chosen paths (userChanged
			// true) never trigger this. clearCheckBox is only created when packaging is
			// unsupported, which is also the only case this branch runs.
			if(!userChanged && pathValue != null &&	pathValue.trim().length() != 0 && (!isNativeSDKPackagingSupported())){
				clearCheckBox.setVisible(true);
				showError(4);
			}
		}
		
	}
	@Override
	public void applyBuildSettings(IMutableApolloBuildTargetSettings buildTargetSettings, String buildTargetId, boolean clearWorkingCopy) {
		super.applyBuildSettings(buildTargetSettings, buildTargetId, clearWorkingCopy);
	}
	@Override
	protected void setEnabledAllChildren(Composite comp, boolean enable) {
		super.setEnabledAllChildren(comp, enable);
		// Re-applied after the base class enables every child; without it, enabling the page would
		// leave the SDK field editable on platforms without native SDK packaging.
		disableComponentsWhenNotApplicable();
	}
	
}
