/*
 * Holds four strings read from the cyoz XML resource: service, auth value, app name and a host
 * list that may be comma-separated; they never change after construction.
 */
package com.norrifen.mobile;

public class LogAuth {
	private String svc		= null;
	private String auth		= null;
	private String name		= null;
	private String host		= null;
	public LogAuth(String svc,String auth,String name,String host)
	{
		this.svc	= svc;
		this.auth	= auth;
		this.name	= name;
		this.host	= host;
	}
	public String svc()
	{
		return svc;
	}
	public String auth()
	{
		return auth;
	}
	public String name()
	{
		return name;
	}
	public String host()
	{
		return host;
	}
}
