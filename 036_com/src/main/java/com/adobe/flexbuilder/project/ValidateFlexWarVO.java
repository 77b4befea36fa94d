package com.adobe.flexbuilder.project;

/**
 * What {@link FlexProjectManager#validateFlexWarFile} found in a flex.war archive: whether it is a
 * usable data services web application and which of its parts it holds.
 */
public class ValidateFlexWarVO
{
	/**
	 * All flags start false, so a fresh instance reports an invalid archive holding none of the
	 * parts until the validator sets them.
	 */
	private boolean valid;
	private boolean hasFds;
	private boolean hasPlayerFds;
	private boolean hasAirFds;
	private boolean hasWebTierCompiler;
	private boolean hasMessageBroker;

	public boolean isValid()
	{
		return valid;
	}

	/**
	 * Set on its own; nothing here ties it to the has flags.
	 */
	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	public boolean hasFds()
	{
		return hasFds;
	}

	public void setHasFds(boolean hasFds)
	{
		this.hasFds = hasFds;
	}

	public boolean hasPlayerFds()
	{
		return hasPlayerFds;
	}

	public void setHasPlayerFds(boolean hasPlayerFds)
	{
		this.hasPlayerFds = hasPlayerFds;
	}

	public boolean hasAirFds()
	{
		return hasAirFds;
	}

	public void setHasAirFds(boolean hasAirFds)
	{
		this.hasAirFds = hasAirFds;
	}

	public boolean hasWebTierCompiler()
	{
		return hasWebTierCompiler;
	}

	public void setHasWebTierCompiler(boolean hasWebTierCompiler)
	{
		this.hasWebTierCompiler = hasWebTierCompiler;
	}

	public boolean hasMessageBroker()
	{
		return hasMessageBroker;
	}

	public void setHasMessageBroker(boolean hasMessageBroker)
	{
		this.hasMessageBroker = hasMessageBroker;
	}
}
