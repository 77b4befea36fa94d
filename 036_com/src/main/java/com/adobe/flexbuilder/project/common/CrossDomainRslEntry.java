package com.adobe.flexbuilder.project.common;

public class CrossDomainRslEntry
{
	private String rslUrl;
	private String policyFileUrl;
	private boolean autoExtract;
	
	public CrossDomainRslEntry( String rslUrl, String policyFileUrl, boolean autoExtract )
	{
		if( rslUrl == null )
			throw new NullPointerException();
		
		// Null rslUrl is rejected up front so equals and hashCode can dereference it without
		// checks.
		this.rslUrl = new String( rslUrl );
		// A null policy file URL is stored as "", so entries built with null and "" compare equal.
		this.policyFileUrl = policyFileUrl == null ? "" : new String( policyFileUrl ); 
		this.autoExtract = autoExtract;
	}
	
	/**
	 * @return true if swf in cross domain rsl should be extracted before adding to application domain.
	 */
	public boolean getAutoExtractSwf()
	{
		return this.autoExtract;
	}
	
	/**
	 * @return the location of the policy file
	 */
	public String getPolicyFileUrl()
	{
		return this.policyFileUrl == null ? "" : this.policyFileUrl;
	}
	
	/**
	 * @return the url of the rsl
	 */
	public String getRslUrl()
	{
		return this.rslUrl;
	}
	
	/**
	 * Compares all three fields; must stay consistent with hashCode, which hashes the same three.
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		if((obj instanceof CrossDomainRslEntry) == false)
			return false;
		
		CrossDomainRslEntry cdObj = (CrossDomainRslEntry)obj;
		
		// check auto extract flag
		if(this.getAutoExtractSwf() != cdObj.getAutoExtractSwf())
			return false;
		
		// check policy file
		if(!this.getPolicyFileUrl().equals(cdObj.getPolicyFileUrl()))
			return false;
		
		// check rsl url
		return this.getRslUrl().equals(cdObj.getRslUrl());
	}
	
	public int hashCode()
	{
		// Example: for flag true the last step adds 1, for false 0, after two 37x multiply-and-add
		// rounds starting at 17.
		int hashcode = 17;
		hashcode = 37 * hashcode + this.getRslUrl().hashCode();
		hashcode = 37 * hashcode + this.getPolicyFileUrl().hashCode();
		hashcode = 37 * hashcode + ((this.getAutoExtractSwf()) ? 1 : 0);
		return hashcode;
	}
}
