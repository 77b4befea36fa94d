package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.Frame;
import flash.tools.debugger.Isolate;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.Session;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDisconnect;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

/**
 * Represents a thread in a debug model element hierarchy.
 * 
 * 
 */
public class FlexThread extends FlexDebugElement implements IThread,
		IDisconnect {
	private static IBreakpoint[] EMPTY_BREAKPOINT_LIST = new IBreakpoint[0];
	private static final IStackFrame[] EMPTY_STACK = new IStackFrame[0];

	/**
	 * The breakpoints causing this suspension
	 */
	private IBreakpoint[] fBreakpoints;

	/**
	 * Whether stepping (for better or for worse)
	 */
	private boolean fStepping = false;

	/**
	 * The current stack frames in this thread. Each stack frame is responsible
	 * for maintaining its own list of variables.
	 */
	private IStackFrame[] fStackframes = EMPTY_STACK;

	private Isolate fIsolate = null;

	/**
	 * Constructor for FlexThread.
	 */
	public FlexThread(FlexDebugTarget target, Isolate isolate) {
		super(target);
		fIsolate = isolate;
	}

	public Isolate getIsolate() {
		return fIsolate;
	}

	public boolean isSessionSuspended() {
		// Isolate id 1 is the main isolate; other isolates ask the target about their own worker
		// session.
		if (fIsolate != null && fIsolate.getId() != 1) {
			return getFlexDebugTarget().isIsolateSessionSuspended(
					fIsolate.getId());
		} else {
			return getFlexDebugTarget().isSessionSuspended();
		}
	}

	/**
	 * Rebuilds the stack frames based on the frames that the Flash player
	 * reports. If these differ in size, rebuild the stack frames.
	 * 
	 * @see org.eclipse.debug.core.model.IThread#getStackFrames()
	 */
	public IStackFrame[] getStackFrames() {

		synchronized (getLock()) {

			// isolate id 1 is the main isolate
			int isolateId = fIsolate != null ? fIsolate.getId()
					: 1;

			boolean suspended = isSessionSuspended();
			if (!suspended) {
				return EMPTY_STACK;
			}

			// when connecting as worker session, getCurrentFrame() is
			// called on the dummy shared session. this code shortcuts
			// without asserting because we really shouldn't bother here
			if (getFlexDebugTarget().isDummy()) {
				return EMPTY_STACK;
			}

			// Frames are rebuilt only when the state is out of date; otherwise the cached array is
			// returned.
			if (!isStateSynchronized()) {

				// Our VM state is not synchronized, so update.
				synchronizeState();

				// Get Flash's frames and compare.
				try {
					Session session = getFlexDebugTarget().getSession();
					assert session != null;
					Frame[] frames = session
							.getWorkerSession(isolateId).getFrames();
					int oldSize = fStackframes != null ? fStackframes.length : 0;
					int newSize = frames.length;

					if (fIsolate != null) {
						// sanity check. check the top stack frame's isolate
						// id and make sure it matches the isolate we're
						// associated with
						if (frames.length > 0) {
							// Frames that belong to another isolate give an empty stack rather
							// than a wrong one.
							if (frames[0].getIsolateId() != fIsolate.getId()) {
								assert (false);
								fStackframes = EMPTY_STACK;
								return fStackframes;
							}
						}
					}

					List<IStackFrame> newStackFrames = new ArrayList<IStackFrame>(newSize);
					if (fStackframes != null) {
						for (int i = 0; i < fStackframes.length; i++) {
							newStackFrames.add(fStackframes[i]);
						}
					}

					// Remove frames that no longer exist, and invalidate
					// them.
					for (int i = (oldSize - newSize); i > 0; i--) {
						FlexStackFrame invalid = (FlexStackFrame) newStackFrames
								.remove(0);
						invalid.bind(null, -1, 0);
					}

					// At this point, the size of stackFrames equals the number
					// of oldFrames on top.
					// Prepend new stack frames so that it equals the number of
					// new frames.
					int numToPrepend = newSize - oldSize;
					// When the stack grows, new frames are inserted at the top; for old 2, new 5,
					// frames[2], frames[1], frames[0] are added with depths 2, 3 and 4.
					for (int i = numToPrepend, depth = oldSize; i > 0; i--) {
						newStackFrames.add(0, new FlexStackFrame(this,
								frames[i - 1], depth, newSize));
						depth++;
					}

					// Rebind the frames that exist in both the old and the
					// new stack.
					int numToRebind = Math.min(newSize, oldSize);
					// Remaining old frames are rebound from the bottom up, so frames[newSize - 1]
					// gets depth 0; bind may return a replacement object, which takes the old
					// slot.
					int offset = newSize - 1;
					for (int i = 0; i < numToRebind; i++) {
						FlexStackFrame oldFrame = (FlexStackFrame) newStackFrames
								.get(offset);
						Frame frame = frames[offset];

						FlexStackFrame newFrame = null;
						newFrame = oldFrame.bind(frame, i, newSize);

						if (newFrame != oldFrame) {
							newStackFrames.set(offset, newFrame);
						}
						offset--;
					}

					fStackframes = newStackFrames
							.toArray(new IStackFrame[newStackFrames.size()]);
				} catch (DebugElementNoLongerExistsException e) {
				} catch (NotConnectedException e) {
				}

				// On a lost connection or stale element the previous frames stay; null only ever
				// becomes the empty stack.
				if (fStackframes == null) {
					fStackframes = EMPTY_STACK;
				}
			}

			return fStackframes;
		}
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#hasStackFrames()
	 */
	public boolean hasStackFrames() throws DebugException {
		return isSuspended();
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getPriority()
	 */
	public int getPriority() throws DebugException {
		return 0;
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getTopStackFrame()
	 */
	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] frames = getStackFrames();
		if (frames.length > 0) {
			return frames[0];
		}
		return null;
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getName()
	 */
	public String getName() {
		if (fIsolate != null && fIsolate.getId() != 1) {
			// Worker numbers shown to the user start at 1, so isolate 2 is shown as worker 1.
			return new StringBuilder(String.valueOf(Messages.getString("FlexThread.nameOfWorkerShownInDebugView"))).append(" " + (fIsolate.getId() - 1)).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Messages.getString("FlexThread.nameOfThreadShownInDebugView"); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.debug.core.model.IThread#getBreakpoints()
	 */
	public IBreakpoint[] getBreakpoints() {
		if (fBreakpoints == null) {
			return EMPTY_BREAKPOINT_LIST;
		}
		return fBreakpoints;
	}

	/**
	 * Sets the breakpoints causing this thread to suspend.
	 * 
	 * @param breakpoints
	 *            breakpoints causing this thread to suspend
	 */
	public void setBreakpoints(IBreakpoint[] breakpoints) {
		fBreakpoints = breakpoints;
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#canResume()
	 */
	public boolean canResume() {
		if (!getDebugTarget().isTerminated() && isSuspended()) {
			return true;
		}
		return false;
	}

	public boolean canSuspend() {
		if (!getDebugTarget().isTerminated() && !isSuspended()) {
			return true;
		}

		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#isSuspended()
	 */
	public boolean isSuspended() {

		if (fIsolate != null && fIsolate.getId() != 1) {
			return ((FlexDebugTarget) getDebugTarget()).isIsolateSuspended(fIsolate.getId());
		}

		return getDebugTarget().isSuspended();
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#resume()
	 */
	public void resume() throws DebugException {
		((FlexDebugTarget) getDebugTarget()).resume(this);
	}

	/**
	 * @see org.eclipse.debug.core.model.ISuspendResume#suspend()
	 */
	public void suspend() throws DebugException {
		((FlexDebugTarget) getDebugTarget()).suspend(this);
	}

	/**
	 * @see org.eclipse.debug.core.model.IStep#canStepInto()
	 */
	public boolean canStepInto() {
		return isSuspended();
	}

	/**
	 * @see org.eclipse.debug.core.model.IStep#canStepOver()
	 */
	public boolean canStepOver() {
		return isSuspended();
	}

	/**
	 * @see org.eclipse.debug.core.model.IStep#canStepReturn()
	 */
	public boolean canStepReturn() {

		// a caller frame is needed to return to.
		if (isSuspended() && getStackFrames().length > 1) {
			return true;
		}

		return false;
	}

	/**
	 * @see org.eclipse.debug.core.model.IStep#isStepping()
	 */
	public boolean isStepping() {
		return fStepping;
	}

	/**
	 * @see org.eclipse.debug.core.model.IStep#stepInto()
	 */
	public void stepInto() throws DebugException {
		getFlexDebugTarget().stepInto(this);
	}

	/**
	 * @see org.eclipse.debug.core.model.IStep#stepOver()
	 */
	public void stepOver() throws DebugException {
		getFlexDebugTarget().stepOver(this);
	}

	/**
	 * @see org.eclipse.debug.core.model.IStep#stepReturn()
	 */
	public void stepReturn() throws DebugException {
		getFlexDebugTarget().stepReturn(this);
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#canTerminate()
	 */
	public boolean canTerminate() {
		return getDebugTarget().canTerminate();
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#isTerminated()
	 */
	public boolean isTerminated() {
		return getDebugTarget().isTerminated();
	}

	/**
	 * @see org.eclipse.debug.core.model.ITerminate#terminate()
	 */
	public void terminate() throws DebugException {
		getDebugTarget().terminate();
	}

	/**
	 * Called to note whether stepping is occurring.
	 */
	protected void setStepping(boolean stepping) {
		fStepping = stepping;
	}

	/** start IDisconnect methods */
	public boolean canDisconnect() {
		return getFlexDebugTarget().canDisconnect();
	}

	public void disconnect() {
		getFlexDebugTarget().disconnect();
	}

	public boolean isDisconnected() {
		return getFlexDebugTarget().isDisconnected();
	}
	/** end IDisconnect methods */

}
