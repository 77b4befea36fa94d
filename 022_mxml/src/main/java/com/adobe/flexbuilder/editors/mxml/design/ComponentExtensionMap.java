/*
 * Builds, once in the constructor, a lookup from component class name to design extension class
 * name. For each design of the project it reads the component entries of the design XML and maps
 * each tag to a class name through a TagToClassMapping. It then records the class attribute of the
 * designExtension element. A later entry for the same class replaces an earlier one, setExtension
 * can add or replace entries afterwards, and getExtensionName returns null for a class with no
 * entry.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.design.Design;
import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.codemodel.internal.design.TagToClassMapping;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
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
 * Maps component class names to the names of their design view extensions,
 * as declared in the project's design XML.
 */
public class ComponentExtensionMap
{
	public ComponentExtensionMap(IActionScriptProject inProject)
	{
		super();
		
		// With a null project the map stays empty; the guard covers the whole try block.
		if (inProject != null)
		try
		{
			final Design[] design = DesignManager.getDefault().getDesign(inProject);
		
			// The code-model project is looked up and every design is read while the code model
			// lock is held.
			synchronized (CMFactory.getLockObject())
			{
  			final IProject cmProject = CMFactory.getManager().getProjectFor(inProject.getProject());
		
		    for (int i = 0; i < design.length; i++)
	  		{      	  			
	        buildTestTree(design[i], cmProject);
	      }
    	}
		}
    catch (FactoryConfigurationError ex)
		{
		  // Only this error is caught here; entries added before it was thrown stay in the map.
		  MXMLPlugin.log("FactoryConfigurationError reading design view extensions: ", ex);
		}
		
	}

	private final void buildTestTree(Design inDesign, IProject inProject)
	{
	  final Document designXmlDoc = inDesign.getDesignXml();
	  // A design without XML adds nothing.
	  if (designXmlDoc == null) return;
		
	  final TagToClassMapping t2cMap = new TagToClassMapping(inProject, inDesign);
	  final NodeList nodeList = XMLUtil.selectNodes(designXmlDoc, "design/components/component");
	  final int nNodes = nodeList.getLength();
	  	
    for (int i = 0; i < nNodes; i++)
    {
      try
      {
		    final Element node = (Element)nodeList.item(i);		    
        String lookupName = node.getAttribute("namespace");
        String tagName = node.getAttribute("name");
        
        // A namespace attribute that is absent reads as empty, so the bare name is used. With
        // namespace mx and name Button, the lookup tag is mx:Button.
        if (lookupName.length() > 0)
        {
        	tagName = new StringBuffer(lookupName).append(":").append(tagName).toString();
        }
        
        final String className = t2cMap.getClassNameForTag(tagName);				
		    if (className != null)
		    {			    
		      final Node extNode = XMLUtil.selectSingleNode(node, "designExtension/@class");
		      if (extNode != null)
		      {
    					final String extName = extNode.getNodeValue();
    	    		// Empty extension values are skipped, so every stored entry has a usable name.
    	    		if (extName != null && extName.length() > 0)
    						m_compToExtension.put(className, extName);
         }
  		  }
      }
      catch (DOMException ex)
		  {
		    // A DOM error on one component is logged, and the loop goes on to the next component.
		    MXMLPlugin.log("DOMException in ComponentExtensionMap.buildTestTree(): ", ex);
		  }
    }
	}
	
	public void setExtension(String inClassName, String inExtensionName)
	{
		m_compToExtension.put(inClassName, inExtensionName);
	}
	
	public String getExtensionName(String inClassName)
	{
		return (String)m_compToExtension.get(inClassName);
	}
	
	private HashMap m_compToExtension = new HashMap();
}
