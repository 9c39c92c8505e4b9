/*
 * Checks the mod's enchantments through the level's enchantment registry, which resolves them from
 * loaded data. It then posts AnvilUpdateEvent and AttackEntityEvent straight on the NeoForge bus
 * and reads the outcome from the returned event or the world. A minimal Sheep type and its spawn
 * egg are built in the static initialiser so the Animal Snatcher test has an animal with a known
 * egg.
 */
package com.callevan.apeescape.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callevan.apeescape.TestWorld;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

import org.junit.jupiter.api.Test;

/** The seven enchantments load from data; the anvil upgrades Stinkier Odor; Animal Snatcher nets animals. */
class EnchantmentsTest {
    /** A vanilla-like animal with its spawn egg (the stand-in host ships no vanilla animals). */
    static final class Sheep extends Animal {
        /**
         * Adds nothing to Animal; a concrete subclass is needed to build an entity type.
         */
        Sheep(EntityType<? extends Animal> type, Level level) { super(type, level); }
    }

    /**
     * Built with the key minecraft:sheep and the creature category.
     */
    private static final EntityType<Sheep> SHEEP = EntityType.Builder.<Sheep>of(Sheep::new, MobCategory.CREATURE)
            .build(ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("sheep")));
    private static final Item SHEEP_EGG;

    static {
        // Living entities read their default attributes when they are created, so this must run
        // before any test spawns a Sheep.
        DefaultAttributes.put(SHEEP, Mob.createMobAttributes().build());
        // The egg is tied to SHEEP, and the snatch test looks for this exact item among the drops.
        SHEEP_EGG = new SpawnEggItem(new Item.Properties().spawnEgg(SHEEP));
    }

    private final ServerLevel level = TestWorld.level();
    private final ServerPlayer player = TestWorld.player(level);
    private final Registry<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);

    private ItemStack enchanted(Item item, ResourceKey<Enchantment> key) {
        ItemStack stack = new ItemStack(item);
        // Starts from an empty enchantment set, adds the one enchantment at level 1, and stores
        // the immutable result in the ENCHANTMENTS component.
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        mutable.set(enchantments.getOrThrow(key), 1);
        stack.set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
        return stack;
    }

    private ItemStack book(ResourceKey<Enchantment> key) {
        // An enchanted book keeps its level-1 enchantment as a stored enchantment, which the anvil
        // tests read from STORED_ENCHANTMENTS.
        return EnchantmentHelper.createBook(new EnchantmentInstance(enchantments.getOrThrow(key), 1));
    }

    private static boolean has(ItemEnchantments enchants, ResourceKey<Enchantment> key) {
        // Matches on the registry key of each holder, so the enchantment level does not matter.
        return enchants.entrySet().stream().anyMatch(e -> e.getKey().is(key));
    }

    @Test
    void theSevenEnchantmentsResolve() {
        for (ResourceKey<Enchantment> key : List.of(ModEnchantments.ANIMAL_SNATCHER, ModEnchantments.GUARDIANS_NIGHTMARE,
                ModEnchantments.STINKIER_ODOR, ModEnchantments.MUCH_STINKIER_ODOR, ModEnchantments.WALL_CRUSHER,
                ModEnchantments.PEEL_PLOW, ModEnchantments.NON_SLIP_SLIPPERS)) {
            // The key string is the failure message, naming which enchantment failed to resolve.
            assertTrue(enchantments.get(key).isPresent(), key.toString());
        }
    }

    @Test
    void anvilTurnsStinkierOdorIntoMuchStinkierOdor() {
        // post returns the event, so the output stack and XP cost set by the handler are read from
        // it.
        AnvilUpdateEvent books = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(book(ModEnchantments.STINKIER_ODOR), book(ModEnchantments.STINKIER_ODOR), player));
        assertTrue(books.getOutput().is(Items.ENCHANTED_BOOK));
        assertTrue(has(books.getOutput().get(DataComponents.STORED_ENCHANTMENTS), ModEnchantments.MUCH_STINKIER_ODOR));
        // Merging two Stinkier Odor books costs 3 levels.
        assertEquals(3, books.getXpCost());

        ItemStack stinky = enchanted(ModItems.BANANARANG.get(), ModEnchantments.STINKIER_ODOR);
        // On an item the upgrade replaces the old enchantment rather than adding a second one.
        AnvilUpdateEvent upgrade = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(stinky, book(ModEnchantments.STINKIER_ODOR), player));
        ItemEnchantments result = upgrade.getOutput().get(DataComponents.ENCHANTMENTS);
        assertTrue(has(result, ModEnchantments.MUCH_STINKIER_ODOR));
        assertFalse(has(result, ModEnchantments.STINKIER_ODOR));

        ItemStack muchStinky = enchanted(ModItems.BANANARANG.get(), ModEnchantments.MUCH_STINKIER_ODOR);
        // Once the item already has Much Stinkier Odor, another Stinkier Odor book cancels the
        // anvil update.
        assertTrue(NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(muchStinky, book(ModEnchantments.STINKIER_ODOR), player)).isCanceled());
    }

    @Test
    void animalSnatcherTimeNetTurnsAnAnimalIntoItsSpawnEgg() {
        Sheep sheep = TestWorld.spawn(SHEEP, level, 2.5, 64, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TIME_NET.get()));
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, sheep));
        // Without the enchantment the sheep stays in the world.
        assertFalse(sheep.isRemoved()); // a plain Time Net leaves animals alone

        player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(ModItems.TIME_NET.get(), ModEnchantments.ANIMAL_SNATCHER));
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, sheep));
        assertTrue(sheep.isRemoved());
        // The removed sheep's bounding box still sits where it stood, so the search grows it by
        // one block to find the dropped egg.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, sheep.getBoundingBox().inflate(1)).stream()
                .anyMatch(e -> e.getItem().is(SHEEP_EGG)));
    }
}
