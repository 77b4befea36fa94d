package com.adobe.flexbuilder.editors.mxml.views;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.Messages;
import com.adobe.flexbuilder.editors.mxml.design.BlueBox;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * DesignViewSizeControl is the class for the view size dropdown list.
 * It maintains the 'appViewSizes' and 'compViewSize' lists in Workbench Preferences
 * appViewSizes (preferences for application files) contains the
 *		last application list saved.
 * compViewSize (preferences for application component files) contains the 
 *		Containers view size list.
 */
public class DesignViewSizeControl {
	
	// Combo List
	private Combo myCombo;
	private Label myLabel;
	private IMXMLModel myModel;
	private Composite myParent;
	private int myStyle;
	private MXMLDesignEditor myDesignEditor;
	private IMXMLModelListener myModelListener;
	
	// Preference Static Variables
	private static final String PREF_APP_VIEW_SIZES = "appViewSizes"; //$NON-NLS-1$
	private static final String PREF_COMP_VIEW_SIZES = "compViewSize"; //$NON-NLS-1$
	
	private String myViewSizes = ""; //$NON-NLS-1$
	private boolean bUseFixedSizesOpt = false;
	private boolean bUseFitToWindowOpt = false;
	private int oldIdx;
	
	/**
	 * Constructor for the DesignViewSizeControl
	 * 
	 * @param model - MXML Model
	 * @param designEditor - The design editor using this class
	 * @param parent
	 * @param style
	 */
	public DesignViewSizeControl(IMXMLModel model, MXMLDesignEditor designEditor, Composite parent, int style) {
		myModel = model;
		myParent = parent;
		myStyle = style;
		myDesignEditor = designEditor;
		oldIdx=0;
	
		// Must run before showCombo() and createCombo(), which both read myViewSizes to choose the
		// preference key and the first combo item.
		setViewSizeType();
		
		if ( showCombo() == true )
			createCombo(parent, style);
		else
			createLabel(parent, style, Messages.getString("MXMLEditor.SameAsApplication")+"   "); //$NON-NLS-1$ //$NON-NLS-2$
				
		myModelListener = new IMXMLModelListener ()
		{
			public void modelAboutToBeChanged(MXMLModelEvent event) {}

			public void modelChanged(MXMLModelEvent event) {
				refreshSizeList();
			}
		};
		// Any model edit may change the root width or height, so the combo/label choice is
		// recomputed on every change.
		myModel.addModelListener( myModelListener );
		
		refreshSizeList();
	}
	
	private void setViewSizeType() {
		IMXMLItem rootItem = myModel.getRoot();
		
		if ( rootItem.isInstanceOf("mx.core.Application") )
			myViewSizes = PREF_APP_VIEW_SIZES;
		else
			myViewSizes = PREF_COMP_VIEW_SIZES;
	}
	
