/*
 * Builds a composite holding a text field and a folder icon, and reports file paths to registered
 * IFileChangedListener objects. A path reaches listeners by three routes. Pressing Enter in the
 * field sends it, and so does leaving the field with text that differs from what it held at focus
 * gain. Picking a file in the dialog opened by a primary-button press on the icon also sends it.
 * An optional dialog pre-processor replaces the default dialog setup, and an optional
 * post-processor rewrites the picked path before it is shown and sent.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Control to pick files. Includes a dialog button and a text field.
 */
public class FileChooser
{
    private ArrayList<IFileChangedListener> fListeners = new ArrayList<IFileChangedListener>();
    private Text fText;
    private Label fIcon;
    /**
     * Holds the text captured at focus gain. Between focus loss and the next gain it holds the
     * MIN_VALUE string as a marker, so focusLost compares against the value from the start of the
     * current editing session.
     */
    protected String fFocusInValue = String.valueOf( Integer.MIN_VALUE );

    /** optional, post-processes the file path chosen in the dialog */
    private IFilePostProcessor fProcessor;

    /** optional, prepares the dialog before it is opened */
    private IDialogPreProcessor fPreProcessor;

    public FileChooser( Composite parent )
    {
        // The field and icon share this composite, which is what dispose and setLayoutData reach
        // through fText.getParent().
        Composite composite = new Composite( parent, SWT.NONE );
        GridLayout gl = new GridLayout();
        gl.horizontalSpacing = 2;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.makeColumnsEqualWidth = false;
        gl.numColumns = 3;
        gl.marginWidth = 0;
        composite.setLayout( gl );

        fText = FormControlBuilder.createTextField( composite, 1 );
        fText.addKeyListener( new KeyListener()
            {
                public void keyPressed( org.eclipse.swt.events.KeyEvent e )
                {
                    // Enter sends the current text even when it has not changed, and it does not
                    // update fFocusInValue.
                    if ( e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR )
                    {
                        sendFileChanged( fText.getText() );
                    }
                    else if( e.character == 1 )
                    {
                    	// Character code 1 is the control character produced by Ctrl+A, so this
                    	// gives the field a select-all shortcut.
                    	fText.selectAll();
                    }
                }

                public void keyReleased( org.eclipse.swt.events.KeyEvent e )
                {

                }
            } );

        fText.addFocusListener( new FocusListener()
            {
                public void focusLost( FocusEvent e )
                {
                	// Reset so that the first mouse-up after the next focus gain selects all text
                	// again.
                	fIsSelected = false;

                    // Example: focus is gained on "a.png", the user types "b.png" and focus
                    // leaves; the strings differ, so listeners get "b.png". Unchanged text sends
                    // nothing.
                    if ( !fFocusInValue.equals( fText.getText() ) )
                    {
                        sendFileChanged( fText.getText() );
                    }
                    fFocusInValue = String.valueOf( Integer.MIN_VALUE );
                }

                public void focusGained( FocusEvent e )
                {
                    fFocusInValue = fText.getText();
                    fText.selectAll();
                }
            } );

        fText.addMouseListener( new MouseAdapter()
            {
            	public void mouseUp( MouseEvent e )
            	{
            		// Only the first mouse-up after focus selects all text. fIsSelected then stays
            		// true until focus is lost, so later clicks inside the field are left to place
            		// the caret.
            		if(!fIsSelected)
            		{
            			fText.selectAll();
            			fIsSelected = true;
            		}
            	}

            } );

        fIcon = new Label( composite, SWT.NONE );
        fIcon.setImage( FlexImageDatabase.get( "folder_18_18.gif" ) ); //$NON-NLS-1$
        fIcon.setToolTipText( Messages.getString("FileChooser.Browse") ); //$NON-NLS-1$
        fIcon.addMouseListener( new MouseListener()
            {
                public void mouseDoubleClick( MouseEvent e )
                {

                }

                public void mouseDown( MouseEvent e )
                {
                    // Button 1 is the primary button; other buttons do nothing.
                    if ( e.button == 1 )
                    {
                        browseForFile();
                    }
                }

                public void mouseUp( MouseEvent e )
                {

                }
            } );
    }

    /**
     * Sets the control to enabled/disabled.
     */
    public void setEnabled( boolean enabled )
    {
        fText.setEnabled( enabled );
        fIcon.setEnabled( enabled );
    }

    /**
     * Adds a focus listener.
     */
    public void addFocusListener( FocusListener listener )
    {
        fText.addFocusListener( listener );
        fIcon.addFocusListener( listener );
    }

    /**
     * Gives focus to the file chooser.
     */
    public void setFocus()
    {
        fText.setFocus();
    }

