/*
 * Daemon thread that passes instrument notifications to the handler list it is given, reading that
 * list live on each pass. dispatch, called from the receiving side, sets a flag for an LCD or LED
 * change and always releases one permit; run calls every handler for each flag that is set, then
 * blocks for the next permit. Several changes of one kind before the loop runs collapse into a
 * single call, and any other notification name only wakes the loop.
 */
package com.ixvodex.std;

import java.util.Vector;
import java.util.concurrent.Semaphore;

class NotificationDispatcher extends Thread
{
	private Vector<InstrumentNotificationHandler>    m_notHandlers;
	private boolean              m_lcdUpdate;
	private boolean              m_ledUpdate;
	private boolean              m_active;
	private Semaphore            m_notifAvailable;

	private final String LCD_NOTIFICATION = "LCD-CHANGE";
	private final String LED_NOTIFICATION = "LED-CHANGE";

	public NotificationDispatcher( Vector<InstrumentNotificationHandler> notHandlers )
	{
		m_lcdUpdate = false;
		m_ledUpdate = false;
		m_active = true;

		m_notHandlers = notHandlers;
		m_notifAvailable = new Semaphore(0);

		setDaemon(true);
	}

	public void dispatch( String notification )
	{
		if ( notification.equals(LCD_NOTIFICATION) )
		{
			m_lcdUpdate = true;
		}
		else if ( notification.equals(LED_NOTIFICATION) )
		{
			m_ledUpdate = true;
		}
		m_notifAvailable.release();
	}

	public void deactivate()
	{
		// The extra permit wakes a run loop blocked in acquire so it sees m_active false and
		// exits.
		m_active = false;
		m_notifAvailable.release();
	}

	@Override public void run()
	{
		try
		{
			while( m_active )
			{
				if ( m_lcdUpdate )
				{
					// The flag is cleared before the handlers run, so a change that arrives during
					// the calls sets it again and gets its own round.
					m_lcdUpdate = false;
					for( int i = 0; i < m_notHandlers.size(); i++ )
					{
						m_notHandlers.elementAt(i).handleInstrumentNotification(LCD_NOTIFICATION);
					}
				}

				if ( m_ledUpdate )
				{
					m_ledUpdate = false;
					for( int i = 0; i < m_notHandlers.size(); i++ )
					{
						m_notHandlers.elementAt(i).handleInstrumentNotification(LED_NOTIFICATION);
					}
				}

				// Wait for the next notification or deactivation
				m_notifAvailable.acquire();
			}
		}
		catch( InterruptedException ie )
		{
		}
	}
}
