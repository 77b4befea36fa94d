/*
 * Builds the ordered id lists for three kinds of workbench shortcuts: views to show, new-project
 * and new-file wizards, and perspectives. The constructor first fills each list with fixed
 * defaults, then reads the shortcuts extension point and inserts each contributed id at a position
 * named by its insertAfterID attribute, falling back to a per-type anchor. The defaults must come
 * first because positions are found by looking up ids already in the list; a contribution may also
 * anchor on an id added by an earlier contribution. The three getters hand back the lists
 * themselves.
 */
package com.adobe.flexbuilder.ui.perspectives;

import com.adobe.flexbuilder.ui.UIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("nls")
public class ShortcutRegistry
{
	/**
	 * Per-type anchors used when a contribution gives no insertAfterID or names one that is not in
	 * the list. Each must appear in the matching default list, or getInsertionIndex has nothing to
	 * find.
	 */
	private static final String DEFAULT_SHOW_VIEW_INSERT_AFTER = "org.eclipse.ui.views.ProblemView";
	private static final String DEFAULT_NEW_WIZARD_INSERT_AFTER = "com.adobe.flexbuilder.project.ui.wizards.FlexLibraryProjectWizard";
	private static final String DEFAULT_PERSPECTIVE_INSERT_AFTER = "com.adobe.flexbuilder.debug.ui.perspectives.debug";
	
	// shortcut element 
	private static final String EXTENSION_SHORTCUT_ELEMENT = "shortcut"; //$NON-NLS-1$

	// attributes 
	private static final String EXTENSION_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	private static final String EXTENSION_TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$
	private static final String EXTENSION_TYPE_VIEW_VALUE = "showView"; //$NON-NLS-1$
	private static final String EXTENSION_TYPE_WIZARD_VALUE = "newWizard"; //$NON-NLS-1$
	private static final String EXTENSION_TYPE_PERSPECTIVE_VALUE = "perspective"; //$NON-NLS-1$
	private static final String EXTENSION_INSERT_AFTER_ID_ATTRIBUTE = "insertAfterID"; //$NON-NLS-1$
	/**
	 * Special insertAfterID value that puts the id at index 0, ahead of every default.
	 */
	private static final String EXTENSION_INSERT_AFTER_ID_TOP_VALUE = "top";
	
	private ArrayList<String> showView = new ArrayList<String>();
	private ArrayList<String> newWizard = new ArrayList<String>();
	private ArrayList<String> perspective = new ArrayList<String>();
	
	public ShortcutRegistry()
	{
		setupDefaults();
		
		readExtensions();
	}
	
	private void setupDefaults()
	{
		// Show View shortcuts.
		showView.add( "com.adobe.flexbuilder.mxml.editor.AppearanceView" );
		showView.add( "com.adobe.flexbuilder.mxml.editor.components.ComponentsView" );
		showView.add( "com.adobe.flexbuilder.packageexplorer" );
		showView.add( "org.eclipse.ui.views.ContentOutline" );
		showView.add( DEFAULT_SHOW_VIEW_INSERT_AFTER );
		showView.add( "com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView" );
		showView.add( "com.adobe.flexbuilder.mxml.editor.states.StatesViewer" );

		// New Wizard shortcuts.
		newWizard.add( "com.adobe.flexbuilder.editorcore.ui.project.wizards.newproject" );
		newWizard.add( "com.adobe.flexbuilder.project.ui.wizards.FlexLibraryProjectWizard" );
		newWizard.add( "com.adobe.flexbuilder.project.ui.wizards.NewActionScriptProjectWizard" );
		newWizard.add( "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectWizard" );
		newWizard.add( "com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformActionScriptProjectWizard" );
		newWizard.add( "com.adobe.flexbuilder.editorcore.ui.project.wizards.newflashcatalystproject" );
		newWizard.add( "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLApplication" );
		newWizard.add( "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLComponent" );
		newWizard.add( "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLItemRenderer" );
		newWizard.add( "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLModule" );
		newWizard.add( "com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLSkin" );
		newWizard.add( "com.adobe.flexbuilder.as.editor.wizards.NewActionScriptFile.flex" );
		newWizard.add( "com.adobe.flexbuilder.as.editor.classWizard.flex" );
		newWizard.add( "com.adobe.flexbuilder.as.editor.interfaceWizard.flex" );
		newWizard.add( "com.adobe.flexbuilder.as.editor.skinnableComponentWizard.flex" );
		newWizard.add( "com.adobe.flexbuilder.css.editor.wizards.NewCSSFile" );
		newWizard.add( "com.adobe.flexbuilder.as.editor.flexUnitClassWizard.flex" );
		newWizard.add( "com.adobe.flexbuilder.as.editor.flexUnitTestSuiteClassWizard.flex" );
		newWizard.add( "com.adobe.flexbuilder.as.editor.packageWizard.flex" );
		newWizard.add( "org.eclipse.ui.wizards.new.folder" );
		newWizard.add( "org.eclipse.ui.wizards.new.file" );
		
		// Perspective shortcuts.
		perspective.add( "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development" );
		perspective.add( "com.adobe.flexbuilder.debug.ui.perspectives.debug" );
		perspective.add( "com.adobe.flash.profiler.ui.ProfilingPerspective" );
	}
	
