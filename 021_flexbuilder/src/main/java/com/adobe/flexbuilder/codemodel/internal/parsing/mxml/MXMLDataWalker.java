/*
 * Walks the scanner's MXML units once, in document order, and turns each open tag, close tag and
 * text unit into calls on an IMXMLDataVisitor. The first open tag also names the generated class
 * and marks the root. Each open tag goes to a handler chosen by what it resolves to in the file's
 * MXML core language, and its attributes pass through a cascade of checks that ends in a generic
 * handler. Script, style, metadata and event child tags hand the shared unit iterator to the
 * visitor, so any body units the visitor reads there are never seen by this walk. MXML 4 callbacks
 * run only when both the visitor is an IMXML4DataVisitor and the language is an IMXML4Language.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.mxml;

import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IEventTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.internal.mxml.CompilerTagAttribute;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagAttributeData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTextData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLUnitData;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Walks MXMLData from the scanner and translates the
 * raw scanner output into a series of calls to an
 * IMXMLDataVisitor to perform more detailed processing
 * of the extracted data.
 * 
 */
public class MXMLDataWalker
{
    /**
     * The std. ctor.
     * 
     * @param data The data collected by the scanner.
     * @param converter A class to convert scanner output into useful AS-level information.
     * @param path The full path to the file being walked.
     */  
    public MXMLDataWalker(MXMLData data, MXMLToASTypeConverter converter, String path)
    {
        // The data and converter are kept for walkData; the path is used only to derive the two
        // names below.
        fData = data;
        fTypeConverter = converter;
        
        File filePath = new File(path);
        // Only the last path segment is kept, so a path ending in /views/Main.mxml gives the short
        // name Main.mxml.
        fShortName = filePath.getName();
        // The pattern matches a literal dot followed by mxml at the very end, so Main.mxml becomes
        // Main, while Main.MXML or Main.mxml.bak stays unchanged because the match is
        // case-sensitive and anchored.
        fClassName = fShortName.replaceAll("[.]mxml$", "");
        
        // Inspectable attribute types in this set have their values passed as symbol references in
        // walkData; IFactory appears both qualified and unqualified because the comparison is
        // exact string equality.
        fSymbolTypes = new HashSet<String>();
        fSymbolTypes.add(IASLanguageConstants.Function);
        fSymbolTypes.add(IASLanguageConstants.Class);
        fSymbolTypes.add("mx.core.IFactory");
        fSymbolTypes.add("IFactory");
    }

