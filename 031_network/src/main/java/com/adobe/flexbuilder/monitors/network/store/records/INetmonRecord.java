package com.adobe.flexbuilder.monitors.network.store.records;

import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;
import com.adobe.flexbuilder.monitors.network.store.persist.IActivatorPassivator;
import com.adobe.flexbuilder.monitors.network.util.ImageEnum;
import com.adobe.flexbuilder.monitors.network.util.TypesafeEnum;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.swt.graphics.Image;

/**
 * INetmonRecord represents a node within a tree.
 */
public interface INetmonRecord
{
	/**
	 * Abstract class for phases that can be present in lifecycle or creation and
	 * event addition.
	 */
	public static abstract class Phase extends TypesafeEnum
	{
		/**
		 * Phase subclasses share the TypesafeEnum name-based identity; each name should be created
		 * once as a constant.
		 */
		public Phase(String phase)
		{
			super(phase);
		}
	}
	
	/**
	 * Prototype pattern, clone a Record of this type
	 * @param activator to assist with the passivation/activiation an object of that type
	 * @return a INetmonRecord. a clone of this type of record
	 */
    public INetmonRecord createDelegate(IActivatorPassivator activator);
    
	/**
	 * @return a identifier for this tree
	 */
	public String getID();

	/**
	 * Adds the supplied event to this tree element and completes its state
	 * based on the event.
	 * 
	 * @param aEvent The new event that started this tree.
	 */
	public void addEvent(INetmonEvent aEvent) throws EventTypeMismatchException;

	/**
	 * Gets the events contained in this tree.
	 * 
	 * @return the events
	 */
	public INetmonEvent[] getEvents();

	/**
	 * Returns an localized string indicating the activity type of this tree
	 * object.
	 * 
	 * @return An activity type string
	 */
	public String getTypeName();

	/**
	 * Returns an image indicating the activity type of the tree object. The
	 * caller is responsible for disposal of the image.
	 * 
	 * @return An image reference
	 */
	public Image getTypeIcon();

	/**
	 * Returns a status type specifying the current status of this tree.
	 * 
	 * @return A status type specifying the current status of this tree
	 */
	public Status getStatus();

	/**
	 * Returns a string indicating additional status details.
	 * 
	 * @return A string indicating additional status details
	 */
	public String getStatusDetail();

	/**
	 * Returns the time when request was sent
	 * 
	 * @return The timestamp
	 */
	public Date getTime();

	/*
	 * Returns a tag id indicates a request/response association.
	 * 
	 * @return A tag ID
	 */
	public String getTagID();

	/**
	 * Returns a source file that initiated the request
	 * 
	 * @return The path to a source file
	 */
	public String getSourceFile();

	/**
	 * Returns initiating source file line that exists within source file.
	 * 
	 * @return The line number within the source file
	 */
	public Integer getSourceLine();

	/**
	 * Returns a operation identifier for calling the service through the proxy.
	 * Will be null if the proxy does not support this concept.
	 * 
	 * @return A string representing the operation name.
	 */
	public String getOperation();

	/**
	 * Returns the time when response is available.
	 * 
	 * @return The timestamp
	 */
	public Date getResponseTime();

	/**
	 * Returns the URL of the service (Http, RTMP etc) that was called.
	 * 
	 * @return The URL of the service
	 */
	public String getURL();

	/**
	 * Gets the name of the web service.
	 * 
	 * @return The web service name
	 */
	public String getService();

	/**
	 * Body text of the record as a String.
	 */
	public String getBody();

	/**
	 * Error text of the record, null when none was set.
	 */
	public String getError();

	/**
	 * Gets the name of the RPC service.
	 * 
	 * @return The RPC service name
	 */
	public String getRPCService();

	/**
	 * Gets the RPC destination.
	 * 
	 * @return The RPC destination
	 */
	public String getDestination();

	/**
	 * Gets the request size in bytes
	 * 
	 * @return The request size
	 */
	public int getRPCRequestSize();

	/**
	 * Gets the response size in bytes
	 * 
	 * @return The response size
	 */
	public int getRPCResponseSize();

	/**
	 * Gets the request
	 * 
	 * @return The request
	 */
	public String getRPCRequest();

	/**
	 * Gets the response
	 * 
	 * @return The response
	 */
	public String getRPCResponse();

	/**
	 * Gets the request body
	 * 
	 * @return The request body
	 */
	public String getRequestBody();

