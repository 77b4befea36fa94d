/*
 * Adds MXML 4 rules to the base child-tag resolver. The constructor records whether the resolved
 * tag is Definition, Library, DesignLayer or Declarations by comparing it with the tags the file's
 * core language resolves, and setParent records whether its parent is a Definition.
 * isValidChildTag checks those flags before falling back to the base rules. The visual, container
 * and application queries compute their answer from the resolved class once and cache it in
 * Boolean fields. Every lookup casts the provider's core language to IMXML4Language, so it must
 * implement that interface.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class MXML4ChildTagResolver extends ChildTagResolver {

	private boolean fIsDefinition = false;
	private boolean fIsLibrary = false;
	private boolean fIsDesignLayer = false;
	private boolean fIsDefinitionRoot = false;
	private boolean fIsDeclarations = false;
	/**
	 * Null means not yet computed; the constructor sets it to true up front for DesignLayer tags.
	 */
	private Boolean fIsFlex4Container;
	
	public MXML4ChildTagResolver(IMXMLDataProvider dataProvider, XMLName resolvedTag, XMLName parentTag, IProject project) {
		super(dataProvider, resolvedTag, parentTag, project);
		
		// The cast throws ClassCastException if the provider's language does not implement
		// IMXML4Language.
		fIsDefinition = ((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).resolveDefinition().equals(resolvedTag);
		fIsLibrary = ((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).resolveLibrary().equals(resolvedTag);
		fIsDesignLayer = ((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).resolveDesignLayer().equals(resolvedTag);
		
		// Presetting these caches means the lazy class checks in isApplication, isFlexContainer
		// and isFlex4Container never run for a DesignLayer tag.
		if( fIsDesignLayer )
		{
			fIsApplication = new Boolean( true );
			fIsFlexContainer = new Boolean( true );
			fIsFlex4Container = new Boolean( true );
		}
		
		fIsDeclarations = ((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).resolveDeclarations().equals( resolvedTag );
	}
	
	@Override
	public void setParent( XMLName parent )
	{
		// Super is not called. Only a Definition parent is remembered, and a later call with
		// another parent leaves the flag set.
		if( ((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).resolveDefinition().equals( parent ))
		{
			fIsDefinitionRoot = true;
		}
	}
		
	@Override
	public boolean isValidChildTag( XMLName childTag, boolean checkFullName) {
			
		// Order matters, because each check below can return before the base rules run. A
		// DesignLayer may nest another DesignLayer, while its other children fall through to the
		// later checks.
		if( fIsDesignLayer )
		{			
			if( ((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).resolveDesignLayer().equals( childTag ))
			{
				return true;
			}
		}
		// Inside Declarations every tag is accepted except Script, Metadata and a nested
		// Declarations. For example, a non-language component returns true without reaching the
		// base rules.
		if( fIsDeclarations )
		{
			if( ((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).isLanguageTag( childTag ))
			{
				if( ((IMXML4Language)fProvider.getCoreMXMLLanguage()).resolveScript().equals( childTag )
						|| ((IMXML4Language)fProvider.getCoreMXMLLanguage()).resolveMetadata().equals( childTag )
						|| ((IMXML4Language)fProvider.getCoreMXMLLanguage()).resolveDeclarations().equals( childTag ))
				{
					return false;
				}
			}
			
      		return true;
		}				
		if( fIsDefinition )
		{			
			// A Definition accepts only non-language tags; for example, a Script child gives
			// false.
			return !((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).isLanguageTag( childTag );
		}
		else if( ((IMXML4Language)fProvider.getCoreMXMLLanguage()).resolveDefinition().equals( childTag ) && !fIsLibrary )
		{
			// A Definition child is allowed only when the resolved tag is a Library.
			return false;
		}
		else if( fIsLibrary && ((IMXML4Language)fProvider.getCoreMXMLLanguage()).resolveLibrary().equals( childTag ))
		{
			return false;
		}
		else if( fIsDefinitionRoot && ((IMXML4Language)getIMXMLDataProvider().getCoreMXMLLanguage()).isLanguageTag( childTag ) && !((IMXML4Language)fProvider.getCoreMXMLLanguage()).resolveScript().equals( childTag ) && !((IMXML4Language)fProvider.getCoreMXMLLanguage()).resolveMetadata().equals( childTag ))
		{
			// A tag whose parent is a Definition may contain Script and Metadata but no other
			// language tags.
			return false;
		}
		return super.isValidChildTag( childTag, checkFullName );
	}
	
	
	@Override
	public boolean isVisualObject()
	{
		if( fIsVisualObject == null)
		{
			if( fClass != null )
			{
				// A tag whose class implements mx.core.IVisualElement counts as visual; a tag with
				// no resolved class is cached as non-visual.
				fIsVisualObject =  new Boolean( fClass.isInstanceOf( "mx.core.IVisualElement", fCompilerProject ));
			}
			else
			{
				fIsVisualObject = new Boolean( false );
			}
		}
		return fIsVisualObject;
	}
	
	@Override
	protected ChildTagResolver newChildTagResolver(IMXMLDataProvider dataProvider, XMLName resolvedTag, IProject project) 
	{
		// Keeps nested resolvers on the MXML 4 rules instead of the base type.
		return new MXML4ChildTagResolver( dataProvider, resolvedTag, null, project );
	}
	
	@Override
	public boolean isFlexContainer()
	{
		if( fIsFlexContainer == null )
		{
			// Only GroupBase classes are decided here; for any other class the cache stays null
			// and the base method decides.
			if( fClass != null && isFlex4Container() )
			{	
				findDefaultProperty();
				
				// If a default property exists and is not a GroupBase, false is cached and
				// returned at once; otherwise true is cached before delegating.
				if( fDefaultProperty != null && !fDefaultProperty.isInstanceOf( "spark.components.supportClasses.GroupBase", fCompilerProject ))
				{
					fIsFlexContainer = new Boolean( false );
					return false;
				}
				else
				{
					fIsFlexContainer = new Boolean( true );
				}
				
			}
		}
		return super.isFlexContainer();
	}
	
	protected boolean isFlex4Container()
	{
		if( fIsFlex4Container == null )
		{
			if( fClass != null )
			{
				fIsFlex4Container = new Boolean( fClass.isInstanceOf( "spark.components.supportClasses.GroupBase", fCompilerProject ));
			}
			else
			{
				fIsFlex4Container = new Boolean( false );
			}
		}
		return fIsFlex4Container;
	}
	
	@Override
	protected boolean isValidChildNamespace( 
		final XMLName childTag)
	{
		// TODO: this should probably check based on the MXMLData version and make a version specific check
		if( fURI.equals( IMXML4Language.NAMESPACE ))
		{
			// Under the 2009 namespace, children in the 2006 namespace are rejected. Children of
			// tags in any other namespace are always allowed.
			return !childTag.getXMLNamespace().equals( "http://www.adobe.com/2006/mxml" );
		}
		
		return true;
	}
	
	@Override
	public boolean isApplication()
	{
		if( fIsApplication == null )
		{
			// Only a positive match is cached; otherwise the field stays null and the base
			// isApplication decides.
			if( fClass != null && fClass.isInstanceOf( IMXML4LanguageConstants.Application, fCompilerProject ))
			{
				fIsApplication = new Boolean( true );
			}
		}
		
		return super.isApplication();
	}
}
