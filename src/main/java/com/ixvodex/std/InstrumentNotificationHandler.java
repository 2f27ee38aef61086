package com.ixvodex.std;

/**
 * Receives instrument notifications, such as "LCD-CHANGE" and "LED-CHANGE", on the notification
 * dispatcher thread.
 *
 * @see RemoteInstrument#addNotificationHandler(InstrumentNotificationHandler)
 */
public interface InstrumentNotificationHandler
{
	/**
	 * Not on the event thread; hand Swing updates to invokeLater.
	 */
	public void handleInstrumentNotification( String notification );
}
