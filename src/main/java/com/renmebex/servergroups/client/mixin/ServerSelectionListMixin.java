/*
 * Rebuilds the multiplayer server list so saved servers sit under group headers that can be
 * collapsed and pinned, with a search filter, drag and drop to move servers between groups or
 * reorder groups, a right-click menu for moving servers, and a hover card for servers in collapsed
 * rows. After the base refreshEntries builds its list, the TAIL injection and most actions call
 * replaceWithGroupedEntries, which clears the list and re-adds rows in a fixed order. The mouse
 * handlers share drag fields: a click sets them, dragging updates them and release clears them.
 * Rendering reads the same fields to draw placeholders, floating copies, drop outlines and the
 * menu. Group membership is looked up with two keys per server: one that counts duplicate entries
 * and one plain key.
 */
package com.renmebex.servergroups.client.mixin;

import com.renmebex.servergroups.client.servergroups.CreateServerGroupScreen;
import com.renmebex.servergroups.client.servergroups.GroupedServerListAccess;
import com.renmebex.servergroups.client.servergroups.InlineCreateGroupEntry;
import com.renmebex.servergroups.client.servergroups.ServerGroup;
import com.renmebex.servergroups.client.servergroups.ServerGroupHeaderEntry;
import com.renmebex.servergroups.client.servergroups.ServerGroupStorage;
import com.renmebex.servergroups.client.servergroups.ServerGroupsConfig;
import com.renmebex.servergroups.client.servergroups.ServerIconRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extending ObjectSelectionList gives access to the inherited list members used below, such as
 * clearEntries, addEntry, children and getEntryAtPosition. Implementing GroupedServerListAccess
 * lets other code call the public serverGroups$ methods on the list.
 */
@Mixin(ServerSelectionList.class)
public abstract class ServerSelectionListMixin extends ObjectSelectionList<ServerSelectionList.Entry> implements GroupedServerListAccess {
	/**
	 * Parent screen, passed to the group settings screen so that screen has a screen to return to.
	 */
	@Shadow
	@Final
	private JoinMultiplayerScreen screen;
	/**
	 * Saved server entries built by the base list. Their order decides both the display order
	 * inside each section and the occurrence count in serverKey.
	 */
	@Shadow
	@Final
	private List<ServerSelectionList.OnlineServerEntry> onlineServers;
	/**
	 * Re-added after all saved servers on every grouped rebuild. It is also one of the drop
	 * targets that ungroups a server.
	 */
	@Shadow
	@Final
	private ServerSelectionList.Entry lanHeader;
	@Shadow
	@Final
	private List<ServerSelectionList.NetworkServerEntry> networkServers;
	/**
	 * Set by a left click on the body of a saved server row and cleared on release, whether or not
	 * the pointer moved.
	 */
	private ServerSelectionList.@Nullable OnlineServerEntry serverGroups$draggedServer;
	/**
	 * Set by the first click on an unselected header. While it is non-null, dragging reorders
	 * groups live.
	 */
	private @Nullable ServerGroup serverGroups$draggedGroup;
	private @Nullable InlineCreateGroupEntry serverGroups$inlineCreateEntry;
	/**
	 * Rows of the dragged group and their total height, captured when the drag starts. The
	 * floating copy keeps drawing them even after the list is rebuilt during the drag.
	 */
	private List<ServerSelectionList.Entry> serverGroups$draggedGroupSnapshot = List.of();
	private int serverGroups$draggedGroupSnapshotHeight;
	/**
	 * Pointer position during a drag and the grab offset inside the grabbed row. The floating copy
	 * is drawn at position minus offset so the grab point stays under the cursor. Example: a click
	 * at y=120 on a row whose top is 110 gives an offset of 10, so a pointer at 200 draws the top
	 * at 190.
	 */
	private double serverGroups$dragX;
	private double serverGroups$dragY;
	private double serverGroups$dragOffsetX;
	private double serverGroups$dragOffsetY;
	/**
	 * Becomes true only after a drag step larger than one pixel on either axis. Until then a press
	 * counts as a click, and no placeholder or overlay is drawn.
	 */
	private boolean serverGroups$dragMoved;
	/**
	 * Last insertion index sent to moveGroup. A value of -1 means no move has happened yet, so the
	 * first hover over a header always applies.
	 */
	private int serverGroups$lastGroupDropIndex = -1;
	/**
	 * Time of the last accepted collapse-button toggle, used to debounce clicks.
	 */
	private long serverGroups$lastCollapseClick;
	/**
	 * Context menu state. Both keys are captured when the menu opens, so the actions still target
	 * that server after the list is rebuilt.
	 */
	private ServerSelectionList.@Nullable OnlineServerEntry serverGroups$contextServer;
	private String serverGroups$searchQuery = "";
	private String serverGroups$contextServerKey = "";
	private String serverGroups$contextLegacyKey = "";
	private int serverGroups$contextX;
	private int serverGroups$contextY;

	/**
	 * Exists only so the abstract class compiles against the ObjectSelectionList constructor.
	 */
	private ServerSelectionListMixin(final Minecraft minecraft, final int width, final int height, final int y, final int itemHeight) {
		super(minecraft, width, height, y, itemHeight);
	}

	/**
	 * Calls the target's own refreshEntries. This runs the base rebuild first and then, through
	 * the TAIL injection, the grouped rebuild.
	 */
	@Invoker("refreshEntries")
	protected abstract void serverGroups$invokeRefreshEntries();

