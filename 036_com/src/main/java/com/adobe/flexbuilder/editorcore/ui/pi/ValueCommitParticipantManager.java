package com.adobe.flexbuilder.editorcore.ui.pi;

import java.util.ArrayList;

/**
 * The ValueCommitParticipantManager keeps a list of IValueCommitParticipants
 * and allows the correct participant to be returned.
 */
public class ValueCommitParticipantManager {

	/**
     * The singleton instance of this class
     */
	private static ValueCommitParticipantManager fInstance = null;
	
	/**
	 * The list of IValueCommitParticpant items.
	 */
	private ArrayList<IValueCommitParticipant> fList = new ArrayList<IValueCommitParticipant>(5);
	
	/**
	 * Default private constructor
	 */
	private ValueCommitParticipantManager() {
		super();
	}
	
	/**
	 * getManager will return the singleton instance on this class.
	 * @return ValueCommitParticipantManager - the singleton instance
	 */
	public static ValueCommitParticipantManager getManager() {
		if (fInstance == null) {
			fInstance = new ValueCommitParticipantManager();
		}
		
		return fInstance;
	}
	
	/**
	 * addParticipant will add a new IValueCommitParticipant to the list.
	 * If the passed object is not an IValueCommitParticipant, nothing occurs.
	 * @param participant - the object to add
	 */
	public void addParticipant(Object participant) {
		if (participant instanceof IValueCommitParticipant) {
			fList.add((IValueCommitParticipant) participant);
		}
	}
	
	/**
	 * getParticpant will find the correct IValeCommitParticpant based on the
	 * attribute id passed in. 
	 * @param inAttributeId - used to help determine which participant to return
	 * @return IValueCommitParticipant - the participant that will be used or null if no
	 * valid participant exists
	 */
	public IValueCommitParticipant getParticiant(String inAttributeId) {
		int i;
		int size;
		
		size = fList.size();
		for (i = 0; i < size; ++i) {
			if (fList.get(i).doesParticipate(inAttributeId)) {
				return fList.get(i);
			}
		}
		
		return null;
	}
}
