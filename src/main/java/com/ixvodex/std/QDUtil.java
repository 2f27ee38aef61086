package com.ixvodex.std;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Collection of general utility functions
 */
public class QDUtil
{
    /**
     * When null, resources are loaded through QDUtil's own class loader.
     */
    private static Class g_resRootClass = null;
    private static String g_resRootPath = "";

    /**
     * Sets up the root resource information.
     * This should be used to identify the class and path to the base resource.
     * It will be used in all resource loading routines
     *
     * @param rootClass Class to use to load resources
     * @param rootPath Root resource path to use when loading resources
     */
    public static void setRootResourceClass( Class rootClass, String rootPath )
    {
        g_resRootClass = rootClass;
        g_resRootPath = rootPath;
    }

    /**
     * Returns the root path used when loading resources.
     *
     * @return Path to the root resource
     */
    public static String getRootResourcePath()
    {
        return g_resRootPath;
    }

    /**
     * Sets up the root path information.
     * This should be used to identify the path to the base resource.
     * It will be used in all resource loading routines.
     *
     * @param rootPath Root resource path.
     */
    public static void setRootResourcePath( String rootPath )
    {
        g_resRootPath = rootPath;
    }

    /**
     * Load and return a resource.
     * This will load a resource based on the information supplied in
     * {@link #setRootResourceClass(Class, String)}
     *
     * @param resPath Name of resource to load
     * @return Loaded image of ImageIcon object
     */
    public static ImageIcon loadIcon( String resPath )
    {
        Class rootClass = g_resRootClass;
        if ( rootClass == null )
        {
            rootClass = QDUtil.class;
        }
        // The name is resolved by a class loader, so the root path must not start with a slash; a
        // missing resource gives a null URL.
        URL iconURL = rootClass.getClassLoader().getResource(g_resRootPath + resPath);
        return new ImageIcon(iconURL);
    }

    /**
     * Workaround method that allows an applet to read a resource file from a jar<br>
     * This will open attempt to open a file specified by imageURL and put into 
     * ImageIcon.  This version uses QDUtil.class to locate the resource.
     * This method MUST be used when running as an applet for access to resources within
     * a jar, if it isn't, it can be replace with loadIcon.
     * <TABLE> This needs to be called as following:
     * <blockquote><code> ImageIcon OpenIcon = 
     *                    QDUtil.createAppletImageIcon("/com/ixvodex/std/icons/kopen.gif");
     * </code></blockquote>
     * 
     * @param imageURL URL to the icon inside the jar
     * @return An ImageIcon representing the resource
     */
    public static ImageIcon createAppletImageIcon( String imageURL )
    {
        // Only one read call is made, so an image larger than this, or one the stream returns in
        // parts, is cut short.
        final int MAX_ICON_SIZE = 40000;    // 40k for an icon is pretty big do to bitmap size
        InputStream is = null;              // ref to Image resource in jar
        int bytesRead = 0;                  // bytes read in from Image
        int retries = 0;                    // retry counter for attempting to read URL

        // A stream that gives no bytes is reopened, up to 3 tries; a missing resource returns null
        // at once.
        while (retries < 3)
        {
            // InputStream format of binary file trying to read
            is = QDUtil.class.getResourceAsStream(imageURL);
            if (is != null)
            {
                BufferedInputStream bis = new BufferedInputStream(is);  // data stream buffer
                byte[] imageData = new byte[MAX_ICON_SIZE];             // binary data of the Image

                try
                {
                    bytesRead = bis.read(imageData);
                    bis.close();    // close stream

                }
                catch (IOException e)
                {
                    System.out.println("Error: " + e.getMessage());
                }

                if (bytesRead > 0)
                {
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Image img = toolkit.createImage(imageData);
                    return new ImageIcon(img, "Image");
                }
                else
                {
                    System.out.println("Couldn't find file: " + imageURL);
                    retries++;
                    continue;
                }
            }
            else
            {
                System.out.println("Couldn't find file: " + imageURL);
                return null;
            }
        }

        // Max retries reached
        System.out.println("Couldn't load image: " + imageURL);
        return null;
    }

