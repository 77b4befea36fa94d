/*
 * Checked exception thrown when two complex types cannot be merged. It carries a
 * MergeConflictReason whose resource key supplies the localized message. The message is fixed at
 * construction: it is taken from the reason's key alone, from that key formatted with arguments,
 * or from text the caller passes directly. For ANNOTATION_EXISTS_CANNOT_BE_MERGED, callers set the
 * annotation name and its existing and incoming values after construction. The accessors for those
 * values assert that reason, so with assertions enabled, using them under any other reason fails.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.Messages;

/**
 * Thrown when two types cannot be merged. The reason selects the
 * localized message that describes the conflict.
 */
public class MergeConflictException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum MergeConflictReason {
		/**
		 * Each constant stores only a key into Messages; the text is looked up each time
		 * getMessage is called.
		 */
		PROPERTY_NAME_CASE_MISMATCH("EntityMergeManager.PropertyNameConflict"), //$NON-NLS-1$
		REMOTE_CLASS_NAME_MISMATCH("EntityMergeManager.DifferentRemoteClassName"), //$NON-NLS-1$
		ANOTHER_ENTITY_WITH_SAME_REMOTE_CLASS("EntityMergeManager.AnotherEntityWithSameRemoteClass"), //$NON-NLS-1$
		ANOTHER_ENTITY_WITH_SAME_REMOTE_CLASS_AND_CANNOT_MERGE("EntityMergeManager.AnotherEntityWithSameRemoteClassAndCannotMerge"), //$NON-NLS-1$
		ANNOTATION_EXISTS_CANNOT_BE_MERGED("MergeConflictException.AnnotationExistsCannotBeMerged"), //$NON-NLS-1$
		EXPECTED_ANNOTATION_NOT_FOUND("MergeConflictException.ExpectedAnnotationNotFound"); //$NON-NLS-1$
		
		private String _key = null;
		
		private MergeConflictReason(String key) {
			_key = key;
			
		}
		
		public String getMessage() {
			return Messages.getString(_key);
		}
		
		/**
		 * The arguments fill the placeholders of the looked-up message through Messages.getString.
		 */
		public String getMessage(Object... arguments) {
			return Messages.getString(_key, arguments);
		}
	}
	
	private MergeConflictReason _reason = null;

	/*
	 * Details of a conflicting annotation, only meaningful for
	 * ANNOTATION_EXISTS_CANNOT_BE_MERGED.
	 */
	private String _conflictingAnnotationName = null;
	private String _conflictingAnnotationExistingValue = null;
	private String _conflictingAnnotationIncomingValue = null;
	
	public MergeConflictException(MergeConflictReason reason) {
		super(reason.getMessage());
		_reason = reason;
	}

	/**
	 * Uses the given text as the message, bypassing the reason's resource key.
	 */
	public MergeConflictException(MergeConflictReason reason, String message) {
		super(message);
		_reason = reason;
	}
	
	/**
	 * A single String argument resolves to the (reason, String) constructor as the more specific
	 * overload, so it becomes the message text rather than a format argument.
	 */
	public MergeConflictException(MergeConflictReason reason, Object... arguments) {
		super(reason.getMessage(arguments));
		_reason = reason;
	}
	
	public MergeConflictReason getReason() {
		return _reason;
	}

	public String getConflictingAnnotationName() {
		// The annotation details are meaningful only for this reason, and every accessor checks it
		// the same way.
		assert _reason == MergeConflictReason.ANNOTATION_EXISTS_CANNOT_BE_MERGED;
		return _conflictingAnnotationName;
	}

	public void setConflictingAnnotationName(String conflictingAnnotationName) {
		assert _reason == MergeConflictReason.ANNOTATION_EXISTS_CANNOT_BE_MERGED;
		_conflictingAnnotationName = conflictingAnnotationName;
	}

	public String getConflictingAnnotationExistingValue() {
		assert _reason == MergeConflictReason.ANNOTATION_EXISTS_CANNOT_BE_MERGED;
		return _conflictingAnnotationExistingValue;
	}

	public void setConflictingAnnotationExistingValue(
			String conflictingAnnotationValue) {
		assert _reason == MergeConflictReason.ANNOTATION_EXISTS_CANNOT_BE_MERGED;
		_conflictingAnnotationExistingValue = conflictingAnnotationValue;
	}

	public String getConflictingAnnotationIncomingValue() {
		assert _reason == MergeConflictReason.ANNOTATION_EXISTS_CANNOT_BE_MERGED;
		return _conflictingAnnotationIncomingValue;
	}

	public void setConflictingAnnotationIncomingValue(
			String conflictingAnnotationIncomingValue) {
		assert _reason == MergeConflictReason.ANNOTATION_EXISTS_CANNOT_BE_MERGED;
		_conflictingAnnotationIncomingValue = conflictingAnnotationIncomingValue;
	}
	
}
