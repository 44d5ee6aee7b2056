/*
 * Each test gets a fresh World, after one load with Spore for the whole class. Tests check
 * outcomes through health, projectile counts, saved tags and the client-side copies of block
 * entities. newWorld puts Alice at -30.5, 64, -30.5 as placer and owner. Many expected values
 * depend on exact tick counts, for example one grenade in flight after 1 tick and a second launch
 * at tick 41.
 */
package com.example.turrets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.turrets.blockentity.GrenadeTurretBlockEntity;
import com.example.turrets.blockentity.LaserTurretBlockEntity;
import com.example.turrets.blockentity.MachineGunTurretBlockEntity;
import com.example.turrets.blockentity.UVSearchlightBlockEntity;
import com.example.turrets.client.registry.ModBlockEntities;
import com.example.turrets.entity.BulletProjectile;
import com.example.turrets.entity.GrenadeProjectile;
import com.example.turrets.example.Example;
import com.example.turrets.example.Example.World;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job of the mod through Main as the host loads it (with Spore), then the rules the jobs rest on. */
class TurretsTest {
    /**
     * The turret sits here in most tests. inFlight counts within 200 blocks of this block, which
     * also covers turrets placed at x 100 or z 150.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private World world;
    private ServerPlayer alice;

    @BeforeAll
    static void loadMods() {
        // Runs once for the class. load ignores later calls, and what it registers stays for the
        // rest of the JVM.
        Example.load(true);
    }

    @BeforeEach
    void newWorld() {
        world = World.create();
        // Alice starts about 43 blocks from POS diagonally. Tests that need her near a target move
        // her with setPos.
        alice = world.join("Alice", -30.5, -30.5);
    }

    private int inFlight(Class<? extends Entity> type) {
        return world.level().getEntitiesOfClass(type, new AABB(POS).inflate(200)).size();
    }

    private void rightClick(BlockPos pos) {
        // An empty-handed right-click by Alice on the block's centre, on the server level.
        world.level().getBlockState(pos).useWithoutItem(world.level(), alice, new BlockHitResult(Vec3.atCenterOf(pos), pos));
    }

    @Test
    void loadRegistersBlocksItemsTypesAndSounds() {
        assertTrue(Main.SPORE_MOD_LOADED);
        // Counts the ids in the mod's namespace for each registry: 4 blocks, 4 items, 4 block
        // entity types, 2 entity types and 2 sound events.
        assertEquals(List.of(4L, 4L, 4L, 2L, 2L), List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.SOUND_EVENT).stream()
                .map(registry -> registry.keySet().stream().filter(id -> id.getNamespace().equals(Main.MODID)).count()).toList());
    }

    @Test
    void placingMakesTheRegisteredBlockEntityOwnedByThePlayer() {
        MachineGunTurretBlockEntity gun = world.place("machine_gun_turret", POS, alice);
        assertSame(ModBlockEntities.MACHINE_GUN_TURRET.get(), gun.getType());
        // Ownership comes from setPlacedBy in World.place: the placer's UUID and name.
        assertEquals(List.of(alice.getUUID(), "Alice"), List.of(gun.getOwner(), gun.getOwnerName()));
    }

    @Test
    void grenadeTurretLaunchesEvery40TicksAndItsBlastHurtsAroundTheTarget() {
        GrenadeTurretBlockEntity grenade = world.place("grenade_turret", POS, alice);
        // The north zombie is 10 blocks away and the east zombie 12. The cow stands 2 blocks
        // beside the north zombie, inside its blast.
        LivingEntity north = world.spawn(EntityType.ZOMBIE, 0.5, -10.5);
        LivingEntity east = world.spawn(EntityType.ZOMBIE, 12.5, 0.5);
        LivingEntity cowBesideNorth = world.spawn(EntityType.COW, 2.5, -10.5);
        // A single tick is enough for the first grenade to be airborne.
        world.tick(1);
        assertEquals(1, inFlight(GrenadeProjectile.class));
        // By tick 40 the first grenade has landed: the north zombie and the cow are dead, the east
        // zombie is untouched, and nothing is in flight.
        world.tick(39);
        assertEquals(List.of(0, 0.0f, 0.0f, 20.0f), List.of(inFlight(GrenadeProjectile.class), north.getHealth(), cowBesideNorth.getHealth(), east.getHealth()));
        assertEquals("explosion", north.getLastDamageSource().type().msgId());
        // The second grenade goes up at tick 41, 40 ticks after the first.
        world.tick(1);
        assertEquals(1, inFlight(GrenadeProjectile.class));
        world.tick(20);
        assertEquals(0.0f, east.getHealth());
        // The client copy's yaw equals the server's, showing that rotation reaches the client.
        assertEquals(grenade.getRotationYaw(), ((GrenadeTurretBlockEntity) world.client().getBlockEntity(POS)).getRotationYaw());
    }

    @Test
    void aBlockInTheLineOfSightHidesTheTargetFromGrenadeAndMachineGun() {
        world.place("grenade_turret", POS, alice);
        world.place("machine_gun_turret", new BlockPos(0, 64, 150), alice);
        LivingEntity hiddenFromGrenade = world.spawn(EntityType.ZOMBIE, -12.5, 0.5);
        LivingEntity hiddenFromGun = world.spawn(EntityType.ZOMBIE, -8.5, 150.5);
        // Stone one block above ground, at x -6 and x -4, lies on the line from each turret to its
        // zombie. The test expects this to keep both turrets from firing for 20 ticks.
        for (BlockPos pos : List.of(new BlockPos(-6, 65, 0), new BlockPos(-4, 65, 150))) {
            world.level().setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        world.tick(20);
        assertEquals(List.of(0, 0), List.of(inFlight(GrenadeProjectile.class), inFlight(BulletProjectile.class)));
        assertEquals(List.of(20.0f, 20.0f), List.of(hiddenFromGrenade.getHealth(), hiddenFromGun.getHealth()));
    }

    @Test
    void laserHurtsWhatIsOnItsBeamForTheOwnerAndTheClientShowsIt() {
        LaserTurretBlockEntity laser = world.place("laser_turret", POS, alice);
        LivingEntity zombie = world.spawn(EntityType.ZOMBIE, 0.5, -8.5);
        // Alice is moved 4 blocks beyond the zombie on the same line from the laser. Her health
        // staying at 20 shows the owner is not hurt.
        alice.setPos(0.5, 64, -12.5);
        world.tick(1);
        // One tick takes the zombie from 20 to 5, a loss of 15, dealt by the turrets.laser damage
        // type and credited to Alice.
        assertEquals(List.of(5.0f, 20.0f), List.of(zombie.getHealth(), alice.getHealth()));
        assertEquals("turrets.laser", zombie.getLastDamageSource().type().msgId());
        assertSame(alice, zombie.getLastDamageSource().getEntity());
        LaserTurretBlockEntity onClient = (LaserTurretBlockEntity) world.client().getBlockEntity(POS);
        // The client's beam counter is set by the shot and is back to 0 within 10 more ticks.
        assertTrue(onClient.clientLaserTicks > 0);
        world.tick(10);
        assertEquals(0, onClient.clientLaserTicks);
        // A zombie due east makes the laser turn. After 3 ticks the client yaw is expected at 0.3
        // and equal to the server's yaw and pitch.
        world.spawn(EntityType.ZOMBIE, 8.5, 0.5);
        world.tick(3);
        assertEquals(0.3f, onClient.getRotationYaw(), 1e-6);
        assertEquals(List.of(laser.getRotationYaw(), laser.getRotationPitch()), List.of(onClient.getRotationYaw(), onClient.getRotationPitch()));
    }

    @Test
    void laserTargetsPlayersOnlyWhenAskedAndNotWhitelistedAndNothingWithAllFlagsOff() {
        LaserTurretBlockEntity laser = world.place("laser_turret", POS, alice);
        // Bob stands 8.5 blocks north, where the zombie stood in the laser test. Alice is moved 8
        // blocks east of the laser.
        ServerPlayer bob = world.join("Bob", 0.5, -8.5);
        alice.setPos(8.5, 64, 0.5);
        world.tick(1);
        laser.setTargetPlayers(true);
        // Bob is whitelisted as "BOB". The ticks at 526 and 529 leave him at 20, and the removal
        // as "bob" still removes him.
        laser.addPlayerToWhitelist("BOB");
        world.tick(1);
        assertEquals(20.0f, bob.getHealth());
        laser.removePlayerFromWhitelist("bob");
        world.tick(1);
        // Bob now loses 15, as the zombie did. Alice, the owner, stays at 20 although players are
        // targeted.
        assertEquals(List.of(5.0f, 20.0f), List.of(bob.getHealth(), alice.getHealth()));
        // Neutral is off by default, as the save test shows. With hostile and players also off, a
        // zombie 8 blocks south is untouched for 40 ticks.
        laser.setTargetHostile(false);
        laser.setTargetPlayers(false);
        LivingEntity zombie = world.spawn(EntityType.ZOMBIE, 0.5, 8.5);
        world.tick(40);
        assertEquals(20.0f, zombie.getHealth());
    }

    @Test
    void machineGunFiresEveryThreeTicksWithBulletsOwnedByTheOwner() {
        world.place("machine_gun_turret", POS, alice);
        LivingEntity zombie = world.spawn(EntityType.ZOMBIE, 0.5, -6.5);
        world.tick(7);
        // After 7 ticks the zombie 6 blocks north has lost 8 health, credited to Alice through the
        // bullets' owner.
        assertEquals(12.0f, zombie.getHealth());
        assertSame(alice, zombie.getLastDamageSource().getEntity());
    }

    @Test
    void machineGunTargetsPlayersOnlyWhenAskedAndNotWhitelisted() {
        MachineGunTurretBlockEntity gun = world.place("machine_gun_turret", POS, alice);
        ServerPlayer bob = world.join("Bob", 0.5, -6.5);
        world.tick(7);
        gun.setTargetPlayers(true);
        gun.addPlayerToWhitelist("BOB");
        world.tick(7);
        assertEquals(20.0f, bob.getHealth());
        gun.removePlayerFromWhitelist("bob");
        world.tick(7);
        // The same whitelist steps as for the laser, in 7-tick rounds. Bob ends at 12, the same 8
        // lost as the zombie in 7 ticks.
        assertEquals(12.0f, bob.getHealth());
    }

    @Test
    void grenadeAndMachineGunOnTheGroundShootATargetSteeplyAbove() {
        LivingEntity cowBesideGrenade = world.spawn(EntityType.COW, 1.5, 1.5);
        List<LivingEntity> above = List.of(world.spawn(EntityType.ZOMBIE, 0.5, -1.5), world.spawn(EntityType.ZOMBIE, 100.5, -1.5));
        for (LivingEntity zombie : above) {
            // The (int) cast truncates 0.5 and 100.5 to the turrets' x, 0 and 100. Each zombie is
            // lifted to y 72, 8 above its turret, over a 5 by 5 stone floor at y 63.
            int x = (int) zombie.position().x;
            zombie.setPos(x + 0.5, 72, -1.5);
            BlockPos.betweenClosed(x - 2, 63, -2, x + 2, 63, 2).forEach(pos -> world.level().setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
        }
        world.place("grenade_turret", POS, alice);
        world.place("machine_gun_turret", new BlockPos(100, 64, 0), alice);
        world.tick(100);
        // Both raised zombies die within 100 ticks, while the cow 1.5 blocks from the grenade
        // turret keeps its 20.
        assertEquals(List.of(0.0f, 0.0f, 20.0f), List.of(above.get(0).getHealth(), above.get(1).getHealth(), cowBesideGrenade.getHealth()));
    }

    @Test
    void rightClickCyclesTheAttackModeWhichDecidesWhatTheMachineGunTargets() {
        MachineGunTurretBlockEntity gun = world.place("machine_gun_turret", POS, alice);
        LivingEntity zombie = world.spawn(EntityType.ZOMBIE, 6.5, 0.5);
        LivingEntity cow = world.spawn(EntityType.COW, 0.5, 6.5);
        rightClick(POS);
        // One right-click gives mode 2 and sends Alice "Attack mode: 2". The mode survives a save
        // and load.
        assertEquals(2, gun.getAttackMode());
        assertEquals("Attack mode: 2", alice.lastMessage.getString());
        MachineGunTurretBlockEntity loaded = ModBlockEntities.MACHINE_GUN_TURRET.get().create(POS, gun.getBlockState());
        loaded.loadWithComponents(gun.saveWithoutMetadata(world.level().registryAccess()), world.level().registryAccess());
        assertEquals(2, loaded.getAttackMode());
        world.tick(60);
        // In mode 2 the gun kills the cow and spares the zombie over 60 ticks.
        assertEquals(List.of(0.0f, 20.0f), List.of(cow.getHealth(), zombie.getHealth()));
        rightClick(POS);
        // Two more clicks bring the mode to 0, in which the zombie still keeps its 20 over 30
        // ticks.
        rightClick(POS);
        assertEquals(0, gun.getAttackMode());
        world.tick(30);
        assertEquals(20.0f, zombie.getHealth());
    }

    @Test
    void whitelistKeepsTheOwnerIgnoresCaseHoldsNoDuplicateAndConfigCopies() {
        LaserTurretBlockEntity laser = world.place("laser_turret", POS, alice);
        // Removing "ALICE" and adding "bob" twice leaves just ["bob"], with no duplicate.
        laser.removePlayerFromWhitelist("ALICE");
        laser.addPlayerToWhitelist("bob");
        laser.addPlayerToWhitelist("bob");
        assertEquals(List.of("bob"), laser.getPlayerWhitelist());
        // "alice" is not in the list yet counts as whitelisted, being the owner. "Bob" matches
        // "bob" regardless of case.
        assertTrue(laser.isPlayerInWhitelist("alice") && laser.isPlayerInWhitelist("Bob"));
        laser.setTargetNeutral(true);
        // Carol places the grenade turret, so it starts as hers. Loading the laser's config makes
        // Alice its owner and copies the whitelist and the neutral flag.
        GrenadeTurretBlockEntity grenade = world.place("grenade_turret", new BlockPos(9, 64, 9), world.join("Carol", 9, 9));
        grenade.loadConfigFromPacket(laser.getConfigAsNBT());
        assertEquals(List.of(alice.getUUID(), List.of("bob"), true), List.of(grenade.getOwner(), grenade.getPlayerWhitelist(), grenade.isTargetNeutral()));
        // Removing "BOB" also removes "bob".
        laser.removePlayerFromWhitelist("BOB");
        assertFalse(laser.isPlayerInWhitelist("bob"));
    }

    @Test
    void savingAndLoadingRestoresTurretAndSearchlightState() {
        LaserTurretBlockEntity laser = world.place("laser_turret", POS, alice);
        // The yaw of 1.25, the pitch of -0.5, the whitelist and all three flags, including neutral
        // left off, survive the saved tag.
        laser.setRotation(1.25f, -0.5f);
        laser.addPlayerToWhitelist("bob");
        laser.setTargetHostile(false);
        laser.setTargetPlayers(true);
        LaserTurretBlockEntity loaded = ModBlockEntities.LASER_TURRET.get().create(POS, laser.getBlockState());
        loaded.loadWithComponents(laser.saveWithoutMetadata(world.level().registryAccess()), world.level().registryAccess());
        assertEquals(List.of(1.25f, -0.5f, alice.getUUID(), "Alice", List.of("bob"), false, false, true), List.of(loaded.getRotationYaw(),
                loaded.getRotationPitch(), loaded.getOwner(), loaded.getOwnerName(), loaded.getPlayerWhitelist(),
                loaded.isTargetHostile(), loaded.isTargetNeutral(), loaded.isTargetPlayers()));
        UVSearchlightBlockEntity light = world.place("uv_searchlight", new BlockPos(9, 64, 9), alice);
        // After 25 ticks tickCounter is 25, one per tick. It survives a save and load done with
        // null registry access.
        world.tick(25);
        UVSearchlightBlockEntity loadedLight = ModBlockEntities.UV_SEARCHLIGHT.get().create(light.getBlockPos(), light.getBlockState());
        loadedLight.loadWithComponents(light.saveWithoutMetadata(null), null);
        assertEquals(25, loadedLight.saveWithoutMetadata(null).getInt("tickCounter"));
    }

    @Test
    void searchlightCleansSporeBlocksAndHurtsFungalOrPoisonedEntities() {
        world.place("uv_searchlight", POS, alice);
        List<Block> infected = List.of(Example.INFESTED_STONE.get(), Example.INFESTED_LABORATORY_BLOCK.get(), Example.GROWTHS.get(), Example.BIOMASS_BLOCK.get());
        for (int i = 0; i < infected.size(); i++) {
            // The four infected blocks sit at x 2 to 5 on the searchlight's row.
            world.level().setBlock(POS.offset(i + 2, 0, 0), infected.get(i).defaultBlockState(), Block.UPDATE_ALL);
        }
        // Three Spore entities and one cow stand about 7.8 blocks off diagonally; a second cow
        // stands about 11 blocks off. Only the nearer cow gets wither.
        List<LivingEntity> entities = List.of(world.spawn(Example.INFECTOR.get(), 5.5, 5.5), world.spawn(Example.SCENT.get(), -5.5, 5.5),
                world.spawn(Example.TENDRIL.get(), -5.5, -5.5), world.spawn(EntityType.COW, 5.5, -5.5), world.spawn(EntityType.COW, 9.5, -5.5));
        entities.get(3).addEffect(new MobEffectInstance(MobEffects.WITHER, 600));
        // After 59 ticks the infector is still whole. Tick 60 kills it and the withered cow, while
        // scent, tendril and the farther cow keep 20.
        world.tick(59);
        assertEquals(20.0f, entities.get(0).getHealth());
        world.tick(1);
        assertEquals(List.of(0.0f, 20.0f, 20.0f, 0.0f, 20.0f), entities.stream().map(LivingEntity::getHealth).toList());
        assertEquals("magic", entities.get(0).getLastDamageSource().type().msgId());
        world.tick(60 * 60); // 60 more passes: a block left after all, at 30% a pass, has odds 0.7^60, about 5e-10
        // Expected end states: infested stone becomes stone, the infested laboratory block becomes
        // the lab block, and growths and biomass become air.
        assertEquals(List.of(Blocks.STONE, Example.LAB_BLOCK.get(), Blocks.AIR, Blocks.AIR), List.of(2, 3, 4, 5).stream()
                .map(x -> world.level().getBlockState(POS.offset(x, 0, 0)).getBlock()).toList());
    }
}
