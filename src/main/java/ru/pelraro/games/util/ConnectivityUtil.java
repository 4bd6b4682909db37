/*
 * Checks through ConnectivityManager whether a network is usable and offers three reactions to the
 * answer: a boolean, an exception or a toast.
 */
package ru.pelraro.games.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.pelraro.games.R;
import ru.pelraro.games.exception.InternetConnectionException;

public class ConnectivityUtil {

    // Проверка подключения к интернету
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        // Only an active network that is connected or still connecting and is available counts;
        // with no active network the info is null and the result is false.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.isAvailable())
            return true;
        return false;
    }

    //проверка подключения к интернету
    public static boolean internetConnectionNotAvailible(Context context) throws InternetConnectionException{
    	// Never returns false: without a connection it throws InternetConnectionException instead.
    	if(!checkInternetConnection(context)){
            throw new InternetConnectionException("no connection");
    	}
		return true;
    }
    public static void internetDoesntExist(Context context){
        if(!checkInternetConnection(context)){
            UiUtil.showToast(context, R.string.internet_connection_does_not_exist);
        }
    }
}