    /**
     * Workaround method that allows an applet to read a resource file from a jar<br>
     * This will open attempt to open a file specified by imageURL and put into 
     * ImageIcon relative to class specified by rootClass.
     * This method MUST be used when running as an applet for access to resources within
     * a jar, if it isn't, it can be replace with loadIcon.
     * <TABLE> This needs to be called as following:
     * <blockquote><code> ImageIcon OpenIcon = 
     *                    QDUtil.createAppletImageIcon("icons/kopen.gif", getClass());
     * </code></blockquote>
     * 
     * @param rootClass
     *   Root class used to find relative named resource used 
     * @param imageURL URL to the icon inside the jar
     * @return An ImageIcon representing the resource
     */
    public static ImageIcon createAppletImageIcon( String imageURL, Class rootClass )
    {
        final int MAX_ICON_SIZE = 40000;    // 40k for an icon is pretty big do to bitmap size
        InputStream is = null;              // ref to Image resource in jar
        int bytesRead = 0;                  // bytes read in from Image
        int retries = 0;                    // retry counter for attempting to read URL

        while (retries < 3)
        {
            is = rootClass.getResourceAsStream(imageURL);
            if (is != null)
            {
                BufferedInputStream bis = new BufferedInputStream(is);  // data stream buffer
                byte[] imageData = new byte[MAX_ICON_SIZE];             // binary data of the Image

                try
                {
                    bytesRead = bis.read(imageData);
                    bis.close();    // close stream

                }
                catch (IOException e)
                {
                    System.out.println("Error: " + e.getMessage());
                }

                if (bytesRead > 0)
                {
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Image img = toolkit.createImage(imageData);
                    return new ImageIcon(img, "Image");
                }
                else
                {
                    System.out.println("Couldn't find file: " + imageURL);
                    retries++;
                    continue;
                }
            }
            else
            {
                System.out.println("Couldn't find file: " + imageURL);
                return null;
            }
        }

        // Max retries reached
        System.out.println("Couldn't load image: " + imageURL);
        return null;
    }

