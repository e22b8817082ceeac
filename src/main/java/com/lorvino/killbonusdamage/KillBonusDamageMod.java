/*
 * Lets a tool that is held in the main hand and carries the c:tools tag gain permanent flat damage
 * each time the player kills a mob with it. On a server-side kill, the victim's max health is
 * matched against thresholds read from a plain-text config file, and the chosen increment is added
 * to a float stored in the stack's custom data, up to a configured cap. Later player attacks with
 * that stack add the stored value to the incoming damage. Tooltips show the value. The config is
 * re-read on every kill, so edits to the file take effect without a restart.
 */
package com.lorvino.killbonusdamage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@Mod(KillBonusDamageMod.MOD_ID)
public class KillBonusDamageMod {
    public static final String MOD_ID = "kill_bonus_damage";
    /**
     * Key in the stack's CUSTOM_DATA compound that holds the accumulated bonus as a float; a
     * missing key reads as zero.
     */
    private static final String BONUS_TAG_KEY = "kill_bonus_damage";
    private static final String CONFIG_FILE_NAME = "kill_bonus_damage_config.txt";
    /**
     * Marks the single cap line in the config; the rule parser skips lines with this prefix, and
     * the cap reader looks only at them.
     */
    private static final String MAX_BONUS_CONFIG_PREFIX = "max_bonus=";
    /**
     * Only items in the shared c:tools item tag gain, apply or display a bonus.
     */
    private static final TagKey<Item> TOOLS_TAG = ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "tools"));
    private static final float DEFAULT_MAX_BONUS = 1000.0F;
    private final Path configPath;

    public KillBonusDamageMod(IEventBus modEventBus, ModContainer modContainer) {
        // The config file is created as soon as the mod is constructed, so players can edit it
        // before the first kill.
        this.configPath = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE_NAME);
        createDefaultConfigIfMissing();

        NeoForge.EVENT_BUS.addListener(this::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(this::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(this::onItemTooltip);
    }

    private void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof Player player)) {
            return;
        }

        // Skipping the client side ensures that the custom data is changed only on the server,
        // where it is saved.
        if (player.level().isClientSide()) {
            return;
        }

        // Uses whatever is in the main hand at the moment of death, not necessarily the item that
        // dealt the killing blow.
        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty() || !weapon.is(TOOLS_TAG)) {
            return;
        }

        LivingEntity victim = event.getEntity();
        double maxHealth = victim.getMaxHealth();
        float increment = computeIncrement(maxHealth);

        if (increment <= 0.0F) {
            return;
        }

        addBonus(weapon, increment);
    }

    private void onIncomingDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof Player player)) {
            return;
        }

        // Restricting to PLAYER_ATTACK damage limits the bonus to direct player attacks, not other
        // damage that has the player as its source entity.
        if (!source.is(DamageTypes.PLAYER_ATTACK)) {
            return;
        }

        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty() || !weapon.is(TOOLS_TAG)) {
            return;
        }

        float bonus = readBonus(weapon);
        if (bonus <= 0.0F) {
            return;
        }

        // The bonus is a flat addition before other reductions, e.g. 7 base damage with a stored 5
        // becomes 12.
        event.setAmount(event.getAmount() + bonus);
    }

    private void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || !stack.is(TOOLS_TAG)) {
            return;
        }

        float bonus = readBonus(stack);
        if (bonus <= 0.0F) {
            return;
        }

        // Adds a purple line that shows the formatted bonus value.
        event.getToolTip().add(Component.literal("根据收割的灵魂增加 " + formatBonus(bonus) + " 伤害")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Example with the default rules and a victim of 6000 max health: 200 qualifies and gives 0.1,
     * then 5000 qualifies with a higher threshold and gives 5, and 10000 is not reached, so 5 is
     * returned. A victim with 150 max health matches nothing and gets 0, so no bonus is added.
     */
    private float computeIncrement(double maxHealth) {
        List<DamageRule> rules = loadDamageRules();

        float selectedIncrement = 0.0F;
        double selectedHealth = -1.0D;

        // Pick the rule with the highest threshold the victim's max health still reaches.
        for (DamageRule rule : rules) {
            if (maxHealth >= rule.minHealth() && rule.minHealth() > selectedHealth) {
                selectedHealth = rule.minHealth();
                selectedIncrement = rule.increment();
            }
        }

        return selectedIncrement;
    }

    private String formatBonus(float bonus) {
        // Whole numbers print without decimals ("5"); others are rounded to one decimal, so three
        // 0.1 increments print as "0.3" even with float drift.
        if (bonus == (long) bonus) {
            return String.format(Locale.ROOT, "%d", (long) bonus);
        }

        return String.format(Locale.ROOT, "%.1f", bonus);
    }

    private float readBonus(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();

        if (!tag.contains(BONUS_TAG_KEY)) {
            return 0.0F;
        }

        return tag.getFloat(BONUS_TAG_KEY);
    }

    /**
     * Example with a cap of 1000: a current value of 998 plus an increment of 5 is stored as 1000.
     * If the value is already at the cap, or above a cap that was later lowered, updated is not
     * greater than current, so nothing is written and an existing bonus is never reduced.
     */
    private void addBonus(ItemStack stack, float increment) {
        float current = readBonus(stack);
        float updated = Math.min(loadMaxBonus(), current + increment);
        if (updated <= current) {
            return;
        }

        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        tag.putFloat(BONUS_TAG_KEY, updated);
        // Setting the component again stores the edited tag on the stack; changing the tag alone
        // would not update the item.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * I/O errors are swallowed; the loaders then fall back to their built-in defaults.
     */
    private void createDefaultConfigIfMissing() {
        try {
            Files.createDirectories(configPath.getParent());
            if (!Files.exists(configPath)) {
                List<String> defaultLines = List.of(
                    "# max_bonus 设置武器最多可以累计增加多少伤害，默认 1000。",
                    MAX_BONUS_CONFIG_PREFIX + "1000",
                    "",
                    "# 下面每行填写一个血量阈值和击杀后增加的伤害，格式：血量=增加伤害。",
                    "# 会选择满足条件的最高血量档位。",
                    "# 示例：200=0.1 表示击杀最大生命值 >= 200 的生物，武器增加 0.1 伤害。",
                    "200=0.1",
                    "5000=5",
                    "10000=10"
                );
                Files.write(configPath, defaultLines, StandardCharsets.UTF_8);
            }
        } catch (IOException ignored) {
        }
    }

    private List<DamageRule> loadDamageRules() {
        // Recreates the file if it was deleted while the game was running.
        createDefaultConfigIfMissing();

        List<DamageRule> rules = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(configPath, StandardCharsets.UTF_8)) {
                String value = line.trim();
                if (value.isEmpty() || value.startsWith("#") || value.startsWith(MAX_BONUS_CONFIG_PREFIX)) {
                    continue;
                }

                String[] parts = value.split("=", 2);
                if (parts.length != 2) {
                    continue;
                }

                // An unparseable number throws out of the whole loop, so the rules parsed before
                // that line are kept and the later lines are ignored.
                double minHealth = Double.parseDouble(parts[0].trim());
                float increment = Float.parseFloat(parts[1].trim());
                // Non-positive thresholds or increments are dropped. The defaults are used only if
                // no valid rule remains.
                if (minHealth > 0.0D && increment > 0.0F) {
                    rules.add(new DamageRule(minHealth, increment));
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }

        if (rules.isEmpty()) {
            rules.add(new DamageRule(200.0D, 0.1F));
            rules.add(new DamageRule(5000.0D, 5.0F));
            rules.add(new DamageRule(10000.0D, 10.0F));
        }

        return rules;
    }

    private float loadMaxBonus() {
        createDefaultConfigIfMissing();

        try {
            for (String line : Files.readAllLines(configPath, StandardCharsets.UTF_8)) {
                String value = line.trim();
                // Only the first cap line with a positive value is used. A non-positive value
                // moves on to the next cap line, and an unparseable one ends the search and
                // returns 1000.
                if (value.isEmpty() || value.startsWith("#") || !value.startsWith(MAX_BONUS_CONFIG_PREFIX)) {
                    continue;
                }

                float maxBonus = Float.parseFloat(value.substring(MAX_BONUS_CONFIG_PREFIX.length()).trim());
                if (maxBonus > 0.0F) {
                    return maxBonus;
                }
            }
        } catch (IOException | NumberFormatException ignored) {
        }

        return DEFAULT_MAX_BONUS;
    }

    /**
     * One config row: the minimum victim max health and the damage it adds per kill.
     */
    private record DamageRule(double minHealth, float increment) {
    }
}
