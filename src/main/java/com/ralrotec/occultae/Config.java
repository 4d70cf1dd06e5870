/*
 * Declares every behaviour setting of the mod on one NeoForge ModConfigSpec builder inside a
 * static initializer and keeps each returned value handle in a public static final field that
 * other code reads at run time. push and pop pairs nest settings into sections (names,
 * spiritMachines, altar, reliquary, warden, infusion, conclave, features), and settings defined
 * between those pairs stay at the top level. The features section is generated from
 * Feature.values(), with one boolean per key. SPEC is built last, after every define, and the
 * class has no instances.
 */
package com.ralrotec.occultae;

import com.ralrotec.occultae.feature.Feature;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Parâmetros de comportamento do mod: nomes canônicos dos espíritos, Câmara Ritual, Invocador,
 * Máquinas de Espíritos, Altar, Zelador, Peitoral, Conclave e a chave de cada feature.
 */
public final class Config {
    /**
     * Mutable builder used only while the static block runs; the order of define, push and pop
     * calls decides each value's path, so moving a define across a push or pop changes its key in
     * the config file.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    // spirit names and Ritual Chamber
    public static final ModConfigSpec.BooleanValue CANONICAL_SPIRIT_NAMES;
    public static final ModConfigSpec.ConfigValue<String> FOLIOT_NAME;
    public static final ModConfigSpec.ConfigValue<String> DJINNI_NAME;
    public static final ModConfigSpec.ConfigValue<String> AFRIT_NAME;
    public static final ModConfigSpec.ConfigValue<String> MARID_NAME;
    public static final ModConfigSpec.IntValue PATTERN_SCAN_INTERVAL;
    public static final ModConfigSpec.DoubleValue CHAMBER_DURATION_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue CHAMBER_POWER_PER_RITUAL;
    public static final ModConfigSpec.IntValue CHAMBER_PARALLEL_BASE;
    public static final ModConfigSpec.BooleanValue CHAMBER_SOUL_GEM_PATTERNS;
    public static final ModConfigSpec.BooleanValue CHAMBER_SPIRIT_FIRE_PATTERNS;
    public static final ModConfigSpec.DoubleValue CHAMBER_SPIRIT_FIRE_POWER;
    // summoner
    public static final ModConfigSpec.DoubleValue SUMMONER_DURATION_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue SUMMONER_POWER_PER_SOUL;
    public static final ModConfigSpec.DoubleValue SUMMONER_POWER_PER_HEALTH;
    public static final ModConfigSpec.DoubleValue SUMMONER_POWER_PER_RITUAL;
    // spirit machines
    public static final ModConfigSpec.IntValue MACHINE_PULL_INTERVAL;
    public static final ModConfigSpec.IntValue MACHINE_PULL_BATCH;
    public static final ModConfigSpec.DoubleValue MACHINE_SPEED_MULTIPLIER;
    public static final ModConfigSpec.IntValue MACHINE_CELERITY_SPEEDUP;
    public static final ModConfigSpec.IntValue MACHINE_EPIPHANY_SPEEDUP;
    public static final ModConfigSpec.IntValue MACHINE_ITEMS_PER_OPERATION;
    public static final ModConfigSpec.IntValue MACHINE_INSTANT_PER_TICK;
    public static final ModConfigSpec.DoubleValue MACHINE_POWER_PER_ITEM;
    // summoner keep-alive
    public static final ModConfigSpec.IntValue SUMMONER_KEEP_RADIUS;
    public static final ModConfigSpec.IntValue SUMMONER_KEEP_INTERVAL;
    // summoner soul
    public static final ModConfigSpec.IntValue SUMMONER_SOUL_TICKS;
    // altar
    public static final ModConfigSpec.BooleanValue ALTAR_CLEAN_STUCK;
    public static final ModConfigSpec.IntValue ALTAR_STUCK_TICKS;
    public static final ModConfigSpec.IntValue ALTAR_RADIUS;
    public static final ModConfigSpec.DoubleValue ALTAR_AMPLIFIER_ENERGY;
    // reliquary
    public static final ModConfigSpec.DoubleValue RELIQUARY_POWER_PER_KILL;
    public static final ModConfigSpec.DoubleValue RELIQUARY_POWER_PER_HEALTH;
    // warden
    public static final ModConfigSpec.IntValue WARDEN_INTERVAL;
    public static final ModConfigSpec.DoubleValue WARDEN_WEAR_THRESHOLD;
    public static final ModConfigSpec.IntValue WARDEN_SPARE_LAMPS;
    /**
     * The wildcard list type matches what defineListAllowEmpty returns for a list of strings.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WARDEN_RANKING;
    // infusion
    public static final ModConfigSpec.IntValue INFUSION_AEGIS_SOULS;
    public static final ModConfigSpec.IntValue INFUSION_AEGIS_COOLDOWN;
    // conclave
    public static final ModConfigSpec.IntValue CONCLAVE_TRIBUTE_INTERVAL;
    public static final ModConfigSpec.IntValue CONCLAVE_MAX_KINGS;
    public static final ModConfigSpec.IntValue CONCLAVE_MAX_LESSER;
    public static final ModConfigSpec.IntValue CONCLAVE_GLASYA_RADIUS;
    public static final ModConfigSpec.IntValue CONCLAVE_ZAGAN_CAPACITY;
    /** Um booleano por {@link com.ralrotec.occultae.feature.Feature}, em {@code features.<chave>}. */
    public static final Map<String, ModConfigSpec.BooleanValue> FEATURES = new LinkedHashMap<>();

