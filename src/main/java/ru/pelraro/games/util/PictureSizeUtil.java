/*
 * Picks a picture size label from the screen density and caches it in a static field, so the
 * display metrics are read only on the first call.
 */
package ru.pelraro.games.util;

import android.content.Context;
import android.util.DisplayMetrics;

import ru.pelraro.mrgservice.MRGService;

public class PictureSizeUtil {
	
	private static String mSmallSize;
	
	public static String getSmallSize(){
		if(mSmallSize != null && mSmallSize.length() > 0){
			return mSmallSize;
		}else{
			Context context = MRGService.getAppContext();
			DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
			
			// Densities without a case below, such as 213 or 400 dpi, keep this "std" default; 320
			// dpi maps to "big" and 640 to "xl".
			mSmallSize = "std"; // по умолчанию std
			
			switch (dm.densityDpi) {
				case DisplayMetrics.DENSITY_LOW: // 120 dpi
					mSmallSize = "small";
					break;
				case DisplayMetrics.DENSITY_MEDIUM: // 160 dpi
					mSmallSize = "std";
					break;

				case DisplayMetrics.DENSITY_HIGH: // 240
				case DisplayMetrics.DENSITY_XHIGH: // 320
				case DisplayMetrics.DENSITY_XXHIGH: // 480
					mSmallSize = "big";
					break;

				case DisplayMetrics.DENSITY_XXXHIGH: // 640
					mSmallSize = "xl";
					break;
			    default:
			        break;
			}        
	
			return mSmallSize;
		}
	}
}
