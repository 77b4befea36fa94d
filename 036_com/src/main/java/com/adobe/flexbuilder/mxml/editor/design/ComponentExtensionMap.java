/*
 * Maps component class names to design-extension class names read from a project's design XML. The
 * constructor walks each design the DesignManager returns and resolves every listed component tag
 * to its class through TagToClassMapping. It then records the extension class named under that
 * component. setExtension can add or replace entries afterwards, and getExtensionName returns null
 * for a class with no extension.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.design.Design;
import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.codemodel.internal.design.TagToClassMapping;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A map of component extension classes which are specified in 
 * the design XML of the project. 
 */
public class ComponentExtensionMap {

    private HashMap<String, String> m_compToExtension = new HashMap<String, String>();

    /**
     * Constructor
     * 
     * @param inProject
     */
    public ComponentExtensionMap(IActionScriptProject inProject) {
        // A null project leaves the map empty.
        if (inProject != null) {
            try {
                Design[] design = DesignManager.getDefault().getDesign(inProject);
                // Tag-to-class resolution reads the code model, so the whole walk over all designs
                // runs under the shared CMFactory lock.
                synchronized (CMFactory.getLockObject()) {
                    IProject cmProject = CMFactory.getManager().getProjectFor(inProject.getProject());
                    for (int i = 0; i < design.length; i++) {
                        buildTestTree(design[i], cmProject);
                    }
                }
            } catch (FactoryConfigurationError ex) {
                // If XML factory setup fails, the error is logged and entries from designs already
                // processed stay in the map.
                MXMLPlugin.log("FactoryConfigurationError reading design view extensions: ", ex);
            }
        }
    }

    /**
     * Each component element adds at most one entry. A later design or component that resolves to
     * the same class overwrites the earlier extension name.
     */
    private final void buildTestTree(Design design, IProject cmProject) {
        Document document = design.getDesignXml();
        if (document != null) {
            TagToClassMapping tagToClassMapping = new TagToClassMapping(cmProject, design);

            NodeList components = XMLUtil.selectNodes(document, "design/components/component");

            int length = components.getLength();
            for (int i = 0; i < length; i++) {
                try {
                    Element component = (Element)components.item(i);
                    // DOM getAttribute returns an empty string for a missing attribute, so no
                    // prefix is added in that case. Namespace "mx" with name "Button" gives the
                    // tag "mx:Button".
                    String namespacePrefix = component.getAttribute("namespace");
                    String tag = component.getAttribute("name");
                    if (namespacePrefix.length() > 0)
                        tag = namespacePrefix + ":" + tag;
                    String componentClass = tagToClassMapping
                            .getClassNameForTag(tag);
                    // Tags that resolve to no class are skipped, as are components whose
                    // designExtension class attribute is missing or empty.
                    if (componentClass != null) {
                        Node extensionClassAttr = XMLUtil.selectSingleNode(component, "designExtension/@class");
                        if (extensionClassAttr != null) {
                            String extensionName = extensionClassAttr.getNodeValue();
                            if (extensionName != null && extensionName.length() > 0)
                                m_compToExtension.put(componentClass, extensionName);
                        }
                    }
                } catch (DOMException ex) {
                    // A DOM failure on one component is logged and the loop moves on to the next
                    // component.
                    MXMLPlugin.log("DOMException in ComponentExtensionMap.buildTestTree(): ", ex);
                }
            }
        }
    }

    /**
     * Sets the extension class name for the provided component, or changes it if
     * one already exists
     * @param inClassName
     * @param inExtensionName
     */
    public void setExtension(String inClassName, String inExtensionName)
    {
    	m_compToExtension.put(inClassName,inExtensionName);
    }
    
    /**
     * Returns the extension class name
     * for the component whose classname is <code>inClassName</code>
     */
    public String getExtensionName(String inClassName) {
        return m_compToExtension.get(inClassName);
    }
}
