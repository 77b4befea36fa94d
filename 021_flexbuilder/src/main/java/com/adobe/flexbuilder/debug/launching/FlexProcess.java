/*
 * Presents a Flash player debug session to Eclipse as a java.lang.Process. The constructor creates
 * three in-memory pipes, obtains a Session from launch and registers itself through
 * DebugPlugin.newProcess. It then builds a FlexDebugTarget wired to those pipes, and the Process
 * methods delegate to that target. The static launch method runs the player start, or a wait for a
 * player to connect, as a system Job under FlexLaunchSchedulingRule. It blocks until the job ends,
 * then hands back the session or rethrows the stored exception on the caller's thread.
 */
package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.debug.FlexDebugMessageException;
import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import flash.tools.debugger.threadsafe.ThreadSafeBootstrap;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;

import flash.tools.debugger.ApolloLaunchInfo;
import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Player;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.VersionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.BindException;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

public class FlexProcess extends Process {

	/**
	 * Bytes written to out can be read back from in, which stands in for a child process's
	 * standard stream.
	 */
	private static class Pipe {
		public PipedInputStream in;
		public PipedOutputStream out;

		public Pipe() throws IOException {
			in = new PipedInputStream();
			out = new PipedOutputStream(in);
		}
	}
	
	/**
	 * The debug target reads from stdin.in and writes to stdout.out and stderr.out. Eclipse uses
	 * the opposite ends through the Process getters.
	 */
	private Pipe stdin;
	private Pipe stdout;
	private Pipe stderr;

	/**
	 * Stays null until the last step of the constructor, which waitFor and destroy take into
	 * account.
	 */
	private FlexDebugTarget fFlexDebugTarget;

	public FlexProcess(ILaunch launch, String url,
			ApolloLaunchInfo apolloLaunchInfo, IProgressMonitor monitor)
			throws CoreException {

		try {
			stdin = new Pipe();
			stdout = new Pipe();
			stderr = new Pipe();
		} catch (IOException e) {
			FlexDebugPlugin.log(e);
			FlexDebugPlugin
					.throwCoreException(
							Messages
									.getString("FlexProcess.0"), e); //$NON-NLS-1$
		}

		// This constructor always launches for debugging.
		Session session = launch(url, apolloLaunchInfo, true, monitor);

		String processName = url;
		// create one and register it

		IProcess process = DebugPlugin.newProcess(launch, this, processName);

		// The target gets the read end of stdin and the write ends of stdout and stderr.
		fFlexDebugTarget = new FlexDebugTarget(url, launch, process, this,
				session, stdin.in, stdout.out, stderr.out);
	}
	
