/*
 * Builds a paged editor for every entry of the client config spec. Integer entries get a text box
 * that saves each accepted edit. Other entries get a button that flips a Boolean or steps an enum
 * to its next constant, saving at once. init lays out only the current page, and the arrow buttons
 * change the page and rebuild the widgets. The render pass adds the labels for the text boxes.
 */
package com.briveren.justenoughcraftingtables.client.gui;

import com.briveren.justenoughcraftingtables.config.ConfigSpec;
import com.briveren.justenoughcraftingtables.config.JustEnoughCraftingTablesConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class StationConfigScreen extends Screen {
	private record Field(ConfigSpec.Value<?> value, String key) {
		/**
		 * The key is split on dots and its last part names the label. With three or more parts the
		 * part before it is put in front, so a.b.c reads as the translation of b, then ": ", then
		 * the translation of c.
		 */
		Component label() {
			List<String> parts = List.of(key.split("\\."));
			Component label = Component.translatable("justenoughcraftingtables.configuration." + parts.get(parts.size() - 1));
			if (parts.size() > 2)
				label = Component.translatable("justenoughcraftingtables.configuration." + parts.get(parts.size() - 2))
						.append(": ").append(label);
			return label;
		}
	}

	private final Screen parent;
	private final List<Field> fields = new ArrayList<>();
	private int page;
	private int rows;

	public StationConfigScreen(Screen parent) {
		super(Component.literal("Just Enough Crafting Tables"));
		this.parent = parent;
		JustEnoughCraftingTablesConfig.clientSpec.entries()
				.forEach((key, value) -> fields.add(new Field(value, key)));
	}

	@Override
	protected void init() {
		// There is one row per 24 pixels after 96 pixels of header and footer, and at least one
		// row. A height of 240 gives 6 rows, and 13 fields then need 3 pages.
		rows = Math.max(1, (height - 96) / 24);
		int pages = Math.max(1, (fields.size() + rows - 1) / rows);
		// Clamps the page when a resize lowers the page count.
		page = Math.min(page, pages - 1);
		for (int i = page * rows; i < fields.size() && i < (page + 1) * rows; i++) {
			Field f = fields.get(i);
			int y = 38 + (i - page * rows) * 24;
			Object value = f.value().get();
			if (value instanceof Integer) {
				EditBox box = addRenderableWidget(new EditBox(font, width / 2 + 70, y, 80, 20, f.label()));
				box.setValue(value.toString());
				box.setMaxLength(6);
				box.setTooltip(Tooltip.create(Component.translatable(
						"justenoughcraftingtables.configuration." + f.key().substring(f.key().lastIndexOf('.') + 1) + ".tooltip")));
				// Text that does not parse, or that accepts rejects, turns red and is not saved.
				box.setResponder(text -> {
					try {
						int next = Integer.parseInt(text);
						if (!((ConfigSpec.Value<Integer>) f.value()).accepts(next)) {
							box.setTextColor(0xFFFF5555);
							return;
						}
						save(f.value(), next);
						box.setTextColor(EditBox.DEFAULT_TEXT_COLOR);
					} catch (NumberFormatException e) {
						box.setTextColor(0xFFFF5555);
					}
				});
			} else {
				Button button = addRenderableWidget(Button.builder(text(f), b -> {
					Object current = f.value().get();
					// Types other than Boolean and enum are left as they are, but the button text
					// is still refreshed.
					if (current instanceof Boolean enabled) save(f.value(), !enabled);
					else if (current instanceof Enum<?> e) {
						Object[] values = e.getDeclaringClass().getEnumConstants();
						// Steps to the next constant, wrapping from the last one back to the
						// first.
						save(f.value(), values[(e.ordinal() + 1) % values.length]);
					}
					b.setMessage(text(f));
				}).bounds(width / 2 - 150, y, 300, 20).build());
				button.setTooltip(Tooltip.create(Component.translatable(
						"justenoughcraftingtables.configuration." + f.key().substring(f.key().lastIndexOf('.') + 1) + ".tooltip")));
			}
		}
		addRenderableWidget(Button.builder(Component.literal("<"), b -> {
			page--;
			rebuildWidgets();
		}).bounds(width / 2 - 150, height - 34, 40, 20).build())
				.active = page > 0;
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
				.bounds(width / 2 - 80, height - 34, 160, 20).build());
		addRenderableWidget(Button.builder(Component.literal(">"), b -> {
			page++;
			rebuildWidgets();
		}).bounds(width / 2 + 110, height - 34, 40, 20).build())
				.active = page + 1 < pages;
	}

	private static Component text(Field field) {
		return field.label().copy().append(": " + field.value().get());
	}

	private static void save(ConfigSpec.Value<?> value, Object next) {
		((ConfigSpec.Value<Object>) value).set(next);
		value.save();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
		for (int i = page * rows; i < fields.size() && i < (page + 1) * rows; i++) {
			Field f = fields.get(i);
			// Only integer rows get a drawn label, cut to 210 pixels, because buttons carry their
			// own text. A y of 44 sits 6 pixels below the top of the box row.
			if (f.value().get() instanceof Integer)
				graphics.text(font, font.plainSubstrByWidth(f.label().getString(), 210),
						width / 2 - 150, 44 + (i - page * rows) * 24, 0xFFFFFFFF);
		}
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}
}
