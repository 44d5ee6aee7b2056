/*
 * Runs the turret mod inside a game started the way NeoForge starts one, then drives it through
 * one scripted scene and prints what happened. load fixes the mod list, constructs Main on a fresh
 * mod bus, attaches the two Spore deferred registers, posts a RegisterEvent for five registries,
 * then the payload-handler event, and finally binds the foliage tag; a static flag lets it run
 * only once per JVM. World pairs a server level with a client level and offers join, place, spawn
 * and tick, which main and the tests use to build scenes. main places four turrets 200 blocks
 * apart, surrounds them with mobs, players and Spore blocks, changes configs, ticks 630 times
 * while logging each new projectile, then reports health, client sync, config copying, save and
 * reload, and the Spore blocks.
 */
package com.example.turrets.example;

import com.example.turrets.Main;
import com.example.turrets.blockentity.GrenadeTurretBlockEntity;
import com.example.turrets.blockentity.LaserTurretBlockEntity;
import com.example.turrets.blockentity.MachineGunTurretBlockEntity;
import com.example.turrets.blockentity.UVSearchlightBlockEntity;
import com.example.turrets.client.registry.ModBlockEntities;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BlockBehaviour;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The host's part, as NeoForge and Minecraft play it (on the stand-in in stubs/), and the Spore mod's part: a few
 * spore: blocks, their foliage tag and entity types. main runs the example; the tests reuse load() and World.
 */
