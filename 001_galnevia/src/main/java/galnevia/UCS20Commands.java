/*
 * Defines four-letter command mnemonics as package-private string constants so other classes in
 * the package can build instrument commands and queries from one shared set of names instead of
 * repeating literals; the class has no state or behaviour beyond these fixed values.
 */
package galnevia;

public class UCS20Commands {
   static final String ADC_POINTER                  = "ADCB";
   /**
    * Most settings come as a preset/elapsed pair, such as real time, live time, integral and
    * passes, so a limit and its running counter have separate mnemonics.
    */
   static final String ACQUIRE                      = "ACQU";
   static final String PRESET_REAL_TIME             = "PSRT";
   static final String ELAPSED_REAL_TIME            = "ELRT";
   static final String PRESET_LIVE_TIME             = "PSLT";
   static final String ELAPSED_LIVE_TIME            = "ELLT";
   static final String PRESET_INTEGRAL              = "PINT";
   static final String ELAPSED_INTEGRAL             = "EINT";
   static final String PRESET_PASSES                = "PPAS";
   static final String ELAPSED_PASSES               = "EPAS";
   /**
    * Gain, detector voltage and discriminator mnemonics follow; each value is exactly four
    * characters, which any new constant should match.
    */
   static final String CONVERSION_GAIN              = "CVGN";
   static final String COARSE_GAIN                  = "CSGN";
   static final String FINE_GAIN                    = "FNGN";
   static final String HIGH_VOLTAGE                 = "DETV";
   static final String HIGH_VOLTAGE_FINE            = "DETF";
   static final String VOLTAGE                      = "VOLT";
   static final String UPPER_LEVEL_DISCRIMINATOR    = "ULDR";
   static final String LOWER_LEVEL_DISCRIMINATOR    = "LLDR";
   /**
    * Data block, channel, region and dwell mnemonics sit here; the read and set channel forms are
    * separate constants and not one shared name.
    */
   static final String SET_DATA_BLOCK               = "SBLK";
   static final String GET_DATA_BLOCK               = "GBLK";
   static final String ACQUISITION_MODE             = "MODE";
   static final String READ_CHANNELS                = "RDCH";
   static final String SET_CHANNELS                 = "STCH";
   static final String SET_REGION_OF_INTEREST       = "SROI";
   static final String SET_DWELL_TIME               = "DWLL";
   static final String ERASE_CHANNELS               = "ERAS";
   static final String GET_MCS_CHANNEL              = "MCSC";
   /**
    * The RAM, firmware and op-code mnemonics are distinct strings even where their names look
    * alike, so each must be used as written.
    */
   static final String JUMP_TO_RAM                  = "JRAM";
   static final String IN_RAM                       = "IRAM";
   static final String LOAD_OP_CODE                 = "LDFW";
   static final String PRESET_PEAK                  = "PSPK";
   static final String LOAD_FIRMWARE                = "LDFM";
   static final String GET_TEMPERATURE              = "GTMP";
   static final String STABILIZE_MODE               = "STAB";
   static final String STABILIZE_COEFFICIENT        = "SCOE";
   static final String STABILIZE_FACTOR             = "SFAC";

}
