package com.ixvodex.std;

import javax.swing.JPanel;

/**
 * A plug-in written by the library's caller, hosted in its own window
 * (<code>QDUtil.runStandalonePlugIn</code>) or as an applet (<code>QDPluginApplet</code>).
 */
public interface IQDPlugIn
{
	/**
	 * Builds the plug-in's user interface.
	 *
	 * @param context The hosting context, which gives the connection manager
	 * @return The panel the host shows
	 */
	public JPanel getTopPanel( IQDPluginContext context );

	/**
	 * Called once the host shows the plug-in.
	 */
	public void starting();

	/**
	 * Called when the host closes, before its instruments are disconnected.
	 */
	public void closing();
}
