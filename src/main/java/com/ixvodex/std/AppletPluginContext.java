/*
 * Gives plug-ins running inside an applet one connection manager, built from the applet at
 * construction, and reports the context as an applet.
 */
package com.ixvodex.std;

import javax.swing.JApplet;

// Context used when running in an applet container
//
class AppletPluginContext implements IQDPluginContext
{
    private StdConnectionManager m_conMangr;

    public AppletPluginContext(JApplet parent)
    {
        m_conMangr = new StdConnectionManager(parent);
    }

    public IConnectionManager getConnectionManager()
    {
        return m_conMangr;
    }

    public boolean isApplet()
    {
        return true;
    }
}
