/*
 * Inserts a Scroller tag with a width and height, nests a viewport group inside it that fills it
 * at 100% both ways, and then selects the scroller. When the caller asks for a dialog,
 * ScrollerInserterDialog collects the size and viewport class. It prefills them from plugin
 * preferences kept per component class and saves the accepted values on OK. Without the dialog the
 * fixed 200 by 200 size and a VGroup viewport are used. All model changes run inside one edit
 * batch that is closed in a finally block.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.ComponentInsertionException;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ScrollerInserter implements IComponentInserter
{
	/**
	 * These defaults are used both by the no-dialog path and by the dialog's first-use prefill.
	 */
	private static final String DEFAULT_WIDTH = "200"; //$NON-NLS-1$
	private static final String DEFAULT_HEIGHT = "200"; //$NON-NLS-1$
	
	public void insertComponent( IComponentInsertionManager inInsertionManager, IComponentInsertParams inParams, boolean inShowDialog ) throws ComponentInsertionException
	{
		String scrollerWidth  = DEFAULT_WIDTH;
		String scrollerHeight = DEFAULT_HEIGHT;
		String viewportClass = "spark.components.VGroup"; //$NON-NLS-1$
		// Cancelling returns before the model is touched, so no edit batch is opened and nothing
		// is inserted.
		if ( inShowDialog )
		{
			ScrollerInserterDialog dialog = new ScrollerInserterDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), inParams.getComponent() );
		    if ( dialog.open() == Window.CANCEL  )
				return;
		    scrollerWidth = dialog.getWidth();
		    scrollerHeight = dialog.getHeight();
		    viewportClass = dialog.getViewportClass();
		}
		
		insertComponent( inInsertionManager, inParams, scrollerWidth, scrollerHeight, viewportClass );
	}
	
	/**
	 * The width and height strings are written exactly as given, with no check for empty text.
	 */
	private void insertComponent( IComponentInsertionManager inInsertionManager, IComponentInsertParams inParams, String inWidth, String inHeight, String inViewportClass )
	{
		IMXMLModel model = inParams.getModel();		
		// The batch groups the scroller, its sizes and its viewport into one model edit.
		// endEditBatch in finally keeps the batch balanced even when an exception escapes.
		model.beginEditBatch();
		try
		{			
			IComponentInstance scrollerTag  = inInsertionManager.doBaseTagInsert( inParams );
			// A null tag means no scroller was created, so sizing, the viewport and the selection
			// are all skipped.
			if ( scrollerTag != null )
			{
				scrollerTag.setProperty( "width", inWidth); //$NON-NLS-1$
				scrollerTag.setProperty( "height", inHeight); //$NON-NLS-1$
				
				// Add the viewport tag.
				XMLName portTagName = model.getNamespaceHelper().getTagForClass(inViewportClass);				
				IComponentInstance portItem = (IComponentInstance)scrollerTag.newPropertyValue("viewport", portTagName, 2); //$NON-NLS-1$
				
				if (portItem != null)
				{
					// Percent sizes make the group fill whatever width and height the scroller was
					// given.
					portItem.setProperty("width", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
					portItem.setProperty("height", "100%"); //$NON-NLS-1$ //$NON-NLS-2$
				}
							 		
				// Set the selection to the newly inserted tag
				model.getSelectionProvider().setSelection( new DesignModelSelection( scrollerTag  ) );				
			}
		}
		catch ( ModelEditException ex )
		{
			// Read-only failures are dropped silently. Any other edit failure is logged and
			// printed, and the insert ends before the selection step.
			if ( !ex.isReadOnly() )
			{
				MXMLPlugin.log( "ScrollerInserter.insertComponent ", ex ); //$NON-NLS-1$
				ex.printStackTrace();
			}
		}
		finally
		{
			model.endEditBatch();
		}
	}
	
	/**
	 * Modal OK/Cancel dialog. Its width, height and viewport class fields stay null until
	 * okPressed copies them from the widgets, so the getters only hold input after open() returned
	 * OK.
	 */
	private class ScrollerInserterDialog extends Dialog
	{
		private static final String PREF_PREFIX = "ScrollerInserter"; //$NON-NLS-1$
		private static final String PREF_SUFFIX_WIDTH = "width"; //$NON-NLS-1$	
		private static final String PREF_SUFFIX_HEIGHT = "height"; //$NON-NLS-1$	
		private static final String PREF_SUFFIX_VIEWPORT = "viewport"; //$NON-NLS-1$	
			

		private String width;
		private String height;	
		private String myViewportClass;
		private IComponentDescriptor component;
		private Text widthText;
		private Text heightText;
		private Combo myViewportCombo;
		
		/**
		 * These keys are built in createDialogArea from the component's fully qualified class
		 * name, and valuesStoredPref is a flag telling whether the other three were ever written.
		 * For spark.components.Scroller the width key is
		 * ScrollerInserter.spark.components.Scroller.width.
		 */
		private String valuesStoredPref;
		private String widthPref;
		private String heightPref;
		private String viewportPref;		
		
		/**
		 * The read-only combo offers only these names, and the selected one is handed back as the
		 * viewport class.
		 */
		private String[] VIEWPORT_CLASSES = { "spark.components.Group", "spark.components.HGroup",
										"spark.components.TileGroup", "spark.components.VGroup"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		public ScrollerInserterDialog(Shell inParent, IComponentDescriptor inComponent) {
			super(inParent);
			component = inComponent;
    		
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
		    
		    widthText = new Text(container, SWT.BORDER);
		    GridData rowTextLayout = new GridData(GridData.FILL_HORIZONTAL);
		    widthText.setLayoutData(rowTextLayout);
		    
		    Label heightLabel = new Label(container, SWT.NONE);
		    heightLabel.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_END));
		    heightLabel.setText(Messages.getString("SizedContainerInserter.HeightLabel")); //$NON-NLS-1$
		    
		    heightText = new Text(container, SWT.BORDER);
		    GridData colTextLayout = new GridData(GridData.FILL_HORIZONTAL);
		    heightText.setLayoutData(colTextLayout);    
		    
		    Label skinLabel = new Label(container, SWT.NONE);
		    skinLabel.setLayoutData( new GridData(GridData.HORIZONTAL_ALIGN_END));
		    skinLabel.setText(Messages.getString("ScrollerInserter.ViewportClass")); //$NON-NLS-1$
		    
		    myViewportCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);		
			myViewportCombo.setItems(VIEWPORT_CLASSES);	
			
			// Check if anything is stored in preferences.
			String componentName = component.getFullyQualifiedClassName();
			valuesStoredPref = PREF_PREFIX + "."+componentName; //$NON-NLS-1$
			widthPref = valuesStoredPref + "." + PREF_SUFFIX_WIDTH; //$NON-NLS-1$
			heightPref = valuesStoredPref + "." + PREF_SUFFIX_HEIGHT; //$NON-NLS-1$
			viewportPref = valuesStoredPref + "." + PREF_SUFFIX_VIEWPORT;
			
			Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
			boolean valuesStored = prefs.contains(valuesStoredPref);
			// Stored values replace the defaults once OK has been pressed for this component
			// class. If the stored class is not among the combo items, indexOf returns -1.
			if (valuesStored)
			{
				widthText.setText(prefs.getString(widthPref));
				heightText.setText(prefs.getString(heightPref));
				myViewportCombo.select( myViewportCombo.indexOf( prefs.getString( viewportPref ) ) );
			}
			else{
				widthText.setText( DEFAULT_WIDTH );
				heightText.setText( DEFAULT_HEIGHT );
				myViewportCombo.select(myViewportCombo.indexOf( "spark.components.VGroup" ) ); //$NON-NLS-1$
			}
			
		    // Focus starts in the width field with its text selected, so typing replaces the
		    // prefilled value.
		    widthText.setFocus();
		    widthText.selectAll();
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
	    public String getViewportClass(){ return myViewportClass; }
	    
	    /**
	     * The widget values must be read here, before dispose() and super.okPressed() close the
	     * dialog, because the getters are called only after open() returns. Setting
	     * valuesStoredPref marks this component class as having saved values for the next prefill.
	     */
	    protected void okPressed(){
	    	width = widthText.getText();
		    height = heightText.getText();
		    myViewportClass = myViewportCombo.getText();

			Preferences prefs = MXMLPlugin.getDefault().getPluginPreferences();
			prefs.setValue(valuesStoredPref, true);
			prefs.setValue(widthPref, width);
			prefs.setValue(heightPref, height);
			prefs.setValue(viewportPref, myViewportClass);
				    
		    dispose();
		    super.okPressed();
	    }
	    
	    
	    private void dispose(){
	    	widthText.dispose();
	    	heightText.dispose();
	    	myViewportCombo.dispose();
	    }
	}
}
