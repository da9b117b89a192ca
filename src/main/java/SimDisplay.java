import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The SimDisplay class creates the window with the canvas and defines all the
 * required functions for the visual part of the simulation. This class
 * contains the buttons available to customize the experience and animation of
 * the demo.
 * 
 */
class SimDisplay extends JFrame implements ActionListener
{
	/**
	 * Unique serial ID
	 */
	private static final long serialVersionUID = 5397605751167930551L;

	/**
	 * Panel on which the graphical part is painted.
	 */
	SimPanel sp;

	/**
	 * Kernel of the simulation
	 */
	SimKernel kernel;

	/**
	 * Enabled by the user in order to make one tiny step into the simulation.
	 */
	JButton btnStep;

	/**
	 * Button needed in order to reset the simulation.
	 */
	JButton btnReset;

	/**
	 * The label where the current states of the simulation are shown.
	 */
	JLabel lblStatus;

	/**
	 * Input for the event number or the time to skip to.
	 */
	JTextField tfEventNo;

	/**
	 * Skip to an arbitrary event point in time, just pass an integer of events
	 * into the simulation.
	 */
	JButton btnGoToEvent;

	/**
	 * Skip to an arbitrary point in time, just pass a floating point number
	 * representing time
	 */
	JButton btnGoToTime;

	/**
	 * This button toggles the animation at any arbitrary time of the
	 * simulation.
	 */
	JButton btnAnimate;

	/**
	 * This panel is needed in order to display all the graphical objects above
	 * in a row.
	 */
	JPanel panelToolBar;

	/**
	 * Timer object used for animation purposes
	 */
	Timer timer;

	/**
	 * Animation ticker object used for animation purposes.
	 */
	AnimationTicker ticker;

	/**
	 * @param kernel
	 *            kernel of simulation
	 */
	public SimDisplay(SimKernel kernel)
	{
		this.kernel = kernel;
		ticker = new AnimationTicker(this);
		timer = new Timer();
		// The ticker fires every 100 ms on the Timer's own thread, not the Swing event thread. It
		// acts only while ticker.running is set.
		timer.scheduleAtFixedRate(ticker, 0, 100);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				timer.cancel();
				setVisible(false);
				dispose();
			}
		});
		setBounds(0, 0, 800, 700);
		// With a null layout, every direct child needs setBounds. The panel covers 0-600, the
		// toolbar 600-650 and the label 650-675.
		setLayout(null);
		sp = new SimPanel();
		sp.setBounds(0, 0, 800, 600);
		getContentPane().add(sp);
		panelToolBar = new JPanel();
		panelToolBar.setBounds(0, 600, 800, 50);
		getContentPane().add(panelToolBar);
		btnStep = new JButton("Step");
		btnStep.addActionListener(this);
		panelToolBar.add(btnStep);
		btnReset = new JButton("Reset");
		btnReset.addActionListener(this);
		panelToolBar.add(btnReset);
		tfEventNo = new JTextField();
		// The toolbar's default FlowLayout sizes the field by its preferred size.
		tfEventNo.setMinimumSize(new Dimension(100, 25));
		tfEventNo.setPreferredSize(new Dimension(100, 25));
		panelToolBar.add(tfEventNo);
		btnGoToEvent = new JButton("Go to event");
		btnGoToEvent.addActionListener(this);
		panelToolBar.add(btnGoToEvent);
		btnGoToTime = new JButton("Go to Time");
		btnGoToTime.addActionListener(this);
		panelToolBar.add(btnGoToTime);
		btnAnimate = new JButton("Animate");
		btnAnimate.setPreferredSize(new Dimension(90, 25));
		btnAnimate.addActionListener(this);
		panelToolBar.add(btnAnimate);
		lblStatus = new JLabel("Initializing the simulation...");
		lblStatus.setBounds(10, 650, 800, 25);
		getContentPane().add(lblStatus);
	}

	/**
	 * Defines the functionality of each button.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnStep)
		{
			kernel.step();
		}
		else if (e.getSource() == btnReset)
		{
			kernel.reset();
		}
		else if (e.getSource() == btnGoToEvent)
		{
			// Empty or non-numeric text throws NumberFormatException, which skips the status
			// update and repaint below.
			kernel.goToEvent(Integer.parseInt(tfEventNo.getText()));
		}
		else if (e.getSource() == btnGoToTime)
		{
			// yes, tfEventNo is used to get the time value. not a big
			// deal
			kernel.goToTime(Double.parseDouble(tfEventNo.getText()));
		}
		else if (e.getSource() == btnAnimate)
		{
			// The button's own label serves as the animation on/off state.
			if (btnAnimate.getText() == "Animate")
			{
				ticker.running = true;
				btnAnimate.setText("Stop");
				btnAnimate.repaint();
			}
			else
			{
				ticker.running = false;
				btnAnimate.setText("Animate");
				btnAnimate.repaint();
			}
		}
		// Runs after every button so the label and canvas show the new kernel state.
		updateStatusText();
		repaint();
	}

	@Override
	public void repaint()
	{
		super.repaint();
	}

	@Override
	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * This is another helper function to display the current status of the
	 * simulation in the text label of the simulation window.
	 */
	public void updateStatusText()
	{
		// Sums state and bufferSize over every node in nodeTable for the status line.
		double sumState = 0, sumBufferSize = 0;
		for (int i = 0; i < kernel.nodeTable.length; i++)
		{
			sumState += kernel.nodeTable[i].state;
			sumBufferSize += kernel.nodeTable[i].bufferSize;
		}
		lblStatus.setText("Current Event:" + kernel.currentEvent + " Current Time:" + kernel.getSecondsPassed() + " Current Total Data Rate:" + sumState + " Current Total Buffer Size:" + sumBufferSize);
	}
}
