// Stands in for jp.wasabeef.blurry.internal.BlurFactor of Blurry 2.x/3.x, which GlideUtils was
// written for. Blurry 4.0.0 (served) moved the class to jp.wasabeef.blurry and made it
// package-private; BlurTask here hands these settings to Blurry 4.0.0's public API.
package jp.wasabeef.blurry.internal;

public class BlurFactor {

    public int width;
    public int height;
    public int radius = 25;
    public int sampling = 1;
}