	/**
	 * Returns the number in bytes of sent.
	 * 
	 * @return A integer value
	 */
	public int getBytesSent();

	/**
	 * Returns the number in bytes of received.
	 * 
	 * @return A integer value
	 */
	public int getBytesReceived();

	/**
	 * Returns the decoded AMF object in this response event.
	 * 
	 * @return A decoded AMF object
	 */
	public Object getResultObject();

	/**
	 * Returns the decoded AMF object of the request.
	 * 
	 * @return A decoded AMF object
	 */
	public Object getRequestObject();

	/**
	 * Returns The elapsed time in milliseconds from the time the user initiates a request to the time the request completes.
	 * 
	 * @return The elapsed time in milliseconds
	 */
	public Long getElapsedTime();

	

	/**
	 * Class that represents a status of this element.
	 */
	public static class Status
	{
		// The status type.
		private StatusType type;

		// The message associated with the status.
		private String message;

		/**
		 * Creates an instance of a Status
		 * 
		 * @param aType The type of status.
		 */
		public Status(StatusType aType)
		{
			// A status without a message carries an empty string, not null.
			this(aType, "");
		}

		/**
		 * Creates an instance of a Status
		 * 
		 * @param aType The type of status.
		 * @param aMessage The message associated the status.
		 */
		public Status(StatusType aType, String aMessage)
		{
			type = aType;
			message = aMessage;
		}

		/**
		 * Gets the status type.
		 * 
		 * @return The status type
		 */
		public StatusType getType()
		{
			return type;
		}

		/**
		 * Gets the message associated with this status.
		 * 
		 * @return The status message
		 */
		public String getMessage()
		{
			return message;
		}
	}

	/**
	 * Class that represents the status type of this element. This represents
	 * the status of an internal server operation.
	 */
	public static class StatusType extends ImageEnum
	{
		// The localized label of the status type.
		private String label;

		// A list of all the valid name
		private static final String[] TYPE_NAMES =
		{
				"Pending", //$NON-NLS-1$
				"OK", //$NON-NLS-1$
				"Warning", //$NON-NLS-1$
				"Error", //$NON-NLS-1$
				"None" //$NON-NLS-1$
		};

		/**
		 * Each status type takes its name from TYPE_NAMES by index, so the array order must match
		 * these constants.
		 */
		static public final StatusType PENDING = new StatusType(TYPE_NAMES[0], Messages
				.getString("INetmonRecord.PENDING"), "icons/" + Messages.getString("INetmonRecord.pending_icon")); //$NON-NLS-1$ //$NON-NLS-2$
		static public final StatusType OK = new StatusType(TYPE_NAMES[1], Messages.getString("INetmonRecord.OK"), "icons/" //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("INetmonRecord.ok_icon")); //$NON-NLS-1$
		static public final StatusType WARNING = new StatusType(TYPE_NAMES[2], Messages
				.getString("INetmonRecord.WARNING"), "icons/" //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("INetmonRecord.warning_icon")); //$NON-NLS-1$
		static public final StatusType ERROR = new StatusType(TYPE_NAMES[3], Messages
				.getString("INetmonRecord.ERROR"), "icons/" //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("INetmonRecord.error_icon")); //$NON-NLS-1$
		static public final StatusType NONE = new StatusType(TYPE_NAMES[4], Messages
				.getString("INetmonRecord.NONE"), "icons/" //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("INetmonRecord.none_icon")); //$NON-NLS-1$

		/**
		 * Label is the localized display text; name stays fixed for identity while the label may
		 * change with locale.
		 */
		public StatusType(String name, String label, String iconPath)
		{
			super(name, iconPath);
			this.label = label;
		}

		public String getLabel()
		{
			return label;
		}
	}

	public class EventTypeMismatchException extends Exception
	{
		private static final long serialVersionUID = -3239730571325594618L;

		/**
		 * The message names the event class and record class, passed as {0} and {1} into the
		 * localized pattern.
		 */
		public EventTypeMismatchException(INetmonEvent event, INetmonRecord element)
    	{
    		// A missing pattern key gives back the marked key text instead of throwing.
    		super(MessageFormat.format(Messages.getString("INetmonRecord.event_type_mismatch"), //$NON-NLS-1$
    				new Object[]{event.getClass().getName(), element.getClass().getName()}));
    	}
    	
    }
}
