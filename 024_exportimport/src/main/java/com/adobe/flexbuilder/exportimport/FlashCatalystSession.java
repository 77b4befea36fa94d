package com.adobe.flexbuilder.exportimport;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;
import com.adobe.flexide.nativelibs.FBFCMessage;
import com.adobe.flexide.nativelibs.FBFCMessagePublisher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class FlashCatalystSession {
	
	public FlashCatalystSession(){
		init();
	}
	
	private List<SessionStateCallback> listeners = new ArrayList<SessionStateCallback>();

	/**
	 * Keep empty - only used to produce an event.
	 */
	public enum SessionState {
		FC_STARTING, FC_STARTED, FC_FXP_OPENING, FC_FXP_OPENED, ST_RESUME_OK, ST_RESUME_CANCEL, ST_CANCEL_OK, ST_CANCEL_CANCELLED
	}

	/**
	 * Keep empty - Only use for declaring that an error occurred.
	 */
	public enum SessionError {
		FC_STARTING_FAILED, FC_NOT_INSTALLED, FC_VERSION_INCOMPATIBLE, FC_OPEN_FXP_FAILED, FC_OPEN_FXP_CANCELED, ERR_RESUME_ERROR
	}

	public interface SessionStateCallback {
		void handleState(FlashCatalystSession.SessionState state);

		void handleSessionError(FlashCatalystSession.SessionError error);
	}

	private static String latestFlashCatalystVersionStr;
	private static String versionStr;
	private static boolean flashCatalystInstalled;
	private static boolean flashCatalystCompatible;
	private static boolean isInited = false;

	
	/**
	 * The first call queries BridgeTalk and initialises the message publisher. Later instances and
	 * calls reuse the cached static results.
	 */
	private static void init() {
		if (!isInited) {
			initImpl();
			isInited = true;
		}
	}

	public static boolean isCompatibleVersionOfFCInstalled() {
		init();
		return flashCatalystCompatible;
	}
	
	
	private static void initImpl() {
		versionStr = BridgeTalkInterface
				.GetInstalledAppLatestVersion(FBFCMessage.FLASHCATALYST_APPID);
		latestFlashCatalystVersionStr = FBFCMessage.FLASHCATALYST_APPID + "-"
				+ versionStr;
		// A null or blank version string from BridgeTalk means Catalyst is not installed.
		flashCatalystInstalled = !(versionStr == null || versionStr.trim().equals(""));

		// determine whether the installed version of Flash Catalyst is compatible
		// with the corresponding version of FlashBuilder
		flashCatalystCompatible = flashCatalystInstalled && flashCatalystVersionIsValid(versionStr);

		// Initialise the publisher of FBFC messages.
		FBFCMessagePublisher.init();

	}

	private interface ICommand<T> {
		void run(T payload);
	}

	/**
	 * Listeners are called in registration order on the calling thread. Adding a listener from
	 * inside a callback makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	private void forEachSessionListener(ICommand<SessionStateCallback> command) {
		Iterator<SessionStateCallback> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			SessionStateCallback listener = iterator.next();
			command.run(listener);
		}
		
	}

	private void broadcast(final SessionState state) {
		forEachSessionListener(new ICommand<SessionStateCallback>() {

			@Override
			public void run(SessionStateCallback payload) {
				payload.handleState(state);
			}
		});

	}

	private void broadcast(final SessionError errorState) {
		forEachSessionListener(new ICommand<SessionStateCallback>() {

			@Override
			public void run(SessionStateCallback payload) {
				payload.handleSessionError(errorState);
			}
		});

	}
	
	public void addListener(SessionStateCallback callback) {
		listeners.add(callback);
	}

	
	
	/**
	 * Opens the given Catalyst project in FlashCatalyst, starting FlashCatalyst
	 * first if it is not running.
	 * 
	 * @param application
	 *            path of the Catalyst project
	 * @return true if successful, false otherwise
	 */
	public boolean openApplication(final String application) {
		// These flags are computed once per class load by init(), so an install or upgrade made
		// afterwards is not seen here.
		if (!flashCatalystInstalled) {
			broadcast(SessionError.FC_NOT_INSTALLED);
			return false;
		}
		if (!flashCatalystCompatible) {
			broadcast(SessionError.FC_VERSION_INCOMPATIBLE);
			return false;
		}

		if (!isFlashCatalystRunning()) {
			int retVal = BridgeTalkInterface.SendScript(
					latestFlashCatalystVersionStr, "var startup;");
			// A nonzero return from sending the startup script means the launch failed.
			// FC_STARTING is broadcast only after a successful send.
			if (retVal != 0) {
				broadcast(SessionError.FC_STARTING_FAILED);
				return false;
			}

			broadcast(SessionState.FC_STARTING);

			// register a listener to listen for the FBFC message indicating
			// that
			// Catalyst has finished starting up.
			FBFCMessagePublisher.get().addListener(
					new FBFCMessagePublisher.FBFCMessageListener() {
						@Override
						public void handleMessage(FBFCMessage fbFCMessage) {
							assert (fbFCMessage != null);
							boolean startAcknowledged = false;
							try {
								if (!fbFCMessage.isFromFC()) {
									return;
								}
								if (fbFCMessage
										.isCommand(FBFCMessage.Command.START_ACK)) {
									startAcknowledged = true;
									// Opening is deferred until Catalyst acknowledges startup,
									// because a request sent earlier could reach an application
									// that is not ready.
									sendEditProjectMessageToCatalyst(application);
								}
							} catch (Exception ex) {
								GlobalLog.log(
										"Error occured proccsing message"
												+ fbFCMessage, ex);
							} finally {
								// Runs after every message, but the listener is removed only once
								// Catalyst's START_ACK has been received.
								if (startAcknowledged) {
									FBFCMessagePublisher.get()
											.removeListener(this);
								}
							}
						}
					});

		} else {
			BridgeTalkInterface.BringToFront(latestFlashCatalystVersionStr);
			broadcast(SessionState.FC_STARTED);
			sendEditProjectMessageToCatalyst(application);
		}

		// True only means the request was issued or scheduled. Whether the project opened is
		// reported later through listeners.
		return true;
	}

	/**
	 * Requests FlashCatalyst to cancel the edit currently in progress.
	 * Listeners receive ST_CANCEL_OK or ST_CANCEL_CANCELLED depending on the
	 * reply.
	 * 
	 * @param strPath
	 *            path of the Catalyst project
	 */
	public void requestCancelEdit(final String strPath) {
		// With Catalyst not running there is no edit to cancel, so the cancel is reported as
		// successful without sending anything.
		if (!isFlashCatalystRunning()) {
			broadcast(SessionState.ST_CANCEL_OK);
			return;
		}

		FBFCMessage cancelRequestMessage = createMessage(strPath);
		cancelRequestMessage.setCommand(FBFCMessage.Command.CANCEL_EDIT);

		cancelRequestMessage.send(new FBFCMessage.IReplyListener() {

			@Override
			public boolean handleMessage(FBFCMessage message) {
				switch (message.getCommand()) {
				case CANCEL_EDIT_ACK:
					broadcast(SessionState.ST_CANCEL_OK);
					break;
				case CANCEL_EDIT_CANCELED:
					broadcast(SessionState.ST_CANCEL_CANCELLED);
					break;
				// Other commands are not answers to this request and are declined by returning
				// false.
				default:
					return false;
				}
				return true;
			}

		});
	}

	public void requestResumeFxp(final String strPath) {
		if (!isFlashCatalystRunning()) {
			// If FC is not running, there is nothing to resume.
			// Thus, assume the operation is successful from this point of view.
			broadcast(SessionState.ST_RESUME_OK);
			return;
		}

		FBFCMessage resumeRequestMessage = createMessage(strPath);
		resumeRequestMessage.setCommand(FBFCMessage.Command.RESUME);

		resumeRequestMessage.send(new FBFCMessage.IReplyListener() {

			@Override
			public boolean handleMessage(FBFCMessage message) {
				switch (message.getCommand()) {
				case RESUME_ACK:
					broadcast(SessionState.ST_RESUME_OK);
					break;
				case RESUME_CANCEL:
					broadcast(SessionState.ST_RESUME_CANCEL);
					break;
				case RESUME_ERR:
					broadcast(SessionError.ERR_RESUME_ERROR);
					break;
				default:
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Initiates sending message to FC
	 * 
	 * @param strPath
	 */
	private void sendEditProjectMessageToCatalyst(final String strPath) {
		broadcast(SessionState.FC_FXP_OPENING);

		FBFCMessage message = createMessage(strPath);
		message.addMessage(FBFCMessage.Key.COMMAND,
				FBFCMessage.Command.OPEN.name());

		message.send(new FBFCMessage.IReplyListener() {
			@Override
			public boolean handleMessage(FBFCMessage fCMessage) {
				// Replies not originating from Catalyst return false, so they are not counted as
				// handled.
				if (!fCMessage.isFromFC()) {
					return false;
				}
				switch (fCMessage.getCommand()) {
				case OPEN_ACK:
					broadcast(SessionState.FC_FXP_OPENED);
					break;
				case OPEN_ERR:
					broadcast(SessionError.FC_OPEN_FXP_FAILED);
					break;
				case OPEN_CANCEL:
					broadcast(SessionError.FC_OPEN_FXP_CANCELED);
				default:
				}
				return true;
			}
		});
	}

	/**
	 * Creates a message for FBFC
	 * 
	 * @param strPath
	 * @return
	 */
	private FBFCMessage createMessage(final String strPath) {
		FBFCMessage message = new FBFCMessage();
		message.addMessage(FBFCMessage.Key.DESTINATION_APP,
				FBFCMessage.FLASHCATALYST_APPID);
		// Carries the latest installed version found at init, which may differ from the version of
		// the instance that is actually running.
		message.addMessage(FBFCMessage.Key.DESTINATION_APP_VER, versionStr);
		message.addMessage(FBFCMessage.Key.PROJECT_PATH, strPath);
		message.addMessage(FBFCMessage.Key.SOURCE_APP,
				"flashbuilder");
		message.addMessage(FBFCMessage.Key.SOURCE_APP_VERSION,
				"4.5.1");
		message.addMessage(FBFCMessage.Key.SOURCE_APP_LOCALE, Platform.getNL());

		return message;
	}

	/**
	 * Determines if FlashCatalyst is running using BridgeTalk
	 * 
	 * @return true if FlashCatalyst is running, false otherwise
	 */
	private boolean isFlashCatalystRunning() {
		// Without an initialised BridgeTalk, running apps cannot be queried, so Catalyst is
		// treated as not running.
		if (!(BridgeTalkInterface.isBridgeTalkInited()))
			return false;

		String btAppsRunning = BridgeTalkInterface.GetRunningApps();
		if (btAppsRunning == null) { return false; }

		// Use the last found instance of the app id
		// instead of the first matching result.
		int appStrBegin = btAppsRunning
				.lastIndexOf(FBFCMessage.FLASHCATALYST_APPID);
		if (appStrBegin == -1)
			return false;

		// The version ends at the next ";" after the app id. Without one, Catalyst is reported as
		// not running.
		int appStrEnd = btAppsRunning.indexOf(";", appStrBegin);
		if (appStrEnd == -1)
			return false;

		// Extract the version that follows the app id and its separator
		String versionStr = btAppsRunning.substring(appStrBegin
				+ FBFCMessage.FLASHCATALYST_APPID.length() + 1, appStrEnd);
		return flashCatalystVersionIsValid(versionStr);
	}

	/**
	 * Determines if a given version string is a compatible version between FB
	 * and FC
	 * 
	 * @param versionStr
	 *            the string containing the Flash Catalyst version
	 */
	private static boolean flashCatalystVersionIsValid(final String versionStr) {
		if (versionStr == null || versionStr.length() <= 0)
			return false;

		// versions less than 1.5 are not compatible
		try {
			Double version = new Double(versionStr);
			// The version must parse as a single decimal number. "1.5" and "2.0" pass, "1.4"
			// fails, and a dotted string such as "1.5.1" throws NumberFormatException and is
			// rejected.
			if (version >= 1.5) {
				return true;
			}
			return false;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

}
