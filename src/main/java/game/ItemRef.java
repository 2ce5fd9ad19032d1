/*
 * Wraps a category code and a data index that pick one row in the GameData tables for equipment,
 * items or skills; each getter switches on the category (0 equipment, 1 item, 2 skill) and reads
 * the matching table at that index. Instances come from create, which also fills a packed key, and
 * createAll builds a chapter's list from its three id tables.
 */
package game;

public final class ItemRef {
	/**
	 * Slot 0 holds the category, slot 1 the data index and slot 3 the packed key.
	 */
	public short keys[] = new short[4];

	public final String getName() {
		// Categories outside 0 to 2 fall through to a fallback text, while an index past a table's
		// length throws.
		switch (this.keys[0]) {
		case 0:
			return GameData.equipmentText[this.keys[1]][0];
		case 1:
			return GameData.itemText[this.keys[1]][0];
		case 2:
			return GameData.skillText[this.keys[1]][0];
		}
		return "未命名";
	}

	public final String getDescription() {
		switch (this.keys[0]) {
		case 0:
			return GameData.equipmentText[this.keys[1]][1];
		case 1:
			return GameData.itemText[this.keys[1]][1];
		case 2:
			return GameData.skillText[this.keys[1]][1];
		}
		return "无描述";
	}

	public final short getPrice() {
		switch (this.keys[0]) {
		case 0:
			return GameData.equipmentStats[this.keys[1]][1];
		case 1:
			return GameData.itemStats[this.keys[1]][1];
		case 2:
			// Skills keep price and group in other columns than equipment and items do.
			return GameData.skillStats[this.keys[1]][6];
		}
		return -1;
	}

	public final short getGroup() {
		switch (this.keys[0]) {
		case 0:
			return GameData.equipmentStats[this.keys[1]][3];
		case 1:
			return GameData.itemStats[this.keys[1]][3];
		case 2:
			return GameData.skillStats[this.keys[1]][1];
		}
		return -1;
	}

	public final short getIcon() {
		switch (this.keys[0]) {
		case 0:
			return GameData.equipmentStats[this.keys[1]][0];
		case 1:
			return GameData.itemStats[this.keys[1]][0];
		case 2:
			return GameData.skillStats[this.keys[1]][0];
		// Category 3 has an icon of 0 but no name, price, group or attributes.
		case 3:
			return 0;
		}
		return -1;
	}

	/**
	 * References with matching names compare equal even across categories or indices, and hashCode
	 * hashes the same name so the two stay consistent.
	 */
	public final boolean equals(Object obj) {
		if (!(obj instanceof ItemRef))
			return false;
		if (this != obj)
			if (!this.getName().equals(((ItemRef) obj).getName()))
				return false;
		return true;
	}

	public final int hashCode() {
		return this.getName().hashCode();
	}

	public final String toString() {
		String typeName;
		switch (this.keys[0]) {
		case 0:
			typeName = "装备";
			break;
		case 1:
			typeName = "物品";
			break;
		case 2:
			typeName = "技能";
			break;
		default:
			typeName = "未知大类型";
			break;
		}
		return "Type=" + typeName + ", dataID=" + this.keys[1] + ", name=" + this.getName() + ", desc="
				+ this.getDescription();
	}

	public final short[] getAttributes() {
		switch (this.keys[0]) {
		case 0:
			return GameData.equipmentAttributes[this.keys[1]];
		case 1:
			return GameData.itemAttributes[this.keys[1]];
		case 2:
			return GameData.skillAttributes[this.keys[1]];
		}
		return null;
	}

	public static ItemRef create(short type, short dataID) {
		// Negative inputs yield null instead of an object.
		if (type < 0 || dataID < 0) {
			return null;
		}
		final ItemRef item = new ItemRef();
		item.keys[0] = type;
		item.keys[1] = dataID;
		// packed key: type in the high bits, data id in the low 12 bits
		item.keys[3] = (short) (type << 12 | dataID);
		item.toString();
		return item;
	}

	public static final boolean isSameName(ItemRef item0, ItemRef item1) {
		return item0.getName().equals(item1.getName());
	}

	public static final ItemRef[] createAll(byte chapter) {
		int equipmentCount = GameData.chapterEquipment[chapter].length;
		int itemCount = GameData.chapterItems[chapter].length;
		int skillCount = GameData.chapterSkills[chapter].length;
		int index = 0;
		// Filled as equipment, then items, then skills, and a negative id in a chapter table
		// leaves a null entry.
		ItemRef[] items = new ItemRef[equipmentCount + itemCount + skillCount];
		for (int i = 0; i < equipmentCount; i++) {
			items[index++] = ItemRef.create((short) 0, GameData.chapterEquipment[chapter][i]);
		}
		for (int i = 0; i < itemCount; i++) {
			items[index++] = ItemRef.create((short) 1, GameData.chapterItems[chapter][i]);
		}
		for (int i = 0; i < skillCount; i++) {
			items[index++] = ItemRef.create((short) 2, GameData.chapterSkills[chapter][i]);
		}
		return items;
	}
}
