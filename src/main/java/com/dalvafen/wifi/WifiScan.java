/*
 * Scans for Wi-Fi networks in a loop and joins a chosen network through WifiManager, reporting to
 * two listener callbacks. StartScan registers a receiver and requests a scan; each scan-results
 * broadcast runs getSSID, which passes the SSIDs and raw results to the scan listener and posts a
 * message that starts another scan six seconds later while isLoop is true. ConnectWifi stops that
 * loop, replaces any saved configuration for the SSID, adds and enables a new one, and the same
 * receiver then follows network-state broadcasts to report 0 on connection to that network or -1
 * on failure. EndScan undoes StartScan and must only follow it.
 */
package com.dalvafen.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WifiScan {
    private WifiManager mWifiManager;
    private Context mContext;
    private WifiHandler mWifiHandler;
    /**
     * Filled only by getSSID and searched by ConnectWifi, so a connect attempt needs at least one
     * completed scan first.
     */
    private List<ScanResult> mScanResults;
    /**
     * While true, each pending message 0 starts a new scan; StartScan sets it, ConnectWifi and
     * EndScan clear it.
     */
    private boolean isLoop;
    private BroadcastWifi mBroadcastWifi;
    private IntentFilter mIntentFilter;
    private static final String TAG = "wifiScan";
    /**
     * Reused for every scan: getSSID clears and refills it, and this same instance is handed to
     * the scan listener each time.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Id returned by addNetwork for the network being joined; -1 means none has been added yet.
     */
    private int netId = -1;
    /**
     * True from ConnectWifi until EndScan or StopConnectWifi; while set, the receiver disables a
     * connection to any network other than netId.
     */
    private boolean isStartConnect = false;
    private WifiScanResultListener mWifiScanResultListener;
    private WifiConnectResultListener mWifiConnectResultListener;

    public WifiScan(Context ctx) {
        this.mContext = ctx;
        mWifiManager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        // A Handler made with no Looper argument binds to the Looper of the thread that constructs
        // this object, so the delayed rescans run on that thread.
        mWifiHandler = new WifiHandler();
    }

    /**
     * Turns Wi-Fi on when it is off, then listens for scan results and network state before asking
     * for the first scan; the return value tells whether the scan request was accepted.
     */
    public boolean StartScan() {
        Log.d(TAG, "you start wifi scan");
        if (!mWifiManager.isWifiEnabled()) {
            Log.d(TAG, "wifi is not open, so opening...");
            mWifiManager.setWifiEnabled(true);
        }
        mBroadcastWifi = new BroadcastWifi();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver is registered before startScan so the first results broadcast is not
        // missed.
        mContext.registerReceiver(mBroadcastWifi, mIntentFilter);
        isLoop = true;
        return mWifiManager.startScan();

    }

    /**
     * Must follow StartScan: unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void EndScan() {
        Log.d(TAG, "end scan wifi and unregisterReceiver");
        mContext.unregisterReceiver(mBroadcastWifi);
        isLoop = false;
        // Drops any pending rescan so no scan starts after the loop ends.
        mWifiHandler.removeMessages(0);
        isStartConnect = false;
    }

    /**
     * Runs on each scan-results broadcast: copies the SSIDs in scan order, gives the listener both
     * the names and the raw results, then schedules the next round.
     */
    private void getSSID() {
        list.clear();
        mScanResults = mWifiManager.getScanResults();
        for (int i = 0; i < mScanResults.size(); i++) {
            list.add(mScanResults.get(i).SSID);
        }
        Log.d(TAG, list.toString());
        if (mWifiScanResultListener != null) {
            mWifiScanResultListener.onWifiScanResult(list);
            mWifiScanResultListener.onWifiScanResultList(mScanResults);
        }
        // Message 0 fires after 6000 ms; WifiHandler starts a scan only if isLoop is still true,
        // so the loop ends once ConnectWifi or EndScan clears it.
        mWifiHandler.sendEmptyMessageDelayed(0, 6000);

    }

    /**
     * When the SSID is not among the last scan results nothing happens and no result is reported.
     */
    public void ConnectWifi(String SSID, String pwd) {
        Log.d(TAG, "start connect this wifi+" + SSID);
        int i = 0;
        String matchedSSID = null;
        String capabilitie = null;
        // The loop does not stop at the first hit, so when several access points share the SSID
        // the capabilities of the last one in the list are used.
        for (i = 0; i < mScanResults.size(); i++) {
            if (mScanResults.get(i).SSID.equals(SSID)) {
                Log.d(TAG, "find this SSID");
                matchedSSID = SSID;
                capabilitie = mScanResults.get(i).capabilities;
            }
        }
        if (matchedSSID != null) {
            // Stops the rescan loop and marks a connect in progress so the receiver disables any
            // other network that comes up.
            isLoop = false;
            isStartConnect = true;
            WifiConfiguration mWifiConfiguration = createWifiConfiguration(
                    matchedSSID, pwd, capabilitie, false);
            // Looks for a saved configuration under the quoted SSID, so for Home it matches an
            // entry stored with quotes around Home; removing it leaves only the configuration
            // built here for this SSID.
            WifiConfiguration tempWifiConfiguration = isExsits(SSID);
            if (tempWifiConfiguration != null) {
                Log.d(TAG, "this ssid is haved, should remove...");
                mWifiManager.removeNetwork(tempWifiConfiguration.networkId);
            }
            netId = mWifiManager.addNetwork(mWifiConfiguration);
            Log.d(TAG, "netId is " + netId);
            // Passing true asks the system to disable other networks while enabling this one; a
            // false return reports -1 at once, while success is reported only later, when a
            // CONNECTED broadcast matches netId.
            boolean bRet = mWifiManager.enableNetwork(netId, true);
            if (bRet) {

                Log.d(TAG, "success work wifi");

            } else {
                if (mWifiConnectResultListener != null)
                    mWifiConnectResultListener.onWifiConnectResult(-1);
                Log.d(TAG, "fail work wifi");
            }
        }

    }

    /**
     * Disables and forgets the network last added by ConnectWifi; resetting netId to -1 stops the
     * DISCONNECTED branch of the receiver from enabling it again.
     */
    public void StopConnectWifi() {
        mWifiManager.disableNetwork(netId);
        mWifiManager.removeNetwork(netId);
        netId = -1;
        isStartConnect = false;
    }

    public void JumpToWifi() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a Context that is not an
        // Activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);
    }

    /**
     * Opens the developer options screen with the same flags as JumpToWifi.
     */
    public void JumpToDevolep() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);
    }

    /**
     * Message 0 is the only one handled; it restarts a scan, whose results come back through
     * BroadcastWifi and getSSID.
     */
    @SuppressLint("HandlerLeak")
    public class WifiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (isLoop) {
                        Log.d(TAG, "loop......");
                        mWifiManager.startScan();
                    }
                    break;
            }
        }
    }

    /**
     * Handles both actions registered in StartScan; the network-state branch drives the result
     * sent to the connect listener.
     */
    public class BroadcastWifi extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                Log.d(TAG, "wifi scan success...");
                getSSID();
            }
            if (intent.getAction().equals(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = info.getDetailedState();
                switch (state) {
                    case CONNECTED:
                        Log.d(TAG, "this wifi is connect");
                        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
                        Log.d(TAG, "this wifi is mWifiInfo.getNetworkId()"
                                + mWifiInfo.getNetworkId() + "  netId:" + netId);

                        // Code 0 is sent only when the connected network is the one ConnectWifi
                        // added.
                        if (netId == mWifiInfo.getNetworkId()) {
                            if (mWifiConnectResultListener != null)
                                mWifiConnectResultListener.onWifiConnectResult(0);
                        } else {
                            // Another network came up while connecting: drop it
                            if (isStartConnect) {
                                // Disabling the other network leads to a DISCONNECTED broadcast,
                                // whose branch below enables netId again.
                                mWifiManager.disableNetwork(mWifiInfo
                                        .getNetworkId());
                                Log.d(TAG, "disconnectint this wifi....");
                            }
                        }
                        break;
                    case DISCONNECTED:
                        Log.d(TAG, "disconnect this wifi is success");
                        // netId is -1 before any ConnectWifi and after StopConnectWifi; otherwise
                        // every disconnect retries enabling netId.
                        if (netId != -1) {
                            boolean bRet = mWifiManager.enableNetwork(netId,
                                    true);
                            if (bRet) {
                                Log.d(TAG, "success work connect this wifi");
                            } else {
                                if (mWifiConnectResultListener != null)
                                    mWifiConnectResultListener
                                            .onWifiConnectResult(-1);
                                Log.d(TAG, "faile work connect this wifi");
                            }
                        }
                        break;
                    case CONNECTING:
                        Log.d(TAG, "connecting wifi ");
                        break;
                    // FAILED reports -1 but leaves netId and isStartConnect as they are.
                    case FAILED:
                        Log.d(TAG, "connect failed...");
                        if (mWifiConnectResultListener != null)
                            mWifiConnectResultListener.onWifiConnectResult(-1);
                        break;
                    case DISCONNECTING:
                        Log.d(TAG, "disconnecting wifi");
                        break;
                    default:
                        Log.d(TAG, "do other thing" + state);
                        break;
                }

            }

        }

    }

    /**
     * Compares each saved entry with the SSID wrapped in double quotes, the form
     * createWifiConfiguration writes, and returns the first match or null.
     */
    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * The security checks are substring tests on the scan capabilities, with WPA tested before
     * WEP, so a string such as [WPA2-PSK-CCMP][ESS] takes the WPA branch and one containing
     * neither takes the open-network branch.
     */
    private WifiConfiguration createWifiConfiguration(String SSID,
                                                      String password, String capabilitie, boolean isHiddenSSID) {
        WifiConfiguration mWifiConfiguration = new WifiConfiguration();
        // Every bit set is cleared so only the settings chosen below are present.
        mWifiConfiguration.allowedAuthAlgorithms.clear();
        mWifiConfiguration.allowedGroupCiphers.clear();
        mWifiConfiguration.allowedKeyManagement.clear();
        mWifiConfiguration.allowedPairwiseCiphers.clear();
        mWifiConfiguration.allowedProtocols.clear();
        // A text SSID is wrapped in double quotes; unquoted it would be read as hex digits.
        mWifiConfiguration.SSID = "\"" + SSID + "\"";

        if (!isHiddenSSID) {

            if (capabilitie.contains("WPA")) {
                // The quotes mark the key as a text passphrase rather than hex digits.
                mWifiConfiguration.preSharedKey = "\"" + password + "\"";
                mWifiConfiguration.hiddenSSID = true;
                // Both TKIP and CCMP are allowed for group and pairwise ciphers, so a network
                // using either can match.
                mWifiConfiguration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                mWifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                mWifiConfiguration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                mWifiConfiguration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                mWifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                mWifiConfiguration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);

            } else if (capabilitie.contains("WEP")) {


                mWifiConfiguration.hiddenSSID = true;
                // The password goes into key slot 0, and wepTxKeyIndex 0 below selects that slot
                // for sending.
                mWifiConfiguration.wepKeys[0] = "\"" + password + "\"";
                mWifiConfiguration.hiddenSSID = true;
                mWifiConfiguration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.SHARED);
                mWifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                mWifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                mWifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP40);
                mWifiConfiguration.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.WEP104);
                mWifiConfiguration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.NONE);
                mWifiConfiguration.wepTxKeyIndex = 0;

            } else {

                // An open network uses no key management, and slot 0 holds a quoted empty key.
                mWifiConfiguration.wepKeys[0] = "\"\"";
                mWifiConfiguration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.NONE);
                mWifiConfiguration.wepTxKeyIndex = 0;
            }
        } else {
            // Sets WEP-style defaults first, then adds WPA or WEP settings on top according to
            // capabilities.
            mWifiConfiguration.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            mWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            mWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            mWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP40);
            mWifiConfiguration.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.WEP104);
            mWifiConfiguration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            mWifiConfiguration.wepTxKeyIndex = 0;

            if (capabilitie.contains("WPA")) {
                mWifiConfiguration.preSharedKey = "\"" + password + "\"";
                mWifiConfiguration.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                mWifiConfiguration.allowedProtocols
                        .set(WifiConfiguration.Protocol.RSN);
                mWifiConfiguration.allowedProtocols
                        .set(WifiConfiguration.Protocol.WPA);
                mWifiConfiguration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                mWifiConfiguration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                mWifiConfiguration.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);

            } else if (capabilitie.contains("WEP")) {

                mWifiConfiguration.hiddenSSID = true;
                mWifiConfiguration.wepKeys[0] = "\"" + password + "\"";
            } else {

                // Below Android M slot 0 gets a quoted empty string; from M on, a plain empty
                // string.
                mWifiConfiguration.wepKeys[0] = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? "\"\""
                        : "";
                mWifiConfiguration.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.NONE);
                mWifiConfiguration.wepTxKeyIndex = 0;
            }
        }
        return mWifiConfiguration;
    }

    /**
     * Receives each completed scan in two forms: the SSIDs in scan order and the full ScanResult
     * objects.
     */
    public interface WifiScanResultListener {
        void onWifiScanResult(List<String> list);

        void onWifiScanResultList(List<ScanResult> list);
    }

    /**
     * Receives 0 when the added network connects and -1 when enabling it or connecting fails.
     */
    public interface WifiConnectResultListener {
        void onWifiConnectResult(int code);
    }

    /**
     * Only one listener of each kind is kept; setting another replaces it, and null stops those
     * callbacks.
     */
    public void setWifiScanResultListener(
            WifiScanResultListener WifiScanResultListener) {
        mWifiScanResultListener = WifiScanResultListener;
    }

    public void setWifiConnectResultListener(
            WifiConnectResultListener WifiConnectResultListener) {
        mWifiConnectResultListener = WifiConnectResultListener;
    }
}
