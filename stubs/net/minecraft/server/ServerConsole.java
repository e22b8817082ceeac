// Stand-in for a NeoForge server: loads the mod as the loader does and posts the game's events for typed commands.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

import com.lorvino.killbonusdamage.KillBonusDamageMod;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.*;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ServerConsole {
    public static void main(String[] args) {
        // The platform's charset may not print the mod's Chinese line.
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        FMLPaths.setGameDir(Path.of("run"));
        // The real loader fires lifecycle events, such as common setup, on the mod bus it passes
        // to the mod's constructor; nothing is ever posted on this new bus, and the container is
        // empty.
        new KillBonusDamageMod(BusBuilder.builder().build(), new ModContainer());

        Item sword = new Item(Set.of(ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "tools"))));
        Map<String, ItemStack> stacks = Map.of("sword", new ItemStack(sword), "stick", new ItemStack(new Item(Set.of())),
                "empty", ItemStack.EMPTY);
        String held = "empty";
        Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
        while (in.hasNextLine()) {
            // A missing argument reads as "-", which no command takes.
            String[] words = (in.nextLine().trim() + " -").split(" +");
            ItemStack stack = stacks.get(held);
            // The game keeps one player, but this console builds a new one for each line, in a
            // server-side level.
            Player player = new Player(new Level(false), stack);
            DamageSource source = new DamageSource(words[0].equals("shoot") ? DamageTypes.ARROW : DamageTypes.PLAYER_ATTACK, player);
            try {
                if (words[0].equals("hold") && stacks.containsKey(words[1])) {
                    held = words[1];
                } else if (words[0].equals("kill")) {
                    NeoForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity(Float.parseFloat(words[1])), source));
                    out.println(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
                } else if (words[0].equals("hit") || words[0].equals("shoot")) {
                    out.println(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(source, Float.parseFloat(words[1]))).getAmount());
                } else if (words[0].equals("tooltip")) {
                    List<Component> lines = new ArrayList<>(List.of(Component.literal(held).withStyle(ChatFormatting.WHITE)));
                    NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
                    lines.forEach(line -> out.println(line.text() + " [" + line.colour() + "]"));
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (IllegalArgumentException unknownOrMalformed) {
                out.println("commands: hold sword|stick|empty, kill <max health>, hit <damage>, shoot <damage>, tooltip");
            }
        }
    }
}