    /**
     * Assigned only at the end of the static block, so it holds every value defined above it.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Defined before any push, so its path is the top-level key canonicalSpiritNames.
        CANONICAL_SPIRIT_NAMES = BUILDER
                .comment("Dá a todo livro/lâmpada recém-criado um nome fixo por tipo de espírito,",
                        "para que os itens empilhem e os padrões do AE2 reconheçam o resultado.")
                .define("canonicalSpiritNames", true);
        // The four name values become names.foliot, names.djinni, names.afrit and names.marid; a
        // String default makes each a ConfigValue<String>.
        BUILDER.push("names");
        FOLIOT_NAME = BUILDER.define("foliot", "Aziel");
        DJINNI_NAME = BUILDER.define("djinni", "Orobas");
        AFRIT_NAME = BUILDER.define("afrit", "Hagenti");
        MARID_NAME = BUILDER.define("marid", "Vepar");
        BUILDER.pop();
        // At 20 ticks per second the default of 100 is a scan every 5 seconds, and the allowed
        // range is 1 to 60 seconds.
        PATTERN_SCAN_INTERVAL = BUILDER
                .comment("Ticks entre verificações da Câmara Ritual para atualizar os padrões expostos ao AE2.")
                .defineInRange("patternScanInterval", 100, 20, 1200);
        CHAMBER_DURATION_MULTIPLIER = BUILDER
                .comment("Multiplicador da duração dos rituais dentro da Câmara Ritual (1.0 = mesma duração do Occultism).")
                .defineInRange("chamberDurationMultiplier", 1.0, 0.01, 10.0);
        // Example: with the default 1000 a Marid ritual costs 1000 × 8 = 8000 AE and a Djinni
        // ritual 2000 AE.
        CHAMBER_POWER_PER_RITUAL = BUILDER
                .comment("Câmara Ritual: energia (AE) por ritual, multiplicada pelo espírito (Foliot 1, Djinni 2, Afrit 4,",
                        "Marid 8). O mesmo custo dos rituais do Invocador.")
                .defineInRange("chamberPowerPerRitual", 1000.0, 0.0, 1_000_000.0);
        // With base 2 the limits are 2, 4, 8 and 16 from Foliot to Marid; each tier doubles the
        // previous one.
        CHAMBER_PARALLEL_BASE = BUILDER
                .comment("Câmara Ritual: rituais simultâneos por Câmara no tier Foliot; dobra a cada tier (2 → Foliot 2,",
                        "Djinni 4, Afrit 8, Marid 16). Vale junto com o limite de co-processadores. 0 = só os co-processadores.")
                .defineInRange("chamberParallelBase", 2, 0, 1024);
        CHAMBER_SOUL_GEM_PATTERNS = BUILDER
                .comment("Câmara Ritual: oferece ao AE2 um padrão \"encher Soul Gem\" para cada tipo de alma da rede. Desligado",
                        "(padrão), o terminal não se enche de Soul Gems fabricáveis a cada mob novo colhido pelo Relicário.")
                .define("chamberSoulGemPatterns", false);
        CHAMBER_SPIRIT_FIRE_PATTERNS = BUILDER
                .comment("Câmara Ritual: oferece ao AE2 as receitas de Spirit Fire do Occultism (item jogado no fogo espiritual",
                        "vira outro) como padrões instantâneos, a partir do tier Foliot.")
                .define("chamberSpiritFirePatterns", true);
        CHAMBER_SPIRIT_FIRE_POWER = BUILDER
                .comment("Câmara Ritual: energia (AE) por item queimado no Spirit Fire.")
                .defineInRange("chamberSpiritFirePower", 50.0, 0.0, 1_000_000.0);
        SUMMONER_DURATION_MULTIPLIER = BUILDER
                .comment("Multiplicador da duração das invocações de ritual no Invocador (1.0 = mesma duração do Occultism).")
                .defineInRange("summonerDurationMultiplier", 1.0, 0.01, 10.0);
        // The Java field is named per soul, but the key written to the file is
        // summonerSoulPowerBase. Together with the next value, a cow with 10 max health costs 200
        // + 10 × 10 = 300 AE by default.
        SUMMONER_POWER_PER_SOUL = BUILDER
                .comment("Invocador: parte fixa da energia (AE) para invocar um mob de uma alma (mais summonerPowerPerHealth por vida).")
                .defineInRange("summonerSoulPowerBase", 200.0, 0.0, 1_000_000.0);
        // Example with defaults: a mob with 100 max health costs 200 + 100 × 10 = 1200 AE.
        SUMMONER_POWER_PER_HEALTH = BUILDER
                .comment("Invocador: energia (AE) a mais por ponto de vida máxima do mob (vaca 10, golem 100, warden 500).")
                .defineInRange("summonerPowerPerHealth", 10.0, 0.0, 100000.0);
        SUMMONER_POWER_PER_RITUAL = BUILDER
                .comment("Invocador: energia (AE) por ritual, multiplicada pelo espírito (Foliot 1, Djinni 2, Afrit 4, Marid 8).")
                .defineInRange("summonerPowerPerRitual", 1000.0, 0.0, 1_000_000.0);
        // Every value up to the matching pop lives under spiritMachines.
        BUILDER.push("spiritMachines");
        MACHINE_PULL_INTERVAL = BUILDER
                .comment("Moinho, Fornalha e Cristalizador de Espíritos: ticks entre um pedido de itens à rede e o próximo (só com filtro).")
                .defineInRange("pullInterval", 10, 1, 1200);
        // The upper bound of 64 is one stack, and the 192-item input mentioned in the comment
        // equals three such pulls.
        MACHINE_PULL_BATCH = BUILDER
                .comment("Máquinas de Espíritos: itens que tiram da rede de cada filtro, por pedido (a entrada guarda 192).")
                .defineInRange("pullBatch", 64, 1, 64);
        // The lower bound of 1.0 means the setting can only speed the machines up relative to the
        // Occultism spirit.
        MACHINE_SPEED_MULTIPLIER = BUILDER
                .comment("Máquinas de Espíritos: quantas vezes são mais rápidas que o espírito do Occultism do mesmo tipo e tier (o tempo da receita e o do tier ainda valem). Os Cartões Taumatúrgicos aceleram mais (spiritMachines.celeritySpeedup e epiphanySpeedup). Com 15, o Marid moedor mói em 4 ticks e a Celeridade o deixa instantâneo.")
                .defineInRange("speedMultiplier", 15.0, 1.0, 10000.0);
        // Example of combined cards with defaults: Celerity 4 and Epiphany 8 give 4 × 8 = 32 times
        // the speed, on top of speedMultiplier.
        MACHINE_CELERITY_SPEEDUP = BUILDER
                .comment("Máquinas de Espíritos: quantas vezes o Cartão de Celeridade as acelera. Os cartões se combinam (um de cada tipo): Celeridade e Epifania juntas valem o produto dos dois.")
                .defineInRange("celeritySpeedup", 4, 1, 1024);
        MACHINE_EPIPHANY_SPEEDUP = BUILDER
                .comment("Máquinas de Espíritos: quantas vezes o Cartão de Epifania as acelera (nas Câmaras e nos Invocadores, a Epifania continua instantânea).")
                .defineInRange("epiphanySpeedup", 8, 1, 1024);
        MACHINE_ITEMS_PER_OPERATION = BUILDER
                .comment("Máquinas de Espíritos: itens de uma mesma pilha que processam de uma vez (vezes os itens por operação do espírito do Occultism). O rendimento do tier vale para todos.")
                .defineInRange("itemsPerOperation", 8, 1, 64);
        // Bounds how many instant operations run in a single tick, so an instant machine does at
        // most this much work per tick.
        MACHINE_INSTANT_PER_TICK = BUILDER
                .comment("Máquinas de Espíritos: quantas operações fazem por tick quando estão instantâneas (um tick ou menos por operação). Limita o trabalho do servidor.")
                .defineInRange("instantPerTick", 16, 1, 1024);
        MACHINE_POWER_PER_ITEM = BUILDER
                .comment("Máquinas de Espíritos: energia (AE) por item processado, gasta ao começar cada operação.")
                .defineInRange("powerPerItem", 5.0, 0.0, 1_000_000.0);
        BUILDER.pop();
        // This keep-alive pair and the soul ticks value are defined between sections, so they sit
        // at the top level.
        SUMMONER_KEEP_RADIUS = BUILDER
                .comment("Invocador, modo manter vivos: raio horizontal (em volta do bloco) em que os mobs dele contam.")
                .defineInRange("summonerKeepRadius", 6, 1, 32);
        SUMMONER_KEEP_INTERVAL = BUILDER
                .comment("Invocador, modo manter vivos: ticks entre as contagens de mobs vivos.")
                .defineInRange("summonerKeepInterval", 40, 5, 1200);
        SUMMONER_SOUL_TICKS = BUILDER
                .comment("Invocador: ticks para invocar um mob a partir de uma alma da rede.")
                .defineInRange("summonerSoulTicks", 20, 1, 1200);
        // Every value up to the matching pop lives under altar.
        BUILDER.push("altar");
        ALTAR_CLEAN_STUCK = BUILDER
                .comment("Altar de Almas: limpa os mobs presos com 0 de vida na área dele (a morte foi cancelada por outro mod e o jogo não os remove). Colhe a alma deles, se o filtro aceitar, e tira o mob do mundo. Nunca mexe em jogadores, chefes nem na tag occultae:soulless.")
                .define("cleanStuckMobs", true);
        // The minimum of 40 is twice the 20-tick death animation, so a mob that is dying normally
        // cannot count as stuck.
        ALTAR_STUCK_TICKS = BUILDER
                .comment("Altar de Almas: há quantos ticks um mob precisa estar com 0 de vida, sem sumir, para ser considerado preso (a animação de morte normal dura 20).")
                .defineInRange("stuckTicks", 100, 40, 12000);
        // The area is a cube of side 2 × radius + 1, so 4 gives 9; with one ascension seal and one
        // Reach card the radius becomes 8 and the cube 17 blocks wide.
        ALTAR_RADIUS = BUILDER
                .comment("Altar de Almas: raio da área de colheita em volta do bloco (4 = cubo 9x9x9), antes dos selos de",
                        "ascensão (+2 cada) e dos cartões de Alcance (+2 cada).")
                .defineInRange("radius", 4, 1, 16);
        // With n Amplifier cards a kill yields n + 1 souls at factor to the n times the energy;
        // with factor 3, three cards give 4 souls for 27 times the energy.
        ALTAR_AMPLIFIER_ENERGY = BUILDER
                .comment("Altar de Almas: por quanto cada cartão Amplificador multiplica a energia de cada colheita (cada cartão",
                        "rende uma alma a mais por morte). Com 3, um cartão rende 2 almas por 3× a energia e dois rendem 3 almas por 9×.",
                        "Com Glasya-Labolas no Conclave a colheita não gasta energia, e as almas a mais continuam.")
                .defineInRange("amplifierEnergyFactor", 3.0, 1.0, 10.0);
        BUILDER.pop();
        // Every value up to the matching pop lives under reliquary, although the comments describe
        // the Soul Altar.
        BUILDER.push("reliquary");
        // The field is named per kill, but the key is strikePowerBase. With defaults, a soul from
        // a mob with 20 max health costs 100 + 20 × 5 = 200 AE.
        RELIQUARY_POWER_PER_KILL = BUILDER
                .comment("Altar de Almas: parte fixa da energia AE de cada alma colhida (mais reliquary.powerPerHealth por vida).",
                        "A Lâmina Ceifadora paga o mesmo.")
                .defineInRange("strikePowerBase", 100.0, 0.0, 1_000_000.0);
        RELIQUARY_POWER_PER_HEALTH = BUILDER
                .comment("Altar de Almas: energia AE a mais por ponto de vida máxima do mob, em cada alma colhida.")
                .defineInRange("powerPerHealth", 5.0, 0.0, 100000.0);
        BUILDER.pop();
        // Every value up to the matching pop lives under warden.
        BUILDER.push("warden");
        WARDEN_INTERVAL = BUILDER
                .comment("Zelador de Lâmpadas: ticks entre verificações dos Mineshafts vizinhos.")
                .defineInRange("interval", 20, 1, 1200);
        // A fraction of the lamp's durability: with 0.9 a lamp is taken out once 90% of it is used
        // up, and 1.0 waits until it is fully worn.
        WARDEN_WEAR_THRESHOLD = BUILDER
                .comment("Zelador de Lâmpadas: fração de desgaste em que a lâmpada é retirada (0.9 = 90% gasta).")
                .defineInRange("wearThreshold", 0.9, 0.05, 1.0);
        WARDEN_SPARE_LAMPS = BUILDER
                .comment("Zelador de Lâmpadas: quantas lâmpadas prontas de cada tipo manter na rede.",
                        "Ao retirar uma gasta, se houver menos que isso, pede ao AE2 uma nova (reparo na Câmara).",
                        "0 desliga os pedidos automáticos.")
                .defineInRange("spareLamps", 1, 0, 64);
        // Lamps are listed from best to worst. The empty-string supplier gives the value for new
        // list entries, and the validator accepts any String, so item ids are not checked here.
        // The list may be empty.
        WARDEN_RANKING = BUILDER
                .comment("Zelador de Lâmpadas: lâmpadas do melhor para o pior, usadas no modo \"melhor disponível\".",
                        "Lâmpadas fora da lista só são usadas no modo \"mesmo tipo\".")
                .defineListAllowEmpty("ranking", List.of(
                                "occultism:miner_marid_master",
                                "occultism:miner_afrit_deeps",
                                "occultism:miner_djinni_ores",
                                "occultism:miner_foliot_unspecialized"),
                        () -> "", value -> value instanceof String);
        BUILDER.pop();
        // Every value up to the matching pop lives under infusion.
        BUILDER.push("infusion");
        INFUSION_AEGIS_SOULS = BUILDER
                .comment("Peitoral Anímico: almas da rede vinculada gastas para salvar o dono da morte.")
                .defineInRange("aegisSouls", 16, 1, 100000);
        // Measured in seconds rather than ticks; the maximum of 86400 is one day and 0 allows no
        // cooldown.
        INFUSION_AEGIS_COOLDOWN = BUILDER
                .comment("Peitoral Anímico: segundos de descanso depois de salvar o dono.")
                .defineInRange("aegisCooldown", 300, 0, 86400);
        BUILDER.pop();
        // Every value up to the matching pop lives under conclave.
        BUILDER.push("conclave");
        // Ticks at 20 per second: 1200 is one minute and the maximum 72000 is one hour.
        CONCLAVE_TRIBUTE_INTERVAL = BUILDER
                .comment("Conclave: ticks entre os tributos de almas que o demônio cobra (1200 = 1 minuto).")
                .defineInRange("tributeInterval", 1200, 20, 72000);
        // A limit of 0 allows no pacts with Kings on a network; the same holds for lesser pacts
        // with maxLesser.
        CONCLAVE_MAX_KINGS = BUILDER
                .comment("Conclave: pactos com Reis (Paimon, Belial, Zagan) ativos ao mesmo tempo numa rede.")
                .defineInRange("maxKings", 1, 0, 16);
        CONCLAVE_MAX_LESSER = BUILDER
                .comment("Conclave: pactos com Duques e Presidentes (Bune, Glasya-Labolas, Marbas) ativos ao mesmo tempo numa",
                        "rede.")
                .defineInRange("maxLesser", 2, 0, 16);
        CONCLAVE_GLASYA_RADIUS = BUILDER
                .comment("Conclave: blocos a mais no raio de colheita de cada Altar da rede com o pacto de Glasya-Labolas.")
                .defineInRange("glasyaRadius", 4, 0, 16);
        // The minimum of 64 keeps room for at least one stack of ingots.
        CONCLAVE_ZAGAN_CAPACITY = BUILDER
                .comment("Conclave: lingotes que o cadinho de Zagan segura esperando para entrar na rede; cheio, o minério",
                        "bruto passa direto para as células.")
                .defineInRange("zaganCapacity", 4096, 64, 1_000_000);
        BUILDER.pop();
        // Calling comment before push attaches this text to the features section itself rather
        // than to a single value.
        BUILDER.comment(
                "Liga e desliga partes do mod (reinicie o jogo ou o servidor): desligada, a parte some da aba criativa e do",
                "JEI/EMI e as receitas não carregam. O que já foi colocado num mundo continua funcionando.")
                .push("features");
        // Each feature's key() serves as both the map key and the config key under features, and
        // description() fills its comment; every feature defaults to enabled.
        for (var feature : Feature.values()) {
            FEATURES.put(feature.key(), BUILDER
                    .comment("Liga " + feature.description() + ".")
                    .define(feature.key(), true));
        }
        BUILDER.pop();
        // Built after the last pop, once every push has been closed and every value defined.
        SPEC = BUILDER.build();
    }

    /**
     * Private constructor: the class holds only static fields.
     */
    private Config() {
    }
}
