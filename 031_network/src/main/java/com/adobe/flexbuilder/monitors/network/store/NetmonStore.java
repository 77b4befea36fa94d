/*
 * Keeps every captured network record keyed by ID, plus a per-project index of the same record
 * objects, and tells registered listeners about additions, updates, clears and project switches.
 * Each incoming event is matched to a record by ID. An event without an ID gets a random one, and
 * an event its record rejects causes a replacement record that inherits the old events. New
 * records are filed under the project that NetworkMonitor reports as launched, and
 * generateAndSaveXML reads one project's records back out as an XML report.
 */
package com.adobe.flexbuilder.monitors.network.store;

import com.adobe.flexbuilder.monitors.network.NetworkMonitor;
import com.adobe.flexbuilder.monitors.network.NetworkMonitorServer;
import com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;
import com.adobe.flexbuilder.monitors.network.store.events.IRTMPEvent;
import com.adobe.flexbuilder.monitors.network.store.persist.IActivatorPassivator;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a store.  Can broadcast changes to listeners.
 *
 */
public class NetmonStore implements INetmonStoreInput, INetmonStoreOutput
{
	/**
	 * Main index from record ID to record across all projects; as with any
	 * Collections.synchronizedMap, iterating its values view requires holding the map's lock.
	 */
	private Map<String,INetmonRecord> records = Collections.synchronizedMap( new HashMap<String,INetmonRecord>() );
	/**
	 * A set, so a listener registered twice still gets one call per change.
	 */
	private Set<INetmonStoreListener> listeners = Collections.synchronizedSet( new HashSet<INetmonStoreListener>() );
	private INetmonStoreOutput.Status status;
	/**
	 * Passed to createDelegate whenever a new record is built from an event.
	 */
	private IActivatorPassivator activator;
	/**
	 * Maps a project name to that project's own ID-to-record map; the inner maps hold the same
	 * record objects as the main map.
	 */
	private Map<String,Map<String,INetmonRecord>> projectRecordMap = Collections.synchronizedMap( new HashMap<String,Map<String,INetmonRecord>>());
	

	
	/**
	 * Produces an ID such as "generated_0.7315..." from Math.random, so an event given one almost
	 * always starts a new record.
	 */
	private String generateID()
	{
		return "generated_"+Math.random(); //$NON-NLS-1$
	}
	
	/**
	 * Synchronized so that the ID lookup and the insert happen as one step against other addEvent
	 * calls. There are three outcomes. A known ID whose record accepts the event causes an update
	 * broadcast. A known ID whose record rejects it causes a replacement record, broadcast
	 * together with the old one. An unknown ID creates a new record and an added broadcast.
	 */
	public synchronized void addEvent(INetmonEvent event)
	{
		// IDs are assigned here only to HTTP intercept and RTMP events; any other event type with
		// a null ID is keyed under null.
		if (event.getID() == null)
		{
			if (event instanceof IHTTPInterceptEvent)
				((IHTTPInterceptEvent)event).setID(generateID());
			else if (event instanceof IRTMPEvent)
				((IRTMPEvent)event).setID(generateID());
		}
		
		if (records.containsKey(event.getID()))
		{
			INetmonRecord existingRecord = records.get(event.getID());
			try
			{
				// A type mismatch throws before the broadcast, so listeners then hear only about
				// the replacement below.
				existingRecord.addEvent(event);
				broadcastElementUpdated(existingRecord, null);
			}
			catch (INetmonRecord.EventTypeMismatchException e)
			{
				// The event has an existing ID but does not fit the existing record,
				// so a new record is created and the existing events are copied into it.
				
				// try to create a new record
				INetmonRecord newRecord = event.createContainingRecord().createDelegate(activator);
				
				// copy all the existing events to it
				INetmonEvent[] existingEvents = existingRecord.getEvents();
				// When getEvents returns null, the replacement starts with only the incoming
				// event.
				if (existingEvents != null)
				{
					for (int i=0; i < existingEvents.length; i++)
					{
						INetmonEvent existingEvent = existingEvents[i];
						try
						{
							newRecord.addEvent(existingEvent);
						}
						catch (INetmonRecord.EventTypeMismatchException e1)
						{
							// this should never happen.
							assert(false) : "ID conflict"; //$NON-NLS-1$
							// if it does, just ignore this event
						}
					}
				}
				// add the new event--this should never fail
				addEventPostTypeCheck(newRecord, event);
				// add the new record to the table
				records.put(newRecord.getID(),  newRecord);
				
				// let people know we have changed things
				
				broadcastElementUpdated(existingRecord, newRecord);
				
				//logic for adding to the project record map
				String project = NetworkMonitor.getInstance().getLaunchedProject().getProject().getName();
				// Unlike the new-record branch, the replacement enters the project index only if
				// the launched project already has a map there, where it replaces any entry under
				// the same ID. Otherwise it lives only in the main map.
				if(projectRecordMap.containsKey(project)){
					// This local shadows the records field, so the put below touches only the
					// project's inner map.
					Map<String,INetmonRecord> records = projectRecordMap.get(project);
					records.put(newRecord.getID(), newRecord);
				}
			}
		}
		else
		{
			// The record's ID is read for the map key only after the event has been added to it.
			INetmonRecord newRecord = event.createContainingRecord().createDelegate(activator);
			addEventPostTypeCheck(newRecord, event);
			records.put(newRecord.getID(),  newRecord);
			
			// The broadcast comes before the project index is updated, so a listener calling
			// getRecords(project) inside recordAdded will not see this record yet.
			broadcastElementAdded(newRecord);
			
			//logic for adding to the project record map
			String project = NetworkMonitor.getInstance().getLaunchedProject().getProject().getName();
			// The first record for a project creates its synchronized inner map; for example, a
			// first event from project "A" leaves projectRecordMap as {"A": {id: record}}.
			if(projectRecordMap.containsKey(project)){
				Map<String,INetmonRecord> records = projectRecordMap.get(project);
				records.put(newRecord.getID(), newRecord);
			} else {
				Map<String,INetmonRecord> records = Collections.synchronizedMap( new HashMap<String,INetmonRecord>() );
				records.put(newRecord.getID(), newRecord);
				projectRecordMap.put(project, records);						
			}
		}
	}

