/*
 * Inserts a component and optionally gives it a width and height typed into a dialog, then selects
 * the new tag. The dialog's fields are DefaultingText wrappers that show a gray placeholder while
 * empty and report it as an empty string. An untouched field therefore leads to no size property
 * at all. Entries are prefilled from per-component plugin preferences saved on OK. With nothing
 * stored, a few mx box containers get 100% along their main axis. Without the dialog the component
 * is inserted with no size properties.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.text.MessageFormat;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

// this inserter might be better called SizeInserter, it
// can insert width or height or both.
public class SizedContainerInserter implements IComponentInserter
{		
	public SizedContainerInserter()
	{
	}
	
	/**
	 * Cancel inserts nothing. The no-dialog path passes null sizes, which the private overload
	 * treats like empty strings.
	 */
	public void insertComponent( IComponentInsertionManager componentInsertionManager, IComponentInsertParams params, boolean showDialog )
	{
		if ( showDialog )
		{
			SizedContainerInserterDialog dialog = new SizedContainerInserterDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), params.getComponent() );
			if ( dialog.open() == Window.OK )
			{
				insertComponent( componentInsertionManager, params, dialog.getWidth(), dialog.getHeight() );
			}
		}
		else
		{
			insertComponent( componentInsertionManager, params, null, null );
		}
	}

	
	/**
	 * Null or empty sizes are skipped, so the tag keeps whatever size the insertion manager gave
	 * it, and any other text such as 100% or 150 is written as-is. The edits share one batch
	 * closed in finally, and read-only failures are dropped while others are logged.
	 */
	private void insertComponent( IComponentInsertionManager componentInsertionManager, IComponentInsertParams params, String width, String height )
	{
		IMXMLModel model = params.getModel();
		IComponentInstance tag = null;

		model.beginEditBatch();

		try
		{
			tag = componentInsertionManager.doBaseTagInsert( params );

			if ( tag != null )
			{
				if ( width != null && !width.equals( "" ) )
				{
					tag.setProperty( "width", width );
				}

				if ( height != null && !height.equals( "" ) )
				{
					tag.setProperty( "height", height );
				}

				model.getSelectionProvider().setSelection( new DesignModelSelection( tag ) );
			}
		}
		catch ( ModelEditException ex )
		{
			if ( !ex.isReadOnly() )
			{
				MXMLPlugin.log( "SizedContainerInserter.insertComponent ", ex ); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}
		finally
		{
			model.endEditBatch();
		}
	}

	/**
	 * Wraps a Text so that an empty value shows defaultString in gray instead of a blank field.
	 * isValueEmpty holds the real state: while it is true the visible text is only a placeholder
	 * and getText returns "".
	 */
	private class DefaultingText
	{
		private Text textControl;
		private boolean isValueEmpty = true;
		private Color grayColor;
		private Color origColor;
		private String defaultString;
		
		public DefaultingText( Composite parent, int style, String defaultString )
		{
			this.defaultString = defaultString;
			this.textControl = new Text( parent, style );
			textControl.addKeyListener( new KeyListener()
			{
				public void keyPressed( KeyEvent e )
				{
					// The first key press while the placeholder is showing clears it and restores
					// the normal color. From then on the field holds real input.
					if ( isValueEmpty )
					{
						textControl.setText( "" );
						textControl.setForeground( origColor );
						isValueEmpty = false;
					}
					
				}
				public void keyReleased( KeyEvent e )
				{
				}
			});
			
			textControl.addFocusListener( new FocusListener()
			{
				public void focusGained( FocusEvent e )
				{
					textControl.selectAll();
				}

				public void focusLost( FocusEvent e )
				{
					// On leaving the field, an empty entry goes back to placeholder state. So does
					// an entry equal to the placeholder wording, so typing that wording by hand
					// still counts as no value.
					if ( textControl.getText().equals( "" ) || textControl.getText().equals ( defaultString ) )
					{
						showEmptyValue( true );
					}
					else
					{
						showEmptyValue( false );
					}
				}
			});
			
			// origColor and grayColor must exist before setText below, because showEmptyValue uses
			// both.
			this.origColor = textControl.getForeground();
			this.grayColor = new Color( textControl.getShell().getDisplay(), 0x99, 0x99, 0x99);
			
			setText( "" );
		}
		
		/**
		 * The original color is restored before the control is disposed. grayColor is disposed
		 * here because a Color created with new is a system resource owned by this object.
		 */
		public void dispose()
		{
			textControl.setForeground( origColor );
			textControl.dispose();
			grayColor.dispose();
		}
		
		public Text getControl()
		{
			return textControl;
		}
		
		public String getText()
		{
			if ( isValueEmpty )
			{
				return "";
			}
			
			return textControl.getText();
		}
		
		/**
		 * An empty value shows the placeholder and anything else is shown in the normal color. A
		 * stored empty preference therefore comes back as the placeholder.
		 */
		public void setText( String value )
		{
			if ( value.equals( "" ))
			{
				showEmptyValue( true );
			}
			else
			{
				showEmptyValue( false );
				textControl.setText( value );
			}
		}
		
		private void showEmptyValue( boolean show )
		{
			isValueEmpty = show;
			if ( show )
			{
				textControl.setForeground( grayColor );
				textControl.setText( defaultString );
			}
			else
			{
				textControl.setForeground( origColor );
			}
		}		
	}

	/**
	 * Works like the Scroller dialog but uses two DefaultingText fields. width and height stay
	 * null until okPressed.
	 */
	private class SizedContainerInserterDialog extends Dialog
	{
		private static final String PREF_PREFIX = "SizedContainerInserter"; //$NON-NLS-1$
		private static final String PREF_SUFFIX_WIDTH = "width"; //$NON-NLS-1$	
		private static final String PREF_SUFFIX_HEIGHT = "height"; //$NON-NLS-1$	
			

		private String width;
		private String height;	
		private IComponentDescriptor component;
		private DefaultingText widthText;
		private DefaultingText heightText;
		
		private String valuesStoredPref;
		private String widthPref;
		private String heightPref;
		
		public SizedContainerInserterDialog(Shell parent, IComponentDescriptor component) {
			super(parent);
			this.component = component;
		}
		
		@Override
		protected Control createDialogArea(Composite parent)
		{
			Composite container = (Composite)super.createDialogArea(parent);
		    GridLayout gridLayout = new GridLayout();
		    gridLayout.marginHeight = 10;
		    gridLayout.marginWidth = 10;
		    gridLayout.numColumns = 2;
		    container.setLayout(gridLayout);

		    Label widthLabel = new Label(container, SWT.NONE);
		    widthLabel.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_END));
		    widthLabel.setText(Messages.getString("SizedContainerInserter.WidthLabel")); //$NON-NLS-1$
		    
		    String defaultString = Messages.getString("SizedContainerInserter.FitToContent");
		    widthText = new DefaultingText( container, SWT.BORDER, defaultString );
		    GridData rowTextLayout = new GridData(GridData.FILL_HORIZONTAL);
		    widthText.getControl().setLayoutData(rowTextLayout);
		    
		    Label heightLabel = new Label(container, SWT.NONE);
		    heightLabel.setText(Messages.getString("SizedContainerInserter.HeightLabel")); //$NON-NLS-1$
		    
		    heightText = new DefaultingText( container, SWT.BORDER, defaultString );
		    GridData colTextLayout = new GridData(GridData.FILL_HORIZONTAL);
		    heightText.getControl().setLayoutData( colTextLayout );    
		    
		    // Check if anything is stored in preferences.
			String componentName = component.getFullyQualifiedClassName();
			// Only mx components get the built-in defaults below, and only when nothing is stored
			// for them.
			boolean isMXComponent = componentName.startsWith( "mx." );
			valuesStoredPref = PREF_PREFIX + "."+componentName; //$NON-NLS-1$
			widthPref = valuesStoredPref + "." + PREF_SUFFIX_WIDTH; //$NON-NLS-1$
			heightPref = valuesStoredPref + "." + PREF_SUFFIX_HEIGHT; //$NON-NLS-1$
			
			Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
			boolean valuesStored = prefs.contains(valuesStoredPref);
			// Stored values take precedence. Otherwise mx.containers.HBox opens with width 100%
			// and the height placeholder, VBox opens the other way round, and any other component
			// opens with both placeholders.
			if (valuesStored)
			{
				widthText.setText(prefs.getString(widthPref));
				heightText.setText(prefs.getString(heightPref));
			}
			else if ( isMXComponent )
			{
				if ( componentName.equals( "mx.containers.HBox" ) ||
				     componentName.equals( "mx.containers.HDividedBox" ) )
				{
					widthText.setText( "100%" );
				}
				else if ( componentName.equals( "mx.containers.VBox" ) ||
						  componentName.equals( "mx.containers.VDividedBox" ) )
				{
					heightText.setText( "100%" );
				}
			}
			
			widthText.getControl().setFocus();
		    return container;
		}
		
		protected void createButtonsForButtonBar(Composite parent)
		{
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
		
		@Override
		protected void configureShell(Shell newShell)
		{
			super.configureShell(newShell);
			newShell.setText( MessageFormat.format( Messages.getString("SizedContainerInserter.Title"), component .toString()));
		}
	    
		public String getWidth() { return width; }
	    public String getHeight() { return height; };
	    
	    /**
	     * A field still in placeholder state yields "", and that empty string is both stored in
	     * preferences and returned to insertComponent, where it means no property. The values are
	     * read before dispose() removes the controls.
	     */
	    protected void okPressed(){
	    	width = widthText.getText();
		    height = heightText.getText();
		    
			Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
			prefs.setValue(valuesStoredPref, true);
			prefs.setValue(widthPref, width);
			prefs.setValue(heightPref, height);
				    
		    dispose();
		    super.okPressed();
	    }
	    
	    
	    private void dispose(){
	    	widthText.dispose();
	    	heightText.dispose();
	    }
	}

}
