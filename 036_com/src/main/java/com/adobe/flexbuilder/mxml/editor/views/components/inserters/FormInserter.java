/*
 * Inserts a form component, either directly or after a modal dialog that collects width, height
 * and a FormItem skin class. Width and height become properties only when non-empty. A skin other
 * than spark.skins.spark.FormItemSkin gives the tag an auto-incremented id, and after the edit
 * batch closes that skin is applied to its form items through SparkFormItemSkinClassHandler. The
 * dialog pre-fills the sizes from plugin preferences keyed by the component's class name and
 * writes the entered values back on OK. A helper text field shows a grey placeholder while it
 * holds no value.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.MXMLSkinUtils;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.SparkFormItemSkinClassHandler;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class FormInserter extends AutoIDInserter {

	public FormInserter() {
	}

	@Override
	public void insertComponent(IComponentInsertionManager tagInserter,
			IComponentInsertParams params, boolean bAutoApply) {
		// With auto-apply the dialog decides the values, and a cancelled dialog inserts nothing;
		// without it the component is inserted with no size and no skin.
		if (bAutoApply)
		{
			SparkFormInserterDialog dlg = new SparkFormInserterDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					params.getComponent());
			if (dlg.open() == Window.OK)
			{
				insertComponent(tagInserter, params, dlg.getWidth(),
						dlg.getHeight(), dlg.getSkinClass());
			}
		}
		else
		{
			insertComponent(tagInserter, params, null, null, null);
		}
	}
	
	public void insertComponent(IComponentInsertionManager tagInserter,
			IComponentInsertParams params, String width, String height, String skinClass)
	{
			IMXMLModel model = params.getModel();
			IComponentInstance componentTag = null;
			model.beginEditBatch();
			String instanceID = ""; //$NON-NLS-1$
			try
			{
				componentTag = tagInserter.doBaseTagInsert(params);
				if (componentTag != null)
				{
					// width
					if (width != null && !width.equals("")) //$NON-NLS-1$
					{
						componentTag.setProperty("width", width); //$NON-NLS-1$
					}
					// height
					if (height != null && !height.equals("")) //$NON-NLS-1$
					{
						componentTag.setProperty("height", height); //$NON-NLS-1$
					}
					// The default FormItemSkin needs neither an id nor re-skinning, so only a
					// different non-empty skin name leads to an id being assigned.
					if (skinClass != null && skinClass.length() != 0
							&& !skinClass.equals("spark.skins.spark.FormItemSkin")) //$NON-NLS-1$
					{
						// The id base is the class name after its last dot, e.g.
						// spark.components.Form has its last dot at index 16, giving "Form", which
						// is lowercased to "form" for getAutoIncrementedID; a name without dots is
						// used whole.
						int index = params.getComponent().getFullyQualifiedClassName().lastIndexOf('.');
						String instanceName = "";
						if (index < 0)
						{
							instanceName = params.getComponent().getFullyQualifiedClassName();
						}
						else
							instanceName = params.getComponent().getFullyQualifiedClassName().substring(index+1); //$NON-NLS-1$
						instanceID = getAutoIncrementedID(
								params.getModel(), "id", instanceName.toLowerCase()); //$NON-NLS-1$
						componentTag.setID(instanceID);
					}
					// The new tag is selected on every successful insert, whether or not it was
					// sized or given an id.
					model.getSelectionProvider().setSelection(new DesignModelSelection(componentTag));
				}
			}
			catch (ModelEditException e)
			{
				// Read-only failures are ignored; other edit failures are logged and printed, and
				// the skinning step below still runs.
				if (!e.isReadOnly())
				{
					MXMLPlugin.log("SizedContainerInserter.insertComponent ", e); //$NON-NLS-1$
					e.printStackTrace();
				}
			}
			finally
			{
				model.endEditBatch();
			}
			//skin it, if applicable
			if (skinClass != null && skinClass.length() != 0
					&& !skinClass.equals("spark.skins.spark.FormItemSkin")) { //$NON-NLS-1$
				SparkFormItemSkinClassHandler.applyNewSkinToAllFormItems(
						componentTag, skinClass, false);
			}
	}
	
	/**
	 * Wraps a Text control with a placeholder. While isValueEmpty is true, the control shows
	 * defaultString in grey and getText reports an empty string. The first key press clears the
	 * placeholder and restores the original colour. Losing focus with an empty field, or with text
	 * equal to the placeholder, shows the placeholder again.
	 */
	private class DefaultingText {
		private Text textControl;
		private boolean isValueEmpty=true;
		private Color grayColor;
		private Color origColor;
		private String defaultString;

		public DefaultingText(Composite parent, int style, String defaultValue)
		{
			defaultString = defaultValue;
			textControl = new Text(parent, style);
			textControl.addKeyListener(new KeyListener() {
				public void keyReleased(KeyEvent e) {
				}
				public void keyPressed(KeyEvent e) {
					// Only the first key press after the placeholder state clears the text; later
					// key presses leave the typed content alone.
					if (isValueEmpty) {
						textControl.setText("");
						textControl.setForeground(origColor);
						isValueEmpty = false;
					}
				}
			});
			textControl.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					textControl.selectAll();
				}
				public void focusLost(FocusEvent e) {
					// Text that exactly matches the placeholder is treated as empty, so typing the
					// placeholder string yields an empty value.
					if (textControl.getText().equals("")
							|| textControl.getText().equals(defaultString))
						showEmptyValue(true);
					else
						showEmptyValue(false);
				}
			});
			// The original colour is captured before any placeholder styling, so it can be
			// restored when real text is entered and on dispose.
			origColor = textControl.getForeground();
			// The grey colour is an allocated SWT resource and is released in dispose.
			grayColor = new Color(textControl.getShell().getDisplay(), 153, 153, 153);
			// Starts the control in the placeholder state, after both colours are set, so the
			// default text appears in grey.
			setText("");
		}
		/**
		 * Restores the original colour, then disposes the control and the grey colour.
		 */
		public void dispose() {
			textControl.setForeground(origColor);
			textControl.dispose();
			grayColor.dispose();
		}

		public Text getControl() {
			return textControl;
		}
		public String getText() {
			if (isValueEmpty)
				return "";
			else
				return textControl.getText();
		}
		/**
		 * An empty string shows the placeholder instead of writing an empty value into the
		 * control.
		 */
		public void setText(String newText) {
			if (newText.equals(""))
				showEmptyValue(true);
			else {
				showEmptyValue(false);
				textControl.setText(newText);
			}
		}
		private void showEmptyValue(boolean bValue) {
			isValueEmpty = bValue;
			if (bValue) {
				textControl.setForeground(grayColor);
				textControl.setText(defaultString);
			}
			else
				textControl.setForeground(origColor);
		}

	}
	/**
	 * Collects width, height and skin class. The result fields are copied from the controls only
	 * in okPressed, so the getters return null if the dialog was cancelled.
	 */
	private class SparkFormInserterDialog extends Dialog {
		
		/**
		 * Preference keys take the form SizedContainerInserter.<class name>, plus .width and
		 * .height. The base key is stored as a flag marking that values were saved for that class.
		 */
		private final static String PREF_PREFIX = "SizedContainerInserter"; //$NON-NLS-1$
		private final static String PREF_SUFFIX_WIDTH = "width"; //$NON-NLS-1$
		private final static String PREF_SUFFIX_HEIGHT = "height"; //$NON-NLS-1$
		private String width;
		private String height;
		private String skinClass;
		private IComponentDescriptor component;
		private DefaultingText widthText;
		private DefaultingText heightText;
		private Combo skinCombo;
		private String valuesStoredPref;
		private String widthPref;
		private String heightPref;
		public SparkFormInserterDialog(Shell parentShell, IComponentDescriptor component) {
			super(parentShell);
			this.component = component;
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite container = (Composite) super.createDialogArea(parent);
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginHeight = 10;
			gridLayout.marginWidth = 10;
			gridLayout.numColumns = 2;
			container.setLayout(gridLayout);

			Label labelWidth = new Label(container, SWT.NONE);
			GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			labelWidth.setLayoutData(layoutData);
			labelWidth.setText(Messages.getString("SizedContainerInserter.WidthLabel")); //$NON-NLS-1$
			// Both size fields share the same placeholder text.
			String defaultSize = Messages.getString("SizedContainerInserter.FitToContent");
			widthText = new DefaultingText(container, SWT.BORDER, defaultSize );
			GridData rowTextLDdata = new GridData(GridData.FILL_HORIZONTAL);
			widthText.getControl().setLayoutData(rowTextLDdata);
			
			Label labelHeight = new Label(container, SWT.NONE);
			layoutData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			labelHeight.setLayoutData(layoutData);
			labelHeight.setText(Messages.getString("SizedContainerInserter.HeightLabel")); //$NON-NLS-1$
			heightText = new DefaultingText(container, SWT.BORDER, defaultSize );
			GridData colTextLDdata = new GridData(GridData.FILL_HORIZONTAL);
			heightText.getControl().setLayoutData(colTextLDdata);
			
			Label labelSkinLabel = new Label(container, SWT.NONE);
			layoutData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			labelSkinLabel.setLayoutData(layoutData);
			labelSkinLabel.setText(Messages.getString("SparkFormInserter.SparkFormItemSkinLabel")); //$NON-NLS-1$
			List<IClassDefinition> skList = MXMLSkinUtils.getSkinClassesList("spark.components.FormItem"); //$NON-NLS-1$
			skinCombo = new Combo(container, SWT.BORDER);
			ArrayList<String> skinlist = new ArrayList<String>();
			// The skin definitions' qualified names are read while holding the code model's lock
			// object.
			synchronized (CMFactory.getLockObject())
			{
				for (IClassDefinition skinClass : skList)
				{
					skinlist.add(skinClass.getQualifiedName());
				}
			}
			skinCombo.setItems(skinlist.toArray(new String[0]));
			// FormItemSkin is preselected when it is in the list; otherwise the editable combo
			// starts with no text, and that empty skin later means no skinning.
			int index = skinlist.indexOf("spark.skins.spark.FormItemSkin"); //$NON-NLS-1$
			if (index != -1)
				skinCombo.select(index);
			
			String componentName = component.getFullyQualifiedClassName();
			boolean isMXComponent = componentName.startsWith("mx."); //$NON-NLS-1$

			valuesStoredPref = new StringBuilder(PREF_PREFIX).append(".").append(componentName).toString(); //$NON-NLS-1$
			widthPref = new StringBuilder(valuesStoredPref).append(".").append(PREF_SUFFIX_WIDTH).toString(); //$NON-NLS-1$
			heightPref = new StringBuilder(valuesStoredPref).append(".").append(PREF_SUFFIX_HEIGHT).toString(); //$NON-NLS-1$
			
			Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
			// Stored values take priority over per-class defaults. Without stored values, mx HBox
			// and HDividedBox get a width of 100%, mx VBox and VDividedBox get a height of 100%,
			// and every other class keeps both placeholders. A stored empty value brings back the
			// placeholder.
			if(prefs.contains(valuesStoredPref)) {
				widthText.setText(prefs.getString(widthPref));
				heightText.setText(prefs.getString(heightPref));;
			}
			else if (isMXComponent) {
				if(componentName.equals("mx.containers.HBox") || componentName.equals("mx.containers.HDividedBox")) { //$NON-NLS-1$ //$NON-NLS-2$
					widthText.setText("100%"); //$NON-NLS-1$
				}
				else if (componentName.equals("mx.containers.VBox") || componentName.equals("mx.containers.VDividedBox")) { //$NON-NLS-1$ //$NON-NLS-2$
					heightText.setText("100%"); //$NON-NLS-1$
				}
			}
			widthText.getControl().setFocus();
			return container;
		}
		
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
					true);
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
		}
		
	    protected void configureShell(Shell newShell) {
	        super.configureShell(newShell);
	        // The title is the localized format string filled with the component descriptor's
	        // toString value.
	        newShell.setText(MessageFormat.format(Messages.getString("SizedContainerInserter.Title"), component.toString())); //$NON-NLS-1$
	    }

		public String getWidth() {
			return width;
		}
		public String getHeight() {
			return height;
		}
		public String getSkinClass() {
			return skinClass;
		}
		/**
		 * Placeholder fields read as an empty string, so stored preferences hold "" for them and
		 * the next dialog shows the placeholder again. The DefaultingText helpers are disposed
		 * after their values have been copied and before super.okPressed closes the dialog with
		 * OK.
		 */
		protected void okPressed() {
			width = widthText.getText();
			height = heightText.getText();
			skinClass = skinCombo.getText();
			
			//store prefs
			Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
			prefs.setValue(valuesStoredPref, true);
			prefs.setValue(widthPref, width);
			prefs.setValue(heightPref, height);
			dispose();
			super.okPressed();
		}
		
		private void dispose() {
			widthText.dispose();
			heightText.dispose();
		}
	}

}
