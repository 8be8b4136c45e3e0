/*
 * Runs a fixed sequence of device-environment probes and folds them into one result that holds a
 * pass flag, a short reason and a line-by-line text report. performSecurityCheck is the only
 * public entry point: it calls each private check once, in a fixed order, and each check returns
 * true when it finds one of its markers. Every check catches its own exceptions and then returns
 * false, so a probe that throws counts as passed. The checks read static Build fields, fixed file
 * paths, system settings, installed packages and network interfaces, and share no state, so their
 * order only affects the report layout.
 */
package com.drarodor.outfit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 设备安全检测工具类
 */
public class SecurityCheckUtil {
    
    private static final String TAG = "SecurityCheckUtil";
    
    /**
     * 安全检测结果
     */
    public static class SecurityCheckResult {
        /**
         * False when at least one of the ten checks other than developer mode found its marker;
         * developer mode alone never makes this false.
         */
        public boolean isSecure;
        /**
         * Empty string when isSecure is true; otherwise one of two fixed summary sentences chosen
         * at the end of performSecurityCheck.
         */
        public String failedReason;
        /**
         * The full multi-line report, with one status line and one code line per check followed by
         * a summary section.
         */
        public String detailReport;
        
        public SecurityCheckResult(boolean isSecure, String failedReason, String detailReport) {
            this.isSecure = isSecure;
            this.failedReason = failedReason;
            this.detailReport = detailReport;
        }
    }
    
    /**
     * 执行完整的安全检测
     * @param context 上下文
     * @return 安全检测结果
     */
    public static SecurityCheckResult performSecurityCheck(Context context) {
        // Each check appends a status line and then a line with its code, so the report always
        // lists all eleven items in this order whatever their results.
        StringBuilder report = new StringBuilder();
        report.append("=== 设备安全检测详细报告 ===\n\n");
        
        // overallSecure only ever moves from true to false, so a single detection anywhere makes
        // the whole result insecure.
        boolean overallSecure = true;
        String failedReason = "";
        
        // 1. 模拟器检测 (JCKJ_1005)
        boolean isEmulator = checkEmulator(context);
        report.append("1. 模拟器环境检测: ").append(isEmulator ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1005)\n");
        if (isEmulator) {
            overallSecure = false;
        }
        
        // 2. Root环境检测 (JCKJ_1006)
        boolean isRooted = checkRoot();
        report.append("2. Root环境检测: ").append(isRooted ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1006)\n");
        if (isRooted) {
            overallSecure = false;
        }
        
        // 3. Xposed框架检测 (JCKJ_1008)
        boolean hasXposed = checkXposed(context);
        report.append("3. Xposed框架检测: ").append(hasXposed ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1008)\n");
        if (hasXposed) {
            overallSecure = false;
        }
        
        // 4. 开发者模式检测 (JCKJ_1002)，不影响整体结果，仅影响失败原因
        boolean developerModeEnabled = checkDeveloperMode(context);
        // Developer mode is recorded in the report but deliberately never clears overallSecure;
        // its only effect is on which summary sentence is chosen below.
        report.append("4. 开发者模式检测: ").append(developerModeEnabled ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1002)\n");
        
        // 5. USB调试检测 (JCKJ_1003)
        boolean usbDebuggingEnabled = checkUsbDebugging(context);
        report.append("5. USB调试检测: ").append(usbDebuggingEnabled ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1003)\n");
        if (usbDebuggingEnabled) {
            overallSecure = false;
        }
        
        // 6. 应用分身检测 (JCKJ_1010)
        boolean hasAppClone = checkAppClone(context);
        report.append("6. 应用分身检测: ").append(hasAppClone ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1010)\n");
        if (hasAppClone) {
            overallSecure = false;
        }
        
        // 7. 云手机环境检测 (JCKJ_1012)
        boolean isCloudPhone = checkCloudPhone();
        report.append("7. 云手机环境检测: ").append(isCloudPhone ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1012)\n");
        if (isCloudPhone) {
            overallSecure = false;
        }
        
        // 8. 非标准硬件检测 (JCKJ_1011)
        boolean hasNonStandardHardware = checkNonStandardHardware();
        report.append("8. 非标准硬件检测: ").append(hasNonStandardHardware ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1011)\n");
        if (hasNonStandardHardware) {
            overallSecure = false;
        }
        
        // 9. 设备修改软件检测 (JCKJ_1013)
        boolean hasModificationSoftware = checkModificationSoftware(context);
        report.append("9. 设备修改软件检测: ").append(hasModificationSoftware ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1013)\n");
        if (hasModificationSoftware) {
            overallSecure = false;
        }
        
        // 10. VPN连接检测 (JCKJ_1017)
        boolean hasVpnConnection = checkVpnConnection(context);
        report.append("10. VPN连接检测: ").append(hasVpnConnection ? "❌ 已启用" : "✅ 正常").append("\n");
        report.append("(JCKJ_1017)\n");
        if (hasVpnConnection) {
            overallSecure = false;
        }
        
        // 11. 无障碍服务检测 (JCKJ_1001)
        boolean hasAccessibilityService = checkAccessibilityService(context);
        report.append("11. 无障碍服务检测: ").append(hasAccessibilityService ? "❌ 已启用" : "✅ 正常").append("\n");
        // The extra newline after the last item separates the item list from the summary section.
        report.append("(JCKJ_1001)\n\n");
        if (hasAccessibilityService) {
            overallSecure = false;
        }
        
        // 总结
        report.append("=== 检测总结 ===\n");
        // Branch order matters: if no other check fired, the result is secure even with developer
        // mode on; the developer-mode sentence is reached only when another check already failed
        // and developer mode is also on, e.g. USB debugging plus developer mode yields the
        // developer-mode reason rather than the generic one.
        if (overallSecure) {
            report.append("✅ 所有检测项目均正常\n");
        } else if (developerModeEnabled) {
            report.append("❌ 检测到以下风控项目: 开发者模式\n");
            failedReason = "检测到以下风控项目: 开发者模式";
        } else {
            report.append("❌ 检测到多个安全风险项目\n");
            failedReason = "检测到多个安全风险项目";
        }
        
        // failedReason in the result is the same text as the summary line, without the marker and
        // newline.
        return new SecurityCheckResult(overallSecure, failedReason, report.toString());
    }
    
