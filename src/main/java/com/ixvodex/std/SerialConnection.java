package com.ixvodex.std;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class SerialConnection implements IRemoteConnection
{
	/**
	 * Milliseconds to wait for the port to open when no timeout is given.
	 */
	private final static int PORT_OPEN_TIMEOUT = 1000;

	private SerialPort m_serialPort = null;
	private String m_portName;
	private boolean m_isConnected;
	private int m_baudRate;

	public SerialConnection(String portName)
	{
		m_portName = portName;
	    m_isConnected = false;
		m_baudRate = 9600;
	}

	public SerialConnection(String portName, int baudRate)
	{
		m_portName = portName;
	    m_isConnected = false;
		m_baudRate = baudRate;
	}

	public String getName()
	{
		return m_portName;
	}

	public boolean isEchoing()
	{
		return true;
	}

	// Instrument normally sets this up to properly identify end of response
	public String getEndOfResponse()
	{
		// A blank line marks the end of a response.
		return "\r\n" + "\r\n";
	}

	public String getEndOfPrompt()
	{
		return ">";
	}

	public void connect()
		throws Exception
	{
		connect(PORT_OPEN_TIMEOUT);
	}

	public void connect(int timeoutMSec)
		throws Exception
	{
		if ( m_isConnected )
		{
			return;
		}

		// Obtain a CommPortIdentifier object for the port you want to open
		CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(m_portName);

		// Get the port
		m_serialPort = (SerialPort) portId.open(m_portName, timeoutMSec);
		try
		{
			// 8 data bits, 1 stop bit, no parity.
			m_serialPort.setSerialPortParams(m_baudRate, 8, 1, 0);
			// Reads return after 3000 ms with no data, so the receive loop checks the connection
			// again.
			m_serialPort.enableReceiveTimeout(3000);
		}
		catch (Exception e)
		{
			// A port that can't be set up is closed again, so a later connect can open it.
			m_serialPort.close();
			throw e;
		}
    	m_isConnected = true;
	}

	public void disconnect()
		throws Exception
	{
		if ( !m_isConnected )
		{
			return;
		}

		m_isConnected = false;

		m_serialPort.close();
		m_serialPort = null;
    }

	public boolean isConnected()
	{
		return m_isConnected;
	}

	// Returns the stream on which to transmit data
	public OutputStream getOutputStream()
		throws IOException
	{
		return m_serialPort.getOutputStream();
	}

	// Returns the stream on which to receive data
	public InputStream getInputStream()
		throws IOException
	{
		return m_serialPort.getInputStream();
	}

	// Returns an IRemoteConnection object that embodies an alternate channel to the instrument
	// If no alternate channel is available it will return null
	public IRemoteConnection getAlternateChannel()
	{
		return(null);
	}

	//-------------------------------------------------------------------------
	// Static class methods
	//-------------------------------------------------------------------------
	public static String[] getAvailablePortNames()
	{
		Enumeration ports = CommPortIdentifier.getPortIdentifiers();

		Vector<CommPortIdentifier> availablePorts = new Vector<CommPortIdentifier>();

		while (ports.hasMoreElements()) 
		{
			CommPortIdentifier port = (CommPortIdentifier) ports.nextElement();

			// Keeps only ports whose names start with COM; a name shorter than 3 characters
			// throws.
			if (port.getName().substring(0,3).equals("COM"))
			{
				availablePorts.add(port);
			}
		}

		String[] portNames = new String[availablePorts.size()];
		for ( int i=0; i<availablePorts.size(); i++)
		{
			portNames[i] = availablePorts.get(i).getName();
		}

		return(portNames);
	}

	public void setBaudRate(int baudRate)
	{
		m_baudRate = baudRate;
	}

	public int getBaudRate()
	{
		return m_baudRate;
	}

	public String getErrorMessage()
	{
		return "";
	}
}