    /**
     * Brings up the browse dialog. Starts in the active project's location when no path is set.
     */
    protected void browseForFile()
    {
        FileDialog dialog = new FileDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN );
        String filePath = fText.getText();
        // A pre-processor takes over all dialog setup, so the default filter path and file name
        // below are skipped.
        if ( fPreProcessor != null )
        {
            fPreProcessor.process( dialog, filePath );
        }
        else
        {
            // With an empty field and an active project, the dialog starts in that project's
            // folder on disk. Otherwise the filter path is left to the dialog.
            if ( filePath == null || filePath.length() == 0 )
            {
                IActionScriptProject project = EditorUtility.getActiveActionScriptOrFlexProject();
                if ( project != null )
                {
                    dialog.setFilterPath( project.getProject().getLocation().toOSString() );
                }
            }
            dialog.setFileName( filePath );
        }

        String open = dialog.open();
        // open() returns null when the user cancels, which leaves the field and listeners
        // untouched.
        if ( open != null )
        {
            String locator = open;
            if ( fProcessor != null )
            {
                // Listeners and the field get the post-processed path, not the raw dialog result.
                locator = fProcessor.process( locator );
            }
            fText.setFocus();
            fText.setText( locator );
            sendFileChanged( locator );
        }
    }

    /**
     * Allows for an optional file post-processor (for doing things like converting absolute filesystem paths to relative for flex content, resource paths, etc.)
     */
    public void setFilePostProcessor( IFilePostProcessor proc )
    {
        fProcessor = proc;
    }
    
    protected boolean fIsSelected = false;

    /**
     * Allows for an optional dialog pre-processor (for doing things like forcing relative type paths)
     */
    public void setDialogPreProcessor( IDialogPreProcessor proc )
    {
        fPreProcessor = proc;
    }

    /**
     * Notifies any listeners that the file has changed.
     *
     * @param filePath the new file path.
     */
    protected void sendFileChanged( String filePath )
    {
        // Listeners are called in the order they were added, and one added twice is called twice.
        // Adding or removing listeners from inside fileChanged makes the ArrayList iterator throw
        // ConcurrentModificationException.
        Iterator<IFileChangedListener> it = fListeners.iterator();
        while( it.hasNext() )
        {
            it.next().fileChanged( filePath );
        }
    }

    /**
     * Adds a file change listener.
     */
    public void addFileChangedListener( IFileChangedListener listener )
    {
        fListeners.add( listener );
    }

    /**
     * Removes a file change listener
     */
    public void removeFileChangedListener( IFileChangedListener listener )
    {
        // Removes only the first occurrence of a listener that was added more than once.
        fListeners.remove( listener );
    }

    /**
     * Sets the initial value of the file selector.
     */
    public void setInitialValue( String filePath )
    {
        // Sets the text without notifying listeners, and skips a disposed field.
        if ( !fText.isDisposed() )
        {
            fText.setText( filePath );
        }
    }

    /**
     * Gets the value of the file selector.
     */
    public String getValue()
    {
        return fText.getText();
    }

    public Point computeSize( int wHint, int hHint )
    {
        Point point = fText.computeSize( wHint, hHint );
        Point point2 = fIcon.computeSize( wHint, hHint );

        // Each dimension is the larger of the two widgets' sizes; e.g. a 120x21 field and an 18x18
        // icon give 120x21.
        return new Point( ( ( point.x > point2.x ) ? point.x : point2.x ), ( ( point.y > point2.y ) ? point.y : point2.y ) );
    }

    public void dispose()
    {
        // Disposing the shared composite also disposes both child widgets. The field is checked
        // first because SWT throws when getParent is called on a disposed widget.
        if (!fText.isDisposed())
            fText.getParent().dispose();
        fIcon.dispose();
        fText.dispose();
    }

    public boolean isDisposed()
    {
        return fText.isDisposed();
    }

    public void setToolTipText( String name )
    {
        fText.setToolTipText( name );
    }

    public void setLayoutDataOnField( Object layoutData )
    {
        // Sets layout data on the field inside the composite's grid, whereas setLayoutData targets
        // the surrounding composite within its own parent.
        fText.setLayoutData( layoutData );
    }

    public void setLayoutData( Object data )
    {
        fText.getParent().setLayoutData( data );
    }

    /**
     * Receives the absolute path returned by the dialog and returns the string to show in the
     * field and send to listeners.
     */
    public interface IFilePostProcessor
    {
         String process( String filePath );
    }

    /**
     * Receives the dialog and the field's current text before open() is called.
     */
    public interface IDialogPreProcessor
    {
        void process( FileDialog d, String filePath );
    }
}
