/*
 * AutoValue definitions of a device snapshot made of build, OS and device-statistics parts, each
 * built through a static create method. Some create methods take arguments in an order different
 * from their getters and reorder them for the generated constructor. OsData.create returns the
 * hand-written OsDataValue instead of a generated class.
 */
package device.info;

import com.google.auto.value.AutoValue;

import device.signature.SignatureInfo;

@AutoValue
public abstract class SystemInfo {
    public abstract BuildInfo getBuildInfo();

    public abstract OsData getOsData();

    public abstract DeviceStats getDeviceStats();

    /**
     * The argument order here already matches the getters, so nothing is reordered.
     */
    public static SystemInfo create(BuildInfo build, OsData os, DeviceStats device) {
        return new AutoValue_SystemInfo(build, os, device);
    }

    @AutoValue
    public static abstract class BuildInfo {
        public abstract int getVersionCode();

        public abstract String getPackageName();

        public abstract String getVersionName();

        public abstract String getBuildId();

        public abstract String getBuildType();

        public abstract SignatureInfo getSignature();

        /**
         * versionCode, last among these parameters, moves to first place in the constructor call;
         * the other five keep their relative order.
         */
        public static BuildInfo create(String packageName, String versionName, String buildId, String buildType, int versionCode, SignatureInfo signature) {
            // AutoValue's constructor takes the values in getter order.
            return new AutoValue_SystemInfo_BuildInfo(versionCode, packageName, versionName, buildId, buildType, signature);
        }
    }

    @AutoValue
    public static abstract class OsData {
        public abstract boolean isRooted();

        public abstract String getOsCodeName();

        public abstract String getOsRelease();

        /**
         * Returns OsDataValue, whose null checks and cross-implementation equality apply to every
         * OsData made here.
         */
        public static OsData create(String osRelease, String osCodeName, boolean isRooted) {
            return new OsDataValue(osRelease, osCodeName, isRooted);
        }
    }

    @AutoValue
    public static abstract class DeviceStats {
        public abstract int getProcessId();

        public abstract int getThreadCount();

        public abstract int getBatteryLevel();

        public abstract long getDiskFreeBytes();

        public abstract long getTotalMemory();

        public abstract boolean isEmulator();

        public abstract String getAbi();

        public abstract String getManufacturer();

        public abstract String getHardware();

        /**
         * Names differ from the getters: path feeds getAbi, capacity feeds getTotalMemory,
         * freeSpace feeds getDiskFreeBytes, deviceName feeds getManufacturer and model feeds
         * getHardware, with freeSpace and capacity also swapping places.
         */
        public static DeviceStats create(int pid, String path, int threadCount, long capacity, long freeSpace, boolean emulator, int batteryLevel, String deviceName, String model) {
            // AutoValue's constructor takes the values in getter order.
            return new AutoValue_SystemInfo_DeviceStats(pid, threadCount, batteryLevel, freeSpace, capacity, emulator, path, deviceName, model);
        }
    }
}
