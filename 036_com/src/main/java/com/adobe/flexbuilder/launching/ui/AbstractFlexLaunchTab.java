/*
 * Builds the shared part of a launch configuration tab: a read-only combo listing the chosen
 * project's application files, and a reusable text field with a browse button that opens a
 * platform file dialog. Subclasses add their own widgets in createRemainingFields and join the
 * initialize, apply, validate and project-change steps through abstract hooks called at fixed
 * points. The counter m_ignoreModifications is raised while the code fills widgets itself, so
 * modify listeners skip the dialog update and handleAppNameChange during those fills. The project
 * name and application path live as strings in m_project and m_application; initializeFrom and
 * handleProjectChanged rebuild the combo from them, and performApply turns the combo text back
 * into a file of the configuration's project.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.FlexLaunchConfigurationFactory;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Base launch configuration tab for selecting the application to launch. 
 */
public abstract class AbstractFlexLaunchTab
	extends AbstractLaunchConfigurationTab
{
	///////////////////////////////////////////////////////////////////////////
	// Custom TextWithBrowseButton widget
	///////////////////////////////////////////////////////////////////////////
	protected class TextWithBrowseButton
	{
		/**
		 * Holds the path shown to the user; browse() reads and writes it through getText and
		 * setText.
		 */
		private Text m_text;
		private Button m_browseButton;
		
		/**
		 * Only LABEL_ON_SEPARATE_LINE is tested, so any other labelLocation value lays the label
		 * out on the same line as the text.
		 */
		public static final int LABEL_ON_SEPARATE_LINE = 1;
		public static final int LABEL_ON_SAME_LINE = 2;
		
		/**
		 * Adds its widgets straight into parent, whose grid layout must have columnCount columns:
		 * an optional label (spanning the whole row when on a separate line, one column
		 * otherwise), the text, the browse button, then a filler label for leftover columns.
		 * Example: columnCount 4, label on the same line gives label 1 + text 1 + button 1 +
		 * filler 1 = 4.
		 */
		public TextWithBrowseButton( Composite parent, String labelText, int columnCount, int labelLocation )
		{
			Font font = parent.getFont();
			
			if ( labelText != null )
			{
				// label
				int columnsForLabel;
				if ( labelLocation == LABEL_ON_SEPARATE_LINE )
				{
					columnsForLabel = columnCount;
				}
				else
				{
					columnsForLabel = 1;
				}
				
			    createLabel( parent, labelText, font, columnsForLabel );
			}
		    
		    // create child control
		    m_text = new Text( parent, SWT.BORDER | SWT.SINGLE );
		    GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		    m_text.setLayoutData( gd );
		    m_text.setFont( font );
		    m_text.addModifyListener( new ModifyListener()
		    {
		        public void modifyText( ModifyEvent e )
		        {
		            // Programmatic fills by the enclosing tab raise this counter, so only user
		            // edits refresh the dialog buttons.
		            if (m_ignoreModifications == 0) {
		                updateLaunchConfigurationDialog();
		            }
		        }
		    } );
		    
		    // browse button
			m_browseButton = createPushButton( parent, Messages.getString( "FlexLaunchTab.BrowseForFileToRunOrDebugButton" ), null );
			m_browseButton.addSelectionListener( new SelectionAdapter()
			{
			    public void widgetSelected( SelectionEvent e )
			    {
				    browse();
			    }
			} );
			
			// fill the rest of the row with an empty label
			int remainingColumnsToFill;
			// Text and button take two columns; a same-line label takes a third. Example:
			// columnCount 3 with the label on its own line leaves 3 - 2 = 1 filler column.
			if ( labelText == null || labelLocation == LABEL_ON_SEPARATE_LINE)
			{
                remainingColumnsToFill = columnCount - 2;
			}
            else
            {
                remainingColumnsToFill = columnCount - 3;
            }
			// When the widgets already use every column (or more), no filler label is added.
			if (remainingColumnsToFill > 0)
			{
			    createLabel( parent, "", font, remainingColumnsToFill );
			}
		}
		
		public String getText()
		{
			return m_text.getText();
		}
		
		public void setText( String text )
		{
			m_text.setText( text );
		}
		
		/**
		 * The text is made non-editable rather than disabled, while the button is fully disabled.
		 */
		public void setEnabled( boolean enabled )
		{
			m_text.setEditable( enabled );
			m_browseButton.setEnabled( enabled );
		}

		///////////////////////////////////////////////////////////////////////////
		// File dialog functions
		///////////////////////////////////////////////////////////////////////////
		protected class FilenameFilter
		{
			public String description;
			public String[] wildcards;
			
			public FilenameFilter( String description, String[] wildcards )
			{
				this.description = description;
				this.wildcards = wildcards;
			}
		}
		
		/**
		 * Parallel arrays in the form FileDialog expects: filterNames[i] is the label shown for
		 * filterExtensions[i].
		 */
		private class PlatformFilenameFilter
		{
			public String[] filterNames;
			public String[] filterExtensions;
		}
		
		/**
		 * Example: description "Apps" with wildcards {"*.swf", "*"} gives "Apps (*.swf, *.*)"; a
		 * bare "*" is shown as "*.*", and an empty wildcard array gives "Apps ()".
		 */
		private String buildFilterName( FilenameFilter filenameFilter )
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append( filenameFilter.description );
			sb.append( " (" ); //$NON-NLS-1$ 
			for ( int i = 0; i < filenameFilter.wildcards.length; i++ )
			{
				if ( i > 0 )
				{
					sb.append( ", " );
				}
				
				if ( filenameFilter.wildcards[i].equals( "*" ) ) //$NON-NLS-1$
				{
					sb.append( "*.*" ); //$NON-NLS-1$
				}
				else
				{
					sb.append( filenameFilter.wildcards[i] );
				}
			}
			sb.append( ")" ); //$NON-NLS-1$
			return sb.toString();
		}
		
		/**
		 * Joins the same wildcards with "; ", the separator FileDialog accepts for several
		 * patterns in one entry. Example: {"*.swf", "*.html"} gives "*.swf; *.html".
		 */
		private String buildFilterExtension( FilenameFilter filenameFilter )
		{
			StringBuffer sb = new StringBuffer();
			
			for ( int i = 0; i < filenameFilter.wildcards.length; i++ )
			{
				if ( i > 0 )
				{
					sb.append( "; " ); //$NON-NLS-1$
				}
				
				if ( filenameFilter.wildcards[i].equals( "*" ) ) //$NON-NLS-1$
				{
					sb.append( "*.*" ); //$NON-NLS-1$
				}
				else
				{
					sb.append( filenameFilter.wildcards[i] );
				}
			}
			
			return sb.toString();
		}
		
		/**
		 * Arrays are sized to the filter count, plus one when Platform.getOS() is "win32", in
		 * which case the last slot holds an all-files entry with extension "*.*". Example: the
		 * default single filter on Windows yields two entries, the second being all files.
		 */
		private PlatformFilenameFilter getPlatformFilenameFilter( FilenameFilter[] filters )
		{
			PlatformFilenameFilter retval = new PlatformFilenameFilter();

			int filterCount = filters.length;
			// on Windows an extra "All files" filter is appended
			boolean addAllFilesFilter = "win32".equals(
				Platform.getOS() );
			if ( addAllFilesFilter )
			{
			    filterCount++;
			}

		    retval.filterNames = new String[filterCount];
            retval.filterExtensions = new String[filterCount];
			
			for ( int i = 0; i < filters.length; i++ )
			{
				retval.filterNames[i] = buildFilterName( filters[i] );
				retval.filterExtensions[i] = buildFilterExtension( filters[i] );
			}
			
			if ( addAllFilesFilter )
			{
				FilenameFilter allFilesFilter = new FilenameFilter(
					Messages.getString( "FlexLaunchTab.AllFilesLabelWhenBrowsingForFileToRunOrDebug" ), //$NON-NLS-1$
					new String[] { "*.*" } ); //$NON-NLS-1$
				retval.filterNames[filterCount-1] = buildFilterName( allFilesFilter );
				retval.filterExtensions[filterCount-1] = buildFilterExtension( allFilesFilter );
			}
			
			return retval;
		}

        /**
         * Converts the shown path to a physical one for the dialog and the chosen path back again;
         * a cancelled dialog returns null and leaves the text as it was, while a new path fires
         * the modify listener and refreshes the dialog.
         */
        protected void browse()
        {
            String newPath = selectPath( virtualToPhysical( getText() ) );
            if ( newPath != null)
            {
                setText(physicalToVirtual(newPath));
            }
        }

		/**
		 * Default offers one filter for SWF and HTML files; subclasses override it to offer other
		 * types.
		 */
		protected FilenameFilter[] getFilters()
		{
			return new FilenameFilter[] 
			{ 
				new FilenameFilter( Messages.getString( "FlexLaunchTab.FileTypesWhenBrowsingForFileToRunOrDebug" ), //$NON-NLS-1$
				                    new String[] { "*.swf", "*.html", "*.htm" }) //$NON-NLS-1$'
			} ;
		}

		
		/**
		 * Identity mapping by default; subclasses can override this pair so the field shows a
		 * different form of path than the file system uses.
		 */
		protected String physicalToVirtual( String path )
		{
			return path;
		}

		protected String virtualToPhysical( String path )
		{
			return path;
		}
		
		/**
		 * The existing path is passed as both the starting directory and the preselected file
		 * name; FileDialog.open returns the chosen path, or null when the user cancels.
		 */
		protected String selectPath( String existingPath )
		{
			PlatformFilenameFilter filterInfo = getPlatformFilenameFilter( getFilters() );
			
            FileDialog dialog = new FileDialog( getShell(), SWT.OPEN );
            dialog.setFilterPath( existingPath );
            dialog.setFileName( existingPath );
            dialog.setFilterNames( filterInfo.filterNames );
            dialog.setFilterExtensions( filterInfo.filterExtensions );
            dialog.setText( Messages.getString( "FlexLaunchTab.BrowseForFileToLaunch_DialogTitle" ) ); //$NON-NLS-1$
            return dialog.open();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Attributes
	///////////////////////////////////////////////////////////////////////////	
	protected int m_ignoreModifications = 0;
	/**
	 * Applied to the outer composite and the combo in createControl, so it must be set through
	 * setHorizontalSpanOfParent before that call.
	 */
	protected int m_horizontalSpanOfParent = 1;
	
	/**
	 * Project name and project-relative application path; an empty string means none is chosen.
	 */
	protected String m_project = ""; //$NON-NLS-1$
	protected String m_application = ""; //$NON-NLS-1$
	protected Combo m_mainAppFile;
	
	///////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////
	
	public void createControl( Composite parent )
	{
		// Creates a two-column composite with no margins, a label across both columns, the
		// application combo, then whatever the subclass adds.
		Font font = parent.getFont();
		
		Composite comp = new Composite( parent, SWT.NONE );
		setControl( comp );
		
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = m_horizontalSpanOfParent;
		comp.setLayoutData( gd );
		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 2;	
		topLayout.marginWidth = 0;
		topLayout.marginHeight = 0;
		topLayout.verticalSpacing = 0;    
		comp.setLayout( topLayout );
		
		comp.setFont( font );
		
		// main app file
		createLabel( comp, Messages.getString( "FlexLaunchTab.SelectApplicationToLaunchLabel" ), font, topLayout.numColumns ); //$NON-NLS-1$
		// READ_ONLY means the text can only be empty or one of the listed application paths.
		m_mainAppFile = new Combo( comp, SWT.SINGLE | SWT.READ_ONLY );
		gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.horizontalSpan = m_horizontalSpanOfParent;
		m_mainAppFile.setLayoutData( gd );
		m_mainAppFile.setFont( font );
		m_mainAppFile.addModifyListener( new ModifyListener()
		{
			public void modifyText( ModifyEvent e )
			{
				// A user selection first lets subclasses react through handleAppNameChange, then
				// refreshes the dialog; fills done by updateApplicationList are skipped.
				if (m_ignoreModifications == 0) {
				    handleAppNameChange();
					updateLaunchConfigurationDialog();
				}
			}
	    } );
	    
	    // Subclass widgets go into the same composite and must fit its two-column grid.
	    createRemainingFields( comp, topLayout );
	}

	/**
	 * No-op hook; subclasses override it to react when the user picks another application.
	 */
	protected void handleAppNameChange()
    {
    }

    protected abstract void createRemainingFields( Composite comp, GridLayout topLayout );

    public void setHorizontalSpanOfParent( int horizontalSpanOfParent )
	{
		m_horizontalSpanOfParent = horizontalSpanOfParent;
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Protected methods
	///////////////////////////////////////////////////////////////////////////
	protected Label createLabel( Composite comp, String labelText, Font font, int numColumns )
    {
        Label label = new Label(comp, SWT.NONE);
        label.setText( labelText );
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns;
        label.setLayoutData( gd );
        label.setFont( font );
        return label;
    }
	
	/**
	 * An empty label used only to take up colSpan columns of the grid.
	 */
	protected void createVerticalSpacer( Composite comp, int colSpan )
    {
        Label label = new Label( comp, SWT.NONE );
        GridData gd = new GridData();
        gd.horizontalSpan = colSpan;
        label.setLayoutData( gd );
    }
	
	public void initializeFrom( ILaunchConfiguration configuration )
	{
		// A counter rather than a flag, because updateApplicationList raises it again while nested
		// here; the finally block lowers it even if loading fails.
		m_ignoreModifications++;
		try
		{
			IFlexLaunchConfiguration flexLaunchConfiguration = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration( configuration );
			m_project = flexLaunchConfiguration.getProjectName();
			
			IFile app = flexLaunchConfiguration.getApplication();
			if (app != null)
			{
				// Stored relative to the project so it matches the combo entries, which use the
				// same form.
				m_application = app.getProjectRelativePath().toString();
			}
			else
			{
				m_application = ""; //$NON-NLS-1$
			}
			// Must run after m_project and m_application are set, since it lists that project's
			// files and selects that path.
			updateApplicationList();
			
			// The subclass loads its own fields while changes are still suppressed.
			abstractInitializeFrom( configuration );
		}
		finally
		{
			m_ignoreModifications--;
		}
	}

	protected abstract void abstractInitializeFrom( ILaunchConfiguration configuration );

	public void performApply( ILaunchConfigurationWorkingCopy configuration )
	{
		// The application is resolved against the configuration's own project, not m_project; an
		// empty combo or a missing project stores a null application.
		FlexLaunchConfigurationWorkingCopy flexLaunchConfig = new FlexLaunchConfigurationWorkingCopy( configuration );
		
		IFile app = null;		
		IActionScriptProject actionScriptProject = flexLaunchConfig.getProject();
        if ( actionScriptProject != null )
        {
        	IProject project = actionScriptProject.getProject();
        	if ( project != null )
        	{
        		String appName = m_mainAppFile.getText();
        		if ( appName.length() > 0 )
        		{
        			app = project.getFile( appName );
        		}
        	}
        }
		
        flexLaunchConfig.setApplication( app );
	    
	    // Subclass values are written after the application, into the same working copy.
	    abstractPerformApply( configuration );
    }
	
	protected abstract void abstractPerformApply( ILaunchConfigurationWorkingCopy configuration );
    
    public String getName()
	{
		assert( false );
		
		return Messages.getString( "FlexLaunchTab.LabelForLaunchTabInDialog" ); //$NON-NLS-1$
	}
	
	public void setDefaults( ILaunchConfigurationWorkingCopy configuration )
	{
	    FlexLaunchConfigurationWorkingCopy flexLaunchConfig = new FlexLaunchConfigurationWorkingCopy( configuration );
	    // No project is given, so the defaults are not tied to any project.
	    flexLaunchConfig.populateDefaultLaunchConfiguration( null /* project */ );
	}

	protected void updateLaunchConfigurationDialog() 
	{
	    // Forwards only when the tab is attached to a dialog; otherwise the call does nothing.
	    if( getLaunchConfigurationDialog() != null )
	    {
	        // "Apply" and other buttons need to be updated when this event occurs.
	        super.updateLaunchConfigurationDialog();
	    }
	}
	
	/**
	 * Rereads the whole working copy each time the tab is shown, so the widgets match what it
	 * currently holds.
	 */
	public void activated( ILaunchConfigurationWorkingCopy workingCopy )
	{
		// refresh the fields from the working copy
		initializeFrom( workingCopy );
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Validation methods
	///////////////////////////////////////////////////////////////////////////
	public boolean isValid( ILaunchConfiguration launchConfig )
	{
		// Clears messages left by an earlier check before testing again.
		setMessage( null );
		setErrorMessage( null );

		IFlexLaunchConfiguration flexLaunchConfiguration = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration( launchConfig );
		// The pre hook runs before any check here; the post hook runs only once the application is
		// known to exist.
		abstractPreIsValid( flexLaunchConfiguration );
		
		IFile application = flexLaunchConfiguration.getApplication();
		// A missing application yields one of three errors: no project, a project without
		// application files, or files present but none chosen. Every branch returns false.
		if ( application == null )
		{
			IActionScriptProject project = flexLaunchConfiguration.getProject();
			if ( project == null )
			{
				setErrorMessage( Messages.getString( "FlexLaunchTab.Error_NoProjectSpecified" ) ); //$NON-NLS-1$
				return false;
			}

            IFile[] applicationFiles = project.getApplicationFiles();
		    if ( applicationFiles.length == 0 )
            {
                setErrorMessage( Messages.getString( "FlexLaunchTab.Error_NoAppsInProject" ) ); //$NON-NLS-1$
			}
		    else
	        {
	            setErrorMessage( Messages.getString( "FlexLaunchTab.Error_NoAppSpecified" ) ); //$NON-NLS-1$
	        }
			return false;
		}
		if ( !application.exists() )
		{
			setErrorMessage( Messages.getString( "FlexLaunchTab.Error_AppNoLongerExists" ) ); //$NON-NLS-1$
			return false;
		}
		return abstractPostIsValid( flexLaunchConfiguration );
	}
	
	protected abstract void abstractPreIsValid( IFlexLaunchConfiguration flexLaunchConfiguration );
	protected abstract boolean abstractPostIsValid( IFlexLaunchConfiguration flexLaunchConfiguration );
    
    ///////////////////////////////////////////////////////////////////////////
	// Protected methods
	///////////////////////////////////////////////////////////////////////////
	protected IActionScriptProject getActionScriptProject()
	{
		IActionScriptProject project = null;
        // The name is first checked as a project path, so an invalid name gives null without
        // asking the project manager.
        if ( ResourcesPlugin.getWorkspace().validatePath( "/" + m_project, IResource.PROJECT ).isOK() ) //$NON-NLS-1$
        {
        	project = FlexProjectManager.getActionScriptOrFlexProject( m_project );
        }
        return project;
	}

    /**
     * Rebuilds the combo from the project's application files and selects m_application if it is
     * among them; otherwise nothing is selected. The counter keeps removeAll, add and select from
     * reaching handleAppNameChange.
     */
    private void updateApplicationList()
	{
		m_ignoreModifications++;
		try
		{
			m_mainAppFile.removeAll();
		    
			IActionScriptProject project = getActionScriptProject();
	        if ( project != null )
	        { 
	            IFile[] applicationFiles = project.getApplicationFiles();
	            IFile[] files = applicationFiles;
	    
	            for (int i = 0, length = applicationFiles.length; i < length; i++) 
	            {
	    			IFile file = files[i];
	    			m_mainAppFile.add( file.getProjectRelativePath().toString() );
	            }	        	
	        }
	        
	        int indexOfApplication = m_mainAppFile.indexOf( m_application );
	        if ( indexOfApplication != -1 )
	        {
	        	m_mainAppFile.select( indexOfApplication );
	        }
		}
		finally
		{
			m_ignoreModifications--;
		}	
	}

	public void handleProjectChanged( String newProject )
    {
		// only react to an actual change of project, so the user's
		// changes aren't wiped out
		if ( !m_project.equals( newProject ) )
		{
			m_project = newProject; 
		    
			// preselect the project's main application
			IActionScriptProject project = getActionScriptProject();
			if(project != null)
			{
			    // The new project's main application replaces the previous choice; when no project
			    // is found, the old path stays but cannot be selected, because the rebuilt list is
			    // empty.
			    m_application = project.getMainApplication().getProjectRelativePath().toString();
			}
			updateApplicationList();
	        // Called after the list is rebuilt, so subclasses see the new project and application.
	        abstractHandleProjectChanged();
		}
    }
    
    protected abstract void abstractHandleProjectChanged();
}
