package com.adobe.flexbuilder.debug.reversedebug;

import com.adobe.flexbuilder.debug.model.FlexStackFrame;

import java.util.ArrayList;

import org.eclipse.debug.core.model.IStackFrame;

/**
 * Thread side of reverse debugging: holds the recorded stack snapshots, the active frame and the
 * current reverse position, and answers "why" queries against them.
 */
public interface IReverseDebugThread {

  /**
   * Called when first indicating to the FDB that we are about to enter
   * the reverse debugging mode.
   *
   */
  void setReverse(boolean isReverse) ;

  /**
   * Only the name is given here; no behaviour for this call is shown, so check implementations
   * before relying on its result.
   */
  boolean forwardReverse();

  /**
   * Set active stackframe by other object, such as Watch expressions Virtual variables.
   * @param activeFrame
   */
  void setActiveFrame(FlexStackFrame activeFrame);

  /**
   * Sets our old frames to be the result of a reverse debugging operation that
   * is either an enableReverseDebugging or a reverseResume
   *
   */
  void setOldFrames(ArrayList<IStackFrame[]> oldFrames);

  /**
   * Notifies the reverse debugging views (i.e. the history view) that
   * we have changed our reverse debugging frames index, by asking the
   * debugger imp to redraw itself
   *
   */
  void notifyReversePos();

  /**
   * Helper functions for a reverse debugging breakpoint at the exact reverse debugging
   * position specified by when, an absolute position indicating the lifetime of the
   * reverse debugging operation that we are querying.
   *
   * @return an empty why result on failure, a why result with position information on
   * success.
   */
  IFlexWhyResult getWhy(String when);

  /**
   * Helper functions for a reverse debugging breakpoint at the current
   * reverse debugging position.
   *
   * @return an empty why result on failure, a why result with position information on
   * success.
   */
  IFlexWhyResult getWhyHere();

  /*
   * Stack navigation 
   */

  /**
   * Adds a stack trace
   * @param frames
   */
  public void addStackFrames(IStackFrame[] frames);

/**
 * Return the why call for a particular IStackFrame
 * @param frame
 */
  public IFlexWhyResult getStackWhy(IStackFrame frame);

  /**
   * Return the why call in string form for a particular stack frame
   * @param frame
   */
  public String getStackWhyName(IStackFrame frame);

}
