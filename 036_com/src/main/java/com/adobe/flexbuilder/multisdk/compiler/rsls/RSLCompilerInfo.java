/*
 * Holds one RSL entry: the swc path, index-matched arrays of RSL URLs and policy file URLs, the
 * application domain, and the force-load flag.
 */
package com.adobe.flexbuilder.multisdk.compiler.rsls;

public class RSLCompilerInfo
{
	public String swc;
	public String[] rslUrls;
	public String[] policyFileUrls;
	public String domain;
	public boolean shouldForceLoad;

	public RSLCompilerInfo(String swc, String[] rslUrls,
		String[] policyFileUrls, String domain, boolean shouldForceLoad)
	{
		this.swc = swc;
		this.rslUrls = rslUrls;
		this.policyFileUrls = policyFileUrls;
		this.domain = domain;
		this.shouldForceLoad = shouldForceLoad;
	}

}
