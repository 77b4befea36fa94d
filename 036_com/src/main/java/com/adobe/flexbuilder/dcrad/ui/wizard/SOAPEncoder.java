/*
 * Builds the SOAP envelope XML sent for one web service operation call, from an array of argument
 * values. encode creates the document, getSoapEnvelope builds Envelope and Body, and
 * getOperationElement pairs each argument by position with the operation's input types and passes
 * it to the recursive getElements. getElements turns nulls, leaf values, arrays or lists, and
 * ASObject maps into dom4j elements. The shared fields tie this together: fEnvelope must exist
 * before getNamespace runs, because new namespace declarations with generated prefixes are
 * attached to it, and defaultNamespace is set from the operation's WSDL name before any argument
 * is encoded.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;

import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class SOAPEncoder
{
	private IFlexServiceOperation fOperation;
	private Object[] fArgs;
	/**
	 * Assigned by getSoapEnvelope and read by getNamespace, which declares every newly seen
	 * namespace URI on it.
	 */
	private Element fEnvelope;
	private Element fOperationElement;
	private Namespace defaultNamespace;
	private static final DocumentFactory documentFactory = DocumentFactory.getInstance();
	/**
	 * xsd and xsi are declared on the envelope so the xsi:type="xsd:string" attribute written for
	 * unknown-typed values uses declared prefixes.
	 */
	private static final Namespace soapenv = documentFactory.createNamespace("soapenv","http://schemas.xmlsoap.org/soap/envelope/");
	private static final Namespace xsd = documentFactory.createNamespace("xsd","http://www.w3.org/2001/XMLSchema");
	private static final Namespace xsi = documentFactory.createNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance");
	/**
	 * Numbers generated prefixes, so successive new URIs get q0, q1, q2 and so on.
	 */
	private int prefixCounter  = 0;
	
	public SOAPEncoder(IFlexServiceOperation operation, Object[] args)
	{
		this.fOperation = operation;
		this.fArgs = args;
	}
	
	/**
	 * Generate the full SOAP encoded http payload for the operation
	 * @throws SOAPEncodingException if the operation cannot be encoded
	 * @return http payload string
	 */
	public String encode() throws SOAPEncodingException
	{
		try {
			// Any runtime failure while building the tree, such as a bad cast or a missing info
			// entry, is wrapped, so callers only ever see SOAPEncodingException.
			Document document = documentFactory.createDocument("utf-8");
			document.setRootElement(getSoapEnvelope());
			return document.asXML();
		}catch(Exception e) {
			throw new SOAPEncodingException(e);
		}
	}

	private Element getSoapEnvelope()
	{
		// The envelope is assigned before getOperationElement runs, because that call and
		// everything it reaches may add namespace declarations to fEnvelope.
		fEnvelope = documentFactory.createElement(new QName("Envelope",soapenv));
		fEnvelope.add(xsd);
		fEnvelope.add(xsi);
		Element body = documentFactory.createElement(new QName("Body",soapenv));
		body.add(getOperationElement());
		fEnvelope.add(body);
		
		return fEnvelope;
	}
	
	private Element getOperationElement()
	{
		// The WSDLName info maps the operation name to "namespaceURI,localName". For example,
		// "urn:x,getItem" gives an element getItem in urn:x, declared as q0 if that URI is new.
		String[] qNameStrArr = fOperation.getInfo("WSDLName").get(fOperation.getName()).split(",");
		defaultNamespace = getNamespace(qNameStrArr[0]);
		fOperationElement = documentFactory.createElement(new QName(qNameStrArr[1], defaultNamespace));
		
		// With no arguments, the operation element is returned empty.
		if ((fArgs == null) || (fArgs.length <= 0))
			return fOperationElement;
		
		int j = 0;
		// Only the literal "false" selects unwrapped style; a missing IsWrapped entry counts as
		// wrapped.
		boolean isNotWrapped = "false".equals(fOperation.getInfo("WSDLName").get("IsWrapped"));
		// Arguments are matched by position with the input type map's iteration order, so fArgs
		// needs an entry for every input type or the index runs past its end.
		for (Map.Entry<OperationTypeInfo, IDataType> entry : fOperation.getInputTypes().entrySet())
		{
			OperationTypeInfo argEntityInfo = entry.getKey();
			IDataType argEntity = entry.getValue();
			
			Object arg = fArgs[j++];
			QName argQName = new QName(getPropertyName(argEntityInfo.getName(), argEntity.getName(), argEntity.getName()), defaultNamespace);
			
			List<Element> argElements = null;
			
			// The array path needs both a Java array value and an input declared as an array. A
			// list or scalar goes down the plain path with no ArrayInfo.
			if ((arg != null) && (arg.getClass().isArray()) && (argEntityInfo.getIsArray()))
			{	
				// Looks up the collection type string by argument name, then that type's
				// "elementName::typeQName" info on the service.
				String arrayQNameStr = fOperation.getInfo("WSDLCollectionTypes", argEntityInfo.getName());
				ArrayInfo arrayInfo = new ArrayInfo(arrayQNameStr, fOperation.getService().getInfo("WSDLCollectionElementTypes", arrayQNameStr));
				argElements = getElements(arg, argQName, argEntity, arrayInfo);
			} else {
				argElements = getElements(arg, argQName, argEntity, null);
			}
			
			for (Element element : argElements)
			{
				if (isNotWrapped)
				{
					for (Object c : element.elements())
					{
						Element childElement = (Element) c;
						// Detaches the child from its argument element so it can be placed
						// directly under the operation element, which puts the argument's fields
						// at the operation level.
						childElement.setParent(null);
						fOperationElement.add(childElement);
					}
				} else {
					fOperationElement.add(element);
				}
			}
		}	
		return fOperationElement;
	}
	
	
	/**
	 * Returns a list because an array without an element name expands into several sibling
	 * elements, all named qName. A null object gives one empty element.
	 */
	private List<Element> getElements(Object object, QName qName, IDataType entity, ArrayInfo arrayInfo){
		List<Element> elements = new ArrayList<Element>();
		Element defaultElement = documentFactory.createElement(qName);
		
		if (object == null) {
			elements.add(defaultElement);
			return elements;
		}
		
		if(arrayInfo != null){
			ArrayList objectArr;
			// The array branch accepts an Object[] or an ArrayList; any other value fails the cast
			// here.
			if (object.getClass().isArray()) {
				objectArr = new ArrayList();
				for (int i = 0; i < ((Object[])object).length; i++) 
					objectArr.add(((Object[])object)[i]);
			} else {
				objectArr = (ArrayList)object;
			}
			
			QName arrayElementQName = null;
			// With an element name, items are wrapped under the collection element in the
			// namespace of the collection type's URI, or in the default namespace when there is no
			// collection type string.
			if(arrayInfo.elementName != null){
				arrayElementQName = new QName(arrayInfo.elementName, getNamespace(arrayInfo.getArrayNamespaceURI()));
			}

			
			if(arrayElementQName != null){
				Iterator itArrayElements = objectArr.iterator(); 
				while (itArrayElements.hasNext()) {
					Object item = itArrayElements.next();
					List<Element> arrayElements = getArrayElements(entity, arrayInfo, arrayElementQName, item);
					for(Element arrayElement : arrayElements){
						defaultElement.add(arrayElement);
					}
				}
				
				elements.add(defaultElement);
			} else {
			
				// Without an element name, each item becomes its own sibling named qName. For
				// example, [1,2] for "ids" gives <ids>1</ids><ids>2</ids>, while an empty array
				// gives no element at all.
				Iterator itArrayElements = objectArr.iterator();
				while (itArrayElements.hasNext()) {
					Object item = itArrayElements.next();
					List<Element> arrayElements = getArrayElements(entity, arrayInfo, qName, item);
					for(Element arrayElement : arrayElements){
						elements.add(arrayElement);
					}
				}
			}
			return elements;
		}

		// Leaf case: there is no type, the type is primitive, or the value is not an ASObject, so
		// the value's toString becomes the element text.
		if ((entity == null || entity instanceof IPrimitiveType) || !(object instanceof ASObject)) {
			if (entity instanceof IUnknownType) {
				defaultElement.add(documentFactory.createAttribute(defaultElement,"xsi:type","xsd:string"));
			}
			defaultElement.addText(object.toString());
			elements.add(defaultElement);
		} else {
			ASObject asObject = (ASObject) object;
			if(entity instanceof IComplexType){
				
				// The child namespace comes from the type's ASGenerationWSDLTypeMap info. A null
				// URI falls back to the default namespace through getNamespace.
				String namespaceURI = ((IComplexType)entity).getInfo("ASGenerationWSDLTypeMap", entity.getName());
				
				for(Object propertyEntry : asObject.entrySet()){
					String propertyName = (String) ((Map.Entry)propertyEntry).getKey();
					Object propertyValue = ((Map.Entry)propertyEntry).getValue();
					String propertyClassName = null; 
					IDataType propEntity = null;
					ArrayInfo propArrayInfo = null;
					Property property = ((IComplexType)entity).getProperty(propertyName);
					
					// Map entries with no matching Property on the complex type are skipped and
					// produce no element.
					if(property != null){
						Type type = property.getType();
						
						// A collection property gets ArrayInfo from the type's
						// WSDLCollectionTypes. Its item type is resolved by name for entities, or
						// made unknown for opaque values, and is otherwise left null so items are
						// written as text.
						if(type instanceof CollectionType){
							String arrayQNameStr = ((IComplexType)entity).getInfo("WSDLCollectionTypes", propertyName);
							propArrayInfo = new ArrayInfo(arrayQNameStr, fOperation.getService().getInfo("WSDLCollectionElementTypes", arrayQNameStr));
							if(((CollectionType)type).getElementType() instanceof Entity){
								propEntity = fOperation.getService().getTypeByName(((Entity)((CollectionType)type).getElementType()).getName());
							} else if (((CollectionType)type).getElementType().getLeafType().getExpression().equals("opaque")) {
								propEntity = ServicesFactory.newUnknownType();
							}
						} else if(type instanceof Entity){
							propEntity = fOperation.getService().getTypeByName(property.getTypeExpression());
						} else if(type.getExpression().equals("opaque")) {
							propEntity = ServicesFactory.newUnknownType();
						}
						
						propertyClassName = type.getExpression();
						
						// Child names go through getPropertyName using the property's type
						// expression; children take the type's namespace.
						List<Element> childElements = getElements(propertyValue,new QName(getPropertyName(propertyName, entity.getName(),propertyClassName), getNamespace(namespaceURI)), propEntity, propArrayInfo);
						for(Element childElement : childElements){
							defaultElement.add(childElement);
						}
					}
				}
			} else {

				// With no type information, each property's encoding is guessed from its runtime
				// value. A collection is only inspected by its first element; an empty array or
				// list is treated like one whose first element is null.
				for( Object propertyEntry : asObject.entrySet()){
					String propertyName = (String) ((Map.Entry)propertyEntry).getKey();
					Object propertyValue = ((Map.Entry)propertyEntry).getValue();
					IDataType propEntity = null;
					ArrayInfo propArrayInfo = null;
					
					if ((propertyValue != null) && (propertyValue.getClass().isArray())) {
						propArrayInfo = new ArrayInfo(null, null);
						Object arrayElement = (((Object[])propertyValue).length > 0) ? ((Object[])propertyValue)[0] : null;
						if ((arrayElement == null) || (arrayElement.getClass().isArray()) || (arrayElement instanceof ArrayList) || (arrayElement instanceof ASObject)) 
							propEntity = ServicesFactory.newUnknownType();
					}
					else if (propertyValue instanceof ArrayList) {
						propArrayInfo = new ArrayInfo(null, null);
						Object arrayElement = ((ArrayList)propertyValue).isEmpty() ? null : ((ArrayList)propertyValue).get(0);
						if ((arrayElement == null) || (arrayElement.getClass().isArray()) || (arrayElement instanceof ArrayList) || (arrayElement instanceof ASObject)) 
							propEntity = ServicesFactory.newUnknownType();
					}
					else if (propertyValue instanceof ASObject) {
						propEntity = ServicesFactory.newUnknownType();
					}
					
					// Untyped children inherit the parent element's namespace.
					List<Element> childElements = getElements(propertyValue, new QName(propertyName, qName.getNamespace()), propEntity, propArrayInfo);
					for(Element childElement : childElements){
						defaultElement.add(childElement);
					}
				}
			}
			
			elements.add(defaultElement);
		}
		return elements;
	}

	/**
	 * An item that is itself an array or list is encoded as a nested array. Its element info is
	 * looked up using the outer element type string, and without that info the nested items become
	 * repeated siblings named arrayElementQName.
	 */
	private List<Element> getArrayElements(IDataType entity, ArrayInfo arrayInfo, QName arrayElementQName, Object item) {
		List<Element> arrayElements;
		if ((item != null) && ((item.getClass().isArray()) || (item instanceof ArrayList))) {		
			String arrayElementQNameStr = fOperation.getService().getInfo("WSDLCollectionElementTypes", arrayInfo.typeQNameStr);
			if(arrayElementQNameStr == null){
				ArrayInfo elementArrayInfo = new ArrayInfo(null, null);
				arrayElements = getElements(item, arrayElementQName, entity, elementArrayInfo);
			} else {
				ArrayInfo elementArrayInfo = new ArrayInfo(arrayInfo.typeQNameStr, arrayElementQNameStr);
				arrayElements = getElements(item, arrayElementQName, entity, elementArrayInfo);
			}
		} else {
			arrayElements = getElements(item, arrayElementQName, entity, null);
		}
		return arrayElements;
	}

	private Namespace getNamespace(String uri)
	{
		if(uri == null){
			return defaultNamespace;
		}
		
		// Reuses an existing declaration, so a URI seen twice keeps a single prefix.
		Namespace namespace = fEnvelope.getNamespaceForURI(uri);
		if (namespace == null)
		{
			namespace = documentFactory.createNamespace(("q" + prefixCounter++), uri);
			fEnvelope.add(namespace);
		}
		
		return namespace;
	}
	
	/**
	 * Drops a leading underscore only when the rest fails validatePropertyName or equals the
	 * entity or class name. For example, "_Order" on entity "Order" becomes "Order", while "_id"
	 * stays unchanged if "id" validates and matches neither name.
	 */
	private String getPropertyName(String propertyName, String entityName, String propertyClassName)
	{
		if (propertyName.startsWith("_"))
		{
			String newPropertyName = propertyName.substring(1);
			if ((!NameValidationUtils.validatePropertyName(newPropertyName)) || (newPropertyName.equals(entityName)) || (newPropertyName.equals(propertyClassName)))
			{
				propertyName = newPropertyName;
			}
		}
		return propertyName;
	}
	
	/**
	 * elementInfoString must have the form "elementName::typeQName", since a string without "::"
	 * fails on the second index. arrayQNameStr has the form "namespaceURI,localName".
	 */
	private class ArrayInfo{
		public String typeQNameStr;
		public String elementName;
		public String arrayQNameStr;
		
		public ArrayInfo(String arrayQNameStr, String elementInfoString){
			if (elementInfoString != null)
			{
				String[] infoStrArr  = elementInfoString.split("::");
				this.elementName = infoStrArr[0];
				this.typeQNameStr = infoStrArr[1];
			}
			this.arrayQNameStr = arrayQNameStr;
		}
		
		public String getArrayNamespaceURI(){
			if(arrayQNameStr == null) return null;
			// Returns only the namespace URI, the part before the first comma.
			return arrayQNameStr.split(",")[0];
		}
	}
	
}