	/**
	 * Runs after the base method has filled the list and replaces that content with the grouped
	 * layout.
	 */
	@Inject(method = "refreshEntries", at = @At("TAIL"))
	private void serverGroups$applyGroups(final CallbackInfo ci) {
		if (!ServerGroupsConfig.instance().enabled) {
			return;
		}
		// Skips the rebuild while any of the shadowed collections or the LAN header is still null.
		if (!this.serverGroups$listReady()) {
			return;
		}
		this.serverGroups$replaceWithGroupedEntries();
	}

	@Override
	public void serverGroups$refreshServerGroups() {
		this.serverGroups$invokeRefreshEntries();
	}

	@Override
	public void serverGroups$beginInlineGroupCreate() {
		if (!ServerGroupsConfig.instance().enabled) {
			return;
		}
		if (this.serverGroups$inlineCreateEntry == null) {
			this.serverGroups$inlineCreateEntry = new InlineCreateGroupEntry(() -> {
				this.serverGroups$inlineCreateEntry = null;
				this.serverGroups$invokeRefreshEntries();
			}, () -> {
				this.serverGroups$inlineCreateEntry = null;
				this.serverGroups$invokeRefreshEntries();
				return true;
			});
		}
		// The list is rebuilt first so the inline row is at the top of the list before it is
		// selected and focused.
		this.serverGroups$replaceWithGroupedEntries();
		this.setSelected(this.serverGroups$inlineCreateEntry);
		this.setFocused(this.serverGroups$inlineCreateEntry);
		this.serverGroups$inlineCreateEntry.focusInput();
	}