	private void readExtensions()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Elements are processed in the order the registry returns them, and that order decides
		// where contributions sharing an anchor end up.
		IConfigurationElement[] elements = registry.getConfigurationElementsFor( "com.adobe.flexbuilder.ui.shortcuts" );
		for( int j = 0; j < elements.length; j++ )
		{
			processElement( elements[j] );
		}
	}
	
	private void processElement( IConfigurationElement configElem )
	{
		if( configElem.getName().equals( EXTENSION_SHORTCUT_ELEMENT ) )
		{
			String id = configElem.getAttribute( EXTENSION_ID_ATTRIBUTE );
			String type = configElem.getAttribute( EXTENSION_TYPE_ATTRIBUTE );
			String insertAfterID = configElem.getAttribute( EXTENSION_INSERT_AFTER_ID_ATTRIBUTE );
			
			// A shortcut without an id or type is dropped silently, unlike an unknown type, which
			// is logged.
			if( id == null || type == null )
			{
				return;
			}
			
			List<String> target;
			String defaultAfterID;
			if( type.equals( EXTENSION_TYPE_VIEW_VALUE ) )
			{
				target = showView;
				defaultAfterID = DEFAULT_SHOW_VIEW_INSERT_AFTER;
			}
			else if( type.equals( EXTENSION_TYPE_WIZARD_VALUE ) )
			{
				target = newWizard;
				defaultAfterID = DEFAULT_NEW_WIZARD_INSERT_AFTER;
			}
			else if( type.equals( EXTENSION_TYPE_PERSPECTIVE_VALUE ) )
			{
				target = perspective;
				defaultAfterID = DEFAULT_PERSPECTIVE_INSERT_AFTER;
			}
			else
			{
				UIPlugin.log( "Unrecognized shortcut type: " + type, null );
				return;
			}
			
			// Make sure the hardcoded default after ID is actually in the list.
			assert target.contains( defaultAfterID ) : "Looks like ShortcutRegistry defined a default insert-after-ID that was not in the type's default list of IDs.";
			
			// Example: a showView contribution with no insertAfterID finds ProblemView at index 4
			// of the defaults and goes in at 5, ahead of PropertiesView. A second such
			// contribution also goes in at 5, pushing the first to 6, so contributions on one
			// anchor end up in reverse reading order.
			int index;
			if( insertAfterID != null )
			{
				if( insertAfterID.equals( EXTENSION_INSERT_AFTER_ID_TOP_VALUE ) )
				{
					index = 0;
				}
				else
				{
					if( !target.contains( insertAfterID ) )
					{
						UIPlugin.log( "The insertAfterID '" + insertAfterID + "' specified in the shotcut extension '" + id + "' was not found. Using default instead.", null );
						insertAfterID = defaultAfterID;
						index = getInsertionIndex( target, defaultAfterID );
					}
					else
					{
						index = getInsertionIndex( target, insertAfterID );
					}
				}
			}
			else
			{
				index = getInsertionIndex( target, defaultAfterID );
			}
			
			// Ids are not checked against the list, so a contribution that repeats an existing id
			// adds a second copy.
			target.add( index, id );
		}
	}
	
	private int getInsertionIndex( List<String> target, String afterValue )
	{
		// Returns the slot just after the anchor. If the anchor is missing and assertions are
		// disabled, indexOf gives -1 and the result is 0, the top of the list.
		int index = target.indexOf( afterValue );
		assert index > -1;
		
		return index + 1;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by a caller are seen by every other
	 * holder of this registry.
	 */
	public List<String> getShowViewShortcuts()
	{
		return showView;
	}
	
	public List<String> getNewWizardShortcuts()
	{
		return newWizard;
	}
	
	public List<String> getPerspectiveShortcuts()
	{
		return perspective;
	}
}
