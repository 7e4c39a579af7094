/*
 * Holds one ledger row: a family-tree node with its relation type, optional health and home state.
 * encode and decode write and read these fields in the same fixed order for network transfer.
 */
package com.renratec.slimpatch.ledger;

import com.renratec.slimpatch.familytree.FamilyTreeNodePayload;

import net.minecraft.network.FriendlyByteBuf;

public class VillagerLedgerEntryPayload {
	/**
	 * FAMILY serves as the constructor's fallback when the entry type is null.
	 */
	public enum EntryType {
		FOLLOW,
		STAY,
		SPOUSE,
		CHILD,
		GRANDCHILD,
		DESCENDANT,
		FAMILY
	}

	public enum HomeState {
		UNKNOWN,
		NO_HOME,
		HOME_SET
	}

	private final FamilyTreeNodePayload node;
	private final EntryType entryType;
	private final boolean hasHealth;
	private final float health;
	private final float maxHealth;
	private final HomeState homeState;

	public VillagerLedgerEntryPayload(
			FamilyTreeNodePayload node,
			EntryType entryType,
			boolean hasHealth,
			float health,
			float maxHealth,
			HomeState homeState
	) {
		this.node = node;
		// The null fallbacks here mean encode never writes a null enum for these two fields.
		this.entryType = entryType == null ? EntryType.FAMILY : entryType;
		this.hasHealth = hasHealth;
		this.health = health;
		this.maxHealth = maxHealth;
		this.homeState = homeState == null ? HomeState.UNKNOWN : homeState;
	}

	public FamilyTreeNodePayload getNode() {
		return node;
	}

	public EntryType getEntryType() {
		return entryType;
	}

	public boolean hasHealth() {
		return hasHealth;
	}

	public float getHealth() {
		return health;
	}

	public float getMaxHealth() {
		return maxHealth;
	}

	public HomeState getHomeState() {
		return homeState;
	}

	/**
	 * The write order must match decode exactly. writeEnum sends the constant's ordinal, so
	 * reordering either enum changes what the other side reads.
	 */
	public void encode(FriendlyByteBuf buf) {
		node.encode(buf);
		buf.writeEnum(entryType);
		buf.writeBoolean(hasHealth);
		buf.writeFloat(health);
		buf.writeFloat(maxHealth);
		buf.writeEnum(homeState);
	}

	public static VillagerLedgerEntryPayload decode(FriendlyByteBuf buf) {
		return new VillagerLedgerEntryPayload(
				FamilyTreeNodePayload.decode(buf),
				buf.readEnum(EntryType.class),
				buf.readBoolean(),
				buf.readFloat(),
				buf.readFloat(),
				buf.readEnum(HomeState.class)
		);
	}
}
