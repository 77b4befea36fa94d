/*
 * Gathers file template providers from an extension point, sorts them, and answers each lookup by
 * asking them in that order, with the first provider that answers winning. One shared instance is
 * created lazily by getManager, and its constructor reads the registry. Bulk operations such as
 * restore, revert and commit are forwarded to each provider, while content requests go to the one
 * provider that claims the template or project. Resolution errors are logged, and the caller
 * receives null instead of an exception. The auto-indent setting is kept in the editor plug-in's
 * preference store.
 */
package com.adobe.flexide.editorcore.filetemplates;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorCore;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;

/**
 * Responsible for managing file template provider objects.  Has methods to restore, revert, 
 * or commit templates in all providers.
 */
public class FileTemplatesManager
{
	/**
	 * Shared instance, set on the first getManager call.
	 */
	private static FileTemplatesManager fFileTemplatesManager ;
	/**
	 * Sorted once in the constructor; providers added later through addFileTemplatesProvider are
	 * appended at the end without re-sorting.
	 */
	private ArrayList<AbstractFileTemplatesProvider> fFileTemplatesProviders = new ArrayList<AbstractFileTemplatesProvider>( ) ;
	
	public FileTemplatesManager( )
	{
		registerFileTemplatesProviders( ) ;
	}
	
	private void registerFileTemplatesProviders( )
	{
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry( ) ;
		// Only elements named "provider" become providers; each is wrapped in a proxy built from
		// its configuration element.
		IConfigurationElement[ ] cfe = extensionRegistry.getConfigurationElementsFor( "com.adobe.flexide.editorcore.fileTemplatesPreferenceProvider" ) ;
		for( int i = 0; i < cfe.length; i++ )
		{
			if( cfe[i].getName( ).equals( "provider" ) )
			{
				AbstractFileTemplatesProviderProxy abstractFileTemplatesProviderProxy = new AbstractFileTemplatesProviderProxy( cfe[i] ) ;
				addFileTemplatesProvider( abstractFileTemplatesProviderProxy ) ;
			}
		}
		// Uses the providers' natural ordering, and the resulting order decides which provider
		// wins in every first-match lookup below.
		Collections.sort( fFileTemplatesProviders ) ;
	}
	
	/**
	 * Later calls return the same instance and therefore the same provider list.
	 */
	public static FileTemplatesManager getManager( )
	{
		if( fFileTemplatesManager == null )
		{
			fFileTemplatesManager = new FileTemplatesManager( ) ;
		}
		return fFileTemplatesManager ;
	}
	
	public void addFileTemplatesProvider( AbstractFileTemplatesProvider fileTemplateProvider )
	{
		fFileTemplatesProviders.add( fileTemplateProvider ) ;
	}

	public ArrayList<AbstractFileTemplatesProvider> getFileTemplateProviders( )
	{
		// Returns the live list, so a caller's changes affect all later lookups.
		return fFileTemplatesProviders ;
	}
	
	/**
	 * Returns the first provider that contains the template data, or null for any other kind of
	 * tree element or when no provider holds it.
	 */
	public Object getProvider( Object treeElem )
	{
		if( treeElem instanceof TemplatePersistenceData )
		{
			TemplatePersistenceData templateData = ( TemplatePersistenceData )treeElem ;
			for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
			{
				if( fileTemplateProvider.contains( templateData ) )
				{
					return fileTemplateProvider ;
				}
			}
		}
		return null ;
	}
	
	public void restoreDefaultTemplates( )
	{
		for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
		{
			fileTemplateProvider.restoreDefaults( ) ;
		}
	}

	public void revertTemplateChanges( )
	{
		for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
		{
			fileTemplateProvider.loadTemplates( ) ;
		}
	}
	
	public void commitTemplateChanges( )
	{
		for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
		{
			fileTemplateProvider.saveTemplates( ) ;
		}
	}
	
	/**
	 * Returns the first non-null context type found in the providers' registries, or null when
	 * none registers the id.
	 */
	public TemplateContextType getContextType( String contextTypeId )
	{
		for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
		{
			TemplateContextType contextType = fileTemplateProvider.getContextTypeRegistry( ).getContextType(
					contextTypeId ) ;
			if( contextType != null )
			{
				return contextType ;
			}
		}
		return null ;
	}
	
	/**
	 * Returns the template from the first provider that knows the id, or null when none does.
	 */
	public Template getTemplate( String templateId )
	{
		for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
		{
			TemplatePersistenceData templateData = fileTemplateProvider.getTemplate( templateId ) ;
			if( templateData != null )
			{
				return templateData.getTemplate( ) ;
			}
		}
		return null ;
	}
	
