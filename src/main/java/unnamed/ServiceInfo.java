/*
 * A found service: device name, service name and connection URL, written as three
 * newline-separated lines.
 */
package unnamed;

public final class ServiceInfo {

    public String deviceName;
    public String serviceName;
    public String url;
    /**
     * Stays -1 unless the two-argument constructor sets it.
     */
    public int channel = -1;

    public ServiceInfo() {
    }

    /**
     * Splits "a\nb\nc" into deviceName a, serviceName b and url c, the reverse of toString.
     */
    public ServiceInfo(String strBase, int channel) {
        this.channel = channel;
        int idx = strBase.indexOf('\n');
        deviceName = strBase.substring(0, idx);
        String temp = strBase.substring(idx + 1);
        idx = temp.indexOf('\n');
        serviceName = temp.substring(0, idx);
        url = temp.substring(idx + 1);
    }

    public final String toString() {
        return deviceName + "\n" + serviceName + "\n" + url;
    }

    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ServiceInfo)) {
            return false;
        }
        ServiceInfo o2 = (ServiceInfo) obj;
        // Equality uses only url; two null urls count as equal.
        if (o2.url != null && url != null) {
            if (!o2.url.equals(url)) {
                return false;
            }
        } else {
            if (o2.url != url) {
                return false;
            }
        }
        return true;
    }
}
