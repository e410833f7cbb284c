/*
 * Resolves resource IDs by name at runtime against the host app's package, and reads string
 * resources by ID or by name. initialize stores the package name and Resources from a Context, and
 * every lookup reads those static fields, so initialize must run first. Each typed getter passes
 * its resource type to Resources.getIdentifier, which yields 0 when nothing matches.
 */
package com.sdk.platform.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * 资源工具类
 */
/** @noinspection unused, unchecked*/
public class ResKit
{
    private static String packageName;
    private static Resources resources;

    /**
     * Keeps only the package name and Resources; calling it again replaces both for all later
     * lookups.
     */
    public static void initialize(Context context)
    {
        packageName = context.getPackageName();
        resources = context.getResources();
    }

    public static int getLayout(String res)
    {
        return resources.getIdentifier(res, "layout", packageName);
    }

    public static int getDrawable(String res)
    {
        return resources.getIdentifier(res, "drawable", packageName);
    }

    public static int getString(String res)
    {
        return resources.getIdentifier(res, "string", packageName);
    }

    public static int getId(String res)
    {
        return resources.getIdentifier(res, "id", packageName);
    }

    public static int getStyle(String res)
    {
        return resources.getIdentifier(res, "style", packageName);
    }

    public static int getArray(String res)
    {
        return resources.getIdentifier(res, "array", packageName);
    }

    public static int getColor(String res)
    {
        return resources.getIdentifier(res, "color", packageName);
    }

    public static int getDimen(String res)
    {
        return resources.getIdentifier(res, "dimen", packageName);
    }

    public static int getAnim(String res)
    {
        return resources.getIdentifier(res, "anim", packageName);
    }

    public static int getStyleable(String res) { return resources.getIdentifier(res, "styleable", packageName); }

    /**
     * Styleable arrays are fields of the generated R class, not single IDs, so they are fetched by
     * reflection instead of getIdentifier.
     */
    public static int[] getStyleableArray(String res) { return getResourceIDsByName(res, packageName); }

    // 通过反射读取 R$styleable 中的数组字段
    private static int[] getResourceIDsByName(String styleableName, String pkgName)
    {
        int[] ids = null;

        try
        {
            Class r = Class.forName(pkgName + ".R");
            Class cls = null;
            Class[] classes = r.getClasses();
            int length = classes.length;

            for (int i = 0; i < length; ++i)
            {
                Class inner = classes[i];
                // A nested class name like pkg.R$styleable splits on the dollar sign into two
                // parts, and the second is styleable.
                String[] clsName = inner.getName().split("\\$");
                if (clsName.length >= 2 && clsName[1].equals("styleable"))
                {
                    cls = inner;
                    break;
                }
            }

            if (cls != null)
            {
                // The field is static, so the argument to get is ignored; a missing field throws,
                // falls into the catch, and the result is null.
                ids = (int[]) cls.getField(styleableName).get(styleableName);
            }
        } catch (Exception e)
        {
            ids = null;
            PlatformLog.e(e);
        }

        return ids;
    }

    //获取string资源
    public static String getRString(int ids)
    {
        // An ID of 0, the getIdentifier not-found value, returns the text 0 without a lookup.
        if(ids == 0) return String.valueOf(ids);
        return resources.getString(ids);
    }

    public static String getRString(String res)
    {
        int ids = getString(res);
        // An unknown name falls back to the name itself, so a missing app_title returns app_title.
        if(ids == 0) return res;

        return resources.getString(ids);
    }
}
