// Stand-in for Minecraft's AbstractContainerScreen: slot drawing and the game's mouse and key rules for slots.
package net.minecraft.client.gui.screens.inventory;

import static net.minecraft.world.inventory.ContainerInput.*;

import java.util.*;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;
    protected int titleLabelX = 8, titleLabelY = 6, inventoryLabelX = 8, inventoryLabelY = imageHeight - 94;
    protected final T menu;
    // A press while carrying starts a drag; its release makes a click or a QUICK_CRAFT drag.
    private final Set<Slot> quickCraftSlots = new LinkedHashSet<>();
    private boolean quickCrafting, doubleClick;
    private int quickCraftButton;
    private @Nullable Slot lastClickSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() { return menu; }

    /** si: where the harness finds the slots. */
    public int leftPos() { return leftPos; }
    public int topPos() { return topPos; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override public void tick() { containerTick(); }
    protected void containerTick() {}
    @Override public void removed() { menu.removed(minecraft.player); }
    @Override public void onClose() { minecraft.player.closeContainer(); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // No hovered-slot highlight or item tooltip is drawn here, unlike Minecraft's container
        // screen, which draws both.
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.translate(leftPos, topPos);
        for (Slot slot : menu.slots) if (slot.isActive()) extractSlot(g, slot, mouseX, mouseY);
        extractLabels(g, mouseX, mouseY);
        g.translate(-leftPos, -topPos);
        g.item(menu.getCarried(), mouseX - 8, mouseY - 8);
        g.itemDecorations(font, menu.getCarried(), mouseX - 8, mouseY - 8, null);
    }

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        g.text(font, Component.translatable("container.inventory"), inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    // Slot-relative coordinates: the caller has translated to leftPos/topPos.
    protected void extractSlot(GuiGraphicsExtractor g, Slot slot, int mouseX, int mouseY) {
        g.item(slot.getItem(), slot.x, slot.y);
        g.itemDecorations(font, slot.getItem(), slot.x, slot.y, null);
    }

    protected void slotClicked(@Nullable Slot slot, int slotId, int mouseButton, ContainerInput input) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, input, minecraft.player);
    }

    protected boolean hasClickedOutside(double mouseX, double mouseY, int left, int top) {
        return mouseX < left || mouseY < top || mouseX >= left + imageWidth || mouseY >= top + imageHeight;
    }

    private @Nullable Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x, y = mouseY - topPos - slot.y;
            if (slot.isActive() && x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }

    private int slotId(MouseButtonEvent event, @Nullable Slot slot) {
        return hasClickedOutside(event.x(), event.y(), leftPos, topPos) ? -999 : slot != null ? slot.index : -1;
    }

    // SDL buttons to the menu's: left 0, right 1, middle 2.
    private static int menuButton(MouseButtonEvent event) {
        return switch (event.button()) { case 1 -> 0; case 3 -> 1; case 2 -> 2; default -> -1; };
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        int button = menuButton(event);
        Slot slot = findSlot(event.x(), event.y());
        int slotId = slotId(event, slot);
        boolean carrying = !menu.getCarried().isEmpty();
        this.doubleClick = doubleClick && carrying && slot != null && slot == lastClickSlot;
        lastClickSlot = slot;
        if (button < 0 || slotId == -1 || quickCrafting) return true;
        if (event.hasShiftDown() && slot != null && button != 2) {
            slotClicked(slot, slotId, button, QUICK_MOVE);
        } else if (!carrying) {
            slotClicked(slot, slotId, button, button == 2 ? CLONE : PICKUP);
        } else {
            quickCrafting = true;
            quickCraftButton = button;
            quickCraftSlots.clear();
            addQuickCraftSlot(slot);
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (quickCrafting) addQuickCraftSlot(findSlot(event.x(), event.y()));
        return true;
    }

    private void addQuickCraftSlot(@Nullable Slot slot) {
        ItemStack carried = menu.getCarried();
        // The game's test: something left to split, and an empty or matching slot that takes it.
        if (slot != null && (carried.getCount() > quickCraftSlots.size() || quickCraftButton == 2)
                && (!slot.hasItem() || ItemStack.isSameItemSameComponents(carried, slot.getItem()))
                && slot.mayPlace(carried) && menu.canDragTo(slot)) {
            quickCraftSlots.add(slot);
        }
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        super.mouseReleased(event);
        int button = menuButton(event);
        boolean ended = quickCrafting && button == quickCraftButton;
        quickCrafting = false; // a release of another button cancels the drag
        if (!ended) return true;
        Slot slot = findSlot(event.x(), event.y());
        int slotId = slotId(event, slot);
        if (doubleClick && slot != null && button == 0 && menu.canTakeItemForPickAll(ItemStack.EMPTY, slot)) {
            slotClicked(slot, slotId, 0, PICKUP_ALL);
        } else if (quickCraftSlots.size() > 1) {
            // Start, one add per slot, end: the phase in bits 0-1, the mode (the button) above.
            slotClicked(null, -999, button << 2, QUICK_CRAFT);
            for (Slot s : quickCraftSlots) slotClicked(s, s.index, 1 | button << 2, QUICK_CRAFT);
            slotClicked(null, -999, 2 | button << 2, QUICK_CRAFT);
        } else if (slotId != -1) {
            slotClicked(slot, slotId, button, button == 2 ? CLONE : PICKUP);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        // This stub fixes the keys and handles only E and the hotbar digits; Minecraft's screen
        // reads them from the player's key bindings and also takes the offhand-swap and drop keys
        // on the hovered slot.
        if (event.key() == 8) { // E, the inventory key
            onClose();
            return true;
        }
        // Digits 1..9 swap the slot under the mouse with that hotbar slot; key events carry no position.
        Slot slot = findSlot(minecraft.mouseHandler.xpos() * width / minecraft.getWindow().getScreenWidth(),
                minecraft.mouseHandler.ypos() * height / minecraft.getWindow().getScreenHeight());
        if (slot == null || !menu.getCarried().isEmpty() || event.key() < 30 || event.key() > 38) return false;
        slotClicked(slot, slot.index, event.key() - 30, SWAP);
        return true;
    }
}