	/**
	 * Same search as getTemplate, but keeps the persistence wrapper so updateTemplate can store a
	 * new template in it.
	 */
	private TemplatePersistenceData getTemplatePersistenceData( String templateId )
	{
		for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
		{
			TemplatePersistenceData templateData = fileTemplateProvider.getTemplate( templateId ) ;
			if( templateData != null )
			{
				return templateData ;
			}
		}
		return null ;
	}
	
	/**
	 * Only the pattern changes: the stored template is copied, given the new pattern and stored
	 * back, so its other fields stay as they were. Nothing happens when the data is null, the id
	 * is unknown, either template is missing, or the context type ids differ.
	 */
	public void updateTemplate( TemplatePersistenceData templatePersistenceData )
	{
		if( templatePersistenceData == null )
		{
			return ;
		}
		TemplatePersistenceData existingTemplatePersistenceData = getTemplatePersistenceData( templatePersistenceData.getId( ) ) ;
		if( existingTemplatePersistenceData != null )
		{
			Template existingTemplate = existingTemplatePersistenceData.getTemplate( ) ;
			Template newTemplate = templatePersistenceData.getTemplate( ) ;
			if( existingTemplate != null && newTemplate != null )
			{
				if( existingTemplate.getContextTypeId( ).equals( newTemplate.getContextTypeId( ) ) )
				{
					String pattern = newTemplate.getPattern( ) ;
					newTemplate = new Template( existingTemplate ) ;
					newTemplate.setPattern( pattern ) ;
					existingTemplatePersistenceData.setTemplate( newTemplate ) ;
				}
			}
		}
	}
	
	/**
	 * The getter, setter and restore method all use this one preference key.
	 */
	public boolean isAutoIndentNewFiles( )
	{
		return EditorCore.getDefault( ).getPreferenceStore( ).getBoolean( "com.adobe.flexide.editorcore.filetemplates.autoIndent" ) ;
	}
	
	public void setAutoIndentNewFiles( boolean enabledState )
	{
		EditorCore.getDefault( ).getPreferenceStore( ).setValue( "com.adobe.flexide.editorcore.filetemplates.autoIndent", enabledState ) ;
	}
	
	public void restoreAutoIndentNewFiles( )
	{
		EditorCore.getDefault( ).getPreferenceStore( ).setToDefault( "com.adobe.flexide.editorcore.filetemplates.autoIndent" ) ;
	}
	
	/**
	 * The first provider that accepts the id resolves it, and the loop stops there even when
	 * resolution fails, so a failure gives null and a log entry without trying later providers.
	 * Null is also returned when no provider accepts the id.
	 */
	public String getFileContent( String templateId, IActionScriptProject actionScriptProject, IFileTemplatesParameterTable parameterTable )
	{
		String fileContent = null ;
		for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
		{
			if( fileTemplateProvider.isProviderTemplateType( templateId ) )
			{
				try
				{
					fileContent = fileTemplateProvider.resolveTemplate( templateId, actionScriptProject, parameterTable ) ;
				}
				catch( BadLocationException e )
				{
					EditorCore.log( "Bad Location exception while resolving template: " + templateId, e ) ;
				}
				catch( TemplateException e )
				{
					EditorCore.log( "TemplateException exception while resolving template: " + templateId, e ) ;
				}
				catch( Exception e )
				{
					EditorCore.log( "Unexpected/undefined exception while resolving template: " + templateId, e ) ;
				}
				break ;
			}
		}
		return fileContent ;
	}
	
	/**
	 * Same flow, but the provider is picked by whether it returns a main application template id
	 * for the project; the result is null when no provider does.
	 */
	public String getFileContentForNewProject( IActionScriptProject actionScriptProject, IFileTemplatesParameterTable parameterTable )
	{
		String fileContent = null ;
		for( AbstractFileTemplatesProvider fileTemplateProvider : fFileTemplatesProviders )
		{
			String mxmlAppFileTemplateId = fileTemplateProvider.getMainApplicationTemplateIdOfSupportedProject( actionScriptProject ) ;
			if( mxmlAppFileTemplateId != null )
			{
				try
				{
					fileContent = fileTemplateProvider.resolveTemplate( mxmlAppFileTemplateId, actionScriptProject, parameterTable ) ;
				}
				catch( BadLocationException e )
				{
					EditorCore.log( "Bad Location exception while resolving template: " + mxmlAppFileTemplateId, e ) ;
				}
				catch( TemplateException e )
				{
					EditorCore.log( "TemplateException exception while resolving template: " + mxmlAppFileTemplateId, e ) ;
				}
				catch( Exception e )
				{
					EditorCore.log( "Unexpected/undefined exception while resolving template: " + mxmlAppFileTemplateId, e ) ;
				}
				break ;
			}
		}
		return fileContent ;
	}
}
