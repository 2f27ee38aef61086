package com.ixvodex.std;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * Keeps one RemoteInstrument per host name and reuses it, so repeat requests for a host share one
 * connection.
 */
public class StdConnectionManager implements IConnectionManager
{
	private Component m_uiParentComponent;
	private List<RemoteInstrument> m_instrList = new ArrayList<RemoteInstrument>();

	public StdConnectionManager(Component parent)
	{
		m_uiParentComponent = parent;
	}

/**
* Returns the number of instruments currently managed
*/
	public int getInstrumentCount ()
	{
		// Unsynchronized, so the count can change before a following getInstrument(int) call.
		return m_instrList.size();
	}

/**
* Returns the indexed instrument
* @param index Instrument index, based on zero
* @see getInstrumentCount
*/
	public synchronized RemoteInstrument getInstrument (int index)
	{
		// An index out of range gives null instead of an exception.
		return (index >= 0 && index < m_instrList.size()) ? m_instrList.get(index) : null;
	}

/**
* Searches for the instrument with a connection that is identified by
* the specified host id.
* @param id Host name of the instrument, compared with the connection name ignoring case
* @see getInstrument(int index)
* @returns The matching instrument or <code>null</code>
*/
	public synchronized RemoteInstrument getInstrument (String id)
	{
		RemoteInstrument instr = null;
		for (RemoteInstrument instrument : m_instrList)
		{
			if (instrument.getConnection() != null)
			{
				// A null id would throw here, because compareToIgnoreCase dereferences it.
				if (instrument.getConnection().getName().compareToIgnoreCase(id) == 0)
				{
					instr = instrument;
					break;
				}
			}
		}
		return instr;
	}

/**
* Saves the remote instrument in the internal list
*/
	public synchronized boolean addInstrument(RemoteInstrument instrument)
	{
		// Duplicates are skipped, but true is returned either way.
		if (!m_instrList.contains(instrument))
			m_instrList.add(instrument);
		return true;
	}

/**
* Creates and returns a new instrument connection.  This method assumes a networked
* environment and uses the IP address of the instrument/server application as the
* IP address of the instrument.
*/
	public synchronized RemoteInstrument newConnection()
	{
		String ip = "";

	// Applets use their code base as the instrument IP address
	//
		if (m_instrList.size() == 0)
			ip = getAppletServerIP();
		return connectTo(ip);
	}

	private String getAppletServerIP()
	{
		String ip = "";
		JApplet applet;

		// The parent may be the applet itself or any component nested inside it.
		if (m_uiParentComponent instanceof JApplet)
			applet = (JApplet) m_uiParentComponent;
		else
			applet = (JApplet)SwingUtilities.getAncestorOfClass (JApplet.class, m_uiParentComponent);
		if (applet != null)
		{
			try	{
				ip = applet.getCodeBase().getHost();
			}
			catch (NullPointerException e) { ip = ""; }
		}
		return ip;
	}

	private RemoteInstrument connectTo (String ip)
	{
		RemoteInstrument instr = null;

		// An empty address means none came from the applet, so the user is asked for one.
		if (ip.length() == 0)
			ip = QDUtil.getInstrumentIP (m_uiParentComponent);
		instr = getInstrument (ip); // check for an existing channel
		if (instr == null)
		{
			SocketConnection conn = new SocketConnection (ip);

	// create the new instrument object
	//
			instr = new RemoteInstrument (conn, null);
			// Added straight to the list, so a host returned by getInstrument(String) later yields
			// this same object.
			m_instrList.add (instr);
		}
		return instr;
	}

/**
* Returns and connects the instrument associated with the host address used to load
* the applet.  If no such host address is found or a connection cannot be made,
* a null instrument is returned
*/
	public synchronized RemoteInstrument getAppletInstrument()
	{
		RemoteInstrument instr;
		String ip = getAppletServerIP();

		if (ip.length() == 0)
			instr = null;
		else
		{
			instr = connectTo (ip);
			// Only a failed connect gives null here; an instrument already connected is returned
			// as it is.
			if ((instr != null) && !instr.isConnected())
			{
				try	{
					instr.connect(); }
				catch (InstrumentException ex)
				{
					instr = null;
				}
			}
		}
		return instr;
	}

	/**
	 * Reuses the first managed instrument or makes one, then connects it; returns null when
	 * connecting fails.
	 */
	public synchronized RemoteInstrument getDefaultInstrument()
	{
		RemoteInstrument instr = null;

		if (getInstrumentCount() == 0)
			instr = newConnection();
		else
			instr = getInstrument (0);
	
		// newConnection() never returns null, so instr is always set at this point.
		if (!instr.isConnected())
		{
			try	{
				instr.connect(); }
			catch (InstrumentException ex)
			{
				instr = null;
			}
		}
		return instr;
	}

/**
* Disconnects and removes all managed instruments.
*/
	public synchronized void removeAllInstruments()
	{
		for (RemoteInstrument instrument : m_instrList)
			instrument.disconnect();
		// Every instrument is disconnected before the list is emptied, so none stays open without
		// an owner.
		m_instrList.clear();
	}
}
