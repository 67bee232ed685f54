/*
 * Holds one temporary site described by a link and turns it into a SiteInfo. parseQuery and
 * parseLegacyQuery split the link's host, port, path and key=value pairs into a TemporalSettings,
 * which the getters read with fixed defaults while nothing is parsed. scanSite runs a blocking
 * scanner lookup from those settings and builds a site named ##TEMPORARY## from the device found;
 * clear drops both. buildSiteUrl works the other way, writing a saved site's address, port and
 * encoded credentials into a link in the legacy layout.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.util.ByteArrayUtil;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;

import java.util.Arrays;

public final class TemporalSiteInfo {
    private static final String TAG = TemporalSiteInfo.class.getSimpleName();

    public enum SiteType {
        EMPTY,
        WATCH,
        SEARCH,
        REGISTER,
    }

    /**
     * Constant names are the path segments parseQuery accepts, matched exactly with case: w, s and
     * register.
     */
    private enum Route {
        w,
        s,
        register,
    }

    /**
     * Constant names double as the query keys that are read and written, so renaming one changes
     * the link format.
     */
    private enum QueryKey {
        name,
        trackID,
        basic_auth,
        encrypt_auth,
    }

    /**
     * Turns the scanner's callbacks into one blocking call. Each holder does a single scan, since
     * scan releases and drops its scanner.
     */
    private static class RScannerHolder implements RScannerListener {
        /**
         * Volatile so that a change made by the finish callback, on any thread, is seen by the
         * polling loop in scan.
         */
        public volatile boolean scanning = false;
        public RScanner scanner = null;
        public RDeviceInfo device = null;

        @Override
        public void onScanProgress(int progress, int total) {}

        @Override
        public void onDeviceScanned(int result, RDeviceInfo deviceInfo) {
            // Each scanned device replaces the previous one whatever the result code, so the last
            // one reported is returned.
            device = deviceInfo;
        }

        @Override
        public void onScanFinished(int result, int size) {
            scanning = false;
        }

        @Override
        public void onDeviceAuthenticated(boolean result, RDeviceInfo deviceInfo) {
        }

        public RScannerHolder() {
            scanner = new RScanner();
            scanner.setListener(this);
        }

        public RDeviceInfo scan(TemporalSettings settings) {
            if (settings.named) {
                // In named mode the lookup server is set on the shared core first, using the
                // link's host and namedPort.
                RCore.getInstance().setDvrnsServer(settings.host, settings.namedPort);
            }

            RScanInfo info = new RScanInfo();
            // Target kind is 1 for a named lookup and 0 for a direct address. The port passed is
            // settings.port in both cases, since namedPort has already gone to the server setting.
            info.setTarget(settings.named ? 1 : 0, settings.name, settings.port);
            // Set before the scan starts, so an early onScanFinished is not lost
            scanning = true;
            scanner.startScan(info);

            // Blocks until onScanFinished is called
            while (scanning) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop keeps waiting for onScanFinished.
                    e.printStackTrace();
                }
            }

            scanner.setListener((RScannerListener)null);
            scanner.release();
            scanner = null;

            // Null when no device was reported.
            return device;
        }
    }

    /**
     * The getters repeat these same defaults when no settings exist, so the two places must change
     * together.
     */
    private static class TemporalSettings {
        public SiteType siteType = SiteType.WATCH;

        public String host = "";
        public int namedPort = 10088;
        public boolean named = false;

        public String name = "";
        public int port = 8016;

        public String username = "";
        public String password = "";

        public boolean encrypted = false;

        public int trackId = 0;
        /**
         * -1 means the link had no trackID; 0 means it had one.
         */
        public int trackState = -1;
    }

    /**
     * Created on the first getInstance call, without locking.
     */
    private static TemporalSiteInfo instance = null;

    private TemporalSettings temporalData;
    private SiteInfo site;

    private TemporalSiteInfo() {
    }

    public static TemporalSiteInfo getInstance() {
        if (instance == null) {
            instance = new TemporalSiteInfo();
        }
        return instance;
    }

    public static String buildSiteUrl(SiteInfo site) {
        final String userId = site.getUserId();
        final String password = site.getPassword();

        String authString = String.format("%s:%s", userId, password);

        byte[] userPassData = authString.getBytes();
        // The encode call with a null target returns the buffer size to allocate, and the second
        // call fills that buffer.
        byte[] authData = new byte[ByteArrayUtil.encode((byte[])null, userPassData)];
        ByteArrayUtil.encode(authData, userPassData);
        byte[] encryptData = Arrays.copyOfRange(authData, 0, authData.length);

        String cipherData = new String(encryptData);
        String scheme = OemBranding.OemChecks.getBrandKey();
        String host = site.getAddress();
        int port = site.getPort();
        StringBuilder siteUrl = new StringBuilder();
        // The pairs follow the slash directly, with no '?'; this is the layout parseLegacyQuery
        // reads once it strips that slash.
        siteUrl.append(String.format("%s://%s:%d/", scheme, host, port));
        // For a VRNS site the address also goes in as the name value, which both parsers take as
        // named mode.
        if (site.isUsedVrns()) {
            siteUrl.append(String.format("%s=%s", QueryKey.name.name(), host));
            siteUrl.append("&");
        }
        // trackID is always written as 0, and the credentials always as basic_auth.
        siteUrl.append(String.format("%s=%d", QueryKey.trackID.name(), 0));
        siteUrl.append("&");
        siteUrl.append(String.format("%s=%s", QueryKey.basic_auth.name(), cipherData));

        return siteUrl.toString();
    }

    public boolean parseLegacyQuery(String host, int port, String query) {
        // A lone "/" is kept, since it is not longer than one character; it then has no '=' and is
        // skipped.
        if (1 < query.length() && '/' == query.charAt(0)) {
            query = query.substring(1);
        }

        String[] queries = query.split("&");

        boolean encrypted = false;
        String scheme = "";
        int trackID = -1;
        String authString = "";
        for (String line: queries) {
            // Entries without '=' are skipped. The value is everything after the first '=', so it
            // may itself contain '='.
            int pos = line.indexOf("=");
            if (pos < 0) {
                continue;
            }
            String key = line.substring(0, pos);
            String value = line.substring(pos + 1);

            QueryKey queryKey;
            try {
                // Keys must match a QueryKey name exactly, with case, and unknown keys are
                // ignored. When a key repeats, the last one wins, and whichever of basic_auth or
                // encrypt_auth comes last sets the encrypted flag.
                queryKey = QueryKey.valueOf(key);
            }
            catch (IllegalArgumentException err) {
                continue;
            }
            catch (NullPointerException err) {
                continue;
            }

            switch (queryKey) {
                case name:
                    scheme = value;
                    break;
                case trackID:
                    // Only enum lookup errors are caught, so a non-numeric trackID throws
                    // NumberFormatException out of the method.
                    trackID = Integer.parseInt(value);
                    break;
                case basic_auth:
                    encrypted = false;
                    authString = value;
                    break;
                case encrypt_auth:
                    encrypted = true;
                    authString = value;
                    break;
                default:
                    break;
            }
        }

        String userName = "";
        String password = "";
        {
            byte[] encryptData = authString.getBytes();
            // Same two-call pattern as encoding: the null-target call gives the size, and the real
            // decode's return value trims the buffer.
            byte[] authData = new byte[ByteArrayUtil.decode((byte[])null, encryptData)];
            int cipherSize = ByteArrayUtil.decode(authData, encryptData);
            authData = Arrays.copyOfRange(authData, 0, cipherSize);

            authString = new String(authData);
            // An empty or missing auth value gives an empty username. All text after the first
            // ':' becomes the password.
            String[] userNamePassword = authString.split(":", 2);
            if (1 <= userNamePassword.length) {
                userName = userNamePassword[0];
            }
            if (2 <= userNamePassword.length) {
                password = userNamePassword[1];
            }
        }

        TemporalSettings settings = new TemporalSettings();
        // With no name key the link is a direct address: its host becomes the target name and its
        // port the scanner port. Otherwise the host is the lookup server and the name value is the
        // target.
        if (scheme.isEmpty()) {
            settings.named = false;

            settings.name = host;
            // A link without a port gives -1, which keeps the default.
            settings.port = port < 0 ? settings.port : port;

            settings.name = host;
        }
        else {
            settings.named = true;

            settings.host = host;
            settings.namedPort = port < 0 ? settings.namedPort : port;

            settings.name = scheme;
        }
        settings.username = userName;
        settings.password = password;
        settings.encrypted = encrypted;
        // trackID=5 gives trackId 5 and trackState 0. An absent trackID, or an explicit -1, gives
        // trackId 0 and trackState -1.
        settings.trackId = trackID == -1 ? 0 :trackID;
        settings.trackState = trackID == -1 ? -1 : 0;

        // Replaces the previous settings, but a site from an earlier scanSite stays until clear or
        // the next scan. siteType keeps its WATCH default on this path, and the method always
        // returns true.
        temporalData = settings;

        return true;
    }

    public boolean parseQuery(String host, int port, String path, String query) {
        // The path must be exactly one route name after the optional leading slash. "/w/" or "/W"
        // returns false and leaves the current settings unchanged.
        if (1 < path.length() && '/' == path.charAt(0)) {
            path = path.substring(1);
        }

        Route route;
        try {
            route = Route.valueOf(path);
        }
        catch (IllegalArgumentException err) {
            err.printStackTrace();
            return false;
        }
        catch (NullPointerException err) {
            err.printStackTrace();
            return false;
        }

        SiteType siteType = null;
        switch (route) {
            case w:
                siteType = SiteType.WATCH;
                break;
            case s:
                siteType = SiteType.SEARCH;
                break;
            case register:
                siteType = SiteType.REGISTER;
                break;
            default:
                return false;
        }

        boolean encrypted = false;
        String scheme = "";
        int trackID = -1;

        // Same pair handling as parseLegacyQuery, including the uncaught NumberFormatException for
        // a non-numeric trackID.
        String[] queries = query.split("&");
        String authString = "";
        for (String line: queries) {
            int pos = line.indexOf("=");
            if (pos < 0) {
                continue;
            }
            String key = line.substring(0, pos);
            String value = line.substring(pos + 1);

            QueryKey queryKey;
            try {
                queryKey = QueryKey.valueOf(key);
            }
            catch (IllegalArgumentException err) {
                continue;
            }
            catch (NullPointerException err) {
                continue;
            }

            switch (queryKey) {
                case name:
                    scheme = value;
                    break;
                case trackID:
                    trackID = Integer.parseInt(value);
                    break;
                case basic_auth:
                    encrypted = false;
                    authString = value;
                    break;
                case encrypt_auth:
                    encrypted = true;
                    authString = value;
                    break;
                default:
                    break;
            }
        }

        String userName = "";
        String password = "";
        {
            byte[] encryptData = authString.getBytes();
            byte[] authData = new byte[ByteArrayUtil.decode((byte[])null, encryptData)];
            byte[] cipherData = Arrays.copyOfRange(authData, 0, ByteArrayUtil.decode(authData, encryptData));

            authString = new String(cipherData);
            String[] userNamePassword = authString.split(":", 2);
            if (1 <= userNamePassword.length) {
                userName = userNamePassword[0];
            }
            if (2 <= userNamePassword.length) {
                password = userNamePassword[1];
            }
        }

        TemporalSettings settings = new TemporalSettings();
        // Only this parser sets the site type from the route; the remaining settings follow the
        // same rules as the legacy parser.
        settings.siteType = siteType;
        if (scheme.isEmpty()) {
            settings.named = false;

            settings.name = host;
            // A link without a port gives -1, which keeps the default.
            settings.port = port < 0 ? settings.port : port;

            settings.name = host;
        }
        else {
            settings.named = true;

            settings.host = host;
            settings.namedPort = port < 0 ? settings.namedPort : port;

            settings.name = scheme;
        }
        settings.username = userName;
        settings.password = password;
        settings.encrypted = encrypted;
        settings.trackId = trackID == -1 ? 0 :trackID;
        settings.trackState = trackID == -1 ? -1 : 0;

        temporalData = settings;

        return true;
    }

    public SiteType getRoute() {
        // When nothing has been parsed, the route is EMPTY and each other getter returns the same
        // default as a fresh TemporalSettings.
        return temporalData == null ? SiteType.EMPTY : temporalData.siteType;
    }

    public String getHost() {
        return temporalData == null ? "" : temporalData.host;
    }

    public int getNamedPort() {
        return temporalData == null ? 10088 : temporalData.namedPort;
    }

    public boolean hasName() {
        return temporalData == null ? false : temporalData.named;
    }

    public String getName() {
        return temporalData == null ? "" : temporalData.name;
    }

    public int getPort() {
        return temporalData == null ? 8016 : temporalData.port;
    }

    public String getUsername() {
        return temporalData == null ? "" : temporalData.username;
    }

    public String getPassword() {
        return temporalData == null ? "" : temporalData.password;
    }

    public boolean isEncrypted() {
        return temporalData == null ? false : temporalData.encrypted;
    }

    public int getTrackId() {
        return temporalData == null ? 0 : temporalData.trackId;
    }

    public int getTrackState() {
        return temporalData == null ? -1 : temporalData.trackState;
    }

    public SiteInfo getSite() {
        return site;
    }

    /**
     * Drops both the parsed link and the scanned site, so the getters return defaults afterwards.
     */
    public void clear() {
        temporalData = null;
        site = null;
    }

    public boolean scanSite() {
        // Returns:
        //     true    - scan succeeded
        //     false   - scan failed

        if (temporalData == null) {
            return false;
        }

        // Blocks the calling thread until the scanner reports it has finished, polling every 200
        // ms.
        RScannerHolder holder = new RScannerHolder();
        RDeviceInfo deviceInfo = holder.scan(temporalData);

        // No device answered: no site, so the caller falls back to a normal start.
        SiteInfo siteInfo = (deviceInfo != null) ? SiteInfo.fromDeviceInfo(deviceInfo) : null;
        if (siteInfo != null) {
            siteInfo.setName("##TEMPORARY##");
            // The address comes from the target name: the link host in direct mode, the name value
            // in named mode. The track ID goes in as the zone ID.
            siteInfo.setAddress(temporalData.name);
            siteInfo.setUserId(temporalData.username);
            siteInfo.setPassword(temporalData.password);
            siteInfo.setPasswordEncrypted(temporalData.encrypted);
            siteInfo.setUsedVrns(temporalData.named);
            siteInfo.setZoneId(temporalData.trackId);
        }

        // Assigned even when the scan fails, so a failed scan also clears any earlier site.
        site = siteInfo;

        return site != null;
    }
}
