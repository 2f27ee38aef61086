package com.ixvodex.std;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Implementation of the <code>IRemoteConnection</code> interface using a
 * <code>Socket</code> object for the underlying communications channel.
 * Two TCP ports are defined for instruments, port 6500 for
 * commands and queries/responses and port 40000 for asynchronous log and
 * event messages.  Peer <code>SocketConnection</code> objects can be easily
 * created using the <code>getAlternateChannel()</code> method.
 */
public class SocketConnection implements IRemoteConnection
{
	/**
	 * Commands, queries and their responses use this port; the single-argument constructor always
	 * selects it.
	 */
	public final static int CMD_PORT_NUM = 6500;
	/**
	 * Asynchronous log and event messages arrive on this port, separate from the command channel.
	 */
	public final static int LOG_PORT_NUM = 40000;

	private String  m_host;
	private boolean m_isConnected;
	private int     m_portNumber;
	private String  m_errorMessage;
	/**
	 * Starts as an unconnected socket so disconnect() can close it before any connect() call.
	 */
	private Socket  m_socket = new Socket();
	
/**
 * Constructs a default instrument connection using the command port.
 * @param hostName host name or IP of the instrument
 */
	public SocketConnection (String hostName)
	{
		m_host = hostName;
		m_isConnected = false;
		m_portNumber = CMD_PORT_NUM;
		m_errorMessage = "";
	}

/**
 * Constructs an instrument connection using a specific port
 */
	public SocketConnection (final String hostName, int port)
	{
		m_host = hostName;
		m_isConnected = false;
		m_portNumber = port;
		m_errorMessage = "";
	}
	
/**
 * Returns the assigned host name of this instrument
 */
	public String getName() { return m_host; }

/**
 * Returns <code>false</code> since echoing is not used on this connection type.
 */
	public boolean isEchoing ()
	{
		return false;
	}

/**
 * Defines the response terminator string for instruments
 * @return &lt;CR&gt;&lt;LF&gt;;
 */
	public String getEndOfResponse ()
	{
		// Responses end with a carriage return, line feed and then a semicolon, so readers must
		// match all three characters.
		return "\r\n;";
	}

/**
 * Defines the prompt terminator string for instruments
 * @return the empty string
 */
	public String getEndOfPrompt()
	{
		return "";
	}


/**
 * Attempt to connect to the remote instrument using a socket
 * connection without a timeout.  If an exception is thrown, the
 * error message can be obtained with the <code>getErrorMessage()</code> method.
 */
	public void connect() throws Exception
	{
		connect(0);
	}

/**
 * Attempt to connect to the remote instrument using a socket
 * connection with a specific timeout value.  If an exception is thrown, the
 * error message can be obtained with the <code>getErrorMessage()</code> method.
 * @param timeout Connection wait time in milliseconds, zero for no timeout
 */
	public void connect (int timeout) throws Exception
	{
		// A second call while connected does nothing, so the open socket is never replaced.
		if (m_isConnected)
			return;

		InetSocketAddress socketAddr = new InetSocketAddress (m_host, m_portNumber);  
		
		// Name resolution happens when the address is built; an unknown host fails here, before
		// any socket is created.
		if (socketAddr.isUnresolved())
		{
			m_errorMessage = "Unable to resolve address " + m_host + ":" + m_portNumber;
			throw new Exception (m_errorMessage);
		}
		// A fresh socket is made on each attempt because a closed Socket cannot be connected
		// again.
		m_socket = new Socket ();
		m_socket.setReuseAddress(true);
		m_socket.setKeepAlive (true);
		
		try	{
			// A timeout of zero waits without limit; a positive value raises an exception once
			// that many milliseconds pass.
			m_socket.connect (socketAddr, timeout);
		}
	// timeout can also generate this
		catch (Exception e)
		{
			m_errorMessage = e.getMessage();
			throw e;
		}
		if (m_socket.isConnected())
			m_isConnected = true;
		else
		{
			m_errorMessage = "Unable to connect";
			throw new Exception (m_errorMessage);
		}
	}

/**
 * Closes the local socket connection.  There is no verification that the
 * instrument has been disconnected.
 */
	public void disconnect() throws Exception
	{
		// The flag is cleared first, so the connection reads as closed even if close() throws.
		m_isConnected = false;
		m_socket.close();
	}

/**
 * The connection state is tracked by a local member throughout the life of
 * the socket connection.
 */
	public boolean isConnected ()
	{
		return m_isConnected;
	}

/**
 * Returns the socket output stream if the connection is active.
 */
	public OutputStream getOutputStream()
	throws IOException
	{
		// Callers get null rather than an exception when not connected, and must check for it.
		if (!m_isConnected)
			return null;
		return m_socket.getOutputStream();
	}

/**
 * Returns the socket input stream if the connection is active.
 */
	public InputStream getInputStream()
	throws IOException
	{
		if (!m_isConnected)
			return null;
		return m_socket.getInputStream();
	}

/**
 * Returns the host name of the instrument for this connection.
 */
	public String getHostName()
	{
		return m_host;
	}

/**
 * Defines a new host name for this connection.  If the connection was active,
 * it will be disconnected, but the user will then need to call the <code>connect()</code>
 * method.
 */
	public void setHostName(String hostName)
	{
		// Close errors are ignored because the old connection is discarded either way.
		if (m_isConnected)
		{
			try	{
				disconnect(); }
			catch (Exception ex) {}
		}
		m_host = hostName;
	}

/**
 * Returns a peer connection to the same host and port
 */
	public IRemoteConnection getAlternateChannel ()
	{
		// The peer starts unconnected and keeps this port, so a log channel must be built with
		// LOG_PORT_NUM.
		return new SocketConnection (m_host, m_portNumber);
	}

/**
 * Returns the exception message if new instrument connection is unsuccessful.
 */
	public String getErrorMessage()
	{
		return m_errorMessage;
	}
}
