/*
 * Collects monitor events into records keyed by event ID, keeps a second index of those records
 * per launched project name, and tells registered listeners about additions, updates, clears and
 * project changes. addEvent is the entry point for events: it assigns missing IDs and routes each
 * event to an existing record or a new one. When an existing record refuses an event's type, it
 * rebuilds that record as the event's type. Readers get live views of the maps, and
 * generateAndSaveXML writes one project's records, read as HTTP records, to an XML file.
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

public class NetmonStore implements INetmonStoreInput, INetmonStoreOutput
{


	/**
	 * Flat index of every record by ID across all projects; only clear() with no argument empties
	 * it.
	 */
	private Map<String, INetmonRecord> records;

	private Set<INetmonStoreListener> listeners;

	private Status status;

	private IActivatorPassivator activator;
	
	/**
	 * Maps a project name to that project's own ID-to-record map; the inner maps hold the same
	 * record objects as the flat index.
	 */
	private Map<String, Map<String, INetmonRecord>> projectRecordMap;

	{
		// Synchronized wrappers let readers and listeners use these collections outside addEvent's
		// lock.
		records = Collections.synchronizedMap( new HashMap<String, INetmonRecord>() );
		listeners = Collections.synchronizedSet( new HashSet<INetmonStoreListener>() );
		projectRecordMap=Collections.synchronizedMap(new HashMap<String, Map<String, INetmonRecord>>());
		
	}

	/**
	 * Escapes only &, < and >, which is enough for element text; its output is placed only inside
	 * Body elements. For example "a<b&c" becomes "a&lt;b&amp;c", and null in gives null out.
	 */
	private static String escapeXml( String s )
	{
		if ( s == null )
			return null;
		StringBuilder sb = new StringBuilder( s.length() );
		for ( int k = 0; k < s.length(); k++ )
		{
			char c = s.charAt( k );
			switch ( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	private String generateID()
	{
		// Math.random gives a value in [0,1), so an ID looks like "generated_0.5123...";
		// uniqueness depends on that value not repeating.
		return "generated_" + Math.random();
	}

	public synchronized void addEvent( INetmonEvent event )
	{
		// Only HTTP intercept and RTMP events receive a generated ID here; other event kinds keep
		// their null ID.
		if ( event.getID() == null )
		{
			// Events without an ID get a generated one
			if ( event instanceof IHTTPInterceptEvent )
			{
				( (IHTTPInterceptEvent) event ).setID( generateID() );
			}
			else if ( event instanceof IRTMPEvent )
			{
				( (IRTMPEvent) event ).setID( generateID() );
			}
		}

		// See if we need to add a new record or add the event to an existing record
		if ( records.containsKey( event.getID() ) )
		{
			INetmonRecord existingRecord = records.get( event.getID() );
			try //to add to existing record
			{
				// If the record accepts the event, listeners get the one-argument update. A type
				// mismatch throws instead, and the catch block rebuilds the record.
				existingRecord.addEvent( event );
				//we already added the event above. pass in null as the second parameter.
				broadcastElementUpdated( existingRecord,  null);
			}
			catch ( INetmonRecord.EventTypeMismatchException e )
			{
				//create the new record and copy in old events
				INetmonRecord newRecord = event.createContainingRecord().createDelegate( activator );
				// The old events are copied into the replacement in the order getEvents returns
				// them, so the new record keeps the full history.
				INetmonEvent[] existingEvents = existingRecord.getEvents();
				if ( existingEvents != null )
					for ( int i = 0; i < existingEvents.length; i++ )
					{
						INetmonEvent existingEvent = existingEvents[i];
						try
						{
							newRecord.addEvent( existingEvent );

						}
						catch ( INetmonRecord.EventTypeMismatchException e1 )
						{
							//It is safe to assert false since we are copying events.
							assert false : "ID conflict";
						}
					}

				//Add the event which caused the ID collision to the newRecord.
				addEventPostTypeCheck( newRecord, event );

				//Register the new record under its ID.
				this.records.put( newRecord.getID(), newRecord );
				//fire the event where the second parameter is the new record that created the conflict.
				broadcastElementUpdated( existingRecord, newRecord );
				
				//Put new record in the projectRecordMap.
				String project=NetworkMonitor.getInstance().getLaunchedProject().getProject().getName();
				// In this branch the replacement goes into the per-project index only when that
				// project already has a map; no map is created here.
				if(projectRecordMap.containsKey(project))
				{
					//The project is already there in the map- put the new record into the set.
					Map<String, INetmonRecord> records=projectRecordMap.get(project);
					records.put(newRecord.getID(),newRecord);
				}
					
			}
		}
		else
		{
			//this is a new event
			INetmonRecord newRecord = event.createContainingRecord().createDelegate( activator );
			// The event is added before the record is stored and broadcast, so listeners never see
			// an empty new record.
			addEventPostTypeCheck( newRecord, event );
			this.records.put( newRecord.getID(), newRecord );
			broadcastElementAdded( newRecord );
			
			//Put new record in the projectRecordMap.
			String project=NetworkMonitor.getInstance().getLaunchedProject().getProject().getName();
			// A project's map is created lazily with its first record, as a synchronized map like
			// the others.
			if(projectRecordMap.containsKey(project))
			{
				//The project is already there in the map- put the new record into the set.
				Map<String, INetmonRecord> records=projectRecordMap.get(project);
				records.put(newRecord.getID(),newRecord);
			}
			else
			{
				Map<String, INetmonRecord> records = Collections.synchronizedMap(new HashMap<String, INetmonRecord>());
				records.put( newRecord.getID(), newRecord );
				projectRecordMap.put( project, records );
				
			}
			
		}

	}

	/**
	 * Adds an event to a record built from that same event, where a mismatch is not expected; with
	 * assertions disabled a mismatch is dropped without notice.
	 */
	private void addEventPostTypeCheck( INetmonRecord record, INetmonEvent event )
	{
		try
		{
			record.addEvent( event );
		}
		catch ( INetmonRecord.EventTypeMismatchException impossible )
		{
			assert false : "Containing record should accept the event type that created it.";
		}
	}

	public Collection<INetmonRecord> getRecords()
	{
		return records.values();
	}

	/**
	 * Returns a live view of the project's map, or null when the project has no records yet;
	 * generateAndSaveXML checks for that null.
	 */
	public Collection<INetmonRecord> getRecords( String project )
	{
		if(projectRecordMap.containsKey( project ))
		{
		return projectRecordMap.get( project ).values();
		}
		else
			return null;
	}

	
	/**
	 * Listeners are told of the clear after the flat index is emptied but before the per-project
	 * maps are.
	 */
	public void clear()
	{
		
		records.clear();
		broadcastClear();
		projectRecordMap.clear();
	}
	
	/**
	 * Only that project's inner map is emptied, and its records stay in the flat index returned by
	 * getRecords(); an unknown project does nothing and broadcasts nothing.
	 */
	public void clear(String project)
	{
		if(projectRecordMap.containsKey( project ))
		{
			projectRecordMap.get( project ).clear();
			broadcastClear();
			
		}
	}

	public Status getStatus()
	{
		return status;
	}

	public void addChangeListener( INetmonStoreListener listener )
	{
		listeners.add( listener );
	}

	public void removeChangeListener( INetmonStoreListener listener )
	{
		listeners.remove( listener );
	}

	/**
	 * Additions reach listeners only when the launched project is the same object as the selected
	 * one, whereas updates and clears are broadcast regardless.
	 */
	protected void broadcastElementAdded( INetmonRecord element )
	{
		// Only notify listeners when the launched project is the selected one
		if ( NetworkMonitor.getInstance().getLaunchedProject() != NetworkMonitor.getInstance().getSelectedAsProject() )
			return;
		Iterator<INetmonStoreListener> iter = listeners.iterator();
		while ( iter.hasNext() )
		{
			INetmonStoreListener l = iter.next();
			l.recordAdded( element );
		}
	}

	/**
	 * With a null newRecord listeners get the one-argument recordUpdated; otherwise they get the
	 * two-argument form, which pairs the refused record with its replacement.
	 */
	protected void broadcastElementUpdated( INetmonRecord existingRecord,  INetmonRecord newRecord  )
	{
		Iterator<INetmonStoreListener> iter = listeners.iterator();
		while ( iter.hasNext() )
		{
			INetmonStoreListener l = iter.next();
			if(newRecord == null)
			//only update the old record
			l.recordUpdated( existingRecord );
			else
			//update both the old and the new record
			l.recordUpdated( existingRecord,  newRecord);
		}
	}

	protected void broadcastClear()
	{
		Iterator<INetmonStoreListener> iter = listeners.iterator();
		while ( iter.hasNext() )
		{
			INetmonStoreListener l = iter.next();
			l.recordsCleared();
		}
	}

	/**
	 * Public so callers outside the store can announce a project switch; the store itself keeps no
	 * current project.
	 */
	public void broadcastProjectChanged(String project)
	{
		Iterator<INetmonStoreListener> iter = listeners.iterator();
		while ( iter.hasNext() )
		{
			INetmonStoreListener l = iter.next();
			l.projectChanged(project);
		}
	}
	
	
	public void generateAndSaveXML(File file,String project) throws NetworkMonitorServer.NetworkMonitorException
	{
		try
		{
		
			StringBuffer buf = new StringBuffer();
		int i=0;
		buf.append("<Records>");
		
		// For a project with no records the method returns before any file is created.
		Collection<INetmonRecord> c = getRecords( project );
		if( c == null )
			return;
		// Copying into an IHTTPRecord array means every record of the project must be an HTTP
		// record; anything else raises an exception that the last catch wraps.
		Object[] records = c.toArray( new IHTTPRecord[c.size()]);
		for(i=0; i<records.length; i++)
		{

			IHTTPRecord record = (IHTTPRecord)records[i];
			// Elements are numbered from one: the record at i = 0 opens as <Record_1 status="...">
			// and closes with </Record_1>.
			buf.append("<Record_"+ (i+1) +" status=\""+ record.getStatus().getType().getName() +"\" >");

			//Fill in the summary
			buf.append("<Summary>");
				buf.append("<Service>");
				buf.append(record.getService());
				buf.append("</Service>");
				
				buf.append("<Operation>");
				buf.append(record.getOperation());
				buf.append("</Operation>");
				
				buf.append("<Url><![CDATA[");
				buf.append(record.getURL());
				buf.append("]]></Url>");
				
				buf.append("<Request_Time>");
				buf.append(record.getTime());
				buf.append("</Request_Time>");
				
				buf.append("<Request_Size>");
				buf.append(record.getBytesSent() + " (Bytes)");
				buf.append("</Request_Size>");
				
				buf.append("<Response_Time>");
				buf.append(record.getResponseTime());
				buf.append("</Response_Time>");
				
				buf.append("<Response_Size>");
				buf.append(record.getBytesReceived() + " (Bytes)");
				buf.append("</Response_Size>");
				
				buf.append("<Elapsed_Time>");
				buf.append(record.getElapsedTime() + " (ms)");
				buf.append("</Elapsed_Time>");
				
				buf.append("<Source_Code>");
				buf.append(record.getSourceFile());
				buf.append("</Source_Code>");
				
				buf.append("<Source_Line>");
				buf.append(record.getSourceLine());
				buf.append("</Source_Line>");
				
			buf.append("</Summary>");
			
			//Set request and response details -
			IHTTPRecord httpElement = (IHTTPRecord)record;
			IHTTPRecord.HTTPRequest request = httpElement.getHTTPRequest();
			String requestHeaders;
			String requestBody;
			
			// Without a parsed HTTP request, the RPC request text stands in for the headers and
			// the record's request body for the body, with null mapped to "".
			if(request != null)
			{
				requestHeaders = request.getRawHeaders();
				requestBody = request.getBodyString();
			}
			else
			{
				requestHeaders = httpElement.getRPCRequest();
				requestBody = httpElement.getRequestBody()==null ? "" : httpElement.getRequestBody();
			}
			
			IHTTPRecord.HTTPResponse response = httpElement.getHTTPResponse();
			String responseHeaders;
			String responseBody;
			
			if (response != null)
			{
				responseHeaders = response.getRawHeaders();
				// A response whose body array is empty falls back to the record's own body text.
				if(response.getBody().length > 0)
					responseBody = response.getBodyString();
				else
					responseBody = httpElement.getBody()== null ? "" : httpElement.getBody();
				
			}
			else
			{
				responseHeaders = httpElement.getRPCResponse();
				responseBody = httpElement.getBody()== null ? "" : httpElement.getBody();
			}
			
			//Get the status of the request and response.. 
			String status = record.getRequestStatus()==null ? null : record.getRequestStatus().getType().getName() ;
			
			//Request Status : Request Header : Request Body : Bytes Sent
			
			buf.append("<Request_Details>");
			
			// StringBuffer appends a null status as the text "null".
			buf.append("<Status>");
			buf.append(status);
			buf.append("</Status>");
				
			// Headers go inside CDATA unescaped, while bodies go through escapeXml.
			buf.append("<Header><![CDATA[");
			buf.append(requestHeaders);
			buf.append("]]></Header>");
			
			buf.append("<Body>");
			buf.append(escapeXml(requestBody));
			buf.append("</Body>");
			
			buf.append("<Bytes_Sent>");
				buf.append("<Header>");
				// These sizes are string lengths in characters, not encoded byte counts.
				buf.append(requestHeaders.length());
				buf.append("</Header>");
							
				buf.append("<Body>");
				buf.append(requestBody.length());
				buf.append("</Body>");
			buf.append("</Bytes_Sent>");
			
			buf.append("</Request_Details>");
			
			//Response Status : Response Header : Response Body : Bytes Received
			
			buf.append("<Response_Details>");
			
			buf.append("<Status>");
			status = record.getResponseStatus()==null ? null : record.getResponseStatus().getType().getName();
			buf.append(status);
			buf.append("</Status>");
			
			buf.append("<Header><![CDATA[");
			buf.append(responseHeaders);
			buf.append("]]></Header>");
			
			buf.append("<Body>");
			buf.append(escapeXml(responseBody));
			buf.append("</Body>");
			
			buf.append("<Bytes_Received>");
			
				buf.append("<Header>");
				buf.append(responseHeaders.length());
				buf.append("</Header>");
							
				buf.append("<Body>");
				buf.append(responseBody.length());
				buf.append("</Body>");
			
			buf.append("</Bytes_Received>");
			
			buf.append("</Response_Details>");
			
			buf.append("</Record_"+ (i+1) +">");
			
		}

		buf.append("</Records>");

		// createNewFile returns false when the file already exists, so an existing file is left as
		// it was and nothing is written.
		if(file.createNewFile())
		{
			FileWriter writer = new FileWriter(file);
			writer.write(buf.toString());
			writer.close();
		}
	
		}
		catch(IOException ioe)
		{
			// IOException and every other exception are wrapped in NetworkMonitorException.
			throw new NetworkMonitorServer.NetworkMonitorException(ioe);
		}
		catch(Exception e)
		{
			throw new NetworkMonitorServer.NetworkMonitorException(e);
		}

	}
}
