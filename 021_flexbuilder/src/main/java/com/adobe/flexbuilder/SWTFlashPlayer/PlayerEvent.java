/*
 * Carries one player notification to IPlayerListener: a type constant, a command name and an
 * argument string.
 */
package com.adobe.flexbuilder.SWTFlashPlayer;

public class PlayerEvent {
    public static final int LDBLCLICK=1;
	public static final int CONTEXTMENU=2;
	public static final int USERCALL=3;
	public static final int RESIZED=4;
    public int type=-1;
	public String command="";
	public String args="";

    public PlayerEvent(int type,String command,String args){
        this.type=type;
		this.command=command;
		this.args=args;
    }

    public String toString(){
        // names is indexed directly by type, so type 3 with command "save" and args "x" prints
        // "USERCALL: save(x)".
        String[] names={"0","LDBLCLICK","CONTEXTMENU","USERCALL","RESIZED"};
			return names[type] + ": " + command + "(" + args + ")";
	}
}
