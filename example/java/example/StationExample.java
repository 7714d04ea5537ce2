package example;

import com.briveren.justenoughcraftingtables.common.block.StationBlocks;
import com.briveren.justenoughcraftingtables.menu.StationMenu;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import standin.Host;

/**
 * Does the host's part on the stand-in game: starts it (the mod loads through its fabric.mod.json), places a
 * station with a chest on two faces, gives the player items, has the player use the station and prints what the
 * station screen draws.
 */
public final class StationExample {
    public static void main(String[] args) {
        Host host = Host.start();
        // The chests stand next to the station: north is one step toward negative z, at (0, 64,
        // 1), and east is one step toward positive x, at (1, 64, 2).
        BlockPos station = new BlockPos(0, 64, 2);
        host.place(station, StationBlocks.STATION);
        fill(host, station.relative(Direction.NORTH), new ItemStack(Items.OAK_PLANKS, 12), new ItemStack(Items.STICK, 7),
                new ItemStack(Items.COBBLESTONE, 64));
        fill(host, station.relative(Direction.EAST), new ItemStack(Items.COAL, 5), new ItemStack(Items.IRON_INGOT, 3));
        host.give(new ItemStack(Items.OAK_LOG, 8));
        host.use(station);
        host.tick(20);
        System.out.println("Screen: " + host.screen().getTitle().getString());
        host.draw().forEach(System.out::println);
        // Both casts hold only while the open screen is a container screen over a StationMenu; any
        // other screen throws ClassCastException.
        var menu = (StationMenu) ((AbstractContainerScreen<?>) host.screen()).getMenu();
        menu.sides().forEach(side -> System.out.println("Tab: " + side.name().getString() + " on the "
                + side.direction().getName() + " face, " + side.slots() + " slots"));
        var result = menu.getSlot(StationMenu.RESULT_SLOT).getItem();
        System.out.println("Result slot: " + (result.isEmpty() ? "empty" : result));
    }

    private static void fill(Host host, BlockPos pos, ItemStack... stacks) {
        host.place(pos, Blocks.CHEST);
        ChestBlockEntity chest = host.blockEntity(pos);
        // Stack i goes into chest slot i, so the stacks fill the chest from slot 0 in the order
        // they are given.
        for (int i = 0; i < stacks.length; i++) chest.setItem(i, stacks[i]);
    }
}
