/*
 * Decides which child tags may appear inside one MXML tag. The constructor looks the tag up in the
 * project's "tagInfo" index to find its ActionScript class, and notes whether the tag is the core
 * Component tag or sits directly inside one. isValidChildTag then applies namespace rules,
 * core-language rules and class-based checks. For each candidate child it builds a separate
 * resolver through newChildTagResolver and asks that resolver about the child's own class. Class
 * tests run against the compiler project; their results are cached in Boolean fields, as is the
 * default-property type.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import org.apache.flex.compiler.tree.metadata.IDefaultPropertyTagNode;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * A resolver is bound to a single tag. fClass stays null when the index has no information or no
 * class for the tag, and every class test then answers false.
 */
public class ChildTagResolver implements IMXMLChildTagResolver
{
   protected IProject				fProject;
   protected ICompilerProject    fCompilerProject;
   protected IClassDefinition fClass;
   protected ITypeDefinition fDefaultProperty;
   /**
    * These Boolean caches hold null until first asked; the first answer is then kept for the life
    * of the resolver.
    */
   protected Boolean fIsFlexContainer;
   protected Boolean fIsVisualObject;
   protected Boolean fIsRadioGroup;
   protected Boolean fIsApplication;
   protected boolean fIsComponent = false;
   protected IMXMLDataProvider fProvider;
   /**
    * Namespace of this tag, compared in isValidChildNamespace.
    */
   protected String  fURI;
   
   /**
    * True when this tag's parent is the core Component tag, which makes this tag the root of an
    * inline component.
    */
   protected boolean fParentIsComponent = false;

   public ChildTagResolver( IMXMLDataProvider provider,
         XMLName tagName, XMLName parentTagName, IProject project ) {

      // The cast requires the project's "tagInfo" index to be an ITagInformationIndex.
      ITagInformationIndex index =  (ITagInformationIndex)project.getIndex("tagInfo");
      fProject = project;
      fCompilerProject = project.getCompilerProject();
      fProvider = provider;
      fURI = tagName.getXMLNamespace();

      ITagInformation tagInformation  = index.getTagInformation(tagName, fProvider);
      XMLName  component              = provider.getCoreMXMLLanguage().resolveComponent();
      
      if ( tagInformation != null ) {
         fClass = tagInformation.getClassForTag(); 
   
         // A tag that has no class but whose name equals the core Component tag is the Component
         // tag itself, which accepts any non-core child.
         if ( fClass == null && component.equals(tagInformation.getName()) ) {
            fIsComponent = true;
         }
      }

      if (( parentTagName != null ) && component.equals(parentTagName) ) {
         fParentIsComponent = true;
      }
   }

   protected ChildTagResolver newChildTagResolver( IMXMLDataProvider provider,
         XMLName tagName, IProject project ) {
      // Child resolvers get a null parent, so fParentIsComponent is false in them; a subclass can
      // override this method so the validity checks use its own resolver type.
      return new ChildTagResolver(provider, tagName, null, project);
   }

   @Override
   public IProject getIProject() {
      return fProject;
   }

   @Override
   public IMXMLDataProvider getIMXMLDataProvider() {
      return fProvider;
   }

   @Override
   public boolean isFlexContainer() {
      if ( fIsFlexContainer == null ) {
         if ( fClass != null ) {
            // A container is a class that is an instance of mx.core.IContainer or mx.core.Repeater
            // in the compiler project.
            fIsFlexContainer = new Boolean(fClass.isInstanceOf("mx.core.IContainer", fCompilerProject)
                     || fClass.isInstanceOf("mx.core.Repeater", fCompilerProject));
         } else {
            fIsFlexContainer = new Boolean(false);
         }
      }

      return fIsFlexContainer;
   }

   @Override
   public boolean isVisualObject() {
      if (fIsVisualObject == null) {
         if ( fClass != null ) {
            fIsVisualObject = new Boolean(fClass.isInstanceOf("mx.core.IUIComponent", fCompilerProject));
         } else {
            fIsVisualObject = new Boolean(false);
         }
      }
      return fIsVisualObject;
   }

   @Override
   public boolean isApplication() {
      if ( fIsApplication == null ) {
         if ( fClass != null ) {
            fIsApplication = new Boolean( fClass.isInstanceOf("mx.core.Application", fCompilerProject) ) ;
         } else {
            fIsApplication = new Boolean(false);
         }
      }
      return fIsApplication;
   }

