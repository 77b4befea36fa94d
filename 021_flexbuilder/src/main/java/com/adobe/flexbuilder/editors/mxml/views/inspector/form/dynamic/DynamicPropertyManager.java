package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;

import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lazily built singleton that holds, per component id from the describer XML, a list of common
 * properties and a list of color properties.
 */
public class DynamicPropertyManager {

	/**
	 * Stores the common properties and colors properties for each component
	 * (taken from describer).
	 */
	private class PropertyStore{
		public ArrayList fCommon;
		public ArrayList fColors;
		
		PropertyStore(){
			fCommon = new ArrayList();
			fColors = new ArrayList();
		}
	}
	
	/**
	 * Keys are component id strings and values are PropertyStore instances; a component gets an
	 * entry only once it has a "use" attribute or at least one control.
	 */
	private HashMap fComponents;
	
	private static DynamicPropertyManager fInstance;

	/**
	 * Return the DynamicPropertyManager singleton.
	 * 
	 * @return the shared manager
	 */
	public static  DynamicPropertyManager Instance()
	{
		// Lazy creation is unsynchronized, so two threads calling this at once could each build
		// and parse a manager.
		if (fInstance == null)
			fInstance = new DynamicPropertyManager();
		
		
		return fInstance;
	}
	
	/**
	 * Construct the dynamic property manager and parse the common describer.
	 */
	private DynamicPropertyManager()
	{
		fComponents = new HashMap(60);
		
		String COMMON_DESCRIBER = "commonDescriber.xml";
		Path path = new Path("$nl$/config");
		// Only the common describer is parsed, with forCommon true, so color pickers found here go
		// into the common list.
		parse(MXMLPlugin.getDefault().find(path.append(COMMON_DESCRIBER)), true);
	}

