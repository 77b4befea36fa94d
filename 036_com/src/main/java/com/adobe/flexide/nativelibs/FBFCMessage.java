/*
 * Models a roundtrip message as an insertion-ordered map from Key to string value. It is
 * serialized as KEY#=#value#@# entries and sent through BridgeTalkInterface.SendMessage with type
 * TYPE. Every instance starts with a ROUNDRIP_ID holding the current time in milliseconds. A reply
 * copies the request's id through setReplyTo, and send(IReplyListener) registers a listener with
 * FBFCMessagePublisher that matches incoming messages by that id. parseIfFBFCMessage turns
 * incoming strings back into instances and returns null instead of throwing on malformed input.
 */
package com.adobe.flexide.nativelibs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FBFCMessage
{
    
    /**
     * Passed as the BridgeTalk message type by send.
     */
    public static final String TYPE = "FBFCMessage";
    /**
     * Used as split patterns in parseString; neither delimiter contains regex metacharacters, so
     * both match literally. A changed delimiter must stay free of them.
     */
    private static final String DELIMTER_KEY_VALUE = "#=#";
    private static final String DELIMTER_ENTRY = "#@#";
    
    public static final String FLASHBUILDER_APPID = "flashbuilder";
    public static String FLASHCATALYST_APPID = "flashcatalyst";


    /**
     * Commands come in request, ACK, ERR and CANCEL groups; getCommand returns UNKONWN for a
     * missing or unrecognized name.
     */
    public enum Command
    {
        START,
        START_ACK,

        OPEN,
        OPEN_ACK,
        OPEN_ERR,
        OPEN_CANCEL,
        
        CANCEL_EDIT,
        CANCEL_EDIT_ACK,
        CANCEL_EDIT_CANCELED,
        
        RESUME,
        RESUME_ACK,
        RESUME_CANCEL,
        RESUME_ERR,
        
        BRING_TO_FRONT,
        BRING_TO_FRONT_ACK,
        
        UNKONWN,
    }

    /**
     * Keys go on the wire as name() and are read back with valueOf, so renaming a constant changes
     * the message format.
     */
    public enum Key 
    {
        ROUNDRIP_ID,
        COMMAND,
        SOURCE_APP,
        DESTINATION_APP,
        // Version of Destination App.
        DESTINATION_APP_VER,
        SOURCE_APP_VERSION,
        SOURCE_APP_LOCALE,
        PROJECT_PATH,
    }
    
    /**
     * Insertion order fixes the serialized order, and ROUNDRIP_ID is always first because init
     * inserts it before anything else.
     */
    private LinkedHashMap<Key, String> messageMap;
    
    public FBFCMessage()
    {   
        messageMap = new LinkedHashMap<Key, String>();
        init();
    }
    
    public FBFCMessage(String s)
    {
        messageMap = new LinkedHashMap<Key, String>();
        init();
        // Parsing after init lets a ROUNDRIP_ID in the string overwrite the timestamp; a string
        // without one keeps the local id.
        parseString(s);
    }
    
    private void init()
    {
        addMessage(Key.ROUNDRIP_ID, System.currentTimeMillis()+"");
    }
    
    public static FBFCMessage parseIfFBFCMessage(String s)
    {
        // A null or blank string is rejected before any parsing.
        if( s == null || s.trim().equals("")) return null;
        try
        {
            FBFCMessage message = new FBFCMessage(s); 
            if( message.getRoundtripId() != null)
            {
                return message;
            }
            else return null;
        } 
        catch (Throwable e)
        {
            // Any parse failure, such as an entry without exactly one key-value delimiter or an
            // unknown key name, ends here as null.
            return null;
        }
    }
    
    public String getValue(Key k)
    {
        return messageMap.get(k);
    }
    
    public String getRoundtripId()
    {
        return messageMap.get(Key.ROUNDRIP_ID);
    }
    
    public boolean isFromFC()
    {
        if( getValue(Key.SOURCE_APP)!=null && getValue(Key.SOURCE_APP).equals(FLASHCATALYST_APPID))
            return true;
        else return false;
    }
    
    public boolean isFromFB()
    {
        if( getValue(Key.SOURCE_APP)!=null && getValue(Key.SOURCE_APP).equals(FLASHBUILDER_APPID))
            return true;
        else return false;
    }
    
    public void setReplyTo(FBFCMessage message)
    {
        // Checked only with -ea; otherwise a null message throws NullPointerException on the next
        // line.
        assert message!=null;
        // Overwrites this message's own id; the entry keeps its first position in the map.
        addMessage(Key.ROUNDRIP_ID, message.getValue(Key.ROUNDRIP_ID));
    }
    
    public void setCommand(Command c)
    {
        addMessage(Key.COMMAND, c.name());
    }
    
    /**
     * v must be non-null because contains is called on it. Putting an existing key replaces the
     * value but keeps the key's original position.
     */
    public void addMessage(Key k, String v)
    {
        // Check for null
        if( k == null)
        {
            throw new RuntimeException(" Key not found "+ k);
        }
        
        // Check for corrupt value
        if( v.contains(DELIMTER_ENTRY) || v.contains(DELIMTER_KEY_VALUE))
        {
            throw new RuntimeException("Currently value cannot contain " + DELIMTER_ENTRY + " or " + DELIMTER_KEY_VALUE);
        }
        
        // check for valid command
        if( k == Key.COMMAND)
        {
            // valueOf is case-sensitive and throws IllegalArgumentException for unknown names, so
            // "open" is rejected while "OPEN" is stored.
            Command command = Command.valueOf(v);
            if( command == null)
            {
                throw new RuntimeException(" Unsupported command " + v);
            }
        }
        
        
        messageMap.put(k,v);
    }
    
    public boolean isCommand(Command c)
    {
        if( getCommand() == c)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Example: a stored COMMAND of "FOO", or no COMMAND at all, yields UNKONWN.
     */
    public Command getCommand()
    {
        String s = messageMap.get(Key.COMMAND);
        Command command = null;
        if( s != null)
        {
            try
            {
                command = Command.valueOf(s);
            }
            catch (IllegalArgumentException e)
            {
                // unknown command name, reported as UNKONWN below
            }
        }
        if( command == null)
        {
            return Command.UNKONWN;
        }
        return command;
    }
    
    /**
     * Example: id 42 followed by setCommand(OPEN) gives "ROUNDRIP_ID#=#42#@#COMMAND#=#OPEN#@#";
     * split drops the trailing empty piece on parsing.
     */
    public String toMessageString()
    {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<Key,String> e : messageMap.entrySet())
        {
            sb.append(e.getKey().name()+ DELIMTER_KEY_VALUE +  e.getValue() + DELIMTER_ENTRY);
        }
        return sb.toString();
    }
    
    /**
     * Entries are stored directly, not through addMessage, so COMMAND is not validated here.
     * Entries before a failing one are already in the map when it throws. An empty value such as
     * "PROJECT_PATH#=#" splits into one part and is rejected.
     */
    public void parseString(String s)
    {
        // Split By DELIMTER_ENTRY
        String[] tokens = s.split(DELIMTER_ENTRY);
        if( tokens == null || tokens.length == 0)
        {
            return;
        }
        
        for(int i=0;i<tokens.length;i++)
        {
            String entry = tokens[i];
            
            if( entry == null || entry.trim().equals("")) continue;
            
            String[] keyValue = entry.split(DELIMTER_KEY_VALUE);
            if( keyValue.length != 2)
            {
                throw new IllegalArgumentException("Message " + s + " invalid. Unable to parse.");
            }

            String key = keyValue[0];
            String value = keyValue[1];
            
            // Throws IllegalArgumentException for a key name that is not a Key constant.
            Key k = Key.valueOf(key);
            if( k == null)
            {
                throw new RuntimeException(key + " key is not supported");
            }
            
            messageMap.put(k,value);
        }
    }
    
    public boolean send()
    {   
        // Both destination keys are required; without either, nothing is sent. Example:
        // "flashcatalyst" and "1.5" give the target "flashcatalyst-1.5".
        if( getValue(Key.DESTINATION_APP) == null || getValue(Key.DESTINATION_APP_VER) == null)
        {
            return false;
        }
        try
        {
            BridgeTalkInterface.SendMessage(getValue(Key.DESTINATION_APP) 
                    + "-" + getValue(Key.DESTINATION_APP_VER),
                    toMessageString(),
                    TYPE);
            // true means SendMessage returned without throwing; its int result is not examined.
            return true;
        } 
        catch (Exception e)
        {
            return false;
        }
    }
    
    public boolean send(final IReplyListener listner)
    {
        final String roundtripId = getRoundtripId();
        // Registered before sending so a reply cannot arrive first. The listener stays registered
        // if send returns false, and until the IReplyListener returns true.
        FBFCMessagePublisher.get().addListener(new FBFCMessagePublisher.FBFCMessageListener()
        {
            public void handleMessage(FBFCMessage res)
            {
                assert res!=null;
                // Matches only by ROUNDRIP_ID, so a reply must carry the request's id, as
                // setReplyTo arranges.
                if( res.getRoundtripId().equals(roundtripId))
                {
                    boolean removeListner = listner.handleMessage(res);
                    if(removeListner)
                    {
                        // Removing itself during dispatch is allowed because the publisher
                        // iterates over a copy.
                        FBFCMessagePublisher.get().removeListener(this);
                    }
                }
            }
        });
        return send();
    }

    public interface IReplyListener
    {
        /**
         * @param  response
         * @return indicate if listener is done and can be removed from listener set.
         */
        boolean handleMessage(FBFCMessage response);
    }
    
    ////////////////////////
    
    @Override
    public String toString()
    {
        return messageMap.toString();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // Compares over the union of both key sets, ignoring order: a key missing on either side
        // gives false. Two fresh messages built in different milliseconds therefore differ by
        // ROUNDRIP_ID.
        if( obj instanceof FBFCMessage == false) return false;
        FBFCMessage other = (FBFCMessage)obj;
        
        Set<Key> keys = new HashSet<Key>();
        keys.addAll(messageMap.keySet());
        keys.addAll(other.messageMap.keySet());
        for(Key k : keys) 
        {
            if( messageMap.get(k) == null || other.messageMap.get(k) == null) return false;
            if( !messageMap.get(k).equals(other.messageMap.get(k)) )
            {
                return false;
            }
        }
        
        
        return true;
    }
}
