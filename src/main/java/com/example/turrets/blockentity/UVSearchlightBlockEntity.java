/*
 * Cleans fungal blocks and entities around a searchlight block. On the server, while
 * CLEANING_ENABLED and Main.SPORE_MOD_LOADED are both true, every 60 ticks it reads every block in
 * a 97-block cube centred on it. It replaces or removes each fungal block with 30% chance, then
 * hurts fungal living entities in a similar box. A block is fungal if it is in one of two "spore"
 * tags, is a "spore" block with certain words in its path, or has an "infested_" path. The tick
 * counter is saved with the block.
 */
package com.example.turrets.blockentity;

import com.example.turrets.Main;
import com.example.turrets.client.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class UVSearchlightBlockEntity extends BlockEntity {

    public UVSearchlightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.UV_SEARCHLIGHT.get(), pos, state);
    }

    // SPORE 模组存在性标志
    private static final boolean SPORE_MOD_LOADED = Main.SPORE_MOD_LOADED;
    
    // 清洗功能是否启用
    private static final boolean CLEANING_ENABLED = true;

    public static void serverTick(Level level, BlockPos pos, BlockState state, UVSearchlightBlockEntity blockEntity) {
        if (!level.isClientSide) {
            // 如果 SPORE 模组存在且清洗功能启用，则进行清洗
            if (CLEANING_ENABLED && SPORE_MOD_LOADED) {
                 // The counter only advances while cleaning is active; 60 ticks is 3 seconds at 20
                 // ticks per second.
                 blockEntity.tickCounter++;
                if (blockEntity.tickCounter >= CLEAN_INTERVAL) {
                    blockEntity.tickCounter = 0;
                    blockEntity.cleanFungalInfection(level, pos);
                }
            }
            // 如果 SPORE 模组不存在，不执行任何清洗逻辑
        }
    }
    
    private int tickCounter = 0;
    private static final int CLEAN_INTERVAL = 60; // 60 ticks 3秒
    /**
     * Block tags looked up by id; if the tags are absent, blockState.is simply matches nothing.
     */
    private static final net.minecraft.tags.TagKey<Block> FUNGAL_BLOCKS = 
        net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK, 
            net.minecraft.resources.ResourceLocation.parse("spore:removable_foliage"));
    private static final net.minecraft.tags.TagKey<Block> FUNGAL_SPECIAL_BLOCKS = 
        net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK, 
            net.minecraft.resources.ResourceLocation.parse("spore:fungal_blocks"));
    
    /**
     * Each block's fungal status and restore target is decided per position, then a random roll
     * picks which fungal blocks are handled this pass. Entity cleaning follows the block scan.
     */
    private void cleanFungalInfection(Level level, BlockPos centerPos) {
        if (level == null) {
            return;
        }
        
        int cleanedCount = 0;
        int fungalFound = 0;
        int range = 48;
        int heightRange = 48;
        
        AABB aabb = new AABB(
            centerPos.getX() - range, centerPos.getY() - heightRange, centerPos.getZ() - range,
            centerPos.getX() + range, centerPos.getY() + heightRange, centerPos.getZ() + range
        );
        
        // 开始遍历方块
        for (BlockPos blockPos : BlockPos.betweenClosed(
            net.minecraft.util.Mth.floor(aabb.minX), net.minecraft.util.Mth.floor(aabb.minY), net.minecraft.util.Mth.floor(aabb.minZ),
            net.minecraft.util.Mth.floor(aabb.maxX), net.minecraft.util.Mth.floor(aabb.maxY), net.minecraft.util.Mth.floor(aabb.maxZ))) {
            
            BlockState blockState = level.getBlockState(blockPos);
            
            // 跳过空气方块
            if (blockState.isAir()) {
                continue;
            }
            
            boolean isFungal = false;
            
            // 使用标签处理可移除真菌植被
            boolean isRemovableFoliage = blockState.is(FUNGAL_BLOCKS);
            
            // 使用标签处理特殊真菌方块
            boolean isFungalSpecial = blockState.is(FUNGAL_SPECIAL_BLOCKS);
            
            // 合并两种类型的真菌方块
            isFungal = isRemovableFoliage || isFungalSpecial;
            
            // 处理其他真菌方块,没有专门标签的真菌相关方块
            net.minecraft.resources.ResourceLocation blockName = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(blockState.getBlock());
            String namespace = blockName.getNamespace();
            String path = blockName.getPath();
            
            // 其他真菌相关方块检测
            if (!isFungal && namespace.equals("spore")) {
                // 检查是否为生物群系方块
                if (path.contains("remains") ||
                    path.contains("biomass") ||
                    path.contains("bile") || 
                    path.contains("membrane")) {
                    isFungal = true;
                }
                // 检查是否为特定的真菌方块
                if (path.equals("fungal_shell") || path.equals("mycelium_block")) {
                    isFungal = true;
                }
            }
            
            // infested_ 逻辑 - 查找并恢复指定的原始方块
            boolean canRestore = false;
            BlockState restoreTo = null;
            
            // "infested_stone" gives "stone", tried first as minecraft:stone.
            // "infested_laboratory_block" becomes "lab_block", tried as minecraft:lab_block and
            // then spore:lab_block.
            if (namespace.equals("spore") && path.startsWith("infested_")) {
                isFungal = true;
                String cleanPath = path.substring("infested_".length());
                
                // 将 laboratory_block 替换为 lab_block
                if (cleanPath.startsWith("laboratory_block")) {
                    // replace changes every occurrence in the path, though only the prefix was
                    // checked.
                    cleanPath = cleanPath.replace("laboratory_block", "lab_block");
                }
                
                // 尝试从多个可能的来源恢复
                BlockState foundRestore = null;
                
                // 依次尝试 minecraft、spore 命名空间和原始路径
                String[] namespacesToTry = {"minecraft", "spore", ""};
                for (String ns : namespacesToTry) {
                    net.minecraft.resources.ResourceLocation tryBlockName;
                    if (ns.isEmpty()) {
                        tryBlockName = net.minecraft.resources.ResourceLocation.parse(cleanPath);
                    } else {
                        tryBlockName = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(ns, cleanPath);
                    }
                    
                    // The block registry returns air for an unknown id, so the AIR check below is
                    // what detects a failed lookup.
                    Block tryBlock = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(tryBlockName);
                    
                    // 验证方块是否存在且不是空气
                    if (tryBlock != null && tryBlock != net.minecraft.world.level.block.Blocks.AIR) {
                        foundRestore = tryBlock.defaultBlockState();
                        break;
                    }
                }
                
                if (foundRestore != null) {
                    canRestore = true;
                    restoreTo = foundRestore;
                }
            }
            
            if (isFungal) {
                fungalFound++;
                // 30% 几率清洗
                if (Math.random() < 0.3) {
                    // 尝试移除或替换方块
                    boolean success = false;
                    
                    if (canRestore && restoreTo != null) {
                        // 可以恢复则替换为原始方块
                        success = level.setBlock(blockPos, restoreTo, Block.UPDATE_ALL);
                    } else {
                        // 没有恢复目标则移除真菌
                        // 首先尝试直接设置为空气
                        boolean removed = level.setBlock(blockPos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        
                        // 如果失败，尝试破坏方块
                        if (!removed) {
                            removed = level.destroyBlock(blockPos, false);
                        }
                        
                        // 如果以上都失败，尝试直接移除
                        if (!removed) {
                            level.removeBlock(blockPos, false);
                            removed = true;
                        }
                        
                        // 验证方块是否真的被移除了
                        BlockState afterState = level.getBlockState(blockPos);
                        success = afterState.isAir() && afterState.getFluidState().isEmpty();
                    }
                    
                    if (success) {
                        cleanedCount++;
                    }
                }
            }
        }
        
        

        
        // 清理实体
        cleanFungalEntities(level, centerPos);
    }
    

    private void cleanFungalEntities(Level level, BlockPos centerPos) {
        if (level == null) {
            return;
        }
        
        int range = 48; 

        // 96 blocks wide from corner coordinates, so one block narrower on each axis than the
        // inclusive block scan.
        AABB searchArea = new AABB(
                centerPos.getX() - range, centerPos.getY() - range, centerPos.getZ() - range,
                centerPos.getX() + range, centerPos.getY() + range, centerPos.getZ() + range
        );

        // 获取区域内的所有活体实体
        List<net.minecraft.world.entity.LivingEntity> entities = level.getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class,
                searchArea
        );

        for (net.minecraft.world.entity.LivingEntity entity : entities) {
            // 检查是否为真菌实体
            if (isFungalEntity(entity)) {
                // 对真菌实体造成严重伤害以消灭它们
                entity.hurt(entity.damageSources().magic(), 30.0F);
            }
        }
    }
    
    /**
     * True for every "spore" entity whose path has neither "scent" nor "tendril". It is also true
     * for an entity from any namespace with poison or wither, players included.
     */
    private boolean isFungalEntity(net.minecraft.world.entity.LivingEntity entity) {
        // 获取实体类型的标识符
        net.minecraft.resources.ResourceLocation entityType = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (entityType != null) {
            String namespace = entityType.getNamespace();
            // 检查是否为 spore 命名空间的实体
            if (namespace.equals("spore")) {
                // 检查 entity path  特殊排除
                String path = entityType.getPath();
                // 排除 scent 和 tendril 实体
                if (path.contains("scent") || path.contains("tendril")) {
                    return false;
                }
                return true;
            }
        }
        
        // 检查实体是否有中毒或凋零效果
        if (entity.hasEffect(net.minecraft.world.effect.MobEffects.POISON) ||
            entity.hasEffect(net.minecraft.world.effect.MobEffects.WITHER)) {
            return true;
        }
        
        return false;
    }

    @Override
    protected void saveAdditional(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Saving the counter lets the 60-tick interval continue after a reload instead of
        // restarting.
        tag.putInt("tickCounter", tickCounter);
    }

    @Override
    protected void loadAdditional(net.minecraft.nbt.CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        tickCounter = tag.getInt("tickCounter");
    }
}
