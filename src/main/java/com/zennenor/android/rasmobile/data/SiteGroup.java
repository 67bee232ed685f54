/*
 * Holds a named group of site entries, each a site name plus a camera number, kept in insertion
 * order with duplicates rejected, and serialises it to and from XML. Methods that read or change
 * the entry list lock on the group itself. The nested SiteGroupXml writes the XML in buildXml and
 * parses it through callbacks: an element start resets its per-entry fields, text callbacks fill
 * them, and the element end adds the finished entry to the group. SiteEntry equality on camera and
 * name is what lets addEntry reject duplicates.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.layout.LayoutCalculator;
import com.zennenor.android.redx.util.REncryptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public final class SiteGroup extends ListItem {
    private static final String TAG = SiteGroup.class.getSimpleName();

    /**
     * Insertion order is kept and is the order getSiteNames and buildXml follow.
     */
    private List<SiteEntry> entries = new ArrayList<SiteEntry>();

    private SiteGroup() {
        super(ItemType.LAYOUT);
    }

    public static SiteGroup create(String name) {
        SiteGroup g = new SiteGroup();
        g.setName(name);
        return g;
    }

    /**
     * Returns the list position of the entry, whether it was just appended or already present. For
     * example, with entries ("A",0) and ("B",1), adding ("A",0) changes nothing and returns 0.
     */
    public int addEntry(String name, int camera) {
        int idx = -1;
        synchronized (this) {
            SiteEntry se = SiteEntry.create(name, camera);
            if (!entries.contains(se)) {
                entries.add(se);
            }
            idx = entries.indexOf(se);
        }
        return idx;
    }

    public void copyFrom(SiteGroup group) {
        if (!this.equals(group)) {
            this.setName(group.getName());
            this.entries.clear();
            // The entry objects are shared by reference, not cloned, so both groups hold the same
            // SiteEntry instances afterwards.
            this.entries.addAll(group.entries);
        }
    }

    public void renameEntry(String from, String to) {
        synchronized (this) {
            for (SiteEntry e : entries) {
                // Every entry with the old name is renamed, whatever its camera.
                if (e.name.equals(from)) {
                    e.setName(to);
                }
            }
        }
    }

    public void removeEntry(String name) {
        synchronized (this) {
            // Matches are gathered first and removed after the loop, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            List<SiteEntry> deletes = new ArrayList<SiteEntry>();
            for (SiteEntry entry : entries) {
                if (entry.name.equals(name)) {
                    deletes.add(entry);
                }
            }
            if (!deletes.isEmpty()) {
                entries.removeAll(deletes);
            }
        }
    }

    /**
     * Number of distinct site names in this group.
     */
    @Override
    public int getRowType() {
        synchronized (this) {
            // The set counts names without regard to camera, so ("A",0), ("A",1) and ("B",0) give
            // 2.
            Set<String> nameSet = new TreeSet<String>();
            for (SiteEntry se : entries) {
                nameSet.add(se.getName());
            }
            return nameSet.size();
        }
    }

    /**
     * Distinct site names in the order of their first entry.
     */
    public List<String> getSiteNames()
    {
        synchronized (this) {
            Set<String> nameSet = new TreeSet<String>();
            for (SiteEntry entry : entries) {
                nameSet.add(entry.getName());
            }

            // The set only marks names not yet emitted. Entries B, A, B give the set {A, B}; the
            // loop adds B, then A, then skips the second B, returning [B, A].
            List<String> names = new ArrayList<String>();
            for (SiteEntry entry : entries) {
                String name = entry.getName();
                if (nameSet.contains(name)) {
                    names.add(name);
                    nameSet.remove(name);
                }
            }
            return names;
        }
    }

    public List<SiteEntry> getEntries() {
        synchronized (this) {
            // Callers get a copy, so iterating it cannot clash with changes made to the group
            // under its lock.
            return new ArrayList<SiteEntry>(entries);
        }

    }

    public void clearEntries() {
        synchronized (this) {
            entries.clear();
        }
    }

    public int entryCount() {
        synchronized (this) {
            return entries.size();
        }
    }

    public int getLastIndex() {
        // The count is read under the lock, but the lock is released before the cell ids are
        // computed.
        final List<Integer> cellIds = LayoutCalculator.getCellIds(entryCount());
        return cellIds.get(cellIds.size() - 1);
    }

    public String toXml() {
        return SiteGroupXml.buildXml(this);
    }

    /**
     * Reads and writes the XML form of a site group.
     */
    public static final class SiteGroupXml extends XmlElementHandler {
        /**
         * The parsing fields below belong to this single shared instance and carry over from one
         * callback to the next.
         */
        private static SiteGroupXml instance = new SiteGroupXml();
        private String name = null;
        private int camera = -1;
        /**
         * Stays true unless the current entry element contains an index element.
         */
        private boolean indexed = true;

        public static SiteGroupXml getInstance() {
            return instance;
        }

        private static String buildXml(SiteGroup g) {
            StringBuffer sb = new StringBuffer();

            appendOpenTag(sb, "SITEGROUPINFO");
            {
                // Names are written through REncryptor.encodeBase64 and read back through decodeBase64 in
                // readValue.
                appendElement(sb, "_NAME_WITH_BASE64", REncryptor.encodeBase64(g.getName()));

                appendOpenTag(sb, "_SITEINFO_KEY_LIST");
                {
                    for (SiteEntry e : g.entries) {
                        // Null entries are skipped so they produce no element.
                        if (e == null) {
                            continue;
                        }
                        appendOpenTag(sb, "_SITEINFO_KEY_ELEMENT");
                        {
                            appendElement(sb, "_SITEINFO_KEY_ELEMENT_NAME_WITH_BASE64",
                                    REncryptor.encodeBase64(e.getName()));
                            appendElement(sb, "_SITEINFO_KEY_ELEMENT_CAMERA",
                                    Integer.toString(e.getCamera()));
                        }
                        appendCloseTag(sb, "_SITEINFO_KEY_ELEMENT");
                    }
                }
                appendCloseTag(sb, "_SITEINFO_KEY_LIST");

                appendBoolElement(sb, "_IS_FAVORITE", g.isPinned());
            }
            appendCloseTag(sb, "SITEGROUPINFO");

            return sb.toString();
        }

        protected void onElementStart(SiteGroup output, String localName) {
            if (localName.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT")) {
                name = null;
                camera = -1;
                indexed = true;
            }
        }

        protected void readValue(SiteGroup output, String currentName, String value) {
            // Blank or whitespace-only text is ignored, so the field keeps its earlier value.
            if (value.trim().equals("")) {
                return;
            }

            // This check is not part of the else chain below, so a plain name and a base64 name
            // are both accepted for the group.
            if (currentName.equalsIgnoreCase("_NAME")) {
                output.setName(value);
            }

            if (currentName.equalsIgnoreCase("_NAME_WITH_BASE64")) {
                output.setName(REncryptor.decodeBase64(value));
            }
            else
            if (currentName.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT_NAME"))
            {
                name = value;
            }
            else
            if (currentName.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT_NAME_WITH_BASE64"))
            {
                name = REncryptor.decodeBase64(value);
            }
            else
            if (currentName.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT_INDEX")) {
                // entries carrying an index element are not added
                indexed = false;
            }
            else
            if (currentName.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT_CAMERA")) {
                // A value that is not a decimal integer makes Integer.valueOf throw
                // NumberFormatException.
                camera = Integer.valueOf(value);
            }
            else
            if (currentName.equalsIgnoreCase("_IS_FAVORITE")) {
                // Any value except exactly "0" sets the group pinned, so "1" or "true" both mean
                // pinned.
                output.setPinned(value.equals("0") ? false : true);
            }
        }

        @Override
        protected void applyElement(Object output, String localName) {
            // Casts the untyped output to SiteGroup; any other object type throws
            // ClassCastException.
            onElementEnd((SiteGroup) output, localName);
        }

        @Override
        protected void applyText(Object output, String currentName, String text) {
            readValue((SiteGroup) output, currentName, text);
        }

        protected SiteGroup newGroup() {
            return new SiteGroup();
        }

        protected void onElementEnd(SiteGroup output, String localName) {
            if (localName.equalsIgnoreCase("_SITEINFO_KEY_ELEMENT"))
            {
                // If no name or camera element came, the entry is added with a null name or camera
                // -1.
                if (indexed) {
                    output.addEntry(name, camera);
                }

                // Resetting here as well as at element start keeps one entry's values from leaking
                // into the next.
                name = null;
                camera = -1;
                indexed = true;
            }
        }

        @Override
        protected void onChildStart(Object output, String localName) {
            onElementStart((SiteGroup) output, localName);
        }

        @Override
        protected String getElementName() {
            return "SITEGROUPINFO";
        }

        @Override
        protected Object createItem() {
            return newGroup();
        }
    }

    /**
     * A site name together with a camera number.
     */
    public static class SiteEntry implements Comparable {
        private String name = "";
        private int camera = -1;

        private SiteEntry(String name, int camera) {
            this.name = name;
            this.camera = camera;
        }

        public static SiteEntry create(String name, int camera) {
            return new SiteEntry(name, camera);
        }

        public int compareWith(SiteEntry another) {
            // Compares the toString forms, so ordering follows the debug flag; a null argument
            // counts as smaller, giving 1.
            return (another != null) ? this.toString().compareTo(another.toString()) : 1;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCamera() {
            return camera;
        }

        @Override
        public int compareTo(Object another) {
            return compareWith((SiteEntry) another);
        }

        // Entries are equal when their camera and name match.
        @Override
        public boolean equals(Object obj) {
            // Identity is checked first; otherwise a non-SiteEntry is never equal.
            boolean eq = super.equals(obj);

            if (!eq) {
                if (obj instanceof SiteEntry) {
                    SiteEntry other = (SiteEntry) obj;
                    eq = camera == other.camera
                            && (name == null ? other.name == null : name.equals(other.name));
                } else {
                    eq = false;
                }
            }

            return eq;
        }

        @Override
        public int hashCode() {
            // Combines exactly the fields equals compares, so equal entries hash alike; camera 3
            // with name "A" hashes the string "03A".
            return String.format(Locale.getDefault(), "%02d%s", camera, name).hashCode();
        }

        @Override
        public String toString() {
            // In single-watch mode only the name is shown, so entries differing only by camera
            // compare as equal in compareWith; otherwise ("Lobby",0) becomes "Lobby-1" because the
            // camera is shown one-based.
            return DebugFlags.singleWatchMode ? name :
                    String.format(Locale.getDefault(), "%s-%d", name, camera+1);
        }
    }
}