	/**
	 * Create the dropdown list
	 * Load its values saved in the workbench preferences
	 * 
	 * @param parent
	 * @param style
	 */
	private void createCombo(Composite parent, int style) {
		if( myCombo == null ) {
			myCombo = new Combo(parent, style);
			myCombo.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					doSelection();
				}
			});
			// Item 0 is always a Fit/Same option and the last item is always Custom;
			// writeAppSizeTable and doSelection rely on this layout.
			myCombo.removeAll();
		}

		String sizesText = MXMLPlugin.getDefault().getPluginPreferences().getString(myViewSizes);
		
		/* If there is no default stored, write the defaults into the store */
		if (sizesText.equals("")) { //$NON-NLS-1$
			if ( myViewSizes.equals(PREF_APP_VIEW_SIZES) ) {
				sizesText += Messages.getString("MXMLEditor.Size1024x768")+";"; //$NON-NLS-1$ //$NON-NLS-2$
				sizesText += Messages.getString("MXMLEditor.Size800x600")+";"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				sizesText += Messages.getString("MXMLEditor.Size400x300")+";"; //$NON-NLS-1$ //$NON-NLS-2$
				sizesText += Messages.getString("MXMLEditor.Size300x200")+";"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			loadAppSizeTable(sizesText);
			writeAppSizeTable();
		}
		else 
			loadAppSizeTable(sizesText);
		
		parent.layout();
		if ( !myDesignEditor.getMXMLEditor().isDesignEditorActive() )
			myCombo.setVisible(false);
	}
	
	/**
	 * Parse values stored in the preferences
	 * Add 'Fit to Window or Fit to Content' and 'Custom' as the first and last items
	 * of the dropdown list.
	 * 
	 * @param sizesStr
	 */
	private void loadAppSizeTable(String sizesStr) {
		myCombo.removeAll();
		
		// First item priority: Fit to Window for applications or 100% components, Same as
		// Component for fixed-size components, otherwise Fit to Content.
		if ( myViewSizes.equals(PREF_APP_VIEW_SIZES) || bUseFitToWindowOpt )
			myCombo.add(Messages.getString("MXMLEditor.FitToWindow")); //$NON-NLS-1$
		else {
			if ( bUseFixedSizesOpt )
				myCombo.add(Messages.getString("MXMLEditor.SameAsComponent")); //$NON-NLS-1$
			else
				myCombo.add(Messages.getString("MXMLEditor.FitToContent")); //$NON-NLS-1$
		}
		String sizes[] = sizesStr.split(";"); //$NON-NLS-1$
		
		// An empty string still splits into one empty element; this check keeps that blank entry
		// out of the list.
		if ( sizesStr.length() > 0 ) {
			for (int cnt = 0; cnt < sizes.length; cnt++)
				myCombo.add(sizes[cnt]);
		}
		myCombo.add(Messages.getString("MXMLEditor.CustomSize")); //$NON-NLS-1$
	}
	
	/**
	 * Write values in the dropdown item back to the preferences
	 * This will only write the size values to the preferences store
	 * Fit To Window and Custom will be treated as a default and is not saved
	 * in the store.
	 */
	private void writeAppSizeTable() {
		String appSizesStr = ""; //$NON-NLS-1$
		String[] strs = myCombo.getItems();
		
		// Skips item 0 and the last item, so only the real sizes are saved, joined by ";" with no
		// trailing separator; e.g. items [Fit, A, B, Custom] save "A;B".
		for (int cnt = 1; cnt < strs.length-1; cnt++)
		{
			appSizesStr += myCombo.getItem(cnt);
			if ( cnt < strs.length-2 )
				appSizesStr += ";"; //$NON-NLS-1$
		}
		MXMLPlugin.getDefault().getPluginPreferences().setValue(myViewSizes, appSizesStr);
	}
	
	private void createLabel(Composite parent, int style, String strValue) {
		if ( myLabel == null ) {		
			myLabel = new Label(parent, style);
			myLabel.setText(strValue);
			
			if ( !myDesignEditor.getMXMLEditor().isDesignEditorActive() )
				myLabel.setVisible(false);
			// (-1, -1) means no fixed design-view size is applied.
			myDesignEditor.setDVComboSize(-1, -1);
			parent.layout();
		}
	}
	
	/**
	 * Change the visibility of the DesignViewSize control
	 * This is called when the designer is being set/hidden
	 * 
	 * @param bVisible
	 */
	public void setVisible (boolean bVisible) {
		if ( showCombo() == true )
			myCombo.setVisible(bVisible);
		else {
			// The label may not exist yet if the root changed to a fixed-size application since
			// construction; refreshing creates it before it is used.
			if ( myLabel == null ) {
				setViewSizeType();
				refreshSizeList();
			}
			myLabel.setVisible(bVisible);
		}
	}
	/**
	 * Dispose of the control when the design editor exit.
	 */
	public void dispose () {
		if ( myModel != null ) {
			myModel.removeModelListener( myModelListener );
			myModelListener = null;
		}
		
		myCombo = null;
		myModel = null;
	}
	
	/**
	 * Dispose of the dropdown object (combo) 
	 */
	private void disposeCombo () {
		if ( myCombo != null ) {
			myCombo.dispose();
			myCombo = null;
		}
	}
	
	/**
	 * Dispose of the text object (label)
	 */
	private void disposeLabel () {
		if ( myLabel != null ) {
			myLabel.dispose();
			myLabel = null;
		}
	}
	
	/**
	 * getWidget to return either the combo or the label
	 * @return - Returns the widget object created in this class
	 */
	public Widget getWidget () {
		if ( showCombo() == true )
			return myCombo;
		else
			return myLabel;
	}
	
	/**
	 * Test to see if the combobox should be shown or not.
	 * If the root element is a component/container, then show it.
	 * If the root element is an application, show it unless both width and
	 * height are defined with fixed numeric values.
	 * 
	 * @return - Returns if the design view combo should be shown or not
	 */
	private boolean showCombo() {
		IMXMLItem rootItem = myModel.getRoot();
		boolean bShowCombo = false;
		boolean bFixedWidth = false, bFixedHeight = false;
		boolean bPercentWidth = false, bPercentHeight = false;
		Object child;
		Iterator iter = rootItem.getChildren().iterator();
		
		while (iter.hasNext()) {
			child = iter.next();
			
			if ( child instanceof IProperty ) {
				IProperty property = (IProperty) child;
				String propName = property.getName().getName();
				String propValue = property.getStringValue();
				
				if ( propName.equals("width") ) { //$NON-NLS-1$
					if ( BlueBox.isPercent(propValue) )
						bPercentWidth = true;
					// A width counts as fixed only if it is non-empty, not a percent and parses as
					// a float; e.g. "500" is fixed, "50%" is percent, "auto" is neither.
					if ( propValue.length() > 0 && !BlueBox.isPercent(propValue) ) {
						try {
							Float.parseFloat( propValue );
							bFixedWidth = true;
						}
						catch (Exception e) {}
					}
				}
				
				if ( propName.equals("height") ) { //$NON-NLS-1$
					if ( BlueBox.isPercent(propValue) )
						bPercentHeight = true;
					if ( propValue.length() > 0 && !BlueBox.isPercent(propValue) ) {
						try {
							Float.parseFloat( propValue );
							bFixedHeight = true;
						}
						catch (Exception e) {}
					}
				}
			}
		}
		
		boolean bApp = rootItem.isInstanceOf("mx.core.Application"); //$NON-NLS-1$
		if ( !bApp ) {
			bShowCombo = true;
			
			// showCombo() only sets these flags and never clears them; refreshSizeList resets both
			// first so the result reflects the current model.
			if ( bFixedHeight || bFixedWidth )
				bUseFixedSizesOpt = true;
			
			if ( bPercentHeight && bPercentWidth )
				bUseFitToWindowOpt = true;
		}
		else if ( !bFixedHeight || !bFixedWidth )
			bShowCombo = true;
				
		return bShowCombo;
	}
	
	/**
	 * Refresh the view size control after a change.
	 * Switches between the combo and the label as needed, reloads the
	 * list and restores the selection index.
	 */
	private void refreshSizeList() {
		bUseFixedSizesOpt = false;
		bUseFitToWindowOpt = false;
		
		if ( this.showCombo() ) {
			disposeLabel();
			int idx = 0;
			// Keep the previous selection index so rebuilding the list on each model change does
			// not reset the user's choice.
			if (myCombo != null )
				idx = myCombo.getSelectionIndex();
			createCombo(myParent, myStyle);
			
			// A fixed-size component shows its own size, so the first item is forced and no design
			// size is applied.
			if ( bUseFixedSizesOpt ) {
				myDesignEditor.setDVComboSize(-1, -1);
				myCombo.select(0);
			}
			else
				myCombo.select(idx);
		}
		else {
			String strValue = ""; //$NON-NLS-1$
			if ( myViewSizes.equals(PREF_APP_VIEW_SIZES) ) {
				disposeCombo();
				strValue = Messages.getString("MXMLEditor.SameAsApplication")+"   "; //$NON-NLS-1$ //$NON-NLS-2$
				createLabel(myParent, myStyle, strValue);
			}
		}
	}
	
	/**
	 * This is called when a selection has occured in the combo
	 * This will get either a new list, select "custom", or default "fit to window"
	 */
	private void doSelection () {
		int idx = myCombo.getSelectionIndex();
		
		// Selecting the last item (Custom) opens the dialog; oldIdx-1 maps the combo index to a
		// size-list index, since item 0 is not a size.
		if( myCombo.getItemCount() == idx + 1 ) {
			/**
			 * Bring up a dialog window asking to either add a size to the list
			 * or remove one from the list
			 */
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			DesignViewCustomSizeDialog dialog = new DesignViewCustomSizeDialog(shell, myViewSizes, oldIdx-1);
			
			// 0 is the OK return; the list is reloaded from preferences because the dialog may
			// have added or removed sizes.
			if ( dialog.open() == 0 ) {
				String sizesText = MXMLPlugin.getDefault().getPluginPreferences().getString(myViewSizes);
				loadAppSizeTable(sizesText);
				if ( sizesText.length() == 0 ) {
					myCombo.select(0);					
					idx = 0;
				} else {
					// lastIdx is a size-list index; +1 skips the leading Fit/Same item.
					myCombo.select(dialog.lastIdx + 1);
					idx = dialog.lastIdx + 1;
				}
			}
			else {
				String sizesText = MXMLPlugin.getDefault().getPluginPreferences().getString(myViewSizes);
				loadAppSizeTable(sizesText);
				// On cancel, the list is reloaded and the previous selection is restored so Custom
				// does not stay selected.
				myCombo.select(oldIdx);
				idx = oldIdx;
			}
		}
		
		if ( idx == 0 )
			/* Either Select "Fit to Content or Window". */
			myDesignEditor.setDVComboSize(-1, -1);
		else 
			setDVComboSize(myCombo.getItem(idx));
		
		/* Always save view sizes to file. */
		myDesignEditor.getMXMLEditor().saveViewSizeForFile();
		
		/* Remember the selection, restored when the custom size dialog is cancelled. */
		oldIdx = idx;
	}
	
	/**
	 * Sets the combobox to a specified value from the dropdown item.
	 * 
	 * @param strdims - "w x h" string that matches the item index position
	 */
	public void setDVComboSize ( String strdims ) {
		float sizes[] = getSizes(strdims);
		
		myDesignEditor.setDVComboSize(sizes[0], sizes[1]);
		
		/* update the combobox. */
		if ( myCombo != null ) {
			// If strdims matches no item, for example an empty string, the root's default index is
			// selected instead.
			int selectIndex = getDefaultSetting();
			
			if( strdims.length() > 0 ) {
				for( int cnt = 0; cnt < myCombo.getItemCount(); cnt++ ) {
					if( (myCombo.getItem(cnt)).equals(strdims) ) {
						selectIndex = cnt;
						break;
					}	
				}				
			}
			
			myCombo.select(selectIndex);
		}
		
	}
	
	/**
	 * Get the default index for the combobox
	 * @return - Returns the index to show
	 */
	public int getDefaultSetting () {
		int defaultIndex = 0;
		IMXMLItem rootItem = myModel.getRoot(); 
		IClass tagClass = null;
		
		// The code model is read under the shared lock.
		synchronized (CMFactory.getLockObject())
		{
			if( rootItem instanceof IComponentInstance) {
				IProperty width = ((IComponentInstance) rootItem).getProperty( "width" ); //$NON-NLS-1$
				IProperty height =((IComponentInstance) rootItem).getProperty( "height" ); //$NON-NLS-1$
				if( width== null && height == null) {
					tagClass = ((IComponentInstance) rootItem).getCodeModelClass(); 
				}
			}
			
			// A Container that is not an Application and has neither width nor height set defaults
			// to the first real size item.
			if ( tagClass != null && !tagClass.isInstanceOf("mx.core.Application") && tagClass.isInstanceOf("mx.core.Container") )
				defaultIndex = 1;
		}
		
		return defaultIndex;
	}
	
	/**
	 * Get the selected item dropdown string - "w x h"
	 * @return - Returns the string in "w x h" format
	 */
	public String getDVComboSize () {
		String strdims = ""; //$NON-NLS-1$
		
		if ( myCombo != null ) {
			int idx = myCombo.getSelectionIndex();
			
			if ( idx != -1 )
				strdims = myCombo.getItem(idx);
		}
		
		return strdims;
	}
	
	/**
	 * Get width and height size as float numbers
	 * @param strdims - If given string, this will read the values
	 * 		in "w x h" format.
	 * 		If not given, the dropdown item's selected value is used.
	 * @return - Returns the width and height float array
	 */
	public float[] getSizes ( String strdims ) {
		float[] sizes = new float[2];
		
		if ( strdims == null )
			strdims = getDVComboSize();
		
		// Expects "w x h" with single spaces; e.g. "800 x 600" gives {800, 600}, and "" or a
		// string without " x " gives {-1, -1}.
		String[] dims = strdims.split(" x "); //$NON-NLS-1$
		
		if ( dims[0].equals("") || dims.length <= 1 ){
			sizes[0] = -1;
			sizes[1] = -1;
		}else {
			// Labels such as "Fit to Window" never get here; a string that splits but is not
			// numeric throws NumberFormatException.
			sizes[0] = Float.parseFloat(dims[0]);
			sizes[1] = Float.parseFloat(dims[1]);
		}
		
		return sizes;
	}
}