	public static Session launch(final String url, final ApolloLaunchInfo apolloLaunchInfo, final boolean forDebugging, final IProgressMonitor monitor) throws CoreException {
		// One-element arrays let the anonymous Job write results back, since captured locals must
		// be final.
		final Session[] session = new Session[1];
		final CoreException[] exception = new CoreException[1];

		// Run the launch as a job under FlexLaunchSchedulingRule so that
		// launches don't overlap; wait for it to finish.

		Job job = new Job(Messages.getString("FlexProcess.nameOfLaunchJobNeverShownToUser")) { //$NON-NLS-1$
			// The job's own monitor is ignored; all progress and cancellation use the caller's
			// monitor.
			public IStatus run(IProgressMonitor monitorIgnored) {
				// Failures leave the status OK and travel through exception[0]; only cancelling
				// while waiting for termination returns CANCEL_STATUS.
				IStatus status = Status.OK_STATUS;
				try {
					final SessionManager mgr = ThreadSafeBootstrap.sessionManager();

					boolean startedListening = false;

					boolean launching = true;
					// Allow the player to be launched manually: wait for it to connect instead.
					if (FlexDebugPlugin.getDefault().getAllowManualFlashLaunch() && url.length() == 0 && forDebugging) {
						launching = false;
					}

					// 100 units match the percentages reported by the progress callback below.
					monitor.beginTask(launching ? Messages.getString("FlexProcess.1") //$NON-NLS-1$
							: Messages.getString("FlexProcess.2"), //$NON-NLS-1$
							100);
					if (forDebugging) {
						// A single-instance player must run exclusively, so terminate
						// all existing debugging sessions of it first.

						Player player = mgr.playerForUri(url);
						// A single-instance player can run only once, so any sessions already
						// debugging it are terminated first.
						if (PlayerLaunchListener
								.isSingleInstancePlayer(player)) {
							PlayerLaunchListener playerLaunchListener = FlexDebugPlugin
									.getDefault().getPlayerLaunchListener();

							FlexDebugTarget[] singleInstancePlayerTargets = playerLaunchListener
									.getSingleInstancePlayerDebugTargets();

							if (singleInstancePlayerTargets.length > 0) {
								monitor
										.subTask(Messages
												.getString("FlexProcess.terminatingDebuggingSessions")); //$NON-NLS-1$

								// Terminate existing player(s).
								for (int i = 0; i < singleInstancePlayerTargets.length; i++) {
									singleInstancePlayerTargets[i].terminate();
								}

								// Wait for termination.
								synchronized (playerLaunchListener) {
									// Rechecks at least every 100 ms and whenever the listener
									// notifies. Interrupts are swallowed and the loop continues,
									// so only cancellation or an empty list ends it.
									while (playerLaunchListener
											.getSingleInstancePlayerDebugTargets().length > 0) {
										try {
											if (monitor.isCanceled()) {
												exception[0] = new CoreException(
														Status.CANCEL_STATUS);
												return Status.CANCEL_STATUS;
											}
											playerLaunchListener.wait(100);
										} catch (InterruptedException e) {
										}
									}
								}
							}
						}
					}

					try {
						if (FlexDebugPlugin.getDefault().getShowMessages()) {
							mgr.setPreference("$debug_messages", 1); // 1 == true //$NON-NLS-1$ 
						}

						if (FlexDebugPlugin.getDefault().getLongTimeouts()) {
							// Long timeouts set all three response timeouts to 999999999.
							// Otherwise only the context timeout is changed, to 5000.
							mgr.setPreference("$responsetimeout", 999999999); //$NON-NLS-1$
							mgr
									.setPreference("$contextresponsetimeout",	999999999); //$NON-NLS-1$
							mgr
									.setPreference("$getvarresponsetimeout", 999999999); //$NON-NLS-1$
						} else {
							mgr.setPreference("$contextresponsetimeout", 5000); //$NON-NLS-1$
						}

						if (forDebugging) {
							// Listening starts before the launch so the player can connect back;
							// startedListening ensures the finally block stops it.
							mgr.startListening();
							startedListening = true;
						}

						/*
						 * This listener is used by the session manager to report
						 * on the progress to the user.
						 */
						IProgress launchProgressCallback = new IProgress() {
							private boolean isFirstProgressNotification = true;
							private int previousPercentDone = 0;

							public void setProgress(int current, int total) {
								if (isFirstProgressNotification) {
									monitor
											.subTask(Messages
													.getString("FlexProcess.waitingForFlashPlayer")); //$NON-NLS-1$
									isFirstProgressNotification = false;
								}

								// Only the change is reported. For example, 30 of 120 gives 25, so
								// worked(25); a later 60 of 120 gives 50 and adds another 25.
								int percentDone = (current * 100) / total;
								if (percentDone != previousPercentDone) {
									monitor
											.worked(percentDone
													- previousPercentDone);
									previousPercentDone = percentDone;
								}

								// Stopping the listener breaks off the wait. The BindException and
								// IOException handlers below check isCanceled to turn such
								// failures into a cancel status.
								if (monitor.isCanceled()) {
									try {
										mgr.stopListening();
									} catch (IOException e) {
										// Ignore errors during cancel.
									}
								}
							}
						};
						if (launching) {
							monitor.subTask(url);
							session[0] = mgr.launch(url, apolloLaunchInfo, forDebugging,
									launchProgressCallback);
						} else {
							monitor
									.subTask(Messages
											.getString("FlexProcess.waitingForFlashPlayerToConnectToDebugger")); //$NON-NLS-1$
							// Waits for a player to connect to the listening session manager
							// instead of starting one.
							session[0] = mgr.accept(launchProgressCallback);
						}
						if (forDebugging) {
							// Only debugging sessions are bound.
							session[0].bind();
						}

					} finally {
						// Listening stops and the monitor closes whether the launch succeeded or
						// failed.
						if (startedListening) {
							try {
								mgr.stopListening();
							} catch (IOException e) {
								// Ignore errors while stopping.
							}
						}
						monitor.done();
					}
				} catch (BindException e) {
					// BindException, FileNotFoundException and SocketTimeoutException are
					// IOException subclasses, so they must be caught before the general
					// IOException handler.
					if (monitor.isCanceled()) {
						exception[0] = new CoreException(Status.CANCEL_STATUS);
					} else {
						exception[0] = new FlexDebugMessageException(
								Messages.getString("FlexProcess.3"), e); //$NON-NLS-1$
					}
				} catch (FileNotFoundException e) {
					exception[0] = new FlexDebugMessageException(
									MessageFormat.format(
											Messages.getString("FlexProcess.withFilename"), //$NON-NLS-1$
											e.getLocalizedMessage()), e);
				} catch (SocketTimeoutException e) {
					exception[0] = new FlexDebugMessageException(
									Messages.getString("FlexProcess.11"), e); //$NON-NLS-1$
				} catch (VersionException e) {
					exception[0] = new FlexDebugMessageException(
									Messages.getString("FlexProcess.9"), e); //$NON-NLS-1$
				} catch (CommandLineException e) {
					// Builds the error text, a blank line and a label, the command line with one
					// space after each word, then a second label and the command's output.
					String fNewline = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

					StringBuffer fullErrorMessage = new StringBuffer();
					fullErrorMessage.append(e.getLocalizedMessage());
					fullErrorMessage
							.append(new StringBuffer()
									.append(fNewline)
									.append(
											fNewline)
									.append(
											Messages.getString("FlexProcess.command")) //$NON-NLS-1$
									.append(fNewline).append(fNewline)
									.toString());
					String[] commandLine = e.getCommandLine();
					for (int i = 0; i < commandLine.length; i++) {
						String word = commandLine[i];
						// A word containing a space is quoted, for example C:\Program
						// Files\player.exe becomes "C:\Program Files\player.exe".
						if (word.indexOf(' ') != -1) {
							word = new StringBuffer().append('"').append(word)
									.append('"').toString();
						}
						fullErrorMessage.append(word);
						fullErrorMessage.append(" "); //$NON-NLS-1$
					}
					fullErrorMessage
							.append(new StringBuffer()
									.append(fNewline)
									.append(
											fNewline)
									.append(
											Messages.getString("FlexProcess.outputFromCommand")) //$NON-NLS-1$
									.append(fNewline).append(fNewline)
									.toString());

					fullErrorMessage.append(e.getCommandOutput());

					exception[0] = new FlexDebugMessageException(fullErrorMessage.toString(), e);
				} catch (IOException e) {
					if (monitor.isCanceled()) {
						exception[0] = new CoreException(Status.CANCEL_STATUS);
					} else {
						exception[0] = new CoreException(FlexDebugPlugin
								.createStatusError(e.getLocalizedMessage(), e));
					}
				}
				return status;
			} // end run()
		};// end Job

		// This rule conflicts with every other FlexLaunchSchedulingRule, so two launch jobs never
		// run at the same time.
		job.setRule(new FlexLaunchSchedulingRule());
		// A system job is not shown to the user.
		job.setSystem(true);
		job.schedule();
		try {
			// An interrupted join is ignored.
			job.join();
		} catch (InterruptedException e) {
		}

		// Rethrown on the caller's thread, since the Job cannot throw a checked exception.
		if (exception[0] != null) {
			throw exception[0];
		}

		return session[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Process#exitValue()
	 */
	public int exitValue() {
		// Per the Process contract, there is an exit value only after the target has terminated;
		// until then this throws.
		if (fFlexDebugTarget != null && fFlexDebugTarget.isTerminated()) {
			return 0;
		}
		throw new IllegalThreadStateException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Process#waitFor()
	 */
	public int waitFor() throws InterruptedException {
		// Polls every 25 ms until the constructor has assigned the target, then delegates the wait
		// to it.
		while (fFlexDebugTarget == null) {
			Thread.sleep(25);
		}
		return fFlexDebugTarget.waitFor();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Process#destroy()
	 */
	public void destroy() {
		// Does nothing when called before the target exists.
		if (fFlexDebugTarget != null) {
			fFlexDebugTarget.terminate();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Process#getErrorStream()
	 */
	public InputStream getErrorStream() {
		// This is the read end of the pipe the debug target writes error output into.
		return stderr.in;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Process#getInputStream()
	 */
	public InputStream getInputStream() {
		// This is the read end of the pipe the debug target writes standard output into.
		return stdout.in;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Process#getOutputStream()
	 */
	public OutputStream getOutputStream() {
		// Eclipse writes here; the debug target reads it from stdin.in.
		return stdin.out;
	}

}
