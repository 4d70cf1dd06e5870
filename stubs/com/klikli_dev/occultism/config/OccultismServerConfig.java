// Stand-in for Occultism's OccultismServerConfig: the spirit job settings the spirit machines read.
package com.klikli_dev.occultism.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Only the spirit job section exists here; Occultism's server config has further sections, such as
 * storage and rituals.
 */
public class OccultismServerConfig {
    public final SpiritJobSettings spiritJobs;

    public OccultismServerConfig(ModConfigSpec.Builder builder) {
        builder.push("spirit_job");
        spiritJobs = new SpiritJobSettings(builder);
        builder.pop();
    }

    public static class SpiritJobSettings {
        public final TierSpiritSettings crusherFoliot;
        public final TierSpiritSettings crusherDjinni;
        public final TierSpiritSettings crusherAfrit;
        public final TierSpiritSettings crusherMarid;
        public final TierSpiritSettings crystallizerFoliot;
        public final TierSpiritSettings crystallizerDjinni;
        public final TierSpiritSettings crystallizerAfrit;
        public final TierSpiritSettings crystallizerMarid;
        public final SimpleWorkerSpiritSettings smelterFoliot;
        public final SimpleWorkerSpiritSettings smelterDjinni;
        public final SimpleWorkerSpiritSettings smelterAfrit;
        public final SimpleWorkerSpiritSettings smelterMarid;
        public final TraderSpiritSettings traderOtherstone;
        public final TraderSpiritSettings traderOtherrock;
        public final TraderSpiritSettings traderSapling;
        public final TraderSpiritSettings traderGem;

        public SpiritJobSettings(ModConfigSpec.Builder builder) {
            crusherFoliot = new TierSpiritSettings(builder, "crusher_foliot", 1, 1.0, 1.0, 1);
            crusherDjinni = new TierSpiritSettings(builder, "crusher_djinni", 2, 0.75, 1.5, 2);
            crusherAfrit = new TierSpiritSettings(builder, "crusher_afrit", 3, 0.5, 2.0, 4);
            crusherMarid = new TierSpiritSettings(builder, "crusher_marid", 4, 0.25, 3.0, 8);
            crystallizerFoliot = new TierSpiritSettings(builder, "crystallizer_foliot", 1, 1.0, 1.0, 1);
            crystallizerDjinni = new TierSpiritSettings(builder, "crystallizer_djinni", 2, 0.75, 1.0, 2);
            crystallizerAfrit = new TierSpiritSettings(builder, "crystallizer_afrit", 3, 0.5, 1.0, 4);
            crystallizerMarid = new TierSpiritSettings(builder, "crystallizer_marid", 4, 0.25, 1.0, 8);
            smelterFoliot = new SimpleWorkerSpiritSettings(builder, "smelter_foliot", 1.0, 1);
            smelterDjinni = new SimpleWorkerSpiritSettings(builder, "smelter_djinni", 0.75, 2);
            smelterAfrit = new SimpleWorkerSpiritSettings(builder, "smelter_afrit", 0.5, 4);
            smelterMarid = new SimpleWorkerSpiritSettings(builder, "smelter_marid", 0.25, 8);
            traderOtherstone = new TraderSpiritSettings(builder, "trader_otherstone", 100, 8);
            traderOtherrock = new TraderSpiritSettings(builder, "trader_otherrock", 100, 8);
            traderSapling = new TraderSpiritSettings(builder, "trader_sapling", 200, 1);
            traderGem = new TraderSpiritSettings(builder, "trader_gem", 400, 1);
        }

        public static class SimpleWorkerSpiritSettings {
            public final ModConfigSpec.DoubleValue timeMultiplier;
            public final ModConfigSpec.IntValue operationCount;

            public SimpleWorkerSpiritSettings(ModConfigSpec.Builder builder, String name, double timeMultiplier, int operationCount) {
                builder.push(name);
                this.timeMultiplier = builder.defineInRange("timeMultiplier", timeMultiplier, 0.01, 100.0);
                this.operationCount = builder.defineInRange("operationCount", operationCount, 1, 64);
                builder.pop();
            }
        }

        public static class TierSpiritSettings {
            public final ModConfigSpec.IntValue tier;
            public final ModConfigSpec.DoubleValue timeMultiplier;
            public final ModConfigSpec.DoubleValue outputMultiplier;
            public final ModConfigSpec.IntValue operationCount;

            public TierSpiritSettings(ModConfigSpec.Builder builder, String name, int tier, double timeMultiplier,
                                      double outputMultiplier, int operationCount) {
                builder.push(name);
                this.tier = builder.defineInRange("tier", tier, 0, 4);
                this.timeMultiplier = builder.defineInRange("timeMultiplier", timeMultiplier, 0.01, 100.0);
                this.outputMultiplier = builder.defineInRange("outputMultiplier", outputMultiplier, 0.01, 100.0);
                this.operationCount = builder.defineInRange("operationCount", operationCount, 1, 64);
                builder.pop();
            }
        }

        public static class TraderSpiritSettings {
            public final ModConfigSpec.IntValue operationTimer;
            public final ModConfigSpec.IntValue operationCount;

            public TraderSpiritSettings(ModConfigSpec.Builder builder, String name, int operationTimer, int operationCount) {
                builder.push(name);
                this.operationTimer = builder.defineInRange("operationTimer", operationTimer, 1, 100000);
                this.operationCount = builder.defineInRange("operationCount", operationCount, 1, 64);
                builder.pop();
            }
        }
    }
}
