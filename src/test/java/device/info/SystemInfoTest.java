/*
 * Checks that SystemInfo.create and the create methods of its BuildInfo, OsData and DeviceStats
 * parts keep each value they are given and return it from the matching getter, and that
 * ReadOnlyList.of makes a list whose add throws UnsupportedOperationException.
 */
package device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import device.signature.SignatureInfo;

import org.junit.Test;

/** SystemInfo.create and its parts give back the values they were made with. */
public class SystemInfoTest {

    @Test
    public void createGivesBackItsValues() {
        SignatureInfo signature = new SignatureInfo("sha1", "sha256");
        SystemInfo.BuildInfo build = SystemInfo.BuildInfo.create("com.example", "2.1", "b42", "release", 21, signature);
        SystemInfo.OsData os = SystemInfo.OsData.create("14", "U", true);
        SystemInfo.DeviceStats device = SystemInfo.DeviceStats.create(
                123, "arm64-v8a", 9, 64_000L, 1_000L, false, 80, "Pixel", "tokay");
        SystemInfo info = SystemInfo.create(build, os, device);

        // assertSame means the getter returns the very object that was passed in, not an equal
        // copy.
        assertSame(build, info.getBuildInfo());
        assertEquals("com.example", build.getPackageName());
        assertEquals("2.1", build.getVersionName());
        assertEquals("b42", build.getBuildId());
        assertEquals("release", build.getBuildType());
        assertEquals(21, build.getVersionCode());
        assertSame(signature, build.getSignature());

        assertEquals("14", info.getOsData().getOsRelease());
        assertEquals("U", info.getOsData().getOsCodeName());
        assertTrue(info.getOsData().isRooted());

        // The values given to DeviceStats.create differ from each other within each type, so a
        // getter reading the wrong field would fail.
        SystemInfo.DeviceStats stats = info.getDeviceStats();
        assertEquals(123, stats.getProcessId());
        assertEquals("arm64-v8a", stats.getAbi());
        assertEquals(9, stats.getThreadCount());
        assertEquals(64_000L, stats.getTotalMemory());
        assertEquals(1_000L, stats.getDiskFreeBytes());
        assertFalse(stats.isEmulator());
        assertEquals(80, stats.getBatteryLevel());
        assertEquals("Pixel", stats.getManufacturer());
        assertEquals("tokay", stats.getHardware());
    }

    @Test
    public void readOnlyListRefusesChanges() {
        ReadOnlyList<String> list = ReadOnlyList.of("a", "b");
        assertEquals(2, list.size());
        assertEquals("b", list.get(1));
        try {
            list.add("c");
            // Reached only if add did not throw; the catch below takes only
            // UnsupportedOperationException, so this error fails the test.
            throw new AssertionError("add went through");
        } catch (UnsupportedOperationException expected) {
            // The refused add left the list at its two items.
            assertEquals(2, list.size());
        }
    }
}
