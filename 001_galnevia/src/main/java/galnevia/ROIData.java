/*
 * Holds one region of interest's channel bounds, colour, centroid and FWHM figures, and gross and
 * net counts.
 */
package galnevia;

import java.awt.Color;

public class ROIData {

    int roi_number = 0;
    int start_channel = 0;
    int end_channel = 0;
    Color color = Color.BLACK;
    int centroid = 0;
    int fwhm_high = 0;
    int fwhm_low = 0;
    int fwhm = 0;
    boolean clear = false;
    long gross = 0;
    long net = 0;
    double raw_centroid, calibrated_centroid;

}
