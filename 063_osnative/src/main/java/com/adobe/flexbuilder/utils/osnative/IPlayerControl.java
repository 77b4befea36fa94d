/*
 * Contract for registering controls under a long id and for focusing the stage.
 */
package com.adobe.flexbuilder.utils.osnative;

public interface IPlayerControl {
    void register(long id, IPlayerControl control);
    void unregister(long id);
    void focusStage();
}
