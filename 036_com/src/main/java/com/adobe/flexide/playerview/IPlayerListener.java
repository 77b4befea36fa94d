package com.adobe.flexide.playerview;

/**
 * Marker for objects that receive calls from the SWF running in the player.
 * <p>
 * The PlayerListenerHost calls a public method of the listener whose name is the name of the
 * ActionScript call and which takes an ArrayList&lt;String&gt; of the call's arguments. A String,
 * Boolean or Number result is handed back to the SWF.
 */
public interface IPlayerListener
{
}
