/*
 * Holds one control profile: name, style, control mode, channel count, ABS, list position and six
 * per-channel arrays, each sized by the constructor to MAX_CHANNEL_NUM (4) slots.
 */
package glzt.util;

public class ProfileList implements Cloneable{
	public String strProfile;
	public int iStyle;
	public int iControlMode;
	public int iChannelNum;
	public int iABS;
	public int iIndex;
	public int iTrim[];
	public int iEPANegative[];
	public int iEPAPositive[];
	public boolean bChannelReverse[];
	public int iEXPControl[];
	public int iDR[];
	public ProfileList() {
		this.iTrim = new int[ConstantData.MAX_CHANNEL_NUM];
		this.iEPANegative = new int[ConstantData.MAX_CHANNEL_NUM];
		this.iEPAPositive = new int[ConstantData.MAX_CHANNEL_NUM];
		this.bChannelReverse = new boolean[ConstantData.MAX_CHANNEL_NUM];
		this.iEXPControl = new int[ConstantData.MAX_CHANNEL_NUM];
		this.iDR = new int[ConstantData.MAX_CHANNEL_NUM];
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares these six arrays with the original.
	 */
	@Override
	public Object clone() {
		Object o = null;
        try {
        	o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
	}
}
