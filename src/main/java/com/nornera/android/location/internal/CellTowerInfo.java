/*
 * Captures one radio cell observation from an Android GSM, LTE or WCDMA CellInfo record: network
 * type, cell id, area code, signal strength in dBm, and the country and network codes. Each typed
 * constructor reads the identity and signal-strength objects once and copies six ints into fields
 * that are only read after construction. The no-argument constructor leaves every field at zero,
 * which isValid rejects. isValid screens out placeholder values before an instance is used, and
 * equals and hashCode cover all six fields, so instances can be deduplicated in hash-based
 * collections.
 */
package com.nornera.android.location.internal;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

public class CellTowerInfo
{

    private int networkType;

    private int cellId;

    private int areaCode;

    private int signalStrength;

    private int mcc;

    private int mnc;

    /**
     * Instantiates CellTowerInfo.
     */
    public CellTowerInfo()
    {
    }

    /**
     * GSM cells are always tagged NETWORK_TYPE_GPRS. The cell id and area code come from the CID
     * and LAC of the identity.
     */
    public CellTowerInfo(CellInfoGsm cellInfoGsm)
    {
        CellIdentityGsm gsmIdentity = cellInfoGsm.getCellIdentity();
        CellSignalStrengthGsm gsmSignalStrength = cellInfoGsm.getCellSignalStrength();

        this.networkType = TelephonyManager.NETWORK_TYPE_GPRS;
        this.cellId = gsmIdentity.getCid();
        this.areaCode = gsmIdentity.getLac();
        this.signalStrength = gsmSignalStrength.getDbm();
        this.mcc = gsmIdentity.getMcc();
        this.mnc = gsmIdentity.getMnc();
    }

    /**
     * LTE cells store the cell identity (CI) as cellId and the tracking area code (TAC) in
     * areaCode. The meaning of areaCode therefore depends on networkType.
     */
    public CellTowerInfo(CellInfoLte cellInfoLte)
    {
        CellIdentityLte lteIdentity = cellInfoLte.getCellIdentity();
        CellSignalStrengthLte lteSignalStrength = cellInfoLte.getCellSignalStrength();

        this.networkType = TelephonyManager.NETWORK_TYPE_LTE;
        this.cellId = lteIdentity.getCi();
        this.areaCode = lteIdentity.getTac();
        this.signalStrength = lteSignalStrength.getDbm();
        this.mcc = lteIdentity.getMcc();
        this.mnc = lteIdentity.getMnc();
    }

    /**
     * WCDMA cells are tagged NETWORK_TYPE_UMTS and use the same CID and LAC pair as GSM.
     */
    public CellTowerInfo(CellInfoWcdma cellInfoWcdma)
    {
        CellIdentityWcdma wcdmaIdentity = cellInfoWcdma.getCellIdentity();
        CellSignalStrengthWcdma wcdmaSignalStrength = cellInfoWcdma.getCellSignalStrength();

        this.networkType = TelephonyManager.NETWORK_TYPE_UMTS;
        this.cellId = wcdmaIdentity.getCid();
        this.areaCode = wcdmaIdentity.getLac();
        this.signalStrength = wcdmaSignalStrength.getDbm();
        this.mcc = wcdmaIdentity.getMcc();
        this.mnc = wcdmaIdentity.getMnc();
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public int getCellId()
    {
        return cellId;
    }

    public int getAreaCode()
    {
        return areaCode;
    }

    public int getSignalStrength()
    {
        return signalStrength;
    }

    public int getMcc()
    {
        return mcc;
    }

    public int getMnc()
    {
        return mnc;
    }

    /**
     * Rejects Integer.MAX_VALUE, which Android uses for unavailable identity fields, and zero for
     * cellId and areaCode. mcc and mnc must each lie in 1..999. Signal strength is not checked.
     * Example: cellId 12345, areaCode 301, mcc 724, mnc 5 passes; the same cell with mnc 0 fails,
     * and so does areaCode 2147483647.
     */
    public boolean isValid()
    {
        return cellId != Integer.MAX_VALUE && cellId != 0 &&
                areaCode != Integer.MAX_VALUE && areaCode != 0 &&
                mcc > 0 && mcc <= 999 &&
                mnc > 0 && mnc <= 999;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        CellTowerInfo that = (CellTowerInfo) o;

        if(cellId != that.cellId) return false;
        if(areaCode != that.areaCode) return false;
        if(signalStrength != that.signalStrength) return false;
        if(mnc != that.mnc) return false;
        if(mcc != that.mcc) return false;
        return !(networkType != that.networkType);

    }

    /**
     * Uses the usual 31-multiplier hash over the same six fields equals compares, so equal objects
     * hash equally. Integer overflow simply wraps.
     */
    @Override
    public int hashCode()
    {
        int result = networkType;
        result = 31 * result + cellId;
        result = 31 * result + areaCode;
        result = 31 * result + signalStrength;
        result = 31 * result + mnc;
        result = 31 * result + mcc;
        return result;
    }

    @Override
    public String toString()
    {
        return "MobileNetworkInfo{" +
                "networkType='" + networkType + '\'' +
                ", cellId='" + cellId + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", signalStrength=" + signalStrength +
                ", mnc=" + mnc +
                ", mnn=" + mcc +
                '}';
    }
}
