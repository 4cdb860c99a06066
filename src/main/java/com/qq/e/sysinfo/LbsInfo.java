/*
 * Builds a single-quoted key/value fragment from the serving cell and neighbouring cells, for
 * operators whose country code is 460. Other operators, a missing operator code, and every error
 * produce "'nolbs':1" instead.
 */
package com.qq.e.sysinfo;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public final class LbsInfo {
	public static String getLbsInfo(Context context) {
		String opCode = SystemInfo.getNetworkOperator(context);
		try {
			if (opCode != null && !opCode.equals("")) {
				// The first three digits of the operator code are the country code and the rest is
				// the network code, so "46001" gives 460 and 1. A code shorter than three
				// characters throws and is reported as no location.
				int mcc = Integer.parseInt(opCode.substring(0, 3));
				int mnc = Integer.parseInt(opCode.substring(3));
				// only mobile country code 460 is handled; networks 3 and 5 report CDMA cell locations
				if (mcc == 460) {
					StringBuffer result = new StringBuffer("");
					TelephonyManager localTelephonyManager = (TelephonyManager) context
							.getSystemService("phone");
					int lac = 0;
					int cellId = 0;
					if ((mnc == 3) || (mnc == 5)) {
						CdmaCellLocation loc = (CdmaCellLocation) localTelephonyManager
								.getCellLocation();
						lac = loc.getNetworkId();
						cellId = loc.getBaseStationId();
					} else {
						GsmCellLocation loc = (GsmCellLocation) localTelephonyManager
								.getCellLocation();
						lac = loc.getLac();
						cellId = loc.getCid();
					}
					// The output has no enclosing braces and looks like
					// 'lac':'4100','cellid':'123','neighborings':[{'lac':'..','cellid':'..','rssi':'..'},{...}].
					result.append("'lac':" + "'" + lac + "'" + ",");
					result.append("'cellid':" + "'" + cellId + "'" + ",");
					result.append("'neighborings':" + "[");
					List neighboringCellInfos = localTelephonyManager
							.getNeighboringCellInfo();
					int i = 1;
					for (Object object : neighboringCellInfos) {
						NeighboringCellInfo info = (NeighboringCellInfo) object;
						result.append("{" + "'lac':" + "'" + info.getLac()
								+ "'" + "," + "'cellid':" + "'"
								+ info.getCid() + "'" + "," + "'rssi':" + "'"
								+ info.getRssi() + "'" + "}");
						// The counter i starts at 1, so a comma follows every neighbour except the
						// last. A single neighbour gets no comma.
						if ((neighboringCellInfos.size() > 1)
								&& (i != neighboringCellInfos.size())) {
							result.append(",");
						}
						i++;
					}
					result.append("]");
					return result.toString();
				}
			}
		} catch (Exception localException) {
			// A failed cast of the cell location, a null location, or a null neighbour list all
			// end here.
			return "'nolbs':1";
		}
		return "'nolbs':1";
	}
}
