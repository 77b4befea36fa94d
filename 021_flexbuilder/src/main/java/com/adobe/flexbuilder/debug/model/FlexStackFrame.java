package com.adobe.flexbuilder.debug.model;

import flash.tools.debugger.Frame;
import flash.tools.debugger.Location;
import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.SourceFile;
import flash.tools.debugger.Variable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * A frame of a suspended thread's call stack. The thread rebinds it to the player's frame at the
 * same depth each time the stack is rebuilt; a frame bound to nothing is no longer valid. Its
 * variables are "this", the arguments, the locals and the head of the scope chain.
 */
public class FlexStackFrame extends FlexDebugElement implements IStackFrame
{
	private static final IVariable[] EMPTY_VARIABLES = new IVariable[0];

	private final FlexThread fThread;

	/** The player's frame, or null once the frame no longer exists. */
	private Frame fFrame;

	/** Depth from the bottom of the stack (the outermost frame is 0). */
	private int fDepth;

	private int fStackSize;

	/** Variables built for the current binding, or null until asked for. */
	private IVariable[] fVariables;

	public FlexStackFrame(FlexThread thread, Frame frame, int depth, int stackSize)
	{
		super(thread.getFlexDebugTarget());
		fThread = thread;
		fFrame = frame;
		fDepth = depth;
		fStackSize = stackSize;
	}

	/**
	 * Binds this frame to the player's frame at the given depth. A null frame invalidates it. A
	 * frame still running the same function is kept, so the views keep their state; otherwise a new
	 * stack frame takes its place and this one becomes invalid.
	 */
	public FlexStackFrame bind(Frame frame, int depth, int stackSize)
	{
		synchronized (getLock())
		{
			if (frame == null)
			{
				fFrame = null;
				fVariables = null;
				return this;
			}
			if (fFrame != null && sameFunction(fFrame, frame))
			{
				fFrame = frame;
				fDepth = depth;
				fStackSize = stackSize;
				fVariables = null;
				synchronizeState();
				return this;
			}
			fFrame = null;
			fVariables = null;
			return new FlexStackFrame(fThread, frame, depth, stackSize);
		}
	}

	private static boolean sameFunction(Frame a, Frame b)
	{
		String sigA = a.getCallSignature();
		String sigB = b.getCallSignature();
		return sigA != null && sigA.equals(sigB);
	}

	/**
	 * The stack frame that an object of the variables view belongs to: the frame itself, the frame
	 * of a variable, or whatever the object adapts to.
	 */
	public static FlexStackFrame forObject(Object object)
	{
		if (object instanceof FlexStackFrame)
			return (FlexStackFrame) object;
		if (object instanceof FlexVariable)
			return ((FlexVariable) object).getParentFrame();
		if (object instanceof IAdaptable)
			return ((IAdaptable) object).getAdapter(FlexStackFrame.class);
		return null;
	}

	public boolean isValid()
	{
		return fFrame != null;
	}

	/** 0 for the top (innermost) frame. */
	public int getIndexFromTop()
	{
		return fStackSize - 1 - fDepth;
	}

	private Frame getFrame() throws DebugElementNoLongerExistsException
	{
		Frame frame = fFrame;
		if (frame == null)
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		return frame;
	}

	private Session getSession() throws DebugElementNoLongerExistsException
	{
		return getFlexDebugTarget().getSession();
	}

