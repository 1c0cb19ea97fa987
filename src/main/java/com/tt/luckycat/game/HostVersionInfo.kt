/*
 * Reads the host app's version name and code from the package manager; every failure becomes an
 * empty name or a zero code.
 */
package com.tt.luckycat.game

import android.content.pm.PackageInfo
import android.os.Build
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager

/** The host app's version, read from its package; "" and 0 when unknown (e.g. before init). */
object HostVersionInfo {
    @JvmStatic
    fun getVersionName(): String = packageInfo()?.versionName ?: ""

    @JvmStatic
    fun getVersionCode(): Long {
        val info = packageInfo() ?: return 0
        // Before Android P (API 28) only the int versionCode exists; from P on, the long value is
        // read.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    }

    private fun packageInfo(): PackageInfo? = try {
        val context = LuckyCatToBConfigManager.getInstance().appContext
        context?.packageManager?.getPackageInfo(context.packageName, 0)
    } catch (t: Throwable) {
        null
    }
}