   public boolean isRadioGroup()
   {
      if (fIsRadioGroup == null) {
         if ( fClass != null ) {
            fIsRadioGroup = new Boolean( fClass.isInstanceOf("mx.controls.RadioButtonGroup", fCompilerProject) ) ;
         } else {
            fIsRadioGroup = new Boolean(false);
         }
      }
      return fIsRadioGroup;
   }

   protected boolean isSkinAsset() {
      // Compares the base name of the class returned by resolveBaseClass with
      // flash.display.MovieClip; a tag without a class is never a skin asset.
      if ( fClass != null ) {
         IClassDefinition classDefinition = fClass.resolveBaseClass(fCompilerProject);
      
	      if ( classDefinition != null ) {                 
	         if ( classDefinition.getBaseName().compareTo("flash.display.MovieClip") == 0 ) {
	            return true;
	         }
	      }
      }
      return false;
   }

   
   
   @Override
   public boolean isValidChildTag(XMLName tagName, boolean isRoot) {

      /**
       * Check namespace first and return false if invalid
       */
      if ( isValidChildNamespace( tagName ) == false ) {
         return false;
      }

      // At the root, a skin-asset child is refused. Otherwise an inline Component root accepts
      // anything, and other roots refuse only the classes listed in isValidAsChildOfRoot.
      if ( isRoot ) {
         ChildTagResolver aChildResolver = newChildTagResolver(fProvider, tagName, fProject);

         if ( !aChildResolver.isSkinAsset() ) {
            if ( fIsComponent ) {
               return true;
            }

            return isValidAsChildOfRoot(tagName);
         } else {
            return false;
         }
      } else {
         // The non-root checks run in order and the first to decide wins. A Component accepts
         // non-core tags, Script under an inline-component root is accepted, other language tags
         // are refused, and data types such as String or Array go on to the class checks.
         IMXMLCoreLanguage coreLanguages = fProvider.getCoreMXMLLanguage();
         
         /**
          * If we're a component.. and the child isn't a tag from
          * the core language, we'll let it through here.
          */
         if (fIsComponent && 
               (!coreLanguages.isLanguageTag(tagName) 
                && !coreLanguages.isCoreDataType(tagName))) {
            return true;
         }
         
         // Example: in Component > X > Script, the resolver for X has fParentIsComponent set, so
         // Script is accepted here before the general language-tag refusal below.
         if (fParentIsComponent && coreLanguages.resolveScript().equals(tagName)) {
            return true;
         }
         /**
          * Otherwise make sure we don't allow any of the other core language tags.
          */
         if (coreLanguages.isLanguageTag(tagName))
            return false;

         // A container accepts visual components and radio-button groups as children, but never an
         // Application.
         if ( isFlexContainer() ) {
            ChildTagResolver aChildResolver = newChildTagResolver(fProvider, tagName, fProject);
            if ( aChildResolver.isVisualObject() 
                  || aChildResolver.isRadioGroup() ) {
               if ( aChildResolver.isApplication() == false ) {
                  return true;
               }
            }
         }
   
         // For an mx.states.AddChild whose default-property type is an instance of
         // mx.core.IDeferredInstance, the child must be visual; otherwise control falls through to
         // the final false.
         if ( isAddChild() ) {
            findDefaultProperty();         
            if ( fDefaultProperty != null && fDefaultProperty.isInstanceOf("mx.core.IDeferredInstance", fCompilerProject) ) {
               ChildTagResolver aChildResolver = newChildTagResolver(fProvider, tagName, fProject);            
               return aChildResolver.isVisualObject();
	        }
         } else {
	         // This branch reads the cached fDefaultProperty without calling findDefaultProperty,
	         // so it answers only when the field already holds a type.
	         if ( fDefaultProperty != null ) {
	            return fDefaultProperty.isInstanceOf("mx.core.IDeferredInstance", fCompilerProject);      
	         }	         
         }
      }

      return false;
   }   

