/*
 * A two-column label-and-combo control that lists the view states of the editor's active MXML
 * document and drives which state the editor visualizes. The list is rebuilt from the class
 * bridge's states at construction, whenever the editor reports that typing is done, and on
 * checkVisibility. Picking an item sets or clears the editor's visualized state. Reading the
 * states and applying a selection both happen under the code-model lock. An optional blank first
 * item stands for no state, and the whole control hides when the bridge is not an MXML 4 bridge or
 * the list is empty.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.mxml.MXMLClassBridge;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A labeled combo listing the states of the editor's MXML document and
 * selecting the visualized state.
 */
public class EditorStatesCombo extends Composite implements IDoneTypingListener
{
    /**
     * Fields are assigned and the typing listener registered before init, because init builds the
     * label and runs the first refresh, which reads _labelText, _blankItemText and _editor.
     */
    public EditorStatesCombo( Composite parent, MXMLCodeEditor editor,
                                       String labelText, String blankItemText, int style )
	{
        super( parent, SWT.NONE );
		_labelText = labelText;
        _blankItemText = blankItemText;
		_editor = editor;

        _editor.addDoneTypingListener(this);
		init( style );
	}

    public void doneTyping(IFlexDocument document)
    {
        refreshStateList(true);
    }

    public Combo getCombo()
    {
        return _combo;
    }
	
	/**
	 * The typing listener is removed first so no refresh can run on disposed widgets; children are
	 * disposed only if still alive before the composite itself is disposed.
	 */
	public void dispose()
	{
        if ( _editor != null )
        {
            _editor.removeDoneTypingListener(this);
        }
		_editor = null;

        if (_label != null && !_label.isDisposed())
        {
            _label.dispose();
        }
        if (_combo != null && !_combo.isDisposed())
        {
            _combo.dispose();
        }
        super.dispose();
	}
	
	/**
	 * With refreshSelection false the caller picks the selection, as init does when a blank item
	 * exists.
	 */
	private void refreshStateList( boolean refreshSelection )
	{
        if (_combo.isDisposed())
            return;
        
        _combo.removeAll();
        
        synchronized( CMFactory.getLockObject() )
        {
            IMXMLDataProvider mdp = (IMXMLDataProvider)_editor.getCurrentActiveDocument();        
            MXMLClassBridge mcBridge = mdp.getClassBridge();    
            if (mcBridge instanceof MXML4ClassBridge)
            {
                setEnabled( true );
                
                IStateDefinitionBase[] items = ((MXML4ClassBridge)mcBridge).getStates(true);
                // The blank item is added only when at least one state exists. Example: states A
                // and B with blank text give items [blank, A, B]. No states gives an empty combo,
                // which hides the control and clears the visualized state.
                if (_blankItemText != null && items.length > 0 )
                {
                    _combo.add( _blankItemText );
                }
                for ( int i=0; i < items.length; i++ )
                {
                    _combo.add( items[i].getBaseName() );
                }
                
                if (refreshSelection) refreshSelection();
                 
                boolean visible = _combo.getItemCount() > 0;
                setVisible( visible );
                if (!visible)
                    _editor.setVisualizedState( null );
            }
            else
            {
                setEnabled( false );                        
                setVisible( false );
            }
        }
	}
	
	/**
	 * Enabling or disabling applies to the combo, the label and the composite together.
	 */
	public void setEnabled( boolean enabled )
	{
		_combo.setEnabled( enabled );
		_label.setEnabled( enabled );
		super.setEnabled( enabled );
	}

    public void checkVisibility()
    {
        refreshStateList( true );
    }

	private void init( int style )
	{
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 1;
		layout.verticalSpacing = 0;
		
		setLayout( layout );
		
		_label = new Label( this, SWT.NONE );
		_label.setText( _labelText );
		GridData gdata = new GridData( SWT.END, SWT.CENTER, true, false );
		_label.setLayoutData( gdata );
		
		_combo = new Combo( this, style );
		gdata = new GridData( SWT.BEGINNING, SWT.CENTER, true, false );
		
		// The combo's width hint is 75 on Windows and 100 on other platforms.
		if (Platform.getOS().equals( Platform.OS_WIN32 ))
			gdata.widthHint = 75;
		else
			gdata.widthHint = 100;
        
		_combo.setLayoutData( gdata );
		
		_combo.addSelectionListener( new SelectionAdapter()
	    {
	    	public void widgetSelected( SelectionEvent event )
	    	{
	            doSelection();
	    	}
	    } );
		
		addDisposeListener( new DisposeListener()
        {
        
            public void widgetDisposed( DisposeEvent event )
            {
                _editor = null;        
            }
        } );

        // With a blank item, index 0 is selected directly, which is the blank whenever states
        // exist. Without one, the selection follows the editor's visualized state.
        if ( _blankItemText != null )
        {
            refreshStateList( false );
            _combo.select( 0 );
        }
        else
        {
            refreshStateList( true );        
        }
    }

	/**
	 * Only an exact, case-sensitive name match changes the selection; an unknown name leaves it as
	 * it was, and null selects index 0.
	 */
	public void setCurrentState( String stateName )
	{
        if (stateName != null)
        {
            String[] items = _combo.getItems();
            for ( int i=0; i < items.length; i++ )
            {   
                if ( stateName.compareTo( items[i] ) == 0 )
                {
                    _combo.select( i );
                    return;
                }
            }
        }
        else
        {
            _combo.select( 0 );
        }
	}

    // Update combo to be selection to reflect the current active state
    private void refreshSelection()
    {
        // Update the currently selected state
        String activeState = _editor.getVisualizedState();
        // A null, empty or unlisted visualized state falls back to index 0, which is the blank
        // item if there is one and otherwise the first state.
        if (activeState == null || activeState.equals( "" ))
        {
            _combo.select( 0 );
        }
        else
        {
            int newIndex = _combo.indexOf( activeState );

            if ( newIndex == -1 )
            {
                _combo.select( 0 );
            }
            else
            {
                _combo.select( newIndex );
            }
        }
    }

	public void setVisible( boolean visible )
	{
		_combo.setVisible( visible );
		_label.setVisible( visible );
		super.setVisible( visible );
	}
	
	private void doSelection()
	{
        synchronized( CMFactory.getLockObject() )
        {
            IMXMLDataProvider mdp = (IMXMLDataProvider)_editor.getCurrentActiveDocument();        
            MXMLClassBridge mcBridge = mdp.getClassBridge();    
            // Nothing happens unless the document uses an MXML 4 bridge; an index of -1, meaning
            // no selection, also leaves the editor unchanged.
            if (mcBridge instanceof MXML4ClassBridge)
            {            
    	        int n = _combo.getSelectionIndex();
                // Index 0 clears the visualized state when it is the blank item.
                if ( n == 0 && _blankItemText != null )
                {
                    _editor.setVisualizedState( null );
                }
                else
                {                
                    if ( n != -1 )
                    {
                        String sel = _combo.getItem( n );
                        // A state whose name equals the blank text is treated like the blank item
                        // and also clears the visualized state.
                        if (_blankItemText != null && sel.compareTo( _blankItemText ) == 0)
                        {
                            _editor.setVisualizedState( null );                        
                        }
                        else
                        {                        
                            _editor.setVisualizedState( sel );
                        }
                    }
                }
            }
        }
	}

	private Label _label;
	private String _labelText;
    private String _blankItemText;
	private Combo  _combo;
	
	/**
	 * Set to null on dispose, both in dispose and in the dispose listener.
	 */
	private MXMLCodeEditor _editor;
}
