/*
 * Resolves the URLs of each HTTP operation in an HTTP service against a server configuration, then
 * sets each operation's display URL. Services of other types, and operations that are not
 * HTTPServiceOperation, are left unchanged.
 */
package com.adobe.flexbuilder.services.StaticContentService.xml.exportimport;

import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.AbstractDataModelResolver;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.DataModelResolveException;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLServiceUtility;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class XMLDataModelResolver extends AbstractDataModelResolver{

	public XMLDataModelResolver() {
	}

	public void resolve(IFlexService service, ServerConfiguration config) throws DataModelResolveException {
		if(service instanceof HTTPFlexService){
			HTTPFlexService inService = (HTTPFlexService) service;
			
			List<IFlexServiceOperation>  services = inService.getOperations();
			for(IFlexServiceOperation flexServiceOperation: services){
				if(flexServiceOperation instanceof HTTPServiceOperation){
					HTTPServiceOperation httpServiceOperation = (HTTPServiceOperation) flexServiceOperation;
					// This must run before updateDisplayUrl, which reads the complete URL that
					// this step may replace.
					updateCompleteURL(httpServiceOperation,config);
					updateDisplayUrl(httpServiceOperation);		
					httpServiceOperation.setHTTPOperationData();
				}
			}
		}
	}  

	private void updateCompleteURL(HTTPServiceOperation httpServiceOperation,ServerConfiguration serverConfiguration){
		String completeUrl = httpServiceOperation.getCompleteUrl();
		String url = httpServiceOperation.getUrl();
		
		// An absolute complete URL is kept as is; otherwise an http complete URL is rebuilt from
		// the launch URL, and any other is resolved as a file path through findAbsolutePath.
		if(XMLServiceUtility.isAbsolutePath(completeUrl, url)){
			return;
		}else{
			if(XMLServiceUtility.isHttpUrl(completeUrl)){
				calculateHttpUrl(httpServiceOperation,serverConfiguration);
			}else{
				calculateFilePath(httpServiceOperation,serverConfiguration);
			}
		}		 
	}
	
	private void calculateFilePath(HTTPServiceOperation httpServiceOperation,ServerConfiguration serverConfiguration){
		String completeUrl = XMLServiceUtility.findAbsolutePath(httpServiceOperation.getUrl(),serverConfiguration);
		// A null result keeps the previous complete URL rather than clearing it.
		if(completeUrl != null) {
			httpServiceOperation.setCompleteUrl(completeUrl);
		}
	}
	
	private void calculateHttpUrl(HTTPServiceOperation httpOperation,ServerConfiguration config){
		// The URL is resolved against the configuration's launch URL; a null result keeps the old
		// complete URL.
		String servicePath = XMLServiceUtility.getCompleteUrl(httpOperation.getService(), httpOperation,config.getLaunchUrl());
		if(servicePath != null) {
			httpOperation.setCompleteUrl(servicePath);
		}
	}
	
	//If Display Url == Url, then we have not resolved the url and need to return the relative URL for the operation.
	private void updateDisplayUrl(HTTPServiceOperation httpServiceOperation){
		String existingDisplayURL = XMLServiceUtility.getDisplayUrl(httpServiceOperation);
		
		String newDisplayURL = getDisplayUrl(httpServiceOperation.getCompleteUrl(),httpServiceOperation.getUrl(),existingDisplayURL);
		XMLServiceUtility.setDisplayUrl(httpServiceOperation, newDisplayURL);
	}
	
	/**
	 * The paths are compared as IPath segments, not raw strings. For example, relative
	 * "data/a.xml" with existing display "data/a.xml" returns "data/a.xml"; any other existing
	 * display returns the complete URL.
	 */
	private String getDisplayUrl(String completeUrl,String relativeUrl, String existingDisplayURL){
		IPath url = new Path(relativeUrl);
		IPath existingDisplay = new Path(existingDisplayURL);
		if(url.equals(existingDisplay)){
			return relativeUrl;
		}else{
			return completeUrl;
		}
	}}
