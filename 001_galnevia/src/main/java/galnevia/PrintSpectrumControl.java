/*
 * Renders a spectrum report and a radon report through one Printable callback, both to a printer
 * via PrinterJob and to in-memory images for on-screen preview. The public entry points set the
 * mode flags data_report, print_radon and print_preview around their calls into print and reset
 * them afterwards. print reads these flags to choose between the radon page and the spectrum pages
 * and to pick a drawing scale. The spectrum report's page 0 draws the chart through the MCA panel
 * and then experiment, set-up and region-of-interest text; later pages, produced only in
 * data-report mode, list raw channel counts. A PageFormat is kept between jobs so a layout chosen
 * in printSetup is reused by later prints, while previews always build their own default format.
 */
package galnevia;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PrintSpectrumControl implements Printable {

    /**
     * Shared access point for the dialogs, models, action helpers and MCA panel that every page
     * drawing reads from.
     */
    SpectrumMVC spectrum_mvc;
    PrinterJob job;
    /**
     * Null until the first print or Print Setup; once set, later printSpectrum, printRadon and
     * printSetup calls reuse it.
     */
    PageFormat actionPageFormat = null;
    Image page;
    /**
     * True only while a preview method is rendering to an image; it forces the fixed 0.525 drawing
     * scale.
     */
    boolean print_preview = false;
    /**
     * When true the spectrum report continues past page 0 into pages of raw channel counts.
     */
    boolean data_report = false;
    /**
     * Routes print to the radon page instead of the spectrum pages; set only for the duration of
     * printRadon.
     */
    boolean print_radon = false;
    /**
     * Reference column width used by getTabDifference.
     */
    int tab_length = 250;
    /**
     * Column pitch for the region-of-interest table; each column starts at a multiple of this
     * width.
     */
    int chart_tab_length = 160;
    double net_cpm;
    double exposure_time;
    double time_til_count;
    double detector_efficiency;
    double cannister_factor;
    double radon_value;

    public PrintSpectrumControl(SpectrumMVC mvc) {
	spectrum_mvc = mvc;
    }

    /**
     * Prints the spectrum report once the user confirms the print dialog; passing true adds the
     * channel-count data pages. A false argument leaves data_report as it was, and it is reset to
     * false on return whatever the outcome.
     */
    public void printSpectrum(boolean data) {
	if (data) {
	    data_report = true;
	}

	job = PrinterJob.getPrinterJob();
	if (actionPageFormat == null) {
	    actionPageFormat = job.defaultPage();

	    // the program's margins on the default paper; a paper chosen in Print Setup is kept as it is
	    Paper paper = new Paper();
	    // 36 points is half an inch at 72 points per inch; on the default 612 by 792 point Paper
	    // the imageable area becomes 540 by 720 starting at (36, 36).
	    double margin = 36;
	    paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2, paper.getHeight() - margin * 2);
	    actionPageFormat.setPaper(paper);
	}
	job.setPrintable(this, actionPageFormat);
	// printDialog returns false when the user cancels, and then nothing is sent to the printer.
	boolean p = job.printDialog();

	if (p) {
	    try {
		job.print();
	    } catch (PrinterException e) {
		// The failure goes to standard output and to a warning dialog; it is not rethrown.
		System.out.println(e.getMessage());
		spectrum_mvc.dialogs.warningDialog("Printing failed: " + e.getMessage(), "Print Error");
	    }
	}
	data_report = false;
    }

    /**
     * Same flow as printSpectrum but with print_radon set, so print renders only the radon page;
     * the flag is cleared after the job or a cancellation.
     */
    public void printRadon() {
	print_radon = true;
	job = PrinterJob.getPrinterJob();
	if (actionPageFormat == null) {
	    actionPageFormat = job.defaultPage();

	    // the program's margins on the default paper; a paper chosen in Print Setup is kept as it is
	    Paper paper = new Paper();
	    double margin = 36;
	    paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2, paper.getHeight() - margin * 2);
	    actionPageFormat.setPaper(paper);
	}
	job.setPrintable(this, actionPageFormat);
	boolean p = job.printDialog();

	if (p) {
	    try {
		job.print();
	    } catch (PrinterException e) {
		System.out.println(e.getMessage());
		spectrum_mvc.dialogs.warningDialog("Printing failed: " + e.getMessage(), "Print Error");
	    }
	}
	print_radon = false;
    }

    /**
     * Shows the page-setup dialog seeded with the stored format, or with the job default on first
     * use; a cancelled dialog hands back the format it was given. Even a cancelled first call
     * leaves actionPageFormat non-null, so the print methods no longer apply their own half-inch
     * margins after it.
     */
    public void printSetup() {
	job = PrinterJob.getPrinterJob();
	if (actionPageFormat == null) {
	    actionPageFormat = job.pageDialog(job.defaultPage());
	}
	else {
	    actionPageFormat = job.pageDialog(actionPageFormat);
	}
    }

    /**
     * Renders page 0 of the spectrum report into an off-screen page-sized image and shows it at 90
     * percent. data_report is forced false, so print refuses page 1 and the loop stops after one
     * page; any page the loop draws would land on the same image.
     */
    public void printPreview() {
	data_report = false;
	// The preview ignores any format chosen in Print Setup and always uses the default page with
	// half-inch margins.
	PageFormat f = PrinterJob.getPrinterJob().defaultPage();
	Paper paper = new Paper();
	double margin = 36;
	paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2, paper.getHeight() - margin * 2);
	f.setPaper(paper);

	int pageWidth = (int) paper.getWidth();
	int pageHeight = (int) paper.getHeight();

	// Must be set before print is called so the page methods use the fixed preview scale rather
	// than one derived from the device.
	print_preview = true;
	Image image_page = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);
	Graphics g = image_page.getGraphics();
	g.setColor(Color.WHITE);
	// The ARGB image starts transparent, so it is filled white to look like paper.
	g.fillRect(0, 0, pageWidth, pageHeight);

	try {
	    int n = 0;
	    while (this.print(g, f, n) == Printable.PAGE_EXISTS) {
		n++;
	    }
	}
	catch (Exception e) {
	    System.out.println("Exception Thrown:  " + e.getMessage());
	}

	print_preview = false;
	// With the default 612 by 792 point paper this gives a 550 by 712 preview, since the casts
	// truncate 550.8 and 712.8.
	double scaleFactor = 0.9;
	int previewWidth = (int) (pageWidth * scaleFactor);
	int previewHeight = (int) (pageHeight * scaleFactor);
	Image preview = image_page.getScaledInstance(previewWidth, previewHeight, Image.SCALE_SMOOTH);
	spectrum_mvc.dialogs.printPreviewDialog(preview, previewWidth, previewHeight);
    }

    /**
     * Previews the full data report: each page gets its own white image, and print is called page
     * by page until it reports NO_SUCH_PAGE.
     */
    public void dataPrintPreview() {
	data_report = true;
	PageFormat f = PrinterJob.getPrinterJob().defaultPage();
	Paper paper = new Paper();
	double margin = 36;
	paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2, paper.getHeight() - margin * 2);
	f.setPaper(paper);

	int pageWidth = (int) paper.getWidth();
	int pageHeight = (int) paper.getHeight();

	print_preview = true;
	Image[] page = new Image[10];
	for (int i = 0; i < page.length; i++) {
	    page[i] = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);
	}
	// n starts at -1 so the do-while raises it to 0 before the first page. When page k is the
	// first to be refused, n ends at k, the number of pages that exist; for example, pages 0 to 2
	// drawn and page 3 refused leaves n = 3.
	int n = -1;
	try {
	    Graphics g;
	    do {
		n++;
		g = page[n].getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, pageWidth, pageHeight);
	    } while (this.print(g, f, n) == Printable.PAGE_EXISTS);

	}
	catch (Exception e) {
	    System.out.println("Exception:  " + e.getMessage());
	}

	print_preview = false;
	double scaleFactor = 0.9;
	int previewWidth = (int) (pageWidth * scaleFactor);
	int previewHeight = (int) (pageHeight * scaleFactor);
	Image[] preview = new Image[n];

	for (int i = 0; i < n; i++) {
	    preview[i] = page[i].getScaledInstance(previewWidth, previewHeight, Image.SCALE_SMOOTH);
	}

	spectrum_mvc.dialogs.printPreviewDialog(preview, previewWidth, previewHeight);
	data_report = false;
    }

    /**
     * Printable callback shared by the printer and the previews; print_radon alone decides which
     * report is drawn, and the return value tells the caller whether the requested page index
     * exists.
     */
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
	if (print_radon) {
	    return printRadonPage(g, pf, page);
	}
	else {
	    return printSpectrumPages(g, pf, page);
	}
    }

    /**
     * Draws one label-and-value line at x = 10 on the given baseline, joining the two through
     * prepString.
     */
    protected void writeString(Graphics2D g2d, String value, String title, int point) {
	value = prepString(title, value);
	g2d.drawString(value, 10, point);
    }

    /**
     * A null value yields the label alone; for example ("Detector: ", null) gives "Detector: ".
     */
    protected String prepString(String title, String value) {
	if (value == null) {
	    value = title;
	}
	else {
	    value = title + value;
	}
	return value;
    }

    /**
     * Rounds a width up to the next multiple of tab_size, and always returns at least one tab
     * because the body runs before the test. For example, (300, 250) steps to 250 and then 500 and
     * returns 500; (0, 250) and (250, 250) both return 250.
     */
    protected int getTabLength(int string_size, int tab_size) {
	int tab = 0;
	do {
	    tab = tab + tab_size;
	} while (tab < string_size);

	return tab;
    }

    /**
     * Gap between a string's width and the 250-unit reference tab; it is negative when the string
     * is wider.
     */
    protected int getTabDifference(int string_size) {
	return tab_length - string_size;
    }

    /**
     * Draws the one-page radon report: the computed radon value, the formulas behind it and the
     * sample parameters from the radon model. Any page index above 0 is refused, which ends the
     * print loop after one page.
     */
    protected int printRadonPage(Graphics g, PageFormat pf, int page) throws PrinterException {
	if (page > 0) {
	    return Printable.NO_SUCH_PAGE;
	}

	Paper paper = new Paper();
	RadonModel r = spectrum_mvc.spectrum_model.getRadonModel();

	// Drawing scale is 4 on Windows; elsewhere it is 0.525 times the linear scale of the device
	// transform (the square root of its determinant's magnitude), so a 2x transform gives 1.05.
	// Previews override it with 0.525.
	double scale = 4;

	if (!System.getProperty("os.name").startsWith("Windows")) {
	    scale = 0.525 * Math.sqrt(Math.abs(((Graphics2D) g).getTransform().getDeterminant()));
	}

	if (print_preview) {
	    scale = 0.525;
	}

	Graphics2D g2d = (Graphics2D) g;
	// Moves the origin to the imageable corner, so x = 10 and the baselines below are measured
	// inside the margins.
	g2d.translate(pf.getImageableX(), pf.getImageableY());
	AffineTransform af = g2d.getTransform();

	// compensate for the device transform in portrait mode
	if (pf.getOrientation() == PageFormat.PORTRAIT) {
	    // Dividing by the current device scale makes the net scale equal to scale itself; for
	    // example, a device scale of 2 with scale 1.05 multiplies by 0.525.
	    double xScale = scale / af.getScaleX();
	    double yScale = scale / af.getScaleY();
	    g2d.scale(xScale, yScale);
	}

	// Line height is measured from 16-point Courier, while the text itself is drawn in the
	// 18-point fonts that setFont installs.
	Font f = new Font("Courier", Font.PLAIN, 16);
	g2d.setFont(f);
	FontMetrics fm = g2d.getFontMetrics(f);
	int height = fm.getHeight();

	setFont(g2d, true);

	// The first baseline sits two and a half lines below the top of the imageable area.
	int text_point = (int) (2.5 * height);
	// trimDouble cuts calculateRadon's result to three places before " pCi/L" is appended.
	writeString(g2d, spectrum_mvc.actions.trimDouble(spectrum_mvc.actions.calculateRadon(r), 3) + " pCi/L", "Radon Value: ", text_point);
	text_point += height;
	text_point += height;

	setFont(g2d, false);

	// An empty value makes this line print only the heading text.
	writeString(g2d, "", "Radon Equations", text_point);
	text_point += height;
	writeString(g2d, "Net CPM / (Exposure Time * Cannister Calibration Factor * Detector Efficiency * Decay Factor)", "Radon Value =  ", text_point);
	text_point += height;
	writeString(g2d, "e^ -((.693 * ((Exposure Time / 2) + Time Until Count)) / 5501)", "Decay Factor = ", text_point);
	text_point += height;
	text_point += height;

	writeString(g2d, spectrum_mvc.actions.trimDouble(r.net_cpm, 1), "Net CPM: ", text_point);
	text_point += height;
	writeString(g2d, r.start_time, "Exposure Start Time: ", text_point);
	text_point += height;
	writeString(g2d, r.end_time, "Exposure End Time: ", text_point);
	text_point += height;
	writeString(g2d, spectrum_mvc.actions.trimDouble(r.exposure_time, 1) + " minutes", "Exposure Time: ", text_point);
	text_point += height;
	writeString(g2d, spectrum_mvc.actions.trimDouble(r.cannister_calibration_factor, 3), "Cannister Calibration Factor: ", text_point);
	text_point += height;
	writeString(g2d, spectrum_mvc.actions.trimDouble(r.detector_efficiency, 3), "Detector Efficiency: ", text_point);
	text_point += height;
	writeString(g2d, r.wait_time, "Exposure End Time: ", text_point);
	text_point += height;
	writeString(g2d, spectrum_mvc.actions.trimDouble(r.time_until_count, 1) + " minutes", "Time From Sample Until Counting: ", text_point);
	text_point += height;

	return Printable.PAGE_EXISTS;
    }

    /**
     * Page 0 holds the chart and, in portrait, the report text; pages from 1 on list channel
     * counts and exist only in data-report mode.
     */
    protected int printSpectrumPages(Graphics g, PageFormat pf, int page) throws PrinterException {
	if (page > 0 && !data_report) {
	    return Printable.NO_SUCH_PAGE;
	}

	// A fresh Paper supplies the default page size passed to drawAxis, independent of the paper in
	// pf.
	Paper paper = new Paper();

	double scale = 4;

	if (!System.getProperty("os.name").startsWith("Windows")) {
	    scale = 0.525 * Math.sqrt(Math.abs(((Graphics2D) g).getTransform().getDeterminant()));
	}

	if (print_preview) {
	    scale = 0.525;
	}

	Graphics2D g2d = (Graphics2D) g;
	g2d.translate(pf.getImageableX(), pf.getImageableY());

	if (page == 0) {
	    AffineTransform af = g2d.getTransform();

	    // anything other than portrait gets only the graph, scaled to fit
	    if (pf.getOrientation() != PageFormat.PORTRAIT) {
		// Fixed factors squeeze the chart onto a non-portrait page; the translate pair shifts the
		// drawing by (-5, 700) and then undoes the shift, and no text is printed.
		double h_scale = 0.35;
		double v_scale = 0.41;

		g2d.scale(h_scale, v_scale);
		g.translate(-5, 700);
		spectrum_mvc.gui.mca_panel.drawAxis(g, true, (int) paper.getWidth(), (int) paper.getHeight());
		spectrum_mvc.gui.mca_panel.drawDots(g, -1, false, true);
		g.translate(5, -700);

		return Printable.PAGE_EXISTS;
	    }

	    // Same device-scale cancellation as the radon page, applied before the chart so that chart
	    // and text share one scale.
	    double xScale = scale / af.getScaleX();
	    double yScale = scale / af.getScaleY();
	    g2d.scale(xScale, yScale);

	    // drawAxis returns the vertical level that the report text starts below.
	    int level = spectrum_mvc.gui.mca_panel.drawAxis(g, true, (int) paper.getWidth(), (int) paper.getHeight());
	    spectrum_mvc.gui.mca_panel.drawDots(g, -1, false, true);
	    if (spectrum_mvc.spectrum_model.isShowingPeaks()) {
		spectrum_mvc.gui.mca_panel.drawPeaks(g, true);
	    }
	    spectrum_mvc.gui.mca_panel.drawIsotopes(g, true);

	    if (pf.getOrientation() == PageFormat.LANDSCAPE) {
		return Printable.PAGE_EXISTS;
	    }

	    // set the appropriate font for the justification of the report:
	    Font f = new Font("Courier", Font.PLAIN, 16);
	    g2d.setFont(f);
	    FontMetrics fm = g2d.getFontMetrics(f);
	    int height = fm.getHeight();
	    setFont(g2d, true);

	    // print experimental information
	    int text_point = (int) (level + 2.5 * height);

	    String s;
	    int length;
	    // Text starts two and a half lines below the chart's level, and each field advances one
	    // line height.
	    g2d.setColor(Color.BLACK);
	    g2d.drawString("EXPERIMENT", 10, text_point);
	    text_point += height;

	    setFont(g2d, false);

	    writeString(g2d, spectrum_mvc.model.getSpectrumName(), "Spectrum Name: ", text_point);
	    text_point += height;
	    writeString(g2d, spectrum_mvc.model.getSpectrumDescription(), "Description: ", text_point);
	    text_point += height;
	    writeString(g2d, spectrum_mvc.model.getStudentID(), "Student ID: ", text_point);
	    text_point += height;
	    writeString(g2d, spectrum_mvc.model.getDetector(), "Detector: ", text_point);
	    text_point += height;
	    writeString(g2d, spectrum_mvc.model.getComments(), "Comments: ", text_point);
	    text_point += height;
	    writeString(g2d, spectrum_mvc.model.getRunStartTime(), "Start Time: ", text_point);
	    text_point += height;
	    writeString(g2d, spectrum_mvc.model.getRunEndTime(), "End Time: ", text_point);
	    text_point += 2 * height;
	    setFont(g2d, true);

	    // print mca set up information
	    g2d.drawString("SET UP", 10, text_point);
	    text_point += (height);

	    setFont(g2d, false);
	    s = prepString("Acquisition Mode: ", spectrum_mvc.actions.getModeString());
	    // The 50 added to the measured width pushes High Voltage further right; for example, a
	    // width of 220 becomes 270 and rounds to 500 rather than 250.
	    length = getTabLength(fm.stringWidth(s) + 50, 250);
	    g2d.drawString(s, 10, text_point);
	    s = prepString("High Voltage: ", Integer.toString(spectrum_mvc.actions.getHighVoltage()));
	    g2d.drawString(s, 10 + length, text_point);

	    text_point += height;
	    s = prepString("Conversion Gain: ", Integer.toString(spectrum_mvc.actions.getConversionGain()));
	    g2d.drawString(s, 10, text_point);
	    // Set-up columns sit on 250-unit tab stops; the offset accumulates here so Fine Gain lands
	    // after both Conversion Gain and Coarse Gain.
	    length = getTabLength(fm.stringWidth(s), 250);

	    String multi_part = s;
	    // Coarse gain is held as a power-of-two exponent, so a setting of 3 prints as 8.
	    int csgn = (int) Math.pow(2, spectrum_mvc.actions.getCoarseGain());
	    s = prepString("Coarse Gain: ", Integer.toString(csgn));
	    g2d.drawString(s, 10 + length, text_point);
	    multi_part += s;
	    length += getTabLength(fm.stringWidth(s), 250);

	    Double d = spectrum_mvc.actions.calculateFineGainValue(spectrum_mvc.actions.getFineGain());
	    s = spectrum_mvc.actions.trimDouble(d, 2);
	    s = prepString("Fine Gain: ", s);
	    g2d.drawString(s, 10 + length, text_point);

	    // Discriminator values are labelled in channels unless a calibration is shown, in which
	    // case its units are used.
	    String units = new String("Channels");
	    if (spectrum_mvc.spectrum_model.isShowingCalibration()) {
		units = spectrum_mvc.spectrum_model.getCalibrationUnits();
	    }
	    text_point += height;
	    s = prepString("Upper Discriminator: ", Integer.toString(spectrum_mvc.actions.getHumanReadULDR()) + " " + units);
	    g2d.drawString(s, 10, text_point);

	    // Lower Discriminator starts at the first multiple of 500 at or past the upper string's
	    // width.
	    if (System.getProperty("os.name").startsWith("Mac")) {
		length = getTabLength(fm.stringWidth(s), 500);
	    }
	    else {
		length = getTabLength(fm.stringWidth(s), 500);
	    }

	    s = prepString("Lower Discriminator: ", Integer.toString(spectrum_mvc.actions.getHumanReadLLDR()) + " " + units);
	    g2d.drawString(s, 10 + length, text_point);
	    length = getTabLength(fm.stringWidth(s), 250);

	    text_point += height;
	    Double live_time = spectrum_mvc.actions.getElapsedLiveTime();
	    s = prepString("Live Time: ", spectrum_mvc.actions.trimDouble(live_time, 2));
	    g2d.drawString(s, 10, text_point);
	    length = getTabLength(fm.stringWidth(s), 250);

	    multi_part = s;
	    Double real_time = spectrum_mvc.actions.getElapsedRealTime();
	    s = prepString("Real Time: ", spectrum_mvc.actions.trimDouble(real_time, 2));
	    g2d.drawString(s, 10 + length, text_point);

	    multi_part += s;
	    length += getTabLength(fm.stringWidth(s), 250);
	    // Dead time is the share of real time that was not live, so real 100 and live 90 give 10
	    // percent; a zero real time prints 0 instead of dividing by zero.
	    Double dead_time_percent = (real_time == 0) ? 0.0 : 100 * ((real_time - live_time) / real_time);
	    s = prepString("Percent Dead: ", spectrum_mvc.actions.trimDouble(dead_time_percent, 2));
	    g2d.drawString(s, 10 + length, text_point);
	    length = getTabLength(fm.stringWidth(s), 250);

	    text_point += 2 * height;
	    setFont(g2d, true);
	    g2d.drawString("REGIONS OF INTEREST", 10, text_point);

	    text_point += height;
	    setFont(g2d, false);

	    // Header cells advance cumulatively: each column starts at the first multiple of
	    // chart_tab_length (160) at or past the end of the previous text. For example, a 100-wide
	    // "Peak Start" puts the next column at 160, and an 80-wide "Peak End" there ends at 240,
	    // which rounds to 320.
	    s = "Peak Start";
	    g2d.drawString(s, 10, text_point);
	    length = getTabLength(fm.stringWidth(s), chart_tab_length);

	    multi_part = s;
	    s = "Peak End";
	    g2d.drawString(s, 10 + length, text_point);
	    multi_part += s;
	    length = getTabLength(fm.stringWidth(s) + length, chart_tab_length);

	    s = "Gross";
	    g2d.drawString(s, 10 + length, text_point);
	    multi_part += s;
	    length = getTabLength(fm.stringWidth(s) + length, chart_tab_length);

	    s = "Net";
	    g2d.drawString(s, 10 + length, text_point);
	    multi_part += s;
	    length = getTabLength(fm.stringWidth(s) + length, chart_tab_length);

	    if (spectrum_mvc.spectrum_model.isShowingCalibration()) {
		s = "Energy";
	    }
	    else {
		s = "Centroid";
	    }
	    g2d.drawString(s, 10 + length, text_point);
	    multi_part += s;
	    length = getTabLength(fm.stringWidth(s) + length, chart_tab_length);

	    s = "FWHM";
	    g2d.drawString(s, 10 + length, text_point);

	    text_point += height;

	    // getAllROIData may return null, and an empty or null result prints only the header row.
	    ROIData[] rois = spectrum_mvc.actions.getAllROIData(spectrum_mvc.model.getROICount());
	    if (rois != null && rois.length > 0) {
		rois = spectrum_mvc.actions.dumbSortROIData(rois);
		// Rows are printed from index 1 of the sorted array, so element 0 never appears in the
		// table.
		for (int i = 1; i < rois.length; i++) {
		    // With a calibration shown, channel bounds go through getPerciseChannelValue and are
		    // truncated to integers; otherwise raw channel numbers print.
		    if (spectrum_mvc.spectrum_model.isShowingCalibration()) {
			s = Integer.toString((int) spectrum_mvc.spectrum_model.getPerciseChannelValue(rois[i].start_channel));
		    }
		    else {
			s = Integer.toString(rois[i].start_channel);
		    }
		    g2d.drawString(s, 10, text_point);
		    length = getTabLength(fm.stringWidth(s), chart_tab_length);
		    multi_part = s;

		    if (spectrum_mvc.spectrum_model.isShowingCalibration()) {
			s = Integer.toString((int) spectrum_mvc.spectrum_model.getPerciseChannelValue(rois[i].end_channel));
		    }
		    else {
			s = Integer.toString(rois[i].end_channel);
		    }

		    g2d.drawString(s, 10 + length, text_point);
		    multi_part += s;
		    length = getTabLength(fm.stringWidth(s) + length, chart_tab_length);

		    s = Long.toString(rois[i].gross);
		    g2d.drawString(s, 10 + length, text_point);
		    multi_part += s;
		    length = getTabLength(fm.stringWidth(s) + length, chart_tab_length);

		    s = Long.toString(rois[i].net);
		    g2d.drawString(s, 10 + length, text_point);
		    multi_part += s;
		    length = getTabLength(fm.stringWidth(s) + length, chart_tab_length);

		    s = Integer.toString(rois[i].centroid);
		    g2d.drawString(s, 10 + length, text_point);
		    multi_part += s;
		    length = getTabLength(fm.stringWidth(s) + length, chart_tab_length);

		    int fwhm = rois[i].fwhm;
		    // A FWHM of zero prints as "--".
		    if (fwhm == 0) {
			s = "--";
		    }
		    else {
			s = Integer.toString(fwhm);
		    }
		    g2d.drawString(s, 10 + length, text_point);

		    text_point += height;
		}
	    }
	}
	else if (page > 0) {
	    // data pages: raw channel counts, 50 rows per page
	    long[] spectrum = spectrum_mvc.model.getSpectrum();
	    g2d.setFont(new Font("Courier", Font.PLAIN, 18));
	    FontMetrics fm = g2d.getFontMetrics();
	    int height = fm.getHeight();
	    int text_point = height;
	    g.setColor(Color.BLACK);
	    int max, i;
	    // Each data page covers 50 rows, so page p handles rows (p-1)*50 to p*50-1; page 2, for
	    // example, is rows 50 to 99.
	    max = page * 50;
	    i = max - 50;

	    // A page whose first row starts past the last channel does not exist, which ends the data
	    // pages. With 1024 channels, page 2 starts at channel 1000 and exists, while page 3 would
	    // start at 2000 and is refused.
	    if (i * 20 >= spectrum.length) {
		return Printable.NO_SUCH_PAGE;
	    }

	    // compensate for the device transform depending on orientation
	    AffineTransform af = g2d.getTransform();
	    if (pf.getOrientation() == PageFormat.PORTRAIT) {
		double xScale = scale / af.getScaleX();
		double yScale = scale / af.getScaleY();
		g2d.scale(xScale, yScale);
	    }
	    else {
		// In landscape the device transform is a rotation, so its magnitude sits in the shear
		// terms; the two factors are swapped and made positive before scaling.
		double xScale = scale / af.getShearX();
		double yScale = scale / af.getShearY();
		g2d.scale(Math.abs(yScale), Math.abs(xScale));
	    }

	    for (boolean done = false; i < max; i++) {
		// Each row is labelled i * 10 and holds ten counts from channel i * 20 upwards in steps of
		// two; for example, row 3 is labelled 30 and shows channels 60, 62, ... 78.
		String s = new String("  " + Integer.toString(i * 10) + ": ");

		// print each printable channel count:
		for (int j = 0; j < 20; j = j + 2) {
		    int channel = i * 20 + j;

		    // check for end of data:
		    if (channel >= spectrum.length) {
			// Reaching the end of the spectrum mid-row ends the page once this partial row is
			// drawn.
			done = true;
			break;
		    }
		    else {
			s = s.concat(spectrum[channel] + " | ");
		    }
		}

		g.drawString(s, 10, text_point);
		text_point += height;
		if (done) {
		    return Printable.PAGE_EXISTS;
		}
	    }
	}
	return Printable.PAGE_EXISTS;
    }

    /**
     * Installs 18-point Courier, bold for section headings, and returns its line height.
     */
    protected int setFont(Graphics2D g, boolean bold) {
	Font f;
	if (bold) {
	    f = new Font("Courier", Font.BOLD, 18);
	}
	else {
	    f = new Font("Courier", Font.PLAIN, 18);
	}

	g.setFont(f);
	FontMetrics fm = g.getFontMetrics(f);
	return fm.getHeight();
    }
}
