/*
 * Reads the device's current local time and reports whether its hour lies in the daytime window
 * below.
 */
package glzt.common.unit;

import android.text.format.Time;

public class DateTimeUtil {
	public static boolean isDay() {
		Time t=new Time();
		t.setToNow(); // 取得系统时间。
		// Hours 6 through 19 inclusive count as day, so 19:59 is day and 20:00 is not.
		int hours = t .hour;
		if (hours<=19&&hours>=6) {
			return true;
		}else {
			return false;
		}
	}
}
