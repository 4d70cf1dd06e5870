package com.ralrotec.occultae.client;

import com.ralrotec.occultae.block.SpiritMachineBlock;
import com.ralrotec.occultae.block.SpiritMachineBlockEntity;
import com.ralrotec.occultae.spirit.CapturedSpirit;
import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** Desenha dentro da máquina o espírito capturado, girando devagar, ou mais rápido quando ela trabalha. */
public class SpiritMachineRenderer<T extends SpiritMachineBlockEntity>
        implements BlockEntityRenderer<T, SpiritMachineRenderer.State> {

  /** A maior dimensão da entidade ocupa no máximo esse tanto do bloco. */
  private static final float FIT = 0.7F;
  private static final Logger LOGGER = LogUtils.getLogger();

  /** Entidade de mostruário de cada máquina, recriada só quando o espírito muda. */
  private final Map<T, Dummy> dummies = new WeakHashMap<>();
  /** Espíritos em que extract já explodiu. O submit não desenha nada, sem entidade. */
  private final Set<CapturedSpirit> broken = new HashSet<>();

  private record Dummy(CapturedSpirit spirit, Entity entity) {}

  /**
   * O que o submit precisa para desenhar o espírito neste quadro.
   */
  public static final class State extends BlockEntityRenderState {
    /**
     * O que vai ser desenhado dentro da máquina. Vazio, se não tem espírito nela, ou se
     * a conversão deu errada.
     */
    @Nullable
    EntityRenderState entity;
    /**
     * O quanto tem que diminuir a entidade pra caber na caixa.
     */
    float scale = 1F;
    /**
     * O quanto levantar, pra não afundar no chão da máquina.
     */
    float lift;
  }

  public SpiritMachineRenderer(BlockEntityRendererProvider.Context ctx) {
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(T tile, State state, float partialTicks, Vec3 cameraPosition,
                                 @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
    BlockEntityRenderer.super.extractRenderState(tile, state, partialTicks, cameraPosition,
      breakProgress);

    // Cleared first so every early return below leaves submit with nothing to draw.
    state.entity = null;
    CapturedSpirit spirit = tile.spirit();
    Level level = tile.getLevel();
    if (spirit == null || level == null || this.broken.contains(spirit)) {
      return;
    }
    try {
      extract(tile, spirit, level, partialTicks, state);
    } catch (RuntimeException | LinkageError e) {
      // Falhou uma vez: lembra e não tenta mais desenhar esse espírito.
      this.broken.add(spirit);
      // The cached entity may be only partly set up when the exception hit.
      this.dummies.remove(tile);
      state.entity = null;
      LOGGER.error("Máquina de espíritos: não deu para desenhar o espírito {}", spirit.type(), e);
    }
  }

  private void extract(T tile, CapturedSpirit spirit, Level level, float partialTicks, State state) {
    Dummy dummy = this.dummies.get(tile);
    // Rebuilt only when the spirit changes by equals; otherwise the same entity is reused every
    // frame.
    if (dummy == null || !dummy.spirit().equals(spirit)) {
      // Entidade de mostruário, nunca entra no mundo.
      EntityType<?> type = spirit.entityType();
      Entity created = type.create(level, EntitySpawnReason.LOAD);
      // Not cached and not marked broken, so creation is tried again next frame.
      if (created == null) {
        return;
      }
      if (created instanceof SpiritEntity jinn) {
        jinn.getEntityData().set(SpiritEntity.SKIN, spirit.skin());
        // An empty job leaves the entity's own default job.
        if (!spirit.job().isEmpty()) {
          jinn.setJobID(spirit.job());
        }
      }
      dummy = new Dummy(spirit, created);
      this.dummies.put(tile, dummy);
    }
    Entity entity = dummy.entity();

    boolean working = tile.getBlockState().getValue(SpiritMachineBlock.WORKING);
    // Partial ticks smooth the turn between ticks. At 20 ticks a second that is 80 degrees a
    // second while working and 24 while idle. A double keeps the fraction on a long-played world,
    // and the turn is taken modulo 360 before it narrows to a float.
    double time = level.getGameTime() + partialTicks;
    // Trabalhando ele gira mais rápido, ocioso gira devagar.
    float yaw = (float) (time * (working ? 4F : 1.2F) % 360);

    // Keeps tick-driven animation on the world clock, since this entity is never ticked.
    entity.tickCount = (int) level.getGameTime();
    entity.setPos(tile.getBlockPos().getX() + 0.5, tile.getBlockPos().getY() + 0.2, tile.getBlockPos().getZ() + 0.5);
    entity.setYRot(yaw);
    // Old and new rotations are set equal so interpolation lands on exactly this yaw.
    entity.yRotO = yaw;
    if (entity instanceof LivingEntity living) {
      living.yBodyRot = yaw;
      living.yBodyRotO = yaw;
      living.yHeadRot = yaw;
      living.yHeadRotO = yaw;
    }

    // Extrai o estado de desenho da entidade neste quadro.
    EntityRenderState drawn = Minecraft.getInstance().getEntityRenderDispatcher()
      .extractEntity(entity, partialTicks);
    // Sem sombra, sem contorno e com luz total.
    drawn.shadowPieces.clear();
    drawn.outlineColor = 0;
    drawn.lightCoords = 15728880;

    // Reduz as entidades grandes pra caber na máquina; as pequenas ficam no tamanho normal.
    // Ele sobe e desce de leve, mais rápido quando a máquina trabalha.
    EntityType<?> type = entity.getType();
    state.entity = drawn;
    // Example: height 2.0 and width 0.6 give 0.7 / 2.0 = 0.35. A 0.5-tall entity gives 1.4, capped
    // at 1.
    state.scale = Math.min(1F, FIT / Math.max(type.getHeight(), type.getWidth()));
    // Base lift is 0.1875 of a block. The bob is 0.015 and fast while working, 0.03 and slow while
    // idle.
    state.lift = 0.1875F + (float) (working
      ? Math.sin(time / 3F) * 0.015
      : Math.sin(time / 12F) * 0.03);
  }

  @Override
  public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    if (state.entity == null) {
      return;
    }

    pose.pushPose();
    // Translated before scaling, so the lift and centring are not shrunk with the entity.
    pose.translate(0.5, state.lift, 0.5);
    pose.scale(state.scale, state.scale, state.scale);
    // Zero offset because the pose already holds the position.
    Minecraft.getInstance().getEntityRenderDispatcher().submit(state.entity, camera, 0, 0, 0, pose, collector);
    pose.popPose();
  }
}
