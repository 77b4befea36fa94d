/*
 * Provides a project property page for choosing and configuring the server a Flex project uses,
 * then writes those choices back into the project. A server-type control and a stack of per-type
 * option views are both bound to one FlexServerConfiguration. The configuration is filled from the
 * stored settings, edited through the UI, and turned by applyServerSettings into a cloned settings
 * object. applyProjectSettings saves that clone inside a workspace operation, relinking
 * server-side resources first when the server root moved. Along the way the library path and extra
 * compiler arguments are rewritten to follow the new root. A shared bChanged flag tracks unsaved
 * edits so that hiding the page can prompt the user to apply them.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.dotnet.DotNetUtils;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.IDialogOrWizardPage;
import com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost;
import com.adobe.flexbuilder.project.ui.utils.SelectServerTypeControl;
import com.adobe.flexbuilder.project.ui.utils.ServerOptionsViewStack;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Serves as both the property page and the host that the shared server-option controls call back
 * into for configuration, validation and messages.
 */
public class ServerPropertyPage extends AbstractFlexProjectPropertyPage implements IDialogOrWizardPage, IServerOptionsUIHost
{
    /**
     * Created in createContents; until then useLcds and useBlazeDs report false.
     */
    private SelectServerTypeControl serverTypeControl;
    private ServerOptionsViewStack serverOptions;
    /**
     * Holds the UI's working copy of the server values; applyServerSettings reads it and may also
     * rewrite its root URL and context root.
     */
    private FlexServerConfiguration serverConfiguration;
    /**
     * Enabled and shown only while the J2EE server type is selected.
     */
    private Button flexWarRedeploy;
    /**
     * Computed once in createContents by comparing the stored absolute output folder with the
     * default one.
     */
    private boolean usesDefaultOutputFolder;
    /**
     * Set by any edit or by a settings difference found in applyServerSettings, cleared on load,
     * on defaults and after a successful save; setVisible prompts to apply while it is true.
     */
    private boolean bChanged;
    
    /**
     * Converts the standard dialog spacing and margins from dialog units to pixels, so
     * initializeDialogUnits must have run on a control first, as createContents does before its
     * first call.
     */
    public GridLayout initGridLayout( GridLayout layout, boolean margins )
    {
    	layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING); 
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        if (margins) {
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        } else {
            layout.marginWidth = 0;
            layout.marginHeight = 0;
        }

