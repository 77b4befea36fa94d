/*
 * Shows the license entries reported by ASNBridge in a list, each with a status icon and label. It
 * lets the user type a serial number for a trial entry and validates it on every key release.
 * Selecting a row fills the text field from ASNBridge, and the field is enabled only for trial
 * products; fStopCheck keeps the key listener idle while that fill runs. A successful validation
 * disables the field and enables OK. If the product was expired when the dialog area was built and
 * no longer is, fRestart is set: OK then restarts the workbench, the extra button acts as a cancel
 * that removes the license, and closing the shell directly is ignored.
 */
package com.adobe.flexbuilder.ui.asn;

import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.asn.AbstractFlexLicenseServiceImpl;
import com.adobe.flexbuilder.project.asn.FlexProduct;
import com.adobe.flexbuilder.ui.UIPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * Dialog to capture the FlexBuilder Serial Number
 * 
 *
 */
public final class SerialNumberDialog extends ListDialog
{
    /**
     * Ignores its input element and returns whatever ASNBridge reports at fetch time, so each
     * refresh shows the bridge's current license state; the empty-string input set in the
     * constructor only gives the viewer something to pass in.
     */
    private final class SerialNumberContentProvider implements IStructuredContentProvider
    {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose()
        {
            
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
        {
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements( Object inputElement )
        {
            
            return ASNBridge.getDefault().getElements();
        }        
    }
    
    
    /**
     * Label provider that chooses the status icon and text for each license entry
     */
    private final class SerialNumberLabelProvider implements ILabelProvider
    {
        /**
         * 
         */
        SerialNumberLabelProvider()
        {
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage( Object element )
        {            
            // Only a valid, unexpired license gets a positive icon: the trial image for trials,
            // the check image otherwise. Anything else, including elements that are not license
            // entries, falls through to the yield image.
            if( element instanceof AbstractFlexLicenseServiceImpl && ((AbstractFlexLicenseServiceImpl)element).isValid() && !((AbstractFlexLicenseServiceImpl)element).isExpired() )
            {
                if( ((AbstractFlexLicenseServiceImpl)element).isTrial() )                
                    return UIPlugin.getDefault().getImageRegistry().get( "trial" );               
                else
                    return UIPlugin.getDefault().getImageRegistry().get( "check" );
            }
            else 
            {
                return UIPlugin.getDefault().getImageRegistry().get( "yield" );                                    
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        public String getText( Object element )
        {
            // Elements that are not license entries get an empty label.
            String elementStr = "";
            if( element instanceof AbstractFlexLicenseServiceImpl)
            {
                // The label starts as the entry's toString plus its edition; only trial entries
                // get a suffix after that.
                elementStr += ((AbstractFlexLicenseServiceImpl)element).toString() + " - " + ((AbstractFlexLicenseServiceImpl)element).getEdition();
                FlexProduct product = ((AbstractFlexLicenseServiceImpl)element).getFlexProduct();
                
                if( ((AbstractFlexLicenseServiceImpl)element).isTrial() )
                {
                    long daysLeft = ((AbstractFlexLicenseServiceImpl)element).getEvalDaysLeft();
                    // The one-day test runs before the expired test, so a FLEXBUILDER trial with
                    // exactly one day left gets the singular message whichever way isExpired
                    // answers. Other products never show a day count, only the expired suffix when
                    // it applies. Example: a FLEXBUILDER trial with 12 days left that is not
                    // expired gets " (" + the daysleft message formatted with 12 + ")". The long
                    // day count is narrowed to int for the message argument.
                    if( daysLeft == 1 && product == FlexProduct.FLEXBUILDER )
                        elementStr += " (" + MessageFormat.format( Messages.getString( "SerialNumberDialog.dayleft" ), new Integer[] { new Integer( (int)daysLeft) } ) + ")";
                    else if( ((AbstractFlexLicenseServiceImpl)element).isExpired() )
                        elementStr += Messages.getString( "SerialNumberDialog.expired4" );
                    else if ( product == FlexProduct.FLEXBUILDER )
                        elementStr += " (" + MessageFormat.format( Messages.getString( "SerialNumberDialog.daysleft" ), new Integer[] { new Integer( (int)daysLeft) } ) + ")";
                }
            }
            return elementStr;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void addListener( ILabelProviderListener listener )
        {
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
         */
        public void dispose()
        {

        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
         */
        public boolean isLabelProperty( Object element, String property )
        {
            // Returning false means no property change triggers a relabel; labels change only when
            // the viewer refreshes its elements.
            return false;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void removeListener( ILabelProviderListener listener )
        {
        }        
    }
    
    /**
     * Serial entry field; created disabled and enabled only when a trial product is selected.
     */
    private Text fInput;
    /**
     * Status line that shows the valid or invalid text.
     */
    private Label fMessage;
    /**
     * Makes the key listener return early while the selection listener rewrites fInput; it is
     * reset in a finally block so an exception there cannot leave validation switched off.
     */
    private boolean fStopCheck = false;
    /**
     * Expiry state captured once when the dialog area is built and compared with the live state
     * after a successful validation to decide whether a restart is needed.
     */
    private boolean fIsExpired = false;
    
    /**
     * Creates a new <code>SerialNumberDialog</code>
     * 
     */
    public SerialNumberDialog( Shell parent )
    {
        super( parent );
        // There is no Cancel button; the extra button added in createButtonsForButtonBar takes
        // that role only once a restart is pending.
        setAddCancelButton( false );         
        setLabelProvider( new SerialNumberLabelProvider() );
        setContentProvider( new SerialNumberContentProvider() );        
        setTitle( Messages.getString( "SerialNumberDialog.0" ) );
        setMessage( Messages.getString( "SerialNumberDialog.1" ) );
        setInput( "" ); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected org.eclipse.swt.widgets.Control createDialogArea( org.eclipse.swt.widgets.Composite parent )
    {               
        // Read before any validation can change the license, so it records the state the dialog
        // opened with.
        fIsExpired = ASNBridge.getDefault().isFlexBuilderExpired();                
        // The superclass builds the table viewer; the listener and controls below need it and are
        // added to the composite it returns.
        Control control = super.createDialogArea( parent );        
        getTableViewer().addSelectionChangedListener( new ISelectionChangedListener(){
            
            public void selectionChanged( org.eclipse.jface.viewers.SelectionChangedEvent event )
            {        
                if( event.getSelection() != null )
                {
                    ISelection selection = getTableViewer().getSelection();
                    if( selection instanceof StructuredSelection ){
                        // The first selected entry decides which product the text field refers to.
                        FlexProduct product = ((AbstractFlexLicenseServiceImpl)((StructuredSelection)selection).getFirstElement()).getFlexProduct();                                        
                        try {                            
                            fStopCheck = true;
                            if( ASNBridge.getDefault().isTrial( product ) )
                            {
                                fInput.setEnabled(true);
                                String sn = ASNBridge.getDefault().getSerialNumber( product, false );
                                // For a trial product, the field is prefilled only when the serial
                                // returned with false is non-empty and is neither of the two fixed
                                // strings; the value shown is the one returned with true.
                                // Otherwise the field is cleared so the user can type a new
                                // serial.
                                if( sn != null && sn.length()> 0 && !sn.equals("8-1281-1821-8") && !sn.equals("999-999-999-999") )
                                    fInput.setText(ASNBridge.getDefault().getSerialNumber( product, true ));
                                else
                                    fInput.setText("");
                                fInput.setFocus();
                                
                                fMessage.setText("");
                            }
                            else
                            {
                                // Non-trial products show their serial read-only and are reported
                                // valid straight away.
                                fInput.setText(ASNBridge.getDefault().getSerialNumber( product, true ));
                                fInput.setEnabled(false);
                                fMessage.setText(Messages.getString( "SerialNumberDialog.Valid" ));
                            }
                        } finally {
                            fStopCheck = false;
                        }
                        
                    }
                }
            }
        });
        
        // Controls are appended below the table in creation order: the prompt label, then the
        // field, then the message label.
        Label inputMsg = new Label((org.eclipse.swt.widgets.Composite)control, SWT.NONE);
        inputMsg.setText(Messages.getString( "SerialNumberDialog.3" ));
        
        fInput = new Text((org.eclipse.swt.widgets.Composite)control, SWT.BORDER);
        fInput.setEnabled(false);
        fInput.setVisible(true);
        fInput.addKeyListener(new KeyAdapter() {        
            public void keyReleased( KeyEvent e )
            {            
                if( fStopCheck )
                    return;
                
                // Dashes are stripped before validation, so "1234-5678" and "12345678" are checked
                // the same way.
                String sn = fInput.getText().replaceAll("-", "");
                
                ISelection selection = getTableViewer().getSelection();
                if( selection instanceof StructuredSelection )
                {
                    FlexProduct product = ((AbstractFlexLicenseServiceImpl)((StructuredSelection)selection).getFirstElement()).getFlexProduct();
                    // Validation runs on every key release, so the message flips between valid and
                    // invalid as the user types.
                    if( ASNBridge.getDefault().validate( product, sn ) )
                    {
                        getButton( IDialogConstants.OK_ID ).setEnabled( true );      
                        // Installing a fresh content provider makes the viewer fetch its elements
                        // from ASNBridge again, so the icons and labels reflect the newly accepted
                        // license.
                        getTableViewer().setContentProvider( new SerialNumberContentProvider() );        
                        fInput.setEnabled(false);
                        fMessage.setText(Messages.getString( "SerialNumberDialog.Valid" ));
                        // A restart is needed only when the dialog opened with an expired product
                        // and the bridge now reports it as unexpired. OK is then relabelled as
                        // restart and the purchase button as cancel.
                        if( ! ASNBridge.getDefault().isFlexBuilderExpired() && fIsExpired ){
                            fRestart = true;
                            getButton( IDialogConstants.OK_ID ).setText(Messages.getString( "ActivationDialog.Restart" ));                            
                            getButton( PURCHASE_ID ).setText(IDialogConstants.CANCEL_LABEL);
                        }                            
                    }
                    else{
                        // An invalid entry only changes the message; the field stays enabled so
                        // the user can keep typing.
                        fMessage.setText(Messages.getString( "SerialNumberDialog.InValid" ));
                    }
                }
            }
        });
        
        fMessage = new Label((org.eclipse.swt.widgets.Composite)control, SWT.NONE);
        // The message label and the field both stretch horizontally with the dialog.
        fMessage.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        fInput.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
               
        return control;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected org.eclipse.swt.widgets.Control createContents( Composite parent ){
        // Attaches the help context to the parent before the superclass builds the contents.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.SerialNumberDialog");
        return super.createContents( parent );
    }
    
    // Opens the purchase page; turns into a cancel button once a restart is pending
    private static final int PURCHASE_ID = 101;
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IconAndMessageDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar( Composite parent )
    {        
       super.createButtonsForButtonBar( parent );
       // Added after the superclass's OK button and not as the default button.
       createButton( parent, PURCHASE_ID, Messages.getString( "ActivationDialog.7" ), false );
    }  
        
    /**
     * Set only when a successful validation clears the expiry the dialog opened with; it changes
     * what both buttons do and blocks closing the shell from its frame.
     */
    private boolean fRestart = false;
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId) 
    {     
        // Behaves as a cancel once a restart is pending; otherwise it opens the purchase page and
        // the dialog stays open, because the superclass does nothing for this id.
        if( buttonId == PURCHASE_ID )
        {            
            if( fRestart )
            {
                // Removes the license and closes the dialog without restarting.
                ASNBridge.getDefault().removeFlexBuilderLicense();
                close();
            }            
            else
            {                
                // Opens the purchase page in the system's external browser.
                IWorkbenchBrowserSupport browser = UIPlugin.getDefault().getWorkbench().getBrowserSupport();    
                try {
                    browser.getExternalBrowser().openURL( new URL( "http://www.adobe.com/go/flex2_purchase_button" ) );
                } 
                catch( PartInitException e1 ) {
                }
                catch( MalformedURLException e1 ) {
                }
            }
        } 
        else if( buttonId == IDialogConstants.OK_ID )
        {  
            // The restart is queued with asyncExec so that super.buttonPressed can first close the
            // dialog; the restart then runs on a later pass of the event loop.
            if( fRestart )
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
    
                    public void run()
                    {
                        PlatformUI.getWorkbench().restart();
                    }                
                });
        }
        // For OK the superclass closes the dialog; for PURCHASE_ID it does nothing further.
        super.buttonPressed( buttonId );
    }    
    
    protected void handleShellCloseEvent() {
        // While a restart is pending, the window's close control does nothing, so the user must
        // pick restart or cancel.
        if (!fRestart) super.handleShellCloseEvent();
    }

}
