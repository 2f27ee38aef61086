/*
 * Wraps an IRemoteConnection into a line-based command and response client for an instrument.
 * connect opens the connection and starts two daemon threads: a notification dispatcher and a
 * receiver that appends incoming text to a shared buffer and parses it. send writes one command
 * with CRLF and blocks on a semaphore until the receiver releases it with a parsed reply or error,
 * or the timeout expires; sendCmd is synchronized so one instance has only one command waiting at
 * a time. Lines starting with '>>:' go to the dispatcher and lines starting with '**:' become
 * error responses.
 */
package com.ixvodex.std;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class RemoteInstrument
{
	private IRemoteConnection m_connection;
    private RcvThread m_receiver;
    private byte[] m_recvBuffer;
    /**
     * Size of each read; longer replies arrive over several reads and are joined in m_respBuffer.
     */
    private final int RECV_MAX = 256;
    private StringBuffer m_respBuffer;
    private InstrumentResponse m_resp;
    /**
     * True once the echoed command line has been consumed, or from the start on a non-echoing
     * connection; until then the parser looks for a plain CRLF.
     */
    private boolean m_echoComplete;
    private Semaphore m_respReady;
    /**
     * False while a response line has been taken and the parser still waits for the end-of-prompt
     * marker before releasing the caller.
     */
    private boolean m_promptComplete;
    /**
     * Set by each send and cleared only through clearResponse; while it is false processBuffer
     * parses nothing and received text stays in the buffer.
     */
    private boolean m_waiting;
    private NotificationDispatcher m_notDispatcher;
    private Vector<InstrumentNotificationHandler> m_notHandlers;

    /**
     * Used whenever a send is given a timeout of 0.
     */
    private final int DEFAULT_TIMEOUT_MS = 10000;
    private boolean m_debug;
     
    private IQDConsole m_console;

    public RemoteInstrument(IRemoteConnection connection, IQDConsole console )
    {
        m_debug = false;
        m_connection = connection;
        m_console = console;

		// Falls back to SystemConsole so printMsg has somewhere to write.
		if ( console == null )
            m_console = new SystemConsole();

		m_recvBuffer = new byte[RECV_MAX];
        m_respReady = new Semaphore(0);
        m_promptComplete = true;
        m_resp = new InstrumentResponse("", false);
        m_respBuffer = new StringBuffer(1024);
		m_notHandlers = new Vector<InstrumentNotificationHandler>();
		m_notDispatcher = null;
    }

	public void connect()
		throws InstrumentException
	{
		// The 0 is handed unchanged to the connection's connect(int); what it means there depends
		// on the connection.
		connect(0);
	}

	public void connect(int timeout)
		throws InstrumentException
	{
		// An instance already connected returns here, so no second pair of threads is started.
		if ( isConnected() )
		{
			return;
		}

		if ( m_connection == null )
		{
			throw new InstrumentException( "No Connection Context Found." );
		}

        try
        {
			m_connection.connect(timeout);
		}
        catch (Exception e)
        {
            printMsg(e.getMessage());
			// Only the message text is carried into the InstrumentException.
			throw new InstrumentException(e.getMessage());
        }
        
		// Start Notification Dispatcher
		m_notDispatcher = new NotificationDispatcher(m_notHandlers);
		// The dispatcher must exist before the receiver starts, because the receiver hands
		// notification lines to m_notDispatcher as soon as data arrives.
		m_notDispatcher.start();

		// Start Receive objects
        m_receiver = new RcvThread();
        m_receiver.start();
    }

	public boolean isConnected()
	{
		if ( m_connection != null )
		{
			return m_connection.isConnected();
		}

		return false;
	}

    public IRemoteConnection getConnection()
    {
        return (m_connection);
    }

	public String getErrorMessage()
	{
		if ( m_connection != null )
		{
			return m_connection.getErrorMessage();
		}

		return "";
	}

	public void setConnection(IRemoteConnection connection)
	{
		// Replacing a live connection disconnects it first, which also stops this instance's
		// threads.
		if ( m_connection != null && m_connection.isConnected() )
		{
			disconnect();
		}

		m_connection = connection;
	}

	public void setConsole( IQDConsole console )
	{
		m_console = console;
	}

	public void disconnect()
	{
		// When the receiver hit end of stream it already closed the connection and stopped the
		// dispatcher, so nothing is left to do here.
		if ( !isConnected() )
		{
			return;
		}

        try 
        {
			// Closing the connection first lets the receiver's loop end so join can return;
			// exceptions from any of these steps are only printed.
			m_connection.disconnect();
            m_receiver.join();
			m_notDispatcher.deactivate();
			m_notDispatcher = null;
        } 
        catch (Exception e) 
        {
            printMsg(e.getMessage());
        }
    }

    @Override protected void finalize() throws Throwable
    {
		disconnect();
        super.finalize();
    }

	public void addNotificationHandler( InstrumentNotificationHandler notHandler )
	{
		// Remove notification handler if it exists already so that duplicate handlers aren't created
		m_notHandlers.remove(notHandler);

		// Appending after the removal also moves a re-added handler to the end of the call order.
		m_notHandlers.add(notHandler);
	}

	public InstrumentResponse sendCmdAltChannel(String cmdStr, int timeout)
	{
		// Create and connect to the alternate connection channel
		IRemoteConnection altConn = m_connection.getAlternateChannel();
		// Without an alternate channel an error response is returned and the primary connection is
		// not touched.
		if ( altConn == null )
		{
			String errMsg = "Alternate channel not available";
			printMsg(errMsg);
			return( new InstrumentResponse(errMsg, true) );
		}

		// Create a temporary instrument object
		RemoteInstrument tmpInst = new RemoteInstrument(altConn, m_console);

		// Connect to the alternate channel.  If we can't connect, immediately return
		try
		{
			// The temporary instance has its own buffer, semaphore and threads, so this exchange
			// does not disturb a command waiting on the primary channel.
			tmpInst.connect();
		}
		catch( InstrumentException ie )
		{
			String errMsg = "Can not establish alternate instrument connection: " + ie.getMessage();
			printMsg(errMsg);
			return( new InstrumentResponse(errMsg, true) );
		}

		// Connected, now send the command.
		InstrumentResponse altChan_resp = tmpInst.send(cmdStr, timeout);

		// Done, disconnect and return the command response
		tmpInst.disconnect();
		// The temporary instance was disconnected just above, so its threads are stopped before
		// the response is handed back.
		return(altChan_resp);
	}

	public synchronized InstrumentResponse sendCmd(String cmdStr) 
	{
		return( sendCmd(cmdStr, 0) );
	}

    /**
     * Synchronized because send shares m_resp, m_respBuffer and the semaphore; a second caller
     * waits until the first reply or timeout.
     */
    public synchronized InstrumentResponse sendCmd(String cmdStr, int timeout) 
    {
		if ( !isConnected() )
		{
			printMsg("ERROR: Not Connected!");
			return( new InstrumentResponse("ERROR: Not Connected", true) );
		}
        return( send(cmdStr, timeout) );
    }

    public boolean command(String cmdStr)
    {
        InstrumentResponse resp = sendCmd(cmdStr);

        if ( resp.isError() )
        {
			return(false);
        }

		return(true);
    }

    public String query(String cmdStr)
    {
        InstrumentResponse resp = sendCmd(cmdStr);

        // An error response yields null here, not its text.
        if ( resp.isError() )
        {
			return( null );
        }

        return( resp.getResponse() );
    }

	public void tryCommand(String cmdStr)
		throws InstrumentException
	{
        InstrumentResponse resp = sendCmd(cmdStr);

        if ( resp.isError() )
        {
			// For a timeout the message is "ERROR: Send Timeout", which
			// InstrumentException.timedOut recognizes.
			throw new InstrumentException( resp.getResponse() );
        }
    }

	public String tryQuery(String cmdStr)
		throws InstrumentException
	{
		// A timeout of 0 becomes DEFAULT_TIMEOUT_MS, 10000 ms, inside send.
		return( tryQuery(cmdStr, 0) );
	}

	public String tryQuery(String cmdStr, int timeout)
		throws InstrumentException
	{
        InstrumentResponse resp = sendCmd(cmdStr, timeout);

        if ( resp.isError() )
        {
			throw new InstrumentException( resp.getResponse() );
        }

		return( resp.getResponse() );
    }

	protected void printMsg(String msg)
	{
		if ( m_console != null )
            m_console.println(msg);
	}

    // Send command string and wait for a response
    private InstrumentResponse send(String cmdStr, int timeout)
    {
        try 
        {
			// Drops permits and data left by late or extra replies so they are not taken as this
			// command's reply.
			m_respReady.drainPermits();
			m_respBuffer.setLength(0);
			// clearResponse runs before m_waiting is set, because it resets m_waiting to false.
			clearResponse();
			m_waiting = true;
			OutputStream sout = m_connection.getOutputStream();

            if (m_debug)            
                System.out.println("S-->: " + cmdStr);

            // On an echoing connection the first CRLF-terminated line is the command's own echo
            // and is skipped; otherwise parsing starts at the reply.
            m_echoComplete = !m_connection.isEchoing();
            m_promptComplete = true;

			// The CRLF ends the command line; getBytes encodes with the platform default charset.
			sout.write((cmdStr + "\r\n").getBytes()); // Send out the cmd string with CRLF

            if (timeout == 0)
			{
                timeout = DEFAULT_TIMEOUT_MS;
			}

            // For example, sendCmd("X", 500) waits at most 500 ms for the receiver's release
            // before returning the timeout error.
            if (!m_respReady.tryAcquire(timeout,TimeUnit.MILLISECONDS))
            {
				printMsg("ERROR: Send Timeout");
				// Clearing m_waiting stops parsing, so a reply arriving late stays buffered until
				// the next send discards it.
				clearResponse();
				return( new InstrumentResponse("ERROR: Send Timeout", true) );
            }
        } 
        catch (Exception e) 
        {
            printMsg("ERROR: Send Exception " + e.getMessage());
			clearResponse();
			// Any write or wait failure also disconnects the instrument, stopping both threads.
			disconnect();
			return( new InstrumentResponse("ERROR: Send Exception " + e.getMessage(), true) );
        }

		// The receiver assigns m_resp before releasing the permit, so the acquire above sees the
		// new response.
		return( m_resp );
    }

	private void clearResponse()
	{
		m_echoComplete = false;
		m_waiting = false;
    }

	public void receive()
    {
		try
		{
			InputStream sin = m_connection.getInputStream();
			while (m_connection.isConnected())
			{
				int len = sin.read(m_recvBuffer);
				// End of stream: the connection is closed, and the dispatcher is stopped and
				// joined before the receiver exits.
				if (len < 0)
				{
					m_connection.disconnect();
					m_notDispatcher.deactivate();
					m_notDispatcher.join();
					break;
				}

                // A read of zero bytes appends nothing and the loop re-checks isConnected.
                if (len > 0)
				{
					String data = new String(m_recvBuffer, 0, len);
                    if (m_debug)
                        System.out.println("R-->: " + data);
                    m_respBuffer.append(data);
                    processBuffer();
				}
			}
		}
		catch( Exception e )
		{
			// Any exception ends the receiver thread with only a printed message.
			printMsg("ERROR RCV: " + e.getMessage());
		}
    }

    private void processBuffer()
    {
        int stop;
        String terminator;

        while (m_waiting)
        {
            // For an echoing connection with end-of-response "\r\n\r\n" and prompt ">", the buffer
            // "VER\r\nV1\r\n\r\n>" parses as echo "VER" by CRLF, response "V1" by "\r\n\r\n", then
            // an empty prompt line by ">", which releases the caller.
            if (m_echoComplete)
                if (m_promptComplete)
                    terminator = m_connection.getEndOfResponse();
                else
                    terminator = m_connection.getEndOfPrompt();
            else
                terminator = "\r\n";

            stop = m_respBuffer.indexOf(terminator);

            // An incomplete message stays in the buffer until more data arrives.
            if (stop < 0)
                break;

            String msg = m_respBuffer.substring(0,stop);

            m_respBuffer.delete(0,stop + terminator.length());

            // Notifications are recognized in every parser state, even before the echo;
            // ">>:LED-CHANGE" is dispatched as "LED-CHANGE".
            if (msg.indexOf(">>:") == 0)
            {
                // When we receive a notification from the instrument we pass the notification
                // message off to the instrument's notification dispatcher.
                msg = msg.substring(3);
                m_notDispatcher.dispatch(msg);
            }
            else if (msg.indexOf("**:") == 0)
            {
                // An error line releases the caller at once, whatever the echo and prompt state.
                m_resp = new InstrumentResponse(msg.substring(3), true);
                m_respReady.release();
                if (m_debug)
                    System.out.println("  ERR: " + m_resp.getResponse());
            }
            else if (m_echoComplete)
            {
                // The prompt line that follows a response ends the command.
                if (!m_promptComplete)
                {
                    m_promptComplete = true;
                    m_respReady.release();
                }
                else
                {
                    m_resp = new InstrumentResponse(msg, false);
                    if (m_debug)
                        System.out.println("  RSP: " + m_resp.getResponse());

                    // With no end-of-prompt marker the caller is released straight after the
                    // response line.
                    if (m_connection.getEndOfPrompt().length() == 0)
                        m_respReady.release();
                    else
                        m_promptComplete = false;
                }
            }
            else
                m_echoComplete = true;
        }
    }

    private class RcvThread extends Thread 
    {
        public RcvThread() 
        {
            // Daemon, so a receiver blocked in read does not keep the JVM alive.
            setDaemon(true);
        }

        @Override public void run()
        {
            receive();
        }
    }
}
