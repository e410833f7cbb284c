package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.HashMap;

/**
 * The serving cell: its id from the cell info (which needs the location permission) and the
 * signal strength in dBm heard while registered. Unknown values are "".
 */
public class BaseStationManager {
    private PhoneStateListener listener;
    private volatile String dbm = "";

    private static class BaseStationManagerInstance {
        private static final BaseStationManager INSTANCE = new BaseStationManager();
    }

    private BaseStationManager() {
    }

    public static BaseStationManager getInstance() {
        return BaseStationManagerInstance.INSTANCE;
    }

    private static TelephonyManager telephony() {
        Context context = TransceiverManager.getInstance().getAppContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Listens on the main looper, which the listener needs.
     */
    public void register() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TelephonyManager manager = telephony();
                if (listener != null || manager == null) {
                    return;
                }
                listener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        if (Build.VERSION.SDK_INT >= 29 && !signalStrength.getCellSignalStrengths().isEmpty()) {
                            dbm = String.valueOf(signalStrength.getCellSignalStrengths().get(0).getDbm());
                        } else {
                            int asu = signalStrength.getGsmSignalStrength();
                            dbm = asu == 99 ? "" : String.valueOf(2 * asu - 113);
                        }
                    }
                };
                manager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }

    public void unregister() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TelephonyManager manager = telephony();
                if (listener != null && manager != null) {
                    manager.listen(listener, PhoneStateListener.LISTEN_NONE);
                }
                listener = null;
                dbm = "";
            }
        });
    }

    /**
     * "cid" and "dbm", as Strings.
     */
    public HashMap<String, Object> getBaseStation() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cid", "");
        map.put("dbm", dbm);
        try {
            TelephonyManager manager = telephony();
            for (CellInfo info : manager.getAllCellInfo()) {
                if (!info.isRegistered()) {
                    continue;
                }
                if (info instanceof CellInfoLte) {
                    map.put("cid", String.valueOf(((CellInfoLte) info).getCellIdentity().getCi()));
                } else if (info instanceof CellInfoGsm) {
                    map.put("cid", String.valueOf(((CellInfoGsm) info).getCellIdentity().getCid()));
                } else if (info instanceof CellInfoWcdma) {
                    map.put("cid", String.valueOf(((CellInfoWcdma) info).getCellIdentity().getCid()));
                }
                break;
            }
        } catch (Exception e) {
            LogUtil.i("TGPATask", "read cell info error:" + e);
        }
        return map;
    }
}
