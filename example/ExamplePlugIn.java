// Example plug-in, hosted in its own window or as an applet. Build the library first
// (mvn -B -q compile) and start the instrument stand-in (java stubs/InstrumentStandIn.java), then:
//     java -cp target/classes example/ExamplePlugIn.java          own window: type localhost when asked
//     java -cp target/classes example/ExamplePlugIn.java applet   plays the browser, code base http://localhost/

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.ixvodex.std.IQDPlugIn;
import com.ixvodex.std.IQDPluginContext;
import com.ixvodex.std.InstrumentNotificationHandler;
import com.ixvodex.std.InstrumentResponse;
import com.ixvodex.std.QDPluginApplet;
import com.ixvodex.std.QDUtil;
import com.ixvodex.std.RemoteInstrument;

/**
 * Sends each typed command to the default instrument and lists replies and notifications in one
 * text area.
 */
public class ExamplePlugIn implements IQDPlugIn, InstrumentNotificationHandler
{
	private IQDPluginContext m_context;
	private RemoteInstrument m_instr;
	private JTextField m_command = new JTextField(24);
	private JTextArea m_replies = new JTextArea(12, 40);

	public JPanel getTopPanel( IQDPluginContext context )
	{
		m_context = context;
		JButton send = new JButton("Send");
		send.addActionListener(e -> send());
		m_command.addActionListener(e -> send());
		m_replies.setEditable(false);

		JPanel commandLine = new JPanel(new BorderLayout());
		commandLine.add(m_command, BorderLayout.CENTER);
		commandLine.add(send, BorderLayout.EAST);
		JPanel top = new JPanel(new BorderLayout());
		top.add(commandLine, BorderLayout.NORTH);
		top.add(new JScrollPane(m_replies), BorderLayout.CENTER);
		return top;
	}

	public void starting()
	{
		// Null when no instrument could be connected; m_instr then stays null and send() does
		// nothing.
		m_instr = m_context.getConnectionManager().getDefaultInstrument();
		if (m_instr == null)
		{
			show("No instrument could be connected.");
			return;
		}
		m_instr.addNotificationHandler(this);
		show("Connected to " + m_instr.getConnection().getName() + ". Try LCD Hello, LCD?, LED 3 ON, LED?");
	}

	public void closing()
	{
		// Nothing to keep: the applet host disconnects the instruments, a standalone window ends the program.
	}

	public void handleInstrumentNotification( String notification )
	{
		// Notifications come on the dispatcher thread, so the text area is changed only on the
		// event thread.
		SwingUtilities.invokeLater(() -> show("notification: " + notification));
	}

	private void send()
	{
		// A blank or all-space line is not sent.
		String cmd = m_command.getText().trim();
		if (m_instr == null || cmd.isEmpty())
		{
			return;
		}
		// The reply may take a while, so it is awaited away from the event thread.
		new Thread(() -> {
			// cmd is a local copy, so text typed while waiting neither changes what is sent nor
			// how the reply is labelled.
			InstrumentResponse resp = m_instr.sendCmd(cmd);
			SwingUtilities.invokeLater(() -> show(cmd + " -> " + (resp.isError() ? "error: " : "") + resp.getResponse()));
		}).start();
	}

	private void show( String line )
	{
		m_replies.append(line + "\n");
	}

	public static void main( String[] args )
	{
		ExamplePlugIn plugIn = new ExamplePlugIn();
		// Only "applet" as the first argument plays the browser; any other argument, or none,
		// opens the plug-in's own window.
		if (args.length > 0 && args[0].equals("applet"))
		{
			SwingUtilities.invokeLater(() -> runAsApplet(plugIn));
		}
		else
		{
			SwingUtilities.invokeLater(() -> QDUtil.runStandalonePlugIn(plugIn).setTitle("Example plug-in"));
		}
	}

	/**
	 * Plays the browser's part, and no more: the applet gets a stub with its code base, is shown in
	 * a frame, initialised and started, and stopped when the frame closes.
	 */
	private static void runAsApplet( IQDPlugIn plugIn )
	{
		ExampleApplet applet = new ExampleApplet(plugIn);
		applet.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return getCodeBase(); }
			public URL getCodeBase()
			{
				try
				{
					return new URL("http://localhost/");
				}
				catch (MalformedURLException e)
				{
					throw new IllegalStateException(e);
				}
			}
			public String getParameter( String name ) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize( int width, int height ) { }
		});

		JFrame frame = new JFrame("Example plug-in (applet)");
		frame.getContentPane().add(applet);
		// init() puts the plug-in's panel in the content pane before pack() sizes the frame.
		applet.init();
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// start() calls the plug-in's starting(), here after setVisible, so the panel is already
		// showing.
		applet.start();
		frame.addWindowListener(new java.awt.event.WindowAdapter()
		{
			@Override public void windowClosing( java.awt.event.WindowEvent e )
			{
				// JFrame runs window listeners before its close operation, so stop() disconnects
				// before EXIT_ON_CLOSE ends the program.
				applet.stop();
			}
		});
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	public static class ExampleApplet extends QDPluginApplet
	{
		private static final long serialVersionUID = 1L;

		public ExampleApplet( IQDPlugIn plugIn )
		{
			super(plugIn);
		}
	}
}
