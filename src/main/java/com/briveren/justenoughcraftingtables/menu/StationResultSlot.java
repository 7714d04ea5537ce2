package com.briveren.justenoughcraftingtables.menu;

import com.briveren.justenoughcraftingtables.platform.Platform;

import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/**
 * The result slot of the crafting station.
 *
 * <p>On the server it validates the current recipe before handing out the result (see
 * {@link StationMenu#verifyResult()}), and consumes the grid items while keeping the origin bookkeeping: each
 * consumed item is taken from the newest origin of its slot, and a remaining item is put into the emptied
 * slot, stacked onto a matching item, or otherwise given to the player inventory (dropped if full).
 */
public class StationResultSlot extends ResultSlot {
    private final StationMenu menu;
    private final CraftingContainer grid;
    private final Player player;

    public StationResultSlot(
            StationMenu menu,
            Player player,
            CraftingContainer grid,
            Container result,
            int x,
            int y
    ) {
        super(player, grid, result, 0, x, y);
        this.menu = menu;
        this.grid = grid;
        this.player = player;
    }

    @Override
    public boolean mayPickup(Player player) {
        // The server re-checks the result before it can be taken.
        return menu.isClientSide() || menu.verifyResult();
    }

    @Override
    public void onTake(Player taker, ItemStack stack) {
        checkTakeAchievements(stack);
        // The client only records achievements; consuming items and the origin bookkeeping happen
        // on the server alone.
        if (menu.isClientSide()) {
            return;
        }

        CraftingInput.Positioned positioned = grid.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        int left = positioned.left();
        int top = positioned.top();
        // Expose the crafting player while the remaining items are computed.
        Platform.setCraftingPlayer(taker);
        NonNullList<ItemStack> remaining;
        try {
            remaining = menu.remainingItems(input);
        } finally {
            Platform.setCraftingPlayer(null);
        }

        menu.beginGridBatch();
        try {
            for (int y = 0; y < input.height(); y++) {
                for (int x = 0; x < input.width(); x++) {
                    // The input is trimmed to the pattern's bounding box, so its coordinates are
                    // shifted by left and top to reach the real grid slot. Example: width 3, left
                    // 1, top 1, x 0, y 0 gives slot 4.
                    int slot = x + left + (y + top) * grid.getWidth();
                    ItemStack current = grid.getItem(slot);
                    ItemStack out = remaining.get(x + y * input.width()); // same index as in input
                    // The origin is taken before the slot is shrunk – it is the source of exactly this item.
                    Origin consumedOrigin = Origin.PLAYER;
                    if (!current.isEmpty()) {
                        // The newest origin is read before shrinking, because shrink removes from
                        // the newest entry and could remove it entirely.
                        Origin newest = menu.gridOrigins().newest(slot);
                        if (newest != null) {
                            consumedOrigin = newest;
                        }
                        grid.removeItem(slot, 1);
                        menu.gridOrigins().shrink(slot, 1);
                        current = grid.getItem(slot);
                    }
                    if (out.isEmpty()) {
                        continue;
                    }
                    if (current.isEmpty()) {
                        grid.setItem(slot, out);
                        // The remaining item is credited to the origin of the consumed item.
                        menu.gridOrigins().append(slot, out, consumedOrigin, out.getCount());
                    } else if (ItemStack.isSameItemSameComponents(current, out)) {
                        // The grid slot still holds the same item as the leftover – stack them.
                        int leftover = out.getCount();
                        // The leftover becomes the stack, grown by what the slot held, and only
                        // the leftover count is appended as new origin.
                        out.grow(current.getCount());
                        grid.setItem(slot, out);
                        menu.gridOrigins().append(slot, out, consumedOrigin, leftover);
                    } else if (!player.getInventory().add(out)) {
                        // The player inventory is full; drop the rest.
                        player.drop(out, false, Prediction.SERVER_ONLY);
                    }
                }
            }
        } finally {
            menu.endGridBatch();
        }
    }
}
