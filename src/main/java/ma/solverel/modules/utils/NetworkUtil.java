/*
 * Decides whether the app may treat itself as online. isNetworkAvailable first honours the
 * FBMatchConst switch, then asks ConnectivityManager for a connected active network, and only then
 * calls isInternetAvailable. That method resolves google.com on a one-off worker thread and waits
 * up to FB_INTERNET_TIMEOUT milliseconds, so the caller's thread can block for that long.
 */
package ma.solverel.modules.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import ma.solverel.modules.online.FBMatchConst;

public class NetworkUtil {
	/**
	 * A lookup that throws gives null inside the task, and a timeout or interruption while waiting
	 * lands in the outer catch, so both failure paths return false.
	 */
	private static boolean isInternetAvailable() {
        try {
        	ExecutorService exec = Executors.newSingleThreadExecutor();
        	Future<InetAddress> result = exec.submit(new Callable<InetAddress>() {
        		@Override
        		public InetAddress call() {
        			try {
						return InetAddress.getByName("google.com");
					} catch (Exception e) {
						return null;
					}
        		}
        	});
        	// The worker thread ends once the lookup returns, even after a timeout.
        	exec.shutdown();
        	InetAddress inetAddr = result.get(FBMatchConst.FB_INTERNET_TIMEOUT, TimeUnit.MILLISECONDS); // Wait at most FB_INTERNET_TIMEOUT ms for the lookup
        	result.cancel(true);
            return inetAddr != null && !inetAddr.equals(""); // Name resolved, internet reachable
        } catch (Exception ex) {
        	return false;
        }
	}
	
	public static boolean isNetworkAvailable(Context ctx) {
		// With the check switched off, the method reports online without touching the Context or
		// the network.
		if(!FBMatchConst.FB_INTERNET_CHECK_ENABLE) return true;
		ConnectivityManager cm 	= (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which falls through to false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			// A connected network is not enough on its own; the name lookup must also succeed
			// before true is returned.
			return isInternetAvailable();
		}
		return false;
	}
}
