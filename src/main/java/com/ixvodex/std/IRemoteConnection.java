package com.ixvodex.std;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* Interface between the RemoteInstrument class and the application
 * Methods should be added in order to provide a generic connection interface
 */
public interface IRemoteConnection
{
	/**
	 * Also used as the display name of the connection.
	 */
	public String getName();                // Returns the name of the connection

	/**
	 * Implementations may use their own default timeout.
	 */
	public void connect()
		throws Exception;

	//-------------------------------------------------------------------------
	// 'timeout' - Timeout to wait (in ms) for connection to be made.
	//-------------------------------------------------------------------------
	public void connect(int timeout)
		throws Exception;

	/**
	 * Must end the input stream or make isConnected false, so the receive loop in RemoteInstrument
	 * can exit.
	 */
	public void disconnect()
		throws Exception;

	public boolean isConnected();

	//-------------------------------------------------------------------------
	// Returns the stream on which to transmit data
	//-------------------------------------------------------------------------
	public OutputStream getOutputStream()
		throws IOException;

	//-------------------------------------------------------------------------
	// Returns the stream on which to receive data
	//-------------------------------------------------------------------------
	public InputStream getInputStream()
		throws IOException;

	//-------------------------------------------------------------------------
	// Allows connection to have a secondary 'backup' connection
	// If available, the Instrument object can connect to this secondary connection
	// to ensure instrument query capability even if the primary channel is busy servicing
	// e.g. a client operation
	//-------------------------------------------------------------------------
	public IRemoteConnection getAlternateChannel();

	//-------------------------------------------------------------------------
	// Returns true if the connection echoes the command string into the response.
	//-------------------------------------------------------------------------
	public boolean isEchoing();

	//-------------------------------------------------------------------------
	public String getEndOfResponse();
	/**
	 * Returning an empty string means responses have no prompt after them, so a command completes
	 * at the end of response.
	 */
	public String getEndOfPrompt();

	/**
	 * May return an empty string when no error text is kept.
	 */
	public String getErrorMessage();
}
