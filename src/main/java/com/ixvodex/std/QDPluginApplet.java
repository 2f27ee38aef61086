package com.ixvodex.std;

import javax.swing.JApplet;

//****************************************************************************************
// Standard Applet to launch plug-ins
//****************************************************************************************
//
//    For most cases your class definition will look something like this:
//
//    public class MyPlugin extends QDPluginApplet {
//      public MyPlugin () {
//        super(new MyPlugInSpecificClass());
//      }
//    }
//
//****************************************************************************************
public class QDPluginApplet extends JApplet
{
	private static final long serialVersionUID = 1L;
	protected IQDPlugIn m_plugin;
	protected AppletPluginContext m_context;

	/**
	 * Subclasses pass their plug-in here; the context is made now so init can hand it to
	 * getTopPanel.
	 */
	public QDPluginApplet(IQDPlugIn plugin)
	{
		super();
		m_plugin = plugin;
		m_context = new AppletPluginContext(this);
	}

	@Override public void init()
	{
		super.init();
		// The plug-in builds its UI only once the applet is initialised.
		getContentPane().add(m_plugin.getTopPanel(m_context));
	}

	@Override public void start()
	{
		super.start();
		m_plugin.starting();
	}

	@Override public void stop()
	{
		// The plug-in is told first so it can still use its instruments before they are
		// disconnected.
		m_plugin.closing();
		super.stop();
		// Close all open instruments
		for ( int i = 0; i < m_context.getConnectionManager().getInstrumentCount(); i++ )
		{
			// Disconnecting does not remove instruments, so the count stays steady during this
			// loop.
			m_context.getConnectionManager().getInstrument(i).disconnect();
		}
	}
}
