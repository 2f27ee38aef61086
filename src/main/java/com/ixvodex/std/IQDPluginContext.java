package com.ixvodex.std;

/**
 * Lets a plug-in find its connection manager and tell applet hosting from standalone hosting.
 */
public interface IQDPluginContext
{
 /**
  * Returns the standard <code>ConnectionManager</code>.
  * <p>
  * This object will hold and keep track of all the instruments connected to the User Container or
  * Applet specified by the plug in.
  *
  * @return
  * 		The <code>IConnectionManager</code> specific to the context the plug in is running on.
  */
	public IConnectionManager getConnectionManager();

	/**
	 * Identifies the current context
	 * @return <code>true</code> if the plug in is running on an applet, <code>false</code> otherwise.
	 */
	public boolean isApplet();
}
