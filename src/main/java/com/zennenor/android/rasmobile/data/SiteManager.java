package com.zennenor.android.rasmobile.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import com.zennenor.android.rasmobile.OemBranding.OemFeatures;

/**
 * Keeps the site list in memory, keyed by site name, and stores it in
 * sitelist.xml.
 */
public final class SiteManager implements XmlElementHandler.ElementCallback {
    public static final String TAG = SiteManager.class.toString();

    private static SiteManager instance = new SiteManager();
    private TreeMap<String, SiteInfo> sites = new TreeMap<>();
    private TreeSet<String> enabledNames = new TreeSet<>();
    private boolean loaded = false;
    private final Object lock = new Object();
    private AtomicInteger unnamedSeq = new AtomicInteger(1);

    private SiteManager() { }

    public static SiteManager getInstance() { return instance; }

    private String nextUnnamedName() {
        String name = "???-"+unnamedSeq.get();
        while (sites.containsKey(name)) name = "???-"+unnamedSeq.incrementAndGet();
        return name;
    }

    /** Returns all sites of a specific device type, sorted. */
    public List<SiteInfo> getSitesByType(int deviceType) {
        List<SiteInfo> all = new ArrayList<>(sites.values());
        List<SiteInfo> filtered = new ArrayList<>();
        for (SiteInfo site : all) {
            if (site.getDeviceType() == deviceType) filtered.add(site);
        }
        return SiteComparator.getInstance().sort(filtered);
    }

    /** Returns all sites sorted by the given key and direction. */
    public List<SiteInfo> getSortedSites(SiteComparator.SortKey key,
                                          boolean ascending) {
        List<SiteInfo> all = new ArrayList<>(sites.values());
        return SiteComparator.getInstance().sortBy(all, key, ascending);
    }

    /** Called by the site list parser for each site read. */
    @Override
    public void accept(Object obj) {
        addSite((SiteInfo) obj);
    }

    public void removeSite(String name) {
        if (sites.containsKey(name)) {
            sites.remove(name);
            enabledNames.remove(name);
        }
    }

    /** Adds the sites, giving each a name not yet in use. */
    public void addSitesUniqueNames(ArrayList<SiteInfo> importedSites) {
        for (SiteInfo site : importedSites) {
            String name = site.getName();
            int i = 0;
            while (sites.containsKey(name)) {
                name = site.getName() + " (" + (++i) + ")";
            }
            site.setName(name);
            addSite(site);
        }
    }

    /**
     * Loads the persisted site list into the in-memory collection.
     *
     * @param context used for {@link SiteFileStore#loadXml}'s
     *                application-private file lookups
     * @return always {@code true}
     */
    public boolean load(Context context) {
        synchronized (lock) {
            TreeMap<String, SiteInfo> sitesOld = sites;
            TreeSet<String> enabledNamesOld = enabledNames;
            sites = new TreeMap<String, SiteInfo>();
            enabledNames = new TreeSet<String>();
            SiteInfo.SiteInfoSerializer.getInstance().setListener(this);
            boolean loadedXml = SiteFileStore.loadXml(context,
                SiteInfo.SiteInfoSerializer.getInstance(),
                "sitelist.xml");
            if (!loadedXml) {
                // Load failed -- restore original sites
                sites = sitesOld;
                enabledNames = enabledNamesOld;
                if (OemFeatures.isSpeco()) {
                    SiteInfo.SiteProvider siteProvider =
                        SiteInfo.getProvider();
                    SiteInfo cxDemo = siteProvider.getCxDemo();
                    if (getSite(cxDemo.getName()) == null) {
                        addSite(cxDemo);
                    }
                }
            } else {
                // Replace a stored LX or LS demo site with the CX demo site
                if (OemFeatures.isSpeco()) {
                    SiteInfo.SiteProvider siteProvider =
                        SiteInfo.getProvider();
                    SiteInfo cxDemo = siteProvider.getCxDemo();
                    SiteInfo lsDemo = siteProvider.getLsDemo();
                    SiteInfo lxDemo = siteProvider.getLxDemo();
                    SiteInfo siteToRemove;
                    if (getSite(lsDemo.getName()) == null) {
                        siteToRemove = null;
                    } else {
                        siteToRemove = lsDemo;
                    }
                    if (getSite(lxDemo.getName()) != null) {
                        siteToRemove = lxDemo;
                    }
                    if (siteToRemove != null) {
                        replaceSite(siteToRemove.getName(), cxDemo);
                    }
                }
            }

            loaded = true;
            return true;
        }
    }

