/*
 * An immutable value implementation of SystemInfo.OsData that rejects null strings at construction
 * and compares equal to any OsData with the same three getter values. hashCode mixes the fields
 * with the 1000003 multiplier and maps the boolean to 1231 or 1237, the values Boolean.hashCode
 * uses.
 */
package device.info;

import device.info.SystemInfo.OsData;

public final class OsDataValue extends OsData {
    public final String osRelease;
    public final String osCodeName;
    public final boolean rooted;

    public OsDataValue(String osRelease, String osCodeName, boolean isRooted) {
        // After these checks both strings are non-null, which equals and hashCode rely on when
        // they call methods on them.
        if (osRelease == null) {
            throw new NullPointerException("Null osRelease");
        }
        this.osRelease = osRelease;
        if (osCodeName == null) {
            throw new NullPointerException("Null osCodeName");
        }
        this.osCodeName = osCodeName;
        this.rooted = isRooted;
    }

    @Override
    public String getOsRelease() {
        return this.osRelease;
    }

    @Override
    public String getOsCodeName() {
        return this.osCodeName;
    }

    @Override
    public boolean isRooted() {
        return this.rooted;
    }

    public String toString() {
        return "OsData{osRelease=" + this.osRelease + ", osCodeName=" + this.osCodeName + ", isRooted=" + this.rooted + "}";
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any OsData through its getters; if another implementation returns null
        // here, String.equals gives false.
        if (o instanceof OsData) {
            OsData that = (OsData) o;
            return this.osRelease.equals(that.getOsRelease()) && this.osCodeName.equals(that.getOsCodeName()) && this.rooted == that.isRooted();
        }
        return false;
    }

    public int hashCode() {
        // Field order matters, so swapping the release and code-name values generally gives a
        // different hash.
        return ((((this.osRelease.hashCode() ^ 1000003) * 1000003) ^ this.osCodeName.hashCode()) * 1000003) ^ (this.rooted ? 1231 : 1237);
    }
}
