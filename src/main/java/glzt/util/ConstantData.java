package glzt.util;

public class ConstantData {
	/**
	 * Status and message codes
	 */
	public static final int CONNECT_STATUS = 1000;
	public static final int EXCEPTION_STATUS = 1001;
	/**
	 * The request code and its failure code are paired as 1009 and 1010.
	 */
	public static final int MSG_GET_RECV_INFO = 1009;
	public static final int MSG_GET_RECV_INFO_FAILED = 1010;
	
	/**
	 * switch GL settings and related parameters
	 */
	public static final boolean GL_SWITCH = false;
	
	/**
	 * Channel Number settings and related parameters
	 */
	// max parameters Channel Number
	public static final int MAX_CHANNEL_NUM = 4;
	// default parameters Channel Number
	public static final int DEFAULT_CHANNEL_NUM = 2;
	//int Channel0 DIR 
	public static final int CHANNEL_DIR = 0;
	//int Channel1 ACC
	public static final int CHANNEL_ACC = 1;
	// default channel reverse value
	public static final boolean DEFAULT_CHANNEL_REVERSE_VALUE = false;
	// the value of data not valid
	public static final int INVALID_VALUE = 9999;
	/**
	 * Basic Car freight control mode select
	 */
	public static final int BASIC_TOUCH_MODE = 2;
	/**
	 * These touch modes share one number space with SINGLE_BAR_MODE (5), GRAVITY_CONTROL_MODE (6)
	 * and MIX_CONTROL_MODE (7), so every mode value has to stay distinct.
	 */
	public static final int BASIC_RELATIVE_TOUCH_MODE = 3;
	public static final int BASIC_TOUCH_REV_MODE = 4;
	/**
	 * Model style select (car, helicopter, fixed wing)
	 */
	public static final int CAR_CONTROL_STYLE = 10;
	/**
	 * The default profile is created with style 10, the car value.
	 */
	public static final int HELI_CONTROL_STYLE = 11;
	public static final int FIXED_WING_STYLE = 12;
	/**
	 * relative touch mode setting
	 */
	public static boolean isRelativeTouchOn = false;
	/**
	 * TRIM value parameters
	 */
	public static final int MINIMUM_TRIM_VALUE = -100;
	/**
	 * The trim range is symmetric about the default of 0.
	 */
	public static final int MAXIMUM_TRIM_VALUE = 100;
	public static final int DEFAULT_TRIM_VALUE = 0;
	/**
	 * EPA value parameters
	 */
	public static final int MINIMUM_EPA_VALUE = 0;
	public static final int MAXIMUM_EPA_VALUE = 150;
	public static final int DEFAULT_EPA_VALUE = 100;
	/**
	 * Exp value parameters
	 */
	public static final int MINIMUM_EXP_VALUE = -100;
	public static final int MAXIMUM_EXP_VALUE = 100;
	public static final int DEFAULT_EXP_VALUE = 0;
	
	/**
	 * DR value parameters
	 */
	public static final int MINIMUM_DR_VALUE = 30;
	/**
	 * Unlike EPA, DR has a floor of 30 rather than 0.
	 */
	public static final int MAXIMUM_DR_VALUE = 150;
	public static final int DEFAULT_DR_VALUE = 100;
	/**
	 * ABS value parameters
	 */
	public static final int ABS_OFF = 0;
	/**
	 * ABS_OFF equals the minimum, so 0 in this range means ABS is off.
	 */
	public static final int MINIMUM_ABS_VALUE = 0;
	public static final int MAXIMUM_ABS_VALUE = 20;
	/**
	 * GRAVITY_CONTROL_MODE prarmeters get from config activity.
	 */
	public static final int GRAVITY_CONTROL_MODE = 6;
	/**
	 * MIX_CONTROL_MODE prarmeters get from config activity.
	 */
	public static final int MIX_CONTROL_MODE = 7;
	
	/**
	 * SINGLE_BAR_MODE  control method prarmeters get from config activity.
	 */
	public static final int SINGLE_BAR_MODE = 5;
	
	public static final int MAX_STRING_LENGTH = 40;
	
	public static final int STRING_END = 20;
	
	/**
	 * Mode value scope;
	 */
	public static final int MODE_BEGIN = 1;
	/**
	 * MODE_BEGIN..MODE_END (1..8) bracket the control-mode numbers used above: 2, 3, 4, 5, 6 and
	 * 7.
	 */
	public static final int MODE_END = 8;
	/**
	 * Exp value change value.
	 */
	public static final int TIME = 100;
	
	/**
	 * for temp init value.
	 */
	public static final int MSG_TMP_1 = 1;
}
