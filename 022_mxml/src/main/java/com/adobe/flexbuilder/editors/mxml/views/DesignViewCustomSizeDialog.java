/*
 * Edits a list of custom "width x height" sizes stored in one plugin preference, whose key is
 * passed in as sizesType. The list is loaded from a semicolon-separated string, so "1024 x 768;800
 * x 600" becomes two rows. Selecting a row copies its numbers into the width and height fields.
 * Key filtering keeps those fields to short digit strings. OK adds any entered pair after range
 * checks and then writes the whole list back to the preference. lastIdx is public and holds the
 * index of the last selected row.
 */
package com.adobe.flexbuilder.editors.mxml.views;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.design.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class DesignViewCustomSizeDialog extends Dialog implements KeyListener 
{
    List fSizeList;
    Button fRemoveDimensions;
    Label fWidthLabel, fHeightLabel;
    Text fWidth,fHeight;     
    /**
     * Preference key that the dialog reads and writes; the constructor replaces this empty
     * default.
     */
    String fSizes = "";
    /**
     * Row index to select: seeded by the constructor, then updated by list selection, removal and
     * addItem. A value of -1 means no row.
     */
    public int lastIdx=0;
    
    public DesignViewCustomSizeDialog(Shell parent, String sizesType, int idx)
    {
        super(parent);
        fSizes=sizesType;
        lastIdx=idx;
    }
    
    /**
     * The content grid has five columns. The list spans four of them with the Remove button in the
     * fifth, and the width label, width field, height label and height field follow on the next
     * row.
     */
    protected Control createDialogArea(Composite parent)
    {
        Composite fContainer = (Composite) super.createDialogArea(parent);
        
        GridLayout mainLayout = new GridLayout();
        mainLayout.marginHeight=10;
        mainLayout.marginWidth=10;
        mainLayout.numColumns=1;
        fContainer.setLayout(mainLayout);   
        
        Composite contentLayout = new Composite(fContainer, SWT.NONE);
        GridLayout gridLayout= new GridLayout();
        gridLayout.marginHeight=10;
        gridLayout.marginWidth=10;
        gridLayout.numColumns=5;
        contentLayout.setLayout(gridLayout);
          
        GridData contentLayoutData = new GridData(SWT.CENTER);
        contentLayout.setLayoutData(contentLayoutData);
                  
        createSizeList(contentLayout);
        createRemoveBtn(contentLayout);

        createWidthControl(contentLayout);
        fWidth.addKeyListener(this);
            
        createHeightControl(contentLayout);          
        // The list is filled only after both text fields exist, because populateSizeList may call
        // syncDimensions, which writes into fWidth and fHeight.
        populateSizeList();        
        fHeight.addKeyListener(this);
        
        return fContainer;
    }

    private void createHeightControl(Composite contentLayout)
    {
        //height of app
        fHeightLabel= new Label(contentLayout, SWT.NONE);
        fHeightLabel.setText(Messages.getString("DesignViewCustomSizeDialog.height")); //$NON-NLS-1$
        
        GridData height = new GridData(SWT.FILL, SWT.CENTER, true, false);
        fHeightLabel.setLayoutData(height);
               
        fHeight= new Text(contentLayout, SWT.BORDER);
        GridData heightData = getTextGridData();
        fHeight.setLayoutData(heightData);
        
        addTextFocusListener(fHeight);
        
    }

    private void createWidthControl(Composite contentLayout)
    {
        //width of app
        fWidthLabel= new Label(contentLayout, SWT.NONE);
        fWidthLabel.setText(Messages.getString("DesignViewCustomSizeDialog.width")); //$NON-NLS-1$
        
        GridData width = new GridData(SWT.FILL, SWT.CENTER, true, false);
        fWidthLabel.setLayoutData(width);
       
        fWidth= new Text(contentLayout, SWT.BORDER);
        
        GridData widthData = getTextGridData();    
        fWidth.setLayoutData(widthData);
        
        addTextFocusListener(fWidth);
    }

    private GridData getTextGridData()
    {
        // Shared by both dimension fields. The width hint of 25 keeps each field narrow, and
        // keyPressed limits what can be typed into them.
        GridData heightData = new GridData();
        heightData.grabExcessHorizontalSpace=true;
        heightData.grabExcessVerticalSpace=true;
        heightData.horizontalSpan=1;
        heightData.horizontalAlignment=GridData.BEGINNING;
        heightData.widthHint=25;
        return heightData;
    }

    private void addTextFocusListener(Text control)
    {
        // Focusing a field clears the list selection and disables Remove, so typed values are
        // treated as a new size rather than an edit of a row.
        control.addFocusListener(new FocusAdapter(){
            public void focusGained(FocusEvent e) 
            {
                fSizeList.setSelection(-1);
                fRemoveDimensions.setEnabled(false);
            }
        });
        
    }

    private void createRemoveBtn(Composite contentLayout)
    {
        fRemoveDimensions = new Button(contentLayout, SWT.NONE);
        fRemoveDimensions.setText(Messages.getString("DesignViewCustomSizeDialog.Remove")); //$NON-NLS-1$
        
        GridData btnGrid= new GridData(GridData.CENTER, SWT.TOP, true, false);
        fRemoveDimensions.setLayoutData(btnGrid);
        fRemoveDimensions.setEnabled(false);
        fRemoveDimensions.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent event)
            {
                
            }                
            public void widgetSelected(SelectionEvent event)
            {
                int selIdx = fSizeList.getSelectionIndex();
                    
                fSizeList.remove(selIdx);
                
                if(fSizeList.getItemCount()>0)
                {
                    // After a removal, the previous row is selected, or the new first row when the
                    // top row went. For example, removing row 2 of four selects row 1, and
                    // removing row 0 selects the new row 0.
                    lastIdx=(selIdx == 0) ? 0 : selIdx-1 ;      
                    fSizeList.select(lastIdx);
                    syncDimensions(lastIdx);
                }
                else
                {
                    // With the list now empty, the fields are cleared, and the line below leaves
                    // Remove disabled.
                    fWidth.setText(""); //$NON-NLS-1$
                    fHeight.setText(""); //$NON-NLS-1$
                }
                
                fRemoveDimensions.setEnabled((fSizeList.getItemCount()>0));
            }                
        });
    }

    private void populateSizeList()
    {
        String str = MXMLPlugin.getDefault().getPluginPreferences().getString(fSizes);
        String[] sizes = str.split(";"); //$NON-NLS-1$
        // An empty preference would split into a single empty string, so it is checked explicitly
        // and the list stays empty.
        if(!str.equals(""))//$NON-NLS-1$
        {
            for(int cnt=0; cnt<sizes.length; cnt++)
                fSizeList.add(sizes[cnt]);
            
            // lastIdx comes from the constructor; -1 selects nothing and skips filling the fields.
            fSizeList.select(lastIdx);
            if(lastIdx > -1)
            syncDimensions(lastIdx);
        }    
    }

    private void createSizeList(Composite contentLayout)
    {
        fSizeList = new List(contentLayout, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.CENTER);
        GridData listData = new GridData();
        listData.grabExcessHorizontalSpace=true;
        listData.grabExcessVerticalSpace=true;
        listData.horizontalSpan=4;
        listData.horizontalAlignment=GridData.FILL;
        listData.heightHint = 77;
        fSizeList.setLayoutData(listData);
        
        fSizeList.addSelectionListener(new SelectionListener(){

            public void widgetDefaultSelected(SelectionEvent event)
            {
                // A default selection, such as a double-click, is handled exactly like a single
                // selection.
                widgetSelected(event);
            }

            public void widgetSelected(SelectionEvent event)
            {
                // getSelectionIndex returns -1 when nothing is selected, which disables Remove and
                // leaves the fields unchanged.
                lastIdx=((List)event.widget).getSelectionIndex();
                fRemoveDimensions.setEnabled(lastIdx > -1);
                if(lastIdx > -1)
                    syncDimensions(lastIdx);
            }
            
        });
    }
    /**
     * 
     * store all variable dimensions so persistance works correctly
     *
     */
    private void writeAppSizeTable()
    {
        // Rebuilds the preference string from the current rows, with ";" between items and none at
        // the end, which is the format populateSizeList splits. Rows "800 x 600" and "640 x 480"
        // give "800 x 600;640 x 480".
        String appSizesStr = ""; //$NON-NLS-1$
        String[] strs=fSizeList.getItems();
        for(int cnt=0; cnt<strs.length; cnt++)
        {
            appSizesStr+=fSizeList.getItem(cnt);
            if(cnt<strs.length-1)
                appSizesStr+= ";"; //$NON-NLS-1$
        }
        // Update SWF Size preference
        MXMLPlugin.getDefault().getPluginPreferences().setValue(fSizes, appSizesStr);
    }
    
   
    /**
     * Create OK and cancel buttons
     */
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.getString("DesignViewCustomSizeDialog.Title")); //$NON-NLS-1$
    }
    /**
     * Filters typing in both dimension fields. Control characters such as backspace always pass.
     * Any other key is blocked once the field already holds more than three characters and nothing
     * is selected; otherwise only digits pass. So "1024" takes no fifth digit unless part of it is
     * selected for replacement.
     */
    public void keyPressed(KeyEvent event)
    {
        if(event.widget instanceof Text) 
        {
            Text tf= (Text) event.widget;
            if (tf.isDisposed())
            {
                return;
            }
            if(tf.getText().length() > 3 &&
                    !Character.isISOControl(event.character) &&
                    tf.getSelectionCount() == 0)
            {
                event.doit = false;
            }
            else
            {
                if (!Character.isDigit(event.character) &&
                        !Character.isISOControl(event.character))
                {
                    event.doit = false;
                }
            }
        }
    }
    public void keyReleased(KeyEvent e)
    {
    
    }
    /**
     * add item to custom app size list
     */
    private boolean addItem()
    {
        boolean retVal = true;
        String str = MXMLPlugin.getDefault().getPluginPreferences().getString(fSizes); 
        // If either field is empty, nothing is added and the method still returns true, so OK
        // closes with the list as edited.
        if(!fWidth.getText().equals("") && !fHeight.getText().equals("")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            if(validateWidthHeight())
            {
                String newDims = fWidth.getText()+" x "; //$NON-NLS-1$
                newDims += fHeight.getText();              
                str+= ";"+newDims; //$NON-NLS-1$
                // Assumes the new size will be appended as the last row; this is replaced below if
                // the same string already exists.
                lastIdx=fSizeList.getItemCount();
                
                int foundIdx=-1;
                // Duplicates are found by exact string match, so entering 800 and 600 again
                // selects the existing "800 x 600" row instead of adding a second.
                for(int cnt=0; cnt<fSizeList.getItemCount(); cnt++)
                {
                    if(fSizeList.getItem(cnt).equals(newDims))
                    {
                       foundIdx=cnt;
                       break;
                    }
                }
                if(foundIdx!=-1)
                    lastIdx=foundIdx;
                else
                    fSizeList.add(newDims);
                
                fSizeList.select(lastIdx);
                fWidth.setText(""); //$NON-NLS-1$
                fHeight.setText(""); //$NON-NLS-1$
                fRemoveDimensions.setEnabled(true);              
            }
            else
            {
                retVal = false;
            }   
        }
        return retVal;
    }
    /**
     * Accepts only values from 1 to 2999 in both fields. An error dialog is shown, then over-range
     * fields are cleared and under-range ones set to 1. The over-range check runs first, so if one
     * field is 5000 and the other 0, only the large one is reported and reset. When both fields
     * are bad, the width field gets focus last.
     */
    private boolean validateWidthHeight()
    {
        boolean bValid = true;
        
        // Pasted text can bypass the key filter; a field that does not parse is treated as too
        // large and cleared.
        int width = parseDimension(fWidth);
        int height = parseDimension(fHeight);
                
        // Check for valid entries
        if(width > 2999 || height > 2999)
        {
            MessageDialog.openError(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                Messages.getString("DesignViewCustomSizeDialog.2"),                    //$NON-NLS-1$
                Messages.getString("DesignViewCustomSizeDialog.3"));                //$NON-NLS-1$                        
            if(height>2999)
            {
                fHeight.setText(""); //$NON-NLS-1$
                fHeight.setFocus();
            }
            if(width>2999)
            {
                fWidth.setText(""); //$NON-NLS-1$
                fWidth.setFocus();
            }
            bValid =  false;
        }
        else if(width < 1 || height < 1)
        {
            MessageDialog.openError(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                Messages.getString("DesignViewCustomSizeDialog.2"),                    //$NON-NLS-1$
                Messages.getString("DesignViewCustomSizeDialog.4"));                //$NON-NLS-1$                        
            if(height<1)
            {
                fHeight.setText("1"); //$NON-NLS-1$
                fHeight.setFocus();
            }
            if(width<1)
            {
                fWidth.setText("1"); //$NON-NLS-1$
                fWidth.setFocus();
            }
            bValid =  false;
        }
        
        return bValid;
    }
    /**
     * Handle okay button
     */
    protected void okPressed()
    {
        // The dialog closes only when addItem succeeds; after a failed validation it stays open
        // with the adjusted fields. The list is written before closing, so removals made in the
        // dialog are saved too.
        if (addItem())
        {
            writeAppSizeTable();
            super.okPressed();
        }
    }
    private int parseDimension(Text field)
    {
        try
        {
            // Text such as "12a", or digits beyond the int range such as "99999999999", fails to
            // parse and yields Integer.MAX_VALUE.
            return Integer.parseInt(field.getText());
        }
        catch (NumberFormatException e)
        {
            return Integer.MAX_VALUE;
        }
    }
    private void syncDimensions(int lastIdx)
    {
        // Rows have the form "W x H". Splitting "800 x 600" on "x" gives "800 " and " 600", which
        // trim to the field values.
        String[] resolution = fSizeList.getItem(lastIdx).split("x"); //$NON-NLS-1$
        fWidth.setText(resolution[0].trim());
        fHeight.setText(resolution[1].trim());
        
        // A row is now shown in the fields, so it can be removed.
        fRemoveDimensions.setEnabled(true);
    }
}
