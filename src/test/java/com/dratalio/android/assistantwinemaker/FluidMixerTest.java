/*
 * Checks FluidMixer on one pair, 1 L of 40 % vol at 36.6 °C and 1 L of 60 % vol at 20 °C. Mix mode
 * gives the blend's strength, temperature and volume, and percent mode, given that strength, finds
 * the second volume again.
 */
package com.dratalio.android.assistantwinemaker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FluidMixerTest extends AppTestBase {

    @Test
    public void mixIsTheMassWeightedPercentOfBothFluids() {
        AlcoholFluid warm40 = new AlcoholFluid(app, 36.6, 40, 1);
        AlcoholFluid cool60 = new AlcoholFluid(app, 20, 60, 1);
        FluidMixer mixer = new FluidMixer(app, warm40, cool60);

        // 0.95794 kg at 27.43 % and 0.90911 kg at 52.09 % by mass
        assertEquals(39.44, mixer.getPercentMassMix(), 0.01);
        // 0.95794·27.43 + 0.90911·52.09 over 1.86705 kg gives 39.44 % by mass, and the same
        // weights on 36.6 and 20 °C give 28.52 °C; the blend is 1.994 L, under the 2 L poured in.
        assertEquals(46.79, mixer.getPercentVolumeMix20(), 0.01);
        assertEquals(28.52, mixer.getTemperatureMix(), 0.01);
        assertEquals(1.994, mixer.getVolumeMix(), 0.001);
    }

    @Test
    public void percentModeFindsTheVolumeThatMixModeWasGiven() {
        FluidMixer mix = new FluidMixer(app, new AlcoholFluid(app, 36.6, 40, 1), new AlcoholFluid(app, 20, 60, 1));

        AlcoholFluid second = new AlcoholFluid(app, 20, 60, 1);
        FluidMixer percent = new FluidMixer(app, new AlcoholFluid(app, 36.6, 40, 1), second,
                mix.getPercentVolumeMix20());
        assertEquals(1.0, percent.getFluid2Volume(), 0.003);
        // The exact match shows that the mixer writes the volume it solves into the AlcoholFluid
        // it was given, so the caller's object changes.
        assertEquals(percent.getFluid2Volume(), second.getVolume(), 0);
        assertEquals(mix.getTemperatureMix(), percent.getTemperatureMix(), 0.01);

        // the parts by mass go the other way round: more of the 60 % for a stronger mix
        percent = new FluidMixer(app, new AlcoholFluid(app, 36.6, 40, 1), new AlcoholFluid(app, 20, 60, 1), 55);
        // At 55 % vol the blend lies close to the 60 % fluid, so about 4.24 L of it go with each
        // litre of the 40 %.
        assertEquals(4.244, percent.getFluid2Volume(), 0.01);
    }
}
