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

@Mixin(ServerSelectionList.class)
public abstract class ServerSelectionListMixin extends ObjectSelectionList<ServerSelectionList.Entry> implements GroupedServerListAccess {
	@Shadow
	@Final
	private JoinMultiplayerScreen screen;
	@Shadow
	@Final
	private List<ServerSelectionList.OnlineServerEntry> onlineServers;
	@Shadow
	@Final
	private ServerSelectionList.Entry lanHeader;
	@Shadow
	@Final
	private List<ServerSelectionList.NetworkServerEntry> networkServers;
	private ServerSelectionList.@Nullable OnlineServerEntry templateMod$draggedServer;
	private @Nullable ServerGroup templateMod$draggedGroup;
	private @Nullable InlineCreateGroupEntry templateMod$inlineCreateEntry;
	private List<ServerSelectionList.Entry> templateMod$draggedGroupSnapshot = List.of();
	private int templateMod$draggedGroupSnapshotHeight;
	private double templateMod$dragX;
	private double templateMod$dragY;
	private double templateMod$dragOffsetX;
	private double templateMod$dragOffsetY;
	private boolean templateMod$dragMoved;
	private int templateMod$lastGroupDropIndex = -1;
	private long templateMod$lastCollapseClick;
	private ServerSelectionList.@Nullable OnlineServerEntry templateMod$contextServer;
	private String templateMod$searchQuery = "";
	private String templateMod$contextServerKey = "";
	private String templateMod$contextLegacyKey = "";
	private int templateMod$contextX;
	private int templateMod$contextY;

	private ServerSelectionListMixin(final Minecraft minecraft, final int width, final int height, final int y, final int itemHeight) {
		super(minecraft, width, height, y, itemHeight);
	}

	@Invoker("refreshEntries")
	protected abstract void templateMod$invokeRefreshEntries();

	@Inject(method = "refreshEntries", at = @At("TAIL"))
	private void templateMod$applyGroups(final CallbackInfo ci) {
		if (!ServerGroupsConfig.instance().enabled) {
			return;
		}
		if (!this.templateMod$listReady()) {
			return;
		}
		this.templateMod$replaceWithGroupedEntries();
	}

	@Override
	public void templateMod$refreshServerGroups() {
		this.templateMod$invokeRefreshEntries();
	}

	@Override
	public void templateMod$beginInlineGroupCreate() {
		if (!ServerGroupsConfig.instance().enabled) {
			return;
		}
		if (this.templateMod$inlineCreateEntry == null) {
			this.templateMod$inlineCreateEntry = new InlineCreateGroupEntry(() -> {
				this.templateMod$inlineCreateEntry = null;
				this.templateMod$invokeRefreshEntries();
			}, () -> {
				this.templateMod$inlineCreateEntry = null;
				this.templateMod$invokeRefreshEntries();
				return true;
			});
		}
		this.templateMod$replaceWithGroupedEntries();
		this.setSelected(this.templateMod$inlineCreateEntry);
		this.setFocused(this.templateMod$inlineCreateEntry);
		this.templateMod$inlineCreateEntry.focusInput();
	}

