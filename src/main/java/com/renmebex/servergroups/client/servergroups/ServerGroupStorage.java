/*
 * Keeps a single in-memory list of server groups, loads it once from server-groups.json in the
 * game directory, and writes the whole list back after each change. Every public method that reads
 * or changes groups calls load first, so no setup call is needed. Servers are stored as string
 * keys. New keys use the "v4:" form of address plus occurrence, and matchesStoredKey still accepts
 * older "v3:" and "v2:" entries. A read or parse failure leaves the list empty and copies the file
 * aside; write failures are ignored.
 */
package com.renmebex.servergroups.client.servergroups;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

public final class ServerGroupStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "server-groups.json";
    private static final ServerGroupStorage INSTANCE = new ServerGroupStorage();

    private final List<ServerGroup> groups = new ArrayList<>();
    /**
     * Set before reading, so a missing or unreadable file is not retried and load does real work
     * at most once.
     */
    private boolean loaded;

    private ServerGroupStorage() {
    }

    public static ServerGroupStorage instance() {
        return INSTANCE;
    }

    /**
     * Returns the live list; edits made through it reach disk only when a later mutating method
     * saves.
     */
    public List<ServerGroup> groups() {
        this.load();
        return this.groups;
    }

    public void addGroup(final String name, final String color) {
        this.load();
        // New groups go to the front of the list.
        this.groups.addFirst(new ServerGroup(name, color));
        this.save();
    }

    public void addGroup(final String name, final boolean gradient, final List<String> colors, final ServerGroup.NameAlignment alignment, final int customNameOffset) {
        this.load();
        final ServerGroup group = new ServerGroup(name, colors.isEmpty() ? "#FFFFFF" : colors.getFirst());
        group.gradient = gradient;
        // The constructor already added two copies of the first colour; clearing replaces them
        // with exactly the given colours.
        group.palette().clear();
        // An empty list becomes two whites. A one-colour list is kept as is, and argbColorAt then
        // draws it solid.
        group.colors.addAll(colors.isEmpty() ? List.of("#FFFFFF", "#FFFFFF") : colors);
        group.color = group.colors.getFirst();
        group.alignment = alignment;
        group.customNameOffset = customNameOffset;
        this.groups.addFirst(group);
        this.save();
    }

    public void updateGroup(final ServerGroup group, final String name, final String color) {
        this.load();
        // Turns gradient off with both stops set to the same colour.
        this.updateGroup(group, name, false, List.of(color, color));
    }

    public void updateGroup(final ServerGroup group, final String name, final boolean gradient, final List<String> colors) {
        // Keeps the group's current alignment and custom offset.
        this.updateGroup(group, name, gradient, colors, group.alignment, group.customNameOffset);
    }

    public void updateGroup(
            final ServerGroup group,
            final String name,
            final boolean gradient,
            final List<String> colors,
            final ServerGroup.NameAlignment alignment,
            final int customNameOffset
    ) {
        this.load();
        group.name = name;
        group.gradient = gradient;
        group.palette().clear();
        group.colors.addAll(colors.isEmpty() ? List.of("#FFFFFF", "#FFFFFF") : colors);
        group.color = group.colors.getFirst();
        group.alignment = alignment == null ? ServerGroup.NameAlignment.CENTER : alignment;
        // Limits the offset to ±160 px; 200 becomes 160 and -300 becomes -160.
        group.customNameOffset = Math.max(-160, Math.min(160, customNameOffset));
        this.save();
    }

    public void deleteGroup(final ServerGroup group) {
        this.load();
        this.groups.remove(group);
        this.save();
    }

    public void toggleCollapsed(final ServerGroup group) {
        this.load();
        group.collapsed = !group.collapsed;
        this.save();
    }

    public void togglePinned(final ServerGroup group) {
        this.load();
        group.pinned = !group.pinned;
        this.save();
    }

    /**
     * targetIndex is a slot between items, 0 to size, counted before removal. Example: for
     * [A,B,C,D], moving A to 3 removes A, lowers the index to 2, and gives [B,C,A,D]. Slots 0 and
     * 1 sit on either side of A, so they change nothing and skip the save.
     */
    public void moveGroup(final ServerGroup group, final int targetIndex) {
        this.load();
        final int currentIndex = this.groups.indexOf(group);
        if (currentIndex == -1) {
            return;
        }

        int insertIndex = Math.max(0, Math.min(targetIndex, this.groups.size()));
        if (currentIndex == insertIndex || currentIndex + 1 == insertIndex) {
            return;
        }

        this.groups.remove(currentIndex);
        if (currentIndex < insertIndex) {
            // Removing from an earlier position shifted later items left by one.
            insertIndex--;
        }
        this.groups.add(Math.min(insertIndex, this.groups.size()), group);
        this.save();
    }

    public void moveToGroup(final ServerData server, final ServerGroup target) {
        this.moveToGroup(serverKey(server), legacyServerKey(server), target);
    }

    /**
     * First strips every matching entry, in any key form, from all groups, then adds only the
     * current key to the target. A server therefore ends up in one group, and its old-format
     * entries are rewritten as v4.
     */
    public void moveToGroup(final String key, final String legacyKey, final ServerGroup target) {
        this.load();
        for (final ServerGroup group : this.groups) {
            group.servers.removeIf(value -> matchesStoredKey(value, key, legacyKey));
        }
        if (!target.servers.contains(key)) {
            target.servers.add(key);
        }
        this.save();
    }

    public void removeFromGroup(final ServerData server) {
        this.removeFromGroup(serverKey(server), legacyServerKey(server));
    }

    public void removeFromGroup(final String key, final String legacyKey) {
        this.load();
        for (final ServerGroup group : this.groups) {
            group.servers.removeIf(value -> matchesStoredKey(value, key, legacyKey));
        }
        this.save();
    }

    public boolean contains(final ServerGroup group, final ServerData server) {
        return this.contains(group, serverKey(server), legacyServerKey(server));
    }

    public boolean contains(final ServerGroup group, final String key, final String legacyKey) {
        this.load();
        return group.servers.stream().anyMatch(value -> matchesStoredKey(value, key, legacyKey));
    }

    public ServerGroup groupFor(final ServerData server) {
        return this.groupFor(serverKey(server), legacyServerKey(server));
    }

    /**
     * Returns the first matching group in list order, or null when none holds the server.
     */
    public ServerGroup groupFor(final String key, final String legacyKey) {
        this.load();
        for (final ServerGroup group : this.groups) {
            if (group.servers.stream().anyMatch(value -> matchesStoredKey(value, key, legacyKey))) {
                return group;
            }
        }
        return null;
    }

    public boolean isGrouped(final ServerData server) {
        return this.isGrouped(serverKey(server), legacyServerKey(server));
    }

    public boolean isGrouped(final String key, final String legacyKey) {
        this.load();
        for (final ServerGroup group : this.groups) {
            if (group.servers.stream().anyMatch(value -> matchesStoredKey(value, key, legacyKey))) {
                return true;
            }
        }
        return false;
    }

    public static String serverKey(final ServerData server) {
        // Uses the trimmed address, or the name when the address is null or blank, then U+001F and
        // occurrence 1. For example, ip " host:25565 " becomes "v4:host:25565" + U+001F + "1".
        return "v4:" + normalize(server.ip == null || server.ip.isBlank() ? server.name : server.ip) + '\u001F' + 1;
    }

    /**
     * The occurrence number lets callers tell apart entries that resolve to the same address.
     */
    public static String serverKey(final ServerData server, final int occurrence) {
        return "v4:" + normalize(server.ip == null || server.ip.isBlank() ? server.name : server.ip) + '\u001F' + occurrence;
    }

    /**
     * Joins the trimmed name and ip with U+001F; a null value becomes empty.
     */
    public static String legacyServerKey(final ServerData server) {
        return "v2:" + normalize(server.name) + '\u001F' + normalize(server.ip);
    }

    /**
     * Compares only the resolved address and ignores occurrence, so two list entries for one host
     * count as the same.
     */
    public static boolean sameServerIdentity(final ServerData left, final ServerData right) {
        final String leftAddress = normalize(left.ip == null || left.ip.isBlank() ? left.name : left.ip);
        final String rightAddress = normalize(right.ip == null || right.ip.isBlank() ? right.name : right.ip);
        return leftAddress.equals(rightAddress);
    }

    /**
     * Checks exact equality, then a v3 suffix match, then the v2 form. key must not be null. A
     * null stored value never matches.
     */
    private static boolean matchesStoredKey(final String stored, final String key, final String legacyKey) {
        if (stored == null) {
            return false;
        }
        if (stored.equals(key)) {
            return true;
        }
        // A v3 key matches a v4 key when its last two fields equal the v4 key's body.
        if (stored.startsWith("v3:") && key.startsWith("v4:")) {
            final int lastSeparator = stored.lastIndexOf('\u001F');
            // The guard avoids searching from a negative index; -1 means the v3 entry has fewer
            // than two separators and cannot match.
            final int previousSeparator = lastSeparator <= 0 ? -1 : stored.lastIndexOf('\u001F', lastSeparator - 1);
            if (previousSeparator >= 0 && lastSeparator > previousSeparator) {
                final String addressAndOccurrence = stored.substring(previousSeparator + 1);
                // Example: stored "v3:" + X + U+001F + "host" + U+001F + "1" leaves "host" +
                // U+001F + "1". This equals the v4 key with "v4:" removed.
                return key.substring(3).equals(addressAndOccurrence);
            }
        }
        // A v2 entry matches only the exact legacy key; any other prefix never matches here.
        return stored.startsWith("v2:") && stored.equals(legacyKey);
    }

    private static String normalize(final String value) {
        return value == null ? "" : value.trim();
    }

    private void load() {
        if (this.loaded) {
            return;
        }
        this.loaded = true;

        final Path path = this.path();
        if (!Files.exists(path)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            final ServerGroup[] loadedGroups = GSON.fromJson(reader, ServerGroup[].class);
            // Clears first so groups created before the load do not mix with the file's contents.
            this.groups.clear();
            if (loadedGroups != null) {
                for (final ServerGroup group : loadedGroups) {
                    // Drops groups with a null or blank name. A JSON null can leave servers or
                    // alignment null, so those are repaired before use.
                    if (group.name != null && !group.name.isBlank()) {
                        if (group.servers == null) {
                            group.servers = new ArrayList<>();
                        }
                        if (group.alignment == null) {
                            group.alignment = ServerGroup.NameAlignment.CENTER;
                        }
                        // Called for its side effect of refilling a null or empty colour list.
                        group.palette();
                        this.deduplicate(group.servers);
                        this.groups.add(group);
                    }
                }
            }
        } catch (IOException | JsonSyntaxException ignored) {
            // Discards any partly loaded groups. The next save overwrites the original file, so
            // the bad file is copied first to server-groups.json.broken, replacing any earlier
            // copy. A failed copy is ignored.
            this.groups.clear();
            try {
                Files.copy(path, path.resolveSibling(FILE_NAME + ".broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignoredCopy) {
            }
        }
    }

    /**
     * Overwrites the file with the whole pretty-printed list. An I/O error is ignored, so memory
     * and disk can then differ.
     */
    private void save() {
        final Path path = this.path();
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(this.groups, writer);
        } catch (IOException ignored) {
        }
    }

    private Path path() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve(FILE_NAME);
    }

    /**
     * Keeps the first occurrence of each value and drops nulls and blanks; ["a", "", "a", "b"]
     * becomes ["a", "b"].
     */
    private void deduplicate(final List<String> values) {
        final List<String> seen = new ArrayList<>();
        final Iterator<String> iterator = values.iterator();
        while (iterator.hasNext()) {
            final String value = iterator.next();
            if (value == null || value.isBlank() || seen.contains(value)) {
                iterator.remove();
            } else {
                seen.add(value);
            }
        }
    }
}