    /**
     * Determines if a string contains only numerical values (non-negative)
     *
     * @param theStr String to check
     * @return <code>true</code> if all the characters in <code>theStr</code> are between
     *         '0' and '9' inclusive, <code>false</code> otherwise.
     */
    public static boolean isDigits( String theStr )
    {
        // An empty string returns true; a null string throws.
        for ( int i = 0; i < theStr.length(); i++ )
        {
            char ch = theStr.charAt(i);
            if ( (ch < '0') || (ch > '9') )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats an integer number into a fixed width hex string with optional padding.
     * <p>
     * This is done by converting the value to hex, then either truncating or padding
     * it so that the result is the desired width.
     *
     * @param value
     *             The integer value to translate into a hex string of desired width.
     * @param width
     *             Width of the hex string to return.
     * @return A String containing the hex representation of <code>value</code>
     */
    public static String fillHex( int value, int width )
    {
        StringBuffer sBuf = new StringBuffer();

        // Negative values give eight hex digits in two's complement, for example -1 gives
        // "ffffffff".
        String tmpStr = Integer.toHexString(value);
        int tmpWidth = tmpStr.length();

        // If the hex string is smaller than the requested width, add pad with zeros.
        for ( int i = width - tmpWidth; i > 0; i-- )
        {
            sBuf.append('0');
        }

        // If the hex string is larger than the requested width, the most significant
        // bytes will be truncated.
        if ( tmpWidth > width )
        {
            // Keeps the low digits, for example value 0x12345 with width 4 gives "2345"; value 0xA
            // with width 4 gives "000a".
            tmpStr = tmpStr.substring(tmpWidth - width);
            tmpWidth = width;
        }

        // Append digits to the buffer.
        for ( int i = 0; i < tmpWidth; i++ )
        {
            sBuf.append(tmpStr.charAt(i));
        }

        return sBuf.toString();
    }

    /**
     * Launches a UI for a given plug-in as a standalone application
     *
     * @param plugIn An <code>IQDPlugIn</code> to launch in a standalone environment
     * @return A <code>JFrame</code> containing the running plug-in
     */
    public static JFrame runStandalonePlugIn( IQDPlugIn plugIn )
    {
        JFrame frame = new JFrame();
        // The panel is built before the frame is shown, and starting is called only after it is
        // visible.
        createPlugInFrame(frame, plugIn.getTopPanel(new StdContext(frame)));

        frame.addWindowListener(new CloseHandler(plugIn));

        plugIn.starting();

        return frame;
    }

    /**
     * Launches a UI for a given plug-in as a standalone application
     *
     * @param plugIn An <code>IQDPlugIn</code> to launch in a standalone environment
     * @param context An <code>IQDPluginContext</code> to use as the plug-in context
     * @return A <code>JFrame</code> containing the running plug-in
     */
    public static JFrame runStandalonePlugIn( IQDPlugIn plugIn, IQDPluginContext context )
    {
        JFrame frame = new JFrame();
        createPlugInFrame(frame, plugIn.getTopPanel(context));

        frame.addWindowListener(new CloseHandler(plugIn));

        plugIn.starting();

        return frame;
    }

    /**
     * Setup a frame to display a plug-in.
     *
     * @param frame The frame to use to contain the plug-in UI.
     * @param top The top level panel of the plug-in.
     */
    private static void createPlugInFrame( JFrame frame, JPanel top )
    {
        frame.getContentPane().add(top);
        // Closing the window ends the program after CloseHandler has told the plug-in it is
        // closing.
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * Basic StdContext definition to be used when running Plug-Ins in a standalone
     * environment.
     * <p>
     * For use only by the <code>runStandalonePlugIn</code> method.
     * @see #runStandalonePlugIn(IQDPlugIn)
     */
    private static class StdContext implements IQDPluginContext
    {
        /**
         * Standalone counterpart of AppletPluginContext, with the frame as parent of the
         * connection manager.
         */
        private IConnectionManager m_conMangr = null;

        public StdContext(JFrame parent)
        {
            m_conMangr = new StdConnectionManager(parent);
        }

        public IConnectionManager getConnectionManager()
        {
            return m_conMangr;
        }

        public boolean isApplet()
        {
            return false;
        }
    }

    /**
     * Tells the plug-in it is closing when the user closes the frame.
     */
    private static class CloseHandler extends WindowAdapter
    {
        private IQDPlugIn m_plugin;

        public CloseHandler( IQDPlugIn plugIn )
        {
            m_plugin = plugIn;
        }

        @Override public void windowClosing( WindowEvent e )
        {
            m_plugin.closing();
        }
    }

    /**
     * Prompt the user to input an IP address and return it. If the dialog is cancelled
     * an empty String ("") shall be returned.
     * 
     * @param parent {@code Component} representing the parent of the input dialog
     * @param defaultIP {@code String} representing the initial value of the input dialog
     * @return A {@code String} representing the IP address entered.
     */
    public static String getInstrumentIP( Component parent, String defaultIP )
    {
        // Open up Dialog to ask user for an IP address to connect to
        Object o = JOptionPane.showInputDialog( parent,
            "Enter an IP Address:",
            "Connect to?", 
            JOptionPane.QUESTION_MESSAGE,
            null,
            null,
            defaultIP);
        
        // A cancelled dialog returns null, which maps to the empty string.
        if ( o != null && o instanceof String )
            return (String) o;

        return "";
    }
    
    /**
     * Prompt the user to input an IP address, this IP address will be returned to the callee.
     * 
     * @param parent {@code Component} representing the parent of the input dialog
     * @return A {@code String} representing the IP address entered.
     */
    public static String getInstrumentIP( Component parent )
    {
        return getInstrumentIP( parent, "" );
    }
}