	@Override
	public boolean templateMod$commitInlineGroupCreate() {
		if (this.templateMod$inlineCreateEntry == null) {
			return false;
		}
		final boolean committed = this.templateMod$inlineCreateEntry.commit();
		if (!committed) {
			this.templateMod$inlineCreateEntry = null;
			this.templateMod$invokeRefreshEntries();
		}
		return true;
	}

	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		if (!ServerGroupsConfig.instance().enabled) {
			return super.mouseClicked(event, doubleClick);
		}
		if (this.templateMod$contextServer != null) {
			if (event.button() == 0 && this.templateMod$handleContextMenuClick(event.x(), event.y())) {
				return true;
			}
			this.templateMod$contextServer = null;
			if (event.button() == 1) {
				return true;
			}
		}
		if (event.button() == 1 && !doubleClick) {
			final ServerSelectionList.Entry entry = this.getEntryAtPosition(event.x(), event.y());
			if (entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry) {
				this.templateMod$openContextMenu(onlineEntry, event.x(), event.y());
				return true;
			}
		}
		if (event.button() == 0) {
			final ServerSelectionList.Entry entry = this.getEntryAtPosition(event.x(), event.y());
			if (this.templateMod$inlineCreateEntry != null && entry != this.templateMod$inlineCreateEntry) {
				this.templateMod$commitInlineGroupCreate();
				return true;
			}
			if (entry instanceof final ServerGroupHeaderEntry header) {
				final boolean alreadySelected = this.getSelected() instanceof ServerGroupHeaderEntry selectedHeader && selectedHeader.group() == header.group();
				this.setSelected(header);
				if (header.overCollapseButton(event.x(), event.y())) {
					if (doubleClick) {
						return true;
					}
					final long now = Util.getMillis();
					if (now - this.templateMod$lastCollapseClick > 150L) {
						this.templateMod$lastCollapseClick = now;
						ServerGroupStorage.instance().toggleCollapsed(header.group());
						this.templateMod$invokeRefreshEntries();
					}
					return true;
				}
				if (header.overPinButton(event.x(), event.y())) {
					ServerGroupStorage.instance().togglePinned(header.group());
					this.templateMod$replaceWithGroupedEntries();
					return true;
				}
				if (header.overGearButton(event.x(), event.y())) {
					this.minecraft.gui.setScreen(new CreateServerGroupScreen(this.screen, this::templateMod$refreshServerGroups, header.group()));
					return true;
				}
				if (!doubleClick && !alreadySelected) {
					this.templateMod$draggedGroup = header.group();
					this.templateMod$captureDraggedGroupSnapshot();
					this.templateMod$lastGroupDropIndex = -1;
					this.templateMod$dragX = event.x();
					this.templateMod$dragY = event.y();
					this.templateMod$dragOffsetX = event.x() - header.getX();
					this.templateMod$dragOffsetY = event.y() - header.getY();
					this.templateMod$dragMoved = false;
					return true;
				}
				ServerGroupStorage.instance().toggleCollapsed(header.group());
				this.templateMod$invokeRefreshEntries();
				return true;
			}
			if (!doubleClick && entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry && event.x() > onlineEntry.getContentX() + 36) {
				this.setSelected(onlineEntry);
				this.templateMod$draggedServer = onlineEntry;
				this.templateMod$dragX = event.x();
				this.templateMod$dragY = event.y();
				this.templateMod$dragOffsetX = event.x() - onlineEntry.getX();
				this.templateMod$dragOffsetY = event.y() - onlineEntry.getY();
				this.templateMod$dragMoved = false;
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
		if (this.templateMod$draggedGroup != null) {
			this.templateMod$dragX = event.x();
			this.templateMod$dragY = event.y();
			if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
				this.templateMod$dragMoved = true;
				this.templateMod$moveDraggedGroup(event.y());
			}
			return true;
		}
		if (this.templateMod$draggedServer != null) {
			this.templateMod$dragX = event.x();
			this.templateMod$dragY = event.y();
			if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
				this.templateMod$dragMoved = true;
			}
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(final MouseButtonEvent event) {
		if (this.templateMod$draggedGroup != null) {
			this.templateMod$draggedGroup = null;
			this.templateMod$draggedGroupSnapshot = List.of();
			this.templateMod$draggedGroupSnapshotHeight = 0;
			this.templateMod$lastGroupDropIndex = -1;
			this.templateMod$dragMoved = false;
			return true;
		}
		if (this.templateMod$draggedServer != null) {
			final ServerSelectionList.OnlineServerEntry dragged = this.templateMod$draggedServer;
			final boolean wasDragged = this.templateMod$dragMoved;
			this.templateMod$draggedServer = null;
			this.templateMod$dragMoved = false;
			final ServerSelectionList.Entry target = this.getEntryAtPosition(event.x(), event.y());
			if (wasDragged && target instanceof final ServerGroupHeaderEntry header) {
				ServerGroupStorage.instance().moveToGroup(this.templateMod$serverKey(dragged), ServerGroupStorage.serverKey(dragged.getServerData()), header.group());
				this.setSelected(null);
				this.templateMod$replaceWithGroupedEntries();
				return true;
			}
			final ServerGroup targetGroup = this.templateMod$groupAt(target);
			if (wasDragged && targetGroup != null) {
				ServerGroupStorage.instance().moveToGroup(this.templateMod$serverKey(dragged), ServerGroupStorage.serverKey(dragged.getServerData()), targetGroup);
				this.setSelected(null);
				this.templateMod$replaceWithGroupedEntries();
				return true;
			}
			if (wasDragged && this.templateMod$shouldUngroupServer(target)) {
				ServerGroupStorage.instance().removeFromGroup(this.templateMod$serverKey(dragged), ServerGroupStorage.serverKey(dragged.getServerData()));
				this.setSelected(null);
				this.templateMod$replaceWithGroupedEntries();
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
		if (!this.templateMod$listReady()) {
			return;
		}
		this.templateMod$renderCollapsedIconCard(graphics, mouseX, mouseY);
		if (this.templateMod$draggedServer != null && this.templateMod$dragMoved) {
			this.templateMod$renderDraggedServer(graphics, mouseX, mouseY, a);
		}
		if (this.templateMod$draggedGroup != null && this.templateMod$dragMoved) {
			this.templateMod$renderDraggedGroup(graphics, mouseX, mouseY, a);
		}
		if ((this.templateMod$draggedServer != null || this.templateMod$draggedGroup != null) && this.templateMod$dragMoved) {
			this.templateMod$renderDropOutlines(graphics);
			this.templateMod$renderInsertionLine(graphics);
		}
		if (this.templateMod$contextServer != null) {
			this.templateMod$renderContextMenu(graphics, mouseX, mouseY);
		}
	}

	@Override
	protected void extractItem(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a, final ServerSelectionList.Entry entry) {
		if (this.templateMod$dragMoved && entry == this.templateMod$draggedServer) {
			this.templateMod$extractPlaceholder(graphics, entry.getX(), entry.getY(), entry.getWidth(), entry.getHeight());
			return;
		}
		if (this.templateMod$dragMoved && this.templateMod$draggedGroup != null && this.templateMod$isDraggedGroupEntry(entry)) {
			if (entry instanceof final ServerGroupHeaderEntry header && header.group() == this.templateMod$draggedGroup) {
				this.templateMod$extractPlaceholder(graphics, entry.getX(), entry.getY(), entry.getWidth(), this.templateMod$draggedGroupSnapshotHeight);
			}
			return;
		}
		if (entry instanceof InlineCreateGroupEntry) {
			entry.extractContent(graphics, mouseX, mouseY, false, a);
			return;
		}
		super.extractItem(graphics, mouseX, mouseY, a, entry);
	}

	private void templateMod$moveDraggedGroup(final double mouseY) {
		if (this.templateMod$draggedGroup == null) {
			return;
		}
		final List<ServerGroup> groups = ServerGroupStorage.instance().groups();
		for (final ServerSelectionList.Entry entry : this.children()) {
			if (!(entry instanceof final ServerGroupHeaderEntry header) || header.group() == this.templateMod$draggedGroup) {
				continue;
			}
			int targetIndex = groups.indexOf(header.group());
			if (targetIndex == -1 || !(mouseY >= header.getY()) || !(mouseY < header.getY() + header.getHeight())) {
				continue;
			}
			if (mouseY > header.getY() + header.getHeight() / 2.0) {
				targetIndex++;
			}
			if (targetIndex != this.templateMod$lastGroupDropIndex) {
				this.templateMod$lastGroupDropIndex = targetIndex;
				ServerGroupStorage.instance().moveGroup(this.templateMod$draggedGroup, targetIndex);
				this.templateMod$replaceWithGroupedEntries();
			}
			return;
		}
	}

	private void templateMod$replaceWithGroupedEntries() {
		if (!ServerGroupsConfig.instance().enabled) {
			return;
		}
		if (!this.templateMod$listReady()) {
			return;
		}
		final ServerGroupStorage storage = ServerGroupStorage.instance();
		this.clearEntries();
		if (this.templateMod$inlineCreateEntry != null) {
			this.addEntry(this.templateMod$inlineCreateEntry, 28);
		}
		for (final ServerGroup group : this.templateMod$visibleGroups(storage)) {
			final List<ServerData> groupServers = this.templateMod$groupServers(storage, group);
			final boolean groupMatches = this.templateMod$matches(group);
			if (!groupMatches && groupServers.isEmpty() && !this.templateMod$searchQuery().isEmpty()) {
				continue;
			}
			this.addEntry(new ServerGroupHeaderEntry(group, groupServers), group.collapsed ? ServerGroupHeaderEntry.collapsedHeightFor(groupServers.size()) : 18);
			if (group.collapsed && this.templateMod$searchQuery().isEmpty()) {
				continue;
			}
			for (final ServerSelectionList.OnlineServerEntry serverEntry : this.onlineServers) {
				if (this.templateMod$contains(storage, group, serverEntry) && this.templateMod$matches(serverEntry.getServerData())) {
					this.addEntry(serverEntry);
				}
			}
		}
		for (final ServerSelectionList.OnlineServerEntry serverEntry : this.onlineServers) {
			if (!this.templateMod$isGrouped(storage, serverEntry) && this.templateMod$matches(serverEntry.getServerData())) {
				this.addEntry(serverEntry);
			}
		}
		this.addEntry(this.lanHeader);
		for (final ServerSelectionList.NetworkServerEntry networkServer : this.networkServers) {
			this.addEntry(networkServer);
		}
	}

	private List<ServerData> templateMod$groupServers(final ServerGroupStorage storage, final ServerGroup group) {
		final List<ServerData> servers = new ArrayList<>();
		for (final ServerSelectionList.OnlineServerEntry serverEntry : this.onlineServers) {
			if (this.templateMod$contains(storage, group, serverEntry) && this.templateMod$matches(serverEntry.getServerData())) {
				servers.add(serverEntry.getServerData());
			}
		}
		return servers;
	}

	private void templateMod$renderDraggedServer(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a) {
		final ServerSelectionList.OnlineServerEntry entry = this.templateMod$draggedServer;
		if (entry == null) {
			return;
		}
		final int x = (int) Math.round(this.templateMod$dragX - this.templateMod$dragOffsetX);
		final int y = (int) Math.round(this.templateMod$dragY - this.templateMod$dragOffsetY);
		this.templateMod$extractDragOutline(graphics, x, y, this.getRowWidth(), entry.getHeight());
		this.templateMod$renderEntryAt(graphics, entry, x, y, this.getRowWidth(), entry.getHeight(), mouseX, mouseY, a);
	}

	private void templateMod$renderDraggedGroup(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float a) {
		final List<ServerSelectionList.Entry> entries = this.templateMod$draggedGroupSnapshot;
		final int x = (int) Math.round(this.templateMod$dragX - this.templateMod$dragOffsetX);
		final int y = (int) Math.round(this.templateMod$dragY - this.templateMod$dragOffsetY);
		this.templateMod$extractDragOutline(graphics, x, y, this.getRowWidth(), this.templateMod$draggedGroupSnapshotHeight);
		int currentY = y;
		for (final ServerSelectionList.Entry entry : entries) {
			this.templateMod$renderEntryAt(graphics, entry, x, currentY, this.getRowWidth(), entry.getHeight(), mouseX, mouseY, a);
			currentY += entry.getHeight();
		}
	}

	private void templateMod$renderCollapsedIconCard(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
		if (this.templateMod$dragMoved) {
			return;
		}
		final ServerSelectionList.Entry entry = this.getEntryAtPosition(mouseX, mouseY);
		if (entry instanceof final ServerGroupHeaderEntry header) {
			final ServerData server = header.hoveredCollapsedServer(mouseX, mouseY);
			if (server != null) {
				this.templateMod$extractServerCard(graphics, server, mouseX, mouseY);
			}
		}
	}

	private void templateMod$renderDropOutlines(final GuiGraphicsExtractor graphics) {
		final ServerSelectionList.Entry target = this.getEntryAtPosition(this.templateMod$dragX, this.templateMod$dragY);
		final ServerGroup activeGroup = this.templateMod$groupAt(target);
		for (final ServerGroup group : this.templateMod$visibleGroups(ServerGroupStorage.instance())) {
			final int[] bounds = this.templateMod$groupBounds(group);
			if (bounds != null) {
				this.templateMod$extractGroupDropOutline(graphics, bounds[0], bounds[1], bounds[2], bounds[3], group == activeGroup);
			}
		}
		for (final ServerSelectionList.Entry entry : this.children()) {
			if (entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry
					&& this.templateMod$groupFor(ServerGroupStorage.instance(), onlineEntry) == null && entry != this.templateMod$draggedServer) {
				this.templateMod$extractGroupDropOutline(graphics, entry.getX(), entry.getY(), entry.getWidth(), entry.getHeight(), entry == target);
			}
		}
	}

	private void templateMod$renderInsertionLine(final GuiGraphicsExtractor graphics) {
		final ServerSelectionList.Entry target = this.getEntryAtPosition(this.templateMod$dragX, this.templateMod$dragY);
		if (target == null || target == this.templateMod$draggedServer || this.templateMod$isDraggedGroupEntry(target)) {
			return;
		}
		int y = target.getY();
		if (this.templateMod$dragY > target.getY() + target.getHeight() / 2.0) {
			y += target.getHeight();
		}
		final int x = this.getRowLeft() - 4;
		final int width = this.getRowWidth() + 8;
		graphics.fill(x, y - 2, x + width, y + 2, 0xDD000000);
		graphics.fill(x + 1, y - 1, x + width - 1, y + 1, 0xFFFFFFFF);
	}

	private void templateMod$extractServerCard(final GuiGraphicsExtractor graphics, final ServerData server, final int mouseX, final int mouseY) {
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
		graphics.text(this.minecraft.font, Component.translatable("server-groups.server_card.ping", server.ping < 0L ? "?" : server.ping + " ms"), x + 46, y + 31, 0xFF80FF80);
		int lineY = y + 45;
		for (int i = 0; i < Math.min(motdLines.size(), 4); i++) {
			graphics.text(this.minecraft.font, motdLines.get(i), x + 7, lineY, 0xFFFFFFFF);
			lineY += 10;
		}
	}

	private void templateMod$renderEntryAt(final GuiGraphicsExtractor graphics, final ServerSelectionList.Entry entry, final int x, final int y, final int width, final int height, final int mouseX, final int mouseY, final float a) {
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

	private void templateMod$extractPlaceholder(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
		graphics.fill(x, y, x + width, y + height, 0x33000000);
		graphics.fill(x + 2, y + height / 2, x + width - 2, y + height / 2 + 1, 0x88FFFFFF);
	}

	private void templateMod$extractDragOutline(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height) {
		graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xCC000000);
		graphics.fill(x - 1, y - 1, x + width + 1, y, 0xFFFFFFFF);
		graphics.fill(x - 1, y + height, x + width + 1, y + height + 1, 0xFFFFFFFF);
		graphics.fill(x - 1, y, x, y + height, 0xFFFFFFFF);
		graphics.fill(x + width, y, x + width + 1, y + height, 0xFFFFFFFF);
	}

	private void templateMod$extractGroupDropOutline(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height, final boolean active) {
		final int color = active ? 0xFFFFFFFF : 0xCC777777;
		final int shadow = active ? 0xCC000000 : 0x88000000;
		this.templateMod$extractBoxOutline(graphics, x - 3, y - 3, width + 6, height + 6, shadow, 1);
		this.templateMod$extractBoxOutline(graphics, x - 2, y - 2, width + 4, height + 4, color, active ? 2 : 1);
		if (active) {
			this.templateMod$extractBoxOutline(graphics, x, y, width, height, 0xAAFFFFFF, 1);
		}
	}

	private void templateMod$extractBoxOutline(final GuiGraphicsExtractor graphics, final int x, final int y, final int width, final int height, final int color, final int thickness) {
		graphics.fill(x, y, x + width, y + thickness, color);
		graphics.fill(x, y + height - thickness, x + width, y + height, color);
		graphics.fill(x, y, x + thickness, y + height, color);
		graphics.fill(x + width - thickness, y, x + width, y + height, color);
	}

	private int @Nullable [] templateMod$groupBounds(final ServerGroup group) {
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		final int x = this.getRowLeft();
		final int width = this.getRowWidth();
		for (final ServerSelectionList.Entry entry : this.children()) {
			boolean included = false;
			if (entry instanceof final ServerGroupHeaderEntry header) {
				included = header.group() == group;
			} else if (entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry) {
				included = this.templateMod$contains(ServerGroupStorage.instance(), group, onlineEntry);
			}
			if (included && entry != this.templateMod$draggedServer && !this.templateMod$isDraggedGroupEntry(entry)) {
				top = Math.min(top, entry.getY());
				bottom = Math.max(bottom, entry.getY() + entry.getHeight());
			}
		}
		if (top == Integer.MAX_VALUE) {
			return null;
		}
		return new int[]{x, top, width, bottom - top};
	}

	private void templateMod$captureDraggedGroupSnapshot() {
		this.templateMod$draggedGroupSnapshot = this.templateMod$draggedGroupEntries();
		this.templateMod$draggedGroupSnapshotHeight = this.templateMod$draggedGroupBlockHeight(this.templateMod$draggedGroupSnapshot);
	}

	private int templateMod$draggedGroupBlockHeight(final List<ServerSelectionList.Entry> entries) {
		int height = 0;
		for (final ServerSelectionList.Entry entry : entries) {
			height += entry.getHeight();
		}
		return height;
	}

	private List<ServerSelectionList.Entry> templateMod$draggedGroupEntries() {
		final List<ServerSelectionList.Entry> entries = new ArrayList<>();
		if (this.templateMod$draggedGroup == null) {
			return entries;
		}
		for (final ServerSelectionList.Entry entry : this.children()) {
			if (this.templateMod$isDraggedGroupEntry(entry)) {
				entries.add(entry);
			}
		}
		return entries;
	}

	private boolean templateMod$isDraggedGroupEntry(final ServerSelectionList.Entry entry) {
		if (this.templateMod$draggedGroup == null) {
			return false;
		}
		if (entry instanceof final ServerGroupHeaderEntry header) {
			return header.group() == this.templateMod$draggedGroup;
		}
		return entry instanceof final ServerSelectionList.OnlineServerEntry onlineEntry && (this.templateMod$contains(ServerGroupStorage.instance(), this.templateMod$draggedGroup, onlineEntry) && !this.templateMod$draggedGroup.collapsed);
	}

	private @Nullable ServerGroup templateMod$groupAt(final ServerSelectionList.@Nullable Entry target) {
		if (target instanceof final ServerGroupHeaderEntry header) {
			return header.group();
		}
		if (target instanceof final ServerSelectionList.OnlineServerEntry onlineEntry) {
			return this.templateMod$groupFor(ServerGroupStorage.instance(), onlineEntry);
		}
		return null;
	}

	private boolean templateMod$shouldUngroupServer(final ServerSelectionList.@Nullable Entry target) {
		if (target == null || target == this.lanHeader || target instanceof ServerSelectionList.NetworkServerEntry) {
			return true;
		}
		if (target instanceof final ServerSelectionList.OnlineServerEntry onlineTarget) {
			return this.templateMod$groupFor(ServerGroupStorage.instance(), onlineTarget) == null;
		}
		return false;
	}

	private boolean templateMod$contains(final ServerGroupStorage storage, final ServerGroup group, final ServerSelectionList.OnlineServerEntry entry) {
		return storage.contains(group, this.templateMod$serverKey(entry), ServerGroupStorage.serverKey(entry.getServerData()));
	}

	private @Nullable ServerGroup templateMod$groupFor(final ServerGroupStorage storage, final ServerSelectionList.OnlineServerEntry entry) {
		return storage.groupFor(this.templateMod$serverKey(entry), ServerGroupStorage.serverKey(entry.getServerData()));
	}

	private boolean templateMod$isGrouped(final ServerGroupStorage storage, final ServerSelectionList.OnlineServerEntry entry) {
		return storage.isGrouped(this.templateMod$serverKey(entry), ServerGroupStorage.serverKey(entry.getServerData()));
	}

	private boolean templateMod$matches(final ServerGroup group) {
		final String query = this.templateMod$searchQuery();
		return query.isEmpty() || group.name.toLowerCase().contains(query);
	}

	private boolean templateMod$matches(final ServerData server) {
		final String query = this.templateMod$searchQuery();
		if (query.isEmpty()) {
			return true;
		}
		return this.templateMod$containsText(server.name, query) || this.templateMod$containsText(server.ip, query) || this.templateMod$containsText(server.motd == null ? null : server.motd.getString(), query);
	}

	private boolean templateMod$containsText(final String value, final String query) {
		return value != null && value.toLowerCase().contains(query);
	}

	private String templateMod$searchQuery() {
		return this.templateMod$searchQuery;
	}

	private boolean templateMod$listReady() {
		return this.onlineServers != null && this.networkServers != null && this.lanHeader != null;
	}


	@Override
	public void templateMod$setSearchQuery(final String query) {
		this.templateMod$searchQuery = query == null ? "" : query.trim().toLowerCase();
		this.templateMod$replaceWithGroupedEntries();
	}

	private List<ServerGroup> templateMod$visibleGroups(final ServerGroupStorage storage) {
		final List<ServerGroup> groups = new ArrayList<>(storage.groups());
		groups.sort((left, right) -> Boolean.compare(right.pinned, left.pinned));
		return groups;
	}

	private void templateMod$openContextMenu(final ServerSelectionList.OnlineServerEntry server, final double mouseX, final double mouseY) {
		this.setSelected(server);
		this.templateMod$contextServer = server;
		this.templateMod$contextServerKey = this.templateMod$serverKey(server);
		this.templateMod$contextLegacyKey = ServerGroupStorage.serverKey(server.getServerData());
		this.templateMod$contextX = (int) Math.round(mouseX);
		this.templateMod$contextY = (int) Math.round(mouseY);
	}

	private boolean templateMod$handleContextMenuClick(final double mouseX, final double mouseY) {
		final int width = this.templateMod$contextMenuWidth();
		final int itemHeight = 16;
		final int x = this.templateMod$contextMenuX(width);
		final int y = this.templateMod$contextMenuY(itemHeight);
		final int index = (int) ((mouseY - y) / itemHeight);
		final boolean grouped = this.templateMod$contextServer != null && ServerGroupStorage.instance().groupFor(this.templateMod$contextServerKey, this.templateMod$contextLegacyKey) != null;
		final int itemCount = this.templateMod$visibleGroups(ServerGroupStorage.instance()).size() + (grouped ? 1 : 0);
		if (mouseX < x || mouseX >= x + width || mouseY < y || index < 0 || index >= itemCount) {
			this.templateMod$contextServer = null;
			return false;
		}
		if (grouped && index == 0) {
			ServerGroupStorage.instance().removeFromGroup(this.templateMod$contextServerKey, this.templateMod$contextLegacyKey);
		} else {
			final ServerGroup target = this.templateMod$visibleGroups(ServerGroupStorage.instance()).get(index - (grouped ? 1 : 0));
			ServerGroupStorage.instance().moveToGroup(this.templateMod$contextServerKey, this.templateMod$contextLegacyKey, target);
		}
		this.templateMod$contextServer = null;
		this.setSelected(null);
		this.templateMod$replaceWithGroupedEntries();
		return true;
	}

	private void templateMod$renderContextMenu(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
		final List<ServerGroup> groups = this.templateMod$visibleGroups(ServerGroupStorage.instance());
		final boolean grouped = this.templateMod$contextServer != null && ServerGroupStorage.instance().groupFor(this.templateMod$contextServerKey, this.templateMod$contextLegacyKey) != null;
		final int itemHeight = 16;
		final int width = this.templateMod$contextMenuWidth();
		final int height = (groups.size() + (grouped ? 1 : 0)) * itemHeight + 4;
		final int x = this.templateMod$contextMenuX(width);
		final int y = this.templateMod$contextMenuY(itemHeight);
		graphics.fill(x - 2, y - 2, x + width + 2, y + height + 2, 0xEE000000);
		this.templateMod$extractBoxOutline(graphics, x - 1, y - 1, width + 2, height + 2, 0xFFFFFFFF, 1);
		graphics.fill(x, y, x + width, y + height, 0xEE121212);
		int offset = 0;
		if (grouped) {
			this.templateMod$renderContextItem(graphics, Component.translatable("server-groups.context.remove"), x, y + 2, width, itemHeight, mouseX, mouseY);
			offset = 1;
		}
		for (int i = 0; i < groups.size(); i++) {
			this.templateMod$renderContextItem(graphics, Component.translatable("server-groups.context.move_to", groups.get(i).name), x, y + 2 + (i + offset) * itemHeight, width, itemHeight, mouseX, mouseY);
		}
	}

	private void templateMod$renderContextItem(final GuiGraphicsExtractor graphics, final Component label, final int x, final int y, final int width, final int height, final int mouseX, final int mouseY) {
		final boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
		if (hovered) {
			graphics.fill(x + 2, y + 1, x + width - 2, y + height - 1, 0xAAFFFFFF);
			graphics.fill(x + 3, y + 2, x + width - 3, y + height - 2, 0xAA222222);
		}
		graphics.text(this.minecraft.font, label, x + 6, y + 4, hovered ? 0xFFFFFFFF : 0xFFD0D0D0);
	}

	private int templateMod$contextMenuWidth() {
		int width = 118;
		for (final ServerGroup group : this.templateMod$visibleGroups(ServerGroupStorage.instance())) {
			width = Math.max(width, this.minecraft.font.width(Component.translatable("server-groups.context.move_to", group.name)) + 14);
		}
		return Math.min(width, 220);
	}

	private int templateMod$contextMenuX(final int width) {
		return Math.max(6, Math.min(this.templateMod$contextX, this.width - width - 8));
	}

	private int templateMod$contextMenuY(final int itemHeight) {
		final boolean grouped = this.templateMod$contextServer != null && ServerGroupStorage.instance().groupFor(this.templateMod$contextServerKey, this.templateMod$contextLegacyKey) != null;
		final int height = (this.templateMod$visibleGroups(ServerGroupStorage.instance()).size() + (grouped ? 1 : 0)) * itemHeight + 4;
		return Math.max(this.getY(), Math.min(this.templateMod$contextY, this.getBottom() - height - 4));
	}

	// The occurrence count tells apart entries that point at the same server.
	private String templateMod$serverKey(final ServerSelectionList.OnlineServerEntry entry) {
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