	public Variable getRawThis() throws DebugElementNoLongerExistsException
	{
		try
		{
			return getFrame().getThis(getSession());
		}
		catch (NoResponseException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		}
		catch (NotSuspendedException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		}
		catch (NotConnectedException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.SESSION);
		}
	}

	public Variable[] getRawArguments() throws DebugElementNoLongerExistsException
	{
		try
		{
			return getFrame().getArguments(getSession());
		}
		catch (NoResponseException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		}
		catch (NotSuspendedException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		}
		catch (NotConnectedException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.SESSION);
		}
	}

	public Variable[] getRawLocals() throws DebugElementNoLongerExistsException
	{
		try
		{
			return getFrame().getLocals(getSession());
		}
		catch (NoResponseException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		}
		catch (NotSuspendedException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		}
		catch (NotConnectedException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.SESSION);
		}
	}

	/** The entries of the scope chain, innermost first. */
	public Variable[] getRawScopeChain() throws DebugElementNoLongerExistsException
	{
		try
		{
			return getFrame().getScopeChain(getSession());
		}
		catch (NoResponseException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		}
		catch (NotSuspendedException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.FRAME);
		}
		catch (NotConnectedException e)
		{
			throw new DebugElementNoLongerExistsException(DebugElementNoLongerExistsException.SESSION);
		}
	}

	/** The head of the scope chain: one variable whose members are the chain's entries. */
	public Variable getRawScopeChainHead() throws DebugElementNoLongerExistsException
	{
		getFrame();
		return new ScopeChainVariable(this);
	}

	public Variable getRawArgument(String name) throws DebugElementNoLongerExistsException
	{
		return findByName(getRawArguments(), name);
	}

	public Variable getRawLocal(String name) throws DebugElementNoLongerExistsException
	{
		return findByName(getRawLocals(), name);
	}

	private static Variable findByName(Variable[] vars, String name)
	{
		if (vars != null)
		{
			for (Variable v : vars)
			{
				if (v.getName().equals(name))
					return v;
			}
		}
		return null;
	}

	/** The "this" variable, or null for a frame without one. */
	public FlexVariable getThis()
	{
		for (IVariable v : getVariables())
		{
			if (v instanceof FlexThisVariable)
				return (FlexVariable) v;
		}
		return null;
	}

	/** The entries of the scope chain as variables, innermost first; none once the frame is gone. */
	public FlexVariable[] getScopeChain()
	{
		for (IVariable v : getVariables())
		{
			if (v instanceof FlexScopeChainVariable)
			{
				IVariable[] entries;
				try
				{
					entries = ((FlexScopeChainVariable) v).getValue().getVariables();
				}
				catch (DebugException e)
				{
					return new FlexVariable[0];
				}
				List<FlexVariable> chain = new ArrayList<FlexVariable>(entries.length);
				for (IVariable entry : entries)
				{
					if (entry instanceof FlexVariable)
						chain.add((FlexVariable) entry);
				}
				return chain.toArray(new FlexVariable[chain.size()]);
			}
		}
		return new FlexVariable[0];
	}

	/** The source file the frame is in, or null when the player reports none. */
	private SourceFile getSourceFile()
	{
		Frame frame = fFrame;
		if (frame == null)
			return null;
		Location location = frame.getLocation();
		return location != null ? location.getFile() : null;
	}

	/** The path the player reports for the frame's source file, or null. */
	public IPath getFullPath()
	{
		SourceFile file = getSourceFile();
		if (file == null || file.getFullPath() == null)
			return null;
		return new Path(file.getFullPath());
	}

	/**
	 * The source file as package path and file name ("com/acme/Main.as"), or null for a frame
	 * without source (a native method).
	 */
	public String getPackageAndFilename()
	{
		SourceFile file = getSourceFile();
		if (file == null)
			return null;
		String pkg = file.getPackageName();
		if (pkg == null || pkg.length() == 0)
			return file.getName();
		return pkg.replace('.', '/').replace('\\', '/') + '/' + file.getName();
	}

	public IThread getThread()
	{
		return fThread;
	}

	/** "this", the arguments, the locals and the scope chain; none once the frame is gone. */
	public IVariable[] getVariables()
	{
		synchronized (getLock())
		{
			if (fFrame == null)
				return EMPTY_VARIABLES;
			if (fVariables == null)
			{
				try
				{
					fVariables = buildVariables();
				}
				catch (DebugElementNoLongerExistsException e)
				{
					return EMPTY_VARIABLES;
				}
			}
			return fVariables;
		}
	}

	private IVariable[] buildVariables() throws DebugElementNoLongerExistsException
	{
		FlexDebugTarget target = getFlexDebugTarget();
		List<IVariable> vars = new ArrayList<IVariable>();
		Variable self = getRawThis();
		if (self != null)
			vars.add(new FlexThisVariable(target, this, self));
		for (Variable arg : getRawArguments())
			vars.add(new FlexArgumentVariable(target, this, arg, arg.getName()));
		for (Variable local : getRawLocals())
			vars.add(new FlexLocalVariable(target, this, local, local.getName()));
		Variable head = getRawScopeChainHead();
		if (getRawScopeChain().length > 0)
			vars.add(new FlexScopeChainVariable(target, this, head, head.getName()));
		return vars.toArray(new IVariable[vars.size()]);
	}

	public boolean hasVariables() throws DebugException
	{
		return getVariables().length > 0;
	}

	public int getLineNumber()
	{
		Frame frame = fFrame;
		if (frame == null || frame.getLocation() == null)
			return -1;
		return frame.getLocation().getLine();
	}

	public int getCharStart()
	{
		return -1;
	}

	public int getCharEnd()
	{
		return -1;
	}

	/** "function [file:line]", or the function alone for a frame without source. */
	public String getName()
	{
		Frame frame = fFrame;
		if (frame == null)
			return ""; //$NON-NLS-1$
		String function = frame.getCallSignature();
		SourceFile file = getSourceFile();
		if (file == null)
			return function;
		return function + " [" + file.getName() + ":" + getLineNumber() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public IRegisterGroup[] getRegisterGroups()
	{
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups()
	{
		return false;
	}

	/** Tells the views that the frame's content changed (for example after a getter ran). */
	@Override
	public void fireChangeEvent(int detail)
	{
		fVariables = null;
		super.fireChangeEvent(detail);
	}

	public boolean canStepInto()
	{
		return fThread.canStepInto();
	}

	public boolean canStepOver()
	{
		return fThread.canStepOver();
	}

	public boolean canStepReturn()
	{
		return fThread.canStepReturn();
	}

	public boolean isStepping()
	{
		return fThread.isStepping();
	}

	public void stepInto() throws DebugException
	{
		fThread.stepInto();
	}

	public void stepOver() throws DebugException
	{
		fThread.stepOver();
	}

	public void stepReturn() throws DebugException
	{
		fThread.stepReturn();
	}

	public boolean canResume()
	{
		return fThread.canResume();
	}

	public boolean canSuspend()
	{
		return fThread.canSuspend();
	}

	public boolean isSuspended()
	{
		return fThread.isSuspended();
	}

	public void resume() throws DebugException
	{
		fThread.resume();
	}

	public void suspend() throws DebugException
	{
		fThread.suspend();
	}

	public boolean canTerminate()
	{
		return fThread.canTerminate();
	}

	public boolean isTerminated()
	{
		return fThread.isTerminated();
	}

	public void terminate() throws DebugException
	{
		fThread.terminate();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter)
	{
		if (adapter == FlexStackFrame.class || adapter == IStackFrame.class || adapter == IDebugElement.class)
			return adapter.cast(this);
		return super.getAdapter(adapter);
	}
}