    /**
     * Adds {@code site} keyed by its name. No-op if an entry with the same
     * name is already present.
     *
     * @return {@code true} if the site was added, {@code false} if a
     *         site with the same name already exists
     */
    public boolean addSite(SiteInfo site) {
        boolean added = false;
        if (!sites.containsKey(site.getName())) {
            // Attach the shared comparator
            site.setComparator(SiteComparator.getInstance());
            if (site.isUsePushService() && site.hasMac())
                enabledNames.add(site.getName());
            else enabledNames.remove(site.getName());

            if (site.getName().startsWith("???"))
                unnamedSeq.incrementAndGet();

            added = sites.put(site.getName(), site) == null;
        }
        return added;
    }

    /**
     * Replaces an existing site with a new one. If names match, replaces
     * in-place. If names differ, adds new first then removes old (so a
     * failed add doesn't lose the old entry).
     *
     * @param siteName existing site's key
     * @param asite    replacement
     * @return {@code true} if replacement was installed
     */
    public boolean replaceSite(final String siteName, SiteInfo asite) {
        boolean added;
        if (siteName.compareTo(asite.getName()) == 0) {
            // SiteName unchanged - just replace it
            if (sites.get(siteName).isUsePushService()
                    && asite.hasMac()) {
                enabledNames.add(siteName);
            } else {
                enabledNames.remove(siteName);
            }

            removeSite(siteName);
            added = addSite(asite);
        } else {
            // SiteName changed - add new site first, then delete
            // old site
            if (addSite(asite)) {
                removeSite(siteName);
                added = true;
            } else {
                added = false;
            }
        }

        return added;
    }

    /** Returns the site keyed by {@code name}, or {@code null}. */
    public SiteInfo getSite(String name) {
        return sites.containsKey(name) ? sites.get(name) : null;
    }

    /**
     * Adds {@code site} keyed by its name, naming it first if it has no
     * name. A push-enabled site is also registered with
     * {@link DeviceSessionRegistry}.
     */
    public void putSite(SiteInfo site) {
        if (site.getName().isEmpty()) site.setName(nextUnnamedName());
        boolean added = addSite(site);

        if (added && site.isUsePushService() && site.hasMac()) {
            DeviceSessionRegistry drm  = DeviceSessionRegistry.getInstance();
            drm.add(
                site.getAddress(),
                site.getMacAddress(),
                site.getName()
            );
        }
    }

    /**
     * Replaces the entire site collection with {@code newSites} in
     * one operation.
     */
    public void setSites(ArrayList<SiteInfo> newSites) {
        sites.clear();
        enabledNames.clear();
        DeviceSessionRegistry.getInstance().clear();
        for (SiteInfo newSite : newSites) {
            if (addSite(newSite) && newSite.isUsePushService()
                    && newSite.hasMac()) {
                DeviceSessionRegistry.getInstance().add(
                    newSite.getAddress(),
                    newSite.getMacAddress(),
                    newSite.getName()
                );
            }
        }
    }

    public boolean isLoaded() { return this.loaded; }

    /**
     * Writes the current site list to sitelist.xml.
     *
     * @param context used for {@link SiteFileStore#saveFile}'s
     *                application-private file access
     * @return the result of {@link SiteFileStore#saveFile}
     */
    public boolean save(Context context) {
        synchronized (lock) {
            StringBuffer document = new StringBuffer();
            document.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            document.append("<SITELIST VERSION=\"1.3\">\n").append("\n");

            for (SiteInfo site : this.sites.values()) {
                document.append(site.toSiteInfoString()).append("\n");
            }
            document.append("</SITELIST>");

            return SiteFileStore.saveFile(context, document.toString(), "sitelist.xml");
        }
    }

    /** Returns site count. */
    public int size() { return this.sites.size(); }

    /**
     * Returns every site name whose address equals {@code addr}.
     * Linear scan over all sites.
     *
     * @param addr IP / hostname to match exactly
     * @return list of matching site names (may be empty)
     */
    public List<String> getNamesByAddress(String addr) {
        List<String> res = new ArrayList<String>();
        for (SiteInfo si : getAllSites()) {
            if (si.getAddress().compareTo(addr) == 0) res.add(si.getName());
        }
        return res;
    }

    /** Returns count of push-enabled sites. */
    public int getEnabledCount() { return enabledNames.size(); }

    /**
     * Whether the collection contains at least one non-push-enabled site.
     */
    public boolean hasNonEnabledSites() {
        return !this.sites.isEmpty() && this.size() > this.getEnabledCount();
    }

    /** Whether the collection is empty. */
    public boolean isEmpty() { return sites.isEmpty(); }

    /**
     * Whether at least one site in the collection is an IP camera
     * (device type 3).
     */
    public boolean hasIpCameraSite() {
        List<SiteInfo> siteList = new ArrayList<>(sites.values());
        for (SiteInfo site : siteList) {
            if (site.getDeviceType() == 3)
                return true;
        }
        return false;
    }

    /** Returns all sites, sorted by {@link SiteComparator}. */
    public List<SiteInfo> getAllSites() {
        List<SiteInfo> list = new ArrayList<>(sites.values());
        return SiteComparator.getInstance().sort(list);
    }
}
