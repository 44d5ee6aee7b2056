package com.example.turrets.blockentity;

import com.example.turrets.client.registry.ModBlockEntities;
import com.example.turrets.client.registry.ModSounds;
import com.example.turrets.network.TurretRotationPacket;
import com.example.turrets.util.ModDamageSources;
import com.example.turrets.util.TargetingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Laser Turret Block Entity
 * Continuously damages entities in a line
 * Integrated with centralized TargetingUtil
 */
public class LaserTurretBlockEntity extends BlockEntity implements TurretConfig {

    // Rotation
    private float rotationYaw = 0.0f;
    private float rotationPitch = 0.0f;

    // Shooting
    private int shootCooldown = 0;

    // Client-side laser effect timer
    public int clientLaserTicks = 0;
    public net.minecraft.world.phys.Vec3 clientTargetPos = null;

    // Turret properties
    private final int SHOOT_DELAY = 20; // 20 ticks (1 second) between laser activations
    private final float RANGE = 48.0f;
    private final float DAMAGE = 15.0f; // Damage per laser tick
    private final float ROTATION_SPEED = 0.1f; // Rotation speed in radians per tick

    // Attack mode (0-3); mode 0 keeps syncing rotation to clients while idle
    private int attackMode = 1;

    // Turret configuration
    private UUID ownerUUID = null;
    private String ownerName = null;
    private List<String> playerWhitelist = new ArrayList<>();
    private boolean targetHostile = true;
    private boolean targetNeutral = false;
    private boolean targetPlayers = false;