    /**
     * 检测模拟器环境
     */
    private static boolean checkEmulator(Context context) {
        try {
            // 检查系统属性
            String brand = Build.BRAND.toLowerCase();
            String device = Build.DEVICE.toLowerCase();
            String model = Build.MODEL.toLowerCase();
            String product = Build.PRODUCT.toLowerCase();
            String hardware = Build.HARDWARE.toLowerCase();
            
            // 检查常见的模拟器标识
            String[] emulatorKeywords = {
                "generic", "unknown", "emulator", "sdk", "genymotion", 
                "vbox", "ttvm", "nox", "andy", "bluestacks", "memu"
            };
            
            // Substring matching returns on the first hit across any of the five fields, so a
            // keyword anywhere inside a longer value also counts.
            for (String keyword : emulatorKeywords) {
                if (brand.contains(keyword) || device.contains(keyword) || 
                    model.contains(keyword) || product.contains(keyword) || 
                    hardware.contains(keyword)) {
                    return true;
                }
            }
            
            // 检查模拟器特有文件
            String[] emulatorFiles = {
                "/system/lib/libc_malloc_debug_qemu.so",
                "/sys/qemu_trace",
                "/system/bin/qemu-props",
                "/dev/socket/qemud",
                "/dev/qemu_pipe"
            };
            
            // The file probe runs only when no keyword matched; any single existing path is enough
            // to return true.
            for (String file : emulatorFiles) {
                if (new File(file).exists()) {
                    return true;
                }
            }
            
        } catch (Exception e) {
            // 忽略异常
        }
        // Reached when nothing matched or when reading a Build field threw.
        return false;
    }
    
