/*
 * Signals a rejected argument and keeps the reason and the offending ArgumentInfo; the message
 * comes either from the reason's localized key or from details the caller supplies.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.dcrad.Messages;

public class InvalidArgumentException extends Exception {

	private static final long serialVersionUID = 1L;

	private InvalidArgumentReason _reason = null;
	private ArgumentInfo _argInfo = null;

	public static enum InvalidArgumentReason {
		ARG_TYPE_AND_VALUE_MISMATCH("ArgumentValidationFailedReason.ArgTypeAndValueMismatch");

		private String _key = null;

		private InvalidArgumentReason(String key) {
			_key = key;
		}

		public String getMessage() {
			return Messages.getString(_key);
		}

		public String getMessage(Object ...arguments) {
			return Messages.getString(_key, arguments);
		}
	}

	/**
	 * With no extra arguments the key is looked up plainly; otherwise the arguments are passed to
	 * Messages.getString for formatting.
	 */
	public InvalidArgumentException(InvalidArgumentReason reason, ArgumentInfo argInfo, Object ...arguments) {
		super(arguments.length > 0 ? reason.getMessage(arguments) : reason.getMessage());
		_reason = reason;
		_argInfo = argInfo;
	}

	public InvalidArgumentException(InvalidArgumentReason reason, ArgumentInfo argInfo) {
		this(reason, argInfo, new Object[] { });
	}

	/**
	 * Uses details verbatim as the message and skips the key; a call with one String argument
	 * binds here, not to the varargs constructor.
	 */
	public InvalidArgumentException(InvalidArgumentReason reason, ArgumentInfo argInfo, String details) {
		super(details);
		_reason = reason;
		_argInfo = argInfo;
	}

	public InvalidArgumentReason getReason() {
		return _reason;
	}

	public ArgumentInfo getArgInfo() {
		return _argInfo;
	}
}