    public LaserTurretBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LASER_TURRET.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, LaserTurretBlockEntity blockEntity) {
        // Runs on both sides and keeps falling while idle, so the first shot after a quiet spell
        // fires at once.
        blockEntity.shootCooldown--;

        // Client-side: decrement laser effect timer
        if (level.isClientSide && blockEntity.clientLaserTicks > 0) {
            blockEntity.clientLaserTicks--;
        }

        // Server-side: do targeting, rotation, shooting and send packets
        // Client-side ONLY: just decrement the timer (done above)
        if (!level.isClientSide) {
            // Find target using TargetingUtil with configuration
            LivingEntity target = findTargetByConfig(level, pos, blockEntity.RANGE, blockEntity);

            // Rotate towards target if found
            if (target != null) {
                // Rotation moves at most 0.1 rad before the damage pass, and the beam follows the
                // current rotation rather than the target, so a target off to the side is not hit
                // until the turret has turned onto it.
                blockEntity.rotateTowards(target);

                // Shoot at the end of interval
                boolean isShooting = false;
                // The cooldown only paces the fire sound. Damage below runs on every server tick
                // that has a target, so SHOOT_DELAY does not limit the damage rate.
                if (blockEntity.shootCooldown <= 0) {
                    blockEntity.shoot(level);
                    blockEntity.shootCooldown = blockEntity.SHOOT_DELAY;
                    isShooting = true;
                }

                // Continuously damage entities in laser line
                blockEntity.dealDamageToEntitiesInLaser(level);
                isShooting = true;  // Always set to true while targeting

                // Send rotation and state to all clients
                PacketDistributor.sendToAllPlayers(new TurretRotationPacket(pos, blockEntity.rotationYaw, blockEntity.rotationPitch, isShooting));
            } else if (blockEntity.attackMode == 0) {
                // Mode 0: keep clients synced even without a target
                PacketDistributor.sendToAllPlayers(new TurretRotationPacket(pos, blockEntity.rotationYaw, blockEntity.rotationPitch, false));
            }
            // Modes 1-3: Do nothing when no target (keep current rotation)
        }
    }

    /**
     * Find the nearest living entity matching the turret's targeting configuration
     * (hostiles, neutrals, and non-whitelisted players)
     */
    private static LivingEntity findTargetByConfig(Level level, BlockPos pos, float range, LaserTurretBlockEntity turret) {
        // Check if this turret is configured to target anything
        if (!turret.isTargetHostile() && !turret.isTargetNeutral() && !turret.isTargetPlayers()) {
            // With all three flags off the turret neither turns nor fires; mode 0 still sends its
            // idle sync.
            return null; // Not configured to target anything
        }

        // The search box reaches 48 blocks past the block on each axis, so a target in a corner
        // can be farther away than the 48-block beam.
        List<LivingEntity> entities = level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(pos).inflate(range)
        );

        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;

        // The aim origin is the block centre raised half a block, the top face; rotateTowards and
        // the beam use the same point.
        net.minecraft.world.phys.Vec3 turretPos = net.minecraft.world.phys.Vec3.atCenterOf(pos)
                .add(0, 0.5, 0);

        for (LivingEntity entity : entities) {
            if (entity == null || !entity.isAlive()) {
                continue;
            }

            boolean shouldTarget = false;

            // Check if entity matches turret's targeting config
            if (entity instanceof Player player) {
                // Check if turret is configured to target players
                if (turret.isTargetPlayers()) {
                    // Players are judged only by the player flag and the name whitelist, never by
                    // mob category. Name matching ignores case.
                    shouldTarget = !turret.isPlayerInWhitelist(player.getName().getString());
                }
            } else if (turret.isTargetHostile() && TargetingUtil.isHostile(entity)) {
                shouldTarget = true;
            } else if (turret.isTargetNeutral() && isNeutral(entity)) {
                shouldTarget = true;
            }

            if (shouldTarget) {
                // Squared distance keeps the order without a square root; on a tie the entity
                // found first is kept.
                double dist = entity.distanceToSqr(turretPos);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = entity;
                }
            }
        }

        return nearest;
    }

    /**
     * Check if an entity is neutral by its mob category
     * (creatures, ambient, water ambient, axolotls, underground water creatures)
     */
    private static boolean isNeutral(LivingEntity entity) {
        net.minecraft.world.entity.MobCategory category = entity.getType().getCategory();
        return category == net.minecraft.world.entity.MobCategory.CREATURE ||
               category == net.minecraft.world.entity.MobCategory.AMBIENT ||
               category == net.minecraft.world.entity.MobCategory.WATER_AMBIENT ||
               category == net.minecraft.world.entity.MobCategory.AXOLOTLS ||
               category == net.minecraft.world.entity.MobCategory.UNDERGROUND_WATER_CREATURE;
    }

    /**
     * Cycle through attack modes (0-3)
     */
    public void cycleAttackMode() {
        // Default is 1. Only mode 0 changes behaviour in this class; modes 1 to 3 act alike.
        this.attackMode = (this.attackMode + 1) % 4;
    }

    /**
     * Get current attack mode
     */
    public int getAttackMode() {
        return this.attackMode;
    }

    private void rotateTowards(LivingEntity target) {
        // Calculate direction to target
        net.minecraft.world.phys.Vec3 startPos = net.minecraft.world.phys.Vec3.atCenterOf(this.worldPosition)
                .add(0, 0.5, 0);
        net.minecraft.world.phys.Vec3 targetPos = target.getBoundingBox().getCenter();
        net.minecraft.world.phys.Vec3 direction = targetPos.subtract(startPos).normalize();

        // Calculate target rotation angles
        float targetYaw = (float) Math.atan2(direction.x, -direction.z);
        // Yaw 0 points along -Z and grows toward +X; pitch is negative for targets above. A target
        // due east gives yaw PI/2, matching the direction vector built in
        // dealDamageToEntitiesInLaser.
        float horizontalDistance = (float) Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        float targetPitch = (float) -Math.atan2(direction.y, horizontalDistance);

        // Smoothly rotate towards target
        this.rotationYaw = rotateTowardsAngle(this.rotationYaw, targetYaw, ROTATION_SPEED);
        this.rotationPitch = rotateTowardsAngle(this.rotationPitch, targetPitch, ROTATION_SPEED);
    }

    /**
     * Takes the shorter way round. Example: current 3.0, target -3.0 gives diff -6.0, wrapped to
     * about 0.28, so the result is 3.1 instead of swinging back through zero. The stored angle is
     * not wrapped and can briefly lie outside [-PI, PI].
     */
    private float rotateTowardsAngle(float current, float target, float maxStep) {
        // Normalize the difference to [-PI, PI]
        float diff = target - current;
        while (diff > Math.PI) diff -= (float) (2 * Math.PI);
        while (diff < -Math.PI) diff += (float) (2 * Math.PI);

        // If close enough, snap to target
        if (Math.abs(diff) < maxStep) {
            // Within one step (0.1 rad, about 5.7 degrees) the angle snaps exactly, so it never
            // oscillates around the target.
            return target;
        }

        // Rotate towards target
        return current + Math.signum(diff) * maxStep;
    }

    private void shoot(Level level) {
        // Play laser sound
        level.playSound(
                null,
                worldPosition,
                ModSounds.LASER_FIRE.get(),
                SoundSource.BLOCKS,
                1.0f,
                1.0f
        );
    }

    private void dealDamageToEntitiesInLaser(Level level) {
        net.minecraft.world.phys.Vec3 startPos = net.minecraft.world.phys.Vec3.atCenterOf(this.worldPosition)
                .add(0, 0.5, 0);

        // Calculate end position based on rotation
        net.minecraft.world.phys.Vec3 direction = new net.minecraft.world.phys.Vec3(
                Math.sin(rotationYaw) * Math.cos(rotationPitch),
                -Math.sin(rotationPitch),
                -Math.cos(rotationYaw) * Math.cos(rotationPitch)
        ).normalize();

        // The end point is exactly RANGE blocks along the facing. The box below is inflated by 1.5
        // so entities near the segment are not dropped before the exact distance test.
        net.minecraft.world.phys.Vec3 endPos = startPos.add(direction.scale(RANGE));

        // Get all entities in the line (expand the box along the laser path)
        AABB laserBox = new AABB(
                Math.min(startPos.x, endPos.x),
                Math.min(startPos.y, endPos.y),
                Math.min(startPos.z, endPos.z),
                Math.max(startPos.x, endPos.x),
                Math.max(startPos.y, endPos.y),
                Math.max(startPos.z, endPos.z)
        ).inflate(1.5);

        // Convert owner UUID to player object for proper killer attribution
        ServerPlayer attributedPlayer = null;
        if (ownerUUID != null && level.getServer() != null) {
            // With the owner unset or offline this stays null, and the damage then carries no
            // player attacker.
            attributedPlayer = level.getServer().getPlayerList().getPlayer(ownerUUID);
        }

        // Every living entity near the segment that is not whitelisted is hit, whatever the
        // hostile, neutral and player flags say; those flags only choose what the turret aims at.
        for (var entity : level.getEntities((Entity) null, laserBox)) {
            if (entity instanceof LivingEntity livingEntity && livingEntity.isAlive()
                    && !(livingEntity instanceof Player player && isPlayerInWhitelist(player.getName().getString()))) {
                // Check if entity is actually in the direct line (raycasting approximation)
                net.minecraft.world.phys.Vec3 entityCenter = livingEntity.position().add(0, livingEntity.getBbHeight() / 2.0, 0);
                net.minecraft.world.phys.Vec3 toEntity = entityCenter.subtract(startPos);
                double projection = toEntity.dot(direction);

                // Clamp the projection to the laser segment
                projection = Math.max(0.0, Math.min(RANGE, projection));

                // Calculate closest point on line
                net.minecraft.world.phys.Vec3 closestPoint = startPos.add(direction.scale(projection));
                double distance = entityCenter.distanceTo(closestPoint);

                // If close enough to the line, deal damage
                if (distance < livingEntity.getBbWidth() / 2.0 + 0.5) {
                    // Use owner as attacker to make them the killer if it's a player
                    DamageSource damageSource = ModDamageSources.laser(level, null, attributedPlayer);
                    livingEntity.hurt(damageSource, DAMAGE);
                }
            }
        }
    }

    /**
     * Render laser beam (intentionally empty)
     */
    public void renderLaserBeam(Level level) {
    }

    // Getters
    public float getRotationYaw() {
        return rotationYaw;
    }

    public float getRotationPitch() {
        return rotationPitch;
    }

    public void setRotation(float yaw, float pitch) {
        this.rotationYaw = yaw;
        this.rotationPitch = pitch;
    }

    @Override
    public void loadAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0.
        this.rotationYaw = tag.getFloat("rotationYaw");
        this.rotationPitch = tag.getFloat("rotationPitch");
        if (tag.contains("attackMode")) {
            // Tags without the key keep the default mode 1; the loaded value is not range-checked.
            this.attackMode = tag.getInt("attackMode");
        }

        // Load configuration
        loadConfigFromNBT(tag);
    }

    @Override
    public void saveAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("rotationYaw", this.rotationYaw);
        tag.putFloat("rotationPitch", this.rotationPitch);
        tag.putInt("attackMode", this.attackMode);

        // Save configuration
        saveConfigToNBT(tag);
    }

    // ========== TurretConfig Implementation ==========

    @Override
    public UUID getOwner() {
        return ownerUUID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    @Override
    public void setOwner(UUID owner) {
        this.ownerUUID = owner;
    }

    public void setOwnerName(String name) {
        this.ownerName = name;
    }

    @Override
    public List<String> getPlayerWhitelist() {
        // Returns the live list, so a caller's changes affect the turret directly.
        return playerWhitelist;
    }

    @Override
    public boolean isPlayerInWhitelist(String playerName) {
        // Owner by name
        if (ownerName != null && ownerName.equalsIgnoreCase(playerName)) {
            return true;
        }

        // Whitelist
        for (String whitelisted : playerWhitelist) {
            if (whitelisted.equalsIgnoreCase(playerName)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void addPlayerToWhitelist(String playerName) {
        // The duplicate check is case-sensitive while matching and removal ignore case, so "Name"
        // and "name" can both be stored and one removal drops both.
        if (!playerWhitelist.contains(playerName)) {
            playerWhitelist.add(playerName);
        }
    }

    @Override
    public void removePlayerFromWhitelist(String playerName) {
        // Don't remove owner from whitelist
        if (ownerName != null && ownerName.equalsIgnoreCase(playerName)) {
            // Only list entries matching the owner's name are protected; the owner is exempt from
            // targeting by name regardless of the list.
            return;
        }
        playerWhitelist.removeIf(name -> name.equalsIgnoreCase(playerName));
    }

    @Override
    public boolean isTargetHostile() {
        return targetHostile;
    }

    @Override
    public void setTargetHostile(boolean target) {
        this.targetHostile = target;
    }

    @Override
    public boolean isTargetNeutral() {
        return targetNeutral;
    }

    @Override
    public void setTargetNeutral(boolean target) {
        this.targetNeutral = target;
    }

    @Override
    public boolean isTargetPlayers() {
        return targetPlayers;
    }

    @Override
    public void setTargetPlayers(boolean target) {
        this.targetPlayers = target;
    }

    @Override
    public void saveConfigToNBT(CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        if (ownerName != null) {
            tag.putString("OwnerName", ownerName);
        }

        // Whitelist (players only)
        ListTag playerWhitelistTag = new ListTag();
        for (String playerName : playerWhitelist) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putString("Name", playerName);
            playerWhitelistTag.add(playerTag);
        }
        tag.put("PlayerWhitelist", playerWhitelistTag);

        tag.putBoolean("TargetHostile", targetHostile);
        tag.putBoolean("TargetNeutral", targetNeutral);
        tag.putBoolean("TargetPlayers", targetPlayers);
    }

    @Override
    public void loadConfigFromNBT(CompoundTag tag) {
        // Owner and OwnerName are only overwritten when present; a packet that omits them keeps
        // the current owner.
        if (tag.contains("Owner")) {
            ownerUUID = tag.getUUID("Owner");
        }
        if (tag.contains("OwnerName")) {
            ownerName = tag.getString("OwnerName");
        }

        // Whitelist (players only)
        playerWhitelist.clear();
        if (tag.contains("PlayerWhitelist")) {
            ListTag playerWhitelistTag = tag.getList("PlayerWhitelist", Tag.TAG_COMPOUND);
            for (int i = 0; i < playerWhitelistTag.size(); i++) {
                CompoundTag playerTag = playerWhitelistTag.getCompound(i);
                playerWhitelist.add(playerTag.getString("Name"));
            }
        }

        // A missing key reads as false, so a tag without TargetHostile turns hostile targeting off
        // even though the field starts true.
        targetHostile = tag.getBoolean("TargetHostile");
        targetNeutral = tag.getBoolean("TargetNeutral");
        targetPlayers = tag.getBoolean("TargetPlayers");
    }

    @Override
    public CompoundTag getConfigAsNBT() {
        CompoundTag config = new CompoundTag();
        saveConfigToNBT(config);
        return config;
    }

    @Override
    public void loadConfigFromPacket(CompoundTag configData) {
        loadConfigFromNBT(configData);
    }
}
