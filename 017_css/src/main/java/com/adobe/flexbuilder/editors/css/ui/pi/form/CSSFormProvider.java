package com.adobe.flexbuilder.editors.css.ui.pi.form;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.ui.pi.model.CSSPropertiesModel;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

/**
 * Loads form definitions once from the plugin's config XML and returns the style or skin form
 * sections for a component class. The state is static and shared across all callers.
 */
public class CSSFormProvider
{
	private static final String STYLE_SUFFIX = "#style";
	private static final String SKIN_SUFFIX = "#skin";

	/**
	 * Keys are "<qualified class name>#style" or "#skin", values are FormDefReader.FormDefinition.
	 * Stays null until ensureInit runs.
	 */
	private static Map definitions;
	/**
	 * Maps groupId to the section label text shown in the form. Filled from defineGroup elements.
	 */
	private static Map sectionLabels;
	
	/** 
	 * Gets all the form property contents for display in a CSS form.
	 * @param componentClass The full class name (e.g., spark.components.Button) of 
	 * the component being inspected.
	 * @param skinMode If true, return the 'skin props' form for this component; if false,
	 * return the 'style props' form. 
	 * @returns A list of CSSForm.PropertyContent objects  
	 */
	public static ArrayList getFormSections( String componentClass, boolean skinMode )
	{
		ArrayList result = new ArrayList();
		FormDefReader.FormDefinition formDef;
		// Must run before getWithFallback, which dereferences definitions.
		ensureInit();
		
		if( skinMode )
			formDef = getWithFallback( componentClass, SKIN_SUFFIX );
		else
			formDef = getWithFallback( componentClass, STYLE_SUFFIX );
		// If formDef is null, no form has been defined
		if( formDef != null )
		{
			for( int i = 0; i < formDef.sections.length; i++ )
			{
				FormDefReader.SectionDefinition sectionDef = formDef.sections[i];
				// Sections are added in definition order. getSectionLabel throws
				// FormDefinitionException for a groupId with no defineGroup label, so one bad
				// config entry fails the whole call.
				result.add( new CSSForm.PropertyContent(
						getSectionLabel(sectionDef.groupId),
						sectionDef.layoutMode,
						sectionDef.items) );
			}
		}
		return result;
	}
	
	/**
	 * Checks whether a skin form with at least one section is defined for the component
	 * class or one of its ancestors.
	 */
	public static boolean hasSkinMode( String componentClass )
	{
		ensureInit();
		FormDefReader.FormDefinition formDef = getWithFallback( componentClass, SKIN_SUFFIX );
		// A skin form that exists but has zero sections counts as having no skin mode.
		return formDef != null && formDef.sections.length > 0;
	}
	
	/** Checks whether the component's skin is graphical.  Returns false if the component
	 * either does not have skin mode or uses a programmatic skin; true otherwise.
	 */
	public static boolean isGraphicalSkin( CSSPropertiesModel model )
	{
		AttributeItem skinProp;
		
		if( !hasSkinMode( model.getCommonBaseClass() ))
			return false;
		
		// Search for specific properties that declare skins, and sub-properties, and look
		// for skins that aren't programmatic
		for( int i = 0; i < MAIN_SKIN_PROPS.length; i++ )
		{
			skinProp = model.getAttributeByName( MAIN_SKIN_PROPS[i] );
			if( skinProp != null )
			{
				// That main skin prop has a value - if it's file-based, then the skin
				// is graphical
				String mainValue = skinProp.getStringValue();
				// The first main skin property with a non-empty value decides the result. Later
				// properties and sub-properties are not examined.
				if( mainValue != null && mainValue.length() > 0 )
				{
					EmbedDirective embed = EmbedDirective.parse( mainValue );
					// Note skinClass excluded - that's used for graphical skins as well
					if( embed != null && embed.isProgrammaticSkin() )
						return false;
					else
						return true;
				}
				
				// Look for sub-properties, searching for graphical skins
				// TODO: Check to see that corner possibilities hold
				String[] subProps = model.getSkinStateProperties( MAIN_SKIN_PROPS[i] );
				if( subProps != null )
				{
					for( int j = 0; j < subProps.length; j++ )
					{
						skinProp = model.getAttributeByName( subProps[j] );
						// Unlike the main value, the sub-property attribute is not null-checked
						// before getStringValue.
						EmbedDirective embed = EmbedDirective.parse( skinProp.getStringValue() );
						
						// Note skinClass excluded - that's used for graphical skins as well
						if( embed != null && !embed.isProgrammaticSkin() )
							return true;
					}
				}
				
			}
		}
		
		// If definitively tested programmatic (and we'd have returned earlier) or if testing
		// is inconclusive, return false
		return false;
	}
	