	@Override
	public boolean serverGroups$commitInlineGroupCreate() {
		if (this.serverGroups$inlineCreateEntry == null) {
			return false;
		}
		final boolean committed = this.serverGroups$inlineCreateEntry.commit();
		if (!committed) {
			this.serverGroups$inlineCreateEntry = null;
			this.serverGroups$invokeRefreshEntries();
		}
		return true;
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		if (!ServerGroupsConfig.instance().enabled) {
			return super.mouseClicked(event, doubleClick);
		}
		// An open menu takes the click first. A left click on an item runs it, and any other click
		// closes the menu. A right-click that closes the menu is consumed, so it does not open a
		// new menu in the same click.
		if (this.serverGroups$contextServer != null) {
			if (event.button() == 0 && this.serverGroups$handleContextMenuClick(event.x(), event.y())) {
				return true;
			}
			this.serverGroups$contextServer = null;
			if (event.button() == 1) {
				return true;
			}
		}
		// A right-click on a saved server row opens the menu at the pointer. Double-clicks and
		// other row types fall through.
		if (event.button() == 1 && !doubleClick) {
			final ServerSelectionList.Entry entry = this.getEntryAtPosition(event.x(), event.y());
			if (entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry) {
				this.serverGroups$openContextMenu(onlineEntry, event.x(), event.y());
				return true;
			}
		}
		if (event.button() == 0) {
			final ServerSelectionList.Entry entry = this.getEntryAtPosition(event.x(), event.y());
			// Clicking anywhere except the inline row commits it and consumes the click, so that
			// click has no other effect.
			if (this.serverGroups$inlineCreateEntry != null && entry != this.serverGroups$inlineCreateEntry) {
				this.serverGroups$commitInlineGroupCreate();
				return true;
			}
			if (entry instanceof final ServerGroupHeaderEntry header) {
				// This is computed before setSelected. A second click on a header that is already
				// selected then toggles collapse instead of starting a group drag.
				final boolean alreadySelected = this.getSelected() instanceof ServerGroupHeaderEntry selectedHeader && selectedHeader.group() == header.group();
				this.setSelected(header);
				// The collapse button ignores double-click events and any click within 150 ms of
				// the last accepted toggle. Example: clicks at 1000 and 1100 ms toggle once, while
				// a click at 1200 ms (200 > 150) toggles again.
				if (header.overCollapseButton(event.x(), event.y())) {
					if (doubleClick) {
						return true;
					}
					final long now = Util.getMillis();
					if (now - this.serverGroups$lastCollapseClick > 150L) {
						this.serverGroups$lastCollapseClick = now;
						ServerGroupStorage.instance().toggleCollapsed(header.group());
						this.serverGroups$invokeRefreshEntries();
					}
					return true;
				}
				if (header.overPinButton(event.x(), event.y())) {
					// Pinning only changes the sort order, so the grouped rebuild is enough and
					// the base refresh is skipped.
					ServerGroupStorage.instance().togglePinned(header.group());
					this.serverGroups$replaceWithGroupedEntries();
					return true;
				}
				if (header.overGearButton(event.x(), event.y())) {
					this.minecraft.gui.setScreen(new CreateServerGroupScreen(this.screen, this::serverGroups$refreshServerGroups, header.group()));
					return true;
				}
				// Starts a possible group drag. The snapshot is taken now, while the on-screen
				// layout still matches the rows being grabbed.
				if (!doubleClick && !alreadySelected) {
					this.serverGroups$draggedGroup = header.group();
					this.serverGroups$captureDraggedGroupSnapshot();
					this.serverGroups$lastGroupDropIndex = -1;
					this.serverGroups$dragX = event.x();
					this.serverGroups$dragY = event.y();
					this.serverGroups$dragOffsetX = event.x() - header.getX();
					this.serverGroups$dragOffsetY = event.y() - header.getY();
					this.serverGroups$dragMoved = false;
					return true;
				}
				// Reached by a double-click or a click on an already selected header outside its
				// buttons, and toggles collapse.
				ServerGroupStorage.instance().toggleCollapsed(header.group());
				this.serverGroups$invokeRefreshEntries();
				return true;
			}
			// A server drag starts only right of the row content's left edge plus 36 pixels.
			// Presses in that left strip, and double-clicks, go to the base handler.
			if (!doubleClick && entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry && event.x() > onlineEntry.getContentX() + 36) {
				this.setSelected(onlineEntry);
				this.serverGroups$draggedServer = onlineEntry;
				this.serverGroups$dragX = event.x();
				this.serverGroups$dragY = event.y();
				this.serverGroups$dragOffsetX = event.x() - onlineEntry.getX();
				this.serverGroups$dragOffsetY = event.y() - onlineEntry.getY();
				this.serverGroups$dragMoved = false;
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
		if (this.serverGroups$draggedGroup != null) {
			this.serverGroups$dragX = event.x();
			this.serverGroups$dragY = event.y();
			if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
				this.serverGroups$dragMoved = true;
				this.serverGroups$moveDraggedGroup(event.y());
			}
			return true;
		}
		if (this.serverGroups$draggedServer != null) {
			this.serverGroups$dragX = event.x();
			this.serverGroups$dragY = event.y();
			if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
				this.serverGroups$dragMoved = true;
			}
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(final MouseButtonEvent event) {
		if (this.serverGroups$draggedGroup != null) {
			this.serverGroups$draggedGroup = null;
			this.serverGroups$draggedGroupSnapshot = List.of();
			this.serverGroups$draggedGroupSnapshotHeight = 0;
			this.serverGroups$lastGroupDropIndex = -1;
			this.serverGroups$dragMoved = false;
			return true;
		}
		// State is cleared before the target is examined. The drop rules apply in order: onto a
		// header, onto a member of a group, then onto an area that ungroups. A press that never
		// moved changes nothing but is still consumed.
		if (this.serverGroups$draggedServer != null) {
			final ServerSelectionList.OnlineServerEntry dragged = this.serverGroups$draggedServer;
			final boolean wasDragged = this.serverGroups$dragMoved;
			this.serverGroups$draggedServer = null;
			this.serverGroups$dragMoved = false;
			// The target is taken at the release point, not at the last drag position.
			final ServerSelectionList.Entry target = this.getEntryAtPosition(event.x(), event.y());
			if (wasDragged && target instanceof final ServerGroupHeaderEntry header) {
				ServerGroupStorage.instance().moveToGroup(this.serverGroups$serverKey(dragged), ServerGroupStorage.serverKey(dragged.getServerData()), header.group());
				this.setSelected(null);
				this.serverGroups$replaceWithGroupedEntries();
				return true;
			}
			final ServerGroup targetGroup = this.serverGroups$groupAt(target);
			if (wasDragged && targetGroup != null) {
				ServerGroupStorage.instance().moveToGroup(this.serverGroups$serverKey(dragged), ServerGroupStorage.serverKey(dragged.getServerData()), targetGroup);
				this.setSelected(null);
				this.serverGroups$replaceWithGroupedEntries();
				return true;
			}
			// Dropping on empty space, the LAN header, a network entry or an ungrouped server
			// removes the server from its group.
			if (wasDragged && this.serverGroups$shouldUngroupServer(target)) {
				ServerGroupStorage.instance().removeFromGroup(this.serverGroups$serverKey(dragged), ServerGroupStorage.serverKey(dragged.getServerData()));
				this.setSelected(null);
				this.serverGroups$replaceWithGroupedEntries();
				return true;
			}
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public void extractWidgetRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a) {
		super.extractWidgetRenderState(graphics, mouseX, mouseY, a);
		if (!ServerGroupsConfig.instance().enabled) {
			return;
		}
		if (!this.serverGroups$listReady()) {
			return;
		}
		this.serverGroups$renderCollapsedIconCard(graphics, mouseX, mouseY);
		if (this.serverGroups$draggedServer != null && this.serverGroups$dragMoved) {
			this.serverGroups$renderDraggedServer(graphics, mouseX, mouseY, a);
		}
		if (this.serverGroups$draggedGroup != null && this.serverGroups$dragMoved) {
			this.serverGroups$renderDraggedGroup(graphics, mouseX, mouseY, a);
		}
		if ((this.serverGroups$draggedServer != null || this.serverGroups$draggedGroup != null) && this.serverGroups$dragMoved) {
			this.serverGroups$renderDropOutlines(graphics);
			this.serverGroups$renderInsertionLine(graphics);
		}
		if (this.serverGroups$contextServer != null) {
			this.serverGroups$renderContextMenu(graphics, mouseX, mouseY);
		}
	}

	@Override
	protected void extractItem(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a, final ServerSelectionList.Entry entry) {
		if (this.serverGroups$dragMoved && entry == this.serverGroups$draggedServer) {
			this.serverGroups$extractPlaceholder(graphics, entry.getX(), entry.getY(), entry.getWidth(), entry.getHeight());
			return;
		}
		if (this.serverGroups$dragMoved && this.serverGroups$draggedGroup != null && this.serverGroups$isDraggedGroupEntry(entry)) {
			if (entry instanceof final ServerGroupHeaderEntry header && header.group() == this.serverGroups$draggedGroup) {
				this.serverGroups$extractPlaceholder(graphics, entry.getX(), entry.getY(), entry.getWidth(), this.serverGroups$draggedGroupSnapshotHeight);
			}
			return;
		}
		if (entry instanceof InlineCreateGroupEntry) {
			entry.extractContent(graphics, mouseX, mouseY, false, a);
			return;
		}
		super.extractItem(graphics, mouseX, mouseY, a, entry);
	}

	/**
	 * Finds the other header whose vertical span contains the pointer and moves the dragged group
	 * to that header's index in storage order. The index goes up by one in the lower half.
	 * Example: a header at y=100 with height 20 and index 2, with the pointer at 115 (>110), gives
	 * 3. A pointer over a server row matches no header and does nothing.
	 */
	private void serverGroups$moveDraggedGroup(final double mouseY) {
		if (this.serverGroups$draggedGroup == null) {
			return;
		}
		final List<ServerGroup> groups = ServerGroupStorage.instance().groups();
		for (final ServerSelectionList.Entry entry : this.children()) {
			if (!(entry instanceof final ServerGroupHeaderEntry header) || header.group() == this.serverGroups$draggedGroup) {
				continue;
			}
			int targetIndex = groups.indexOf(header.group());
			if (targetIndex == -1 || mouseY < header.getY() || mouseY >= header.getY() + header.getHeight()) {
				continue;
			}
			if (mouseY > header.getY() + header.getHeight() / 2.0) {
				targetIndex++;
			}
			// moveGroup and the rebuild run only when the index changes, not on every drag step
			// over the same half.
			if (targetIndex != this.serverGroups$lastGroupDropIndex) {
				this.serverGroups$lastGroupDropIndex = targetIndex;
				ServerGroupStorage.instance().moveGroup(this.serverGroups$draggedGroup, targetIndex);
				this.serverGroups$replaceWithGroupedEntries();
			}
			return;
		}
	}

	/**
	 * Clears the list and re-adds rows in this order: the inline row, visible groups (pinned
	 * first), each followed by its matching members, then ungrouped matching servers, the LAN
	 * header and all network servers. Network servers are never filtered.
	 */
	private void serverGroups$replaceWithGroupedEntries() {
		if (!ServerGroupsConfig.instance().enabled) {
			return;
		}
		if (!this.serverGroups$listReady()) {
			return;
		}
		final ServerGroupStorage storage = ServerGroupStorage.instance();
		this.clearEntries();
		if (this.serverGroups$inlineCreateEntry != null) {
			this.addEntry(this.serverGroups$inlineCreateEntry, InlineCreateGroupEntry.HEIGHT);
		}
		for (final ServerGroup group : this.serverGroups$visibleGroups(storage)) {
			final List<ServerData> groupServers = this.serverGroups$groupServers(storage, group);
			final boolean groupMatches = this.serverGroups$matches(group);
			// While searching, a group is hidden only when its name does not match and none of its
			// servers match. With an empty query, every group is shown, even an empty one.
			if (!groupMatches && groupServers.isEmpty() && !this.serverGroups$searchQuery().isEmpty()) {
				continue;
			}
			this.addEntry(new ServerGroupHeaderEntry(group, groupServers), group.collapsed ? ServerGroupHeaderEntry.collapsedHeightFor(groupServers.size()) : ServerGroupHeaderEntry.EXPANDED_HEIGHT);
			// Collapsed groups list no member rows unless a search is active, so search hits
			// inside collapsed groups stay visible.
			if (group.collapsed && this.serverGroups$searchQuery().isEmpty()) {
				continue;
			}
			for (final ServerSelectionList.OnlineServerEntry serverEntry : this.onlineServers) {
				if (this.serverGroups$contains(storage, group, serverEntry) && this.serverGroups$matches(serverEntry.getServerData())) {
					this.addEntry(serverEntry);
				}
			}
		}
		for (final ServerSelectionList.OnlineServerEntry serverEntry : this.onlineServers) {
			if (!this.serverGroups$isGrouped(storage, serverEntry) && this.serverGroups$matches(serverEntry.getServerData())) {
				this.addEntry(serverEntry);
			}
		}
		this.addEntry(this.lanHeader);
		for (final ServerSelectionList.NetworkServerEntry networkServer : this.networkServers) {
			this.addEntry(networkServer);
		}
	}

	/**
	 * Members of the group that pass the search, in onlineServers order. The header gets this
	 * list, so its contents follow the current filter.
	 */
	private List<ServerData> serverGroups$groupServers(final ServerGroupStorage storage, final ServerGroup group) {
		final List<ServerData> servers = new ArrayList<>();
		for (final ServerSelectionList.OnlineServerEntry serverEntry : this.onlineServers) {
			if (this.serverGroups$contains(storage, group, serverEntry) && this.serverGroups$matches(serverEntry.getServerData())) {
				servers.add(serverEntry.getServerData());
			}
		}
		return servers;
	}

	private void serverGroups$renderDraggedServer(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a) {
		final ServerSelectionList.OnlineServerEntry entry = this.serverGroups$draggedServer;
		if (entry == null) {
			return;
		}
		// The floating copy uses the list's row width and is drawn with an outline so it stands
		// out from the placeholder left behind.
		final int x = (int) Math.round(this.serverGroups$dragX - this.serverGroups$dragOffsetX);
		final int y = (int) Math.round(this.serverGroups$dragY - this.serverGroups$dragOffsetY);
		this.serverGroups$extractDragOutline(graphics, x, y, this.getRowWidth(), entry.getHeight());
		this.serverGroups$renderEntryAt(graphics, entry, x, y, this.getRowWidth(), entry.getHeight(), mouseX, mouseY, a);
	}

	private void serverGroups$renderDraggedGroup(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a) {
		final List<ServerSelectionList.Entry> entries = this.serverGroups$draggedGroupSnapshot;
		final int x = (int) Math.round(this.serverGroups$dragX - this.serverGroups$dragOffsetX);
		final int y = (int) Math.round(this.serverGroups$dragY - this.serverGroups$dragOffsetY);
		this.serverGroups$extractDragOutline(graphics, x, y, this.getRowWidth(), this.serverGroups$draggedGroupSnapshotHeight);
		// Stacks the snapshot rows one under another, starting at the floating top edge.
		int currentY = y;
		for (final ServerSelectionList.Entry entry : entries) {
			this.serverGroups$renderEntryAt(graphics, entry, x, currentY, this.getRowWidth(), entry.getHeight(), mouseX, mouseY, a);
			currentY += entry.getHeight();
		}
	}

	private void serverGroups$renderCollapsedIconCard(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
		// The hover card is suppressed while a drag has moved, so it does not cover the drop
		// targets.
		if (this.serverGroups$dragMoved) {
			return;
		}
		final ServerSelectionList.Entry entry = this.getEntryAtPosition(mouseX, mouseY);
		if (entry instanceof final ServerGroupHeaderEntry header) {
			final ServerData server = header.hoveredCollapsedServer(mouseX, mouseY);
			if (server != null) {
				this.serverGroups$extractServerCard(graphics, server, mouseX, mouseY);
			}
		}
	}

	/**
	 * Outlines every visible group block and every ungrouped server row except the dragged one.
	 * The highlight follows the entry under the drag position. An ungrouped server target maps to
	 * no group, so in that case only its own row is highlighted.
	 */
	private void serverGroups$renderDropOutlines(final GuiGraphicsExtractor graphics) {
		final ServerSelectionList.Entry target = this.getEntryAtPosition(this.serverGroups$dragX, this.serverGroups$dragY);
		final ServerGroup activeGroup = this.serverGroups$groupAt(target);
		for (final ServerGroup group : this.serverGroups$visibleGroups(ServerGroupStorage.instance())) {
			final int[] bounds = this.serverGroups$groupBounds(group);
			if (bounds != null) {
				this.serverGroups$extractGroupDropOutline(graphics, bounds[0], bounds[1], bounds[2], bounds[3], group == activeGroup);
			}
		}
		for (final ServerSelectionList.Entry entry : this.children()) {
			if (entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry
					&& this.serverGroups$groupFor(ServerGroupStorage.instance(), onlineEntry) == null && entry != this.serverGroups$draggedServer) {
				this.serverGroups$extractGroupDropOutline(graphics, entry.getX(), entry.getY(), entry.getWidth(), entry.getHeight(), entry == target);
			}
		}
	}

	private void serverGroups$renderInsertionLine(final GuiGraphicsExtractor graphics) {
		final ServerSelectionList.Entry target = this.getEntryAtPosition(this.serverGroups$dragX, this.serverGroups$dragY);
		// No line is drawn over empty space or over the rows being dragged. The line sits on the
		// target's top or bottom edge, depending on which half the pointer is in. Example: a
		// target at y=100 with height 36 and a pointer at 120 (>118) puts the line at 136.
		if (target == null || target == this.serverGroups$draggedServer || this.serverGroups$isDraggedGroupEntry(target)) {
			return;
		}
		int y = target.getY();
		if (this.serverGroups$dragY > target.getY() + target.getHeight() / 2.0) {
			y += target.getHeight();
		}
		final int x = this.getRowLeft() - 4;
		final int width = this.getRowWidth() + 8;
		// A dark four-pixel band with a two-pixel white core, slightly wider than the row on both
		// sides.
		graphics.fill(x, y - 2, x + width, y + 2, 0xDD000000);
		graphics.fill(x + 1, y - 1, x + width - 1, y + 1, 0xFFFFFFFF);
	}

	private void serverGroups$extractServerCard(final GuiGraphicsExtractor graphics, final ServerData server, final int mouseX, final int mouseY) {
		// The card opens right of and below the pointer, held within the list width and no higher
		// than y=28. When it would pass the list bottom, it flips above the pointer. Height is 48
		// plus 10 per MOTD line, up to four lines. Example: three lines give 78.
		final int width = 236;
		final int x = Math.min(mouseX + 12, this.width - width - 8);
		int y = Math.max(28, mouseY + 12);
		final List<FormattedCharSequence> motdLines = this.minecraft.font.split(server.motd == null ? Component.literal(server.name) : server.motd, width - 58);
		final int motdHeight = Math.min(motdLines.size(), 4) * 10;
		final int height = 48 + motdHeight;
		if (y + height > this.getBottom() - 6) {
			y = Math.max(28, mouseY - height - 12);
		}
		graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xEE000000);
		graphics.fill(x - 1, y - 1, x + width + 1, y, 0xFFFFFFFF);
		graphics.fill(x - 1, y + height, x + width + 1, y + height + 1, 0xFF555555);
		graphics.fill(x - 1, y, x, y + height, 0xFFFFFFFF);
		graphics.fill(x + width, y, x + width + 1, y + height, 0xFF555555);
		graphics.fill(x, y, x + width, y + height, 0xEE161616);
		ServerIconRenderer.render(graphics, server, x + 7, y + 7, 32);
		graphics.text(this.minecraft.font, Component.literal(server.name), x + 46, y + 7, 0xFFFFFFFF);
		graphics.text(this.minecraft.font, Component.literal(server.ip == null ? "" : server.ip), x + 46, y + 19, 0xFFB0B0B0);
		// A negative ping is shown as "?".
		graphics.text(this.minecraft.font, Component.translatable("server-groups.server_card.ping", server.ping < 0L ? "?" : server.ping + " ms"), x + 46, y + 31, 0xFF80FF80);
		int lineY = y + 45;
		for (int i = 0; i < Math.min(motdLines.size(), 4); i++) {
			graphics.text(this.minecraft.font, motdLines.get(i), x + 7, lineY, 0xFFFFFFFF);
			lineY += 10;
		}
	}

	/**
	 * Temporarily moves and resizes the real entry to draw it elsewhere, then restores its
	 * geometry. Without the restore, the list layout and hit testing would use the floating
	 * position.
	 */
	private void serverGroups$renderEntryAt(final GuiGraphicsExtractor graphics, final ServerSelectionList.Entry entry, final int x, final int y, final int width, final int height, final int mouseX, final int mouseY, final float a) {
		final int oldX = entry.getX();
		final int oldY = entry.getY();
		final int oldWidth = entry.getWidth();
		final int oldHeight = entry.getHeight();
		entry.setX(x);
		entry.setY(y);
		entry.setWidth(width);
		entry.setHeight(height);
		entry.extractContent(graphics, mouseX, mouseY, false, a);
		entry.setX(oldX);
		entry.setY(oldY);
		entry.setWidth(oldWidth);
		entry.setHeight(oldHeight);
	}

	private void serverGroups$extractPlaceholder(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
		graphics.fill(x, y, x + width, y + height, 0x33000000);
		// A dim fill with a faint line across the middle marks where the dragged rows came from.
		graphics.fill(x + 2, y + height / 2, x + width - 2, y + height / 2 + 1, 0x88FFFFFF);
	}

	private void serverGroups$extractDragOutline(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
		graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xCC000000);
		graphics.fill(x - 1, y - 1, x + width + 1, y, 0xFFFFFFFF);
		graphics.fill(x - 1, y + height, x + width + 1, y + height + 1, 0xFFFFFFFF);
		graphics.fill(x - 1, y, x, y + height, 0xFFFFFFFF);
		graphics.fill(x + width, y, x + width + 1, y + height, 0xFFFFFFFF);
	}

	private void serverGroups$extractGroupDropOutline(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height, final boolean active) {
		// A shadow ring 3 pixels out and a colour ring 2 pixels out, which is two pixels thick
		// when active. An extra inner ring is added only for the active target.
		final int color = active ? 0xFFFFFFFF : 0xCC777777;
		final int shadow = active ? 0xCC000000 : 0x88000000;
		this.serverGroups$extractBoxOutline(graphics, x - 3, y - 3, width + 6, height + 6, shadow, 1);
		this.serverGroups$extractBoxOutline(graphics, x - 2, y - 2, width + 4, height + 4, color, active ? 2 : 1);
		if (active) {
			this.serverGroups$extractBoxOutline(graphics, x, y, width, height, 0xAAFFFFFF, 1);
		}
	}

	/**
	 * All four edges lie inside the given box, so thickness grows inward.
	 */
	private void serverGroups$extractBoxOutline(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height, final int color, final int thickness) {
		graphics.fill(x, y, x + width, y + thickness, color);
		graphics.fill(x, y + height - thickness, x + width, y + height, color);
		graphics.fill(x, y, x + thickness, y + height, color);
		graphics.fill(x + width - thickness, y, x + width, y + height, color);
	}

	/**
	 * Takes the combined vertical span of the group's header and visible member rows, skipping
	 * rows being dragged. Returns null when no such row is in the list. The horizontal extent
	 * comes from the row geometry.
	 */
	private int @Nullable [] serverGroups$groupBounds(final ServerGroup group) {
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		final int x = this.getRowLeft();
		final int width = this.getRowWidth();
		for (final ServerSelectionList.Entry entry : this.children()) {
			boolean included = false;
			if (entry instanceof final ServerGroupHeaderEntry header) {
				included = header.group() == group;
			} else if (entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry) {
				included = this.serverGroups$contains(ServerGroupStorage.instance(), group, onlineEntry);
			}
			if (included && entry != this.serverGroups$draggedServer && !this.serverGroups$isDraggedGroupEntry(entry)) {
				top = Math.min(top, entry.getY());
				bottom = Math.max(bottom, entry.getY() + entry.getHeight());
			}
		}
		if (top == Integer.MAX_VALUE) {
			return null;
		}
		return new int[]{x, top, width, bottom - top};
	}

	private void serverGroups$captureDraggedGroupSnapshot() {
		// The height is summed from the captured rows so the placeholder and the floating copy
		// agree.
		this.serverGroups$draggedGroupSnapshot = this.serverGroups$draggedGroupEntries();
		this.serverGroups$draggedGroupSnapshotHeight = this.serverGroups$draggedGroupBlockHeight(this.serverGroups$draggedGroupSnapshot);
	}

	private int serverGroups$draggedGroupBlockHeight(final List<ServerSelectionList.Entry> entries) {
		int height = 0;
		for (final ServerSelectionList.Entry entry : entries) {
			height += entry.getHeight();
		}
		return height;
	}

	private List<ServerSelectionList.Entry> serverGroups$draggedGroupEntries() {
		final List<ServerSelectionList.Entry> entries = new ArrayList<>();
		if (this.serverGroups$draggedGroup == null) {
			return entries;
		}
		for (final ServerSelectionList.Entry entry : this.children()) {
			if (this.serverGroups$isDraggedGroupEntry(entry)) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * Members count only while the group is expanded, so members that a search shows inside a
	 * collapsed group are not treated as dragged.
	 */
	private boolean serverGroups$isDraggedGroupEntry(final ServerSelectionList.Entry entry) {
		if (this.serverGroups$draggedGroup == null) {
			return false;
		}
		if (entry instanceof final ServerGroupHeaderEntry header) {
			return header.group() == this.serverGroups$draggedGroup;
		}
		return entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry && (this.serverGroups$contains(ServerGroupStorage.instance(), this.serverGroups$draggedGroup, onlineEntry) && !this.serverGroups$draggedGroup.collapsed);
	}

	private @Nullable ServerGroup serverGroups$groupAt(final ServerSelectionList.@Nullable Entry target) {
		// A header maps to its own group, a saved server to the group it belongs to, and
		// everything else (including null) to null.
		if (target instanceof final ServerGroupHeaderEntry header) {
			return header.group();
		}
		if (target instanceof final ServerSelectionList.OnlineServerEntry onlineEntry) {
			return this.serverGroups$groupFor(ServerGroupStorage.instance(), onlineEntry);
		}
		return null;
	}

	private boolean serverGroups$shouldUngroupServer(final ServerSelectionList.@Nullable Entry target) {
		// True for empty space, the LAN header, network entries and ungrouped servers. The inline
		// row and grouped servers give false.
		if (target == null || target == this.lanHeader || target instanceof ServerSelectionList.NetworkServerEntry) {
			return true;
		}
		if (target instanceof final ServerSelectionList.OnlineServerEntry onlineTarget) {
			return this.serverGroups$groupFor(ServerGroupStorage.instance(), onlineTarget) == null;
		}
		return false;
	}

	/**
	 * Membership checks pass both the occurrence-counted key and the plain server key to storage.
	 */
	private boolean serverGroups$contains(final ServerGroupStorage storage, final ServerGroup group, final ServerSelectionList.OnlineServerEntry entry) {
		return storage.contains(group, this.serverGroups$serverKey(entry), ServerGroupStorage.serverKey(entry.getServerData()));
	}

	private @Nullable ServerGroup serverGroups$groupFor(final ServerGroupStorage storage, final ServerSelectionList.OnlineServerEntry entry) {
		return storage.groupFor(this.serverGroups$serverKey(entry), ServerGroupStorage.serverKey(entry.getServerData()));
	}

	private boolean serverGroups$isGrouped(final ServerGroupStorage storage, final ServerSelectionList.OnlineServerEntry entry) {
		return storage.isGrouped(this.serverGroups$serverKey(entry), ServerGroupStorage.serverKey(entry.getServerData()));
	}

	private boolean serverGroups$matches(final ServerGroup group) {
		final String query = this.serverGroups$searchQuery();
		// The query is already lowercased in setSearchQuery, so only the group name needs
		// lowercasing here.
		return query.isEmpty() || group.name.toLowerCase().contains(query);
	}

	private boolean serverGroups$matches(final ServerData server) {
		final String query = this.serverGroups$searchQuery();
		if (query.isEmpty()) {
			return true;
		}
		// A server matches when its name, address or MOTD text contains the query. Null fields
		// never match.
		return this.serverGroups$containsText(server.name, query) || this.serverGroups$containsText(server.ip, query) || this.serverGroups$containsText(server.motd == null ? null : server.motd.getString(), query);
	}

	private boolean serverGroups$containsText(final String value, final String query) {
		return value != null && value.toLowerCase().contains(query);
	}

	private String serverGroups$searchQuery() {
		return this.serverGroups$searchQuery;
	}

	private boolean serverGroups$listReady() {
		return this.onlineServers != null && this.networkServers != null && this.lanHeader != null;
	}


	@Override
	public void serverGroups$setSearchQuery(final String query) {
		// A null query becomes empty. Trimming and lowercasing here keep every comparison
		// case-insensitive. Only the grouped rebuild runs, not the base refresh.
		this.serverGroups$searchQuery = query == null ? "" : query.trim().toLowerCase();
		this.serverGroups$replaceWithGroupedEntries();
	}

	private List<ServerGroup> serverGroups$visibleGroups(final ServerGroupStorage storage) {
		// Works on a copy so the stored order is untouched. List.sort is stable, so pinned groups
		// move first and both parts keep their stored order.
		final List<ServerGroup> groups = new ArrayList<>(storage.groups());
		groups.sort((left, right) -> Boolean.compare(right.pinned, left.pinned));
		return groups;
	}

	private void serverGroups$openContextMenu(final ServerSelectionList.OnlineServerEntry server, final double mouseX, final double mouseY) {
		// Selecting the row and recording both keys ties the menu to this server even if the list
		// changes while it is open.
		this.setSelected(server);
		this.serverGroups$contextServer = server;
		this.serverGroups$contextServerKey = this.serverGroups$serverKey(server);
		this.serverGroups$contextLegacyKey = ServerGroupStorage.serverKey(server.getServerData());
		this.serverGroups$contextX = (int) Math.round(mouseX);
		this.serverGroups$contextY = (int) Math.round(mouseY);
	}

	/**
	 * Uses the same width, position and item count as the renderer. Item index is (mouseY - y) /
	 * 16, and when the server is grouped, index 0 is "remove" and the groups shift down by one.
	 * Example: y=50 and mouseY=83 give index 2, which is group 1 when grouped. A click outside
	 * closes the menu and returns false, so mouseClicked keeps handling it.
	 */
	private boolean serverGroups$handleContextMenuClick(final double mouseX, final double mouseY) {
		final int width = this.serverGroups$contextMenuWidth();
		final int itemHeight = 16;
		final int x = this.serverGroups$contextMenuX(width);
		final int y = this.serverGroups$contextMenuY(itemHeight);
		final int index = (int) ((mouseY - y) / itemHeight);
		final boolean grouped = this.serverGroups$contextServer != null && ServerGroupStorage.instance().groupFor(this.serverGroups$contextServerKey, this.serverGroups$contextLegacyKey) != null;
		final int itemCount = this.serverGroups$visibleGroups(ServerGroupStorage.instance()).size() + (grouped ? 1 : 0);
		if (mouseX < x || mouseX >= x + width || mouseY < y || index < 0 || index >= itemCount) {
			this.serverGroups$contextServer = null;
			return false;
		}
		if (grouped && index == 0) {
			ServerGroupStorage.instance().removeFromGroup(this.serverGroups$contextServerKey, this.serverGroups$contextLegacyKey);
		} else {
			final ServerGroup target = this.serverGroups$visibleGroups(ServerGroupStorage.instance()).get(index - (grouped ? 1 : 0));
			ServerGroupStorage.instance().moveToGroup(this.serverGroups$contextServerKey, this.serverGroups$contextLegacyKey, target);
		}
		this.serverGroups$contextServer = null;
		this.setSelected(null);
		this.serverGroups$replaceWithGroupedEntries();
		return true;
	}

	private void serverGroups$renderContextMenu(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
		final List<ServerGroup> groups = this.serverGroups$visibleGroups(ServerGroupStorage.instance());
		final boolean grouped = this.serverGroups$contextServer != null && ServerGroupStorage.instance().groupFor(this.serverGroups$contextServerKey, this.serverGroups$contextLegacyKey) != null;
		final int itemHeight = 16;
		final int width = this.serverGroups$contextMenuWidth();
		// The height is 16 per item plus 4 pixels of padding. The items start 2 pixels below the
		// top edge.
		final int height = (groups.size() + (grouped ? 1 : 0)) * itemHeight + 4;
		final int x = this.serverGroups$contextMenuX(width);
		final int y = this.serverGroups$contextMenuY(itemHeight);
		graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xEE000000);
		this.serverGroups$extractBoxOutline(graphics, x - 1, y - 1, width + 2, height + 2, 0xFFFFFFFF, 1);
		graphics.fill(x, y, x + width, y + height, 0xEE121212);
		int offset = 0;
		if (grouped) {
			this.serverGroups$renderContextItem(graphics, Component.translatable("server-groups.context.remove"), x, y + 2, width, itemHeight, mouseX, mouseY);
			offset = 1;
		}
		for (int i = 0; i < groups.size(); i++) {
			this.serverGroups$renderContextItem(graphics, Component.translatable("server-groups.context.move_to", groups.get(i).name), x, y + 2 + (i + offset) * itemHeight, width, itemHeight, mouseX, mouseY);
		}
	}

	private void serverGroups$renderContextItem(final GuiGraphicsExtractor graphics, final Component label, final int x, final int y, final int width, final int height, final int mouseX, final int mouseY) {
		final boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
		if (hovered) {
			graphics.fill(x + 2, y + 1, x + width - 2, y + height - 1, 0xAAFFFFFF);
			graphics.fill(x + 3, y + 2, x + width - 3, y + height - 2, 0xAA222222);
		}
		graphics.text(this.minecraft.font, label, x + 6, y + 4, hovered ? 0xFFFFFFFF : 0xFFD0D0D0);
	}

	private int serverGroups$contextMenuWidth() {
		// At least 118 pixels, widened to the longest "move to" label plus 14, and capped at 220.
		int width = 118;
		for (final ServerGroup group : this.serverGroups$visibleGroups(ServerGroupStorage.instance())) {
			width = Math.max(width, this.minecraft.font.width(Component.translatable("server-groups.context.move_to", group.name)) + 14);
		}
		return Math.min(width, 220);
	}

	private int serverGroups$contextMenuX(final int width) {
		// Keeps the menu between 6 pixels from the left and 8 pixels from the list's right edge.
		// The left bound wins on a list too narrow for both.
		return Math.max(6, Math.min(this.serverGroups$contextX, this.width - width - 8));
	}

	private int serverGroups$contextMenuY(final int itemHeight) {
		final boolean grouped = this.serverGroups$contextServer != null && ServerGroupStorage.instance().groupFor(this.serverGroups$contextServerKey, this.serverGroups$contextLegacyKey) != null;
		final int height = (this.serverGroups$visibleGroups(ServerGroupStorage.instance()).size() + (grouped ? 1 : 0)) * itemHeight + 4;
		// Moves the menu up so its bottom stays 4 pixels inside the list, but never above the
		// list's top.
		return Math.max(this.getY(), Math.min(this.serverGroups$contextY, this.getBottom() - height - 4));
	}

	// The occurrence count tells apart entries that point at the same server.
	private String serverGroups$serverKey(final ServerSelectionList.OnlineServerEntry entry) {
		// Counts entries with the same server identity up to and including this entry, so the
		// first copy gets 1 and the next gets 2. Example: A, B, A2 where A2 matches A gives A2 the
		// count 2. When no entry matches, the count 0 is raised to 1.
		final ServerData server = entry.getServerData();
		int occurrence = 0;
		for (final ServerSelectionList.OnlineServerEntry candidate : this.onlineServers) {
			if (ServerGroupStorage.sameServerIdentity(candidate.getServerData(), server)) {
				occurrence++;
			}
			if (candidate == entry) {
				break;
			}
		}
		return ServerGroupStorage.serverKey(server, Math.max(occurrence, 1));
	}
}
