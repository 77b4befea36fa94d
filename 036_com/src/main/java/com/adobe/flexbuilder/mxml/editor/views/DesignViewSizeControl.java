/*
 * Manages the design-view size selector: a caption label followed by either a read-only combo of
 * sizes or a fixed label, chosen from the root item's type and its width and height properties.
 * Combo items come from a plugin preference under one of two keys picked by setViewSizeType. They
 * are framed by a leading default entry and a trailing custom-size entry that opens a dialog.
 * Model changes re-run refreshSizeList, which swaps between combo and label. A chosen item is
 * parsed into width and height for the design editor, where -1, -1 means no fixed size, and the
 * choice is saved for the file.
 */
package com.adobe.flexbuilder.mxml.editor.views;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.MXMLUtils;
import com.adobe.flexbuilder.mxml.editor.Messages;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

public class DesignViewSizeControl extends Composite
{
	/**
	 * Subtracted from the measured text width on win32 only, so the combo's width hint leaves room
	 * for its padding and arrow.
	 */
	private int widthOfComboPaddingAndArrow = 30;
	private Combo myCombo;
    private Label myLabel;
    private IMXMLModel myModel;
    private int myStyle;
    /**
     * Combo index chosen by the previous doSelection; restored when the custom-size dialog is
     * cancelled.
     */
    private int oldIdx;

	private MXMLDesignEditor myDesignEditor;

	private IDesignModelListener myModelListener;
	
	private final static String PREF_APP_VIEW_SIZES = "appViewSizes";
	private final static String PREF_COMP_VIEW_SIZES = "compViewSize";
	/**
	 * Preference key set by setViewSizeType; it also picks the default sizes and the leading combo
	 * entry.
	 */
	private String myViewSizes = ""; 
	/**
	 * Set only by shouldShowCombo and never cleared there, so refreshSizeList resets both flags
	 * before each check.
	 */
	private boolean bUseFixedSizesOpt = false; 
	private boolean bUseFitToWindowOpt = false;
	
	private Label myDVSizeComboLabel;
	
	public DesignViewSizeControl(IMXMLModel model, MXMLDesignEditor designEditor, Composite parent, int style)
	{
		super(parent, SWT.NONE);
		myModel = model;
		myStyle = style;
		myDesignEditor = designEditor;
		oldIdx = 0;

		// Must run before refreshSizeList, because createCombo and loadAppSizeTable read
		// myViewSizes.
		setViewSizeType();
		
		GridLayout layout = new GridLayout();
        // Columns hold the caption label, then the combo or the fixed label.
        layout.numColumns = 3;
        layout.horizontalSpacing = 5;
        layout.marginHeight = 0;
        layout.marginWidth = 1;
        layout.verticalSpacing = 0;
        setLayout(layout);

    	GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        setLayoutData(gd);   
        
        // Create the design size combo label.
        myDVSizeComboLabel = new Label(this, SWT.NONE);
        myDVSizeComboLabel.setText(Messages.getString("MXMLEditor.DVSizeComboLabel")); //$NON-NLS-1$
    	GridData dvSizeLabelData = new GridData(SWT.END, SWT.CENTER, false, false);
    	myDVSizeComboLabel.setLayoutData(dvSizeLabelData);
        
        myModelListener = new IDesignModelListener()
        {

			public void modelAboutToBeChanged(DesignModelEvent event)
			{
			}

			public void modelChanged(DesignModelEvent event)
			{
				refreshSizeList();
			}
        	
        };
        
        myModel.addModelListener(myModelListener);
        
        // Unhooks the model listener on dispose; nulling myModel stops a second dispose from
        // removing it again.
        addDisposeListener(new DisposeListener()        	
        	{
        		public void widgetDisposed(DisposeEvent e)
				{
        			if (myModel != null)
        			{
						myModel.removeModelListener(myModelListener);
						myModelListener = null;
						myModel = null;
        			}
				}
        	});

        refreshSizeList();	
	}
	
	private void setViewSizeType()
	{
		IMXMLItem rootItem = myModel.getRoot();
		
		if (rootItem.isInstanceOf("mx.core.Application"))
			myViewSizes = PREF_APP_VIEW_SIZES;
		else
			myViewSizes = PREF_COMP_VIEW_SIZES;
		
		
	}
	