	/** List of properties that correspond to skins */
	private static final String[] MAIN_SKIN_PROPS = {
		"skin",
		"borderSkin", "backgroundSkin",
		"barSkin", "trackSkin",
		"thumbUpSkin", "downArrowUpSkin", "upArrowUpSkin"
	};
	
	// TODO: We should also do some 'benign skin' detection here - if the skin class itself
	// is programmatic and provides no extra skinning, no skin button should be shown
	
	/** Get a form for a component class.  If the specific form definition
	 * is not defined, build up the search according to the ancestry of the class.
	 */
	private static FormDefReader.FormDefinition getWithFallback(
			String className, String suffix )
	{
		// Exact match first, for example "spark.components.Button#skin". Only a miss goes to the
		// code model.
		FormDefReader.FormDefinition formDef = 
			(FormDefReader.FormDefinition)definitions.get(
					className + suffix);
		if( formDef == null )
		{
			// If the direct match isn't found, look up the ancestor structure
			synchronized( CMFactory.getLockObject() ) 
			{
				// get the current code model project
				IWorkbenchPage wp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IProject codeModelProject = EditorUtility.getActiveCodeModelProject( wp, false );
				if (codeModelProject != null)
				{
					IClassNameIndex classNameIndex = (IClassNameIndex) codeModelProject.getIndex( "className" );
					IClass classInfo = classNameIndex.getByQualifiedName( className );
					if( classInfo != null )
					{
						IClass[] ancestry = classInfo.getAncestry();
						// Walks the ancestry in array order and stops at the first ancestor that
						// has a definition with the same suffix.
						for( int i = 0; i < ancestry.length && formDef == null; i++ )
						{
							IClass classInfo2 = ancestry[i]; 
							formDef = (FormDefReader.FormDefinition)definitions.get(
									classInfo2.getQualifiedName() + suffix);
						}
					}
				}
				else
				{
					// With no active project, the lookup returns null, so the caller gets no form.
					CSSEditorPlugin.log( "No active codemodel project for PI", null );
				}
			}
		}
		
		return formDef;
	}
	
	/** Get the label for a groupId. */
	private static String getSectionLabel( String groupId )
	{
		String label = (String)sectionLabels.get(groupId);
		if( label == null )
		{
			throw new FormDefReader.FormDefinitionException( "No label set for groupId " + groupId );
		}
		return label;
	}
	
	/** Initialize internal state */
	private static void ensureInit()
	{
		// Null definitions is the "not loaded" marker. The maps are assigned before loading, so a
		// failed load leaves them empty and is not retried. There is no synchronization, so
		// concurrent first calls can both load.
		if( definitions == null )
		{
			Document document;
			definitions = new HashMap();
			sectionLabels = new HashMap();   // groupId/String
			
			// Fetch config document
			Path path = new Path( "$nl$/config/cssPropertiesForms.xml" );
			// The $nl$ segment lets FileLocator resolve a locale-specific copy of the file.
			URL url = FileLocator.find( CSSEditorPlugin.getDefault().getBundle(), path, null );
			InputStream stream = null;
			
			try
			{
				try
				{
					stream = url.openStream();
					document = XMLUtil.toDocument( stream );
					FormDefReader.load( document, definitions, sectionLabels );
				}
				finally
				{
					// Closes the stream even when parsing or FormDefReader.load fails.
					// FormDefinitionException is a RuntimeException and is not caught here.
					if( stream != null )
						stream.close();
				}
			}
			catch( CoreException e )
			{
				CSSEditorPlugin.log( "Error reading CSS form PI definitions", e );
			}
			catch( IOException e )
			{
				CSSEditorPlugin.log( "Error reading CSS form PI definitions", e );
			}
		}
	}
	
	
}
