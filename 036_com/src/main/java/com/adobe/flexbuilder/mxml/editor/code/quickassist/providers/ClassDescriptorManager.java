/*
 * Builds, once per instance, a table from qualified class names to ClassDescriptor objects by
 * reading componentDescriptor.xml from the MXML plugin bundle. Each class element yields one
 * descriptor, and each property element inside it yields a FunctionInfo with parameters and a
 * return type. getInstance() creates a shared instance the first time it is called. The provider
 * then looks up descriptors by class name through getDescriptor, which returns null for classes
 * the file does not list.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist.providers;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClassDescriptorManager {

	private final String CLASS = "class";
	private final String NAME = "name";
	private final String TYPE = "type";
	private String DEFAULT_VALUE = "defaultValue";
	private final String PROPERTY = "property";
	private final String PARAMETERS = "parameters";
	private final String PARAMETER = "parameter";
	private final String RETURN_TYPE = "returnType";
	private final String DESCRIPTOR_XML = "componentDescriptor.xml";
	
	private static ClassDescriptorManager instance = null;
	
	/**
	 * Keyed by the class element's name attribute; a class name that repeats replaces the earlier
	 * descriptor.
	 */
	private Map<String, IClassDescriptor> fDescriptionMap;
	
	public ClassDescriptorManager()
	{
		fDescriptionMap = new HashMap<String, IClassDescriptor>();
		buildDescriptorFromXML();
	}
	
	public IClassDescriptor getDescriptor(String className)
	{
		return fDescriptionMap.get(className);
	}
	
	/**
	 * Lazily creates the shared instance, so the XML is read only on first use through this
	 * method.
	 */
	public static ClassDescriptorManager getInstance()
	{
		if(instance == null)
		{
			instance = new ClassDescriptorManager();
		}
		return instance;
	}
	
	/**
	 * Any exception, whether opening, parsing or walking the document, is logged, and the map
	 * keeps the classes already stored.
	 */
	private void buildDescriptorFromXML() {

		try {
			Bundle bundle = MXMLPlugin.getDefault().getBundle();
			InputStream descriptorStream = FileLocator.openStream(bundle, new Path(DESCRIPTOR_XML), false);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Whitespace, comments and split text are dropped or merged, so the walk below sees
			// only the content it reads.
			factory.setIgnoringElementContentWhitespace(true);
			factory.setCoalescing(true);
			factory.setIgnoringComments(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(descriptorStream);

			// getElementsByTagName searches all descendants, so nesting depth in the file does not
			// matter.
			NodeList classList = doc.getElementsByTagName(CLASS);
			for (int i = 0; i < classList.getLength(); i++) {
				ClassDescriptor classDescriptor = new ClassDescriptor();
				Node node = classList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					// A missing name attribute gives an empty string, which then becomes a map
					// key.
					String className = element.getAttribute(NAME);
					
					NodeList propertyList = element.getElementsByTagName(PROPERTY);
					for (int j = 0; j < propertyList.getLength(); j++) {
						Node propertyNode = propertyList.item(j);
						if (propertyNode.getNodeType() == Node.ELEMENT_NODE) {
							Element propertyElement = (Element) propertyNode;
							String propertyName = propertyElement.getAttribute(NAME);
							FunctionInfo functionInfo = new FunctionInfo();
							
							// The FunctionInfo is registered before it is filled in; later
							// additions go into the same object, so they are still visible through
							// the map.
							classDescriptor.addPropertyDescription(propertyName, functionInfo);
							
							NodeList parametersList = propertyElement.getElementsByTagName(PARAMETERS);
							// Only the first parameters element of a property is read; any others
							// are ignored.
							if (parametersList.getLength() > 0) {
								Node parameterListNode = parametersList.item(0);
								if (parameterListNode.getNodeType() == Node.ELEMENT_NODE)
								{
									Element parametersListElement = (Element) parameterListNode;
									NodeList parameters = parametersListElement.getElementsByTagName(PARAMETER);
									for (int k = 0; k < parameters.getLength(); k++) {
										Node parameter = parameters.item(k);
										if (parameter.getNodeType() == Node.ELEMENT_NODE)
										{
											Element parameterElement = (Element) parameter;
											NamedNodeMap nodeMap = parameterElement.getAttributes();
											String name = null;
											String type = null;
											String defaultValue = null;
											
											// Attributes are matched by name in a single pass over
											// all of them, so their order in the XML makes no
											// difference.
											for(int l = 0; l < nodeMap.getLength(); l++)
											{
												Node  attributeNode = nodeMap.item(l);
												String nodeName = attributeNode.getNodeName();
												if (nodeName.equals(NAME))
												{
													name = attributeNode.getNodeValue();
												}
												if (nodeName.equals(TYPE))
												{
													type = attributeNode.getNodeValue();
												}
												if (nodeName.equals(DEFAULT_VALUE))
												{
													defaultValue = attributeNode.getNodeValue();
												}
											}
											// A parameter that lacks name or type is skipped;
											// defaultValue is optional and stays null when it is
											// absent.
											if (name != null && type != null)
											{
												functionInfo.addParameter(name, type, defaultValue);
											}
										}
									}
								}
							}								
							NodeList returnTypeList = propertyElement.getElementsByTagName(RETURN_TYPE);
							if (returnTypeList.getLength() > 0) {
								Node returnTypeNode = returnTypeList.item(0);
								if (returnTypeNode.getNodeType() == Node.ELEMENT_NODE)
								{
									Element returnTypeElement = (Element) returnTypeNode;
									// A returnType element without a type attribute sets the
									// return type to an empty string; without any returnType
									// element it stays null.
									String type = returnTypeElement.getAttribute(TYPE);
									functionInfo.setReturnType(type);
								}
							}								
						}
					}
					fDescriptionMap.put(className, classDescriptor);
				}
			}
		} catch (Exception e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}

}
