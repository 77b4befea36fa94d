/*
 * Builds compiler settings for an ActionScript project by copying its project settings, SDK data
 * and workspace state into an Apache Flex Configurator. configure drives everything. It sets JVM
 * system properties and path tokens first, then the warning, debug and compression flags and any
 * extra libraries. Next it applies version-gated RSL, compatibility and target-player options and
 * then the theme chain. It ends by passing the tokenized additional compiler arguments. The theme
 * helpers only call setTheme or addTheme, so the order of their calls decides the order in which
 * theme files layer.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.config.RSLSettings;
import com.adobe.flexbuilder.codemodel.internal.rsls.FlashBuilderRSLAdaptorFactory;
import com.adobe.flexbuilder.codemodel.internal.rsls.IFlashBuilderRSLAdaptor;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProjectConfigurator
{
	/**
	 * Standard JVM property name; writing it changes a value shared by all code running in the
	 * process.
	 */
	private static final String WORKING_DIRECTORY_PROPERTY = "user.dir";
		
	/**
	 * Configures the <code>Configurator</code> options that are 
	 *  based on <code>IActionScriptProjectSettings</code>.
	 *  
	 * @param actionScriptProject
	 * @param configurator
	 */
	public void configure( IActionScriptProject actionScriptProject, Configurator configurator)
	{
		// A null project leaves the configurator untouched; no exception is raised.
		if(actionScriptProject != null)
		{
			IActionScriptProjectSettings settings = actionScriptProject.getProjectSettings();
			// Sets the process-wide working directory to the main source folder's OS path. Each
			// configure call overwrites it, so the last project configured wins.
			System.setProperty(WORKING_DIRECTORY_PROPERTY, actionScriptProject.getMainSourceContainer().getLocation().toOSString() );
						
			IFlexSDK sdk = settings.getFlexSDK();
			if( sdk != null )
			{
				// Published both as a system property and as a configurator token, so ${flexlib}
				// references can resolve by either route. Skipped when the project has no SDK.
				System.setProperty("flexlib", sdk.getFlexConfigDir().getAbsolutePath());				
				configurator.setToken("flexlib", sdk.getFlexConfigDir().getAbsolutePath());								
			}
			
			// Defines the configname token for configuration values that reference it.
			configurator.setToken( "configname" , actionScriptProject.getConfigName() );
															
			// Workspace variables are registered first, so any project variable with the same name
			// overwrites their token in the second pass.
			IPathVariableManager pathMgr = actionScriptProject.getProject().getWorkspace().getPathVariableManager();			
									
			// Setup path variables defined in the workspace 
			setupPathVariables(pathMgr, configurator);
			
			// Setup path variables defined for project. 
			// Note: if a workspace variable and a project variable share the same name, 
			// the project version is used.
			pathMgr = actionScriptProject.getProject().getPathVariableManager();			
			setupPathVariables(pathMgr, configurator);
															
			// Provide the default output directory.
			if( actionScriptProject.getOutputContainer().getLocation() != null )			
				configurator.setToken("com.adobe.flex.default.output.directory", actionScriptProject.getOutputContainer().getLocation().toOSString() );
			
			// Add project properties to configurator.
			configurator.enableAccessibility( settings.isGenerateAccessibleSWF());
			// The single show-warnings setting switches all four warning categories on or off
			// together.
			configurator.showActionScriptWarnings( settings.isShowWarnings());
			configurator.showBindingWarnings( settings.isShowWarnings());
			configurator.showDeprecationWarnings( settings.isShowWarnings());
			configurator.showUnusedTypeSelectorWarnings( settings.isShowWarnings());
			configurator.enableStrictChecking( settings.isStrictCompile());
			
			// The served compiler has no advanced-telemetry option; telemetry only concerns the SWF
			// a build writes, which this configurator (used for code intelligence) never produces.
			configurator.enableDebugging(true, "");
			
			// don't compress non-desktop AIR projects unless the user has put in a -compress flag
			if( actionScriptProject instanceof IAIRBasedProject )
			{
				// Only non-desktop AIR projects reach the compress check; desktop AIR and plain
				// projects keep the configurator's default compression.
				if( !((IAIRBasedProject)actionScriptProject).isDesktopProject())
				{
					String commandLineArgs = settings.getAdditionalCompilerArgs();
					// This is a plain substring test. Any argument containing -compress, such as
					// -compress=false, counts as present and leaves compression unset here, so the
					// argument itself decides.
					if( commandLineArgs == null || commandLineArgs.indexOf( "-compress" ) < 0 )
						configurator.compress( false );
				}
			}
			
            // Library projects skip the extra library path here and, at the end, treat bare
            // arguments as include-classes instead of file-specs.
            boolean isLibProj = actionScriptProject instanceof IFlexLibraryProject;
            if ( FlexBuilderInstallation.isFlexBuilder() && !isLibProj && settings.isIncludeNetmonSwc()) {
                // Path variable reference resolved against the project settings below; the
                // multiplatform branch swaps it for the device variant.
                IPath netmonpath = new Path("${NETMON_LIB_LOCATION}");
                List<File> libraryPath = new ArrayList<File>(1);
                try {
                	// hasNature can throw CoreException. It is thrown before anything is added, so
                	// on failure the list holds only the default path added after the catch.
                	if (actionScriptProject.getProject().hasNature("com.adobe.flexide.project.multiplatform.multiplatformnature")){
    					netmonpath = new Path("${NETMON_DEVICE_LIB_LOCATION}");
    					IPath util  = new Path("${DEVICE_DEBUG_UTIL}");
    					util = PathVariableResolver.resolvePath( util, settings );
    					IPath localeUtil = new Path("${DEVICE_DEBUG_LOCALE_UTIL}");
    					localeUtil = PathVariableResolver.resolvePath( localeUtil, settings);
    					// Device utility libraries go in before the other path, so for
    					// multiplatform projects the list order is util, locale util, then the
    					// device path.
    					libraryPath.add(new File(util.toOSString()));
    					libraryPath.add(new File(localeUtil.toOSString()));
    				}
				} catch (CoreException e) {
					// The failure is only logged; configuration continues with the non-device
					// path.
					GlobalLog.log(e.getMessage());
				}
                // Resolution happens outside the try, so the path is always resolved and added
                // whether or not the nature check succeeded.
                netmonpath = PathVariableResolver.resolvePath( netmonpath, settings );                                    	
                libraryPath.add(new File(netmonpath.toOSString()));
                // The list is handed over in one call: one entry normally, three for multiplatform
                // projects.
                configurator.addLibraryPath( libraryPath );
            }
            
            // Apply SDK-dependent settings and theme options
            if( sdk != null )
            {
                // The version branches are cumulative. At or above FLEX_VERSION_450 all three
                // apply methods run; from FLEX_VERSION_4 up to it, the first two; from
                // FLEX_VERSION_3 up to FLEX_VERSION_4, only applyMoxieSettings; below
                // FLEX_VERSION_3, none.
                boolean isHeroSDK = sdk.getVersion().compareTo( FlexProjectConstants.FLEX_VERSION_450 ) >= 0;
                if( isHeroSDK)
                {
                	// These run before the theme helpers. They touch RSL, compatibility,
                	// target-player and unused-RSL options, not themes.
                	applyMoxieSettings( configurator, actionScriptProject, settings );
                	applyGumboSettings( configurator, actionScriptProject, settings );
                	applyHeroSettings( configurator, actionScriptProject, settings );
                }
                else if( sdk.getVersion().compareTo( FlexProjectConstants.FLEX_VERSION_4 ) >= 0 )	
                {
                	applyMoxieSettings( configurator, actionScriptProject, settings );
                	applyGumboSettings( configurator, actionScriptProject, settings );
                } 
                else if( sdk.getVersion().compareTo( FlexProjectConstants.FLEX_VERSION_3 ) >= 0 )
                {
                	applyMoxieSettings( configurator, actionScriptProject, settings );
                }
                
            	boolean mxOnly = actionScriptProject.isSDK4MXOnlyProject();
            	boolean flex3 = actionScriptProject.getProjectSettings().isFlex3CompatibilityMode();
            	// Theme choice uses only the major number. For example, major 4 with compatibility
            	// mode off and a non-MX-only project uses setThemeForMXSpark; major 3 uses
            	// setThemeForSDK3 whatever the flags are.
            	int major = sdk.getVersion().getMajor();                    	
            	
            	if( major >= 4 )
            	{
            		if( !flex3 )
            		{
            			if( !mxOnly )
                			setThemeForMXSpark( settings, sdk, configurator );	                			
            			else
            				setThemeForMXOnly( settings, sdk, configurator);
            		}
            		else
            		{
            			setThemeForFlex3Compatible( settings, sdk, configurator );
            		}
            	}
            	else
            	{
            		setThemeForSDK3( settings, sdk, configurator );
            	}		              

            	// Runs after the theme helpers, so the FTE stylesheet is appended after any
            	// project or Halo theme they set. It is added without checking that the file
            	// exists.
            	if( settings.isUseFTEInMXComponents())
            	{                 		
                	IPath fteCSS = sdk.getLocation();
                	// Fixed path under the SDK root, appended to the SDK location.
                	fteCSS = fteCSS.append( new Path( "frameworks/projects/spark/MXFTEText.css" ) );
                	File f = fteCSS.toFile();
                	
            		List<File> fteFileList = new ArrayList<File>(1);                			            		
            		fteFileList.add( f );                			
            		configurator.addTheme( fteFileList );
            	}
            	
            	// Needs both the highest version branch and an MX-only project; the stylesheet is
            	// appended only when the file is present.
            	if( isHeroSDK && actionScriptProject.isSDK4MXOnlyProject())     
            	{
            		// MX-only projects also get the MX charts styles, if the SDK ships them.
                	IPath chartsCSS = sdk.getLocation();
                	chartsCSS = chartsCSS.append( new Path( "frameworks/projects/charts/MXCharts.css" ) );
                	File f = chartsCSS.toFile();
                	
                	if( f.exists())
                	{
                		List<File> chartFileList = new ArrayList<File>(1);                			            		
                		chartFileList.add( f );                			
                		configurator.addTheme( chartFileList );
                	}
            	}
            }
                
            // Context root and argument tokens are applied even when the project has no SDK.
            configurator.setContextRoot(settings.getServerContextRoot());
            // The second argument names the option that bare, unflagged arguments are treated as.
            configurator.setConfiguration( getCommandLineArgs( settings ), isLibProj ? "include-classes" : "file-specs", false );
		}
	}
	
	/**
	 * For every variable name, fetches its URI, resolves it through the manager and converts it to
	 * an OS path stored as a token under the same name. Names with no URI, or whose resolution
	 * yields null, are skipped and keep any token set earlier.
	 */
	private void setupPathVariables( IPathVariableManager pathMgr, Configurator configurator )
	{			
		String[] linkedVars = pathMgr.getPathVariableNames();
		
		for( int i = 0; i < linkedVars.length; i++ )
		{
			URI uri = pathMgr.getURIValue(linkedVars[i]);
            if (uri != null)
            {
                uri = pathMgr.resolveURI(uri);
                if (uri != null)
                {
                	IPath currentPath = URIUtil.toPath( uri );                	
                	configurator.setToken(linkedVars[i], currentPath.toOSString() );
                }
            }
		}
	}
	
	/**
	 * flex4OrHigher is fixed to true, so the RSL block runs whenever the factory returns an
	 * adaptor for the SDK.
	 */
	private void applyMoxieSettings( Configurator configurator, IActionScriptProject actionscriptProject, IActionScriptProjectSettings actionscriptSettings )
	{		
		boolean isReleaseConfig = false;
		boolean flex4OrHigher = true;
		
		if( flex4OrHigher )		
		{
			IFlashBuilderRSLAdaptor rslAdaptor = FlashBuilderRSLAdaptorFactory.getFlashBuilderRSLAdaptor( actionscriptSettings.getFlexSDK());
			if( rslAdaptor != null )
			{
				// Requests RSL information for a non-release configuration; the result replaces
				// the configurator's runtime shared library path.
				List<RSLSettings> rslConfigurators = rslAdaptor.getProjectRSLCompilerInfo(actionscriptProject, actionscriptSettings, isReleaseConfig, null );
				configurator.setRuntimeSharedLibraryPath(rslConfigurators);
			}
		}
		
		boolean targetPlayerSet = targetPlayerSpecified( actionscriptSettings );
		// An explicit -target-player argument takes precedence. The settings' version is applied
		// only when none appears, for example when args are null or lack that text.
		if( !targetPlayerSet)
		{			
			FlashPlayerVersion version = actionscriptSettings.getTargetPlayerVersion();
			configurator.setTargetPlayer( version.getMajor(), version.getMinor(), version.getRevision());
		}
	}
	
	private void applyGumboSettings( Configurator configurator, IActionScriptProject actionScriptProject, IActionScriptProjectSettings actionScriptProjectSettings )
	{		
		// Pins compatibility to FLEX_VERSION_3's major, minor and micro only in compatibility
		// mode; otherwise nothing is changed.
		if( actionScriptProjectSettings.isFlex3CompatibilityMode())
			configurator.setCompatibilityVersion( FlexProjectConstants.FLEX_VERSION_3.getMajor(), FlexProjectConstants.FLEX_VERSION_3.getMinor(), FlexProjectConstants.FLEX_VERSION_3.getMicro());
	}
	
	private void applyHeroSettings( Configurator configurator, IActionScriptProject actionScriptProject, IActionScriptProjectSettings actionScriptProjectSettings )
	{
		configurator.removeUnusedRuntimeSharedLibraryPaths(actionScriptProjectSettings.isRemoveUnusedRSL());
	}
	
	/**
	 * Plain substring search: "-target-player=11.1" anywhere in the args yields true, and null
	 * args yield false.
	 */
	private boolean targetPlayerSpecified( IActionScriptProjectSettings actionscriptSettings )
	{
		String commandLineArguments = actionscriptSettings.getAdditionalCompilerArgs();
		if( commandLineArguments != null )
		{
			if( commandLineArguments.indexOf( "-target-player") != -1 )
				return true;
		}
		else
		{
			// No command line arguments specified, so target player is not specified
			return false;
		}
		
		return false;
	}
		
	/**
	 * With no theme, or a theme folder that does not exist, nothing is set and the configurator
	 * keeps its own theme. A theme counts as Halo only when location, main file and SDK ownership
	 * all match.
	 */
	private void setThemeForMXSpark( IActionScriptProjectSettings settings, IFlexSDK sdk, Configurator configurator )
	{
		List<File> list = new ArrayList<File>(1);
		List<File> baseList = new ArrayList<File>(1);
		IFlexTheme themeForProject = settings.getFlexTheme();				
 		if( themeForProject != null && themeForProject.getLocation(settings).toFile().exists())
		{
 			list.add( new File( themeForProject.getLocation(settings).append( themeForProject.getMain().toString()).toOSString() ));
			String baseTheme = themeForProject.getBaseTheme();
						
			IFlexTheme haloTheme = sdk.getThemeFetcher( settings ).getHaloTheme();						
			if( themeForProject.getLocation( settings).equals( haloTheme.getLocation( settings )) && themeForProject.getMain().equals( haloTheme.getMain()) && themeForProject.isSDK())
			{								
				// Using Halo theme, so just pass it in as the theme.
				configurator.setTheme( list);
			}
			else
			{						
				// Using non-Halo theme, check if it inherits from Halo
				if( baseTheme != null && baseTheme.equalsIgnoreCase( "Halo" ) )
				{
					// A Halo-based custom theme replaces the theme list with Halo first. The
					// addTheme below then layers the custom theme after it.
					baseList.add( new File( haloTheme.getLocation( settings).append( haloTheme.getMain().toString()).toOSString() ));
					configurator.setTheme( baseList);
				}
				// Runs for every non-Halo theme, so one without a Halo base is only appended to
				// the existing theme list.
				configurator.addTheme( list);
			}
		}
	}

	/**
	 * Unlike the Spark variant, a missing theme explicitly selects Halo. An existing but absent
	 * theme folder still leaves the theme untouched.
	 */
	private void setThemeForMXOnly( IActionScriptProjectSettings settings, IFlexSDK sdk, Configurator configurator )
	{
		List<File> list = new ArrayList<File>(1);
		List<File> baseList = new ArrayList<File>(1);
		IFlexTheme themeForProject = settings.getFlexTheme();
		// Fetched up front because both the null-theme branch and the match test need it.
		IFlexTheme haloTheme = sdk.getThemeFetcher( settings ).getHaloTheme();						
		
		if( themeForProject == null )
		{
			// Specifically use Halo as the theme
			baseList.add( new File( haloTheme.getLocation( settings).append( haloTheme.getMain().toString()).toOSString() ));
			configurator.setTheme( baseList);							
		}
		else 
		{						
			// Check if theme actually exists.
			if( themeForProject.getLocation(settings).toFile().exists())
			{
				list.add( new File( themeForProject.getLocation(settings).append( themeForProject.getMain().toString()).toOSString() ));
				String baseTheme = themeForProject.getBaseTheme();
				
				if( themeForProject.getLocation( settings).equals( haloTheme.getLocation( settings )) && themeForProject.getMain().equals( haloTheme.getMain()) && themeForProject.isSDK())
				{								
					// Using Halo theme, so just pass it in as the theme.
					configurator.setTheme( list);
				}
				else
				{						
					// Using non-Halo theme, check if it inherits from Halo
					if( baseTheme != null && baseTheme.equalsIgnoreCase( "Halo" ) )
					{
						// Same layering as in setThemeForMXSpark: Halo replaces the list, then the
						// custom theme is appended.
						baseList.add( new File( haloTheme.getLocation( settings).append( haloTheme.getMain().toString()).toOSString() ));
						configurator.setTheme( baseList);
						configurator.addTheme( list);

					}
					else
					{
						configurator.addTheme( list);
					}
				}
			}		
		}
	}
	
	/**
	 * Flex 3 compatibility mode on a major-4 SDK reuses the SDK 3 theme handling unchanged.
	 */
	private void setThemeForFlex3Compatible( IActionScriptProjectSettings settings, IFlexSDK sdk, Configurator configurator )
	{
		setThemeForSDK3( settings, sdk, configurator );
	}
	
	/**
	 * A theme that matches Halo on location, main file and SDK ownership adds nothing. Any
	 * mismatch on one of the three appends the project's theme to the configurator's list.
	 */
	private void setThemeForSDK3( IActionScriptProjectSettings settings, IFlexSDK sdk, Configurator configurator )
	{
		List<File> list = new ArrayList<File>(1);
		IFlexTheme themeForProject = settings.getFlexTheme();				
		if( themeForProject != null && themeForProject.getLocation(settings).toFile().exists())
		{
			list.add( new File( themeForProject.getLocation(settings).append( themeForProject.getMain().toString()).toOSString() ));
						
			IFlexTheme haloTheme = sdk.getThemeFetcher( settings ).getHaloTheme();						
			if( !themeForProject.getLocation( settings).equals( haloTheme.getLocation( settings )) || 
				!themeForProject.getMain().equals( haloTheme.getMain()) || 
				!themeForProject.isSDK())
			{			
				// Not using Halo theme, just set theme location as-is.
				configurator.addTheme( list);
			}
		}
	}
	
	/**
	 * Public so callers can get the same argument tokens that configure passes to
	 * setConfiguration.
	 */
	public String[] getCommandLineArgs( IActionScriptProjectSettings settings )
	{
		String args = settings.getAdditionalCompilerArgs();								
			
		return CommandLineArgumentsTokenizer.tokenize( args );
	}
}
