package com.adobe.flexbuilder.monitors.network.store.events;

import java.util.Map;

/**
 * An Intercept extends the traditional Event. It provides access to the
 * obvious Event data but Intercepts also provide access to the raw body data.
 * This additional information is necessary to support the HTTPRecord retrieval
 * of data to build header sections in the various HTTPRecord Inspectors.
 * 
 * An concrete Intercept could be a RequestIntercept or a ResponseIntercept.
 * 
 */
public interface IRTMPEvent extends INetmonEvent
{
    /**
     * Set the Raw header data (as an unformatted String)
     * @param headers header data in raw String format
     */
    public void setRawHeaders(String headers);

    /**
     * Get the Raw header data (as an unformatted String)
     * @return header data in raw String format
     */
    public String getRawHeaders();

    /**
     * Get the header data (as a Map)
     * @return header data as a Map
     */
    public Map<String, String> getHeaders();

    /**
     * Append the given byte data to the data we've already seen for
     * this Intercept
     * @param data the byte data to append
     * @param length the length of the data to append
     */
    public void appendData(byte[] data, int length);

    /**
     * Get the data to the data we've seen for this Intercept (e.g. could be
     * the aggregate amount once all data has been seen for the Intercept)
     * @return the byte data we've seen so far for this Intercept
     */
    public byte[] getData();

    /**
     * Set the ID of the HTTP request for this Intercept
     * @param id if of the HTTP request
     */
    public void setID(String id);
}