   /**
    * Takes the first DefaultProperty metadata on the class node, resolves the named property and
    * stores its type. When the class has no node, no such metadata or an unresolvable property,
    * the field stays null and a later call tries again.
    */
   protected void findDefaultProperty() {
       if (fDefaultProperty == null && fClass != null) {
           ICommonClassNode iClassNode = (ICommonClassNode)fClass.getNode();
           if (iClassNode != null) {
               IMetaTag[] metaAttributes = iClassNode.getMetaTagsByName("DefaultProperty");
               if (metaAttributes.length > 0) {                   
                   IDefaultPropertyTagNode defKey = (IDefaultPropertyTagNode)metaAttributes[0];
                   IVariableDefinition var = defKey.resolveProperty(fCompilerProject);
                   if (var != null) {
                       this.fDefaultProperty = var.resolveType(fCompilerProject);
                   }
               }
            }
       }
   }

   @Override
   public void setParent( XMLName parent ) {
     
   }

   protected boolean isValidAsChildOfRoot(XMLName tagName) {
      // At the root, refuses children that are applications or that derive from
      // mx.states.IOverride, mx.states.Transition or mx.states.State.
      IMXMLChildTagResolver resolver = newChildTagResolver(fProvider, tagName, fProject);
      //for top level component
      if (resolver.isApplication() || resolver.isDerivedFrom("mx.states.IOverride") || 
            resolver.isDerivedFrom("mx.states.Transition")||
            resolver.isDerivedFrom(("mx.states.State"))) {
         return false;
      }
      
      return true;
   }

   protected boolean isValidChildNamespace(XMLName tagName) {

      // Only one namespace pairing is refused: when this tag is in the first namespace string,
      // children in the second are invalid, and every other combination passes.
      if ( fURI.equals("http://www.adobe.com/2006/mxml") ) {
         return !tagName.getXMLNamespace().equals("http://ns.adobe.com/mxml/2009");
      }

      return true;
   }

   /**
    * @return whether or not the class for this tag is an instance of the passed-in class name
    */
   @Override
   public boolean isDerivedFrom( String className ) {
      if ( fClass != null ) {
         return fClass.isInstanceOf(className, fCompilerProject);         
      }
      return false;
   }

   /**
    * @return whether the class for this tag is an instance
    * of any of the given class names
    */
   @Override
   public boolean isDerivedFrom(String[] className)
   {
      // Returns true at the first matching name; an empty array gives false.
      for (int i =0; i < className.length; i++)
      {
         if (isDerivedFrom(className[i]))
            return true;
      }
      return false;
   }

   /**
    * @return whether or not the class is an mx.states.AddChild
    */
   public boolean isAddChild() {
       if (fClass != null) {
           return fClass.isInstanceOf("mx.states.AddChild", fCompilerProject);        
       }
       return false;
   }
   
   /**
    * Example: for a public variable declared as IFactory, the type display string is "IFactory" or
    * "mx.core.IFactory" and the result is true. When no such variable exists, the attribute is
    * looked up as a style on every tag mapped to the class, and the style's type is compared the
    * same way.
    */
   public boolean attributeIsIFactory( String attribute ) {
      if (fClass != null) {
         ASDefinitionFilter aFilter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES,
               ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.PUBLIC, fClass);

         IDefinition member = MemberedDefinitionUtils.getMemberByName(fClass, fProject.getCompilerProject(),
               attribute, aFilter);

         // A null member also reaches this branch, so a name that is not a public variable falls
         // back to the style search.
         if (!(member instanceof IVariableDefinition)) {

            ITagInformationIndex tagInformationIndex = (ITagInformationIndex) fProject.getIndex("tagInfo");
            XMLName[] forClass = tagInformationIndex.getTagsForClass(fClass);
            for (int i = 0; i < forClass.length; i++) {
               ITagInformation tagInformation = tagInformationIndex.getTagInformation(forClass[i], fProvider);
               if (tagInformation != null) {
                  ITagAttribute tagAttribute = tagInformation.getTagAttribute(attribute);
                  if (tagAttribute != null && tagAttribute instanceof ITagStyleAttribute) {
                     IStyleDefinition styleTag = ((ITagStyleAttribute) tagAttribute).getStyleTag();
                     String value = styleTag.getTypeAsDisplayString();
                     if ((value != null && value.equals("mx.core.IFactory"))
                           || (value != null && value.equals("IFactory"))) {
                        return true;
                     }
                  }
               }
            }
            return false;
         }
         String variableType = ((IVariableDefinition) member).getTypeAsDisplayString();
         if( variableType.equals("mx.core.IFactory") || variableType.equals("IFactory") )
         {
            return true;
         }
      }

      return false;
   }
}