	/**
	 * Adds an event to a record built from that same event. A mismatch is only checked by the
	 * assert, so with assertions off the exception is swallowed and the record lacks the event.
	 */
	private void addEventPostTypeCheck(INetmonRecord record, INetmonEvent event){
		try
		{
			record.addEvent(event);
		}
		catch (INetmonRecord.EventTypeMismatchException e){
			assert(false) : "Containing record should accept the event type that created it."; //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns the live values view of the main map, not a copy, so later addEvent or clear calls
	 * show through it.
	 */
	public Collection<INetmonRecord> getRecords()
	{
		return records.values();
	}
	
	/**
	 * Returns the live view of one project's map. clear(project) leaves an empty inner map behind,
	 * so afterwards this returns an empty collection rather than null.
	 */
	public Collection<INetmonRecord> getRecords(String project){
		if(projectRecordMap.containsKey(project)){
			return projectRecordMap.get(project).values();
		} else {
			return null;
		}
	}

	/**
	 * The main map is emptied before the broadcast but the project index only after it, so
	 * listeners handling recordsCleared can still reach per-project records.
	 */
	public void clear()
	{
		records.clear();
		broadcastClear();
		projectRecordMap.clear();
	}
	
	/**
	 * Empties one project's inner map only; the main map keeps those records, so getRecords()
	 * still lists them. Listeners get the same recordsCleared call as for a full clear, and an
	 * unknown project triggers no broadcast.
	 */
	public void clear(String project)
	{
		if(projectRecordMap.containsKey(project)){
			projectRecordMap.get(project).clear();
			broadcastClear();
		}
	}
	
	public INetmonStoreOutput.Status getStatus()
	{
		return status;
	}
	
	public void addChangeListener(INetmonStoreListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeChangeListener(INetmonStoreListener listener)
	{
		listeners.remove(listener);
	}
	
	//-------------------------------------------------------------------------
	// Event broadcasting:
	
	protected void broadcastElementAdded(INetmonRecord element)
	{
		// Additions are announced only while the launched project is the same object as the
		// selected one (a reference comparison). Records from other launches are stored but not
		// announced.
		if(NetworkMonitor.getInstance().getLaunchedProject() != NetworkMonitor
                .getInstance().getSelectedAsProject())
		return;

		Iterator<INetmonStoreListener> iter = listeners.iterator();
		while (iter.hasNext())
		{
			INetmonStoreListener l = iter.next();
			l.recordAdded(element);
		}
	}
	
	/**
	 * Updates are sent whichever project is selected. A null newRecord means the record simply
	 * grew; otherwise listeners get both the old record and its replacement.
	 */
	protected void broadcastElementUpdated(INetmonRecord existingRecord, INetmonRecord newRecord)
	{
		Iterator<INetmonStoreListener> iter = listeners.iterator();
		while (iter.hasNext())
		{
			INetmonStoreListener l = iter.next();
			if (newRecord == null)
				l.recordUpdated(existingRecord);
			else
				l.recordUpdated(existingRecord, newRecord);
		}
	}
	
	protected void broadcastClear()
	{
		Iterator<INetmonStoreListener> iter = listeners.iterator();
		while (iter.hasNext())
		{
			INetmonStoreListener l = iter.next();
			l.recordsCleared();
		}
	}
	
	/**
	 * Only relays the name to listeners; it does not change the project under which addEvent files
	 * new records.
	 */
	public void broadcastProjectChanged(String project){
		Iterator<INetmonStoreListener> iter = listeners.iterator();
		while (iter.hasNext())
		{
			INetmonStoreListener l = iter.next();
			l.projectChanged(project);
		}
	}
	
	/**
	 * Builds the whole report in memory and writes it only if createNewFile succeeds, so an
	 * existing file is left untouched and no error is raised.
	 */
	public void generateAndSaveXML(File file, String project) throws NetworkMonitorServer.NetworkMonitorException {
		FileWriter writer = null;
		
		try{
	    	StringBuffer buf = new StringBuffer();
	    	buf.append("<Records>"); //$NON-NLS-1$

	    	Collection<INetmonRecord> c = getRecords(project);
	    	// An unknown project returns before any file is created.
	    	if(c == null) return;
	    	Object[] records = c.toArray(new IHTTPRecord[c.size()]);
	    	for(int i=0; i<records.length; i++){
	    		IHTTPRecord record = (IHTTPRecord)records[i];
	    		// Element names carry a 1-based index, so the third record is wrapped as <Record_3
	    		// status="..." > ... </Record_3>.
	    		buf.append("<Record_").append(i+1).append(" status=\"").append(record.getStatus().getType().getName()).append("\" >"); //$NON-NLS-1$ //$NON-NLS-2$

	    		buf.append("<Summary>"); //$NON-NLS-1$
		    		buf.append("<Service>"); //$NON-NLS-1$
		    			buf.append(record.getService());
		    		buf.append("</Service>"); //$NON-NLS-1$
		    		
		    		buf.append("<Operation>");//$NON-NLS-1$
		    			buf.append(record.getOperation());
		    		buf.append("</Operation>"); //$NON-NLS-1$
		    		
		    		buf.append("<Url><![CDATA[");//$NON-NLS-1$
		    			buf.append(record.getURL());
		    		buf.append("]]></Url>");//$NON-NLS-1$
		    		
		    		buf.append("<Request_Time>");//$NON-NLS-1$
		    			buf.append(record.getTime());
		    		buf.append("</Request_Time>");//$NON-NLS-1$
		    		
		    		buf.append("<Request_Size>"); //$NON-NLS-1$
		    			// Sizes and elapsed time get a unit suffix; for example, 512 bytes sent is
		    			// written as "512 (Bytes)".
		    			buf.append(record.getBytesSent() + " (Bytes)"); //$NON-NLS-1$
		    		buf.append("</Request_Size>"); //$NON-NLS-1$
		    		
		    		buf.append("<Response_Time>");//$NON-NLS-1$
		    			buf.append(record.getResponseTime());
		    		buf.append("</Response_Time>"); //$NON-NLS-1$
		    		
		    		buf.append("<Response_Size>"); //$NON-NLS-1$
		    			buf.append(record.getBytesReceived() + " (Bytes)"); //$NON-NLS-1$
		    		buf.append("</Response_Size>"); //$NON-NLS-1$
		    		
		    		buf.append("<Elapsed_Time>"); //$NON-NLS-1$
		    			buf.append(record.getElapsedTime() + " (ms)"); //$NON-NLS-1$
		    		buf.append("</Elapsed_Time>"); //$NON-NLS-1$
		    		
		    		buf.append("<Source_Code>"); //$NON-NLS-1$
		    			buf.append(record.getSourceFile());
		    		buf.append("</Source_Code>"); //$NON-NLS-1$
		    		
		    		buf.append("<Source_Line>"); //$NON-NLS-1$
		    			buf.append(record.getSourceLine());
		    		buf.append("</Source_Line>"); //$NON-NLS-1$
	    		buf.append("</Summary>"); //$NON-NLS-1$

	    		String requestHeaders, requestBody, responseHeaders, responseBody, status;
	    		
	    		IHTTPRecord httpElement = record;
                // With a raw HTTP request, its headers and body are used. Otherwise the record's
                // RPC request text and request body stand in, with a null body turned into "" so
                // its length can be taken below.
                IHTTPRecord.HTTPRequest request = httpElement.getHTTPRequest();
                if(request != null){
                	requestHeaders = request.getRawHeaders();
                	requestBody = request.getBodyString();
                } else {
                	requestHeaders = httpElement.getRPCRequest();
                	requestBody = httpElement.getRequestBody();
                	requestBody = (requestBody == null)?"":requestBody; //$NON-NLS-1$
                }
                
                IHTTPRecord.HTTPResponse response = httpElement.getHTTPResponse();
                if(response != null)
                {
                    responseHeaders = response.getRawHeaders();
                    // getBody() must return a non-null array here. An empty raw body falls back to
                    // the record's body, or "" if that is null.
                    if(response.getBody().length > 0)
                    {
                    	responseBody = response.getBodyString();
                    }
                    else
                    {
                    	//the response has no raw body, so use the record's body
                    	responseBody = httpElement.getBody();
                    	responseBody = (responseBody == null)?"":responseBody; //$NON-NLS-1$
                    }

                }
                else
                {
                	// Without a raw HTTP response, the RPC response text serves as headers and the
                	// record body as the body.
                	responseHeaders = httpElement.getRPCResponse();
                	responseBody = record.getBody();
                	responseBody = (responseBody == null)?"":responseBody; //$NON-NLS-1$
                }
	    		
	    		buf.append("<Request_Details>"); //$NON-NLS-1$
	    			buf.append("<Status>"); //$NON-NLS-1$
	    				// With no request status, StringBuffer.append writes the literal text
	    				// "null" into <Status>.
	    				status = ( record.getRequestStatus() == null )?null:record.getRequestStatus().getType().getName();
	    				buf.append(status);
	    			buf.append("</Status>"); //$NON-NLS-1$
	    			buf.append("<Header><![CDATA[");//$NON-NLS-1$
	    				buf.append(requestHeaders);
                    buf.append("]]></Header>");//$NON-NLS-1$
                    buf.append("<Body><![CDATA["); //$NON-NLS-1$
                    	buf.append(requestBody);
                    buf.append("]]></Body>"); //$NON-NLS-1$
                    buf.append("<Bytes_Sent>");//$NON-NLS-1$
                    	buf.append("<Header>"); //$NON-NLS-1$
                    		// These are character counts of the strings, not encoded byte counts;
                    		// for example, a 5-character body gives <Body>5</Body>. requestHeaders
                    		// must be non-null at this point.
                    		buf.append(requestHeaders.length());
                    	buf.append("</Header>");//$NON-NLS-1$
                    	buf.append("<Body>");//$NON-NLS-1$
                    		buf.append(requestBody.length());
                    	buf.append("</Body>");//$NON-NLS-1$
                    buf.append("</Bytes_Sent>");//$NON-NLS-1$
	    		buf.append("</Request_Details>"); //$NON-NLS-1$
	    		
	    		buf.append("<Response_Details>"); //$NON-NLS-1$
    				buf.append("<Status>"); //$NON-NLS-1$
	    				status = ( record.getResponseStatus() == null )?null:record.getResponseStatus().getType().getName();
	    				buf.append(status);
	    			buf.append("</Status>"); //$NON-NLS-1$
	    			buf.append("<Header><![CDATA["); //$NON-NLS-1$
		    			buf.append(responseHeaders);
	    			buf.append("]]></Header>"); //$NON-NLS-1$
	    			buf.append("<Body><![CDATA["); //$NON-NLS-1$
	    				buf.append(responseBody);
	    			buf.append("]]></Body>"); //$NON-NLS-1$
	    			buf.append("<Bytes_Received>"); //$NON-NLS-1$
	    				buf.append("<Header>"); //$NON-NLS-1$
	    					// The same character counts for the response; responseHeaders must be
	    					// non-null here too.
	    					buf.append(responseHeaders.length());
	    				buf.append("</Header>"); //$NON-NLS-1$
	    				buf.append("<Body>"); //$NON-NLS-1$
	    					buf.append(responseBody.length());
	    				buf.append("</Body>"); //$NON-NLS-1$
	    			buf.append("</Bytes_Received>");//$NON-NLS-1$
	    		buf.append("</Response_Details>"); //$NON-NLS-1$
	    		
	    		buf.append("</Record_").append(i+1).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
	    	}
	    	buf.append("</Records>" ); //$NON-NLS-1$
	    	
	    	//write the string to file
	    	if(file.createNewFile()){
	    		// FileWriter encodes the report with the platform's default charset.
	    		writer = new FileWriter(file);
		    	writer.write(buf.toString());
			    writer.close();
	    	}
	    	
        } catch(IOException ioe) {
            // IO failures and any other exception, such as an ArrayStoreException from a record
            // that is not an IHTTPRecord, reach callers wrapped in NetworkMonitorException.
            throw new NetworkMonitorServer.NetworkMonitorException(ioe);
        } catch(Exception e){
        	throw new NetworkMonitorServer.NetworkMonitorException(e);
        }
	} //end generation of xml file
}