	/**
	 * Parse the describer and create the correct properties for each component
	 */
	private void parse(URL propertyDescription, boolean forCommon) 
	throws FactoryConfigurationError
	{
		// A describer that cannot be found leaves the map empty instead of failing, and every
		// lookup then returns an empty array.
		if (propertyDescription == null) return;

		try {
			// Create the DOM
			DocumentBuilderFactory parser = DocumentBuilderFactory.newInstance();
			parser.setIgnoringElementContentWhitespace(true);
			parser.setCoalescing(true); // convert CDATA to Text nodes
			parser.setIgnoringComments(true); //don't create comment nodes
			// don't resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = parser.newDocumentBuilder();
			Document doc = db.parse(propertyDescription.openStream());
			
			// Components are handled in document order, so a "use" reference only finds properties
			// of a component defined earlier in the file.
			NodeList components = doc.getElementsByTagName("component");
			final int numComponents = components.getLength();
			for (int i = 0; i < numComponents; i++) {
				NodeList controls = components.item(i).getChildNodes();
				
				// A component without an "id" attribute throws here; the catch below logs it and
				// stops parsing the remaining components.
				String id = 
					components.item(i).getAttributes().getNamedItem("id").getNodeValue();
				
				// set up common controls
				if (components.item(i).getAttributes().getNamedItem("use") != null){
					String otherId = 
						components.item(i).getAttributes().getNamedItem("use").getNodeValue();
					// Copies the referenced component's common properties. Its colors are not
					// inherited, and an unknown id gives an empty array.
					IProperty[] otherProps = getPropertiesForComponent(otherId);
					ArrayList commonProps = new ArrayList(otherProps.length);
					for (int t=0; t<otherProps.length; t++)
						commonProps.add(otherProps[t].newIPropertyFromObject()); // make copies, not shared objects
					PropertyStore newStore = new PropertyStore();
					newStore.fCommon = commonProps;
					// This replaces any store already saved under the same id, so a duplicate id
					// with "use" drops earlier properties, colors included.
					fComponents.put(id, newStore);
				}
				
				
				// Child nodes include whitespace text nodes; their names match no control type, so
				// they are skipped.
				for (int c = 0; c < controls.getLength(); c++) {
					Node control = controls.item(c);
					String nodeName = control.getNodeName();
					
					if (nodeName.equals("textfield")) 
						createTextProperty(id, control.getAttributes());
					else if (nodeName.equals("combo")) 
						createComboProperty(id, control.getAttributes());
					else if (nodeName.equals("colorpicker")) 
						createColorChooser(id, control.getAttributes(), forCommon);
					else if (nodeName.equals("filepicker")) 
						createFileChooser(id, control.getAttributes());
					else if (nodeName.equals("slider")) 
						createSliderProperty(id, control.getAttributes());
					
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing required attribute, is logged and parsing ends,
			// keeping whatever was already added.
			MXMLPlugin.log("Could not parse describer", e);
		}

	}

	
	// Creation methods
	 
	
	private void createSliderProperty(String componentId, NamedNodeMap parameters)
	{
		// "id" and "name" are required attributes; if either is missing a NullPointerException
		// aborts the whole parse.
		String id = parameters.getNamedItem("id").getNodeValue();
		String toolTip = parameters.getNamedItem("name").getNodeValue();
		
		// Defaults are a range of 0 to 10 in steps of 1. Any bound that is missing or not an
		// integer keeps its default, so max is never checked against min.
		int min = 0;
		int max = 10;
		int increment = 1;
		
		Node minNode = parameters.getNamedItem("min");
		if (minNode != null){
			try{
				min = Integer.parseInt(minNode.getNodeValue());
			} catch (Exception e){}
		}
		
		Node maxNode = parameters.getNamedItem("max");
		if (maxNode != null){
			try{
				max = Integer.parseInt(maxNode.getNodeValue());
			} catch (Exception e){}
		}
		
		Node incrementNode = parameters.getNamedItem("increment");
		if (incrementNode != null){
			try{
				increment = Integer.parseInt(incrementNode.getNodeValue());
			} catch (Exception e){}
		}
		
		ScaleProperty prop = new ScaleProperty(id, toolTip, min, max, increment);
		// Sliders never show a label, while color pickers always do.
		prop.setShouldDisplayLabel(false); // no label
		add(componentId, prop, true);
	}
	
	/**
	 * Create a file chooser.
	 * 
	 * @param component the component id
	 * @param parameters the attributes of the describer node
	 */
	private void createFileChooser(String component, NamedNodeMap parameters)
	{
		String id = parameters.getNamedItem("id").getNodeValue();
		String toolTip = parameters.getNamedItem("name").getNodeValue();
		
		FileProperty prop = new FileProperty(id, toolTip);
		
		Node wrapInEmbed = parameters.getNamedItem("wrapInEmbed");
		if (wrapInEmbed != null)
			prop.setWrapInEmbed(Boolean.valueOf(wrapInEmbed.getNodeValue()));
		
		add(component, prop, true);
	}

	/**
	 * Create a color chooser.
	 * 
	 * @param component the component id
	 * @param parameters the attributes of the describer node
	 */
	private void createColorChooser(String component, NamedNodeMap parameters, boolean common)
	{
		String id = parameters.getNamedItem("id").getNodeValue();
		String toolTip = parameters.getNamedItem("name").getNodeValue();
		InlineColorProperty prop = new InlineColorProperty(id, toolTip);
		prop.setShouldDisplayLabel(true);
		// Colors are common only while parsing a common describer; otherwise they go into the
		// separate colors list.
		add(component, prop, common);
	}


	/**
	 * Create a combo box.
	 * 
	 * @param component the component id
	 * @param parameters the attributes of the describer node
	 */
	private void createComboProperty(String component, NamedNodeMap parameters)
	{
		String id = parameters.getNamedItem("id").getNodeValue();
		String toolTip = parameters.getNamedItem("name").getNodeValue();
		InlineComboProperty prop = new InlineComboProperty(id, toolTip);
		add(component, prop, true);
	}

	/**
	 * Create a textfield.
	 * 
	 * @param component the component id
	 * @param parameters the attributes of the describer node
	 */
	private void createTextProperty(String component, NamedNodeMap parameters)
	{
		String id = parameters.getNamedItem("id").getNodeValue();
		String toolTip = parameters.getNamedItem("name").getNodeValue();
		String multiLine = "false";
		Node namedItem = parameters.getNamedItem("multiLine");
		if (namedItem != null)
			multiLine = namedItem.getNodeValue();
		InlineTextProperty prop = new InlineTextProperty(id, toolTip);
		// A missing attribute gives "false"; any text other than "true" in any case also gives a
		// single-line field.
		prop.setIsMutliLine(Boolean.valueOf(multiLine));
		add(component, prop, true);
	}
	
	
	/**
	 * Add the given IProperty to the map of properties we maintain for the
	 * given component.
	 * 
	 * @param component
	 * @param prop
	 * @param isCommon, true for common, false for colors
	 */
	private void add(String component, IProperty prop, boolean isCommon){
		
		// Appends to the existing store, so controls keep their document order after any
		// properties copied through "use".
		if (fComponents.containsKey(component)){
			if (isCommon)
				((PropertyStore)fComponents.get(component)).fCommon.add(prop);
			else
				((PropertyStore)fComponents.get(component)).fColors.add(prop);
		}
		else{
			PropertyStore store = new PropertyStore();
			// A new store's other list stays the empty list made by the PropertyStore constructor,
			// so neither list is ever null.
			ArrayList temp = new ArrayList(8);
			temp.add(prop);			
			
			if (isCommon)
				store.fCommon = temp;
			else
				store.fColors = temp;
			
			fComponents.put(component, store);
		}
	}
	
	
	/**
	 * Return copies of the common properties of the given component.
	 * 
	 * @param componentId
	 * @return the common properties, empty if the component is unknown
	 */
	public IProperty[] getPropertiesForComponent(String componentId)
	{
		if (fComponents.containsKey(componentId)){	
			ArrayList list = ((PropertyStore)fComponents.get(componentId)).fCommon;
			// Fresh copies are returned so each caller gets its own property objects; the stored
			// templates are never handed out.
			IProperty[] retVal = new Property[list.size()];
			
			for (int i=0; i<list.size(); i++){
				retVal[i] = ((IProperty)list.get(i)).newIPropertyFromObject();
			}
			
			return retVal;

		}
		else{
			return new Property[0];
		}
	}
	
	/**
	 * Return the color properties of the given component.
	 * 
	 * @param componentId
	 * @return the color properties, empty if the component is unknown
	 */
	public Property[] getColorsForComponent(String componentId){
		
		if (fComponents.containsKey(componentId)){
			ArrayList list = ((PropertyStore)fComponents.get(componentId)).fColors;
			// Unlike the common list, these are the stored instances themselves, shared by all
			// callers.
			Property[] retVal = new Property[list.size()];
			list.toArray(retVal);
			return retVal;
		}
		else{
			return new Property[0];
		}
	}
}
