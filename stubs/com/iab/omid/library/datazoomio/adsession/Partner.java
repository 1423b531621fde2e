// Stand-in for the IAB Open Measurement SDK partner build (com.iab.omid.library.*), which is not
// served: a plain stand-in with the members the project calls. It checks its arguments and call
// order as the OM SDK documents, and writes each measurement event to the log (tag "OMID")
// instead of handing it to the OM service script.
package com.iab.omid.library.datazoomio.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Name is null or empty");
        }
        if (version == null || version.trim().isEmpty()) {
            throw new IllegalArgumentException("Version is null or empty");
        }
        return new Partner(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
