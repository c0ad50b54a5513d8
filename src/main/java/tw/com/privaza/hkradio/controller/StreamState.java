/*
 * Keeps the network type seen at the last successful prepare and reports the current one, setting
 * the buffer mode as it goes.
 */
package tw.com.privaza.hkradio.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@SuppressWarnings("deprecation")
public class StreamState {
	public static String networkStatus = "";
	public static String errorMessage = "";

	// 檢查網絡: 傳回網絡類型名稱, 並設定緩存模式
	public static String checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one not connected, gives the fixed "NotconnectedtoInternet" name
		// that NetworkChangeReceiver tests for, and leaves bufferMode unchanged.
		if (info == null || !info.isConnected()) {
			return "NotconnectedtoInternet";
		}
		// Wi-Fi sets mode 1; any other connected type, mobile included, sets 2.
		PlayerState.bufferMode = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
		return info.getTypeName();
	}

	// 串流已準備好: 記下網絡, 重新允許網絡檢查及重試
	public static void updateStream(Context context) {
		networkStatus = checkNetwork(context);
		errorMessage = "";
		NetworkChangeReceiver.pauseNetworkChecks = false;
		NetworkChangeReceiver.blockNetworkRetry = false;
	}
}
