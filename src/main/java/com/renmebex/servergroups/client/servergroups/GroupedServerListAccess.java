package com.renmebex.servergroups.client.servergroups;

public interface GroupedServerListAccess {
    void templateMod$refreshServerGroups();

    void templateMod$beginInlineGroupCreate();

    boolean templateMod$commitInlineGroupCreate();

    void templateMod$setSearchQuery(String query);
}