        return layout;
    }
    
    protected Control createContents( Composite parent )
    {
        // Must run before initGridLayout, whose dialog-unit conversions depend on the font metrics
        // captured here.
        initializeDialogUnits(parent);
        
        /* Setup the Help dialog */
        PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.adobe.flexbuilder.help.ServerPropertyPage" ); //$NON-NLS-1$
        IFlexProjectSettings settings = getFlexProject().getFlexProjectSettings();

        // The configuration must exist before the observer or the option views touch it.
        serverConfiguration = new FlexServerConfiguration(false);
        final Composite composite = new EnablingComposite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        composite.setLayout( initGridLayout( new GridLayout(1, false), true ));
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING , true, false );
        composite.setLayoutData(gd);
        serverTypeControl = new SelectServerTypeControl(getShell(), false);
        serverTypeControl.createServerTypeControls( composite );
        
        // Each change of server type reloads the configuration for the new type from the stored
        // settings, switches the visible option view and re-validates, so values typed under a
        // previously selected type are discarded.
        serverTypeControl.addObserver(new Observer()
        {
            public void update(Observable o, Object arg)
            {
                // Redraw is suspended while controls are shown, hidden and re-laid out, and
                // resumed once the layout is final.
                composite.setRedraw(false);
                serverConfiguration.setFlexServerType(serverTypeControl.getServerType());
                initializeServerConfigurationForServerType(serverTypeControl.getServerType());
                // WTP only counts as an LCDS setup when either LCDS or BlazeDS is also chosen; for
                // example, WTP with neither gives false.
                serverConfiguration.setWtpUseLcds( serverTypeControl.useWTP() 
                                                   && (serverTypeControl.useLcds() || serverTypeControl.useBlazeDs()));
                serverConfiguration.setUseBlazeDs(serverTypeControl.useBlazeDs());
                serverOptions.showServerOptionsForType(serverTypeControl.getServerType());
                
                // Changing between Types could mean that the .WAR file control is no longer necessary
                boolean isJ2EEServer = serverConfiguration.getFlexServerType().equals(FlexServerType.J2EE_SERVER); 
                
                flexWarRedeploy.setEnabled( isJ2EEServer );
                flexWarRedeploy.setVisible( isJ2EEServer );
                
                composite.layout();
                // The layout may have grown or shrunk, so the enclosing scrolled composite's
                // minimum size is recomputed.
                adjustScrollBars(composite);
                
                composite.setRedraw(true);
                setValid(validatePage());
                bChanged = true;
            }
        });
        // The type has to be on the configuration before initializeServerConfiguration, which
        // reads the stored type for its own branch choice.
        serverConfiguration.setFlexServerType( serverTypeControl.getServerType() );
        serverConfiguration.setWtpUseLcds( serverTypeControl.useWTP()
                                            && ( serverTypeControl.useLcds()
                                                 || serverTypeControl.useBlazeDs() ) );
        initializeServerConfiguration();

        // The option views are built only after the configuration is filled, because createControl
        // receives it.
        serverOptions = new ServerOptionsViewStack(this);
        serverOptions.createControl(composite, serverConfiguration );
        // The WAR button starts enabled only for a J2EE project that already has a WAR location,
        // and it must exist before the observer can fire, since the observer uses it.
        createFlexWarControl( composite, 
                              settings.getFlexWarLocation() != null
                                && settings.getFlexServerType() == FlexServerType.J2EE_SERVER);
        
        // Loading the stored settings into the type control happens after every control exists, so
        // any notification it triggers finds the button and option views ready.
        serverTypeControl.initializeFromSettings( settings, getProject() );

        serverConfiguration.setFlexServerType( serverTypeControl.getServerType() );
        serverOptions.initializeOutputFolder();
        
        // A relative default such as bin-debug becomes, for a project at /ws/p, /ws/p/bin-debug
        // before it is compared with the stored absolute output folder.
        IPath defaultOutput = new Path( serverOptions.getDefaultFlexOutputFolder() );
        if( !defaultOutput.isAbsolute() )
        {
        	defaultOutput = getProject().getLocation().append( defaultOutput );
        }
        
        usesDefaultOutputFolder = settings.getAbsoluteOutputFolder().equals( defaultOutput );
        
        Dialog.applyDialogFont(composite);
        setValid(true);
        setErrorMessage(null);
        // Reset last so that notifications raised during setup do not count as user edits.
        bChanged = false;
        return composite;
    }

    /**
     * Causes the scrolled composite to set its scrollbars
     * based on the new contents of the composite
     */
    private void adjustScrollBars( Composite composite )
    {
        // When no scrolled ancestor exists the call does nothing.
        ScrolledComposite item = getScrolledComposite(composite);
        if( item != null )
        {
            // The preferred size of the full contents becomes the scroll minimum, so scrollbars
            // appear when the page is smaller than that.
            Point size = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            item.setMinSize(size.x, size.y);
        }
    }

    /**
     * Assuming 'child' is a child of the property page, this method
     * returns the nearest scrolled composite.
     */
    private ScrolledComposite getScrolledComposite( Composite child )
    {
        // Walks up the parent chain from the child's parent and stops at the first
        // ScrolledComposite, returning null at the top of the tree.
        Composite item = child.getParent();
        while( item != null && !(item instanceof ScrolledComposite) )
        {
            item = item.getParent();
        }
        return item == null ? null :  (ScrolledComposite) item;
    }
    
	/**
	 * Creates the WAR redeploy button; the click handler is attached only when the JDT classes can
	 * be loaded, so without them the button exists but does nothing.
	 */
	private void createFlexWarControl( Composite composite, boolean enabled )
	{
		flexWarRedeploy = new Button( composite, SWT.PUSH );
		flexWarRedeploy.setText( FlexProjectUI.getString( "flex.server.properties.flexWar" ) );
		flexWarRedeploy.setEnabled( enabled );
		
		try
		{
		    // If the JDT is not available then don't bother setting up the .WAR deployment control
		    Class.forName( "org.eclipse.jdt.core.JavaModelException" );
		}
		catch( ClassNotFoundException e )
		{
		    return;
		}
		flexWarRedeploy.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Stays null when the project has no source folder or the Java model lookup fails;
				// the dialog still opens in that case.
				File javaSrc = null;
				
		        try
		        {
		            IJavaProject javaProject = JavaCore.create(getProject());
		            // Only the first root of source kind is used, even when the project has
		            // several.
		            IPackageFragmentRoot[] allPFR = javaProject.getAllPackageFragmentRoots();
		            for (int i = 0; i < allPFR.length; i ++)
		            {
		                IPackageFragmentRoot fragment = allPFR[i];
		                if (fragment.getKind() == IPackageFragmentRoot.K_SOURCE)
		                {
		                    javaSrc = fragment.getResource().getLocation().toFile();
		                    break;
		                }
		            }
		        }
		        catch (JavaModelException e1)
		        {
		            FlexBuilderProjectUI.log(e1.getMessage(), e1);
		        }
	            Dialog dialog = new FlexWarDeployDialog( getShell(), getFlexProject().getFlexProjectSettings(), javaSrc );
	            // After a deploy the project is refreshed so it sees the
	            // files written to disk.
	            boolean ret = (dialog.open() == Window.OK);
	            if (ret)
	            {
	                try
	                {
	                    // Depth-infinite refresh so files written below any folder of the project
	                    // become visible to the workspace.
	                    getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
	                }
	                catch (CoreException e)
	                {
	                    FlexBuilderProjectUI.log(e.getMessage(), e);
	                }
	            }
			}
		});
	}

	protected IActionScriptProject getActionScriptProject() 
	{
        // The page's element is expected to be the project resource itself.
        IProject project = (IProject)getElement();
        IFlexProject flexProject = FlexProjectManager.getFlexProject(project);
	    return flexProject;
	}
	
	/**
	 * Rebuilds the configuration and both controls from the stored settings, discarding unsaved
	 * edits, then clears messages and marks the page valid and unchanged.
	 */
	protected void performDefaults()
	{
	    initializeServerConfiguration();
	    serverTypeControl.initializeFromSettings( getFlexProject().getFlexProjectSettings(), getProject() );
	    serverOptions.initializeOutputFolder();
	    serverOptions.performDefaults();
	    bChanged = false;
	    setMessage( null );
	    setErrorMessage( null );
	    setIsValid( true );
	}
	
	/**
	 *  Apply the server-related settings to the project. These settings are stored
	 *  in the project settings and added to the library path/additional compiler arguments.
	 */
	protected boolean applyProjectSettings()
	{
        // Returns false only when setting the project description throws a CoreException inside
        // the operation; other failures while running it are logged and still yield true.
        final IFlexProject project = getFlexProject();
        // A one-element array lets the anonymous operation report failure back to this method.
        final boolean[] result = { true };
        // Captured before saving so listeners are told what the settings were before the change.
        final IFlexProjectSettings oldSettings = project.getFlexProjectSettings();
        
        if( project != null )
        {
	        // Computed outside the operation, while the project still carries its old settings.
	        final IMutableFlexProjectSettings settings = applyServerSettings();
	        // Compared against the old settings here, before they are replaced.
	        final boolean bServerRootChanged = didServerRootChange(oldSettings);
	        ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
	        try
	        {
	        	// Runs in the UI thread and cannot be cancelled; the workspace operation groups
	        	// the relinking and the description change as one workspace change.
	        	dialog.run(false, false, new WorkspaceModifyOperation( project.getProject() ){

					public void execute(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException 
					{
		                try
 		                {
		                	
		                	if( bServerRootChanged )
		                	{
		                		// Must precede setProjectDescription, because
		                		// updateLinkedServerPaths reads the old server root from the
		                		// current project settings.
		                		updateLinkedServerPaths( monitor );
		                	}
		                    project.setProjectDescription(settings, monitor);
		                    bChanged = false;
		                    // Listeners are notified only after the new description is in place,
		                    // and receive the old settings for comparison.
		                    FlexProjectCore.getDefault().fireServerPropertyChanged(project, oldSettings);
		                }
		                catch( CoreException e )
		                {
		                    FlexProjectCore.log("Could not set project description.", e); //$NON-NLS-1$
		                    result[0] = false;
		                }
					}
	        		
	        	});
	        }
	        catch (InvocationTargetException ex)
	        {
                FlexProjectCore.log("Could not set project description.", ex); //$NON-NLS-1$
	        }
	        catch (InterruptedException exi)
	        {
                FlexProjectCore.log("Could not set project description.", exi); //$NON-NLS-1$
	        }
        }
        
        return result[0];
	}
	
	/**
	 * Updates the paths of resources that are being deployed server-side and have
	 * a corresponding entry on the library path.
	 */
	private void updateLibraryServerPaths( IMutableFlexProjectSettings settings )
	{
	    // The old root comes from the stored project settings, so this must run before they are
	    // replaced; with no old root nothing changes.
	    IPath originalRootPath = getFlexProject().getFlexProjectSettings().getServerRoot();
	    if( originalRootPath == null )
	    {
	        return;
	    }
	    
	    String originalServerRoot = originalRootPath.toOSString();
	    // An unset new root is treated as an empty string, which selects the drop mode below.
	    String newServerRoot = serverConfiguration.getServerRootFolder() == null ? "" : serverConfiguration.getServerRootFolder().toOSString(); //$NON-NLS-1$
	    IClassPathEntry[] libraryPath = settings.getLibraryPath();
	    
	    /*
	     * When newLibPath is non-null, entries under the old server root are dropped;
	     * otherwise they are moved to the new server root.
	     */
	    List<IClassPathEntry> newLibPath = null;
	    // Dropping applies when there is no new root or LCDS is off; otherwise entries are moved.
	    if( newServerRoot.length() == 0 
	        || !useLcds() )
        {
	        newLibPath = new ArrayList<IClassPathEntry>();
        }
	    
	    boolean modified = false;
	    // Entries without a linkable path, and those outside the old root, are kept as they are in
	    // either mode.
	    for( int i = 0; i < libraryPath.length; ++i )
	    {
	        IPath linkablePath = libraryPath[i].getLinkablePath();
	        if( linkablePath != null )
	        {
	           String path = linkablePath.toOSString();
	           if( path.startsWith( originalServerRoot ) )
	           {
	               if( newLibPath == null )
	               {
	                   // For example, with old root /srv/old and new root /srv/new,
	                   // /srv/old/lib/a.swc becomes /srv/new/lib/a.swc, stored as a library file
	                   // entry.
	                   String newPath = newServerRoot + path.substring( originalServerRoot.length() );
	                   libraryPath[i] = ClassPathEntryFactory.newEntry( IClassPathEntry.KIND_LIBRARY_FILE, newPath, settings );
	                   modified = true;
	               }
	           }
	           else if( newLibPath != null )
	           {
	               newLibPath.add( libraryPath[i] );
	           }
	        }
	        else if( newLibPath != null )
	        {
	            newLibPath.add( libraryPath[i] );
	        }
	    }
	    
	    // In move mode the array edited in place is written back only if something moved; in drop
	    // mode the filtered list is always written, even when nothing was removed.
	    if( modified )
	    {
	        settings.setLibraryPath( libraryPath );
	    }
	    else if( newLibPath != null )
	    {
	        settings.setLibraryPath( newLibPath.toArray( new IClassPathEntry[newLibPath.size()] ) );
	    }
	}
	
	/**
	 * Changes the root of the path replacing oldRoot with newRoot. 
	 */
    private IPath changePathRoot( IPath path, IPath oldRoot, IPath newRoot )
    {
        // For example, path /srv/old/assets/a.swf with old root /srv/old shares two leading
        // segments, leaving assets/a.swf, which gives /srv/new/assets/a.swf.
        return newRoot.append( path.removeFirstSegments( path.matchingFirstSegments( oldRoot ) ) );
    }

    /** 
	 * Updates linked resources that are deployed server-side to point to the
	 * new server root. 
	 */
    private void updateLinkedServerPaths( IProgressMonitor monitor )
    {
	    // Like the library update, this reads the old root from the stored settings and does
	    // nothing when none is set.
	    IPath originalServerRoot = getFlexProject().getFlexProjectSettings().getServerRoot();
	    if( originalServerRoot == null )
	    {
	        return;
	    }
	    
	    IPath newServerRoot = serverConfiguration.getServerRootFolder();
	    
	    try
	    {
	        // Only direct members of the project are examined, phantoms included, so links nested
	        // inside folders are not moved.
	        IResource[] resources = getProject().members( true );
            for( int i = 0; i < resources.length; ++i )
            {
                IResource resource = resources[i];
                // Only linked, non-derived resources whose location lies under the old root are
                // moved.
                if( resource.isLinked()
                    && originalServerRoot.isPrefixOf( resource.getLocation() )
                    && !resource.isDerived() )
                {
                	
                    // The new location and the project-relative path are taken before the delete,
                    // because the resource handle no longer describes a link afterwards.
                    IPath newRealPath = changePathRoot( resource.getLocation(), originalServerRoot, newServerRoot );
                    IPath projectLinkPath = resource.getProjectRelativePath();
                    int resourceType = resource.getType();
                    // A link cannot be retargeted in place, so it is deleted without force and
                    // recreated at the same project path.
                    resource.delete( false, monitor );
                    if( resourceType == IResource.FILE )
                    {
                        IFile newFile = getProject().getFile( projectLinkPath );
                        // ALLOW_MISSING_LOCAL lets the link be created even when nothing exists
                        // yet at the new location.
                        newFile.createLink( newRealPath, IResource.ALLOW_MISSING_LOCAL, monitor );
                    }
                    else if( resourceType == IResource.FOLDER )
                    {
                        IFolder newFolder = getProject().getFolder( projectLinkPath );
                        newFolder.createLink( newRealPath, IResource.ALLOW_MISSING_LOCAL, monitor );
                    }
                }
            }
	    }
	    catch( CoreException e )
	    {
	        // A CoreException from any resource ends the whole loop, leaving later resources with
	        // their old links.
	        FlexBuilderProjectUI.log( FlexProjectUI.getString( "ServerPropertyPage.errorUpdateLinked" ), e ); //$NON-NLS-1$
	    }
	}
	
	/**
	 * Keeps the extra compiler arguments in step with the services setting: the services option is
	 * stripped when no longer wanted, and otherwise quoted paths are moved from the old server
	 * root to the new one.
	 */
	private void updateCompileArgs(IMutableFlexProjectSettings settings)
	{
	    // Any old service compiler argument settings have to be deleted
	    String args = getFlexProject().getFlexProjectSettings().getAdditionalCompilerArgs();
	    if( !settings.hasServicesCompilerArguments() )
	    {
	        // Delete the existing services-config.xml argument	        
	        if( args != null )
	        {
    	        // For example, in -services "C:\app\services-config.xml" -locale en_US the option,
    	        // its quoted path and the space after it are removed, leaving -locale en_US.
    	        int startIndex = args.indexOf( "-services" ); //$NON-NLS-1$
    	        if( startIndex >= 0 )
    	        {
    	            // Points just past the nine characters of -services.
    	            int endIndex = startIndex + 1 + "services".length(); //$NON-NLS-1$
    	            // Skip the spaces after the option
    	            while( endIndex < args.length() && args.charAt( endIndex ) == ' ' )
    	            {
    	                ++endIndex;
    	            }
    	            // Only a quoted path is removed; an unquoted path or an unclosed quote leaves
    	            // the arguments unchanged.
    	            if( endIndex < args.length() && args.charAt( endIndex ) == '"' )
    	            {
    	                endIndex = args.indexOf( '"', endIndex + 1 );
    	                if( endIndex > 0 )
    	                {
    	                    ++endIndex;
    	                    // Skip the spaces after the quoted path
    	                    while( endIndex < args.length() && args.charAt( endIndex ) == ' ' )
    	                    {
    	                        ++endIndex;
    	                    }
    	                    // At the end of the string, keep the last trailing space
    	                    if( endIndex == args.length() && args.charAt( endIndex - 1 ) == ' ' )
    	                    {
    	                        // When trailing spaces run to the end of the string, one space is
    	                        // kept. For "-services \"x\"" the closing quote is removed with
    	                        // the path.
    	                        --endIndex;
    	                    }
    	                    args = args.substring( 0, startIndex ) + args.substring( endIndex );
    	                    settings.setAdditionalCompilerArgs( args );
    	                }
    	            }
    	        }
	        }
	        // With no services option wanted, the root-replacement step below never runs.
	        return;
	    }
	    
	    // J2EE settings get their compiler arguments rebuilt directly in applyServerSettings, so
	    // they are left alone here.
	    if( settings.getFlexServerType() == FlexServerType.J2EE_SERVER )
	    {
	        return;
	    }
	    
	    if( settings.hasServicesCompilerArguments() )
	    {
    	    IPath path = getFlexProject().getFlexProjectSettings().getServerRoot();
	        // Nothing to rewrite when there was no old root or the root has not changed.
	        if( path == null || path.equals( serverConfiguration.getServerRootFolder() ) )
	        {
	            return;
	        }
	        if( path.getDevice() != null )
	        {
	            // The device is lower-cased for the first search, and the upper-case form is tried
	            // once if that finds nothing.
	            path = path.setDevice( path.getDevice().toLowerCase() );
	        }
	        // The leading quote restricts matches to quoted paths that start with the root.
	        String originalServerRoot = new StringBuilder( "\"" ).append( path.toOSString() ).toString(); //$NON-NLS-1$
	        String newServerRoot = new StringBuilder( "\"" ).append( serverConfiguration.getServerRootFolder().toOSString() ).toString(); //$NON-NLS-1$
	        String newArgs = ""; //$NON-NLS-1$
	        int i = 0;
	        // Every occurrence of the old quoted root is replaced; the first miss after a match,
	        // or after the upper-case retry, ends the loop and the rest is copied unchanged.
	        for( int j = 0 , second = 0; i < args.length(); )
	        {
	            j = args.indexOf( originalServerRoot, i );
	            if( j >= 0 )
	            {
	                // For example, with old root C:\srv\app stored in the arguments as
	                // "C:\srv\app\WEB-INF\flex\services-config.xml", the lower-case search misses,
	                // the retry matches, and the path becomes the new root followed by
	                // \WEB-INF\flex\services-config.xml.
	                newArgs += args.substring( i, j ) + newServerRoot;
	                i = j + originalServerRoot.length();
	            }
	            else
	            {
	                // A miss after a match, or on the second pass, means there is nothing more to
	                // replace.
	                if( second > 0 || i > 0 )
	                {
	                    break;
	                }
	                // Retry once with an upper-case device
	                if( path.getDevice() != null )
	                {
	                    path = path.setDevice( path.getDevice().toUpperCase() );
	                }
	                originalServerRoot = new StringBuilder( "\"" ).append( path.toOSString() ).toString(); //$NON-NLS-1$
	                ++second;
	                i = 0;
	            }
	        }
	        
	        newArgs += args.substring( i );
	        
	        settings.setAdditionalCompilerArgs( newArgs );
	    }
	}
	
	/**
	 * Copies the stored settings relevant to the given server type into the configuration; fields
	 * used only by other types are left as they are.
	 */
	public void initializeServerConfigurationForServerType( FlexServerType serverType )
	{
	    IFlexProjectSettings settings = getFlexProject().getFlexProjectSettings();
	    // The output folder is reset for every type, so a type switch also drops an edited output
	    // folder.
	    serverConfiguration.setFlexOutputFolder(settings.getAbsoluteOutputFolder());
        if( serverType == FlexServerType.ASP_SERVER )
        {
            serverConfiguration.setAspProjectType(settings.getAspProjectType());
            // An ASP setup without its project type keeps no server root, URL or context root
            // here.
            if (settings.getAspProjectType()) 
            {
                serverConfiguration.setServerRootFolder(settings.getServerRoot());
                serverConfiguration.setServerRootURL(settings.getServerRootURL());
                serverConfiguration.setServerContextRoot(settings.getServerContextRoot());
            }
        }
        if( serverType == FlexServerType.ENTERPRISE_SERVER 
            || serverType == FlexServerType.CF_SERVER
            || serverType == FlexServerType.PHP_SERVER
            || serverType == FlexServerType.JSP_SERVER
            || serverType == FlexServerType.CF_NO_REMOTE_SERVER)
        {
            if (settings.getCFRootFolder() != null)
            {
                serverConfiguration.setCFRootFolder(new Path(settings.getCFRootFolder()));                
            }
            else 
            {
                serverConfiguration.setCFRootFolder(null);
            }

            serverConfiguration.setServerRootFolder(settings.getServerRoot());
            serverConfiguration.setServerRootURL(settings.getServerRootURL());

            if (serverType == FlexServerType.PHP_SERVER)
            {
                serverConfiguration.setPhpRootUrl(settings.getServerRootURL() == null ? "" : settings.getServerRootURL().toString());  //$NON-NLS-1$
                serverConfiguration.setPhpWebroot(settings.getServerRoot() == null ? "" : settings.getServerRoot().toOSString()); //$NON-NLS-1$
            }
            
            // An empty stored context root is shown as unset.
            serverConfiguration.setServerContextRoot((settings.getServerContextRoot() != null && settings.getServerContextRoot().length() > 0)
                                                    ? settings.getServerContextRoot() : null);
        }
        if( serverType == FlexServerType.J2EE_SERVER )
        {
            if( settings.getFlexWarLocation() != null 
                && settings.getFlexWarLocation().length() > 0 )
            {
                serverConfiguration.setServerRootFolder(settings.getServerRoot());
                
                IPath projectLocation = this.getCurrentProjectLocation();
                // For example, project /ws/p with server root /ws/p/WebContent gives the content
                // directory WebContent; a root outside the project leaves the directory unchanged.
                if( projectLocation.isPrefixOf( settings.getServerRoot() ) )
                {
                    IPath javaContentDir = PathUtils.absoluteToRelative( settings.getServerRoot(), projectLocation );
                    serverConfiguration.setJavaContentDirectory( javaContentDir.toString() );
                }
                serverConfiguration.setFlexWarLocation(settings.getFlexWarLocation());
            }
            serverConfiguration.setServerRootURL(settings.getServerRootURL());
            String contextRoot = settings.getServerContextRoot();
            if( contextRoot != null )
            {
                // The stored context root carries a leading slash that applyServerSettings adds
                // back, so /app is shown as app and saved again as /app.
                if( contextRoot.length() > 0 && contextRoot.charAt( 0 ) == '/' )
                {
                    contextRoot = contextRoot.substring( 1 );
                }
                serverConfiguration.setServerContextRoot( contextRoot );
            }
            // A stored root URL string that parses as a URL takes precedence; otherwise, or if it
            // is malformed, the server root URL is used.
            if( settings.getRootURL() != null 
                && settings.getRootURL().length() > 0 )
            {
                try
                {
                    serverConfiguration.setServerRootURL( new URL( settings.getRootURL() ) );
                }
                catch (MalformedURLException e)
                {
                    serverConfiguration.setServerRootURL( settings.getServerRootURL() );
                }
            }
            else
            {
                serverConfiguration.setServerRootURL( settings.getServerRootURL() );
            }
        }
        /* BlazeDS is used when its feature is set without the LCDS feature */
        serverConfiguration.setUseBlazeDs( !settings.hasServerFeatures(6)
                                           && settings.hasServerFeatures(4));	    
	}
	
	/**
	 * Loads the configuration for the type stored in the project, not for the one currently picked
	 * in the control.
	 */
	public void initializeServerConfiguration()
	{
        IFlexProjectSettings settings = getFlexProject().getFlexProjectSettings();
        FlexServerType serverType = settings.getFlexServerType();
        initializeServerConfigurationForServerType( serverType );
	}
	
	/**
	 * Both roots unset means unchanged, exactly one unset means changed, and two set roots are
	 * compared with equals.
	 */
	private boolean didServerRootChange( IFlexProjectSettings settings )
	{
        // Check if the configured server root folder differs from the one in the given settings.
        IPath currentServerRoot = settings.getServerRoot();
        
        boolean bServerRootChanged;
        if (serverConfiguration.getServerRootFolder() != null  && currentServerRoot != null)
        {
        	// null pointer checks above
            bServerRootChanged = !currentServerRoot.equals (serverConfiguration.getServerRootFolder());
        }
        else if (serverConfiguration.getServerRootFolder() == null  && currentServerRoot == null)
        {
        	bServerRootChanged = false;
        }
        else
        {
        	bServerRootChanged = true;
        }
        
        return bServerRootChanged;
	}
	
	/**
	 * Returns true if the server-related settings have changed
	 */
	private boolean settingsChanged( IFlexProjectSettings settings )
	{
	    boolean changed = false;
	    
	    IFlexProjectSettings original = this.getFlexProject().getFlexProjectSettings();

	    if (settings.getServerContextRoot() == null)
	    {
	        if (original.getServerContextRoot() != null)
	        {
	            changed = true;
	        }
	    }
	    else if (original.getServerContextRoot() != null)
	    {
	        if (!settings.getServerContextRoot().equals(original.getServerContextRoot()))
	        {
	            changed = true;
	        }
	    }
	    if (settings.getServerRootURL() == null)
	    {
	        if (original.getServerRootURL() != null)
	        {
	            changed = true;
	        }
	    }
	    else if (original.getServerRootURL() != null)
	    {
	        if (!settings.getServerRootURL().equals(original.getServerRootURL()))
	        {
	            changed = true;
	        }
	    }
	    
	    if (settings.getCFRootFolder() == null)
	    {
	        if (original.getCFRootFolder() != null)
	        {
	            changed = true;
	        }
	    }
	    else if (original.getCFRootFolder() != null)
	    {
	        if (!settings.getCFRootFolder().equals(original.getCFRootFolder()))
	        {
	            changed = true;
	        }
	    }
	    if (!original.getFlexServerType().equals(settings.getFlexServerType())
	        || original.hasLCDS() != settings.hasLCDS()
	        || original.hasBlazeDS() != settings.hasBlazeDS())
	    {
	        changed = true;
	    }
	    
	    return changed;
	}
	
	/**
	 * Builds the candidate settings on a clone, so the stored settings stay untouched until
	 * applyProjectSettings saves the result. validate and validateOutputFolder call it too, so
	 * even a check sets bChanged and can rewrite the configuration's root URL and context root.
	 */
	public IMutableFlexProjectSettings applyServerSettings()
	{
        /* Create the new settings */
        IMutableFlexProjectSettings settings = getFlexProject().getFlexProjectSettingsClone();
        
        FlexServerType serverType = getServerConfiguration().getFlexServerType();

        // Compared against the clone, which still holds the stored root at this point.
        boolean bServerRootChanged = didServerRootChange( settings );
        if( bServerRootChanged )
        {
            bChanged = true;
        }
        if( !serverType.equals( settings.getFlexServerType() ) )
        {
            bChanged = true;
            settings.setFlexServerType( serverConfiguration.getFlexServerType() );
        }
        // Features are combined bitwise: BlazeDS alone gives 4, LCDS gives 6 whether or not
        // BlazeDS is also chosen, and CF adds 8, so CF with LCDS gives 14.
        int features = 0;
        if( this.useBlazeDs() )
        {
            features |= 4;
        }
        if( this.useLcds() )
        {
            features |= 6;
        }
        if( serverType == FlexServerType.CF_SERVER )
        {
            features |= 8;
        }
        // Any difference from the stored features also counts as a change.
        if( features != settings.getServerFeatures() )
        {
            // Changing LCDS or BlazeDS means a change in the services compiler options.
            settings.setServerFeatures( features );
            bChanged = true;
        }


        // With no server, all three server locations are cleared whatever the configuration holds.
        if (serverType == FlexServerType.NO_SERVER)
        {        
        	// Set the record to what the UI says
        	settings.setServerRoot( null );		// no server root
        	settings.setServerContextRoot( null );	// no context root
        	settings.setServerRootURL( null );		// no server url
        }
        
        if( serverType == FlexServerType.ASP_SERVER )
        {
            settings.setAspProjectType(serverConfiguration.getAspProjectType());
            if( serverConfiguration.getAspProjectType() )
            {
                settings.setServerRoot(serverConfiguration.getServerRootFolder());
                settings.setServerRootURL(serverConfiguration.getServerRootURL());
                settings.setServerContextRoot(serverConfiguration.getServerContextRoot());
            }
            else
            {
                settings.setServerRoot(null);
                settings.setServerContextRoot(null);
                settings.setServerRootURL(null);
                // An ASP setup without its project type gets a root URL made of the default URL,
                // the project name and the output folder.
                settings.setRootURL(DotNetUtils.getDefaultUrl() + getProjectName() + "/" + serverConfiguration.getFlexOutputFolder().toOSString()); //$NON-NLS-1$
            }
        }
        
        if( settings.getFlexServerType() == FlexServerType.ENTERPRISE_SERVER 
            || serverType == FlexServerType.CF_SERVER
            || serverType == FlexServerType.PHP_SERVER
            || serverType == FlexServerType.JSP_SERVER
            || serverType == FlexServerType.CF_NO_REMOTE_SERVER)
        {
        	if (serverConfiguration.getCFRootFolder() != null)
        	{
        		
        		settings.setCFRootFolder(serverConfiguration.getCFRootFolder().toString());
        	}
        	else
        	{
        		settings.setCFRootFolder(null);
        	}
        	settings.setServerRoot(serverConfiguration.getServerRootFolder());
            settings.setServerRootURL(serverConfiguration.getServerRootURL());
            // These types store an empty root URL and an empty rather than null context root.
            settings.setRootURL(""); //$NON-NLS-1$
            settings.setServerContextRoot( serverConfiguration.getServerContextRoot() 
                                           != null ? serverConfiguration.getServerContextRoot() : "" ); //$NON-NLS-1$
        }
        if( serverType == FlexServerType.J2EE_SERVER )
        {
            // With WTP and LCDS, the extra compiler arguments are replaced entirely by a services
            // option pointing at the project's WEB-INF/flex/services-config.xml, followed by the
            // SDK's locale.
            if( serverConfiguration.getWtpUseLcds() )
            {
                settings.setServerRoot( serverConfiguration.getServerRootFolder() );

                String compilerArguments = ""; //$NON-NLS-1$
                compilerArguments += "-services \""; //$NON-NLS-1$
                compilerArguments += getCurrentProjectLocation().append(serverConfiguration.getJavaContentDirectory() + "//WEB-INF//flex//services-config.xml").toPortableString(); //$NON-NLS-1$
                compilerArguments += "\" "; //$NON-NLS-1$
                compilerArguments += "-locale "; //$NON-NLS-1$
                compilerArguments += settings.getFlexSDK().getFlexLocale();
                settings.setAdditionalCompilerArgs(compilerArguments);
                settings.setFlexWarLocation( serverConfiguration.getFlexWarLocation() );
            }
            settings.setServerRootURL(serverConfiguration.getServerRootURL());
            // Adds the slash that initializeServerConfigurationForServerType strips when loading.
            settings.setServerContextRoot("/" + serverConfiguration.getServerContextRoot()); //$NON-NLS-1$
            settings.setRootURL(serverConfiguration.getServerRootURL().toExternalForm());
        }
        // Skipped with no server, since hasOutputFolderControls is then false and the clone keeps
        // its output folder.
        if( hasOutputFolderControls() 
            && serverConfiguration.getFlexOutputFolder() != null )
        {
        	// Resolve path before assignment. If the path does not start with a variable then
			// we don't care whether this is a relative or absolute path.
        	if(serverType == FlexServerType.J2EE_SERVER)
        	{
        		settings.setOutputFolder( serverConfiguration.getFlexOutputFolder() );
        	}
        	else
        	{
        		IPath resolvedOutputFolder = PathVariableResolver.resolvePath( serverConfiguration.getFlexOutputFolder(), settings );
        		if (resolvedOutputFolder.isAbsolute())
        		{
        			IPath projectLocation = getFlexProject().getProject().getLocation();
        			if (projectLocation.isPrefixOf(resolvedOutputFolder))
        			{
        				// For example, project /ws/p with resolved folder /ws/p/bin stores bin.
        				settings.setOutputFolder( PathUtils.absoluteToRelative( resolvedOutputFolder , projectLocation ) );
        			}
        			// Output folder outside of the project location
        			else
        			{
        				settings.setOutputFolder( serverConfiguration.getFlexOutputFolder() , "bin-debug" ); //$NON-NLS-1$
        			}
        		}
        		else
        		{
        			settings.setOutputFolder( serverConfiguration.getFlexOutputFolder() );
        		}
        	}
        }
        
        // Set only when both the new and the stored settings have a server root, and holds the
        // last segment of the stored one.
        String lastSegmentRootFolder = settings.getServerRoot() != null && getFlexProject().getFlexProjectSettings().getServerRoot() != null ? 
        		                       getFlexProject().getFlexProjectSettings().getServerRoot().lastSegment() : null;
        // When the root moved and its last segment also names the URL path or context root, that
        // segment is swapped for the new one.
        if (bServerRootChanged
        	&& serverConfiguration.getServerRootFolder() != null
        	&& (!serverConfiguration.getServerRootFolder().isEmpty())
        	&& lastSegmentRootFolder != null )
        {
        	// The user has changed the server root and we should update the server root url and the context
        	// root if the last segments are the same.
        	String newLastSegmentRootUrl = serverConfiguration.getServerRootFolder().lastSegment();
        	String lastSegmentRootUrl = new Path(serverConfiguration.getServerRootURL().getPath())
        	                            .lastSegment(); 
        	if (lastSegmentRootFolder != null
        		&& lastSegmentRootFolder.equals(lastSegmentRootUrl))
        	{
        		// Change the last segment of the URL to the one in the original root folder field.
        		// This is better than replacing the URL (and losing any potential port number changes).
        		URL oldURL = serverConfiguration.getServerRootURL();
        		IPath oldPath = new Path (oldURL.getPath());
        		String temp = oldPath.removeLastSegments(1).append( newLastSegmentRootUrl ).toString();
				try
				{
					serverConfiguration.setServerRootURL ( new URL(oldURL.getProtocol(), 
						                                           oldURL.getHost(), 
						                                           oldURL.getPort(), 
						                                           temp) );
					settings.setServerRootURL( serverConfiguration.getServerRootURL() );
					if( serverType == FlexServerType.J2EE_SERVER )
					{
						settings.setRootURL( serverConfiguration.getServerRootURL().toExternalForm() );
					}
				} catch (MalformedURLException e)
				{
				}
        		
        	}
        	// An unset or empty context root is left alone; a matching one such as /oldapp becomes
        	// /newapp.
        	if (serverConfiguration.getServerContextRoot() != null
	        	&& 0 != serverConfiguration.getServerContextRoot().length())
	        {

        		String lastSegmentContext = new Path(serverConfiguration.getServerContextRoot()).lastSegment();
	        	if (lastSegmentRootFolder.equals(lastSegmentContext))
	        	{
					serverConfiguration.getServerContextRoot();
					serverConfiguration.setServerContextRoot("/" + newLastSegmentRootUrl);  //$NON-NLS-1$
					settings.setServerContextRoot( serverConfiguration.getServerContextRoot() );
	        	}
        	}
        }

        // The library path follows the root whenever it moves, and is also cleaned whenever LCDS
        // is off.
        if( bServerRootChanged || !useLcds() )
        {
            // If the server root is changing or the server doesn't support LCDS
            // then update library paths.
    	    this.updateLibraryServerPaths( settings );
        }
	    // Runs after the library update and before the settings' own library-path and
	    // compiler-argument update.
	    this.updateCompileArgs( settings );
        settings.updateLibraryPathAndCompileArgs( false  );
        
        // A final comparison with the stored settings catches changes the earlier checks missed.
        if( this.settingsChanged( settings ) )
        {
            bChanged = true;
        }
	    
        return settings;
	}
    
    /**
     * Leaving the page with unsaved edits asks whether to apply now or later, and showing it
     * re-checks the output folder.
     */
    public void setVisible(boolean visible)
    {
        if( !visible )
        {
            // Check if we need to prompt
            if( bChanged )
            {
                String title = FlexProjectUI.getString("ServerPropertyPage.settingsChangedTitle"); //$NON-NLS-1$
                String message = FlexProjectUI.getString("ServerPropertyPage.settingsChangedMessage"); //$NON-NLS-1$
                String[] labels = new String[] { FlexProjectUI.getString("ServerPropertyPage.apply"), FlexProjectUI.getString("ServerPropertyPage.applyLater") }; //$NON-NLS-1$ //$NON-NLS-2$
                MessageDialog dialog = new MessageDialog( this.getShell(), title, null, message, MessageDialog.QUESTION, labels, 0 );
                int result = dialog.open();
                // Button 0 is the apply label; any other answer keeps the edits pending without
                // saving.
                if( result == 0 )
                {
                    performOk();
                    // re-enable the page
                    PreferenceDialog d = (PreferenceDialog)getContainer();
                    if( d != null && d.getSelectedPage() != null )
                    {
                        ((PreferencePage)d.getSelectedPage()).setVisible( true );
                    }
                }
            }            
        }
        else
        {
        	validateOutputFolder();
        }
        super.setVisible(visible);
    }

    public IPath getCurrentProjectLocation() 
    {
        return getProject().getLocation();
    }

    /**
     * For example, a CF project at /ws/p with server root /srv/www gives /srv/www/p; a project
     * inside its server root, a J2EE or no-server project gives /ws/p/bin-debug.
     */
    public IPath getDefaultOutputLocationAbs( String projectName )
    {
    	IPath projectLocation = getFlexProject().getProject().getLocation();
    	IPath serverRoot = getFlexProject().getFlexProjectSettings().getServerRoot();

    	if( getServerConfiguration().getFlexServerType() != FlexServerType.NO_SERVER   			 
         && ( getServerConfiguration().getFlexServerType() != FlexServerType.J2EE_SERVER )
         && ( serverRoot == null || !serverRoot.isPrefixOf( projectLocation ) ) )
        {
            if( serverRoot == null )
            {
                // Without a stored root the project location is used, giving /ws/p/p for project
                // p.
                serverRoot = projectLocation;
            }
            return serverRoot.append( projectName == null ? "" : projectName ); //$NON-NLS-1$
        }
    	
    	return projectLocation.append( "bin-debug" ); //$NON-NLS-1$
    }
    
    public String getProjectName()
    {
        return getFlexProject().getProject().getName();
    }

    public FlexServerConfiguration getServerConfiguration()
    {
        return serverConfiguration;
    }

    public boolean isNewProject()
    {
        return false;
    }

    public void setIsValid(boolean valid)
    {
        setValid( valid );
    }

    public void setWarningMessage(String message)
    {
        setMessage( message, WARNING );
    }

    /**
     * Returns false while the type control does not exist yet.
     */
    public boolean useLcds()
    {
        if( serverTypeControl != null && serverTypeControl.useLcds() )
        {
            return true;
        }
        return false;
    }

    public boolean useBlazeDs()
    {
        if( serverTypeControl != null && serverTypeControl.useBlazeDs() )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Validation runs on freshly built settings, so it shares applyServerSettings's effects on
     * bChanged and the configuration.
     */
    public IStatus validate()
    {
        IMutableFlexProjectSettings settings = applyServerSettings();
        return settings.validate();
    }
    
    /**
     * Sets at most one warning and never clears messages; validatePage clears them beforehand.
     */
    public void validateOutputFolder()
    {
    	String outputFolderWarningText = null;

    	IFlexProjectSettings oldSettings = getFlexProject().getFlexProjectSettings();    	
    	// The output folder checked is the stored one, not a value edited on the page.
    	IPath outputFolderPath = oldSettings.getAbsoluteOutputFolder();
    	FlexServerType selectedType = getServerConfiguration().getFlexServerType();
             
    	if(outputFolderPath != null)
    	{
    		if ( selectedType.equals(FlexServerType.NO_SERVER))
    		{
    			// If the user had previously had a server and changed to no server
    			// check that they aren't still trying to output to the server root.
    			if( oldSettings.hasServer() )
    			{
      				// Only when switching from a server to no server: the stored output folder
      				// still lying under the old server root triggers the warning.
      				IPath serverRoot = PathVariableResolver.resolvePath(oldSettings.getServerRoot(),oldSettings);
      				
      				if(serverRoot.isPrefixOf( outputFolderPath ) )
      				{
          				outputFolderWarningText=FlexProjectUI.getString("ServerPropertyPage.warning.outputFolderOnServerWithNoServerProject");      					
      				}
    			}
    		}
    		else if ( selectedType.equals(FlexServerType.ASP_SERVER) 
    				  && !getServerConfiguration().getAspProjectType() ) 
    		{
	            IPath projectPath = getFlexProject().getProject().getLocation();
	            // An ASP setup without its project type should output inside the project.
	            if( !projectPath.isPrefixOf( outputFolderPath ) )
	            {
	                outputFolderWarningText=FlexProjectUI.getString("ServerPropertyPage.warning.outputFolderNotInProjectASP");
	            }    		    
    		}
    		else
    		{
    			// since there is actually a server type that may also have a server ... 
				try{
					// Builds candidate settings to learn the new server root; an
					// IllegalArgumentException raised while doing so only skips this check.
					IMutableFlexProjectSettings settings = applyServerSettings();
					if( settings.hasServer() )
					{
						 if (selectedType != FlexServerType.J2EE_SERVER)
						 {
		    				IPath serverRoot = PathVariableResolver.resolvePath(settings.getServerRoot(),oldSettings);
		    				// Only an absolute output folder outside the new server root is
		    				// flagged, and J2EE projects are exempt.
		    				if( outputFolderPath.isAbsolute() && !serverRoot.isPrefixOf( outputFolderPath ) )
		    				{
		    					outputFolderWarningText=FlexProjectUI.getString("ServerPropertyPage.warning.outputFolderNotOnServer");       					
		    				}
		  				 }    					
					}
				}
				catch(IllegalArgumentException e){
					// An unparseable compiler argument; skip the server root check.
				}
    			
    		}
					
      	}
    	// When a server is selected (other than an ASP project without a server), check whether a root URL is still set.
    	// this is not necessarily a bad thing so it is a warning and not an error.
    	if (
    			( outputFolderWarningText==null) && 
    			(
    				!selectedType.equals(FlexServerType.ASP_SERVER) || getServerConfiguration().getAspProjectType()
        		 )
    			&& !selectedType.equals(FlexServerType.NO_SERVER)
    	)
    	{
    		// A root URL still stored while a server is selected yields a warning, checked only
    		// when no other warning was chosen.
    		String outputURL = oldSettings.getRootURL();
    		if (outputURL!=null && outputURL.length()>0 )
    		{
				outputFolderWarningText=FlexProjectUI.getString("ServerPropertyPage.warning.outputURLWithServer");
    		}
    	}
    	if( outputFolderWarningText != null )
    	{
    		setWarningMessage( outputFolderWarningText );
    	}

    }
    
    /**
     * Returns false only when the option views reject their input; output-folder and services
     * problems are warnings that leave the page valid.
     */
    public boolean validatePage()
    {
        setMessage( null );
        setErrorMessage(null);

        if( !serverOptions.validate() )
        {
            return false;
        }

        validateOutputFolder();

        // The services compatibility warning is raised only if no output-folder warning is already
        // showing, so at most one warning is displayed.
        if( getMessageType() != WARNING )
        {
            if (serverTypeControl != null 
            	&& !validateDCDServices( serverTypeControl.getServerType(), 
            		                      useLcds() ))
            {
            	setWarningMessage( FlexProjectUI.getString("ServerPropertyPage.warning.existingServicesIncompatible") );
            }
        }
        return true;
     }

    private boolean validateDCDServices( FlexServerType flexServerType, boolean isLCDS )
    {
    	// Runs a command by its ID with the server type and the LCDS flag as string parameters,
    	// expecting a Boolean result.
    	String serverType = flexServerType.toString();
    	IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		try
		{
			Command showProperties = commandService.getCommand("com.adobe.flexbuilder.dcrad.ValidateDCDServices");
			IParameter serverParm = showProperties.getParameter("com.adobe.flexbuilder.dcrad.FlexServerType");
			IParameter hasLCDS = showProperties.getParameter("com.adobe.flexbuilder.dcrad.HasLCDS");
			Parameterization parm = new Parameterization(serverParm, serverType);
			Parameterization parm1 = new Parameterization(hasLCDS, new Boolean(isLCDS).toString());
			ParameterizedCommand parmCommand = new ParameterizedCommand(showProperties, new Parameterization[]{parm, parm1});
			// A null result fails to unbox inside the try, so it is logged and treated like any
			// other exception.
			Boolean value = (Boolean)handlerService.executeCommand(parmCommand, null);
			return value;
		}
		catch (Exception e )
		{
			// Something bad happened when invoking the extended command ...
			FlexBuilderProjectUI.log( e.getLocalizedMessage(), e );
		}
		// Any failure, including a missing command or handler, is logged and reported as
		// compatible.
		return true;
	}

	public boolean hasOutputFolderControls() 
	{
	    FlexServerType selectedType = getServerConfiguration().getFlexServerType();
		// Every type except no server shows output folder controls.
		return !selectedType.equals(FlexServerType.NO_SERVER);
	}
    
    public boolean isDefaultOutputLocation()
    {
        return usesDefaultOutputFolder;
    }
    
	public IFlexSDK getFlexSDK() 
	{
		return getActionScriptProject().getProjectSettings().getFlexSDK();
	}
	
    public boolean isNewFlexNature()
    {
        return false;
    }

    /**
     * AIR-based projects are not required to place their output on the server.
     */
    public boolean isRequireOutputLocationOnServer()
    {
        return !isAIRProject();
    }

    public boolean isAIRProject()
    {
        if( getFlexProject() instanceof IAIRBasedProject )
        {
            return true;
        }
        return false;
    }
}
