package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * The GPU's vendor, renderer and GL version, asked of a small off-screen GL context and kept in
 * the "apm_gpu_info" preferences for later runs.
 */
public class EngineMetaInfoHandler {

    public static class GpuInfo {
        private final String mVendor;
        private final String mRender;
        private final String mVersion;

        GpuInfo(String vendor, String render, String version) {
            mVendor = vendor;
            mRender = render;
            mVersion = version;
        }

        public String getVendor() {
            return mVendor;
        }

        public String getRender() {
            return mRender;
        }

        public String getVersion() {
            return mVersion;
        }
    }

    /**
     * With useCache, the values kept from an earlier query are given when there are any;
     * otherwise the GPU is asked now. Values the GPU does not give are "".
     */
    public static GpuInfo getGpuInfo(Context context, boolean useCache) {
        SharedPreferences preferences = context.getSharedPreferences("apm_gpu_info", Context.MODE_PRIVATE);
        if (!useCache || !preferences.contains("vendor")) {
            String[] info = queryGl();
            if (info != null && info[0] != null) {
                preferences.edit().putString("vendor", info[0]).putString("render", info[1])
                        .putString("version", info[2]).apply();
            }
        }
        return new GpuInfo(preferences.getString("vendor", ""), preferences.getString("render", ""),
                preferences.getString("version", ""));
    }

    private static String[] queryGl() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            GPMLogger.w("no EGL display");
            return null;
        }
        try {
            int[] configAttributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return null;
            }
            EGLContext glContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, glContext);
            String[] info = {GLES20.glGetString(GLES20.GL_VENDOR), GLES20.glGetString(GLES20.GL_RENDERER),
                    GLES20.glGetString(GLES20.GL_VERSION)};
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, glContext);
            return info;
        } catch (Throwable e) {
            GPMLogger.w("query gpu info failed: " + e);
            return null;
        } finally {
            EGL14.eglTerminate(display);
        }
    }
}
