package com.briveren.justenoughcraftingtables.client.gui;

import com.briveren.justenoughcraftingtables.config.ConfigSpec;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

public final class StationConfigScreen extends class_437 {
	private record Field(ConfigSpec.Value<?> value, String key) {
		class_2561 label() {
			List<String> parts = List.of(key.split("\\."));
			class_2561 label = class_2561.method_43471("justenoughcraftingtables.configuration." + parts.get(parts.size() - 1));
			if (parts.size() > 2)
				label = class_2561.method_43471("justenoughcraftingtables.configuration." + parts.get(parts.size() - 2))
						.method_27693(": ").method_10852(label);
			return label;
		}
	}

	private final class_437 parent;
	private final List<Field> fields = new ArrayList<>();
	private int page;
	private int rows;

	public StationConfigScreen(class_437 parent) {
		super(class_2561.method_43470("Just Enough Crafting Tables"));
		this.parent = parent;
		JustEnoughCraftingTablesConfig.clientSpec.entries()
				.forEach((key, value) -> fields.add(new Field(value, key)));
	}

	@Override
	protected void method_25426() {
		// One row per 24 pixels after reserving 96 for title and buttons, at least one; a height
		// of 240 gives 6 rows.
		rows = Math.max(1, (field_22790 - 96) / 24);
		// Ceiling division: 13 fields over 6 rows gives 3 pages; an empty list still yields one
		// page.
		int pages = Math.max(1, (fields.size() + rows - 1) / rows);
		// Clamps the page after a resize shrinks the page count.
		page = Math.min(page, pages - 1);
		for (int i = page * rows; i < fields.size() && i < (page + 1) * rows; i++) {
			Field f = fields.get(i);
			// Rows start at y 38 and step 24 relative to the page's first field.
			int y = 38 + (i - page * rows) * 24;
			Object value = f.value().get();
			if (value instanceof Integer) {
				class_342 box = method_37063(new class_342(field_22793, field_22789 / 2 + 70, y, 80, 20, f.label()));
				box.method_1852(value.toString());
				// Input is limited to six characters, so larger integers cannot be typed.
				box.method_1880(6);
				box.method_47400(class_7919.method_47407(class_2561.method_43471(
						"justenoughcraftingtables.configuration." + f.key().substring(f.key().lastIndexOf('.') + 1) + ".tooltip")));
				box.method_1863(text -> {
					try {
						int next = Integer.parseInt(text);
						// Out-of-range values turn the box red and are not saved; only accepted
						// values reach save.
						if (!((ConfigSpec.Value<Integer>) f.value()).accepts(next)) {
							box.method_1868(0xFF5555);
							return;
						}
						save(f.value(), next);
						box.method_1868(0xE0E0E0);
					} catch (NumberFormatException e) {
						box.method_1868(0xFF5555);
					}
				});
			} else {
				class_4185 button = method_37063(class_4185.method_46430(text(f), b -> {
					Object current = f.value().get();
					if (current instanceof Boolean b2) save(f.value(), !b2);
					else if (current instanceof Enum<?> e) {
						Object[] values = e.getDeclaringClass().getEnumConstants();
						// Cycles to the next constant, wrapping from the last back to the first.
						save(f.value(), values[(e.ordinal() + 1) % values.length]);
					}
					// The label is rebuilt after saving so it shows the new value.
					b.method_25355(text(f));
				}).method_46434(field_22789 / 2 - 150, y, 300, 20).method_46431());
				button.method_47400(class_7919.method_47407(class_2561.method_43471(
						"justenoughcraftingtables.configuration." + f.key().substring(f.key().lastIndexOf('.') + 1) + ".tooltip")));
			}
		}
		method_37063(class_4185.method_46430(class_2561.method_43470("<"), b -> {
			page--;
			// Rebuilding the widgets lays out the new page; the arrows are disabled at the ends so
			// page stays in range.
			method_41843();
		}).method_46434(field_22789 / 2 - 150, field_22790 - 34, 40, 20).method_46431())
				.field_22763 = page > 0;
		method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
				.method_46434(field_22789 / 2 - 80, field_22790 - 34, 160, 20).method_46431());
		method_37063(class_4185.method_46430(class_2561.method_43470(">"), b -> {
			page++;
			method_41843();
		}).method_46434(field_22789 / 2 + 110, field_22790 - 34, 40, 20).method_46431())
				.field_22763 = page + 1 < pages;
	}

	private static class_2561 text(Field field) {
		return field.label().method_27661().method_27693(": " + field.value().get());
	}

	/**
	 * Every change is written through immediately; there is no cancel.
	 */
	private static void save(ConfigSpec.Value<?> value, Object next) {
		((ConfigSpec.Value<Object>) value).set(next);
		value.save();
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		method_25420(graphics);
		graphics.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFF);
		for (int i = page * rows; i < fields.size() && i < (page + 1) * rows; i++) {
			Field f = fields.get(i);
			// Integer fields get their label drawn beside the text box, trimmed to 210 pixels;
			// other fields show it on their button.
			if (f.value().get() instanceof Integer)
				graphics.method_25303(field_22793, field_22793.method_27523(f.label().getString(), 210),
						field_22789 / 2 - 150, 44 + (i - page * rows) * 24, 0xFFFFFF);
		}
		super.method_25394(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void method_25419() {
		// Closing returns to the screen that opened this one instead of clearing the screen.
		field_22787.method_1507(parent);
	}
}
