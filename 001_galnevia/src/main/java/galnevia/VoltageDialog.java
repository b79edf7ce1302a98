package galnevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *Creates the dialog that allows the user to edit
 *the various voltage parameters on the mca.
 */
public class VoltageDialog implements ChangeListener
{
	//An instance of the spectrum mvc
	SpectrumMVC spectrum_mvc;

	//The main dialog
	JDialog voltage_settings;

	//The voltage text field
	JTextField volt_field;
	//The voltage on and off radio buttons
	JRadioButton volt_on, volt_off;

	//The polarity button
	JRadioButton positive_radio, negative_radio;

	//The coarse gain buttons
	JRadioButton c1, c2, c4, c8, c16, c32, c64;

	//The fine gain text field
	JTextField fine_value;

	//The conversion gain buttons
	JRadioButton cg_256, cg_512, cg_1024, cg_2048, cg_4096;

	//The discriminator text fields
	JTextField low_discriminator, high_discriminator;

	//The peak shaping time buttons
	JRadioButton micro1, micro2, micro4, micro8;

	//The polarity selction for the amplifire
	JRadioButton amp_in_positive, amp_in_negative;

	//The fine gain slider
	JSlider fine_slider;

	//The border of the low discriminator field
	Border old_border;

	//Scale factor between the device discriminator value
	//and the discriminator channel
	double discriminator_mod = 0.9765625;

	/**
	 *Creates an instance of the voltage dialog, using an instance of the current
	 *spectrum mvc.
	 * @param mvc an instance of the current spectrum mvc
	 */
	public VoltageDialog(SpectrumMVC mvc)
	{
		//store an instance of the mvc
		this.spectrum_mvc = mvc;

		//set the size and locatin of the dialog
		voltage_settings = new JDialog(spectrum_mvc.gui, "Voltage Settings", true);
		// The dialog is modal, so the constructor does not return until OK or Cancel disposes the
		// dialog.
		voltage_settings.setMinimumSize(new Dimension(250, 510));
		voltage_settings.setPreferredSize(new Dimension(260, 520));
		// Places the dialog's top left corner 100 px to the left of and 220 px above the centre of
		// the main window.
		voltage_settings.setLocation(spectrum_mvc.gui.getLocation().x + (spectrum_mvc.gui.getBounds().width / 2) - 100,
									 spectrum_mvc.gui.getLocation().y + (spectrum_mvc.gui.getBounds().height / 2)- 220);

		//get the content pane of the dialog and add the voltage panel contents to the dialog
		voltage_settings.getContentPane().add(createVoltageDialog());

		//set the size to be the proper size
		voltage_settings.pack();

		//set the dialog to be visible
		voltage_settings.setVisible(true);
	}

