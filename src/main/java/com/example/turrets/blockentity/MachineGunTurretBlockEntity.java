/*
 * Runs a machine-gun turret block. On the server, each tick picks the nearest visible living
 * entity allowed by the attack mode and turns yaw and pitch toward it by a bounded step. When the
 * cooldown has run out it spawns a bullet, and every tick with a target it sends the angles and a
 * firing flag to all players in a TurretRotationPacket. On the client the tick only counts
 * clientLaserTicks down to zero. Owner, owner name, whitelist and three target flags form a config
 * block: saveConfigToNBT and loadConfigFromNBT write and read it, and world saving, getConfigAsNBT
 * and loadConfigFromPacket all reuse them.
 */
package com.example.turrets.blockentity;

import com.example.turrets.client.registry.ModBlockEntities;
import com.example.turrets.network.TurretRotationPacket;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public class MachineGunTurretBlockEntity extends BlockEntity implements TurretConfig {
    /**
     * Angles are radians, from Math.atan2 in rotateTowards and fed to sin/cos in shoot; yaw 0
     * faces negative Z.
     */
    private float rotationYaw = 0;
    /**
     * Positive pitch aims downward, because rotateTowards negates the atan2 of the vertical
     * component.
     */
    private float rotationPitch = 0;
    /**
     * Decremented every tick on both sides with no floor, so it sinks below zero while idle; any
     * value at or below zero lets a newly found target be shot at once.
     */
    private int shootCooldown = 0;
    
    public int clientLaserTicks = 0; 
    public Vec3 clientTargetPos = null;

    /**
     * A shot sets the cooldown to 3, and the next three ticks bring it to 2, 1, 0, so a held
     * target is shot every third tick.
     */
    private final int SHOOT_DELAY = 3;
    private final float RANGE = 24.0F;
    private final float DAMAGE = 4.0F;
    /**
     * Largest turn per tick on each axis, in radians; a half-turn of pi takes about 21 ticks.
     */
    private final float ROTATION_SPEED = 0.15F;
    
    /**
     * 0 means no target is ever chosen, 1 uses TargetingUtil.isHostile, 2 uses isNeutral, 3
     * accepts any living entity. Players are decided separately by targetPlayers and the
     * whitelist.
     */
    private int attackMode = 1;
    
    // 配置数据
    private UUID ownerUUID = null;
    private String ownerName = null;
    /**
     * Matched case-insensitively in isPlayerInWhitelist; the owner name passes even when it is not
     * in this list.
     */
    private List<String> playerWhitelist = new ArrayList<>(); // 玩家名白名单
    private boolean targetHostile = true;
    private boolean targetNeutral = false;
    private boolean targetPlayers = false;

    public MachineGunTurretBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MACHINE_GUN_TURRET.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, MachineGunTurretBlockEntity blockEntity) {
        blockEntity.shootCooldown--;
        
        if (level.isClientSide) {
            if (blockEntity.clientLaserTicks > 0) {
                blockEntity.clientLaserTicks--;
            }
        }
        
        if (!level.isClientSide) {
            // Target search runs only on the server; the client copy learns angles through the
            // broadcast packets.
            LivingEntity target = findTargetByMode(level, pos, blockEntity.RANGE, blockEntity.attackMode, blockEntity);
            if (target != null) {
                blockEntity.rotateTowards(target);
                
                // Tells receivers whether this very tick spawned a bullet.
                boolean isShooting = false; 
                
                if (blockEntity.shootCooldown <= 0) {
                    blockEntity.shoot(level, target);
                    blockEntity.shootCooldown = blockEntity.SHOOT_DELAY;
                    isShooting = true; 
                }
                
                // Sent every tick a target is held, to every connected player regardless of
                // distance.
                PacketDistributor.sendToAllPlayers(new TurretRotationPacket(pos, blockEntity.rotationYaw, blockEntity.rotationPitch, isShooting));
            } else {
                // In mode 0 findTargetByMode always returns null, so this keeps broadcasting the
                // frozen angles with the flag false; modes 1 to 3 without a target send nothing.
                if (blockEntity.attackMode == 0) {
                    PacketDistributor.sendToAllPlayers(new TurretRotationPacket(pos, blockEntity.rotationYaw, blockEntity.rotationPitch, false));
                }
            }
        }
    }
    
    /**
     * Scans a box reaching range blocks past the block on each axis (49 blocks wide for range 24,
     * so corners lie beyond 24). It filters by mode, overrides the choice for players, drops
     * entities with a blocked sight line, and keeps the one with the smallest squared distance.
     */
    private static LivingEntity findTargetByMode(Level level, BlockPos pos, float range, int mode, MachineGunTurretBlockEntity turret) {
        if (mode == 0) return null;
        
        List<LivingEntity> entities = level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(pos).inflate(range)
        );

        LivingEntity nearest = null;
        double nearestDist = Double.MAX_VALUE;
        // Half a block above the block centre, i.e. the top face.
        Vec3 turretPos = Vec3.atCenterOf(pos).add(0, 0.5, 0);

        for (LivingEntity entity : entities) {
            if (entity == null || !entity.isAlive()) {
                continue;
            }

            boolean shouldTarget = false;
            // A mode outside 0 to 3, such as one loaded from a tag, leaves shouldTarget false for
            // every non-player.
            switch (mode) {
                case 1: 
                    shouldTarget = TargetingUtil.isHostile(entity);
                    break;
                case 2: // Neutral
                    shouldTarget = isNeutral(entity);
                    break;
                case 3: // All
                    shouldTarget = true;
                    break;
            }
            // For players this replaces the mode result: with targetPlayers on, a non-whitelisted
            // player is targeted even in mode 1, and with it off no player is targeted even in
            // mode 3.
            if (entity instanceof Player player) {
                shouldTarget = turret.isTargetPlayers() && !turret.isPlayerInWhitelist(player.getName().getString());
            }

            if (shouldTarget) {
                // The sight line starts one block above the block centre and ends at the centre of
                // the entity's bounding box.
                Vec3 turretEyePos = new Vec3(turretPos.x, turretPos.y + 0.5, turretPos.z);
                Vec3 entityPos = entity.getBoundingBox().getCenter();
                
                // 视线检测
                boolean hasClearSight = true;
                Vec3 direction = entityPos.subtract(turretEyePos).normalize();
                double distance = turretEyePos.distanceTo(entityPos);
                double step = 0.5; // 检测间隔
                
                // Samples every half block; a target 3 blocks away gets checks at 0.5, 1.0, 1.5,
                // 2.0 and 2.5. Any non-air block blocks sight, water and glass included, and thin
                // edges between samples can be missed.
                for (double d = step; d < distance; d += step) {
                    Vec3 checkPos = turretEyePos.add(direction.scale(d));
                    BlockPos checkBlock = BlockPos.containing(checkPos);
                    if (!level.getBlockState(checkBlock).isAir()) {
                        hasClearSight = false;
                        break;
                    }
                }
                
                if (hasClearSight) {
                    // Ranking uses squared distance from turretPos, not from the sight-line start.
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
     * Judged by MobCategory alone: CREATURE, AMBIENT, WATER_AMBIENT, AXOLOTLS and
     * UNDERGROUND_WATER_CREATURE count, while MONSTER, WATER_CREATURE and MISC do not.
     */
    private static boolean isNeutral(LivingEntity entity) {
        // 中立生物：通常不攻击但可被攻击的生物
        net.minecraft.world.entity.MobCategory cat = entity.getType().getCategory();
        return cat == net.minecraft.world.entity.MobCategory.CREATURE ||
               cat == net.minecraft.world.entity.MobCategory.AMBIENT ||
               cat == net.minecraft.world.entity.MobCategory.WATER_AMBIENT ||
               cat == net.minecraft.world.entity.MobCategory.AXOLOTLS ||
               cat == net.minecraft.world.entity.MobCategory.UNDERGROUND_WATER_CREATURE;
    }
    
    public void cycleAttackMode() {
        // Order is 0, 1, 2, 3, 0; from the default 1, three calls reach 0.
        attackMode = (attackMode + 1) % 4;
    }
    
    public int getAttackMode() {
        return attackMode;
    }

    private void rotateTowards(LivingEntity target) {
        Vec3 startPos = Vec3.atCenterOf(worldPosition).add(0, 0.5, 0);
        Vec3 targetPos = target.getBoundingBox().getCenter();
        Vec3 direction = targetPos.subtract(startPos).normalize();

        // atan2(x, -z) gives 0 for a target toward negative Z and pi/2 toward positive X, matching
        // the sin and -cos parts used in shoot.
        float targetYaw = (float) (Math.atan2(direction.x, -direction.z));
        float horizontalDistance = (float) Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        // A target above gives a negative pitch: with direction y 0.6 and horizontal 0.8 the pitch
        // is about -0.6435, which shoot turns back into velY = 0.6 * 4 = 2.4.
        float targetPitch = (float) -Math.atan2(direction.y, horizontalDistance);

        rotationYaw = rotateTowardsAngle(rotationYaw, targetYaw, ROTATION_SPEED);
        rotationPitch = rotateTowardsAngle(rotationPitch, targetPitch, ROTATION_SPEED);
    }

    /**
     * Wraps the difference into [-pi, pi] so the turn takes the short way: current 3.0 and target
     * -3.0 give raw -6.0, wrapped to about 0.283, so it steps to 3.15. The result is not itself
     * wrapped, but later differences are.
     */
    private float rotateTowardsAngle(float current, float target, float maxStep) {
        float diff = target - current;
        
        while (diff > Math.PI) diff -= 2 * Math.PI;
        while (diff < -Math.PI) diff += 2 * Math.PI;

        // Snapping within one step stops the angle from stepping back and forth across the target.
        if (Math.abs(diff) < maxStep) {
            return target;
        }

        return current + Math.signum(diff) * maxStep;
    }

    /**
     * Plays the fire sound, then spawns a bullet 0.9375 blocks from the block centre along the
     * aim, moving 4 blocks per tick in the same direction.
     */
    private void shoot(Level level, LivingEntity target) {
            level.playSound(null, worldPosition, com.example.turrets.client.registry.ModSounds.LASER_FIRE.get(), SoundSource.BLOCKS, 0.8f, 1.2f);

            Vec3 turretCenter = Vec3.atCenterOf(worldPosition);

            double baseHeight = 0.0D;
            double barrelLength = 0.9375D; // 距离中心的水平偏移量

            // 计算枪口坐标
            double offsetX = Math.sin(rotationYaw) * Math.cos(rotationPitch) * barrelLength;
            double offsetZ = -Math.cos(rotationYaw) * Math.cos(rotationPitch) * barrelLength;
            double offsetY = -Math.sin(rotationPitch) * barrelLength + baseHeight;

            // 算世界坐标
            Vec3 startPos = turretCenter.add(offsetX, offsetY, offsetZ);
            
            // 创建子弹
            com.example.turrets.entity.BulletProjectile bullet =
                    new com.example.turrets.entity.BulletProjectile(level, startPos.x, startPos.y, startPos.z);
            bullet.setDamage(DAMAGE);

            // 设置发射者为炮塔拥有者
           if (ownerUUID != null && level.getServer() != null) {
               net.minecraft.server.level.ServerPlayer ownerPlayer = level.getServer().getPlayerList().getPlayer(ownerUUID);
               if (ownerPlayer != null) {
                   bullet.setOwner(ownerPlayer);
               }
           }
            
            // 子弹速度
            double speed = 4.0D;
            double velX = Math.sin(rotationYaw) * Math.cos(rotationPitch) * speed;
            double velY = -Math.sin(rotationPitch) * speed;
            double velZ = -Math.cos(rotationYaw) * Math.cos(rotationPitch) * speed;
            
            bullet.setDeltaMovement(velX, velY, velZ);
            level.addFreshEntity(bullet);
        }

    public float getRotationYaw() {
        return rotationYaw;
    }

    public float getRotationPitch() {
        return rotationPitch;
    }

    /**
     * Replaces both angles directly, with none of the per-tick turn limit.
     */
    public void setRotation(float yaw, float pitch) {
        this.rotationYaw = yaw;
        this.rotationPitch = pitch;
    }

        @Override
        public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0, while attackMode keeps its default 1 when the key is absent.
        rotationYaw = tag.getFloat("rotationYaw");
        rotationPitch = tag.getFloat("rotationPitch");
        if (tag.contains("attackMode")) {
            attackMode = tag.getInt("attackMode");
        }
        loadConfigFromNBT(tag);
    }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("rotationYaw", rotationYaw);
        tag.putFloat("rotationPitch", rotationPitch);
        tag.putInt("attackMode", attackMode);
        // Config keys go at the top level of the same tag, so they share one key space with
        // rotationYaw and the others.
        saveConfigToNBT(tag);
    }
    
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
        // Returns the field itself, so changes made by the caller change this turret's whitelist.
        return playerWhitelist;
    }
    
    @Override
    public boolean isPlayerInWhitelist(String playerName) {
        if (ownerName != null && ownerName.equalsIgnoreCase(playerName)) {
            return true;
        }
        for (String name : playerWhitelist) {
            if (name.equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void addPlayerToWhitelist(String playerName) {
        // The duplicate check is case-sensitive, so "Steve" and "steve" can both be stored.
        if (!playerWhitelist.contains(playerName)) {
            playerWhitelist.add(playerName);
        }
    }
    
    @Override
    public void removePlayerFromWhitelist(String playerName) {
        // The owner name cannot be removed; otherwise every entry equal to the name, ignoring
        // case, is dropped.
        if (ownerName != null && ownerName.equalsIgnoreCase(playerName)) {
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
        // A null owner or name writes no key rather than an empty value.
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
        if (ownerName != null) {
            tag.putString("OwnerName", ownerName);
        }
        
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
        // Owner fields are only overwritten when present, so a tag without them keeps the current
        // owner. The whitelist and flags are always reset, and a missing flag reads as false,
        // including targetHostile.
        if (tag.contains("Owner")) {
            ownerUUID = tag.getUUID("Owner");
        }
        if (tag.contains("OwnerName")) {
            ownerName = tag.getString("OwnerName");
        }
        
        playerWhitelist.clear();
        if (tag.contains("PlayerWhitelist")) {
            ListTag playerWhitelistTag = tag.getList("PlayerWhitelist", Tag.TAG_COMPOUND);
            for (int i = 0; i < playerWhitelistTag.size(); i++) {
                CompoundTag playerTag = playerWhitelistTag.getCompound(i);
                playerWhitelist.add(playerTag.getString("Name"));
            }
        }
        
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
