/*
 * Logs through android.util.Log behind one static enable flag. The short methods use the fixed tag
 * and forward to the tagged ones. The vararg parts are joined with trailing spaces. enter, exit
 * and showStack read the current thread's stack. tick logs the time since its previous call, and
 * tenTick calls tick only on every tenth call.
 */
package com.peltavex.yige.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "Lzx";
	private static boolean enable = true;
	
	public static void enable() {
		enable = true;
	}
	public static void iT(String TAG,Object ... msg) {
		if(enable)
		    Log.i(TAG, getMsg(msg));
	}
	
	public static void eT(String TAG,Object ... msg) {
		if(enable)
		    Log.e(TAG, getMsg(msg));
	}
	
	public static void vT(String TAG,Object ... msg) {
		if(enable)
		    Log.v(TAG, getMsg(msg));
	}
	
	public static void dT(String TAG,Object ... msg) {
		if(enable)
		    Log.d(TAG, getMsg(msg));
	}
	
	public static void wT(String TAG,Object ... msg) {
		if(enable)
		    Log.w(TAG, getMsg(msg));
	}
	
	public static void i(Object ... msg) {
		// The message is joined here and joined again by iT, so parts "a","b" log as "a b"
		// followed by two spaces.
		iT(TAG, getMsg(msg));
	}

	public static void e(Object ... msg) {
		eT(TAG, getMsg(msg));
	}
	
	public static void v(Object ... msg) {
		vT(TAG, getMsg(msg));
	}
	
	public static void d(Object ... msg) {
		dT(TAG, getMsg(msg));
	}
	
	public static void w(Object ... msg) {
		wT(TAG, getMsg(msg));
	}
	
	private static String getMsg(Object ... objects) {
		// An empty or null vararg logs the word "null".
		if(objects == null || objects.length == 0) {
			return "null";
		}
		StringBuilder msg = new StringBuilder();
		for(int i = 0;i<objects.length;++i) {
			msg.append(objects[i]).append(" ");
		}
		return msg.toString();
	}
	public static void enter(){
		if(enable){
			// Frame 3 is taken as the method that called enter; the lower frames belong to the
			// stack-trace call and to enter itself.
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			d(caller.getClassName()+":"+caller.getMethodName()+":enter");
		}
		
	}
	public static void exit(){
		if(enable){
			StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
			d(caller.getClassName()+":"+caller.getMethodName()+":exit");
		}
	}
	
   public static void showStack(boolean...all){
		if(enable){
			StackTraceElement[] se = Thread.currentThread().getStackTrace();
			d("===============stack start=================");
			// Starts at frame 3 to skip the logging frames. Without all[0] set to true, it stops
			// at the first frame whose class starts with "android".
			for(int i=3,size=se.length;i<size;i++){
				if((all.length!=0&&all[0])||!se[i].getClassName().startsWith("android"))
					d("stack at ",se[i].toString());
				else break;
			}
			d("===============stack end=================");
		}
	}
	private static long tickTime = 0;
	public static long multiTicks=0;
	public static void tick(){
		long curTime = System.currentTimeMillis();
		// On the first call tickTime is still 0, so dTime equals the current time.
		d("dTime:",curTime-tickTime,"curTime:",curTime);
		tickTime=curTime;
	}
	public static void tenTick(){
		multiTicks ++;
		// Reset to 0 on the tenth call, so tick fires once per ten calls. The counter is public,
		// so other code can also change it.
		if(multiTicks>=10){
			multiTicks=0;
			tick();
		}
	}

}
