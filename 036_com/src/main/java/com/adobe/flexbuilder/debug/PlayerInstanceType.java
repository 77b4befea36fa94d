package com.adobe.flexbuilder.debug;

/**
 * Represents the type of support that a player instance has for allowing multiple instances in launch configuration.
 */
public enum PlayerInstanceType
{
    /**
     * Multiple produces no conflict key, so such launches never terminate existing sessions.
     */
    Multiple, // player (and host environment) supports multiple active sessions
    Single, // only one active session allowed per player type
    OnePerApp // only one session allowed per launched application per player type
}
