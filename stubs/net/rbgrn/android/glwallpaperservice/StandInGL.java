/*
 * Stand-in for the GPU's GL context, since no GPU or EGL runs here: a GL10, GL11 and GL11Ext made
 * with a java.lang.reflect.Proxy. It keeps the bookkeeping that GL does for the calls that this
 * project makes and reads back (texture names, the bound texture, crop rectangles, the colour's
 * alpha, the error flag) and records each glDrawTexfOES. endFrame writes the frame's draws as one
 * line to android.util.Log under TAG. Every other call does nothing.
 */
package net.rbgrn.android.glwallpaperservice;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class StandInGL implements InvocationHandler {
	public static final String TAG = "StandInGL";

	private final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL11.class, GL11Ext.class }, this);
	private final HashMap<Integer, int[]> mCrops = new HashMap<Integer, int[]>();
	private final StringBuilder mFrame = new StringBuilder();
	private int mNextName = 1;
	private int mBound;
	private float mAlpha = 1f;
	private int mError = GL10.GL_NO_ERROR;

	public GL10 getGL() {
		return mGL;
	}

	/**
	 * Logs the draws since the last call as one line and returns it. A frame that draws nothing
	 * logs nothing.
	 */
	public synchronized String endFrame() {
		String frame = mFrame.toString();
		mFrame.setLength(0);
		if (frame.length() > 0) {
			Log.i(TAG, frame);
		}
		return frame;
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
		case "glDeleteTextures":
			if (args.length == 3) {
				int n = (Integer) args[0];
				int[] names = (int[]) args[1];
				int offset = (Integer) args[2];
				// Like GL, the first error stays until glGetError reads it.
				if (n < 0 && mError == GL10.GL_NO_ERROR) {
					mError = GL10.GL_INVALID_VALUE;
				}
				for (int i = offset; i < offset + n; i++) {
					if (method.getName().equals("glGenTextures")) {
						names[i] = mNextName++;
					} else {
						mCrops.remove(names[i]);
						if (mBound == names[i]) {
							mBound = 0;
						}
					}
				}
			}
			return null;
		case "glBindTexture":
			mBound = (Integer) args[1];
			return null;
		case "glTexParameteriv":
			if (args.length == 4 && (Integer) args[1] == GL11Ext.GL_TEXTURE_CROP_RECT_OES) {
				int offset = (Integer) args[3];
				mCrops.put(mBound, Arrays.copyOfRange((int[]) args[2], offset, offset + 4));
			}
			return null;
		case "glColor4f":
			mAlpha = (Float) args[3];
			return null;
		case "glDrawTexfOES":
			int[] crop = mCrops.containsKey(mBound) ? mCrops.get(mBound) : new int[4];
			mFrame.append(mFrame.length() > 0 ? " | " : "").append("tex=").append(mBound)
					.append(" crop=").append(crop[0]).append(',').append(crop[1]).append(',')
					.append(crop[2]).append(',').append(crop[3]).append(" alpha=").append(mAlpha)
					.append(" x=").append(args[0]).append(" y=").append(args[1])
					.append(" w=").append(args[3]).append(" h=").append(args[4]);
			return null;
		case "glGetError":
			int error = mError;
			mError = GL10.GL_NO_ERROR;
			return error;
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return TAG;
		default:
			Class<?> type = method.getReturnType();
			return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
		}
	}
}