	/**
	 * Width of the text's character count times the dialog font's average character width; the GC
	 * is disposed once the metrics are read.
	 */
	private int convertWidthInCharsToPixels(String text)
	{
		GC gc = new GC(myDVSizeComboLabel);
        gc.setFont(JFaceResources.getDialogFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        
        return Dialog.convertWidthInCharsToPixels(fontMetrics, text.length());
	}
	
	/**
	 * The widget and its listener are built only once, but the item list is reloaded from
	 * preferences on every call.
	 */
	private void createCombo(Composite parent, int style)
	{
		if (myCombo == null)
		{
	    	myCombo = new Combo(parent, style);
	    	GridData dvSizeItemData = new GridData(SWT.END, SWT.CENTER, false, false);

			// Width hint derived from the length of the "same as application" text
	    	int widthHint = convertWidthInCharsToPixels(Messages.getString("MXMLEditor.SameAsApplication")); //$NON-NLS-1$
	    	
	    	if (Platform.getOS().equals("win32"))	//$NON-NLS-1$
	    	{
	    		widthHint -= widthOfComboPaddingAndArrow;
	    		dvSizeItemData.widthHint = widthHint;
	    	}
	    	
	        myCombo.setLayoutData(dvSizeItemData);
	    	
	    	myCombo.addSelectionListener(new SelectionAdapter()
	        	{
	        		public void widgetSelected(SelectionEvent e)
	        		{
	        			doSelection();
	        		}
	        	});
		}
				
		String savedSizes = MXMLPlugin.getDefault().getPluginPreferences().getString(myViewSizes);
		
		// When nothing is stored, two default sizes are seeded and written back, so the preference
		// is filled from then on.
		if (savedSizes.equals(""))
		{
			if (myViewSizes.equals(PREF_APP_VIEW_SIZES))
			{
				savedSizes += Messages.getString("MXMLEditor.Size1024x768") + ";";
				savedSizes += Messages.getString("MXMLEditor.Size800x600") + ";";
			}
			else
			{
				savedSizes += Messages.getString("MXMLEditor.Size400x300") + ";";
				savedSizes += Messages.getString("MXMLEditor.Size300x200") + ";";
			}
			loadAppSizeTable(savedSizes);
			
			writeAppSizeTable();
		}
		else
		{
			loadAppSizeTable(savedSizes); 
		}
	}

	/**
	 * Items end up as: index 0 the default entry, 1..n the saved sizes, last the custom-size
	 * entry; "A;B" gives [default, A, B, custom].
	 */
	private void loadAppSizeTable(String sizeList)
	{
		myCombo.removeAll();
	    
		// Applications, or components whose width and height are both percentages, lead with
		// fit-to-window. Components with any fixed dimension lead with same-as-component; all
		// others lead with fit-to-content.
		if (myViewSizes.equals(PREF_APP_VIEW_SIZES) || bUseFitToWindowOpt)
			myCombo.add(Messages.getString("MXMLEditor.FitToWindow"));
		else if (bUseFixedSizesOpt)
			myCombo.add(Messages.getString("MXMLEditor.SameAsComponent"));
		else
			myCombo.add(Messages.getString("MXMLEditor.FitToContent"));
		
		String[] sizes = sizeList.split(";"); //$NON-NLS-1$
		
	    // "".split(";") yields one empty string, so this check keeps an empty item out of the
	    // list.
	    if (sizeList.length() > 0)
	    	for (int cnt = 0; cnt < sizes.length; cnt++)
	    		myCombo.add(sizes[cnt]);
	    
	    myCombo.add(Messages.getString("MXMLEditor.CustomSize")); //$NON-NLS-1$		
	}
	
	/**
	 * Stores only the entries between the first and last items, joined without a trailing
	 * separator: items [default, A, B, custom] save "A;B".
	 */
	private void writeAppSizeTable()
	{
		String appSizesStr = "";
		
		String[] items = myCombo.getItems();
		
		for (int cnt = 1; cnt < items.length-1; cnt++)
		{
			appSizesStr += myCombo.getItem(cnt);
			if (cnt < items.length-2)
				appSizesStr += ";";
		}
    	MXMLPlugin.getDefault().getPluginPreferences().setValue(myViewSizes, appSizesStr);
	}
	
    private void createLabel(Composite parent, int style, String labelText)
    {
    	if (myLabel == null)
    	{
	    	myLabel = new Label(parent, style);
	    	myLabel.setText(labelText);
	    	
	    	GridData dvSizeItemData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
	    	myLabel.setLayoutData(dvSizeItemData);
	
			// The fixed label means the design view uses no fixed size.
			myDesignEditor.setDVComboSize(-1, -1);
    	}
    }	
    
	@Override
	public void setVisible(boolean bVisible)
	{
		// Shows whichever widget the current model state calls for; the label is built lazily if
		// it does not exist yet.
		if (shouldShowCombo())
			myCombo.setVisible(bVisible);
		else 
		{
			if (myLabel == null)
			{
				setViewSizeType();
				refreshSizeList();
			}
			
			myLabel.setVisible(bVisible);
		}
		
		myDVSizeComboLabel.setVisible(bVisible);
	}
	
	private void disposeCombo()
	{
		if (myCombo != null)
		{
			myCombo.dispose();
			myCombo = null;
		}
	}
	private void disposeLabel()
	{
		if (myLabel != null)
		{
			myLabel.dispose();
			myLabel = null;
		}
	}
	
	public Widget getWidget()
	{
		if (shouldShowCombo())
			return myCombo;
		else return myLabel;
	}
	
	/**
	 * Return true if the combo should be shown, based on the root item's type
	 * and its width and height properties. Also sets the fixed size and
	 * fit to window options for components.
	 */
	private boolean shouldShowCombo()
	{
		// With no root there is no combo and no label is created here.
		IMXMLItem rootItem = myModel.getRoot();
		
		if(rootItem == null)
			return false;
		
		boolean bShowCombo = false;

		boolean bFixedWidth = false;
		boolean bFixedHeight = false;
		boolean bPercentWidth = false;
		boolean bPercentHeight = false;
		
		for (IMXMLItem child : rootItem.getChildren())
		{
			if (child instanceof IProperty)
			{
				IProperty property = (IProperty) child;
				
				String propName = property.getName().getName();
				String propValue = property.getStringValue(); 
				
				if (propName.equals("width"))
				{
					if (MXMLUtils.isPercent(propValue))	bPercentWidth = true;
					// A value counts as fixed only if it is non-empty, not a percentage and parses
					// as a float: "500" is fixed, "100%" is percent, and a binding such as "{w}"
					// is neither.
					if (propValue.length() > 0 && !MXMLUtils.isPercent(propValue))
					{
						try
						{
							Float.parseFloat(propValue);
							bFixedWidth = true;
						}
						catch (Exception e)
						{
						}
					}
				}
				if (propName.equals("height"))
				{
					if (MXMLUtils.isPercent(propValue))	bPercentHeight = true;
					if (propValue.length() > 0 && !MXMLUtils.isPercent(propValue))
					{
						try
						{
							Float.parseFloat(propValue);
							bFixedHeight = true;
						}
						catch (Exception e)
						{
						}
					}
				}				
			}
		}

		boolean bApp = rootItem.isInstanceOf("mx.core.Application");
		
		// Components always get the combo. Applications get it unless both width and height are
		// fixed, since a fully fixed application has only one meaningful size.
		if (!bApp)
		{
			bShowCombo = true;
			if (bFixedHeight || bFixedWidth)
				bUseFixedSizesOpt = true;
			if (bPercentHeight && bPercentWidth)
				bUseFitToWindowOpt = true;
		}
		else 
		{
			if (!bFixedHeight || !bFixedWidth)
				bShowCombo = true;
		}
		
		return bShowCombo;
	}
	
	/**
	 * Rebuilds the combo, or replaces it with the label; the label path applies only under the
	 * application key.
	 */
	private void refreshSizeList()
	{
		bUseFixedSizesOpt = false;
		bUseFitToWindowOpt = false;
		
		if (shouldShowCombo())
		{
			disposeLabel();
			
			// Save the old selection
			int idx = 0;
			// The prior selection index is kept across the reload, except when a fixed-size
			// component forces entry 0.
			if (myCombo != null)
				idx = myCombo.getSelectionIndex();
			
			createCombo(DesignViewSizeControl.this, SWT.READ_ONLY);
			
			if (bUseFixedSizesOpt)
			{
				myDesignEditor.setDVComboSize(-1, -1);
				myCombo.select(0);
			}
			else
			{
				myCombo.select(idx);
			}
		}
		else if (myViewSizes.equals(PREF_APP_VIEW_SIZES))
		{
			disposeCombo();
			String labelText = Messages.getString("MXMLEditor.SameAsApplication");
			createLabel(DesignViewSizeControl.this, myStyle, labelText);
		}
		// Relayout is needed because a widget may have been disposed or created.
		getParent().layout();
	}
	
	private void doSelection()
	{
		int idx = myCombo.getSelectionIndex();
		
		// The last item is the custom-size entry, so choosing it opens the dialog instead of
		// applying a size.
		if (myCombo.getItemCount() == idx+1)
		{
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			// Subtracting one turns the combo index into an index into the saved-size list.
			DesignViewCustomSizeDialog dialog = new DesignViewCustomSizeDialog(shell, myViewSizes, oldIdx-1);
			if (dialog.open() == IDialogConstants.OK_ID)
			{
				String savedSizes = MXMLPlugin.getDefault().getPluginPreferences().getString(myViewSizes);
				loadAppSizeTable(savedSizes);
				if (savedSizes.length() == 0)
				{
					myCombo.select(0);
					idx = 0;
				}
				else
				{
					// The dialog's index is into the saved-size list, so adding one skips the
					// leading default entry.
					myCombo.select(dialog.lastIdx+1);
					idx = dialog.lastIdx+1;
				}
			}
			else
			{
				String savedSizes = MXMLPlugin.getDefault().getPluginPreferences().getString(myViewSizes);
				loadAppSizeTable(savedSizes);

				myCombo.select(oldIdx);
				idx = oldIdx;
			}
		}

		// Entry 0 is the default entry and maps to no fixed size; any other item is parsed as "W x
		// H".
		if (idx == 0)
			myDesignEditor.setDVComboSize(-1, -1);
		else {
			setDVComboSize(myCombo.getItem(idx));
		}

		myDesignEditor.getMXMLEditor().saveViewSizeForFile();
	    
	    // Remembered so a later cancelled dialog can restore this choice.
	    oldIdx = idx;
	}
	
	/**
	 * Set the design size combo
	 * @param sizeText
	 */
	public void setDVComboSize(String sizeText)
	{
		// Unparseable text yields -1, -1, so the design editor receives no fixed size.
		float[] sizes = getSizes(sizeText);

		// Set the size
		myDesignEditor.setDVComboSize(sizes[0], sizes[1]);
		
		if (myCombo != null)
		{
			// Figure out which index should be selected
			int selectIndex = getDefaultSetting();
			// When no item matches the text, the selection falls back to getDefaultSetting.
			if (sizeText.length() > 0)
			{
				for (int cnt = 0; cnt < myCombo.getItemCount(); cnt++)
				{
					if (myCombo.getItem(cnt).equals(sizeText))
					{
						selectIndex = cnt;
						break;
					}
				}
			}
			myCombo.select(selectIndex);
		}		
	}
	
	/**
	 * Returns 1, the first saved size, only when the root component sets neither width nor height
	 * and its class is a Container but not an Application; otherwise 0. The check runs while
	 * holding the CMFactory lock.
	 */
	public int getDefaultSetting()
	{
		int defaultIndex = 0;
		
		IMXMLItem rootItem = myModel.getRoot();
		IClassDefinition tagClass = null;
		
		synchronized(CMFactory.getLockObject())
		{
			if (rootItem instanceof IComponentInstance)
			{
				IProperty width = ((IComponentInstance) rootItem).getProperty("width");
				IProperty height = ((IComponentInstance) rootItem).getProperty("height");
				if (width == null && height == null)
				{
					tagClass = ((IComponentInstance) rootItem).getCodeModelClass();
				}
			}
			
			if (tagClass != null && !tagClass.isInstanceOf("mx.core.Application", DesignModelManager.getCompilerProject(rootItem)) && tagClass.isInstanceOf("mx.core.Container", DesignModelManager.getCompilerProject(rootItem)) )
				defaultIndex = 1; 
		}
		return defaultIndex;
	}
	
	/**
	 * Get the size from the combo
	 * @return a string containing the design size from the combo
	 */
	public String getDVComboSize()
	{
		String sizeText = "";
		
		if (myCombo != null)
		{
			int idx = myCombo.getSelectionIndex();
			
			// Returns an empty string when nothing is selected or no combo exists.
			if (idx != -1)
				 sizeText = myCombo.getItem(idx);
		}
		return sizeText;
	}	
	
	public float[] getSizes(String sizeText)
	{
		float[] sizes = new float[2];
		
		// A null argument means the combo's current selection is parsed.
		if (sizeText == null) sizeText = getDVComboSize();
		
		String[] dims = sizeText.split(" x ");
		
		// Text without " x " splits into one piece and yields -1, -1; "1024 x 768" gives {1024,
		// 768}.
		if (dims[0].equals("") || dims.length <= 1)
		{
			sizes[0] = -1;
			sizes[1] = -1;
		}
		else 
		{
			sizes[0] = Float.parseFloat(dims[0]);
			sizes[1] = Float.parseFloat(dims[1]);
		}
		
		return sizes;

	}

}
