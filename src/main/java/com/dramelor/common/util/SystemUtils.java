/*
 * Static helpers for device state: whether the active network is connected or is Wi-Fi, the first
 * non-loopback IPv4 address, and the app's version name and code, which return fallbacks instead
 * of throwing. initEnvironment applies the stored site language to the app's resources, then
 * prepares a download cache folder through FileUtils.
 */
package com.dramelor.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 系统信息工具类（网络、版本、语言环境）
 */
public class SystemUtils {

    private SystemUtils() {
    }

    /**
     * 网络是否可用
     */
    public static boolean isConnectNet(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network, or no ConnectivityManager, gives false.
        return info != null && info.isConnected();
    }

    /**
     * 当前是否为 WIFI 网络
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 本机 IPv4 地址（第一个非回环地址）；没有时返回空串
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Interfaces and addresses are taken in the order the system returns them, so
                    // with both Wi-Fi and mobile up, whichever comes first wins; IPv6 addresses
                    // are skipped.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 初始化用户环境：按保存的站点语言（如 zh_CN）设置程序的语言
     */
    public static void initEnvironment() {
        Context context = UIUtils.getContext();
        // Falls back to zh_CN when nothing is stored; only a stored empty string skips the locale
        // change.
        String language = SharePreferencesUtil.getString(context, "languageStation", "zh_CN");
        if (StringUtils.isEmpty(language)) {
            return;
        }
        String[] parts = language.split("_");
        // Splits on underscores: "zh_CN" gives language zh and country CN, "en" gives a language
        // only, and any parts after the second are ignored.
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Resources resources = context.getResources();
        // Copying the current configuration keeps its other settings, such as font scale; only the
        // locale is replaced.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // 缓存目录
        FileUtils.getMyCacheFile("/download");
    }

    /**
     * 版本名；取不到时返回空串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号；取不到时返回 -1
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns -1 when the package info could not be read.
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for basic package info only; an exception such as NameNotFoundException
            // is printed and turned into null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
