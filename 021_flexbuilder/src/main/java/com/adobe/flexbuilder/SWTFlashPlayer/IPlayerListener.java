/*
 * Receives player events; the last listener's return value answers USERCALL requests.
 */
package com.adobe.flexbuilder.SWTFlashPlayer;

public interface IPlayerListener{

    public String playerChanged(PlayerEvent event);

}
