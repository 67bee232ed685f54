/*
 * Keeps the single set of site groups in a map keyed by group name, alongside GroupIndex, a
 * reverse map from site name to the names of the groups holding it. Every add, remove, replace and
 * site rename updates both together, and site-wide changes find the affected groups through the
 * index rather than scanning every group. load registers this manager as listener on the shared
 * SiteGroupXml handler, so each parsed group reaches accept and then putGroup; save writes all
 * groups back to layoutlist.xml. Only load and save take the lock.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SiteGroupManager implements XmlElementHandler.ElementCallback {
    private static final String TAG = SiteGroupManager.class.getSimpleName();

    private static final SiteGroupManager INSTANCE = new SiteGroupManager();

    private GroupIndex index = new GroupIndex();
    private TreeMap<String, SiteGroup> groups = new TreeMap<String, SiteGroup>();
    private boolean loaded = false;
    private final Object lock = new Object();

    private SiteGroupManager() { }

    public static SiteGroupManager getInstance() {
        return INSTANCE;
    }

    public List<SiteGroup> getSortedGroups(final SiteComparator.SortKey key, boolean ascending) {
        // Values are copied into a new list, so sorting never reorders the map.
        List<SiteGroup> groups = new ArrayList<SiteGroup>(this.groups.values());
        groups = SiteComparator.getInstance().sortBy(groups, key, ascending);
        return groups;
    }

    @Override
    public void accept(Object item) {
        addGroup((SiteGroup) item);
    }

    /**
     * Maps each site name to the names of the groups that contain it.
     */
    private class GroupIndex {
        private HashMap<String, Set<String>> groupsBySite = new HashMap<String, Set<String>>();

        public void indexGroup(SiteGroup group) {
            List<String> names = group.getSiteNames();

            if (names != null) {
                for (String site : names) {
                    addIndex(site, group.getName());
                }
            }
        }

        public void addIndex(String siteName, String groupName) {
            Set<String> groupNames = groupsBySite.get(siteName);
            if (groupNames == null) {
                // A TreeSet keeps a site's group names sorted, so callers visit groups in name
                // order.
                groupNames = new TreeSet<String>();
            }
            groupNames.add(groupName);
            groupsBySite.put(siteName, groupNames);
        }

        public boolean containsSite(String siteName) {
            return groupsBySite.containsKey(siteName);
        }

        public Set<String> getGroupNames(String siteName) {
            // getGroupNames copies the set so callers can iterate it while removeIndex changes the
            // original. A site with no entry would pass null to the TreeSet constructor and throw,
            // which is why callers check containsSite first.
            return new TreeSet<String>(groupsBySite.get(siteName));
        }

        public Set<String> removeIndex(String siteName, String groupName) {
            Set<String> groupNames = groupsBySite.get(siteName);
            if (groupNames != null) {
                groupNames.remove(groupName);
                if (groupNames.isEmpty()) {
                    // Dropping empty sets makes containsSite false once no group holds the site.
                    groupsBySite.remove(siteName);
                }
            }
            return groupNames;
        }

        public void unindexGroup(SiteGroup group) {
            List<String> names = group.getSiteNames();

            if (names != null) {
                for (String name : names) {
                    removeIndex(name, group.getName());
                }
            }
        }
    }

    public void removeGroup(String nameToDelete) {
        if (groups.containsKey(nameToDelete)) {
            SiteGroup group = groups.get(nameToDelete);
            index.unindexGroup(group);
            groups.remove(nameToDelete);
        }
    }

    public void renameSite(String from, String to) {
        if (index.containsSite(from)) {
            for (String groupName : index.getGroupNames(from)) {
                SiteGroup group = groups.get(groupName);
                if (group != null) {
                    // The group must be unindexed before renaming, since unindexGroup finds index
                    // entries by the group's current site names; reindexing afterwards records the
                    // new name.
                    index.unindexGroup(group);
                    group.renameEntry(from, to);
                    index.indexGroup(group);
                }
            }
        }
    }

    public void removeSite(String siteName) {
        if (index.containsSite(siteName)) {
            for (String groupName : index.getGroupNames(siteName)) {
                SiteGroup group = groups.get(groupName);
                if (group == null) {
                    continue;
                }
                // Unindex while the group still holds the site, so its index entry is found.
                index.unindexGroup(group);
                group.removeEntry(siteName);

                // A group left with no entries is deleted instead of kept empty.
                if (group.entryCount() == 0) {
                    removeGroup(groupName);
                    continue;
                }
                // The group is already unindexed, so this same-name replace re-adds only its
                // remaining sites to the index.
                replaceGroup(groupName, group);
            }
        }
    }

    public boolean replaceGroup(String nameToReplace, SiteGroup group) {
        // With the same name, the stored instance is updated in place, so existing references to
        // it see the change. That name must already be in the map, or dst is null and unindexGroup
        // throws.
        if (nameToReplace.compareTo(group.getName()) == 0) {
            SiteGroup dst = groups.get(nameToReplace);
            index.unindexGroup(dst);
            index.indexGroup(group);
            dst.copyFrom(group);
        } else {
            // If the new name is taken, nothing changes and the old group stays.
            if (!putGroup(group)) {
                return false;
            }
            removeGroup(nameToReplace);
        }
        return true;
    }

    public boolean putGroup(SiteGroup group) {
        boolean added = false;
        // A duplicate name is refused and the group is left untouched, returning false.
        if (!groups.containsKey(group.getName())) {
            group.setComparator(SiteComparator.getInstance());
            index.indexGroup(group);
            added = groups.put(group.getName(), group) == null;
        }
        return added;
    }

    public void addGroup(SiteGroup group) {
        putGroup(group);
    }

    public boolean load(Context ctx) {
        synchronized (lock) {
            // Fresh containers are swapped in so parsed groups fill an empty map and index through
            // accept.
            TreeMap<String, SiteGroup> temp = groups;
            GroupIndex tempIndex = index;
            groups = new TreeMap<String, SiteGroup>();
            index = new GroupIndex();

            SiteGroup.SiteGroupXml.getInstance().setListener(this);
            // keep the previous groups if the file could not be read
            if (!SiteFileStore.loadXml(ctx, SiteGroup.SiteGroupXml.getInstance(), "layoutlist.xml")) {
                groups = temp;
                index = tempIndex;
            }

            // Returns true and marks the data loaded even when reading failed and the old groups
            // were kept.
            loaded = true;
            return true;
        }
    }

    public boolean save(Context ctx) {
        synchronized (lock) {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            sb.append(String.format(
                    "<%s VERSION=\"%s\">\n\n", "LAYOUTLIST", "1.2"));

            // Groups are written in the map's key order, that is, sorted by group name.
            for (SiteGroup g : groups.values()) {
                sb.append(g.toXml()).append("\n");
            }

            sb.append(String.format("</%s>", "LAYOUTLIST"));

            return SiteFileStore.saveFile(ctx, sb.toString(), "layoutlist.xml");
        }
    }

    public SiteGroup getGroup(String name) {
        // Returns null when no group has that name.
        return groups.containsKey(name) ? groups.get(name) : null;
    }

    public int groupCount() {
        return groups.size();
    }

    public List<SiteGroup> getGroups() {
        List<SiteGroup> list = new ArrayList<SiteGroup>(groups.values());
        list = SiteComparator.getInstance().sort(list);
        return list;
    }
}
