/*
 * Gathers the miniMCA command codes as static final String constants with package access, so other
 * classes in this package can refer to each code by name. It has no methods and no other state.
 */
package galnevia;

/*
Command codes that are sent to the miniMCA hardware
*/
public class MiniMCACommands
{
	/**
	 * Every code is four uppercase characters. Preset and elapsed settings come in matching pairs
	 * for real time, live time and integral.
	 */
	static final String ACQUIRE                    = "ACQU",
	                    PRESET_REAL_TIME           = "PSRT",
	                    ELAPSED_REAL_TIME          = "ELRT",
	                    PRESET_LIVE_TIME           = "PSLT",
	                    ELAPSED_LIVE_TIME          = "ELLT",
	                    PRESET_INTEGRAL            = "PINT",
	                    ELAPSED_INTEGRAL           = "EINT",
	                    CONVERSION_GAIN            = "CVGN",
	                    UPPER_LEVEL_DISCRIMINATOR  = "ULDR",
	                    LOWER_LEVEL_DISCRIMINATOR  = "LLDR",
	                    LOAD_OP_CODE               = "LDOC",
	                    READ_CHANNELS              = "RDCH",
	                    SET_REGION_OF_INTEREST     = "SROI",
	                    ERASE_CHANNELS             = "ERAS",
	                    GET_CARD_PARAMETERS        = "PARM",
	                    JUMP_TO_RAM                = "JRAM",
	                    IN_RAM                     = "IRAM";
}
