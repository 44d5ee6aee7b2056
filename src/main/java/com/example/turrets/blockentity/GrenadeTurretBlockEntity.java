/*
 * Runs a turret block that aims at living entities and fires grenade projectiles at them, and
 * holds the owner, whitelist and targeting settings that steer it. On the server, each tick picks
 * the nearest entity allowed by the three target flags that has an unbroken line of air to it,
 * turns yaw and pitch a fixed step toward it, and fires once the cooldown has run out. Every
 * server tick also broadcasts the current angles and a fired flag to all players. On the client,
 * tick only counts down the cooldown and the laser timer. The same fields are written to and read
 * from NBT, both for block saves and for configuration packets.
 */
package com.example.turrets.blockentity;

import com.example.turrets.client.registry.ModBlockEntities;
import com.example.turrets.client.registry.ModSounds;
import com.example.turrets.entity.GrenadeProjectile;
import com.example.turrets.util.TargetingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GrenadeTurretBlockEntity extends BlockEntity implements TurretConfig {

    /**
     * Angles are in radians, as produced by atan2 in rotateTowards; they are saved to NBT and sent
     * in every rotation packet.
     */
    private float rotationYaw = 0.0f;
    private float rotationPitch = 0.0f;
    /**
     * Decremented on both sides each tick and left to go negative while idle, so starting at 0
     * means the first target seen is fired on at once.
     */
    private int shootCooldown = 0;

    // client side animate
    public int clientLaserTicks = 0;
    public Vec3 clientTargetPos = null;

    private final int SHOOT_DELAY = 40; // 2 seconds
    /**
     * Used as an inflate amount on the turret's block box, so the search area is a cube about 129
     * blocks on a side rather than a sphere.
     */
    private final float RANGE = 64.0f;
    private final float DAMAGE = 25.0f;
    private final float EXPLOSION_RADIUS = 4.0f;
    /**
     * Radians per tick for each axis; a half turn of PI takes about 40 ticks at 0.08.
     */
    private final float ROTATION_SPEED = 0.08f; // Controls how fast the turret rotates (higher = faster)

    /**
     * Kept in the range 0 to 3 by cycleAttackMode and saved to NBT; in findTargetByMode 0 targets
     * nothing, 1 hostiles, 2 neutrals and 3 every non-player.
     */
    private int attackMode = 1;

    private UUID ownerUUID = null;
    private String ownerName = null;
    /**
     * Names are matched case-insensitively when checking and removing, but added with a
     * case-sensitive duplicate check.
     */
    private List<String> playerWhitelist = new ArrayList<>();

    // 攻击目标配置
    private boolean targetHostile = true;
    private boolean targetNeutral = false;
    private boolean targetPlayers = false;

    public GrenadeTurretBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GRENADE_TURRET.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, GrenadeTurretBlockEntity blockEntity) {
        // Runs before the side check, so the client copy counts down too.
        blockEntity.shootCooldown--;

        if (level.isClientSide) {
            if (blockEntity.clientLaserTicks > 0) {
                blockEntity.clientLaserTicks--;
            }
            return;
        }

        LivingEntity target = findTargetByConfig(level, pos, blockEntity.RANGE, blockEntity);
        // Both branches send a packet, so clients get the angles every server tick even with no
        // target; the flag is true only on the tick a grenade was actually fired.
        if (target != null) {
            blockEntity.rotateTowards(target);
            
            // 尝试发射并跟踪是否实际发射了
            boolean isShooting = false;
            // After a shot the cooldown is reset to 40, giving at most one grenade every 40 ticks
            // per turret.
            if (blockEntity.shootCooldown <= 0) {
                blockEntity.shoot(level, target);
                blockEntity.shootCooldown = blockEntity.SHOOT_DELAY;
                isShooting = true; // 实际执行了发射操作
            }
            
            // 同步旋转和状态到所有客户端（每tick都发送确保动画更新）
            net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(
                new com.example.turrets.network.TurretRotationPacket(pos, blockEntity.rotationYaw, blockEntity.rotationPitch, isShooting)
            );
        } else {
            // 没有目标时发送不发射的状态
            net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(
                new com.example.turrets.network.TurretRotationPacket(pos, blockEntity.rotationYaw, blockEntity.rotationPitch, false)
            );
        }
    }

    /**
     * Mode-based version of the target search: picks the nearest non-player in sight that matches
     * the numbered mode, and returns null at once for mode 0.
     */
    private static LivingEntity findTargetByMode(Level level, BlockPos pos, float range, int mode) {
        if (mode == 0) return null;
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(range));
        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        // Block centre plus 0.5 is the top face of the turret block; line-of-sight rays start a
        // further 0.5 above that.
        Vec3 turretPos = Vec3.atCenterOf(pos).add(0, 0.5, 0);
        for (LivingEntity entity : entities) {
            if (entity == null || !entity.isAlive()) continue;
            // Players are never chosen in this search, whatever the mode.
            if (entity instanceof Player) continue;
            boolean shouldTarget = false;
            switch (mode) {
                case 1:
                    shouldTarget = TargetingUtil.isHostile(entity);
                    break;
                case 2:
                    shouldTarget = isNeutral(entity);
                    break;
                case 3:
                    shouldTarget = true;
                    break;
            }
            if (shouldTarget) {
                // 视线检测 - 从炮台炮管位置发射射线
                Vec3 turretEyePos = new Vec3(turretPos.x, turretPos.y + 0.5, turretPos.z);
                Vec3 entityPos = entity.getBoundingBox().getCenter();
                
                // 简化的视线检测 - 使用射线步进
                boolean hasClearSight = true;
                // Aims at the centre of the entity's bounding box rather than its feet.
                Vec3 direction = entityPos.subtract(turretEyePos).normalize();
                double distance = turretEyePos.distanceTo(entityPos);
                
                // Samples the ray every 0.5 blocks, starting 0.5 from the eye; for a distance of
                // 3.2 it checks d = 0.5 to 3.0, six points. Any non-air block on a sample, solid
                // or not, blocks the sight.
                for (double d = 0.5; d < distance; d += 0.5) {
                    Vec3 checkPos = turretEyePos.add(direction.scale(d));
                    BlockPos checkBlock = BlockPos.containing(checkPos);
                    if (!level.getBlockState(checkBlock).isAir()) {
                        hasClearSight = false;
                        break;
                    }
                }
                
                if (hasClearSight) {
                    // Ranking uses squared distance from the top of the block, not from the ray
                    // start, which avoids a square root and keeps the same order.
                    double dist = entity.distanceToSqr(turretPos);
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearest = entity;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Same nearest-visible-entity search as findTargetByMode, but the allowed kinds come from this
     * turret's flags and players are filtered through the whitelist.
     */
    private static LivingEntity findTargetByConfig(Level level, BlockPos pos, float range, GrenadeTurretBlockEntity turret) {
        List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class, new AABB(pos).inflate(range));
        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        Vec3 turretPos = Vec3.atCenterOf(pos).add(0, 0.5, 0);
        
        for (LivingEntity entity : entities) {
            if (entity == null || !entity.isAlive()) continue;
            
            boolean shouldTarget = false;
            
            // A player is a candidate only when player targeting is on and their display name is
            // neither the owner's nor on the whitelist.
            if (entity instanceof Player player) {
                if (turret.isTargetPlayers()) {
                    String playerName = player.getName().getString();
                    if (!turret.isPlayerInWhitelist(playerName)) {
                        shouldTarget = true;
                    }
                }
            } else {
                // Hostile is tested first; a mob that is not hostile can still qualify through the
                // neutral flag.
                if (turret.isTargetHostile() && TargetingUtil.isHostile(entity)) {
                    shouldTarget = true;
                } else if (turret.isTargetNeutral() && isNeutral(entity)) {
                    shouldTarget = true;
                }
            }
            
            if (shouldTarget) {
                Vec3 turretEyePos = new Vec3(turretPos.x, turretPos.y + 0.5, turretPos.z);
                Vec3 entityPos = entity.getBoundingBox().getCenter();
                boolean hasClearSight = true;
                Vec3 direction = entityPos.subtract(turretEyePos).normalize();
                double distance = turretEyePos.distanceTo(entityPos);
                
                for (double d = 0.5; d < distance; d += 0.5) {
                    Vec3 checkPos = turretEyePos.add(direction.scale(d));
                    BlockPos checkBlock = BlockPos.containing(checkPos);
                    if (!level.getBlockState(checkBlock).isAir()) {
                        hasClearSight = false;
                        break;
                    }
                }
                
                if (hasClearSight) {
                    double dist = entity.distanceToSqr(turretPos);
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearest = entity;
                    }
                }
            }
        }
        
        return nearest;
    }

    /**
     * Neutral means one of the five passive mob categories; monsters, misc entities and players
     * fall outside it.
     */
    private static boolean isNeutral(LivingEntity entity) {
        MobCategory cat = entity.getType().getCategory();
        return cat == MobCategory.CREATURE ||
               cat == MobCategory.AMBIENT ||
               cat == MobCategory.WATER_AMBIENT ||
               cat == MobCategory.AXOLOTLS ||
               cat == MobCategory.UNDERGROUND_WATER_CREATURE;
    }

    public void cycleAttackMode() {
        // Wraps 3 back to 0, so repeated calls go 1, 2, 3, 0, 1.
        this.attackMode = (this.attackMode + 1) % 4;
    }

    public int getAttackMode() {
        return this.attackMode;
    }

    private void rotateTowards(LivingEntity target) {
        // 从炮塔基座中心向上偏移
        Vec3 startPos = Vec3.atCenterOf(worldPosition).add(0, 0.5, 0);
        
        // 使用目标的碰撞箱中心点而不是脚部位置
        Vec3 targetPos = target.getBoundingBox().getCenter();
        // Unit vector from the top of the block to the target's box centre.
        Vec3 direction = targetPos.subtract(startPos).normalize();
        
        // 水平旋转（yaw）和垂直旋转（pitch）
        float targetYaw = (float)Math.atan2(direction.x, -direction.z);
        // Yaw of 0 faces negative Z and an entity due east (+X) gives PI/2; horizontal length is
        // the part of the unit vector in the XZ plane.
        float horizontalDistance = (float)Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // Pitch is negated so aiming upward gives a negative angle; a target straight overhead
        // gives -PI/2.
        float targetPitch = (float)-Math.atan2(direction.y, horizontalDistance);

        rotationYaw = rotateTowardsAngle(rotationYaw, targetYaw, ROTATION_SPEED);
        rotationPitch = rotateTowardsAngle(rotationPitch, targetPitch, ROTATION_SPEED);

        // 同步将在 tick 方法中发送数据包
    }

    /**
     * Moves current toward target by at most maxStep along the shorter arc. Example: current 3.0
     * and target -3.0 give a raw diff of -6.0, wrapped to about 0.283, so the result is 3.08,
     * passing PI rather than sweeping back; the stored angle is not wrapped itself.
     */
    private float rotateTowardsAngle(float current, float target, float maxStep) {
        // Wrap the difference into [-PI, PI] to take the shorter way round
        float diff = target - current;
        while (diff > Math.PI) diff -= 2 * Math.PI;
        while (diff < -Math.PI) diff += 2 * Math.PI;
        // Snapping when within one step stops the angle from jittering around the target.
        if (Math.abs(diff) < maxStep) return target;
        return current + Math.signum(diff) * maxStep;
    }

    /**
     * Plays the firing sound, spawns the grenade at the barrel tip taken from the current angles,
     * and launches it along the barrel with a small upward lift that grows with range.
     */
    private void shoot(Level level, LivingEntity target) {
        // 首先播放发射音效
        level.playSound(null, worldPosition, ModSounds.GRENADE_FIRE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        
        // 获取炮塔的中心位置
        Vec3 turretCenter = Vec3.atCenterOf(worldPosition);

        // 基座高度偏移
        double baseHeight = 0.5;

        // 炮管从基座顶部向上和向外延伸
        double barrelLength = 0.75;

        // 计算炮管末端的位置
        double offsetX = Math.sin(rotationYaw) * Math.cos(rotationPitch) * barrelLength;
        // Uses the same angle convention as rotateTowards; at yaw 0 and pitch 0 the tip is 0.75
        // toward negative Z.
        double offsetZ = -Math.cos(rotationYaw) * Math.cos(rotationPitch) * barrelLength;
        // Negative pitch means up, so the sine term is negated; adding 0.5 lifts the muzzle to the
        // top of the block.
        double offsetY = (-Math.sin(rotationPitch) * barrelLength) + baseHeight;

        // Example: yaw 0 and pitch 0 give an offset of (0, 0.5, -0.75) from the block centre.
        Vec3 startPos = turretCenter.add(offsetX, offsetY, offsetZ);

        GrenadeProjectile grenade = new GrenadeProjectile(level, startPos.x, startPos.y, startPos.z);
        grenade.setDamage(DAMAGE);
        grenade.setExplosionRadius(EXPLOSION_RADIUS); // Ensure explosion radius is always set

        // Launch speed in blocks per tick, split across axes by the same sin and cos terms as the
        // muzzle offset.
        double speed = 1.5;
        // 炮塔的静止状态是水平向外发射，所以不需要修改基础的sin/cos计算
        double velX = Math.sin(rotationYaw) * Math.cos(rotationPitch) * speed;
        double velY = -Math.sin(rotationPitch) * speed;
        double velZ = -Math.cos(rotationYaw) * Math.cos(rotationPitch) * speed;

        // 简单的弹道修正
        double distance = turretCenter.distanceTo(target.getBoundingBox().getCenter());
        // Extra upward speed grows with distance from the block centre; a target 20 blocks away
        // adds 0.2.
        velY += distance * 0.01;
        grenade.setDeltaMovement(velX, velY, velZ);
        // The grenade only exists in the world once added here, after its damage, radius and
        // velocity are set.
        level.addFreshEntity(grenade);
    }

    
    // 获取旋转角度
    public float getRotationYaw() {
        return this.rotationYaw;
    }

    public float getRotationPitch() {
        return this.rotationPitch;
    }

    // 设置旋转角度
    public void setRotation(float yaw, float pitch) {
        // Overwrites both angles as given, with no clamping or wrapping.
        this.rotationYaw = yaw;
        this.rotationPitch = pitch;
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, so a tag without angles resets the turret to face negative Z
        // and level.
        this.rotationYaw = tag.getFloat("rotationYaw");
        this.rotationPitch = tag.getFloat("rotationPitch");
        // Only overwritten when present, so a tag without the key keeps the current mode, which
        // starts at 1.
        if (tag.contains("attackMode")) {
            this.attackMode = tag.getInt("attackMode");
        }
        loadConfigFromNBT(tag);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("rotationYaw", this.rotationYaw);
        tag.putFloat("rotationPitch", this.rotationPitch);
        tag.putInt("attackMode", this.attackMode);
        saveConfigToNBT(tag);
    }

    // TurretConfig 接口实现

    @Override
    public UUID getOwner() {
        return this.ownerUUID;
    }

    public String getOwnerName() {
        return this.ownerName;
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
        // Returns the live list, so changes made through it change the turret's whitelist
        // directly.
        return this.playerWhitelist;
    }

    @Override
    public boolean isPlayerInWhitelist(String playerName) {
        // Owner is always in whitelist
        if (this.ownerName != null && this.ownerName.equalsIgnoreCase(playerName)) {
            return true;
        }
        // Check if in whitelist
        return this.playerWhitelist.stream().anyMatch(name -> name.equalsIgnoreCase(playerName));
    }

    @Override
    public void addPlayerToWhitelist(String playerName) {
        // The duplicate check is case-sensitive, so "Alex" and "alex" can both be stored; removal
        // later drops both together.
        if (!this.playerWhitelist.contains(playerName)) {
            this.playerWhitelist.add(playerName);
        }
    }

    @Override
    public void removePlayerFromWhitelist(String playerName) {
        // Don't allow removing owner
        if (this.ownerName != null && this.ownerName.equalsIgnoreCase(playerName)) {
            // The owner name is protected here, but an entry differing from it only in case is
            // also kept, since removeIf is never reached.
            return;
        }
        // Removes every entry equal to the name ignoring case.
        this.playerWhitelist.removeIf(name -> name.equalsIgnoreCase(playerName));
    }

    @Override
    public boolean isTargetHostile() {
        return this.targetHostile;
    }

    @Override
    public void setTargetHostile(boolean target) {
        this.targetHostile = target;
    }

    @Override
    public boolean isTargetNeutral() {
        return this.targetNeutral;
    }

    @Override
    public void setTargetNeutral(boolean target) {
        this.targetNeutral = target;
    }

    @Override
    public boolean isTargetPlayers() {
        return this.targetPlayers;
    }

    @Override
    public void setTargetPlayers(boolean target) {
        this.targetPlayers = target;
    }

    @Override
    public void saveConfigToNBT(CompoundTag tag) {
        // Owner keys are omitted when unset, and loadConfigFromNBT then leaves its current values
        // alone.
        if (this.ownerUUID != null) {
            tag.putUUID("Owner", this.ownerUUID);
        }
        if (this.ownerName != null) {
            tag.putString("OwnerName", this.ownerName);
        }
        
        // Each name is wrapped in its own compound under "Name", the shape loadConfigFromNBT reads
        // back.
        ListTag playerWhitelistTag = new ListTag();
        for (String playerName : this.playerWhitelist) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putString("Name", playerName);
            playerWhitelistTag.add(playerTag);
        }
        tag.put("PlayerWhitelist", playerWhitelistTag);
        
        tag.putBoolean("TargetHostile", this.targetHostile);
        tag.putBoolean("TargetNeutral", this.targetNeutral);
        tag.putBoolean("TargetPlayers", this.targetPlayers);
    }

    @Override
    public void loadConfigFromNBT(CompoundTag tag) {
        // Owner fields are only replaced when present, unlike the whitelist and flags below, which
        // are always reset.
        if (tag.contains("Owner")) {
            this.ownerUUID = tag.getUUID("Owner");
        }
        if (tag.contains("OwnerName")) {
            this.ownerName = tag.getString("OwnerName");
        }
        
        // Cleared first so a loaded list replaces the old one instead of being appended to it.
        this.playerWhitelist.clear();
        if (tag.contains("PlayerWhitelist")) {
            // Reads the list as compounds; a list of another element type reads as empty, leaving
            // the whitelist empty.
            ListTag playerWhitelistTag = tag.getList("PlayerWhitelist", Tag.TAG_COMPOUND);
            for (int i = 0; i < playerWhitelistTag.size(); i++) {
                CompoundTag playerTag = playerWhitelistTag.getCompound(i);
                this.playerWhitelist.add(playerTag.getString("Name"));
            }
        }
        
        // A missing key reads as false, so a tag without these flags turns off hostile targeting
        // too, even though it starts on.
        this.targetHostile = tag.getBoolean("TargetHostile");
        this.targetNeutral = tag.getBoolean("TargetNeutral");
        this.targetPlayers = tag.getBoolean("TargetPlayers");
    }

    @Override
    public CompoundTag getConfigAsNBT() {
        // Packs only the owner, whitelist and flags into a fresh tag, not the angles or attack
        // mode.
        CompoundTag config = new CompoundTag();
        saveConfigToNBT(config);
        return config;
    }

    @Override
    public void loadConfigFromPacket(CompoundTag configData) {
        // Same rules as a block load, so a packet that omits a flag sets it to false.
        loadConfigFromNBT(configData);
    }

}
