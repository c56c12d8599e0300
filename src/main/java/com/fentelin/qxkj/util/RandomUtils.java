package com.fentelin.qxkj.util;

import android.graphics.Color;

import java.util.Random;

/**
 * Random colours for tag texts, dark enough to read on a light background.
 */
public class RandomUtils {

    private final Random random = new Random();

    public int randomColor() {
        return Color.rgb(random.nextInt(180), random.nextInt(180), random.nextInt(180));
    }
}
