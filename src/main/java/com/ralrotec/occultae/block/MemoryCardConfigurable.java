package com.ralrotec.occultae.block;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Máquina configurável pelo cartão de memória do AE2: exporta e importa suas configurações. */
public interface MemoryCardConfigurable
{
    /** Tipo do objeto salvo — só volta para uma máquina do mesmo tipo. */
    String settingsKind();

    /** Escreve, no output da máquina, as configurações a salvar no cartão. */
    void exportSettings(ValueOutput out);

    /** Aplica as configurações do cartão. */
    void importSettings(ValueInput in, Player player);
}
