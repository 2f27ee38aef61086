package com.ixvodex.std;

// Holds and keeps track of available RemoteInstrument connection objects
// Each with their own separate connection to their respective instruments
//
public interface IConnectionManager
{
    /**
     * Returns the number of available instruments
     *
     * @return Number of available <code>RemoteInstrument</code>
     */
    public int getInstrumentCount();

    /**
     * Get the <code>RemoteInstrument</code> by index
     *
     * @param index Index of the <code>RemoteInstrument</code> to retrieve
     * @return The <code>RemoteInstrument</code> associated with <code>index</code>
     */
    public RemoteInstrument getInstrument( int index );

    /**
     * Get the <code>RemoteInstrument</code> by name
     * <p>
     * <code>name</code> is assigned when creating a new <code>RemoteInstrument</code>
     *
     * @param name Name of the <code>RemoteInstrument</code> to retrieve
     * @return The <code>RemoteInstrument</code> associated with <code>name</code>
     */
    public RemoteInstrument getInstrument( String name );

    /**
     * Get the default <code>RemoteInstrument</code>
     * <p>
     * The default instrument is setup by the container. For a standalone, it will be the first
     * instrument setup, and for an applet it will be the instrument connection (http) to the
     * target server.
     *
     * @return The default <code>RemoteInstrument</code>
     */
    public RemoteInstrument getDefaultInstrument();

    /**
     * Get the applet instrument connection.
     * <p>
     * For standalones this will always return <code>null</code>.
     * @see RemoteInstrument
     * @return The app <code>RemoteInstrument</code>
     */
    public RemoteInstrument getAppletInstrument();

    /**
     * Create and connect to a new instrument.
     * <p>
     * This method will set up a new <code>RemoteInstrument</code> of a user defined connection
     * type. It will also automatically add it to the list managed by the <code>IConnectionManager</code>
     * and set it as the default instrument if no default has yet been set.
     * <p>
     * It is possible for this method to return <code>null</code>. This can happen if the user
     * selects an unsupported connection type or if the connection attempt was not successful. If
     * the connection failed, the user can check the result of <code>getErrorMessage()</code> for
     * further information.
     *
     * @return A connected <code>RemoteInstrument</code> created by the user.
     */
    public RemoteInstrument newConnection();

    /**
     * Add an instrument to the list managed by the <code>ConnectionManager</code>.
     * <p>
     * This method should be used if the user has set up their own <code>RemoteInstruments</code>
     * and would like to have them managed by the <code>ConnectionManager</code>
     *
     * @see RemoteInstrument
     * @param remInstrument A connected <code>RemoteInstrument</code> to add to the <code>ConnectionManager</code>.
     * @return <code>true</code> if successful.
     */
    public boolean addInstrument( RemoteInstrument remInstrument );

    /**
     * Remove all instruments and disconnect if necessary.
     * <p>
     * This will remove all instruments including the default instruments and will disconnect them if
     * they are connected. This method should be used with care since the remainder of the application
     * may depend on the instruments managed by the <code>ConnectionManager</code>.
     */
    public void removeAllInstruments();
}