    /**
     * 检测Root环境
     */
    private static boolean checkRoot() {
        try {
            String[] rootPaths = {
                "/system/bin/su",
                "/system/xbin/su",
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
            };
            
            // Needs no Context: it is purely a scan for fixed paths, and the first one that exists
            // decides the result.
            for (String path : rootPaths) {
                if (new File(path).exists()) {
                    return true;
                }
            }
            
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
    
    /**
     * 检测Xposed框架
     */
    private static boolean checkXposed(Context context) {
        try {
            // 检查Xposed相关类
            Class.forName("de.robv.android.xposed.XposedHelpers");
            return true;
        } catch (ClassNotFoundException e) {
            // 检查Xposed相关文件
            try {
                String[] xposedFiles = {
                    "/system/framework/XposedBridge.jar",
                    "/data/app/de.robv.android.xposed.installer",
                    "/data/data/de.robv.android.xposed.installer"
                };
                
                for (String file : xposedFiles) {
                    if (new File(file).exists()) {
                        return true;
                    }
                }
                
                // 检查Xposed相关包
                PackageManager pm = context.getPackageManager();
                String[] xposedPackages = {
                    "de.robv.android.xposed.installer",
                    "com.saurik.substrate",
                    "io.va.exposed"
                };
                
                for (String packageName : xposedPackages) {
                    // getPackageInfo throws NameNotFoundException for an uninstalled package, so a
                    // normal return is the "installed" signal.
                    try {
                        pm.getPackageInfo(packageName, 0);
                        return true;
                    } catch (PackageManager.NameNotFoundException ex) {
                        // 包不存在，继续检查
                    }
                }
                
            } catch (Exception ex) {
                // 忽略异常
            }
        } catch (Exception e) {
            // 忽略其他异常
        }
        return false;
    }
    
    /**
     * 检测开发者模式
     */
    private static boolean checkDeveloperMode(Context context) {
        try {
            // 检查开发者选项是否启用
            int devEnabled = Settings.Global.getInt(context.getContentResolver(), 
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            // The setting defaults to 0 when absent, so only an explicit value of 1 counts as
            // enabled.
            return devEnabled == 1;
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
    
    /**
     * 检测USB调试
     */
    private static boolean checkUsbDebugging(Context context) {
        try {
            // 检查USB调试是否启用
            int usbDebug = Settings.Global.getInt(context.getContentResolver(), 
                Settings.Global.ADB_ENABLED, 0);
            // Same pattern as developer mode: a missing setting reads as 0 and only 1 is treated
            // as on.
            return usbDebug == 1;
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
    
    /**
     * 检测应用分身
     */
    private static boolean checkAppClone(Context context) {
        try {
            // 检查常见的双开空间应用
            String[] cloneAppPackages = {
                "com.parallel.space.lite",
                "com.excelliance.dualaid",
                "com.lbe.parallel",
                "com.ludashi.dualspace",
                "com.cloneapp.parallelspace.dualspace"
            };
            
            PackageManager pm = context.getPackageManager();
            // Any one installed package from the list returns true before the process-name check
            // runs.
            for (String packageName : cloneAppPackages) {
                try {
                    pm.getPackageInfo(packageName, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // 包不存在，继续检查
                }
            }
            
            // 检查当前进程是否为分身进程
            String currentProcessName = "";
            int pid = android.os.Process.myPid();
            android.app.ActivityManager am = (android.app.ActivityManager) 
                context.getSystemService(Context.ACTIVITY_SERVICE);
            List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null && !processes.isEmpty()) {
                // The current process name is found by matching this process's pid against the
                // running-process list; if none matches, the name stays empty and the name check
                // is skipped.
                for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        currentProcessName = info.processName;
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(currentProcessName)) {
                String currentPackageName = context.getPackageName();
                if (!currentProcessName.equals(currentPackageName)) {
                    // 进程名不同，可能是分身
                    if (currentProcessName.contains(currentPackageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
    
    /**
     * 检测云手机环境
     */
    private static boolean checkCloudPhone() {
        try {
            // 检查云手机特有的系统属性
            String brand = Build.BRAND.toLowerCase();
            String model = Build.MODEL.toLowerCase();
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            
            // 检查云手机相关关键字
            String[] cloudPhoneKeywords = {
                "cloud", "virtual", "vmos", "nox", "bluestacks", "gcloud"
            };
            
            // Only brand, model and manufacturer are checked here, a narrower set of fields than
            // the emulator check uses.
            for (String keyword : cloudPhoneKeywords) {
                if (brand.contains(keyword) || model.contains(keyword) || 
                    manufacturer.contains(keyword)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
    
    /**
     * 检测非标准硬件
     */
    private static boolean checkNonStandardHardware() {
        try {
            // 检查CPU信息
            String cpuInfo = readCpuInfo();
            
            // 检查CPU特征
            if (cpuInfo.contains("intel") || cpuInfo.contains("amd")) {
                return true;
            }
            
            // 检查x86架构
            String abi = Build.CPU_ABI.toLowerCase();
            // A substring match, so both "x86" and "x86_64" ABIs are caught.
            if (abi.contains("x86")) {
                return true;
            }
            
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
    
    /**
     * 读取CPU信息
     */
    private static String readCpuInfo() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined with no separator and lower-cased, so words split across lines
            // cannot match, but "Intel" in any case does.
            while ((line = reader.readLine()) != null) {
                builder.append(line.toLowerCase());
            }
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            return "";
        }
    }
    
    /**
     * 检测设备修改软件
     */
    private static boolean checkModificationSoftware(Context context) {
        try {
            // 检查常见的设备修改/风控绕过软件
            String[] modificationApps = {
                "com.saurik.substrate",
                "com.koushikdutta.superuser",
                "eu.chainfire.supersu",
                "com.noshufou.android.su",
                "com.devadvance.rootcloak",
                "com.devadvance.rootcloakplus",
                "com.zachspong.temprootremovejb",
                "com.amphoras.hidemyroot",
                "com.formyhm.hideroot",
                "com.topjohnwu.magisk"
            };
            
            PackageManager pm = context.getPackageManager();
            // Like the other package checks, the first installed name from the list returns true.
            for (String packageName : modificationApps) {
                try {
                    pm.getPackageInfo(packageName, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    // 包不存在，继续检查
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
    
    /**
     * 检测VPN连接
     */
    private static boolean checkVpnConnection(Context context) {
        try {
            // 检查VPN接口
            java.util.Enumeration<java.net.NetworkInterface> interfaces = java.net.NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                java.net.NetworkInterface networkInterface = interfaces.nextElement();
                // Any interface whose name starts with "tun" or "ppp" counts, whether or not it is
                // currently up.
                if (networkInterface.getName().startsWith("tun") || 
                    networkInterface.getName().startsWith("ppp")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // 忽略异常，继续检查VPN应用
        }
        
        try {
            // 检查VPN应用
            String[] vpnApps = {
                "com.android.vpndialogs",
                "com.cisco.anyconnect.vpn.android",
                "com.ixolit.ipvanish",
                "com.nordvpn.android",
                "com.privateinternetaccess.android",
                "com.expressvpn.vpn",
                "com.surfshark.vpnclient.android"
            };
            
            PackageManager pm = context.getPackageManager();
            for (String packageName : vpnApps) {
                try {
                    // getApplicationInfo throws NameNotFoundException when the app is absent; only
                    // a non-system install counts, so a listed package shipped with the system
                    // image is ignored.
                    ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                    // 检查是否为非系统应用
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        // 已安装非系统VPN应用
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 继续检查其他VPN应用
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
    
    /**
     * 检测无障碍服务
     */
    private static boolean checkAccessibilityService(Context context) {
        try {
            // 检查无障碍服务是否启用
            int accessibility = 0;
            try {
                // The two-argument getInt throws SettingNotFoundException when the setting is
                // absent, leaving accessibility at 0 so the method returns false.
                accessibility = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            } catch (Settings.SettingNotFoundException e) {
                // 未找到设置，继续检查
            }
            if (accessibility == 1) {
                // 检查是否有活动的无障碍服务
                String enabledServices = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                // A null service list returns false even though accessibility is reported as
                // enabled.
                if (enabledServices != null) {
                    // 过滤常见的合法无障碍服务
                    String[] legitServices = {
                        "com.android.talkback",
                        "com.google.android.marvin.talkback"
                    };
                    
                    for (String legitService : legitServices) {
                        if (enabledServices.contains(legitService)) {
                            // 合法服务，且服务数量不多时不视为风险
                            if (enabledServices.split(":").length <= 2) {
                                return false;
                            }
                        }
                    }
                    
                    // 如果有其他未知服务，标记为风险
                    return true;
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }
}
