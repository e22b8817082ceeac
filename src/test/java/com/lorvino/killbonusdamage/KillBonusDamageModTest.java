/*
 * Drives the kill-bonus mod through the game's event bus and checks the effect on item stacks, on
 * its config file and on tooltips. The mod is built once in a temporary game folder, its listeners
 * serve every test, and each test starts with the config file deleted. Helpers post death,
 * incoming-damage and tooltip events for a stack held by a server-side player, then read back the
 * stack's stored kill_bonus_damage, the final damage or the tooltip lines. Config tests rewrite
 * the file between kills, and each kill follows the new file.
 */
package com.lorvino.killbonusdamage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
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
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class KillBonusDamageModTest {
    /**
     * Tagged c:tools; a stack of an untagged item earns no credit.
     */
    private static final Item SWORD = new Item(Set.of(ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "tools"))));
    @TempDir
    static Path gameDir;
    static Path config;
    /**
     * Captured before the first per-test deletion removes the file the mod wrote.
     */
    static List<String> writtenOnLoad;

    // Once, as the loader does: its listeners stay on the static bus.
    @BeforeAll
    static void load() throws IOException {
        // Set before building the mod, which writes its config under this folder.
        FMLPaths.setGameDir(gameDir);
        new KillBonusDamageMod(BusBuilder.builder().build(), new ModContainer());
        config = gameDir.resolve("config/kill_bonus_damage_config.txt");
        writtenOnLoad = Files.readAllLines(config);
    }

    @BeforeEach
    void defaultConfig() throws IOException {
        // Without a file the mod's defaults apply, so a 6000-health kill earns 5.
        Files.deleteIfExists(config);
    }

    @Test
    void loadWritesDefaultsAndKeepsAnExistingFile() throws IOException {
        assertTrue(writtenOnLoad.containsAll(List.of("max_bonus=1000", "200=0.1", "5000=5", "10000=10")));
        config("5000=7");
        // The kill makes the mod read the file, which must stay as written, not be replaced by
        // defaults.
        kill(tool(0), 6000);
        assertEquals(List.of("5000=7"), Files.readAllLines(config));
    }

    @Test
    void killCreditAddsTheReachedTier() {
        ItemStack sword = new ItemStack(SWORD);
        // 6000 reaches both the 200 and 5000 tiers but adds only the higher one's 5, not 5.1.
        assertEquals(5.0F, kill(sword, 6000));
        assertEquals(5.1F, kill(sword, 250));
    }

    @Test
    void meleeHitGainsTheBonus() {
        assertEquals(9.0F, hit(tool(5), DamageTypes.PLAYER_ATTACK));
    }

    @Test
    void tooltipShowsTheBonus() {
        assertEquals(List.of(new Component("根据收割的灵魂增加 5 伤害", ChatFormatting.DARK_PURPLE)), tooltip(tool(5)));
        assertEquals("根据收割的灵魂增加 5.1 伤害", tooltip(tool(5.1F)).get(0).text());
    }

    @Test
    void changedConfigAppliesOnTheNextKill() throws IOException {
        // Tier order in the file doesn't matter, and of the two 300 lines the first, 3, is used:
        // 400 health earns 3, and 100 reaches no tier.
        config("5000=5", "200=0.1", "10000=10", "300=3", "300=4");
        assertEquals(5.0F, kill(tool(0), 6000));
        assertEquals(3.0F, kill(tool(0), 400));
        assertEquals(0.0F, kill(tool(0), 100));
        // The 10000 tier after the bad line is not used either, so 20000 health earns only the 200
        // tier's 0.1.
        config("200=0.1", "5000=x", "10000=10");
        assertEquals(0.1F, kill(tool(0), 20000));
        // A line without '=' and a negative bonus still leave a 6000 kill earning the default 5.
        config("no rule", "5000=-1");
        assertEquals(5.0F, kill(tool(0), 6000));
        // The cap of 0 is passed over and the first positive one, 3, is used: 0 + 5 is cut to 3.
        config("max_bonus=0", "max_bonus=3", "max_bonus=8", "5000=5");
        assertEquals(3.0F, kill(tool(0), 6000));
        // After a malformed cap the 2 is not used; the default cap of 1000 cuts 999 + 5.
        config("max_bonus=x", "max_bonus=2", "5000=5");
        assertEquals(1000.0F, kill(tool(999), 6000));
    }

    @Test
    void capAppliesAfterAddingAndNeverLowers() {
        ItemStack sword = tool(999);
        // 999 + 5 = 1004 is cut to 1000, and the other key survives the write.
        assertEquals(1000.0F, kill(sword, 6000));
        assertEquals(1.0F, data(sword).getFloat("other"));
        // Already above the cap, 1200 stays 1200: no bonus is added and nothing is lowered.
        assertEquals(1200.0F, kill(tool(1200), 6000));
    }

    @Test
    void noCreditOutsideAPlayersServerKillWithATool() {
        ItemStack sword = tool(0);
        // Killer not a player, then a client-side player, then a stack of an untagged item: none
        // earns credit.
        assertEquals(0.0F, kill(sword, 6000, new LivingEntity(20)));
        assertEquals(0.0F, kill(sword, 6000, new Player(new Level(true), sword)));
        assertEquals(0.0F, kill(new ItemStack(new Item(Set.of())), 6000));
    }

    @Test
    void noBonusForArrowsNorTooltipWithoutOne() {
        // Arrow damage stays at the base 4 despite a bonus of 5; a zero bonus adds no tooltip
        // line.
        assertEquals(4.0F, hit(tool(5), DamageTypes.ARROW));
        assertEquals(List.of(), tooltip(tool(0)));
    }

    private static void config(String... lines) throws IOException {
        Files.write(config, List.of(lines));
    }

    // One more key, which the mod must keep.
    private static ItemStack tool(float bonus) {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("kill_bonus_damage", bonus);
        tag.putFloat("other", 1.0F);
        ItemStack stack = new ItemStack(SWORD);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    private static CompoundTag data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static float kill(ItemStack stack, float maxHealth) {
        return kill(stack, maxHealth, new Player(new Level(false), stack));
    }

    private static float kill(ItemStack stack, float maxHealth, LivingEntity killer) {
        // The victim's max health picks the tier; the stack is read after the post to see what the
        // listener stored.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(new LivingEntity(maxHealth), new DamageSource(DamageTypes.PLAYER_ATTACK, killer)));
        return data(stack).getFloat("kill_bonus_damage");
    }

    private static float hit(ItemStack stack, String type) {
        DamageSource source = new DamageSource(type, new Player(new Level(false), stack));
        return NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(source, 4.0F)).getAmount();
    }

    private static List<Component> tooltip(ItemStack stack) {
        // The list starts empty, so any line in it came from the mod.
        return NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, new ArrayList<>())).getToolTip();
    }
}