	/**
	 *Creates and returns the panel that will be used by the dialog. This
	 *method gets the values from the device and inits the values accordingly.
	 */
	protected JPanel createVoltageDialog()
	{
		//This is the main panel, laid out horizontally. The left
		//and the right panels will be added to it
		JPanel dialog = new JPanel();
		dialog.setLayout(new BoxLayout(dialog, BoxLayout.LINE_AXIS));
		dialog.setBackground(Color.LIGHT_GRAY);

		//This is the panel that is on the left side of main panel.
		//It contains the voltage, polarity, amp polarity, coarse panel and fine panel.
		JPanel left = new JPanel();
		// Child panels are made transparent so the light gray background of the main panel shows
		// through.
		left.setOpaque(false);
		// Setting the maximum, preferred and minimum sizes to the same value stops BoxLayout from
		// stretching or shrinking the column.
		left.setMaximumSize(new Dimension(120, 490));
		left.setPreferredSize(new Dimension(120, 490));
		left.setMinimumSize(new Dimension(120, 490));
		left.setLayout(new BoxLayout(left, BoxLayout.PAGE_AXIS));

		//This is the panel that is on the right side of main panel.
		//It contains the conversion gain, discriminator, peak time and button panels.
		JPanel right = new JPanel();
		right.setOpaque(false);
		right.setMaximumSize(new Dimension(120, 490));
		right.setPreferredSize(new Dimension(120, 490));
		right.setMinimumSize(new Dimension(120, 490));
		right.setLayout(new BoxLayout(right, BoxLayout.PAGE_AXIS));

		/*****************************************
		 *
		 * Below we will create the voltage panel
		 *
		 *****************************************/
		JPanel voltage_panel = new JPanel();
		Border b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Voltage", TitledBorder.CENTER, TitledBorder.TOP);
		voltage_panel.setBorder(b);
		voltage_panel.setLayout(new BoxLayout(voltage_panel, BoxLayout.PAGE_AXIS));
		voltage_panel.setMaximumSize(new Dimension(120, 75));
		voltage_panel.setPreferredSize(new Dimension(120, 75));
		voltage_panel.setOpaque(false);

		//Setup the text field, first getting the value from the device
		int current_volts = spectrum_mvc.actions.mca_control.getVoltageValue();
		volt_field = new JTextField(Integer.toString(current_volts));
		volt_field.setMaximumSize(new Dimension(80, 30));
		volt_field.setHorizontalAlignment(JTextField.RIGHT);
		volt_field.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		//next setup the radio buttons that handle the on / off of the detector
		volt_on = new JRadioButton("On");
		volt_on.setOpaque(false);
		volt_off = new JRadioButton("Off");
		volt_off.setOpaque(false);
		if(spectrum_mvc.actions.mca_control.isVoltageOn())
			volt_on.setSelected(true);
		else
			volt_off.setSelected(true);
		ButtonGroup volt_group = new ButtonGroup();
		volt_group.add(volt_on);
		volt_group.add(volt_off);
		//the above radio buttons both don't need ActionListeners because after
		//the user is done with the dialog and presses OK the changes will be processed

		//next we layout the panel with the on off radio buttons
		JPanel volt_radio = new JPanel();
		volt_radio.setLayout(new BoxLayout(volt_radio, BoxLayout.LINE_AXIS));
		volt_radio.setOpaque(false);
		volt_radio.add(volt_on);
		volt_radio.add(Box.createHorizontalStrut(10));
		volt_radio.add(volt_off);

		//add the text and radio buttons panels to the panel
		voltage_panel.add(volt_field);
		voltage_panel.add(volt_radio);


		/*****************************************
		 *
		 * Below we will create the polarity panel
		 *
		 *****************************************/
		//Get the current polarity flag from the device
		int voltage_polarity = spectrum_mvc.actions.getVoltagePolarity();

		//Next we create the radio buttons
		positive_radio = new JRadioButton("Positive");
		positive_radio.setOpaque(false);
		negative_radio = new JRadioButton("Negative");
		negative_radio.setOpaque(false);
		ButtonGroup polarity_group = new ButtonGroup();
		polarity_group.add(positive_radio);
		polarity_group.add(negative_radio);
		// If the device reports neither polarity constant, neither button is selected and
		// processVoltage does not send a polarity.
		if(voltage_polarity == ActionControl.POSITIVE_POLARITY)
			positive_radio.setSelected(true);
		else if(voltage_polarity == ActionControl.NEGATIVE_POLARITY)
			negative_radio.setSelected(true);
		//next we have to add action listener to each of this radio buttons.
		//because when the polarity is changed the voltage has to be turned off
		positive_radio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				polarityChange();
			}
		});

		// Both polarity buttons turn the high voltage off as soon as they are clicked, before OK.
		// Pressing Cancel does not turn it back on.
		negative_radio.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				polarityChange();
			}
		});

		//the radio buttons are each placed left aligned within a panel
		JPanel positive_panel = createSimplePanel(positive_radio, 0.0f);
		JPanel negative_panel = createSimplePanel(negative_radio, 0.0f);
		JPanel polarity_panel = new JPanel();
		b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Polarity", TitledBorder.CENTER, TitledBorder.TOP);
		polarity_panel.setBorder(b);
		polarity_panel.setMaximumSize(new Dimension(120, 75));
		polarity_panel.setPreferredSize(new Dimension(120, 75));
		polarity_panel.setLayout(new BoxLayout(polarity_panel, BoxLayout.PAGE_AXIS));
		polarity_panel.setOpaque(false);
		polarity_panel.add(positive_panel);
		polarity_panel.add(negative_panel);

		/********************************************
		 *
		 *Next we will create the amp in polarity panel
		 *
		 ********************************************/
		amp_in_positive = new JRadioButton("Positive");
		amp_in_positive.setOpaque(false);
		amp_in_negative = new JRadioButton("Negative");
		amp_in_negative.setOpaque(false);
		ButtonGroup amp_in_group = new ButtonGroup();
		amp_in_group.add(amp_in_positive);
		amp_in_group.add(amp_in_negative);

		//if the button is enabled get the current value from the device
		if(amp_in_positive.isEnabled())
		{
			int amp_in = spectrum_mvc.actions.getVoltageInputPolarity();
			if(amp_in == ActionControl.POSITIVE_POLARITY)
				amp_in_positive.setSelected(true);
			else
				amp_in_negative.setSelected(true);
		}

		//next we have to add action listener to each of this radio buttons.
		//because when the polarity is changed the voltage has to be turned off
		amp_in_positive.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				polarityChange();
			}
		});

		amp_in_negative.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				polarityChange();
			}
		});

		//the buttons are placed in a panel and then the panel will be placed in a panel
		JPanel amp_pos_panel = createSimplePanel(amp_in_positive, 0.0f);
		JPanel amp_neg_panel = createSimplePanel(amp_in_negative, 0.0f);
		JPanel amp_in_panel = new JPanel();
		b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Amp In Polarity", TitledBorder.CENTER, TitledBorder.TOP);
		amp_in_panel.setBorder(b);
		amp_in_panel.setMaximumSize(new Dimension(120, 75));
		amp_in_panel.setPreferredSize(new Dimension(120, 75));
		amp_in_panel.setLayout(new BoxLayout(amp_in_panel, BoxLayout.PAGE_AXIS));
		amp_in_panel.setOpaque(false);
		amp_in_panel.add(amp_pos_panel);
		amp_in_panel.add(amp_neg_panel);


		/*************************************
		 *
		 * Below we will create the coarse panel
		 *
		 *************************************/
		//First we create the radio buttons, for which there are seven
		//2^x = 1, 2, 4, 8, 16, 32, 64
		c1 = new JRadioButton("1");
		c1.setOpaque(false);
		c2 = new JRadioButton("2");
		c2.setOpaque(false);
		c4 = new JRadioButton("4");
		c4.setOpaque(false);
		c8 = new JRadioButton("8");
		c8.setOpaque(false);
		c16 = new JRadioButton("16");
		c16.setOpaque(false);
		c32 = new JRadioButton("32");
		c32.setOpaque(false);
		c64 = new JRadioButton("64");
		c64.setOpaque(false);
		// The CW100 card offers coarse gains only up to 8, so the three highest buttons are
		// disabled.
		if(spectrum_mvc.actions.mca_control.device_type == MCAController.CW100_CARD)
		{
			c16.setEnabled(false);
			c32.setEnabled(false);
			c64.setEnabled(false);
		}

		//Next we add the radio buttons to a button group
		ButtonGroup coarse_group = new ButtonGroup();
		coarse_group.add(c1);
		coarse_group.add(c2);
		coarse_group.add(c4);
		coarse_group.add(c8);
		coarse_group.add(c16);
		coarse_group.add(c32);
		coarse_group.add(c64);

		//After that we update the selected state
		int current_coarse = spectrum_mvc.actions.mca_control.getCoarseGain();
		// The device coarse index n corresponds to a gain of 2^n, so 0 is "1" and 6 is "64". Any
		// other index leaves no button selected, and then OK sends no coarse gain.
		if(current_coarse == 0)
			c1.setSelected(true);
		else if(current_coarse == 1)
			c2.setSelected(true);
		else if(current_coarse == 2)
			c4.setSelected(true);
		else if(current_coarse == 3)
			c8.setSelected(true);
		else if(current_coarse == 4)
			c16.setSelected(true);
		else if(current_coarse == 5)
			c32.setSelected(true);
		else if(current_coarse == 6)
			c64.setSelected(true);

		//Next we layout the panel. Each button is placed left aligned
		//in it's own panel and then each panel is laid out
		JPanel p1 = createSimplePanel(c1, 0.0f);
		JPanel p2 = createSimplePanel(c2, 0.0f);
		JPanel p4 = createSimplePanel(c4, 0.0f);
		JPanel p8 = createSimplePanel(c8, 0.0f);
		JPanel p16 = createSimplePanel(c16, 0.0f);
		JPanel p32 = createSimplePanel(c32, 0.0f);
		JPanel p64 = createSimplePanel(c64, 0.0f);

		b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Coarse Gain", TitledBorder.CENTER, TitledBorder.TOP);
		JPanel coarse_panel = new JPanel();
		coarse_panel.setBorder(b);
		coarse_panel.setOpaque(false);
		coarse_panel.setMaximumSize(new Dimension(120, 200));
		coarse_panel.setPreferredSize(new Dimension(120, 200));
		coarse_panel.setLayout(new BoxLayout(coarse_panel, BoxLayout.PAGE_AXIS));
		coarse_panel.add(p1);
		coarse_panel.add(p2);
		coarse_panel.add(p4);
		coarse_panel.add(p8);
		coarse_panel.add(p16);
		coarse_panel.add(p32);
		coarse_panel.add(p64);


		/********************************
		 *
		 * Below we will create the fine gain panel
		 *
		 ********************************/
		//get the fine gain value from the device
		int raw_fine = spectrum_mvc.actions.getFineGain();

		//we have to compute the proper value
		double fine = spectrum_mvc.actions.calculateFineGainValue(raw_fine);
		String fg_string = Double.toString(fine);
		// Keeps at most two digits after the point. "1.23456" becomes "1.23", while "1.5" is left
		// as it is because it is already short enough.
		if(fg_string.length() > fg_string.indexOf(".") + 3)
			fg_string = fg_string.substring(0, (fg_string.indexOf(".") + 3));
		fine_value = new JTextField(fg_string);
		fine_value.setMaximumSize(new Dimension(80, 30));
		fine_value.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		fine_value.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				setFineSlider();
			}
		});

		// The slider range is 0–255, and JSlider rejects an initial value outside its range with
		// an IllegalArgumentException. The device value is therefore clamped first, while the text
		// field above keeps the unclamped gain.
		if(raw_fine < 0)
			raw_fine = 0;
		else if(raw_fine > 255)
			raw_fine = 255;
		fine_slider = new JSlider(JSlider.HORIZONTAL, 0, 255, raw_fine);
		fine_slider.setMaximumSize(new Dimension(110, 30));
		fine_slider.setOpaque(false);
		fine_slider.addChangeListener(this);

		//finally we add the text and slider to a panel
		b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Fine Gain: 1 - 2.5", TitledBorder.CENTER, TitledBorder.TOP);
		JPanel fine_panel = new JPanel();
		fine_panel.setOpaque(false);
		fine_panel.setMaximumSize(new Dimension(120, 60));
		fine_panel.setLayout(new BoxLayout(fine_panel, BoxLayout.PAGE_AXIS));
		fine_panel.setBorder(b);
		fine_panel.add(fine_value);
		fine_panel.add(fine_slider);

		/**************************************
		 *
		 * Below we will create the conversion panel
		 *
		 **************************************/
		//First we create the radio buttons that
		//correspond to the conversion gain values
		//which are 256, 512, 1024, 2048, 4096
		ButtonGroup conversion_group = new ButtonGroup();
		cg_256 = new JRadioButton("256");
		cg_256.setOpaque(false);
		cg_512 = new JRadioButton("512");
		cg_512.setOpaque(false);
		cg_1024 = new JRadioButton("1024");
		cg_1024.setOpaque(false);
		cg_2048 = new JRadioButton("2048");
		cg_2048.setOpaque(false);
		cg_4096 = new JRadioButton("4096");
		cg_4096.setOpaque(false);

		//Next we layout the panel. Each button is placed left aligned
		//in it's own panel and then each panel is laid out
		JPanel cg1 = createSimplePanel(cg_256, 0.0f);
		JPanel cg2 = createSimplePanel(cg_512, 0.0f);
		JPanel cg3 = createSimplePanel(cg_1024, 0.0f);
		JPanel cg4 = createSimplePanel(cg_2048, 0.0f);
		JPanel cg5 = createSimplePanel(cg_4096, 0.0f);

		//Next we disable any conversion gain values greater that the max
		//conversion value
		int max_cg = spectrum_mvc.actions.getMaxConversionGain();
		int current_cg = spectrum_mvc.model.getCurrentConversionGain();
		// Disables every value above the device maximum. A maximum not listed here, such as 4096,
		// leaves all five buttons enabled.
		if(max_cg == 2048)
			cg_4096.setEnabled(false);
		else if(max_cg == 1024)
		{
			cg_4096.setEnabled(false);
			cg_2048.setEnabled(false);
		}
		else if(max_cg == 512)
		{
			cg_4096.setEnabled(false);
			cg_2048.setEnabled(false);
			cg_1024.setEnabled(false);
		}
		else if(max_cg == 256)
		{
			cg_4096.setEnabled(false);
			cg_2048.setEnabled(false);
			cg_1024.setEnabled(false);
			cg_512.setEnabled(false);
		}

		//Next we depending on what the current value is we
		//select that radio button
		if(current_cg == 256)
			cg_256.setSelected(true);
		else if(current_cg == 512)
			cg_512.setSelected(true);
		else if(current_cg == 1024)
			cg_1024.setSelected(true);
		else if(current_cg == 2048)
			cg_2048.setSelected(true);
		else if(current_cg == 4096)
			cg_4096.setSelected(true);

		//Add all of the radio buttons to the group
		conversion_group.add(cg_256);
		conversion_group.add(cg_512);
		conversion_group.add(cg_1024);
		conversion_group.add(cg_2048);
		conversion_group.add(cg_4096);

		//Next we have to layout the panel
		b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Conversion Gain", TitledBorder.CENTER, TitledBorder.TOP);
		JPanel conversion_panel = new JPanel();
		conversion_panel.setOpaque(false);
		conversion_panel.setMaximumSize(new Dimension(140, 152));
		conversion_panel.setPreferredSize(new Dimension(140, 152));
		conversion_panel.setMinimumSize(new Dimension(140, 152));
		conversion_panel.setLayout(new BoxLayout(conversion_panel, BoxLayout.PAGE_AXIS));
		conversion_panel.setBorder(b);
		conversion_panel.add(cg1);
		conversion_panel.add(cg2);
		conversion_panel.add(cg3);
		conversion_panel.add(cg4);
		conversion_panel.add(cg5);


		/*********************************
		 *
		 * Below we will create the discriminators panel
		 *
		 *********************************/
		//first create all the labels
		JLabel high_label = new JLabel("High");
		high_label.setOpaque(false);
		JLabel low_label = new JLabel("Low");
		low_label.setOpaque(false);
		JLabel dash = new JLabel("-");
		dash.setOpaque(false);

		//next we create the text fields and then layout the whole thing

		//Get the values of the lower and upper discriminators
		//and convert them to energies
		int lldr = (int)Math.ceil(spectrum_mvc.actions.getLLDR() / discriminator_mod);
		lldr = (int)spectrum_mvc.spectrum_model.getDiscriminatorEnergy(lldr);

		// The displayed high value is capped at the model's maximum energy. The low value has no
		// such cap.
		int max_uldr = (int)spectrum_mvc.spectrum_model.getMaxEnergy();
		int uldr = (int)Math.ceil(spectrum_mvc.actions.getULDR() / discriminator_mod);
		uldr = (int)spectrum_mvc.spectrum_model.getDiscriminatorEnergy(uldr);
		if(uldr > max_uldr)
			uldr = max_uldr;

		//the low and high discriminator text fields
		low_discriminator = new JTextField();
		low_discriminator.setText(Integer.toString(lldr));
		low_discriminator.setMaximumSize(new Dimension(40, 25));
		low_discriminator.setPreferredSize(new Dimension(40, 25));
		low_discriminator.setMinimumSize(new Dimension(40, 25));
		low_discriminator.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		low_discriminator.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				validateLLDR();
			}
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				validateLLDR();
			}
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				validateLLDR();
			}
		});

		high_discriminator = new JTextField();
		high_discriminator.setText(Integer.toString(uldr));
		high_discriminator.setMaximumSize(new Dimension(40, 25));
		high_discriminator.setPreferredSize(new Dimension(40, 25));
		high_discriminator.setMinimumSize(new Dimension(40, 25));
		high_discriminator.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		//next we add the text first
		JPanel discrimiator_text_panel = new JPanel();
		discrimiator_text_panel.setOpaque(false);
		discrimiator_text_panel.setLayout(new BoxLayout(discrimiator_text_panel, BoxLayout.LINE_AXIS));
		discrimiator_text_panel.setMaximumSize(new Dimension(110, 20));
		discrimiator_text_panel.setPreferredSize(new Dimension(110, 20));
		discrimiator_text_panel.setMinimumSize(new Dimension(110, 30));
		discrimiator_text_panel.add(Box.createHorizontalStrut(10));
		discrimiator_text_panel.add(low_label);
		discrimiator_text_panel.add(Box.createHorizontalGlue());
		discrimiator_text_panel.add(high_label);
		discrimiator_text_panel.add(Box.createHorizontalStrut(12));

		//next we add that text fields and label to a panel
		JPanel discriminator_field_panel = new JPanel();
		discriminator_field_panel.setOpaque(false);
		discriminator_field_panel.setLayout(new BoxLayout(discriminator_field_panel, BoxLayout.LINE_AXIS));
		discriminator_field_panel.setMaximumSize(new Dimension(110, 25));
		discriminator_field_panel.setPreferredSize(new Dimension(110, 25));
		discriminator_field_panel.setMinimumSize(new Dimension(110, 25));
		discriminator_field_panel.add(Box.createHorizontalStrut(5));
		discriminator_field_panel.add(low_discriminator);
		discriminator_field_panel.add(Box.createHorizontalGlue());
		discriminator_field_panel.add(dash);
		discriminator_field_panel.add(Box.createHorizontalGlue());
		discriminator_field_panel.add(high_discriminator);
		discriminator_field_panel.add(Box.createHorizontalStrut(5));

		//next we add the labels and text fields to the panel
		b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Discriminators", TitledBorder.CENTER, TitledBorder.TOP);
		JPanel discriminator_panel = new JPanel();
		discriminator_panel.setOpaque(false);
		discriminator_panel.setMaximumSize(new Dimension(120, 40));
		discriminator_panel.setMinimumSize(new Dimension(120, 40));
		discriminator_panel.setLayout(new BoxLayout(discriminator_panel, BoxLayout.PAGE_AXIS));
		discriminator_panel.setBorder(b);
		discriminator_panel.add(discrimiator_text_panel);
		discriminator_panel.add(discriminator_field_panel);

		/********************************************
		 *
		 * Below we will create the peak shaping time factor
		 * The buttons are always created, but may be
		 * disabled later
		 *
		 ********************************************/
		//First we have to get the current settings of the
		//peak shaping so that we can set which ever is currently
		//selected on the dialog
		int peak_time_value = spectrum_mvc.actions.getPeakTimeShaping();

		//next we add the buttons to a button group
		ButtonGroup peak_group = new ButtonGroup();
		micro1 = new JRadioButton("1 Micro Sec");
		micro1.setOpaque(false);
		micro2 = new JRadioButton("2 Micro Sec");
		micro2.setOpaque(false);
		micro4 = new JRadioButton("4 Micro Sec");
		micro4.setOpaque(false);
		micro8 = new JRadioButton("8 Micro Sec");
		micro8.setOpaque(false);

		//Next we add the buttons to the button group
		peak_group.add(micro1);
		peak_group.add(micro2);
		peak_group.add(micro4);
		peak_group.add(micro8);

		//Based on the value we got above we set a radio button to be selected
		if(peak_time_value == 0)
			micro1.setSelected(true);
		else if(peak_time_value == 1)
			micro2.setSelected(true);
		else if(peak_time_value == 2)
			micro4.setSelected(true);
		else if(peak_time_value == 3)
			micro8.setSelected(true);

		//Next we layout the panel, first a bit of
		//pre-layout and then the actual layout
		JPanel ms1 = createSimplePanel(micro1, 0.0f);
		JPanel ms2 = createSimplePanel(micro2, 0.0f);
		JPanel ms4 = createSimplePanel(micro4, 0.0f);
		JPanel ms8 = createSimplePanel(micro8, 0.0f);
		b = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Peak Time", TitledBorder.CENTER, TitledBorder.TOP);
		JPanel peak_panel = new JPanel();
		peak_panel.setOpaque(false);
		peak_panel.setMaximumSize(new Dimension(120, 90));
		peak_panel.setMinimumSize(new Dimension(120, 90));
		peak_panel.setLayout(new BoxLayout(peak_panel, BoxLayout.PAGE_AXIS));
		peak_panel.setBorder(b);
		peak_panel.add(ms1);
		peak_panel.add(ms2);
		peak_panel.add(ms4);
		peak_panel.add(ms8);


		//the buttons are now finished, it just remains to create a panel and
		//add that to the main panel

		/*****************************************
		 *
		 * Below we create the master button panel
		 *
		 *****************************************/
		Dimension button_size = new Dimension(100, 30);

		//First we create the buttons
		JButton ok_button = new JButton("Ok");
		ok_button.setMaximumSize(button_size);
		ok_button.setPreferredSize(button_size);
		ok_button.setMinimumSize(button_size);
		ok_button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processVoltage();
			}
		});

		JButton cancel_button = new JButton("Cancel");
		cancel_button.setMaximumSize(button_size);
		cancel_button.setPreferredSize(button_size);
		cancel_button.setMinimumSize(button_size);
		cancel_button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				killVoltageDialog();
			}
		});

		JButton help_button = new JButton("Help");
		help_button.setMaximumSize(button_size);
		help_button.setPreferredSize(button_size);
		help_button.setMinimumSize(button_size);

		//next we layout each button in its own panel this allows us to set the
		//alignment of the buttons individually
		JPanel ok_panel = createSimplePanel(ok_button, 0.5f);
		JPanel cancel_panel = createSimplePanel(cancel_button, 0.5f);
		JPanel help_panel = createSimplePanel(help_button, 0.5f);

		//Finally we create a panel, to layout each button on
		JPanel button_panel = new JPanel();
		button_panel.setOpaque(false);
		button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.PAGE_AXIS));
		button_panel.setMaximumSize(new Dimension(120, 105));
		button_panel.setPreferredSize(new Dimension(120, 105));
		button_panel.setMinimumSize(new Dimension(120, 105));
		button_panel.add(Box.createVerticalGlue());
		button_panel.add(ok_panel);
		button_panel.add(Box.createVerticalGlue());
		button_panel.add(cancel_panel);
		button_panel.add(Box.createVerticalGlue());
		button_panel.add(help_panel);
		button_panel.add(Box.createVerticalGlue());


		//Now we can add all the different panels to the
		//left and right sides of the main panel. Note the glue
		//this will be essential for the buttons panel
		left.add(voltage_panel);
		left.add(Box.createVerticalGlue());
		left.add(polarity_panel);
		left.add(Box.createVerticalGlue());
		left.add(amp_in_panel);
		left.add(Box.createVerticalGlue());
		left.add(coarse_panel);
		left.add(Box.createVerticalGlue());
		left.add(fine_panel);
		left.add(Box.createVerticalGlue());
		right.add(conversion_panel);
		right.add(discriminator_panel);
		right.add(peak_panel);
		// This glue takes up the spare height, so the button panel stays at the bottom of the
		// right column.
		right.add(Box.createVerticalGlue());
		right.add(button_panel);
		dialog.add(left);
		dialog.add(Box.createHorizontalStrut(5));
		dialog.add(right);

		//We now set the enable state of everything by what the model says is
		//turned off.
		setEnableState();

		// Saved after the black line border is set, so validateLLDR can restore this border when
		// the value is back in range. The document listener is attached after the initial setText,
		// so it does not fire during setup.
		old_border = low_discriminator.getBorder();

		return dialog;
	}

	/**
	 *Creates a panel with the passed in radio button or label in it.
	 *does not allow others to be placed into it. Depending on the alignment
	 *a gap is placed to the left and / or to the right of the component
	 *@param radio the component placed in the panel.
	 *@param alignment 0.0 for left, 0.5 for centered, 1.0 for right aligned
	 */
	protected JPanel createSimplePanel(JComponent radio, float alignment)
	{
		//latout the panel with a single component inside of it.
		//the glue positions the contents horizontally
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p,BoxLayout.LINE_AXIS));
		p.setOpaque(false);
		// Only the exact values 0.0, 0.5 and 1.0 add glue. Any other alignment places the
		// component with no glue on either side.
		if(alignment == 1.0f || alignment == 0.5f)
			p.add(Box.createHorizontalGlue());
		p.add(radio);
		if(alignment == 0.0f || alignment == 0.5f)
			p.add(Box.createHorizontalGlue());
		return p;
	}

	/**
	 *Called when the OK button is pressed. Processes any changes at once
	 */
	protected void processVoltage()
	{
		Integer volt_value = 0;
		Integer lldr = -1;
		Integer uldr = -1;
		Double fine_gain = 0.0;
		boolean error = false;

		int amp_polarity = -1;
		if(positive_radio.isSelected())
			amp_polarity = ActionControl.POSITIVE_POLARITY;
		else if(negative_radio.isSelected())
			amp_polarity = ActionControl.NEGATIVE_POLARITY;
		if(amp_polarity != -1)
			spectrum_mvc.actions.setVoltagePolarity(amp_polarity);

		int amp_in_polarity = -1;
		if(amp_in_positive.isSelected())
			amp_in_polarity = ActionControl.POSITIVE_POLARITY;
		else if(amp_in_negative.isSelected())
			amp_in_polarity = ActionControl.NEGATIVE_POLARITY;
		if(amp_in_polarity != -1)
			spectrum_mvc.actions.setInputVoltagePolarity(amp_in_polarity);

		int peak_time_value = -1;
		// All four peak buttons are enabled or disabled together in setEnableState, so micro1
		// stands for the whole group. When they are disabled, no peak time is sent.
		if(micro1.isEnabled())
		{
			if(micro1.isSelected())
				peak_time_value = 0;
			else if(micro2.isSelected())
				peak_time_value = 1;
			else if(micro4.isSelected())
				peak_time_value = 2;
			else if(micro8.isSelected())
				peak_time_value = 3;
		}
		if(peak_time_value != -1)
			spectrum_mvc.actions.setPeakTimeShaping(peak_time_value);


		try
		{
			// An empty or non-numeric field fails here. The field is then marked red and reset to
			// "0", and nothing is sent to the device.
			volt_value = new Integer(volt_field.getText());
			volt_field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		}
		catch(Exception e)
		{
			volt_field.setBorder(BorderFactory.createLineBorder(Color.RED));
			volt_field.setText("0");
			error = true;
		}


		try
		{
			lldr = new Integer(low_discriminator.getText());
			low_discriminator.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		}
		catch(Exception e)
		{
			low_discriminator.setBorder(BorderFactory.createLineBorder(Color.RED));
			low_discriminator.setText("0");
			error = true;
		}

		try
		{
			uldr = new Integer(high_discriminator.getText());
			high_discriminator.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		}
		catch(Exception e)
		{
			high_discriminator.setBorder(BorderFactory.createLineBorder(Color.RED));
			high_discriminator.setText("0");
			error = true;
		}

		try
		{
			// A fine gain that parses but lies outside 1–2.5 is not rejected here; it goes to
			// calculateFineGainForDevice as typed.
			fine_gain = new Double(fine_value.getText());
			fine_value.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		}
		catch(Exception e)
		{
			fine_value.setBorder(BorderFactory.createLineBorder(Color.RED));
			fine_value.setText("0");
			error = true;
		}

		// The high discriminator must be strictly above the low one, so equal values are rejected
		// too. If either field failed to parse, its value is still -1, but error is already set
		// anyway.
		if(uldr <= lldr)
		{
			high_discriminator.setBorder(BorderFactory.createLineBorder(Color.RED));
			low_discriminator.setBorder(BorderFactory.createLineBorder(Color.RED));
			error = true;
		}

		// By this point the voltage polarity, amp in polarity and peak time have already been sent
		// to the device. An input error stops only the voltage, discriminator and gain settings
		// below.
		if(error)
			return;

		//convert the discriminator energies back to device values
		lldr = (int)Math.ceil(spectrum_mvc.spectrum_model.getDiscriminatorChannel(lldr));
		// Converts the channel back to a device value and adds 1. For example, channel 103 gives
		// 103 × 0.9765625 = 100.58, truncated to 100, then 101.
		lldr = (int)(lldr * discriminator_mod) + 1;
		uldr = (int)Math.ceil(spectrum_mvc.spectrum_model.getDiscriminatorChannel(uldr));
		uldr = (int)(uldr * discriminator_mod) + 1;
		// The upper device value is capped at 1023, the top of the range this dialog writes.
		if(uldr >= 1023)
			uldr = 1023;

		//set the voltage
		spectrum_mvc.actions.setHighVoltage(volt_value);

		//act based on the on off radio button
		if(volt_on.isSelected())
			spectrum_mvc.actions.toggleHighVoltage(true);
		else
			spectrum_mvc.actions.toggleHighVoltage(false);

		//set the lower and upper level discriminators
		spectrum_mvc.actions.setLLDR(lldr);
		spectrum_mvc.actions.setULDR(uldr);

		//calculate the fine gain for the device,
		//and set the actual gain in the device
		Integer fine_device_value = spectrum_mvc.actions.calculateFineGainForDevice(fine_gain);
		spectrum_mvc.actions.setFineGain(fine_device_value);

		//set the coarse gain
		if(c1.isSelected())
			spectrum_mvc.actions.setCoarseGain(0);
		else if(c2.isSelected())
			spectrum_mvc.actions.setCoarseGain(1);
		else if(c4.isSelected())
			spectrum_mvc.actions.setCoarseGain(2);
		else if(c8.isSelected())
			spectrum_mvc.actions.setCoarseGain(3);
		else if(c16.isSelected())
			spectrum_mvc.actions.setCoarseGain(4);
		else if(c32.isSelected())
			spectrum_mvc.actions.setCoarseGain(5);
		else if(c64.isSelected())
			spectrum_mvc.actions.setCoarseGain(6);

		//set the conversion gain
		if(cg_256.isSelected())
			spectrum_mvc.actions.setConversionGain(256);
		else if(cg_512.isSelected())
			spectrum_mvc.actions.setConversionGain(512);
		else if(cg_1024.isSelected())
			spectrum_mvc.actions.setConversionGain(1024);
		else if(cg_2048.isSelected())
			spectrum_mvc.actions.setConversionGain(2048);
		else if(cg_4096.isSelected())
			spectrum_mvc.actions.setConversionGain(4096);

		// Runs after every device setting above, so the toolbars show the values just written.
		spectrum_mvc.actions.updateToolBars();

		//close the dialog
		voltage_settings.dispose();
		spectrum_mvc.gui.regainFocus();
	}

	/**
	 *Sets the enabled state of the components
	 *depending on the device type and their values within the model
	 */
	protected void setEnableState()
	{
		// The PCI, CW100 and UCS20 cards return early, so the model flags below are never
		// consulted for them. The MINIMCA falls through and is further limited by those flags.
		int device_type = spectrum_mvc.actions.mca_control.getDeviceType();
		if(device_type == MCAController.PCI_CARD || device_type == MCAController.CW100_CARD)
		{
			//turn off polarity radio buttons, but maintain the voltage
			positive_radio.setEnabled(false);
			negative_radio.setEnabled(false);

			//turn off the amplifier polarity
			amp_in_positive.setEnabled(false);
			amp_in_negative.setEnabled(false);

			//turn off the peaks shaping buttons
			micro1.setEnabled(false);
			micro2.setEnabled(false);
			micro4.setEnabled(false);
			micro8.setEnabled(false);
			return;
		}
		else if(device_type == MCAController.UCS20)
		{
			//turn off amplifier polarity
			positive_radio.setEnabled(false);
			negative_radio.setEnabled(false);

			//turn off the polarity for the input of the amp in
			amp_in_positive.setEnabled(false);
			amp_in_negative.setEnabled(false);

			//turn off the peak shaping capabilities
			micro1.setEnabled(false);
			micro2.setEnabled(false);
			micro4.setEnabled(false);
			micro8.setEnabled(false);
			return;
		}
		else if(device_type == MCAController.MINIMCA)
		{
			//disable everything except for conversion gain and discriminators

			//turn off amplifier polarity
			positive_radio.setEnabled(false);
			negative_radio.setEnabled(false);

			//turn off the polarity for the input of the amp in
			amp_in_positive.setEnabled(false);
			amp_in_negative.setEnabled(false);

			//turn off the peak shaping capabilities
			micro1.setEnabled(false);
			micro2.setEnabled(false);
			micro4.setEnabled(false);
			micro8.setEnabled(false);

			//turn off the voltage and gain controls
			volt_field.setEnabled(false);
			volt_on.setEnabled(false);
			volt_off.setEnabled(false);
			c1.setEnabled(false);
			c2.setEnabled(false);
			c4.setEnabled(false);
			c8.setEnabled(false);
			c16.setEnabled(false);
			c32.setEnabled(false);
			c64.setEnabled(false);
			fine_slider.setEnabled(false);
			fine_value.setEnabled(false);
		}

		// These model checks only ever disable controls, never re-enable them, so they add to
		// whatever the device type already turned off.
		if(!spectrum_mvc.model.getNegVoltageFlag())
			negative_radio.setEnabled(false);
		if(!spectrum_mvc.model.isVoltagePolarityOn())
		{
			positive_radio.setEnabled(false);
			negative_radio.setEnabled(false);
		}
		if(!spectrum_mvc.model.isGainOn())
		{
			c1.setEnabled(false);
			c2.setEnabled(false);
			c4.setEnabled(false);
			c8.setEnabled(false);
			c16.setEnabled(false);
			c32.setEnabled(false);
			c64.setEnabled(false);
			fine_value.setEnabled(false);
			fine_slider.setEnabled(false);
		}
		if(!spectrum_mvc.model.isDiscriminatorOn())
		{
			low_discriminator.setEnabled(false);
			high_discriminator.setEnabled(false);
		}
		if(!spectrum_mvc.model.isAmpInPolarityOn())
		{
			amp_in_positive.setEnabled(false);
			amp_in_negative.setEnabled(false);
		}
		if(!spectrum_mvc.model.isPeakTimeOn())
		{
			micro1.setEnabled(false);
			micro2.setEnabled(false);
			micro4.setEnabled(false);
			micro8.setEnabled(false);
		}
	}

	/**
	 *Destroys the entire voltage settings dialog
	 */
	protected void killVoltageDialog()
	{
		// Sends nothing to the device. A high voltage already turned off by a polarity click stays
		// off.
		voltage_settings.dispose();
		spectrum_mvc.gui.regainFocus();
	}

	/**
	 *This method is called whenever the value in the fine gain
	 *text is changed. This method will set the slider to the correct
	 *value. If the value is not in the correct range the slider is reset.
	 */
	protected void setFineSlider()
	{
		boolean error = false;
		try
		{
			double d = new Double(fine_value.getText());
			// The accepted range matches the 1 – 2.5 given in the panel title.
			if((d < 1) || (d > 2.5))
				error = true;
			else
			{
				int fg = spectrum_mvc.actions.calculateFineGainForDevice(d);
				// JSlider.setValue fires stateChanged when the value changes, which rewrites the
				// field in the slider's four-character format. Typed text is therefore normalised
				// to what the device value maps back to.
				fine_slider.setValue(fg);
			}
		}
		catch(Exception e)
		{
			error = true;
		}

		if(error)
		{
			// Passing null is fine because stateChanged never reads its event. It rewrites the
			// text from the slider's current value, so invalid or out-of-range input is replaced
			// with the last good gain.
			stateChanged(null);
			return;
		}
	}

	/**
	 *called whenever the slider value is changed
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		//get the slider value
		int fine_gain = fine_slider.getValue();

		//calculate / determine the fine gain
		Double d = spectrum_mvc.actions.calculateFineGainValue(fine_gain);
		String s = d.toString();

		//pad the string with trailing zeros if required
		while(s.length() < 5)
		{
			s = s.concat("0");
		}

		//chop off the end so the we have only 4 chars
		s = s.substring(0, 4);

		//set the text
		fine_value.setText(s);

		//convert the fine gain value to the device scale
		int fngn = (int)( 256 * (d - 1) / (1.5));
	}

	/**
	 *called when any of the polarity buttons is pressed.
	 *This will turn off the high voltage.
	 */
	protected void polarityChange()
	{
		//turn off the high voltage but don't change the gui, GUI will be updated if the ok button is pressed
		spectrum_mvc.actions.toggleHighVoltage(false);
	}

	/**
	 *turns the lower discriminator red if it is out of the bounds of 13 - 767
	 */
	protected void validateLLDR()
	{
		try
		{
			Integer i = new Integer(low_discriminator.getText());
			// Only the border reacts to the 13–767 range. processVoltage does not reject a value
			// outside it; it checks only that the value parses and is below the high value.
			if(i >= 13 && i <= 767)
				low_discriminator.setBorder(old_border);
			else
				low_discriminator.setBorder(BorderFactory.createLineBorder(Color.RED));
		}
		catch(Exception e)
		{
			low_discriminator.setBorder(BorderFactory.createLineBorder(Color.RED));
		}
		// Repaints straight away so the border change shows while the user is still typing.
		low_discriminator.repaint();
	}
}
