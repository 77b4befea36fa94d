/*
 * Turns the server's discover-destinations XML response into a list of ServiceInfo objects, each
 * holding the DestinationInfo records found under it. The public readXML parses the stream into a
 * DOM with external entities and external DTD loading turned off, then hands the document to the
 * private readXML, which walks service, destinations and destination elements. Each
 * DestinationInfo points back to its ServiceInfo and is also added to that service's set, so
 * either side reaches the other. Parse and I/O failures are logged and give null, while a failure
 * during the walk gives the services read so far.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DiscoverDestinationXMLParser 
{
    public DiscoverDestinationXMLParser()
    {
    }
    
    /**
     * Plain record for one destination, filled field by field by the private readXML; properties
     * holds a "wsdl" entry that is an empty string when the response had none.
     */
    public static class DestinationInfo
    {
        public ServiceInfo serviceInfo; // service node this destination belongs to
        public String destinationId;
        String destinationClassType;
        public String destinationSource;
        String factoryType;
        String adapterName;
        String adapterId;
        public String endPointUrl;
        public String absoluteWSDLUri;
        Properties properties = new Properties();
    }
    
    public static class ServiceInfo
    {
        private String serviceName; // type attribute of service node
        private String serviceId;
        
        public String getServiceName() {
            return serviceName;
        }
        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
        public String getServiceId() {
            return serviceId;
        }
        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }        

        // Set of Destinations per Service
        private Set<DestinationInfo> destinationInfoSet = new HashSet<DestinationInfo>();
        
        public ServiceInfo(String serviceName, String serviceId)
        {
            this.serviceName = serviceName;
            this.serviceId = serviceId;
        }
        
        /**
         * DestinationInfo declares no equals or hashCode, so the set compares by identity: the
         * same object added twice is kept once, but two objects with equal fields are both kept.
         */
        public void addDestinationInfo(DestinationInfo destinationInfo)
        {
            destinationInfoSet.add(destinationInfo);
        }
        
        /**
         * Returns a new array on each call, in HashSet order rather than the order the
         * destinations appeared in the XML.
         */
        public DestinationInfo [] getDestinationInfos()
        {
            return destinationInfoSet.toArray(new DestinationInfo[] {});
        }
    }
    
	/**
	 * Returns null when the parser cannot be configured or the stream cannot be read or parsed;
	 * the finally block closes the stream in every case, including after a successful return, so
	 * the caller must not reuse it.
	 */
	public ArrayList<ServiceInfo> readXML(InputStream responseContentAsInputStream)
	{
	    DocumentBuilderFactory factory =
	          DocumentBuilderFactory.newInstance();

	        try {
	          // Do not resolve external entities or DTDs referenced by the response
	          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	          // A factory that does not support one of these features throws
	          // ParserConfigurationException, which is logged and leads to the null result.
	          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	          factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	          DocumentBuilder builder = factory.newDocumentBuilder();
	          Document doc = builder.parse(responseContentAsInputStream);
	          return readXML(doc);
	        }
	        catch (ParserConfigurationException pce) {
	            J2EEServicePlugin.log(pce.getMessage(),pce);
	        }	
	        catch (FileNotFoundException fnfe) {
	            J2EEServicePlugin.log(fnfe.getMessage(),fnfe);
	        }
	        catch (SAXException se) {
	            J2EEServicePlugin.log(se.getMessage(),se);
	        }
	        catch (IOException ioe) {
	            J2EEServicePlugin.log(ioe.getMessage(),ioe);
	        } finally 
	        {
	            if (responseContentAsInputStream != null)
	            {
	                try { 
	                    responseContentAsInputStream.close();
	                } 
	                catch (IOException ioe) {
	                    // Only log this one, since all we wanted was to close it off properly
	                    J2EEServicePlugin.log(ioe.getMessage(),ioe);
	                }
	            }
	        }
	        
	        return null;

	}
	
	/**
	 * Implementation of DOM XML Parser to handle the discover destinations' XML response 
	 * @param doc Response content as DOM Document
	 * @return List of services, with their destinations, discovered in the response 
	 */
	private ArrayList<ServiceInfo> readXML(Document doc)
    {
        // Returned even when the walk stops early, so an empty list can mean no service elements
        // or a failure on the first one.
        ArrayList<ServiceInfo> serviceInfoList = new ArrayList<ServiceInfo>(); 
        
        try
        {
            Element root = doc.getDocumentElement();
            // Searches all descendants, not only direct children, so service elements at any depth
            // are picked up in document order.
            NodeList serviceNodes = root.getElementsByTagName("service");
            if (serviceNodes == null || serviceNodes.getLength() == 0)
                return serviceInfoList;
            for (int j = 0; j < serviceNodes.getLength(); j++)
            {
                Node serviceNode = serviceNodes.item(j);
                if (serviceNode instanceof Element)
                {
                    Element serviceNodeElement = (Element)serviceNode;
                    NamedNodeMap serviceNodeAttributeMap = serviceNodeElement.getAttributes();
                    Node serviceTypNode = serviceNodeAttributeMap.getNamedItem("type");
                    Node serviceIdNode = serviceNodeAttributeMap.getNamedItem("id");
                    // A service element without a type or id attribute gives a null Node here, and
                    // the resulting exception ends the walk in the catch below.
                    ServiceInfo serviceInfo =  new ServiceInfo(serviceTypNode.getNodeValue(), serviceIdNode.getNodeValue());
                    // The service is added before its destinations are read, so if one destination
                    // fails, the service stays in the list with only the destinations read before
                    // it.
                    serviceInfoList.add(serviceInfo);
                    NodeList destinationsNodeList = serviceNodeElement.getElementsByTagName("destinations");
                    // Only the first destinations element is read; item(0) is null when there is
                    // none, which fails the instanceof test and leaves the service without
                    // destinations.
                    Node destinationsNode = destinationsNodeList.item(0);
                    if (destinationsNode instanceof Element)
                    {
                        Element destinationsNodeElement = (Element)destinationsNode;
                        NodeList destinationNodeList = destinationsNodeElement.getElementsByTagName("destination");
                        for (int k = 0; k < destinationNodeList.getLength(); k++)
                        {
                            Node destinationNode = destinationNodeList.item(k);
                            if (destinationNode instanceof Element)
                            {
                                Element destinationNodeElement = (Element)destinationNode;
                                // Each field comes from the first descendant with that tag, in
                                // document order.
                                Node destinationIdNode = destinationNodeElement.getElementsByTagName("id").item(0);
                                Node destinationClassTypeNode = destinationNodeElement.getElementsByTagName("destinationClassType").item(0);
                                Node destinationSourceNode = destinationNodeElement.getElementsByTagName("destinationSource").item(0);
                                Node destinationFactoryNode = destinationNodeElement.getElementsByTagName("factoryType").item(0);
                                Node destinationAdapterIdNode = destinationNodeElement.getElementsByTagName("adapterId").item(0);
                                Node destinationAdapterNameNode = destinationNodeElement.getElementsByTagName("adapterName").item(0);
                                Node destinationEndPointUrlNode = destinationNodeElement.getElementsByTagName("endPointUrl").item(0);
                                NodeList destinationPropertiesNodeList = destinationNodeElement.getElementsByTagName("properties");
                                
                                // Each value is the text of the element's first child, so all
                                // seven elements must exist and hold text; otherwise the exception
                                // skips every remaining destination and service.
                                String destinationId = destinationIdNode.getFirstChild().getNodeValue(); 
                                String destinationClassType = destinationClassTypeNode.getFirstChild().getNodeValue();
                                String destinationSource = destinationSourceNode.getFirstChild().getNodeValue();
                                String destinationFactory = destinationFactoryNode.getFirstChild().getNodeValue();
                                String destinationAdapterId = destinationAdapterIdNode.getFirstChild().getNodeValue();
                                String destinationAdapterName = destinationAdapterNameNode.getFirstChild().getNodeValue();
                                String destinationEndPointUrl = destinationEndPointUrlNode.getFirstChild().getNodeValue();
                                // Stays empty unless some properties element has a wsdl child with
                                // text; with several such elements, the last one read wins.
                                String wsdlName = "";
                                
                                // Get the properties
                                if (destinationPropertiesNodeList != null && destinationPropertiesNodeList.getLength() > 0)
                                {
                                    for (int i = 0; i < destinationPropertiesNodeList.getLength(); i++)
                                    {
                                        if (destinationPropertiesNodeList.item(i) == null || !(destinationPropertiesNodeList.item(i) instanceof Element))
                                            continue;
                                        
                                        Element destinationPropertiesNodeElement = (Element)destinationPropertiesNodeList.item(i);
                                        if (destinationPropertiesNodeElement.getElementsByTagName("wsdl") == null || destinationPropertiesNodeElement.getElementsByTagName("wsdl").item(0) == null
                                                || destinationPropertiesNodeElement.getElementsByTagName("wsdl").item(0).getFirstChild() == null)
                                            continue;
                                        
                                        // Else take the wsdl value
                                        wsdlName = destinationPropertiesNodeElement.getElementsByTagName("wsdl").item(0).getFirstChild().getNodeValue();
                                    }
                                }
                                    
                                
                                // Now lets create the destination object
                                DestinationInfo destinationInfo = new DestinationInfo();
                                destinationInfo.adapterId = destinationAdapterId;
                                destinationInfo.adapterName = destinationAdapterName;
                                destinationInfo.destinationClassType = destinationClassType;
                                destinationInfo.destinationId = destinationId;
                                destinationInfo.destinationSource = destinationSource;
                                destinationInfo.factoryType = destinationFactory;
                                // The back-reference lets the table show the owning service id on
                                // each destination row.
                                destinationInfo.serviceInfo = serviceInfo;
                                destinationInfo.endPointUrl = destinationEndPointUrl;
                                destinationInfo.properties.setProperty("wsdl", wsdlName);
                                serviceInfo.addDestinationInfo(destinationInfo);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The list is still returned after logging, holding whatever was gathered before the
            // failure.
            J2EEServicePlugin.log(ex.getMessage(),ex);
        }
        return serviceInfoList;
    }

}
