/*
 * Declares hooks to refresh server groups, begin and commit inline group creation, and set a
 * search query.
 */
package com.renmebex.servergroups.client.servergroups;

public interface GroupedServerListAccess {
    void serverGroups$refreshServerGroups();

    void serverGroups$beginInlineGroupCreate();

    boolean serverGroups$commitInlineGroupCreate();

    void serverGroups$setSearchQuery(String query);
}