    /**
     * Walk the data in an inorder top down fashion and visit the 
     * visitor.   
     * @param visitor The visitor
     */
    public void walkData(IMXMLDataVisitor visitor)
    {
        // The converter is handed over before any callback, so every handler below can use it.
        visitor.setTypeConverter(fTypeConverter);

        MXMLUnitData[] mxmlUnits = fData.getUnits();
        // This same iterator is passed to handleScript, handleStyle and handleMetadata, so
        // whatever units the visitor consumes there are skipped by this loop, which resumes after
        // them.
        Iterator<MXMLUnitData> unitIterator = new MXMLUnitDataIterator(
                mxmlUnits);
        // Set once the first open tag is seen, so the class and root-tag callbacks fire for that
        // tag only.
        boolean foundBaseClass = false;
        boolean isInState = false;
        
        IMXMLCoreLanguage lang = fData.getMXMLVersion().getCoreLanguage();
        
        while (unitIterator.hasNext())
        {
            MXMLUnitData unit = unitIterator.next();
            // Reset for every unit, so state-specific attribute handling applies only to the tag
            // that set it.
            isInState = false;
            
            if (unit.isOpenTag())
            {
                // An open-tag unit is expected to be an MXMLTagData; the cast depends on that.
                MXMLTagData tag = (MXMLTagData)unit;
                XMLName tagName = fTypeConverter.getTagName(tag.getName());
                MXMLTagData containingTag = tag.getParentTag();
                
                // If we're the first tag, inform the visitor we're
                // getting the root tag.
                if (!foundBaseClass)
                {
                    // The root tag first names the class, with its base class resolved from the
                    // tag name, then is reported as root; it still falls through to the
                    // kind-specific dispatch below like any other tag.
                    visitor.handleMXMLClass(fClassName,
                            fTypeConverter.getClassName(tag.getName()),
                            (MXMLToken)tag.getCommentToken());
                    foundBaseClass = true;
                    visitor.handleRootTag(tag, tagName);
                }                

                // Now, determine the kind of tag and take just the appropriate action.
                if (lang.resolveScript().equals(tagName))
                {
                    // A source attribute means the script lives in another file, so only its raw
                    // path is passed; otherwise the visitor reads the inline body from the
                    // iterator.
                    if (tag.hasAttribute("source"))
                    {
                        visitor.handleScript(tag,
                                tag.getRawAttributeValue("source"));
                    }
                    else
                    {
                        visitor.handleScript(tag, unitIterator);
                    }
                    // The continue skips attribute processing, so attributes of a Script tag never
                    // reach the visitor.
                    continue;
                } 

                // Style tags follow the same source-or-inline split as Script tags, and their
                // attributes are skipped too.
                if (lang.resolveStyle().equals(tagName))
                {
                    if (tag.hasAttribute("source"))
                    {
                        visitor.handleStyle(tag,
                                tag.getRawAttributeValue("source"));
                    }
                    else
                    {
                        visitor.handleStyle(tag, unitIterator);
                    }
                    continue;
                } 
                
                // Metadata bodies are always inline here; the visitor reads them from the
                // iterator.
                if (lang.resolveMetadata().equals(tagName))
                {
                    visitor.handleMetadata(tag, unitIterator);
                    continue;
                }
                    
                // Inline components get their own callback instead of handleTag, and their
                // attributes are not walked.
                if (lang.resolveComponent().equals(tagName))
                {
                    visitor.handleComponentTag(tag, tagName, true);
                    continue;
                }

                // Both instanceof checks are needed because the visitor and the language are each
                // cast to their MXML 4 type.
                if ((visitor instanceof IMXML4DataVisitor) && (lang instanceof IMXML4Language) &&
                        ((IMXML4Language)lang).resolveVector().equals(tagName))
                {
                    ((IMXML4DataVisitor)visitor).handleVectorTag(tag, tagName, true);
                    continue;
                }

                // A child tag that the converter names as an event of its parent, such as a click
                // tag inside a button tag, is reported as a tag, and its body is then read as
                // script through the shared iterator.
                if (containingTag != null && fTypeConverter.isEventTag(containingTag.getName(), tag.getName()))
                {
                    visitor.handleTag(tag, tagName, true);
                    visitor.handleScript(tag, unitIterator);
                    continue;
                }
                
                // A child tag naming a style of its parent is reported as a plain tag, and its
                // attributes are skipped.
                if (containingTag != null && fTypeConverter.isStyleTag(containingTag.getName(), tag.getName()))
                {
                    visitor.handleTag(tag, tagName, true);
                    continue;
                }
                
                // A tag whose local name is State never reaches handleTag here; it only turns on
                // state handling when the converter maps it to mx.states.State.
                if (tagName.getName().compareTo("State") == 0)
                {
                    String nameForTag = fTypeConverter.getClassNameForTag(tagName);
                    // The null check matters because the converter may return no class name for
                    // the tag.
                    if (nameForTag != null && nameForTag.compareTo("mx.states.State") == 0)
                    {
                        isInState = true;
                    }
                }
                else if ((visitor instanceof IMXML4DataVisitor) && (lang instanceof IMXML4Language) &&
                        ((IMXML4Language)lang).resolveDefinition().equals(tagName))
                {
                    ((IMXML4DataVisitor)visitor).handleDefinitionTag(tag, tagName, true);
                }
                else
                {
                    // Every other open tag is reported once before its attributes are walked.
                    visitor.handleTag(tag, tagName, true);
                }

                // Now, walk the tag's attributes and handle each appropriately.
                MXMLTagAttributeData[] attributes = tag.getAttributeDatas();
                // Holds the state's name so that a stateGroups attribute later on the same tag can
                // be paired with it; if stateGroups comes before name, null is passed.
                String stateName = null;
                
                for (int i = 0; i < attributes.length; i++)
                {
                    // Each stage below runs only while this flag is still false, so an attribute
                    // is consumed by the first stage that claims it.
                    boolean attributeHandled = false;
                    String attributeName = attributes[i].getName();
                    MXMLToken rawValueToken = attributes[i].getRawValueToken();
                   

                    if (!attributeHandled)
                    {
                        if (isInState)
                        {
                            if (attributeName.equals("name"))
                            {
                                // The value is read again from the tag by name rather than from
                                // attributes[i]; if no token is found, the attribute continues to
                                // the later stages.
                                MXMLToken rawAttributeValueToken = tag.getRawAttributeValueToken("name");
                                if (rawAttributeValueToken != null)
                                {
                                    // pass an optional state name.
                                    stateName = rawAttributeValueToken.getText();
                                    visitor.handleStateName(rawAttributeValueToken);
                                    attributeHandled = true;
                                }
                            }
                            else if ((visitor instanceof IMXML4DataVisitor) && attributeName.equals("stateGroups"))
                            {
                                // Reported only to MXML 4 visitors; without a value token the
                                // attribute falls through to the later stages.
                                MXMLToken rawAttributeValueToken =
                                    tag.getRawAttributeValueToken("stateGroups");
                                if (rawAttributeValueToken != null)
                                {
                                    ((IMXML4DataVisitor)visitor).handleStateGroupAttribute(stateName, rawAttributeValueToken);
                                    attributeHandled = true;
                                }
                            }
                        }
                        
                        // The plain id check runs whether or not the tag is a state, so a state
                        // tag's id is still declared as a member.
                        if (attributeName.equals("id"))
                        {
                            visitor.handleAttributeName(attributes[i]);
                            MXMLToken idValue = rawValueToken;
                            if (idValue != null)
                            {
                                // The member type is the ActionScript class the converter maps
                                // this tag to.
                                String asType = fTypeConverter.getClassNameForTag(tagName);
                                visitor.handleIdAttribute(idValue, asType, 
                                        (MXMLToken)tag.getCommentToken());
                            }
                            // The id is marked handled even when it has no value token, so no
                            // later stage reports it again.
                            attributeHandled = true;
                        }
                        else if (attributeName.equals("implements"))
                        {
                            // Without a value token only the attribute name is reported.
                            visitor.handleAttributeName(attributes[i]);
                            if (rawValueToken != null)
                            {
                                visitor.handleImplementsAttribute(
                                        rawValueToken);
                            }
                            attributeHandled = true;
                        }
                        else if ((visitor instanceof IMXML4DataVisitor) && (lang instanceof IMXML4Language) &&
                                ((IMXML4Language)lang).resolveDefinition().equals(tagName) &&
                                attributeName.equals("name"))
                        {
                            ((IMXML4DataVisitor)visitor).handleDefinitionName(attributes[i]);
                        }
                        else if (attributeName.startsWith("xmlns"))
                        {
                            // The prefix test covers both the default xmlns attribute and prefixed
                            // forms such as xmlns:s.
                            visitor.handleXMLNSAttribute(attributes[i]);
                            attributeHandled = true;
                        }
                    }
                    
                    // Like the other MXML 4 checks, this tests both the visitor and the language
                    // before casting to IMXML4Language.
                    if (!attributeHandled && (visitor instanceof IMXML4DataVisitor) && (lang instanceof IMXML4Language))
                    {
                        // Check for the language's id property under its qualified name.
                        XMLName idName = fTypeConverter.getTagName(attributeName);
                        // The attribute name is resolved like a tag name, so a namespaced id
                        // property is compared in qualified form; unlike the plain id, it counts
                        // as handled only when a value token exists.
                        if (((IMXML4Language)lang).resolveIdProperty().equals(idName))
                        {
                            visitor.handleAttributeName(attributes[i]);
                            MXMLToken idValue = rawValueToken;
                            if (idValue != null)
                            {
                                String asType = fTypeConverter.getClassNameForTag(tagName);
                                visitor.handleIdAttribute(idValue, asType, 
                                        (MXMLToken)tag.getCommentToken());
                                attributeHandled = true;
                            }
                        }
                    }
                    
                    if (!attributeHandled)
                    {
                        // The attribute is first looked up on the tag's own type; for a definition
                        // tag, the visitor may then supply a base tag to retry the lookup.
                        ITagAttribute att = fTypeConverter.getAttribute(tagName, attributeName);
                        if (att == null && visitor instanceof IMXML4DataVisitor && lang instanceof IMXML4Language)
                        {
                            // Try resolving this attribute on the base tag of this definition
                            XMLName definition = ((IMXML4DataVisitor)visitor).getBaseTagForDefinition(tagName);
                            if (definition != null)
                            {
                                att = fTypeConverter.getAttribute(definition, attributeName);
                            }
                        }
                        if (att != null)
                        {
                            if (att instanceof ITagEventAttribute)
                            {
                                // The name is reported before the event tag is checked; when
                                // getEventTag returns null the flag stays false and the later
                                // stages run for this attribute too.
                                visitor.handleAttributeName(attributes[i]);
                                IEventTag eventAttribute = ((ITagEventAttribute)att).getEventTag();
                                if (eventAttribute != null)
                                {
                                    String eventType = eventAttribute.getEventTypeName();
                                    visitor.handleEventAttribute(tag.getName(), attributeName, eventType,
                                        rawValueToken);
                                    attributeHandled =  true;
                                }
                            }
                            else if (att instanceof ITagStyleAttribute)
                            {
                                visitor.handleAttributeName(attributes[i]);
                                // A typed style's value goes through handleAttributeValue with the
                                // last flag true, the same form used for symbol references; an
                                // untyped style goes to handleStyleAttribute.
                                if (((ITagStyleAttribute)att).isTypedStyle())
                                {
                                    visitor.handleAttributeValue(attributes[i].getName(), rawValueToken, 
                                            false, true);
                                }
                                else
                                {
                                    visitor.handleStyleAttribute(tag.getName(), attributeName,
                                        rawValueToken);
                                }
                                attributeHandled = true;
                            }
                            else if (att instanceof CompilerTagAttribute)
                            {
                                // Among compiler attributes only source and destination are
                                // reported here; any other one continues to the later stages.
                                if (att.getName().compareTo("source") == 0 ||
                                        att.getName().compareTo("destination") == 0)
                                {
                                    visitor.handleAttributeValue(attributes[i].getName(), rawValueToken, 
                                        false, true);
                                    attributeHandled = true;
                                }
                            }
                        }
                    }
                    
                    if (!attributeHandled)
                    {
                        // This second lookup uses only the tag's own type and does not retry on a
                        // definition's base tag.
                        ITagAttribute att = fTypeConverter.getAttribute(tagName, attributeName);
                        if (att != null && att instanceof ITagInspectableAttribute)
                        {
                            IVariable variable = ((ITagInspectableAttribute)att).getInspectable();
                            if (variable != null)
                            {
                                String variableType = variable.getVariableType();
                                // Only inspectable properties typed as Function, Class or IFactory
                                // (qualified or not) get their value reported as a symbol; a
                                // property typed mx.core.ClassFactory, for example, falls through
                                // to the generic handler.
                                if (fSymbolTypes.contains(variableType))
                                {
                                    visitor.handleAttributeName(attributes[i]);
                                    visitor.handleAttributeValue(attributes[i].getName(), rawValueToken, 
                                            false, true);
                                    attributeHandled = true;
                                }
                            }
                        }
                    }

                    if (!attributeHandled)
                    {
                        // If we were not a special AttributeType,
                        // just pass it on
                        visitor.handleAttributeName(attributes[i]);
                        // The generic fallback always reports the name but reports a value only
                        // when a raw value token exists.
                        if (rawValueToken != null)
                        {
                            // otherwise, just handle the attribute value.
                            visitor.handleAttributeValue(attributes[i].getName(), 
                                    rawValueToken, false, false);
                        }
                    } 
                }
            }
            else if (unit.isCloseTag())
            {
                // Every close tag is reported through handleTag first, including components,
                // although component open tags skip handleTag.
                MXMLTagData tag = (MXMLTagData)unit;
                XMLName tagName = fTypeConverter.getTagName(tag.getName());
                
                visitor.handleTag(tag, tagName, false);
                // A component close is also reported through its own callback, and the continue
                // skips the MXML 4 checks.
                if (lang.resolveComponent().equals(tagName))
                {
                    visitor.handleComponentTag(tag, tagName, false);
                    continue;
                }

                if ((visitor instanceof IMXML4DataVisitor) && (lang instanceof IMXML4Language) &&
                        ((IMXML4Language)lang).resolveDefinition().equals(tagName))
                {
                    ((IMXML4DataVisitor)visitor).handleDefinitionTag(tag, tagName, false);
                    continue;
                }

                // Vector closes need no continue because no later branch remains.
                if ((visitor instanceof IMXML4DataVisitor) && (lang instanceof IMXML4Language) &&
                        ((IMXML4Language)lang).resolveVector().equals(tagName))
                {
                    ((IMXML4DataVisitor)visitor).handleVectorTag(tag, tagName, false);
                }
            }
            else if (unit.isText())
            {
                MXMLTextData textData = (MXMLTextData)unit;
                // Only text of type OTHER is reported; all other text units are skipped.
                if (textData.getTextType() == MXMLTextData.TextType.OTHER)
                {
                    visitor.handleText(textData);
                }
            }
        }
    }

   /**
    * The raw data from the MXML Scanner.  Should not be null.
    */
    private MXMLData fData;
    
    /**
     * The type converter used to lookup tags in the Flex model.
     */
     private MXMLToASTypeConverter fTypeConverter;
     
     /**
      * The file short name.
      */
     private String fShortName;
     
     /**
      * The class name.  The same as the shortname, except without the .mxml extension.
      */
     private String fClassName;
     
     /**
      * Attribute types (Function, Class, or IFactory) whose values are passed
      * to the visitor as symbol references.
      */
     private HashSet<String> fSymbolTypes;
}