public class Example {
    // The Spore mod's part; registered in both runs, so that --no-spore shows the searchlight leaving its blocks alone
    public static final TagKey<Block> SPORE_FOLIAGE = TagKey.create(Registries.BLOCK, ResourceLocation.parse("spore:removable_foliage"));
    /**
     * The entries of these registers become real registry objects only after register(modBus) in
     * load has attached them to the bus and the RegisterEvent for their registry has been posted.
     */
    private static final DeferredRegister<Block> SPORE_BLOCKS = DeferredRegister.create(Registries.BLOCK, "spore");
    private static final DeferredRegister<EntityType<?>> SPORE_ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "spore");
    /**
     * These holders are created when the class initialises, but get() on them only works after
     * load has posted the BLOCK event. LAB_BLOCK is the block the searchlight test expects
     * infested laboratory blocks to turn into.
     */
    public static final DeferredHolder<Block, Block> GROWTHS = sporeBlock("growths"), INFESTED_STONE = sporeBlock("infested_stone"),
            BIOMASS_BLOCK = sporeBlock("biomass_block"), LAB_BLOCK = sporeBlock("lab_block"),
            INFESTED_LABORATORY_BLOCK = sporeBlock("infested_laboratory_block");
    /**
     * Each type builds a plain LivingEntity in the MONSTER category, so a category check for
     * MONSTER counts these as hostile like a zombie.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LivingEntity>> INFECTOR = sporeEntity("infector"),
            SCENT = sporeEntity("scent"), TENDRIL = sporeEntity("tendril");
    /**
     * This is set on the first load call, so any later call returns at once. The withSpore value
     * from the first call stays in force, because a later call never reaches ModList.of.
     */
    private static boolean loaded;

    private static DeferredHolder<Block, Block> sporeBlock(String name) {
        return SPORE_BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.of()));
    }

    private static DeferredHolder<EntityType<?>, EntityType<LivingEntity>> sporeEntity(String name) {
        return SPORE_ENTITIES.register(name, () -> EntityType.Builder.of(LivingEntity::new, MobCategory.MONSTER).build(name));
    }

    /** NeoForge's start, once a game: the loaded mods named, Main constructed with the mod bus, the registration events. */
    public static void load(boolean withSpore) {
        if (loaded) {
            return;
        }
        loaded = true;
        // The mod list is filled before Main is constructed. With withSpore false only the mod's
        // own id is listed, and the test without Spore then expects Main.SPORE_MOD_LOADED to be
        // false.
        ModList.of(withSpore ? new String[] {Main.MODID, "spore"} : new String[] {Main.MODID});
        IEventBus modBus = BusBuilder.builder().build();
        // Main receives the bus before any event is posted, so listeners it attaches in its
        // constructor are in place for the events below.
        new Main(modBus);
        SPORE_BLOCKS.register(modBus);
        SPORE_ENTITIES.register(modBus);
        // BLOCK is posted first, so item and block entity suppliers that call a block holder's
        // get() find the holder already filled. One event goes out per registry key, in this
        // order.
        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.BLOCK, Registries.ITEM, Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.SOUND_EVENT)) {
            modBus.post(new RegisterEvent(key));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        // This can only run after the BLOCK event has filled GROWTHS. Growths is the only block
        // bound to spore:removable_foliage here.
        BuiltInRegistries.BLOCK.bindTag(SPORE_FOLIAGE, GROWTHS.get());
    }

    /** A running server's level, and a client's level connected to it. */
    public record World(Level level, Level client) {
        /**
         * Only the server level gets a MinecraftServer, which join needs for getServer(). The
         * client level is given null in its place.
         */
        public static World create() {
            return new World(new Level(new MinecraftServer()), new Level(null));
        }

        /** A player joins from the client, standing at x, 64, z. */
        public ServerPlayer join(String name, double x, double z) {
            // nameUUIDFromBytes gives a type 3 UUID hashed from the name bytes, so the same name
            // yields the same UUID in every run. The tests compare getOwner against it.
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
            ServerPlayer player = new ServerPlayer(level, profile);
            // Players always stand at y 64, the same height as the turrets placed in main and in
            // most tests.
            player.setPos(x, 64, z);
            level.addFreshEntity(player);
            // The player is added both as an entity of the level and to the server's player list,
            // so code that walks either one finds it.
            level.getServer().getPlayerList().getPlayers().add(player);
            // The client side gets a separate Player, built in the client level at the same block
            // position with the same GameProfile, and kept in the connection field.
            player.connection = new Player(client, BlockPos.containing(player.position()), 0.0f, profile);
            client.addFreshEntity(player.connection);
            return player;
        }

        /** The player places the mod's block `id` from its block item; the client gets the block too. */
        @SuppressWarnings("unchecked")
        public <T extends BlockEntity> T place(String id, BlockPos pos, Player placer) {
            // Looks up the mod's namespace together with id. The id must name one of this mod's
            // block items, or the cast and the calls after it fail.
            BlockItem item = (BlockItem) BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(Main.MODID, id));
            BlockState state = item.getBlock().defaultBlockState();
            // The state is set on both levels, so client().getBlockEntity at the same position
            // returns the client's own copy, which the tests compare with the server's.
            level.setBlock(pos, state, Block.UPDATE_ALL);
            client.setBlock(pos, state, Block.UPDATE_ALL);
            // setPlacedBy runs only on the server level, with a new one-item stack. In the tests
            // this is what makes the placer the owner.
            item.getBlock().setPlacedBy(level, pos, state, placer, new ItemStack(item));
            // This cast is unchecked. If the caller assigns the result to the wrong type, the
            // ClassCastException surfaces at the caller's assignment, not here.
            return (T) level.getBlockEntity(pos);
        }

        /**
         * Spawns the mob on the server level only, at x, 64, z; the client level gets no copy.
         */
        public LivingEntity spawn(EntityType<LivingEntity> type, double x, double z) {
            LivingEntity entity = type.create(level);
            entity.setPos(x, 64, z);
            level.addFreshEntity(entity);
            return entity;
        }

        /**
         * Each round ticks the server level before the client level, passing a supplier that
         * returns true. tick(0) does nothing.
         */
        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                level.tick(() -> true);
                client.tick(() -> true);
            }
        }
    }

    public static void main(String[] args) {
        // Spore is switched off in ModList only when an argument equals --no-spore exactly; other
        // arguments are ignored.
        load(!List.of(args).contains("--no-spore"));
        World world = World.create();
        Level level = world.level();
        System.out.println("== Load: Spore loaded " + Main.SPORE_MOD_LOADED);
        // For each of the five registries this prints the ids in the mod's namespace, labelled
        // with the registry's own path from the root registry.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.SOUND_EVENT)) {
            System.out.println("   " + BuiltInRegistries.REGISTRY.getKey(registry).getPath() + ": "
                    + registry.keySet().stream().filter(id -> id.getNamespace().equals(Main.MODID)).toList());
        }

        // Alice stands diagonally, about 71 blocks from the grenade turret at the origin, and
        // farther from the other turrets.
        ServerPlayer alice = world.join("Alice", -50.5, -50.5);
        // The turrets are 200 blocks apart along x. Every mob set up below is at least 187 blocks
        // from any turret but its own.
        GrenadeTurretBlockEntity grenade = world.place("grenade_turret", new BlockPos(0, 64, 0), alice);
        LaserTurretBlockEntity laser = world.place("laser_turret", new BlockPos(200, 64, 0), alice);
        MachineGunTurretBlockEntity gun = world.place("machine_gun_turret", new BlockPos(400, 64, 0), alice);
        UVSearchlightBlockEntity light = world.place("uv_searchlight", new BlockPos(600, 64, 0), alice);
        System.out.println("== Place: Alice (" + alice.getUUID() + ") placed " + List.of(grenade, laser, gun, light).stream()
                .map(placed -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(placed.getType()) + " at " + placed.getBlockPos()).toList());
        System.out.println("   owners: " + List.of(grenade.getOwnerName(), laser.getOwnerName(), gun.getOwnerName()) + " "
                + List.of(grenade.getOwner(), laser.getOwner(), gun.getOwner()));

        // Insertion order is kept, so the report lists the mobs in the order they are set up here.
        Map<String, LivingEntity> mobs = new LinkedHashMap<>();
        mobs.put("grenade turret: zombie north", world.spawn(EntityType.ZOMBIE, 0.5, -10.5));
        mobs.put("grenade turret: zombie east", world.spawn(EntityType.ZOMBIE, 12.5, 0.5));
        mobs.put("grenade turret: zombie west, behind a stone wall", world.spawn(EntityType.ZOMBIE, -12.5, 0.5));
        // Builds a wall of 25 stone blocks at x -6, from y 63 to 67 and z -2 to 2. It stands
        // between the grenade turret and the west zombie at x -12.5.
        BlockPos.betweenClosed(-6, 63, -2, -6, 67, 2).forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
        mobs.put("grenade turret: cow south", world.spawn(EntityType.COW, 0.5, 12.5));
        mobs.put("laser: zombie north", world.spawn(EntityType.ZOMBIE, 200.5, -8.5));
        mobs.put("laser: zombie east", world.spawn(EntityType.ZOMBIE, 208.5, 0.5));
        mobs.put("laser: cow south", world.spawn(EntityType.COW, 200.5, 8.5));
        // Bob is kept with the mobs so his health is reported. He is whitelisted below, which the
        // tests show spares a player from the laser.
        mobs.put("laser: player Bob", world.join("Bob", 195.5, 5.5));
        mobs.put("machine gun: zombie east", world.spawn(EntityType.ZOMBIE, 406.5, 0.5));
        mobs.put("machine gun: cow south", world.spawn(EntityType.COW, 400.5, 6.5));
        // Two Spore entities and a poisoned cow stand a few blocks around the searchlight at 600,
        // 64, 0. The report shows which of them it hurt.
        mobs.put("searchlight: spore:infector", world.spawn(INFECTOR.get(), 603.5, 3.5));
        mobs.put("searchlight: spore:scent", world.spawn(SCENT.get(), 597.5, 3.5));
        mobs.put("searchlight: poisoned cow", world.spawn(EntityType.COW, 600.5, -5.5));
        // The poison lasts 600 ticks, so it runs out 30 ticks before the 630-tick loop ends.
        mobs.get("searchlight: poisoned cow").addEffect(new MobEffectInstance(MobEffects.POISON, 600));
        mobs.put("player Alice", alice);
        // Places four Spore blocks around the searchlight: two blocks east, west and south of it,
        // and two blocks north and one block up.
        Map<BlockPos, Block> sporeBlocks = new LinkedHashMap<>(Map.of(new BlockPos(602, 64, 0), GROWTHS.get(), new BlockPos(598, 64, 0), INFESTED_STONE.get(),
                new BlockPos(600, 64, 2), BIOMASS_BLOCK.get(), new BlockPos(600, 65, -2), INFESTED_LABORATORY_BLOCK.get()));
        sporeBlocks.forEach((pos, block) -> level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL));

        BlockPos gunPos = gun.getBlockPos();
        // Alice right-clicks the machine gun once, empty-handed, on its block centre. The report
        // later prints the resulting mode and the message she received.
        level.getBlockState(gunPos).useWithoutItem(level, alice, new BlockHitResult(Vec3.atCenterOf(gunPos), gunPos));
        // The laser now targets players. Removing "alice" does not stop the owner counting as
        // whitelisted, as the whitelist test expects.
        laser.setTargetPlayers(true);
        laser.addPlayerToWhitelist("bob");
        laser.removePlayerFromWhitelist("alice");
        // Copies the laser's config NBT onto the grenade turret. The whitelist test expects the
        // owner, the whitelist and the target flags to come across, so the grenade turret now
        // targets players too.
        grenade.loadConfigFromPacket(laser.getConfigAsNBT());

        // Holds the projectiles already logged. add returns true only the first time a shot
        // appears, so each shot is logged with the tick it was first seen.
        Set<ThrowableProjectile> seen = new HashSet<>();
        List<String> launched = new ArrayList<>();
        for (int tick = 1; tick <= 630; tick++) {
            world.tick(1);
            // The box reaches 999 blocks along each axis, which takes in all four turrets (x up to
            // 600) and their shots.
            for (ThrowableProjectile shot : level.getEntitiesOfClass(ThrowableProjectile.class, new AABB(-999, -999, -999, 999, 999, 999))) {
                if (seen.add(shot)) {
                    launched.add(tick + " " + BuiltInRegistries.ENTITY_TYPE.getKey(shot.getType()).getPath());
                }
            }
            // At tick 10 the client copies are fetched from the client level, and their yaw and
            // clientLaserTicks are printed next to the server's yaw.
            if (tick == 10) {
                LaserTurretBlockEntity clientLaser = (LaserTurretBlockEntity) world.client().getBlockEntity(laser.getBlockPos());
                MachineGunTurretBlockEntity clientGun = (MachineGunTurretBlockEntity) world.client().getBlockEntity(gunPos);
                System.out.printf("== Client sync at tick 10, yaw on the server -> on the client, clientLaserTicks: laser %.2f -> %.2f, %d;"
                        + " machine gun %.2f -> %.2f, %d%n", laser.getRotationYaw(), clientLaser.getRotationYaw(), clientLaser.clientLaserTicks,
                        gun.getRotationYaw(), clientGun.getRotationYaw(), clientGun.clientLaserTicks);
            }
        }
        System.out.println("== After 630 ticks: launched at tick " + launched);
        System.out.printf("   yaw, pitch: grenade %.2f, %.2f; laser %.2f, %.2f; machine gun %.2f, %.2f%n", grenade.getRotationYaw(),
                grenade.getRotationPitch(), laser.getRotationYaw(), laser.getRotationPitch(), gun.getRotationYaw(), gun.getRotationPitch());
        // The "20.0" is fixed text, not read from the mob. describe appends how each mob was last
        // hurt.
        mobs.forEach((name, mob) -> System.out.println("   " + name + ": health 20.0 -> " + mob.getHealth() + describe(mob.getLastDamageSource())));

        System.out.println("== Attack mode: Alice right-clicked the machine gun; its mode is " + gun.getAttackMode()
                + ", Alice was told \"" + alice.lastMessage.getString() + "\"");
        System.out.println("== Config: laser whitelist after removing \"alice\" " + laser.getPlayerWhitelist() + ", spares ALICE "
                + laser.isPlayerInWhitelist("ALICE") + ", BOB " + laser.isPlayerInWhitelist("BOB") + ", targets players " + laser.isTargetPlayers());
        System.out.println("   the grenade turret with the laser's config copied: owner " + grenade.getOwnerName() + ", whitelist "
                + grenade.getPlayerWhitelist() + ", targets players " + grenade.isTargetPlayers());

        // A fresh block entity of the same type and state, loaded from the live one's saved tag,
        // shows what survives a save and reload. The live turrets are left untouched.
        GrenadeTurretBlockEntity reloaded = ModBlockEntities.GRENADE_TURRET.get().create(grenade.getBlockPos(), grenade.getBlockState());
        reloaded.loadWithComponents(grenade.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        UVSearchlightBlockEntity reloadedLight = ModBlockEntities.UV_SEARCHLIGHT.get().create(light.getBlockPos(), light.getBlockState());
        reloadedLight.loadWithComponents(light.saveWithoutMetadata(level.registryAccess()), level.registryAccess());
        System.out.printf("== Persistence: grenade turret reloaded: yaw %.2f, pitch %.2f, owner %s %s, whitelist %s, hostile %b, neutral %b, players %b%n",
                reloaded.getRotationYaw(), reloaded.getRotationPitch(), reloaded.getOwnerName(), reloaded.getOwner(),
                reloaded.getPlayerWhitelist(), reloaded.isTargetHostile(), reloaded.isTargetNeutral(), reloaded.isTargetPlayers());
        // The searchlight's counter is read back from the tag saved by the reloaded copy, under
        // the key tickCounter.
        System.out.println("   searchlight reloaded: tickCounter " + reloadedLight.saveWithoutMetadata(level.registryAccess()).getInt("tickCounter"));
        System.out.println("== UV searchlight (Spore loaded " + Main.SPORE_MOD_LOADED + "): its blocks after 630 ticks");
        // For each Spore position this prints the block set there at the start and the block found
        // there now.
        sporeBlocks.forEach((pos, block) -> System.out.println("   " + pos + ": " + BuiltInRegistries.BLOCK.getKey(block)
                + " -> " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock())));
    }

    /**
     * Returns "" when nothing has hurt the mob. Otherwise it gives the damage type's message id,
     * the direct entity's type path if there is one, and the credited player's name, or "nobody"
     * when the credited entity is not a Player. For a blast credited to Alice it reads ", last
     * hurt by explosion from a <projectile path>, credited to Alice".
     */
    private static String describe(DamageSource source) {
        if (source == null) {
            return "";
        }
        String direct = source.getDirectEntity() == null ? "" : " from a " + BuiltInRegistries.ENTITY_TYPE.getKey(source.getDirectEntity().getType()).getPath();
        return ", last hurt by " + source.type().msgId() + direct + ", credited to "
                + (source.getEntity() instanceof Player player ? player.getName().getString() : "nobody");
    }
}
